package app.triangle;

/**
 * Keys of the cylinder. Cylinder.toCircleSide switches on raw ordinals (1, 2, 8, 9, 10), so the
 * order is fixed.
 */
public enum CylinderVariable {
	Radius,
	Height,
	Diameter,
	AreaBase,
	AreaLateral,
	Area,
	Volume,
	PerimeterBase,
	AreaCrossSection,
	DiagonalCrossSection,
	AngleCrossSection
}
