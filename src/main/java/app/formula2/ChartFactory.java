/*
 * Wraps the given formula model in a BasicScreen and returns it as FormulaData.
 */
package app.formula2;

import app.core.FormulaModel;
import app.formulas.FormulaData;
import app.screens2.BasicScreen;

public class ChartFactory {

    public FormulaData create(FormulaModel controller) {

        return new BasicScreen(controller);
    }
}
