/*
 * Paints a general triangle whose apex sits inset pixels to the right of the bottom-left corner,
 * with a wedge marking each corner angle. onSizeChanged fits bounds to the view and derives edge
 * lengths and corner angles in degrees. drawDiagram builds the outline afresh on each draw from
 * bounds and inset, and reads those angles for the arcs. setMode sets mark, and mark picks which
 * edge, arc or outline gets redrawn in the accent paint. The arc at the bottom-left corner is the
 * one highlighted for γ, the one at the bottom-right for β, and the apex arc for α.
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
import app.triangle.ExpressionSource;
import app.triangle.EquationKey;

/**
 * Draws a triangle whose top vertex is inset from the left edge. It labels sides a, b, c and
 * angles α, β, γ, and highlights the part named by the current EquationKey. With no mark set,
 * nothing is highlighted.
 */
public class TriangleAnglesView extends BaseDiagramView
{
	/**
	 * Null until setMode runs; null matches none of the branches, so nothing is highlighted.
	 */
	private EquationKey mark;
	
    protected Paint          strokePaint    = PaintFactory.createStrokePaint();
    protected Paint          fillPaint  = PaintFactory.createAccentLabelPaint();
    protected Paint          accentPaint;
    protected Paint          textPaint;
    protected Paint          areaPaint;

    protected final float    density;
    protected Rect           bounds;
    protected RectF          boundsF;

    /**
     * Wedge radius; each arc is drawn with arcRadius*2.
     */
    float                    arcRadius;
    float                    labelOffset;
    /**
     * hypotenuse is the left edge (bottom-left corner to apex) and sideLength the right edge (apex
     * to bottom-right).
     */
    float                    hypotenuse;
    float                    arcAngle;
    /**
     * angleB is the bottom-left corner, arcAngle the bottom-right corner and segmentB the apex
     * angle, all in degrees as drawArc uses them.
     */
    float                    angleB;
    /**
     * segmentA and altitudeToSide are the altitudes onto the left and right edges.
     */
    float                    segmentA;
    float                    altitudeToSide;
    float                    segmentB;
    float                    heightLength;
    
    float                    baseLength;
    float                    sideLength;
    /**
     * Horizontal distance in dp from the left corner to the apex; the constructor scales it to
     * pixels.
     */
    private int              inset = 50;
    
	public TriangleAnglesView(Context context, ExpressionSource source) 
	{
		super(context);
		
		accentPaint = PaintFactory.createOrangeStrokePaint();
		textPaint   = PaintFactory.createCenteredWhitePaint();
		areaPaint   = PaintFactory.createCaptionFillPaint();
	
        density = this.getContext().getResources().getDisplayMetrics().density;
        
        // A compound assignment on an int truncates: 50 at density 1.33 gives 66, not 66.5.
        inset *= density;
        bounds = new Rect();
        boundsF = new RectF();
	}
	
	private void drawDiagram(Canvas canvas)
	{
		// Apex, bottom-right, bottom-left, then closed; rebuilt on each draw from the current
		// bounds and inset.
		Path trianglePath = new Path();
		trianglePath.moveTo(bounds.left + inset, bounds.top);		
		trianglePath.lineTo(bounds.right, bounds.bottom);
		trianglePath.lineTo(bounds.left, bounds.bottom);

		trianglePath.close();
		
		float angleA = (float)MathUtils.inverseTrig(TrigFunction.Tg, hypotenuse / baseLength);
		
		// Filled first and stroked second, so the outline stays on top of the fill.
		canvas.drawPath(trianglePath, fillPaint);

        canvas.drawPath(trianglePath, strokePaint);

        if (mark == EquationKey.Area)
        {
        	canvas.drawPath(trianglePath, areaPaint);
        	canvas.drawPath(trianglePath, accentPaint);
        }

		// Start 360 - angleB points up along the left edge, and a sweep of angleB ends at 360,
		// along the base, so the wedge fills the bottom-left corner.
		boundsF.set(bounds.left - arcRadius*2, bounds.bottom - arcRadius*2, bounds.left + arcRadius*2, bounds.bottom + arcRadius*2);
        canvas.drawArc(boundsF, 360 - angleB, angleB, true, strokePaint);
		
		// Start 180 points left along the base; sweeping arcAngle clockwise on screen turns up
		// onto the right edge.
		boundsF.set(bounds.right - arcRadius*2, bounds.bottom - arcRadius*2, bounds.right + arcRadius*2, bounds.bottom + arcRadius*2);
        canvas.drawArc(boundsF, 180, arcAngle, true, strokePaint);

		// Start arcAngle is the direction down the right edge from the apex; sweeping segmentB
		// ends at 180 - angleB, down the left edge.
		boundsF.set(bounds.left + inset - arcRadius*2, bounds.top - arcRadius*2, bounds.left + inset + arcRadius*2, bounds.top + arcRadius*2);
        canvas.drawArc(boundsF, arcAngle, segmentB, true, strokePaint);

		Path path = new Path();
		// Side a is the base, b the left edge and c the right edge; each highlight strokes the
		// edge and adds a short tick at both ends.
		if (mark == EquationKey.SideA)
		{
	        canvas.drawLine(bounds.left, bounds.bottom, bounds.right, bounds.bottom, accentPaint);
	        canvas.drawLine(bounds.right, bounds.bottom - 5, bounds.right, bounds.bottom + 5, accentPaint);
	        canvas.drawLine(bounds.left, bounds.bottom - 5, bounds.left, bounds.bottom + 5, accentPaint);
		}
		else if (mark == EquationKey.SideB)
		{
	        canvas.drawLine(bounds.left + inset, bounds.top, bounds.left, bounds.bottom, accentPaint);
	        canvas.drawLine(bounds.left + inset - 5, bounds.top - 2, bounds.left + inset + 5, bounds.top + 2, accentPaint);
	        canvas.drawLine(bounds.left - 5, bounds.bottom - 2, bounds.left + 5, bounds.bottom + 2, accentPaint);
		}
		else if (mark == EquationKey.SideC)
		{
	        canvas.drawLine(bounds.left + inset, bounds.top, bounds.right, bounds.bottom, accentPaint);
	        canvas.drawLine(bounds.left + inset - 2, bounds.top + 3, bounds.left + inset + 2, bounds.top - 3, accentPaint);
	        canvas.drawLine(bounds.right - 2, bounds.bottom + 3, bounds.right + 2, bounds.bottom - 3, accentPaint);
		}
		
		// Each label path runs in the edge's drawing direction, and a vOffset of -5*density lifts
		// the letter off the line.
		path.moveTo(bounds.left, bounds.bottom);
		path.lineTo(bounds.right, bounds.bottom);
		canvas.drawTextOnPath("a", path, 0, -5 * density, textPaint);

		path = new Path();
		path.moveTo(bounds.left, bounds.bottom);
		path.lineTo(bounds.left + inset, bounds.top);
		canvas.drawTextOnPath("b", path, 0, -5 * density, textPaint);

		path = new Path();
		path.moveTo(bounds.left + inset, bounds.top);
		path.lineTo(bounds.right, bounds.bottom);
		canvas.drawTextOnPath("c", path, 0, -5 * density, textPaint);		
		
		// The highlight redraws the same wedge over the stroked one, using the same rectangle and
		// angles in the accent paint.
		if (mark == EquationKey.Beta || mark == EquationKey.CosineBeta || mark == EquationKey.SineBeta)
		{
			boundsF.set(bounds.right - arcRadius*2, bounds.bottom - arcRadius*2, bounds.right + arcRadius*2, bounds.bottom + arcRadius*2);
			canvas.drawArc(boundsF, 180, arcAngle, true, accentPaint);
		}
		else if (mark == EquationKey.Alpha || mark == EquationKey.CosineAlpha || mark == EquationKey.SineAlpha)
		{
			boundsF.set(bounds.left + inset - arcRadius*2, bounds.top - arcRadius*2, bounds.left + inset + arcRadius*2, bounds.top + arcRadius*2);
	        canvas.drawArc(boundsF, arcAngle, segmentB, true, accentPaint);
		}
        else if (mark == EquationKey.Gamma || mark == EquationKey.CosineGamma || mark == EquationKey.SineGamma)
		{
			boundsF.set(bounds.left - arcRadius*2, bounds.bottom - arcRadius*2, bounds.left + arcRadius*2, bounds.bottom + arcRadius*2);
		    canvas.drawArc(boundsF, 360 - angleB, angleB, true, accentPaint);
		}

		if (mark == EquationKey.Perimeter || mark == EquationKey.Area)
			canvas.drawPath(trianglePath, accentPaint);
		
		// labelPaint comes from BaseDiagramView; each Greek letter is placed inside its corner
		// using fractions of labelOffset (30*density).
		canvas.drawText("α", bounds.left + inset + labelOffset / 4 , bounds.top + labelOffset, labelPaint);        
		canvas.drawText("β", bounds.right - labelOffset / 2 - 5 * density, bounds.bottom - labelOffset / 8, labelPaint);
		canvas.drawText("γ", bounds.left + labelOffset - 5 * density, bounds.bottom - labelOffset / 2, labelPaint);		
		
		path.reset();    	
    }
	
	@Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);

        drawDiagram(canvas);
    }

	int viewWidth;
	int viewHeight;
	
	@Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) 
    {
    	// Recomputes bounds and every derived length and angle from the new size.
    	super.onSizeChanged(w, h, oldw, oldh);

        viewWidth = getWidth();
        viewHeight = getHeight();
        int cubeBounds = Math.min(viewWidth, viewHeight);

        arcRadius = 20 * density;
        int lineTall = PaintFactory.scaleToPixels(30);
        labelOffset = 30 * density;

        // The centered square is inset by padding and then widened by lineTall on both sides, so
        // the triangle is wider than it is tall. Example: a 500x400 view with padding 10, lineTall
        // 30 and density 1 gives left 30, top 10, right 470, bottom 390.
        bounds.set((viewWidth - cubeBounds) / 2 + padding - lineTall, 
        		   (viewHeight - cubeBounds) / 2 + padding, 
        		   (viewWidth - cubeBounds) / 2 + cubeBounds - padding + lineTall, 
        		   (viewHeight - cubeBounds) / 2 + cubeBounds - padding);

        boundsF.set(bounds.left - arcRadius/2, bounds.bottom - arcRadius/2, bounds.left + arcRadius/2, bounds.bottom + arcRadius/2);
                
        baseLength = bounds.right - bounds.left;
        heightLength = (bounds.bottom - bounds.top);
        // In the example, inset 50 and height 380 give a left edge of sqrt(2500 + 144400) ≈ 383.3;
        // the right edge, over 390 across, is ≈ 544.5.
        hypotenuse = (float)Math.sqrt(inset * inset + (bounds.bottom - bounds.top) * (bounds.bottom - bounds.top));
        
        sideLength = (float)Math.sqrt((baseLength - inset) * (baseLength - inset) + (bounds.bottom - bounds.top) * (bounds.bottom - bounds.top));
        // The sine of a base corner is height over its slanted edge. In the example angleB ≈ 82.5
        // and arcAngle ≈ 44.3, which leaves 53.2 for the apex.
        angleB = (float)MathUtils.inverseTrig(TrigFunction.Sin, heightLength / hypotenuse);
        arcAngle = (float)MathUtils.inverseTrig(TrigFunction.Sin, heightLength / sideLength);
        segmentB = 180 - arcAngle - angleB;
        
        // This is twice the area (440·380 = 167200 in the example), so dividing by an edge gives
        // the altitude onto it: ≈ 436 onto the left edge and ≈ 307 onto the right.
        float heightAltitude = (baseLength * heightLength / 2) * 2;
        segmentA = heightAltitude / hypotenuse;
        altitudeToSide = heightAltitude / sideLength;
        
        // The leg from the left edge and the altitude onto the right edge, by Pythagoras; the
        // length left along the right edge follows from it.
        float triangleERemain = (float)Math.sqrt(hypotenuse * hypotenuse - altitudeToSide * altitudeToSide);
        float triangleERemainStub = sideLength - triangleERemain;
        double radiusBY = Triangles.scaleByTrig(RationalExpr.fromFloat(triangleERemainStub), RationalExpr.fromFloat(arcAngle), TrigFunction.Sin).getValue();
        double radiusBX = Triangles.scaleByTrig(RationalExpr.fromFloat(triangleERemainStub), RationalExpr.fromFloat(arcAngle), TrigFunction.Cos).getValue();
        PointF radiusCenterFailBase = new PointF((float)(bounds.right - radiusBX), (float)(bounds.bottom - radiusBY));
        
        float triangleBRemainStub = hypotenuse - (float)Math.sqrt(sideLength * sideLength - segmentA * segmentA);
        double radiusEY = Triangles.scaleByTrig(RationalExpr.fromFloat(triangleBRemainStub), RationalExpr.fromFloat(angleB), TrigFunction.Sin).getValue();
        double radiusEX = Triangles.scaleByTrig(RationalExpr.fromFloat(triangleBRemainStub), RationalExpr.fromFloat(angleB), TrigFunction.Cos).getValue();
        PointF radiusCenterFailEdge = new PointF((float)(bounds.left + radiusEX), (float)(bounds.bottom - radiusEY));
        
    }

	/**
	 * which is an ordinal of EquationKey, so it follows the enum's declaration order. A value
	 * out of range throws ArrayIndexOutOfBoundsException.
	 */
	@Override
	public void setMode(int which) 
	{
		mark = EquationKey.values()[which];
		
		// Schedules a redraw so the new highlight appears on the next onDraw.
		invalidate();
	}
}
