/*
 * Declares a store of ListItem variables. It offers lookups by index, adding an item with or
 * without note strings and a RowState, renaming, removing, selecting and clearing. It also gives
 * lists of the selected, unused and all items. parseVariable returns an android Pair of strings
 * and a Boolean, listeners are IndexConsumer callbacks, and getSlots exposes SelectableItem slots.
 */
package app.calc.panel;

import android.util.Pair;

import app.core.FormulaModel;
import app.field.ListItem;
import app.field.RowState;

import java.util.ArrayList;
import java.util.List;

public interface VariableManager {
    Pair<String[], Boolean> parseVariable(String text);

    ListItem getVariableAt(int index);

    ArrayList<ListItem> getVariables();

    ArrayList<ListItem> getVariablesFor(Integer index);

    void setVariableName(int index, String variableName);

    void addListener(IndexConsumer listener);

    void addVariable(ListItem varInfo);

    void addVariableWithValues(ListItem varInfo, String[] noteInfo, RowState settings);

    void removeVariable(ListItem varInfo);

    FormulaModel getController();

    void selectVariable(ListItem varInfo);

    List<SelectableItem> getSlots();

    void clear();

    ArrayList<ListItem> getSelectedVariables();

    ListItem getCurrentVariable();

    ArrayList<ListItem> getUnusedVariables();

    ArrayList<ListItem> getAllVariables();
}
