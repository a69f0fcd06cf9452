package app.triangle;

/**
 * Keys of the regular triangular pyramid. TriangularPyramid switches on raw ordinals (baseKey,
 * crossSectionKey), so the order is fixed.
 */
public enum PyramidVariable {
	SideLength,
	Height,
	LateralEdge,
	LateralHeight,
	Area,
	FaceArea,
	BaseArea,
	Volume,
	BaseHeight,
	BaseHeightTwoThirds,
	BaseHeightOneThird,
	BasePerimeter,
	AreaCrossSection,
	AngleLateralEdgeAndBase,
	AngleLateralHeightAndBase,
	AngleLateralEdges,
	AngleBaseAndLateralEdges
}
