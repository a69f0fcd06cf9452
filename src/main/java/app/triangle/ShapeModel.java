/*
 * Builds formatted formula rows for a quadrilateral with two parallel bases a and b, legs c and d,
 * height h, diagonals and base segments x and y; judged by the formulas it assembles, this is a
 * trapezoid. Each formula method creates an ExpressionEditor over the shared SolutionSteps,
 * appends literal text, fraction and power tags, and quantity slots keyed by Quantity2 ordinals.
 * It then hands buildWithValues a substitution map of the known values. The static getLabels and
 * createFormulas supply the long names and the short symbols, colours and kinds that those ordinal
 * keys refer to.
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
 * The maps in this class are keyed by boxed Integer ordinals, and the annotation silences the
 * Android lint hint that suggests SparseArray instead.
 */
@SuppressLint("UseSparseArrays")
public class ShapeModel extends ExpressionFormatter {
    // Editors kept between calls; the perimeter one is built only once
    private ExpressionEditor areaB, heightB;
    /**
     * Built on the first call to perimeterSumFormula and reused by every later call on this
     * instance. Its tokens, including the label read at that moment, are fixed after that first
     * build. It is protected, so a subclass can read it or reset it to null to force a rebuild.
     */
    protected ExpressionEditor perimeterB;

    /**
     * Returns each quantity's long, translated name keyed by its ordinal. LinkedHashMap keeps
     * insertion order, so iteration runs from SideA through SegmentY exactly as listed here, not
     * in hash order.
     */
    public static LinkedHashMap<Integer, String> getLabels() {
        LinkedHashMap<Integer, String> quAr = new LinkedHashMap<>();
        quAr.put(Quantity2.SideA.ordinal(), Translator.translate("Dłuższa podstawa"));
        quAr.put(Quantity2.SideB.ordinal(), Translator.translate("Krótsza podstawa"));
        quAr.put(Quantity2.SideC.ordinal(), Translator.translate("Ramię I"));
        quAr.put(Quantity2.SideD.ordinal(), Translator.translate("Ramię II"));
        quAr.put(Quantity2.Height.ordinal(), Translator.translate("Wysokość"));
        quAr.put(Quantity2.Area.ordinal(), Translator.translate("Pole"));
        quAr.put(Quantity2.Perimeter.ordinal(), Translator.translate("Obwód"));
        quAr.put(Quantity2.Diagonal1.ordinal(), Translator.translate("Przekątna I"));
        quAr.put(Quantity2.Diagonal2.ordinal(), Translator.translate("Przekątna II"));
        quAr.put(Quantity2.Alpha.ordinal(), Translator.translate("Kąt między dłuższą podstawą a ramieniem I"));
        quAr.put(Quantity2.Beta.ordinal(), Translator.translate("Kąt między dłuższą podstawą a ramieniem II"));
        quAr.put(Quantity2.SegmentX.ordinal(), Translator.translate("Odcinek I"));
        quAr.put(Quantity2.SegmentY.ordinal(), Translator.translate("Odcinek II"));
        return quAr;
    }

    /**
     * Registers all thirteen quantities with their translated short symbol, display colour and
     * MeasureKind. The ordinals used here are the same keys that every formula method later passes
     * to the editor, so a quantity missing here has no symbol to show. The no-argument constructor
     * uses this as its default steps.
     */
    public static SolutionSteps createFormulas() {
        SolutionSteps helper = new SolutionSteps();

        helper.addQuantity(Quantity2.SideA.ordinal(), new String[]{Translator.translate("a")}, ShapeFormulas.orangeColor(), MeasureKind.Side);
        helper.addQuantity(Quantity2.SideB.ordinal(), new String[]{Translator.translate("b")}, ShapeFormulas.orangeColor(), MeasureKind.Side);
        helper.addQuantity(Quantity2.SideC.ordinal(), new String[]{Translator.translate("c")}, ShapeFormulas.orangeColor(), MeasureKind.Side);
        helper.addQuantity(Quantity2.SideD.ordinal(), new String[]{Translator.translate("d")}, ShapeFormulas.orangeColor(), MeasureKind.Side);
        helper.addQuantity(Quantity2.Height.ordinal(), new String[]{Translator.translate("h")}, ShapeFormulas.lightBlueColor(), MeasureKind.Side);
        helper.addQuantity(Quantity2.Area.ordinal(), new String[]{Translator.translate("P")}, ShapeFormulas.redColor(), MeasureKind.Area);
        helper.addQuantity(Quantity2.Perimeter.ordinal(), new String[]{Translator.translate("Obw")}, ShapeFormulas.accentColor(), MeasureKind.Area);
        helper.addQuantity(Quantity2.Diagonal1.ordinal(), new String[]{Translator.translate("d₁")}, ShapeFormulas.defaultColor(), MeasureKind.Side);
        helper.addQuantity(Quantity2.Diagonal2.ordinal(), new String[]{Translator.translate("d₂")}, ShapeFormulas.defaultColor(), MeasureKind.Side);
        helper.addQuantity(Quantity2.Alpha.ordinal(), new String[]{Translator.translate("α")}, ShapeFormulas.violetColor(), MeasureKind.Angle);
        helper.addQuantity(Quantity2.Beta.ordinal(), new String[]{Translator.translate("β")}, ShapeFormulas.violetColor(), MeasureKind.Angle);
        helper.addQuantity(Quantity2.SegmentX.ordinal(), new String[]{Translator.translate("x")}, ShapeFormulas.orangeColor(), MeasureKind.Side);
        helper.addQuantity(Quantity2.SegmentY.ordinal(), new String[]{Translator.translate("y")}, ShapeFormulas.orangeColor(), MeasureKind.Side);

        return helper;
    }

    /**
     * Assembles P = (a + b) / 2 · h, with a + b as the numerator over a literal 2, then multiplies
     * by h. With a = 6, b = 4 and h = 3 the substituted row reads (6 + 4) / 2 · 3, which is 15. A
     * new editor replaces areaB on every call.
     */
    public FormattedRow areaFormula(Expression SideA, Expression SideB, Expression Height) {
        areaB = new ExpressionEditor(steps);
        areaB.addToken(getLabel(Quantity2.Area.ordinal()));
        areaB.addToken(" = ");
        areaB.addTokens(ExpressionTags.fractionTag);
        // Each call that takes a quantity ordinal pairs its text or tag with that quantity's slot,
        // which follows it in the row. Here the numerator opens and then slot a follows, and the
        // next call adds " + " and slot b.
        areaB.addTokensWithPolicy(ExpressionTags.counterTag, Quantity2.SideA.ordinal(), TokenSpan.BracketPolicy.IfNotSimpleOrRoot);
        areaB.addTokenWithPolicy(" + ", Quantity2.SideB.ordinal(), TokenSpan.BracketPolicy.IfNotSimpleOrRoot);
        areaB.addTokens(ExpressionTags.counterEndTag);
        areaB.addTokens(ExpressionTags.denominatorTag);
        areaB.addToken("2");
        areaB.addTokens(ExpressionTags.denominatorEndTag);
        areaB.addTokens(ExpressionTags.fractionEndTag);
        areaB.addTokenWithPolicy("*", Quantity2.Height.ordinal(), TokenSpan.BracketPolicy.IfNotSimpleOrRoot);
        // The map stays null unless at least one value is given; each non-null argument is stored
        // under its quantity's ordinal and null ones are left out, so a partly known call fills
        // only those slots. The same pattern recurs in every formula method below.
        HashMap<Integer, Expression> subst = null;
        if (SideA != null || SideB != null || Height != null) {
            subst = new HashMap<>();
            if (SideA != null)
                subst.put(Quantity2.SideA.ordinal(), SideA);
            if (SideB != null)
                subst.put(Quantity2.SideB.ordinal(), SideB);
            if (Height != null)
                subst.put(Quantity2.Height.ordinal(), Height);
        }
        // Receives either null, when no argument was given, or a map holding only the supplied
        // values.
        return areaB.buildWithValues(subst);
    }

    /**
     * Assembles h = 2P / (a + b), the area formula solved for height. With P = 15, a = 6 and b = 4
     * this gives 30 / 10 = 3. Like areaB, heightB is rebuilt on every call.
     */
    public FormattedRow heightFormula(Expression Area, Expression SideA, Expression SideB) {
        heightB = new ExpressionEditor(steps);
        heightB.addToken(getLabel(Quantity2.Height.ordinal()));
        heightB.addToken(" = ");
        heightB.addTokens(ExpressionTags.fractionTag);
        heightB.addTokens(ExpressionTags.counterTag);
        heightB.addToken("2");
        heightB.addTokenWithPolicy("*", Quantity2.Area.ordinal(), TokenSpan.BracketPolicy.IfNotSimpleOrRoot);
        heightB.addTokens(ExpressionTags.counterEndTag);
        // The denominator opens with slot a, and the next call appends " + b". This makes a + b
        // the whole denominator, with no literal brackets needed.
        heightB.addTokensWithPolicy(ExpressionTags.denominatorTag, Quantity2.SideA.ordinal(), TokenSpan.BracketPolicy.IfNotSimpleOrRoot);
        heightB.addTokenWithPolicy(" + ", Quantity2.SideB.ordinal(), TokenSpan.BracketPolicy.IfNotSimpleOrRoot);
        heightB.addTokens(ExpressionTags.denominatorEndTag);
        heightB.addTokens(ExpressionTags.fractionEndTag);
        HashMap<Integer, Expression> subst = null;
        if (SideA != null || SideB != null || Area != null) {
            subst = new HashMap<>();
            if (SideA != null)
                subst.put(Quantity2.SideA.ordinal(), SideA);
            if (SideB != null)
                subst.put(Quantity2.SideB.ordinal(), SideB);
            if (Area != null)
                subst.put(Quantity2.Area.ordinal(), Area);
        }
        return heightB.buildWithValues(subst);
    }

    /**
     * Passes only the target quantity, so none of the three slots of the linear relation gets a
     * value. forVar must satisfy the same rule as in linearSideFormula.
     */
    public FormattedRow sideFormula(int forVar) {
        return linearSideFormula(forVar, null, null, null);
    }

    /**
     * Gives the base formula from area and height without values. The fourth argument, the other
     * base, is also null.
     */
    public FormattedRow sideFromAreaFormula(int forVar) {
        return sideFromAreaFormulaWithSides(forVar, null, null, null);
    }

    /**
     * Gives a side as the perimeter minus the other three sides, with no values. forVar must be
     * one of SideA through SideD.
     */
    public FormattedRow sideFromPerimeterFormula(int forVar) {
        return sideFromPerimeterFormulaWithSides(forVar, null, null, null, null);
    }

    /**
     * Assembles x = ((a − b)² + c² − d²) / (2(a − b)). With a = 6, b = 4, c² = 9.25 and d² = 11.25
     * this gives (4 + 9.25 − 11.25) / (2 · 2) = 2 / 4 = 0.5. When a equals b the denominator is
     * zero.
     */
    public FormattedRow segmentXFormula(Expression sideA, Expression sideB, Expression sideC, Expression sideD) {
        ExpressionEditor builder = new ExpressionEditor(steps);
        builder.addToken(getLabel(Quantity2.SegmentX.ordinal()));
        builder.addToken(" = ");
        builder.addTokens(ExpressionTags.fractionTag);
        builder.addTokens(ExpressionTags.counterTag);
        // The literal "(" comes before slot a and ")" is added by hand after slot b. The bracket
        // policy therefore only decides whether each single value gets its own brackets.
        builder.addTokenWithPolicy("(", Quantity2.SideA.ordinal(), TokenSpan.BracketPolicy.IfNotSimpleOrRoot);
        builder.addTokenWithPolicy(" - ", Quantity2.SideB.ordinal(), TokenSpan.BracketPolicy.IfNotSimpleOrRoot);
        builder.addToken(")");
        builder.addTokens(ExpressionTags.powTag);
        builder.addToken("2");
        builder.addTokens(ExpressionTags.powEndTag);
        // The legs c and d are each followed by a power tag and use IfNotNaturalOrPI rather than
        // the IfNotSimpleOrRoot used for the bases.
        builder.addTokenWithPolicy(" + ", Quantity2.SideC.ordinal(), TokenSpan.BracketPolicy.IfNotNaturalOrPI);
        builder.addTokens(ExpressionTags.powTag);
        builder.addToken("2");
        builder.addTokens(ExpressionTags.powEndTag);
        builder.addTokenWithPolicy(" - ", Quantity2.SideD.ordinal(), TokenSpan.BracketPolicy.IfNotNaturalOrPI);
        builder.addTokens(ExpressionTags.powTag);
        builder.addToken("2");
        builder.addTokens(ExpressionTags.powEndTag);
        builder.addTokens(ExpressionTags.counterEndTag);
        builder.addTokens(ExpressionTags.denominatorTag);
        builder.addToken("2");
        // The denominator repeats the bracketed a − b right after the literal 2, so the factor of
        // 2 is written by juxtaposition with no multiplication sign.
        builder.addTokenWithPolicy("(", Quantity2.SideA.ordinal(), TokenSpan.BracketPolicy.IfNotSimpleOrRoot);
        builder.addTokenWithPolicy(" - ", Quantity2.SideB.ordinal(), TokenSpan.BracketPolicy.IfNotSimpleOrRoot);
        builder.addToken(")");
        builder.addTokens(ExpressionTags.denominatorEndTag);
        builder.addTokens(ExpressionTags.fractionEndTag);
        // Values are keyed by the same four side ordinals used in both the numerator and the
        // denominator. A single supplied a or b therefore fills both places where it appears.
        HashMap<Integer, Expression> subst = null;
        if (sideA != null || sideB != null || sideC != null || sideD != null) {
            subst = new HashMap<>();
            if (sideA != null)
                subst.put(Quantity2.SideA.ordinal(), sideA);
            if (sideB != null)
                subst.put(Quantity2.SideB.ordinal(), sideB);
            if (sideC != null)
                subst.put(Quantity2.SideC.ordinal(), sideC);
            if (sideD != null)
                subst.put(Quantity2.SideD.ordinal(), sideD);
        }
        return builder.buildWithValues(subst);
    }

    /**
     * Each ...Default method forwards all nulls to its full form, so the row is built with a null
     * substitution map. Only the symbolic layout is produced.
     */
    public FormattedRow areaFormulaDefault() {
        return areaFormula(null, null, null);
    }


    public FormattedRow heightFormulaDefault() {
        return heightFormula(null, null, null);
    }


    /**
     * Height from perimeter, area and legs, with no values substituted.
     */
    public FormattedRow heightFromPerimeterFormulaDefault() {
        return heightFromPerimeterFormula(null, null, null, null);
    }


    /**
     * Perimeter from area, height and legs, with no values substituted.
     */
    public FormattedRow perimeterFormulaDefault() {
        return perimeterFormula(null, null, null, null);
    }


    /**
     * Uses the cached perimeterB editor and builds it on first use if it does not exist yet.
     */
    public FormattedRow perimeterSumFormulaDefault() {
        return perimeterSumFormula(null, null, null, null);
    }


    public FormattedRow segmentFormulaByAnglesDefault() {
        return segmentFormulaByAngles(null, null, null, null);
    }


    public FormattedRow segmentXFormulaDefault() {
        return segmentXFormula(null, null, null, null);
    }


    /**
     * Uses the default quantity table from createFormulas. Both constructors set the inherited
     * steps field before any formula method can build an editor from it.
     */
    public ShapeModel() {
        this(createFormulas());
    }

    /**
     * Uses a caller-supplied table. Its entries must cover every Quantity2 ordinal that the
     * formula methods reference.
     */
    public ShapeModel(SolutionSteps steps) {
        this.steps = steps;
    }

    /**
     * Assembles Obw = 2P / h + c + d: the two bases together equal 2P / h, because P = (a + b) / 2
     * · h. With P = 15 and h = 3 the fraction is 10, so Obw = 10 + c + d.
     */
    public FormattedRow perimeterFormula(Expression area, Expression height, Expression sideC, Expression sideD) {
        ExpressionEditor builder = new ExpressionEditor(steps);
        builder.addToken(getLabel(Quantity2.Perimeter.ordinal()));
        builder.addToken(" = ");
        builder.addTokens(ExpressionTags.fractionTag);
        builder.addTokens(ExpressionTags.counterTag);
        builder.addToken("2");
        builder.addTokenWithPolicy("*", Quantity2.Area.ordinal(), TokenSpan.BracketPolicy.IfNotSimpleOrRoot);
        builder.addTokens(ExpressionTags.counterEndTag);
        // The height fills the whole denominator and uses NotDisplay, a different policy from the
        // IfNotSimpleOrRoot used for P in the numerator.
        builder.addTokensWithPolicy(ExpressionTags.denominatorTag, Quantity2.Height.ordinal(), TokenSpan.BracketPolicy.NotDisplay);
        builder.addTokens(ExpressionTags.denominatorEndTag);
        builder.addTokens(ExpressionTags.fractionEndTag);
        builder.addTokenWithPolicy(" + ", Quantity2.SideC.ordinal(), TokenSpan.BracketPolicy.IfNotSimpleOrRoot);
        builder.addTokenWithPolicy(" + ", Quantity2.SideD.ordinal(), TokenSpan.BracketPolicy.IfNotSimpleOrRoot);

        HashMap<Integer, Expression> subst = null;
        if (area != null || height != null || sideC != null || sideD != null) {
            subst = new HashMap<>();
            if (area != null)
                subst.put(Quantity2.Area.ordinal(), area);
            if (height != null)
                subst.put(Quantity2.Height.ordinal(), height);
            if (sideC != null)
                subst.put(Quantity2.SideC.ordinal(), sideC);
            if (sideD != null)
                subst.put(Quantity2.SideD.ordinal(), sideD);
        }
        return builder.buildWithValues(subst);
    }

    /**
     * Obw = a + b + c + d. With a = 6, b = 4, c = 3.04 and d = 3.35 the sum is 16.39. Unlike the
     * other methods, it reuses one editor, and only the substitution map changes between calls.
     */
    public FormattedRow perimeterSumFormula(Expression SideA, Expression SideB, Expression SideC, Expression SideD) {
        // The null check makes the build happen once per instance. Later calls skip straight to
        // substitution with the tokens built the first time.
        if (perimeterB == null) {
            perimeterB = new ExpressionEditor(steps);
            perimeterB.addToken(getLabel(Quantity2.Perimeter.ordinal()));
            perimeterB.addTokenWithPolicy(" = ", Quantity2.SideA.ordinal(), TokenSpan.BracketPolicy.IfNotSimpleOrRoot);
            perimeterB.addTokenWithPolicy(" + ", Quantity2.SideB.ordinal(), TokenSpan.BracketPolicy.IfNotSimpleOrRoot);
            perimeterB.addTokenWithPolicy(" + ", Quantity2.SideC.ordinal(), TokenSpan.BracketPolicy.IfNotSimpleOrRoot);
            perimeterB.addTokenWithPolicy(" + ", Quantity2.SideD.ordinal(), TokenSpan.BracketPolicy.IfNotSimpleOrRoot);
        }
        HashMap<Integer, Expression> subst = null;
        if (SideA != null || SideB != null || SideC != null || SideD != null) {
            subst = new HashMap<>();
            if (SideA != null)
                subst.put(Quantity2.SideA.ordinal(), SideA);
            if (SideB != null)
                subst.put(Quantity2.SideB.ordinal(), SideB);
            if (SideC != null)
                subst.put(Quantity2.SideC.ordinal(), SideC);
            if (SideD != null)
                subst.put(Quantity2.SideD.ordinal(), SideD);
        }
        return perimeterB.buildWithValues(subst);

    }

    /**
     * Assembles x = (a − b) · tg β / (tg α + tg β) and labels the row with the SegmentX symbol.
     * With a − b = 2 and α = β = 45°, both tangents are 1, so x = 2 · 1 / 2 = 1.
     */
    public FormattedRow segmentFormulaByAngles(Expression sideA, Expression sideB, Expression alpha, Expression beta) {
        ExpressionEditor builder = new ExpressionEditor(steps);
        builder.addToken(getLabel(Quantity2.SegmentX.ordinal()));
        builder.addToken(" = ");
        builder.addTokens(ExpressionTags.fractionTag);
        builder.addTokens(ExpressionTags.counterTag);
        builder.addTokenWithPolicy("(", Quantity2.SideA.ordinal(), TokenSpan.BracketPolicy.IfNotSimpleOrRoot);
        builder.addTokenWithPolicy(" - ", Quantity2.SideB.ordinal(), TokenSpan.BracketPolicy.IfNotSimpleOrRoot);
        builder.addToken(")");
        builder.addToken(" * ");
        // The angle slots follow the literal "tg" and use NotDisplay. Slot β appears twice, once
        // in the numerator and once in the denominator, and both take the same substituted value.
        builder.addTokenWithPolicy("tg", Quantity2.Beta.ordinal(), TokenSpan.BracketPolicy.NotDisplay);
        builder.addTokens(ExpressionTags.counterEndTag);
        builder.addTokens(ExpressionTags.denominatorTag);
        builder.addTokenWithPolicy("tg", Quantity2.Alpha.ordinal(), TokenSpan.BracketPolicy.NotDisplay);
        builder.addToken(" + ");
        builder.addTokenWithPolicy("tg", Quantity2.Beta.ordinal(), TokenSpan.BracketPolicy.NotDisplay);
        builder.addTokens(ExpressionTags.denominatorEndTag);
        builder.addTokens(ExpressionTags.fractionEndTag);
        HashMap<Integer, Expression> subst = null;
        if (sideA != null || sideB != null || alpha != null || beta != null) {
            subst = new HashMap<>();
            if (sideA != null)
                subst.put(Quantity2.SideA.ordinal(), sideA);
            if (sideB != null)
                subst.put(Quantity2.SideB.ordinal(), sideB);
            if (alpha != null)
                subst.put(Quantity2.Alpha.ordinal(), alpha);
            if (beta != null)
                subst.put(Quantity2.Beta.ordinal(), beta);
        }

        return builder.buildWithValues(subst);
    }

    /**
     * Builds the relation between the two bases and the segments x and y, a = b + x + y, solved
     * for forVar. The arguments m, k and l fill the first, second and third slot on the right
     * side, in that order. For SideA with b = 4, x = 0.5 and y = 1.5, this gives a = 6.
     */
    public FormattedRow linearSideFormula(int forVar, Expression m, Expression k, Expression l) {
        // forVar must be a valid ordinal, or the array lookup throws
        // ArrayIndexOutOfBoundsException.
        Quantity2 qtt = Quantity2.values()[forVar];

        Quantity2 result = null;
        Quantity2 border1 = null;
        Quantity2 border2 = null;

        // Subtraction is the default because three of the four targets are a minus the rest. Only
        // SideA switches the separator to addition.
        String sep = " - ";


        // Only SideA, SideB, SegmentX and SegmentY are handled. For any other quantity, result and
        // the borders stay null and the ordinal calls below throw NullPointerException. For
        // example, SegmentX gives x = a − b − y, which is 6 − 4 − 1.5 = 0.5.
        switch (qtt) {
            case SideA:
                result = Quantity2.SideB;
                border1 = Quantity2.SegmentX;
                border2 = Quantity2.SegmentY;
                sep = " + ";
                break;
            case SideB:
                result = Quantity2.SideA;
                border1 = Quantity2.SegmentX;
                border2 = Quantity2.SegmentY;
                break;
            case SegmentX:
                result = Quantity2.SideA;
                border1 = Quantity2.SideB;
                border2 = Quantity2.SegmentY;
                break;
            case SegmentY:
                result = Quantity2.SideA;
                border1 = Quantity2.SideB;
                border2 = Quantity2.SegmentX;
                break;
        }

        ExpressionEditor builder = new ExpressionEditor(steps);
        builder.addToken(getLabel(forVar));
        // The first right-hand slot takes result, and the same sep joins both borders. The SideB
        // target therefore reads b = a − x − y.
        builder.addTokenWithPolicy(" = ", result.ordinal(), TokenSpan.BracketPolicy.IfNotSimpleOrRoot);
        builder.addTokenWithPolicy(sep, border1.ordinal(), TokenSpan.BracketPolicy.IfNotSimpleOrRoot);
        builder.addTokenWithPolicy(sep, border2.ordinal(), TokenSpan.BracketPolicy.IfNotSimpleOrRoot);

        // Keys come from the slots chosen by the switch, not fixed quantities. The same argument m
        // fills a when solving for b but fills b when solving for a.
        HashMap<Integer, Expression> subst = null;
        if (m != null || k != null || l != null) {
            subst = new HashMap<>();
            if (m != null)
                subst.put(result.ordinal(), m);
            if (k != null)
                subst.put(border1.ordinal(), k);
            if (l != null)
                subst.put(border2.ordinal(), l);
        }
        return builder.buildWithValues(subst);
    }

    /**
     * Assembles base = 2P / h − other base. Passing SideA subtracts b, and any other forVar
     * subtracts a. With P = 15, h = 3 and b = 4, this gives a = 10 − 4 = 6. sideWithout fills the
     * subtracted base.
     */
    public FormattedRow sideFromAreaFormulaWithSides(int forVar, Expression area, Expression height, Expression sideWithout) {
        // The check accepts only SideA as the special case, so SideB and any other ordinal both
        // lead to subtracting a.
        int result = forVar == Quantity2.SideA.ordinal() ? Quantity2.SideB.ordinal() : Quantity2.SideA.ordinal();
        ExpressionEditor builder = new ExpressionEditor(steps);

        builder.addToken(getLabel(forVar));
        builder.addToken(" = ");
        builder.addTokens(ExpressionTags.fractionTag);
        builder.addTokens(ExpressionTags.counterTag);
        builder.addToken("2");
        builder.addTokenWithPolicy("*", Quantity2.Area.ordinal(), TokenSpan.BracketPolicy.IfNotSimpleOrRoot);
        builder.addTokens(ExpressionTags.counterEndTag);
        // As in perimeterFormula, the height fills the whole denominator and uses the NotDisplay
        // policy.
        builder.addTokensWithPolicy(ExpressionTags.denominatorTag, Quantity2.Height.ordinal(), TokenSpan.BracketPolicy.NotDisplay);
        builder.addTokens(ExpressionTags.denominatorEndTag);
        builder.addTokens(ExpressionTags.fractionEndTag);
        // The subtracted base follows the fraction. Its slot ordinal is the value picked above, so
        // the same index keys sideWithout in the map.
        builder.addTokenWithPolicy(" - ", result, TokenSpan.BracketPolicy.IfNotSimpleOrRoot);
        HashMap<Integer, Expression> subst = null;
        if (area != null || height != null || sideWithout != null) {
            subst = new HashMap<>();
            if (area != null)
                subst.put(Quantity2.Area.ordinal(), area);
            if (height != null)
                subst.put(Quantity2.Height.ordinal(), height);
            if (sideWithout != null)
                subst.put(result, sideWithout);
        }
        return builder.buildWithValues(subst);
    }

    /**
     * Area from perimeter, height and legs, with no values substituted.
     */
    public FormattedRow areaFromPerimeterFormula() {
        return areaFromPerimeterFormula(null, null, null, null);
    }

    /**
     * Solves the perimeter for one side: side = Obw − the other three. The arguments a, a2 and a3
     * fill the three subtracted slots in the order the switch picks. For SideC these are a, b and
     * d, so with Obw = 16.39, a = 6, b = 4 and d = 3.35 the result is c = 3.04.
     */
    public FormattedRow sideFromPerimeterFormulaWithSides(int forVar, Expression perimeter, Expression a, Expression a2, Expression a3) {
        // An out-of-range forVar throws ArrayIndexOutOfBoundsException here.
        Quantity2 qtt = Quantity2.values()[forVar];
        Quantity2 m = null;
        Quantity2 k = null;
        Quantity2 l = null;

        // Only the four sides are handled. For any other quantity, m, k and l stay null and the
        // ordinal calls below throw NullPointerException. The order is always the remaining sides
        // in ascending order from SideA.
        switch (qtt) {
            case SideA:
                m = Quantity2.SideB;
                k = Quantity2.SideC;
                l = Quantity2.SideD;
                break;
            case SideB:
                m = Quantity2.SideA;
                k = Quantity2.SideC;
                l = Quantity2.SideD;
                break;
            case SideC:
                m = Quantity2.SideA;
                k = Quantity2.SideB;
                l = Quantity2.SideD;
                break;
            case SideD:
                m = Quantity2.SideA;
                k = Quantity2.SideB;
                l = Quantity2.SideC;
                break;
        }
        ExpressionEditor builder = new ExpressionEditor(steps);
        builder.addToken(getLabel(forVar));
        // The perimeter slot follows " = ", and each remaining side is subtracted in turn.
        builder.addTokenWithPolicy(" = ", Quantity2.Perimeter.ordinal(), TokenSpan.BracketPolicy.IfNotSimpleOrRoot);
        builder.addTokenWithPolicy(" - ", m.ordinal(), TokenSpan.BracketPolicy.IfNotSimpleOrRoot);
        builder.addTokenWithPolicy(" - ", k.ordinal(), TokenSpan.BracketPolicy.IfNotSimpleOrRoot);
        builder.addTokenWithPolicy(" - ", l.ordinal(), TokenSpan.BracketPolicy.IfNotSimpleOrRoot);

        // The keys are the ordinals picked by the switch. The meaning of a, a2 and a3 therefore
        // changes with forVar.
        HashMap<Integer, Expression> subst = null;
        if (perimeter != null || a != null || a2 != null || a3 != null) {
            subst = new HashMap<>();
            if (perimeter != null)
                subst.put(Quantity2.Perimeter.ordinal(), perimeter);

            if (a != null)
                subst.put(m.ordinal(), a);
            if (a2 != null)
                subst.put(k.ordinal(), a2);
            if (a3 != null)
                subst.put(l.ordinal(), a3);
        }
        return builder.buildWithValues(subst);
    }

    /**
     * Assembles P = h · (Obw − c − d) / 2, because Obw − c − d equals a + b. With h = 3, Obw =
     * 16.39, c = 3.04 and d = 3.35 the bracket is 10 and P = 15.
     */
    public FormattedRow areaFromPerimeterFormula(Expression perimeter, Expression height, Expression sideC, Expression sideD) {
        ExpressionEditor builder = new ExpressionEditor(steps);

        builder.addToken(getLabel(Quantity2.Area.ordinal()));
        builder.addToken(" = ");
        builder.addTokens(ExpressionTags.fractionTag);
        builder.addTokensWithPolicy(ExpressionTags.counterTag, Quantity2.Height.ordinal(), TokenSpan.BracketPolicy.IfNotSimpleOrRoot);
        builder.addToken("*");
        // The literal "(" opens before the perimeter slot, which uses NotDisplay, and ")" is added
        // by hand after slot d. The whole of Obw − c − d therefore sits inside one pair of
        // brackets in the numerator.
        builder.addTokenWithPolicy("(", Quantity2.Perimeter.ordinal(), TokenSpan.BracketPolicy.NotDisplay);
        builder.addTokenWithPolicy(" - ", Quantity2.SideC.ordinal(), TokenSpan.BracketPolicy.IfNotSimpleOrRoot);
        builder.addTokenWithPolicy(" - ", Quantity2.SideD.ordinal(), TokenSpan.BracketPolicy.IfNotSimpleOrRoot);
        builder.addToken(")");
        builder.addTokens(ExpressionTags.counterEndTag);
        builder.addTokens(ExpressionTags.denominatorTag);
        builder.addToken("2");
        builder.addTokens(ExpressionTags.denominatorEndTag);
        builder.addTokens(ExpressionTags.fractionEndTag);
        HashMap<Integer, Expression> subst = null;
        if (perimeter != null || height != null || sideC != null || sideD != null) {
            subst = new HashMap<>();
            if (perimeter != null)
                subst.put(Quantity2.Perimeter.ordinal(), perimeter);
            if (height != null)
                subst.put(Quantity2.Height.ordinal(), height);
            if (sideC != null)
                subst.put(Quantity2.SideC.ordinal(), sideC);
            if (sideD != null)
                subst.put(Quantity2.SideD.ordinal(), sideD);
        }

        return builder.buildWithValues(subst);
    }

    /**
     * Assembles h = 2P / (Obw − c − d), the height from the area and the bases' sum rebuilt from
     * the perimeter. With P = 15 and Obw − c − d = 10, this gives h = 3.
     */
    public FormattedRow heightFromPerimeterFormula(Expression perimeter, Expression area, Expression sideC, Expression sideD) {
        ExpressionEditor builder = new ExpressionEditor(steps);
        builder.addToken(getLabel(Quantity2.Height.ordinal()));
        builder.addToken(" = ");
        builder.addTokens(ExpressionTags.fractionTag);
        builder.addTokens(ExpressionTags.counterTag);
        builder.addToken("2");
        builder.addTokenWithPolicy("*", Quantity2.Area.ordinal(), TokenSpan.BracketPolicy.IfNotSimpleOrRoot);
        builder.addTokens(ExpressionTags.counterEndTag);
        // The denominator opens with the perimeter slot, and the legs are subtracted inside it.
        // This makes Obw − c − d the whole denominator without literal brackets.
        builder.addTokensWithPolicy(ExpressionTags.denominatorTag, Quantity2.Perimeter.ordinal(), TokenSpan.BracketPolicy.NotDisplay);
        builder.addTokenWithPolicy(" - ", Quantity2.SideC.ordinal(), TokenSpan.BracketPolicy.IfNotSimpleOrRoot);
        builder.addTokenWithPolicy(" - ", Quantity2.SideD.ordinal(), TokenSpan.BracketPolicy.IfNotSimpleOrRoot);
        builder.addTokens(ExpressionTags.denominatorEndTag);
        builder.addTokens(ExpressionTags.fractionEndTag);

        HashMap<Integer, Expression> subst = null;
        if (perimeter != null || area != null || sideC != null || sideD != null) {
            subst = new HashMap<>();
            if (perimeter != null)
                subst.put(Quantity2.Perimeter.ordinal(), perimeter);
            if (area != null)
                subst.put(Quantity2.Area.ordinal(), area);
            if (sideC != null)
                subst.put(Quantity2.SideC.ordinal(), sideC);
            if (sideD != null)
                subst.put(Quantity2.SideD.ordinal(), sideD);
        }
        return builder.buildWithValues(subst);

    }

    // One leg from the perimeter: both bases come from area and height, the other leg is subtracted
    public FormattedRow lastSideFormula(int forVar, Expression perimeter, Expression area, Expression height, Expression sideF) {
        // Passing SideC subtracts d, and any other forVar subtracts c. With Obw = 16.39, P = 15, h
        // = 3 and d = 3.35, the row gives c = 16.39 − 10 − 3.35 = 3.04. sideF fills the subtracted
        // leg.
        int without = forVar == Quantity2.SideC.ordinal() ? Quantity2.SideD.ordinal() : Quantity2.SideC.ordinal();

        ExpressionEditor builder = new ExpressionEditor(steps);
        builder.addToken(getLabel(forVar));
        // The perimeter slot uses NotDisplay, and the minus is added as plain text. The fraction
        // 2P / h therefore follows as the subtracted sum of both bases.
        builder.addTokenWithPolicy(" = ", Quantity2.Perimeter.ordinal(), TokenSpan.BracketPolicy.NotDisplay);
        builder.addToken(" - ");
        builder.addTokens(ExpressionTags.fractionTag);
        builder.addTokens(ExpressionTags.counterTag);
        builder.addToken("2");
        builder.addTokenWithPolicy("*", Quantity2.Area.ordinal(), TokenSpan.BracketPolicy.IfNotSimpleOrRoot);
        builder.addTokens(ExpressionTags.counterEndTag);
        builder.addTokensWithPolicy(ExpressionTags.denominatorTag, Quantity2.Height.ordinal(), TokenSpan.BracketPolicy.NotDisplay);
        builder.addTokens(ExpressionTags.denominatorEndTag);
        builder.addTokens(ExpressionTags.fractionEndTag);
        builder.addTokenWithPolicy(" - ", without, TokenSpan.BracketPolicy.IfNotSimpleOrRoot);

        HashMap<Integer, Expression> subst = null;
        if (area != null || height != null || perimeter != null || sideF != null) {
            subst = new HashMap<>();
            if (area != null)
                subst.put(Quantity2.Area.ordinal(), area);
            if (height != null)
                subst.put(Quantity2.Height.ordinal(), height);
            if (perimeter != null)
                subst.put(Quantity2.Perimeter.ordinal(), perimeter);
            if (sideF != null)
                subst.put(without, sideF);
        }
        return builder.buildWithValues(subst);
    }

    /**
     * Gives the leg formula from perimeter, area, height and the other leg, with no values. forVar
     * follows the same SideC rule as lastSideFormula.
     */
    public FormattedRow oppositeSideFormula(int forVar) {
        return lastSideFormula(forVar, null, null, null, null);
    }
}
