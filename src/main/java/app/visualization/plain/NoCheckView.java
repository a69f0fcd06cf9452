package app.visualization.plain;

import base.core.CylinderVariable;
import app.formula2.ColoredItemList;

public class NoCheckView extends ColoredItemList {

    public NoCheckView(CylinderVariable var) {
        super(var);
    }

    @Override
    public boolean isCheckable() { return false; }
}
