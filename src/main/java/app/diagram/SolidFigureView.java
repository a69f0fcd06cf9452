/*
 * Draws a cylinder diagram on a Canvas: the axial cross-section rectangle, top and bottom
 * ellipses, side edges, diagonal b, height h, radius r and angle α, with one part emphasised
 * according to the selected CylinderVariable. onSizeChanged sizes the bounds rectangle and derives
 * width, halfWidth, height, ringSize, symbolSize and sweepAngle from it. drawFigure reads these on
 * every frame and rebuilds its own paths and ellipses. bottomOval doubles as a scratch rectangle
 * inside drawFigure and is set again before each use there. setMode selects the variable by
 * ordinal and triggers a redraw.
 */
package app.diagram;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;

import app.core.PaintFactory;
import app.core.expr.MathUtils;
import app.core.expr.TrigFunction;
import app.triangle.ExpressionSource;
import app.triangle.CylinderVariable;

public class SolidFigureView extends BaseDiagramView
{

	// region Fields

	// inner paint object for Canvas
	protected Paint innerPaint;

	// outer paint object for Canvas
	protected Paint outerPaint;

	protected Paint axisPaint;

	// text paint object for Canvas
	protected Paint textPaint;

	protected Paint highlightPaint;

	protected Paint accentPaint;
	protected Paint dashPaint;

	/**
	 * Radius in pixels (30dp) of the angle wedge drawn at the bottom-right corner.
	 */
	float ringSize;
	float width;
	/**
	 * Horizontal offset from bounds.left of the height line h; it is half the bounds width once
	 * the view has been sized.
	 */
	private float halfWidth;
	protected RectF bottomOval;
	protected RectF topOval;
	protected final float density;
	protected Rect bounds;
	/**
	 * Null until setMode; drawing still works, and only the default styling applies.
	 */
	private CylinderVariable type;
	/**
	 * Places the α glyph relative to the bottom-right corner of bounds.
	 */
	float symbolSize;
	float height;
	int viewWidth;
	int viewHeight;
	/**
	 * Sweep of the α wedge, which drawArc reads in degrees; computed in onSizeChanged from height
	 * / width.
	 */
	float sweepAngle;	

	// endregion

	// region Constructors

	public SolidFigureView(Context context, ExpressionSource source)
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
		this.halfWidth = 0;		// to be overridden on size changed
		this.density = this.getContext().getResources().getDisplayMetrics().density;

		// convert width to pixels
		this.halfWidth *= this.density;
		this.bounds = new Rect();
		this.bottomOval = new RectF();
		this.topOval = new RectF();
	}

	// endregion

	// region Method

	private void drawFigure(Canvas canvas)
	{
		// armature
		Path myPath = new Path();
		// The axial cross-section is the full bounds rectangle; myPath keeps this outline until
		// the information layer below has used it for highlighting.
		myPath.moveTo(this.bounds.left, this.bounds.top);
		myPath.lineTo(this.bounds.right, this.bounds.top);
		myPath.lineTo(this.bounds.right, this.bounds.bottom);
		myPath.lineTo(this.bounds.left, this.bounds.bottom);
		myPath.close();
		canvas.drawPath(myPath, this.outerPaint);

		// skin
		this.bottomOval.set(this.bounds.left, this.bounds.bottom - 20.0f * this.density, this.bounds.right, this.bounds.bottom + 20.0f * this.density);
		// Both ellipses span the full width and are 40dp tall, centred on the bottom and top
		// edges, so those edges are their horizontal diameters.
		this.topOval.set(this.bounds.left, this.bounds.top - 20.0f * this.density, this.bounds.right, this.bounds.top + 20.0f * this.density);
		canvas.drawOval(this.bottomOval, this.outerPaint);
		canvas.drawOval(this.bottomOval, this.innerPaint);
		canvas.drawOval(this.topOval, this.outerPaint);
		canvas.drawOval(this.topOval, this.innerPaint);
		Path leftEdge = new Path();
		leftEdge.moveTo(this.bounds.left, this.bounds.bottom);
		leftEdge.lineTo(this.bounds.left, this.bounds.top);
		canvas.drawPath(leftEdge, this.innerPaint);
		Path rightEdge = new Path();
		rightEdge.moveTo(this.bounds.right, this.bounds.top);
		rightEdge.lineTo(this.bounds.right, this.bounds.bottom);
		canvas.drawPath(rightEdge, this.innerPaint);

		Path topEdge = new Path();
		topEdge.moveTo(this.bounds.left, this.bounds.top);
		topEdge.lineTo(this.bounds.right, this.bounds.top);
		canvas.drawPath(topEdge, this.accentPaint);

		// information layer
		if (this.type == CylinderVariable.AreaCrossSection)
		{
			// In each branch the later passes land on top, so an axisPaint outline sits over the
			// highlightPaint pass; types not named here, including null, add nothing in this
			// layer.
			canvas.drawPath(myPath, highlightPaint);
			canvas.drawPath(myPath, axisPaint);
			// The ellipses are drawn again so they stay visible over the highlighted rectangle.
			canvas.drawOval(bottomOval, this.innerPaint);
			canvas.drawOval(topOval, this.innerPaint);
		}
		else if (this.type == CylinderVariable.AreaBase)
		{
			canvas.drawOval(this.bottomOval, this.highlightPaint);
			canvas.drawOval(this.bottomOval, this.axisPaint);
		}
		else if (this.type == CylinderVariable.PerimeterBase)
		{
			canvas.drawOval(this.bottomOval, this.axisPaint);
		}
		else if (this.type == CylinderVariable.Area || this.type == CylinderVariable.Volume)
		{
			// Area and Volume highlight both bases and the cross-section, outline the ellipses and
			// sides in axisPaint, then restore the top edge in accentPaint over the axis stroke.
			canvas.drawOval(this.bottomOval, this.highlightPaint);
			canvas.drawOval(this.topOval, this.highlightPaint);
			canvas.drawPath(myPath, highlightPaint);
			canvas.drawOval(this.bottomOval, this.axisPaint);
			canvas.drawOval(this.topOval, this.axisPaint);
			canvas.drawPath(leftEdge, this.axisPaint);
			canvas.drawPath(rightEdge, this.axisPaint);
			canvas.drawPath(topEdge, this.accentPaint);
		}
		else if (this.type == CylinderVariable.AreaLateral)
		{
			// AreaLateral highlights the bottom base and the rectangle; the top ellipse is
			// outlined in axisPaint and then drawn over with outerPaint.
			canvas.drawOval(this.bottomOval, this.highlightPaint);
			canvas.drawPath(myPath, this.highlightPaint);
			canvas.drawOval(this.bottomOval, this.innerPaint);
			canvas.drawOval(this.topOval, this.axisPaint);
			canvas.drawOval(this.topOval, this.outerPaint);
			canvas.drawOval(this.bottomOval, this.axisPaint);
			canvas.drawPath(leftEdge, this.axisPaint);
			canvas.drawPath(rightEdge, this.axisPaint);
			canvas.drawPath(topEdge, this.accentPaint);
		}

		// base line of the solid figure
		myPath = new Path();
		myPath.moveTo(this.bounds.left, this.bounds.bottom);
		myPath.lineTo(this.bounds.right, this.bounds.bottom);

		canvas.drawPath(myPath, this.accentPaint);
		// bottomOval is now a 2 × ringSize square centred on the bottom-right corner, where
		// diagonal b meets the base; drawArc starts at 180°, pointing left along the base, sweeps
		// clockwise and so upward by sweepAngle, and with useCenter true it includes both radii of
		// the wedge.
		this.bottomOval.set(this.bounds.right - this.ringSize, this.bounds.bottom - this.ringSize, this.bounds.right + this.ringSize, this.bounds.bottom + this.ringSize);

		// angle arc
		if (this.type == CylinderVariable.AngleCrossSection)
		{
			// The wedge is dashed only in AngleCrossSection mode.
			canvas.drawArc(bottomOval, 180, sweepAngle, true, this.dashPaint);
		}
		else
		{
			canvas.drawArc(bottomOval, 180, sweepAngle, true, this.accentPaint);
		}

		this.bottomOval.set(this.bounds.left + this.halfWidth - this.ringSize, this.bounds.top - this.ringSize, this.bounds.left + this.halfWidth + this.ringSize, this.bounds.top + this.ringSize);

		// h
		Path heightLine = new Path();
		// The height line runs bottom to top at the horizontal middle of bounds.
		heightLine.moveTo(this.bounds.left + this.halfWidth, this.bounds.bottom);
		heightLine.lineTo(this.bounds.left + this.halfWidth, this.bounds.top);
		canvas.drawPath(heightLine, this.accentPaint);

		this.bottomOval.set(this.bounds.left + this.halfWidth - this.ringSize / 2, this.bounds.bottom - this.ringSize / 2, this.bounds.left + this.halfWidth + this.ringSize / 2, this.bounds.bottom + this.ringSize / 2);

		// r
		Path radiusLine = new Path();
		radiusLine.moveTo(this.bounds.left, this.bounds.bottom);
		// The radius line runs from the bottom-left corner to the middle of the base, because
		// right − width / 2 equals left + halfWidth; with left 70 and right 330 it ends at x =
		// 200.
		radiusLine.lineTo(this.bounds.right - this.width / 2, this.bounds.bottom);
		if (this.type == CylinderVariable.Radius)
		{
			canvas.drawPath(radiusLine, axisPaint);
			// The end ticks reach 5 raw pixels above and below the base and are not scaled by
			// density.
			canvas.drawLine(this.bounds.left, this.bounds.bottom - 5, this.bounds.left, this.bounds.bottom + 5, this.axisPaint);
			canvas.drawLine(this.bounds.right - this.width / 2, this.bounds.bottom - 5, this.bounds.right - this.width / 2, this.bounds.bottom + 5, this.axisPaint);
		}

		// b
		myPath = new Path();
		// Diagonal b runs from the top-left to the bottom-right corner and is dashed only in
		// DiagonalCrossSection mode.
		myPath.moveTo(this.bounds.left, this.bounds.top);
		myPath.lineTo(this.bounds.right, this.bounds.bottom);
		if (this.type == CylinderVariable.DiagonalCrossSection)
		{
			canvas.drawPath(myPath, dashPaint);
		}
		else
		{
			canvas.drawPath(myPath, this.accentPaint);
		}
		// The label starts 20dp along the diagonal from the top-left corner and sits 5dp off the
		// line.
		canvas.drawTextOnPath("b", myPath, 20.0f * this.density, -5 * this.density, this.textPaint);

		// r
		if (this.type != CylinderVariable.Diameter)
		{
			// The r label is skipped in Diameter mode, where the d label uses the same start point
			// and offset and would overlap it.
			canvas.drawTextOnPath("r", radiusLine, 0.0f, -5 * this.density, this.textPaint);
		}

		// h

		myPath = new Path();
		myPath.moveTo(this.bounds.left, this.bounds.bottom);
		myPath.lineTo(this.bounds.left, this.bounds.top);
		CylinderVariable h = CylinderVariable.Height;
		// The h label is always drawn; Height mode adds a dashed height line with horizontal ticks
		// 5 raw pixels either side at both ends.
		canvas.drawTextOnPath("h", heightLine, 0.0f, -5 * this.density, this.textPaint);
		if (this.type == CylinderVariable.Height)
		{
			canvas.drawPath(heightLine, dashPaint);
			canvas.drawLine(this.bounds.left + this.halfWidth - 5, this.bounds.top, this.bounds.left + this.halfWidth + 5, this.bounds.top, this.axisPaint);
			canvas.drawLine(this.bounds.left + this.halfWidth - 5, this.bounds.bottom, this.bounds.left + this.halfWidth + 5, this.bounds.bottom, this.axisPaint);
		}

		// angle
		canvas.drawText("α", this.bounds.right - this.symbolSize / 2.0f, this.bounds.bottom - this.symbolSize / 8.0f, this.symbolPaint);
		
		// Diameter mode marks the whole base as d: it is dashed, with ticks at both corners.
		if (this.type == CylinderVariable.Diameter)
		{
			myPath = new Path();
			myPath.moveTo(this.bounds.left, this.bounds.bottom);
			myPath.lineTo(this.bounds.right, this.bounds.bottom);
			canvas.drawLine(this.bounds.left, this.bounds.bottom - 5, this.bounds.left, this.bounds.bottom + 5, this.axisPaint);
			canvas.drawLine(this.bounds.right, this.bounds.bottom - 5, this.bounds.right, this.bounds.bottom + 5, this.axisPaint);
			canvas.drawPath(myPath, dashPaint);
			canvas.drawTextOnPath("d", myPath, 0.0f, -5 * this.density, this.textPaint);
		}
		myPath.reset();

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

		// check the view's size
		this.viewWidth = this.getWidth();
		this.viewHeight = this.getHeight();

		// we may be surprised by any relation between view width and height,
		// e.g. by changing screen or device
		int boundingLength = Math.min(this.viewWidth, this.viewHeight);

		// minimal inset in pixels
		int gap = (int) (25.0f * this.density);
		int boundingInset = gap;
		this.ringSize = 30.0f * this.density;
		// gap is reused after boundingInset has taken its first value; bounds.set below widens the
		// square by this new gap on the left and right only, so width exceeds height by 2 × gap.
		gap = PaintFactory.scaleToPixels(5);
		this.symbolSize = 30.0f * this.density;
		// shape the bounding rectangle as we may need
		this.bounds.set(boundingInset + ( this.viewWidth - boundingLength) / 2 - gap, boundingInset + ( this.viewHeight - boundingLength) / 2,- boundingInset + boundingLength + ( this.viewWidth - boundingLength) / 2 + gap, - boundingInset + boundingLength + ( this.viewHeight - boundingLength) / 2);

		// This value of bottomOval is replaced in drawFigure before any ellipse is drawn.
		this.bottomOval.set(this.bounds.left - this.ringSize / 2.0f, this.bounds.bottom - this.ringSize / 2.0f, this.bounds.left + this.ringSize / 2.0f, this.bounds.bottom + this.ringSize / 2.0f);
		// For a 400×300 view with density 1 and gap g: boundingLength is 300, bounds is (75 − g,
		// 25, 325 + g, 275), width is 250 + 2g and height is 250.
		this.width = (this.bounds.right - this.bounds.left);
		this.halfWidth = this.width /2.0f;
		this.height =  (this.bounds.bottom - this.bounds.top);
		
		// solid angle parameter
		this.sweepAngle = (float) MathUtils.inverseTrig(TrigFunction.Tg, height / width);
	}

	@Override
	public void setMode(int type)
	{
		// An ordinal outside the enum range throws ArrayIndexOutOfBoundsException; invalidate
		// makes onDraw repaint with the new mode.
		this.type = CylinderVariable.values()[type];
		this.invalidate();
	}

	// endregion

}
