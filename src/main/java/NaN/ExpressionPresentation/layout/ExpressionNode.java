/*
 * Base node of a layout tree for drawn math expressions: each node holds its kind, text, paint,
 * children, size, ascent and descent, and the start and end points that positioning code assigns.
 * layout() calls updateSize, which asks the overridable computeWidth and computeHeight for the
 * node's size. The default versions derive both from the children's stored sizes, so children must
 * be laid out before their parent. Subclasses override the two compute methods for their own
 * shapes, and containsPoint uses the assigned points for hit testing.
 */
package NaN.ExpressionPresentation.layout;

import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;

import app.core.PaintFactory;
import app.core.TextStyle;
import app.core.expr.ExpressionTags;
import NaN.ExpressionPresentation.NodeType;
import NaN.ExpressionPresentation.TokenCategory;

import java.util.ArrayList;
import java.util.List;

public class ExpressionNode {

	public final void setCategory(TokenCategory category) {
	}
	
	protected NodeType kind;

	protected PointF startPoint;

	protected PointF endPoint;

	protected float width;

	protected float height;

	protected float ascent;

	protected float descent;

	protected Paint paint;

	protected TextStyle fontStyle;

	public void setPresentation(NaN.ExpressionPresentation.ExpressionNode presentation) {
		presentation_ = presentation;
	}

	public NaN.ExpressionPresentation.ExpressionNode getPresentation() {
		return presentation_;
	}

	protected NaN.ExpressionPresentation.ExpressionNode presentation_;

	/**
	 * The left offset pulls the end point inward by the same amount that setStartPoint pushes the
	 * start point. With leftOffset 5, setStartPoint(100, 40) stores x 105 and setEndPoint(200, 40)
	 * stores x 195, so the node is inset evenly on both sides.
	 */
	public final void setEndPoint(float x, float y) {
		endPoint.set(x - getLeftOffset(), y);
	}

	private float getLeftOffset() {
		return leftOffset;
	}

	protected void setLeftOffset(float leftOffset) {
		this.leftOffset = leftOffset;
	}

	public final PointF getEndPoint() {
		return endPoint;
	}

	public final void setStartPoint(float x, float y) {
		startPoint.set(x + getLeftOffset(), y);
	}

	public final float getHeight() {
		return height;
	}

	public final float getDescent() {
		return descent;
	}

	public final Paint getPaint() {
		return paint;
	}

	protected boolean alternateFont;

	protected ExpressionNode parent;

	protected List<ExpressionNode> children;

	/**
	 * Set by FractionNode to center the narrower line of a fraction. It only takes effect in the
	 * point setters, not in width.
	 */
	protected float leftOffset = 0;

	public final List<ExpressionNode> getChildren() {
		return children;
	}

	public final float getAscent() {
		return ascent;
	}

	public final ExpressionNode getParent() {
		return parent;
	}

	public final String getText() {
		return text;
	}

	protected String text;

	public final String getDefaultIndex() {
		return defaultIndex;
	}

	public final void setDefaultIndex(String defaultIndex) {
		this.defaultIndex = defaultIndex;
	}

	protected String defaultIndex = "2";

	/**
	 * Width is computed before height. MatrixNode depends on this order, since its computeWidth
	 * reads rows' widths before any heights are known.
	 */
	protected final void updateSize() {
		width = computeWidth();
		height = computeHeight();
	}

	/**
	 * A nonzero dMult shrinks the paint's text size by dMult density units. Subclasses that
	 * install their own paint later lose this adjustment unless they apply it again.
	 */
	public ExpressionNode(NodeType type, ExpressionNode parent, String text,
			boolean alternateFont, TextStyle style, int dMult) {
		fontStyle = style;
		this.alternateFont = alternateFont;
		startPoint = new PointF();
		endPoint = new PointF();
		kind = type;
		this.parent = parent;
		// Every "*" in the text is replaced by the times symbol from ExpressionTags, so the stored
		// text is what gets measured and drawn.
		if (text != null && text.contains("*")) {
			this.text = text.replace("*", ExpressionTags.times);
		} else
			this.text = text;
		children = new ArrayList<ExpressionNode>();
		if (this.alternateFont) {
			setPaint(PaintFactory.createCaptionTextPaint(style));
		} else {
			setPaint(PaintFactory.createAccentTextPaint(style));
		}
		if (dMult != 0) {
			paint.setTextSize(paint.getTextSize() - dMult * PaintFactory.density);
		}
	}

	public final NodeType getKind() {
		return kind;
	}

	public final PointF getStartPoint() {
		return startPoint;
	}

	public final float getWidth() {
		return width;
	}

	public void addChild(ExpressionNode child) {
		children.add(child);
	}

	public void addChildAt(ExpressionNode child, int idx) {
		children.add(idx, child);
	}

	public void layout() {
		updateSize();
	}

	/**
	 * Ascent and descent are each the largest among the children, and height is the larger of the
	 * tallest child and that ascent plus descent. Children of height 20 (ascent 12, descent 8) and
	 * 30 (ascent 16, descent 10) give ascent 16, descent 10 and height max(30, 26) = 30.
	 */
	protected float computeHeight() {
		float h = 0;
		for (ExpressionNode elem : children) {
			ascent = Math.max(ascent, elem.getAscent());
			descent = Math.max(descent, elem.getDescent());
			h = Math.max(h, elem.getHeight());
			h = Math.max(h, ascent + descent);
		}
		// If no child reports an ascent, the height is split evenly above and below the baseline.
		// With no children, height, ascent and descent all stay 0.
		if (ascent == 0) {
			ascent = h / 2;
			descent = ascent;
		}
		return h;
	}

	protected float computeWidth() {
		float w = 0;
		for (ExpressionNode elem : children) {
			w += elem.getWidth();
		}
		return w;
	}

	public final void setPaint(Paint paint) {
		this.paint = paint;
	}

	public void setColor(int color) {
		if (paint != null) {
			paint.setColor(color);
		}
	}

	public final void setSize(float w, float h) {
		width = w;
		height = h;
	}

	/**
	 * The hit rectangle depends on the kind. Sqrt and Pow extend downward from the start point. A
	 * fraction spans from its first child's top to the bottom of its second child, so it needs at
	 * least two children. Denominator and Counter take their parent's horizontal extent. Other
	 * nodes treat startPoint.y as the bottom and extend upward by height.
	 */
	public Boolean containsPoint(int x, int y) {
		RectF rect;
		if (kind == NodeType.Sqrt) {
			rect = new RectF(startPoint.x, startPoint.y, endPoint.x, startPoint.y + height);
		} else if (kind == NodeType.Pow) {
			rect = new RectF(startPoint.x, startPoint.y, endPoint.x, startPoint.y + height);
		} else if (kind == NodeType.Fraction) {
			rect = new RectF(startPoint.x, children.get(0).getStartPoint().y, endPoint.x, children.get(1).getEndPoint().y
					+ children.get(1).getHeight());
		} else if (kind == NodeType.Denominator || kind == NodeType.Counter) {
			rect = new RectF(parent.getStartPoint().x, startPoint.y, parent.getEndPoint().x, startPoint.y + height);
		} else if (text.equals("  ")) {
			return false;
		} else {
			rect = new RectF(startPoint.x, startPoint.y - height, startPoint.x + width, startPoint.y);
		}
		return rect.contains(x, y);
	}

}
