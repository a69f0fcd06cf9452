/*
 * Builds a CategoryListScreen for one page of a formula model, passing no visualization slot along
 * with the page id and page list.
 */
package app.formula2;

import app.core.FormulaModel;
import app.field.ListItem;
import app.lists.CategoryListScreen;
import app.ui.variables.VariablePanel;

import java.util.List;

public class ListFactory {


    public VariablePanel createScreen(FormulaModel controller, int pageId, List<ListItem> pages) {


        return new CategoryListScreen(controller, null, pageId, pages);
    }

}
