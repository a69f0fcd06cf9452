/*
 * Gives named access to five ColorPalette entries, where red() returns Red2;
 * SeriesFormulas.defaultModel() uses orange, lightGreen and red.
 */
package app.sequence;

import app.core.ColorPalette;

public class SeriesColors
{
    public static ColorPalette violet()      { return ColorPalette.Violet;       }
    public static ColorPalette lightBlue()   { return ColorPalette.LightBlue;    }
    public static ColorPalette lightGreen()  { return ColorPalette.LightGreen;   }
    public static ColorPalette red()         { return ColorPalette.Red2;          }
    public static ColorPalette orange()      { return ColorPalette.Orange;       }
}
