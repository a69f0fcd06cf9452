/*
 * Builds the item model for one equation form. It assigns the inherited engine a new ConicFigure
 * backed by a new CircleSolver, then calls buildItems once the engine is in place.
 */
package app.visualization.view;

import android.content.Context;

import app.circle.ConicFigure;
import app.triangle.CircleSolver;
import app.formula2.BaseItemModel;

public class VisualizationPresenter extends BaseItemModel {


    public VisualizationPresenter(ConicFigure.EquationForm form, Context context) {
        engine = new ConicFigure(form, new CircleSolver());
        buildItems();
    }

    
}
