/*
 * Robolectric tests that drive the sequence and formula screens through the Screens helpers. A
 * test opens a task from a SequenceMenu tile, types keys into fields picked by enum ordinal, and
 * reads the results the screen computes. Screens.start() runs before every test. The formula test
 * starts the selection screen directly, follows the intent a tile click starts, and counts the
 * solver panels on the sheet.
 */
package sequences.ui.formula;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.AdapterView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import app.presentation2.PresentationActivity2;
import app.presentation2.Screens;
import app.sequence.ArithmeticQuantity;
import app.sequence.SeriesParam;
import app.ui.formula.FormulaActivity;
import app.ui.formula.FormulaSelectionActivity;
import app.view2.SolverPanel;

@RunWith(RobolectricTestRunner.class)
public class SequenceScreensTest {

    @Before
    public void start() {
        Screens.start();
    }

    @Test
    public void arithmeticSequenceFromTheSequencesMenu() {
        // The tile position is the ordinal of the ConeParam task, so tiles must keep that enum's
        // order.
        PresentationActivity2 task = Screens.open(Screens.tile(new SequenceMenu(), ConeParam.ArithmeticProgression.ordinal()));
        Screens.type(task, ArithmeticQuantity.InitialValue.ordinal(), "2");
        Screens.type(task, ArithmeticQuantity.Difference.ordinal(), "3");
        // Each string is a separate key, so "1" then "0" enters the index 10.
        Screens.type(task, ArithmeticQuantity.NthIndex.ordinal(), "1", "0");
        // With a₁=2 and r=3, a₁₀ = 2+9·3 = 29, and S₁₀ = 10·(2+29)/2 = 155.
        assertEquals("29", Screens.shown(task, ArithmeticQuantity.NthValue.ordinal()));
        assertEquals("155", Screens.shown(task, ArithmeticQuantity.Sum.ordinal()));
    }

    /** a₁ and r found from two terms open the whole derivation as their steps. */
    @Test
    public void firstTermAndDifferenceFromTwoTermsShowTheirDerivation() {
        PresentationActivity2 task = Screens.open(Screens.tile(new SequenceMenu(), ConeParam.ArithmeticTwoNumbers.ordinal()));
        Screens.type(task, ArithmeticQuantity.NthIndex.ordinal(), "3");
        Screens.type(task, ArithmeticQuantity.NthValue.ordinal(), "7");
        Screens.type(task, ArithmeticQuantity.MthIndex.ordinal(), "5");
        Screens.type(task, ArithmeticQuantity.MthValue.ordinal(), "1", "1");
        // From a₃=7 and a₅=11, r = (11−7)/(5−3) = 2 and a₁ = 7−2·2 = 3.
        assertEquals("3", Screens.shown(task, ArithmeticQuantity.InitialValue.ordinal()));
        assertEquals("2", Screens.shown(task, ArithmeticQuantity.Difference.ordinal()));
        // steps() counts the derivation lines each result opens, so more than four means a full
        // derivation and not only the value.
        assertTrue(Screens.steps(task, ArithmeticQuantity.InitialValue.ordinal()) > 4);
        assertTrue(Screens.steps(task, ArithmeticQuantity.Difference.ordinal()) > 4);
    }

    @Test
    public void seriesWithADecimalRatio() {
        PresentationActivity2 series = Screens.open(Screens.tile(new SequenceMenu(), ConeParam.GeometricSeries.ordinal()));
        Screens.type(series, SeriesParam.InitialValue.ordinal(), "8");
        Screens.type(series, SeriesParam.Ratio.ordinal(), "0", ".", "5");
        // The infinite sum is a₁/(1−q) = 8/(1−0.5) = 16, which needs the "." key to work.
        assertEquals("16", Screens.shown(series, SeriesParam.Sum.ordinal()));
    }

    @Test
    public void formulaSheetsFromTheirTiles() {
        // The intent carries no extras, so the selection screen needs nothing from its caller.
        FormulaSelectionActivity selection = Robolectric.buildActivity(FormulaSelectionActivity.class, new Intent()).setup().get();
        AdapterView<?> tiles = Screens.find(selection.getWindow().getDecorView(), AdapterView.class);
        assertEquals(3, tiles.getAdapter().getCount());
        ((android.view.View) tiles.getAdapter().getItem(1)).performClick();
        Intent sheet = shadowOf(selection).getNextStartedActivity();
        assertEquals(ConeParam.GeometricProgression.ordinal(), sheet.getIntExtra("TaskType", -1));

        FormulaActivity formulas = Screens.open(sheet);
        List<SolverPanel> panels = new ArrayList<>();
        collect(formulas.getWindow().getDecorView(), panels);
        assertEquals(2, panels.size());
        // The first panel on the sheet holds four formula rows.
        assertEquals(4, panels.get(0).getContent().getChildCount());
    }

    /**
     * The search stops at a SolverPanel and does not look inside it, so a panel nested in another
     * is not counted.
     */
    private static void collect(android.view.View view, List<SolverPanel> panels) {
        if (view instanceof SolverPanel)
            panels.add((SolverPanel) view);
        else if (view instanceof android.view.ViewGroup)
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++)
                collect(((android.view.ViewGroup) view).getChildAt(i), panels);
    }
}
