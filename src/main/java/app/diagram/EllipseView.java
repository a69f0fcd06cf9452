/*
 * Draws an ellipse widened sideways, with a vertical line b and a horizontal line a running from
 * its centre. setMode maps an index to an EllipseProperty and requests a redraw. onDraw then calls
 * drawEllipse, which rebuilds the box from the current view size on each pass. The mode picks
 * which outline or axis line gets the highlight paint.
 */
package app.diagram;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;

import app.core.PaintFactory;
import app.triangle.EllipseProperty;
import app.triangle.ExpressionSource;

public class EllipseView extends BaseDiagramView {

    // ペイントの初期設定
    protected Paint linePaint = PaintFactory.createStrokePaint(); //描線用ペイント
    protected Paint fillPaint = PaintFactory.createAccentLabelPaint(); //平面用
    protected Paint highlightPaint; //　差し色用
    protected Paint textPaint; //文字色
    protected Paint areaPaint; //面積用

    // 画面表示に関するサイズの初期設定
    protected Rect bounds;
    protected RectF ovalBounds; // 楕円の外接矩形
    /**
     * Field initialisers run after super(context), so getContext() is usable here.
     */
    protected final float density = this.getContext().getResources().getDisplayMetrics().density;

    //表示モード
    private EllipseProperty mode;


    public EllipseView(Context context, ExpressionSource expression) {
        super(context);
        highlightPaint = PaintFactory.createOrangeStrokePaint();
        textPaint = PaintFactory.createCenteredWhitePaint();
        areaPaint = PaintFactory.createCaptionFillPaint();
        bounds = new Rect();
        ovalBounds = new RectF();
    }

    /**
     * 横に広げた楕円を描く
     *
     * @param canvas 描画先のCanvas
     */
    private void drawEllipse(Canvas canvas) {
        int viewWidth = this.getWidth();
        int viewHeight = this.getHeight();

        // 短い方の辺に合わせて描画範囲を決める
        int edge = Math.min(viewWidth, viewHeight);
        int offset = (int) (density * 10);
        int extension = PaintFactory.scaleToPixels(20);

        // The box starts as the centred square of the shorter side, inset by offset all round,
        // then widened by extension on the left and right only. Example: an 800x600 view at
        // density 2 gives edge 600 and offset 20. That makes top 20, bottom 580, left 120 minus
        // extension and right 680 plus extension, so the centre x, left + halfWidth, is 400.
        bounds.set((viewWidth - edge) / 2 + offset - extension, (viewHeight - edge) / 2 + offset,
                (viewWidth - edge) / 2 + edge - offset + extension, (viewHeight - edge) / 2 + edge - offset);

        ovalBounds.set(bounds);

        int halfWidth = (bounds.right - bounds.left) / 2;
        int halfHeight = (bounds.bottom - bounds.top) / 2;

        canvas.drawOval(ovalBounds, fillPaint);
        canvas.drawOval(ovalBounds, linePaint);

        // 周長表示
        if (mode == EllipseProperty.Perimeter) {
            canvas.drawOval(ovalBounds, highlightPaint);
        }

        // 面積表示
        if (mode == EllipseProperty.Area) {
            // Stroking the highlight again after the area paint keeps the outline on top.
            canvas.drawOval(ovalBounds, areaPaint);
            canvas.drawOval(ovalBounds, highlightPaint);
        }

        // 短半径の補助線表示
        Path pth = new Path();
        pth.moveTo(
                bounds.left + halfWidth,
                bounds.bottom - halfHeight);
        pth.lineTo(
                bounds.left + halfWidth,
                bounds.top);
        // While mode is still null, no highlight branch matches, so both axis lines use linePaint.
        if (mode == EllipseProperty.SemiMinorAxis) {
            canvas.drawPath(pth, highlightPaint);
        } else {
            canvas.drawPath(pth, linePaint);
        }
        // The negative vertical offset keeps the label 5dp off the stroke instead of on it.
        canvas.drawTextOnPath("b", pth, 0f, density * -5, textPaint);

        // 長半径の補助線表示
        pth = new Path();
        pth.moveTo(
                bounds.left + halfWidth,
                bounds.bottom - halfHeight);
        pth.lineTo(
                bounds.right,
                bounds.bottom - halfHeight);
        if (mode == EllipseProperty.SemiMajorAxis) {
            canvas.drawPath(pth, highlightPaint);
        } else {
            canvas.drawPath(pth, linePaint);
        }
        canvas.drawTextOnPath("a", pth, 0f, density * -5, textPaint);
    }

    /**
     * 描画時に呼ばれるメソッド
     *
     * @param canvas 描画先のCanvas
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawEllipse(canvas);
    }

    @Override
    public void setMode(int modeIndex) {
        // An index outside EllipseProperty.values() throws before mode changes.
        this.mode = EllipseProperty.values()[modeIndex];
        this.invalidate();
    }


}
