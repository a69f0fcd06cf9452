package app.triangle;

/**
 * Enum kluczy dla równoległoboku.
 */
public enum ParallelogramQuantity{
	/**
	 * Ordinals follow declaration order, so inserting a constant renumbers later ones.
	 */
	SideA,
	SideB,
	Diagonal,
	Area,
	Perimeter,
	Alpha,
	Beta;
}
