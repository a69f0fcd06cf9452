/*
 * Holds the child views of one option row so OptionListAdapter can bind them without searching
 * again. The constructor looks up each child by id once and stores it through a setter, except the
 * watch-ad image, which it assigns directly. The getters then hand the same views back.
 */
package app.screens.options;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import main.common.mathlab.pro.R;

import nan.ApplicationBase.ItemViewHolder;
import nan.ApplicationBase.OnItemClickListener;

public class OptionViewHolder extends ItemViewHolder {

    private TextView nameView;
    private TextView descriptionView;
    private TextView newLabelView;
    private View optionColorView;
    /**
     * A child id missing from the row layout leaves its field null, and the adapter's later calls
     * on it throw.
     */
    private ImageView indicatorImageView, watchAdImageView;

    public OptionViewHolder(View itemView, OnItemClickListener onItemClickListener) {
        super(itemView, onItemClickListener);
        // Each cast to TextView or ImageView throws ClassCastException if the layout declares a
        // different view type under that id.
        setName((TextView) itemView.findViewById(R.id.name));
        setDescription((TextView)itemView.findViewById(R.id.description));
        setNewLabel((TextView)itemView.findViewById(R.id.new_label));
        // Kept as a plain View because only its background color is set.
        setOptionColorView(itemView.findViewById(R.id.option_color));
        setIndicatorText((TextView)itemView.findViewById(R.id.indicator_text));
        setIndicatorImage((ImageView) itemView.findViewById(R.id.indicator_image));
        watchAdImageView = (ImageView) itemView.findViewById(R.id.indicator_image_watch_ad);
    }


    public View getOptionColorView() {
        return optionColorView;
    }

    public TextView getDescription() {
        return descriptionView;
    }

    public void setIndicatorText(TextView indicatorText) {
        // The indicator text view is not kept.
    }

    public ImageView getIndicatorImage() {
        return indicatorImageView;
    }

    public ImageView getWatchAdImage() {
        return watchAdImageView;
    }

    public TextView getName() {
        return nameView;
    }

    public TextView getNewLabel() {
        return newLabelView;
    }

    public void setOptionColorView(View optionColorView) {
        this.optionColorView = optionColorView;
    }

    public void setName(TextView name) {
        this.nameView = name;
    }

    public void setNewLabel(TextView newLabel) {
        this.newLabelView = newLabel;
    }

    public void setDescription(TextView description) {
        this.descriptionView = description;
    }

    public void setIndicatorImage(ImageView indicatorImage) {
        this.indicatorImageView = indicatorImage;
    }
}
