/*
 * Draws a right-triangle diagram on an Android view and highlights one element chosen by an
 * EquationKey mode. setMode turns an integer into that mode by ordinal, stores it and invalidates
 * the view. onDraw then calls drawTriangle, which recomputes every coordinate from the current
 * view size on each frame. The shared rectangle bounds holds the triangle's box, and arcBounds is
 * a scratch rectangle for the angle markers. Mode-specific highlights are drawn after the common
 * outline, markers and labels, so they appear on top.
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
import app.core.expr.TrigFunction;
import app.core.expr.Triangles;
import app.triangle.EquationKey;
import app.triangle.ExpressionSource;

/**
 * Right-triangle diagram view; the geometry fields below hold results of the latest draw, not
 * settings, and are overwritten every frame.
 */
public class TriangleView2 extends BaseDiagramView {
    protected Paint strokePaint = PaintFactory.createStrokePaint();
    protected Paint thinStrokePaint = PaintFactory.createThinStrokePaint();
    protected Paint highlightPaint;
    protected Paint textPaint;
    protected Paint areaPaint;
    /**
     * Pixel scale factor read once; for example 40 * density gives an 80-pixel arc radius on a
     * density-2 screen.
     */
    protected final float density;
    /**
     * Box spanned by the triangle: its bottom-left corner is the right angle, and top-left and
     * bottom-right are the other vertices.
     */
    protected Rect bounds;
    /**
     * Reused by every arc marker; each marker calls set on it just before its drawArc, so a set
     * must not be separated from its draw.
     */
    protected RectF arcBounds;
    /**
     * Written only in Circumradius mode; circumcenter stays null until that mode has drawn once.
     */
    protected float circumradius;
    protected PointF circumcenter;
    /**
     * These three vertices are filled in only when Inradius mode draws.
     */
    protected PointF vertexBottomLeft;
    protected PointF vertexTopLeft;
    protected PointF vertexBottomRight;
    /**
     * Null until setMode runs, so every mode test below fails and only the plain labelled triangle
     * is drawn.
     */
    private EquationKey drawMode;

    public TriangleView2(Context context, ExpressionSource expressionSource) {
        super(context);
        highlightPaint = PaintFactory.createOrangeStrokePaint();
        textPaint = PaintFactory.createCenteredWhitePaint();
        areaPaint = PaintFactory.createCaptionFillPaint();

        density = getContext().getResources().getDisplayMetrics().density;
        // Allocated once here and updated in place with set() on every draw.
        bounds = new Rect();
        arcBounds = new RectF();
    }

    /**
     * Draws a right triangle with the right angle at bottom-left: side a along the bottom, b up
     * the left edge, hypotenuse c from top-left to bottom-right. Before setMode is called,
     * drawMode is null, every mode test fails, and only the plain triangle with its labels is
     * drawn.
     */
    private void drawTriangle(Canvas canvas) {
        int width = getWidth();
        // Five scaled units stay free below the drawing, and the square side is the smaller
        // dimension so the figure fits either orientation.
        int height = getHeight() - PaintFactory.scaleToPixels(5);
        int size = Math.min(width, height);

        int margin = this.inset;
        float markerSize = 20 * density;
        int labelMargin = PaintFactory.scaleToPixels(30);
        float arcRadius = 40 * density;
        // The circumcircle reaches beyond the triangle's box, so the box is shrunk by nine insets
        // and the markers are halved.
        if (drawMode == EquationKey.Circumradius) {
            margin = 9 * inset; // leave room for the circumcircle
            markerSize = 10 * density;
            arcRadius = 20 * density;
        }

        int left = (width - size) / 2;
        int top = (height - size) / 2;

        // The horizontal extent is widened by labelMargin on each side, so the triangle is wider
        // than tall: size 600, margin 50 and labelMargin 60 give 620 by 500.
        bounds.set(left + margin - labelMargin, top + margin, left + size - margin + labelMargin, top + size - margin);
        // Square of markerSize centred on the right-angle vertex.
        arcBounds.set(bounds.left - markerSize / 2, bounds.bottom - markerSize / 2, bounds.left + markerSize / 2, bounds.bottom + markerSize / 2);

        Path path = new Path();

        path.moveTo(bounds.left, bounds.top);
        path.lineTo(bounds.right, bounds.bottom);
        path.lineTo(bounds.left, bounds.bottom);
        path.close();

        if (drawMode == EquationKey.Circumradius) {
            // Circumcenter is midpoint along hypotenuse
            circumcenter = new PointF();
            // Thales: the hypotenuse is a diameter, so for a 400 by 300 box the centre is the box
            // midpoint and R is 500 / 2 = 250.
            circumcenter.x = (bounds.right - bounds.left) / 2 + bounds.left;
            circumcenter.y = (bounds.bottom - bounds.top) / 2 + bounds.top;
            // Circumradius is half hypotenuse width.
            circumradius = (float) Math.sqrt((bounds.right - bounds.left) * (bounds.right - bounds.left) + (bounds.bottom - bounds.top) * (bounds.bottom - bounds.top));
            circumradius = circumradius / 2;
            // Draw circumcircle boundary
            canvas.drawCircle(circumcenter.x, circumcenter.y, circumradius, strokePaint);
        }

        double triangleWidth = bounds.right - bounds.left;
        double triangleHeight = bounds.bottom - bounds.top;

        // β = 90 - α
        // b/hyp = cos A
        // b/hyp * hyp =  cos A * hyp
        // b =  cos A * hyp
        // hyp = triangleWidth
        double angleValue = MathUtils.inverseTrig(TrigFunction.Tg, triangleHeight / triangleWidth);
        RationalExpr angle = RationalExpr.fromDouble(angleValue);
        // These values are the offsets, measured back from the bottom-right vertex, of the point
        // where the height line meets the hypotenuse; each comes from Triangles.scaleByTrig with
        // the same angle.
        double triangleBase = Triangles.scaleByTrig(RationalExpr.fromDouble(triangleWidth), angle, TrigFunction.Cos).getValue();
        double triangleHypotenuse = Triangles.scaleByTrig(RationalExpr.fromDouble(triangleBase), angle, TrigFunction.Cos).getValue();
        double triangleHypotenuseHeight = Triangles.scaleByTrig(RationalExpr.fromDouble(triangleBase), angle, TrigFunction.Sin).getValue();

        // Thin stroke first, then the regular stroke over the same path.
        canvas.drawPath(path, thinStrokePaint);
        canvas.drawPath(path, strokePaint);

        // right angle marker
        canvas.drawArc(arcBounds, 270, 90, true, strokePaint);

        // Fill goes over the outline strokes, then the outline is stroked again in the highlight
        // paint; the Perimeter/Area test further down highlights it once more.
        if (drawMode == EquationKey.Area) {
            canvas.drawPath(path, areaPaint);
            canvas.drawPath(path, highlightPaint); // area
        }

        float sweepAngle = (float) angleValue;

        // beta marker
        arcBounds.set(bounds.right - arcRadius, bounds.bottom - arcRadius, bounds.right + arcRadius, bounds.bottom + arcRadius);
        // Starting at 180 (leftward along the base) and sweeping clockwise by the angle ends on
        // the hypotenuse.
        canvas.drawArc(arcBounds, 180, sweepAngle, true, strokePaint);

        // alpha marker
        arcBounds.set(bounds.left - arcRadius, bounds.top - arcRadius, bounds.left + arcRadius, bounds.top + arcRadius);
        // At the top-left the hypotenuse leaves angleValue degrees below horizontal, so the wedge
        // runs from there to 90 (down the left side), covering 90 - angleValue.
        canvas.drawArc(arcBounds, 0 + sweepAngle, 90 - sweepAngle, true, strokePaint);

        // height to the hypotenuse
        Path hPath = new Path();
        // In median modes the height and its marker are skipped and hPath stays empty.
        if (!(drawMode == EquationKey.MedianB || drawMode == EquationKey.MedianA || drawMode == EquationKey.MedianC)) {
            hPath.moveTo(bounds.left, bounds.bottom);
            // From the right-angle vertex to the point on the hypotenuse located by the offsets
            // above.
            hPath.lineTo((float) (bounds.right - triangleHypotenuse), (float) (bounds.bottom - triangleHypotenuseHeight));
            canvas.drawPath(hPath, strokePaint);

            // height right angle marker
            arcBounds.set((float) (bounds.right - triangleHypotenuse - markerSize / 2.0), (float) (bounds.bottom - triangleHypotenuseHeight - markerSize / 2.0), (float) (bounds.right - triangleHypotenuse + markerSize / 2.0), (float) (bounds.bottom - triangleHypotenuseHeight + markerSize / 2.0));
            // Wedge from the hypotenuse direction, angleValue below horizontal, sweeping 90
            // clockwise onto the height line.
            canvas.drawArc(arcBounds, 0 + sweepAngle, 90, true, strokePaint);
            // Dot at the marker's horizontal centre, a quarter of markerSize below the foot point.
            canvas.drawPoint(arcBounds.left + markerSize / 2, arcBounds.bottom - markerSize / 4, strokePaint);
        }

        // Base
        Path basePath = new Path();
        basePath.moveTo(bounds.left, bounds.bottom);
        basePath.lineTo(bounds.right, bounds.bottom);

        // Tick lengths here are 5 pixels, not multiplied by density.
        if (drawMode == EquationKey.SideA) {
            // base - side a marker
            canvas.drawLine(bounds.left, bounds.bottom, bounds.right, bounds.bottom, highlightPaint);
            canvas.drawLine(bounds.right, bounds.bottom - 5, bounds.right, bounds.bottom + 5, highlightPaint);
            canvas.drawLine(bounds.left, bounds.bottom - 5, bounds.left, bounds.bottom + 5, highlightPaint);
        }
        if (drawMode == EquationKey.SideB) {
            // left - side b marker
            canvas.drawLine(bounds.left, bounds.top, bounds.left, bounds.bottom, highlightPaint);
            canvas.drawLine(bounds.left - 5, bounds.top, bounds.left + 5, bounds.top, highlightPaint);
            canvas.drawLine(bounds.left - 5, bounds.bottom, bounds.left + 5, bounds.bottom, highlightPaint);
        }
        if (drawMode == EquationKey.SideC) {
            // hypotenuse - side c marker
            canvas.drawLine(bounds.left, bounds.top, bounds.right, bounds.bottom, highlightPaint);
            canvas.drawLine(bounds.left - 2, bounds.top + 3, bounds.left + 2, bounds.top - 3, highlightPaint);
            canvas.drawLine(bounds.right - 2, bounds.bottom + 3, bounds.right + 2, bounds.bottom - 3, highlightPaint);
        }
        // A negative vertical offset places the label above the left-to-right base, inside the
        // triangle.
        canvas.drawTextOnPath("a", basePath, 5 * density, -5 * density, textPaint);

        // The median to side a runs from the opposite vertex (top-left) to the base midpoint.
        if (drawMode == EquationKey.MedianA) {
            Path median1path = new Path();
            median1path.moveTo(bounds.left, bounds.top);
            median1path.lineTo((bounds.left + (bounds.right)) / 2, bounds.bottom);
            canvas.drawPath(median1path, highlightPaint);

            canvas.drawTextOnPath("m₁", median1path, 0, -7 * density, textPaint);
        }

        // The median to side b runs from the midpoint of the left side to the opposite vertex,
        // bottom-right.
        if (drawMode == EquationKey.MedianB) {
            Path median2path = new Path();
            median2path.moveTo(bounds.left, (bounds.bottom + bounds.top) / 2);
            median2path.lineTo((bounds.right), bounds.bottom);
            canvas.drawPath(median2path, highlightPaint);

            canvas.drawTextOnPath("m₂", median2path, 0, -7 * density, textPaint);
        }

        // This median ends at the hypotenuse midpoint, which is the circumcentre, so its length
        // equals R.
        if (drawMode == EquationKey.MedianC) {
            Path median3path = new Path();
            median3path.moveTo(bounds.left, bounds.bottom);
            median3path.lineTo((bounds.left + bounds.right) / 2, (bounds.top + bounds.bottom) / 2);
            canvas.drawPath(median3path, highlightPaint);

            canvas.drawTextOnPath("m₃", median3path, 0, -7 * density, textPaint);
        }

        Path sidePath = new Path();
        sidePath.moveTo(bounds.left, bounds.bottom);
        sidePath.lineTo(bounds.left, bounds.top);
        // Circumradius mode drops the b, h and c labels, leaving R and the angle labels.
        if (drawMode != EquationKey.Circumradius) {
            canvas.drawTextOnPath("b", sidePath, 0, -5 * density, textPaint);

            if (!(drawMode == EquationKey.MedianB || drawMode == EquationKey.MedianA || drawMode == EquationKey.MedianC)) {
                canvas.drawTextOnPath("h", hPath, 0, -5 * density, textPaint);
            }

            Path sidePath2 = new Path();
            sidePath2.moveTo(bounds.left, bounds.top);
            sidePath2.lineTo(bounds.right, bounds.bottom);
            canvas.drawTextOnPath("c", sidePath2, 0, -5 * density, textPaint);
        }

        if (drawMode == EquationKey.Beta) {
            //  beta marker highlighting
            arcBounds.set(bounds.right - arcRadius, bounds.bottom - arcRadius, bounds.right + arcRadius, bounds.bottom + arcRadius);
            canvas.drawArc(arcBounds, 180, sweepAngle, true, highlightPaint);
        }
        if (drawMode == EquationKey.Alpha) {
            // alpha marker highlighting
            arcBounds.set(bounds.left - arcRadius, bounds.top - arcRadius, bounds.left + arcRadius, bounds.top + arcRadius);
            canvas.drawArc(arcBounds, 0 + sweepAngle, 90 - sweepAngle, true, highlightPaint);
        }
        if (drawMode == EquationKey.HeightC) {
            canvas.drawPath(hPath, highlightPaint); // height
        }
        if (drawMode == EquationKey.Perimeter || drawMode == EquationKey.Area) {
            canvas.drawPath(path, highlightPaint); // perimeter
        }
        // circumcenter is non-null here because the same mode set it earlier in this call; the
        // radius runs to the bottom-right vertex.
        if (drawMode == EquationKey.Circumradius) {
            Path circumPath = new Path();
            circumPath.moveTo(circumcenter.x, circumcenter.y);
            circumPath.lineTo(bounds.right, bounds.bottom);
            canvas.drawPath(circumPath, highlightPaint); // radius
            canvas.drawTextOnPath("R", circumPath, 0, -5 * density, textPaint);
        } else {
            // β goes inside the bottom-right wedge, shifted left by half the arc radius plus five
            // scaled units.
            canvas.drawText("β", bounds.right - (arcRadius / 2) - 5 * density, bounds.bottom - (arcRadius / 8), labelPaint);
        }
        canvas.drawText("α", bounds.left + (arcRadius / 4), bounds.top + (arcRadius / 2) + 5, labelPaint);

        if (drawMode == EquationKey.Inradius) {
            vertexBottomLeft = new PointF(bounds.left, bounds.bottom);
            vertexTopLeft = new PointF(bounds.left, bounds.top);
            vertexBottomRight = new PointF(bounds.right, bounds.bottom);
            double sideC = Math.sqrt((vertexTopLeft.x - vertexBottomRight.x) * (vertexTopLeft.x - vertexBottomRight.x) + (vertexTopLeft.y - vertexBottomRight.y) * (vertexTopLeft.y - vertexBottomRight.y));
            double sideA = Math.sqrt((vertexBottomLeft.x - vertexBottomRight.x) * (vertexBottomLeft.x - vertexBottomRight.x) + (vertexBottomLeft.y - vertexBottomRight.y) * (vertexBottomLeft.y - vertexBottomRight.y));
            double sideB = Math.sqrt((vertexTopLeft.x - vertexBottomLeft.x) * (vertexTopLeft.x - vertexBottomLeft.x) + (vertexTopLeft.y - vertexBottomLeft.y) * (vertexTopLeft.y - vertexBottomLeft.y));
            // incenter is the side-length weighted average of the vertices
            float incircleX = (float) ((vertexBottomLeft.x * sideC + vertexTopLeft.x * sideA + vertexBottomRight.x * sideB) / (sideC + sideA + sideB));
            float incircleY = (float) ((vertexBottomLeft.y * sideC + vertexTopLeft.y * sideA + vertexBottomRight.y * sideB) / (sideC + sideA + sideB));
            // For a right triangle r = (a + b - c) / 2: with a 400, b 300 and c 500, r is 100, and
            // the weighted average puts the centre 100 right of the left side and 100 above the
            // base.
            float incircleRadius = (float) ((sideA + sideB - sideC) / 2.0);
            canvas.drawCircle(incircleX, incircleY, incircleRadius, strokePaint);
            Path inpath = new Path();
            inpath.moveTo(incircleX, incircleY);
            // The incircle touches the base straight below its centre, so this line is r long.
            inpath.lineTo(incircleX, bounds.bottom);
            canvas.drawPath(inpath, highlightPaint);

            canvas.drawTextOnPath("r", inpath, 0, -5 * density, textPaint);
        }
        sidePath.reset();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The base class draws first, so the triangle is painted over it.
        super.onDraw(canvas);
        drawTriangle(canvas);
    }

    /**
     * The int is an EquationKey ordinal; a value outside 0 to values().length - 1 throws
     * ArrayIndexOutOfBoundsException, and invalidate() makes the next onDraw show the new mode.
     */
    @Override
    public void setMode(int drawMode) {
        this.drawMode = EquationKey.values()[drawMode];
        this.invalidate();
    }

}
