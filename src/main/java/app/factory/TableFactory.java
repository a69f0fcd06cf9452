/*
 * Builds a ListBuilder panel over the model; a selected index of -1 makes it list every item
 * group.
 */
package app.factory;

import app.core.FormulaModel;
import app.factory.list.ListBuilder;
import app.ui.variables.VariablePanel;

public class TableFactory {

    public VariablePanel create(FormulaModel model, int selectedIndex)
    {
        return new ListBuilder(model, null, selectedIndex, null);
    }
}
