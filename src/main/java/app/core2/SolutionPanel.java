/*
 * Holds the data for a solution screen and builds its views on demand. Steps and coefficients are
 * set first; getStepViews then turns the steps into one preview panel, and getChartLayout builds
 * the chart header and button that the activity wires up.
 */
package app.core2;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import java.util.ArrayList;

import app.core.ColorPalette;
import app.core.PaintFactory;
import app.core.expr.Item;
import app.grid.FieldModel;
import app.grid.GridRowList;
import app.grid.ModelState;
import app.i18n.Translator;
import app.res.presentation2.ChoiceDrawableIds;
import app.view2.SolverConfig;
import app.view2.SolverPanel;
import app.widget.HeaderRow;
import app.widget.HeaderStyle;

public class SolutionPanel {

	private Context context;
	private View chartLayout;
	private ArrayList<Item> steps;
	private ArrayList<SolverPanel> stepViews;
	private View graphView;
	/**
	 * Stored only to be handed back through the getters.
	 */
	private double a1,b1,a2,b2;
	/**
	 * Null until getChartLayout runs.
	 */
	private Button graphButton;

	public SolutionPanel(Context context) {
		this.context = context;  
	}		

	public void setSteps(ArrayList<Item> steps) {
		this.steps = steps;
	}

	public double getA1() {
		return a1;
	}

	public double getA2() {
		return a2;
	}

	public double getB1() {
		return b1;
	}

	public double getB2() {
		return b2;
	}

	public View getGraphButton() {
		return graphButton;
	}
	
	public View getGraphView() {
		return graphView;
	}
	  
	/**
	 * Built once, and only if steps were set; otherwise null. The list holds one panel whose rows
	 * are the steps in order, with ids counting from 0: three steps give rows 0, 1 and 2. Each row
	 * is flagged by whether the step's index is above 0.
	 */
	public ArrayList<SolverPanel> getStepViews() {
		if(stepViews == null && steps != null) {
			stepViews = new ArrayList<SolverPanel>();
			SolverPanel stepsView = new SolverPanel(context, Translator.translate("Rozwiązanie"), HeaderStyle.Normal,
					SolverConfig.Preview, ColorPalette.Red2);
			stepsView.getContent().setShowIcon(false);
			stepViews.add(stepsView);
			GridRowList cellsKek = new GridRowList();
			int keker = 0;
			for (Item step :  steps) {
				cellsKek.add(new FieldModel(new String[]{Integer.toString(keker)}, step.getNames(), keker, false, ModelState.None, step.getIndex()>0, null));
				keker++;
			}
			stepsView.setSource(cellsKek);
		}
		return stepViews;
	}

    /**
     * Parameters come as a1, a2, b1, b2, so callers pass both a values before the b values.
     */
    public void setCoefficients(double a1, double a2, double b1, double b2) {
		this.a1 = a1;
		this.a2 = a2;
		this.b1 = b1;
		this.b2 = b2;
    }

    /**
     * Built once: a vertical layout with a header row and a white padded box holding a full-width
     * bold button; building it also creates graphButton.
     */
    public View getChartLayout() {
		if(chartLayout == null) {
			chartLayout = new LinearLayout(context);
			// The outer layout and the inner box share these layout params.
			android.view.ViewGroup.LayoutParams params = new android.view.ViewGroup.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
			((LinearLayout)chartLayout).setLayoutParams(params);
			((LinearLayout)chartLayout).setOrientation(LinearLayout.VERTICAL);
			HeaderRow kekw = new HeaderRow(context, HeaderStyle.Normal);
			kekw.setTextValue(Translator.translate("Wykres"));
			((LinearLayout)chartLayout).addView(kekw);
			
			LinearLayout result = new LinearLayout(context);
			result.setLayoutParams(params);
			result.setBackgroundColor(Color.WHITE);
			result.setPadding(PaintFactory.scaleToPixels(10),PaintFactory.scaleToPixels(10),PaintFactory.scaleToPixels(10),PaintFactory.scaleToPixels(10));
			
			graphButton = new Button(context);
			graphButton.setText(Translator.translate("Wykres"));
			graphButton.setBackgroundResource(ChoiceDrawableIds.flatbutton);
			graphButton.setLayoutParams(new android.view.ViewGroup.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT));
			graphButton.setPadding(PaintFactory.scaleToPixels(6),PaintFactory.scaleToPixels(6),PaintFactory.scaleToPixels(6),PaintFactory.scaleToPixels(6));
			graphButton.setTextSize(PaintFactory.scaleToUnits(16));
			graphButton.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
			result.addView(graphButton);
			
			((LinearLayout)chartLayout).addView(result);  
		} 
		return chartLayout;
	}
}
