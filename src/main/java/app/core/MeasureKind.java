/*
 * Kinds of quantity a Cell measures; Undefined is a new Cell's kind.
 */
package app.core;

public enum MeasureKind {
    Side,
    Angle,
    Area,
    Volume,
    Undefined,
    First,
    Second,
    Third
}
