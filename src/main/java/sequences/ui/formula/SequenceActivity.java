package sequences.ui.formula;

import app.core.FormulaModel;
import app.entitlement.SolverType;
import app.presentation2.PresentationActivity2;
import app.ui.formula.ConeDefaults;

/**
 * The sequence task: the worksheet of the task that the TaskType extra (a ConeParam ordinal)
 * selects.
 */
public class SequenceActivity extends PresentationActivity2 {

    @Override
    protected FormulaModel createTask(int taskType) {
        return ConeDefaults.createEngine(ConeParam.values()[taskType]);
    }

    @Override
    protected SolverType getSolverType() {
        return SolverType.Sequences;
    }
}
