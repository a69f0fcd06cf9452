/*
 * Receives either a reset or a list of selected Integer ids.
 */
package app.calc.panel;

import java.util.List;

public interface SelectionHandler {
    void reset();

    void setSelection(List<Integer> selectedVariables);
}
