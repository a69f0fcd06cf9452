package quadratic.presentation;

import android.content.Context;

import app.calc.panel.VisualizationPanel;
import app.circle.QuadraticSolver;
import app.presentation.view.FreeFormPresentation;
import app.presentation.view.LinearFunctionView;

/**
 * The parameter panel of a quadratic function form: the card with the function's formula above
 * the form's items. The free form has no card.
 */
public class QuadraticFactory {

    public VisualizationPanel create(QuadraticSolver.FormType formType, Context context) {
        QuadraticPresenter items = new QuadraticPresenter(formType, context);
        if (formType == QuadraticSolver.FormType.FreeForm)
            return new FreeFormPresentation(null, items, context);
        return new FreeFormPresentation(new LinearFunctionView(context), items, context);
    }
}
