/*
 * Makes the list panel for one node of a formula; index -1 stands for the whole equation and gets
 * a graph presentation, while any other index gets a null graph.
 */
package app.presentation;

import android.content.Context;

import app.circle.LineEquation;
import app.core.FormulaModel;
import app.presentation.graph.GraphListPresentation;
import app.presentation.graph.GraphPresentation;
import app.ui.variables.VariablePanel;

public class ItemFactory {

    public VariablePanel createItem(Context context, FormulaModel variable, int index) {
        GraphPresentation graphPresentation = null;
        if (index == -1) {
            // The cast requires the model to be a LineEquation whenever index is -1; any other
            // FormulaModel throws ClassCastException here.
            LineEquation lineEquation = (LineEquation)variable;
            graphPresentation = new GraphPresentation(context, lineEquation);
        }
        return new GraphListPresentation(variable, graphPresentation, index, null);
    }

}
