package app.diagram;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.graphics.RectF;

import app.triangle.ExpressionSource;
import app.triangle.Quantity2;

/**
 * A trapezoid ABCD with the longer base a = AB, the shorter base b = DC and the arms c = AD and
 * d = BC; α at A, β at B, the diagonals d₁ = AC and d₂ = BD, and the heights from D and C, whose
 * feet cut a into x, b and y.
 */
public class TrapezoidView extends PlaneFigureView {

    /** The arms' projections x and y and the height, in parts of a. */
    protected float left = 0.25f, right = 0.2f, height = 0.5f;
    /** The labels of what some trapezoids name otherwise; null leaves the part unlabelled. */
    protected String armD = "d", beta = "\u03B2", diagonal2 = "d\u2082", segmentY = "y";
    private final PointF a = new PointF(), b = new PointF(), c = new PointF(), d = new PointF();
    private final PointF footD = new PointF(), footC = new PointF();
    private Quantity2 mode;

    public TrapezoidView(Context context, ExpressionSource values) {
        super(context);
    }

    @Override
    protected void place(RectF box) {
        float side = Math.min(box.width(), box.height() / height);
        float x = box.centerX() - side / 2;
        float bottom = box.centerY() + side * height / 2;
        a.set(x, bottom);
        b.set(x + side, bottom);
        d.set(x + side * left, bottom - side * height);
        c.set(x + side * (1 - right), d.y);
        footD.set(d.x, bottom);
        footC.set(c.x, bottom);
    }

    @Override
    protected void drawFigure(Canvas canvas) {
        drawOutline(canvas, mode == Quantity2.Area, mode == Quantity2.Perimeter, a, b, c, d);
        drawSegment(canvas, a, c, "d\u2081", mode == Quantity2.Diagonal1 ? accentPaint : linePaint);
        drawSegment(canvas, b, d, diagonal2, mode == Quantity2.Diagonal2 ? accentPaint : linePaint);
        drawSegment(canvas, d, footD, null, arcPaint);
        drawSegment(canvas, c, footC, "h", mode == Quantity2.Height ? accentPaint : arcPaint);
        drawSegment(canvas, a, b, "a", mode == Quantity2.SideA ? accentPaint : linePaint);
        drawSegment(canvas, d, c, "b", mode == Quantity2.SideB ? accentPaint : linePaint);
        drawSegment(canvas, a, d, "c", mode == Quantity2.SideC ? accentPaint : linePaint);
        drawSegment(canvas, b, c, armD, mode == Quantity2.SideD ? accentPaint : linePaint);
        if (mode == Quantity2.SegmentX) {
            drawSegment(canvas, a, footD, "x", accentPaint);
        }
        if (mode == Quantity2.SegmentY) {
            drawSegment(canvas, footC, b, segmentY, accentPaint);
        }
        drawAngle(canvas, a, b, d, "\u03B1", mode == Quantity2.Alpha);
        drawAngle(canvas, b, c, a, beta, mode == Quantity2.Beta);
    }

    @Override
    public void setMode(int mode) {
        // The index is a Quantity2 ordinal; one outside its values throws.
        this.mode = Quantity2.values()[mode];
        invalidate();
    }
}
