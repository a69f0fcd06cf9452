package app.visualization.view;

import android.content.Context;

import app.calc.panel.VariableManager;
import app.calc.panel.VisualizationSlot;
import app.formula2.FormulaPresenter;

public class ReadOnlyVisualization extends FormulaPresenter {

    public ReadOnlyVisualization(VisualizationSlot view, VariableManager manager, Context context) {
        super(view, manager, context);
    }


    /**
     * Reporting false here marks every panel built from this class as non-editable.
     */
    @Override
    public boolean isInteractive() {
        return false;
    }
}
