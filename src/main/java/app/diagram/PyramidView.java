/*
 * Draws a square-based pyramid in oblique projection and picks out the part that belongs to the
 * chosen quantity. onSizeChanged builds every Path and every on-screen length and angle from the
 * view size. drawDiagram, called from onDraw, only reads those values and chooses paints by
 * diagramType, which setMode sets from an ordinal before asking for a redraw. The base is a
 * parallelogram: its front edge lies on bounds.bottom and its back edge is shifted inset pixels
 * right and up, and the apex sits inset pixels above bounds.top over the base centre. Angles are
 * measured on the projected picture, so each arc matches the lines as drawn.
 */
package app.diagram;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;

import app.core.PaintFactory;
import app.core.expr.MathUtils;
import app.core.expr.TrigFunction;
import app.triangle.ExpressionSource;
import app.triangle.PyramidQuantity;

/**
 * margin, the base onDraw and onSizeChanged, and setMode come from BaseDiagramView.
 */
public class PyramidView extends BaseDiagramView {
    // Edge paints
    protected Paint dashedPaint = PaintFactory.createStrokePaint();
    /**
     * For non-area modes this is drawn under dashedPaint on the same path, so those edges show
     * both strokes.
     */
    protected Paint outlinePaint = PaintFactory.createOrangeStrokePaint();

    // Shape paints
    protected Paint highlightPaint;
    /**
     * Used only for the five letter labels.
     */
    protected Paint labelPaint;
    /**
     * Drawn first on faces and the base, then highlightPaint or an edge paint is laid over it on
     * the same path.
     */
    protected Paint labelPaint2;


    /**
     * Default stroke for hidden edges and the height paths. Some modes redraw one of these paths
     * with edgePaint2 on top.
     */
    protected Paint edgePaint;
    protected Paint edgePaint2;


    // Measurements
    protected final float density;
    /**
     * Box of the front face: left, right and bottom are the front base corners, and top is inset
     * pixels below the apex.
     */
    protected Rect bounds;

    /**
     * Shared rectangle, re-set before each arc is drawn.
     */
    protected RectF arcBounds;
    /**
     * Fixed at construction as 20 dp in pixels; everything else waits for onSizeChanged.
     */
    float arcRadius;

    /**
     * Stays null until setMode runs, and null falls into the else branches in drawDiagram.
     */
    private PyramidQuantity diagramType;
    public PyramidView(Context context, ExpressionSource source) {
        super(context);
        highlightPaint = PaintFactory.createAccentLabelPaint();
        labelPaint = PaintFactory.createCenteredWhitePaint();
        labelPaint2 = PaintFactory.createCaptionFillPaint();
        edgePaint = PaintFactory.createDashedAccentStrokePaint();
        edgePaint2 = PaintFactory.createDashedOrangeStrokePaint();

        // Initialize dimensions

        density = getContext().getResources().getDisplayMetrics().density;

        bounds = new Rect();
        arcBounds = new RectF();
        // For example, at density 3 this is 60 px.
        arcRadius = 20*density;
    }

    /**
     * Every path below is created only in onSizeChanged, so drawing relies on a layout pass having
     * happened first.
     */
    Path frontFace;
    Path rightFace;
    Path baseLeftEdge;
    Path baseRightEdge;
    Path heightLine;
    Path baseCenterToCorner;
    Path apexToRightCorner;
    Path crossSectionEdgesTriangle;
    Path crossSectionTriangle;
    Path baseFrontEdge;
    Path baseDiagonalPath;
    Path apexToRightOuterCorner;
    Path leftSlantEdge;
    Path lateralHeightRight;
    Path lateralHeightLeft;
    Path baseOutline;

    /**
     * Depth of the oblique projection in pixels, used both to offset the back edge and to place
     * the apex above bounds.top.
     */
    int inset;
    float baseSide;
    float apexHeight;

    /**
     * Pixel length from the apex to the midpoint of the right base edge.
     */
    float lateralHeight;
    /**
     * onSizeChanged sets this to the distance from the apex to the corner (bounds.left,
     * bounds.bottom).
     */
    float apexToBackCorner;
    /**
     * Distance from the apex to (bounds.right, bounds.bottom).
     */
    float lateralEdgeLeft;
    /**
     * Distance from the apex to the back-right corner (bounds.right + inset, bounds.bottom -
     * inset).
     */
    float lateralEdgeRight;
    /**
     * Length of the base diagonal from the front-left corner to the back-right corner.
     */
    float baseEdge;

    /**
     * Both values are in degrees, because drawArc consumes them directly.
     */
    double apexHalfAngle;
    double apexAngle;

    /**
     * Angles in degrees from the law of cosines, used as drawArc start and sweep values.
     */
    float baseAngleLeft;
    float baseAngleRight;
    float lateralAngleLeft;
    float lateralAngleRight;

    /**
     * Holds the base centre; the apex shares its x and sits at bounds.top - inset.
     */
    Point apexPoint;

    /**
     * Paint order matters: each later drawPath covers earlier strokes, so a mode's highlight is
     * drawn after the shared outlines.
     */
    private void drawDiagram(Canvas canvas) {
        /*
         * Pyramid labels:
         *  a  - side of base
         *  b  - lateral edge
         *  H  - height
         *  d  - base diagonal
         *  h1 - lateral height
         */

        // Draw facing edge faces for area calculators
        if (diagramType == PyramidQuantity.Volume ||
                diagramType == PyramidQuantity.Area) {
            // Each face is drawn twice: labelPaint2 first, then highlightPaint along the same
            // path.
            canvas.drawPath(frontFace, labelPaint2);
            canvas.drawPath(frontFace, highlightPaint);
            canvas.drawPath(rightFace, labelPaint2);
            canvas.drawPath(rightFace, highlightPaint);
            canvas.drawPath(baseLeftEdge, edgePaint2);

            canvas.drawPath(leftSlantEdge, edgePaint2);
        }
        else {
            // Every mode except Volume and Area shows the base and the right face as plain
            // outlines.
            canvas.drawPath(baseOutline, outlinePaint);
            canvas.drawPath(rightFace, outlinePaint);
            canvas.drawPath(rightFace, dashedPaint);

            canvas.drawPath(baseLeftEdge, edgePaint);
            canvas.drawPath(baseRightEdge, dashedPaint);

            canvas.drawPath(leftSlantEdge, edgePaint);
        }

        // Draw front face
        if (diagramType == PyramidQuantity.FaceArea) {
            // FaceArea fills the front face and then redraws the left and back edges so they stay
            // visible.
            canvas.drawPath(frontFace, labelPaint2);
            canvas.drawPath(frontFace, highlightPaint);

            canvas.drawPath(baseLeftEdge, edgePaint);
            canvas.drawPath(baseRightEdge, dashedPaint);

            canvas.drawPath(leftSlantEdge, edgePaint);
        }
        else if (diagramType == PyramidQuantity.Volume ||
                diagramType == PyramidQuantity.Area) {
            // no-op
        }
        else {
            // Every other type lands here, including a null diagramType before setMode is
            // first called.
            canvas.drawPath(frontFace, outlinePaint);
            // Outline first, then dashes on the same path.
            canvas.drawPath(frontFace, dashedPaint);

            canvas.drawPath(baseRightEdge, dashedPaint);

            // Draw cross-sections for area calculators
            if (diagramType == PyramidQuantity.AreaCrossSectionByEdges) {
                // The diagonal section uses the front-left corner, the back-right corner and the
                // apex.
                canvas.drawPath(crossSectionEdgesTriangle, labelPaint2);
                canvas.drawPath(crossSectionEdgesTriangle, highlightPaint);
                canvas.drawPath(apexToRightCorner, dashedPaint);
            }
            else if (diagramType == PyramidQuantity.AreaCrossSection) {
                canvas.drawPath(crossSectionTriangle, labelPaint2);
                canvas.drawPath(crossSectionTriangle, highlightPaint);
                canvas.drawPath(apexToRightCorner, dashedPaint);
            }

            canvas.drawPath(baseLeftEdge, edgePaint);

            canvas.drawPath(leftSlantEdge, edgePaint);
        }

        // Highlight base for base area and base perimeter
        if (diagramType == PyramidQuantity.BaseArea) {
            // Fills the base, then restrokes the left and back edges in edgePaint2 and the right
            // and front edges in highlightPaint.
            canvas.drawPath(baseOutline, labelPaint2);
            canvas.drawPath(baseLeftEdge, edgePaint2);

            canvas.drawPath(baseRightEdge, highlightPaint);
            canvas.drawPath(baseFrontEdge, highlightPaint);

            canvas.drawPath(apexToRightCorner, dashedPaint);
        }

        if (diagramType == PyramidQuantity.BasePerimeter) {
            // baseLeftEdge carries both the left and back sides, so these three paths trace all
            // four base sides.
            canvas.drawPath(baseRightEdge, highlightPaint);
            canvas.drawPath(baseLeftEdge, highlightPaint);

            canvas.drawPath(baseFrontEdge, highlightPaint);


        }

        // Height paths
        canvas.drawPath(heightLine, edgePaint);
        // All height paths are drawn in edgePaint for every mode; the branch below redraws the one
        // for the current quantity on top.
        canvas.drawPath(baseDiagonalPath, edgePaint);
        canvas.drawPath(lateralHeightRight, edgePaint);
        canvas.drawPath(lateralHeightLeft, edgePaint);

        // Ends at the midpoint of the right base edge, not at a corner.
        canvas.drawPath(baseCenterToCorner, edgePaint);

        if (diagramType == PyramidQuantity.SideLength) {
            canvas.drawPath(baseFrontEdge, highlightPaint);
        }
        else if (diagramType == PyramidQuantity.Height) {
            canvas.drawPath(heightLine, edgePaint2);
        }
        else if (diagramType == PyramidQuantity.BaseDiagonal) {
            canvas.drawPath(baseDiagonalPath, edgePaint2);
        }
        else if (diagramType == PyramidQuantity.LateralEdge) {
            // Highlights the edge from the apex to the back-right corner.
            canvas.drawPath(apexToRightOuterCorner, highlightPaint);
        }
        else if (diagramType == PyramidQuantity.LateralHeight) {
            canvas.drawPath(lateralHeightRight, edgePaint2);
        }

        // Labels
        canvas.drawTextOnPath("a", baseFrontEdge,  density * 15f, -density * 5f, labelPaint);
        canvas.drawTextOnPath("b", apexToRightOuterCorner,  0f, -density * 5f, labelPaint);
        canvas.drawTextOnPath("H", heightLine,  0f, -density * 5f, labelPaint);
        canvas.drawTextOnPath("d", baseDiagonalPath,  -density * 10f, -density * 5f, labelPaint);
        // Shifted 23 dp along lateralHeightRight so it clears the "b" label near the apex.
        canvas.drawTextOnPath("h\u2081", lateralHeightRight,  density * 23f, -density * 5f, labelPaint);

        // Arcs for cross-section angle
        arcBounds.set(
                bounds.right + inset/2 - arcRadius,
                bounds.bottom - inset/2 - arcRadius,
                bounds.right  + inset/2 + arcRadius,
                bounds.bottom - inset/2 + arcRadius);
        // The arc is centred at the right-edge midpoint. It starts at 180 (pointing left, toward
        // the base centre) and sweeps clockwise, which on screen turns upward, by apexHalfAngle to
        // meet the lateral height.
        if (diagramType == PyramidQuantity.AngleCrossSection) {
            canvas.drawArc(arcBounds, 180f, (float)apexHalfAngle, true, edgePaint2);
        }

        // Arcs for apex angle
        arcBounds.set(
                apexPoint.x - arcRadius,
                bounds.top - inset - arcRadius,
                apexPoint.x + arcRadius,
                bounds.top - inset + arcRadius);

        if (diagramType == PyramidQuantity.AngleApex) {
            // The arc is centred at the apex and symmetric about straight down (90). With
            // apexAngle about 51, it runs from about 64.5 to 115.5.
            canvas.drawArc(arcBounds, (float)(90 - apexAngle/2), (float)apexAngle, true, edgePaint2);
        }
        // Arcs for base/lateral edges angles
        // Bottom left corner

        if (diagramType == PyramidQuantity.AngleBaseAndLateralEdges) {
            arcBounds.set(
                    bounds.left - arcRadius,
                    bounds.bottom - arcRadius,
                    bounds.left + arcRadius,
                    bounds.bottom + arcRadius);
            // At the front-left corner the edge to the apex points at -baseAngleLeft, so the arc
            // sweeps from that edge down to 0, along the front edge.
            canvas.drawArc(arcBounds, 0 - baseAngleLeft, baseAngleLeft, true, edgePaint2);
        }

        if (diagramType == PyramidQuantity.AngleLateralEdges) {
            arcBounds.set(
                    apexPoint.x - arcRadius,
                    bounds.top - inset - arcRadius,
                    apexPoint.x + arcRadius,
                    bounds.top - inset + arcRadius);
            // From the apex, the edge to the front-left corner points at 180 - baseAngleLeft.
            // Starting baseAngleRight before it, the arc ends on that edge and spans the front
            // face's apex angle.
            canvas.drawArc(arcBounds,
                    180 - baseAngleLeft - baseAngleRight, baseAngleRight, true, edgePaint2);
        }

        if (diagramType == PyramidQuantity.AngleLateralEdgeAndBase) {
            arcBounds.set(
                    bounds.left - arcRadius,
                    bounds.bottom - arcRadius,
                    bounds.left + arcRadius,
                    bounds.bottom + arcRadius);
            // The arc starts on the edge toward the apex and sweeps clockwise by lateralAngleLeft
            // toward the base diagonal.
            canvas.drawArc(arcBounds,
                    0 - baseAngleLeft, lateralAngleLeft, true, edgePaint2);
        }

        // Arcs for lateral edge angles
        // Top apex
        if (diagramType == PyramidQuantity.AngleOppositeLateralEdges) {
            arcBounds.set(
                    apexPoint.x - arcRadius,
                    bounds.top - inset - arcRadius,
                    apexPoint.x + arcRadius,
                    bounds.top - inset + arcRadius);

            // The arc ends on the front-left edge again, starting lateralAngleRight back, toward
            // the edge to the back-right corner.
            canvas.drawArc(arcBounds,
                    180 - baseAngleLeft - lateralAngleRight, lateralAngleRight, true, edgePaint2);
        }
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Runs after super.onDraw so the diagram is painted over whatever the base class draws.
        drawDiagram(canvas);
    }

    // Paths and measurements depend on the view size
    @Override
    protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
        super.onSizeChanged(width, height, oldWidth, oldHeight);

        // For example, with a 1000x1600 view and density 2: minPixels is 1000, verticalOffset is
        // 300 and horizontalOffset is 0, which centres a square.
        int minPixels = Math.min(getWidth(), getHeight());
        int verticalOffset = (height - minPixels)/2;
        int horizontalOffset = (width - minPixels)/2;

        // The value is 35 dp below density 2 and 40 dp from density 2 upward; the cast truncates,
        // so density 1.5 gives 52 px and density 2 gives 80 px.
        inset = (int)((density < 2 ? 35: 40)*density);
        int arcRadiusPixels = (int)(15*density);

        // Leave room above and to the right for the receding base
        bounds.set(
                horizontalOffset + margin,
                verticalOffset + margin + inset,
                horizontalOffset + minPixels - margin - inset,
                verticalOffset + minPixels - margin);

        // Create arc for right angle
        arcBounds.set(
                bounds.right - arcRadiusPixels,
                bounds.bottom - arcRadiusPixels,
                bounds.right + arcRadiusPixels,
                bounds.bottom + arcRadiusPixels);

        // Base perimeter face
        baseOutline = new Path();
        // A closed parallelogram: the front edge, then the right side, back side and left side.
        baseOutline.moveTo(bounds.left, bounds.bottom);
        baseOutline.lineTo(bounds.right, bounds.bottom);
        baseOutline.lineTo(bounds.right + inset, bounds.bottom - inset);
        baseOutline.lineTo(bounds.left + inset, bounds.bottom - inset);
        baseOutline.lineTo(bounds.left, bounds.bottom);

        // Left and back base edges
        baseLeftEdge = new Path();
        // One polyline running up the left side and then along the back side.
        baseLeftEdge.moveTo(bounds.left, bounds.bottom);
        baseLeftEdge.lineTo(bounds.left + inset, bounds.bottom - inset);
        baseLeftEdge.lineTo(bounds.right + inset, bounds.bottom - inset);

        baseRightEdge = new Path();
        baseRightEdge.moveTo(bounds.right, bounds.bottom);
        baseRightEdge.lineTo(bounds.right + inset, bounds.bottom - inset);

        // Store value for use in trigonometry
        baseSide = bounds.right - bounds.left;

        apexPoint = new Point();
        // Integer division rounds down. With bounds (20, 400, 900, 1280) and inset 80, the point
        // is 20 + 40 + 440 = 500 and y is 1280 - 40 = 1240, the centre of the parallelogram.
        apexPoint.x = bounds.left + inset/2 + (bounds.right - bounds.left)/2;
        apexPoint.y = bounds.bottom - inset/2;

        heightLine = new Path();
        heightLine.moveTo(apexPoint.x, apexPoint.y);
        // Runs from the base centre up to the apex at y = bounds.top - inset (320 in the example).
        heightLine.lineTo(apexPoint.x, bounds.top - inset);

        baseCenterToCorner = new Path();
        baseCenterToCorner.moveTo(apexPoint.x, apexPoint.y);
        baseCenterToCorner.lineTo(bounds.right + inset/2, bounds.bottom - inset/2);

        // Store apex height for trigonometry
        apexHeight = apexPoint.y - (bounds.top - inset);

        // Closed triangle joining the two front base corners through the apex.
        frontFace = new Path();
        frontFace.moveTo(bounds.left, bounds.bottom);
        frontFace.lineTo(apexPoint.x, bounds.top - inset);
        frontFace.lineTo(bounds.right, bounds.bottom);
        frontFace.close();

        rightFace = new Path();
        rightFace.moveTo(bounds.right, bounds.bottom);
        rightFace.lineTo(apexPoint.x, bounds.top - inset);
        rightFace.lineTo(bounds.right + inset, bounds.bottom - inset);
        rightFace.close();

        leftSlantEdge = new Path();
        // Starts at the back-left corner, which is hidden behind the front face.
        leftSlantEdge.moveTo(bounds.left + inset, bounds.bottom - inset);
        leftSlantEdge.lineTo(apexPoint.x, bounds.top - inset);

        baseFrontEdge = new Path();
        baseFrontEdge.moveTo(bounds.left, bounds.bottom);
        baseFrontEdge.lineTo(bounds.right, bounds.bottom);

        baseDiagonalPath = new Path();
        baseDiagonalPath.moveTo(bounds.left, bounds.bottom);
        baseDiagonalPath.lineTo(bounds.right + inset, bounds.bottom - inset);

        apexToRightOuterCorner = new Path();
        apexToRightOuterCorner.moveTo(apexPoint.x, bounds.top - inset);
        apexToRightOuterCorner.lineTo(bounds.right + inset, bounds.bottom - inset);

        // Lengths of the lateral edges
        apexToBackCorner = (float)Math.sqrt(
                (apexPoint.x - bounds.left) * (apexPoint.x - bounds.left) +
                (bounds.bottom - bounds.top + inset) * (bounds.bottom - bounds.top + inset));

        lateralEdgeLeft = (float)Math.sqrt(
                (apexPoint.x - bounds.right) * (apexPoint.x - bounds.right) +
                        (bounds.bottom - bounds.top + inset) * (bounds.bottom - bounds.top + inset));

        // The vertical term reduces to bounds.bottom - bounds.top, because the back corner and the
        // apex are both raised by inset.
        lateralEdgeRight = (float)Math.sqrt(
                (apexPoint.x - bounds.right - inset) * (apexPoint.x - bounds.right - inset) +
                        (bounds.bottom - inset - bounds.top + inset) * (bounds.bottom - inset - bounds.top + inset));

        // Base diagonal length
        baseEdge = (float)Math.sqrt(
                (bounds.left - bounds.right - inset) * (bounds.left - bounds.right - inset) +
                (bounds.bottom - bounds.bottom + inset) * (bounds.bottom - bounds.bottom + inset));


        apexToRightCorner = new Path();
        apexToRightCorner.moveTo(apexPoint.x, bounds.top - inset);
        apexToRightCorner.lineTo(bounds.right, bounds.bottom);

        lateralHeightRight = new Path();
        lateralHeightRight.moveTo(apexPoint.x, bounds.top - inset);
        lateralHeightRight.lineTo(bounds.right + inset/2, bounds.bottom - inset/2);

        // The base centre and the right-edge midpoint share a y, so this is the hypotenuse of a
        // right triangle with legs apexHeight and the horizontal gap. In the example: sqrt(440² +
        // 920²) ≈ 1019.8.
        lateralHeight = (float)Math.sqrt(
                (bounds.right + inset/2 - apexPoint.x) * (bounds.right + inset/2 - apexPoint.x) +
                        (bounds.bottom - inset/2 - (bounds.top - inset)) *
                                (bounds.bottom - inset/2 - (bounds.top - inset)));


        lateralHeightLeft = new Path();
        lateralHeightLeft.moveTo(apexPoint.x, bounds.top - inset);
        lateralHeightLeft.lineTo(bounds.left + inset/2, bounds.bottom - inset/2);

        // A diagonal plane through the front-left corner, the back-right corner and the apex.
        crossSectionEdgesTriangle = new Path();
        crossSectionEdgesTriangle.moveTo(bounds.left, bounds.bottom);
        crossSectionEdgesTriangle.lineTo(bounds.right + inset, bounds.bottom - inset);
        crossSectionEdgesTriangle.lineTo(apexPoint.x, bounds.top - inset);
        crossSectionEdgesTriangle.close();

        // A plane through the apex and the midpoints of the left and right base edges.
        crossSectionTriangle = new Path();
        crossSectionTriangle.moveTo(apexPoint.x, bounds.top - inset);
        crossSectionTriangle.lineTo(bounds.right + inset/2, bounds.bottom - inset/2);
        crossSectionTriangle.lineTo(bounds.left + inset/2, bounds.bottom - inset/2);
        crossSectionTriangle.close();

        // Apex angle from the half angle at the base of the lateral height
        apexHalfAngle = MathUtils.inverseTrig(TrigFunction.Sin, apexHeight/lateralHeight);
        // apexHalfAngle is the angle at the edge midpoint, so 90 minus it is half the apex angle.
        // Example: 920/1019.8 ≈ 0.902 gives about 64.5°, and apexAngle = (90 - 64.5)·2 = 51°.
        apexAngle = (90 - apexHalfAngle)*2;

        // Law of cosines: cos of angle = (a^2 + b^2 - c^2)/(2ab)
        baseAngleLeft = (float) Math.toDegrees(
                Math.acos(
                        (baseSide*baseSide + apexToBackCorner*apexToBackCorner - lateralEdgeLeft*lateralEdgeLeft) /
                                (2f* baseSide * apexToBackCorner)));

        // Opposite side baseSide, so this is the angle at the apex between the two front lateral
        // edges.
        baseAngleRight = (float) Math.toDegrees(
                Math.acos(
                        (lateralEdgeLeft*lateralEdgeLeft + apexToBackCorner*apexToBackCorner - baseSide*baseSide) /
                                (2f * apexToBackCorner * lateralEdgeLeft)));

        // Angle at the bottom left corner
        lateralAngleLeft = (float) Math.toDegrees(
                Math.acos(
                        (baseEdge*baseEdge + apexToBackCorner*apexToBackCorner - lateralEdgeRight*lateralEdgeRight) /
                                (2f* baseEdge * apexToBackCorner)));

        // Angle at the apex
        lateralAngleRight = (float) Math.toDegrees(
                Math.acos(
                        (lateralEdgeRight*lateralEdgeRight + apexToBackCorner*apexToBackCorner - baseEdge*baseEdge) /
                                (2f * apexToBackCorner * lateralEdgeRight)));

    }

    @Override
    public void setMode(int type) {
        // type is a PyramidQuantity ordinal; a value that is negative or not below values().length
        // throws ArrayIndexOutOfBoundsException.
        diagramType = PyramidQuantity.values()[type];
        // Only triggers a redraw, because the paths depend on size alone and need no rebuilding
        // when the mode changes.
        invalidate();
    }
}
