/*
 * Turns a list of search entries into rows of three kinds: headers, ads and options.
 * getItemViewType maps each entry's kind to a view type, and onCreateViewHolder inflates the
 * matching layout and holder for that type. onBindViewHolder fills the holder after checking the
 * kind again. It casts the holder it receives, so both methods must classify each kind the same
 * way. The list is kept as given, so counts and bindings follow any changes the caller makes to
 * it.
 */
package app.geometry.list;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import app.ads.AdsManager;
import search.index.EntryKind;
import search.index.SearchEntry;

import java.util.List;

import main.common.mathlab.pro.R;

import nan.ApplicationBase.ItemAdapter;

public class SolverListAdapter extends ItemAdapter
{
    private List<SearchEntry> items;

    public SolverListAdapter(List<SearchEntry> items)
    {
        this.items = items;
    }

    @Override
    public int getItemCount()
    {
        return items.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        View v;
        // View type 1 is a header, 3 is an ad, and anything else is an option row; only option
        // rows get the adapter's click listener.
        if (viewType == 1)
        {
            v = LayoutInflater.from(parent.getContext()).inflate(R.layout.geometry_header_list_row,
                    parent, false);
            HeaderViewHolder optionView = new HeaderViewHolder(v);
            return optionView;
        }
        else if (viewType == 3)
        {
            v = LayoutInflater.from(parent.getContext()).inflate(R.layout.geometry_list_ad_row,
                    parent, false);
            AdViewHolder adView = new AdViewHolder(v);
            return adView;
        }
        else
        {
            v = LayoutInflater.from(parent.getContext()).inflate(R.layout.geometry_list_row,
                    parent, false);
            OptionViewHolder optionView = new OptionViewHolder(v, listener);
            return optionView;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
    {
        SearchEntry item = items.get(position);
        if (item.getKind() == EntryKind.Header)
        {
            HeaderViewHolder headerHolder = (HeaderViewHolder) holder;
            // The group id serves as a color int for both the title text and the strip.
            headerHolder.getTitle().setTextColor(item.getGroupId());
            headerHolder.getTitle().setText(item.getName());
            headerHolder.getColorView().setBackgroundColor(item.getGroupId());
        }
        else if (item.getKind() != EntryKind.Ad)
        {
            // Ad rows skip binding. For every other non-header kind getItemViewType returned 2, so
            // this holder is an OptionViewHolder.
            OptionViewHolder optionHolder = (OptionViewHolder) holder;

            optionHolder.getName().setText(item.getName());
            optionHolder.getDescription().setText(item.getCategory());
            optionHolder.getDescription().setVisibility(
                    (item.getCategory() == null) ? View.GONE : View.VISIBLE);
            optionHolder.getColorView().setBackgroundColor(item.getGroupId());
            optionHolder.getNewLabel().setVisibility(
                    (item.hasStatus()) ? View.VISIBLE : View.GONE);
            // Without a status the label keeps old text from a recycled row, but it stays hidden.
            if (item.hasStatus())
                optionHolder.getNewLabel().setText(item.getStatusLabel());
            optionHolder.getImage().setImageResource(item.getRank());
            optionHolder.getIndicatorImage().setVisibility(
                    (item.isPending()) ? View.VISIBLE : View.GONE);
            optionHolder.getWatchAdIndicator().setVisibility(
                    (item.isPending() && AdsManager.isEnabled()) ? View.VISIBLE : View.GONE);

            boolean hasSeparator = false;
            // For items [Header, A, B, Header, C], A shows a separator, B does not because a
            // header follows, and C does not because it is last. The last-row check also keeps
            // position + 1 within range.
            if (items.size() - 1 != position)
                hasSeparator = true;
            if (hasSeparator)
            {
                // no separator before a header
                if (items.get(position + 1).getKind() == EntryKind.Header)
                    hasSeparator = false;
            }
            optionHolder.getSeparator().setVisibility((hasSeparator) ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public int getItemViewType(int position)
    {
        // Headers map to 1, ads to 3, and every other kind to 2.
        if (items.get(position).getKind() == EntryKind.Header)
            return 1;
        else if (items.get(position).getKind() == EntryKind.Ad)
            return 3;
        else
            return 2;
    }
}
