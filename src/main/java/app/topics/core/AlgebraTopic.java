package app.topics.core;

import android.graphics.Color;

import app.circle.LcmGcdCalculator;
import app.entitlement.SolverType;
import app.entitlement.SolverTitles;
import app.i18n.Translator;
import app.presentation2.PresentationActivity2;
import search.index.BaseEntryGroup;
import search.index.SearchEntry;

/**
 * Search entries for LCM and GCD. The ids are Operation ordinals, the same values AlgebraMenu
 * sends as TaskType, so the enum order must stay stable.
 */
public class AlgebraTopic extends BaseEntryGroup {

    @Override
    public int getGroupId()
    {
        return SolverType.Algebra.ordinal();
    }

    @Override
    protected void populate()
    {
        String term = SolverTitles.getTitle(SolverType.Algebra);
        // Its colour matches the LCM tile in AlgebraMenu.
        SearchEntry item = new SearchEntry(LcmGcdCalculator.Operation.Lcm.ordinal(), Translator.translate("Najmniejsza wspólna wielokrotność"), Translator.translate("NWW"), PresentationActivity2.class, -1, Color.rgb(0, 160, 219), SolverType.Algebra.ordinal(), Boolean.valueOf(false));
        item.setText(term);
        this.entries.add(item);

        item = new SearchEntry(LcmGcdCalculator.Operation.Gcd.ordinal(), Translator.translate("Największy wspólny dzielnik"), Translator.translate("NWD"), PresentationActivity2.class, -1, Color.rgb(0, 111, 87), SolverType.Algebra.ordinal(), Boolean.valueOf(false));
        item.setText(term);
        this.entries.add(item);
    }

    @Override
    public boolean isExpanded()
    {
        // Always reported as expanded.
        return true;
    }
}
