/*
 * Holds shared state and call aliases for shape solvers built on FormulaModel: two generic inputs,
 * an area, a perimeter and an optional target cell for a solver nested in another. Most methods
 * forward to a single FormulaModel call under another name, so several names reach the same
 * behaviour. setValue is the common write path; it stores a cell and reports both the old and the
 * new value through notifyChange.
 */
package app.triangle;

import app.core.FormattedRow;
import app.core.FormulaModel;
import app.core.SolutionSteps;
import app.core.expr.Expression;
import app.core.expr.Item;
import app.core.expr.ItemGroup;

import java.util.ArrayList;

public abstract class SolverBase extends FormulaModel implements ExpressionSource {
    protected Expression firstInput;
    protected Expression secondInput;
    /**
     * The area and perimeter of the solvers that keep their two inputs under these names.
     */
    protected Expression area;
    protected Expression perimeter;
    /**
     * The cell a solver used inside another one is asked for, as an enum ordinal; -1 for none.
     */
    protected int target = -1;

    public void setFirstInput(Expression value) {
        firstInput = value;
    }

    public void setSecondInput(Expression value) {
        secondInput = value;
    }

    @Override
    public void clear() {
        // The inputs, area and perimeter are dropped before super.clear(); target is left as it
        // was, so a nested solver keeps its target across clears.
        secondInput = null;
        firstInput = null;
        area = null;
        perimeter = null;
        super.clear();
    }

    public Expression getSecondInput() {
        return secondInput;
    }

    public Expression getFirstInput() {
        return firstInput;
    }

    /**
     * A null key becomes -1, the value isTargetKnown treats as no target.
     */
    public void setTarget(Enum<?> key) {
        target = key == null ? -1 : key.ordinal();
    }

    protected boolean isTargetKnown() {
        // The target >= 0 test runs first, so getCellValue is never called with -1; a target whose
        // cell holds no value yet counts as unknown.
        return target >= 0 && getCellValue(target) != null;
    }

    /**
     * Stores a known value and lets the solver derive the others, as validateCell does without
     * checking the value.
     */
    public void setValue(int i, Expression value) {
        // The old value is read before the write so that notifyChange receives both; reading it
        // after setCellValue would pass the new value twice.
        Expression old = getCellValue(i);
        setCellValue(i, value);
        notifyChange(i, value, old);
    }

    /**
     * set, setInput and put are other names for setValue, so each of them also triggers
     * notifyChange.
     */
    public void set(int i, Expression value) {
        setValue(i, value);
    }

    public void setInput(int i, Expression value) {
        setValue(i, value);
    }

    public void put(int i, Expression value) {
        setValue(i, value);
    }

    public Expression getValue(int i) {
        return getCellValue(i);
    }

    public Expression get(int i) {
        return getCellValue(i);
    }

    /**
     * setAutoSolve and setRightHand both call setNotifyEnabled, so whichever runs last sets the
     * state.
     */
    public void setAutoSolve(boolean enabled) {
        setNotifyEnabled(enabled);
    }

    public void setRightHand(boolean enabled) {
        setNotifyEnabled(enabled);
    }

    /**
     * A row of a cell's steps with its symbols mapped to the ids of the solver this one is used in.
     */
    public Item getStep(int id, int row) {
        return prepareOutput(id, row);
    }

    public Item getItem(int id, int row) {
        return prepareOutput(id, row);
    }

    public Item getCalculationItem(int id, int row) {
        return prepareOutput(id, row);
    }

    public ItemGroup getStepGroup(int id) {
        return getCalculationNode(id);
    }

    public ItemGroup getSteps(int id) {
        return getCalculationNode(id);
    }

    public ItemGroup getInput(int id) {
        return getCalculationNode(id);
    }

    public ItemGroup inputOf(int id) {
        return getCalculationNode(id);
    }

    public ItemGroup getInputs(int id) {
        return getCalculationNode(id);
    }

    protected void appendSteps(int id, ItemGroup group, int level) {
        addNodeAt(id, group, level);
    }

    /**
     * Returns the inherited cells object itself rather than a copy, so changes made to it reach
     * this solver.
     */
    public SolutionSteps getLabels() {
        return cells;
    }

    public void applyLabels(FormattedRow row, SolutionSteps labels) {
        resolveDependencies(row, labels);
    }

    public Expression getArea() {
        return area;
    }

    public Expression getPerimeter() {
        return perimeter;
    }

    public ShapeType getType() {
        return getExpression();
    }

    public ArrayList<ItemGroup> getGroups() {
        return getExtraNodes();
    }

    // The step calls of the solvers, under the names they use for prepareCalculation,
    // getCalculationNode, addFormulaInputs and endUpdate.
    protected void beginCell(int id) { prepareCalculation(id); }
    protected void beginSolution(int id) { prepareCalculation(id); }
    protected void beginSteps(int id) { prepareCalculation(id); }
    protected void beginStep(int id) { prepareCalculation(id); }
    /**
     * Unlike the other lookups here, this returns the node's item list through getOrCreateItems
     * rather than the ItemGroup.
     */
    protected ArrayList<Item> getItems(int id) { return getCalculationNode(id).getOrCreateItems(); }
    protected ItemGroup nextGroup(int id) { return getCalculationNode(id); }
    protected ItemGroup getItemGroup(int id) { return getCalculationNode(id); }
    public ItemGroup getGroup(int id) { return getCalculationNode(id); }
    protected void addSources(int id, int[] ids) { addFormulaInputs(id, ids); }
    protected void addDependencies(int id, int[] ids) { addFormulaInputs(id, ids); }
    protected void addUsedQuantities(int id, int[] ids) { addFormulaInputs(id, ids); }
    protected void addInputs(int id, int[] ids) { addFormulaInputs(id, ids); }
    protected void addStepInputs(int id, int[] ids) { addFormulaInputs(id, ids); }
    protected void addGroupInputs(int id, ItemGroup group, int level) { addNodeAt(id, group, level); }
    protected void endCell(int id) { endUpdate(id); }
    protected void endSolution(int id) { endUpdate(id); }
    protected void endSteps(int id) { endUpdate(id); }
    protected void endStep(int id) { endUpdate(id); }
    protected void finishStep(int id) { endUpdate(id); }
}
