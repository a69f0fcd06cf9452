/*
 * Draws a triangular pyramid as a fixed oblique picture of four corners, with the labels "H", "h"
 * and "a", and highlights the part chosen by a GeometryMeasure mode. onSizeChanged turns the view
 * size into bounds and strokeOffset and builds the shared Paths from them. drawPyramid, called
 * from onDraw, strokes those Paths and adds the labels, so the Paths must exist before the first
 * draw. setMode picks the mode by ordinal and asks for a redraw. The Paints are made once, in the
 * field initialisers and the constructor, and reused on every draw.
 */
package app.diagram;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;

import app.core.PaintFactory;
import app.triangle.ExpressionSource;
import app.triangle.GeometryMeasure;

public class PyramidView3 extends BaseDiagramView {
    /**
     * linePaint and backPaint draw the plain figure. accentPaint, areaPaint and volumePaint
     * replace them on the highlighted part, and edgePaint draws the slant line, the base median
     * and the back base edge when these are not highlighted.
     */
    protected Paint linePaint = PaintFactory.createStrokePaint();
    protected Paint backPaint = PaintFactory.createAccentLabelPaint();
    protected Paint accentPaint;
    protected Paint textPaint;
    protected Paint areaPaint;
    protected Paint edgePaint;
    protected Paint volumePaint;
    /**
     * Display density; every dp constant here (10, 15 and 40 dp, and the text offsets) is
     * multiplied by it to give pixels.
     */
    protected final float density;
    protected Rect bounds;
    protected RectF arcBounds;
    private GeometryMeasure mode;
    /**
     * Built in onSizeChanged. With s = strokeOffset the corners are front-left (left − s/2, bottom
     * − s/2), front-right (right, bottom), back-right (right + s, bottom − 1.5s) and apex (left +
     * 1.5s, top − s).
     */
    Path basePath, facePath, heightPath, sidePath, slantPath, edgePathA;
    /**
     * 40 dp in pixels, the distance the apex and the back-right corner stand out from bounds. Each
     * s/2 and s/4 uses int division, so an odd value drops the fraction.
     */
    int strokeOffset;

    public PyramidView3(Context context, ExpressionSource expressionSource) {
        super(context);
        accentPaint = PaintFactory.createOrangeStrokePaint();
        textPaint = PaintFactory.createCenteredWhitePaint();
        areaPaint = PaintFactory.createCaptionFillPaint();
        edgePaint = PaintFactory.createDashedAccentStrokePaint();
        volumePaint = PaintFactory.createDashedOrangeStrokePaint();
        density = getContext().getResources().getDisplayMetrics().density;
        bounds = new Rect();
        arcBounds = new RectF();
    }

    /**
     * Draws in layers: the faces and base edges first, then the height and slant lines with their
     * labels, then the side labels, so later strokes lie on top. Before setMode, mode is null, so
     * every test fails and the else branch draws the plain figure.
     */
    private void drawPyramid(Canvas canvas) {
        // Area and Volume both fill the back faces and the front base edges with areaPaint, then
        // outline them with accentPaint. The fill goes first so the outline stays visible.
        if (mode == GeometryMeasure.Area || mode == GeometryMeasure.Volume) {
            canvas.drawPath(basePath, areaPaint);
            canvas.drawPath(basePath, accentPaint);

            canvas.drawPath(edgePathA, areaPaint);
            canvas.drawPath(edgePathA, accentPaint);

            // Lateral edge from the apex to front-right. The next line draws the back base edge
            // from front-left to back-right, using volumePaint in these two modes.
            canvas.drawLine(bounds.left + strokeOffset*1.5f, bounds.top - strokeOffset, bounds.right, bounds.bottom, accentPaint);
            canvas.drawLine(bounds.left - strokeOffset/2, bounds.bottom - strokeOffset/2, bounds.right + strokeOffset, bounds.bottom - strokeOffset*1.5f, volumePaint);

        }
        else {
            canvas.drawPath(basePath, backPaint);
            canvas.drawPath(basePath, linePaint);

            canvas.drawPath(edgePathA, backPaint);
            canvas.drawPath(edgePathA, linePaint);

            canvas.drawLine(bounds.left + strokeOffset*1.5f, bounds.top - strokeOffset, bounds.right, bounds.bottom, linePaint);
            canvas.drawLine(bounds.left - strokeOffset/2, bounds.bottom - strokeOffset/2, bounds.right + strokeOffset, bounds.bottom - strokeOffset*1.5f, edgePaint);
        }

        // FaceArea fills the front face (front-left, apex, front-right) and then redraws the back
        // base edge over that fill so it still shows.
        if (mode == GeometryMeasure.FaceArea) {
            canvas.drawPath(facePath, areaPaint);
            canvas.drawPath(facePath, accentPaint);
            canvas.drawLine(bounds.left - strokeOffset/2, bounds.bottom - strokeOffset/2, bounds.right + strokeOffset, bounds.bottom - strokeOffset*1.5f, edgePaint);
        }

        // BasePerimeter outlines all three base edges: the two front ones through edgePathA and
        // the back one as a line.
        if (mode == GeometryMeasure.BasePerimeter) {
            canvas.drawPath(edgePathA, accentPaint);
            canvas.drawLine(bounds.left - strokeOffset/2, bounds.bottom - strokeOffset/2, bounds.right + strokeOffset, bounds.bottom - strokeOffset*1.5f, volumePaint);
        }

        // H is the pyramid height, from the apex down to the base centroid that onSizeChanged
        // computes as mid.
        if (mode == GeometryMeasure.Height) {
            canvas.drawPath(heightPath, accentPaint);
        }
        else {
            canvas.drawPath(heightPath, linePaint);
        }

        canvas.drawTextOnPath("H", heightPath, 0f, 10 * density, textPaint);

        // h is the slant height of the front face, from the midpoint of its base edge up to the
        // apex.
        if (mode == GeometryMeasure.FaceHeight) {
            canvas.drawPath(slantPath, volumePaint);
        }
        else {
            canvas.drawPath(slantPath, edgePaint);
        }

        canvas.drawTextOnPath("h", slantPath, -20 * density, -2 * density, textPaint);

        // Median of the base, from the midpoint of the front edge to back-right. It is always
        // drawn with edgePaint.
        canvas.drawPath(sidePath, edgePaint);

        // This local Path lies along the front base edge and only places the first "a" label. It
        // shadows the basePath field.
        Path basePath = new Path();
        basePath.moveTo(bounds.left - strokeOffset / 2, bounds.bottom - strokeOffset / 2);
        basePath.lineTo(bounds.right, bounds.bottom);
        if (mode == GeometryMeasure.SideLength) {
            canvas.drawLine(bounds.left - strokeOffset / 2, bounds.bottom - strokeOffset / 2, bounds.right, bounds.bottom, accentPaint);
        }
        canvas.drawTextOnPath("a", basePath, 0, 10 * density, textPaint);

        // Label for the base edge from front-right to back-right.
        Path edgeTopPath = new Path();
        edgeTopPath.moveTo(bounds.right, bounds.bottom);
        edgeTopPath.lineTo(bounds.right + strokeOffset, bounds.bottom - strokeOffset * 1.5f);
        canvas.drawTextOnPath("a", edgeTopPath, 0, 10 * density, textPaint);

        // Label for the lateral edge from the apex to back-right. Its vertical offset has the
        // opposite sign to the other "a" labels, so it sits on the other side of its path.
        Path horLeftPath = new Path();
        horLeftPath.moveTo(bounds.left + strokeOffset*1.5f, bounds.top - strokeOffset);
        horLeftPath.lineTo(bounds.right + strokeOffset, bounds.bottom - strokeOffset * 1.5f);
        canvas.drawTextOnPath("a", horLeftPath, 0, -10 * density, textPaint);

        horLeftPath.reset();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // Centred square inset by offset, with s taken off the top and right to leave room for the
        // apex and the back-right corner, which stick out by s, and s/2 off the left for the
        // front-left corner, which sticks out by s/2.
        int totalWidth = getWidth();
        int totalHeight = getHeight();
        int diameter = Math.min(totalWidth, totalHeight);
        int offset = (int) (10 * density);
        strokeOffset = (int) (40 * density);
        int arcDiameter = (int) (15 * density);

        // Example at density 2 in a 400×400 view: offset is 20, strokeOffset is 80 and bounds is
        // (60, 100, 300, 380). That gives front-left (20, 340), apex (180, 20), back-right (380,
        // 260) and front-right (300, 380), all inside the view.
        bounds.set(
                (totalWidth - diameter) / 2 + offset + strokeOffset / 2,
                (totalHeight - diameter) / 2 + offset + strokeOffset,
                (totalWidth + diameter) / 2 - offset - strokeOffset,
                (totalHeight + diameter) / 2 - offset);

        // A square 2 × 15 dp wide, centred on the front-right corner.
        arcBounds.set(
                bounds.right - arcDiameter,
                bounds.bottom - arcDiameter,
                bounds.right + arcDiameter,
                bounds.bottom + arcDiameter
        );

        // Front-left → front-right → back-right: the two front base edges, left open.
        edgePathA = new Path();
        edgePathA.moveTo(bounds.left - strokeOffset / 2, bounds.bottom - strokeOffset / 2);
        edgePathA.lineTo(bounds.right, bounds.bottom);
        edgePathA.lineTo(bounds.right + strokeOffset, bounds.bottom - strokeOffset * 1.5f);

        // Front-left → apex → back-right: the two outer lateral edges.
        basePath = new Path();
        basePath.moveTo(bounds.left - strokeOffset / 2, bounds.bottom - strokeOffset / 2);
        basePath.lineTo(bounds.left + strokeOffset * 1.5f, bounds.top - strokeOffset);
        basePath.lineTo(bounds.right + strokeOffset, bounds.bottom - strokeOffset * 1.5f);

        facePath = new Path();
        facePath.moveTo(bounds.left - strokeOffset / 2, bounds.bottom - strokeOffset / 2);
        facePath.lineTo(bounds.left + strokeOffset * 1.5f, bounds.top - strokeOffset);
        facePath.lineTo(bounds.right, bounds.bottom);
        facePath.close();

        // Midpoint of the front base edge. In the example x = (300 − 20)/2 + 20 = 160 and y = 380
        // − 20 = 360, halfway between 340 and 380.
        Point tip = new Point();
        tip.set(
                (bounds.right - (bounds.left - strokeOffset/2))/2 + bounds.left - strokeOffset/2,
                bounds.bottom - strokeOffset/4);

        // One third of the way from tip toward back-right along the base median, which is the base
        // centroid. In the example (160 + 220/3, 360 − 100/3) truncates to (233, 326).
        Point mid = new Point();
        mid.set(tip.x + (bounds.right + strokeOffset - tip.x)/3,
                (int)(tip.y - (tip.y - (bounds.bottom - strokeOffset * 1.5f))/3f));

        heightPath = new Path();
        heightPath.moveTo(bounds.left + strokeOffset * 1.5f, bounds.top - strokeOffset);
        heightPath.lineTo(mid.x, mid.y);

        slantPath = new Path();
        slantPath.moveTo(tip.x, tip.y);
        slantPath.lineTo(bounds.left + strokeOffset * 1.5f, bounds.top - strokeOffset);

        sidePath = new Path();
        sidePath.moveTo(tip.x, tip.y);
        sidePath.lineTo(bounds.right + strokeOffset, bounds.bottom - strokeOffset * 1.5f);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawPyramid(canvas);
    }

    @Override
    public void setMode(int id) {
        // An id outside the enum's ordinals throws ArrayIndexOutOfBoundsException. invalidate()
        // makes onDraw run again with the new highlight.
        mode = GeometryMeasure.values()[id];
        invalidate();
    }
}
