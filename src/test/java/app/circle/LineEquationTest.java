/*
 * Tests LineEquation in its two-point form: throughTwoPoints enters A's and then B's coordinates,
 * after which the slope, intercept, root and step text are checked, or a repeated point is shown
 * to be rejected.
 */
package app.circle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import app.core.expr.RationalExpr;

public class LineEquationTest {

    private static LineEquation throughTwoPoints(long ax, long ay, long bx, long by) {
        LineEquation line = new LineEquation(LineEquation.LineForm.TwoPoints);
        line.validateCell(AnalyticQuantity.PointAX.ordinal(), new RationalExpr(ax));
        line.validateCell(AnalyticQuantity.PointAY.ordinal(), new RationalExpr(ay));
        line.validateCell(AnalyticQuantity.PointBX.ordinal(), new RationalExpr(bx));
        line.validateCell(AnalyticQuantity.PointBY.ordinal(), new RationalExpr(by));
        return line;
    }

    @Test
    public void lineThroughTwoPointsHasSlope2AndIntercept1() {
        // Through (0, 1) and (2, 5): slope (5 − 1)/(2 − 0) = 2, intercept 1, root −1/2 and
        // midpoint S = (1, 3).
        LineEquation line = throughTwoPoints(0, 1, 2, 5);
        assertEquals(2, line.getCoefficientA().getValue(), 0);
        assertEquals(1, line.getCoefficientB().getValue(), 0);
        assertEquals(-0.5, line.getRoot0().getValue(), 0);
        String steps = Steps.text(line.getNodes());
        assertTrue(steps, steps.contains("(2-0)(y-1)=(5-1)(x-0)"));
        assertTrue(steps, steps.contains("y=2x+1"));
        assertTrue(steps, steps.contains("S=(1,3)"));
    }

    @Test
    public void theSecondPointMustDifferFromTheFirst() {
        LineEquation line = throughTwoPoints(1, 2, 1, 7);
        // Both points share x = 1, so the line is vertical; changing B's y to 2 would make B equal
        // to A and is rejected.
        assertTrue(line.validateCell(AnalyticQuantity.PointBY.ordinal(), new RationalExpr(2L)).hasError());
        // A vertical line has no slope.
        assertNull(line.getCoefficientA());
    }
}
