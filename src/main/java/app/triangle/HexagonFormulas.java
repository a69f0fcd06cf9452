/*
 * Builds the display rows for a regular hexagon. These are its area, perimeter, two diagonals and
 * inradius from the side, and the side back again from the area, perimeter, either diagonal or the
 * inradius. Cells are keyed by QuantityKind ordinals, which are shared by the label map, the
 * symbol steps and the tokens of every formula. Each formula method writes its tokens into an
 * ExpressionEditor in reading order, then passes buildWithValues either null or a one-entry map
 * holding the single given input. The no-argument overloads pass null.
 */
package app.triangle;

import android.annotation.SuppressLint;

import app.core.ExpressionFormatter;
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
 * Lint's SparseArray hint is silenced for the Integer-keyed HashMaps used below.
 */
@SuppressLint("UseSparseArrays")
public class HexagonFormulas extends ExpressionFormatter {
    /**
     * Stores the steps and labels in the inherited fields read by label() and by each
     * ExpressionEditor built here; createFormulas and createLabels make a matching pair.
     */
    public HexagonFormulas(SolutionSteps steps, LinkedHashMap<Integer, String> labels) {
        this.steps = steps;
        this.labels = labels;
    }

    public static LinkedHashMap<Integer, String> createLabels() {
        // A LinkedHashMap keeps the put order, so labels are listed in this order, each keyed by
        // the same QuantityKind ordinal the formulas use.
        LinkedHashMap<Integer, String> map = new LinkedHashMap<>();
        map.put(QuantityKind.Side.ordinal(), Translator.translate("Bok"));
        map.put(QuantityKind.Area.ordinal(), Translator.translate("Pole"));
        map.put(QuantityKind.Perimeter.ordinal(), Translator.translate("Obwód"));
        map.put(QuantityKind.DiagonalLong.ordinal(), Translator.translate("Dłuższa przekątna"));
        map.put(QuantityKind.DiagonalShort.ordinal(), Translator.translate("Krótsza przekątna"));
        map.put(QuantityKind.Inradius.ordinal(), Translator.translate("Promień okręgu wpisanego"));
        map.put(QuantityKind.Circumradius.ordinal(), Translator.translate("Promień okręgu opisanego"));
        return map;
    }

    public static SolutionSteps createFormulas() {
        // Side, area, perimeter and diagonal symbols pass through Translator.translate, while the
        // radii use r and R as written; both diagonals share defaultColor and both radii share
        // highlightColor.
        SolutionSteps result = new SolutionSteps();
        result.addStep(QuantityKind.Side.ordinal(), new String[] {
                Translator.translate("a")
        }, ShapeFormulas.orangeColor(), MeasureKind.Side);
        result.addStep(QuantityKind.Area.ordinal(), new String[] {
                Translator.translate("P")
        }, ShapeFormulas.redColor(), MeasureKind.Area);
        result.addStep(QuantityKind.Perimeter.ordinal(), new String[] {
                Translator.translate("Obw")
        }, ShapeFormulas.accentColor(), MeasureKind.Area);
        result.addStep(QuantityKind.DiagonalLong.ordinal(), new String[] {
                Translator.translate("d₁")
        }, ShapeFormulas.defaultColor(), MeasureKind.Side);
        result.addStep(QuantityKind.DiagonalShort.ordinal(), new String[] {
                Translator.translate("d₂")
        }, ShapeFormulas.defaultColor(), MeasureKind.Side);
        result.addStep(QuantityKind.Inradius.ordinal(), new String[] {
                "r"
        }, ShapeFormulas.highlightColor(), MeasureKind.Side);
        result.addStep(QuantityKind.Circumradius.ordinal(), new String[] {
                "R"
        }, ShapeFormulas.highlightColor(), MeasureKind.Side);
        return result;
    }

    /**
     * Builds P = 3a²·√3/2; for a = 2 this is 3·4·√3/2 = 6√3. The local a holds the Side ordinal
     * and serves as both the token id and the map key, so the two always match.
     */
    public FormattedRow areaFormula(Expression side) {
        final int a = QuantityKind.Side.ordinal();
        ExpressionEditor editor = new ExpressionEditor(steps);
        editor.addToken(label(QuantityKind.Area.ordinal()));
        editor.addToken(" = ");
        editor.addTokens(ExpressionTags.fractionTag);
        editor.addTokens(ExpressionTags.counterTag);
        editor.addToken("3");
        // The side is squared here, so it takes IfNotNaturalOrPI, the policy every squared cell in
        // these formula classes uses.
        editor.addTokenWithPolicy("*", a, TokenSpan.BracketPolicy.IfNotNaturalOrPI);
        editor.addTokens(ExpressionTags.powTag);
        editor.addToken("2");
        editor.addTokens(ExpressionTags.powEndTag);
        editor.addToken("*");
        // √3 is a fixed factor wrapped in its own sqrt tags inside the counter, closed before the
        // counter ends.
        editor.addTokens(ExpressionTags.sqrtTag);
        editor.addToken("3");
        editor.addTokens(ExpressionTags.sqrtEndTag);
        editor.addTokens(ExpressionTags.counterEndTag);
        editor.addTokens(ExpressionTags.denominatorTag);
        editor.addToken("2");
        editor.addTokens(ExpressionTags.denominatorEndTag);
        editor.addTokens(ExpressionTags.fractionEndTag);
        // A null side leaves the map null; otherwise the map holds only the Side entry.
        HashMap<Integer, Expression> expressions = null;
        if (side != null) {
            expressions = new HashMap<>();
            expressions.put(a, side);
        }
        return editor.buildWithValues(expressions);
    }

    /**
     * Builds d₁ = 2a; for a = 2, d₁ = 4.
     */
    public FormattedRow diagonalLongFormula(Expression side) {
        final int a = QuantityKind.Side.ordinal();
        ExpressionEditor editor = new ExpressionEditor(steps);
        editor.addToken(label(QuantityKind.DiagonalLong.ordinal()));
        editor.addToken(" = ");
        editor.addToken("2");
        editor.addTokenWithPolicy("*", a, TokenSpan.BracketPolicy.IfNotSimpleOrRoot);
        HashMap<Integer, Expression> expressions = null;
        if (side != null) {
            expressions = new HashMap<>();
            expressions.put(a, side);
        }
        return editor.buildWithValues(expressions);
    }

    /**
     * Builds d₂ = a·√3; for a = 2 this is 2√3.
     */
    public FormattedRow diagonalShortFormula(Expression side) {
        final int a = QuantityKind.Side.ordinal();
        ExpressionEditor editor = new ExpressionEditor(steps);
        editor.addToken(label(QuantityKind.DiagonalShort.ordinal()));
        // Here the Side id comes with the " = " token, because no number stands before a; the "*"
        // and √3 follow it.
        editor.addTokenWithPolicy(" = ", a, TokenSpan.BracketPolicy.IfNotSimpleOrRoot);
        editor.addToken("*");
        editor.addTokens(ExpressionTags.sqrtTag);
        editor.addToken("3");
        editor.addTokens(ExpressionTags.sqrtEndTag);
        HashMap<Integer, Expression> expressions = null;
        if (side != null) {
            expressions = new HashMap<>();
            expressions.put(a, side);
        }
        return editor.buildWithValues(expressions);
    }

    /**
     * Builds r = a·√3/2; for a = 2, r = √3.
     */
    public FormattedRow inradiusFormula(Expression side) {
        final int a = QuantityKind.Side.ordinal();
        ExpressionEditor editor = new ExpressionEditor(steps);
        editor.addToken(label(QuantityKind.Inradius.ordinal()));
        editor.addToken(" = ");
        editor.addTokens(ExpressionTags.fractionTag);
        // The Side id is passed with the counter tag itself, so a opens the numerator directly.
        editor.addTokensWithPolicy(ExpressionTags.counterTag, a, TokenSpan.BracketPolicy.IfNotSimpleOrRoot);
        editor.addToken("*");
        editor.addTokens(ExpressionTags.sqrtTag);
        editor.addToken("3");
        editor.addTokens(ExpressionTags.sqrtEndTag);
        editor.addTokens(ExpressionTags.counterEndTag);
        editor.addTokens(ExpressionTags.denominatorTag);
        editor.addToken("2");
        editor.addTokens(ExpressionTags.denominatorEndTag);
        editor.addTokens(ExpressionTags.fractionEndTag);
        HashMap<Integer, Expression> expressions = null;
        if (side != null) {
            expressions = new HashMap<>();
            expressions.put(a, side);
        }
        return editor.buildWithValues(expressions);
    }

    /**
     * Builds Obw = 6a; for a = 2 this is 12.
     */
    public FormattedRow perimeterFormula(Expression side) {
        final int a = QuantityKind.Side.ordinal();
        ExpressionEditor editor = new ExpressionEditor(steps);
        editor.addToken(label(QuantityKind.Perimeter.ordinal()));
        editor.addToken(" = ");
        editor.addToken("6");
        editor.addTokenWithPolicy("*", a, TokenSpan.BracketPolicy.IfNotSimpleOrRoot);
        HashMap<Integer, Expression> expressions = null;
        if (side != null) {
            expressions = new HashMap<>();
            expressions.put(a, side);
        }
        return editor.buildWithValues(expressions);
    }

    /**
     * Passing null gives buildWithValues a null map, as in every no-argument overload in this
     * class.
     */
    public FormattedRow areaFormula() {
        return areaFormula(null);
    }

    /**
     * Inverts P = 3√3·a²/2 into a = √(2P·√3/9), since 2P/(3√3) equals 2P√3/9 once the root is
     * cleared from the denominator. For P = 6√3 this is √(2·6√3·√3/9) = √4 = 2, the side that gave
     * that area.
     */
    public FormattedRow sideFromArea(Expression area) {
        final int a = QuantityKind.Side.ordinal();
        final int P = QuantityKind.Area.ordinal();
        ExpressionEditor editor = new ExpressionEditor(steps);
        editor.addToken(label(a));
        editor.addToken(" = ");
        // The outer sqrt tag opens before the fraction and closes after fractionEndTag, so the
        // whole fraction sits under the root.
        editor.addTokens(ExpressionTags.sqrtTag);
        editor.addTokens(ExpressionTags.fractionTag);
        editor.addTokens(ExpressionTags.counterTag);
        editor.addToken("2");
        editor.addTokenWithPolicy("*", P, TokenSpan.BracketPolicy.IfNotSimpleOrRoot);
        editor.addToken("*");
        editor.addTokens(ExpressionTags.sqrtTag);
        editor.addToken("3");
        editor.addTokens(ExpressionTags.sqrtEndTag);
        editor.addTokens(ExpressionTags.counterEndTag);
        editor.addTokens(ExpressionTags.denominatorTag);
        editor.addToken("9");
        editor.addTokens(ExpressionTags.denominatorEndTag);
        editor.addTokens(ExpressionTags.fractionEndTag);
        editor.addTokens(ExpressionTags.sqrtEndTag);
        HashMap<Integer, Expression> expressions = null;
        if (area != null) {
            expressions = new HashMap<>();
            expressions.put(P, area);
        }
        return editor.buildWithValues(expressions);
    }

    public FormattedRow sideFromArea() {
        return sideFromArea(null);
    }

    /**
     * Builds a = d₁/2; for d₁ = 4, a = 2.
     */
    public FormattedRow sideFromDiagonalLong(Expression diagonalLong) {
        final int a = QuantityKind.Side.ordinal();
        final int D = QuantityKind.DiagonalLong.ordinal();
        ExpressionEditor editor = new ExpressionEditor(steps);
        editor.addToken(label(a));
        editor.addToken(" = ");
        editor.addTokens(ExpressionTags.fractionTag);
        // The diagonal is the whole numerator, so it is passed with the counter tag under
        // NotDisplay, as sideFromPerimeter does for the perimeter.
        editor.addTokensWithPolicy(ExpressionTags.counterTag, D, TokenSpan.BracketPolicy.NotDisplay);
        editor.addTokens(ExpressionTags.counterEndTag);
        editor.addTokens(ExpressionTags.denominatorTag);
        editor.addToken("2");
        editor.addTokens(ExpressionTags.denominatorEndTag);
        editor.addTokens(ExpressionTags.fractionEndTag);
        HashMap<Integer, Expression> expressions = null;
        if (diagonalLong != null) {
            expressions = new HashMap<>();
            expressions.put(D, diagonalLong);
        }
        return editor.buildWithValues(expressions);
    }

    public FormattedRow sideFromDiagonalLong() {
        return sideFromDiagonalLong(null);
    }

    /**
     * Inverts d₂ = a√3 into a = d₂·√3/3, with the root moved out of the denominator; for d₂ = 2√3
     * this gives 2√3·√3/3 = 2.
     */
    public FormattedRow sideFromDiagonalShort(Expression diagonalShort) {
        final int a = QuantityKind.Side.ordinal();
        final int d = QuantityKind.DiagonalShort.ordinal();
        ExpressionEditor editor = new ExpressionEditor(steps);
        editor.addToken(label(a));
        editor.addToken(" = ");
        editor.addTokens(ExpressionTags.fractionTag);
        editor.addTokensWithPolicy(ExpressionTags.counterTag, d, TokenSpan.BracketPolicy.IfNotSimpleOrRoot);
        editor.addToken("*");
        editor.addTokens(ExpressionTags.sqrtTag);
        editor.addToken("3");
        editor.addTokens(ExpressionTags.sqrtEndTag);
        editor.addTokens(ExpressionTags.counterEndTag);
        editor.addTokens(ExpressionTags.denominatorTag);
        editor.addToken("3");
        editor.addTokens(ExpressionTags.denominatorEndTag);
        editor.addTokens(ExpressionTags.fractionEndTag);
        HashMap<Integer, Expression> expressions = null;
        if (diagonalShort != null) {
            expressions = new HashMap<>();
            expressions.put(d, diagonalShort);
        }
        return editor.buildWithValues(expressions);
    }

    public FormattedRow sideFromDiagonalShort() {
        return sideFromDiagonalShort(null);
    }

    /**
     * Inverts r = a√3/2 into a = 2r·√3/3; for r = √3 this gives 2·√3·√3/3 = 2.
     */
    public FormattedRow sideFromInradius(Expression inradius) {
        final int a = QuantityKind.Side.ordinal();
        final int r = QuantityKind.Inradius.ordinal();
        ExpressionEditor editor = new ExpressionEditor(steps);
        editor.addToken(label(a));
        editor.addToken(" = ");
        editor.addTokens(ExpressionTags.fractionTag);
        editor.addTokens(ExpressionTags.counterTag);
        editor.addToken("2");
        editor.addTokenWithPolicy("*", r, TokenSpan.BracketPolicy.IfNotSimpleOrRoot);
        editor.addToken("*");
        editor.addTokens(ExpressionTags.sqrtTag);
        editor.addToken("3");
        editor.addTokens(ExpressionTags.sqrtEndTag);
        editor.addTokens(ExpressionTags.counterEndTag);
        editor.addTokens(ExpressionTags.denominatorTag);
        editor.addToken("3");
        editor.addTokens(ExpressionTags.denominatorEndTag);
        editor.addTokens(ExpressionTags.fractionEndTag);
        HashMap<Integer, Expression> expressions = null;
        if (inradius != null) {
            expressions = new HashMap<>();
            expressions.put(r, inradius);
        }
        return editor.buildWithValues(expressions);
    }

    public FormattedRow sideFromInradius() {
        return sideFromInradius(null);
    }

    /**
     * Builds a = Obw/6, where the local Obw holds the Perimeter ordinal and serves as both token
     * id and map key; for Obw = 12, a = 2.
     */
    public FormattedRow sideFromPerimeter(Expression perimeter) {
        final int a = QuantityKind.Side.ordinal();
        final int Obw = QuantityKind.Perimeter.ordinal();
        ExpressionEditor editor = new ExpressionEditor(steps);
        editor.addToken(label(a));
        editor.addToken(" = ");
        editor.addTokens(ExpressionTags.fractionTag);
        editor.addTokensWithPolicy(ExpressionTags.counterTag, Obw, TokenSpan.BracketPolicy.NotDisplay);
        editor.addTokens(ExpressionTags.counterEndTag);
        editor.addTokens(ExpressionTags.denominatorTag);
        editor.addToken("6");
        editor.addTokens(ExpressionTags.denominatorEndTag);
        editor.addTokens(ExpressionTags.fractionEndTag);
        HashMap<Integer, Expression> expressions = null;
        if (perimeter != null) {
            expressions = new HashMap<>();
            expressions.put(Obw, perimeter);
        }
        return editor.buildWithValues(expressions);
    }

    public FormattedRow diagonalLongFormula() {
        return diagonalLongFormula(null);
    }

    public FormattedRow perimeterFormula() {
        return perimeterFormula(null);
    }

    public FormattedRow diagonalShortFormula() {
        return diagonalShortFormula(null);
    }

    public FormattedRow inradiusFormula() {
        return inradiusFormula(null);
    }

    public FormattedRow sideFromPerimeter() {
        return sideFromPerimeter(null);
    }
}
