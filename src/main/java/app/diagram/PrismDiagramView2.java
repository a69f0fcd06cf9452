/*
 * Draws a cuboid in oblique projection and highlights the edge, face, diagonal or angle that
 * matches the selected CuboidVariable. onSizeChanged sizes a rectangle (bounds) and treats a copy
 * of it shifted up and right by offset as the far side. From these two rectangles it builds every
 * face, edge and diagonal Path, and it derives two corner angles with the law of cosines.
 * drawDiagram reads that geometry in a fixed order: faces, angle wedges, diagonals, then the a, b
 * and c labels and measurement marks. setMode only stores the variable and requests a redraw.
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
import app.triangle.CuboidVariable;
import app.triangle.ExpressionSource;

public class PrismDiagramView2 extends BaseDiagramView
{
    protected Paint strokePaint = PaintFactory.createStrokePaint();
    protected Paint solidPaint = PaintFactory.createAccentLabelPaint();
    protected Paint hiddenPaint;
    // ideal for path text
    protected Paint labelPaint;
    protected Paint highlightPaint;

    protected Paint outlinePaint;
    // dashes connecting labels
    protected Paint dashPaint;
    /**
     * Display density, used to scale offset, the corner size and label distances from dp to
     * pixels.
     */
    protected final float density;

    /**
     * Selected variable; null until setMode is called, in which case the plain face branch is
     * drawn with no highlight.
     */
    private CuboidVariable mode;

    /**
     * Rectangle from which all other geometry is built; the far copy sits offset px to the right
     * and offset px higher.
     */
    protected Rect bounds;
    protected RectF cornerRectTopLeft;
    protected RectF cornerRectBottom;
    /**
     * Square of half side triangleHeight centered on bounds' bottom-right corner;
     * cornerRectTopLeft is the same around the top-left corner.
     */
    protected RectF cornerRectBottomRight;

    // path for the top face of the prism
    Path frontFacePath;
    // path for the side face of the prism
    Path rightFacePath;
    // path for the left face of the prism
    Path leftFacePath;
    // path for the left edge of the prism
    Path leftEdgePath;
    // path for the diagonal running from the top left through the front face on the other corner
    Path spaceDiagonalPath;
    // path for a diagonal across the back face
    Path faceADiagonalPath;
    // path for a diagonal across the side face
    Path faceBDiagonalPath;
    /**
     * Closed parallelogram of the bottom face, joining bounds' bottom edge to the shifted bottom
     * edge.
     */
    Path baseEdgePath;
    /**
     * From bounds' bottom-left to the shifted bottom-right corner, labelled d₁.
     */
    Path baseDiagonalPath;
    /**
     * Closed parallelogram over the right face, the same corners as rightFacePath but starting at
     * the bottom; used for the FaceBArea highlight.
     */
    Path sideBPath;
    
    /**
     * Projection depth in pixels, meaning how far the far copy is shifted right and up.
     */
    int offset;
    
    /**
     * Screen width and height of bounds, not model dimensions.
     */
    double width;
    double height;
    /**
     * Screen length from bounds' bottom-left to the shifted bottom-right corner, the same segment
     * as baseDiagonalPath.
     */
    double faceDiagonal;
    /**
     * Diagonal of bounds itself, the length of faceADiagonalPath.
     */
    double baseDiagonal;
    /**
     * Screen length of spaceDiagonalPath.
     */
    double spaceDiagonal;
    float baseAngle;
    // angle between the face b diagonal and the space diagonal
    float vertexAngleA;
    /**
     * Angle between the space diagonal and the vertical, in degrees; drawn as a wedge that ends
     * pointing straight up from the shifted bottom-right corner.
     */
    float vertexAngleB;
    
    public PrismDiagramView2(Context context, ExpressionSource expression)
    {
        super(context);
        
        hiddenPaint = PaintFactory.createOrangeStrokePaint();
        labelPaint = PaintFactory.createCenteredWhitePaint();
        highlightPaint = PaintFactory.createCaptionFillPaint();
        outlinePaint = PaintFactory.createAccentStrokePaint();
        dashPaint = PaintFactory.createDashedOrangeStrokePaint();
               
        density = getContext().getResources().getDisplayMetrics().density;

        // Geometry holders start empty and are filled in onSizeChanged.
        bounds = new Rect();
        cornerRectBottomRight = new RectF();
        cornerRectTopLeft = new RectF();
        cornerRectBottom = new RectF();
        RectF leftCornerRect = new RectF();
    }

    /**
     * Area and Volume fill every visible face orange and dash the hidden edges; the other modes
     * draw the faces plain and highlight at most one. Both branches draw the two angle wedges, and
     * diagonals and labels are layered on top.
     */
    private void drawDiagram(Canvas canvas) 
    {
        if (mode != CuboidVariable.Area
                && mode != CuboidVariable.Volume) {
            // paths representing side faces
            canvas.drawPath(frontFacePath, solidPaint);
            // Each face is filled and then stroked, so the outline is not covered by its own fill.
            canvas.drawPath(frontFacePath, strokePaint);

            canvas.drawPath(rightFacePath, solidPaint);
            canvas.drawPath(rightFacePath, strokePaint);

            if (mode == CuboidVariable.FaceAArea) {
                // fill the back face
                canvas.drawRect(bounds, highlightPaint);
                canvas.drawRect(bounds, hiddenPaint);
            } else {
                // paint back face
                canvas.drawRect(bounds, solidPaint);
                canvas.drawRect(bounds, strokePaint);
            }

            // base face
            if (mode == CuboidVariable.BaseArea) {
                // The bottom face overlaps the lower strip of bounds, so its fill covers part of
                // that rectangle's outline; the next two calls redraw it.
                canvas.drawPath(baseEdgePath, highlightPaint);
                canvas.drawPath(baseEdgePath, hiddenPaint);

                // redraw the back face outline
                canvas.drawRect(bounds, strokePaint);

                // highlight the bottom edge again
                canvas.drawLine(bounds.left, bounds.bottom, bounds.right, bounds.bottom, hiddenPaint);
            }

            if (mode == CuboidVariable.FaceBArea) {
                canvas.drawPath(sideBPath, highlightPaint);
                canvas.drawPath(sideBPath, hiddenPaint);
            }

            // Hidden edges of the far copy: its left and bottom edges plus the depth edge at the
            // bottom-left.
            canvas.drawPath(leftFacePath, outlinePaint);
            canvas.drawPath(leftEdgePath, outlinePaint);

            // Pie wedges (useCenter true) at the shifted bottom-right corner. The second spans
            // vertexAngleB and ends at 270°, straight up; the first spans vertexAngleA just before
            // it, so the two sit side by side around the space diagonal.
            canvas.drawArc(cornerRectBottom, 270 - vertexAngleB - vertexAngleA, vertexAngleA, true, outlinePaint);
            canvas.drawArc(cornerRectBottom, 270 - vertexAngleB, vertexAngleB, true, outlinePaint);
        } else {
            canvas.drawRect(bounds, highlightPaint);
            canvas.drawRect(bounds, hiddenPaint);

            // reconstruct surface areas
            canvas.drawPath(frontFacePath, highlightPaint);
            canvas.drawPath(frontFacePath, hiddenPaint);

            canvas.drawPath(rightFacePath, highlightPaint);
            canvas.drawPath(rightFacePath, hiddenPaint);

            canvas.drawPath(leftFacePath, dashPaint);
            canvas.drawPath(leftEdgePath, dashPaint);

            canvas.drawArc(cornerRectBottom, 270 - vertexAngleB - vertexAngleA, vertexAngleA, true, outlinePaint);
            canvas.drawArc(cornerRectBottom, 270 - vertexAngleB, vertexAngleB, true, outlinePaint);
        }

        if (mode == CuboidVariable.SpaceDiagonalAndBaseAngle) {
            // In the angle modes, one wedge is repainted dashed over its outlined copy and the
            // Greek symbol is added with symbolPaint.
            canvas.drawArc(cornerRectBottom, 270 - vertexAngleB - vertexAngleA, vertexAngleA, true, dashPaint);

            canvas.drawText("α", bounds.right + offset - (15 * density), bounds.bottom - offset, symbolPaint);
        } else if (mode == CuboidVariable.SpaceDiagonalAndHeightAngle) {
            canvas.drawArc(cornerRectBottom, 270 - vertexAngleB, vertexAngleB, true, dashPaint);

            canvas.drawText("β", bounds.right + offset - (10 * density), bounds.bottom - offset - (10 * density), symbolPaint);
        }

        // cube lines
        if (mode == CuboidVariable.BaseDiagonal) {
            canvas.drawPath(baseDiagonalPath, dashPaint);

            canvas.drawTextOnPath("d₁", baseDiagonalPath, 0, -5 * density, labelPaint);
        } else {
            canvas.drawPath(baseDiagonalPath, outlinePaint);
        }

        if (mode == CuboidVariable.SpaceDiagonal) {
            canvas.drawPath(spaceDiagonalPath, dashPaint);
        } else {
            canvas.drawPath(spaceDiagonalPath, outlinePaint);
        }
        // The d label is written on the space diagonal in every mode; only its stroke changes.
        canvas.drawTextOnPath("d", spaceDiagonalPath, 0, -5 * density, labelPaint);

        if (mode == CuboidVariable.FaceADiagonal) {
            canvas.drawPath(faceADiagonalPath, dashPaint);

            canvas.drawTextOnPath("d₂", faceADiagonalPath, 0, -5 * density, labelPaint);
        } else {
            canvas.drawPath(faceADiagonalPath, outlinePaint);
        }

        if (mode == CuboidVariable.FaceBDiagonal) {
            canvas.drawPath(faceBDiagonalPath, dashPaint);

            canvas.drawTextOnPath("d₃", faceBDiagonalPath, 0, -5 * density, labelPaint);
        } else {
            canvas.drawPath(faceBDiagonalPath, outlinePaint);
        }
        
        // Label path along bounds' bottom edge, edge a.
        Path path = new Path(); 
        path.moveTo(bounds.left, bounds.bottom);
        path.lineTo(bounds.right, bounds.bottom);
        
        if(mode == CuboidVariable.SideA)
        {
            // horizontal measurement line
            canvas.drawLine(bounds.left, bounds.bottom, bounds.right, bounds.bottom, hiddenPaint);
            // End ticks reach 5 px above and below each end of the edge; these are raw pixels, not
            // scaled by density.
            canvas.drawLine(bounds.right, bounds.bottom - 5, bounds.right, bounds.bottom + 5, hiddenPaint);
            canvas.drawLine(bounds.left, bounds.bottom - 5, bounds.left, bounds.bottom + 5, hiddenPaint);
        }
        else if(mode == CuboidVariable.SideB)
        {
            // Side b is the depth edge from bounds' bottom-right to the shifted bottom-right.
            canvas.drawLine(bounds.right, bounds.bottom, bounds.right + offset, bounds.bottom - offset, hiddenPaint);
        }
        
        canvas.drawTextOnPath("a", path, 0, -5 * density, labelPaint);
        
        // path is reassigned for edge b and then for edge c, so each label rides its own segment.
        path = new Path(); 
        path.moveTo(bounds.right, bounds.bottom);
        path.lineTo(bounds.right + offset, bounds.bottom - offset);
        // A positive offset puts the b label 16 dp below the depth edge.
        canvas.drawTextOnPath("b", path, 0, 16 * density, labelPaint);

        path = new Path(); 
        // Edge c runs upward along the shifted right edge, so its label reads bottom to top.
        path.moveTo(bounds.right + offset, bounds.bottom - offset);
        path.lineTo(bounds.right + offset, bounds.top - offset);
        
        // height line
        canvas.drawTextOnPath("c", path, 0, 13 * density, labelPaint);
        
        if(mode == CuboidVariable.Height)
        {
            // In Height mode edge c is stroked orange with 5 px horizontal ticks at both ends.
            canvas.drawPath(path, this.hiddenPaint);
            
            canvas.drawLine(bounds.right + offset - 5, bounds.top - offset, bounds.right + offset + 5, bounds.top - offset, hiddenPaint);
            canvas.drawLine(bounds.right + offset - 5, bounds.bottom - offset, bounds.right + offset + 5, bounds.bottom - offset, hiddenPaint);
        }
        
        path.reset();
    }

    @Override
    protected void onDraw(Canvas canvas) 
    {
        super.onDraw(canvas);
        this.drawDiagram(canvas);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) 
    {
        super.onSizeChanged(w, h, oldw, oldh);
        
        // Takes the largest centered square that fits the view and shrinks it by padding on each
        // side.
        int width = this.getWidth();
        int height = this.getHeight();
        int size = Math.min(width, height);
        int inset = this.padding;
        
        // sizes of the corner triangles
        int triangleHeight = (int)(23 * density);
        
        // Depth grows with density: 1.5 gives 37 px (25 × 1.5 truncated) and 3 gives 90 px. The
        // bounds set below start offset/4 in from the square's left and offset down from its top,
        // and end offset + offset/4 short of its right. That way the shifted copy reaches the
        // square's top edge and the figure keeps equal side margins.
        offset = (int)(density < 2 ? 25 * density : 30 * density);
        
        // back face
        bounds.set
        (
            inset + (width - size) / 2 + offset/4,
            inset + (height - size) / 2 + offset,
            -inset + (width - size) / 2  + size - offset - offset/4,
            -inset + (height - size) / 2 + size
        );
        
        // corner rect is for a triangle positioned inside the corner
        cornerRectBottomRight.set
        (
            bounds.right - triangleHeight,
            bounds.bottom - triangleHeight,
            bounds.right + triangleHeight,
            bounds.bottom + triangleHeight
        );
        
        // top face
        frontFacePath = new Path(); 
        frontFacePath.moveTo(bounds.left, bounds.top);
        frontFacePath.lineTo(bounds.left + offset, bounds.top - offset);
        frontFacePath.lineTo(bounds.right + offset, bounds.top - offset);
        frontFacePath.lineTo(bounds.right, bounds.top);
        frontFacePath.close();

        rightFacePath = new Path(); 
        rightFacePath.moveTo(bounds.right, bounds.top);
        rightFacePath.lineTo(bounds.right + offset, bounds.top - offset);
        rightFacePath.lineTo(bounds.right + offset, bounds.bottom - offset);
        rightFacePath.lineTo(bounds.right, bounds.bottom);
        rightFacePath.close();
        
        // Open polyline, not closed: shifted top-left down to shifted bottom-left, then across to
        // shifted bottom-right.
        leftFacePath = new Path(); 
        leftFacePath.moveTo(bounds.left + offset, bounds.top - offset);
        leftFacePath.lineTo(bounds.left + offset, bounds.bottom - offset);
        leftFacePath.lineTo(bounds.right + offset, bounds.bottom - offset);
        
        
        leftEdgePath = new Path(); 
        leftEdgePath.moveTo(bounds.left + offset, bounds.bottom - offset);
        leftEdgePath.lineTo(bounds.left, bounds.bottom);
        
        spaceDiagonalPath = new Path();
        spaceDiagonalPath.moveTo(bounds.left, bounds.top);
        spaceDiagonalPath.lineTo(bounds.right + offset, bounds.bottom - offset);
        
        faceADiagonalPath = new Path();
        faceADiagonalPath.moveTo(bounds.left, bounds.top);
        faceADiagonalPath.lineTo(bounds.right, bounds.bottom);
        
        
        baseEdgePath = new Path();
        baseEdgePath.moveTo(bounds.left, bounds.bottom);
        baseEdgePath.lineTo(bounds.left + offset, bounds.bottom - offset);
        baseEdgePath.lineTo(bounds.right + offset, bounds.bottom - offset);
        baseEdgePath.lineTo(bounds.right, bounds.bottom);
        baseEdgePath.close();
        
        baseDiagonalPath = new Path();
        baseDiagonalPath.moveTo(bounds.left, bounds.bottom);
        baseDiagonalPath.lineTo(bounds.right + offset, bounds.bottom - offset);
        
        this.width = bounds.right - bounds.left;
        this.height = bounds.bottom - bounds.top;
        // Pythagoras on bounds in int arithmetic before the root: a 200 × 150 rectangle gives 250.
        baseDiagonal = Math.sqrt((bounds.right - bounds.left) * (bounds.right - bounds.left) + (bounds.bottom - bounds.top) * (bounds.bottom - bounds.top));
        baseAngle = (float)Math.toDegrees(Math.acos((bounds.right - bounds.left) / baseDiagonal));
        // The value kept is MathUtils.inverseTrig for cosine on width over the diagonal, 0.8 in
        // the example above.
        baseAngle = (float)MathUtils.inverseTrig(TrigFunction.Cos, (bounds.right - bounds.left) / baseDiagonal);
        
        cornerRectBottomRight.set
        (
            bounds.right - triangleHeight,
            bounds.bottom - triangleHeight,
            bounds.right + triangleHeight,
            bounds.bottom + triangleHeight
        );
        
        cornerRectTopLeft.set
        (
            bounds.left - triangleHeight,
            bounds.top - triangleHeight,
            bounds.left + triangleHeight,
            bounds.top + triangleHeight
        );
        
        // Horizontal run is the bounds width plus offset and vertical run is offset, matching
        // baseDiagonalPath.
        faceDiagonal = Math.sqrt((bounds.right + offset - bounds.left) * (bounds.right + offset - bounds.left) + offset * offset);
        
        // corner rect at the bottom front
        cornerRectBottom.set
        (
            bounds.right + offset - triangleHeight,
            bounds.bottom - offset - triangleHeight,
            bounds.right + offset + triangleHeight,
            bounds.bottom - offset * 1 + triangleHeight
        );
        
        // Run is width + offset and drop is height − offset, matching spaceDiagonalPath. Together
        // with height and faceDiagonal it closes the triangle bounds' top-left, bounds'
        // bottom-left, shifted bottom-right. The law of cosines below then gives vertexAngleA
        // opposite height and vertexAngleB opposite faceDiagonal. Example: width 200, height 200
        // and offset 50 give faceDiagonal ≈ 254.9, spaceDiagonal ≈ 291.5, vertexAngleB ≈ 59.0° and
        // vertexAngleA ≈ 42.3°.
        spaceDiagonal = Math.sqrt((bounds.right + offset - bounds.left) * (bounds.right + offset - bounds.left) + (bounds.bottom - offset - bounds.top) * (bounds.bottom - offset - bounds.top));
        
        // angle between the side diagonal and the hypotenuse of the cube
        vertexAngleA = (float)Math.toDegrees(Math.acos((spaceDiagonal * spaceDiagonal + faceDiagonal * faceDiagonal - this.height * this.height) / (2 * spaceDiagonal * faceDiagonal)));
        // angle between the hypotenuse of the cube and the front face vertical
        vertexAngleB = (float)Math.toDegrees(Math.acos((spaceDiagonal * spaceDiagonal + this.height * this.height - faceDiagonal * faceDiagonal) / (2 * spaceDiagonal * this.height)));
                
        // Diagonal of the right face from bounds' bottom-right to the shifted top-right, labelled
        // d₃.
        faceBDiagonalPath = new Path();
        faceBDiagonalPath.moveTo(bounds.right, bounds.bottom);
        faceBDiagonalPath.lineTo(bounds.right + offset, bounds.top - offset);
        
        sideBPath = new Path();
        sideBPath.moveTo(bounds.right, bounds.bottom);
        sideBPath.lineTo(bounds.right + offset, bounds.bottom - offset);
        sideBPath.lineTo(bounds.right + offset, bounds.top - offset);
        sideBPath.lineTo(bounds.right, bounds.top);
        sideBPath.close();
    }

    @Override
    public void setMode(int tag)
    {
        // tag is used as a CuboidVariable ordinal, so a value outside the enum range throws
        // ArrayIndexOutOfBoundsException. invalidate schedules onDraw with the new highlight.
        mode = CuboidVariable.values()[tag];
        this.invalidate();
    }
}
