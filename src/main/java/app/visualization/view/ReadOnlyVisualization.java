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
     * The card has its own show-solution button, so no panel built from this class offers the
     * zoom button.
     */
    @Override
    public boolean hasSelection() {
        return false;
    }
}
