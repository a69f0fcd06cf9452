package units.area;

/**
 * The unit categories. Ordinals are the codes of UnitCategories' search entries, which
 * ParameterModelFactory hands to UnitFactory.
 */
public enum HalfEquilateralTriangle {
    Length,
    Area,
    Temperature,
    Volume,
    Mass,
    Data,
    Speed,
    Time,
    Energy,
    Power,
    Pressure
}
