package app.core2;

import android.content.Context;

import app.circle.LinearSystem;
import app.formula.FormulaActivity;
import app.formula.FormulaListController;

/**
 * The formulas of linear systems: the determinant pages for two and three unknowns.
 */
public class FormulasActivity extends FormulaActivity {

    @Override
    protected FormulaListController createController(Context context) {
        return new FormulaListController(context, new LinearSystem(false));
    }
}
