package app.widget;

/**
 * The state a DividerRow shows in its bottom accent.
 */
public enum DividerState {
	Editable,
	ReadOnly,
	Error
}
