/*
 * Drives NewMainActivity as a user would: drawer items by their title, list rows by their text,
 * action-bar buttons by their menu item id, and settings by their preferences' change listeners.
 * Every step drains the main looper, so fragment transactions and posted work finish before the
 * screen is read. The top helper takes the visible screen to be the last fragment that is not
 * hidden, and the row helpers look only inside that fragment's option list. The tests cover back
 * navigation, recreation, favourites, search, language and decimal settings, the store intents,
 * the dashboard and a tablet's drawing scale.
 */
package nan.mathstudio.step;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.view.menu.ActionMenuItemView;
import androidx.appcompat.widget.SearchView;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.preference.ListPreference;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import app.calc.panel.VisualizationPanel;
import app.core.PaintFactory;
import app.entitlement.SolverType;
import app.geometry.list.GeometryFragment;
import app.parameters.ParameterModelFactory;
import app.parameters.PresentationFragment;
import app.screens.ScreenFactory;
import app.screens.options.CommonOptionFragment;
import app.settings.SettingsFragment;
import app.triangle.ShapeType;
import main.common.mathlab.pro.R;

/**
 * The jobs of the app's start, each reached the way a user reaches it: the drawer's items, the
 * search action, the rows of the lists and the menu items of the screens.
 */
@RunWith(RobolectricTestRunner.class)
public class NewMainActivityTest {

    /**
     * A fresh activity is set up before each test; the recreation test swaps in its own.
     */
    private NewMainActivity activity;

    @Before
    public void start() {
        activity = Robolectric.buildActivity(NewMainActivity.class).setup().get();
        idle();
    }

    private static void idle() {
        // Draining the main looper lets pending fragment transactions and posted work run.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The screen shown: the last fragment that is not hidden. */
    private Fragment top() {
        // Fragments are read in the manager's list order; null comes back if every fragment is
        // hidden.
        Fragment shown = null;
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments())
            if (!fragment.isHidden()) shown = fragment;
        return shown;
    }

    private String title() {
        return activity.getSupportActionBar().getTitle().toString();
    }

    /** Taps the drawer's item of that title. */
    private void navigate(String item) {
        // The adapter's items are compared with the title by equals; the shadow performs the item
        // click as the list would.
        ListView list = activity.findViewById(R.id.navigation_list);
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            if (list.getAdapter().getItem(i).equals(item)) {
                shadowOf(list).performItemClick(i);
                idle();
                return;
            }
        fail("no drawer item " + item);
    }

    /** The view under root that shows this text, or null. */
    private static View find(View root, String text) {
        // The search is depth first; the first view whose text equals the given text exactly wins.
        if (root instanceof TextView && ((TextView) root).getText().toString().equals(text))
            return root;
        if (root instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = find(((ViewGroup) root).getChildAt(i), text);
                if (found != null) return found;
            }
        return null;
    }

    /** Taps the row of the shown list that holds this text. */
    private void tapRow(String text) {
        // Only the rows the list has laid out are children, so a row beyond the screen's height is
        // not found; that is why one test uses a tall screen.
        ViewGroup list = top().getView().findViewById(R.id.option_list);
        for (int i = 0; i < list.getChildCount(); i++)
            if (find(list.getChildAt(i), text) != null) {
                list.getChildAt(i).performClick();
                idle();
                return;
            }
        fail("no row " + text);
    }

    /** Taps the action bar's button of that menu item. */
    private void tapAction(int itemId) {
        ActionMenuItemView button = findAction(activity.getWindow().getDecorView(), itemId);
        assertTrue("no action " + itemId, button != null);
        button.performClick();
        idle();
    }

    private static ActionMenuItemView findAction(View root, int itemId) {
        // A button is matched by its menu item's id, not by its title or icon.
        if (root instanceof ActionMenuItemView && ((ActionMenuItemView) root).getItemData().getItemId() == itemId)
            return (ActionMenuItemView) root;
        if (root instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                ActionMenuItemView found = findAction(((ViewGroup) root).getChildAt(i), itemId);
                if (found != null) return found;
            }
        return null;
    }

    @Test
    public void backFromAFigureShowsTheFigureListUnderItsTitle() {
        // The owned products were asked for at the start: none, from the stand-in store.
        assertTrue(EditionGate.isModulesLoaded());
        String listTitle = title();
        // Opening a figure replaces the title with the figure's name.
        tapRow("Triangle");
        assertEquals("Triangle", title());

        activity.onBackPressed();
        idle();
        assertTrue(top() instanceof GeometryFragment);
        assertEquals(listTitle, title());
        // The list's section header must be visible again, not only present.
        assertTrue(find(top().getView(), "Triangles").isShown());
        // The figure's tutorial, offered and left unanswered, no longer locks the list's drawer.
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        assertEquals(DrawerLayout.LOCK_MODE_UNLOCKED, drawer.getDrawerLockMode(GravityCompat.START));
    }

    @Test
    public void recreatedActivityStartsAgainFromTheFigureList() {
        // A second controller is used, so that recreate can be called on it; the activity set up
        // before the test is left alone.
        ActivityController<NewMainActivity> controller = Robolectric.buildActivity(NewMainActivity.class).setup();
        for (int i = 0; i < 2; i++) {
            activity = controller.get();
            idle();
            // The second time from a figure's screen, which has no model when restored.
            if (i == 1) tapRow("Triangle");
            controller.recreate();
            activity = controller.get();
            idle();
            // After recreation only one fragment is left, the figure list.
            assertEquals(1, activity.getSupportFragmentManager().getFragments().size());
            assertTrue(top() instanceof GeometryFragment);
        }
        // After both recreations a tap on a figure still opens it.
        tapRow("Triangle");
        assertEquals("Triangle", title());
    }

    @Test
    @Config(qualifiers = "h1000dp")
    public void favouriteTaskShowsInFavouritesAndOpensAgain() {
        navigate("Favourites");
        assertTrue(find(top().getView(), "No favourites yet").isShown());

        // Square (its row shown on the tall screen) has code 0, as the figure list's section
        // headers have.
        navigate("Overview");
        tapRow("Square");
        // Menu item id 1 is tapped on the square's screen, which puts it into the favourites; the
        // second tap, later on, takes it off.
        tapAction(1);
        navigate("Favourites");
        tapRow("Square");
        assertTrue(top() instanceof PresentationFragment);
        assertEquals("Square", title());

        // Taken off the favourites, it leaves the list that shows again on the way back.
        tapAction(1);
        activity.onBackPressed();
        idle();
        // Back from the square returns to the favourites list, not to the overview it was first
        // opened from.
        assertEquals("Favourites", title());
        assertTrue(find(top().getView(), "No favourites yet").isShown());
    }

    @Test
    public void searchFindsAFigureAndOpensIt() {
        tapAction(R.id.action_search);
        SearchView search = top().getView().findViewById(R.id.search_view);
        // The true argument submits the query as well as setting it.
        search.setQuery("rhomb", true);
        idle();
        tapRow("Rhombus");
        assertTrue(top() instanceof PresentationFragment);
    }

    @Test
    public void figureOpenedFromSearchLosesItsNewLabelOnTheList() {
        tapAction(R.id.action_search);
        ((SearchView) top().getView().findViewById(R.id.search_view)).setQuery("isosceles", true);
        idle();
        tapRow("Isosceles triangle");
        activity.onBackPressed();
        idle();
        // The first back leaves the figure and the second leaves the search, so the figure list is
        // on top.
        activity.onBackPressed();
        idle();
        // The row is the grandparent of the text view, and the new label is looked up inside that
        // row.
        View row = (View) find(top().getView(), "Isosceles triangle").getParent().getParent();
        assertEquals(View.GONE, row.findViewById(R.id.new_label).getVisibility());
    }

    @Test
    public void whatsNewListsTheChangesByVersion() {
        navigate("What's new");
        assertEquals("What's new", title());
        assertTrue(find(top().getView(), "Version 2.13") != null);
    }

    @Test
    public void aboutShowsTheVersion() {
        navigate("About");
        assertTrue(find(top().getView(), "Version 1.0") != null);
    }

    @Test
    public void languageChosenInSettingsTranslatesTheScreens() {
        navigate("Settings");
        ListPreference language = ((SettingsFragment) top()).findPreference("language");
        // callChangeListener only calls the preference's listener, without storing the value, so
        // the switch comes from the app's listener.
        language.callChangeListener("Deutsch");
        idle();
        // The settings close and the figure list is built again, in German.
        assertTrue(top() instanceof GeometryFragment);
        assertTrue(find(top().getView(), "Dreiecke") != null);

        // The drawer item is looked up by its German title, since the drawer is translated too.
        navigate("Einstellungen");
        ((ListPreference) ((SettingsFragment) top()).findPreference("language")).callChangeListener("-1");
        idle();
        assertTrue(find(top().getView(), "Triangles") != null);
    }

    /** The diagonal of a square of side 2, as the square's parameter screen computes it. */
    private String squareDiagonal() {
        // A square parameter panel is built from the figure's and solver's ordinals.
        VisualizationPanel square = ParameterModelFactory.create(ShapeType.Square.ordinal(), SolverType.GeometrySolver.ordinal(), activity);
        square.addVariable(square.getVariablesFor(null).get(0));
        // The side 2 is typed into the first variable, which has just been added.
        square.setLabel("2");
        // Idling one second of looper time lets delayed work run, so the diagonal is computed
        // before it is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The diagonal's tags are joined and stripped of spaces, so the result reads as one
        // string.
        return String.join("", square.getVariablesFor(null).get(1).getTags()).replace(" ", "");
    }

    @Test
    public void decimalSettingsShowInTheNextResult() {
        // The exact result 2√2 comes as markup; with decimals on and precision 3, 2√2 ≈ 2.8284
        // shows as 2.828.
        assertEquals("2<sqrt>2<\\sqrt>", squareDiagonal());
        navigate("Settings");
        SettingsFragment settings = (SettingsFragment) top();
        // Both settings take effect on the next computed result, with no screen opened again.
        settings.findPreference("resultsInDecimal").callChangeListener(true);
        settings.findPreference("decimalPrecision").callChangeListener("3");
        assertEquals("2.828", squareDiagonal());
    }

    @Test
    public void purchaseScreenLeadsToTheStore() {
        navigate("Premium version");
        top().getView().findViewById(R.id.upgrade_button).performClick();
        // The upgrade button starts an activity whose data is the app's store page.
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals("market://details?id=main.common.mathlab.pro", store.getDataString());
    }

    @Test
    public void rateOpensTheAppsStorePage() {
        navigate("Rate the app");
        assertEquals("market://details?id=main.common.mathlab.pro", shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void dashboardOpensAModulesOptions() {
        // The dashboard is attached directly, not reached through the drawer.
        activity.attachScreen(ScreenFactory.create(app.screens.Screen.Dashboard, null));
        idle();
        tapRow("Linear function");
        assertTrue(top() instanceof CommonOptionFragment);
        assertEquals("Linear function", title());
        ViewGroup options = top().getView().findViewById(R.id.option_list);
        assertTrue(options.getChildCount() > 0);
        // The first option of the module opens its task screen.
        options.getChildAt(0).performClick();
        idle();
        assertTrue(top() instanceof PresentationFragment);
    }

    /** On a tablet the start scales drawing by the screen's diagonal over seven inches, once. */
    @Test
    @Config(qualifiers = "w1280dp-h800dp-mdpi")
    public void aTabletScalesDrawingByItsDiagonal() {
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        // At 1280 by 800 dp on mdpi, 160 dots per inch, the screen is 8 by 5 inches, √(64 + 25) ≈
        // 9.43 inches across, so the expected density is 1 · 9.43 / 7 ≈ 1.35.
        double inches = Math.hypot(metrics.widthPixels / metrics.xdpi, metrics.heightPixels / metrics.ydpi);
        assertTrue(inches >= 7);
        assertEquals(metrics.density * inches / 7, PaintFactory.density, 1e-4);
        // The tests after this one in the same process draw at a phone's scale again.
        PaintFactory.density = metrics.density;
        PaintFactory.unitScale = 1;
    }
}
