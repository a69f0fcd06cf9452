/*
 * Builds display rows for the formulas of a solid with a triangular base: total area P = 2·P₁ + aH
 * + bH + cH, lateral area P₂, volume V = P₁·H, and each of these solved for one unknown. The
 * static getLabels and createVariables build the per-parameter names and symbols, keyed by
 * PrismParameter ordinals. The constructor stores them in the inherited labels and steps fields.
 * Each formula method lays out tokens in an ExpressionEditor bound to those steps, tying operators
 * and fraction tags to parameter ids. It then hands buildWithValues a map of whichever operands
 * were supplied. The Default variants pass only nulls, so no values are attached.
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
 * Suppresses Android lint's advice to replace HashMap with Integer keys by SparseArray, which
 * every formula method below would otherwise trigger.
 */
@SuppressLint("UseSparseArrays")
public class TriangularFrustum extends ExpressionFormatter {
    /**
     * Formula methods look up symbols in steps and names in labels by PrismParameter ordinal, so
     * both should be keyed the way createVariables and getLabels key them.
     */
    public TriangularFrustum(SolutionSteps steps, LinkedHashMap<Integer, String> variables) {
        this.steps = steps;
        this.labels = variables;
    }

    /**
     * Maps each of the fourteen parameter ordinals to a translated name. The three base edges
     * share one translated phrase and differ only by the appended letter a, b or c, and the three
     * base heights work the same way. A LinkedHashMap keeps this insertion order for any caller
     * that iterates it.
     */
    public static LinkedHashMap<Integer, String> getLabels(){
        LinkedHashMap<Integer, String> fields = new LinkedHashMap<>();

        fields.put(PrismParameter.SideLengthA.ordinal(), Translator.translate("Krawędź podstawy") + " a");
        fields.put(PrismParameter.SideLengthB.ordinal(), Translator.translate("Krawędź podstawy") + " b");
        fields.put(PrismParameter.SideLengthC.ordinal(), Translator.translate("Krawędź podstawy") + " c");
        fields.put(PrismParameter.Height.ordinal(), Translator.translate("Wysokość"));
        fields.put(PrismParameter.Volume.ordinal(), Translator.translate("Objętość"));
        fields.put(PrismParameter.Area.ordinal(), Translator.translate("Pole powierzchni"));
        fields.put(PrismParameter.BaseArea.ordinal(), Translator.translate("Pole podstawy"));
        fields.put(PrismParameter.FaceArea.ordinal(), Translator.translate("Pole powierzchni bocznej"));
        fields.put(PrismParameter.BaseHeightA.ordinal(), Translator.translate("Wysokość podstawy") + " a");
        fields.put(PrismParameter.BaseHeightB.ordinal(), Translator.translate("Wysokość podstawy") + " b");
        fields.put(PrismParameter.BaseHeightC.ordinal(), Translator.translate("Wysokość podstawy") + " c");
        // The base angles get numbered names here, while their Greek letters are set as symbols in
        // createVariables.
        fields.put(PrismParameter.BaseAlpha.ordinal(), Translator.translate("Kąt I"));
        fields.put(PrismParameter.BaseBeta.ordinal(), Translator.translate("Kąt II"));
        fields.put(PrismParameter.BaseGamma.ordinal(), Translator.translate("Kąt III"));

        return fields;
    }
    
    /**
     * Registers one step per parameter ordinal with a symbol, a colour and a MeasureKind. Edges
     * and heights get Side, volume and the three areas get Area, and the three base angles get
     * Angle. Symbols also go through Translator, so a locale can rename even a, H or α. The
     * ordinals registered here are the ids the formula methods pass to the editor.
     */
    public static SolutionSteps createVariables() {
        SolutionSteps steps = new SolutionSteps();
        
        steps.addStep(PrismParameter.SideLengthA.ordinal(),
                new String[]{Translator.translate("a")}, ShapeFormulas.orangeColor(), MeasureKind.Side);
        steps.addStep(PrismParameter.SideLengthB.ordinal(),
                new String[]{Translator.translate("b")}, ShapeFormulas.orangeColor(), MeasureKind.Side);
        steps.addStep(PrismParameter.SideLengthC.ordinal(),
                new String[]{Translator.translate("c")}, ShapeFormulas.orangeColor(), MeasureKind.Side);
        steps.addStep(PrismParameter.Height.ordinal(), new String[]{Translator.translate("H")}, ShapeFormulas.lightBlueColor(), MeasureKind.Side);
        steps.addStep(PrismParameter.Volume.ordinal(),
                new String[]{Translator.translate("V")}, ShapeFormulas.warnColor(), MeasureKind.Area);
        steps.addStep(PrismParameter.Area.ordinal(),
                new String[]{Translator.translate("P")}, ShapeFormulas.redColor(), MeasureKind.Area);
        steps.addStep(PrismParameter.BaseArea.ordinal(),
                new String[]{Translator.translate("P₁")}, ShapeFormulas.redColor(), MeasureKind.Area);
        steps.addStep(PrismParameter.FaceArea.ordinal(),
                new String[]{Translator.translate("P₂")}, ShapeFormulas.redColor(), MeasureKind.Area);
        steps.addStep(PrismParameter.BaseHeightA.ordinal(),
                new String[]{Translator.translate("h₁")}, ShapeFormulas.lightBlueColor(), MeasureKind.Side);
        steps.addStep(PrismParameter.BaseHeightB.ordinal(),
                new String[]{Translator.translate("h₂")}, ShapeFormulas.lightBlueColor(), MeasureKind.Side);
        steps.addStep(PrismParameter.BaseHeightC.ordinal(),
                new String[]{Translator.translate("h₃")}, ShapeFormulas.lightBlueColor(), MeasureKind.Side);
        steps.addStep(PrismParameter.BaseAlpha.ordinal(),
                new String[]{Translator.translate("α")}, ShapeFormulas.violetColor(), MeasureKind.Angle);
        steps.addStep(PrismParameter.BaseBeta.ordinal(),
                new String[]{Translator.translate("β")}, ShapeFormulas.violetColor(), MeasureKind.Angle);
        steps.addStep(PrismParameter.BaseGamma.ordinal(),
                new String[]{Translator.translate("γ")}, ShapeFormulas.violetColor(), MeasureKind.Angle);

        return steps;
    }

    /**
     * Renders P = 2*P₁ + a*H + b*H + c*H. Each addTokenWithPolicy pairs an operator token with the
     * parameter id of the operand that follows it, plus a BracketPolicy for that operand. So the
     * layout reads as operator–operand pairs after the leading 2.
     */
    public FormattedRow areaFormula(Expression baseArea, Expression sideA, Expression sideB,
            Expression sideC, Expression height) {
        ExpressionEditor editor = new ExpressionEditor(steps);
        editor.addToken(getLabel(PrismParameter.Area.ordinal()));
        editor.addToken(" = ");
        // The constant 2 is a plain token with no id, so no map entry can ever stand in for it; it
        // counts the two bases.
        editor.addToken("2");
        editor.addTokenWithPolicy("*", PrismParameter.BaseArea.ordinal(),  TokenSpan.BracketPolicy.IfNotSimpleOrRoot);
        editor.addTokenWithPolicy(" + ", PrismParameter.SideLengthA.ordinal(), TokenSpan.BracketPolicy.IfNotSimpleOrRoot);
        editor.addTokenWithPolicy("*", PrismParameter.Height.ordinal(),  TokenSpan.BracketPolicy.IfNotSimpleOrRoot);
        editor.addTokenWithPolicy(" + ", PrismParameter.SideLengthB.ordinal(), TokenSpan.BracketPolicy.IfNotSimpleOrRoot);
        editor.addTokenWithPolicy("*", PrismParameter.Height.ordinal(),  TokenSpan.BracketPolicy.IfNotSimpleOrRoot);
        editor.addTokenWithPolicy(" + ", PrismParameter.SideLengthC.ordinal(), TokenSpan.BracketPolicy.IfNotSimpleOrRoot);
        editor.addTokenWithPolicy("*", PrismParameter.Height.ordinal(),  TokenSpan.BracketPolicy.IfNotSimpleOrRoot);

        HashMap<Integer, Expression> values;
        // The map is null only when all five operands are null. Otherwise it holds just the
        // non-null arguments, keyed by their ordinals, and the rest stay absent. For example,
        // areaFormula(x, null, null, null, h) gives a map with only the BaseArea and Height
        // entries.
        if(baseArea == null && sideA == null && sideB == null && sideC == null && height == null) {
            values = null;
        }else {
            values = new HashMap<>();
            if(baseArea != null) {
                values.put(PrismParameter.BaseArea.ordinal(), baseArea);
            }
            if(sideA != null) {
                values.put(PrismParameter.SideLengthA.ordinal(), sideA);
            }
            if(sideB != null) {
                values.put(PrismParameter.SideLengthB.ordinal(), sideB);
            }
            if(sideC != null) {
                values.put(PrismParameter.SideLengthC.ordinal(), sideC);
            }
            if(height != null) {
                values.put(PrismParameter.Height.ordinal(), height);
            }
        }

        // Height is tied to three tokens in the layout, but the map holds it once under a single
        // key. With P₁ = 6, edges 3, 4, 5 and H = 5, the formula evaluates to 12 + 15 + 20 + 25 =
        // 72.
        return editor.buildWithValues(values);
    }


    /**
     * Renders H = (P − 2*P₁) / (a + b + c), the total-area formula solved for H. The fraction tag
     * is opened first, then the counter (numerator), which is closed before the denominator opens.
     * Both are closed before the fraction end tag, so the tags stay nested.
     */
    public FormattedRow heightFromArea(Expression area, Expression baseArea,
            Expression sideA, Expression sideB, Expression sideC) {
        ExpressionEditor editor = new ExpressionEditor(steps);
        editor.addToken(getLabel(PrismParameter.Height.ordinal()));
        editor.addToken(" = ");
        
        editor.addTokens(ExpressionTags.fractionTag);
        // The counter tag itself carries the Area id because P is the first numerator operand and
        // has no operator before it. NotDisplay is used there instead of a bracket policy.
        editor.addTokensWithPolicy(ExpressionTags.counterTag, PrismParameter.Area.ordinal(), TokenSpan.BracketPolicy.NotDisplay);
        editor.addToken(" - ");
        editor.addToken("2");
        editor.addTokenWithPolicy("*", PrismParameter.BaseArea.ordinal(),  TokenSpan.BracketPolicy.IfNotSimpleOrRoot);
        editor.addTokens(ExpressionTags.counterEndTag);
        // The denominator tag carries SideLengthA for the same reason; b and c follow as " + "
        // pairs.
        editor.addTokensWithPolicy(ExpressionTags.denominatorTag, PrismParameter.SideLengthA.ordinal(), TokenSpan.BracketPolicy.NotDisplay);
        editor.addTokenWithPolicy(" + ", PrismParameter.SideLengthB.ordinal(),  TokenSpan.BracketPolicy.IfNotSimpleOrRoot);
        editor.addTokenWithPolicy(" + ", PrismParameter.SideLengthC.ordinal(),  TokenSpan.BracketPolicy.IfNotSimpleOrRoot);
        editor.addTokens(ExpressionTags.denominatorEndTag);
        editor.addTokens(ExpressionTags.fractionEndTag);

        HashMap<Integer, Expression> values;
        // Area is accepted here and Height is not, because H is the unknown on the left. With P =
        // 72, P₁ = 6 and edges 3, 4, 5, the value is (72 − 12) / 12 = 5.
        if(baseArea == null && sideA == null && sideB == null && sideC == null && area == null) {
            values = null;
        }else {
            values = new HashMap<>();
            if(baseArea != null) {
                values.put(PrismParameter.BaseArea.ordinal(), baseArea);
            }
            if(sideA != null) {
                values.put(PrismParameter.SideLengthA.ordinal(), sideA);
            }
            if(sideB != null) {
                values.put(PrismParameter.SideLengthB.ordinal(), sideB);
            }
            if(sideC != null) {
                values.put(PrismParameter.SideLengthC.ordinal(), sideC);
            }
            if(area != null) {
                values.put(PrismParameter.Area.ordinal(), area);
            }
        }

        return editor.buildWithValues(values);
    }

    /**
     * Renders P₂ = P − 2*P₁. Area's id is tied to the " = " token, so the first operand follows
     * the equals sign directly. With P = 72 and P₁ = 6, the value is 72 − 12 = 60.
     */
    public FormattedRow faceAreaFromArea(Expression area, Expression baseArea) {
        ExpressionEditor editor = new ExpressionEditor(steps);
        editor.addToken(getLabel(PrismParameter.FaceArea.ordinal()));
        editor.addTokenWithPolicy(" = ", PrismParameter.Area.ordinal(),  TokenSpan.BracketPolicy.NotDisplay);
        // The minus sign and the 2 are plain tokens; only the "*" after them carries the BaseArea
        // id.
        editor.addToken("-");
        editor.addToken("2");
        editor.addTokenWithPolicy("*", PrismParameter.BaseArea.ordinal(),  TokenSpan.BracketPolicy.IfNotSimpleOrRoot);
        
        HashMap<Integer, Expression> values;
        if(area == null && baseArea == null) {
            values = null;
        }else {
            values = new HashMap<>();
            if(area != null) {
                values.put(PrismParameter.Area.ordinal(), area);
            }
            if(baseArea != null) {
                values.put(PrismParameter.BaseArea.ordinal(), baseArea);
            }
        }

        return editor.buildWithValues(values);
    }

    /**
     * Renders V = P₁*H, with BaseArea tied to " = " and Height to "*". For P₁ = 6 and H = 5, this
     * gives V = 30.
     */
    public FormattedRow volumeFormula(Expression baseArea, Expression height) {
        ExpressionEditor editor = new ExpressionEditor(steps);
        editor.addToken(getLabel(PrismParameter.Volume.ordinal()));
        editor.addTokenWithPolicy(" = ", PrismParameter.BaseArea.ordinal(),  TokenSpan.BracketPolicy.IfNotSimpleOrRoot);
        editor.addTokenWithPolicy("*", PrismParameter.Height.ordinal(),  TokenSpan.BracketPolicy.IfNotSimpleOrRoot);

        HashMap<Integer, Expression> values;
        if(baseArea == null && height == null) {
            values = null;
        }else {
            values = new HashMap<>();
            if(baseArea != null) {
                values.put(PrismParameter.BaseArea.ordinal(), baseArea);
            }
            if(height != null) {
                values.put(PrismParameter.Height.ordinal(), height);
            }
        }

        return editor.buildWithValues(values);
    }

    /**
     * Each Default variant passes null for every operand, so the editor receives a null map and no
     * values are attached.
     */
    public FormattedRow baseAreaFormulaDefault() {
        return baseAreaFormula(null, null);
    }

    public FormattedRow areaFromPartsDefault() {
        return areaFromParts(null, null);
    }

    public FormattedRow areaFormulaDefault() {
        return areaFormula(null, null, null, null, null);
    }

    public FormattedRow faceAreaFromAreaDefault() {
        return faceAreaFromArea(null, null);
    }

    public FormattedRow faceAreaFromSidesDefault() {
        return faceAreaFromSides(null, null, null, null);
    }

    public FormattedRow heightFromAreaDefault() {
        return heightFromArea(null, null, null, null, null);
    }

    public FormattedRow heightFromFaceAreaDefault() {
        return heightFromFaceArea(null, null, null, null);
    }

    public FormattedRow volumeFormulaDefault() {
        return volumeFormula(null, null);
    }

    /**
     * variableMissing is forwarded as the unknown. Any value other than the BaseArea ordinal takes
     * the branch that divides by P₁ in volumeTermFormula.
     */
    public FormattedRow volumeTermFormulaDefault(int variableMissing) {
        return volumeTermFormula(variableMissing, null, null);
    }

    /**
     * Renders P₁ = (P − P₂) / 2, where the two bases share the area the side faces leave. The
     * denominator is the literal 2, opened by a bare denominator tag with no id. P = 72 and P₂ =
     * 60 give 12 / 2 = 6.
     */
    public FormattedRow baseAreaFormula(Expression area, Expression faceArea) {
        ExpressionEditor editor = new ExpressionEditor(steps);
        editor.addToken(getLabel(PrismParameter.BaseArea.ordinal()));
        editor.addToken(" = ");
        editor.addTokens(ExpressionTags.fractionTag);
        editor.addTokensWithPolicy(ExpressionTags.counterTag, PrismParameter.Area.ordinal(), TokenSpan.BracketPolicy.NotDisplay);
        editor.addTokenWithPolicy(" - ", PrismParameter.FaceArea.ordinal(),  TokenSpan.BracketPolicy.IfNotSimpleOrRoot);
        editor.addTokens(ExpressionTags.counterEndTag);
        editor.addTokens(ExpressionTags.denominatorTag);
        editor.addToken("2");
        editor.addTokens(ExpressionTags.denominatorEndTag);
        editor.addTokens(ExpressionTags.fractionEndTag);

        HashMap<Integer, Expression> values;
        if(area == null && faceArea == null) {
            values = null;
        }else {
            values = new HashMap<>();
            if(area != null) {
                values.put(PrismParameter.Area.ordinal(), area);
            }
            if(faceArea != null) {
                values.put(PrismParameter.FaceArea.ordinal(), faceArea);
            }
        }

        return editor.buildWithValues(values);
    }

    /**
     * Renders P = 2*P₁ + P₂, which undoes faceAreaFromArea and baseAreaFormula. With P₁ = 6 and P₂
     * = 60, this gives 12 + 60 = 72.
     */
    public FormattedRow areaFromParts(Expression baseArea, Expression faceArea) {
        ExpressionEditor editor = new ExpressionEditor(steps);
        editor.addToken(getLabel(PrismParameter.Area.ordinal()));
        editor.addToken(" = ");
        editor.addToken("2");
        editor.addTokenWithPolicy("*", PrismParameter.BaseArea.ordinal(),  TokenSpan.BracketPolicy.IfNotSimpleOrRoot);
        editor.addTokenWithPolicy(" + ", PrismParameter.FaceArea.ordinal(),  TokenSpan.BracketPolicy.IfNotSimpleOrRoot);

        HashMap<Integer, Expression> values;
        if(baseArea == null && faceArea == null) {
            values = null;
        }else {
            values = new HashMap<>();
            if(baseArea != null) {
                values.put(PrismParameter.BaseArea.ordinal(), baseArea);
            }
            if(faceArea != null) {
                values.put(PrismParameter.FaceArea.ordinal(), faceArea);
            }
        }

        return editor.buildWithValues(values);
    }

    /**
     * variableToGet picks which base edge is solved; the other edges, P₂ and H get no values.
     */
    public FormattedRow lateralSideFormulaDefault(int variableToGet) {
        return lateralSideFormula(variableToGet, null, null, null, null);
    }

    /*
    H = P₂ / (a + b + c)
     */
    public FormattedRow heightFromFaceArea(Expression faceArea, Expression sideA, Expression sideB,
            Expression sideC) {
        // The numerator holds only P₂, so the counter tag carries its id and closes at once; the
        // denominator sums the three edges. P₂ = 60 with edges 3, 4, 5 gives H = 60 / 12 = 5.
        ExpressionEditor editor = new ExpressionEditor(steps);
        editor.addToken(getLabel(PrismParameter.Height.ordinal()));
        editor.addToken(" = ");
        editor.addTokens(ExpressionTags.fractionTag);
        editor.addTokensWithPolicy(ExpressionTags.counterTag, PrismParameter.FaceArea.ordinal(), TokenSpan.BracketPolicy.NotDisplay);
        editor.addTokens(ExpressionTags.counterEndTag);
        editor.addTokensWithPolicy(ExpressionTags.denominatorTag, PrismParameter.SideLengthA.ordinal(), TokenSpan.BracketPolicy.NotDisplay);
        editor.addTokenWithPolicy(" + ", PrismParameter.SideLengthB.ordinal(),  TokenSpan.BracketPolicy.IfNotSimpleOrRoot);
        editor.addTokenWithPolicy(" + ", PrismParameter.SideLengthC.ordinal(),  TokenSpan.BracketPolicy.IfNotSimpleOrRoot);
        editor.addTokens(ExpressionTags.denominatorEndTag);
        editor.addTokens(ExpressionTags.fractionEndTag);

        HashMap<Integer, Expression> values;
        if(sideA == null && sideB == null && sideC == null && faceArea == null) {
            values = null;
        }else {
            values = new HashMap<>();
            if(sideA != null) {
                values.put(PrismParameter.SideLengthA.ordinal(), sideA);
            }
            if(sideB != null) {
                values.put(PrismParameter.SideLengthB.ordinal(), sideB);
            }
            if(sideC != null) {
                values.put(PrismParameter.SideLengthC.ordinal(), sideC);
            }
            if(faceArea != null) {
                values.put(PrismParameter.FaceArea.ordinal(), faceArea);
            }
        }

        return editor.buildWithValues(values);
    }

    /*
    P₂ = a x H + b x H + c x H
     */
    public FormattedRow faceAreaFromSides(Expression sideA, Expression sideB, Expression sideC, Expression height) {
        // Expands the lateral area edge by edge, each edge times H, with SideLengthA bound to " =
        // " so it directly follows the equals sign. Edges 3, 4, 5 and H = 5 give 15 + 20 + 25 =
        // 60.
        ExpressionEditor editor = new ExpressionEditor(steps);
        editor.addToken(getLabel(PrismParameter.FaceArea.ordinal()));
        editor.addTokenWithPolicy(" = ", PrismParameter.SideLengthA.ordinal(),  TokenSpan.BracketPolicy.IfNotSimpleOrRoot);
        editor.addTokenWithPolicy("*", PrismParameter.Height.ordinal(),  TokenSpan.BracketPolicy.IfNotSimpleOrRoot);
        editor.addTokenWithPolicy(" + ", PrismParameter.SideLengthB.ordinal(),  TokenSpan.BracketPolicy.IfNotSimpleOrRoot);
        editor.addTokenWithPolicy("*", PrismParameter.Height.ordinal(),  TokenSpan.BracketPolicy.IfNotSimpleOrRoot);
        editor.addTokenWithPolicy(" + ", PrismParameter.SideLengthC.ordinal(),  TokenSpan.BracketPolicy.IfNotSimpleOrRoot);
        editor.addTokenWithPolicy("*", PrismParameter.Height.ordinal(),  TokenSpan.BracketPolicy.IfNotSimpleOrRoot);

        HashMap<Integer, Expression> values;
        if(sideA == null && sideB == null && sideC == null && height == null) {
            values = null;
        }else {
            values = new HashMap<>();
            if(sideA != null) {
                values.put(PrismParameter.SideLengthA.ordinal(), sideA);
            }
            if(sideB != null) {
                values.put(PrismParameter.SideLengthB.ordinal(), sideB);
            }
            if(sideC != null) {
                values.put(PrismParameter.SideLengthC.ordinal(), sideC);
            }
            if(height != null) {
                values.put(PrismParameter.Height.ordinal(), height);
            }
        }

        return editor.buildWithValues(values);
    }


    /*
    a = (P₂ - b x H - c x H) / H
     */
    public FormattedRow lateralSideFormula(int variableToGet, Expression faceArea, Expression sideOne,
            Expression sideTwo, Expression height) {

        // The unknown edge decides which two edges are shown. Solving for a shows b and c, solving
        // for b shows a and c, and any other id, including c, shows a and b. sideOne and sideTwo
        // are stored under these two ids in that order, so the known edges are expected in a, b, c
        // order with the unknown skipped.
        int sideToPrintA, sideToPrintB;
        if(variableToGet == PrismParameter.SideLengthA.ordinal()) {
            sideToPrintA = PrismParameter.SideLengthB.ordinal();
            sideToPrintB = PrismParameter.SideLengthC.ordinal();
        }else if(variableToGet == PrismParameter.SideLengthB.ordinal()) {
            sideToPrintA = PrismParameter.SideLengthA.ordinal();
            sideToPrintB = PrismParameter.SideLengthC.ordinal();
        }else {
            sideToPrintA = PrismParameter.SideLengthA.ordinal();
            sideToPrintB = PrismParameter.SideLengthB.ordinal();
        }

        ExpressionEditor editor = new ExpressionEditor(steps);
        // The left side is the unknown edge's own label. With P₂ = 60, H = 5 and unknown a, the
        // values b = 4 and c = 5 give (60 − 20 − 25) / 5 = 3.
        editor.addToken(getLabel(variableToGet));
        editor.addToken(" = ");
        editor.addTokens(ExpressionTags.fractionTag);
        editor.addTokensWithPolicy(ExpressionTags.counterTag, PrismParameter.FaceArea.ordinal(), TokenSpan.BracketPolicy.NotDisplay);
        editor.addTokenWithPolicy(" - ", sideToPrintA,  TokenSpan.BracketPolicy.IfNotSimpleOrRoot);
        editor.addTokenWithPolicy("*", PrismParameter.Height.ordinal(),  TokenSpan.BracketPolicy.IfNotSimpleOrRoot);
        editor.addTokenWithPolicy(" - ", sideToPrintB,  TokenSpan.BracketPolicy.IfNotSimpleOrRoot);
        editor.addTokenWithPolicy("*", PrismParameter.Height.ordinal(),  TokenSpan.BracketPolicy.IfNotSimpleOrRoot);
        editor.addTokens(ExpressionTags.counterEndTag);
        // H appears as a factor twice in the numerator and again as the whole denominator, and all
        // three tokens share the one Height entry.
        editor.addTokensWithPolicy(ExpressionTags.denominatorTag, PrismParameter.Height.ordinal(), TokenSpan.BracketPolicy.NotDisplay);
        editor.addTokens(ExpressionTags.denominatorEndTag);
        editor.addTokens(ExpressionTags.fractionEndTag);


        HashMap<Integer, Expression> values;
        // The unknown edge's id is never put in the map, so it has no value even when the other
        // operands do.
        if(sideOne == null && sideTwo == null && height == null && faceArea == null) {
            values = null;
        }else {
            values = new HashMap<>();
            if(sideOne != null) {
                values.put(sideToPrintA, sideOne);
            }
            if(sideTwo != null) {
                values.put(sideToPrintB, sideTwo);
            }
            if(height != null) {
                values.put(PrismParameter.Height.ordinal(), height);
            }
            if(faceArea != null) {
                values.put(PrismParameter.FaceArea.ordinal(), faceArea);
            }
        }

        return editor.buildWithValues(values);
    }

    /**
     * Solves V = P₁*H for one factor. variableToSkip is the divisor: asking for BaseArea gives P₁
     * = V / H, and any other id puts its label over V / P₁. The area argument fills the Volume
     * slot, and height is stored under the divisor id, which is BaseArea when solving for Height.
     * For example, V = 30 with a divisor of 5 gives 6.
     */
    public FormattedRow volumeTermFormula(int variableToGet, Expression area, Expression height) {
        int variableToSkip = (variableToGet == PrismParameter.BaseArea.ordinal()) ?
                PrismParameter.Height.ordinal() : PrismParameter.BaseArea.ordinal();

        ExpressionEditor editor = new ExpressionEditor(steps);
        editor.addToken(getLabel(variableToGet));
        editor.addToken(" = ");
        editor.addTokens(ExpressionTags.fractionTag);
            editor.addTokensWithPolicy(ExpressionTags.counterTag, PrismParameter.Volume.ordinal(), TokenSpan.BracketPolicy.NotDisplay);
            editor.addTokens(ExpressionTags.counterEndTag);
            editor.addTokensWithPolicy(ExpressionTags.denominatorTag, variableToSkip, TokenSpan.BracketPolicy.NotDisplay);
            editor.addTokens(ExpressionTags.denominatorEndTag);
        editor.addTokens(ExpressionTags.fractionEndTag);

        HashMap<Integer, Expression> values;
        // The map is null only when both arguments are null; a lone volume or divisor still yields
        // a one-entry map.
        if(area == null && height == null) {
            values = null;
        }else {
            values = new HashMap<>();
            if(area != null) {
                values.put(PrismParameter.Volume.ordinal(), area);
            }
            if(height != null) {
                values.put(variableToSkip, height);
            }
        }

        return editor.buildWithValues(values);
    }

    /**
     * Delegates to the inherited formatStep for a single id and value, so the layout of the
     * returned array is decided there.
     */
    public String[] resultFormula(int id, Expression value) { return formatStep(id, value); }
}
