/*
 * Enumerates seven quantity categories, from sides and areas to inradius and circumradius.
 */
package app.triangle;

/**
 * Definiuje kategorie wielkości
 */
public enum QuantityKind {
    Side,
    Area,
    Perimeter,
    DiagonalLong,
    DiagonalShort,
    Inradius,
    Circumradius
}
