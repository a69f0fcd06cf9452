/*
 * Shared colours and dimensions for drawing. The colours are parsed from hex strings once, when
 * the class initialises. Unit, spacing and line width sizes scale with PaintFactory.density as it
 * stands at that moment, so later changes to density are not seen here.
 */
package app.core;

import android.graphics.Color;

import app.core.expr.ExpressionTags;

public class Theme {

    public static final int primaryColor = Color.parseColor("#2196f3");     // główny odcień
    public static final int onPrimaryColor = Color.parseColor("#FFFFFF");        // kontrastowy kolor nad kolorem głównym
    public static final int primaryDarkColor = Color.parseColor("#0069c0");     // ciemniejszy odcień koloru głównego
    public static final int onPrimaryDarkColor = Color.parseColor("#FFFFFF");

    public static final float unitSize = PaintFactory.density * 1.0f;
    public static final float smallSpacing = 0.2f * PaintFactory.density;
    public static final float normalSpacing = 1.0f * PaintFactory.density;
    public static final float largeSpacing = PaintFactory.density * 2.0f;
    public static final float lineWidth = PaintFactory.density * 1.0f;
    public static final int successColor = Color.parseColor("#81C784");
    public static final int selectionColor = Color.parseColor("#2196f3");
    public static final int hintColor = Color.parseColor("#81C784");
    public static final int labelColor = Color.parseColor("#616161");

    /**
     * Characters treated as operators: the four arithmetic signs, the equals sign and
     * ExpressionTags.times.
     */
    public static final String operatorSymbols = "+-/*=" + ExpressionTags.times;
}
