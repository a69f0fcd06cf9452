/*
 * Builds collapsible solution lists with a spacing of 2.5. For node index -1 it flattens the
 * model's groups into one list: a Calculated placeholder header for each group, then one
 * Calculated field row per item. Any other index falls back to the base class's options.
 */
package app.presentation.graph;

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

public class GraphListPresentation extends SolutionListBuilder {

    public GraphListPresentation(FormulaModel variable, VisualizationSlot graphView, int nodeIndex, List<ListItem> listItems) {
        super(variable, graphView, nodeIndex, listItems);
    }

    @Override
    protected List<ListItem> createOptions(FormulaModel variable, int nodeIndex) {
        List<ListItem> items = null;
        // Only the whole-model case is built here; items stays null until this branch or the base
        // call assigns it.
        if (nodeIndex == -1) {
            items = new ArrayList<ListItem>();
            List<ItemGroup> groups = variable.getNodes();
            for (ItemGroup group : groups) {
                // Null groups, and groups whose item list is null or empty, are skipped whole,
                // header included.
                if (group != null) {
                    ArrayList<Item> nodeItems = group.getItems();
                    if ((nodeItems != null) && (!nodeItems.isEmpty())) {
                        items.add(new PlaceholderListItem(group.getName(), RowState.Calculated));
                        // prev is reset for each group, so a duplicate at the start of a group
                        // that matches the last item of the previous group is still kept.
                        Item prev = null;
                        // With items A, A, B, A the rows are A, B, A; only runs of equal
                        // neighbours collapse, as judged by Item.equals.
                        for (Item item : nodeItems) {
                            // skip consecutive duplicate items
                            if (! item.equals(prev)) {
                                FieldModel r;
                                // The seventh argument is true only for items whose index is above
                                // zero; names and type come straight from the item.
                                r = new FieldModel(new String[]{"-"}, item.getNames(), 1, false, null, item.getIndex() > 0, null, item.getType(), null, null);
                                // Rows are marked Calculated, the same state as the group header.
                                r.setState(RowState.Calculated);
                                prev = item;
                                items.add(r);
                            }
                        }
                    }
                }
            }
        } else {
            items = super.createOptions(variable, nodeIndex);
        }
        return items;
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
