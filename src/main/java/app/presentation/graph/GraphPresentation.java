/*
 * A visualization that holds a GraphView drawn from the equation's A and B coefficient values, or
 * a null view when the equation is not highlighted.
 */
package app.presentation.graph;

import android.content.Context;
import android.view.View;

import app.circle.LineEquation;
import app.formula.GraphView;
import app.formula2.NullVisualization;

public class GraphPresentation extends NullVisualization {

    View view;

    public GraphPresentation(Context context, LineEquation lineEquation) {
        view = null;
        // The check runs once, at construction, so a later change in highlighting does not create
        // or drop the view.
        if (lineEquation.isHighlighted()) {
            view= new GraphView(context, lineEquation.getCoefficientAValue(), lineEquation.getCoefficientBValue());
        }
    }

    @Override
    public View getView() {
        return view;
    }

}
