/*
 * Builds display rows for a four-sided figure's formulas, each as a tagged token stream in an
 * ExpressionEditor. It covers a figure with sides a and b, diagonals d₁ and d₂, area P, perimeter
 * Obw and angles α, β and γ. getLabels and createVariables supply the label map and the variable
 * registry that the constructor takes. Every formula method pairs each variable slot with its
 * ordinal, collects any given values into a map keyed by those ordinals, and hands that map to
 * buildWithValues. The map is null when no value is given. The *Formula wrappers call the same
 * builders with null arguments, so symbolic and numeric rows share one token layout.
 */
package app.triangle;

import android.annotation.SuppressLint;

import app.core.SolutionSteps;
import app.core.MeasureKind;
import app.core.FormattedRow;
import app.core.ExpressionFormatter;
import app.core.expr.Expression;
import app.core.expr.Expression2;
import app.core.expr.ExpressionEditor;
import app.core.expr.ExpressionTags;
import app.core.expr.TokenSpan;
import app.core.expr.TrigFunction;
import app.i18n.Translator;

import java.util.HashMap;
import java.util.LinkedHashMap;

/**
 * Every method refers to a variable by its QuadrilateralVariable ordinal, so the label map, the
 * step registry and the value maps must all use the same ordinal keys.
 */
@SuppressLint("UseSparseArrays")
public class ShapeFormulas2 extends ExpressionFormatter {
    /**
     * The two arguments are normally the results of createVariables and getLabels. Only their
     * references are stored; nothing is copied.
     */
    public ShapeFormulas2(SolutionSteps vars, LinkedHashMap<Integer, String> labels) {
        this.steps = vars;
        this.labels = labels;
    }

    /**
     * A LinkedHashMap keeps insertion order, so entries come back as sides, area, perimeter,
     * diagonals, then angles. That order differs from the one used in createVariables.
     */
    public static LinkedHashMap<Integer, String> getLabels() {
        LinkedHashMap<Integer, String> labels = new LinkedHashMap<>();
        labels.put(QuadrilateralVariable.SideA.ordinal(), Translator.translate("Bok I"));
        labels.put(QuadrilateralVariable.SideB.ordinal(), Translator.translate("Bok II"));
        labels.put(QuadrilateralVariable.Area.ordinal(), Translator.translate("Pole"));
        labels.put(QuadrilateralVariable.Perimeter.ordinal(), Translator.translate("Obwód"));
        labels.put(QuadrilateralVariable.Diagonal1.ordinal(), Translator.translate("Przekątna I"));
        labels.put(QuadrilateralVariable.Diagonal2.ordinal(),  Translator.translate("Przekątna II"));
        // The " I" and " II" suffixes are appended after translation, so Alpha and Beta share one
        // translated phrase and differ only by the suffix.
        labels.put(QuadrilateralVariable.Alpha.ordinal(), Translator.translate("Kąt między bokami") + " I");
        labels.put(QuadrilateralVariable.Beta.ordinal(), Translator.translate("Kąt między bokami") + " II");
        labels.put(QuadrilateralVariable.Gamma.ordinal(), Translator.translate("Kąt między bokami I i II"));
        return labels;
    }
    /**
     * Each step gets its ordinal, a one-symbol array, a colour and a measure kind. Sides use one
     * colour, diagonals the default colour and all three angles the violet colour.
     */
    public static SolutionSteps createVariables() {
        SolutionSteps vars = new SolutionSteps();
        vars.addStep(QuadrilateralVariable.SideA.ordinal(), new String []{Translator.translate("a")}, ShapeFormulas.orangeColor(), MeasureKind.Side);
        vars.addStep(QuadrilateralVariable.SideB.ordinal(), new String []{Translator.translate("b")}, ShapeFormulas.orangeColor(), MeasureKind.Side);
        vars.addStep(QuadrilateralVariable.Diagonal1.ordinal(), new String []{Translator.translate("d₁")}, ShapeFormulas.defaultColor(), MeasureKind.Side);
        vars.addStep(QuadrilateralVariable.Diagonal2.ordinal(), new String []{Translator.translate("d₂")}, ShapeFormulas.defaultColor(), MeasureKind.Side);
        vars.addStep(QuadrilateralVariable.Area.ordinal(), new String []{Translator.translate("P")}, ShapeFormulas.redColor(), MeasureKind.Area);
        vars.addStep(QuadrilateralVariable.Perimeter.ordinal(), new String []{Translator.translate("Obw")}, ShapeFormulas.accentColor(), MeasureKind.Area);
        vars.addStep(QuadrilateralVariable.Alpha.ordinal(), new String []{Translator.translate("α")}, ShapeFormulas.violetColor(), MeasureKind.Angle);
        vars.addStep(QuadrilateralVariable.Beta.ordinal(), new String []{Translator.translate("β")}, ShapeFormulas.violetColor(), MeasureKind.Angle);
        vars.addStep(QuadrilateralVariable.Gamma.ordinal(), new String []{Translator.translate("γ")}, ShapeFormulas.violetColor(), MeasureKind.Angle);
        return vars;
    }
    /**
     * Renders P = (d₁·d₂)/2. For example, d₁ = 6 and d₂ = 4 give 24/2 = 12. A null argument leaves
     * that diagonal's slot without a value.
     */
    public FormattedRow areaByDiagonals(Expression d1, Expression d2) {
        ExpressionEditor builder = new ExpressionEditor(steps);
        builder.addToken(label(QuadrilateralVariable.Area.ordinal()));
        builder.addToken(" = ");
        builder.addToken(ExpressionTags.fractionTag);
        // The counter tag carries the d₁ slot, and "*" carries d₂. With IfNotSimpleOrRoot, a
        // compound substituted value can be bracketed inside the product.
        builder.addTokenWithPolicy(ExpressionTags.counterTag, QuadrilateralVariable.Diagonal1.ordinal(), TokenSpan.BracketPolicy.IfNotSimpleOrRoot);
        builder.addTokenWithPolicy("*", QuadrilateralVariable.Diagonal2.ordinal(), TokenSpan.BracketPolicy.IfNotSimpleOrRoot);
        builder.addToken(ExpressionTags.counterEndTag);
        builder.addToken(ExpressionTags.denominatorTag);
        builder.addToken("2");
        builder.addToken(ExpressionTags.denominatorEndTag);
        builder.addToken(ExpressionTags.fractionEndTag);

        // The map stays null unless at least one value is supplied, and a null argument never
        // enters it.
        HashMap <Integer, Expression> sv = null;

        if (d1 != null || d2 != null) {
            sv = new HashMap<>();
            if (d1 != null) sv.put(QuadrilateralVariable.Diagonal1.ordinal(), d1);
            if (d2 != null) sv.put(QuadrilateralVariable.Diagonal2.ordinal(), d2);
        }

        return builder.buildWithValues(sv);
    }

    /**
     * Renders the diagonal d as 2P divided by the other diagonal. For example, P = 12 with the
     * other diagonal 4 gives 24/4 = 6.
     */
    public FormattedRow diagonalFromArea(int d, Expression area, Expression other) {
        // Any d other than Diagonal1 is treated as Diagonal2, so the other diagonal becomes
        // Diagonal1.
        int d2 = -1;
        if (d == QuadrilateralVariable.Diagonal1.ordinal()) {
            d2 = QuadrilateralVariable.Diagonal2.ordinal();
        } else {
            d2 = QuadrilateralVariable.Diagonal1.ordinal();
        }

        ExpressionEditor builder2 = new ExpressionEditor(steps);
        ExpressionEditor builder = new ExpressionEditor(this.steps);

        builder.addToken(label(d));
        builder.addToken(" = ");

        builder.addToken(ExpressionTags.fractionTag);
        builder.addToken(ExpressionTags.counterTag);
        builder.addToken("2");
        builder.addTokenWithPolicy("*", QuadrilateralVariable.Area.ordinal(), TokenSpan.BracketPolicy.IfNotSimpleOrRoot);
        builder.addToken(ExpressionTags.counterEndTag);

        // The denominator holds only the other diagonal with NotDisplay, since a lone value under
        // a fraction bar needs no brackets.
        builder.addTokenWithPolicy(ExpressionTags.denominatorTag, d2, TokenSpan.BracketPolicy.NotDisplay);
        builder.addToken(ExpressionTags.denominatorEndTag);
        builder.addToken(ExpressionTags.fractionEndTag);

        HashMap <Integer, Expression> sv = null;

        if (area != null || other != null) {
            sv = new HashMap<>();
            if (area != null) sv.put(QuadrilateralVariable.Area.ordinal(), area);
            // other is keyed by the partner diagonal d2, not by d, because d is the result and
            // gets no value.
            if (other != null) sv.put(d2, other);
        }

        return builder.buildWithValues(sv);
    }

    /**
     * This wrapper and the other no-argument *Formula methods below pass nulls only, which yields
     * the symbolic form of the matching row.
     */
    public FormattedRow diagonalFormula(int d) {
        return diagonalFromArea(d, null, null);
    }

    public FormattedRow sideFromAreaFormula(int side) {
        return sideFromArea(side, null, null, null, false);
    }

    public FormattedRow sideFromPerimeterFormula(int side) {
        return sideFromPerimeter(side, null, null);
    }

    public FormattedRow areaByDiagonalsFormula() {
        return areaByDiagonals(null, null);
    }

    public FormattedRow areaBySidesAngleFormula() {
        return areaBySidesAngle(null, null, null, false);
    }

    public FormattedRow sineFormula() {
        return sineFromArea(null, null, null);
    }

    public FormattedRow perimeterFormula() {
        return perimeterFromSides(null, null);
    }

    /**
     * Renders a side as (Obw − 2·other)/2. For example, Obw = 20 and b = 3 give (20 − 6)/2 = 7.
     * Any side other than SideA is treated as SideB, so otherSide fills SideA's slot.
     */
    public FormattedRow sideFromPerimeter(int side, Expression perimeter, Expression otherSide) {
        int otherSide2 = -1;
        if (side == QuadrilateralVariable.SideA.ordinal()) {
            otherSide2 = QuadrilateralVariable.SideB.ordinal();
        } else {
            otherSide2 = QuadrilateralVariable.SideA.ordinal();
        }

        ExpressionEditor builder = new ExpressionEditor(steps);
        builder.addToken(label(side));
        builder.addToken(" = ");

        builder.addToken(ExpressionTags.fractionTag);
        builder.addTokenWithPolicy(ExpressionTags.counterTag, QuadrilateralVariable.Perimeter.ordinal(), TokenSpan.BracketPolicy.NotDisplay);
        builder.addToken(" - ");
        builder.addToken("2");
        // The product 2·other carries NotDisplay, so a substituted value is shown without brackets
        // after the factor 2.
        builder.addTokenWithPolicy("*", otherSide2, TokenSpan.BracketPolicy.NotDisplay);
        builder.addToken(ExpressionTags.counterEndTag);
        builder.addToken(ExpressionTags.denominatorTag);
        builder.addToken("2");
        builder.addToken(ExpressionTags.denominatorEndTag);
        builder.addToken(ExpressionTags.fractionEndTag);

        HashMap <Integer, Expression> sv = null;

        if (perimeter != null || otherSide != null) {
            sv = new HashMap<>();
            if (perimeter != null) sv.put(QuadrilateralVariable.Perimeter.ordinal(), perimeter);
            if (otherSide != null) sv.put(otherSide2, otherSide);
        }

        return builder.buildWithValues(sv);
    }

    /**
     * Renders P = a·b·sin γ. The alpha argument is the angle placed in the Gamma slot. For
     * example, a = 4, b = 5 and γ = 30° give 20·½ = 10 if the sine evaluates to ½.
     */
    public FormattedRow areaBySidesAngle(Expression sideA, Expression sideB, Expression alpha, boolean main) {
        ExpressionEditor builder = new ExpressionEditor(steps);

        builder.addToken(label(QuadrilateralVariable.Area.ordinal()));
        // The SideA slot is attached to the " = " token, so a appears directly after the equals
        // sign with no brackets.
        builder.addTokenWithPolicy(" = ", QuadrilateralVariable.SideA.ordinal(), TokenSpan.BracketPolicy.NotDisplay);
        builder.addTokenWithPolicy("*", QuadrilateralVariable.SideB.ordinal(), TokenSpan.BracketPolicy.IfNotSimpleOrRoot);
        HashMap <Integer, Expression> values = null;
        Expression gammaExp = alpha;
        boolean replaced = false;
        // When the sine of the angle can be computed, show its value instead of "sin γ"
        if (main && alpha != null) {
            // Only in main mode, the angle is converted and its sine computed. A non-null result
            // replaces the "sin" token, and the Gamma slot then holds the sine value itself.
            Expression2 expression = TrigFunction.asExpression2(alpha);
            gammaExp = new TrigFunction(TrigFunction.Kind.Sin, expression).compute();
            if (gammaExp != null) {
                builder.addTokenWithPolicy("*", QuadrilateralVariable.Gamma.ordinal(), TokenSpan.BracketPolicy.IfNotSimpleOrRoot);
                replaced = true;
            } else {
                // When the sine cannot be computed, the raw angle is restored, so the slot still
                // shows γ's value after a "sin" token.
                gammaExp = alpha;
            }
        }
        // Both the non-main path and the failed-sine path reach here and emit "sin" ranged over
        // the Gamma slot.
        if (!replaced) {
            builder.addToken("*");
            builder.addTokenRanged("sin", QuadrilateralVariable.Gamma.ordinal());
        }
        if (sideA != null || sideB != null || alpha != null) {
            values = new HashMap<>();
            if (sideA != null) values.put(QuadrilateralVariable.SideA.ordinal(), sideA);
            if (sideB != null) values.put(QuadrilateralVariable.SideB.ordinal(), sideB);
            // gammaExp is either the computed sine or the original angle, and it matches whichever
            // token layout was chosen above.
            if (alpha != null) values.put(QuadrilateralVariable.Gamma.ordinal(), gammaExp);
        }
        return builder.buildWithValues(values);
    }

    /**
     * Renders Obw = 2·a + 2·b. For example, a = 7 and b = 3 give 14 + 6 = 20. Both slots use
     * NotDisplay because each follows a plain factor 2.
     */
    public FormattedRow perimeterFromSides(Expression sideA, Expression sideB) {
        ExpressionEditor builder = new ExpressionEditor(steps);
        builder.addToken(label(QuadrilateralVariable.Perimeter.ordinal()));
        builder.addToken(" = ");
        builder.addToken("2");
        builder.addTokenWithPolicy("*", QuadrilateralVariable.SideA.ordinal(), TokenSpan.BracketPolicy.NotDisplay);
        builder.addToken(" + ");
        builder.addToken("2");
        builder.addTokenWithPolicy("*", QuadrilateralVariable.SideB.ordinal(), TokenSpan.BracketPolicy.NotDisplay);

        HashMap <Integer, Expression> values = null;

        if (sideA != null || sideB != null) {
            values = new HashMap<>();
            if (sideA != null) values.put(QuadrilateralVariable.SideA.ordinal(), sideA);
            if (sideB != null) values.put(QuadrilateralVariable.SideB.ordinal(), sideB);
        }

        return builder.buildWithValues(values);
    }

    /**
     * Delegates with no values, producing the symbolic angle row for d.
     */
    public FormattedRow angleFormula(int d) {
        return angleFormula(d, null, null);
    }

    /**
     * Renders a side as P/(other·sin γ). For example, P = 10, b = 5 and a sine of ½ give 10/2.5 =
     * 4. Any d other than SideA is treated as SideB.
     */
    public FormattedRow sideFromArea(int d, Expression area, Expression other, Expression gamma, boolean main) {
        int d2 = -1;
        if (d == QuadrilateralVariable.SideA.ordinal()) {
            d2 = QuadrilateralVariable.SideB.ordinal();
        } else {
            d2 = QuadrilateralVariable.SideA.ordinal();
        }

        ExpressionEditor builder = new ExpressionEditor(steps);
        builder.addToken(label(d));
        builder.addToken(" = ");

        builder.addToken(ExpressionTags.fractionTag);

        builder.addTokenWithPolicy(ExpressionTags.counterTag, QuadrilateralVariable.Area.ordinal(), TokenSpan.BracketPolicy.NotDisplay);

        builder.addToken(ExpressionTags.counterEndTag);
        // The partner side opens the denominator with brackets only when needed, and the sine
        // factor follows it inside the same denominator.
        builder.addTokenWithPolicy(ExpressionTags.denominatorTag, d2, TokenSpan.BracketPolicy.IfNotSimpleOrRoot);
        Expression gammaExp = gamma;
        boolean replaced = false;
        // When the sine of the angle can be computed, show its value instead of "sin γ"
        if (main && gamma != null) {
            Expression2 expression = TrigFunction.asExpression2(gamma);
            gammaExp = new TrigFunction(TrigFunction.Kind.Sin, expression).compute();
            if (gammaExp != null) {
                // As in areaBySidesAngle, a computed sine replaces the "sin" token, and the Gamma
                // slot then carries the numeric sine.
                builder.addTokenWithPolicy("*", QuadrilateralVariable.Gamma.ordinal(), TokenSpan.BracketPolicy.IfNotSimpleOrRoot);
                replaced = true;
            } else {
                gammaExp = gamma;
            }
        }
        if (!replaced) {
            builder.addToken("*");
            builder.addTokenRanged("sin", QuadrilateralVariable.Gamma.ordinal());
        }

        builder.addToken(ExpressionTags.denominatorEndTag);
        builder.addToken(ExpressionTags.fractionEndTag);

        HashMap <Integer, Expression> sv = null;

        // The map is built only when area or other is non-null. Gamma's value is added only inside
        // that block.
        if (area != null || other != null) {
            sv = new HashMap<>();
            if (area != null) sv.put(QuadrilateralVariable.Area.ordinal(), area);
            if (other != null) sv.put(d2, other);
            if (gamma != null) sv.put(QuadrilateralVariable.Gamma.ordinal(), gammaExp);
        }

        return builder.buildWithValues(sv);
    }

    /**
     * Renders sin γ = P/(a·b). For example, P = 10, a = 4 and b = 5 give 10/20 = ½.
     */
    public FormattedRow sineFromArea(Expression area, Expression sideA, Expression sideB) {
        ExpressionEditor builder2 = new ExpressionEditor(steps);
        ExpressionEditor builder = new ExpressionEditor(steps);

        // "sin" is a plain token here, not ranged over a slot, because γ is the unknown and gets
        // no value.
        builder.addToken("sin");
        builder.addToken(label(QuadrilateralVariable.Gamma.ordinal()));
        builder.addToken(" = ");
        builder.addToken(ExpressionTags.fractionTag);
        builder.addTokenWithPolicy(ExpressionTags.counterTag, QuadrilateralVariable.Area.ordinal(), TokenSpan.BracketPolicy.NotDisplay);
        builder.addToken(ExpressionTags.counterEndTag);
        builder.addTokenWithPolicy(ExpressionTags.denominatorTag, QuadrilateralVariable.SideA.ordinal(), TokenSpan.BracketPolicy.IfNotSimpleOrRoot);
        builder.addTokenWithPolicy("*", QuadrilateralVariable.SideB.ordinal(), TokenSpan.BracketPolicy.IfNotSimpleOrRoot);
        builder.addToken(ExpressionTags.denominatorEndTag);
        builder.addToken(ExpressionTags.fractionEndTag);

        HashMap <Integer, Expression> sv = null;

        if (area != null || sideA != null || sideB != null) {
            sv = new HashMap<>();
            if (area != null) sv.put(QuadrilateralVariable.Area.ordinal(), area);
            if (sideA != null) sv.put(QuadrilateralVariable.SideA.ordinal(), sideA);
            if (sideB != null) sv.put(QuadrilateralVariable.SideB.ordinal(), sideB);
        }

        return builder.buildWithValues(sv);
    }

    /**
     * With slots d2 and d3 chosen from d, α and β follow α + β + 2γ = 360, and γ follows (360 − α
     * − β)/2. The first value argument fills d2 and the second fills d3, whatever their parameter
     * names.
     */
    public FormattedRow angleFormula(int d, Expression alpha, Expression beta) {
        int d2 = -1;
        int d3 = -1;
        // Any d outside the three angles leaves d2 and d3 at −1, and the non-Gamma branch is
        // taken.
        if (d == QuadrilateralVariable.Alpha.ordinal()) {
            d2 = QuadrilateralVariable.Beta.ordinal();
            d3 = QuadrilateralVariable.Gamma.ordinal();
        }  else if (d == QuadrilateralVariable.Beta.ordinal()) {
            d2 = QuadrilateralVariable.Alpha.ordinal();
            d3 = QuadrilateralVariable.Gamma.ordinal();
        } else if (d == QuadrilateralVariable.Gamma.ordinal()) {
            d2 = QuadrilateralVariable.Alpha.ordinal();
            d3 = QuadrilateralVariable.Beta.ordinal();
        }
        ExpressionEditor builder = new ExpressionEditor(steps);
        builder.addToken(label(d));
        builder.addToken(" = ");

        // For α or β, the missing angle is 360 minus the other angle minus 2γ. For example, β =
        // 100 and γ = 80 give 360 − 100 − 160 = 100.
        if (d != QuadrilateralVariable.Gamma.ordinal()) {
            builder.addToken("360");
            builder.addTokenWithPolicy(" - ", d2, TokenSpan.BracketPolicy.IfNotSimpleOrRoot);
            builder.addToken(" - ");
            builder.addToken("2");
            builder.addTokenWithPolicy("*", d3, TokenSpan.BracketPolicy.IfNotSimpleOrRoot);
        } else {
            // For γ, both other angles are subtracted and the result halved. For example, α = β =
            // 100 gives (360 − 200)/2 = 80.
            builder.addToken(ExpressionTags.fractionTag);

            builder.addToken(ExpressionTags.counterTag);
            builder.addToken("360");
            builder.addTokenWithPolicy(" - ", d2, TokenSpan.BracketPolicy.IfNotSimpleOrRoot);
            builder.addTokenWithPolicy(" - ", d3, TokenSpan.BracketPolicy.IfNotSimpleOrRoot);

            builder.addToken(ExpressionTags.counterEndTag);
            builder.addToken(ExpressionTags.denominatorTag);
            builder.addToken("2");
            builder.addToken(ExpressionTags.denominatorEndTag);
            builder.addToken(ExpressionTags.fractionEndTag);
        }

        HashMap <Integer, Expression> sv = null;

        // No value is ever stored under d itself, since it is the angle being solved for.
        if (alpha != null || beta != null) {
            sv = new HashMap<>();
            if (alpha != null) sv.put(d2, alpha);
            if (beta != null) sv.put(d3, beta);
        }

        return builder.buildWithValues(sv);
    }
}
