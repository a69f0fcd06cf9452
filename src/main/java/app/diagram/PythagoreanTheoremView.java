/*
 * Draws a right triangle with its right angle at the bottom-left corner: leg a along the bottom,
 * leg b up the left side and hypotenuse c between them. The geometry is rebuilt from the view's
 * current size on every draw, overwriting the bounds and cornerRect fields, and there is no
 * onSizeChanged. setMode stores the chosen EquationKey, and the next onDraw uses it to accent one
 * side with end ticks.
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

public class PythagoreanTheoremView extends BaseDiagramView {
    protected Paint primaryPaint = PaintFactory.createStrokePaint();
    protected Paint secondaryPaint = PaintFactory.createAccentLabelPaint();
    protected Paint sidePaint;
    protected Paint textPaint;
    protected final float density;
    /**
     * Overwritten on every draw; wider than it is tall by 60 dp of padding, so the triangle's legs
     * differ in length.
     */
    protected Rect bounds = new Rect();
    /**
     * Null until setMode is first called.
     */
    private EquationKey sideType;
    protected RectF cornerRect;


    public PythagoreanTheoremView(Context context, ExpressionSource values) {
        super(context);
        sidePaint = PaintFactory.createOrangeStrokePaint();
        textPaint = PaintFactory.createCenteredWhitePaint();
        density = getContext().getResources().getDisplayMetrics().density;
        cornerRect = new RectF();
    }

    private void drawTriangle(Canvas canvas) {
        // leave room below the triangle for the label of side a
        int height = getHeight() - PaintFactory.scaleToPixels(5);
        // This local int shadows the field, which is why the Rect is always reached as
        // this.bounds.
        int bounds = Math.min(getWidth(), height);
        int padding = inset;
        float cornerSize = density * 20;

        // Widens the box by 30 dp on each side. Example: a 400×305 view gives height 300 and
        // bounds 300; with an inset of 10 and padV0 60 px the box is (0, 10, 400, 290).
        int padV0 = PaintFactory.scaleToPixels(30);

        this.bounds.set((getWidth() - bounds) / 2 + padding - padV0, (height - bounds) / 2 + padding, (bounds + (getWidth() - bounds) / 2) - padding + padV0, (bounds + (height - bounds) / 2) - padding);
        // A square cornerSize wide, centred on the bottom-left vertex where the right angle sits.
        cornerRect.set(this.bounds.left - cornerSize / 2.0f, this.bounds.bottom - cornerSize / 2.0f, this.bounds.left + cornerSize / 2.0f, this.bounds.bottom + cornerSize / 2.0f);

        // The vertices are top-left, bottom-right and bottom-left, so the legs meet at the
        // bottom-left corner.
        Path trianglePath = new Path();
        trianglePath.moveTo(this.bounds.left, this.bounds.top);
        trianglePath.lineTo(this.bounds.right, this.bounds.bottom);
        trianglePath.lineTo(this.bounds.left, this.bounds.bottom);
        trianglePath.close();
        int startX = this.bounds.right, stopX = this.bounds.left, startY = this.bounds.bottom, stopY = this.bounds.top;

        // Fill first, then stroke, so the outline stays visible over the fill.
        canvas.drawPath(trianglePath, secondaryPaint);
        canvas.drawPath(trianglePath, primaryPaint);

        Path aPath = new Path();
        aPath.moveTo(this.bounds.left, this.bounds.bottom);
        aPath.lineTo(this.bounds.right, this.bounds.bottom);

        // End ticks are ±5 raw pixels across each side, vertical for the horizontal leg a.
        if (sideType == EquationKey.SideA) {
            canvas.drawLine(this.bounds.left, this.bounds.bottom, this.bounds.right, this.bounds.bottom, sidePaint);
            canvas.drawLine(this.bounds.right, this.bounds.bottom - 5, this.bounds.right, this.bounds.bottom + 5, sidePaint);
            canvas.drawLine(this.bounds.left, this.bounds.bottom - 5, this.bounds.left, this.bounds.bottom + 5, sidePaint);
        }

        if (sideType == EquationKey.SideB) {
            canvas.drawLine(this.bounds.left, this.bounds.top, this.bounds.left, this.bounds.bottom, sidePaint);
            canvas.drawLine(this.bounds.left - 5, this.bounds.top, this.bounds.left + 5, this.bounds.top, sidePaint);
            canvas.drawLine(this.bounds.left - 5, this.bounds.bottom, this.bounds.left + 5, this.bounds.bottom, sidePaint);
        }

        // For the slanted hypotenuse the ticks are short diagonal strokes offset (±2, ±3) px at
        // each end.
        if (sideType == EquationKey.SideC) {
            canvas.drawLine(this.bounds.left, this.bounds.top, this.bounds.right, this.bounds.bottom, sidePaint);
            canvas.drawLine(this.bounds.left - 2, this.bounds.top + 3, this.bounds.left + 2, this.bounds.top - 3, sidePaint);
            canvas.drawLine(this.bounds.right - 2, this.bounds.bottom + 3, this.bounds.right + 2, this.bounds.bottom - 3, sidePaint);
        }

        // The labels come after the highlights so they stay on top. A 0 hOffset starts each one at
        // its path's start, and the -5 dp vOffset moves it to the left of the path's direction.
        canvas.drawTextOnPath("a", aPath, 0, -5 * density, textPaint);
        Path bPath = new Path();
        bPath.moveTo(this.bounds.left, this.bounds.bottom);
        bPath.lineTo(this.bounds.left, this.bounds.top);
        canvas.drawTextOnPath("b", bPath, 0, -5 * density, textPaint);
        Path cPath = new Path();
        cPath.moveTo(this.bounds.left, this.bounds.top);
        cPath.lineTo(this.bounds.right, this.bounds.bottom);
        canvas.drawTextOnPath("c", cPath, 0, -5 * density, textPaint);
        cPath.reset();
    }


    @Override
    protected void onDraw(Canvas canvas) {
        // The base class draws first, then the triangle on top of it.
        super.onDraw(canvas);
        drawTriangle(canvas);
    }


    /**
     * The value is a EquationKey ordinal, and an out-of-range value throws. Only SideA, SideB
     * and SideC add a highlight. Other values, and null before the first call, draw just the
     * triangle and labels.
     */
    @Override
    public void setMode(int value) {
        sideType = EquationKey.values()[value];
        invalidate();
    }
}
