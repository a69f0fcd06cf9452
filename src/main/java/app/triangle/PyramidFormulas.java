/*
 * Builds the displayable formulas of a pyramid with six equal lateral faces and a regular
 * hexagonal base, and uses PyramidMode ordinals as ids throughout. Two static factories produce
 * the translated descriptions and the table of symbol, colour and measure kind for each quantity,
 * and the constructor stores such tables for the instance methods. Each formula method appends
 * tokens to an ExpressionEditor over the stored steps. It tags each slot where a quantity appears
 * with that quantity's id, then builds the row from a map of known values keyed by the same ids.
 * Each formula has a no-argument overload that passes nulls, so the row is built with no values
 * supplied.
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
 * Suppresses the Android lint hint that recommends SparseArray over a HashMap with Integer keys.
 * The formula methods below build HashMap<Integer, Expression> value maps keyed by PyramidMode
 * ordinals.
 */
@SuppressLint("UseSparseArrays")
public class PyramidFormulas extends ExpressionFormatter {
    /**
     * Stores both tables by reference in the inherited steps and labels fields. Every builder
     * below reads them through PyramidMode ordinals, so they must be keyed the same way
     * createVariables and createDescriptions key theirs.
     */
    public PyramidFormulas(SolutionSteps solutionSteps, LinkedHashMap<Integer, String> descriptions) {
        steps = solutionSteps;
        labels = descriptions;
    }

    /**
     * Maps each PyramidMode ordinal to a translated description. LinkedHashMap keeps insertion
     * order, so iteration yields the quantities in the order of these put calls.
     */
    public static LinkedHashMap<Integer, String> createDescriptions() {
        LinkedHashMap<Integer, String> descriptions = new LinkedHashMap<>();
        descriptions.put(PyramidMode.SideLength.ordinal(), Translator.translate("Krawędź podstawy"));
        descriptions.put(PyramidMode.Height.ordinal(), Translator.translate("Wysokość"));
        descriptions.put(PyramidMode.Volume.ordinal(), Translator.translate("Objętość"));
        descriptions.put(PyramidMode.Area.ordinal(), Translator.translate("Pole powierzchni"));
        descriptions.put(PyramidMode.BaseArea.ordinal(), Translator.translate("Pole podstawy"));
        descriptions.put(PyramidMode.FaceArea.ordinal(), Translator.translate("Pole ściany bocznej"));
        descriptions.put(PyramidMode.LateralEdge.ordinal(), Translator.translate("Krawędź boczna"));
        descriptions.put(PyramidMode.LateralHeight.ordinal(), Translator.translate("Wysokość ściany bocznej"));
        descriptions.put(PyramidMode.BaseDiagonal.ordinal(), Translator.translate("Przekątna podstawy"));
        descriptions.put(PyramidMode.BaseSpan.ordinal(), Translator.translate("Rozpiętość podstawy"));
        // The two cross-section areas share one translated phrase and differ only by the suffixes
        // " I" and " II". These are appended after translation, so they are never passed to
        // Translator.
        descriptions.put(PyramidMode.AreaCrossSection.ordinal(), Translator.translate("Pole przekroju") + " I");
        descriptions.put(PyramidMode.AreaCrossSectionByEdges.ordinal(), Translator.translate("Pole przekroju") + " II");
        descriptions.put(PyramidMode.AngleApex.ordinal(), Translator.translate("Kąt między wysokościami przeciwległych ścian bocznych"));
        descriptions.put(PyramidMode.AngleCrossSection.ordinal(), Translator.translate("Kąt między wysokością ściany bocznej a podstawą"));
        descriptions.put(PyramidMode.AngleBaseAndLateralEdges.ordinal(), Translator.translate("Kąt między krawędzią boczną a krawędzią podstawy"));
        descriptions.put(PyramidMode.AngleLateralEdges.ordinal(), Translator.translate("Kąt między krawędziami bocznymi"));
        descriptions.put(PyramidMode.AngleLateralEdgeAndBase.ordinal(), Translator.translate("Kąt między krawędzią boczną a podstawą"));
        descriptions.put(PyramidMode.AngleOppositeLateralEdges.ordinal(), Translator.translate("Kąt między przeciwległymi krawędziami bocznymi"));


        return descriptions;
    }

    /**
     * Registers one entry per quantity under the same ordinals as createDescriptions, each with a
     * one-element array holding a translated symbol, a colour and a measure kind. The six angles α
     * to ζ are all violet with MeasureKind.Angle. The four surface and cross-section areas are all
     * red.
     */
    public static SolutionSteps createVariables() {
        SolutionSteps variables = new SolutionSteps();
        variables.add(PyramidMode.SideLength.ordinal(), new String[]{Translator.translate("a")}, ShapeFormulas.orangeColor(), MeasureKind.Side);
        variables.add(PyramidMode.Height.ordinal(), new String[]{Translator.translate("H")}, ShapeFormulas.lightBlueColor(), MeasureKind.Side);
        variables.add(PyramidMode.Volume.ordinal(), new String[]{Translator.translate("V")}, ShapeFormulas.warnColor(), MeasureKind.Area);
        variables.add(PyramidMode.Area.ordinal(), new String[]{Translator.translate("P")}, ShapeFormulas.redColor(), MeasureKind.Area);
        variables.add(PyramidMode.BaseArea.ordinal(), new String[]{Translator.translate("P₁")}, ShapeFormulas.redColor(), MeasureKind.Area);
        variables.add(PyramidMode.FaceArea.ordinal(), new String[]{Translator.translate("P₂")}, ShapeFormulas.redColor(), MeasureKind.Area);
        variables.add(PyramidMode.LateralEdge.ordinal(), new String[]{Translator.translate("b")}, ShapeFormulas.orangeColor(), MeasureKind.Side);
        variables.add(PyramidMode.LateralHeight.ordinal(), new String[]{Translator.translate("h₁")}, ShapeFormulas.lightBlueColor(), MeasureKind.Side);
        variables.add(PyramidMode.BaseDiagonal.ordinal(), new String[]{Translator.translate("d")}, ShapeFormulas.defaultColor(), MeasureKind.Side);
        variables.add(PyramidMode.BaseSpan.ordinal(), new String[]{Translator.translate("S")}, ShapeFormulas.defaultColor(), MeasureKind.Side);
        variables.add(PyramidMode.AreaCrossSection.ordinal(), new String[]{Translator.translate("P₃")}, ShapeFormulas.redColor(), MeasureKind.Area);
        variables.add(PyramidMode.AreaCrossSectionByEdges.ordinal(), new String[]{Translator.translate("P₄")}, ShapeFormulas.redColor(), MeasureKind.Area);
        variables.add(PyramidMode.AngleApex.ordinal(), new String[]{Translator.translate("α")}, ShapeFormulas.violetColor(), MeasureKind.Angle);
        variables.add(PyramidMode.AngleCrossSection.ordinal(), new String[]{Translator.translate("β")}, ShapeFormulas.violetColor(), MeasureKind.Angle);
        variables.add(PyramidMode.AngleBaseAndLateralEdges.ordinal(), new String[]{Translator.translate("γ")}, ShapeFormulas.violetColor(), MeasureKind.Angle);
        variables.add(PyramidMode.AngleLateralEdges.ordinal(), new String[]{Translator.translate("δ")}, ShapeFormulas.violetColor(), MeasureKind.Angle);
        variables.add(PyramidMode.AngleLateralEdgeAndBase.ordinal(), new String[]{Translator.translate("ε")}, ShapeFormulas.violetColor(), MeasureKind.Angle);
        variables.add(PyramidMode.AngleOppositeLateralEdges.ordinal(), new String[]{Translator.translate("ζ")}, ShapeFormulas.violetColor(), MeasureKind.Angle);
        return variables;
    }

    /**
     * Produces P₁ = P - 6·P₂, the total area minus the six equal lateral faces. P stands alone
     * after the equals sign and gets the NotDisplay bracket policy, while P₂ is a factor and gets
     * IfNotSimpleOrRoot. Example: P = 30 and P₂ = 4 give P₁ = 30 - 24 = 6.
     */
    public FormattedRow baseAreaFormula(Expression area, Expression faceArea) {
        var builder = new ExpressionEditor(steps);
        builder.addToken(label(PyramidMode.BaseArea.ordinal()));
        builder.addTokenWithPolicy(" = ", PyramidMode.Area.ordinal(), TokenSpan.BracketPolicy.NotDisplay);
        builder.addToken("-");
        builder.addToken("6");
        builder.addTokenWithPolicy("*", PyramidMode.FaceArea.ordinal(), TokenSpan.BracketPolicy.IfNotSimpleOrRoot);

        // Stays null when neither value is known, so the no-argument overload hands
        // buildWithValues null rather than an empty map. Otherwise only the non-null arguments are
        // entered, each under its own quantity id.
        HashMap<Integer, Expression> values = null;
        if (area != null || faceArea != null) {
            values = new HashMap<>();
            if (area != null)
                values.put(PyramidMode.Area.ordinal(), area);
            if (faceArea != null)
                values.put(PyramidMode.FaceArea.ordinal(), faceArea);
        }
        return builder.buildWithValues(values);
    }

    public FormattedRow baseAreaFormula() {
        return baseAreaFormula(null, null);
    }

    /**
     * The inverse of baseAreaFormula: P = P₁ + 6·P₂, with both operands using IfNotSimpleOrRoot
     * because each sits beside an operator. Example: P₁ = 6 and P₂ = 4 give P = 6 + 24 = 30, which
     * matches the baseAreaFormula example.
     */
    public FormattedRow areaFormula(Expression baseArea, Expression faceArea) {
        var builder = new ExpressionEditor(steps);
        builder.addToken(label(PyramidMode.Area.ordinal()));
        builder.addTokenWithPolicy(" = ", PyramidMode.BaseArea.ordinal(), TokenSpan.BracketPolicy.IfNotSimpleOrRoot);
        builder.addToken("+");
        builder.addToken("6");
        builder.addTokenWithPolicy("*", PyramidMode.FaceArea.ordinal(), TokenSpan.BracketPolicy.IfNotSimpleOrRoot);

        HashMap<Integer, Expression> values = null;
        if (baseArea != null || faceArea != null) {
            values = new HashMap<>();
            if (baseArea != null)
                values.put(PyramidMode.BaseArea.ordinal(), baseArea);
            if (faceArea != null)
                values.put(PyramidMode.FaceArea.ordinal(), faceArea);
        }
        return builder.buildWithValues(values);
    }

    public FormattedRow areaFormula() {
        return areaFormula(null, null);
    }

    /**
     * Solves the area sum for one lateral face, P₂ = (P - P₁)/6. It is laid out as a fraction
     * whose numerator begins with P and whose denominator is the constant 6. The fraction, counter
     * and denominator tags are opened and closed in strict nesting order. Example: P = 30 and P₁ =
     * 6 give P₂ = 24/6 = 4.
     */
    public FormattedRow faceAreaFormula(Expression area, Expression baseArea) {
        var builder = new ExpressionEditor(steps);
        builder.addToken(label(PyramidMode.FaceArea.ordinal()));
        builder.addToken(" = ");
        builder.addTokens(ExpressionTags.fractionTag);
        builder.addTokensWithPolicy(ExpressionTags.counterTag, PyramidMode.Area.ordinal(), TokenSpan.BracketPolicy.NotDisplay);
        builder.addTokenWithPolicy("-", PyramidMode.BaseArea.ordinal(), TokenSpan.BracketPolicy.IfNotSimpleOrRoot);
        builder.addTokens(ExpressionTags.counterEndTag);
        builder.addTokens(ExpressionTags.denominatorTag);
        builder.addToken("6");
        builder.addTokens(ExpressionTags.denominatorEndTag);
        builder.addTokens(ExpressionTags.fractionEndTag);

        HashMap<Integer, Expression> values = null;
        if (area != null || baseArea != null) {
            values = new HashMap<>();
            if (area != null)
                values.put(PyramidMode.Area.ordinal(), area);
            if (baseArea != null)
                values.put(PyramidMode.BaseArea.ordinal(), baseArea);
        }
        return builder.buildWithValues(values);
    }

    public FormattedRow faceAreaFormula() {
        return faceAreaFormula(null, null);
    }

    /**
     * Solves V = a²·√3·H/2 for H, giving H = 2·V·√3/(3·a²) with the root kept in the numerator.
     * The side length is the base of a power, and it is the slot given IfNotNaturalOrPI. Example:
     * V = 6√3 and a = 2 give H = 2·6√3·√3/(3·4) = 36/12 = 3.
     */
    public FormattedRow heightFormula(Expression volume, Expression sideLength) {
        var builder = new ExpressionEditor(steps);
        builder.addToken(label(PyramidMode.Height.ordinal()));
        builder.addToken(" = ");
        builder.addTokens(ExpressionTags.fractionTag);
        builder.addTokens(ExpressionTags.counterTag);
        builder.addToken("2");
        builder.addTokenWithPolicy("*", PyramidMode.Volume.ordinal(), TokenSpan.BracketPolicy.IfNotSimpleOrRoot);
        builder.addToken("*");
        builder.addTokens(ExpressionTags.sqrtTag);
        builder.addToken("3");
        builder.addTokens(ExpressionTags.sqrtEndTag);
        builder.addTokens(ExpressionTags.counterEndTag);
        builder.addTokens(ExpressionTags.denominatorTag);
        builder.addToken("3");
        // The power tags that follow raise the side-length slot to 2, so a² appears in the
        // denominator next to the constant 3.
        builder.addTokenWithPolicy("*", PyramidMode.SideLength.ordinal(), TokenSpan.BracketPolicy.IfNotNaturalOrPI);
        builder.addTokens(ExpressionTags.powTag);
        builder.addToken("2");
        builder.addTokens(ExpressionTags.powEndTag);
        builder.addTokens(ExpressionTags.denominatorEndTag);
        builder.addTokens(ExpressionTags.fractionEndTag);

        HashMap<Integer, Expression> values = null;
        if (volume != null || sideLength != null) {
            values = new HashMap<>();
            if (volume != null)
                values.put(PyramidMode.Volume.ordinal(), volume);
            if (sideLength != null)
                values.put(PyramidMode.SideLength.ordinal(), sideLength);
        }
        return builder.buildWithValues(values);
    }

    public FormattedRow heightFormula() {
        return heightFormula(null, null);
    }

    /**
     * Solves the same volume equation for a by wrapping the whole fraction 2·V·√3/(3·H) in a
     * square root. The outer sqrt tag opens before the fraction and closes after it, with a nested
     * sqrt for √3 inside the numerator. Example: V = 6√3 and H = 3 give a = √(36/9) = 2.
     */
    public FormattedRow sideLengthFormula(Expression volume, Expression height) {
        var builder = new ExpressionEditor(steps);
        builder.addToken(label(PyramidMode.SideLength.ordinal()));
        builder.addToken(" = ");
        builder.addTokens(ExpressionTags.sqrtTag);
        builder.addTokens(ExpressionTags.fractionTag);
        builder.addTokens(ExpressionTags.counterTag);
        builder.addToken("2");
        builder.addTokenWithPolicy("*", PyramidMode.Volume.ordinal(), TokenSpan.BracketPolicy.IfNotSimpleOrRoot);
        builder.addToken("*");
        builder.addTokens(ExpressionTags.sqrtTag);
        builder.addToken("3");
        builder.addTokens(ExpressionTags.sqrtEndTag);
        builder.addTokens(ExpressionTags.counterEndTag);
        builder.addTokens(ExpressionTags.denominatorTag);
        builder.addToken("3");
        builder.addTokenWithPolicy("*", PyramidMode.Height.ordinal(), TokenSpan.BracketPolicy.IfNotSimpleOrRoot);
        builder.addTokens(ExpressionTags.denominatorEndTag);
        builder.addTokens(ExpressionTags.fractionEndTag);
        builder.addTokens(ExpressionTags.sqrtEndTag);

        HashMap<Integer, Expression> values = null;
        if (volume != null || height != null) {
            values = new HashMap<>();
            if (volume != null)
                values.put(PyramidMode.Volume.ordinal(), volume);
            if (height != null)
                values.put(PyramidMode.Height.ordinal(), height);
        }
        return builder.buildWithValues(values);
    }

    public FormattedRow sideLengthFormula() {
        return sideLengthFormula(null, null);
    }

    /**
     * General pyramid volume V = P₁·H/3, with P₁ tagged on the counter opening and H after the
     * multiplication sign. Example: P₁ = 6√3 and H = 3 give V = 18√3/3 = 6√3.
     */
    public FormattedRow volumeFormula(Expression baseArea, Expression height) {
        var builder = new ExpressionEditor(steps);
        builder.addToken(label(PyramidMode.Volume.ordinal()));
        builder.addToken(" = ");
        builder.addTokens(ExpressionTags.fractionTag);
        builder.addTokensWithPolicy(ExpressionTags.counterTag, PyramidMode.BaseArea.ordinal(), TokenSpan.BracketPolicy.IfNotSimpleOrRoot);
        builder.addTokenWithPolicy("*", PyramidMode.Height.ordinal(), TokenSpan.BracketPolicy.IfNotSimpleOrRoot);
        builder.addTokens(ExpressionTags.counterEndTag);
        builder.addTokens(ExpressionTags.denominatorTag);
        builder.addToken("3");
        builder.addTokens(ExpressionTags.denominatorEndTag);
        builder.addTokens(ExpressionTags.fractionEndTag);

        HashMap<Integer, Expression> values = null;
        if (baseArea != null || height != null) {
            values = new HashMap<>();
            if (baseArea != null)
                values.put(PyramidMode.BaseArea.ordinal(), baseArea);
            if (height != null)
                values.put(PyramidMode.Height.ordinal(), height);
        }
        return builder.buildWithValues(values);
    }

    public FormattedRow volumeFormula() {
        return volumeFormula(null, null);
    }

    /**
     * The same volume with P₁ replaced by the hexagon area (3√3/2)·a², which reduces to V =
     * a²·√3·H/2. heightFormula and sideLengthFormula are this equation solved for H and for a.
     * Example: a = 2 and H = 3 give V = 4·√3·3/2 = 6√3, which matches volumeFormula with P₁ = 6√3.
     */
    public FormattedRow volumeFromSideFormula(Expression sideLength, Expression height) {
        var builder = new ExpressionEditor(steps);
        builder.addToken(label(PyramidMode.Volume.ordinal()));
        builder.addToken(" = ");
        builder.addTokens(ExpressionTags.fractionTag);
        // The side length opens the numerator and is then squared, so it takes IfNotNaturalOrPI,
        // as in heightFormula.
        builder.addTokensWithPolicy(ExpressionTags.counterTag, PyramidMode.SideLength.ordinal(), TokenSpan.BracketPolicy.IfNotNaturalOrPI);
        builder.addTokens(ExpressionTags.powTag);
        builder.addToken("2");
        builder.addTokens(ExpressionTags.powEndTag);
        builder.addToken("*");
        builder.addTokens(ExpressionTags.sqrtTag);
        builder.addToken("3");
        builder.addTokens(ExpressionTags.sqrtEndTag);
        builder.addTokenWithPolicy("*", PyramidMode.Height.ordinal(), TokenSpan.BracketPolicy.IfNotSimpleOrRoot);
        builder.addTokens(ExpressionTags.counterEndTag);
        builder.addTokens(ExpressionTags.denominatorTag);
        builder.addToken("2");
        builder.addTokens(ExpressionTags.denominatorEndTag);
        builder.addTokens(ExpressionTags.fractionEndTag);

        HashMap<Integer, Expression> values = null;
        if (sideLength != null || height != null) {
            values = new HashMap<>();
            if (sideLength != null)
                values.put(PyramidMode.SideLength.ordinal(), sideLength);
            if (height != null)
                values.put(PyramidMode.Height.ordinal(), height);
        }
        return builder.buildWithValues(values);
    }

    public FormattedRow volumeFromSideFormula() {
        return volumeFromSideFormula(null, null);
    }

    /**
     * Rearranges V = P₁·H/3 into 3·V divided by the other factor. Only the BaseArea ordinal
     * selects Height as the divisor. Height, and any other id passed as option, divides by the
     * base area. The divisor argument is stored under missingId, not under option, so its value
     * fills the denominator slot. Example: V = 12 with H = 4 gives P₁ = 36/4 = 9.
     */
    public FormattedRow solveFormula(int option, Expression volume, Expression divisor) {
        // Base area and height are each solved from the volume, divided by the other one
        var missingId = option == PyramidMode.BaseArea.ordinal() ? PyramidMode.Height.ordinal() : PyramidMode.BaseArea.ordinal();
        var builder = new ExpressionEditor(steps);
        builder.addToken(label(option));
        builder.addToken(" = ");
        builder.addTokens(ExpressionTags.fractionTag);
        builder.addTokens(ExpressionTags.counterTag);
        builder.addToken("3");
        builder.addTokenWithPolicy("*", PyramidMode.Volume.ordinal(), TokenSpan.BracketPolicy.IfNotSimpleOrRoot);
        builder.addTokens(ExpressionTags.counterEndTag);
        // The denominator holds only the divisor quantity. Like the other slots that stand alone,
        // it is tagged with NotDisplay.
        builder.addTokensWithPolicy(ExpressionTags.denominatorTag, missingId, TokenSpan.BracketPolicy.NotDisplay);
        builder.addTokens(ExpressionTags.denominatorEndTag);
        builder.addTokens(ExpressionTags.fractionEndTag);

        HashMap<Integer, Expression> values = null;
        if (volume != null || divisor != null) {
            values = new HashMap<>();
            if (volume != null)
                values.put(PyramidMode.Volume.ordinal(), volume);
            if (divisor != null)
                values.put(missingId, divisor);
        }
        return builder.buildWithValues(values);
    }

    /**
     * Passes nulls for both values, so the row is built from a null value map, just as in the
     * other no-argument overloads.
     */
    public FormattedRow solveFormula(int option) {
        return solveFormula(option, null, null);
    }

    /**
     * Unlike the other overloads, this one builds no token row. It returns the String[] produced
     * by the inherited formatStep for one quantity id and its value.
     */
    public String[] solveFormula(int id, Expression value) { return formatStep(id, value); }
}
