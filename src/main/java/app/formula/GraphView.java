/*
 * A View that draws a fixed line on the theme's primary colour. The constructor stores the slope
 * and intercept and creates one GraphRenderer, and each onDraw passes the current width and
 * height, so the scale is recomputed for the view's size.
 */
package app.formula;

import android.content.Context;
import android.graphics.Canvas;
import android.view.View;
import app.core.Theme;

public class GraphView extends View
{
    private GraphRenderer renderer;
    private double slope;
    private double intercept;

    public GraphView(Context context, double slope, double intercept)
    {
        super(context);
        this.slope = slope;
        this.intercept = intercept;
        initRenderer();
        this.setBackgroundColor(Theme.primaryColor);
    }

    private void initRenderer()
    {
        this.renderer = new GraphRenderer();
        this.renderer.initialize();
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);
        renderer.drawGrid(
            canvas,
            this.getWidth(),
            this.getHeight(),
            this.slope,
            this.intercept);
    }
}
