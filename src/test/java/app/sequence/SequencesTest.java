/*
 * Exercises the arithmetic progression, two-term arithmetic, geometric progression and geometric
 * series tasks. Each task is opened from its FormulaMenu entry, fed cell values through
 * validateCell, and checked by its computed values and step text. task validates the given cells
 * in the order listed, so later results depend on what earlier cells already fixed. steps flattens
 * each step item to one line with colour tags and spaces removed, so tests can match exact
 * substrings or endings. Cases include indices derived by a quadratic or a logarithm, two-solution
 * ratios, odd roots of negatives, a ratio of one and a divergent series.
 */
package app.sequence;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.core.FormulaModel;
import app.core.expr.ExpressionParser;
import app.core.expr.Item;
import app.parameters.ParameterModelFactory;
import search.index.SearchEntry;
import sequences.ui.formula.ConeParam;
import sequences.ui.formula.FormulaMenu;

/**
 * The sequence tasks as their search entries (FormulaMenu) open them through ParameterModelFactory,
 * with values typed as keyboard tokens.
 */
@RunWith(RobolectricTestRunner.class)
public class SequencesTest {

    private static FormulaModel task(ConeParam param, Object... cellsAndValues) {
        // The entry at the ConeParam's ordinal is taken, so FormulaMenu's entries must follow
        // ConeParam's order.
        SearchEntry entry = new FormulaMenu().getEntries().get(param.ordinal());
        FormulaModel model = ParameterModelFactory.create(entry.getCode(), entry.getPriority(), RuntimeEnvironment.getApplication()).getController();
        // Arguments alternate cell index and value. Each value is split on spaces into keyboard
        // tokens, so "- 1" is the minus key then 1. An odd count throws
        // ArrayIndexOutOfBoundsException on the missing value.
        for (int i = 0; i < cellsAndValues.length; i += 2)
            model.validateCell((Integer) cellsAndValues[i], new ExpressionParser(((String) cellsAndValues[i + 1]).split(" ")).parse());
        return model;
    }

    private static double value(FormulaModel model, Enum<?> cell) {
        return model.getCellValue(cell.ordinal()).getValue();
    }

    /** The steps shown for a cell: input data, then the calculation, as plain text. */
    private static String steps(FormulaModel model, Enum<?> cell) {
        StringBuilder text = new StringBuilder();
        for (Item item : model.getInputNode(cell.ordinal()).getItems())
            text.append(String.join("", item.getNames()).replaceAll("<colorN>-?\\d+<\\\\colorN>|<\\\\?color>", "").replace(" ", "")).append('\n');
        return text.toString();
    }

    private static int id(Enum<?> cell) {
        return cell.ordinal();
    }

    @Test
    public void arithmeticTermAndSum() {
        FormulaModel a = task(ConeParam.ArithmeticProgression, id(ArithmeticQuantity.InitialValue), "2",
                id(ArithmeticQuantity.Difference), "3", id(ArithmeticQuantity.NthIndex), "10");
        // With a₁ = 2 and r = 3: a₁₀ = 2 + 9·3 = 29 and S₁₀ = (2 + 29)·10/2 = 155.
        assertEquals(29, value(a, ArithmeticQuantity.NthValue), 0);
        assertEquals(155, value(a, ArithmeticQuantity.Sum), 0);
        assertTrue(steps(a, ArithmeticQuantity.NthValue).contains("a<sub>n<\\sub>=2+(10-1)*3\na<sub>n<\\sub>=29"));
        assertTrue(steps(a, ArithmeticQuantity.GeneralFormula).contains("a<sub>n<\\sub>=3n-1"));
    }

    @Test
    public void arithmeticIndexFromTheSumByAQuadratic() {
        // From S = 155: 310 = n(3n + 1), so 3n² + n − 310 = 0, Δ = 1 + 3720 = 3721 = 61², and n =
        // (−1 + 61)/6 = 10; the negative root is not taken.
        FormulaModel a = task(ConeParam.ArithmeticProgression, id(ArithmeticQuantity.InitialValue), "2",
                id(ArithmeticQuantity.Difference), "3", id(ArithmeticQuantity.Sum), "155");
        assertEquals(10, value(a, ArithmeticQuantity.NthIndex), 0);
        String steps = steps(a, ArithmeticQuantity.NthIndex);
        assertTrue(steps, steps.contains("3n<pow>2<\\pow>+n-310=0"));
        assertTrue(steps, steps.contains("Δ=3721"));
        assertTrue(steps, steps.endsWith("n=10\n"));
    }

    @Test
    public void arithmeticIndexFromASingleRoot() {
        // 2 = n/2 * (2*2 - (n - 1)*4) has the double root n = 1.
        FormulaModel a = task(ConeParam.ArithmeticProgression, id(ArithmeticQuantity.Difference), "4",
                id(ArithmeticQuantity.Sum), "2", id(ArithmeticQuantity.NthValue), "2");
        assertEquals(1, value(a, ArithmeticQuantity.NthIndex), 0);
    }

    @Test
    public void arithmeticFromTwoTerms() {
        // a₅ = 14 and a₁₀ = 29 give r = 15/5 = 3 and a₁ = 14 − 4·3 = 2; the sum uses n = 5: (2 +
        // 14)·5/2 = 40.
        FormulaModel a = task(ConeParam.ArithmeticTwoNumbers, id(ArithmeticQuantity.NthIndex), "5",
                id(ArithmeticQuantity.NthValue), "14", id(ArithmeticQuantity.MthIndex), "10", id(ArithmeticQuantity.MthValue), "29");
        assertEquals(2, value(a, ArithmeticQuantity.InitialValue), 0);
        assertEquals(3, value(a, ArithmeticQuantity.Difference), 0);
        assertEquals(40, value(a, ArithmeticQuantity.Sum), 0);
    }

    @Test
    public void geometricTermAndSum() {
        FormulaModel g = task(ConeParam.GeometricProgression, id(SequenceParameter.InitialValue), "3",
                id(SequenceParameter.Ratio), "2", id(SequenceParameter.NthIndex), "5");
        // a₅ = 3·2⁴ = 48 and S₅ = 3·(2⁵ − 1)/(2 − 1) = 93.
        assertEquals(48, value(g, SequenceParameter.NthValue), 0);
        assertEquals(93, value(g, SequenceParameter.Sum), 0);
        assertTrue(steps(g, SequenceParameter.NthValue).contains("a<sub>n<\\sub>=a₁*q<pow>n-1<\\pow>"));
    }

    @Test
    public void geometricRatioFromAnEvenPowerHasTwoSolutions() {
        // a₂ = 6 and a₄ = 54 give q² = 9, so q = ±3. The cell values keep the first solution (q =
        // 3, a₁ = 2), while the steps go on to q = −3 with a₁ = −2.
        FormulaModel g = task(ConeParam.GeometricProgression, id(SequenceParameter.NthIndex), "2",
                id(SequenceParameter.NthValue), "6", id(SequenceParameter.MthIndex), "4", id(SequenceParameter.MthValue), "54");
        assertEquals(3, value(g, SequenceParameter.Ratio), 0);
        assertEquals(2, value(g, SequenceParameter.InitialValue), 0);
        String steps = steps(g, SequenceParameter.InitialValue);
        assertTrue(steps, steps.contains("q<pow>2<\\pow>=9\nq=3\nq=-3\nDlaq=3\n"));
        assertTrue(steps, steps.endsWith("Dlaq=-3\na₁=<fraction><counter>6<\\counter><denominator>(-3)<pow>2-1<\\pow><\\denominator><\\fraction>\na₁=-2\n"));
        // When two ratios fit, the ratio row's first text is a fixed message instead of a single
        // number.
        assertEquals("Dwa rozwiązania", String.join("", g.getCellTexts(id(SequenceParameter.Ratio), true).get(0)));
    }

    @Test
    public void geometricRatioFromAnOddRootOfANegativeNumber() {
        FormulaModel g = task(ConeParam.GeometricProgression, id(SequenceParameter.InitialValue), "- 1",
                id(SequenceParameter.NthIndex), "10", id(SequenceParameter.NthValue), "12");
        // q⁹ = 12/(−1) = −12; an odd root of a negative number is real, so q = −12^(1/9), shown
        // rounded to three decimals.
        assertEquals(-Math.pow(12, 1.0 / 9), value(g, SequenceParameter.Ratio), 1e-12);
        assertTrue(steps(g, SequenceParameter.Ratio).endsWith("q=-<sqrt><sqrtPow>9<\\sqrtPowEnd>12<\\sqrt>≈-1.318\n"));
    }

    @Test
    public void geometricIndexByLogarithm() {
        FormulaModel g = task(ConeParam.GeometricProgression, id(SequenceParameter.InitialValue), "3",
                id(SequenceParameter.Ratio), "2", id(SequenceParameter.NthValue), "48");
        // 48/3 = 16 = 2^(n−1), so n = 1 + log₂16 = 5.
        assertEquals(5, value(g, SequenceParameter.NthIndex), 0);
        assertTrue(steps(g, SequenceParameter.NthIndex).endsWith("n=1+log<sub>2<\\sub>16\nn=5\n"));
    }

    @Test
    public void infiniteSeriesSumAndDivergentRatio() {
        // S = a₁/(1 − q) = 8/0.5 = 16.
        FormulaModel s = task(ConeParam.GeometricSeries, id(SeriesParam.InitialValue), "8", id(SeriesParam.Ratio), "0.5");
        assertEquals(16, value(s, SeriesParam.Sum), 0);
        assertTrue(steps(s, SeriesParam.Sum).endsWith("S=16\n"));
        FormulaModel divergent = task(ConeParam.GeometricSeries, id(SeriesParam.InitialValue), "8");
        // q = 2 is rejected because the series diverges, and the sum is left without a value, so
        // getCellValue returns null.
        assertTrue(divergent.validateCell(id(SeriesParam.Ratio), new ExpressionParser(new String[]{"2"}).parse()).hasError());
        assertNull(divergent.getCellValue(id(SeriesParam.Sum)));
    }

    @Test
    public void geometricSumWithRatioOne() {
        FormulaModel g = task(ConeParam.GeometricProgression, id(SequenceParameter.InitialValue), "3",
                id(SequenceParameter.Ratio), "1", id(SequenceParameter.NthIndex), "4");
        // With q = 1, (qⁿ − 1)/(q − 1) is 0/0, so the sum is Sₙ = a₁·n = 3·4 = 12.
        assertEquals(12, value(g, SequenceParameter.Sum), 0);
        assertTrue(steps(g, SequenceParameter.Sum).endsWith("S<sub>n<\\sub>=3*4\nS<sub>n<\\sub>=12\n"));
    }

    @Test
    public void geometricZeroSumWithRatioOneNeedsNoIndex() {
        // With q = 1, Sₙ = n·a₁, and for any n ≥ 1 a zero sum forces a₁ = 0, so no index is
        // needed.
        FormulaModel g = task(ConeParam.GeometricProgression, id(SequenceParameter.Sum), "0", id(SequenceParameter.Ratio), "1");
        assertEquals(0, value(g, SequenceParameter.InitialValue), 0);
    }

    @Test
    public void seriesFirstTermAndRatioFromTheSum() {
        // a₁ = S(1 − q) = 6·0.5 = 3, and q = 1 − a₁/S = 1 − 3/6 = 0.5.
        assertEquals(3, value(task(ConeParam.GeometricSeries, id(SeriesParam.Sum), "6", id(SeriesParam.Ratio), "0.5"), SeriesParam.InitialValue), 0);
        assertEquals(0.5, value(task(ConeParam.GeometricSeries, id(SeriesParam.Sum), "6", id(SeriesParam.InitialValue), "3"), SeriesParam.Ratio), 0);
    }

    @Test
    public void differenceFromTheMthTermShowsItsValues() {
        FormulaModel a = task(ConeParam.ArithmeticProgression, id(ArithmeticQuantity.InitialValue), "3",
                id(ArithmeticQuantity.MthIndex), "5", id(ArithmeticQuantity.MthValue), "11");
        assertEquals(2, value(a, ArithmeticQuantity.Difference), 0);
        // r = (11 − 3)/(5 − 1) = 2; the steps show the typed values inside the fraction, not only
        // the result.
        assertTrue(steps(a, ArithmeticQuantity.Difference).contains("r=<fraction><counter>11-3<\\counter><denominator>5-1<\\denominator><\\fraction>"));
    }

    @Test
    public void secondRatioSumsFromItsOwnFirstTerm() {
        FormulaModel g = task(ConeParam.GeometricProgression, id(SequenceParameter.NthIndex), "2",
                id(SequenceParameter.NthValue), "6", id(SequenceParameter.MthIndex), "4", id(SequenceParameter.MthValue), "54");
        // The steps end with the sum for q = −3 taken from its own a₁ = −2, giving S₂ = −2 + 6 =
        // 4; the first solution's a₁ = 2 would give −4.
        assertTrue(steps(g, SequenceParameter.Sum).endsWith("S<sub>n<\\sub>=4\n"));
    }

    @Test
    public void ratioMinusOneTakesASumOfTheFirstTerm() {
        // With q = −1 the partial sums alternate between a₁ and 0, so S = a₁ = 3 fits every odd n,
        // and the ratio typed last keeps its value −1.
        FormulaModel g = task(ConeParam.GeometricProgression, id(SequenceParameter.InitialValue), "3", id(SequenceParameter.Sum), "3",
                id(SequenceParameter.Ratio), "- 1");
        assertEquals(-1, value(g, SequenceParameter.Ratio), 0);
    }
}
