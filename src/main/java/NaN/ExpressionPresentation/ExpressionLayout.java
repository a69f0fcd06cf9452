/*
 * Vertical container that stacks an ExpressionPresentationView above a red, centered error
 * TextView, which starts hidden. setExpression hands the token array to that view, and
 * setErrorText shows or hides the message beneath it. The layout fills its parent's width and
 * wraps its height.
 */
package NaN.ExpressionPresentation;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.core.BarrelParam;
import app.core.FormulaModel;
import app.core.PaintFactory;

public class ExpressionLayout extends LinearLayout implements BarrelParam {
	private ExpressionPresentationView expressionView;
	private TextView errorView;
	private String[] expressionStrings;
	private FormulaModel listener;

	public ExpressionLayout(Context context, FormulaModel listener) {
		super(context);
		this.listener = listener;
		setOrientation(VERTICAL);
		setClickable(true);
		if (listener != null) {
			this.listener.getModel();
		}
		errorView = new TextView(context);
		errorView.setTextColor(Color.RED);
		errorView.setGravity(Gravity.CENTER);
		errorView.setPadding(0, PaintFactory.scaleToPixels(2), 0, PaintFactory.scaleToPixels(2));
		// The error text size is scaled from 10 units through PaintFactory.
		errorView.setTextSize(PaintFactory.scaleToUnits(10.0F));
		errorView.setVisibility(View.GONE);

		expressionView = new ExpressionPresentationView(context);

		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
		setLayoutParams(params);
		addView(expressionView);
		addView(errorView);
	}

	/**
	 * null clears the text and this layout's padding and hides the error view; a message shows it.
	 */
	public void setErrorText(String errorText) {
		if (errorText == null) {
			errorView.setText(null);
			errorView.setVisibility(View.GONE);
			// Padding is reset only when clearing; showing a message leaves it as it is.
			setPadding(0, 0, 0, 0);
		} else {
			errorView.setText(errorText);
			errorView.setVisibility(View.VISIBLE);
		}
	}

	public void setExpression(String[] expr) {
		// The array is kept as given and passed to the view unchanged.
		expressionStrings = expr;
		expressionView.setExpression(expressionStrings);
	}

	/**
	 * Required by BarrelParam; selecting a variable type has no effect here.
	 */
	@Override
	public void setSelectedVariableType(int variableType) {
	}

}
