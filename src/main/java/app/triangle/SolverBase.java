package app.triangle;

import app.core.FormulaModel;
import app.core.expr.Expression;

/**
 * Holds two expression inputs for formulas that take two values.
 */
public abstract class SolverBase extends FormulaModel implements ExpressionSource {
    protected Expression firstInput;
    protected Expression secondInput;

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
}
