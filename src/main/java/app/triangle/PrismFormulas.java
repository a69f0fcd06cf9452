/*
 * Builds display rows for the formulas of a prism whose base area is a²√3/4 and which has three
 * equal lateral faces, which is a regular triangular prism. Two static factories produce the
 * translated label map and the symbol table (symbol, color and measure kind per PrismProperty
 * ordinal). The constructor stores both, and every formula method then builds an ExpressionEditor
 * on that symbol table. Each formula method appends literal tokens and structural tags (fraction,
 * numerator, denominator, power, root) in reading order, attaches property ordinals as value
 * slots, and passes a map from ordinal to supplied Expression to buildWithValues. The no-argument
 * overloads pass nulls, so the same layout is built with no values supplied.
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
 * Suppresses Android lint's advice to replace the HashMap<Integer, Expression> value maps built in
 * each formula method with a SparseArray.
 */
@SuppressLint("UseSparseArrays")
public class PrismFormulas extends ExpressionFormatter {
    /**
     * Keeps the symbol table and label map for the inherited formatting code. Every
     * ExpressionEditor below is built on this.steps, so each property ordinal used in a formula
     * must be registered there; buildSymbols registers all six used in this class.
     */
    public PrismFormulas(SolutionSteps steps,LinkedHashMap<Integer,String> labels) {
        this.steps = steps;
        this.labels = labels;
    }

    /**
     * Keys are PrismProperty ordinals, the same ids the formula methods use. LinkedHashMap keeps
     * insertion order, so iteration yields edge and height first, then the whole-solid values,
     * then base and face values, and the four angles last. Each label text goes through
     * Translator.translate.
     */
    public static LinkedHashMap<Integer, String> buildLabels() {
        LinkedHashMap<Integer, String> labels = new LinkedHashMap<>();
        labels.put(PrismProperty.SideLength.ordinal(), Translator.translate("Krawędź podstawy"));
        labels.put(PrismProperty.Height.ordinal(), Translator.translate("Wysokość"));

        labels.put(PrismProperty.Volume.ordinal(), Translator.translate("Objętość"));
        labels.put(PrismProperty.Area.ordinal(), Translator.translate("Pole powierzchni"));
        labels.put(PrismProperty.SpaceDiagonal.ordinal(), Translator.translate("Przekątna bryły"));

        labels.put(PrismProperty.BaseArea.ordinal(), Translator.translate("Pole podstawy"));
        labels.put(PrismProperty.BaseHeight.ordinal(), Translator.translate("Wysokość podstawy"));
        labels.put(PrismProperty.BasePerimeter.ordinal(), Translator.translate("Obwód podstawy"));
        labels.put(PrismProperty.FaceArea.ordinal(), Translator.translate("Pole ściany bocznej"));
        labels.put(PrismProperty.FaceDiagonal.ordinal(), Translator.translate("Przekątna ściany bocznej"));

        labels.put(PrismProperty.SpaceDiagonalAndBaseAngle.ordinal(), Translator.translate("Kąt między przekątną a podstawą"));
        labels.put(PrismProperty.SpaceDiagonalAndHeightAngle.ordinal(), Translator.translate("Kąt między przekątną a wysokością"));
        labels.put(PrismProperty.FaceDiagonalAndBaseAngle.ordinal(), Translator.translate("Kąt między przekątną ściany bocznej a podstawą"));
        labels.put(PrismProperty.FaceDiagonalAndHeightAngle.ordinal(), Translator.translate("Kąt między przekątną ściany bocznej a wysokością"));
        return labels;
    }

    /**
     * Registers, for each of the fourteen properties labelled in buildLabels, its translated
     * symbol, display color and MeasureKind under the same ordinal key. The formula methods use
     * that key both to fetch the heading symbol through symbolOf and as the slot id for values.
     */
    public static SolutionSteps buildSymbols() {
        SolutionSteps s = new SolutionSteps();
        s.add(PrismProperty.SideLength.ordinal(), new String[] { Translator.translate("a") }, ShapeFormulas.orangeColor(), MeasureKind.Side);
        s.add(PrismProperty.Height.ordinal(), new String[] { Translator.translate("H") }, ShapeFormulas.lightBlueColor(), MeasureKind.Side);

        s.add(PrismProperty.Volume.ordinal(), new String[] { Translator.translate("V") }, ShapeFormulas.warnColor(), MeasureKind.Area);
        s.add(PrismProperty.Area.ordinal(), new String[] { Translator.translate("P") }, ShapeFormulas.redColor(), MeasureKind.Area);
        s.add(PrismProperty.SpaceDiagonal.ordinal(), new String[] { Translator.translate("d") }, ShapeFormulas.defaultColor(), MeasureKind.Side);

        // Subscript ₁ marks the base quantities and ₂ marks the lateral-face quantities, so P, P₁
        // and P₂ remain distinct symbols while sharing the red color.
        s.add(PrismProperty.BaseArea.ordinal(), new String[] { Translator.translate("P₁") }, ShapeFormulas.redColor(), MeasureKind.Area);
        s.add(PrismProperty.BaseHeight.ordinal(), new String[] { Translator.translate("h₁") }, ShapeFormulas.lightBlueColor(), MeasureKind.Side);
        s.add(PrismProperty.BasePerimeter.ordinal(), new String[] { Translator.translate("O₁") }, ShapeFormulas.accentColor(), MeasureKind.Area);
        s.add(PrismProperty.FaceArea.ordinal(), new String[] { Translator.translate("P₂") }, ShapeFormulas.redColor(), MeasureKind.Area);
        s.add(PrismProperty.FaceDiagonal.ordinal(), new String[] { Translator.translate("d₂") }, ShapeFormulas.defaultColor(), MeasureKind.Side);

        // The four angle properties share the violet color and the Angle kind and differ only in
        // their Greek symbol.
        s.add(PrismProperty.SpaceDiagonalAndBaseAngle.ordinal(), new String[] { Translator.translate("α") }, ShapeFormulas.violetColor(), MeasureKind.Angle);
        s.add(PrismProperty.SpaceDiagonalAndHeightAngle.ordinal(), new String[] { Translator.translate("β") }, ShapeFormulas.violetColor(), MeasureKind.Angle);
        s.add(PrismProperty.FaceDiagonalAndBaseAngle.ordinal(), new String[] { Translator.translate("γ") }, ShapeFormulas.violetColor(), MeasureKind.Angle);
        s.add(PrismProperty.FaceDiagonalAndHeightAngle.ordinal(), new String[] { Translator.translate("δ") }, ShapeFormulas.violetColor(), MeasureKind.Angle);
        return s;
    }

    /**
     * Builds P₁ = (P − 3·P₂)/2: subtract the three lateral faces from the total area and split the
     * rest between the two bases. For P = 60 and P₂ = 15 it reads (60 − 45)/2 = 7.5.
     */
    public FormattedRow baseAreaFromAreaAndFaceArea(Expression area,Expression faceArea) {
        ExpressionEditor e = new ExpressionEditor(this.steps);
        e.addToken(symbolOf(PrismProperty.BaseArea.ordinal()));
        e.addToken(" = ");
        e.addTokens(ExpressionTags.fractionTag);
        // Each WithPolicy call places the property's slot right after the given token or tag. Here
        // P follows the numerator tag, and below P₂ follows the "*" token, giving 3*P₂. Slots that
        // open a fraction part use NotDisplay, and slots after a "*" use IfNotSimpleOrRoot.
        e.addTokensWithPolicy(ExpressionTags.counterTag, PrismProperty.Area.ordinal(), TokenSpan.BracketPolicy.NotDisplay);
        e.addToken("-");
        e.addToken("3");
        e.addTokenWithPolicy("*", PrismProperty.FaceArea.ordinal(), TokenSpan.BracketPolicy.IfNotSimpleOrRoot);
        e.addTokens(ExpressionTags.counterEndTag);
        e.addTokens(ExpressionTags.denominatorTag);
        e.addToken("2");
        e.addTokens(ExpressionTags.denominatorEndTag);
        e.addTokens(ExpressionTags.fractionEndTag);
        // The map stays null when neither argument is given, as with the no-argument overload.
        // Otherwise it holds only the non-null arguments keyed by ordinal, so one known value can
        // be passed while the other slot gets no entry. Every formula method below repeats this
        // pattern.
        HashMap<Integer, Expression> data = null;
        if (area != null || faceArea != null) {
            data = new HashMap<>();
            if (area != null) data.put(PrismProperty.Area.ordinal(), area);
            if (faceArea != null) data.put(PrismProperty.FaceArea.ordinal(), faceArea);
        }
        return e.buildWithValues(data);
    }

    /**
     * Builds P = 2·P₁ + 3·P₂, which is the relation the two neighbouring methods solve for P₁ and
     * P₂. P₁ = 7.5 and P₂ = 15 give 15 + 45 = 60.
     */
    public FormattedRow areaFromBaseAreaAndFaceArea(Expression baseArea,Expression faceArea) {
        ExpressionEditor e = new ExpressionEditor(this.steps);
        e.addToken(symbolOf(PrismProperty.Area.ordinal()));
        e.addToken(" = ");
        e.addToken("2");
        e.addTokenWithPolicy("*", PrismProperty.BaseArea.ordinal(), TokenSpan.BracketPolicy.IfNotSimpleOrRoot);
        e.addToken("+");
        e.addToken("3");
        e.addTokenWithPolicy("*", PrismProperty.FaceArea.ordinal(), TokenSpan.BracketPolicy.IfNotSimpleOrRoot);
        HashMap<Integer, Expression> data = null;
        if (baseArea != null || faceArea != null) {
            data = new HashMap<>();
            if (baseArea != null) data.put(PrismProperty.BaseArea.ordinal(), baseArea);
            if (faceArea != null) data.put(PrismProperty.FaceArea.ordinal(), faceArea);
        }
        return e.buildWithValues(data);
    }

    /**
     * Builds P = a²√3/2 + 3·a·H: two bases of area a²√3/4 each, plus three a×H rectangles. For a =
     * 2 and H = 5 it gives 2√3 + 30.
     */
    public FormattedRow areaFromSideAndHeight(Expression sideLength,Expression height) {
        ExpressionEditor e = new ExpressionEditor(this.steps);
        e.addToken(symbolOf(PrismProperty.Area.ordinal()));
        e.addToken(" = ");
        e.addTokens(ExpressionTags.fractionTag);
        // The side slot is the base of the power, so it uses IfNotNaturalOrPI instead of the
        // product policy used for 3*a*H below.
        e.addTokensWithPolicy(ExpressionTags.counterTag, PrismProperty.SideLength.ordinal(), TokenSpan.BracketPolicy.IfNotNaturalOrPI);
        e.addTokens(ExpressionTags.powTag);
        e.addToken("2");
        e.addTokens(ExpressionTags.powEndTag);
        e.addToken("*");
        e.addTokens(ExpressionTags.sqrtTag);
        e.addToken("3");
        e.addTokens(ExpressionTags.sqrtEndTag);
        e.addTokens(ExpressionTags.counterEndTag);
        e.addTokens(ExpressionTags.denominatorTag);
        e.addToken("2");
        e.addTokens(ExpressionTags.denominatorEndTag);
        e.addTokens(ExpressionTags.fractionEndTag);
        e.addToken(" + ");
        e.addToken("3");
        // Two chained slots follow: SideLength after the first "*" and Height after the second,
        // giving 3*a*H.
        e.addTokenWithPolicy("*", PrismProperty.SideLength.ordinal(), TokenSpan.BracketPolicy.IfNotSimpleOrRoot);
        e.addTokenWithPolicy("*", PrismProperty.Height.ordinal(), TokenSpan.BracketPolicy.IfNotSimpleOrRoot);

        HashMap<Integer, Expression> data = null;
        if (sideLength != null || height != null) {
            data = new HashMap<>();
            if (sideLength != null) data.put(PrismProperty.SideLength.ordinal(), sideLength);
            if (height != null) data.put(PrismProperty.Height.ordinal(), height);
        }
        return e.buildWithValues(data);
    }

    /**
     * Builds P₂ = (P − 2·P₁)/3, which assumes the three lateral faces are equal, as
     * areaFromBaseAreaAndFaceArea does. P = 60 and P₁ = 7.5 give (60 − 15)/3 = 15.
     */
    public FormattedRow faceAreaFromAreaAndBaseArea(Expression area,Expression baseArea) {
        ExpressionEditor e = new ExpressionEditor(this.steps);
        e.addToken(symbolOf(PrismProperty.FaceArea.ordinal()));
        e.addToken(" = ");
        e.addTokens(ExpressionTags.fractionTag);
        e.addTokensWithPolicy(ExpressionTags.counterTag, PrismProperty.Area.ordinal(), TokenSpan.BracketPolicy.NotDisplay);
        e.addToken("-");
        e.addToken("2");
        e.addTokenWithPolicy("*", PrismProperty.BaseArea.ordinal(), TokenSpan.BracketPolicy.IfNotSimpleOrRoot);
        e.addTokens(ExpressionTags.counterEndTag);
        e.addTokens(ExpressionTags.denominatorTag);
        e.addToken("3");
        e.addTokens(ExpressionTags.denominatorEndTag);
        e.addTokens(ExpressionTags.fractionEndTag);

        HashMap<Integer, Expression> data = null;
        if (area != null || baseArea != null) {
            data = new HashMap<>();
            if (area != null) data.put(PrismProperty.Area.ordinal(), area);
            if (baseArea != null) data.put(PrismProperty.BaseArea.ordinal(), baseArea);
        }
        return e.buildWithValues(data);
    }

    /**
     * Builds H = P/(3a) − a√3/6, which is areaFromSideAndHeight solved for H by dividing P −
     * a²√3/2 = 3aH by 3a. For a = 2 and P = 2√3 + 30 the first fraction is √3/3 + 5 and the second
     * is √3/3, leaving 5.
     */
    public FormattedRow heightFromAreaAndSide(Expression area,Expression sideLength) {
        ExpressionEditor e = new ExpressionEditor(this.steps);
        e.addToken(symbolOf(PrismProperty.Height.ordinal()));
        e.addToken(" = ");
        e.addTokens(ExpressionTags.fractionTag);
        e.addTokensWithPolicy(ExpressionTags.counterTag, PrismProperty.Area.ordinal(), TokenSpan.BracketPolicy.NotDisplay);
        e.addTokens(ExpressionTags.counterEndTag);
        e.addTokens(ExpressionTags.denominatorTag);
        e.addToken("3");
        e.addTokenWithPolicy("*", PrismProperty.SideLength.ordinal(), TokenSpan.BracketPolicy.IfNotSimpleOrRoot);
        e.addTokens(ExpressionTags.denominatorEndTag);
        e.addTokens(ExpressionTags.fractionEndTag);
        // The side slot appears in both fractions, while the value map holds a single SideLength
        // entry for the two of them.
        e.addToken(" - ");
        e.addTokens(ExpressionTags.fractionTag);
        e.addTokensWithPolicy(ExpressionTags.counterTag, PrismProperty.SideLength.ordinal(), TokenSpan.BracketPolicy.IfNotSimpleOrRoot);
        e.addToken("*");
        e.addTokens(ExpressionTags.sqrtTag);
        e.addToken("3");
        e.addTokens(ExpressionTags.sqrtEndTag);
        e.addTokens(ExpressionTags.counterEndTag);
        e.addTokens(ExpressionTags.denominatorTag);
        e.addToken("6");
        e.addTokens(ExpressionTags.denominatorEndTag);
        e.addTokens(ExpressionTags.fractionEndTag);

        HashMap<Integer, Expression> data = null;
        if (area != null || sideLength != null) {
            data = new HashMap<>();
            if (area != null) data.put(PrismProperty.Area.ordinal(), area);
            if (sideLength != null) data.put(PrismProperty.SideLength.ordinal(), sideLength);
        }
        return e.buildWithValues(data);
    }

    /**
     * Formula-only overloads. Each passes null for both values, so the two-argument method builds
     * its layout with a null value map.
     */
    public FormattedRow baseAreaFromAreaAndFaceArea() { return baseAreaFromAreaAndFaceArea(null,null); }
    public FormattedRow areaFromBaseAreaAndFaceArea() { return areaFromBaseAreaAndFaceArea(null,null); }
    public FormattedRow areaFromSideAndHeight() { return areaFromSideAndHeight(null,null); }
    public FormattedRow faceAreaFromAreaAndBaseArea() { return faceAreaFromAreaAndBaseArea(null,null); }
    public FormattedRow heightFromAreaAndSide() { return heightFromAreaAndSide(null,null); }
    public FormattedRow heightFromVolumeAndSide() { return heightFromVolumeAndSide(null,null); }
    public FormattedRow sideFromVolumeAndHeight() { return sideFromVolumeAndHeight(null,null); }
    public FormattedRow volumeFromBaseAreaAndHeight() { return volumeFromBaseAreaAndHeight(null,null); }
    public FormattedRow volumeFromSideAndHeight() { return volumeFromSideAndHeight(null,null); }

    /**
     * Builds H = 4V/(a²√3), which is volumeFromSideAndHeight solved for H. For a = 2 and V = 5√3
     * it gives 20√3/(4√3) = 5.
     */
    public FormattedRow heightFromVolumeAndSide(Expression volume,Expression sideLength) {
        ExpressionEditor e = new ExpressionEditor(this.steps);
        e.addToken(symbolOf(PrismProperty.Height.ordinal()));
        e.addToken(" = ");
        e.addTokens(ExpressionTags.fractionTag);
        e.addTokens(ExpressionTags.counterTag);
        e.addToken("4");
        e.addTokenWithPolicy("*", PrismProperty.Volume.ordinal(), TokenSpan.BracketPolicy.NotDisplay);
        e.addTokens(ExpressionTags.counterEndTag);
        // The side slot comes right after the denominator tag, so a² opens the denominator. The
        // "4" above is a plain numerator token with V attached after its "*".
        e.addTokensWithPolicy(ExpressionTags.denominatorTag, PrismProperty.SideLength.ordinal(), TokenSpan.BracketPolicy.IfNotNaturalOrPI);
        e.addTokens(ExpressionTags.powTag);
        e.addToken("2");
        e.addTokens(ExpressionTags.powEndTag);
        e.addToken("*");
        e.addTokens(ExpressionTags.sqrtTag);
        e.addToken("3");
        e.addTokens(ExpressionTags.sqrtEndTag);
        e.addTokens(ExpressionTags.denominatorEndTag);
        e.addTokens(ExpressionTags.fractionEndTag);

        HashMap<Integer, Expression> data = null;
        if (volume != null || sideLength != null) {
            data = new HashMap<>();
            if (volume != null) data.put(PrismProperty.Volume.ordinal(), volume);
            if (sideLength != null) data.put(PrismProperty.SideLength.ordinal(), sideLength);
        }
        return e.buildWithValues(data);
    }

    /**
     * Builds a = √(4V√3/(3H)) from V = a²√3/4·H: a² = 4V/(√3·H), multiplied by √3/√3. V = 5√3 and
     * H = 5 give √(60/15) = 2. The prismVolume argument is stored under the Volume ordinal.
     */
    public FormattedRow sideFromVolumeAndHeight(Expression prismVolume,Expression height) {
        ExpressionEditor e = new ExpressionEditor(this.steps);
        e.addToken(symbolOf(PrismProperty.SideLength.ordinal()));
        e.addToken(" = ");
        // The outer root tag wraps the whole fraction and closes only after fractionEndTag, so the
        // tags must stay nested in this order.
        e.addTokens(ExpressionTags.sqrtTag);
        e.addTokens(ExpressionTags.fractionTag);
        e.addTokens(ExpressionTags.counterTag);
        e.addToken("4");
        e.addTokenWithPolicy("*", PrismProperty.Volume.ordinal(), TokenSpan.BracketPolicy.NotDisplay);
        e.addToken("*");
        e.addTokens(ExpressionTags.sqrtTag);
        e.addToken("3");
        e.addTokens(ExpressionTags.sqrtEndTag);
        e.addTokens(ExpressionTags.counterEndTag);
        e.addTokens(ExpressionTags.denominatorTag);
        e.addToken("3");
        e.addTokenWithPolicy("*", PrismProperty.Height.ordinal(), TokenSpan.BracketPolicy.NotDisplay);
        e.addTokens(ExpressionTags.denominatorEndTag);
        e.addTokens(ExpressionTags.fractionEndTag);
        e.addTokens(ExpressionTags.sqrtEndTag);

        HashMap<Integer, Expression> data = null;
        if (prismVolume != null || height != null) {
            data = new HashMap<>();
            if (prismVolume != null) data.put(PrismProperty.Volume.ordinal(), prismVolume);
            if (height != null) data.put(PrismProperty.Height.ordinal(), height);
        }
        return e.buildWithValues(data);
    }

    /**
     * Builds V = P₁·H. The base-area slot is attached to the " = " token itself, so no separate
     * equals token is added before it.
     */
    public FormattedRow volumeFromBaseAreaAndHeight(Expression baseArea,Expression height) {
        ExpressionEditor e = new ExpressionEditor(this.steps);
        e.addToken(symbolOf(PrismProperty.Volume.ordinal()));
        e.addTokenWithPolicy(" = ", PrismProperty.BaseArea.ordinal(), TokenSpan.BracketPolicy.IfNotSimpleOrRoot);
        e.addTokenWithPolicy("*", PrismProperty.Height.ordinal(), TokenSpan.BracketPolicy.IfNotSimpleOrRoot);
        HashMap<Integer, Expression> data = null;
        if (baseArea != null || height != null) {
            data = new HashMap<>();
            if (baseArea != null) data.put(PrismProperty.BaseArea.ordinal(), baseArea);
            if (height != null) data.put(PrismProperty.Height.ordinal(), height);

        }
        return e.buildWithValues(data);
    }

    /**
     * Builds V = (a²√3/4)·H, the triangular base area from a times the height. For a = 2 and H = 5
     * it gives √3·5 = 5√3.
     */
    public FormattedRow volumeFromSideAndHeight(Expression side,Expression height) {
        ExpressionEditor e = new ExpressionEditor(this.steps);
        e.addToken(symbolOf(PrismProperty.Volume.ordinal()));
        e.addToken(" = ");
        e.addTokens(ExpressionTags.fractionTag);
        e.addTokensWithPolicy(ExpressionTags.counterTag, PrismProperty.SideLength.ordinal(), TokenSpan.BracketPolicy.IfNotNaturalOrPI);
        e.addTokens(ExpressionTags.powTag);
        e.addToken("2");
        e.addTokens(ExpressionTags.powEndTag);
        e.addToken("*");
        e.addTokens(ExpressionTags.sqrtTag);
        e.addToken("3");
        e.addTokens(ExpressionTags.sqrtEndTag);
        e.addTokens(ExpressionTags.counterEndTag);
        e.addTokens(ExpressionTags.denominatorTag);
        e.addToken("4");
        e.addTokens(ExpressionTags.denominatorEndTag);
        e.addTokens(ExpressionTags.fractionEndTag);
        // The height slot follows the closed fraction after a "*", so the whole fraction is
        // multiplied by H.
        e.addTokenWithPolicy("*", PrismProperty.Height.ordinal(), TokenSpan.BracketPolicy.IfNotSimpleOrRoot);
        HashMap<Integer, Expression> data = null;
        if (side != null || height != null) {
            data = new HashMap<>();
            if (side != null) data.put(PrismProperty.SideLength.ordinal(), side);
            if (height != null) data.put(PrismProperty.Height.ordinal(), height);

        }
        return e.buildWithValues(data);
    }

    /**
     * Formula-only form of quotientOfVolume for the given target ordinal, with no volume or
     * divisor value.
     */
    public FormattedRow quotientOfVolumeFormula(int target) {
        return quotientOfVolume(target,null,null);
    }

    /**
     * Builds target = V/other from V = P₁·H, with target as the PrismProperty ordinal whose symbol
     * heads the row. With target BaseArea the row reads P₁ = V/H. With Height it reads H = V/P₁;
     * for example, V = 40 and divisor 8 give H = 5. Any other ordinal also gets P₁ as the divisor.
     */
    public FormattedRow quotientOfVolume(int target, Expression volume, Expression divisor) {
        // base area is divided out by height, anything else by base area
        int other = (target == PrismProperty.BaseArea.ordinal() ? PrismProperty.Height : PrismProperty.BaseArea).ordinal();
        ExpressionEditor e = new ExpressionEditor(this.steps);
        e.addToken(symbolOf(target));
        e.addToken(" = ");
        e.addTokens(ExpressionTags.fractionTag);
        e.addTokensWithPolicy(ExpressionTags.counterTag, PrismProperty.Volume.ordinal(), TokenSpan.BracketPolicy.NotDisplay);
        e.addTokens(ExpressionTags.counterEndTag);
        e.addTokensWithPolicy(ExpressionTags.denominatorTag, other, TokenSpan.BracketPolicy.NotDisplay);
        e.addTokens(ExpressionTags.denominatorEndTag);
        e.addTokens(ExpressionTags.fractionEndTag);
        HashMap<Integer, Expression> data = null;
        if (volume != null || divisor != null) {
            data = new HashMap<>();
            if (volume != null) data.put(PrismProperty.Volume.ordinal(), volume);
            // The divisor is keyed to the ordinal chosen for other, which matches the denominator
            // slot placed above.
            if (divisor != null) data.put(other, divisor);
        }
        return e.buildWithValues(data);
    }

    /**
     * Delegates to the inherited formatStep with the property id and value, adding no
     * prism-specific steps.
     */
    public String[] buildFormula(int id, Expression value) { return formatStep(id, value); }
}
