package app.triangle;

/**
 * Keys of the regular hexagonal pyramid: PyramidQuantity's order with BaseSpan in place of
 * BasePerimeter. HexagonPyramidSolver.mapCrossSectionParam switches on raw ordinals.
 */
public enum PyramidMode {
	SideLength,
	Height,
	LateralEdge,
	LateralHeight,
	Area,
	FaceArea,
	BaseArea,
	Volume,
	BaseDiagonal,
	BaseSpan,
	AreaCrossSection,
	AngleCrossSection,
	AngleApex,
	AngleLateralEdgeAndBase,
	AngleLateralEdges,
	AreaCrossSectionByEdges,
	AngleOppositeLateralEdges,
	AngleBaseAndLateralEdges
}
