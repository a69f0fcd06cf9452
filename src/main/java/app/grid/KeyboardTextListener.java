package app.grid;

/**
 * Told the value of each key pressed on a KeyboardPanel.
 */
public interface KeyboardTextListener {
	void onText(String text);
}
