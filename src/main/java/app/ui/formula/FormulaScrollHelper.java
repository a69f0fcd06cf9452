/*
 * Receives the formula panels and the scroll view from FormulaListBuilder; both methods have empty
 * bodies, so these calls change neither object.
 */
package app.ui.formula;

import android.widget.ScrollView;

import app.view2.SolverPanel;

import java.util.ArrayList;
import java.util.HashMap;

public class FormulaScrollHelper {
	
	public FormulaScrollHelper() {
		new HashMap<Integer, SolverPanel>();
	}

	public void setItems(ArrayList<SolverPanel> itemsx) {	
	}
	
	public void attachScrollView(ScrollView sv) {
	}

}
