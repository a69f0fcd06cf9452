/*
 * A horizontal-line node sized like a generic node from its children, plus fixed density-scaled
 * padding in both directions. It can also hold a phrase string through a setter and getter.
 */
package NaN.ExpressionPresentation.layout;

import app.core.PaintFactory;
import app.core.TextStyle;
import NaN.ExpressionPresentation.NodeType;

public class HLineNode extends ExpressionNode {

	public HLineNode(NodeType type, ExpressionNode parent, String text,
			boolean alternateFont,TextStyle style,int dMult) {
		super(type, parent, text, alternateFont,style,dMult);
		// Replaces the paint chosen by the base constructor with an accent paint, so the
		// alternateFont flag and any dMult size reduction have no effect on this node's paint.
		setPaint(PaintFactory.createAccentTextPaint(fontStyle));
	}

	/**
	 * Stored and returned only; the shown sizing code never reads it.
	 */
	protected String phrase = null;

	@Override
	protected float computeHeight() {
		float h = super.computeHeight()+5*PaintFactory.density;
		return h;
	}

	public void setPhrase(String phrase) {
		this.phrase = phrase;
	}

	public String getPhrase() {
		return phrase;
	}

	@Override
	protected float computeWidth() {
		float w = super.computeWidth() + PaintFactory.density * 30;
		return w;
	}

}
