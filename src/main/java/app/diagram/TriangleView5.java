/*
 * Draws a triangle whose apex sits offset pixels right of the bottom-left corner. The diagram
 * shows its three altitudes, right-angle marks, angle arcs and side, height and angle labels, and
 * strokes the part named by the current EquationKey in highlightPaint. onSizeChanged fits the
 * triangle to the view and computes side lengths, base angles and the feet of the two slanted
 * altitudes. drawTriangle reads those fields, so a size pass must come before the first draw,
 * because vertexC and vertexD start null. setMode turns an int into a key and asks for a redraw.
 */
package app.diagram;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;

import app.core.PaintFactory;
import app.core.expr.MathUtils;
import app.core.expr.Expression;
import app.core.expr.RationalExpr;
import app.core.expr.Triangles;
import app.core.expr.TrigFunction;
import app.triangle.EquationKey;
import app.triangle.ExpressionSource;

public class TriangleView5 extends BaseDiagramView {

    protected Paint linePaint = PaintFactory.createStrokePaint();
    protected Paint strokePaint = PaintFactory.createAccentLabelPaint();
    protected Paint highlightPaint;
    protected Paint textPaint;
    protected Paint accentPaint;

    /**
     * Horizontal distance from bounds.left to the apex; the 50 is in dp and is turned into pixels
     * once, in the constructor.
     */
    private int offset = 50;
    float markerSize;
    float labelSize;
    /**
     * Angles are in degrees, as drawArc and the 180 sum use them: angleB sits at the bottom-left
     * corner, angleA at the bottom-right and angleC at the apex.
     */
    float angleC;
    float angleB;
    float angleA;
    /**
     * sideLength is the left side, from bottom-left to apex; sideLengthB is the right side, from
     * apex to bottom-right.
     */
    float sideLength;
    float sideLengthB;
    float height;
    float baseLength;
    int viewWidth;
    int viewHeight;
    /**
     * vertexD is the foot of the altitude from bottom-right onto the left side, and vertexC the
     * foot of the altitude from bottom-left onto the right side.
     */
    PointF vertexD;
    PointF vertexC;
    /**
     * Lengths of those two altitudes: altitudeC ends at vertexD and altitudeB ends at vertexC.
     */
    float altitudeC;
    float altitudeB;

    protected final float density;
    protected Rect bounds;
    protected RectF arcBounds;

    private EquationKey mode;

    public TriangleView5(Context context, ExpressionSource expressionSource) {
        super(context);
        highlightPaint = PaintFactory.createOrangeStrokePaint();
        textPaint = PaintFactory.createCenteredWhitePaint();
        accentPaint = PaintFactory.createCaptionFillPaint();
        density = getContext().getResources().getDisplayMetrics().density;
        offset = (int) (offset * density);
        bounds = new Rect();
        arcBounds = new RectF();
    }

    private void drawTriangle(Canvas canvas) {
        Path trianglePath = new Path();
        trianglePath.moveTo(bounds.left + offset, bounds.top);
        trianglePath.lineTo(bounds.right, bounds.bottom);
        trianglePath.lineTo(bounds.left, bounds.bottom);
        trianglePath.close();

        MathUtils.inverseTrig(TrigFunction.Tg, sideLength / baseLength);

        // strokePaint goes first so the linePaint outline lands on top of it.
        canvas.drawPath(trianglePath, strokePaint);
        canvas.drawPath(trianglePath, linePaint);

        // In Area mode the outline is painted again with accentPaint and highlightPaint before the
        // arcs and altitudes, which then draw over it.
        if (mode == EquationKey.Area) {
            canvas.drawPath(trianglePath, accentPaint);
            canvas.drawPath(trianglePath, highlightPaint);
        }

        arcBounds.set(
                bounds.left - markerSize * 2, bounds.bottom - markerSize * 2,
                bounds.left + markerSize * 2, bounds.bottom + markerSize * 2);
        // Android arcs run clockwise from 3 o'clock, so starting at 360 - angleB and sweeping
        // angleB covers the wedge between the left side and the base.
        canvas.drawArc(arcBounds, 360 - angleB, angleB, true, linePaint);

        arcBounds.set(
                bounds.right - markerSize * 2, bounds.bottom - markerSize * 2,
                bounds.right + markerSize * 2, bounds.bottom + markerSize * 2);
        // Starting at 180, which points left along the base, a clockwise sweep of angleA rises up
        // to the right side.
        canvas.drawArc(arcBounds, 180, angleA, true, linePaint);

        arcBounds.set(
                bounds.left + offset - markerSize * 2, bounds.top - markerSize * 2,
                bounds.left + offset + markerSize * 2, bounds.top + markerSize * 2);
        // At the apex the right side heads down at angleA, and adding angleC ends at 180 - angleB,
        // the left side's direction; for example 45 + 63.43 = 108.43.
        canvas.drawArc(arcBounds, angleA, angleC, true, linePaint);

        // path5 is the vertical altitude h₁ from the base up to the apex.
        Path path5 = new Path();
        path5.moveTo(bounds.left + offset, bounds.bottom);
        path5.lineTo(bounds.left + offset, bounds.top);
        canvas.drawPath(path5, linePaint);

        // right angle
        arcBounds.set(
                bounds.left + offset - markerSize / 2, bounds.bottom - markerSize / 2,
                bounds.left + offset + markerSize / 2, bounds.bottom + markerSize / 2);
        canvas.drawArc(arcBounds, 270, 90, true, linePaint);

        // The dot sits inside the quarter circle, up and to the right of the foot.
        canvas.drawPoint(bounds.left + offset + markerSize / 8, bounds.bottom - markerSize / 8, linePaint);

        arcBounds.set(
                vertexC.x - markerSize / 2, vertexC.y - markerSize / 2,
                vertexC.x + markerSize / 2, vertexC.y + markerSize / 2);
        // At vertexC, angleA points along the right side toward bottom-right, and 90 more points
        // along the altitude to bottom-left, so the quarter circle fills the right angle between
        // them.
        canvas.drawArc(arcBounds, (float) angleA + 0, 90, true, linePaint);

        canvas.drawPoint(vertexC.x, vertexC.y + markerSize / 4, linePaint);

        arcBounds.set(
                vertexD.x - markerSize / 2, vertexD.y - markerSize / 2,
                vertexD.x + markerSize / 2, vertexD.y + markerSize / 2);
        // At vertexD, 90 - angleB points along the altitude to bottom-right and the sweep ends at
        // 180 - angleB, along the left side; with angleB 71.57 that is 18.43 to 108.43.
        canvas.drawArc(arcBounds, (float) (90 - angleB), 90, true, linePaint);

        canvas.drawPoint(vertexD.x + markerSize / 8, vertexD.y + markerSize / 4, linePaint);

        // path4 is altitude h₃ from bottom-left to vertexC, and path6 is h₂ from vertexD to
        // bottom-right.
        Path path4 = new Path();
        path4.moveTo(bounds.left, bounds.bottom);
        path4.lineTo(vertexC.x, vertexC.y);
        canvas.drawPath(path4, linePaint);

        Path path6 = new Path();
        path6.moveTo(vertexD.x, vertexD.y);
        path6.lineTo(bounds.right, bounds.bottom);
        canvas.drawPath(path6, linePaint);

        Path path7 = new Path();

        // A null mode, before setMode runs, matches no branch and leaves the plain diagram.
        if (mode == EquationKey.SideA) {
            // The end ticks are 5 raw pixels, not scaled by density.
            canvas.drawLine(bounds.left, bounds.bottom, bounds.right, bounds.bottom, highlightPaint);
            canvas.drawLine(bounds.right, bounds.bottom - 5, bounds.right, bounds.bottom + 5, highlightPaint);
            canvas.drawLine(bounds.left, bounds.bottom - 5, bounds.left, bounds.bottom + 5, highlightPaint);

        } else if (mode == EquationKey.SideB) {
            canvas.drawLine(bounds.left + offset, bounds.top, bounds.left, bounds.bottom, highlightPaint);
            canvas.drawLine(bounds.left + offset - 5, bounds.top - 2, bounds.left + offset + 5, bounds.top + 2, highlightPaint);
            canvas.drawLine(bounds.left - 5, bounds.bottom - 2, bounds.left + 5, bounds.bottom + 2, highlightPaint);

        } else if (mode == EquationKey.SideC) {
            canvas.drawLine(bounds.left + offset, bounds.top, bounds.right, bounds.bottom, highlightPaint);
            canvas.drawLine(bounds.left + offset - 2, bounds.top + 3, bounds.left + offset + 2, bounds.top - 3, highlightPaint);
            canvas.drawLine(bounds.right - 2, bounds.bottom + 3, bounds.right + 2, bounds.bottom - 3, highlightPaint);

        } else if (mode == EquationKey.HeightA) {
            canvas.drawLine(bounds.left + offset, bounds.top, bounds.left + offset, bounds.bottom, highlightPaint);
            canvas.drawLine(bounds.left + offset - 5, bounds.top, bounds.left + offset + 5, bounds.top, highlightPaint);
            canvas.drawLine(bounds.left + offset - 5, bounds.bottom, bounds.left + offset + 5, bounds.bottom, highlightPaint);

        } else if (mode == EquationKey.HeightB) {
            // HeightB and HeightC highlight the h₂ and h₃ lines without end ticks.
            canvas.drawLine(bounds.right, bounds.bottom, vertexD.x, vertexD.y, highlightPaint);

        } else if (mode == EquationKey.HeightC) {
            canvas.drawLine(bounds.left, bounds.bottom, vertexC.x, vertexC.y, highlightPaint);
        }

        path7.moveTo(bounds.left, bounds.bottom);
        path7.lineTo(bounds.right, bounds.bottom);
        // A negative vOffset moves each label 5dp off its line, on the side given by the path's
        // direction of travel, so the order of each path's points matters.
        canvas.drawTextOnPath("a", path7, 0, -5 * density, textPaint);

        Path path51 = new Path();
        path51.moveTo(bounds.left, bounds.bottom);
        path51.lineTo(bounds.left + offset, bounds.top);
        canvas.drawTextOnPath("b", path51, 0, -5 * density, textPaint);

        Path path52 = new Path();
        path52.moveTo(bounds.left + offset, bounds.top);
        path52.lineTo(bounds.right, bounds.bottom);
        canvas.drawTextOnPath("c", path52, 0, -5 * density, textPaint);

        canvas.drawTextOnPath("h₁", path5, 0, -7 * density, textPaint);
        canvas.drawTextOnPath("h₂", path6, 0, -7 * density, textPaint);
        // h₃ is also moved a quarter of its altitude's length along path4.
        canvas.drawTextOnPath("h₃", path4, altitudeB / 4, -7 * density, textPaint);

        // Beta marks the bottom-right arc (angleA), Alpha the apex arc (angleC) and Gamma the
        // bottom-left arc (angleB), matching where β, α and γ are drawn.
        if (mode == EquationKey.Beta) {
            arcBounds.set(
                    bounds.right - markerSize * 2, bounds.bottom - markerSize * 2,
                    bounds.right + markerSize * 2, bounds.bottom + markerSize * 2);
            canvas.drawArc(arcBounds, 180, angleA, true, highlightPaint);

        } else if (mode == EquationKey.Alpha) {
            arcBounds.set(
                    bounds.left + offset - markerSize * 2, bounds.top - markerSize * 2,
                    bounds.left + offset + markerSize * 2, bounds.top + markerSize * 2);
            canvas.drawArc(arcBounds, angleA, angleC, true, highlightPaint);

        } else if (mode == EquationKey.Gamma) {
            arcBounds.set(
                    bounds.left - markerSize * 2, bounds.bottom - markerSize * 2,
                    bounds.left + markerSize * 2, bounds.bottom + markerSize * 2);
            canvas.drawArc(arcBounds, 360 - angleB, angleB, true, highlightPaint);
        }

        // The whole outline is stroked again here so it stays above the altitudes and side labels.
        if (mode == EquationKey.Perimeter || mode == EquationKey.Area) {
            canvas.drawPath(trianglePath, highlightPaint);
        }

        // labelPaint comes from BaseDiagramView; fractions of labelSize move each Greek letter in
        // from its corner.
        canvas.drawText("α", bounds.left + offset + labelSize / 4, bounds.top + labelSize, labelPaint);
        canvas.drawText("β", bounds.right - labelSize / 2 - 5 * density, bounds.bottom - labelSize / 8, labelPaint);
        canvas.drawText("γ", bounds.left + labelSize - 5 * density, bounds.bottom - labelSize / 2, labelPaint);
        path52.reset();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The triangle is drawn after the base view's own drawing, so it paints over it.
        drawTriangle(canvas);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        viewWidth = getWidth();
        viewHeight = getHeight();
        // The diagram is sized from the largest centred square.
        int size = Math.min(viewWidth, viewHeight);

        markerSize = 20 * density;
        int textPadding = PaintFactory.scaleToPixels(30);
        labelSize = 30 * density;
        // Takes a centred square inset by padding and widens it by textPadding on each side; for
        // example, 1000x600 with padding 0 and textPadding 60 gives left 140, right 860, top 0,
        // bottom 600.
        bounds.set(
                padding + (viewWidth - size) / 2 - textPadding, padding + (viewHeight - size) / 2,
                size + (viewWidth - size) / 2 - padding + textPadding, size + (viewHeight - size) / 2 - padding);

        arcBounds.set(
                bounds.left - markerSize / 2, bounds.bottom - markerSize / 2,
                bounds.left + markerSize / 2, bounds.bottom + markerSize / 2);

        baseLength = bounds.right - bounds.left;
        height = bounds.bottom - bounds.top;
        // Both sides come from Pythagoras: the left side uses offset and the height, the right
        // side the rest of the base, baseLength - offset; base 400, height 300 and offset 100 give
        // 316.2 and 424.3.
        sideLength = (float) Math.sqrt(offset * offset + (bounds.bottom - bounds.top) * (bounds.bottom - bounds.top));
        this.sideLengthB = (float) Math.sqrt((baseLength - offset) * (baseLength - offset) + (bounds.bottom - bounds.top) * (bounds.bottom - bounds.top));
        // Each base angle is asin(height / slanted side), so 71.57 and 45, leaving 63.43 for the
        // apex; asin never exceeds 90, so both base angles come out acute.
        this.angleB = (float) MathUtils.inverseTrig(TrigFunction.Sin, height / sideLength);
        this.angleA = (float) MathUtils.inverseTrig(TrigFunction.Sin, height / sideLengthB);
        this.angleC = 180 - angleA - angleB;

        // This is base times height, twice the area, so dividing it by a side gives the altitude
        // onto that side: 120000 / 316.2 = 379.5 and 120000 / 424.3 = 282.8.
        float area =  2.0f * 0.5f * baseLength * height;
        this.altitudeC = area / sideLength;
        this.altitudeB = area / sideLengthB;

        // In the right triangle bottom-left, vertexC, apex, the leg from apex to foot is
        // sqrt(316.2² - 282.8²) = 141.4, so the foot is 282.8 from bottom-right along the right
        // side.
        float pBcLength1 = (float) Math.sqrt(sideLength * sideLength - altitudeB * altitudeB);
        float pBcLength2 = sideLengthB - pBcLength1;

        Expression baseLength = Triangles.scaleByTrig(RationalExpr.fromFloat(pBcLength2), RationalExpr.fromFloat((float) angleA), TrigFunction.Sin);
        Expression baseLength2 = Triangles.scaleByTrig(RationalExpr.fromFloat(pBcLength2), RationalExpr.fromFloat((float) angleA), TrigFunction.Cos);

        // Stepping from bottom-right by that length times the cos and sin of angleA reaches the
        // foot, 200 left and 200 up in the example.
        vertexC = new PointF((float) (bounds.right - baseLength2.getValue()), (float) (bounds.bottom  - baseLength.getValue()));

        // Same construction on the left side: the foot is sqrt(424.3² - 379.5²) = 189.7 from the
        // apex, which leaves 126.5 from bottom-left.
        float adLength1 = (float) Math.sqrt(sideLengthB * sideLengthB - altitudeC * altitudeC);
        float adLength2 = sideLength - adLength1;

        Expression baseLength3 = Triangles.scaleByTrig(RationalExpr.fromFloat(adLength2), RationalExpr.fromFloat((float) angleB), TrigFunction.Sin);
        Expression baseLength4 = Triangles.scaleByTrig(RationalExpr.fromFloat(adLength2), RationalExpr.fromFloat((float) angleB), TrigFunction.Cos);

        // From bottom-left, 126.5 times the cos and sin of 71.57 gives 40 right and 120 up.
        vertexD = new PointF((float) (bounds.left + baseLength4.getValue()), (float) (bounds.bottom  - baseLength3.getValue()));
    }

    @Override
    public void setMode(int _mode) {
        // The int is taken as an EquationKey ordinal, and one outside values() throws
        // ArrayIndexOutOfBoundsException; invalidate then schedules onDraw with the new highlight.
        this.mode = EquationKey.values()[_mode];
        invalidate();
    }
}
