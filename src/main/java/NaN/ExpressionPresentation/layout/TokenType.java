/*
 * Lists every kind of token that NodeFactory.parseToken can return, and links each opening token
 * to the NodeType of the node it starts. End tokens, and the others given no kind, report Default.
 */
package NaN.ExpressionPresentation.layout;

import NaN.ExpressionPresentation.NodeType;

public enum TokenType {
	FRACTIONBEGIN, FRACTIONBEGINNUMBER, FRACTIONEND, COUNTERBEGIN, COUNTEREND, DENOMINATORBEGIN, DENOMINATOREND, SQRT, SQRTEND, SQRTPOW, SQRTPOWEND, POW, POWEND, CURRENTPOS, PI, INTERPUNCT, SIN, COS, TG, CTG, SUB, SUBEND, ROWBEGIN, ROWEND, COLBEGIN, COLEND, MATRIXBEGIN, MATRIXEND, DEFAULT, HLINEBEGIN, HLINEEND, HLINEPHRASEBEGIN, HLINEPHRASEEND, EQUATIONSBEGIN, EQUATIONSEND, LINESBEGIN, LINESEND, COLORBEGIN, COLOREND, COLORNUMBERBEGIN, COLORNUMBEREND, TABLEBEGIN, TABLEEND;

	static {
		// Enum constants are built, and their field initializer runs, before this static block
		// does. So these assignments replace the Default value and are not overwritten.
		FRACTIONBEGINNUMBER.nodeKind = FRACTIONBEGIN.nodeKind = NodeType.Fraction;
		COUNTERBEGIN.nodeKind = NodeType.Counter;
		DENOMINATORBEGIN.nodeKind = NodeType.Denominator;
		SQRT.nodeKind = NodeType.Sqrt;
		SQRTPOW.nodeKind = NodeType.SqrtPow;
		POW.nodeKind = NodeType.Pow;
		SUB.nodeKind = NodeType.SubScript;
		ROWBEGIN.nodeKind = NodeType.Row;
		COLBEGIN.nodeKind = NodeType.Col;
		MATRIXBEGIN.nodeKind = NodeType.Matrix;
		TABLEBEGIN.nodeKind = NodeType.Table;
		EQUATIONSBEGIN.nodeKind = NodeType.Equations;
		LINESBEGIN.nodeKind = NodeType.Lines;
		DEFAULT.nodeKind = NodeType.Default;
		HLINEBEGIN.nodeKind = NodeType.HLine;
		HLINEPHRASEBEGIN.nodeKind = NodeType.HLinePhrase;
		COLORBEGIN.nodeKind = NodeType.Color;
		COLORNUMBERBEGIN.nodeKind = NodeType.ColorNumber;
		CURRENTPOS.nodeKind = NodeType.CurrentPos;

	}

	/**
	 * Default applies to every constant not assigned in the static block, including PI,
	 * INTERPUNCT, SIN, COS, TG, CTG and the end tokens.
	 */
	private NodeType nodeKind = NodeType.Default;

	public NodeType getNodeKind() {
		return nodeKind;
	}
}
