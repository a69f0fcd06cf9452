/*
 * Seven octagon measures; the formula code keys its slots and values by their ordinals.
 */
package app.triangle;

public enum PolygonProperty {
	Side,	
	Area,
	Perimeter,
	Diagonal,
	Span,
	
	Inradius,
	Circumradius
}
