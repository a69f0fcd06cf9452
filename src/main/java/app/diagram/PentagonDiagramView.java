/*
 * Draws a regular pentagon sized to the view and highlights the quantity chosen through setMode.
 * onSizeChanged derives every vertex and the side, diagonal and radius segments from the largest
 * centered square, and stores them as paths in fields that onDraw replays, so a size change must
 * build them before the first draw. setMode stores the quantity and asks for a redraw. drawDiagram
 * picks paints by comparing that quantity, and with no mode set it draws the pentagon in neutral
 * paints with only the side and diagonal labels.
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
import app.triangle.GeometryQuantity;

public class PentagonDiagramView extends BaseDiagramView {

    protected Paint guidePaint = PaintFactory.createStrokePaint();
    protected Paint outlinePaint = PaintFactory.createAccentStrokePaint();
    protected Paint dimensionPaint = PaintFactory.createOrangeStrokePaint();
    protected Paint textPaint = PaintFactory.createCenteredWhitePaint();
    protected Paint fillPaint = PaintFactory.createCaptionFillPaint();

    /**
     * Display density, used to turn the 5-unit label lift into pixels.
     */
    protected final float density;
    protected Rect bounds;

    Path pentagonPath;
    PointF topVertex;
    PointF bottomRight;
    PointF bottomLeft;
    PointF rightVertex;
    PointF leftVertex;
    PointF center;
    float circumradius;
    float inradius;
    /**
     * Half of one pentagon edge; it places the two lower vertices on either side of the vertical
     * axis.
     */
    float diagonalHalf;
    /**
     * Despite its name, this holds the pentagon diagonal (the inscribed edge times the golden
     * ratio), which is the gap between the two upper side vertices.
     */
    float sideLength;
    /**
     * Drop from the top vertex down to the two upper side vertices.
     */
    float vertexOffsetY;
    Path sidePath;
    Path diagonalPath;
    Path circumradiusPath;
    Path inradiusPath;

    int viewWidth;
    int viewHeight;

    private GeometryQuantity mode;

    public PentagonDiagramView(Context context, ExpressionSource expressionSource) {

        super(context);

        density = getContext().getResources().getDisplayMetrics().density;

        bounds = new Rect();
        new RectF();
    }

    /**
     * Order matters: the outline stroke goes first and the highlight or guide stroke over it,
     * while in Area mode the fill is laid over the orange outline. The circle and its labelled
     * radius appear only in the two radius modes.
     */
    private void drawDiagram(Canvas canvas) {
        if (mode == GeometryQuantity.Area) {
            canvas.drawPath(pentagonPath, dimensionPaint);
            canvas.drawPath(pentagonPath, fillPaint);
        }
        else {
            canvas.drawPath(pentagonPath, outlinePaint);
            if (mode == GeometryQuantity.Perimeter) {
                canvas.drawPath(pentagonPath, dimensionPaint);
            }
            else {
                canvas.drawPath(pentagonPath, guidePaint);
            }
        }
        if (mode == GeometryQuantity.Circumradius) {
            canvas.drawCircle(center.x, center.y, circumradius, guidePaint);
            canvas.drawPath(circumradiusPath, dimensionPaint);
            // The label sits at the start of the radius path, lifted 5 dp off the line.
            canvas.drawTextOnPath("R", circumradiusPath, 0, -5 * density, textPaint);
        }
        else if (mode == GeometryQuantity.Inradius) {
           canvas.drawCircle(center.x, center.y, inradius, guidePaint);
            canvas.drawPath(inradiusPath, dimensionPaint);
            canvas.drawTextOnPath("r", inradiusPath, 0, -5 * density, textPaint);
        }
        else if (mode == GeometryQuantity.Side) {
            canvas.drawPath(sidePath, dimensionPaint);
        }
        // This is a separate if rather than part of the chain above, so the diagonal is drawn in
        // every mode: orange in Diagonal mode and as a guide otherwise.
        if (mode == GeometryQuantity.Diagonal) {
            canvas.drawPath(diagonalPath, dimensionPaint);
        }
        else {
            canvas.drawPath(diagonalPath, guidePaint);
        }
        canvas.drawTextOnPath("a", sidePath, 0, -5 * density, textPaint);
        canvas.drawTextOnPath("d", diagonalPath, 0, -5 * density, textPaint);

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
        viewHeight = getHeight();
        // Fits a centered square of the shorter side, inset by unitScale on each edge. For
        // example, 400x300 with unitScale 10 gives side 300 and bounds (60, 10, 340, 290).
        int side = Math.min(viewWidth, viewHeight);
        int margin = unitScale;
        bounds.set((viewWidth - side) / 2 + margin, (viewHeight - side) / 2 + margin,
                (viewWidth - side) / 2 + side - margin, (viewHeight - side) / 2 + side - margin);

        // Uses int arithmetic, so an odd width loses half a pixel. Here 280/2 gives circumradius
        // 140, top vertex (200, 10) and center (200, 150).
        circumradius = (bounds.right - bounds.left) / 2;
        topVertex = new PointF(bounds.left + circumradius, bounds.top);
        center = new PointF(bounds.left + circumradius, bounds.top + circumradius);
        // edge length of the inscribed pentagon scaled by the golden ratio
        sideLength = (float)((float)(circumradius * Math.sqrt(2 * (5 - Math.sqrt(5))) / 2) * (Math.sqrt(5) + 1) / 2);
        // R(√5+1)/4 is R·cos36°, the apothem. R 140 gives about 113.3, putting the bottom edge at
        // y 263.3.
        inradius = (float)((circumradius * (Math.sqrt(5) + 1)) / 4);
        // (R + r)·tan18° equals R·sin36°, which is half an edge. That is about 82.3 for R 140, so
        // the lower vertices sit at x 117.7 and 282.3.
        diagonalHalf = (float)((circumradius + inradius) * Math.sqrt(25 - 10 * Math.sqrt(5)) / 5);
        rightVertex = new PointF(topVertex.x + diagonalHalf, center.y + inradius);
        leftVertex = new PointF(topVertex.x - diagonalHalf, center.y + inradius);
        // (d/2)·sqrt(5 − 2√5) equals R(1 − cos72°). With d about 266.3 it is about 96.7, so the
        // upper side vertices land at (66.8, 106.7) and (333.2, 106.7).
        vertexOffsetY = (float)((sideLength / 2) * Math.sqrt(5 - 2 * Math.sqrt(5)));
        bottomRight = new PointF(topVertex.x + sideLength / 2, topVertex.y + vertexOffsetY);
        bottomLeft = new PointF(topVertex.x - sideLength / 2, topVertex.y + vertexOffsetY);

        // Vertices in order: top, upper right, lower right, lower left, upper left.
        pentagonPath = new Path();
        pentagonPath.moveTo(topVertex.x, topVertex.y);
        pentagonPath.lineTo(bottomRight.x, bottomRight.y);
        pentagonPath.lineTo(rightVertex.x, rightVertex.y);
        pentagonPath.lineTo(leftVertex.x, leftVertex.y);
        pentagonPath.lineTo(bottomLeft.x, bottomLeft.y);
        pentagonPath.close();
        // One edge for the side label. The diagonal joins the two upper side vertices, and the
        // circumradius runs to the lower right vertex.
        sidePath = new Path();
        sidePath.moveTo(topVertex.x, topVertex.y);
        sidePath.lineTo(bottomRight.x, bottomRight.y);
        diagonalPath = new Path();
        diagonalPath.moveTo(bottomLeft.x, bottomLeft.y);
        diagonalPath.lineTo(bottomRight.x, bottomRight.y);
        circumradiusPath = new Path();
        circumradiusPath.moveTo(center.x, center.y);
        circumradiusPath.lineTo(rightVertex.x, rightVertex.y);
        // Runs straight down by the apothem, ending at the midpoint of the bottom edge.
        inradiusPath = new Path();
        inradiusPath.moveTo(center.x, center.y);
        inradiusPath.lineTo(center.x, center.y + inradius);


    }

    @Override
    public void setMode(int mode) {
        // The int is a GeometryQuantity ordinal, and a value outside its range throws
        // ArrayIndexOutOfBoundsException. invalidate schedules onDraw with the new highlight.
        this.mode = GeometryQuantity.values()[mode];
        invalidate();
    }

}
