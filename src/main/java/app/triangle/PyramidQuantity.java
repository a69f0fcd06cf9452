/*
 * Lists the measurements of a regular pyramid. SquarePyramid uses each constant's ordinal as an
 * integer key, so reordering these constants changes those keys.
 */
package app.triangle;

/**
 * Enum kluczy dla ostrosłupa prawidłowego.
 */
public enum PyramidQuantity{
	SideLength,
	Height,
	LateralEdge,
	LateralHeight,
	Area,
	FaceArea,
	BaseArea,
	Volume,
	BaseDiagonal,
	BasePerimeter,
	AreaCrossSection,
	AngleCrossSection,
	AngleApex,
	AngleLateralEdgeAndBase,
	AngleLateralEdges,
	AreaCrossSectionByEdges,
	AngleOppositeLateralEdges,
	AngleBaseAndLateralEdges;
}
