/*
 * Robolectric tests of expression rendering and editing: views are measured and drawn over token
 * arrays to compare heights, key sequences are typed into an ExpressionEditor to check token order
 * or the parsed value, and an ExpressionDrawer's layout width is compared. setDisplay copies the
 * display metrics into PaintFactory before each test, ahead of any view being built.
 */
package NaN.ExpressionPresentation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.DisplayMetrics;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

import app.core.PaintFactory;
import app.core.TextStyle;
import app.core.expr.ExpressionParser;
import app.core.expr.ExpressionTags;

@RunWith(RobolectricTestRunner.class)
public class ExpressionPresentationViewTest {

    @Before
    public void setDisplay() {
        // What the program's start does before any view is drawn.
        DisplayMetrics metrics = RuntimeEnvironment.getApplication().getResources().getDisplayMetrics();
        PaintFactory.setDisplayMetrics(metrics);
        PaintFactory.density = metrics.density;
    }

    /**
     * Measures at an exact width of 1000 px with unbounded height, so the height is whatever the
     * expression needs; the view is then laid out and drawn at that size, so an exception while
     * drawing fails the test too.
     */
    private int heightOf(String... tokens) {
        ExpressionPresentationView view = new ExpressionPresentationView(RuntimeEnvironment.getApplication());
        view.setExpression(tokens);
        view.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        int height = view.getMeasuredHeight();
        // The width is the size the spec offers, without the spec's mode bits.
        assertEquals(1000, view.getMeasuredWidthAndState());
        view.layout(0, 0, 1000, height);
        view.draw(new Canvas(Bitmap.createBitmap(1000, height, Bitmap.Config.ARGB_8888)));
        return height;
    }

    @Test
    public void fractionRootAndPowerAreLaidOutInTwoDimensions() {
        int number = heightOf("2");
        int fraction = heightOf(ExpressionTags.fractionTag, ExpressionTags.counterTag, "1", ExpressionTags.counterEndTag,
                ExpressionTags.denominatorTag, "2", ExpressionTags.denominatorEndTag, ExpressionTags.fractionEndTag);
        int root = heightOf(ExpressionTags.sqrtTag, "2", ExpressionTags.sqrtEndTag);
        int power = heightOf("x", ExpressionTags.powTag, "2", ExpressionTags.powEndTag);
        // A number is one line of text; the fraction stacks two, the root adds room for its sign
        // and the exponent is raised above the base.
        assertTrue(number > 0);
        // For example, with a number 20 px high the fraction must exceed 36 px and, at density 2,
        // the root must be at least 30 px.
        assertTrue(fraction > 1.8 * number);
        assertTrue(root >= number + 5 * PaintFactory.density);
        assertTrue(power > number);
    }

    /**
     * Inserts each key in order as the keypad would; in these tests "counter" acts as the fraction
     * key and "end" as the forward key.
     */
    private static ExpressionEditor typed(String... keys) {
        ExpressionEditor editor = new ExpressionEditor();
        for (String key : keys)
            editor.insert(key);
        return editor;
    }

    @Test
    public void forwardFromAnEmptyCounterGoesToTheDenominator() {
        // The fraction key, the forward key, then 2: the 2 is the denominator.
        List<String> tokens = Arrays.asList(typed("counter", "end", "2").toTokens());
        // The 2 must sit directly after the denominator's opening tag, so it cannot have stayed in
        // the counter.
        assertEquals(tokens.indexOf(ExpressionTags.denominatorTag) + 1, tokens.indexOf("2"));
    }

    @Test
    public void piBeforeAHalfIsTheirProduct() {
        // π, then the fraction key with 1, forward, 2: π·½, not the mixed number π + ½.
        assertEquals(Math.PI / 2, new ExpressionParser(typed("π", "counter", "1", "end", "2").toTokens()).parse().getValue(), 1e-9);
    }

    @Test
    public void anEmptyCounterKeepsTheTermsAfterTheFractionInTheLayout() {
        String[] fraction = {ExpressionTags.fractionTag, ExpressionTags.counterTag, ExpressionTags.counterEndTag,
                ExpressionTags.denominatorTag, "2", ExpressionTags.denominatorEndTag, ExpressionTags.fractionEndTag};
        // copyOf pads the array with two nulls, which are filled with "+" and "3": the same
        // fraction followed by + 3.
        String[] withTerm = Arrays.copyOf(fraction, fraction.length + 2);
        withTerm[fraction.length] = "+";
        withTerm[fraction.length + 1] = "3";
        // Strictly wider only if the two appended tokens are laid out after the fraction with the
        // empty counter.
        assertTrue(layoutWidth(withTerm) > layoutWidth(fraction));
    }

    /**
     * Lays out through a drawer attached to a fresh view, with 1000 as width and normal style, and
     * reads the width without drawing.
     */
    private float layoutWidth(String... tokens) {
        ExpressionDrawer drawer = new ExpressionDrawer(RuntimeEnvironment.getApplication(),
                new ExpressionPresentationView(RuntimeEnvironment.getApplication()));
        drawer.setExpression(tokens, 1000, TextStyle.Normal, false);
        return drawer.getLayoutWidth();
    }
}
