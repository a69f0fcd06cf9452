/*
 * Draws a square with its diagonal, a corner wedge at the bottom-right, and the labels d and a. In
 * some modes it also draws an inscribed or circumscribed circle with its radius. setMode picks a
 * PolygonQuantity and requests a redraw. onDraw then calls drawShape, which recomputes the square
 * from the current view size and margin on every pass. The mode decides which element is drawn in
 * accentPaint; where that element is a single segment, short ticks mark its ends.
 */
package app.diagram;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;

import app.core.PaintFactory;
import app.triangle.ExpressionSource;
import app.triangle.PolygonQuantity;

public class SquareView extends BaseDiagramView {

    protected Paint linePaint = PaintFactory.createStrokePaint(); // 描線用ペイント
    protected Paint fillPaint = PaintFactory.createAccentLabelPaint(); // 四角内部用
    protected Paint arcPaint = PaintFactory.createThinStrokePaint(); // 角度用の描線
    protected Paint accentPaint = PaintFactory.createOrangeStrokePaint(); // 差し色用
    protected Paint textPaint = PaintFactory.createCenteredWhitePaint(); // テキスト用
    protected Paint areaPaint = PaintFactory.createCaptionFillPaint(); // 面積用

    // 画面表示に関するサイズの初期設定
    protected Rect bounds;
    protected RectF arcBounds;
    protected final float density = this.getContext().getResources().getDisplayMetrics().density;

    // 表示モード
    private PolygonQuantity mode;

    public SquareView(Context context, ExpressionSource expression) {
        super(context);

        bounds = new Rect();
        arcBounds = new RectF();
    }

    /**
     * 正方形を描画する
     *
     * @param canvas 描画先のCanvas
     */
    private void drawShape(Canvas canvas) {
        int viewWidth = this.getWidth();
        int viewHeight = this.getHeight();

        // 短い方の辺に合わせて描画範囲を決める
        int edge = Math.min(viewWidth, viewHeight);
        // The margin is copied into a local so the Circumradius enlargement leaves the inherited
        // margin unchanged.
        int additionalMargin = margin;

        if (mode == PolygonQuantity.Circumradius) {
            // Six times the margin shrinks the square, giving the circumcircle (radius half a side
            // times √2) more room. Example: with edge 600 and margin 20 the side is normally 560.
            // With margin 120 the side is 360 and R is 180 × 1.414 ≈ 255, under the 300 half-edge.
            additionalMargin *= 6;
        }

        int circleRadius = (int) (15 * density);
        // The square is centred on the longer axis: a 600x800 view with margin 20 gives
        // (20,120)-(580,680).
        bounds.set(
                (viewWidth - edge) / 2 + additionalMargin,
                (viewHeight - edge) / 2 + additionalMargin,
                (viewWidth - edge) / 2 + edge - additionalMargin,
                (viewHeight - edge) / 2 + edge - additionalMargin);

        // This is a square of radius 15dp centred on the bottom-right corner, used as the oval for
        // the corner wedge. Angles run clockwise from the positive x axis, so drawArc's start 180
        // and sweep 90 span from left to up, putting the quarter wedge inside the square.
        arcBounds.set(bounds.right - circleRadius,
                bounds.bottom - circleRadius,
                bounds.right + circleRadius,
                bounds.bottom + circleRadius);

        canvas.drawRect(bounds, fillPaint);// 下地描画

        if (mode == PolygonQuantity.Perimeter) {
            canvas.drawRect(bounds, accentPaint);
        } else {
            canvas.drawRect(bounds, linePaint);// 正方形描画
        }

        // The area paint covers the outline, so the accent outline is stroked again afterwards to
        // stay visible.
        if (mode == PolygonQuantity.Area) { //面積表示
            canvas.drawRect(bounds, areaPaint);
            canvas.drawRect(bounds, accentPaint);
        }

        // 角を描画
        canvas.drawArc(arcBounds, 180, 90, true, arcPaint);

        // 内接円を描画

        if (mode == PolygonQuantity.Inradius) {
            // The inscribed circle's radius is half a side, drawn from the centre to the right
            // edge's midpoint. The vertical ticks reach 5 pixels each way and are not scaled by
            // density.
            canvas.drawCircle(bounds.left + bounds.width() / 2, bounds.top + bounds.height() / 2, (int) (bounds.width() / 2), linePaint);
            canvas.drawLine(bounds.left + bounds.width() / 2
                    , bounds.top + bounds.height() / 2
                    , bounds.right
                    , bounds.top + bounds.height() / 2
                    , accentPaint);
            canvas.drawLine(bounds.left + bounds.width() / 2
                    , bounds.top + bounds.height() / 2 - 5
                    , bounds.left + bounds.width() / 2
                    , bounds.top + bounds.height() / 2 + 5
                    , accentPaint);
            canvas.drawLine(bounds.right
                    , bounds.top + bounds.height() / 2 - 5
                    , bounds.right
                    , bounds.top + bounds.height() / 2 + 5
                    , accentPaint);
            Path pth = new Path();
            pth.moveTo(
                    bounds.left + bounds.width() / 2,
                    bounds.top + bounds.height() / 2);
            pth.lineTo(
                    bounds.right,
                    bounds.top + bounds.height() / 2);
            canvas.drawTextOnPath("r", pth, 0f, density * -5, textPaint);

        }

        // 対角線を描画
        if (mode == PolygonQuantity.Diagonal) {
            // The end ticks run along (1,1), at right angles to this bottom-left to top-right
            // diagonal.
            canvas.drawLine(bounds.left, bounds.bottom,
                    bounds.right, bounds.top,
                    accentPaint);
            canvas.drawLine(bounds.right - 5, bounds.top - 5, bounds.right + 5, bounds.top + 5, accentPaint);
            canvas.drawLine(bounds.left - 5, bounds.bottom - 5, bounds.left + 5, bounds.bottom + 5, accentPaint);
        } else {
            // Outside Diagonal mode, including while mode is null, the diagonal is still drawn, in
            // linePaint.
            canvas.drawLine(bounds.left, bounds.bottom,
                    bounds.right, bounds.top,
                    linePaint);
        }

        // 外接円を描画
        if (mode == PolygonQuantity.Circumradius) {
            // bounds.width() / 2 is integer division before the √2 factor. The radius goes from
            // the centre to the top-right corner, and its ticks along (1,1) cross it at right
            // angles.
            canvas.drawCircle(bounds.left + bounds.width() / 2, bounds.top + bounds.height() / 2, (float) (bounds.width() / 2 * Math.sqrt(2)), linePaint);
            canvas.drawLine(bounds.left + bounds.width() / 2
                    , bounds.top + bounds.height() / 2
                    , bounds.right
                    , bounds.top
                    , accentPaint);
            canvas.drawLine(bounds.left + bounds.width() / 2 - 5
                    , bounds.top + bounds.height() / 2 - 5
                    , bounds.left + bounds.width() / 2 + 5
                    , bounds.top + bounds.height() / 2 + 5
                    , accentPaint);
            canvas.drawLine(bounds.right - 5
                    , bounds.top - 5
                    , bounds.right + 5
                    , bounds.top + 5
                    , accentPaint);
            Path pth = new Path();
            pth.moveTo(
                    bounds.left + bounds.width() / 2,
                    bounds.top + bounds.height() / 2);
            pth.lineTo(
                    bounds.right,
                    bounds.top);
            canvas.drawTextOnPath("R", pth, 0f, density * -5, textPaint);
        }

        // 対角線ラベル表示
        Path pth = new Path();
        pth.moveTo(
                bounds.left,
                bounds.bottom);
        pth.lineTo(
                bounds.right,
                bounds.top);
        canvas.drawTextOnPath("d", pth, 0f, density * -5, textPaint);

        // 一辺ラベル表示
        pth = new Path();
        pth.moveTo(
                bounds.left,
                bounds.bottom);
        pth.lineTo(
                bounds.right,
                bounds.bottom);
        // Side mode strokes the bottom edge in accentPaint over the outline, with vertical end
        // ticks; the label a is drawn in every mode.
        if (mode == PolygonQuantity.Side) {
            canvas.drawLine(bounds.left, bounds.bottom,
                    bounds.right, bounds.bottom,
                    accentPaint);
            canvas.drawLine(bounds.right, bounds.bottom - 5, bounds.right, bounds.bottom + 5, accentPaint);
            canvas.drawLine(bounds.left, bounds.bottom - 5, bounds.left, bounds.bottom + 5, accentPaint);
        }
        canvas.drawTextOnPath("a", pth, 0f, density * -5, textPaint);
        pth.reset();// 図形描画終了

    }

    /**
     * 描画時に呼ばれるメソッド
     *
     * @param canvas 描画先のCanvas
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawShape(canvas);
    }

    @Override
    public void setMode(int modeIndex) {
        // modeIndex indexes PolygonQuantity in declaration order. A value outside 0 to length-1
        // throws ArrayIndexOutOfBoundsException before mode changes. invalidate() requests a
        // redraw with the new mode.
        PolygonQuantity[] values = PolygonQuantity.values();
        mode = values[modeIndex];
        this.invalidate();
    }
}
