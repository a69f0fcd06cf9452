/*
 * Pairs a UnitSettingsList model, built from the cone parameter and context, with a UnitItemScreen
 * presenter that gets no view slot; createPresenter builds the model first.
 */
package app.formula2;

import android.content.Context;

import app.calc.panel.VariableManager;
import app.calc.panel.VisualizationPanel;
import sequences.ui.formula.ConeParam;
import app.units.UnitItemScreen;
import app.units.UnitSettingsList;

public class ModelFactory {


    private VariableManager createModel(ConeParam kind, Context context) {


        return new UnitSettingsList(kind, context);

    }


    public  VisualizationPanel createPresenter(ConeParam kind, Context context) {

        VariableManager manager = createModel(kind, context);
        return new UnitItemScreen(null, manager, context);
    }
}
