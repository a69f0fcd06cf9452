/*
 * Renders the annulus diagram in three steps that must happen in order. onSizeChanged derives the
 * boxes, radii, centre and every prebuilt path for a wedge spanning 75 degrees. onDraw hands the
 * canvas to drawMeasures, which paints the base circles, then the overlays for the current mode,
 * then the labels. setMode swaps the mode and asks for a redraw. Paints are made once in the
 * constructor, while the geometry fields are rewritten on every size change and only read while
 * drawing.
 */
package app.diagram;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;

import app.core.PaintFactory;
import app.triangle.ExpressionSource;
import app.triangle.CircleProperty;

/**
 * Draws two concentric circles, the outer one of radius R and the inner one of radius r. The
 * current CircleProperty picks which part is highlighted. All geometry comes from onSizeChanged, so
 * drawing assumes a size has already been set.
 */
public class AnnulusView extends BaseDiagramView {
    /**
     * Field initialisers run after super(context) returns and before the constructor body, so
     * these two paints exist before the other five are assigned below.
     */
    protected Paint primaryPaint = PaintFactory.createStrokePaint();
    protected Paint secondaryPaint = PaintFactory.createAccentLabelPaint();
    protected Paint accentPaint;
    protected Paint textPaint;
    protected Paint fillPaint;
    protected Paint lightPaint;
    protected Paint alphaPaint;
    /**
     * Converts dp to pixels for the text offsets, e.g. -5 * density lifts a label 5 dp off its
     * line.
     */
    protected final float density;
    /**
     * Both boxes are square and share a centre, because innerBounds is outerBounds shrunk by the
     * same amount on all four sides.
     */
    protected Rect outerBounds = new Rect();
    protected Rect innerBounds = new Rect();
    protected Paint whitePaint;
    private CircleProperty mode;
    /**
     * Pixel radii set from the box widths in onSizeChanged, zero before the first size change.
     */
    int radius, radiusSmall;
    /**
     * Centre shared by both circles and every wedge path, equal to outerBounds.left + radius and
     * outerBounds.top + radius.
     */
    int centerX, centerY;
    /**
     * Built in onSizeChanged and null before it; the Segment modes draw segmentPath, innerArcPath,
     * radiusLinePath, alphaChordPath and alphaArcPath.
     */
    private Path segmentPath, sectorPath, radiusLinePath;
    private Path arcPath, innerArcPath, alphaArcPath;
    private Path alphaChordPath;
    private RectF outerRect, innerRect;

    public AnnulusView(Context context, ExpressionSource values) {
        super(context);
        accentPaint = PaintFactory.createOrangeStrokePaint();
        textPaint = PaintFactory.createCenteredWhitePaint();
        fillPaint = PaintFactory.createCaptionFillPaint();
        lightPaint = PaintFactory.createDashedAccentStrokePaint();
        alphaPaint = PaintFactory.createDashedOrangeStrokePaint();
        density = getContext().getResources().getDisplayMetrics().density;
        new RectF();
        // An opaque, anti-aliased white fill paint built by hand rather than taken from
        // PaintFactory.
        whitePaint = new Paint();
        whitePaint.setColor(Color.WHITE);
        whitePaint.setAntiAlias(true);
        whitePaint.setStyle(Paint.Style.FILL);
    }

    /**
     * Layer order matters, since later draws cover earlier ones: base discs first, then the
     * highlights, then the labels on top.
     */
    private void drawMeasures(Canvas canvas) {
        // Outside Area mode the outer disc gets the secondaryPaint fill and an outline. In Area
        // mode it is filled with fillPaint, and the inner disc is then painted over with
        // secondaryPaint, so only the ring keeps the fill colour.
        if (mode != CircleProperty.Area) {
            canvas.drawCircle(outerBounds.left + radius, outerBounds.top + radius, radius, secondaryPaint);
            canvas.drawCircle(outerBounds.left + radius, outerBounds.top + radius, radius, primaryPaint);
            canvas.drawCircle(innerBounds.left + radiusSmall, innerBounds.top + radiusSmall, radiusSmall, primaryPaint);
            canvas.drawCircle(innerBounds.left + radiusSmall, innerBounds.top + radiusSmall, radiusSmall, primaryPaint);
        } else {
            canvas.drawCircle(outerBounds.left + radius, outerBounds.top + radius, radius, fillPaint);
            canvas.drawCircle(outerBounds.left + radius, outerBounds.top + radius, radius, accentPaint);
            canvas.drawCircle(innerBounds.left + radiusSmall, innerBounds.top + radiusSmall, radiusSmall, secondaryPaint);
            canvas.drawCircle(innerBounds.left + radiusSmall, innerBounds.top + radiusSmall, radiusSmall, accentPaint);
        }

        // Perimeter redraws both outlines in the accent paint over the base outlines drawn above.
        if (mode == CircleProperty.Perimeter) {
            canvas.drawCircle(outerBounds.left + radius, outerBounds.top + radius, radius, accentPaint);
            canvas.drawCircle(innerBounds.left + radiusSmall, innerBounds.top + radiusSmall, radiusSmall, accentPaint);
        }

        // The R line runs from the centre right to the edge of the outer box at centre height, so
        // its length is radius; it is rebuilt on each draw and reset at the end.
        Path radiusBottomPath = new Path();
        radiusBottomPath.moveTo(outerBounds.left + radius, outerBounds.top + radius);
        radiusBottomPath.lineTo(outerBounds.right, outerBounds.top + radius);
        canvas.drawPath(radiusBottomPath, primaryPaint);

        // The r line runs straight up from the centre to the top of the inner box, so its length
        // is radiusSmall.
        Path radiusPath = new Path();
        radiusPath.moveTo(innerBounds.left + radiusSmall, innerBounds.top + radiusSmall);
        radiusPath.lineTo(innerBounds.left + radiusSmall, innerBounds.top);
        canvas.drawPath(radiusPath, primaryPaint);
        canvas.drawTextOnPath("r", radiusPath, 0, -5 * density, textPaint);

        // The end ticks are 10 raw pixels long (±5) and, unlike the label offsets, do not scale
        // with density.
        if (mode == CircleProperty.RadiusLarge) {
            canvas.drawPath(radiusBottomPath, accentPaint);
            canvas.drawLine(outerBounds.left + radius, outerBounds.top + radius - 5, outerBounds.left + radius, outerBounds.top + radius + 5, accentPaint);
            canvas.drawLine(outerBounds.right, outerBounds.top + radius - 5, outerBounds.right, outerBounds.top + radius + 5, accentPaint);
        }

        // w starts at the inner circle's edge (centre + radiusSmall) and ends at the outer edge.
        // Example: radius 150 and a 50 px inset give radiusSmall 100, so w spans 50 px, from left
        // + 250 to left + 300.
        if (mode == CircleProperty.Width) {
            Path wPath = new Path();
            wPath.moveTo(outerBounds.left + radius + radiusSmall, outerBounds.top + radius);
            wPath.lineTo(outerBounds.right, outerBounds.top + radius);
            canvas.drawPath(wPath, accentPaint);
            canvas.drawLine(outerBounds.left + radius + radiusSmall, outerBounds.top + radius - 5, outerBounds.left + radius + radiusSmall, outerBounds.top + radius + 5, accentPaint);
            canvas.drawLine(outerBounds.right, outerBounds.top + radius - 5, outerBounds.right, outerBounds.top + radius + 5, accentPaint);
            canvas.drawTextOnPath("w", wPath, 0, -5 * density, textPaint);
        } else {
            // The -5 dp hOffset moves R back along the line when w is not shown.
            canvas.drawTextOnPath("R", radiusBottomPath, -5 * density, -5 * density, textPaint);
        }

        // The r line is vertical, so its end ticks are horizontal, at the centre and at the top of
        // the inner box.
        if (mode == CircleProperty.RadiusSmall) {
            canvas.drawPath(radiusPath, accentPaint);
            canvas.drawLine(innerBounds.left + radiusSmall - 5, innerBounds.top + radiusSmall, innerBounds.left + radiusSmall + 5, innerBounds.top + radiusSmall, accentPaint);
            canvas.drawLine(innerBounds.left + radiusSmall - 5, innerBounds.top, innerBounds.left + radiusSmall + 5, innerBounds.top, accentPaint);
        }

        // The whole outer wedge is filled and outlined first, then the inner disc is repainted
        // over it, so only the part of the wedge inside the ring stays shaded. The inner arc and
        // the two dashed edges are then drawn on top.
        if (mode == CircleProperty.SegmentArea) {
            canvas.drawPath(segmentPath, fillPaint);
            canvas.drawPath(segmentPath, accentPaint);
            canvas.drawCircle(innerBounds.left + radiusSmall, innerBounds.top + radiusSmall, radiusSmall, secondaryPaint);
            canvas.drawCircle(innerBounds.left + radiusSmall, innerBounds.top + radiusSmall, radiusSmall, primaryPaint);
            canvas.drawPath(innerArcPath, accentPaint);
            canvas.drawPath(radiusLinePath, lightPaint);
            canvas.drawPath(alphaChordPath, lightPaint);
        }
        // Same layering as SegmentArea but without the fill, so only the wedge outline is
        // accented.
        if (mode == CircleProperty.SegmentPerimeter) {
            canvas.drawPath(segmentPath, accentPaint);
            canvas.drawCircle(innerBounds.left + radiusSmall, innerBounds.top + radiusSmall, radiusSmall, secondaryPaint);
            canvas.drawCircle(innerBounds.left + radiusSmall, innerBounds.top + radiusSmall, radiusSmall, primaryPaint);
            canvas.drawPath(innerArcPath, accentPaint);
            canvas.drawPath(radiusLinePath, lightPaint);
            canvas.drawPath(alphaChordPath, lightPaint);
        }
        // The wedge is outlined in the plain paint. The dashed 30 dp arc marks the angle at the
        // centre, and α is placed 13 dp right of and 5 dp above the centre, next to that arc.
        if (mode == CircleProperty.SegmentAlpha) {
            canvas.drawPath(segmentPath, primaryPaint);
            canvas.drawCircle(innerBounds.left + radiusSmall, innerBounds.top + radiusSmall, radiusSmall, secondaryPaint);
            canvas.drawCircle(innerBounds.left + radiusSmall, innerBounds.top + radiusSmall, radiusSmall, primaryPaint);
            canvas.drawPath(radiusLinePath, lightPaint);
            canvas.drawPath(alphaChordPath, lightPaint);
            canvas.drawPath(alphaArcPath, alphaPaint);
            canvas.drawText("α", centerX + PaintFactory.scaleToPixels(13), centerY - PaintFactory.scaleToPixels(5), textPaint);
        }



        radiusBottomPath.reset();
        radiusPath.reset();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The base class draws first, so the diagram lands on top of whatever it paints.
        super.onDraw(canvas);
        drawMeasures(canvas);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Side of the largest square that fits the view, centred on the longer axis.
        int bounds = Math.min(getWidth(), getHeight());
        int padding = inset;
        int centerSize = PaintFactory.scaleToPixels(25);

        // Example: a 400×300 view with an inset of 10 gives bounds 300 and outerBounds (60, 10,
        // 340, 290), so radius = 280 / 2 = 140.
        outerBounds.set((getWidth() - bounds) / 2 + padding, (getHeight() - bounds) / 2 + padding, (bounds + (getWidth() - bounds) / 2) - padding, (bounds + (getHeight() - bounds) / 2) - padding);
        // The inner box is 25 dp in from each side, so radiusSmall is about radius minus 25 dp.
        innerBounds.set(outerBounds.left + centerSize, outerBounds.top + centerSize, outerBounds.right - centerSize, outerBounds.bottom - centerSize);

        // Integer division: an odd box width drops half a pixel from the radius.
        radius = (outerBounds.right - outerBounds.left) / 2;
        radiusSmall = (innerBounds.right - innerBounds.left) / 2;

        outerRect = new RectF(outerBounds);

        // Android arc angles are in degrees, clockwise from the +x axis with y pointing down, so
        // start -75 and sweep 75 runs from 75° above the right horizontal down to it. addArc opens
        // its own contour at the arc start, and the lineTo back to the centre plus close() supply
        // the two straight edges of the wedge.
        segmentPath = new Path();
        segmentPath.moveTo(outerBounds.left + radius, outerBounds.top + radius);
        segmentPath.addArc(outerRect, -75.0f, 75.0f);
        segmentPath.lineTo(outerBounds.left + radius, outerBounds.top + radius);
        segmentPath.close();

        arcPath = new Path();
        arcPath.addArc(outerRect, -75.0f, 75.0f);

        // The same 75° arc on the inner circle, the inner boundary of the ring part of the wedge.
        innerRect = new RectF(innerBounds);
        innerArcPath = new Path();
        innerArcPath.addArc(innerRect, -75.0f, 75.0f);

        sectorPath = new Path();
        sectorPath.moveTo(outerBounds.left + radius, outerBounds.top + radius);
        sectorPath.addArc(innerRect, -75.0f, 75.0f);
        sectorPath.lineTo(outerBounds.left + radius, outerBounds.top + radius);
        sectorPath.close();

        // The wedge's horizontal edge, from the centre to the inner circle's rightmost point.
        radiusLinePath = new Path();
        radiusLinePath.moveTo(outerBounds.left + radius, outerBounds.top + radius);
        radiusLinePath.lineTo(innerBounds.right, outerBounds.top + radius);


        centerX = outerBounds.left + radius;
        centerY = outerBounds.top + radius;

        // A square of half-side 30 dp around the centre, so alphaArcPath is a small arc over the
        // same 75° as the wedge.
        RectF alphaRect = new RectF();
        alphaRect.set(centerX - PaintFactory.scaleToPixels(30), centerY - PaintFactory.scaleToPixels(30), centerX + PaintFactory.scaleToPixels(30), centerY + PaintFactory.scaleToPixels(30));
        alphaArcPath = new Path();
        alphaArcPath.addArc(alphaRect, -75.0f, 75.0f);


        // The inner-circle point at 75° above horizontal is (cx + cos75·r, cy − sin75·r),
        // subtracted because y grows downward. With radiusSmall 100 that is about (cx + 25.9, cy −
        // 96.6), the start of innerArcPath.
        float vY = (float) (Math.sin(Math.toRadians(75)) * radiusSmall);
        double cV0 = Math.cos(Math.toRadians(75));

        // The wedge's slanted edge, from the centre to that point on the inner circle.
        alphaChordPath = new Path();
        alphaChordPath.moveTo(outerBounds.left + radius, outerBounds.top + radius);
        alphaChordPath.lineTo((float) (outerBounds.left + radius) + (float) (cV0 * radiusSmall), outerBounds.top + radius - vY);
    }


    /**
     * The value is a CircleProperty ordinal. A value outside the enum throws
     * ArrayIndexOutOfBoundsException, so the enum order must match the caller. Until this is
     * called the mode is null, and only the plain outlines and labels are drawn.
     */
    @Override
    public void setMode(int value) {
        // invalidate() queues a redraw, so the new mode shows on the next frame.
        mode = CircleProperty.values()[value];
        invalidate();
    }
}
