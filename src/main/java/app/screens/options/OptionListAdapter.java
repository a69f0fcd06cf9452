/*
 * Binds a list of SearchEntry values to rows inflated from common_option_list_row, each held by an
 * OptionViewHolder that receives the adapter's click listener.
 */
package app.screens.options;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import app.ads.AdsManager;

import search.index.SearchEntry;

import java.util.List;

import main.common.mathlab.pro.R;

import nan.ApplicationBase.ItemAdapter;

public class OptionListAdapter extends ItemAdapter {

    private List<SearchEntry> options;

    public OptionListAdapter(List<SearchEntry> options){
        // Keeps the caller's list, so later changes to it show once the adapter is notified; a
        // null list counts as zero rows.
        this.options = options;
    }

    @Override
    public int getItemCount() {
        if(options == null)
            return 0;
        return options.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.common_option_list_row, parent, false);
        return new OptionViewHolder(v, listener);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        OptionViewHolder viewHolder = (OptionViewHolder) holder;
        SearchEntry optionEntry = options.get(position);
        viewHolder.getName().setText(optionEntry.getName());
        viewHolder.getDescription().setText(optionEntry.getCategory());
        // Every visibility is set in both directions because holders are reused, and a row bound
        // earlier would otherwise keep its old state.
        viewHolder.getDescription().setVisibility(optionEntry.getCategory() == null ? View.GONE : View.VISIBLE);
        // The group id is used directly as the ARGB color value.
        viewHolder.getOptionColorView().setBackgroundColor(optionEntry.getGroupId());
        viewHolder.getNewLabel().setVisibility(optionEntry.hasStatus() ? View.VISIBLE : View.GONE);
        if(optionEntry.hasStatus()) {
            viewHolder.getNewLabel().setText(optionEntry.getStatusLabel());
        }
        viewHolder.getIndicatorImage().setVisibility(
                optionEntry.isPending() ? View.VISIBLE : View.GONE);
        // Pending entries always show the indicator, but they show the watch-ad image only while
        // AdsManager reports that ads are enabled.
        viewHolder.getWatchAdImage().setVisibility(
                optionEntry.isPending() && AdsManager.isEnabled() ? View.VISIBLE : View.GONE);
    }


}
