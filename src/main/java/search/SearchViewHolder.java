/*
 * Holds the views of one search result row. They are looked up once in the constructor so that
 * SearchAdapter's onBindViewHolder reaches them through getters instead of searching the row
 * again.
 */
package search;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import main.common.mathlab.pro.R;

import nan.ApplicationBase.ItemViewHolder;
import nan.ApplicationBase.OnItemClickListener;

public class SearchViewHolder extends ItemViewHolder {

    private TextView nameText;
    private View optionColor;
    private TextView newLabel;
    private ImageView indicatorImage;
    private TextView applicationLabel;
    private TextView tags;

    public SearchViewHolder(View view, OnItemClickListener onItemClickListener) {
        // The base holder receives the click listener, so row taps are reported by position.
        super(view, onItemClickListener);
        this.setNameText((TextView)view.findViewById(R.id.name));
        this.setNewLabel((TextView)view.findViewById(R.id.new_label));
        this.setOptionColor(view.findViewById(R.id.option_color));
        // The indicator_text view is looked up, but setIndicatorText keeps no reference to it.
        this.setIndicatorText((TextView) view.findViewById(R.id.indicator_text));
        this.setIndicatorImage((ImageView) view.findViewById(R.id.indicator_image));
        // These two views are assigned directly because they have no setters.
        this.applicationLabel = view.findViewById(R.id.application_label);
        this.tags = view.findViewById(R.id.tags);
    }

    public TextView getApplicationLabel() {
        return applicationLabel;
    }

    public View getOptionColor() {
        return optionColor;
    }

    public ImageView getIndicatorImage() {
        return indicatorImage;
    }

    public TextView getNameText() {
        return nameText;
    }

    public TextView getNewLabel() {
        return newLabel;
    }

    public TextView getTags() {
        return tags;
    }

    public void setOptionColor(View optionColor) {
        this.optionColor = optionColor;
    }

    public void setNameText(TextView nameText) {
        this.nameText = nameText;
    }

    public void setNewLabel(TextView newLabel) {
        this.newLabel = newLabel;
    }

    /**
     * Accepts the view and stores nothing, so no getter exposes indicator_text.
     */
    public void setIndicatorText(TextView indicatorText) {
    }

    public void setIndicatorImage(ImageView indicatorImage) {
        this.indicatorImage = indicatorImage;
    }
}
