/*
 * Holds one slot per VectorSymbol in values, where null means unknown and every input or result is
 * read from or written to that slot. validateCell checks a typed value with checkCell and stores
 * it, and onChanged then rebuilds every derivable result from the stored values. Each result is
 * built between start and finish, or between start and the end of computeSum, which records its
 * calculation steps and adds one named group to nodes. Order matters in onChanged: lengths and the
 * scalar product are stored before computeAngle reads them, and the angle before the cross product
 * block tests for it. resetCaches drops the pending results and clear drops every value.
 */
package app.circle;

import java.util.ArrayList;

import app.core.FormulaModel;
import app.core.Report;
import app.core.TextStyle;
import app.core.TypedText;
import app.core.expr.Expression;
import app.core.expr.Expression2;
import app.core.expr.ExpressionTags;
import app.core.expr.Fraction;
import app.core.expr.Item;
import app.core.expr.ItemGroup;
import app.core.expr.MathUtils;
import app.core.expr.RationalExpr;
import app.core.expr.TrigFunction;
import app.i18n.Translator;

/**
 * Two vectors u and v in the plane, given by their coordinates or by their lengths and the angle
 * between them; works out the lengths, sum, difference, scalar product, angle and the length of
 * the cross product, each with its steps. Cells are keyed by VectorSymbol ordinals.
 */
public class VectorTask extends FormulaModel {
    /**
     * What the vectors are given by.
     */
    public enum VectorSource {
        /**
         * The x and y coordinates of u and v are typed in, and lengths, sum, difference, scalar
         * product, angle and cross product length are derived from them.
         */
        Coordinates,
        /**
         * Only the two lengths and the angle are typed in; the scalar and cross products are the
         * results, and the constructor hides the coordinate, sum and difference cells.
         */
        LengthsAndAngle,
    }

    /**
     * Fixed at construction, it selects results(), the hidden cells, the test in isEnabled and the
     * branches taken in onChanged.
     */
    private final VectorSource source;
    private final VectorFormulas formatter;
    /**
     * Sized from VectorSymbol.values(), so it holds one slot for each of the 13 constants, indexed
     * by ordinal.
     */
    private final Expression[] values = new Expression[VectorSymbol.values().length];

    public VectorTask(VectorSource source) {
        this.source = source;
        // The symbol table and labels are built first because the formatter is given these same
        // two tables.
        cells = VectorFormulas.createSymbolTable(source, false);
        labels = VectorFormulas.createLabels(false);
        formatter = new VectorFormulas(cells, labels, false);
        // Enabled cells are the ones worked out rather than typed in.
        for (VectorSymbol symbol : results())
            setCellEnabled(symbol.ordinal(), true);
        if (source == VectorSource.LengthsAndAngle)
            for (VectorSymbol symbol : new VectorSymbol[]{VectorSymbol.UxCoordinate, VectorSymbol.UyCoordinate,
                    VectorSymbol.VxCoordinate, VectorSymbol.VyCoordinate, VectorSymbol.UVSum, VectorSymbol.UVDifference})
                setCellHidden(symbol.ordinal(), true);
    }

    /**
     * ULength and VLength count as results only for Coordinates, since for LengthsAndAngle they
     * are inputs.
     */
    private VectorSymbol[] results() {
        if (source == VectorSource.LengthsAndAngle)
            return new VectorSymbol[]{VectorSymbol.UVScalarProduct, VectorSymbol.UVCrossProduct};
        return new VectorSymbol[]{VectorSymbol.ULength, VectorSymbol.VLength, VectorSymbol.UVSum, VectorSymbol.UVDifference,
                VectorSymbol.UVScalarProduct, VectorSymbol.AngleBetweenUAndV, VectorSymbol.UVCrossProduct};
    }

    @Override
    public String getTitle() {
        return Translator.translate("Wektory");
    }

    @Override
    public Expression getCellValue(int id) {
        return values[id];
    }

    /**
     * A sum or difference is a vector with no value: its row shows the coordinates kept as the
     * cell's texts.
     */
    @Override
    public ArrayList<String[]> getCellTexts(int id, boolean formatted) {
        // Only sum and difference rows have stored texts with a null value, because computeSum
        // sets texts and never a value; every other cell goes to the base class.
        if (values[id] != null || getCellData(id) == null)
            return super.getCellTexts(id, formatted);
        ArrayList<String[]> texts = new ArrayList<>();
        texts.add(getCellData(id));
        return texts;
    }

    @Override
    public void setCellValue(int id, Expression value) {
        // Stores with no checks, unlike validateCell, which reports errors and notifies the
        // change.
        values[id] = value;
    }

    private Expression value(VectorSymbol symbol) {
        return values[symbol.ordinal()];
    }

    /**
     * Lengths must be positive and the angle lie between 0° and 180°.
     */
    @Override
    protected Report checkCell(int id, Expression value) {
        // The report starts with the cell's hints, and a null value is returned with no messages.
        Report report = new Report(id, cells.getHints(id));
        if (value == null)
            return report;
        double number = value.getValue();
        VectorSymbol symbol = VectorSymbol.values()[id];
        // Overflow is tested first, so an overflowing length or angle gets only the generic
        // message; a length of 0 fails, an angle of 180 passes and 180.5 fails.
        if (MathUtils.isOverflow(number))
            report.addMessage(new TypedText(TypedText.Status.Error, Translator.translate("Niepoprawna wartość")));
        else if ((symbol == VectorSymbol.ULength || symbol == VectorSymbol.VLength) && !MathUtils.isGreater(number, 0))
            report.addMessage(new TypedText(TypedText.Status.Error,
                    String.format(Translator.translate("Wartość musi być większa niż %s"), 0)));
        else if (symbol == VectorSymbol.AngleBetweenUAndV && (MathUtils.isLess(number, 0) || MathUtils.isGreater(number, 180)))
            report.addMessage(new TypedText(TypedText.Status.Error, Translator.translate("Niepoprawna wartość")));
        return report;
    }

    /**
     * A value that fails its checks is reported and not stored; null means it was accepted.
     */
    @Override
    public Report validateCell(int id, Expression value) {
        // An undefined value skips the checks and is stored directly; when evaluateCell reports an
        // error the method returns before values[id] changes, so the old value stays.
        if (isDefined(value)) {
            recalculateCell(id);
            Report report = evaluateCell(id, value);
            if (report.hasError())
                return report;
        }
        // The old value is kept before the overwrite so notifyChange receives both the new and the
        // previous value.
        Expression previous = values[id];
        values[id] = value;
        notifyChange(id, value, previous);
        return null;
    }

    @Override
    public boolean isEnabled() {
        // LengthsAndAngle needs all three inputs active, while Coordinates needs both coordinates
        // of at least one vector.
        if (source == VectorSource.LengthsAndAngle)
            return isActive(VectorSymbol.ULength, VectorSymbol.VLength, VectorSymbol.AngleBetweenUAndV);
        return isActive(VectorSymbol.UxCoordinate, VectorSymbol.UyCoordinate) || isActive(VectorSymbol.VxCoordinate, VectorSymbol.VyCoordinate);
    }

    /**
     * Tests membership in activeIds, whereas isKnown tests for stored values; with no arguments
     * both return true.
     */
    private boolean isActive(VectorSymbol... symbols) {
        for (VectorSymbol symbol : symbols)
            if (!activeIds.contains(symbol.ordinal()))
                return false;
        return true;
    }

    private boolean isKnown(VectorSymbol... symbols) {
        for (VectorSymbol symbol : symbols)
            if (value(symbol) == null)
                return false;
        return true;
    }

    /**
     * Works out every result whose inputs are known, in the order of results(), and gathers the
     * steps into one group per result.
     */
    @Override
    protected void onChanged() {
        recalculateAll();
        // A new list each run, so groups from the previous run never accumulate.
        nodes = new ArrayList<>();
        Expression ux = value(VectorSymbol.UxCoordinate), uy = value(VectorSymbol.UyCoordinate);
        Expression vx = value(VectorSymbol.VxCoordinate), vy = value(VectorSymbol.VyCoordinate);
        if (source == VectorSource.Coordinates) {
            // Each length needs only its own vector, while sum, difference, scalar product and
            // angle need all four coordinates.
            if (isKnown(VectorSymbol.UxCoordinate, VectorSymbol.UyCoordinate))
                computeLength(VectorSymbol.ULength, ux, uy);
            if (isKnown(VectorSymbol.VxCoordinate, VectorSymbol.VyCoordinate))
                computeLength(VectorSymbol.VLength, vx, vy);
            if (isKnown(VectorSymbol.UxCoordinate, VectorSymbol.UyCoordinate, VectorSymbol.VxCoordinate, VectorSymbol.VyCoordinate)) {
                computeSum(VectorSymbol.UVSum, ux, uy, vx, vy);
                computeSum(VectorSymbol.UVDifference, ux, uy, vx, vy);
                // Computed and stored before computeAngle, which reads this scalar product
                // together with both lengths.
                int id = start(VectorSymbol.UVScalarProduct);
                getCalculationNode(id).addNormalized(new Item(formatter.scalarProductDefault()));
                getCalculationNode(id).addNormalized(new Item(formatter.scalarProductFormula2D(ux, uy, vx, vy)));
                // Example: u = [1, 2] and v = [3, 4] give 1·3 + 2·4 = 11.
                finish(VectorSymbol.UVScalarProduct, Expression2.sum(Expression2.product(ux, vx), Expression2.product(uy, vy)));
                computeAngle();
            }
        }
        // For Coordinates this passes only when computeAngle stored an angle, so a zero vector
        // also leaves out the cross product.
        if (isKnown(VectorSymbol.ULength, VectorSymbol.VLength, VectorSymbol.AngleBetweenUAndV)) {
            Expression ul = value(VectorSymbol.ULength), vl = value(VectorSymbol.VLength), angle = value(VectorSymbol.AngleBetweenUAndV);
            if (source == VectorSource.LengthsAndAngle) {
                int id = start(VectorSymbol.UVScalarProduct);
                getCalculationNode(id).addNormalized(new Item(formatter.scalarProductFormula()));
                getCalculationNode(id).addNormalized(new Item(formatter.scalarProductFormula(ul, vl, angle, true)));
                // Example: |u| = 2, |v| = 3 and α = 60° give 2·3·cos 60° = 3 when trig finds the
                // exact cosine.
                finish(VectorSymbol.UVScalarProduct, Expression2.product(ul, vl, trig(TrigFunction.Kind.Cos, angle)));
            }
            int id = start(VectorSymbol.UVCrossProduct);
            getCalculationNode(id).addNormalized(new Item(formatter.crossProductFormula()));
            getCalculationNode(id).addNormalized(new Item(formatter.crossProductFormula(ul, vl, angle, true)));
            // From coordinates α is a rounded decimal: sin α = √(1 − cos²α) keeps the exact value.
            Expression sine = source == VectorSource.Coordinates ? Expression2.power(Expression2.sum(new RationalExpr(1), Expression2.negate(
                    Expression2.power(Expression2.divide(value(VectorSymbol.UVScalarProduct), Expression2.product(ul, vl)), new Fraction(2)))), new Fraction(1, 2))
                    : trig(TrigFunction.Kind.Sin, angle);
            // Example from coordinates: u = [3, 4] and v = [4, 3] have lengths 5 and 5 and scalar
            // product 24, so sin α = √(1 − (24/25)²) = 7/25 and the length is 25·7/25 = 7,
            // matching |3·3 − 4·4|.
            finish(VectorSymbol.UVCrossProduct, Expression2.product(ul, vl, sine));
        }
    }

    /**
     * Returns the ordinal so callers can reach the cell's calculation node with it.
     */
    private int start(VectorSymbol symbol) {
        int id = symbol.ordinal();
        prepareCalculation(id);
        return id;
    }

    /**
     * Stores the simplified result, shows it in bold and adds the steps as one group.
     */
    private void finish(VectorSymbol symbol, Expression result) {
        int id = symbol.ordinal();
        result.reset();
        // Stored at once so steps later in the same onChanged run, such as the angle and the cross
        // product, read it through value().
        values[id] = result;
        markPending(id);
        getCalculationNode(id).addNormalized(new Item(formatter.formatStep(id, result), 0, 0, TextStyle.NormalBold));
        addGroup(symbol);
        endUpdate(id);
    }

    private void addGroup(VectorSymbol symbol) {
        // The group is titled with the cell's label and wraps that cell's whole calculation node.
        ItemGroup group = new ItemGroup();
        group.setName(labels.get(symbol.ordinal()));
        group.addGroup(getCalculationNode(symbol.ordinal()));
        nodes.add(group);
    }

    /**
     * |w| = √(x² + y²).
     */
    private void computeLength(VectorSymbol symbol, Expression x, Expression y) {
        // Example: [3, 4] gives √(9 + 16) = 5.
        int id = start(symbol);
        getCalculationNode(id).addNormalized(new Item(formatter.lengthFormula(id)));
        getCalculationNode(id).addNormalized(new Item(formatter.lengthFormulaWithValues(id, x, y)));
        finish(symbol, Expression2.power(Expression2.sum(Expression2.power(x, new Fraction(2)), Expression2.power(y, new Fraction(2))),
                new Fraction(1, 2)));
    }

    /**
     * u + v = [ux + vx, uy + vy] or u − v = [ux − vx, uy − vy]; a vector, so its coordinates are the
     * cell's texts rather than its value.
     */
    private void computeSum(VectorSymbol symbol, Expression ux, Expression uy, Expression vx, Expression vy) {
        int id = start(symbol);
        boolean sum = symbol == VectorSymbol.UVSum;
        getCalculationNode(id).addNormalized(new Item(sum ? formatter.sumFormula() : formatter.differenceFormula()));
        getCalculationNode(id).addNormalized(new Item(sum ? formatter.sumFormula2D(ux, uy, vx, vy) : formatter.differenceFormula2D(ux, uy, vx, vy)));
        // The difference adds the negated v coordinate; for u = [1, 2] and v = [3, 4] the sum is
        // [4, 6] and the difference [−2, −2].
        Expression x = Expression2.sum(ux, sum ? vx : Expression2.negate(vx));
        Expression y = Expression2.sum(uy, sum ? vy : Expression2.negate(vy));
        x.reset();
        y.reset();
        // The formatted coordinates become the cell's texts, while values[id] stays null, which
        // getCellTexts relies on to show them.
        String[] coordinates = formatter.vectorCoordinatesFormula(id, x, y, null).toStrings();
        setCellTexts(id, coordinates);
        markPending(id);
        getCalculationNode(id).addNormalized(new Item(formatter.formatRowLines(id, coordinates), 0, 0, TextStyle.NormalBold));
        addGroup(symbol);
        endUpdate(id);
    }

    /**
     * cos α = u·v / (|u|·|v|), and α in degrees from it; none when a vector is zero.
     */
    private void computeAngle() {
        Expression ul = value(VectorSymbol.ULength), vl = value(VectorSymbol.VLength), dot = value(VectorSymbol.UVScalarProduct);
        // A length at or near zero would make the cosine divide by zero; returning before start
        // leaves no angle value and no group.
        if (MathUtils.isApproxEqual(ul.getValue(), 0) || MathUtils.isApproxEqual(vl.getValue(), 0))
            return;
        int id = start(VectorSymbol.AngleBetweenUAndV);
        getCalculationNode(id).addNormalized(new Item(formatter.angleFormulaBlank()));
        getCalculationNode(id).addNormalized(new Item(formatter.angleFormulaWithValues(dot, ul, vl)));
        // Example: u = [1, 0] and v = [1, 1] give 1 / (1·√2), whose arccosine is 45°.
        Expression cosine = Expression2.divide(dot, Expression2.product(ul, vl));
        cosine.reset();
        getCalculationNode(id).addNormalized(new Item(formatter.formatLines(
                formatter.prefixLines(ExpressionTags.cosName, formatter.symbolOf(id)), cosine)));
        // An angle, shown in decimals as the figures show theirs.
        Expression angle = RationalExpr.fromDouble(MathUtils.toRoundedDegrees(Math.acos(cosine.getValue())));
        angle.setAngle(true);
        finish(VectorSymbol.AngleBetweenUAndV, angle);
    }

    /**
     * sin or cos of an angle in degrees, exact where it is known.
     */
    private static Expression trig(TrigFunction.Kind kind, Expression angle) {
        // When exactValue returns null, the function itself is returned as the symbolic result.
        TrigFunction function = new TrigFunction(kind, TrigFunction.toAngle(angle));
        Expression exact = function.exactValue();
        return exact != null ? exact : function;
    }

    @Override
    public void resetCaches() {
        // Each pending id loses both its value and its texts, so derived sums and differences are
        // dropped along with numeric results before the base reset.
        for (Integer id : pendingIds) {
            values[id] = null;
            setCellTexts(id, null);
        }
        super.resetCaches();
    }

    @Override
    public void clear() {
        // Unlike resetCaches, this also erases the typed inputs.
        java.util.Arrays.fill(values, null);
        super.clear();
    }

    /**
     * The formulas of the module, each with its symbols.
     */
    @Override
    public ArrayList<ItemGroup> getExtraNodes() {
        // These reference groups do not depend on the current values; the ULength formula is the
        // only length formula shown, and the scalar product group carries both the coordinate form
        // and the form with lengths and angle.
        ArrayList<ItemGroup> groups = new ArrayList<>();
        groups.add(formulaGroup(VectorSymbol.ULength, formatter.lengthFormula(VectorSymbol.ULength.ordinal())));
        groups.add(formulaGroup(VectorSymbol.UVSum, formatter.sumFormula()));
        groups.add(formulaGroup(VectorSymbol.UVDifference, formatter.differenceFormula()));
        ItemGroup scalar = formulaGroup(VectorSymbol.UVScalarProduct, formatter.scalarProductDefault());
        scalar.addItem(new Item(formatter.scalarProductFormula()));
        groups.add(scalar);
        groups.add(formulaGroup(VectorSymbol.AngleBetweenUAndV, formatter.angleFormulaBlank()));
        groups.add(formulaGroup(VectorSymbol.UVCrossProduct, formatter.crossProductFormula()));
        return groups;
    }

    private ItemGroup formulaGroup(VectorSymbol symbol, app.core.FormattedRow formula) {
        ItemGroup group = new ItemGroup();
        group.setName(labels.get(symbol.ordinal()));
        group.addItem(new Item(formula));
        return group;
    }
}
