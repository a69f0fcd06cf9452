/*
 * Draws a number line for a solution log row. setup creates the painter once, setData stores the
 * data, and onDraw casts that data to NumberLineData and hands its two roots, leading coefficient
 * and relation to the painter, together with the view's current size.
 */
package app.solution.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.view.View;

import NaN.ExpressionPresentation.ExpressionDrawer;

import app.numberline.NumberLinePainter;

import app.core.DataSource;
import app.numberline.NumberLineData;

import java.util.ArrayList;

public class GraphView extends View {
    private boolean initialized;
    private NumberLinePainter renderer;
    DataSource data;

    public GraphView(Context context) {
        super(context);
        setBackgroundColor(0xffffffff);
    }

    public void setup(ArrayList list) {
        // The flag keeps a recycled row from rebuilding its painter on every bind.
        if (!initialized) {
            renderer=new NumberLinePainter();
            renderer.setup(new ExpressionDrawer(getContext(),this), 0xffffffff);
        }
        initialized = true;
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // setup must have run before the first draw, or renderer is null. The data must be a
        // NumberLineData, or the cast throws ClassCastException.
        renderer.drawNumberLine(canvas,getWidth(),getHeight(),((NumberLineData)data).getFirstRoot(),((NumberLineData)data).getSecondRoot(),((NumberLineData)data).getLeadingCoefficient(),((NumberLineData)data).getRelation());
    }

    public void setData(DataSource data) {
        this.data = data;
    }



}
