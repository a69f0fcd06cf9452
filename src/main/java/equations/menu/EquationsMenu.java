package equations.menu;

import android.content.Context;
import android.view.ViewGroup;

import app.core2.Dimension;
import app.core2.PresentationActivity2;
import app.menu.TileMenu;
import app.tutorial.HeaderActivity;
import app.tutorial.MenuFactory;

/**
 * One tile per size of a linear system; each opens the system task with TaskType set to its
 * Dimension ordinal. Three unknowns are a Pro task.
 */
public class EquationsMenu implements MenuFactory {

    @Override
    public ViewGroup createMenu(ViewGroup parent, Context context, HeaderActivity activity, String title, ViewGroup header) {
        TileMenu menu = new TileMenu(parent, context, activity);
        for (Dimension dimension : Dimension.values())
            menu.addTile(SystemMenu.title(dimension), SystemMenu.color(dimension), PresentationActivity2.class,
                    dimension.ordinal(), dimension == Dimension.ThreeDimensional);
        return menu.getGrid();
    }
}
