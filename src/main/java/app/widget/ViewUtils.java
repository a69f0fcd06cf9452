package app.widget;

import app.core.ColorPalette;

public class ViewUtils {

	/**
	 * Returns -1 for every palette; the argument is not read.
	 */
	public static int defaultType(final ColorPalette palette) {
		return -1;
	}

}
