/*
 * Registers the search entries of the equations and inequations solver: one for first and second
 * grade equations and inequations, and one for equations with a parameter. Each entry's id is an
 * EquationKind ordinal. Each entry opens PresentationActivity2, uses the solver's title as its
 * text, and gets extra search terms through addTerm.
 */
package app.topics.core;

import android.graphics.Color;

import app.circle.EquationKind;
import app.entitlement.AppPreferences;
import app.entitlement.SolverType;
import app.entitlement.SolverTitles;
import app.i18n.Translator;
import app.presentation2.PresentationActivity2;
import search.index.BaseEntryGroup;
import search.index.SearchEntry;

public class EquationsTopic extends BaseEntryGroup {

    @Override
    public int getGroupId()
    {
        return SolverType.EquationsAndInequations.ordinal();
    }

    @Override
    protected void populate()
    {
        // Read once per populate call; when the solver is not enabled, the parameter entry gets
        // true as its last constructor argument.
        boolean expandedMode = AppPreferences.getProvider().isSolverEnabled(SolverType.EquationsAndInequations);

        String term = SolverTitles.getTitle(SolverType.EquationsAndInequations);


        // The third argument joins four translated names into one string, separated by ", ".
        SearchEntry item = new SearchEntry(EquationKind.FirstAndSecondGrade.ordinal(), Translator.translate("Równania i nierówności"), Translator.translate("Równanie kwadratowe") + ", " + Translator.translate("Równanie liniowe") + ", " +
                Translator.translate("Nierówność kwadratowa") + ", " + Translator.translate("Nierówność liniowa"), PresentationActivity2.class, -1, Color.parseColor("#66BB6A"), SolverType.EquationsAndInequations.ordinal(), Boolean.valueOf(false));
        item.setDisplayName(Translator.translate("Równania i nierówności"));
        item.setText(term);
        item.addTerm(Translator.translate("Równania"));
        item.addTerm(Translator.translate("Równanie kwadratowe"));
        item.addTerm(Translator.translate("Równanie liniowe"));
        item.addTerm(Translator.translate("Nierówność kwadratowa"));
        item.addTerm(Translator.translate("Nierówność liniowa"));
        item.addTerm(Translator.translate("Nierówności"));
        this.entries.add(item);

        // Boolean.valueOf(!expandedMode) is the only entry argument that depends on the solver
        // setting; the first entry always passes false.
        item = new SearchEntry(EquationKind.FirstAndSecondGradeWithParameter.ordinal(), Translator.translate("Równania z parametrem"), Translator.translate("Równanie kwadratowe") + ", " + Translator.translate("Równanie liniowe"), PresentationActivity2.class, -1, Color.parseColor("#B39DDB"), SolverType.EquationsAndInequations.ordinal(), Boolean.valueOf(!expandedMode));
        item.setDisplayName(Translator.translate("Równania"));
        item.setText(term);
        item.addTerm(Translator.translate("Równanie kwadratowe"));
        item.addTerm(Translator.translate("Równanie liniowe"));
        this.entries.add(item);
    }

    @Override
    public boolean isExpanded()
    {
        // Always true, whatever the solver setting.
        return true;
    }
}
