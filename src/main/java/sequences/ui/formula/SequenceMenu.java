/*
 * Builds the tile grid of the sequence tasks, one tile per ConeParam constant in declaration
 * order, each carrying that constant's ordinal so SequenceActivity can turn it back into the task
 * with ConeParam.values()[code].
 */
package sequences.ui.formula;

import android.content.Context;
import android.view.ViewGroup;

import app.menu.TileMenu;
import app.tutorial.HeaderActivity;
import app.tutorial.MenuFactory;
import app.ui.formula.ConeDefaults;

/**
 * One tile per sequence task; each opens SequenceActivity with TaskType set to its ConeParam
 * ordinal.
 */
public class SequenceMenu implements MenuFactory {

    @Override
    public ViewGroup createMenu(ViewGroup parent, Context context, HeaderActivity activity, String title, ViewGroup header) {
        TileMenu menu = new TileMenu(parent, context, activity);
        // The same ordinal is FormulaMenu's entry code, so both routes open the same task for the
        // same constant.
        for (ConeParam task : ConeParam.values())
            menu.addTile(ConeDefaults.getTitle(task), ConeDefaults.getColor(task, context, null), SequenceActivity.class,
                    task.ordinal(), false);
        return menu.getGrid();
    }
}
