/*
 * Holds the title text and colour strip of a section header row, found once when the row view is
 * created; FormulaListAdapter sets both through the getters.
 */
package app.formulas;

import android.view.View;
import android.widget.TextView;

import main.common.mathlab.pro.R;

import nan.ApplicationBase.ItemViewHolder;
import nan.ApplicationBase.OnItemClickListener;

public class HeaderViewHolder extends ItemViewHolder {

	View colorView;
	private TextView description;

	public HeaderViewHolder(View itemView, OnItemClickListener listener) {
		super(itemView, listener);
		description = (TextView) itemView.findViewById(R.id.description);
		colorView = itemView.findViewById(R.id.option_color);
	}

	public View getColorView() {
		return colorView;
	}

	public TextView getDescription() {
		return description;
	}
}
