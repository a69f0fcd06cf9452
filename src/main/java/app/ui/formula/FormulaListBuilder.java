/*
 * Turns the formula model for one task type into preview panels, one per extra group, each filled
 * with a row of fields and coloured from a fixed palette. The constructor loads the model and the
 * palette, and getItems builds the panels on its first call.
 */
package app.ui.formula;

import android.content.Context;
import android.view.View;
import android.widget.ScrollView;

import app.core.ColorPalette;
import app.core.FormulaModel;
import app.core.expr.Item;
import app.core.expr.ItemGroup;
import app.grid.FieldModel;
import app.grid.GridRowList;
import app.grid.ModelState;
import app.view2.SolverConfig;
import app.view2.SolverPanel;
import app.widget.HeaderStyle;
import sequences.ui.formula.ConeParam;

import java.util.ArrayList;

public class FormulaListBuilder {

	private FormulaModel dataSource;
	private ArrayList<SolverPanel> items;
	private FormulaScrollHelper layoutHelper;
	private View currentView;
	private Context context;
	private ArrayList<ColorPalette> colors; 
	
	public View getCurrentView() {
		return currentView;
	}

	/**
	 * Built lazily. When the model has no extra groups, items stays null, so every later call
	 * repeats the work and passes null to setItems again.
	 */
	public ArrayList<SolverPanel> getItems() {
	
		if (items == null) {
			int i = 0;
			ArrayList<ItemGroup> extras = dataSource.getExtraNodes();
			if (extras != null) {
				items = new ArrayList<SolverPanel>();
				for (ItemGroup extra : extras) {
					int j =0;
					// With 11 palette entries, groups 0 to 10 take Red2 through Red and group 11
					// wraps back to Red2, so colors.get(i) stays in range.
					SolverPanel panel = new SolverPanel(context, extra.getName(), HeaderStyle.Normal, SolverConfig.Preview, this.colors.get(i));
					panel.getContent().setShowIcon(false);
					items.add(panel);
					GridRowList row = new GridRowList(); 
					for (Item d : extra.getItems()) {
						FieldModel field;
						// Each field gets its position j both as a one-element string array and as
						// an int, and true for the boolean after ModelState.None only when the
						// item's index is positive.
						field = new FieldModel(new String[] { Integer.toString(j) }, d.getNames(), j , false, ModelState.None, d.getIndex() > 0, null);
						row.add(field);
						j++;
					}
					panel.setSource(row);
					// cycle through the palette
					i = i + 1 >= colors.size() ? 0 : i + 1;
				}
			}
			layoutHelper.setItems(items);
		}
		return items;
	}
	
	public FormulaListBuilder(Context ctx, ConeParam taskType) {
		context = ctx; 
		dataSource = ConeDefaults.getFormulaModel(taskType);
		layoutHelper = new FormulaScrollHelper();
		
		colors	= new ArrayList<ColorPalette>();
		colors.add(ColorPalette.Red2);
		colors.add(ColorPalette.Orange);
		colors.add(ColorPalette.Blue);
		colors.add(ColorPalette.LightBlue);
		colors.add(ColorPalette.LightGreen);
		colors.add(ColorPalette.Green);
		colors.add(ColorPalette.Violet);
		colors.add(ColorPalette.Yellow);
		colors.add(ColorPalette.LightGreen2);
		colors.add(ColorPalette.Gray);
		colors.add(ColorPalette.Red);
	};
	
	public void attachScrollView(ScrollView sv) {
		layoutHelper.attachScrollView(sv);
	}
}
