/*
 * Opens the formula grid after the main activity has started and checks that it has one tile per
 * figure except the tube. It taps the cone's tile and reads the intent the grid started. It then
 * builds FormulaActivity from that intent and checks the screen through PresentationActivityTest's
 * view search: one diagram, and one SolverPanel per group of the cone's model, each with rows.
 */
package geometry.presentation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import app.diagram.ShapeContainer;
import app.grid.SolutionView;
import app.res.shapes.ShapeViewIds;
import app.triangle.FigureFactory;
import app.triangle.ShapeType;
import app.view2.SolverPanel;
import app.widget.ScrollableGrid;
import nan.mathstudio.step.NewMainActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The formula grid has a tile for every figure; a tile opens the figure's formulas: its diagram
 * and a panel of formulas for each of its groups.
 */
@RunWith(RobolectricTestRunner.class)
public class FormulaActivityTest {

    @Test
    public void aTileOpensItsFiguresFormulas() {
        // The main activity is set up first, as PresentationActivityTest does before opening a
        // figure's screen.
        Robolectric.buildActivity(NewMainActivity.class).setup();
        FormulaSelectionActivity grid = Robolectric.buildActivity(FormulaSelectionActivity.class, new Intent()).setup().get();
        // The first ScrollableGrid under the main layout, found depth first, holds the tiles.
        ScrollableGrid tiles = PresentationActivityTest.find(grid.findViewById(ShapeViewIds.mainLayout), ScrollableGrid.class, new ArrayList<ScrollableGrid>()).get(0);
        // every figure but the tube, which has no solver and stands before the cone
        assertEquals(ShapeType.values().length - 1, tiles.getAdapter().getCount());

        // Figures after the tube sit one tile earlier than their ordinal; if the cone's ordinal is
        // k, its tile is at position k − 1.
        tiles.getAdapter().getView(ShapeType.Cone.ordinal() - 1, null, tiles).performClick();
        Intent started = shadowOf(grid).getNextStartedActivity();
        // The figure travels as its ordinal in the "TaskType" extra; -1 would mean the extra is
        // missing.
        assertEquals(ShapeType.Cone.ordinal(), started.getIntExtra("TaskType", -1));

        // visible() attaches the window, so the views are laid out as on a shown screen.
        FormulaActivity formulas = Robolectric.buildActivity(FormulaActivity.class, started).setup().visible().get();
        View main = formulas.findViewById(ShapeViewIds.main);
        assertEquals(1, PresentationActivityTest.find(main, ShapeContainer.class, new ArrayList<ShapeContainer>()).size());
        List<SolverPanel> panels = PresentationActivityTest.find(main, SolverPanel.class, new ArrayList<SolverPanel>());
        // The count of groups comes from a fresh cone model, so the panels follow the model
        // without a fixed number.
        assertEquals(FigureFactory.createModel(ShapeType.Cone).getGroups().size(), panels.size());
        for (SolverPanel panel : panels) {
            // Only the first SolutionView inside each panel is checked.
            assertTrue(PresentationActivityTest.find(panel, SolutionView.class, new ArrayList<SolutionView>()).get(0).getChildCount() > 0);
        }
    }
}
