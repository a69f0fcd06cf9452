/*
 * Builds the top-level search group that lists the app's main learning modules. populate appends
 * ten SearchEntry rows in display order. Each row is keyed by its SolverType ordinal and carries a
 * translated title, a translated subtitle joined from topic names, ModuleActivity as its target, a
 * colour and the All ordinal as its owning group. That same All ordinal is returned by getGroupId,
 * so the entries and the group agree on one id. Only the equations-and-inequalities row can be
 * flagged new, based on the ids held by the base class.
 */
package nan.mathstudio.step.catalog;

import android.graphics.Color;

import search.index.BaseEntryGroup;
import search.index.SearchEntry;

import app.entitlement.SolverType;
import app.i18n.Translator;

import nan.mathstudio.step.ModuleActivity;

import java.util.List;

/** List of primary learning modules (index group All). */
public class ModuleCatalog extends BaseEntryGroup {
    /**
     * The saved id list is handed to the base class as is.
     */
    public ModuleCatalog(List<Integer> savedIds) {
        super(savedIds);
    }

    @Override public int getGroupId() { return SolverType.All.ordinal(); }

    @Override protected void populate() {
        // Shared default for every entry's new flag; it stays false, so only the block below can
        // mark a row as new.
        Boolean isNew = false;

        // Each subtitle fragment is translated on its own and the results are joined with ", ", so
        // every topic name is looked up separately. The -1 argument and the All group ordinal are
        // passed the same way to every entry in this list.
        entries.add(new SearchEntry(
                SolverType.GeometrySolver.ordinal(),
                Translator.translate("Geometria"),
                Translator.translate("Trójkąty") + ", " +
                Translator.translate("Czworokąty") + ", " +
                Translator.translate("Wielokąty") + ", " +
                Translator.translate("Okrąg i elipsa") + ", " +
                Translator.translate("Graniastosłupy") + ", " +
                Translator.translate("Ostrosłupy") + ", " +
                Translator.translate("Bryły obrotowe") + ", " +
                Translator.translate("Trygonometria"),
                ModuleActivity.class, -1, Color.parseColor("#FFAB40"), SolverType.All.ordinal(), isNew));

        {
            // Built into a local rather than added inline, so its code can be checked before it
            // joins the list.
            SearchEntry e = new SearchEntry(
                    SolverType.EquationsAndInequations.ordinal(),
                    Translator.translate("Równania i nierówności"),
                    Translator.translate("I i II stopnia"),
                    ModuleActivity.class, -1, Color.parseColor("#66BB6A"), SolverType.All.ordinal(), isNew);
            // The row is marked new when no id list exists or when its code, the
            // EquationsAndInequations ordinal, is absent from that list. Once the code is present,
            // the row keeps the false default.
            if (ids == null || !ids.contains(e.getCode())) e.setNew(true);
            entries.add(e);
        }

        entries.add(new SearchEntry(
                SolverType.Sequences.ordinal(),
                Translator.translate("Ciągi matematyczne"),
                Translator.translate("Ciąg arytmetyczny") + ", " +
                Translator.translate("Ciąg geometryczny") + ", " +
                Translator.translate("Szereg geometryczny"),
                ModuleActivity.class, -1, Color.parseColor("#B39DDB"), SolverType.All.ordinal(), isNew));

        entries.add(new SearchEntry(
                SolverType.LinearFunction.ordinal(),
                Translator.translate("Funkcja liniowa"),
                Translator.translate("Postać ogólna") + ", " +
                Translator.translate("Postać kierunkowa") + ", " +
                Translator.translate("Dwa punkty"),
                ModuleActivity.class, -1, Color.parseColor("#90CAF9"), SolverType.All.ordinal(), isNew));

        // Colours given through Color.rgb get full opacity, the same as the six-digit hex strings
        // parsed for the other rows.
        entries.add(new SearchEntry(
                SolverType.QuadraticFunction.ordinal(),
                Translator.translate("Funkcja kwadratowa"),
                Translator.translate("Postać ogólna") + ", " +
                Translator.translate("Postać kanoniczna") + ", " +
                Translator.translate("Postać iloczynowa") + ", " +
                Translator.translate("Wzory Viete'a"),
                ModuleActivity.class, -1, Color.rgb(181, 30, 30), SolverType.All.ordinal(), isNew));

        entries.add(new SearchEntry(
                SolverType.CircleEquation.ordinal(),
                Translator.translate("Równanie okręgu"),
                Translator.translate("Postać ogólna") + ", " +
                Translator.translate("Postać kanoniczna") + ", " +
                Translator.translate("Styczna do okręgu"),
                ModuleActivity.class, -1, Color.rgb(39, 52, 139), SolverType.All.ordinal(), isNew));

        entries.add(new SearchEntry(
                SolverType.Equations.ordinal(),
                Translator.translate("Układ równań"),
                Translator.translate("Dwie niewiadome") + ", " +
                Translator.translate("Trzy niewiadome"),
                ModuleActivity.class, -1, Color.parseColor("#FFCDD2"), SolverType.All.ordinal(), isNew));

        entries.add(new SearchEntry(
                SolverType.AnalyticGeometry.ordinal(),
                Translator.translate("Wektory"),
                Translator.translate("Długość wektora") + ", " +
                Translator.translate("Suma i różnica") + ", " +
                Translator.translate("Iloczyn skalarny") + ", " +
                Translator.translate("Zaawansowane"),
                ModuleActivity.class, -1, Color.rgb(0, 160, 219), SolverType.All.ordinal(), isNew));

        entries.add(new SearchEntry(
                SolverType.Algebra.ordinal(),
                Translator.translate("Algebra"),
                Translator.translate("Najmniejsza wspólna wielokrotność") + ", " +
                Translator.translate("Największy wspólny dzielnik"),
                ModuleActivity.class, -1, Color.parseColor("#66BB6A"), SolverType.All.ordinal(), isNew));

        // For the last subtitle fragment, replace strips every " I" from the translated text, not
        // only a trailing one. For example, a translation "Data I" becomes "Data".
        entries.add(new SearchEntry(
                SolverType.Unit.ordinal(),
                Translator.translate("Jednostki"),
                Translator.translate("Odległość") + ", " +
                Translator.translate("Masa") + ", " +
                Translator.translate("Pole powierzchni") + ", " +
                Translator.translate("Prędkość") + ", " +
                Translator.translate("Moc") + ", " +
                Translator.translate("Ciśnienie") + ", " +
                Translator.translate("Objętość") + ", " +
                Translator.translate("Czas") + ", " +
                Translator.translate("Temperatura") + ", " +
                Translator.translate("Energia") + ", " +
                Translator.translate("Dane I").replace(" I", ""),
                ModuleActivity.class, -1, Color.parseColor("#4fc3f7"), SolverType.All.ordinal(), isNew));
    }

    /**
     * Always reports the group as expanded, whatever its content.
     */
    @Override public boolean isExpanded() { return true; }
}
