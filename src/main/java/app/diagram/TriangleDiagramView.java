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
import app.triangle.QuadrilateralVariable;

public class TriangleDiagramView extends BaseDiagramView {
    protected Paint linePaint = PaintFactory.createStrokePaint();
    protected Paint fillPaint = PaintFactory.createAccentLabelPaint();
    protected Paint highlightPaint;
    protected Paint labelPaint;
    protected Paint areaPaint;
    protected Paint arcPaint;
    protected Paint angleHighlightPaint;
    /**
     * Pixels per density-independent unit, used to scale the arc radius and every text offset.
     */
    protected final float density;


    /**
     * Selected variable to emphasise; it stays null until setMode runs, and then no mode branch
     * matches, so the default outline and line paints are used.
     */
    private QuadrilateralVariable mode;

    protected Rect bounds;
    /**
     * One rectangle is reused for all three angle arcs, so it must be reset around the right
     * vertex before each drawArc call.
     */
    protected RectF arcBounds;

    int width;
    int height;
    float radius;
    float arcRadius;

    Path outlinePath;
    Path spokeY;
    Path spokeDown;
    Path sideAPath;
    Path sideBPath;
    Path diagonal1Path;
    Path diagonal2Path;

    PointF vertexTop;
    PointF vertexBottom;
    PointF vertexLeft;
    PointF vertexRight;
    PointF center;

    /**
     * edgeLength is the horizontal distance between vertexLeft and vertexRight, gap is how far
     * vertexBottom sits below the centre, and rise is how far vertexLeft and vertexRight sit below
     * vertexTop; all three are set in onSizeChanged.
     */
    float edgeLength;
    float gap;
    float rise;

    /**
     * Interior angles in degrees: angleX is at vertexRight (and, by symmetry, vertexLeft) and
     * angleY is at vertexBottom.
     */
    float angleX;
    float angleY;

    public TriangleDiagramView(Context context,
                               ExpressionSource expressionSource) {
        super(context);
        highlightPaint = PaintFactory.createOrangeStrokePaint();
        labelPaint = PaintFactory.createCenteredWhitePaint();
        areaPaint = PaintFactory.createCaptionFillPaint();
        arcPaint = PaintFactory.createStrokePaint();
        angleHighlightPaint = PaintFactory.createOrangeStrokePaint();
        density = getContext().getResources().getDisplayMetrics().density;
        bounds = new Rect();
        arcBounds = new RectF();
        arcRadius = 20 * density;
    }


    /**
     * Reads the paths, vertices and angles built in onSizeChanged, so it depends on a size change
     * having happened first. Base arcs are drawn before the diagonals and labels, and the selected
     * angle's arc is drawn again on top with angleHighlightPaint.
     */
    private void drawDiagram(Canvas canvas) {
        // Area draws the outline with highlightPaint and then areaPaint; other modes draw it with
        // fillPaint and then either highlightPaint (Perimeter) or linePaint.
        if(mode == QuadrilateralVariable.Area){
            canvas.drawPath(outlinePath, highlightPaint);
            canvas.drawPath(outlinePath, areaPaint);
        } else {
            canvas.drawPath(outlinePath, fillPaint);
            if(mode == QuadrilateralVariable.Perimeter){
                canvas.drawPath(outlinePath, highlightPaint);
            } else {
                canvas.drawPath(outlinePath, linePaint);
            }
        }

        arcBounds.set(vertexTop.x - arcRadius, vertexTop.y - arcRadius,
                      vertexTop.x + arcRadius, vertexTop.y + arcRadius);
        // The arc from 36° to 144° (clockwise from +x, y pointing down) spans the 108° at the top
        // vertex between the sides going down-right and down-left.
        canvas.drawArc(arcBounds, 36, 108, true, arcPaint);

        arcBounds.set(vertexRight.x - arcRadius, vertexRight.y - arcRadius,
                vertexRight.x + arcRadius, vertexRight.y + arcRadius);
        // The sweep ends at 216°, the direction from vertexRight back up to vertexTop, and starts
        // angleX earlier, along the side toward vertexBottom.
        canvas.drawArc(arcBounds, 216 - angleX, angleX, true, arcPaint);

        arcBounds.set(vertexBottom.x - arcRadius, vertexBottom.y - arcRadius,
                vertexBottom.x + arcRadius, vertexBottom.y + arcRadius);
        // The start is chosen so the arc is centred on 270°, straight up. With angleY ≈ 80.8 it
        // runs from about 229.6° to 310.4°.
        canvas.drawArc(arcBounds, 180 + (180 - angleY) / 2, angleY, true, arcPaint);

        if(mode == QuadrilateralVariable.SideB){
            canvas.drawPath(sideBPath, highlightPaint);
        }
        if(mode == QuadrilateralVariable.SideA){
            canvas.drawPath(sideAPath, highlightPaint);
        }


        if(mode == QuadrilateralVariable.Diagonal1){
            canvas.drawPath(diagonal1Path, highlightPaint);
        } else {
            canvas.drawPath(diagonal1Path, linePaint);
        }
        if(mode == QuadrilateralVariable.Diagonal2){
            canvas.drawPath(diagonal2Path, highlightPaint);
        } else {
            canvas.drawPath(diagonal2Path, linePaint);
        }




        canvas.drawTextOnPath("a", sideAPath, 0, -5 * density, labelPaint);
        canvas.drawTextOnPath("b", sideBPath, 0, 17 * density, labelPaint);
        canvas.drawTextOnPath("d\u2081", diagonal1Path, PaintFactory.scaleToPixels(-15), -7 * density, labelPaint);
        canvas.drawTextOnPath("d\u2082", diagonal2Path, PaintFactory.scaleToPixels(10), -7 * density, labelPaint);

        // arcBounds now holds the bottom rectangle from the base arcs, so it is reset around
        // vertexTop before the highlight.
        arcBounds.set(vertexTop.x - arcRadius, vertexTop.y - arcRadius,
                vertexTop.x + arcRadius, vertexTop.y + arcRadius);
        if(mode == QuadrilateralVariable.Alpha) {
            canvas.drawArc(arcBounds, 36, 108, true, angleHighlightPaint);
        }
        canvas.drawText("\u03B1", vertexTop.x + 10 * density, vertexTop.y + arcRadius + 10 * density, textPaint);

        arcBounds.set(vertexRight.x - arcRadius, vertexRight.y - arcRadius,
                vertexRight.x + arcRadius, vertexRight.y + arcRadius);
        if(mode == QuadrilateralVariable.Gamma) {
            canvas.drawArc(arcBounds, 216 - angleX, angleX, true, angleHighlightPaint);
        }
        canvas.drawText("\u03B3", vertexRight.x - arcRadius - 8 * density, vertexRight.y - 7 * density, textPaint);

        arcBounds.set(vertexBottom.x - arcRadius, vertexBottom.y - arcRadius,
                vertexBottom.x + arcRadius, vertexBottom.y + arcRadius);
        if(mode == QuadrilateralVariable.Beta) {
            canvas.drawArc(arcBounds, 180 + (180 - angleY) / 2, angleY, true, angleHighlightPaint);
        }
        canvas.drawText("\u03B2", vertexBottom.x + 7 * density, vertexBottom.y - arcRadius - 5 * density, textPaint);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawDiagram(canvas);
    }

    /**
     * Rebuilds all geometry from the new size. With radius 100: gap ≈ 80.9, edgeLength ≈ 190.2,
     * rise ≈ 69.1, vertexRight ≈ top + (95.1, 69.1), vertexBottom ≈ top + (0, 180.9).
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldW, int oldH) {
        super.onSizeChanged(w, h, oldW, oldH);
        width = getWidth();
        height = getHeight();
        // The drawing fits the largest square centred in the view; a 300×200 view gives length 200
        // and bounds (50, 0, 250, 200).
        int length = Math.min(width, height);

        bounds.set((width - length) / 2,
                (height - length) / 2,
                (width - length) / 2 + length,
                (height - length) / 2 + length);

        radius = (bounds.right - bounds.left) / 2;

        vertexTop = new PointF(bounds.left + radius, bounds.top);

        center = new PointF(bounds.left + radius, bounds.top + radius);

        // The result is the sin(36°)-based factor R·√(2(5−√5))/2 multiplied by (√5+1)/2.
        edgeLength = (float)((float)(radius * Math.sqrt(2 * (5 - Math.sqrt(5))) / 2) * (Math.sqrt(5) + 1) / 2) ;
        gap = (float)(radius * (Math.sqrt(5) + 1) / 4);

        vertexBottom = new PointF(vertexTop.x, center.y + gap);

        PointF vertYAngle = new PointF(vertexTop.x, center.y + gap);
        // Multiplying half the width by √(5−2√5) (≈0.7265) puts the side vertices on lines about
        // 36° below horizontal from vertexTop.
        rise = (float)(edgeLength / 2 * Math.sqrt(5 - 2 * Math.sqrt(5)));

        vertexRight = new PointF(vertexTop.x + edgeLength / 2, vertexTop.y + rise);
        vertexLeft = new PointF(vertexTop.x - edgeLength / 2, vertexTop.y + rise);

        //initialize all paths
        outlinePath = new Path();
        outlinePath.moveTo(vertexTop.x, vertexTop.y);
        outlinePath.lineTo(vertexRight.x, vertexRight.y);
        outlinePath.lineTo(vertexBottom.x, vertexBottom.y);
        outlinePath.lineTo(vertexLeft.x, vertexLeft.y);
        outlinePath.close();

        sideAPath = new Path();
        sideAPath.moveTo(vertexTop.x, vertexTop.y);
        sideAPath.lineTo(vertexRight.x, vertexRight.y);

        sideBPath = new Path();
        sideBPath.moveTo(vertexBottom.x, vertexBottom.y);
        sideBPath.lineTo(vertexRight.x, vertexRight.y);

        diagonal1Path = new Path();
        diagonal1Path.moveTo(vertexLeft.x, vertexLeft.y);
        diagonal1Path.lineTo(vertexRight.x, vertexRight.y);

        diagonal2Path = new Path();
        diagonal2Path.moveTo(vertexTop.x, vertexTop.y);
        diagonal2Path.lineTo(vertexBottom.x, vertexBottom.y);

        spokeY = new Path();
        spokeY.moveTo(center.x, center.y);
        spokeY.lineTo(vertexBottom.x, vertexBottom.y);

        spokeDown = new Path();
        spokeDown.moveTo(center.x, center.y);
        spokeDown.lineTo(center.x, center.y + gap);

        // angle at the right vertex via the law of cosines and the law of sines
        float R = radius + gap;

        // R is the vertical distance from vertexTop to vertexBottom.
        float R2_X = edgeLength / 2;

        // Dividing the half width by (√5+1)/4, which is sin 54°, gives the length of side a
        // (≈117.6 for radius 100).
        float a = (float) (R2_X / (((Math.sqrt(5)) + 1) / 4));
        // Law of cosines with the 54° angle between side a and the vertical (√(10−2√5)/4 = cos
        // 54°) gives side b (≈146.8 for radius 100).
        float c = (float) Math.sqrt(R * R + a * a - R * 2 * a * (float) (Math.sqrt(10 - 2 * Math.sqrt(5)) / 4));

        // Law of sines: sin(angleX)/R = sin 54°/c. With radius 100, the ratio is ≈0.997, giving
        // angleX ≈ 85.6°. Math.asin returns at most 90°.
        angleX = (float) Math.toDegrees(Math.asin((float) (R * (((Math.sqrt(5)) + 1) / 4)) / c));

        // The quadrilateral is symmetric about the vertical axis, so the angle sum of the triangle
        // vertexTop, vertexRight, vertexBottom gives half of the bottom angle. Example: (180 −
        // 85.6 − 54)·2 ≈ 80.8°, and 108 + 2·85.6 + 80.8 ≈ 360.
        float angleZ = 54;
        angleY = (180 - angleX - angleZ) * 2;

    }

    /**
     * The index is used directly as an ordinal of QuadrilateralVariable, so any value outside its
     * range throws. invalidate() schedules a redraw with the new mode.
     */
    @Override
    public void setMode(int selectedVariableIndex) {
        mode = QuadrilateralVariable.values()[selectedVariableIndex];
        invalidate();
    }

}
