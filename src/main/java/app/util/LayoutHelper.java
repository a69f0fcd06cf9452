/*
 * A Context constructor and a static setSpan method, both with empty bodies.
 */
package app.util;

import android.content.Context;

public class LayoutHelper
{
	public LayoutHelper(Context context) {
	}
	
    public static void setSpan(int leftMargin, int edgeWidth) {
    }
}
