/*
 * Text style choices that the PaintFactory text factories branch on.
 */
package app.core;

public enum TextStyle{
    Normal,
    Small,
    Smallest,
    NormalItalic,
    NormalBold,
    NormalBoldItalic,
    Big,
}
