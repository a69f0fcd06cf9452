package quadratic.formulas;

import app.core.FormulaModel;
import app.formula2.ColoredItemList;
import app.formulas.FormulaData;

/**
 * The formulas of the quadratic function: its extra nodes, one coloured group each.
 */
public class QuadraticFunctionGroup {

    public FormulaData create(FormulaModel model) {
        return new ColoredItemList(model);
    }
}
