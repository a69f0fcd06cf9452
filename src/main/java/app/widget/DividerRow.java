/*
 * Draws a white row whose bottom edge carries a mark chosen by a DividerState: a divider band, a
 * light hairline, or a bracket of two short ticks joined by a thick underline. The constructor
 * builds every paint once. onMeasure adds the band height so onDraw can paint the band inside the
 * row's own bounds. The setters for selection, divider and top shadow change what the next draw
 * paints.
 */
package app.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.widget.LinearLayout;

import app.core.PaintFactory;

/**
 * Row with a basic layout and a line rendered along the baseline of a full line
 * below the main row.
 */
public class DividerRow extends LinearLayout {

    private final static int GRAY_LINE = Color.rgb(150, 150, 150);
    private final static int SHADOW_COLOR = Color.argb(51, 0, 0, 0);
    private final static int LIGHT_GRAY = Color.rgb(194, 194, 194);
	private static final int BLUE = Color.rgb(0, 148, 202);

	private final DividerDrawable background;
	private final Paint topLinePaint;
    /**
     * Fixed at construction and has no setter; it picks which bottom mark onDraw paints.
     */
    private DividerState state;
    /**
     * Opaque tag kept for callers through getDataId; drawing never reads it.
     */
    private Object dataId;
    private Paint activePaint;
    private Paint errorPaint;
	private Paint errorPaintStrong;
	/**
	 * onDraw uses this value as the left x coordinate of the bracket ticks and underline;
	 * initPaints sets it to 45 times PaintFactory.density.
	 */
	private int marginBottom;
	private Paint neutralPaint;
	private Paint editablePaint;
	private Paint readOnlyPaintStrong;
	private Paint readOnlyPaint;

	private boolean showDivider = true;

	private int inset;

	/**
	 * Read by onDraw and by the isSelected override; setting it does not invalidate, so the change
	 * shows on the next draw.
	 */
	private boolean selected = false;

    private boolean showTopShadow = false;

    private final Paint shadowPaint;

    public DividerRow(Context context, DividerState state) {
        super(context);
        this.state = state;

        this.topLinePaint = new Paint();

        this.topLinePaint.setColor(GRAY_LINE);
        this.background = new DividerDrawable();
        initPaints(context);
        shadowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        shadowPaint.setShadowLayer(5.0f,0.0f,3.0f, SHADOW_COLOR);
    }

    private void initPaints(Context context) {
        LayoutParams layout = new LayoutParams(
        		LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 1);
        layout.setMargins(0, 0, 0, 0);
		setPadding(0, PaintFactory.scaleToPixels(7), 0, PaintFactory.scaleToPixels(7));
		// A background also clears the skip-draw flag a ViewGroup starts with, so onDraw runs for
		// this layout.
		setBackgroundColor(Color.WHITE);
		setLayoutParams(layout);

		// Strong paints are 3 times density wide for the underline and thin ones 1 times density
		// for the ticks; neutralPaint keeps the default hairline width.
		activePaint = new Paint();
        activePaint.setColor(BLUE);
        activePaint.setStrokeWidth(3 * PaintFactory.density);

        editablePaint = new Paint();
        editablePaint.setColor(BLUE);
        editablePaint.setStrokeWidth(1 * PaintFactory.density);

        neutralPaint = new Paint();
        neutralPaint.setColor(LIGHT_GRAY);

		setMarginBottom((int) (45 * PaintFactory.density));

		inset = PaintFactory.scaleToPixels(5);

		errorPaintStrong = new Paint();
		errorPaintStrong.setColor(Color.rgb(221,75,57));
		errorPaintStrong.setStrokeWidth(3 * PaintFactory.density);

		errorPaint = new Paint();
		errorPaint.setColor(Color.rgb(221,75,57));
		errorPaint.setStrokeWidth(1 * PaintFactory.density);

		readOnlyPaintStrong = new Paint();
		readOnlyPaintStrong.setColor(LIGHT_GRAY);
		readOnlyPaintStrong.setStrokeWidth(3 * PaintFactory.density);

		readOnlyPaint = new Paint();
		readOnlyPaint.setColor(LIGHT_GRAY);
		readOnlyPaint.setStrokeWidth(1 * PaintFactory.density);
	}

	private int getMarginBottom() {
		return marginBottom;
	}

	public Object getDataId() {
		return dataId;
	}

	@Override
	public boolean isSelected() {
    	return selected;
    }

    @Override
	protected void
	onDraw(Canvas canvas) {
		super.onDraw(canvas);

		int width = getMeasuredWidth();
		int height = getMeasuredHeight();

		// The shadowed rect spans y from 0 to -5, above the row's top edge, with its shadow layer
		// offset 3 pixels down.
		if (showTopShadow) {
    		canvas.drawLine(0, 0, width, 1, topLinePaint);
			canvas.drawRect(0f, 0f, width, -5f, shadowPaint);
		}

		if (showDivider) {
    		// The band fills the bottom getDividerHeight pixels, inset on both sides; height 100,
    		// band 4, width 300 and inset 5 give bounds (5, 96, 295, 100).
    		int lineSpacing = background.getDividerHeight();
    		background.setBounds(0+inset, height-lineSpacing, width-inset, height);
    		background.draw(canvas);
		}

		// Editable and ReadOnly share one shape. When selected, 10-pixel ticks at x = marginBottom
		// - 2 and x = width - inset + 2 are joined by a strong line along the bottom edge. When
		// unselected with the band hidden, a light gray hairline is drawn one pixel above the
		// bottom instead.
		if (state == DividerState.Editable) {
		    if (selected) {
			    canvas.drawLine(getMarginBottom()-2, getHeight()-10, getMarginBottom()-2, getHeight(), editablePaint);
			    canvas.drawLine(getWidth()-inset+2, getHeight()-10, getWidth()-inset+2, getHeight(), editablePaint);
	 		    canvas.drawLine(getMarginBottom()-1, getHeight(), getWidth()-inset+1, getHeight(), activePaint);
		    } else if (!showDivider){
				canvas.drawLine(getMarginBottom()-2, height-1, width-inset+4, height-1, neutralPaint);
		    }
		} else if (state == DividerState.ReadOnly) {
		    if (selected) {
			    canvas.drawLine(getMarginBottom()-2, getHeight()-10, getMarginBottom()-2, getHeight(), readOnlyPaint);
			    canvas.drawLine(getWidth()-inset+2, getHeight()-10, getWidth()-inset+2, getHeight(), readOnlyPaint);
	 		    canvas.drawLine(getMarginBottom()-1, getHeight(), getWidth()-inset+1, getHeight(), readOnlyPaintStrong);
		    } else if (!showDivider){
				canvas.drawLine(getMarginBottom()-2, height-1, width-inset+4, height-1, neutralPaint);
		    }
		} else if (state == DividerState.Error) {
			canvas.drawLine(getMarginBottom()-2, getHeight()-10, getMarginBottom()-2, getHeight(), errorPaint);
			canvas.drawLine(getWidth()-inset+2, getHeight()-10, getWidth()-inset+2, getHeight(), errorPaint);
			canvas.drawLine(getMarginBottom()-1, getHeight(), getWidth()-inset+1, getHeight(), errorPaintStrong);
		}
	}

	@Override
	protected void
	onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		// The band height is added after the normal measure so the band sits below the content
		// rather than over it; with the divider off, the row keeps its measured height.
		if (showDivider) {
			int dividerHeight = this.background.getDividerHeight();
			int additionalHeight = dividerHeight;
			int measuredHeight = getMeasuredHeight() + additionalHeight;
			setMeasuredDimension(getMeasuredWidth(), measuredHeight);
		}
	}

	public void setDataId(Object id) {
		dataId = id;
    }

    public void setIsSelected(boolean selected) {
		this.selected = selected;
	}

    public void setMarginBottom(int marginBottom) {
		this.marginBottom = marginBottom;
	}

	public void setShowDivider(boolean showDivider) {
		this.showDivider = showDivider;
	}

	public void setShowTopShadow(boolean showShadow) {
		this.showTopShadow = showShadow;
	}
 }
