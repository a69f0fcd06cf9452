/*
 * Draws a perspective sketch of a pyramid on a six-cornered base and marks whichever element the
 * selected mode names: base, face, height, edge, diagonal, angle or cross-section. onSizeChanged
 * does all the geometry. It fits a square zone into the view, places the six base corners and the
 * apex, and builds every Path. It also measures lengths and asks triangle Figures for the angles
 * that the arcs sweep. setMode stores the mode and invalidates; onDraw then calls drawDiagram,
 * which only reads those stored paths and angles and picks paints and overlays by mode. A size
 * change must happen before the first draw, because apex and all paths stay null until
 * onSizeChanged assigns them.
 */
package app.diagram;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;

import app.core.PaintFactory;
import app.core.expr.MathUtils;
import app.core.expr.RationalExpr;
import app.core.expr.TrigFunction;
import app.triangle.EquationKey;
import app.triangle.ExpressionSource;
import app.triangle.Figure;
import app.triangle.ShapeType;
import app.triangle.PyramidMode;

/**
 * onSizeChanged writes all Path, length and angle fields in pixel coordinates, and drawDiagram
 * reads them on every frame without recomputing them.
 */
public class PyramidView4 extends BaseDiagramView {

    // apex -> left base corner -> front-left base corner
    Path leftSlantPath;
    // apex -> right base corner -> front-right base corner
    Path rightSlantPath;
    // vertical line from the apex down to the base plane
    Path heightLine;
    // front base edge
    Path baseSegment;
    // front-right base edge
    Path baseSegmentRight;
    // hidden edge from the apex to the back-left base corner
    Path leftLateralEdge;
    // hidden edge from the apex to the back-right base corner
    Path rightLateralEdge;
    // edge from the apex to the right base corner
    Path rightSlantEdge;
    // edge from the apex to the left base corner
    Path leftSlantEdge;
    Path lateralEdge;
    /**
     * Depth step in pixels. It is the space reserved above bounds for the apex and also the height
     * of one row of the base: 30 dp when density is below 2, otherwise 35 dp.
     */
    int offset;
    double lateralSpan;
    /**
     * Vertical pixel length of heightLine, from the apex down to the row that holds the base's
     * left and right corners.
     */
    double heightDelta;
    /**
     * Pixel sides of the triangle formed by the apex and the two base edge midpoints: sideA runs
     * from the apex to the front-right midpoint, sideB between the midpoints, sideC from the apex
     * to the back-left midpoint.
     */
    double sideA;
    double sideB;
    double sideC;
    /**
     * Horizontal step between base corners: corners sit at 0.5, 1, 2 and 2.5 times this value from
     * bounds.left, and the back corners are also shifted by apexOffset.
     */
    float unitWidth;
    float unitHeight;
    /**
     * These angle fields are passed straight to Canvas.drawArc as start or sweep values, which
     * that API takes in degrees.
     */
    float angleBaseEdges;
    /**
     * Downward tilt from horizontal of the line from the apex to the front-right midpoint. It is
     * the start of the α arc and part of the β arc's start.
     */
    float apexAngle;
    float angleLateralEdges;
    float apexSweep;
    float crossSweep;
    float angleLateralBase;
    float angleOppositeLateral;
    Path lateralHeightPath;
    Path baseSpanPath;
    Path areaCrossSectionPath;
    Path crossSectionEdgesPath;
    Path angleApexPath;

    Point apex;
    // midpoint of the back-left base edge
    float midpointX;
    // midpoint of the front-right base edge
    float arcCenterX;
    float midpointY;
    float arcCenterY;
    float heightOffset;
    // apex to front-left base corner
    float baseLeftDistance;
    // apex to front-right base corner
    float baseRightDistance;
    /**
     * Null until setMode is first called. With null, none of the mode checks match, so drawDiagram
     * draws the plain pyramid with no element highlighted.
     */
    private PyramidMode mode;
    float rightSlantLength;
    Path auxiliaryLine;
    float leftSlantLength;
    Path innerLine;
    float baseDiagonalLength;
    Path baseOutline;
    Path baseDiagonal;
    // hexagonal base
    Path leftFace, innerOutline;
    // front face triangle and the back edges of the base
    Path faceOutline, rightFace;
    // front edges of the base
    Path rightHalf;

    protected Paint edgePaint = PaintFactory.createStrokePaint();
    protected Paint accentPaint, highlightPaint, textPaint;
    protected Paint facePaint = PaintFactory.createAccentLabelPaint();
    /**
     * selectedPaint fills the highlighted regions; dimPaint strokes hidden or inactive lines.
     */
    protected Paint selectedPaint, dimPaint;

    /**
     * Display density, used to convert dp sizes into pixels.
     */
    protected final float density;
    protected Rect bounds;
    protected RectF arcBounds;
    protected RectF cornerBounds;
    protected RectF textBounds;
    /**
     * Radius of every angle arc: 20 dp, so at density 2 each arc box is 80 px square.
     */
    float arcRadius;
    /**
     * Subtracted once per base row, which flattens the base so it reads as lying in perspective.
     */
    float insetOffset;

    /**
     * Only paints and reusable rectangles are created here; all geometry waits for onSizeChanged,
     * because it depends on the view size.
     */
    public PyramidView4(Context context, ExpressionSource source) {
        super(context);


        highlightPaint = PaintFactory.createOrangeStrokePaint();
        textPaint = PaintFactory.createCenteredWhitePaint();

        selectedPaint = PaintFactory.createCaptionFillPaint();
        dimPaint = PaintFactory.createDashedAccentStrokePaint();
        accentPaint = PaintFactory.createDashedOrangeStrokePaint();

        density = getContext().getResources().getDisplayMetrics().density;

        bounds = new Rect();
        arcBounds = new RectF();
        cornerBounds = new RectF();
        textBounds = new RectF();
        new RectF();
        arcRadius = 20 * density;
        insetOffset = PaintFactory.scaleToPixels(10);
    }

    /**
     * Draws in layers, with later calls painting over earlier ones: faces and edges first, then
     * angle arcs, cross-sections, the diagonal, and the labelled measurements.
     */
    private void drawDiagram(Canvas canvas) {
        // Area and Volume fill every visible face and highlight the outer edges, while the hidden
        // back edges and the back base outline go in the dashed accent paint.
        if (mode == PyramidMode.Area || mode == PyramidMode.Volume) {
            canvas.drawPath(leftFace, selectedPaint);
            canvas.drawPath(faceOutline, selectedPaint);
            canvas.drawPath(leftSlantPath, selectedPaint);
            canvas.drawPath(rightSlantPath, selectedPaint);

            canvas.drawPath(leftSlantEdge, highlightPaint);
            canvas.drawPath(rightSlantEdge, highlightPaint);

            canvas.drawPath(rightFace, accentPaint);
            canvas.drawPath(rightHalf, highlightPaint);
            canvas.drawPath(faceOutline, highlightPaint);

            canvas.drawPath(rightLateralEdge, accentPaint);
            canvas.drawPath(leftLateralEdge, accentPaint);
        } else {
            // Other modes use the lighter face fill and dashed hidden edges. The front face
            // outline is stroked last in this branch so it sits on top.
            canvas.drawPath(leftFace, facePaint);
            canvas.drawPath(faceOutline, facePaint);
            canvas.drawPath(leftSlantPath, facePaint);
            canvas.drawPath(rightSlantPath, facePaint);

            canvas.drawPath(rightLateralEdge, dimPaint);
            canvas.drawPath(leftLateralEdge, dimPaint);

            // BaseArea fills and outlines the whole base. Otherwise the back half is dashed and
            // the front half solid.
            if (mode == PyramidMode.BaseArea) {
                canvas.drawPath(leftFace, selectedPaint);
                canvas.drawPath(leftFace, highlightPaint);
            } else {
                canvas.drawPath(rightFace, dimPaint);
                canvas.drawPath(rightHalf, edgePaint);
            }

            canvas.drawPath(leftSlantEdge, edgePaint);
            canvas.drawPath(rightSlantEdge, edgePaint);

            canvas.drawPath(faceOutline, edgePaint);

            if (mode == PyramidMode.BaseArea) {
                canvas.drawPath(baseSegment, highlightPaint);
            }
        }

        // Runs after both branches, so in FaceArea the front face fill covers whatever was drawn
        // beneath it.
        if (mode == PyramidMode.FaceArea) {
            canvas.drawPath(faceOutline, selectedPaint);
            canvas.drawPath(faceOutline, highlightPaint);
        }

        // Default arc box, a 2·arcRadius square centered on the apex, since apex.y equals
        // bounds.top - offset. The branches below replace it for arcs centered elsewhere.
        arcBounds.set(apex.x - arcRadius, bounds.top - offset - arcRadius, apex.x + arcRadius, bounds.top - offset + arcRadius);

        if (mode == PyramidMode.AngleApex) {
            canvas.drawPath(lateralHeightPath, dimPaint);
            canvas.drawPath(angleApexPath, dimPaint);

            // drawArc measures degrees clockwise from the positive x axis. Starting at apexAngle
            // points along the line to the front-right midpoint, and a clockwise sweep of
            // apexSweep reaches the line to the back-left midpoint.
            canvas.drawArc(arcBounds, apexAngle, apexSweep, true, accentPaint);
            canvas.drawText("α", arcBounds.centerX(), arcBounds.centerY() + 18 * density, textPaint);
        } else if (mode == PyramidMode.AngleCrossSection) {
            arcBounds.set(arcCenterX - arcRadius, arcCenterY - arcRadius, arcCenterX + arcRadius, arcCenterY + arcRadius);

            canvas.drawPath(baseSpanPath, dimPaint);
            canvas.drawPath(lateralHeightPath, dimPaint);

            // The expression reduces to 180 + apexAngle - crossSweep. The arc ends at 180 +
            // apexAngle, the direction from the front-right midpoint back to the apex. For
            // example, with apexAngle 60 and crossSweep 50 the arc spans 190 to 240 degrees.
            canvas.drawArc(arcBounds, 180f + (90f - crossSweep - (90f - apexAngle)), crossSweep, true, accentPaint);
            canvas.drawText("β", arcBounds.centerX() - 10 * density, arcBounds.centerY() - 7 * density, textPaint);
        } else if (mode == PyramidMode.AngleBaseAndLateralEdges) {
            // Centered on the front-left base corner. Going from -angleBaseEdges up to 0, the arc
            // spans from the edge toward the apex down to the horizontal front base edge.
            arcBounds.set(bounds.left + unitWidth - arcRadius, bounds.bottom - arcRadius, bounds.left + unitWidth + arcRadius, bounds.bottom + arcRadius);

            canvas.drawArc(arcBounds, -angleBaseEdges, angleBaseEdges, true, accentPaint);
            canvas.drawText("γ", arcBounds.centerX() + 10 * density, arcBounds.centerY() - 7 * density, textPaint);
        } else if (mode == PyramidMode.AngleLateralEdges) {
            arcBounds.set(apex.x - arcRadius, apex.y - arcRadius, apex.x + arcRadius, apex.y + arcRadius);

            // A start of (180 - sweep) / 2 centers the arc on straight down (90 degrees). For a
            // 40-degree angle it spans 70 to 110.
            canvas.drawArc(arcBounds, (180 - angleLateralEdges) / 2f, angleLateralEdges, true, accentPaint);
        } else if (mode == PyramidMode.AngleLateralEdgeAndBase) {
            // Centered on the base's left corner, so the arc opens between the horizontal base
            // diagonal and the edge rising to the apex.
            arcBounds.set(bounds.left + unitWidth * .5f - arcRadius, bounds.bottom - unitHeight + insetOffset - arcRadius, bounds.left + unitWidth * .5f + arcRadius, bounds.bottom - unitHeight + insetOffset + arcRadius);

            canvas.drawArc(arcBounds, -angleLateralBase, angleLateralBase, true, accentPaint);
            canvas.drawText("ε", arcBounds.centerX() + 10 * density, arcBounds.centerY() - 5 * density, textPaint);
        } else if (mode == PyramidMode.AngleOppositeLateralEdges) {
            arcBounds.set(apex.x - arcRadius, apex.y - arcRadius, apex.x + arcRadius, apex.y + arcRadius);

            // Same symmetric placement about straight down as the lateral-edge arc above.
            canvas.drawArc(arcBounds, (180 - angleOppositeLateral) / 2f, angleOppositeLateral, true, accentPaint);
        }

        // Triangle through the apex and both base edge midpoints. The front face outline is
        // restroked so it stays visible over the fill.
        if (mode == PyramidMode.AreaCrossSection) {
            canvas.drawPath(areaCrossSectionPath, selectedPaint);
            canvas.drawPath(areaCrossSectionPath, highlightPaint);
            canvas.drawPath(faceOutline, edgePaint);
        }

        // Triangle through the apex and the base diagonal. The hidden edges and the back base
        // outline are restroked dashed over the fill.
        if (mode == PyramidMode.AreaCrossSectionByEdges) {
            canvas.drawPath(crossSectionEdgesPath, selectedPaint);
            canvas.drawPath(crossSectionEdgesPath, highlightPaint);
            canvas.drawPath(faceOutline, edgePaint);

            canvas.drawPath(rightLateralEdge, dimPaint);
            canvas.drawPath(leftLateralEdge, dimPaint);

            canvas.drawPath(rightFace, dimPaint);
        }

        // The diagonal is drawn in every mode: in accentPaint with the label d when selected,
        // otherwise in dimPaint.
        if (mode == PyramidMode.BaseDiagonal) {
            canvas.drawPath(baseDiagonal, accentPaint);
            canvas.drawTextOnPath("d", baseDiagonal, 0, -5 * density, textPaint);
        } else {
            canvas.drawPath(baseDiagonal, dimPaint);
        }

        if (mode == PyramidMode.SideLength) {
            canvas.drawPath(baseSegment, highlightPaint);
        }

        // Side labels appear in every mode. The positive vertical offset moves them off the edge
        // lines so the letters do not overlap the strokes.
        canvas.drawTextOnPath("a", baseSegment, 0, 10 * density, textPaint);
        canvas.drawTextOnPath("a", baseSegmentRight, 0, 10 * density, textPaint);
        if (mode == PyramidMode.Height) {
            canvas.drawPath(heightLine, accentPaint);
            canvas.drawTextOnPath("H", heightLine, 0, -5 * density, textPaint);
        } else {
            canvas.drawPath(heightLine, dimPaint);
        }

        if (mode == PyramidMode.LateralHeight) {
            canvas.drawPath(lateralHeightPath, accentPaint);
            canvas.drawTextOnPath("h₁", lateralHeightPath, 0, -5 * density, textPaint);
        }

        if (mode == PyramidMode.BaseSpan) {
            canvas.drawPath(baseSpanPath, accentPaint);
            canvas.drawTextOnPath("S", baseSpanPath, 0, -5 * density, textPaint);
        }

        // lateralEdge is the same Path object as rightSlantEdge, so this restrokes the
        // apex-to-right-corner edge.
        if (mode == PyramidMode.LateralEdge) {
            canvas.drawPath(lateralEdge, highlightPaint);
            canvas.drawTextOnPath("b", lateralEdge, 0, -5 * density, textPaint);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The base view draws first, so the diagram lies on top of it.
        super.onDraw(canvas);
        drawDiagram(canvas);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Rebuilds all geometry on every size change. Each call allocates fresh paths, so drawing
        // always sees one consistent set.
        super.onSizeChanged(w, h, oldw, oldh);

        int width = getWidth();
        // A few pixels are kept free at the bottom before the square zone is taken.
        int height = getHeight() - PaintFactory.scaleToPixels(5);
        int zone = Math.min(width, height);
        int padding = (int) (10 * density);
        // For example, density 1.5 gives 45 px and density 3 gives 105 px.
        offset = (int) (density < 2 ? 30 * density : 35 * density);
        int labelZone = (int) (23 * density);

        // Insets the square zone. The top leaves offset free for the apex, the right leaves offset
        // plus a quarter for the depth shift, and the left a quarter. With zone 600, padding 20
        // and offset 70, bounds is 456 wide and 490 tall.
        bounds.set(
                (width - zone) / 2 + padding + offset / 4,
                (height - zone) / 2 + padding + offset,
                (width - zone) / 2 + zone - padding - offset - offset / 4,
                (height - zone) / 2 + zone - padding
        );

        // Parallelogram on the bounds' bottom edge, whose far edge is shifted up and right by
        // offset.
        baseOutline = new Path();
        baseOutline.moveTo(bounds.left, bounds.bottom);
        baseOutline.lineTo(bounds.left + offset, bounds.bottom - offset);
        baseOutline.lineTo(bounds.right + offset, bounds.bottom - offset);
        baseOutline.lineTo(bounds.right, bounds.bottom);
        baseOutline.close();

        // Each base row is offset tall. At offset 70 the width step becomes 2·70/√3 ≈ 80.8 px.
        unitHeight = offset;

        // segment width for which the slanted base edges rise at 60°
        unitWidth = (float) (2 * unitHeight / Math.sqrt(3));

        // horizontal shift of the back base corners
        float apexOffset = PaintFactory.scaleToPixels(7);

        this.apex = new Point();
        // The apex sits over the middle of the front base edge, which runs from 1 to 2 unitWidth,
        // truncated to int. With unitWidth 80.8 this is left + 121, and y is offset above
        // bounds.top.
        this.apex.x = (int) (bounds.left + unitWidth + unitWidth / 2);
        this.apex.y = bounds.top - offset;

        // Base rows from front to back lie at bottom, bottom - h + inset and bottom - 2h +
        // 2·inset, and the back corners shift right by apexOffset. With h 70 and inset 20 the rows
        // fall at bottom, bottom - 50 and bottom - 100.
        leftFace = new Path();
        leftFace.moveTo(bounds.left + unitWidth + apexOffset, bounds.bottom - unitHeight * 2 + insetOffset * 2); // Top Left
        leftFace.lineTo(bounds.left + unitWidth * 2 + apexOffset, bounds.bottom - unitHeight * 2 + insetOffset * 2); // Top Right
        leftFace.lineTo(bounds.left + unitWidth * 2.5f + apexOffset, bounds.bottom - unitHeight + insetOffset); // Right
        leftFace.lineTo(bounds.left + unitWidth * 2, bounds.bottom); // Bottom Right
        leftFace.lineTo(bounds.left + unitWidth, bounds.bottom); // Bottom Left
        leftFace.lineTo(bounds.left + unitWidth * .5f, bounds.bottom - unitHeight + insetOffset); // Left
        leftFace.close();

        // Back half of the base outline from Left to Right, left open so it can be stroked dashed
        // apart from the front half.
        rightFace = new Path();
        rightFace.moveTo(bounds.left + unitWidth * .5f, bounds.bottom - unitHeight + insetOffset); // Left
        rightFace.lineTo(bounds.left + unitWidth + apexOffset, bounds.bottom - unitHeight * 2 + insetOffset * 2); // Top Left
        rightFace.lineTo(bounds.left + unitWidth * 2 + apexOffset, bounds.bottom - unitHeight * 2 + insetOffset * 2); // Top Right
        rightFace.lineTo(bounds.left + unitWidth * 2.5f + apexOffset, bounds.bottom - unitHeight + insetOffset); // Right

        // Front half of the base outline from Right through both bottom corners to Left, stroked
        // solid in most modes.
        rightHalf = new Path();
        rightHalf.moveTo(bounds.left + unitWidth * 2.5f + apexOffset, bounds.bottom - unitHeight + insetOffset); // Right
        rightHalf.lineTo(bounds.left + unitWidth * 2, bounds.bottom); // Bottom Right
        rightHalf.lineTo(bounds.left + unitWidth, bounds.bottom); // Bottom Left
        rightHalf.lineTo(bounds.left + unitWidth * .5f, bounds.bottom - unitHeight + insetOffset); // Left

        float rectOffset = PaintFactory.scaleToPixels(2);
        innerOutline = new Path();
        innerOutline.moveTo(bounds.left + unitWidth + apexOffset, insetOffset + rectOffset); // Top Left
        innerOutline.lineTo(bounds.left + unitWidth * 2 + apexOffset, insetOffset + rectOffset); // Top Right
        innerOutline.lineTo(bounds.left + unitWidth * 2.5f + apexOffset, unitHeight + rectOffset); // Right
        innerOutline.lineTo(bounds.left + unitWidth * 2, unitHeight * 2 + rectOffset - insetOffset); // Bottom Right
        innerOutline.lineTo(bounds.left + unitWidth, unitHeight * 2 + rectOffset - insetOffset); // Bottom Left
        innerOutline.lineTo(bounds.left + unitWidth * .5f, unitHeight + rectOffset); // Left
        innerOutline.close();

        // front face: apex and the front base edge
        faceOutline = new Path();
        faceOutline.moveTo(apex.x, apex.y);
        faceOutline.lineTo(bounds.left + unitWidth * 2, bounds.bottom);
        faceOutline.lineTo(bounds.left + unitWidth, bounds.bottom);
        faceOutline.close();

        // Edges from the apex to the two back corners, which the view draws dashed as hidden
        // lines.
        leftLateralEdge = new Path();
        leftLateralEdge.moveTo(apex.x, apex.y);
        leftLateralEdge.lineTo(bounds.left + unitWidth + apexOffset, bounds.bottom - unitHeight * 2 + insetOffset * 2);

        rightLateralEdge = new Path();
        rightLateralEdge.moveTo(apex.x, apex.y);
        rightLateralEdge.lineTo(bounds.left + unitWidth * 2 + apexOffset, bounds.bottom - unitHeight * 2 + insetOffset * 2);

        leftSlantEdge = new Path();
        leftSlantEdge.moveTo(apex.x, apex.y);
        leftSlantEdge.lineTo(bounds.left + unitWidth * .5f, bounds.bottom - unitHeight + insetOffset);

        rightSlantEdge = new Path();
        rightSlantEdge.moveTo(apex.x, apex.y);
        rightSlantEdge.lineTo(bounds.left + unitWidth * 2.5f + apexOffset, bounds.bottom - unitHeight + insetOffset);

        // These measured lengths feed the apex and diagonal triangle further down. The right edge
        // ends at a corner shifted by apexOffset, so the two lengths differ.
        PathMeasure pm = new PathMeasure(leftSlantEdge, false);
        leftSlantLength = pm.getLength();

        pm.setPath(rightSlantEdge, false);
        rightSlantLength = pm.getLength();

        leftSlantPath = new Path();
        leftSlantPath.moveTo(apex.x, apex.y);
        leftSlantPath.lineTo(bounds.left + unitWidth * .5f, bounds.bottom - unitHeight + insetOffset);
        leftSlantPath.lineTo(bounds.left + unitWidth, bounds.bottom);

        rightSlantPath = new Path();
        rightSlantPath.moveTo(apex.x, apex.y);
        rightSlantPath.lineTo(bounds.left + unitWidth * 2.5f + apexOffset, bounds.bottom - unitHeight + insetOffset);
        rightSlantPath.lineTo(bounds.left + unitWidth * 2, bounds.bottom);

        // Aliases rightSlantEdge rather than copying it.
        lateralEdge = rightSlantEdge;

        heightLine = new Path();
        heightLine.moveTo(apex.x, apex.y);
        // The foot is at the row of the left and right corners, where baseDiagonal runs, so the
        // height meets the diagonal.
        heightLine.lineTo(apex.x, bounds.bottom - unitHeight + insetOffset);

        heightDelta = ((bounds.bottom - unitHeight + insetOffset) - apex.y);

        baseSegment = new Path();
        baseSegment.moveTo(bounds.left + unitWidth, bounds.bottom);
        baseSegment.lineTo(bounds.left + unitWidth * 2, bounds.bottom);

        // Straight-line pixel distances from the apex to the front-left and front-right corners,
        // later used as two sides of the front face triangle.
        baseLeftDistance = (float) Math.sqrt(((bounds.left + unitWidth - this.apex.x) * (bounds.left + unitWidth - this.apex.x)) + ((bounds.bottom - this.apex.y) * (bounds.bottom - this.apex.y)));
        baseRightDistance = (float) Math.sqrt(((bounds.left + unitWidth * 2 - this.apex.x) * (bounds.left + unitWidth * 2 - this.apex.x)) + ((bounds.bottom - this.apex.y) * (bounds.bottom - this.apex.y)));

        baseSegmentRight = new Path();
        baseSegmentRight.moveTo(bounds.left + unitWidth * 2, bounds.bottom);
        baseSegmentRight.lineTo(bounds.left + unitWidth * 2.5f + apexOffset, bounds.bottom - unitHeight + insetOffset);

        // apex to the midpoint of the front-right base edge
        lateralHeightPath = new Path();
        lateralHeightPath.moveTo(apex.x, apex.y);
        // The end point is the midpoint of the front-right base edge: halfway between Bottom Right
        // and Right in both x and y.
        lateralHeightPath.lineTo(
                bounds.left + unitWidth * 2 + (bounds.left + unitWidth * 2.5f + apexOffset - (bounds.left + unitWidth * 2)) / 2,
                bounds.bottom - (bounds.bottom - (bounds.bottom - unitHeight + insetOffset)) / 2
        );

        // apex to the midpoint of the back-left base edge
        angleApexPath = new Path();
        angleApexPath.moveTo(apex.x, apex.y);
        angleApexPath.lineTo(
                bounds.left + unitWidth * 0.5f + (bounds.left + unitWidth + apexOffset - (bounds.left + unitWidth * 0.5f)) / 2,
                bounds.bottom - unitHeight + insetOffset - (bounds.bottom - unitHeight + insetOffset - (bounds.bottom - unitHeight * 2 + insetOffset * 2)) / 2
        );

        // between the midpoints of the back-left and front-right base edges
        baseSpanPath = new Path();
        baseSpanPath.moveTo(
                bounds.left + unitWidth * 0.5f + (bounds.left + unitWidth + apexOffset - (bounds.left + unitWidth * 0.5f)) / 2,
                bounds.bottom - unitHeight + insetOffset - (bounds.bottom - unitHeight + insetOffset - (bounds.bottom - unitHeight * 2 + insetOffset * 2)) / 2
        );
        baseSpanPath.lineTo(
                bounds.left + unitWidth * 2 + (bounds.left + unitWidth * 2.5f + apexOffset - (bounds.left + unitWidth * 2)) / 2,
                bounds.bottom - (bounds.bottom - (bounds.bottom - unitHeight + insetOffset)) / 2
        );

        // The back-left midpoint stored as numbers, reused for the triangle sides below. The
        // arcCenter pair is the front-right midpoint, used as the β arc center.
        midpointX = bounds.left + unitWidth * .5f + (bounds.left + unitWidth + apexOffset - (bounds.left + unitWidth * .5f)) / 2;
        midpointY = bounds.bottom - unitHeight + insetOffset - (bounds.bottom - unitHeight + insetOffset - (bounds.bottom - unitHeight * 2 + insetOffset * 2)) / 2;

        arcCenterX = bounds.left + unitWidth * 2 + (bounds.left + unitWidth * 2.5f + apexOffset - (bounds.left + unitWidth * 2)) / 2;
        arcCenterY = bounds.bottom - (bounds.bottom - (bounds.bottom - unitHeight + insetOffset)) / 2;

        sideA = Math.sqrt((arcCenterX - this.apex.x) * (arcCenterX - this.apex.x) + (arcCenterY - this.apex.y) * (arcCenterY - this.apex.y));
        sideB = Math.sqrt((midpointX - arcCenterX) * (midpointX - arcCenterX) + (midpointY - arcCenterY) * (midpointY - arcCenterY));
        sideC = Math.sqrt((midpointX - this.apex.x) * (midpointX - this.apex.x) + (midpointY - this.apex.y) * (midpointY - this.apex.y));

        // Vertical drop from the apex to the front-right midpoint.
        heightOffset = (arcCenterY - this.apex.y);

        // The sine of the tilt is drop over hypotenuse. For example, a drop of 300 over sideA 346
        // gives 0.867, about 60 degrees.
        apexAngle = (float) MathUtils.inverseTrig(TrigFunction.Sin, heightOffset / sideA);

        // triangle formed by the apex and the two base edge midpoints
        Figure triangle = new Figure(ShapeType.Triangle);
        // The float sides are converted to rational expressions. Beta and Gamma are described
        // before their getters are read.
        triangle.setCellValue(EquationKey.SideA.ordinal(), RationalExpr.fromFloat((float) sideA));
        triangle.setCellValue(EquationKey.SideB.ordinal(), RationalExpr.fromFloat((float) sideB));
        triangle.setCellValue(EquationKey.SideC.ordinal(), RationalExpr.fromFloat((float) sideC));
        triangle.describeAngle(EquationKey.Beta);
        triangle.describeAngle(EquationKey.Gamma);

        // Beta is drawn as the angle at the apex, and Gamma as the angle at the front-right
        // midpoint.
        apexSweep = (float) triangle.getAngleBeta().getValue();

        crossSweep = (float) triangle.getAngleGamma().getValue();

        // Same three points as the β construction, closed into a filled triangle for
        // AreaCrossSection.
        areaCrossSectionPath = new Path();
        areaCrossSectionPath.moveTo(
                bounds.left + unitWidth * 0.5f + (bounds.left + unitWidth + apexOffset - (bounds.left + unitWidth * 0.5f)) / 2,
                bounds.bottom - unitHeight + insetOffset - (bounds.bottom - unitHeight + insetOffset - (bounds.bottom - unitHeight * 2 + insetOffset * 2)) / 2
        );
        areaCrossSectionPath.lineTo(
                bounds.left + unitWidth * 2 + (bounds.left + unitWidth * 2.5f + apexOffset - (bounds.left + unitWidth * 2)) / 2,
                bounds.bottom - (bounds.bottom - (bounds.bottom - unitHeight + insetOffset)) / 2
        );
        areaCrossSectionPath.lineTo(apex.x, apex.y);
        areaCrossSectionPath.close();

        auxiliaryLine = new Path();
        auxiliaryLine.moveTo(bounds.left + unitWidth * .5f, unitHeight + rectOffset);
        auxiliaryLine.lineTo(bounds.left + unitWidth * 2.5f + apexOffset, bounds.bottom - unitHeight + insetOffset);

        // Horizontal line from the Left corner to the Right corner, so its measured length is
        // 2·unitWidth + apexOffset.
        baseDiagonal = new Path();
        baseDiagonal.moveTo(bounds.left + unitWidth * .5f, bounds.bottom - unitHeight + insetOffset);
        baseDiagonal.lineTo(bounds.left + unitWidth * 2.5f + apexOffset, bounds.bottom - unitHeight + insetOffset);

        pm.setPath(baseDiagonal, false);
        baseDiagonalLength = pm.getLength();

        // Triangle through the apex and both ends of the base diagonal, used for
        // AreaCrossSectionByEdges.
        crossSectionEdgesPath = new Path();
        crossSectionEdgesPath.moveTo(bounds.left + unitWidth * 0.5f, bounds.bottom - unitHeight + insetOffset);
        crossSectionEdgesPath.lineTo(bounds.left + unitWidth * 2.5f + apexOffset, bounds.bottom - unitHeight + insetOffset);
        crossSectionEdgesPath.lineTo(apex.x, apex.y);
        crossSectionEdgesPath.close();

        innerLine = new Path();
        innerLine.moveTo(bounds.left + unitWidth, unitHeight * 2 + rectOffset - insetOffset);
        innerLine.lineTo(bounds.left + unitWidth * 2, bounds.bottom);

        textBounds.set(bounds.left + unitWidth * 2.5f + apexOffset - labelZone, bounds.bottom - unitHeight + insetOffset - labelZone, bounds.left + unitWidth * 2.5f + apexOffset + labelZone, bounds.bottom - unitHeight + insetOffset + labelZone);
        arcBounds.set(bounds.left + unitWidth * 2 - labelZone, bounds.bottom - labelZone, bounds.left + unitWidth * 2 + labelZone, bounds.bottom + labelZone);

        // The front base edge runs from 1 to 2 unitWidth, so its length is unitWidth.
        lateralSpan = unitWidth;
        Math.sqrt(lateralSpan * lateralSpan + heightDelta * heightDelta);

        // triangle formed by the apex and the front base edge
        Figure baseTriangle = new Figure(ShapeType.Triangle);
        // Sides are the apex to the front-left corner, the apex to the front-right corner, and the
        // front edge. Beta is drawn at the front-left corner and Gamma at the apex.
        baseTriangle.setCellValue(EquationKey.SideA.ordinal(), RationalExpr.fromFloat(baseLeftDistance));
        baseTriangle.setCellValue(EquationKey.SideB.ordinal(), RationalExpr.fromFloat(baseRightDistance));
        baseTriangle.setCellValue(EquationKey.SideC.ordinal(), RationalExpr.fromFloat((float) lateralSpan));
        baseTriangle.describeAngle(EquationKey.Beta);
        baseTriangle.describeAngle(EquationKey.Gamma);
        angleBaseEdges = (float) baseTriangle.getAngleBeta().getValue();
        angleLateralEdges = (float) baseTriangle.getAngleGamma().getValue();

        // triangle formed by the apex and the base diagonal
        Figure ilTriangle = new Figure(ShapeType.Triangle);
        // Sides are the apex to the left corner, the apex to the right corner, and the base
        // diagonal. Beta is drawn at the left corner for ε, and Gamma at the apex.
        ilTriangle.setCellValue(EquationKey.SideA.ordinal(), RationalExpr.fromFloat(leftSlantLength));
        ilTriangle.setCellValue(EquationKey.SideB.ordinal(), RationalExpr.fromFloat(rightSlantLength));
        ilTriangle.setCellValue(EquationKey.SideC.ordinal(), RationalExpr.fromFloat(baseDiagonalLength));
        ilTriangle.describeAngle(EquationKey.Beta);
        ilTriangle.describeAngle(EquationKey.Gamma);
        angleLateralBase = (float) ilTriangle.getAngleBeta().getValue();
        angleOppositeLateral = (float) ilTriangle.getAngleGamma().getValue();

        cornerBounds.set(bounds.left + unitWidth - labelZone, unitHeight * 2 + rectOffset - insetOffset - labelZone, bounds.left + unitWidth + labelZone, unitHeight * 2 + rectOffset - insetOffset + labelZone);

        Math.sqrt((unitWidth * 2 + apexOffset) * (unitWidth * 2 + apexOffset) + ((bounds.bottom - unitHeight * 2 + insetOffset - rectOffset) * (bounds.bottom - unitHeight * 2 + insetOffset - rectOffset)));
        Math.sqrt((unitWidth * 2 + apexOffset) * (unitWidth * 2 + apexOffset));
    }

    @Override
    public void setMode(int selectionFlag) {
        // selectionFlag is a PyramidMode ordinal, so a value outside 0 to count - 1 throws
        // ArrayIndexOutOfBoundsException. invalidate schedules a redraw with the new mode.
        this.mode = PyramidMode.values()[selectionFlag];
        this.invalidate();
    }
}
