/*
 * An item model that gets its engine from ConeDefaults for the given cone parameter and then
 * builds its items.
 */
package app.units;

import android.content.Context;

import app.formula2.BaseItemModel;
import app.ui.formula.ConeDefaults;
import sequences.ui.formula.ConeParam;

public class UnitSettingsList extends BaseItemModel
{
	public UnitSettingsList(ConeParam param, Context context)
	{
		engine = ConeDefaults.createEngine(param);
		buildItems();
	}
}
