/*
 * Supplies translated labels and short symbols for ten parallelogram quantities, keyed by
 * ParallelogramSide ordinals, and builds display rows that relate them: area from a side and its
 * height, a side or height as area over the other factor, an angle as 180 minus the other angle,
 * and area from both sides and a sine. Each formula method starts a fresh ExpressionEditor over
 * the shared steps and appends tokens tied to quantity ordinals. It then calls buildWithValues
 * with a map from ordinals to the caller's expressions, or with null when none are given. One case
 * goes through a lazily created RectangleFormulas solver instead.
 */
package app.triangle;

import android.annotation.SuppressLint;

import java.util.HashMap;
import java.util.LinkedHashMap;

import app.core.ExpressionFormatter;
import app.core.FormattedRow;
import app.core.MeasureKind;
import app.core.SolutionSteps;
import app.core.expr.Expression;
import app.core.expr.ExpressionEditor;
import app.core.expr.ExpressionTags;
import app.core.expr.TokenSpan;
import app.i18n.Translator;

/**
 * Builds the formulas and labels for parallelogram quantities.
 */
@SuppressLint("UseSparseArrays")
public class LabelProvider extends ExpressionFormatter {

    /**
     * The formula methods pass the stored steps to every new ExpressionEditor, and the labels map
     * supplies the text that getLabel returns; the two static factories below build matching
     * inputs.
     */
    public LabelProvider(SolutionSteps steps, LinkedHashMap<Integer, String> labels) {
        this.steps = steps;
        this.labels = labels;
    }

    /**
     * Keys are enum ordinals, so reordering ParallelogramSide changes which label each key holds.
     * LinkedHashMap keeps insertion order from SideA through Beta, and every text goes through
     * Translator.translate, so it follows the current language.
     */
    public static LinkedHashMap<Integer, String> labels() {
        LinkedHashMap<Integer, String> labels = new LinkedHashMap<Integer, String>();
        labels.put(ParallelogramSide.SideA.ordinal(), Translator.translate("Bok I"));
        labels.put(ParallelogramSide.SideB.ordinal(), Translator.translate("Bok II"));
        labels.put(ParallelogramSide.HeightA.ordinal(), Translator.translate("Wysokość I"));
        labels.put(ParallelogramSide.HeightB.ordinal(), Translator.translate("Wysokość II"));
        labels.put(ParallelogramSide.Area.ordinal(), Translator.translate("Pole"));
        labels.put(ParallelogramSide.Perimeter.ordinal(), Translator.translate("Obwód"));
        labels.put(ParallelogramSide.Diagonal1.ordinal(), Translator.translate("Przekątna I"));
        labels.put(ParallelogramSide.Diagonal2.ordinal(), Translator.translate("Przekątna II"));
        labels.put(ParallelogramSide.Alpha.ordinal(), Translator.translate("Kąt I"));
        labels.put(ParallelogramSide.Beta.ordinal(), Translator.translate("Kąt II"));
        return labels;
    }

    /**
     * Registers one step per quantity, each with a translated symbol, a colour and a MeasureKind.
     * Sides, heights and diagonals use Side, area and perimeter use Area, and the two angles use
     * Angle.
     */
    static public SolutionSteps buildFormulas() {

        SolutionSteps steps = new SolutionSteps();
        steps.addStep(ParallelogramSide.SideA.ordinal(), new String[]{Translator.translate("a")}, ShapeFormulas.orangeColor(), MeasureKind.Side);
        steps.addStep(ParallelogramSide.SideB.ordinal(), new String[]{Translator.translate("b")}, ShapeFormulas.orangeColor(), MeasureKind.Side);
        steps.addStep(ParallelogramSide.HeightA.ordinal(), new String[]{Translator.translate("h")}, ShapeFormulas.lightBlueColor(), MeasureKind.Side);
        steps.addStep(ParallelogramSide.HeightB.ordinal(), new String[]{Translator.translate("h₂")}, ShapeFormulas.lightBlueColor(), MeasureKind.Side);

        steps.addStep(ParallelogramSide.Area.ordinal(), new String[]{Translator.translate("P")}, ShapeFormulas.redColor(), MeasureKind.Area);
        steps.addStep(ParallelogramSide.Perimeter.ordinal(), new String[]{Translator.translate("Obw")}, ShapeFormulas.accentColor(), MeasureKind.Area);

        steps.addStep(ParallelogramSide.Diagonal1.ordinal(), new String[]{Translator.translate("d₁")}, ShapeFormulas.defaultColor(), MeasureKind.Side);
        steps.addStep(ParallelogramSide.Diagonal2.ordinal(), new String[]{Translator.translate("d₂")}, ShapeFormulas.defaultColor(), MeasureKind.Side);

        steps.addStep(ParallelogramSide.Alpha.ordinal(), new String[]{Translator.translate("α")}, ShapeFormulas.violetColor(), MeasureKind.Angle);
        steps.addStep(ParallelogramSide.Beta.ordinal(), new String[]{Translator.translate("β")}, ShapeFormulas.violetColor(), MeasureKind.Angle);

        return steps;
    }

    /**
     * Each builder field holds only the editor from the most recent call of its method, because
     * every call replaces it with a new ExpressionEditor.
     */
    private ExpressionEditor heightBuilder;
    private ExpressionEditor areaBuilder;
    private ExpressionEditor angleBuilder;
    private ExpressionEditor sideBuilder;
    private ExpressionEditor sineBuilder;
    /**
     * Created on the first areaSolver call and reused on every later call.
     */
    private RectangleFormulas solver;


    public FormattedRow areaFormula() {

        return areaFormulaWithArgs(null, null);
    }

    /**
     * The first argument fills side a and the second fills height h, because both are passed
     * straight into sideAreaFormula's slots for SideA.
     */
    public FormattedRow areaFormulaWithArgs(Expression sideExpression, Expression heightExpression) {

        return sideAreaFormula(ParallelogramSide.SideA.ordinal(), sideExpression, heightExpression);

    }

    public FormattedRow sideAreaFormula(int sideQuantityOrdinal) {

        return sideAreaFormula(sideQuantityOrdinal, (Expression) null, (Expression) null);
    }

    /**
     * The height is chosen by the side: SideA pairs with HeightA, and any other ordinal pairs with
     * HeightB, so SideB gives P = b*h₂. angleExpression is stored under the side ordinal and
     * sideExpression under the height ordinal.
     */
    public FormattedRow sideAreaFormula(int sideQuantityOrdinal, Expression angleExpression, Expression sideExpression) {

        int heightOrdinal = (sideQuantityOrdinal == ParallelogramSide.SideA.ordinal()) ? ParallelogramSide.HeightA.ordinal() : ParallelogramSide.HeightB.ordinal();

        areaBuilder = new ExpressionEditor(steps);

        areaBuilder.addToken(getLabel(ParallelogramSide.Area.ordinal()));
        // Each operator token carries the ordinal of the factor it is linked to, with the same
        // bracket policy for both factors.
        areaBuilder.addTokenWithPolicy(" = ", sideQuantityOrdinal, TokenSpan.BracketPolicy.IfNotSimpleOrRoot);
        areaBuilder.addTokenWithPolicy("*", heightOrdinal, TokenSpan.BracketPolicy.IfNotSimpleOrRoot);

        // When both arguments are null the map stays null rather than empty. Otherwise it holds
        // only the given expressions; for example, a height alone for SideA yields a single
        // HeightA entry.
        HashMap<Integer, Expression> values = null;
        if (angleExpression != null || sideExpression != null) {
            values = new HashMap<Integer, Expression>();
            if (angleExpression != null)
                values.put(sideQuantityOrdinal, angleExpression);
            if (sideExpression != null)
                values.put(heightOrdinal, sideExpression);
        }

        return areaBuilder.buildWithValues(values);
    }

    /**
     * On the first call it builds the solver's variables and copies this provider's labels for
     * Area, SideA, SideB and Perimeter onto them, turning ParallelogramSide ordinals into the
     * solver's ParallelogramQuantity ordinals. Labels changed after that first call do not reach
     * the cached solver.
     */
    public RectangleFormulas areaSolver() {

        if (solver == null) {

            SolutionSteps steps = RectangleFormulas.createVariables();

            steps.updateLines(ParallelogramQuantity.Area.ordinal(), getLabel(ParallelogramSide.Area.ordinal()));
            steps.updateLines(ParallelogramQuantity.SideA.ordinal(), getLabel(ParallelogramSide.SideA.ordinal()));
            steps.updateLines(ParallelogramQuantity.SideB.ordinal(), getLabel(ParallelogramSide.SideB.ordinal()));
            steps.updateLines(ParallelogramQuantity.Perimeter.ordinal(), getLabel(ParallelogramSide.Perimeter.ordinal()));

            solver = new RectangleFormulas(steps);
        }
        return solver;
    }

    /**
     * Unlike sideAreaFormula, this builds its row through the solver path in
     * solvedSideFormulaWithArgs, with no values.
     */
    public FormattedRow sideAreaFormulaDefault(int sideQuantityOrdinal) {
        return solvedSideFormulaWithArgs(sideQuantityOrdinal, null, null);
    }

    public FormattedRow angleFormula(int angleQuantityOrdinal) {

        return supplementaryAngleFormula(angleQuantityOrdinal, null);
    }

    /**
     * Alpha is paired with Beta, and any other ordinal is paired with Alpha, so Beta gives β = 180
     * - α. The given expression is stored under the other angle's ordinal, the one that appears
     * after the minus sign.
     */
    public FormattedRow supplementaryAngleFormula(int angleQuantityOrdinal, Expression angleExpression) {

        int supplementaryAngleOrdinal = (angleQuantityOrdinal == ParallelogramSide.Alpha.ordinal()) ? ParallelogramSide.Beta.ordinal() : ParallelogramSide.Alpha.ordinal();

        angleBuilder = new ExpressionEditor(steps);

        angleBuilder.addToken(getLabel(angleQuantityOrdinal));
        angleBuilder.addToken(" = ");
        angleBuilder.addToken("180");

        angleBuilder.addTokenWithPolicy(" - ", supplementaryAngleOrdinal, TokenSpan.BracketPolicy.NotDisplay);

        HashMap<Integer, Expression> values = null;
        if (angleExpression != null) {
            values = new HashMap<Integer, Expression>();
            values.put(supplementaryAngleOrdinal, angleExpression);
        }
        return angleBuilder.buildWithValues(values);
    }

    public FormattedRow sideFromAreaFormula(int sideQuantityOrdinal) {

        return sideFromAreaFormulaWithArgs(sideQuantityOrdinal, null, null);
    }

    /**
     * Builds side = area / height. The fraction, numerator and denominator tags must open and
     * close in this nested order, with the numerator tied to Area and the denominator to the
     * matching height. SideA uses HeightA, and any other ordinal uses HeightB, so SideB gives b =
     * P / h₂.
     */
    public FormattedRow sideFromAreaFormulaWithArgs(int sideQuantityOrdinal, Expression areaExpression, Expression heightExpression) {

        int heightOrdinal = (sideQuantityOrdinal == ParallelogramSide.SideA.ordinal()) ? ParallelogramSide.HeightA.ordinal() : ParallelogramSide.HeightB.ordinal();

        sideBuilder = new ExpressionEditor(steps);

        sideBuilder.addToken(getLabel(sideQuantityOrdinal));
        sideBuilder.addToken(" = ");

        sideBuilder.addTokens(ExpressionTags.fractionTag);
        sideBuilder.addTokensWithPolicy(ExpressionTags.counterTag, ParallelogramSide.Area.ordinal(), TokenSpan.BracketPolicy.NotDisplay);
        sideBuilder.addTokens(ExpressionTags.counterEndTag);
        sideBuilder.addTokensWithPolicy(ExpressionTags.denominatorTag, heightOrdinal, TokenSpan.BracketPolicy.NotDisplay);
        sideBuilder.addTokens(ExpressionTags.denominatorEndTag);
        sideBuilder.addTokens(ExpressionTags.fractionEndTag);

        HashMap<Integer, Expression> values = null;
        if (areaExpression != null || heightExpression != null) {
            values = new HashMap<Integer, Expression>();
            if (areaExpression != null)
                values.put(ParallelogramSide.Area.ordinal(), areaExpression);
            if (heightExpression != null)
                values.put(heightOrdinal, heightExpression);
        }
        return sideBuilder.buildWithValues(values);
    }


    public FormattedRow heightFromAreaFormula(int heightQuantityOrdinal) {

        return heightFromAreaFormulaWithArgs(heightQuantityOrdinal, null, null);
    }

    /**
     * Mirrors sideFromAreaFormulaWithArgs with side and height swapped. HeightA divides by SideA,
     * and any other ordinal divides by SideB, so HeightB gives h₂ = P / b.
     */
    public FormattedRow heightFromAreaFormulaWithArgs(int heightQuantityOrdinal, Expression areaExpression, Expression sideExpression) {

        int sideQuantityOrdinal = (heightQuantityOrdinal == ParallelogramSide.HeightA.ordinal()) ? ParallelogramSide.SideA.ordinal() : ParallelogramSide.SideB.ordinal();

        heightBuilder = new ExpressionEditor(steps);

        heightBuilder.addToken(getLabel(heightQuantityOrdinal));
        heightBuilder.addToken(" = ");

        heightBuilder.addTokens(ExpressionTags.fractionTag);
        heightBuilder.addTokensWithPolicy(ExpressionTags.counterTag, ParallelogramSide.Area.ordinal(), TokenSpan.BracketPolicy.NotDisplay);
        heightBuilder.addTokens(ExpressionTags.counterEndTag);
        heightBuilder.addTokensWithPolicy(ExpressionTags.denominatorTag, sideQuantityOrdinal, TokenSpan.BracketPolicy.NotDisplay);
        heightBuilder.addTokens(ExpressionTags.denominatorEndTag);
        heightBuilder.addTokens(ExpressionTags.fractionEndTag);

        HashMap<Integer, Expression> values = null;
        if (areaExpression != null || sideExpression != null) {
            values = new HashMap<Integer, Expression>();
            if (areaExpression != null)
                values.put(ParallelogramSide.Area.ordinal(), areaExpression);
            if (sideExpression != null)
                values.put(sideQuantityOrdinal, sideExpression);
        }
        return heightBuilder.buildWithValues(values);
    }

    public FormattedRow sineAreaFormula(int angleQuantityOrdinal) {

        return sineAreaFormulaWithArgs(angleQuantityOrdinal, null, null, null);
    }

    /**
     * Builds P = a*b*sin(angle). Both sides are fixed to SideA and SideB whatever angle is passed,
     * and only the angle ordinal varies. The bare "*" token carries no ordinal and separates the
     * sides from the sine term. The map holds up to three entries, one per non-null argument.
     */
    public FormattedRow sineAreaFormulaWithArgs(int angleQuantityOrdinal, Expression sideAExpression, Expression sideBExpression, Expression angleExpression) {

        sineBuilder = new ExpressionEditor(steps);

        sineBuilder.addToken(getLabel(ParallelogramSide.Area.ordinal()));
        sineBuilder.addTokenWithPolicy(" = ", ParallelogramSide.SideA.ordinal(), TokenSpan.BracketPolicy.IfNotSimpleOrRoot);
        sineBuilder.addTokenWithPolicy("*", ParallelogramSide.SideB.ordinal(), TokenSpan.BracketPolicy.IfNotSimpleOrRoot);
        sineBuilder.addToken("*");
        sineBuilder.addTokenRanged("sin", angleQuantityOrdinal);

        HashMap<Integer, Expression> values = null;
        if (sideAExpression != null || sideBExpression != null || angleExpression != null) {
            values = new HashMap<Integer, Expression>();
            if (sideAExpression != null)
                values.put(ParallelogramSide.SideA.ordinal(), sideAExpression);
            if (sideBExpression != null)
                values.put(ParallelogramSide.SideB.ordinal(), sideBExpression);
            if (angleExpression != null)
                values.put(angleQuantityOrdinal, angleExpression);
        }
        return sineBuilder.buildWithValues(values);
    }

    /**
     * The solver's variables are keyed by ParallelogramQuantity, so SideA maps to
     * ParallelogramQuantity.SideA and any other ordinal maps to ParallelogramQuantity.SideB. Both
     * expressions are passed unchanged as the solver call's two value arguments.
     */
    public FormattedRow solvedSideFormulaWithArgs(int sideQuantityOrdinal, Expression areaExpression, Expression heightExpression) {

        int quantityOrdinal = (sideQuantityOrdinal == ParallelogramSide.SideA.ordinal()) ? ParallelogramQuantity.SideA.ordinal() : ParallelogramQuantity.SideB.ordinal();

        return areaSolver().sideFromPerimeter(quantityOrdinal, areaExpression, heightExpression);
    }

}
