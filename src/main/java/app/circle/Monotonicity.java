package app.circle;

/**
 * Klasa określająca postać monotoniczności linii. Kolejno: // wzrastalność //
 * malejalność // wartość stała
 */
public enum Monotonicity {
	/**
	 * Three mutually exclusive directions of a line.
	 */
	Increasing,
	Decreasing,
	Constant,
}
