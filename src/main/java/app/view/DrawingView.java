package app.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

import app.core.PaintFactory;
import app.core.expr.MathUtils;
import app.core.Theme;

/**
 * Draws a circle, the point A and up to two lines y = A·x + B (x = B when A is not finite),
 * scaled so that the circle, the point and the origin fill the view, with the axes through the
 * origin. A radius that is not positive draws no circle.
 */
public class DrawingView extends View {
    private final DrawingParams params;
    private final Paint paint = new Paint();

    public DrawingView(Context context, DrawingParams params) {
        super(context);
        this.params = params;
        paint.setAntiAlias(true);
        setBackgroundColor(Theme.primaryColor);
        setMinimumHeight(PaintFactory.scaleToPixels(200));
    }

    /** What the view draws: the circle, the point and the tangents. */
    public DrawingParams getParams() {
        return params;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth();
        int height = getHeight();
        if (width == 0 || height == 0)
            return;
        double a = params.getA();
        double b = params.getB();
        // Half of the shorter side covers the radius, the origin and the point, whichever lies
        // farthest out.
        double half = Math.max(params.getR() * 1.3, 1.2 * Math.max(Math.abs(a), Math.abs(b)));
        if (!Double.isNaN(params.getPointAX()) && !Double.isNaN(params.getPointAY()))
            half = Math.max(half, 1.2 * Math.max(Math.abs(params.getPointAX() - a), Math.abs(params.getPointAY() - b)));
        if (!(half > 0))
            half = 1;
        double scale = Math.min(width, height) / (2 * half);

        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(1.0f);
        paint.setColor(Color.WHITE);
        float axisX = toScreenX(0, a, scale, width);
        float axisY = toScreenY(0, b, scale, height);
        if (axisX >= 0 && axisX <= width)
            canvas.drawLine(axisX, 0, axisX, height, paint);
        if (axisY >= 0 && axisY <= height)
            canvas.drawLine(0, axisY, width, axisY, paint);

        paint.setStrokeWidth(3.0f);
        paint.setColor(Color.YELLOW);
        if (params.getR() > 0)
            canvas.drawCircle(width / 2.0f, height / 2.0f, (float) (params.getR() * scale), paint);

        paint.setColor(Color.rgb(255, 152, 0));
        drawLine(canvas, params.getLine1A(), params.getLine1B(), a, b, scale, width, height);
        drawLine(canvas, params.getLine2A(), params.getLine2B(), a, b, scale, width, height);

        paint.setStyle(Paint.Style.FILL);
        if (params.getR() > 0)
            canvas.drawCircle(width / 2.0f, height / 2.0f, 4.0f, paint);
        if (!Double.isNaN(params.getPointAX()) && !Double.isNaN(params.getPointAY())) {
            paint.setColor(Color.RED);
            canvas.drawCircle(toScreenX(params.getPointAX(), a, scale, width),
                    toScreenY(params.getPointAY(), b, scale, height), 6.0f, paint);
        }
    }

    /**
     * The line y = slope·x + intercept across the whole width, or x = intercept when the slope is
     * not finite; nothing when the intercept is NaN.
     */
    private void drawLine(Canvas canvas, double slope, double intercept, double a, double b, double scale, int width, int height) {
        if (Double.isNaN(intercept))
            return;
        if (MathUtils.isOverflow(slope)) {
            float x = toScreenX(intercept, a, scale, width);
            canvas.drawLine(x, 0, x, height, paint);
            return;
        }
        double left = a - width / 2.0 / scale;
        double right = a + width / 2.0 / scale;
        canvas.drawLine(0, toScreenY(slope * left + intercept, b, scale, height),
                width, toScreenY(slope * right + intercept, b, scale, height), paint);
    }

    private static float toScreenX(double x, double a, double scale, int width) {
        return (float) (width / 2.0 + (x - a) * scale);
    }

    private static float toScreenY(double y, double b, double scale, int height) {
        return (float) (height / 2.0 - (y - b) * scale);
    }
}
