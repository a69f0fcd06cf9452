/*
 * Runs one drawing test for each ShapeType that has a diagram, with native graphics so that
 * drawing produces real pixels. The factory's view is measured and laid out at 600 × 400 and drawn
 * over white. Its diagram is then drawn for two selected quantities, and the two images are
 * compared.
 */
package app.diagram;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;

import app.core.PaintFactory;
import app.triangle.ShapeType;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * Every figure the factory names draws a diagram, and selecting another quantity redraws it.
 */
@RunWith(ParameterizedRobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShapeViewFactoryTest {

    /**
     * Builds the parameter list; the name pattern "{0}" labels each run with its shape.
     */
    @ParameterizedRobolectricTestRunner.Parameters(name = "{0}")
    public static List<Object[]> shapes() {
        List<Object[]> shapes = new ArrayList<>();
        for (ShapeType shape : ShapeType.values()) {
            // Tube has no diagram.
            if (shape != ShapeType.Tube) {
                shapes.add(new Object[] { shape });
            }
        }
        return shapes;
    }

    private final ShapeType shape;

    public ShapeViewFactoryTest(ShapeType shape) {
        this.shape = shape;
    }

    private static Bitmap draw(View view) {
        // A new ARGB_8888 bitmap starts fully transparent, which the blank comparison below relies
        // on.
        Bitmap bitmap = Bitmap.createBitmap(600, 400, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    @Test
    public void drawsTheFigureAndHighlightsTheSelectedQuantity() {
        Context context = RuntimeEnvironment.getApplication();
        // The density is taken from the test resources before the view is created.
        PaintFactory.density = context.getResources().getDisplayMetrics().density;
        ShapeContainer container = (ShapeContainer) ShapeViewFactory.createView(shape, context, null, false);
        // Exact measure specs fix the size, so the diagram gets the same 600 × 400 area as the
        // bitmaps.
        container.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        container.layout(0, 0, 600, 400);

        // Its white lines and labels show also where the screen behind it is light.
        Bitmap onLight = Bitmap.createBitmap(600, 400, Bitmap.Config.ARGB_8888);
        onLight.eraseColor(Color.WHITE);
        container.draw(new Canvas(onLight));
        // The top-left pixel must be dark after drawing over white, so the container paints its
        // own background.
        assertTrue(Color.luminance(onLight.getPixel(0, 0)) < 0.5f);
        container.setSelectedVariable(0);
        Bitmap first = draw(container.getDiagram());
        // Compared with a new transparent bitmap, so at least one pixel must have been drawn.
        assertFalse(first.sameAs(Bitmap.createBitmap(600, 400, Bitmap.Config.ARGB_8888)));

        container.getSelector().select(1);
        // Selecting quantity 1 through the selector must change at least one pixel of the diagram.
        assertFalse(first.sameAs(draw(container.getDiagram())));
    }
}
