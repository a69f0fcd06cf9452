package app.sequence;

/**
 * Cells of the arithmetic sequence. Ordinals are the cell ids of ArithmeticSequence and the keys
 * of ArithmeticFormulas' labels and symbols.
 */
public enum ArithmeticQuantity {
    InitialValue,
    Difference,
    NthIndex,
    NthValue,
    Sum,
    MthIndex,
    MthValue,
    GeneralFormula
}
