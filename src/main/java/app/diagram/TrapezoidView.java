package app.diagram;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.graphics.RectF;

import app.triangle.ExpressionSource;
import app.triangle.TrapezoidVariable;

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
    private TrapezoidVariable mode;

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
        drawOutline(canvas, mode == TrapezoidVariable.Area, mode == TrapezoidVariable.Perimeter, a, b, c, d);
        drawSegment(canvas, a, c, "d\u2081", mode == TrapezoidVariable.Diagonal1 ? accentPaint : linePaint);
        drawSegment(canvas, b, d, diagonal2, mode == TrapezoidVariable.Diagonal2 ? accentPaint : linePaint);
        drawSegment(canvas, d, footD, null, arcPaint);
        drawSegment(canvas, c, footC, "h", mode == TrapezoidVariable.Height ? accentPaint : arcPaint);
        drawSegment(canvas, a, b, "a", mode == TrapezoidVariable.SideA ? accentPaint : linePaint);
        drawSegment(canvas, d, c, "b", mode == TrapezoidVariable.SideB ? accentPaint : linePaint);
        drawSegment(canvas, a, d, "c", mode == TrapezoidVariable.SideC ? accentPaint : linePaint);
        drawSegment(canvas, b, c, armD, mode == TrapezoidVariable.SideD ? accentPaint : linePaint);
        if (mode == TrapezoidVariable.SegmentX) {
            drawSegment(canvas, a, footD, "x", accentPaint);
        }
        if (mode == TrapezoidVariable.SegmentY) {
            drawSegment(canvas, footC, b, segmentY, accentPaint);
        }
        drawAngle(canvas, a, b, d, "\u03B1", mode == TrapezoidVariable.Alpha);
        drawAngle(canvas, b, c, a, beta, mode == TrapezoidVariable.Beta);
    }

    @Override
    public void setMode(int mode) {
        // The index is a TrapezoidVariable ordinal; one outside its values throws.
        this.mode = TrapezoidVariable.values()[mode];
        invalidate();
    }
}
