package app.diagram;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;

import app.core.PaintFactory;

/**
 * A figure drawn from its vertices: the filled outline, labelled segments and labelled angles,
 * each in the accent colour when it is the selected quantity. Subclasses place their points in
 * place(box), the centred area less room for the labels, and draw them in drawFigure.
 */
public abstract class PlaneFigureView extends BaseDiagramView {

    protected Paint linePaint = PaintFactory.createStrokePaint();
    protected Paint fillPaint = PaintFactory.createAccentLabelPaint();
    protected Paint arcPaint = PaintFactory.createThinStrokePaint();
    protected Paint accentPaint = PaintFactory.createOrangeStrokePaint();
    protected Paint areaPaint = PaintFactory.createCaptionFillPaint();
    protected Paint sidePaint = PaintFactory.createCenteredWhitePaint();
    protected final float density = getContext().getResources().getDisplayMetrics().density;
    /** The point that side labels are moved away from. */
    protected final PointF center = new PointF();
    private final RectF box = new RectF();
    private final RectF arcBounds = new RectF();

    public PlaneFigureView(Context context) {
        super(context);
    }

    protected abstract void place(RectF box);

    protected abstract void drawFigure(Canvas canvas);

    /**
     * The box is as high as the view and at most one and a half times as wide, less three
     * margins on every side for the labels.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        float halfWidth = Math.min(w, h * 1.5f) / 2;
        box.set(w / 2f - halfWidth + 3 * margin, 3 * margin, w / 2f + halfWidth - 3 * margin, h - 3 * margin);
        center.set(box.centerX(), box.centerY());
        place(box);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawFigure(canvas);
    }

    /**
     * The filled outline through the points; the area tints it, and the area and the perimeter
     * draw it in the accent.
     */
    protected void drawOutline(Canvas canvas, boolean area, boolean perimeter, PointF... points) {
        Path outline = new Path();
        outline.moveTo(points[0].x, points[0].y);
        for (int i = 1; i < points.length; i++) {
            outline.lineTo(points[i].x, points[i].y);
        }
        outline.close();
        canvas.drawPath(outline, area ? areaPaint : fillPaint);
        canvas.drawPath(outline, area || perimeter ? accentPaint : linePaint);
    }

    /**
     * The segment, and its label (if any) beside its middle on the side away from center.
     */
    protected void drawSegment(Canvas canvas, PointF from, PointF to, String label, Paint paint) {
        canvas.drawLine(from.x, from.y, to.x, to.y, paint);
        float length = (float) Math.hypot(to.x - from.x, to.y - from.y);
        if (label == null || length == 0) {
            return;
        }
        float normalX = (from.y - to.y) / length;
        float normalY = (to.x - from.x) / length;
        // A segment through center, such as a diagonal, is labelled three quarters along instead.
        float along = Math.hypot((from.x + to.x) / 2 - center.x, (from.y + to.y) / 2 - center.y) < density ? 0.75f : 0.5f;
        float middleX = from.x + (to.x - from.x) * along;
        float middleY = from.y + (to.y - from.y) * along;
        if ((middleX - center.x) * normalX + (middleY - center.y) * normalY < 0) {
            normalX = -normalX;
            normalY = -normalY;
        }
        float offset = 12 * density;
        canvas.drawText(label, middleX + normalX * offset, middleY + normalY * offset + sidePaint.getTextSize() / 3, sidePaint);
    }

    /**
     * The arc of the angle at vertex between the rays to first and second (the one under 180°),
     * and its label (if any) along the bisector.
     */
    protected void drawAngle(Canvas canvas, PointF vertex, PointF first, PointF second, String label, boolean selected) {
        float start = direction(vertex, first);
        float sweep = ((direction(vertex, second) - start) % 360 + 360) % 360;
        if (sweep > 180) {
            start = direction(vertex, second);
            sweep = 360 - sweep;
        }
        float radius = 20 * density;
        arcBounds.set(vertex.x - radius, vertex.y - radius, vertex.x + radius, vertex.y + radius);
        canvas.drawArc(arcBounds, start, sweep, true, selected ? accentPaint : arcPaint);
        if (label != null) {
            double bisector = Math.toRadians(start + sweep / 2);
            float distance = radius + 10 * density;
            canvas.drawText(label, vertex.x + (float) Math.cos(bisector) * distance,
                    vertex.y + (float) Math.sin(bisector) * distance + textPaint.getTextSize() / 3, textPaint);
        }
    }

    /** Degrees clockwise from the x axis, as drawArc counts them. */
    private static float direction(PointF from, PointF to) {
        return (float) Math.toDegrees(Math.atan2(to.y - from.y, to.x - from.x));
    }
}
