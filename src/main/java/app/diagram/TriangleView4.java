/*
 * Draws an equilateral triangle with its height, a right-angle mark and the labels "a" and "h",
 * and highlights the quantity chosen by an EquationKey mode. The two radius modes add an inscribed
 * or circumscribed circle with a marked radius. drawTriangle recomputes all geometry on every
 * onDraw from the current size, the inherited padding and the mode, so no size callback is
 * involved. setMode stores the mode and asks for a redraw. Until setMode is called, mode is null
 * and only the plain figure is drawn.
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
import app.triangle.EquationKey;

public class TriangleView4 extends BaseDiagramView {
    protected Paint linePaint = PaintFactory.createStrokePaint();
    protected Paint backPaint = PaintFactory.createAccentLabelPaint();
    protected Paint accentPaint;
    protected Paint textPaint;
    protected Paint areaPaint;
    /**
     * Display density, used to turn the dp values for arcs, text offsets and the Circumradius
     * shift into pixels.
     */
    protected final float density;
    protected Rect bounds;
    protected RectF arcBounds;
    private EquationKey mode;

    public TriangleView4(Context context, ExpressionSource expressionSource) {
        super(context);
        accentPaint = PaintFactory.createOrangeStrokePaint();
        textPaint = PaintFactory.createCenteredWhitePaint();
        areaPaint = PaintFactory.createCaptionFillPaint();
        density = getContext().getResources().getDisplayMetrics().density;
        bounds = new Rect();
        arcBounds = new RectF();
    }

    /**
     * Takes a box centred in the view, uses its width as the side, and puts the apex above the
     * middle of the bottom edge. Because the height is derived from the width, the triangle stays
     * equilateral whatever the view's aspect ratio.
     */
    private void drawTriangle(Canvas canvas) {
        int width = getWidth();
        int height = getHeight();
        int diameter = Math.min(width, height);

        // The circumcircle is larger than the triangle, so Circumradius mode insets the box by
        // five times the padding.
        int offset = padding;
        if (mode == EquationKey.Circumradius) {
            offset *= 5;
        }

        // The circumcircle reaches h/3 below the base, so in Circumradius mode the box moves up 25
        // dp to keep the bottom of the circle on screen.
        int verticalOffset = 0;
        if (mode == EquationKey.Circumradius) {
            verticalOffset = (int) (25 * density);
        }

        float arcDiameter = 20 * density;

        // delta is subtracted from left and added to right, so the side is 2·delta longer than the
        // square's inset width.
        int delta = PaintFactory.scaleToPixels(10);
        bounds.set(
                (width - diameter) / 2 + offset - delta,
                (height - diameter) / 2 + offset - verticalOffset,
                (width + diameter) / 2 - offset + delta,
                (height + diameter) / 2 - offset - verticalOffset);

        arcBounds.set(
                bounds.left - arcDiameter / 2,
                bounds.bottom - arcDiameter / 2,
                bounds.left + arcDiameter / 2,
                bounds.bottom + arcDiameter / 2
        );

        float baseLineLength = bounds.right - bounds.left;
        // Height of an equilateral triangle, a·√3/2. For example, a side of 200 px gives h ≈
        // 173.2.
        float height1 = (float) (baseLineLength * Math.sqrt(3) / 2);

        Path trianglePath = new Path();
        trianglePath.moveTo(bounds.left, bounds.bottom);
        trianglePath.lineTo(bounds.left + baseLineLength / 2, bounds.bottom - height1);
        trianglePath.lineTo(bounds.right, bounds.bottom);
        trianglePath.close();

        // backPaint and then linePaint give the plain figure; highlight paints are drawn over it
        // afterwards.
        canvas.drawPath(trianglePath, backPaint);
        canvas.drawPath(trianglePath, linePaint);

        if (mode == EquationKey.Area) {
            canvas.drawPath(trianglePath, areaPaint);
            canvas.drawPath(trianglePath, accentPaint);
        }

        if (mode == EquationKey.Inradius) {
            // The incentre lies h/3 above the base and the inradius equals h/3, about 57.7 px when
            // a = 200.
            float r = height1 / 3;

            float c_x = bounds.left + baseLineLength / 2;
            float c_y = bounds.bottom;

            canvas.drawCircle(c_x , c_y - r, r, linePaint);

            // Radius marker from the centre to the right, with end ticks of ±5 px that are not
            // scaled by density.
            canvas.drawLine(c_x , bounds.bottom - r, c_x + r, bounds.bottom - r, accentPaint);
            canvas.drawLine(c_x, bounds.bottom - r - 5, c_x, bounds.bottom - r + 5, accentPaint);
            canvas.drawLine(c_x + r, bounds.bottom - r - 5, c_x + r, bounds.bottom - r + 5, accentPaint);

            Path radiusPath = new Path();
            radiusPath.moveTo(c_x, c_y - r);
            radiusPath.lineTo(c_x + r, c_y - r);
            canvas.drawTextOnPath("r", radiusPath, 0, -5 * density, textPaint);
        }

        if (mode == EquationKey.Circumradius) {
            // The circumradius is 2h/3, twice the inradius (about 115.5 px for a = 200), drawn
            // about the same centre at bottom − h/3.
            float r = height1 / 3;

            float c_x = bounds.left + baseLineLength / 2;
            float c_y = bounds.bottom;

            canvas.drawCircle(c_x, c_y - r, 2*r, linePaint);

            // The marker runs from the centre to the bottom-right vertex, so its length equals the
            // circumradius. Small slanted strokes mark its two ends.
            canvas.drawLine(c_x, bounds.bottom - r, bounds.right, bounds.bottom, accentPaint);
            canvas.drawLine(c_x + 2, bounds.bottom - r - 3, c_x - 2, bounds.bottom - r + 3, accentPaint);
            canvas.drawLine(bounds.right + 2, bounds.bottom - 3, bounds.right - 2, bounds.bottom + 3, accentPaint);

            Path radiusPath = new Path();
            radiusPath.moveTo(bounds.left + baseLineLength / 2, bounds.bottom - r);
            radiusPath.lineTo(bounds.right, bounds.bottom);
            canvas.drawTextOnPath("R", radiusPath, 0, -5 * density, textPaint);
        }

        // Re-centres arcBounds on the foot of the height. The pie from 270° sweeping 90° is then
        // the quarter between the height (up) and the base (right), and the dot inside it marks
        // the right angle.
        arcBounds.set(
                bounds.left + baseLineLength/2 - arcDiameter / 2,
                bounds.bottom - arcDiameter / 2,
                bounds.left + baseLineLength/2 + arcDiameter / 2,
                bounds.bottom + arcDiameter / 2
        );

        canvas.drawArc(arcBounds, 270, 90, true, linePaint);
        canvas.drawPoint(arcBounds.right - arcDiameter / 4, bounds.bottom - arcDiameter / 4, linePaint);

        Path heightPath = new Path();
        heightPath.moveTo(bounds.left + baseLineLength / 2, bounds.bottom);
        heightPath.lineTo(bounds.left + baseLineLength / 2, bounds.bottom - height1);
        canvas.drawPath(heightPath, linePaint);
        // SideA highlights the base, with ±5 px vertical ticks at both ends.
        if (mode == EquationKey.SideA) {
            canvas.drawLine(bounds.left, bounds.bottom, bounds.right, bounds.bottom, accentPaint);
            canvas.drawLine(bounds.right, bounds.bottom - 5, bounds.right, bounds.bottom + 5, accentPaint);
            canvas.drawLine(bounds.left, bounds.bottom - 5, bounds.left, bounds.bottom + 5, accentPaint);
        }

        Path basePath = new Path();
        basePath.moveTo(bounds.left, bounds.bottom);
        basePath.lineTo(bounds.right, bounds.bottom);

        // Each "a" label is lifted 5 dp off its path by the negative vertical offset. The base
        // label is also shifted back 15 dp along its path.
        canvas.drawTextOnPath("a", basePath, -15 * density, -5 * density, textPaint);

        Path baseLeftPath = new Path();
        baseLeftPath.moveTo(bounds.left, bounds.bottom);
        baseLeftPath.lineTo(bounds.left + baseLineLength / 2, bounds.bottom - height1);
        canvas.drawTextOnPath("a", baseLeftPath, 0, -5 * density, textPaint);


        Path baseRightPath = new Path();
        baseRightPath.moveTo(bounds.left + baseLineLength / 2, bounds.bottom - height1);
        baseRightPath.lineTo(bounds.right, bounds.bottom);
        canvas.drawTextOnPath("a", baseRightPath, 0, -5 * density, textPaint);

        canvas.drawTextOnPath("h", heightPath, 0, -5 * density, textPaint);
        // HeightA accents the height, with short horizontal caps 5 px to each side at its foot and
        // at the apex.
        if (mode == EquationKey.HeightA) {
            canvas.drawPath(heightPath, accentPaint);
            canvas.drawLine(bounds.left + baseLineLength / 2 - 5, bounds.bottom, bounds.left + baseLineLength / 2 + 5, bounds.bottom, accentPaint);
            canvas.drawLine(bounds.left + baseLineLength / 2 - 5, bounds.bottom - height1, bounds.left + baseLineLength / 2 + 5, bounds.bottom - height1, accentPaint);
        }

        // Perimeter and Area stroke the outline last, above the height line and the labels.
        if (mode == EquationKey.Perimeter || mode == EquationKey.Area) {
            canvas.drawPath(trianglePath, accentPaint);
        }

        // Draws the inscribed circle and its radius marker after the height and labels, so they
        // sit above them.
        if (mode == EquationKey.Inradius) {
            float r = height1 / 3;

            float c_x = bounds.left + baseLineLength / 2;
            float c_y = bounds.bottom;

            canvas.drawCircle(c_x , c_y - r, r, linePaint);

            canvas.drawLine(c_x , bounds.bottom - r, c_x + r, bounds.bottom - r, accentPaint);
            canvas.drawLine(c_x, bounds.bottom - r - 5, c_x, bounds.bottom - r + 5, accentPaint);
            canvas.drawLine(c_x + r, bounds.bottom - r - 5, c_x + r, bounds.bottom - r + 5, accentPaint);

            Path radiusPath = new Path();
            radiusPath.moveTo(c_x, c_y - r);
            radiusPath.lineTo(c_x + r, c_y - r);
            canvas.drawTextOnPath("r", radiusPath, 0, -5 * density, textPaint);
        }

        baseLeftPath.reset();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawTriangle(canvas);
    }

    @Override
    public void setMode(int id) {
        // id is an ordinal of EquationKey, and an id outside values() throws
        // ArrayIndexOutOfBoundsException. invalidate() schedules a redraw with the new highlight.
        mode = EquationKey.values()[id];
        invalidate();
    }
}
