package app.circle;

/**
 * This enumeration defines different properties of vectors u and v.
 */
public enum VectorSymbol {
    /**
     * Declaration order fixes ordinal() and values(), so reordering constants changes both.
     */
    UxCoordinate,
    UyCoordinate,
    UzCoordinate,
    ULength,

    VxCoordinate,
    VyCoordinate,
    VzCoordinate,
    VLength,

    UVSum,
    UVDifference,
    AngleBetweenUAndV,
    UVScalarProduct,
    UVCrossProduct
}
