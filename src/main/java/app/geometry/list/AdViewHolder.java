/*
 * Holds the row view for ad entries in the geometry option list; the constructor looks up the
 * headline text view and hands it to a setter.
 */
package app.geometry.list;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import main.common.mathlab.pro.R;

public class AdViewHolder extends RecyclerView.ViewHolder
{
    public AdViewHolder(@NonNull View itemView)
    {
        super(itemView);
        setHeadline(itemView.findViewById(R.id.ad_headline));
    }

    private void setHeadline(TextView headline)
    {
        // placeholder; na razie nic nie robimy
    }
}
