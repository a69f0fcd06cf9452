/*
 * Picks the default SolutionSteps table for a given ShapeType and supplies the palette colours
 * that formula tables use. forShape only dispatches: each case calls one factory and returns its
 * result, and some factories take a starting EquationKey or Quantity2 argument. All colour helpers
 * resolve, directly or through other helpers, to four ColorPalette values: Red2, LightBlue, Orange
 * and Violet. Retargeting a base helper therefore recolours every alias built on it.
 */
package app.triangle;

import app.core.ColorPalette;
import app.core.SolutionSteps;

public class ShapeFormulas {

	/**
	 * Returns null for any ShapeType without a case, so callers must check the result. Example:
	 * Cube returns the new nine-property table from CubeFormulas.cubeFormula().
	 */
	public static SolutionSteps forShape(ShapeType shape) {
		switch (shape) {
		case Barrel:
			return BarrelFormulas.createFormulas();

		case Square:
			return SquareFormulas.createSymbols();
			
		case Rhombus:
			return RhombusFormulas.createVariables();
			
		case Rectangle:
			return RectangleFormulas.createVariables();
			
		case Parallelogram:
			return LabelProvider.buildFormulas();
			
		case Triangle:
			return Diagram.createDefaultFullSet();
			
		case RightTriangle:
			return TriangleCalculator.createDefaultInput(EquationKey.Gamma);
			
		case PythagoreanTheorem:
			return TriangleCalculator.defaultInput();
			
		case SineTheorem:
			return Diagram.createDefaultSineSet();
			
		case CosineTheorem:
			return Diagram.createDefaultBasicSet();
			
		case HalfEquilateralTriangle:
			return HalfEquilateralTriangle.createDefaultInput(EquationKey.Gamma);
			
		case EquilateralTriangle:
			return EquilateralTriangle.createDefaultFullSet();
			
		case IsoscelesTriangle:
			return IsoscelesTriangle.createDefaultValues(EquationKey.Alpha);
			
		case Circle:
			return CircleFormulas2.formulaTable();
			
		case Annulus:
			return CircleFormulas.buildFormulas();
			
		case Trapezoid:
			return ShapeModel.createFormulas();
			
		case RightTrapezoid:
			return TrapezoidFormulas.buildBaseParameters(Quantity2.Alpha);
			
		case IsoscelesTrapezoid:
			return TrapezoidFormulas2.createFormulas();
			
		case Hexagon:
			return HexagonFormulas.createFormulas();
			
		case Sphere:
			return SphereFormulas.createVariables();
			
		case SphericalSegment:
			return SphericalZoneFormulas.createVariables();
			
		case Cylinder:
			return CylinderFormulas.createVariables();
			
		case Cone:
			return ConeFormulas.buildVariables();
			
		case Cube:
			return CubeFormulas.cubeFormula();
			
		case Tetrahedron:
			return SolidFormulas2.createFormulaTable();
			
		case SquarePrism:
			return SquarePrismFormulas.buildVariables();
			
		case Cuboid:
			return CuboidFormulas.createVariables();
			
		case TriangularPrism:
			return PrismFormulas.buildSymbols();
			
		case UnregularTriangularPrism:
			return TriangularFrustum.createVariables();
			
		case TriangularPyramid:
			return RegularPyramidFormulas.createVariables();
			
		case SquarePyramid:
			return SquarePyramid.createInputs();
			
		case ThalesTheorem:
			return ThalesFormulas.createFormulas();
			
		case Pentagon:
			return RegularPentagon.createSettings();
			
		case Ellipse:
			return Ellipse.createSettings();
			
		case Kite:
			return ShapeFormulas2.createVariables();
			
		case Trigonometry:
			return TrigonometryFormulas.createFormulas();
			
		case TruncatedCone:
			return FrustumFormulas.createVariables();
			
		case Octagon:
			return PolygonFormulas.buildFormulas();
			
		case Dodecagon:
			return PolygonFormulas2.buildFormulas();
			
		case HexagonPrism:
			return SquarePrismFormulas2.createVariables();
			
		case HexagonPyramid:
			return PyramidFormulas.createVariables();
			
		case PentagonalPrism:
			return SolidFormulas.buildVariables();

		case SphericalWedge:
			return SphereFormulas2.createModel();

		// Reached for shape types not listed above. A new ShapeType constant needs a case here, or
		// it yields null.
		default:
			return null;
		
		}
	}

	/**
	 * Base red shared by the accent, warning, area, volume and perimeter colours.
	 */
	public static ColorPalette redColor() {
		return ColorPalette.Red2;
	}
	
	/**
	 * Resolves to light blue, so diagonals share the colour of heights and lengths.
	 */
	public static ColorPalette defaultColor() {
		return lightBlueColor();
	}
	
	public static ColorPalette lightBlueColor() {
		return ColorPalette.LightBlue;
	}

	/**
	 * Accent is an alias of red, so perimeters match areas.
	 */
	public static ColorPalette accentColor() {
		return redColor();
	}

	/**
	 * Highlight resolves to orange, the same as sides, so radii and edges look alike.
	 */
	public static ColorPalette highlightColor() {
		return orangeColor();
	}

	public static ColorPalette orangeColor() {
		return ColorPalette.Orange;
	}

	/**
	 * Warning also resolves to red, and CubeFormulas uses it for volume.
	 */
	public static ColorPalette warnColor() {
		return redColor();
	}

	/**
	 * Violet is reached only through the angle helpers.
	 */
	public static ColorPalette violetColor() {
		return ColorPalette.Violet;
	}

	/**
	 * Colours by measure: sides and edges orange, heights, medians and lengths light blue,
	 * diagonals in the default colour, areas and volumes red, perimeters in the accent colour,
	 * angles violet and radii highlighted.
	 */
	public static ColorPalette sideUnit() {
		return orangeColor();
	}

	public static ColorPalette lengthUnit() {
		return lightBlueColor();
	}

	public static ColorPalette heightUnit() {
		return lightBlueColor();
	}

	public static ColorPalette diagonalUnit() {
		return defaultColor();
	}

	public static ColorPalette areaUnit() {
		return redColor();
	}

	public static ColorPalette perimeterUnit() {
		return accentColor();
	}

	public static ColorPalette angleUnit() {
		return violetColor();
	}

	public static ColorPalette radiusUnit() {
		return highlightColor();
	}

	/**
	 * The plural aliases below forward to the singular helpers, and volumeUnits maps to the area
	 * colour.
	 */
	public static ColorPalette edgeUnits() {
		return sideUnit();
	}

	public static ColorPalette lengthUnits() {
		return lengthUnit();
	}

	public static ColorPalette diagonalUnits() {
		return diagonalUnit();
	}

	public static ColorPalette areaUnits() {
		return areaUnit();
	}

	public static ColorPalette volumeUnits() {
		return areaUnit();
	}

	public static ColorPalette angleUnits() {
		return angleUnit();
	}

	/**
	 * The formula-colour aliases forward the same way, with volumeFormulas also using the area
	 * colour.
	 */
	public static ColorPalette sideFormulas() {
		return sideUnit();
	}

	public static ColorPalette heightFormulas() {
		return heightUnit();
	}

	public static ColorPalette diagonalFormulas() {
		return diagonalUnit();
	}

	public static ColorPalette areaFormulas() {
		return areaUnit();
	}

	public static ColorPalette perimeterFormulas() {
		return perimeterUnit();
	}

	public static ColorPalette volumeFormulas() {
		return areaUnit();
	}

	public static ColorPalette angleFormulas() {
		return angleUnit();
	}

}
