/*
 * A ColoredItemList subclass that only hands its formula model to the base constructor.
 */
package app.screens2;

import app.core.FormulaModel;

import app.formula2.ColoredItemList;

public class BasicScreen extends ColoredItemList
{
	public BasicScreen(FormulaModel model)
	{
		super(model);
	}
}
