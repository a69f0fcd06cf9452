/*
 * Builds displayable formula rows for a rhombus: area from side and height, from the diagonals,
 * and from side and angle, plus side, height, diagonals and an angle solved back from them. Each
 * getter builds its ExpressionEditor token template once and caches it in a field. It then calls
 * buildWithValues with a map from RhombusProperty ordinal to each supplied Expression, or with
 * null when no value is given, which is what the ...Equation shortcuts do. Side and perimeter rows
 * are delegated to a lazily created SquareFormulas whose Area, Side and Perimeter labels are
 * replaced with this shape's labels. The static labels and createVariables helpers produce a label
 * map and a SolutionSteps keyed by the same ordinals the templates use.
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
 * Android lint's UseSparseArrays warning, raised for HashMap with Integer keys, is silenced
 * because every formula passes its values as HashMap<Integer, Expression>.
 */
@SuppressLint("UseSparseArrays")
public class RhombusFormulas extends ExpressionFormatter {
    /**
     * Square formula helper for side and perimeter rows; it is created on first use by getSolver,
     * so code in this package that reads the field directly can see null.
     */
    SquareFormulas solver;

    /**
     * Each editor below is built on its getter's first call and then reused, so the label string
     * fetched by getLabel is baked in at that moment and later label changes do not reach it.
     */
    ExpressionEditor areaBySideHeight ;//P = a * h
    ExpressionEditor areaByDiagonals ;//P = d1 * d2 / 2
    ExpressionEditor diagonal1 ;//d1 = 2*P / d2
    ExpressionEditor diagonal2;//d2 = 2*P / d1

    ExpressionEditor sideFromAreaHeight;//a = P/h
    ExpressionEditor heightFromAreaSide;//h = P/a
    /**
     * Unlike the other editors, this one is rebuilt on every getAngle call, because its left-hand
     * label depends on which angle is asked for.
     */
    ExpressionEditor supplementaryAngle;//α = 180 - β
    ExpressionEditor sideFromAreaAngle;//a = √(P/sinα )
    ExpressionEditor areaBySideAngle;//P = a² * sinα

    /**
     * Stores the inherited steps and labels fields; editors built later receive steps, and
     * getLabel supplies their left-hand labels, so both must be in place before any formula getter
     * runs.
     */
    public RhombusFormulas(SolutionSteps steps, LinkedHashMap<Integer,String> labels){
        this.steps = steps;
        this.labels = labels;
    }
    //side and perimeter are delegated to the square formulas
    public FormattedRow solveSide(Expression perimeter){return getSolver().perimeterFromSide(perimeter);}
    /**
     * solvePerimeter hands the side to the helper's sideFromPerimeter, and solveSide hands the
     * perimeter to perimeterFromSide; the two Equation variants pass null to the same calls.
     */
    public FormattedRow solvePerimeter(Expression side){return getSolver().sideFromPerimeter(side);}
    public FormattedRow solveSideEquation(){return solveSide(null);}
    public FormattedRow solvePerimeterEquation(){return solvePerimeter(null);}

    //for areas
    public FormattedRow getAreaEquation(){return getAreaByDiagonals(null,null);}
    /**
     * getAreaEquation above defaults to the diagonal form; this variant gives the side–height form
     * with both slots empty.
     */
    public FormattedRow getAreaBySideHeightEquation(){return getAreaBySideHeight(null,null);}
    /**
     * Template reads P = a * h: the " = " token is tied to the Side slot and "*" to the Height
     * slot, each with IfNotSimpleOrRoot, the policy used throughout for slots that become factors
     * of a product.
     */
    public FormattedRow getAreaBySideHeight(Expression side,Expression height){
        if (areaBySideHeight == null) {
            areaBySideHeight = new ExpressionEditor(steps);
            areaBySideHeight.addToken(getLabel(RhombusProperty.Area.ordinal()));
            areaBySideHeight.addTokenWithPolicy(" = ",RhombusProperty.Side.ordinal(), TokenSpan.BracketPolicy.IfNotSimpleOrRoot);
            areaBySideHeight.addTokenWithPolicy("*",RhombusProperty.Height.ordinal(), TokenSpan.BracketPolicy.IfNotSimpleOrRoot);
        }
        // values stays null when neither argument is given, so buildWithValues gets null rather
        // than an empty map; otherwise only non-null arguments are added, e.g. side=5, height=null
        // yields {Side→5} and the Height slot receives no value.
        HashMap<Integer,Expression> values = null;
        if (side != null || height != null) {
            values = new HashMap<>();
            if(side!=null){
                values.put(RhombusProperty.Side.ordinal(),side);
            }
            if(height!=null){
                values.put(RhombusProperty.Height.ordinal(),height);
            }
        }
        return areaBySideHeight.buildWithValues(values);
    }
    /**
     * Template is a fraction whose numerator holds the Diagonal1 and Diagonal2 slots joined by "*"
     * and whose denominator is the literal 2; e.g. d1=6, d2=8 fills both slots, a row whose value
     * is 48 / 2 = 24.
     */
    public FormattedRow getAreaByDiagonals(Expression diagonal1, Expression diagonal2){
        if (areaByDiagonals==null) {
            areaByDiagonals = new ExpressionEditor(steps);
            areaByDiagonals.addToken(getLabel(RhombusProperty.Area.ordinal()));
            areaByDiagonals.addToken(" = ");
            areaByDiagonals.addTokens(ExpressionTags.fractionTag);
            areaByDiagonals.addTokensWithPolicy(ExpressionTags.counterTag,RhombusProperty.Diagonal1.ordinal(), TokenSpan.BracketPolicy.IfNotSimpleOrRoot);
            areaByDiagonals.addTokenWithPolicy("*",RhombusProperty.Diagonal2.ordinal(), TokenSpan.BracketPolicy.IfNotSimpleOrRoot);
            areaByDiagonals.addTokens(ExpressionTags.counterEndTag);
            areaByDiagonals.addTokens(ExpressionTags.denominatorTag);
            areaByDiagonals.addToken("2");
            areaByDiagonals.addTokens(ExpressionTags.denominatorEndTag);
            areaByDiagonals.addTokens(ExpressionTags.fractionEndTag);
        }
        HashMap<Integer,Expression> values = null;
        if (diagonal1 != null || diagonal2 != null) {
            values = new HashMap<>();
            if(diagonal1!=null){
                values.put(RhombusProperty.Diagonal1.ordinal(),diagonal1);
            }
            if(diagonal2!=null){
                values.put(RhombusProperty.Diagonal2.ordinal(),diagonal2);
            }
        }
        return areaByDiagonals.buildWithValues(values);
    }

    //for sides
    public FormattedRow getSideEquation(){return getSide(null,null);}

    /**
     * Side as a fraction of the Area slot over the Height slot; NotDisplay is used because each
     * slot fills a whole numerator or denominator on its own, e.g. area 20 and height 4 give 20 /
     * 4 = 5.
     */
    public FormattedRow getSide(Expression area, Expression height){
        if (sideFromAreaHeight == null) {
            sideFromAreaHeight = new ExpressionEditor(steps);
            sideFromAreaHeight.addToken(getLabel(RhombusProperty.Side.ordinal()));
            sideFromAreaHeight.addToken(" = ");
            sideFromAreaHeight.addTokens(ExpressionTags.fractionTag);
            sideFromAreaHeight.addTokensWithPolicy(ExpressionTags.counterTag,RhombusProperty.Area.ordinal(), TokenSpan.BracketPolicy.NotDisplay);
            sideFromAreaHeight.addTokens(ExpressionTags.counterEndTag);
            sideFromAreaHeight.addTokensWithPolicy(ExpressionTags.denominatorTag,RhombusProperty.Height.ordinal(), TokenSpan.BracketPolicy.NotDisplay);
            sideFromAreaHeight.addTokens(ExpressionTags.denominatorEndTag);
            sideFromAreaHeight.addTokens(ExpressionTags.fractionEndTag);
        }

        HashMap<Integer,Expression> values = null;
        if (area != null || height != null) {
            values = new HashMap<>();
            if(area!=null){
                values.put(RhombusProperty.Area.ordinal(),area);
            }
            if(height!=null){
                values.put(RhombusProperty.Height.ordinal(),height);
            }
        }
        return sideFromAreaHeight.buildWithValues(values);
    }

    public FormattedRow getHeightEquation(){return getHeight(null,null);}

    /**
     * Mirror of getSide with the Side slot in the denominator, e.g. area 20 and side 5 give a
     * height of 4.
     */
    public FormattedRow getHeight(Expression area, Expression side){
        if (heightFromAreaSide == null) {
            heightFromAreaSide = new ExpressionEditor(steps);
            heightFromAreaSide.addToken(getLabel(RhombusProperty.Height.ordinal()));
            heightFromAreaSide.addToken(" = ");
            heightFromAreaSide.addTokens(ExpressionTags.fractionTag);
            heightFromAreaSide.addTokensWithPolicy(ExpressionTags.counterTag,RhombusProperty.Area.ordinal(), TokenSpan.BracketPolicy.NotDisplay);
            heightFromAreaSide.addTokens(ExpressionTags.counterEndTag);
            heightFromAreaSide.addTokensWithPolicy(ExpressionTags.denominatorTag,RhombusProperty.Side.ordinal(), TokenSpan.BracketPolicy.NotDisplay);
            heightFromAreaSide.addTokens(ExpressionTags.denominatorEndTag);
            heightFromAreaSide.addTokens(ExpressionTags.fractionEndTag);
        }

        HashMap<Integer,Expression> values = null;
        if (area != null || side != null) {
            values = new HashMap<>();
            if(area!=null){
                values.put(RhombusProperty.Area.ordinal(),area);
            }
            if(side!=null){
                values.put(RhombusProperty.Side.ordinal(),side);
            }
        }
        return heightFromAreaSide.buildWithValues(values);
    }

    public FormattedRow getAngleEquation(int angle) { return getAngle(angle,null);}

    /**
     * otherAngle is Beta when Alpha is asked for and Alpha for any other input, including ordinals
     * that are not angles; e.g. angle=Beta with value 60 gives β = 180 - 60, i.e. 120.
     */
    public FormattedRow getAngle(int angle,Expression value){
        int otherAngle = (angle==RhombusProperty.Alpha.ordinal()?RhombusProperty.Beta:RhombusProperty.Alpha).ordinal();
        // A fresh editor is needed here, since a cached one would keep the label of whichever
        // angle was requested first.
        supplementaryAngle = new ExpressionEditor(steps);
        supplementaryAngle.addToken(getLabel(angle));
        supplementaryAngle.addToken(" = ");
        supplementaryAngle.addTokenWithPolicy("180 - ",otherAngle, TokenSpan.BracketPolicy.NotDisplay);

        HashMap<Integer,Expression> values = null;
        // Only the other angle can be supplied; the requested angle is the unknown on the left, so
        // its own slot is never filled.
        if (value != null) {
            values = new HashMap<>();
            values.put(otherAngle,value);
        }
        return supplementaryAngle.buildWithValues(values);
    }

    public FormattedRow getAreaBySideAngleEquation(){return getAreaBySideAngle(null,null);}

    /**
     * Template reads P = a² * sin α: the Side slot, as the base of the power, uses
     * IfNotNaturalOrPI, then pow tags around 2, and sin over the Alpha slot via addTokenRanged.
     * E.g. a=4, α=30 gives 16 * sin 30, which is 8 when α is in degrees.
     */
    public FormattedRow getAreaBySideAngle(Expression side, Expression alpha){
        if (areaBySideAngle == null) {
            areaBySideAngle = new ExpressionEditor(steps);
            areaBySideAngle.addToken(getLabel(RhombusProperty.Area.ordinal()));
            areaBySideAngle.addTokenWithPolicy(" = ",RhombusProperty.Side.ordinal(), TokenSpan.BracketPolicy.IfNotNaturalOrPI);
            areaBySideAngle.addTokens(ExpressionTags.powTag);
            areaBySideAngle.addToken("2");
            areaBySideAngle.addTokens(ExpressionTags.powEndTag);
            areaBySideAngle.addToken("*");
            areaBySideAngle.addTokenRanged("sin",RhombusProperty.Alpha.ordinal());
        }
        HashMap<Integer,Expression> values = null;
        if (side != null || alpha != null) {
            values = new HashMap<>();
            if(side!=null){
                values.put(RhombusProperty.Side.ordinal(),side);
            }
            if(alpha!=null){
                values.put(RhombusProperty.Alpha.ordinal(),alpha);
            }
        }
        return areaBySideAngle.buildWithValues(values);
    }

    public FormattedRow getSideFromAreaAngleEquation(){return getSideFromAreaAngle(null,null);}

    /**
     * Inverse of getAreaBySideAngle: a square root around the Area slot over sin of the Alpha
     * slot; e.g. area 8 and α=30 in degrees give √(8 / 0.5) = √16 = 4.
     */
    public FormattedRow getSideFromAreaAngle(Expression area, Expression alpha){
        if (sideFromAreaAngle == null) {
            sideFromAreaAngle = new ExpressionEditor(steps);
            sideFromAreaAngle.addToken(getLabel(RhombusProperty.Side.ordinal()));
            sideFromAreaAngle.addToken(" = ");
            sideFromAreaAngle.addTokens(ExpressionTags.sqrtTag);
            sideFromAreaAngle.addTokens(ExpressionTags.fractionTag);
            sideFromAreaAngle.addTokensWithPolicy(ExpressionTags.counterTag,RhombusProperty.Area.ordinal(), TokenSpan.BracketPolicy.IfNotSimpleOrRoot);
            sideFromAreaAngle.addTokens(ExpressionTags.counterEndTag);
            sideFromAreaAngle.addTokens(ExpressionTags.denominatorTag);
            sideFromAreaAngle.addTokenRanged("sin",RhombusProperty.Alpha.ordinal());
            sideFromAreaAngle.addTokens(ExpressionTags.denominatorEndTag);
            sideFromAreaAngle.addTokens(ExpressionTags.fractionEndTag);
            sideFromAreaAngle.addTokens(ExpressionTags.sqrtEndTag);
        }
        HashMap<Integer,Expression> values = null;
        if (area != null || alpha != null) {
            values = new HashMap<>();
            if(area!=null){
                values.put(RhombusProperty.Area.ordinal(),area);
            }
            if(alpha!=null){
                values.put(RhombusProperty.Alpha.ordinal(),alpha);
            }
        }
        return sideFromAreaAngle.buildWithValues(values);
    }

    public FormattedRow getDiagonal1Equation(){return getDiagonal1(null,null);}
    public FormattedRow getDiagonal2Equation(){return getDiagonal2(null,null);}
    /**
     * d1 = 2*P / d2: the Area slot follows "2*" in the numerator with IfNotSimpleOrRoot, while
     * Diagonal2 sits alone in the denominator with NotDisplay; e.g. area 24 and d2=8 give 48 / 8 =
     * 6.
     */
    public FormattedRow getDiagonal1(Expression area, Expression diagonal2) {
        if (diagonal1==null) {
            diagonal1 = new ExpressionEditor(steps);
            diagonal1.addToken(getLabel(RhombusProperty.Diagonal1.ordinal()));
            diagonal1.addToken(" = ");
            diagonal1.addTokens(ExpressionTags.fractionTag);
            diagonal1.addTokens(ExpressionTags.counterTag);
            diagonal1.addToken("2");
            diagonal1.addTokenWithPolicy("*",RhombusProperty.Area.ordinal(), TokenSpan.BracketPolicy.IfNotSimpleOrRoot);
            diagonal1.addTokens(ExpressionTags.counterEndTag);
            diagonal1.addTokensWithPolicy(ExpressionTags.denominatorTag,RhombusProperty.Diagonal2.ordinal(), TokenSpan.BracketPolicy.NotDisplay);
            diagonal1.addTokens(ExpressionTags.denominatorEndTag);
            diagonal1.addTokens(ExpressionTags.fractionEndTag);
        }
        HashMap<Integer,Expression> values = null;
        if (area != null || diagonal2 != null) {
            values = new HashMap<>();
            if(area!=null){
                values.put(RhombusProperty.Area.ordinal(),area);
            }
            if(diagonal2!=null){
                values.put(RhombusProperty.Diagonal2.ordinal(),diagonal2);
            }
        }
        return diagonal1.buildWithValues(values);
    }

    /**
     * Same template as getDiagonal1 with the diagonals swapped; e.g. area 24 and d1=6 give 48 / 6
     * = 8.
     */
    public FormattedRow getDiagonal2(Expression area, Expression diagonal1) {
        if (diagonal2==null) {
            diagonal2 = new ExpressionEditor(steps);
            diagonal2.addToken(getLabel(RhombusProperty.Diagonal2.ordinal()));
            diagonal2.addToken(" = ");
            diagonal2.addTokens(ExpressionTags.fractionTag);
            diagonal2.addTokens(ExpressionTags.counterTag);
            diagonal2.addToken("2");
            diagonal2.addTokenWithPolicy("*",RhombusProperty.Area.ordinal(), TokenSpan.BracketPolicy.IfNotSimpleOrRoot);
            diagonal2.addTokens(ExpressionTags.counterEndTag);
            diagonal2.addTokensWithPolicy(ExpressionTags.denominatorTag,RhombusProperty.Diagonal1.ordinal(), TokenSpan.BracketPolicy.NotDisplay);
            diagonal2.addTokens(ExpressionTags.denominatorEndTag);
            diagonal2.addTokens(ExpressionTags.fractionEndTag);
        }

        HashMap<Integer,Expression> values = null;
        if (area != null || diagonal1 != null) {
            values = new HashMap<>();
            if(area!=null){
                values.put(RhombusProperty.Area.ordinal(),area);
            }
            if(diagonal1!=null){
                values.put(RhombusProperty.Diagonal1.ordinal(),diagonal1);
            }
        }
        return diagonal2.buildWithValues(values);
    }

    /**
     * Builds a fresh map on each call, keyed by the same RhombusProperty ordinals the templates
     * use; LinkedHashMap keeps the order Side, Height, Area, Perimeter, Diagonal1, Diagonal2,
     * Alpha, Beta, and each name passes through Translator.translate.
     */
    public static LinkedHashMap<Integer,String> labels(){
        LinkedHashMap<Integer,String> labels = new LinkedHashMap<>();
        labels.put(RhombusProperty.Side.ordinal(), Translator.translate("Bok"));
        labels.put(RhombusProperty.Height.ordinal(),Translator.translate("Wysokość"));
        labels.put(RhombusProperty.Area.ordinal(), Translator.translate("Pole"));
        labels.put(RhombusProperty.Perimeter.ordinal(), Translator.translate("Obwód"));
        labels.put(RhombusProperty.Diagonal1.ordinal(), Translator.translate("Przekątna I"));
        labels.put(RhombusProperty.Diagonal2.ordinal(), Translator.translate("Przekątna II"));
        labels.put(RhombusProperty.Alpha.ordinal(), Translator.translate("Kąt I"));
        labels.put(RhombusProperty.Beta.ordinal(), Translator.translate("Kąt II"));
        return labels;
    }

    /**
     * Registers each property under its ordinal with a one-element array holding its translated
     * symbol, a color and a MeasureKind. Both diagonals share the default color and both angles
     * share violet, so within each pair only the symbol tells them apart.
     */
    public static SolutionSteps createVariables(){
        SolutionSteps steps = new SolutionSteps();
        steps.addStep(RhombusProperty.Side.ordinal(),new String[]{Translator.translate("a")}, ShapeFormulas.orangeColor(), MeasureKind.Side);
        steps.addStep(RhombusProperty.Height.ordinal(),new String[]{Translator.translate("h")}, ShapeFormulas.lightBlueColor(), MeasureKind.Side);
        steps.addStep(RhombusProperty.Area.ordinal(),new String[]{Translator.translate("P")}, ShapeFormulas.redColor(), MeasureKind.Area);
        steps.addStep(RhombusProperty.Perimeter.ordinal(),new String[]{Translator.translate("Obw")}, ShapeFormulas.accentColor(), MeasureKind.Area);
        steps.addStep(RhombusProperty.Diagonal1.ordinal(),new String[]{Translator.translate("d₁")}, ShapeFormulas.defaultColor(), MeasureKind.Side);
        steps.addStep(RhombusProperty.Diagonal2.ordinal(),new String[]{Translator.translate("d₂")}, ShapeFormulas.defaultColor(), MeasureKind.Side);
        steps.addStep(RhombusProperty.Alpha.ordinal(),new String[]{Translator.translate("α")}, ShapeFormulas.violetColor(), MeasureKind.Angle);
        steps.addStep(RhombusProperty.Beta.ordinal(),new String[]{Translator.translate("β")}, ShapeFormulas.violetColor(), MeasureKind.Angle);
        return steps;
    }

    /**
     * On first call the square's symbol set, keyed by PolygonQuantity ordinals, has its Area, Side
     * and Perimeter lines replaced with this rhombus's labels, so delegated rows read with rhombus
     * names; the helper is kept afterwards, so later label changes do not reach it.
     */
    public SquareFormulas getSolver() {
        if(solver == null){
            SolutionSteps solverLabels = SquareFormulas.createSymbols();
            solverLabels.updateLines(PolygonQuantity.Area.ordinal(),getLabel(RhombusProperty.Area.ordinal()));
            solverLabels.updateLines(PolygonQuantity.Side.ordinal(),getLabel(RhombusProperty.Side.ordinal()));
            solverLabels.updateLines(PolygonQuantity.Perimeter.ordinal(),getLabel(RhombusProperty.Perimeter.ordinal()));
            solver = new SquareFormulas(solverLabels);
        }
        return solver;
    }
}
