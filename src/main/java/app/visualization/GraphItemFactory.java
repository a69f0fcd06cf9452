/*
 * Wraps a formula model in an EquationListProvider. Only for itemIndex -1 does it build a
 * GraphView, casting the model to ConicFigure. Any other index passes a null view.
 */
package app.visualization;

import android.content.Context;

import app.circle.ConicFigure;
import app.core.FormulaModel;
import app.ui.variables.VariablePanel;
import app.visualization.graph.EquationListProvider;
import app.visualization.graph.GraphView;

public class GraphItemFactory {

    public VariablePanel createGraphItem(Context context, FormulaModel var, int itemIndex) {
        GraphView view = null;
        if(itemIndex == -1)
            view = new GraphView(context, (ConicFigure)var);
        return new EquationListProvider(var, view, itemIndex, null);
    }
}
