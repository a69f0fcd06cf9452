package NaN.ExpressionPresentation;

/**
 * Kind of a drawn text token that gets its own paint: an operator or a bracket.
 */
public enum TokenCategory {
	Operator,
	Bracket
}
