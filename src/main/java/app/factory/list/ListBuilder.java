/*
 * A solution list panel that starts disabled and, for visualization type -1, replaces the base
 * option list with a flat listing of the task's item groups. Each non-empty group yields a
 * Calculated placeholder row with the group name, followed by one Calculated FieldModel row per
 * item; any other type falls through to the base createOptions.
 */
package app.factory.list;

import java.util.ArrayList;
import java.util.List;

import app.calc.panel.VisualizationSlot;
import app.core.FormulaModel;
import app.core.expr.Item;
import app.core.expr.ItemGroup;
import app.field.ItemKind;
import app.field.ListItem;
import app.field.PlaceholderListItem;
import app.field.RowState;
import app.formula2.SolutionListBuilder;
import app.grid.FieldModel;

public class ListBuilder extends SolutionListBuilder {

    public ListBuilder(FormulaModel task, VisualizationSlot host, int visualizationType, List<ListItem> steps)
    {
        super(task, host, visualizationType, steps);
        this.enabled = false;
    }

    // -1 lists every group with its items, skipping an item equal to the one before it
    @Override
    protected List<ListItem> createOptions(FormulaModel task, int visualizationType)
    {
        List<ListItem> items;
        if (visualizationType == -1)
        {
            items = new ArrayList<ListItem>();
            for (ItemGroup students : task.getNodes())
            {
                // Null groups and groups whose item list is null or empty add nothing, not even
                // the name row.
                if (students == null)
                    continue;
                ArrayList<Item> studentList = students.getItems();
                if ((studentList == null) || (studentList.isEmpty()))
                    continue;
                // Reset for each group, so duplicates are only checked within one group and the
                // first item of every group is kept.
                Item lastItem = null;
                items.add(new PlaceholderListItem(students.getName(), RowState.Calculated));
                for (Item student : studentList)
                {
                    // Only adjacent repeats are dropped: items A, A, B, A give rows A, B, A.
                    if (student.equals(lastItem))
                        continue;
                    FieldModel item;
                    Item group = student;
                    // The flag passed just before the label is true only when the item's index is
                    // above 0; index 0 gives false.
                    item = new FieldModel(new String[] {"-"}, group.getNames(), 1, false, null, group.getIndex() > 0, group.getLabel(), group.getType(), null, null);
                    item.setHint(group.getDescription());
                    item.setLevel(group.getLevel());
                    // Items with a source are shown graphically and keep that source.
                    if (group.hasSource())
                    {
                        item.setDisplayMode(ItemKind.Graphical);
                        item.setSource(group.getSource());
                    }
                    item.setState(RowState.Calculated);
                    items.add(item);
                    lastItem = student;
                }
            }
        }
        else
            items = super.createOptions(task, visualizationType);
        return items;
    }
}
