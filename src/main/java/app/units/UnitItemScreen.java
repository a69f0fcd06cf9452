package app.units;

import android.content.Context;

import app.field.ListItem;
import app.core.panel.DefaultLinks;
import app.calc.panel.VisualizationSlot;
import app.formula2.FormulaPresenter;

import java.util.ArrayList;

/**
 * Same unit variable list as UnitCategoryScreen, but keeps the base class locking behaviour.
 */
public class UnitItemScreen extends FormulaPresenter
{

	@Override
	public ArrayList<ListItem> getVariables()
	{
		return UnitVariables.create();
	}


	public UnitItemScreen(VisualizationSlot slot, DefaultLinks links, Context ctx)
	{
		super(slot, links, ctx);

	}
}
