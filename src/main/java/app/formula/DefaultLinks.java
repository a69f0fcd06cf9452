package app.formula;

import app.circle.LineEquation;
import app.core.FormulaModel;
import app.entitlement.SolverType;
import app.presentation2.PresentationActivity2;

/**
 * The line task: the worksheet of the line form that the TaskType extra (a LineForm ordinal)
 * selects.
 */
public class DefaultLinks extends PresentationActivity2 {

    @Override
    protected FormulaModel createTask(int taskType) {
        return new LineEquation(LineEquation.LineForm.values()[taskType]);
    }

    @Override
    protected SolverType getSolverType() {
        return SolverType.LinearFunction;
    }
}
