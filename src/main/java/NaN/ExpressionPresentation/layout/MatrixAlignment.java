package NaN.ExpressionPresentation.layout;

/**
 * How NodeFactory aligns the cells of a multi-line block: equations, a matrix, a table (middle) or
 * plain lines.
 */
public enum MatrixAlignment {
	Equation,
	Matrix,
	Middle,
	None
}
