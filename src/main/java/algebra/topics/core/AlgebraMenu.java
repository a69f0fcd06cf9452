/*
 * Builds the algebra tile menu. It first adds the graphic header to the header layout, then adds a
 * one-column ScrollableGrid to the tab content and fills it with two tiles, least common multiple
 * and greatest common divisor, each tinted and given a scaled minimum height. Tapping a tile
 * starts PresentationActivity2 from the header activity with IsTask true and TaskType set to an
 * LcmGcdCalculator.Operation ordinal, so the receiving screen decodes the task by that enum's
 * order. The grid is returned to the caller.
 */
package algebra.topics.core;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;

import app.circle.LcmGcdCalculator;
import app.core.PaintFactory;
import app.i18n.Translator;
import app.presentation2.PresentationActivity2;
import app.tutorial.HeaderActivity;
import app.widget.ScrollableGrid;
import app.widget.TileView;

public class AlgebraMenu implements app.tutorial.MenuFactory {

    @Override
    public ViewGroup createMenu(final ViewGroup tabContent, final Context context, final HeaderActivity header, String search, final ViewGroup headerLayout)
    {
        header.addGraphicHeader(-1, headerLayout, tabContent);

        ScrollableGrid layout = new ScrollableGrid(context);
        DisplayMetrics mertics = new DisplayMetrics();
        header.getWindowManager().getDefaultDisplay().getMetrics(mertics);

        // One column, so the two tiles stack vertically at full width.
        layout.setColumnCount(1);
        layout.setVerticalPadding(PaintFactory.scaleToPixels(10));
        layout.setPadding(PaintFactory.scaleToPixels(7), PaintFactory.scaleToPixels(5), PaintFactory.scaleToPixels(3), PaintFactory.scaleToPixels(5));

        // The grid is attached to the tab before any tile is added, and the same grid is the
        // return value.
        tabContent.addView(layout);

        TileView equationsTile = new TileView(context, true);
        equationsTile.setTextAndColor(Translator.translate("Najmniejsza wspólna wielokrotność"), Color.rgb(0, 160, 219));
        // 84 goes through PaintFactory.scaleToPixels, like the paddings above, before
        // View.setMinimumHeight.
        equationsTile.setMinimumHeight(PaintFactory.scaleToPixels(84));
        equationsTile.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v)
            {
                Intent intent = new Intent(header, PresentationActivity2.class);
                intent.putExtra("IsTask", true);
                // An int ordinal goes into the extra rather than the enum itself, so reordering
                // Operation changes which task each tile opens.
                intent.putExtra("TaskType", LcmGcdCalculator.Operation.Lcm.ordinal());
                header.startActivity(intent);
            }
        });
        layout.addView(equationsTile);

        TileView atomicTile = new TileView(context, true);
        atomicTile.setTextAndColor(Translator.translate("Największy wspólny dzielnik"), Color.rgb(0, 111, 87));
        atomicTile.setMinimumHeight(PaintFactory.scaleToPixels(84));
        atomicTile.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v)
            {
                Intent intent = new Intent(header, PresentationActivity2.class);
                intent.putExtra("IsTask", true);
                // Same extras as the first tile; only the ordinal differs, selecting Gcd.
                intent.putExtra("TaskType", LcmGcdCalculator.Operation.Gcd.ordinal());
                header.startActivity(intent);
            }
        });
        layout.addView(atomicTile);


        return layout;
    }
}
