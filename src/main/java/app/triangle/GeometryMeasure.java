package app.triangle;

/// Rodzaje mierzonych parametrów dla brył geometrycznych

public enum GeometryMeasure {
	/**
	 * Ordinals follow declaration order, so reordering these constants changes them.
	 */
	SideLength,  // bok
	Area,  // pole
	Volume,  // objętość
	Height,  // wysokość
	FaceHeight,  // wysokość ściany bocznej
	FaceArea,  // pole ściany bocznej
	BasePerimeter  // obwód podstawy
}
