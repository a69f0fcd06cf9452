/*
 * Creates the item presenter for a formula model as a NoCheckView, which hides labels.
 */
package app.visualization;

import app.core.FormulaModel;
import app.formulas.FormulaData;
import app.visualization.plain.NoCheckView;

public class PresenterFactory {

    public FormulaData createItemView(FormulaModel var) {
        return new NoCheckView(var);
    }
}
