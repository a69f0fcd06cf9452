/*
 * Builds the disabled presenter for an equation kind in two steps: createInputHolder makes a
 * FunctionHolder input model for the kind, and create wraps that model in a FlagHolder with a null
 * host slot.
 */
package app.factory;

import android.content.Context;

import app.calc.panel.VariableManager;
import app.calc.panel.VisualizationPanel;
import app.circle.EquationKind;
import app.factory.holder.FlagHolder;
import app.factory.holder.FunctionHolder;

public class FormulaFactory {

    private VariableManager createInputHolder(EquationKind kind, Context context)
    {
        VariableManager inputHolder = new FunctionHolder(kind, context);
        return inputHolder;
    }

    public VisualizationPanel create(EquationKind kind, Context context)
    {
        VisualizationPanel presenter;
        VariableManager inputHolder = createInputHolder(kind, context);
        presenter = new FlagHolder(null, inputHolder, context);
        return presenter;
    }
}
