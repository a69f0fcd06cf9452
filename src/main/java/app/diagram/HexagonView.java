package app.diagram;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.graphics.RectF;

import app.triangle.ExpressionSource;
import app.triangle.QuantityKind;

/**
 * A regular hexagon with its side a, the long diagonal d₁ through the centre and the short
 * diagonal d₂; the inscribed or circumscribed circle with its radius r or R when that is the
 * selected quantity.
 */
public class HexagonView extends PlaneFigureView {

    /** The vertices clockwise from the right one. */
    private final PointF[] vertices = { new PointF(), new PointF(), new PointF(), new PointF(), new PointF(), new PointF() };
    private final PointF middle = new PointF(), sideMiddle = new PointF();
    private float radius;
    private QuantityKind mode;

    public HexagonView(Context context, ExpressionSource values) {
        super(context);
    }

    @Override
    protected void place(RectF box) {
        // The circumscribed circle has to fit as well.
        radius = Math.min(box.width(), box.height()) / 2;
        middle.set(box.centerX(), box.centerY());
        for (int i = 0; i < vertices.length; i++) {
            vertices[i].set(middle.x + radius * (float) Math.cos(Math.PI * i / 3), middle.y + radius * (float) Math.sin(Math.PI * i / 3));
        }
        sideMiddle.set((vertices[0].x + vertices[1].x) / 2, (vertices[0].y + vertices[1].y) / 2);
    }

    @Override
    protected void drawFigure(Canvas canvas) {
        drawOutline(canvas, mode == QuantityKind.Area, mode == QuantityKind.Perimeter, vertices);
        drawSegment(canvas, vertices[0], vertices[3], "d\u2081", mode == QuantityKind.DiagonalLong ? accentPaint : linePaint);
        drawSegment(canvas, vertices[5], vertices[1], "d\u2082", mode == QuantityKind.DiagonalShort ? accentPaint : linePaint);
        drawSegment(canvas, vertices[1], vertices[2], "a", mode == QuantityKind.Side ? accentPaint : linePaint);
        if (mode == QuantityKind.Inradius) {
            canvas.drawCircle(middle.x, middle.y, radius * 0.866f, linePaint);
            drawSegment(canvas, middle, sideMiddle, "r", accentPaint);
        }
        if (mode == QuantityKind.Circumradius) {
            canvas.drawCircle(middle.x, middle.y, radius, linePaint);
            drawSegment(canvas, middle, vertices[4], "R", accentPaint);
        }
    }

    @Override
    public void setMode(int mode) {
        // The index is a QuantityKind ordinal; one outside its values throws.
        this.mode = QuantityKind.values()[mode];
        invalidate();
    }
}
