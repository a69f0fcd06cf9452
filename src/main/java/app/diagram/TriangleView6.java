/*
 * Lays out and paints an isosceles triangle diagram and highlights the element chosen by an
 * equation key. onSizeChanged fits the triangle into the view and stores its geometry in fields:
 * side lengths, base angles in degrees, altitudes, the foot of h₂ and the midpoint of the left
 * side. drawTriangle reads only those fields on every onDraw. setMode turns an integer into an
 * EquationKey and invalidates the view, so the next draw shows the new highlight. All arcs share
 * one RectF, so each arc must have its bounds set just before it is drawn.
 */
package app.diagram;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;

import app.triangle.EquationKey;
import app.triangle.ExpressionSource;
import app.core.PaintFactory;
import app.core.expr.MathUtils;
import app.core.expr.Expression;
import app.core.expr.RationalExpr;
import app.core.expr.Triangles;
import app.core.expr.TrigFunction;

/**
 * Draws a triangle with its apex centred over the base, plus its height, the altitude h₂ and the
 * median m₂. The element picked by setMode is redrawn in accentPaint. onSizeChanged must run
 * before the first draw, because pointC and pointD are only set there.
 */
public class TriangleView6 extends BaseDiagramView {

    /**
     * Horizontal distance from bounds.left to the apex. onSizeChanged sets it to base / 2, which
     * puts the apex over the middle of the base.
     */
    private float offset = 0;

    protected final float density;

    protected RectF arcBounds;

    protected Rect bounds;

    float arcRadius;

    /**
     * Interior angle at the bottom-right corner, in degrees, because drawArc takes degrees and
     * angleC is found as 180 minus the other two.
     */
    float angleA;

    /**
     * Interior angle at the bottom-left corner, in degrees.
     */
    float angleB;

    /**
     * Apex angle, in degrees.
     */
    float angleC;

    float base;

    float height;

    float sideA;

    float sideB;

    /**
     * Foot of the altitude h₂, drawn from the bottom-right corner onto the left side.
     */
    PointF pointC;

    /**
     * Midpoint of the left side, where the median m₂ starts.
     */
    PointF pointD;

    float altitudeA;

    float altitudeB;

    int viewWidth;

    int viewHeight;

    float labelSize;

    /**
     * Element to highlight. It stays null until setMode runs, and then no highlight branch matches
     * while h and h₂ are still drawn.
     */
    private EquationKey shape;

    protected Paint linePaint = PaintFactory.createStrokePaint();

    protected Paint accentPaint;

    protected Paint textPaint;

    protected Paint fillPaint = PaintFactory.createAccentLabelPaint();

    protected Paint areaPaint;

    private void drawTriangle(Canvas canvas) {

        Path triPath = new Path();

        // Apex at (left + offset, top), then bottom-right, then bottom-left. The same path serves
        // for the fill, the outline and the Area and Perimeter highlights.
        triPath.moveTo(bounds.left + offset, bounds.top);
        triPath.lineTo(bounds.right, bounds.bottom);
        triPath.lineTo(bounds.left, bounds.bottom);
        triPath.close();

        MathUtils.inverseTrig(TrigFunction.Tg, sideB / base);

        canvas.drawPath(triPath, fillPaint);

        canvas.drawPath(triPath, linePaint);

        // In Area mode the triangle is filled with areaPaint and then outlined in accentPaint over
        // the plain drawing.
        if (shape == EquationKey.Area) {

            canvas.drawPath(triPath, areaPaint);

            canvas.drawPath(triPath, accentPaint);
        }

        // Wedge at the bottom-left corner. Start 360 - angleB lies angleB above the base, and the
        // clockwise sweep of angleB ends on the base.
        arcBounds.set(
                bounds.left - arcRadius,
                bounds.bottom - arcRadius,
                bounds.left + arcRadius,
                bounds.bottom + arcRadius);

        canvas.drawArc(arcBounds, 360 - angleB, angleB, true, linePaint);

        arcBounds.set(
                bounds.right - arcRadius,
                bounds.bottom - arcRadius,
                bounds.right + arcRadius,
                bounds.bottom + arcRadius);

        // At the bottom-right corner, start 180 points left along the base, and the clockwise
        // sweep of angleA turns up to the right side.
        canvas.drawArc(arcBounds, 180, angleA, true, linePaint);

        arcBounds.set(
                bounds.left + offset - arcRadius,
                bounds.top - arcRadius,
                bounds.left + offset + arcRadius,
                bounds.top + arcRadius);

        // At the apex, start angleA is the direction toward the bottom-right corner, and the sweep
        // angleC ends at 180 - angleB, the direction toward the bottom-left corner.
        canvas.drawArc(arcBounds, angleA, angleC, true, linePaint);

        // Height h from the apex straight down to the base. Because the apex is centred, this
        // segment is also the median from the apex.
        Path pathC = new Path();
        pathC.moveTo(bounds.left + offset, bounds.bottom);
        pathC.lineTo(bounds.left + offset, bounds.top);

        canvas.drawPath(pathC, linePaint);

        arcBounds.set(
                bounds.left + offset - arcRadius / 2,
                bounds.bottom - arcRadius / 2,
                bounds.left + offset + arcRadius / 2,
                bounds.bottom + arcRadius / 2);

        // Quarter-circle right-angle mark between h and the base. The dot placed just after it
        // sits inside the mark.
        canvas.drawArc(arcBounds, 270, 90,  true, linePaint);

        canvas.drawPoint(
                bounds.left + offset + arcRadius / 8,
                bounds.bottom - arcRadius / 8,
                linePaint);

        // These bounds are for the right-angle mark at pointC and must stay unchanged until that
        // arc is drawn below.
        arcBounds.set(
                pointC.x - arcRadius / 2,
                pointC.y - arcRadius / 2,
                pointC.x + arcRadius / 2,
                pointC.y + arcRadius / 2);

        Path pathH2 = new Path();

        // In MedianB mode h₂, its right-angle mark and its label are left out, and only m₂ is
        // drawn from that corner.
        if (shape != EquationKey.MedianB) {
            pathH2.moveTo(pointC.x, pointC.y);
            pathH2.lineTo(bounds.right, bounds.bottom);

            canvas.drawPath(pathH2, linePaint);

            canvas.drawArc(arcBounds, 90 - angleB, 90, true, linePaint);
            canvas.drawPoint(pointC.x + arcRadius / 8, pointC.y + arcRadius / 4, linePaint);
        }

        Path path = new Path();

        // Each highlight draws the chosen segment in accentPaint with short cross ticks at both
        // ends.
        if (shape == EquationKey.SideA) {
            canvas.drawLine(bounds.left, bounds.bottom, bounds.right, bounds.bottom, accentPaint);
            canvas.drawLine(bounds.right, bounds.bottom - 5, bounds.right, bounds.bottom + 5, accentPaint);
            canvas.drawLine(bounds.left, bounds.bottom - 5, bounds.left, bounds.bottom + 5, accentPaint);
        } else if (shape == EquationKey.SideB) {
            canvas.drawLine(bounds.left + offset, bounds.top, bounds.left, bounds.bottom, accentPaint);
            canvas.drawLine(bounds.left + offset - 5, bounds.top - 2, bounds.left + offset + 5, bounds.top + 2, accentPaint);
            canvas.drawLine(bounds.left - 5, bounds.bottom - 2, bounds.left + 5, bounds.bottom + 2, accentPaint);

            canvas.drawLine(bounds.left + offset, bounds.top, bounds.right, bounds.bottom, accentPaint);
            canvas.drawLine(bounds.left + offset - 2, bounds.top + 3, bounds.left + offset + 2, bounds.top - 3, accentPaint);
            canvas.drawLine(bounds.right - 2, bounds.bottom + 3, bounds.right + 2, bounds.bottom - 3, accentPaint);
        } else if (shape == EquationKey.SideC) {
            canvas.drawLine(bounds.left + offset, bounds.top, bounds.right, bounds.bottom, accentPaint);
            canvas.drawLine(bounds.left + offset - 2, bounds.top + 3, bounds.left + offset + 2, bounds.top - 3, accentPaint);
            canvas.drawLine(bounds.right - 2, bounds.bottom + 3, bounds.right + 2, bounds.bottom - 3, accentPaint);
        } else if (shape == EquationKey.HeightA || shape == EquationKey.MedianA) {

            canvas.drawLine(bounds.left + offset, bounds.top, bounds.left + offset, bounds.bottom, accentPaint);
            canvas.drawLine(bounds.left + offset - 5, bounds.top, bounds.left + offset + 5, bounds.top, accentPaint);
            canvas.drawLine(bounds.left + offset - 5, bounds.bottom, bounds.left + offset + 5, bounds.bottom, accentPaint);
        } else if (shape == EquationKey.HeightB) {
            canvas.drawLine(bounds.right, bounds.bottom, pointC.x, pointC.y, accentPaint);
        } else if (shape == EquationKey.HeightC) {

        } else if (shape == EquationKey.MedianB) {

            // Median m₂ runs from the midpoint of the left side to the bottom-right corner.
            Path pathMB = new Path();

            pathMB.moveTo(pointD.x, pointD.y);
            pathMB.lineTo(bounds.right, bounds.bottom);

            canvas.drawPath(pathMB, accentPaint);
            canvas.drawTextOnPath("m₂", pathMB, -20 * density, -8 * density, textPaint);
        }

        path.moveTo(bounds.left, bounds.bottom);
        path.lineTo(bounds.right, bounds.bottom);

        // A negative vertical offset in drawTextOnPath lifts the label above the line, since the
        // path runs left to right.
        canvas.drawTextOnPath("a", path, -10 * density, -5 * density, textPaint);

        Path pathB = new Path();

        pathB.moveTo(bounds.left, bounds.bottom);
        pathB.lineTo(bounds.left + offset, bounds.top);

        canvas.drawTextOnPath("b", pathB, 0 * density, -5 * density, textPaint);

        Path pathC1 = new Path();

        pathC1.moveTo(bounds.left + offset, bounds.top);
        pathC1.lineTo(bounds.right, bounds.bottom);

        canvas.drawTextOnPath("b", pathC1, 0 * density, -5 * density, textPaint);

        if (shape == EquationKey.MedianA) {
            canvas.drawTextOnPath("m₁", pathC, -20 * density, -8 * density, textPaint);
        } else if (shape != EquationKey.MedianB) {
            canvas.drawTextOnPath("h", pathC, -20 * density, -5 * density, textPaint);
        }

        if (shape != EquationKey.MedianB)
            canvas.drawTextOnPath("h₂", pathH2, 0 * density, -5 * density, textPaint);

        // Both base angles are highlighted because the triangle is isosceles and they are equal.
        if (shape == EquationKey.Beta) {

            arcBounds.set(
                    bounds.right - arcRadius,
                    bounds.bottom - arcRadius,
                    bounds.right + arcRadius,
                    bounds.bottom + arcRadius);

            canvas.drawArc(arcBounds, 180, angleA, true, accentPaint);

            arcBounds.set(
                    bounds.left - arcRadius,
                    bounds.bottom - arcRadius,
                    bounds.left + arcRadius,
                    bounds.bottom + arcRadius);

            canvas.drawArc(arcBounds, 360 - angleB, angleB, true, accentPaint);

        } else if (shape == EquationKey.Alpha) {

            arcBounds.set(
                    bounds.left + offset - arcRadius,
                    bounds.top - arcRadius,
                    bounds.left + offset + arcRadius,
                    bounds.top + arcRadius);

            canvas.drawArc(arcBounds, angleA, angleC, true, accentPaint);

        } else if (shape == EquationKey.Gamma) {


        }

        if (shape == EquationKey.Perimeter || shape == EquationKey.Area) {
            canvas.drawPath(triPath, accentPaint);
        }

        // α marks the apex and β marks both equal base angles.
        canvas.drawText("α", bounds.left - 10 * density + offset, bounds.top + labelSize / 2 + 5, anglePaint);
        canvas.drawText("β", bounds.right - labelSize / 2, bounds.bottom - labelSize / 8, anglePaint);
        canvas.drawText("β", bounds.left + labelSize / 2, bounds.bottom - labelSize / 8, anglePaint);

        pathC1.reset();
    }

    public TriangleView6(Context context, ExpressionSource expressionSource) {
        super(context);

        accentPaint = PaintFactory.createOrangeStrokePaint();
        textPaint = PaintFactory.createCenteredWhitePaint();

        areaPaint = PaintFactory.createCaptionFillPaint();

        // Scale factor from dp to pixels for the arc radius, label size and text offsets.
        density = getContext().getResources().getDisplayMetrics().density;

        offset *= density;

        // Allocated once and reused on every draw, so drawing creates no new rectangles.
        bounds = new Rect();
        arcBounds = new RectF();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Needs the geometry that onSizeChanged computes, because pointC and pointD stay null
        // until then.
        drawTriangle(canvas);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        viewWidth = getWidth();
        viewHeight = getHeight();

        // The triangle fits in a square of the shorter side, centred in the view.
        int dim = Math.min(viewWidth, viewHeight);
        int baseGap = padding;

        arcRadius = 45 * density;

        // This local offset only widens bounds on each side and hides the field of the same name,
        // which is why the field is reached through this.offset below.
        int offset = PaintFactory.scaleToPixels(30);

        labelSize = 60 * density;

        // Square of side dim - 2 * padding, centred, and stretched horizontally by the local
        // offset on the left and the right.
        bounds.set(
                baseGap + (viewWidth - dim) / 2 - offset,
                baseGap + (viewHeight - dim) / 2,
                dim - baseGap + (viewWidth - dim) / 2 + offset,
                dim - baseGap + (viewHeight - dim) / 2);

        arcBounds.set(
                bounds.left - arcRadius / 2,
                bounds.bottom - arcRadius / 2,
                bounds.left + arcRadius / 2,
                bounds.bottom + arcRadius / 2);

        base = bounds.right - bounds.left;
        // Worked example: with base 400 and height 300, offset is 200.
        this.offset = base / 2;

        height = bounds.bottom - bounds.top;

        // Both slanted sides are sqrt(200² + 300²) ≈ 360.6, because base - offset equals offset.
        sideB = (float)Math.sqrt(this.offset * this.offset + (bounds.bottom - bounds.top) * (bounds.bottom - bounds.top));
        sideA = (float)Math.sqrt((base - this.offset) * (base - this.offset) + (bounds.bottom - bounds.top) * (bounds.bottom - bounds.top));

        // The arcsine of height / side gives each base angle, 300 / 360.6 ≈ 0.832 → ≈ 56.3°. That
        // leaves angleC ≈ 67.4°.
        angleB = (float) MathUtils.inverseTrig(TrigFunction.Sin, height / sideB);
        angleA = (float) MathUtils.inverseTrig(TrigFunction.Sin, height / sideA);

        angleC = 180 - angleA - angleB;

        float area = 0.5f * base * height;
        // Altitude onto a side equals 2 * area / side: 2 * 60000 / 360.6 ≈ 332.8.
        altitudeB = 2 * area / sideB;
        altitudeA = 2 * area / sideA;

        float xC = (float)Math.sqrt(sideB * sideB - altitudeA * altitudeA);

        Expression yk = Triangles.scaleByTrig(
                RationalExpr.fromFloat(sideA - xC),
                RationalExpr.fromFloat(angleA),
                TrigFunction.Sin);

        Expression xk = Triangles.scaleByTrig(
                RationalExpr.fromFloat(sideA - xC),
                RationalExpr.fromFloat(angleA),
                TrigFunction.Cos);

        pointC = new PointF((float)(bounds.right - xk.getValue()), (float)(bounds.bottom - yk.getValue()));

        // By Pythagoras with hypotenuse sideA, xC is the distance from the apex to the foot of h₂
        // along the left side: sqrt(130000 - 110755) ≈ 138.7. So sideB - xC ≈ 221.9 is the
        // distance from the bottom-left corner.
        xC = (float)Math.sqrt(sideA * sideA - altitudeB * altitudeB);

        // That distance is split by angleB into vertical (Sin) and horizontal (Cos) parts, about
        // 184.6 and 123.1 in the example.
        Expression ykB = Triangles.scaleByTrig(
                RationalExpr.fromFloat(sideB - xC),
                RationalExpr.fromFloat(angleB),
                TrigFunction.Sin);

        Expression xkB = Triangles.scaleByTrig(
                RationalExpr.fromFloat(sideB - xC),
                RationalExpr.fromFloat(angleB),
                TrigFunction.Cos);

        // Screen y grows downward, so the vertical part is subtracted from bounds.bottom to place
        // the foot on the left side.
        pointC = new PointF((float)(bounds.left + xkB.getValue()), (float)(bounds.bottom - ykB.getValue()));

        // Midpoint of the left side
        float xD = (bounds.left + bounds.left + this.offset) / 2;
        float yD = (bounds.bottom + bounds.top) / 2;

        pointD = new PointF(xD, yD);
    }

    @Override
    public void setMode(int shape) {
        // The integer is used as an EquationKey ordinal, and a value outside its range throws
        // ArrayIndexOutOfBoundsException. invalidate schedules the redraw that shows the new
        // highlight.
        this.shape = EquationKey.values()[shape];
        invalidate();
    }
}
