package app.solution.ui;

import android.content.Context;

import app.core.FormulaModel;
import app.core.presentation.RowFactory;
import app.entitlement.SolverType;
import app.factory.BlockFactory;
import app.factory.TableFactory;
import app.field.ListItem;
import app.formula2.ListFactory;
import app.formula2.ScreenFactory;
import app.presentation.ItemFactory;
import app.presentation.graph.GraphListPresentation;
import app.ui.variables.VariablePanel;
import app.visualization.GraphItemFactory;

import java.util.ArrayList;

/**
 * Builds the solution panel of a module's quantity: the module's own builder, chosen by solver type.
 */
public class SolutionBuilder {

    /**
     * solverType is a SolverType ordinal; nextId is the figure's visualization id, or -1 for none;
     * selectedId is the quantity's cell id, or -1 for the whole task.
     */
    public static VariablePanel build(int solverType, int nextId, FormulaModel model, Context context,
                                      int selectedId, ArrayList<ListItem> variables) {
        switch (SolverType.values()[solverType]) {
            case GeometrySolver:
                return new ScreenFactory().createScreen(nextId, model, context, selectedId, variables);
            case LinearFunction:
                return new ItemFactory().createItem(context, model, selectedId);
            // The line's listing without its graph: the card opens the whole derivation.
            case QuadraticFunction:
                return new GraphListPresentation(model, null, selectedId, null);
            case CircleEquation:
                return new GraphItemFactory().createGraphItem(context, model, selectedId);
            case Equations:
                return new RowFactory().createRow(context, model, selectedId);
            case Algebra:
                return new BlockFactory().create(model, selectedId);
            case EquationsAndInequations:
                return new TableFactory().create(model, selectedId);
            default:
                return new ListFactory().createScreen(model, selectedId, variables);
        }
    }
}
