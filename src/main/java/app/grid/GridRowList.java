package app.grid;

import java.util.ArrayList;

/**
 * The rows of a SolutionView, in display order; a row is found by its step id.
 */
public class GridRowList extends ArrayList<FieldModel> {

	/**
	 * Null when no row has this id.
	 */
	public FieldModel getRow(int id) {
		for (FieldModel row : this)
			if (row.getLevel() == id)
				return row;
		return null;
	}
}
