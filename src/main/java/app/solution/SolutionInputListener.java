package app.solution;

/**
 * Told each key value typed on a KeyboardView.
 */
public interface SolutionInputListener {
	void onInput(String text);
}
