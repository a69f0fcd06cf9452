package app.diagram;

import android.content.Context;
import android.graphics.Paint;
import android.view.View;

import app.core.PaintFactory;

/**
 * A figure drawn on a plain View. setMode takes the index of the part to highlight in the view's
 * own mode enum.
 */
public abstract class BaseDiagramView extends View {

    /** One 10-unit margin, under the names the views use for it. */
    protected int margin = PaintFactory.scaleToPixels(10), padding = margin, inset = margin, unitScale = margin, basePadding = margin;
    /** One paint for the Greek angle letters, under the names the views use for it. */
    protected Paint labelPaint = PaintFactory.createCenteredLargePaint(), textPaint = labelPaint, symbolPaint = labelPaint,
            angleTextPaint = labelPaint, anglePaint = labelPaint, alphaPaint = labelPaint;
    private DiagramListener listener;

    public BaseDiagramView(Context context) {
        super(context);
    }

    public void setListener(DiagramListener listener) {
        this.listener = listener;
    }

    public abstract void setMode(int mode);

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (listener != null && listener.verifySizeChange(w, h)) {
            requestLayout();
        }
    }
}
