/*
 * Builds a vertical input view around a KeyboardPanel and forwards each typed text to the
 * registered SolutionInputListener. The keyboard size is a static shared by all instances. It is
 * read from the "keyboardSize" preference on first use and saved back whenever the panel reports a
 * size change, so the choice carries over to new views and later runs of the app.
 */
package app.solution;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import app.core.FormulaModel;
import app.grid.KeyboardChangeListener;
import app.grid.KeyboardPanel;
import app.grid.KeyboardSize;
import app.grid.KeyboardTextListener;

import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * Widok klawiatury wejścia
 */

public class KeyboardView extends LinearLayout
{
	private KeyboardPanel keyboard;
	private SolutionSelectionListener selectionListener;
	private ArrayList<Integer> solutionTypes; 
	private HorizontalScrollView solutionScroll;
	private boolean collapsed;
	private SolutionInputListener solutionListener;
		
	private static KeyboardSize keyboardSize = KeyboardSize.None;
	
	public KeyboardView(Context context, FormulaModel formula, boolean typesVisible,
                        boolean trigVisible)
	{
		super(context);
		this.setOrientation(LinearLayout.VERTICAL);
		if (keyboardSize == KeyboardSize.None)
		{
			SharedPreferences prefs = context.getSharedPreferences("NaNSolversFiles", Context.MODE_PRIVATE);
			// The default ordinal is 1. The stored value indexes KeyboardSize.values(), so it must
			// stay within the enum's range.
			keyboardSize = KeyboardSize.values()[prefs.getInt("keyboardSize", 1)];
		}
		// Trigonometric keys force the small size for this view and for later views, without
		// saving it to preferences.
		if (trigVisible)
			keyboardSize = KeyboardSize.Small;
		
		keyboard = new KeyboardPanel(context, keyboardSize == KeyboardSize.Big, trigVisible, formula.isSingleConstant(), formula.getValueKinds());
		keyboard.setOnTextListener(new KeyboardTextListener() {
			
			@Override
			public void onText(String text) {
				// Input typed before setSolutionListener is called is dropped.
				if (solutionListener != null)
					solutionListener.onInput(text);
			}
		});
		
		formula.getModel();
		new LinkedHashMap<>();

		solutionScroll = new HorizontalScrollView(context);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		solutionScroll.setPadding(0, 5, 0, 3);
		solutionScroll.setLayoutParams(params);
		solutionScroll.setHorizontalScrollBarEnabled(true);
		this.addView(keyboard);
		keyboard.setOnKeyboardChangeListener(new KeyboardChangeListener() {
			@Override
			public void onKeyboardChange(KeyboardSize keyboardSize) {
				if (keyboardSize != KeyboardSize.Small && keyboardSize != KeyboardSize.Zero)				
					solutionScroll.setVisibility(GONE);
				else			
					solutionScroll.setVisibility(VISIBLE);
				// commit writes synchronously, and the static is updated too, so the next
				// KeyboardView starts at this size without reading preferences.
				SharedPreferences prefs = getContext().getSharedPreferences(
						"NaNSolversFiles", Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = prefs.edit();
				editor.putInt("keyboardSize", keyboardSize.ordinal());
				editor.commit();
				KeyboardView.keyboardSize = keyboardSize;
			}
		});
	}
	
	public void setSelectedButton(Integer text)
	{
		// setSelectionListener must be called first, otherwise this throws NullPointerException.
		selectionListener.onSelected(text);
	    refreshSolutions();
	}
	
	public void setSolutionTypes(ArrayList<Integer> sType)
	{
		solutionTypes = sType;
		// A refresh happens only when the new list is empty and collapsed is true; a null list
		// throws at size().
		if (solutionTypes.size() == 0)
		{
			if (collapsed)
				refreshSolutions();
		}
	}

	private void refreshSolutions()
	{

	}

	
	public void setSelectionListener(SolutionSelectionListener selectionListener)
	{
		this.selectionListener = selectionListener;
	}

	public void setSolutionListener( SolutionInputListener solutionListener)
	{
		this.solutionListener = solutionListener;
	}

}
