/*
 * A FormulaPresenter that differs from its base only by clearing enabled after the base
 * constructor has run.
 */
package app.factory.holder;

import android.content.Context;

import app.calc.panel.VariableManager;
import app.calc.panel.VisualizationSlot;
import app.formula2.FormulaPresenter;

public class FlagHolder extends FormulaPresenter {

    public FlagHolder(VisualizationSlot host, VariableManager model, Context context)
    {
        super(host, model, context);
        this.enabled = false;
    }

}
