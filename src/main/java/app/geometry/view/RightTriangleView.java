/*
 * Draws a right triangle with its right angle at the lower-left corner, filled and outlined, then
 * highlights the part that the chosen equation refers to. The page selection, read once in the
 * constructor, fixes a TriangleMethod variant that adds fixed labels and a shaded sub-triangle for
 * median constructions. setMode picks the EquationKey that decides which median, angle arc or
 * outline is drawn in orange. Each onDraw works out the bounds again from the current view size
 * and refills the shared Rect and RectF fields.
 */
package app.geometry.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;

import app.core.PaintFactory;
import app.core.expr.MathUtils;
import app.core.expr.TrigFunction;
import app.diagram.BlankTriangleView;
import app.model.PageSelection;
import app.triangle.TriangleMethod;
import app.triangle.EquationKey;

public class RightTriangleView extends BlankTriangleView {

    /**
     * Reused oval for drawArc: it first holds the small right-angle marker box, and the Alpha or
     * Beta branch may overwrite it later in the same draw.
     */
    protected RectF arcBounds;

    /**
     * Null until setMode runs; with null no equality check matches, so no highlight is drawn.
     */
    private EquationKey kind;
    protected Paint linePaint = PaintFactory.createAccentStrokePaint();
    protected Paint medianPaint;
    protected Paint labelPaint;
    protected Paint fillPaint = PaintFactory.createFillTextPaint();
    /**
     * Found by ordinal, so the page id must be a valid TriangleMethod index or the constructor
     * throws ArrayIndexOutOfBoundsException.
     */
    private final TriangleMethod variant;
    protected Rect bounds;
    /**
     * Turns dp offsets into pixels, e.g. 20 * density is 40 px at density 2.
     */
    protected final float density;

    public RightTriangleView(Context context, PageSelection pageSelection) {
        super(context, pageSelection);
        medianPaint = PaintFactory.createOrangeStrokePaint();
        labelPaint = PaintFactory.createCenteredCaptionPaint();
        density = getContext().getResources().getDisplayMetrics().density;
        variant = TriangleMethod.values()[pageSelection.getId()];
        bounds = new Rect();
        arcBounds = new RectF();
        setBackgroundColor(Color.WHITE);
    }

    private void drawTriangle(Canvas canvas) {
        int viewWidth = getWidth();
        // Keeps a small strip free at the bottom edge.
        int viewHeight = getHeight() - PaintFactory.scaleToPixels(5);
        int top = inset;
        // This is just an arbitrary side length.
        int sideLengthPixels = Math.min(viewWidth, viewHeight);

        float arcWidth = 20 * density;
        int inset = PaintFactory.scaleToPixels(30);
        float sideArcWidth = 40 * density;
        // Centres a square of the shorter side, e.g. an 800×500 area gives side 500,
        // horizontalOffset 150, verticalOffset 0.
        int horizontalOffset = (viewWidth - sideLengthPixels) / 2;
        int verticalOffset = (viewHeight - sideLengthPixels) / 2;
        // Shrinks the square by top on every side, then widens it sideways by the local inset, so
        // the triangle is wider than it is tall.
        bounds.set(
                horizontalOffset + top - inset,
                verticalOffset + top,
                horizontalOffset + sideLengthPixels - top + inset,
                verticalOffset + sideLengthPixels - top);
        // Small square centred on the lower-left corner, where the right-angle marker goes.
        arcBounds.set(
                bounds.left - arcWidth / 2,
                bounds.bottom - arcWidth / 2,
                bounds.left + arcWidth / 2,
                bounds.bottom + arcWidth / 2);
        // Vertices are top-left, bottom-right and bottom-left, so the legs are the left and bottom
        // edges and the hypotenuse is the diagonal.
        Path triangle = new Path();
        triangle.moveTo(bounds.left, bounds.top);
        triangle.lineTo(bounds.right, bounds.bottom);
        triangle.lineTo(bounds.left, bounds.bottom);
        triangle.close();

        double base = bounds.right - bounds.left;
        double height = bounds.bottom - bounds.top;
        // tan of the bottom-right angle is height over base; drawArc reads the result as degrees.
        double angle = MathUtils.inverseTrig(TrigFunction.Tg, (height / base));

        // Fill comes before stroke so the outline stays on top.
        canvas.drawPath(triangle, fillPaint);
        canvas.drawPath(triangle, linePaint);
        // Android angles run clockwise from 3 o'clock, so 270 to 360 is the up-right quadrant
        // inside the triangle, drawn as a wedge.
        canvas.drawArc(arcBounds, 270, 90, true, linePaint);


        Path altit = new Path();
        Path h = new Path();
        h.moveTo(bounds.left, bounds.bottom);
        h.lineTo(bounds.right, bounds.bottom);

        if (variant == TriangleMethod.RightTriangleByMedianB) {
            // A negative vOffset puts the text above the path.
            canvas.drawTextOnPath("a", h, 0, -5 * density, labelPaint);
        }

        if (kind == EquationKey.MedianA) // medijana povučena iz temena A
        {
            Path median = new Path();
            median.moveTo(bounds.left, bounds.top);
            // From the top vertex to the middle of the bottom leg.
            median.lineTo((bounds.right + bounds.left) / 2, bounds.bottom);
            canvas.drawPath(median, medianPaint);
            canvas.drawTextOnPath("m₁", median, 0, -7 * density, labelPaint);
        }
        if (kind == EquationKey.MedianB)
        {
            Path median = new Path();
            // From the middle of the left leg to the bottom-right vertex.
            median.moveTo(bounds.left, (bounds.bottom + bounds.top) / 2);
            median.lineTo(bounds.right, bounds.bottom);
            canvas.drawPath(median, medianPaint);
            canvas.drawTextOnPath("m₂", median, -20 * density, -7 * density, labelPaint);
        }
        if (kind == EquationKey.MedianC)
        {
            Path median = new Path();
            median.moveTo(bounds.left, bounds.bottom);
            // From the right-angle vertex to the middle of the hypotenuse.
            median.lineTo((bounds.right + bounds.left) / 2, (bounds.bottom + bounds.top) / 2);
            canvas.drawPath(median, medianPaint);
            canvas.drawTextOnPath("m₃", median, 0, -7 * density, labelPaint);
        }
        // Runs bottom to top, so text along it reads upward.
        Path a = new Path();
        a.moveTo(bounds.left, bounds.bottom);
        a.lineTo(bounds.left, bounds.top);

        if (kind != EquationKey.Circumradius) {
            if(kind != EquationKey.MedianB && kind != EquationKey.MedianA && kind != EquationKey.MedianC){
                canvas.drawTextOnPath("h", altit, 0, -5 * density, labelPaint);
            }

            Path b = new Path();
            b.moveTo(bounds.left, bounds.top);
            b.lineTo(bounds.right, bounds.bottom);
        }
        if (kind == EquationKey.Beta) {
            arcBounds.set(
                    bounds.right - sideArcWidth,
                    bounds.bottom - sideArcWidth,
                    bounds.right + sideArcWidth,
                    bounds.bottom + sideArcWidth);
            // Starts at 180, pointing left along the base, and sweeps clockwise up toward the
            // hypotenuse by the bottom-right angle.
            canvas.drawArc(arcBounds, 180, (float) angle, true, medianPaint);
        }
        if (kind == EquationKey.Alpha) {
            arcBounds.set(
                    bounds.left - sideArcWidth,
                    bounds.top - sideArcWidth,
                    bounds.left + sideArcWidth,
                    bounds.top + sideArcWidth);
            // Starts on the hypotenuse direction and ends at 90, straight down the left leg, e.g.
            // angle 41.3 sweeps 48.7 degrees.
            canvas.drawArc(arcBounds, 0 + (float) angle, 90 - (float) angle, true, medianPaint);
        }
        if (kind == EquationKey.HeightC) {
            canvas.drawPath(altit, medianPaint);
        }
        if (kind == EquationKey.Perimeter || kind == EquationKey.Area) {
            // Draws the outline again in the highlight paint to mark the whole triangle.
            canvas.drawPath(triangle, medianPaint);
        }


        if (variant == TriangleMethod.RightTriangleByMedianA) {
            canvas.drawTextOnPath("b", a, 0, -5 * density, labelPaint);

            Path b1 = new Path();
            b1.moveTo(bounds.left, bounds.top);
            b1.lineTo((bounds.right + bounds.left) / 2, bounds.bottom);
            canvas.drawTextOnPath("m₁", b1, 0, -7 * density, labelPaint);
            // Closes the sub-triangle top vertex, base midpoint, corner, which is then stroked.
            b1.lineTo(bounds.left, bounds.bottom);
            b1.close();
            canvas.drawPath(b1, medianPaint);

            a = new Path();
            a.moveTo(bounds.left, bounds.bottom);
            a.lineTo((bounds.left + bounds.right) / 2, bounds.bottom);
            // "a", "_" and "2" are stacked at different vOffsets to show a/2.
            canvas.drawTextOnPath("a", a, 0, -17 * density, labelPaint);
            canvas.drawTextOnPath("_", a, 0, -15 * density, labelPaint);
            canvas.drawTextOnPath("2", a, 0, -3 * density, labelPaint);
        }
        if (variant == TriangleMethod.RightTriangleByMedianB) {
            Path b1 = new Path();
            b1.moveTo(bounds.left, (bounds.bottom + bounds.top) / 2);
            b1.lineTo(bounds.right, bounds.bottom);
            canvas.drawTextOnPath("m₂", b1, -15 * density, -7 * density, labelPaint);
            b1.lineTo(bounds.left, bounds.bottom);
            b1.close();
            canvas.drawPath(b1, medianPaint);

            a = new Path();
            // Short path across the lower-left corner, so the b/2 stack sits beside the left leg.
            a.moveTo(bounds.left - 20 * density, bounds.bottom);
            a.lineTo(bounds.left + 10 * density, bounds.bottom);
            canvas.drawTextOnPath("b", a, -4 * density, -27 * density, labelPaint);
            canvas.drawTextOnPath("_", a, -4 * density, -25 * density, labelPaint);
            canvas.drawTextOnPath("2", a, -4 * density, -13 * density, labelPaint);
        }
        // Clears whichever path a refers to at this point.
        a.reset();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The superclass draws first, so the triangle is painted over it.
        super.onDraw(canvas);
        drawTriangle(canvas);
    }

    @Override
    public void setMode(int kindIndex) {
        // kindIndex must be a valid EquationKey ordinal; invalidate queues a redraw.
        this.kind = EquationKey.values()[kindIndex];
        invalidate();
    }
}
