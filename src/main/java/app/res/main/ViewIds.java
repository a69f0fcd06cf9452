/*
 * Names five view ids, whose values match the same names in PresentationViewIds and ShapeViewIds.
 */
package app.res.main;

public final class ViewIds {
    public static final int mainLayout = 2131230912;
    public static final int root = 2131230975;
    public static final int rootLayout = 2131230976;
    public static final int scrollView1 = 2131230986;
    public static final int viewFlipper = 2131231080;
}
