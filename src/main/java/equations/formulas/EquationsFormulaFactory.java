package equations.formulas;

import app.core.FormulaModel;
import app.formula2.ColoredItemList;
import app.formulas.FormulaData;

/**
 * The formulas of equations and inequalities: the model's extra nodes, one coloured group each.
 */
public class EquationsFormulaFactory {

    public FormulaData create(FormulaModel model) {
        return new ColoredItemList(model);
    }
}
