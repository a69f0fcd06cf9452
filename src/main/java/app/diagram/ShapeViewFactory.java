/*
 * Turns a ShapeType into a displayable View by building one diagram view for that shape and
 * wrapping it in a ShapeContainer. The container receives the diagram together with the same
 * context, values, solid flag and shape. Each call builds new objects, and nothing is cached or
 * shared between calls. A null shape throws a NullPointerException from the switch, and a constant
 * with no case returns null.
 */
package app.diagram;

import android.content.Context;
import android.view.View;

import app.triangle.ExpressionSource;
import app.triangle.ShapeType;

/**
 * Holds no state; createView is the only member and is static.
 */
public class ShapeViewFactory {
    /**
     * values goes to both the diagram and the container, while solid and shape go only to the
     * container.
     */
    public static View createView(ShapeType shape, Context context, ExpressionSource values, boolean solid) {
        // Typed as BaseDiagramView, so every class built below must extend it for this to compile.
        BaseDiagramView diagram;
        // Each case returns at once, so there is no fall-through between cases.
        switch (shape) {
            case Square:
                diagram = new SquareView(context, values);
                // The same five-argument ShapeContainer call repeats in each case; only the
                // diagram class differs.
                return new ShapeContainer(context, diagram, solid, values, shape);
            case Rhombus:
                diagram = new RhombusView(context, values);
                return new ShapeContainer(context, diagram, solid, values, shape);
            case Rectangle:
                diagram = new RectangleView(context, values);
                return new ShapeContainer(context, diagram, solid, values, shape);
            case Parallelogram:
                diagram = new ParallelogramView(context, values);
                return new ShapeContainer(context, diagram, solid, values, shape);
            case Circle:
                diagram = new CircleView(context, values);
                return new ShapeContainer(context, diagram, solid, values, shape);
            case Annulus:
                // AnnulusView's setMode reads its value as a CircleProperty ordinal.
                diagram = new AnnulusView(context, values);
                return new ShapeContainer(context, diagram, solid, values, shape);
            case Barrel:
                diagram = new BarrelView(context, values);
                return new ShapeContainer(context, diagram, solid, values, shape);
            case Trapezoid:
                diagram = new TrapezoidView(context, values);
                return new ShapeContainer(context, diagram, solid, values, shape);
            case IsoscelesTrapezoid:
                diagram = new IsoscelesTrapezoidView(context, values);
                return new ShapeContainer(context, diagram, solid, values, shape);
            case RightTrapezoid:
                diagram = new RightTrapezoidView(context, values);
                return new ShapeContainer(context, diagram, solid, values, shape);
            // Which view draws which shape is fixed only by these cases, so a shape's view class
            // here need not share its name.
            case TruncatedCone:
                diagram = new TriangleDiagramView2(context, values);
                return new ShapeContainer(context, diagram, solid, values, shape);
            case Triangle:
                diagram = new TriangleView5(context, values);
                return new ShapeContainer(context, diagram, solid, values, shape);
            case RightTriangle:
                diagram = new TriangleView2(context, values);
                return new ShapeContainer(context, diagram, solid, values, shape);
            case EquilateralTriangle:
                diagram = new TriangleView4(context, values);
                return new ShapeContainer(context, diagram, solid, values, shape);
            case HalfEquilateralTriangle:
                diagram = new TriangleView(context, values);
                return new ShapeContainer(context, diagram, solid, values, shape);
            case IsoscelesTriangle:
                diagram = new TriangleView6(context, values);
                return new ShapeContainer(context, diagram, solid, values, shape);
            // Sphere and SphericalSegment get separate diagram classes.
            case Sphere:
                diagram = new SphereDiagramView(context, values);
                return new ShapeContainer(context, diagram, solid, values, shape);
            case SphericalSegment:
                diagram = new ConeDiagramView(context, values);
                return new ShapeContainer(context, diagram, solid, values, shape);
            case Hexagon:
                diagram = new HexagonView(context, values);
                return new ShapeContainer(context, diagram, solid, values, shape);
            case Cone:
                diagram = new RightTriangleView(context, values);
                return new ShapeContainer(context, diagram, solid, values, shape);
            case Cylinder:
                diagram = new SolidFigureView(context, values);
                return new ShapeContainer(context, diagram, solid, values, shape);
            // Cube and Cuboid get separate diagram classes, PrismDiagramView and
            // PrismDiagramView2.
            case Cube:
                diagram = new PrismDiagramView(context, values);
                return new ShapeContainer(context, diagram, solid, values, shape);
            case Tetrahedron:
                diagram = new PyramidView3(context, values);
                return new ShapeContainer(context, diagram, solid, values, shape);
            case SquarePrism:
                diagram = new PyramidView2(context, values);
                return new ShapeContainer(context, diagram, solid, values, shape);
            case Cuboid:
                diagram = new PrismDiagramView2(context, values);
                return new ShapeContainer(context, diagram, solid, values, shape);
            case TriangularPyramid:
                diagram = new PyramidView6(context, values);
                return new ShapeContainer(context, diagram, solid, values, shape);
            case ThalesTheorem:
                diagram = new TriangleView3(context, values);
                return new ShapeContainer(context, diagram, solid, values, shape);
            case SquarePyramid:
                diagram = new PyramidView(context, values);
                return new ShapeContainer(context, diagram, solid, values, shape);
            case Ellipse:
                diagram = new EllipseView(context, values);
                return new ShapeContainer(context, diagram, solid, values, shape);
            case Pentagon:
                diagram = new PentagonDiagramView(context, values);
                return new ShapeContainer(context, diagram, solid, values, shape);
            case Kite:
                diagram = new TriangleDiagramView(context, values);
                return new ShapeContainer(context, diagram, solid, values, shape);
            case TriangularPrism:
                diagram = new PyramidView5(context, values);
                return new ShapeContainer(context, diagram, solid, values, shape);
            case Trigonometry:
                diagram = new TrigonometryView(context, values);
                return new ShapeContainer(context, diagram, solid, values, shape);
            // Octagon is drawn by SquareView2, not by a class named after it.
            case Octagon:
                diagram = new SquareView2(context, values);
                return new ShapeContainer(context, diagram, solid, values, shape);
            case Dodecagon:
                diagram = new PolygonView(context, values);
                return new ShapeContainer(context, diagram, solid, values, shape);
            case HexagonPrism:
                diagram = new PrismDiagramView3(context, values);
                return new ShapeContainer(context, diagram, solid, values, shape);
            case PentagonalPrism:
                diagram = new PyramidView7(context, values);
                return new ShapeContainer(context, diagram, solid, values, shape);
            case HexagonPyramid:
                diagram = new PyramidView4(context, values);
                return new ShapeContainer(context, diagram, solid, values, shape);
            case UnregularTriangularPrism:
                diagram = new TriangleView7(context, values);
                return new ShapeContainer(context, diagram, solid, values, shape);
            // PythagoreanTheoremView's setMode reads its value as an EquationKey ordinal, and only
            // SideA, SideB and SideC add a highlight.
            case PythagoreanTheorem:
                diagram = new PythagoreanTheoremView(context, values);
                return new ShapeContainer(context, diagram, solid, values, shape);
            case SphericalWedge:
                diagram = new CircleFigureView(context, values);
                return new ShapeContainer(context, diagram, solid, values, shape);
            // CosineTheorem and SineTheorem both get a new TriangleAnglesView, so the only thing
            // that tells their results apart is the shape passed to ShapeContainer.
            case CosineTheorem:
                diagram = new TriangleAnglesView(context, values);
                return new ShapeContainer(context, diagram, solid, values, shape);
            case SineTheorem:
                diagram = new TriangleAnglesView(context, values);
                return new ShapeContainer(context, diagram, solid, values, shape);
        }
        // Reached only for a ShapeType with no case above, and callers then get null instead of a
        // view.
        return null;
    }
}
