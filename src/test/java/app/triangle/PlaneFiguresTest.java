package app.triangle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.util.LinkedHashMap;

import app.core.Report;
import app.core.expr.Expression;
import app.core.expr.ExpressionTags;
import app.core.expr.ItemGroup;
import app.core.expr.Range;
import app.core.expr.RationalExpr;

/**
 * Plane figures as the screens reach them: FigureFactory.createModel, values typed into cells
 * through validateCell, derived cells read back with their steps.
 */
public class PlaneFiguresTest {

    /**
     * A solver of the type with the given cells entered in order, as the parameter screen enters
     * them, each accepted.
     */
    private static SolverBase solve(ShapeType type, Enum<?>[] keys, String[] values) {
        SolverBase model = FigureFactory.createModel(type);
        for (int i = 0; i < keys.length; i++) {
            model.resetCaches();
            assertNull(model.validateCell(keys[i].ordinal(), RationalExpr.parse(values[i])));
        }
        return model;
    }

    /**
     * Keys and values alternate: key, value, key, value.
     */
    private static SolverBase solve(ShapeType type, Object... keysAndValues) {
        Enum<?>[] keys = new Enum<?>[keysAndValues.length / 2];
        String[] values = new String[keys.length];
        for (int i = 0; i < keys.length; i++) {
            keys[i] = (Enum<?>) keysAndValues[2 * i];
            values[i] = String.valueOf(keysAndValues[2 * i + 1]);
        }
        return solve(type, keys, values);
    }

    private static double value(SolverBase model, Enum<?> key) {
        Expression value = model.getCellValue(key.ordinal());
        assertNotNull(key + " not derived", value);
        return value.getValue();
    }

    private static String tokens(SolverBase model, Enum<?> key) {
        return String.join("", model.getCellValue(key.ordinal()).toStrings());
    }

    /**
     * A derived cell shows its formula, the data it takes and the calculation: formula, values and
     * result.
     */
    private static void assertSteps(SolverBase model, Enum<?> key) {
        LinkedHashMap<Integer, ItemGroup> groups = model.getNodeMap(key.ordinal());
        assertNotNull(key + " has no steps", groups);
        assertEquals(3, groups.size());
        assertTrue(model.getCalculationNode(key.ordinal()).size() >= 3);
        assertTrue(model.getPendingIds().contains(key.ordinal()));
    }

    @Test
    public void rightTriangle345() {
        SolverBase model = solve(ShapeType.RightTriangle, EquationKey.SideA, 3, EquationKey.SideB, 4);
        assertEquals(5, value(model, EquationKey.SideC), 1e-9);
        assertEquals(6, value(model, EquationKey.Area), 1e-9);
        assertEquals(36.87, value(model, EquationKey.Alpha), 0.005);
        assertEquals(53.13, value(model, EquationKey.Beta), 0.005);
        assertSteps(model, EquationKey.Area);
        assertSteps(model, EquationKey.Alpha);
    }

    @Test
    public void squareOfSide2() {
        SolverBase model = solve(ShapeType.Square, PolygonQuantity.Side, 2);
        assertEquals(2 * Math.sqrt(2), value(model, PolygonQuantity.Diagonal), 1e-9);
        assertTrue(tokens(model, PolygonQuantity.Diagonal).contains(ExpressionTags.sqrtTag));
        assertEquals("4", tokens(model, PolygonQuantity.Area));
        assertSteps(model, PolygonQuantity.Diagonal);
        assertSteps(model, PolygonQuantity.Area);
    }

    @Test
    public void circleOfRadius3() {
        SolverBase model = solve(ShapeType.Circle, CircleMode.Radius, 3);
        assertEquals(9 * Math.PI, value(model, CircleMode.Area), 1e-9);
        assertEquals("9" + ExpressionTags.pi, tokens(model, CircleMode.Area));
        assertSteps(model, CircleMode.Area);
    }

    @Test
    public void hexagonOfSide1() {
        SolverBase model = solve(ShapeType.Hexagon, QuantityKind.Side, 1);
        assertEquals(3 * Math.sqrt(3) / 2, value(model, QuantityKind.Area), 1e-9);
        assertTrue(tokens(model, QuantityKind.Area).contains(ExpressionTags.sqrtTag));
        assertSteps(model, QuantityKind.Area);
    }

    @Test
    public void trapezoidOfBases6And4AndHeight3() {
        SolverBase model = solve(ShapeType.Trapezoid, Quantity2.SideA, 6, Quantity2.SideB, 4, Quantity2.Height, 3);
        assertEquals("15", tokens(model, Quantity2.Area));
        assertSteps(model, Quantity2.Area);
        // The angle at b between b and c is 180° - α, and that at b between b and d is 180° - β.
        assertEquals(53.13, value(solve(ShapeType.Trapezoid, Quantity2.SideB, 3, Quantity2.SideC, 5, Quantity2.Diagonal1, "7.2111"), Quantity2.Alpha), 0.005);
        assertEquals(45, value(solve(ShapeType.Trapezoid, Quantity2.SideB, 3, Quantity2.SideD, "5.6569", Quantity2.Diagonal2, "8.0623"), Quantity2.Beta), 0.005);
    }

    @Test
    public void triangleSides1And2Reject10() {
        SolverBase model = solve(ShapeType.Triangle, EquationKey.SideA, 1, EquationKey.SideB, 2);
        model.resetCaches();
        Report report = model.validateCell(EquationKey.SideC.ordinal(), new RationalExpr(10));
        assertTrue(report.hasError());
        assertTrue(report.getMessageText().contains("3"));
        assertNull(model.getCellValue(EquationKey.SideC.ordinal()));
        assertNull(model.getCellValue(EquationKey.Area.ordinal()));
    }

    @Test
    public void triangleFromThreeSides() {
        SolverBase model = solve(ShapeType.Triangle, EquationKey.SideA, 5, EquationKey.SideB, 6, EquationKey.SideC, 7);
        assertEquals(6 * Math.sqrt(6), value(model, EquationKey.Area), 1e-9);
        assertEquals(78.463, value(model, EquationKey.Gamma), 0.001);
        assertEquals(2 * 6 * Math.sqrt(6) / 5, value(model, EquationKey.HeightA), 1e-9);
        assertSteps(model, EquationKey.Area);
    }

    @Test
    public void triangleAnglesLeaveLessThan180() {
        SolverBase model = solve(ShapeType.Triangle, EquationKey.Alpha, 100);
        model.resetCaches();
        assertTrue(model.validateCell(EquationKey.Beta.ordinal(), new RationalExpr(80)).hasError());
        model.resetCaches();
        assertNull(model.validateCell(EquationKey.Beta.ordinal(), new RationalExpr(50)));
        assertEquals(30, value(model, EquationKey.Gamma), 1e-9);
    }

    @Test
    public void sineTheorem() {
        SolverBase model = solve(ShapeType.SineTheorem, EquationKey.SideA, 5, EquationKey.Alpha, 30, EquationKey.Beta, 45);
        assertEquals(5 * Math.sqrt(2), value(model, EquationKey.SideB), 1e-9);
        assertEquals(5, value(model, EquationKey.Circumradius), 1e-9);
    }

    @Test
    public void cosineTheorem() {
        SolverBase model = solve(ShapeType.CosineTheorem, EquationKey.SideB, 3, EquationKey.SideC, 4, EquationKey.Alpha, 60);
        assertEquals(Math.sqrt(13), value(model, EquationKey.SideA), 1e-9);
        assertSteps(model, EquationKey.SideA);
    }

    @Test
    public void pythagoreanTheorem() {
        SolverBase model = solve(ShapeType.PythagoreanTheorem, EquationKey.SideA, 5, EquationKey.SideC, 13);
        assertEquals("12", tokens(model, EquationKey.SideB));
    }

    @Test
    public void rightTriangleLegStaysBelowHypotenuse() {
        SolverBase model = solve(ShapeType.RightTriangle, EquationKey.SideC, 5);
        model.resetCaches();
        assertTrue(model.validateCell(EquationKey.SideA.ordinal(), new RationalExpr(6)).hasError());
    }

    @Test
    public void isoscelesTriangle() {
        SolverBase model = solve(ShapeType.IsoscelesTriangle, EquationKey.SideA, 6, EquationKey.SideB, 5);
        assertEquals("12", tokens(model, EquationKey.Area));
        assertEquals("4", tokens(model, EquationKey.HeightA));
        assertEquals(value(model, EquationKey.Beta), value(model, EquationKey.Gamma), 1e-9);
    }

    @Test
    public void equilateralTriangle() {
        SolverBase model = solve(ShapeType.EquilateralTriangle, EquationKey.SideA, 2);
        assertEquals(Math.sqrt(3), value(model, EquationKey.Area), 1e-9);
        assertEquals(Math.sqrt(3), value(model, EquationKey.HeightA), 1e-9);
        assertEquals(6, value(model, EquationKey.Perimeter), 1e-9);
    }

    @Test
    public void halfEquilateralTriangle() {
        SolverBase model = solve(ShapeType.HalfEquilateralTriangle, EquationKey.SideC, 4);
        assertEquals(2, value(model, EquationKey.SideA), 1e-9);
        assertEquals(2 * Math.sqrt(3), value(model, EquationKey.SideB), 1e-9);
        // From a typed r: ab/2 = r²(1 + √3)(3 + √3)/2, whose like terms add over a common 10^12.
        double r = 0.732051;
        assertEquals(r * r * (3 + 2 * Math.sqrt(3)), value(solve(ShapeType.HalfEquilateralTriangle, EquationKey.Inradius, r), EquationKey.Area), 1e-9);
    }

    @Test
    public void rectangleThroughItsDiagonalTriangle() {
        SolverBase model = solve(ShapeType.Rectangle, ParallelogramQuantity.SideA, 3, ParallelogramQuantity.SideB, 4);
        assertEquals("5", tokens(model, ParallelogramQuantity.Diagonal));
        assertEquals("12", tokens(model, ParallelogramQuantity.Area));
        assertEquals(53.13, value(model, ParallelogramQuantity.Alpha), 0.005);
        assertSteps(model, ParallelogramQuantity.Diagonal);
    }

    @Test
    public void rhombus() {
        SolverBase model = solve(ShapeType.Rhombus, RhombusProperty.Side, 5, RhombusProperty.Diagonal1, 6);
        assertEquals(8, value(model, RhombusProperty.Diagonal2), 1e-9);
        assertEquals(24, value(model, RhombusProperty.Area), 1e-9);
    }

    @Test
    public void parallelogram() {
        SolverBase model = solve(ShapeType.Parallelogram, ParallelogramSide.SideA, 6, ParallelogramSide.SideB, 4,
                ParallelogramSide.Alpha, 60);
        assertEquals(12 * Math.sqrt(3), value(model, ParallelogramSide.Area), 1e-6);
        assertEquals(120, value(model, ParallelogramSide.Beta), 1e-9);
    }

    @Test
    public void kite() {
        SolverBase model = solve(ShapeType.Kite, QuadrilateralVariable.Diagonal1, 6, QuadrilateralVariable.Diagonal2, 8);
        assertEquals(24, value(model, QuadrilateralVariable.Area), 1e-9);
    }

    @Test
    public void rightTrapezoid() {
        SolverBase model = solve(ShapeType.RightTrapezoid, Quantity2.SideA, 7, Quantity2.SideB, 4, Quantity2.Height, 4);
        assertEquals(5, value(model, Quantity2.SideD), 1e-9);
        assertEquals(22, value(model, Quantity2.Area), 1e-9);
        // The right angle fixes α and x = 0; β stays open until the figure fixes it.
        model = solve(ShapeType.RightTrapezoid, Quantity2.SideA, 7, Quantity2.SideB, 4);
        assertEquals(0, value(model, Quantity2.SegmentX), 0);
        assertNull(model.getCellValue(Quantity2.Beta.ordinal()));
    }

    @Test
    public void isoscelesTrapezoid() {
        SolverBase model = solve(ShapeType.IsoscelesTrapezoid, Quantity2.SideA, 10, Quantity2.SideB, 4, Quantity2.SideC, 5);
        assertEquals(4, value(model, Quantity2.Height), 1e-9);
        assertEquals(28, value(model, Quantity2.Area), 1e-9);
    }

    @Test
    public void regularPolygons() {
        SolverBase pentagon = solve(ShapeType.Pentagon, GeometryQuantity.Side, 2);
        assertEquals(Math.sqrt(25 + 10 * Math.sqrt(5)), value(pentagon, GeometryQuantity.Area), 1e-9);
        SolverBase octagon = solve(ShapeType.Octagon, PolygonProperty.Side, 1);
        assertEquals(2 * (1 + Math.sqrt(2)), value(octagon, PolygonProperty.Area), 1e-9);
        SolverBase dodecagon = solve(ShapeType.Dodecagon, ResultKind.Perimeter, 12);
        assertEquals(1, value(dodecagon, ResultKind.Side), 1e-9);
        assertEquals(3 * (2 + Math.sqrt(3)), value(dodecagon, ResultKind.Area), 1e-9);
    }

    @Test
    public void circleArcAndChord() {
        SolverBase model = solve(ShapeType.Circle, CircleMode.Radius, 2, CircleMode.Alpha, 60, CircleMode.Apothem, 1);
        assertEquals(2 * Math.PI / 3, value(model, CircleMode.Arc), 1e-9);
        assertEquals(2 * Math.sqrt(3), value(model, CircleMode.Chord), 1e-9);
        assertEquals(2 * Math.PI / 3 - Math.sqrt(3), value(model, CircleMode.Segment), 1e-9);
    }

    @Test
    public void annulus() {
        SolverBase model = solve(ShapeType.Annulus, CircleProperty.RadiusLarge, 5, CircleProperty.RadiusSmall, 3);
        assertEquals(2, value(model, CircleProperty.Width), 1e-9);
        assertEquals(16 * Math.PI, value(model, CircleProperty.Area), 1e-9);
    }

    @Test
    public void ellipse() {
        SolverBase model = solve(ShapeType.Ellipse, EllipseProperty.SemiMajorAxis, 4, EllipseProperty.Area, "37.69911184307752");
        assertEquals(3, value(model, EllipseProperty.SemiMinorAxis), 1e-6);
    }

    @Test
    public void thalesTheorem() {
        SolverBase model = solve(ShapeType.ThalesTheorem, PointLabel.A, 1, PointLabel.B, 2, PointLabel.C, 3, PointLabel.E, 2);
        assertEquals("6", tokens(model, PointLabel.D));
        assertEquals("6", tokens(model, PointLabel.F));
    }

    @Test
    public void trigonometry() {
        SolverBase model = solve(ShapeType.Trigonometry, AngleOrTrigKind.Sine, "0.5");
        assertEquals(30, value(model, AngleOrTrigKind.AngleInDegrees), 1e-9);
        assertEquals(Math.sqrt(3) / 2, value(model, AngleOrTrigKind.Cosine), 1e-9);
        assertEquals(Math.PI / 6, value(model, AngleOrTrigKind.AngleInRadians), 1e-9);
    }

    @Test
    public void triangleInsideAnotherSolverStopsAtItsTarget() {
        Figure triangle = new Figure(ShapeType.RightTriangle);
        triangle.setTarget(EquationKey.SideC);
        triangle.setAutoSolve(false);
        triangle.setValue(EquationKey.SideA.ordinal(), new RationalExpr(3));
        assertNull(triangle.getCellValue(EquationKey.SideC.ordinal()));
        triangle.setAutoSolve(true);
        triangle.setValue(EquationKey.SideB.ordinal(), new RationalExpr(4));
        assertEquals(5, triangle.getCellValue(EquationKey.SideC.ordinal()).getValue(), 1e-9);
        assertNull(triangle.getCellValue(EquationKey.Area.ordinal()));
        assertEquals(3, triangle.getStepGroup(EquationKey.SideC.ordinal()).size());
    }

    @Test
    public void triangleBoundsOtherSolversRanges() {
        Figure triangle = new Figure(ShapeType.Triangle);
        triangle.setCellValue(EquationKey.SideA.ordinal(), new RationalExpr(1));
        triangle.setCellValue(EquationKey.SideB.ordinal(), new RationalExpr(2));
        Range range = new Range(10);
        triangle.constrainRange(EquationKey.SideC, new RationalExpr(10), range);
        assertEquals(3, range.getMin(), 1e-9);
        assertTrue(range.hasMin());
        Range lowest = new Range(10);
        lowest.setMin(-Double.MAX_VALUE);
        lowest.setMax(Double.MAX_VALUE);
        triangle.limitRange(EquationKey.SideC.ordinal(), new RationalExpr(10), lowest);
        assertEquals(3, lowest.getMax(), 1e-9);
        assertTrue(lowest.isMaxExclusive());
    }
}
