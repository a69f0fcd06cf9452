/*
 * Binds ListItem rows into the normal-style parameter row layout through ParameterViewHolder. Each
 * bind sets the prefix, runs the progress bar animation, gives the expression its width and
 * applies bindState's colors. After that, a row that had been laid out before has its height fixed
 * to the measured sum of its parts. setItems swaps the whole list, and showHints is only read
 * during later binds.
 */
package app.parameters;

import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import app.core.PaintFactory;
import app.core.TextStyle;
import app.field.ListItem;
import app.field.RowState;
import app.field.StatusPair;
import app.core.Theme;

import NaN.ExpressionPresentation.ExpressionEditor;

import java.util.ArrayList;

import main.common.mathlab.pro.R;

import nan.ApplicationBase.ItemAdapter;

public class ParameterListAdapter extends ItemAdapter {

    /**
     * Held by reference; setItems replaces it and the constructor stores it without copying.
     */
    private ArrayList<ListItem> items;
    private boolean showHints;

    public ParameterListAdapter(ArrayList<ListItem> items) {
        this.items = items;

    }

    Runnable pendingAnimation;

    /**
     * notifyDataSetChanged rebinds every row, because the new list may differ in size and order.
     */
    public void setItems(ArrayList<ListItem> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    /**
     * Does not notify; rows on screen pick up the change only when they are next rebound.
     */
    public void setShowHints(boolean showHints) {
        this.showHints = showHints;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {

        // create a new view
        View itemView = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.presentation_parameter_list_row, viewGroup, false);

        ParameterViewHolder viewHolder = new ParameterViewHolder (itemView, listener);
        return viewHolder;
    }



    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);



        recyclerView.getContext();




    }


    /**
     * Selectable rows get the primary marker; when a description or TaskError is present the name
     * becomes INVISIBLE, which keeps its space in the layout. Non-selectable rows take one branch
     * per state, each with its own marker color. The status argument is not read.
     */
    private void bindState(ParameterViewHolder holder,  StatusPair status, ListItem item) {
        if (item.isSelectable()) {
            holder.getOptionColorView().setBackgroundResource(R.color.colorPrimary);

            holder.getNameView().setVisibility(View.VISIBLE);

            Runnable r = new Runnable() {
                @Override
                public void run() {

                    // Runs after the 1500 ms delayed fade and checks the description again before
                    // hiding the name and turning the marker red.
                    if (item.getDescription() != null) {
                        holder.getNameView().setVisibility(View.INVISIBLE);
                        holder.getOptionColorView().setBackgroundResource(R.color.colorError);
                    }

                }
            };

            if (item.getDescription() != null)
                holder.getErrorView().animate().alpha(1).setStartDelay(1500).withEndAction(r).start();


            if (item.getState() == RowState.TaskError) {
                holder.getOptionColorView().setBackgroundResource(R.color.colorError);
                holder.getErrorView().setAlpha(1);
                holder.getNameView().setVisibility(View.INVISIBLE);
            }
            // Only the solution icon is used here; this adapter never shows the solution button.
            if ((item.getState() == RowState.Calculated) && showHints) {

                    holder.getShowSolutionView().setVisibility(View.VISIBLE);

            }
            if (item.getState() == RowState.ReadOnly) {
                holder.getReadOnlyView().setVisibility(View.VISIBLE);
            } else {

                holder.getReadOnlyView().setVisibility(View.GONE);

            }
        } else {

            // The name is made visible first because a recycled holder may have hidden it for an
            // error; the error branch below hides it again.
            holder.getNameView().setVisibility(View.VISIBLE);

            if ((item.getState() == RowState.Error) || (item.getState() == RowState.TaskError)) {
                holder.getReadOnlyView().setVisibility(View.GONE);
                holder.getOptionColorView().setBackgroundResource(R.color.colorError);
                holder.getErrorView().setAlpha(1);
                holder.getNameView().setVisibility(View.INVISIBLE);
            } else if ((item.getState() == RowState.Calculated)) {
                holder.getReadOnlyView().setVisibility(View.GONE);

                if (showHints) {
                    holder.getShowSolutionView().setVisibility(View.VISIBLE);
                }
                // Marker colors by state: Calculated uses colorLook, OK colorAccent, ReadOnly
                // colorPro and any other state colorInactive.
                holder.getOptionColorView().setBackgroundResource(R.color.colorLook);

                holder.getErrorView().setAlpha(0);
            } else if ((item.getState() == RowState.OK))
                {
                    holder.getReadOnlyView().setVisibility(View.GONE);

                    holder.getOptionColorView().setBackgroundResource(R.color.colorAccent);
                    holder.getErrorView().setAlpha(0);
            }
            else if ((item.getState() == RowState.ReadOnly))
            {
                holder.getOptionColorView().setBackgroundResource(R.color.colorPro);
                holder.getErrorView().setAlpha(0);

                holder.getReadOnlyView().setVisibility(View.VISIBLE);
            }
            else
            {
                holder.getReadOnlyView().setVisibility(View.GONE);

                holder.getOptionColorView().setBackgroundResource(R.color.colorInactive);
                holder.getErrorView().setAlpha(0);
            }

        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder vh, int i) {

        ParameterViewHolder holder = (ParameterViewHolder) vh;

        final ListItem item = items.get(i);
        final ParameterViewHolder holder1 = holder;

        holder.getNameView().setText(item.getTitle());
        if (item.isExpandable()) {


            // Expandable rows keep their styled spans, and other rows use the plain hint followed
            // by " = ".
            holder.getParameterNameView().setText(new SpannableStringBuilder(item.getStyledText()).append(" = "));
        } else
            holder.getParameterNameView().setText(item.getHint() + " = ");

        // Returns the progress bar to white once its slide-up ends.
        pendingAnimation = new Runnable() {
            @Override
            public void run() {
                holder1.getProgressView().setBackgroundColor(Color.parseColor("#FFFFFF"));
            }
        };

        // The bar is shifted down by its own height and slid back up over 170 ms after 200 ms; a
        // bar that has not been laid out has height 0 and stays put.
        if ((item.isDraggable()) && (item.getDescription() == null)) {
            holder.getProgressView().clearAnimation();
            holder.getProgressView().setBackgroundColor(Theme.primaryDarkColor);
            holder.getProgressView().setY(holder.getProgressView().getHeight());
            holder.getProgressView().animate()
                    .translationYBy(-holder.getProgressView().getHeight())
                    .withEndAction(pendingAnimation)
                    .setDuration(170)
                    .setStartDelay(200)
                    .start();

            item.setHidden(false);


        } else
            holder1.getProgressView().setBackgroundColor(Color.parseColor("#FFFFFF"));

        // Hidden on every bind; bindState shows it again only for Calculated rows with hints
        // enabled.
        holder.getShowSolutionView().setVisibility(View.GONE);

        // Taken before the rebind changes anything: a nonzero height means this holder has been
        // laid out before.
        Boolean heightGreaterThanZero = (holder.itemView.getHeight() != 0);

        int pixels = PaintFactory.getDisplayMetrics().widthPixels;
        holder.getParameterNameView().measure(0, 0);

        // Same width rule as the main list: screen width minus the prefix width and 60 density
        // units, used here with the Normal text style.
        int ll = (int) (pixels - (holder.getParameterNameView().getMeasuredWidth() + PaintFactory.density * 60.0F));
        holder.getExpressionView().setExpression(item.getTags(), TextStyle.Normal, item.isSelectable() && (item.getState() != RowState.ReadOnly), ll, (ExpressionEditor) item.getPayload());

        String ds = item.getDescription();
        if (ds == null)
            ds = item.getAltText();
        holder.getErrorView().setText(ds);

        holder.getErrorView().animate().cancel();
        holder.getErrorView().setAlpha(0);
        bindState(holder, item.getStatus(), item);

        // The sum of the expression's real height and the heights of the name and empty views, for
        // example 120 + 40 + 16 = 176 px; the name and empty heights come from their last layout.
        int hightMeasured = holder.getExpressionView().getRealHeight() + holder.getNameView().getHeight() + holder.getEmptyView().getHeight();


        // Resizing happens only for a holder that had been laid out and only when the sum is
        // nonzero, so a fresh holder keeps wrap-content sizing.
        if ((heightGreaterThanZero) && (hightMeasured != 0)) {
            RecyclerView.LayoutParams params =
                    new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT);
            // A new params object starts with height WRAP_CONTENT, a negative constant, so this
            // check passes for any positive sum and the row gets that height.
            if (params.height != hightMeasured) {
                params.height = hightMeasured;

                holder.itemView.setLayoutParams(params);
                // Marks the row for a new layout pass so the fixed height takes effect.
                holder.itemView.forceLayout();
            }
        }

    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
