/*
 * Binds a FormulaModel worksheet to the grid, keyboard and detail panels. The constructor makes
 * one FieldModel row for each unlocked step and registers this object as the model's listener, so
 * every model change reruns refreshRows. Each key press goes to a per-step ExpressionEditor in
 * expressionCache, is parsed and validated by the model, and any validation message is stored on
 * that editor and shown as the row's error. Grid clicks and keyboard selections move the single
 * selected row, and grid clicks also fill the formula, input-data and calculation panels from the
 * model's node map. The grid and keyboard setters must be called before input arrives, because
 * refreshRows uses gridView and reset uses solutionView without checks.
 */
package app.presentation2;

import NaN.ExpressionPresentation.ExpressionEditor;
import NaN.ExpressionPresentation.ExpressionLayout;

import android.view.View;
import android.widget.ScrollView;

import app.core.ChangeEvent;
import app.core.ChangeListener;
import app.core.FormulaModel;
import app.core.Report;
import app.core.SolutionSteps;
import app.core.TextStyle;
import app.core.expr.ExpressionParser;
import app.core.expr.Item;
import app.core.expr.ItemGroup;
import app.grid.CellClickListener;
import app.grid.FieldModel;
import app.grid.GridRowList;
import app.grid.ModelState;
import app.solution.KeyboardView;
import app.solution.SolutionInputListener;
import app.solution.SolutionSelectionListener;
import app.view2.SolverPanel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;

/**
 * Worksheet presentation helper class
 */
public class PresentationController implements ChangeListener {
    private SolverPanel calculationsView;
    private SolverPanel formulaView;
    private SolverPanel inputDataView;
    private KeyboardView solutionView;
    private FormulaModel worksheet;
    private GridRowList rows;
    /**
     * Step id that keyboard input is written to; it starts as the first unlocked step, or 0 when
     * every step is locked.
     */
    private int selectedVariableType;
    private SolutionSteps formulaSet;
    private boolean readOnly;
    private SolverPanel gridView;
    /**
     * Each selection path clears this row's flag before flagging the new one, so the selection
     * moves rather than accumulating.
     */
    private FieldModel selectedRow;
    /**
     * Maps a step id to the editor holding the user's typed tokens and the last validation
     * message, which is null when the input validated. Entries survive refreshes and are removed
     * only by reset or when a delete empties the input.
     */
    private HashMap<Integer, ExpressionEditor> expressionCache;
    private ExpressionLayout expressionView;
    private ScrollView scrollView;

    /**
     * hasValues and isReadOnly are unboxed, so neither may be null.
     */
    public PresentationController(FormulaModel model, Boolean hasValues, Boolean isReadOnly) {
        worksheet = model;
        worksheet.setListener(this);
        rows = new GridRowList();
        readOnly = isReadOnly;
        formulaSet = model.getModel();
        this.selectedVariableType = 0;
        int counter = 0;
        for (Integer type : formulaSet.stepIds()) {
            // Locked steps get no row at all, and unlocked ones are added in stepIds order.
            if (!worksheet.isCellLocked(type)) {
                String label = worksheet.getLabel(type);
                // A missing model label becomes "-", but when hasValues is false every label is
                // nulled afterwards regardless.
                if (label == null)
                    label = "-";
                if (!hasValues)
                    label = null;
                FieldModel row = new FieldModel(formulaSet.getHints(type),
                        new String[]{""},
                        type,
                        worksheet.getPendingIds().contains(type),
                        null,
                        label);
                if (formulaSet.getStep(type).getFormat() != null)
                    row.setLevel(formulaSet.getStep(type).getFormat().getColor());
                // The first unlocked step starts selected and becomes the keyboard target; on an
                // editable sheet it also shows the "|" placeholder.
                if (counter == 0) {
                    row.setSelected(true);
                    if (!readOnly)
                        row.setValues(new String[]{"|"});
                    this.selectedRow = row;
                    this.selectedVariableType = type;
                }
                counter++;
                rows.add(row);
            }
        }
        expressionCache = new HashMap<>();
    }


    /**
     * Rebuilds each unlocked row's values, display text, error text, state and enabled flag from
     * the model and the expression cache, then redraws the grid.
     */
    private void refreshRows() {
        for (Integer index : formulaSet.stepIds()) {
            FieldModel row = rows.getRow(index);
            ArrayList<String[]> values = worksheet.getTextRow(index);
            if (worksheet.isCellLocked(index))
                continue;
            // Display text and error presentation are cleared first, so nothing from an earlier
            // pass survives into this one.
            row.setDisplayText((String[]) null);
            row.setPresentation(null);
            if (values == null) {
                // With no model values, the selected row of an editable sheet shows the "|"
                // placeholder. Cached input then overrides it and may set Error.
                if (row.isSelected() && !readOnly)
                    row.setValues(new String[]{"|"});
                else
                    row.setValues(new String[]{""});
                row.setState(ModelState.None);

                if (expressionCache.containsKey(index)) {
                    String tokens[] = expressionCache.get(index).toTokens();
                    row.setDisplayText(tokens);
                    if (expressionCache.get(index).getText() != null) {
                        row.setState(ModelState.Error);
                        row.setPresentation(expressionCache.get(index).getText());
                    }
                }
            } else {
                row.setValues(values);
                row.setDisplayText(values.get(0));
                // When the model has values, valid cached input marks the row OK. The empty-value
                // branch above leaves a valid row at None instead.
                if (expressionCache.containsKey(index)) {
                    String tokens[] = expressionCache.get(index).toTokens();
                    row.setDisplayText(tokens);
                    if (expressionCache.get(index).getText() != null) {
                        row.setState(ModelState.Error);
                        row.setPresentation(expressionCache.get(index).getText());
                    } else {
                        row.setState(ModelState.OK);
                    }
                }
            }
            // Only steps still pending in the model are enabled.
            row.setEnabled(worksheet.getPendingIds().contains(index));
        }
        gridView.update();
    }

    public void setFormulaView(SolverPanel formulaView) {
        this.formulaView = formulaView;
    }

    public GridRowList getRows() {
        return rows;
    }

    /**
     * Clears the model, discards all typed editors, hides the detail panels, offers the keyboard
     * the pending steps again and redraws the rows, in that order.
     */
    public void reset() {
        worksheet.clear();
        expressionCache.clear();
        hideAllViews();
        solutionView.setSolutionTypes(worksheet.getPendingIds());
        refreshRows();
    }

    public void setInputDataView(SolverPanel inputDataView) {
        this.inputDataView = inputDataView;
    }

    @Override
    public void onChanged(ChangeEvent event) {
        // Any model change leads to a full redraw of all rows.
        refreshRows();
    }

    public void setGridView(SolverPanel gridView) {
        this.gridView = gridView;
        gridView.getContent().setOnGridViewClickListener(new CellClickListener() {
            @Override
            public void onCellClick(Object selectedControl) {
                if (selectedRow != null)
                    selectedRow.setSelected(false);
                // When steps are pending but none is active, the keyboard's offered steps are
                // reset to the pending ones.
                if (worksheet.getPendingIds().size() > 0 && worksheet.getActiveIds().size() == 0) {
                    solutionView.setSolutionTypes(worksheet.getPendingIds());
                }
                // The grid must pass a boxed Integer step id, since the click object is cast to
                // int here; that id must also belong to an unlocked row.
                FieldModel row = rows.getRow((int) selectedControl);
                selectedRow = row;
                selectedRow.setSelected(true);
                // Detail panels are filled only for an enabled row or an active step, and
                // autoscroll happens only when the step is not active. Otherwise only the keyboard
                // selection moves, and the panels keep their earlier content.
                if (row.isEnabled() || worksheet.getActiveIds().contains(selectedControl)) {
                    LinkedHashMap<Integer, ItemGroup> property = worksheet.getNodeMap((int) selectedControl);
                    updateViews(property, !worksheet.getActiveIds().contains(selectedControl));
                    if (solutionView != null)
                        solutionView.setSelectedButton((int) selectedControl);
                } else {
                    if (solutionView != null)
                        solutionView.setSelectedButton((int) selectedControl);
                }
                refreshRows();
            }
        });
    }

    protected void hideAllViews() {
        if (calculationsView != null) {
            calculationsView.refresh();
            calculationsView.setVisibility(View.GONE);
        }
        if (formulaView != null) {
            formulaView.refresh();
            formulaView.setVisibility(View.GONE);
        }
        if (inputDataView != null) {
            inputDataView.refresh();
            inputDataView.setVisibility(View.GONE);
        }
    }


    /**
     * A null node map hides every panel. Otherwise each panel is filled from the group stored
     * under its NodeKind ordinal, and only the calculations panel gets a bold last row.
     */
    protected void updateViews(LinkedHashMap<Integer, ItemGroup> property, boolean autoscroll) {
        if (property == null) {
            hideAllViews();
            return;
        }

        ItemGroup formula = property.get(FormulaModel.NodeKind.Formula.ordinal());
        ItemGroup inputData = property.get(FormulaModel.NodeKind.InputData.ordinal());
        ItemGroup calculations = property.get(FormulaModel.NodeKind.Calculations.ordinal());

        populateView(formula, formulaView, false);
        populateView(inputData, inputDataView, false);
        populateView(calculations, calculationsView, true);
        if (autoscroll) {
            if (scrollView != null)
                scrollView.fullScroll(View.FOCUS_DOWN);
        }
    }

    /**
     * A non-null panel is required in every case, because it is either shown with a new source or
     * refreshed and hidden when the group is missing or empty.
     */
    private void populateView(ItemGroup items, SolverPanel panel, boolean thickLast) {
        boolean visible = false;

        if (items != null) {
            ArrayList<Item> valueSet = items.getItems();
            if (valueSet != null && !valueSet.isEmpty()) {
                GridRowList source = new GridRowList();
                Item last = null;
                int index = 0;
                ArrayList<Item> valueList = items.getItems();
                // size is the last index of the full item list, and index counts skipped
                // duplicates too. So with items A, B, B and thickLast set, index 2 is the skipped
                // B and no row is bold.
                int size = valueList.size() - 1;
                for (Item value : valueList) {
                    // consecutive duplicates are shown only once
                    if (!value.equals(last)) {
                        FieldModel row3 = new FieldModel(new String[]{"-"}, value.getNames(), 1, false, null, value.getIndex() > 0, null, thickLast && index == size ? TextStyle.NormalBold : value.getType(), null, null);
                        source.add(row3);
                        last = value;
                    }
                    index++;
                }
                visible = true;
                panel.setVisibility(View.VISIBLE);
                panel.setSource(source);
            }
        }
        if (!visible) {
            panel.refresh();
            panel.setVisibility(View.GONE);
        }
    }

    public void setCalculationsView(SolverPanel calculationsView) {
        this.calculationsView = calculationsView;
    }

    public void setSolutionView(KeyboardView solvePanel1) {
        solutionView = solvePanel1;
        solutionView.setSelectionListener(new SolutionSelectionListener() {
            @Override
            public void onSelected(int type) {
                if (expressionView != null)
                    expressionView.setSelectedVariableType(type);
                selectedVariableType = type;
                if (expressionView != null) {
                    if (expressionCache.containsKey(selectedVariableType)) {
                        expressionView.setExpression(expressionCache.get(selectedVariableType).toTokens());
                        expressionView.setErrorText(expressionCache.get(selectedVariableType).getText());
                    } else {
                        expressionView.setExpression(new String[]{"-"});
                        expressionView.setErrorText((String)null);
                    }
                }
                if (selectedRow != null)
                    selectedRow.setSelected(false);
                FieldModel row = rows.getRow(type);
                selectedRow = row;
                selectedRow.setSelected(true);
                refreshRows();
            }
        });
        solutionView.setSolutionListener(new SolutionInputListener() {
            @Override
            public void onInput(String newSymbol) {
                // Each key press hides the panels, then adds the symbol to the selected step's
                // editor, creating and caching one on first use.
                hideAllViews();
                ExpressionEditor expressionEditor;
                if (expressionCache.containsKey(selectedVariableType)) {
                    expressionEditor = expressionCache.get(selectedVariableType);
                } else {
                    expressionEditor = new ExpressionEditor();
                }
                expressionEditor.insert(newSymbol);
                expressionCache.put(selectedVariableType, expressionEditor);
                String[] tokens = expressionEditor.toTokens();
                // deleteAll is inserted like any symbol first, but reset then drops every cached
                // editor, including this one.
                if ("deleteAll".equals(newSymbol)) {
                    reset();
                    return;
                } else if ("delete".equals(newSymbol) && expressionEditor != null && expressionEditor.isEmpty()) {
                    expressionEditor.clear();
                    expressionCache.remove(selectedVariableType);
                }
                // When refreshText returns true, parsing and validation are skipped. Otherwise the
                // model caches are reset, the tokens are parsed and validated, and the report's
                // message, or null when there is no report, becomes the editor text that
                // refreshRows shows as the row error.
                if (!expressionEditor.refreshText()) {
                    ExpressionParser parser = new ExpressionParser(tokens);
                    worksheet.resetCaches();
                    Report validationResult = worksheet.validateCell(selectedVariableType, parser.parse());
                    if (validationResult == null) {
                        expressionEditor.setText(null);
                    } else {
                        expressionEditor.setText(validationResult.getMessageText());
                    }
                    refreshRows();
                } else {
                    refreshRows();
                }
                // After every key press, the keyboard is told which steps are still pending.
                solutionView.setSolutionTypes(worksheet.getPendingIds());

            }
        });
    }

    public void setScrollView(ScrollView scrollView) {
        // May stay null, in which case autoscroll in updateViews is skipped.
        this.scrollView = scrollView;
    }
}
