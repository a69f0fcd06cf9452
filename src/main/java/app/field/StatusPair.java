/*
 * Type returned by ListItem.getStatus, built from two row states.
 */
package app.field;

public class StatusPair {
	public StatusPair(RowState state, RowState kind) {
	}
}
