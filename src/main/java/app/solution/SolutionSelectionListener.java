package app.solution;

/**
 * Told the step id selected through a KeyboardView.
 */
public interface SolutionSelectionListener {
	void onSelected(int id);
}
