package analytic.vectors.menu;

import android.content.Context;
import android.view.ViewGroup;

import analytic.model.CircleProperty2;
import app.menu.TileMenu;
import app.tutorial.HeaderActivity;
import app.tutorial.MenuFactory;

/**
 * One tile per vectors task; each opens VectorActivity with TaskType set to its CircleProperty2
 * ordinal. Every task but the vector length is a Pro task.
 */
public class AnalyticGeometryMenu implements MenuFactory {

    @Override
    public ViewGroup createMenu(ViewGroup parent, Context context, HeaderActivity activity, String title, ViewGroup header) {
        TileMenu menu = new TileMenu(parent, context, activity);
        for (CircleProperty2 task : CircleProperty2.values())
            menu.addTile(task.getTitle(), AnalyticGeometryTopic.color(task), VectorActivity.class, task.ordinal(),
                    task != CircleProperty2.VectorLength);
        return menu.getGrid();
    }
}
