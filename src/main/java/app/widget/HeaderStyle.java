package app.widget;

/**
 * The look of a HeaderRow: a coloured underlined label (Normal), a screen title, or a bar with a
 * background and optionally a graphic. Yellow marks a panel header in yellow.
 */
public enum HeaderStyle {
	Normal,
	Title,
	WithBackground,
	WithBackgroundAndGraphic,
	Yellow
}
