/*
 * Holds a header row of the solution log: a title text and a colour strip, whose background
 * SolutionLogAdapter sets from the item's row state.
 */
package app.solution.ui;

import android.view.View;
import android.widget.TextView;

import main.common.mathlab.pro.R;

import nan.ApplicationBase.ItemViewHolder;
import nan.ApplicationBase.OnItemClickListener;

public class HeaderViewHolder extends ItemViewHolder {
    private TextView descriptionView;
    /**
     * Package-visible and read through getOptionColorView.
     */
    View optionColorView;

    public HeaderViewHolder(View row, OnItemClickListener listener) {
        super(row, listener);
        descriptionView = (TextView) row.findViewById(R.id.description);
        optionColorView = (View) row.findViewById(R.id.option_color);
    }

    public View getOptionColorView() {
        return optionColorView;
    }

    public TextView getDescriptionView() {
        return descriptionView;
    }
}
