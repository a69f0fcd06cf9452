/*
 * Builds the task menu as a one-column scrollable grid holding three tiles, one for each of the
 * slope-intercept, general and two-point line forms. The grid is attached to parent_layout before
 * any tiles go in, and the same grid is returned. Clicking a tile starts the DefaultLinks
 * activity. The intent carries IsTask set to true and TaskType set to the ordinal of that tile's
 * LineForm. The general and two-point tiles also pass a "Pro" extra of 1.
 */
package app.menu;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;

import app.circle.LineEquation;
import app.core.PaintFactory;
import app.entitlement.AppPreferences;
import app.entitlement.SolverType;
import app.formula.DefaultLinks;
import app.i18n.Translator;
import app.tutorial.HeaderActivity;
import app.tutorial.MenuFactory;
import app.widget.ScrollableGrid;
import app.widget.TileView;

public class TaskMenuBuilder implements MenuFactory{

    /**
     * The returned grid already has parent_layout as its parent, and an Android view can have only
     * one parent, so a caller must not add it to another layout.
     */
    @Override
    public ViewGroup createMenu(ViewGroup parent_layout, Context context, final HeaderActivity activity, String partition, ViewGroup touchLayout) {
        ScrollableGrid menuLayout = new ScrollableGrid(context);
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        // With one column, each tile added below takes a row of its own, stacked in the order of
        // the addView calls.
        int column = 1;
        menuLayout.setColumnCount(column);
        // Spacing, padding and the tile minimum height of 84 go through scaleToPixels.
        int spacing = PaintFactory.scaleToPixels(10);
        menuLayout.setVerticalPadding(spacing);
        // View.setPadding takes left, top, right and bottom, so the grid gets 7, 5, 3 and 5 scaled
        // units on those sides.
        menuLayout.setPadding(PaintFactory.scaleToPixels(7), PaintFactory.scaleToPixels(5), PaintFactory.scaleToPixels(3), PaintFactory.scaleToPixels(5));

        parent_layout.addView(menuLayout);

        TileView tileStageInfo0 = new TileView(context, true);
        Translator translator = null;
        AppPreferences appPref = null;
        // Each tile's rgb colour matches the colour of the search entry for the same line form in
        // TaskTypeList.
        tileStageInfo0.setTextAndColor(translator.translate("Posta\u0107 kierunkowa"), Color.rgb(39, 52, 139));
        tileStageInfo0.setMinimumHeight(PaintFactory.scaleToPixels(84));
        // The anonymous listener captures activity, which is why the parameter is declared final,
        // and it uses activity both to build the intent and to start it.
        tileStageInfo0.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent lauchHelpActivity = new Intent(activity, DefaultLinks.class);
                lauchHelpActivity.putExtra("IsTask", true);
                // TaskType is sent as an enum ordinal, so the receiver has to map it back by
                // position; reordering the LineForm constants would change which form each tile
                // opens.
                lauchHelpActivity.putExtra("TaskType", LineEquation.LineForm.SlopeIntercept.ordinal());
                activity.startActivity(lauchHelpActivity);
            }
        });
        menuLayout.addView(tileStageInfo0);

        TileView tileStageInfo1 = new TileView(context, true);
        tileStageInfo1.setTextAndColor(translator.translate("Posta\u0107 og\u00f3lna"), Color.rgb(0, 111, 87));
        tileStageInfo1.setMinimumHeight(PaintFactory.scaleToPixels(84));
        appPref.getProvider().isAvailable(SolverType.LinearFunction);
        tileStageInfo1.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent lauchHelpActivity = new Intent(activity, DefaultLinks.class);
                lauchHelpActivity.putExtra("IsTask", true);
                lauchHelpActivity.putExtra("TaskType", LineEquation.LineForm.General.ordinal());
                // Of the three tiles, only this one and the two-point tile add the "Pro" extra.
                lauchHelpActivity.putExtra("Pro", 1);
                activity.startActivity(lauchHelpActivity);
            }
        });
        menuLayout.addView(tileStageInfo1);

        TileView tileStageInfo2 = new TileView(context, true);
        tileStageInfo2.setTextAndColor(translator.translate("Dwa punkty"), Color.rgb(55, 214, 179));
        tileStageInfo2.setMinimumHeight(PaintFactory.scaleToPixels(84));
        boolean available = appPref.getProvider().isAvailable(SolverType.LinearFunction);
        tileStageInfo2.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent lauchHelpActivity = new Intent(activity, DefaultLinks.class);
                lauchHelpActivity.putExtra("IsTask", true);
                lauchHelpActivity.putExtra("TaskType", LineEquation.LineForm.TwoPoints.ordinal());
                lauchHelpActivity.putExtra("Pro", 1);
                activity.startActivity(lauchHelpActivity);
            }
        });
        menuLayout.addView(tileStageInfo2);

        return menuLayout;
    }



}
