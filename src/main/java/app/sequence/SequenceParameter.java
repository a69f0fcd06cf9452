package app.sequence;

/**
 * Cells of the geometric sequence. Ordinals are the cell ids of GeometricSequenceSolver and the
 * keys of SequenceFormulas' labels and symbols.
 */
public enum SequenceParameter {
    InitialValue,
    Ratio,
    NthIndex,
    NthValue,
    Sum,
    MthIndex,
    MthValue,
    GeneralFormula
}
