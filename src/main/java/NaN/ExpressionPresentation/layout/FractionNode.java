/*
 * Lays out a fraction as stacked children. Height is their summed heights plus a small gap, with
 * the first child above the baseline and the later ones below it. Width is the widest child, and
 * the narrower line is centered by giving it a left offset, which the inherited point setters then
 * apply.
 */
package NaN.ExpressionPresentation.layout;

import app.core.PaintFactory;
import app.core.TextStyle;
import NaN.ExpressionPresentation.NodeType;

public class FractionNode extends ExpressionNode {

	public FractionNode(NodeType type,ExpressionNode parent,String text,
			boolean alternateFont,TextStyle style,int dMult) {
		super(type,parent,text,alternateFont,style,dMult);
	}

	@Override
	protected float computeHeight() {
		float h = 0;
		for (ExpressionNode elem : children) {
			// the first child sets the ascent, the following ones the descent
			if (h == 0) {
				// The first child is recognised by h still being 0, so a leading child of zero
				// height lets the next child also count toward the ascent.
				ascent = Math.max(ascent, elem.getHeight() + PaintFactory.scaleToPixels(2));
			} else {
				descent = Math.max(descent, elem.getHeight() + PaintFactory.scaleToPixels(2));
			}
			h += elem.getHeight();
		}
		if (ascent == 0) {
			ascent = h / 2;
			descent = ascent;
		}
		// The gap is added to both ascent and height, so the extra space lies above the baseline.
		ascent += PaintFactory.scaleToPixels(2);
		h += PaintFactory.scaleToPixels(2);
		return h;
	}

	@Override
	protected float computeWidth() {
		float w = 0;
		float width = 0;
		for (ExpressionNode elem: children) {
			w = Math.max(w, elem.getWidth());
			// The first child's width is the reference. A wider later child centers the first
			// child, and a narrower one centers itself, by half the difference. For a numerator of
			// 40 and a denominator of 60, the numerator gets offset 10.
			if (width == 0) {
				width = elem.getWidth();
			} else {
				if (width < elem.getWidth()) {
					ExpressionNode firstChild = elem.getParent().getChildren()
							.get(0);
					firstChild.setLeftOffset((elem.getWidth() - width) / 2);
				} else {
					elem.setLeftOffset((width - elem.getWidth()) / 2);
				}
			}
		}
		return w;
	}

}
