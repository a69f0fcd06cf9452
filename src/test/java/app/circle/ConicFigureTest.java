/*
 * Tests ConicFigure over a CircleSolver in its general, standard and tangent forms: cells are
 * filled through validateCell with RationalExpr values, then derived cells, drawability and the
 * step text read through Steps.text are checked. A null report means the value was accepted, a
 * report with an error that it was rejected. unitCircleTangentsThrough2And0 is public static, so
 * other classes can build the same figure.
 */
package app.circle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import app.core.expr.RationalExpr;
import app.triangle.CircleSolver;

public class ConicFigureTest {

    /**
     * A and B must be accepted, but C's report is not checked, so a C that leaves no real radius
     * still returns the figure.
     */
    private static ConicFigure general(long a, long b, long c) {
        ConicFigure circle = new ConicFigure(ConicFigure.EquationForm.General, new CircleSolver());
        assertNull(circle.validateCell(CircleVariable.CoefficientGeneralA.ordinal(), new RationalExpr(a)));
        assertNull(circle.validateCell(CircleVariable.CoefficientGeneralB.ordinal(), new RationalExpr(b)));
        circle.validateCell(CircleVariable.CoefficientGeneralC.ordinal(), new RationalExpr(c));
        return circle;
    }

    private static double value(ConicFigure circle, CircleVariable cell) {
        return circle.getCellValue(cell.ordinal()).getValue();
    }

    @Test
    public void generalFormGivesCentreAndRadius() {
        // x² + y² − 4x + 6y − 3 = 0 in the form x² + y² − A·x − B·y + C = 0.
        ConicFigure circle = general(4, -6, -3);
        assertEquals(2, value(circle, CircleVariable.CoefficientA), 0);
        assertEquals(-3, value(circle, CircleVariable.CoefficientB), 0);
        assertEquals(4, value(circle, CircleVariable.Radius), 0);
        assertEquals(8, value(circle, CircleVariable.Diameter), 0);
        assertEquals(16 * Math.PI, value(circle, CircleVariable.Area), 1e-9);
        assertTrue(circle.isDrawable());
        String steps = Steps.text(circle.getNodes());
        // Expected step strings carry no spaces and mark exponents with the pow tags, as
        // Steps.text returns them.
        assertTrue(steps, steps.contains("x<pow>2<\\pow>+y<pow>2<\\pow>-4x+6y-3=0"));
        assertTrue(steps, steps.contains("(x-2)<pow>2<\\pow>+(y+3)<pow>2<\\pow>"));
        // The radius has no calculation of its own: its steps are the whole derivation.
        String radiusSteps = Steps.text(java.util.Collections.singletonList(
            circle.getNodeMap(CircleVariable.Radius.ordinal()).get(app.core.FormulaModel.NodeKind.Calculations.ordinal())));
        // The radius steps repeat the centre coordinates as well as the completed squares.
        assertTrue(radiusSteps, radiusSteps.contains("a=2"));
        assertTrue(radiusSteps, radiusSteps.contains("(x-2)<pow>2<\\pow>+(y+3)<pow>2<\\pow>"));
    }

    @Test
    public void aConstantThatLeavesNoRealRadiusIsRejected() {
        ConicFigure circle = new ConicFigure(ConicFigure.EquationForm.General, new CircleSolver());
        circle.validateCell(CircleVariable.CoefficientGeneralA.ordinal(), new RationalExpr(4L));
        circle.validateCell(CircleVariable.CoefficientGeneralB.ordinal(), new RationalExpr(-6L));
        // (A² + B²) / 4 = 13: r² = 13 − C must stay positive.
        assertTrue(circle.validateCell(CircleVariable.CoefficientGeneralC.ordinal(), new RationalExpr(13L)).hasError());
        // C = 20 gives r² = 13 − 20 = −7, also rejected, and after the rejections there is no
        // radius at all.
        assertTrue(circle.validateCell(CircleVariable.CoefficientGeneralC.ordinal(), new RationalExpr(20L)).hasError());
        assertNull(circle.getCellValue(CircleVariable.Radius.ordinal()));
        // C = 12 gives r² = 1, so the report is null and the radius is 1.
        assertFalse(circle.validateCell(CircleVariable.CoefficientGeneralC.ordinal(), new RationalExpr(12L)) != null);
        assertEquals(1, value(circle, CircleVariable.Radius), 0);
    }

    @Test
    public void aRadiusMustBePositive() {
        ConicFigure circle = new ConicFigure(ConicFigure.EquationForm.Standard, new CircleSolver());
        // Zero and negative radii are both rejected in the standard form.
        assertTrue(circle.validateCell(CircleVariable.Radius.ordinal(), new RationalExpr(0L)).hasError());
        assertTrue(circle.validateCell(CircleVariable.Radius.ordinal(), new RationalExpr(-2L)).hasError());
    }

    /** The unit circle about the origin with the tangents through (2, 0). */
    public static ConicFigure unitCircleTangentsThrough2And0() {
        // Centre, radius and then the point are entered; (2, 0) lies at distance 2 from the
        // origin, beyond r = 1, so the tangent branch for an outside point is taken.
        ConicFigure circle = new ConicFigure(ConicFigure.EquationForm.Tangent, new CircleSolver());
        circle.validateCell(CircleVariable.CoefficientA.ordinal(), new RationalExpr(0L));
        circle.validateCell(CircleVariable.CoefficientB.ordinal(), new RationalExpr(0L));
        circle.validateCell(CircleVariable.Radius.ordinal(), new RationalExpr(1L));
        circle.validateCell(CircleVariable.PointAX.ordinal(), new RationalExpr(2L));
        circle.validateCell(CircleVariable.PointAY.ordinal(), new RationalExpr(0L));
        return circle;
    }

    @Test
    public void tangentsFromAnOutsidePoint() {
        ConicFigure circle = unitCircleTangentsThrough2And0();
        String steps = Steps.text(circle.getNodes());
        assertTrue(steps, steps.contains("Punktleżypozaokręgiem"));
        // y = ∓(√3/3)x ± (2√3)/3
        assertTrue(steps, steps.contains("y=-<fraction><counter>1<\\counter><denominator>3<\\denominator><\\fraction><sqrt>3<\\sqrt>x+<fraction><counter>2<\\counter>"));
    }

    /** y from x = 3 on x² + y² = 25: the quadratic in y names its roots y₁ and y₂. */
    @Test
    public void theOrdinateFromTheAbscissaNamesItsRootsAfterY() {
        ConicFigure circle = new ConicFigure(ConicFigure.EquationForm.Standard, new CircleSolver());
        circle.validateCell(CircleVariable.CoefficientA.ordinal(), new RationalExpr(0L));
        circle.validateCell(CircleVariable.CoefficientB.ordinal(), new RationalExpr(0L));
        circle.validateCell(CircleVariable.Radius.ordinal(), new RationalExpr(5L));
        circle.validateCell(CircleVariable.PointX.ordinal(), new RationalExpr(3L));
        // 3² + y² = 25 gives y² − 16 = 0 with no y term, so Δ = 64 and √Δ = 8; the first root
        // keeps the −0 + 8 numerator over 2, while the second is shown simplified to −4.
        String steps = Steps.text(java.util.Collections.singletonList(circle.getCalculationNode(CircleVariable.PointY.ordinal())));
        assertTrue(steps, steps.contains("y<pow>2<\\pow>-16=0\n"));
        assertTrue(steps, steps.contains("y<sub>1<\\sub>=<fraction><counter>-0+8<\\counter>"));
        assertTrue(steps, steps.contains("y<sub>2<\\sub>=-4\n"));
    }
}
