/*
 * A SolutionListBuilder that keeps all of its base behavior, including the option list, and only
 * clears enabled once the base constructor has run.
 */
package app.factory.list;

import java.util.List;

import app.calc.panel.VisualizationSlot;
import app.core.FormulaModel;
import app.field.ListItem;
import app.formula2.SolutionListBuilder;

public class SimpleList extends SolutionListBuilder {

    public SimpleList(FormulaModel task, VisualizationSlot host, int visualizationType, List<ListItem> steps)
    {
        super(task, host, visualizationType, steps);
        this.enabled = false;
    }

}
