package app.units;

import android.content.Context;

import app.formula2.BaseItemModel;
import ui.formula.cone.ConeDefaults;
import ui.formula.cone.ConeParam;

/**
 * Item list built from a cone engine; the context argument is not used.
 */
public class UnitSettingsList extends BaseItemModel
{
	public UnitSettingsList(ConeParam param, Context context)
	{
		engine = ConeDefaults.createEngine(param);
		buildItems();
	}
}
