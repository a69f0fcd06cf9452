/*
 * Six point names, the letters A through F.
 */
package app.triangle;

public enum PointLabel {
	A, B, C, D, E, F
}
