/*
 * Screen data that carries, along with the id and title kept by ScreenData, the FormulaData group
 * to show.
 */
package app.formulas;


import nan.ApplicationBase.ScreenData;

public class FormulaSection extends ScreenData {

	FormulaData formulaGroup;

	public FormulaSection(int rawID, String title, FormulaData formulaGroup) {
		super(rawID, title);
		this.formulaGroup = formulaGroup;
	}

	public FormulaData getFormulaGroup() {
		return formulaGroup;
	}
}
