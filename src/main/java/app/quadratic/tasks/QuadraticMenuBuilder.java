package app.quadratic.tasks;

import android.content.Context;
import android.view.ViewGroup;

import app.circle.QuadraticSolver;
import app.menu.TileMenu;
import app.tutorial.HeaderActivity;
import app.tutorial.MenuFactory;

/**
 * One tile per form of the quadratic function; each opens QuadraticActivity with TaskType set to
 * its FormType ordinal. Every form but the general one is a Pro task.
 */
public class QuadraticMenuBuilder implements MenuFactory {

    @Override
    public ViewGroup createMenu(ViewGroup parent, Context context, HeaderActivity activity, String title, ViewGroup header) {
        TileMenu menu = new TileMenu(parent, context, activity);
        for (QuadraticSolver.FormType form : QuadraticSolver.FormType.values())
            menu.addTile(QuadraticTaskMenu.title(form), QuadraticTaskMenu.color(form), QuadraticActivity.class,
                    form.ordinal(), form != QuadraticSolver.FormType.Standard);
        return menu.getGrid();
    }
}
