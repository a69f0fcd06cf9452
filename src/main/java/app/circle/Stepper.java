package app.circle;

import android.util.Pair;

import app.core.ExpressionFormatter;
import app.core.SolutionSteps;
import app.core.expr.Expression;
import app.core.expr.ExpressionTags;
import app.i18n.Translator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;

/**
 * Builds the rows of the LCM and GCD steps: each number's prime factorisation and the result.
 * Symbols and labels are keyed by CellType ordinals.
 */
public class Stepper extends ExpressionFormatter {

    public Stepper(SolutionSteps cells, LinkedHashMap<Integer, String> labels) {
        this.steps = cells;
        this.labels = labels;
    }

    /**
     * The numbers are a, b and c; a result reads NWW(a, b) or NWD(a, b) after the operation.
     */
    public static SolutionSteps stepsFor(LcmGcdCalculator.Operation operation) {
        String name = Translator.translate(operation == LcmGcdCalculator.Operation.Gcd ? "NWD" : "NWW");
        SolutionSteps steps = new SolutionSteps();
        steps.addStep(CellType.Number1.ordinal(), new String[]{"a"}, ColorPalette.orangeColor());
        steps.addStep(CellType.Number2.ordinal(), new String[]{"b"}, ColorPalette.lightBlueColor());
        steps.addStep(CellType.Number3.ordinal(), new String[]{"c"}, ColorPalette.lightGreenColor());
        steps.addStep(CellType.Result1And2.ordinal(), new String[]{name, "(", "a", ", ", "b", ")"}, ColorPalette.blueColor());
        steps.addStep(CellType.Result1And3.ordinal(), new String[]{name, "(", "a", ", ", "c", ")"}, ColorPalette.blueColor());
        steps.addStep(CellType.Result2And3.ordinal(), new String[]{name, "(", "b", ", ", "c", ")"}, ColorPalette.blueColor());
        steps.addStep(CellType.Result1And2And3.ordinal(), new String[]{name, "(", "a", ", ", "b", ", ", "c", ")"}, ColorPalette.blueColor());
        return steps;
    }

    public static LinkedHashMap<Integer, String> defaultLabels() {
        LinkedHashMap<Integer, String> labels = new LinkedHashMap<>();
        labels.put(CellType.Number1.ordinal(), Translator.translate("Pierwsza liczba"));
        labels.put(CellType.Number2.ordinal(), Translator.translate("Druga liczba"));
        labels.put(CellType.Number3.ordinal(), Translator.translate("Trzecia liczba"));
        labels.put(CellType.Result1And2.ordinal(), Translator.translate("Wynik") + " (a, b)");
        labels.put(CellType.Result1And3.ordinal(), Translator.translate("Wynik") + " (a, c)");
        labels.put(CellType.Result2And3.ordinal(), Translator.translate("Wynik") + " (b, c)");
        labels.put(CellType.Result1And2And3.ordinal(), Translator.translate("Wynik") + " (a, b, c)");
        return labels;
    }

    /**
     * The factorisation table of one number: each row holds what is left and the prime it is
     * divided by, the last row the final 1. The primes in shared (in ascending order, as many
     * times as they count) are shown in red. Example: 12 gives 12 | 2, 6 | 2, 3 | 3, 1.
     */
    public String[] describeExpr(Expression number, ArrayList<Pair<Long, Long>> divisions, ArrayList<Long> shared) {
        ArrayList<Long> left = new ArrayList<>(shared);
        ArrayList<String> tokens = new ArrayList<>();
        tokens.add("<table>");
        long rest = (long) number.getValue();
        for (Pair<Long, Long> division : divisions) {
            String[] prime = new String[]{Long.toString(division.first)};
            if (left.remove(division.first))
                prime = ExpressionTags.wrapWithColor(ColorPalette.redColor(), prime);
            addTableRow(tokens, Long.toString(rest), prime);
            rest = division.second;
        }
        addTableRow(tokens, Long.toString(rest), new String[]{""});
        tokens.add("<\\table>");
        return tokens.toArray(new String[0]);
    }

    private void addTableRow(ArrayList<String> tokens, String number, String[] prime) {
        tokens.addAll(Arrays.asList("<row>", "<col>", number, "<\\col>", "<col>", "|", "<\\col>", "<col>"));
        tokens.addAll(Arrays.asList(prime));
        tokens.addAll(Arrays.asList("<\\col>", "<\\row>"));
    }

    /**
     * The cell's symbol equal to value, e.g. NWW(a, b) = 2*2*3*3.
     */
    public String[] describeCell(int cellId, Expression value) {
        return formatStep(cellId, value);
    }
}
