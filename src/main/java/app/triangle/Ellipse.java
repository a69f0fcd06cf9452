/*
 * Builds the display rows for an ellipse: the labels and symbols of its four quantities, plus
 * equations for the area, an approximate perimeter and either semi-axis found from the area. Each
 * quantity is keyed by its EllipseProperty ordinal, so the same integer links a label, a solution
 * step and a slot in an equation. The static labels() and createSettings() produce the maps the
 * constructor takes. Every equation method follows the same order: start an ExpressionEditor on
 * the stored steps, load the target quantity's cell, append tokens, then build with the supplied
 * values.
 */
package app.triangle;

import android.annotation.SuppressLint;

import app.core.ExpressionFormatter;
import app.core.FormattedRow;
import app.core.MeasureKind;
import app.core.Relation;
import app.core.SolutionSteps;
import app.core.expr.Expression;
import app.core.expr.ExpressionEditor;
import app.core.expr.ExpressionTags;
import app.core.expr.TokenSpan;
import app.i18n.Translator;

import java.util.HashMap;
import java.util.LinkedHashMap;

//Texts and equations for solving the ellipse
@SuppressLint("UseSparseArrays") //Suppress android performance warnings
public class Ellipse extends ExpressionFormatter {
    /**
     * The settings and labels are stored in the inherited fields, and every equation method reads
     * them: each new ExpressionEditor is built on steps.
     */
    public Ellipse(SolutionSteps settings, LinkedHashMap<Integer, String> variableNames) {
        super.steps = settings;
        super.labels = variableNames;
    }
    public static String getName() {
        return Translator.translate("Elipsa");
    }

    //Get the variable labels
    public static LinkedHashMap<Integer, String> labels() {
        // The keys are EllipseProperty ordinals, and LinkedHashMap keeps the insertion order:
        // semi-major axis, semi-minor axis, area, perimeter.
        LinkedHashMap<Integer, String> variableNames = new LinkedHashMap<>();
        variableNames.put(EllipseProperty.SemiMajorAxis.ordinal(), Translator.translate("Półoś wielka"));
        variableNames.put(EllipseProperty.SemiMinorAxis.ordinal(), Translator.translate("Półoś mała"));
        variableNames.put(EllipseProperty.Area.ordinal(), Translator.translate("Pole"));
        variableNames.put(EllipseProperty.Perimeter.ordinal(), Translator.translate("Obwód"));
        return variableNames;
    }

    //Get the solution steps
    public static SolutionSteps createSettings() {
        // Each step is registered under the same ordinal as its label and gets a translated symbol
        // (a, b, P, Obw), a color and a MeasureKind.
        SolutionSteps settings = new SolutionSteps();
        settings.addStep(EllipseProperty.SemiMajorAxis.ordinal(), new String[]{ Translator.translate("a")}, ShapeFormulas.orangeColor(), MeasureKind.Side);
        settings.addStep(EllipseProperty.SemiMinorAxis.ordinal(), new String[]{ Translator.translate("b")}, ShapeFormulas.orangeColor(), MeasureKind.Side);
        settings.addStep(EllipseProperty.Area.ordinal(), new String[]{Translator.translate("P")}, ShapeFormulas.redColor(), MeasureKind.Area);
        settings.addStep(EllipseProperty.Perimeter.ordinal(), new String[]{ Translator.translate("Obw")}, ShapeFormulas.accentColor(), MeasureKind.Area);
        return settings;
    }

    //Area
    public FormattedRow areaEquation(Expression semiMajorAxis, Expression semiMinorAxis) {
        // Produces P = π·a·b. Each factor is added with its quantity ordinal, so a supplied value
        // can take its place. For example, a = 3 and b = 2 give P = 6π ≈ 18.85.
        ExpressionEditor text = new ExpressionEditor(steps);
        text.loadParsed(getCell(EllipseProperty.Area.ordinal()));
        text.addToken(" = ");
        text.addToken(ExpressionTags.pi);
        text.addTokenWithPolicy("*", EllipseProperty.SemiMajorAxis.ordinal(), TokenSpan.BracketPolicy.IfNotSimpleOrRoot);
        text.addTokenWithPolicy("*", EllipseProperty.SemiMinorAxis.ordinal(), TokenSpan.BracketPolicy.IfNotSimpleOrRoot);
        // The map exists only if at least one axis is given, so buildWithValues gets null rather
        // than an empty map when both are null. The default… shortcuts take that path.
        var values = (semiMajorAxis != null || semiMinorAxis != null) ? new HashMap<Integer, Expression>() : null;
        if (semiMajorAxis != null)
            values.put(EllipseProperty.SemiMajorAxis.ordinal(), semiMajorAxis);
        if (semiMinorAxis != null)
            values.put(EllipseProperty.SemiMinorAxis.ordinal(), semiMinorAxis);
        return text.buildWithValues(values);
    }


    /**
     * Passes no area and no other semi-axis, so the row shows only symbols for the chosen
     * semi-axis.
     */
    public FormattedRow defaultEquationFor(int semiAxisToFindOrdinal) {
        return equationFor(semiAxisToFindOrdinal, null, null);
    }
    public FormattedRow defaultAreaEquation() {
        return areaEquation(null, null);
    }

    public FormattedRow defaultPerimeterEquation() {
    return perimeterEquation(null, null);
    }

    //Approximate perimeter
    public FormattedRow perimeterEquation(Expression semiMajorAxis, Expression semiMinorAxis) {
    // Produces the approximation Obw ≈ π(3(a+b)/2 − √(ab)). The fraction holds 3(a+b) over 2, and
    // the root holds a·b. For example, a = 2 and b = 1 give π(4.5 − 1.414) ≈ 9.69.
    ExpressionEditor text = new ExpressionEditor(steps);
    text.loadParsed(getCell(EllipseProperty.Perimeter.ordinal()));
    text.addToken(" " + operatorSymbol(Relation.ApproximatelyEqual) + " ");
    text.addToken(ExpressionTags.pi);
    text.addToken("(");
    text.addToken(ExpressionTags.fractionTag);
    text.addToken(ExpressionTags.counterTag);
    text.addToken("3");
    // Here a comes right after an explicit "(", so it uses NotDisplay rather than the
    // IfNotSimpleOrRoot policy used elsewhere.
    text.addTokenWithPolicy("(", EllipseProperty.SemiMajorAxis.ordinal(), TokenSpan.BracketPolicy.NotDisplay);
    text.addTokenWithPolicy("+", EllipseProperty.SemiMinorAxis.ordinal(), TokenSpan.BracketPolicy.IfNotSimpleOrRoot);
    text.addToken(")");
    text.addToken(ExpressionTags.counterEndTag);
    text.addToken(ExpressionTags.denominatorTag);
    text.addToken("2");
    text.addToken(ExpressionTags.denominatorEndTag);
    text.addToken(ExpressionTags.fractionEndTag);
    text.addToken(" - ");
    text.addTokenWithPolicy(ExpressionTags.sqrtTag, EllipseProperty.SemiMajorAxis.ordinal(), TokenSpan.BracketPolicy.IfNotSimpleOrRoot);
    text.addTokenWithPolicy("*", EllipseProperty.SemiMinorAxis.ordinal(), TokenSpan.BracketPolicy.IfNotSimpleOrRoot);
    text.addToken(ExpressionTags.sqrtEndTag);
    text.addToken(")");
    var values = (semiMajorAxis != null || semiMinorAxis != null)? new HashMap<Integer, Expression>() : null;
    if (semiMajorAxis != null)
        values.put(EllipseProperty.SemiMajorAxis.ordinal(), semiMajorAxis);
    if (semiMinorAxis != null)
        values.put(EllipseProperty.SemiMinorAxis.ordinal(), semiMinorAxis);
    return text.buildWithValues(values);
}

    //Semi-axis from the area and the other semi-axis
    public FormattedRow equationFor(int semiAxisToFindOrdinal, Expression area, Expression otherSemiAxis) {
        // The other semi-axis goes in the denominator. Asking for SemiMajorAxis uses
        // SemiMinorAxis, and any other ordinal uses SemiMajorAxis. For example, finding a from P =
        // 6π and b = 2 gives a = 6π/(π·2) = 3.
        int semiAxisToUseOrdinal = semiAxisToFindOrdinal == EllipseProperty.SemiMajorAxis.ordinal() ? EllipseProperty.SemiMinorAxis.ordinal()
                : EllipseProperty.SemiMajorAxis.ordinal();
        ExpressionEditor text = new ExpressionEditor(steps);
        text.loadParsed(getCell(semiAxisToFindOrdinal));
        text.addToken(" = ");
        text.addToken(ExpressionTags.fractionTag);
        text.addTokenWithPolicy(ExpressionTags.counterTag, EllipseProperty.Area.ordinal(), TokenSpan.BracketPolicy.NotDisplay);
        text.addToken(ExpressionTags.counterEndTag);
        text.addToken(ExpressionTags.denominatorTag);
        text.addToken(ExpressionTags.pi);
        text.addTokenWithPolicy("*", semiAxisToUseOrdinal, TokenSpan.BracketPolicy.IfNotSimpleOrRoot);
        text.addToken(ExpressionTags.denominatorEndTag);
        text.addToken(ExpressionTags.fractionEndTag);
        // The other semi-axis value is stored under the derived ordinal, not a fixed one, so it
        // fills the slot that the denominator actually uses.
        var values = (area != null || otherSemiAxis != null) ? new HashMap<Integer, Expression>() : null;
        if (area != null)
            values.put(EllipseProperty.Area.ordinal(), area);
        if (otherSemiAxis != null)
            values.put(semiAxisToUseOrdinal, otherSemiAxis);
        return text.buildWithValues(values);
    }
}
