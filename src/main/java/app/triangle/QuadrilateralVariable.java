package app.triangle;

/**
 * Enum defining quadrilateral properties
 * SideA, SideB -> sides
 * Area -> Area of a quadrilateral
 * Perimeter -> perimeter of a quadrilateral
 * Diagonal1, Diagonal2 -> diagonals from opposite vertexes
 * Alpha, Beta, Gamma -> angles
 */
public enum QuadrilateralVariable {
    /**
     * Declaration order fixes ordinal(). Moving a constant shifts those after it.
     */
    SideA,
    SideB,
    Area,
    Perimeter,
    Diagonal1,
    Diagonal2,
    Alpha,
    Beta,
    Gamma
}
