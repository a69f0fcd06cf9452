/*
 * Builds the menu for circle-equation exercises as a single-column scrollable grid, attached to
 * root and also returned. The grid holds three tiles for the standard, general and tangent forms.
 * A click on any tile starts ExerciseActivity with IsTask set to true and TaskType set to that
 * form's ordinal, so the exercise screen picks its task from the ordinal alone.
 */
package app.equation;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;

import app.circle.ConicFigure;
import app.core.PaintFactory;
import app.entitlement.AppPreferences;
import app.entitlement.SolverType;
import app.i18n.Translator;
import app.tutorial.HeaderActivity;
import app.tutorial.MenuFactory;
import app.view.ExerciseActivity;
import app.widget.ScrollableGrid;
import app.widget.TileView;

public class MenuBuilder implements MenuFactory {
    @Override
    public ViewGroup createMenu(ViewGroup root, Context context, HeaderActivity
            activity, String headerTitle, ViewGroup header) {
        ScrollableGrid grid = new ScrollableGrid(context);

        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);

        // One column stacks the tiles vertically; View.setPadding takes left, top, right, bottom,
        // so the left inset is wider than the right.
        grid.setColumnCount(1);
        grid.setVerticalPadding(PaintFactory.scaleToPixels(10));
        grid.setPadding(
                PaintFactory.scaleToPixels(7),
                PaintFactory.scaleToPixels(5),
                PaintFactory.scaleToPixels(3),
                PaintFactory.scaleToPixels(5));

        // The grid is attached to root before any tile is added; the tiles are appended to it in
        // display order.
        root.addView(grid);

        TileView item = new TileView(context, true);
        item.setTextAndColor(ConicFigure.formTitle(ConicFigure.EquationForm.Standard), Color.rgb(39,52,139));
        item.setMinimumHeight(PaintFactory.scaleToPixels(84));
        // The anonymous listener captures the activity parameter, so the intent is built against
        // the header activity rather than the plain context.
        item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(activity, ExerciseActivity.class);
                intent.putExtra("IsTask", true);
                // The ordinal is the task key: reordering ConicFigure.EquationForm would change
                // which task each tile opens.
                intent.putExtra("TaskType", ConicFigure.EquationForm.Standard.ordinal());
                activity.startActivity(intent);
            }
        });
        grid.addView(item);

        item = new TileView(context, true);
        item.setTextAndColor(ConicFigure.formTitle(ConicFigure.EquationForm.General), Color.rgb(0,111,87));
        item.setMinimumHeight(PaintFactory.scaleToPixels(84));
        boolean isEnabled = AppPreferences.getProvider().isEnabledFor(SolverType.CircleEquation);
        item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(activity, ExerciseActivity.class);
                intent.putExtra("IsTask", true);
                intent.putExtra("TaskType", ConicFigure.EquationForm.General.ordinal());
                activity.startActivity(intent);
            }
        });
        grid.addView(item);

        item = new TileView(context, true);
        // Unlike the first two tiles, this title comes from a translated label instead of
        // ConicFigure.formTitle, and it reuses the general tile's colour.
        item.setTextAndColor(Translator.translate("Styczna do okręgu"), Color.rgb(0,111,87));
        item.setMinimumHeight(PaintFactory.scaleToPixels(84));
        isEnabled = AppPreferences.getProvider().isEnabledFor(SolverType.CircleEquation);
        item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(activity, ExerciseActivity.class);
                intent.putExtra("IsTask", true);
                // Sends the Tangent ordinal, the same key the search list uses for its tangent
                // entry.
                intent.putExtra("TaskType", ConicFigure.EquationForm.Tangent.ordinal());
                activity.startActivity(intent);
            }
        });
        grid.addView(item);

        return grid;
    }
}
