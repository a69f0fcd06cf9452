/*
 * Builds display rows for the formulas of a spherical wedge, with radius R, central angle α,
 * volume V, total area P and lune area P₁, each solved for one quantity from two others. The
 * static getLabels and createModel describe the five quantities, keyed by SphereQuantity ordinals,
 * and the constructor keeps a SolutionSteps and a label map. Each formula method creates a fresh
 * ExpressionEditor on the stored steps and appends literal tokens, tag blocks and quantity
 * placeholders in reading order. It then calls buildWithValues with a map of whichever arguments
 * are non-null. The constants 90, 270 and 3 follow from V = απR³/270, P₁ = απR²/90 and P = P₁ +
 * πR², with α in degrees.
 */
package app.triangle;

import app.core.ExpressionFormatter;
import app.core.FormattedRow;
import app.core.MeasureKind;
import app.core.SolutionSteps;
import app.core.expr.Expression;
import app.core.expr.ExpressionEditor;
import app.core.expr.TokenSpan;
import app.i18n.Translator;

import java.util.HashMap;
import java.util.LinkedHashMap;

import static app.core.expr.ExpressionTags.counterEndTag;
import static app.core.expr.ExpressionTags.counterTag;
import static app.core.expr.ExpressionTags.denominatorEndTag;
import static app.core.expr.ExpressionTags.denominatorTag;
import static app.core.expr.ExpressionTags.fractionEndTag;
import static app.core.expr.ExpressionTags.fractionTag;
import static app.core.expr.ExpressionTags.pi;
import static app.core.expr.ExpressionTags.sqrtEndTag;
import static app.core.expr.ExpressionTags.sqrtPowEndTag;
import static app.core.expr.ExpressionTags.sqrtPowTag;
import static app.core.expr.ExpressionTags.sqrtTag;

/**
 * Formulas for a spherical wedge: radius, central angle, volume, total area and lune area.
 */
public class SphereFormulas2 extends ExpressionFormatter {
    /**
     * Neither field is declared in this class, so both come from ExpressionFormatter. Every
     * formula method passes steps to a new ExpressionEditor, so it must already hold an entry for
     * each SphereQuantity ordinal that the formulas reference.
     */
    public SphereFormulas2(SolutionSteps steps, LinkedHashMap<Integer, String> labels) {
        this.steps = steps;
        this.labels = labels;
    }

    /**
     * Keys are SphereQuantity ordinals, the same keys used by createModel and by every values map
     * below. Reordering the enum therefore changes every key together. LinkedHashMap keeps the
     * insertion order Radius, Alpha, Volume, Area, AreaOfLune, so iterating the result lists the
     * quantities in that order. Each Polish string is passed as a Translator key.
     */
    public static LinkedHashMap<Integer, String> getLabels() {
        LinkedHashMap<Integer, String> labels = new LinkedHashMap<>();
        labels.put(SphereQuantity.Radius.ordinal(), Translator.translate("Promień"));
        labels.put(SphereQuantity.Alpha.ordinal(), Translator.translate("Kąt środkowy"));
        labels.put(SphereQuantity.Volume.ordinal(), Translator.translate("Objętość"));
        labels.put(SphereQuantity.Area.ordinal(), Translator.translate("Pole"));
        labels.put(SphereQuantity.AreaOfLune.ordinal(), Translator.translate("Pole części sfery"));
        return labels;
    }

    /**
     * Registers one step per quantity, in the same ordinal order as getLabels. Each step gets its
     * display symbol, a colour from ShapeFormulas and a MeasureKind. The symbols for α, V, P and
     * P₁ go through Translator, while "R" is added as is.
     */
    public static SolutionSteps createModel() {
        SolutionSteps model = new SolutionSteps();
        model.addStep(SphereQuantity.Radius.ordinal(), new String[]{"R"}, ShapeFormulas.highlightColor(), MeasureKind.Side);
        model.addStep(SphereQuantity.Alpha.ordinal(), new String[]{Translator.translate("α")}, ShapeFormulas.violetColor(), MeasureKind.Angle);
        model.addStep(SphereQuantity.Volume.ordinal(), new String[]{Translator.translate("V")}, ShapeFormulas.warnColor(), MeasureKind.Area);
        model.addStep(SphereQuantity.Area.ordinal(), new String[]{Translator.translate("P")}, ShapeFormulas.redColor(), MeasureKind.Area);
        model.addStep(SphereQuantity.AreaOfLune.ordinal(), new String[]{Translator.translate("P₁")}, ShapeFormulas.redColor(), MeasureKind.Area);
        return model;
    }

    /**
     * Emits α = 90·P/(π·R²) − 90, which inverts P = (α+90)πR²/90. Example: P = 8π and R = 2 give
     * 90·8π/(4π) − 90 = 180 − 90 = 90.
     */
    public FormattedRow alphaFromArea(Expression area, Expression radius) {
        ExpressionEditor editor = new ExpressionEditor(steps);
        editor.addToken(operatorSymbol(SphereQuantity.Alpha.ordinal()));
        editor.addToken(" = ");

        // Each fraction is a fractionTag block holding a counterTag block followed by a
        // denominatorTag block. Every opening tag needs its matching end tag in this nested order,
        // or the token stream loses its structure.
        editor.addTokens(fractionTag);
        {
            editor.addTokens(counterTag);
            editor.addToken("90");
            // The "*" token is followed by the P placeholder, so the numerator reads 90·P. The
            // bracket policy decides whether P gets parentheses when its value is substituted.
            editor.addTokenWithPolicy("*", SphereQuantity.Area.ordinal(), TokenSpan.BracketPolicy.IfNotSimpleOrRoot);
            editor.addTokens(counterEndTag);

            editor.addTokens(denominatorTag);
            {
                editor.addTokens(pi);
                editor.addTokenWithPolicy("*", SphereQuantity.Radius.ordinal(), TokenSpan.BracketPolicy.IfNotNaturalOrPI);
                // The exponent applies to the radius placeholder just added, giving R² inside the
                // denominator.
                editor.addExponent(2);
            }
            editor.addTokens(denominatorEndTag);
        }
        editor.addTokens(fractionEndTag);
        // These two tokens come after fractionEndTag, so "− 90" is subtracted from the whole
        // fraction rather than sitting inside the numerator.
        editor.addToken("-");
        editor.addToken("90");

        // The map stays null only when both arguments are null, which is how the no-argument
        // overloads call this. If only one argument is given, the map holds just that quantity
        // under its ordinal, and the other placeholder has no entry.
        HashMap<Integer, Expression> values = (area == null && radius == null) ? null : new HashMap<>();
        if (area != null) {
            values.put(SphereQuantity.Area.ordinal(), area);
        }
        if (radius != null) {
            values.put(SphereQuantity.Radius.ordinal(), radius);
        }
        return editor.buildWithValues(values);
    }


    /**
     * Emits α = 90·P₁/(π·R²), from P₁ = απR²/90. Example: P₁ = 4π and R = 2 give 90·4π/(4π) = 90.
     */
    public FormattedRow alphaFromLuneArea(Expression areaOfLune, Expression radius) {
        ExpressionEditor editor = new ExpressionEditor(steps);
        editor.addToken(operatorSymbol(SphereQuantity.Alpha.ordinal()));
        editor.addToken(" = ");

        editor.addTokens(fractionTag);
        {
            editor.addTokens(counterTag);
            editor.addToken("90");
            editor.addTokenWithPolicy("*", SphereQuantity.AreaOfLune.ordinal(), TokenSpan.BracketPolicy.IfNotSimpleOrRoot);
            editor.addTokens(counterEndTag);

            editor.addTokens(denominatorTag);
            {
                editor.addTokens(pi);
                editor.addTokenWithPolicy("*", SphereQuantity.Radius.ordinal(), TokenSpan.BracketPolicy.IfNotNaturalOrPI);
                editor.addExponent(2);
            }
            editor.addTokens(denominatorEndTag);
        }
        editor.addTokens(fractionEndTag);

        HashMap<Integer, Expression> values = (areaOfLune == null && radius == null) ? null : new HashMap<>();
        if (areaOfLune != null) {
            values.put(SphereQuantity.AreaOfLune.ordinal(), areaOfLune);
        }
        if (radius != null) {
            values.put(SphereQuantity.Radius.ordinal(), radius);
        }
        return editor.buildWithValues(values);
    }


    /**
     * Emits α = 270·V/(π·R³), from V = απR³/270, where 270 is 360·3/4. Example: V = 8π/3 and R = 2
     * give 270·(8π/3)/(8π) = 90.
     */
    public FormattedRow alphaFromVolume(Expression volume, Expression radius) {
        ExpressionEditor editor = new ExpressionEditor(steps);
        editor.addToken(operatorSymbol(SphereQuantity.Alpha.ordinal()));
        editor.addToken(" = ");

        editor.addTokens(fractionTag);
        {
            editor.addTokens(counterTag);
            editor.addToken("270");
            editor.addTokenWithPolicy("*", SphereQuantity.Volume.ordinal(), TokenSpan.BracketPolicy.IfNotSimpleOrRoot);
            editor.addTokens(counterEndTag);

            editor.addTokens(denominatorTag);
            {
                editor.addTokens(pi);
                editor.addTokenWithPolicy("*", SphereQuantity.Radius.ordinal(), TokenSpan.BracketPolicy.IfNotNaturalOrPI);
                editor.addExponent(3);
            }
            editor.addTokens(denominatorEndTag);
        }
        editor.addTokens(fractionEndTag);

        HashMap<Integer, Expression> values = (volume == null && radius == null) ? null : new HashMap<>();
        if (volume != null) {
            values.put(SphereQuantity.Volume.ordinal(), volume);
        }
        if (radius != null) {
            values.put(SphereQuantity.Radius.ordinal(), radius);
        }
        return editor.buildWithValues(values);
    }


    /**
     * Emits P = (α+90)·π·R²/90. The lune area is απR²/90, and the two flat half-disc faces add
     * πR², which is 90πR²/90. Example: α = 90 and R = 2 give 180·4π/90 = 8π.
     */
    public FormattedRow areaFromAlpha(Expression radius, Expression alpha) {
        ExpressionEditor editor = new ExpressionEditor(steps);
        editor.addToken(operatorSymbol(SphereQuantity.Area.ordinal()));
        editor.addToken(" = ");

        editor.addTokens(fractionTag);
        {
            editor.addTokens(counterTag);
            // The literal "(" is followed by the α placeholder, and the explicit ")" after "90"
            // closes the group, so α+90 is multiplied as one term.
            editor.addTokenWithPolicy("(", SphereQuantity.Alpha.ordinal(), TokenSpan.BracketPolicy.IfNotSimpleOrRoot);
            editor.addToken("+");
            editor.addToken("90");
            editor.addToken(")");
            editor.addToken("*");
            editor.addTokens(pi);
            editor.addTokenWithPolicy("*", SphereQuantity.Radius.ordinal(), TokenSpan.BracketPolicy.IfNotNaturalOrPI);
            editor.addExponent(2);
            editor.addTokens(counterEndTag);

            editor.addTokens(denominatorTag);
            editor.addToken("90");
            editor.addTokens(denominatorEndTag);
        }
        editor.addTokens(fractionEndTag);

        HashMap<Integer, Expression> values = (radius == null && alpha == null) ? null : new HashMap<>();
        if (radius != null) {
            values.put(SphereQuantity.Radius.ordinal(), radius);
        }
        if (alpha != null) {
            values.put(SphereQuantity.Alpha.ordinal(), alpha);
        }
        return editor.buildWithValues(values);
    }

    /**
     * Emits P = P₁ + π·R² with no fraction. The " = " token carries the P₁ placeholder, so the
     * lune area follows the equals sign directly. Example: P₁ = 4π and R = 2 give 8π.
     */
    public FormattedRow areaFromLuneArea(Expression radius, Expression areaOfLune) {
        ExpressionEditor editor = new ExpressionEditor(steps);
        editor.addToken(operatorSymbol(SphereQuantity.Area.ordinal()));
        editor.addTokenWithPolicy(" = ", SphereQuantity.AreaOfLune.ordinal(), TokenSpan.BracketPolicy.IfNotSimpleOrRoot);
        editor.addToken("+");
        editor.addTokens(pi);
        editor.addTokenWithPolicy("*", SphereQuantity.Radius.ordinal(), TokenSpan.BracketPolicy.IfNotNaturalOrPI);
        editor.addExponent(2);

        HashMap<Integer, Expression> values = (radius == null && areaOfLune == null) ? null : new HashMap<>();
        if (radius != null) {
            values.put(SphereQuantity.Radius.ordinal(), radius);
        }
        if (areaOfLune != null) {
            values.put(SphereQuantity.AreaOfLune.ordinal(), areaOfLune);
        }
        return editor.buildWithValues(values);
    }

    /**
     * These overloads pass two nulls, so buildWithValues receives a null map instead of any
     * values.
     */
    public FormattedRow alphaFromArea() { return alphaFromArea((Expression) null, (Expression) null);}
    public FormattedRow alphaFromLuneArea() { return alphaFromLuneArea((Expression) null, (Expression) null);}
    public FormattedRow alphaFromVolume() { return alphaFromVolume((Expression) null, (Expression) null);}
    public FormattedRow areaFromAlpha() { return areaFromAlpha((Expression) null, (Expression) null);}
    public FormattedRow areaFromLuneArea() { return areaFromLuneArea((Expression) null, (Expression) null);}

    /**
     * Emits R = √(90·P₁/(α·π)), solving P₁ = απR²/90 for R. Example: P₁ = 4π and α = 90 give
     * √(360π/(90π)) = √4 = 2.
     */
    public FormattedRow radiusFromLuneArea(Expression areaOfLune, Expression alpha) {
        ExpressionEditor editor = new ExpressionEditor(steps);
        editor.addToken(operatorSymbol(SphereQuantity.Radius.ordinal()));
        editor.addToken(" = ");

        editor.addTokens(sqrtTag);
        {
            editor.addTokens(fractionTag);
            {
                editor.addTokens(counterTag);
                editor.addToken("90");
                editor.addTokenWithPolicy("*", SphereQuantity.AreaOfLune.ordinal(), TokenSpan.BracketPolicy.IfNotSimpleOrRoot);
                editor.addTokens(counterEndTag);

                // The α placeholder is attached to denominatorTag itself, so the denominator
                // starts with α and is then multiplied by π.
                editor.addTokensWithPolicy(denominatorTag, SphereQuantity.Alpha.ordinal(), TokenSpan.BracketPolicy.IfNotSimpleOrRoot);
                editor.addToken("*");
                editor.addTokens(pi);
                editor.addTokens(denominatorEndTag);
            }
            editor.addTokens(fractionEndTag);
            // sqrtEndTag closes the root after the whole fraction, so the square root covers both
            // numerator and denominator.
            editor.addTokens(sqrtEndTag);
        }

        HashMap<Integer, Expression> values = (areaOfLune == null && alpha == null) ? null : new HashMap<>();
        if (areaOfLune != null) {
            values.put(SphereQuantity.AreaOfLune.ordinal(), areaOfLune);
        }
        if (alpha != null) {
            values.put(SphereQuantity.Alpha.ordinal(), alpha);
        }
        return editor.buildWithValues(values);
    }

    /**
     * Emits R = ∛(270·V/(α·π)), solving V = απR³/270 for R. Example: V = 8π/3 and α = 90 give
     * ∛(720π/(90π)) = ∛8 = 2.
     */
    public FormattedRow radiusFromVolume(Expression volume, Expression alpha) {
        ExpressionEditor editor = new ExpressionEditor(steps);
        editor.addToken(operatorSymbol(SphereQuantity.Radius.ordinal()));
        editor.addToken(" = ");

        editor.addTokens(sqrtTag);
        {
            // The sqrtPowTag block carries the root index 3, making this a cube root. It sits
            // right after sqrtTag and before the radicand.
            editor.addTokens(sqrtPowTag);
            editor.addToken("3");
            editor.addTokens(sqrtPowEndTag);

            editor.addTokens(fractionTag);
            {
                editor.addTokens(counterTag);
                editor.addToken("270");
                editor.addTokenWithPolicy("*", SphereQuantity.Volume.ordinal(), TokenSpan.BracketPolicy.IfNotSimpleOrRoot);
                editor.addTokens(counterEndTag);

                editor.addTokensWithPolicy(denominatorTag, SphereQuantity.Alpha.ordinal(), TokenSpan.BracketPolicy.IfNotSimpleOrRoot);
                editor.addToken("*");
                editor.addTokens(pi);
                editor.addTokens(denominatorEndTag);
            }
            editor.addTokens(fractionEndTag);
            editor.addTokens(sqrtEndTag);
        }

        HashMap<Integer, Expression> values = (volume == null && alpha == null) ? null : new HashMap<>();
        if (volume != null) {
            values.put(SphereQuantity.Volume.ordinal(), volume);
        }
        if (alpha != null) {
            values.put(SphereQuantity.Alpha.ordinal(), alpha);
        }
        return editor.buildWithValues(values);
    }

    /**
     * Emits R = 3·V/P₁. Dividing V = απR³/270 by P₁ = απR²/90 gives V/P₁ = R/3, so α cancels.
     * Example: V = 8π/3 and P₁ = 4π give 8π/4π = 2.
     */
    public FormattedRow radiusFromVolumeAndLuneArea(Expression volume, Expression areaOfLune) {
        ExpressionEditor editor = new ExpressionEditor(steps);
        editor.addToken(operatorSymbol(SphereQuantity.Radius.ordinal()));
        editor.addToken(" = ");

        editor.addTokens(fractionTag);
        {
            editor.addTokens(counterTag);
            editor.addToken("3");
            editor.addTokenWithPolicy("*", SphereQuantity.Volume.ordinal(), TokenSpan.BracketPolicy.IfNotSimpleOrRoot);
            editor.addTokens(counterEndTag);

            // The P₁ placeholder is the only content of the denominator and is attached to
            // denominatorTag with the NotDisplay policy, unlike the multiplied placeholders
            // elsewhere.
            editor.addTokensWithPolicy(denominatorTag, SphereQuantity.AreaOfLune.ordinal(), TokenSpan.BracketPolicy.NotDisplay);
            editor.addTokens(denominatorEndTag);
        }
        editor.addTokens(fractionEndTag);

        HashMap<Integer, Expression> values = (volume == null && areaOfLune == null) ? null : new HashMap<>();
        if (volume != null) {
            values.put(SphereQuantity.Volume.ordinal(), volume);
        }
        if (areaOfLune != null) {
            values.put(SphereQuantity.AreaOfLune.ordinal(), areaOfLune);
        }
        return editor.buildWithValues(values);
    }

    /**
     * Emits V = α·π·R³/270. Example: α = 90 and R = 2 give 90·π·8/270 = 8π/3.
     */
    public FormattedRow volumeFromAlpha(Expression radius, Expression alpha) {
        ExpressionEditor editor = new ExpressionEditor(steps);
        editor.addToken(operatorSymbol(SphereQuantity.Volume.ordinal()));
        editor.addToken(" = ");

        editor.addTokens(fractionTag);
        {
            // The α placeholder opens the numerator, and π and R³ are then appended as further
            // factors.
            editor.addTokensWithPolicy(counterTag, SphereQuantity.Alpha.ordinal(), TokenSpan.BracketPolicy.IfNotSimpleOrRoot);
            editor.addToken("*");
            editor.addTokens(pi);
            editor.addTokenWithPolicy("*", SphereQuantity.Radius.ordinal(), TokenSpan.BracketPolicy.IfNotNaturalOrPI);
            editor.addExponent(3);
            editor.addTokens(counterEndTag);

            editor.addTokens(denominatorTag);
            editor.addToken("270");
            editor.addTokens(denominatorEndTag);
        }
        editor.addTokens(fractionEndTag);

        HashMap<Integer, Expression> values = (radius == null && alpha == null) ? null : new HashMap<>();
        if (radius != null) {
            values.put(SphereQuantity.Radius.ordinal(), radius);
        }
        if (alpha != null) {
            values.put(SphereQuantity.Alpha.ordinal(), alpha);
        }
        return editor.buildWithValues(values);
    }

    /**
     * Emits V = P₁·R/3, the same V/P₁ = R/3 relation rearranged. Example: P₁ = 4π and R = 2 give
     * 8π/3.
     */
    public FormattedRow volumeFromLuneArea(Expression radius, Expression areaOfLune) {
        ExpressionEditor editor = new ExpressionEditor(steps);
        editor.addToken(operatorSymbol(SphereQuantity.Volume.ordinal()));
        editor.addToken(" = ");

        editor.addTokens(fractionTag);
        {
            editor.addTokensWithPolicy(counterTag, SphereQuantity.AreaOfLune.ordinal(), TokenSpan.BracketPolicy.IfNotSimpleOrRoot);
            // The radius here is a plain factor with no exponent, and it uses IfNotSimpleOrRoot
            // rather than the IfNotNaturalOrPI policy used where R is raised to a power.
            editor.addTokenWithPolicy("*", SphereQuantity.Radius.ordinal(), TokenSpan.BracketPolicy.IfNotSimpleOrRoot);
            editor.addTokens(counterEndTag);

            editor.addTokens(denominatorTag);
            editor.addToken("3");
            editor.addTokens(denominatorEndTag);
        }
        editor.addTokens(fractionEndTag);


        // The two arguments are checked in the order radius then lune area. Because keys are
        // ordinals, the put order does not affect the map.
        HashMap<Integer, Expression> values = (radius == null && areaOfLune == null) ? null : new HashMap<>();
        if (radius != null) {
            values.put(SphereQuantity.Radius.ordinal(), radius);
        }
        if (areaOfLune != null) {
            values.put(SphereQuantity.AreaOfLune.ordinal(), areaOfLune);
        }
        return editor.buildWithValues(values);
    }

    /**
     * These overloads pass two nulls, so the resulting map is null and no values are supplied.
     */
    public FormattedRow radiusFromLuneArea() { return radiusFromLuneArea((Expression) null, (Expression) null);}
    public FormattedRow radiusFromVolume() { return radiusFromVolume((Expression) null, (Expression) null);}
    public FormattedRow radiusFromVolumeAndLuneArea() { return radiusFromVolumeAndLuneArea((Expression) null, (Expression) null);}
    public FormattedRow volumeFromAlpha() { return volumeFromAlpha((Expression) null, (Expression) null);}
    public FormattedRow volumeFromLuneArea() { return volumeFromLuneArea((Expression) null, (Expression) null);}

    /**
     * Emits P₁ = P − π·R², removing the two half-disc faces from the total area. Example: P = 8π
     * and R = 2 give 4π.
     */
    public FormattedRow luneAreaFromArea(Expression area, Expression radius) {
        ExpressionEditor editor = new ExpressionEditor(steps);
        editor.addToken(operatorSymbol(SphereQuantity.AreaOfLune.ordinal()));
        // The P placeholder rides on the " = " token, so the right side starts with the total
        // area, before "−" and π·R² are appended.
        editor.addTokenWithPolicy(" = ", SphereQuantity.Area.ordinal(), TokenSpan.BracketPolicy.IfNotSimpleOrRoot);
        editor.addToken("-");
        editor.addTokens(pi);
        editor.addTokenWithPolicy("*", SphereQuantity.Radius.ordinal(), TokenSpan.BracketPolicy.IfNotNaturalOrPI);
        editor.addExponent(2);

        HashMap<Integer, Expression> values = (radius == null && area == null) ? null : new HashMap<>();
        if (radius != null) {
            values.put(SphereQuantity.Radius.ordinal(), radius);
        }
        if (area != null) {
            values.put(SphereQuantity.Area.ordinal(), area);
        }
        return editor.buildWithValues(values);
    }

    /**
     * Emits P₁ = 3·V/R, again from V/P₁ = R/3. Example: V = 8π/3 and R = 2 give 8π/2 = 4π.
     */
    public FormattedRow luneAreaFromVolume(Expression volume, Expression radius) {
        ExpressionEditor editor = new ExpressionEditor(steps);
        editor.addToken(operatorSymbol(SphereQuantity.AreaOfLune.ordinal()));
        editor.addToken(" = ");

        editor.addTokens(fractionTag);
        {
            editor.addTokens(counterTag);
            editor.addToken("3");
            editor.addTokenWithPolicy("*", SphereQuantity.Volume.ordinal(), TokenSpan.BracketPolicy.IfNotSimpleOrRoot);
            editor.addTokens(counterEndTag);

            // The radius placeholder alone forms the denominator and uses NotDisplay, as the lone
            // P₁ denominator does in radiusFromVolumeAndLuneArea.
            editor.addTokensWithPolicy(denominatorTag, SphereQuantity.Radius.ordinal(), TokenSpan.BracketPolicy.NotDisplay);
            editor.addTokens(denominatorEndTag);
        }
        editor.addTokens(fractionEndTag);


        // A null map results only when both volume and radius are null. Otherwise each non-null
        // argument is stored under its own ordinal.
        HashMap<Integer, Expression> values = (volume == null && radius == null) ? null : new HashMap<>();
        if (volume != null) {
            values.put(SphereQuantity.Volume.ordinal(), volume);
        }
        if (radius != null) {
            values.put(SphereQuantity.Radius.ordinal(), radius);
        }
        return editor.buildWithValues(values);
    }

    /**
     * Emits R = √(90·P/((α+90)·π)), solving the areaFromAlpha formula for R. Example: P = 8π and α
     * = 90 give √(720π/(180π)) = √4 = 2.
     */
    public FormattedRow radiusFromArea(Expression area, Expression alpha) {
        ExpressionEditor editor = new ExpressionEditor(steps);
        editor.addToken(operatorSymbol(SphereQuantity.Radius.ordinal()));
        editor.addToken(" = ");

        editor.addTokens(sqrtTag);
        {
            editor.addTokens(fractionTag);
            {
                editor.addTokens(counterTag);
                editor.addToken("90");
                editor.addTokenWithPolicy("*", SphereQuantity.Area.ordinal(), TokenSpan.BracketPolicy.IfNotSimpleOrRoot);
                editor.addTokens(counterEndTag);

                editor.addTokens(denominatorTag);
                {
                    // The literal brackets group α+90 in the denominator before it is multiplied
                    // by π, matching areaFromAlpha.
                    editor.addTokenWithPolicy("(", SphereQuantity.Alpha.ordinal(), TokenSpan.BracketPolicy.IfNotSimpleOrRoot);
                    editor.addToken("+");
                    editor.addToken("90");
                    editor.addToken(")");
                    editor.addToken("*");
                    editor.addTokens(pi);
                }
                editor.addTokens(denominatorEndTag);
            }
            editor.addTokens(fractionEndTag);
            editor.addTokens(sqrtEndTag);
        }

        HashMap<Integer, Expression> values = (area == null && alpha == null) ? null : new HashMap<>();
        if (area != null) {
            values.put(SphereQuantity.Area.ordinal(), area);
        }
        if (alpha != null) {
            values.put(SphereQuantity.Alpha.ordinal(), alpha);
        }
        return editor.buildWithValues(values);
    }

    /**
     * Emits R = √((P − P₁)/π), since P − P₁ = πR² regardless of α. Example: P = 8π and P₁ = 4π
     * give √(4π/π) = 2.
     */
    public FormattedRow radiusFromAreas(Expression area, Expression areaOfLune) {
        ExpressionEditor editor = new ExpressionEditor(steps);
        editor.addToken(operatorSymbol(SphereQuantity.Radius.ordinal()));
        editor.addToken(" = ");

        editor.addTokens(sqrtTag);
        {
            editor.addTokens(fractionTag);
            {
                // The numerator starts with the P placeholder attached to counterTag with
                // NotDisplay, then subtracts P₁.
                editor.addTokensWithPolicy(counterTag, SphereQuantity.Area.ordinal(), TokenSpan.BracketPolicy.NotDisplay);
                editor.addTokenWithPolicy("-", SphereQuantity.AreaOfLune.ordinal(), TokenSpan.BracketPolicy.IfNotSimpleOrRoot);
                editor.addTokens(counterEndTag);

                editor.addTokens(denominatorTag);
                // Only π forms the denominator, so no quantity placeholder is needed there.
                editor.addTokens(pi);
                editor.addTokens(denominatorEndTag);
            }
            editor.addTokens(fractionEndTag);
            editor.addTokens(sqrtEndTag);
        }

        HashMap<Integer, Expression> values = (area == null && areaOfLune == null) ? null : new HashMap<>();
        if (area != null) {
            values.put(SphereQuantity.Area.ordinal(), area);
        }
        if (areaOfLune != null) {
            values.put(SphereQuantity.AreaOfLune.ordinal(), areaOfLune);
        }
        return editor.buildWithValues(values);
    }


    /**
     * These overloads pass two nulls. luneAreaFromAlpha() can appear before the two-argument
     * method it calls, because Java resolves overloads regardless of declaration order.
     */
    public FormattedRow luneAreaFromVolume() { return luneAreaFromVolume((Expression) null, (Expression) null);}
    public FormattedRow radiusFromAreas() { return radiusFromAreas((Expression) null, (Expression) null);}
    public FormattedRow radiusFromArea() { return radiusFromArea((Expression) null, (Expression) null);}
    public FormattedRow luneAreaFromArea() { return luneAreaFromArea((Expression) null, (Expression) null);}
    public FormattedRow luneAreaFromAlpha() { return luneAreaFromAlpha((Expression) null, (Expression) null);}

    /**
     * Emits P₁ = α·π·R²/90, the area of the curved surface between the two half-planes. Example: α
     * = 90 and R = 2 give 90·π·4/90 = 4π.
     */
    public FormattedRow luneAreaFromAlpha(Expression radius, Expression alpha) {
        ExpressionEditor editor = new ExpressionEditor(steps);
        editor.addToken(operatorSymbol(SphereQuantity.AreaOfLune.ordinal()));
        editor.addToken(" = ");

        editor.addTokens(fractionTag);
        {
            editor.addTokensWithPolicy(counterTag, SphereQuantity.Alpha.ordinal(), TokenSpan.BracketPolicy.IfNotSimpleOrRoot);
            editor.addToken("*");
            editor.addTokens(pi);
            editor.addTokenWithPolicy("*", SphereQuantity.Radius.ordinal(), TokenSpan.BracketPolicy.IfNotNaturalOrPI);
            editor.addExponent(2);
            editor.addTokens(counterEndTag);

            editor.addTokens(denominatorTag);
            editor.addToken("90");
            editor.addTokens(denominatorEndTag);
        }
        editor.addTokens(fractionEndTag);

        // Null only when both arguments are null. Otherwise only the given quantities are stored,
        // keyed by ordinal, for buildWithValues.
        HashMap<Integer, Expression> values = (radius == null && alpha == null) ? null : new HashMap<>();
        if (radius != null) {
            values.put(SphereQuantity.Radius.ordinal(), radius);
        }
        if (alpha != null) {
            values.put(SphereQuantity.Alpha.ordinal(), alpha);
        }
        return editor.buildWithValues(values);
    }

    /**
     * Passes the quantity id and value straight to the inherited formatStep and returns its result
     * unchanged.
     */
    public String[] variableFormula(int id, Expression value) { return formatStep(id, value); }
}
