/*
 * Shows the formulas for one task type, whose ordinal arrives as the int extra TaskType.
 * FormulaListBuilder turns that type into panels, and onCreate adds a translated title, an
 * optional top view, then the panels.
 */
package app.ui.formula;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import app.i18n.Translator;
import app.res.selection.SelectionIds;
import app.res.selection.SelectionLayouts;
import app.tutorial.HeaderActivity;
import app.view2.SolverPanel;
import sequences.ui.formula.ConeParam;

public class FormulaActivity extends HeaderActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(SelectionLayouts.formulaactivity);

        // The starting intent must carry extras, since getExtras() returns null otherwise; a
        // missing TaskType key reads as 0 and selects the first ConeParam.
        Bundle extras = getIntent().getExtras(); 
        int tt = extras.getInt("TaskType");
        ConeParam[] taskTypes = ConeParam.values();
        FormulaListBuilder holder = new FormulaListBuilder(getApplication().getApplicationContext(), taskTypes[tt]);
        
        LinearLayout ll = (LinearLayout)this.findViewById(SelectionIds.root); 
        LinearLayout header = (LinearLayout)this.findViewById(SelectionIds.main);
    	this.addTitleHeader(Translator.translate("Wzory"), ll, header);
        final ScrollView sv =  (ScrollView)this.findViewById(SelectionIds.scrollView1);       
        holder.attachScrollView(sv);
                
		if (holder.getCurrentView() != null) {
			View v = holder.getCurrentView();
			// Orientation 0 takes the display height and any other value the width; at orientation
			// 0 with an 800-pixel height, the top view gets a minimum height of 200.
			int windowHeight = getWindowManager().getDefaultDisplay().getOrientation() == 0 ? getWindowManager().getDefaultDisplay().getHeight() : getWindowManager().getDefaultDisplay().getWidth();
			v.setMinimumHeight(windowHeight / 4);
			header.addView(v);
		}
		       
        // getItems returns null when the model has no extra groups, and then no panel is added.
        if (holder.getItems() != null) {
	        for (SolverPanel formulaItem : holder.getItems()) {
                header.addView(formulaItem);	        	
	        }
        }

    }
}
