/*
 * Paints a laid-out math expression onto an Android canvas and sizes the host view to fit it.
 * setExpression or setExpressionWithOptions must run first. It builds the ExpressionLayout2 from
 * tokens or from an editor, lays it out again with rising step values while it is wider than the
 * window, then sets the view's bottom padding and minimum height. draw then walks the layout's
 * node tree depth first, writing text for Default and cursor nodes and strokes for fraction bars,
 * root signs, matrix sides, equation braces, column separators and horizontal lines.
 */
package NaN.ExpressionPresentation;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

import app.core.PaintFactory;
import app.core.TextStyle;
import app.core.expr.ExpressionTags;
import NaN.ExpressionPresentation.layout.ColumnNode;
import NaN.ExpressionPresentation.layout.HLineNode;
import NaN.ExpressionPresentation.layout.ExpressionNode;

import java.util.List;

public class ExpressionDrawer {
	/**
	 * Last computed view height in pixels; 0 until setExpressionWithOptions has run.
	 */
	int height;
	private int horizontalGap = PaintFactory.scaleToPixels(5);
	private int verticalGap = PaintFactory.scaleToPixels(2);
	private ExpressionLayout2 layout;
	private View view;
	private String[] tokens;
	private Paint linePaint;
	private Paint cursorFillPaint;
	private final Paint cursorStrokePaint;
	/**
	 * Set by each setExpression call and read when drawing CurrentPos nodes, so an expression must
	 * be set before draw.
	 */
	private Boolean cursorVisible;
	private Paint textPaint;
	/**
	 * Bottom padding this class itself added to the view, remembered so the next call can take it
	 * off before adding a new amount.
	 */
	private int extraBottomPadding;

	public ExpressionDrawer(Context ctx, View view) {
		this.view = view;
		linePaint = PaintFactory.createBlackStrokePaint();
		cursorFillPaint = PaintFactory.createWhiteFillPaint();
		cursorStrokePaint = PaintFactory.createDashedGrayStrokePaint();
		layout = new ExpressionLayout2(ctx, textPaint);

	}

	public void draw(Canvas canvas) {
		drawNodes(canvas, 0, layout.getNodes());
	}

	public float getLayoutWidth() {
		if (layout != null)
			return layout.getWidth();
		return 0;
	}

	public ExpressionLayout2 getLayout() {
		return layout;
	}

	public int getHeight() {
		return height;
	}

	/**
	 * Padding is an x offset added to every coordinate and passed down to children; Default
	 * operator nodes raise it for themselves, for later siblings and for their subtrees.
	 */
	private void drawNodes(Canvas canvas, int padding, List<ExpressionNode> nodes) {
		for (ExpressionNode node : nodes) {
			NodeType nodeType = node.getKind();
			switch (nodeType) {
			case Fraction:
				// The bar sits two thirds of the text size below the node's points; e.g. a 30px
				// text size puts it 20px lower.
				canvas.drawLine(padding + node.getStartPoint().x, node.getStartPoint().y + node.getPaint().getTextSize() / 3 * 2, padding + node.getEndPoint().x, node.getEndPoint().y
						+ node.getPaint().getTextSize() / 3 * 2, linePaint);
				break;
			case Sqrt:
				// The root sign is four strokes measured in dp; this one is the top bar, 2dp below
				// the top, from 15dp after the start to 3dp before the end.
				canvas.drawLine(padding + node.getStartPoint().x + 15 * PaintFactory.density, node.getStartPoint().y + 2 * PaintFactory.density, padding + node.getEndPoint().x - 3
						* PaintFactory.density, node.getStartPoint().y + 2 * PaintFactory.density, linePaint);
				// A short downward tick of 5dp at the bar's right end.
				canvas.drawLine(padding + node.getEndPoint().x - 3 * PaintFactory.density, node.getStartPoint().y + 2 * PaintFactory.density,
						padding + node.getEndPoint().x - 3 * PaintFactory.density, node.getStartPoint().y + 7 * PaintFactory.density, linePaint);
				// A long stroke from the bar's left end down to 8dp after the start, 5px above the
				// node's bottom.
				canvas.drawLine(padding + node.getStartPoint().x + 15 * PaintFactory.density, node.getStartPoint().y + 2 * PaintFactory.density, padding + node.getStartPoint().x + 8
						* PaintFactory.density, node.getStartPoint().y + node.getHeight() - 5, linePaint);
				// A short stroke from half height at 5dp down to that same bottom point closes the
				// check mark.
				canvas.drawLine(padding + node.getStartPoint().x + 5 * PaintFactory.density, node.getStartPoint().y + node.getHeight() / 2f,
						padding + node.getStartPoint().x + 8 * PaintFactory.density, node.getStartPoint().y + node.getHeight() - 5, linePaint);
				// A one-digit index from 3 to 9 sits in the notch at 5dp; any other index except
				// "2" starts 1dp left of the node so wider text fits; index "2" is not drawn.
				if (node.getDefaultIndex().length() == 1 && "3456789".contains(node.getDefaultIndex()))
					canvas.drawText(node.getDefaultIndex(), padding + node.getStartPoint().x + 5 * PaintFactory.density, node.getStartPoint().y + node.getHeight() / 2f - 3, node.getPaint());
				else if (!node.getDefaultIndex().equals("2"))
					canvas.drawText(node.getDefaultIndex(), padding + node.getStartPoint().x - 1f * PaintFactory.density, node.getStartPoint().y + node.getHeight() / 2f - 3, node.getPaint());
				break;
			case Matrix:
				canvas.drawLine(padding + node.getStartPoint().x, node.getStartPoint().y, padding + node.getStartPoint().x, node.getStartPoint().y + node.getHeight(), linePaint);
				canvas.drawLine(padding + node.getEndPoint().x, node.getStartPoint().y, padding + node.getEndPoint().x, node.getStartPoint().y + node.getHeight(), linePaint);

				break;
			case Equations:
				// Left brace for equation systems: the upper and lower vertical halves leave a 4dp
				// gap at the middle, and two diagonals meeting 2dp left of the line close it.
				canvas.drawLine(padding + node.getStartPoint().x, node.getStartPoint().y, padding + node.getStartPoint().x, node.getStartPoint().y + node.getHeight() / 2.f - 2
						* PaintFactory.density, linePaint);
				canvas.drawLine(padding + node.getStartPoint().x, node.getStartPoint().y + node.getHeight() / 2.f + 2 * PaintFactory.density, padding + node.getStartPoint().x,
						node.getStartPoint().y + node.getHeight(), linePaint);
				canvas.drawLine(padding + node.getStartPoint().x, node.getStartPoint().y + node.getHeight() / 2.f - 2 * PaintFactory.density,
						padding + node.getStartPoint().x - 2 * PaintFactory.density, node.getStartPoint().y + node.getHeight() / 2.f, linePaint);
				canvas.drawLine(padding + node.getStartPoint().x - 2 * PaintFactory.density, node.getStartPoint().y + node.getHeight() / 2.f, padding + node.getStartPoint().x,
						node.getStartPoint().y + node.getHeight() / 2.f + 2 * PaintFactory.density, linePaint);
				break;
			case Col:
				// Only expanded columns get a separator, drawn horizontalGap to their left and
				// reaching verticalGap below the column.
				if (((ColumnNode) node).isExpanded()) {
					canvas.drawLine(padding + node.getStartPoint().x - horizontalGap, node.getStartPoint().y, padding + node.getStartPoint().x - horizontalGap, node.getStartPoint().y
							+ node.getHeight() + verticalGap, linePaint);
				}

				break;
			case Default:
				// The shift stays in padding for the rest of this loop, so each +, -, * or times
				// node moves itself and every later sibling one scaled pixel right.
				if (("+-*" + ExpressionTags.times).contains(node.getText()))
					padding += PaintFactory.scaleToPixels(1);

				canvas.drawText(node.getText(), padding + node.getStartPoint().x, node.getStartPoint().y, node.getPaint());
				break;
			case HLine:
				canvas.drawLine(padding + node.getStartPoint().x, node.getStartPoint().y, padding + node.getEndPoint().x, node.getEndPoint().y, linePaint);
				HLineNode hLineNode = (HLineNode) node;
				if (hLineNode.getPhrase() != null) {
					canvas.drawText(hLineNode.getPhrase(), padding + node.getStartPoint().x, node.getStartPoint().y - 5 * PaintFactory.density, node.getPaint());
				}
				break;
			case CurrentPos:
				if (cursorVisible) {
					// The cursor box runs from 1px after the start to the end point, and from the
					// node height minus 3px above the baseline to 4px below it.
					RectF rect = new RectF(
							padding + node.getStartPoint().x + PaintFactory.scaleToPixels(1),
							node.getStartPoint().y - node.getHeight() + PaintFactory.scaleToPixels(3),
							padding + node.getEndPoint().x,
							node.getStartPoint().y + PaintFactory.scaleToPixels(4));
					// Fill, then dashed outline, then text, so the outline and the text stay on
					// top of the white fill.
					canvas.drawRect(rect, cursorFillPaint);
					canvas.drawRect(rect, cursorStrokePaint);
					canvas.drawText(node.getText(),
							padding + node.getStartPoint().x
									+ PaintFactory.scaleToPixels(1),
							node.getStartPoint().y
									- PaintFactory.scaleToPixels(1),
							node.getPaint());
				}
				break;

			default:
				break;
			}
			// Children are drawn for every kind, including the default branch, after their
			// parent's own strokes.
			drawNodes(canvas, padding, node.getChildren());
		}
	}

	public float getLayoutHeight() {
		if (layout != null)
			return layout.getHeight();
		return 0;
	}

	public void setExpression(String[] expr, int windowWidth, TextStyle textStyle, Boolean visible) {
		setExpressionWithOptions(expr, windowWidth, textStyle, visible, null);
	}

	public void setExpressionWithOptions(String[] expr, int windowWidth, TextStyle textStyle, Boolean visible, ExpressionEditor expressionEditor) {
		this.cursorVisible = visible;
		tokens = expr;
		// The cursor flag reaches the layout before any layout pass runs.
		layout.setDrawFlag(this.cursorVisible);
		if (expressionEditor != null) {
			layout.layout(expressionEditor, textStyle);
		} else {
			layout.parseTokens(tokens, textStyle);
		}
		// Big text gets up to 12 extra passes and other styles 8; if the expression is still too
		// wide after them, the last result stays.
		int iterationLimit = (textStyle == TextStyle.Big) ? 12 : 8;
		// re-layout with increasing shrink steps until the expression fits the window
		for (int i = 0; i < iterationLimit && layout.getWidth() > windowWidth; i++) {
			if (expressionEditor != null) {
				layout.layout(expressionEditor, textStyle, i);
			} else {
				layout.parseTokens(tokens, textStyle, i);
			}

		}
		// Taking off last call's addition keeps repeated calls from stacking: a bottom padding of
		// 14 that includes 5 added earlier gives a base of 9, and the new value is 9 or 14.
		int basePadding = view.getPaddingBottom() - extraBottomPadding;
		extraBottomPadding = 0;
		if (layout.hasMultilineNoHLine()) {
			extraBottomPadding = PaintFactory.scaleToPixels(5);
		}
		view.setPadding(view.getPaddingLeft(), view.getPaddingTop(), view.getPaddingRight(), basePadding + extraBottomPadding);

		// E.g. a layout height of 100.7 truncates to 100, and with bottom padding 9 the height is
		// 114.
		height = (int) layout.getHeight() + view.getPaddingBottom() + 5;

		view.setMinimumHeight(height);
		if (layout.isCursorSet()) {
			// The cursor paint is made fully opaque whenever the layout has a cursor position.
			layout.getCursorPaint().setAlpha(255);

		}
		// invalidate requests a redraw, and forceLayout marks the view so the new minimum height
		// is used on the next layout pass.
		view.invalidate();
		view.forceLayout();
	}

	/**
	 * Forwards both values unchanged to the layout's selectAt; nothing is stored here.
	 */
	public void setSize(int width, int height) {
		layout.selectAt(width, height);
	}
}
