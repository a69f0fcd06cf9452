/*
 * Builds display rows for the formulas of a ring with outer radius R, inner radius r and width w,
 * and of the sector cut from it by a central angle α. Each row is a labelled formula whose slots
 * can optionally be filled with values. The static helpers produce the localized label map and the
 * SolutionSteps registry that the constructor takes. Each formula method adds tokens to an
 * ExpressionEditor, binds every non-null argument under a CircleProperty ordinal, and returns the
 * editor's FormattedRow. The two whole-ring rows keep their editor in a field, while the other
 * methods build a fresh editor on every call. The default… methods pass only nulls, which gives
 * the bare symbolic form of a row.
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
import app.i18n.Translator;

import java.util.HashMap;
import java.util.LinkedHashMap;

import static app.core.expr.TokenSpan.BracketPolicy.IfNotNaturalOrPI;
import static app.core.expr.TokenSpan.BracketPolicy.IfNotSimpleOrRoot;
import static app.core.expr.TokenSpan.BracketPolicy.NotDisplay;

/**
 * Extends ExpressionFormatter, whose steps and labels fields the constructor fills and whose
 * inherited label(int) supplies each row's heading. The lint suppression covers the
 * HashMap<Integer, Expression> value maps built in every method.
 */
@SuppressLint("UseSparseArrays")
public class CircleFormulas extends ExpressionFormatter {
    /**
     * Pi marker token, inserted wherever a formula needs π. It is read while tokens are added, so
     * changing it after areaBuilder or perimeterBuilder exist leaves those cached token lists as
     * they were.
     */
    private String symbol = ExpressionTags.pi;

    /**
     * Filled lazily by areaFormula on its first call and reused afterwards, so only the value map
     * changes between area rows of one instance.
     */
    private ExpressionEditor areaBuilder;
    /**
     * Same lazy, per-instance cache as areaBuilder, filled and reused by perimeterFormula.
     */
    private ExpressionEditor perimeterBuilder;

    /**
     * Both arguments are kept by reference. Every editor created later receives this steps object,
     * and every row heading is looked up through these labels.
     */
    public CircleFormulas(SolutionSteps steps, LinkedHashMap<Integer, String> labels) {
        this.steps = steps;
        this.labels = labels;
    }

    /**
     * Gives each of the eight CircleProperty ordinals a translated caption. The LinkedHashMap
     * keeps the order of the put calls, and a new map is built on each call.
     */
    public static LinkedHashMap<Integer, String> localizedLabels() {
        LinkedHashMap<Integer, String> labels = new LinkedHashMap<>();
        labels.put(CircleProperty.RadiusLarge.ordinal(), Translator.translate("Promień koła zewnętrznego"));
        labels.put(CircleProperty.RadiusSmall.ordinal(), Translator.translate("Promień koła wewnętrznego"));
        labels.put(CircleProperty.Width.ordinal(), Translator.translate("Szerokość"));
        labels.put(CircleProperty.Area.ordinal(), Translator.translate("Pole"));
        labels.put(CircleProperty.Perimeter.ordinal(), Translator.translate("Obwód"));
        labels.put(CircleProperty.SegmentAlpha.ordinal(), Translator.translate("Kąt środkowy"));
        labels.put(CircleProperty.SegmentArea.ordinal(), Translator.translate("Pole wycinka"));
        labels.put(CircleProperty.SegmentPerimeter.ordinal(), Translator.translate("Obwód wycinka"));

        return labels;
    }

    /**
     * Registers one step per property with its symbol, color and measure kind. The slot keys bound
     * by every formula method below are these same ordinals.
     */
    public static SolutionSteps buildFormulas() {
        SolutionSteps steps = new SolutionSteps();
        // R, r, w, P, Obw
        steps.addStep(CircleProperty.RadiusLarge.ordinal(), new String[]{"R"}, ShapeFormulas.highlightColor(), MeasureKind.Side);
        steps.addStep(CircleProperty.RadiusSmall.ordinal(), new String[]{"r"}, ShapeFormulas.highlightColor(), MeasureKind.Side);
        // From here on each symbol passes through Translator, unlike the literal R and r above, so
        // the letter shown for w, P, Obw, α, P₁ and O₁ can follow the locale.
        steps.addStep(CircleProperty.Width.ordinal(), new String[]{Translator.translate("w")}, ShapeFormulas.highlightColor(), MeasureKind.Side);
        steps.addStep(CircleProperty.Area.ordinal(), new String[]{Translator.translate("P")}, ShapeFormulas.redColor(), MeasureKind.Area);
        steps.addStep(CircleProperty.Perimeter.ordinal(), new String[]{Translator.translate("Obw")}, ShapeFormulas.accentColor(), MeasureKind.Area);
        // α, P₁, O₁
        steps.addStep(CircleProperty.SegmentAlpha.ordinal(), new String[]{Translator.translate("α")}, ShapeFormulas.violetColor(), MeasureKind.Angle);
        steps.addStep(CircleProperty.SegmentArea.ordinal(), new String[]{Translator.translate("P₁")}, ShapeFormulas.redColor(), MeasureKind.Area);
        steps.addStep(CircleProperty.SegmentPerimeter.ordinal(), new String[]{Translator.translate("O₁")}, ShapeFormulas.accentColor(), MeasureKind.Area);

        return steps;
    }

    /**
     * With all three values null this gives the bare row r = (180·O₁ − 360·w)/(2·π·α) − w/2.
     */
    public FormattedRow defaultRadiusSmall() {
        return radiusSmallFromSegmentPerimeter(null, null, null);
    }

    /**
     * Bare row α = 360·P₁/(π·(R² − r²)), with no slot bound.
     */
    public FormattedRow defaultSegmentAlphaFromSegmentArea() {
        return segmentAlphaFromSegmentArea(null, null, null);
    }

    /**
     * Bare row α = 360·P₁/P.
     */
    public FormattedRow defaultSegmentAlphaFromArea() {
        return segmentAlphaFromAreaAndSegment(null, null);
    }

    /**
     * Bare row α = 180·(O₁ − 2·(R − r))/(π·(R + r)).
     */
    public FormattedRow defaultSegmentAlphaFromSegmentPerimeter() {
        return segmentAlphaFormula(null, null, null);
    }

    /**
     * Bare row P₁ = α/360·π·(R² − r²).
     */
    public FormattedRow defaultSegmentAreaFromRadii() {
        return segmentAreaFormula(null, null, null);
    }

    /**
     * Bare row P₁ = α/360·P.
     */
    public FormattedRow defaultSegmentAreaFromArea() {
        return segmentAreaFromAlpha(null, null);
    }

    /**
     * Bare row O₁ = α/180·π·(R + r) + 2·(R − r).
     */
    public FormattedRow defaultSegmentPerimeterFromAlpha() {
        return segmentPerimeterFromAlpha(null, null, null);
    }

    /**
     * Because R is null, the row also carries the leading condition on α before O₁ = 4·R.
     */
    public FormattedRow defaultSegmentPerimeter() {
        return segmentPerimeterFormula((Expression) null);
    }

    // P = π * (R² - r²)
    public FormattedRow areaFormula(Expression large, Expression small) {
        // The token list is built only on the first call. Later calls skip this block and go
        // straight to binding values, so the row's shape is fixed for the life of the instance.
        if (areaBuilder == null) {
            areaBuilder = new ExpressionEditor(steps);
            areaBuilder.addToken(label(CircleProperty.Area.ordinal()));
            areaBuilder.addToken(" = ");
            areaBuilder.addToken(symbol);
            areaBuilder.addToken("*");

            // The R slot follows the opening bracket. Each slot that is squared in this class uses
            // IfNotNaturalOrPI, as this one does.
            areaBuilder.addTokenWithPolicy("(", CircleProperty.RadiusLarge.ordinal(), IfNotNaturalOrPI);
            areaBuilder.addToken(ExpressionTags.powTag);
            areaBuilder.addToken("2");
            areaBuilder.addToken(ExpressionTags.powEndTag);

            // The r slot comes after the minus and is squared by the next three tokens, so the
            // bracket holds R² − r².
            areaBuilder.addTokenWithPolicy(" - ", CircleProperty.RadiusSmall.ordinal(), IfNotNaturalOrPI);
            areaBuilder.addToken(ExpressionTags.powTag);
            areaBuilder.addToken("2");
            areaBuilder.addToken(ExpressionTags.powEndTag);

            areaBuilder.addToken(")");
        }
        // The map stays null when both values are null, so buildWithValues gets null rather than
        // an empty map for the symbolic row. Otherwise only the non-null values get entries.
        HashMap<Integer, Expression> map = null;
        if (large != null || small != null) {
            map = new HashMap<>();
            if (large != null)
                map.put(CircleProperty.RadiusLarge.ordinal(), large);
            if (small != null)
                map.put(CircleProperty.RadiusSmall.ordinal(), small);
        }

        // Running example used below: R = 5 and r = 3 give π·(5² − 3²) = 16π.
        return areaBuilder.buildWithValues(map);
    }

    // R = √(360 * P₁ / (π * α) + r²)
    public FormattedRow radiusLargeFromSegmentArea(Expression small, Expression seg_area, Expression alpha) {
        // A new editor is made on every call, unlike areaFormula, so these tokens are rebuilt each
        // time.
        ExpressionEditor editor = new ExpressionEditor(steps);
        editor.addToken(label(CircleProperty.RadiusLarge.ordinal()));
        editor.addToken(" = ");

        // The root opens here and closes only after r², so the fraction and r² share one square
        // root.
        editor.addToken(ExpressionTags.sqrtTag);
        editor.addToken(ExpressionTags.fractionTag);
        editor.addToken(ExpressionTags.counterTag);
        editor.addToken("360");
        // The P₁ slot after "360*" and the α slot after "π*" form the fraction 360·P₁/(π·α), which
        // equals R² − r² when P₁ is the sector area.
        editor.addTokenWithPolicy("*", CircleProperty.SegmentArea.ordinal(), IfNotNaturalOrPI);
        editor.addToken(ExpressionTags.counterEndTag);
        editor.addToken(ExpressionTags.denominatorTag);
        editor.addToken(symbol);
        editor.addTokenWithPolicy("*", CircleProperty.SegmentAlpha.ordinal(), IfNotNaturalOrPI);
        editor.addToken(ExpressionTags.denominatorEndTag);
        editor.addToken(ExpressionTags.fractionEndTag);

        // r² is added outside the fraction but still inside the root.
        editor.addTokenWithPolicy("+", CircleProperty.RadiusSmall.ordinal(), IfNotNaturalOrPI);
        editor.addToken(ExpressionTags.powTag);
        editor.addToken("2");
        editor.addToken(ExpressionTags.powEndTag);

        editor.addToken(ExpressionTags.sqrtEndTag);

        HashMap<Integer, Expression> map = null;
        if (alpha != null || small != null || seg_area != null) {
            map = new HashMap<>();
            if (alpha != null)
                map.put(CircleProperty.SegmentAlpha.ordinal(), alpha);
            if (small != null)
                map.put(CircleProperty.RadiusSmall.ordinal(), small);
            if (seg_area != null)
                map.put(CircleProperty.SegmentArea.ordinal(), seg_area);
        }

        // With P₁ = 4π, α = 90 and r = 3: 360·4π/(π·90) = 16, plus 9 gives √25 = 5.
        return editor.buildWithValues(map);
    }

    // Obw = 2π * (R + r)
    public FormattedRow perimeterFormula(Expression large, Expression small) {
        // Cached like areaBuilder: built on the first call and reused by every later call.
        if (perimeterBuilder == null) {
            perimeterBuilder = new ExpressionEditor(steps);
            perimeterBuilder.addToken(label(CircleProperty.Perimeter.ordinal()));
            perimeterBuilder.addToken(" = ");
            // "2" and the π marker are adjacent tokens with no operator between them.
            perimeterBuilder.addToken("2");
            perimeterBuilder.addToken(symbol);
            perimeterBuilder.addToken("*");
            // Both radii here use IfNotSimpleOrRoot, unlike the IfNotNaturalOrPI slots that get
            // squared.
            perimeterBuilder.addTokenWithPolicy("(", CircleProperty.RadiusLarge.ordinal(), IfNotSimpleOrRoot);
            perimeterBuilder.addTokenWithPolicy(" + ", CircleProperty.RadiusSmall.ordinal(), IfNotSimpleOrRoot);
            perimeterBuilder.addToken(")");
        }
        HashMap<Integer, Expression> map = null;
        if (large != null || small != null) {
            map = new HashMap<>();
            if (large != null)
                map.put(CircleProperty.RadiusLarge.ordinal(), large);
            if (small != null)
                map.put(CircleProperty.RadiusSmall.ordinal(), small);
        }

        // R = 5 and r = 3 give 2π·(5 + 3) = 16π.
        return perimeterBuilder.buildWithValues(map);
    }

    // R = Obw / (4π) + P / Obw
    public FormattedRow radiusLargeFromAreaPerimeter(Expression area, Expression perimeter) {
        // Obw/(4π) equals (R + r)/2. P/Obw = π·(R − r)(R + r)/(2π·(R + r)) equals (R − r)/2. Their
        // sum is R.
        ExpressionEditor editor = new ExpressionEditor(steps);
        editor.addToken(label(CircleProperty.RadiusLarge.ordinal()));
        editor.addToken(" = ");
        editor.addToken(ExpressionTags.fractionTag);
        // The perimeter slot fills the numerator on its own. Slots that alone fill a numerator or
        // denominator use NotDisplay throughout the class.
        editor.addTokenWithPolicy(ExpressionTags.counterTag, CircleProperty.Perimeter.ordinal(), NotDisplay);
        editor.addToken(ExpressionTags.counterEndTag);
        editor.addToken(ExpressionTags.denominatorTag);
        editor.addToken("4");
        editor.addToken(symbol);
        editor.addToken(ExpressionTags.denominatorEndTag);
        editor.addToken(ExpressionTags.fractionEndTag);
        editor.addToken(" + ");

        editor.addToken(ExpressionTags.fractionTag);
        editor.addTokenWithPolicy(ExpressionTags.counterTag, CircleProperty.Area.ordinal(), NotDisplay);
        editor.addToken(ExpressionTags.counterEndTag);
        // A second Perimeter slot goes in the denominator of P/Obw. Both occurrences share the key
        // of the single map entry.
        editor.addTokenWithPolicy(ExpressionTags.denominatorTag, CircleProperty.Perimeter.ordinal(), NotDisplay);
        editor.addToken(ExpressionTags.denominatorEndTag);
        editor.addToken(ExpressionTags.fractionEndTag);

        HashMap<Integer, Expression> map = null;
        if (perimeter != null || area != null) {
            map = new HashMap<>();
            if (perimeter != null)
                map.put(CircleProperty.Perimeter.ordinal(), perimeter);
            if (area != null)
                map.put(CircleProperty.Area.ordinal(), area);
        }

        // Obw = 16π and P = 16π give 16π/(4π) + 16π/16π = 4 + 1 = 5.
        return editor.buildWithValues(map);
    }

    // R = √(P / π + r²)
    public FormattedRow radiusSmallFromAreaRadius(Expression area, Expression small) {
        // The row is headed by the R label. P/π equals R² − r², so adding r² under the root
        // recovers R.
        ExpressionEditor editor = new ExpressionEditor(steps);
        editor.addToken(label(CircleProperty.RadiusLarge.ordinal()));
        editor.addToken(" = ");
        editor.addToken(ExpressionTags.sqrtTag);

        editor.addToken(ExpressionTags.fractionTag);
        editor.addTokenWithPolicy(ExpressionTags.counterTag, CircleProperty.Area.ordinal(), NotDisplay);
        editor.addToken(ExpressionTags.counterEndTag);
        editor.addToken(ExpressionTags.denominatorTag);
        editor.addToken(symbol);
        editor.addToken(ExpressionTags.denominatorEndTag);
        editor.addToken(ExpressionTags.fractionEndTag);

        // The r slot is squared and added inside the root, after the P/π fraction.
        editor.addTokenWithPolicy(" + ", CircleProperty.RadiusSmall.ordinal(), IfNotNaturalOrPI);
        editor.addToken(ExpressionTags.powTag);
        editor.addToken("2");
        editor.addToken(ExpressionTags.powEndTag);

        editor.addToken(ExpressionTags.sqrtEndTag);

        HashMap<Integer, Expression> map = null;
        if (area != null || small != null) {
            map = new HashMap<>();
            if (area != null)
                map.put(CircleProperty.Area.ordinal(), area);
            if (small != null)
                map.put(CircleProperty.RadiusSmall.ordinal(), small);
        }

        // P = 16π and r = 3 give √(16 + 9) = 5.
        return editor.buildWithValues(map);
    }

    /**
     * Full area row from the cached areaBuilder, with no value bound.
     */
    public FormattedRow defaultArea() {
        return areaFormula(null, null);
    }

    // R = Obw / (2π) - r
    public FormattedRow radiusLargeFromPerimeter(Expression perimeter, Expression small) {
        // Obw/(2π) equals R + r, so subtracting r leaves R.
        ExpressionEditor editor = new ExpressionEditor(steps);
        editor.addToken(label(CircleProperty.RadiusLarge.ordinal()));
        editor.addToken(" = ");
        editor.addToken(ExpressionTags.fractionTag);
        editor.addTokenWithPolicy(ExpressionTags.counterTag, CircleProperty.Perimeter.ordinal(), NotDisplay);
        editor.addToken(ExpressionTags.counterEndTag);
        editor.addToken(ExpressionTags.denominatorTag);
        editor.addToken("2");
        editor.addToken(symbol);
        editor.addToken(ExpressionTags.denominatorEndTag);
        editor.addToken(ExpressionTags.fractionEndTag);
        // The r slot follows the minus at the top level, outside the fraction.
        editor.addTokenWithPolicy(" - ", CircleProperty.RadiusSmall.ordinal(), IfNotSimpleOrRoot);

        HashMap<Integer, Expression> map = null;
        if (perimeter != null || small != null) {
            map = new HashMap<>();
            if (perimeter != null)
                map.put(CircleProperty.Perimeter.ordinal(), perimeter);
            if (small != null)
                map.put(CircleProperty.RadiusSmall.ordinal(), small);
        }

        // Obw = 16π and r = 3 give 16π/(2π) − 3 = 8 − 3 = 5.
        return editor.buildWithValues(map);
    }

    /**
     * Full perimeter row from the cached perimeterBuilder, with no value bound.
     */
    public FormattedRow defaultPerimeter() {
        return perimeterFormula(null, null);
    }

    /**
     * Bare row R = Obw/(4π) + P/Obw.
     */
    public FormattedRow defaultRadiusSmallFromArea() {
        return radiusLargeFromAreaPerimeter(null, null);
    }

    /**
     * Bare row R = √(P/π + r²).
     */
    public FormattedRow defaultRadiusSmallFromPerimeter() {
        return radiusSmallFromAreaRadius(null, null);
    }

    // r = √(R² - P / π)
    public FormattedRow radiusSmallFromArea(Expression area, Expression large) {
        // Rearranges P = π·(R² − r²): taking P/π from R² leaves r², which then goes under one
        // root.
        ExpressionEditor editor = new ExpressionEditor(steps);
        editor.addToken(label(CircleProperty.RadiusSmall.ordinal()));
        editor.addToken(" = ");

        // The R slot follows the root's opening tag and is squared. The root closes only after the
        // P/π fraction.
        editor.addTokenWithPolicy(ExpressionTags.sqrtTag, CircleProperty.RadiusLarge.ordinal(), IfNotNaturalOrPI);
        editor.addToken(ExpressionTags.powTag);
        editor.addToken("2");
        editor.addToken(ExpressionTags.powEndTag);

        editor.addToken(" - ");

        editor.addToken(ExpressionTags.fractionTag);
        editor.addTokenWithPolicy(ExpressionTags.counterTag, CircleProperty.Area.ordinal(), NotDisplay);
        editor.addToken(ExpressionTags.counterEndTag);
        editor.addToken(ExpressionTags.denominatorTag);
        editor.addToken(symbol);
        editor.addToken(ExpressionTags.denominatorEndTag);
        editor.addToken(ExpressionTags.fractionEndTag);

        editor.addToken(ExpressionTags.sqrtEndTag);

        HashMap<Integer, Expression> map = null;
        if (area != null || large != null) {
            map = new HashMap<>();
            if (area != null)
                map.put(CircleProperty.Area.ordinal(), area);
            if (large != null)
                map.put(CircleProperty.RadiusLarge.ordinal(), large);
        }

        // R = 5 and P = 16π give √(25 − 16) = 3.
        return editor.buildWithValues(map);
    }

    /**
     * Bare row R = Obw/(2π) − r.
     */
    public FormattedRow defaultRadiusSmallFromWidth() {
        return radiusLargeFromPerimeter(null, null);
    }

    // r = Obw / (2π) - R
    public FormattedRow radiusSmallFromPerimeter(Expression perimeter, Expression large) {
        // Same fraction as radiusLargeFromPerimeter with the roles of R and r swapped. Obw/(2π)
        // equals R + r, so subtracting R leaves r.
        ExpressionEditor editor = new ExpressionEditor(steps);
        editor.addToken(label(CircleProperty.RadiusSmall.ordinal()));
        editor.addToken(" = ");
        editor.addToken(ExpressionTags.fractionTag);
        editor.addTokenWithPolicy(ExpressionTags.counterTag, CircleProperty.Perimeter.ordinal(), NotDisplay);
        editor.addToken(ExpressionTags.counterEndTag);
        editor.addToken(ExpressionTags.denominatorTag);
        editor.addToken("2");
        editor.addToken(symbol);
        editor.addToken(ExpressionTags.denominatorEndTag);
        editor.addToken(ExpressionTags.fractionEndTag);
        editor.addTokenWithPolicy(" - ", CircleProperty.RadiusLarge.ordinal(), IfNotSimpleOrRoot);

        HashMap<Integer, Expression> map = null;
        if (perimeter != null || large != null) {
            map = new HashMap<>();
            if (perimeter != null)
                map.put(CircleProperty.Perimeter.ordinal(), perimeter);
            if (large != null)
                map.put(CircleProperty.RadiusLarge.ordinal(), large);
        }

        // Obw = 16π and R = 5 give 8 − 5 = 3.
        return editor.buildWithValues(map);
    }

    /**
     * Bare row R = (180·O₁ + (360 − π·α)·r)/(360 + π·α).
     */
    public FormattedRow defaultSegmentAreaAlt() {
        return radiusLargeFromSegmentPerimeter(null, null, null);
    }

    /**
     * Bare row R = √(360·P₁/(π·α) + r²).
     */
    public FormattedRow defaultRadiusLargeFromSegmentArea() {
        return radiusLargeFromSegmentArea(null, null, null);
    }

    // P₁ = α / 360 * P
    public FormattedRow segmentAreaFromAlpha(Expression area, Expression alpha) {
        // The sector takes the share α/360 of the ring's area. The α slot alone fills the
        // numerator.
        ExpressionEditor builder = new ExpressionEditor(steps);
        builder.addToken(label(CircleProperty.SegmentArea.ordinal()));
        builder.addToken(" = ");

        builder.addToken(ExpressionTags.fractionTag);
        builder.addTokenWithPolicy(ExpressionTags.counterTag, CircleProperty.SegmentAlpha.ordinal(), NotDisplay);
        builder.addToken(ExpressionTags.counterEndTag);
        builder.addToken(ExpressionTags.denominatorTag);
        builder.addToken("360");
        builder.addToken(ExpressionTags.denominatorEndTag);
        builder.addToken(ExpressionTags.fractionEndTag);

        // The P slot follows "*" outside the fraction, so it multiplies the whole α/360.
        builder.addTokenWithPolicy("*", CircleProperty.Area.ordinal(), IfNotSimpleOrRoot);

        HashMap<Integer, Expression> map = null;
        if (area != null || alpha != null) {
            map = new HashMap<>();
            if (area != null)
                map.put(CircleProperty.Area.ordinal(), area);
            if (alpha != null)
                map.put(CircleProperty.SegmentAlpha.ordinal(), alpha);
        }

        // α = 90 and P = 16π give 90/360·16π = 4π, the P₁ used in the examples.
        return builder.buildWithValues(map);
    }

    /**
     * Bare row R = (180·O₁ − 360·w)/(2·π·α) + w/2.
     */
    public FormattedRow defaultRadiusLargeFromWidth() {
        return radiusLargeFromWidth(null, null, null);
    }

    /**
     * Bare row R = w + r.
     */
    public FormattedRow defaultWidthFormula() {
        return widthFormula(null, null);
    }

    /**
     * Bare row r = Obw/(4π) − P/Obw.
     */
    public FormattedRow defaultRadiusSmallFromAreaAndPerimeter() {
        return radiusSmallFromAreaAndPerimeter(null, null);
    }

    /**
     * Bare row r = √(R² − P/π).
     */
    public FormattedRow defaultRadiusSmallFromAreaOnly() {
        return radiusSmallFromArea(null, null);
    }

    /**
     * Bare row r = P/(2·π·w) − w/2.
     */
    public FormattedRow defaultWidthFromArea() {
        return widthFromArea(null, null);
    }

    /**
     * Bare row r = Obw/(2π) − R.
     */
    public FormattedRow defaultRadiusSmallFromPerimeterOnly() {
        return radiusSmallFromPerimeter(null, null);
    }

    /**
     * Bare row r = Obw/(4·π) − w/2.
     */
    public FormattedRow defaultRadiusSmallFromPerimeterWidth() {
        return radiusSmallFromPerimeterWidth(null, null);
    }

    /**
     * Bare row r = √(R² − 360·P₁/(π·α)).
     */
    public FormattedRow defaultRadiusSmallFromSegmentAlpha() {
        return radiusSmallFromSegmentAlpha(null, null, null);
    }

    /**
     * Bare row r = (180·O₁ − (360 + π·α)·R)/(π·α − 360).
     */
    public FormattedRow defaultRadiusSmallFromSegmentAngle() {
        return radiusSmallFromSegmentAngle(null, null, null);
    }

    /**
     * Bare row r = 360·P₁/(2·π·α·w) − w/2.
     */
    public FormattedRow defaultRadiusSmallFromSegmentArea() {
        return radiusSmallFromSegmentArea(null, null, null);
    }

    // r = (180 * O₁ - (360 + π * α) * R) / (π * α - 360)
    public FormattedRow radiusSmallFromSegmentAngle(Expression large, Expression seg_area, Expression alpha) {
        // Solves O₁ = α·π·(R + r)/180 + 2·(R − r) for r. Multiplying by 180 gives 180·O₁ = (π·α +
        // 360)·R + (π·α − 360)·r, and moving the R term across and dividing by π·α − 360 gives
        // this fraction.
        ExpressionEditor editor = new ExpressionEditor(steps);
        editor.addToken(label(CircleProperty.RadiusSmall.ordinal()));
        editor.addToken(" = ");

        editor.addToken(ExpressionTags.fractionTag);
        editor.addToken(ExpressionTags.counterTag);

        editor.addToken("180");
        // The bracket around 360 + π·α is built from plain "(" and ")" tokens, not from a bracket
        // policy.
        editor.addTokenWithPolicy("*", CircleProperty.SegmentPerimeter.ordinal(), NotDisplay);
        editor.addToken("-");
        editor.addToken("(");
        editor.addToken("360");
        editor.addToken("+");
        editor.addToken(symbol);
        editor.addTokenWithPolicy("*", CircleProperty.SegmentAlpha.ordinal(), IfNotSimpleOrRoot);
        editor.addToken(")");
        editor.addTokenWithPolicy("*", CircleProperty.RadiusLarge.ordinal(), IfNotSimpleOrRoot);
        editor.addToken(ExpressionTags.counterEndTag);

        editor.addToken(ExpressionTags.denominatorTag);
        editor.addToken(symbol);
        editor.addTokenWithPolicy("*", CircleProperty.SegmentAlpha.ordinal(), IfNotSimpleOrRoot);
        editor.addToken("-");
        editor.addToken("360");
        editor.addToken(ExpressionTags.denominatorEndTag);
        editor.addToken(ExpressionTags.fractionEndTag);

        // The seg_area argument is bound under the SegmentPerimeter key, the only segment slot
        // this row has besides α.
        HashMap<Integer, Expression> map = null;
        if (alpha != null || large != null || seg_area != null) {
            map = new HashMap<>();
            if (alpha != null)
                map.put(CircleProperty.SegmentAlpha.ordinal(), alpha);
            if (large != null)
                map.put(CircleProperty.RadiusLarge.ordinal(), large);
            if (seg_area != null)
                map.put(CircleProperty.SegmentPerimeter.ordinal(), seg_area);
        }

        // O₁ = 4π + 4, α = 90 and R = 5 give a numerator of 720π + 720 − (360 + 90π)·5 = 270π −
        // 1080 and a denominator of 90π − 360. The ratio is 3.
        return editor.buildWithValues(map);
    }

    // R = Obw / (4 * π) + w / 2
    public FormattedRow radiusLargeFromPerimeterAndWidth(Expression perimeter, Expression width) {
        // Obw/(4π) equals (R + r)/2. Since w = R − r, w/2 equals (R − r)/2, and the sum is R.
        ExpressionEditor editor = new ExpressionEditor(steps);
        editor.addToken(label(CircleProperty.RadiusLarge.ordinal()));
        editor.addToken(" = ");

        editor.addToken(ExpressionTags.fractionTag);
        editor.addTokenWithPolicy(ExpressionTags.counterTag, CircleProperty.Perimeter.ordinal(), NotDisplay);
        editor.addToken(ExpressionTags.counterEndTag);
        editor.addToken(ExpressionTags.denominatorTag);
        editor.addToken("4");
        editor.addToken("*");
        editor.addToken(symbol);
        editor.addToken(ExpressionTags.denominatorEndTag);
        editor.addToken(ExpressionTags.fractionEndTag);
        editor.addToken(" + ");
        editor.addToken(ExpressionTags.fractionTag);
        editor.addTokenWithPolicy(ExpressionTags.counterTag, CircleProperty.Width.ordinal(), NotDisplay);
        editor.addToken(ExpressionTags.counterEndTag);
        editor.addToken(ExpressionTags.denominatorTag);
        editor.addToken("2");
        editor.addToken(ExpressionTags.denominatorEndTag);
        editor.addToken(ExpressionTags.fractionEndTag);

        HashMap<Integer, Expression> map = null;
        if (perimeter != null || width != null) {
            map = new HashMap<>();
            if (perimeter != null)
                map.put(CircleProperty.Perimeter.ordinal(), perimeter);
            if (width != null)
                map.put(CircleProperty.Width.ordinal(), width);

        }

        // Obw = 16π and w = 2 give 16π/(4π) + 2/2 = 4 + 1 = 5.
        return editor.buildWithValues(map);
    }

    // r = (180 * O₁ - 360 * w) / (2 * π * α) - w / 2
    public FormattedRow radiusSmallFromSegmentPerimeter(Expression perimeter, Expression width, Expression alpha) {
        // Substituting R = r + w into 180·O₁ = (π·α + 360)·R + (π·α − 360)·r gives 180·O₁ − 360·w
        // = π·α·(2r + w). Dividing by 2·π·α and subtracting w/2 leaves r.
        ExpressionEditor editor = new ExpressionEditor(steps);
        editor.addToken(label(CircleProperty.RadiusSmall.ordinal()));
        editor.addToken(" = ");

        editor.addToken(ExpressionTags.fractionTag);
        editor.addToken(ExpressionTags.counterTag);
        editor.addToken("180");
        editor.addTokenWithPolicy("*", CircleProperty.SegmentPerimeter.ordinal(), IfNotSimpleOrRoot);
        editor.addToken("-");
        editor.addToken("360");
        editor.addTokenWithPolicy("*", CircleProperty.Width.ordinal(), IfNotSimpleOrRoot);
        editor.addToken(ExpressionTags.counterEndTag);
        editor.addToken(ExpressionTags.denominatorTag);
        editor.addToken("2");
        editor.addToken("*");
        editor.addToken(symbol);
        editor.addTokenWithPolicy("*", CircleProperty.SegmentAlpha.ordinal(), IfNotSimpleOrRoot);
        editor.addToken(ExpressionTags.denominatorEndTag);
        editor.addToken(ExpressionTags.fractionEndTag);
        // The second fraction w/2 is subtracted at the top level, after the first fraction closes.
        editor.addToken(" - ");
        editor.addToken(ExpressionTags.fractionTag);
        editor.addTokenWithPolicy(ExpressionTags.counterTag, CircleProperty.Width.ordinal(), NotDisplay);
        editor.addToken(ExpressionTags.counterEndTag);
        editor.addToken(ExpressionTags.denominatorTag);
        editor.addToken("2");
        editor.addToken(ExpressionTags.denominatorEndTag);
        editor.addToken(ExpressionTags.fractionEndTag);

        HashMap<Integer, Expression> map = null;
        if (perimeter != null || width != null || alpha != null) {
            map = new HashMap<>();
            if (perimeter != null)
                map.put(CircleProperty.SegmentPerimeter.ordinal(), perimeter);
            if (width != null)
                map.put(CircleProperty.Width.ordinal(), width);
            if (alpha != null)
                map.put(CircleProperty.SegmentAlpha.ordinal(), alpha);
        }

        // O₁ = 4π + 4, w = 2 and α = 90 give (720π + 720 − 720)/(180π) = 4, minus 1, which is 3.
        return editor.buildWithValues(map);
    }

    // R = 360 * P₁ / (2 * π * α * w) + w / 2
    public FormattedRow radiusLargeFromSegmentAreaAndWidth(Expression seg_area, Expression width, Expression alpha) {
        // P₁ = α/360·π·(R² − r²) = α/360·π·w·(R + r), so 360·P₁/(2·π·α·w) equals (R + r)/2. Adding
        // w/2 = (R − r)/2 gives R.
        ExpressionEditor editor = new ExpressionEditor(steps);
        editor.addToken(label(CircleProperty.RadiusLarge.ordinal()));
        editor.addToken(" = ");

        editor.addToken(ExpressionTags.fractionTag);
        editor.addToken(ExpressionTags.counterTag);

        editor.addToken("360");
        editor.addTokenWithPolicy("*", CircleProperty.SegmentArea.ordinal(), IfNotSimpleOrRoot);
        editor.addToken(ExpressionTags.counterEndTag);
        editor.addToken(ExpressionTags.denominatorTag);

        editor.addToken("2");
        editor.addToken("*");
        editor.addToken(symbol);

        // The α and w slots follow each other in the denominator, which becomes 2·π·α·w.
        editor.addTokenWithPolicy("*", CircleProperty.SegmentAlpha.ordinal(), IfNotSimpleOrRoot);
        editor.addTokenWithPolicy("*", CircleProperty.Width.ordinal(), IfNotSimpleOrRoot);
        editor.addToken(ExpressionTags.denominatorEndTag);
        editor.addToken(ExpressionTags.fractionEndTag);

        editor.addToken(" + ");
        editor.addToken(ExpressionTags.fractionTag);
        editor.addTokenWithPolicy(ExpressionTags.counterTag, CircleProperty.Width.ordinal(), NotDisplay);
        editor.addToken(ExpressionTags.counterEndTag);
        editor.addToken(ExpressionTags.denominatorTag);
        editor.addToken("2");
        editor.addToken(ExpressionTags.denominatorEndTag);
        editor.addToken(ExpressionTags.fractionEndTag);

        HashMap<Integer, Expression> map = null;
        if (seg_area != null || width != null || alpha != null) {
            map = new HashMap<>();
            if (seg_area != null)
                map.put(CircleProperty.SegmentArea.ordinal(), seg_area);
            if (width != null)
                map.put(CircleProperty.Width.ordinal(), width);
            if (alpha != null)
                map.put(CircleProperty.SegmentAlpha.ordinal(), alpha);
        }

        // P₁ = 4π, w = 2 and α = 90 give 1440π/(360π) = 4, plus 1, which is 5.
        return editor.buildWithValues(map);
    }

    /**
     * Bare row P = 360·P₁/α.
     */
    public FormattedRow defaultAreaFromSegmentArea() {
        return areaFromSegmentArea(null, null);
    }

    // R = (180 * O₁ + (360 - π * α) * r) / (360 + π * α)
    public FormattedRow radiusLargeFromSegmentPerimeter(Expression small, Expression perimeter, Expression alpha) {
        // The same sector-perimeter equation as radiusSmallFromSegmentAngle, solved for R instead:
        // 180·O₁ + (360 − π·α)·r = (360 + π·α)·R.
        ExpressionEditor editor = new ExpressionEditor(steps);
        editor.addToken(label(CircleProperty.RadiusLarge.ordinal()));
        editor.addToken(" = ");

        editor.addToken(ExpressionTags.fractionTag);
        editor.addToken(ExpressionTags.counterTag);
        editor.addToken("180");
        editor.addTokenWithPolicy("*", CircleProperty.SegmentPerimeter.ordinal(), NotDisplay);
        editor.addToken("+");
        editor.addToken("(");
        editor.addToken("360");
        editor.addToken("-");
        editor.addToken(symbol);
        editor.addTokenWithPolicy("*", CircleProperty.SegmentAlpha.ordinal(), IfNotSimpleOrRoot);
        editor.addToken(")");
        editor.addTokenWithPolicy("*", CircleProperty.RadiusSmall.ordinal(), IfNotSimpleOrRoot);
        editor.addToken(ExpressionTags.counterEndTag);
        editor.addToken(ExpressionTags.denominatorTag);
        editor.addToken("360");
        editor.addToken("+");
        editor.addToken(symbol);
        editor.addTokenWithPolicy("*", CircleProperty.SegmentAlpha.ordinal(), IfNotSimpleOrRoot);
        editor.addToken(ExpressionTags.denominatorEndTag);
        editor.addToken(ExpressionTags.fractionEndTag);

        // The arguments arrive as small, perimeter, alpha. Each one is bound by key, so the order
        // of the puts does not matter.
        HashMap<Integer, Expression> map = null;
        if (alpha != null || small != null || perimeter != null) {
            map = new HashMap<>();
            if (alpha != null)
                map.put(CircleProperty.SegmentAlpha.ordinal(), alpha);
            if (small != null)
                map.put(CircleProperty.RadiusSmall.ordinal(), small);
            if (perimeter != null)
                map.put(CircleProperty.SegmentPerimeter.ordinal(), perimeter);
        }

        // O₁ = 4π + 4, α = 90 and r = 3 give (720π + 720 + 1080 − 270π)/(360 + 90π) = (1800 +
        // 450π)/(360 + 90π) = 5.
        return editor.buildWithValues(map);
    }

    // r = Obw / (4 * π) - w / 2
    public FormattedRow radiusSmallFromPerimeterWidth(Expression perimeter, Expression width) {
        // Obw/(4π) equals (R + r)/2 and w/2 equals (R − r)/2. Their difference is r.
        ExpressionEditor editor = new ExpressionEditor(steps);
        editor.addToken(label(CircleProperty.RadiusSmall.ordinal()));
        editor.addToken(" = ");

        editor.addToken(ExpressionTags.fractionTag);
        editor.addTokenWithPolicy(ExpressionTags.counterTag, CircleProperty.Perimeter.ordinal(), NotDisplay);
        editor.addToken(ExpressionTags.counterEndTag);
        editor.addToken(ExpressionTags.denominatorTag);
        editor.addToken("4");
        editor.addToken("*");
        editor.addToken(symbol);
        editor.addToken(ExpressionTags.denominatorEndTag);
        editor.addToken(ExpressionTags.fractionEndTag);
        editor.addToken(" - ");
        editor.addToken(ExpressionTags.fractionTag);
        editor.addTokenWithPolicy(ExpressionTags.counterTag, CircleProperty.Width.ordinal(), NotDisplay);
        editor.addToken(ExpressionTags.counterEndTag);
        editor.addToken(ExpressionTags.denominatorTag);
        editor.addToken("2");
        editor.addToken(ExpressionTags.denominatorEndTag);
        editor.addToken(ExpressionTags.fractionEndTag);

        HashMap<Integer, Expression> map = null;
        if (perimeter != null || width != null) {
            map = new HashMap<>();
            if (perimeter != null)
                map.put(CircleProperty.Perimeter.ordinal(), perimeter);
            if (width != null)
                map.put(CircleProperty.Width.ordinal(), width);
        }

        // Obw = 16π and w = 2 give 4 − 1 = 3.
        return editor.buildWithValues(map);
    }

    /**
     * Bare row R = P/(2·π·w) + w/2.
     */
    public FormattedRow defaultRadiusLargeFromAreaAndWidth() {
        return radiusLargeFromAreaAndWidth(null, null);
    }

    // r = 360 * P₁ / (2 * π * α * w) - w / 2
    public FormattedRow radiusSmallFromSegmentArea(Expression seg_area, Expression width, Expression alpha) {
        // The same fraction as radiusLargeFromSegmentAreaAndWidth, which equals (R + r)/2.
        // Subtracting w/2 instead of adding it leaves r.
        ExpressionEditor editor = new ExpressionEditor(steps);
        editor.addToken(label(CircleProperty.RadiusSmall.ordinal()));
        editor.addToken(" = ");

        editor.addToken(ExpressionTags.fractionTag);
        editor.addToken(ExpressionTags.counterTag);

        editor.addToken("360");
        editor.addTokenWithPolicy("*", CircleProperty.SegmentArea.ordinal(), IfNotSimpleOrRoot);
        editor.addToken(ExpressionTags.counterEndTag);
        editor.addToken(ExpressionTags.denominatorTag);

        editor.addToken("2");
        editor.addToken("*");
        editor.addToken(symbol);

        editor.addTokenWithPolicy("*", CircleProperty.SegmentAlpha.ordinal(), IfNotSimpleOrRoot);
        editor.addTokenWithPolicy("*", CircleProperty.Width.ordinal(), IfNotSimpleOrRoot);
        editor.addToken(ExpressionTags.denominatorEndTag);
        editor.addToken(ExpressionTags.fractionEndTag);

        editor.addToken(" - ");
        editor.addToken(ExpressionTags.fractionTag);
        editor.addTokenWithPolicy(ExpressionTags.counterTag, CircleProperty.Width.ordinal(), NotDisplay);
        editor.addToken(ExpressionTags.counterEndTag);
        editor.addToken(ExpressionTags.denominatorTag);
        editor.addToken("2");
        editor.addToken(ExpressionTags.denominatorEndTag);
        editor.addToken(ExpressionTags.fractionEndTag);

        HashMap<Integer, Expression> map = null;
        if (seg_area != null || width != null || alpha != null) {
            map = new HashMap<>();
            if (seg_area != null)
                map.put(CircleProperty.SegmentArea.ordinal(), seg_area);
            if (width != null)
                map.put(CircleProperty.Width.ordinal(), width);
            if (alpha != null)
                map.put(CircleProperty.SegmentAlpha.ordinal(), alpha);
        }

        // P₁ = 4π, w = 2 and α = 90 give 4 − 1 = 3.
        return editor.buildWithValues(map);
    }

    /**
     * Bare row R = Obw/(4·π) + w/2.
     */
    public FormattedRow defaultRadiusLargeFromPerimeterAndWidth() {
        return radiusLargeFromPerimeterAndWidth(null, null);
    }

    /**
     * Bare row R = 360·P₁/(2·π·α·w) + w/2.
     */
    public FormattedRow defaultRadiusLargeFromSegmentAreaAndWidth() {
        return radiusLargeFromSegmentAreaAndWidth(null, null, null);
    }

    // α = 360 * P₁ / (π * (R² - r²))
    public FormattedRow segmentAlphaFromSegmentArea(Expression large, Expression small, Expression seg_area) {
        // Inverts segmentAreaFormula by dividing 360·P₁ by the ring area π·(R² − r²).
        ExpressionEditor editor = new ExpressionEditor(steps);
        editor.addToken(label(CircleProperty.SegmentAlpha.ordinal()));
        editor.addToken(" = ");

        editor.addToken(ExpressionTags.fractionTag);
        editor.addToken(ExpressionTags.counterTag);
        editor.addToken("360");
        editor.addTokenWithPolicy("*", CircleProperty.SegmentArea.ordinal(), NotDisplay);
        editor.addToken(ExpressionTags.counterEndTag);
        editor.addToken(ExpressionTags.denominatorTag);
        editor.addToken(symbol);
        editor.addToken("*");

        // The R slot follows the opening bracket inside the denominator. The bracket closes after
        // r² below.
        editor.addTokenWithPolicy("(", CircleProperty.RadiusLarge.ordinal(), IfNotNaturalOrPI);
        editor.addToken(ExpressionTags.powTag);
        editor.addToken("2");
        editor.addToken(ExpressionTags.powEndTag);

        editor.addTokenWithPolicy(" - ", CircleProperty.RadiusSmall.ordinal(), IfNotNaturalOrPI);
        editor.addToken(ExpressionTags.powTag);
        editor.addToken("2");
        editor.addToken(ExpressionTags.powEndTag);

        editor.addToken(")");
        editor.addToken(ExpressionTags.denominatorEndTag);
        editor.addToken(ExpressionTags.fractionEndTag);

        HashMap<Integer, Expression> map = null;
        if (large != null || small != null || seg_area != null) {
            map = new HashMap<>();
            if (large != null)
                map.put(CircleProperty.RadiusLarge.ordinal(), large);
            if (small != null)
                map.put(CircleProperty.RadiusSmall.ordinal(), small);
            if (seg_area != null)
                map.put(CircleProperty.SegmentArea.ordinal(), seg_area);
        }

        // P₁ = 4π, R = 5 and r = 3 give 360·4π/(π·16) = 90.
        return editor.buildWithValues(map);
    }

    // r = Obw / (4π) - P / Obw
    public FormattedRow radiusSmallFromAreaAndPerimeter(Expression area, Expression perimeter) {
        // Same tokens as radiusLargeFromAreaPerimeter except for the minus: (R + r)/2 − (R − r)/2
        // leaves r.
        ExpressionEditor editor = new ExpressionEditor(steps);
        editor.addToken(label(CircleProperty.RadiusSmall.ordinal()));
        editor.addToken(" = ");
        editor.addToken(ExpressionTags.fractionTag);
        editor.addTokenWithPolicy(ExpressionTags.counterTag, CircleProperty.Perimeter.ordinal(), NotDisplay);
        editor.addToken(ExpressionTags.counterEndTag);
        editor.addToken(ExpressionTags.denominatorTag);
        editor.addToken("4");
        editor.addToken(symbol);
        editor.addToken(ExpressionTags.denominatorEndTag);
        editor.addToken(ExpressionTags.fractionEndTag);
        editor.addToken(" - ");

        editor.addToken(ExpressionTags.fractionTag);
        editor.addTokenWithPolicy(ExpressionTags.counterTag, CircleProperty.Area.ordinal(), NotDisplay);
        editor.addToken(ExpressionTags.counterEndTag);
        // The Perimeter key appears twice, in the first numerator and in this denominator, and
        // both draw on one map entry.
        editor.addTokenWithPolicy(ExpressionTags.denominatorTag, CircleProperty.Perimeter.ordinal(), NotDisplay);
        editor.addToken(ExpressionTags.denominatorEndTag);
        editor.addToken(ExpressionTags.fractionEndTag);

        HashMap<Integer, Expression> map = null;
        if (perimeter != null || area != null) {
            map = new HashMap<>();
            if (perimeter != null)
                map.put(CircleProperty.Perimeter.ordinal(), perimeter);
            if (area != null)
                map.put(CircleProperty.Area.ordinal(), area);
        }

        // Obw = 16π and P = 16π give 4 − 1 = 3.
        return editor.buildWithValues(map);
    }

    // O₁ = α / 180 * π * (R + r) + 2 * (R - r)
    public FormattedRow segmentPerimeterFromAlpha(Expression large, Expression small, Expression alpha) {
        // The two arcs have total length α/360·2π·R + α/360·2π·r = α/180·π·(R + r). The two
        // straight edges add 2·(R − r).
        ExpressionEditor editor = new ExpressionEditor(steps);
        editor.addToken(label(CircleProperty.SegmentPerimeter.ordinal()));
        editor.addToken(" = ");

        editor.addToken(ExpressionTags.fractionTag);
        editor.addTokenWithPolicy(ExpressionTags.counterTag, CircleProperty.SegmentAlpha.ordinal(), NotDisplay);
        editor.addToken(ExpressionTags.counterEndTag);
        editor.addToken(ExpressionTags.denominatorTag);
        editor.addToken("180");
        editor.addToken(ExpressionTags.denominatorEndTag);
        editor.addToken(ExpressionTags.fractionEndTag);

        editor.addToken("*");
        editor.addToken(symbol);
        editor.addToken("*");

        // R and r each appear twice, once in (R + r) and once in (R − r). The repeated slots share
        // the same keys and map entries.
        editor.addTokenWithPolicy("(", CircleProperty.RadiusLarge.ordinal(), IfNotSimpleOrRoot);
        editor.addTokenWithPolicy(" + ", CircleProperty.RadiusSmall.ordinal(), IfNotSimpleOrRoot);
        editor.addToken(")");

        editor.addToken("+");
        editor.addToken("2");

        editor.addToken("*");
        editor.addTokenWithPolicy("(", CircleProperty.RadiusLarge.ordinal(), IfNotSimpleOrRoot);
        editor.addTokenWithPolicy(" - ", CircleProperty.RadiusSmall.ordinal(), IfNotSimpleOrRoot);
        editor.addToken(")");

        HashMap<Integer, Expression> map = null;
        if (large != null || small != null || alpha != null) {
            map = new HashMap<>();
            if (large != null)
                map.put(CircleProperty.RadiusLarge.ordinal(), large);
            if (small != null)
                map.put(CircleProperty.RadiusSmall.ordinal(), small);
            if (alpha != null)
                map.put(CircleProperty.SegmentAlpha.ordinal(), alpha);
        }

        // R = 5, r = 3 and α = 90 give 90/180·π·8 + 2·2 = 4π + 4, the O₁ used in the examples.
        return editor.buildWithValues(map);
    }

    // α = 360 * P₁ / P
    public FormattedRow segmentAlphaFromAreaAndSegment(Expression area, Expression seg_area) {
        // A share of α/360 of the area P gives P₁, so α = 360·P₁/P.
        ExpressionEditor editor = new ExpressionEditor(steps);
        editor.addToken(label(CircleProperty.SegmentAlpha.ordinal()));
        editor.addToken(" = ");

        editor.addToken(ExpressionTags.fractionTag);
        editor.addToken(ExpressionTags.counterTag);
        editor.addToken("360");
        editor.addTokenWithPolicy("*", CircleProperty.SegmentArea.ordinal(), IfNotSimpleOrRoot);
        editor.addToken(ExpressionTags.counterEndTag);
        // The P slot alone fills the denominator.
        editor.addTokenWithPolicy(ExpressionTags.denominatorTag, CircleProperty.Area.ordinal(), NotDisplay);
        editor.addToken(ExpressionTags.denominatorEndTag);
        editor.addToken(ExpressionTags.fractionEndTag);

        HashMap<Integer, Expression> map = null;
        if (area != null || seg_area != null) {
            map = new HashMap<>();
            if (area != null)
                map.put(CircleProperty.Area.ordinal(), area);
            if (seg_area != null)
                map.put(CircleProperty.SegmentArea.ordinal(), seg_area);
        }

        // P = 16π and P₁ = 4π give 360·4π/16π = 90.
        return editor.buildWithValues(map);
    }

    // O₁ = 4 * R; without a value the condition α = 360 / π is shown first
    public FormattedRow segmentPerimeterFormula(Expression large) {
        // When α = 360/π, α·π/180 equals 2, so O₁ = 2·(R + r) + 2·(R − r) = 4·R and r drops out.
        ExpressionEditor editor = new ExpressionEditor(steps);
        // Only the symbolic row, with R null, is prefixed by the condition on α and a spacer. A
        // row with a value starts directly at the O₁ label.
        if (large == null) {
            // The α slot follows the translated prefix text, and the literal "=" and the 360/π
            // fraction complete the condition.
            editor.addTokenWithPolicy(Translator.translate("Dla "), CircleProperty.SegmentAlpha.ordinal(), NotDisplay);
            editor.addToken("=");
            editor.addToken(ExpressionTags.fractionTag);
            editor.addToken(ExpressionTags.counterTag);
            editor.addToken("360");
            editor.addToken(ExpressionTags.counterEndTag);
            editor.addToken(ExpressionTags.denominatorTag);
            editor.addToken(symbol);
            editor.addToken(ExpressionTags.denominatorEndTag);
            editor.addToken(ExpressionTags.fractionEndTag);
            editor.addToken("   ");
        }
        editor.addToken(label(CircleProperty.SegmentPerimeter.ordinal()));
        editor.addToken("=");
        editor.addToken("4");
        editor.addTokenWithPolicy("*", CircleProperty.RadiusLarge.ordinal(), IfNotSimpleOrRoot);

        // Unlike every other method, the map is always created, so buildWithValues gets an empty
        // map, not null, when R is absent.
        HashMap<Integer, Expression> map = new HashMap<>();
        if (large != null)
            map.put(CircleProperty.RadiusLarge.ordinal(), large);

        // R = 5 gives O₁ = 4·5 = 20.
        return editor.buildWithValues(map);
    }

    // r = √(R² - 360 * P₁ / (π * α))
    public FormattedRow radiusSmallFromSegmentAlpha(Expression large, Expression seg_area, Expression alpha) {
        // Inverts radiusLargeFromSegmentArea: 360·P₁/(π·α) equals R² − r², and subtracting it from
        // R² leaves r².
        ExpressionEditor editor = new ExpressionEditor(steps);
        editor.addToken(label(CircleProperty.RadiusSmall.ordinal()));
        editor.addToken(" = ");

        editor.addTokenWithPolicy(ExpressionTags.sqrtTag, CircleProperty.RadiusLarge.ordinal(), IfNotNaturalOrPI);
        editor.addToken(ExpressionTags.powTag);
        editor.addToken("2");
        editor.addToken(ExpressionTags.powEndTag);

        editor.addToken("-");

        editor.addToken(ExpressionTags.fractionTag);
        editor.addToken(ExpressionTags.counterTag);
        editor.addToken("360");
        editor.addTokenWithPolicy("*", CircleProperty.SegmentArea.ordinal(), IfNotNaturalOrPI);
        editor.addToken(ExpressionTags.counterEndTag);
        editor.addToken(ExpressionTags.denominatorTag);
        editor.addToken(symbol);
        editor.addTokenWithPolicy("*", CircleProperty.SegmentAlpha.ordinal(), IfNotNaturalOrPI);
        editor.addToken(ExpressionTags.denominatorEndTag);
        editor.addToken(ExpressionTags.fractionEndTag);

        editor.addToken(ExpressionTags.sqrtEndTag);

        HashMap<Integer, Expression> map = null;
        if (alpha != null || large != null || seg_area != null) {
            map = new HashMap<>();
            if (alpha != null)
                map.put(CircleProperty.SegmentAlpha.ordinal(), alpha);
            if (large != null)
                map.put(CircleProperty.RadiusLarge.ordinal(), large);
            if (seg_area != null)
                map.put(CircleProperty.SegmentArea.ordinal(), seg_area);
        }

        // R = 5, P₁ = 4π and α = 90 give √(25 − 16) = 3.
        return editor.buildWithValues(map);
    }

    // P₁ = α / 360 * π * (R² - r²)
    public FormattedRow segmentAreaFormula(Expression large, Expression small, Expression alpha) {
        // Uses the same R² − r² bracket as areaFormula, scaled by α/360. A fresh editor is built
        // on each call, not cached.
        ExpressionEditor editor = new ExpressionEditor(steps);
        editor.addToken(label(CircleProperty.SegmentArea.ordinal()));
        editor.addToken(" = ");

        editor.addToken(ExpressionTags.fractionTag);
        editor.addTokenWithPolicy(ExpressionTags.counterTag, CircleProperty.SegmentAlpha.ordinal(), NotDisplay);
        editor.addToken(ExpressionTags.counterEndTag);
        editor.addToken(ExpressionTags.denominatorTag);
        editor.addToken("360");
        editor.addToken(ExpressionTags.denominatorEndTag);
        editor.addToken(ExpressionTags.fractionEndTag);

        editor.addToken("*");
        editor.addToken(symbol);
        editor.addToken("*");

        editor.addTokenWithPolicy("(", CircleProperty.RadiusLarge.ordinal(), IfNotNaturalOrPI);
        editor.addToken(ExpressionTags.powTag);
        editor.addToken("2");
        editor.addToken(ExpressionTags.powEndTag);

        editor.addTokenWithPolicy(" - ", CircleProperty.RadiusSmall.ordinal(), IfNotNaturalOrPI);
        editor.addToken(ExpressionTags.powTag);
        editor.addToken("2");
        editor.addToken(ExpressionTags.powEndTag);

        editor.addToken(")");

        HashMap<Integer, Expression> map = null;
        if (large != null || small != null || alpha != null) {
            map = new HashMap<>();
            if (large != null)
                map.put(CircleProperty.RadiusLarge.ordinal(), large);
            if (small != null)
                map.put(CircleProperty.RadiusSmall.ordinal(), small);
            if (alpha != null)
                map.put(CircleProperty.SegmentAlpha.ordinal(), alpha);
        }

        // R = 5, r = 3 and α = 90 give 90/360·π·16 = 4π.
        return editor.buildWithValues(map);
    }

    // R = (180 * O₁ - 360 * w) / (2 * π * α) + w / 2
    public FormattedRow radiusLargeFromWidth(Expression perimeter, Expression width, Expression alpha) {
        // The first fraction equals r + w/2, as shown for radiusSmallFromSegmentPerimeter. Adding
        // a further w/2 gives r + w = R.
        ExpressionEditor editor = new ExpressionEditor(steps);
        editor.addToken(label(CircleProperty.RadiusLarge.ordinal()));
        editor.addToken(" = ");

        editor.addToken(ExpressionTags.fractionTag);
        editor.addToken(ExpressionTags.counterTag);
        editor.addToken("180");
        editor.addTokenWithPolicy("*", CircleProperty.SegmentPerimeter.ordinal(), IfNotSimpleOrRoot);
        editor.addToken("-");
        editor.addToken("360");
        editor.addTokenWithPolicy("*", CircleProperty.Width.ordinal(), IfNotSimpleOrRoot);
        editor.addToken(ExpressionTags.counterEndTag);
        editor.addToken(ExpressionTags.denominatorTag);
        editor.addToken("2");
        editor.addToken("*");
        editor.addToken(symbol);
        editor.addTokenWithPolicy("*", CircleProperty.SegmentAlpha.ordinal(), IfNotSimpleOrRoot);
        editor.addToken(ExpressionTags.denominatorEndTag);
        editor.addToken(ExpressionTags.fractionEndTag);
        editor.addToken(" + ");
        editor.addToken(ExpressionTags.fractionTag);
        editor.addTokenWithPolicy(ExpressionTags.counterTag, CircleProperty.Width.ordinal(), NotDisplay);
        editor.addToken(ExpressionTags.counterEndTag);
        editor.addToken(ExpressionTags.denominatorTag);
        editor.addToken("2");
        editor.addToken(ExpressionTags.denominatorEndTag);
        editor.addToken(ExpressionTags.fractionEndTag);

        HashMap<Integer, Expression> map = null;
        if (perimeter != null || width != null || alpha != null) {
            map = new HashMap<>();
            if (perimeter != null)
                map.put(CircleProperty.SegmentPerimeter.ordinal(), perimeter);
            if (width != null)
                map.put(CircleProperty.Width.ordinal(), width);
            if (alpha != null)
                map.put(CircleProperty.SegmentAlpha.ordinal(), alpha);
        }

        // O₁ = 4π + 4, w = 2 and α = 90 give 720π/(180π) + 1 = 5.
        return editor.buildWithValues(map);
    }

    // α = 180 * (O₁ - 2 * (R - r)) / (π * (R + r))
    public FormattedRow segmentAlphaFormula(Expression large, Expression small, Expression perimeter) {
        // Inverts segmentPerimeterFromAlpha. Taking 2·(R − r) from O₁ leaves the arcs, α/180·π·(R
        // + r), which is then divided through for α.
        ExpressionEditor editor = new ExpressionEditor(steps);
        editor.addToken(label(CircleProperty.SegmentAlpha.ordinal()));
        editor.addToken(" = ");

        editor.addToken(ExpressionTags.fractionTag);
        editor.addToken(ExpressionTags.counterTag);
        editor.addToken("180");
        editor.addToken("*");
        editor.addTokenWithPolicy("(", CircleProperty.SegmentPerimeter.ordinal(), NotDisplay);
        // "-2" is a single token holding both the minus and the 2.
        editor.addToken("-2");
        editor.addToken("*");
        editor.addTokenWithPolicy("(", CircleProperty.RadiusLarge.ordinal(), IfNotSimpleOrRoot);
        editor.addTokenWithPolicy(" - ", CircleProperty.RadiusSmall.ordinal(), IfNotSimpleOrRoot);
        editor.addToken(")");
        // Two closing brackets: the first closes R − r, the second closes the bracket opened
        // before the O₁ slot.
        editor.addToken(")");
        editor.addToken(ExpressionTags.counterEndTag);
        editor.addToken(ExpressionTags.denominatorTag);
        editor.addToken(symbol);
        editor.addToken("*");
        editor.addTokenWithPolicy("(", CircleProperty.RadiusLarge.ordinal(), IfNotSimpleOrRoot);
        editor.addTokenWithPolicy(" + ", CircleProperty.RadiusSmall.ordinal(), IfNotSimpleOrRoot);
        editor.addToken(")");
        editor.addToken(ExpressionTags.denominatorEndTag);
        editor.addToken(ExpressionTags.fractionEndTag);

        HashMap<Integer, Expression> map = null;
        if (large != null || small != null || perimeter != null) {
            map = new HashMap<>();
            if (large != null)
                map.put(CircleProperty.RadiusLarge.ordinal(), large);
            if (small != null)
                map.put(CircleProperty.RadiusSmall.ordinal(), small);
            if (perimeter != null)
                map.put(CircleProperty.SegmentPerimeter.ordinal(), perimeter);
        }

        // O₁ = 4π + 4, R = 5 and r = 3 give 180·(4π + 4 − 4)/(π·8) = 90.
        return editor.buildWithValues(map);
    }

    // P = 360 * P₁ / α
    public FormattedRow areaFromSegmentArea(Expression seg_area, Expression alpha) {
        // Reverses segmentAreaFromAlpha: P₁ is α/360 of P, so P = 360·P₁/α.
        ExpressionEditor editor = new ExpressionEditor(steps);
        editor.addToken(label(CircleProperty.Area.ordinal()));
        editor.addToken(" = ");

        editor.addToken(ExpressionTags.fractionTag);
        editor.addToken(ExpressionTags.counterTag);
        editor.addToken("360");
        editor.addTokenWithPolicy("*", CircleProperty.SegmentArea.ordinal(), IfNotSimpleOrRoot);
        editor.addToken(ExpressionTags.counterEndTag);
        // The α slot alone fills the denominator.
        editor.addTokenWithPolicy(ExpressionTags.denominatorTag, CircleProperty.SegmentAlpha.ordinal(), NotDisplay);
        editor.addToken(ExpressionTags.denominatorEndTag);
        editor.addToken(ExpressionTags.fractionEndTag);

        HashMap<Integer, Expression> map = null;
        if (seg_area != null || alpha != null) {
            map = new HashMap<>();
            if (seg_area != null)
                map.put(CircleProperty.SegmentArea.ordinal(), seg_area);
            if (alpha != null)
                map.put(CircleProperty.SegmentAlpha.ordinal(), alpha);
        }

        // P₁ = 4π and α = 90 give 360·4π/90 = 16π.
        return editor.buildWithValues(map);
    }

    // R = w + r
    public FormattedRow widthFormula(Expression width, Expression small) {
        // The row is headed by the R label. The width appears only as the slot after " = ", and r
        // as the slot after "+".
        ExpressionEditor editor = new ExpressionEditor(steps);
        editor.addToken(label(CircleProperty.RadiusLarge.ordinal()));
        editor.addTokenWithPolicy(" = ", CircleProperty.Width.ordinal(), NotDisplay);
        editor.addTokenWithPolicy("+", CircleProperty.RadiusSmall.ordinal(), IfNotSimpleOrRoot);

        HashMap<Integer, Expression> map = null;
        if (width != null || small != null) {
            map = new HashMap<>();
            if (width != null)
                map.put(CircleProperty.Width.ordinal(), width);
            if (small != null)
                map.put(CircleProperty.RadiusSmall.ordinal(), small);
        }

        // w = 2 and r = 3 give R = 5.
        return editor.buildWithValues(map);
    }

    // r = P / (2 * π * w) - w / 2
    public FormattedRow widthFromArea(Expression area, Expression width) {
        // The row is headed by the r label. Since P = π·w·(R + r), P/(2·π·w) equals (R + r)/2, and
        // subtracting w/2 leaves r.
        ExpressionEditor editor = new ExpressionEditor(steps);
        editor.addToken(label(CircleProperty.RadiusSmall.ordinal()));
        editor.addToken(" = ");

        editor.addToken(ExpressionTags.fractionTag);
        editor.addTokenWithPolicy(ExpressionTags.counterTag, CircleProperty.Area.ordinal(), NotDisplay);
        editor.addToken(ExpressionTags.counterEndTag);
        editor.addToken(ExpressionTags.denominatorTag);
        editor.addToken("2");
        editor.addToken("*");
        editor.addToken(symbol);
        editor.addTokenWithPolicy("*", CircleProperty.Width.ordinal(), IfNotSimpleOrRoot);
        editor.addToken(ExpressionTags.denominatorEndTag);
        editor.addToken(ExpressionTags.fractionEndTag);
        editor.addToken(" - ");
        editor.addToken(ExpressionTags.fractionTag);
        editor.addTokenWithPolicy(ExpressionTags.counterTag, CircleProperty.Width.ordinal(), NotDisplay);
        editor.addToken(ExpressionTags.counterEndTag);
        editor.addToken(ExpressionTags.denominatorTag);
        editor.addToken("2");
        editor.addToken(ExpressionTags.denominatorEndTag);
        editor.addToken(ExpressionTags.fractionEndTag);

        HashMap<Integer, Expression> map = null;
        if (area != null || width != null) {
            map = new HashMap<>();
            if (area != null)
                map.put(CircleProperty.Area.ordinal(), area);
            if (width != null)
                map.put(CircleProperty.Width.ordinal(), width);
        }

        // P = 16π and w = 2 give 16π/(4π) − 1 = 3.
        return editor.buildWithValues(map);
    }

    // R = P / (2 * π * w) + w / 2
    public FormattedRow radiusLargeFromAreaAndWidth(Expression area, Expression width) {
        // The same fraction as widthFromArea, (R + r)/2, plus w/2 gives R.
        ExpressionEditor editor = new ExpressionEditor(steps);
        editor.addToken(label(CircleProperty.RadiusLarge.ordinal()));
        editor.addToken(" = ");

        editor.addToken(ExpressionTags.fractionTag);
        editor.addTokenWithPolicy(ExpressionTags.counterTag, CircleProperty.Area.ordinal(), NotDisplay);
        editor.addToken(ExpressionTags.counterEndTag);
        editor.addToken(ExpressionTags.denominatorTag);
        editor.addToken("2");
        editor.addToken("*");
        editor.addToken(symbol);
        editor.addTokenWithPolicy("*", CircleProperty.Width.ordinal(), IfNotSimpleOrRoot);
        editor.addToken(ExpressionTags.denominatorEndTag);
        editor.addToken(ExpressionTags.fractionEndTag);
        editor.addToken(" + ");
        editor.addToken(ExpressionTags.fractionTag);
        editor.addTokenWithPolicy(ExpressionTags.counterTag, CircleProperty.Width.ordinal(), NotDisplay);
        editor.addToken(ExpressionTags.counterEndTag);
        editor.addToken(ExpressionTags.denominatorTag);
        editor.addToken("2");
        editor.addToken(ExpressionTags.denominatorEndTag);
        editor.addToken(ExpressionTags.fractionEndTag);

        HashMap<Integer, Expression> map = null;
        if (area != null || width != null) {
            map = new HashMap<>();
            if (area != null)
                map.put(CircleProperty.Area.ordinal(), area);
            if (width != null)
                map.put(CircleProperty.Width.ordinal(), width);
        }

        // P = 16π and w = 2 give 4 + 1 = 5.
        return editor.buildWithValues(map);
    }

    /**
     * The casts only type the two null literals as Expression. The target ordinal still decides
     * which slot is subtracted.
     */
    public FormattedRow defaultRadiusDifference(int target) {
        return radiusDifference(target, (Expression) null, (Expression) null);
    }

    // target = R - other, where other is w when target is r, otherwise r
    public FormattedRow radiusDifference(int target, Expression large, Expression other) {
        // When target is the RadiusSmall ordinal, the subtracted slot is Width, giving r = R − w.
        // Any other target subtracts r; a Width target, for instance, gives w = R − r = 5 − 3 = 2.
        int otherProperty = (target == CircleProperty.RadiusSmall.ordinal() ? CircleProperty.Width : CircleProperty.RadiusSmall).ordinal();
        ExpressionEditor editor = new ExpressionEditor(steps);
        // The heading is looked up from target itself, so the row's left side follows whichever
        // ordinal the caller passes.
        editor.addToken(label(target));
        editor.addTokenWithPolicy(" = ", CircleProperty.RadiusLarge.ordinal(), NotDisplay);
        editor.addTokenWithPolicy("-", otherProperty, IfNotSimpleOrRoot);

        HashMap<Integer, Expression> map = null;
        // The other argument is bound under otherProperty, so the same parameter fills the w slot
        // or the r slot depending on target.
        if (other != null || large != null) {
            map = new HashMap<>();
            if (other != null)
                map.put(otherProperty, other);
            if (large != null)
                map.put(CircleProperty.RadiusLarge.ordinal(), large);
        }

        // For an r target, R = 5 and w = 2 give r = 5 − 2 = 3.
        return editor.buildWithValues(map);
    }
}
