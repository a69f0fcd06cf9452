/*
 * Draws a diagonal from the bottom-left to the top-right of a box. The points at its thirds are
 * joined to the base ends and the base midpoint, and the six segments are labelled a to f.
 * onSizeChanged computes the box and builds every path and point once per size change.
 * drawTriangle, called from onDraw, only strokes those prepared paths, so this geometry must exist
 * before the first draw. setMode chooses a PointLabel, and drawTriangle highlights the matching
 * segment and fills its two end points in markPaint.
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
import app.triangle.PointLabel;

/**
 * 対角線上の点と底辺を結ぶ線分を描画する
 */
public class TriangleView3 extends BaseDiagramView {


    // ペイントの初期設定
    protected Paint linePaint = PaintFactory.createStrokePaint(); //描線用ペイント
    protected Paint pointPaint = PaintFactory.createFillPaint(); //頂点用
    protected Paint highlightPaint; //　差し色用
    protected Paint markPaint; //　頂点の差し色用
    protected Paint textPaint; //文字用

    // 画面表示に関するサイズの初期設定
    protected Rect bounds;
    protected RectF boundsF;

    // 画面密度に合わせたオフセット
    private float offset = 0f;

    protected final float density = this.getContext().getResources().getDisplayMetrics().density;

    // 描画に関する初期設定
    private Path pathA, pathB, pathC, pathD, pathE, pathF;
    private Path leftExtension, extension;
    private PointF apex, foot; // 頂点
    private Path diagonal;
    int width, height;
    float halfBase;
    float sideLength;
    float labelSize;
    private PointLabel mode;

    public TriangleView3(Context context, ExpressionSource expression) {
        super(context);
        highlightPaint = PaintFactory.createOrangeStrokePaint();
        markPaint = PaintFactory.createOrangeFillPaint();
        textPaint = PaintFactory.createCenteredWhitePaint();

        bounds = new Rect();
        boundsF = new RectF();
        offset *= density;
    }

    /**
     * 各線分を引き、表示モードに応じた線分と端点を強調する
     *
     * @param canvas 描画先のCanvas
     */
    private void drawTriangle(Canvas canvas) {

        // Five dots: the base midpoint held in apex, both base ends, and the one-third and
        // two-thirds points P1 and P2 on the diagonal. P1 and P2 use the same integer expressions
        // as onSizeChanged, so the dots land exactly on the path ends.
        canvas.drawCircle(apex.x, apex.y, PaintFactory.scaleToPixels(2), pointPaint);
        canvas.drawCircle(bounds.left, bounds.bottom, PaintFactory.scaleToPixels(2), pointPaint);
        canvas.drawCircle(bounds.right, bounds.bottom, PaintFactory.scaleToPixels(2), pointPaint);
        canvas.drawCircle(bounds.left + (bounds.right - bounds.left) / 3, bounds.bottom - (bounds.bottom - bounds.top) / 3, PaintFactory.scaleToPixels(2), pointPaint);
        canvas.drawCircle(bounds.left + (bounds.right - bounds.left) / 3 * 2, bounds.bottom - (bounds.bottom - bounds.top) / 3 * 2, PaintFactory.scaleToPixels(2), pointPaint);

        // pathB is not stroked on its own because it lies along the diagonal; it serves only the b
        // label and its highlight.
        canvas.drawPath(diagonal, linePaint);
        canvas.drawPath(pathA, linePaint);
        canvas.drawPath(pathC, linePaint);
        canvas.drawPath(pathD, linePaint);
        canvas.drawPath(extension, linePaint);
        canvas.drawPath(pathE, linePaint);
        canvas.drawPath(pathF, linePaint);
        // Labels a to d sit 5dp to one side of their paths; e and f use positive offsets of 16dp
        // and 18dp, which put them on the opposite side.
        canvas.drawTextOnPath("a", pathA, 0f, density * -5, textPaint);
        canvas.drawTextOnPath("b", pathB, 0f, density * -5, textPaint);
        canvas.drawTextOnPath("c", pathC, 0f, density * -5, textPaint);
        canvas.drawTextOnPath("d", pathD, 0f, density * -5, textPaint);
        canvas.drawTextOnPath("e", pathE, 0f, density * 16, textPaint);
        canvas.drawTextOnPath("f", pathF, 0f, density * 18, textPaint);

        // At most one branch runs, and a null mode highlights nothing. Each branch strokes one
        // segment in highlightPaint and redraws its two end points over the plain dots.
        if (mode == PointLabel.A) {
            canvas.drawPath(pathA, highlightPaint);
            canvas.drawCircle(bounds.left, bounds.bottom, PaintFactory.scaleToPixels(2), markPaint);
            canvas.drawCircle(bounds.left + (bounds.right - bounds.left) / 3, bounds.bottom - (bounds.bottom - bounds.top) / 3, PaintFactory.scaleToPixels(2), markPaint);
        } else if (mode == PointLabel.B) {
            canvas.drawPath(pathB, highlightPaint);
            canvas.drawCircle(bounds.left + (bounds.right - bounds.left) / 3, bounds.bottom - (bounds.bottom - bounds.top) / 3, PaintFactory.scaleToPixels(2), markPaint);
            canvas.drawCircle(bounds.left + (bounds.right - bounds.left) / 3 * 2, bounds.bottom - (bounds.bottom - bounds.top) / 3 * 2, PaintFactory.scaleToPixels(2), markPaint);
        } else if (mode == PointLabel.C) {
            canvas.drawPath(pathC, highlightPaint);
            canvas.drawCircle(apex.x, apex.y, PaintFactory.scaleToPixels(2), markPaint);
            canvas.drawCircle(bounds.left, bounds.bottom, PaintFactory.scaleToPixels(2), markPaint);
        } else if (mode == PointLabel.D) {
            canvas.drawPath(pathD, highlightPaint);
            canvas.drawCircle(apex.x, apex.y, PaintFactory.scaleToPixels(2), markPaint);
            canvas.drawCircle(bounds.right, bounds.bottom, PaintFactory.scaleToPixels(2), markPaint);
        } else if (mode == PointLabel.E) {
            canvas.drawPath(pathE, highlightPaint);
            canvas.drawCircle(bounds.left + (bounds.right - bounds.left) / 3, bounds.bottom - (bounds.bottom - bounds.top) / 3, PaintFactory.scaleToPixels(2), markPaint);
            canvas.drawCircle(apex.x, apex.y, PaintFactory.scaleToPixels(2), markPaint);
        } else if (mode == PointLabel.F) {
            canvas.drawPath(pathF, highlightPaint);
            canvas.drawCircle(bounds.left + (bounds.right - bounds.left) / 3 * 2, bounds.bottom - (bounds.bottom - bounds.top) / 3 * 2, PaintFactory.scaleToPixels(2), markPaint);
            canvas.drawCircle(bounds.right, bounds.bottom, PaintFactory.scaleToPixels(2), markPaint);
        }


    }

    /**
     * 描画時に呼ばれるメソッド
     *
     * @param canvas 描画先のCanvas
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawTriangle(canvas);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        width = getWidth();
        height = getHeight();

        // 基準とする辺（底辺）の長さを決める
        int edge = Math.min(width, height);
        int offset = margin;
        labelSize = 30 * density; //ラベルサイズ＝角の描画サイズに使う

        // This is the centred square of the shorter side, inset by margin. Example: a 600x400 view
        // with margin 20 gives edge 400 and bounds (120,20)-(480,380) before the adjustments
        // below.
        bounds.set(offset + (width - edge) / 2 + 0, (height - edge) / 2 + offset, (width - edge) / 2 + edge - offset + 0, (height - edge) / 2 + edge - offset);
        // boundsF is built from the unadjusted corner: a labelSize square centred on the
        // bottom-left point.
        boundsF.set(bounds.left - labelSize / 2, bounds.bottom - labelSize / 2, bounds.left + labelSize / 2, bounds.bottom + labelSize / 2);

        // 描画範囲を調整
        bounds.bottom -= PaintFactory.scaleToPixels(10);
        bounds.right += PaintFactory.scaleToPixels(20);

        // 基準とする辺（底辺）の長さの1/2
        halfBase = (bounds.right - bounds.left) / 2;

        // 底辺のパスを作る

        pathC = new Path();
        pathC.moveTo(bounds.left, bounds.bottom);
        pathC.lineTo(bounds.left + halfBase, bounds.bottom);

        leftExtension = new Path();
        leftExtension.moveTo(bounds.left - PaintFactory.scaleToPixels(10), bounds.bottom);
        leftExtension.lineTo(bounds.left, bounds.bottom);

        pathD = new Path();
        pathD.moveTo(bounds.left + halfBase, bounds.bottom);
        pathD.lineTo(bounds.right, bounds.bottom);
        // apex is the base midpoint, where pathC ends and pathD starts.
        apex = new PointF(bounds.left + halfBase, bounds.bottom);

        extension = new Path();
        extension.moveTo(bounds.right, bounds.bottom);
        extension.lineTo(bounds.right + PaintFactory.scaleToPixels(30), bounds.bottom);

        diagonal = new Path();
        diagonal.moveTo(bounds.left, bounds.bottom);
        diagonal.lineTo(bounds.right, bounds.top);

        pathA = new Path();
        pathA.moveTo(bounds.left, bounds.bottom);
        // P1 lies one third of the box's width and height from the bottom-left corner, (240,260)
        // in the example. For P2 the division comes before the doubling, so a width of 302 gives
        // 100 × 2 = 200 rather than 201.
        pathA.lineTo(bounds.left + (bounds.right - bounds.left) / 3, bounds.bottom - (bounds.bottom - bounds.top) / 3);

        pathB = new Path();
        pathB.moveTo(bounds.left + (bounds.right - bounds.left) / 3, bounds.bottom - (bounds.bottom - bounds.top) / 3);
        pathB.lineTo(bounds.left + (bounds.right - bounds.left) / 3 * 2, bounds.bottom - (bounds.bottom - bounds.top) / 3 * 2);

        // pathE joins P1 to the base midpoint, and pathF joins P2 to the bottom-right corner.
        pathE = new Path();
        pathE.moveTo(bounds.left + (bounds.right - bounds.left) / 3, bounds.bottom - (bounds.bottom - bounds.top) / 3);
        pathE.lineTo(bounds.left + halfBase, bounds.bottom);

        pathF = new Path();
        pathF.moveTo(bounds.left + (bounds.right - bounds.left) / 3 * 2, bounds.bottom - (bounds.bottom - bounds.top) / 3 * 2);
        pathF.lineTo(bounds.right, bounds.bottom);

        // This is the length of pathE, the distance from P1 to the base midpoint: in the example
        // sqrt(60² + 120²) ≈ 134.2.
        sideLength = (float) Math.sqrt((bounds.left + (bounds.right - bounds.left) / 3 - (bounds.left + halfBase))
                * (bounds.left + (bounds.right - bounds.left) / 3 - (bounds.left + halfBase))
                + (bounds.bottom - (bounds.bottom - bounds.top) / 3 - bounds.bottom)
                * (bounds.bottom - (bounds.bottom - bounds.top) / 3 - bounds.bottom));
        foot = new PointF();
        float footLength = PaintFactory.scaleToPixels(30);
        // foot is a vector, not a point: its length is footLength, its x part follows P1 toward
        // the midpoint, and its y part, P1.y minus bottom, points upward.
        foot.x = footLength * (bounds.left + halfBase - (bounds.left + (bounds.right - bounds.left) / 3)) / sideLength;
        foot.y = footLength * (bounds.bottom - (bounds.bottom - bounds.top) / 3 - bounds.bottom) / sideLength;


    }

    /**
     * 表示モードを変更
     */
    @Override
    public void setMode(int modeIndex) {
        // An index outside PointLabel.values() throws before mode changes; invalidate() schedules
        // a redraw with the new highlight.
        mode = PointLabel.values()[modeIndex];
        this.invalidate();
    }
}
