/*
 * Builds a CategoryGridScreen for a page, attaching a shape view when a category is given.
 */
package app.formula2;

import android.content.Context;

import app.calc.panel.VisualizationSlot;
import app.core.FormulaModel;
import app.diagram.ShapeViewFactory;
import app.field.ListItem;
import app.lists.CategoryGridScreen;
import app.triangle.ShapeType;
import app.ui.variables.VariablePanel;

import java.util.List;

public class ScreenFactory {

    public  VariablePanel createScreen(int category, FormulaModel controller, Context cn, int page, List<ListItem> items) {
        // category is a ShapeType ordinal: 0 picks the first shape, -1 gives no slot, and a value
        // past the last shape throws ArrayIndexOutOfBoundsException.
        VisualizationSlot slot = category > -1  ? this.createVisualization(ShapeType.values()[category], cn) : null;
        return new CategoryGridScreen(controller, slot, page, items);
    }

    private VisualizationSlot createVisualization(ShapeType shape, Context cn) {

        return (VisualizationSlot) ShapeViewFactory.createView(shape, cn, null, false);
    }
}
