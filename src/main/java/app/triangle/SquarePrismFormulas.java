/*
 * Builds the display rows for square-prism formulas. Each row is a quantity's symbol followed by a
 * token sequence of operators, numbers and nested markup tags. buildLabels and buildVariables
 * produce a label map and a SolutionSteps registry, both keyed by SolidQuantity2 ordinals, and the
 * constructor stores them in inherited fields. Each formula method fills a fresh ExpressionEditor
 * over those steps and ties each operator token to a quantity ordinal. It then collects the
 * optional argument values under the same ordinals and hands them to buildWithValues. The
 * no-argument overloads pass nulls, so the map handed on is null.
 */
package app.triangle;

import android.annotation.SuppressLint;

import java.util.HashMap;
import java.util.LinkedHashMap;

import app.core.ExpressionFormatter;
import app.core.FormattedRow;
import app.core.SolutionSteps;
import app.core.MeasureKind;
import app.core.expr.Expression;
import app.core.expr.ExpressionEditor;
import app.core.expr.ExpressionTags;
import app.core.expr.TokenSpan;
import app.i18n.Translator;

/**
 * The maps here use Integer keys, so Android lint would suggest SparseArray; the suppression keeps
 * HashMap<Integer, Expression>, which buildWithValues takes.
 */
@SuppressLint("UseSparseArrays")
public class SquarePrismFormulas extends ExpressionFormatter {

    /**
     * Keys are SolidQuantity2 ordinals and must match the keys used in buildVariables and in the
     * formula rows below. The LinkedHashMap keeps this insertion order for anyone iterating the
     * labels. Each text is a source string that Translator maps to the display language.
     */
    public static LinkedHashMap<Integer, String> buildLabels() {
        LinkedHashMap<Integer, String> labels = new LinkedHashMap<Integer, String>();

        labels.put(SolidQuantity2.SideLength.ordinal(), Translator.translate("Krawędź podstawy"));
        labels.put(SolidQuantity2.Height.ordinal(), Translator.translate("Wysokość"));
        labels.put(SolidQuantity2.Volume.ordinal(), Translator.translate("Objętość"));
        labels.put(SolidQuantity2.Area.ordinal(), Translator.translate("Pole powierzchni"));
        labels.put(SolidQuantity2.SpaceDiagonal.ordinal(), Translator.translate("Przekątna bryły"));
        labels.put(SolidQuantity2.BaseArea.ordinal(), Translator.translate("Pole podstawy"));
        labels.put(SolidQuantity2.BaseDiagonal.ordinal(), Translator.translate("Przekątna podstawy"));
        labels.put(SolidQuantity2.BasePerimeter.ordinal(), Translator.translate("Obwód podstawy"));
        labels.put(SolidQuantity2.FaceArea.ordinal(), Translator.translate("Pole ściany bocznej"));
        labels.put(SolidQuantity2.FaceDiagonal.ordinal(), Translator.translate("Przekątna ściany bocznej"));
        // The four angle labels are the only entries naming two lines: the space or face diagonal
        // against the base or the height.
        labels.put(SolidQuantity2.SpaceDiagonalAndBaseAngle.ordinal(), Translator.translate("Kąt między przekątną a podstawą"));
        labels.put(SolidQuantity2.SpaceDiagonalAndHeightAngle.ordinal(), Translator.translate("Kąt między przekątną a wysokością"));
        labels.put(SolidQuantity2.FaceDiagonalAndBaseAngle.ordinal(), Translator.translate("Kąt między przekątną ściany bocznej a podstawą"));
        labels.put(SolidQuantity2.FaceDiagonalAndHeightAngle.ordinal(), Translator.translate("Kąt między przekątną ściany bocznej a wysokością"));

        return labels;

    }

    /**
     * Registers each quantity under the same ordinal buildLabels uses. Each entry gets a
     * one-element symbol array, itself passed through Translator.translate, plus a ShapeFormulas
     * color and a MeasureKind. Formula methods name quantities only by these ordinals, so an
     * ordinal not registered here matches no step.
     */
    public static SolutionSteps buildVariables(){
        SolutionSteps steps = new SolutionSteps();
        steps.addStep(SolidQuantity2.SideLength.ordinal(), new String[]{Translator.translate("a")}, ShapeFormulas.orangeColor(), MeasureKind.Side);
        steps.addStep(SolidQuantity2.Height.ordinal(), new String[]{Translator.translate("H")}, ShapeFormulas.orangeColor(), MeasureKind.Side);
        steps.addStep(SolidQuantity2.Volume.ordinal(), new String[]{Translator.translate("V")}, ShapeFormulas.warnColor(), MeasureKind.Area);
        steps.addStep(SolidQuantity2.Area.ordinal(), new String[]{Translator.translate("P")}, ShapeFormulas.redColor(), MeasureKind.Area);
        steps.addStep(SolidQuantity2.SpaceDiagonal.ordinal(), new String[]{Translator.translate("d")}, ShapeFormulas.defaultColor(), MeasureKind.Side);
        steps.addStep(SolidQuantity2.BaseArea.ordinal(), new String[]{Translator.translate("P₁")}, ShapeFormulas.redColor(), MeasureKind.Area);
        steps.addStep(SolidQuantity2.BaseDiagonal.ordinal(), new String[]{Translator.translate("d₁")}, ShapeFormulas.defaultColor(), MeasureKind.Side);
        steps.addStep(SolidQuantity2.BasePerimeter.ordinal(), new String[]{Translator.translate("O₁")}, ShapeFormulas.accentColor(), MeasureKind.Area);
        steps.addStep(SolidQuantity2.FaceArea.ordinal(), new String[]{Translator.translate("P₂")}, ShapeFormulas.redColor(), MeasureKind.Area);
        steps.addStep(SolidQuantity2.FaceDiagonal.ordinal(), new String[]{Translator.translate("d₂")}, ShapeFormulas.defaultColor(), MeasureKind.Side);
        // The four angles share violetColor and MeasureKind.Angle. α and β pair the space diagonal
        // with the base and the height; γ and δ pair the face diagonal the same way.
        steps.addStep(SolidQuantity2.SpaceDiagonalAndBaseAngle.ordinal(), new String[]{Translator.translate("α")}, ShapeFormulas.violetColor(), MeasureKind.Angle);
        steps.addStep(SolidQuantity2.SpaceDiagonalAndHeightAngle.ordinal(), new String[]{Translator.translate("β")}, ShapeFormulas.violetColor(), MeasureKind.Angle);
        steps.addStep(SolidQuantity2.FaceDiagonalAndBaseAngle.ordinal(), new String[]{Translator.translate("γ")}, ShapeFormulas.violetColor(), MeasureKind.Angle);
        steps.addStep(SolidQuantity2.FaceDiagonalAndHeightAngle.ordinal(), new String[]{Translator.translate("δ")}, ShapeFormulas.violetColor(), MeasureKind.Angle);

        return steps;
    }

    /**
     * Stores the results of buildVariables and buildLabels in inherited fields. Every formula
     * method builds its ExpressionEditor from steps and takes its left-hand side through label, so
     * both must be set before any formula call.
     */
    public SquarePrismFormulas(SolutionSteps steps, LinkedHashMap<Integer, String> labels){
        this.steps = steps;
        this.labels = labels;
    }

    /**
     * Symbolic form: both values are null, so buildWithValues receives a null map rather than an
     * empty one.
     */
    public FormattedRow volumeFormula() {
        return volumeFormula(null, null);
    }
    /**
     * V = P₁ * H; for example, P₁ = 4 and H = 3 give 12.
     */
    public FormattedRow volumeFormula(Expression baseArea, Expression height) {
        ExpressionEditor expressionEditor = new ExpressionEditor(steps);
        expressionEditor.addToken(formulaFor(SolidQuantity2.Volume.ordinal()));
        // The operator text and the operand's ordinal go in one call, so " = " is tied to P₁ and
        // the "*" on the next line to H.
        expressionEditor.addTokenWithPolicy(" = ", SolidQuantity2.BaseArea.ordinal(), TokenSpan.BracketPolicy.IfNotSimpleOrRoot);
        expressionEditor.addTokenWithPolicy("*", SolidQuantity2.Height.ordinal(), TokenSpan.BracketPolicy.IfNotSimpleOrRoot);

        HashMap<Integer, Expression> map = null;

        // A map is created only when at least one value is given, and it holds only the non-null
        // ones. For example, (P₁, null) passes a one-entry map keyed by BaseArea, while (null,
        // null) passes null.
        if (baseArea != null || height != null) {
            map = new HashMap<Integer, Expression>();

            if (baseArea != null ) {
                // The key must equal the ordinal given to addTokenWithPolicy above; a value under
                // any other key matches no token in this row.
                map.put(SolidQuantity2.BaseArea.ordinal(), baseArea);
            }

            if (height != null) {
                map.put(SolidQuantity2.Height.ordinal(), height);
            }
        }

        return expressionEditor.buildWithValues(map);
    }

    public FormattedRow volumeFromSideAndHeightFormula() {
        return volumeFromSideAndHeightFormula(null, null);
    }
    /**
     * V = a² * H; for example, a = 2 and H = 3 give 4 * 3 = 12.
     */
    public FormattedRow volumeFromSideAndHeightFormula(Expression sideLength, Expression height) {
        ExpressionEditor expressionEditor = new ExpressionEditor(steps);
        expressionEditor.addToken(formulaFor(SolidQuantity2.Volume.ordinal()));
        // The side that is raised to a power uses IfNotNaturalOrPI, while the plain factor H uses
        // IfNotSimpleOrRoot, matching the pattern in the other rows.
        expressionEditor.addTokenWithPolicy(" = ", SolidQuantity2.SideLength.ordinal(), TokenSpan.BracketPolicy.IfNotNaturalOrPI);
        // The exponent "2" must stay between powTag and powEndTag so that it renders as
        // the power of the preceding side.
        expressionEditor.addToken(ExpressionTags.powTag);
        expressionEditor.addToken("2");
        expressionEditor.addToken(ExpressionTags.powEndTag);
        expressionEditor.addTokenWithPolicy("*", SolidQuantity2.Height.ordinal(), TokenSpan.BracketPolicy.IfNotSimpleOrRoot);

        HashMap<Integer, Expression> map = null;

        // Same null handling as volumeFormula: the map is null only when both values are missing.
        if (sideLength != null || height != null) {
            map = new HashMap<Integer, Expression>();

            if (sideLength != null ) {
                map.put(SolidQuantity2.SideLength.ordinal(), sideLength);
            }

            if (height != null) {
                map.put(SolidQuantity2.Height.ordinal(), height);
            }
        }
        return expressionEditor.buildWithValues(map);
    }

    public FormattedRow areaFormula() {
        return areaFormula(null, null);
    }
    /**
     * P = 2P₁ + 4P₂; for example, P₁ = 4 and P₂ = 6 give 8 + 24 = 32.
     */
    public FormattedRow areaFormula(Expression baseArea, Expression faceArea) {
        ExpressionEditor expressionEditor = new ExpressionEditor(steps);
        expressionEditor.addToken(formulaFor(SolidQuantity2.Area.ordinal()));
        expressionEditor.addToken(" = ");
        // Constant coefficients go in through plain addToken and carry no ordinal, so no map entry
        // can replace them.
        expressionEditor.addToken("2");
        expressionEditor.addTokenWithPolicy("*", SolidQuantity2.BaseArea.ordinal(), TokenSpan.BracketPolicy.IfNotSimpleOrRoot);
        expressionEditor.addToken("+");
        expressionEditor.addToken("4");
        expressionEditor.addTokenWithPolicy("*", SolidQuantity2.FaceArea.ordinal(), TokenSpan.BracketPolicy.IfNotSimpleOrRoot);

        HashMap<Integer, Expression> map = null;

        if (baseArea != null || faceArea != null) {
            map = new HashMap<Integer, Expression>();

            if (baseArea != null ) {
                map.put(SolidQuantity2.BaseArea.ordinal(), baseArea);
            }

            if (faceArea != null) {
                map.put(SolidQuantity2.FaceArea.ordinal(), faceArea);
            }
        }

        return expressionEditor.buildWithValues(map);
    }

    public FormattedRow areaFromSideAndHeightFormula() {
        return areaFromSideAndHeightFormula(null, null);
    }
    /**
     * P = 2a² + 4aH; for example, a = 2 and H = 3 give 8 + 24 = 32, the same as areaFormula with
     * P₁ = 4 and P₂ = 6.
     */
    public FormattedRow areaFromSideAndHeightFormula(Expression sideLength, Expression height) {
        ExpressionEditor expressionEditor = new ExpressionEditor(steps);
        expressionEditor.addToken(formulaFor(SolidQuantity2.Area.ordinal()));
        expressionEditor.addToken(" = ");
        expressionEditor.addToken("2");
        // The first side is squared, so it takes IfNotNaturalOrPI, like the base in
        // volumeFromSideAndHeightFormula.
        expressionEditor.addTokenWithPolicy("*", SolidQuantity2.SideLength.ordinal(), TokenSpan.BracketPolicy.IfNotNaturalOrPI);
        expressionEditor.addToken(ExpressionTags.powTag);
        expressionEditor.addToken("2");
        expressionEditor.addToken(ExpressionTags.powEndTag);
        expressionEditor.addToken("+");
        expressionEditor.addToken("4");
        // This second side occurrence carries the same SideLength ordinal as the squared one, and
        // the map holds a single entry under that ordinal for both.
        expressionEditor.addTokenWithPolicy("*", SolidQuantity2.SideLength.ordinal(), TokenSpan.BracketPolicy.IfNotSimpleOrRoot);
        expressionEditor.addTokenWithPolicy("*", SolidQuantity2.Height.ordinal(), TokenSpan.BracketPolicy.IfNotSimpleOrRoot);

        HashMap<Integer, Expression> map = null;

        if (sideLength != null || height != null) {
            map = new HashMap<Integer, Expression>();

            if (sideLength != null ) {
                map.put(SolidQuantity2.SideLength.ordinal(), sideLength);
            }

            if (height != null) {
                map.put(SolidQuantity2.Height.ordinal(), height);
            }
        }

        return expressionEditor.buildWithValues(map);
    }

    public FormattedRow baseAreaFormula() {
        return baseAreaFormula((Expression) null, (Expression) null);
    }
    /**
     * P₁ = (P − 4P₂) / 2, rearranged from P = 2P₁ + 4P₂; for example, P = 32 and P₂ = 6 give (32 −
     * 24) / 2 = 4.
     */
    public FormattedRow baseAreaFormula(Expression area, Expression faceArea) {
        ExpressionEditor expressionEditor = new ExpressionEditor(steps);
        expressionEditor.addToken(formulaFor(SolidQuantity2.BaseArea.ordinal()));
        expressionEditor.addToken(" = ");
        // Tags nest in a fixed order: fractionTag, then the counter pair, then the denominator
        // pair, then fractionEndTag. Each closing tag must follow the content it encloses.
        expressionEditor.addToken(ExpressionTags.fractionTag);
        // The counter tag itself carries the Area ordinal, so P opens the numerator with no
        // bracket shown around it.
        expressionEditor.addTokenWithPolicy(ExpressionTags.counterTag, SolidQuantity2.Area.ordinal(), TokenSpan.BracketPolicy.NotDisplay);
        expressionEditor.addToken("-");
        expressionEditor.addToken("4");
        expressionEditor.addTokenWithPolicy("*", SolidQuantity2.FaceArea.ordinal(), TokenSpan.BracketPolicy.IfNotSimpleOrRoot);
        expressionEditor.addToken(ExpressionTags.counterEndTag);
        expressionEditor.addToken(ExpressionTags.denominatorTag);
        expressionEditor.addToken("2");
        expressionEditor.addToken(ExpressionTags.denominatorEndTag);
        expressionEditor.addToken(ExpressionTags.fractionEndTag);

        HashMap<Integer, Expression> map = null;

        if (area != null || faceArea != null) {
            map = new HashMap<Integer, Expression>();

            if (area != null ) {
                map.put(SolidQuantity2.Area.ordinal(), area);
            }

            if (faceArea != null) {
                map.put(SolidQuantity2.FaceArea.ordinal(), faceArea);
            }
        }

        return expressionEditor.buildWithValues(map);
    }

    public FormattedRow factorFromVolumeFormula(int selectedQuantity) {
        return factorFromVolumeFormula(selectedQuantity, (Expression) null, (Expression) null);
    }
    // selected quantity = V / other factor; the other factor is Height for BaseArea and BaseArea otherwise
    public FormattedRow factorFromVolumeFormula(int selectedQuantity, Expression volume, Expression divisor) {
        // Picks the divisor: BaseArea as the selected quantity gives P₁ = V / H, and any other id,
        // such as Height, gives V / P₁.
        int listedQuantity = (selectedQuantity == SolidQuantity2.BaseArea.ordinal() ? SolidQuantity2.Height : SolidQuantity2.BaseArea).ordinal();

        ExpressionEditor expressionEditor = new ExpressionEditor(steps);
        expressionEditor.addToken(formulaFor(selectedQuantity));
        expressionEditor.addToken(" = ");
        expressionEditor.addToken(ExpressionTags.fractionTag);
        expressionEditor.addTokenWithPolicy(ExpressionTags.counterTag, SolidQuantity2.Volume.ordinal(), TokenSpan.BracketPolicy.NotDisplay);
        expressionEditor.addToken(ExpressionTags.counterEndTag);
        // The denominator tag carries the chosen divisor's ordinal, and that same ordinal is used
        // as the map key below.
        expressionEditor.addTokenWithPolicy(ExpressionTags.denominatorTag, listedQuantity, TokenSpan.BracketPolicy.NotDisplay);
        expressionEditor.addToken(ExpressionTags.denominatorEndTag);
        expressionEditor.addToken(ExpressionTags.fractionEndTag);

        HashMap<Integer, Expression> map = null;

        if (volume != null || divisor != null) {
            map = new HashMap<Integer, Expression>();
            if (volume != null) {
                map.put(SolidQuantity2.Volume.ordinal(), volume);
            }

            if (divisor != null) {
                // Stored under listedQuantity so the key matches the denominator. For example,
                // with Height selected, V = 12 and a divisor of 4 are keyed Volume and BaseArea,
                // for H = 12 / 4 = 3.
                map.put(listedQuantity, divisor);
            }
        }

        return expressionEditor.buildWithValues(map);
    }

    public FormattedRow heightFromVolumeFormula() {
        return heightFromVolumeFormula(null, null);
    }
    /**
     * H = V / a², from V = a² * H; for example, V = 12 and a = 2 give 12 / 4 = 3.
     */
    public FormattedRow heightFromVolumeFormula(Expression volume, Expression sideLength) {
        ExpressionEditor expressionEditor = new ExpressionEditor(steps);
        expressionEditor.addToken(formulaFor(SolidQuantity2.Height.ordinal()));
        expressionEditor.addToken(" = ");
        expressionEditor.addToken(ExpressionTags.fractionTag);
        expressionEditor.addTokenWithPolicy(ExpressionTags.counterTag, SolidQuantity2.Volume.ordinal(), TokenSpan.BracketPolicy.NotDisplay);
        expressionEditor.addToken(ExpressionTags.counterEndTag);
        // The side sits in the denominator and is squared by the power tags that follow, so it
        // takes IfNotNaturalOrPI rather than NotDisplay. powEndTag must close before
        // denominatorEndTag.
        expressionEditor.addTokenWithPolicy(ExpressionTags.denominatorTag, SolidQuantity2.SideLength.ordinal(), TokenSpan.BracketPolicy.IfNotNaturalOrPI);
        expressionEditor.addToken(ExpressionTags.powTag);
        expressionEditor.addToken("2");
        expressionEditor.addToken(ExpressionTags.powEndTag);
        expressionEditor.addToken(ExpressionTags.denominatorEndTag);
        expressionEditor.addToken(ExpressionTags.fractionEndTag);

        HashMap<Integer, Expression> map = null;

        if (volume != null || sideLength != null) {
            map = new HashMap<Integer, Expression>();

            if (volume != null) {
                map.put(SolidQuantity2.Volume.ordinal(), volume);
            }

            if (sideLength != null) {
                map.put(SolidQuantity2.SideLength.ordinal(), sideLength);
            }
        }

        return expressionEditor.buildWithValues(map);
    }

    public FormattedRow sideLengthFromVolumeFormula() {
        return sideLengthFromVolumeFormula(null, null);
    }
    /**
     * a = √(V / H), from V = a² * H; for example, V = 12 and H = 3 give √4 = 2.
     */
    public FormattedRow sideLengthFromVolumeFormula(Expression volume, Expression height) {
        ExpressionEditor expressionEditor = new ExpressionEditor(steps);
        expressionEditor.addToken(formulaFor(SolidQuantity2.SideLength.ordinal()));
        expressionEditor.addToken(" = ");
        // sqrtTag opens before fractionTag and sqrtEndTag closes after fractionEndTag, so the root
        // spans the whole quotient rather than only its numerator.
        expressionEditor.addToken(ExpressionTags.sqrtTag);
        expressionEditor.addToken(ExpressionTags.fractionTag);
        expressionEditor.addTokenWithPolicy(ExpressionTags.counterTag, SolidQuantity2.Volume.ordinal(), TokenSpan.BracketPolicy.NotDisplay);
        expressionEditor.addToken(ExpressionTags.counterEndTag);
        // Operands that stand alone in a numerator or denominator use NotDisplay throughout this
        // class.
        expressionEditor.addTokenWithPolicy(ExpressionTags.denominatorTag, SolidQuantity2.Height.ordinal(), TokenSpan.BracketPolicy.NotDisplay);
        expressionEditor.addToken(ExpressionTags.denominatorEndTag);
        expressionEditor.addToken(ExpressionTags.fractionEndTag);
        expressionEditor.addToken(ExpressionTags.sqrtEndTag);

        HashMap<Integer, Expression> map = null;

        if (volume != null || height != null) {
            map = new HashMap<Integer, Expression>();

            if (volume != null) {
                map.put(SolidQuantity2.Volume.ordinal(), volume);
            }

            if (height != null) {
                map.put(SolidQuantity2.Height.ordinal(), height);
            }
        }

        return expressionEditor.buildWithValues(map);
    }

    public FormattedRow heightFromAreaFormula() {
        return heightFromAreaFormula(null, null);
    }
    /**
     * H = P / (4a) − a / 2, from P = 2a² + 4aH solved as (P − 2a²) / (4a); for example, P = 32 and
     * a = 2 give 4 − 1 = 3.
     */
    public FormattedRow heightFromAreaFormula(Expression area, Expression sideLength) {
        ExpressionEditor expressionEditor = new ExpressionEditor(steps);
        expressionEditor.addToken(formulaFor(SolidQuantity2.Height.ordinal()));
        expressionEditor.addToken(" = ");
        expressionEditor.addToken(ExpressionTags.fractionTag);
        expressionEditor.addTokenWithPolicy(ExpressionTags.counterTag, SolidQuantity2.Area.ordinal(), TokenSpan.BracketPolicy.NotDisplay);
        expressionEditor.addToken(ExpressionTags.counterEndTag);
        // This denominator is the product 4 * a, so the side keeps IfNotSimpleOrRoot as a factor
        // instead of NotDisplay.
        expressionEditor.addToken(ExpressionTags.denominatorTag);
        expressionEditor.addToken("4");
        expressionEditor.addTokenWithPolicy("*", SolidQuantity2.SideLength.ordinal(), TokenSpan.BracketPolicy.IfNotSimpleOrRoot);
        expressionEditor.addToken(ExpressionTags.denominatorEndTag);
        expressionEditor.addToken(ExpressionTags.fractionEndTag);
        expressionEditor.addToken("-");
        expressionEditor.addToken(ExpressionTags.fractionTag);
        // The side appears a second time, as the numerator of a / 2. Both occurrences carry the
        // SideLength ordinal, so one map entry serves both.
        expressionEditor.addTokenWithPolicy(ExpressionTags.counterTag, SolidQuantity2.SideLength.ordinal(), TokenSpan.BracketPolicy.NotDisplay);
        expressionEditor.addToken(ExpressionTags.counterEndTag);
        expressionEditor.addToken(ExpressionTags.denominatorTag);
        expressionEditor.addToken("2");
        expressionEditor.addToken(ExpressionTags.denominatorEndTag);
        expressionEditor.addToken(ExpressionTags.fractionEndTag);

        HashMap<Integer, Expression> map = null;

        if (area != null || sideLength != null) {
            map = new HashMap<Integer, Expression>();

            if (area != null) {
                map.put(SolidQuantity2.Area.ordinal(), area);
            }

            if (sideLength != null) {
                map.put(SolidQuantity2.SideLength.ordinal(), sideLength);
            }
        }

        return expressionEditor.buildWithValues(map);
    }

    public FormattedRow faceAreaFormula() {
        return faceAreaFormula(null, null);
    }
    /**
     * P₂ = (P − 2P₁) / 4, rearranged from P = 2P₁ + 4P₂; for example, P = 32 and P₁ = 4 give (32 −
     * 8) / 4 = 6.
     */
    public FormattedRow faceAreaFormula(Expression area, Expression baseArea) {
        ExpressionEditor expressionEditor = new ExpressionEditor(steps);
        expressionEditor.addToken(formulaFor(SolidQuantity2.FaceArea.ordinal()));
        expressionEditor.addToken(" = ");
        expressionEditor.addToken(ExpressionTags.fractionTag);
        expressionEditor.addTokenWithPolicy(ExpressionTags.counterTag, SolidQuantity2.Area.ordinal(), TokenSpan.BracketPolicy.NotDisplay);
        expressionEditor.addToken("-");
        expressionEditor.addToken("2");
        // P₁ is a factor of 2 inside the numerator, so it takes IfNotSimpleOrRoot, the same way
        // baseAreaFormula treats P₂.
        expressionEditor.addTokenWithPolicy("*", SolidQuantity2.BaseArea.ordinal(), TokenSpan.BracketPolicy.IfNotSimpleOrRoot);
        expressionEditor.addToken(ExpressionTags.counterEndTag);
        expressionEditor.addToken(ExpressionTags.denominatorTag);
        expressionEditor.addToken("4");
        expressionEditor.addToken(ExpressionTags.denominatorEndTag);
        expressionEditor.addToken(ExpressionTags.fractionEndTag);

        HashMap<Integer, Expression> map = null;

        if (area != null || baseArea != null) {
            map = new HashMap<Integer, Expression>();

            if (area != null ) {
                map.put(SolidQuantity2.Area.ordinal(), area);
            }

            if (baseArea != null) {
                map.put(SolidQuantity2.BaseArea.ordinal(), baseArea);
            }
        }

        return expressionEditor.buildWithValues(map);
    }

    /**
     * Formats one result line for quantity id and its value through the inherited formatStep,
     * using the same ordinal keys as the formula rows.
     */
    public String[] resultRow(int id, Expression value) { return formatStep(id, value); }

    /**
     * The left-hand side of every formula row comes from the inherited label lookup for the given
     * ordinal.
     */
    private String[] formulaFor(int id) { return label(id); }
}
