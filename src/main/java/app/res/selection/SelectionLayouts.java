/*
 * Integer layout constants inlined at compile time. fullpresentationactivity and the two selection
 * layouts appear only here, and the other names match BasicLayouts.
 */
package app.res.selection;

/**
 * Layout definitions
 */
public final class SelectionLayouts {
	public static final int whatsnewlayout = 2131427478;
	public static final int tutoriallayout = 2131427474;
	public static final int main = 2131427410;
	public static final int disclaimerlayout = 2131427381;
	public static final int settingslayout = 2131427462;
	public static final int formulaactivity = 2131427388;
	public static final int fullpresentationactivity = 2131427392;
	public static final int presentationactivity = 2131427451;
	public static final int btnlayout = 2131427361;
	public static final int seqfolmulaselectionactivity = 2131427461;
	public static final int folmulaselectionactivity = 2131427385;
}
