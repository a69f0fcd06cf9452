/*
 * Creates Android Paint objects for text, fills, strokes and dashed lines, sized from the static
 * density factor and colored from Theme fields or fixed colors. density must be assigned before
 * paints are made, because its default of 0 turns every density-scaled size into 0. Each create
 * call builds a new Paint. The TextStyle-driven text factories also store their result in a static
 * field, which the next call replaces. Other helpers convert units to pixels and keep the
 * DisplayMetrics passed to setDisplayMetrics.
 */
package app.core;

import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.DisplayMetrics;

public class PaintFactory {
    /**
     * Scale from layout units to pixels, multiplied into text sizes, dash lengths, scaleToPixels
     * and scaleToDensity; it stays 0 until some code assigns it.
     */
    public static float density;
    /**
     * Read only by scaleToUnits; the static block sets it to 1.
     */
    public static float unitScale;
    /**
     * Hold the latest paint from each style branch; every call stores a brand-new Paint, so a
     * caller keeps its own object even after a later call replaces the field.
     */
    private static Paint grayNormalPaint, grayCaptionPaint, graySmallCaptionPaint, graySmallPaint, graySmallestPaint, plainSmallestGrayPaint;
    private static Paint blackNormalPaint, blackCaptionPaint, blackSmallCaptionPaint, blackSmallPaint, blackSmallestPaint, blackSmallestCaptionPaint;
    private static Paint captionNormalPaint, captionSmallPaint, captionSmallestPaint;
    private static Paint accentNormalPaint, accentItalicPaint, accentBoldPaint, accentBoldItalicPaint, accentSmallPaint, accentSmallestPaint;
    private static Paint blackBigPaint, captionBigPaint;
    /**
     * Null until setDisplayMetrics is called; no size computation here reads it, since scaling
     * goes through density.
     */
    private static DisplayMetrics displayMetrics;

    public static void setDisplayMetrics(DisplayMetrics displayMetrics) {
        PaintFactory.displayMetrics = displayMetrics;
    }

    static {
        // unitScale starts at 1, so scaleToUnits returns its input unchanged until it is
        // reassigned; density gets no such default.
        unitScale = 1f;
    }

    /**
     * Gives the gray text paint for the given style; Big is drawn in black.
     *
     * @return the paint resource
     */

    public static final Paint createPlainTextPaint(TextStyle style) {
        // Text sizes are 18, 18 bold, 22, 10 and 9 times density, each cast to int, so density 1.5
        // gives 27 px for Normal and 13 px for the fallback (13.5 truncated). Smallest,
        // NormalItalic, NormalBoldItalic and a null style all reach the final else, because ==
        // against a null enum does not throw.
        if (style == TextStyle.Normal) {
            grayNormalPaint = new Paint();
            grayNormalPaint.setColor(Color.GRAY);
            grayNormalPaint.setAntiAlias(true);
            grayNormalPaint.setStyle(Paint.Style.FILL);
            grayNormalPaint.setStrokeWidth(1);
            grayNormalPaint.setTextSize((int) (18 * density));
            return grayNormalPaint;
        }
        else if (style == TextStyle.NormalBold) {
            grayNormalPaint = new Paint();
            grayNormalPaint.setColor(Color.GRAY);
            grayNormalPaint.setAntiAlias(true);
            grayNormalPaint.setStyle(Paint.Style.FILL);
            grayNormalPaint.setStrokeWidth(1);
            grayNormalPaint.setTextSize((int) (18 * density));
            grayNormalPaint.setTypeface(Typeface.DEFAULT_BOLD);
            return grayNormalPaint;
        } else if (style == TextStyle.Big) {
            // Big reuses the grayNormalPaint field, so it replaces whatever Normal or NormalBold
            // stored there.
            grayNormalPaint = new Paint();
            grayNormalPaint.setColor(Color.BLACK);
            grayNormalPaint.setAntiAlias(true);
            grayNormalPaint.setStyle(Paint.Style.FILL);
            grayNormalPaint.setStrokeWidth(1);
            grayNormalPaint.setTextSize((int) (22 * density));
            return grayNormalPaint;
        } else if (style == TextStyle.Small) {
            graySmallPaint = new Paint();
            graySmallPaint.setColor(Color.GRAY);
            graySmallPaint.setAntiAlias(true);
            graySmallPaint.setStyle(Paint.Style.FILL);
            graySmallPaint.setTextSize((int) (10 * density));
            return graySmallPaint;
        } else {
            plainSmallestGrayPaint = new Paint();
            plainSmallestGrayPaint.setColor(Color.GRAY);
            plainSmallestGrayPaint.setAntiAlias(true);
            plainSmallestGrayPaint.setStyle(Paint.Style.FILL);
            plainSmallestGrayPaint.setTextSize((int) (9 * density));
            return plainSmallestGrayPaint;
        }
    }

    /**
     * @return the paint object that can be used to drawText "center" anchored white texts
     */
    public static final Paint createCenteredWhitePaint() {
        Paint paint = new Paint();
        paint.setColor(Color.WHITE);
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
        paint.setTextSize((int) (20 * density));
        // With center alignment, the x passed to drawText marks the middle of the text instead of
        // its left edge.
        paint.setTextAlign(Paint.Align.CENTER);
        return paint;
    }

    /**
     * @return the paint object that can be used to drawText "center" anchored texts in
     *         {@link Theme#primaryColor}
     */
    public static final Paint createCenteredCaptionPaint() {
        Paint paint = new Paint();
        // The color is copied from Theme when the paint is made, so a later change to
        // Theme.primaryColor does not reach paints already returned.
        paint.setColor(Theme.primaryColor);
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
        paint.setTextSize((int) (12 * density));
        paint.setTextAlign(Paint.Align.CENTER);
        return paint;
    }

    /**
     * @return a white paint that can be used to fill shapes
     */
    public static final Paint createWhiteFillPaint() {
        Paint paint = new Paint();
        paint.setColor(Color.WHITE);
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
        return paint;
    }

    public static final Paint createDashedGrayStrokePaint() {
        Paint paint = new Paint();
        paint.setColor(Color.GRAY);
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);
        // Dash pattern of 2*density on and 2*density off with phase 1; at density 2 this gives 4
        // px dashes separated by 4 px gaps.
        paint.setPathEffect(new DashPathEffect(new float[]{2*density, 2*density}, 1));
        paint.setStrokeWidth(Theme.normalSpacing);
        return paint;
    }

    public static final Paint createDashedAccentStrokePaint() {
        Paint paint = new Paint();
        paint.setColor(Theme.onPrimaryColor);
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);
        // Dashes and gaps of 5*density each; density 2 gives 10 px of each.
        paint.setPathEffect(new DashPathEffect(new float[]{5*density, 5*density}, 1));
        paint.setStrokeWidth(Theme.normalSpacing);
        return paint;
    }

    public static final Paint createFillPaint() {
        Paint paint = new Paint();
        // Same color and width as createStrokePaint, but with FILL style, so shapes are painted
        // solid instead of outlined.
        paint.setColor(Theme.onPrimaryColor);
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
        paint.setStrokeWidth(Theme.unitSize);
        return paint;
    }

    public static final Paint createStrokePaint() {
        Paint paint = new Paint();
        paint.setColor(Theme.onPrimaryColor);
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(Theme.unitSize);
        return paint;
    }

    public static final Paint createAccentStrokePaint() {
        Paint paint = new Paint();
        paint.setColor(Theme.primaryColor);
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(Theme.unitSize);
        return paint;
    }

    public static final Paint createAccentLabelPaint() {
        Paint paint = new Paint();
        paint.setColor(Theme.primaryColor);
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
        // A fixed 25 px text size that density does not scale, unlike the TextStyle factories. The
        // fill, stroke, caption-stroke, caption-fill and dim text paints below use the same fixed
        // 25.
        paint.setTextSize(25);
        return paint;
    }

    public static final Paint createThinStrokePaint() {
        Paint paint = new Paint();
        paint.setColor(Theme.onPrimaryColor);
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(Theme.smallSpacing);
        return paint;
    }

    public static final Paint createFillTextPaint() {
        Paint paint = new Paint();
        paint.setColor(Theme.onPrimaryColor);
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
        paint.setTextSize(25);
        return paint;
    }

    public static final Paint createStrokeTextPaint() {
        Paint paint = new Paint();
        paint.setColor(Theme.primaryColor);
        paint.setAntiAlias(true);
        // STROKE style draws the outlines of glyphs at Theme.largeSpacing width instead of filling
        // them.
        paint.setStyle(Paint.Style.STROKE);
        paint.setTextSize(25);
        paint.setStrokeWidth(Theme.largeSpacing);
        return paint;
    }

    public static final Paint createCaptionStrokeTextPaint() {
        Paint paint = new Paint();
        paint.setColor(Theme.primaryDarkColor);
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);
        paint.setTextSize(25);
        paint.setStrokeWidth(Theme.largeSpacing);
        return paint;
    }


    public static final Paint createDashedOrangeStrokePaint() {
        Paint paint = new Paint();
        // The hex color string is parsed on every call; the orange fill and orange stroke paints
        // parse the same value.
        paint.setColor(Color.parseColor("#FFAB40"));
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);
        paint.setPathEffect(new DashPathEffect(new float[]{5*density, 5*density}, 1));
        paint.setStrokeWidth(Theme.largeSpacing);
        return paint;
    }

    public static final Paint createOrangeFillPaint() {
        Paint paint = new Paint();
        paint.setColor(Color.parseColor("#FFAB40"));
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
        paint.setStrokeWidth(Theme.largeSpacing);
        return paint;
    }

    public static final Paint createCaptionFillPaint() {
        Paint paint = new Paint();
        paint.setColor(Theme.primaryDarkColor);
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
        paint.setTextSize(25);
        return paint;
    }

    public static final Paint createBlackStrokePaint() {
        Paint paint = new Paint();
        paint.setColor(Color.BLACK);
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(Theme.normalSpacing);
        return paint;
    }

    public static final Paint createDimFillTextPaint() {
        Paint paint = new Paint();
        paint.setColor(Theme.onPrimaryDarkColor);
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
        paint.setTextSize(25);
        return paint;
    }

    public static final Paint createOrangeStrokePaint() {
        Paint paint = new Paint();
        paint.setColor(Color.parseColor("#FFAB40"));
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(Theme.largeSpacing);
        return paint;
    }

    public static DisplayMetrics getDisplayMetrics() {
        return displayMetrics;
    }

    public static int scaleToPixels(int units){
        // Truncates toward zero after scaling, so 7 units at density 1.5 (10.5) becomes 10. A
        // product beyond the int range saturates at the int limits under the float-to-int cast.
        return(int) (units*density);
    }

    public static float scaleToUnits(float units){
        // Multiplies by unitScale, not density, so with the default unitScale of 1 it returns
        // units unchanged.
        return units*unitScale;
    }

    public static int getDefaultPadding() {
        // Seven units in pixels: 14 at density 2, and 0 while density is still unset.
        return scaleToPixels(7);
    }

    public static final Paint createBlackTextPaint(TextStyle style) {
        // Sizes are 18, 18 bold, 22, 10 and 9 times density. Smallest, the italic styles and null
        // fall through to the size-9 else. Normal, NormalBold and Big all write to
        // blackNormalPaint.
        if (style == TextStyle.Normal) {
            blackNormalPaint = new Paint();
            blackNormalPaint.setColor(Color.BLACK);
            blackNormalPaint.setAntiAlias(true);
            blackNormalPaint.setStyle(Paint.Style.FILL);
            blackNormalPaint.setTextSize((int) (18 * density));
            return blackNormalPaint;
        }
        else if (style == TextStyle.NormalBold) {
            blackNormalPaint = new Paint();
            blackNormalPaint.setColor(Color.BLACK);
            blackNormalPaint.setAntiAlias(true);
            blackNormalPaint.setStyle(Paint.Style.FILL);
            blackNormalPaint.setTextSize((int) (18 * density));
            blackNormalPaint.setTypeface(Typeface.DEFAULT_BOLD);
            return blackNormalPaint;
        } else if (style == TextStyle.Big) {
            blackNormalPaint = new Paint();
            blackNormalPaint.setColor(Color.BLACK);
            blackNormalPaint.setAntiAlias(true);
            blackNormalPaint.setStyle(Paint.Style.FILL);
            blackNormalPaint.setTextSize((int) (22 * density));
            return blackNormalPaint;
        } else if (style == TextStyle.Small) {
            blackSmallPaint = new Paint();
            blackSmallPaint.setColor(Color.BLACK);
            blackSmallPaint.setAntiAlias(true);
            blackSmallPaint.setStyle(Paint.Style.FILL);
            blackSmallPaint.setTextSize((int) (10 * density));
            return blackSmallPaint;
        } else {
            blackSmallestPaint = new Paint();
            blackSmallestPaint.setColor(Color.BLACK);
            blackSmallestPaint.setAntiAlias(true);
            blackSmallestPaint.setStyle(Paint.Style.FILL);
            blackSmallestPaint.setTextSize((int) (9 * density));
            return blackSmallestPaint;
        }
    }

    public static final Paint createCaptionTextPaint(TextStyle style) {
        // Uses Theme.hintColor at the caption sizes 10, 10 bold, 12 and 9, with a fallback of 6
        // times density; density 2 makes the fallback 12 px.
        if (style == TextStyle.Normal) {
            captionNormalPaint = new Paint();
            captionNormalPaint.setColor(Theme.hintColor);
            captionNormalPaint.setAntiAlias(true);
            captionNormalPaint.setStyle(Paint.Style.FILL);
            captionNormalPaint.setTextSize((int) (10 * density));
            return captionNormalPaint;
        }
        else if (style == TextStyle.NormalBold) {
            captionNormalPaint = new Paint();
            captionNormalPaint.setColor(Theme.hintColor);
            captionNormalPaint.setAntiAlias(true);
            captionNormalPaint.setStyle(Paint.Style.FILL);
            captionNormalPaint.setTextSize((int) (10 * density));
            captionNormalPaint.setTypeface(Typeface.DEFAULT_BOLD);
            return captionNormalPaint;
        } else if (style == TextStyle.Big) {
            captionBigPaint = new Paint();
            captionBigPaint.setColor(Theme.hintColor);
            captionBigPaint.setAntiAlias(true);
            captionBigPaint.setStyle(Paint.Style.FILL);
            captionBigPaint.setTextSize((int) (12 * density));
            return captionBigPaint;
        } else if (style == TextStyle.Small) {
            captionSmallPaint = new Paint();
            captionSmallPaint.setColor(Theme.hintColor);
            captionSmallPaint.setAntiAlias(true);
            captionSmallPaint.setStyle(Paint.Style.FILL);
            captionSmallPaint.setTextSize((int) (9 * density));
            return captionSmallPaint;
        } else {
            captionSmallestPaint = new Paint();
            captionSmallestPaint.setColor(Theme.hintColor);
            captionSmallestPaint.setAntiAlias(true);
            captionSmallestPaint.setStyle(Paint.Style.FILL);
            captionSmallestPaint.setTextSize((int) (6 * density));
            return captionSmallestPaint;
        }
    }

    public static final Paint createBlackCaptionPaint(TextStyle style) {
        // Black counterpart of createCaptionTextPaint with the same sizes; Normal, NormalBold and
        // Big share the blackCaptionPaint field.
        if (style == TextStyle.Normal) {
            blackCaptionPaint = new Paint();
            blackCaptionPaint.setColor(Color.BLACK);
            blackCaptionPaint.setAntiAlias(true);
            blackCaptionPaint.setStyle(Paint.Style.FILL);
            blackCaptionPaint.setTextSize((int) (10 * density));
            return blackCaptionPaint;
        }
        else if (style == TextStyle.NormalBold) {
            blackCaptionPaint = new Paint();
            blackCaptionPaint.setColor(Color.BLACK);
            blackCaptionPaint.setAntiAlias(true);
            blackCaptionPaint.setStyle(Paint.Style.FILL);
            blackCaptionPaint.setTextSize((int) (10 * density));
            blackCaptionPaint.setTypeface(Typeface.DEFAULT_BOLD);
            return blackCaptionPaint;
        } else if (style == TextStyle.Big) {
            blackCaptionPaint = new Paint();
            blackCaptionPaint.setColor(Color.BLACK);
            blackCaptionPaint.setAntiAlias(true);
            blackCaptionPaint.setStyle(Paint.Style.FILL);
            blackCaptionPaint.setTextSize((int) (12 * density));
            return blackCaptionPaint;
        } else if (style == TextStyle.Small) {
            blackSmallCaptionPaint = new Paint();
            blackSmallCaptionPaint.setColor(Color.BLACK);
            blackSmallCaptionPaint.setAntiAlias(true);
            blackSmallCaptionPaint.setStyle(Paint.Style.FILL);
            blackSmallCaptionPaint.setTextSize((int) (9 * density));
            return blackSmallCaptionPaint;
        } else {
            blackSmallestCaptionPaint = new Paint();
            blackSmallestCaptionPaint.setColor(Color.BLACK);
            blackSmallestCaptionPaint.setAntiAlias(true);
            blackSmallestCaptionPaint.setStyle(Paint.Style.FILL);
            blackSmallestCaptionPaint.setTextSize((int) (6 * density));
            return blackSmallestCaptionPaint;
        }
    }

    public static final Paint createGrayCaptionPaint(TextStyle style) {
        // Sizes match the other caption factories, but Big is colored black rather than gray.
        if (style == TextStyle.Normal) {
            grayCaptionPaint = new Paint();
            grayCaptionPaint.setColor(Color.GRAY);
            grayCaptionPaint.setAntiAlias(true);
            grayCaptionPaint.setStyle(Paint.Style.FILL);
            grayCaptionPaint.setTextSize((int) (10 * density));
            return grayCaptionPaint;
        }
        else if (style == TextStyle.NormalBold) {
            grayCaptionPaint = new Paint();
            grayCaptionPaint.setColor(Color.GRAY);
            grayCaptionPaint.setAntiAlias(true);
            grayCaptionPaint.setStyle(Paint.Style.FILL);
            grayCaptionPaint.setTextSize((int) (10 * density));
            grayCaptionPaint.setTypeface(Typeface.DEFAULT_BOLD);
            return grayCaptionPaint;
        } else if (style == TextStyle.Big) {
            grayCaptionPaint = new Paint();
            grayCaptionPaint.setColor(Color.BLACK);
            grayCaptionPaint.setAntiAlias(true);
            grayCaptionPaint.setStyle(Paint.Style.FILL);
            grayCaptionPaint.setTextSize((int) (12 * density));
            return grayCaptionPaint;
        } else if (style == TextStyle.Small) {
            graySmallCaptionPaint = new Paint();
            graySmallCaptionPaint.setColor(Color.GRAY);
            graySmallCaptionPaint.setAntiAlias(true);
            graySmallCaptionPaint.setStyle(Paint.Style.FILL);
            graySmallCaptionPaint.setTextSize((int) (9 * density));
            return graySmallCaptionPaint;
        } else {
            graySmallestPaint = new Paint();
            graySmallestPaint.setColor(Color.GRAY);
            graySmallestPaint.setAntiAlias(true);
            graySmallestPaint.setStyle(Paint.Style.FILL);
            graySmallestPaint.setTextSize((int) (6 * density));
            return graySmallestPaint;
        }
    }


    public static final Paint createAccentTextPaint(TextStyle style) {
        // The only factory with branches for NormalItalic and NormalBoldItalic. Big returns a
        // black paint at 22 times density. The fallback for Smallest or null uses
        // Theme.onPrimaryColor instead of selectionColor.
        if (style == TextStyle.Normal) {
            accentNormalPaint = new Paint();
            accentNormalPaint.setColor(Theme.selectionColor);
            accentNormalPaint.setAntiAlias(true);
            accentNormalPaint.setStyle(Paint.Style.FILL);
            accentNormalPaint.setTextSize((int) (18 * density));
            return accentNormalPaint;
        }
        else if (style == TextStyle.NormalBold) {
            accentBoldPaint = new Paint();
            accentBoldPaint.setColor(Theme.selectionColor);
            accentBoldPaint.setAntiAlias(true);
            accentBoldPaint.setStyle(Paint.Style.FILL);
            accentBoldPaint.setTextSize((int) (18 * density));
            accentBoldPaint.setTypeface(Typeface.DEFAULT_BOLD);
            return accentBoldPaint;
        }
        else if (style == TextStyle.NormalItalic) {
            accentItalicPaint = new Paint();
            accentItalicPaint.setColor(Theme.selectionColor);
            accentItalicPaint.setAntiAlias(true);
            accentItalicPaint.setStyle(Paint.Style.FILL);
            accentItalicPaint.setTextSize((int) (18 * density));
            // A negative horizontal skew slants the glyphs to the right, which imitates italic
            // without needing an italic typeface.
            accentItalicPaint.setTextSkewX(-0.25f);
            return accentItalicPaint;
        }
        else if (style == TextStyle.NormalBoldItalic) {
            accentBoldItalicPaint = new Paint();
            accentBoldItalicPaint.setColor(Theme.selectionColor);
            accentBoldItalicPaint.setAntiAlias(true);
            accentBoldItalicPaint.setStyle(Paint.Style.FILL);
            accentBoldItalicPaint.setTextSize((int) (18 * density));
            accentBoldItalicPaint.setTypeface(Typeface.DEFAULT_BOLD);
            accentBoldItalicPaint.setTextSkewX(-0.25f);
            return accentBoldItalicPaint;
        }

        else if (style == TextStyle.Small) {
            accentSmallPaint = new Paint();
            accentSmallPaint.setColor(Theme.selectionColor);
            accentSmallPaint.setAntiAlias(true);
            accentSmallPaint.setStyle(Paint.Style.FILL);
            accentSmallPaint.setTextSize((int) (10 * density));
            return accentSmallPaint;
        } else if (style == TextStyle.Big) {
            blackBigPaint = new Paint();
            blackBigPaint.setColor(Color.BLACK);
            blackBigPaint.setAntiAlias(true);
            blackBigPaint.setStyle(Paint.Style.FILL);
            blackBigPaint.setTextSize((int) (22 * density));
            return blackBigPaint;
        } else {
            accentSmallestPaint = new Paint();
            accentSmallestPaint.setColor(Theme.onPrimaryColor);
            accentSmallestPaint.setAntiAlias(true);
            accentSmallestPaint.setStyle(Paint.Style.FILL);
            accentSmallestPaint.setTextSize((int) (9 * density));
            return accentSmallestPaint;
        }
    }

    public static final float getTextSize(TextSize index) {
        // A null TextSize makes this switch throw NullPointerException. At density 2, TEXTSIZE is
        // 32 and POWTEXTSMALLESSIZE is 12. TEXTSMALLSIZE and POWTEXTSIZE share 10 units, and
        // POWTEXTSMALLSIZE and TEXTSMALLESTSIZE share 9.
        switch (index) {
            case TEXTSMALLSIZE:
                return 10 * density;
            case TEXTBIGSIZE:
                return 22 * density;
            case TEXTSIZE:
                return 16 * density;
            case POWTEXTSIZE:
                return 10 * density;
            case POWTEXTBIGSIZE:
                return 12 * density;
            case POWTEXTSMALLSIZE:
                return 9 * density;
            case SHAPETEXTSIZE:
                return 20 * density;
            case TEXTSMALLESTSIZE:
                return 9 * density;
            case POWTEXTSMALLESSIZE:
                return 6 * density;
            default:
                // Any constant without a case returns 0; the long literal widens to a float 0.0.
                return 0L;
        }
    }

    public static final float scaleToDensity(float value) {
        // Unlike scaleToPixels, this keeps the fraction: 7 at density 1.5 returns 10.5.
        return value * density;
    }

    public static Paint createCenteredSmallPaint() {
        Paint paint = new Paint();
        paint.setColor(Theme.labelColor);
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
        // Centered label paints in Theme.labelColor, at 12 times density here and 15 times density
        // in createCenteredLargePaint.
        paint.setTextSize((int) (12 * density));
        paint.setTextAlign(Paint.Align.CENTER);
        return paint;
    }

    public static Paint createCenteredLargePaint() {
        Paint paint = new Paint();
        paint.setColor(Theme.labelColor);
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
        paint.setTextSize((int) (15 * density));
        paint.setTextAlign(Paint.Align.CENTER);
        return paint;
    }
}
