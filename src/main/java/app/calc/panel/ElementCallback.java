/*
 * Callback that receives a single FormulaModel element.
 */
package app.calc.panel;

import app.core.FormulaModel;

public interface ElementCallback {
    void onElement(FormulaModel element);
}
