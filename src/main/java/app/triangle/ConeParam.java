package app.triangle;

/**
 * Keys of the cone; ordinals are the row ids.
 */
public enum ConeParam {
	Radius,
	Diameter,
	Height,
	LateralHeight,
	AreaBase,
	AreaLateral,
	Area,
	Volume,
	PerimeterBase,
	AreaCrossSection,
	AngleCrossSection,
	AngleApex
}
