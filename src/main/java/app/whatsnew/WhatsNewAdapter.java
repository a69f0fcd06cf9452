/*
 * Shows the flat change list in a RecyclerView with two row kinds, version headers and change
 * rows. getItemViewType maps each item's kind to a view type, and onCreateViewHolder inflates the
 * matching layout. onBindViewHolder casts the holder back by the same kind test. Change rows are
 * grouped by their neighbours: consecutive rows with the same change type and solver index form
 * one group, whose first row shows an indicator and whose last row shows a separator.
 */
package app.whatsnew;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import app.core.changelog.ChangeDetail;
import app.core.changelog.ChangeItem;
import app.core.changelog.ChangeType;
import app.core.changelog.ItemKind;
import search.index.SearchEntry;
import app.entitlement.SolverType;
import main.common.mathlab.pro.R;
import nan.mathstudio.step.catalog.ModuleRegistryHolder;

public class WhatsNewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
{
    /**
     * The constructor stores the caller's list by reference, and the adapter only reads it.
     */
    private List<ChangeItem> items;
    /**
     * These view-type codes are returned by getItemViewType and tested in onCreateViewHolder, so
     * they must stay distinct.
     */
    private static int headerViewType = 0;
    private static int rowViewType = 1;

    public WhatsNewAdapter(List<ChangeItem> items)
    {
        this.items = items;
    }

    @Override public int getItemCount()
    {
        return items.size();
    }

    @Override public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        if (viewType == headerViewType)
        {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.whats_new_header_list_row, parent, false);
            return new HeaderViewHolder(view);
        }
        else
        {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.whats_new_list_row, parent, false);
            return new RowViewHolder(view);
        }
    }

    @Override public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
    {
        if (items.get(position).getKind() == ItemKind.VersionHeader)
        {
            HeaderViewHolder eh = (HeaderViewHolder)holder;
            eh.getTitle().setText(items.get(position).getTitle());
        }
        else
        {
            RowViewHolder rh = (RowViewHolder) holder;
            rh.getName().setText(items.get(position).getTitle());

            ChangeDetail detail = items.get(position).getDetail();
            rh.getDescription().setText(detail.getDescription());

            // The solver index is used as an ordinal into SolverType.values(), so it must lie
            // between 0 and values().length - 1.
            SolverType solverType = SolverType.values()[detail.getSolverIndex()];
            rh.getApplicationName().setText(solverType.getTitle());
            // The badge shows only when isPremium() is false.
            rh.getProImage().setVisibility(detail.isPremium() ? View.GONE : View.VISIBLE);
            // A null description hides the text view entirely instead of leaving an empty line.
            rh.getDescription().setVisibility(detail.getDescription() == null ? View.GONE : View.VISIBLE);

            // The separator closes a group: the next row starts another change type or solver.
            boolean separatorVisible = position != items.size() - 1;
            if (separatorVisible)
                separatorVisible = items.get(position + 1).getKind() != ItemKind.VersionHeader;
            if (separatorVisible)
            {
                separatorVisible = items.get(position + 1).getDetail().getType() != detail.getType();
                if (!separatorVisible)
                    separatorVisible = items.get(position + 1).getDetail().getSolverIndex() != detail.getSolverIndex();
            }
            // For example, a geometry feature row followed by an all-solver bug fix differs in
            // type, so its separator shows. The last item, or a row just before a header, never
            // gets one.
            rh.getSeparator().setVisibility(separatorVisible ? View.VISIBLE : View.GONE);

            // The first row of a group shows the group's indicator.
            boolean indicatorVisible = items.get(position - 1).getKind() == ItemKind.VersionHeader;
            // Reading position - 1 means a row needs an item before it, so the list must start
            // with a header. For example, the second of two geometry feature rows matches the row
            // above in both type and solver, so it gets no indicator.
            if (!indicatorVisible)
                indicatorVisible = items.get(position - 1).getDetail().getType() != detail.getType();
            if (!indicatorVisible)
                indicatorVisible = items.get(position - 1).getDetail().getSolverIndex() != detail.getSolverIndex();

            // Both views are shown together first. The branch below then hides whichever one the
            // change type does not use.
            rh.getIndicatorImage().setVisibility(indicatorVisible ? View.VISIBLE : View.GONE);
            rh.getIndicatorText().setVisibility(indicatorVisible ? View.VISIBLE : View.GONE);

            if (indicatorVisible)
            {
                if (detail.getType() == ChangeType.BugFix)
                {
                    rh.getIndicatorImage().setVisibility(View.VISIBLE);
                    rh.getIndicatorText().setVisibility(View.GONE);
                    rh.getIndicatorImage().setImageResource(R.drawable.bug);
                }
                else if (detail.getType() == ChangeType.ApplicationLook)
                {
                    rh.getIndicatorImage().setVisibility(View.VISIBLE);
                    rh.getIndicatorText().setVisibility(View.GONE);
                    rh.getIndicatorImage().setImageResource(R.drawable.gesture);
                }
                else
                {
                    rh.getIndicatorImage().setVisibility(View.GONE);
                    rh.getIndicatorText().setVisibility(View.VISIBLE);
                    // This takes the first character of the solver title, so the title must be
                    // non-empty.
                    rh.getIndicatorText().setText(solverType.getTitle().substring(0, 1));

                    // When no module is found, the text keeps whatever color it already had.
                    SearchEntry module = ModuleRegistryHolder.findItem(SolverType.All.ordinal(), solverType.ordinal());
                    if (module != null)
                        rh.getIndicatorText().setTextColor(module.getGroupId());
                }
            }
        }
    }

    @Override public int getItemViewType(int position)
    {
        if (items.get(position).getKind() == ItemKind.VersionHeader)
            return headerViewType;
        return rowViewType;
    }
}
