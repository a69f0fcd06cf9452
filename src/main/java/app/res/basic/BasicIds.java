/*
 * Integer constants that identify views by name, and callers inline them at compile time.
 */
package app.res.basic;

/**
 * View identifiers
 */
public final class BasicIds {
	public static final int parameters_layout = 2131230957;
	public static final int parameter_name = 2131230953;
	public static final int viewFlipper = 2131231080;
	/**
	 * main here has a different value from BasicLayouts.main; one identifies a view and the other
	 * a layout, so the two cannot be swapped.
	 */
	public static final int main = 2131230911;
	public static final int root = 2131230975;
	public static final int rootLayout = 2131230976;
	public static final int mainLayout = 2131230912;
	public static final int bottom = 2131230797;
	public static final int scrollView1 = 2131230986;
	public static final int title = 2131231059;
	public static final int expression = 2131230859;
	public static final int separator = 2131231006;
	public static final int error = 2131230852;
	public static final int empty = 2131230846;
	public static final int show_solution = 2131231013;
	public static final int presentation_layout = 2131230963;
}
