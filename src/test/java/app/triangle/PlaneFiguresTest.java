package app.triangle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.util.ArrayList;
import java.util.LinkedHashMap;

import app.core.Report;
import app.core.expr.Expression;
import app.core.expr.ExpressionTags;
import app.core.expr.Item;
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
     * The steps of a derived cell as they show, a line each.
     */
    static String steps(SolverBase model, Enum<?> key) {
        StringBuilder text = new StringBuilder();
        for (Item item : model.getCalculationNode(key.ordinal()).getItems())
            text.append(String.join("", item.getNames())).append('\n');
        return text.toString();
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

    /**
     * A computed angle shows as a decimal in its row and steps, as does one worked out from it; a
     * power of a trigonometric function is of the whole function.
     */
    @Test
    public void computedAnglesShowAsDecimals() {
        SolverBase model = solve(ShapeType.RightTriangle, EquationKey.SideA, 3, EquationKey.SideB, 4);
        assertEquals("36.8699", tokens(model, EquationKey.Alpha));
        assertEquals("53.1301", tokens(model, EquationKey.Beta));
        String beta = steps(model, EquationKey.Beta);
        assertTrue(beta, beta.contains("90 - 36.8699") && beta.endsWith("53.1301\n"));
        // γ = 105°: Heron's formula leaves cos²105, written (cos105)².
        String area = steps(solve(ShapeType.SineTheorem, EquationKey.SideA, 4, EquationKey.Alpha, 30, EquationKey.Beta, 45), EquationKey.Area);
        assertTrue(area, area.contains("(" + ExpressionTags.cosName + "105)" + ExpressionTags.powTag + "2"));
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
        // A rejected β takes along what the β before it gave.
        model.resetCaches();
        assertTrue(model.validateCell(EquationKey.Beta.ordinal(), new RationalExpr(80)).hasError());
        assertNull(model.getCellValue(EquationKey.Gamma.ordinal()));
    }

    @Test
    public void sineTheorem() {
        SolverBase model = solve(ShapeType.SineTheorem, EquationKey.SideA, 5, EquationKey.Alpha, 30, EquationKey.Beta, 45);
        assertEquals(5 * Math.sqrt(2), value(model, EquationKey.SideB), 1e-9);
        assertEquals(5, value(model, EquationKey.Circumradius), 1e-9);
    }

    /**
     * A side the law of sines would give a sine above 1 is refused (a = 3, α = 30° leave b at most
     * 6), and so is one longer than the side facing an obtuse angle; the angles no longer read NaN.
     */
    @Test
    public void sineTheoremRefusesASideNoTriangleHas() {
        SolverBase model = solve(ShapeType.SineTheorem, EquationKey.SideA, 3, EquationKey.Alpha, 30);
        model.resetCaches();
        Report report = model.validateCell(EquationKey.SideB.ordinal(), new RationalExpr(10));
        assertTrue(report.hasError() && report.getMessageText().contains("6"));
        assertNull(model.getCellValue(EquationKey.Beta.ordinal()));
        model = solve(ShapeType.Triangle, EquationKey.SideA, 3, EquationKey.Alpha, 120);
        model.resetCaches();
        assertTrue(model.validateCell(EquationKey.SideB.ordinal(), RationalExpr.parse("3.2")).hasError());
    }

    /**
     * A triangle's values beside two typed ones are refused where no triangle has them: an area
     * above half the product of two sides, a perimeter of twice their sum or more, a side longer
     * than the circumscribed circle's diameter (or a leg than twice the hypotenuse's median), an
     * isosceles perimeter of four legs or more. Each gave NaN rows.
     */
    @Test
    public void triangleRefusesValuesBesideTwoTypedOnes() {
        Object[][] cases = {{ShapeType.Triangle, EquationKey.SideA, 2, EquationKey.SideB, 2, EquationKey.Area, 3},
                {ShapeType.Triangle, EquationKey.SideA, 2, EquationKey.SideB, 2, EquationKey.Perimeter, 60},
                {ShapeType.Triangle, EquationKey.SideA, 2, EquationKey.Perimeter, 60, EquationKey.SideB, 2},
                {ShapeType.RightTriangle, EquationKey.SideA, 13, EquationKey.Circumradius, 3, null, 0},
                {ShapeType.RightTriangle, EquationKey.SideA, 13, EquationKey.MedianC, 3, null, 0},
                {ShapeType.IsoscelesTriangle, EquationKey.SideB, 2, EquationKey.Perimeter, 60, null, 0}};
        for (Object[] typed : cases) {
            boolean two = typed[5] == null;
            SolverBase model = two ? solve((ShapeType) typed[0], typed[1], typed[2]) : solve((ShapeType) typed[0], typed[1], typed[2], typed[3], typed[4]);
            Enum<?> last = (Enum<?>) typed[two ? 3 : 5];
            model.resetCaches();
            assertTrue(typed[0] + " " + last, model.validateCell(last.ordinal(), new RationalExpr((Integer) typed[two ? 4 : 6])).hasError());
        }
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
        // Every row the screen shows has its name.
        for (int id : model.getModel().stepIds())
            if (!model.isCellLocked(id))
                assertNotNull(model.getLabel(id));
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

    /**
     * The medians onto the legs: m = √(2b² + 2c² − a²)/2, each with its steps.
     */
    @Test
    public void rightTriangleLegMedians() {
        SolverBase model = solve(ShapeType.RightTriangle, EquationKey.SideA, 3, EquationKey.SideB, 4);
        assertEquals(Math.sqrt(73) / 2, value(model, EquationKey.MedianA), 1e-9);
        assertEquals(Math.sqrt(13), value(model, EquationKey.MedianB), 1e-9);
        assertSteps(model, EquationKey.MedianA);
        assertSteps(model, EquationKey.MedianB);
    }

    /**
     * A leg's height is worked out as h₂ = 2P/b, not through the apex's area formula.
     */
    @Test
    public void isoscelesLegHeightShowsItsFormula() {
        SolverBase model = solve(ShapeType.IsoscelesTriangle, EquationKey.SideA, 6, EquationKey.SideB, 5);
        String formula = String.join("", model.getCalculationNode(EquationKey.HeightB.ordinal()).getItems().get(0).getNames());
        assertTrue(formula, formula.contains("h₂") && formula.contains(" = " + ExpressionTags.fractionTag + ExpressionTags.counterTag + "2*"));
        assertFalse(formula, formula.contains("sin"));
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
        // From the sides, not through the perimeter and area they give.
        String diagonal = steps(model, ParallelogramQuantity.Diagonal);
        assertTrue(diagonal, diagonal.contains(" = <sqrt>3<pow>2<\\pow> + 4<pow>2<\\pow><\\sqrt>\n") && !diagonal.contains("Obw"));
    }

    /**
     * A typed angle gives the other as 90° − α: β does not come back from the sides worked out
     * from it, and its steps end in its value.
     */
    @Test
    public void rectangleAngleFromTheTypedOne() {
        SolverBase model = solve(ShapeType.Rectangle, ParallelogramQuantity.Diagonal, 10, ParallelogramQuantity.Alpha, 30);
        String beta = steps(model, ParallelogramQuantity.Beta);
        assertTrue(beta, beta.contains(" = 90 - 30\n") && beta.endsWith(" =  60\n") && !beta.contains("tg"));
    }

    /**
     * Values no rectangle or ellipse has are refused: a side beyond half the perimeter, an area
     * beyond the square's of that perimeter or diagonal, an ellipse's area beyond πa².
     */
    @Test
    public void rectangleAndEllipseRefuseValuesNoFigureHas() {
        Object[][] cases = {{ShapeType.Rectangle, ParallelogramQuantity.Perimeter, 10, ParallelogramQuantity.SideA, 8},
                {ShapeType.Rectangle, ParallelogramQuantity.Perimeter, 10, ParallelogramQuantity.Area, 100},
                {ShapeType.Rectangle, ParallelogramQuantity.Diagonal, 5, ParallelogramQuantity.Area, 20},
                {ShapeType.Ellipse, EllipseProperty.SemiMajorAxis, 2, EllipseProperty.Area, 100}};
        for (Object[] typed : cases) {
            SolverBase model = solve((ShapeType) typed[0], typed[1], typed[2]);
            model.resetCaches();
            assertTrue(typed[0] + " " + typed[3], model.validateCell(((Enum<?>) typed[3]).ordinal(), new RationalExpr((Integer) typed[4])).hasError());
        }
    }

    @Test
    public void rhombus() {
        SolverBase model = solve(ShapeType.Rhombus, RhombusProperty.Side, 5, RhombusProperty.Diagonal1, 6);
        assertEquals(8, value(model, RhombusProperty.Diagonal2), 1e-9);
        assertEquals(24, value(model, RhombusProperty.Area), 1e-9);
    }

    /**
     * A rhombus's height stays under either diagonal and a quarter of the perimeter: a height of 5
     * took a diagonal of 3 and every other row read NaN.
     */
    @Test
    public void rhombusHeightStaysUnderTheDiagonals() {
        Object[][] cases = {{RhombusProperty.Height, 5, RhombusProperty.Diagonal1, 3}, {RhombusProperty.Diagonal2, 3, RhombusProperty.Height, 5},
                {RhombusProperty.Perimeter, 2, RhombusProperty.Height, 3}};
        for (Object[] typed : cases) {
            SolverBase model = solve(ShapeType.Rhombus, typed[0], typed[1]);
            model.resetCaches();
            assertTrue(typed[2] + "", model.validateCell(((Enum<?>) typed[2]).ordinal(), new RationalExpr((Integer) typed[3])).hasError());
        }
    }

    /**
     * A typed perimeter bounds the area by the square of its quarter, the side: a perimeter of 3
     * took an area of 5 and the diagonals and angles read NaN.
     */
    @Test
    public void rhombusAreaStaysUnderTheSquareOfAQuarterOfThePerimeter() {
        SolverBase model = solve(ShapeType.Rhombus, RhombusProperty.Perimeter, 3);
        model.resetCaches();
        Report report = model.validateCell(RhombusProperty.Area.ordinal(), new RationalExpr(5));
        assertTrue(report.hasError() && report.getMessageText().contains("0.5625"));
        model.resetCaches();
        assertNull(model.validateCell(RhombusProperty.Area.ordinal(), RationalExpr.parse("0.5")));
        assertEquals(0.5, value(model, RhombusProperty.Diagonal1) * value(model, RhombusProperty.Diagonal2) / 2, 1e-4);
    }

    @Test
    public void parallelogram() {
        SolverBase model = solve(ShapeType.Parallelogram, ParallelogramSide.SideA, 6, ParallelogramSide.SideB, 4,
                ParallelogramSide.Alpha, 60);
        assertEquals(12 * Math.sqrt(3), value(model, ParallelogramSide.Area), 1e-6);
        assertEquals(120, value(model, ParallelogramSide.Beta), 1e-9);
    }

    /**
     * The perimeter leaves the other side P/2 − a: it must carry the area (Area ≤ a·b) and stay
     * within a diagonal of a; a = 5 and area 130 took a perimeter of 60 and the angles read NaN.
     */
    @Test
    public void parallelogramPerimeterLeavesASideThatFits() {
        Object[][] cases = {{ParallelogramSide.SideA, 5, ParallelogramSide.Area, 130}, {ParallelogramSide.SideA, 2, ParallelogramSide.Diagonal1, 2}};
        for (Object[] typed : cases) {
            SolverBase model = solve(ShapeType.Parallelogram, typed);
            model.resetCaches();
            assertTrue(model.validateCell(ParallelogramSide.Perimeter.ordinal(), new RationalExpr(60)).hasError());
        }
    }

    /**
     * Area, both heights and the perimeter give both sides, a = P/h₁ and b = P/h₂; side b was
     * reported found before it was computed and the next rule failed on it.
     */
    @Test
    public void parallelogramSidesFromAreaHeightsAndPerimeter() {
        SolverBase model = solve(ShapeType.Parallelogram, ParallelogramSide.Area, 24, ParallelogramSide.HeightA, 4,
                ParallelogramSide.HeightB, 3, ParallelogramSide.Perimeter, 28);
        assertEquals(6, value(model, ParallelogramSide.SideA), 1e-9);
        assertEquals(8, value(model, ParallelogramSide.SideB), 1e-9);
    }

    /**
     * Diagonals 6 and 8 allow an area of at most d₁·d₂/2 = 24.
     */
    @Test
    public void parallelogramAreaStaysUnderHalfTheProductOfTheDiagonals() {
        SolverBase model = solve(ShapeType.Parallelogram, ParallelogramSide.Diagonal1, 6, ParallelogramSide.Diagonal2, 8);
        model.resetCaches();
        assertTrue(model.validateCell(ParallelogramSide.Area.ordinal(), new RationalExpr(30)).hasError());
    }

    @Test
    public void kite() {
        SolverBase model = solve(ShapeType.Kite, QuadrilateralVariable.Diagonal1, 6, QuadrilateralVariable.Diagonal2, 8);
        assertEquals(24, value(model, QuadrilateralVariable.Area), 1e-9);
        // α comes from the triangle that holds its half: the steps name the sine of α/2.
        model = solve(ShapeType.Kite, QuadrilateralVariable.SideA, 5, QuadrilateralVariable.SideB, 8, QuadrilateralVariable.Diagonal1, 6);
        String alpha = steps(model, QuadrilateralVariable.Alpha);
        assertTrue(alpha, alpha.startsWith("sin<fraction><counter>") && alpha.contains("α<\\color><\\counter><denominator>2<\\denominator><\\fraction> = <fraction><counter>3<\\counter>"));
    }

    /**
     * Half the cross diagonal is a side times the sine of half its angle, and that side half the
     * diagonal over the sine: the kite's half triangles work them out, and the rest follows.
     */
    @Test
    public void kiteFromASideAndItsAngle() {
        SolverBase model = solve(ShapeType.Kite, QuadrilateralVariable.SideA, 5, QuadrilateralVariable.SideB, 8, QuadrilateralVariable.Alpha, 60);
        assertEquals(5, value(model, QuadrilateralVariable.Diagonal1), 1e-9);
        assertEquals(1.25 * (Math.sqrt(75) + Math.sqrt(231)), value(model, QuadrilateralVariable.Area), 1e-4); // angles keep 4 decimals
        assertTrue(steps(model, QuadrilateralVariable.Diagonal1).contains(" = 5*sin30\n"));
        model = solve(ShapeType.Kite, QuadrilateralVariable.Diagonal1, 6, QuadrilateralVariable.Alpha, 60, QuadrilateralVariable.Beta, 40);
        assertEquals(6, value(model, QuadrilateralVariable.SideA), 1e-9);
        assertEquals(3 / Math.sin(Math.toRadians(20)), value(model, QuadrilateralVariable.SideB), 1e-9);
    }

    /**
     * An area of 16 needs a perimeter of at least 4·√16 = 16.
     */
    @Test
    public void kitePerimeterCarriesTheArea() {
        SolverBase model = solve(ShapeType.Kite, QuadrilateralVariable.Area, 16);
        model.resetCaches();
        assertTrue(model.validateCell(QuadrilateralVariable.Perimeter.ordinal(), new RationalExpr(10)).hasError());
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
        // Area and height from the bases read P = (a + b)/2·h and h = 2P/(a + b), filled with a, b and
        // h or P, not the isosceles forms over the perimeter.
        assertTrue(steps(model, Quantity2.Area).contains(" = <fraction><counter>10 + 4<\\counter><denominator>2<\\denominator><\\fraction>*4\n"));
        model = solve(ShapeType.IsoscelesTrapezoid, Quantity2.SideA, 10, Quantity2.SideB, 2, Quantity2.Area, 18);
        assertTrue(steps(model, Quantity2.Height).contains(" = <fraction><counter>2*18<\\counter><denominator>10 + 2<\\denominator><\\fraction>\n"));
    }

    /**
     * A diagonal gives the isosceles trapezoid its mirrored cells: a = 10, d₁ = 10 and h = 6 give
     * x = 2, so b = 6 and c = √40.
     */
    @Test
    public void isoscelesTrapezoidFromTheLongerBaseADiagonalAndTheHeight() {
        SolverBase model = solve(ShapeType.IsoscelesTrapezoid, Quantity2.SideA, 10, Quantity2.Diagonal1, 10, Quantity2.Height, 6);
        assertEquals(6, value(model, Quantity2.SideB), 1e-4); // angles keep 4 decimals
        assertEquals(Math.sqrt(40), value(model, Quantity2.SideC), 1e-4);
        assertEquals(48, value(model, Quantity2.Area), 1e-4);
    }

    /**
     * The legs stand out x = √(c² − h²) = c·cos α on each side of the shorter base, and 2x stays
     * under a: a leg, height or angle that breaks it is refused (a = 10, h = 6, c = 10 gave b = -6).
     */
    @Test
    public void isoscelesTrapezoidRefusesALegThatLeavesNoShorterBase() {
        Object[][] cases = {{Quantity2.Height, 6, Quantity2.SideC, 10}, {Quantity2.SideC, 10, Quantity2.Height, 6},
                {Quantity2.SideC, 10, Quantity2.Alpha, 30}};
        for (Object[] typed : cases) {
            SolverBase model = solve(ShapeType.IsoscelesTrapezoid, Quantity2.SideA, 10, typed[0], typed[1]);
            model.resetCaches();
            assertTrue(typed[2] + "", model.validateCell(((Enum<?>) typed[2]).ordinal(), new RationalExpr((Integer) typed[3])).hasError());
            assertNull(model.getCellValue(Quantity2.SideB.ordinal()));
        }
    }

    /**
     * The bases leave a − b under the slanted legs: a right trapezoid's slanted leg reaches past it
     * and an isosceles one's legs past half of it, whichever of the three comes last (a = 13,
     * b = 3 and a leg of 2 read NaN).
     */
    @Test
    public void trapezoidLegsReachPastTheBasesDifference() {
        Object[][] cases = {{ShapeType.RightTrapezoid, Quantity2.SideB, 3, Quantity2.SideD, 2}, {ShapeType.RightTrapezoid, Quantity2.SideD, 2, Quantity2.SideB, 3},
                {ShapeType.IsoscelesTrapezoid, Quantity2.SideB, 3, Quantity2.SideC, 2}, {ShapeType.IsoscelesTrapezoid, Quantity2.SideC, 2, Quantity2.SideB, 3}};
        for (Object[] typed : cases) {
            SolverBase model = solve((ShapeType) typed[0], Quantity2.SideA, 13, typed[1], typed[2]);
            model.resetCaches();
            assertTrue(typed[0] + " " + typed[3], model.validateCell(((Enum<?>) typed[3]).ordinal(), new RationalExpr((Integer) typed[4])).hasError());
        }
    }

    /**
     * An isosceles trapezoid's diagonal spans the height and (a + b)/2, so it is longer than that
     * half sum (a = 5, b = 2 took a diagonal of 3 and every other row read NaN).
     */
    @Test
    public void isoscelesTrapezoidDiagonalExceedsTheBasesHalfSum() {
        SolverBase model = solve(ShapeType.IsoscelesTrapezoid, Quantity2.SideA, 5, Quantity2.SideB, 2);
        model.resetCaches();
        assertTrue(model.validateCell(Quantity2.Diagonal1.ordinal(), new RationalExpr(3)).hasError());
    }

    /**
     * The feet of the legs stay on the longer base typed before them, the shorter base still
     * unknown: a right trapezoid's y under a, an isosceles one's x under a/2 (a = 3 took y = 5 and
     * x = 2, and the shorter base read -2 and -1).
     */
    @Test
    public void trapezoidSegmentsStayOnTheLongerBase() {
        SolverBase model = solve(ShapeType.RightTrapezoid, Quantity2.SideA, 3);
        model.resetCaches();
        assertTrue(model.validateCell(Quantity2.SegmentY.ordinal(), new RationalExpr(5)).hasError());
        model = solve(ShapeType.IsoscelesTrapezoid, Quantity2.SideA, 3);
        model.resetCaches();
        Report report = model.validateCell(Quantity2.SegmentX.ordinal(), new RationalExpr(2));
        assertTrue(report.hasError() && report.getMessageText().contains("1.5"));
        model.resetCaches();
        assertNull(model.validateCell(Quantity2.SegmentX.ordinal(), new RationalExpr(1)));
        assertEquals(1, value(model, Quantity2.SideB), 1e-9);
    }

    /**
     * A right trapezoid's diagonal from the right angle's far corner, d₂ = √(a² + c²), is longer
     * than a and c, whichever comes first: a = 5 took d₂ = 3 and the leg and height read NaN.
     */
    @Test
    public void rightTrapezoidDiagonalIsLongerThanTheBaseAndTheLeg() {
        Object[][] cases = {{Quantity2.SideA, 5, Quantity2.Diagonal2, 3}, {Quantity2.Diagonal2, 3, Quantity2.SideA, 5},
                {Quantity2.SideC, 5, Quantity2.Diagonal2, 3}, {Quantity2.Diagonal2, 3, Quantity2.SideC, 5}};
        for (Object[] typed : cases) {
            SolverBase model = solve(ShapeType.RightTrapezoid, typed[0], typed[1]);
            model.resetCaches();
            assertTrue(typed[0] + " " + typed[2], model.validateCell(((Enum<?>) typed[2]).ordinal(), new RationalExpr((Integer) typed[3])).hasError());
        }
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
        // The area from the side shows the formula it is computed by.
        assertTrue(steps(solve(ShapeType.Dodecagon, ResultKind.Side, 2), ResultKind.Area).contains(" = 3*(2 + <sqrt>3<\\sqrt>)*2<pow>2<\\pow>\n"));
    }

    @Test
    public void circleArcAndChord() {
        SolverBase model = solve(ShapeType.Circle, CircleMode.Radius, 2, CircleMode.Alpha, 60, CircleMode.Apothem, 1);
        assertEquals(2 * Math.PI / 3, value(model, CircleMode.Arc), 1e-9);
        assertEquals(2 * Math.sqrt(3), value(model, CircleMode.Chord), 1e-9);
        assertEquals(2 * Math.PI / 3 - Math.sqrt(3), value(model, CircleMode.Segment), 1e-9);
    }

    /**
     * The chord and the apothem are held to the radius whichever of radius, diameter, area or
     * circumference gives it, and back: a diameter of 2 took an apothem of 2 and the chord read
     * NaN.
     */
    @Test
    public void circleHoldsChordAndApothemToTheRadiusTyped() {
        Object[][] cases = {{CircleMode.Diameter, 2, CircleMode.Apothem, 2}, {CircleMode.Area, 10, CircleMode.Chord, 8},
                {CircleMode.Chord, 8, CircleMode.Diameter, 2}};
        for (Object[] typed : cases) {
            SolverBase model = solve(ShapeType.Circle, typed[0], typed[1]);
            model.resetCaches();
            assertTrue(typed[2] + "", model.validateCell(((Enum<?>) typed[2]).ordinal(), new RationalExpr((Integer) typed[3])).hasError());
        }
    }

    @Test
    public void annulus() {
        SolverBase model = solve(ShapeType.Annulus, CircleProperty.RadiusLarge, 5, CircleProperty.RadiusSmall, 3);
        assertEquals(2, value(model, CircleProperty.Width), 1e-9);
        assertEquals(16 * Math.PI, value(model, CircleProperty.Area), 1e-9);
    }

    /**
     * A value that leaves the inner radius outside 0 to R is refused: a width beyond R, an area
     * beyond πR², a circumference outside 2πR to 4πR.
     */
    @Test
    public void annulusRefusesValuesWithNoInnerRadius() {
        for (Object[] typed : new Object[][]{{CircleProperty.Width, 5, CircleProperty.RadiusLarge, 3},
                {CircleProperty.RadiusLarge, 3, CircleProperty.Area, 100}, {CircleProperty.RadiusLarge, 3, CircleProperty.Perimeter, 10}}) {
            SolverBase model = solve(ShapeType.Annulus, typed[0], typed[1]);
            model.resetCaches();
            assertTrue(model.validateCell(((Enum<?>) typed[2]).ordinal(), new RationalExpr((Integer) typed[3])).hasError());
            assertNull(model.getCellValue(CircleProperty.RadiusSmall.ordinal()));
        }
    }

    /**
     * A sector's area with its angle stands for the annulus's area 360·P₁/α and is held to πw² and
     * πR², and its perimeter to the angles 0° to 360°: R = 2 and α = 2° took a sector of 3 and the
     * inner radius read NaN.
     */
    @Test
    public void annulusSectorFitsTheRing() {
        Object[][] cases = {{CircleProperty.RadiusLarge, 2, CircleProperty.SegmentAlpha, 2, CircleProperty.SegmentArea, 3},
                {CircleProperty.RadiusLarge, 5, CircleProperty.RadiusSmall, 2, CircleProperty.SegmentPerimeter, 3}};
        for (Object[] typed : cases) {
            SolverBase model = solve(ShapeType.Annulus, typed[0], typed[1], typed[2], typed[3]);
            model.resetCaches();
            assertTrue(typed[4] + "", model.validateCell(((Enum<?>) typed[4]).ordinal(), new RationalExpr((Integer) typed[5])).hasError());
        }
    }

    /**
     * The central angle worked out from the sector's perimeter shows as a decimal, as the other
     * computed angles do (it read 135/π).
     */
    @Test
    public void annulusAngleFromTheSectorPerimeterShowsAsADecimal() {
        SolverBase model = solve(ShapeType.Annulus, CircleProperty.RadiusLarge, 5, CircleProperty.RadiusSmall, 3, CircleProperty.SegmentPerimeter, 10);
        assertEquals("42.9718", tokens(model, CircleProperty.SegmentAlpha));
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

    /**
     * sin 8° has no exact value: its result line ends in its decimal, sin8 ≈ 0.1392.
     */
    @Test
    public void trigonometryOfAnAngleWithNoExactValueShowsItsDecimal() {
        SolverBase model = solve(ShapeType.Trigonometry, AngleOrTrigKind.AngleInDegrees, 8);
        assertTrue(steps(model, AngleOrTrigKind.Sine).trim().endsWith("sin8 ≈ 0.1392"));
    }

    /**
     * tan 90° and cot 0° have no value: their rows stay empty (they read tg90 and ctg0, worth
     * 1.6·10¹⁶ and infinity).
     */
    @Test
    public void trigonometryLeavesUndefinedRatiosEmpty() {
        SolverBase model = solve(ShapeType.Trigonometry, AngleOrTrigKind.AngleInDegrees, 90);
        assertNull(model.getCellValue(AngleOrTrigKind.Tangent.ordinal()));
        assertEquals(0, value(model, AngleOrTrigKind.Cotangent), 0);
        model = solve(ShapeType.Trigonometry, AngleOrTrigKind.AngleInDegrees, 180);
        assertNull(model.getCellValue(AngleOrTrigKind.Cotangent.ordinal()));
        assertEquals(0, value(model, AngleOrTrigKind.Tangent), 1e-12);
    }

    /**
     * The figure as the factory makes it, with the inputs typed in (key, value pairs); then every cell
     * it derives, each with the value worked out here (key, value pairs): each listed cell is derived
     * with its steps, no other is, and the formula page builds.
     */
    static void derives(ShapeType type, Object[] input, Object... expected) {
        SolverBase model = solve(type, input);
        assertNotNull(type + " formula page", model.getExtraNodes());
        ArrayList<Integer> listed = new ArrayList<>();
        for (int i = 0; i < expected.length; i += 2) {
            Enum<?> key = (Enum<?>) expected[i];
            double v = ((Number) expected[i + 1]).doubleValue();
            listed.add(key.ordinal());
            assertEquals(type + " " + key, v, value(model, key), Math.max(5e-5, 1e-6 * Math.abs(v))); // angles keep 4 decimals
            assertTrue(type + " " + key + " steps", model.getPendingIds().contains(key.ordinal())
                    && model.getCalculationNode(key.ordinal()).size() > 0);
        }
        for (int id : model.getPendingIds())
            assertTrue(type + " derives unlisted cell " + id, listed.contains(id));
    }

    static Object[] in(Object... keysAndValues) {
        return keysAndValues;
    }

    static double deg(double radians) {
        return Math.toDegrees(radians);
    }

    /**
     * Each figure the list opens, from a typical set of inputs.
     */
    @Test
    public void everyFigureDerivesItsCells() {
        double r2 = Math.sqrt(2), r3 = Math.sqrt(3), pi = Math.PI;
        derives(ShapeType.Square, in(PolygonQuantity.Side, 2), PolygonQuantity.Diagonal, 2 * r2, PolygonQuantity.Area, 4,
                PolygonQuantity.Perimeter, 8, PolygonQuantity.Inradius, 1, PolygonQuantity.Circumradius, r2);
        derives(ShapeType.Rectangle, in(ParallelogramQuantity.SideA, 3, ParallelogramQuantity.SideB, 4), ParallelogramQuantity.Diagonal, 5,
                ParallelogramQuantity.Area, 12, ParallelogramQuantity.Perimeter, 14, ParallelogramQuantity.Alpha, deg(Math.atan(4 / 3.)),
                ParallelogramQuantity.Beta, deg(Math.atan(3 / 4.)));
        derives(ShapeType.Rhombus, in(RhombusProperty.Side, 5, RhombusProperty.Diagonal1, 6), RhombusProperty.Height, 4.8,
                RhombusProperty.Area, 24, RhombusProperty.Perimeter, 20, RhombusProperty.Diagonal2, 8,
                RhombusProperty.Alpha, 2 * deg(Math.atan(4 / 3.)), RhombusProperty.Beta, 2 * deg(Math.atan(3 / 4.)));
        derives(ShapeType.Parallelogram, in(ParallelogramSide.SideA, 6, ParallelogramSide.SideB, 4, ParallelogramSide.Alpha, 60),
                ParallelogramSide.HeightA, 2 * r3, ParallelogramSide.HeightB, 3 * r3, ParallelogramSide.Area, 12 * r3,
                ParallelogramSide.Perimeter, 20, ParallelogramSide.Diagonal1, Math.sqrt(76), ParallelogramSide.Diagonal2, Math.sqrt(28),
                ParallelogramSide.Beta, 120);
        // Sides 4, 5, 6: cos α = 3/4, cos β = 9/16, cos γ = 1/8, and Heron's area.
        double area = Math.sqrt(7.5 * 3.5 * 2.5 * 1.5);
        Object[] triangle = { EquationKey.Perimeter, 15, EquationKey.Area, area, EquationKey.HeightA, area / 2,
                EquationKey.HeightB, 2 * area / 5, EquationKey.HeightC, area / 3, EquationKey.Alpha, deg(Math.acos(.75)),
                EquationKey.Beta, deg(Math.acos(.5625)), EquationKey.Gamma, deg(Math.acos(.125)), EquationKey.HalfPerimeter, 7.5,
                EquationKey.Circumradius, 30 / area, EquationKey.SineAlpha, Math.sqrt(1 - .5625), EquationKey.SineBeta,
                Math.sqrt(1 - .5625 * .5625), EquationKey.SineGamma, Math.sqrt(1 - 1 / 64.), EquationKey.CosineAlpha, .75,
                EquationKey.CosineBeta, .5625, EquationKey.CosineGamma, .125, EquationKey.MedianA, Math.sqrt(106) / 2,
                EquationKey.MedianB, Math.sqrt(79) / 2, EquationKey.MedianC, Math.sqrt(46) / 2 };
        for (ShapeType type : new ShapeType[] { ShapeType.Triangle, ShapeType.CosineTheorem })
            derives(type, in(EquationKey.SideA, 4, EquationKey.SideB, 5, EquationKey.SideC, 6), triangle);
        derives(ShapeType.EquilateralTriangle, in(EquationKey.SideA, 2), EquationKey.SideB, 2, EquationKey.SideC, 2, EquationKey.Perimeter, 6,
                EquationKey.Area, r3, EquationKey.HeightA, r3, EquationKey.HeightB, r3, EquationKey.HeightC, r3, EquationKey.HalfPerimeter, 3,
                EquationKey.Inradius, 1 / r3, EquationKey.Circumradius, 2 / r3, EquationKey.SineAlpha, r3 / 2, EquationKey.SineBeta, r3 / 2,
                EquationKey.SineGamma, r3 / 2, EquationKey.CosineAlpha, .5, EquationKey.CosineBeta, .5, EquationKey.CosineGamma, .5);
        derives(ShapeType.IsoscelesTriangle, in(EquationKey.SideA, 6, EquationKey.SideB, 5), EquationKey.SideC, 5, EquationKey.Perimeter, 16,
                EquationKey.Area, 12, EquationKey.HeightA, 4, EquationKey.HeightB, 4.8, EquationKey.HeightC, 4.8,
                EquationKey.Alpha, 2 * deg(Math.asin(.6)), EquationKey.Beta, deg(Math.acos(.6)), EquationKey.Gamma, deg(Math.acos(.6)),
                EquationKey.HalfPerimeter, 8, EquationKey.MedianA, 4, EquationKey.MedianB, Math.sqrt(97) / 2, EquationKey.MedianC, Math.sqrt(97) / 2);
        for (ShapeType type : new ShapeType[] { ShapeType.RightTriangle, ShapeType.PythagoreanTheorem })
            derives(type, in(EquationKey.SideA, 5, EquationKey.SideB, 12), EquationKey.SideC, 13, EquationKey.Perimeter, 30,
                    EquationKey.Area, 30, EquationKey.HeightA, 12, EquationKey.HeightB, 5, EquationKey.HeightC, 60 / 13.,
                    EquationKey.Alpha, deg(Math.atan(5 / 12.)), EquationKey.Beta, deg(Math.atan(12 / 5.)), EquationKey.HalfPerimeter, 15,
                    EquationKey.Inradius, 2, EquationKey.Circumradius, 6.5, EquationKey.SineAlpha, 5 / 13., EquationKey.SineBeta, 12 / 13.,
                    EquationKey.SineGamma, 1, EquationKey.CosineAlpha, 12 / 13., EquationKey.CosineBeta, 5 / 13., EquationKey.CosineGamma, 0,
                    EquationKey.MedianA, Math.sqrt(601) / 2, EquationKey.MedianB, Math.sqrt(61), EquationKey.MedianC, 6.5);
        derives(ShapeType.HalfEquilateralTriangle, in(EquationKey.SideC, 4), EquationKey.SideA, 2, EquationKey.SideB, 2 * r3,
                EquationKey.Perimeter, 6 + 2 * r3, EquationKey.Area, 2 * r3, EquationKey.HeightA, 2 * r3, EquationKey.HeightB, 2,
                EquationKey.HeightC, r3, EquationKey.HalfPerimeter, 3 + r3, EquationKey.Inradius, r3 - 1, EquationKey.Circumradius, 2,
                EquationKey.SineAlpha, .5, EquationKey.SineBeta, r3 / 2, EquationKey.SineGamma, 1, EquationKey.CosineAlpha, r3 / 2,
                EquationKey.CosineBeta, .5, EquationKey.CosineGamma, 0);
        // a = 4, α = 30°, β = 45°: γ = 105°, and each side is 2R sin of its angle with R = 4.
        double sinGamma = Math.sin(Math.toRadians(105)), c = 8 * sinGamma, sineArea = 8 * r2 * sinGamma;
        derives(ShapeType.SineTheorem, in(EquationKey.SideA, 4, EquationKey.Alpha, 30, EquationKey.Beta, 45), EquationKey.SideB, 4 * r2,
                EquationKey.SideC, c, EquationKey.Perimeter, 4 + 4 * r2 + c, EquationKey.Area, sineArea, EquationKey.HeightA, sineArea / 2,
                EquationKey.HeightB, sineArea / (2 * r2), EquationKey.HeightC, 2 * sineArea / c, EquationKey.Gamma, 105,
                EquationKey.HalfPerimeter, 2 + 2 * r2 + c / 2, EquationKey.Circumradius, 4, EquationKey.SineAlpha, .5,
                EquationKey.SineBeta, r2 / 2, EquationKey.SineGamma, sinGamma, EquationKey.CosineAlpha, r3 / 2, EquationKey.CosineBeta, r2 / 2,
                EquationKey.CosineGamma, Math.cos(Math.toRadians(105)), EquationKey.MedianA, Math.sqrt(64 + 2 * c * c - 16) / 2,
                EquationKey.MedianB, Math.sqrt(32 + 2 * c * c - 32) / 2, EquationKey.MedianC, Math.sqrt(32 + 64 - c * c) / 2);
        // Bases 10 and 3, h = 4, c = 5: x = 3 and y = 4 under the legs.
        derives(ShapeType.Trapezoid, in(Quantity2.SideA, 10, Quantity2.SideB, 3, Quantity2.Height, 4, Quantity2.SideC, 5),
                Quantity2.SideD, 4 * r2, Quantity2.Area, 26, Quantity2.Perimeter, 18 + 4 * r2, Quantity2.Diagonal1, Math.sqrt(52),
                Quantity2.Diagonal2, Math.sqrt(65), Quantity2.Alpha, deg(Math.atan(4 / 3.)), Quantity2.Beta, 45, Quantity2.SegmentX, 3,
                Quantity2.SegmentY, 4);
        derives(ShapeType.RightTrapezoid, in(Quantity2.SideA, 7, Quantity2.SideB, 4, Quantity2.Height, 4), Quantity2.SideC, 4,
                Quantity2.SideD, 5, Quantity2.Area, 22, Quantity2.Perimeter, 20, Quantity2.Diagonal1, 4 * r2, Quantity2.Diagonal2,
                Math.sqrt(65), Quantity2.Alpha, 90, Quantity2.Beta, deg(Math.atan(4 / 3.)), Quantity2.SegmentX, 0, Quantity2.SegmentY, 3);
        derives(ShapeType.IsoscelesTrapezoid, in(Quantity2.SideA, 10, Quantity2.SideB, 4, Quantity2.SideC, 5), Quantity2.Height, 4,
                Quantity2.Area, 28, Quantity2.Perimeter, 24, Quantity2.Diagonal1, Math.sqrt(65), Quantity2.Diagonal2, Math.sqrt(65),
                Quantity2.Alpha, deg(Math.atan(4 / 3.)), Quantity2.SegmentX, 3, Quantity2.SideD, 5, Quantity2.Beta, deg(Math.atan(4 / 3.)),
                Quantity2.SegmentY, 3);
        derives(ShapeType.Circle, in(CircleMode.Radius, 2, CircleMode.Alpha, 60, CircleMode.Apothem, 1), CircleMode.Diameter, 4,
                CircleMode.Area, 4 * pi, CircleMode.Perimeter, 4 * pi, CircleMode.Arc, 2 * pi / 3, CircleMode.Sector, 2 * pi / 3,
                CircleMode.Segment, 2 * pi / 3 - r3, CircleMode.Chord, 2 * r3);
        derives(ShapeType.Annulus, in(CircleProperty.RadiusLarge, 5, CircleProperty.RadiusSmall, 3, CircleProperty.SegmentAlpha, 60),
                CircleProperty.Width, 2, CircleProperty.Area, 16 * pi, CircleProperty.Perimeter, 16 * pi, CircleProperty.SegmentArea,
                8 * pi / 3, CircleProperty.SegmentPerimeter, 4 + 8 * pi / 3);
        derives(ShapeType.Ellipse, in(EllipseProperty.SemiMajorAxis, 5, EllipseProperty.SemiMinorAxis, 3), EllipseProperty.Area, 15 * pi,
                EllipseProperty.Perimeter, pi * (12 - Math.sqrt(15)));
        double s36 = Math.sin(Math.toRadians(36)), s22 = Math.sin(Math.toRadians(22.5)), s15 = Math.sin(Math.toRadians(15));
        derives(ShapeType.Pentagon, in(GeometryQuantity.Side, 2), GeometryQuantity.Area, Math.sqrt(25 + 10 * Math.sqrt(5)),
                GeometryQuantity.Perimeter, 10, GeometryQuantity.Diagonal, 1 + Math.sqrt(5), GeometryQuantity.Inradius,
                1 / Math.tan(Math.toRadians(36)), GeometryQuantity.Circumradius, 1 / s36);
        derives(ShapeType.Hexagon, in(QuantityKind.Side, 2), QuantityKind.Area, 6 * r3, QuantityKind.Perimeter, 12, QuantityKind.DiagonalLong, 4,
                QuantityKind.DiagonalShort, 2 * r3, QuantityKind.Inradius, r3, QuantityKind.Circumradius, 2);
        derives(ShapeType.Octagon, in(PolygonProperty.Side, 2), PolygonProperty.Area, 8 * (1 + r2), PolygonProperty.Perimeter, 16,
                PolygonProperty.Diagonal, 2 / s22, PolygonProperty.Span, 2 + 2 * r2, PolygonProperty.Inradius, 1 + r2,
                PolygonProperty.Circumradius, 1 / s22);
        derives(ShapeType.Dodecagon, in(ResultKind.Side, 2), ResultKind.Area, 12 * (2 + r3), ResultKind.Perimeter, 24,
                ResultKind.Diagonal, 2 / s15, ResultKind.Span, 4 + 2 * r3, ResultKind.Inradius, 2 + r3, ResultKind.Circumradius, 1 / s15);
        // Sides 5 and 8 meet the cross diagonal 8 at 3 and 4√3 from the ends of the axis.
        double axis = 3 + 4 * r3, alpha = 2 * deg(Math.atan(4 / 3.));
        derives(ShapeType.Kite, in(QuadrilateralVariable.SideA, 5, QuadrilateralVariable.SideB, 8, QuadrilateralVariable.Diagonal1, 8),
                QuadrilateralVariable.Area, 4 * axis, QuadrilateralVariable.Perimeter, 26, QuadrilateralVariable.Diagonal2, axis,
                QuadrilateralVariable.Alpha, alpha, QuadrilateralVariable.Beta, 60, QuadrilateralVariable.Gamma, (300 - alpha) / 2);
        derives(ShapeType.ThalesTheorem, in(PointLabel.A, 2, PointLabel.B, 3, PointLabel.C, 4, PointLabel.E, 5), PointLabel.D, 6,
                PointLabel.F, 12.5);
        derives(ShapeType.Trigonometry, in(AngleOrTrigKind.AngleInDegrees, 30), AngleOrTrigKind.AngleInRadians, pi / 6,
                AngleOrTrigKind.Sine, .5, AngleOrTrigKind.Cosine, r3 / 2, AngleOrTrigKind.Tangent, 1 / r3, AngleOrTrigKind.Cotangent, r3);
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

    /**
     * Heron's formula over typed decimals multiplies constants of like terms beyond long range:
     * the terms stay apart, where one constant was dropped and the area came out doubled.
     */
    @Test
    public void heronWithConstantsBeyondLongRange() {
        SolverBase triangle = solve(ShapeType.SineTheorem, EquationKey.SideB, "6.06302", EquationKey.SideC, "8.28223", EquationKey.Alpha, 30);
        assertEquals(6.06302 * 8.28223 / 4, value(triangle, EquationKey.Area), 1e-6);
    }
}
