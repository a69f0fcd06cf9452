package app.triangle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static app.triangle.PlaneFiguresTest.deg;
import static app.triangle.PlaneFiguresTest.derives;
import static app.triangle.PlaneFiguresTest.in;
import static app.triangle.PlaneFiguresTest.steps;

import org.junit.Test;

import app.core.Report;
import app.core.expr.DimensionKey;
import app.core.expr.Expression;
import app.core.expr.ExpressionParser;
import app.core.expr.ExpressionTags;
import app.i18n.Translator;

/**
 * Solids as the figure list opens them: FigureFactory.createModel, values typed into cells the
 * way the parameter screen enters them, derived cells read back with their steps.
 */
public class SolidsTest {

    /**
     * Keys and values alternate, a value being a number or the keyboard's tokens; each value must
     * be accepted.
     */
    private static SolverBase solid(ShapeType type, Object... input) {
        SolverBase model = FigureFactory.createModel(type);
        for (int i = 0; i < input.length; i += 2) {
            Object value = input[i + 1];
            assertNull(enter(model, (Enum<?>) input[i], value instanceof String[] ? (String[]) value : new String[] { value.toString() }));
        }
        return model;
    }

    /**
     * As the parameter screen enters a value: caches reset, tokens parsed, cell validated.
     */
    private static Report enter(SolverBase model, Enum<?> key, String... tokens) {
        model.resetCaches();
        return model.validateCell(key.ordinal(), new ExpressionParser(tokens).parse());
    }

    /**
     * The value of a derived cell, which shows its formula, data and calculation.
     */
    private static Expression derived(SolverBase model, Enum<?> key) {
        assertTrue(key + " not derived", model.getPendingIds().contains(key.ordinal()));
        assertEquals(3, model.getNodeMap(key.ordinal()).size());
        assertTrue(model.getCalculationNode(key.ordinal()).size() >= 3);
        return model.getCellValue(key.ordinal());
    }

    private static void assertValue(String tokens, double value, Expression e) {
        assertEquals(tokens, String.join("", e.toStrings()));
        assertEquals(value, e.getValue(), 1e-9);
    }

    private static String pi(String factor) {
        return factor + ExpressionTags.pi;
    }

    private static String sqrt(String factor, int n) {
        return String.join("", root(factor, n));
    }

    private static String[] root(String factor, int n) {
        return new String[] { factor, ExpressionTags.sqrtTag, String.valueOf(n), ExpressionTags.sqrtEndTag };
    }

    @Test
    public void cubeOfEdge2() {
        SolverBase cube = solid(ShapeType.Cube, FigureProperty.SideLength, 2);
        assertValue("8", 8, derived(cube, FigureProperty.Volume));
        assertValue(sqrt("2", 3), 2 * Math.sqrt(3), derived(cube, FigureProperty.SpaceDiagonal));
        assertValue(sqrt("2", 2), 2 * Math.sqrt(2), derived(cube, FigureProperty.FaceDiagonal));
        assertValue("24", 24, derived(cube, FigureProperty.Area));
        assertEquals("Sześcian", FigureFactory.getName(ShapeType.Cube));
    }

    /**
     * The edge comes from the face through the square solver, and from R only through d.
     */
    @Test
    public void cubeEdgeFromFaceAndFromCircumradius() {
        assertValue("27", 27, derived(solid(ShapeType.Cube, FigureProperty.FaceDiagonal, root("3", 2)), FigureProperty.Volume));
        SolverBase cube = solid(ShapeType.Cube, FigureProperty.Circumradius, root("", 3));
        assertValue(sqrt("2", 3), 2 * Math.sqrt(3), derived(cube, FigureProperty.SpaceDiagonal));
        assertValue("2", 2, derived(cube, FigureProperty.SideLength));
        assertValue("1", 1, derived(cube, FigureProperty.Inradius));
    }

    @Test
    public void impossibleInputsRejected() {
        SolverBase cube = FigureFactory.createModel(ShapeType.Cube);
        assertTrue(enter(cube, FigureProperty.SideLength, "-", "2").hasError());
        assertNull(cube.getCellValue(FigureProperty.Volume.ordinal()));
        SolverBase cone = solid(ShapeType.Cone, ConeParam.Height, 4);
        assertTrue(enter(cone, ConeParam.LateralHeight, "3").hasError());
        assertNull(cone.getCellValue(ConeParam.LateralHeight.ordinal()));
        assertTrue(enter(solid(ShapeType.SphericalWedge, SphereQuantity.Radius, 3), SphereQuantity.Alpha, "400").hasError());
    }

    /**
     * A typed radius bounds the cone's slant height, l > r, and the cylinder's cross-section
     * diagonal, longer than 2r: the checks read only the diameter, so both were taken and the cone
     * showed the areas of a cone that cannot be.
     */
    @Test
    public void radiusBoundsSlantHeightAndDiagonal() {
        assertTrue(enter(solid(ShapeType.Cone, ConeParam.Radius, 3), ConeParam.LateralHeight, "2.5").hasError());
        assertTrue(enter(solid(ShapeType.Cylinder, CylinderVariable.Radius, 5), CylinderVariable.DiagonalCrossSection, "8").hasError());
    }

    /**
     * The longer base typed last stays under the shorter one plus what the legs reach out: the
     * frustum's R − r under the slant height, a − b under a right trapezoid's slanted leg. l = 2,
     * r = 1 and R = 4 were taken and the height, volume and angle read NaN.
     */
    @Test
    public void longerBaseTypedLastStaysWithinTheLegs() {
        assertTrue(enter(solid(ShapeType.TruncatedCone, FrustumQuantity.LateralHeight, 2, FrustumQuantity.RadiusSmall, 1), FrustumQuantity.RadiusLarge, "4").hasError());
        assertTrue(enter(solid(ShapeType.RightTrapezoid, Quantity2.SideD, 2, Quantity2.SideB, 3), Quantity2.SideA, "13").hasError());
    }

    /**
     * A base area typed beside the slant height and the other radius keeps R − r under the slant
     * height: l = 2 and r = 1 took a large base of 16π, l = 2 and R = 4 a small base of π, and the
     * height and volume read NaN.
     */
    @Test
    public void frustumBaseAreasStayWithinTheSlantHeight() {
        assertTrue(enter(solid(ShapeType.TruncatedCone, FrustumQuantity.LateralHeight, 2, FrustumQuantity.RadiusSmall, 1), FrustumQuantity.AreaBaseLarge, "16", ExpressionTags.pi).hasError());
        assertTrue(enter(solid(ShapeType.TruncatedCone, FrustumQuantity.LateralHeight, 2, FrustumQuantity.RadiusLarge, 4), FrustumQuantity.AreaBaseSmall, ExpressionTags.pi).hasError());
    }

    @Test
    public void cylinderOfRadius1AndHeight2() {
        SolverBase cylinder = solid(ShapeType.Cylinder, CylinderVariable.Radius, 1, CylinderVariable.Height, 2);
        assertValue(pi("2"), 2 * Math.PI, derived(cylinder, CylinderVariable.Volume));
        assertValue(pi("6"), 6 * Math.PI, derived(cylinder, CylinderVariable.Area));
        assertValue(sqrt("2", 2), 2 * Math.sqrt(2), derived(cylinder, CylinderVariable.DiagonalCrossSection));
    }

    @Test
    public void sphereOfRadius3() {
        SolverBase sphere = solid(ShapeType.Sphere, SphereProperty.Radius, 3);
        assertValue(pi("36"), 36 * Math.PI, derived(sphere, SphereProperty.Volume));
        assertValue(pi("9"), 9 * Math.PI, derived(sphere, SphereProperty.AreaGreatCircle));
        // From typed V and sector volume: h = 3V₁ / 2πr² squares the cube root's denominator, which must not wrap.
        double r = Math.cbrt(3 * 113.1 / (4 * Math.PI)), h = 3 * 18.85 / (2 * Math.PI * r * r);
        sphere = solid(ShapeType.Sphere, SphereProperty.Volume, "113.1", SphereProperty.SectorVolume, "18.85");
        assertEquals(Math.sqrt(h * (2 * r - h)), derived(sphere, SphereProperty.SegmentRadius).getValue(), 1e-9);
    }

    @Test
    public void squarePyramidOfBase6AndHeight4() {
        SolverBase pyramid = solid(ShapeType.SquarePyramid, PyramidQuantity.SideLength, 6, PyramidQuantity.Height, 4);
        assertValue("5", 5, derived(pyramid, PyramidQuantity.LateralHeight));
        assertValue("48", 48, derived(pyramid, PyramidQuantity.Volume));
        assertValue("96", 96, derived(pyramid, PyramidQuantity.Area));
        // From typed V and d: Heron's product multiplies H² = (3V / a²)² by (a / 2)², fractions that cancel across.
        double a = 8.485 / Math.sqrt(2), h = Math.sqrt(Math.pow(3 * 48 / (a * a), 2) + a * a / 4);
        pyramid = solid(ShapeType.SquarePyramid, PyramidQuantity.Volume, 48, PyramidQuantity.BaseDiagonal, "8.485");
        assertEquals(a * h / 2, derived(pyramid, PyramidQuantity.FaceArea).getValue(), 1e-9);
    }

    /**
     * From the angle between face and base the face is 3 / cos α high, and like roots cancel on the way.
     */
    @Test
    public void squarePyramidFromBaseAndFaceAngle() {
        SolverBase pyramid = solid(ShapeType.SquarePyramid, PyramidQuantity.SideLength, 6, PyramidQuantity.AngleCrossSection, 50);
        assertEquals(9 / Math.cos(Math.toRadians(50)), derived(pyramid, PyramidQuantity.FaceArea).getValue(), 1e-9);
    }

    @Test
    public void coneOfRadius3AndHeight4() {
        SolverBase cone = solid(ShapeType.Cone, ConeParam.Radius, 3, ConeParam.Height, 4);
        assertValue("5", 5, derived(cone, ConeParam.LateralHeight));
        assertValue(pi("12"), 12 * Math.PI, derived(cone, ConeParam.Volume));
        assertValue(pi("24"), 24 * Math.PI, derived(cone, ConeParam.Area));
    }

    /**
     * The apex angle from the cross-section triangle and the base angle from it show as decimals.
     */
    @Test
    public void coneAnglesShowAsDecimals() {
        SolverBase cone = solid(ShapeType.Cone, ConeParam.Radius, 3, ConeParam.Height, 4);
        assertValue("73.7398", 73.7398, derived(cone, ConeParam.AngleApex));
        assertValue("53.1301", 53.1301, derived(cone, ConeParam.AngleCrossSection));
        String steps = steps(cone, ConeParam.AngleCrossSection);
        assertTrue(steps, steps.contains("73.7398") && steps.endsWith("53.1301\n"));
    }

    /**
     * Heron's formula over l = 2r sin α / sin(180° - 2α): s - l cancels though r = √(P / π) nests its constant in a quotient.
     */
    @Test
    public void coneHeightFromBaseAreaAndAngle() {
        SolverBase cone = solid(ShapeType.Cone, ConeParam.AreaBase, "28.27", ConeParam.AngleCrossSection, "53.13");
        assertEquals(Math.sqrt(28.27 / Math.PI) * Math.tan(Math.toRadians(53.13)), derived(cone, ConeParam.Height).getValue(), 1e-9);
    }

    @Test
    public void coneRadiusFromVolumeAndHeight() {
        assertValue("3", 3, derived(solid(ShapeType.Cone, ConeParam.Volume, new String[] { "12", ExpressionTags.pi }, ConeParam.Height, 4), ConeParam.Radius));
    }

    @Test
    public void tetrahedronOfEdge2AndBack() {
        SolverBase tetrahedron = solid(ShapeType.Tetrahedron, GeometryMeasure.SideLength, 2);
        assertValue(sqrt("4", 3), 4 * Math.sqrt(3), derived(tetrahedron, GeometryMeasure.Area));
        assertValue(sqrt("", 3), Math.sqrt(3), derived(tetrahedron, GeometryMeasure.FaceArea));
        assertEquals(2 * Math.sqrt(2) / 3, derived(tetrahedron, GeometryMeasure.Volume).getValue(), 1e-9);
        assertValue("2", 2, derived(solid(ShapeType.Tetrahedron, GeometryMeasure.Area, root("4", 3)), GeometryMeasure.SideLength));
        // A typed decimal under a cube root: a = ∛(6√2 V), the denominator squared beyond int range.
        assertEquals(2, derived(solid(ShapeType.Tetrahedron, GeometryMeasure.Volume, "0.942809"), GeometryMeasure.SideLength).getValue(), 1e-6);
    }

    @Test
    public void cuboid3By4By12() {
        SolverBase cuboid = solid(ShapeType.Cuboid, CuboidVariable.SideA, 3, CuboidVariable.SideB, 4, CuboidVariable.Height, 12);
        assertValue("13", 13, derived(cuboid, CuboidVariable.SpaceDiagonal));
        assertValue("192", 192, derived(cuboid, CuboidVariable.Area));
        assertValue("144", 144, derived(cuboid, CuboidVariable.Volume));
    }

    /**
     * The space diagonal is longer than either base edge, whichever comes last: a = 5 took a
     * diagonal of 3, and a height typed next gave a NaN edge, area and volume.
     */
    @Test
    public void cuboidSpaceDiagonalLongerThanAnEdge() {
        assertTrue(enter(solid(ShapeType.Cuboid, CuboidVariable.SideA, 5), CuboidVariable.SpaceDiagonal, "3").hasError());
        assertTrue(enter(solid(ShapeType.Cuboid, CuboidVariable.SpaceDiagonal, 3), CuboidVariable.SideB, "5").hasError());
    }

    @Test
    public void squarePrismAreaFromBaseAndFaces() {
        SolverBase prism = solid(ShapeType.SquarePrism, SolidQuantity2.SideLength, 3, SolidQuantity2.Height, 4);
        assertValue("66", 66, derived(prism, SolidQuantity2.Area));
        assertValue(sqrt("", 34), Math.sqrt(34), derived(prism, SolidQuantity2.SpaceDiagonal));
    }

    /**
     * The base area from V and H is P₁ = V / H; the branch derived the edge in its place and left the row empty.
     */
    @Test
    public void squarePrismBaseAreaFromVolumeAndHeight() {
        assertValue("9", 9, derived(solid(ShapeType.SquarePrism, SolidQuantity2.Volume, 36, SolidQuantity2.Height, 4), SolidQuantity2.BaseArea));
    }

    /**
     * a² is a power in V = a²·H, P = 2a² + 4aH and H = V / a²: a root's index tags outside a root drew no exponent.
     */
    @Test
    public void squarePrismStepsSquareTheEdge() {
        SolverBase prism = solid(ShapeType.SquarePrism, SolidQuantity2.SideLength, 3, SolidQuantity2.Height, 4);
        assertTrue(steps(prism, SolidQuantity2.Volume), steps(prism, SolidQuantity2.Volume).contains("3<pow>2<\\pow>*4"));
        assertTrue(steps(prism, SolidQuantity2.Area), steps(prism, SolidQuantity2.Area).contains("2*3<pow>2<\\pow>+4*3*4"));
        prism = solid(ShapeType.SquarePrism, SolidQuantity2.SideLength, 3, SolidQuantity2.Volume, 36);
        assertTrue(steps(prism, SolidQuantity2.Height), steps(prism, SolidQuantity2.Height).contains("<denominator>3<pow>2<\\pow><\\denominator>"));
    }

    /**
     * Beside a typed base edge a space diagonal no longer than the base's diagonal (the base height
     * of the triangular prism) is refused: the pentagonal and triangular prisms took it and read a
     * NaN height, the square and hexagonal ones took it and left the rows empty.
     */
    @Test
    public void prismSpaceDiagonalShorterThanTheBaseIsRefused() {
        assertTrue(enter(solid(ShapeType.SquarePrism, SolidQuantity2.SideLength, 3), SolidQuantity2.SpaceDiagonal, "4").hasError());
        assertTrue(enter(solid(ShapeType.HexagonPrism, CuboidQuantity.SideLength, 2), CuboidQuantity.SpaceDiagonal, "3.5").hasError());
        assertTrue(enter(solid(ShapeType.PentagonalPrism, SolidQuantity.SideLength, 2), SolidQuantity.SpaceDiagonal, "3").hasError());
        assertTrue(enter(solid(ShapeType.TriangularPrism, PrismProperty.SideLength, 2), PrismProperty.SpaceDiagonal, "1.5").hasError());
    }

    @Test
    public void regularTriangularPrism() {
        SolverBase prism = solid(ShapeType.TriangularPrism, PrismProperty.SideLength, 2, PrismProperty.Height, 3);
        assertValue(sqrt("3", 3), 3 * Math.sqrt(3), derived(prism, PrismProperty.Volume));
        assertEquals(2 * Math.sqrt(3) + 18, derived(prism, PrismProperty.Area).getValue(), 1e-9);
    }

    @Test
    public void prismOverTriangle345() {
        SolverBase prism = solid(ShapeType.UnregularTriangularPrism, PrismParameter.SideLengthA, 3,
                PrismParameter.SideLengthB, 4, PrismParameter.SideLengthC, 5, PrismParameter.Height, 6);
        assertValue("6", 6, derived(prism, PrismParameter.BaseArea));
        assertValue("84", 84, derived(prism, PrismParameter.Area));
        assertValue("36", 36, derived(prism, PrismParameter.Volume));
        assertEquals(90, derived(prism, PrismParameter.BaseGamma).getValue(), 1e-9);
    }

    @Test
    public void pentagonalPrism() {
        SolverBase prism = solid(ShapeType.PentagonalPrism, SolidQuantity.SideLength, 2, SolidQuantity.Height, 3);
        double base = Math.sqrt(25 + 10 * Math.sqrt(5));
        assertEquals(3 * base, derived(prism, SolidQuantity.Volume).getValue(), 1e-9);
        assertEquals(2 * base + 30, derived(prism, SolidQuantity.Area).getValue(), 1e-9);
        SolverBase fromArea = solid(ShapeType.PentagonalPrism, SolidQuantity.SideLength, 2, SolidQuantity.Area, prism.getCellValue(SolidQuantity.Area.ordinal()).toStrings());
        assertEquals(3, derived(fromArea, SolidQuantity.Height).getValue(), 1e-9);
    }

    @Test
    public void hexagonalPrism() {
        SolverBase prism = solid(ShapeType.HexagonPrism, CuboidQuantity.SideLength, 2, CuboidQuantity.Height, 3);
        assertValue("5", 5, derived(prism, CuboidQuantity.SpaceDiagonal));
        assertValue(sqrt("18", 3), 18 * Math.sqrt(3), derived(prism, CuboidQuantity.Volume));
    }

    @Test
    public void regularTriangularPyramid() {
        SolverBase pyramid = solid(ShapeType.TriangularPyramid, PyramidVariable.SideLength, 6, PyramidVariable.Height, 4);
        assertValue(sqrt("2", 7), 2 * Math.sqrt(7), derived(pyramid, PyramidVariable.LateralEdge));
        assertValue(sqrt("12", 3), 12 * Math.sqrt(3), derived(pyramid, PyramidVariable.Volume));
        assertEquals(Math.toDegrees(Math.atan(4 / (2 * Math.sqrt(3)))), derived(pyramid, PyramidVariable.AngleLateralEdgeAndBase).getValue(), 1e-3);
        // The lateral edge's range is checked through the right triangle of the edge, H and 2/3 h.
        assertValue("4", 4, derived(solid(ShapeType.TriangularPyramid, PyramidVariable.LateralEdge, 5, PyramidVariable.BaseHeightTwoThirds, 3), PyramidVariable.Height));
    }

    /**
     * Beside a typed base edge the lateral edge is longer than 2/3 of the base height, a√3/3, and
     * the face's height longer than 1/3 of it: 3.2 and 1.5 beside a = 6 were taken and the height,
     * volume and angles read NaN.
     */
    @Test
    public void triangularPyramidEdgeAndFaceHeightBeyondTheBase() {
        SolverBase pyramid = solid(ShapeType.TriangularPyramid, PyramidVariable.SideLength, 6);
        assertTrue(enter(pyramid, PyramidVariable.LateralEdge, "3.2").hasError());
        assertTrue(enter(pyramid, PyramidVariable.LateralHeight, "1.5").hasError());
        assertNull(pyramid.getCellValue(PyramidVariable.Height.ordinal()));
    }

    /**
     * The height that a base edge and a cross-section area give is taken when typed: checking it,
     * the cross-section triangle, given the area over its own derived one, lost it (NullPointerException).
     */
    @Test
    public void triangularPyramidTakesTheHeightItsSectionGives() {
        solid(ShapeType.TriangularPyramid, PyramidVariable.SideLength, 6, PyramidVariable.AreaCrossSection, root("6", 3), PyramidVariable.Height, 4);
    }

    /**
     * A typed base area, base height or perimeter bounds the lateral edge and the face's height
     * through the base edge it gives: 3.2 beside a base area of 9√3 (a = 6) read NaN.
     */
    @Test
    public void triangularPyramidEdgeBeyondTheBaseFromItsAreaHeightOrPerimeter() {
        assertTrue(enter(solid(ShapeType.TriangularPyramid, PyramidVariable.BaseArea, root("9", 3)), PyramidVariable.LateralEdge, "3.2").hasError());
        assertTrue(enter(solid(ShapeType.TriangularPyramid, PyramidVariable.BaseHeight, root("3", 3)), PyramidVariable.LateralHeight, "1.5").hasError());
        assertTrue(enter(solid(ShapeType.TriangularPyramid, PyramidVariable.BasePerimeter, 18), PyramidVariable.LateralEdge, "3.2").hasError());
    }

    /**
     * A square pyramid's base perimeter bounds the lateral edge (over half the diagonal, P·√2/8)
     * and the face height (over P/8) as the side, diagonal and base area do: 4 and 2.5 beside a
     * perimeter of 24 were taken and the rows stayed empty.
     */
    @Test
    public void squarePyramidEdgeAndFaceHeightBeyondThePerimeter() {
        SolverBase pyramid = solid(ShapeType.SquarePyramid, PyramidQuantity.BasePerimeter, 24);
        assertTrue(enter(pyramid, PyramidQuantity.LateralEdge, "4").hasError());
        assertTrue(enter(pyramid, PyramidQuantity.LateralHeight, "2.5").hasError());
    }

    /**
     * A typed face base angle fixes the face's apex angle, 180° − 2·70° = 40°: 50° beside it was
     * taken, as the check waited for the apex angle itself.
     */
    @Test
    public void squarePyramidApexAngleFitsTheFaceBaseAngle() {
        assertTrue(enter(solid(ShapeType.SquarePyramid, PyramidQuantity.AngleBaseAndLateralEdges, 70), PyramidQuantity.AngleLateralEdges, "50").hasError());
    }

    /**
     * A hexagonal pyramid's base area 3√3a²/2 gives a = √(2√3·P/9) as the floor of the lateral
     * edge; the bound left out the 2, so 1.5 beside a base of 6√3 (a = 2) was taken and the
     * height and volume read NaN.
     */
    @Test
    public void hexagonPyramidEdgeBeyondTheBaseArea() {
        assertTrue(enter(solid(ShapeType.HexagonPyramid, PyramidMode.BaseArea, root("6", 3)), PyramidMode.LateralEdge, "1.5").hasError());
    }

    /**
     * The hexagonal pyramid's face apex angle likewise fits a typed face base angle of 70°.
     */
    @Test
    public void hexagonPyramidApexAngleFitsTheFaceBaseAngle() {
        assertTrue(enter(solid(ShapeType.HexagonPyramid, PyramidMode.AngleBaseAndLateralEdges, 70), PyramidMode.AngleLateralEdges, "50").hasError());
    }

    /**
     * A triangular prism's typed base area or perimeter bounds the space and face diagonals
     * through the base edge it gives, as a typed edge does: 1.5 beside a perimeter of 6 (a = 2)
     * was taken and the height, volume and angles read NaN.
     */
    @Test
    public void triangularPrismDiagonalsBeyondTheBaseAreaOrPerimeter() {
        assertTrue(enter(solid(ShapeType.TriangularPrism, PrismProperty.BasePerimeter, 6), PrismProperty.SpaceDiagonal, "1.5").hasError());
        assertTrue(enter(solid(ShapeType.TriangularPrism, PrismProperty.BaseArea, root("", 3)), PrismProperty.FaceDiagonal, "1.5").hasError());
    }

    /**
     * A triangular prism's total area bounds the base edge by its two bases a²√3/2, a < √(2P/√3),
     * not by a square prism's 2a²: a = 2 (or a perimeter of 6) beside an area of 3.524 (height
     * 0.01) was refused.
     */
    @Test
    public void triangularPrismEdgeFromTheAreaTakesItsOwnBases() {
        solid(ShapeType.TriangularPrism, PrismProperty.Area, "3.524", PrismProperty.SideLength, 2);
        solid(ShapeType.TriangularPrism, PrismProperty.Area, "3.524", PrismProperty.BasePerimeter, 6);
    }

    /**
     * A pentagonal prism's typed base area bounds the space and face diagonals through the base
     * edge it gives: 3 and 1.5 beside a base of 6.8819 (a ≈ 2) were taken and the height, volume
     * and angles read NaN.
     */
    @Test
    public void pentagonalPrismDiagonalsBeyondTheBaseArea() {
        SolverBase prism = solid(ShapeType.PentagonalPrism, SolidQuantity.BaseArea, "6.8819");
        assertTrue(enter(prism, SolidQuantity.SpaceDiagonal, "3").hasError());
        assertTrue(enter(prism, SolidQuantity.FaceDiagonal, "1.5").hasError());
    }

    /**
     * A pentagonal prism's total area is held to its own base and five faces, not to a hexagonal
     * prism's 3√3a² and six faces: a = 2 and a height of 0.1 (area 14.764) and five faces of 200
     * with an area of 1013.76 were refused.
     */
    @Test
    public void pentagonalPrismAreaTakesItsOwnBaseAndFaces() {
        solid(ShapeType.PentagonalPrism, SolidQuantity.SideLength, 2, SolidQuantity.Area, "14.764");
        solid(ShapeType.PentagonalPrism, SolidQuantity.Area, "14.764", SolidQuantity.SideLength, 2);
        solid(ShapeType.PentagonalPrism, SolidQuantity.FaceArea, 200, SolidQuantity.Area, "1013.76");
        solid(ShapeType.PentagonalPrism, SolidQuantity.Area, "1013.76", SolidQuantity.FaceArea, 200);
    }

    /**
     * The square prism's typed base area or perimeter and the hexagonal prism's base area bound
     * the space and face diagonals through the base edge they give, as a typed edge does: 4 beside
     * a square base of 9 and 1.5 beside a hexagonal base of 6√3 were taken and the rows stayed
     * empty.
     */
    @Test
    public void squareAndHexagonPrismDiagonalsBeyondTheBase() {
        assertTrue(enter(solid(ShapeType.SquarePrism, SolidQuantity2.BaseArea, 9), SolidQuantity2.SpaceDiagonal, "4").hasError());
        assertTrue(enter(solid(ShapeType.SquarePrism, SolidQuantity2.BasePerimeter, 12), SolidQuantity2.FaceDiagonal, "2.5").hasError());
        assertTrue(enter(solid(ShapeType.HexagonPrism, CuboidQuantity.BaseArea, root("6", 3)), CuboidQuantity.FaceDiagonal, "1.5").hasError());
    }

    /**
     * The face's angle from the edge's follows from tg β = 2·tg α, and its result line names the
     * tangent: it read ctg β = 2.
     */
    @Test
    public void triangularPyramidFaceAngleFromEdgeAngle() {
        SolverBase pyramid = solid(ShapeType.TriangularPyramid, PyramidVariable.AngleLateralEdgeAndBase, 45);
        assertEquals(deg(Math.atan(2)), derived(pyramid, PyramidVariable.AngleLateralHeightAndBase).getValue(), 1e-4);
        String steps = steps(pyramid, PyramidVariable.AngleLateralHeightAndBase);
        assertTrue(steps, steps.contains("\n" + Translator.translate("tg") + "<color><colorN>-7787903<\\colorN>β<\\color>  =  2\n"));
    }

    @Test
    public void hexagonalPyramid() {
        SolverBase pyramid = solid(ShapeType.HexagonPyramid, PyramidMode.SideLength, 2, PyramidMode.Height, 3);
        assertValue(sqrt("6", 3), 6 * Math.sqrt(3), derived(pyramid, PyramidMode.Volume));
        assertValue(sqrt("", 13), Math.sqrt(13), derived(pyramid, PyramidMode.LateralEdge));
    }

    @Test
    public void truncatedCone() {
        SolverBase cone = solid(ShapeType.TruncatedCone, FrustumQuantity.RadiusLarge, 4, FrustumQuantity.RadiusSmall, 1, FrustumQuantity.Height, 4);
        assertValue("5", 5, derived(cone, FrustumQuantity.LateralHeight));
        assertValue(pi("28"), 28 * Math.PI, derived(cone, FrustumQuantity.Volume));
        assertValue(pi("42"), 42 * Math.PI, derived(cone, FrustumQuantity.Area));
        // From the slant at 60° to the base: R = r + l cos 60°, through the trapezoid's supplement angle.
        cone = solid(ShapeType.TruncatedCone, FrustumQuantity.RadiusSmall, 1, FrustumQuantity.LateralHeight, 5, FrustumQuantity.AngleCrossSection, 60);
        assertEquals(3.5, derived(cone, FrustumQuantity.RadiusLarge).getValue(), 1e-9);
        // r = O / 2π from a typed perimeter: the sum of quotients over 375π and 24·10^9 π³ keeps both.
        double r = 6.283 / (2 * Math.PI), h = (4 - r) * Math.tan(Math.toRadians(53.1301));
        cone = solid(ShapeType.TruncatedCone, FrustumQuantity.RadiusLarge, 4, FrustumQuantity.PerimeterBaseSmall, "6.283", FrustumQuantity.AngleCrossSection, "53.1301");
        assertEquals(Math.PI * h * (16 + 4 * r + r * r) / 3, derived(cone, FrustumQuantity.Volume).getValue(), 1e-9);
    }

    @Test
    public void sphericalZone() {
        SolverBase zone = solid(ShapeType.SphericalSegment, RoundShapeQuantity.Radius, 5, RoundShapeQuantity.RadiusLarge, 4, RoundShapeQuantity.RadiusSmall, 3);
        assertValue("1", 1, derived(zone, RoundShapeQuantity.Height));
        assertValue(pi("35"), 35 * Math.PI, derived(zone, RoundShapeQuantity.Area));
    }

    /**
     * A base radius from R, the other radius and h shows its own formula with 2h before the root,
     * r₁ = √(r₂² − h² + 2h√(R² − r₂²)); r₁ showed r₂'s formula with the values in r₂'s slots.
     */
    @Test
    public void sphericalZoneBaseRadiusShowsItsFormula() {
        SolverBase zone = solid(ShapeType.SphericalSegment, RoundShapeQuantity.Radius, 5, RoundShapeQuantity.RadiusSmall, 3, RoundShapeQuantity.Height, 1);
        assertValue("4", 4, derived(zone, RoundShapeQuantity.RadiusLarge));
        String steps = steps(zone, RoundShapeQuantity.RadiusLarge);
        assertTrue(steps, steps.contains("r₁<\\color> = <sqrt>3<pow>2<\\pow> - 1<pow>2<\\pow> + 2*1*<sqrt>5<pow>2<\\pow> - 3<pow>2<\\pow><\\sqrt><\\sqrt>"));
        zone = solid(ShapeType.SphericalSegment, RoundShapeQuantity.Radius, 5, RoundShapeQuantity.RadiusLarge, 4, RoundShapeQuantity.Height, 1);
        steps = steps(zone, RoundShapeQuantity.RadiusSmall);
        assertTrue(steps, steps.contains("r₂<\\color> = <sqrt>4<pow>2<\\pow> - 1<pow>2<\\pow> - 2*1*<sqrt>5<pow>2<\\pow> - 4<pow>2<\\pow><\\sqrt><\\sqrt>"));
    }

    @Test
    public void sphericalWedge() {
        SolverBase wedge = solid(ShapeType.SphericalWedge, SphereQuantity.Radius, 3, SphereQuantity.Alpha, 90);
        assertValue(pi("9"), 9 * Math.PI, derived(wedge, SphereQuantity.Volume));
        assertValue(pi("18"), 18 * Math.PI, derived(wedge, SphereQuantity.Area));
        // From a typed area r = √(P / 2π) keeps π under its root, and r³ puts π^(3/2) under the quotient.
        double r = Math.sqrt(56.55 / (2 * Math.PI));
        wedge = solid(ShapeType.SphericalWedge, SphereQuantity.Alpha, 90, SphereQuantity.Area, "56.55");
        assertEquals(Math.PI * r * r * r / 3, derived(wedge, SphereQuantity.Volume).getValue(), 1e-9);
    }

    @Test
    public void barrel() {
        SolverBase barrel = solid(ShapeType.Barrel, BarrelParam.Height, 4, BarrelParam.RadiusLarge, 3, BarrelParam.RadiusSmall, 2);
        assertEquals(144 * Math.PI / 5, derived(barrel, BarrelParam.VolumeFromParabola).getValue(), 1e-9);
        assertEquals(88 * Math.PI / 3, derived(barrel, BarrelParam.VolumeFromEllipse).getValue(), 1e-9);
    }

    /**
     * Each solid the list opens, from a typical set of inputs, as PlaneFiguresTest checks the plane figures.
     */
    @Test
    public void everySolidDerivesItsCells() {
        double r2 = Math.sqrt(2), r3 = Math.sqrt(3), r5 = Math.sqrt(5), pi = Math.PI;
        derives(ShapeType.Sphere, in(SphereProperty.Radius, 3, SphereProperty.SegmentHeight, 1), SphereProperty.Diameter, 6,
                SphereProperty.Area, 36 * pi, SphereProperty.Volume, 36 * pi, SphereProperty.AreaGreatCircle, 9 * pi,
                SphereProperty.PerimeterGreatCircle, 6 * pi, SphereProperty.SectorArea, 6 * pi + 3 * r5 * pi, SphereProperty.SectorVolume, 6 * pi,
                SphereProperty.CapArea, 6 * pi, SphereProperty.SegmentRadius, r5, SphereProperty.SegmentArea, 11 * pi,
                SphereProperty.SegmentVolume, 8 * pi / 3);
        derives(ShapeType.SphericalWedge, in(SphereQuantity.Radius, 3, SphereQuantity.Alpha, 90), SphereQuantity.Area, 18 * pi,
                SphereQuantity.AreaOfLune, 9 * pi, SphereQuantity.Volume, 9 * pi);
        derives(ShapeType.SphericalSegment, in(RoundShapeQuantity.Radius, 5, RoundShapeQuantity.RadiusLarge, 4, RoundShapeQuantity.RadiusSmall, 3),
                RoundShapeQuantity.Height, 1, RoundShapeQuantity.Area, 35 * pi, RoundShapeQuantity.AreaOfZone, 10 * pi,
                RoundShapeQuantity.Volume, 38 * pi / 3);
        derives(ShapeType.Cylinder, in(CylinderVariable.Radius, 3, CylinderVariable.Height, 8), CylinderVariable.Diameter, 6,
                CylinderVariable.AreaBase, 9 * pi, CylinderVariable.AreaLateral, 48 * pi, CylinderVariable.Area, 66 * pi,
                CylinderVariable.Volume, 72 * pi, CylinderVariable.PerimeterBase, 6 * pi, CylinderVariable.AreaCrossSection, 48,
                CylinderVariable.DiagonalCrossSection, 10, CylinderVariable.AngleCrossSection, deg(Math.atan(8 / 6.)));
        derives(ShapeType.Cone, in(ConeParam.Radius, 3, ConeParam.Height, 4), ConeParam.Diameter, 6, ConeParam.LateralHeight, 5,
                ConeParam.AreaBase, 9 * pi, ConeParam.AreaLateral, 15 * pi, ConeParam.Area, 24 * pi, ConeParam.Volume, 12 * pi,
                ConeParam.PerimeterBase, 6 * pi, ConeParam.AreaCrossSection, 12, ConeParam.AngleCrossSection, deg(Math.atan(4 / 3.)),
                ConeParam.AngleApex, 2 * deg(Math.atan(3 / 4.)));
        derives(ShapeType.TruncatedCone, in(FrustumQuantity.RadiusLarge, 4, FrustumQuantity.RadiusSmall, 1, FrustumQuantity.Height, 4),
                FrustumQuantity.DiameterLarge, 8, FrustumQuantity.DiameterSmall, 2, FrustumQuantity.LateralHeight, 5,
                FrustumQuantity.Area, 42 * pi, FrustumQuantity.AreaLateral, 25 * pi, FrustumQuantity.AreaBaseLarge, 16 * pi,
                FrustumQuantity.AreaBaseSmall, pi, FrustumQuantity.Volume, 28 * pi, FrustumQuantity.PerimeterBaseLarge, 8 * pi,
                FrustumQuantity.PerimeterBaseSmall, 2 * pi, FrustumQuantity.AreaCrossSection, 20, FrustumQuantity.AngleCrossSection,
                deg(Math.atan(4 / 3.)));
        derives(ShapeType.Barrel, in(BarrelParam.Height, 4, BarrelParam.RadiusLarge, 3, BarrelParam.RadiusSmall, 2), BarrelParam.DiameterLarge, 6,
                BarrelParam.DiameterSmall, 4, BarrelParam.VolumeFromParabola, 144 * pi / 5, BarrelParam.VolumeFromEllipse, 88 * pi / 3);
        derives(ShapeType.Cube, in(FigureProperty.SideLength, 2), FigureProperty.Area, 24, FigureProperty.Volume, 8, FigureProperty.PerimeterBase, 8,
                FigureProperty.SpaceDiagonal, 2 * r3, FigureProperty.FaceDiagonal, 2 * r2, FigureProperty.FaceArea, 4, FigureProperty.Inradius, 1,
                FigureProperty.Circumradius, r3);
        double squareBase = deg(Math.atan(4 / (3 * r2)));
        derives(ShapeType.SquarePrism, in(SolidQuantity2.SideLength, 3, SolidQuantity2.Height, 4), SolidQuantity2.Area, 66, SolidQuantity2.Volume, 36,
                SolidQuantity2.SpaceDiagonal, Math.sqrt(34), SolidQuantity2.FaceDiagonal, 5, SolidQuantity2.FaceArea, 12,
                SolidQuantity2.BaseDiagonal, 3 * r2, SolidQuantity2.BaseArea, 9, SolidQuantity2.BasePerimeter, 12,
                SolidQuantity2.SpaceDiagonalAndBaseAngle, squareBase, SolidQuantity2.SpaceDiagonalAndHeightAngle, 90 - squareBase,
                SolidQuantity2.FaceDiagonalAndBaseAngle, deg(Math.atan(4 / 3.)), SolidQuantity2.FaceDiagonalAndHeightAngle, deg(Math.atan(3 / 4.)));
        derives(ShapeType.Cuboid, in(CuboidVariable.SideA, 3, CuboidVariable.SideB, 4, CuboidVariable.Height, 12), CuboidVariable.Area, 192,
                CuboidVariable.Volume, 144, CuboidVariable.SpaceDiagonal, 13, CuboidVariable.FaceADiagonal, Math.sqrt(153),
                CuboidVariable.FaceAArea, 36, CuboidVariable.FaceBDiagonal, Math.sqrt(160), CuboidVariable.FaceBArea, 48,
                CuboidVariable.BaseDiagonal, 5, CuboidVariable.BaseArea, 12, CuboidVariable.SpaceDiagonalAndBaseAngle, deg(Math.atan(12 / 5.)),
                CuboidVariable.SpaceDiagonalAndHeightAngle, deg(Math.atan(5 / 12.)));
        // Prisms of side 2 and height 3: each face is 2 by 3.
        double face = deg(Math.atan(3 / 2.));
        derives(ShapeType.TriangularPrism, in(PrismProperty.SideLength, 2, PrismProperty.Height, 3), PrismProperty.Area, 2 * r3 + 18,
                PrismProperty.Volume, 3 * r3, PrismProperty.BaseArea, r3, PrismProperty.BaseHeight, r3, PrismProperty.BasePerimeter, 6,
                PrismProperty.FaceArea, 6, PrismProperty.FaceDiagonal, Math.sqrt(13), PrismProperty.SpaceDiagonal, Math.sqrt(12),
                PrismProperty.SpaceDiagonalAndBaseAngle, 60, PrismProperty.SpaceDiagonalAndHeightAngle, 30,
                PrismProperty.FaceDiagonalAndBaseAngle, face, PrismProperty.FaceDiagonalAndHeightAngle, 90 - face);
        derives(ShapeType.UnregularTriangularPrism, in(PrismParameter.SideLengthA, 3, PrismParameter.SideLengthB, 4, PrismParameter.SideLengthC, 5,
                PrismParameter.Height, 6), PrismParameter.BaseAlpha, deg(Math.asin(.6)), PrismParameter.BaseBeta, deg(Math.asin(.8)),
                PrismParameter.BaseGamma, 90, PrismParameter.BaseHeightA, 4, PrismParameter.BaseHeightB, 3, PrismParameter.BaseHeightC, 2.4,
                PrismParameter.BaseArea, 6, PrismParameter.FaceArea, 72, PrismParameter.Area, 84, PrismParameter.Volume, 36);
        double pentagon = Math.sqrt(25 + 10 * r5), diagonal = 1 + r5, pentagonBase = deg(Math.atan(3 / diagonal));
        derives(ShapeType.PentagonalPrism, in(SolidQuantity.SideLength, 2, SolidQuantity.Height, 3), SolidQuantity.Area, 2 * pentagon + 30,
                SolidQuantity.Volume, 3 * pentagon, SolidQuantity.SpaceDiagonal, Math.sqrt(diagonal * diagonal + 9),
                SolidQuantity.FaceDiagonal, Math.sqrt(13), SolidQuantity.FaceArea, 6, SolidQuantity.BaseDiagonal, diagonal,
                SolidQuantity.BaseArea, pentagon, SolidQuantity.SpaceDiagonalAndBaseAngle, pentagonBase,
                SolidQuantity.SpaceDiagonalAndHeightAngle, 90 - pentagonBase, SolidQuantity.FaceDiagonalAndBaseAngle, face,
                SolidQuantity.FaceDiagonalAndHeightAngle, 90 - face);
        derives(ShapeType.HexagonPrism, in(CuboidQuantity.SideLength, 2, CuboidQuantity.Height, 3), CuboidQuantity.Area, 12 * r3 + 36,
                CuboidQuantity.Volume, 18 * r3, CuboidQuantity.SpaceDiagonal, 5, CuboidQuantity.FaceDiagonal, Math.sqrt(13),
                CuboidQuantity.FaceArea, 6, CuboidQuantity.BaseDiagonal, 4, CuboidQuantity.BaseArea, 6 * r3,
                CuboidQuantity.SpaceDiagonalAndBaseAngle, deg(Math.atan(3 / 4.)), CuboidQuantity.SpaceDiagonalAndHeightAngle, deg(Math.atan(4 / 3.)),
                CuboidQuantity.FaceDiagonalAndBaseAngle, face, CuboidQuantity.FaceDiagonalAndHeightAngle, 90 - face);
        derives(ShapeType.Tetrahedron, in(GeometryMeasure.SideLength, 2), GeometryMeasure.Area, 4 * r3, GeometryMeasure.Volume, 8 / (6 * r2),
                GeometryMeasure.Height, 2 * Math.sqrt(2 / 3.), GeometryMeasure.FaceHeight, r3, GeometryMeasure.FaceArea, r3,
                GeometryMeasure.BasePerimeter, 6);
        // Base 6, H = 4: the face is 5 high and the lateral edge √34 long.
        derives(ShapeType.SquarePyramid, in(PyramidQuantity.SideLength, 6, PyramidQuantity.Height, 4), PyramidQuantity.LateralEdge, Math.sqrt(34),
                PyramidQuantity.LateralHeight, 5, PyramidQuantity.Area, 96, PyramidQuantity.FaceArea, 15, PyramidQuantity.BaseArea, 36,
                PyramidQuantity.Volume, 48, PyramidQuantity.BaseDiagonal, 6 * r2, PyramidQuantity.BasePerimeter, 24,
                PyramidQuantity.AreaCrossSection, 12, PyramidQuantity.AngleCrossSection, deg(Math.atan(4 / 3.)),
                PyramidQuantity.AngleApex, 2 * deg(Math.atan(3 / 4.)), PyramidQuantity.AngleLateralEdgeAndBase, squareBase,
                PyramidQuantity.AngleLateralEdges, 2 * deg(Math.atan(3 / 5.)), PyramidQuantity.AreaCrossSectionByEdges, 12 * r2,
                PyramidQuantity.AngleOppositeLateralEdges, 2 * deg(Math.atan(3 * r2 / 4)), PyramidQuantity.AngleBaseAndLateralEdges,
                deg(Math.atan(5 / 3.)));
        // Base 6, H = 4: the base height is 3√3, the face 4 high over √3 and the edge over 2√3.
        double edge = Math.sqrt(28);
        derives(ShapeType.TriangularPyramid, in(PyramidVariable.SideLength, 6, PyramidVariable.Height, 4), PyramidVariable.LateralEdge, edge,
                PyramidVariable.LateralHeight, Math.sqrt(19), PyramidVariable.Area, 9 * r3 + 9 * Math.sqrt(19), PyramidVariable.FaceArea,
                3 * Math.sqrt(19), PyramidVariable.BaseArea, 9 * r3, PyramidVariable.Volume, 12 * r3, PyramidVariable.BaseHeight, 3 * r3,
                PyramidVariable.BaseHeightTwoThirds, 2 * r3, PyramidVariable.BaseHeightOneThird, r3, PyramidVariable.BasePerimeter, 18,
                PyramidVariable.AreaCrossSection, 6 * r3, PyramidVariable.AngleLateralEdgeAndBase, deg(Math.atan(2 / r3)),
                PyramidVariable.AngleLateralHeightAndBase, deg(Math.atan(4 / r3)), PyramidVariable.AngleLateralEdges, 2 * deg(Math.asin(3 / edge)),
                PyramidVariable.AngleBaseAndLateralEdges, deg(Math.acos(3 / edge)));
        // Base 2, H = 3: the face is 2√3 high and the lateral edge √13 long.
        double sideEdge = Math.sqrt(13);
        derives(ShapeType.HexagonPyramid, in(PyramidMode.SideLength, 2, PyramidMode.Height, 3), PyramidMode.LateralEdge, sideEdge,
                PyramidMode.LateralHeight, 2 * r3, PyramidMode.Area, 18 * r3, PyramidMode.FaceArea, 2 * r3, PyramidMode.BaseArea, 6 * r3,
                PyramidMode.Volume, 6 * r3, PyramidMode.BaseDiagonal, 4, PyramidMode.BaseSpan, 2 * r3, PyramidMode.AreaCrossSection, 3 * r3,
                PyramidMode.AngleCrossSection, 60, PyramidMode.AngleApex, 60, PyramidMode.AngleLateralEdgeAndBase, face,
                PyramidMode.AngleLateralEdges, 2 * deg(Math.asin(1 / sideEdge)), PyramidMode.AreaCrossSectionByEdges, 6,
                PyramidMode.AngleOppositeLateralEdges, 2 * deg(Math.atan(2 / 3.)), PyramidMode.AngleBaseAndLateralEdges,
                deg(Math.acos(1 / sideEdge)));
    }

    /**
     * A product that overflows gives an undefined value, alone or in a group of one term, which the
     * next steps read.
     */
    @Test
    public void overflowingProductDoesNotFail() {
        assertEquals(5.6708, solid(ShapeType.TriangularPyramid, PyramidVariable.BaseHeight, 5.569, PyramidVariable.AngleLateralEdges, 69.08)
                .getCellValue(PyramidVariable.LateralEdge.ordinal()).getValue(), 1e-3);
        assertEquals(12.8645, solid(ShapeType.Cuboid, CuboidVariable.SideB, 4.287, CuboidVariable.Area, 220.6, CuboidVariable.FaceBDiagonal,
                13.56).getCellValue(CuboidVariable.Height.ordinal()).getValue(), 1e-3);
        assertEquals(64.9606, solid(ShapeType.SphericalWedge, SphereQuantity.AreaOfLune, 32.48029, SphereQuantity.Volume, 34.81237)
                .getCellValue(SphereQuantity.Area.ordinal()).getValue(), 1e-3);
        assertEquals(4.2872, solid(ShapeType.TriangularPyramid, PyramidVariable.LateralEdge, 5.6714325, PyramidVariable.BaseArea, 17.907322)
                .getCellValue(PyramidVariable.Height.ordinal()).getValue(), 1e-3);
        assertEquals(4.2872, solid(ShapeType.TriangularPyramid, PyramidVariable.LateralEdge, 5.67143251, PyramidVariable.BaseHeightOneThird,
                1.856412056).getCellValue(PyramidVariable.Height.ordinal()).getValue(), 1e-3);
    }

    /**
     * Terms whose constants add beyond long range: the sum is right or undefined, never one term.
     */
    @Test
    public void overflowingSumIsUndefinedNotShort() {
        // x² + H² overflows; the sum kept x² alone and gave the edge as x = 3.713.
        for (Enum<?> base : new Enum<?>[] { PyramidVariable.BaseHeightTwoThirds, PyramidVariable.BaseHeight }) {
            Expression edge = solid(ShapeType.TriangularPyramid, PyramidVariable.Volume, 25.59, base,
                    base == PyramidVariable.BaseHeight ? 5.569 : 3.713).getCellValue(PyramidVariable.LateralEdge.ordinal());
            assertTrue(!DimensionKey.isValid(edge) || Math.abs(edge.getValue() - 5.6714) < 1e-3);
        }
    }

    /**
     * An exact product below the tolerance is not 0: y / h₁ gave sin(90° - β) = 0 and β = 90°.
     */
    @Test
    public void tinyExactProductIsNotZero() {
        assertEquals(66.59, solid(ShapeType.TriangularPyramid, PyramidVariable.LateralEdge, 5.671, PyramidVariable.BaseHeightOneThird, 1.856)
                .getCellValue(PyramidVariable.AngleLateralHeightAndBase.ordinal()).getValue(), 0.01);
    }

    /**
     * An exact quotient below the tolerance is not 0: a frustum's volume lost the R·r part of its sum.
     */
    @Test
    public void tinyExactQuotientIsNotZero() {
        assertEquals(108.305, solid(ShapeType.TruncatedCone, FrustumQuantity.AreaBaseLarge, 57.7427, FrustumQuantity.AreaBaseSmall, 3.60892,
                FrustumQuantity.AngleCrossSection, 53.1301).getCellValue(FrustumQuantity.Volume.ordinal()).getValue(), 1e-3);
    }

    /**
     * A sum of exact terms below the tolerance is not 0: with seven digits the frustum's volume
     * again lost the R·r part of its sum.
     */
    @Test
    public void tinyExactSumIsNotZero() {
        assertEquals(108.305, solid(ShapeType.TruncatedCone, FrustumQuantity.AreaBaseLarge, 57.74274, FrustumQuantity.AreaBaseSmall, 3.608921,
                FrustumQuantity.AngleCrossSection, 53.1301).getCellValue(FrustumQuantity.Volume.ordinal()).getValue(), 1e-3);
    }

    /**
     * A root of a sum times a root of a product that a power beyond long range leaves unreduced:
     * the product goes under the shared root as it is, where it kept its own root and the
     * pyramid's height came out 1.27.
     */
    @Test
    public void rootOfSumTimesRootOfProduct() {
        assertEquals(3.2154, solid(ShapeType.HexagonPyramid, PyramidMode.LateralHeight, 3.712824111, PyramidMode.AngleCrossSection, 60)
                .getCellValue(PyramidMode.Height.ordinal()).getValue(), 1e-3);
    }
}
