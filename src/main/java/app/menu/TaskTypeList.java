/*
 * Supplies the search group for the linear-function solver, whose group id is that solver type's
 * ordinal. The group is expanded whenever the solver is available. populate fills the inherited
 * entries list with four entries, one each for the slope-intercept, general, two-point and free
 * line forms. Each entry's code is its LineForm ordinal, and each carries a translated title and a
 * comma-joined description of translated phrases. The constructor's ids list decides which entries
 * are flagged as new.
 */
package app.menu;

import android.graphics.Color;

import app.circle.LineEquation;
import app.entitlement.AppPreferences;
import app.entitlement.SolverTitles;
import app.entitlement.SolverType;
import app.formula.DefaultLinks;
import app.i18n.Translator;

import search.index.BaseEntryGroup;
import search.index.SearchEntry;

import java.util.List;

public class TaskTypeList extends BaseEntryGroup {

    /**
     * The ids are handed to the base class; populate later reads the inherited ids field to mark
     * new entries.
     */
    public TaskTypeList(List<Integer> ids) {
        super(ids);
    }

    @Override
    public int getGroupId() {
        // The same ordinal is passed as the group argument of every entry built in populate, so
        // entries and group stay matched.
        return SolverType.LinearFunction.ordinal();
    }

    @Override
    public boolean isExpanded() {
        // Availability is asked of the provider on every call, with no caching, so the result
        // follows the current entitlement.
        return AppPreferences.getProvider().isAvailable(SolverType.LinearFunction);
    }

    @Override
    protected void populate() {
        // Read once per populate, so the general, two-point and free-form entries all get the same
        // final flag from this value.
        boolean available = AppPreferences.getProvider().isAvailable(SolverType.LinearFunction);
        // The same solver title becomes the text of all four entries.
        String solverName = SolverTitles.getTitle(SolverType.LinearFunction);

        SearchEntry entry;

        // The last argument is a literal false here, unlike the other three entries, which pass
        // !available, so this entry does not depend on availability.
        entry = new SearchEntry(LineEquation.LineForm.SlopeIntercept.ordinal(), Translator.translate("Posta\u0107 kierunkowa"), Translator.translate("f(x) = Ax + B") + ", " + Translator.translate("Pierwiastki") + ", " + Translator.translate("Monotoniczno\u015b\u0107") + ", " + Translator.translate("Nier\u00f3wno\u015bci") + ", " + Translator.translate("Odleg\u0142o\u015b\u0107 punktu od prostej") + ", " + Translator.translate("Prosta prostopad\u0142a") + ", " + Translator.translate("Prosta r\u00f3wnoleg\u0142a"), DefaultLinks.class, -1, Color.rgb(39, 52, 139), SolverType.LinearFunction.ordinal(), false);
        entry.setDisplayName(Translator.translate("Funkcja liniowa"));
        // Extra search terms go in through addTerm; these three phrases also appear in the
        // description string built above.
        entry.addTerm(Translator.translate("Odleg\u0142o\u015b\u0107 punktu od prostej"));
        entry.addTerm(Translator.translate("Prosta prostopad\u0142a"));
        entry.addTerm(Translator.translate("Prosta r\u00f3wnoleg\u0142a"));
        entry.setText(solverName);
        this.entries.add(entry);

        // The final argument !available is true only while the provider reports the
        // linear-function solver as unavailable.
        entry = new SearchEntry(LineEquation.LineForm.General.ordinal(), Translator.translate("Posta\u0107 og\u00f3lna"), Translator.translate("Ax + By + C = 0") + ", " + Translator.translate("Wykres funkcji") + ", " + Translator.translate("Odleg\u0142o\u015b\u0107 punktu od prostej") + ", " + Translator.translate("Pierwiastki") + ", " + Translator.translate("Monotoniczno\u015b\u0107") + ", " + Translator.translate("Nier\u00f3wno\u015bci") + ", " + Translator.translate("Prosta prostopad\u0142a") + ", " + Translator.translate("Prosta r\u00f3wnoleg\u0142a"), DefaultLinks.class, -1, Color.rgb(0, 111, 87), SolverType.LinearFunction.ordinal(), !available);
        entry.setDisplayName(Translator.translate("Funkcja liniowa"));
        entry.addTerm(Translator.translate("Odleg\u0142o\u015b\u0107 punktu od prostej"));
        entry.addTerm(Translator.translate("Prosta prostopad\u0142a"));
        entry.addTerm(Translator.translate("Prosta r\u00f3wnoleg\u0142a"));
        entry.setText(solverName);
        this.entries.add(entry);

        entry = new SearchEntry(LineEquation.LineForm.TwoPoints.ordinal(), Translator.translate("Dwa punkty"), Translator.translate("A = (x1, y1), B = (x2, y2)") + ", " + Translator.translate("Wykres funkcji") + ", " + Translator.translate("Odleg\u0142o\u015b\u0107 mi\u0119dzy dwoma punktami") + ", " + Translator.translate("\u015arodek odcinka"), DefaultLinks.class, -1, Color.rgb(55, 214, 179), SolverType.LinearFunction.ordinal(), !available);
        entry.setDisplayName(Translator.translate("Funkcja liniowa"));
        entry.addTerm(Translator.translate("Odleg\u0142o\u015b\u0107 mi\u0119dzy dwoma punktami"));
        entry.addTerm(Translator.translate("\u015arodek odcinka"));
        // This term does not appear in this entry's description string, so it reaches the entry
        // only through addTerm.
        entry.addTerm(Translator.translate("\u015aymetralna odcinka"));
        entry.setText(solverName);
        this.entries.add(entry);

        // The free-form entry gets no addTerm calls; it has only its title and description.
        entry = new SearchEntry(LineEquation.LineForm.FreeForm.ordinal(), Translator.translate("Posta\u0107 dowolna"), Translator.translate("f(x) = ax - bx + c - d") + ", " + Translator.translate("Wykres funkcji") + ", " + Translator.translate("Odleg\u0142o\u015b\u0107 punktu od prostej") + ", " + Translator.translate("Pierwiastki") + ", " + Translator.translate("Monotoniczno\u015b\u0107") + ", " + Translator.translate("Nier\u00f3wno\u015bci") + ", " + Translator.translate("Prosta prostopad\u0142a") + ", " + Translator.translate("Prosta r\u00f3wnoleg\u0142a"), DefaultLinks.class, -1, Color.rgb(181, 30, 30), SolverType.LinearFunction.ordinal(), !available);
        // With ids null, or holding other codes but not FreeForm's ordinal, the entry is flagged
        // new; if ids contains that ordinal, it is left as it is.
        if ((ids == null) || !ids.contains(entry.getCode())) {
            entry.setNew(true);
        }
        entry.setDisplayName(Translator.translate("Funkcja liniowa"));
        entry.setText(solverName);
        this.entries.add(entry);
    }


}
