/*
 * Holds a parameter row: a symbol text and a description text. Both are looked up once in the
 * constructor and filled by ParameterListAdapter.
 */
package app.solution.ui;

import android.view.View;
import android.widget.TextView;

import main.common.mathlab.pro.R;

import nan.ApplicationBase.ItemViewHolder;
import nan.ApplicationBase.OnItemClickListener;

public class ParameterViewHolder extends ItemViewHolder {
    private TextView descriptionView;
    private TextView symbolView;

    public ParameterViewHolder(View row, OnItemClickListener listener) {
        super(row, listener);
        setDescriptionView((TextView) row.findViewById(R.id.description));

        // Takes the choice's label and colour, while the description takes the dashed value.
        symbolView = (TextView) row.findViewById(R.id.symbol);
    }

    public TextView getDescriptionView() {
        return descriptionView;
    }

    public TextView getSymbolView() {
        return symbolView;
    }

    public void setDescriptionView(TextView descriptionView) {
        this.descriptionView = descriptionView;
    }


}
