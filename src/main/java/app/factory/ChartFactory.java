/*
 * Wraps the model in a ChartHolder and hands it back typed only as FormulaData.
 */
package app.factory;

import app.formulas.FormulaData;
import app.core.FormulaModel;
import app.factory.chart.ChartHolder;

public class ChartFactory {

    public FormulaData create(FormulaModel model)
    {
        FormulaData chart = new ChartHolder(model);
        return chart;
    }
}
