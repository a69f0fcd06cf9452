/*
 * Holds the icon view and the layout of one image key row, looked up once by id. On each bind the
 * adapter sets the icon, the category background color, the enabled state and the dimming alpha
 * through these views.
 */
package app.keyboard;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import main.common.mathlab.pro.R;

import nan.ApplicationBase.ItemViewHolder;
import nan.ApplicationBase.OnItemClickListener;

public class KeyboardImageViewHolder extends ItemViewHolder {

    private LinearLayout layout;

    private ImageView imageView;

    public KeyboardImageViewHolder(View view, OnItemClickListener listener) {
        super(view, listener);
        imageView = ((ImageView) view.findViewById(R.id.imageView));

        layout = ((LinearLayout) view.findViewById(R.id.main_layout));

    }
    public ImageView getImageView () {
        return imageView;
    }

    public LinearLayout getLayout() {
        return layout;
           }

}
