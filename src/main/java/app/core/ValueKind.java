/*
 * Kinds of leaf value a model accepts; getValueKinds offers Constant alone for single-constant
 * models.
 */
package app.core;

public enum ValueKind {
    Constant,
    VariableX,
    VariableY,
    VariableZ,
    SignEqual,
    SignEqualOrLess,
    SignEqualOrGreater,
    SignLess,
    SignGreater
}
