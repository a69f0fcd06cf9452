/*
 * Sizes layout and paint scaling from the current display. LayoutHelper gets a span of a quarter
 * of the shorter screen side, and PaintFactory gets density and unit scaling that grow only on
 * screens of 7 inches diagonal or more.
 */
package app.entitlement;

import android.content.res.Resources;
import android.util.DisplayMetrics;

import app.core.PaintFactory;
import app.util.LayoutHelper;

public class DisplayScaler
{
	public static void applyScale(Resources resources)
	{
		DisplayMetrics dm = resources.getDisplayMetrics();
		// This keeps the shorter side, so a 1080x1920 display gives 1080, which is quartered below
		// to a span of 270.
		double height = dm.widthPixels;
		if (dm.heightPixels < height)
			height = dm.heightPixels;
		
		// Pixels divided by dots per inch gives inches on each axis, and the diagonal follows by
		// Pythagoras: 1600x2560 at 320 dpi gives 5 and 8 inches, about 9.4 inches diagonally.
		double x = Math.pow(dm.widthPixels / dm.xdpi, 2);
        double y = Math.pow(dm.heightPixels / dm.ydpi, 2);
        double screenInches = Math.sqrt(x + y);
		
		height /= 4;
		LayoutHelper.setSpan((int)height, (int)height);
		
		// At 7 inches and up, density scales by diagonal / 7. PaintFactory.density ends up as
		// dm.density × scale, for example 2 × 1.43 ≈ 2.86 on a 10-inch screen.
		if (screenInches >= 7)
		{
			scale = ((float)screenInches) / 7f;			
			DisplayMetrics dmScaled = new DisplayMetrics();
			dmScaled.scaledDensity = dm.scaledDensity * scale;
			dmScaled.density = dm.density * scale;
			dmScaled.densityDpi = (int) (dm.densityDpi * scale);
			dmScaled.xdpi = dm.xdpi * scale;
			dmScaled.ydpi = dm.ydpi * scale;
			PaintFactory.density = dmScaled.density;
			PaintFactory.unitScale = (float)1.5;			
		}
		else
		{
			// Below 7 inches PaintFactory.density is left as it was.
			scale = 1;
			PaintFactory.unitScale = (float)1;
		}		
	}
	
	private static float scale;
}
