/*
 * Names six layout ids, each equal to the same-named value in PresentationLayoutIds and
 * ActivityLayoutIds.
 */
package app.res.main;

public final class LayoutIds {
    public static final int btnlayout = 2131427361;
    public static final int disclaimerlayout = 2131427381;
    public static final int main = 2131427410;
    public static final int settingslayout = 2131427462;
    public static final int tutoriallayout = 2131427474;
    public static final int whatsnewlayout = 2131427478;
}
