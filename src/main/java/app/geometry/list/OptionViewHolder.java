/*
 * Caches the views of one option row, looked up once in the constructor, so the adapter can fill
 * them on each bind through the getters. The click listener goes to the ItemViewHolder base.
 */
package app.geometry.list;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import main.common.mathlab.pro.R;

import nan.ApplicationBase.ItemViewHolder;
import nan.ApplicationBase.OnItemClickListener;

public class OptionViewHolder extends ItemViewHolder
{

    /**
     * Its image resource is the entry's rank.
     */
    private ImageView image;
    private TextView name;
    /**
     * Shows the entry's category and is hidden when the category is null.
     */
    private TextView description;
    /**
     * Visible, with the entry's status label, only when the entry has a status.
     */
    private TextView newLabel;
    /**
     * Its background is set to the entry's group id, used as a color.
     */
    private View colorView;
    /**
     * Hidden on the last row and on any row followed by a header.
     */
    private View separator;
    /**
     * Visible whenever the entry is pending.
     */
    private ImageView indicatorImage;
    /**
     * Visible only when the entry is pending and ads are enabled, so with ads off a pending row
     * shows only indicatorImage.
     */
    private ImageView watchAdIndicator;


    public OptionViewHolder(@NonNull View itemView, OnItemClickListener listener)
    {
        super(itemView, listener);
        setName(itemView.findViewById(R.id.name));
        setDescription(itemView.findViewById(R.id.description));
        setNewLabel(itemView.findViewById(R.id.new_label));
        setColorView(itemView.findViewById(R.id.option_color));
        setSeparator(itemView.findViewById(R.id.separator));
        setIndicatorText(itemView.findViewById(R.id.indicator_text));
        setIndicatorImage(itemView.findViewById(R.id.indicator_image));
        setImage(itemView.findViewById(R.id.image));
        // No setter exists for this view, so it is assigned directly.
        watchAdIndicator = itemView.findViewById(R.id.indicator_image_watch_ad);
    }

    public View getColorView()
    {
        return colorView;
    }

    public TextView getDescription()
    {
        return description;
    }

    public ImageView getImage()
    {
        return image;
    }

    public ImageView getIndicatorImage()
    {
        return indicatorImage;
    }

    public ImageView getWatchAdIndicator()
    {
        return watchAdIndicator;
    }

    public TextView getName()
    {
        return name;
    }

    public TextView getNewLabel()
    {
        return newLabel;
    }

    public View getSeparator()
    {
        return separator;
    }

    public void setColorView(View colorView)
    {
        this.colorView = colorView;
    }

    public void setIndicatorText(TextView indicatorText)
    {
    }

    public void setIndicatorImage(ImageView indicatorImage)
    {
        this.indicatorImage = indicatorImage;
    }

    public void setName(TextView name)
    {
        this.name = name;
    }

    public void setNewLabel(TextView newLabel)
    {
        this.newLabel = newLabel;
    }

    public void setDescription(TextView description)
    {
        this.description = description;
    }

    public void setSeparator(View separator)
    {
        this.separator = separator;
    }

    public void setImage(ImageView image)
    {
        this.image = image;
    }
}
