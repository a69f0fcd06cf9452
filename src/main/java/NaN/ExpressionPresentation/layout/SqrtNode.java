/*
 * A square-root node drawn with a caption paint. It is wider than its children by a fixed
 * density-scaled margin for the radical sign, and taller by a pad, which is shared evenly between
 * ascent and descent.
 */
package NaN.ExpressionPresentation.layout;

import app.core.PaintFactory;
import app.core.TextStyle;
import NaN.ExpressionPresentation.NodeType;

public class SqrtNode extends ExpressionNode {
	public SqrtNode(NodeType type, ExpressionNode parent, String text,
			TextStyle style, int dMult) {
		super(type, parent, text, false, style, dMult);
		// The caption paint replaces the base one, so a dMult reduction made by the base
		// constructor is lost.
		setPaint(PaintFactory.createCaptionTextPaint(fontStyle));
	}

	@Override
	protected float computeHeight() {
		float h = super.computeHeight();
		h += 5 * PaintFactory.density;
		// After the base computation, ascent is 0 only when the height is 0, for example with no
		// children, so an empty node gets no extra ascent or descent.
		if (ascent != 0) {
			ascent += 2 * PaintFactory.density;
			descent += 2 * PaintFactory.density;
		}
		return h;
	}

	@Override
	protected float computeWidth() {
		float w = super.computeWidth() + 20 * PaintFactory.density;
		return w;
	}
}
