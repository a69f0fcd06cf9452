/*
 * Checks the two drawing paths. GraphItemFactory turns a circle figure into a VariablePanel whose
 * view is a DrawingView, or no view at all while the radius is unknown. The test then reads the
 * drawing's parameters: the radius, the point and both tangent lines. GraphActivity builds a
 * GraphView from the A and B extras of its intent. The views are measured, laid out and drawn on a
 * bitmap; those steps pass as long as none of them throws.
 */
package app.visualization;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.circle.CircleVariable;
import app.circle.ConicFigure;
import app.core.expr.RationalExpr;
import app.formula.GraphActivity;
import app.formula.GraphView;
import app.presentation2.Screens;
import app.triangle.CircleSolver;
import app.ui.variables.VariablePanel;
import app.view.DrawingParams;
import app.view.DrawingView;

/**
 * The drawings: the circle's card solution draws the circle, the point and its tangents; the line's
 * graph screen plots y = A·x + B from its extras.
 */
@RunWith(RobolectricTestRunner.class)
public class DrawingsTest {

    @Before
    public void start() {
        // Each test starts after Screens.start(); the graph screen test then opens and searches
        // its activity through Screens.
        Screens.start();
    }

    /**
     * The view is measured at exactly 400 by 300, laid out at that size and drawn into a bitmap of
     * the same size; there is no assertion on the pixels.
     */
    private static void draw(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 400, 300);
        view.draw(new Canvas(Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888)));
    }

    @Test
    public void theCircleWithTheTangentsFromAPoint() {
        // The fixture is the unit circle with the tangents from the point (2, 0).
        ConicFigure circle = app.circle.ConicFigureTest.unitCircleTangentsThrough2And0();
        // The card's solution (a tap on the card) shows the drawing above the steps.
        VariablePanel solution = new GraphItemFactory().createGraphItem(RuntimeEnvironment.getApplication(), circle, -1);
        DrawingView drawing = (DrawingView) solution.getView();
        DrawingParams params = drawing.getParams();
        assertEquals(1, params.getR(), 0);
        assertEquals(2, params.getPointAX(), 0);
        // y = ∓(√3/3)(x − 2): both tangents pass through the point.
        assertEquals(0, Math.abs(params.getLine1A()) - Math.sqrt(3) / 3, 1e-9);
        assertEquals(-params.getLine1A(), params.getLine2A(), 1e-9);
        // A line y = A·x + B through (2, 0) has 2A + B = 0; with A = √3/3, B ≈ −1.155.
        assertEquals(0, params.getLine1A() * 2 + params.getLine1B(), 1e-9);
        // A drawn circle comes with more than five options.
        assertTrue(solution.getOptions().size() > 5);
        draw(drawing);
    }

    @Test
    public void aCircleWithoutItsRadiusIsNotDrawn() {
        ConicFigure circle = new ConicFigure(ConicFigure.EquationForm.Standard, new CircleSolver());
        // Only coefficient A is given, so the radius is unknown.
        circle.validateCell(CircleVariable.CoefficientA.ordinal(), new RationalExpr(2L));
        VariablePanel solution = new GraphItemFactory().createGraphItem(RuntimeEnvironment.getApplication(), circle, -1);
        assertEquals(null, solution.getView());
        assertTrue(solution.getOptions().isEmpty());
    }

    @Test
    public void theTangentCardDrawsTheCircleBeforeThePointIsTyped() {
        // In the tangent form, the centre (0, 0) and the radius 1 are enough for a DrawingView,
        // though no point has been typed.
        ConicFigure circle = new ConicFigure(ConicFigure.EquationForm.Tangent, new CircleSolver());
        circle.validateCell(CircleVariable.CoefficientA.ordinal(), new RationalExpr(0L));
        circle.validateCell(CircleVariable.CoefficientB.ordinal(), new RationalExpr(0L));
        circle.validateCell(CircleVariable.Radius.ordinal(), new RationalExpr(1L));
        VariablePanel solution = new GraphItemFactory().createGraphItem(RuntimeEnvironment.getApplication(), circle, -1);
        DrawingParams params = ((DrawingView) solution.getView()).getParams();
        assertEquals(1, params.getR(), 0);
    }

    @Test
    public void theLineGraphFromItsExtras() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GraphActivity.class);
        // The extras are doubles: slope A = 2 and intercept B = 1, so the line is y = 2x + 1.
        intent.putExtra("A", 2.0);
        intent.putExtra("B", 1.0);
        GraphActivity screen = Screens.open(intent);
        // The GraphView is searched for under the screen's decor view, whatever layout holds it.
        GraphView graph = Screens.find(screen.getWindow().getDecorView(), GraphView.class);
        assertTrue(graph != null);
        draw(graph);
    }

    @Test
    public void theLineGraphInAShortStrip() {
        // The constructor takes A and B directly, and the strip is only 60 pixels high; the test
        // passes if measuring, layout and drawing at that height do not throw.
        GraphView graph = new GraphView(RuntimeEnvironment.getApplication(), 2.0, 1.0);
        graph.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(60, View.MeasureSpec.EXACTLY));
        graph.layout(0, 0, 400, 60);
        graph.draw(new Canvas(Bitmap.createBitmap(400, 60, Bitmap.Config.ARGB_8888)));
    }
}
