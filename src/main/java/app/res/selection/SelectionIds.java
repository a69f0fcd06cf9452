/*
 * Integer view identifiers, a subset of those in BasicIds with the same values.
 */
package app.res.selection;

/**
 * View identifiers
 */
public final class SelectionIds {
	public static final int main = 2131230911;
	public static final int bottom = 2131230797;
	public static final int root = 2131230975;
	public static final int rootLayout = 2131230976;
	public static final int mainLayout = 2131230912;
	public static final int scrollView1 = 2131230986;
	public static final int viewFlipper = 2131231080;
}
