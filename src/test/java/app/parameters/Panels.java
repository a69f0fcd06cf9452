package app.parameters;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.List;

import app.calc.panel.VisualizationPanel;
import app.entitlement.SolverType;
import app.field.ListItem;
import app.solution.ui.SolutionBuilder;

/**
 * Drives a module's panel as the parameters screen does: ParameterModelFactory makes it, a row is
 * selected and keys are typed into it, the typed value is evaluated after the screen's delay, and a
 * calculated row opens its solution through SolutionBuilder.
 */
class Panels {
    final SolverType type;
    final VisualizationPanel panel;

    Panels(SolverType type, int index) {
        this.type = type;
        panel = ParameterModelFactory.create(index, type.ordinal(), RuntimeEnvironment.getApplication());
        assertNotNull(panel);
    }

    /** The row of a cell, among the extra rows or the main ones. */
    ListItem row(int cell) {
        for (ListItem item : panel.getVariablesFor(null))
            if (item.getLevel() == cell)
                return item;
        for (ListItem item : panel.getVisibleVariables())
            if (item.getLevel() == cell)
                return item;
        throw new AssertionError("no row " + cell);
    }

    Panels type(int cell, String... keys) {
        panel.addVariable(row(cell));
        return typeSelected(keys);
    }

    /** Types into the row the panel has selected, as it opens. */
    Panels typeSelected(String... keys) {
        for (String key : keys)
            panel.setLabel(key);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return this;
    }

    /** What the row shows, e.g. "12". */
    String shown(int cell) {
        String[] tags = row(cell).getTags();
        return tags == null ? "" : String.join("", tags).replace(" ", "");
    }

    /** The lines of the solution a row opens; -1 is a tap on the card, which opens the whole task. */
    List<ListItem> steps(int cell) {
        int next = -1;
        if (cell != -1) {
            panel.addVariable(row(cell));
            next = panel.getView() == null ? -1 : panel.getNextId();
        }
        return SolutionBuilder.build(type.ordinal(), next, panel.getController(), RuntimeEnvironment.getApplication(), cell, panel.getVariables()).getOptions();
    }

    /** The lines as plain text, one a line, with colour tags left out. */
    static String text(List<ListItem> lines) {
        StringBuilder text = new StringBuilder();
        for (ListItem line : lines) {
            String[] tags = line.getTags();
            text.append(line.getTitle() != null ? line.getTitle() : "").append(tags == null ? "" : String.join("", tags).replace(" ", "")).append('\n');
        }
        return text.toString().replaceAll("<color><colorN>-?\\d+<\\\\colorN>|<\\\\color>", "");
    }
}
