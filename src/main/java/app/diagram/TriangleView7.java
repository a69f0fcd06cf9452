/*
 * Renders a prism diagram whose highlighting follows a selected PrismParameter. onSizeChanged
 * turns the view size, padding and screen density into a front rectangle, a top triangle and a
 * lower triangle G-H-I in pixel coordinates. It stores these as Path, PointF and angle fields that
 * drawTriangle later reads. setMode maps an integer to a PrismParameter and requests a redraw, and
 * onDraw hands the canvas to drawTriangle, which picks fills, solid or dashed strokes, arcs and
 * letters from that selection. The geometry fields are null until onSizeChanged runs, and Android
 * lays out the view and calls it before the first onDraw.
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
import app.core.expr.TrigFunction;
import app.triangle.ExpressionSource;
import app.triangle.PrismParameter;

/**
 * Draws a triangular prism: a top triangle over a rectangular side face, with the hidden lower
 * triangle G-H-I dashed. The part chosen in setMode is highlighted. All geometry is
 * rebuilt in onSizeChanged.
 */
public class TriangleView7 extends BaseDiagramView {
    /**
     * Display density factor, used to turn the dp label offsets and marker sizes into pixels.
     */
    protected final float density;
    protected Paint outlinePaint = PaintFactory.createStrokePaint();
    protected Paint fillPaint = PaintFactory.createAccentLabelPaint();
    protected Paint highlightPaint;
    protected Paint textPaint;
    protected Paint faceFillPaint;
    protected Paint edgePaint;
    protected Paint anglePaint;
    Path trianglePath;
    protected Rect triangleRect;

    Path altitudePath;
    Path lowerEdgesPath;
    Path cevianPath;
    Path lowerCevianPath;
    Path diagonalPath;
    Path bottomAnglePath;
    Path extensionPath;
    protected RectF rightMarkerRect;
    protected RectF leftMarkerRect;
    /**
     * Radius in pixels of the square that bounds each angle arc.
     */
    int markerRadius;
    /**
     * Vertical pixel distance from the front edges to the back vertices: the height of the top
     * triangle and of the altitude from H. A quarter of it also insets the rectangle on each side.
     */
    int apexHeight;
    /**
     * Horizontal pixel distance from the rectangle's left edge to the back vertices: half the
     * rectangle width plus scaleToPixels(20), so they sit right of center.
     */
    float apexOffset;
    /**
     * Midpoint of segment H-I.
     */
    PointF apexPoint;
    double baseWidth;
    double diagonalLength;
    /**
     * Interior angle of G-H-I at G, in degrees, as drawArc and the 180° sum in onSizeChanged use
     * it.
     */
    float angleGamma;
    protected RectF arcRect = new RectF();
    Path basePath;
    Path sideBPath;
    Path sideCPath;
    Path heightPath;
    /**
     * Stays null until setMode is called, and null takes the plain drawing path.
     */
    private PrismParameter selectedPart;
    double leftSideLength;
    double rightSideLength;
    PointF pointG, pointH, pointI;
    float angleAlpha;
    float angleBeta;
    Path baseHeightAPath;
    Path baseHeightBPath;
    Path baseHeightCPath;

    public TriangleView7(Context context, ExpressionSource source) {
        super(context);
        highlightPaint = PaintFactory.createOrangeStrokePaint();
        textPaint = PaintFactory.createCenteredWhitePaint();
        faceFillPaint = PaintFactory.createCaptionFillPaint();
        edgePaint = PaintFactory.createDashedAccentStrokePaint();
        anglePaint = PaintFactory.createDashedOrangeStrokePaint();
        density = getContext().getResources().getDisplayMetrics().density;
        triangleRect = new Rect();
        rightMarkerRect = new RectF();
        leftMarkerRect = new RectF();
        new RectF();
    }

    private void drawTriangle(Canvas canvas) {
        // For Area and Volume the whole visible surface is filled and outlined in the highlight
        // paint, and the hidden edges switch to the dashed orange anglePaint.
        if (selectedPart == PrismParameter.Area || selectedPart == PrismParameter.Volume) {
            canvas.drawRect(triangleRect, faceFillPaint);
            canvas.drawRect(triangleRect, highlightPaint);

            canvas.drawPath(trianglePath, faceFillPaint);
            canvas.drawPath(trianglePath, highlightPaint);

            // Hidden edges are drawn after the fills; drawn earlier, the face fill would paint
            // over them.
            canvas.drawPath(altitudePath, anglePaint);
            canvas.drawPath(lowerEdgesPath, anglePaint);
        } else {
            // When selectedPart is still null (before setMode is first called), no
            // highlight branch matches and this plain drawing is used.
            canvas.drawPath(trianglePath, fillPaint);
            canvas.drawPath(trianglePath, outlinePaint);
            if (selectedPart == PrismParameter.FaceArea) {
                canvas.drawRect(triangleRect, faceFillPaint);
                canvas.drawRect(triangleRect, highlightPaint);
            } else {
                canvas.drawRect(triangleRect, fillPaint);
                canvas.drawRect(triangleRect, outlinePaint);
            }
            // For BaseArea the front edge G-I is stroked in the highlight paint, and the closed
            // triangle G-H-I is then filled and outlined over the face.
            if (selectedPart == PrismParameter.BaseArea) {
                canvas.drawRect(triangleRect, outlinePaint);
                canvas.drawLine(triangleRect.left, triangleRect.bottom, triangleRect.right, triangleRect.bottom, highlightPaint);
            }
            if (selectedPart == PrismParameter.BaseArea) {
                //bottom angle
                canvas.drawPath(bottomAnglePath, faceFillPaint);
                canvas.drawPath(bottomAnglePath, highlightPaint);
            }
            // hidden edges
            canvas.drawPath(altitudePath, edgePaint);
            canvas.drawPath(lowerEdgesPath, edgePaint);
        }
        //angles in base
        if (this.selectedPart == PrismParameter.BaseAlpha) {
            // Side H-I leaves H at β degrees clockwise from the positive x axis, since y grows
            // downward. Side H-G leaves at 180−γ, so sweeping α from β spans exactly the angle at
            // H.
            arcRect.set(pointH.x - markerRadius, pointH.y - markerRadius, pointH.x + markerRadius, pointH.y + markerRadius);
            canvas.drawArc(arcRect, angleBeta, angleAlpha, true, anglePaint);
            canvas.drawText("α", pointH.x, pointH.y + 15 * density, labelPaint);
        } else if (this.selectedPart == PrismParameter.BaseBeta) {
            arcRect.set(pointI.x - markerRadius, pointI.y - markerRadius, pointI.x + markerRadius, pointI.y + markerRadius);
            // At I, G lies at 180°, and sweeping β clockwise turns up toward H.
            canvas.drawArc(arcRect, 180, angleBeta, true, anglePaint);
            canvas.drawText("β", pointI.x - 15 * density, pointI.y - 1 * density, labelPaint);
        } else if (this.selectedPart == PrismParameter.BaseGamma) {
            arcRect.set(pointG.x - markerRadius, pointG.y - markerRadius, pointG.x + markerRadius, pointG.y + markerRadius);
            // At G the arc starts at −γ, pointing up-right along G-H, and sweeps back to 0°,
            // pointing along G-I.
            canvas.drawArc(arcRect, -angleGamma, angleGamma, true, anglePaint);
            canvas.drawText("γ", pointG.x + 10 * density, pointG.y - 10 * density, labelPaint);
        }
        if (selectedPart == PrismParameter.SideLengthA) {
            canvas.drawPath(basePath, highlightPaint);
        } else if (selectedPart == PrismParameter.SideLengthB) {
            canvas.drawPath(sideBPath, highlightPaint);
            canvas.drawTextOnPath("b", sideBPath, 0, -5 * density, textPaint);
        } else if (selectedPart == PrismParameter.SideLengthC) {
            canvas.drawPath(sideCPath, highlightPaint);
            canvas.drawTextOnPath("c", sideCPath, 0, -5 * density, textPaint);
        } else if (selectedPart == PrismParameter.Height) {
            canvas.drawPath(heightPath, highlightPaint);
        }
        if (selectedPart == PrismParameter.BaseHeightA) {
            canvas.drawPath(baseHeightAPath, anglePaint);
            // baseHeightAPath runs upward, so the positive offset puts h₁ to the right of the
            // line.
            canvas.drawTextOnPath("h₁", baseHeightAPath, 0, 10 * density, textPaint);
        } else if (selectedPart == PrismParameter.BaseHeightC) {
            canvas.drawPath(baseHeightCPath, anglePaint);
            canvas.drawTextOnPath("h₃", baseHeightCPath, 0, -5 * density, textPaint);
        } else if (selectedPart == PrismParameter.BaseHeightB) {
            canvas.drawPath(baseHeightBPath, anglePaint);
            canvas.drawTextOnPath("h₂", baseHeightBPath, 0, -5 * density, textPaint);
        }
        // a and H are drawn in every mode and come last so they sit above any fill.
        canvas.drawTextOnPath("a", basePath, 0, -5 * density, textPaint);
        // heightPath runs upward, so the positive 17 dp offset places H to the right of the
        // rectangle's right edge.
        canvas.drawTextOnPath("H", heightPath, 0, 17 * density, textPaint);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawTriangle(canvas);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        int width = getWidth();
        // A scaled margin of 5 is reserved at the bottom, and size, the smaller side, keeps the
        // layout inside a centered square.
        int height = getHeight() - PaintFactory.scaleToPixels(5);
        int size = Math.min(width, height);

        int offset = this.padding;

        // 30 dp on screens with density below 2, otherwise 35 dp; at density 2 that is 70 px.
        apexHeight = (int) (density * (density < 2.0 ? 30 : 35));
        markerRadius = (int) (density * 23);

        // base
        triangleRect.set((width - size) / 2 + offset + apexHeight / 4, ((height - size) / 2 + offset + apexHeight),
                (width - size) / 2 + size - offset - apexHeight / 4, (height - size) / 2 + size - offset);

        // The rectangle set above is the front face. Example with width 600, reduced height 400,
        // padding 0 and density 2: size 400, left 100+17=117, top 70, right 100+400−17=483, bottom
        // 400.
        rightMarkerRect.set(triangleRect.right - markerRadius, triangleRect.bottom - markerRadius, triangleRect.right + markerRadius, triangleRect.bottom + markerRadius);

        // triangleRect.width()/2 is integer division, so an odd width drops half a pixel.
        apexOffset = triangleRect.width() / 2 + PaintFactory.scaleToPixels(20);

        // Top face: its apex is raised apexHeight above the top edge at the back vertex's x.
        trianglePath = new Path();
        trianglePath.moveTo(triangleRect.left, triangleRect.top);
        trianglePath.lineTo(triangleRect.left + apexOffset, triangleRect.top - apexHeight);
        trianglePath.lineTo(triangleRect.right, triangleRect.top);
        trianglePath.close();

        // Back vertical edge, from the top apex straight down to H.
        altitudePath = new Path();
        altitudePath.moveTo(triangleRect.left + apexOffset, triangleRect.top - apexHeight);
        altitudePath.lineTo(triangleRect.left + apexOffset, triangleRect.bottom - apexHeight); // Lower vertex

        // Left open at G-I because that edge is the visible bottom of the front face.
        lowerEdgesPath = new Path();
        lowerEdgesPath.moveTo(triangleRect.left, triangleRect.bottom);
        lowerEdgesPath.lineTo(triangleRect.left + apexOffset, triangleRect.bottom - apexHeight);
        lowerEdgesPath.lineTo(triangleRect.right, triangleRect.bottom);

        apexPoint = new PointF();
        apexPoint.set(triangleRect.left + apexOffset + (float) (triangleRect.right - triangleRect.left - apexOffset) / 2, (triangleRect.bottom - apexHeight) + apexHeight / 2);


        cevianPath = new Path();
        cevianPath.moveTo(triangleRect.left, triangleRect.top);
        cevianPath.lineTo(apexPoint.x, apexPoint.y);

        diagonalPath = new Path();
        diagonalPath.moveTo(triangleRect.left, triangleRect.top);
        diagonalPath.lineTo(triangleRect.right, triangleRect.bottom);

        // The same G-H-I outline as lowerEdgesPath, but closed so it can be filled for BaseArea.
        bottomAnglePath = new Path();
        bottomAnglePath.moveTo(triangleRect.left, triangleRect.bottom);
        bottomAnglePath.lineTo(triangleRect.left + apexOffset, triangleRect.bottom - apexHeight);
        bottomAnglePath.lineTo(triangleRect.right, triangleRect.bottom);
        bottomAnglePath.close();

        extensionPath = new Path();
        extensionPath.moveTo(triangleRect.left, triangleRect.bottom);
        extensionPath.lineTo(triangleRect.right + apexHeight, triangleRect.bottom - apexHeight);

        baseWidth = triangleRect.right - triangleRect.left;
        diagonalLength = Math.sqrt((triangleRect.right - triangleRect.left) * (triangleRect.right - triangleRect.left) +
                (triangleRect.bottom - triangleRect.top) * (triangleRect.bottom - triangleRect.top));

        angleGamma = (float) MathUtils.inverseTrig(TrigFunction.Cos, baseWidth / diagonalLength);

        // right marker
        rightMarkerRect.set(triangleRect.right - markerRadius, triangleRect.bottom - markerRadius, triangleRect.right + markerRadius, triangleRect.bottom + markerRadius);
        // left marker
        leftMarkerRect.set(triangleRect.left - markerRadius, triangleRect.top - markerRadius, triangleRect.left + markerRadius, triangleRect.top + markerRadius);
        double diagonalLength = Math.sqrt((triangleRect.right + apexHeight - triangleRect.left) * (triangleRect.right + apexHeight - triangleRect.left) +
                apexHeight *  apexHeight);

        arcRect.set(triangleRect.right + apexHeight - markerRadius, triangleRect.bottom - apexHeight - markerRadius, triangleRect.right + apexHeight + markerRadius, triangleRect.bottom - apexHeight * 1 + markerRadius);

        double offsetDiagonalLength = Math.sqrt((triangleRect.right + apexHeight - triangleRect.left) * (triangleRect.right + apexHeight - triangleRect.left) +
                (triangleRect.bottom - apexHeight - triangleRect.top) * (triangleRect.bottom - apexHeight - triangleRect.top));

        double baselLength = Math.sqrt((apexPoint.x - triangleRect.left) * (apexPoint.x - triangleRect.left) +
                (triangleRect.bottom - apexHeight / 2 - triangleRect.top) * (triangleRect.bottom - apexHeight / 2 - triangleRect.top));
        double baseToPointOffset = Math.sqrt((apexPoint.x - triangleRect.left) * (apexPoint.x - triangleRect.left) +
                (triangleRect.bottom - apexHeight / 2 - triangleRect.bottom) * (triangleRect.bottom - apexHeight / 2 - triangleRect.bottom));

        lowerCevianPath = new Path();
        lowerCevianPath.moveTo(triangleRect.left, triangleRect.bottom);
        lowerCevianPath.lineTo(apexPoint.x, apexPoint.y);

        basePath = new Path();
        basePath.moveTo(triangleRect.left, triangleRect.bottom);
        basePath.lineTo(triangleRect.right, triangleRect.bottom);

        // Kept as points so the angle arcs and the side-length math can share them.
        pointG = new PointF(triangleRect.left, triangleRect.bottom);
        pointH = new PointF(triangleRect.left + apexOffset, triangleRect.bottom - apexHeight);
        pointI = new PointF(triangleRect.right, triangleRect.bottom);

        sideBPath = new Path();
        sideBPath.moveTo(triangleRect.left, triangleRect.bottom);
        sideBPath.lineTo(triangleRect.left + apexOffset, triangleRect.bottom - apexHeight);

        sideCPath = new Path();
        sideCPath.moveTo(triangleRect.left + apexOffset, triangleRect.bottom - apexHeight);
        sideCPath.lineTo(triangleRect.right, triangleRect.bottom);

        // Right edge of the front face, whose length is the prism height labeled H.
        heightPath = new Path();
        heightPath.moveTo(triangleRect.right, triangleRect.bottom);
        heightPath.lineTo(triangleRect.right, triangleRect.top);

        // Altitude of G-H-I from H down to its foot on G-I, exactly apexHeight long.
        baseHeightAPath = new Path();
        baseHeightAPath.moveTo(triangleRect.left + apexOffset, triangleRect.bottom);
        baseHeightAPath.lineTo(triangleRect.left + apexOffset, triangleRect.bottom - apexHeight);

        // distances
        float altitude = apexHeight;

        // Lengths in pixels of sides G-H and H-I.
        leftSideLength = Math.hypot(pointH.x - pointG.x, pointH.y - pointG.y);
        rightSideLength = Math.hypot(pointI.x - pointH.x, pointI.y - pointH.y);

        // angles via SOH
        angleGamma = (float) MathUtils.inverseTrig(TrigFunction.Sin, altitude / leftSideLength);
        angleBeta  = (float) MathUtils.inverseTrig(TrigFunction.Sin, altitude / rightSideLength);
        // The foot of H's altitude lies on G-I, so sin γ and sin β are the altitude over the side
        // touching that corner, and α takes the rest of 180°. Example: H 70 px above G-I, 200 px
        // right of G and 170 px left of I, gives |GH|≈211.9, γ≈19.3°, |HI|≈183.9, β≈22.4° and
        // α≈138.3°.
        angleAlpha = 180 - angleBeta - angleGamma;

        baseHeightCPath = new Path();
        baseHeightCPath.moveTo(triangleRect.left, triangleRect.bottom);
        // Runs from G to the midpoint of H-I.
        baseHeightCPath.lineTo(pointH.x + (pointI.x - pointH.x) / 2, pointH.y + (pointI.y - pointH.y) / 2);

        baseHeightBPath = new Path();
        // Runs from the midpoint of G-H to I.
        baseHeightBPath.moveTo((pointG.x + (pointH.x - pointG.x) / 2), (pointH.y + (pointG.y - pointH.y) / 2));
        baseHeightBPath.lineTo(triangleRect.right, triangleRect.bottom);

        arcRect.set(apexPoint.x - markerRadius, triangleRect.bottom - apexHeight / 2 - markerRadius, apexPoint.x + markerRadius, triangleRect.bottom - apexHeight / 2 + markerRadius);
    }

    @Override
    public void setMode(int part) {
        // part is used as an ordinal of PrismParameter, so a negative or too large value throws
        // ArrayIndexOutOfBoundsException before any state changes.
        selectedPart = PrismParameter.values()[part];
        // Schedules onDraw so the new highlight appears; no geometry is rebuilt.
        invalidate();
    }

}
