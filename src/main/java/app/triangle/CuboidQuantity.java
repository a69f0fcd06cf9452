/*
 * Names the measurements of a cuboid as enum constants, each with an ordinal fixed by its
 * declaration order.
 */
package app.triangle;

/**
 * Enum kluczy dla prostopadłościanu.
 */
public enum CuboidQuantity{
	SideLength,
	Height,
	Area,
	Volume,
	SpaceDiagonal,
	FaceDiagonal,
	FaceArea,
	BaseDiagonal,
	BaseArea,
	SpaceDiagonalAndBaseAngle,
	SpaceDiagonalAndHeightAngle,
	SpaceDiagonalAndFaceDiagonalAngle,
	FaceDiagonalAndBaseDiagonalAngle,
	FaceDiagonalAndBaseAngle,
	FaceDiagonalAndHeightAngle;
}
