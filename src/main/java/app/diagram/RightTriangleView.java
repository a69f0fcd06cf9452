/*
 * Lays out and paints a cone diagram in two phases. onSizeChanged derives the pixel box, edge
 * lengths and corner angles from the view size, then builds trianglePath and axisPath. onDraw
 * calls drawDiagram, which reads those fields, so a layout pass must come before the first draw or
 * the paths are still null. setMode turns an int into kind and invalidates, and drawDiagram uses
 * kind to pick which shapes get the highlight and accent paints. boundsF is a single scratch
 * rectangle, so each of its set calls must stay right before the oval or arc it feeds.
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
import app.core.expr.MathUtils;
import app.core.expr.RationalExpr;
import app.core.expr.Triangles;
import app.core.expr.TrigFunction;
import app.triangle.ConeParam;
import app.triangle.ExpressionSource;

/**
 * Draws a cone as an isosceles triangle over an elliptical base and highlights the part named by
 * the current ConeParam. Until a kind is set, only the plain outline and labels appear.
 */
public class RightTriangleView extends BaseDiagramView
{
	/**
	 * Null until setMode runs; null matches none of the branches in drawDiagram, so only the plain
	 * outline, dashed guides and labels are drawn.
	 */
	private ConeParam     kind;

    /**
     * Closed outline from the apex at the top middle of bounds to the bottom-right corner, then
     * the bottom-left corner; rebuilt on each size change.
     */
    private Path             trianglePath;
    /**
     * Open polyline over the two slanted edges only; the base edge is left to the ellipse, so this
     * path never strokes the base.
     */
    private Path             axisPath;

    protected Paint          strokePaint    = PaintFactory.createStrokePaint();
    protected Paint          fillPaint  = PaintFactory.createAccentLabelPaint();
    /**
     * Set in the constructor; the two paints above are made by their field initializers.
     */
    protected Paint          accentPaint;
    protected Paint          textPaint;
    protected Paint          greekPaint;
    protected Paint          highlightPaint;
    protected Paint          linePaint;
    protected Paint          anglePaint;

    /**
     * Display density, used to turn dp amounts such as 20*density into pixels.
     */
    protected final float    density;
    /**
     * Pixel box the cone fits in: the base lies on its bottom edge and the apex sits at its top,
     * halfway across.
     */
    protected Rect           bounds;
    /**
     * Scratch rectangle reused for the base ellipse and each angle arc.
     */
    protected RectF          boundsF;

    int viewWidth;
    int viewHeight;

    /**
     * Starts at 0, so scaling it in the constructor still gives 0; onSizeChanged replaces it with
     * baseLength / 2.
     */
    private float            halfBase = 0;
    float                    arcRadius;
    /**
     * leftAngle, baseAngle and apexAngle are used as degrees by drawArc; apexAngle is 180 minus
     * the two base corners.
     */
    float                    leftAngle;
    float                    baseAngle;
    float                    apexAngle;
    /**
     * Altitudes: twice the triangle's area divided by the left edge (segmentA) or the right edge
     * (segmentB).
     */
    float                    segmentA;
    float                    segmentB;
    float                    labelOffset;
    
    float                    baseLength;
    /**
     * hypotenuse is the left slanted edge and sideLength the right one; since the apex is
     * centered, they come out equal.
     */
    float                    hypotenuse;
    float                    sideLength;
    float                    heightLength;

    public RightTriangleView(Context context, ExpressionSource source) 
	{
		super(context);
		
		accentPaint    = PaintFactory.createOrangeStrokePaint();
		textPaint      = PaintFactory.createCenteredWhitePaint();
		greekPaint     = PaintFactory.createCenteredLargePaint();
		highlightPaint = PaintFactory.createCaptionFillPaint();
		linePaint      = PaintFactory.createDashedAccentStrokePaint();
		anglePaint     = PaintFactory.createDashedOrangeStrokePaint();
	
        density = this.getContext().getResources().getDisplayMetrics().density;
        
        // halfBase is still 0 at this point, so the product is 0 until the first onSizeChanged.
        halfBase *= density;
        bounds = new Rect();
        boundsF = new RectF();
	}
	
	/**
	 * Paints in layers, each covering what came before: the filled body and base ellipse, then the
	 * highlight for kind, then the dashed guides, the angle arcs and the letter labels.
	 */
	private void drawDiagram(Canvas canvas)
	{
		canvas.drawPath(trianglePath, fillPaint);

		// The base ellipse spans the full base width and is 40*density tall, centered on the
		// bottom edge; at density 2 it is 80 px tall.
		boundsF.set(bounds.left, bounds.bottom - 20*density, bounds.right, bounds.bottom + 20*density);
		canvas.drawOval(boundsF, fillPaint);
        canvas.drawOval(boundsF, strokePaint);

        // The slanted edges are stroked after the ellipse fill so the fill does not cover them.
        canvas.drawPath(axisPath, strokePaint);

        // The filled triangle covers the upper half of the ellipse outline, so the outline is
        // stroked again on top of it.
        if (kind == ConeParam.AreaCrossSection)
        {
	        canvas.drawPath(trianglePath, highlightPaint);
        	canvas.drawPath(trianglePath, accentPaint);	        
            canvas.drawOval(boundsF, strokePaint);
        }
        else if (kind == ConeParam.PerimeterBase)
        {
        	canvas.drawOval(boundsF, accentPaint);
        }
        else if (kind == ConeParam.AreaBase)
        {
        	canvas.drawOval(boundsF, highlightPaint);
        	canvas.drawOval(boundsF, accentPaint);
        }
        else if (kind == ConeParam.Area || kind == ConeParam.Volume || kind == ConeParam.AreaLateral)
        {
        	canvas.drawOval(boundsF, highlightPaint);
        	canvas.drawPath(trianglePath, highlightPaint);
        	canvas.drawOval(boundsF, accentPaint);	        
	        canvas.drawPath(axisPath, accentPaint);	        
        }
        
		Path path1 = new Path();
        path1.moveTo(bounds.left, bounds.bottom);
        path1.lineTo(bounds.right, bounds.bottom);
        canvas.drawPath(path1, linePaint);			// base line

        // A square of radius arcRadius around the bottom-right corner. Android measures angles
        // clockwise from +x, so starting at 180 (pointing left along the base) and sweeping
        // baseAngle turns up onto the right edge, filling the base corner.
        boundsF.set(bounds.right - arcRadius, bounds.bottom - arcRadius, bounds.right + arcRadius, bounds.bottom + arcRadius);
        if (kind == ConeParam.AngleCrossSection)
            canvas.drawArc(boundsF, 180, baseAngle, true, anglePaint);			// beta angle
        else
            canvas.drawArc(boundsF, 180, baseAngle, true, linePaint);
        
        // Centered on the apex: baseAngle points down along the right edge, and sweeping apexAngle
        // ends at 180 - leftAngle, the direction of the left edge, so the wedge fills the apex
        // corner.
        boundsF.set(bounds.left + halfBase - arcRadius, bounds.top - arcRadius, bounds.left + halfBase + arcRadius, bounds.top + arcRadius);
        if (kind == ConeParam.AngleApex)
        	canvas.drawArc(boundsF, baseAngle, apexAngle, true, anglePaint);		// alpha angle
        else
        	canvas.drawArc(boundsF, baseAngle, apexAngle, true, linePaint);

        Path vertical = new Path();
        vertical.moveTo(bounds.left + halfBase, bounds.bottom);
        vertical.lineTo(bounds.left + halfBase, bounds.top);
        canvas.drawPath(vertical, linePaint);
		
        // radius
        boundsF.set(bounds.left + halfBase - arcRadius / 2, bounds.bottom - arcRadius / 2, bounds.left + halfBase + arcRadius / 2, bounds.bottom + arcRadius / 2);
        
        // Runs from the left corner to bounds.right - baseLength/2, the base midpoint, so it
        // covers one radius.
        Path radiusLine = new Path();
        radiusLine.moveTo(bounds.left, bounds.bottom);
        radiusLine.lineTo(bounds.right - baseLength/2, bounds.bottom);
        
        if (kind == ConeParam.Radius)
        {
            canvas.drawPath(radiusLine, accentPaint);
        	// Short ticks 10 px long mark the two ends of the highlighted radius.
        	canvas.drawLine(bounds.left, bounds.bottom - 5, bounds.left, bounds.bottom + 5, accentPaint);
        	canvas.drawLine(bounds.right - baseLength/2, bounds.bottom - 5, bounds.right - baseLength/2, bounds.bottom + 5, accentPaint);        	        	        
        }
        
        // The "r" label is left out for Diameter so it does not overlap the "d" drawn on the same
        // base line further down.
        if (kind != ConeParam.Diameter)
        {
	        // A negative vOffset puts the label 5*density above the line.
	        canvas.drawTextOnPath("r", radiusLine, 0, -5 * density, textPaint);
        }
                
        // Left slanted edge, drawn from the bottom-left corner up to the apex, so its "l" label
        // reads upward along the slope.
        Path edgePath = new Path();
        edgePath.moveTo(bounds.left, bounds.bottom);
        edgePath.lineTo(bounds.left + halfBase, bounds.top);

        canvas.drawTextOnPath("l", edgePath, 0, -5 * density, textPaint);
        
        if (kind == ConeParam.LateralHeight)
        	canvas.drawPath(edgePath, accentPaint);
        
        // The vertical path runs bottom to top, so "h" is laid along it upward, shifted by the
        // given offsets.
        canvas.drawTextOnPath("h", vertical, -20 * density, -5 * density, textPaint);

        if (kind == ConeParam.Height)
        {
        	canvas.drawPath(vertical, anglePaint);
        	canvas.drawLine(bounds.left + halfBase - 5, bounds.top, bounds.left + halfBase + 5, bounds.top, accentPaint);
        	canvas.drawLine(bounds.left + halfBase - 5, bounds.bottom, bounds.left + halfBase + 5, bounds.bottom, accentPaint);        	        	
        }

		// Labels are placed relative to the corners using labelOffset (40*density): α just under
		// the apex and β inside the bottom-right corner.
		canvas.drawText("α", bounds.left + halfBase - 15, bounds.top + labelOffset - 15, greekPaint);        
		canvas.drawText("β", bounds.right - labelOffset/2, bounds.bottom - labelOffset/3, greekPaint);        
		
		// edgePath is pointed at a new full-width base path so the diameter gets its own dashed
		// line, end ticks and "d" label.
		if (kind == ConeParam.Diameter)
		{
	        edgePath = new Path();
	        edgePath.moveTo(bounds.left, bounds.bottom);
	        edgePath.lineTo(bounds.right, bounds.bottom);
        	canvas.drawLine(bounds.left, bounds.bottom - 5, bounds.left, bounds.bottom + 5, accentPaint);
        	canvas.drawLine(bounds.right, bounds.bottom - 5, bounds.right, bounds.bottom + 5, accentPaint);        	        	        
	        canvas.drawPath(edgePath, anglePaint);
	        canvas.drawTextOnPath("d", edgePath, 0, -5 * density, textPaint);	        
		}
		
		edgePath.reset();    	
    }
	
	@Override
    protected void onDraw(Canvas canvas)
    {
        // The base view is drawn first so the diagram appears on top of it.
        super.onDraw(canvas);

        drawDiagram(canvas);
    }

	@Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) 
    {
    	// Rebuilds every derived size and path whenever the view is resized.
    	super.onSizeChanged(w, h, oldw, oldh);

        viewWidth = getWidth();
        // 10 scaled pixels are taken off the height before the square is chosen.
        viewHeight = getHeight() - PaintFactory.scaleToPixels(10);
        int cubeBounds = Math.min(viewWidth, viewHeight);

        // padding comes from BaseDiagramView; three times it is kept clear on each side of the
        // square.
        int fillMargin = padding * 3;
        arcRadius = 40 * density;
        
        int lengthMargin = PaintFactory.scaleToPixels(5);
        labelOffset = 40 * density;        
        
        // bounds is the centered square, inset by fillMargin, widened by lengthMargin on each side
        // and raised 10*density at the top. Example with a 400x400 area, padding 10, lengthMargin
        // 5 and density 1: fillMargin 30, left 25, right 375, top 20, bottom 370.
        bounds.set((viewWidth - cubeBounds) / 2 + fillMargin - lengthMargin, 
        		(int)((viewHeight - cubeBounds) / 2 + fillMargin - 10 * density), 
        		(viewWidth - cubeBounds) / 2 + cubeBounds - fillMargin + lengthMargin, 
        		(viewHeight - cubeBounds) / 2 + cubeBounds - fillMargin);

        boundsF.set(bounds.left - arcRadius/2, bounds.bottom - arcRadius/2, bounds.left + arcRadius/2, bounds.bottom + arcRadius/2);
                
        baseLength = bounds.right - bounds.left;
        halfBase = baseLength / 2;
        heightLength = (bounds.bottom - bounds.top);
        // Left edge length by Pythagoras; with the example, halfBase 175 and height 350 give
        // sqrt(30625 + 122500) ≈ 391.3.
        hypotenuse = (float)Math.sqrt(halfBase * halfBase + (bounds.bottom - bounds.top) * (bounds.bottom - bounds.top));
        
        sideLength = (float)Math.sqrt((baseLength - halfBase) * (baseLength - halfBase) + (bounds.bottom - bounds.top) * (bounds.bottom - bounds.top));
        // The sine of a base corner is height over edge, so asin gives it; in the example
        // asin(350/391.3) ≈ 63.43, and apexAngle becomes 180 - 2·63.43 ≈ 53.13.
        leftAngle = (float)MathUtils.inverseTrig(TrigFunction.Sin, heightLength / hypotenuse);
        baseAngle = (float)MathUtils.inverseTrig(TrigFunction.Sin, heightLength / sideLength);
        apexAngle = 180 - baseAngle - leftAngle;

        // base·height/2 is the area, and the outer *2 doubles it; in the example this is 122500,
        // so segmentA ≈ 122500/391.3 ≈ 313.
        float heightAltitude = (baseLength * heightLength / 2) * 2;
        segmentA = heightAltitude / hypotenuse;
        segmentB = heightAltitude / sideLength;

        // triangleERemain is the leg found by Pythagoras from the left edge and the altitude
        // segmentB; sideLength minus it is the remaining length along the right edge.
        float triangleERemain = (float)Math.sqrt(hypotenuse * hypotenuse - segmentB * segmentB);
        
        float triangleERemainStub = sideLength - triangleERemain;
        double radiusBY = Triangles.scaleByTrig(RationalExpr.fromFloat(triangleERemainStub), RationalExpr.fromFloat(baseAngle), TrigFunction.Sin).getValue();
        double radiusBX = Triangles.scaleByTrig(RationalExpr.fromFloat(triangleERemainStub), RationalExpr.fromFloat(baseAngle), TrigFunction.Cos).getValue();
        PointF radiusCenterFailBase = new PointF((float)(bounds.right - radiusBX), (float)(bounds.bottom - radiusBY));
        
        float triangleBRemainStub = hypotenuse - (float)Math.sqrt(sideLength * sideLength - segmentA * segmentA);
        double radiusEY = Triangles.scaleByTrig(RationalExpr.fromFloat(triangleBRemainStub), RationalExpr.fromFloat(leftAngle), TrigFunction.Sin).getValue();
        double radiusEX = Triangles.scaleByTrig(RationalExpr.fromFloat(triangleBRemainStub), RationalExpr.fromFloat(leftAngle), TrigFunction.Cos).getValue();
        PointF radiusCenterFailEdge = new PointF((float)(bounds.left + radiusEX), (float)(bounds.bottom - radiusEY));

        trianglePath = new Path();
        // Apex, bottom-right, bottom-left, then closed, so the fill and the highlight cover the
        // whole cross-section.
        trianglePath.moveTo(bounds.left + halfBase, bounds.top);
        trianglePath.lineTo(bounds.right, bounds.bottom);
        trianglePath.lineTo(bounds.left, bounds.bottom);
        trianglePath.close();

        axisPath = new Path();
        axisPath.moveTo(bounds.left, bounds.bottom);
        axisPath.lineTo(bounds.left + halfBase, bounds.top);
        axisPath.lineTo(bounds.right, bounds.bottom);
    }

	/**
	 * which is an ordinal of ConeParam, so it follows the enum's declaration order. A value
	 * outside its range throws ArrayIndexOutOfBoundsException. invalidate schedules a redraw with
	 * the new highlight.
	 */
	@Override
	public void setMode(int which) 
	{
		kind = ConeParam.values()[which];		
		invalidate();
	}
}
