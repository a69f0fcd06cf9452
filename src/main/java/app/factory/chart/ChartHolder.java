/*
 * Adds nothing to ColoredItemList beyond passing the task model to its constructor.
 */
package app.factory.chart;

import app.core.FormulaModel;
import app.formula2.ColoredItemList;

public class ChartHolder extends ColoredItemList {

    public ChartHolder(FormulaModel task)
    {
        super(task);
    }

}
