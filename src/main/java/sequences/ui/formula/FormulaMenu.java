package sequences.ui.formula;

import app.entitlement.SolverTitles;
import app.entitlement.SolverType;
import app.ui.formula.ConeDefaults;
import search.index.BaseEntryGroup;
import search.index.SearchEntry;

/**
 * Search entries for the sequences module, one per task. Entry codes are ConeParam ordinals, the
 * same values SequenceMenu sends as TaskType.
 */
public class FormulaMenu extends BaseEntryGroup {

    @Override
    public int getGroupId() {
        return SolverType.Sequences.ordinal();
    }

    @Override
    public boolean isExpanded() {
        return true;
    }

    @Override
    protected void populate() {
        String solverName = SolverTitles.getTitle(SolverType.Sequences);
        for (ConeParam task : ConeParam.values()) {
            SearchEntry entry = new SearchEntry(task.ordinal(), ConeDefaults.getTitle(task), solverName, SequenceActivity.class, -1,
                    ConeDefaults.getColor(task, null, null), SolverType.Sequences.ordinal(), false);
            entry.setDisplayName(solverName);
            entry.setText(solverName);
            entries.add(entry);
        }
    }
}
