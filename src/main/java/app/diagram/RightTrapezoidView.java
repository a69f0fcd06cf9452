package app.diagram;

import android.content.Context;

import app.triangle.ExpressionSource;

/**
 * A trapezoid whose arm c stands at right angles to the bases, so c is as long as the height and
 * α is a right angle.
 */
public class RightTrapezoidView extends TrapezoidView {

    public RightTrapezoidView(Context context, ExpressionSource values) {
        super(context, values);
        left = 0;
        right = 0.35f;
    }
}
