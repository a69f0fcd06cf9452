package app.quadratic.tasks;

import android.graphics.Color;

import java.util.List;

import app.circle.QuadraticSolver;
import app.entitlement.AppPreferences;
import app.entitlement.SolverTitles;
import app.entitlement.SolverType;
import app.i18n.Translator;
import search.index.BaseEntryGroup;
import search.index.SearchEntry;

/**
 * Search entries for the quadratic function, one per form. Entry codes are FormType ordinals, the
 * same values the menu tiles send as TaskType.
 */
public class QuadraticTaskMenu extends BaseEntryGroup {
    private static final int[] COLORS = {Color.rgb(39, 52, 139), Color.rgb(0, 111, 87), Color.rgb(55, 214, 179),
            Color.rgb(0, 160, 219), Color.rgb(181, 30, 30)};

    /**
     * ids lists the entries already seen; the free form is marked new until it is among them.
     */
    public QuadraticTaskMenu(List<Integer> ids) {
        super(ids);
    }

    public static String title(QuadraticSolver.FormType form) {
        return new QuadraticSolver(form).getTitle();
    }

    public static int color(QuadraticSolver.FormType form) {
        return COLORS[form.ordinal()];
    }

    @Override
    public int getGroupId() {
        return SolverType.QuadraticFunction.ordinal();
    }

    @Override
    public boolean isExpanded() {
        return AppPreferences.getProvider().isAvailable(SolverType.QuadraticFunction);
    }

    @Override
    protected void populate() {
        boolean available = AppPreferences.getProvider().isAvailable(SolverType.QuadraticFunction);
        String solverName = SolverTitles.getTitle(SolverType.QuadraticFunction);
        for (QuadraticSolver.FormType form : QuadraticSolver.FormType.values()) {
            // Only the general form is free; the others are locked without the module.
            SearchEntry entry = new SearchEntry(form.ordinal(), title(form),
                    Translator.translate("Pierwiastki") + ", " + Translator.translate("Wierzchołek") + ", " + Translator.translate("Wyróżnik trójmianu kwadratowego"),
                    QuadraticActivity.class, -1, color(form), SolverType.QuadraticFunction.ordinal(),
                    form != QuadraticSolver.FormType.Standard && !available);
            entry.setDisplayName(QuadraticSolver.defaultTitle());
            if (form == QuadraticSolver.FormType.FreeForm && (ids == null || !ids.contains(entry.getCode())))
                entry.setNew(true);
            entry.setText(solverName);
            entries.add(entry);
        }
    }
}
