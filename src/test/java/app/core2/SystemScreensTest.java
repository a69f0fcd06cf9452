/*
 * Drives the linear-system screen under Robolectric. The helper taps an equation's line in the
 * equations panel and types its three numbers key by key. The solver's results are then read back.
 * Each method button is clicked to open its solution screen, and for the graphical method the
 * graph screen as well.
 */
package app.core2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.Button;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.circle.LinearSystem;
import app.circle.SystemSlot;
import app.presentation2.Screens;
import equations.menu.EquationsMenu;

@RunWith(RobolectricTestRunner.class)
public class SystemScreensTest {

    @Before
    public void start() {
        // Runs Screens.start before each test, ahead of opening any screen.
        Screens.start();
    }

    /**
     * The child clicked is equation − 1, because equations are numbered from 1 and the panel's
     * children from 0.
     */
    private static void type(PresentationActivity2 screen, int equation, long x, long y, long constant) {
        // The equations panel's line opens that equation's coefficients.
        ((ViewGroup) ((app.view2.SolverPanel) screen.presenter.getEquationsView()).getContent()).getChildAt(equation - 1).performClick();
        SystemSlot[] slots = equation == 1 ? new SystemSlot[]{SystemSlot.CoefficientX1, SystemSlot.CoefficientY1, SystemSlot.Constant1}
                : new SystemSlot[]{SystemSlot.CoefficientX2, SystemSlot.CoefficientY2, SystemSlot.Constant2};
        long[] values = {x, y, constant};
        // Splitting at each position except the start gives one key per character, so −1 is typed
        // as "-" then "1".
        for (int i = 0; i < 3; i++)
            Screens.type(screen, slots[i].ordinal(), Long.toString(values[i]).split("(?!^)"));
    }

    @Test
    public void eachMethodSolvesTheSystem() {
        PresentationActivity2 screen = Screens.open(Screens.tile(new EquationsMenu(), 0));
        // x + y = 3 and x − y = 1 give x = 2 and y = 1.
        type(screen, 1, 1, 1, 3);
        type(screen, 2, 1, -1, 1);
        LinearSystem system = (LinearSystem) screen.presenter.getSolver();
        assertEquals(2, system.getResultX().getValue(), 0);
        assertEquals(1, system.getResultY().getValue(), 0);
        for (Button method : screen.presenter.getButtons()) {
            method.performClick();
            // Each click must have started a solution activity, which Robolectric records instead
            // of showing.
            Intent steps = shadowOf(screen).getNextStartedActivity();
            SolutionActivity solution = Screens.open(steps);
            int lines = solution.solutionPanel.getStepViews().get(0).getContent().getChildCount();
            // The first step view must hold more than two lines; the message names the method and
            // the count.
            assertTrue(method.getText() + ": " + lines, lines > 2);
            if (steps.getBooleanExtra("ShowGraph", false)) {
                // The graphical method's graph shows y = −x + 3 and y = x − 1.
                solution.solutionPanel.getGraphButton().performClick();
                BaseDiagramView graph = Screens.open(shadowOf(solution).getNextStartedActivity());
                assertTrue(Screens.find(graph.getWindow().getDecorView(), FormulaSet.class) != null);
                // The graph extras carry the slopes: y = −x + 3 gives −1 and y = x − 1 gives 1.
                assertEquals(-1, steps.getDoubleExtra("A1", 0), 0);
                assertEquals(1, steps.getDoubleExtra("A2", 0), 0);
            }
        }
    }
}
