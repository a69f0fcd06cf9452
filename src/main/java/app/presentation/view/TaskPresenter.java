/*
 * A BaseItemModel whose engine is a new LineEquation for the given form, assigned before
 * buildItems runs.
 */
package app.presentation.view;

import android.content.Context;

import app.circle.LineEquation;
import app.formula2.BaseItemModel;

public class TaskPresenter extends BaseItemModel  {

    public TaskPresenter(LineEquation.LineForm lineForm, Context context) {
        engine = new LineEquation(lineForm);
        buildItems();
    }

}
