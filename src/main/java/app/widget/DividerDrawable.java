package app.widget;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;

import app.core.PaintFactory;

/**
 * The light grey line under a DividerRow; it fills its bounds, which the row sets to the divider
 * height along its bottom edge.
 */
public class DividerDrawable extends Drawable {

	private final Paint paint = new Paint();

	public DividerDrawable() {
		paint.setColor(Color.rgb(224, 224, 224));
	}

	/** 1 dp, in pixels. */
	public int getDividerHeight() {
		return PaintFactory.scaleToPixels(1);
	}

	@Override
	public void draw(Canvas canvas) {
		canvas.drawRect(getBounds(), paint);
	}

	@Override
	public void setAlpha(int alpha) {
		paint.setAlpha(alpha);
	}

	@Override
	public void setColorFilter(ColorFilter colorFilter) {
		paint.setColorFilter(colorFilter);
	}

	@Override
	public int getOpacity() {
		return PixelFormat.OPAQUE;
	}
}
