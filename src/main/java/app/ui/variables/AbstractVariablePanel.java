/*
 * Shared base for variable panels. It keeps the FormulaModel, the variable list and an optional
 * VisualizationSlot, and forwards selection and view requests to the slot when there is one. The
 * option list is built once in the constructor through createOptions, and getVariablesFor is left
 * to subclasses.
 */
package app.ui.variables;

import android.view.View;

import app.calc.panel.VisualizationSlot;
import app.core.FormulaModel;
import app.field.ListItem;

import java.util.List;

public abstract class AbstractVariablePanel implements VariablePanel {
	protected List<ListItem> variables;
	protected FormulaModel calculator;
	protected VisualizationSlot view;
	protected List<ListItem> options;
	protected Boolean enabled=true;

	public AbstractVariablePanel(FormulaModel calculator, VisualizationSlot panel, int selectedIndex, List<ListItem> variables) {
		this.calculator=calculator;
		this.view=panel;
		this.variables = variables;

		if(panel!=null) view.setSelectedVariable(selectedIndex);
		// createOptions runs before any subclass field initializer or constructor body, so an
		// override can rely only on its arguments and the fields set above.
		options = createOptions(this.calculator, selectedIndex);
	}

	public List<ListItem> getVariables() { return variables; }

	@Override
	public void setSelectedVariable(int index) {
		if(view != null) view.setSelectedVariable(index);
	}

	public Boolean getEnabled() { return enabled; }

	@Override
	public List<ListItem> getOptions() {
		return options;
	}

	@Override
	public View getView() {
		if(view != null) return view.getView();
		else return null;
	}

	@Override
	public FormulaModel getCalculator() {
		return calculator;
	}

	protected abstract List<ListItem> createOptions(FormulaModel calculator, int selectedIndex);

	public boolean isCollapsible() {return false;}

	@Override
	public float getSpacing() {
		return 4.f;
	}
}
