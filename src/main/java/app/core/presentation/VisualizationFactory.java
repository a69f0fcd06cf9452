/*
 * Builds the presentation for solving a system of equations: createPresentation first makes a
 * RankedItemsProvider for the given dimension through the private createSettings, then wraps a
 * newly inflated LinearSolverView and that provider in a StaticPresenter, passing the same context
 * to each.
 */
package app.core.presentation;

import android.content.Context;

import app.calc.panel.VariableManager;
import app.calc.panel.VisualizationPanel;
import app.core.presentation.solver.LinearSolverView;
import app.core.presentation.solver.RankedItemsProvider;
import app.core.presentation.solver.StaticPresenter;
import app.core2.Dimension;

/**
 * fabryka obiektów obsługujących dane i wizualizację
 */
public class VisualizationFactory {
    private VariableManager createSettings(Dimension dimension, Context context) {
        return new RankedItemsProvider(dimension, context);
    }

    public VisualizationPanel createPresentation(Dimension dimension, Context context) {
        VariableManager variableManager = createSettings(dimension, context);

        return new StaticPresenter(
                new LinearSolverView(context),
                variableManager,
                context);
    }
}
