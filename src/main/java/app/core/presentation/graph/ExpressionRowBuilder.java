/*
 * Extends SolutionListBuilder to build the option rows for a formula model. At depth -1 it lists
 * each non-null node that has items as a header placeholder, followed by one calculated field per
 * item, and skips an item equal to the one just added. Any other depth falls back to the
 * superclass. The builder also reports itself as collapsible, with a spacing of 2.5.
 */
package app.core.presentation.graph;

import app.calc.panel.VisualizationSlot;
import app.core.FormulaModel;
import app.core.expr.Item;
import app.core.expr.ItemGroup;
import app.field.ListItem;
import app.field.PlaceholderListItem;
import app.field.RowState;
import app.formula2.SolutionListBuilder;
import app.grid.FieldModel;

import java.util.ArrayList;
import java.util.List;

public class ExpressionRowBuilder extends SolutionListBuilder
{
    public ExpressionRowBuilder(
        FormulaModel model,
        VisualizationSlot solutionView,
        int indexInParent,
        List<ListItem> data)
    {
        // The data argument is ignored; null is always passed to the superclass instead.
        super(model, solutionView, indexInParent, null);
    }

    @Override
    protected List<ListItem> createOptions(FormulaModel model, int depth)
    {
        if (depth == -1)
        {
            List<ListItem> list = new ArrayList<ListItem>();

            for (ItemGroup node : model.getNodes())
            {
                if (node != null)
                {
                    ArrayList<Item> items = node.getItems();

                    if (items != null && items.size() > 0)
                    {
                        // poprzedni element, aby pominąć powtórzenia
                        Item item0 = null;

                        list.add(
                            new PlaceholderListItem(
                                node.getName(), 
                                RowState.Calculated));

                        for (Item item : items)
                        {
                            // Only consecutive duplicates are dropped, because item0 holds just
                            // the last added item: items A, A, B, A give rows A, B, A. On the
                            // first pass item0 is null, so the first item is added as long as its
                            // equals returns false for null.
                            if (!item.equals(item0))
                            {
                                FieldModel fieldModel = new FieldModel(
                                    new String[] { "-"}, 
                                    item.getNames(),
                                    1, 
                                    false, 
                                    null, 
                                    item.getIndex() > 0, 
                                    null, 
                                    item.getType(), 
                                    null, 
                                    null);

                                fieldModel.setState(RowState.Calculated);

                                list.add(fieldModel);

                                item0 = item;
                            }
                        }
                    }
                }
            }

            return list;
        }

        // Depths other than -1 use the inherited option list unchanged.
        return super.createOptions(model, depth);
    }

    @Override
    public boolean isCollapsible()
    {
        return true;
    }

    @Override
    public float getSpacing()
    {
        return 2.5f;
    }
}
