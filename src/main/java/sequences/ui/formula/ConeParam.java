package sequences.ui.formula;

/**
 * The sequence tasks. Ordinals are the TaskType extras and search entry codes that the menus and
 * FormulaSelectionActivity send and ParameterModelFactory and FormulaActivity read back.
 */
public enum ConeParam {
    ArithmeticProgression,
    GeometricProgression,
    GeometricSeries,
    ArithmeticTwoNumbers
}
