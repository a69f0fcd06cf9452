/*
 * Binds search results to rows in a RecyclerView. Each row is a SearchViewHolder inflated from
 * search_list_row, and onBindViewHolder fills it from the SearchEntry at that position.
 */
package search;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import app.entitlement.SolverType;
import search.index.SearchEntry;

import java.util.List;

import main.common.mathlab.pro.R;

import nan.ApplicationBase.ItemAdapter;
import nan.mathstudio.step.EditionGate;

public class SearchAdapter extends ItemAdapter {

    private List<SearchEntry> items;

    public SearchAdapter(List<SearchEntry> items) {
        this.items = items;
    }

    /**
     * Empties the previous list before adopting the new one, so any caller still holding the old
     * list sees it cleared. notifyDataSetChanged then rebinds every row.
     */
    public void setItems(List<SearchEntry> items) {
        this.items.clear();
        this.items = null;
        this.items = items;
        this.notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);
        View contactView;
        contactView = inflater.inflate(R.layout.search_list_row, parent, false);
        // listener is the click listener passed to each holder, so row taps reach the owning list
        // fragment.
        return new SearchViewHolder(contactView, listener);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        SearchViewHolder viewHolder = (SearchViewHolder) holder;
        SearchEntry item = items.get(position);
        viewHolder.getNameText().setText(item.getName());
        // The application label is hidden only outside the All edition. Its text is still set
        // below, but the hidden view does not show it.
        if (EditionGate.activeModule != SolverType.All)
            viewHolder.getApplicationLabel().setVisibility(View.GONE);
        // A null match text hides the tags view; setText then receives null for a view that is
        // already hidden.
        viewHolder.getTags().setVisibility(item.getMatchText() != null ? View.VISIBLE : View.GONE);
        viewHolder.getTags().setText(item.getMatchText());
        viewHolder.getApplicationLabel().setText(item.getText());
        // The group id is passed directly as the colour int of the row's colour strip.
        viewHolder.getOptionColor().setBackgroundColor(item.getGroupId());
        viewHolder.getNewLabel().setVisibility(item.hasStatus() ? View.VISIBLE : View.GONE);
        viewHolder.getNewLabel().setText(item.getStatusLabel());
        viewHolder.getIndicatorImage().setVisibility(item.isPending() ? View.VISIBLE : View.GONE);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
