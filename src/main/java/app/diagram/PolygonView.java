/*
 * Draws a regular twelve-sided polygon inside a centered square and highlights the one quantity
 * picked by setMode. onSizeChanged works out the square, the inradius, the side and the
 * circumradius, and builds all six paths from them. drawShape, called from onDraw, only fills and
 * strokes those cached paths, so they must exist before the first draw. setMode stores the chosen
 * ResultKind and calls invalidate to repaint.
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
import app.triangle.ResultKind;

public class PolygonView extends BaseDiagramView {

    /**
     * Quantity to highlight, looked up from ResultKind.values() by setMode.
     */
    private ResultKind property;

    private int dimension = (int)(50);
    protected Paint strokePaint = PaintFactory.createStrokePaint();
    protected Paint highlightPaint = PaintFactory.createOrangeStrokePaint();
    protected Paint edgePaint = PaintFactory.createAccentLabelPaint();
    protected Paint labelPaint = PaintFactory.createCenteredWhitePaint();
    protected Paint areaPaint = PaintFactory.createCaptionFillPaint();
    protected final float density;
    protected Rect bounds;
    protected RectF markerBounds;
    int viewWidth, viewHeight;
    float markerSize;
    /**
     * radius is the inradius, half the square's width; sideLength and circumradius are derived
     * from it in onSizeChanged.
     */
    float radius, sideLength, circumradius;

    /**
     * Built in onSizeChanged in view pixels and reused on each draw until the size changes again.
     */
    private Path sidePath, diagonalPath, inradiusPath, circumradiusPath, spanPath, outlinePath;
    PointF center;

    public PolygonView(Context context, ExpressionSource triangleProperties) {
        super(context);
        density = getContext().getResources().getDisplayMetrics().density;
        dimension *= density;
        bounds = new Rect();
        markerBounds = new RectF();
    }

    private void drawShape(Canvas canvas)
    {
        // property is null until setMode runs, and then only the plain outline, diagonal, side
        // and span are drawn.
        if(property == ResultKind.Area) {
            // The fill is painted first, so the highlighted stroke drawn next stays on top of it.
            canvas.drawPath(outlinePath, areaPaint);
            canvas.drawPath(outlinePath, highlightPaint);
        }
        else {
            canvas.drawPath(outlinePath, edgePaint);
            canvas.drawPath(outlinePath, strokePaint);
        }

        if(property == ResultKind.Perimeter) {
            // Perimeter strokes the outline a second time, in the highlight paint, over the plain
            // stroke.
            canvas.drawPath(outlinePath, highlightPaint);
        }

        if(property == ResultKind.Diagonal) {
            canvas.drawPath(diagonalPath, highlightPaint);
        }
        else {
            canvas.drawPath(diagonalPath, strokePaint);
        }

        // Labels sit 5 scaled pixels off their path; d is also moved 20 scaled pixels back along
        // it.
        canvas.drawTextOnPath("d", diagonalPath, PaintFactory.scaleToPixels(-20), PaintFactory.scaleToPixels(-5), labelPaint);

        if(property == ResultKind.Side) {
            canvas.drawPath(sidePath, highlightPaint);
        }

        canvas.drawTextOnPath("a", sidePath, 0, PaintFactory.scaleToPixels(-5), labelPaint);

        if(property == ResultKind.Inradius)
        {
            canvas.drawPath(inradiusPath, highlightPaint);
            // The inscribed circle is shrunk by one scaled pixel so it sits just inside the sides
            // it touches.
            canvas.drawCircle(center.x, center.y, radius - PaintFactory.scaleToPixels(1), highlightPaint);

            canvas.drawTextOnPath("r", inradiusPath, 0, PaintFactory.scaleToPixels(-5), labelPaint);
        }
        else if(property == ResultKind.Circumradius)
        {
            canvas.drawPath(circumradiusPath, highlightPaint);
            // The circumcircle is grown by one scaled pixel so it sits just outside the vertices.
            canvas.drawCircle(center.x, center.y, circumradius + PaintFactory.scaleToPixels(1), highlightPaint);

            canvas.drawTextOnPath("R", circumradiusPath, 0, PaintFactory.scaleToPixels(-5), labelPaint);
        }
        else
        {
            // The span is left out in both radius modes; in Inradius mode the radius line would
            // lie on its right half.
            if(property == ResultKind.Span) {
                canvas.drawPath(spanPath, highlightPaint);
            }
            else {
                canvas.drawPath(spanPath, strokePaint);
            }
            canvas.drawTextOnPath("S", spanPath, PaintFactory.scaleToPixels(-30), PaintFactory.scaleToPixels(-5), labelPaint);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawShape(canvas);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        viewWidth = getWidth();
        viewHeight = getHeight();
        // Side of the largest square that fits the view.
        int dimension = Math.min(viewWidth, viewHeight);

        int padding = (int)(15 * density);
        markerSize = density * 20;

        // For a 400 by 300 view at density 1: dimension 300 and padding 15, so left 65, top 15,
        // right 335, bottom 285, a 270-pixel square.
        bounds.set(((viewWidth - dimension) / 2) + padding,
                ((viewHeight - dimension) / 2) + padding,
                ((viewWidth - dimension) / 2) + dimension - padding,
                ((viewHeight - dimension) / 2) + dimension - padding
        );

        markerBounds.set(bounds.left - markerSize / 2,bounds.bottom - markerSize / 2,
                                         bounds.left + markerSize / 2, bounds.bottom + markerSize / 2);

        // Integer division gives the inradius, so the flat sides touch the square's edges; a width
        // of 270 gives radius 135.
        radius = (int)(bounds.width()/2);
        // Side of a regular twelve-gon with this inradius is 2r·tan 15°, and tan 15° is 2 − √3;
        // for r 135 the side is about 72.3.
        sideLength = (float)(2*radius*(2- Math.sqrt(3)));
        // s/(2·sin 15°), with sin 15° = (√6 − √2)/4; for s 72.3 this is about 139.8, which matches
        // √(r² + (s/2)²).
        circumradius = (float)(sideLength * (Math.sqrt(6) + Math.sqrt(2)) / 2);

        center = new PointF(bounds.left + (bounds.right - bounds.left)/2, bounds.top + (bounds.bottom - bounds.top)/2);

        //diagonal
        diagonalPath = new Path();
        // Joins opposite vertices through the center: it runs sideLength across and 2·radius down,
        // so its length is 2·circumradius.
        diagonalPath.moveTo(center.x - sideLength/2, bounds.top);
        diagonalPath.lineTo(center.x + sideLength/2, bounds.bottom);

        //span
        spanPath = new Path();
        // Crosses the full width through the center: 2·radius, the distance between opposite
        // sides.
        spanPath.moveTo(bounds.left, center.y);
        spanPath.lineTo(bounds.right, center.y);

        // Horizontal run of a side tilted 30 degrees, s·cos 30°; together with a rise of s/2 it
        // gives length s. About 62.7 for s 72.3.
        float diff = (float)(sideLength*Math.sqrt(3)/2);
        outlinePath = new Path();
        // Twelve vertices in clockwise order from the top side. Sides are flat, tilted 30 degrees
        // or tilted 60 degrees, and each is sideLength long because bounds is square.
        outlinePath.moveTo(center.x - sideLength/2, bounds.top);
        outlinePath.lineTo(center.x + sideLength/2, bounds.top);
        outlinePath.lineTo(center.x + sideLength/2 + diff, bounds.top + sideLength/2);
        outlinePath.lineTo(bounds.right, center.y - sideLength/2);
        outlinePath.lineTo(bounds.right, center.y + sideLength/2);
        outlinePath.lineTo(center.x + sideLength/2 + diff, bounds.bottom - sideLength/2);
        outlinePath.lineTo(center.x + sideLength/2, bounds.bottom);
        outlinePath.lineTo(center.x - sideLength/2, bounds.bottom);
        outlinePath.lineTo(center.x - sideLength/2 - diff, bounds.bottom - sideLength/2);
        outlinePath.lineTo(bounds.left, center.y + sideLength/2);
        outlinePath.lineTo(bounds.left, center.y - sideLength/2);
        outlinePath.lineTo(center.x - sideLength/2 - diff, bounds.top + sideLength/2);
        outlinePath.close();

        //side
        sidePath = new Path();
        sidePath.moveTo(center.x - sideLength/2, bounds.bottom);
        sidePath.lineTo(center.x + sideLength/2, bounds.bottom);

        inradiusPath = new Path();
        // From the center to the midpoint of the right side, a length of radius.
        inradiusPath.moveTo(center.x, center.y);
        inradiusPath.lineTo(bounds.right, center.y);

        circumradiusPath = new Path();
        // From the center to the upper vertex of the right side, a length of circumradius.
        circumradiusPath.moveTo(center.x, center.y);
        circumradiusPath.lineTo(bounds.right, center.y - sideLength/2);
    }

    @Override
    public void setMode(int property) {
        // property is an ordinal into ResultKind.values(); an index outside that range throws
        // ArrayIndexOutOfBoundsException.
        this.property = ResultKind.values()[property];
        invalidate();
    }
}
