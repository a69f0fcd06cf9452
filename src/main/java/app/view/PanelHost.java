/*
 * The constructor creates a HashMap and keeps no reference to it. bindScrollView, bindEntries and
 * bindRows have empty bodies.
 */
package app.view;

import android.widget.ScrollView;

import app.diagram.ShapeContainer;
import app.view2.SolverPanel;

import java.util.ArrayList;
import java.util.HashMap;

public class PanelHost {
	
	public PanelHost() {
		new HashMap<>();
	}
		
	public void bindScrollView(ScrollView s) {
	}
	
	public void bindEntries(ArrayList<SolverPanel> entries) {
	}
	
	public void bindRows(ShapeContainer container) {
	}

}
