/*
 * A subscript node that uses the generic width and a height of the tallest child plus half of that
 * again plus a density-scaled pad, centered on the baseline.
 */
package NaN.ExpressionPresentation.layout;

import app.core.PaintFactory;
import app.core.TextStyle;
import NaN.ExpressionPresentation.NodeType;

public class SubScriptNode extends ExpressionNode {
	public SubScriptNode(NodeType type, ExpressionNode parent, String text,TextStyle style,int kMult) {
		super(type, parent, text, false,style,kMult);
	}

	@Override
	protected float computeHeight() {
		float h = 0;
		for (ExpressionNode elem : children) {
			h = Math.max(h, elem.getHeight());
		}
		float children_h = h;
		// A tallest child of 20 gives height 20 + 10 + 5 density units, with ascent and descent
		// each half of that.
		float sup_h = children_h / 2;
		h += sup_h + PaintFactory.density*5;
		descent = h / 2;
		ascent = descent;
		return h;
	}

}
