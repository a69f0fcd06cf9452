/*
 * Named text size categories (normal, small, smallest and big), each with a POW counterpart, plus
 * one for shapes.
 */
package app.core;

public enum TextSize {
    TEXTSIZE,
    POWTEXTSIZE,
    TEXTSMALLSIZE,
    POWTEXTSMALLSIZE,
    TEXTSMALLESTSIZE,
    POWTEXTSMALLESSIZE,
    TEXTBIGSIZE,
    POWTEXTBIGSIZE,
    SHAPETEXTSIZE
}
