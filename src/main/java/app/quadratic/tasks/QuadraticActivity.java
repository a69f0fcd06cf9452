package app.quadratic.tasks;

import app.circle.QuadraticSolver;
import app.core.FormulaModel;
import app.entitlement.SolverType;
import app.presentation2.PresentationActivity2;

/**
 * The quadratic function task: the worksheet of the form that the TaskType extra (a FormType
 * ordinal) selects.
 */
public class QuadraticActivity extends PresentationActivity2 {

    @Override
    protected FormulaModel createTask(int taskType) {
        return new QuadraticSolver(QuadraticSolver.FormType.values()[taskType]);
    }

    @Override
    protected SolverType getSolverType() {
        return SolverType.QuadraticFunction;
    }
}
