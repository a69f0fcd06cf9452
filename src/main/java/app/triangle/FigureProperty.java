/*
 * Cube measures whose ordinals key the label and symbol tables.
 */
package app.triangle;

public enum FigureProperty {

	SideLength,
	Area,
	Volume,
	PerimeterBase,
	SpaceDiagonal,
	FaceDiagonal,
	FaceArea,
	Inradius,
	Circumradius;
	
}
