/*
 * An item model for one figure: the constructor creates the engine for the given shape through
 * FigureFactory and then calls buildItems, in that order. createFlags supplies four category
 * entries.
 */
package app.units;

import android.content.Context;

import app.core.MeasureKind;
import app.calc.panel.SelectableItem;
import app.calc.panel.VariableItem;
import app.formula2.BaseItemModel;
import app.res.shapes.ShapeDrawableIds;
import app.triangle.ShapeType;
import app.triangle.FigureFactory;

import java.util.ArrayList;
import java.util.List;

public class UnitCategoryList extends BaseItemModel
{
	public UnitCategoryList(ShapeType shape, Context context)
	{
		engine = FigureFactory.createModel(shape);
		buildItems();
	}

	/**
	 * Three entries hold a MeasureKind ordinal boxed as an Integer, paired with a category
	 * drawable, in the order Angle, Area, Side; the fourth comes last.
	 */
	@Override protected List<SelectableItem> createFlags()
	{
		List<SelectableItem> result = new ArrayList<SelectableItem>();

		SelectableItem item0 = new VariableItem(Integer.valueOf(MeasureKind.Angle.ordinal()), ShapeDrawableIds.angle_category3);
		result.add(item0);

		SelectableItem item1 = new VariableItem(Integer.valueOf(MeasureKind.Area.ordinal()), ShapeDrawableIds.fields_category2);
		result.add(item1);

		SelectableItem item2 = new VariableItem(Integer.valueOf(MeasureKind.Side.ordinal()), ShapeDrawableIds.line_category);
		result.add(item2);

		// Unlike the three entries above, this key is null rather than an ordinal, so code that
		// reads these keys must accept null.
		SelectableItem item3 = new VariableItem(null, ShapeDrawableIds.all_categories);
		result.add(item3);

		return result;
	}
}
