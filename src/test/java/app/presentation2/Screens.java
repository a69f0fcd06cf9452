package app.presentation2;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import app.core.PaintFactory;
import app.entitlement.AppPreferences;
import app.grid.FieldModel;
import app.solution.KeyboardView;
import app.tutorial.HeaderActivity;
import app.tutorial.MenuFactory;
import nan.mathstudio.step.EditionGate;

/**
 * Drives the task screens as a user does: a module menu's tile starts the task, keys are tapped on
 * its keyboard, and the rows of its parameters panel are read.
 */
public class Screens {

    /** What the program's start sets up before any screen opens. */
    public static void start() {
        DisplayMetrics metrics = RuntimeEnvironment.getApplication().getResources().getDisplayMetrics();
        PaintFactory.setDisplayMetrics(metrics);
        PaintFactory.density = metrics.density;
        AppPreferences.init(new EditionGate(), RuntimeEnvironment.getApplication());
    }

    /** The intent a tile of the module menu starts. */
    public static Intent tile(MenuFactory menu, int index) {
        HeaderActivity host = Robolectric.buildActivity(HeaderActivity.class).setup().get();
        // The tiles sit in the grid's adapter.
        AdapterView<?> grid = (AdapterView<?>) menu.createMenu(new LinearLayout(host), host, host, "", new LinearLayout(host));
        ((View) grid.getAdapter().getItem(index)).performClick();
        Intent intent = shadowOf(host).getNextStartedActivity();
        assertNotNull(intent);
        return intent;
    }

    @SuppressWarnings("unchecked")
    public static <T extends Activity> T open(Intent intent) {
        try {
            return (T) Robolectric.buildActivity((Class<T>) Class.forName(intent.getComponent().getClassName()), intent).setup().visible().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Selects the cell on the screen's keyboard and taps the keys. */
    public static void type(Activity screen, int cell, String... keys) {
        KeyboardView keyboard = find(screen.getWindow().getDecorView(), KeyboardView.class);
        keyboard.setSelectedButton(cell);
        RecyclerView pad = find(keyboard, RecyclerView.class);
        for (String key : keys)
            click(pad, key);
    }

    private static void click(RecyclerView pad, String key) {
        for (int i = 0; i < pad.getChildCount(); i++) {
            TextView label = find(pad.getChildAt(i), TextView.class);
            if (label != null && key.contentEquals(label.getText())) {
                pad.getChildAt(i).performClick();
                return;
            }
        }
        throw new AssertionError("no key " + key);
    }

    /** The row of a cell in the parameters panel. */
    public static FieldModel row(PresentationActivity2 screen, int cell) {
        return screen.presenter.getPresenter().getRows().getRow(cell);
    }

    /** What the row shows, e.g. "12". */
    public static String shown(PresentationActivity2 screen, int cell) {
        String[] tags = row(screen, cell).getTags();
        return tags == null ? "" : String.join("", tags).replace(" ", "");
    }

    /** Taps the row, which opens its solution; returns how many step lines it shows. */
    public static int steps(PresentationActivity2 screen, int cell) {
        ViewGroup lines = ((app.view2.SolverPanel) screen.presenter.getParametersView()).getContent();
        lines.getChildAt(screen.presenter.getPresenter().getRows().indexOf(row(screen, cell))).performClick();
        View solution = screen.presenter.getSolutionView();
        return solution.getVisibility() == View.VISIBLE ? ((ViewGroup) ((app.view2.SolverPanel) solution).getContent()).getChildCount() : 0;
    }

    public static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view))
            return type.cast(view);
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null)
                    return found;
            }
        return null;
    }
}
