package app.units;

import android.content.Context;

import app.field.ListItem;
import app.calc.panel.VariableManager;
import app.calc.panel.VisualizationSlot;
import app.formula2.FormulaPresenter;

import java.util.ArrayList;

/**
 * Lists its model's calculated variables like UnitCategoryScreen, but keeps the base class
 * locking behaviour.
 */
public class UnitItemScreen extends FormulaPresenter
{

	@Override
	public ArrayList<ListItem> getVariables()
	{
		return model.getVariables();
	}


	public UnitItemScreen(VisualizationSlot slot, VariableManager links, Context ctx)
	{
		super(slot, links, ctx);

	}
}
