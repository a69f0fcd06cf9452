/*
 * Item model for one LCM or GCD operation: the constructor installs an LcmGcdCalculator as the
 * engine, then calls buildItems.
 */
package app.factory.holder;

import android.content.Context;

import app.circle.LcmGcdCalculator;
import app.formula2.BaseItemModel;

public class RuleHolder extends BaseItemModel {

    public RuleHolder(LcmGcdCalculator.Operation operation, Context context)
    {
        this.engine = new LcmGcdCalculator(operation);
        buildItems();
    }

}
