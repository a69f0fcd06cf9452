/*
 * Types values into a right-triangle panel with the fraction, root and π keys, then checks the
 * numbers the controller holds for the sides and what the third side's row shows.
 */
package app.parameters;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.entitlement.SolverType;
import app.triangle.EquationKey;
import app.triangle.ShapeType;

/**
 * Values built on the keyboard's fraction, root and π keys, as a figure's row takes them.
 */
@RunWith(RobolectricTestRunner.class)
public class TypedValuesTest {

    private static double value(Panels figure, EquationKey cell) {
        return figure.panel.getController().getCellValue(cell.ordinal()).getValue();
    }

    @Test
    public void fractionRootAndPiKeys() {
        Panels triangle = new Panels(SolverType.GeometrySolver, ShapeType.RightTriangle.ordinal())
                .type(EquationKey.SideA.ordinal(), "counter", "1", "end", "2")
                .type(EquationKey.SideB.ordinal(), "sqrt", "2");
        // A delta of 0 means the fraction keys must give exactly 0.5.
        assertEquals(0.5, value(triangle, EquationKey.SideA), 0);
        assertEquals(Math.sqrt(2), value(triangle, EquationKey.SideB), 1e-12);
        // √(1/4 + 2) = 3/2
        assertEquals("<fraction><counter>3<\\counter><denominator>2<\\denominator><\\fraction>", triangle.shown(EquationKey.SideC.ordinal()));
        triangle = new Panels(SolverType.GeometrySolver, ShapeType.RightTriangle.ordinal())
                .type(EquationKey.SideA.ordinal(), "2", "π").type(EquationKey.SideB.ordinal(), "sqrt3", "8");
        assertEquals(2 * Math.PI, value(triangle, EquationKey.SideA), 1e-12);
        assertEquals(2 * Math.sqrt(Math.PI * Math.PI + 1), value(triangle, EquationKey.SideC), 1e-12);
    }
}
