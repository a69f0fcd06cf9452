/*
 * Lists the children of a highlighted log item in the formula detail panel. There is one row per
 * Choice, inflated from the parameter row layout. Each row shows the choice's label in the
 * choice's colour as its symbol, and the value after a dash. The click listener inherited from
 * ItemAdapter is handed to each holder.
 */
package app.solution.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import app.field.Choice;

import java.util.List;

import main.common.mathlab.pro.R;

import nan.ApplicationBase.ItemAdapter;

public class ParameterListAdapter extends ItemAdapter {
    /**
     * Kept by reference, and the adapter itself never calls a notify method.
     */
    private List<Choice> items;

    public ParameterListAdapter(List<Choice> theItems) {
        items = theItems;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.formula_detail_parameter_list_row, parent, false);
        return new ParameterViewHolder(view, listener);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ParameterViewHolder vHolder = (ParameterViewHolder) holder;
        Choice choice = items.get(position);

        vHolder.getSymbolView().setText(choice.getLabel());
        vHolder.getSymbolView().setTextColor(choice.getColor());
        // The value is joined to a fixed prefix, so a value of 5 shows as " - 5".
        vHolder.getDescriptionView().setText(" - " + choice.getValue());
    }
}
