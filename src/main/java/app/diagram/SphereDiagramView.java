/*
 * Draws a sphere as a circle with a dashed equator ellipse and, depending on the selected
 * property, a radius or diameter, or a cap, segment or sector cut off by a horizontal chord above
 * the centre. onSizeChanged computes the circle, chord and arc geometry once per size; drawDiagram
 * reads it and builds only the radius and diameter paths on each draw. setMode only stores the
 * mode and redraws because no stored geometry depends on it. With a null mode the final branch
 * draws a plain radius labelled R.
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
import app.triangle.SphereProperty;

public class SphereDiagramView extends BaseDiagramView {
    protected Paint strokePaint = PaintFactory.createStrokePaint();
    protected Paint fillPaint = PaintFactory.createAccentLabelPaint();
    private SphereProperty mode;
    protected Paint radiusPaint;
    protected Paint textPaint;
    protected Paint areaPaint;
    protected Paint perimeterPaint;
    protected Paint greatCirclePaint;
    protected final float density;
    protected Rect bounds;
    protected RectF ovalBounds;

    /**
     * radius is in pixels; chordOffset is the distance from the centre up to the chord, halfChord
     * half the chord length, and arcThickness the half-height of the chord's ellipse.
     */
    int radius;
    float halfChord, arcThickness, chordOffset;
    RectF segmentBounds;
    PointF leftPoint, rightPoint;
    Path sectorPath, chordPath, heightPath, capPath;

    public SphereDiagramView(Context context, ExpressionSource exp) {
        super(context);
        radiusPaint = PaintFactory.createOrangeStrokePaint();
        textPaint = PaintFactory.createCenteredWhitePaint();
        areaPaint = PaintFactory.createCaptionFillPaint();
        perimeterPaint = PaintFactory.createDashedAccentStrokePaint();
        greatCirclePaint = PaintFactory.createDashedOrangeStrokePaint();
        density = getContext().getResources().getDisplayMetrics().density;
        bounds = new Rect();
        ovalBounds = new RectF();
    }

    private void drawDiagram(Canvas canvas) {
        // Area and Volume fill the whole disc and outline it in orange.
        if (mode == SphereProperty.Area || mode == SphereProperty.Volume) {
            canvas.drawCircle(bounds.left + radius, bounds.top + radius, radius, areaPaint);
            canvas.drawCircle(bounds.left + radius, bounds.top + radius, radius, radiusPaint);
        } else {
            canvas.drawCircle(bounds.left + radius, bounds.top + radius, radius, fillPaint);
            canvas.drawCircle(bounds.left + radius, bounds.top + radius, radius, strokePaint);
        }
        // Centre dot, 3 raw pixels, drawn with the text paint.
        canvas.drawCircle(bounds.left + radius, bounds.top + radius, 3.0f, textPaint);
        float ovalMargin = 20 * density;
        // The equator spans the full circle width and is 40dp tall, centred on the centre.
        ovalBounds.set(bounds.left, bounds.top + radius - ovalMargin, bounds.right, bounds.top + radius + ovalMargin);
        if (mode == SphereProperty.PerimeterGreatCircle) canvas.drawOval(ovalBounds, greatCirclePaint);
        else canvas.drawOval(ovalBounds, perimeterPaint);
        // Filling the equator covers the centre dot, so it is drawn again on top.
        if (mode == SphereProperty.AreaGreatCircle) {
            canvas.drawOval(ovalBounds, areaPaint);
            canvas.drawOval(ovalBounds, greatCirclePaint);
            canvas.drawCircle(bounds.left + radius, bounds.top + radius, 3.0f, textPaint);
        } else {
            if (mode == SphereProperty.PerimeterGreatCircle) canvas.drawOval(ovalBounds, greatCirclePaint);
            else canvas.drawOval(ovalBounds, perimeterPaint);
        }
        Path rPath = new Path();
        rPath.moveTo(bounds.left + radius, bounds.top + radius);
        rPath.lineTo(bounds.right, bounds.top + radius);
        // Tick marks at both ends reach 5 raw pixels each way.
        if (mode == SphereProperty.Radius) {
            canvas.drawPath(rPath, radiusPaint);
            canvas.drawLine(bounds.left + radius, bounds.top + radius - 5, bounds.left + radius, bounds.top + radius + 5, radiusPaint);
            canvas.drawLine(bounds.right, bounds.top + radius - 5, bounds.right, bounds.top + radius + 5, radiusPaint);
            canvas.drawTextOnPath("R", rPath, 0, -5 * density, textPaint);
        } else if (mode == SphereProperty.Diameter) {
            Path dPath = new Path();
            dPath.moveTo(bounds.left, bounds.top + radius);
            dPath.lineTo(bounds.right, bounds.top + radius);
            canvas.drawPath(dPath, radiusPaint);
            canvas.drawLine(bounds.left, bounds.top + radius - 5, bounds.left, bounds.top + radius + 5, radiusPaint);
            canvas.drawLine(bounds.right, bounds.top + radius - 5, bounds.right, bounds.top + radius + 5, radiusPaint);
            canvas.drawTextOnPath("D", dPath, 0, -5 * density, textPaint);
        } else if (mode == SphereProperty.SegmentArea || mode == SphereProperty.SegmentVolume) {
            canvas.drawPath(capPath, areaPaint);
            canvas.drawOval(segmentBounds, areaPaint);
            canvas.drawOval(segmentBounds, greatCirclePaint);
            canvas.drawPath(capPath, radiusPaint);
        } else if (mode == SphereProperty.SegmentRadius) {
            canvas.drawOval(segmentBounds, perimeterPaint);
            canvas.drawPath(chordPath, greatCirclePaint);
            canvas.drawTextOnPath("a", chordPath, -PaintFactory.scaleToPixels(5), PaintFactory.scaleToPixels(15), textPaint);
        } else if (mode == SphereProperty.SegmentHeight) {
            canvas.drawOval(segmentBounds, perimeterPaint);
            canvas.drawPath(heightPath, greatCirclePaint);
            canvas.drawPath(chordPath, perimeterPaint);
            canvas.drawTextOnPath("h", heightPath, PaintFactory.scaleToPixels(5), -PaintFactory.scaleToPixels(5), textPaint);
        } else if (mode == SphereProperty.CapArea) {
            canvas.drawOval(segmentBounds, perimeterPaint);
            canvas.drawPath(capPath, radiusPaint);
        } else if (mode == SphereProperty.SectorArea || mode == SphereProperty.SectorVolume) {
            canvas.drawPath(sectorPath, areaPaint);
            canvas.drawOval(segmentBounds, greatCirclePaint);
            canvas.drawPath(sectorPath, greatCirclePaint);
            canvas.drawPath(capPath, radiusPaint);
        } else {
            canvas.drawPath(rPath, strokePaint);
            canvas.drawTextOnPath("R", rPath, 0, -5 * density, textPaint);
        }
        rPath.reset();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawDiagram(canvas);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Square centred in the view, inset by unitScale on each side.
        int viewW = getWidth(), width = Math.min(viewW, getHeight()), offset = unitScale;
        bounds.set(((viewW - width) / 2) + offset, ((getHeight() - width) / 2) + offset, ((viewW - width) / 2) + width - offset, ((getHeight() - width) / 2) + width - offset);
        ovalBounds.set(bounds);
        radius = (bounds.right - bounds.left) / 2;
        // Integer arithmetic: radius 150 gives chordOffset 100 and arcThickness 18, then halfChord
        // sqrt(22500−10000)≈111.8.
        chordOffset = (radius / 3) * 2;
        arcThickness = radius / 8;
        halfChord = (float) Math.sqrt(radius * radius - chordOffset * chordOffset);
        // The chord ellipse and its end points are pulled in by 2 scaled pixels on each side.
        segmentBounds = new RectF(bounds.left + radius - halfChord + PaintFactory.scaleToPixels(2), bounds.top + radius - chordOffset - arcThickness, bounds.right - radius + halfChord - PaintFactory.scaleToPixels(2), bounds.top + radius - chordOffset + arcThickness);
        leftPoint = new PointF(bounds.left + radius - halfChord + PaintFactory.scaleToPixels(2), bounds.top + radius - chordOffset);
        rightPoint = new PointF(bounds.right - radius + halfChord - PaintFactory.scaleToPixels(2), bounds.top + radius - chordOffset);
        // Half the angle at the centre between straight up and a chord end: about 48.2° in the
        // example. Canvas angles grow clockwise from +x with y down, so −90 is straight up and the
        // arc spans −138.2° to −41.8°.
        double sectorAngle = Math.toDegrees(Math.atan(halfChord / chordOffset));
        sectorPath = new Path();
        sectorPath.moveTo((float) (bounds.left + radius), (float) (bounds.top + radius));
        // addArc opens a new contour, so the lineTo and close that follow join the arc's ends to
        // the centre, forming the sector.
        sectorPath.addArc(ovalBounds, (float) (-90 - sectorAngle), (float) (sectorAngle * 2));
        sectorPath.lineTo(bounds.left + radius, bounds.top + radius);
        sectorPath.close();
        capPath = new Path();
        capPath.addArc(ovalBounds, (float) (-90 - sectorAngle), (float) (sectorAngle * 2));
        heightPath = new Path();
        // Its length is radius − chordOffset, 50 pixels in the example.
        heightPath.moveTo(bounds.left + radius, leftPoint.y);
        heightPath.lineTo(bounds.left + radius, bounds.top);
        chordPath = new Path();
        chordPath.moveTo(bounds.left + radius, leftPoint.y);
        chordPath.lineTo(rightPoint.x, leftPoint.y);
    }

    @Override
    public void setMode(int modeIndex) {
        // modeIndex must be a valid SphereProperty ordinal or the array lookup throws.
        mode = SphereProperty.values()[modeIndex];
        invalidate();
    }
}
