/*
 * Builds displayable formula rows for the regular tetrahedron relations with edge a: total area
 * a²√3, height a√6/3 and volume a³√2/12, plus the inverse formulas giving a from area, height or
 * volume. The static factories produce the label map and the symbol table, both keyed by
 * GeometryMeasure ordinals, and these are handed to the constructor. Each formula method writes
 * tokens and markup tags into an ExpressionEditor in reading order, marks where a measure's
 * placeholder sits, and optionally binds one known Expression to that measure before building. The
 * no-argument methods render the purely symbolic form.
 */
package app.triangle;

import android.annotation.SuppressLint;

import app.core.FormattedRow;
import app.core.ExpressionFormatter;
import app.core.SolutionSteps;
import app.core.MeasureKind;
import app.core.expr.ExpressionEditor;
import app.core.expr.ExpressionTags;
import app.core.expr.Expression;
import app.core.expr.TokenSpan;
import app.i18n.Translator;

import java.util.HashMap;
import java.util.LinkedHashMap;

/**
 * Lint is silenced because the formula methods build HashMap<Integer, Expression> value maps,
 * which Android lint would otherwise flag in favour of SparseArray.
 */
@SuppressLint("UseSparseArrays")
public class SolidFormulas2 extends ExpressionFormatter {

    /**
     * The steps and labels given here are stored in inherited fields; every formula method passes
     * steps to a new ExpressionEditor, so both must come from createFormulaTable and createLabels,
     * keyed by the same ordinals.
     */
    public SolidFormulas2(SolutionSteps steps, LinkedHashMap<Integer, String> labels) {
        this.steps = steps;
        this.labels = labels;
    }

    //region Public methods
    public static LinkedHashMap<Integer, String> createLabels() {

        // LinkedHashMap keeps insertion order, so labels come back in the order of the puts below.
        LinkedHashMap<Integer, String> dictionary = new LinkedHashMap<>();

        dictionary.put(GeometryMeasure.SideLength.ordinal(),    Translator.translate("Krawędź"));
        dictionary.put(GeometryMeasure.Height.ordinal(),        Translator.translate("Wysokość"));
        dictionary.put(GeometryMeasure.Volume.ordinal(),        Translator.translate("Objętość"));
        dictionary.put(GeometryMeasure.Area.ordinal(),          Translator.translate("Pole"));
        dictionary.put(GeometryMeasure.FaceArea.ordinal(),      Translator.translate("Pole ściany bocznej"));
        dictionary.put(GeometryMeasure.FaceHeight.ordinal(),    Translator.translate("Wysokość ściany bocznej"));
        dictionary.put(GeometryMeasure.BasePerimeter.ordinal(), Translator.translate("Obwód podstawy"));

        return dictionary;
    }

    /**
     * Registers each measure's display symbol, colour and MeasureKind under the same ordinal key
     * used in createLabels, so a placeholder for a measure resolves to its symbol and colour.
     */
    public static SolutionSteps createFormulaTable() {

        SolutionSteps table = new SolutionSteps();

        table.addStep(GeometryMeasure.SideLength.ordinal(), new String[] { Translator.translate("a") }, ShapeFormulas.orangeColor(), MeasureKind.Side);
        table.addStep(GeometryMeasure.Height.ordinal(),     new String[] { Translator.translate("H") }, ShapeFormulas.lightBlueColor(), MeasureKind.Side);
        table.addStep(GeometryMeasure.Volume.ordinal(),     new String[] { Translator.translate("V") }, ShapeFormulas.warnColor(), MeasureKind.Area);
        table.addStep(GeometryMeasure.Area.ordinal(),       new String[] { Translator.translate("P") }, ShapeFormulas.redColor(), MeasureKind.Area);
        table.addStep(GeometryMeasure.FaceArea.ordinal(),   new String[] { Translator.translate("P₁") }, ShapeFormulas.redColor(), MeasureKind.Area);
        table.addStep(GeometryMeasure.FaceHeight.ordinal(), new String[] { Translator.translate("h") }, ShapeFormulas.lightBlueColor(), MeasureKind.Side);
        table.addStep(GeometryMeasure.BasePerimeter.ordinal(), new String[] { Translator.translate("Obw") }, ShapeFormulas.accentColor(), MeasureKind.Area);

        return table;
    }
    //endregion

    public FormattedRow areaFormula(Expression solution) {

        ExpressionEditor expression = new ExpressionEditor(steps);

//            Pole = a^2 * √3
        expression.addTokens(label(GeometryMeasure.Area.ordinal()));
        // The " = " token carries the SideLength placeholder after it, which becomes the base of
        // the power. It takes IfNotNaturalOrPI, unlike the product operands elsewhere, which use
        // IfNotSimpleOrRoot.
        expression.addTokenWithPolicy( " = ", GeometryMeasure.SideLength.ordinal(), TokenSpan.BracketPolicy.IfNotNaturalOrPI);
        expression.addTokens(ExpressionTags.powTag);
        expression.addToken("2");
        expression.addTokens(ExpressionTags.powEndTag);
        expression.addToken("*");
        // Worked example: a = 2 gives 4 * √3, the total area of four equilateral faces of area √3
        // each.
        expression.addTokens(ExpressionTags.sqrtTag);
        expression.addToken("3");
        expression.addTokens(ExpressionTags.sqrtEndTag);

        //
        // Replace unknown values with solutions
        //
        HashMap<Integer, Expression> valueMap = null;
        // With no solution the map stays null, so buildWithValues receives null instead of an
        // empty map.
        if (solution != null) {
            valueMap = new HashMap<>();

            valueMap.put(GeometryMeasure.SideLength.ordinal(), solution);
        }

        return expression.buildWithValues(valueMap);
    }

    public FormattedRow heightFormula(Expression solution) {

        ExpressionEditor expression = new ExpressionEditor(steps);

//            Wysokość = (a * √6) / 3
        expression.addTokens(label(GeometryMeasure.Height.ordinal()));
        expression.addToken(" = ");
        expression.addTokens(ExpressionTags.fractionTag);
        // The SideLength placeholder opens the numerator, so a substituted value lands before "*
        // √6". For example, a = 2 yields (2 * √6) / 3.
        expression.addTokensWithPolicy(ExpressionTags.counterTag, GeometryMeasure.SideLength.ordinal(), TokenSpan.BracketPolicy.IfNotSimpleOrRoot);
        expression.addToken("*");
        expression.addTokens(ExpressionTags.sqrtTag);
        expression.addToken("6");
        expression.addTokens(ExpressionTags.sqrtEndTag);
        expression.addTokens(ExpressionTags.counterEndTag);
        expression.addTokens(ExpressionTags.denominatorTag);
        expression.addToken("3");
        expression.addTokens(ExpressionTags.denominatorEndTag);
        expression.addTokens(ExpressionTags.fractionEndTag);

        //
        // Replace unknown values with solutions
        //
        HashMap<Integer, Expression> valueMap = null;
        if (solution != null) {
            valueMap = new HashMap<>();

            valueMap.put(GeometryMeasure.SideLength.ordinal(), solution);
        }

        return expression.buildWithValues(valueMap);
    }

    /**
     * Inverse of areaFormula: from P = a²√3 we get a² = P/√3 = P√3/3. Worked: P = 4√3 gives (4√3 *
     * √3) / 3 = 4, whose root is 2.
     */
    public FormattedRow sideFromAreaFormula(Expression solution) {

        ExpressionEditor expression = new ExpressionEditor(steps);

//            a = √((P * √3) / 3)
        expression.addTokens(label(GeometryMeasure.SideLength.ordinal()));
        expression.addToken(" = ");
        expression.addTokens(ExpressionTags.sqrtTag);
        expression.addTokens(ExpressionTags.fractionTag);
        expression.addTokensWithPolicy(ExpressionTags.counterTag, GeometryMeasure.Area.ordinal(), TokenSpan.BracketPolicy.IfNotSimpleOrRoot);
        expression.addToken("*");
        expression.addTokens(ExpressionTags.sqrtTag);
        expression.addToken("3");
        expression.addTokens(ExpressionTags.sqrtEndTag);
        expression.addTokens(ExpressionTags.counterEndTag);
        expression.addTokens(ExpressionTags.denominatorTag);
        expression.addToken("3");
        expression.addTokens(ExpressionTags.denominatorEndTag);
        expression.addTokens(ExpressionTags.fractionEndTag);
        expression.addTokens(ExpressionTags.sqrtEndTag);

        //
        // Replace unknown values with solutions
        //
        HashMap<Integer, Expression> valueMap = null;
        if (solution != null) {
            valueMap = new HashMap<>();

            valueMap.put(GeometryMeasure.Area.ordinal(), solution);
        }

        return expression.buildWithValues(valueMap);
    }

    /**
     * Inverse of heightFormula: a = 3H/√6 = H√6/2. Worked: H = 2√6/3 gives (2√6/3 * √6) / 2 = 2.
     */
    public FormattedRow sideFromHeightFormula(Expression solution) {

        ExpressionEditor expression = new ExpressionEditor(steps);

//            a = (H * √6) / 2
        expression.addTokens(label(GeometryMeasure.SideLength.ordinal()));
        expression.addToken(" = ");
        expression.addTokens(ExpressionTags.fractionTag);
        expression.addTokensWithPolicy(ExpressionTags.counterTag, GeometryMeasure.Height.ordinal(), TokenSpan.BracketPolicy.IfNotSimpleOrRoot);
        expression.addToken("*");
        expression.addTokens(ExpressionTags.sqrtTag);
        expression.addToken("6");
        expression.addTokens(ExpressionTags.sqrtEndTag);
        expression.addTokens(ExpressionTags.counterEndTag);
        expression.addTokens(ExpressionTags.denominatorTag);
        expression.addToken("2");
        expression.addTokens(ExpressionTags.denominatorEndTag);
        expression.addTokens(ExpressionTags.fractionEndTag);

        //
        // Replace unknown values with solutions
        //
        HashMap<Integer, Expression> valueMap = null;
        if (solution != null) {
            valueMap = new HashMap<>();

            valueMap.put(GeometryMeasure.Height.ordinal(), solution);
        }

        return expression.buildWithValues(valueMap);
    }

    /**
     * Inverse of volumeFormula: a³ = 12V/√2 = 6√2·V. Worked: V = 2√2/3 gives 6 * 2√2/3 * √2 = 8,
     * and its cube root is 2.
     */
    public FormattedRow sideFromVolumeFormula(Expression solution) {

        ExpressionEditor expression = new ExpressionEditor(steps);

//            a = ∛(6 * V * √2)
        expression.addTokens(label(GeometryMeasure.SideLength.ordinal()));
        expression.addToken(" = ");
        expression.addTokens(ExpressionTags.sqrtTag);

        // The sqrtPowTag block right after sqrtTag sets the root index to 3, turning this radical
        // into a cube root.
        expression.addTokens(ExpressionTags.sqrtPowTag);
        expression.addToken("3");
        expression.addTokens(ExpressionTags.sqrtPowEndTag);
        expression.addToken("6");

        expression.addTokenWithPolicy("*", GeometryMeasure.Volume.ordinal(), TokenSpan.BracketPolicy.IfNotSimpleOrRoot);

        expression.addToken("*");
        expression.addTokens(ExpressionTags.sqrtTag);
        expression.addToken("2");
        expression.addTokens(ExpressionTags.sqrtEndTag);
        expression.addTokens(ExpressionTags.sqrtEndTag);


        //
        // Replace unknown values with solutions
        //
        HashMap<Integer, Expression> valueMap = null;
        if (solution != null) {
            valueMap = new HashMap<>();

            valueMap.put(GeometryMeasure.Volume.ordinal(), solution);
        }

        return expression.buildWithValues(valueMap);
    }

    /**
     * The no-argument variants pass null, producing the symbolic formula without substituted
     * values.
     */
    public FormattedRow area() {
        return areaFormula(null);
    }

    public FormattedRow height() {
        return heightFormula(null);
    }

    public FormattedRow sideFromArea() {
        return sideFromAreaFormula(null);
    }

    public FormattedRow sideFromHeight() {
        return sideFromHeightFormula(null);
    }

    public FormattedRow sideFromVolume() {
        return sideFromVolumeFormula(null);
    }

    public FormattedRow volume() {
        return volumeFormula(null);
    }

    public FormattedRow volumeFormula(Expression solution) {

        ExpressionEditor expression = new ExpressionEditor(steps);

//            Objętość = (a ^ 3 * √2) / 12
        expression.addTokens(label(GeometryMeasure.Volume.ordinal()));
        expression.addToken(" = ");
        expression.addTokens(ExpressionTags.fractionTag);
        // As in areaFormula, the side placeholder is the base of a power, so it uses
        // IfNotNaturalOrPI. Worked: a = 2 gives (8 * √2) / 12 = 2√2/3.
        expression.addTokensWithPolicy(ExpressionTags.counterTag, GeometryMeasure.SideLength.ordinal(), TokenSpan.BracketPolicy.IfNotNaturalOrPI);
        expression.addTokens(ExpressionTags.powTag);
        expression.addToken("3");
        expression.addTokens(ExpressionTags.powEndTag);
        expression.addToken("*");
        expression.addTokens(ExpressionTags.sqrtTag);
        expression.addToken("2");
        expression.addTokens(ExpressionTags.sqrtEndTag);
        expression.addTokens(ExpressionTags.counterEndTag);
        expression.addTokens(ExpressionTags.denominatorTag);
        expression.addToken("12");
        expression.addTokens(ExpressionTags.denominatorEndTag);
        expression.addTokens(ExpressionTags.fractionEndTag);

        //
        // Replace unknown values with solutions
        //
        HashMap<Integer, Expression> valueMap = null;
        if (solution != null) {
            valueMap = new HashMap<>();

            // Only SideLength is bound, so the volume label on the left keeps its symbolic form.
            valueMap.put(GeometryMeasure.SideLength.ordinal(), solution);
        }

        return expression.buildWithValues(valueMap);
    }
}
