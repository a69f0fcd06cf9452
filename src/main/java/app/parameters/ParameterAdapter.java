/*
 * Binds ListItem rows of a parameter list into a single row layout held by ParameterViewHolder.
 * Each bind sets the title and then one of two layouts: a sticky one without background or prefix,
 * or a normal row with a "name = " prefix placed before the expression. It slides up a progress
 * bar for draggable rows that have no description and gives the expression view its tags and free
 * width. It then calls bindState, which picks the marker color, error text, read-only label and
 * solution controls from RowState and selectability. showHints and pendingAnimation are shared by
 * all rows and read during each bind.
 */
package app.parameters;

import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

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

public class ParameterAdapter extends ItemAdapter {

    /**
     * Held by reference, not copied; positions passed to onBindViewHolder index straight into it.
     */
    private ArrayList<ListItem> items;
    /**
     * Starts false; the setter does not notify, so rows already on screen keep their hint state
     * until they are rebound.
     */
    private boolean showHints;

    public ParameterAdapter(ArrayList<ListItem> items) {
        this.items = items;

    }

    /**
     * Overwritten on every bind; each animation keeps the runnable it was given through
     * withEndAction, so a later overwrite does not change an animation that has already started.
     */
    Runnable pendingAnimation;

    public void setShowHints(boolean showHints) {
        this.showHints = showHints;
    }

    /**
     * Selectable rows get the selected marker and a visible name, and any description fades in as
     * error text. TaskError shows the error at once, Calculated with hints shows a solution
     * control, and the read-only label follows ReadOnly. Non-selectable rows take exactly one
     * branch per state. The status argument is not read.
     */
    private void bindState(ParameterViewHolder holder,  StatusPair status, ListItem item) {
        if (item.isSelectable()) {
            holder.getOptionColorView().setBackgroundResource(R.color.colorMainRowSelected);

            holder.getNameView().setVisibility(View.VISIBLE);

            // Runs when the error fade ends and checks the description again before turning the
            // marker red.
            Runnable r = new Runnable() {
                @Override
                public void run() {

                    if (item.getDescription() != null) {

                        holder.getOptionColorView().setBackgroundResource(R.color.colorError);
                    }

                }
            };

            // The caller has just set the error alpha to 0, so a row with a description shows no
            // error for 1500 ms, then fades it in and runs r.
            if (item.getDescription() != null)
                holder.getErrorView().animate().alpha(1).setStartDelay(1500).withEndAction(r).start();


            // TaskError skips the delay: the error is fully visible and the marker red straight
            // away, while the fade above may still be pending.
            if (item.getState() == RowState.TaskError) {
                holder.getOptionColorView().setBackgroundResource(R.color.colorError);
                holder.getErrorView().setAlpha(1);
            }
            if ((item.getState() == RowState.Calculated) && showHints) {
                // Normal rows get the solution icon and sticky rows get the solution button; both
                // were hidden earlier in onBindViewHolder.
                if (!item.isSticky())
                    holder.getShowSolutionView().setVisibility(View.VISIBLE);
                else
                    holder.getShowSolutionButton().setVisibility(View.VISIBLE);

            }
            if (item.getState() == RowState.ReadOnly) {
                holder.getReadOnlyView().setVisibility(View.VISIBLE);
            } else {

                holder.getReadOnlyView().setVisibility(View.GONE);

            }
        } else {

            // Error and TaskError share the red marker and the fully visible error text.
            if ((item.getState() == RowState.Error) || (item.getState() == RowState.TaskError)) {

                holder.getReadOnlyView().setVisibility(View.GONE);
                holder.getOptionColorView().setBackgroundResource(R.color.colorError);
                holder.getErrorView().setAlpha(1);
            } else if ((item.getState() == RowState.Calculated)) {

                holder.getReadOnlyView().setVisibility(View.GONE);
                if (showHints) {
                    if (!item.isSticky())
                        holder.getShowSolutionView().setVisibility(View.VISIBLE);
                    else
                        holder.getShowSolutionButton().setVisibility(View.VISIBLE);
                }
                    holder.getOptionColorView().setBackgroundResource(R.color.colorMainRowSelected);

                holder.getErrorView().setAlpha(0);
            } else if ((item.getState() == RowState.OK))
            {
                holder.getReadOnlyView().setVisibility(View.GONE);
                holder.getOptionColorView().setBackgroundResource(R.color.colorMainRowSelected);
                holder.getErrorView().setAlpha(0);
            }
            else if ((item.getState() == RowState.ReadOnly))
            {
                // Read-only rows that are not selectable get the colorPro marker and the read-only
                // label.
                holder.getOptionColorView().setBackgroundResource(R.color.colorPro);
                holder.getErrorView().setAlpha(0);

                holder.getReadOnlyView().setVisibility(View.VISIBLE);
            }
            else
            {
                // Any other state, such as None, falls back to the plain selected-color marker
                // with no error or label.
                holder.getReadOnlyView().setVisibility(View.GONE);
                holder.getOptionColorView().setBackgroundResource(R.color.colorMainRowSelected);
                holder.getErrorView().setAlpha(0);
            }

        }
    }




    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {

        // create a new view
        View itemView = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.presentation_main_parameter_list_row, viewGroup, false);

        ParameterViewHolder viewHolder = new ParameterViewHolder (itemView, listener);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder vh, int i) {

        ParameterViewHolder holder = (ParameterViewHolder) vh;

        final ListItem item = items.get(i);
        final ParameterViewHolder holder1 = holder;

        holder.getNameView().setText(item.getTitle());
        if (item.isSticky()) {
            // Sticky rows drop the row background and the prefix, and the expression sits at fixed
            // margins instead of beside the prefix.
            holder.getMainLayout().setBackground(null);
            holder.getParameterNameView().setVisibility(View.GONE);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            // Margins of 4, 8, 40 and 0 units are converted to pixels by
            // PaintFactory.scaleToPixels for left, top, right and bottom.
            params.setMargins(PaintFactory.scaleToPixels(4), PaintFactory.scaleToPixels(8), PaintFactory.scaleToPixels(40), 0);
            holder.getExpressionView().setLayoutParams(params);

        } else {
            // A holder that showed a sticky row gets the row background, the prefix and the
            // expression's place beside it back.
            holder.getMainLayout().setBackgroundResource(R.drawable.row_background);
            holder.getParameterNameView().setVisibility(View.VISIBLE);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            // END_OF parameter_name places the expression right after the "name = " prefix,
            // centred vertically.
            params.addRule(RelativeLayout.END_OF, R.id.parameter_name);
            params.addRule(RelativeLayout.CENTER_VERTICAL);
            holder.getExpressionView().setLayoutParams(params);
            if (item.isExpandable()) {


                // Expandable rows keep the spans of their styled text by building on a
                // SpannableStringBuilder; other rows use the plain hint followed by " = ".
                holder.getParameterNameView().setText(new SpannableStringBuilder(item.getStyledText()).append(" = "));
            } else
                holder.getParameterNameView().setText(item.getHint() + " = ");

        }


        // Returns the progress bar to the light resting color once its slide ends.
        pendingAnimation = new Runnable() {
            @Override
            public void run() {
                holder1.getProgressView().setBackgroundColor(Color.parseColor("#EEEEEE"));
            }
        };

        // The bar is moved down by its own height and then slid up by the same amount over 170 ms
        // after a 200 ms delay. A bar 6 px tall starts 6 px lower and ends back at its place,
        // while a bar not yet laid out has height 0 and does not move.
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
            holder1.getProgressView().setBackgroundColor(Color.parseColor("#EEEEEE"));


                // Both solution controls are hidden on every bind, and bindState shows one again
                // only for Calculated rows with hints, so a recycled holder cannot keep a stale
                // control.
                holder.getShowSolutionView().setVisibility(View.GONE);
                holder.getShowSolutionButton().setVisibility(View.GONE);

        Boolean heightGreaterThanZero = (holder.itemView.getHeight() != 0);

        int pixels = PaintFactory.getDisplayMetrics().widthPixels;
        holder.getParameterNameView().measure(0, 0);

        // Free width for the expression is the screen width minus the prefix width and 60 density
        // units. For example, 1080 px at density 3 with a 200 px prefix gives 1080 - (200 + 180) =
        // 700. measure(0, 0) uses unspecified specs, so the prefix reports its natural width.
        int ll = (int) (pixels - (holder.getParameterNameView().getMeasuredWidth() + PaintFactory.density * 60.0F));
        // The expression is editable only when the row is selectable and not ReadOnly; the payload
        // must be an ExpressionEditor or null for the cast to pass.
        holder.getExpressionView().setExpression(item.getTags(), TextStyle.Big, item.isSelectable() && (item.getState() != RowState.ReadOnly), ll, (ExpressionEditor) item.getPayload());

        // The description takes priority as error text, and the alternative text is used when
        // there is none.
        String ds = item.getDescription();
        if (ds == null)
            ds = item.getAltText();
        holder.getErrorView().setText(ds);

        // Cancelling first stops a fade left over from this holder's previous item, so bindState
        // starts again from alpha 0.
        holder.getErrorView().animate().cancel();
        holder.getErrorView().setAlpha(0);
        bindState(holder, item.getStatus(), item);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
