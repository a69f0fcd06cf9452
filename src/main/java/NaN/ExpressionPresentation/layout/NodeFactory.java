/*
 * Maps markup tokens to token types and builds the layout node class for each node kind.
 * parseToken compares a token against tag constants from ExpressionTags and a set of literal tags,
 * and returns the first match. createNode switches on a NodeType, which callers can get through
 * TokenType.getNodeKind, and returns a new node wired to the given parent. The new node is not
 * added to the parent's children.
 */
package NaN.ExpressionPresentation.layout;

import app.core.TextStyle;
import app.core.expr.ExpressionTags;
import NaN.ExpressionPresentation.NodeType;

public class NodeFactory {

	/**
	 * Uses exact string equality, so tags must match character for character, including case. A
	 * null token throws.
	 */
	public static TokenType parseToken(String token) {

		if (token.equals(ExpressionTags.fractionTag))
			return TokenType.FRACTIONBEGIN;
		// For the literal tags written here, the closing form puts a backslash after "<", such as
		// "<\row>" for "<row>".
		if (token.equals(ExpressionTags.fractionNumTag))
			return TokenType.FRACTIONBEGINNUMBER;
		else if (token.equals(ExpressionTags.fractionEndTag))
			return TokenType.FRACTIONEND;
		else if (token.equals(ExpressionTags.denominatorTag))
			return TokenType.DENOMINATORBEGIN;
		else if (token.equals(ExpressionTags.denominatorEndTag))
			return TokenType.DENOMINATOREND;
		else if (token.equals(ExpressionTags.counterTag))
			return TokenType.COUNTERBEGIN;
		else if (token.equals(ExpressionTags.counterEndTag))
			return TokenType.COUNTEREND;
		else if (token.equals(ExpressionTags.sqrtTag))
			return TokenType.SQRT;
		else if (token.equals(ExpressionTags.sqrtEndTag))
			return TokenType.SQRTEND;
		else if (token.equals("<row>"))
			return TokenType.ROWBEGIN;
		else if (token.equals("<\\row>"))
			return TokenType.ROWEND;
		else if (token.equals("<\\col>"))
			return TokenType.COLEND;
		else if (token.equals("<\\matrix>"))
			return TokenType.MATRIXEND;
		else if (token.equals("<col>"))
			return TokenType.COLBEGIN;
		else if (token.equals("<matrix>"))
			return TokenType.MATRIXBEGIN;
		else if (token.equals("<table>"))
			return TokenType.TABLEBEGIN;
		else if (token.equals("<\\table>"))
			return TokenType.TABLEEND;
		else if (token.equals("<equations>"))
			return TokenType.EQUATIONSBEGIN;
		else if (token.equals("<\\equations>"))
			return TokenType.EQUATIONSEND;
		else if (token.equals("<lines>"))
			return TokenType.LINESBEGIN;
		else if (token.equals("<\\lines>"))
			return TokenType.LINESEND;

		else if (token.equals("<hline>"))
			return TokenType.HLINEBEGIN;
		else if (token.equals("<\\hline>"))
			return TokenType.HLINEEND;

		else if (token.equals("<hlinephrase>"))
			return TokenType.HLINEPHRASEBEGIN;
		else if (token.equals("<\\hlinephrase>"))
			return TokenType.HLINEPHRASEEND;
		else if (token.equals(ExpressionTags.sqrtPowTag))
			return TokenType.SQRTPOW;
		else if (token.equals(ExpressionTags.sqrtPowEndTag))
			return TokenType.SQRTPOWEND;
		else if (token.equals(ExpressionTags.powTag))
			return TokenType.POW;
		else if (token.equals(ExpressionTags.powEndTag))
			return TokenType.POWEND;
		else if (token.equals(ExpressionTags.subTag))
			return TokenType.SUB;
		else if (token.equals(ExpressionTags.subEndTag))
			return TokenType.SUBEND;
		else if (token.equals("<color>"))
			return TokenType.COLORBEGIN;
		else if (token.equals("<\\color>"))
			return TokenType.COLOREND;
		else if (token.equals("<colorN>"))
			return TokenType.COLORNUMBERBEGIN;
		else if (token.equals("<\\colorN>"))
			return TokenType.COLORNUMBEREND;
		else if (token.equals(ExpressionTags.currentPos))
			return TokenType.CURRENTPOS;

		// Any token that matches no tag, such as a number or an operator, is plain content.
		return TokenType.DEFAULT;
	}

	/**
	 * The alternateFont flag reaches only the text, fraction, hline and generic nodes. The other
	 * constructors pass false or ignore it.
	 */
	public static ExpressionNode createNode(NodeType type,
			ExpressionNode parent, String token, boolean alternateFont,
			TextStyle style,int dMult) {
		
		ExpressionNode result = null;

		switch (type) {
		// The current-position marker is a text node, and TextNode pads its width when the kind is
		// CurrentPos.
		case CurrentPos:
		case Default:
			result = new TextNode(type, parent, token, alternateFont, style,dMult);
			break;
		case Sqrt:
			result = new SqrtNode(type, parent, token, style,dMult);
			break;
		case Row:
			result = new RowNode(type, parent, token, style,dMult);
			break;
		case Col:
			// Column nodes ignore dMult and always use the base paint size.
			result = new ColumnNode(type, parent, token,style);
			break;
		case Fraction:
			result = new FractionNode(type, parent, token, alternateFont,style,dMult);
			break;

		// Equations, Matrix, Table and Lines share one node class and differ only in the alignment
		// value passed to it.
		case Equations:
			result = new MatrixNode(type, parent, token, style,MatrixAlignment.Equation);
			break;
		case Matrix:
			result = new MatrixNode(type, parent, token, style,MatrixAlignment.Matrix);
			break;
		case Table:
			result = new MatrixNode(type, parent, token, style,MatrixAlignment.Middle);
			break;
		case Lines:
			result = new MatrixNode(type, parent, token, style,MatrixAlignment.None);
			break;
		case Pow:
			result = new PowNode(type, parent, token, style,dMult);
			break;
		case SubScript:
			result = new SubScriptNode(type, parent, token, style,dMult);
			break;
		case HLine:
			result = new HLineNode(type, parent, token, alternateFont,style,dMult);
			break;
		// Kinds with no case here, such as Counter, Denominator, SqrtPow, HLinePhrase, Color and
		// ColorNumber, get a plain ExpressionNode that sizes itself from its children.
		default:
			result = new ExpressionNode(type, parent, token, alternateFont,style,dMult);
		}
		return result;
	}
}
