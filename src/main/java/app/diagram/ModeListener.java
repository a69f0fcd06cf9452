/*
 * Four callbacks report a changed formula set, shape type, index or toggle state.
 */
package app.diagram;

import app.triangle.ShapeType;

public interface ModeListener {

    void onValueChanged(FormulaSet formulaSet);
    void onStateChanged(ShapeType figureType);
    void onIndexChanged(int index);
    void onToggled(boolean enabled);
}
