/*
 * Contract for a panel that lists formula variables, tracks the selected one, and supplies its
 * Android view, options, spacing and enabled state.
 */
package app.ui.variables;

import android.view.View;

import app.core.FormulaModel;
import app.field.ListItem;

import java.util.List;

public interface VariablePanel {
	List<ListItem> getVariables();
	List<ListItem> getVariablesFor(int kind);
	void setSelectedVariable(int index);
	FormulaModel getCalculator();
	boolean isCollapsible();
	Boolean getEnabled();

	List<ListItem> getOptions();

	View getView();
	float getSpacing();
}
