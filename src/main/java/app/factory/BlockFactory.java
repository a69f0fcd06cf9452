/*
 * Builds a SimpleList panel over the model, using the selected index as its visualization type,
 * with a null host and null steps.
 */
package app.factory;

import app.core.FormulaModel;
import app.factory.list.SimpleList;
import app.ui.variables.VariablePanel;

public class BlockFactory {

    public VariablePanel create(FormulaModel model, int selectedIndex)
    {
        return new SimpleList(model, null, selectedIndex, null);
    }
}
