/*
 * Draws a triangle diagram for a geometry page and highlights the quantity chosen through setMode.
 * The constructor reads the page selection to fix the triangle method and which labels may appear.
 * onSizeChanged fits the triangle into the view and computes lengths, angles, an altitude foot and
 * helper paths, which it keeps in fields. drawDiagram reads those fields on every draw, so the
 * geometry must be computed before the first onDraw. setMode stores the highlighted quantity and
 * requests a redraw.
 */
package app.geometry.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;

import app.core.PaintFactory;
import app.core.expr.MathUtils;
import app.core.expr.RationalExpr;
import app.core.expr.Triangles;
import app.core.expr.TrigFunction;
import app.diagram.BlankTriangleView;
import app.model.PageSelection;
import app.triangle.EquationKey;
import app.triangle.TriangleMethod;

public class TriangleView extends BlankTriangleView {
    /**
     * Quantity to highlight, set by setMode. While it is null, no highlight branch in drawDiagram
     * matches and only the plain diagram is drawn.
     */
    private EquationKey markType;
    /**
     * Horizontal distance from bounds.left to the apex and to the foot of the vertical median.
     * onSizeChanged sets it to half the base, so the apex sits straight above the base midpoint.
     */
    private float medianOffset = 0;
    protected final float density;
    float markerSize;
    float baseLength;
    float height;
    Path medianPath;
    Path heightPath;

    protected Rect bounds;

    float angleA;
    float angleB;
    float angleC;
    float sideLengthA;
    float sideLengthB;
    int viewWidth;
    int viewHeight;
    /**
     * Point on the left side where the altitude from the bottom-right vertex lands. The HeightB
     * highlight draws to it.
     */
    PointF anglePoint;
    /**
     * Midpoint of the left side, where the second median starts.
     */
    PointF midpoint;
    float altitudeA;
    float altitudeB;
    protected RectF markerRect;

    TriangleMethod triangleType;
    float labelSpacing;

    protected Paint outlinePaint = PaintFactory.createAccentStrokePaint();
    protected Paint fillPaint = PaintFactory.createFillTextPaint();
    protected Paint accentPaint;
    protected Paint textPaint;
    protected Paint areaPaint;
    /**
     * Label switches taken from the page selection. They decide which text the
     * IsoscelesByHalfTriangle branch writes.
     */
    boolean showSideA;
    boolean showMedianA;
    boolean showHeightA;
    boolean showSideB;
    boolean showAlpha;
    boolean showBeta;

    public TriangleView(Context context, PageSelection triangleSelection) {
        super(context, triangleSelection);

        accentPaint = PaintFactory.createOrangeStrokePaint();
        textPaint = PaintFactory.createCenteredCaptionPaint();
        areaPaint = PaintFactory.createDimFillTextPaint();
        density = getContext().getResources().getDisplayMetrics().density;

        // The selection id is used as an ordinal of TriangleMethod, so it must lie within values()
        // or the indexing throws.
        triangleType = TriangleMethod.values()[triangleSelection.getId()];
        showSideA = triangleSelection.isAllowed(EquationKey.SideA.ordinal());
        showMedianA = triangleSelection.isAllowed(EquationKey.MedianA.ordinal());
        showHeightA = triangleSelection.isAllowed(EquationKey.HeightA.ordinal());
        showSideB = triangleSelection.isAllowed(EquationKey.SideB.ordinal());
        showAlpha = triangleSelection.isAllowed(EquationKey.Alpha.ordinal());
        showBeta = triangleSelection.isAllowed(EquationKey.Beta.ordinal());
        margin = PaintFactory.scaleToPixels(23);
        medianOffset *= density;

        bounds = new Rect();
        markerRect = new RectF();
        setBackgroundColor(Color.WHITE);
    }

    /**
     * Vertices are bottom-left (bounds.left, bounds.bottom), bottom-right (bounds.right,
     * bounds.bottom) and apex (bounds.left + medianOffset, bounds.top). Every mark and label below
     * is placed relative to these three points.
     */
    private void drawDiagram(Canvas canvas) {
        Path basePath = new Path();
        basePath.moveTo(bounds.left + medianOffset, bounds.top);
        basePath.lineTo(bounds.right, bounds.bottom);
        basePath.lineTo(bounds.left, bounds.bottom);
        basePath.close();
        MathUtils.inverseTrig(TrigFunction.Tg, (sideLengthA / baseLength));
        // Fill comes first so the outline and any highlight are painted over it.
        canvas.drawPath(basePath, fillPaint);
        canvas.drawPath(basePath, outlinePaint);
        if (markType == EquationKey.Area) {
            canvas.drawPath(basePath, areaPaint);
            canvas.drawPath(basePath, accentPaint);
        }
        // This local path is only the vertical segment from base midpoint to apex, and it hides
        // the field of the same name. Labels placed on medianPath in this method ride on this
        // segment, while this.medianPath is the closed right-half triangle built in onSizeChanged.
        Path medianPath = new Path();
        medianPath.moveTo(bounds.left + medianOffset, bounds.bottom);
        medianPath.lineTo(bounds.left + medianOffset, bounds.top);
        canvas.drawPath(medianPath, outlinePaint);
        markerRect.set(bounds.left + medianOffset - markerSize / 2, bounds.bottom - markerSize / 2, bounds.left + medianOffset + markerSize / 2, bounds.bottom + markerSize / 2);
        markerRect.set(anglePoint.x - markerSize / 2, anglePoint.y - markerSize / 2, anglePoint.x + markerSize / 2, anglePoint.y + markerSize / 2);
        Path lineBetweenSidesPath = new Path();
        //handle markers
        Path lowerWidthPath = new Path();
        // Tick offsets in these highlight branches are raw pixels, not scaled by density like the
        // labels.
        if (markType == EquationKey.SideA) {
            canvas.drawLine(bounds.left, bounds.bottom, bounds.right, bounds.bottom, accentPaint);
            canvas.drawLine(bounds.right, bounds.bottom - 5, bounds.right, bounds.bottom + 5, accentPaint);
            canvas.drawLine(bounds.left, bounds.bottom - 5, bounds.left, bounds.bottom + 5, accentPaint);
        } else if (markType == EquationKey.SideB) {
            // SideB highlights both slanted sides and draws short slanted ticks at each end of
            // each side.
            canvas.drawLine(bounds.left + medianOffset, bounds.top, bounds.left, bounds.bottom, accentPaint);
            canvas.drawLine(bounds.left + medianOffset - 5, bounds.top - 2, bounds.left + medianOffset + 5, bounds.top + 2, accentPaint);
            canvas.drawLine(bounds.left - 5, bounds.bottom - 2, bounds.left + 5, bounds.bottom + 2, accentPaint);
            canvas.drawLine(bounds.left + medianOffset, bounds.top, bounds.right, bounds.bottom, accentPaint);
            canvas.drawLine(bounds.left + medianOffset - 2, bounds.top + 3, bounds.left + medianOffset + 2, bounds.top - 3, accentPaint);
            canvas.drawLine(bounds.right - 2, bounds.bottom + 3, bounds.right + 2, bounds.bottom - 3, accentPaint);
        } else if (markType == EquationKey.SideC) {
            canvas.drawLine(bounds.left + medianOffset, bounds.top, bounds.right, bounds.bottom, accentPaint);
            canvas.drawLine(bounds.left + medianOffset - 2, bounds.top + 3, bounds.left + medianOffset + 2, bounds.top - 3, accentPaint);
            canvas.drawLine(bounds.right - 2, bounds.bottom + 3, bounds.right + 2, bounds.bottom - 3, accentPaint);
        } else if (markType == EquationKey.HeightA || markType == EquationKey.MedianA) {
            canvas.drawLine(bounds.left + medianOffset, bounds.top, bounds.left + medianOffset, bounds.bottom, accentPaint);
            canvas.drawLine(bounds.left + medianOffset - 5, bounds.top, bounds.left + medianOffset + 5, bounds.top, accentPaint);
            canvas.drawLine(bounds.left + medianOffset - 5, bounds.bottom, bounds.left + medianOffset + 5, bounds.bottom, accentPaint);
        } else if (markType == EquationKey.HeightB) {
            // Runs from the bottom-right vertex to the foot of its altitude on the left side.
            canvas.drawLine(bounds.right, bounds.bottom, anglePoint.x, anglePoint.y, accentPaint);
        } else if (markType == EquationKey.HeightC) {
        }
        lowerWidthPath.moveTo(bounds.left, bounds.bottom);
        lowerWidthPath.lineTo(bounds.right, bounds.bottom);
        Path sideAPath = new Path();
        sideAPath.moveTo(bounds.left, bounds.bottom);
        sideAPath.lineTo(bounds.left + medianOffset, bounds.top);
        Path sideBPath = new Path();
        sideBPath.moveTo(bounds.left + medianOffset, bounds.top);
        sideBPath.lineTo(bounds.right, bounds.bottom);
        if (markType == EquationKey.MedianA)
            canvas.drawTextOnPath("m₁", medianPath, -20 * density, -8 * density, textPaint);
        if (markType == EquationKey.Perimeter || markType == EquationKey.Area)
            canvas.drawPath(basePath, accentPaint);

        // Marks angle C at bottom-left and the apex angle, adds a right-angle mark where the
        // median meets the base, and draws the second median. It highlights heightPath and writes
        // stacked fraction labels.
        if (triangleType == TriangleMethod.IsoscelesByMediaAndHeight) {
            markerRect.set(bounds.left - markerSize, bounds.bottom - markerSize, bounds.left + markerSize, bounds.bottom + markerSize);
            // Android arc angles run clockwise from 3 o'clock, so starting at 360 - angleC and
            // sweeping angleC fills the wedge from the left side down to the base. For angleC = 60
            // the arc spans 300 to 360.
            canvas.drawArc(markerRect, 360 - angleC, angleC, true, outlinePaint);
            markerRect.set(bounds.left + medianOffset - markerSize, bounds.top - markerSize, bounds.left + medianOffset + markerSize, bounds.top + markerSize);
            // At the apex the right side points angleB clockwise from horizontal. Sweeping angleA
            // reaches 180 - angleC, the direction of the left side, so the wedge covers the
            // interior apex angle.
            canvas.drawArc(markerRect, angleB, angleA, true, outlinePaint);
            markerRect.set(bounds.left + medianOffset - markerSize / 2, bounds.bottom - markerSize / 2, bounds.left + medianOffset + markerSize / 2, bounds.bottom + markerSize / 2);
            // A quarter arc from straight up (270) to the right (360) marks the right angle
            // between the median and the right half of the base. The dot drawn next sits inside
            // it.
            canvas.drawArc(markerRect, 270, 90, true, outlinePaint);
            canvas.drawPoint(bounds.left + medianOffset + markerSize / 6, bounds.bottom - markerSize / 6, outlinePaint);

            lineBetweenSidesPath = new Path();
            lineBetweenSidesPath.moveTo(midpoint.x, midpoint.y);
            lineBetweenSidesPath.lineTo(bounds.right, bounds.bottom);
            canvas.drawPath(lineBetweenSidesPath, outlinePaint);

            // heightPath rises only a third of the height along the median, matching the m₁/3
            // label on the base.
            canvas.drawPath(heightPath, accentPaint);

            Path halfBasePath = new Path();
            halfBasePath.moveTo(bounds.left + medianOffset, bounds.bottom);
            halfBasePath.lineTo(bounds.right, bounds.bottom);

            // The letter, underscore and digit are stacked with different vertical offsets to read
            // as the fraction a over 2 under the right half of the base.
            canvas.drawTextOnPath("a", halfBasePath, 0, 9 * density, textPaint);
            canvas.drawTextOnPath("_", halfBasePath, 0, 11 * density, textPaint);
            canvas.drawTextOnPath("2", halfBasePath, 0, 23 * density, textPaint);

            // Writes the stacked fraction 2 over 3 and the name m₂ along the median from the left
            // side's midpoint to the bottom-right vertex.
            canvas.drawTextOnPath("2", lineBetweenSidesPath, 0, -16 * density, textPaint);
            canvas.drawTextOnPath("_", lineBetweenSidesPath, 0, -14 * density, textPaint);
            canvas.drawTextOnPath("3", lineBetweenSidesPath, 0, -2 * density, textPaint);

            canvas.drawTextOnPath("m₂", lineBetweenSidesPath, 12 * density, -10 * density, textPaint);

            // The path is reused as the full base so the stacked m₁ over 3 label can sit near the
            // vertical median.
            sideBPath = new Path();
            sideBPath.moveTo(bounds.left, bounds.bottom);
            sideBPath.lineTo(bounds.right, bounds.bottom);

            canvas.drawTextOnPath("m₁", sideBPath, -13 * density, -22 * density, textPaint);
            canvas.drawTextOnPath("___", sideBPath, -13 * density, -18 * density, textPaint);
            canvas.drawTextOnPath("3", sideBPath, -11 * density, -6 * density, textPaint);

        } else if (triangleType == TriangleMethod.IsoscelesByHalfTriangle) {
            markerRect.set(bounds.right - markerSize, bounds.bottom - markerSize, bounds.right + markerSize, bounds.bottom + markerSize);
            // Starting at 180 (pointing left along the base) and sweeping angleB clockwise turns
            // up toward the apex, covering the interior angle at bottom-right.
            canvas.drawArc(markerRect, 180, angleB, true, outlinePaint);
            markerRect.set(bounds.left + medianOffset - markerSize, bounds.top - markerSize, bounds.left + medianOffset + markerSize, bounds.top + markerSize);
            // The sweep ends at 90, straight down the median, and starts angleA / 2 before it.
            // Only the half of the apex angle right of the median is marked.
            canvas.drawArc(markerRect, 90 - angleA / 2, angleA / 2, true, outlinePaint);
            markerRect.set(bounds.left + medianOffset - markerSize / 2, bounds.bottom - markerSize / 2, bounds.left + medianOffset + markerSize / 2, bounds.bottom + markerSize / 2);
            canvas.drawArc(markerRect, 270, 90, true, outlinePaint);
            canvas.drawPoint(bounds.left + medianOffset + markerSize / 6, bounds.bottom - markerSize / 6, outlinePaint);
            canvas.drawPath(this.medianPath, accentPaint);
            if (showSideA) {
                sideBPath = new Path();
                sideBPath.moveTo(bounds.left + medianOffset, bounds.bottom);
                sideBPath.lineTo(bounds.right, bounds.bottom);
                canvas.drawTextOnPath("a", sideBPath, 0, 9 * density, textPaint);
                canvas.drawTextOnPath("_", sideBPath, 0, 11 * density, textPaint);
                canvas.drawTextOnPath("2", sideBPath, 0, 23 * density, textPaint);
            }
            if (showSideB) {
                sideBPath = new Path();
                sideBPath.moveTo(bounds.left + medianOffset, bounds.top);
                sideBPath.lineTo(bounds.right, bounds.bottom);
                canvas.drawTextOnPath("b", sideBPath, 0, -5 * density, textPaint);
            }
            if (showHeightA) {
                canvas.drawTextOnPath("h", medianPath, -5 * density, -5 * density, textPaint);
            }
            if (showMedianA) {
                canvas.drawTextOnPath("m₁", medianPath, -5 * density, -8 * density, textPaint);
            }
            if (showBeta) {
                canvas.drawText("β", bounds.right - 15 * density, bounds.bottom - 4 * density, labelPaint);
            }
            if (showAlpha) {
                // The three stacked strings form alpha over 2, placed labelSpacing / 2 plus a few
                // density-scaled pixels below the apex and to its right.
                canvas.drawText("α", bounds.left + medianOffset + 10 * density, bounds.top + labelSpacing / 2 + 3 * density, labelPaint);
                canvas.drawText("_", bounds.left + medianOffset + 10 * density, bounds.top + labelSpacing / 2 + 5 * density, labelPaint);
                canvas.drawText("2", bounds.left + medianOffset + 10 * density, bounds.top + labelSpacing / 2 + 18 * density, labelPaint);
            }
        }
        sideBPath.reset();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The parent draws first so the diagram lands on top of whatever it paints.
        super.onDraw(canvas);
        drawDiagram(canvas);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldW, int oldH) {
        super.onSizeChanged(w, h, oldW, oldH);
        viewWidth = getWidth();
        viewHeight = getHeight();
        // The triangle lives in a centred square of side min(width, height). It is pulled in by
        // margin on the left, right and bottom, then widened by EXTEND_VIEW_SIZE on both sides,
        // and its top is 2 px below the square's top. With a 1000 x 800 view, margin 46 and
        // extension 60, bounds become left 86, top 2, right 914, bottom 754.
        int size = Math.min(viewWidth, viewHeight);
        int margin = this.margin;
        markerSize = 25 * density;
        int EXTEND_VIEW_SIZE = PaintFactory.scaleToPixels(30);
        labelSpacing = 60 * density;
        bounds.set((viewWidth - size) / 2 + margin - EXTEND_VIEW_SIZE, (viewHeight - size) / 2 + 2, (viewWidth - size) / 2 + size - margin + EXTEND_VIEW_SIZE, (viewHeight - size) / 2 + size - margin);
        markerRect.set(bounds.left - markerSize / 2, bounds.bottom - markerSize / 2, bounds.left + markerSize / 2, bounds.bottom + markerSize / 2);
        // Continuing that example: base 828, medianOffset 414 and height 752. Both slanted sides
        // are sqrt(414² + 752²) ≈ 858.4, so the triangle is isosceles.
        baseLength = bounds.right - bounds.left;
        medianOffset = baseLength / 2;
        height = bounds.bottom - bounds.top;
        sideLengthA = (float) Math.sqrt(medianOffset * medianOffset + (bounds.bottom - bounds.top) * (bounds.bottom - bounds.top));
        sideLengthB = (float) Math.sqrt((baseLength - medianOffset) * (baseLength - medianOffset) + (bounds.bottom - bounds.top) * (bounds.bottom - bounds.top));
        // The angles are used as degrees, both in 180 - angleB - angleC and in drawArc. In the
        // example angleB and angleC are equal, about 61.2 each, which leaves about 57.6 at the
        // apex.
        angleC = (float) MathUtils.inverseTrig(TrigFunction.Sin, (height / sideLengthA));
        angleB = (float) MathUtils.inverseTrig(TrigFunction.Sin, (height / sideLengthB));
        angleA = 180 - angleB - angleC;
        float area = baseLength * height / 2;
        // Each altitude comes from the area: twice the area divided by the side it falls on.
        // altitudeA falls on the left side and altitudeB on the right side.
        altitudeA = 2 * area / sideLengthA;
        altitudeB = 2 * area / sideLengthB;
        float remainingA = (float) Math.sqrt((sideLengthA * sideLengthA) - altitudeB * altitudeB);
        float remainingB = sideLengthB - remainingA;
        double remainingASinB = Triangles.scaleByTrig(RationalExpr.fromFloat(remainingB), RationalExpr.fromFloat(angleB), TrigFunction.Sin).getValue();
        double remainingACosB = Triangles.scaleByTrig(RationalExpr.fromFloat(remainingB), RationalExpr.fromFloat(angleB), TrigFunction.Cos).getValue();
        new PointF((float) (bounds.right - remainingACosB), (float) (bounds.bottom - remainingASinB));
        // Projection of the right side onto the left side, found by Pythagoras with altitudeA.
        // Subtracting it from sideLengthA gives the distance from the bottom-left vertex to the
        // foot of that altitude.
        remainingB = (float) Math.sqrt((sideLengthB * sideLengthB) - altitudeA * altitudeA);
        remainingA = sideLengthA - remainingB;
        double sinAngleC = Triangles.scaleByTrig(RationalExpr.fromFloat(remainingA), RationalExpr.fromFloat(angleC), TrigFunction.Sin).getValue();
        double cosAngleC = Triangles.scaleByTrig(RationalExpr.fromFloat(remainingA), RationalExpr.fromFloat(angleC), TrigFunction.Cos).getValue();
        // Steps remainingA from the bottom-left vertex along the direction of angle C, using the
        // sine and cosine products from Triangles.scaleByTrig. Screen y grows downward, so the
        // vertical part is subtracted.
        anglePoint = new PointF((float) (bounds.left + cosAngleC), (float) (bounds.bottom - sinAngleC));
        // The left side runs from bounds.left to bounds.left + medianOffset, and the averages give
        // its midpoint.
        midpoint = new PointF((bounds.left + bounds.left + medianOffset) / 2, (bounds.bottom + bounds.top) / 2);
        // Closed triangle from the base midpoint, one third of the way up the median, to the
        // bottom-right vertex. The IsoscelesByMediaAndHeight branch highlights it.
        heightPath = new Path();
        heightPath.moveTo(bounds.left + medianOffset, bounds.bottom);
        heightPath.lineTo(bounds.left + medianOffset, bounds.bottom - height / 3);
        heightPath.lineTo(bounds.right, bounds.bottom);
        heightPath.close();

        // Closed right-half triangle (base midpoint, apex, bottom-right vertex). The
        // IsoscelesByHalfTriangle branch highlights it.
        medianPath = new Path();
        medianPath.moveTo(bounds.left + medianOffset, bounds.bottom);
        medianPath.lineTo(bounds.left + medianOffset, bounds.top);
        medianPath.lineTo(bounds.right, bounds.bottom);
        medianPath.close();
    }

    @Override
    public void setMode(int mark) {
        // mark is an ordinal of EquationKey and must be in range. invalidate schedules onDraw so
        // the new highlight appears.
        this.markType = EquationKey.values()[mark];
        invalidate();
    }


}
