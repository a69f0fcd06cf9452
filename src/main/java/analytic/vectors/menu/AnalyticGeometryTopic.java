package analytic.vectors.menu;

import android.graphics.Color;

import analytic.model.CircleProperty2;
import app.entitlement.AppPreferences;
import app.entitlement.SolverTitles;
import app.entitlement.SolverType;
import search.index.BaseEntryGroup;
import search.index.SearchEntry;

/**
 * Search entries for the vectors module, one per task. Entry codes are CircleProperty2 ordinals,
 * the same values AnalyticGeometryMenu sends as TaskType.
 */
public class AnalyticGeometryTopic extends BaseEntryGroup {
    private static final int[] COLORS = {Color.rgb(39, 52, 139), Color.rgb(0, 111, 87), Color.rgb(55, 214, 179), Color.rgb(0, 160, 219)};

    public static int color(CircleProperty2 task) {
        return COLORS[task.ordinal()];
    }

    @Override
    public int getGroupId() {
        return SolverType.AnalyticGeometry.ordinal();
    }

    @Override
    public boolean isExpanded() {
        return true;
    }

    @Override
    protected void populate() {
        boolean available = AppPreferences.getProvider().isAvailable(SolverType.AnalyticGeometry);
        String solverName = SolverTitles.getTitle(SolverType.AnalyticGeometry);
        for (CircleProperty2 task : CircleProperty2.values()) {
            // Only the vector length is free; the other tasks are locked without the module.
            SearchEntry entry = new SearchEntry(task.ordinal(), task.getTitle(), solverName, VectorActivity.class, -1,
                    color(task), SolverType.AnalyticGeometry.ordinal(), task != CircleProperty2.VectorLength && !available);
            entry.setDisplayName(solverName);
            entry.setText(solverName);
            entries.add(entry);
        }
    }
}
