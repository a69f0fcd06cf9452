/*
 * Robolectric tests that start three activities by explicit intent, after the main activity has
 * been set up before each test, and check what each one shows. Each test builds its activity from
 * an intent and finds the grid or flipper in its layout. It then checks tile counts, header text,
 * a toast, or the intent that a tile click starts. The grid search goes depth first and returns
 * the first GridView it meets.
 */
package nan.mathstudio.step;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ViewFlipper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import app.entitlement.SolverType;
import app.i18n.Translator;
import app.res.main.ViewIds;
import app.triangle.ShapeType;
import app.widget.TileView;
import geometry.presentation.EmptyPresentation;
import geometry.presentation.PresentationActivity;
import main.common.mathlab.pro.R;

/**
 * The activities that other screens start by intent, started the same way once the app has
 * started.
 */
@RunWith(RobolectricTestRunner.class)
public class StartedByIntentTest {

    @Before
    public void startApp() {
        // setup() runs the main activity through create, start and resume, so each test starts its
        // own activity in an app that has already started.
        Robolectric.buildActivity(NewMainActivity.class).setup();
    }

    /** The grid of the activity's layout, the first under root. */
    private static GridView grid(View root) {
        // This is a pre-order search, so an outer grid is found before any grid nested inside it.
        if (root instanceof GridView) return (GridView) root;
        if (root instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                GridView found = grid(((ViewGroup) root).getChildAt(i));
                if (found != null) return found;
            }
        // Null means no grid under root, and the callers then fail on getAdapter() with a
        // NullPointerException.
        return null;
    }

    @Test
    public void purchaseTilesOfferTheProductsAndTheStoreAnswersUnpaid() {
        PurchaseActivity activity = Robolectric.buildActivity(PurchaseActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), PurchaseActivity.class)).setup().get();
        GridView products = grid(activity.findViewById(R.id.mainLayout));
        // Ads, geometry, quadratic function, equations, linear function and vectors.
        assertEquals(6, products.getAdapter().getCount());

        ((TileView) products.getAdapter().getView(2, null, products)).performClick();
        // Runs the tasks queued on the main looper, so a toast shown from posted work exists
        // before the latest toast is read.
        shadowOf(Looper.getMainLooper()).idle();
        // The purchase callback reports billing as unavailable with no purchase, and the activity
        // shows that message after its "Error purchasing: " prefix.
        assertEquals("Error purchasing: Billing service unavailable on device.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void moduleActivityShowsTheModulesMenu() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ModuleActivity.class)
                .putExtra("TaskType", SolverType.GeometrySolver.ordinal());
        // visible() attaches the window so the grid is laid out, which the height check below
        // needs.
        ModuleActivity activity = Robolectric.buildActivity(ModuleActivity.class, intent).setup().visible().get();
        assertEquals("Geometry", activity.getHeader().getTextValue());
        // A tile a figure but the tube, which has no solver; the square's opens the square's task.
        GridView figures = grid(activity.findViewById(R.id.mainLayout));
        assertEquals(ShapeType.values().length - 1, figures.getAdapter().getCount());
        assertTrue(figures.getChildAt(0).getHeight() > 0);
        // Position and ordinal agree only while the square comes before the excluded tube in
        // ShapeType's order.
        figures.getAdapter().getView(ShapeType.Square.ordinal(), null, figures).performClick();
        // The shadow records each intent the activity starts, and this takes the oldest one not
        // yet read.
        Intent task = shadowOf(activity).getNextStartedActivity();
        assertEquals(PresentationActivity.class.getName(), task.getComponent().getClassName());
        // The -1 default makes a missing extra fail the check.
        assertEquals(ShapeType.Square.ordinal(), task.getIntExtra("TaskType", -1));
    }

    @Test
    public void emptyPresentationShowsTheGuideWithoutPages() {
        // A tutorial is started with its header's background; -1 keeps the flat one.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EmptyPresentation.class).putExtra("topBackground", -1);
        EmptyPresentation guide = Robolectric.buildActivity(EmptyPresentation.class, intent).setup().get();
        // The key is translated here too, so the check holds for whichever language is active.
        assertEquals(Translator.translate("Przewodnik"), guide.getHeader().getTextValue());
        assertEquals(0, ((ViewFlipper) guide.findViewById(ViewIds.viewFlipper)).getChildCount());
    }
}
