/*
 * Names geometric quantities that calculations can target, such as area or radii.
 */
package app.triangle;

public enum GeometryQuantity {
    Side,
    Area,
    Perimeter,
    Diagonal,
    Inradius,
    Circumradius;
}
