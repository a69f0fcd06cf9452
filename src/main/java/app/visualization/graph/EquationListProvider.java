/*
 * Supplies the rows of a collapsible solution list with a spacing of 2.5. For itemIndex -1 it
 * builds the list itself from the model's step groups: each non-empty group becomes a header row
 * followed by one Calculated field row per item. Any other index defers to SolutionListBuilder.
 */
package app.visualization.graph;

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

public class EquationListProvider extends SolutionListBuilder {

    public EquationListProvider(FormulaModel var, VisualizationSlot view, int itemIndex, List<ListItem> items) {
        super(var, view, itemIndex, items);
    }

    @Override
    protected List<ListItem> createOptions(FormulaModel var, int itemIndex) {
        List<ListItem> fields = null;
        if(itemIndex == -1) {
            // Every group gets a header row followed by its calculated items, skipping consecutive duplicates
            fields = new ArrayList<>();
            // Until the figure's inputs are complete it has no step groups.
            List<ItemGroup> groups = var.getNodes() == null ? new ArrayList<ItemGroup>() : var.getNodes();
            for (ItemGroup g : groups) {
                if(g == null)
                    continue;
                ArrayList<Item> items = g.getItems();
                if(items == null || items.isEmpty())
                    continue;
                Item previous = null;
                // The header is added only after the empty check, so a group without items leaves
                // no header behind.
                fields.add(new PlaceholderListItem(g.getName(), RowState.Calculated));

                for(Item item: items) {
                    // Only neighbouring duplicates are dropped, because previous is compared with
                    // equals and then replaced: items A, A, B, A produce rows A, B, A.
                    if(!item.equals(previous)) {
                        // Each row gets a single "-" value, the item's names and type, and a flag
                        // that is true when the item's index is above zero.
                        FieldModel model = new FieldModel(new String[]{"-"},
                            item.getNames(),
                            1,
                            false,
                            null,
                            item.getIndex()>0,
                            null,
                            item.getType(),
                            null, null);
                        model.setState(RowState.Calculated);
                        fields.add(model);
                        previous = item;
                    }
                }
            }
        } else {
            fields = super.createOptions(var, itemIndex);
        }
        return fields;
    }

    @Override
    public boolean isCollapsible() {
        return true;
    }

    @Override
    public float getSpacing() {
        return 2.5f;
    }
}
