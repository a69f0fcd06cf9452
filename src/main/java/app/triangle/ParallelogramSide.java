package app.triangle;

/**
 * Keys of the parallelogram quantities; the ordinals key the solver's cells, formulas and view.
 */
public enum ParallelogramSide {
    SideA,
    SideB,
    HeightA,
    HeightB,
    Area,
    Perimeter,
    Diagonal1,
    Diagonal2,
    Alpha,
    Beta
}
