package app.diagram;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;

import app.triangle.BarrelParam;
import app.triangle.ExpressionSource;

/**
 * A barrel of height H whose bases have radius r and diameter d and whose widest section, half
 * way up, has radius R and diameter D. Its sides are arcs of an ellipse, or of a parabola when
 * the volume for that arc is selected.
 */
public class BarrelView extends PlaneFigureView {

    private final RectF top = new RectF(), bottom = new RectF(), section = new RectF();
    private final PointF topLeft = new PointF(), topRight = new PointF(), baseCentre = new PointF(), baseRight = new PointF();
    private final PointF middleLeft = new PointF(), middleRight = new PointF(), topCentre = new PointF();
    private float radius, baseRadius, height;
    private BarrelParam mode;

    public BarrelView(Context context, ExpressionSource values) {
        super(context);
    }

    @Override
    protected void place(RectF box) {
        height = box.height();
        radius = Math.min(box.width() / 2, height * 0.45f);
        baseRadius = radius * 0.7f;
        float rim = baseRadius / 4;
        top.set(box.centerX() - baseRadius, box.top - rim, box.centerX() + baseRadius, box.top + rim);
        bottom.set(top.left, box.bottom - rim, top.right, box.bottom + rim);
        section.set(box.centerX() - radius, box.centerY() - radius / 4, box.centerX() + radius, box.centerY() + radius / 4);
        topLeft.set(top.left, box.top);
        topRight.set(top.right, box.top);
        topCentre.set(box.centerX(), box.top);
        baseCentre.set(box.centerX(), box.bottom);
        baseRight.set(top.right, box.bottom);
        middleLeft.set(section.left, box.centerY());
        middleRight.set(section.right, box.centerY());
    }

    /**
     * The left side (sign -1) down from the top rim or the right side (sign 1) up from the bottom
     * rim: x = R·√(1 − (y/s)²) on the ellipse through the rims, or x = R − (R − r)·(2y/H)² on the
     * parabola, y measured from the middle.
     */
    private void addSide(Path body, float sign, boolean parabola) {
        float half = height / 2;
        float semiAxis = half / (float) Math.sqrt(1 - 0.49f);
        for (int i = 0; i <= 24; i++) {
            float y = -sign * half * (i / 12f - 1);
            float x = parabola ? radius - (radius - baseRadius) * (y / half) * (y / half)
                    : radius * (float) Math.sqrt(1 - (y / semiAxis) * (y / semiAxis));
            body.lineTo(center.x + sign * x, center.y + y);
        }
    }

    @Override
    protected void drawFigure(Canvas canvas) {
        boolean volume = mode == BarrelParam.VolumeFromEllipse || mode == BarrelParam.VolumeFromParabola;
        Path body = new Path();
        body.moveTo(topLeft.x, topLeft.y);
        addSide(body, -1, mode == BarrelParam.VolumeFromParabola);
        body.arcTo(bottom, 180, -180);
        addSide(body, 1, mode == BarrelParam.VolumeFromParabola);
        body.close();
        canvas.drawPath(body, volume ? areaPaint : fillPaint);
        canvas.drawPath(body, volume ? accentPaint : linePaint);
        canvas.drawOval(top, volume ? accentPaint : linePaint);
        canvas.drawArc(bottom, 180, 180, false, arcPaint);
        canvas.drawOval(section, arcPaint);

        drawSegment(canvas, topCentre, baseCentre, "H", mode == BarrelParam.Height ? accentPaint : arcPaint);
        drawSegment(canvas, topLeft, topRight, "d", mode == BarrelParam.DiameterSmall ? accentPaint : arcPaint);
        drawSegment(canvas, baseCentre, baseRight, "r", mode == BarrelParam.RadiusSmall ? accentPaint : arcPaint);
        drawSegment(canvas, middleLeft, center, "D", mode == BarrelParam.DiameterLarge ? accentPaint : arcPaint);
        drawSegment(canvas, center, middleRight, "R", mode == BarrelParam.RadiusLarge ? accentPaint : arcPaint);
        if (mode == BarrelParam.DiameterLarge) {
            drawSegment(canvas, center, middleRight, null, accentPaint);
        }
    }

    @Override
    public void setMode(int mode) {
        // The index is a BarrelParam ordinal; one outside its values throws.
        this.mode = BarrelParam.values()[mode];
        invalidate();
    }
}
