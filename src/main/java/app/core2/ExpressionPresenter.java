/*
 * Keeps the grid of editable formula cells, the grid of equation rows and the answer panel in step
 * with a LinearSystem solver while the user types on the keyboard view. Each key goes into an
 * ExpressionEditor kept per cell id, is parsed and checked by the solver, and then refreshTypes
 * and refreshCells redraw both grids from the solver plus those editors. The selected equation row
 * decides which cell ids are shown, and the selected cell decides where input goes. bindStepGrid,
 * bindTypeGrid, bindSelector, setContainer and setInfoGrid must all have run before any redraw,
 * because the redraw paths use those views without null checks.
 */
package app.core2;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

import java.util.ArrayList;
import java.util.HashMap;

import app.circle.LinearSystem;
import app.core.ChangeEvent;
import app.core.ChangeListener;
import app.core.FormulaModel;
import app.core.Report;
import app.core.SolutionSteps;
import app.core.expr.Expression;
import app.core.expr.ExpressionParser;
import app.core.expr.Item;
import app.grid.CellClickListener;
import app.grid.FieldModel;
import app.grid.GridRowList;
import app.grid.ModelState;
import app.solution.KeyboardView;
import app.solution.SolutionInputListener;
import app.solution.SolutionSelectionListener;
import app.view2.SolverPanel;
import NaN.ExpressionPresentation.ExpressionEditor;

public class ExpressionPresenter implements ChangeListener {
	private boolean hasPlaceholder;
	/**
	 * Raw input per cell id; a cell with an entry is drawn from its editor, one without from the
	 * solver's own data.
	 */
	private HashMap<Integer, ExpressionEditor> expressionInputs;
	private SolutionSteps dataSource;
	/**
	 * Cell id that receives keyboard input, not a position in the list.
	 */
	private int selectedStep;
	private FormulaModel solver;
	private GridRowList cells;
	private ViewGroup container;
	/**
	 * Equation row number, counted from 1, whose cell ids make up the cells grid.
	 */
	private int selectedType;
	private LinearSystem equations;
	/**
	 * True only in mode 1; new cell rows then show the solver's label for their id.
	 */
	private boolean showHints;
	private SolverPanel stepGrid;
	private SolverPanel infoGrid;
	private KeyboardView typeSelector;
	private ScrollView scrollView;
	private FieldModel selectedCell;
	private FieldModel selectedEquationType;
	private SolverPanel equationTypeGrid;
	private GridRowList typeCells;

	@SuppressLint("UseSparseArrays")
	public ExpressionPresenter(FormulaModel solver, int mode, Context context, Boolean hasPlaceholder) {
		selectedType = 1;
		showHints = mode == 1;
		this.solver = solver;
		// The solver must be a LinearSystem; any other FormulaModel fails this cast.
		equations = (LinearSystem)solver;

		// With this registration, every solver change event reaches onChanged and redraws the
		// cells.
		this.solver.setListener(this);
		cells = new GridRowList();
		this.hasPlaceholder = hasPlaceholder;
		dataSource = this.solver.getModel();
		selectedStep = 0;
		expressionInputs = new HashMap<>();
		
		// Builds rows for equation row 1, matching selectedType, and buildTypeCells marks row 1
		// selected to agree.
		buildCells(1);
		buildTypeCells();
	}

	/**
	 * Creates one row per equation, three when the system has three variables and two otherwise,
	 * each keyed by its number from 1, and selects row 1.
	 */
	private void buildTypeCells() {
		typeCells = new GridRowList();
		int rowCount = equations.isThreeVariables() ? 3 : 2;
		for(int i = 1; i <= rowCount; i++) {
			FieldModel row = new FieldModel(new String[]{Integer.toString(i)}, equations.addActiveId(i), i, false, null, null);
			if(i == 1) {
				row.setSelected(true);
				selectedEquationType = row;
			}
			typeCells.add(row);
		}
	}

	/**
	 * Redraws each unlocked cell of the selected equation row. A cell with an editor shows the
	 * parsed value, or a caret when selected and no placeholder is used, carries the editor's
	 * tokens, and is Error while the editor holds a message, else OK. A cell without an editor
	 * shows the parsed value, else the solver's raw data, else a caret or blank, with state None
	 * when it had no value. A cell is enabled only while its id is pending in the solver.
	 */
	private void refreshCells() {
		ArrayList<Integer> ids = equations.removeActiveId(selectedType);
			for(int j= 0; j<ids.size(); j++) {
				int i = ids.get(j);
				if(solver.isCellLocked(i)) {
					continue;
				}
				FieldModel row = cells.getRow(i);
					// Values and presentation are cleared first so a cell whose editor was dropped
					// keeps no old tokens or message.
					row.setValues((String[])null);
					row.setPresentation(null);
					Expression value = solver.getCellValue(i);
					if(!solver.isCellLocked(i)) {
						if(expressionInputs.containsKey(i)) {
							if(value != null) {
								row.setDisplayText(solver.getCellValue(i).toStrings());
							} else {
								if(row.isSelected() && !hasPlaceholder){  
									row.setDisplayText(new String[]{"|"});
								} else {
									row.setDisplayText(new String[]{""});
								}
							}
							row.setValues(expressionInputs.get(i).toTokens());

							if(expressionInputs.get(i).getText() != null) {
								row.setState(ModelState.Error); 
								row.setPresentation(expressionInputs.get(i).getText());
							} else {
								row.setState(ModelState.OK);
							}
						} else {
							if(value == null) {
								if(solver.getCellData(i) != null) {
									row.setDisplayText(solver.getCellData(i));
								} else {
									if(row.isSelected() && !hasPlaceholder){  
										row.setDisplayText(new String[]{"|"});
									} else {
										row.setDisplayText(new String[]{""});
									}
								}
								row.setState(ModelState.None);
							} else {
								row.setDisplayText(solver.getCellValue(i).toStrings());
							}
						}
						row.setEnabled(solver.getPendingIds().contains(i));
					}
				} 
		// Needs bindStepGrid, and through refresh also setContainer and setInfoGrid, to have run
		// first.
		stepGrid.update();
		refresh();
	}

	/**
	 * Sets each equation row's values from the system and marks it OK when isRowComplete holds,
	 * else Error; needs bindTypeGrid first.
	 */
	private void refreshTypes() {
		int i = 1; 
		int rowCount = equations.isThreeVariables() ? 3 : 2;	

		while(i <= rowCount) {
			FieldModel row = typeCells.getRow(i);
			row.setValues(equations.addActiveId(i));
			row.setState(equations.isRowComplete(i) ? ModelState.OK : ModelState.Error );
			i++;
		}
		equationTypeGrid.update();
	}

	/**
	 * Clears the solver and every editor before redrawing, so each cell falls back to solver data;
	 * needs bindSelector first for the keyboard update.
	 */
	public void reset() {
		solver.clear();
		expressionInputs.clear();
		refreshTypes();
		refreshCells();
		typeSelector.setSolutionTypes(solver.getPendingIds());
	}
	
	public ArrayList<Integer> getSolutionTypes() {
		return equations.availableMethods();
	}

	public GridRowList getTypeCells() {
		return typeCells;
	}

	public void setInfoGrid(SolverPanel infoGrid) {
		this.infoGrid = infoGrid;
	}

	/**
	 * Appends a row for each unlocked cell id of equation row id without clearing cells, so
	 * callers must clear it when switching rows. step counts only unlocked cells: for ids 4, 5, 6
	 * with 4 locked, cell 5 becomes selectedCell and selectedStep. The format colour, when
	 * present, sets the row level.
	 */
	private void buildCells(int id) { 
		int step = 0;

		ArrayList<Integer> ids = equations.removeActiveId(id);
		for(int j= 0; j<ids.size(); j++) {
			int i = ids.get(j);
				if(!solver.isCellLocked(i)) {
					String label = solver.getLabel(i) != null ? solver.getLabel(i) : " ";
					String text = showHints ? label : null;
					FieldModel row = new FieldModel(dataSource.getHints(i), new String[]{" "}, i, false, null, text);
					if(dataSource.getStep(i).getFormat() != null) {
						row.setLevel(dataSource.getStep(i).getFormat().getColor());
					}
					// the first editable cell starts selected
					if(step == 0) {
						row.setSelected(true);
						if(!hasPlaceholder) {
							row.setDisplayText(new String[]{"|"});
						}
						selectedCell = row;
						selectedStep = i;
					}	
					step++;
					cells.add(row);
				}
			}
	}

	public String getTitle(int index) {
		return equations.methodTitle(index);
	}

	/**
	 * Always redraws the answer panel without scrolling.
	 */
	protected void refresh() {
		updateInfo(false);

	}	

	/**
	 * Moves the selection to the row with cell id index and redraws; index must be an unlocked id
	 * of the selected equation row, or cells has no row for it.
	 */
	private void selectStep(int index) {
		selectedStep = index;
		if(selectedCell != null) {
			selectedCell.setSelected(false);
		}
		FieldModel row = cells.getRow(index);
		selectedCell = row;
		row.setSelected(true);
		refreshCells();
	}

	@Override
	public void onChanged(ChangeEvent changedEvent) {
		refreshCells();
	}

	/**
	 * Cell clicks move the highlight to the clicked row. The keyboard button is set when the id is
	 * active in the solver, or when the row is neither selectable nor active; a selectable but
	 * inactive row changes no button. selectedStep is left as it is.
	 */
	public void bindStepGrid(SolverPanel grid) {
		stepGrid = grid;
		stepGrid.getContent().setOnGridViewClickListener(new CellClickListener() {
			@Override
			public void onCellClick(Object id) {
				if(selectedCell != null) {
					selectedCell.setSelected(false);
				}
				FieldModel row = cells.getRow((Integer)id);
				selectedCell = row;
				row.setSelected(true);
				if(row.isSelectable() || solver.getActiveIds().contains(id)) {
					if(typeSelector != null && solver.getActiveIds().contains(id)) {
						typeSelector.setSelectedButton((int)id);
					}
				} else {
					if (typeSelector != null) {
						typeSelector.setSelectedButton((int)id);
					}
				}
				stepGrid.update();
			}
		});
		
	}
	
	protected void clearInfo() {
		container.setVisibility(View.GONE);
		infoGrid.refresh();
	}	
	
	/**
	 * Hides the container and refreshes the info grid, then, when the system is enabled, shows the
	 * container again with one row built from answerStep under id 1500. It scrolls to the bottom
	 * only when asked and a scroll view was set.
	 */
	protected void updateInfo(boolean scroll) {
		clearInfo();
		if(equations.isEnabled()) {
			if(container.getVisibility() == View.GONE) {
				container.setVisibility(View.VISIBLE);
			}
			GridRowList results = new GridRowList();

			Item step =  equations.answerStep();

			FieldModel row;

			// single row holding the answer step
			row = new FieldModel(new String[]{Integer.toString(1500)}, step.getNames(), 1500, false, ModelState.None, step.getIndex()>0, null, step.getType(), null, null);
			results.add(row);

			infoGrid.setSource(results);
		}
		if(scroll && scrollView != null ) {
			scrollView.fullScroll(ScrollView.FOCUS_DOWN);
		}
	}

	public GridRowList getCells() {
		return cells;
	}

	/**
	 * Clicking the already selected equation row does nothing. Otherwise the highlight moves,
	 * cells is cleared before buildCells refills it for the new row, and the new row's first id is
	 * selected, so the old row's cells never stay in the grid.
	 */
	public void bindTypeGrid(SolverPanel grid) {
		equationTypeGrid = grid;
		equationTypeGrid.getContent().setOnGridViewClickListener(new CellClickListener() {
			@Override
			public void onCellClick(Object id) {
				if(selectedEquationType == null || typeCells.getRow((Integer)id).getHint() != selectedEquationType.getHint()) {
					if(selectedEquationType != null) {
						selectedEquationType.setSelected(false);
					}
					FieldModel row = typeCells.getRow((Integer)id);
					selectedEquationType = row;
					row.setSelected(true);
					equationTypeGrid.update();
					stepGrid.refresh();
					cells.clear();
					selectedType  = (int)id;
					buildCells(selectedType);
					// get(0) needs the new row to have at least one id, and that id needs a row in
					// cells.
					selectStep(equations.removeActiveId(selectedType).get(0));
					refreshCells();
				}
			}
		});
	}

	public void setContainer(ViewGroup container) {
		this.container = container;
	}

	/**
	 * Keyboard selection moves input to that cell id; each typed key goes to the selected cell's
	 * editor, created on first use, and is then checked and redrawn.
	 */
	public void bindSelector(KeyboardView keyboardView) {
		typeSelector = keyboardView;
		typeSelector.setSelectionListener(new SolutionSelectionListener() {
			@Override
			public void onSelected(int id) {
				selectStep(id);
			} 
		});
		typeSelector.setSolutionListener(new SolutionInputListener() {
			@Override
			public void onInput(String letter) {
					clearInfo();
					ExpressionEditor expression;
					if(expressionInputs.containsKey(selectedStep)) {
						expression  = expressionInputs.get(selectedStep);
					} else {
						expression = new  ExpressionEditor();}
					expression.insert(letter);	
					expressionInputs.put(selectedStep, expression);
					// Tokens are read right after the insert, before any delete handling below.
					String[] tokens = expression.toTokens();
					// deleteAll resets everything, including the editor just stored, and skips the
					// check.
					if("deleteAll".equals(letter)) {
						reset();
						return;
					}
					// When a delete empties the editor it is dropped, so the cell falls back to
					// solver data on redraw.
					if("delete".equals(letter) && expression != null && expression.isEmpty()) {
						expression.clear();
						expressionInputs.remove((Integer)selectedStep);
					}

					// When refreshText returns false the tokens are parsed and checked for
					// selectedStep; the report's message, or null when the input passes, stays on
					// the editor so refreshCells marks the cell Error or OK.
					if(!expression.refreshText()) { 
						ExpressionParser parser = new ExpressionParser( tokens);
						solver.resetCaches();
					Report validationError = solver.validateCell(selectedStep, parser.parse());
						if(validationError == null) {
							expression.setText(null); 
						} else {
							expression.setText(validationError.getMessageText());   
						} 
						refreshTypes();
						refreshCells(); 
					} else {
						refreshTypes();
						refreshCells();
					}
					// Pending ids can change after each key, so the keyboard's solution types are
					// updated last.
					typeSelector.setSolutionTypes(solver.getPendingIds());
			}
		});
			 
	}
	
	public void setScrollView(ScrollView scrollView) { 
		this.scrollView = scrollView;
	}
	
}
