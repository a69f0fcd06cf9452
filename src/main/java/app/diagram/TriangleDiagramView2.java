/*
 * Draws a frustum side view: a trapezoid whose bottom and top edges carry ellipses for the two
 * circular bases, with dashed base and height lines, a base-angle wedge and letter labels, and it
 * highlights the quantity chosen by setMode. onSizeChanged computes the bounds, the top-edge
 * half-width tickSize and the reusable paths into fields. drawDiagram reads those fields on each
 * onDraw, so a size change must come before the first draw. markerRect is shared scratch space
 * that drawDiagram resets several times per pass, while tempPath is rebuilt for each label and
 * dropped at the end.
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
import app.core.expr.RationalExpr;
import app.core.expr.Triangles;
import app.core.expr.TrigFunction;
import app.triangle.ExpressionSource;
import app.triangle.FrustumQuantity;

public class TriangleDiagramView2 extends BaseDiagramView {

    private Path outlinePath;
    private Path leftSidePath;
    private Path basePath;
    private Path heightPath;
    private Path tempPath;
    /**
     * Distance from a bottom corner to the top center of bounds; otherSideLength measures the same
     * from the right corner, and the two are equal because halfBase is exactly half of baseWidth.
     */
    float sideLength;
    float otherSideLength;
    float baseAngle;
    /**
     * Sweep passed to drawArc for the base-angle wedge; drawArc reads it as degrees.
     */
    float angleSweep;
    float baseWidth;
    float heightValue;
    float sideSegmentA;
    float sideSegmentB;
    float halfBase;
    /**
     * Half the width of the top edge and also its drop below bounds.top; set to one sixth of the
     * bounds height.
     */
    float tickSize;
    /**
     * Half-side of the square that holds the angle arc, equal to 30 dp.
     */
    float markerSize;
    float labelOffset;

    int viewWidth;
    int viewHeight;

    private FrustumQuantity mode;

    protected Paint guidePaint = PaintFactory.createStrokePaint();
    protected Paint outlinePaint = PaintFactory.createAccentStrokePaint();
    protected Paint dimensionPaint = PaintFactory.createOrangeStrokePaint();
    protected Paint textPaint = PaintFactory.createCenteredWhitePaint();
    protected Paint fillPaint = PaintFactory.createCaptionFillPaint();
    protected Paint angleArcPaint = PaintFactory.createDashedAccentStrokePaint();
    protected Paint highlightPaint = PaintFactory.createDashedOrangeStrokePaint();

    protected final float density;
    protected Rect bounds;
    protected RectF markerRect;
    /**
     * Ellipse over the top edge, as wide as that edge and 14 dp tall.
     */
    protected RectF smallMarkerRect;


    public TriangleDiagramView2(Context context, ExpressionSource expressionSource) {

        super(context);


        halfBase = 0f;
        tickSize = 0f;
        density = getContext().getResources().getDisplayMetrics().density;
        halfBase *= density;

        bounds = new Rect();
        markerRect = new RectF();
        smallMarkerRect = new RectF();

    }

    /**
     * The base layer is the same for every mode: the trapezoid outline, a bottom ellipse spanning
     * the full bounds width at 40 dp tall, the open side path and the top ellipse. Each ellipse is
     * stroked twice, in accent paint and then in neutral paint, before the mode branches overlay
     * fills or orange strokes.
     */
    private void drawDiagram(Canvas canvas) {
        canvas.drawPath(outlinePath, outlinePaint);
        markerRect.set(bounds.left, bounds.bottom - (20 * density), bounds.right, bounds.bottom + (20 * density));
        canvas.drawOval(markerRect, outlinePaint);
        canvas.drawOval(markerRect, guidePaint);
        canvas.drawPath(leftSidePath, guidePaint);
        canvas.drawOval(smallMarkerRect, outlinePaint);
        canvas.drawOval(smallMarkerRect, guidePaint);
        // Each base-area or base-perimeter mode overlays only its own ellipse. Area, Volume and
        // AreaLateral fill and outline both ellipses and the whole trapezoid.
        if (mode == FrustumQuantity.AreaCrossSection) {
            canvas.drawPath(outlinePath, fillPaint);
            canvas.drawPath(outlinePath, dimensionPaint);
            canvas.drawOval(markerRect, guidePaint);
            canvas.drawOval(smallMarkerRect, guidePaint);
        }
        else if (mode == FrustumQuantity.PerimeterBaseLarge) {
            canvas.drawOval(markerRect, dimensionPaint);
        }
        else if (mode == FrustumQuantity.PerimeterBaseSmall) {
            canvas.drawOval(smallMarkerRect, dimensionPaint);
        }
        else if (mode == FrustumQuantity.AreaBaseLarge) {
            canvas.drawOval(markerRect, fillPaint);
            canvas.drawOval(markerRect, dimensionPaint);
        }
        else if (mode == FrustumQuantity.AreaBaseSmall) {
            canvas.drawOval(smallMarkerRect, fillPaint);
            canvas.drawOval(smallMarkerRect, dimensionPaint);
        }
        else if (mode == FrustumQuantity.Area || mode == FrustumQuantity.Volume || mode == FrustumQuantity.AreaLateral) {
            canvas.drawOval(markerRect, fillPaint);
            canvas.drawPath(outlinePath, fillPaint);
            canvas.drawOval(markerRect, dimensionPaint);
            canvas.drawPath(leftSidePath, dimensionPaint);
            canvas.drawOval(smallMarkerRect, fillPaint);
            canvas.drawOval(smallMarkerRect, dimensionPaint);
        }
        // The base is kept out of leftSidePath and drawn dashed here, so it reads as the line
        // across the bottom ellipse.
        canvas.drawPath(basePath, angleArcPaint);


        // Reuses markerRect as a square centered on the bottom-right corner. The wedge starts at
        // 180°, pointing left along the base, and drawArc's clockwise sweep turns it up toward the
        // slanted side.
        markerRect.set(bounds.right - markerSize, bounds.bottom - markerSize,
                bounds.right + markerSize, bounds.bottom + markerSize);
        if (mode == FrustumQuantity.AngleCrossSection) {
            canvas.drawArc(markerRect, 180f, angleSweep, true, highlightPaint);
        }
        else {
            canvas.drawArc(markerRect, 180f, angleSweep, true, angleArcPaint);
        }
        // Path from the bottom-left corner to the base midpoint, carrying the large-radius label
        // and highlight.
        tempPath = new Path();
        tempPath.moveTo(bounds.left, bounds.bottom);
        tempPath.lineTo(bounds.right - baseWidth / 2, bounds.bottom);
        markerRect.set(bounds.left + halfBase - markerSize, bounds.top - markerSize,
                bounds.left + halfBase + markerSize, bounds.top + markerSize);
        canvas.drawPath(heightPath, angleArcPaint);
        markerRect.set(bounds.left + halfBase - markerSize / 2, bounds.bottom - markerSize / 2,
                bounds.left + halfBase + markerSize / 2, bounds.bottom + markerSize / 2);
        // The end ticks are 5 px long on each side of the line and are not scaled by density.
        if (mode == FrustumQuantity.RadiusLarge) {
            canvas.drawPath(tempPath, dimensionPaint);
            canvas.drawLine(bounds.left, bounds.bottom - 5, bounds.left, bounds.bottom + 5, dimensionPaint);
            canvas.drawLine(bounds.right - baseWidth / 2, bounds.bottom - 5,
                    bounds.right - baseWidth / 2, bounds.bottom + 5, dimensionPaint);
        }
        // In DiameterLarge mode the D label drawn below replaces R on the base.
        if (mode != FrustumQuantity.DiameterLarge) {
             canvas.drawTextOnPath("R", tempPath, 0, -5 * density, textPaint);
        }

        // Slant edge from the bottom-left corner to the left end of the top edge, labelled l.
        tempPath = new Path();
        tempPath.moveTo(bounds.left, bounds.bottom);
        tempPath.lineTo(bounds.left + halfBase - tickSize, bounds.top + tickSize);
        canvas.drawTextOnPath("l", tempPath, 0, -5 * density, textPaint);
        if (mode == FrustumQuantity.LateralHeight) {
            canvas.drawPath(tempPath, dimensionPaint);
        }
        canvas.drawTextOnPath("h", heightPath, 0, -5 * density, textPaint);
        if (mode == FrustumQuantity.Height) {
            canvas.drawPath(heightPath, highlightPaint);
            canvas.drawLine(bounds.left + halfBase - 5, bounds.top + tickSize,
                    bounds.left + halfBase + 5, bounds.top + tickSize, dimensionPaint);
            canvas.drawLine(bounds.left + halfBase - 5, bounds.bottom,
                    bounds.left + halfBase + 5, bounds.bottom, dimensionPaint);
        }
        // alphaPaint comes from the base class. With labelOffset at 30 dp, the symbol sits 15 dp
        // left of and 3.75 dp above the bottom-right corner.
        canvas.drawText("\u03B1", bounds.right - labelOffset / 2, bounds.bottom - labelOffset / 8, alphaPaint);
        if (mode == FrustumQuantity.DiameterLarge) {
            tempPath = new Path();
            tempPath.moveTo(bounds.left, bounds.bottom);
            tempPath.lineTo(bounds.right, bounds.bottom);
            canvas.drawLine(bounds.left, bounds.bottom - 5, bounds.left, bounds.bottom + 5, dimensionPaint);
            canvas.drawLine(bounds.right, bounds.bottom - 5, bounds.right, bounds.bottom + 5, dimensionPaint);
            canvas.drawPath(tempPath, highlightPaint);
            canvas.drawTextOnPath("D", tempPath, 0, -5 * density, textPaint);
        }
        // Exactly one top-edge branch runs. DiameterSmall marks the whole top edge with end ticks.
        // RadiusSmall highlights the left half with ticks at the left end and the center, and
        // dashes the right half. Any other mode dashes the whole edge.
        if (mode == FrustumQuantity.DiameterSmall) {
            tempPath = new Path();
            tempPath.moveTo(bounds.left + halfBase - tickSize, bounds.top + tickSize);
            tempPath.lineTo(bounds.left + halfBase + tickSize, bounds.top + tickSize);
            canvas.drawLine(bounds.left + halfBase - tickSize, bounds.top +  tickSize - 5,
                    bounds.left + halfBase - tickSize, bounds.top + tickSize + 5, dimensionPaint);
            canvas.drawLine(bounds.left + halfBase + tickSize, bounds.top + tickSize - 5,
                    bounds.left + halfBase + tickSize, bounds.top +  tickSize + 5, dimensionPaint);
            canvas.drawPath(tempPath, highlightPaint);
            canvas.drawTextOnPath("d", tempPath, 0, -5 * density, textPaint);
        }
        else if (mode == FrustumQuantity.RadiusSmall) {
            tempPath = new Path();
            tempPath.moveTo(bounds.left + halfBase - tickSize, bounds.top + tickSize);
            tempPath.lineTo(bounds.left + halfBase, bounds.top + tickSize);
            canvas.drawPath(tempPath, highlightPaint);
            canvas.drawTextOnPath("r", tempPath, 0, -5 * density, textPaint);

            tempPath = new Path();
            tempPath.moveTo(bounds.left + halfBase, bounds.top + tickSize);
            tempPath.lineTo(bounds.left + halfBase + tickSize, bounds.top + tickSize);
            canvas.drawPath(tempPath, angleArcPaint);

            canvas.drawLine(bounds.left + halfBase - tickSize, bounds.top +  tickSize - 5,
                    bounds.left + halfBase - tickSize, bounds.top + tickSize + 5, dimensionPaint);
            canvas.drawLine(bounds.left + halfBase, bounds.top + tickSize - 5,
                    bounds.left + halfBase, bounds.top + tickSize + 5, dimensionPaint);
        }
        else {
            tempPath = new Path();
            tempPath.moveTo(bounds.left + halfBase - tickSize, bounds.top + tickSize);
            tempPath.lineTo(bounds.left + halfBase + tickSize, bounds.top + tickSize);
            canvas.drawPath(tempPath, angleArcPaint);
        }


        // Clears the last temporary path; every draw pass allocates fresh ones.
        tempPath.reset();
        tempPath = null;


    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawDiagram(canvas);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        viewWidth = getWidth();
        // Reserves PaintFactory.scaleToPixels(10) off the height before the square is fitted.
        viewHeight = getHeight() - PaintFactory.scaleToPixels(10);
        int side = Math.min(viewWidth, viewHeight);
        int margin = 2 * unitScale;
        markerSize = 15 * 2 * density;
        int extraMargin = PaintFactory.scaleToPixels(5);
        labelOffset = 12 * 2.5f * density;

        // Builds a centered square of the shorter side, inset by 2·unitScale, widened by
        // extraMargin on each side and raised by 15 dp (6·2.5·density). For example, viewWidth
        // 400, viewHeight 300, unitScale 10, extraMargin 5 and density 1 give side 300 and bounds
        // (65, 5, 335, 265).
        bounds.set((viewWidth - side) / 2 + margin - extraMargin, (int)((viewHeight - side) / 2 + margin - 6 * 2.5f * density),
                (viewWidth - side) / 2 + side - margin + extraMargin, (int)((viewHeight - side) / 2 + side - margin - 6 * 2.5f * density));
        markerRect.set(bounds.left - markerSize / 2, bounds.bottom - markerSize / 2, bounds.left + markerSize / 2, bounds.bottom + markerSize / 2);

        // Continuing the example: baseWidth is 270 and halfBase 135, and tickSize is 260/6 = 43 by
        // int division. The top edge therefore runs from x 157 to 243 at y 48.
        baseWidth = bounds.right - bounds.left;
        halfBase = baseWidth / 2;
        tickSize = bounds.height() / 6;

        heightValue = bounds.bottom - bounds.top;
        // Hypotenuse with legs halfBase and the full bounds height: sqrt(135² + 260²) ≈ 293.0 in
        // the example.
        sideLength = (float)Math.sqrt(halfBase * halfBase + (bounds.bottom - bounds.top) * (bounds.bottom - bounds.top));
        otherSideLength = (float)Math.sqrt((baseWidth - halfBase) * (baseWidth - halfBase)
                + (bounds.bottom - bounds.top) * (bounds.bottom - bounds.top));
        baseAngle = (float)MathUtils.inverseTrig(TrigFunction.Sin, heightValue / sideLength);
        // Angle whose sine is heightValue over the right slant, computed by MathUtils.inverseTrig.
        // It is the base angle of the triangle from the bottom corners to the top center of
        // bounds.
        angleSweep = (float)MathUtils.inverseTrig(TrigFunction.Sin, heightValue / otherSideLength);
        sideSegmentA = ((baseWidth * heightValue / 2) * 2) / sideLength;
        sideSegmentB = ((baseWidth * heightValue / 2) * 2) / otherSideLength;
        double angle1 = Triangles.scaleByTrig(RationalExpr.fromFloat(otherSideLength
                - (float)Math.sqrt(sideLength * sideLength - sideSegmentB * sideSegmentB)),
                RationalExpr.fromFloat(angleSweep), TrigFunction.Sin).getValue();
        double angle2 = Triangles.scaleByTrig(RationalExpr.fromFloat(otherSideLength
                - (float)Math.sqrt(sideLength * sideLength - sideSegmentB * sideSegmentB)),
                RationalExpr.fromFloat(angleSweep), TrigFunction.Cos).getValue();
        PointF bottomRight = new PointF((float)(bounds.right - angle2), (float)(bounds.bottom - angle1));
        double angle3 = Triangles.scaleByTrig(RationalExpr.fromFloat(sideLength
                - (float)Math.sqrt(otherSideLength * otherSideLength - sideSegmentA * sideSegmentA)),
                RationalExpr.fromFloat(baseAngle), TrigFunction.Sin).getValue();
        double angle4 = Triangles.scaleByTrig(RationalExpr.fromFloat(sideLength
                        - (float)Math.sqrt(otherSideLength * otherSideLength - sideSegmentA * sideSegmentA)),
                RationalExpr.fromFloat(baseAngle), TrigFunction.Cos).getValue();
        PointF bottomLeft = new PointF((float)(bounds.left + angle4), (float)(bounds.bottom - angle3));

        // Trapezoid vertices in order: left end of the top edge, right end, bottom-right corner,
        // bottom-left corner, then closed.
        outlinePath = new Path();
        outlinePath.moveTo(bounds.left + halfBase - tickSize, bounds.top + tickSize);
        outlinePath.lineTo(bounds.left + halfBase + tickSize, bounds.top + tickSize);
        outlinePath.lineTo(bounds.right, bounds.bottom);
        outlinePath.lineTo(bounds.left, bounds.bottom);
        outlinePath.close();
        // Open path over the left slant, the top edge and the right slant, leaving out the base so
        // basePath can draw it dashed.
        leftSidePath = new Path();
        leftSidePath.moveTo(bounds.left, bounds.bottom);
        leftSidePath.lineTo(bounds.left + halfBase - tickSize, bounds.top + tickSize);
        leftSidePath.lineTo(bounds.left + halfBase + tickSize, bounds.top + tickSize);
        leftSidePath.lineTo(bounds.right, bounds.bottom);
        basePath = new Path();
        basePath.moveTo(bounds.left, bounds.bottom);
        basePath.lineTo(bounds.right, bounds.bottom);
        // Vertical line from the base midpoint to the top-edge midpoint, marking the frustum
        // height h.
        heightPath = new Path();
        heightPath.moveTo(bounds.left + halfBase, bounds.bottom);
        heightPath.lineTo(bounds.left + halfBase, bounds.top + tickSize);
        smallMarkerRect.set(bounds.left + halfBase - tickSize, bounds.top + tickSize - 7 * density,
                bounds.left + halfBase + tickSize, bounds.top + tickSize + 7 * density);


    }

    @Override
    public void setMode(int mode) {
        // The int is a FrustumQuantity ordinal, and a value outside its range throws
        // ArrayIndexOutOfBoundsException. invalidate then schedules a redraw with the new
        // highlight.
        this.mode = FrustumQuantity.values()[mode];
        invalidate();
    }

}
