/*
 * Holds the title TextView of a version-header row, found by id once in the constructor so each
 * bind can set its text without searching the view again.
 */
package app.whatsnew;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import main.common.mathlab.pro.R;

public class HeaderViewHolder extends RecyclerView.ViewHolder
{
    private TextView title;

    public HeaderViewHolder(View itemView)
    {
        super(itemView);
        this.setTitle((TextView) itemView.findViewById(R.id.name));
    }

    private void setTitle(TextView title)
    {
        this.title = title;
    }

    public TextView getTitle()
    {
        return title;
    }
}
