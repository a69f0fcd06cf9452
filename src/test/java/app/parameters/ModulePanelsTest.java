/*
 * Checks the algebra and analytic solvers end to end on their parameter panels. Each test builds a
 * Panels helper for a solver type and one of its variants, then types rows key by key. It then
 * reads a row's shown value, its error description, or the step text of a row. steps(-1) reads the
 * card's whole derivation. Values and step texts are compared as plain strings that keep their
 * tags inline.
 */
package app.parameters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import analytic.model.CircleProperty2;
import app.circle.AnalyticQuantity;
import app.circle.CellType;
import app.circle.CircleVariable;
import app.circle.ConicFigure;
import app.circle.EquationKind;
import app.circle.LcmGcdCalculator;
import app.circle.LineEquation;
import app.circle.LinearSystem;
import app.circle.Parameter;
import app.circle.QuadraticSolver;
import app.circle.SystemSlot;
import app.circle.VectorSymbol;
import app.core2.Dimension;
import app.field.ListItem;
import app.entitlement.SolverType;
import app.presentation2.Screens;

import java.util.Arrays;
import java.util.List;

/**
 * The algebra and analytic modules as the parameters screen reaches them: through
 * ParameterModelFactory.create for their solver type, typed row by row, each result opening its
 * solution.
 */
@RunWith(RobolectricTestRunner.class)
public class ModulePanelsTest {

    @Before
    public void start() {
        // Runs Screens.start before each test, so each helper starts from the same set-up.
        Screens.start();
    }

    @Test
    public void lcmAndGcd() {
        // Keys are typed one token per argument: "1", "2" enters 12 and "-", "4" enters −4.
        Panels lcm = new Panels(SolverType.Algebra, LcmGcdCalculator.Operation.Lcm.ordinal())
                .type(CellType.Number1.ordinal(), "4").type(CellType.Number2.ordinal(), "6");
        // 4 = 2·2 and 6 = 2·3; the LCM takes each prime at its highest count, 2·2·3 = 12.
        assertEquals("12", lcm.shown(CellType.Result1And2.ordinal()));
        String steps = Panels.text(lcm.steps(CellType.Result1And2.ordinal()));
        // Both factorisations, then the product of the factors.
        assertTrue(steps, steps.contains("<table><row><col>4<\\col>"));
        // Each number is factored in a table whose first column starts with the number itself.
        assertTrue(steps, steps.contains("<table><row><col>6<\\col>"));
        assertTrue(steps, steps.contains("*2*3=12"));

        Panels gcd = new Panels(SolverType.Algebra, LcmGcdCalculator.Operation.Gcd.ordinal())
                .type(CellType.Number1.ordinal(), "1", "2").type(CellType.Number2.ordinal(), "1", "8");
        // 12 = 2·2·3 and 18 = 2·3·3 share the factors 2·3 = 6.
        assertEquals("6", gcd.shown(CellType.Result1And2.ordinal()));
        assertTrue(Panels.text(gcd.steps(CellType.Result1And2.ordinal())).contains("<table><row><col>18<\\col>"));
    }

    @Test
    public void lcmOfZeroIsRejected() {
        Panels lcm = new Panels(SolverType.Algebra, LcmGcdCalculator.Operation.Lcm.ordinal())
                .type(CellType.Number1.ordinal(), "0").type(CellType.Number2.ordinal(), "6");
        // Zero is refused on its own row, which gets a description, and the result row stays
        // empty.
        assertTrue(lcm.row(CellType.Number1.ordinal()).getDescription() != null);
        assertEquals("", lcm.shown(CellType.Result1And2.ordinal()));
    }

    @Test
    public void lineThroughTwoPoints() {
        Panels line = new Panels(SolverType.LinearFunction, LineEquation.LineForm.TwoPoints.ordinal())
                .type(AnalyticQuantity.PointAX.ordinal(), "0").type(AnalyticQuantity.PointAY.ordinal(), "1")
                .type(AnalyticQuantity.PointBX.ordinal(), "2").type(AnalyticQuantity.PointBY.ordinal(), "5");
        // Through (0, 1) and (2, 5): a = (5 − 1)/(2 − 0) = 2 and b = 1 − 2·0 = 1.
        assertEquals("2", line.shown(AnalyticQuantity.CoefficientA.ordinal()));
        assertEquals("1", line.shown(AnalyticQuantity.CoefficientB.ordinal()));
        // The card opens the derivation: the two-point form, then y = 2x + 1.
        String steps = Panels.text(line.steps(-1));
        assertTrue(steps, steps.contains("(2-0)(y-1)=(5-1)(x-0)"));
        // The zero x₀ = −b/a = −½, hence the check below for a minus before a fraction with
        // numerator 1.
        assertTrue(steps, steps.contains("y=2x+1"));
        // The zero, x₀ = −b/a, has its own calculation.
        assertTrue(Panels.text(line.steps(AnalyticQuantity.Root0.ordinal())).contains("x<sub>0<\\sub>=-<fraction><counter>1<\\counter>"));
    }

    @Test
    public void slopeInterceptFormGivesTheGeneralForm() {
        Panels line = new Panels(SolverType.LinearFunction, LineEquation.LineForm.SlopeIntercept.ordinal())
                .type(AnalyticQuantity.CoefficientA.ordinal(), "2").type(AnalyticQuantity.CoefficientB.ordinal(), "-", "4");
        // y = 2x − 4 moved to one side is 2x − y − 4 = 0, so A = 2, B = −1 and C = −4.
        assertEquals("2", line.shown(AnalyticQuantity.CoefficientGeneralA.ordinal()));
        assertEquals("-1", line.shown(AnalyticQuantity.CoefficientGeneralB.ordinal()));
        assertEquals("-4", line.shown(AnalyticQuantity.CoefficientGeneralC.ordinal()));
        // Found in the derivation, B has no steps of its own: its row opens the whole derivation.
        String steps = Panels.text(line.steps(AnalyticQuantity.CoefficientGeneralB.ordinal()));
        assertTrue(steps, steps.contains("f(x)=2x-4\nPostaćogólna\n2x-y-4=0\n"));
    }

    /** Coefficients 1 and 0 are left out of the forms: x = 1 is x − 1 = 0, f(x) = 0x + 3 is f(x) = 3. */
    @Test
    public void lineFormsLeaveOutCoefficientsOneAndZero() {
        Panels vertical = new Panels(SolverType.LinearFunction, LineEquation.LineForm.TwoPoints.ordinal())
                .type(AnalyticQuantity.PointAX.ordinal(), "1").type(AnalyticQuantity.PointAY.ordinal(), "2")
                .type(AnalyticQuantity.PointBX.ordinal(), "1").type(AnalyticQuantity.PointBY.ordinal(), "7");
        // Two points with x = 1 give a vertical line, whose general form drops the coefficient 1
        // of x.
        String steps = Panels.text(vertical.steps(-1));
        assertTrue(steps, steps.contains("Postać ogólna\nx-1=0\n"));
        Panels flat = new Panels(SolverType.LinearFunction, LineEquation.LineForm.SlopeIntercept.ordinal())
                .type(AnalyticQuantity.CoefficientA.ordinal(), "0").type(AnalyticQuantity.CoefficientB.ordinal(), "3");
        steps = Panels.text(flat.steps(-1));
        // With a = 0 the function is the constant 3, and the general form is y − 3 = 0.
        assertTrue(steps, steps.contains("f(x)=3\nPostać ogólna\ny-3=0\n") && steps.contains("y=b<sub>1<\\sub>\n"));
    }

    @Test
    public void quadraticFunction() {
        Panels quadratic = new Panels(SolverType.QuadraticFunction, QuadraticSolver.FormType.Standard.ordinal())
                .type(Parameter.CoefficientA.ordinal(), "1").type(Parameter.CoefficientB.ordinal(), "-", "5")
                .type(Parameter.CoefficientC.ordinal(), "6");
        // For x² − 5x + 6: Δ = 25 − 24 = 1, x₁ = (5 + 1)/2 = 3 and x₂ = (5 − 1)/2 = 2.
        assertEquals("3", quadratic.shown(Parameter.Root1.ordinal()));
        assertEquals("2", quadratic.shown(Parameter.Root2.ordinal()));
        // The vertex has p = −b/(2a) = 5/2 and q = −Δ/(4a) = −1/4, both shown as exact fractions.
        assertEquals("<fraction><counter>5<\\counter><denominator>2<\\denominator><\\fraction>", quadratic.shown(Parameter.CoefficientP.ordinal()));
        assertEquals("-<fraction><counter>1<\\counter><denominator>4<\\denominator><\\fraction>", quadratic.shown(Parameter.CoefficientQ.ordinal()));
        String steps = Panels.text(quadratic.steps(Parameter.Root1.ordinal()));
        // The root's step shows the formula filled in, with b in brackets as −(−5), before it is
        // evaluated.
        assertTrue(steps, steps.contains("x<sub>1<\\sub>=<fraction><counter>-(-5)+1<\\counter><denominator>2*1<\\denominator><\\fraction>"));
        assertTrue(Panels.text(quadratic.steps(Parameter.Discriminant.ordinal())).contains("Δ=25-24\nΔ=1"));
        // The card opens the whole derivation, the roots through to the vertex.
        String all = Panels.text(quadratic.steps(-1));
        assertTrue(all, all.contains("x<sub>2<\\sub>=2\nPostać iloczynowa\n") && all.contains("W=(p,q)"));
    }

    @Test
    public void circleFromTheGeneralEquation() {
        // x² + y² − 4x + 6y − 3 = 0, typed as x² + y² − A·x − B·y + C = 0.
        Panels circle = new Panels(SolverType.CircleEquation, ConicFigure.EquationForm.General.ordinal())
                .type(CircleVariable.CoefficientGeneralA.ordinal(), "4")
                .type(CircleVariable.CoefficientGeneralB.ordinal(), "-", "6")
                .type(CircleVariable.CoefficientGeneralC.ordinal(), "-", "3");
        // The centre is (A/2, B/2) = (2, −3), and r² = 2² + (−3)² − (−3) = 16, so r = 4.
        assertEquals("2", circle.shown(CircleVariable.CoefficientA.ordinal()));
        assertEquals("-3", circle.shown(CircleVariable.CoefficientB.ordinal()));
        assertEquals("4", circle.shown(CircleVariable.Radius.ordinal()));
        String steps = Panels.text(circle.steps(CircleVariable.Radius.ordinal()));
        assertTrue(steps, steps.contains("(x-2)<pow>2<\\pow>+(y+3)<pow>2<\\pow>=16"));
    }

    /**
     * (x − 1)² + (y + 2)² = 9 is x² + y² − 2x + 4y − 4 = 0: every general coefficient is shown, and the
     * diameter's steps go on from d = 2r to the value.
     */
    @Test
    public void circleFromTheCentreAndRadiusGivesTheGeneralCoefficientsAndDiameter() {
        Panels circle = new Panels(SolverType.CircleEquation, ConicFigure.EquationForm.Standard.ordinal())
                .type(CircleVariable.CoefficientA.ordinal(), "1").type(CircleVariable.CoefficientB.ordinal(), "-", "2")
                .type(CircleVariable.Radius.ordinal(), "3");
        // A = 2·1 = 2, B = 2·(−2) = −4 and C = 1² + (−2)² − 3² = −4.
        assertEquals("2", circle.shown(CircleVariable.CoefficientGeneralA.ordinal()));
        assertEquals("-4", circle.shown(CircleVariable.CoefficientGeneralB.ordinal()));
        assertEquals("-4", circle.shown(CircleVariable.CoefficientGeneralC.ordinal()));
        String steps = Panels.text(circle.steps(CircleVariable.Diameter.ordinal()));
        // endsWith: the diameter's steps must come last in the text, ending in d = 6.
        assertTrue(steps, steps.endsWith("d=2*r\nd=2*3\nd=6\n"));
    }

    /** c typed on from 1 to 10: Δ turns negative, so √Δ and x₁ of x² + 2x + 1 leave the rows. */
    @Test
    public void rowsANewValueNoLongerComputesAreEmptied() {
        Panels quadratic = new Panels(SolverType.QuadraticFunction, QuadraticSolver.FormType.Standard.ordinal())
                .type(Parameter.CoefficientA.ordinal(), "1").type(Parameter.CoefficientB.ordinal(), "2")
                .type(Parameter.CoefficientC.ordinal(), "1");
        assertEquals("-1", quadratic.shown(Parameter.Root1.ordinal()));
        // Typing "0" adds to the row's 1, so c = 10 and Δ = 2² − 4·1·10 = −36.
        quadratic.type(Parameter.CoefficientC.ordinal(), "0");
        assertEquals("-36", quadratic.shown(Parameter.Discriminant.ordinal()));
        // With Δ < 0 the rows that depend on √Δ are emptied, not left holding their old results.
        assertEquals("", quadratic.shown(Parameter.DiscriminantSquareRoot.ordinal()));
        assertEquals("", quadratic.shown(Parameter.Root1.ordinal()));
    }

    @Test
    public void aCircleWithoutARealRadiusIsRejected() {
        Panels circle = new Panels(SolverType.CircleEquation, ConicFigure.EquationForm.General.ordinal())
                .type(CircleVariable.CoefficientGeneralA.ordinal(), "4")
                .type(CircleVariable.CoefficientGeneralB.ordinal(), "-", "6")
                .type(CircleVariable.CoefficientGeneralC.ordinal(), "2", "0");
        // C = 20 gives r² = 2² + (−3)² − 20 = −7, which has no real root, so the C row carries the
        // error.
        assertTrue(circle.row(CircleVariable.CoefficientGeneralC.ordinal()).getDescription() != null);
        assertEquals("", circle.shown(CircleVariable.Radius.ordinal()));
    }

    @Test
    public void vectorLength() {
        Panels vector = new Panels(SolverType.AnalyticGeometry, CircleProperty2.VectorLength.ordinal())
                .type(VectorSymbol.UxCoordinate.ordinal(), "3").type(VectorSymbol.UyCoordinate.ordinal(), "4");
        // |u| = √(3² + 4²) = 5.
        assertEquals("5", vector.shown(VectorSymbol.ULength.ordinal()));
        String steps = Panels.text(vector.steps(VectorSymbol.ULength.ordinal()));
        assertTrue(steps, steps.contains("=5"));
        // With v = [1, 2]: the sum is a vector, shown by its coordinates; the angle in decimals.
        vector.type(VectorSymbol.VxCoordinate.ordinal(), "1").type(VectorSymbol.VyCoordinate.ordinal(), "2");
        // The sum is [3+1, 4+2] = [4, 6].
        assertEquals("[4,6]", vector.shown(VectorSymbol.UVSum.ordinal()));
        // cos α = 11/(5·√5) ≈ 0.9839, so α ≈ 10.3048°, shown to four decimals.
        assertEquals("10.3048", vector.shown(VectorSymbol.AngleBetweenUAndV.ordinal()));
    }

    @Test
    public void linearSystemByEachMethod() {
        // x + y = 3, x − y = 1
        Panels system = new Panels(SolverType.Equations, Dimension.TwoDimensional.ordinal())
                .type(SystemSlot.CoefficientX1.ordinal(), "1").type(SystemSlot.CoefficientY1.ordinal(), "1")
                .type(SystemSlot.Constant1.ordinal(), "3")
                .type(SystemSlot.CoefficientX2.ordinal(), "1").type(SystemSlot.CoefficientY2.ordinal(), "-", "1")
                .type(SystemSlot.Constant2.ordinal(), "1");
        // Two equations: the template's third equation and z column are no rows of the card.
        for (List<? extends ListItem> rows : Arrays.asList(system.panel.getVariablesFor(null), system.panel.getVisibleVariables()))
            for (ListItem row : rows)
                assertTrue(row.getLevel() != SystemSlot.Constant3.ordinal() && row.getLevel() != SystemSlot.CoefficientZ1.ordinal());
        LinearSystem solved = (LinearSystem) system.panel.getController();
        assertEquals(2, solved.getResultX().getValue(), 0);
        assertEquals(1, solved.getResultY().getValue(), 0);
        // The card opens every method's steps, each ending in x = 2 and y = 1.
        String steps = Panels.text(system.steps(-1));
        for (String method : new String[]{"Metoda podstawienia", "Metoda przeciwnych współczynników", "Metoda wyznaczników", "Metoda graficzna"})
            assertTrue(steps, steps.contains(method));
        assertTrue(steps, steps.contains("x=2\n"));
        assertTrue(steps, steps.contains("y=1\n"));
        // W = 1·(−1) − 1·1 = −2; Wx = 3·(−1) − 1·1 = −4 and Wy = 1·1 − 1·3 = −2 give x = 2 and y =
        // 1.
        assertTrue(steps, steps.contains("W=-2\n"));
    }

    @Test
    public void linearInequality() {
        // typeSelected types the whole inequality, token by token, into the selected row.
        Panels inequality = new Panels(SolverType.EquationsAndInequations, EquationKind.FirstAndSecondGrade.ordinal())
                .typeSelected("2", "x", "-", "4", ">", "0");
        String steps = Panels.text(inequality.steps(-1));
        // Each step names, after "//", what is applied to both sides: first +4, then :2.
        assertTrue(steps, steps.contains("2x-4>0//+4\n2x>4//:2\nx>2\nx∈(2,∞)\n"));
    }

    @Test
    public void quadraticEquation() {
        // "pow2" is the key for a square.
        Panels equation = new Panels(SolverType.EquationsAndInequations, EquationKind.FirstAndSecondGrade.ordinal())
                .typeSelected("x", "pow2", "-", "5", "x", "+", "6", "=", "0");
        String steps = Panels.text(equation.steps(-1));
        assertTrue(steps, steps.contains("Δ="));
        // x² − 5x + 6 = 0 has Δ = 1 and the roots 2 and 3, which the solution set lists in
        // ascending order.
        assertTrue(steps, steps.endsWith("x<sub>2<\\sub>=2\nx∈{2,3}\n"));
    }

    @Test
    public void aThirdPowerIsNotAnEquationOfTheseGrades() {
        Panels equation = new Panels(SolverType.EquationsAndInequations, EquationKind.FirstAndSecondGrade.ordinal())
                .typeSelected("x", "pow3", "=", "1");
        // A cubic is refused: row 0 gets a description, no step nodes are built and the controller
        // is disabled.
        assertTrue(equation.row(0).getDescription() != null);
        assertNull(equation.panel.getController().getNodes());
        assertFalse(equation.panel.getController().isEnabled());
    }
}
