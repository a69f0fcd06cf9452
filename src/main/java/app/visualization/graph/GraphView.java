/*
 * Turns a ConicFigure into a DrawingView of the circle from its centre coefficients and radius.
 * For the tangent form it also adds the point and up to two tangent lines. All values are read
 * once in the constructor. When the figure is not drawable no view is created and getView returns
 * null.
 */
package app.visualization.graph;

import android.content.Context;
import android.view.View;

import app.circle.ConicFigure;
import app.circle.LineEquation;
import app.formula2.NullVisualization;
import app.view.DrawingParams;
import app.view.DrawingView;

public class GraphView extends NullVisualization {

    View view;
    public GraphView(Context context, ConicFigure figure) {
        if(figure.isDrawable()) {
            DrawingParams params = new DrawingParams(figure.getCoefficientAValue(),
                    figure.getCoefficientBValue(),
                    figure.getRadiusValue());

            // Point and line values are set only for the tangent form; other forms draw from the
            // three circle values alone.
            if(figure.getForm() == ConicFigure.EquationForm.Tangent) {
                params.setPointAX(figure.getPointAXValue());
                params.setPointAY(figure.getPointAYValue());
                LineEquation eq1 = figure.getEquation1();
                if (eq1 != null) {
                    params.setLine1A(eq1.getCoefficientAValue());
                    params.setLine1B(eq1.getCoefficientBValue());
                    // The second tangent is only drawn together with the first
                    LineEquation eq2 = figure.getEquation2();
                    if (eq2 != null) {
                        params.setLine2A(eq2.getCoefficientAValue());
                        params.setLine2B(eq2.getCoefficientBValue());
                    }
                }
            }
            view = new DrawingView(context, params);
        }
    }
    @Override
    public View getView() {
        return view;
    }
}
