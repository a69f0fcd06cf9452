/*
 * Holds references to the five views of a dashboard row, looked up once by id when the holder is
 * built, so each bind can set text and colors without searching the row again. The click listener
 * is handed to the base ItemViewHolder.
 */
package app.screens.dashboard;

import android.view.View;
import android.widget.TextView;

import main.common.mathlab.pro.R;

import nan.ApplicationBase.ItemViewHolder;
import nan.ApplicationBase.OnItemClickListener;

public class DashboardViewHolder extends ItemViewHolder {
    private TextView nameView;
    private TextView descriptionView;
    private TextView newLabelView;
    private TextView indicatorView;
    /**
     * A plain View rather than a TextView, because the adapter only sets its background color.
     */
    private View colorView;



    /**
     * Each setter only stores the view. If the row layout lacks one of these ids, findViewById
     * returns null and the adapter's later call on that view throws.
     */
    public DashboardViewHolder(View itemView, OnItemClickListener listener) {
        super(itemView, listener);
        setNameView(itemView.findViewById(R.id.name));
        setDescriptionView(itemView.findViewById(R.id.description));
        setNewLabelView(itemView.findViewById(R.id.new_label));
        setColorView(itemView.findViewById(R.id.option_color));
        setIndicatorView(itemView.findViewById(R.id.indicator_text));
    }

    public View getColorView() {
        return colorView;
    }

    public TextView getDescriptionView() {
        return descriptionView;
    }

    public TextView getIndicatorView() {
        return indicatorView;
    }

    public TextView getNameView() {
        return nameView;
    }

    public TextView getNewLabelView() {
        return newLabelView;
    }

    public void setColorView(View colorView) {
        this.colorView = colorView;
    }

    public void setIndicatorView(TextView indicatorView) {
        this.indicatorView = indicatorView;
    }

    public void setNameView(TextView nameView) {
        this.nameView = nameView;
    }

    public void setNewLabelView(TextView newLabelView) {
        this.newLabelView = newLabelView;
    }

    public void setDescriptionView(TextView descriptionView) {
        this.descriptionView = descriptionView;
    }
}
