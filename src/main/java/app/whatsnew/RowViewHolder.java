/*
 * Caches the child views of one change row, looking each up by id once when the holder is created.
 * The adapter reads them through the getters on every bind to fill in texts and toggle visibility.
 * The public setters only swap the cached reference and do not touch the layout.
 */
package app.whatsnew;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import main.common.mathlab.pro.R;

public class RowViewHolder extends RecyclerView.ViewHolder
{
    private TextView name;
    private TextView applicationName;
    private TextView description;
    /**
     * The adapter ties this badge's visibility to the row's isPremium() value.
     */
    private ImageView proImage;
    /**
     * The indicator image and text share one slot: the adapter shows at most one of them, and only
     * on the first row of a group.
     */
    private ImageView indicatorImage;
    private TextView indicatorText;
    private View separator;

    public RowViewHolder(View itemView)
    {
        super(itemView);

        // Each lookup searches itemView's hierarchy once. The holder is reused for many positions,
        // so these references serve every later bind.
        this.setName((TextView) itemView.findViewById(R.id.name));
        this.setApplicationName((TextView) itemView.findViewById(R.id.application_name));
        this.setDescription((TextView) itemView.findViewById(R.id.description));
        this.setProImage((ImageView) itemView.findViewById(R.id.pro_image));
        this.setIndicatorImage((ImageView) itemView.findViewById(R.id.indicator_image));
        this.setIndicatorText((TextView) itemView.findViewById(R.id.indicator_text));
        // The separator is kept as a plain View because the adapter only changes its visibility.
        this.setSeparator(itemView.findViewById(R.id.separator));
    }

    private void setApplicationName(TextView applicationName)
    {
        this.applicationName = applicationName;
    }

    public TextView getApplicationName()
    {
        return applicationName;
    }

    public TextView getDescription()
    {
        return description;
    }

    public ImageView getIndicatorImage()
    {
        return indicatorImage;
    }

    public TextView getIndicatorText()
    {
        return indicatorText;
    }

    public TextView getName()
    {
        return name;
    }

    public ImageView getProImage()
    {
        return proImage;
    }

    public View getSeparator()
    {
        return separator;
    }

    public void setIndicatorImage(ImageView indicatorImage)
    {
        this.indicatorImage = indicatorImage;
    }

    public void setIndicatorText(TextView indicatorText)
    {
        this.indicatorText = indicatorText;
    }

    public void setName(TextView name)
    {
        this.name = name;
    }

    private void setProImage(ImageView proImage)
    {
        this.proImage = proImage;
    }

    public void setSeparator(View separator)
    {
        this.separator = separator;
    }

    public void setDescription(TextView description)
    {
        this.description = description;
    }
}
