/*
 * Names the four kinds of row a list item can report.
 */
package app.field;

public enum ItemKind {
	Header,
	Row,
	Figure,
	Graphical
}
