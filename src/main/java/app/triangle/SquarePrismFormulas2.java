/*
 * Builds display rows for formulas linking the measures of a prism whose base term is 3·√3·a²/2
 * (the area of a regular hexagon with side a) and whose lateral term is 6·a·H. createLabels and
 * createVariables register the same CuboidQuantity ordinal ids, and an instance keeps the
 * SolutionSteps and label map given to its constructor. Each formula method feeds a fresh
 * ExpressionEditor text tokens and paired structural tags, ties some tokens to a variable id and a
 * bracket policy, then calls buildWithValues with a map from ids to values, or with null for the
 * purely symbolic form. The no-argument overloads pass nulls, and buildFormula produces the
 * generic "quantity = V over another quantity" rows.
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
 * Android lint suggests SparseArray for maps keyed by Integer; every method here builds a
 * HashMap<Integer, Expression> for buildWithValues, so that warning is turned off for the whole
 * class.
 */
@SuppressLint("UseSparseArrays")
public class SquarePrismFormulas2 extends ExpressionFormatter {

    /**
     * Both references are stored as given. Every formula addresses variables by CuboidQuantity ordinal,
     * so steps and labels must use the ids registered by createVariables and createLabels.
     */
    public SquarePrismFormulas2(SolutionSteps steps, LinkedHashMap<Integer, String> labelById) {
        // steps and labels are not declared in this class, so they come from ExpressionFormatter;
        // every ExpressionEditor below is built on this.steps, so the variable ids used in the
        // formulas must exist in it.
        this.steps = steps;
        this.labels = labelById;
    }

    /**
     * Keys are CuboidQuantity ordinals, so reordering the CuboidQuantity enum changes every id. LinkedHashMap
     * keeps the insertion order shown here. createVariables must register the same set of ids.
     */
    public static LinkedHashMap<Integer, String> createLabels() {
        LinkedHashMap<Integer, String> labels = new LinkedHashMap<>();
        // Each label passes its source text to Translator.translate, so the map holds already
        // translated strings in the language active when createLabels runs.
        labels.put(CuboidQuantity.SideLength.ordinal(), Translator.translate("Krawędź podstawy"));
        labels.put(CuboidQuantity.Height.ordinal(), Translator.translate("Wysokość"));
        labels.put(CuboidQuantity.Volume.ordinal(), Translator.translate("Objętość"));
        labels.put(CuboidQuantity.Area.ordinal(), Translator.translate("Pole powierzchni"));
        labels.put(CuboidQuantity.SpaceDiagonal.ordinal(), Translator.translate("Przekątna bryły"));
        labels.put(CuboidQuantity.BaseArea.ordinal(), Translator.translate("Pole podstawy"));
        labels.put(CuboidQuantity.BaseDiagonal.ordinal(), Translator.translate("Przekątna podstawy"));
        labels.put(CuboidQuantity.FaceArea.ordinal(), Translator.translate("Pole ściany bocznej"));
        labels.put(CuboidQuantity.FaceDiagonal.ordinal(), Translator.translate("Przekątna ściany bocznej"));
        labels.put(CuboidQuantity.SpaceDiagonalAndBaseAngle.ordinal(), Translator.translate("Kąt między przekątną a podstawą"));
        labels.put(CuboidQuantity.SpaceDiagonalAndHeightAngle.ordinal(), Translator.translate("Kąt między przekątną a wysokością"));
        labels.put(CuboidQuantity.FaceDiagonalAndBaseAngle.ordinal(), Translator.translate("Kąt między przekątną ściany bocznej a podstawą"));
        labels.put(CuboidQuantity.FaceDiagonalAndHeightAngle.ordinal(), Translator.translate("Kąt między przekątną ściany bocznej a wysokością"));
        return labels;
    }

    /**
     * Each variable gets one translated symbol, its unit list and a MeasureKind. The ids are
     * CuboidQuantity ordinals and must match those in createLabels, since the formulas reference
     * variables only by these ids.
     */
    public static SolutionSteps createVariables() {
        SolutionSteps steps = new SolutionSteps();
        // Each symbol is a one-element array holding a translated letter. The side and height use
        // lengthUnits, while the diagonal ids use diagonalUnits.
        steps.addVariable(CuboidQuantity.SideLength.ordinal(), new String[]{Translator.translate("a")}, ShapeFormulas.lengthUnits(), MeasureKind.Side);
        steps.addVariable(CuboidQuantity.Height.ordinal(), new String[]{Translator.translate("H")}, ShapeFormulas.lengthUnits(), MeasureKind.Side);
        steps.addVariable(CuboidQuantity.Volume.ordinal(), new String[]{Translator.translate("V")}, ShapeFormulas.volumeUnits(), MeasureKind.Area);
        steps.addVariable(CuboidQuantity.Area.ordinal(), new String[]{Translator.translate("P")}, ShapeFormulas.areaUnits(), MeasureKind.Area);
        steps.addVariable(CuboidQuantity.SpaceDiagonal.ordinal(), new String[]{Translator.translate("d")}, ShapeFormulas.diagonalUnits(), MeasureKind.Side);
        steps.addVariable(CuboidQuantity.BaseArea.ordinal(), new String[]{Translator.translate("P₁")}, ShapeFormulas.areaUnits(), MeasureKind.Area);
        steps.addVariable(CuboidQuantity.BaseDiagonal.ordinal(), new String[]{Translator.translate("d₁")}, ShapeFormulas.diagonalUnits(), MeasureKind.Side);
        steps.addVariable(CuboidQuantity.FaceArea.ordinal(), new String[]{Translator.translate("P₂")}, ShapeFormulas.areaUnits(), MeasureKind.Area);
        steps.addVariable(CuboidQuantity.FaceDiagonal.ordinal(), new String[]{Translator.translate("d₂")}, ShapeFormulas.diagonalUnits(), MeasureKind.Side);
        // The four angle ids share angleUnits and MeasureKind.Angle, and the Greek letters match
        // the order of the angle labels in createLabels.
        steps.addVariable(CuboidQuantity.SpaceDiagonalAndBaseAngle.ordinal(), new String[]{Translator.translate("α")}, ShapeFormulas.angleUnits(), MeasureKind.Angle);
        steps.addVariable(CuboidQuantity.SpaceDiagonalAndHeightAngle.ordinal(), new String[]{Translator.translate("β")}, ShapeFormulas.angleUnits(), MeasureKind.Angle);
        steps.addVariable(CuboidQuantity.FaceDiagonalAndBaseAngle.ordinal(), new String[]{Translator.translate("γ")}, ShapeFormulas.angleUnits(), MeasureKind.Angle);
        steps.addVariable(CuboidQuantity.FaceDiagonalAndHeightAngle.ordinal(), new String[]{Translator.translate("δ")}, ShapeFormulas.angleUnits(), MeasureKind.Angle);
        return steps;
    }

    /**
     * Passing two nulls leaves the value map null, so the row shows only the symbols V = P₁*H.
     */
    public FormattedRow volumeFromBaseAreaAndHeight() {
        return volumeFromBaseAreaAndHeight(null, null);
    }

    public FormattedRow volumeFromSideAndHeight() {
        return volumeFromSideAndHeight(null, null);
    }

    /**
     * Builds V = P₁*H. For example, baseArea 12 and height 5 give a map {BaseArea: 12, Height: 5},
     * and the row shows the formula with those values in place of the symbols.
     */
    public FormattedRow volumeFromBaseAreaAndHeight(Expression baseArea, Expression height) {
        ExpressionEditor target = new ExpressionEditor(this.steps);
        target.addToken(symbolOf(CuboidQuantity.Volume.ordinal()));
        // The BaseArea id is attached to the " = " token rather than to a separate token, so the
        // first value slot follows the equals sign, and the Height slot follows the "*" on the
        // next line.
        target.addTokenWithPolicy(" = ", CuboidQuantity.BaseArea.ordinal(), TokenSpan.BracketPolicy.IfNotSimpleOrRoot);
        target.addTokenWithPolicy("*", CuboidQuantity.Height.ordinal(), TokenSpan.BracketPolicy.IfNotSimpleOrRoot);

        // The map stays null when both values are null. Only non-null values get an entry, so a
        // call with one value passes a single-key map. Keys must be the same CuboidQuantity ordinals
        // given to addTokenWithPolicy above, or a value has no slot to fill.
        HashMap<Integer, Expression> map = null;
        if (baseArea != null || height != null) {
            map = new HashMap<>();
            if (baseArea != null) {
                map.put(CuboidQuantity.BaseArea.ordinal(), baseArea);
            }
            if (height != null) {
                map.put(CuboidQuantity.Height.ordinal(), height);
            }
        }
        // With a null map, buildWithValues gets no substitutions and the row stays symbolic. With
        // a one-key map, only that variable has a value to place.
        return target.buildWithValues(map);
    }

    /**
     * Builds V = (3*a²*√3)/2 * H. For example, a = 2 and H = 4: 3·4·√3/2 = 6√3, and 6√3·4 = 24√3.
     */
    public FormattedRow volumeFromSideAndHeight(Expression sideLength, Expression height) {
        ExpressionEditor target = new ExpressionEditor(this.steps);
        target.addToken(symbolOf(CuboidQuantity.Volume.ordinal()));
        target.addToken(" = ");
        // The fraction is framed as fractionTag, counterTag … counterEndTag, denominatorTag …
        // denominatorEndTag, fractionEndTag. Each opening tag must have its matching end tag in
        // this nesting order, or the layout is unbalanced.
        target.addToken(ExpressionTags.fractionTag);
        target.addToken(ExpressionTags.counterTag);
        target.addToken("3");
        // The side slot is followed by a power tag, so it uses IfNotNaturalOrPI instead of the
        // IfNotSimpleOrRoot used for plain factors.
        target.addTokenWithPolicy("*", CuboidQuantity.SideLength.ordinal(), TokenSpan.BracketPolicy.IfNotNaturalOrPI);
        target.addToken(ExpressionTags.powTag);
        target.addToken("2");
        target.addToken(ExpressionTags.powEndTag);
        target.addToken("*");
        target.addToken(ExpressionTags.sqrtTag);
        target.addToken("3");
        target.addToken(ExpressionTags.sqrtEndTag);
        target.addToken(ExpressionTags.counterEndTag);
        target.addToken(ExpressionTags.denominatorTag);
        target.addToken("2");
        target.addToken(ExpressionTags.denominatorEndTag);
        target.addToken(ExpressionTags.fractionEndTag);
        // The Height slot comes after fractionEndTag, so H multiplies the whole fraction and is
        // not part of its numerator.
        target.addTokenWithPolicy("*", CuboidQuantity.Height.ordinal(), TokenSpan.BracketPolicy.IfNotSimpleOrRoot);

        // The map follows the same rule as volumeFromBaseAreaAndHeight: it stays null when both
        // values are null, and only non-null values are put under their CuboidQuantity ordinal.
        HashMap<Integer, Expression> map = null;
        if (sideLength != null || height != null) {
            map = new HashMap<>();
            if (sideLength != null) {
                map.put(CuboidQuantity.SideLength.ordinal(), sideLength);
            }
            if (height != null) {
                map.put(CuboidQuantity.Height.ordinal(), height);
            }
        }
        return target.buildWithValues(map);
    }
    // ── Formuły ogólne (bez podstawionych wartości) ──────────────────────────

    public FormattedRow baseAreaFormula()        { return baseAreaFormula(null, null); }
    /**
     * Each of these one-line overloads passes two nulls to its two-argument form, so the row it
     * returns shows symbols only.
     */
    public FormattedRow areaFormula()            { return areaFormula(null, null); }
    public FormattedRow areaFromSideAndHeight()  { return areaFromSideAndHeight(null, null); }
    public FormattedRow faceAreaFormula()        { return faceAreaFormula(null, null); }
    public FormattedRow heightFromArea()         { return heightFromArea(null, null); }
    public FormattedRow heightFromVolume()       { return heightFromVolume(null, null); }
    public FormattedRow sideLengthFromVolume()   { return sideLengthFromVolume(null, null); }

    /**
     * Calls buildFormula with no values. For example, formulaFor(CuboidQuantity.Height.ordinal())
     * yields H = V / P₁, and formulaFor(CuboidQuantity.BaseArea.ordinal()) yields P₁ = V / H.
     */
    public FormattedRow formulaFor(int variableId) {
        return buildFormula(variableId, null, null);
    }

    // ── Formuły z podstawionymi wartościami ──────────────────────────────────

    public FormattedRow baseAreaFormula(Expression areaValue, Expression faceAreaValue) {
        // Builds P₁ = (P − 6*P₂)/2, which isolates the base area from P = 2*P₁ + 6*P₂. For
        // example, P = 100 and P₂ = 10 give (100 − 60)/2 = 20.
        ExpressionEditor target = new ExpressionEditor(this.steps);
        target.addToken(symbolOf(CuboidQuantity.BaseArea.ordinal()));
        target.addToken(" = ");
        target.addToken(ExpressionTags.fractionTag);
        // The Area id is paired with the counterTag token and NotDisplay, so P's slot opens the
        // numerator and gets no brackets there.
        target.addTokenWithPolicy(ExpressionTags.counterTag, CuboidQuantity.Area.ordinal(), TokenSpan.BracketPolicy.NotDisplay);
        target.addToken("-");
        target.addToken("6");
        target.addTokenWithPolicy("*", CuboidQuantity.FaceArea.ordinal(), TokenSpan.BracketPolicy.IfNotSimpleOrRoot);
        target.addToken(ExpressionTags.counterEndTag);
        target.addToken(ExpressionTags.denominatorTag);
        target.addToken("2");
        target.addToken(ExpressionTags.denominatorEndTag);
        target.addToken(ExpressionTags.fractionEndTag);

        HashMap<Integer, Expression> map = null;
        if (areaValue != null || faceAreaValue != null) {
            map = new HashMap<>();
            if (areaValue != null) {
                map.put(CuboidQuantity.Area.ordinal(), areaValue);
            }
            if (faceAreaValue != null) {
                map.put(CuboidQuantity.FaceArea.ordinal(), faceAreaValue);
            }
        }
        return target.buildWithValues(map);
    }

    public FormattedRow areaFormula(Expression baseArea, Expression faceArea) {
        // Builds P = 2*P₁ + 6*P₂, which is two bases plus six side faces. For example, P₁ = 20 and
        // P₂ = 10 give 40 + 60 = 100, matching the baseAreaFormula example.
        ExpressionEditor target = new ExpressionEditor(this.steps);
        target.addToken(symbolOf(CuboidQuantity.Area.ordinal()));
        target.addToken(" = ");
        target.addToken("2");
        target.addTokenWithPolicy("*", CuboidQuantity.BaseArea.ordinal(), TokenSpan.BracketPolicy.IfNotSimpleOrRoot);
        target.addToken("+");
        target.addToken("6");
        target.addTokenWithPolicy("*", CuboidQuantity.FaceArea.ordinal(), TokenSpan.BracketPolicy.IfNotSimpleOrRoot);

        HashMap<Integer, Expression> values = null;
        if (baseArea != null || faceArea != null) {
            values = new HashMap<>();
            if (baseArea != null) {
                values.put(CuboidQuantity.BaseArea.ordinal(), baseArea);
            }
            if (faceArea != null) {
                values.put(CuboidQuantity.FaceArea.ordinal(), faceArea);
            }
        }
        return target.buildWithValues(values);
    }

    public FormattedRow areaFromSideAndHeight(Expression sideLength, Expression height) {
        // Builds P = 3*a²*√3 + 6*a*H, the same total written with the side and height. For
        // example, a = 2 and H = 4 give 12√3 + 48.
        ExpressionEditor target = new ExpressionEditor(this.steps);
        target.addToken(symbolOf(CuboidQuantity.Area.ordinal()));
        target.addToken(" = ");
        target.addToken("3");
        target.addTokenWithPolicy("*", CuboidQuantity.SideLength.ordinal(), TokenSpan.BracketPolicy.IfNotNaturalOrPI);
        target.addToken(ExpressionTags.powTag);
        target.addToken("2");
        target.addToken(ExpressionTags.powEndTag);
        target.addToken("*");
        target.addToken(ExpressionTags.sqrtTag);
        target.addToken("3");
        target.addToken(ExpressionTags.sqrtEndTag);
        target.addToken("+");
        target.addToken("6");
        // The SideLength id appears in two slots, here and in the squared term. The map below
        // holds one SideLength entry, so one value serves both places.
        target.addTokenWithPolicy("*", CuboidQuantity.SideLength.ordinal(), TokenSpan.BracketPolicy.IfNotSimpleOrRoot);
        target.addTokenWithPolicy("*", CuboidQuantity.Height.ordinal(), TokenSpan.BracketPolicy.IfNotSimpleOrRoot);

        HashMap<Integer, Expression> values = null;
        if (sideLength != null || height != null) {
            values = new HashMap<>();
            if (sideLength != null) {
                values.put(CuboidQuantity.SideLength.ordinal(), sideLength);
            }
            if (height != null) {
                values.put(CuboidQuantity.Height.ordinal(), height);
            }
        }
        return target.buildWithValues(values);
    }

    public FormattedRow faceAreaFormula(Expression areaValue, Expression baseAreaValue) {
        // Builds P₂ = (P − 2*P₁)/6, which isolates one face from P = 2*P₁ + 6*P₂. For example, P =
        // 100 and P₁ = 20 give 80/6, while P₁ = 20 with P = 80 gives 40/6.
        ExpressionEditor target = new ExpressionEditor(this.steps);
        target.addToken(symbolOf(CuboidQuantity.FaceArea.ordinal()));
        target.addToken(" = ");
        target.addToken(ExpressionTags.fractionTag);
        target.addTokenWithPolicy(ExpressionTags.counterTag, CuboidQuantity.Area.ordinal(), TokenSpan.BracketPolicy.NotDisplay);
        target.addToken("-");
        target.addToken("2");
        target.addTokenWithPolicy("*", CuboidQuantity.BaseArea.ordinal(), TokenSpan.BracketPolicy.IfNotSimpleOrRoot);
        target.addToken(ExpressionTags.counterEndTag);
        target.addToken(ExpressionTags.denominatorTag);
        target.addToken("6");
        target.addToken(ExpressionTags.denominatorEndTag);
        target.addToken(ExpressionTags.fractionEndTag);

        HashMap<Integer, Expression> values = null;
        if (areaValue != null || baseAreaValue != null) {
            values = new HashMap<>();
            if (areaValue != null) {
                values.put(CuboidQuantity.Area.ordinal(), areaValue);
            }
            if (baseAreaValue != null) {
                values.put(CuboidQuantity.BaseArea.ordinal(), baseAreaValue);
            }
        }
        return target.buildWithValues(values);
    }

    public FormattedRow heightFromArea(Expression areaValue, Expression sideLength) {
        // Builds H = P/(6*a) − (a*√3)/2, which solves P = 3*a²*√3 + 6*a*H for H. Using the earlier
        // figures, a = 2 and P = 12√3 + 48 give (12√3 + 48)/12 − √3 = √3 + 4 − √3 = 4.
        ExpressionEditor target = new ExpressionEditor(this.steps);
        target.addToken(symbolOf(CuboidQuantity.Height.ordinal()));
        target.addToken(" = ");
        target.addToken(ExpressionTags.fractionTag);
        // The first fraction's numerator holds only the Area slot, and its denominator is 6 times
        // the SideLength slot.
        target.addTokenWithPolicy(ExpressionTags.counterTag, CuboidQuantity.Area.ordinal(), TokenSpan.BracketPolicy.NotDisplay);
        target.addToken(ExpressionTags.counterEndTag);
        target.addToken(ExpressionTags.denominatorTag);
        target.addToken("6");
        target.addTokenWithPolicy("*", CuboidQuantity.SideLength.ordinal(), TokenSpan.BracketPolicy.IfNotSimpleOrRoot);
        target.addToken(ExpressionTags.denominatorEndTag);
        target.addToken(ExpressionTags.fractionEndTag);
        target.addToken("-");
        target.addToken(ExpressionTags.fractionTag);
        // Here the SideLength id rides on the counterTag token of the second fraction, so the side
        // starts that numerator. It is multiplied by √3 and divided by 2.
        target.addTokenWithPolicy(ExpressionTags.counterTag, CuboidQuantity.SideLength.ordinal(), TokenSpan.BracketPolicy.IfNotSimpleOrRoot);
        target.addToken("*");
        target.addToken(ExpressionTags.sqrtTag);
        target.addToken("3");
        target.addToken(ExpressionTags.sqrtEndTag);
        target.addToken(ExpressionTags.counterEndTag);
        target.addToken(ExpressionTags.denominatorTag);
        target.addToken("2");
        target.addToken(ExpressionTags.denominatorEndTag);
        target.addToken(ExpressionTags.fractionEndTag);

        HashMap<Integer, Expression> values = null;
        if (areaValue != null || sideLength != null) {
            values = new HashMap<>();
            if (areaValue != null) {
                values.put(CuboidQuantity.Area.ordinal(), areaValue);
            }
            if (sideLength != null) {
                values.put(CuboidQuantity.SideLength.ordinal(), sideLength);
            }
        }
        return target.buildWithValues(values);
    }

    public FormattedRow heightFromVolume(Expression volume, Expression sideLength) {
        // Builds H = (2*V*√3)/(9*a²), which comes from V = 3√3*a²*H/2, giving H = 2V/(3√3*a²),
        // then multiplying top and bottom by √3. For example, V = 24√3 and a = 2 give 2·24·3 = 144
        // over 36, which is 4.
        ExpressionEditor target = new ExpressionEditor(this.steps);
        target.addToken(symbolOf(CuboidQuantity.Height.ordinal()));
        target.addToken(" = ");
        target.addToken(ExpressionTags.fractionTag);

        target.addToken(ExpressionTags.counterTag);
        target.addToken("2");
        target.addTokenWithPolicy("*", CuboidQuantity.Volume.ordinal(), TokenSpan.BracketPolicy.IfNotSimpleOrRoot);
        target.addToken("*");
        target.addToken(ExpressionTags.sqrtTag);
        target.addToken("3");
        target.addToken(ExpressionTags.sqrtEndTag);
        target.addToken(ExpressionTags.counterEndTag);

        target.addToken(ExpressionTags.denominatorTag);
        target.addToken("9");
        // As in the volume formula, the side is squared here, so its slot uses IfNotNaturalOrPI.
        target.addTokenWithPolicy("*", CuboidQuantity.SideLength.ordinal(), TokenSpan.BracketPolicy.IfNotNaturalOrPI);
        target.addToken(ExpressionTags.powTag);
        target.addToken("2");
        target.addToken(ExpressionTags.powEndTag);
        target.addToken(ExpressionTags.denominatorEndTag);
        target.addToken(ExpressionTags.fractionEndTag);

        HashMap<Integer, Expression> values = null;
        if (volume != null || sideLength != null) {
            values = new HashMap<>();
            if (volume != null) {
                values.put(CuboidQuantity.Volume.ordinal(), volume);
            }
            if (sideLength != null) {
                values.put(CuboidQuantity.SideLength.ordinal(), sideLength);
            }
        }
        return target.buildWithValues(values);
    }

    public FormattedRow sideLengthFromVolume(Expression volume, Expression height) {
        // Builds a = √((2*V*√3)/(9*H)), the volume relation solved for the side. For example, V =
        // 24√3 and H = 4 give 144/36 = 4, and √4 = 2.
        ExpressionEditor target = new ExpressionEditor(this.steps);
        target.addToken(symbolOf(CuboidQuantity.SideLength.ordinal()));
        target.addToken(" = ");

        // The outer root opens before fractionTag and closes after fractionEndTag, so the whole
        // fraction sits under it. The inner √3 inside the numerator is a separate, nested pair.
        target.addToken(ExpressionTags.sqrtTag);
        target.addToken(ExpressionTags.fractionTag);

        target.addToken(ExpressionTags.counterTag);
        target.addToken("2");
        target.addTokenWithPolicy("*", CuboidQuantity.Volume.ordinal(), TokenSpan.BracketPolicy.IfNotSimpleOrRoot);
        target.addToken("*");
        target.addToken(ExpressionTags.sqrtTag);
        target.addToken("3");
        target.addToken(ExpressionTags.sqrtEndTag);
        target.addToken(ExpressionTags.counterEndTag);

        target.addToken(ExpressionTags.denominatorTag);
        target.addToken("9");
        target.addTokenWithPolicy("*", CuboidQuantity.Height.ordinal(), TokenSpan.BracketPolicy.IfNotSimpleOrRoot);
        target.addToken(ExpressionTags.denominatorEndTag);
        target.addToken(ExpressionTags.fractionEndTag);
        target.addToken(ExpressionTags.sqrtEndTag);

        HashMap<Integer, Expression> values = null;
        if (volume != null || height != null) {
            values = new HashMap<>();
            if (volume != null) {
                values.put(CuboidQuantity.Volume.ordinal(), volume);
            }
            if (height != null) {
                values.put(CuboidQuantity.Height.ordinal(), height);
            }
        }
        return target.buildWithValues(values);
    }

    // ── Generyczna metoda budowania ──────────────────────────────────────────

    public FormattedRow buildFormula(int varToFind, Expression volume, Expression secondValue) {
        // Dzielnik: wysokość, gdy szukane jest pole podstawy, w przeciwnym razie pole podstawy
        int secondVarId = (varToFind == CuboidQuantity.BaseArea.ordinal() ? CuboidQuantity.Height : CuboidQuantity.BaseArea).ordinal();

        // The numerator always carries the Volume slot, and the denominator carries the slot
        // picked for secondVarId. Any varToFind other than BaseArea, including ids unrelated to
        // volume, gets BaseArea as the divisor.
        ExpressionEditor target = new ExpressionEditor(this.steps);
        target.addToken(symbolOf(varToFind));
        target.addToken(" = ");
        target.addToken(ExpressionTags.fractionTag);
        target.addTokenWithPolicy(ExpressionTags.counterTag, CuboidQuantity.Volume.ordinal(), TokenSpan.BracketPolicy.NotDisplay);
        target.addToken(ExpressionTags.counterEndTag);
        // The divisor id is attached to denominatorTag with NotDisplay, so the denominator shows
        // only that one symbol or value, without brackets.
        target.addTokenWithPolicy(ExpressionTags.denominatorTag, secondVarId, TokenSpan.BracketPolicy.NotDisplay);
        target.addToken(ExpressionTags.denominatorEndTag);
        target.addToken(ExpressionTags.fractionEndTag);

        HashMap<Integer, Expression> values = null;
        if (volume != null || secondValue != null) {
            values = new HashMap<>();
            if (volume != null) {
                values.put(CuboidQuantity.Volume.ordinal(), volume);
            }
            if (secondValue != null) {
                // secondValue is stored under secondVarId, not under varToFind. For
                // formulaFor(Height) with values, the second argument therefore fills the P₁ slot.
                values.put(secondVarId, secondValue);
            }
        }
        return target.buildWithValues(values);
    }

    /**
     * Delegates to formatStep from ExpressionFormatter, passing the variable id and value through
     * unchanged.
     */
    public String[] resultFormula(int id, Expression value) { return formatStep(id, value); }
}
