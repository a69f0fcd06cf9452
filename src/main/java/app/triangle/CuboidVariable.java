package app.triangle;

/**
 * SideA -> The first side of the base,
 * ..... SideB -> The second side of base
 * ..... Height -> The height of the prism
 * ..... BaseArea -> Area of the base
 * ..... FaceAArea -> Area of the first side
 * ..... FaceBArea -> Area of the second side
 * ..... FaceADiagonal -> diagonal of the first side
 * ..... FaceBDiagonal -> diagonal of the second side
 * ..... BaseDiagonal -> diagonal of the base
 * ..... Area -> Area of the surface of the prism
 * ..... Volume -> Volume of the prism
 */
public enum CuboidVariable {
    /**
     * Ordinals act as keys for symbols, labels and values, so reordering constants changes every
     * key.
     */
    SideA,
    SideB,
    Height,
    Area,
    Volume,
    SpaceDiagonal,
    FaceADiagonal,
    FaceAArea,
    FaceBDiagonal,
    FaceBArea,
    BaseDiagonal,
    BaseArea,
    SpaceDiagonalAndBaseAngle,
    SpaceDiagonalAndHeightAngle
}
