/*
 * Opens each formula-sheet activity with a bare intent, finds the first SolverPanel in its window
 * and counts the panels beside it.
 */
package app.formula;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.core2.FormulasActivity;
import app.presentation2.Screens;
import app.view2.SolverPanel;

/**
 * The formula sheets, started as their buttons start them (no extras): the line's, and the linear
 * systems' of the system screen.
 */
@RunWith(RobolectricTestRunner.class)
public class FormulaSheetsTest {

    @Before
    public void start() {
        Screens.start();
    }

    /**
     * Fails unless the first panel exists and has content, then returns the child count of its
     * parent, which is the number of panels on the sheet.
     */
    private static int panels(Class<? extends Activity> sheet) {
        Activity screen = Screens.open(new Intent(RuntimeEnvironment.getApplication(), sheet));
        SolverPanel first = Screens.find(screen.getWindow().getDecorView(), SolverPanel.class);
        assertTrue(first != null);
        assertTrue(((ViewGroup) first.getContent()).getChildCount() > 0);
        return ((ViewGroup) first.getParent()).getChildCount();
    }

    @Test
    public void theLineFormulas() {
        // The line sheet must show at least three panels, and the linear systems' sheet below at
        // least two.
        assertTrue(panels(FormulaActivity.class) > 2);
    }

    @Test
    public void theLinearSystemFormulas() {
        assertTrue(panels(FormulasActivity.class) > 1);
    }
}
