/*
 * Supplies the time units' translated names and symbols as a label map and a step table keyed by
 * array position, plus an ExpressionFormatter over given tables.
 */
package app.area;

import app.core.ExpressionFormatter;
import app.core.SolutionSteps;

import java.util.LinkedHashMap;

/**
 * The default labels and unit table of TimeUnitsCalculator, keyed by TimeUnit ordinals.
 */
public class UnitDefaults extends ExpressionFormatter {

    /**
     * Index i in NAMES and SYMBOLS must be TimeUnit ordinal i; both hold 11 entries in the enum's
     * order.
     */
    private static final String[] NAMES = {"Nanosekunda", "Mikrosekunda", "Milisekunda", "Sekunda", "Minuta",
            "Kwadrans", "Godzina", "Dzień", "Tydzień", "Miesiąc", "Rok"};
    private static final String[] SYMBOLS = {"ns", "µs", "ms", "s", "min", "kw", "h", "d", "tydz.", "mies.", "r."};

    public UnitDefaults(SolutionSteps cells, LinkedHashMap<Integer, String> labels) {
        this.steps = cells;
        this.labels = labels;
    }

    public static LinkedHashMap<Integer, String> defaultLabels() {
        return UnitConverter.createLabels(NAMES);
    }

    public static SolutionSteps defaultCells() {
        return UnitConverter.createUnitTable(SYMBOLS);
    }
}
