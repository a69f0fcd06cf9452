package app.triangle;

/**
 * Keys of the circle quantities; the ordinals key the solver's cells, formulas and view.
 */
public enum CircleMode {
    Radius,
    Diameter,
    Area,
    Perimeter,
    Alpha,
    Arc,
    Sector,
    Segment,
    Chord,
    Apothem
}
