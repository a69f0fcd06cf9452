/*
 * Declares a panel backed by an Android View that holds ListItem variables. It tracks a label, a
 * selection, and whether it is enabled, locked or expanded, along with a RowState and
 * SelectableItem slots. Selection changes reach a SelectionHandler and clicks reach a
 * VisualizationClickListener by int id; getNextId supplies the next id.
 */
package app.calc.panel;

import android.view.View;

import app.core.FormulaModel;
import app.field.ListItem;
import app.field.RowState;

import java.util.ArrayList;
import java.util.List;

public interface VisualizationPanel {
    ArrayList<ListItem> getVariables();

    ArrayList<ListItem> getVariablesFor(Integer index);

    void setLabel(String label);

    void addVariable(ListItem varInfo);

    void setSelectionHandler(SelectionHandler callback);

    FormulaModel getController();

    boolean isSelected(Integer index);

    List<SelectableItem> getSlots();

    Boolean getEnabled();

    ListItem getSelectedVariable();

    View getView();

    ArrayList<ListItem> getVisibleVariables();

    int getNextId();

    boolean isExpanded();

    RowState getSettings();

    boolean isLocked();

    void refresh();

    boolean isEmpty();

    boolean hasSelection();

    void setOnVisualizationClickListener(VisualizationClickListener onVisualizationClickListener);
}
