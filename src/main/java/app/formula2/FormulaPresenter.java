/*
 * Links a VariableManager model, its formula engine and an optional visualization slot. The
 * constructor routes the model's selected-index events to the view, and engine selection to view
 * binding when the view is ready. Typed input enters through setLabel, which tokenizes it via the
 * model and schedules one evaluation 400 ms later on the main thread; new input cancels a pending
 * evaluation, and addVariable runs it at once before moving the selection. The evaluation
 * validates against the engine, writes error texts and calculated values back into the model, then
 * tells the data and selection listeners; refresh drops pending work and clears the model.
 */
package app.formula2;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Pair;
import android.view.View;

import NaN.ExpressionPresentation.EquationSplit;
import NaN.ExpressionPresentation.EquationSplitter;
import app.calc.panel.ElementCallback;
import app.calc.panel.IndexConsumer;
import app.calc.panel.IndexProvider;
import app.calc.panel.SelectableItem;
import app.calc.panel.SelectionHandler;
import app.calc.panel.VariableManager;
import app.calc.panel.VisualizationClickListener;
import app.calc.panel.VisualizationPanel;
import app.calc.panel.VisualizationSlot;
import app.core.FormulaModel;
import app.core.Report;
import app.core.expr.ExpressionParser;
import app.entitlement.AppPreferences;
import app.field.EditableListItem;
import app.field.ListItem;
import app.field.RowState;

import java.util.ArrayList;
import java.util.List;

public abstract class FormulaPresenter implements VisualizationPanel {

    protected VisualizationSlot view;
    protected VariableManager model;
    protected FormulaModel engine;
    protected Context context;
    protected Boolean enabled = true;
    /**
     * Receives reset calls when rows change state and setSelection calls when items change.
     */
    private SelectionHandler dataListener;
    private ElementCallback selectionListener;
    private VisualizationClickListener clickListener;

    private void fireDataChanged() {
        if (this.dataListener != null)
            this.dataListener.reset();
    }

    /**
     * Bound to the main looper, so evaluations posted here run on the UI thread.
     */
    Handler handler = new Handler(Looper.getMainLooper());
    /**
     * The single pending evaluation; null when none is scheduled or once it has started running.
     */
    Runnable updateTask;


    private void notifySelection() {
        if (this.selectionListener != null)
            this.selectionListener.onElement(this.getController());
    }

    public FormulaPresenter(VisualizationSlot view, VariableManager model,
                            Context ctx) {

        this.view = view;
        this.model = model;
        this.context = ctx;

        // The engine is taken from the model once; with a null model the engine stays null.
        if (this.model != null) {
            this.engine = this.model.getController();
        }

        // Registering runs the model's notify at once, so the view is bound to the current index
        // immediately.
        if (this.model != null && this.view != null)
            this.model.addListener(new IndexConsumer() {
                @Override
                public void accept(IndexProvider provider) {
                    FormulaPresenter.this.view.bindIndex(provider);
                }
            });

        // Engine selection is bound to the view only when the view reports itself ready;
        // setSelectionListener then notifies once right away.
        if (this.view != null && this.view.isReady()) {
            this.setSelectionListener(new ElementCallback() {
                @Override
                public void onElement(FormulaModel controller) {
                    FormulaPresenter.this.view.bindController(controller);

                }
            });
        }
        // Item clicks on the view are forwarded to whatever listener
        // setOnVisualizationClickListener stored later.
        if (this.view != null) {
            this.view.setOnVisualizationClickListener(new VisualizationClickListener() {
                @Override
                public void onItemClick(int index) {
                    notifyVisualizationClick(index);
                }
            });
        }

    }

    /**
     * For each pending engine id that has a presentation item, copies the first row of cell texts
     * into it as Calculated. A parameter row an earlier input computed is emptied first when this
     * input leaves it without a value.
     */
    private void applyCalculatedValues() {
        // A Calculated row is emptied only when its id is not active and it is either no longer
        // pending or the engine returns no texts for it.
        for (ListItem variable : this.model.getSelectedVariables())
            if (variable.getState() == RowState.Calculated && !this.engine.getActiveIds().contains(variable.getLevel())
                    && (!this.engine.getPendingIds().contains(variable.getLevel())
                    || this.engine.getCellTexts(variable.getLevel(), AppPreferences.isResultsInDecimal(context)) == null))
                this.model.removeVariable(variable);
        for (int id : this.engine.getPendingIds()) {

            ListItem variable = this.model.getVariableAt(id);

            if (variable != null) {

                List<String[]> values = this.engine.getCellTexts(id,
                        AppPreferences.isResultsInDecimal(context));

                if (values != null) {

                    // Only the first row of texts is used; further rows are ignored.
                    String[] vals = values.get(0);

                    this.model.addVariableWithValues(variable, vals,
                            RowState.Calculated);
                }

            }

        }
    }

    @Override
    public Boolean getEnabled() {
        return this.enabled;
    }

    @Override
    public ListItem getSelectedVariable() {
        return this.model.getCurrentVariable();
    }

    @Override
    public View getView() {
        return this.view != null ? this.view.getView() : null;
    }

    /**
     * Always null here.
     */
    @Override
    public ArrayList<ListItem> getVariables() {
        return null;
    }

    @Override
    public ArrayList<ListItem> getVisibleVariables() {
        return this.model.getAllVariables();
    }

    @Override
    public int getNextId() {
        // Throws when the presenter was built with no view.
        return this.view.getUniqueId();
    }

    @Override
    public boolean isExpanded() {
        return true;
    }

    @Override
    public boolean isLocked() {
        return false;
    }

    @Override
    public boolean hasSelection() {
        return true;
    }

    @Override
    public RowState getSettings() {

        return this.model.getCurrentVariable() != null ? this.model.getCurrentVariable().getState()
                : null;

    }

    @Override
    public void refresh() {
        // A scheduled evaluation is dropped so it cannot write values into the cleared model.
        this.handler.removeCallbacks(this.updateTask);
        this.updateTask = null;
        this.model.clear();
        this.notifySelection();

    }

    @Override
    public boolean isEmpty() {
        // True only when a view exists and reports itself active.
        return this.view != null && this.view.isActive();
    }

    @Override
    public void setOnVisualizationClickListener(VisualizationClickListener listener) {
        this.clickListener = listener;
    }

    @Override
    public List<SelectableItem> getSlots() {
        return this.model.getSlots();
    }

    private void refreshAfterVariable(int id) {


        List<ListItem> vars = this.model.getSelectedVariables();
        for (ListItem var : vars) {
            // Skips rows in OK state and selectable rows whose level differs from id. For id 3, a
            // selectable row at level 5 is skipped while a selectable Calculated row at level 3 is
            // refreshed, as is any non-OK row that is not selectable.
            if (var.isSelectable() && (!var.isSelectable()||id != var.getLevel()) || var.getState() == RowState.OK)
                continue;

            List<String[]> values = this.engine.getCellTexts(
                    var.getLevel(),
                    AppPreferences.isResultsInDecimal(context));

            // Rows with engine texts get the first row as Calculated; rows without texts are
            // emptied.
            if (values != null && values.size() > 0) {

                String[] vals = values.get(0);
                this.model.addVariableWithValues(var, vals,
                        RowState.Calculated);
            } else {
                this.model.removeVariable(var);
            }
        }
        // A null selection is passed on to the data listener after every refresh.
        notifyItemsChanged(null);

    }

    private void notifyVisualizationClick(int index) {
        if (this.clickListener != null)
            this.clickListener.onItemClick(index);
    }

    @Override
    public ArrayList<ListItem> getVariablesFor(Integer categoryIndex) {

        if (this.model != null) {
            return this.model.getVariablesFor(categoryIndex);
        }
        return null;
    }

    @Override
    public void addVariable(ListItem variable) {

        if (this.model != null) {
            // The value typed into the row left is evaluated now: the next row's input would
            // cancel its pending update.
            if (this.updateTask != null) {
                this.handler.removeCallbacks(this.updateTask);
                this.updateTask.run();
            }
            this.model.addVariable(variable);
        }
    }


    @Override
    public void setLabel(String code) {
        // Any evaluation still waiting is cancelled, so only the latest input within 400 ms gets
        // evaluated.
        this.handler.removeCallbacks(updateTask);

        Pair<String[], Boolean> pair = this.model.parseVariable(code);

        // Null means no current row or the row is not marked, so nothing is scheduled.
        if (pair == null) {
            this.updateTask = null;
            return;
        }


        // Taken from the tokenizer's result; when true, a valid input only refreshes the rows tied
        // to this one instead of revalidating every error row.
        final boolean refreshOnly = pair.second;

        // The row is captured now, so the evaluation targets it even if the selection moves before
        // the task runs.
        final ListItem item = model.getCurrentVariable();

        this.updateTask = new Runnable() {
            @Override
            public void run() {
                // Cleared first so that a later setLabel or addVariable does not cancel or rerun a
                // task already running.
                FormulaPresenter.this.updateTask = null;

                FormulaPresenter.this.engine.resetCaches();


                Report result = null;

                // Sticky rows hold a relation: the tokens are split into two sides and an
                // operator, and the engine checks the relation instead of validating a single
                // cell.
                if (item.isSticky()) {

                    EquationSplit eq = EquationSplitter.split(pair.first);

                    // An unsplittable relation marks the row Selected and stops, without touching
                    // the engine.
                    if (!eq.isValid()) {
                        ((EditableListItem) item).setState(RowState.Selected);
                        fireDataChanged();
                        return;
                    }

                    ExpressionParser left = new ExpressionParser(eq.getLeft());
                    ExpressionParser right = new ExpressionParser(eq.getRight());

                    result = FormulaPresenter.this.engine.checkRelation(
                            left.parse(FormulaPresenter.this.engine.isResizable()),
                            right.parse(FormulaPresenter.this.engine.isResizable()),
                            eq.getOperator());
                } else {
                    // Ordinary rows are parsed and validated as the value of the cell at the row's
                    // level; a null report means the input was accepted.
                    ExpressionParser expr = new ExpressionParser(pair.first);
                    result = FormulaPresenter.this.engine.validateCell(item.getLevel(),
                            expr.parse(FormulaPresenter.this.engine.isResizable()));
                }


                Boolean refreshed = false;
                if (result == null) {

                    // A leftover alternate text on the current row is cleared, which sets
                    // refreshed so the notify below fires even if nothing else changed.
                    if (FormulaPresenter.this.model.getCurrentVariable().getAltText() != null) {

                        refreshed = true;
                        FormulaPresenter.this.model.setVariableName(
                                FormulaPresenter.this.model.getCurrentVariable()
                                        .getLevel(), null);
                    }
                    if (refreshOnly) {
                        refreshAfterVariable(item.getLevel());


                    } else {
                        // Re-adds every item still showing an error text, except ids the engine
                        // already has pending; success clears the text, failure stores the message
                        // under the report's code. A copy is walked, as setVariableName changes the
                        // model's live list.
                        List<ListItem> vars = new ArrayList<>(FormulaPresenter.this.model.getUnusedVariables());

                        for (ListItem var : vars) {

                            // Pending ids are skipped; their values come from
                            // applyCalculatedValues below.
                            if (FormulaPresenter.this.engine.getPendingIds().contains(var.getLevel()))
                                continue;

                            // Caches are reset before each revalidation so one row's check does
                            // not reuse another's results.
                            FormulaPresenter.this.engine.resetCaches();

                            ExpressionParser expr = new ExpressionParser(var.getTags());
                            Report report = FormulaPresenter.this.engine.validateCell(
                                    var.getLevel(),
                                    expr.parse(FormulaPresenter.this.engine.isResizable()));

                            if (report == null) {
                                FormulaPresenter.this.model.setVariableName(var.getLevel(), null);

                            } else {
                                FormulaPresenter.this.model.setVariableName(report.getCode(), report.getMessageText());

                            }
                        }

                        applyCalculatedValues();

                        // Selected ids that are not pending are marked read only and taken off the
                        // changed list.
                        for (int id : FormulaPresenter.this.engine.getSelectedIds()) {

                            if (FormulaPresenter.this.engine.getPendingIds().contains(id))
                                continue;

                            ListItem variable = FormulaPresenter.this.model.getVariableAt(id);

                            if (variable != null) {
                                FormulaPresenter.this.model.selectVariable(variable);
                            }
                        }


                        // Listeners hear of the change only when there are pending or selected
                        // ids, a cleared alt text or rows still in error.
                        if (FormulaPresenter.this.engine.getPendingIds().size() > 0 || refreshed
                                || FormulaPresenter.this.engine.getSelectedIds().size() > 0
                                || FormulaPresenter.this.model.getUnusedVariables().size() > 0)
                            notifyItemsChanged(null);
                    }
                    // Runs after both valid branches, so the view is rebound to the engine after
                    // each accepted input.
                    notifySelection();


                } else {

                    // The error text is stored under the report's code, which may name a different
                    // row from the one edited.
                    FormulaPresenter.this.model.setVariableName(result.getCode(), result.getMessageText());

                    refreshAfterVariable(item.getLevel());
                    // Compact engines also get a reset notice on failure.
                    if(FormulaPresenter.this.engine.isCompact()) {
                        fireDataChanged();
                    }
                }

                // In compact, enabled mode every calculation row is forced to Calculated after
                // each evaluation, whatever its outcome.
                if (FormulaPresenter.this.engine.isCompact() && FormulaPresenter.this.engine.isEnabled()) {
                    ArrayList<EditableListItem> items = (ArrayList<EditableListItem>) (ArrayList) model.getAllVariables();

                    for (EditableListItem v : items) {

                        v.setState(RowState.Calculated);
                    }

                    fireDataChanged();
                }
            }
        };

        // The 400 ms delay groups fast typing into one evaluation.
        this.handler.postDelayed(this.updateTask, 400);

    }

    @Override
    public FormulaModel getController() {
        return this.engine;
    }

    @Override
    public boolean isSelected(Integer id) {
        // True when any row of the category is selectable, i.e. holds the selection.
        List<ListItem> vars = this.getVariablesFor(id);
        for (ListItem v : vars) {
            if (v.isSelectable())
                return true;

        }
        return false;
    }


    @Override
    public void setSelectionHandler(SelectionHandler handler) {
        this.dataListener = handler;
    }

    private void notifyItemsChanged(List<Integer> selection) {
        if (this.dataListener != null) {
            this.dataListener.setSelection(selection);
        }
    }


    /**
     * The new listener is notified immediately with the current engine.
     */
    public void setSelectionListener(ElementCallback listener) {
        this.selectionListener = listener;
        this.notifySelection();
    }

}
