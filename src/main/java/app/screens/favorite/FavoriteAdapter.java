/*
 * Binds favorite search entries to RecyclerView rows, using FavoriteViewHolder for each row's
 * views. The list can be swapped at runtime through updateItems, which FavoriteFragment calls when
 * the favorite store reports changes.
 */
package app.screens.favorite;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import app.entitlement.SolverType;
import nan.ApplicationBase.ItemAdapter;
import nan.mathstudio.step.EditionGate;
import search.index.SearchEntry;

import java.util.List;

import main.common.mathlab.pro.R;

public class FavoriteAdapter extends ItemAdapter {

    private List<SearchEntry> items;

    public FavoriteAdapter (List<SearchEntry> newItems){
        super();
        items = newItems;
    }

    /**
     * Clears the old list before switching to the new one, so the list passed in must be a
     * different object from the current one or it would arrive empty. notifyDataSetChanged then
     * rebinds every row, since no finer change is tracked.
     */
    public void updateItems(List<SearchEntry> newItems) {
        items.clear();
        items = null;
        items = newItems;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.favorite_list_row, parent, false);
        return new FavoriteViewHolder(v, listener);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        FavoriteViewHolder viewHolder = (FavoriteViewHolder) holder;
        SearchEntry item = items.get(position);
        viewHolder.getNameView().setText(item.getName());
        // Hides the application label whenever a single module is active rather than all of them;
        // otherwise the label keeps the visibility it has in the layout.
        if(EditionGate.activeModule != SolverType.All) {
            viewHolder.getApplicationLabel().setVisibility(View.GONE);
        }
        viewHolder.getApplicationLabel().setText(item.getText());
        viewHolder.getColorView().setBackgroundColor(item.getGroupId());
        viewHolder.getNewLabelView().setVisibility(item.hasStatus() ? View.VISIBLE: View.GONE);
        viewHolder.getNewLabelView().setText(item.getStatusLabel());
        viewHolder.getIndicatorImage().setVisibility(item.isPending() ? View.VISIBLE : View.GONE);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
