/*
 * Opens task screens the way a user reaches them, either from a module menu's tile or from an
 * intent built by hand, then types into cells through the on-screen keyboard and reads the
 * parameters panel. Most tests check computed rows and how many solution lines a result row opens.
 * Others check that invalid input puts a description on the input row and leaves the result row
 * empty. Screens.start must run before any screen opens, which the @Before method ensures.
 */
package app.presentation2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import algebra.topics.core.AlgebraMenu;
import analytic.vectors.menu.AnalyticGeometryMenu;
import app.circle.AnalyticQuantity;
import app.circle.CellType;
import app.circle.CircleVariable;
import app.circle.Parameter;
import app.circle.QuadraticSolver;
import app.circle.VectorSymbol;
import app.equation.MenuBuilder;
import app.i18n.Translator;
import app.menu.TaskMenuBuilder;
import app.quadratic.tasks.QuadraticMenuBuilder;
import app.solution.KeyboardView;
import app.tutorial.HeaderActivity;
import app.widget.TileView;

@RunWith(RobolectricTestRunner.class)
public class WorksheetScreensTest {

    @Before
    public void start() {
        Screens.start();
    }

    @Test
    public void lcmAndGcdFromTheAlgebraMenu() {
        // With 4 and 6, the result row shows 12, their least common multiple.
        PresentationActivity2 lcm = Screens.open(Screens.tile(new AlgebraMenu(), 0));
        Screens.type(lcm, CellType.Number1.ordinal(), "4");
        Screens.type(lcm, CellType.Number2.ordinal(), "6");
        assertEquals("12", Screens.shown(lcm, CellType.Result1And2.ordinal()));
        // Two factorisations, the product of the factors and the result.
        assertEquals(4, Screens.steps(lcm, CellType.Result1And2.ordinal()));

        // Tile 1 holds the greatest common divisor task: 12 and 18, typed digit by digit, give 6.
        PresentationActivity2 gcd = Screens.open(Screens.tile(new AlgebraMenu(), 1));
        Screens.type(gcd, CellType.Number1.ordinal(), "1", "2");
        Screens.type(gcd, CellType.Number2.ordinal(), "1", "8");
        assertEquals("6", Screens.shown(gcd, CellType.Result1And2.ordinal()));
        assertEquals(4, Screens.steps(gcd, CellType.Result1And2.ordinal()));
    }

    @Test
    public void aTileShowsItsNameWithSingleSpaces() {
        HeaderActivity host = Robolectric.buildActivity(HeaderActivity.class).setup().get();
        // The empty string and the two LinearLayouts are the same arguments Screens.tile passes to
        // createMenu.
        AdapterView<?> grid = (AdapterView<?>) new AlgebraMenu().createMenu(new LinearLayout(host), host, host, "", new LinearLayout(host));
        TileView tile = (TileView) grid.getAdapter().getItem(0);
        final List<String> lines = new ArrayList<>();
        // The tile is laid out to the same 1000 by 300 size as the bitmap it draws into below.
        tile.layout(0, 0, 1000, 300);
        // The canvas records each drawText call instead of drawing, so the test sees every line of
        // the tile's caption.
        tile.draw(new Canvas(Bitmap.createBitmap(1000, 300, Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawText(String text, float x, float y, Paint paint) {
                lines.add(text);
            }
        });
        // Joining the lines with single spaces must rebuild the translated name exactly, so a line
        // with a leading or trailing space, or an extra space between words, fails.
        assertEquals(Translator.translate("Najmniejsza wspólna wielokrotność"), String.join(" ", lines));
    }

    @Test
    public void aNumberMustBeNatural() {
        PresentationActivity2 lcm = Screens.open(Screens.tile(new AlgebraMenu(), 0));
        // Zero is not a natural number, so the first number's row gets a description and the
        // result row stays empty.
        Screens.type(lcm, CellType.Number1.ordinal(), "0");
        Screens.type(lcm, CellType.Number2.ordinal(), "6");
        assertTrue(Screens.row(lcm, CellType.Number1.ordinal()).getDescription() != null);
        assertEquals("", Screens.shown(lcm, CellType.Result1And2.ordinal()));
    }

    @Test
    public void lineThroughTwoPointsFromTheLineMenu() {
        // Tile 2 of the line menu is used here; the points (0, 1) and (2, 5) give slope (5 − 1)/(2
        // − 0) = 2 and intercept 1 − 2·0 = 1.
        PresentationActivity2 line = Screens.open(Screens.tile(new TaskMenuBuilder(), 2));
        Screens.type(line, AnalyticQuantity.PointAX.ordinal(), "0");
        Screens.type(line, AnalyticQuantity.PointAY.ordinal(), "1");
        Screens.type(line, AnalyticQuantity.PointBX.ordinal(), "2");
        Screens.type(line, AnalyticQuantity.PointBY.ordinal(), "5");
        assertEquals("2", Screens.shown(line, AnalyticQuantity.CoefficientA.ordinal()));
        assertEquals("1", Screens.shown(line, AnalyticQuantity.CoefficientB.ordinal()));
        // The zero of the line, x₀ = −b/a = −1/2, with its formula.
        assertEquals("-<fraction><counter>1<\\counter><denominator>2<\\denominator><\\fraction>", Screens.shown(line, AnalyticQuantity.Root0.ordinal()));
        assertTrue(Screens.steps(line, AnalyticQuantity.Root0.ordinal()) > 1);
        // The slope, found in the derivation, shows the whole derivation.
        assertTrue(Screens.steps(line, AnalyticQuantity.CoefficientA.ordinal()) > 20);
    }

    @Test
    public void quadraticFunctionFromTheQuadraticMenu() {
        // x² − 5x + 6 = (x − 3)(x − 2), so the root rows show 3 and 2, and p = −b/(2a) = 5/2.
        PresentationActivity2 quadratic = Screens.open(Screens.tile(new QuadraticMenuBuilder(), 0));
        Screens.type(quadratic, Parameter.CoefficientA.ordinal(), "1");
        // A negative number is typed as the minus key followed by its digits.
        Screens.type(quadratic, Parameter.CoefficientB.ordinal(), "-", "5");
        Screens.type(quadratic, Parameter.CoefficientC.ordinal(), "6");
        assertEquals("3", Screens.shown(quadratic, Parameter.Root1.ordinal()));
        assertEquals("2", Screens.shown(quadratic, Parameter.Root2.ordinal()));
        assertEquals("<fraction><counter>5<\\counter><denominator>2<\\denominator><\\fraction>", Screens.shown(quadratic, Parameter.CoefficientP.ordinal()));
        assertTrue(Screens.steps(quadratic, Parameter.Root1.ordinal()) > 2);
    }

    @Test
    public void theQuadraticFreeFormIsTypedWithTheXKey() {
        // The tile index is FreeForm's ordinal, so the menu's tile order must follow
        // QuadraticSolver.FormType.
        PresentationActivity2 quadratic = Screens.open(Screens.tile(new QuadraticMenuBuilder(), QuadraticSolver.FormType.FreeForm.ordinal()));
        Screens.type(quadratic, Parameter.FreeForm.ordinal(), "x");
        // x², then the end of the power (image keys)
        RecyclerView pad = Screens.find(Screens.find(quadratic.getWindow().getDecorView(), KeyboardView.class), RecyclerView.class);
        // Screens.type finds keys by their text label, so these two keys are pressed by position
        // instead; any change to the keypad layout moves them.
        pad.getChildAt(14).performClick();
        pad.getChildAt(27).performClick();
        // Typing into the same cell again extends the expression to x² − 5x + 6, which gives the
        // same roots as the coefficient form.
        Screens.type(quadratic, Parameter.FreeForm.ordinal(), "-", "5", "x", "+", "6");
        assertEquals("3", Screens.shown(quadratic, Parameter.Root1.ordinal()));
        assertEquals("2", Screens.shown(quadratic, Parameter.Root2.ordinal()));
    }

    @Test
    public void vectorLengthFromTheVectorsMenu() {
        // The vector (3, 4) has length √(9 + 16) = 5.
        PresentationActivity2 vectors = Screens.open(Screens.tile(new AnalyticGeometryMenu(), 0));
        Screens.type(vectors, VectorSymbol.UxCoordinate.ordinal(), "3");
        Screens.type(vectors, VectorSymbol.UyCoordinate.ordinal(), "4");
        assertEquals("5", Screens.shown(vectors, VectorSymbol.ULength.ordinal()));
        assertEquals(3, Screens.steps(vectors, VectorSymbol.ULength.ordinal()));
    }

    @Test
    public void circleFromItsGeneralEquation() {
        // x² + y² − 4x + 6y − 3 = 0 is typed as x² + y² − A·x − B·y + C = 0.
        PresentationActivity2 circle = Screens.open(Screens.tile(new MenuBuilder(), 1));
        Screens.type(circle, CircleVariable.CoefficientGeneralA.ordinal(), "4");
        Screens.type(circle, CircleVariable.CoefficientGeneralB.ordinal(), "-", "6");
        Screens.type(circle, CircleVariable.CoefficientGeneralC.ordinal(), "-", "3");
        assertEquals("2", Screens.shown(circle, CircleVariable.CoefficientA.ordinal()));
        assertEquals("-3", Screens.shown(circle, CircleVariable.CoefficientB.ordinal()));
        assertEquals("4", Screens.shown(circle, CircleVariable.Radius.ordinal()));
        // The radius row opens the derivation: the general equation, then the standard form with
        // a = A/2, b = B/2 and r.
        assertTrue(Screens.steps(circle, CircleVariable.Radius.ordinal()) > 8);
    }

    @Test
    public void aCircleNeedsARealRadius() {
        // With C = 20, r² = 2² + (−3)² − 20 = −7, which has no real root, so the C row gets a
        // description and the radius row stays empty.
        PresentationActivity2 circle = Screens.open(Screens.tile(new MenuBuilder(), 1));
        Screens.type(circle, CircleVariable.CoefficientGeneralA.ordinal(), "4");
        Screens.type(circle, CircleVariable.CoefficientGeneralB.ordinal(), "-", "6");
        Screens.type(circle, CircleVariable.CoefficientGeneralC.ordinal(), "2", "0");
        assertTrue(Screens.row(circle, CircleVariable.CoefficientGeneralC.ordinal()).getDescription() != null);
        assertEquals("", Screens.shown(circle, CircleVariable.Radius.ordinal()));
    }

    @Test
    public void theCircleTaskAsSearchOpensIt() {
        // The intent is built by hand with the IsTask and TaskType extras, using Standard's
        // ordinal as the task type, instead of coming from a tile.
        android.content.Intent intent = new android.content.Intent(org.robolectric.RuntimeEnvironment.getApplication(), app.formula.EquationActivity.class);
        intent.putExtra("IsTask", true);
        intent.putExtra("TaskType", app.circle.ConicFigure.EquationForm.Standard.ordinal());
        PresentationActivity2 circle = Screens.open(intent);
        Screens.type(circle, CircleVariable.CoefficientA.ordinal(), "2");
        Screens.type(circle, CircleVariable.CoefficientB.ordinal(), "-", "3");
        Screens.type(circle, CircleVariable.Radius.ordinal(), "4");
        // The diameter is 2r = 8.
        assertEquals("8", Screens.shown(circle, CircleVariable.Diameter.ordinal()));
        // The general form: C = a² + b² − r² = 4 + 9 − 16.
        assertEquals("-3", Screens.shown(circle, CircleVariable.CoefficientGeneralC.ordinal()));
    }
}
