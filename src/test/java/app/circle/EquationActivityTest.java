/*
 * Tests EquationActivity on first- and second-degree equations and inequalities typed as token
 * arrays; solve builds a fresh activity for each case and requires checkRelation to accept both
 * sides, and solution reads the plain text of the first entry of text row 3 as the solution set.
 */
package app.circle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import app.core.Relation;

public class EquationActivityTest {

    private static EquationActivity solve(Relation relation, String[] left, String... right) {
        // The constructor always gets GreaterThanOrEqual; the relation passed to checkRelation is
        // the one each case tests.
        EquationActivity equation = new EquationActivity(EquationKind.FirstAndSecondGrade, Relation.GreaterThanOrEqual);
        assertNull(equation.checkRelation(Steps.typed(left), Steps.typed(right), relation));
        return equation;
    }

    private static String solution(EquationActivity equation) {
        return Steps.plain(equation.getTextRow(3).get(0));
    }

    @Test
    public void linearInequality() {
        EquationActivity inequality = solve(Relation.GreaterThan, new String[]{"2", "*", "x", "-", "4"}, "0");
        assertEquals("(2,∞)", solution(inequality));
        // 2x − 4 > 0 has no fractions to clear: the constant moves to the zero side, then both sides
        // are divided by 2.
        String steps = Steps.text(inequality.getNodes());
        assertTrue(steps, steps.contains("2x-4>0//+4\n2x>4//:2\nx>2\n"));
    }

    @Test
    public void quadraticEquationAndInequalities() {
        String[] trinomial = {"x", "<pow>", "2", "<\\pow>", "-", "5", "*", "x", "+", "6"};
        // x² − 5x + 6 = (x − 2)(x − 3): roots 2 and 3, ≥ 0 outside them with closed ends, < 0
        // strictly between.
        assertEquals("{2,3}", solution(solve(Relation.Equal, trinomial, "0")));
        assertEquals("(-∞,2]∪[3,∞)", solution(solve(Relation.GreaterThanOrEqual, trinomial, "0")));
        assertEquals("(2,3)", solution(solve(Relation.LessThan, trinomial, "0")));
        // x² + 1 > 0 holds for every x, x² + 1 < 0 for none.
        assertEquals("ℝ", solution(solve(Relation.GreaterThan, new String[]{"x", "<pow>", "2", "<\\pow>", "+", "1"}, "0")));
        // Δ = 0 − 4 = −4 with a positive leading coefficient, so the trinomial is positive
        // everywhere.
        assertEquals("∅", solution(solve(Relation.LessThan, new String[]{"x", "<pow>", "2", "<\\pow>", "+", "1"}, "0")));
    }

    @Test
    public void aZeroCoefficientLeavesTheConstantsToDecide() {
        // 0·x = 2 reduces to 0 = 2, false for every x, hence ∅; 0·x < 2 reduces to 0 < 2, true for
        // every x, hence ℝ.
        EquationActivity none = solve(Relation.Equal, new String[]{"0", "*", "x"}, "2");
        assertEquals("∅", solution(none));
        assertTrue(Steps.text(none.getNodes()), Steps.text(none.getNodes()).contains("0=2\n"));
        assertEquals("ℝ", solution(solve(Relation.LessThan, new String[]{"0", "*", "x"}, "2")));
    }

    @Test
    public void aThirdPowerIsRejected() {
        EquationActivity equation = new EquationActivity(EquationKind.FirstAndSecondGrade, Relation.Equal);
        // A cube gets a non-null report, and no solution is kept afterwards.
        assertNotNull(equation.checkRelation(Steps.typed("x", "<pow>", "3", "<\\pow>"), Steps.typed("1"), Relation.Equal));
        assertNull(equation.getSolution());
    }

    /** x² + k = 0: Δ = −4k has no sign until k is known, so no solution set is claimed. */
    @Test
    public void aQuadraticWhoseDiscriminantHoldsTheParameterIsNotSolved() {
        // The parameter kind accepts k as a symbol; the steps must stop after Δ and never state an
        // empty set.
        EquationActivity equation = new EquationActivity(EquationKind.FirstAndSecondGradeWithParameter, Relation.Equal);
        assertNull(equation.checkRelation(Steps.typed("x", "<pow>", "2", "<\\pow>", "+", "k"), Steps.typed("0"), Relation.Equal));
        String steps = Steps.text(equation.getNodes());
        assertTrue(steps, steps.contains("Δ=-4k\nDlategoprzypadkunieudałosięrozwiązać\n"));
        assertFalse(steps, steps.contains("∅"));
    }
}
