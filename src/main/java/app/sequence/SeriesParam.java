package app.sequence;

/**
 * Cells of the infinite geometric series. Ordinals are the cell ids of GeometricSeries and the
 * keys of SeriesFormulas' labels and symbols.
 */
public enum SeriesParam {
    InitialValue,
    Ratio,
    Sum
}
