/*
 * Draws a coordinate grid and the straight line y = slope·x + intercept on a canvas, with the
 * origin at the view centre. drawGrid paints the arrowed axes, then asks fitScale for a Fraction
 * whose numerator is pixels per tick and whose denominator is units per tick. It then draws the
 * line through drawFunction and labels the ticks on both axes. One Paint and one Path are shared
 * by every step, so initialize or setup must run before drawGrid, and each step resets the path
 * and restyles the paint before drawing.
 */
package app.formula;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;

import app.core.Fraction;
import app.core.PaintFactory;
import app.core.expr.MathUtils;

public class GraphRenderer
{
    Paint paint;
    Path path;

    /**
     * Funkcja dodatkowa realizująca odejmowanie double i float
     * @param v wartość pomniejszana
     * @param scale czynnik mnożący
     * @param d wartosc odejmowana
     */
    private float subtractScaled(float v, Fraction scale, double d)
    {
        // The product is converted through its decimal string rather than cast. With d = 3 and a
        // scale of 40/1, v = 200 gives 200 - 120 = 80, which is higher on screen because screen y
        // grows downward.
        return v - Float.valueOf(Double.toString(d * scale.toDouble()));
    }

    public void initialize()
    {
        this.setup(new Paint(), new Path());
    }

    /**
     * Lets a caller supply its own Paint and Path; initialize passes new ones.
     */
    public void setup(Paint paint, Path path)
    {
        this.paint = paint;
        this.path = path;

        paint.setStyle(Paint.Style.STROKE);
        @SuppressWarnings("unused")
        DashPathEffect effect = new DashPathEffect(new float[] { 3, 3 }, 0);
    }

    /**
     * Rysuje osie, podziałkę z opisami oraz wykres funkcji
     */
    public void drawGrid(
        Canvas canvas,
        int width,
        int height,
        double slope,
        double intercept)
    {
        paint.setStyle(Paint.Style.STROKE);
        paint.setPathEffect(null);
        paint.setAntiAlias(true);

        // okreslenie marginesu dla calego rysunku
        final int margin_X = Math.round(Math.min(width, height) * 0.02f);
        final float cx = width / 2.0f;
        final float cy = height / 2.0f;

        path.reset();

        paint.setColor(Color.WHITE);
        paint.setStrokeWidth(1.0f);

        // posiadamy juz sciezke
        // przechodzimy punkt poczatkowy
        path.moveTo(cx, margin_X);

        // do punktu koncowego
        path.lineTo(cx, height - margin_X);

        // i kreslimy ta sciezke lacznie z ustawieniami
        canvas.drawPath(path, paint);

        // nalezy ponownie postawic sciezke w punkcie
        // poczatkowym
        path.reset();

        paint.setColor(Color.WHITE);
        paint.setStrokeWidth(1.0f);

        // The arrowhead at the top of the y axis is two strokes that start half a margin to either
        // side, one margin lower, and meet at the tip.
        path.moveTo(cx - margin_X / 2.0f, 2 * margin_X);
        path.lineTo(cx, margin_X);
        path.lineTo(cx + margin_X / 2.0f, 2 * margin_X);

        canvas.drawPath(path, paint);

        path.reset();

        paint.setColor(Color.WHITE);
        paint.setStrokeWidth(1.0f);

        path.moveTo(margin_X, cy);
        path.lineTo(width - margin_X, cy);

        canvas.drawPath(path, paint);

        path.reset();

        paint.setColor(Color.WHITE);
        paint.setStrokeWidth(1.0f);

        // The x-axis arrowhead points right, with its tip at width - margin.
        path.moveTo(width - 2 * margin_X, cy - margin_X / 2.0f);
        path.lineTo(width - margin_X, cy);
        path.lineTo(width - 2 * margin_X, cy + margin_X / 2.0f);

        canvas.drawPath(path, paint);

        // The frame is the view minus one margin on each side: 800×600 with a 12 px margin gives
        // 776×576.
        int widthFrame = width - 2 * margin_X;
        int heightFrame = height - 2 * margin_X;

        double xval = 0;
        double yval = 0;

        // xval is the distance from the origin to where the line meets the x axis, so that the
        // crossing fits in view; slope 2 with intercept -6 gives |6/2| = 3. An overflowing slope
        // is treated as a vertical line at x = intercept, and a zero slope leaves xval at 0.
        if (MathUtils.isOverflow(slope))
        {
            xval = Math.max(Math.abs(intercept), 0);
        }
        else if (!MathUtils.isApproxEqual(slope, 0))
        {
            xval = Math.max(Math.abs(-intercept / slope), 0);
        }

        // yval is the distance to the y-axis crossing, so intercept -6 requires 6 units to fit
        // vertically.
        yval = Math.max(Math.abs(intercept), 0);

        // fitScale changes this new Fraction in place and returns it.
        Fraction scale = fitScale(
            widthFrame,
            heightFrame,
            margin_X,
            margin_X,
            xval,
            yval,
            new Fraction());

        path.reset();

        paint.setColor(Color.parseColor("#FFAB40"));
        paint.setStrokeWidth(4.0f);

        // The single margin is passed for both the horizontal and vertical margins.
        drawFunction(
            canvas,
            cx,
            cy,
            scale,
            width,
            height,
            margin_X,
            margin_X,
            slope,
            intercept);

        float i;
        int skip_count = 1, index;

        final float textSize = PaintFactory.density * 9;
        final float offset_Y = textSize * 0.5f;
        float offset_X = offset_Y - 1.0f;

        paint.setStyle(Paint.Style.FILL);
        paint.setTextSize(textSize);

        // If a negative label such as the negated denominator is wider in pixels than one tick
        // spacing, skip_count becomes 2 and the x labels alternate between two rows so they do not
        // overlap.
        if (paint.measureText(String.valueOf(-scale.getDenominator())) > scale.getNumerator())
        {
            skip_count = 2;
        }

        // Ticks stop before maxd, half the frame width minus a margin. With 776 and 12 that is
        // 382, so a numerator of 40 gives ticks 1 to 9 (9·40 = 360 < 382, while 10·40 = 400 is
        // not).
        final int maxd = (widthFrame - margin_X) / 2;

        for (index = 1; index *  scale.getNumerator() < maxd; index++)
        {
            i = index;

            path.reset();

            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(Color.WHITE);
            paint.setStrokeWidth(1.0f);

            // Each index draws a matching tick on each side of the centre, spanning offset_X above
            // and below the axis.
            path.moveTo(cx + i * scale.getNumerator(), cy - offset_X);
            path.lineTo(cx + i * scale.getNumerator(), cy + offset_X);
            canvas.drawPath(path, paint);

            path.reset();

            paint.setColor(Color.WHITE);
            paint.setStrokeWidth(1.0f);

            path.moveTo(cx - i * scale.getNumerator(), cy - offset_X);
            path.lineTo(cx - i * scale.getNumerator(), cy + offset_X);
            canvas.drawPath(path, paint);

            path.reset();

            paint.setStyle(Paint.Style.FILL);
            paint.setColor(Color.WHITE);
            paint.setTextSize(textSize);

            int skip = 1;

            if (skip_count > 1)
            {
                // When staggering is on, odd indices get skip 1 and even ones skip 2, so labels 1,
                // 3, 5 sit 1.5 text sizes below the axis and labels 2, 4, 6 sit 3 text sizes
                // below.
                skip = 2 - (index % 2);
            }

            // Each label shows index times the denominator and is centred under its tick by
            // subtracting half its measured width; with denominator 5 the labels read 5, 10, 15.
            canvas.drawText(
                String.valueOf(index * scale.getDenominator()),
                cx + i * scale.getNumerator() - paint.measureText(String.valueOf(index * scale.getDenominator())) * 0.5f,
                cy + (skip * textSize * 1.5f),
                paint);

            canvas.drawText(
                String.valueOf(-index * scale.getDenominator()),
                cx - i * scale.getNumerator() - paint.measureText(String.valueOf(-index * scale.getDenominator())) * 0.5f,
                cy + (skip * textSize * 1.5f),
                paint);
        }

        // The vertical ticks use the same loop, bounded by half the frame height minus a margin.
        int maxy = (heightFrame - margin_X) / 2;

        for (index = 1; index * scale.getNumerator() < maxy; index++)
        {
            i = index;

            path.reset();

            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(Color.WHITE);
            paint.setStrokeWidth(1.0f);

            path.moveTo(cx - offset_X, cy + i * scale.getNumerator());
            path.lineTo(cx + offset_X, cy + i * scale.getNumerator());
            canvas.drawPath(path, paint);

            path.reset();

            paint.setColor(Color.WHITE);
            paint.setStrokeWidth(1.0f);

            path.moveTo(cx - offset_X, cy - i * scale.getNumerator());
            path.lineTo(cx + offset_X, cy - i * scale.getNumerator());
            canvas.drawPath(path, paint);

            path.reset();

            paint.setStyle(Paint.Style.FILL);
            paint.setTextSize(textSize);

            // Screen y grows downward, so ticks below the centre get negative labels and ticks
            // above get positive ones; all are placed just to the right of the axis.
            canvas.drawText(
                String.valueOf(-index * scale.getDenominator()),
                cx + offset_X * 1.5f,
                cy + i * scale.getNumerator() + (offset_Y - 2.0f),
                paint);

            canvas.drawText(
                String.valueOf(index * scale.getDenominator()),
                cx + offset_X * 1.5f,
                cy - i * scale.getNumerator() + (offset_Y - 2.0f),
                paint);
        }
    }

    // scale: what space does 1 unit occupy
    public void drawFunction(
        Canvas canvas,
        float cx,
        float cy,
        Fraction scale,
        int width,
        int height,
        int margin_X,
        int margin_Y,
        double slope,
        double intercept)
    {
        // An overflowing slope is drawn as a vertical line at x = intercept between the top and
        // bottom margins, with no stepping.
        if (MathUtils.isOverflow(slope))
        {
            float x = addScaled(cx, scale, intercept);

            path.moveTo(x, margin_Y);
            path.lineTo(x, height - margin_Y);

            canvas.drawPath(path, paint);
            return;
        }

        // The line starts at the y-axis crossing (x = 0) and walks outward in 2 px steps, first
        // right and then left.
        float startX = addScaled(cx, scale, 0);
        float startY = subtractScaled(cy, scale, intercept);

        path.moveTo(startX, startY);

        float endX = width - margin_X;

        // Each step converts pixel x back to units by dividing its offset from the centre by the
        // scale. With a scale of 40, x = cx + 80 is 2 units, so slope 2 and intercept -6 give y =
        // -2, drawn 80 px below cy.
        for (int i = 2; (startX + i) < endX; i += 2)
        {
            float x = startX + i;
            float y = subtractScaled(
                cy,
                scale,
                evaluate(slope, intercept, (x - cx) / scale.toDouble()));

            // The walk stops at the first point outside the vertical margins, so a steep line ends
            // near the top or bottom edge; otherwise it ends at the side margin.
            if (y < margin_Y || y > height - margin_Y)
            {
                break;
            }

            path.lineTo(x, y);
        }

        canvas.drawPath(path, paint);

        // reverse direction
        path.reset();

        // The left half is a separate path from the same start, with the line colour and width set
        // again so both halves match.
        paint.setColor(Color.parseColor("#FFAB40"));
        paint.setStrokeWidth(4.0f);

        path.moveTo(startX, startY);

        endX = margin_X;

        // This mirrors the loop above, stepping left until margin_X.
        for (int i = -2; (startX + i) > endX; i -= 2)
        {
            float x = startX + i;
            float y = subtractScaled(
                cy,
                scale,
                evaluate(slope, intercept, (x - cx) / scale.toDouble()));

            if (y < margin_Y || y > height - margin_Y)
            {
                break;
            }

            path.lineTo(x, y);
        }

        canvas.drawPath(path, paint);
    }

    private float addScaled(float x, Fraction f, double i)
    {
        return x + Float.valueOf(Double.toString(i * f.toDouble()));
    }

    /**
     * Works recursively: each pass computes the numerator for the current denominator and, if it
     * is below the minimum spacing, enlarges the denominator and tries again; the Fraction passed
     * in is changed in place and returned.
     */
    private Fraction fitScale(
        int width,
        int height,
        int margin_X,
        int margin_Y,
        double xmax,
        double ymax,
        Fraction scale)
    {
        // Minimum tick spacing grows with frame size. Below 400 px step is 2, below 500 it is 3,
        // otherwise 4. The numerator must reach step*10 px, or just under a quarter of the frame
        // side when that is smaller.
        int step = 2;
        int min = Math.min(height, width);

        if (min < 400)
        {
            step = 2;
        }
        else if (min < 500)
        {
            step = 3;
        }
        else
        {
            step = 4;
        }

        // The numerator is pixels per tick: half the frame scaled by the denominator, divided by
        // the data extent plus two spare ticks, taking the tighter of the two axes. With
        // denominator 1, width 776, height 576, margin 12, xmax 3 and ymax 6, the results are
        // 376/5 = 75 and 276/8 = 34 by integer division, so the numerator is 34.
        scale.setNumerator(Math.min(
            (scale.getDenominator() * width - margin_X * 2) /
                2 /
                (((int)Math.round(xmax)) + scale.getDenominator() * 2),
            (scale.getDenominator() * height - margin_Y * 2) /
                2 /
                (((int)Math.round(ymax)) + scale.getDenominator() * 2)));

        // For a 576 px side the step is 3, so minSpacing is min(30, 143) = 30 and a numerator of
        // 34 passes. As the denominator grows the numerator only approaches a quarter of the side,
        // which is why the cap sits below that value.
        int minSpacing = Math.min(step * 10, Math.max(1, min / 4 - 1));

        if (scale.getNumerator() < minSpacing)
        {
            // A numerator below twice the step, such as 5 with step 2, multiplies the denominator
            // by 10, so each tick spans ten times as many units and the next pass yields a larger
            // numerator.
            if (scale.getNumerator() < step * 2)
            {
                scale.setDenominator(scale.getDenominator()*10);
            }
            else if (scale.getNumerator() < step * 5)
            {
                scale.setDenominator(scale.getDenominator() * 5);
            }
            else
            {
                scale.setDenominator(scale.getDenominator() * 2);
            }

            return fitScale(
                width,
                height,
                margin_X,
                margin_Y,
                xmax,
                ymax,
                scale);
        }

        return scale;
    }

    private double evaluate(double slope, double intercept, double x)
    {
        // An overflowing slope makes the result the intercept, independent of x.
        if (MathUtils.isOverflow(slope))
        {
            return intercept;
        }

        return (slope * x) + intercept;
    }
}
