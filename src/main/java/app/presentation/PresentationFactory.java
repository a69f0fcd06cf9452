package app.presentation;

import app.core.CylinderVariable;
import app.core.data.FormulaData;

import app.presentation.fixed.FixedPresentation;

public class PresentationFactory  {

    /**
     * Every variable gets the same non-collapsible presentation, with no type check.
     */
    public FormulaData createPresentation(CylinderVariable variable) {
        return new FixedPresentation(variable);
    }

}
