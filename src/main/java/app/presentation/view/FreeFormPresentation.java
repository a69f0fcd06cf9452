/*
 * A FormulaPresenter whose hasSelection always returns false; PresenterFactory passes it a null
 * slot for the free form.
 */
package app.presentation.view;

import android.content.Context;

import app.calc.panel.VariableManager;
import app.calc.panel.VisualizationSlot;
import app.formula2.FormulaPresenter;

public class FreeFormPresentation extends FormulaPresenter {

    public FreeFormPresentation(VisualizationSlot visualizationSlot, VariableManager plan, Context context) {
        super(visualizationSlot, plan, context);

    }

    @Override
    public boolean hasSelection() {
        return false;
    }

}
