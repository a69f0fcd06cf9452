/*
 * Tests LcmGcdCalculator on two and three numbers: solve fills Number1 and Number2, the result
 * cells hold the outcome, and the step text of the result's calculation node is checked for
 * division tables and the final product.
 */
package app.circle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.util.Arrays;

import app.core.Report;
import app.core.expr.RationalExpr;

public class LcmGcdCalculatorTest {

    private static LcmGcdCalculator solve(LcmGcdCalculator.Operation operation, long a, long b) {
        LcmGcdCalculator calculator = new LcmGcdCalculator(operation);
        calculator.validateCell(CellType.Number1.ordinal(), new RationalExpr(a));
        calculator.validateCell(CellType.Number2.ordinal(), new RationalExpr(b));
        return calculator;
    }

    @Test
    public void lcmOf4And6Is12WithTheFactorisations() {
        LcmGcdCalculator lcm = solve(LcmGcdCalculator.Operation.Lcm, 4, 6);
        assertEquals(12, lcm.getCellValue(CellType.Result1And2.ordinal()).getValue(), 0);
        String steps = Steps.text(Arrays.asList(lcm.getCalculationNode(CellType.Result1And2.ordinal())));
        // 4 = 2·2 and 6 = 2·3 as division tables, then NWW(a, b) = 2·2·3 = 12.
        assertTrue(steps, steps.contains("<table><row><col>4<\\col><col>|<\\col><col>2<\\col><\\row>"));
        assertTrue(steps, steps.contains("<row><col>3<\\col><col>|<\\col><col>3<\\col><\\row>"));
        // Each prime is taken at its highest power: 2² from 4 and 3 from 6 give 2·2·3 = 12.
        assertTrue(steps, steps.contains("NWW(a,b)=2*2*3"));
        assertTrue(steps, steps.contains("NWW(a,b)=12"));
    }

    @Test
    public void gcdOf12And18Is6() {
        LcmGcdCalculator gcd = solve(LcmGcdCalculator.Operation.Gcd, 12, 18);
        assertEquals(6, gcd.getCellValue(CellType.Result1And2.ordinal()).getValue(), 0);
        String steps = Steps.text(Arrays.asList(gcd.getCalculationNode(CellType.Result1And2.ordinal())));
        // 12 = 2²·3 and 18 = 2·3²; common primes at their lowest power give 2·3 = 6.
        assertTrue(steps, steps.contains("NWD(a,b)=2*3"));
        assertTrue(steps, steps.contains("NWD(a,b)=6"));
    }

    @Test
    public void threeNumbersAndOnlyNaturalNumbers() {
        LcmGcdCalculator lcm = solve(LcmGcdCalculator.Operation.Lcm, 4, 6);
        lcm.validateCell(CellType.Number3.ordinal(), new RationalExpr(10L));
        // 12 = 2²·3 and 10 = 2·5, so the three-number result is 2²·3·5 = 60.
        assertEquals(60, lcm.getCellValue(CellType.Result1And2And3.ordinal()).getValue(), 0);

        Report zero = lcm.validateCell(CellType.Number1.ordinal(), new RationalExpr(0L));
        assertTrue(zero.hasError());
        assertTrue(lcm.validateCell(CellType.Number2.ordinal(), new RationalExpr(5L, 2L)).hasError());
        // Zero and the fraction 5/2 are both rejected, and the rejected 0 leaves Number1 without a
        // value.
        assertNull(lcm.getCellValue(CellType.Number1.ordinal()));
    }
}
