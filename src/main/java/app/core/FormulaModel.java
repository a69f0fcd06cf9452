/*
 * Abstract base for a model of solution cells. Subclasses store values, check them and react to
 * changes. The base tracks which ids are active (holding a value), pending or selected, and builds
 * explanation text per cell. calcCache maps a cell id to groups keyed by NodeKind ordinal:
 * prepareCalculation opens a cell's Calculations group, appendItems fills it, buildFormula adds
 * Formula and InputData groups, and endUpdate closes the level. updateDepth is one counter for all
 * cells, so only the outermost prepareCalculation clears a cell's groups. Value changes pass
 * through notifyChange, which keeps activeIds matched to null and non-null values.
 */
package app.core;

import android.annotation.SuppressLint;

import app.core.expr.Expression;
import app.core.expr.Expression2;
import app.core.expr.Item;
import app.core.expr.ItemGroup;
import app.core.expr.MathUtils;
import app.i18n.Translator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;

@SuppressLint("UseSparseArrays")
public abstract class FormulaModel {
    /**
     * Step storage indexed by cell id; getCell, the dependency mapping and buildFormula read it.
     */
    protected SolutionSteps cells;
    /**
     * Labels by cell id; when this is null, getLabel returns null.
     */
    protected LinkedHashMap<Integer, String> labels;

    /**
     * When false, adding or removing active ids does not call onChanged; recalculateCell calls
     * onChanged regardless of this flag.
     */
    private boolean notifyEnabled = true;

    public abstract Expression getCellValue(int i);
    public abstract void setCellValue(int i, Expression x);
    protected abstract Report checkCell(int i, Expression x);
    public abstract Report validateCell(int i, Expression x);
    protected abstract void onChanged();


    /**
     * Ids added by markPending while not active; resetCaches empties it, and recalculateCell runs
     * only when it is empty.
     */
    protected ArrayList<Integer> pendingIds = new ArrayList<>();
    /**
     * Ids holding a value, kept free of duplicates by addInternalId. buildFormula lists input data
     * in this order.
     */
    protected ArrayList<Integer> activeIds = new ArrayList<>();
    protected ArrayList<Integer> selectedIds = new ArrayList<>();

    protected ChangeListener listener;

    /**
     * Nesting count of prepareCalculation and endUpdate calls for all cells together; unpaired
     * calls leave it above zero, and prepareCalculation then stops clearing groups.
     */
    protected int updateDepth = 0;

    /**
     * Cell id to NodeKind ordinal to group; created lazily by prepareCalculation and null before
     * the first call.
     */
    protected HashMap<Integer, LinkedHashMap<Integer, ItemGroup>> calcCache;
    /**
     * Groups read by withDerivation and emptied by resetCaches.
     */
    protected ArrayList<ItemGroup> nodes;


    public enum NodeKind {
        Calculations,
        InputData,
        Formula,
        Result
    }

    public ArrayList<String[]> getCellTexts(int x, boolean formatted) {
        // Holds at most one array and is null when the cell has no value. The formatted flag
        // chooses between Expression2.toStringArray and toStrings.
        ArrayList<String[]> result = null;

        Expression items = getCellValue(x);
        if (items != null) {
            result = new ArrayList<>();
            if (formatted) {
                String[] texts = Expression2.toStringArray(items);
                result.add(texts);
            } else {
                result.add(items.toStrings());
            }
        }
        return result;
    }

    public FormattedRow resolveDependencies(FormattedRow txt, SolutionSteps cells) {
        // Replaces each index with the referenced ids of that step from the cells argument,
        // concatenated in order. Steps without references drop out, e.g. indices [1, 2] where step
        // 1 refers to [7] and step 2 to [8, 9] become [7, 8, 9]. A single index becomes the step's
        // first referenced id, or stays as it is when there is none.
        if (txt != null) {
            if (txt.getIndices() != null && txt.getIndices().size() > 0) {
                ArrayList<Integer> lst = new ArrayList<>();
                for (int i : txt.getIndices()) {
                    ArrayList<Integer> cs = cells.getStep(i).getReferencedIds();
                    if (cs != null && cs.size() > 0)
                        lst.addAll(cs);
                }
                txt.setIndices(lst);
            }
            if (txt.getIndex() > -1) {
                ArrayList<Integer> cs = cells.getStep(txt.getIndex()).getReferencedIds();
                if (cs != null && cs.size() > 0)
                    txt.setIndex(cs.get(0));
            }
        }
        return (txt);
    }

    public Item prepareOutput(int cellId, int pt) {
        // getCalculationNode must return a group for cellId, so prepareCalculation must have run
        // for it. The item's integers are mapped the same way as in resolveDependencies, and the
        // cell's own first referenced id becomes the precision.
        Item result = getCalculationNode(cellId).getItem(pt);
        if (result.getIntegers() != null && result.getIntegers().size() > 0) {
            ArrayList<Integer> lst = new ArrayList<>();
            for (int x : result.getIntegers()) {
                ArrayList<Integer> cs = cells.getStep(x).getReferencedIds();
                if (cs != null && cs.size() > 0)
                    lst.addAll(cs);
            }
            result.setIntegers(lst);
        }
        ArrayList<Integer> txt = cells.getStep(cellId).getReferencedIds();
        if (txt != null && txt.size() > 0) {
            result.setPrecision(txt.get(0));
        }
        return (result);
    }

    public void setNotifyEnabled(boolean notifyEnabled) {
        this.notifyEnabled = notifyEnabled;
    }

    /**
     * Keeps activeIds free of duplicates, but onChanged still fires when the id was already
     * present.
     */
    private void addInternalId(int value) {
        if (!activeIds.contains(value))
            activeIds.add(value);
        if (notifyEnabled)
            onChanged();
    }

    private void removeInternalId(int value) {
        activeIds.remove((Integer) value);
        if (notifyEnabled)
            onChanged();
    }

    public String[] getCellData(int i) {
        // Returns the cell's plain texts, or null when no cell exists at that id.
        Cell cell = this.getCell(i);
        String[] result = null;
        if (cell != null)
            result = cell.getTexts();
        return (result);
    }

    public boolean isCellLocked(int i) {
        boolean result = false;
        Cell cell = getCell(i);
        if (cell != null)
            result = cell.isLocked();
        return (result);
    }

    /**
     * Sprawdza, czy komórka jest wypełniona
     */
    protected boolean isFilled(Expression e) {
        return e != null && !Expression2.hasVariable(e);
    }

    public Cell getCell(int i) {
        return (cells.getStep(i));
    }

    public String getLabel(int i) {
        String result = null;
        if (labels != null) {
            result = labels.get(i);
        }
        return (result);
    }

    public boolean isEnabled() {
        return false;
    }


    /**
     * Metody wymuszające odswieżenie pamięci podręcznej
     */
    public void resetCaches() {
        // Clears pendingIds too, but keeps activeIds.
        pendingIds.clear();
        if (calcCache != null)
            calcCache.clear();
        if (nodes != null)
            nodes.clear();
    }

    public ArrayList<Integer> getActiveIds() {
        return activeIds;
    }

    public ArrayList<Integer> getPendingIds() {
        return pendingIds;
    }

    /**
     * Null when the cache does not exist yet or holds no entry for the id.
     */
    public LinkedHashMap<Integer, ItemGroup> getNodeMap(int cellId) {
        LinkedHashMap<Integer, ItemGroup> result = null;
        if (calcCache != null)
            result = calcCache.get(cellId);
        return (result);
    }

    /**
     * The steps own has for a computed cell, or, where it has none (a result found while the
     * model worked the task out), the whole derivation: each group's name followed by its lines.
     */
    protected LinkedHashMap<Integer, ItemGroup> withDerivation(int cellId, LinkedHashMap<Integer, ItemGroup> own) {
        // Besides the cases the doc names, an active id, which holds a value and is not a derived
        // result, always keeps its own map unchanged.
        ItemGroup calculations = own == null ? null : own.get(NodeKind.Calculations.ordinal());
        if ((calculations != null && !calculations.getItems().isEmpty()) || nodes == null || nodes.isEmpty()
                || activeIds.contains(cellId) || getCell(cellId) == null || getCellValue(cellId) == null)
            return own;
        ItemGroup derivation = new ItemGroup();
        for (ItemGroup group : nodes) {
            if (group == null || group.getItems().isEmpty())
                continue;
            // Each named group gets a bold header item ahead of its lines; unnamed groups
            // contribute only their lines, and null or empty groups are skipped.
            if (group.getName() != null)
                derivation.addItem(new Item(new String[]{group.getName()}, 0, 0, TextStyle.NormalBold));
            for (Item item : group.getItems())
                derivation.addItem(item);
        }
        // The new map holds only the Calculations group, so the other groups in own are not
        // carried over.
        LinkedHashMap<Integer, ItemGroup> map = new LinkedHashMap<Integer, ItemGroup>();
        map.put(NodeKind.Calculations.ordinal(), derivation);
        return map;
    }

    public ItemGroup getCalculationNode(int cellId) {
        ItemGroup result = null;
        // Null when there is no cache, no entry, or an empty entry for the id.
        if (calcCache != null && calcCache.get(cellId) != null && !calcCache.get(cellId).isEmpty())
            result = calcCache.get(cellId).get(NodeKind.Calculations.ordinal());
        return (result);
    }

    public ItemGroup getInputNode(int cellId) {
        ItemGroup result = null;
        if (calcCache != null && calcCache.get(cellId) != null && !calcCache.get(cellId).isEmpty()) {
            // The combined group puts the InputData lines ahead of the Calculations lines.
            result = new ItemGroup();
            result.addGroup(calcCache.get(cellId).get(NodeKind.InputData.ordinal()));
            result.addGroup(calcCache.get(cellId).get(NodeKind.Calculations.ordinal()));
        }
        return (result);
    }

    public ArrayList<String[]> getTextRow(int x) {
        ArrayList<String[]> txt = null;

        Expression items = getCellValue(x);
        if (items != null) {
            txt = new ArrayList<>();
            txt.add(items.toStrings());
        }
        return txt;
    }

    public ArrayList<Integer> getSelectedIds() {
        return this.selectedIds;
    }

    public ArrayList<ItemGroup> getNodes() {
        return nodes;
    }

    public ArrayList<ItemGroup> getExtraNodes() {
        return null;
    }

    public String[] getExtraTexts() {
        return null;
    }

    public boolean isCompact() {
        return (false);
    }

    public boolean isResizable() {
        return (true);
    }

    public boolean isSingleConstant() {
        return false;
    }

    public ArrayList<ValueKind> getValueKinds() {
        // A one-element list holding Constant for single-constant models; null otherwise.
        if (isSingleConstant()) {
            ArrayList<ValueKind> leafTypes = new ArrayList<>();
            leafTypes.add(ValueKind.Constant);
            return leafTypes;
        }
        return null;
    }

    public String getTitle() {
        return null;
    }


    public void setCellHidden(int i, boolean hidden) {
        // Stores the hidden argument in the cell's locked flag; a missing cell is ignored.
        Cell cell = this.getCell(i);
        if (cell != null) {
            cell.setLocked(hidden);
        }
    }

    public void setCellVisible(int i, boolean value) {
        // Stores the value in the cell's hidden flag; a missing cell is ignored.
        Cell cell = this.getCell(i);
        if (cell != null) {
            cell.setHidden(value);
        }
    }

    public void setCellEnabled(int i, boolean value) {
        // Stores the value in the cell's visible flag; a missing cell is ignored.
        Cell cell = this.getCell(i);
        if (cell != null) {
            cell.setVisible(value);
        }
    }

    public void setCellSelected(int cellId, boolean value) {
        Cell cell = this.getCell(cellId);
        if (cell != null) {
            // The editable flag mirrors selection, and selectedIds holds each id once. For a
            // missing cell, neither the flag nor the list changes.
            cell.setEditable(value);
            if (value) {
                if (!selectedIds.contains(cellId))
                    selectedIds.add(cellId);
            } else {
                if (selectedIds.contains(cellId))
                    selectedIds.remove((Integer) cellId);
            }
        }
    }


    public void setCellTexts(int id, String[] texts) {
        Cell cell = this.getCell(id);
        if (cell != null)
            cell.setTexts(texts);
    }

    public void setListener(ChangeListener changeListener) {
        this.listener = changeListener;
    }

    /**
     * On error the cell value is cleared and its id dropped from activeIds. Caches are reset
     * only when there is no error.
     */
    protected Report evaluateCell(int cellId, Expression value) {
        Report rep = checkCell(cellId, value);
        boolean error = rep != null && rep.hasError();
        if (error) {
            if (activeIds.contains(cellId))
                removeInternalId(cellId);
            setCellValue(cellId, null);
        }
        // With an error this does nothing, so the caches survive a failed check.
        invalidateIfNeeded(cellId, error);
        return (rep);
    }

    protected void checkBounds(Report rep, double lowerLim, boolean lowerStrict, double upperLim, boolean upperStrict) {
        // Plus or minus Double.MAX_VALUE means no bound. No value is compared here: each finite
        // bound adds one Error message describing the allowed range, and strictness picks the
        // wording. For example, lower 0 strict with upper Double.MAX_VALUE adds only "Wartość musi
        // być większa niż" followed by the formatted 0.
        if (lowerLim > -Double.MAX_VALUE || upperLim < Double.MAX_VALUE) {
            if (lowerLim > -Double.MAX_VALUE) {
                if (lowerStrict)
                    rep.addMessage(new TypedText(TypedText.Status.Error, String.format(Translator.translate("Wartość musi być większa niż %s"), MathUtils.format(lowerLim))));
                else
                    rep.addMessage(new TypedText(TypedText.Status.Error, String.format(Translator.translate("Wartość nie może być mniejsza niż %s"), MathUtils.format(lowerLim))));
            }
            if (upperLim < Double.MAX_VALUE) {
                if (upperStrict)
                    rep.addMessage(new TypedText(TypedText.Status.Error, String.format(Translator.translate("Wartość musi być mniejsza niż %s"), MathUtils.format(upperLim))));
                else
                    rep.addMessage(new TypedText(TypedText.Status.Error, String.format(Translator.translate("Wartość nie może być większa niż %s"), MathUtils.format(upperLim))));
            }
        }
    }

    protected void markPending(int id) {
        // An active id is never marked pending. There is no duplicate check, so repeated calls add
        // the id again.
        if (activeIds.contains(id))
            return;
        pendingIds.add(id);
    }

    protected void updateActive(int id, Object value) {
        // A null value removes the id and any other value adds it; either path calls onChanged
        // when notifications are enabled.
        if (value == null)
            removeInternalId(id);
        else
            addInternalId(id);
    }

    protected void invalidateIfNeeded(int id, boolean error) {
        if (!error) {
            // Also drops pendingIds and nodes, not only calcCache.
            resetCaches();
        }
    }

    protected void notifyChange(int i, Object newExpr, Object oldExpr) {
        // Activity follows the new value. The listener is optional.
        updateActive(i, newExpr);
        if (listener != null)
            listener.onChanged(new ChangeEvent(i, oldExpr, newExpr));
    }

    /**
     * Runs only with no pending references and at least two internal ids. The cell is taken out of
     * activeIds and blanked, onChanged fires, then the value is restored. The id then goes to
     * the end of the list, e.g. [3, 5, 7] recalculating 5 gives [3, 7, 5].
     */
    protected void recalculateCell(int cellId) {
        if (pendingIds != null && pendingIds.size() == 0 &&
                activeIds.size() > 1) {
            int index = activeIds.indexOf(cellId);
            if (index >= 0)
                activeIds.remove(index);
            Expression items = getCellValue(cellId);
            setCellValue(cellId, null);
            onChanged();
            setCellValue(cellId, items);
            if (index >= 0)
                activeIds.add(cellId);
        }
    }

    public void prepareCalculation(int cellId) {
        // Opens a calculation level. At depth 0 the cell's groups are cleared and a fresh
        // "Obliczenia:" group is added. A nested call, at depth 1 or more, keeps the cell's
        // existing groups and adds a Calculations group only if it is missing. Each call raises
        // the depth by one and must be paired with endUpdate.
        if (calcCache == null)
            calcCache = new HashMap<>();
        if (!calcCache.containsKey(cellId) || calcCache.get(cellId) == null) {
            calcCache.put(cellId, new LinkedHashMap<>());
        }
        if (updateDepth == 0)
            calcCache.get(cellId).clear();
        if (calcCache.get(cellId).isEmpty() || !calcCache.get(cellId).containsKey(NodeKind.Calculations.ordinal())) {
            ItemGroup calculations = new ItemGroup();
            calculations.setName(Translator.translate("Obliczenia:"));
            calcCache.get(cellId).put(NodeKind.Calculations.ordinal(), calculations);
        }
        updateDepth++;
    }

    public void endUpdate(int cellId) {
        // Only lowers the shared depth; cellId is not used.
        updateDepth--;
    }

    // The calculation steps of a cell under the names the solvers use.
    protected void startCalculation(int cellId) { prepareCalculation(cellId); }
    protected void startSteps(int cellId) { prepareCalculation(cellId); }
    protected void startSolution(int cellId) { prepareCalculation(cellId); }
    protected ItemGroup getSteps(int cellId) { return getCalculationNode(cellId); }
    protected ItemGroup stepsFor(int cellId) { return getCalculationNode(cellId); }
    protected ItemGroup nextGroup(int cellId) { return getCalculationNode(cellId); }
    protected void setDependencies(int cellId, int[] ids) { addFormulaInputs(cellId, ids); }
    protected void setSources(int cellId, int[] ids) { addFormulaInputs(cellId, ids); }
    protected void finishCalculation(int cellId) { endUpdate(cellId); }
    protected void finishSteps(int cellId) { endUpdate(cellId); }
    protected void finishSolution(int cellId) { endUpdate(cellId); }
    protected void markComputed(int id) { markPending(id); }
    protected void markCalculated(int id) { markPending(id); }
    protected void refreshCell(int id) { markPending(id); }
    protected void onValueChanged(int i, Object newExpr, Object oldExpr) { notifyChange(i, newExpr, oldExpr); }
    protected void notifyValueChanged(int i, Object newExpr, Object oldExpr) { notifyChange(i, newExpr, oldExpr); }
    protected void notifyChanged(int i, Object newExpr, Object oldExpr) { notifyChange(i, newExpr, oldExpr); }
    protected void beginStep(int cellId) { prepareCalculation(cellId); }
    protected void beginCell(int cellId) { prepareCalculation(cellId); }
    protected void clearSteps(int cellId) { prepareCalculation(cellId); }
    protected ItemGroup getGroup(int cellId) { return getCalculationNode(cellId); }
    protected void addInputs(int cellId, int[] ids) { addFormulaInputs(cellId, ids); }
    protected void addDependencies(int cellId, int[] ids) { addFormulaInputs(cellId, ids); }
    protected void endStep(int cellId) { endUpdate(cellId); }
    protected void endCell(int cellId) { endUpdate(cellId); }
    protected void completeSteps(int cellId) { endUpdate(cellId); }
    protected void markDerived(int id) { markPending(id); }
    // A sub-solver's steps appended to a cell's calculation, up to the given level.
    protected void appendSteps(int cellId, ItemGroup node, int level) { addNodeAt(cellId, node, level); }
    protected void copySteps(int cellId, ItemGroup node, int level) { addNodeAt(cellId, node, level); }
    protected void appendInputs(int cellId, ItemGroup node, int level) { addNodeAt(cellId, node, level); }
    protected void appendCalculation(int cellId, ItemGroup node, int level) { addNodeAt(cellId, node, level); }
    protected void appendItemsAt(int cellId, ItemGroup node, int level) { addNodeAt(cellId, node, level); }
    public void addInputAt(int cellId, ItemGroup node, int level) { addNodeAt(cellId, node, level); }

    protected void addInput(int cellId, int fId) {
        // Level -1 copies every line of fId's Calculations group, duplicates included.
        addInputAt(cellId, fId, -1);
    }

    protected void addInputAt(int cellId, int fId, int level) {
        addInputWith(cellId, fId, level, false);
    }

    protected void addInputWith(int cellId, int fId, int level, boolean precision) {
        // Both fId and cellId must already have Calculations groups.
        appendItems(cellId, getCalculationNode(fId).getItems(), level, precision);
    }

    public void appendItems(int cellId, ArrayList<Item> items, int level, boolean precision) {
        // Level -1 appends every item. Otherwise an item is taken when its rank is at most level
        // and it is not yet present (by contains), unless precision or a frozen item forces it in.
        // The check runs against the growing list, so duplicates inside the batch are filtered
        // too. E.g. at level 0 a new rank-0 item is added and a rank-1 item is skipped.
        ArrayList<Item> end = getCalculationNode(cellId).getOrCreateItems();
        if (items != null) {
            if (level == -1)
                end.addAll(items);
            else {
                for (Item x : items)
                    if (x.getRank() <= level && (precision || x.isFrozen() || !end.contains(x))) {
                        end.add(x);
                    }
            }
        }
    }

    protected void addNode(int cellId, ItemGroup node) {
        addNodeAt(cellId, node, -1);
    }

    public void addNodeAt(int cellId, ItemGroup node, int level) {
        addNodeWith(cellId, node, level, false);
    }

    public void addNodeWith(int cellId, ItemGroup node, int level, boolean precision) {
        appendItems(cellId, node.getItems(), level, precision);
    }


    protected void addFormulaInputs(int cellId, int... ids) {
        // Builds the formula without forcing duplicate steps in.
        buildFormula(cellId, ids, false);
    }

    protected void buildFormula(int cellId, int[] ids, boolean precision) {
        // prepareCalculation must have run for cellId first, since calcCache and its Calculations
        // group are used directly. The Formula group takes the Calculations items present now,
        // before the inputs below are appended.
        ExpressionFormatter fr = new ExpressionFormatter();
        ItemGroup nodeFormula = new ItemGroup();
        nodeFormula.setName(Translator.translate("Wzór:"));
        calcCache.get(cellId).put(NodeKind.Formula.ordinal(), nodeFormula);
        nodeFormula.addItems(getCalculationNode(cellId).getItems());

        if (activeIds != null) {
            ItemGroup nodeData = new ItemGroup();
            nodeData.setName(Translator.translate("Dane:"));
            calcCache.get(cellId).put(NodeKind.InputData.ordinal(), nodeData);
            // One data line per active id, formatted from that cell's lines and value.
            for (int i : activeIds)
                nodeData.addNormalized(new Item(fr.formatLines(cells.getLines(i), getCellValue(i)), 0, 1, i));
        }

        ArrayList<Item> items = getCalculationNode(cellId).getOrCreateItems();

        int index = -1, p = -1;
        // Only ids that are not active and have their own Calculations group contribute their
        // rank-0 steps.
        for (int i : ids) {
            if (!activeIds.contains(i) && getCalculationNode(i) != null) {
                ArrayList<Item> inputNode = getCalculationNode(i).getItems();
                int start = items.size();
                if (inputNode != null) {
                    addInputWith(cellId, i, 0, precision);
                    // For an id with exactly one hint that added lines, a "Obliczamy" header is
                    // inserted where its lines start and that position is remembered. A following
                    // single-hint id that added nothing gets a joint "Obliczamy … i …" header at
                    // the remembered position. Ids with any other hint count clear the memory.
                    if (cells.getHints(i).length == 1) {
                        if (items.size() > start) {
                            items.add(start, new Item(new String[0], String.format(Translator.translate("Obliczamy %s"), cells.getHints(i)[0])));
                            p = i;
                            index = start;
                        } else if (p > -1 && index > -1) {
                            items.add(index, new Item(new String[0], String.format(Translator.translate("Obliczamy %s i %s"), cells.getHints(p)[0], cells.getHints(i)[0])));
                        }
                    } else {
                        p = -1;
                        index = -1;
                    }
                }
            }
        }
    }

    public Report checkRelation(Expression leftExpr, Expression rightExpr, Relation relation) {
        // Returns no report here.
        return null;
    }

    protected boolean isDefined(Expression e) {
        return e != null && !Expression2.hasVariable(e);
    }

    protected void recalculateAll() {
        // Each active id with a value gets one calculation line holding its formatted value; at
        // depth 0 this replaces the cell's earlier groups.
        if (activeIds != null) {
            ExpressionFormatter fr = new ExpressionFormatter();
            for (int i : activeIds) {
                if (getCellValue(i) != null) {
                    prepareCalculation(i);
                    getCalculationNode(i).addNormalized(new Item(fr.formatLines(cells.getLines(i), getCellValue(i))));
                    endUpdate(i);
                }
            }
        }

    }

    public void clear() {
        // selectedIds and labels are kept; pendingIds and the caches go through resetCaches.
        this.activeIds.clear();
        this.resetCaches();
    }

    public SolutionSteps getModel() {
        return cells;
    }
}
