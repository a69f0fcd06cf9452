package app.triangle;

/**
 * Enum kluczy dla wielokąta foremnego.
 */
public enum PolygonQuantity{
	/**
	 * Ordinals follow declaration order, so inserting a constant renumbers later ones.
	 */
	Side,
	Diagonal,
	Area,
	Perimeter,
	Inradius,
	Circumradius;
}
