/*
 * Maps a ShapeType to what the screens show for it. createPresentation builds a TaskPresentation
 * and passes the layout mode and pro flag through. createStyle picks the tile and header colour.
 * Colours come in families shared by related figures, so changing a family means editing each of
 * its cases.
 */
package geometry.presentation;

import android.content.Context;
import android.graphics.Color;

import app.triangle.ShapeType;

public class PresentationFactory {

    public static Presentation createPresentation(ShapeType type, Context context, int layoutMode, boolean proMode) {

        switch(type)
        {
            // The switch has only a default branch, so every type gets a TaskPresentation.
            default: // task presenter
                return new TaskPresentation(context, type, layoutMode, proMode);
        }
    }

    public static TaskStyle createStyle(ShapeType type, Context context) {

        // Each call makes a fresh style; its secondary colour is never set here and stays 0.
        TaskStyle style = new TaskStyle();

        // Default colour for any ShapeType without a case; it matches the Square, Rectangle,
        // Rhombus and Parallelogram colour.
        style.setColor(Color.rgb(232, 78, 15));

        switch(type)
        {
            // The round solids Barrel, TruncatedCone, Sphere, Cylinder and Cone share this blue.
            case Barrel:
                style.setColor(Color.rgb(0, 160, 219));
                break;

            case TruncatedCone:
                style.setColor(Color.rgb(0, 160, 219));
                break;

            // Kite shares this green with Pentagon, Hexagon, Octagon and Dodecagon.
            case Kite:
                style.setColor(Color.rgb(55, 214, 179));
                break;

            // Every triangle case, plain Triangle included, uses this red.
            case EquilateralTriangle:
                style.setColor(Color.rgb(181, 30, 30));
                break;

            case RightTriangle:
                style.setColor(Color.rgb(181, 30, 30));
                break;

            case HalfEquilateralTriangle:
                style.setColor(Color.rgb(181, 30, 30));
                break;

            case IsoscelesTriangle:
                style.setColor(Color.rgb(181, 30, 30));
                break;

            // The three trapezoids share this dark blue.
            case IsoscelesTrapezoid:
                style.setColor(Color.rgb(39, 52, 139));
                break;

            case RightTrapezoid:
                style.setColor(Color.rgb(39, 52, 139));
                break;

            case Trapezoid:
                style.setColor(Color.rgb(39, 52, 139));
                break;

            // Circle, Annulus and Ellipse share this violet.
            case Circle:
                style.setColor(Color.rgb(137, 42, 129));
                break;

            case Annulus:
                style.setColor(Color.rgb(137, 42, 129));
                break;

            // Square, Rectangle, Rhombus and Parallelogram set the default orange again, so they
            // end up the same as an unlisted type.
            case Square:
                style.setColor(Color.rgb(232, 78, 15));
                break;

            case Hexagon:
                style.setColor(Color.rgb(55, 214, 179));
                break;

            case Rectangle:
                style.setColor(Color.rgb(232, 78, 15));
                break;

            case Rhombus:
                style.setColor(Color.rgb(232, 78, 15));
                break;

            case Parallelogram:
                style.setColor(Color.rgb(232, 78, 15));
                break;

            case Sphere:
                style.setColor(Color.rgb(0, 160, 219));
                break;

            case Cylinder:
                style.setColor(Color.rgb(0, 160, 219));
                break;

            case Cone:
                style.setColor(Color.rgb(0, 160, 219));
                break;

            // Cube, Cuboid, SquarePrism and every prism case, UnregularTriangularPrism included,
            // share this dark green.
            case Cube:
                style.setColor(Color.rgb(0, 111, 87));
                break;

            // Tetrahedron and the pyramids share this pink.
            case Tetrahedron:
                style.setColor(Color.rgb(255, 105, 109));
                break;

            case SquarePrism:
                style.setColor(Color.rgb(0, 111, 87));
                break;

            case Cuboid:
                style.setColor(Color.rgb(0, 111, 87));
                break;

            case SquarePyramid:
                style.setColor(Color.rgb(255, 105, 109));
                break;

            case TriangularPyramid:
                style.setColor(Color.rgb(255, 105, 109));
                break;

            case TriangularPrism:
                style.setColor(Color.rgb(0, 111, 87));
                break;

            // The theorem pages and Trigonometry share this yellow.
            case ThalesTheorem:
                style.setColor(Color.rgb(239, 181, 22));
                break;

            case PythagoreanTheorem:
                style.setColor(Color.rgb(239, 181, 22));
                break;

            case SineTheorem:
                style.setColor(Color.rgb(239, 181, 22));
                break;

            case CosineTheorem:
                style.setColor(Color.rgb(239, 181, 22));
                break;

            case Octagon:
                style.setColor(Color.rgb(55, 214, 179));
                break;

            case Dodecagon:
                style.setColor(Color.rgb(55, 214, 179));
                break;

            case Ellipse:
                style.setColor(Color.rgb(137, 42, 129));
                break;

            case Pentagon:
                style.setColor(Color.rgb(55, 214, 179));
                break;

            case Trigonometry:
                style.setColor(Color.rgb(239, 181, 22));
                break;

            case PentagonalPrism:
                style.setColor(Color.rgb(0, 111, 87));
                break;

            case HexagonPyramid:
                style.setColor(Color.rgb(255, 105, 109));
                break;

            case HexagonPrism:
                style.setColor(Color.rgb(0, 111, 87));
                break;

            case Triangle:
                style.setColor(Color.rgb(181, 30, 30));
                break;

            case UnregularTriangularPrism:
                style.setColor(Color.rgb(0, 111, 87));
                break;
        }

        // For Circle, the default orange is set first and then replaced, so the returned style
        // carries rgb(137, 42, 129).
        return style;
    }
}
