package app.diagram;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.graphics.RectF;

import app.triangle.ExpressionSource;
import app.triangle.ParallelogramQuantity;

/**
 * A rectangle ABCD with sides a = AB and b = BC and the diagonal d = AC; α lies between d and a,
 * β between d and b.
 */
public class RectangleView extends PlaneFigureView {

    private final PointF a = new PointF(), b = new PointF(), c = new PointF(), d = new PointF();
    private ParallelogramQuantity mode;

    public RectangleView(Context context, ExpressionSource values) {
        super(context);
    }

    @Override
    protected void place(RectF box) {
        // Sides in the ratio 3 : 2.
        float side = Math.min(box.width(), box.height() * 1.5f);
        float left = box.centerX() - side / 2;
        float bottom = box.centerY() + side / 3;
        a.set(left, bottom);
        b.set(left + side, bottom);
        c.set(left + side, bottom - side * 2 / 3);
        d.set(left, c.y);
    }

    @Override
    protected void drawFigure(Canvas canvas) {
        drawOutline(canvas, mode == ParallelogramQuantity.Area, mode == ParallelogramQuantity.Perimeter, a, b, c, d);
        drawAngle(canvas, d, a, c, null, false);
        drawSegment(canvas, a, c, "d", mode == ParallelogramQuantity.Diagonal ? accentPaint : linePaint);
        drawSegment(canvas, a, b, "a", mode == ParallelogramQuantity.SideA ? accentPaint : linePaint);
        drawSegment(canvas, b, c, "b", mode == ParallelogramQuantity.SideB ? accentPaint : linePaint);
        drawAngle(canvas, a, b, c, "\u03B1", mode == ParallelogramQuantity.Alpha);
        drawAngle(canvas, c, b, a, "\u03B2", mode == ParallelogramQuantity.Beta);
    }

    @Override
    public void setMode(int mode) {
        // The index is a ParallelogramQuantity ordinal; one outside its values throws.
        this.mode = ParallelogramQuantity.values()[mode];
        invalidate();
    }
}
