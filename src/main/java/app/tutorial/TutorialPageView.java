/*
 * Renders one TutorialPage as a full-size vertical column: a centered, bold-italic grey title with
 * scaled padding above and below, then the page image filling the remaining space.
 * TutorialActivity creates one per page and adds it to its flipper.
 */
package app.tutorial;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.core.PaintFactory;

public class TutorialPageView extends LinearLayout {
    public TutorialPageView(Context context, TutorialPage page) {
        super(context);
        this.setLayoutParams(new LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.MATCH_PARENT));
        this.setOrientation(LinearLayout.VERTICAL);


        TextView label = new TextView(context);
        label.setPadding(0, PaintFactory.scaleToPixels(15), 0, PaintFactory.scaleToPixels(15));
        label.setTextColor(Color.rgb(132, 141, 145));
        label.setGravity(Gravity.CENTER);
        label.setTypeface(null, Typeface.BOLD_ITALIC);
        label.setTextSize(PaintFactory.scaleToUnits(20.0F));

        label.setText(page.getTitle());
        addView(label);

        ImageView imageView = new ImageView(context);
        imageView.setLayoutParams(new android.view.ViewGroup.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.MATCH_PARENT));
        imageView.setAdjustViewBounds(true);
        // FIT_XY stretches the image to both view dimensions, ignoring its aspect ratio.
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        imageView.setImageResource(page.getImageRes());
        addView(imageView);
    }
}
