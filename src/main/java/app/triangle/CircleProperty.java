package app.triangle;

/**
 * Keys of the annulus quantities; the ordinals key the solver's cells, formulas and view.
 */
public enum CircleProperty {
    RadiusLarge,
    RadiusSmall,
    Width,
    Area,
    Perimeter,
    SegmentAlpha,
    SegmentArea,
    SegmentPerimeter
}
