/*
 * Holds the views of one formula row, looked up once by id when the row view is created, so
 * FormulaListAdapter can reach them through the getters on every bind. The click listener is
 * handed to ItemViewHolder.
 */
package app.formulas;

import NaN.ExpressionPresentation.ExpressionPresentationView;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import main.common.mathlab.pro.R;

import nan.ApplicationBase.ItemViewHolder;
import nan.ApplicationBase.OnItemClickListener;

public class FormulaViewHolder extends ItemViewHolder {

	private View colorView;
	private ExpressionPresentationView expressionView;
	private View separator;
	private TextView description;

	private ImageView detailImage;
	private LinearLayout logLayout;

	public FormulaViewHolder(View itemView, OnItemClickListener listener) {
		super(itemView, listener);
		setDescription((TextView) itemView.findViewById(R.id.description));
		setNewLabel((TextView) itemView.findViewById(R.id.new_label));
		setColorView(itemView.findViewById(R.id.option_color));
		setSeparator(itemView.findViewById(R.id.separator));
		// The view with id expression must be an ExpressionPresentationView in the inflated
		// layout, or this cast throws ClassCastException.
		setExpressionView((ExpressionPresentationView) itemView.findViewById(R.id.expression));
		TextView emptyView = (TextView) itemView.findViewById(R.id.empty);
		// The detail image and log layout are assigned directly; FormulaListAdapter shows or
		// clears them by the item's highlighted flag.
		detailImage = (ImageView) itemView.findViewById(R.id.detail_image);
		logLayout = (LinearLayout) itemView.findViewById(R.id.formula_log_layout);
	}

	public View getColorView() {
		return colorView;
	}

	public TextView getDescription() {
		return description;
	}

	public ImageView getDetailImage() {
		return detailImage;
	}

	public ExpressionPresentationView getExpressionView() {
		return expressionView;
	}

	public LinearLayout getLogLayout() {
		return logLayout;
	}

	public View getSeparator() {
		return separator;
	}

	public void setColorView(View colorView) {
		this.colorView = colorView;
	}

	public void setDescription(TextView description) {
		this.description = description;
	}

	public void setExpressionView(ExpressionPresentationView expressionView) {
		this.expressionView = expressionView;
	}

	public void setNewLabel(TextView newLabel) {
	}

	public void setSeparator(View separator) {
		this.separator = separator;
	}
}
