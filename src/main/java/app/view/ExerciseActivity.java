package app.view;

import app.circle.ConicFigure;
import app.core.FormulaModel;
import app.entitlement.SolverType;
import app.presentation2.PresentationActivity2;
import app.triangle.CircleSolver;

/**
 * The circle equation task: the worksheet of the equation form that the TaskType extra (an
 * EquationForm ordinal) selects.
 */
public class ExerciseActivity extends PresentationActivity2 {

    @Override
    protected FormulaModel createTask(int taskType) {
        return new ConicFigure(ConicFigure.EquationForm.values()[taskType], new CircleSolver());
    }

    @Override
    protected SolverType getSolverType() {
        return SolverType.CircleEquation;
    }
}
