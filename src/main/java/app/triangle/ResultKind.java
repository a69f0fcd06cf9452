package app.triangle;

/**
 * Reordering constants shifts their ordinals, which ordinal-keyed maps depend on.
 */
public enum ResultKind {
    /** Bok. */
    Side,
    /** Pole powierzchni. */
    Area,
    /** Obwód. */
    Perimeter,
    /** Przekątna. */
    Diagonal,
    /** Rozpiętość. */
    Span,
    /** Promień okręgu wpisanego. */
    Inradius,
    /** Promień okręgu opisanego. */
    Circumradius
}
