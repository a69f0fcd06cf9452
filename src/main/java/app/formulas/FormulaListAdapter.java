/*
 * Feeds a RecyclerView from a list of ListItem rows, using a header layout for Header items and a
 * formula layout for the rest. getItemViewType returns 1 for headers and 0 otherwise,
 * onCreateViewHolder picks the holder class from that value, and onBindViewHolder casts by item
 * kind, so all three must stay in step. The adapter keeps the caller's list itself.
 */
package app.formulas;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import app.core.PaintFactory;
import app.field.ItemKind;
import app.field.ListItem;

import java.util.List;

import main.common.mathlab.pro.R;

import nan.ApplicationBase.ItemAdapter;

public class FormulaListAdapter extends ItemAdapter {

	private List<ListItem> formulas;

	public FormulaListAdapter(List<ListItem> formulas) {
		this.formulas = formulas;
	}

	@Override
	public int getItemCount() {
		return formulas.size();
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		// Type 1 comes from getItemViewType for Header items; the inherited listener is passed to
		// each holder for click handling.
		if (viewType == 1) {
			View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.formulas_header_list_row, parent, false);
			return new HeaderViewHolder(view, listener);
		}
		View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.formulas_list_row, parent, false);
		return new FormulaViewHolder(view, listener);
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holderParam, int position) {
		ListItem listItem = formulas.get(position);
		if (listItem.getItemKind() == ItemKind.Header) {
			HeaderViewHolder headerViewHolder = (HeaderViewHolder) holderParam;
			headerViewHolder.getDescription().setText(listItem.getTitle());
			headerViewHolder.getColorView().setBackgroundColor(listItem.getColorIndex());
			return;
		}

		// The expression width is the screen width minus 26 density-scaled pixels, e.g. 1080 - 26
		// * 3 = 1002 px at density 3.
		FormulaViewHolder holder = (FormulaViewHolder) holderParam;

		// Set formula title

		int width = (int) (PaintFactory.getDisplayMetrics().widthPixels - 26 * PaintFactory.density);

		// A title shows only on the first row of a run of equal titles: row 0, or a row whose
		// title differs from the previous row's. Recycled holders may carry old state, so every
		// branch sets both text and visibility.
		if (listItem.getTitle() == null) {
			holder.getDescription().setText(null);
			holder.getDescription().setVisibility(View.GONE);
		}
		else if (position == 0 || !listItem.getTitle().equals(formulas.get(position - 1).getTitle())) {
			holder.getDescription().setText(listItem.getTitle());
			holder.getDescription().setVisibility(View.VISIBLE);
		}
		else {
			holder.getDescription().setText(null);
			holder.getDescription().setVisibility(View.GONE);
		}

		// Set details

		if (listItem.isHighlighted()) {
			// Highlighted rows get the row background and the detail image; the else branch clears
			// both for holders reused from a highlighted row.
			holder.getLogLayout().setBackgroundResource(R.drawable.row_background);
			holder.getDetailImage().setVisibility(View.VISIBLE);
		}
		else {
			holder.getLogLayout().setBackground(null);
			holder.getDetailImage().setVisibility(View.GONE);
		}

		holder.getExpressionView().setExpression(listItem.getTags(), listItem.getViewType(), listItem.isSelectable(), width);
		holder.getColorView().setBackgroundColor(listItem.getColorIndex());
		holder.getSeparator().setVisibility(listItem.isLocked() ? View.VISIBLE : View.GONE);
	}

	@Override
	public int getItemViewType(int position) {
		if (formulas.get(position).getItemKind() == ItemKind.Header) {
			return 1;
		}
		else {
			return 0;
		}
	}
}
