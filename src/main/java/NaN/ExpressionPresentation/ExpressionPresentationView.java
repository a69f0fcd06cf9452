package NaN.ExpressionPresentation;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import app.core.PaintFactory;
import app.core.TextStyle;

/**
 * ExpressionPresentationView extends standard Android view.
 * View has own drawer - ExpressionDrawer.  Draw happens in onDraw method, view adjusts its size to required render size in onMeasure method.
 * Also blinking cursor is implemented in this class, controlled by "blinking" property.
 */

public class ExpressionPresentationView extends View {

    /**
     * Handles expression drawing. See corresponding class for details.
     */
    private ExpressionDrawer renderer;
    /**
     * Touch state - if touches allowed.
     */
    private Boolean touchEnabled=false;
    /**
     * Constructor, calls init method.
     * @param context Application/activity context.
     */
    public ExpressionPresentationView(Context context) {
        super(context);
        init(context);
    }

    /**
     * @return Height required by drawer in pixels, plus 3 scaled pixels.
     */
    public int getRealHeight(){
        // Uses the same 3-pixel margin as onMeasure, so callers that size containers with this
        // value agree with the measured height.
        return renderer.getHeight()+ PaintFactory.scaleToPixels(3);
    }
    /**
     * Calls super class draw method and then renderer draw.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        renderer.draw(canvas);
    }

    /**
     * Keeps given width and takes height from renderer.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The measured height is always the renderer's height plus the margin, whatever height the
        // parent offers. The renderer must already hold the current expression when measuring
        // runs.
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), renderer.getHeight()+ PaintFactory.scaleToPixels(3));
    }

    /**
     * Handles touches, passes them to renderer if touches allowed.
     * @param event passed from OS.
     * @return touch state.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // With touch off, returning false leaves the event to parent views.
        if (!touchEnabled) return false;
        int action = event.getAction();
        int x = (int) event.getX();
        int y = (int) event.getY();
        // Only the down event passes its point to the renderer. Because this method always returns
        // false, the platform does not send this view the later events of the same gesture.
        if (action == MotionEvent.ACTION_DOWN) {
           renderer.setSize(x, y);
        }
        // Redraws after every event that gets past the touch check, so the renderer's reaction to
        // the touch becomes visible.
        invalidate();
        return false;
    }

    /**
     * Constructor for XML usage.
     * @param context Application/Activity context.
     * @param attrs XML passed attributes.
     */
    public ExpressionPresentationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    /**
     * Initializes renderer.
     */
    private void init(Context context) {
        // Every constructor calls init, so renderer is set before any other method can run.
        renderer = new ExpressionDrawer(context, this);
        new Rect();
    }

    /**
     * Redirects call to full setExpression() method with default values for touch, editor and fontType.
     * @param xfa Expression.
     */
    public void setExpression(String[] xfa) {
        setExpression(xfa, false);
    }

    /**
     * Redirects call to full setExpression() method with default values for editor and fontType.
     * @param xfa Expression.
     * @param touch Is touch allowed (should be used only in expressions editor).
     */
    public void setExpression(String[] xfa, Boolean touch) {
        // The default width is the full display width in pixels, not the view's own measured
        // width.
        setExpression(xfa, TextStyle.Normal, touch, PaintFactory.getDisplayMetrics().widthPixels);
    }

    /**
     * Redirects call to full setExpression() method with default values for touch and editor.
     * @param xfa Expression.
     * @param fontType Type of font to use.
     */
    public void setExpression(String[] xfa, TextStyle fontType) {
        setExpression(xfa, fontType, false, PaintFactory.getDisplayMetrics().widthPixels);
    }

    /**
     * Redirects call to full setExpression() method with default for editor.
     * @param xfa Expression.
     * @param touch Is touch allowed (should be used only in expressions editor).
     * @param fontType Type of font to use.
     */
    public void setExpression(String[] xfa, TextStyle fontType, Boolean touch) {
        setExpression(xfa, fontType, touch, PaintFactory.getDisplayMetrics().widthPixels);
    }

    /**
     * Redirects call to full setExpression() method with default for editor.
     * @param xfa Expression.
     * @param touch Is touch allowed (should be used only in expressions editor).
     * @param fontType Type of font to use.
     * @param viewWidth How much space available to render expression.
     */
    public void setExpression(String[] xfa, TextStyle fontType, Boolean touch, int viewWidth) {
        // No editor is passed on this path.
        setExpression(xfa, fontType, touch, viewWidth,null);
    }

    /**
     * Constructor for XML usage.
     * @param context Application/Activity context.
     * @param attrs XML passed attributes.
     * @param defStyleAttr Default style attribute.
     */
    public ExpressionPresentationView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }


    /**
     * True while blinkTask is posted. It keeps setExpression from posting a second copy, which
     * would toggle the cursor twice per period.
     */
    private boolean blinking;
    /**
     * Toggles cursor visibility every 400 ms while the layout has a cursor value.
     */
    private Runnable blinkTask=new Runnable() {
        @Override
        public void run() {
            // When the layout has no cursor value, the task ends without posting itself again.
            if (renderer.getLayout().getCursorPaint()!=null) {
                // Alpha alternates between 255 and 0. Any other starting alpha becomes 255 on the
                // first run.
                if (renderer.getLayout().getCursorPaint().getAlpha() == 255) {
                    renderer.getLayout().getCursorPaint().setAlpha(0);
                } else {
                    renderer.getLayout().getCursorPaint().setAlpha(255);
                }
                invalidate();
                // Each run schedules the next, so a full on/off cycle takes 800 ms.
                postDelayed(blinkTask, 400);
            }
        }
    };

    /**
     * Handles expression drawing, sets renderer parameters and starts or stops cursor blinking.
     * @param xfa Expression to draw.
     * @param fontType Type of font to use.
     * @param touch Is touch allowed (should be used only in expressions editor)
     * @param viewWidth How much space available to render expression.
     * @param editor Editor to use for touch - control touch input.
     */
    public void setExpression(String[] xfa, TextStyle fontType, Boolean touch, int viewWidth, ExpressionEditor editor) {
        touchEnabled=touch;
        // The blink check below reads the layout, so the renderer must get the new expression
        // first.
        renderer.setExpressionWithOptions(xfa, viewWidth, fontType, touch, editor);
        if (!touch){
            // Drops any pending run, so the cursor stops toggling once touch is off.
            removeCallbacks(blinkTask);
            blinking=false;
        }
        else {
            if (renderer.getLayout().isCursorSet()) {
                // The task is already running, so posting again would double its rate.
                if (!blinking) {
                    post(blinkTask);
                    blinking = true;
                }
            } else {
                removeCallbacks(blinkTask);
                blinking = false;
            }
        }
    }
}
