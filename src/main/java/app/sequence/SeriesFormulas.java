/*
 * Builds the display rows for the three relations of the series by feeding tokens to an
 * ExpressionEditor over the shared SolutionSteps. Some tokens are bound to a parameter id with a
 * bracket policy so that values can be substituted into them. Each build method takes its two
 * inputs, either of which may be null, and the formula methods pass two nulls to get the symbolic
 * row. Static helpers supply the default labels and step table that GeometricSeries falls back on.
 */
package app.sequence;

import app.core.ExpressionFormatter;
import app.core.FormattedRow;
import app.core.SolutionSteps;
import app.core.expr.Expression;
import app.core.expr.ExpressionEditor;
import app.core.expr.ExpressionTags;
import app.core.expr.TokenSpan;
import app.i18n.Translator;

import java.util.HashMap;
import java.util.LinkedHashMap;

public class SeriesFormulas extends ExpressionFormatter
{
    /**
     * Stores the given cells and labels in the inherited steps and labels fields; steps is passed
     * to every ExpressionEditor built here.
     */
    public SeriesFormulas(SolutionSteps cells, LinkedHashMap<Integer, String> labels)
    {
        this.steps = cells;
        this.labels = labels;
    }

    /**
     * Keys are SeriesParam ordinals inserted as first term, ratio, sum, and the LinkedHashMap
     * keeps that order for iteration.
     */
    static public LinkedHashMap<Integer, String> defaultLabels()
    {
        LinkedHashMap<Integer, String> labels = new LinkedHashMap<>();
        labels.put(SeriesParam.InitialValue.ordinal(), Translator.translate("Pierwszy wyraz"));
        labels.put(SeriesParam.Ratio.ordinal(),        Translator.translate("Iloraz"));
        labels.put(SeriesParam.Sum.ordinal(),          Translator.translate("Suma"));
        return labels;
    }

    /**
     * Registers one step per SeriesParam ordinal, each with a one-element symbol array and a
     * SeriesColors color. These ids match the cell ids GeometricSeries uses.
     */
    static public SolutionSteps defaultModel()
    {
        SolutionSteps cells = new SolutionSteps();
        cells.addStep(SeriesParam.InitialValue.ordinal(), new String[]{ Translator.translate("a₁")}, SeriesColors.orange());
        cells.addStep(SeriesParam.Ratio.ordinal(),        new String[]{Translator.translate("q")}, SeriesColors.lightGreen());
        cells.addStep(SeriesParam.Sum.ordinal(),          new String[]{Translator.translate("S")}, SeriesColors.red());
        return cells;
    }

    /**
     * Tokens run: symbol, " = " bound to the Sum id with NotDisplay, "*", "(", "1", " - " bound to
     * the Ratio id with IfNotSimpleOrRoot, and ")". This matches a1 = S · (1 − q).
     */
    public FormattedRow buildInitialValueFormula(Expression sum, Expression ratio)
    {
        ExpressionEditor editor = new ExpressionEditor(steps);
        editor.addToken(getSymbol(SeriesParam.InitialValue.ordinal()));
        editor.addTokenWithPolicy(" = ", SeriesParam.Sum.ordinal(), TokenSpan.BracketPolicy.NotDisplay);
        editor.addToken("*");
        editor.addToken("(");
        editor.addToken("1");
        editor.addTokenWithPolicy(" - ", SeriesParam.Ratio.ordinal(), TokenSpan.BracketPolicy.IfNotSimpleOrRoot);
        editor.addToken(")");

        // The map is null only when both inputs are null. Otherwise it holds just the non-null
        // ones, so a single known input gives a one-entry map.
        HashMap<Integer, Expression> value = sum == null && ratio == null ? null : new HashMap<>();

        if (value != null)
        {
            if (sum != null)    value.put(SeriesParam.Sum.ordinal(), sum);
            if (ratio != null)  value.put(SeriesParam.Ratio.ordinal(), ratio);
        }

        return editor.buildWithValues(value);
    }

    /**
     * The Sum id is bound twice, to the counter tag and to the denominator tag, giving q = (S −
     * a1) / S. The tags nest as fraction, counter … counterEnd, denominator … denominatorEnd,
     * fractionEnd.
     */
    public FormattedRow buildRatioFormula(Expression sum, Expression initialValue)
    {
        ExpressionEditor editor = new ExpressionEditor(steps);
        editor.addToken(getSymbol(SeriesParam.Ratio.ordinal()));
        editor.addToken(" = ");
        editor.addTokens(ExpressionTags.fractionTag);
        editor.addTokensWithPolicy(ExpressionTags.counterTag, SeriesParam.Sum.ordinal(), TokenSpan.BracketPolicy.NotDisplay);
        editor.addTokenWithPolicy(" - ", SeriesParam.InitialValue.ordinal(), TokenSpan.BracketPolicy.IfNotSimpleOrRoot);
        editor.addTokens(ExpressionTags.counterEndTag);
        editor.addTokensWithPolicy(ExpressionTags.denominatorTag, SeriesParam.Sum.ordinal(), TokenSpan.BracketPolicy.NotDisplay);
        editor.addTokens(ExpressionTags.denominatorEndTag);
        editor.addTokens(ExpressionTags.fractionEndTag);

        HashMap<Integer, Expression> value = sum == null && initialValue == null ? null : new HashMap<>();

        if (value != null)
        {
            if (sum != null) value.put(SeriesParam.Sum.ordinal(),          sum);
            if (initialValue != null) value.put(SeriesParam.InitialValue.ordinal(), initialValue);
        }

        return editor.buildWithValues(value);
    }

    /**
     * The numerator binds the InitialValue id, and the denominator is a literal "1" followed by "
     * - " bound to the Ratio id, giving S = a1 / (1 − q).
     */
    public FormattedRow buildSumFormula(Expression initialValue, Expression ratio)
    {
        ExpressionEditor editor = new ExpressionEditor(steps);
        editor.addToken(getSymbol(SeriesParam.Sum.ordinal()));
        editor.addToken(" = ");
        editor.addTokens(ExpressionTags.fractionTag);
        editor.addTokensWithPolicy(ExpressionTags.counterTag, SeriesParam.InitialValue.ordinal(), TokenSpan.BracketPolicy.NotDisplay);
        editor.addTokens(ExpressionTags.counterEndTag);
        editor.addTokens(ExpressionTags.denominatorTag);
        editor.addToken("1");
        editor.addTokenWithPolicy(" - ", SeriesParam.Ratio.ordinal(), TokenSpan.BracketPolicy.IfNotSimpleOrRoot);
        editor.addTokens(ExpressionTags.denominatorEndTag);
        editor.addTokens(ExpressionTags.fractionEndTag);

        HashMap<Integer, Expression> value = initialValue == null && ratio == null ? null : new HashMap<>();

        if (value != null)
        {
            if (initialValue != null)   value.put(SeriesParam.InitialValue.ordinal(), initialValue);
            if (ratio != null)          value.put(SeriesParam.Ratio.ordinal(), ratio);
        }

        return editor.buildWithValues(value);
    }

    /**
     * These three give the symbolic rows with no values. GeometricSeries puts them first in each
     * calculation node and in its extra formulas group.
     */
    public FormattedRow initialValueFormula()
    {
        return buildInitialValueFormula(null, null);
    }

    public FormattedRow ratioFormula()
    {
        return buildRatioFormula(null, null);
    }

    public FormattedRow sumFormula()
    {
        return buildSumFormula(null, null);
    }
}
