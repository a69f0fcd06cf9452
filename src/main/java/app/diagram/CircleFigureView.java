/*
 * Draws a sphere diagram on a Canvas: a circle with an equator ellipse, a vertical axis and two
 * left half-ellipse meridian arcs, and emphasises the part that matches the selected
 * SphereQuantity. onSizeChanged builds the geometry fields (bounds, radius, ovalBounds and every
 * Path) from the view size. drawFigure, called from onDraw, only replays those shapes with
 * different paints, so it relies on onSizeChanged having run first. setMode picks the quantity by
 * enum ordinal and requests a redraw.
 */
package app.diagram;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;

import app.core.PaintFactory;
import app.triangle.ExpressionSource;
import app.triangle.SphereQuantity;

public class CircleFigureView extends BaseDiagramView
{

	// region Fields

	// inner circle paint object for Canvas
	protected Paint innerPaint;

	// outer circle paint object for Canvas
	protected Paint outerPaint;

	protected Paint axisPaint;

	// text paint object for Canvas
	protected Paint textPaint;

	protected Paint highlightPaint;

	protected Paint accentPaint;
	protected Paint dashPaint;
	
	RectF leftArcBounds;
	RectF rightArcBounds;
	/**
	 * Equator ellipse: spans the full width of bounds, is 40dp tall and is centred on the circle's
	 * centre.
	 */
	protected RectF ovalBounds;
	Path sectorLine;
	Path radiusLine;
	Path leftArc;
	Path rightArc;
	/**
	 * Half the side of the square bounds, in pixels; the centre sits at bounds.left + radius,
	 * bounds.top + radius.
	 */
	int radius;
	Path centerLine;
	protected final float density;
	protected Rect bounds;
	/**
	 * Null until setMode is called; drawFigure then falls through to its final else branch.
	 */
	private SphereQuantity type;

	// endregion

	// region Constructors

	public CircleFigureView(Context context, ExpressionSource source)
	{
		super(context);

		// instantiate paint objects
		innerPaint = PaintFactory.createStrokePaint();
		outerPaint = PaintFactory.createAccentLabelPaint();
		axisPaint = PaintFactory.createOrangeStrokePaint();
		textPaint = PaintFactory.createCenteredWhitePaint();
		highlightPaint = PaintFactory.createCaptionFillPaint();
		accentPaint = PaintFactory.createDashedAccentStrokePaint();
		dashPaint = PaintFactory.createDashedOrangeStrokePaint();
		this.density = this.getContext().getResources().getDisplayMetrics().density;
		this.bounds = new Rect();
		this.ovalBounds = new RectF();
	}

	// endregion

	// region Method

	private void drawFigure(Canvas canvas)
	{

		// outer circle
		canvas.drawCircle(this.bounds.left + radius, this.bounds.top + radius, radius, this.outerPaint);

		// inner circle
		canvas.drawCircle(this.bounds.left + radius, this.bounds.top + radius, radius, this.innerPaint);

		// Area and Volume fill the wider meridian arc and outline both arcs; any value not named
		// in these branches, including null and Radius, takes the last else.
		if (this.type == SphereQuantity.Area || this.type == SphereQuantity.Volume)
		{
			// The same path is drawn twice, so the axisPaint pass lands on top of the
			// highlightPaint pass.
			canvas.drawPath(leftArc, highlightPaint);
			canvas.drawPath(leftArc, axisPaint);

			canvas.drawPath(rightArc, axisPaint);

			canvas.drawPath(centerLine, dashPaint);
		}
		else if (this.type == SphereQuantity.AreaOfLune)
		{
			// AreaOfLune also strokes the narrow arc with outerPaint and draws the axis with
			// accentPaint instead of dashPaint.
			canvas.drawPath(leftArc, highlightPaint);
			canvas.drawPath(leftArc, axisPaint);
			canvas.drawPath(rightArc, outerPaint);
			canvas.drawPath(rightArc, axisPaint);

			canvas.drawPath(centerLine, accentPaint);
		}
		else if (this.type == SphereQuantity.Alpha)
		{
			// Alpha keeps plain arcs and dashes the two sides of the angle.
			canvas.drawPath(leftArc, innerPaint);
			canvas.drawPath(rightArc, innerPaint);

			canvas.drawPath(centerLine, accentPaint);

			canvas.drawPath(sectorLine, dashPaint);
			canvas.drawPath(radiusLine, dashPaint);
		}
		else
		{
			canvas.drawPath(leftArc, innerPaint);
			canvas.drawPath(rightArc, innerPaint);

			canvas.drawPath(centerLine, accentPaint);
			canvas.drawPath(sectorLine, accentPaint);
			canvas.drawPath(radiusLine, accentPaint);

		}

		// draw center point of circle
		canvas.drawCircle(this.bounds.left + radius, this.bounds.top + radius, 3.0f, this.textPaint);
		// The equator ellipse is drawn in every mode, after the branch output, so it sits on top
		// of it.
		canvas.drawOval(this.ovalBounds, accentPaint);
		Path linePath = new Path();

		// radius
		linePath.moveTo(this.bounds.left + radius, this.bounds.top + radius);
		linePath.lineTo(this.bounds.right, this.bounds.top + radius);
		// Only Radius mode dashes the line from the centre to the right edge and labels it "R",
		// starting at the centre and 5dp above the line.
		if (this.type == SphereQuantity.Radius)
		{
			canvas.drawPath(linePath, this.dashPaint);
			canvas.drawTextOnPath("R", linePath, 0, -5 * this.density, this.textPaint);
		}
		linePath.reset();

	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);
		this.drawFigure(canvas);
	}

	// override System method to adjust our instance of the view to new width and height
	@Override
	protected void onSizeChanged(int width, int height, int prevWidth, int prevHeight)
	{
		super.onSizeChanged(width, height, prevWidth, prevHeight);

		// width of view
		int viewWidth = this.getWidth();

		// height of view
		int viewHeight = this.getHeight();

		// one side dimension of bounding square for drawing
		int boundingLength = Math.min(viewWidth, viewHeight);

		int gap = this.inset;
		// bounds becomes the largest centred square, shrunk by boundingInset on every side: for a
		// 400×300 view with inset 10, boundingLength is 300, bounds is (60, 10, 340, 290), radius
		// is 140 and the centre is (200, 150).
		int boundingInset = gap;

		// construct bounding rectangle based on drawing area
		this.bounds.set(boundingInset + (viewWidth - boundingLength) / 2, boundingInset + (viewHeight - boundingLength) / 2, -boundingInset + boundingLength + (viewWidth - boundingLength) / 2, -boundingInset + boundingLength + (viewHeight - boundingLength) / 2);
		radius = (bounds.right - bounds.left) / 2;
		this.ovalBounds.set(bounds.left, bounds.top + radius - 20.0f * this.density, bounds.right, bounds.top + radius + 20.0f * this.density);
		centerLine = new Path();
		centerLine.moveTo(bounds.left + radius, this.bounds.bottom);
		centerLine.lineTo(bounds.left + radius, this.bounds.top);
		// leftArcBounds narrows the square by a quarter radius on each side, leaving a width of
		// 1.5 × radius; addArc from 90° sweeping 180° clockwise traces its left half, from bottom
		// through left to top.
		this.leftArcBounds = new RectF(this.bounds.left + radius * .25f, this.bounds.top, this.bounds.right - radius * .25f, this.bounds.bottom);
		this.leftArc = new Path();
		this.leftArc.moveTo(bounds.left + radius, this.bounds.bottom);
		this.leftArc.addArc(leftArcBounds, 90, 180);
		// rightArcBounds is only 0.5 × radius wide, which gives a narrower left half-ellipse
		// nearer the axis; with the example above it spans x from 165 to 235.
		this.rightArcBounds = new RectF(this.bounds.left + radius * .75f, this.bounds.top, this.bounds.right - radius * .75f, bounds.bottom);
		this.rightArc = new Path();
		this.rightArc.moveTo(bounds.left + radius, this.bounds.bottom);
		this.rightArc.addArc(rightArcBounds, 90, 180);
		this.sectorLine = new Path();
		this.sectorLine.moveTo(bounds.left + radius, this.bounds.top + radius);
		// sectorLine and radiusLine run from the centre toward two points on the lower left of the
		// equator ellipse and form the angle dashed in Alpha mode.
		this.sectorLine.lineTo(this.bounds.left + radius * .78f, this.ovalBounds.bottom - radius * .03f);
		this.radiusLine = new Path();
		this.radiusLine.moveTo(bounds.left + radius, this.bounds.top + radius);
		this.radiusLine.lineTo(this.bounds.left + radius * .28f, this.ovalBounds.bottom - this.ovalBounds.height() * .18f);

	}

	@Override
	public void setMode(int type)
	{
		// An ordinal outside the enum range throws ArrayIndexOutOfBoundsException; invalidate
		// makes onDraw run again with the new branch.
		this.type = SphereQuantity.values()[type];
		this.invalidate();
	}

	// endregion

}
