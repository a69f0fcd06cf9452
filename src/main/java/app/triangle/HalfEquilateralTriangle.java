/*
 * Builds display formulas for a right triangle whose sides are in the ratio a : a·√3 : 2a, with
 * the right angle at Alpha, Beta or Gamma. Static helpers label and register the measures for a
 * chosen right angle. The constructor then maps the short leg (legA) and the long leg (legB) onto
 * concrete sides. Every formula method reads those roles back through getLegA, getLegB and
 * getHeight, writes one equation as tokens into an ExpressionEditor on the inherited steps, and,
 * when given a value, binds it to the single key that equation consumes before building a
 * FormattedRow.
 */
package app.triangle;

import android.annotation.SuppressLint;

import app.core.FormattedRow;
import app.core.MeasureKind;
import app.core.SolutionSteps;
import app.core.expr.Expression;
import app.core.expr.ExpressionEditor;
import app.core.expr.ExpressionTags;
import app.core.expr.TokenSpan;
import app.i18n.Translator;

import java.util.HashMap;
import java.util.LinkedHashMap;

/**
 * Suppresses the Android lint hint about HashMap with Integer keys, which every formula method
 * uses for its key-to-value map.
 */
@SuppressLint("UseSparseArrays")
public class HalfEquilateralTriangle extends TriangleCalculator {

    /**
     * Always passes Beta as the base angle, so legB becomes SideB and angleB becomes Beta. legA
     * depends on whether the right angle is Gamma.
     */
    public HalfEquilateralTriangle (EquationKey angle, SolutionSteps inputSteps) {
        this(angle, EquationKey.Beta, inputSteps);
    }

    /**
     * Passes straight through to TriangleCalculator.copyInput.
     */
    public static SolutionSteps copyInput(EquationKey angle, boolean isToCalculate, SolutionSteps inputSteps) {
        return TriangleCalculator.copyInput(angle, isToCalculate, inputSteps);
    }

    public static LinkedHashMap<Integer, String> labelsFor(EquationKey angle) {

        // LinkedHashMap keeps insertion order, so callers iterate legs, hypotenuse, height, area,
        // perimeter, angles and then radii.
        LinkedHashMap<Integer, String> labels = new LinkedHashMap<>();

        // Right angle at Gamma: sides a and b are the legs, c is the hypotenuse, and HeightC is
        // the height drawn onto it.
        if (angle == EquationKey.Gamma) {
            labels.put(EquationKey.SideA.ordinal(), Translator.translate("Przyprostokątna") + " I");
            labels.put(EquationKey.SideB.ordinal(), Translator.translate("Przyprostokątna") + " II");
            labels.put(EquationKey.SideC.ordinal(), Translator.translate("Przeciwprostokątna"));
            labels.put(EquationKey.HeightC.ordinal(), Translator.translate("Wysokość"));
            labels.put(EquationKey.Area.ordinal(), Translator.translate("Pole"));
            labels.put(EquationKey.Perimeter.ordinal(), Translator.translate("Obwód"));
            labels.put(EquationKey.Alpha.ordinal(), Translator.translate("Kąt I"));
            labels.put(EquationKey.Beta.ordinal(), Translator.translate("Kąt II"));
        }
        else if (angle == EquationKey.Beta) {
            labels.put(EquationKey.SideA.ordinal(), Translator.translate("Przyprostokątna") + " I");
            labels.put(EquationKey.SideC.ordinal(), Translator.translate("Przyprostokątna") + " II");
            labels.put(EquationKey.SideB.ordinal(), Translator.translate("Przeciwprostokątna"));
            labels.put(EquationKey.HeightB.ordinal(), Translator.translate("Wysokość"));
            labels.put(EquationKey.Area.ordinal(), Translator.translate("Pole"));
            labels.put(EquationKey.Perimeter.ordinal(), Translator.translate("Obwód"));
            labels.put(EquationKey.Alpha.ordinal(), Translator.translate("Kąt I"));
            labels.put(EquationKey.Gamma.ordinal(), Translator.translate("Kąt II"));
        }
        else if (angle == EquationKey.Alpha) {
            labels.put(EquationKey.SideB.ordinal(), Translator.translate("Przyprostokątna") + " I");
            labels.put(EquationKey.SideC.ordinal(), Translator.translate("Przyprostokątna") + " II");
            labels.put(EquationKey.SideA.ordinal(), Translator.translate("Przeciwprostokątna"));
            labels.put(EquationKey.HeightA.ordinal(), Translator.translate("Wysokość"));
            labels.put(EquationKey.Area.ordinal(), Translator.translate("Pole"));
            labels.put(EquationKey.Perimeter.ordinal(), Translator.translate("Obwód"));
            labels.put(EquationKey.Beta.ordinal(), Translator.translate("Kąt I"));
            labels.put(EquationKey.Gamma.ordinal(), Translator.translate("Kąt II"));
        }

        // Both radii are labelled whatever the angle, because neither depends on which vertex
        // holds the right angle.
        labels.put(EquationKey.Inradius.ordinal(), Translator.translate("Promień okręgu wpisanego"));
        labels.put(EquationKey.Circumradius.ordinal(), Translator.translate("Promień okręgu opisanego"));

        return labels;
    }

    public static SolutionSteps createDefaultInput(EquationKey angle) {
        return createInput(angle, false);
    }

    /**
     * Registers the input fields on a fresh SolutionSteps. The three sides, both radii, and the
     * height, area and perimeter for the chosen right angle are always added. With isToCalculate,
     * the extra entries use the overload with a trailing true: the two leg heights, all three
     * angles, the half perimeter, and sine and cosine of every angle.
     */
    public static SolutionSteps createInput(EquationKey angle, boolean isToCalculate) {
        SolutionSteps input = new SolutionSteps();

        // The sides are added first and for every angle, so their keys exist before any height or
        // area entry.
        input.addInput(EquationKey.SideA.ordinal(), new String[] { Translator.translate("a") }, ShapeFormulas.orangeColor(), MeasureKind.Side);
        input.addInput(EquationKey.SideB.ordinal(), new String[] { Translator.translate("b") }, ShapeFormulas.orangeColor(), MeasureKind.Side);
        input.addInput(EquationKey.SideC.ordinal(), new String[] { Translator.translate("c") }, ShapeFormulas.orangeColor(), MeasureKind.Side);

        // The height onto the hypotenuse gets the symbol h; which HeightX key holds it follows the
        // right-angle vertex.
        if (angle == EquationKey.Gamma) {
            input.addInput(EquationKey.HeightC.ordinal(), new String[]{Translator.translate("h")}, ShapeFormulas.lightBlueColor(), MeasureKind.Side);
            input.addInput(EquationKey.Area.ordinal(), new String[]{Translator.translate("P")}, ShapeFormulas.redColor(), MeasureKind.Area);
            input.addInput(EquationKey.Perimeter.ordinal(), new String[]{Translator.translate("Obw")}, ShapeFormulas.accentColor(), MeasureKind.Area);

            if (isToCalculate) {
                // In a right triangle the height onto one leg is the other leg, so with the right
                // angle at Gamma, HeightA reuses the symbol b and HeightB reuses a.
                input.addInput(EquationKey.HeightA.ordinal(), new String[]{Translator.translate("b")}, ShapeFormulas.orangeColor(), MeasureKind.Side, true);
                input.addInput(EquationKey.HeightB.ordinal(), new String[]{Translator.translate("a")}, ShapeFormulas.orangeColor(), MeasureKind.Side, true);

                input.addInput(EquationKey.Alpha.ordinal(), new String[]{Translator.translate("α")}, ShapeFormulas.violetColor(), MeasureKind.Angle, true);
                input.addInput(EquationKey.Beta.ordinal(), new String[]{Translator.translate("β")}, ShapeFormulas.violetColor(), MeasureKind.Angle, true);
                input.addInput(EquationKey.Gamma.ordinal(), new String[]{Translator.translate("γ")}, ShapeFormulas.violetColor(), MeasureKind.Angle, true);
            }
        }
        else if (angle == EquationKey.Beta) {
            input.addInput(EquationKey.HeightB.ordinal(), new String[]{Translator.translate("h")}, ShapeFormulas.lightBlueColor(), MeasureKind.Side);
            input.addInput(EquationKey.Area.ordinal(), new String[]{Translator.translate("P")}, ShapeFormulas.redColor(), MeasureKind.Area);
            input.addInput(EquationKey.Perimeter.ordinal(), new String[]{Translator.translate("Obw")}, ShapeFormulas.accentColor(), MeasureKind.Area);

            if (isToCalculate) {
                // Right angle at Beta: the height onto a is leg c and the height onto c is leg a,
                // hence the symbols c and a.
                input.addInput(EquationKey.HeightA.ordinal(), new String[]{Translator.translate("c")}, ShapeFormulas.orangeColor(), MeasureKind.Side, true);
                input.addInput(EquationKey.HeightC.ordinal(), new String[]{Translator.translate("a")}, ShapeFormulas.orangeColor(), MeasureKind.Side, true);

                input.addInput(EquationKey.Alpha.ordinal(), new String[]{Translator.translate("α")}, ShapeFormulas.violetColor(), MeasureKind.Angle, true);
                input.addInput(EquationKey.Beta.ordinal(), new String[]{Translator.translate("β")}, ShapeFormulas.violetColor(), MeasureKind.Angle, true);
                input.addInput(EquationKey.Gamma.ordinal(), new String[]{Translator.translate("γ")}, ShapeFormulas.violetColor(), MeasureKind.Angle, true);
            }
        }
        else if (angle == EquationKey.Alpha) {
            input.addInput(EquationKey.HeightA.ordinal(), new String[]{Translator.translate("h")}, ShapeFormulas.lightBlueColor(), MeasureKind.Side);
            input.addInput(EquationKey.Area.ordinal(), new String[]{Translator.translate("P")}, ShapeFormulas.redColor(), MeasureKind.Area);
            input.addInput(EquationKey.Perimeter.ordinal(), new String[]{Translator.translate("Obw")}, ShapeFormulas.accentColor(), MeasureKind.Area);

            if (isToCalculate) {
                // Right angle at Alpha: the height onto b is leg c and the height onto c is leg b.
                input.addInput(EquationKey.HeightB.ordinal(), new String[]{Translator.translate("c")}, ShapeFormulas.orangeColor(), MeasureKind.Side, true);
                input.addInput(EquationKey.HeightC.ordinal(), new String[]{Translator.translate("b")}, ShapeFormulas.orangeColor(), MeasureKind.Side, true);

                input.addInput(EquationKey.Alpha.ordinal(), new String[]{Translator.translate("α")}, ShapeFormulas.violetColor(), MeasureKind.Angle, true);
                input.addInput(EquationKey.Beta.ordinal(), new String[]{Translator.translate("β")}, ShapeFormulas.violetColor(), MeasureKind.Angle, true);
                input.addInput(EquationKey.Gamma.ordinal(), new String[]{Translator.translate("γ")}, ShapeFormulas.violetColor(), MeasureKind.Angle, true);
            }
        }

        // The radius symbols are passed untranslated, unlike the other symbols, which go through
        // Translator.
        input.addInput(EquationKey.Inradius.ordinal(), new String[]{"r"}, ShapeFormulas.highlightColor(), MeasureKind.Side);
        input.addInput(EquationKey.Circumradius.ordinal(), new String[]{"R"}, ShapeFormulas.highlightColor(), MeasureKind.Side);

        if (isToCalculate) {
            input.addInput(EquationKey.HalfPerimeter.ordinal(), new String[]{Translator.translate("s")}, ShapeFormulas.accentColor(), MeasureKind.Area, true);

            // Trig entries carry a two-part name, a function name followed by the angle letter,
            // rather than a single symbol.
            input.addInput(EquationKey.SineAlpha.ordinal(), new String[]{ExpressionTags.sinName, "α"}, ShapeFormulas.violetColor(), MeasureKind.Angle, true);
            input.addInput(EquationKey.SineBeta.ordinal(), new String[]{ExpressionTags.sinName, "β"}, ShapeFormulas.violetColor(), MeasureKind.Angle, true);
            input.addInput(EquationKey.SineGamma.ordinal(), new String[]{ExpressionTags.sinName, "γ"}, ShapeFormulas.violetColor(), MeasureKind.Angle, true);
            input.addInput(EquationKey.CosineAlpha.ordinal(), new String[]{ExpressionTags.cosName, "α"}, ShapeFormulas.violetColor(), MeasureKind.Angle, true);
            input.addInput(EquationKey.CosineBeta.ordinal(), new String[]{ExpressionTags.cosName, "β"}, ShapeFormulas.violetColor(), MeasureKind.Angle, true);
            input.addInput(EquationKey.CosineGamma.ordinal(), new String[]{ExpressionTags.cosName, "γ"}, ShapeFormulas.violetColor(), MeasureKind.Angle, true);
        }

        return input;
    }

    /** Obw = a * (3 + sqrt(3)) */
    public FormattedRow perimeterFormula (Expression inputValue) {
        // Perimeter from the short leg: a + a·√3 + 2a = a·(3 + √3). For example, a = 2 gives
        // 2·4.732 ≈ 9.464.
        int a = getLegA().ordinal();

        // The editor is built on this instance's shared steps, so the labels and values it
        // resolves come from the same SolutionSteps the calculator was created with.
        ExpressionEditor ed = new ExpressionEditor(this.steps);
        ed.addToken(labelFor(EquationKey.Perimeter.ordinal()));
        // The key passed with this token marks where the legA operand sits in the equation,
        // bracketed under the IfNotSimpleOrRoot policy.
        ed.addTokenWithPolicy(" = ", a, TokenSpan.BracketPolicy.IfNotSimpleOrRoot);
        ed.addToken("*");
        ed.addToken("(");
        ed.addToken("3");
        ed.addToken(" + ");
        ed.addToken(ExpressionTags.sqrtTag);
        ed.addToken("3");
        ed.addToken(ExpressionTags.sqrtEndTag);
        ed.addToken(")");

        // The map stays null when no value is supplied. Otherwise it binds the value to the same
        // key ordinal that was marked in the tokens, because a value under any other key would not
        // match a slot.
        HashMap<Integer, Expression> expressionDict = null;

        if (inputValue != null) {
            expressionDict = new HashMap<>();
            expressionDict.put(a, inputValue);
        }

        return ed.buildWithValues(expressionDict);
    }

    /** r = a * (sqrt(3) - 1) / 2 */
    public FormattedRow inradiusFormula (Expression inputValue) {
        // Inradius of a right triangle is (leg + leg − hypotenuse)/2 = (a + a√3 − 2a)/2 = a·(√3 −
        // 1)/2. For example, a = 2 gives about 0.732.
        int a = getLegA().ordinal();

        ExpressionEditor ed = new ExpressionEditor(this.steps);
        ed.addToken(labelFor(EquationKey.Inradius.ordinal()));
        ed.addToken(" = ");
        // The fraction is built from paired open and close tags: fraction, then numerator, then
        // denominator. Each tag must be closed in the reverse order it was opened.
        ed.addToken(ExpressionTags.fractionTag);
        ed.addTokenWithPolicy(ExpressionTags.counterTag, a, TokenSpan.BracketPolicy.IfNotSimpleOrRoot);
        ed.addToken("*");
        ed.addToken("(");
        ed.addToken(ExpressionTags.sqrtTag);
        ed.addToken("3");
        ed.addToken(ExpressionTags.sqrtEndTag);
        ed.addToken(" - ");
        ed.addToken("1");
        ed.addToken(")");
        ed.addToken(ExpressionTags.counterEndTag);
        ed.addToken(ExpressionTags.denominatorTag);
        ed.addToken("2");
        ed.addToken(ExpressionTags.denominatorEndTag);
        ed.addToken(ExpressionTags.fractionEndTag);

        HashMap<Integer, Expression> expressionDict = null;

        if (inputValue != null) {
            expressionDict = new HashMap<>();
            expressionDict.put(a, inputValue);
        }

        return ed.buildWithValues(expressionDict);
    }

    /** Formula for the value sought from the other given value */
    public FormattedRow formulaFor (int sought, int other) {
        return buildFormula(sought, other, null);
    }

    /** a = sqrt(2 * P * sqrt(3) / 3) */
    public FormattedRow sideFromAreaFormula (Expression inputValue) {
        // Inverts the area formula. From P = a²·√3/2, a² = 2P/√3 = 2·P·√3/3. For example, P ≈
        // 3.464 gives 2·3.464·1.732/3 = 4, so a = 2.
        int a = getLegA().ordinal();

        ExpressionEditor ed = new ExpressionEditor(this.steps);
        ed.addToken(labelFor(a));
        ed.addToken(" = ");
        ed.addToken(ExpressionTags.sqrtTag);
        ed.addToken(ExpressionTags.fractionTag);
        ed.addToken(ExpressionTags.counterTag);
        ed.addToken("2");
        // Here the marked operand is Area, not the side, so the supplied value is bound to the
        // Area key further down.
        ed.addTokenWithPolicy("*", EquationKey.Area.ordinal(), TokenSpan.BracketPolicy.IfNotSimpleOrRoot);
        ed.addToken("*");
        ed.addToken(ExpressionTags.sqrtTag);
        ed.addToken("3");
        ed.addToken(ExpressionTags.sqrtEndTag);
        ed.addToken(ExpressionTags.counterEndTag);
        ed.addToken(ExpressionTags.denominatorTag);
        ed.addToken("3");
        ed.addToken(ExpressionTags.denominatorEndTag);
        ed.addToken(ExpressionTags.fractionEndTag);
        ed.addToken(ExpressionTags.sqrtEndTag);

        HashMap<Integer, Expression> expressionDict = null;

        if (inputValue != null) {
            expressionDict = new HashMap<>();
            expressionDict.put(EquationKey.Area.ordinal(), inputValue);
        }

        return ed.buildWithValues(expressionDict);
    }

    /** h = a * sqrt(3) / 2 */
    public FormattedRow sideFromHeightFormula (Expression inputValue) {
        // The code builds the height onto the hypotenuse from the short leg, not the other way
        // round: h = a·a√3/(2a) = a·√3/2. For example, a = 2 gives about 1.732.
        int a = getLegA().ordinal();
        int angleC = getHeight().ordinal();

        ExpressionEditor ed = new ExpressionEditor(this.steps);
        // The label is the height key, so the row reads h = ….
        ed.addToken(labelFor(angleC));
        ed.addToken(" = ");
        ed.addToken(ExpressionTags.fractionTag);
        ed.addTokenWithPolicy(ExpressionTags.counterTag, a, TokenSpan.BracketPolicy.IfNotSimpleOrRoot);
        ed.addToken("*");
        ed.addToken(ExpressionTags.sqrtTag);
        ed.addToken("3");
        ed.addToken(ExpressionTags.sqrtEndTag);
        ed.addToken(ExpressionTags.counterEndTag);
        ed.addToken(ExpressionTags.denominatorTag);
        ed.addToken("2");
        ed.addToken(ExpressionTags.denominatorEndTag);
        ed.addToken(ExpressionTags.fractionEndTag);

        HashMap<Integer, Expression> expressionDict = null;

        if (inputValue != null) {
            expressionDict = new HashMap<>();
            expressionDict.put(a, inputValue);
        }

        return ed.buildWithValues(expressionDict);
    }

    /** a = 2 * h * sqrt(3) / 3 */
    public FormattedRow heightFromSideFormula (Expression inputValue) {
        // Builds the short leg from the height onto the hypotenuse, inverting h = a·√3/2 into a =
        // 2h/√3 = 2·h·√3/3. For example, h ≈ 1.732 gives 2.
        int a = getLegA().ordinal();
        int angleC = getHeight().ordinal();

        ExpressionEditor ed = new ExpressionEditor(this.steps);
        ed.addToken(labelFor(a));
        ed.addToken(" = ");
        ed.addToken(ExpressionTags.fractionTag);
        ed.addToken(ExpressionTags.counterTag);
        ed.addToken("2");
        // The height key is the marked operand, and the value is bound to that key, not to legA.
        ed.addTokenWithPolicy("*", angleC, TokenSpan.BracketPolicy.IfNotSimpleOrRoot);
        ed.addToken("*");
        ed.addToken(ExpressionTags.sqrtTag);
        ed.addToken("3");
        ed.addToken(ExpressionTags.sqrtEndTag);
        ed.addToken(ExpressionTags.counterEndTag);
        ed.addToken(ExpressionTags.denominatorTag);
        ed.addToken("3");
        ed.addToken(ExpressionTags.denominatorEndTag);
        ed.addToken(ExpressionTags.fractionEndTag);

        HashMap<Integer, Expression> expressionDict = null;

        if (inputValue != null) {
            expressionDict = new HashMap<>();
            expressionDict.put(angleC, inputValue);
        }

        return ed.buildWithValues(expressionDict);
    }

    /** a = r * (sqrt(3) + 1) */
    public FormattedRow sideFromInradiusFormula (Expression inputValue) {
        // Inverts r = a·(√3 − 1)/2. Rationalising 2/(√3 − 1) gives √3 + 1, so a = r·(√3 + 1). For
        // example, r ≈ 0.732 gives about 2.
        int a = getLegA().ordinal();

        ExpressionEditor ed = new ExpressionEditor(this.steps);
        ed.addToken(labelFor(a));
        ed.addTokenWithPolicy(" = ", EquationKey.Inradius.ordinal(), TokenSpan.BracketPolicy.IfNotSimpleOrRoot);
        ed.addToken("*");
        ed.addToken("(");
        ed.addToken(ExpressionTags.sqrtTag);
        ed.addToken("3");
        ed.addToken(ExpressionTags.sqrtEndTag);
        ed.addToken(" + ");
        ed.addToken("1");
        ed.addToken(")");

        HashMap<Integer, Expression> expressionDict = null;

        if (inputValue != null) {
            expressionDict = new HashMap<>();
            expressionDict.put(EquationKey.Inradius.ordinal(), inputValue);
        }

        return ed.buildWithValues(expressionDict);
    }

    /** a = Obw * (3 - sqrt(3)) / 6 */
    public FormattedRow sideFromPerimeterFormula (Expression inputValue) {
        // Inverts Obw = a·(3 + √3). Multiplying 1/(3 + √3) by (3 − √3)/(3 − √3) gives (3 − √3)/6.
        // For example, Obw ≈ 9.464 gives 9.464·1.268/6 ≈ 2.
        int a = getLegA().ordinal();

        ExpressionEditor ed = new ExpressionEditor(this.steps);
        ed.addToken(labelFor(a));
        ed.addToken(" = ");
        ed.addToken(ExpressionTags.fractionTag);
        // Perimeter is the marked operand inside the numerator, so the input value is keyed by
        // Perimeter.
        ed.addTokenWithPolicy(ExpressionTags.counterTag, EquationKey.Perimeter.ordinal(), TokenSpan.BracketPolicy.IfNotSimpleOrRoot);
        ed.addToken("*");
        ed.addToken("(");
        ed.addToken("3");
        ed.addToken(" - ");
        ed.addToken(ExpressionTags.sqrtTag);
        ed.addToken("3");
        ed.addToken(ExpressionTags.sqrtEndTag);
        ed.addToken(")");
        ed.addToken(ExpressionTags.counterEndTag);
        ed.addToken(ExpressionTags.denominatorTag);
        ed.addToken("6");
        ed.addToken(ExpressionTags.denominatorEndTag);
        ed.addToken(ExpressionTags.fractionEndTag);

        HashMap<Integer, Expression> expressionDict = null;

        if (inputValue != null) {
            expressionDict = new HashMap<>();
            expressionDict.put(EquationKey.Perimeter.ordinal(), inputValue);
        }

        return ed.buildWithValues(expressionDict);
    }

    /**
     * The no-argument overloads pass a null value, producing the formula without a bound input
     * value.
     */
    public FormattedRow areaFormula() { return areaFormula(null); }

    public FormattedRow sideFromHeightFormula() { return sideFromHeightFormula(null); }

    public FormattedRow inradiusFormula() { return inradiusFormula(null); }

    public FormattedRow heightFromAreaFormula() { return perimeterFormula(null); }

    public FormattedRow sideFromAreaFormula() { return sideFromAreaFormula(null); }

    public FormattedRow heightFromSideFormula() { return heightFromSideFormula(null); }

    public FormattedRow sideFromInradiusFormula() { return sideFromInradiusFormula(null); }

    public FormattedRow sideFromPerimeterFormula() { return sideFromPerimeterFormula(null); }

    /**
     * The hypotenuse is the side opposite angleKey. legB is set to the side opposite baseAngleKey,
     * and legA to the remaining side. For example, right angle Alpha with base Gamma gives legA
     * SideB and legB SideC. If baseAngleKey is none of the three angles, no leg or angle roles are
     * set.
     */
    public HalfEquilateralTriangle(EquationKey angleKey, EquationKey baseAngleKey, SolutionSteps inputSteps) {
        super(angleKey, inputSteps);

        // Base Beta: the long leg is SideB. The short leg is SideA when the right angle is Gamma,
        // and SideC otherwise, on the assumption that the right angle is then Alpha.
        if (baseAngleKey == EquationKey.Beta) {
            if (angleKey == EquationKey.Gamma) {
                setLegA(EquationKey.SideA);
                setAngleA(EquationKey.Alpha);
            }
            else {
                setLegA(EquationKey.SideC);
                setAngleA(EquationKey.Gamma);
            }

            setLegB(EquationKey.SideB);
            setAngleB(EquationKey.Beta);
        }
        else if (baseAngleKey == EquationKey.Alpha) {
            if (angleKey == EquationKey.Gamma) {
                setLegA(EquationKey.SideB);
                setAngleA(EquationKey.Beta);
            }
            else {
                setLegA(EquationKey.SideC);
                setAngleA(EquationKey.Gamma);
            }

            setLegB(EquationKey.SideA);
            setAngleB(EquationKey.Alpha);
        }
        else if (baseAngleKey == EquationKey.Gamma) {
            if (angleKey == EquationKey.Beta) {
                setLegA(EquationKey.SideA);
                setAngleA(EquationKey.Alpha);
            }
            else {
                setLegA(EquationKey.SideB);
                setAngleA(EquationKey.Beta);
            }

            setLegB(EquationKey.SideC);
            setAngleB(EquationKey.Gamma);
        }
    }

    /** P = (a^2 * sqrt(3)) / 2 */
    public FormattedRow areaFormula (Expression inputValue) {
        // Area is half the product of the legs: a·a√3/2 = a²·√3/2. For example, a = 2 gives
        // 4·1.732/2 ≈ 3.464.
        int a = getLegA().ordinal();

        ExpressionEditor ed = new ExpressionEditor(this.steps);
        ed.addToken(labelFor(EquationKey.Area.ordinal()));
        ed.addToken(" = ");
        ed.addToken(ExpressionTags.fractionTag);
        // Uses the IfNotNaturalOrPI bracket policy instead of IfNotSimpleOrRoot, since this
        // operand is the base of the following power.
        ed.addTokenWithPolicy(ExpressionTags.counterTag, a, TokenSpan.BracketPolicy.IfNotNaturalOrPI);
        ed.addToken(ExpressionTags.powTag);
        ed.addToken("2");
        ed.addToken(ExpressionTags.powEndTag);
        ed.addToken("*");
        ed.addToken(ExpressionTags.sqrtTag);
        ed.addToken("3");
        ed.addToken(ExpressionTags.sqrtEndTag);
        ed.addToken(ExpressionTags.counterEndTag);
        ed.addToken(ExpressionTags.denominatorTag);
        ed.addToken("2");
        ed.addToken(ExpressionTags.denominatorEndTag);
        ed.addToken(ExpressionTags.fractionEndTag);

        HashMap<Integer, Expression> expressionDict = null;

        if (inputValue != null) {
            expressionDict = new HashMap<>();
            expressionDict.put(a, inputValue);
        }

        return ed.buildWithValues(expressionDict);
    }

    /** Formula for one side from another: legs a and a * sqrt(3), hypotenuse 2a */
    public FormattedRow buildFormula(int sought, int other, Expression inputValue) {
        // Relates any two of the three sides using the ratios short leg a, long leg a√3 and
        // hypotenuse 2a. sought selects the branch and the label, and other is the operand and the
        // key that any supplied value is bound to. Any sought key other than the two legs is
        // treated as the hypotenuse, and any other key that is not the expected leg is treated as
        // the hypotenuse or the remaining leg.
        ExpressionEditor ed = new ExpressionEditor(this.steps);
        ed.addToken(labelFor(sought));

        // Short leg sought: from the long leg b, a = b/√3 = b·√3/3. From the hypotenuse, a = c/2.
        // For example, b ≈ 3.464 or c = 4 both give 2.
        if (sought == getLegA().ordinal()) {
            if (other == getLegB().ordinal()) {
                ed.addToken(" = ");
                ed.addToken(ExpressionTags.fractionTag);
                ed.addTokenWithPolicy(ExpressionTags.counterTag, other, TokenSpan.BracketPolicy.IfNotSimpleOrRoot);
                ed.addToken("*");
                ed.addToken(ExpressionTags.sqrtTag);
                ed.addToken("3");
                ed.addToken(ExpressionTags.sqrtEndTag);
                ed.addToken(ExpressionTags.counterEndTag);
                ed.addToken(ExpressionTags.denominatorTag);
                ed.addToken("3");
                ed.addToken(ExpressionTags.denominatorEndTag);
                ed.addToken(ExpressionTags.fractionEndTag);
            }
            else {
                ed.addToken(" = ");
                ed.addToken(ExpressionTags.fractionTag);
                // The operand is alone in the numerator, so no brackets are drawn around it.
                ed.addTokenWithPolicy(ExpressionTags.counterTag, other, TokenSpan.BracketPolicy.NotDisplay);
                ed.addToken(ExpressionTags.counterEndTag);
                ed.addToken(ExpressionTags.denominatorTag);
                ed.addToken("2");
                ed.addToken(ExpressionTags.denominatorEndTag);
                ed.addToken(ExpressionTags.fractionEndTag);
            }
        }
        else if (sought == getLegB().ordinal()) {
            // Long leg sought: from the short leg, b = a·√3. From the hypotenuse c = 2a, b =
            // c·√3/2. For example, a = 2 or c = 4 both give about 3.464.
            if (other == getLegA().ordinal()) {
                ed.addTokenWithPolicy(" = ", other, TokenSpan.BracketPolicy.IfNotSimpleOrRoot);
                ed.addToken("*");
                ed.addToken(ExpressionTags.sqrtTag);
                ed.addToken("3");
                ed.addToken(ExpressionTags.sqrtEndTag);
            }
            else {
                ed.addToken(" = ");
                ed.addToken(ExpressionTags.fractionTag);
                ed.addTokenWithPolicy(ExpressionTags.counterTag, other, TokenSpan.BracketPolicy.IfNotSimpleOrRoot);
                ed.addToken("*");
                ed.addToken(ExpressionTags.sqrtTag);
                ed.addToken("3");
                ed.addToken(ExpressionTags.sqrtEndTag);
                ed.addToken(ExpressionTags.counterEndTag);
                ed.addToken(ExpressionTags.denominatorTag);
                ed.addToken("2");
                ed.addToken(ExpressionTags.denominatorEndTag);
                ed.addToken(ExpressionTags.fractionEndTag);
            }
        }
        else {
            // Hypotenuse sought: from the short leg, c = 2a. From the long leg, c = 2b/√3 =
            // 2·b·√3/3. For example, a = 2 or b ≈ 3.464 both give 4.
            if (other == getLegA().ordinal()) {
                ed.addToken(" = ");
                ed.addToken("2");
                ed.addTokenWithPolicy("*", other, TokenSpan.BracketPolicy.IfNotSimpleOrRoot);
            }
            else {
                ed.addToken(" = ");
                ed.addToken(ExpressionTags.fractionTag);
                ed.addToken(ExpressionTags.counterTag);
                ed.addToken("2");
                ed.addTokenWithPolicy("*", other, TokenSpan.BracketPolicy.IfNotSimpleOrRoot);
                ed.addToken("*");
                ed.addToken(ExpressionTags.sqrtTag);
                ed.addToken("3");
                ed.addToken(ExpressionTags.sqrtEndTag);
                ed.addToken(ExpressionTags.counterEndTag);
                ed.addToken(ExpressionTags.denominatorTag);
                ed.addToken("3");
                ed.addToken(ExpressionTags.denominatorEndTag);
                ed.addToken(ExpressionTags.fractionEndTag);
            }
        }

        HashMap<Integer, Expression> expressionDict = null;

        if (inputValue != null) {
            expressionDict = new HashMap<>();
            // The value is keyed by other because that is the operand marked in every branch
            // above.
            expressionDict.put(other, inputValue);
        }

        return ed.buildWithValues(expressionDict);
    }
}
