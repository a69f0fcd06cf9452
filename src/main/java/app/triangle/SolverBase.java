package app.triangle;

import app.core.FormattedRow;
import app.core.FormulaModel;
import app.core.SolutionSteps;
import app.core.expr.Expression;
import app.core.expr.Item;
import app.core.expr.ItemGroup;

import java.util.ArrayList;

/**
 * Holds two expression inputs for formulas that take two values.
 */
public abstract class SolverBase extends FormulaModel implements ExpressionSource {
    protected Expression firstInput;
    protected Expression secondInput;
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

    /**
     * Both inputs are dropped before the parent state is cleared. After clear(), both getters
     * return null.
     */
    @Override
    public void clear() {
        secondInput = null;
        firstInput = null;
        super.clear();
    }

    public Expression getSecondInput() {
        return secondInput;
    }

    public Expression getFirstInput() {
        return firstInput;
    }

    public void setTarget(Enum<?> key) {
        target = key == null ? -1 : key.ordinal();
    }

    protected boolean isTargetKnown() {
        return target >= 0 && getCellValue(target) != null;
    }

    /**
     * Stores a known value and lets the solver derive the others, as validateCell does without
     * checking the value.
     */
    public void setValue(int i, Expression value) {
        Expression old = getCellValue(i);
        setCellValue(i, value);
        notifyChange(i, value, old);
    }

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

    public SolutionSteps getLabels() {
        return cells;
    }

    public void applyLabels(FormattedRow row, SolutionSteps labels) {
        resolveDependencies(row, labels);
    }

    public ShapeType getType() {
        return getExpression();
    }

    public ArrayList<ItemGroup> getGroups() {
        return getExtraNodes();
    }
}
