/*
 * Builds the right-triangle task's presenter by hand, joins it to a keypad and four SolverPanels,
 * and drives it only through clicks, in the order TaskPresentation's wiring implies. Typing 3 into
 * side a and 4 into side b must put 5 in side c. Tapping side c must then show the calculation
 * panel with its lines and the formula panel. The tap helper turns a step id into a grid position,
 * because the grid's children follow the order of the presenter's rows, not their ids.
 */
package app.view;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.core.ColorPalette;
import app.core.PaintFactory;
import app.grid.SolutionView;
import app.solution.KeyboardView;
import app.triangle.EquationKey;
import app.triangle.FigureFactory;
import app.triangle.ShapeType;
import app.triangle.SolverBase;
import app.view2.SolverConfig;
import app.view2.SolverPanel;
import app.widget.HeaderStyle;

/**
 * The activity task screen's presenter, wired as TaskPresentation wires it: keys typed on the
 * KeyboardView go into the selected step, a tap on a row selects its step, a computed row shows
 * its calculation.
 */
@RunWith(RobolectricTestRunner.class)
public class ExpressionPresenterTest {

    @Test
    public void typedSidesGiveTheHypotenuseWithItsCalculation() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The display metrics reach PaintFactory before any keypad or panel is constructed;
        // SolverPanelTest keeps the same order.
        PaintFactory.setDisplayMetrics(activity.getResources().getDisplayMetrics());
        SolverBase task = FigureFactory.createModel(ShapeType.RightTriangle);
        ExpressionPresenter presenter = new ExpressionPresenter(task, false, false, false);
        KeyboardView keypad = new KeyboardView(activity, task, false, false);
        presenter.setKeypad(keypad);
        SolverPanel parameters = new SolverPanel(activity, "Parametry", HeaderStyle.Normal, SolverConfig.FullEdition, ColorPalette.Orange);
        presenter.setSolutionView(parameters);
        // Only the parameter panel gets the presenter's rows as its source; the calculation,
        // formula and data panels are only registered with the presenter.
        parameters.setSource(presenter.getRows());
        SolverPanel calculation = new SolverPanel(activity, "Rozwiązanie", HeaderStyle.Normal, SolverConfig.Preview, ColorPalette.Red2);
        presenter.setCalculationView(calculation);
        SolverPanel formulas = new SolverPanel(activity, "Wzory", HeaderStyle.Normal, SolverConfig.Preview, ColorPalette.LightGreen2);
        presenter.setFormulaView(formulas);
        SolverPanel data = new SolverPanel(activity, "Dane", HeaderStyle.Normal, SolverConfig.Preview, ColorPalette.Gray);
        presenter.setInputView(data);
        LinearLayout screen = new LinearLayout(activity);
        screen.setOrientation(LinearLayout.VERTICAL);
        // Only the keypad and the parameter and calculation panels go into the layout; the formula
        // and data panels stay detached, so the closing check on the formula panel reads only the
        // visibility the presenter set on it.
        screen.addView(keypad);
        screen.addView(parameters);
        screen.addView(calculation);
        activity.setContentView(screen);
        // Draining the main looper runs the posted layout work, so the keys' RecyclerView has
        // laid-out children before they are looked up by position.
        shadowOf(Looper.getMainLooper()).idle();
        // The keys' list is the second child of the keypad's first child; getChildAt sees only
        // bound children, so the key indexes hold only for this layout and this screen size.
        RecyclerView keys = (RecyclerView) ((ViewGroup) keypad.getChildAt(0)).getChildAt(1);

        tap(parameters, EquationKey.SideA.ordinal(), presenter);
        keys.getChildAt(25).performClick();   // 3
        tap(parameters, EquationKey.SideB.ordinal(), presenter);
        keys.getChildAt(16).performClick();   // 4
        // The hypotenuse is √(3² + 4²) = √25 = 5, so the computed step's tags hold the single
        // piece "5".
        assertArrayEquals(new String[]{"5"}, presenter.getRows().getRow(EquationKey.SideC.ordinal()).getTags());

        tap(parameters, EquationKey.SideC.ordinal(), presenter);
        // Tapping a computed step, not a typed one, is what shows its calculation.
        assertEquals(View.VISIBLE, calculation.getVisibility());
        assertTrue(calculation.getContent().getChildCount() >= 3);
        assertEquals(View.VISIBLE, formulas.getVisibility());
    }

    /** Taps the parameter line of the step with this id. */
    private static void tap(SolverPanel panel, int id, ExpressionPresenter presenter) {
        SolutionView grid = panel.getContent();
        // indexOf of the row object gives its position in the grid; for a row that is not in the
        // list the lookup would fail and no click would be made.
        grid.getChildAt(presenter.getRows().indexOf(presenter.getRows().getRow(id))).performClick();
    }
}
