package app.triangle;

//Quantities of the lune shape
public enum LuneProperty {
    /**
     * Each constant's ordinal follows declaration order, so reordering changes it.
     */
    Radius,
    Alpha,
    Area,
    AreaOfLune,
    Volume
}
