/*
 * Binds a list of search entries to dashboard rows for a RecyclerView. onCreateViewHolder inflates
 * a row and wraps it in a DashboardViewHolder with the inherited click listener. onBindViewHolder
 * copies one entry's name, category, group color, status label and first letter into that holder's
 * views.
 */
package app.screens.dashboard;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import app.i18n.Translator;
import nan.ApplicationBase.ItemAdapter;
import search.index.SearchEntry;

import java.util.List;

import main.common.mathlab.pro.R;

public class DashboardAdapter extends ItemAdapter {

    /**
     * Holds the caller's list by reference, so changes made to that list appear once the adapter
     * is told to refresh.
     */
    private List<SearchEntry> items ;

    public DashboardAdapter(List<SearchEntry> object) {
        this.items = object;
        Translator.translate("NOWOŚĆ!");
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.dashboard_list_row, parent, false);
        return new DashboardViewHolder(v, listener);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        DashboardViewHolder viewHolder = (DashboardViewHolder) holder;
        viewHolder.getNameView().setText(items.get(position).getName());
        viewHolder.getDescriptionView().setText(items.get(position).getCategory());
        // The group id is passed directly as a color int, so it tints both the color strip and the
        // indicator letter below.
        viewHolder.getColorView().setBackgroundColor(items.get(position).getGroupId());
        viewHolder.getNewLabelView().setVisibility(items.get(position).hasStatus() ? View.VISIBLE : View.GONE);
        viewHolder.getNewLabelView().setText(items.get(position).getStatusLabel());

        // Takes the first character of the name as the indicator letter; an empty name would throw
        // StringIndexOutOfBoundsException.
        viewHolder.getIndicatorView().setText(items.get(position).getName().substring(0,1));
        viewHolder.getIndicatorView().setTextColor(items.get(position).getGroupId());

    }
}
