package app.units;

import android.content.Context;

import app.field.ListItem;
import app.core.panel.DefaultLinks;
import app.calc.panel.VisualizationSlot;
import app.formula2.FormulaPresenter;

import java.util.ArrayList;

/**
 * Formula presenter over the shared unit variable list that always reports itself locked.
 */
public class UnitCategoryScreen extends FormulaPresenter
{

	@Override
	public ArrayList<ListItem> getVariables()
	{
		return UnitVariables.create();
	}

	@Override
	public boolean isLocked()
	{
		return true;
	}

	public UnitCategoryScreen(VisualizationSlot slot, DefaultLinks links, Context ctx)
	{
		super(slot, links, ctx);

	}
}
