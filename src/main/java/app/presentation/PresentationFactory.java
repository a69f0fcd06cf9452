/*
 * Wraps any formula model in a FixedPresentation, which shows its items without labels.
 */
package app.presentation;

import app.core.FormulaModel;
import app.formulas.FormulaData;

import app.presentation.fixed.FixedPresentation;

public class PresentationFactory  {

    public FormulaData createPresentation(FormulaModel variable) {
        return new FixedPresentation(variable);
    }

}
