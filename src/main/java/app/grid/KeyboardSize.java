package app.grid;

/**
 * Keyboard sizes, stored by ordinal under "keyboardSize" (default 1, Small).
 */
public enum KeyboardSize {
	None,
	Small,
	Big,
	Zero
}
