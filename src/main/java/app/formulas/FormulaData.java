package app.formulas;

import app.core.FormulaModel;
import app.field.ListItem;

import java.util.ArrayList;
import java.util.List;

/**
 * The rows of a formulas screen, built once from a model by the subclass's build.
 */
public abstract class FormulaData {
	protected FormulaModel model;
	protected List<ListItem> items = new ArrayList<>();

	public FormulaData(FormulaModel model) {
		this.model = model;
		build();
	}

	protected abstract void build();

	/**
	 * Whether rows are titled with the label of their own cell.
	 */
	protected boolean hasLabels() {
		return true;
	}

	public List<ListItem> getItems() {
		return items;
	}
}
