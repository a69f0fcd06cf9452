/*
 * Status values a list row can carry, from OK and errors to read-only.
 */
package app.field;

public enum RowState {
	OK,
	Error,
	Calculated,
	None,
	Play,
	Selected,
	TaskError, 
	ReadOnly
}
