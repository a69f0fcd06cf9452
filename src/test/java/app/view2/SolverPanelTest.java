/*
 * Builds a full-edition SolverPanel, feeds it two FieldModel rows, the second in the error state,
 * and checks what its SolutionView shows. A tap on a line must report the row's id through the
 * grid's CellClickListener, not the line's position. Then the same row list loses a row: refresh
 * must empty the grid, and update must rebuild it from the list as it now stands.
 */
package app.view2;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import app.core.ColorPalette;
import app.core.PaintFactory;
import app.field.RowState;
import app.grid.CellClickListener;
import app.grid.FieldModel;
import app.grid.GridRowList;
import app.grid.SolutionView;
import app.widget.HeaderStyle;

/**
 * The activity screens' titled card: a SolverPanel showing FieldModel rows in its SolutionView.
 */
@RunWith(RobolectricTestRunner.class)
public class SolverPanelTest {

    private static FieldModel row(String symbol, String value, int id) {
        // Each test row has one symbol and one value, the given id, a false flag and two null
        // arguments.
        return new FieldModel(new String[]{symbol}, new String[]{value}, id, false, null, null);
    }

    @Test
    public void showsRowsAndReportsTheTappedStep() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        PaintFactory.setDisplayMetrics(activity.getResources().getDisplayMetrics());
        SolverPanel panel = new SolverPanel(activity, "Parametry", HeaderStyle.Normal, SolverConfig.FullEdition, ColorPalette.Orange);
        final List<Object> tapped = new ArrayList<>();
        // The listener receives the id of the tapped row as an Object, so the list collects ids
        // rather than positions.
        panel.getContent().setOnGridViewClickListener(new CellClickListener() {
            @Override
            public void onCellClick(Object id) {
                tapped.add(id);
            }
        });
        GridRowList rows = new GridRowList();
        rows.add(row("a", "3", 4));
        rows.add(row("b", "", 7));
        // getRow looks a row up by its id: with only two rows, the id 7 could not be a position.
        rows.getRow(7).setPresentation("Wartość musi być dodatnia");
        rows.getRow(7).setState(RowState.Error);
        panel.setSource(rows);

        SolutionView body = panel.getContent();
        assertEquals(2, body.getChildCount());
        ViewGroup second = (ViewGroup) body.getChildAt(1);
        // In a line's view, the second child shows "symbol = " and the third child's second child
        // shows the row's presentation text.
        assertEquals("b = ", ((TextView) second.getChildAt(1)).getText().toString());
        TextView error = (TextView) ((ViewGroup) second.getChildAt(2)).getChildAt(1);
        assertEquals("Wartość musi być dodatnia", error.getText().toString());
        second.performClick();
        // The second line, at position 1, reports its id 7.
        assertEquals(List.<Object>of(7), tapped);

        // refresh drops the lines; update shows the source again, here with one row less.
        rows.remove(0);
        // The same list object stays the panel's source, so the removal shows only after update.
        panel.refresh();
        assertEquals(0, body.getChildCount());
        panel.update();
        assertEquals(1, body.getChildCount());
        // This is the error TextView captured before refresh; update leaves its own visibility at
        // VISIBLE.
        assertEquals(View.VISIBLE, error.getVisibility());
    }
}
