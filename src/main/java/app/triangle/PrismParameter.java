package app.triangle;

/**
 * Keys of the prism over any triangle; ordinals are the row ids.
 */
public enum PrismParameter {
	SideLengthA,
	SideLengthB,
	SideLengthC,
	BaseAlpha,
	BaseBeta,
	BaseGamma,
	BaseHeightA,
	BaseHeightB,
	BaseHeightC,
	BaseArea,
	Height,
	FaceArea,
	Area,
	Volume
}
