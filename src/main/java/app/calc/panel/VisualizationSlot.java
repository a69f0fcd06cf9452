/*
 * Declares a slot backed by an Android View that is bound to an IndexProvider and a FormulaModel,
 * with readiness, active state, a unique id, a click listener and a selected variable id.
 */
package app.calc.panel;

import android.view.View;

import app.core.FormulaModel;

public interface VisualizationSlot {
    Boolean isReady();

    void bindIndex(IndexProvider index);

    void bindController(FormulaModel controller);

    boolean isActive();

    int getUniqueId();

    View getView();

    void setOnVisualizationClickListener(VisualizationClickListener listener);

    void setSelectedVariable(int variableId);
}
