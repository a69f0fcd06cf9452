/*
 * Supplies the selectable items for the solver presentation. The constructor creates a solver
 * engine for the given dimension through SolverFactory and then calls buildItems. createFlags
 * returns four items: the Third, Second and First measure kinds in that order, followed by one
 * with no kind.
 */
package app.core.presentation.solver;

import android.content.Context;

import app.calc.panel.SelectableItem;
import app.calc.panel.VariableItem;
import app.core.MeasureKind;
import app.core2.Dimension;
import app.core2.SolverFactory;
import app.formula2.BaseItemModel;
import app.res.presentation2.ChoiceDrawableIds;

import java.util.ArrayList;
import java.util.List;

public class RankedItemsProvider extends BaseItemModel
{
    public RankedItemsProvider(Dimension dimension, Context context)
    {
        engine = SolverFactory.createSolver(dimension);

        buildItems();
    }

    @Override
    protected List<SelectableItem> createFlags()
    {
        // tworzymy listę
        List<SelectableItem> list = new ArrayList<SelectableItem>();

        // uzupełniamy listę obiektami kontenerami z konkretnymi zasobami
        list.add(
            new VariableItem(
                MeasureKind.Third.ordinal(), 
                ChoiceDrawableIds.third));

        list.add(
            new VariableItem(
                MeasureKind.Second.ordinal(), 
                ChoiceDrawableIds.second));

        list.add(
            new VariableItem(
                MeasureKind.First.ordinal(), 
                ChoiceDrawableIds.first));

        // This last item carries a null id instead of an ordinal, paired with the none drawable.
        list.add(
            new VariableItem(
                null, 
                ChoiceDrawableIds.none));

        return list;
    }
}
