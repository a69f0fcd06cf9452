package app.factory.holder;

import android.content.Context;

import app.circle.EquationActivity;
import app.circle.EquationKind;
import app.core.Relation;
import app.formula2.BaseItemModel;
import app.grid.FieldModel;

public class FunctionHolder extends BaseItemModel {

    /** The model's first cell: the whole relation, e.g. 2x − 4 > 0. */
    private static final int RELATION = 0;

    public FunctionHolder(EquationKind kind, Context context)
    {
        // The relation starts as GreaterThanOrEqual; the typed relation sets its own.
        this.engine = new EquationActivity(kind, Relation.GreaterThanOrEqual);
        buildItems();
        addRelationRow();
    }

    /**
     * The relation cell is locked, so buildItems gives it no plain row. It is typed as one row,
     * both sides and the relation sign, which the presenter splits and hands to checkRelation; the
     * sides and the solution rows then show what it found. The relation row comes first and is
     * selected.
     */
    private void addRelationRow()
    {
        FieldModel relation = new FieldModel(this.options.getHints(RELATION), new String[]{""}, RELATION,
                false, null, this.engine.getLabel(RELATION));
        relation.setVisibleFlag(true);
        relation.tokenize("");
        this.items.add(0, relation);
        this.addVariable(relation);
    }
}
