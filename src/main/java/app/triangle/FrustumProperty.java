/*
 * Lists ten quantity constants: two sides, two heights, area, perimeter, two diagonals, Alpha and
 * Beta.
 */
package app.triangle;

public enum FrustumProperty {
    SideA,
    SideB,
    HeightA,
    HeightB,
    Area,
    Perimeter,
    Diagonal1,
    Diagonal2,
    Alpha,
    Beta,
}
