/*
 * Turns a list of ListItem into solution log rows of four kinds. getItemViewType maps the item
 * kind to a number (Header 1, Graphical 2, Figure 3, any other kind 0). onCreateViewHolder
 * inflates the matching row layout and holder for that number, and onBindViewHolder branches on
 * the same kind to fill it and casts the holder accordingly, so the three mappings must stay in
 * step. The context that figure views need comes from the attached RecyclerView, and the list is
 * held by reference and replaced through setItems.
 */
package app.solution.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import app.core.PaintFactory;
import app.model.PageSelection;
import app.field.ItemKind;
import app.field.ListItem;
import app.field.RowState;
import app.diagram.BlankTriangleView;

import java.util.List;

import main.common.mathlab.pro.R;

import nan.ApplicationBase.ItemAdapter;

public class SolutionLogAdapter extends ItemAdapter {
    /**
     * Null until the adapter is attached to a RecyclerView, and replaced whenever it is attached
     * to another one.
     */
    private Context context;
    private List<ListItem> items;

    public SolutionLogAdapter(List<ListItem> theItems) {
        items = theItems;
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        context = recyclerView.getContext();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // These numbers must match getItemViewType; 0 and any unknown type fall through to the
        // plain log row.
        if (viewType == 1) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.solution_log_header_list_row, parent, false);
            return new HeaderViewHolder(view, listener);
        } else if (viewType == 2) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.solution_log_graphical_list_row, parent, false);
            return new GraphicalViewHolder(view, listener, parent.getContext());
        } else if (viewType == 3) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.solution_log_figure_list_row, parent, false);
            return new FigureViewHolder(view, listener, parent.getContext());
        }

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.solution_log_list_row, parent, false);
        return new LogViewHolder(view, listener);
    }

    public List<ListItem> getItems() {
        return items;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * The previous list, unless it is the new one, is cleared in place before the new one is
     * taken, so any other holder of that list, such as the one passed to the constructor, sees it
     * emptied.
     */
    public void setItems(List<ListItem> theItems) {
        if (items != theItems) {
            items.clear();
        }
        items = null;
        items = theItems;
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        ListItem item = items.get(position);

        // The state colour is colorLook for Calculated and colorAccent for OK. Any other state,
        // null included, gets colorInactive.
        if (item.getItemKind() == ItemKind.Header) {
            HeaderViewHolder vHolder = (HeaderViewHolder) holder;
            vHolder.getDescriptionView().setText(item.getTitle());

            if (item.getState() == RowState.Calculated) {
                vHolder.getOptionColorView().setBackgroundResource(R.color.colorLook);
            } else if (item.getState() == RowState.OK) {
                vHolder.getOptionColorView().setBackgroundResource(R.color.colorAccent);
            } else {
                vHolder.getOptionColorView().setBackgroundResource(R.color.colorInactive);
            }

        } else if (item.getItemKind() == ItemKind.Graphical) {
            GraphicalViewHolder vHolder = (GraphicalViewHolder) holder;
            // Only the first bind of a GraphView builds its painter; later binds of a recycled row
            // reuse it.
            vHolder.getGraph().setup(null);
            // For Graphical items the entry kind must be a NumberLineData, because
            // GraphView.onDraw casts it to that type.
            vHolder.getGraph().setData(item.getEntryKind());

            // A null subtitle or title clears the text and hides its view, so a recycled row never
            // keeps an earlier item's text.
            if (item.getSubtitle() == null) {
                vHolder.getSecondDescriptionView().setText(null);
                vHolder.getSecondDescriptionView().setVisibility(View.GONE);
            } else {
                vHolder.getSecondDescriptionView().setText(item.getSubtitle());
                vHolder.getSecondDescriptionView().setVisibility(View.VISIBLE);
            }

            if (item.getTitle() == null) {
                vHolder.getDescriptionView().setText(null);
                vHolder.getDescriptionView().setVisibility(View.GONE);
            } else {
                vHolder.getDescriptionView().setText(item.getTitle());
                vHolder.getDescriptionView().setVisibility(View.VISIBLE);
            }

        } else if (item.getItemKind() == ItemKind.Figure){

            FigureViewHolder vHolder = (FigureViewHolder) holder;

            // For Figure items the entry kind must be a PageSelection.
            PageSelection itemView = (PageSelection) item.getEntryKind();
            BlankTriangleView figureView = FigureViewFactory.createFigureView(context, itemView);

            // A new figure view is built on every bind. Emptying the layout first leaves a
            // recycled row holding only the current figure, or nothing when the factory returns
            // null.
            vHolder.getFigureLayout().removeAllViews();
            if (figureView != null) {
                vHolder.getFigureLayout().addView(figureView);
            }

            if (item.getSubtitle() == null) {
                vHolder.getSecondDescriptionView().setText(null);
                vHolder.getSecondDescriptionView().setVisibility(View.GONE);
            } else {
                vHolder.getSecondDescriptionView().setText(item.getSubtitle());
                vHolder.getSecondDescriptionView().setVisibility(View.VISIBLE);
            }

            if (item.getTitle() == null) {
                vHolder.getDescriptionView().setText(null);
                vHolder.getDescriptionView().setVisibility(View.GONE);
            } else {
                vHolder.getDescriptionView().setText(item.getTitle());
                vHolder.getDescriptionView().setVisibility(View.VISIBLE);
            }

        } else {
            LogViewHolder vHolder = (LogViewHolder) holder;
            // The text width is the screen width minus 28 dp, minus another 16 dp per icon level.
            // For example, at 1080 px wide, density 3 and icon id 1: 1080 − 84 − 48 = 948 px.
            float width = PaintFactory.getDisplayMetrics().widthPixels - (28 * PaintFactory.density) - (16 * item.getIconId() * PaintFactory.density);
            int maxWidth = (int) width;
            int iconId = item.getIconId();

            // Icon id 0 shows no marker, 1 shows the first, and 2 or more show both.
            vHolder.getHierarchyLevelOneView().setVisibility(iconId > 0 ? View.VISIBLE : View.GONE);
            vHolder.getHierarchyLevelTwoView().setVisibility(iconId > 1 ? View.VISIBLE : View.GONE);

            // The left padding is 16 dp times (icon id + 1); for example, icon id 1 at density 3
            // gives 16 × 3 × 2 = 96 px.
            float padding = iconId + 1;
            vHolder.getMainLogLayout().setPadding((int)(16 * PaintFactory.density * padding), 0, 0, 0);

            // the title is shown only when it differs from the previous row's title
            if (item.getTitle() == null) {
                vHolder.getDescriptionView().setText(null);
                vHolder.getDescriptionView().setVisibility(View.GONE);
            } else if (position == 0 || !item.getTitle().equals(items.get(position - 1).getTitle())) {
                vHolder.getDescriptionView().setText(item.getTitle());
                vHolder.getDescriptionView().setVisibility(View.VISIBLE);
            } else {
                vHolder.getDescriptionView().setText(null);
                vHolder.getDescriptionView().setVisibility(View.GONE);
            }

            if (item.getSubtitle() == null) {
                vHolder.getSecondDescriptionView().setText(null);
                vHolder.getSecondDescriptionView().setVisibility(View.GONE);
            } else {
                vHolder.getSecondDescriptionView().setText(item.getSubtitle());
                vHolder.getSecondDescriptionView().setVisibility(View.VISIBLE);
            }

            vHolder.getExpressionView().setExpression(item.getTags(), item.getViewType(), item.isSelectable(), maxWidth);

            // Highlighted rows get the row background and the detail image; SolutionFragment opens
            // the detail only for these rows.
            if (item.isHighlighted()) {
                vHolder.getSolutionLogLayout().setBackgroundResource(R.drawable.row_background);
                vHolder.getDetailImageView().setVisibility(View.VISIBLE);
            } else {
                vHolder.getSolutionLogLayout().setBackground(null);
                vHolder.getDetailImageView().setVisibility(View.GONE);
            }


            if (item.getState() == RowState.Calculated) {
                vHolder.getOptionColorView().setBackgroundResource(R.color.colorLook);
            } else if (item.getState() == RowState.OK) {
                vHolder.getOptionColorView().setBackgroundResource(R.color.colorAccent);
            } else {
                vHolder.getOptionColorView().setBackgroundResource(R.color.colorInactive);
            }

            // The separator is shown only for locked items.
            vHolder.getSeparatorView().setVisibility(item.isLocked() ? View.VISIBLE : View.GONE);
        }

    }

    /**
     * Must agree with the branches in onCreateViewHolder and onBindViewHolder. Binding casts the
     * holder by item kind, so a mismatch throws ClassCastException.
     */
    @Override
    public int getItemViewType(int position) {

        ListItem item = items.get(position);

        if (item.getItemKind() == ItemKind.Header) {
            return 1;
        } else if (item.getItemKind() == ItemKind.Graphical) {
            return 2;
        } else if (item.getItemKind() == ItemKind.Figure){
            return 3;
        }

        return 0;
    }
}
