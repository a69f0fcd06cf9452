/*
 * Checks how ExpressionFormatter2 lays out the subtraction row c = a − b over a SolutionSteps that
 * gives ids 0, 1 and 2 their symbols and colours. A missing operand value shows that operand's
 * coloured symbol, and a given value replaces the symbol.
 */
package app.core;

import static org.junit.Assert.assertArrayEquals;

import org.junit.Test;

import app.core.expr.ExpressionTags;
import app.core.expr.RationalExpr;

public class ExpressionFormatterTest {

    /**
     * Builds the tokens expected for a symbol wrapped in its palette colour, as the formatter
     * emits them.
     */
    private static String[] colored(ColorPalette color, String symbol) {
        return ExpressionTags.wrapWithColor(color, new String[]{symbol});
    }

    private static String[] join(String[]... parts) {
        java.util.ArrayList<String> all = new java.util.ArrayList<>();
        for (String[] part : parts) all.addAll(java.util.Arrays.asList(part));
        return all.toArray(new String[0]);
    }

    private final SolutionSteps steps = new SolutionSteps();
    {
        steps.addStep(0, new String[]{"a"}, ColorPalette.Orange, MeasureKind.Side);
        steps.addStep(1, new String[]{"b"}, ColorPalette.Blue, MeasureKind.Side);
        steps.addStep(2, new String[]{"c"}, ColorPalette.Red, MeasureKind.Side);
    }

    @Test
    public void rowShowsSymbolsUntilValuesAreSubstituted() {
        ExpressionFormatter formatter = new ExpressionFormatter2(steps);
        // c = a - b: the symbols in their colours, then with a = 5 and b = -3 the negative value in brackets.
        String[] symbolic = formatter.formatSubtraction(2, 0, null, 1, null).toStrings();
        assertArrayEquals(join(colored(ColorPalette.Red, "c"), new String[]{" = "}, colored(ColorPalette.Orange, "a"),
                new String[]{" - "}, colored(ColorPalette.Blue, "b")), symbolic);
        String[] values = formatter.formatSubtraction(2, 0, new RationalExpr(5L), 1, new RationalExpr(-3L)).toStrings();
        // The target c keeps its coloured symbol, 5 is plain, and −3 is split into a bracket, a
        // minus sign and its digits.
        assertArrayEquals(join(colored(ColorPalette.Red, "c"), new String[]{" = ", "5", " - ", "(", "-", "3", ")"}), values);
    }
}
