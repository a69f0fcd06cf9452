/*
 * Supplies the area units' translated names and symbols as a label map and a step table keyed by
 * array position. The static factories build these defaults through UnitConverter, and the
 * constructor wraps given tables in an ExpressionFormatter.
 */
package app.area;

import app.core.ExpressionFormatter;
import app.core.SolutionSteps;

import java.util.LinkedHashMap;

/**
 * The default labels and unit table of AreaConverter, keyed by CircleProperty ordinals.
 */
public class AreaDefaults extends ExpressionFormatter {

    /**
     * Index i in NAMES and SYMBOLS must be the unit of CircleProperty ordinal i; both hold 13
     * entries in the enum's order.
     */
    private static final String[] NAMES = {"Milimetr kwadratowy", "Centymetr kwadratowy", "Decymetr kwadratowy",
            "Metr kwadratowy", "Kilometr kwadratowy", "Cal kwadratowy", "Stopa kwadratowa", "Jard kwadratowy",
            "Mila kwadratowa", "Ar", "Hektar", "Akr (UK)", "Akr (US)"};
    private static final String[] SYMBOLS = {"mm²", "cm²", "dm²", "m²", "km²", "in²", "ft²", "yd²", "mi²", "a", "ha",
            "ac (UK)", "ac (US)"};

    public AreaDefaults(SolutionSteps cells, LinkedHashMap<Integer, String> labels) {
        this.steps = cells;
        this.labels = labels;
    }

    public static LinkedHashMap<Integer, String> createLabels() {
        return UnitConverter.createLabels(NAMES);
    }

    public static SolutionSteps createSteps() {
        return UnitConverter.createUnitTable(SYMBOLS);
    }
}
