package app.triangle;

/**
 * Keys of the regular triangular prism; ordinals are the row ids.
 */
public enum PrismProperty {
	SideLength,
	Height,
	Area,
	Volume,
	BaseArea,
	BaseHeight,
	BasePerimeter,
	FaceArea,
	FaceDiagonal,
	SpaceDiagonal,
	SpaceDiagonalAndBaseAngle,
	SpaceDiagonalAndHeightAngle,
	FaceDiagonalAndBaseAngle,
	FaceDiagonalAndHeightAngle
}
