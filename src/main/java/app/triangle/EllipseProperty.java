package app.triangle;

/**
 * Keys of the ellipse quantities; the ordinals key the solver's cells, formulas and view.
 */
public enum EllipseProperty {
    SemiMajorAxis,
    SemiMinorAxis,
    Area,
    Perimeter
}
