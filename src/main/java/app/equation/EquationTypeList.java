/*
 * Registers search entries for the circle-equation solver, one for each equation form (standard,
 * general, tangent), in that fixed order, in the inherited entries list. Each entry opens
 * EquationActivity with the form's ordinal as its id and the CircleEquation ordinal as its group,
 * matching getGroupId. The standard entry is built with a final flag of false. The other two
 * entries get the negation of the CircleEquation entitlement, so only they change with whether
 * that solver is enabled.
 */
package app.equation;

import android.graphics.Color;

import app.circle.ConicFigure;
import app.entitlement.AppPreferences;
import app.entitlement.SolverTitles;
import app.entitlement.SolverType;
import app.i18n.Translator;
import app.formula.EquationActivity;
import search.index.BaseEntryGroup;
import search.index.SearchEntry;

public class EquationTypeList extends BaseEntryGroup {

    @Override
    public boolean isExpanded() {
        // Expansion is decided by the entitlement for the LinearFunction solver type.
        return AppPreferences.getProvider().isEnabledFor(SolverType.LinearFunction);
    }

    @Override
    public int getGroupId() {
        return SolverType.CircleEquation.ordinal();
    }

    @Override
    protected void populate() {
        // Read once and reused for both gated entries below; when the solver is disabled this is
        // false and those entries receive true as their last argument.
        boolean isEnabled = AppPreferences.getProvider().isEnabledFor(SolverType.CircleEquation);
        String title = SolverTitles.getTitle(SolverType.CircleEquation);

        // The subtitle joins three translated labels with commas; each entry passes -1 and its own
        // colour in the same positions.
        SearchEntry item = new SearchEntry(ConicFigure.EquationForm.Standard.ordinal(),
                ConicFigure.formTitle(ConicFigure.EquationForm.Standard),
                Translator.translate("Środek okręgu") + ", " + Translator.translate("Promień") + ", " + Translator.translate("Średnica"),
                EquationActivity.class,
                -1,
                Color.rgb(39,52,139),
                SolverType.CircleEquation.ordinal(),
                false);
        // All three entries share this display name and the solver title as text, so they differ
        // only in id, form title, subtitle, colour and the final flag.
        item.setDisplayName(Translator.translate("Równanie okręgu"));
        item.setText(title);
        entries.add(item);


        item = new SearchEntry(ConicFigure.EquationForm.General.ordinal(),
                ConicFigure.formTitle(ConicFigure.EquationForm.General),
                Translator.translate("Współczynnik") + " I, "+ Translator.translate("Współczynnik") + " II, " + Translator.translate("Współczynnik") + " III",
                EquationActivity.class,
                -1,
                Color.rgb(0,111,87),
                SolverType.CircleEquation.ordinal(),
                !isEnabled);
        item.setDisplayName(Translator.translate("Równanie okręgu"));
        item.setText(title);
        entries.add(item);

        item = new SearchEntry(ConicFigure.EquationForm.Tangent.ordinal(),
                ConicFigure.formTitle(ConicFigure.EquationForm.Tangent),
                Translator.translate("Równanie stycznej przechodzącej przez punkt"),
                EquationActivity.class,
                -1,
                Color.rgb(55,214,179),
                SolverType.CircleEquation.ordinal(),
                !isEnabled);
        item.setDisplayName(Translator.translate("Równanie okręgu"));
        item.setText(title);
        entries.add(item);
    }
}
