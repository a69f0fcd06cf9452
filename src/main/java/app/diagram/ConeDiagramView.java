/*
 * Draws a sphere in which two horizontal chords cut a band (zone) out of a circle, and highlights
 * whatever matches the selected RoundShapeQuantity. onSizeChanged fits a square into the view and
 * derives the circle radius from it. It also places the two chord levels at one third and two
 * thirds of the radius above the center, and builds every ellipse and Path from them. drawDiagram
 * only reads that geometry, so onSizeChanged must have run before the first draw. setMode stores
 * the quantity and requests a redraw; while mode is still null, only the plain sphere, equator and
 * chord ellipses are painted.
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
import app.triangle.RoundShapeQuantity;

public class ConeDiagramView extends BaseDiagramView
{
    protected Paint strokePaint       = PaintFactory.createStrokePaint();
    protected Paint solidPaint      = PaintFactory.createAccentLabelPaint();
    protected Paint hiddenPaint;
    protected Paint labelPaint;
    protected Paint highlightPaint;
    protected Paint outlinePaint;
    protected Paint dashPaint;
    
    /**
     * Display density, used to turn dp offsets such as the label and equator distances into
     * pixels.
     */
    protected final float density;
    
    /**
     * Selected quantity; stays null until setMode is called, and then none of the mode branches in
     * drawDiagram matches.
     */
    private RoundShapeQuantity mode;
    
    /**
     * Square area the sphere occupies, set in onSizeChanged; half its side is radius.
     */
    protected Rect bounds;
    /**
     * Starts as a copy of bounds but is then flattened to a 40 dp high band through the center, so
     * it ends up holding the equator ellipse rather than the square.
     */
    protected RectF boundsF;
    
    // outline of the zone between the two ellipses
    Path outerPath;
    /**
     * Despite its name it is the arc on the left side of the circle between the two chord levels;
     * lowerArcPath is the matching arc on the right side.
     */
    Path upperArcPath;
    private Path lowerArcPath;
    private Path largeRadiusPath;
    private Path smallRadiusPath;
    private Path heightPath;
    
    /**
     * Half the side of bounds in pixels; every chord offset and half width is derived from it.
     */
    int radius;
    
    /**
     * Flat ellipse around the chord at largeCenterOffset above the center, its x extent pulled in
     * by 2 scaled units from each chord end.
     */
    RectF largeEllipse;
    /**
     * Half length of the chord at largeCenterOffset, from Pythagoras on the radius, so the ellipse
     * ends meet the circle outline.
     */
    float largeHalfWidth;
    float largeCenterOffset;
    private float largeEllipseInset;
    /**
     * Same construction at smallCenterOffset; the smaller offset makes this chord longer and lower
     * on screen than the large one.
     */
    RectF smallEllipse;
    float smallHalfWidth;
    float smallCenterOffset;
    float smallEllipseInset;
    
    public ConeDiagramView(Context context, ExpressionSource expression)
    {
        super(context);
        
        hiddenPaint = PaintFactory.createOrangeStrokePaint();
        labelPaint = PaintFactory.createCenteredWhitePaint();
        highlightPaint = PaintFactory.createCaptionFillPaint();
        outlinePaint = PaintFactory.createAccentStrokePaint();
        dashPaint = PaintFactory.createDashedOrangeStrokePaint();
               
        density = getContext().getResources().getDisplayMetrics().density;

        bounds = new Rect();
        boundsF = new RectF();
    }

    /**
     * Paints in fixed layers: filled and stroked circle, center dot and equator first, then both
     * chord ellipses, then the mode highlight on top, so later fills cover earlier outlines.
     */
    private void drawDiagram(Canvas canvas) 
    {
        // big backing circle
        canvas.drawCircle
        (
            bounds.left + radius,
            bounds.top + radius,
            radius,
            solidPaint
        );
        
        // big top circle
        canvas.drawCircle
        (
            bounds.left + radius, 
            bounds.top + radius, 
            radius, 
            strokePaint
        );
            
        // center
        canvas.drawCircle
        (    
            bounds.left + radius, 
            bounds.top + radius, 
            3, 
            labelPaint
        );
        
        // equator ellipse
        canvas.drawOval(boundsF, outlinePaint);
        
        // Horizontal line from the center to the right edge of bounds, the radius R; built on
        // every call but drawn only in Radius mode.
        Path path = new Path(); 
        path.moveTo(bounds.left + radius, bounds.top + radius);
        path.lineTo(bounds.right, bounds.top + radius);
        
        if (mode == RoundShapeQuantity.Radius)
        {
            canvas.drawPath(path, dashPaint);
            // A positive vertical offset puts the label 19 dp below the line.
            canvas.drawTextOnPath("R", path, 0, 19 * density, labelPaint);
        }
        
        // small ellipse
        canvas.drawOval(smallEllipse, outlinePaint);
        
        // large ellipse
        canvas.drawOval(largeEllipse, outlinePaint);
           
        // Area and Volume fill the band and both ellipse faces so the zone reads as one solid
        // slice, then dash both rims and trace the two side arcs in orange.
        if (mode == RoundShapeQuantity.Area 
            || mode == RoundShapeQuantity.Volume)
        {
            // area of zone is filled
            canvas.drawPath(outerPath, highlightPaint);
            // small ellipse is filled
            canvas.drawOval(smallEllipse, highlightPaint);

            // Rim is stroked after the fill so the fill does not hide it.
            canvas.drawOval(smallEllipse, dashPaint);
            
            // large ellipse is filled
            canvas.drawOval(largeEllipse, highlightPaint);
            
            canvas.drawOval(largeEllipse, dashPaint);
            
            canvas.drawPath(upperArcPath, hiddenPaint);
            canvas.drawPath(lowerArcPath, hiddenPaint);
        }
        else if (mode == RoundShapeQuantity.RadiusLarge)
        {
            // r₁ rides largeRadiusPath, which runs from the axis to the right end of the lower,
            // longer chord.
            canvas.drawPath(largeRadiusPath, dashPaint);
            canvas.drawTextOnPath("r₁", largeRadiusPath, 0, 19 * density, labelPaint);
        }
        else if (mode == RoundShapeQuantity.RadiusSmall)
        {
            canvas.drawPath(smallRadiusPath, dashPaint);
            // A negative offset places r₂ 5 dp above the upper, shorter chord.
            canvas.drawTextOnPath("r₂", smallRadiusPath, 0, -5 * density, labelPaint);
        }
        else if (mode == RoundShapeQuantity.Height)
        {
            // With radius 150 this segment spans from 50 to 100 px above the center, so it is 50
            // px long.
            canvas.drawPath(heightPath, dashPaint);
            canvas.drawTextOnPath("h", heightPath, 0, -5 * density, labelPaint);
        }
        else if (mode == RoundShapeQuantity.AreaOfZone)
        {
            // fill the zone between the two ellipses
            canvas.drawPath(outerPath, highlightPaint);
            // small ellipse is filled
            canvas.drawOval(smallEllipse, highlightPaint);

            canvas.drawOval(smallEllipse, dashPaint);
            
            // large ellipse is filled
            canvas.drawOval(largeEllipse, solidPaint);
            // Unlike the Area and Volume branch, the upper ellipse face is filled with solidPaint,
            // so only the band and the lower ellipse stay highlighted.
            canvas.drawOval(largeEllipse, dashPaint);
            canvas.drawPath(upperArcPath, hiddenPaint);
            canvas.drawPath(lowerArcPath, hiddenPaint);
        }
        
        path.reset();
    }

    @Override
    protected void onDraw(Canvas canvas) 
    {
        // Base drawing runs first so the diagram is painted over it.
        super.onDraw(canvas);
        this.drawDiagram(canvas);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) 
    {
        super.onSizeChanged(w, h, oldw, oldh);
        
        // Takes the largest centered square that fits the view and shrinks it by padding on each
        // side. Example: a 400×300 view with padding 10 gives size 300 and bounds (60, 10, 340,
        // 290), so radius is 140.
        int width = this.getWidth();
        int height = this.getHeight();
        int size = Math.min(width, height);
        int inset = this.padding;
        
        bounds.set
        (
            inset + (width - size) / 2,
            inset + (height - size) / 2,
            -inset + (width - size) / 2  + size,
            -inset + (height - size) / 2 + size
        );
        
        boundsF.set(bounds);
        
        radius = (bounds.right - bounds.left) / 2;
        
        // flat ellipse around the horizontal center line
        boundsF.set(bounds.left, bounds.top + radius - 20 * density, bounds.right, bounds.top + radius + 20 * density);

        // The chord levels use integer division: radius 140 gives smallCenterOffset 46 and
        // largeCenterOffset 92 (140/3 = 46, times 2), not 46.67 and 93.33.
        smallCenterOffset = radius / 3;
        // Half chord length from Pythagoras: radius 150 and offset 50 give sqrt(22500 − 2500) ≈
        // 141.4 px.
        smallHalfWidth = (float)Math.sqrt(radius * radius - smallCenterOffset * smallCenterOffset);
        // The ellipse reaches 8 scaled units above and below the chord line.
        smallEllipseInset = PaintFactory.scaleToPixels(8);
        smallEllipse = new RectF(
                bounds.left + radius - smallHalfWidth + PaintFactory.scaleToPixels(2),
                bounds.top + radius - smallCenterOffset - smallEllipseInset,
                bounds.right - radius + smallHalfWidth - PaintFactory.scaleToPixels(2),
                bounds.top + radius - smallCenterOffset + smallEllipseInset);
        PointF small_left = new PointF(bounds.left + radius - smallHalfWidth + PaintFactory.scaleToPixels(2),
                bounds.top + radius - smallCenterOffset);
        PointF small_right = new PointF(bounds.right - radius + smallHalfWidth - PaintFactory.scaleToPixels(2),
                bounds.top + radius - smallCenterOffset);

        largeCenterOffset = radius / 3 * 2;
        largeHalfWidth = (float)Math.sqrt(radius * radius - largeCenterOffset * largeCenterOffset);
        largeEllipseInset = PaintFactory.scaleToPixels(8);
        largeEllipse = new RectF(
                bounds.left + radius - largeHalfWidth + PaintFactory.scaleToPixels(2),
                bounds.top + radius - largeCenterOffset - largeEllipseInset,
                bounds.right - radius + largeHalfWidth - PaintFactory.scaleToPixels(2),
                bounds.top + radius - largeCenterOffset + largeEllipseInset);

        // Angles of the chord ends from the vertical: for radius 150, atan(141.4/50) ≈ 70.5° for
        // the small chord and atan(111.8/100) ≈ 48.2° for the large one. Canvas angles run
        // clockwise from 3 o'clock, so −90 − angle is a left chord end and angle − 90 a right one.
        double smallAngle = Math.toDegrees(Math.atan(smallHalfWidth / smallCenterOffset));
        double largeAngle = Math.toDegrees(Math.atan(largeHalfWidth / largeCenterOffset));

        // Band outline: from the axis on the lower chord to its left end, clockwise along the
        // circle up to the left end of the upper chord, across to its right end, down the circle
        // to the right end of the lower chord and back. With the example angles the arcs run from
        // −160.5° to −138.2° and from −41.8° to −19.5°. The sweep smallAngle − largeAngle (22.3°)
        // is positive only because the smaller offset yields the larger angle.
        outerPath = new Path();
        outerPath.moveTo(bounds.left + radius, bounds.top + radius - smallCenterOffset);
        outerPath.lineTo(bounds.left + radius - smallHalfWidth, bounds.top + radius - smallCenterOffset);
        outerPath.arcTo(new RectF(bounds), (float) (-90.0 - smallAngle), (float) (smallAngle - largeAngle));
        outerPath.lineTo(bounds.left + radius + largeHalfWidth, bounds.top + radius - largeCenterOffset);
        outerPath.arcTo(new RectF(bounds), (float) (largeAngle + -90.0), (float) (smallAngle - largeAngle));
        outerPath.lineTo(bounds.left + radius, bounds.top + radius - smallCenterOffset);

        // Holds only the left arc of the band, so it can be stroked orange without the chord
        // lines.
        upperArcPath = new Path();
        upperArcPath.addArc(new RectF(bounds), (float) (-90.0 - smallAngle), (float) (smallAngle - largeAngle));

        lowerArcPath = new Path();
        lowerArcPath.addArc(new RectF(bounds), (float) (largeAngle + -90.0), (float) (smallAngle - largeAngle));

        // shortcut paths of sections
        // large radius
        largeRadiusPath = new Path();
        largeRadiusPath.moveTo(bounds.left + radius, bounds.top + radius - smallCenterOffset);
        largeRadiusPath.lineTo(bounds.left + radius + smallHalfWidth, bounds.top + radius - smallCenterOffset);
        
        // small radius
        smallRadiusPath = new Path();
        smallRadiusPath.moveTo(bounds.left + radius, bounds.top + radius - largeCenterOffset);
        smallRadiusPath.lineTo(bounds.left + radius + largeHalfWidth, bounds.top + radius - largeCenterOffset);
        
        // height
        heightPath = new Path();
        // Runs upward from the lower chord to the upper one, so text drawn on it reads bottom to
        // top.
        heightPath.moveTo(bounds.left + radius, bounds.top + radius - smallCenterOffset);
        heightPath.lineTo(bounds.left + radius, bounds.top + radius - largeCenterOffset);
    }

    @Override
    public void setMode(int tag)
    {
        // tag is used as a RoundShapeQuantity ordinal, so a value outside the enum range throws
        // ArrayIndexOutOfBoundsException. invalidate schedules onDraw so the new highlight
        // appears.
        mode = RoundShapeQuantity.values()[tag];
        this.invalidate();
    }
}
