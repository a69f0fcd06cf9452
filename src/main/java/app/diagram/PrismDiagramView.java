/*
 * Draws a cube in oblique projection: a front square, top and right side faces shifted up and
 * right by the same inset, dashed hidden edges, both diagonals and "a" labels on three edges, with
 * the parts tied to the selected property highlighted. onSizeChanged builds the shared paths and
 * points from the view size and the current mode, and drawDiagram reads them on every draw.
 * setMode stores the mode, reruns the geometry because the margin depends on it, and requests a
 * redraw. Until setMode runs the mode is null, so every mode check fails and the plain cube is
 * drawn.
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
import app.triangle.ExpressionSource;
import app.triangle.FigureProperty;

public class PrismDiagramView extends BaseDiagramView {
    protected Paint strokePaint = PaintFactory.createStrokePaint();
    protected Paint fillPaint = PaintFactory.createAccentLabelPaint();
    /**
     * Null until setMode is called.
     */
    private FigureProperty mode;
    protected Paint radiusPaint;
    protected Paint textPaint;
    protected Paint areaPaint;
    protected Paint perimeterPaint;
    protected Paint greatCirclePaint;
    protected final float density;
    protected Rect bounds;
    protected RectF cornerBounds, faceBounds;
    /**
     * inset is both the horizontal and the vertical shift of the back face in pixels;
     * triangleHeight ends up as the cube's side length in pixels.
     */
    int inset, triangleHeight;
    float circumradius, inradius;
    PointF corner, center;
    Path topFace, sideFace, middleEdges, bottomEdges, spaceDiagonalPath, faceDiagonalPath;
    float diagonal;
    Path circumradiusPath, inradiusPath;

    public PrismDiagramView(Context context, ExpressionSource exp) {
        super(context);
        radiusPaint = PaintFactory.createOrangeStrokePaint();
        textPaint = PaintFactory.createCenteredWhitePaint();
        areaPaint = PaintFactory.createCaptionFillPaint();
        perimeterPaint = PaintFactory.createDashedAccentStrokePaint();
        greatCirclePaint = PaintFactory.createDashedOrangeStrokePaint();
        density = getContext().getResources().getDisplayMetrics().density;
        bounds = new Rect();
        cornerBounds = new RectF();
        faceBounds = new RectF();
    }

    private void drawDiagram(Canvas canvas) {
        // Area and Volume highlight all three visible faces and draw hidden edges in orange
        // dashes; other modes draw the faces plainly and may highlight only the front square. Each
        // shape is filled before it is stroked so the outline stays on top.
        if (mode == FigureProperty.Area || mode == FigureProperty.Volume) {
            canvas.drawRect(bounds, areaPaint);
            canvas.drawRect(bounds, radiusPaint);
            canvas.drawPath(topFace, areaPaint);
            canvas.drawPath(topFace, radiusPaint);
            canvas.drawPath(sideFace, areaPaint);
            canvas.drawPath(sideFace, radiusPaint);
            canvas.drawPath(middleEdges, greatCirclePaint);
            canvas.drawPath(bottomEdges, greatCirclePaint);
        } else {
            canvas.drawPath(topFace, fillPaint);
            canvas.drawPath(topFace, strokePaint);
            canvas.drawPath(sideFace, fillPaint);
            canvas.drawPath(sideFace, strokePaint);
            if (mode == FigureProperty.FaceArea) {
                canvas.drawRect(bounds, areaPaint);
                canvas.drawRect(bounds, radiusPaint);
            } else {
                canvas.drawRect(bounds, fillPaint);
                canvas.drawRect(bounds, strokePaint);
            }
            // Adds an orange outline over the plain front square just drawn.
            if (mode == FigureProperty.PerimeterBase) {
                canvas.drawRect(bounds, radiusPaint);
            }
            canvas.drawPath(middleEdges, perimeterPaint);
            canvas.drawPath(bottomEdges, perimeterPaint);
        }
        // Both diagonals start at the front top-left corner: the space diagonal ends at the back
        // bottom-right corner and the face diagonal at the front bottom-right corner. The negative
        // vertical offset places each label above its line.
        if (mode == FigureProperty.SpaceDiagonal) canvas.drawPath(spaceDiagonalPath, greatCirclePaint);
        else canvas.drawPath(spaceDiagonalPath, perimeterPaint);
        canvas.drawTextOnPath("d", spaceDiagonalPath, 0, -5 * density, textPaint);
        if (mode == FigureProperty.FaceDiagonal) canvas.drawPath(faceDiagonalPath, greatCirclePaint);
        else canvas.drawPath(faceDiagonalPath, perimeterPaint);
        canvas.drawTextOnPath("d\u2081", faceDiagonalPath, 0, -5 * density, textPaint);
        Path bottomPath = new Path();
        bottomPath.moveTo(bounds.left, bounds.bottom);
        bottomPath.lineTo(bounds.right, bounds.bottom);
        // The tick marks reach 5 raw pixels each way and are not scaled by density.
        if (mode == FigureProperty.SideLength) {
            canvas.drawLine(bounds.left, bounds.bottom, bounds.right, bounds.bottom, radiusPaint);
            canvas.drawLine(bounds.right, bounds.bottom - 5, bounds.right, bounds.bottom + 5, radiusPaint);
            canvas.drawLine(bounds.left, bounds.bottom - 5, bounds.left, bounds.bottom + 5, radiusPaint);
        }
        canvas.drawTextOnPath("a", bottomPath, 0, -5 * density, textPaint);
        // Receding bottom-right edge; the positive 13dp offset puts its label on the opposite side
        // from the -5dp labels.
        Path verticalPath1 = new Path();
        verticalPath1.moveTo(bounds.right, bounds.bottom);
        verticalPath1.lineTo(bounds.right + inset, bounds.bottom - inset);
        canvas.drawTextOnPath("a", verticalPath1, 0, 13 * density, textPaint);
        // Back right vertical edge, traced bottom to top so its label reads upward.
        Path verticalPath2 = new Path();
        verticalPath2.moveTo(bounds.right + inset, bounds.bottom - inset);
        verticalPath2.lineTo(bounds.right + inset, bounds.top - inset);
        canvas.drawTextOnPath("a", verticalPath2, 0, 13 * density, textPaint);
        verticalPath2.reset();
        // The equator ellipse has a fixed height of 40dp regardless of the radius.
        if (mode == FigureProperty.Circumradius) {
            canvas.drawPath(circumradiusPath, greatCirclePaint);
            canvas.drawCircle(center.x, center.y, circumradius, strokePaint);
            canvas.drawTextOnPath("R", circumradiusPath, 0, -5 * density, textPaint);
            faceBounds.set(center.x - circumradius, center.y - 20 * density, center.x + circumradius, center.y + 20 * density);
            canvas.drawOval(faceBounds, perimeterPaint);
        }
        if (mode == FigureProperty.Inradius) {
            canvas.drawPath(inradiusPath, greatCirclePaint);
            canvas.drawCircle(center.x, center.y, inradius, strokePaint);
            canvas.drawTextOnPath("r", inradiusPath, 0, -5 * density, textPaint);
            faceBounds.set(center.x - inradius, center.y - 20 * density, center.x + inradius, center.y + 20 * density);
            canvas.drawOval(faceBounds, perimeterPaint);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawDiagram(canvas);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // width is the largest square fitting the view width and the height less a 10-unit strip;
        // the margin is 30dp in Circumradius mode and unitScale otherwise.
        int viewW = getWidth(),
                width = Math.min(viewW, getHeight() - PaintFactory.scaleToPixels(10)),
                offset = (mode == FigureProperty.Circumradius) ? (int) (density * 30) : unitScale;
        inset = (int) (40 * density);
        int cornerSize = (int) (15 * density);
        // A first square, shrunk by offset on every side and by inset on the top and right, leaves
        // room for the receding faces; it only serves to locate corner and diagonal.
        bounds.set(((viewW - width) / 2) + offset, ((getHeight() - PaintFactory.scaleToPixels(10) - width) / 2) + offset + inset, ((viewW - width) / 2) + width - offset - inset, ((getHeight() - PaintFactory.scaleToPixels(10) - width) / 2) + width - offset);
        corner = new PointF();
        corner.x = bounds.right + inset;
        corner.y = bounds.top - inset;
        // Distance from the front bottom-left corner to corner, the point inset up and right of
        // the first square's top-right.
        diagonal = (float) Math.sqrt(((corner.x - bounds.left) * (corner.x - bounds.left)) + ((corner.y - bounds.bottom) * (corner.y - bounds.bottom)));
        // Side length chosen so that side * sqrt(3) equals the drawn diagonal
        triangleHeight = (int) ((double) diagonal * Math.sqrt(3) / 3);
        // The front face becomes a square of side triangleHeight sharing the bottom-left corner,
        // and inset is recomputed so the back top edge stays at corner.y. Example: first square
        // 100,140,360,400 with inset 40 gives corner (400,100), diagonal sqrt(300²+300²)≈424.3,
        // side 244, square 100,156,344,400 and new inset 56.
        bounds.set(bounds.left, bounds.bottom - triangleHeight, bounds.left + triangleHeight, bounds.bottom);
        inset = (int) (bounds.top - corner.y);
        cornerBounds.set(bounds.right - cornerSize, bounds.bottom - cornerSize, bounds.right + cornerSize, bounds.bottom + cornerSize);
        topFace = new Path();
        topFace.moveTo(bounds.left, bounds.top);
        topFace.lineTo(bounds.left + inset, bounds.top - inset);
        topFace.lineTo(bounds.right + inset, bounds.top - inset);
        topFace.lineTo(bounds.right, bounds.top);
        topFace.close();
        sideFace = new Path();
        sideFace.moveTo(bounds.right, bounds.top);
        sideFace.lineTo(bounds.right + inset, bounds.top - inset);
        sideFace.lineTo(bounds.right + inset, bounds.bottom - inset);
        sideFace.lineTo(bounds.right, bounds.bottom);
        sideFace.close();
        middleEdges = new Path();
        middleEdges.moveTo(bounds.left + inset, bounds.top - inset);
        middleEdges.lineTo(bounds.left + inset, bounds.bottom - inset);
        middleEdges.lineTo(bounds.right + inset, bounds.bottom - inset);
        bottomEdges = new Path();
        bottomEdges.moveTo(bounds.left + inset, bounds.bottom - inset);
        bottomEdges.lineTo(bounds.left, bounds.bottom);
        spaceDiagonalPath = new Path();
        spaceDiagonalPath.moveTo(bounds.left, bounds.top);
        spaceDiagonalPath.lineTo(bounds.right + inset, bounds.bottom - inset);
        faceDiagonalPath = new Path();
        faceDiagonalPath.moveTo(bounds.left, bounds.top);
        faceDiagonalPath.lineTo(bounds.right, bounds.bottom);
        // Taken from the first square's diagonal, not the final cube: 212.1 in the example.
        circumradius = diagonal / 2;
        center = new PointF();
        // Midpoint of the space diagonal from front bottom-left to back top-right, using integer
        // division; the example gives (250,250).
        center.x = bounds.left + (bounds.right + inset - bounds.left) / 2;
        center.y = bounds.top + (bounds.bottom - bounds.top - inset) / 2;
        // Integer division: a side of 244 gives 122.
        inradius = (triangleHeight / 2);
        // Both radius segments run right from center so their labels sit above them.
        circumradiusPath = new Path();
        circumradiusPath.moveTo(center.x, center.y);
        circumradiusPath.lineTo(center.x + circumradius, center.y);
        inradiusPath = new Path();
        inradiusPath.moveTo(center.x, center.y);
        inradiusPath.lineTo(center.x + inradius, center.y);
    }

    @Override
    public void setMode(int modeIndex) {
        // modeIndex must be a valid FigureProperty ordinal or the array lookup throws.
        mode = FigureProperty.values()[modeIndex];
        this.onSizeChanged(getWidth(), getHeight(), getWidth(), getHeight());
        invalidate();
    }
}
