package quadratic.presentation;

import android.content.Context;

import app.circle.QuadraticSolver;
import app.formula2.BaseItemModel;

public class QuadraticPresenter extends BaseItemModel {

    public QuadraticPresenter(QuadraticSolver.FormType formType, Context context) {
        // The engine is assigned first, so the items are built for this form.
        engine = new QuadraticSolver(formType);
        buildItems();
    }
}
