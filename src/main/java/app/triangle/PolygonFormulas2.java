/*
 * Builds display rows for the formulas linking a regular dodecagon's side a, area P, perimeter
 * Obw, diagonal d, span S, inradius r and circumradius R, for example Obw = 12a and R = a(√6 +
 * √2)/2. The two static builders create the step registry and the ordinal-keyed caption map, which
 * the constructor stores in the inherited steps and labels fields. Each instance method then gives
 * a fresh ExpressionEditor a sequence of literal text and paired begin/end tags for roots, powers
 * and fractions. It reserves one slot keyed by a ResultKind ordinal and passes buildWithValues a
 * map binding that key to the argument. Every ...Default method calls its partner with null.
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
 * Each method builds a HashMap<Integer, Expression> for slot values, which is the pattern Android
 * lint's UseSparseArrays check reports, so the check is turned off for the whole class.
 */
@SuppressLint("UseSparseArrays")
public class PolygonFormulas2 extends ExpressionFormatter {

    /**
     * The registry is handed to every ExpressionEditor the methods create. The captions map is
     * keyed by the same ResultKind ordinals that buildLabels uses and that label(...) is called
     * with below.
     */
    public PolygonFormulas2(SolutionSteps registry, LinkedHashMap<Integer, String> labels) {
        this.steps = registry;
        this.labels = labels;
    }

    /**
     * Registers seven entries, one per ResultKind used in this class, keyed by its ordinal and
     * carrying the shown symbol, a colour from ShapeFormulas and a MeasureKind. Keying by ordinal
     * keeps these entries aligned with buildLabels and with every slot key passed to
     * addTokenWithPolicy.
     */
    public static SolutionSteps buildFormulas() {
        SolutionSteps formulas = new SolutionSteps();

        formulas.addStep(ResultKind.Side.ordinal(), new String[]{Translator.translate("a")},
                ShapeFormulas.orangeColor(), MeasureKind.Side);

        formulas.addStep(ResultKind.Area.ordinal(), new String[]{Translator.translate("P")},
                ShapeFormulas.redColor(), MeasureKind.Area);

        formulas.addStep(ResultKind.Perimeter.ordinal(), new String[]{Translator.translate("Obw")},
                ShapeFormulas.accentColor(), MeasureKind.Area);

        formulas.addStep(ResultKind.Diagonal.ordinal(), new String[]{Translator.translate("d")},
                ShapeFormulas.defaultColor(), MeasureKind.Side);

        formulas.addStep(ResultKind.Span.ordinal(), new String[]{Translator.translate("S")},
                ShapeFormulas.defaultColor(), MeasureKind.Side);

        // Unlike the other five symbols, r and R are passed as written rather than through
        // Translator.
        formulas.addStep(ResultKind.Inradius.ordinal(), new String[]{"r"},
                ShapeFormulas.highlightColor(), MeasureKind.Side);

        formulas.addStep(ResultKind.Circumradius.ordinal(), new String[]{"R"},
                ShapeFormulas.highlightColor(), MeasureKind.Side);

        return formulas;
    }

    /**
     * Maps the same seven ordinals to translated full names. LinkedHashMap keeps insertion order,
     * so iteration yields side, area, perimeter, diagonal, span, inradius, circumradius.
     */
    public static LinkedHashMap<Integer, String> buildLabels() {
        LinkedHashMap<Integer, String> labels = new LinkedHashMap<>();
        labels.put(ResultKind.Side.ordinal(), Translator.translate("Bok"));
        labels.put(ResultKind.Area.ordinal(), Translator.translate("Pole"));
        labels.put(ResultKind.Perimeter.ordinal(), Translator.translate("Obwód"));
        labels.put(ResultKind.Diagonal.ordinal(), Translator.translate("Przekątna"));
        labels.put(ResultKind.Span.ordinal(), Translator.translate("Rozpiętość"));
        labels.put(ResultKind.Inradius.ordinal(), Translator.translate("Promień okręgu wpisanego"));
        labels.put(ResultKind.Circumradius.ordinal(), Translator.translate("Promień okręgu opisanego"));
        return labels;
    }

    // ── AREA ──────────────────────────────────────────────────────────────

    /** P = 3*R^2 */
    public FormattedRow areaFromSide(Expression side) {
        // The slot is keyed by Circumradius, so the argument is bound as R and the row is P =
        // 3*R^2; for R = 2 the formula gives 3*4 = 12.
        int ka = ResultKind.Circumradius.ordinal();
        ExpressionEditor eb = new ExpressionEditor(steps);
        eb.addToken(label(ResultKind.Area.ordinal()));
        eb.addToken(" = ");
        eb.addToken("3");
        eb.addToken("*");
        // The slot sits between the multiplication sign and the power tags, so the bound value
        // becomes the base of the square. Every slot that is squared in this class uses
        // IfNotNaturalOrPI.
        eb.addTokenWithPolicy("*", ka, TokenSpan.BracketPolicy.IfNotNaturalOrPI);
        eb.addToken(ExpressionTags.powTag);
        eb.addToken("2");
        eb.addToken(ExpressionTags.powEndTag);
        HashMap<Integer, Expression> vals = null;
        // A null argument leaves vals null instead of an empty map, and the Default variant takes
        // this path.
        if (side != null) { vals = new HashMap<>(); vals.put(ka, side); }
        return eb.buildWithValues(vals);
    }

    /**
     * Same token layout as areaFromSide, with buildWithValues given null.
     */
    public FormattedRow areaFromSideDefault() { return areaFromSide(null); }

    /** P = 12*(2 − √3)*r^2 */
    public FormattedRow areaFromInradius(Expression diagonal) {
        // The argument is bound to the Inradius key, so it is the squared value r. Check: r = 1
        // gives 12*(2 − 1.732) ≈ 3.215, equal to 3*(2 + √3)*a^2 with a = 2*(2 − √3) ≈ 0.536.
        int kd = ResultKind.Inradius.ordinal();
        ExpressionEditor eb = new ExpressionEditor(steps);
        eb.addToken(label(ResultKind.Area.ordinal()));
        eb.addToken(" = ");
        eb.addToken("12");
        eb.addToken("*");
        // Parentheses are plain tokens rather than tags; they group 2 − √3 so the whole factor is
        // multiplied.
        eb.addToken("(");
        eb.addToken("2");
        eb.addToken(" - ");
        eb.addToken(ExpressionTags.sqrtTag);
        eb.addToken("3");
        eb.addToken(ExpressionTags.sqrtEndTag);
        eb.addToken(")");
        eb.addTokenWithPolicy("*", kd, TokenSpan.BracketPolicy.IfNotNaturalOrPI);
        eb.addToken(ExpressionTags.powTag);
        eb.addToken("2");
        eb.addToken(ExpressionTags.powEndTag);
        HashMap<Integer, Expression> vals = null;
        if (diagonal != null) { vals = new HashMap<>(); vals.put(kd, diagonal); }
        return eb.buildWithValues(vals);
    }

    public FormattedRow areaFromInradiusDefault() { return areaFromInradius(null); }

    /** P = 3*(2 + √3)*a^2 */
    public FormattedRow areaFromSpan(Expression span) {
        // The argument is bound to the Side key and squared. For a = 1 the formula gives 3*(2 +
        // 1.732) ≈ 11.196, which sideFromArea turns back into 1.
        int ks = ResultKind.Side.ordinal();
        ExpressionEditor eb = new ExpressionEditor(steps);
        eb.addToken(label(ResultKind.Area.ordinal()));
        eb.addToken(" = ");
        eb.addToken("3");
        eb.addToken("*");
        eb.addToken("(");
        eb.addToken("2");
        eb.addToken(" + ");
        eb.addToken(ExpressionTags.sqrtTag);
        eb.addToken("3");
        eb.addToken(ExpressionTags.sqrtEndTag);
        eb.addToken(")");
        eb.addTokenWithPolicy("*", ks, TokenSpan.BracketPolicy.IfNotNaturalOrPI);
        eb.addToken(ExpressionTags.powTag);
        eb.addToken("2");
        eb.addToken(ExpressionTags.powEndTag);
        HashMap<Integer, Expression> vals = null;
        if (span != null) { vals = new HashMap<>(); vals.put(ks, span); }
        return eb.buildWithValues(vals);
    }

    public FormattedRow areaFromSpanDefault() { return areaFromSpan(null); }

    // ── PERIMETER ─────────────────────────────────────────────────────────

    /** Obw = 12*a */
    public FormattedRow perimeterFromSide(Expression side) {
        int ka = ResultKind.Side.ordinal();
        ExpressionEditor eb = new ExpressionEditor(steps);
        eb.addToken(label(ResultKind.Perimeter.ordinal()));
        eb.addToken(" = ");
        eb.addToken("12");
        // Multiplied rather than squared slots use IfNotSimpleOrRoot. With a = 2.5 the perimeter
        // is 12*2.5 = 30.
        eb.addTokenWithPolicy("*", ka, TokenSpan.BracketPolicy.IfNotSimpleOrRoot);
        HashMap<Integer, Expression> vals = null;
        if (side != null) { vals = new HashMap<>(); vals.put(ka, side); }
        return eb.buildWithValues(vals);
    }

    public FormattedRow perimeterFromSideDefault() { return perimeterFromSide(null); }

    // ── DIAGONAL ──────────────────────────────────────────────────────────

    /** d = a(√6 + √2) */
    public FormattedRow diagonalFromSide(Expression side) {
        int ka = ResultKind.Side.ordinal();
        ExpressionEditor eb = new ExpressionEditor(steps);
        eb.addToken(label(ResultKind.Diagonal.ordinal()));
        // The side slot follows ' = ' directly, so a is written first and then multiplied by (√6 +
        // √2). For a = 1 that is 2.449 + 1.414 ≈ 3.864.
        eb.addTokenWithPolicy(" = ", ka, TokenSpan.BracketPolicy.IfNotSimpleOrRoot);
        eb.addToken("*");
        eb.addToken("(");
        eb.addToken(ExpressionTags.sqrtTag);
        eb.addToken("6");
        eb.addToken(ExpressionTags.sqrtEndTag);
        eb.addToken(" + ");
        eb.addToken(ExpressionTags.sqrtTag);
        eb.addToken("2");
        eb.addToken(ExpressionTags.sqrtEndTag);
        eb.addToken(")");
        HashMap<Integer, Expression> vals = null;
        if (side != null) { vals = new HashMap<>(); vals.put(ka, side); }
        return eb.buildWithValues(vals);
    }

    public FormattedRow diagonalFromSideDefault() { return diagonalFromSide(null); }

    /** d = 2R */
    public FormattedRow diagonalFromCircumradius(Expression circumradius) {
        // d = 2R, so R = 5 gives 10; circumradiusFromDiagonal is the inverse.
        int kr = ResultKind.Circumradius.ordinal();
        ExpressionEditor eb = new ExpressionEditor(steps);
        eb.addToken(label(ResultKind.Diagonal.ordinal()));
        eb.addToken(" = ");
        eb.addToken("2");
        eb.addTokenWithPolicy("*", kr, TokenSpan.BracketPolicy.IfNotSimpleOrRoot);
        HashMap<Integer, Expression> vals = null;
        if (circumradius != null) { vals = new HashMap<>(); vals.put(kr, circumradius); }
        return eb.buildWithValues(vals);
    }

    public FormattedRow diagonalFromCircumradiusDefault() { return diagonalFromCircumradius(null); }

    // ── SPAN ──────────────────────────────────────────────────────────────

    /** S = a(2 + √3) */
    public FormattedRow spanFromSide(Expression side) {
        int ks = ResultKind.Side.ordinal();
        ExpressionEditor eb = new ExpressionEditor(steps);
        eb.addToken(label(ResultKind.Span.ordinal()));
        // The side slot follows ' = ' directly, as in diagonalFromSide. For a = 1, S ≈ 3.732,
        // twice the inradius 1.866 from inradiusFromSide, which agrees with spanFromInradius.
        eb.addTokenWithPolicy(" = ", ks, TokenSpan.BracketPolicy.IfNotSimpleOrRoot);
        eb.addToken("*");
        eb.addToken("(");
        eb.addToken("2");
        eb.addToken("+");
        eb.addToken(ExpressionTags.sqrtTag);
        eb.addToken("3");
        eb.addToken(ExpressionTags.sqrtEndTag);
        eb.addToken(")");
        HashMap<Integer, Expression> vals = null;
        if (side != null) { vals = new HashMap<>(); vals.put(ks, side); }
        return eb.buildWithValues(vals);
    }

    public FormattedRow spanFromSideDefault() { return spanFromSide(null); }

    /** S = 2r */
    public FormattedRow spanFromInradius(Expression diagonal) {
        // The argument is bound to the Inradius key; r = 3 gives S = 6, and inradiusFromSpan maps
        // 6 back to 3.
        int kd = ResultKind.Inradius.ordinal();
        ExpressionEditor eb = new ExpressionEditor(steps);
        eb.addToken(label(ResultKind.Span.ordinal()));
        eb.addToken(" = ");
        eb.addToken("2");
        eb.addTokenWithPolicy("*", kd, TokenSpan.BracketPolicy.IfNotSimpleOrRoot);
        HashMap<Integer, Expression> vals = null;
        if (diagonal != null) { vals = new HashMap<>(); vals.put(kd, diagonal); }
        return eb.buildWithValues(vals);
    }

    public FormattedRow spanFromInradiusDefault() { return spanFromInradius(null); }

    // ── CIRCUMRADIUS ──────────────────────────────────────────────────────

    /** R = √(P*3) / 3 */
    public FormattedRow circumradiusFromArea(Expression area) {
        // ka keys the area slot, while kr is only used to fetch the caption.
        int ka = ResultKind.Area.ordinal();
        int kr = ResultKind.Circumradius.ordinal();
        ExpressionEditor eb = new ExpressionEditor(steps);
        eb.addToken(label(kr));
        eb.addToken(" = ");
        // Tags are opened and closed in nested order: fraction, numerator, root, root end,
        // numerator end, denominator, fraction end. P = 12 gives √36/3 = 2, matching
        // areaFromSide's 3*2^2 = 12.
        eb.addToken(ExpressionTags.fractionTag);
        eb.addToken(ExpressionTags.counterTag);
        // The area slot opens the root, which is closed inside the numerator.
        eb.addTokenWithPolicy(ExpressionTags.sqrtTag, ka, TokenSpan.BracketPolicy.IfNotSimpleOrRoot);
        eb.addToken("*");
        eb.addToken("3");
        eb.addToken(ExpressionTags.sqrtEndTag);
        eb.addToken(ExpressionTags.counterEndTag);
        eb.addToken(ExpressionTags.denominatorTag);
        eb.addToken("3");
        eb.addToken(ExpressionTags.denominatorEndTag);
        eb.addToken(ExpressionTags.fractionEndTag);
        HashMap<Integer, Expression> vals = null;
        if (area != null) { vals = new HashMap<>(); vals.put(ka, area); }
        return eb.buildWithValues(vals);
    }

    public FormattedRow circumradiusFromAreaDefault() { return circumradiusFromArea(null); }

    /** R = a*(√6 + √2) / 2 */
    public FormattedRow circumradiusFromSide(Expression side) {
        // R = a*(√6 + √2)/2, so a = 1 gives about 3.864/2 ≈ 1.932, half the diagonal from
        // diagonalFromSide.
        int ka = ResultKind.Side.ordinal();
        ExpressionEditor eb = new ExpressionEditor(steps);
        eb.addToken(label(ResultKind.Circumradius.ordinal()));
        eb.addToken(" = ");
        eb.addToken(ExpressionTags.fractionTag);
        // The side slot follows counterTag, so a opens the numerator and the bracketed sum of
        // roots follows it.
        eb.addTokenWithPolicy(ExpressionTags.counterTag, ka, TokenSpan.BracketPolicy.IfNotSimpleOrRoot);
        eb.addToken("*");
        eb.addToken("(");
        eb.addToken(ExpressionTags.sqrtTag);
        eb.addToken("6");
        eb.addToken(ExpressionTags.sqrtEndTag);
        eb.addToken(" + ");
        eb.addToken(ExpressionTags.sqrtTag);
        eb.addToken("2");
        eb.addToken(ExpressionTags.sqrtEndTag);
        eb.addToken(")");
        eb.addToken(ExpressionTags.counterEndTag);
        eb.addToken(ExpressionTags.denominatorTag);
        eb.addToken("2");
        eb.addToken(ExpressionTags.denominatorEndTag);
        eb.addToken(ExpressionTags.fractionEndTag);
        HashMap<Integer, Expression> vals = null;
        if (side != null) { vals = new HashMap<>(); vals.put(ka, side); }
        return eb.buildWithValues(vals);
    }

    public FormattedRow circumradiusFromSideDefault() { return circumradiusFromSide(null); }

    /** R = d / 2 */
    public FormattedRow circumradiusFromDiagonal(Expression diagonal) {
        int kd = ResultKind.Diagonal.ordinal();
        ExpressionEditor eb = new ExpressionEditor(steps);
        eb.addToken(label(ResultKind.Circumradius.ordinal()));
        eb.addToken(" = ");
        eb.addToken(ExpressionTags.fractionTag);
        // NotDisplay is used where the slot is the whole numerator, as in inradiusFromSpan and
        // sideFromPerimeter. d = 10 gives R = 5.
        eb.addTokenWithPolicy(ExpressionTags.counterTag, kd, TokenSpan.BracketPolicy.NotDisplay);
        eb.addToken(ExpressionTags.counterEndTag);
        eb.addToken(ExpressionTags.denominatorTag);
        eb.addToken("2");
        eb.addToken(ExpressionTags.denominatorEndTag);
        eb.addToken(ExpressionTags.fractionEndTag);
        HashMap<Integer, Expression> vals = null;
        if (diagonal != null) { vals = new HashMap<>(); vals.put(kd, diagonal); }
        return eb.buildWithValues(vals);
    }

    public FormattedRow circumradiusFromDiagonalDefault() { return circumradiusFromDiagonal(null); }

    /** r = √(P*(2 + √3) / 12) */
    public FormattedRow inradiusFromArea(Expression area) {
        // kp only keys the caption; the area value goes in under ka. P ≈ 3.215 gives
        // √(3.215*3.732/12) = √1 = 1, inverting areaFromInradius.
        int kp = ResultKind.Inradius.ordinal();
        int ka = ResultKind.Area.ordinal();
        ExpressionEditor eb = new ExpressionEditor(steps);
        eb.addToken(label(kp));
        eb.addToken(" = ");
        // The outer root opens before the fraction and its end tag comes after fractionEndTag, so
        // the whole quotient sits under the root.
        eb.addToken(ExpressionTags.sqrtTag);
        eb.addToken(ExpressionTags.fractionTag);
        eb.addTokenWithPolicy(ExpressionTags.counterTag, ka, TokenSpan.BracketPolicy.IfNotSimpleOrRoot);
        eb.addToken("*");
        eb.addToken("(");
        eb.addToken("2");
        eb.addToken(" + ");
        eb.addToken(ExpressionTags.sqrtTag);
        eb.addToken("3");
        eb.addToken(ExpressionTags.sqrtEndTag);
        eb.addToken(")");
        eb.addToken(ExpressionTags.counterEndTag);
        eb.addToken(ExpressionTags.denominatorTag);
        eb.addToken("12");
        eb.addToken(ExpressionTags.denominatorEndTag);
        eb.addToken(ExpressionTags.fractionEndTag);
        eb.addToken(ExpressionTags.sqrtEndTag);
        HashMap<Integer, Expression> vals = null;
        if (area != null) { vals = new HashMap<>(); vals.put(ka, area); }
        return eb.buildWithValues(vals);
    }

    public FormattedRow inradiusFromAreaDefault() { return inradiusFromArea(null); }

    /** r = a*(2+√3) / 2 */
    public FormattedRow inradiusFromSide(Expression side) {
        // r = a*(2 + √3)/2, so a = 2 gives 2 + 1.732 ≈ 3.732. The plus token here has no spaces,
        // unlike the ' + ' used in inradiusFromArea.
        int ka = ResultKind.Side.ordinal();
        ExpressionEditor eb = new ExpressionEditor(steps);
        eb.addToken(label(ResultKind.Inradius.ordinal()));
        eb.addToken(" = ");
        eb.addToken(ExpressionTags.fractionTag);
        eb.addTokenWithPolicy(ExpressionTags.counterTag, ka, TokenSpan.BracketPolicy.IfNotSimpleOrRoot);
        eb.addToken("*");
        eb.addToken("(");
        eb.addToken("2");
        eb.addToken("+");
        eb.addToken(ExpressionTags.sqrtTag);
        eb.addToken("3");
        eb.addToken(ExpressionTags.sqrtEndTag);
        eb.addToken(")");
        eb.addToken(ExpressionTags.counterEndTag);
        eb.addToken(ExpressionTags.denominatorTag);
        eb.addToken("2");
        eb.addToken(ExpressionTags.denominatorEndTag);
        eb.addToken(ExpressionTags.fractionEndTag);
        HashMap<Integer, Expression> vals = null;
        if (side != null) { vals = new HashMap<>(); vals.put(ka, side); }
        return eb.buildWithValues(vals);
    }

    public FormattedRow inradiusFromSideDefault() { return inradiusFromSide(null); }

    /** r = S / 2 */
    public FormattedRow inradiusFromSpan(Expression span) {
        // The argument is bound to the Span key as the lone numerator; S = 6 gives r = 3.
        int ka = ResultKind.Span.ordinal();
        ExpressionEditor eb = new ExpressionEditor(steps);
        eb.addToken(label(ResultKind.Inradius.ordinal()));
        eb.addToken(" = ");
        eb.addToken(ExpressionTags.fractionTag);
        eb.addTokenWithPolicy(ExpressionTags.counterTag, ka, TokenSpan.BracketPolicy.NotDisplay);
        eb.addToken(ExpressionTags.counterEndTag);
        eb.addToken(ExpressionTags.denominatorTag);
        eb.addToken("2");
        eb.addToken(ExpressionTags.denominatorEndTag);
        eb.addToken(ExpressionTags.fractionEndTag);
        HashMap<Integer, Expression> vals = null;
        if (span != null) { vals = new HashMap<>(); vals.put(ka, span); }
        return eb.buildWithValues(vals);
    }

    public FormattedRow inradiusFromSpanDefault() { return inradiusFromSpan(null); }

    // ── SIDE (inverse) ────────────────────────────────────────────────────

    /** a = √(P*(2 − √3) / 3) */
    public FormattedRow sideFromArea(Expression area) {
        // kp only keys the caption. P ≈ 11.196 gives √(11.196*0.268/3) ≈ √1 = 1, inverting
        // areaFromSpan.
        int kp = ResultKind.Side.ordinal();
        int ka = ResultKind.Area.ordinal();
        ExpressionEditor eb = new ExpressionEditor(steps);
        eb.addToken(label(kp));
        eb.addToken(" = ");
        // As in inradiusFromArea, the root wraps the whole fraction, and its end tag is the last
        // token added.
        eb.addToken(ExpressionTags.sqrtTag);
        eb.addToken(ExpressionTags.fractionTag);
        eb.addTokenWithPolicy(ExpressionTags.counterTag, ka, TokenSpan.BracketPolicy.IfNotSimpleOrRoot);
        eb.addToken("*");
        eb.addToken("(");
        eb.addToken("2");
        eb.addToken(" - ");
        eb.addToken(ExpressionTags.sqrtTag);
        eb.addToken("3");
        eb.addToken(ExpressionTags.sqrtEndTag);
        eb.addToken(")");
        eb.addToken(ExpressionTags.counterEndTag);
        eb.addToken(ExpressionTags.denominatorTag);
        eb.addToken("3");
        eb.addToken(ExpressionTags.denominatorEndTag);
        eb.addToken(ExpressionTags.fractionEndTag);
        eb.addToken(ExpressionTags.sqrtEndTag);
        HashMap<Integer, Expression> vals = null;
        if (area != null) { vals = new HashMap<>(); vals.put(ka, area); }
        return eb.buildWithValues(vals);
    }

    public FormattedRow sideFromAreaDefault() { return sideFromArea(null); }

    /** a = R*(√6 − √2) / 2 */
    public FormattedRow sideFromCircumradius(Expression circumradius) {
        // ka keys the caption and kr keys the slot. R ≈ 1.932 gives 1.932*(2.449 − 1.414)/2 ≈ 1,
        // inverting circumradiusFromSide.
        int ka  = ResultKind.Side.ordinal();
        int kr = ResultKind.Circumradius.ordinal();
        ExpressionEditor eb = new ExpressionEditor(steps);
        eb.addToken(label(ka));
        eb.addToken(" = ");
        eb.addToken(ExpressionTags.fractionTag);
        eb.addTokenWithPolicy(ExpressionTags.counterTag, kr, TokenSpan.BracketPolicy.IfNotSimpleOrRoot);
        eb.addToken("*");
        eb.addToken("(");
        eb.addToken(ExpressionTags.sqrtTag);
        eb.addToken("6");
        eb.addToken(ExpressionTags.sqrtEndTag);
        eb.addToken(" - ");
        eb.addToken(ExpressionTags.sqrtTag);
        eb.addToken("2");
        eb.addToken(ExpressionTags.sqrtEndTag);
        eb.addToken(")");
        eb.addToken(ExpressionTags.counterEndTag);
        eb.addToken(ExpressionTags.denominatorTag);
        eb.addToken("2");
        eb.addToken(ExpressionTags.denominatorEndTag);
        eb.addToken(ExpressionTags.fractionEndTag);
        HashMap<Integer, Expression> vals = null;
        if (circumradius != null) { vals = new HashMap<>(); vals.put(kr, circumradius); }
        return eb.buildWithValues(vals);
    }

    public FormattedRow sideFromCircumradiusDefault() { return sideFromCircumradius(null); }

    /** a = S*(2 − √3) */
    public FormattedRow sideFromSpan(Expression span) {
        // S ≈ 3.732 gives 3.732*(2 − 1.732) ≈ 1, inverting spanFromSide.
        int ks = ResultKind.Span.ordinal();
        ExpressionEditor eb = new ExpressionEditor(steps);
        eb.addToken(label(ResultKind.Side.ordinal()));
        // The span slot follows ' = ' directly, so S is written before the bracketed factor.
        eb.addTokenWithPolicy(" = ", ks, TokenSpan.BracketPolicy.IfNotSimpleOrRoot);
        eb.addToken("*");
        eb.addToken("(");
        eb.addToken("2");
        eb.addToken(" - ");
        eb.addToken(ExpressionTags.sqrtTag);
        eb.addToken("3");
        eb.addToken(ExpressionTags.sqrtEndTag);
        eb.addToken(")");
        HashMap<Integer, Expression> vals = null;
        if (span != null) { vals = new HashMap<>(); vals.put(ks, span); }
        return eb.buildWithValues(vals);
    }

    public FormattedRow sideFromSpanDefault() { return sideFromSpan(null); }

    /** a = 2*r*(2 − √3) */
    public FormattedRow sideFromInradius(Expression inradius) {
        // ka keys the caption and kr keys the slot. r ≈ 1.866 gives 2*1.866*0.268 ≈ 1, inverting
        // inradiusFromSide.
        int ka = ResultKind.Side.ordinal();
        int kr = ResultKind.Inradius.ordinal();
        ExpressionEditor eb = new ExpressionEditor(steps);
        eb.addToken(label(ka));
        eb.addToken(" = ");
        eb.addToken("2");
        // The slot sits between two multiplication signs, giving 2*r*(2 − √3).
        eb.addTokenWithPolicy("*", kr, TokenSpan.BracketPolicy.IfNotSimpleOrRoot);
        eb.addToken("*");
        eb.addToken("(");
        eb.addToken("2");
        eb.addToken("-");
        eb.addToken(ExpressionTags.sqrtTag);
        eb.addToken("3");
        eb.addToken(ExpressionTags.sqrtEndTag);
        eb.addToken(")");
        HashMap<Integer, Expression> vals = null;
        if (inradius != null) { vals = new HashMap<>(); vals.put(kr, inradius); }
        return eb.buildWithValues(vals);
    }

    public FormattedRow sideFromInradiusDefault() { return sideFromInradius(null); }

    /** a = d*(√6 − √2) / 4 */
    public FormattedRow sideFromDiagonal(Expression diagonal) {
        // d ≈ 3.864 gives 3.864*(2.449 − 1.414)/4 ≈ 1, inverting diagonalFromSide.
        int ka = ResultKind.Side.ordinal();
        int kd = ResultKind.Diagonal.ordinal();
        ExpressionEditor eb = new ExpressionEditor(steps);
        eb.addToken(label(ka));
        eb.addToken(" = ");
        eb.addToken(ExpressionTags.fractionTag);
        eb.addTokenWithPolicy(ExpressionTags.counterTag, kd, TokenSpan.BracketPolicy.IfNotSimpleOrRoot);
        eb.addToken("*");
        eb.addToken("(");
        eb.addToken(ExpressionTags.sqrtTag);
        eb.addToken("6");
        eb.addToken(ExpressionTags.sqrtEndTag);
        eb.addToken(" - ");
        eb.addToken(ExpressionTags.sqrtTag);
        eb.addToken("2");
        eb.addToken(ExpressionTags.sqrtEndTag);
        eb.addToken(")");
        eb.addToken(ExpressionTags.counterEndTag);
        eb.addToken(ExpressionTags.denominatorTag);
        eb.addToken("4");
        eb.addToken(ExpressionTags.denominatorEndTag);
        eb.addToken(ExpressionTags.fractionEndTag);
        HashMap<Integer, Expression> vals = null;
        if (diagonal != null) { vals = new HashMap<>(); vals.put(kd, diagonal); }
        return eb.buildWithValues(vals);
    }

    public FormattedRow sideFromDiagonalDefault() { return sideFromDiagonal(null); }

    /** a = Obw / 12 */
    public FormattedRow sideFromPerimeter(Expression area) {
        // kp only keys the caption. The argument named area is bound to the Perimeter ordinal, so
        // Obw = 30 gives 30/12 = 2.5.
        int kp = ResultKind.Side.ordinal();
        ExpressionEditor eb = new ExpressionEditor(steps);
        eb.addToken(label(kp));
        eb.addToken(" = ");
        eb.addToken(ExpressionTags.fractionTag);
        eb.addTokenWithPolicy(ExpressionTags.counterTag, ResultKind.Perimeter.ordinal(), TokenSpan.BracketPolicy.NotDisplay);
        eb.addToken(ExpressionTags.counterEndTag);
        eb.addToken(ExpressionTags.denominatorTag);
        eb.addToken("12");
        eb.addToken(ExpressionTags.denominatorEndTag);
        eb.addToken(ExpressionTags.fractionEndTag);
        HashMap<Integer, Expression> vals = null;
        // The key is written inline here rather than held in a local. It must be the same ordinal
        // as the slot key above, or the value never reaches the slot.
        if (area != null) { vals = new HashMap<>(); vals.put(ResultKind.Perimeter.ordinal(), area); }
        return eb.buildWithValues(vals);
    }

    /**
     * Same token layout as sideFromPerimeter, with buildWithValues given null.
     */
    public FormattedRow sideFromPerimeterDefault() { return sideFromPerimeter(null); }
}
