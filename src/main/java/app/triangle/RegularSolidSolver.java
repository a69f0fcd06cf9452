package app.triangle;

import app.core.ExpressionFormatter;
import app.core.FormattedRow;
import app.core.FormulaModel;
import app.core.Report;
import app.core.SolutionSteps;
import app.core.TypedText;
import app.core.expr.Expression;
import app.core.expr.Expression2;
import app.core.expr.Fraction;
import app.core.expr.Item;
import app.core.expr.ItemGroup;
import app.core.expr.MathUtils;
import app.core.expr.Range;
import app.i18n.Translator;
import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * Common part of the solvers of solids fixed by one edge (cube, regular tetrahedron): any one
 * positive value gives the edge, and the edge gives everything else. The face is solved by a
 * plane-figure solver bound to the solid's cells.
 */
public abstract class RegularSolidSolver<F extends ExpressionFormatter> extends SolverBase {

    protected final F formulas;

    protected RegularSolidSolver(SolutionSteps cells, LinkedHashMap<Integer, String> labels, F formulas) {
        this.cells = cells;
        this.labels = labels;
        this.formulas = formulas;
    }

    /**
     * Derives cell id from the ids in known. A known id is never derived again. Returns whether a
     * rule was dispatched.
     */
    protected abstract boolean tryDerive(int id, ArrayList<Integer> known);

    /**
     * Passes over all cells, in label order, until one finds nothing new. A value found in a pass
     * becomes a source in the next one.
     */
    @Override
    protected void onChanged() {
        recalculateAll();
        ArrayList<Integer> known = new ArrayList<>(activeIds);
        known.addAll(pendingIds);
        boolean changed;
        do {
            changed = false;
            for (int id : labels.keySet()) {
                if (!known.contains(id) && tryDerive(id, known)) {
                    markPending(id);
                    changed = true;
                }
            }
            known.addAll(pendingIds);
        } while (changed);
    }

    /**
     * Records the solid's own formula, the data, the formula with the value put in and the result.
     */
    protected void record(int target, int source, FormattedRow formula, FormattedRow substituted, Expression result) {
        prepareCalculation(target);
        getCalculationNode(target).addNormalized(new Item(formula));
        addFormulaInputs(target, new int[] { source });
        getCalculationNode(target).addNormalized(new Item(substituted));
        setCellValue(target, result);
        getCalculationNode(target).addNormalized(new Item(formulas.formatStep(target, result)));
        endUpdate(target);
    }

    /**
     * Feeds the source value into the face solver and copies its working for target: its formula
     * row, the data, then its remaining steps. Nothing is recorded if it finds no value.
     */
    protected void solveThrough(FormulaModel face, int target, int faceTarget, int source, int faceSource) {
        face.validateCell(faceSource, getCellValue(source));
        Expression result = face.getCellValue(faceTarget);
        if (result == null)
            return;
        prepareCalculation(target);
        getCalculationNode(target).addNormalized(face.prepareOutput(faceTarget, 0));
        addFormulaInputs(target, new int[] { source });
        setCellValue(target, result);
        addNodeAt(target, face.getCalculationNode(faceTarget), 0);
        endUpdate(target);
    }

    /**
     * Every quantity is a positive length, area or volume; an overflowing value is rejected
     * outright.
     */
    @Override
    protected Report checkCell(int cellId, Expression value) {
        Report report = new Report(cellId, cells.getHints(cellId));
        Range range = new Range(value.getValue());
        if (MathUtils.isOverflow(range.getValue())) {
            report.addMessage(new TypedText(TypedText.Status.Error, Translator.translate("Niepoprawna wartość")));
            return report;
        }
        if (range.getValue() <= 0) {
            range.setMax(0);
            range.setHasMax(true);
        }
        checkBounds(report, range.getMax(), range.hasMax(), range.getMin(), range.hasMin());
        return report;
    }

    /**
     * A defined value is range-checked first; a rejected one is returned as the report and not
     * stored. An accepted value returns null.
     */
    @Override
    public Report validateCell(int cellId, Expression value) {
        if (isDefined(value)) {
            recalculateCell(cellId);
            Report report = evaluateCell(cellId, value);
            if (report.hasError())
                return report;
        }
        Expression old = getCellValue(cellId);
        setCellValue(cellId, value);
        notifyChange(cellId, value, old);
        return null;
    }

    /**
     * Derived cells are emptied before the base reset; values the user entered stay.
     */
    @Override
    public void resetCaches() {
        for (int id : pendingIds)
            setCellValue(id, null);
        super.resetCaches();
    }

    /**
     * The n-th root of x, simplified: ∛8 gives 2.
     */
    protected static Expression root(Expression x, int n) {
        Expression2 root = new Expression2(x.clone(), new Fraction(1, n));
        root.reset();
        return root;
    }

    protected static ItemGroup group(String name, FormattedRow... rows) {
        ItemGroup group = new ItemGroup();
        group.setName(Translator.translate(name));
        for (FormattedRow row : rows)
            group.addItem(new Item(row));
        return group;
    }
}
