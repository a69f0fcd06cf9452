package app.triangle;

/**
 * Keys of the cone. ConeModel.toTriangleParam compares raw ordinals (1, 2, 3, 9, 10, 11), so the
 * order is fixed.
 */
public enum ConeParam {
	Radius,
	Height,
	Diameter,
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
