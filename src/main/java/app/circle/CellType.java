package app.circle;

/**
 * Cells of LcmGcdCalculator: up to three natural numbers and the result for each pair and for all
 * three. Ordinals key every cell, symbol and label.
 */
public enum CellType {
	Number1,
	Number2,
	Number3,
	Result1And2,
	Result1And3,
	Result2And3,
	Result1And2And3,
}
