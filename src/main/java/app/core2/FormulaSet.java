package app.core2;

import android.content.Context;

import app.core.expr.MathUtils;
import app.view.DrawingParams;
import app.view.DrawingView;

/**
 * The graph of a system of two linear equations: the lines y = a1·x + b1 and y = a2·x + b2 (x = b
 * for a line whose slope is not finite) and the point where they meet.
 */
public class FormulaSet extends DrawingView {

    public FormulaSet(Context context, double a1, double b1, double a2, double b2) {
        super(context, lines(a1, b1, a2, b2));
    }

    /**
     * Centred on the common point; parallel lines are centred on the origin and have none.
     */
    private static DrawingParams lines(double a1, double b1, double a2, double b2) {
        double x;
        double y;
        if (MathUtils.isOverflow(a1)) {
            x = b1;
            y = a2 * x + b2;
        } else if (MathUtils.isOverflow(a2)) {
            x = b2;
            y = a1 * x + b1;
        } else {
            x = (b2 - b1) / (a1 - a2);
            y = a1 * x + b1;
        }
        DrawingParams params;
        if (MathUtils.isOverflow(x) || MathUtils.isOverflow(y)) {
            params = new DrawingParams(0, 0, 0);
        } else {
            params = new DrawingParams(x, y, 0);
            params.setPointAX(x);
            params.setPointAY(y);
        }
        params.setLine1A(a1);
        params.setLine1B(b1);
        params.setLine2A(a2);
        params.setLine2B(b2);
        return params;
    }
}
