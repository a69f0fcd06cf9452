/*
 * Assembles a read-only visualization panel for one equation form. A VisualizationPresenter built
 * from the form manages the variables, and a new PresentationView card displays them. Both share
 * the given context.
 */
package app.visualization;

import android.content.Context;

import app.calc.panel.VariableManager;
import app.calc.panel.VisualizationPanel;
import app.circle.ConicFigure;
import app.visualization.view.PresentationView;
import app.visualization.view.ReadOnlyVisualization;
import app.visualization.view.VisualizationPresenter;

public class ViewFactory {

    private VariableManager createPresenter(ConicFigure.EquationForm form, Context context) {
        return new VisualizationPresenter(form, context);
    }

    public VisualizationPanel createViewCreator(ConicFigure.EquationForm form, Context context) {
        VariableManager presenter = createPresenter(form, context);
        return new ReadOnlyVisualization(new PresentationView(context), presenter, context);
    }

}
