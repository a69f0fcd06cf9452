/*
 * Builds the display rows for geometric-sequence formulas, each as a chain of tokens on an
 * ExpressionEditor tied to the shared SolutionSteps. The static getLabels and buildFormulas supply
 * the parameter labels and the symbol and colour registry that the constructor takes in. Each
 * formula method emits literal tokens and parameter slots keyed by SequenceParameter ordinals,
 * then calls buildWithValues with a map from those ordinals to Expressions. A call with no values
 * builds the symbolic formula, and a call with values builds the substituted one. The many short
 * public methods only forward to a builder with null values, sometimes with a fixed note flag.
 */
package app.sequence;

import app.core.ExpressionFormatter;
import app.core.FormattedRow;
import app.core.Relation;
import app.core.SolutionSteps;
import app.core.expr.Expression;
import app.core.expr.ExpressionEditor;
import app.core.expr.ExpressionTags;
import app.core.expr.TokenSpan;
import app.i18n.Translator;

import java.util.HashMap;
import java.util.LinkedHashMap;

/**
 * Builder ciągu – zbiór formuł dla parametrów i relacji.
 */
public class SequenceFormulas extends ExpressionFormatter {

    /**
     * Stores the registry and labels in inherited fields; steps must already contain every
     * parameter id used below, as buildFormulas provides, because each builder reads symbols from
     * it.
     */
    public SequenceFormulas(SolutionSteps steps, LinkedHashMap<Integer, String> parameterLabels) {
        this.steps = steps;
        this.labels = parameterLabels;
    }

    /**
     * Returns the symbol token array registered for a parameter id, for example {"q"} for Ratio,
     * through the inherited getSymbol.
     */
    private String[] parameterSymbol(int id) { return getSymbol(id); }
    /**
     * Public entry point that forwards unchanged to the inherited formatStepFlag, passing the flag
     * that controls the approximation suffix.
     */
    public String[] describeTerm(int id, Expression value, String label, boolean appendApproximation) { return formatStepFlag(id, value, label, appendApproximation); }

    /**
     * Keys are SequenceParameter ordinals and LinkedHashMap keeps insertion order, so callers
     * iterate the eight labels in parameter order. The index labels are the translated word
     * followed by a fixed untranslated letter.
     */
    public static LinkedHashMap<Integer, String> getLabels() {
        LinkedHashMap<Integer, String> labels = new LinkedHashMap<>();
        labels.put(SequenceParameter.InitialValue.ordinal(), Translator.translate("Pierwszy wyraz"));
        labels.put(SequenceParameter.Ratio.ordinal(), Translator.translate("Iloraz kolejnych wyrazów"));
        labels.put(SequenceParameter.NthIndex.ordinal(), Translator.translate("Indeks") + " n");
        labels.put(SequenceParameter.NthValue.ordinal(), Translator.translate("N-ty wyraz"));
        labels.put(SequenceParameter.Sum.ordinal(), Translator.translate("Suma n początkowych wyrazów"));
        labels.put(SequenceParameter.MthIndex.ordinal(), Translator.translate("Indeks") + " m");
        labels.put(SequenceParameter.MthValue.ordinal(), Translator.translate("M-ty wyraz"));
        labels.put(SequenceParameter.GeneralFormula.ordinal(), Translator.translate("Wzór ogólny"));
        return labels;
    }

    /**
     * Creates a fresh registry with one entry per parameter: the id, its symbol as a token array
     * and its colour. The ids match those in getLabels.
     */
    public static SolutionSteps buildFormulas() {
        SolutionSteps steps = new SolutionSteps();
        steps.addParameter(SequenceParameter.InitialValue.ordinal(), new String[]{Translator.translate("a\u2081")}, SeriesColors.orange());
        steps.addParameter(SequenceParameter.Ratio.ordinal(), new String[]{Translator.translate("q")}, SeriesColors.lightGreen());
        steps.addParameter(SequenceParameter.NthIndex.ordinal(), new String[]{Translator.translate("n")}, SeriesColors.lightBlue());
        // A multi-part symbol is a base letter with subTag and subEndTag around the index, which
        // renders as a with subscript n. Sum and MthValue use the same shape.
        steps.addParameter(SequenceParameter.NthValue.ordinal(), new String[]{Translator.translate("a"), ExpressionTags.subTag, "n", ExpressionTags.subEndTag}, SeriesColors.orange());
        steps.addParameter(SequenceParameter.Sum.ordinal(), new String[]{Translator.translate("S"), ExpressionTags.subTag, "n", ExpressionTags.subEndTag}, SeriesColors.red());
        steps.addParameter(SequenceParameter.MthIndex.ordinal(), new String[]{Translator.translate("m")}, SeriesColors.lightBlue());
        steps.addParameter(SequenceParameter.MthValue.ordinal(), new String[]{Translator.translate("a"), ExpressionTags.subTag, "m", ExpressionTags.subEndTag}, SeriesColors.orange());
        // GeneralFormula is registered with a word as its symbol rather than a letter.
        steps.addParameter(SequenceParameter.GeneralFormula.ordinal(), new String[]{Translator.translate("Wzór")}, SeriesColors.violet());
        return steps;
    }

    /**
     * Symbolic geometric sum, with the inequality note for q shown or hidden as the caller asks.
     */
    public FormattedRow geometricSumFormula(boolean includeNote) {
        return geometricSumBuilder((Expression) null, (Expression) null, (Expression) null, includeNote);
    }

    /**
     * Wzór na sumę n początkowych wyrazów ciągu geometrycznego o ilorazie 1:
     * Sₙ = a₁ · n   (dla q = 1)
     * @param includeNote criteria note "dla q = 1" visible
     */
    public FormattedRow arithmeticSumFormula(boolean includeNote) {
        // Delegates with no values, so the row shows only symbols.
        return sumFormulaWithNote(null, null, includeNote);
    }

    /**
     * Builds q^n = 1 − S(1 − q)/a₁. The Ratio symbol comes first, and each addTokenWithPolicy call
     * places a literal followed by the slot of the given parameter.
     */
    public FormattedRow ratioFormula(Expression qValue, Expression a1Value, Expression nValue) {
        ExpressionEditor e = new ExpressionEditor(steps);
        e.addToken(parameterSymbol(SequenceParameter.Ratio.ordinal()));
        // The exponent slot holds NthIndex, and the power tags enclose it.
        e.addTokenWithPolicy(ExpressionTags.powTag, SequenceParameter.NthIndex.ordinal(), TokenSpan.BracketPolicy.IfNotSimpleOrRoot);
        e.addToken(ExpressionTags.powEndTag);
        e.addToken(" = ");
        e.addToken("1");
        e.addToken(" - ");
        e.addToken(ExpressionTags.fractionTag);
        e.addTokenWithPolicy(ExpressionTags.counterTag, SequenceParameter.Sum.ordinal(), TokenSpan.BracketPolicy.IfNotSimpleOrRoot);
        e.addToken("*");
        e.addToken("(");
        e.addToken("1");
        e.addTokenWithPolicy("-", SequenceParameter.Ratio.ordinal(), TokenSpan.BracketPolicy.IfNotSimpleOrRoot);
        e.addToken(")");
        e.addToken(ExpressionTags.counterEndTag);
        // The denominator contains only the InitialValue slot.
        e.addTokenWithPolicy(ExpressionTags.denominatorTag, SequenceParameter.InitialValue.ordinal(), TokenSpan.BracketPolicy.NotDisplay);
        e.addToken(ExpressionTags.denominatorEndTag);
        e.addToken(ExpressionTags.fractionEndTag);

        // The map is created only when at least one value is given, so an all-null call passes
        // null to buildWithValues and the row stays symbolic.
        HashMap<Integer, Expression> replacements = null;
        if (qValue != null || nValue != null || a1Value != null) {
            replacements = new HashMap<>();
            if (qValue != null) replacements.put(SequenceParameter.Sum.ordinal(), qValue);
            if (a1Value != null) replacements.put(SequenceParameter.InitialValue.ordinal(), a1Value);
            if (nValue != null) replacements.put(SequenceParameter.Ratio.ordinal(), nValue);
        }
        // Only the parameters present in the map are substituted.
        return e.buildWithValues(replacements);
    }

    /**
     * Substituted geometric sum with no note, for example a₁ = 2, q = 3, n = 4.
     */
    public FormattedRow geometricSumWithTerms(Expression a1Value, Expression ratioValue, Expression countValue) {
        return geometricSumBuilder(a1Value, ratioValue, countValue, false);
    }

    /**
     * Term formula in its usual "symbol = …" form. The includeBase flag is fixed to false, so the
     * left-hand symbol is present.
     */
    public FormattedRow termFormula(int indexParam, Expression valueExpr, Expression indexExpr, Expression elapsedExpr) {
        return termFormulaWithNote(indexParam, valueExpr, indexExpr, elapsedExpr, false);
    }

    /**
     * Symbolic a₁ obtained from the sum.
     */
    public FormattedRow initialValueFormula() {
        return initialValueFormulaWithTerms((Expression) null, (Expression) null, (Expression) null);
    }

    /**
     * Symbolic n as a logarithm.
     */
    public FormattedRow nthIndexFormula() {
        return nthIndexWithTerms(null, null, null);
    }

    /**
     * Symbolic q^n relation with no values.
     */
    public FormattedRow ratioFormulaDefault() {
        return ratioFormula(null, null, null);
    }

    /**
     * Same symbolic sum as geometricSumFormula(false).
     */
    public FormattedRow sumFormula() {
        return geometricSumBuilder(null, null, null, false);
    }

    /**
     * Symbolic Sₙ = a₁·n.
     */
    public FormattedRow arithmeticSumDefault() {
        return sumFormulaPair((Expression) null, (Expression) null);
    }

    /**
     * Builds Sₙ = a₁·(1 − qⁿ)/(1 − q). With chooseRule set, it appends spaces, the translated word
     * and "q ≠ 1", the case in which the fraction is defined.
     */
    public FormattedRow geometricSumBuilder(Expression a1Value, Expression ratioValue, Expression countValue, boolean chooseRule) {
        ExpressionEditor e = new ExpressionEditor(steps);
        e.addToken(parameterSymbol(SequenceParameter.Sum.ordinal()));
        // After the Sum symbol and " = " comes the InitialValue slot, then " * " and the fraction.
        e.addTokenWithPolicy(" = ", SequenceParameter.InitialValue.ordinal(), TokenSpan.BracketPolicy.IfNotSimpleOrRoot);
        e.addToken(" * ");
        e.addToken(ExpressionTags.fractionTag);
        e.addToken(ExpressionTags.counterTag);
        e.addToken("1");
        // Numerator: 1 − q, where q is the base of the power. This slot uses IfNotNaturalOrPI,
        // while the denominator's q slot uses IfNotSimpleOrRoot.
        e.addTokenWithPolicy("-", SequenceParameter.Ratio.ordinal(), TokenSpan.BracketPolicy.IfNotNaturalOrPI);
        // The exponent of q in the numerator is the NthIndex slot.
        e.addTokenWithPolicy(ExpressionTags.powTag, SequenceParameter.NthIndex.ordinal(), TokenSpan.BracketPolicy.IfNotSimpleOrRoot);
        e.addToken(ExpressionTags.powEndTag);
        e.addToken(ExpressionTags.counterEndTag);
        e.addToken(ExpressionTags.denominatorTag);
        e.addToken("1");
        // Denominator: 1 − q.
        e.addTokenWithPolicy("-", SequenceParameter.Ratio.ordinal(), TokenSpan.BracketPolicy.IfNotSimpleOrRoot);
        e.addToken(ExpressionTags.denominatorEndTag);
        e.addToken(ExpressionTags.fractionEndTag);
        // The note is part of the same row, so it is included whether or not values are
        // substituted.
        if (chooseRule) {
            e.addToken("    ");
            e.addToken(Translator.translate("dla"));
            // The Ratio slot in the note is added as a ranged token, unlike the policy-based slots
            // in the formula.
            e.addTokenRanged(" ", SequenceParameter.Ratio.ordinal());
            e.addToken(operatorSymbol(Relation.NotEqual));
            e.addToken("1");
        }

        // Replacement keys follow the slots: a1Value to InitialValue, countValue to NthIndex and
        // ratioValue to Ratio. Because both q slots share the Ratio id, one value fills both.
        HashMap<Integer, Expression> replacements = null;
        if (a1Value != null || countValue != null || ratioValue != null) {
            replacements = new HashMap<>();
            if (a1Value != null) replacements.put(SequenceParameter.InitialValue.ordinal(), a1Value);
            if (countValue != null) replacements.put(SequenceParameter.NthIndex.ordinal(), countValue);
            if (ratioValue != null) replacements.put(SequenceParameter.Ratio.ordinal(), ratioValue);
        }
        return e.buildWithValues(replacements);
    }

    /**
     * Builds a two-way fraction from the q = 1 sum Sₙ = a₁·n: a₁ = S/n when solving for
     * InitialValue, otherwise the left-hand symbol over S/a₁.
     */
    public FormattedRow termFromSum(int indexParam, Expression sumExpr, Expression indexExpr) {
        // Any indexParam other than the InitialValue ordinal divides by InitialValue. For example,
        // NthIndex gives n = S/a₁.
        int indexOther = (indexParam == SequenceParameter.InitialValue.ordinal()
                ? SequenceParameter.NthIndex
                : SequenceParameter.InitialValue).ordinal();

        ExpressionEditor e = new ExpressionEditor(steps);
        e.addToken(parameterSymbol(indexParam));
        e.addToken(" = ");
        e.addToken(ExpressionTags.fractionTag);
        // The numerator always holds the Sum slot.
        e.addTokenWithPolicy(ExpressionTags.counterTag, SequenceParameter.Sum.ordinal(), TokenSpan.BracketPolicy.NotDisplay);
        e.addToken(ExpressionTags.counterEndTag);
        // The denominator slot is whichever parameter was not solved for.
        e.addTokenWithPolicy(ExpressionTags.denominatorTag, indexOther, TokenSpan.BracketPolicy.NotDisplay);
        e.addToken(ExpressionTags.denominatorEndTag);
        e.addToken(ExpressionTags.fractionEndTag);

        // indexExpr fills the denominator slot chosen above, so its meaning changes with
        // indexParam.
        HashMap<Integer, Expression> replacements = null;
        if (sumExpr != null || indexExpr != null) {
            replacements = new HashMap<>();
            if (sumExpr != null) replacements.put(SequenceParameter.Sum.ordinal(), sumExpr);
            if (indexExpr != null) replacements.put(indexOther, indexExpr);
        }
        return e.buildWithValues(replacements);
    }

    /**
     * Symbolic a₁ from a term value; rowParam should be NthValue or MthValue.
     */
    public FormattedRow initialFromTermFormula(int rowParam) {
        return initialValueWithTerms(rowParam, null, null, null);
    }

    /**
     * Symbolic q relation from a term value, for NthValue or MthValue.
     */
    public FormattedRow ratioFromTermFormula(int rowParam) {
        return ratioFormulaWithTerms(rowParam, null, null, null);
    }

    /**
     * Symbolic q^(k − j) = a_k/a_j relation for the index id in rowParam.
     */
    public FormattedRow initialValueFormulaFor(int rowParam) {
        return mixedTermFormula(rowParam, null, null, null, null);
    }

    /**
     * Symbolic term formula for the term-value id in rowParam.
     */
    public FormattedRow nthIndexFormulaFor(int rowParam) {
        return termFormula(rowParam, null, null, null);
    }

    /**
     * Symbolic term from another term, for the term-value id in rowParam.
     */
    public FormattedRow termFormulaForIndex(int rowParam) {
        return mixedTermsFormula(rowParam, null, null, null, null);
    }

    /**
     * Symbolic q = 1 fraction for the parameter in rowParam.
     */
    public FormattedRow termFromSumFor(int rowParam) {
        return termFromSum(rowParam, null, null);
    }

    /**
     * Builds q^(k−1) = a_k/a₁, with a_k being indexParam's term value. It is the power equation
     * used to reach q from one known term.
     */
    public FormattedRow ratioFormulaWithTerms(int indexParam, Expression targetValue, Expression elapsedExpr, Expression valueExpr) {
        // NthValue pairs with NthIndex, and any other id falls back to MthIndex. For example,
        // MthValue gives q^(m−1).
        int indexParameter = indexParam == SequenceParameter.NthValue.ordinal()
                ? SequenceParameter.NthIndex.ordinal()
                : SequenceParameter.MthIndex.ordinal();

        ExpressionEditor e = new ExpressionEditor(steps);
        e.addToken(parameterSymbol(SequenceParameter.Ratio.ordinal()));
        // The exponent is the chosen index slot, followed by the literal "-", "1".
        e.addTokenWithPolicy(ExpressionTags.powTag, indexParameter, TokenSpan.BracketPolicy.IfNotSimpleOrRoot);
        e.addToken("-");
        e.addToken("1");
        e.addToken(ExpressionTags.powEndTag);
        e.addToken(" = ");
        e.addToken(ExpressionTags.fractionTag);
        // The numerator is the term value itself, keyed by indexParam.
        e.addTokenWithPolicy(ExpressionTags.counterTag, indexParam, TokenSpan.BracketPolicy.NotDisplay);
        e.addToken(ExpressionTags.counterEndTag);
        e.addTokenWithPolicy(ExpressionTags.denominatorTag, SequenceParameter.InitialValue.ordinal(), TokenSpan.BracketPolicy.NotDisplay);
        e.addToken(ExpressionTags.denominatorEndTag);
        e.addToken(ExpressionTags.fractionEndTag);

        // targetValue fills the term value, elapsedExpr fills a₁ and valueExpr fills the index
        // exponent.
        HashMap<Integer, Expression> replacements = null;
        if (targetValue != null || elapsedExpr != null || valueExpr != null) {
            replacements = new HashMap<>();
            if (targetValue != null) replacements.put(indexParam, targetValue);
            if (elapsedExpr != null) replacements.put(SequenceParameter.InitialValue.ordinal(), elapsedExpr);
            if (valueExpr != null) replacements.put(indexParameter, valueExpr);
        }
        return e.buildWithValues(replacements);
    }

    /**
     * Builds n = log_q(1 − S(1 − q)/a₁), the sum formula solved for n. The Ratio slot sits in the
     * log subscript and the literal tokens around it are emitted as written.
     */
    public FormattedRow nthIndexWithTerms(Expression sumExpr, Expression a1Expr, Expression ratioExpr) {
        ExpressionEditor e = new ExpressionEditor(steps);
        e.addToken(parameterSymbol(SequenceParameter.NthIndex.ordinal()));
        e.addToken(" = ");
        // The plain text "log" is followed by a subscript that holds the Ratio slot.
        e.addToken("log");
        e.addToken(ExpressionTags.subTag);
        e.addTokenWithPolicy("l", SequenceParameter.Ratio.ordinal(), TokenSpan.BracketPolicy.NotDisplay);
        e.addToken("l");
        e.addToken(ExpressionTags.subEndTag);
        e.addToken("l");
        e.addToken("1");
        e.addToken(" - ");
        e.addToken(ExpressionTags.fractionTag);
        // Inside the log argument, the numerator is S·(1 − q). The Ratio id here is the same as
        // the one in the subscript, so one ratio value fills both.
        e.addTokenWithPolicy(ExpressionTags.counterTag, SequenceParameter.Sum.ordinal(), TokenSpan.BracketPolicy.IfNotSimpleOrRoot);
        e.addToken("*");
        e.addToken("(");
        e.addToken("1");
        e.addTokenWithPolicy("-", SequenceParameter.Ratio.ordinal(), TokenSpan.BracketPolicy.IfNotSimpleOrRoot);
        e.addToken(")");
        e.addToken(ExpressionTags.counterEndTag);
        e.addTokenWithPolicy(ExpressionTags.denominatorTag, SequenceParameter.InitialValue.ordinal(), TokenSpan.BracketPolicy.NotDisplay);
        e.addToken(ExpressionTags.denominatorEndTag);
        e.addToken(ExpressionTags.fractionEndTag);
        e.addToken("l");

        // Only Sum, InitialValue and Ratio are substitutable. NthIndex appears only as the
        // left-hand symbol.
        HashMap<Integer, Expression> replacements = null;
        if (sumExpr != null || ratioExpr != null || a1Expr != null) {
            replacements = new HashMap<>();
            if (sumExpr != null) replacements.put(SequenceParameter.Sum.ordinal(), sumExpr);
            if (a1Expr != null) replacements.put(SequenceParameter.InitialValue.ordinal(), a1Expr);
            if (ratioExpr != null) replacements.put(SequenceParameter.Ratio.ordinal(), ratioExpr);
        }
        return e.buildWithValues(replacements);
    }

    /**
     * Builds a₁ = a_k / q^(k−1), where a_k is indexParam's term value.
     */
    public FormattedRow initialValueWithTerms(int indexParam, Expression targetValue, Expression elapsedExpr, Expression valueExpr) {
        // Same index choice as in ratioFormulaWithTerms: NthValue uses n, and any other id uses m.
        int indexParameter = indexParam == SequenceParameter.NthValue.ordinal()
                ? SequenceParameter.NthIndex.ordinal()
                : SequenceParameter.MthIndex.ordinal();

        ExpressionEditor e = new ExpressionEditor(steps);
        e.addToken(parameterSymbol(SequenceParameter.InitialValue.ordinal()));
        e.addToken(" = ");
        e.addToken(ExpressionTags.fractionTag);
        e.addTokenWithPolicy(ExpressionTags.counterTag, indexParam, TokenSpan.BracketPolicy.NotDisplay);
        e.addToken(ExpressionTags.counterEndTag);
        // The denominator starts with the Ratio slot as base, using the same IfNotNaturalOrPI
        // policy as other bases of powers, then its exponent k − 1.
        e.addTokenWithPolicy(ExpressionTags.denominatorTag, SequenceParameter.Ratio.ordinal(), TokenSpan.BracketPolicy.IfNotNaturalOrPI);
        e.addTokenWithPolicy(ExpressionTags.powTag, indexParameter, TokenSpan.BracketPolicy.IfNotSimpleOrRoot);
        e.addToken("-");
        e.addToken("1");
        e.addToken(ExpressionTags.powEndTag);
        e.addToken(ExpressionTags.denominatorEndTag);
        e.addToken(ExpressionTags.fractionEndTag);

        // targetValue fills the term value, valueExpr fills q and elapsedExpr fills the exponent
        // index.
        HashMap<Integer, Expression> replacements = null;
        if (targetValue != null || valueExpr != null || elapsedExpr != null) {
            replacements = new HashMap<>();
            if (targetValue != null) replacements.put(indexParam, targetValue);
            if (valueExpr != null) replacements.put(SequenceParameter.Ratio.ordinal(), valueExpr);
            if (elapsedExpr != null) replacements.put(indexParameter, elapsedExpr);
        }
        return e.buildWithValues(replacements);
    }

    /**
     * Builds a₁ = Sₙ·(1 − q)/(1 − qⁿ), the geometric sum solved for the first term, so it also
     * requires q ≠ 1.
     */
    public FormattedRow initialValueFormulaWithTerms(Expression sumExpr, Expression ratioExpr, Expression indexExpr) {
        ExpressionEditor e = new ExpressionEditor(steps);
        e.addToken(parameterSymbol(SequenceParameter.InitialValue.ordinal()));
        // The Sum slot follows " = " and then comes " * ", mirroring geometricSumBuilder with the
        // fraction inverted.
        e.addTokenWithPolicy(" = ", SequenceParameter.Sum.ordinal(), TokenSpan.BracketPolicy.IfNotSimpleOrRoot);
        e.addToken(" * ");
        e.addToken(ExpressionTags.fractionTag);
        e.addToken(ExpressionTags.counterTag);
        e.addToken("1");
        e.addTokenWithPolicy("-", SequenceParameter.Ratio.ordinal(), TokenSpan.BracketPolicy.IfNotSimpleOrRoot);
        e.addToken(ExpressionTags.counterEndTag);
        e.addToken(ExpressionTags.denominatorTag);
        e.addToken("1");
        // In the denominator q is raised to NthIndex, while the numerator has plain 1 − q.
        e.addTokenWithPolicy("-", SequenceParameter.Ratio.ordinal(), TokenSpan.BracketPolicy.IfNotNaturalOrPI);
        e.addTokenWithPolicy(ExpressionTags.powTag, SequenceParameter.NthIndex.ordinal(), TokenSpan.BracketPolicy.IfNotSimpleOrRoot);
        e.addToken(ExpressionTags.powEndTag);
        e.addToken(ExpressionTags.denominatorEndTag);
        e.addToken(ExpressionTags.fractionEndTag);

        // One ratioExpr fills both Ratio slots, and indexExpr fills only the exponent.
        HashMap<Integer, Expression> replacements = null;
        if (sumExpr != null || ratioExpr != null || indexExpr != null) {
            replacements = new HashMap<>();
            if (sumExpr != null) replacements.put(SequenceParameter.Sum.ordinal(), sumExpr);
            if (indexExpr != null) replacements.put(SequenceParameter.NthIndex.ordinal(), indexExpr);
            if (ratioExpr != null) replacements.put(SequenceParameter.Ratio.ordinal(), ratioExpr);
        }
        return e.buildWithValues(replacements);
    }

    /**
     * Symbolic q^(k−1) = a_k/a₁ for the index id in rowParam.
     */
    public FormattedRow initialValueFormulaBy(int rowParam) {
        return nthValueWithTerms(rowParam, null, null, null);
    }

    /**
     * Builds q^(k−1) = a_k/a₁ from an index id, unlike ratioFormulaWithTerms, which takes a
     * term-value id. The exponent slot is indexParam itself.
     */
    public FormattedRow nthValueWithTerms(int indexParam, Expression targetValue, Expression elapsedExpr, Expression valueExpr) {
        // NthIndex pairs with NthValue, and any other id falls to MthValue. For example, MthIndex
        // gives a_m in the numerator.
        int termValuePlaceholder = indexParam == SequenceParameter.NthIndex.ordinal()
                ? SequenceParameter.NthValue.ordinal()
                : SequenceParameter.MthValue.ordinal();

        ExpressionEditor e = new ExpressionEditor(steps);
        e.addToken(parameterSymbol(SequenceParameter.Ratio.ordinal()));
        e.addTokenWithPolicy(ExpressionTags.powTag, indexParam, TokenSpan.BracketPolicy.IfNotSimpleOrRoot);
        e.addToken("-");
        e.addToken("1");
        e.addToken(ExpressionTags.powEndTag);
        e.addToken(" = ");
        e.addToken(ExpressionTags.fractionTag);
        // The numerator slot is the term value matching the index.
        e.addTokenWithPolicy(ExpressionTags.counterTag, termValuePlaceholder, TokenSpan.BracketPolicy.NotDisplay);
        e.addToken(ExpressionTags.counterEndTag);
        e.addTokenWithPolicy(ExpressionTags.denominatorTag, SequenceParameter.InitialValue.ordinal(), TokenSpan.BracketPolicy.NotDisplay);
        e.addToken(ExpressionTags.denominatorEndTag);
        e.addToken(ExpressionTags.fractionEndTag);

        // elapsedExpr fills the term value, targetValue fills a₁ and valueExpr fills q, which is
        // not the order of the parameter list.
        HashMap<Integer, Expression> replacements = null;
        if (elapsedExpr != null || valueExpr != null || targetValue != null) {
            replacements = new HashMap<>();
            if (elapsedExpr != null) replacements.put(termValuePlaceholder, elapsedExpr);
            if (targetValue != null) replacements.put(SequenceParameter.InitialValue.ordinal(), targetValue);
            if (valueExpr != null) replacements.put(SequenceParameter.Ratio.ordinal(), valueExpr);
        }
        return e.buildWithValues(replacements);
    }

    /**
     * Substituted Sₙ = a₁·n with no note.
     */
    public FormattedRow sumFormulaPair(Expression a1Value, Expression nValue) {
        return sumFormulaWithNote(a1Value, nValue, false);
    }

    /**
     * Wzór na sumę n początkowych wyrazów ciągu geometrycznego o ilorazie 1:
     * Sₙ = a₁ · n   (dla q = 1)
     * @param a1Value wartość a₁ (może być null)
     * @param nValue wartość n (może być null)
     * @param showConstraint czy wyświetlić adnotację "dla q = 1"
     */
    public FormattedRow sumFormulaWithNote(Expression a1Value, Expression nValue, boolean showConstraint) {
        // Builds Sₙ = a₁·n. Nothing in it involves q except the optional note.
        ExpressionEditor e = new ExpressionEditor(steps);
        e.addToken(parameterSymbol(SequenceParameter.Sum.ordinal()));
        e.addTokenWithPolicy(" = ", SequenceParameter.InitialValue.ordinal(), TokenSpan.BracketPolicy.IfNotSimpleOrRoot);
        // The multiplication sign is followed by the NthIndex slot, so with a₁ = 5 and n = 3 the
        // row shows S = 5·3.
        e.addTokenWithPolicy(" * ", SequenceParameter.NthIndex.ordinal(), TokenSpan.BracketPolicy.IfNotSimpleOrRoot);
        // The note repeats the layout of the q ≠ 1 note in geometricSumBuilder, with Equal in
        // place of NotEqual.
        if (showConstraint) {
            e.addToken("    ");
            e.addToken(Translator.translate("dla"));
            e.addTokenRanged(" ", SequenceParameter.Ratio.ordinal());
            e.addToken(operatorSymbol(Relation.Equal));
            e.addToken("1");
        }

        // The Ratio slot in the note is not substitutable here, so it always shows the symbol.
        HashMap<Integer, Expression> replacements = null;
        if (a1Value != null || nValue != null) {
            replacements = new HashMap<>();
            if (a1Value != null) replacements.put(SequenceParameter.InitialValue.ordinal(), a1Value);
            if (nValue != null) replacements.put(SequenceParameter.NthIndex.ordinal(), nValue);
        }
        return e.buildWithValues(replacements);
    }

    /**
     * Builds a_k = a₁·q^(k−1). With includeBase the left side and " = " are omitted, and the row
     * starts at the a₁ slot, so it can follow an existing equation.
     */
    public FormattedRow termFormulaWithNote(int indexParam, Expression a1Value, Expression nValue, Expression rValue, boolean includeBase) {
        // NthValue selects NthIndex, and any other id selects MthIndex.
        int indexParameter = indexParam == SequenceParameter.NthValue.ordinal()
                ? SequenceParameter.NthIndex.ordinal()
                : SequenceParameter.MthIndex.ordinal();

        ExpressionEditor e = new ExpressionEditor(steps);
        // The empty literal adds only the InitialValue slot.
        if (includeBase) {
            e.addTokenWithPolicy("", SequenceParameter.InitialValue.ordinal(), TokenSpan.BracketPolicy.IfNotSimpleOrRoot);
        } else {
            e.addToken(parameterSymbol(indexParam));
            e.addTokenWithPolicy(" = ", SequenceParameter.InitialValue.ordinal(), TokenSpan.BracketPolicy.IfNotSimpleOrRoot);
        }
        // q is the base of the power, so it uses IfNotNaturalOrPI like the other bases.
        e.addTokenWithPolicy("*", SequenceParameter.Ratio.ordinal(), TokenSpan.BracketPolicy.IfNotNaturalOrPI);
        e.addTokenWithPolicy(ExpressionTags.powTag, indexParameter, TokenSpan.BracketPolicy.IfNotSimpleOrRoot);
        e.addToken("-");
        e.addToken("1");
        e.addToken(ExpressionTags.powEndTag);

        // nValue fills the selected index. For example, a₁ = 2, q = 3 and n = 4 give 2·3^(4−1).
        HashMap<Integer, Expression> replacements = null;
        if (a1Value != null || rValue != null || nValue != null) {
            replacements = new HashMap<>();
            if (a1Value != null) replacements.put(SequenceParameter.InitialValue.ordinal(), a1Value);
            if (rValue != null) replacements.put(SequenceParameter.Ratio.ordinal(), rValue);
            if (nValue != null) replacements.put(indexParameter, nValue);
        }
        return e.buildWithValues(replacements);
    }

    /**
     * Symbolic 1 + log form for the index id in indexParam.
     */
    public FormattedRow termFormulaBy(int indexParam) {
        return logTermFormula(indexParam, (Expression) null, (Expression) null, (Expression) null);
    }

    /**
     * Builds one term from the other: a_n = a_m·q^(n−m) for NthValue, and a_m = a_n·q^(m−n)
     * otherwise.
     */
    public FormattedRow mixedTermsFormula(int targetIndexParam, Expression baseTargetValue, Expression baseTargetIndex, Expression targetIndexValue, Expression rValue) {
        // The target's own index, used as the positive part of the exponent.
        int indexValue = targetIndexParam == SequenceParameter.NthValue.ordinal()
                ? SequenceParameter.NthIndex.ordinal()
                : SequenceParameter.MthIndex.ordinal();
        // The other index, subtracted in the exponent.
        int baseIndexParam = targetIndexParam == SequenceParameter.NthValue.ordinal()
                ? SequenceParameter.MthIndex.ordinal()
                : SequenceParameter.NthIndex.ordinal();
        // The known term's value, multiplied by the power.
        int baseTermValue = targetIndexParam == SequenceParameter.NthValue.ordinal()
                ? SequenceParameter.MthValue.ordinal()
                : SequenceParameter.NthValue.ordinal();

        ExpressionEditor e = new ExpressionEditor(steps);
        e.addToken(parameterSymbol(targetIndexParam));
        // The base term's slot comes right after " = ".
        e.addTokenWithPolicy(" = ", baseTermValue, TokenSpan.BracketPolicy.IfNotSimpleOrRoot);
        e.addTokenWithPolicy("*", SequenceParameter.Ratio.ordinal(), TokenSpan.BracketPolicy.IfNotNaturalOrPI);
        e.addTokenWithPolicy(ExpressionTags.powTag, indexValue, TokenSpan.BracketPolicy.IfNotSimpleOrRoot);
        e.addTokenWithPolicy("-", baseIndexParam, TokenSpan.BracketPolicy.IfNotSimpleOrRoot);
        e.addToken(ExpressionTags.powEndTag);

        // Each of the four values maps to one slot. With a_m = 4, q = 2, n = 5 and m = 3, the row
        // reads a_n = 4·2^(5−3).
        HashMap<Integer, Expression> replacements = null;
        if (baseTargetValue != null || rValue != null || baseTargetIndex != null || targetIndexValue != null) {
            replacements = new HashMap<>();
            if (baseTargetValue != null) replacements.put(baseTermValue, baseTargetValue);
            if (rValue != null) replacements.put(SequenceParameter.Ratio.ordinal(), rValue);
            if (baseTargetIndex != null) replacements.put(baseIndexParam, baseTargetIndex);
            if (targetIndexValue != null) replacements.put(indexValue, targetIndexValue);
        }
        return e.buildWithValues(replacements);
    }

    /**
     * Builds k = 1 + log_q(a_k/a₁), the term formula solved for the index given by indexParam.
     */
    public FormattedRow logTermFormula(int indexParam, Expression a1Value, Expression nValue, Expression rValue) {
        // NthIndex selects NthValue, and any other id selects MthValue.
        int termValuePlaceholder = indexParam == SequenceParameter.NthIndex.ordinal()
                ? SequenceParameter.NthValue.ordinal()
                : SequenceParameter.MthValue.ordinal();

        ExpressionEditor e = new ExpressionEditor(steps);
        e.addToken(parameterSymbol(indexParam));
        e.addToken(" = ");
        e.addToken("1");
        e.addToken(" + ");
        e.addToken("log");
        e.addToken(ExpressionTags.subTag);
        // The Ratio slot sits in the log subscript. The literal tokens around it and after the
        // fraction are emitted as written.
        e.addTokenWithPolicy("l", SequenceParameter.Ratio.ordinal(), TokenSpan.BracketPolicy.NotDisplay);
        e.addToken("l");
        e.addToken(ExpressionTags.subEndTag);
        e.addToken("l");
        e.addToken(ExpressionTags.fractionTag);
        e.addTokenWithPolicy(ExpressionTags.counterTag, termValuePlaceholder, TokenSpan.BracketPolicy.NotDisplay);
        e.addToken(ExpressionTags.counterEndTag);
        e.addTokenWithPolicy(ExpressionTags.denominatorTag, SequenceParameter.InitialValue.ordinal(), TokenSpan.BracketPolicy.NotDisplay);
        e.addToken(ExpressionTags.denominatorEndTag);
        e.addToken(ExpressionTags.fractionEndTag);
        e.addToken("l");

        // nValue fills the term value in the numerator, a1Value fills the denominator's a₁ and
        // rValue fills q.
        HashMap<Integer, Expression> replacements = null;
        if (nValue != null || rValue != null || a1Value != null) {
            replacements = new HashMap<>();
            if (nValue != null) replacements.put(termValuePlaceholder, nValue);
            if (a1Value != null) replacements.put(SequenceParameter.InitialValue.ordinal(), a1Value);
            if (rValue != null) replacements.put(SequenceParameter.Ratio.ordinal(), rValue);
        }
        return e.buildWithValues(replacements);
    }

    /**
     * Builds a shorter form, k = 1 + log with q in the subscript, followed by the term-value slot
     * added with the closing subscript tag, with no fraction.
     */
    public FormattedRow logTermFormulaShort(int indexParam, Expression a1Value, Expression rValue) {
        int termValuePlaceholder = indexParam == SequenceParameter.NthIndex.ordinal()
                ? SequenceParameter.NthValue.ordinal()
                : SequenceParameter.MthValue.ordinal();

        ExpressionEditor e = new ExpressionEditor(steps);
        e.addToken(parameterSymbol(indexParam));
        e.addToken(" = ");
        e.addToken("1");
        e.addToken(" + ");
        e.addToken("log");
        // Here the Ratio slot is attached to the opening subscript tag with IfNotSimpleOrRoot,
        // unlike the NotDisplay policy in logTermFormula.
        e.addTokenWithPolicy(ExpressionTags.subTag, SequenceParameter.Ratio.ordinal(), TokenSpan.BracketPolicy.IfNotSimpleOrRoot);
        // The term-value slot is added with the closing subscript tag.
        e.addTokenWithPolicy(ExpressionTags.subEndTag, termValuePlaceholder, TokenSpan.BracketPolicy.NotDisplay);

        // a1Value fills the term-value slot, not InitialValue, so this form never shows a₁.
        HashMap<Integer, Expression> replacements = null;
        if (a1Value != null || rValue != null) {
            replacements = new HashMap<>();
            if (a1Value != null) replacements.put(termValuePlaceholder, a1Value);
            if (rValue != null) replacements.put(SequenceParameter.Ratio.ordinal(), rValue);
        }
        return e.buildWithValues(replacements);
    }

    /**
     * Builds q^(k−j) = a_k/a_j, relating two terms without a₁. k is termIndexParam, and j is the
     * other index.
     */
    public FormattedRow mixedTermFormula(int termIndexParam, Expression a1Value, Expression nValue, Expression kValue, Expression rValue) {
        // NthIndex as the term index makes MthIndex the other index, and any other id makes
        // NthIndex the other.
        int otherIndexParam = termIndexParam == SequenceParameter.NthIndex.ordinal()
                ? SequenceParameter.MthIndex.ordinal()
                : SequenceParameter.NthIndex.ordinal();
        // The other index's term value, used as the denominator.
        int otherTermValue = termIndexParam == SequenceParameter.NthIndex.ordinal()
                ? SequenceParameter.MthValue.ordinal()
                : SequenceParameter.NthValue.ordinal();
        // The term value of termIndexParam's own index, used as the numerator.
        int termValuePlaceholder = termIndexParam == SequenceParameter.NthIndex.ordinal()
                ? SequenceParameter.NthValue.ordinal()
                : SequenceParameter.MthValue.ordinal();

        ExpressionEditor e = new ExpressionEditor(steps);
        e.addToken(parameterSymbol(SequenceParameter.Ratio.ordinal()));
        // The exponent is termIndexParam's slot minus the other index's slot.
        e.addTokenWithPolicy(ExpressionTags.powTag, termIndexParam, TokenSpan.BracketPolicy.IfNotSimpleOrRoot);
        e.addTokenWithPolicy("-", otherIndexParam, TokenSpan.BracketPolicy.IfNotSimpleOrRoot);
        e.addToken(ExpressionTags.powEndTag);
        e.addToken(" = ");
        e.addToken(ExpressionTags.fractionTag);
        e.addTokenWithPolicy(ExpressionTags.counterTag, termValuePlaceholder, TokenSpan.BracketPolicy.NotDisplay);
        e.addToken(ExpressionTags.counterEndTag);
        e.addTokenWithPolicy(ExpressionTags.denominatorTag, otherTermValue, TokenSpan.BracketPolicy.NotDisplay);
        e.addToken(ExpressionTags.denominatorEndTag);
        e.addToken(ExpressionTags.fractionEndTag);

        // a1Value fills the numerator term, kValue the denominator term, nValue the own index and
        // rValue the other index. For example, a_n = 12, a_m = 3, n = 5 and m = 3 give q^(5−3) =
        // 12/3.
        HashMap<Integer, Expression> replacements = null;
        if (a1Value != null || kValue != null || nValue != null || rValue != null) {
            replacements = new HashMap<>();
            if (a1Value != null) replacements.put(termValuePlaceholder, a1Value);
            if (kValue != null) replacements.put(otherTermValue, kValue);
            if (nValue != null) replacements.put(termIndexParam, nValue);
            if (rValue != null) replacements.put(otherIndexParam, rValue);
        }
        return e.buildWithValues(replacements);
    }
}
