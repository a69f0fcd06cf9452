/*
 * Layout ids for the shapes package; each name it shares with PresentationLayoutIds has the same
 * value, and helpactivity and tutorialdialog appear only here.
 */
package app.res.shapes;

public final class ActivityLayoutIds {
    public static final int btnlayout = 2131427361;
    public static final int disclaimerlayout = 2131427381;
    public static final int folmulaselectionactivity = 2131427385;
    public static final int formulaactivity = 2131427388;
    public static final int helpactivity = 2131427399;
    public static final int main = 2131427410;
    public static final int presentationactivity = 2131427451;
    public static final int settingslayout = 2131427462;
    /**
     * tutorialdialog and tutoriallayout are adjacent values, 2131427473 and 2131427474.
     */
    public static final int tutorialdialog = 2131427473;
    public static final int tutoriallayout = 2131427474;
    public static final int whatsnewlayout = 2131427478;
}
