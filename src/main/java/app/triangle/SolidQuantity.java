/*
 * Lists fifteen measures of a solid, from side length and volume to angles between diagonals, base
 * and height.
 */
package app.triangle;

public enum SolidQuantity {
    SideLength, Height, Area, Volume, SpaceDiagonal, FaceDiagonal, FaceArea,
    BaseDiagonal, BaseArea, SpaceDiagonalAndBaseAngle,
    SpaceDiagonalAndHeightAngle, SpaceDiagonalAndFaceDiagonalAngle,
    FaceDiagonalAndBaseDiagonalAngle, FaceDiagonalAndBaseAngle,
    FaceDiagonalAndHeightAngle
}
