package app.grid;

/**
 * Told the new size when a KeyboardPanel is resized.
 */
public interface KeyboardChangeListener {
	void onKeyboardChange(KeyboardSize size);
}
