/*
 * Shows a one-column grid of tiles, one for each of three progression and series task types, and
 * opens FormulaActivity for the tapped one. Titles, colours and images come from ConeDefaults, and
 * the ordinal sent as TaskType is the index FormulaActivity uses into ConeParam.values().
 */
package app.ui.formula;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import app.core.PaintFactory;
import app.entitlement.AppStatus;
import app.i18n.Translator;
import app.res.selection.SelectionIds;
import app.res.selection.SelectionLayouts;
import app.tutorial.HeaderActivity;
import app.util.LayoutHelper;
import app.widget.ScrollableGrid;
import app.widget.TileView;
import sequences.ui.formula.ConeParam;

public class FormulaSelectionActivity extends HeaderActivity {

    /**
     * Shared by all instances; its order matches the array FormulaActivity indexes, because both
     * come from ConeParam.values().
     */
    static ConeParam[] taskTypes = ConeParam.values();
    
	@Override
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(SelectionLayouts.seqfolmulaselectionactivity);
        ScrollableGrid sg;
       
        Context c = getApplicationContext();
        sg = new ScrollableGrid(getApplicationContext());
        sg.setColumnCount(1);
        sg.setVerticalPadding(PaintFactory.scaleToPixels(10));
        sg.setPadding(PaintFactory.scaleToPixels(5), PaintFactory.scaleToPixels(5), PaintFactory.scaleToPixels(5), PaintFactory.scaleToPixels(5));
        sg.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
        LinearLayout ll = (LinearLayout)this.findViewById(SelectionIds.mainLayout); 
    	// ll is passed for both layout arguments, whereas FormulaActivity passes separate root and
    	// header layouts.
    	this.addTitleHeader(Translator.translate("Wzory"), ll, ll);
        ll.addView(sg);
        final LayoutHelper layoutHelper = new LayoutHelper(c);
    	for (ConeParam taskType: taskTypes) {
    		// Only these three task types get a tile and every other ConeParam is skipped, so
    		// showing another type means widening this condition.
    		if (taskType == ConeParam.ArithmeticProgression || taskType == ConeParam.GeometricProgression || taskType == ConeParam.GeometricSeries){
    		    final int i = ConeDefaults.getImage(taskType, c, layoutHelper);
    		    final TileView t = new TileView(c , true);
    		    t.setTextAndColor(ConeDefaults.getTitle(taskType), ConeDefaults.getColor(taskType, c, layoutHelper));
	    		// 84 goes in unscaled, while the paddings above pass through
	    		// PaintFactory.scaleToPixels.
	    		t.setMinimumHeight(84);
    		    t.setImageAndSelectedImage(i);
                final int ordinal = taskType.ordinal();
    	        t.setOnClickListener(new View.OnClickListener(){
    				@Override
    				public void onClick(View v) {
    					final Intent intent = new Intent(FormulaSelectionActivity.this, FormulaActivity.class);
    					intent.putExtra("TaskType", ordinal);
    					startActivity(intent);  
    					AppStatus.ensureReady();
    				}
    	        });

    				sg.addView(t);
		    }
    	}
    }
}
