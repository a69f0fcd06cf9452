/*
 * Shows one bold black line of text that fills the row's width and is ellipsized at the end when
 * too long.
 */
package app.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.core.PaintFactory;
import app.core.TextSize;

public class LabelRow extends LinearLayout {

    /**
     * Read once when the class loads from PaintFactory's smallest text size, and applied in
     * scaled-pixel units by setTextSize(float).
     */
    private static final float TEXT_SIZE = PaintFactory.getTextSize(TextSize.TEXTSMALLESTSIZE);

	private TextView textView;

	public LabelRow(Context context) {
        super(context);
        init();

  	}

	private void init() {
        Context context = getContext();
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);

        textView = new TextView(context);
        LayoutParams layout = new LayoutParams(
        		LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 1);

        textView.setLayoutParams(layout);
        textView.setId(1);
        textView.setGravity(Gravity.CENTER_VERTICAL);
        textView.setTextColor(Color.BLACK);
        textView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        textView.setTextSize(TEXT_SIZE);
        textView.setEllipsize(TextUtils.TruncateAt.END);
        textView.setSingleLine();
		applyFullWidth();
		// These paddings are raw pixels, not scaled through PaintFactory as in DividerRow and
		// HeaderRow.
		setPadding(10, 5, 5, 5);
		addView(textView);
  	}

	public void applyFullWidth() {
		setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}

	public String getTextValue() {
		return this.textView.getText().toString();
	}

	/**
	 * Reapplies single-line mode along with the new truncation point.
	 */
	public void setEllipsize(TextUtils.TruncateAt where) {
		this.textView.setSingleLine(true);
		this.textView.setEllipsize(where);

    }
	/**
	 * Changes only the text colour; unlike HeaderRow, this row draws no underline.
	 */
	public void setTextColor(int color ) {
		this.textView.setTextColor(color);

    }

	public void setTextValue(String value) {
		this.textView.setText(value);
	}
  }
