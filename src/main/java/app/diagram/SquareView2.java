/*
 * Builds a regular octagon inscribed in a centred square clipRect on each size change, along with
 * one-segment paths for a long diagonal, the span between opposite sides, one side, the inradius
 * and the circumradius. Every onDraw strokes these and writes their letters, highlighting the
 * PolygonProperty picked by setMode. drawLabels reads paths and center set only by onSizeChanged.
 */
package app.diagram;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;

import app.core.PaintFactory;
import app.triangle.ExpressionSource;
import app.triangle.PolygonProperty;

/**
 * Draws a regular octagon whose four flat sides touch clipRect, and highlights the property picked
 * by setMode.
 */
public class SquareView2 extends BaseDiagramView {
	int width, height;

	PointF center;
	/**
	 * The formulas fix their meanings: radius is the inradius (half the square), inradiusLength is
	 * the side length 2r(√2 − 1), and circumradius is the centre-to-vertex distance.
	 */
	float radius, inradiusLength, circumradius;
	float arcRadius;
	private int sizeValue = 50;
	protected final float density;
	protected Rect clipRect;
	protected Paint highlightPaint, textPaint, highlightFillPaint;
	protected Paint fillPaint, strokePaint;
	protected RectF clipRectF;
	private Path pathOctagon, pathDiagonal, pathSpan, pathSide, pathInradius, pathCircumradius;
	/**
	 * Null until setMode; until then no property matches, and the outline, diagonal and span are
	 * drawn plain with their letters.
	 */
	private PolygonProperty mode;

	public SquareView2(Context context, ExpressionSource source) {
		super(context);
		fillPaint = PaintFactory.createStrokePaint();
		strokePaint = PaintFactory.createAccentStrokePaint();
		highlightPaint = PaintFactory.createOrangeStrokePaint();
		textPaint = PaintFactory.createCenteredWhitePaint();
		highlightFillPaint = PaintFactory.createCaptionFillPaint();
		density = getContext().getResources().getDisplayMetrics().density;
		sizeValue = (int) (sizeValue * density);
		clipRect = new Rect();
		clipRectF = new RectF();
	}

	private void drawLabels(Canvas canvas) {
		if (mode == PolygonProperty.Area) {
			canvas.drawPath(pathOctagon, highlightFillPaint);
			canvas.drawPath(pathOctagon, highlightPaint);
		} else {
			canvas.drawPath(pathOctagon, strokePaint);
			canvas.drawPath(pathOctagon, fillPaint);
		}
		// Perimeter strokes the same outline again in the highlight paint.
		if (mode == PolygonProperty.Perimeter) {
			canvas.drawPath(pathOctagon, highlightPaint);
		}
		if (mode == PolygonProperty.Diagonal) {
			canvas.drawPath(pathDiagonal, highlightPaint);
		} else {
			canvas.drawPath(pathDiagonal, fillPaint);
		}
		canvas.drawTextOnPath("d", pathDiagonal, PaintFactory.scaleToPixels(-20), PaintFactory.scaleToPixels(-5), textPaint);

		if (mode == PolygonProperty.Side) {
			canvas.drawPath(pathSide, highlightPaint);
		}
		canvas.drawTextOnPath("a", pathSide, 0, PaintFactory.scaleToPixels(-5), textPaint);

		// Inradius and circumradius replace the span, whose right half the inradius segment
		// overlaps. Their circles sit one scaled unit inside the sides or outside the corners.
		if (mode == PolygonProperty.Inradius) {
			canvas.drawPath(pathInradius, highlightPaint);
			canvas.drawCircle(center.x, center.y, radius - PaintFactory.scaleToPixels(1), highlightPaint);
			canvas.drawTextOnPath("r", pathInradius, 0, PaintFactory.scaleToPixels(-5), textPaint);
		} else if (mode == PolygonProperty.Circumradius) {
			canvas.drawPath(pathCircumradius, highlightPaint);
			canvas.drawCircle(center.x, center.y, circumradius + PaintFactory.scaleToPixels(1), highlightPaint);
			canvas.drawTextOnPath("R", pathCircumradius, 0, PaintFactory.scaleToPixels(-5), textPaint);
		} else {
			if (mode == PolygonProperty.Span) {
				canvas.drawPath(pathSpan, highlightPaint);
			} else {
				canvas.drawPath(pathSpan, fillPaint);
			}
			canvas.drawTextOnPath("S", pathSpan, PaintFactory.scaleToPixels(-30), PaintFactory.scaleToPixels(-5), textPaint);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		drawLabels(canvas);

	}

	/**
	 * clipRect is the largest centred square, inset by the margin on every side.
	 */
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		width = getWidth();
		height = getHeight();
		int size = Math.min(width, height);
		int margin = (int) (15 * density);
		arcRadius = 20 * density;

		clipRect.set((width - size) / 2 + margin, (height - size) / 2 + margin, (width - size) / 2 + size - margin, (height - size) / 2
				+ size - margin);
		clipRectF.set(clipRect.left - arcRadius / 2f, clipRect.bottom - arcRadius / 2f, clipRect.left + arcRadius / 2f, clipRect.bottom
				+ arcRadius / 2f);

		// width() / 2 is integer division before the result widens to float. Example: a 200 px
		// square gives r = 100, side ≈ 82.84 and circumradius ≈ 108.24, which is r / cos 22.5°.
		radius = clipRect.width() / 2;
		inradiusLength = (float) (2 * radius * (Math.sqrt(2) - 1));
		// a·sqrt((2 + √2) / 2) equals a / (2 sin 22.5°).
		circumradius = (float) (inradiusLength * Math.sqrt((2 + Math.sqrt(2)) / 2));

		center = new PointF(clipRect.left + (clipRect.right - clipRect.left) / 2,
				clipRect.top + (clipRect.bottom - clipRect.top) / 2);

		// Half a side: each flat side is centred on an edge of clipRect and runs len either way
		// from that edge's midpoint.
		float len = inradiusLength / 2;

		pathOctagon = new Path();
		pathOctagon.moveTo(center.x - len, clipRect.top);
		pathOctagon.lineTo(center.x + len, clipRect.top);
		pathOctagon.lineTo(clipRect.right, center.y - len);
		pathOctagon.lineTo(clipRect.right, center.y + len);
		pathOctagon.lineTo(center.x + len, clipRect.bottom);
		pathOctagon.lineTo(center.x - len, clipRect.bottom);
		pathOctagon.lineTo(clipRect.left, center.y + len);
		pathOctagon.lineTo(clipRect.left, center.y - len);
		pathOctagon.close();

		// (cx − len, top) and (cx + len, bottom) are opposite vertices, so this diagonal passes
		// through center and is 2·circumradius long.
		pathDiagonal = new Path();
		pathDiagonal.moveTo(center.x - len, clipRect.top);
		pathDiagonal.lineTo(center.x + len, clipRect.bottom);

		// Joins the midpoints of the left and right sides, a length of 2·radius.
		pathSpan = new Path();
		pathSpan.moveTo(clipRect.left, center.y);
		pathSpan.lineTo(clipRect.right, center.y);

		pathSide = new Path();
		pathSide.moveTo(center.x - len, clipRect.bottom);
		pathSide.lineTo(center.x + len, clipRect.bottom);

		// Ends at the midpoint of the right side.
		pathInradius = new Path();
		pathInradius.moveTo(center.x, center.y);
		pathInradius.lineTo(clipRect.right, center.y);

		// Ends at vertex (right, cy − len).
		pathCircumradius = new Path();
		pathCircumradius.moveTo(center.x, center.y);
		pathCircumradius.lineTo(clipRect.right, center.y - len);
	}

	@Override
	public void setMode(int part) {
		// An index outside the enum's range throws ArrayIndexOutOfBoundsException before the
		// redraw is requested.
		mode = PolygonProperty.values()[part];
		invalidate();
	}
}
