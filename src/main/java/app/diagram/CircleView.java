/*
 * Draws a circle diagram with its centre, a radius, the lower-right quadrant triangle, a chord
 * label and a small angle arc at the centre, then highlights one element in the accent paint.
 * setMode picks a CircleMode and requests a redraw, and onDraw calls drawCircleFigure, which
 * rebuilds all geometry from the current view size on every pass. bounds and arcBounds are shared
 * scratch rectangles, and arcBounds is reassigned several times within one draw, so the order of
 * the mode branches decides which rectangle each arc uses.
 */
package app.diagram;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;

import app.core.PaintFactory;
import app.triangle.CircleMode;
import app.triangle.ExpressionSource;

public class CircleView extends BaseDiagramView {
    protected Rect bounds;
    protected RectF arcBounds;
    /**
     * Pixels per density-independent unit, read once from the display metrics and used to turn dp
     * sizes such as the centre arc radius into pixels.
     */
    protected final float density;

    /**
     * Null until setMode is called, and every mode comparison is then false, so only the base
     * figure is drawn.
     */
    private CircleMode mode;

    protected Paint outlinePaint;
    protected Paint textPaint;
    protected Paint backgroundPaint;
    protected Paint accentPaint;
    protected Paint areaPaint;

    public CircleView(Context context, ExpressionSource explanationRepo){
        super(context);

        outlinePaint = PaintFactory.createStrokePaint();
        backgroundPaint = PaintFactory.createAccentLabelPaint();
        accentPaint = PaintFactory.createOrangeStrokePaint();
        textPaint = PaintFactory.createCenteredWhitePaint();
        areaPaint = PaintFactory.createCaptionFillPaint();

        density = getContext().getResources().getDisplayMetrics().density;

        bounds = new Rect();
        arcBounds = new RectF();
    }

    @Override
    public void setMode(int modeId) {
        // modeId is used as a CircleMode ordinal, so a value outside the enum's range throws
        // ArrayIndexOutOfBoundsException; invalidate schedules a new onDraw with the new mode.
        mode = CircleMode.values()[modeId];
        invalidate();
    }

    private void drawCircleFigure(Canvas canvas) {
        final int viewWidth = getWidth();
        final int viewHeight = getHeight();
        // The figure is sized from the shorter view side and centred on the other axis, so the
        // circle always fits.
        final int size = Math.min(viewWidth, viewHeight);
        final int padding = inset;
        final int arcRadius = (int) (20.0f * density);

        // A square inset by padding on every side, for example a 400x600 view with inset 10 gives
        // left 10, top 110, right 390, bottom 490.
        bounds.set(
           (viewWidth - size) / 2 + padding,
           (viewHeight - size) / 2 + padding,
           (viewWidth - size) / 2 + size - padding,
           (viewHeight - size) / 2 + size - padding
        );

        // Because bounds is square, half its width is also half its height; in the 400x600 example
        // the radius is 190 and the centre is (200, 300).
        int radius = (bounds.right - bounds.left) / 2;

        //Kreis mit passendem Hintergrund
        canvas.drawCircle(bounds.left + radius, bounds.top + radius, radius, backgroundPaint);
        canvas.drawCircle(bounds.left + radius, bounds.top + radius, radius, outlinePaint);


        //Kreisumfang
        if (mode == CircleMode.Perimeter) {
            canvas.drawCircle(bounds.left + radius, bounds.top + radius, radius, accentPaint);
        } else {
            canvas.drawCircle(bounds.left + radius, bounds.top + radius, radius, outlinePaint);
        }

        //Kreisfläche
        if (mode == CircleMode.Area) {
            canvas.drawCircle(bounds.left + radius, bounds.top + radius, radius, areaPaint);
            canvas.drawCircle(bounds.left + radius, bounds.top + radius, radius, accentPaint);
        }

        canvas.drawPoint(bounds.left + radius, bounds.top + radius, outlinePaint);

        // Runs from the centre to the rightmost point of the circle; it is drawn plainly here and
        // in the accent paint in Radius mode.
        final Path radiuss = new Path();
        radiuss.moveTo(bounds.left + radius, bounds.top + radius);
        radiuss.lineTo(bounds.right, bounds.top + radius);
        canvas.drawPath(radiuss, outlinePaint);

        // Spans the full width through the centre and is only stroked in Diameter mode, though it
        // is always used to carry the "d" label in that mode.
        final Path diameter = new Path();
        diameter.moveTo(bounds.left, bounds.top + radius);
        diameter.lineTo(bounds.right, bounds.top + radius);

        // Triangle from the centre down to the bottom point, across to the right point and back,
        // so its hypotenuse is the chord that closes the lower-right quadrant.
        final Path quadrant = new Path();
        quadrant.moveTo(bounds.left + radius, bounds.top + radius);
        quadrant.lineTo(bounds.left + radius, bounds.bottom);
        quadrant.lineTo(bounds.right, bounds.top + radius);
        quadrant.close();

        canvas.drawPath(quadrant, outlinePaint);
        if (mode == CircleMode.Sector) {
            arcBounds.set(bounds.left,bounds.top,bounds.right,bounds.bottom);
            // On Android a start of 0 degrees points right and positive sweeps run clockwise, so 0
            // to 90 with useCenter fills the lower-right quarter sector.
            canvas.drawArc(arcBounds,0,90,true,areaPaint);
            canvas.drawArc(arcBounds,0,90,true,accentPaint);
        }

        if (mode == CircleMode.Segment) {
            arcBounds.set(bounds.left,bounds.top,bounds.right,bounds.bottom);
            canvas.drawArc(arcBounds,0,90,true,areaPaint);
            canvas.drawArc(arcBounds,0,90,true,accentPaint);

            // Painting the quadrant triangle over the filled sector with the background paint
            // leaves only the circular segment between the chord and the arc highlighted.
            canvas.drawPath(quadrant, backgroundPaint);
            canvas.drawPath(quadrant, outlinePaint);

            canvas.drawLine(bounds.left + radius, bounds.bottom, bounds.right, bounds.top + radius, accentPaint);
        }

        // Bogen um den Mittelpunkt, dabei wird 90° gezeichnet
        arcBounds.set(
                bounds.left + radius - arcRadius,
                bounds.top + radius - arcRadius,
                bounds.left + radius + arcRadius,
                bounds.top + radius + arcRadius
        );
        // This arc at the centre marks the right angle between the radius and the vertical leg of
        // the quadrant; arcBounds keeps this small rectangle until Arc mode replaces it.
        canvas.drawArc(arcBounds, 0, 90, true, outlinePaint);

        if (mode == CircleMode.Radius) {
            canvas.drawPath(radiuss, accentPaint);
            // Short 5-pixel ticks mark both ends of the highlighted radius.
            canvas.drawLine(bounds.left + radius, bounds.top + radius - 5,bounds.left + radius, bounds.top + radius + 5, accentPaint);
            canvas.drawLine(bounds.right, bounds.top + radius - 5,bounds.right, bounds.top + radius + 5, accentPaint);
        }
        if (mode == CircleMode.Diameter) {
            canvas.drawPath(diameter, accentPaint);
            canvas.drawLine(bounds.left, bounds.top + radius - 5,bounds.left, bounds.top + radius + 5, accentPaint);
            canvas.drawLine(bounds.right, bounds.top + radius - 5,bounds.right, bounds.top + radius + 5, accentPaint);
            // A negative vertical offset lifts the label 5 dp above the path; every other mode
            // labels the radius instead.
            canvas.drawTextOnPath("d", diameter,0f, - density * 5, textPaint);
        } else {
            canvas.drawTextOnPath("r", radiuss,0f, - density * 5, textPaint);
        }

        //Sehne
        final Path sehnen = new Path();
        sehnen.moveTo(bounds.left + radius, bounds.bottom);
        sehnen.lineTo(bounds.right, bounds.top + radius);
        // The positive offset places the "L" label on the opposite side of the chord from the "c"
        // label drawn with a negative offset in Chord mode.
        canvas.drawTextOnPath("L", sehnen, 0f, PaintFactory.scaleToPixels(45), textPaint);

        //Winkel
        if (mode == CircleMode.Alpha) {
            // Works on the small centre arc only because arcBounds still holds the rectangle set
            // just before; moving this after the Arc branch would highlight the full quarter arc
            // instead.
            canvas.drawArc(arcBounds, 0, 90, true, accentPaint);
        }

        if (mode == CircleMode.Arc) {
            arcBounds.set(bounds.left,bounds.top,bounds.right,bounds.bottom);
            canvas.drawArc(arcBounds,0,90,true,accentPaint);
            // drawArc with useCenter also strokes both radii in the accent paint, so the quadrant
            // edges are redrawn in the outline paint on top of them.
            canvas.drawPath(quadrant, outlinePaint);
        }

        if (mode == CircleMode.Sector) {
            // Drawn after the quadrant and centre arc so that both accented radii of the sector
            // stay on top.
            canvas.drawLine(bounds.left + radius, bounds.top + radius, bounds.right, bounds.top + radius, accentPaint);
            canvas.drawLine(bounds.left + radius, bounds.top + radius, bounds.left + radius, bounds.bottom, accentPaint);
        }

        final int apothemOffsetH = radius/2;
        final int apothemOffsetV = radius/2;
        final Path apothem = new Path();
        apothem.moveTo(bounds.left + radius, bounds.top + radius);
        // With a square bounds, right - radius/2 and bottom - radius/2 equal the centre plus
        // radius/2 on each axis, the midpoint of the chord; for radius 190 and centre (200, 300)
        // that is (295, 395).
        apothem.lineTo(bounds.right - apothemOffsetH, bounds.bottom - apothemOffsetV);
        if (mode == CircleMode.Chord) {
            canvas.drawPath(sehnen, accentPaint);
            canvas.drawTextOnPath("c", sehnen, 0f, PaintFactory.scaleToPixels(-5), textPaint);
        }
        if (mode == CircleMode.Apothem) {
            canvas.drawPath(apothem, accentPaint);
            canvas.drawTextOnPath("a", apothem, 0f, PaintFactory.scaleToPixels(-5), textPaint);
        } else {
            // The alpha symbol sits inside the small centre arc, a third of its radius right and
            // half down from the centre; it is left out in Apothem mode, where the "a" label is
            // drawn.
            canvas.drawText("α", bounds.left + radius + arcRadius/3, bounds.top + radius + arcRadius/2, symbolPaint);
        }

        // Pfade zurücksetzen
        radiuss.reset();
        quadrant.reset();
        diameter.reset();
        sehnen.reset();
        apothem.reset();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The base view draws first so the figure is painted on top of it.
        super.onDraw(canvas);
        drawCircleFigure(canvas);
    }
}
