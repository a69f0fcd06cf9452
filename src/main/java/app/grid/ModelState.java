/*
 * FieldModel converts to and from RowState by position, so order matters.
 */
package app.grid;

public enum ModelState {
	OK, 
	Error, 
	Calculated, 
	None, 
	Play, 
	Selected, 
	TaskError, 
	ReadOnly
}
