package app.core.presentation;

import android.content.Context;

import app.circle.LinearSystem;
import app.core.FormulaModel;
import app.core.presentation.graph.ExpressionRowBuilder;
import app.core.presentation.graph.GraphicalItemView;
import app.ui.variables.VariablePanel;

/**
 * Fabryka wierszy
 */
public class RowFactory
{
    /**
     * Tworzy obiekt wiersza dla zadanej pozycji; dla pozycji -1 i układu
     * dwóch zmiennych dołącza widok wykresu
     */
    public VariablePanel createRow(
        Context context, FormulaModel model, int indexInParent)
    {
        // Stays null for every row except -1, so those rows get no graph.
        GraphicalItemView view = null;

        // The cast is only evaluated when the position is -1. For that row the model must be a
        // LinearSystem, or a ClassCastException is thrown.
        if (
            indexInParent == -1 && 
            !((LinearSystem)model).isThreeVariables())
        {
            view = new GraphicalItemView(context, (LinearSystem)model);
        }

        return new ExpressionRowBuilder(
            model,
            view, 
            indexInParent,
            null);
    }
}
