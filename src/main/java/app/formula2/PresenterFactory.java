/*
 * Builds a unit-category presenter for a shape: the view comes from ShapeViewFactory, cast to a
 * VisualizationSlot, the model is a UnitCategoryList for the same shape, and both go to a
 * UnitCategoryScreen with the context. The view is created before the model.
 */
package app.formula2;

import android.content.Context;

import app.calc.panel.VariableManager;
import app.calc.panel.VisualizationPanel;
import app.calc.panel.VisualizationSlot;
import app.diagram.ShapeViewFactory;
import app.triangle.ShapeType;
import app.units.UnitCategoryList;
import app.units.UnitCategoryScreen;

public class PresenterFactory {


    private VariableManager createModel(ShapeType kind, Context context) {

        return new UnitCategoryList(kind, context);

    }

    private VisualizationSlot createView( ShapeType shape, Context context) {

        // The cast throws ClassCastException if the factory returns a view that is not a
        // VisualizationSlot.
        return (VisualizationSlot) ShapeViewFactory.createView(shape, context, null, false);
    }

    public VisualizationPanel createPresenter( ShapeType shape, Context context) {

        VisualizationSlot slot = createView(shape, context);
        VariableManager manager = createModel(shape, context);
        return new UnitCategoryScreen(slot, manager, context);
    }

}
