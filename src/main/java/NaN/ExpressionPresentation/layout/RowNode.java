/*
 * A row of cells laid side by side: width is the sum of the cell widths, and height is the tallest
 * cell plus one density unit. It also records the widest cell, which MatrixNode uses as its shared
 * column width.
 */
package NaN.ExpressionPresentation.layout;

import app.core.PaintFactory;
import app.core.TextStyle;
import NaN.ExpressionPresentation.NodeType;

public class RowNode extends ExpressionNode {
	public RowNode(NodeType type, ExpressionNode parent, String text,
			TextStyle style,int dMult) {
		super(type, parent, text, false,style,dMult);
	}

	/**
	 * Updated only by computeWidth, so it is valid only after this row has been laid out.
	 */
	private float maxWidth = 0;

	@Override
	protected float computeHeight() {
		float h = 0;
		for (ExpressionNode elem : children) {
			h = Math.max(h, elem.getHeight());
		}
		h += 0;
		// Ascent and descent split the tallest cell evenly. The extra density unit added to the
		// returned height is not included in either.
		descent = h / 2;
		ascent = descent;
		return h + 1*PaintFactory.density;
	}

	@Override
	protected float computeWidth() {
		float w = 0;
		for (ExpressionNode elem : children) {
			maxWidth = Math.max(maxWidth, elem.getWidth());
			w += elem.getWidth();
		}
		return w;
	}

	public float getMaxWidth() {
		return maxWidth;
	}

}
