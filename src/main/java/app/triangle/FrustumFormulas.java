/*
 * Builds the displayable formula rows for a truncated cone (frustum) solver: total, lateral and
 * base areas, volume, height, slant height and a base radius. Each formula method opens an
 * ExpressionEditor over the shared steps registry and appends tokens in reading order: the target
 * symbol, " = ", then the right-hand side. Quantity slots on that side are keyed by
 * FrustumQuantity ordinals. Any non-null arguments are then gathered into a map under those same
 * ordinals and handed to buildWithValues. The static factories createLabels and createVariables
 * produce the label map and variable registry that the constructor takes, so all three must use
 * identical ordinal keys. The no-argument wrappers pass nulls to get each formula without
 * substituted values.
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
 * The lint suppression covers the HashMap<Integer, Expression> maps built below, which Android
 * lint would otherwise flag as candidates for SparseArray.
 */
@SuppressLint("UseSparseArrays")
public class FrustumFormulas extends ExpressionFormatter {
    /**
     * Both arguments are stored in inherited fields. The builders read steps for every
     * ExpressionEditor they create, so result should be the registry from createVariables, or one
     * holding the same ordinal keys.
     */
    public FrustumFormulas(SolutionSteps result, LinkedHashMap<Integer, String> operators) {
        steps = result;
        labels = operators;
    }

    /**
     * Keys are FrustumQuantity ordinals and values are translated human-readable names.
     * LinkedHashMap keeps insertion order, so iterating the map lists quantities in the order
     * written here: radii, heights, volume, areas, angle, diameters, perimeters.
     */
    public static LinkedHashMap<Integer, String> createLabels() {
        LinkedHashMap<Integer, String> result = new LinkedHashMap<>();

        result.put(FrustumQuantity.RadiusLarge.ordinal(), Translator.translate("Promień dolnej podstawy"));
        result.put(FrustumQuantity.RadiusSmall.ordinal(), Translator.translate("Promień górnej podstawy"));
        result.put(FrustumQuantity.Height.ordinal(), Translator.translate("Wysokość"));
        result.put(FrustumQuantity.LateralHeight.ordinal(), Translator.translate("Tworząca"));
        result.put(FrustumQuantity.Volume.ordinal(), Translator.translate("Objętość"));
        result.put(FrustumQuantity.Area.ordinal(), Translator.translate("Pole powierzchni"));
        result.put(FrustumQuantity.AreaBaseLarge.ordinal(), Translator.translate("Pole dolnej podstawy"));
        result.put(FrustumQuantity.AreaBaseSmall.ordinal(), Translator.translate("Pole górnej podstawy"));
        result.put(FrustumQuantity.AreaLateral.ordinal(), Translator.translate("Pole powierzchni bocznej"));
        result.put(FrustumQuantity.AreaCrossSection.ordinal(), Translator.translate("Pole przekroju"));
        result.put(FrustumQuantity.AngleCrossSection.ordinal(), Translator.translate("Kąt między tworzącą a podstawą"));
        result.put(FrustumQuantity.DiameterLarge.ordinal(), Translator.translate("Średnica dolnej podstawy"));
        result.put(FrustumQuantity.DiameterSmall.ordinal(), Translator.translate("Średnica górnej podstawy"));
        result.put(FrustumQuantity.PerimeterBaseLarge.ordinal(), Translator.translate("Obwód dolnej podstawy"));
        result.put(FrustumQuantity.PerimeterBaseSmall.ordinal(), Translator.translate("Obwód górnej podstawy"));

        return result;
    }

    /**
     * Registers each FrustumQuantity ordinal with its display symbol array, a colour from
     * ShapeFormulas and a MeasureKind. The operatorSymbol calls in the formula builders resolve
     * against these entries, so an ordinal missing here has no symbol to show.
     */
    public static SolutionSteps createVariables() {
        SolutionSteps result = new SolutionSteps();
        // R and r are passed untranslated, while the other symbols go through Translator.translate
        // and may differ per language.
        result.addVariable(FrustumQuantity.RadiusLarge.ordinal(), new String[]{"R"}, ShapeFormulas.highlightColor(), MeasureKind.Side);
        result.addVariable(FrustumQuantity.RadiusSmall.ordinal(), new String[]{"r"}, ShapeFormulas.highlightColor(), MeasureKind.Side);
        result.addVariable(FrustumQuantity.Height.ordinal(), new String[]{Translator.translate("h")}, ShapeFormulas.lightBlueColor(), MeasureKind.Side);
        result.addVariable(FrustumQuantity.LateralHeight.ordinal(), new String[]{Translator.translate("l")}, ShapeFormulas.lightBlueColor(), MeasureKind.Side);
        result.addVariable(FrustumQuantity.Volume.ordinal(), new String[]{Translator.translate("V")}, ShapeFormulas.warnColor(), MeasureKind.Area);
        result.addVariable(FrustumQuantity.Area.ordinal(), new String[]{Translator.translate("P")}, ShapeFormulas.redColor(), MeasureKind.Area);
        result.addVariable(FrustumQuantity.AreaBaseLarge.ordinal(), new String[]{Translator.translate("P₁")}, ShapeFormulas.redColor(), MeasureKind.Area);
        result.addVariable(FrustumQuantity.AreaBaseSmall.ordinal(), new String[]{Translator.translate("P₂")}, ShapeFormulas.redColor(), MeasureKind.Area);
        result.addVariable(FrustumQuantity.AreaLateral.ordinal(), new String[]{Translator.translate("P₃")}, ShapeFormulas.redColor(), MeasureKind.Area);
        result.addVariable(FrustumQuantity.AreaCrossSection.ordinal(), new String[]{Translator.translate("P₄")}, ShapeFormulas.redColor(), MeasureKind.Area);
        result.addVariable(FrustumQuantity.AngleCrossSection.ordinal(), new String[]{Translator.translate("α")}, ShapeFormulas.violetColor(), MeasureKind.Angle);
        result.addVariable(FrustumQuantity.DiameterLarge.ordinal(), new String[]{Translator.translate("D")}, ShapeFormulas.highlightColor(), MeasureKind.Side);
        result.addVariable(FrustumQuantity.DiameterSmall.ordinal(), new String[]{Translator.translate("d")}, ShapeFormulas.highlightColor(), MeasureKind.Side);
        result.addVariable(FrustumQuantity.PerimeterBaseLarge.ordinal(), new String[]{Translator.translate("O₁")}, ShapeFormulas.accentColor(), MeasureKind.Area);
        result.addVariable(FrustumQuantity.PerimeterBaseSmall.ordinal(), new String[]{Translator.translate("O₂")}, ShapeFormulas.accentColor(), MeasureKind.Area);
        return result;
    }


    /**
     * Renders P = P₁ + P₂ + P₃, the total area as the sum of both base areas and the lateral area.
     * Each argument, when not null, is substituted into its own slot.
     */
    public FormattedRow totalAreaFormula(Expression areaBaseLarge, Expression areaBaseSmall, Expression areaLateral) {
        ExpressionEditor builder = new ExpressionEditor(steps);
        builder.addToken(operatorSymbol(FrustumQuantity.Area.ordinal()));
        // The " = " token is attached to the P₁ slot, so the first summand comes right after the
        // equals sign. Each "+" token is likewise paired with the next summand's ordinal.
        builder.addTokenWithPolicy(" = ", FrustumQuantity.AreaBaseLarge.ordinal(), TokenSpan.BracketPolicy.IfNotSimpleOrRoot);
        builder.addTokenWithPolicy("+", FrustumQuantity.AreaBaseSmall.ordinal(), TokenSpan.BracketPolicy.IfNotSimpleOrRoot);
        builder.addTokenWithPolicy("+", FrustumQuantity.AreaLateral.ordinal(), TokenSpan.BracketPolicy.IfNotSimpleOrRoot);

        // The map stays null, not empty, when every argument is null. buildWithValues therefore
        // gets null for the plain symbolic form, which is the case the no-argument totalArea()
        // relies on.
        HashMap<Integer, Expression> values = null;
        if (areaBaseLarge != null || areaBaseSmall != null || areaLateral != null) {
            values = new HashMap<Integer, Expression>();
            if (areaBaseLarge != null) values.put(FrustumQuantity.AreaBaseLarge.ordinal(), areaBaseLarge);
            if (areaBaseSmall != null) values.put(FrustumQuantity.AreaBaseSmall.ordinal(), areaBaseSmall);
            if (areaLateral != null) values.put(FrustumQuantity.AreaLateral.ordinal(), areaLateral);
        }

        // Keys in values must match the ordinals used in the slots above. A value stored under any
        // other ordinal has no slot to land in.
        return builder.buildWithValues(values);
    }

    /**
     * One base radius from the lateral area, the lateral height and the other radius.
     */
    public FormattedRow solveRadiusFormula(int radius, Expression areaLateral, Expression lateralHeight, Expression otherRadius) {
        // Any radius value other than the RadiusLarge ordinal selects RadiusLarge as the
        // subtracted radius. Passing RadiusLarge gives R = P₃ / (π·l) − r, and passing RadiusSmall
        // gives r = P₃ / (π·l) − R. This is P₃ = π·l·(R + r) solved for one radius.
        int otherRadiusOperator = radius == FrustumQuantity.RadiusLarge.ordinal() ? FrustumQuantity.RadiusSmall.ordinal() : FrustumQuantity.RadiusLarge.ordinal();

        ExpressionEditor builder = new ExpressionEditor(steps);
        builder.addToken(operatorSymbol(radius));
        builder.addToken(" = ");
        // The fraction is opened and closed with paired tags: fraction, then numerator (counterTag
        // … counterEndTag), then denominator (denominatorTag … denominatorEndTag), then
        // fractionEndTag. Dropping or reordering one of these breaks the nesting.
        builder.addToken(ExpressionTags.fractionTag);
        // The numerator holds only P₃, so its slot uses NotDisplay, unlike the multiplied l in the
        // denominator, which uses IfNotSimpleOrRoot.
        builder.addTokenWithPolicy(ExpressionTags.counterTag, FrustumQuantity.AreaLateral.ordinal(), TokenSpan.BracketPolicy.NotDisplay);
        builder.addToken(ExpressionTags.counterEndTag);
        builder.addToken(ExpressionTags.denominatorTag);
        builder.addToken(ExpressionTags.pi);
        builder.addTokenWithPolicy("*", FrustumQuantity.LateralHeight.ordinal(), TokenSpan.BracketPolicy.IfNotSimpleOrRoot);
        builder.addToken(ExpressionTags.denominatorEndTag);
        builder.addToken(ExpressionTags.fractionEndTag);
        // The subtraction sits after fractionEndTag, so the other radius is subtracted from the
        // whole quotient, not from the denominator.
        builder.addTokenWithPolicy(" - ", otherRadiusOperator, TokenSpan.BracketPolicy.IfNotSimpleOrRoot);

        HashMap<Integer, Expression> values = null;
        if (areaLateral != null || otherRadius != null || lateralHeight != null) {
            values = new HashMap<Integer, Expression>();
            if (areaLateral != null) values.put(FrustumQuantity.AreaLateral.ordinal(), areaLateral);
            // The other radius is stored under the ordinal chosen above, matching the slot used in
            // the " - " token.
            if (otherRadius != null) values.put(otherRadiusOperator, otherRadius);
            if (lateralHeight != null) values.put(FrustumQuantity.LateralHeight.ordinal(), lateralHeight);
        }

        return builder.buildWithValues(values);
    }

    /**
     * Renders P₃ = π·l·(R + r). The height argument is substituted into the LateralHeight slot,
     * since that is the ordinal used in the expression.
     */
    public FormattedRow lateralAreaFormula(Expression radiusLarge, Expression radiusSmall, Expression height) {
        ExpressionEditor builder = new ExpressionEditor(steps);
        builder.addToken(operatorSymbol(FrustumQuantity.AreaLateral.ordinal()));
        builder.addToken(" = ");
        builder.addToken(ExpressionTags.pi);
        builder.addTokenWithPolicy("*", FrustumQuantity.LateralHeight.ordinal(), TokenSpan.BracketPolicy.IfNotSimpleOrRoot);
        builder.addToken("*");
        // The explicit "(" … ")" tokens already group R + r, and R's slot uses NotDisplay, while r
        // after "+" keeps IfNotSimpleOrRoot.
        builder.addTokenWithPolicy("(", FrustumQuantity.RadiusLarge.ordinal(), TokenSpan.BracketPolicy.NotDisplay);
        builder.addTokenWithPolicy("+", FrustumQuantity.RadiusSmall.ordinal(), TokenSpan.BracketPolicy.IfNotSimpleOrRoot);
        builder.addToken(")");

        HashMap<Integer, Expression> values = null;
        if (radiusLarge != null || radiusSmall != null || height != null) {
            values = new HashMap<Integer, Expression>();
            if (radiusLarge != null) values.put(FrustumQuantity.RadiusLarge.ordinal(), radiusLarge);
            if (radiusSmall != null) values.put(FrustumQuantity.RadiusSmall.ordinal(), radiusSmall);
            if (height != null) values.put(FrustumQuantity.LateralHeight.ordinal(), height);
        }

        return builder.buildWithValues(values);
    }

    /**
     * Renders h = 3V / (π·(R² + R·r + r²)), the frustum volume formula solved for the height. For
     * example, V = 7π, R = 2 and r = 1 gives 21π / (π·7) = 3.
     */
    public FormattedRow heightFormula(Expression volume, Expression radiusLarge, Expression radiusSmall) {
        ExpressionEditor builder = new ExpressionEditor(steps);
        builder.addToken(operatorSymbol(FrustumQuantity.Height.ordinal()));
        builder.addToken(" = ");
        builder.addToken(ExpressionTags.fractionTag);
        builder.addToken(ExpressionTags.counterTag);
        builder.addToken("3");
        builder.addTokenWithPolicy("*", FrustumQuantity.Volume.ordinal(), TokenSpan.BracketPolicy.IfNotSimpleOrRoot);
        builder.addToken(ExpressionTags.counterEndTag);
        builder.addToken(ExpressionTags.denominatorTag);
        builder.addToken(ExpressionTags.pi);
        builder.addToken("*");
        // R and r appear twice each. The squared occurrences use IfNotNaturalOrPI because a power
        // tag follows them, and the product R·r uses IfNotSimpleOrRoot. A single substituted value
        // fills both occurrences of its ordinal.
        builder.addTokenWithPolicy("(", FrustumQuantity.RadiusLarge.ordinal(), TokenSpan.BracketPolicy.IfNotNaturalOrPI);
        builder.addToken(ExpressionTags.powTag);
        builder.addToken("2");
        builder.addToken(ExpressionTags.powEndTag);
        builder.addTokenWithPolicy(" + ", FrustumQuantity.RadiusLarge.ordinal(), TokenSpan.BracketPolicy.IfNotSimpleOrRoot);
        builder.addTokenWithPolicy("*", FrustumQuantity.RadiusSmall.ordinal(), TokenSpan.BracketPolicy.IfNotSimpleOrRoot);
        builder.addTokenWithPolicy(" + ", FrustumQuantity.RadiusSmall.ordinal(), TokenSpan.BracketPolicy.IfNotNaturalOrPI);
        builder.addToken(ExpressionTags.powTag);
        builder.addToken("2");
        builder.addToken(ExpressionTags.powEndTag);
        builder.addToken(")");
        builder.addToken(ExpressionTags.denominatorEndTag);
        builder.addToken(ExpressionTags.fractionEndTag);

        HashMap<Integer, Expression> values = null;
        // Only three inputs are substitutable here. The 3 and π are literal tokens.
        if (radiusLarge != null || radiusSmall != null || volume != null) {
            values = new HashMap<Integer, Expression>();
            if (radiusLarge != null) values.put(FrustumQuantity.RadiusLarge.ordinal(), radiusLarge);
            if (radiusSmall != null) values.put(FrustumQuantity.RadiusSmall.ordinal(), radiusSmall);
            if (volume != null) values.put(FrustumQuantity.Volume.ordinal(), volume);
        }

        return builder.buildWithValues(values);
    }

    /**
     * Renders l = P₃ / (π·(R + r)), the lateral area formula solved for the slant height. For
     * example, P₃ = 15π, R = 3 and r = 2 gives 15π / (5π) = 3.
     */
    public FormattedRow lateralHeightFormula(Expression areaLateral, Expression radiusLarge, Expression radiusSmall) {
        ExpressionEditor builder = new ExpressionEditor(steps);
        builder.addToken(operatorSymbol(FrustumQuantity.LateralHeight.ordinal()));
        builder.addToken(" = ");
        builder.addToken(ExpressionTags.fractionTag);
        // NotDisplay is used on slots that already sit inside a fraction part or after an explicit
        // "(". The other summand keeps IfNotSimpleOrRoot.
        builder.addTokenWithPolicy(ExpressionTags.counterTag, FrustumQuantity.AreaLateral.ordinal(), TokenSpan.BracketPolicy.NotDisplay);
        builder.addToken(ExpressionTags.counterEndTag);
        builder.addToken(ExpressionTags.denominatorTag);
        builder.addToken(ExpressionTags.pi);
        builder.addToken("*");
        builder.addTokenWithPolicy("(", FrustumQuantity.RadiusLarge.ordinal(), TokenSpan.BracketPolicy.NotDisplay);
        builder.addTokenWithPolicy("+", FrustumQuantity.RadiusSmall.ordinal(), TokenSpan.BracketPolicy.IfNotSimpleOrRoot);
        builder.addToken(")");
        builder.addToken(ExpressionTags.denominatorEndTag);
        builder.addToken(ExpressionTags.fractionEndTag);

        HashMap<Integer, Expression> values = null;
        if (areaLateral != null || radiusLarge != null || radiusSmall != null) {
            values = new HashMap<Integer, Expression>();
            if (areaLateral != null) values.put(FrustumQuantity.AreaLateral.ordinal(), areaLateral);
            if (radiusLarge != null) values.put(FrustumQuantity.RadiusLarge.ordinal(), radiusLarge);
            if (radiusSmall != null) values.put(FrustumQuantity.RadiusSmall.ordinal(), radiusSmall);
        }

        return builder.buildWithValues(values);
    }

    /**
     * Passes nulls so that totalAreaFormula skips building the values map and produces the bare
     * symbolic formula. The wrappers below follow the same pattern.
     */
    public FormattedRow totalArea() {
        return this.totalAreaFormula(null, null, null);
    }

    public FormattedRow radiusFormula() {
        return this.surfaceAreaFormula(null, null, null);
    }

    /**
     * Symbolic P₃ = π·l·(R + r) with no substituted values.
     */
    public FormattedRow lateralArea() {
        return this.lateralAreaFormula(null, null, null);
    }

    /**
     * Symbolic h = 3V / (π·(R² + R·r + r²)).
     */
    public FormattedRow height() {
        return this.heightFormula(null, null, null);
    }

    /**
     * Symbolic l = P₃ / (π·(R + r)).
     */
    public FormattedRow lateralHeight() {
        return this.lateralHeightFormula(null, null, null);
    }

    /**
     * Symbolic V formula, built by volumeFormula below with all inputs null.
     */
    public FormattedRow volume() {
        return this.volumeFormula(null, null, null);
    }

    /**
     * Renders V = π·h·(R² + R·r + r²) / 3. The whole product is the numerator and 3 the
     * denominator. For example, h = 3, R = 2 and r = 1 gives π·3·7 / 3 = 7π.
     */
    public FormattedRow volumeFormula(Expression radiusLarge, Expression radiusSmall, Expression height) {
        ExpressionEditor builder = new ExpressionEditor(steps);
        builder.addToken(operatorSymbol(FrustumQuantity.Volume.ordinal()));
        builder.addToken(" = ");
        builder.addToken(ExpressionTags.fractionTag);
        builder.addToken(ExpressionTags.counterTag);
        builder.addToken(ExpressionTags.pi);
        builder.addTokenWithPolicy("*", FrustumQuantity.Height.ordinal(), TokenSpan.BracketPolicy.IfNotSimpleOrRoot);
        builder.addToken("*");
        // The squared radii use IfNotNaturalOrPI because each is followed by a powTag block. The
        // middle product R·r uses IfNotSimpleOrRoot.
        builder.addTokenWithPolicy("(", FrustumQuantity.RadiusLarge.ordinal(), TokenSpan.BracketPolicy.IfNotNaturalOrPI);
        builder.addToken(ExpressionTags.powTag);
        builder.addToken("2");
        builder.addToken(ExpressionTags.powEndTag);
        builder.addTokenWithPolicy(" + ", FrustumQuantity.RadiusLarge.ordinal(), TokenSpan.BracketPolicy.IfNotSimpleOrRoot);
        builder.addTokenWithPolicy("*", FrustumQuantity.RadiusSmall.ordinal(), TokenSpan.BracketPolicy.IfNotSimpleOrRoot);
        builder.addTokenWithPolicy(" + ", FrustumQuantity.RadiusSmall.ordinal(), TokenSpan.BracketPolicy.IfNotNaturalOrPI);
        builder.addToken(ExpressionTags.powTag);
        builder.addToken("2");
        builder.addToken(ExpressionTags.powEndTag);
        builder.addToken(")");
        // The numerator closes only after the ")" of the radius sum, so the division by 3 applies
        // to the whole π·h·(…) product.
        builder.addToken(ExpressionTags.counterEndTag);
        builder.addToken(ExpressionTags.denominatorTag);
        builder.addToken("3");
        builder.addToken(ExpressionTags.denominatorEndTag);
        builder.addToken(ExpressionTags.fractionEndTag);

        HashMap<Integer, Expression> values = null;
        if (radiusLarge != null || radiusSmall != null || height != null) {
            values = new HashMap<Integer, Expression>();
            if (radiusLarge != null) values.put(FrustumQuantity.RadiusLarge.ordinal(), radiusLarge);
            if (radiusSmall != null) values.put(FrustumQuantity.RadiusSmall.ordinal(), radiusSmall);
            if (height != null) values.put(FrustumQuantity.Height.ordinal(), height);
        }

        return builder.buildWithValues(values);
    }

    /**
     * One partial area as the total area minus the two other partial areas.
     */
    public FormattedRow areaBaseFormula(int areaBase, Expression areaTotal, Expression areaBaseOther, Expression areaLateral) {
        // The base opposite to areaBase is P₂ when areaBase is AreaBaseLarge, and P₁ otherwise.
        // Together with the next line this yields three cases: P₁ = P − P₂ − P₃, P₂ = P − P₁ − P₃,
        // and P₃ = P − P₁ − P₂.
        int secondAreaBaseOperator = areaBase == FrustumQuantity.AreaBaseLarge.ordinal() ? FrustumQuantity.AreaBaseSmall.ordinal() : FrustumQuantity.AreaBaseLarge.ordinal();
        // When areaBase is AreaLateral itself, this slot is taken by AreaBaseSmall, and the
        // previous line has already picked AreaBaseLarge. Each of the three partial areas is
        // therefore subtracted except the one being solved for.
        int areaLateralOperator = areaBase == FrustumQuantity.AreaLateral.ordinal() ? FrustumQuantity.AreaBaseSmall.ordinal() : FrustumQuantity.AreaLateral.ordinal();

        ExpressionEditor builder = new ExpressionEditor(steps);
        builder.addToken(operatorSymbol(areaBase));
        // The total area P opens the right-hand side directly after " = ", with NotDisplay, and
        // the two subtracted terms follow with IfNotSimpleOrRoot.
        builder.addTokenWithPolicy(" = ", FrustumQuantity.Area.ordinal(), TokenSpan.BracketPolicy.NotDisplay);
        builder.addTokenWithPolicy("-", secondAreaBaseOperator, TokenSpan.BracketPolicy.IfNotSimpleOrRoot);
        builder.addTokenWithPolicy("-", areaLateralOperator, TokenSpan.BracketPolicy.IfNotSimpleOrRoot);

        HashMap<Integer, Expression> values = null;
        if (areaTotal != null || areaBaseOther != null || areaLateral != null) {
            values = new HashMap<Integer, Expression>();
            if (areaTotal != null) values.put(FrustumQuantity.Area.ordinal(), areaTotal);
            // areaBaseOther and areaLateral are stored under the ordinals chosen above, not under
            // fixed ones. When areaBase is AreaLateral, the areaLateral argument fills the P₂
            // slot.
            if (areaBaseOther != null) values.put(secondAreaBaseOperator, areaBaseOther);
            if (areaLateral != null) values.put(areaLateralOperator, areaLateral);
        }

        return builder.buildWithValues(values);
    }

    /**
     * Symbolic form of solveRadiusFormula. radius selects which of R and r appears on the left.
     */
    public FormattedRow solveRadius(int radius) {
        return this.solveRadiusFormula(radius, null, null, null);
    }

    /**
     * Renders P = π·R² + π·r² + π·l·(R + r), the total area written out from the radii. The height
     * argument is substituted into the LateralHeight slot, since that is the ordinal used in the
     * lateral term.
     */
    public FormattedRow surfaceAreaFormula(Expression radiusLarge, Expression radiusSmall, Expression height) {
        ExpressionEditor builder = new ExpressionEditor(steps);
        builder.addToken(operatorSymbol(FrustumQuantity.Area.ordinal()));
        builder.addToken(" = ");
        builder.addToken(ExpressionTags.pi);
        // Each base term is π followed by the radius slot and a squared power block, so the radius
        // slot uses IfNotNaturalOrPI.
        builder.addTokenWithPolicy("*", FrustumQuantity.RadiusLarge.ordinal(), TokenSpan.BracketPolicy.IfNotNaturalOrPI);
        builder.addToken(ExpressionTags.powTag);
        builder.addToken("2");
        builder.addToken(ExpressionTags.powEndTag);
        builder.addToken(" + ");

        builder.addToken(ExpressionTags.pi);
        builder.addTokenWithPolicy("*", FrustumQuantity.RadiusSmall.ordinal(), TokenSpan.BracketPolicy.IfNotNaturalOrPI);
        builder.addToken(ExpressionTags.powTag);
        builder.addToken("2");
        builder.addToken(ExpressionTags.powEndTag);
        builder.addToken(" + ");

        builder.addToken(ExpressionTags.pi);
        builder.addTokenWithPolicy("*", FrustumQuantity.LateralHeight.ordinal(), TokenSpan.BracketPolicy.IfNotSimpleOrRoot);
        builder.addToken("*");
        // R and r appear again in the lateral term. A single substituted value per ordinal fills
        // both the squared and the summed occurrences.
        builder.addTokenWithPolicy("(", FrustumQuantity.RadiusLarge.ordinal(), TokenSpan.BracketPolicy.NotDisplay);
        builder.addTokenWithPolicy("+", FrustumQuantity.RadiusSmall.ordinal(), TokenSpan.BracketPolicy.IfNotSimpleOrRoot);
        builder.addToken(")");

        HashMap<Integer, Expression> values = null;
        if (radiusLarge != null || radiusSmall != null || height != null) {
            values = new HashMap<Integer, Expression>();
            if (radiusLarge != null) values.put(FrustumQuantity.RadiusLarge.ordinal(), radiusLarge);
            if (radiusSmall != null) values.put(FrustumQuantity.RadiusSmall.ordinal(), radiusSmall);
            // The height argument is stored under LateralHeight, so its value appears as l in the
            // lateral term.
            if (height != null) values.put(FrustumQuantity.LateralHeight.ordinal(), height);
        }

        return builder.buildWithValues(values);
    }

    /**
     * Symbolic form of areaBaseFormula. areaBase selects which partial area is isolated on the
     * left.
     */
    public FormattedRow solveAreaBase(int areaBase) {
        return this.areaBaseFormula(areaBase, null, null, null);
    }

    /**
     * Delegates to the inherited formatStep with the quantity ordinal and its value, returning its
     * string array unchanged.
     */
    public String[] resultFormula(int id, Expression value) { return formatStep(id, value); }
}
