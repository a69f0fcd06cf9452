/*
 * Builds display rows that convert an angle between degrees and radians and relate it to its sine,
 * cosine, tangent or cotangent. createFormulas registers one step per AngleOrTrigKind key, with
 * its symbol tokens, colour and measure kind. labels supplies translated captions under the same
 * keys. The constructor stores both in inherited fields. Each row method assembles tokens in an
 * ExpressionEditor built on those steps, then builds the row with at most a one-entry value map
 * keyed by the kind of its input.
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
 * Formulas of an angle α given in degrees, in radians or by one of its trigonometric ratios. Keys
 * are AngleOrTrigKind ordinals.
 */
@SuppressLint("UseSparseArrays")
public class TrigonometryFormulas extends ExpressionFormatter {
    /**
     * Keys are enum ordinals, so reordering AngleOrTrigKind shifts every key in steps, labels and
     * value maps together.
     */
    private static final int DEGREES = AngleOrTrigKind.AngleInDegrees.ordinal();
    private static final int RADIANS = AngleOrTrigKind.AngleInRadians.ordinal();

    /**
     * Both maps are kept as given. Each row method creates its editor from steps and reads
     * captions from labels by the same keys, so the two should come from createFormulas and
     * labels.
     */
    public TrigonometryFormulas(SolutionSteps steps, LinkedHashMap<Integer, String> labels) {
        this.steps = steps;
        this.labels = labels;
    }

    public static SolutionSteps createFormulas() {
        SolutionSteps steps = new SolutionSteps();
        // Degrees and radians use the single symbols α and x. Each ratio step holds two tokens,
        // the function name then α, so it renders like sin α.
        steps.addStep(DEGREES, new String[]{"α"}, ShapeFormulas.violetColor(), MeasureKind.Angle);
        steps.addStep(RADIANS, new String[]{"x"}, ShapeFormulas.violetColor(), MeasureKind.Angle);
        steps.addStep(AngleOrTrigKind.Sine.ordinal(), new String[]{ExpressionTags.sinName, "α"}, ShapeFormulas.orangeColor(), MeasureKind.Angle);
        steps.addStep(AngleOrTrigKind.Cosine.ordinal(), new String[]{ExpressionTags.cosName, "α"}, ShapeFormulas.orangeColor(), MeasureKind.Angle);
        steps.addStep(AngleOrTrigKind.Tangent.ordinal(), new String[]{ExpressionTags.tgName, "α"}, ShapeFormulas.lightBlueColor(), MeasureKind.Angle);
        steps.addStep(AngleOrTrigKind.Cotangent.ordinal(), new String[]{ExpressionTags.ctgName, "α"}, ShapeFormulas.lightBlueColor(), MeasureKind.Angle);
        return steps;
    }

    public static LinkedHashMap<Integer, String> labels() {
        LinkedHashMap<Integer, String> labels = new LinkedHashMap<>();
        // Captions are passed through Translator. They are inserted in the same key order as the
        // steps, and LinkedHashMap keeps that order.
        labels.put(DEGREES, Translator.translate("Kąt w stopniach"));
        labels.put(RADIANS, Translator.translate("Kąt w radianach"));
        labels.put(AngleOrTrigKind.Sine.ordinal(), Translator.translate("Sinus"));
        labels.put(AngleOrTrigKind.Cosine.ordinal(), Translator.translate("Cosinus"));
        labels.put(AngleOrTrigKind.Tangent.ordinal(), Translator.translate("Tangens"));
        labels.put(AngleOrTrigKind.Cotangent.ordinal(), Translator.translate("Cotangens"));
        return labels;
    }

    /**
     * x = α·π/180, for example α = 30 gives π/6.
     */
    public FormattedRow radians(Expression degrees) {
        // Here target is RADIANS, source is DEGREES, factor is π and divisor is 180. This yields x
        // = α·π/180.
        return conversion(RADIANS, DEGREES, ExpressionTags.pi, "180", degrees);
    }

    /**
     * α = x·180/π, for example x = π/6 gives 30.
     */
    public FormattedRow degrees(Expression radians) {
        return conversion(DEGREES, RADIANS, "180", ExpressionTags.pi, radians);
    }

    /**
     * target = source·factor/divisor
     */
    private FormattedRow conversion(int target, int source, String factor, String divisor, Expression value) {
        ExpressionEditor editor = new ExpressionEditor(steps);
        editor.addToken(getLabel(target));
        editor.addToken(" = ");
        editor.addToken(ExpressionTags.fractionTag);
        // The numerator opens on the source key, so the value stored under that key in the map
        // appears there, for example 30·π over 180.
        editor.addTokenWithPolicy(ExpressionTags.counterTag, source, TokenSpan.BracketPolicy.IfNotSimpleOrRoot);
        editor.addToken("*");
        editor.addToken(factor);
        editor.addToken(ExpressionTags.counterEndTag);
        editor.addToken(ExpressionTags.denominatorTag);
        editor.addToken(divisor);
        editor.addToken(ExpressionTags.denominatorEndTag);
        editor.addToken(ExpressionTags.fractionEndTag);
        // A null value passes a null map to buildWithValues rather than an empty one.
        return editor.buildWithValues(values(source, value));
    }

    /**
     * A ratio of the angle, for example sin α = sin 30 with α = 30.
     */
    public FormattedRow ratio(AngleOrTrigKind ratio, Expression degrees) {
        ExpressionEditor editor = new ExpressionEditor(steps);
        editor.addToken(getLabel(ratio.ordinal()));
        editor.addToken(" = ");
        // The function-name token carries the DEGREES key, so the given angle is bound to it. For
        // example, 30 shows sin α = sin 30.
        editor.addTokenWithPolicy(name(ratio), DEGREES, TokenSpan.BracketPolicy.NotDisplay);
        return editor.buildWithValues(values(DEGREES, degrees));
    }

    /**
     * The angle from a ratio by the inverse function, for example α = arcsin 1/2 = 30.
     */
    public FormattedRow angle(AngleOrTrigKind ratio, Expression value) {
        ExpressionEditor editor = new ExpressionEditor(steps);
        editor.addToken(getLabel(DEGREES));
        editor.addToken(" = ");
        // Prefixing the name gives arcsin, arccos, arctg or arcctg.
        editor.addToken("arc" + name(ratio));
        // The bracket carries the ratio's own key, so a sine value of 1/2 is shown as arcsin(1/2).
        editor.addTokenWithPolicy("(", ratio.ordinal(), TokenSpan.BracketPolicy.NotDisplay);
        editor.addToken(")");
        return editor.buildWithValues(values(ratio.ordinal(), value));
    }

    private static String name(AngleOrTrigKind ratio) {
        // Every kind other than Sine, Cosine and Tangent falls to the default branch and gets the
        // cotangent name. This includes the two angle kinds.
        switch (ratio) {
            case Sine:
                return ExpressionTags.sinName;
            case Cosine:
                return ExpressionTags.cosName;
            case Tangent:
                return ExpressionTags.tgName;
            default:
                return ExpressionTags.ctgName;
        }
    }

    private static HashMap<Integer, Expression> values(int key, Expression value) {
        // A null input yields a null map, not an empty one, and callers pass it on unchanged.
        if (value == null)
            return null;
        HashMap<Integer, Expression> values = new HashMap<>();
        values.put(key, value);
        return values;
    }
}
