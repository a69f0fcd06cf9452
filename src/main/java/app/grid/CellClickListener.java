package app.grid;

/**
 * Told the id of the row tapped in a SolutionView.
 */
public interface CellClickListener {
	void onCellClick(Object id);
}
