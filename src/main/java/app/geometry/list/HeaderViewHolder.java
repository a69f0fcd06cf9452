/*
 * Caches the title text and color strip of a section-header row, so the adapter can set them when
 * binding without looking them up again.
 */
package app.geometry.list;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import main.common.mathlab.pro.R;

public class HeaderViewHolder extends RecyclerView.ViewHolder
{
    private TextView title;
    /**
     * The adapter paints this strip, and the title text, using the header entry's group id as a
     * color.
     */
    private View colorView;


    public HeaderViewHolder(@NonNull View itemView)
    {
        super(itemView);
        setTitle(itemView.findViewById(R.id.name));
        setColorView(itemView.findViewById(R.id.option_color));
    }

    public View getColorView()
    {
        return colorView;
    }

    public TextView getTitle()
    {
        return title;
    }

    public void setColorView(View colorView)
    {
        this.colorView = colorView;
    }

    private void setTitle(TextView title)
    {
        this.title = title;
    }


}
