package app.visualization;

import base.core.CylinderVariable;
import base.core.data.FormulaData;
import app.visualization.plain.NoCheckView;

public class PresenterFactory {

    /**
     * Every variable gets a NoCheckView, so items built here never show a check control.
     */
    public FormulaData createItemView(CylinderVariable var) {
        return new NoCheckView(var);
    }
}
