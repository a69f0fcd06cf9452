package app.triangle;

/**
 * Keys of the rhombus quantities; the ordinals key the solver's cells, formulas and view.
 */
public enum RhombusProperty {
    Side,
    Height,
    Area,
    Perimeter,
    Diagonal1,
    Diagonal2,
    Alpha,
    Beta
}
