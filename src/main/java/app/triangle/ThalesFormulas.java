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
 * Formulas of Thales' theorem for two lines from one point cut by two parallels: a and b lie on one
 * line, c and d on the other (a and c from the point), e and f are the parallels. Keys are
 * PointLabel ordinals A to F for a to f.
 */
@SuppressLint("UseSparseArrays")
public class ThalesFormulas extends ExpressionFormatter {

    public ThalesFormulas(SolutionSteps steps, LinkedHashMap<Integer, String> labels) {
        this.steps = steps;
        this.labels = labels;
    }

    public static SolutionSteps createFormulas() {
        SolutionSteps steps = new SolutionSteps();
        steps.addStep(PointLabel.A.ordinal(), new String[]{Translator.translate("a")}, ShapeFormulas.orangeColor(), MeasureKind.Side);
        steps.addStep(PointLabel.B.ordinal(), new String[]{Translator.translate("b")}, ShapeFormulas.orangeColor(), MeasureKind.Side);
        steps.addStep(PointLabel.C.ordinal(), new String[]{Translator.translate("c")}, ShapeFormulas.orangeColor(), MeasureKind.Side);
        steps.addStep(PointLabel.D.ordinal(), new String[]{Translator.translate("d")}, ShapeFormulas.orangeColor(), MeasureKind.Side);
        steps.addStep(PointLabel.E.ordinal(), new String[]{Translator.translate("e")}, ShapeFormulas.lightBlueColor(), MeasureKind.Side);
        steps.addStep(PointLabel.F.ordinal(), new String[]{Translator.translate("f")}, ShapeFormulas.lightBlueColor(), MeasureKind.Side);
        return steps;
    }

    public static LinkedHashMap<Integer, String> labels() {
        LinkedHashMap<Integer, String> labels = new LinkedHashMap<>();
        for (PointLabel point : PointLabel.values())
            labels.put(point.ordinal(), Translator.translate("Odcinek") + " " + point.name().toLowerCase());
        return labels;
    }

    /**
     * a/b = c/d
     */
    public FormattedRow theorem() {
        ExpressionEditor editor = new ExpressionEditor(steps);
        fraction(editor, "", PointLabel.A.ordinal(), PointLabel.B.ordinal());
        fraction(editor, " = ", PointLabel.C.ordinal(), PointLabel.D.ordinal());
        return editor.buildWithValues(null);
    }

    /**
     * e/f = a/(a + b)
     */
    public FormattedRow parallelTheorem() {
        ExpressionEditor editor = new ExpressionEditor(steps);
        fraction(editor, "", PointLabel.E.ordinal(), PointLabel.F.ordinal());
        editor.addToken(" = ");
        editor.addToken(ExpressionTags.fractionTag);
        editor.addTokenWithPolicy(ExpressionTags.counterTag, PointLabel.A.ordinal(), TokenSpan.BracketPolicy.NotDisplay);
        editor.addToken(ExpressionTags.counterEndTag);
        editor.addTokenWithPolicy(ExpressionTags.denominatorTag, PointLabel.A.ordinal(), TokenSpan.BracketPolicy.IfNotSimpleOrRoot);
        editor.addTokenWithPolicy(" + ", PointLabel.B.ordinal(), TokenSpan.BracketPolicy.IfNotSimpleOrRoot);
        editor.addToken(ExpressionTags.denominatorEndTag);
        editor.addToken(ExpressionTags.fractionEndTag);
        return editor.buildWithValues(null);
    }

    private void fraction(ExpressionEditor editor, String before, int numerator, int denominator) {
        editor.addToken(before);
        editor.addToken(ExpressionTags.fractionTag);
        editor.addTokenWithPolicy(ExpressionTags.counterTag, numerator, TokenSpan.BracketPolicy.NotDisplay);
        editor.addToken(ExpressionTags.counterEndTag);
        editor.addTokenWithPolicy(ExpressionTags.denominatorTag, denominator, TokenSpan.BracketPolicy.NotDisplay);
        editor.addToken(ExpressionTags.denominatorEndTag);
        editor.addToken(ExpressionTags.fractionEndTag);
    }

    /**
     * x = p·q/r, for example b = 2, c = 3 and d = 6 give a = 1.
     */
    public FormattedRow product(int x, int p, int q, int r, Expression pValue, Expression qValue, Expression rValue) {
        ExpressionEditor editor = numerator(x, p);
        editor.addTokenWithPolicy("*", q, TokenSpan.BracketPolicy.IfNotSimpleOrRoot);
        return denominator(editor, r, -1, null, values(p, pValue, q, qValue, r, rValue));
    }

    /**
     * x = p·q/(q + r) when sum, else x = p·q/(r − p); for example f = 6, a = 1 and b = 2 give e = 2.
     */
    public FormattedRow part(int x, int p, int q, int r, boolean sum, Expression pValue, Expression qValue, Expression rValue) {
        ExpressionEditor editor = numerator(x, p);
        editor.addTokenWithPolicy("*", q, TokenSpan.BracketPolicy.IfNotSimpleOrRoot);
        return denominator(editor, sum ? q : r, sum ? r : p, sum ? " + " : " - ", values(p, pValue, q, qValue, r, rValue));
    }

    /**
     * x = p·(q + r)/q when sum, else x = p·(r − q)/q; for example e = 2, a = 1 and b = 2 give f = 6.
     */
    public FormattedRow whole(int x, int p, int q, int r, boolean sum, Expression pValue, Expression qValue, Expression rValue) {
        ExpressionEditor editor = numerator(x, p);
        editor.addToken("*");
        editor.addToken("(");
        editor.addTokenWithPolicy("", sum ? q : r, TokenSpan.BracketPolicy.IfNotSimpleOrRoot);
        editor.addTokenWithPolicy(sum ? " + " : " - ", sum ? r : q, TokenSpan.BracketPolicy.IfNotSimpleOrRoot);
        editor.addToken(")");
        return denominator(editor, q, -1, null, values(p, pValue, q, qValue, r, rValue));
    }

    /**
     * x = and a fraction whose numerator starts with p.
     */
    private ExpressionEditor numerator(int x, int p) {
        ExpressionEditor editor = new ExpressionEditor(steps);
        editor.addToken(getLabel(x));
        editor.addToken(" = ");
        editor.addToken(ExpressionTags.fractionTag);
        editor.addTokenWithPolicy(ExpressionTags.counterTag, p, TokenSpan.BracketPolicy.IfNotSimpleOrRoot);
        return editor;
    }

    /**
     * Closes the fraction over d, or over d and e joined by sign when e is not -1.
     */
    private static FormattedRow denominator(ExpressionEditor editor, int d, int e, String sign, HashMap<Integer, Expression> values) {
        editor.addToken(ExpressionTags.counterEndTag);
        editor.addTokenWithPolicy(ExpressionTags.denominatorTag, d,
                e < 0 ? TokenSpan.BracketPolicy.NotDisplay : TokenSpan.BracketPolicy.IfNotSimpleOrRoot);
        if (e >= 0)
            editor.addTokenWithPolicy(sign, e, TokenSpan.BracketPolicy.IfNotSimpleOrRoot);
        editor.addToken(ExpressionTags.denominatorEndTag);
        editor.addToken(ExpressionTags.fractionEndTag);
        return editor.buildWithValues(values);
    }

    /**
     * Only the given values get an entry; with none the map stays null and the row is symbolic.
     */
    private static HashMap<Integer, Expression> values(int p, Expression pValue, int q, Expression qValue, int r, Expression rValue) {
        if (pValue == null && qValue == null && rValue == null)
            return null;
        HashMap<Integer, Expression> values = new HashMap<>();
        if (pValue != null)
            values.put(p, pValue);
        if (qValue != null)
            values.put(q, qValue);
        if (rValue != null)
            values.put(r, rValue);
        return values;
    }
}
