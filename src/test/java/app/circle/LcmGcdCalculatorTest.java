package app.circle;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import app.core.expr.RationalExpr;

public class LcmGcdCalculatorTest {

    @Test
    public void lcmAndGcd() {
        LcmGcdCalculator lcm = new LcmGcdCalculator(LcmGcdCalculator.Operation.Lcm);
        lcm.validateCell(CellType.Number1.ordinal(), new RationalExpr(4L));
        lcm.validateCell(CellType.Number2.ordinal(), new RationalExpr(6L));
        assertEquals(12, lcm.getCellValue(CellType.Result1And2.ordinal()).getValue(), 1e-9);

        LcmGcdCalculator gcd = new LcmGcdCalculator(LcmGcdCalculator.Operation.Gcd);
        gcd.validateCell(CellType.Number1.ordinal(), new RationalExpr(12L));
        gcd.validateCell(CellType.Number2.ordinal(), new RationalExpr(18L));
        assertEquals(6, gcd.getCellValue(CellType.Result1And2.ordinal()).getValue(), 1e-9);
    }
}
