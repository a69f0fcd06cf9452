package app.diagram;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;

import app.core.PaintFactory;
import app.triangle.AngleOrTrigKind;
import app.triangle.ExpressionSource;

/**
 * A right triangle ABC with the angle α at A, the legs b = AB (adjacent) and a = BC (opposite) and
 * the hypotenuse c = AC. A selected ratio draws its numerator in the accent and its denominator
 * dashed; the angle in radians adds the arc of radius b that the angle cuts off.
 */
public class TrigonometryView extends PlaneFigureView {

    protected Paint ratioPaint = PaintFactory.createDashedOrangeStrokePaint();
    private final PointF a = new PointF(), b = new PointF(), c = new PointF();
    private final RectF arc = new RectF();
    private AngleOrTrigKind mode;

    public TrigonometryView(Context context, ExpressionSource values) {
        super(context);
    }

    @Override
    protected void place(RectF box) {
        // Legs in the ratio 1 : 0.6.
        float leg = Math.min(box.width(), box.height() / 0.6f);
        float left = box.centerX() - leg / 2;
        float bottom = box.centerY() + leg * 0.3f;
        a.set(left, bottom);
        b.set(left + leg, bottom);
        c.set(b.x, bottom - leg * 0.6f);
        arc.set(a.x - leg, a.y - leg, a.x + leg, a.y + leg);
        center.set((a.x + b.x + c.x) / 3, (a.y + b.y + c.y) / 3);
    }

    @Override
    protected void drawFigure(Canvas canvas) {
        drawOutline(canvas, false, false, a, b, c);
        drawAngle(canvas, b, c, a, null, false);
        boolean sine = mode == AngleOrTrigKind.Sine, cosine = mode == AngleOrTrigKind.Cosine;
        boolean tangent = mode == AngleOrTrigKind.Tangent, cotangent = mode == AngleOrTrigKind.Cotangent;
        drawSegment(canvas, b, c, "a", sine || tangent ? accentPaint : cotangent ? ratioPaint : linePaint);
        drawSegment(canvas, a, b, "b", cosine || cotangent ? accentPaint : tangent ? ratioPaint : linePaint);
        drawSegment(canvas, a, c, "c", sine || cosine ? ratioPaint : linePaint);
        boolean angle = mode == AngleOrTrigKind.AngleInDegrees || mode == AngleOrTrigKind.AngleInRadians;
        drawAngle(canvas, a, b, c, "\u03B1", angle);
        if (mode == AngleOrTrigKind.AngleInRadians) {
            canvas.drawArc(arc, (float) -Math.toDegrees(Math.atan(0.6)), (float) Math.toDegrees(Math.atan(0.6)), false, accentPaint);
        }
    }

    @Override
    public void setMode(int mode) {
        // The index is an AngleOrTrigKind ordinal; one outside its values throws.
        this.mode = AngleOrTrigKind.values()[mode];
        invalidate();
    }
}
