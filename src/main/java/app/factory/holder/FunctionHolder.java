package app.factory.holder;

import android.content.Context;

import app.circle.EquationActivity;
import app.circle.EquationKind;
import app.core.Relation;
import app.formula2.BaseItemModel;

public class FunctionHolder extends BaseItemModel {

    public FunctionHolder(EquationKind kind, Context context)
    {
        // The relation is fixed to GreaterThanOrEqual for every kind.
        this.engine = new EquationActivity(kind, Relation.GreaterThanOrEqual);
        buildItems();
    }

}
