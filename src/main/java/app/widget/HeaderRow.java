/*
 * Builds a header row whose layout is fixed at construction by a HeaderStyle. The background
 * styles show an optional back control and a graphic, then a weighted spacer that pushes a content
 * area to the right. Normal shows red text over a red underline, with content after it. Title
 * places a back button, a title capped at half the screen width and right-aligned content inside a
 * RelativeLayout. Back controls tint while pressed and call onBackPressed on the hosting Activity,
 * and addContent appends caller views to the content area.
 */
package app.widget;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.core.PaintFactory;

public class HeaderRow extends LinearLayout {

	/**
	 * Computed once when the class loads and applied as a dip size; the Title style later replaces
	 * it.
	 */
	private static final float TEXT_SIZE = PaintFactory.scaleToUnits(14.0f);

	/**
	 * Receives views from addContent; only the WithBackground, WithBackgroundAndGraphic, Normal
	 * and Title branches create it, so addContent needs one of those styles.
	 */
	private LinearLayout content;

	/**
	 * Underline paint, created only in the text-style branch; setTextColor recolours it together
	 * with the text.
	 */
	private Paint paint;
	private TextView textView;

	private HeaderStyle style;

	/**
	 * Inset of the underline at each end; both branches that set it use 0, so the line spans the
	 * full width.
	 */
	private int indent;

	private int graphicRes;

	/**
	 * Only the third constructor can set this; the others leave it false and graphicRes 0, so no
	 * back control or listeners are built.
	 */
	private boolean showGraphic = false;

	public HeaderRow(Context context) {
		super(context);
		this.style = HeaderStyle.Normal;
		buildLayout();
	}

	public HeaderRow(Context context, HeaderStyle style) {
		super(context);
		this.style = style;
		this.setClickable(true);
		buildLayout();
	}

	public HeaderRow(Context context, HeaderStyle style, int res, boolean isLeftMe) {
		super(context);
		this.style = style;
		this.graphicRes = res;
		this.showGraphic = isLeftMe;
		buildLayout();
	}

	/**
	 * Every branch reads style, graphicRes and showGraphic, so each constructor assigns them
	 * before calling this.
	 */
	private final void buildLayout() {

		Context context = getContext();
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER_VERTICAL);

		if (style == HeaderStyle.WithBackground || style == HeaderStyle.WithBackgroundAndGraphic) {
			// This back control gets no image; it is added and wired only when showGraphic is
			// true.
			ImageView backButton = new ImageView(context);
			if (showGraphic) {
				backButton.setPadding(PaintFactory.scaleToPixels(2), PaintFactory.scaleToPixels(3), 0, PaintFactory.scaleToPixels(3));
				addView(backButton);
			}

			final ImageView imageView = new ImageView(context);
			imageView.setImageResource(graphicRes);
			if (showGraphic) {
				imageView.setPadding(PaintFactory.scaleToPixels(-5), PaintFactory.scaleToPixels(0), 0, PaintFactory.scaleToPixels(0));


				// Both back views tint together on press and clear on release or cancel; returning
				// false leaves the event unconsumed, so the click listener still fires.
				imageView.setOnTouchListener(new OnTouchListener(){

					public boolean onTouch(View v, MotionEvent event) {
						if (event.getAction() == MotionEvent.ACTION_DOWN) {
							imageView.setBackgroundColor(Color.rgb(0, 160, 219));
							backButton.setBackgroundColor(Color.rgb(0, 160, 219));
						} else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
							imageView.setBackgroundDrawable(null);
							backButton.setBackgroundDrawable(null);
						}

						return false;
					}});
				// The cast requires the row to live in an Activity; any other context throws
				// ClassCastException on click.
				imageView.setOnClickListener(new View.OnClickListener(){

					public void onClick(View v) {
						((Activity) HeaderRow.this.getContext()).onBackPressed();
					}});

				backButton.setOnTouchListener(new OnTouchListener(){

					public boolean onTouch(View v, MotionEvent event) {
						if (event.getAction() == MotionEvent.ACTION_DOWN) {
							imageView.setBackgroundColor(Color.rgb(0, 160, 219));
							backButton.setBackgroundColor(Color.rgb(0, 160, 219));
						} else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
							imageView.setBackgroundDrawable(null);
							backButton.setBackgroundDrawable(null);
						}

						return false;
					}});
				backButton.setOnClickListener(new View.OnClickListener(){

					public void onClick(View v) {
						((Activity) HeaderRow.this.getContext()).onBackPressed();
					}});

			}

			// The graphic is added even without showGraphic, but then it has no touch or click
			// handling.
			addView(imageView);

			// Weight 1 lets this empty view take the spare width, pushing content to the right
			// end.
			ImageView blank = new ImageView(context);
			blank.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 1));
			addView(blank);

			content = new LinearLayout(context);
			LayoutParams layout = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			content.setLayoutParams(layout);
			content.setOrientation(HORIZONTAL);
			addView(content);

		} else {
			// The white background also keeps the layout from skipping onDraw, which paints the
			// underline.
			setBackgroundColor(Color.WHITE);
			paint = new Paint();

	        // Ellipsized at the end after at most two lines; setEllipsize later switches it to a
	        // single line.
	        textView = new TextView(context);
			LayoutParams layout = new LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 1);

	        textView.setLayoutParams(layout);
	        textView.setGravity(Gravity.CENTER_VERTICAL);
	        textView.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
	        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, TEXT_SIZE);
	        textView.setEllipsize(TextUtils.TruncateAt.END);
	        textView.setMinLines(1);
	        textView.setMaxLines(2);

	        if (style == HeaderStyle.Normal) {
	        	paint.setColor(Color.rgb(221,75,57));
	        	paint.setStrokeWidth(2.0f * PaintFactory.density);
	        	textView.setTextColor(Color.rgb(221,75,57));
	        	textView.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
	        	textView.setPadding(PaintFactory.scaleToPixels(3), PaintFactory.scaleToPixels(0), PaintFactory.scaleToPixels(3), PaintFactory.scaleToPixels(3));
	        	indent = (int) (0 * PaintFactory.density);
				applyFullWidth();
				addView(textView);

				content = new LinearLayout(context);
				layout = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				content.setLayoutParams(layout);
				content.setOrientation(HORIZONTAL);
				addView(content);

	        } else if (style == HeaderStyle.Title) {
	        	// Children are placed by id rules: back button (1) at the left, title (2) to its
	        	// right, a spacer between title and content (3), and content at the right edge.
	        	RelativeLayout relative = new RelativeLayout(context);
	        	RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
	        	addView(relative);

	        	content = new LinearLayout(context);
	        	// Set before any rule names it, since the spacer's LEFT_OF rule reads
	        	// content.getId() before content is added.
	        	content.setId(3);
	        	paint.setStrokeWidth(4.0f * PaintFactory.density);
	        	textView.setId(2);
	        	textView.setClickable(true);
	        	textView.setTextColor(Color.rgb(232,78,15));
		        // The one-argument setTextSize uses scaled-pixel units and replaces the dip size
		        // set above.
		        textView.setTextSize(PaintFactory.scaleToUnits(16.0f));
		        layout = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 1);
		        textView.setLayoutParams(layout);
		        textView.setPadding((int) (2.0f * PaintFactory.density), 0, PaintFactory.scaleToPixels(2), 0);

		    	indent = 0;

		    	final ImageView backButton = new ImageView(context);
		    	backButton.setId(1);
		    	backButton.setPadding(PaintFactory.scaleToPixels(2), PaintFactory.scaleToPixels(3), 0, PaintFactory.scaleToPixels(3));

	    		params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
	        	// -1 is RelativeLayout.TRUE, which switches on a parent-alignment rule.
	        	params.addRule(RelativeLayout.ALIGN_PARENT_LEFT, -1);
	        	backButton.setLayoutParams(params);

	        	// These params are for textView, not backButton; they wait in this variable until
	        	// relative.addView(textView, params), so no reassignment may come in between.
	        	params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
	        	params.addRule(RelativeLayout.RIGHT_OF, backButton.getId());
	        	params.addRule(RelativeLayout.ALIGN_TOP, backButton.getId());
	        	params.addRule(RelativeLayout.ALIGN_BOTTOM, backButton.getId());
	        	relative.addView(backButton);

	    		// Uses the same shared press tint as the background styles, here across backButton
	    		// and textView.
	    		textView.setOnTouchListener(new OnTouchListener(){

					public boolean onTouch(View v, MotionEvent event) {
						if (event.getAction() == MotionEvent.ACTION_DOWN) {
							backButton.setBackgroundColor(Color.rgb(0, 160, 219));
							textView.setBackgroundColor(Color.rgb(0, 160, 219));
						} else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
							backButton.setBackgroundDrawable(null);
							textView.setBackgroundDrawable(null);
						}

						return false;
					}});

	    		backButton.setOnTouchListener(new OnTouchListener(){

					public boolean onTouch(View v, MotionEvent event) {
						if (event.getAction() == MotionEvent.ACTION_DOWN) {
							backButton.setBackgroundColor(Color.rgb(0, 160, 219));
							textView.setBackgroundColor(Color.rgb(0, 160, 219));
						} else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
							backButton.setBackgroundDrawable(null);
							textView.setBackgroundDrawable(null);
						}

						return false;
					}});
	        	backButton.setOnClickListener(new View.OnClickListener(){

					public void onClick(View v) {
						((Activity) HeaderRow.this.getContext()).onBackPressed();
					}});

	    		textView.setOnClickListener(new View.OnClickListener(){

					public void onClick(View v) {
						((Activity) HeaderRow.this.getContext()).onBackPressed();
					}});

	        	applyFullWidth();
	        	relative.addView(textView, params);

	    		content.setOrientation(HORIZONTAL);

	        	ImageView blank = new ImageView(context);
	        	blank.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 1));
	        	params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
	        	params.addRule(RelativeLayout.RIGHT_OF, textView.getId());
	        	params.addRule(RelativeLayout.LEFT_OF, content.getId());
	        	relative.addView(blank, params);

	        	params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
	        	params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, -1);
	        	relative.addView(content, params);

				// Caps the title at half the current screen width so the content on the right
				// keeps room; updateMaxWidth repeats this later.
				DisplayMetrics metrics = new DisplayMetrics();
				((Activity) context).getWindowManager().getDefaultDisplay().getMetrics ( metrics );
				textView.setMaxWidth(metrics.widthPixels/2);

	        }
		}
	}

	public void addContent(View view) {
		content.addView(view);
	}

	/**
	 * Needs textView, which only the text-style branch creates.
	 */
	public String getTextValue() {
		return this.textView.getText().toString();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);


		// Of the styles built above, only Normal reaches this line, which draws from indent to
		// width - indent along the bottom edge.
		if (style != HeaderStyle.WithBackground && style != HeaderStyle.WithBackgroundAndGraphic && style != HeaderStyle.Title) {
			canvas.drawLine(indent+0, getHeight(), getWidth()-indent, getHeight(), paint);
	    }
	}

	/**
	 * Forces a single line, overriding the two-line maximum set in buildLayout.
	 */
	public void setEllipsize(TextUtils.TruncateAt where) {
		this.textView.setSingleLine(true);
		this.textView.setEllipsize(where);

    }
	/**
	 * Recolours both the text and the underline, so it needs the text-style branch, where paint
	 * exists.
	 */
	public void setTextColor(int color ) {
		this.textView.setTextColor(color);
		this.paint.setColor(color);
    }

	public void setTextValue(String value) {
		this.textView.setText(value);
	}

	/**
	 * Rereads the display width, so calling it after a configuration change caps the title at half
	 * the new width; other styles ignore it.
	 */
	public void updateMaxWidth(Configuration config) {
		if (style == HeaderStyle.Title) {
			DisplayMetrics metrics = new DisplayMetrics();
			((Activity) getContext()).getWindowManager().getDefaultDisplay().getMetrics ( metrics );
			textView.setMaxWidth(metrics.widthPixels/2);
		}
	}

	public void applyFullWidth() {
		setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

	}
}
