/*
 * Builds the disabled presenter for an LCM or GCD operation in two steps: createInputHolder makes
 * a RuleHolder, whose engine is an LcmGcdCalculator for that operation, and create wraps it in a
 * PlainHolder with a null host slot.
 */
package app.factory;

import android.content.Context;

import app.calc.panel.VariableManager;
import app.calc.panel.VisualizationPanel;
import app.circle.LcmGcdCalculator;
import app.factory.holder.PlainHolder;
import app.factory.holder.RuleHolder;

public class HolderFactory {
    private VariableManager createInputHolder(LcmGcdCalculator.Operation operation, Context context)
    {
        VariableManager inputHolder = new RuleHolder(operation, context);
        return inputHolder;
    }

    public VisualizationPanel create(LcmGcdCalculator.Operation operation, Context context)
    {
        VisualizationPanel presenter;
        VariableManager inputHolder = createInputHolder(operation, context);
        presenter = new PlainHolder(null, inputHolder, context);
        return presenter;
    }
}
