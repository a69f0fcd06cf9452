/*
 * Enumerates the forms an angle input can take: degrees, radians, or a trig ratio.
 */
package app.triangle;

public enum  AngleOrTrigKind {
    AngleInDegrees,
    AngleInRadians,
    Sine,
    Cosine,
    Tangent,
    Cotangent,
}
