/*
 * Caches the views of one favorite row, looked up by id at construction, for FavoriteAdapter to
 * fill in; the click listener goes to the base ItemViewHolder.
 */
package app.screens.favorite;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import main.common.mathlab.pro.R;

import nan.ApplicationBase.ItemViewHolder;
import nan.ApplicationBase.OnItemClickListener;

public class FavoriteViewHolder extends ItemViewHolder {
    private TextView nameView;
    private TextView applicationLabelView;
    private TextView newLabelView;
    private View colorView;


    /**
     * The adapter shows this image only for entries that are pending.
     */
    private ImageView indicatorImageView;

    /**
     * Each lookup stores null if the row layout lacks that id, and the adapter's bind calls on
     * that view would then throw.
     */
    public FavoriteViewHolder(View itemView, OnItemClickListener listener) {
        super(itemView, listener);
        setNameView(itemView.findViewById(R.id.name));
        setNewLabelView(itemView.findViewById(R.id.new_label));
        setColorView(itemView.findViewById(R.id.option_color));
        setIndicatorText(itemView.findViewById(R.id.indicator_text));
        setIndicatorImage(itemView.findViewById(R.id.indicator_image));
        // Assigned directly because the label has no setter; the adapter reads it through
        // getApplicationLabel.
        applicationLabelView = itemView.findViewById(R.id.application_label);
    }

    public TextView getApplicationLabel() {
        return applicationLabelView;
    }

    public View getColorView() {
        return colorView;
    }


    public ImageView getIndicatorImage() {
        return indicatorImageView;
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

    public void setNameView(TextView nameView) {
        this.nameView = nameView;
    }


    public void setNewLabelView(TextView newLabelView) {
        this.newLabelView = newLabelView;
    }

    public void setIndicatorText(TextView indicatorTextView) {

    }

    public void setIndicatorImage(ImageView indicatorImageView) {
        this.indicatorImageView = indicatorImageView;
    }


}
