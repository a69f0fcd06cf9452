package app.diagram;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.graphics.RectF;

import app.triangle.ExpressionSource;
import app.triangle.ParallelogramSide;

/**
 * A parallelogram ABCD with a = AB, b = AD = 0.7 a and a 60° angle α at A; the diagonals
 * d₁ = AC and d₂ = BD, the height h from D onto a and the height h₂ from B onto b.
 */
public class ParallelogramView extends PlaneFigureView {

    private final PointF a = new PointF(), b = new PointF(), c = new PointF(), d = new PointF();
    private final PointF footA = new PointF(), footB = new PointF();
    private ParallelogramSide mode;

    public ParallelogramView(Context context, ExpressionSource values) {
        super(context);
    }

    @Override
    protected void place(RectF box) {
        // a + b cos 60° = 1.35 a wide, b sin 60° = 0.606 a high.
        float side = Math.min(box.width() / 1.35f, box.height() / 0.606f);
        float left = box.centerX() - side * 0.675f;
        float bottom = box.centerY() + side * 0.303f;
        a.set(left, bottom);
        b.set(left + side, bottom);
        d.set(left + side * 0.35f, bottom - side * 0.606f);
        c.set(d.x + side, d.y);
        footA.set(d.x, bottom);
        // B projects onto AD at a cos 60° = a / 2 from A, which is 5/7 of b.
        footB.set(a.x + (d.x - a.x) * 5 / 7, a.y + (d.y - a.y) * 5 / 7);
    }

    @Override
    protected void drawFigure(Canvas canvas) {
        drawOutline(canvas, mode == ParallelogramSide.Area, mode == ParallelogramSide.Perimeter, a, b, c, d);
        drawSegment(canvas, a, c, "d\u2081", mode == ParallelogramSide.Diagonal1 ? accentPaint : linePaint);
        drawSegment(canvas, b, d, "d\u2082", mode == ParallelogramSide.Diagonal2 ? accentPaint : linePaint);
        drawSegment(canvas, d, footA, "h", mode == ParallelogramSide.HeightA ? accentPaint : arcPaint);
        drawSegment(canvas, b, footB, "h\u2082", mode == ParallelogramSide.HeightB ? accentPaint : arcPaint);
        drawSegment(canvas, a, b, "a", mode == ParallelogramSide.SideA ? accentPaint : linePaint);
        drawSegment(canvas, a, d, "b", mode == ParallelogramSide.SideB ? accentPaint : linePaint);
        drawAngle(canvas, a, b, d, "\u03B1", mode == ParallelogramSide.Alpha);
        drawAngle(canvas, b, c, a, "\u03B2", mode == ParallelogramSide.Beta);
    }

    @Override
    public void setMode(int mode) {
        // The index is a ParallelogramSide ordinal; one outside its values throws.
        this.mode = ParallelogramSide.values()[mode];
        invalidate();
    }
}
