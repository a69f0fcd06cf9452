package app.widget;

import app.core.ColorPalette;
import main.common.mathlab.pro.R;

public class ViewUtils {

	/**
	 * The background of a panel, the same card for every palette: the panel's colour is its
	 * header's.
	 */
	public static int defaultType(final ColorPalette palette) {
		return R.drawable.panel_background;
	}

}
