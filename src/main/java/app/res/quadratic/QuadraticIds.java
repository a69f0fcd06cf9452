/*
 * Integer view identifiers inlined into callers at compile time; the shared names have the same
 * values as in BasicIds.
 */
package app.res.quadratic;

/**
 * View identifiers
 */
public final class QuadraticIds {
	/**
	 * Unlike BasicIds, this class defines no parameter_name, error or empty constants.
	 */
	public static final int parameters_layout = 2131230957;
	public static final int viewFlipper = 2131231080;
	public static final int main = 2131230911;
	public static final int root = 2131230975;
	public static final int rootLayout = 2131230976;
	public static final int mainLayout = 2131230912;
	public static final int bottom = 2131230797;
	public static final int scrollView1 = 2131230986;
	public static final int title = 2131231059;
	public static final int expression = 2131230859;
	public static final int separator = 2131231006;
	public static final int show_solution = 2131231013;
	public static final int presentation_layout = 2131230963;
}
