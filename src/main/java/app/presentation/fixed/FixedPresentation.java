package app.presentation.fixed;

import app.core.CylinderVariable;
import app.formula2.ColoredItemList;

public class FixedPresentation extends ColoredItemList {

    public FixedPresentation(CylinderVariable variable) {
        super(variable);
    }

    @Override
    public boolean isCollapsible() {
        return false;
    }

}
