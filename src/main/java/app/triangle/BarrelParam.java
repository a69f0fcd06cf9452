package app.triangle;

/**
 * Keys of the barrel; ordinals are the row ids.
 */
public enum BarrelParam {
	Height,
	RadiusLarge,
	RadiusSmall,
	DiameterLarge,
	DiameterSmall,
	VolumeFromParabola,
	VolumeFromEllipse
}
