package app.diagram;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.graphics.RectF;

import app.triangle.ExpressionSource;
import app.triangle.RhombusProperty;

/**
 * A rhombus ABCD with a 60° angle α at A, its diagonals d₁ = AC and d₂ = BD and the height h from
 * D onto AB.
 */
public class RhombusView extends PlaneFigureView {

    private final PointF a = new PointF(), b = new PointF(), c = new PointF(), d = new PointF(), foot = new PointF();
    private RhombusProperty mode;

    public RhombusView(Context context, ExpressionSource values) {
        super(context);
    }

    @Override
    protected void place(RectF box) {
        // The rhombus is 1.5 sides wide and sin 60° sides high.
        float side = Math.min(box.width() / 1.5f, box.height() / 0.866f);
        float left = box.centerX() - side * 0.75f;
        float bottom = box.centerY() + side * 0.433f;
        a.set(left, bottom);
        b.set(left + side, bottom);
        d.set(left + side / 2, bottom - side * 0.866f);
        c.set(d.x + side, d.y);
        foot.set(d.x, bottom);
    }

    @Override
    protected void drawFigure(Canvas canvas) {
        drawOutline(canvas, mode == RhombusProperty.Area, mode == RhombusProperty.Perimeter, a, b, c, d);
        drawSegment(canvas, a, c, "d\u2081", mode == RhombusProperty.Diagonal1 ? accentPaint : linePaint);
        drawSegment(canvas, b, d, "d\u2082", mode == RhombusProperty.Diagonal2 ? accentPaint : linePaint);
        drawSegment(canvas, d, foot, "h", mode == RhombusProperty.Height ? accentPaint : arcPaint);
        drawSegment(canvas, a, b, "a", mode == RhombusProperty.Side ? accentPaint : linePaint);
        drawSegment(canvas, c, d, "a", mode == RhombusProperty.Side ? accentPaint : linePaint);
        drawAngle(canvas, a, b, d, "\u03B1", mode == RhombusProperty.Alpha);
        drawAngle(canvas, b, c, a, "\u03B2", mode == RhombusProperty.Beta);
    }

    @Override
    public void setMode(int mode) {
        // The index is a RhombusProperty ordinal; one outside its values throws.
        this.mode = RhombusProperty.values()[mode];
        invalidate();
    }
}
