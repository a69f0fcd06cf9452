/*
 * Builds display rows for sphere, sector, segment and cap equations, one FormattedRow per formula,
 * and supplies the variable table and label map those rows draw on. createVariables fills a
 * SolutionSteps table with symbols, colours and measure kinds keyed by SphereProperty ordinals,
 * and getLabels gives the matching translated names; the constructor takes such a table and map.
 * Each formula method starts a new ExpressionEditor over the stored steps and appends the
 * left-hand symbol, " = " and the right-hand side as plain tokens, tag pairs and variable slots.
 * It then calls buildWithValues with a map from property ordinal to the Expressions supplied. Each
 * no-argument overload passes null for every value, so the symbolic row and the substituted row
 * come from the same token sequence.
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
 * The formula methods key their HashMaps by Integer ordinals, which Android lint's UseSparseArrays
 * check would otherwise flag; the maps stay HashMaps because buildWithValues takes a HashMap.
 */
@SuppressLint("UseSparseArrays")
public class SphereFormulas extends ExpressionFormatter {

    /**
     * steps and labels are fields of ExpressionFormatter, since this class declares none; both
     * references are stored as given, not copied, so every row built later reads from the same
     * table passed in here.
     */
    public SphereFormulas(SolutionSteps steps, LinkedHashMap<Integer, String> labels) {
        this.steps = steps;
        this.labels = labels;
    }


    /**
     * Builds a new map on each call, so callers may change it freely. LinkedHashMap keeps
     * insertion order, so iteration follows the order of the put calls below rather than the enum
     * order. Keys come from ordinal() at run time, so they match the keys createVariables uses for
     * as long as both read the same SphereProperty enum. The Polish strings are the lookup text
     * handed to Translator.translate.
     */
    public static LinkedHashMap<Integer, String> getLabels() {
        LinkedHashMap<Integer, String> result = new LinkedHashMap<>();
        result.put(SphereProperty.Radius.ordinal(), Translator.translate("Promień"));
        result.put(SphereProperty.Diameter.ordinal(), Translator.translate("Średnica"));
        result.put(SphereProperty.Volume.ordinal(), Translator.translate("Objętość"));
        result.put(SphereProperty.Area.ordinal(), Translator.translate("Pole"));
        result.put(SphereProperty.AreaGreatCircle.ordinal(), Translator.translate("Pole koła wielkiego"));
        result.put(SphereProperty.PerimeterGreatCircle.ordinal(), Translator.translate("Obwód koła wielkiego"));
        result.put(SphereProperty.SectorVolume.ordinal(), Translator.translate("Objętość wycinka kuli"));
        result.put(SphereProperty.SectorArea.ordinal(), Translator.translate("Pole wycinka kuli"));
        result.put(SphereProperty.SegmentRadius.ordinal(), Translator.translate("Promień podstawy odcinka kuli"));
        result.put(SphereProperty.SegmentHeight.ordinal(), Translator.translate("Wysokość odcinka kuli"));
        result.put(SphereProperty.SegmentVolume.ordinal(), Translator.translate("Objętość odcinka kuli"));
        result.put(SphereProperty.SegmentArea.ordinal(), Translator.translate("Pole odcinka kuli"));
        result.put(SphereProperty.CapArea.ordinal(), Translator.translate("Pole czaszy kuli"));
        return result;
    }


    /**
     * Registers each of the thirteen properties under its ordinal with a one-element symbol array,
     * a display colour and a MeasureKind. The symbols registered here are what operatorSymbol and
     * the variable slots in the formula methods render, so a property missing from this table has
     * no symbol for those rows. Only the radius symbol "R" is passed in without going through
     * Translator.translate.
     */
    public static SolutionSteps createVariables() {
        SolutionSteps steps = new SolutionSteps();
        steps.addVariable(SphereProperty.Radius.ordinal(), new String[]{"R"}, ShapeFormulas.highlightColor(), MeasureKind.Side);
        steps.addVariable(SphereProperty.Diameter.ordinal(), new String[]{Translator.translate("D")}, ShapeFormulas.highlightColor(), MeasureKind.Side);
        steps.addVariable(SphereProperty.Volume.ordinal(), new String[]{Translator.translate("V")}, ShapeFormulas.warnColor(), MeasureKind.Area);
        steps.addVariable(SphereProperty.Area.ordinal(), new String[]{Translator.translate("P")}, ShapeFormulas.redColor(), MeasureKind.Area);
        steps.addVariable(SphereProperty.AreaGreatCircle.ordinal(), new String[]{Translator.translate("P₁")}, ShapeFormulas.redColor(), MeasureKind.Area);
        steps.addVariable(SphereProperty.PerimeterGreatCircle.ordinal(), new String[]{Translator.translate("O₁")}, ShapeFormulas.accentColor(), MeasureKind.Area);
        steps.addVariable(SphereProperty.SectorArea.ordinal(), new String[]{Translator.translate("P₂")}, ShapeFormulas.redColor(), MeasureKind.Area);
        steps.addVariable(SphereProperty.SectorVolume.ordinal(), new String[]{Translator.translate("V₂")}, ShapeFormulas.warnColor(), MeasureKind.Area);
        steps.addVariable(SphereProperty.SegmentRadius.ordinal(), new String[]{Translator.translate("a")}, ShapeFormulas.highlightColor(), MeasureKind.Side);
        steps.addVariable(SphereProperty.SegmentHeight.ordinal(), new String[]{Translator.translate("h")}, ShapeFormulas.lightBlueColor(), MeasureKind.Side);
        steps.addVariable(SphereProperty.SegmentArea.ordinal(), new String[]{Translator.translate("P₃")}, ShapeFormulas.redColor(), MeasureKind.Area);
        steps.addVariable(SphereProperty.SegmentVolume.ordinal(), new String[]{Translator.translate("V₃")}, ShapeFormulas.warnColor(), MeasureKind.Area);
        steps.addVariable(SphereProperty.CapArea.ordinal(), new String[]{Translator.translate("P₄")}, ShapeFormulas.redColor(), MeasureKind.Area);
        return steps;
    }

    /**
     * The cast selects the single-Expression overload for the null argument; the row it builds has
     * no substituted values.
     */
    public FormattedRow areaFormula() {
        return areaFormula((Expression) null);
    }

    /**
     * Builds P = 4·π·R². Example: with R = 2 the substituted form reads 4·π·2², which is 16π.
     */
    public FormattedRow areaFormula(Expression radius) {
        ExpressionEditor editor = new ExpressionEditor(steps);
        editor.addToken(operatorSymbol(SphereProperty.Area.ordinal()));
        editor.addToken(" = ");
        editor.addToken("4");
        editor.addToken("*");
        editor.addTokens(ExpressionTags.pi);
        // Appends the multiplication sign and then the radius slot. In this file every slot that
        // is followed by an exponent uses IfNotNaturalOrPI, and every slot that opens the
        // right-hand side, a numerator or a denominator on its own uses NotDisplay.
        editor.addTokenWithPolicy("*", SphereProperty.Radius.ordinal(), TokenSpan.BracketPolicy.IfNotNaturalOrPI);
        editor.addTokens(ExpressionTags.powTag);
        editor.addToken("2");
        editor.addTokens(ExpressionTags.powEndTag);

        // The map stays null when no value is given, so buildWithValues receives null instead of
        // an empty map. When it is created it holds only non-null arguments; the two-argument and
        // three-argument methods below follow the same rule, so a partly filled call leaves the
        // missing slots out of the map.
        HashMap<Integer, Expression> variables = null;
        if (radius != null) {
            variables = new HashMap<>();
            variables.put(SphereProperty.Radius.ordinal(), radius);
        }
        return editor.buildWithValues(variables);
    }

    public FormattedRow volumeFormula() {
        return volumeFormula(null);
    }

    /**
     * Builds V = 4·π·R³ / 3. Example: R = 3 gives 4·π·27 / 3, which is 36π.
     */
    public FormattedRow volumeFormula(Expression radius) {
        ExpressionEditor editor = new ExpressionEditor(steps);
        editor.addToken(operatorSymbol(SphereProperty.Volume.ordinal()));
        editor.addToken(" = ");
        // A fraction is written as fractionTag, then counterTag ... counterEndTag for the
        // numerator, then denominatorTag ... denominatorEndTag, then fractionEndTag. Every formula
        // here keeps that nesting, and the end tags come in reverse order of the opening tags.
        editor.addTokens(ExpressionTags.fractionTag);
        editor.addTokens(ExpressionTags.counterTag);
        editor.addToken("4");
        editor.addToken("*");
        editor.addTokens(ExpressionTags.pi);
        editor.addTokenWithPolicy("*", SphereProperty.Radius.ordinal(), TokenSpan.BracketPolicy.IfNotNaturalOrPI);
        editor.addTokens(ExpressionTags.powTag);
        editor.addToken("3");
        editor.addTokens(ExpressionTags.powEndTag);
        editor.addTokens(ExpressionTags.counterEndTag);

        editor.addTokens(ExpressionTags.denominatorTag);
        editor.addToken("3");
        editor.addTokens(ExpressionTags.denominatorEndTag);
        editor.addTokens(ExpressionTags.fractionEndTag);

        HashMap<Integer, Expression> variables = null;
        if (radius != null) {
            variables = new HashMap<>();
            variables.put(SphereProperty.Radius.ordinal(), radius);
        }
        return editor.buildWithValues(variables);
    }

    public FormattedRow diameterFormula() {
        return diameterFormula(null);
    }

    /**
     * Builds D = 2·R. Example: R = 5 gives 10. This slot uses IfNotSimpleOrRoot, not the power
     * policy, because no exponent follows the radius here.
     */
    public FormattedRow diameterFormula(Expression radius) {
        ExpressionEditor editor = new ExpressionEditor(steps);
        editor.addToken(operatorSymbol(SphereProperty.Diameter.ordinal()));
        editor.addToken(" = ");
        editor.addToken("2");
        editor.addTokenWithPolicy("*", SphereProperty.Radius.ordinal(), TokenSpan.BracketPolicy.IfNotSimpleOrRoot);

        HashMap<Integer, Expression> variables = null;
        if (radius != null) {
            variables = new HashMap<>();
            variables.put(SphereProperty.Radius.ordinal(), radius);
        }
        return editor.buildWithValues(variables);
    }

    public FormattedRow radiusFromArea() {
        return radiusFromArea(null);
    }

    /**
     * Builds R = √(P / (4·π)), the inverse of areaFormula. Example: P = 16π gives √(16π / 4π) = √4
     * = 2.
     */
    public FormattedRow radiusFromArea(Expression area) {
        ExpressionEditor editor = new ExpressionEditor(steps);
        editor.addToken(operatorSymbol(SphereProperty.Radius.ordinal()));
        editor.addToken(" = ");
        // The root opens before the fraction and closes after fractionEndTag, so the whole
        // quotient sits under it.
        editor.addTokens(ExpressionTags.sqrtTag);
        editor.addTokens(ExpressionTags.fractionTag);
        // The area slot is attached to the numerator's opening tag, so it becomes the first and
        // only item of the numerator.
        editor.addTokensWithPolicy(ExpressionTags.counterTag, SphereProperty.Area.ordinal(), TokenSpan.BracketPolicy.NotDisplay);
        editor.addTokens(ExpressionTags.counterEndTag);
        editor.addTokens(ExpressionTags.denominatorTag);
        editor.addToken("4");
        editor.addToken("*");
        editor.addTokens(ExpressionTags.pi);
        editor.addTokens(ExpressionTags.denominatorEndTag);
        editor.addTokens(ExpressionTags.fractionEndTag);
        editor.addTokens(ExpressionTags.sqrtEndTag);

        HashMap<Integer, Expression> variables = null;
        if (area != null) {
            variables = new HashMap<>();
            variables.put(SphereProperty.Area.ordinal(), area);
        }
        return editor.buildWithValues(variables);
    }

    public FormattedRow radiusFromVolume() {
        return radiusFromVolume(null);
    }

    /**
     * Builds R = ∛(3·V / (4·π)), the inverse of volumeFormula. Example: V = 36π gives ∛(108π / 4π)
     * = ∛27 = 3.
     */
    public FormattedRow radiusFromVolume(Expression volume) {
        ExpressionEditor editor = new ExpressionEditor(steps);
        editor.addToken(operatorSymbol(SphereProperty.Radius.ordinal()));
        editor.addToken(" = ");

        editor.addTokens(ExpressionTags.sqrtTag);
        // sqrtPowTag ... sqrtPowEndTag carries the index of the root, here 3; it must come
        // straight after sqrtTag and before the radicand.
        editor.addTokens(ExpressionTags.sqrtPowTag);
        editor.addToken("3");
        editor.addTokens(ExpressionTags.sqrtPowEndTag);
        editor.addTokens(ExpressionTags.fractionTag);
        editor.addTokens(ExpressionTags.counterTag);
        editor.addToken("3");
        // This is the only slot in the file that uses the IfNotSimple policy.
        editor.addTokenWithPolicy("*", SphereProperty.Volume.ordinal(), TokenSpan.BracketPolicy.IfNotSimple);
        editor.addTokens(ExpressionTags.counterEndTag);

        editor.addTokens(ExpressionTags.denominatorTag);
        editor.addToken("4");
        editor.addToken("*");
        editor.addTokens(ExpressionTags.pi);
        editor.addTokens(ExpressionTags.denominatorEndTag);
        editor.addTokens(ExpressionTags.fractionEndTag);
        editor.addTokens(ExpressionTags.sqrtEndTag);

        HashMap<Integer, Expression> variables = null;
        if (volume != null) {
            variables = new HashMap<>();
            variables.put(SphereProperty.Volume.ordinal(), volume);
        }
        return editor.buildWithValues(variables);
    }

    public FormattedRow radiusFromDiameter() {
        return radiusFromDiameter(null);
    }

    /**
     * Builds R = D / 2. Example: D = 10 gives 5.
     */
    public FormattedRow radiusFromDiameter(Expression diameter) {
        ExpressionEditor editor = new ExpressionEditor(steps);
        editor.addToken(operatorSymbol(SphereProperty.Radius.ordinal()));
        editor.addToken(" = ");
        editor.addTokens(ExpressionTags.fractionTag);
        editor.addTokensWithPolicy(ExpressionTags.counterTag, SphereProperty.Diameter.ordinal(), TokenSpan.BracketPolicy.NotDisplay);
        editor.addTokens(ExpressionTags.counterEndTag);

        editor.addTokens(ExpressionTags.denominatorTag);
        editor.addToken("2");
        editor.addTokens(ExpressionTags.denominatorEndTag);
        editor.addTokens(ExpressionTags.fractionEndTag);

        HashMap<Integer, Expression> variables = null;
        if (diameter != null) {
            variables = new HashMap<>();
            variables.put(SphereProperty.Diameter.ordinal(), diameter);
        }
        return editor.buildWithValues(variables);
    }

    public FormattedRow segmentHeightFromRadius() {
        return segmentHeightFromRadius(null, null);
    }

    /**
     * Builds h = R − √(R² − a²), with a the segment base radius. Example: R = 5 and a = 3 give 5 −
     * √(25 − 9) = 5 − 4 = 1. R appears twice, and both slots read the same map entry.
     */
    public FormattedRow segmentHeightFromRadius(Expression radius, Expression segmentRadius) {
        ExpressionEditor editor = new ExpressionEditor(steps);
        editor.addToken(operatorSymbol(SphereProperty.SegmentHeight.ordinal()));
        // The first radius slot rides on the " = " token itself, so R follows the equals sign
        // directly.
        editor.addTokenWithPolicy(" = ", SphereProperty.Radius.ordinal(), TokenSpan.BracketPolicy.NotDisplay);
        editor.addToken("-");
        editor.addTokensWithPolicy(ExpressionTags.sqrtTag, SphereProperty.Radius.ordinal(), TokenSpan.BracketPolicy.IfNotNaturalOrPI);
        // addExponent(2) squares the slot just appended; it is used instead of the powTag /
        // powEndTag pair that areaFormula writes out by hand.
        editor.addExponent(2);
        editor.addTokenWithPolicy("-", SphereProperty.SegmentRadius.ordinal(), TokenSpan.BracketPolicy.IfNotNaturalOrPI);
        editor.addExponent(2);
        editor.addTokens(ExpressionTags.sqrtEndTag);


        HashMap<Integer, Expression> values = null;
        if (radius != null || segmentRadius != null) {
            values = new HashMap<>();
            if (radius != null) {
                values.put(SphereProperty.Radius.ordinal(), radius);
            }
            if (segmentRadius != null) {
                values.put(SphereProperty.SegmentRadius.ordinal(), segmentRadius);
            }
        }
        return editor.buildWithValues(values);
    }

    public FormattedRow sectorAreaFormula() {
        return sectorAreaFormula((Expression) null, (Expression) null, (Expression) null);
    }

    /**
     * Builds P₂ = π·R·(2·h + a), the sector surface. Example: R = 5, h = 1, a = 3 give π·5·(2 + 3)
     * = 25π. The brackets are literal tokens, so they show in the symbolic row too.
     */
    public FormattedRow sectorAreaFormula(Expression radius, Expression h, Expression a) {
        ExpressionEditor editor = new ExpressionEditor(steps);
        editor.addToken(operatorSymbol(SphereProperty.SectorArea.ordinal()));
        editor.addToken(" = ");
        editor.addTokens(ExpressionTags.pi);
        editor.addTokenWithPolicy("*", SphereProperty.Radius.ordinal(), TokenSpan.BracketPolicy.IfNotSimpleOrRoot);
        editor.addToken("*");
        editor.addToken("(");
        editor.addToken("2");
        editor.addTokenWithPolicy("*", SphereProperty.SegmentHeight.ordinal(), TokenSpan.BracketPolicy.IfNotSimpleOrRoot);
        editor.addTokenWithPolicy("+", SphereProperty.SegmentRadius.ordinal(), TokenSpan.BracketPolicy.IfNotSimpleOrRoot);
        editor.addToken(")");

        HashMap<Integer, Expression> variables = null;
        // The three values are independent: any subset may be given, and each non-null one fills
        // its own slot.
        if (radius != null || h != null || a != null) {
            variables = new HashMap<>();
            if (radius != null) {
                variables.put(SphereProperty.Radius.ordinal(), radius);
            }
            if (h != null) {
                variables.put(SphereProperty.SegmentHeight.ordinal(), h);
            }
            if (a != null) {
                variables.put(SphereProperty.SegmentRadius.ordinal(), a);
            }
        }

        return editor.buildWithValues(variables);
    }

    public FormattedRow sectorVolumeFromCap() {
        return sectorVolumeFromCap(null, null);
    }

    /**
     * Builds V₂ = R·P₄ / 3, the sector volume from the radius and the cap area. Example: R = 5 and
     * P₄ = 10π give 50π / 3.
     */
    public FormattedRow sectorVolumeFromCap(Expression radius, Expression capArea) {
        ExpressionEditor editor = new ExpressionEditor(steps);
        editor.addToken(operatorSymbol(SphereProperty.SectorVolume.ordinal()));
        editor.addToken(" = ");
        editor.addTokens(ExpressionTags.fractionTag);
        // The radius slot is attached to the numerator's opening tag, so the numerator reads R·P₄.
        editor.addTokensWithPolicy(ExpressionTags.counterTag, SphereProperty.Radius.ordinal(), TokenSpan.BracketPolicy.IfNotSimpleOrRoot);
        editor.addTokenWithPolicy("*", SphereProperty.CapArea.ordinal(), TokenSpan.BracketPolicy.IfNotSimpleOrRoot);
        editor.addTokens(ExpressionTags.counterEndTag);

        editor.addTokens(ExpressionTags.denominatorTag);
        editor.addToken("3");
        editor.addTokens(ExpressionTags.denominatorEndTag);
        editor.addTokens(ExpressionTags.fractionEndTag);

        HashMap<Integer, Expression> variables = null;
        if (radius != null || capArea != null) {
            variables = new HashMap<>();
            if (capArea != null) {
                variables.put(SphereProperty.CapArea.ordinal(), capArea);
            }
            if (radius != null) {
                variables.put(SphereProperty.Radius.ordinal(), radius);
            }
        }
        return editor.buildWithValues(variables);
    }

    public FormattedRow sectorVolumeFromSegment() {
        return sectorVolumeFromSegment(null, null);
    }

    /**
     * Builds V₂ = 2·π·R²·h / 3. Example: R = 5 and h = 1 give 2·π·25 / 3 = 50π / 3, the same value
     * sectorVolumeFromCap gives for P₄ = 10π, so the two rows agree.
     */
    public FormattedRow sectorVolumeFromSegment(Expression radius, Expression h) {
        ExpressionEditor editor = new ExpressionEditor(steps);
        editor.addToken(operatorSymbol(SphereProperty.SectorVolume.ordinal()));
        editor.addToken(" = ");
        editor.addTokens(ExpressionTags.fractionTag);
        editor.addTokens(ExpressionTags.counterTag);
        editor.addToken("2");
        editor.addToken("*");
        editor.addTokens(ExpressionTags.pi);
        editor.addTokenWithPolicy("*", SphereProperty.Radius.ordinal(), TokenSpan.BracketPolicy.IfNotNaturalOrPI);
        editor.addTokens(ExpressionTags.powTag);
        editor.addToken("2");
        editor.addTokens(ExpressionTags.powEndTag);
        editor.addTokenWithPolicy("*", SphereProperty.SegmentHeight.ordinal(), TokenSpan.BracketPolicy.IfNotSimpleOrRoot);
        editor.addTokens(ExpressionTags.counterEndTag);

        editor.addTokens(ExpressionTags.denominatorTag);
        editor.addToken("3");
        editor.addTokens(ExpressionTags.denominatorEndTag);
        editor.addTokens(ExpressionTags.fractionEndTag);

        HashMap<Integer, Expression> variables = null;
        if (radius != null || h != null) {
            variables = new HashMap<>();
            if (h != null) {
                variables.put(SphereProperty.SegmentHeight.ordinal(), h);
            }
            if (radius != null) {
                variables.put(SphereProperty.Radius.ordinal(), radius);
            }
        }
        return editor.buildWithValues(variables);
    }

    public FormattedRow capAreaFromSegment() {
        return capAreaFromSegment((Expression) null, (Expression) null);
    }

    /**
     * Builds P₄ = π·(a² + h²), the cap area from the segment base radius and height. Example: a =
     * 3 and h = 1 give π·(9 + 1) = 10π, matching 2·π·R·h for R = 5.
     */
    public FormattedRow capAreaFromSegment(Expression h, Expression segmentRadius) {
        ExpressionEditor editor = new ExpressionEditor(steps);
        editor.addToken(operatorSymbol(SphereProperty.CapArea.ordinal()));
        editor.addToken(" = ");
        editor.addTokens(ExpressionTags.pi);
        editor.addToken("*");
        // The opening bracket carries the first slot, so "(" and a² are written in one call; the
        // closing bracket is added as a plain token at the end.
        editor.addTokenWithPolicy("(", SphereProperty.SegmentRadius.ordinal(), TokenSpan.BracketPolicy.IfNotNaturalOrPI);
        editor.addExponent(2);
        editor.addTokenWithPolicy("+", SphereProperty.SegmentHeight.ordinal(), TokenSpan.BracketPolicy.IfNotNaturalOrPI);
        editor.addExponent(2);
        editor.addToken(")");

        HashMap<Integer, Expression> variables = null;
        // The argument order is (h, segmentRadius), while the map is filled segment radius first;
        // the insertion order has no effect on which slot each value fills, because keys are
        // ordinals.
        if (h != null || segmentRadius != null) {
            variables = new HashMap<>();
            if (segmentRadius != null) {
                variables.put(SphereProperty.SegmentRadius.ordinal(), segmentRadius);
            }
            if (h != null) {
                variables.put(SphereProperty.SegmentHeight.ordinal(), h);
            }
        }
        return editor.buildWithValues(variables);
    }

    public FormattedRow capAreaFromSegmentArea() {
        return capAreaFromSegmentArea(null, null);
    }

    /**
     * Builds P₄ = P₃ − π·a², the cap area as the segment area minus the base disc. Example: P₃ =
     * 19π and a = 3 give 19π − 9π = 10π.
     */
    public FormattedRow capAreaFromSegmentArea(Expression segmentArea, Expression segmentRadius) {
        ExpressionEditor editor = new ExpressionEditor(steps);
        editor.addToken(operatorSymbol(SphereProperty.CapArea.ordinal()));
        // P₃ rides on the " = " token so that it follows the equals sign with no bracket policy
        // applied.
        editor.addTokenWithPolicy(" = ", SphereProperty.SegmentArea.ordinal(), TokenSpan.BracketPolicy.NotDisplay);
        editor.addToken("-");
        editor.addTokens(ExpressionTags.pi);
        editor.addTokenWithPolicy("*", SphereProperty.SegmentRadius.ordinal(), TokenSpan.BracketPolicy.IfNotNaturalOrPI);
        editor.addExponent(2);

        HashMap<Integer, Expression> variables = null;
        if (segmentArea != null || segmentRadius != null) {
            variables = new HashMap<>();
            if (segmentArea != null) {
                variables.put(SphereProperty.SegmentArea.ordinal(), segmentArea);
            }
            if (segmentRadius != null) {
                variables.put(SphereProperty.SegmentRadius.ordinal(), segmentRadius);
            }
        }
        return editor.buildWithValues(variables);
    }

    public FormattedRow segmentAreaFromCap() {
        return segmentAreaFromCap(null, null);
    }

    /**
     * Builds P₃ = P₄ + π·a², the reverse of capAreaFromSegmentArea. The parameter named radius
     * fills the SegmentRadius slot, not Radius. Example: P₄ = 10π and a = 3 give 19π.
     */
    public FormattedRow segmentAreaFromCap(Expression capArea, Expression radius) {
        ExpressionEditor editor = new ExpressionEditor(steps);
        editor.addToken(operatorSymbol(SphereProperty.SegmentArea.ordinal()));
        editor.addTokenWithPolicy(" = ", SphereProperty.CapArea.ordinal(), TokenSpan.BracketPolicy.NotDisplay);
        editor.addToken("+");
        editor.addTokens(ExpressionTags.pi);
        editor.addTokenWithPolicy("*", SphereProperty.SegmentRadius.ordinal(), TokenSpan.BracketPolicy.IfNotNaturalOrPI);
        editor.addExponent(2);

        HashMap<Integer, Expression> variables = null;
        if (capArea != null || radius != null) {
            variables = new HashMap<>();
            if (capArea != null) {
                variables.put(SphereProperty.CapArea.ordinal(), capArea);
            }
            if (radius != null) {
                variables.put(SphereProperty.SegmentRadius.ordinal(), radius);
            }
        }
        return editor.buildWithValues(variables);
    }

    public FormattedRow segmentAreaFormula() {
        return segmentAreaFormula(null, null, null);
    }

    /**
     * Builds P₃ = 2·π·R·h + π·a², the cap area written out plus the base disc. Example: R = 5, h =
     * 1, a = 3 give 10π + 9π = 19π, the same as segmentAreaFromCap for P₄ = 10π.
     */
    public FormattedRow segmentAreaFormula(Expression radius, Expression h, Expression a) {
        ExpressionEditor editor = new ExpressionEditor(steps);
        editor.addToken(operatorSymbol(SphereProperty.SegmentArea.ordinal()));
        editor.addToken(" = ");
        editor.addToken("2");
        editor.addToken("*");
        editor.addTokens(ExpressionTags.pi);
        editor.addTokenWithPolicy("*", SphereProperty.Radius.ordinal(), TokenSpan.BracketPolicy.IfNotSimpleOrRoot);
        editor.addTokenWithPolicy("*", SphereProperty.SegmentHeight.ordinal(), TokenSpan.BracketPolicy.IfNotSimpleOrRoot);
        editor.addToken("+");
        editor.addTokens(ExpressionTags.pi);
        editor.addTokenWithPolicy("*", SphereProperty.SegmentRadius.ordinal(), TokenSpan.BracketPolicy.IfNotNaturalOrPI);
        editor.addExponent(2);

        HashMap<Integer, Expression> variables = null;
        if (radius != null || h != null || a != null) {
            variables = new HashMap<>();
            if (radius != null) {
                variables.put(SphereProperty.Radius.ordinal(), radius);
            }
            if (h != null) {
                variables.put(SphereProperty.SegmentHeight.ordinal(), h);
            }
            if (a != null) {
                variables.put(SphereProperty.SegmentRadius.ordinal(), a);
            }
        }
        return editor.buildWithValues(variables);
    }

    public FormattedRow segmentAreaFromHeight() {
        return segmentAreaFromHeight(null, null);
    }

    /**
     * Builds 2·π·R·h on the right, and the left-hand symbol is the one registered for CapArea
     * (P₄), not SegmentArea. Example: R = 5 and h = 1 give 10π.
     */
    public FormattedRow segmentAreaFromHeight(Expression radius, Expression h) {
        ExpressionEditor editor = new ExpressionEditor(steps);
        editor.addToken(operatorSymbol(SphereProperty.CapArea.ordinal()));
        editor.addToken(" = ");

        editor.addToken("2");
        editor.addToken("*");
        editor.addTokens(ExpressionTags.pi);
        editor.addTokenWithPolicy("*", SphereProperty.Radius.ordinal(), TokenSpan.BracketPolicy.IfNotSimpleOrRoot);
        editor.addTokenWithPolicy("*", SphereProperty.SegmentHeight.ordinal(), TokenSpan.BracketPolicy.IfNotSimpleOrRoot);

        HashMap<Integer, Expression> variables = null;
        if (radius != null || h != null) {
            variables = new HashMap<>();
            if (radius != null) {
                variables.put(SphereProperty.Radius.ordinal(), radius);
            }
            if (h != null) {
                variables.put(SphereProperty.SegmentHeight.ordinal(), h);
            }
        }
        return editor.buildWithValues(variables);
    }

    public FormattedRow radiusFromSectorVolume() {
        return radiusFromSectorVolume(null, null);
    }

    /**
     * Builds R = √(3·V₂ / (2·π·h)), solving sectorVolumeFromSegment for R. Example: V₂ = 50π / 3
     * and h = 1 give √(50π / 2π) = √25 = 5.
     */
    public FormattedRow radiusFromSectorVolume(Expression sectorVolume, Expression h) {
        ExpressionEditor editor = new ExpressionEditor(steps);
        editor.addToken(operatorSymbol(SphereProperty.Radius.ordinal()));
        editor.addToken(" = ");
        editor.addTokens(ExpressionTags.sqrtTag);
        editor.addTokens(ExpressionTags.fractionTag);
        editor.addTokens(ExpressionTags.counterTag);
        editor.addToken("3");
        editor.addTokenWithPolicy("*", SphereProperty.SectorVolume.ordinal(), TokenSpan.BracketPolicy.IfNotSimpleOrRoot);
        editor.addTokens(ExpressionTags.counterEndTag);

        editor.addTokens(ExpressionTags.denominatorTag);
        editor.addToken("2");
        editor.addToken("*");
        editor.addTokens(ExpressionTags.pi);
        editor.addTokenWithPolicy("*", SphereProperty.SegmentHeight.ordinal(), TokenSpan.BracketPolicy.IfNotSimpleOrRoot);
        editor.addTokens(ExpressionTags.denominatorEndTag);
        editor.addTokens(ExpressionTags.fractionEndTag);
        editor.addTokens(ExpressionTags.sqrtEndTag);

        HashMap<Integer, Expression> variables = null;
        if (sectorVolume != null || h != null) {
            variables = new HashMap<>();
            if (h != null) {
                variables.put(SphereProperty.SegmentHeight.ordinal(), h);
            }
            if (sectorVolume != null) {
                variables.put(SphereProperty.SectorVolume.ordinal(), sectorVolume);
            }
        }
        return editor.buildWithValues(variables);
    }

    public FormattedRow sphereRadiusFromSegmentVolume() {
        return sphereRadiusFromSegmentVolume(null, null);
    }

    /**
     * Builds R = V₃ / (π·h²) + h / 3, solving the segment volume πh²(3R − h)/3 for R. Example: V₃
     * = 14π/3 and h = 1 give 14/3 + 1/3 = 5. The two fractions sit side by side with "+" between
     * them, not inside a shared tag.
     */
    public FormattedRow sphereRadiusFromSegmentVolume(Expression segmentVolume, Expression h) {
        ExpressionEditor editor = new ExpressionEditor(steps);
        editor.addToken(operatorSymbol(SphereProperty.Radius.ordinal()));
        editor.addToken(" = ");

        editor.addTokens(ExpressionTags.fractionTag);
        editor.addTokensWithPolicy(ExpressionTags.counterTag, SphereProperty.SegmentVolume.ordinal(), TokenSpan.BracketPolicy.NotDisplay);
        editor.addTokens(ExpressionTags.counterEndTag);

        editor.addTokens(ExpressionTags.denominatorTag);
        editor.addTokens(ExpressionTags.pi);
        editor.addTokenWithPolicy("*", SphereProperty.SegmentHeight.ordinal(), TokenSpan.BracketPolicy.IfNotNaturalOrPI);
        editor.addExponent(2);
        editor.addTokens(ExpressionTags.denominatorEndTag);

        editor.addTokens(ExpressionTags.fractionEndTag);
        editor.addToken("+");

        editor.addTokens(ExpressionTags.fractionTag);
        // The second fraction reuses the height slot as its numerator, so h is substituted in both
        // places from the one map entry.
        editor.addTokensWithPolicy(ExpressionTags.counterTag, SphereProperty.SegmentHeight.ordinal(), TokenSpan.BracketPolicy.NotDisplay);
        editor.addTokens(ExpressionTags.counterEndTag);

        editor.addTokens(ExpressionTags.denominatorTag);
        editor.addToken("3");
        editor.addTokens(ExpressionTags.denominatorEndTag);
        editor.addTokens(ExpressionTags.fractionEndTag);

        HashMap<Integer, Expression> variables = null;
        if (segmentVolume != null || h != null) {
            variables = new HashMap<>();
            if (h != null) {
                variables.put(SphereProperty.SegmentHeight.ordinal(), h);
            }
            if (segmentVolume != null) {
                variables.put(SphereProperty.SegmentVolume.ordinal(), segmentVolume);
            }
        }
        return editor.buildWithValues(variables);
    }

    public FormattedRow radiusFromSegmentVolume() {
        return radiusFromSegmentVolume(null, null);
    }

    /**
     * Builds a = √(2·V₃ / (π·h) − h² / 3), the segment base radius from the segment volume and
     * height. Example: V₃ = 14π/3 and h = 1 give √(28/3 − 1/3) = √9 = 3.
     */
    public FormattedRow radiusFromSegmentVolume(Expression segmentVolume, Expression h) {
        ExpressionEditor editor = new ExpressionEditor(steps);
        editor.addToken(operatorSymbol(SphereProperty.SegmentRadius.ordinal()));
        editor.addToken(" = ");
        editor.addTokens(ExpressionTags.sqrtTag);
        editor.addTokens(ExpressionTags.fractionTag);
        editor.addTokens(ExpressionTags.counterTag);

        editor.addToken("2");
        editor.addTokenWithPolicy("*", SphereProperty.SegmentVolume.ordinal(), TokenSpan.BracketPolicy.IfNotSimpleOrRoot);
        editor.addTokens(ExpressionTags.counterEndTag);

        editor.addTokens(ExpressionTags.denominatorTag);
        editor.addTokens(ExpressionTags.pi);
        editor.addTokenWithPolicy("*", SphereProperty.SegmentHeight.ordinal(), TokenSpan.BracketPolicy.IfNotSimpleOrRoot);
        editor.addTokens(ExpressionTags.denominatorEndTag);

        editor.addTokens(ExpressionTags.fractionEndTag);
        // The minus sits between the two fractions but still inside the root, which is closed only
        // after the second fraction ends.
        editor.addToken("-");

        editor.addTokens(ExpressionTags.fractionTag);
        editor.addTokensWithPolicy(ExpressionTags.counterTag, SphereProperty.SegmentHeight.ordinal(), TokenSpan.BracketPolicy.IfNotNaturalOrPI);
        editor.addExponent(2);
        editor.addTokens(ExpressionTags.counterEndTag);

        editor.addTokens(ExpressionTags.denominatorTag);
        editor.addToken("3");
        editor.addTokens(ExpressionTags.denominatorEndTag);
        editor.addTokens(ExpressionTags.fractionEndTag);
        editor.addTokens(ExpressionTags.sqrtEndTag);

        HashMap<Integer, Expression> variables = null;
        if (segmentVolume != null || h != null) {
            variables = new HashMap<>();
            if (h != null) {
                variables.put(SphereProperty.SegmentHeight.ordinal(), h);
            }
            if (segmentVolume != null) {
                variables.put(SphereProperty.SegmentVolume.ordinal(), segmentVolume);
            }
        }
        return editor.buildWithValues(variables);
    }

    public FormattedRow segmentRadiusFromHeight() {
        return segmentRadiusFromHeight(null, null);
    }

    /**
     * Builds a = √(h·(2·R − h)). Example: R = 5 and h = 1 give √(1·9) = 3.
     */
    public FormattedRow segmentRadiusFromHeight(Expression radius, Expression h) {
        ExpressionEditor editor = new ExpressionEditor(steps);
        editor.addToken(operatorSymbol(SphereProperty.SegmentRadius.ordinal()));
        editor.addToken(" = ");
        // The height slot is attached to the root's opening tag, so h is the first factor under
        // the root; the bracketed 2·R − h follows it.
        editor.addTokensWithPolicy(ExpressionTags.sqrtTag, SphereProperty.SegmentHeight.ordinal(), TokenSpan.BracketPolicy.IfNotSimpleOrRoot);
        editor.addToken("*");
        editor.addToken("(");
        editor.addToken("2");
        editor.addTokenWithPolicy("*", SphereProperty.Radius.ordinal(), TokenSpan.BracketPolicy.IfNotSimpleOrRoot);
        editor.addTokenWithPolicy("-", SphereProperty.SegmentHeight.ordinal(), TokenSpan.BracketPolicy.IfNotSimpleOrRoot);
        editor.addToken(")");
        editor.addTokens(ExpressionTags.sqrtEndTag);

        HashMap<Integer, Expression> variables = null;
        if (radius != null || h != null) {
            variables = new HashMap<>();
            if (radius != null) {
                variables.put(SphereProperty.Radius.ordinal(), radius);
            }
            if (h != null) {
                variables.put(SphereProperty.SegmentHeight.ordinal(), h);
            }
        }
        return editor.buildWithValues(variables);
    }

    public FormattedRow segmentRadiusFromAreas() {
        return segmentRadiusFromAreas(null, null);
    }

    /**
     * Builds a = √((P₃ − P₄) / π): the two surfaces differ only by the base disc π·a². Example: P₃
     * = 19π and P₄ = 10π give √9 = 3.
     */
    public FormattedRow segmentRadiusFromAreas(Expression segmentArea, Expression capArea) {
        ExpressionEditor editor = new ExpressionEditor(steps);
        editor.addToken(operatorSymbol(SphereProperty.SegmentRadius.ordinal()));
        editor.addToken(" = ");
        editor.addTokens(ExpressionTags.sqrtTag);
        editor.addTokens(ExpressionTags.fractionTag);
        editor.addTokensWithPolicy(ExpressionTags.counterTag, SphereProperty.SegmentArea.ordinal(), TokenSpan.BracketPolicy.NotDisplay);
        editor.addTokenWithPolicy("-", SphereProperty.CapArea.ordinal(), TokenSpan.BracketPolicy.IfNotSimpleOrRoot);
        editor.addTokens(ExpressionTags.counterEndTag);

        editor.addTokens(ExpressionTags.denominatorTag);
        editor.addTokens(ExpressionTags.pi);
        editor.addTokens(ExpressionTags.denominatorEndTag);
        editor.addTokens(ExpressionTags.fractionEndTag);
        editor.addTokens(ExpressionTags.sqrtEndTag);

        HashMap<Integer, Expression> variables = null;
        if (segmentArea != null || capArea != null) {
            variables = new HashMap<>();
            if (segmentArea != null) {
                variables.put(SphereProperty.SegmentArea.ordinal(), segmentArea);
            }
            if (capArea != null) {
                variables.put(SphereProperty.CapArea.ordinal(), capArea);
            }
        }
        return editor.buildWithValues(variables);
    }

    public FormattedRow segmentVolumeFormula() {
        return segmentVolumeFormula(null, null);
    }

    /**
     * Builds V₃ = π·h·(3·a² + h²) / 6. The parameter named radius fills the SegmentRadius slot,
     * and the argument order is (h, radius). Example: h = 1 and a = 3 give π·1·(27 + 1) / 6 =
     * 14π/3.
     */
    public FormattedRow segmentVolumeFormula(Expression h, Expression radius) {
        ExpressionEditor editor = new ExpressionEditor(steps);
        editor.addToken(operatorSymbol(SphereProperty.SegmentVolume.ordinal()));
        editor.addToken(" = ");

        editor.addTokens(ExpressionTags.fractionTag);
        editor.addTokens(ExpressionTags.counterTag);
        editor.addTokens(ExpressionTags.pi);
        editor.addTokenWithPolicy("*", SphereProperty.SegmentHeight.ordinal(), TokenSpan.BracketPolicy.IfNotSimpleOrRoot);
        editor.addToken("*");
        editor.addToken("(");
        editor.addToken("3");
        editor.addTokenWithPolicy("*", SphereProperty.SegmentRadius.ordinal(), TokenSpan.BracketPolicy.IfNotNaturalOrPI);
        editor.addExponent(2);
        editor.addTokenWithPolicy("+", SphereProperty.SegmentHeight.ordinal(), TokenSpan.BracketPolicy.IfNotNaturalOrPI);
        editor.addExponent(2);
        editor.addToken(")");
        editor.addTokens(ExpressionTags.counterEndTag);

        editor.addTokens(ExpressionTags.denominatorTag);
        editor.addToken("6");
        editor.addTokens(ExpressionTags.denominatorEndTag);

        editor.addTokens(ExpressionTags.fractionEndTag);

        HashMap<Integer, Expression> variables = null;
        if (h != null || radius != null) {
            variables = new HashMap<>();
            if (h != null) {
                variables.put(SphereProperty.SegmentHeight.ordinal(), h);
            }
            if (radius != null) {
                variables.put(SphereProperty.SegmentRadius.ordinal(), radius);
            }
        }
        return editor.buildWithValues(variables);
    }

    public FormattedRow segmentVolumeFromRadius() {
        return segmentVolumeFromRadius(null, null);
    }

    /**
     * Builds V₃ = (π·h² / 3)·(3·R − h), using the sphere radius instead of the base radius.
     * Example: R = 5 and h = 1 give (π/3)·14 = 14π/3, matching segmentVolumeFormula for a = 3.
     */
    public FormattedRow segmentVolumeFromRadius(Expression radius, Expression h) {
        ExpressionEditor editor = new ExpressionEditor(steps);
        editor.addToken(operatorSymbol(SphereProperty.SegmentVolume.ordinal()));
        editor.addToken(" = ");

        editor.addTokens(ExpressionTags.fractionTag);
        editor.addTokens(ExpressionTags.counterTag);
        editor.addTokens(ExpressionTags.pi);
        editor.addTokenWithPolicy("*", SphereProperty.SegmentHeight.ordinal(), TokenSpan.BracketPolicy.IfNotNaturalOrPI);
        editor.addExponent(2);
        editor.addTokens(ExpressionTags.counterEndTag);

        editor.addTokens(ExpressionTags.denominatorTag);
        editor.addToken("3");
        editor.addTokens(ExpressionTags.denominatorEndTag);

        editor.addTokens(ExpressionTags.fractionEndTag);
        // The fraction is closed before the bracketed factor, so 3·R − h multiplies the whole
        // quotient rather than joining its numerator.
        editor.addToken("*");
        editor.addToken("(");
        editor.addToken("3");
        editor.addTokenWithPolicy("*", SphereProperty.Radius.ordinal(), TokenSpan.BracketPolicy.IfNotSimpleOrRoot);
        editor.addTokenWithPolicy("-", SphereProperty.SegmentHeight.ordinal(), TokenSpan.BracketPolicy.IfNotSimpleOrRoot);
        editor.addToken(")");

        HashMap<Integer, Expression> variables = null;
        if (h != null || radius != null) {
            variables = new HashMap<>();
            if (h != null) {
                variables.put(SphereProperty.SegmentHeight.ordinal(), h);
            }
            if (radius != null) {
                variables.put(SphereProperty.Radius.ordinal(), radius);
            }
        }
        return editor.buildWithValues(variables);
    }

    public FormattedRow radiusFromSegmentHeight() {
        return radiusFromSegmentHeight(null, null);
    }

    /**
     * Builds R = (a² + h²) / (2·h). Example: a = 3 and h = 1 give 10 / 2 = 5. The height slot
     * appears in both numerator and denominator, each with its own bracket policy.
     */
    public FormattedRow radiusFromSegmentHeight(Expression h, Expression segmentRadius) {
        ExpressionEditor editor = new ExpressionEditor(steps);
        editor.addToken(operatorSymbol(SphereProperty.Radius.ordinal()));
        editor.addToken(" = ");

        editor.addTokens(ExpressionTags.fractionTag);
        editor.addTokensWithPolicy(ExpressionTags.counterTag, SphereProperty.SegmentRadius.ordinal(), TokenSpan.BracketPolicy.IfNotNaturalOrPI);
        editor.addExponent(2);
        editor.addTokenWithPolicy("+", SphereProperty.SegmentHeight.ordinal(), TokenSpan.BracketPolicy.IfNotNaturalOrPI);
        editor.addExponent(2);
        editor.addTokens(ExpressionTags.counterEndTag);

        editor.addTokens(ExpressionTags.denominatorTag);
        editor.addToken("2");
        editor.addTokenWithPolicy("*", SphereProperty.SegmentHeight.ordinal(), TokenSpan.BracketPolicy.IfNotSimpleOrRoot);
        editor.addTokens(ExpressionTags.denominatorEndTag);

        editor.addTokens(ExpressionTags.fractionEndTag);

        HashMap<Integer, Expression> variables = null;
        if (h != null || segmentRadius != null) {
            variables = new HashMap<>();
            if (h != null) {
                variables.put(SphereProperty.SegmentHeight.ordinal(), h);
            }
            if (segmentRadius != null) {
                variables.put(SphereProperty.SegmentRadius.ordinal(), segmentRadius);
            }
        }
        return editor.buildWithValues(variables);
    }

    public FormattedRow segmentHeightFromSector() {
        return segmentHeightFromSector(null, null);
    }

    /**
     * Builds h = 3·V₂ / (2·π·R²), solving sectorVolumeFromSegment for h. Example: V₂ = 50π/3 and R
     * = 5 give 50π / 50π = 1.
     */
    public FormattedRow segmentHeightFromSector(Expression radius, Expression sectorVolume) {
        ExpressionEditor editor = new ExpressionEditor(steps);
        editor.addToken(operatorSymbol(SphereProperty.SegmentHeight.ordinal()));
        editor.addToken(" = ");

        editor.addTokens(ExpressionTags.fractionTag);
        editor.addTokens(ExpressionTags.counterTag);
        editor.addToken("3");
        editor.addTokenWithPolicy("*", SphereProperty.SectorVolume.ordinal(), TokenSpan.BracketPolicy.IfNotSimpleOrRoot);
        editor.addTokens(ExpressionTags.counterEndTag);

        editor.addTokens(ExpressionTags.denominatorTag);
        editor.addToken("2");
        editor.addToken("*");
        editor.addTokens(ExpressionTags.pi);
        editor.addTokenWithPolicy("*", SphereProperty.Radius.ordinal(), TokenSpan.BracketPolicy.IfNotNaturalOrPI);
        editor.addTokens(ExpressionTags.powTag);
        editor.addToken("2");
        editor.addTokens(ExpressionTags.powEndTag);

        editor.addTokens(ExpressionTags.denominatorEndTag);
        editor.addTokens(ExpressionTags.fractionEndTag);

        HashMap<Integer, Expression> variables = null;
        if (sectorVolume != null || radius != null) {
            variables = new HashMap<>();
            if (sectorVolume != null) {
                variables.put(SphereProperty.SectorVolume.ordinal(), sectorVolume);
            }
            if (radius != null) {
                variables.put(SphereProperty.Radius.ordinal(), radius);
            }
        }
        return editor.buildWithValues(variables);
    }

    public FormattedRow solveSegmentLength(int solving) {
        return solveSegmentLength(solving, null, null);
    }

    /**
     * Builds solving = 3·V₂ / dynamic from the sector volume relation V₂ = R·P₄ / 3. The solved
     * property shows on the left via operatorSymbol(solving), and the denominator is whichever of
     * R and P₄ is not being solved.
     */
    public FormattedRow solveSegmentLength(int solving, Expression sectorVolume, Expression radius) {
        int dynamic;

        // Choosing CapArea puts R in the denominator; any other value, including Radius, puts P₄
        // there. Example: solving Radius with V₂ = 10 and P₄ = 6 gives R = 30 / 6 = 5.
        if (solving == SphereProperty.CapArea.ordinal()) {
            dynamic = SphereProperty.Radius.ordinal();
        } else {
            dynamic = SphereProperty.CapArea.ordinal();
        }

        ExpressionEditor editor = new ExpressionEditor(steps);
        editor.addToken(operatorSymbol(solving));
        editor.addToken(" = ");

        editor.addTokens(ExpressionTags.fractionTag);
        editor.addTokens(ExpressionTags.counterTag);
        editor.addToken("3");
        editor.addTokenWithPolicy("*", SphereProperty.SectorVolume.ordinal(), TokenSpan.BracketPolicy.IfNotSimpleOrRoot);
        editor.addTokens(ExpressionTags.counterEndTag);

        // The denominator holds only the dynamic slot, attached to its opening tag.
        editor.addTokensWithPolicy(ExpressionTags.denominatorTag, dynamic, TokenSpan.BracketPolicy.NotDisplay);
        editor.addTokens(ExpressionTags.denominatorEndTag);

        editor.addTokens(ExpressionTags.fractionEndTag);

        HashMap<Integer, Expression> variables = null;
        if (sectorVolume != null || radius != null) {
            variables = new HashMap<>();
            if (sectorVolume != null) {
                variables.put(SphereProperty.SectorVolume.ordinal(), sectorVolume);
            }
            if (radius != null) {
                // The parameter named radius fills whichever slot dynamic names, so when solving
                // Radius it is the cap area value that must be passed here.
                variables.put(dynamic, radius);
            }
        }
        return editor.buildWithValues(variables);
    }

    public FormattedRow solveCapArea(int solving) {
        return solveCapArea(solving, null, null);
    }

    /**
     * Builds solving = P₄ / (2·π·dynamic), from the cap area relation P₄ = 2·π·R·h.
     */
    public FormattedRow solveCapArea(int solving, Expression capArea, Expression radius) {
        int dynamic;

        // Solving Radius puts h in the denominator; any other value, including SegmentHeight, puts
        // R there. Example: solving SegmentHeight with P₄ = 10π and R = 5 gives 10π / 10π = 1.
        if (solving == SphereProperty.Radius.ordinal()) {
            dynamic = SphereProperty.SegmentHeight.ordinal();
        } else {
            dynamic = SphereProperty.Radius.ordinal();
        }

        ExpressionEditor editor = new ExpressionEditor(steps);
        editor.addToken(operatorSymbol(solving));
        editor.addToken(" = ");

        editor.addTokens(ExpressionTags.fractionTag);
        editor.addTokensWithPolicy(ExpressionTags.counterTag, SphereProperty.CapArea.ordinal(), TokenSpan.BracketPolicy.NotDisplay);
        editor.addTokens(ExpressionTags.counterEndTag);

        editor.addTokens(ExpressionTags.denominatorTag);
        editor.addToken("2");
        editor.addToken("*");
        editor.addTokens(ExpressionTags.pi);

        editor.addTokenWithPolicy("*", dynamic, TokenSpan.BracketPolicy.IfNotSimpleOrRoot);


        editor.addTokens(ExpressionTags.denominatorEndTag);
        editor.addTokens(ExpressionTags.fractionEndTag);

        HashMap<Integer, Expression> variables = null;
        if (capArea != null || radius != null) {
            variables = new HashMap<>();
            if (capArea != null) {
                variables.put(SphereProperty.CapArea.ordinal(), capArea);
            }
            if (radius != null) {
                // As in solveSegmentLength, the radius argument fills the dynamic slot, so when
                // solving Radius it carries the segment height.
                variables.put(dynamic, radius);
            }
        }
        return editor.buildWithValues(variables);
    }

    public FormattedRow solveCapSegment(int solving) {
        return solveCapSegment(solving, null, null);
    }

    // Segment radius or segment height from the cap area and the other of the two
    public FormattedRow solveCapSegment(int solving, Expression capArea, Expression other) {
        // Holds the ordinal of the known one of the two segment lengths; it decides both which
        // slot is squared under the root and which map key other fills.
        int dynamic;

        // Solving SegmentRadius subtracts h²; any other value, including SegmentHeight, subtracts
        // a². Example: solving SegmentRadius with P₄ = 10π and h = 1 gives √(10 − 1) = 3.
        if (solving == SphereProperty.SegmentRadius.ordinal()) {
            dynamic = SphereProperty.SegmentHeight.ordinal();
        } else {
            dynamic = SphereProperty.SegmentRadius.ordinal();
        }

        ExpressionEditor editor = new ExpressionEditor(steps);
        editor.addToken(operatorSymbol(solving));
        editor.addToken(" = ");

        editor.addTokens(ExpressionTags.sqrtTag);
        editor.addTokens(ExpressionTags.fractionTag);
        editor.addTokensWithPolicy(ExpressionTags.counterTag, SphereProperty.CapArea.ordinal(), TokenSpan.BracketPolicy.NotDisplay);
        editor.addTokens(ExpressionTags.counterEndTag);

        editor.addTokens(ExpressionTags.denominatorTag);
        editor.addTokens(ExpressionTags.pi);
        editor.addTokens(ExpressionTags.denominatorEndTag);
        editor.addTokens(ExpressionTags.fractionEndTag);

        // The subtraction comes after fractionEndTag but before sqrtEndTag, so the root covers P₄
        // / π minus the squared term.
        editor.addTokenWithPolicy("-", dynamic, TokenSpan.BracketPolicy.IfNotNaturalOrPI);
        editor.addExponent(2);
        editor.addTokens(ExpressionTags.sqrtEndTag);

        HashMap<Integer, Expression> variables = null;
        if (capArea != null || other != null) {
            variables = new HashMap<>();
            if (capArea != null) {
                variables.put(SphereProperty.CapArea.ordinal(), capArea);
            }
            if (other != null) {
                variables.put(dynamic, other);
            }
        }
        return editor.buildWithValues(variables);
    }

    /**
     * Passes the property ordinal and its value straight to the superclass's formatStep and
     * returns its strings unchanged.
     */
    public String[] solutionFor(int id, Expression value) { return formatStep(id, value); }
}
