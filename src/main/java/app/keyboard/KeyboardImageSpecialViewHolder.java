/*
 * Holds the icon view of a special image key row, looked up once by id in the inflated row. The
 * adapter only sets or clears the icon on this view during each bind, and the base holder gets the
 * view and the click listener.
 */
package app.keyboard;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import main.common.mathlab.pro.R;

import nan.ApplicationBase.ItemViewHolder;
import nan.ApplicationBase.OnItemClickListener;

public class KeyboardImageSpecialViewHolder extends ItemViewHolder {


    private ImageView imageView;

    public KeyboardImageSpecialViewHolder(View view, OnItemClickListener listener) {
        super(view, listener);
        imageView = ((ImageView) view.findViewById(R.id.imageView));

        LinearLayout layout = ((LinearLayout) view.findViewById(R.id.main_layout));

    }

    public ImageView getImageView() {
        return imageView;
    }


}
