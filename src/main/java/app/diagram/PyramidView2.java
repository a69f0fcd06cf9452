/*
 * Draws a box in oblique projection and highlights the quantity picked by setMode. The front
 * rectangle is bounds; the top and right faces recede up and to the right by labelOffset pixels.
 * onSizeChanged sizes the rectangle, builds the cached face, edge and diagonal paths, and works
 * out the corner angles for the arc wedges. drawShape, called from onDraw, paints in layers: faces
 * and back edges, then angle wedges, then diagonals, then the measurement labels. setMode maps an
 * ordinal to SolidQuantity2 and calls invalidate.
 */
package app.diagram;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;

import app.core.PaintFactory;
import app.core.expr.MathUtils;
import app.core.expr.TrigFunction;
import app.triangle.ExpressionSource;
import app.triangle.SolidQuantity2;

public class PyramidView2 extends BaseDiagramView {

    protected Paint strokePaint = PaintFactory.createStrokePaint();
    protected Paint highlightPaint = PaintFactory.createOrangeStrokePaint();
    protected Paint edgePaint = PaintFactory.createAccentLabelPaint();
    protected Paint labelPaint = PaintFactory.createCenteredWhitePaint();
    protected Paint areaPaint = PaintFactory.createCaptionFillPaint();
    protected Paint arcPaint = PaintFactory.createDashedAccentStrokePaint();
    protected Paint diagonalPaint = PaintFactory.createDashedOrangeStrokePaint();
    protected final float density;
    protected Rect bounds;
    /**
     * baseArcRect is centered on the front bottom-right corner, heightArcRect on the front
     * top-left corner, and spaceArcRect on the back bottom-right vertex; each is 2·arcRadius wide.
     */
    protected RectF baseArcRect;
    protected RectF heightArcRect;
    protected RectF spaceArcRect;
    Path leftEdgePath, rightEdgePath, frontFacePath, sideFacePath, basePath, baseDiagonalPath, faceDiagonalPath, spaceDiagonalPath;
    /**
     * Used as drawArc start and sweep angles, so they are in degrees; all are set in
     * onSizeChanged.
     */
    float baseAngle, heightAngle, spaceDiagonalAngle, faceDiagonalAngle;
    /**
     * Receding depth of the projection in pixels, added to x and taken from y; it also places
     * labels along the back edges.
     */
    int labelOffset;
    /**
     * On-screen lengths in pixels: the front rectangle's width, height and diagonal, the bottom
     * face's diagonal (slantEdge) and the space diagonal.
     */
    double baseWidth, baseHeight, baseDiagonal, slantEdge, spaceDiagonal;

    /**
     * Quantity to highlight, looked up from SolidQuantity2.values() by setMode.
     */
    private SolidQuantity2 mode;

    public PyramidView2(Context context, ExpressionSource triangleProperties) {
        super(context);
        density = getContext().getResources().getDisplayMetrics().density;
        bounds = new Rect();

        baseArcRect = new RectF();
        heightArcRect = new RectF();
        spaceArcRect = new RectF();

    }

    private void drawShape(Canvas canvas)
    {
        // Until setMode runs, mode is null, every comparison is false, and the plain-outline
        // branch below is taken.
        if(mode== SolidQuantity2.Volume || mode== SolidQuantity2.Area) {
            //highlight all faces
            canvas.drawRect(bounds, areaPaint);
            // Each face is filled before it is stroked, so its outline is drawn over its own fill.
            canvas.drawRect(bounds, highlightPaint);
            canvas.drawPath(frontFacePath, areaPaint);
            canvas.drawPath(frontFacePath, highlightPaint);
            canvas.drawPath(sideFacePath, areaPaint);
            canvas.drawPath(sideFacePath, highlightPaint);
            // Hidden back edges use the dashed orange paint in these two modes and the dashed
            // accent paint otherwise.
            canvas.drawPath(leftEdgePath, diagonalPaint);
            canvas.drawPath(rightEdgePath, diagonalPaint);
            // drawArc measures from the positive x axis, clockwise on screen. This wedge starts at
            // 180, along the bottom edge pointing left, and sweeps baseAngle up to the face
            // diagonal.
            canvas.drawArc(baseArcRect, 180, baseAngle, true, arcPaint);
            // Starts at the face diagonal's direction and ends at 90, straight down the left edge.
            canvas.drawArc(heightArcRect, 90 - heightAngle, heightAngle, true, arcPaint);
            // Both back-corner wedges end at 270, straight up the vertical back edge. This one
            // spans from the base diagonal to the space diagonal; the next one spans from the
            // space diagonal to the vertical edge.
            canvas.drawArc(spaceArcRect, 270 - faceDiagonalAngle - spaceDiagonalAngle, spaceDiagonalAngle, true, arcPaint);
            canvas.drawArc(spaceArcRect, 270 - faceDiagonalAngle, faceDiagonalAngle, true, arcPaint);
        }
        else {
            //draw the faces, highlighting the selected one
            canvas.drawPath(frontFacePath, edgePaint);
            // The top and side faces are drawn before the front rectangle, so the front
            // rectangle's edges land on top where they meet.
            canvas.drawPath(frontFacePath, strokePaint);
            canvas.drawPath(sideFacePath, edgePaint);
            canvas.drawPath(sideFacePath, strokePaint);

            if(mode== SolidQuantity2.FaceArea) {
                canvas.drawRect(bounds, areaPaint);
                canvas.drawRect(bounds, highlightPaint);
            }
            else {
                canvas.drawRect(bounds, edgePaint);
                canvas.drawRect(bounds, strokePaint);
            }

            if(mode== SolidQuantity2.BaseArea) {
                // The bottom parallelogram is filled. The front rectangle is then stroked again
                // over the fill, and its bottom edge, shared with the base, is highlighted on top.
                canvas.drawPath(basePath, areaPaint);
                canvas.drawPath(basePath, highlightPaint);
                canvas.drawRect(bounds, strokePaint);
                canvas.drawLine(bounds.left, bounds.bottom, bounds.right, bounds.bottom, highlightPaint);
            }

            if(mode== SolidQuantity2.BasePerimeter) {
                // BasePerimeter strokes the base outline without a fill and highlights its front
                // edge.
                canvas.drawPath(basePath, highlightPaint);
                canvas.drawLine(bounds.left, bounds.bottom, bounds.right, bounds.bottom, highlightPaint);
            }

            canvas.drawPath(leftEdgePath, arcPaint);
            canvas.drawPath(rightEdgePath, arcPaint);

            //draw arcs at the corners
            canvas.drawArc(baseArcRect, 180, baseAngle, true, arcPaint);
            canvas.drawArc(heightArcRect, 90 - heightAngle, heightAngle, true, arcPaint);
            canvas.drawArc(spaceArcRect, 270 - faceDiagonalAngle - spaceDiagonalAngle, spaceDiagonalAngle, true, arcPaint);
            canvas.drawArc(spaceArcRect, 270 - faceDiagonalAngle, faceDiagonalAngle, true, arcPaint);
        }

        if(mode== SolidQuantity2.FaceDiagonalAndBaseAngle)
        {
            // Each angle mode redraws one wedge over the plain one in the dashed orange paint, and
            // places a Greek letter near that corner with the inherited textPaint.
            canvas.drawArc(baseArcRect, 180, baseAngle, true, diagonalPaint);
            canvas.drawText("γ", (float)bounds.right - 15*density, (float)bounds.bottom - 5*density, textPaint);
        }
        else if(mode== SolidQuantity2.FaceDiagonalAndHeightAngle)
        {
            canvas.drawArc(heightArcRect, 90 - heightAngle, heightAngle, true, diagonalPaint);
            canvas.drawText("δ", (float)bounds.left + 5*density, (float)bounds.top + 18*density, textPaint);
        }
        else if(mode== SolidQuantity2.SpaceDiagonalAndBaseAngle)
        {
            canvas.drawArc(spaceArcRect, 270-faceDiagonalAngle-spaceDiagonalAngle, spaceDiagonalAngle, true, diagonalPaint);
            canvas.drawText("α", (float)bounds.right + labelOffset - 15*density, (float)bounds.bottom - labelOffset, textPaint);
        }
        else if(mode== SolidQuantity2.SpaceDiagonalAndHeightAngle)
        {
            canvas.drawArc(spaceArcRect, 270-faceDiagonalAngle, faceDiagonalAngle, true, diagonalPaint);
            canvas.drawText("β", (float)bounds.right + labelOffset - 10*density, (float)bounds.bottom - labelOffset - 10*density, textPaint);
        }

        if(mode== SolidQuantity2.BaseDiagonal)
        {
            canvas.drawPath(baseDiagonalPath, diagonalPaint);
            // A vOffset of −5 scaled pixels lifts the label off the line, measured against the
            // path's direction.
            canvas.drawTextOnPath("d₁", baseDiagonalPath, 0, -5*density, labelPaint);
        }
        else
        {
            canvas.drawPath(baseDiagonalPath, arcPaint);
        }

        if(mode== SolidQuantity2.SpaceDiagonal) {
            canvas.drawPath(spaceDiagonalPath, diagonalPaint);
        }
        else
        {
            canvas.drawPath(spaceDiagonalPath, arcPaint);
        }

        // d is labelled in all modes; d₁ and d₂ appear only in their own modes.
        canvas.drawTextOnPath("d", spaceDiagonalPath, 0, -5*density, labelPaint);

        if(mode== SolidQuantity2.FaceDiagonal)
        {
            canvas.drawPath(faceDiagonalPath, diagonalPaint);
            canvas.drawTextOnPath("d₂", faceDiagonalPath, 0, -5*density, labelPaint);
        }
        else
        {
            canvas.drawPath(faceDiagonalPath, arcPaint);
        }

        //base side path
        Path baseMeasurePath = new Path();
        // Bottom front edge, built anew on each draw, used as the baseline for the a label;
        // SideLength adds end ticks 5 raw pixels tall.
        baseMeasurePath.moveTo(bounds.left, bounds.bottom);
        baseMeasurePath.lineTo(bounds.right, bounds.bottom);

        // draw base side line
        if(mode == SolidQuantity2.SideLength)
        {
            canvas.drawLine(bounds.left, bounds.bottom, bounds.right, bounds.bottom, highlightPaint);
            canvas.drawLine(bounds.right, bounds.bottom - 5, bounds.right, bounds.bottom + 5, highlightPaint);
            canvas.drawLine(bounds.left, bounds.bottom - 5, bounds.left, bounds.bottom + 5, highlightPaint);
        }
        canvas.drawTextOnPath("a", baseMeasurePath, 0, -5*density, labelPaint);

        //slant edge path
        Path slantEdgePath = new Path();
        // Receding bottom-right edge, from the front corner to the back corner; its a label sits
        // 13 scaled pixels off the path.
        slantEdgePath.moveTo(bounds.right, bounds.bottom);
        slantEdgePath.lineTo(bounds.right + labelOffset, bounds.bottom - labelOffset);
        canvas.drawTextOnPath("a", slantEdgePath, 0, 13*density, labelPaint);
        //height path
        Path heightPath = new Path();
        // Vertical back-right edge, drawn bottom to top. It is the baseline for the H label, and
        // in Height mode it is highlighted with ticks at both ends.
        heightPath.moveTo(bounds.right + labelOffset, bounds.bottom - labelOffset);
        heightPath.lineTo(bounds.right + labelOffset, bounds.top - labelOffset);
        canvas.drawTextOnPath("H", heightPath, 0, 15*density, labelPaint);

        // draw height  line
        if(mode == SolidQuantity2.Height)
        {
            canvas.drawPath(heightPath, highlightPaint);
            canvas.drawLine(bounds.right + labelOffset - 5, bounds.top - labelOffset, bounds.right + labelOffset + 5, bounds.top - labelOffset, highlightPaint);
            canvas.drawLine(bounds.right + labelOffset - 5, bounds.bottom - labelOffset, bounds.right + labelOffset + 5, bounds.bottom - labelOffset, highlightPaint);
        }

        heightPath.reset();

    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawShape(canvas);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        int viewWidth = getWidth();
        // Five scaled pixels are left free at the bottom of the view.
        int viewHeight = getHeight() - PaintFactory.scaleToPixels(5);
        int dimension = Math.min(viewWidth, viewHeight);

        int padding = this.padding;
        // Depth is 30 scaled pixels below density 2 and 35 from density 2 up: 45 pixels at density
        // 1.5, 105 at density 3.
        labelOffset = (int)(density < 2 ? 30*density : 35*density);
        int arcRadius = (int)(23*density);

        // The front rectangle is inset by the inherited padding, by labelOffset at the top, and by
        // labelOffset/4 on the left plus labelOffset + labelOffset/4 on the right, so the receding
        // faces stay in the square. With dimension 600, padding 20 and labelOffset 105, the width
        // is 600−40−105−52 = 403 and the height is 600−40−105 = 455.
        bounds.set(((viewWidth - dimension) / 2) + padding + labelOffset/4, ((viewHeight - dimension) / 2) + padding + labelOffset,
                ((viewWidth - dimension) / 2) + dimension - padding - labelOffset - labelOffset/4, ((viewHeight - dimension) / 2) + dimension - padding);

        baseArcRect.set(bounds.right - arcRadius, bounds.bottom - arcRadius,
                bounds.right + arcRadius, bounds.bottom + arcRadius);

        //top face
        frontFacePath = new Path();
        // Top face: a parallelogram from the front top edge to the back top edge.
        frontFacePath.moveTo(bounds.left, bounds.top);
        frontFacePath.lineTo(bounds.left + labelOffset, bounds.top - labelOffset);
        frontFacePath.lineTo(bounds.right + labelOffset, bounds.top - labelOffset);
        frontFacePath.lineTo(bounds.right, bounds.top);
        frontFacePath.close();

        //side face
        sideFacePath = new Path();
        // Right face: a parallelogram from the front right edge to the back right edge.
        sideFacePath.moveTo(bounds.right, bounds.top);
        sideFacePath.lineTo(bounds.right + labelOffset, bounds.top - labelOffset);
        sideFacePath.lineTo(bounds.right + labelOffset, bounds.bottom - labelOffset);
        sideFacePath.lineTo(bounds.right, bounds.bottom);
        sideFacePath.close();

        //hidden back edges
        leftEdgePath = new Path();
        // Back-left vertical edge and back bottom edge, the two edges hidden behind the faces.
        leftEdgePath.moveTo(bounds.left + labelOffset, bounds.top - labelOffset);
        leftEdgePath.lineTo(bounds.left + labelOffset, bounds.bottom - labelOffset);
        leftEdgePath.lineTo(bounds.right + labelOffset, bounds.bottom - labelOffset);

        //hidden receding bottom edge
        rightEdgePath = new Path();
        // Receding bottom-left edge, also hidden.
        rightEdgePath.moveTo(bounds.left + labelOffset, bounds.bottom - labelOffset);
        rightEdgePath.lineTo(bounds.left, bounds.bottom);

        //space diagonal
        spaceDiagonalPath = new Path();
        // From the front top-left corner to the back bottom-right vertex.
        spaceDiagonalPath.moveTo(bounds.left, bounds.top);
        spaceDiagonalPath.lineTo(bounds.right + labelOffset, bounds.bottom - labelOffset);

        //face diagonal
        faceDiagonalPath = new Path();
        // Diagonal of the front rectangle, top-left to bottom-right.
        faceDiagonalPath.moveTo(bounds.left, bounds.top);
        faceDiagonalPath.lineTo(bounds.right, bounds.bottom);

        //square base
        basePath = new Path();
        basePath.moveTo(bounds.left, bounds.bottom);
        basePath.lineTo(bounds.left + labelOffset, bounds.bottom - labelOffset);
        basePath.lineTo(bounds.right + labelOffset, bounds.bottom - labelOffset);
        basePath.lineTo(bounds.right, bounds.bottom);
        basePath.close();

        // From the front bottom-left corner across the base to the back bottom-right vertex.
        baseDiagonalPath = new Path();
        baseDiagonalPath.moveTo(bounds.left, bounds.bottom);
        baseDiagonalPath.lineTo(bounds.right + labelOffset, bounds.bottom - labelOffset);

        baseWidth = bounds.right - bounds.left;
        baseHeight = bounds.bottom - bounds.top;
        baseDiagonal = Math.sqrt((bounds.right - bounds.left) * (bounds.right - bounds.left) +
                                 (bounds.bottom - bounds.top) * (bounds.bottom - bounds.top));

        // Angle at the front bottom-right corner between the bottom edge and the face diagonal:
        // the arccos of width over diagonal. For 403 by 455 the diagonal is about 607.8 and the
        // ratio about 0.663. heightAngle is its complement at the top-left corner.
        baseAngle = (float) MathUtils.inverseTrig(TrigFunction.Cos, baseWidth / baseDiagonal);
        heightAngle = 90 - baseAngle;

        //reposition arcs
        baseArcRect.set(bounds.right - arcRadius, bounds.bottom - arcRadius,
                        bounds.right + arcRadius, bounds.bottom + arcRadius);
        heightArcRect.set(bounds.left - arcRadius, bounds.top - arcRadius,
                          bounds.left + arcRadius, bounds.top + arcRadius);

        // On-screen length of baseDiagonalPath: from the front bottom-left corner to the back
        // bottom-right vertex.
        slantEdge = Math.sqrt((bounds.right + labelOffset - bounds.left) * (bounds.right + labelOffset - bounds.left) + labelOffset * labelOffset);
        spaceArcRect.set(bounds.right + labelOffset - arcRadius, bounds.bottom - labelOffset - arcRadius,
                         bounds.right + labelOffset + arcRadius, bounds.bottom - labelOffset*1 + arcRadius);

        // On-screen length of spaceDiagonalPath.
        spaceDiagonal = Math.sqrt((bounds.right + labelOffset - bounds.left) * (bounds.right + labelOffset - bounds.left) +
                                  (bounds.bottom - labelOffset - bounds.top) * (bounds.bottom - labelOffset - bounds.top));

        // Law of cosines in the triangle front top-left, front bottom-left, back bottom-right,
        // whose sides are spaceDiagonal, baseHeight and slantEdge. This is the angle at the back
        // vertex between the space diagonal and the base diagonal.
        spaceDiagonalAngle = (float) Math.toDegrees(Math.acos((spaceDiagonal*spaceDiagonal + slantEdge*slantEdge - baseHeight*baseHeight) / (2*spaceDiagonal*slantEdge)));
        // The same triangle's angle at the front top-left corner, between the space diagonal and
        // the left edge. The left edge and the back edge are both vertical, so it equals the angle
        // at the back vertex between the space diagonal and the vertical edge, which is where it
        // is drawn.
        faceDiagonalAngle = (float) Math.toDegrees(Math.acos((spaceDiagonal*spaceDiagonal + baseHeight*baseHeight - slantEdge*slantEdge) / (2*spaceDiagonal*baseHeight)));
    }

    @Override
    public void setMode(int property) {
        // property is an ordinal into SolidQuantity2.values(); an index outside that range throws
        // ArrayIndexOutOfBoundsException.
        mode = SolidQuantity2.values()[property];
        invalidate();
    }
}
