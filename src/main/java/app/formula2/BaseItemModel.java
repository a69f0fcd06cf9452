package app.formula2;

import android.util.Pair;

import app.calc.panel.IndexConsumer;
import app.calc.panel.IndexProvider;
import app.calc.panel.SelectableItem;
import app.calc.panel.VariableManager;
import app.core.FormulaModel;
import app.core.SolutionSteps;
import app.field.EditableListItem;
import app.field.ListItem;
import app.field.RowState;
import app.grid.FieldModel;

import java.util.ArrayList;
import java.util.List;

/**
 * Base implementation of model
 */
public abstract class BaseItemModel implements VariableManager {

    protected FormulaModel engine;
    protected SolutionSteps options;
    /**
     * items holds input items, calculatedItems the sub-step items, changedItems the items
     * currently showing an error text.
     */
    protected ArrayList<ListItem> items;
    protected ArrayList<ListItem> changedItems = new ArrayList<ListItem>();
    protected ArrayList<ListItem> calculatedItems = new ArrayList<ListItem>();
    protected ArrayList<ListItem> filteredItems;
    protected EditableListItem selectedItem;
    protected IndexConsumer changeListener;
    private List<SelectableItem> flags;
    protected Integer selectedId = -1;


    /**
     * Notifies the listener of the selected item's index
     */
    private void notifyChangeListener() {
        if (this.changeListener != null) {
            this.changeListener.accept(new IndexProvider() {
                @Override
                public int getIndex() {
                    // The index is read when the provider is queried, so it reflects the selection
                    // at that moment.
                    return BaseItemModel.this.selectedItem.getLevel();
                }
            });
        }
    }

    /**
     *  Returns list of variables displayed in panel
     * @param id
     * @return list of items for group
     */
    @Override
    public ArrayList<ListItem> getVariablesFor(Integer id) {

        // A null id returns the backing list itself, so caller changes affect the model.
        if (id == null) {

            return this.items;
        }

        // One filtered list is reused, so a result held from an earlier call changes on the next
        // call with another id.
        if (this.filteredItems == null) {
            this.filteredItems = new ArrayList<>();
        }

        // When the id matches selectedId the previous filtered contents are returned without
        // filtering again.
        if (this.selectedId == id)
            return this.filteredItems;

        this.filteredItems.clear();

        for (ListItem item : this.items) {

            if (item.getOrder() == id) {
                this.filteredItems.add(item);
            }
        }


        return this.filteredItems;
    }

    /**
     * Gets current controller
     * @return controller
     */
    @Override
    public final FormulaModel getController() {
        return this.engine;

    }

    /**
     * Marks a variable as read only and drops it from the changed variables
     *
     * @param item - an item to be selected
     */
    @Override
    public void selectVariable(ListItem item) {
        ((EditableListItem) item).setState(RowState.ReadOnly);
        if (this.changedItems.contains(item)) {
            this.changedItems.remove(item);
        }

    }

    /**
     * Clears a variable and drops it from the changed variables
     *
     * @param item - an item to be cleared
     */
    @Override
    public void removeVariable(ListItem item) {
        ((EditableListItem) item).clear();
        if (this.changedItems.contains(item)) {
            this.changedItems.remove(item);
        }


    }

    /**
     * Clears all entries
     */
    @Override
    public void clear() {
        // The raw casts require every item to be an EditableListItem.
        for (EditableListItem item : (ArrayList<EditableListItem>) (ArrayList) this.items) {

            item.clear();
        }

        for (EditableListItem item : (ArrayList<EditableListItem>) (ArrayList) this.calculatedItems) {

            item.clear();
        }

        this.changedItems.clear();
        this.engine.clear();
    }


    /**
     * Gets all variables presented in panel
     *
     * @return all variables presented in panel
     */
    @Override
    public ArrayList<ListItem> getSelectedVariables() {
        // Returns the full item list, regardless of selection.
        return this.items;

    }

    /**
     * Return a current variable, the one that is selected
     *
     * @return a selected variable if exists
     */
    @Override
    public ListItem getCurrentVariable() {

        return this.selectedItem;
    }

    /**
     * Gets variables which were changed
     *
     * @return list of changed variables
     */
    @Override
    public ArrayList<ListItem> getUnusedVariables() {

        // Returns the live changed list, which setVariableName, selectVariable and removeVariable
        // modify.
        return this.changedItems;
    }

    /**
     * Gets list of calculation variables
     *
     * @return list of calculation variables
     */
    @Override
    public ArrayList<ListItem> getAllVariables() {

        return this.calculatedItems;
    }


    /**
     * Converts formula engine expressions into presentation elements
     */
    protected void buildItems() {

        // items is replaced on each call, while calculatedItems keeps earlier entries and is
        // appended to.
        this.items = new ArrayList<ListItem>();

        // getCalculator reads this.engine, so engine must be set before buildItems runs.
        this.options = this.getCalculator();
        this.engine = this.getController();

        this.flags = this.createFlags();

        // Collects the distinct orders of built items; a flag becomes visible only for one of
        // these orders, or always when it has no id.
        List presentations = new ArrayList<>();
        for (int step : this.options.stepIds()) {


            // Locked engine cells get no presentation item.
            if (this.engine.isCellLocked(step))
                continue;

            FieldModel item = new FieldModel(this.options.getHints(step),
                    new String[]{""}, step, this.engine.getPendingIds().contains(step), null,
                    this.engine.getLabel(step));

            // The selected index stores the ordinal of the step status.
            item.setSelectedIndex(this.options.getStatus(step).ordinal());

            if (!presentations.contains(item.getOrder())) {
                presentations.add(item.getOrder());
            }

            // A locked cell makes the item read-only in both edit and display state.
            if (options.getCell(step).isLocked()) {
                item.setDefaultState(RowState.ReadOnly);
                item.setState(RowState.ReadOnly);
            }

            if (options.getCell(step).getFormat() != null) {
                item.setLevel(options.getCell(step).getFormat().getColor());
            }
            item.tokenize("");
            // Sub-steps go to calculatedItems; highlighted sub-steps are flagged as errors.
            if (options.getCell(step).isHidden()) {
                item.setDone();
                if (options.getCell(step).isEditable()) {
                    item.setExpression(true);
                }
                this.calculatedItems.add(item);
            } else {
                this.items.add(item);
            }
        }

        if (this.flags != null) {
            for (SelectableItem flag : this.flags) {
                if (flag.getId() == null) {
                    flag.setVisible(true);
                    continue;
                }

                if (presentations.contains(flag.getId())) {

                    flag.setVisible(true);
                }
            }
        }
        // Initial selection is the first sub-step item, else the first input item, so at least one
        // unlocked step must exist.
        if (this.calculatedItems.size() == 0)
            this.addVariable(this.items.get(0));
        else
            this.addVariable(this.calculatedItems.get(0));

    }


    /**
     * @return - the solution steps of the controller
     */
    protected final SolutionSteps getCalculator() {
        return this.engine.getModel();
    }


    @Override
    public final List<SelectableItem> getSlots() {

        return this.flags;
    }

    /**
     * Registers a controller change listener and notifies listener
     *
     * @param listener - a consumer of controller change events
     */
    @Override
    public void addListener(IndexConsumer listener) {
        this.changeListener = listener;
        this.notifyChangeListener();
    }

    /**
     * Makes the item the current one and notifies the listener
     *
     * @param item - an item to be selected
     */
    @Override
    public void addVariable(ListItem item) {
        // Deactivating the previous item keeps exactly one item active.
        if (this.selectedItem != null)
            this.selectedItem.setSelectable(false);

        this.selectedItem = (EditableListItem) item;
        this.selectedItem.setSelectable(true);

        this.notifyChangeListener();
    }

    /**
     * Tokenizes the input for the current variable if it accepts it
     * @param code
     * @return tokens and refresh flag, or null
     */
    @Override
    public Pair<String[], Boolean> parseVariable(String code) {

        // Null when nothing is selected or the selected item is not marked for input.
        if (this.selectedItem == null || !this.selectedItem.isMarked())
            return null;

        return this.selectedItem.tokenize(code);

    }

    /**
     * Returns variable for a particular id, the id corresponds to cell id from engine
     * @param id
     * @return corresponding presentation item
     */
    @Override
    public ListItem getVariableAt(int id) {
        // Input items are searched first, so an id present in both lists returns the input item.
        for (ListItem item : this.items) {

            if (item.getLevel() == id)
                return item;
        }
        for (ListItem item : this.calculatedItems) {

            if (item.getLevel() == id)
                return item;
        }

        return null;
    }

    /**
     * Sets variable text
     * @param id
     * @param text
     */
    @Override
    public void setVariableName(int id, String text) {

        // The id must belong to a FieldModel item; non-null text records it as changed once, null
        // text removes it and resets its state to OK.
        ListItem item = this.getVariableAt(id);
        ((FieldModel) item).setPresentation(text);
        if (text != null) {
            if (!this.changedItems.contains(item)) {
                this.changedItems.add(item);
            }
        } else {
            this.changedItems.remove(item);
            ((EditableListItem) item).setState(RowState.OK);
        }
    }

    /**
     * Gets calculated variables
     * @return
     */
    @Override
    public ArrayList<ListItem> getVariables() {

        // A new list of Calculated items, input items before sub-step items.
        ArrayList<ListItem> variables = new ArrayList<>();

        for (ListItem item : this.items) {

            if (item.getState() == RowState.Calculated)
                variables.add(item);
        }

        for (ListItem item : this.calculatedItems) {

            if (item.getState() == RowState.Calculated)
                variables.add(item);
        }

        return variables;
    }

    /**
     * Applies values to item during auto process
     * @param variable
     * @param v
     * @param builtin
     */
    @Override
    public void addVariableWithValues(ListItem variable, String[] v, RowState builtin) {

        ((EditableListItem) variable).setTokens(v, builtin);



        // Only a Calculated result clears the error entry; other states leave it in changedItems.
        if (builtin == RowState.Calculated && this.changedItems.contains(variable)) {

            this.changedItems.remove(variable);
        }

    }

    /**
     * Creates selectable slots; none by default
     * @return
     */
    protected List<SelectableItem> createFlags() {
        // Subclasses override to supply slots; returning null leaves getSlots null and shows no
        // flags.
        return null;
    }



}
