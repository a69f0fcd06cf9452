/*
 * Tests QuadraticSolver in its standard, Viète and free forms: coefficients go in through
 * validateCell, then roots, vertex, discriminant sign flags, cell values and step text are
 * checked.
 */
package app.circle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import app.core.expr.RationalExpr;

public class QuadraticSolverTest {

    private static QuadraticSolver standard(long a, long b, long c) {
        QuadraticSolver solver = new QuadraticSolver(QuadraticSolver.FormType.Standard);
        solver.validateCell(Parameter.CoefficientA.ordinal(), new RationalExpr(a));
        solver.validateCell(Parameter.CoefficientB.ordinal(), new RationalExpr(b));
        solver.validateCell(Parameter.CoefficientC.ordinal(), new RationalExpr(c));
        return solver;
    }

    @Test
    public void rootsAndVertexOfXSquaredMinus5XPlus6() {
        // Δ = 25 − 24 = 1, so x₁ = (5 + 1)/2 = 3 and x₂ = (5 − 1)/2 = 2; the vertex is p = 5/2 =
        // 2.5 and q = −Δ/4a = −0.25.
        QuadraticSolver solver = standard(1, -5, 6);
        assertEquals(3, solver.getRoot1().getValue(), 0);
        assertEquals(2, solver.getRoot2().getValue(), 0);
        assertEquals(2.5, solver.getCoefficientP().getValue(), 0);
        assertEquals(-0.25, solver.getCoefficientQ().getValue(), 0);
        String steps = Steps.text(solver.getNodes());
        assertTrue(steps, steps.contains("Δ=(-5)<pow>2<\\pow>-4*1*6"));
        assertTrue(steps, steps.contains("x<sub>1<\\sub>=<fraction><counter>-(-5)+1<\\counter><denominator>2*1<\\denominator><\\fraction>"));
        // With a > 0 the function is positive outside the roots 2 and 3.
        assertTrue(steps, steps.contains("f(x)>0dlax∈(-∞,2)∪(3,∞)"));
    }

    @Test
    public void oneDoubleRootOrNone() {
        // Δ = 16 − 16 = 0 gives one root, kept as root 1 with root 2 null; for x² + 1, Δ = −4 and
        // only the negative flag is set.
        QuadraticSolver twice = standard(1, -4, 4);
        assertEquals(2, twice.getRoot1().getValue(), 0);
        assertNull(twice.getRoot2());
        assertTrue(twice.isDiscriminantZero());
        assertFalse(twice.isDiscriminantPositive());
        assertTrue(standard(1, -5, 6).isDiscriminantPositive());
        assertFalse(standard(1, -5, 6).isDiscriminantZero());
        QuadraticSolver none = standard(1, 0, 1);
        assertTrue(none.isDiscriminantNegative());
        assertFalse(none.isDiscriminantZero() || none.isDiscriminantPositive() || none.isDiscriminantUndefined());
        assertNull(none.getRoot1());
        assertTrue(Steps.text(none.getNodes()).contains("Brakpierwiastkówrzeczywistych"));
    }

    @Test
    public void vietasFormulas() {
        QuadraticSolver solver = new QuadraticSolver(QuadraticSolver.FormType.VietasFormulas);
        solver.validateCell(Parameter.CoefficientA.ordinal(), new RationalExpr(1L));
        solver.validateCell(Parameter.CoefficientB.ordinal(), new RationalExpr(-5L));
        solver.validateCell(Parameter.CoefficientC.ordinal(), new RationalExpr(6L));
        String steps = Steps.text(solver.getNodes());
        // x₁ + x₂ = −b/a = 5 and x₁x₂ = c/a = 6, so x₁² + x₂² = 25 − 12 = 13.
        assertTrue(steps, steps.contains("x<sub>1<\\sub>+x<sub>2<\\sub>=5"));
        assertTrue(steps, steps.contains("x<sub>1<\\sub><pow>2<\\pow>+x<sub>2<\\sub><pow>2<\\pow>=(x<sub>1<\\sub>+x<sub>2<\\sub>)<pow>2<\\pow>-2*x<sub>1<\\sub>*x<sub>2<\\sub>"));
        assertTrue(steps, steps.contains("x<sub>1<\\sub><pow>2<\\pow>+x<sub>2<\\sub><pow>2<\\pow>=13"));
    }

    @Test
    public void aMustNotBeZero() {
        QuadraticSolver solver = new QuadraticSolver(QuadraticSolver.FormType.Standard);
        // a = 0 is rejected and leaves coefficient A unset.
        assertTrue(solver.validateCell(Parameter.CoefficientA.ordinal(), new RationalExpr(0L)).hasError());
        assertNull(solver.getCoefficientA());
    }

    /** f(x) = x² − 5x + 6 typed whole, then x = 5: f(5) = 6. */
    @Test
    public void theFreeFormGivesTheValueAtAPoint() {
        QuadraticSolver solver = new QuadraticSolver(QuadraticSolver.FormType.FreeForm);
        solver.validateCell(Parameter.FreeForm.ordinal(), Steps.typed("x", "<pow>", "2", "<\\pow>", "-", "5", "*", "x", "+", "6"));
        // The whole expression is entered before the point, and the value at x is read from the
        // PointY cell.
        solver.validateCell(Parameter.PointX.ordinal(), new RationalExpr(5L));
        assertEquals(6, solver.getCellValue(Parameter.PointY.ordinal()).getValue(), 0);
    }
}
