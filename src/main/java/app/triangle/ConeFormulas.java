/*
 * Builds displayable formula rows relating a cone's radius, height, lateral height, base, lateral
 * and total areas, and volume. Each builder opens an ExpressionEditor over the shared
 * SolutionSteps and appends tokens in reading order: the result label, operators, and fraction,
 * root and power tag pairs. It ties the spans after chosen tokens to ConeParam ordinals, then
 * hands buildWithValues a map from those ordinals to supplied Expressions. The static getLabels
 * and buildVariables produce the label map and step table the constructor takes, keyed by the same
 * ordinals the builders use. Every shorter wrapper calls its builder with null values.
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
 * The suppressed UseSparseArrays lint check concerns the HashMap<Integer, Expression> value maps
 * the builders create, keyed by ConeParam ordinal.
 */
@SuppressLint("UseSparseArrays")
public class ConeFormulas extends ExpressionFormatter {

    /**
     * Stores into fields inherited from ExpressionFormatter; every builder creates its editor over
     * steps and takes left-hand names from getLabel, so pass objects keyed by the same ConeParam
     * ordinals, such as those from buildVariables and getLabels.
     */
    public ConeFormulas( SolutionSteps steps , LinkedHashMap<Integer,String> labels){
        this.steps = steps;
        this.labels = labels;
    }

    /**
     * Returns a new map on each call, with each caption run through Translator; LinkedHashMap
     * keeps the insertion order below for any code that iterates it. Keys come from ordinal(), so
     * reordering ConeParam constants changes the ids but keeps them consistent with buildVariables
     * and the builders, which also call ordinal().
     */
    public static LinkedHashMap<Integer,String> getLabels(){
        LinkedHashMap<Integer,String> labels = new LinkedHashMap<>();
        labels.put(ConeParam.Radius.ordinal(),Translator.translate("Promień podstawy"));
        labels.put(ConeParam.Height.ordinal(),Translator.translate("Wysokość"));
        labels.put(ConeParam.LateralHeight.ordinal(),Translator.translate("Tworząca"));
        labels.put(ConeParam.Volume.ordinal(),Translator.translate("Objętość"));
        labels.put(ConeParam.Area.ordinal(),Translator.translate("Pole powierzchni"));
        labels.put(ConeParam.Diameter.ordinal(),Translator.translate("Średnica podstawy"));
        labels.put(ConeParam.PerimeterBase.ordinal(),Translator.translate("Obwód podstawy"));
        labels.put(ConeParam.AreaBase.ordinal(),Translator.translate("Pole podstawy"));
        labels.put(ConeParam.AreaLateral.ordinal(),Translator.translate("Pole powierzchni bocznej"));
        labels.put(ConeParam.AreaCrossSection.ordinal(),Translator.translate("Pole przekroju"));
        labels.put(ConeParam.AngleApex.ordinal(),Translator.translate("Kąt rozwarcia"));
        labels.put(ConeParam.AngleCrossSection.ordinal(),Translator.translate("Kąt między tworzącą a podstawą"));
        return  labels;
    }

    /**
     * Registers twelve steps, one for each id in getLabels, each with its display symbol, a
     * ShapeFormulas colour and a MeasureKind.
     */
    public static SolutionSteps buildVariables(){
        SolutionSteps steps = new SolutionSteps();
        steps.addStep(ConeParam.Radius.ordinal(),new String[] { "r" }, ShapeFormulas.highlightColor(), MeasureKind.Side);
        steps.addStep(ConeParam.Height.ordinal(),new String[] { Translator.translate("h") }, ShapeFormulas.lightBlueColor(), MeasureKind.Side);
        steps.addStep(ConeParam.LateralHeight.ordinal(),new String[] { Translator.translate("l") }, ShapeFormulas.lightBlueColor(), MeasureKind.Side);
        steps.addStep(ConeParam.Volume.ordinal(),new String[] { Translator.translate("V") }, ShapeFormulas.warnColor(), MeasureKind.Area);
        steps.addStep(ConeParam.Area.ordinal(),new String[] { Translator.translate("P") }, ShapeFormulas.redColor(), MeasureKind.Area);
        steps.addStep(ConeParam.Diameter.ordinal(),new String[] { Translator.translate("d") }, ShapeFormulas.highlightColor(), MeasureKind.Side);
        steps.addStep(ConeParam.PerimeterBase.ordinal(),new String[] { Translator.translate("O₁") }, ShapeFormulas.accentColor(), MeasureKind.Area);
        steps.addStep(ConeParam.AreaBase.ordinal(),new String[] { Translator.translate("P₁") }, ShapeFormulas.redColor(), MeasureKind.Area);
        steps.addStep(ConeParam.AreaLateral.ordinal(),new String[] { Translator.translate("P₂") }, ShapeFormulas.redColor(), MeasureKind.Area);
        steps.addStep(ConeParam.AreaCrossSection.ordinal(),new String[] { Translator.translate("P₃") }, ShapeFormulas.redColor(), MeasureKind.Area);
        steps.addStep(ConeParam.AngleApex.ordinal(),new String[] { Translator.translate("α") }, ShapeFormulas.violetColor(), MeasureKind.Angle);
        steps.addStep(ConeParam.AngleCrossSection.ordinal(),new String[] { Translator.translate("β") }, ShapeFormulas.violetColor(), MeasureKind.Angle);
        return steps;
    }

    /**
     * Показывает формулу для вычисления радиуса или образующей:
     * P₂ = π·r·l → r = P₂ / (π·l) или l = P₂ / (π·r)
     */
    public FormattedRow equationFor(int resultId, Expression AreaLateralValue, Expression inputValue) {
        // Picks the other factor of π·r·l as the denominator: resultId Radius gives inputId
        // LateralHeight, and any other resultId, LateralHeight included, gives Radius. Example: P₂
        // = 15π and l = 5 with resultId Radius render r = 15π/(π·5), which equals 3.
        int inputId = (resultId == ConeParam.Radius.ordinal()) ? ConeParam.LateralHeight.ordinal() : ConeParam.Radius.ordinal();

        ExpressionEditor editor = new ExpressionEditor(steps);

        // Левая часть: r =
        editor.addToken(getLabel(resultId));
        // addTokenWithPolicy ties the span after its token to a ConeParam id, and the value stored
        // under that id in the map below fills that span.
        editor.addToken(" = ");

        // Дробь
        editor.addToken(ExpressionTags.fractionTag);

        // Числитель: P₂ (площадь боковой поверхности)
        editor.addTokenWithPolicy(
                ExpressionTags.counterTag,
                ConeParam.AreaLateral.ordinal(),
                TokenSpan.BracketPolicy.NotDisplay);
        // The numerator has no literal token: the counterTag itself carries the AreaLateral span
        // with NotDisplay, so the P₂ value is the only content before counterEndTag.
        editor.addToken(ExpressionTags.counterEndTag);

        // Знаменатель: π·r (или π·l)
        editor.addToken(ExpressionTags.denominatorTag);
        // The denominator is π followed by the span of the "*" token, which takes the inputId
        // value under the IfNotSimpleOrRoot bracket policy.
        editor.addToken(ExpressionTags.pi);
        editor.addTokenWithPolicy("*", inputId, TokenSpan.BracketPolicy.IfNotSimpleOrRoot);
        editor.addToken(ExpressionTags.denominatorEndTag);

        // Open and end tags go into one flat token sequence, so each opener needs its end tag in
        // nested order: counter, then denominator, then fraction.
        editor.addToken(ExpressionTags.fractionEndTag);

        // The map stays null when both arguments are null, as plainEquation passes them; otherwise
        // it gets an entry only for each non-null argument, keyed by the id whose span it fills.
        HashMap<Integer, Expression> values = null;
        if (AreaLateralValue != null || inputValue != null) {
            values = new HashMap<>();
            if (AreaLateralValue != null) values.put(ConeParam.AreaLateral.ordinal(), AreaLateralValue);
            if (inputValue != null) values.put(inputId, inputValue);
        }

        return editor.buildWithValues(values);
    }

    public FormattedRow plainEquation(int resultId) {
        // Both values are null, so equationFor hands buildWithValues a null map.
        return equationFor(resultId, null, null);
    }

    /**
     * P = π·r·(r + l)
     */
    public FormattedRow surfaceAreaFormula(Expression radiusValue, Expression lateralHeightValue) {
        ExpressionEditor editor = new ExpressionEditor(steps);

        editor.addToken(getLabel(ConeParam.Area.ordinal()));
        editor.addToken(" = ");
        editor.addToken(ExpressionTags.pi);

        // The Radius id is tied to two spans, after this "*" and after "(", and both read the
        // single Radius entry of the map. Example: r = 3, l = 5 gives π·3·(3 + 5) = 24π.
        editor.addTokenWithPolicy("*", ConeParam.Radius.ordinal(),  TokenSpan.BracketPolicy.IfNotSimpleOrRoot);

        // This bare "*" joins π·r to the bracketed sum; the "(" token then carries the second
        // Radius span.
        editor.addToken("*");
        editor.addTokenWithPolicy("(", ConeParam.Radius.ordinal(),  TokenSpan.BracketPolicy.IfNotSimpleOrRoot);
        editor.addTokenWithPolicy("+", ConeParam.LateralHeight.ordinal(),  TokenSpan.BracketPolicy.IfNotSimpleOrRoot);
        // The closing bracket is a plain token, separate from any brackets a policy may add around
        // a value.
        editor.addToken(")");

        HashMap<Integer, Expression> vals = null;
        if (radiusValue != null || lateralHeightValue != null) {
            vals = new HashMap<>();
            if (radiusValue != null) vals.put(ConeParam.Radius.ordinal(), radiusValue);
            if (lateralHeightValue != null) vals.put(ConeParam.LateralHeight.ordinal(), lateralHeightValue);
        }
        return editor.buildWithValues(vals);
    }

    /* ========== 1. Pole powierzchni bocznej ========== */

    /**
     * P₂ = P - P₁
     */
    public FormattedRow lateralAreaFromTotal(Expression totalValue, Expression baseValue) {
        ExpressionEditor editor = new ExpressionEditor(steps);
        editor.addToken(getLabel(ConeParam.AreaLateral.ordinal()));
        // The total area P fills the span after " = " with NotDisplay, and P₁ follows the minus
        // sign. Example: P = 24π, P₁ = 9π gives P₂ = 24π − 9π = 15π.
        editor.addTokenWithPolicy(" = ", ConeParam.Area.ordinal(),  TokenSpan.BracketPolicy.NotDisplay);
        editor.addTokenWithPolicy("-", ConeParam.AreaBase.ordinal(),  TokenSpan.BracketPolicy.IfNotSimpleOrRoot);

        HashMap<Integer, Expression> vals = null;
        if (totalValue != null || baseValue != null) {
            vals = new HashMap<>();
            if (totalValue != null) vals.put(ConeParam.Area.ordinal(), totalValue);
            if (baseValue != null) vals.put(ConeParam.AreaBase.ordinal(), baseValue);
        }
        return editor.buildWithValues(vals);
    }

    /**
     * P₂ = π·r·l
     */
    public FormattedRow lateralAreaFromRadius(Expression radiusValue, Expression lateralHeightValue) {
        ExpressionEditor editor = new ExpressionEditor(steps);
        editor.addToken(getLabel(ConeParam.AreaLateral.ordinal()));
        editor.addToken(" = ");
        editor.addToken(ExpressionTags.pi);
        // Both factors are spans of "*" tokens after π. Example: r = 3, l = 5 gives P₂ = π·3·5 =
        // 15π, which matches lateralAreaFromTotal with P = 24π and P₁ = 9π.
        editor.addTokenWithPolicy("*", ConeParam.Radius.ordinal(),  TokenSpan.BracketPolicy.IfNotSimpleOrRoot);
        editor.addTokenWithPolicy("*", ConeParam.LateralHeight.ordinal(),  TokenSpan.BracketPolicy.IfNotSimpleOrRoot);

        HashMap<Integer, Expression> vals = null;
        if (radiusValue != null || lateralHeightValue != null) {
            vals = new HashMap<>();
            if (radiusValue != null) vals.put(ConeParam.Radius.ordinal(), radiusValue);
            if (lateralHeightValue != null) vals.put(ConeParam.LateralHeight.ordinal(), lateralHeightValue);
        }
        return editor.buildWithValues(vals);
    }

    /**
     * P₁ = P - P₂
     */
    public FormattedRow baseAreaFormula() {
        // Delegates with null values, so neither the Area nor the AreaLateral span receives a map
        // entry.
        return baseAreaFromTotal(null,null);
    }

    /**
     * l = P/(π·r) - r
     */
    public FormattedRow lateralHeightFromArea(Expression totalValue, Expression heightValue) {
        ExpressionEditor editor = new ExpressionEditor(steps);
        editor.addToken(getLabel(ConeParam.LateralHeight.ordinal()));
        editor.addToken(" = ");

        // Дробь: P/(π·r)
        editor.addToken(ExpressionTags.fractionTag);
        // The counterTag itself carries the Area span with NotDisplay, so the numerator is just P;
        // the denominator below is π·r.
        editor.addTokenWithPolicy(ExpressionTags.counterTag, ConeParam.Area.ordinal(),  TokenSpan.BracketPolicy.NotDisplay);
        editor.addToken(ExpressionTags.counterEndTag);
        editor.addToken(ExpressionTags.denominatorTag);
        editor.addToken(ExpressionTags.pi);
        editor.addTokenWithPolicy("*", ConeParam.Radius.ordinal(),  TokenSpan.BracketPolicy.IfNotSimpleOrRoot);
        editor.addToken(ExpressionTags.denominatorEndTag);
        editor.addToken(ExpressionTags.fractionEndTag);

        // Radius is tied to a span in the denominator and again after "-", so one Radius entry
        // fills both. Example: P = 24π, r = 3 gives 24π/(π·3) − 3 = 8 − 3 = 5.
        editor.addTokenWithPolicy("-", ConeParam.Radius.ordinal(),  TokenSpan.BracketPolicy.IfNotSimpleOrRoot);

        // The second argument is stored under the Radius id, the id both Radius spans above read;
        // the first goes under Area.
        HashMap<Integer, Expression> vals = null;
        if (totalValue != null || heightValue != null) {
            vals = new HashMap<>();
            if (totalValue != null) vals.put(ConeParam.Area.ordinal(), totalValue);
            if (heightValue != null) vals.put(ConeParam.Radius.ordinal(), heightValue);
        }
        return editor.buildWithValues(vals);
    }

    /**
     * P = P₁ + P₂
     */
    public FormattedRow totalAreaFormula() {
        return totalAreaFromParts(null,null);
    }

    /**
     * P = π·r·(r + l)
     */
    public FormattedRow surfaceAreaFormula() {
        // Overload of surfaceAreaFormula with both values null; Java selects it by arity.
        return surfaceAreaFormula(null,null);
    }

    /**
     * P₂ = P - P₁
     */
    public FormattedRow lateralAreaFromTotalFormula() {
        return lateralAreaFromTotal(null,null);
    }

    /**
     * P₂ = π·r·l
     */
    public FormattedRow lateralAreaFromRadiusFormula() {
        return lateralAreaFromRadius(null,null);
    }

    /**
     * h = (3·V)/(π·r²)
     */
    public FormattedRow heightFromVolumeFormula() {
        return heightFromVolume(null,null);
    }

    /**
     * l = P/(π·r) - r
     */
    public FormattedRow lateralHeightFormula() {
        return lateralHeightFromArea(null,null);
    }

    /**
     * r = √((3·V)/(π·h))
     */
    public FormattedRow radiusFromVolumeFormula() {
        return radiusFromVolume(null,null);
    }

    /**
     * V = (P₁·h)/3
     */
    public FormattedRow volumeFromBaseHeightFormula() {
        return volumeFromBaseHeight(null,null);
    }

    /**
     * V = (π·r²·h)/3
     */
    public FormattedRow volumeFromRadiusHeightFormula() {
        return volumeFromRadiusHeight(null,null);
    }

  

    /**
     * Both addends are spans, P₁ after " = " and P₂ after "+". Example: P₁ = 9π and P₂ = 15π give
     * P = 9π + 15π = 24π.
     */
    public FormattedRow totalAreaFromParts(Expression baseValue, Expression lateralValue) {
        ExpressionEditor editor = new ExpressionEditor(steps);

        editor.addToken(getLabel(ConeParam.Area.ordinal()));
        editor.addTokenWithPolicy(" = ", ConeParam.AreaBase.ordinal(),  TokenSpan.BracketPolicy.IfNotSimpleOrRoot);
        editor.addTokenWithPolicy("+", ConeParam.AreaLateral.ordinal(),  TokenSpan.BracketPolicy.IfNotSimpleOrRoot);

        HashMap<Integer, Expression> vals = null;
        if (baseValue != null || lateralValue != null) {
            vals = new HashMap<>();
            if (baseValue != null) vals.put(ConeParam.AreaBase.ordinal(), baseValue);
            if (lateralValue != null) vals.put(ConeParam.AreaLateral.ordinal(), lateralValue);
        }
        return editor.buildWithValues(vals);
    }

    /**
     * h = (3·V)/(π·r²)
     */
    public FormattedRow heightFromVolume(Expression volumeValue, Expression radiusValue) {
        ExpressionEditor editor = new ExpressionEditor(steps);

        editor.addToken(getLabel(ConeParam.Height.ordinal()));
        editor.addToken(" = ");

        // Дробь: (3·V)/(π·r²)
        editor.addToken(ExpressionTags.fractionTag);

        // Числитель: 3·V
        editor.addToken(ExpressionTags.counterTag);
        // The literal 3 precedes the Volume span, so the numerator reads 3·V.
        editor.addToken("3");
        editor.addTokenWithPolicy("*", ConeParam.Volume.ordinal(),  TokenSpan.BracketPolicy.IfNotSimpleOrRoot);
        editor.addToken(ExpressionTags.counterEndTag);

        // Знаменатель: π·r²
        editor.addToken(ExpressionTags.denominatorTag);
        editor.addToken(ExpressionTags.pi);
        // The radius span uses IfNotNaturalOrPI, the policy this class gives a value that the
        // following powTag…powEndTag pair raises to the literal 2. Example: V = 12π, r = 3 gives
        // 3·12π/(π·3²) = 36π/9π = 4.
        editor.addTokenWithPolicy("*", ConeParam.Radius.ordinal(),  TokenSpan.BracketPolicy.IfNotNaturalOrPI);
        editor.addToken(ExpressionTags.powTag);
        editor.addToken("2");
        editor.addToken(ExpressionTags.powEndTag);
        editor.addToken(ExpressionTags.denominatorEndTag);

        editor.addToken(ExpressionTags.fractionEndTag);

        // Keys are Volume and Radius, matching the two spans above; the literals 3 and 2 take no
        // values.
        HashMap<Integer, Expression> vals = null;
        if (volumeValue != null || radiusValue != null) {
            vals = new HashMap<>();
            if (volumeValue != null) vals.put(ConeParam.Volume.ordinal(), volumeValue);
            if (radiusValue != null) vals.put(ConeParam.Radius.ordinal(), radiusValue);
        }
        return editor.buildWithValues(vals);
    }

    /**
     * r = √((3·V)/(π·h))
     */
    public FormattedRow radiusFromVolume(Expression volumeValue, Expression heightValue) {
        ExpressionEditor editor = new ExpressionEditor(steps);

        editor.addToken(getLabel(ConeParam.Radius.ordinal()));
        editor.addToken(" = ");

        // Корень
        editor.addToken(ExpressionTags.sqrtTag);

        // Дробь: (3·V)/(π·h)
        editor.addToken(ExpressionTags.fractionTag);

        // Числитель: 3·V
        editor.addToken(ExpressionTags.counterTag);
        // The fraction 3·V over π·h sits between sqrtTag and sqrtEndTag. Example: V = 12π, h = 4
        // gives √(36π/(4π)) = √9 = 3.
        editor.addToken("3");
        editor.addTokenWithPolicy("*", ConeParam.Volume.ordinal(),  TokenSpan.BracketPolicy.IfNotSimpleOrRoot);
        editor.addToken(ExpressionTags.counterEndTag);

        // Знаменатель: π·h
        editor.addToken(ExpressionTags.denominatorTag);
        editor.addToken(ExpressionTags.pi);
        editor.addTokenWithPolicy("*", ConeParam.Height.ordinal(),  TokenSpan.BracketPolicy.IfNotSimpleOrRoot);
        editor.addToken(ExpressionTags.denominatorEndTag);

        // The fraction must close before sqrtEndTag so the whole quotient stays under the root.
        editor.addToken(ExpressionTags.fractionEndTag);

        // Конец корня
        editor.addToken(ExpressionTags.sqrtEndTag);

        HashMap<Integer, Expression> vals = null;
        if (volumeValue != null || heightValue != null) {
            vals = new HashMap<>();
            if (volumeValue != null) vals.put(ConeParam.Volume.ordinal(), volumeValue);
            if (heightValue != null) vals.put(ConeParam.Height.ordinal(), heightValue);
        }
        return editor.buildWithValues(vals);
    }

    /**
     * V = (P₁·h)/3
     */
    public FormattedRow volumeFromBaseHeight(Expression baseValue, Expression heightValue) {
        ExpressionEditor editor = new ExpressionEditor(steps);

        editor.addToken(getLabel(ConeParam.Volume.ordinal()));
        editor.addToken(" = ");

        // Дробь: (P₁·h)/3
        editor.addToken(ExpressionTags.fractionTag);
        // The counterTag carries the AreaBase span and the "*" after it carries Height, so the
        // numerator is P₁·h over the literal 3. Example: P₁ = 9π, h = 4 gives 36π/3 = 12π.
        editor.addTokenWithPolicy(ExpressionTags.counterTag, ConeParam.AreaBase.ordinal(),  TokenSpan.BracketPolicy.IfNotSimpleOrRoot);
        editor.addTokenWithPolicy("*", ConeParam.Height.ordinal(),  TokenSpan.BracketPolicy.IfNotSimpleOrRoot);
        editor.addToken(ExpressionTags.counterEndTag);
        editor.addToken(ExpressionTags.denominatorTag);
        editor.addToken("3");
        editor.addToken(ExpressionTags.denominatorEndTag);

        editor.addToken(ExpressionTags.fractionEndTag);

        HashMap<Integer, Expression> vals = null;
        if (baseValue != null || heightValue != null) {
            vals = new HashMap<>();
            if (baseValue != null) vals.put(ConeParam.AreaBase.ordinal(), baseValue);
            if (heightValue != null) vals.put(ConeParam.Height.ordinal(), heightValue);
        }
        return editor.buildWithValues(vals);
    }

    /**
     * V = (π·r²·h)/3
     */
    public FormattedRow volumeFromRadiusHeight(Expression radiusValue, Expression heightValue) {
        ExpressionEditor editor = new ExpressionEditor(steps);

        editor.addToken(getLabel(ConeParam.Volume.ordinal()));
        editor.addToken(" = ");

        // Дробь: (π·r²·h)/3
        editor.addToken(ExpressionTags.fractionTag);

        // Числитель: π·r²·h
        editor.addToken(ExpressionTags.counterTag);
        editor.addToken(ExpressionTags.pi);
        // The radius is squared by the pow pair and then multiplied by the Height span. Example: r
        // = 3, h = 4 gives π·9·4/3 = 12π, matching volumeFromBaseHeight with P₁ = 9π.
        editor.addTokenWithPolicy("*", ConeParam.Radius.ordinal(),  TokenSpan.BracketPolicy.IfNotNaturalOrPI);
        editor.addToken(ExpressionTags.powTag);
        editor.addToken("2");
        editor.addToken(ExpressionTags.powEndTag);
        editor.addTokenWithPolicy("*", ConeParam.Height.ordinal(),  TokenSpan.BracketPolicy.IfNotSimpleOrRoot);

        editor.addToken(ExpressionTags.counterEndTag);
        editor.addToken(ExpressionTags.denominatorTag);
        editor.addToken("3");
        editor.addToken(ExpressionTags.denominatorEndTag);

        editor.addToken(ExpressionTags.fractionEndTag);

        // Keys are Radius and Height; the literal 2 and 3 tokens take no values.
        HashMap<Integer, Expression> vals = null;
        if (radiusValue != null || heightValue != null) {
            vals = new HashMap<>();
            if (radiusValue != null) vals.put(ConeParam.Radius.ordinal(), radiusValue);
            if (heightValue != null) vals.put(ConeParam.Height.ordinal(), heightValue);
        }
        return editor.buildWithValues(vals);
    }

    /**
     * P₁ = (3·V)/h или h = (3·V)/P₁
     */
    public FormattedRow plainBaseOrHeightEquation(int resultId) {
        // Delegates with null values, so equationForBaseOrHeight passes a null map for the chosen
        // resultId.
        return equationForBaseOrHeight(resultId,null,null);
    }

    /**
     * Показывает формулу:
     * V = (1/3)·P₁·h → P₁ = 3V/h или h = 3V/P₁
     */
    public FormattedRow equationForBaseOrHeight(int resultId, Expression volumeValue, Expression inputValue) {
        // resultId AreaBase makes Height the denominator; any other resultId, Height included,
        // makes AreaBase the denominator. Example: V = 12π and h = 4 with resultId AreaBase render
        // P₁ = 3·12π/4 = 9π.
        int inputId = (resultId == ConeParam.AreaBase.ordinal()) ? ConeParam.Height.ordinal() : ConeParam.AreaBase.ordinal();

        ExpressionEditor editor = new ExpressionEditor(steps);

        editor.addToken(getLabel(resultId));
        editor.addToken(" = ");

        // Дробь: (3·V)/inputId
        editor.addToken(ExpressionTags.fractionTag);

        // Числитель: 3·V
        editor.addToken(ExpressionTags.counterTag);
        editor.addToken("3");
        editor.addTokenWithPolicy("*", ConeParam.Volume.ordinal(),  TokenSpan.BracketPolicy.IfNotSimpleOrRoot);
        editor.addToken(ExpressionTags.counterEndTag);

        // Знаменатель: h или P₁
        editor.addTokenWithPolicy(ExpressionTags.denominatorTag, inputId,  TokenSpan.BracketPolicy.NotDisplay);
        // The denominatorTag itself carries the inputId span with NotDisplay, so the denominator
        // holds only that value, as counterTag does for P₂ in equationFor.
        editor.addToken(ExpressionTags.denominatorEndTag);

        editor.addToken(ExpressionTags.fractionEndTag);

        // inputValue is keyed by inputId, so it fills whichever of Height or AreaBase the
        // denominator shows; volumeValue always goes under Volume.
        HashMap<Integer, Expression> values = null;
        if (volumeValue != null || inputValue != null) {
            values = new HashMap<>();
            if (volumeValue != null) values.put(ConeParam.Volume.ordinal(), volumeValue);
            if (inputValue != null) values.put(inputId, inputValue);
        }

        return editor.buildWithValues(values);
    }

    /**
     * P₁ = P - P₂
     */
    public FormattedRow baseAreaFromTotal(Expression totalValue, Expression lateralValue) {
        ExpressionEditor editor = new ExpressionEditor(steps);
        editor.addToken(getLabel(ConeParam.AreaBase.ordinal()));
        // Same layout as lateralAreaFromTotal with AreaBase and AreaLateral swapped. Example: P =
        // 24π, P₂ = 15π gives P₁ = 24π − 15π = 9π.
        editor.addTokenWithPolicy(" = ", ConeParam.Area.ordinal(),  TokenSpan.BracketPolicy.NotDisplay);
        editor.addTokenWithPolicy("-", ConeParam.AreaLateral.ordinal(),  TokenSpan.BracketPolicy.IfNotSimpleOrRoot);

        HashMap<Integer, Expression> vals = null;
        if (totalValue != null || lateralValue != null) {
            vals = new HashMap<>();
            if (totalValue != null) vals.put(ConeParam.Area.ordinal(), totalValue);
            if (lateralValue != null) vals.put(ConeParam.AreaLateral.ordinal(), lateralValue);
        }
        return editor.buildWithValues(vals);
    }

    /**
     * Delegates to the inherited formatStep and returns its String array for the given ConeParam
     * id and value.
     */
    public String[] resultRow(int id, Expression value) { return formatStep(id, value); }
}
