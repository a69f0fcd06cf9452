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
     * The relation cell is locked, so buildItems gives it no row. It is typed as the card's one
     * main row, both sides and the relation sign, which the presenter splits and hands to
     * checkRelation; its solution opens from the row. The sides and the solution cells carry no
     * label, so they get no row: with no extra rows the keyboard offers the relation keys.
     */
    private void addRelationRow()
    {
        FieldModel relation = new FieldModel(this.options.getHints(RELATION), new String[]{""}, RELATION,
                false, null, this.engine.getLabel(RELATION));
        relation.setVisibleFlag(true);
        // A calculation row as buildItems makes it: marked done, so it still takes keys once the
        // complete relation has made it Calculated.
        relation.setDone();
        relation.tokenize("");
        this.items.clear();
        this.calculatedItems.add(relation);
        this.addVariable(relation);
    }
}
