/*
 * Exercises FormulaModel through a small Rectangle subclass. Typed values go into a map,
 * validateCell stores each one and reports the change, and onChanged fills cell 2 once both sides
 * are known. The first test reads how cell 2 is presented, with the typed data before the formula.
 * The second checks how the step ids of a sub-solver's SolutionSteps are turned into the parent's
 * ids.
 */
package app.core;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import org.junit.Test;

import app.core.expr.Expression;
import app.core.expr.Item;
import app.core.expr.ItemGroup;
import app.core.expr.RationalExpr;

public class FormulaModelTest {

    /** A rectangle: a and b are typed in, the area P = a * b is worked out with its steps. */
    static class Rectangle extends FormulaModel {
        /**
         * Values by cell id; a missing key means the cell is still empty.
         */
        final HashMap<Integer, Expression> values = new HashMap<>();

        Rectangle() {
            cells = new SolutionSteps();
            cells.addStep(0, new String[]{"a"}, ColorPalette.Orange, MeasureKind.Side);
            cells.addStep(1, new String[]{"b"}, ColorPalette.Blue, MeasureKind.Side);
            cells.addStep(2, new String[]{"P"}, ColorPalette.Red, MeasureKind.Area);
        }

        public Expression getCellValue(int i) { return values.get(i); }
        public void setCellValue(int i, Expression x) { values.put(i, x); }
        protected Report checkCell(int i, Expression x) { return null; }
        public Report validateCell(int i, Expression x) {
            // The old value is read before the new one is stored, so onValueChanged receives both
            // values.
            Expression old = getCellValue(i);
            setCellValue(i, x);
            onValueChanged(i, x, old);
            return null;
        }
        protected void onChanged() {
            // No calculation of P starts until both a and b are typed.
            if (values.get(0) == null || values.get(1) == null) return;
            // startCalculation opens the steps of cell 2 and finishCalculation closes them, so the
            // formula and the dependencies are added between the two calls.
            startCalculation(2);
            stepsFor(2).add(new Item(new String[]{"P", " = ", "a", "*", "b"}));
            setDependencies(2, new int[]{0, 1});
            finishCalculation(2);
        }
    }

    @Test
    public void calculationShowsFormulaThenTheTypedData() {
        Rectangle model = new Rectangle();
        model.validateCell(0, new RationalExpr(3L));
        model.validateCell(1, new RationalExpr(4L));
        // Only the typed cells 0 and 1 count as active, not the computed cell 2.
        assertEquals(Arrays.asList(0, 1), model.getActiveIds());

        ItemGroup shown = model.getInputNode(2);
        ArrayList<Item> items = shown.getItems();
        assertEquals(3, items.size());
        // "Dane:" lists each typed value as symbol = value, then "Obliczenia:" holds the formula.
        assertArrayEquals(new String[]{"<color>", "<colorN>", Integer.toString(ColorPalette.Orange.getColor()), "<\\colorN>", "a", "<\\color>", "  =  ", "3"},
                items.get(0).getNames());
        // Item 1 is checked only by its arity, which must be 1.
        assertEquals(1, items.get(1).getArity());
        assertArrayEquals(new String[]{"P", " = ", "a", "*", "b"}, items.get(2).getNames());
        assertEquals("Wzór:", model.getNodeMap(2).get(FormulaModel.NodeKind.Formula.ordinal()).getName());
    }

    @Test
    public void stepsOfASubSolverPointBackToTheParentIds() {
        Rectangle parent = new Rectangle();
        SolutionSteps face = new SolutionSteps();
        face.setLabel(0, parent.getModel().getCell(2));
        // Face step 1 shows "x" and is given ids 0 and 1, while face id 0 carries the label of
        // parent cell 2.
        face.put(1, new String[]{"x"}, 0, 1);
        FormattedRow row = new FormattedRow();
        row.addIndex(0);
        row.addIndex(1);
        row.setIndex(0);

        parent.resolveDependencies(row, face);
        // The expected list puts parent cell 2 first, the row's own index moves from 0 to 2, and
        // the face's labelled step takes cell 2's lines.
        assertEquals(Arrays.asList(2, 0, 1), row.getIndices());
        assertEquals(2, row.getIndex());
        assertArrayEquals(parent.getModel().getLines(2), face.getLines(0));
    }
}
