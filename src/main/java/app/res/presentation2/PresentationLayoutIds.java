/*
 * Layout ids for presentation2: the six names shared with LayoutIds keep their values, and seven
 * more are interleaved among them by value.
 */
package app.res.presentation2;

public final class PresentationLayoutIds {
    public static final int btnlayout = 2131427361;
    public static final int disclaimerlayout = 2131427381;
    /**
     * A reference must use the name folmulaselectionactivity exactly; it holds 2131427385, the
     * same as in ActivityLayoutIds.
     */
    public static final int folmulaselectionactivity = 2131427385;
    public static final int formulaactivity = 2131427388;
    public static final int fullpresentationactivity = 2131427392;
    public static final int graphactivity = 2131427398;
    public static final int linearsolvervisualization = 2131427409;
    public static final int main = 2131427410;
    public static final int presentationactivity = 2131427451;
    public static final int settingslayout = 2131427462;
    public static final int solutionactivity = 2131427469;
    public static final int tutoriallayout = 2131427474;
    public static final int whatsnewlayout = 2131427478;
}
