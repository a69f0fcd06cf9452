package app.triangle;

/**
 * Makes the solver of each figure for the screens: the figure list opens a figure by its
 * ShapeType, and its parameter screen, formula page and diagram work on the solver made here.
 */
public class FigureFactory {

	/**
	 * A fresh solver of the figure; null for a type no solver covers.
	 */
	public static SolverBase createModel(ShapeType type) {
		switch (type) {
			case Square:
				return new BaseSolver();
			case Rectangle:
				return new FaceSolver();
			case Rhombus:
				return new Rhombus();
			case Parallelogram:
				return new ParallelogramSolver();
			case Triangle:
			case EquilateralTriangle:
			case IsoscelesTriangle:
			case RightTriangle:
			case HalfEquilateralTriangle:
			case PythagoreanTheorem:
			case CosineTheorem:
			case SineTheorem:
				return new Figure(type);
			case Trapezoid:
			case RightTrapezoid:
			case IsoscelesTrapezoid:
				return new TriangleSolver2(type);
			case Circle:
				return new CircleSolver();
			case Annulus:
				return new AnnulusSolver();
			case Ellipse:
				return new EllipseSolver();
			case Pentagon:
				return new BaseTable();
			case Hexagon:
				return new RegularHexagon();
			case Octagon:
				return new OctagonSolver();
			case Dodecagon:
				return new DodecagonSolver();
			case Kite:
				return new Kite();
			case ThalesTheorem:
				return new ThalesCalculator();
			case Trigonometry:
				return new Calculator();
			case Sphere:
				return new SphereCalculator();
			case SphericalWedge:
				return new SphericalWedge();
			case SphericalSegment:
				return new SphericalSegment();
			case Cylinder:
				return new Cylinder();
			case Cone:
				return new ConeModel();
			case TruncatedCone:
				return new TruncatedConeModel();
			case Barrel:
				return new BarrelModel();
			case Cube:
				return new CubeSolver();
			case SquarePrism:
				return new SquarePrism();
			case Cuboid:
				return new Cuboid();
			case TriangularPrism:
				return new TriangularPrismSolver();
			case UnregularTriangularPrism:
				return new UnregularPrism();
			case PentagonalPrism:
				return new PentagonalPrism();
			case HexagonPrism:
				return new HexagonPrism();
			case Tetrahedron:
				return new TetrahedronSolver();
			case SquarePyramid:
				return new SquarePyramidSolver();
			case TriangularPyramid:
				return new TriangularPyramid();
			case HexagonPyramid:
				return new HexagonPyramidSolver();
			default:
				return null;
		}
	}

	/**
	 * The figure's name, as its solver titles it.
	 */
	public static String getName(ShapeType type) {
		SolverBase model = createModel(type);
		return model == null ? null : model.getTitle();
	}
}
