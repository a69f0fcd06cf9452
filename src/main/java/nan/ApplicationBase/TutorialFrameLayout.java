/*
 * An overlay that darkens its whole area and cuts transparent holes over one circle and one
 * rectangle to point at views underneath, with dashed connectors and labels. showCircle and
 * showHighlight or setHighlight precompute bounds and paths into fields and request a redraw, and
 * onDraw draws from those fields. The holes are cut with a CLEAR xfermode, which works only
 * because initPaints puts the view on its own hardware layer. In inverted mode the rectangle uses
 * the accent colour, keeps its labels above, and also counts for hitTest.
 */
package nan.ApplicationBase;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import app.core.PaintFactory;
import app.core.Theme;

import main.common.mathlab.pro.R;

public class TutorialFrameLayout extends FrameLayout
{
	/**
	 * The stroke is twice the theme line width, and INSET is one line width. The border is stroked
	 * on the rectangle grown by INSET, so it spans 0 to 2 line widths outside the hole. With a 2
	 * px line, that is a 4 px stroke from 0 to 4 px out.
	 */
	private final static float STROKE_WIDTH = 2f * Theme.lineWidth;
	private final static float CIRCLE_RADIUS = PaintFactory.scaleToPixels(27);
	private final static float INSET = Theme.lineWidth;

	private String rectText;
	private String circleText;

	/**
	 * A value of -1 in either coordinate means no circle. onDraw skips the circle when either
	 * coordinate is negative, so a circle placed at negative coordinates is never drawn.
	 */
	private float circleX = -1f;
	private float circleY = -1f;

	/**
	 * Labels sit below the rectangle only when this is true and invertHighlight is false.
	 */
	private boolean connectorBelow = false;

	private RectF highlightRect;
	private RectF circleBounds;

	private Paint clearPaint;
	private Paint highlightStrokePaint;
	private Paint highlightFillPaint;
	private Paint circleLinePaint;
	private Paint circleTextPaint;
	private Paint connectorPaint;

	private Paint rectTextPaint;

	private Path rectTextPath;
	private Path connectorPath;
	private Path circleTextPath;

	/**
	 * An ARGB colour painted over the whole view before any hole is cut.
	 */
	private int overlayColor = Color.parseColor("#D9000000");

	private boolean invertHighlight = false;

	/**
	 * Every constructor ends in initPaints, so all paints exist before any show call or draw.
	 */
	public TutorialFrameLayout(Context context)
	{
		super(context);
		initPaints();
	}

	public TutorialFrameLayout(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		initPaints();
	}

	public TutorialFrameLayout(Context context, AttributeSet attrs, int defStyleAttr)
	{
		super(context, attrs, defStyleAttr);
		initPaints();
	}

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public TutorialFrameLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes)
	{
		super(context, attrs, defStyleAttr, defStyleRes);
		initPaints();
	}

	private void initPaints()
	{
		// A ViewGroup skips onDraw by default; this turns it on so the overlay gets drawn.
		setWillNotDraw(false);
		// CLEAR erases to transparent pixels only inside an offscreen layer; without one the holes
		// would not show what is underneath.
		setLayerType(View.LAYER_TYPE_HARDWARE, null);

		clearPaint = new Paint();
		clearPaint.setAntiAlias(true);
		clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));

		highlightStrokePaint = new Paint();
		highlightStrokePaint.setColor(getResources().getColor(R.color.colorPrimary));
		highlightStrokePaint.setAntiAlias(true);
		highlightStrokePaint.setStyle(Paint.Style.STROKE);

		highlightStrokePaint.setStrokeWidth(STROKE_WIDTH);

		highlightFillPaint = new Paint();
		highlightFillPaint.setColor(Color.parseColor("#33000000"));
		highlightFillPaint.setAntiAlias(true);
		highlightFillPaint.setStyle(Paint.Style.FILL);

		rectTextPaint = new Paint();
		rectTextPaint.setTextAlign(Paint.Align.CENTER);
		rectTextPaint.setColor(getResources().getColor(R.color.colorPrimary));
		rectTextPaint.setAntiAlias(true);
		rectTextPaint.setTextSize(PaintFactory.density * 16);

		circleTextPaint = new Paint();
		circleTextPaint.setTextAlign(Paint.Align.RIGHT);
		circleTextPaint.setTypeface(Typeface.DEFAULT_BOLD);
		circleTextPaint.setColor(getResources().getColor(R.color.colorAccent));
		circleTextPaint.setAntiAlias(true);
		circleTextPaint.setTextSize(PaintFactory.density * 20);

		circleLinePaint = new Paint();
		circleLinePaint.setColor(getResources().getColor(R.color.colorAccent));
		circleLinePaint.setAntiAlias(true);
		circleLinePaint.setStyle(Paint.Style.STROKE);
		// Dash lengths of 8 on and 6 off are scaled by PaintFactory.density, with a phase of 1.
		circleLinePaint.setPathEffect(new DashPathEffect(new float[]{8 * PaintFactory.density, 6 * PaintFactory.density}, 1));

		circleLinePaint.setStrokeWidth(STROKE_WIDTH);

		connectorPaint = new Paint();
		connectorPaint.setColor(getResources().getColor(R.color.colorPrimary));
		connectorPaint.setAntiAlias(true);
		connectorPaint.setStyle(Paint.Style.STROKE);
		connectorPaint.setPathEffect(new DashPathEffect(new float[]{8 * PaintFactory.density, 6 * PaintFactory.density}, 1));

		connectorPaint.setStrokeWidth(STROKE_WIDTH);
	}

	public void showCircle(float x, float y, String text)
	{
		circleText = text;

		circleX = x;
		circleY = y;

		// These bounds are kept for hitTest. clearHighlight does not reset them, so hitTest still
		// reports the last circle's area after a clear.
		circleBounds = new RectF(circleX - CIRCLE_RADIUS, circleY - CIRCLE_RADIUS, circleX + CIRCLE_RADIUS, circleY + CIRCLE_RADIUS);

		// With null text no path is built. onDraw also checks circleText, so a path left from an
		// earlier call is never drawn.
		if (circleText != null)
		{
			float textWidth = circleTextPaint.measureText(circleText);

			circleTextPath = new Path();
			// The label line starts 5 scaled units right of the circle and runs to 1.4 times the
			// text width past its edge. onDraw draws the right-aligned text 8 units above this
			// dashed line.
			circleTextPath.moveTo(circleBounds.right + PaintFactory.scaleToPixels(5), y);
			circleTextPath.lineTo(circleBounds.right + textWidth *1.4f, y);
		}

		invalidate();
	}

	public void clearHighlight()
	{
		// Only the circle is hidden; any rectangle highlight stays drawn.
		circleX = -1f;
		circleY = -1f;

		invalidate();
	}

	public void showHighlight(float x, float y, int w, int h, String text, boolean below)
	{
		setHighlight(x, y, w, h, text, below, false);
	}

	public void setHighlight(float x, float y, int w, int h, String text, boolean below, boolean invert)
	{
		connectorBelow = below;
		invertHighlight = invert;

		rectText = text;
		// The size is added to the corner. For example, x=10, y=50, w=100, h=40 gives left 10, top
		// 50, right 110, bottom 90.
		highlightRect =  new RectF(x, y, x + w, y + h);

		// With null text the label and connector paths are not rebuilt; onDraw checks rectText
		// before using them.
		if (rectText != null)
		{
			rectTextPath = new Path();

			connectorPath = new Path();

			// Below: the label line sits 30 scaled units under the bottom edge, and the connector
			// is a V from 5 units below each bottom corner down to that line's centre. The else
			// branch mirrors this above the top edge, and it is always taken in inverted mode.
			if (connectorBelow && !invertHighlight)
			{
				rectTextPath.moveTo(highlightRect.left, highlightRect.bottom + PaintFactory.scaleToPixels(30));
				rectTextPath.lineTo(highlightRect.right, highlightRect.bottom + PaintFactory.scaleToPixels(30));

				connectorPath.moveTo(highlightRect.left, highlightRect.bottom + PaintFactory.scaleToPixels(5));
				connectorPath.lineTo(highlightRect.centerX(), highlightRect.bottom + PaintFactory.scaleToPixels(30));
				connectorPath.lineTo(highlightRect.right, highlightRect.bottom + PaintFactory.scaleToPixels(5));
			}
			else
			{
				rectTextPath.moveTo(highlightRect.left, highlightRect.top - PaintFactory.scaleToPixels(30));
				rectTextPath.lineTo(highlightRect.right, highlightRect.top - PaintFactory.scaleToPixels(30));

				connectorPath.moveTo(highlightRect.left, highlightRect.top - PaintFactory.scaleToPixels(5));
				connectorPath.lineTo(highlightRect.centerX(), highlightRect.top - PaintFactory.scaleToPixels(30));
				connectorPath.lineTo(highlightRect.right, highlightRect.top - PaintFactory.scaleToPixels(5));
			}
		}

		invalidate();
	}

	public boolean hitTest(MotionEvent event)
	{
		// circleBounds is read without a null check, so showCircle must have run before hitTest.
		boolean result = circleBounds.contains(event.getX(), event.getY());

		// The rectangle only counts in inverted mode; otherwise only the circle area is reported
		// as hit.
		if ((!result) && invertHighlight)
		{
			result = highlightRect.contains(event.getX(), event.getY());
		}

		return result;
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		// The overlay is painted first so that the CLEAR draws below remove it inside the holes.
		canvas.drawColor(overlayColor);

		if (circleX >= 0 && circleY >= 0)
		{
			if (circleText != null)
			{
				canvas.drawTextOnPath(circleText, circleTextPath, 0, -PaintFactory.scaleToPixels(8), circleTextPaint);
				canvas.drawPath(circleTextPath, circleLinePaint);
			}

			canvas.drawCircle(circleX, circleY, CIRCLE_RADIUS, clearPaint);
		}

		if ((highlightRect != null) && (!highlightRect.isEmpty()))
		{
			if (invertHighlight)
			{
				// The paints are shared by both modes, so their colours are reset every frame;
				// this is what makes a switch of invertHighlight show on the next draw.
				highlightStrokePaint.setColor(getResources().getColor(R.color.colorAccent));
				rectTextPaint.setColor(getResources().getColor(R.color.colorAccent));
				connectorPaint.setColor(getResources().getColor(R.color.colorAccent));
			}
			else
			{
				highlightStrokePaint.setColor(getResources().getColor(R.color.colorPrimary));
				rectTextPaint.setColor(getResources().getColor(R.color.colorPrimary));
				connectorPaint.setColor(getResources().getColor(R.color.colorPrimary));
			}

			if (rectText != null)
			{
				// A positive vertical offset puts the text under its path line (below mode), and a
				// negative one puts it above.
				canvas.drawTextOnPath(rectText, rectTextPath, 0, (connectorBelow && !invertHighlight) ? PaintFactory.scaleToPixels(15) : - PaintFactory.scaleToPixels(15), rectTextPaint);
				canvas.drawPath(connectorPath, connectorPaint);
			}

			canvas.drawRect(highlightRect, clearPaint);

			// The rectangle is grown by INSET for the stroke and shrunk back by the same amount.
			// Without the second inset, highlightRect would grow on every redraw and hitTest would
			// test a larger area.
			highlightRect.inset(-INSET, -INSET);

			canvas.drawRect(highlightRect, highlightStrokePaint);

			highlightRect.inset(INSET, INSET);

			// In normal mode, tint the hole with the translucent fill.
			if (!invertHighlight)
			{
				canvas.drawRect(highlightRect, highlightFillPaint);
			}
		}
	}

	/**
	 * These overrides only call super, so touch and click handling stays with FrameLayout; hitTest
	 * is the separate check for the highlighted areas.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		return super.onTouchEvent(event);
	}

	@Override
	public boolean performClick()
	{
		return super.performClick();
	}

	@Override
	public boolean performContextClick(float x, float y)
	{
		return super.performContextClick(x, y);
	}
}
