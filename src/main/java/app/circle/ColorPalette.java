/*
 * Static accessors that each return one fixed constant of the core palette enum for a color name,
 * with no other state or logic.
 */
package app.circle;

public class ColorPalette {
    public static app.core.ColorPalette blueColor() {
        return app.core.ColorPalette.Blue;
    }

    public static app.core.ColorPalette violetColor() {
        return app.core.ColorPalette.Violet;
    }

    public static app.core.ColorPalette lightBlueColor() {
        return app.core.ColorPalette.LightBlue;
    }

    public static app.core.ColorPalette lightGreenColor() {
        return app.core.ColorPalette.LightGreen;
    }

    public static app.core.ColorPalette orangeColor() {
        return app.core.ColorPalette.Orange;
    }

    /**
     * Returns the Red2 constant; none of these accessors uses a constant named Red.
     */
    public static app.core.ColorPalette redColor() {
        return app.core.ColorPalette.Red2;
    }
}
