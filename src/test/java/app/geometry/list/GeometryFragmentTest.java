/*
 * Starts NewMainActivity under Robolectric and counts the figure rows of its list. It then taps
 * the second row and checks the fragment shown on top. That fragment must be a
 * PresentationFragment whose first ShapeContainer holds a laid-out triangle diagram.
 */
package app.geometry.list;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import app.diagram.ShapeContainer;
import app.diagram.TriangleView5;
import app.i18n.Translator;
import app.parameters.PresentationFragment;
import app.triangle.ShapeType;
import android.widget.TextView;
import geometry.presentation.PresentationActivityTest;
import main.common.mathlab.pro.R;
import nan.mathstudio.step.NewMainActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/**
 * The program starts on the figure list; a tap on a figure opens its parameter screen with its
 * diagram.
 */
@RunWith(RobolectricTestRunner.class)
public class GeometryFragmentTest {

    @Test
    public void theStartListsTheFiguresAndATapOpensOnesParameterScreen() {
        // visible() attaches the window, so the list lays out its rows and getChildAt below can
        // find them.
        NewMainActivity start = Robolectric.buildActivity(NewMainActivity.class).setup().visible().get();
        RecyclerView list = start.findViewById(R.id.option_list);
        int figures = 0;
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            // Rows of view type 1 are not counted as figures.
            if (list.getAdapter().getItemViewType(i) != 1) {
                figures++;
            }
        }
        // every figure but the tube, which has no solver
        assertEquals(ShapeType.values().length - 1, figures);

        // Child 1 is the first figure row, and its name must equal Translator.translate of
        // "Trójkąt".
        TextView name = list.getChildAt(1).findViewById(R.id.name);
        assertEquals(Translator.translate("Trójkąt"), name.getText().toString());
        list.getChildAt(1).performClick();
        // the screen fades its diagram in after 300 ms
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);

        List<Fragment> screens = start.getSupportFragmentManager().getFragments();
        // The last fragment in the manager is the one the tap added.
        Fragment top = screens.get(screens.size() - 1);
        assertTrue(top instanceof PresentationFragment);
        List<ShapeContainer> diagrams = PresentationActivityTest.find(top.getView(), ShapeContainer.class, new ArrayList<ShapeContainer>());
        assertTrue(diagrams.get(0).getDiagram() instanceof TriangleView5);
        // A positive height shows the diagram was laid out, not only created.
        assertTrue(diagrams.get(0).getDiagram().getHeight() > 0);
    }
}
