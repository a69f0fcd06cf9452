/*
 * Builds one FieldModel per solution step, in the order SolutionSteps lists them. Three inputs
 * keep those rows current: grid clicks go to selectCell, keypad step choices to selectStep, and
 * keypad text to the input listener. That listener edits the pending editor for selectedIndex.
 * refreshCells rebuilds every row from the solver's cell texts, overlaid with any pending editor's
 * tokens and message. Views are attached afterwards through setters. solutionView must be set
 * before anything triggers refreshCells, and the keypad before reset is called.
 */
package app.view;

import android.annotation.SuppressLint;
import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;

import app.core.ChangeEvent;
import app.core.ChangeListener;
import app.core.FormulaModel;
import app.core.Report;
import app.core.SolutionSteps;
import app.core.TextStyle;
import app.core.expr.ExpressionParser;
import app.core.expr.Item;
import app.core.expr.ItemGroup;
import app.diagram.ShapeContainer;
import app.grid.CellClickListener;
import app.grid.FieldModel;
import app.grid.GridRowList;
import app.grid.ModelState;
import app.solution.KeyboardView;
import app.solution.SolutionInputListener;
import app.solution.SolutionSelectionListener;
import app.triangle.SolverBase;
import app.triangle.ShapeFormulas;
import app.view2.SolverPanel;
import NaN.ExpressionPresentation.ExpressionEditor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;

/**
 * Connects a SolverBase to its rows. Keypad input is kept per step in an ExpressionEditor
 * and validated through the solver, and every change event redraws all rows.
 */
@SuppressLint("UseSparseArrays")
public class ExpressionPresenter implements ChangeListener{
	
	// Data model
	private SolverBase solver;	
	/**
	 * Built in the constructor by ShapeFormulas.forShape from the solver's expression. Its ids key
	 * both rows and pendingEditors.
	 */
	private SolutionSteps steps; 
	/**
	 * Rows are looked up by step id through getRow.
	 */
	private GridRowList rows;
	
	// Input model
	private FieldModel selectedRow;	
	/**
	 * Step id that keypad input is applied to. Apart from its initial value, only selectStep sets
	 * it.
	 */
	private int selectedIndex;
	/**
	 * Uncommitted input per step id. An editor's text, when non-null, is the solver's validation
	 * message, shown as an error on that row.
	 */
	private HashMap<Integer, ExpressionEditor> pendingEditors;
	
	// views	
	private KeyboardView keypad;
	private SolverPanel formulaView, inputView,
	 calculationView,solutionView;
	
	private ScrollView scrollView;
	private TextView messageView;			

	private boolean hintsEnabled=false;
	private ShapeContainer shapeContainer;
	/**
	 * When false, a selected row with no solver text shows "|" as its value.
	 */
	private boolean compactMode;	
	
	public ExpressionPresenter(SolverBase formula,Boolean showSymbols,boolean compactMode,boolean hintsEnabled) {
		this.solver=formula;
		// Registering as listener routes every solver change event to onChanged.
		solver.setListener(this);		
		rows = new GridRowList();					
		this.compactMode=compactMode;
		this.hintsEnabled=hintsEnabled;
		steps =ShapeFormulas.forShape(formula.getExpression());
		selectedIndex = 0; 
		
		int rowId = 0;
		for (int id : steps.stepIds()) {
			// With showSymbols true a row shows the solver's label for the step, or "-" when there
			// is none. With showSymbols false it gets null.
			String answerText = solver.getLabel(id)!=null ? solver.getLabel(id):"-";
			FieldModel row = new FieldModel(steps.getHints(id),new String[] {""}, 
					id, solver.getPendingIds().contains(id), null, 
					showSymbols ? answerText : null);
			
			// A row takes its level from the step format's colour, but only when the step has a
			// format.
			if(steps.getStep(id).getFormat()!=null) {
				row.setLevel(steps.getStep(id).getFormat().getColor());
			}
			// The first step listed becomes the selected row.
			if(rowId==0) {
				row.setSelected(true);
				if (!compactMode) {
					row.setValues(new String[] {"|"});
				}
				selectedRow = row;
			}
			rowId++;
			rows.add(row);
		}
		pendingEditors = new HashMap<Integer, ExpressionEditor>();
	}
	
	/**
	 * Clears each row's display text and presentation first, so nothing from the previous pass
	 * survives unless set again below.
	 */
	private void refreshCells() {
		for (int id : steps.stepIds()) {
			
			// This local shadows the selectedRow field; the field is not changed here.
			FieldModel selectedRow = rows.getRow(id);
			selectedRow.setDisplayText((String[]) null);
			selectedRow.setPresentation(null);
			
			ArrayList<String[]> choices = solver.getCellTexts(id,hintsEnabled);

			// No solver texts: the row is blank, or shows "|" when selected outside compact mode.
			// A pending editor can still add its tokens and, if it holds a message, an Error
			// state.
			if (choices == null) {
				if (selectedRow.isSelected() && !compactMode) {
					selectedRow.setValues(new String[] { "|" });
				} else {
					selectedRow.setValues(new String[] { "" });
				}
				selectedRow.setState(ModelState.None);
				
				if (pendingEditors.containsKey(id)) {
					selectedRow.setDisplayText(pendingEditors.get(id)
							.toTokens());
					if (pendingEditors.get(id).getText() != null) {
						selectedRow.setState(ModelState.Error);
						selectedRow.setPresentation(pendingEditors.get(id).getText());
					}
				}

			} else {
				// With solver texts the first choice is shown. A pending editor replaces it with
				// its own tokens and sets the state to Error or OK, depending on whether it holds
				// a message.
				selectedRow.setValues(choices);
				selectedRow.setDisplayText(choices.get(0));
				selectedRow.setState(ModelState.None);
				if (pendingEditors.containsKey(id)) {
					selectedRow.setDisplayText(pendingEditors.get(id)
							.toTokens());
					if (pendingEditors.get(id).getText() != null) {
						selectedRow.setState(ModelState.Error);
						selectedRow.setPresentation(pendingEditors.get(id).getText());
					} else {
						selectedRow.setState(ModelState.OK);
					
					}
				}
			}
			// A row is enabled exactly when its id is among the solver's pending ids.
			selectedRow
					.setEnabled(solver.getPendingIds().contains(id));
		}		
		solutionView.update();
	}

	public void setFormulaView(SolverPanel array) {
		formulaView=array;				
	}

	public GridRowList getRows() {
		return rows;
	}

	/**
	 * Clears the solver and every pending editor before redrawing, so each row falls back to
	 * solver texts.
	 */
	public void reset() {
		solver.clear();
		pendingEditors.clear();
		refreshCells();
		hideViews();
		keypad.setSolutionTypes(solver.getPendingIds());
	}

	public void setInputView(SolverPanel array) {
		inputView = array;
	}

	public void setSolutionView(final SolverPanel solutionView) {
		this.solutionView=solutionView;		
		// Clicks on this panel's grid pass the clicked id to selectCell, which casts it to
		// Integer.
		solutionView.getContent().setOnGridViewClickListener(new CellClickListener() {			
			@Override
			public void onCellClick(Object id) {
				selectCell(id);				
			}
		});
	}

	private void selectCell(Object id) {
		if(selectedRow != null) {
			selectedRow.setSelected(false);
		}
		// The keypad's solution types are refreshed only when some ids are pending and none are
		// active.
		if(solver.getPendingIds().size() > 0 && solver.getActiveIds().size() == 0){
			keypad.setSolutionTypes(solver.getPendingIds());
		}
		selectedRow = rows.getRow((Integer) id);
		selectedRow.setSelected(true);		
		// Groups are shown only for an enabled or active row, and the scroll to the bottom happens
		// only when the row is not active. The keypad button is selected in both branches.
		if(selectedRow.isEnabled() || solver.getActiveIds().contains(id)) {
			showGroups(solver.getNodeMap((Integer) id),!solver.getActiveIds().contains(id));
			if(keypad != null) {
				keypad.setSelectedButton((Integer) id);
			}
		}
		else{
			if(keypad != null) {
				keypad.setSelectedButton((Integer) id);
			}
		}
		
		refreshCells();
	}
	

	/**
	 * Each view is refreshed before it is hidden; views not yet set are skipped.
	 */
	protected void hideViews() {
		if(calculationView!=null) {
			calculationView.refresh();
			calculationView.setVisibility(View.GONE);			
		}
		if(formulaView!=null) {
			formulaView.refresh();
			formulaView.setVisibility(View.GONE);
		}
		if (inputView != null) {
			inputView.refresh();
			inputView.setVisibility(View.GONE);
		}
		if(messageView!=null) {
			messageView.setVisibility(View.GONE);	
		}
	}



	public void setCalculationView(SolverPanel array) {
		calculationView=array;		
	}

	/**
	 * A null map hides every panel. Otherwise the formula, input and calculation groups are read
	 * by NodeKind ordinal, and only the calculation panel bolds its last row. b asks for a scroll
	 * to the bottom when a scroll view is set.
	 */
	protected void showGroups(LinkedHashMap<Integer, ItemGroup> map, boolean b) {		
		if(map==null) {
			hideViews();
			return;
		}
		showItems(map.get(FormulaModel.NodeKind.Formula.ordinal()),formulaView,false);
		showItems(map.get(FormulaModel.NodeKind.InputData.ordinal()),inputView,false);
		showItems(map.get(FormulaModel.NodeKind.Calculations.ordinal()),calculationView,true);
		
		if(scrollView!=null && b) {
			scrollView.fullScroll(ScrollView.FOCUS_DOWN);
		}
		
	}
	
	/**
	 * view is used whether or not there are items, so all three panels must be set before
	 * showGroups receives a non-null map. A missing or empty group hides its panel. An item equal
	 * to the one just before it gets no row of its own.
	 */
	private void showItems(ItemGroup currentGroup,SolverPanel view,boolean lastBold) {		
		boolean hasItems =false;
		Item prevNode = null;
		if(currentGroup!=null) {
			ArrayList<Item> nodes = currentGroup.getItems();
			if(nodes!=null && !nodes.isEmpty()) {
				GridRowList nodeRows = new GridRowList();
				int nodeIndex=0;
				int lastIndex = currentGroup.getItems().size()-1; 
				for(Item node: currentGroup.getItems()) {
					hasItems= true;
					// consecutive duplicates are skipped
					if(!node.equals(prevNode)) {
						FieldModel row = new FieldModel(new String[] {"-"},node.getNames(),1,false,null,node.getIndex()>0,null,lastBold && nodeIndex==lastIndex ? TextStyle.NormalBold : node.getType(),null,null);
						nodeRows.add(row);
						prevNode=node;
					}
					nodeIndex++;
				}
				view.setVisibility(View.VISIBLE);
				view.setSource(nodeRows);
		
			}
		}
		
		if(!hasItems) { 
			view.refresh();
			view.setVisibility(View.GONE);
		}
		
	}

	
	
	/**
	 * Also moves the shape selector and selectedIndex to this step. Unlike selectCell, it leaves
	 * the keypad's button and solution types alone.
	 */
	private void selectStep(int index) {
		if(shapeContainer!=null) {
			shapeContainer.getSelector().select(index);
		}
		selectedIndex = index;
		if(selectedRow!= null) {
			selectedRow.setSelected(false);
		}
		selectedRow = rows.getRow(index);
		selectedRow.setSelected(true);				
		if(selectedRow.isEnabled() || solver.getActiveIds().contains(index)) {			
			showGroups(solver.getNodeMap(index),!solver.getActiveIds().contains(index));
		}
		refreshCells();
	}

	public void setKeypad(KeyboardView keypad) {
		this.keypad=keypad;
		// Step choices made on the keypad go to selectStep. Typed keys go to the input listener
		// below.
		keypad.setSelectionListener(new SolutionSelectionListener() {			
			@Override
			public void onSelected(int input) {				
				selectStep(input);
			}
		});
		keypad.setSolutionListener(new SolutionInputListener() {			
			
			@Override
			public void onInput(String currentInput) {
				// Panels are hidden on every key, before the input is handled.
				hideViews();
				ExpressionEditor currentEditor;
				if(pendingEditors.containsKey(selectedIndex)) {
					currentEditor = pendingEditors.get(selectedIndex);
					
				}
				else {
					currentEditor = new ExpressionEditor();
				}
				
				// The key is inserted first, and the editor is stored under selectedIndex, before
				// any special key is checked.
				currentEditor.insert(currentInput);
				pendingEditors.put(selectedIndex, currentEditor);
				String[] inputTokens= currentEditor.toTokens();				
				// deleteAll clears everything through reset and returns, skipping validation and
				// the type update below.
				if("deleteAll".equals(currentInput)) {
					reset();
					return;
				}
				else if("delete".equals(currentInput) && currentEditor !=null && currentEditor.isEmpty()) {
					currentEditor.clear();
					pendingEditors.remove(selectedIndex);
				}
				// When refreshText returns true the rows are only redrawn. Otherwise the tokens
				// are parsed and validated.
				if (currentEditor.refreshText()) {
					refreshCells();
				}
				else {
					ExpressionParser parser = new ExpressionParser(inputTokens);
					// Caches are reset before validateCell. A null report clears the editor's
					// message. Otherwise the report's message text is stored and later shown as
					// the row's error.
					solver.resetCaches();
					Report report = solver.validateCell(selectedIndex,parser.parse());
					
					if(report == null) {
						currentEditor.setText(null);	
					}
					else {
						currentEditor.setText(report.getMessageText());						
					}
				
					refreshCells();
				}
				
				// After each key, the keypad's solution types follow the solver's pending ids.
				keypad.setSolutionTypes(solver.getPendingIds());
			}
		});
	}

	public void setShapeContainer(ShapeContainer shapeContainer) {
		this.shapeContainer = shapeContainer;		
		// Selects selectedIndex in the container straight away, so the shape matches the current
		// step.
		shapeContainer.getSelector().select(selectedIndex);
	}

	public void setScrollView(ScrollView scrollView) {
		this.scrollView = scrollView;		
	}

	@Override
	public void onChanged(ChangeEvent event) {
		refreshCells();
	}

}
