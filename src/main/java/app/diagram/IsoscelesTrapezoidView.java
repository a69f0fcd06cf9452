package app.diagram;

import android.content.Context;

import app.triangle.ExpressionSource;

/**
 * A trapezoid with equal arms c and equal angles α at the longer base; its solver names one
 * diagonal d₁ and one segment x.
 */
public class IsoscelesTrapezoidView extends TrapezoidView {

    public IsoscelesTrapezoidView(Context context, ExpressionSource values) {
        super(context, values);
        right = left;
        armD = "c";
        beta = "\u03B1";
        diagonal2 = null;
        segmentY = null;
    }
}
