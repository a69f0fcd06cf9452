/*
 * Builds the display rows for cylinder formulas: each build method writes a formula as a token
 * stream into an ExpressionEditor created over the shared steps, and links each operand slot to a
 * CylinderVariable ordinal. Any Expression arguments that are not null go into a map keyed by
 * those ordinals and are handed to buildWithValues, which returns the FormattedRow. The
 * no-argument get* and *For methods call the matching builder with null arguments. createVariables
 * and createLabels build the step set and label map that the constructor takes, keyed by the same
 * ordinals.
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
 * The value maps below are HashMap with Integer keys, so the Android lint hint to use SparseArray
 * is suppressed for the whole class.
 */
@SuppressLint("UseSparseArrays")
public class CylinderFormulas extends ExpressionFormatter {
    /**
     * Keeps the given step set and label map by reference. Every slot below is looked up by
     * CylinderVariable ordinal, so the label keys must match the ids registered in the steps.
     */
    public CylinderFormulas(SolutionSteps page, LinkedHashMap<Integer, String> labels) {
        this.steps = page;
        this.labels = labels;
    }
    /**
     * LinkedHashMap keeps insertion order, which fixes the order of the labels. Keys are CylinderVariable
     * ordinals, the same ids used in createVariables.
     */
    public static LinkedHashMap<Integer, String> createLabels()
    {
        LinkedHashMap<Integer, String> labels = new LinkedHashMap<Integer, String>();
        labels.put(CylinderVariable.Radius.ordinal(), Translator.translate("Promień podstawy"));
        labels.put(CylinderVariable.Height.ordinal(), Translator.translate("Wysokość"));
        labels.put(CylinderVariable.Volume.ordinal(), Translator.translate("Objętość"));
        labels.put(CylinderVariable.Area.ordinal(), Translator.translate("Pole"));
        labels.put(CylinderVariable.Diameter.ordinal(), Translator.translate("Średnica podstawy"));
        labels.put(CylinderVariable.PerimeterBase.ordinal(), Translator.translate("Obwód podstawy"));
        labels.put(CylinderVariable.AreaBase.ordinal(), Translator.translate("Pole podstawy"));
        labels.put(CylinderVariable.AreaLateral.ordinal(), Translator.translate("Pole powierzchni bocznej"));
        labels.put(CylinderVariable.AreaCrossSection.ordinal(), Translator.translate("Pole przekroju"));
        labels.put(CylinderVariable.DiagonalCrossSection.ordinal(), Translator.translate("Przekątna przekroju"));
        labels.put(CylinderVariable.AngleCrossSection.ordinal(), Translator.translate("Kąt między przekątną a podstawą"));
        return labels;
    }
    /**
     * Registers each CylinderVariable under its ordinal with a symbol, a color and a MeasureKind,
     * and adds them in the same order as createLabels. Only the radius symbol "r" is not passed
     * through Translator.translate.
     */
    public static SolutionSteps createVariables() {
        SolutionSteps v = new SolutionSteps();
        v.addStep(CylinderVariable.Radius.ordinal(), new String[] { "r"}, ShapeFormulas.highlightColor(), MeasureKind.Side);
        v.addStep(CylinderVariable.Height.ordinal(), new String[] { Translator.translate("h")}, ShapeFormulas.lightBlueColor(), MeasureKind.Side);
        v.addStep(CylinderVariable.Volume.ordinal(), new String[] { Translator.translate("V")}, ShapeFormulas.warnColor(), MeasureKind.Area);
        v.addStep(CylinderVariable.Area.ordinal(), new String[] { Translator.translate("P")}, ShapeFormulas.redColor(), MeasureKind.Area);
        v.addStep(CylinderVariable.Diameter.ordinal(), new String[] { Translator.translate("d")}, ShapeFormulas.highlightColor(), MeasureKind.Side);
        v.addStep(CylinderVariable.PerimeterBase.ordinal(), new String[] { Translator.translate("O₁")}, ShapeFormulas.accentColor(), MeasureKind.Area);
        v.addStep(CylinderVariable.AreaBase.ordinal(), new String[] { Translator.translate("P₁")}, ShapeFormulas.redColor(), MeasureKind.Area);
        v.addStep(CylinderVariable.AreaLateral.ordinal(), new String[] { Translator.translate("P₂")}, ShapeFormulas.redColor(), MeasureKind.Area);
        v.addStep(CylinderVariable.AreaCrossSection.ordinal(), new String[] { Translator.translate("P₃")}, ShapeFormulas.redColor(), MeasureKind.Area);
        v.addStep(CylinderVariable.DiagonalCrossSection.ordinal(), new String[] { Translator.translate("b")}, ShapeFormulas.defaultColor(), MeasureKind.Side);
        v.addStep(CylinderVariable.AngleCrossSection.ordinal(), new String[] { Translator.translate("α")}, ShapeFormulas.violetColor(), MeasureKind.Angle);
        return v;
    }

    /**
     * Writes one of the two solved forms of the lateral area P₂ = 2πrh, with P₂ in the numerator
     * and 2π times the other variable in the denominator. miss fills the P₂ slot and miss2 fills
     * the denominator variable. For example, with missing = Height, P₂ = 12π and r = 2, the row
     * reads h = 12π/(2π·2), which is 3. Any missing id other than Radius puts Radius in the
     * denominator.
     */
    public FormattedRow buildFormula(int missing, Expression miss, Expression miss2) {
        // radius and height swap roles: the one not asked for goes into the denominator
        int otherMiss = missing == CylinderVariable.Radius.ordinal() ? CylinderVariable.Height.ordinal() : CylinderVariable.Radius.ordinal();
        ExpressionEditor e = new ExpressionEditor(steps);
        e.addToken(label(missing));
        e.addToken(" = ");
        e.addToken(ExpressionTags.fractionTag);
        // NotDisplay is used here because the whole numerator is this single slot, so the fraction
        // bar already groups it.
        e.addTokenWithPolicy(ExpressionTags.counterTag, CylinderVariable.AreaLateral.ordinal(), TokenSpan.BracketPolicy.NotDisplay);
        e.addToken(ExpressionTags.counterEndTag);
        e.addToken(ExpressionTags.denominatorTag);
        e.addToken("2");
        e.addToken("*");
        e.addToken(ExpressionTags.pi);
        // The operator text is paired with the variable that follows it. IfNotSimpleOrRoot is the
        // policy used for factors across this class.
        e.addTokenWithPolicy("*", otherMiss, TokenSpan.BracketPolicy.IfNotSimpleOrRoot);
        e.addToken(ExpressionTags.denominatorEndTag);
        e.addToken(ExpressionTags.fractionEndTag);
        // The map stays null when both arguments are null, so symbol-only calls hand
        // buildWithValues null rather than an empty map.
        HashMap<Integer, Expression> exp = null;
        if (miss != null || miss2 != null)
        {
            exp = new HashMap<Integer, Expression>();
            if (miss != null)
                exp.put(CylinderVariable.AreaLateral.ordinal(), miss);
            if (miss2 != null)
                exp.put(otherMiss, miss2);
        }            
        return e.buildWithValues(exp);
    }

    /**
     * Gives the symbolic form of buildFormula, with no values substituted.
     */
    public FormattedRow formulaFor(int missing) {
        return buildFormula(missing, null, null);
    }

    /**
     * Writes the total area as 2πr(r+h). The radius appears twice, and both slots share the Radius
     * id, so one radius value fills both. For example, r = 2 and h = 3 give 2π·2·(2+3) = 20π.
     */
    public FormattedRow buildAreaFromRadiusHeight(Expression radius, Expression height) {
        ExpressionEditor ex = new ExpressionEditor(steps);
        ex.addToken(label(CylinderVariable.Area.ordinal()));
        ex.addToken(" = ");
        ex.addToken("2");
        ex.addToken("*");
        ex.addToken(ExpressionTags.pi);
        ex.addTokenWithPolicy("*", CylinderVariable.Radius.ordinal(), TokenSpan.BracketPolicy.IfNotSimpleOrRoot);
        ex.addToken("*");
        // The opening bracket text carries the first operand of the sum. The closing bracket is
        // added as a plain token two lines below.
        ex.addTokenWithPolicy("(", CylinderVariable.Radius.ordinal(), TokenSpan.BracketPolicy.IfNotSimpleOrRoot);
        ex.addTokenWithPolicy("+", CylinderVariable.Height.ordinal(), TokenSpan.BracketPolicy.IfNotSimpleOrRoot);
        ex.addToken(")");
        HashMap<Integer, Expression> exp = null;
        if (radius != null || height != null)
        {
            exp = new HashMap<Integer, Expression>();
            if (radius != null)
                exp.put(CylinderVariable.Radius.ordinal(), radius);
            if (height != null)
                exp.put(CylinderVariable.Height.ordinal(), height);
        }
        return ex.buildWithValues(exp);
    }

    /**
     * Writes P₂ = P − 2·P₁, which follows from total area being the lateral area plus two bases.
     * For example, P = 20π and P₁ = 4π give 20π − 8π = 12π.
     */
    public FormattedRow buildLateralFromTotal(Expression area, Expression areaBase) {
        ExpressionEditor e = new ExpressionEditor(steps);
        e.addToken(label(CylinderVariable.AreaLateral.ordinal()));
        // The total area is the first term after the equals sign, and NotDisplay is used since it
        // leads an unbracketed difference.
        e.addTokenWithPolicy(" = ", CylinderVariable.Area.ordinal(), TokenSpan.BracketPolicy.NotDisplay);
        e.addToken("-");
        e.addToken("2");
        e.addTokenWithPolicy("*", CylinderVariable.AreaBase.ordinal(), TokenSpan.BracketPolicy.IfNotSimpleOrRoot);
        HashMap<Integer, Expression> exp = null;
        if (area!= null || areaBase != null)
        {
            exp = new HashMap<Integer, Expression>();
            if (area != null)
                exp.put(CylinderVariable.Area.ordinal(), area);
            if (areaBase != null)
                exp.put(CylinderVariable.AreaBase.ordinal(), areaBase);
        }
        return e.buildWithValues(exp);
    }

    /**
     * Writes the direct lateral formula P₂ = 2πrh. For example, r = 2 and h = 3 give 12π, which
     * matches the values used in buildLateralFromTotal.
     */
    public FormattedRow buildLateralFromRadiusHeight(Expression radius, Expression height) {
        ExpressionEditor ex = new ExpressionEditor(steps);
        ex.addToken(label(CylinderVariable.AreaLateral.ordinal()));
        ex.addToken(" = ");
        ex.addToken("2");
        ex.addToken("*");
        ex.addToken(ExpressionTags.pi);
        ex.addTokenWithPolicy("*", CylinderVariable.Radius.ordinal(), TokenSpan.BracketPolicy.IfNotSimpleOrRoot);
        ex.addTokenWithPolicy("*", CylinderVariable.Height.ordinal(), TokenSpan.BracketPolicy.IfNotSimpleOrRoot);
        HashMap<Integer, Expression> exp = null;
        if (radius != null || height != null)
        {
            exp = new HashMap<Integer, Expression>();
            if (radius != null)
                exp.put(CylinderVariable.Radius.ordinal(), radius);
            if (height != null)
                exp.put(CylinderVariable.Height.ordinal(), height);
        }
        return ex.buildWithValues(exp);
    }

    /**
     * Writes h = P/(2πr) − r, which is solved from P = 2πr(r+h). For example, P = 20π and r = 2
     * give 20π/(4π) − 2 = 3.
     */
    public FormattedRow buildHeightFromArea(Expression area, Expression radius) {
        ExpressionEditor e = new ExpressionEditor(steps);
        e.addToken(label(CylinderVariable.Height.ordinal()));
        e.addToken(" = ");
        e.addToken(ExpressionTags.fractionTag);
        e.addTokenWithPolicy(ExpressionTags.counterTag, CylinderVariable.Area.ordinal(), TokenSpan.BracketPolicy.NotDisplay);
        e.addToken(ExpressionTags.counterEndTag);
        e.addToken(ExpressionTags.denominatorTag);
        e.addToken("2");
        e.addToken("*");
        e.addToken(ExpressionTags.pi);
        e.addTokenWithPolicy("*", CylinderVariable.Radius.ordinal(), TokenSpan.BracketPolicy.IfNotSimpleOrRoot);
        e.addToken(ExpressionTags.denominatorEndTag);
        e.addToken(ExpressionTags.fractionEndTag);
        // This radius slot comes after fractionEndTag, so it is subtracted from the whole fraction
        // and does not sit in the denominator. It shares the Radius id with the denominator slot,
        // so one value fills both.
        e.addTokenWithPolicy("-", CylinderVariable.Radius.ordinal(), TokenSpan.BracketPolicy.IfNotSimpleOrRoot);

        HashMap<Integer, Expression> exp = null;
        if (area != null || radius != null)
        {
            exp = new HashMap<Integer, Expression>();
            if (area != null)
                exp.put(CylinderVariable.Area.ordinal(), area);
            if (radius != null)
                exp.put(CylinderVariable.Radius.ordinal(), radius);
        }
        return e.buildWithValues(exp);
    }

    /**
     * The get* methods below call their builders with null arguments, so every slot shows its
     * variable's label.
     */
    public FormattedRow getTotalAreaFormula() {
        return buildTotalAreaFormula(null, null);
    }

    public FormattedRow getAreaFormula() {
        return buildAreaFromRadiusHeight(null, null);
    }

    public FormattedRow getLateralFromTotal() {
        return buildLateralFromTotal(null, null);
    }

    public FormattedRow getLateralFromRadius() {
        return buildLateralFromRadiusHeight(null, null);
    }

    public FormattedRow getHeightFromArea() {
        return buildHeightFromArea(null, null);
    }
    public FormattedRow getHeightFromVolume() {return buildHeightFromVolume(null,null); }
    public FormattedRow getRadiusFromVolume() {return buildRadiusFromVolume(null,null); }

    public FormattedRow getVolumeFromBaseHeight() { return buildVolumeFromBaseHeight(null,null); }

    public FormattedRow getVolumeFromRadiusHeight() { return buildVolumeFromRadiusHeight(null,null); }

    /**
     * Writes P = 2·P₁ + P₂, two base areas plus the lateral area. For example, P₁ = 4π and P₂ =
     * 12π give 20π.
     */
    public FormattedRow buildTotalAreaFormula(Expression areaBase, Expression areaLateral) {
        ExpressionEditor e = new ExpressionEditor(steps);
        e.addToken(label(CylinderVariable.Area.ordinal()));
        e.addToken(" = ");
        e.addToken("2");
        e.addTokenWithPolicy("*", CylinderVariable.AreaBase.ordinal(), TokenSpan.BracketPolicy.IfNotSimpleOrRoot);
        e.addTokenWithPolicy("+", CylinderVariable.AreaLateral.ordinal(), TokenSpan.BracketPolicy.IfNotSimpleOrRoot);
        HashMap<Integer, Expression> exp = null;
        if (areaBase != null || areaLateral != null)
        {
            exp = new HashMap<Integer, Expression>();
            if (areaBase != null)
                exp.put(CylinderVariable.AreaBase.ordinal(), areaBase);
            if (areaLateral != null)
                exp.put(CylinderVariable.AreaLateral.ordinal(), areaLateral);
        }
        return e.buildWithValues(exp);
    }
    /**
     * Writes h = V/(πr²). For example, V = 12π and r = 2 give 12π/(4π) = 3.
     */
    public FormattedRow buildHeightFromVolume(Expression volume, Expression radius) {
        ExpressionEditor e = new ExpressionEditor(steps);
        e.addToken(label(CylinderVariable.Height.ordinal()));
        e.addToken(" = ");
        e.addToken(ExpressionTags.fractionTag);
        e.addTokenWithPolicy(ExpressionTags.counterTag, CylinderVariable.Volume.ordinal(), TokenSpan.BracketPolicy.NotDisplay);
        e.addToken(ExpressionTags.counterEndTag);
        e.addToken(ExpressionTags.denominatorTag);
        e.addToken(ExpressionTags.pi);
        // The radius slot here is the base of the power tag that follows. It uses IfNotNaturalOrPI
        // rather than the IfNotSimpleOrRoot policy used for plain factors.
        e.addTokenWithPolicy("*", CylinderVariable.Radius.ordinal(), TokenSpan.BracketPolicy.IfNotNaturalOrPI);
        e.addToken(ExpressionTags.powTag);
        e.addToken("2");
        e.addToken(ExpressionTags.powEndTag);
        e.addToken(ExpressionTags.denominatorEndTag);
        e.addToken(ExpressionTags.fractionEndTag);
        HashMap<Integer, Expression> exp = null;
        if (volume != null || radius != null)
        {
            exp = new HashMap<Integer, Expression>();
            if (volume != null)
                exp.put(CylinderVariable.Volume.ordinal(), volume);
            if (radius != null)
                exp.put(CylinderVariable.Radius.ordinal(), radius);
        }
        return e.buildWithValues(exp);
    }
    /**
     * Writes r = √(V/(πh)), with the whole fraction inside the sqrt tags. For example, V = 12π and
     * h = 3 give √4 = 2.
     */
    public FormattedRow buildRadiusFromVolume(Expression volume, Expression height) {
        ExpressionEditor e = new ExpressionEditor(steps);
        e.addToken(label(CylinderVariable.Radius.ordinal()));
        e.addToken(" = ");
        e.addToken(ExpressionTags.sqrtTag);
        e.addToken(ExpressionTags.fractionTag);
        e.addTokenWithPolicy(ExpressionTags.counterTag, CylinderVariable.Volume.ordinal(), TokenSpan.BracketPolicy.NotDisplay);
        e.addToken(ExpressionTags.counterEndTag);
        e.addToken(ExpressionTags.denominatorTag);
        e.addToken(ExpressionTags.pi);
        e.addTokenWithPolicy("*", CylinderVariable.Height.ordinal(), TokenSpan.BracketPolicy.IfNotSimpleOrRoot);
        e.addToken(ExpressionTags.denominatorEndTag);
        e.addToken(ExpressionTags.fractionEndTag);
        e.addToken(ExpressionTags.sqrtEndTag);

        HashMap<Integer, Expression> exp = null;
        if (volume != null || height != null)
        {
            exp = new HashMap<Integer, Expression>();
            if (volume != null)
                exp.put(CylinderVariable.Volume.ordinal(), volume);
            if (height != null)
                exp.put(CylinderVariable.Height.ordinal(), height);
        }
        return e.buildWithValues(exp);
    }
    /**
     * Writes V = P₁·h with the base area as a single slot. For example, P₁ = 4π and h = 3 give
     * 12π.
     */
    public FormattedRow buildVolumeFromBaseHeight(Expression areaBase, Expression height) {
        ExpressionEditor e = new ExpressionEditor(steps);
        e.addToken(label(CylinderVariable.Volume.ordinal()));
        // The base area is attached to the equals sign, so it is the first factor of the product.
        e.addTokenWithPolicy(" = ", CylinderVariable.AreaBase.ordinal(), TokenSpan.BracketPolicy.IfNotSimpleOrRoot);
        e.addTokenWithPolicy("*", CylinderVariable.Height.ordinal(), TokenSpan.BracketPolicy.IfNotSimpleOrRoot);
        HashMap<Integer, Expression> exp = null;
        if (areaBase != null || height != null)
        {
            exp = new HashMap<Integer, Expression>();
            if (areaBase != null)
                exp.put(CylinderVariable.AreaBase.ordinal(), areaBase);
            if (height != null)
                exp.put(CylinderVariable.Height.ordinal(), height);
        }

        return e.buildWithValues(exp);
    }
    /**
     * Writes V = πr²h. The radius slot is squared and so uses the same power policy as in
     * buildHeightFromVolume. r = 2 and h = 3 give 12π.
     */
    public FormattedRow buildVolumeFromRadiusHeight(Expression radius, Expression height) {
        ExpressionEditor e = new ExpressionEditor(steps);
        e.addToken(label(CylinderVariable.Volume.ordinal()));
        e.addToken(" = ");
        e.addToken(ExpressionTags.pi);
        e.addTokenWithPolicy("*", CylinderVariable.Radius.ordinal(), TokenSpan.BracketPolicy.IfNotNaturalOrPI);
        e.addToken(ExpressionTags.powTag);
        e.addToken("2");
        e.addToken(ExpressionTags.powEndTag);
        e.addTokenWithPolicy("*", CylinderVariable.Height.ordinal(), TokenSpan.BracketPolicy.IfNotSimpleOrRoot);
        HashMap<Integer, Expression> exp = null;
        if (radius != null || height != null)
        {
            exp = new HashMap<Integer, Expression>();
            if (radius != null)
                exp.put(CylinderVariable.Radius.ordinal(), radius);
            if (height != null)
                exp.put(CylinderVariable.Height.ordinal(), height);
        }
        return e.buildWithValues(exp);
    }

    /**
     * Solves V = P₁·h for whichever factor is missing. miss always fills the Volume numerator, not
     * the missing variable, and miss2 fills the divisor. For example, with missing = AreaBase, V =
     * 12π and h = 3, the row reads P₁ = 12π/3, which is 4π.
     */
    public FormattedRow buildVolumeFormula(int missing, Expression miss, Expression miss2)
    {
        // base area and height swap roles: the one not asked for becomes the divisor
        int otherMiss = missing == CylinderVariable.AreaBase.ordinal() ? CylinderVariable.Height.ordinal() : CylinderVariable.AreaBase.ordinal();
        ExpressionEditor e = new ExpressionEditor(steps);
        e.addToken(label(missing));
        e.addToken(" = ");
        e.addToken(ExpressionTags.fractionTag);
        e.addTokenWithPolicy(ExpressionTags.counterTag, CylinderVariable.Volume.ordinal(), TokenSpan.BracketPolicy.NotDisplay);
        e.addToken(ExpressionTags.counterEndTag);
        // The divisor is one variable alone between the denominator tags, so its brackets are not
        // displayed.
        e.addTokenWithPolicy(ExpressionTags.denominatorTag, otherMiss, TokenSpan.BracketPolicy.NotDisplay);
        e.addToken(ExpressionTags.denominatorEndTag);
        e.addToken(ExpressionTags.fractionEndTag);
        HashMap<Integer, Expression> exp = null;
        if (miss != null || miss2 != null)
        {
            exp = new HashMap<Integer, Expression>();
            if (miss != null)
                exp.put(CylinderVariable.Volume.ordinal(), miss);
            if (miss2 != null)
                exp.put(otherMiss, miss2);
        }
        return e.buildWithValues(exp);
    }

    /**
     * Gives the symbolic form of buildVolumeFormula for the chosen missing factor.
     */
    public FormattedRow volumeFormulaFor(int missing) {
        return buildVolumeFormula(missing,null,null);
    }

    /**
     * Writes P₁ = (P − P₂)/2, the inverse of buildTotalAreaFormula. For example, P = 20π and P₂ =
     * 12π give 8π/2 = 4π.
     */
    public FormattedRow buildBaseAreaFormula(Expression area, Expression areaLateral) {

        ExpressionEditor e = new ExpressionEditor(steps);
        e.addToken(label(CylinderVariable.AreaBase.ordinal()));
        e.addToken(" = ");
        e.addToken(ExpressionTags.fractionTag);
        e.addTokenWithPolicy(ExpressionTags.counterTag, CylinderVariable.Area.ordinal(), TokenSpan.BracketPolicy.NotDisplay);
        // The subtraction sits inside the numerator tags, so the whole difference is divided by 2.
        e.addTokenWithPolicy("-", CylinderVariable.AreaLateral.ordinal(), TokenSpan.BracketPolicy.IfNotSimpleOrRoot);
        e.addToken(ExpressionTags.counterEndTag);
        e.addToken(ExpressionTags.denominatorTag);
        e.addToken("2");
        e.addToken(ExpressionTags.denominatorEndTag);
        e.addToken(ExpressionTags.fractionEndTag);
        HashMap<Integer, Expression> exp = null;
        if (area != null || areaLateral != null)
        {
            exp = new HashMap<Integer, Expression>();
            if (area != null)
                exp.put(CylinderVariable.Area.ordinal(), area);
            if (areaLateral != null)
                exp.put(CylinderVariable.AreaLateral.ordinal(), areaLateral);
        }

        return e.buildWithValues(exp);
    }

    public FormattedRow getBaseAreaFormula() {
        return buildBaseAreaFormula(null,null);
    }

    /**
     * Passes the id and value unchanged to the inherited formatStep and returns its String array.
     */
    public String[] buildResult(int id, Expression value) { return formatStep(id, value); }
}
