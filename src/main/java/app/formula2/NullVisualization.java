/*
 * A visualization slot that shows nothing: binding, listener and selection calls do nothing, it
 * reports itself inactive with no view and id 0, and isReady returns null.
 */
package app.formula2;

import android.view.View;
import app.calc.panel.IndexProvider;
import app.calc.panel.VisualizationClickListener;
import app.calc.panel.VisualizationSlot;
import app.core.FormulaModel;

public class NullVisualization implements VisualizationSlot {
    @Override
    public Boolean isReady() {
        return null;
    }

    @Override
    public void bindIndex(IndexProvider provider) {

    }

    @Override
    public void bindController(FormulaModel controller) {

    }

    @Override
    public boolean isActive() {
        // With false here, FormulaPresenter.isEmpty reports false for this slot.
        return false;
    }

    @Override
    public int getUniqueId() {
        return 0;
    }

    @Override
    public View getView() {
        return null;
    }

    @Override
    public void setOnVisualizationClickListener(VisualizationClickListener listener) {

    }

    @Override
    public void setSelectedVariable(int id) {

    }
}
