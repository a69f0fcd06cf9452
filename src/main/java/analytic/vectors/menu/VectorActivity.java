package analytic.vectors.menu;

import analytic.model.CircleProperty2;
import app.core.FormulaModel;
import app.entitlement.SolverType;
import app.presentation2.PresentationActivity2;

/**
 * The vectors task: the worksheet of the task that the TaskType extra (a CircleProperty2 ordinal)
 * selects.
 */
public class VectorActivity extends PresentationActivity2 {

    @Override
    protected FormulaModel createTask(int taskType) {
        return CircleProperty2.values()[taskType].createTask();
    }

    @Override
    protected SolverType getSolverType() {
        return SolverType.AnalyticGeometry;
    }
}
