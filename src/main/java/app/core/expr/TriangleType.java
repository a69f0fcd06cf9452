/*
 * Kinds of triangle that Triangles.classify returns for valid sides.
 */
package app.core.expr;

public enum TriangleType
{
    Right,
    Obtuse,
    Acute
}
