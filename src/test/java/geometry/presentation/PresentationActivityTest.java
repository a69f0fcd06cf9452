/*
 * Opens a figure's PresentationActivity the way the figure menu does and checks it holds one drawn
 * diagram and four SolverPanels. The test types values through the activity's own views: keys in
 * the bottom area, parameter rows in the main area. It then reads results from the presentation's
 * page-state rows. Each tap drains the main looper, so the computed rows are current before they
 * are read.
 */
package geometry.presentation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.diagram.ShapeContainer;
import app.grid.FieldModel;
import app.res.shapes.ShapeViewIds;
import app.triangle.ShapeType;
import app.view2.SolverPanel;
import nan.mathstudio.step.NewMainActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/**
 * A figure's task screen, opened after the program's start the way the figure menu opens it: it
 * shows the diagram and the panels, and values typed on its keyboard give the other quantities.
 */
@RunWith(RobolectricTestRunner.class)
public class PresentationActivityTest {

    private static PresentationActivity open(ShapeType figure) {
        // The main activity is built first, before the figure's screen is opened.
        Robolectric.buildActivity(NewMainActivity.class).setup();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PresentationActivity.class)
                .putExtra("TaskType", figure.ordinal());
        // visible() lays the views out, which the diagram's height check needs.
        return Robolectric.buildActivity(PresentationActivity.class, intent).setup().visible().get();
    }

    /**
     * Depth first and in pre-order, starting with the root itself; matches go into the given list,
     * which is also returned, so callers can pass a fresh list and take the result.
     */
    public static <T> List<T> find(View view, Class<T> type, List<T> found) {
        if (type.isInstance(view)) {
            found.add(type.cast(view));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                find(((ViewGroup) view).getChildAt(i), type, found);
            }
        }
        return found;
    }

    /** Taps the shown text (a key, or a parameter's "symbol = "), as a finger reaches its row. */
    private static void tap(PresentationActivity screen, int area, String text) {
        // Only the first shown TextView whose text matches exactly is tapped; the click goes to
        // the nearest ancestor with a listener, since the text itself usually has none, and an
        // AssertionError reports a text that is not on screen.
        for (TextView view : find(screen.findViewById(area), TextView.class, new ArrayList<TextView>())) {
            if (view.isShown() && view.getText().toString().equals(text)) {
                View target = view;
                while (!target.hasOnClickListeners()) {
                    target = (View) target.getParent();
                }
                target.performClick();
                // Idling runs the work the click posted, so the next tap or read sees its results.
                ShadowLooper.idleMainLooper();
                return;
            }
        }
        throw new AssertionError("no " + text);
    }

    private static String shown(PresentationActivity screen, String symbol) {
        // A result is found by the row's hint equal to the symbol, and its tag pieces are joined
        // into one string.
        for (FieldModel row : screen.presentation.getPageState().getRows()) {
            if (symbol.equals(row.getHint())) {
                return String.join("", row.getTags());
            }
        }
        throw new AssertionError("no " + symbol);
    }

    /** The diagram, drawn at its height, and the parameter, formula, data and solution panels. */
    private static void assertPanels(PresentationActivity screen) {
        View main = screen.findViewById(ShapeViewIds.main);
        List<ShapeContainer> figures = find(main, ShapeContainer.class, new ArrayList<ShapeContainer>());
        assertEquals(1, figures.size());
        assertTrue(figures.get(0).getDiagram().getHeight() > 0);
        // Exactly four panels: parameters, formulas, data and solution.
        assertEquals(4, find(main, SolverPanel.class, new ArrayList<SolverPanel>()).size());
    }

    @Test
    public void aTriangleShowsItsPanelsAndComputesFromItsThreeSides() {
        PresentationActivity screen = open(ShapeType.Triangle);
        assertPanels(screen);
        // The first key comes with no row tapped, so it goes into the step selected when the
        // screen opens.
        tap(screen, ShapeViewIds.bottom, "3");
        tap(screen, ShapeViewIds.main, "b = ");
        tap(screen, ShapeViewIds.bottom, "4");
        tap(screen, ShapeViewIds.main, "c = ");
        tap(screen, ShapeViewIds.bottom, "5");
        // For sides 3, 4 and 5, Heron's formula gives s = 6 and √(6·3·2·1) = 6; the perimeter
        // would be 12.
        assertEquals("6", shown(screen, "P"));
    }

    @Test
    public void aConeShowsItsPanelsAndComputesFromItsRadiusAndHeight() {
        PresentationActivity screen = open(ShapeType.Cone);
        assertPanels(screen);
        tap(screen, ShapeViewIds.bottom, "3");
        tap(screen, ShapeViewIds.main, "h = ");
        tap(screen, ShapeViewIds.bottom, "4");
        // With r = 3 and h = 4, the slant is √(9 + 16) = 5 and the volume is π·3²·4/3 = 12π.
        assertEquals("5", shown(screen, "l"));
        assertEquals("12π", shown(screen, "V"));
    }
}
