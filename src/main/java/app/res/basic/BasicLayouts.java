/*
 * Integer layout constants referenced by name and inlined into callers when they are compiled.
 */
package app.res.basic;

/**
 * Layout definitions
 */
public final class BasicLayouts {
	public static final int tutoriallayout = 2131427474;
	public static final int main = 2131427410;
	public static final int disclaimerlayout = 2131427381;
	public static final int settingslayout = 2131427462;
	public static final int formulaactivity = 2131427388;
	/**
	 * This value is identical to presentationactivity in QuadraticLayouts and SelectionLayouts.
	 */
	public static final int presentationactivity = 2131427451;
	public static final int btnlayout = 2131427361;
	public static final int graphactivity = 2131427398;
	public static final int whatsnewlayout = 2131427478;
	public static final int linearfunctionvisualization = 2131427408;
	public static final int linearfunctionfreeformvisualization = 2131427407;
}
