/*
 * Presents a model as a ColoredItemList with labels switched off through hasLabels; all other
 * behaviour is inherited.
 */
package app.visualization.plain;

import app.core.FormulaModel;
import app.formula2.ColoredItemList;

public class NoCheckView extends ColoredItemList {

    public NoCheckView(FormulaModel var) {
        super(var);
    }

    @Override
    public boolean hasLabels() { return false; }
}
