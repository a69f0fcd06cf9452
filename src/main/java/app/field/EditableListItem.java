/*
 * Adds editing to the list-row contract: editability, selection, clearing, row state, and
 * splitting text into tokens.
 */
package app.field;

import android.util.Pair;

public interface EditableListItem extends ListItem {
	void setEditable(boolean value);
	void setSelectable(boolean value);
	void clear();
	void setState(RowState state);
	Pair<String[], Boolean> tokenize(String value);
	void setTokens(String[] resultList, RowState state);
}
