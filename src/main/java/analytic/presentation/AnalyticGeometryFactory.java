/*
 * Turns a CircleProperty2 into a panel: create builds a fresh task, VectorItems takes it as its
 * engine and builds its items, and FreeFormPresentation shows them with null as the card.
 */
package analytic.presentation;

import android.content.Context;

import analytic.model.CircleProperty2;
import app.calc.panel.VisualizationPanel;
import app.core.FormulaModel;
import app.formula2.BaseItemModel;
import app.presentation.view.FreeFormPresentation;

/**
 * The parameter panel of a vectors task: the task's items, with no card.
 */
public class AnalyticGeometryFactory {

    public VisualizationPanel create(CircleProperty2 property, Context context) {
        return new FreeFormPresentation(null, new VectorItems(property.createTask()), context);
    }

    private static class VectorItems extends BaseItemModel {
        VectorItems(FormulaModel task) {
            // The engine is set before buildItems is called, so the items are built for this task.
            engine = task;
            buildItems();
        }
    }
}
