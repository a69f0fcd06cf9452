package equations.menu;

import android.graphics.Color;

import app.circle.LinearSystem;
import app.core2.Dimension;
import app.core2.PresentationActivity2;
import app.entitlement.AppPreferences;
import app.entitlement.SolverTitles;
import app.entitlement.SolverType;
import app.i18n.Translator;
import search.index.BaseEntryGroup;
import search.index.SearchEntry;

/**
 * Search entries for systems of linear equations, one per number of unknowns. Entry codes are
 * Dimension ordinals, the same values EquationsMenu sends as TaskType.
 */
public class SystemMenu extends BaseEntryGroup {

    public static String title(Dimension dimension) {
        return LinearSystem.titleFor(dimension == Dimension.ThreeDimensional);
    }

    public static int color(Dimension dimension) {
        return dimension == Dimension.TwoDimensional ? Color.rgb(181, 30, 30) : Color.rgb(0, 111, 87);
    }

    @Override
    public int getGroupId() {
        return SolverType.Equations.ordinal();
    }

    @Override
    public boolean isExpanded() {
        return true;
    }

    @Override
    protected void populate() {
        boolean available = AppPreferences.getProvider().isAvailable(SolverType.Equations);
        String solverName = SolverTitles.getTitle(SolverType.Equations);
        for (Dimension dimension : Dimension.values()) {
            // Systems of three equations are locked without the module.
            SearchEntry entry = new SearchEntry(dimension.ordinal(), title(dimension),
                    Translator.translate("Metoda podstawienia") + ", " + Translator.translate("Metoda przeciwnych współczynników") + ", " + Translator.translate("Metoda wyznaczników"),
                    PresentationActivity2.class, -1, color(dimension), SolverType.Equations.ordinal(),
                    dimension == Dimension.ThreeDimensional && !available);
            entry.setDisplayName(solverName);
            entry.setText(solverName);
            entries.add(entry);
        }
    }
}
