/*
 * View ids for presentation2, a superset of the five in ViewIds with equal values for those names.
 */
package app.res.presentation2;

public final class PresentationViewIds {
    public static final int bottom = 2131230797;
    public static final int expression = 2131230859;
    public static final int expression2 = 2131230860;
    public static final int expression3 = 2131230861;
    /**
     * main here (2131230911) is a view id and differs from PresentationLayoutIds.main
     * (2131427410); the two are not interchangeable.
     */
    public static final int main = 2131230911;
    public static final int mainLayout = 2131230912;
    public static final int parameters_layout = 2131230957;
    public static final int presentation_layout = 2131230963;
    public static final int root = 2131230975;
    public static final int rootLayout = 2131230976;
    public static final int scrollView1 = 2131230986;
    public static final int separator = 2131231006;
    public static final int show_solution = 2131231013;
    public static final int title = 2131231059;
    public static final int viewFlipper = 2131231080;
}
