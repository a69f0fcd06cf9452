/*
 * Robolectric tests that drive the main activity's parameter screens the way a person would, then
 * check what those screens compute and show. They tap rows and keys by their child position in
 * RecyclerViews and advance the paused main looper so the screen's delayed evaluation runs. They
 * then assert row states, shown values, error texts, solution logs, menus and favourites. The
 * fields activity, screen, keys and rows are set before each test and must be reassigned whenever
 * a test opens another card, because every helper reads them. Each step is to tap a row, tap keys,
 * then idle long enough for the computation.
 */
package app.parameters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import app.circle.ConicFigure;
import app.circle.EquationKind;
import app.circle.Parameter;
import app.circle.QuadraticSolver;
import app.core.expr.Item;
import app.core.expr.ItemGroup;
import app.entitlement.SolverType;
import app.equation.EquationTypeList;
import app.field.ItemKind;
import app.calc.panel.VariableItem;
import app.field.ListItem;
import app.field.RowState;
import app.formulas.FormulasFragment;
import app.geometry.list.GeometryFragment;
import app.i18n.Translator;
import app.numberline.NumberLineData;
import app.presentation2.Screens;
import app.screens.Screen;
import app.screens.ScreenFactory;
import app.screens.favorite.FavoriteStore;
import app.topics.core.EquationsTopic;
import app.solution.ui.GraphView;
import app.solution.ui.SolutionFragment;
import app.solution.ui.SolutionLogAdapter;
import app.triangle.EquationKey;
import app.triangle.PolygonQuantity;
import app.triangle.ShapeType;
import main.common.mathlab.pro.R;
import nan.mathstudio.step.NewMainActivity;
import nan.mathstudio.step.catalog.ModuleRegistryHolder;

/**
 * A figure's parameter screen as the geometry list opens it (ParameterModelFactory, then
 * PresentationFragment), typed into with its own keyboard.
 */
@RunWith(RobolectricTestRunner.class)
public class ParameterScreenTest {
    // Key positions of the screen's keyboard (the layout with up and down keys).
    private static final int UP = 4, DOWN = 5, CLEAR = 6, ZERO = 31, ONE = 23, THREE = 25, FOUR = 16, PLUS = 12, POINT = 30;
    // The same positions on the layout with relation keys: x, x², the end of a power, -, 5, 6, <.
    private static final int X = 32, SQUARE = 14, END = 27, MINUS = 19, FIVE = 17, SIX = 18, LESS = 2;
    /**
     * These three are used only after openEquationCard; EQUALS shares position 5 with DOWN, so
     * what a position means depends on which keyboard layout the screen shows.
     */
    private static final int EQUALS = 5, TWO = 24, SEVEN = 9;

    /**
     * Rebuilt by openRightTriangle, which one test calls a second time partway through.
     */
    private NewMainActivity activity;
    private PresentationFragment screen;
    /**
     * Both lists are looked up again after each card opens, since type() and typePausing() tap
     * their children by index.
     */
    private RecyclerView keys;
    private RecyclerView rows;

    @Before
    public void openRightTriangle() {
        // setup() runs the activity through its lifecycle to the resumed state, so its first
        // fragment, the geometry list, is in place.
        activity = Robolectric.buildActivity(NewMainActivity.class).setup().get();
        GeometryFragment list = (GeometryFragment) top();
        list.openOption(ModuleRegistryHolder.findItem(SolverType.GeometrySolver.ordinal(), ShapeType.RightTriangle.ordinal()));
        // Runs the tasks posted by openOption so the fragment transaction commits before top()
        // reads the manager.
        idle(0);
        screen = (PresentationFragment) top();
        keys = screen.getView().findViewById(R.id.keyboard_list);
        rows = screen.getView().findViewById(R.id.parameter_list);
    }

    /**
     * The last fragment the manager lists is taken as the visible one; an empty list would throw.
     */
    private Fragment top() {
        List<Fragment> fragments = activity.getSupportFragmentManager().getFragments();
        return fragments.get(fragments.size() - 1);
    }

    private void idle(long millis) {
        // Advances the main looper's clock by millis and runs every task due by then; idle(0) runs
        // only what is already due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Taps the row, then the keys, then waits for the screen to compute. */
    private void type(int row, int... keyPositions) {
        // The index is a laid-out child position, not an EquationKey ordinal, so it matches only
        // while rows show in their default order.
        rows.getChildAt(row).performClick();
        for (int key : keyPositions)
            keys.getChildAt(key).performClick();
        // 500 ms covers the screen's evaluation delay once, after all the keys, so intermediate
        // values are never computed on their own.
        idle(500);
    }

    /** Taps the keys one at a time, the screen computing after each as a person pauses. */
    // The equations-and-inequalities card, opened as CommonOptionFragment.openOption opens an EquationsTopic entry
    private void openEquationCard() {
        // The kind's ordinal picks both the model made by ParameterModelFactory and the topic
        // entry, so the entries list is indexed in EquationKind order.
        int type = SolverType.EquationsAndInequations.ordinal(), kind = EquationKind.FirstAndSecondGrade.ordinal();
        activity.attachScreen(ScreenFactory.create(Screen.Presentation, new ParameterItem(type, "",
                ParameterModelFactory.create(kind, type, activity), new EquationsTopic().getEntries().get(kind))));
        idle(0);
        screen = (PresentationFragment) top();
        // Only keys is refreshed here; the equation tests reach their row through
        // main_parameter_list instead of rows.
        keys = screen.getView().findViewById(R.id.keyboard_list);
    }

    /**
     * Unlike type(), each key is followed by a 500 ms wait, so the screen evaluates every prefix,
     * such as 5x+1=2 before 2x+7 is complete.
     */
    private void typePausing(int... keyPositions) {
        for (int key : keyPositions) {
            keys.getChildAt(key).performClick();
            idle(500);
        }
    }

    /**
     * Searches only the rows of getVariablesFor(null) and matches the row's level with the key's
     * ordinal; an absent key fails with the key as its message.
     */
    private ListItem row(Enum<?> key) {
        for (ListItem item : screen.presentation.getVariablesFor(null))
            if (item.getLevel() == key.ordinal())
                return item;
        throw new AssertionError(key);
    }

    /** Texts as the screens show them, in the language the program runs in. */
    private static String t(String text) {
        // The sources hold Polish text; translating it lets the same assertions pass on either
        // language setting.
        return Translator.translate(text);
    }

    private String text(Enum<?> key) {
        // The tags are joined with no separator and spaces kept, giving "5" for the hypotenuse
        // once legs 3 and 4 are typed.
        return String.join("", row(key).getTags());
    }

    @Test
    public void typedLegsShowTheComputedRows() {
        // Legs 3 and 4 give a hypotenuse of √(9+16) = 5 and an area of 3·4/2 = 6; the typed leg
        // stays OK, while the derived rows turn Calculated.
        type(0, THREE);
        type(1, FOUR);
        assertEquals(RowState.Calculated, row(EquationKey.SideC).getState());
        assertEquals("5", text(EquationKey.SideC));
        assertEquals("6", text(EquationKey.Area));
        assertEquals(RowState.OK, row(EquationKey.SideA).getState());
    }

    @Test
    public void computedRowOpensItsSolutionWithDetailAndTabs() {
        type(0, THREE);
        type(1, FOUR);
        // Child 2 is the hypotenuse row, the third after the two legs.
        rows.getChildAt(2).performClick();
        idle(0);
        SolutionFragment solution = (SolutionFragment) top();
        RecyclerView log = solution.getView().findViewById(R.id.parameter_list);
        List<String> headers = new ArrayList<>();
        int expressions = 0;
        for (ListItem item : ((SolutionLogAdapter) log.getAdapter()).getItems()) {
            if (item.getItemKind() == ItemKind.Header)
                headers.add(item.getTitle());
            else if (item.getTags().length > 0)
                expressions++;
        }
        assertEquals(List.of(t("Wzory"), t("Dane"), t("Rozwiązanie")), headers);
        assertTrue(expressions >= 4);
        // Every log line must be laid out at once, so the child count equals the adapter's item
        // count.
        assertEquals(log.getAdapter().getItemCount(), log.getChildCount());
        log.getChildAt(1).performClick();
        View detail = solution.getView().findViewById(R.id.formula_detail_view);
        assertEquals(View.VISIBLE, detail.getVisibility());
        RecyclerView references = detail.findViewById(R.id.detail_parameter_list);
        idle(0);
        // The detail lists two symbols, the first being leg a with its translated description.
        assertEquals(2, references.getChildCount());
        assertEquals("a", ((TextView) references.getChildAt(0).findViewById(R.id.symbol)).getText().toString());
        assertEquals(" - " + t("Przyprostokątna") + " I", ((TextView) references.getChildAt(0).findViewById(R.id.description)).getText().toString());

        // One tab per computed quantity; the area's tab shows the area's steps.
        RecyclerView tabs = solution.getView().findViewById(R.id.parameter_option_list);
        // Tabs follow the computed quantities, so the third tab is the area P.
        assertEquals("P", ((TextView) tabs.getChildAt(2)).getText().toString());
        // The log first shows the hypotenuse's steps, ending in 5; after the area tab it ends in
        // 6, with the two spaces kept from the tags.
        assertTrue(lastStep(log).endsWith("=  5"));
        tabs.getChildAt(2).performClick();
        idle(0);
        assertTrue(lastStep(log).endsWith("=  6"));
    }

    private static String lastStep(RecyclerView log) {
        List<ListItem> items = ((SolutionLogAdapter) log.getAdapter()).getItems();
        // The last log item's tags, joined the way text() joins a row's tags.
        return String.join("", items.get(items.size() - 1).getTags());
    }

    @Test
    public void menuOpensTheFigureFormulas() {
        Menu menu = new RoboMenu(activity);
        screen.onCreateOptionsMenu(menu, activity.getMenuInflater());
        // Item id 2 of the screen's menu opens the figure's formulas; id 1 is the favourite toggle
        // tested below.
        screen.onMenuItemClick(menu.findItem(2));
        idle(0);
        RecyclerView formulas = ((FormulasFragment) top()).getView().findViewById(R.id.parameter_list);
        assertTrue(formulas.getAdapter().getItemCount() > 4);
        View header = formulas.getChildAt(0);
        // The header's second child holds its title, here the Pythagorean theorem.
        assertEquals(t("Twierdzenie Pitagorasa"), ((TextView) ((ViewGroup) header).getChildAt(1)).getText().toString());
    }

    @Test
    public void wrongValueShowsItsError() {
        // Side a = 0 breaks the rule that it must exceed 0, and side b = "3+" ends in an operator,
        // so each row gets its own message.
        type(0, ZERO);
        type(1, THREE, PLUS);
        // A longer wait than type()'s 500 ms lets any later error display finish before its alpha
        // is read.
        idle(2000);
        ListItem sideA = row(EquationKey.SideA);
        assertEquals(RowState.Error, sideA.getState());
        assertEquals(String.format(t("Wartość musi być większa niż %s"), 0), sideA.getDescription());
        TextView error = rows.getChildAt(0).findViewById(R.id.error);
        assertEquals(String.format(t("Wartość musi być większa niż %s"), 0), error.getText().toString());
        // Alpha 1 means the error text is fully shown, not mid-fade.
        assertEquals(1f, error.getAlpha(), 0);
        assertEquals(t("Operator nie może być ostatnim znakiem."), row(EquationKey.SideB).getDescription());
        // With neither leg valid, the hypotenuse is not computed and carries no message of its
        // own.
        assertNull(row(EquationKey.SideC).getDescription());
    }

    /** The English setting is the device's here: rows, steps and errors read in English. */
    @Test
    public void englishSettingShowsRowsStepsAndErrorsInEnglish() {
        type(0, THREE);
        type(1, FOUR);
        assertEquals("Leg I", row(EquationKey.SideA).getTitle());
        rows.getChildAt(2).performClick();
        idle(0);
        RecyclerView log = ((SolutionFragment) top()).getView().findViewById(R.id.parameter_list);
        assertTrue(((SolutionLogAdapter) log.getAdapter()).getItems().stream().anyMatch(item -> "Given".equals(item.getTitle())));

        // Builds a fresh activity on the same setting and reopens the triangle, replacing
        // activity, screen, keys and rows.
        openRightTriangle();
        type(0, ZERO);
        type(1, FOUR);
        idle(2000);
        // Side a = 0 now reads its error in English, with 0 formatted into the message.
        assertEquals("Value must be greater than 0", row(EquationKey.SideA).getDescription());
    }

    /** The tangent card on the English setting: a point inside the circle has no tangent. */
    @Test
    public void tangentFromAPointInsideTheCircleReadsInEnglish() {
        // The circle-equation module in its tangent form, opened the same way as openEquationCard.
        int type = SolverType.CircleEquation.ordinal(), form = ConicFigure.EquationForm.Tangent.ordinal();
        activity.attachScreen(ScreenFactory.create(Screen.Presentation, new ParameterItem(type, "",
                ParameterModelFactory.create(form, type, activity), new EquationTypeList().getEntries().get(form))));
        idle(0);
        screen = (PresentationFragment) top();
        keys = screen.getView().findViewById(R.id.keyboard_list);
        rows = screen.getView().findViewById(R.id.parameter_list);
        // Centre (0, 0), r = 5 and A = (3, 1): the rows a, b, r, x_A and y_A.
        type(0, ZERO);
        type(1, ZERO);
        // r = 5 while A = (3, 1) lies √10 ≈ 3.16 from the centre, so A is inside the circle and
        // has no tangent.
        type(5, FIVE);
        type(11, THREE);
        type(12, ONE);
        StringBuilder steps = new StringBuilder();
        // The steps are read from the controller's item groups, with each item's names joined,
        // rather than from a solution screen.
        for (ItemGroup group : screen.presentation.getController().getNodes())
            for (Item item : group.getItems())
                steps.append(String.join("", item.getNames())).append('\n');
        assertTrue(steps.toString(), steps.toString().contains("No solutions - the point lies inside the circle\n"));
    }

    /**
     * Steps name the tangent in the program's language: a right triangle's α from its legs reads
     * tan α = a/b on the English setting (the right-triangle formulas wrote a fixed tg, as in the
     * angles of prisms, pyramids and frustums).
     */
    @Test
    public void tangentInStepsReadsTanOnTheEnglishSetting() {
        type(0, THREE);
        type(1, FOUR);
        // The alpha row's index in getVariablesFor(null) is used as a child position, which holds
        // only while every row is laid out in that order.
        rows.getChildAt(screen.presentation.getVariablesFor(null).indexOf(row(EquationKey.Alpha))).performClick();
        idle(0);
        RecyclerView log = ((SolutionFragment) top()).getView().findViewById(R.id.parameter_list);
        String steps = String.join("\n", ((SolutionLogAdapter) log.getAdapter()).getItems().stream().map(item -> String.join("", item.getTags())).toList());
        assertTrue(steps, steps.contains("tan") && !steps.contains("tg"));
    }

    @Test
    public void favouriteMenuItemTogglesTheFigure() {
        Menu menu = new RoboMenu(activity);
        screen.onCreateOptionsMenu(menu, activity.getMenuInflater());
        int group = SolverType.GeometrySolver.ordinal(), figure = ShapeType.RightTriangle.ordinal();
        // The figure starts out of the favourites, and two taps of item 1 add it and then remove
        // it.
        assertFalse(FavoriteStore.isFavorite(group, figure));
        screen.onMenuItemClick(menu.findItem(1));
        assertTrue(FavoriteStore.isFavorite(group, figure));
        screen.onMenuItemClick(menu.findItem(1));
        assertFalse(FavoriteStore.isFavorite(group, figure));
    }

    @Test
    public void freeFormTakesTheWholeFunctionInItsMainRow() {
        int type = SolverType.QuadraticFunction.ordinal(), form = QuadraticSolver.FormType.FreeForm.ordinal();
        activity.attachScreen(ScreenFactory.create(Screen.Presentation, new ParameterItem(type, "",
                ParameterModelFactory.create(form, type, activity), ModuleRegistryHolder.findItem(type, form))));
        idle(0);
        screen = (PresentationFragment) top();
        keys = screen.getView().findViewById(R.id.keyboard_list);
        rows = screen.getView().findViewById(R.id.parameter_list);
        // In free form the parameter rows start hidden; only the main row takes input until
        // show_hide_parameters is tapped.
        assertEquals(View.GONE, rows.getVisibility());
        // x, x², end of the power, -, 5, x, +, 6
        for (int key : new int[]{X, SQUARE, END, MINUS, FIVE, X, PLUS, SIX})
            keys.getChildAt(key).performClick();
        idle(500);
        // The first visible variable is the main row holding the whole function.
        ListItem function = screen.presentation.getVisibleVariables().get(0);
        assertEquals(RowState.Calculated, function.getState());
        List<String> roots = new ArrayList<>();
        for (ListItem item : screen.presentation.getVariablesFor(null))
            if (item.getLevel() == Parameter.Root1.ordinal() || item.getLevel() == Parameter.Root2.ordinal())
                roots.add(String.join("", item.getTags()));
        // x² − 5x + 6 = (x − 2)(x − 3), and the rows list Root1 before Root2, which gives 3 then
        // 2.
        assertEquals(List.of("3", "2"), roots);
        screen.getView().findViewById(R.id.show_hide_parameters).performClick();
        assertEquals(View.VISIBLE, rows.getVisibility());
    }

    @Test
    public void downKeyMovesToTheNextRowAndClearEmptiesThemAll() {
        // DOWN moves the selection from side a to side b, so the 4 lands in b without a second row
        // tap.
        type(0, THREE, DOWN, FOUR);
        assertEquals("4", text(EquationKey.SideB));
        // CLEAR empties every row, the computed hypotenuse included, and returns its state to
        // None.
        keys.getChildAt(CLEAR).performClick();
        idle(500);
        assertEquals("", text(EquationKey.SideA));
        assertEquals("", text(EquationKey.SideC));
        assertEquals(RowState.None, row(EquationKey.SideC).getState());
    }

    @Test
    public void keyTappedAsTheKeyboardTurnsOnAgainIsTyped() {
        type(0, THREE);
        type(1, FOUR);
        // The computed hypotenuse stays selected, its keys off, after its solution closes.
        rows.getChildAt(2).performClick();
        idle(0);
        activity.onBackPressed();
        idle(0);
        // After tapping row 0, the 5 is appended to its existing 3, giving 35, so the first key
        // after the keyboard turns on is not lost.
        type(0, FIVE);
        assertEquals("35", text(EquationKey.SideA));
    }

    @Test
    public void valueTypedRightBeforeDownIsComputedAndBeforeClearIsDropped() {
        // No pause after 3: the next row's 4 no longer cancels it.
        type(0, THREE, DOWN, FOUR);
        // 3 and 4 reach their rows in one burst, yet 3·3 + 4·4 still yields 5.
        assertEquals("5", text(EquationKey.SideC));
        // 4 cleared before it was computed is not computed afterwards with the next value.
        type(1, FOUR, CLEAR);
        typePausing(FIVE);
        // After CLEAR empties the rows, the later 5 alone leaves nothing from which to derive the
        // hypotenuse.
        assertEquals("", text(EquationKey.SideC));
        // Nor is 3 when the + after it made the row wrong before DOWN left it.
        type(0, CLEAR, THREE, PLUS, DOWN, FOUR);
        // "3+" ends in an operator, so side a is invalid when DOWN leaves it and the hypotenuse
        // stays empty.
        assertEquals("", text(EquationKey.SideC));
    }

    @Test
    public void upInAnotherCategoryMovesOnFromTheRowKeptSelected() {
        // The last row, the hypotenuse's median, stays selected in the category of lengths.
        for (int i = 0; i < 12; i++)
            keys.getChildAt(DOWN).performClick();
        View lengths = ((ViewGroup) screen.getView().findViewById(R.id.category_layout)).getChildAt(1);
        lengths.performClick();
        // The list of the lengths category, identified by the tapped view's VariableItem tag.
        List<ListItem> shown = screen.presentation.getVariablesFor(((VariableItem) lengths.getTag()).getId());
        int kept = shown.indexOf(row(EquationKey.MedianC));
        keys.getChildAt(UP).performClick();
        // UP moves to the row just before MedianC in this category's list, not in the full list.
        assertEquals(shown.get(kept - 1), screen.presentation.getSelectedVariable());
    }

    @Test
    public void inequalityTypedOnItsKeysShowsItsStepsWithTheSignChart() {
        openEquationCard();
        // x² − 5x + 6 < 0 in the one main row
        for (int key : new int[]{X, SQUARE, END, MINUS, FIVE, X, PLUS, SIX, LESS, ZERO})
            keys.getChildAt(key).performClick();
        idle(500);
        RecyclerView main = screen.getView().findViewById(R.id.main_parameter_list);
        main.getChildAt(0).findViewById(R.id.show_solution_button).performClick();
        idle(0);
        RecyclerView log = top().getView().findViewById(R.id.parameter_list);
        List<ListItem> items = ((SolutionLogAdapter) log.getAdapter()).getItems();
        // The parabola opens upwards, so it is negative only between its roots 2 and 3, giving the
        // open interval.
        assertEquals("x∈(2,3)", lastStep(log).replace(" ", ""));
        // The solution's first line: the roots on the number line under the parabola that opens
        // upwards.
        int chart = 1;
        // The item at index 1 carries NumberLineData as its entry kind: roots 2 and 3 and a
        // leading coefficient of 1.
        NumberLineData line = (NumberLineData) items.get(chart).getEntryKind();
        assertEquals(List.of(2.0, 3.0, 1.0), List.of(line.getFirstRoot().getValue(), line.getSecondRoot().getValue(), line.getLeadingCoefficient().getValue()));
        // A positive height shows that the chart's GraphView was actually laid out in the log.
        assertTrue(Screens.find(log.findViewHolderForAdapterPosition(chart).itemView, GraphView.class).getHeight() > 0);
    }

    @Test
    public void valueCompletedAfterItsFirstKeysAreRefusedIsComputed() {
        type(0, FIVE);
        type(2, ONE);
        // Side a = 5 and a hypotenuse of 1 are refused, since the hypotenuse must exceed the leg.
        assertEquals(String.format(t("Wartość musi być większa niż %s"), 5), row(EquationKey.SideC).getDescription());
        typePausing(THREE);
        // The 3 completes the hypotenuse to 13, so b = √(169 − 25) = 12, and the error clears.
        assertEquals("12", text(EquationKey.SideB));
        assertNull(row(EquationKey.SideC).getDescription());

        activity.onBackPressed();
        idle(0);
        ((GeometryFragment) top()).openOption(ModuleRegistryHolder.findItem(SolverType.GeometrySolver.ordinal(), ShapeType.Square.ordinal()));
        idle(0);
        screen = (PresentationFragment) top();
        keys = screen.getView().findViewById(R.id.keyboard_list);
        rows = screen.getView().findViewById(R.id.parameter_list);
        // The square's side 0 is refused at first, then ".5" completes it to 0.5, giving an area
        // of 0.25 shown as the fraction 1/4.
        type(0, ZERO);
        typePausing(POINT, FIVE);
        assertEquals("<fraction><counter>1<\\counter><denominator>4<\\denominator><\\fraction>", text(PolygonQuantity.Area));
    }

    @Test
    public void equationTypedKeyByKeyKeepsTheWholeRelation() {
        openEquationCard();
        // 5x + 1 = 2x + 7, the screen computing as soon as 5x + 1 = 2 is a whole equation
        typePausing(FIVE, X, PLUS, ONE, EQUALS, TWO, X, PLUS, SEVEN);
        // The row still holds the whole relation after the screen computed the prefix 5x+1=2 along
        // the way.
        assertEquals("5x+1=2x+7", String.join("", screen.presentation.getVisibleVariables().get(0).getTags()));
        RecyclerView main = screen.getView().findViewById(R.id.main_parameter_list);
        main.getChildAt(0).findViewById(R.id.show_solution_button).performClick();
        idle(0);
        // 5x + 1 = 2x + 7 gives 3x = 6, so x = 2.
        assertEquals("x=2", lastStep((RecyclerView) top().getView().findViewById(R.id.parameter_list)).replace(" ", ""));
    }
}
