package app.circle;

/**
 * Cells of a quadratic function a·x² + b·x + c = a(x − p)² + q. Ordinals key every cell, symbol and
 * label of QuadraticSolver and its Formatter.
 */
public enum Parameter {
	CoefficientA,
	CoefficientB,
	CoefficientC,
	CoefficientP, // Współrzędna x wierzchołka
	CoefficientQ, // Współrzędna y wierzchołka
	Discriminant,
	DiscriminantSquareRoot,
	PointX, // Argument
	PointY, // Wartość funkcji w x
	PointYValue,
	Root0, // Jedyne miejsce zerowe
	Root1,
	Root2,
	VertexPoint,
	FreeForm,
}
