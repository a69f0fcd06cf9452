/*
 * A ColoredItemList whose only change is that hasLabels returns false, so its items are shown
 * without labels.
 */
package app.presentation.fixed;

import app.core.FormulaModel;
import app.formula2.ColoredItemList;

public class FixedPresentation extends ColoredItemList {

    public FixedPresentation(FormulaModel variable) {
        super(variable);
    }

    @Override
    protected boolean hasLabels() {
        return false;
    }

}
