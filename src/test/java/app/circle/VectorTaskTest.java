/*
 * Checks VectorTask, which computes vector quantities from the cells a user types. Each test
 * builds a task for one VectorSource and feeds cells through validateCell. It then reads computed
 * cells by their VectorSymbol ordinal, as a value, as tokens flattened by Steps.plain, or as the
 * step text of getNodes. Exact results are compared with a zero delta, and results reached through
 * a rounded angle with a small tolerance.
 */
package app.circle;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import app.core.expr.RationalExpr;

public class VectorTaskTest {

    /** u = [3, 4], v = [1, −1]: α = 98.1301° is rounded, yet |u×v| = |3·(−1) − 4·1| = 7 exactly. */
    @Test
    public void crossProductFromCoordinatesIsExact() {
        VectorTask task = new VectorTask(VectorTask.VectorSource.Coordinates);
        task.validateCell(VectorSymbol.UxCoordinate.ordinal(), new RationalExpr(3L));
        task.validateCell(VectorSymbol.UyCoordinate.ordinal(), new RationalExpr(4L));
        task.validateCell(VectorSymbol.VxCoordinate.ordinal(), new RationalExpr(1L));
        task.validateCell(VectorSymbol.VyCoordinate.ordinal(), new RationalExpr(-1L));
        // Steps.plain joins the tokens and strips colour tags and spaces, so an exact integer
        // result reads as just "7".
        assertEquals("7", Steps.plain(task.getCellValue(VectorSymbol.UVCrossProduct.ordinal()).toStrings()));
    }

    @Test
    public void lengthSumAndScalarProductFromCoordinates() {
        VectorTask task = new VectorTask(VectorTask.VectorSource.Coordinates);
        // values[i] goes into cells[i], so u = [3, 4] and v = [1, 2].
        long[] values = {3, 4, 1, 2};
        VectorSymbol[] cells = {VectorSymbol.UxCoordinate, VectorSymbol.UyCoordinate, VectorSymbol.VxCoordinate, VectorSymbol.VyCoordinate};
        for (int i = 0; i < 4; i++)
            task.validateCell(cells[i].ordinal(), new RationalExpr(values[i]));
        // |u| = √(3² + 4²) = 5 and u·v = 3·1 + 4·2 = 11 are both exact, hence the zero delta.
        assertEquals(5, task.getCellValue(VectorSymbol.ULength.ordinal()).getValue(), 0);
        assertEquals(11, task.getCellValue(VectorSymbol.UVScalarProduct.ordinal()).getValue(), 0);
        // The sum is [3+1, 4+2] = [4, 6] and the difference is [3−1, 4−2] = [2, 2]; getCellData
        // gives the vector's tokens rather than one number.
        assertEquals("[4,6]", Steps.plain(task.getCellData(VectorSymbol.UVSum.ordinal())));
        assertEquals("[2,2]", Steps.plain(task.getCellData(VectorSymbol.UVDifference.ordinal())));
        // |u×v| = |3·2 − 4·1| = 2, through |u|·|v|·sin α.
        assertEquals(2, task.getCellValue(VectorSymbol.UVCrossProduct.ordinal()).getValue(), 1e-4);
        String steps = Steps.text(task.getNodes());
        // The assert message is the whole step text, so a failing match shows everything that was
        // produced.
        assertTrue(steps, steps.contains("lul=<sqrt>3<pow>2<\\pow>+4<pow>2<\\pow><\\sqrt>"));
        assertTrue(steps, steps.contains("u*v=3*1+4*2"));
    }

    @Test
    public void scalarProductFromLengthsAndAngle() {
        VectorTask task = new VectorTask(VectorTask.VectorSource.LengthsAndAngle);
        // A negative length fails validation with an error report, and the next line types an
        // accepted value into the same cell.
        assertTrue(task.validateCell(VectorSymbol.ULength.ordinal(), new RationalExpr(-2L)).hasError());
        task.validateCell(VectorSymbol.ULength.ordinal(), new RationalExpr(2L));
        task.validateCell(VectorSymbol.VLength.ordinal(), new RationalExpr(5L));
        task.validateCell(VectorSymbol.AngleBetweenUAndV.ordinal(), new RationalExpr(60L));
        // u·v = |u|·|v|·cos 60° = 2·5·½ = 5, and the step shows cos 60° as the exact fraction ½.
        assertEquals(5, task.getCellValue(VectorSymbol.UVScalarProduct.ordinal()).getValue(), 0);
        assertTrue(Steps.text(task.getNodes()).contains("u*v=2*5*<fraction><counter>1<\\counter><denominator>2<\\denominator><\\fraction>"));
    }
}
