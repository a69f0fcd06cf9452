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
import app.triangle.PrismProperty;

/**
 * Custom view for displaying a prism diagram with a variety of measurement properties.
 * Uses {@link #setMode(int)} to control which properties are highlighted.
 */
public class PyramidView5 extends BaseDiagramView {
    // ===== Paint objects =====
    protected Paint outlinePaint = PaintFactory.createStrokePaint();
    protected Paint fillPaint = PaintFactory.createAccentLabelPaint();
    protected Paint measurePaint;
    protected Paint labelPaint;
    protected Paint highlightPaint;
    protected Paint edgePaint;
    protected Paint accentPaint;

    protected final float density;  // Screen density for pixel scaling

    // ===== Reusable drawing objects (allocated once, updated in onSizeChanged) =====
    protected Rect boundsRect = new Rect();        // Main bounding rectangle
    protected RectF cornerArcRect = new RectF();   // Arc bounding rect for bottom-right corner marks
    protected RectF topLeftArcRect = new RectF();  // Arc bounding rect for top-left corner marks
    protected RectF rightArcRect = new RectF();    // Arc bounding rect for the angle marks at the apex point
    PointF apex;  // Computed apex point for lines
    float halfWidth;
    int depthOffset;
    Path topFacePath;           // Path for the top face outline
    Path centerEdgePath;        // Path for the center vertical edge
    Path baseEdgePath;          // Path for the base edges
    Path spaceDiagonalPath;     // Path for the space diagonal line
    Path faceDiagonalPath;      // Path for the face diagonal line
    Path baseTrianglePath;      // Path for the base triangle
    Path slantPath;
    Path centerLinePath;
    Path baseHeightPath;
    Path baseLinePath;
    Path heightLinePath;

    double rectWidth;           // Width of the bounding rectangle
    double rectHeight;          // Height of the bounding rectangle
    double diagonalLength;      // Face diagonal length
    double edgeLengthA;         // Distance from the apex point to the top-left corner
    double edgeLengthB;         // Horizontal distance from the apex point to the left edge
    float baseAngle;            // Angle between edge A and edge B
    float sideAngle;            // Angle between edge A and height
    float diagonalAngle;        // Angle between face diagonal and bottom edge
    float complementAngle;      // Complement of diagonalAngle (90° - diagonalAngle)

    private PrismProperty mode;  // Current display mode

    public PyramidView5(Context context, ExpressionSource expression) {
        super(context);
        measurePaint = PaintFactory.createOrangeStrokePaint();
        labelPaint = PaintFactory.createCenteredWhitePaint();
        highlightPaint = PaintFactory.createCaptionFillPaint();
        edgePaint = PaintFactory.createDashedAccentStrokePaint();
        accentPaint = PaintFactory.createDashedOrangeStrokePaint();

        // Screen density for scaling pixel values
        density = getContext().getResources().getDisplayMetrics().density;

        // Unused allocation
        new RectF();
    }

    private void drawDiagram(Canvas canvas) {
        // mode is null until setMode runs, so every comparison is false and the default-colored
        // diagram with the d label is drawn. All paths come from onSizeChanged, which must have
        // run first.
        if (mode == PrismProperty.Area || mode == PrismProperty.Volume) {
            // Draw front and top face highlighted
            canvas.drawRect(boundsRect, highlightPaint);
            // Fill is drawn first, then stroke, so the outline stays on top of the fill.
            canvas.drawRect(boundsRect, measurePaint);
            canvas.drawPath(topFacePath, highlightPaint);
            canvas.drawPath(topFacePath, measurePaint);

            // Draw edges
            canvas.drawPath(centerEdgePath, accentPaint);
            canvas.drawPath(baseEdgePath, accentPaint);
        } else {
            // Draw the top face with default colors
            canvas.drawPath(topFacePath, fillPaint);
            canvas.drawPath(topFacePath, outlinePaint);

            if (mode == PrismProperty.FaceArea) {
                // Fill front face with highlight color
                canvas.drawRect(boundsRect, highlightPaint);
                canvas.drawRect(boundsRect, measurePaint);
            } else {
                // Fill front face with default color
                canvas.drawRect(boundsRect, fillPaint);
                canvas.drawRect(boundsRect, outlinePaint);
            }

            if (mode == PrismProperty.BaseArea) {
                canvas.drawRect(boundsRect, outlinePaint);
                canvas.drawLine(boundsRect.left, boundsRect.bottom, boundsRect.right, boundsRect.bottom, measurePaint);
            }

            // Draw base triangle
            if (mode == PrismProperty.BaseArea) {
                // This is drawn after the front face so the base triangle shows over it.
                canvas.drawPath(baseTrianglePath, highlightPaint);
                canvas.drawPath(baseTrianglePath, measurePaint);
            }
            if (mode == PrismProperty.BasePerimeter) {
                canvas.drawPath(baseTrianglePath, measurePaint);
            }

            // Draw edges
            canvas.drawPath(centerEdgePath, edgePaint);
            canvas.drawPath(baseEdgePath, edgePaint);
        }

        // Draw corner angle marks
        if (mode == PrismProperty.FaceDiagonalAndBaseAngle) {
            // Draw arc at the bottom-right corner starting at 180°, sweeping the diagonal angle
            canvas.drawPath(faceDiagonalPath, edgePaint);
            // 180° points left along the bottom edge, so sweeping diagonalAngle clockwise ends on
            // the face diagonal to the top-left corner.
            canvas.drawArc(cornerArcRect, 180, diagonalAngle, true, accentPaint);
            // Label gamma (γ) at bottom right
            canvas.drawText("γ", boundsRect.right - 15 * density, boundsRect.bottom - 5 * density, textPaint);
            canvas.drawTextOnPath("d₂", faceDiagonalPath, 0, -5 * density, labelPaint);

        } else if (mode == PrismProperty.FaceDiagonalAndHeightAngle) {
            // Draw arc for top-left corner mark
            canvas.drawPath(faceDiagonalPath, edgePaint);
            // 90° points straight down the left edge. The start 90 - complementAngle equals
            // diagonalAngle, so the sweep runs from the face diagonal to the left edge.
            canvas.drawArc(topLeftArcRect, 90 - complementAngle, complementAngle, true, accentPaint);
            // Label delta (δ) at top left
            canvas.drawText("δ", boundsRect.left + 5 * density, boundsRect.top + 18 * density, textPaint);
            canvas.drawTextOnPath("d₂", faceDiagonalPath, 0, -5 * density, labelPaint);

        } else if (mode == PrismProperty.SpaceDiagonalAndHeightAngle) {
            // The arc starts on the ray toward the apex and sweeps sideAngle down to the left
            // edge.
            canvas.drawArc(topLeftArcRect, 90 - sideAngle, sideAngle, true, accentPaint);
            // Label beta (β) at top left
            canvas.drawText("β", boundsRect.left + 5 * density, boundsRect.top + 18 * density, textPaint);

        }

        // Draw angle arc at the apex point
        if (mode == PrismProperty.SpaceDiagonalAndBaseAngle) {
            // Canvas angles run clockwise from the +x axis with y down, so -90 points straight up.
            // The upward vertical at the apex is parallel to the left side. The ray to the
            // top-left corner therefore lies sideAngle counterclockwise of it, and the ray to the
            // bottom-left corner a further baseAngle. Sweeping baseAngle clockwise from there
            // fills the angle between the two rays.
            canvas.drawArc(rightArcRect, -90 - sideAngle - baseAngle, baseAngle, true, accentPaint);
            // Label alpha (α) near the arc
            canvas.drawText("α", apex.x - 15 * density, boundsRect.bottom - depthOffset / 2, textPaint);
        } else {
            // Draw the same arc dashed in other modes
            canvas.drawArc(rightArcRect, -90 - sideAngle - baseAngle, baseAngle, true, edgePaint);
        }

        // Draw face diagonal or the space diagonal label
        if (mode == PrismProperty.FaceDiagonal) {
            canvas.drawPath(faceDiagonalPath, accentPaint);
            canvas.drawTextOnPath("d₂", faceDiagonalPath, 0, -5 * density, labelPaint);
        } else if (mode != PrismProperty.FaceDiagonalAndBaseAngle && mode != PrismProperty.FaceDiagonalAndHeightAngle) {
            canvas.drawTextOnPath("d", spaceDiagonalPath, 0, -5 * density, labelPaint);
        }

        // Draw space diagonal
        if (mode == PrismProperty.SpaceDiagonal) {
            canvas.drawPath(spaceDiagonalPath, accentPaint);
        } else {
            canvas.drawPath(spaceDiagonalPath, edgePaint);
        }

        // Draw height/base edge markers
        if (mode == PrismProperty.SideLength) {
            canvas.drawPath(baseLinePath, measurePaint);
        } else if (mode == PrismProperty.Height) {
            canvas.drawPath(heightLinePath, measurePaint);
        }

        // Draw base height line
        if (mode == PrismProperty.BaseHeight) {
            canvas.drawPath(baseHeightPath, accentPaint);
            canvas.drawTextOnPath("h₁", baseHeightPath, 0, 10 * density, labelPaint);
        } else {
            canvas.drawPath(baseHeightPath, edgePaint);
        }

        // draw the center line always
        canvas.drawPath(centerLinePath, edgePaint);

        // Labels
        canvas.drawTextOnPath("a", baseLinePath, 15 * density, -5 * density, labelPaint);
        canvas.drawTextOnPath("H", heightLinePath, 0, 15 * density, labelPaint);
    }

    /**
     * Custom drawing method - draws the triangular prism.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawDiagram(canvas);
    }

    /**
     * Called when the view's size changes.
     * Computes the drawing bounds, paths and angles for the new size.
     */
    @Override
    protected void onSizeChanged(int viewWidth, int viewHeight, int oldWidth, int oldHeight) {
        super.onSizeChanged(viewWidth, viewHeight, oldWidth, oldHeight);

        int defaultPadding = 5;  // Space reserved below the drawing

        int effectiveWidth = getWidth();
        int effectiveHeight = getHeight();
        // Height is reduced before the square size is taken, so the reserved strip stays below the
        // diagram.
        effectiveHeight -= PaintFactory.scaleToPixels(defaultPadding);

        // A square side keeps the drawing's proportions in either orientation.
        int drawSize = Math.min(effectiveWidth, effectiveHeight);

        // Bounds use a horizontal inset of depthOffset / 4 per side and an extra depthOffset at
        // the top, leaving room for the top-face peak at top - depthOffset. depthOffset is 30 ×
        // density below density 2, else 35 × density. Example: a 400 × 390 area with padding 10
        // and depthOffset 70 gives bounds 32, 80, 368, 380.
        int padding = basePadding;  // Scaled padding

        // Depth offset used for the 3D effect
        depthOffset = (int) (density * (density < 2 ? 30 : 35));

        // Set corner arc bounds (smaller arc for bottom-right corner mark)
        int arcRadius = (int) (23 * density);  // Small radius for angle marks

        // Calculate drawing bounds
        boundsRect.set(
                ((effectiveWidth - drawSize) / 2) + padding + (depthOffset / 4),
                ((effectiveHeight - drawSize) / 2) + padding + depthOffset,
                ((effectiveWidth - drawSize) / 2) + drawSize - padding - (depthOffset / 4),
                ((effectiveHeight - drawSize) / 2) + drawSize - padding
        );
        cornerArcRect.set(
                boundsRect.right - arcRadius,
                boundsRect.bottom - arcRadius,
                boundsRect.right + arcRadius,
                boundsRect.bottom + arcRadius
        );
        // Integer division happens before the float assignment, so an odd width such as 337 gives
        // 168, not 168.5.
        halfWidth = (boundsRect.right - boundsRect.left) / 2;

        topFacePath = new Path();

        // Calculate top face coordinates
        topFacePath.moveTo(boundsRect.left, boundsRect.top);
        topFacePath.lineTo(boundsRect.left + halfWidth, boundsRect.top - depthOffset);
        topFacePath.lineTo(boundsRect.right, boundsRect.top);
        topFacePath.close();

        // draw the vertical center line
        centerEdgePath = new Path();
        centerEdgePath.moveTo(boundsRect.left + halfWidth, boundsRect.top - depthOffset);
        centerEdgePath.lineTo(boundsRect.left + halfWidth, boundsRect.bottom - depthOffset);

        baseEdgePath = new Path();
        // draw the base line
        baseEdgePath.moveTo(boundsRect.left, boundsRect.bottom);
        baseEdgePath.lineTo(boundsRect.left + halfWidth, boundsRect.bottom - depthOffset);
        baseEdgePath.lineTo(boundsRect.right, boundsRect.bottom);

        // pre-compute apex point for lines
        apex = new PointF();
        // The apex is the midpoint of the back-right base edge, between the back vertex (left +
        // halfWidth, bottom - depthOffset) and the bottom-right corner. depthOffset / 2 is integer
        // division, so an odd offset such as 105 puts apex.y at bottom - 53.
        apex.set(
                boundsRect.left + halfWidth + ((boundsRect.right - boundsRect.left - halfWidth) / 2),
                boundsRect.bottom - depthOffset + depthOffset / 2
        );

        spaceDiagonalPath = new Path();
        spaceDiagonalPath.moveTo(boundsRect.left, boundsRect.top);
        spaceDiagonalPath.lineTo(apex.x, apex.y);

        faceDiagonalPath = new Path();
        faceDiagonalPath.moveTo(boundsRect.left, boundsRect.top);
        faceDiagonalPath.lineTo(boundsRect.right, boundsRect.bottom);

        baseTrianglePath = new Path();
        baseTrianglePath.moveTo(boundsRect.left, boundsRect.bottom);
        baseTrianglePath.lineTo(boundsRect.left + halfWidth, boundsRect.bottom - depthOffset);
        baseTrianglePath.lineTo(boundsRect.right, boundsRect.bottom);
        baseTrianglePath.close();

        slantPath = new Path();
        slantPath.moveTo(boundsRect.left, boundsRect.bottom);
        slantPath.lineTo(boundsRect.right + depthOffset, boundsRect.bottom - depthOffset);

        // Width and height for angle calculation
        rectWidth = (boundsRect.right - boundsRect.left);
        rectHeight = (boundsRect.bottom - boundsRect.top);

        // Face diagonal length: sqrt(width² + height²)
        diagonalLength = Math.sqrt(
                (boundsRect.right - boundsRect.left) * (boundsRect.right - boundsRect.left)
                        + (boundsRect.bottom - boundsRect.top) * (boundsRect.bottom - boundsRect.top));

        // Diagonal angle: angle between diagonal and bottom side
        // cos(angle) = rectWidth / diagonalLength
        diagonalAngle = (float) MathUtils.inverseTrig(TrigFunction.Cos, rectWidth / diagonalLength);

        // Complement angle (90° - diagonal angle)
        complementAngle = 90 - diagonalAngle;

        // Arc bounds for the angle marks
        cornerArcRect.set(
                boundsRect.right - arcRadius,
                boundsRect.bottom - arcRadius,
                boundsRect.right + arcRadius,
                boundsRect.bottom + arcRadius
        );
        topLeftArcRect.set(
                boundsRect.left - arcRadius,
                boundsRect.top - arcRadius,
                boundsRect.left + arcRadius,
                boundsRect.top + arcRadius
        );
        double s3d = Math.sqrt(
                (boundsRect.right + depthOffset - boundsRect.left) * (boundsRect.right + depthOffset - boundsRect.left)
                        + depthOffset * depthOffset
        );
        rightArcRect.set(
                boundsRect.right + depthOffset - arcRadius,
                boundsRect.bottom - depthOffset - arcRadius,
                boundsRect.right + depthOffset + arcRadius,
                boundsRect.bottom - depthOffset * 1 + arcRadius
        );
        double s3df = Math.sqrt(
                (boundsRect.right + depthOffset - boundsRect.left) * (boundsRect.right + depthOffset - boundsRect.left)
                        + (boundsRect.bottom - depthOffset - boundsRect.top) * (boundsRect.bottom - depthOffset - boundsRect.top)
        );


        // --- Edge lengths ---
        // Distance from the apex point to the top-left corner
        edgeLengthA = Math.sqrt((apex.x - boundsRect.left) * (apex.x - boundsRect.left)
                + ((boundsRect.bottom - (depthOffset / 2)) - boundsRect.top) * ((boundsRect.bottom - (depthOffset / 2)) - boundsRect.top));

        // Horizontal distance from the apex point to the left edge
        edgeLengthB = Math.sqrt((apex.x - boundsRect.left) * (apex.x - boundsRect.left)
                + ((boundsRect.bottom - (depthOffset / 2)) - boundsRect.bottom) * ((boundsRect.bottom - (depthOffset / 2)) - boundsRect.bottom));

        // line from the bottom-left corner to the apex point
        centerLinePath = new Path();
        centerLinePath.moveTo(boundsRect.left, boundsRect.bottom);
        // This is a median of the base triangle, from the bottom-left corner to the apex, the
        // midpoint of the opposite edge.
        centerLinePath.lineTo(apex.x, apex.y);

        // base width line on bottom
        baseLinePath = new Path();
        baseLinePath.moveTo(boundsRect.left, boundsRect.bottom);
        baseLinePath.lineTo(boundsRect.right, boundsRect.bottom);

        // height line on right side of object
        heightLinePath = new Path();
        heightLinePath.moveTo(boundsRect.right, boundsRect.bottom);
        heightLinePath.lineTo(boundsRect.right, boundsRect.top);

        // base height
        baseHeightPath = new Path();
        baseHeightPath.moveTo(boundsRect.left + halfWidth, boundsRect.bottom);
        // h₁ runs from the front-edge midpoint straight back to the back vertex of the base
        // triangle.
        baseHeightPath.lineTo(boundsRect.left + halfWidth, boundsRect.bottom - depthOffset);

        // Angle between edge A and edge B, using the law of cosines:
        // cos(angle) = (edgeA² + edgeB² - height²) / (2 * edgeA * edgeB)
        double cosBaseAngle = (edgeLengthA * edgeLengthA + edgeLengthB * edgeLengthB - rectHeight * rectHeight)
                / (2 * edgeLengthA * edgeLengthB);
        // The triangle here is top-left corner, bottom-left corner and apex. edgeLengthA and
        // edgeLengthB meet at the apex, opposite rectHeight, so this is the apex angle. A zero
        // edge length gives a zero divisor and a NaN angle.
        baseAngle = (float) Math.toDegrees(Math.acos(cosBaseAngle));

        // Calculate side angle between Edge A and right side height (H)
        double cosSideAngle = (edgeLengthA * edgeLengthA + rectHeight * rectHeight - edgeLengthB * edgeLengthB)
                / (2 * edgeLengthA * rectHeight);
        // This is the angle at the top-left corner between edgeLengthA and the left side, opposite
        // edgeLengthB. baseAngle, sideAngle and the bottom-left angle sum to 180°.
        sideAngle = (float) Math.toDegrees(Math.acos(cosSideAngle));


        rightArcRect.set(
                apex.x - arcRadius,
                boundsRect.bottom - (depthOffset / 2) - arcRadius,
                apex.x + arcRadius,
                boundsRect.bottom - (depthOffset / 2) + arcRadius
        );

    }

    // Selects the highlighted property
    @Override
    public void setMode(int modeValue) {
        // modeValue is a PrismProperty ordinal. A value outside 0..values().length - 1 throws
        // ArrayIndexOutOfBoundsException.
        this.mode = PrismProperty.values()[modeValue];
        invalidate();
    }
}
