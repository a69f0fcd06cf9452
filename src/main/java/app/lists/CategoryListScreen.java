/*
 * A SolutionListBuilder subclass that passes the model, panel, formula index and variable list
 * straight to its base constructor and adds nothing else.
 */
package app.lists;

import app.calc.panel.VisualizationSlot;
import app.core.FormulaModel;
import app.field.ListItem;

import java.util.List;

import app.formula2.SolutionListBuilder;

public class CategoryListScreen extends SolutionListBuilder
{
	public CategoryListScreen(FormulaModel model, VisualizationSlot panel, int formula, List<ListItem> vars)
	{
		super(model, panel, formula, vars);
	}
}
