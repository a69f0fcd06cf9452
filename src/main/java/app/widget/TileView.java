/*
 * Draws a clickable tile: a bitmap centered at the top and the same text string in up to two
 * styles, either wrapped under the image or as single lines at the bottom. Constructors pick the
 * small or large bottom style, hide the top style and enable wrapping; onDraw then reads both
 * styles, the wrapped and dashboard flags and the pressed flag that onTouchEvent sets. Measured
 * size comes only from the bitmap, so a tile without an image measures zero.
 */
package app.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.view.MotionEvent;
import android.view.View;

import app.core.PaintFactory;
import app.core.TextSize;

/**
 * A tile that draws an image with one or two texts below or on top of it.
 */
public class TileView extends View {
	 private Bitmap image;
	 private Integer index = null;

	    /**
	     * Color of the top text.
	     */
	    private final int selectedColor = Color.rgb(74, 130, 189);

	    private final float smallTextSize = PaintFactory.scaleToDensity(11f);
	    private final float largeTextSize = PaintFactory.scaleToDensity(16f);
	    private final float textSize = PaintFactory.getTextSize(TextSize.TEXTSIZE);
	    /**
	     * Vertical gap between image and wrapped text; the large style sets it to zero.
	     */
	    private int textPadding = PaintFactory.scaleToPixels(3);
	    private static final int BOTTOM_GAP = PaintFactory.scaleToPixels(0);

	    private TextStyle topStyle = new TextStyle();
	    private TextStyle bottomStyle = new TextStyle();

	    private String text;
	    private boolean wrapped = false;
	    private boolean dashboardTile = false;

	    private boolean pressed = false;

	    Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	    Paint imagePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	    /**
	     * Multiplies each color channel by 0xCC/0xFF, darkening the image while pressed.
	     */
	    LightingColorFilter tintFilter = null;

	    
    public TileView(Context context) {
        super(context);
        init(context,false);
    }
    
	public TileView(Context context, boolean large) {
		super(context);
		init(context,large);
	}

	private void init(final Context context, boolean large) {
		 tintFilter = new LightingColorFilter(0xFFCCCCCC, 0x000000);
		 setWillNotDraw(false);
	        setClickable(true);
	        if(large) applyLargeStyle();
	        else applySmallStyle();
	        applyTopStyle();
	        // Applied after the styles, so every new tile starts wrapped and not as a dashboard
	        // tile.
	        dashboardTile = false;
	        wrapped = true;
	}

    public void applySmallStyle() {
    	bottomStyle.setMaxLines(1);
    	bottomStyle.setTextColor(Color.BLACK);
    	bottomStyle.setTextSize(smallTextSize);
    	bottomStyle.setTypefaceStyle(Typeface.NORMAL);
    	bottomStyle.setVisible(true);
    }

    public void applyLargeStyle() {
    	bottomStyle.setMaxLines(1);
    	bottomStyle.setTextColor(Color.BLACK);
    	bottomStyle.setTextSize(largeTextSize);
    	bottomStyle.setTypefaceStyle(Typeface.NORMAL);
    	bottomStyle.setVisible(true);
    	textPadding = PaintFactory.scaleToPixels(0);
    }

    public Integer getIndex() {
    	return index;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        int paddingLeft = getPaddingLeft();
        int paddingTop = getPaddingTop();
        int paddingRight = getPaddingRight();
        int paddingBottom = getPaddingBottom();
        int width = getWidth();
        int height = getHeight();
        int centerImageX = 0;
        int centerImageY = 0;

        
		// The image paint is reused across draws, so alpha is reset each time; a disabled tile
		// draws at alpha 150 and keeps whatever color filter it had.
		imagePaint.setAlpha(255);
		if (!isEnabled()) {
			imagePaint.setAlpha(150);
		} else if (pressed) {
			imagePaint.setColorFilter(tintFilter);
		}
		else {
			imagePaint.setColorFilter(null);
		}

		int imageHeight = 0;
		if (image != null) {
			imageHeight = image.getHeight();
			centerImageY = paddingTop;
			// Centered on the full view width, ignoring left and right padding.
			centerImageX = width / 2 - (image.getWidth() / 2);
			canvas.drawBitmap(image, centerImageX, centerImageY, imagePaint);
		}

		boolean showBottomText = bottomStyle.isVisible();
	    boolean showTopText = topStyle.isVisible();

	    // The text area starts 6 scaled pixels inside the left padding and is 9 narrower than the
	    // padded width, leaving 3 on the right.
	    int textWidth = width - paddingLeft - paddingRight - PaintFactory.scaleToPixels(9);
	    int textStartX = paddingLeft + PaintFactory.scaleToPixels(6);

	    String realTopText = text;
	    float bottomTextSize = bottomStyle.getTextSize();
	    textPaint.setTextSize(bottomTextSize);
		 
		if (wrapped && !dashboardTile) {
			// Text starts over the lower third of the image. Example: image 90 px tall, no top
			// padding and textPadding 3 give startY 0 + 90 + 3 - 30 = 63.
			int startY = paddingTop + imageHeight + textPadding - imageHeight / 3;
			// Room for three lines, matching the three-line limit in drawWrappedText; the cast
			// applies before the multiply, so size 16.5 gives 48.
			int endY = startY + (int) bottomTextSize * 3;

        	if (showBottomText && showTopText) {
        		drawWrappedText(canvas, bottomStyle, textStartX, textStartX + textWidth, startY, endY);

        		int y;
        		// Measured at the bottom size against the full view width; wide text puts the top
        		// line near the end of the three-line block, otherwise it sits 1.5 lines down.
        		if (textPaint.measureText(realTopText) > width) {
        			y = (int) (startY + (bottomTextSize * 3 - 7));
        		}
        		else {
        			y = (int) (startY + bottomTextSize * 1.5f);
        		}

        		drawTextLine(canvas, topStyle, textStartX, textWidth, y);
            }
        	else if (showBottomText) {
        		drawWrappedText(canvas, bottomStyle, textStartX, textStartX + textWidth, startY, endY);
        	}
        	else if (showTopText) {
        		drawTextLine(canvas, topStyle, textStartX, textWidth, startY);
        	}
        } else {
        	// Unwrapped and dashboard tiles draw from the bottom of the padded height; with both
        	// texts, the bottom style sits 1.5 of its sizes above the top style.
        	int textY = (height - paddingTop - paddingBottom) - BOTTOM_GAP;

        	if (showBottomText && showTopText) {
        			drawTextLine(canvas, topStyle, textStartX, textWidth, textY);
        			drawTextLine(canvas, bottomStyle, textStartX, textWidth, (int) (textY - bottomTextSize * 1.5f));
        	} 
        	else if (showBottomText) {
        		drawTextLine(canvas, bottomStyle, textStartX, textWidth, textY);
        	} 
        	else if (showTopText) {
        		drawTextLine(canvas, topStyle, textStartX, textWidth, textY);
        	}
        }
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The superclass result is replaced by the bitmap size, so padding, text and the measure
        // specs are not counted.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int width = image != null ? image.getWidth() : 0;
        int height = 0;

        height += image != null ? image.getHeight() : 0;

        setMeasuredDimension(width, height);
    }

    @Override
	public boolean onTouchEvent (MotionEvent ev) {
		// A disabled tile never changes pressed.
		if (!isEnabled()) return super.onTouchEvent(ev);

		int action = ev.getAction();
		// Down marks pressed and up or cancel clears it, each redrawing to switch the tint; the
		// event still goes to the superclass so click handling works.
		if (action == MotionEvent.ACTION_DOWN) {
			 pressed = true;
			 invalidate();
		}
		else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
			pressed = false;
			invalidate();
		}

		return super.onTouchEvent(ev);
	}

    public void setDashboardTile(boolean dashboardTile) {
    	this.dashboardTile = dashboardTile;
    }

    public void setImageAndSelectedImage(int resourceId) {
    	image = BitmapFactory.decodeResource(getResources(), resourceId);
    	// An image wider than the screen is resized to the screen width minus 20 scaled pixels and
    	// its own height minus 10, without keeping the aspect ratio.
    	if (image.getWidth() > PaintFactory.getDisplayMetrics().widthPixels) {
    		image = Bitmap.createScaledBitmap(image, PaintFactory.getDisplayMetrics().widthPixels - PaintFactory.scaleToPixels(20), image.getHeight() - PaintFactory.scaleToPixels(10), true);
    	}
    }
    public void setImage(Bitmap image) {
    	
    }

    public void setIndex(Integer index) {
    	this.index = index;
    }

    public void setText(String text) {
    	this.text = text;
    }

    public void setWrappedText(boolean wrapped) {
    	this.wrapped = wrapped;
	}

    public void setTextAndColor(String text, int textColor) {
    	this.text = text;
    	// Only the bottom style's color changes; the top text keeps selectedColor.
    	this.bottomStyle.setTextColor(textColor);
    }

    public void applyTopStyle() {
    	topStyle.setMaxLines(1);
    	topStyle.setTextColor(selectedColor);
    	topStyle.setTextSize(textSize);
    	// The top text starts hidden, so until it is shown only the bottom style is drawn.
    	topStyle.setVisible(false);
    }

    private void drawTextLine(Canvas trackedCanvas, TextStyle style, int startX, int textWidth, int startY) {
    	String text = this.text;
    	Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextSize(style.getTextSize());
        paint.setColor(style.getTextColor());
        paint.setTypeface(Typeface.DEFAULT_BOLD);

        // Both styles draw this.text in bold; the lowest bit of maxLines chooses centering.
        TextRenderer.drawEllipsized(trackedCanvas, text, startX, startX + textWidth, startY, paint, (style.getMaxLines() & 1) == 1);
	}

    private void drawWrappedText(Canvas trackedCanvas, TextStyle style, int startX, int endX, int startY, int endY) {
    	String text = this.text;
    	Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextSize(style.getTextSize());
        paint.setColor(style.getTextColor());
        paint.setTypeface(Typeface.defaultFromStyle(style.getTypefaceStyle()));
        
        // Uses the style's typeface and allows at most three lines, the same count onDraw reserves
        // for endY.
        TextRenderer.drawWrappedLines(trackedCanvas, text, startX, endX, startY, endY, paint, (style.getMaxLines() & 1) == 1, 3);
    }

}
