/*
 * Node kinds that validate, collectTokens and the drawer switch on; any kind a switch doesn't name
 * takes its default branch.
 */
package NaN.ExpressionPresentation;

public enum NodeType {
	Fraction,
	Counter,
	Denominator,
	Pow, //general power
	Sqrt,
	SqrtPow,
	Default,
	Start,
	Operator,
	Bracket,
	DecimalSeparator,
	End,
	DeleteAll,
	Delete,
	SubScript,
	Row,
	Col,
	Matrix,
	HLine,
	HLinePhrase,
	Equations,
	Lines,
	Color,
	ColorNumber,
	CurrentPos,
	Table,
	Reciprocal
}
