/*
 * Builds display rows of equilateral-triangle formulas that link side, height, area, perimeter and
 * the inscribed and circumscribed radii. Each formula method creates an ExpressionEditor over the
 * shared steps, appends tokens in reading order with open and end tags nested like brackets, and
 * finishes with buildWithValues. The steps come from createFullSet, where addStep registers each
 * key's symbols, unit and measure kind. An optional Expression goes to buildWithValues keyed by
 * the quantity on the formula's right side. The Default methods pass null, so no values are
 * attached.
 */
package app.triangle;

import android.annotation.SuppressLint;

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
 * The formula methods build HashMap<Integer, Expression> maps, which Android lint would otherwise
 * flag as candidates for SparseArray; the lint warning is silenced here because buildWithValues
 * takes a HashMap.
 */
@SuppressLint("UseSparseArrays")
public class EquilateralTriangle extends Diagram {

    /**
     * Delegates to the steps constructor, so a no-argument instance gets all 20 steps, the 6 base
     * ones plus the 14 extra ones.
     */
    public EquilateralTriangle() {
        // Default Full Set
        this(createFullSet(true));
    }

    /**
     * Registers steps keyed by EquationKey ordinals, so the ordinal used in each formula must
     * match the ordinal registered here. With fullSet false only the first six steps are added;
     * with true, 14 more follow, each passing the extra trailing true flag.
     */
    public static SolutionSteps createFullSet(boolean fullSet) {
        SolutionSteps stepsSet = new SolutionSteps();

        // Symbols go through Translator, so the displayed letter can change with the language. The
        // two radius symbols below are passed as literals and stay the same in every language.
        stepsSet.addStep(EquationKey.SideA.ordinal(), new String[]{Translator.translate("a")}, ShapeFormulas.sideUnit(), MeasureKind.Side);
        stepsSet.addStep(EquationKey.HeightA.ordinal(), new String[]{Translator.translate("h")}, ShapeFormulas.heightUnit(), MeasureKind.Side);
        stepsSet.addStep(EquationKey.Area.ordinal(), new String[]{Translator.translate("P")}, ShapeFormulas.areaUnit(), MeasureKind.Area);
        stepsSet.addStep(EquationKey.Perimeter.ordinal(), new String[]{Translator.translate("Obw")}, ShapeFormulas.perimeterUnit(), MeasureKind.Area);
        stepsSet.addStep(EquationKey.Inradius.ordinal(), new String[]{"r"}, ShapeFormulas.radiusUnit(), MeasureKind.Side);
        stepsSet.addStep(EquationKey.Circumradius.ordinal(), new String[]{"R"}, ShapeFormulas.radiusUnit(), MeasureKind.Side);

        // The three sides, the three heights and the three angles each reuse one shared symbol,
        // because all sides, heights and angles of an equilateral triangle are equal.
        if (fullSet) {
            stepsSet.addStep(EquationKey.SideB.ordinal(), new String[]{Translator.translate("a")}, ShapeFormulas.sideUnit(), MeasureKind.Side, true);
            stepsSet.addStep(EquationKey.SideC.ordinal(), new String[]{Translator.translate("a")}, ShapeFormulas.sideUnit(), MeasureKind.Side, true);
            stepsSet.addStep(EquationKey.HeightC.ordinal(), new String[]{Translator.translate("h")}, ShapeFormulas.heightUnit(), MeasureKind.Side, true);
            stepsSet.addStep(EquationKey.HeightB.ordinal(), new String[]{Translator.translate("h")}, ShapeFormulas.heightUnit(), MeasureKind.Side, true);
            stepsSet.addStep(EquationKey.Alpha.ordinal(), new String[]{Translator.translate("α")}, ShapeFormulas.angleUnit(), MeasureKind.Angle, true);
            stepsSet.addStep(EquationKey.Beta.ordinal(), new String[]{Translator.translate("α")}, ShapeFormulas.angleUnit(), MeasureKind.Angle, true);
            stepsSet.addStep(EquationKey.Gamma.ordinal(), new String[]{Translator.translate("α")}, ShapeFormulas.angleUnit(), MeasureKind.Angle, true);

            // The half perimeter uses the perimeter unit and is registered only in the full set.
            stepsSet.addStep(EquationKey.HalfPerimeter.ordinal(), new String[]{Translator.translate("s")}, ShapeFormulas.perimeterUnit(), MeasureKind.Area, true);

            // Sine and cosine steps carry two-part symbols, the function name from ExpressionTags
            // and then a Greek letter. Each uses its own letter, unlike the angle steps above.
            stepsSet.addStep(EquationKey.SineAlpha.ordinal(), new String[]{ExpressionTags.sinName, "α"}, ShapeFormulas.angleUnit(), MeasureKind.Angle, true);
            stepsSet.addStep(EquationKey.SineBeta.ordinal(), new String[]{ExpressionTags.sinName, "β"}, ShapeFormulas.angleUnit(), MeasureKind.Angle, true);
            stepsSet.addStep(EquationKey.SineGamma.ordinal(), new String[]{ExpressionTags.sinName, "γ"}, ShapeFormulas.angleUnit(), MeasureKind.Angle, true);
            stepsSet.addStep(EquationKey.CosineAlpha.ordinal(), new String[]{ExpressionTags.cosName, "α"}, ShapeFormulas.angleUnit(), MeasureKind.Angle, true);
            stepsSet.addStep(EquationKey.CosineBeta.ordinal(), new String[]{ExpressionTags.cosName, "β"}, ShapeFormulas.angleUnit(), MeasureKind.Angle, true);
            stepsSet.addStep(EquationKey.CosineGamma.ordinal(), new String[]{ExpressionTags.cosName, "γ"}, ShapeFormulas.angleUnit(), MeasureKind.Angle, true);
        }
        return stepsSet;
    }


    /**
     * Gives labels for the six base keys only, in the same order they are added in createFullSet;
     * LinkedHashMap keeps that insertion order when the map is walked. Each label passes through
     * Translator.
     */
    public static LinkedHashMap<Integer, String> fullLabels() {
        LinkedHashMap<Integer, String> map = new LinkedHashMap<>();
        map.put(EquationKey.SideA.ordinal(), Translator.translate("Bok"));
        map.put(EquationKey.HeightA.ordinal(), Translator.translate("Wysokość"));
        map.put(EquationKey.Area.ordinal(), Translator.translate("Pole"));
        map.put(EquationKey.Perimeter.ordinal(), Translator.translate("Obwód"));
        map.put(EquationKey.Inradius.ordinal(), Translator.translate("Promień okręgu wpisanego"));
        map.put(EquationKey.Circumradius.ordinal(), Translator.translate("Promień okręgu opisanego"));

        return map;
    }

    /**
     * Despite its name this returns the reduced six-step set, because it passes false. The
     * no-argument constructor is what builds the full set.
     */
    public static SolutionSteps createDefaultFullSet() {
        return createFullSet(false);
    }


    /**
     * Produces P = (a^2·√3)/4 with the side as input. Example: a = 2 gives 4·1.732/4 ≈ 1.732. The
     * validation map is keyed by the side because the side is the value on the right.
     */
    public FormattedRow sideFromAreaFormula(Expression expression) {

        int sideKey = EquationKey.SideA.ordinal();
        ExpressionEditor triangle = new ExpressionEditor(steps);
        triangle.addToken(this.getSymbol(EquationKey.Area.ordinal()));
        triangle.addToken(" = ");
        triangle.addToken(ExpressionTags.fractionTag);
        // The side is squared here, so its bracket policy is IfNotNaturalOrPI rather than the
        // IfNotSimpleOrRoot used for unsquared operands; areaFormula follows the same rule.
        triangle.addTokenWithPolicy(ExpressionTags.counterTag, sideKey, TokenSpan.BracketPolicy.IfNotNaturalOrPI);
        triangle.addToken(ExpressionTags.powTag);
        triangle.addToken("2");
        triangle.addToken(ExpressionTags.powEndTag);
        triangle.addToken("*");
        triangle.addToken(ExpressionTags.sqrtTag);
        triangle.addToken("3");
        triangle.addToken(ExpressionTags.sqrtEndTag);
        triangle.addToken(ExpressionTags.counterEndTag);
        triangle.addToken(ExpressionTags.denominatorTag);
        triangle.addToken("4");
        triangle.addToken(ExpressionTags.denominatorEndTag);
        triangle.addToken(ExpressionTags.fractionEndTag);

        // This map stays null when no expression is given, and buildWithValues receives null in
        // that case, the same path the Default methods take.
        HashMap<Integer, Expression> validationExpressions = null;
        if (expression != null) {
            validationExpressions = new HashMap<>();
            validationExpressions.put(sideKey, expression);
        }

        return triangle.buildWithValues(validationExpressions);
    }

    /**
     * Produces h = √(P·√3), since P = h^2/√3 for this triangle. Example: P ≈ 1.732 gives
     * √(1.732·1.732) = √3 ≈ 1.732, the height for side 2.
     */
    public FormattedRow heightFromAreaFormula(Expression expression) {

        int heightKey = EquationKey.HeightA.ordinal();
        ExpressionEditor triangle = new ExpressionEditor(steps);
        triangle.addToken(this.getSymbol(heightKey));
        triangle.addToken(" = ");
        triangle.addTokenWithPolicy(ExpressionTags.sqrtTag, EquationKey.Area.ordinal(), TokenSpan.BracketPolicy.IfNotSimpleOrRoot);
        triangle.addToken("*");
        triangle.addToken(ExpressionTags.sqrtTag);
        triangle.addToken("3");
        triangle.addToken(ExpressionTags.sqrtEndTag);
        // Two end tags are needed: the first closes the inner √3 and the second closes the outer
        // root opened with the area key.
        triangle.addToken(ExpressionTags.sqrtEndTag);

        HashMap<Integer, Expression> validationExpressions = null;
        if (expression != null) {
            validationExpressions = new HashMap<>();
            validationExpressions.put(EquationKey.Area.ordinal(), expression);
        }

        return triangle.buildWithValues(validationExpressions);
    }

    /**
     * Produces h = (a·√3)/2, so the height is the side scaled by about 0.866. Example: a = 2 gives
     * 1.732.
     */
    public FormattedRow heightFromSideFormula(Expression expression) {
        int sideKey = EquationKey.SideA.ordinal();
        int heightKey = EquationKey.HeightA.ordinal();
        ExpressionEditor triangle = new ExpressionEditor(steps);
        triangle.addToken(this.getSymbol(heightKey));
        triangle.addToken(" = ");
        triangle.addToken(ExpressionTags.fractionTag);
        triangle.addTokenWithPolicy(ExpressionTags.counterTag, sideKey, TokenSpan.BracketPolicy.IfNotSimpleOrRoot);
        triangle.addToken("*");
        triangle.addToken(ExpressionTags.sqrtTag);
        triangle.addToken("3");
        triangle.addToken(ExpressionTags.sqrtEndTag);
        triangle.addToken(ExpressionTags.counterEndTag);
        triangle.addToken(ExpressionTags.denominatorTag);
        triangle.addToken("2");
        triangle.addToken(ExpressionTags.denominatorEndTag);
        triangle.addToken(ExpressionTags.fractionEndTag);

        HashMap<Integer, Expression> validationExpressions = null;
        if (expression != null) {
            validationExpressions = new HashMap<>();
            validationExpressions.put(sideKey, expression);
        }

        return triangle.buildWithValues(validationExpressions);
    }

    /**
     * Produces Obw = 3·a; the multiplication token is paired with the side key. Example: a = 2
     * gives 6.
     */
    public FormattedRow perimeterFormula(Expression expression) {
        int sideKey = EquationKey.SideA.ordinal();

        ExpressionEditor triangle = new ExpressionEditor(steps);
        triangle.addToken(this.getSymbol(EquationKey.Perimeter.ordinal()));
        triangle.addToken(" = ");
        triangle.addToken("3");
        triangle.addTokenWithPolicy("*", sideKey, TokenSpan.BracketPolicy.IfNotSimpleOrRoot);

        HashMap<Integer, Expression> validationExpressions = null;
        if (expression != null) {
            validationExpressions = new HashMap<>();
            validationExpressions.put(sideKey, expression);
        }
        return triangle.buildWithValues(validationExpressions);
    }

    /**
     * Produces a = √((4·P·√3)/3), which rearranges P = a^2·√3/4. Example: P ≈ 1.732 gives
     * √(4·1.732·1.732/3) = √4 = 2.
     */
    public FormattedRow sideFromAreaAltFormula(Expression expression) {

        int sideKey = EquationKey.SideA.ordinal();

        ExpressionEditor triangle = new ExpressionEditor(steps);
        triangle.addToken(this.getSymbol(sideKey));
        triangle.addToken(" = ");
        triangle.addToken(ExpressionTags.sqrtTag);
        triangle.addToken(ExpressionTags.fractionTag);
        triangle.addToken(ExpressionTags.counterTag);

        triangle.addToken("4");
        // The "4" token comes first and the multiplication token is paired with the area key. The
        // area is the validation key because it is the input here.
        triangle.addTokenWithPolicy("*", EquationKey.Area.ordinal(), TokenSpan.BracketPolicy.IfNotSimpleOrRoot);
        triangle.addToken("*");
        triangle.addToken(ExpressionTags.sqrtTag);
        triangle.addToken("3");
        triangle.addToken(ExpressionTags.sqrtEndTag);
        triangle.addToken(ExpressionTags.counterEndTag);
        triangle.addToken(ExpressionTags.denominatorTag);
        triangle.addToken("3");
        triangle.addToken(ExpressionTags.denominatorEndTag);
        triangle.addToken(ExpressionTags.fractionEndTag);
        triangle.addToken(ExpressionTags.sqrtEndTag);

        HashMap<Integer, Expression> validationExpressions = null;
        if (expression != null) {
            validationExpressions = new HashMap<>();
            validationExpressions.put(EquationKey.Area.ordinal(), expression);
        }

        return triangle.buildWithValues(validationExpressions);
    }

    /**
     * Produces a = (2·h·√3)/3, which rearranges h = a·√3/2. Example: h ≈ 1.732 gives
     * 2·1.732·1.732/3 = 2.
     */
    public FormattedRow sideFromHeightFormula(Expression expression) {

        int sideKey = EquationKey.SideA.ordinal();
        int heightKey = EquationKey.HeightA.ordinal();
        ExpressionEditor triangle = new ExpressionEditor(steps);
        triangle.addToken(this.getSymbol(sideKey));
        triangle.addToken(" = ");
        triangle.addToken(ExpressionTags.fractionTag);
        triangle.addToken(ExpressionTags.counterTag);

        triangle.addToken("2");
        triangle.addTokenWithPolicy("*", heightKey, TokenSpan.BracketPolicy.IfNotSimpleOrRoot);
        triangle.addToken("*");
        triangle.addToken(ExpressionTags.sqrtTag);
        triangle.addToken("3");
        triangle.addToken(ExpressionTags.sqrtEndTag);
        triangle.addToken(ExpressionTags.counterEndTag);
        triangle.addToken(ExpressionTags.denominatorTag);
        triangle.addToken("3");
        triangle.addToken(ExpressionTags.denominatorEndTag);
        triangle.addToken(ExpressionTags.fractionEndTag);

        HashMap<Integer, Expression> validationExpressions = null;
        if (expression != null) {
            validationExpressions = new HashMap<>();
            validationExpressions.put(heightKey, expression);
        }

        return triangle.buildWithValues(validationExpressions);
    }

    /**
     * Produces a = Obw/3. Example: Obw = 6 gives 2.
     */
    public FormattedRow sideFromPerimeterFormula(Expression expression) {

        int sideKey = EquationKey.SideA.ordinal();
        ExpressionEditor triangle = new ExpressionEditor(steps);
        triangle.addToken(this.getSymbol(sideKey));
        triangle.addToken(" = ");
        triangle.addToken(ExpressionTags.fractionTag);
        // The perimeter sits alone in the numerator, so this pair uses the NotDisplay bracket
        // policy instead of IfNotSimpleOrRoot.
        triangle.addTokenWithPolicy(ExpressionTags.counterTag, EquationKey.Perimeter.ordinal(), TokenSpan.BracketPolicy.NotDisplay);
        triangle.addToken(ExpressionTags.counterEndTag);
        triangle.addToken(ExpressionTags.denominatorTag);
        triangle.addToken("3");
        triangle.addToken(ExpressionTags.denominatorEndTag);
        triangle.addToken(ExpressionTags.fractionEndTag);

        HashMap<Integer, Expression> validationExpressions = null;
        if (expression != null) {
            validationExpressions = new HashMap<>();
            validationExpressions.put(EquationKey.Perimeter.ordinal(), expression);
        }

        return triangle.buildWithValues(validationExpressions);
    }

    /**
     * Passes the requested key to formulaFromHeight with no values attached, giving r = h/3 for
     * the inradius key and 2·h/3 for any other key.
     */
    public FormattedRow heightFormula(int heightIndex) {
        return formulaFromHeight(heightIndex, null);
    }

    /**
     * Passes the requested key to formulaFromSide with no values attached, giving a·√3/6 for the
     * inradius key and a·√3/3 for any other key.
     */
    public FormattedRow sideFormula(int sideIndex) {
        return formulaFromSide(sideIndex, null);
    }

    public FormattedRow areaFormulaDefault() {
        return this.areaFormula(null);
    }

    public FormattedRow sideFromAreaDefault() {
        return this.sideFromAreaFormula(null);
    }

    public FormattedRow heightFromAreaDefault() {
        return this.heightFromAreaFormula(null);
    }

    public FormattedRow heightFromSideDefault() {
        return this.heightFromSideFormula(null);
    }

    public FormattedRow perimeterDefault() {
        return this.perimeterFormula(null);
    }

    public FormattedRow sideFromAreaAltDefault() {
        return this.sideFromAreaAltFormula(null);
    }

    public FormattedRow sideFromHeightDefault() {
        return this.sideFromHeightFormula(null);
    }

    public FormattedRow sideFromPerimeterDefault() {
        return this.sideFromPerimeterFormula(null);
    }

    /**
     * Stores the given set in the steps field inherited from Diagram. Every ExpressionEditor made
     * later in this class is built over that field, so the set must hold the keys the formulas
     * use.
     */
    public EquilateralTriangle(SolutionSteps steps) {
        this.steps = steps;
    }

    /**
     * Builds a row with the height on the left, from formulaFromHeightRatio: h = 3·r when the
     * inradius key is given.
     */
    public FormattedRow inradiusFormula(int inradiusKey) {
        return formulaFromHeightRatio(inradiusKey, null);

    }

    /**
     * Builds a row with the side on the left, from formulaFromSideRatio: a = R·√3 for any key
     * other than the inradius.
     */
    public FormattedRow circumradiusFormula(int circumradiusKey) {
        return formulaFromSideRatio(circumradiusKey, null);
    }

    /**
     * Expresses the side through a radius; the left side is always the side symbol, whatever key
     * is passed.
     */
    public FormattedRow formulaFromSideRatio(int indexToFound, Expression expression) {
        int sideKey = EquationKey.SideA.ordinal();

        ExpressionEditor triangle = new ExpressionEditor(steps);
        triangle.addToken(this.getSymbol(sideKey));
        // For the inradius the row is a = 2·r·√3, from r = a·√3/6. Any other key gives a = R·√3,
        // from R = a·√3/3, with " = " paired directly with the key. Example: side 2 gives r ≈
        // 0.577 and 2·0.577·1.732 ≈ 2, and R ≈ 1.155 gives 1.155·1.732 ≈ 2.
        if (indexToFound == EquationKey.Inradius.ordinal()) {
            triangle.addToken(" = ");
            triangle.addToken("2");
            triangle.addTokenWithPolicy("*", indexToFound, TokenSpan.BracketPolicy.IfNotSimpleOrRoot);
        } else
            triangle.addTokenWithPolicy(" = ", indexToFound, TokenSpan.BracketPolicy.IfNotSimpleOrRoot);

        // Both branches end in a shared ·√3 factor. It stays outside any fraction, so no fraction
        // tags are needed here.
        triangle.addToken("*");
        triangle.addToken(ExpressionTags.sqrtTag);
        triangle.addToken("3");
        triangle.addToken(ExpressionTags.sqrtEndTag);

        HashMap<Integer, Expression> validationExpressions = null;
        if (expression != null) {
            validationExpressions = new HashMap<>();
            validationExpressions.put(indexToFound, expression);
        }

        return triangle.buildWithValues(validationExpressions);
    }

    /**
     * Puts the requested quantity on the left and expresses it through the height over a
     * denominator of 3. The height is the validation key.
     */
    public FormattedRow formulaFromHeight(int indexToFound, Expression expression) {
        int heightKey = EquationKey.HeightA.ordinal();

        ExpressionEditor triangle = new ExpressionEditor(steps);
        triangle.addToken(this.getSymbol(indexToFound));
        triangle.addToken(" = ");
        triangle.addToken(ExpressionTags.fractionTag);

        // The inradius gives r = h/3, with the height alone in the numerator. Any other key gives
        // 2·h/3. Example: h ≈ 1.732 gives r ≈ 0.577 and R ≈ 1.155.
        if (indexToFound == EquationKey.Inradius.ordinal()) {
            triangle.addTokenWithPolicy(ExpressionTags.counterTag, heightKey, TokenSpan.BracketPolicy.IfNotSimpleOrRoot);
        } else {
            triangle.addToken(ExpressionTags.counterTag);
            triangle.addToken("2");
            triangle.addTokenWithPolicy("*", heightKey, TokenSpan.BracketPolicy.IfNotSimpleOrRoot);
        }

        triangle.addToken(ExpressionTags.counterEndTag);
        triangle.addToken(ExpressionTags.denominatorTag);
        triangle.addToken("3");
        triangle.addToken(ExpressionTags.denominatorEndTag);
        triangle.addToken(ExpressionTags.fractionEndTag);

        HashMap<Integer, Expression> validationExpressions = null;
        if (expression != null) {
            validationExpressions = new HashMap<>();
            validationExpressions.put(heightKey, expression);
        }

        return triangle.buildWithValues(validationExpressions);
    }

    /**
     * Expresses the requested quantity as (a·√3) over a denominator picked below; the side is the
     * validation key.
     */
    public FormattedRow formulaFromSide(int indexToFound, Expression expression) {
        int sideKey = EquationKey.SideA.ordinal();
        ExpressionEditor triangle = new ExpressionEditor(steps);
        triangle.addToken(this.getSymbol(indexToFound));
        triangle.addToken(" = ");
        triangle.addToken(ExpressionTags.fractionTag);
        triangle.addTokenWithPolicy(ExpressionTags.counterTag, sideKey, TokenSpan.BracketPolicy.IfNotSimpleOrRoot);
        triangle.addToken("*");
        triangle.addToken(ExpressionTags.sqrtTag);
        triangle.addToken("3");
        triangle.addToken(ExpressionTags.sqrtEndTag);
        triangle.addToken(ExpressionTags.counterEndTag);
        triangle.addToken(ExpressionTags.denominatorTag);

        // The inradius takes 6, giving r = a·√3/6; any other key takes 3, giving a·√3/3, the
        // circumradius. Example: a = 2 gives 0.577 and 1.155.
        if (indexToFound == EquationKey.Inradius.ordinal())
            triangle.addToken("6");
        else
            triangle.addToken("3");

        triangle.addToken(ExpressionTags.denominatorEndTag);
        triangle.addToken(ExpressionTags.fractionEndTag);

        HashMap<Integer, Expression> validationExpressions = null;
        if (expression != null) {
            validationExpressions = new HashMap<>();
            validationExpressions.put(sideKey, expression);
        }

        return triangle.buildWithValues(validationExpressions);
    }

    /**
     * Produces P = (h^2·√3)/3, which equals h^2/√3. Example: h ≈ 1.732 gives 3·1.732/3 ≈ 1.732,
     * the same area as side 2.
     */
    public FormattedRow areaFormula(Expression expression) {
        int heightKey = EquationKey.HeightA.ordinal();
        ExpressionEditor triangle = new ExpressionEditor(steps);
        triangle.addToken(this.getSymbol(EquationKey.Area.ordinal()));
        triangle.addToken(" = ");
        triangle.addToken(ExpressionTags.fractionTag);
        // The height is squared, so like the side in sideFromAreaFormula it uses the
        // IfNotNaturalOrPI bracket policy.
        triangle.addTokenWithPolicy(ExpressionTags.counterTag, heightKey, TokenSpan.BracketPolicy.IfNotNaturalOrPI);
        triangle.addToken(ExpressionTags.powTag);
        triangle.addToken("2");
        triangle.addToken(ExpressionTags.powEndTag);
        triangle.addToken("*");

        triangle.addToken(ExpressionTags.sqrtTag);
        triangle.addToken("3");
        triangle.addToken(ExpressionTags.sqrtEndTag);
        triangle.addToken(ExpressionTags.counterEndTag);
        triangle.addToken(ExpressionTags.denominatorTag);
        triangle.addToken("3");
        triangle.addToken(ExpressionTags.denominatorEndTag);
        triangle.addToken(ExpressionTags.fractionEndTag);

        HashMap<Integer, Expression> validationExpressions = null;
        if (expression != null) {
            validationExpressions = new HashMap<>();
            validationExpressions.put(heightKey, expression);
        }

        return triangle.buildWithValues(validationExpressions);
    }

    /**
     * Puts the height on the left and derives it from a radius. The passed key is both the
     * right-side symbol and the validation key.
     */
    public FormattedRow formulaFromHeightRatio(int indexToFound, Expression expression) {
        int heightKey = EquationKey.HeightA.ordinal();

        ExpressionEditor triangle = new ExpressionEditor(steps);

        triangle.addToken(this.getSymbol(heightKey));
        triangle.addToken(" = ");
        // The inradius gives h = 3·r with no fraction. Any other key gives h = (3·R)/2, wrapped in
        // a fraction. Example: r ≈ 0.577 gives 1.732, and R ≈ 1.155 gives 3·1.155/2 ≈ 1.732.
        if (indexToFound == EquationKey.Inradius.ordinal()) {
            triangle.addToken("3");
            triangle.addTokenWithPolicy("*", indexToFound, TokenSpan.BracketPolicy.IfNotSimpleOrRoot);
        } else {
            triangle.addToken(ExpressionTags.fractionTag);
            triangle.addToken(ExpressionTags.counterTag);
            triangle.addToken("3");
            triangle.addTokenWithPolicy("*", indexToFound, TokenSpan.BracketPolicy.IfNotSimpleOrRoot);
            triangle.addToken(ExpressionTags.counterEndTag);
            triangle.addToken(ExpressionTags.denominatorTag);
            triangle.addToken("2");
            triangle.addToken(ExpressionTags.denominatorEndTag);
            triangle.addToken(ExpressionTags.fractionEndTag);
        }
        HashMap<Integer, Expression> validationExpressions = null;
        if (expression != null) {
            validationExpressions = new HashMap<>();
            validationExpressions.put(indexToFound, expression);
        }
        return triangle.buildWithValues(validationExpressions);
    }

}
