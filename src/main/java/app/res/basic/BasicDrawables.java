/*
 * Integer drawable constants that let code refer to images by name instead of raw numbers. Being
 * static final ints, their values are copied into calling classes at compile time, so changing one
 * requires those callers to be rebuilt. Each value must match its resource, not its place in the
 * list.
 */
package app.res.basic;

/**
 * Drawable definitions
 */
public final class BasicDrawables {
	public static final int background2 = 2131165285;
	public static final int backgroundwhite = 2131165287;
	public static final int custom_btn_orange = 2131165305;
	public static final int custom_btn_orange2 = 2131165306;
	public static final int flatbutton = 2131165326;
	public static final int header = 2131165331;
	public static final int header2 = 2131165332;
	public static final int headerflat = 2131165333;
	public static final int headergreen = 2131165334;
	public static final int headeryellow = 2131165335;
	public static final int choices = 2131165298;
	public static final int choicesflat = 2131165299;
	public static final int keyboard_one_by_x = 2131165365;
	public static final int keyboard_sqrt3 = 2131165367;
	public static final int keyboard_x_3 = 2131165370;
	public static final int keyboard_forward = 2131165362;
	public static final int keyboard_hide = 2131165364;
	public static final int keyboard_x_2 = 2131165369;
	public static final int inputok = 2131165355;
	public static final int keyboard_divider = 2131165360;
	public static final int keyboard_down = 2131165361;
	public static final int keyboard_back = 2131165357;
	public static final int keyboard_backspace = 2131165359;
	public static final int keyboard_fraction = 2131165363;
	public static final int keyboard_up = 2131165368;
	public static final int keyboard_sqrt = 2131165366;
	public static final int ic_divider = 2131165338;
	public static final int list_selector_background = 2131165373;
	/**
	 * This name exists here but not in QuadraticDrawables. Every other name has the same value in
	 * both classes, so either class resolves those names alike.
	 */
	public static final int row_presentation_background = 2131165445;
	public static final int listbackalternative = 2131165374;
	public static final int listbackyellow = 2131165375;
}
