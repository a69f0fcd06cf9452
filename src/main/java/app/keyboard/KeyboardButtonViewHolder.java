/*
 * Holds the label view and the layout of one ordinary text key row, looked up once by id. The
 * adapter uses them to set the label, the background color by key category and the enabled and
 * visibility state on each bind.
 */
package app.keyboard;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import main.common.mathlab.pro.R;

import nan.ApplicationBase.ItemViewHolder;
import nan.ApplicationBase.OnItemClickListener;

public class KeyboardButtonViewHolder extends ItemViewHolder {

    private LinearLayout layout;
    private TextView buttonView;

    public KeyboardButtonViewHolder(View view, OnItemClickListener listener) {
        super(view, listener);
        setButtonView ((TextView) view.findViewById(R.id.buttonItem));

        layout = ((LinearLayout) view.findViewById(R.id.main_layout));

    }

    public TextView getButtonView () {
        return buttonView;
    }

    public LinearLayout getLayout() {
        return layout;
           }

    public void setButtonView(TextView buttonView) {
        this.buttonView = buttonView;
    }
}
