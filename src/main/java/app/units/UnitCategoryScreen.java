package app.units;

import android.content.Context;

import app.field.ListItem;
import app.calc.panel.VariableManager;
import app.calc.panel.VisualizationSlot;
import app.formula2.FormulaPresenter;

import java.util.ArrayList;

/**
 * Formula presenter of a figure that lists its model's calculated variables and always reports
 * itself locked.
 */
public class UnitCategoryScreen extends FormulaPresenter
{

	@Override
	public ArrayList<ListItem> getVariables()
	{
		return model.getVariables();
	}

	@Override
	public boolean isLocked()
	{
		return true;
	}

	public UnitCategoryScreen(VisualizationSlot slot, VariableManager links, Context ctx)
	{
		super(slot, links, ctx);

	}
}
