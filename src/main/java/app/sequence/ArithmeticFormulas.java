/*
 * Builds display rows for arithmetic-sequence formulas. Each builder lays out tokens in a new
 * ExpressionEditor: fraction, counter and denominator tags, operators, and slots keyed by
 * ArithmeticQuantity ordinals, each with a bracket policy. It then puts any given expressions into
 * a map under the same ordinals and returns the FormattedRow from buildWithValues. The static
 * helpers produce the label map and the SolutionSteps table of symbols and colors that use those
 * ordinals. The short methods pass nulls to a fuller builder to get the bare symbolic form, and
 * the int index parameter picks the n or m variant, or the a₁ or aₙ variant.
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

import java.util.LinkedHashMap;

/**
 * Every builder hands the inherited steps to a new ExpressionEditor, and most take the left-hand
 * symbol from getSymbol; both come from the ExpressionFormatter base.
 */
public class ArithmeticFormulas extends ExpressionFormatter {
    /**
     * Every key used below is an ArithmeticQuantity ordinal, the same keys that
     * createParameterTable and getParameterLabels produce.
     */
    public ArithmeticFormulas(SolutionSteps steps, LinkedHashMap<Integer, String> labels) {
        this.steps = steps;
        this.labels = labels;
    }

    /**
     * Maps each quantity ordinal to a translated caption and builds a fresh map on each call;
     * LinkedHashMap iterates in the order of the put calls. The two index captions are the
     * translated word followed by " n" or " m".
     */
    public static LinkedHashMap<Integer, String> getParameterLabels() {
        LinkedHashMap<Integer, String> pr = new LinkedHashMap<>();
        pr.put(ArithmeticQuantity.InitialValue.ordinal(), Translator.translate("Pierwszy wyraz"));
        pr.put(ArithmeticQuantity.Difference.ordinal(), Translator.translate("Różnica między kolejnymi wyrazami"));
        pr.put(ArithmeticQuantity.NthIndex.ordinal(), Translator.translate("Indeks") + " n");
        pr.put(ArithmeticQuantity.NthValue.ordinal(), Translator.translate("N-ty wyraz"));
        pr.put(ArithmeticQuantity.Sum.ordinal(), Translator.translate("Suma n początkowych wyrazów"));
        pr.put(ArithmeticQuantity.MthIndex.ordinal(), Translator.translate("Indeks") + " m");
        pr.put(ArithmeticQuantity.MthValue.ordinal(), Translator.translate("M-ty wyraz"));
        pr.put(ArithmeticQuantity.GeneralFormula.ordinal(), Translator.translate("Wzór ogólny"));
        return pr;
    }

    /**
     * Registers one step per quantity: its ordinal, the pieces of its symbol and a color. The
     * symbol strings also pass through Translator.translate.
     */
    public static SolutionSteps createParameterTable() {
        SolutionSteps st = new SolutionSteps();
        st.addStep(ArithmeticQuantity.InitialValue.ordinal(), new String[]{Translator.translate("a₁")}, SeriesColors.orange());
        st.addStep(ArithmeticQuantity.Difference.ordinal(), new String[]{Translator.translate("r")}, SeriesColors.lightGreen());
        st.addStep(ArithmeticQuantity.NthIndex.ordinal(), new String[]{Translator.translate("n")}, SeriesColors.lightBlue());
        // A subscripted symbol is split into pieces: the base letter, subTag, the subscript and
        // subEndTag, giving a with subscript n.
        st.addStep(ArithmeticQuantity.NthValue.ordinal(), new String[]{Translator.translate("a"), ExpressionTags.subTag, "n", ExpressionTags.subEndTag}, SeriesColors.orange());
        st.addStep(ArithmeticQuantity.Sum.ordinal(), new String[]{Translator.translate("S"), ExpressionTags.subTag, "n", ExpressionTags.subEndTag}, SeriesColors.red());
        st.addStep(ArithmeticQuantity.MthIndex.ordinal(), new String[]{Translator.translate("m")}, SeriesColors.lightBlue());
        st.addStep(ArithmeticQuantity.MthValue.ordinal(), new String[]{Translator.translate("a"), ExpressionTags.subTag, "m", ExpressionTags.subEndTag}, SeriesColors.orange());
        st.addStep(ArithmeticQuantity.GeneralFormula.ordinal(), new String[]{Translator.translate("Wzór")}, SeriesColors.violet());
        return st;
    }

    /**
     * Builds n = 2·Sₙ / (a₁ + aₙ). With Sₙ = 30, a₁ = 2 and aₙ = 10, the result is 60 / 12 = 5.
     */
    public FormattedRow nIndexFromSum(Expression sum, Expression initialValue, Expression nthValue) {
        ExpressionEditor ed = new ExpressionEditor(steps);
        ed.addToken(getSymbol(ArithmeticQuantity.NthIndex.ordinal()));
        ed.addToken(" = ");
        ed.addToken(ExpressionTags.FRACTION_TAG);
        ed.addToken(ExpressionTags.COUNTER_TAG);
        ed.addToken("2");
        // addTokenWithPolicy appends the text and then the slot keyed by the given ordinal, and
        // the policy governs brackets around that slot's value. NotDisplay is used only where the
        // slot opens a counter, a denominator or a side of the equation.
        ed.addTokenWithPolicy("*", ArithmeticQuantity.Sum.ordinal(), TokenSpan.BracketPolicy.IfNotSimpleOrRoot);
        ed.addToken(ExpressionTags.COUNTER_END_TAG);
        // The denominator opens with the a₁ slot, so the fraction bar groups a₁ + aₙ and the sum
        // needs no literal bracket.
        ed.addTokenWithPolicy(ExpressionTags.DENOMINATOR_TAG, ArithmeticQuantity.InitialValue.ordinal(), TokenSpan.BracketPolicy.NotDisplay);
        ed.addTokenWithPolicy(" + ", ArithmeticQuantity.NthValue.ordinal(), TokenSpan.BracketPolicy.IfNotSimpleOrRoot);
        ed.addToken(ExpressionTags.DENOMINATOR_END_TAG);
        ed.addToken(ExpressionTags.FRACTION_END_TAG);

        // args stays null when all three values are null, which is the path nIndexFormula takes.
        // Otherwise each non-null value goes in under the same ordinal its slot uses, and a null
        // value simply leaves its key out.
        java.util.HashMap<Integer, Expression> args = null;
        if (initialValue != null || nthValue != null || sum != null) {
            args = new java.util.HashMap<>();
            if (initialValue != null)
                args.put(ArithmeticQuantity.InitialValue.ordinal(), initialValue);
            if (sum != null)
                args.put(ArithmeticQuantity.Sum.ordinal(), sum);
            if (nthValue != null)
                args.put(ArithmeticQuantity.NthValue.ordinal(), nthValue);
        }
        return ed.buildWithValues(args);
    }


    /**
     * Builds Sₙ = (a₁ + aₙ) / 2 · n. With a₁ = 2, aₙ = 10 and n = 5, the result is 12 / 2 · 5 =
     * 30.
     */
    public FormattedRow sumFromTerms(Expression initialValue, Expression nthValue, Expression nthIndex) {
        ExpressionEditor ed = new ExpressionEditor(steps);
        ed.addToken(getSymbol(ArithmeticQuantity.Sum.ordinal()));
        ed.addToken(" = ");
        ed.addToken(ExpressionTags.FRACTION_TAG);
        ed.addTokenWithPolicy(ExpressionTags.COUNTER_TAG, ArithmeticQuantity.InitialValue.ordinal(), TokenSpan.BracketPolicy.NotDisplay);
        ed.addTokenWithPolicy(" + ", ArithmeticQuantity.NthValue.ordinal(), TokenSpan.BracketPolicy.IfNotSimpleOrRoot);
        ed.addToken(ExpressionTags.COUNTER_END_TAG);
        ed.addToken(ExpressionTags.DENOMINATOR_TAG);
        ed.addToken("2");
        ed.addToken(ExpressionTags.DENOMINATOR_END_TAG);
        ed.addToken(ExpressionTags.FRACTION_END_TAG);
        // The n factor comes after FRACTION_END_TAG, outside the fraction, so it multiplies the
        // whole quotient.
        ed.addTokenWithPolicy(" * ", ArithmeticQuantity.NthIndex.ordinal(), TokenSpan.BracketPolicy.IfNotSimpleOrRoot);

        // The map is filled in a different order than the slots appear; this has no effect,
        // because values are matched to slots by key.
        java.util.HashMap<Integer, Expression> args = null;
        if (initialValue != null || nthValue != null || nthIndex != null) {
            args = new java.util.HashMap<>();
            if (initialValue != null)
                args.put(ArithmeticQuantity.InitialValue.ordinal(), initialValue);
            if (nthIndex != null)
                args.put(ArithmeticQuantity.NthIndex.ordinal(), nthIndex);
            if (nthValue != null)
                args.put(ArithmeticQuantity.NthValue.ordinal(), nthValue);
        }
        return ed.buildWithValues(args);
    }


    /**
     * Builds a₁ = aₙ − (n − 1)·r, where index picks the term slot and diffIndex picks the matching
     * n or m. With aₙ = 10, n = 5 and r = 2, the result is 10 − 4·2 = 2.
     */
    public FormattedRow termFromDifference(int index, Expression indexValue, Expression initialValue, Expression difference) {
        // Any index other than NthValue's ordinal selects MthIndex, so MthValue and any other
        // ordinal get the same pairing.
        int diffIndex = (index == ArithmeticQuantity.NthValue.ordinal() ? ArithmeticQuantity.NthIndex : ArithmeticQuantity.MthIndex).ordinal();
        ExpressionEditor ed = new ExpressionEditor(steps);
        ed.addToken(getSymbol(ArithmeticQuantity.InitialValue.ordinal()));
        ed.addTokenWithPolicy(" = ", index, TokenSpan.BracketPolicy.NotDisplay);
        // This minus is a plain token before the literal bracket, so the whole bracketed product
        // is subtracted; the literal brackets are separate from the slot's bracket policy.
        ed.addToken("-");
        ed.addTokenWithPolicy("(", diffIndex, TokenSpan.BracketPolicy.IfNotSimpleOrRoot);
        ed.addToken("-");
        ed.addToken("1");
        ed.addToken(")");
        ed.addTokenWithPolicy("*", ArithmeticQuantity.Difference.ordinal(), TokenSpan.BracketPolicy.IfNotSimpleOrRoot);

        java.util.HashMap<Integer, Expression> vals = null;
        if (indexValue != null || difference != null || initialValue != null) {
            vals = new java.util.HashMap<>();
            // indexValue goes under index (the term slot), difference under r, and initialValue
            // under diffIndex (the n or m slot).
            if (indexValue != null)
                vals.put(index, indexValue);
            if (difference != null)
                vals.put(ArithmeticQuantity.Difference.ordinal(), difference);
            if (initialValue != null)
                vals.put(diffIndex, initialValue);

        }
        return ed.buildWithValues(vals);

    }

    /**
     * Gives the bare form of valueRelationWithArgs, the index from term, a₁ and r, with no values
     * filled in.
     */
    public FormattedRow relationForIndex(int index) {
        return valueRelationWithArgs(index, null, null, null);
    }

    /**
     * Builds a₁ = 2·Sₙ / n − aₙ when paramIndex is InitialValue, and otherwise the given symbol =
     * 2·Sₙ / n − a₁. With Sₙ = 30, n = 5 and aₙ = 10, the result is 60 / 5 − 10 = 2.
     */
    public FormattedRow initialValueFromSum(int paramIndex, Expression sum, Expression nthValue, Expression indexValue) {
        // nIndex selects the other of the two terms, the one that is subtracted.
        int nIndex = (paramIndex == ArithmeticQuantity.InitialValue.ordinal() ? ArithmeticQuantity.NthValue : ArithmeticQuantity.InitialValue).ordinal();
        ExpressionEditor ed = new ExpressionEditor(steps);
        ed.addToken(getSymbol(paramIndex));
        ed.addToken(" = ");
        ed.addToken(ExpressionTags.FRACTION_TAG);
        ed.addToken(ExpressionTags.COUNTER_TAG);
        ed.addToken("2");
        ed.addTokenWithPolicy("*", ArithmeticQuantity.Sum.ordinal(), TokenSpan.BracketPolicy.IfNotSimpleOrRoot);
        ed.addToken(ExpressionTags.COUNTER_END_TAG);
        ed.addTokenWithPolicy(ExpressionTags.DENOMINATOR_TAG, ArithmeticQuantity.NthIndex.ordinal(), TokenSpan.BracketPolicy.NotDisplay);
        ed.addToken(ExpressionTags.DENOMINATOR_END_TAG);
        ed.addToken(ExpressionTags.FRACTION_END_TAG);
        // The subtracted term comes after the fraction end, so it is subtracted from the quotient
        // and is not part of the denominator.
        ed.addTokenWithPolicy(" - ", nIndex, TokenSpan.BracketPolicy.IfNotSimpleOrRoot);
        java.util.HashMap<Integer, Expression> vals = null;
        if (sum != null || nthValue != null || indexValue != null) {
            vals = new java.util.HashMap<>();
            if (sum != null)
                vals.put(ArithmeticQuantity.Sum.ordinal(), sum);
            if (indexValue != null)
                vals.put(ArithmeticQuantity.NthIndex.ordinal(), indexValue);
            // nthValue fills whichever term nIndex chose, so it fills the a₁ slot when the
            // left-hand side is not a₁.
            if (nthValue != null)
                vals.put(nIndex, nthValue);
        }
        return ed.buildWithValues(vals);
    }


    /**
     * Passes nulls for every value, so buildWithValues receives a null map.
     */
    public FormattedRow nIndexFormula() {
        return nIndexFromSum((Expression) null, (Expression) null, (Expression) null);
    }

    public FormattedRow sumFormula() {
        return sumFromTerms(null, null, null);
    }

    /**
     * Passes five nulls to mthTermFormula, giving its symbolic aₙ-from-aₘ form for the chosen
     * index.
     */
    public FormattedRow termFormulaFor(int index) {
        return mthTermFormula(index, null, null, null, null);
    }


    /**
     * Rearranges the arguments. difference lands in sumFormulaFull's nthValue parameter, which
     * that method stores under Difference; indexValue goes to NthIndex; and the last argument is
     * null, so Sum gets no value.
     */
    public FormattedRow sumFormulaWithArgs(int index, Expression firstValue, Expression indexValue, Expression difference) {
        return sumFormulaFull(index, firstValue, difference, indexValue, null);
    }

    /**
     * Gives the symbolic sum built from a₁ or aₙ and r, depending on index.
     */
    public FormattedRow differenceRelation(int index) {
        return sumFormulaWithArgs(index, null, null, null);
    }

    /**
     * Gives the symbolic term built from the sum, n and the other term.
     */
    public FormattedRow ratioRelation(int index) {
        return initialValueFromSum(index, null, null, null);
    }

    /**
     * Builds a₁ = Sₙ/n − (n − 1)·r/2 when index is InitialValue, and otherwise the given term =
     * Sₙ/n + (n − 1)·r/2. With Sₙ = 30, n = 5 and r = 2, this gives 6 − 4 = 2 for a₁ and 6 + 4 =
     * 10 for aₙ.
     */
    public FormattedRow differenceFormula(int index, Expression sum, Expression difference, Expression indexValue) {
        ExpressionEditor ed = new ExpressionEditor(steps);

        ed.addToken(getSymbol(index));
        ed.addToken(" = ");
        ed.addToken(ExpressionTags.FRACTION_TAG);
        ed.addTokenWithPolicy(ExpressionTags.COUNTER_TAG, ArithmeticQuantity.Sum.ordinal(), TokenSpan.BracketPolicy.NotDisplay);
        ed.addToken(ExpressionTags.COUNTER_END_TAG);
        ed.addTokenWithPolicy(ExpressionTags.DENOMINATOR_TAG, ArithmeticQuantity.NthIndex.ordinal(), TokenSpan.BracketPolicy.NotDisplay);
        ed.addToken(ExpressionTags.DENOMINATOR_END_TAG);
        ed.addToken(ExpressionTags.FRACTION_END_TAG);
        // Only the sign and the left-hand symbol depend on index; every slot uses a fixed ordinal.
        if (index == ArithmeticQuantity.InitialValue.ordinal()) ed.addToken(" - ");
        else ed.addToken(" + ");
        ed.addToken(ExpressionTags.FRACTION_TAG);
        ed.addToken(ExpressionTags.COUNTER_TAG);
        // Both the first denominator and this bracket use the NthIndex key, and the map holds at
        // most one entry per key.
        ed.addTokenWithPolicy("(", ArithmeticQuantity.NthIndex.ordinal(), TokenSpan.BracketPolicy.IfNotSimpleOrRoot);
        ed.addToken("-");
        ed.addToken("1");
        ed.addToken(")");
        ed.addTokenWithPolicy("*", ArithmeticQuantity.Difference.ordinal(), TokenSpan.BracketPolicy.IfNotSimpleOrRoot);
        ed.addToken(ExpressionTags.COUNTER_END_TAG);
        ed.addToken(ExpressionTags.DENOMINATOR_TAG);
        ed.addToken("2");
        ed.addToken(ExpressionTags.DENOMINATOR_END_TAG);
        ed.addToken(ExpressionTags.FRACTION_END_TAG);
        java.util.HashMap<Integer, Expression> args = null;
        if (sum != null || difference != null || indexValue != null) {
            args = new java.util.HashMap<>();
            if (sum != null)
                args.put(ArithmeticQuantity.Sum.ordinal(), sum);
            if (indexValue != null)
                args.put(ArithmeticQuantity.NthIndex.ordinal(), indexValue);
            if (difference != null)
                args.put(ArithmeticQuantity.Difference.ordinal(), difference);
        }

        return ed.buildWithValues(args);
    }


    /**
     * Builds aₙ = a₁ + (n − 1)·r, or the same with aₘ and m when index is not NthValue. With a₁ =
     * 2, n = 5 and r = 2, the result is 2 + 8 = 10.
     */
    public FormattedRow ratioFormula(int index, Expression firstValue, Expression nthIndex, Expression difference) {
        int tmpIndex = (index == ArithmeticQuantity.NthValue.ordinal() ? ArithmeticQuantity.NthIndex : ArithmeticQuantity.MthIndex).ordinal();
        ExpressionEditor ed = new ExpressionEditor(steps);

        ed.addToken(getSymbol(index));
        ed.addTokenWithPolicy(" = ", ArithmeticQuantity.InitialValue.ordinal(), TokenSpan.BracketPolicy.NotDisplay);
        ed.addToken("+");
        ed.addTokenWithPolicy("(", tmpIndex, TokenSpan.BracketPolicy.IfNotSimpleOrRoot);
        ed.addToken("-");
        ed.addToken("1");
        ed.addToken(")");
        ed.addTokenWithPolicy("*", ArithmeticQuantity.Difference.ordinal(), TokenSpan.BracketPolicy.IfNotSimpleOrRoot);
        java.util.HashMap<Integer, Expression> args = null;
        if (firstValue != null || nthIndex != null || difference != null) {
            args = new java.util.HashMap<>();
            if (firstValue != null)
                args.put(ArithmeticQuantity.InitialValue.ordinal(), firstValue);
            if (difference != null)
                args.put(ArithmeticQuantity.Difference.ordinal(), difference);
            // nthIndex fills tmpIndex, which is the m slot in the aₘ case.
            if (nthIndex != null)
                args.put(tmpIndex, nthIndex);
        }
        return ed.buildWithValues(args);
    }


    /**
     * Gives the symbolic a₁ or aₙ built from Sₙ, n and r.
     */
    public FormattedRow nthTermRelation(int index) {
        return differenceFormula(index, null, null, null);
    }

    /**
     * Gives the symbolic term built from a₁, its index and r.
     */
    public FormattedRow nthRatioRelation(int index) {
        return ratioFormula(index, null, null, null);
    }

    /**
     * Builds aₙ = aₘ + (n − m)·r when index is NthValue, and otherwise aₘ = aₙ + (m − n)·r. With
     * aₘ = 4, n = 5, m = 2 and r = 2, the result is 4 + 3·2 = 10.
     */
    public FormattedRow mthTermFormula(int index, Expression nthValue, Expression mthValue, Expression nthIndex, Expression difference) {
        // The three ternaries swap n and m together, so the left-hand term's own index comes first
        // in the bracket and the other term's index is subtracted.
        int firstIndex = (index == ArithmeticQuantity.NthValue.ordinal() ? ArithmeticQuantity.NthIndex : ArithmeticQuantity.MthIndex).ordinal();
        int secondIndex = (index == ArithmeticQuantity.NthValue.ordinal() ? ArithmeticQuantity.MthIndex : ArithmeticQuantity.NthIndex).ordinal();
        int otherValueIndex = (index == ArithmeticQuantity.NthValue.ordinal() ? ArithmeticQuantity.MthValue : ArithmeticQuantity.NthValue).ordinal();
        ExpressionEditor ed = new ExpressionEditor(steps);
        ed.addToken(getSymbol(index));
        ed.addTokenWithPolicy(" = ", otherValueIndex, TokenSpan.BracketPolicy.NotDisplay);
        ed.addToken("+");
        ed.addTokenWithPolicy("(", firstIndex, TokenSpan.BracketPolicy.IfNotSimpleOrRoot);
        // The minus is the second slot's token, so it sits between the two index slots inside the
        // literal brackets.
        ed.addTokenWithPolicy("-", secondIndex, TokenSpan.BracketPolicy.IfNotSimpleOrRoot);
        ed.addToken(")");
        ed.addTokenWithPolicy("*", ArithmeticQuantity.Difference.ordinal(), TokenSpan.BracketPolicy.IfNotSimpleOrRoot);
        java.util.HashMap<Integer, Expression> args = null;
        if (nthValue != null || difference != null || mthValue != null || nthIndex != null) {
            args = new java.util.HashMap<>();
            // Keys follow position in the formula: nthValue fills the other term, nthIndex the
            // first index in the bracket and mthValue the subtracted index.
            if (nthValue != null)
                args.put(otherValueIndex, nthValue);
            if (difference != null)
                args.put(ArithmeticQuantity.Difference.ordinal(), difference);
            if (nthIndex != null)
                args.put(firstIndex, nthIndex);
            if (mthValue != null)
                args.put(secondIndex, mthValue);
        }

        return ed.buildWithValues(args);
    }


    /**
     * Builds r = (aₙ − a₁) / (n − 1) when index is NthValue, and the same with aₘ and m otherwise.
     * Index and nIndex key both the slots and the map below. With aₙ = 10, a₁ = 2 and n = 5 the result is 8 / 4
     * = 2.
     */
    public FormattedRow differenceFromTerms(int index, Expression difference, Expression nthValue, Expression nthIndex) {
        int nIndex = (index == ArithmeticQuantity.NthValue.ordinal() ? ArithmeticQuantity.NthIndex : ArithmeticQuantity.MthIndex).ordinal();
        ExpressionEditor ed = new ExpressionEditor(steps);
        ed.addToken(getSymbol(ArithmeticQuantity.Difference.ordinal()));
        ed.addToken(" = ");
        ed.addToken(ExpressionTags.FRACTION_TAG);
        ed.addTokenWithPolicy(ExpressionTags.COUNTER_TAG, index, TokenSpan.BracketPolicy.NotDisplay);
        ed.addTokenWithPolicy(" - ", ArithmeticQuantity.InitialValue.ordinal(), TokenSpan.BracketPolicy.IfNotSimpleOrRoot);
        ed.addToken(ExpressionTags.COUNTER_END_TAG);
        ed.addTokenWithPolicy(ExpressionTags.DENOMINATOR_TAG, nIndex, TokenSpan.BracketPolicy.NotDisplay);
        // The − 1 follows the n or m slot inside the denominator, so n − 1 needs no literal
        // bracket.
        ed.addToken("-");
        ed.addToken("1");
        ed.addToken(ExpressionTags.DENOMINATOR_END_TAG);
        ed.addToken(ExpressionTags.FRACTION_END_TAG);
        java.util.HashMap<Integer, Expression> args = null;
        if (difference != null || nthValue != null || nthIndex != null) {
            args = new java.util.HashMap<>();
            // difference fills the term slot under index, nthValue the a₁ slot and nthIndex the n
            // or m slot.
            if (difference != null)
                args.put(index, difference);
            if (nthValue != null)
                args.put(ArithmeticQuantity.InitialValue.ordinal(), nthValue);
            if (nthIndex != null)
                args.put(nIndex, nthIndex);
        }
        return ed.buildWithValues(args);
    }

    /**
     * Gives the symbolic r built from a term, a₁ and its index.
     */
    public FormattedRow valueRelation(int index) {
        return differenceFromTerms(index, null, null, null);
    }

    /**
     * Builds n = (aₙ − a₁)/r + 1 when index is NthIndex, and otherwise m = (aₘ − a₁)/r + 1. With
     * aₙ = 10, a₁ = 2 and r = 2, the result is 8 / 2 + 1 = 5.
     */
    public FormattedRow valueRelationWithArgs(int index, Expression difference, Expression nthValue, Expression nthIndex) {
        // Here nIndex selects a term value, not an index: NthValue for n and MthValue otherwise.
        int nIndex = (index == ArithmeticQuantity.NthIndex.ordinal() ? ArithmeticQuantity.NthValue : ArithmeticQuantity.MthValue).ordinal();
        ExpressionEditor ed = new ExpressionEditor(steps);
        ed.addToken(getSymbol(index));
        ed.addToken(" = ");
        ed.addToken(ExpressionTags.FRACTION_TAG);
        ed.addTokenWithPolicy(ExpressionTags.COUNTER_TAG, nIndex, TokenSpan.BracketPolicy.NotDisplay);
        ed.addTokenWithPolicy(" - ", ArithmeticQuantity.InitialValue.ordinal(), TokenSpan.BracketPolicy.IfNotSimpleOrRoot);
        ed.addToken(ExpressionTags.COUNTER_END_TAG);
        ed.addTokenWithPolicy(ExpressionTags.DENOMINATOR_TAG, ArithmeticQuantity.Difference.ordinal(), TokenSpan.BracketPolicy.NotDisplay);
        ed.addToken(ExpressionTags.DENOMINATOR_END_TAG);
        ed.addToken(ExpressionTags.FRACTION_END_TAG);
        // The + 1 comes after the fraction end, so it adds to the quotient rather than to the
        // denominator.
        ed.addToken(" + ");
        ed.addToken("1");

        java.util.HashMap<Integer, Expression> args = null;
        if (difference != null || nthValue != null || nthIndex != null) {
            args = new java.util.HashMap<>();
            // difference fills the term slot, nthValue the a₁ slot and nthIndex the r slot.
            if (difference != null)
                args.put(nIndex, difference);
            if (nthValue != null)
                args.put(ArithmeticQuantity.InitialValue.ordinal(), nthValue);
            if (nthIndex != null)
                args.put(ArithmeticQuantity.Difference.ordinal(), nthIndex);
        }
        return ed.buildWithValues(args);
    }


    /**
     * Gives the symbolic a₁ built from a term, its index and r.
     */
    public FormattedRow indexRelation(int index) {
        return termFromDifference(index, null, null, null);
    }

    /**
     * Gives the symbolic r built from two terms and their indexes.
     */
    public FormattedRow mthRelation(int index) {
        return mthIndexFormula(index, null, null, null, null);
    }

    /**
     * Builds r = (aₙ − aₘ)/(n − m) when index is NthIndex, and otherwise r = (aₘ − aₙ)/(m − n);
     * both give the same value. With aₙ = 10, aₘ = 4, n = 5 and m = 2, the result is 6 / 3 = 2.
     */
    public FormattedRow mthIndexFormula(int index, Expression nthValue, Expression mthValue, Expression nthIndex, Expression difference) {
        // mthIndex and mthValueIndex are the other index and its term, and nthValueIndex is the
        // term belonging to index; all three flip together.
        int mthIndex = (index == ArithmeticQuantity.NthIndex.ordinal() ? ArithmeticQuantity.MthIndex : ArithmeticQuantity.NthIndex).ordinal();
        int mthValueIndex = (index == ArithmeticQuantity.NthIndex.ordinal() ? ArithmeticQuantity.MthValue : ArithmeticQuantity.NthValue).ordinal();
        int nthValueIndex = (index == ArithmeticQuantity.NthIndex.ordinal() ? ArithmeticQuantity.NthValue : ArithmeticQuantity.MthValue).ordinal();

        ExpressionEditor ed = new ExpressionEditor(steps);
        ed.addToken(getSymbol(ArithmeticQuantity.Difference.ordinal()));
        ed.addToken(" = ");
        ed.addToken(ExpressionTags.FRACTION_TAG);
        ed.addTokenWithPolicy(ExpressionTags.COUNTER_TAG, nthValueIndex, TokenSpan.BracketPolicy.NotDisplay);
        ed.addTokenWithPolicy(" - ", mthValueIndex, TokenSpan.BracketPolicy.IfNotSimpleOrRoot);
        ed.addToken(ExpressionTags.COUNTER_END_TAG);
        ed.addTokenWithPolicy(ExpressionTags.DENOMINATOR_TAG, index, TokenSpan.BracketPolicy.NotDisplay);
        // The denominator joins the index slot and the other index with a plain minus, giving n −
        // m or m − n.
        ed.addTokenWithPolicy("-", mthIndex, TokenSpan.BracketPolicy.IfNotSimpleOrRoot);
        ed.addToken(ExpressionTags.DENOMINATOR_END_TAG);
        ed.addToken(ExpressionTags.FRACTION_END_TAG);

        java.util.HashMap<Integer, Expression> args = null;
        if (nthValue != null || difference != null || nthIndex != null || mthValue != null) {
            args = new java.util.HashMap<>();
            // nthValue fills the leading term, nthIndex the subtracted term, mthValue the index
            // slot and difference the subtracted index.
            if (nthValue != null)
                args.put(nthValueIndex, nthValue);
            if (nthIndex != null)
                args.put(mthValueIndex, nthIndex);
            if (mthValue != null)
                args.put(index, mthValue);
            if (difference != null)
                args.put(mthIndex, difference);
        }
        return ed.buildWithValues(args);

    }

    /**
     * Builds Sₙ = (2·a₁ + (n − 1)·r)/2 · n when index is InitialValue, and otherwise Sₙ = (2·aₙ −
     * (n − 1)·r)/2 · n. With a₁ = 2, r = 2 and n = 5, the result is (4 + 8)/2 · 5 = 30; with aₙ =
     * 10 it is (20 − 8)/2 · 5 = 30.
     */
    public FormattedRow sumFormulaFull(int index, Expression firstValue, Expression nthValue, Expression indexValue, Expression difference) {
        ExpressionEditor ed = new ExpressionEditor(steps);
        // The left-hand side is the Sum slot behind an empty token rather than getSymbol, so it
        // takes a value from the map like any other slot.
        ed.addTokenWithPolicy("", ArithmeticQuantity.Sum.ordinal(), TokenSpan.BracketPolicy.NotDisplay);
        ed.addToken(" = ");
        ed.addToken(ExpressionTags.FRACTION_TAG);
        ed.addToken(ExpressionTags.COUNTER_TAG);
        ed.addToken("2");
        ed.addTokenWithPolicy("*", index, TokenSpan.BracketPolicy.IfNotSimpleOrRoot);
        // The sign is + when building from a₁ and − when building from the other term, so both
        // forms give the same sum.
        if (index == ArithmeticQuantity.InitialValue.ordinal()) ed.addToken(" + ");
        else ed.addToken(" - ");
        ed.addTokenWithPolicy("(", ArithmeticQuantity.NthIndex.ordinal(), TokenSpan.BracketPolicy.IfNotSimpleOrRoot);
        ed.addToken("-");
        ed.addToken("1");
        ed.addToken(")");
        ed.addTokenWithPolicy("*", ArithmeticQuantity.Difference.ordinal(), TokenSpan.BracketPolicy.IfNotSimpleOrRoot);
        ed.addToken(ExpressionTags.COUNTER_END_TAG);
        ed.addToken(ExpressionTags.DENOMINATOR_TAG);
        ed.addToken("2");
        ed.addToken(ExpressionTags.DENOMINATOR_END_TAG);
        ed.addToken(ExpressionTags.FRACTION_END_TAG);
        // The trailing n factor sits outside the fraction, and it shares the NthIndex key with the
        // n inside the bracket.
        ed.addTokenWithPolicy(" * ", ArithmeticQuantity.NthIndex.ordinal(), TokenSpan.BracketPolicy.IfNotSimpleOrRoot);
        java.util.HashMap<Integer, Expression> args = null;
        if (firstValue != null || nthValue != null || indexValue != null || difference != null) {
            args = new java.util.HashMap<>();
            // firstValue fills the index slot, indexValue NthIndex, nthValue the Difference slot
            // and difference the Sum slot on the left-hand side.
            if (firstValue != null)
                args.put(index, firstValue);
            if (indexValue != null)
                args.put(ArithmeticQuantity.NthIndex.ordinal(), indexValue);
            if (nthValue != null)
                args.put(ArithmeticQuantity.Difference.ordinal(), nthValue);
            if (difference != null)
                args.put(ArithmeticQuantity.Sum.ordinal(), difference);
        }
        return ed.buildWithValues(args);
    }
}
