/*
 * Checks that the search groups of seven modules list the expected number of entries, and that
 * each entry yields a panel whose controller is that module's class when opened through
 * ParameterModelFactory from its code and priority. The helpers chain: entries rejects an empty
 * group, open builds the panel and null-checks it, and eachOpens applies both to a whole group.
 * Two further tests pick one entry, type values through Panels and read a result row, so an
 * entry's code must select the right task form as well as the right module.
 */
package app.parameters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import analytic.vectors.menu.AnalyticGeometryTopic;
import app.calc.panel.VisualizationPanel;
import app.circle.CellType;
import app.circle.CircleVariable;
import app.circle.ConicFigure;
import app.circle.EquationActivity;
import app.circle.LcmGcdCalculator;
import app.circle.LineEquation;
import app.circle.LinearSystem;
import app.circle.QuadraticSolver;
import app.circle.VectorTask;
import app.entitlement.SolverType;
import app.equation.EquationTypeList;
import app.menu.TaskTypeList;
import app.presentation2.Screens;
import app.quadratic.tasks.QuadraticTaskMenu;
import app.topics.core.AlgebraTopic;
import app.topics.core.EquationsTopic;
import equations.menu.SystemMenu;
import search.index.BaseEntryGroup;
import search.index.SearchEntry;

/**
 * The search groups the registry lists for these modules: each entry opens, as the search screen
 * does, the panel ParameterModelFactory makes from its code and priority.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchGroupsTest {

    @Before
    public void start() {
        // JUnit runs this before each test method, so every panel below is built after the
        // program's start-up state exists.
        Screens.start();
    }

    private static List<SearchEntry> entries(BaseEntryGroup group) {
        List<SearchEntry> entries = group.getEntries();
        // An empty group fails here, so the loop in eachOpens can never pass without checking
        // anything.
        assertFalse(entries.isEmpty());
        return entries;
    }

    private static VisualizationPanel open(SearchEntry entry) {
        VisualizationPanel panel = ParameterModelFactory.create(entry.getCode(), entry.getPriority(), RuntimeEnvironment.getApplication());
        // The entry's name is the failure message, so a null panel names the entry that failed to
        // open.
        assertNotNull(entry.getName(), panel);
        return panel;
    }

    private static void eachOpens(BaseEntryGroup group, SolverType type, Class<?> model, int count) {
        List<SearchEntry> entries = entries(group);
        // The count is the module's number of task forms, e.g.
        // LineEquation.LineForm.values().length for the line tasks, so a form added without its
        // entry, or the reverse, fails.
        assertEquals(count, entries.size());
        for (SearchEntry entry : entries) {
            // Every entry in a group must carry the same priority, the ordinal of the module's
            // SolverType, because open hands that priority to ParameterModelFactory.
            assertEquals(type.ordinal(), entry.getPriority());
            // getClass is compared exactly, so a subclass of the expected controller would fail.
            assertEquals(entry.getName(), model, open(entry).getController().getClass());
        }
    }

    @Test
    public void everyEntryOpensItsModule() {
        List<Integer> seen = new ArrayList<>();
        // The same seen list is handed to both menus whose constructors take one.
        eachOpens(new TaskTypeList(seen), SolverType.LinearFunction, LineEquation.class, LineEquation.LineForm.values().length);
        eachOpens(new QuadraticTaskMenu(seen), SolverType.QuadraticFunction, QuadraticSolver.class, QuadraticSolver.FormType.values().length);
        eachOpens(new EquationTypeList(), SolverType.CircleEquation, ConicFigure.class, ConicFigure.EquationForm.values().length);
        eachOpens(new AnalyticGeometryTopic(), SolverType.AnalyticGeometry, VectorTask.class, 4);
        eachOpens(new SystemMenu(), SolverType.Equations, LinearSystem.class, 2);
        eachOpens(new EquationsTopic(), SolverType.EquationsAndInequations, EquationActivity.class, 2);
        eachOpens(new AlgebraTopic(), SolverType.Algebra, LcmGcdCalculator.class, 2);
    }

    @Test
    public void theGcdEntry() {
        // The entry at Gcd's ordinal must also carry that ordinal as its code, so the group's
        // entry order follows the Operation enum.
        SearchEntry gcd = entries(new AlgebraTopic()).get(LcmGcdCalculator.Operation.Gcd.ordinal());
        assertEquals(LcmGcdCalculator.Operation.Gcd.ordinal(), gcd.getCode());
        // Typing 1 then 2, and 1 then 8, gives 12 and 18, whose greatest common divisor is 6.
        Panels panel = new Panels(SolverType.Algebra, gcd.getCode())
                .type(CellType.Number1.ordinal(), "1", "2").type(CellType.Number2.ordinal(), "1", "8");
        assertEquals("6", panel.shown(CellType.Result1And2.ordinal()));
    }

    @Test
    public void theGeneralCircleEntry() {
        SearchEntry general = entries(new EquationTypeList()).get(1);
        assertEquals(ConicFigure.EquationForm.General.ordinal(), general.getCode());
        // With A = 4, B = −6 and C = −3, the centre is (2, −3) and r² = 4 + 9 − (−3) = 16, so the
        // radius row shows 4.
        Panels panel = new Panels(SolverType.CircleEquation, general.getCode())
                .type(CircleVariable.CoefficientGeneralA.ordinal(), "4")
                .type(CircleVariable.CoefficientGeneralB.ordinal(), "-", "6")
                .type(CircleVariable.CoefficientGeneralC.ordinal(), "-", "3");
        assertEquals("4", panel.shown(CircleVariable.Radius.ordinal()));
    }
}
