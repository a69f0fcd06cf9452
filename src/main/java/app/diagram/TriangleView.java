/*
 * Draws a right triangle whose right angle sits at the bottom-left corner of a centred rectangle,
 * with its altitude to the hypotenuse, angle and right-angle markers and side labels, then
 * highlights the element chosen by an EquationKey. setMode stores the key and requests a redraw,
 * and onDraw calls drawTriangle, which rebuilds all geometry from the current view size. The angle
 * alpha is derived from the rectangle's height-to-width ratio through the expression library and
 * drives the arc sweeps and the foot of the altitude. Circumradius mode shrinks the triangle and
 * adds the circumscribed circle, and Inradius mode adds the incircle; center, circleRadius and the
 * three vertex fields are written only in those modes.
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
import app.triangle.ExpressionSource;
import app.triangle.EquationKey;

public class TriangleView extends BaseDiagramView {
    protected Rect bounds;
    protected RectF arcBounds;

    /**
     * Null until setMode is called; with null every mode comparison is false and the plain
     * triangle with all labels is drawn.
     */
    private EquationKey mode;

    protected Paint outlinePaint;
    protected Paint backgroundPaint;
    protected Paint areaPaint;
    protected Paint textPaint;
    protected Paint accentPaint;

    protected final float density;

    /**
     * Set only during a draw in Circumradius mode; the later Circumradius branch reads it, so both
     * branches must stay under the same mode check.
     */
    protected PointF center;
    protected float circleRadius;
    protected PointF vertexBottomLeft;
    protected PointF vertexTopLeft;
    protected PointF vertexBottomRight;

    public TriangleView(Context context, ExpressionSource explanationRepo){
        super(context);

        outlinePaint = PaintFactory.createStrokePaint();
        backgroundPaint = PaintFactory.createAccentLabelPaint();

        accentPaint = PaintFactory.createOrangeStrokePaint();
        textPaint = PaintFactory.createCenteredWhitePaint();
        areaPaint = PaintFactory.createCaptionFillPaint();

        density = getContext().getResources().getDisplayMetrics().density;

        bounds = new Rect();
        arcBounds = new RectF();
    }

    @Override
    public void setMode(int modeId) {
        // modeId must be a valid EquationKey ordinal; any other value throws
        // ArrayIndexOutOfBoundsException.
        this.mode = EquationKey.values()[modeId];

        invalidate();
    }

    private void drawTriangle(Canvas canvas) {
        final int viewWidth = getWidth();
        // Leaves 5 scaled units below the figure by treating the view as that much shorter.
        final int viewHeight = getHeight() - PaintFactory.scaleToPixels(5);
        final int triangleSize = Math.min(viewWidth, viewHeight);
        int padding = inset;
        float markerSize = 20f * density;
        // Subtracted from left and added to right, so the rectangle, and the triangle, is wider
        // than it is tall.
        final int TAG_MARGIN = PaintFactory.scaleToPixels(30);
        float arcRadius = 40f * density;

        if(mode == EquationKey.Circumradius) {
            // The circumscribed circle has the rectangle's diagonal as its diameter, which is
            // larger than the rectangle, so the triangle and its markers are shrunk to leave room
            // for it.
            padding *= 9;
            markerSize = 10f * density;
            arcRadius = 20f * density;
        }

        // Rechteck, in das das Dreieck gezeichnet wird
        bounds.set(
          (viewWidth - triangleSize) / 2 + padding - TAG_MARGIN,
          (viewHeight - triangleSize) / 2 + padding,
          (viewWidth - triangleSize) / 2 + triangleSize - padding + TAG_MARGIN,
          (viewHeight - triangleSize) / 2 + triangleSize - padding
        );

        arcBounds.set(
            bounds.left - markerSize / 2,
            bounds.bottom - markerSize / 2,
            bounds.left + markerSize / 2,
            bounds.bottom + markerSize / 2
        );

        // Vertices are top-left, bottom-right and bottom-left, so the legs run along the left and
        // bottom edges and the hypotenuse is the rectangle's diagonal.
        final Path triangle = new Path();
        triangle.moveTo(bounds.left, bounds.top);
        triangle.lineTo(bounds.right, bounds.bottom);
        triangle.lineTo(bounds.left,bounds.bottom);
        triangle.close();

        if(mode == EquationKey.Circumradius) {
            center = new PointF();
            // The midpoint of the rectangle is the midpoint of the hypotenuse, which is where the
            // circumcentre of a right triangle lies.
            center.x = bounds.left + (bounds.right - bounds.left) / 2;
            center.y = bounds.top + (bounds.bottom - bounds.top) / 2;
            // Half the diagonal; in the 340x280 example the diagonal is about 440.45 and the
            // radius about 220.2.
            circleRadius = (float) Math.sqrt((bounds.right - bounds.left) * (bounds.right - bounds.left) + (bounds.bottom - bounds.top) * (bounds.bottom - bounds.top));
            circleRadius /= 2.0f;
            canvas.drawCircle(center.x, center.y, circleRadius, outlinePaint);
        }

        // Winkel aus dem Seitenverhältnis des Rechtecks berechnen und daraus den Lotpunkt der Höhe bestimmen
        double height = bounds.bottom - bounds.top;
        double width = bounds.right - bounds.left;
        // The ratio height / width is passed to the inverse of Tg; the result is later passed
        // straight to drawArc as a sweep in degrees.
        final double alpha = MathUtils.inverseTrig(TrigFunction.Tg, height / (double) width);
        RationalExpr re = RationalExpr.fromDouble(alpha);
        // The rectangle width goes through two Cos steps and one Sin step with the same angle;
        // each step is rebuilt as a RationalExpr and read back with getValue.
        double bottom = Triangles.scaleByTrig(
                RationalExpr.fromDouble(width),
                re,
                TrigFunction.Cos
        ).getValue();
        // p and h are the horizontal and vertical distances of the altitude's foot from the
        // bottom-right vertex, as the path below uses them.
        double p = Triangles.scaleByTrig(
                RationalExpr.fromDouble(bottom),
                re,
                TrigFunction.Cos
        ).getValue();
        double h = Triangles.scaleByTrig(
                RationalExpr.fromDouble(bottom),
                re,
                TrigFunction.Sin
        ).getValue();

        // Dreieck zeichnen
        canvas.drawPath(triangle, backgroundPaint);
        canvas.drawPath(triangle, outlinePaint);
        // From 270 degrees (straight up) sweeping 90 clockwise to 0 (right), the quarter lies
        // inside the triangle and marks the right angle at the bottom-left vertex.
        canvas.drawArc(arcBounds, 270f, 90f, true, outlinePaint);

        if(mode == EquationKey.Area) {
            canvas.drawPath(triangle, areaPaint);
            canvas.drawPath(triangle, accentPaint);
        }

        // Winkel beta markieren
        arcBounds.set(
                bounds.right - arcRadius,
                bounds.bottom - arcRadius,
                bounds.right + arcRadius,
                bounds.bottom + arcRadius
        );
        // Starting at 180 degrees along the base and sweeping clockwise by alpha, the wedge at the
        // bottom-right vertex reaches up toward the hypotenuse.
        canvas.drawArc(arcBounds, 180.0f, (float) alpha, true, outlinePaint);

        // Winkel alpha markieren
        arcBounds.set(
                bounds.left - arcRadius,
                bounds.top - arcRadius,
                bounds.left + arcRadius,
                bounds.top + arcRadius
        );
        // Sweeps 90 - alpha, so the two acute-angle markers together cover 90 degrees.
        canvas.drawArc(arcBounds, (float) alpha, 90 - (float) alpha, true, outlinePaint);

        // Bestimmung des Lotpunktes, welcher durch die Höhe bestimmt wird
        final Path height_lotpoint = new Path();
        // The altitude runs from the right-angle vertex to the foot computed from p and h.
        height_lotpoint.moveTo(bounds.left, bounds.bottom);
        height_lotpoint.lineTo(
                (float) (bounds.right - p),
                (float) (bounds.bottom - h)
        );
        canvas.drawPath(height_lotpoint, outlinePaint);

        // Markiere Lotpunkt mit einem rechten Winkel
        arcBounds.set(
                (float) (bounds.right - p - markerSize / 2),
                (float) (bounds.bottom - h - markerSize / 2),
                (float) (bounds.right - p + markerSize / 2),
                (float) (bounds.bottom - h + markerSize / 2)
        );
        // A quarter marker at the foot of the altitude, starting at alpha, with a dot placed
        // inside it to show the right angle there.
        canvas.drawArc(arcBounds, (float) alpha, 90f, true, outlinePaint);
        canvas.drawPoint(arcBounds.left + (markerSize / 2), arcBounds.bottom - markerSize / 4.0f, outlinePaint);

        // Ankathete mit Fußpunkt markieren
        final Path ankathete = new Path();
        ankathete.moveTo(bounds.left, bounds.bottom);
        ankathete.lineTo(bounds.right, bounds.bottom);

        if (mode == EquationKey.SideB) {
            // Each highlighted side gets short 5-pixel end ticks perpendicular to it; the
            // hypotenuse ticks are small diagonal strokes.
            canvas.drawLine(bounds.left, bounds.bottom, bounds.right, bounds.bottom, accentPaint);
            canvas.drawLine(bounds.right, bounds.bottom - 5, bounds.right, bounds.bottom + 5, accentPaint);
            canvas.drawLine(bounds.left, bounds.bottom - 5, bounds.left, bounds.bottom + 5, accentPaint);
        }
        if (mode == EquationKey.SideA) {
            canvas.drawLine(bounds.left, bounds.top, bounds.left, bounds.bottom, accentPaint);
            canvas.drawLine(bounds.left - 5, bounds.top, bounds.left + 5, bounds.top, accentPaint);
            canvas.drawLine(bounds.left - 5, bounds.bottom, bounds.left + 5, bounds.bottom, accentPaint);
        }
        if (mode == EquationKey.SideC) {
            canvas.drawLine(bounds.left, bounds.top, bounds.right, bounds.bottom, accentPaint);
            canvas.drawLine(bounds.left - 2, bounds.top + 3, bounds.left + 2, bounds.top - 3, accentPaint);
            canvas.drawLine(bounds.right - 2, bounds.bottom + 3, bounds.right + 2, bounds.bottom - 3, accentPaint);
        }

        // The base label "b" is drawn in every mode; the other side labels are only drawn outside
        // Circumradius mode.
        canvas.drawTextOnPath("b", ankathete, 0.0f, - density * 5, textPaint);

        final Path seite = new Path();
        seite.moveTo(bounds.left, bounds.bottom);
        seite.lineTo(bounds.left,bounds.top);

        // Beschriftung der Höhe und der Seiten, falls erforderlich
        if (mode != EquationKey.Circumradius) {
            canvas.drawTextOnPath("h", height_lotpoint, 0.0f, - density * 5, textPaint);
            canvas.drawTextOnPath("a", seite, 0.0f, - density * 5, textPaint);

            final Path hypothenuse = new Path();
            hypothenuse.moveTo(bounds.left, bounds.top);
            hypothenuse.lineTo(bounds.right, bounds.bottom);

            canvas.drawTextOnPath("c", hypothenuse, 0.0f, - density * 5, textPaint);
        }

        if (mode == EquationKey.Beta) {
            arcBounds.set(
                    bounds.right - arcRadius,
                    bounds.bottom - arcRadius,
                    bounds.right + arcRadius,
                    bounds.bottom + arcRadius
            );
            canvas.drawArc(arcBounds, 180.0f, (float) alpha, true, accentPaint);
        }
        if (mode == EquationKey.Alpha) {
            arcBounds.set(
                    bounds.left - arcRadius,
                    bounds.top - arcRadius,
                    bounds.left + arcRadius,
                    bounds.top + arcRadius
            );
            canvas.drawArc(arcBounds, (float) alpha, 90 - (float) alpha, true, accentPaint);
        }
        if (mode == EquationKey.HeightC) {
            canvas.drawPath(height_lotpoint, accentPaint);
        }

        // Area mode already drew this accent outline together with the fill, so for Area this
        // stroke repeats it.
        if(mode == EquationKey.Perimeter || mode == EquationKey.Area)
            canvas.drawPath(triangle, accentPaint);

        // Umkreisradius vom Mittelpunkt zur Ecke einzeichnen
        if (mode == EquationKey.Circumradius) {
            final Path basis = new Path();
            basis.moveTo(center.x,center.y);
            basis.lineTo(bounds.right, bounds.bottom);
            canvas.drawPath(basis, accentPaint);

            // The radius line runs from the circumcentre to the bottom-right vertex, and "R" is
            // set 5 dp above it.
            canvas.drawTextOnPath("R", basis, 0.0f, - density * 5, textPaint);
        }
        else {
            // These angle labels are fixed text and are not computed from alpha.
            canvas.drawText("30°", bounds.right - (arcRadius/2) - 5 * density, bounds.bottom - 3 * density, symbolPaint);
            canvas.drawText("60°", bounds.left + (arcRadius/4) + 2 * density, bounds.top + arcRadius - 10 * density, symbolPaint);
        }

        if(mode == EquationKey.Inradius) {
            vertexBottomLeft = new PointF(bounds.left, bounds.bottom);
            vertexTopLeft = new PointF(bounds.left, bounds.top);
            vertexBottomRight = new PointF(bounds.right, bounds.bottom);

            // sideca is the hypotenuse, sideab the base and sidebc the vertical leg.
            double sideca = Math.sqrt((vertexTopLeft.x - vertexBottomRight.x) * (vertexTopLeft.x - vertexBottomRight.x) + (vertexTopLeft.y - vertexBottomRight.y) * (vertexTopLeft.y - vertexBottomRight.y));
            double sideab = Math.sqrt((vertexBottomLeft.x - vertexBottomRight.x) * (vertexBottomLeft.x - vertexBottomRight.x) + (vertexBottomLeft.y - vertexBottomRight.y) * (vertexBottomLeft.y - vertexBottomRight.y));
            double sidebc = Math.sqrt((vertexTopLeft.x - vertexBottomLeft.x) * (vertexTopLeft.x - vertexBottomLeft.x) + (vertexTopLeft.y - vertexBottomLeft.y) * (vertexTopLeft.y - vertexBottomLeft.y));
            double u = sideca + sideab + sidebc; // Umfang

            // Inkreismittelpunkt
            float x = (float) (((vertexBottomLeft.x * sideca) + (vertexTopLeft.x * sideab) + (vertexBottomRight.x * sidebc)) / u);
            float y = (float) (((vertexBottomLeft.y * sideca) + (vertexTopLeft.y * sideab) + (vertexBottomRight.y * sidebc)) / u);

            // For a right triangle the inradius is half of leg + leg - hypotenuse, here (340 + 280
            // - 440.45) / 2, about 89.8.
            double r = (sideab + sidebc - sideca) / 2.0;

            canvas.drawCircle(x, y, (float) r, outlinePaint);

            // Runs straight down from the incentre to the base, the point where the incircle
            // touches the bottom side, so its length equals r.
            final Path basis = new Path();
            basis.moveTo(x, y);
            basis.lineTo(x, bounds.bottom);
            canvas.drawPath(basis, accentPaint);
            canvas.drawTextOnPath("r", basis, 0.0f, - density * 5, textPaint);
        }

        // Clears the geometry of the local side path after its label has been drawn.
        seite.reset();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The base view draws first so the triangle is painted on top of it.
        super.onDraw(canvas);
        drawTriangle(canvas);
    }
}
