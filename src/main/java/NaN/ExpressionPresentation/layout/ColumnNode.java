/*
 * A column node whose width is the sum of its children's widths plus a fixed padding scaled by
 * screen density, and which carries an expanded flag that callers can set and read.
 */
package NaN.ExpressionPresentation.layout;

import app.core.PaintFactory;
import app.core.TextStyle;
import NaN.ExpressionPresentation.NodeType;

public class ColumnNode extends ExpressionNode {

	boolean expanded = false;

	/**
	 * Stores the flag and returns the value passed in, so the call can also serve as a condition.
	 */
	public boolean setExpanded(boolean expanded) {
		this.expanded = expanded;
		return expanded;
	}

	public ColumnNode(NodeType type, ExpressionNode parent, String text, TextStyle style) {
		super(type, parent, text, false, style, 0);
	}

	@Override
	protected float computeWidth() {
		float w = 0;
		for (ExpressionNode elem : children) {
			w += elem.getWidth();
		}
		return w + 10 * PaintFactory.density;
	}

	public boolean isExpanded() {
		return expanded;
	}

}
