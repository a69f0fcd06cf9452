package app.triangle;

//Quantities of the lune shape
public enum SphereQuantity {
    /**
     * Each constant's ordinal follows declaration order, so reordering changes it.
     */
    Radius,
    Alpha,
    Area,
    AreaOfLune,
    Volume
}
