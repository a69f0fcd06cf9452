/*
 * Tests LinearSystem: cells are filled by SystemSlot ordinal, then the results and each solving
 * method's step text are checked. The system built with false is filled with two rows of x, y and
 * constant; the one built with true takes twelve values for three unknowns.
 */
package app.circle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.util.Arrays;

import app.core.expr.RationalExpr;

public class LinearSystemTest {

    @Test
    public void eachMethodSolvesXPlusYIs3AndXMinusYIs1() {
        LinearSystem system = new LinearSystem(false);
        // Each row holds the x coefficient, the y coefficient and the constant: x + y = 3 and x −
        // y = 1, solved by x = 2, y = 1.
        long[][] rows = {{1, 1, 3}, {1, -1, 1}};
        SystemSlot[][] slots = {{SystemSlot.CoefficientX1, SystemSlot.CoefficientY1, SystemSlot.Constant1},
                {SystemSlot.CoefficientX2, SystemSlot.CoefficientY2, SystemSlot.Constant2}};
        for (int row = 0; row < 2; row++)
            for (int i = 0; i < 3; i++)
                system.validateCell(slots[row][i].ordinal(), new RationalExpr(rows[row][i]));
        assertEquals(2, system.getResultX().getValue(), 0);
        assertEquals(1, system.getResultY().getValue(), 0);
        // Every method listed by availableMethods must yield a solution; its title labels the
        // failure.
        for (int method : system.availableMethods())
            assertNotNull(system.methodTitle(method), system.getSolution(method));
        String substitution = Steps.text(Arrays.asList(system.getSolution(LinearSystem.SolvingMethod.BySubstitution.getCode())));
        assertTrue(substitution, substitution.contains("x=-y+3"));
        assertTrue(substitution, substitution.endsWith("x=2\n"));
        String opposite = Steps.text(Arrays.asList(system.getSolution(LinearSystem.SolvingMethod.ByOpposite.getCode())));
        assertTrue(opposite, opposite.contains("2x=4//:2"));
        String determinants = Steps.text(Arrays.asList(system.getSolution(LinearSystem.SolvingMethod.ByDeterminants.getCode())));
        // W = 1·(−1) − 1·1 = −2 and W_y = 1·1 − 3·1 = −2, so y = −2/−2 = 1.
        assertTrue(determinants, determinants.contains("W=1*(-1)-1*1"));
        assertTrue(determinants, determinants.contains("y=<fraction><counter>-2<\\counter><denominator>-2<\\denominator><\\fraction>"));
        String graphical = Steps.text(Arrays.asList(system.getSolution(LinearSystem.SolvingMethod.Graphical.getCode())));
        // x − y = 1 becomes y = x − 1 with slope 1; x + y = 3 becomes y = −x + 3 with slope −1.
        assertTrue(graphical, graphical.contains("y=x-1"));
        assertEquals(-1, system.firstSlope(), 0);
        assertEquals(1, system.secondSlope(), 0);
    }

    /** 2x + 3y = 13, 3x + 2y + 2z = 14, 2x + 2y + 3z = 13: no coefficient is ±1 and the first z is 0. */
    @Test
    public void aZeroCoefficientIsNotTakenAsThePivot() {
        LinearSystem system = new LinearSystem(true);
        // Read column by column: x coefficients 2, 3, 2, y coefficients 3, 2, 2, z coefficients 0,
        // 2, 3, then constants 13, 14, 13; x = 2, y = 3, z = 1 satisfies all three.
        long[] values = {2, 3, 2, 3, 2, 2, 0, 2, 3, 13, 14, 13};
        for (int i = 0; i < values.length; i++)
            system.validateCell(SystemSlot.values()[i].ordinal(), new RationalExpr(values[i]));
        String mixed = Steps.text(Arrays.asList(system.getSolution(LinearSystem.SolvingMethod.Mixed.getCode())));
        assertTrue(mixed, mixed.contains("\nx=2\n"));
    }
}
