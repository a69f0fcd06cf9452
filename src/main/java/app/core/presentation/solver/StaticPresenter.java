/*
 * Presents a fixed formula visualization: it passes the view, item model and context straight to
 * FormulaPresenter, and overrides isLocked to always return true and hasSelection to always return
 * false.
 */
package app.core.presentation.solver;

import android.content.Context;

import app.calc.panel.VariableManager;
import app.calc.panel.VisualizationSlot;
import app.formula2.FormulaPresenter;

/**
 * Prezenter dla statycznej wizualizacji układu równań.
 */
public class StaticPresenter extends FormulaPresenter
{
    public StaticPresenter(
        VisualizationSlot view,
        VariableManager itemListModel,
        Context context)
    {
        super(view, itemListModel, context);
    }

    @Override
    public boolean isLocked()
    {
        return true;
    }

    @Override
    public boolean hasSelection()
    {
        return false;
    }
}
