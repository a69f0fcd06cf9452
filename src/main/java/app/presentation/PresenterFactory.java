/*
 * Builds the presenter for a line form by pairing a TaskPresenter model with a
 * FreeFormPresentation; only the visualization slot depends on the form.
 */
package app.presentation;

import android.content.Context;

import app.calc.panel.VariableManager;
import app.calc.panel.VisualizationPanel;
import app.circle.LineEquation;
import app.presentation.view.FreeFormPresentation;
import app.presentation.view.LinearFunctionView;
import app.presentation.view.TaskPresenter;

public class PresenterFactory {

    private VariableManager createTaskView(LineEquation.LineForm lineForm, Context context) {
        return new TaskPresenter(lineForm, context);
    }

    public VisualizationPanel createPresenter(LineEquation.LineForm lineForm, Context context) {
        VariableManager plan = createTaskView(lineForm, context);
        // FreeForm gets a null slot and so no header view; every other form, for example
        // TwoPoints, gets a LinearFunctionView.
        if (lineForm == LineEquation.LineForm.FreeForm) {
            return new FreeFormPresentation(null, plan, context);
        }
        return new FreeFormPresentation(new LinearFunctionView(context), plan, context);
    }



}
