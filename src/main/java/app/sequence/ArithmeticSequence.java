/*
 * Models an arithmetic sequence as eight cells: first term, difference, sum, two term/index pairs
 * and a general formula. It fills unknown cells from known ones and records worked steps for each
 * result. Input enters through validateCell, which checks a candidate against the cells already
 * known and then stores it through a setter that calls notifyChange. onChanged repeatedly asks
 * canDerive about each cell, and every route that fits calls a derive method that runs
 * prepareCalculation, adds formula items, writes the result with setCellValue and finishes with
 * endUpdate. Derived ids collect in pendingIds, resetCaches nulls those cells again, and in
 * TwoNumbers mode the first term and difference come from a linear system built on both term/index
 * pairs.
 */
package app.sequence;

import app.circle.LinearSystem;
import app.circle.Parameter;
import app.circle.QuadraticSolver;
import app.core.FormulaModel;
import app.core.Report;
import app.core.SolutionSteps;
import app.core.TextStyle;
import app.core.TypedText;
import app.core.expr.Expression;
import app.core.expr.Expression2;
import app.core.expr.Item;
import app.core.expr.ItemGroup;
import app.core.expr.MathUtils;
import app.core.expr.Range;
import app.core.expr.RationalExpr;
import app.core.expr.Variable;
import app.i18n.Translator;

import java.util.ArrayList;
import java.util.LinkedHashMap;

public class ArithmeticSequence extends FormulaModel {
    /**
     * Solver mode of arithmetic sequence module.
     */
    public enum SequenceMode {
        /**
         * The properties of the sequence are derived from any given properties.
         */
        Standard,
        /**
         * The initial value and the difference of the sequence is unknown (to derive them from two given terms of the
         * sequence).
         */
        TwoNumbers
    }

    /**
     * Each of these eight fields backs one cell, and null means the cell is unknown. Derive
     * methods write them through setCellValue with no notification. The public setters also call
     * notifyChange, so user input and derived values reach the fields by different paths.
     */
    private Expression initialValue;
    private Expression difference;
    private Expression sum;
    private Expression nthValue;
    private Expression nthIndex;
    private Expression mthValue;
    private Expression mthIndex;
    private Expression generalFormula;
    /**
     * Builds the display formulas for the steps from the module's cells and labels, so the
     * three-argument constructor creates it only after those two are assigned.
     */
    private ArithmeticFormulas factory;
    /**
     * Fixed at construction; onChanged reads it to decide whether the linear-system steps for two
     * known terms are built before the derivation loop.
     */
    private SequenceMode mode;

    /**
     * Initializes a new instance of the ArithmeticSequence class.
     *
     * @param mode The solver mode to use.
     */
    public ArithmeticSequence(SequenceMode mode) {
        // Delegates with a fresh parameter table, which the next constructor pairs with the
        // default labels from ArithmeticFormulas.
        this(mode, ArithmeticFormulas.createParameterTable());
    }

    /**
     * Gets the title of the module.
     *
     * @return The title of the module.
     */
    public static String title() {
        return Translator.translate("Ciąg arytmetyczny");
    }

    /**
     * Gets the title of the module.
     *
     * @return The title of the module.
     */
    @Override
    public String getTitle() {
        return title();
    }

    /**
     * Builds a custom steps section for TwoNumbers mode.
     */
    private void buildTwoNumberSteps() {
        // Replaces any previous step list, so the groups added here are the only nodes after this
        // method runs.
        nodes = new ArrayList<>();
        // The system's x is the first term and y the difference, with hints naming them after
        // those cells; each equation has the shape x + (k − 1)·y = ak. Example: a2 = 5 and a5 = 14
        // give x + y = 5 and x + 4y = 14, so y = 3 and x = 2.
        final LinearSystem system = new LinearSystem(false);
        system.getFormatter().setXNames(cells.getHints(ArithmeticQuantity.InitialValue.ordinal()));
        system.getFormatter().setYNames(cells.getHints(ArithmeticQuantity.Difference.ordinal()));
        system.setCoefficientX1(new RationalExpr(1));
        // The y coefficient combines the index with −1, the (k − 1) factor of the term formula,
        // and the known term value is the constant on the other side.
        system.setCoefficientY1(Expression2.multiplyTerms(nthIndex, new RationalExpr(-1)));
        system.setConstant1(nthValue.clone());
        system.setCoefficientX2(new RationalExpr(1));
        system.setCoefficientY2(Expression2.multiplyTerms(mthIndex, new RationalExpr(-1)));
        system.setConstant2(mthValue.clone());
        // Must run before the results are read, because getResultX and getResultY come from the
        // solved system.
        system.solveBySubstitution();

        // Both fields are assigned directly, with no notifyChange; onChanged afterwards puts their
        // ids into pendingIds, so the loop treats them as known and resetCaches clears them later.
        initialValue = system.getResultX();
        difference = system.getResultY();

        // The cast expects the system's first node to be an ItemGroup; it is renamed and reused as
        // the group that shows how a1 and d were found.
        final ItemGroup initialGroup = (ItemGroup) system.getNodes().get(0);
        initialGroup.setName(Translator.translate("Pierwszy wyraz i różnica"));
        nodes.add(initialGroup);

        final ItemGroup generalGroup = new ItemGroup();
        generalGroup.setName(Translator.translate("Wzór ogólny"));
        generalGroup.addItem(new Item(factory.nthRatioRelation(ArithmeticQuantity.NthValue.ordinal())));
        generalGroup.addItem(new Item(factory.ratioFormula(ArithmeticQuantity.NthValue.ordinal(), initialValue, null,
                difference)));
        // Builds a1 + (n − 1)·d with n left as a free variable; with a1 = 2 and d = 3 the group
        // shows 2 + (n − 1)·3.
        final Expression formula = Expression2.multiplyTerms(initialValue,
                Expression2.product(Expression2.multiplyTerms(new Variable("n"), new RationalExpr(-1)), difference));
        generalGroup.addItem(new Item(factory.resultFormula(ArithmeticQuantity.NthValue.ordinal(), formula)));
        nodes.add(generalGroup);
    }

    /**
     * Calculates the difference from the n-th and m-th terms of the sequence.
     */
    public void deriveDifferenceFromIndices() {
        // Returns when either term value is missing, or when an index is missing while the two
        // values differ. Equal values with a missing index still proceed, because the difference
        // is then 0 whatever the positions are.
        if (nthValue == null || mthValue == null || (nthIndex == null || mthIndex == null) &&
                !MathUtils.isApproxEqual(nthValue.getValue(), mthValue.getValue())) {
            return;
        }
        final int id = ArithmeticQuantity.Difference.ordinal();
        prepareCalculation(id);
        // When both indices exist and nthIndex is below mthIndex, unknown becomes MthIndex;
        // otherwise it is NthIndex. The term with the larger index therefore comes first in the
        // subtraction, and the n-th term comes first on a tie or when an index is missing.
        final ArithmeticQuantity unknown = nthIndex != null && mthIndex != null &&
                !MathUtils.isGreaterOrApproxEqual(nthIndex.getValue(), mthIndex.getValue())
                ? ArithmeticQuantity.MthIndex : ArithmeticQuantity.NthIndex;
        // Example: n = 5, a5 = 14, m = 2, a2 = 5. Since nthIndex ≥ mthIndex, unknown is NthIndex,
        // which makes known = 14, unknownValue = 5, n = 5 (the m-th value) and index = 2.
        final ArithmeticQuantity value = unknown == ArithmeticQuantity.NthIndex ? ArithmeticQuantity.NthValue
                : ArithmeticQuantity.MthValue;
        final Expression index = unknown == ArithmeticQuantity.NthIndex ? mthIndex : nthIndex;
        final Expression n = unknown == ArithmeticQuantity.NthIndex ? mthValue : nthValue;
        final Expression known = getCellValue(value.ordinal());
        final Expression unknownValue = getCellValue(unknown.ordinal());
        getCalculationNode(id).addNormalized(new Item(factory.termFormulaFor(value.ordinal())));
        getCalculationNode(id).addNormalized(new Item(factory.mthRelation(unknown.ordinal())));
        // All four term and index ids are listed as inputs, whether or not both indices are
        // present.
        int[] from = new int[]{ArithmeticQuantity.NthValue.ordinal(), ArithmeticQuantity.NthIndex.ordinal(),
                ArithmeticQuantity.MthValue.ordinal(), ArithmeticQuantity.MthIndex.ordinal()};
        addFormulaInputs(id, from);
        getCalculationNode(id).addNormalized(new Item(factory.mthIndexFormula(unknown.ordinal(), known,
                unknownValue, n, index)));
        Expression result;
        // The result stands for (known − n) / (unknownValue − index); in the example this is (14 −
        // 5) / (5 − 2) = 3.
        if (nthIndex != null && mthIndex != null) {
            final Expression2 expression = new Expression2(Expression2.multiplyTerms(known,
                            Expression2.product(new RationalExpr(-1), n)),
                    Expression2.Operator.Division);
            result = expression;
            expression.addTerm(Expression2.multiplyTerms(unknownValue,
                    Expression2.product(new RationalExpr(-1), index)));
            expression.reset();
        } else {
            // Reached only when an index is missing, which the guard allows just for equal values,
            // so the difference is 0.
            result = new RationalExpr(0);
        }
        // setCellValue stores the result quietly, and endUpdate closes the calculation that
        // prepareCalculation opened.
        setCellValue(id, result);
        getCalculationNode(id).addNormalized(new Item(factory.resultFormula(id, result)));
        endUpdate(id);
    }

    /**
     * Derives general formula of the sequence.
     */
    public void deriveGeneralFormula() {
        // Needs both a1 and d; no index is required because the result keeps n as a variable.
        if (initialValue == null || difference == null) {
            return;
        }
        final int id = ArithmeticQuantity.GeneralFormula.ordinal();
        prepareCalculation(id);
        getCalculationNode(id).addNormalized(new Item(factory.nthRatioRelation(ArithmeticQuantity.NthValue.ordinal())));
        addFormulaInputs(id, new int[]{ArithmeticQuantity.InitialValue.ordinal(),
                ArithmeticQuantity.Difference.ordinal()});
        getCalculationNode(id).addNormalized(new Item(factory.ratioFormula(ArithmeticQuantity.NthValue.ordinal(),
                initialValue, null, difference)));
        // Builds n·d plus (a1 − d) and normalizes it. For a1 = 2 and d = 3 this is 3n − 1, the
        // same line as a1 + (n − 1)·d.
        final Expression2 result = new Expression2(Expression2.product(new Variable("n"), difference),
                Expression2.Operator.Addition);
        result.addTerm(Expression2.multiplyTerms(initialValue, Expression2.product(new RationalExpr(-1), difference)));
        result.normalizeAll();
        // Stored under the GeneralFormula id, while the result item uses the NthValue id so that
        // it reads as an expression for the n-th term.
        setCellValue(id, result);
        getCalculationNode(id).addNormalized(new Item(factory.resultFormula(ArithmeticQuantity.NthValue.ordinal(),
                result)));
        endUpdate(id);
    }

    /**
     * Calculates the index of n-th term of the sequence using the sum of the first n terms and its first and n-th
     * values.
     */
    public void deriveNthIndexFromSum() {
        // canDerive calls this only when a1 + an is not approximately zero, which keeps the
        // divisor below non-zero on that path.
        if (sum == null || initialValue == null || nthValue == null) {
            return;
        }
        final int id = ArithmeticQuantity.NthIndex.ordinal();
        prepareCalculation(id);
        getCalculationNode(id).addNormalized(new Item(factory.nIndexFormula()));
        addFormulaInputs(id, new int[]{ArithmeticQuantity.Sum.ordinal(), ArithmeticQuantity.InitialValue.ordinal(),
                ArithmeticQuantity.NthValue.ordinal()});
        getCalculationNode(id).addNormalized(new Item(factory.nIndexFromSum(sum, initialValue, nthValue)));
        // The result stands for 2S / (a1 + an), the value checkCell computes as sum * 2 /
        // (nthValue + value). Example: S = 20, a1 = 2, an = 8 gives 40 / 10 = 4. Nothing here
        // checks that the result is an integer.
        final Expression2 result = new Expression2(Expression2.product(sum,
                new RationalExpr(2)), Expression2.Operator.Division);
        result.addTerm(Expression2.multiplyTerms(initialValue, nthValue));
        result.reset();
        setCellValue(id, result);
        getCalculationNode(id).addNormalized(new Item(factory.resultFormula(id, result)));
        endUpdate(id);
    }

    /**
     * Calculates the sum of the sequence.
     */
    public void deriveSum() {
        // Without n, a sum is produced only when a1 + an is approximately zero, because then every
        // n gives a sum of 0.
        if (initialValue == null || nthValue == null || nthIndex == null &&
                !MathUtils.isApproxEqual(initialValue.getValue() + nthValue.getValue(), 0.0)) {
            return;
        }
        final int id = ArithmeticQuantity.Sum.ordinal();
        prepareCalculation(id);
        getCalculationNode(id).addNormalized(new Item(factory.sumFormula()));
        addFormulaInputs(id, new int[]{ArithmeticQuantity.InitialValue.ordinal(),
                ArithmeticQuantity.NthValue.ordinal(), ArithmeticQuantity.NthIndex.ordinal()});
        getCalculationNode(id).addNormalized(new Item(factory.sumFromTerms(initialValue, nthValue, nthIndex)));
        Expression result;
        if (nthIndex == null) {
            result = new RationalExpr(0);
        } else {
            // Stands for (a1 + an) · 1/2 · n; a1 = 2, an = 8, n = 4 gives 10 · 1/2 · 4 = 20.
            result = Expression2.product(Expression2.product(Expression2.multiplyTerms(initialValue, nthValue),
                            new RationalExpr(1, 2)),
                    nthIndex);
        }
        setCellValue(id, result);
        getCalculationNode(id).addNormalized(new Item(factory.resultFormula(id, result)));
        endUpdate(id);
    }

    /**
     * Gets the difference of the sequence.
     *
     * @return The difference of the sequence.
     */
    public Expression getDifference() {
        return difference;
    }

    /**
     * Gets the general formula of the sequence.
     *
     * @return The general formula of the sequence.
     */
    public Expression getGeneralFormula() {
        return generalFormula;
    }

    /**
     * Gets the initial value of the sequence.
     *
     * @return The initial value of the sequence.
     */
    public Expression getInitialValue() {
        return initialValue;
    }

    /**
     * Gets the index of m-th term of the sequence.
     *
     * @return The index of m-th term of the sequence.
     */
    public Expression getMthIndex() {
        return mthIndex;
    }

    /**
     * Gets the value of m-th term of the sequence.
     *
     * @return The value of m-th term of the sequence.
     */
    public Expression getMthValue() {
        return mthValue;
    }

    /**
     * Gets the index of n-th term of the sequence.
     *
     * @return The index of n-th term of the sequence.
     */
    public Expression getNthIndex() {
        return nthIndex;
    }

    /**
     * Gets the value of n-th term of the sequence.
     *
     * @return The value of n-th term of the sequence.
     */
    public Expression getNthValue() {
        return nthValue;
    }

    /**
     * Gets the sum of the sequence.
     *
     * @return The sum of the sequence.
     */
    public Expression getSum() {
        return sum;
    }

    /**
     * Validates value of the specified cell of the module and stores it if it is correct.
     *
     * @param id    The ID of the cell to validate value.
     * @param value The value to check.
     * @return A report that contains the errors of the checked value or <code>null</code> if the value has been
     * accepted.
     */
    @Override
    public Report validateCell(int id, Expression value) {
        // ArithmeticQuantity.values()[id] throws ArrayIndexOutOfBoundsException for an id outside
        // the enum's ordinals; the other switches on id behave the same way.
        final ArithmeticQuantity cell = ArithmeticQuantity.values()[id];
        // The candidate is recalculated and evaluated while derived values are still present.
        // resetCaches then nulls the cells listed in pendingIds before anything is stored.
        recalculateCell(id);
        final Report report = evaluateCell(id, value);
        resetCaches();
        // A rejected value is never stored, and its report goes back to the caller.
        if (report.hasError()) {
            return report;
        }
        // Each branch goes through the public setter, so notifyChange receives the new value
        // together with the previous one.
        switch (cell) {
        case InitialValue:
            setInitialValue(value);
            break;

        case Difference:
            setDifference(value);
            break;

        case Sum:
            setSum(value);
            break;

        case NthIndex:
            setNthIndex(value);
            break;

        case NthValue:
            setNthValue(value);
            break;

        case MthIndex:
            setMthIndex(value);
            break;

        case MthValue:
            setMthValue(value);
            break;

        case GeneralFormula:
            setGeneralFormula(value);
            break;

        default:
            break;
        }
        return null;
    }

    /**
     * Sets value of the specified cell of the module.
     *
     * @param id    The ID of the cell to set value.
     * @param value The value to set.
     */
    @Override
    public void setCellValue(int id, Expression value) {
        // Writes the field only, with no check and no notification; derive methods use it to store
        // results, and resetCaches uses it to clear them.
        final ArithmeticQuantity cell = ArithmeticQuantity.values()[id];
        switch (cell) {
        case InitialValue:
            initialValue = value;
            break;

        case Difference:
            difference = value;
            break;

        case Sum:
            sum = value;
            break;

        case NthIndex:
            nthIndex = value;
            break;

        case NthValue:
            nthValue = value;
            break;

        case MthIndex:
            mthIndex = value;
            break;

        case MthValue:
            mthValue = value;
            break;

        case GeneralFormula:
            generalFormula = value;
            break;

        default:
            break;
        }
    }

    /**
     * Derives the index of the n-th or m-th term of the sequence using its value, the initial value and the difference.
     *
     * @param index The index to derive.
     */
    public void deriveIndexFromValue(ArithmeticQuantity index) {
        // Any argument other than NthIndex is treated as MthIndex, so its value cell is MthValue.
        final ArithmeticQuantity valueField = index == ArithmeticQuantity.NthIndex ? ArithmeticQuantity.NthValue
                : ArithmeticQuantity.MthValue;
        final Expression a = getCellValue(valueField.ordinal());
        // canDerive calls this only when d is not approximately zero, because the formula divides
        // by d.
        if (difference == null || a == null || initialValue == null) {
            return;
        }
        final int id = index.ordinal();
        prepareCalculation(id);
        getCalculationNode(id).addNormalized(new Item(factory.relationForIndex(id)));
        addFormulaInputs(id, new int[]{ArithmeticQuantity.InitialValue.ordinal(), valueField.ordinal(),
                ArithmeticQuantity.Difference.ordinal()});
        getCalculationNode(id).addNormalized(new Item(factory.valueRelationWithArgs(id, a,
                initialValue, difference)));
        // Builds (a − a1) / d and then adds 1 through the final multiplyTerms with 1. This matches
        // the check that checkCell makes numerically as (value − initialValue) / difference + 1.
        // Example: a1 = 2, d = 3, a = 14 gives 12 / 3 + 1 = 5.
        final Expression2 expression = new Expression2(Expression2.multiplyTerms(a,
                        Expression2.product(new RationalExpr(-1), initialValue)),
                Expression2.Operator.Division);
        expression.addTerm(difference.clone());
        expression.reset();
        final Expression result = Expression2.multiplyTerms(expression, new RationalExpr(1));
        setCellValue(id, result);
        getCalculationNode(id).addNormalized(new Item(factory.resultFormula(id, result)));
        endUpdate(id);
    }

    /**
     * Derives initial value of the sequence using the n-th or m-th term of the sequence, its index and difference.
     *
     * @param valueField The term that provides its value.
     */
    public void deriveInitialValueFromTerm(ArithmeticQuantity valueField) {
        final Expression value = getCellValue(valueField.ordinal());
        // NthValue pairs with NthIndex, and any other argument pairs with MthIndex.
        final ArithmeticQuantity index = valueField == ArithmeticQuantity.NthValue ? ArithmeticQuantity.NthIndex
                : ArithmeticQuantity.MthIndex;
        final Expression indexValue = getCellValue(index.ordinal());
        // A missing index is accepted only when d is approximately zero, because then a1 equals
        // the given term whatever its position.
        if (value == null || difference == null || indexValue == null &&
                !MathUtils.isApproxEqual(difference.getValue(), 0.0)) {
            return;
        }
        final int id = ArithmeticQuantity.InitialValue.ordinal();
        prepareCalculation(id);
        getCalculationNode(id).addNormalized(new Item(factory.indexRelation(valueField.ordinal())));
        addFormulaInputs(id, new int[]{valueField.ordinal(), ArithmeticQuantity.Difference.ordinal(),
                index.ordinal()});
        getCalculationNode(id).addNormalized(
                new Item(factory.termFromDifference(valueField.ordinal(), value, indexValue, difference)));
        Expression result;
        if (indexValue == null) {
            result = value.clone();
        } else {
            // Stands for ak − (k − 1)·d: (k − 1) comes from the index plus −1, and −d comes from
            // the difference times −1. Example: ak = 14, k = 5, d = 3 gives 14 − 12 = 2.
            result = Expression2.multiplyTerms(value,
                    Expression2.product(Expression2.multiplyTerms(indexValue, new RationalExpr(-1)),
                            Expression2.product(difference, new RationalExpr(-1))));
        }
        setCellValue(id, result);
        getCalculationNode(id).addNormalized(new Item(factory.resultFormula(id, result)));
        endUpdate(id);
    }

    /**
     * Clears all properties of the module.
     */
    @Override
    public void clear() {
        // Every cell field is dropped here, and super.clear then resets the base-class state.
        initialValue = null;
        difference = null;
        sum = null;
        nthIndex = null;
        nthValue = null;
        mthIndex = null;
        mthValue = null;
        generalFormula = null;
        super.clear();
    }

    /**
     * Checks the value of the given cell against the other known properties and builds a report about it, including
     * the bounds of the value.
     *
     * @param id    Identifier of the cell to check.
     * @param value Value of the cell.
     * @return A report about the cell limitations.
     */
    @Override
    protected Report checkCell(int id, Expression value) {
        // Builds a report for a candidate value against whichever other cells are known. Each
        // failed rule adds an error message, and bounds written into range are passed to
        // checkBounds at the end. A null value gets an empty report.
        final ArithmeticQuantity cell = ArithmeticQuantity.values()[id];
        final Report report = new Report(id, cells.getHints(id));
        if (value != null) {
            // The range starts from the candidate's numeric value; the rules below may write min
            // and max bounds into it.
            final Range range = new Range(value.getValue());
            // An overflowing value returns at once with a single error and skips every other rule
            // as well as checkBounds.
            if (MathUtils.isOverflow(range.getValue())) {
                report.addMessage(new TypedText(TypedText.Status.Error, Translator.translate("Niepoprawna wartość")));
                return report;
            }
            switch (cell) {
            case InitialValue:
                // S = n·(a1 + an)/2 with n > 0 means a1 + an has the sign of S. A candidate a1 on
                // the wrong side of −an has −an written into the range with its flag set.
                if (sum != null && nthValue != null) {
                    final double min = -nthValue.getValue();
                    if (sum.getValue() < 0) {
                        if (MathUtils.isGreaterOrApproxEqual(range.getValue(), min) && MathUtils.isGreaterOrApproxEqual(
                                range.getMin(), min)) {
                            range.setMin(min);
                            range.setHasMin(true);
                        }
                    } else if (MathUtils.isLessOrEqual(range.getValue(), min) && MathUtils.isLessOrEqual(range.getMax(),
                            min)) {
                        range.setMax(min);
                        range.setHasMax(true);
                    }
                    // The index implied by the candidate must be an integer of at least 2.
                    // Example: S = 20 and an = 8. Then a1 = 2 gives 40 / 10 = 4 and passes, while
                    // a1 = 3 gives 40 / 11 and is rejected.
                    final double index = sum.getValue() * 2 / (nthValue.getValue() + range.getValue());
                    if (index < 2 || !MathUtils.isIntegerValue(index)) {
                        report.addMessage(new TypedText(TypedText.Status.Error, Translator.translate(
                                "Niepoprawne dane!")));
                    }
                }

                // From n = (an − a1)/d + 1 ≥ 2, a1 must be at most an − d when d is positive and
                // at least an − d when d is negative. A candidate past that limit has the limit
                // written into the range.
                if (difference != null && nthValue != null) {
                    final double min = nthValue.getValue() - difference.getValue();
                    if (difference.getValue() < 0) {
                        if (range.getValue() < min && range.getMax() < min) {
                            range.setMax(min);
                            range.setHasMax(false);
                        }
                    } else if (range.getValue() > min && range.getMin() > min) {
                        range.setMin(min);
                        range.setHasMin(false);
                    }
                    // Example: an = 14 and d = 3. Then a1 = 2 gives 12 / 3 + 1 = 5 and passes,
                    // while a1 = 13 gives 1/3 + 1 and is rejected.
                    final double index = (nthValue.getValue() - range.getValue()) / difference.getValue() + 1;
                    if (index < 2 || !MathUtils.isIntegerValue(index)) {
                        report.addMessage(new TypedText(TypedText.Status.Error, Translator.translate(
                                "Niepoprawne dane!")));
                    }
                }

                // The same limit and integer-index rule, applied to the m-th term when it is
                // known.
                if (difference != null && mthValue != null) {
                    final double min = mthValue.getValue() - difference.getValue();
                    if (difference.getValue() < 0) {
                        if (range.getValue() < min && range.getMax() < min) {
                            range.setMax(min);
                            range.setHasMax(false);
                        }
                    } else if (range.getValue() > min && range.getMin() > min) {
                        range.setMin(min);
                        range.setHasMin(false);
                    }
                    final double index = (mthValue.getValue() - range.getValue()) / difference.getValue() + 1;
                    if (index < 2 || !MathUtils.isIntegerValue(index)) {
                        report.addMessage(new TypedText(TypedText.Status.Error, Translator.translate(
                                "Niepoprawne dane!")));
                    }
                }

                // With d ≈ 0 the sequence is constant, so a first term of zero cannot produce a
                // non-zero sum.
                if (difference != null && sum != null) {
                    if (MathUtils.isApproxEqual(difference.getValue(), 0.0) && !MathUtils.isApproxEqual(sum.getValue(),
                            0.0) && MathUtils.isApproxEqual(range.getValue(), 0.0)) {
                        report.addMessage(new TypedText(TypedText.Status.Error, Translator.translate(
                                "Niepoprawne dane!")));
                    }
                    // The quadratic uses the candidate as a1 together with the known d and S; at
                    // least one root must be a positive integer that can serve as n.
                    final QuadraticSolver solver = buildQuadraticEquation(ArithmeticQuantity.NthIndex.ordinal(), cell,
                            value);
                    if (!hasPositiveRoot(solver)) {
                        report.addMessage(new TypedText(TypedText.Status.Error, Translator.translate(
                                "Niepoprawne dane!")));
                    }
                }
                break;

            case Difference:
                // limit is an − a1. Since an − a1 = (n − 1)·d with n ≥ 2, d must share the sign of
                // limit and be no larger in size. A candidate beyond limit, or on the wrong side
                // of 0, has that bound written into the range.
                if (initialValue != null && nthValue != null) {
                    final double limit = nthValue.getValue() - initialValue.getValue();
                    if (limit < 0) {
                        if (range.getValue() < limit && range.getMax() < limit) {
                            range.setMax(limit);
                            range.setHasMax(false);
                        }
                        if (MathUtils.isGreaterOrApproxEqual(range.getValue(), 0.0) && MathUtils.isGreaterOrApproxEqual(
                                range.getMin(), 0.0)) {
                            range.setMin(0.0);
                            range.setHasMin(true);
                        }
                    } else {
                        if (range.getValue() > limit && range.getMin() > limit) {
                            range.setMin(limit);
                            range.setHasMin(false);
                        }
                        if (MathUtils.isLessOrEqual(range.getValue(), 0.0) && MathUtils.isLessOrEqual(range.getMax(),
                                0.0)) {
                            range.setMax(0.0);
                            range.setHasMax(true);
                        }
                    }
                    // Example: a1 = 2 and an = 14. Then d = 3 gives 12 / 3 + 1 = 5 and passes,
                    // while d = 5 gives 3.4 and is rejected.
                    final double index = (nthValue.getValue() - initialValue.getValue()) / range.getValue() + 1;
                    if (index < 2 || !MathUtils.isIntegerValue(index)) {
                        report.addMessage(new TypedText(TypedText.Status.Error, Translator.translate(
                                "Niepoprawne dane!")));
                    }
                }

                // The same sign, size and index rules, applied against the m-th term.
                if (initialValue != null && mthValue != null) {
                    final double limit = mthValue.getValue() - initialValue.getValue();
                    if (limit < 0) {
                        if (range.getValue() < limit && range.getMax() < limit) {
                            range.setMax(limit);
                            range.setHasMax(false);
                        }
                        if (MathUtils.isGreaterOrApproxEqual(range.getValue(), 0.0) && MathUtils.isGreaterOrApproxEqual(
                                range.getMin(), 0.0)) {
                            range.setMin(0.0);
                            range.setHasMin(true);
                        }
                    } else {
                        if (range.getValue() > limit && range.getMin() > limit) {
                            range.setMin(limit);
                            range.setHasMin(false);
                        }
                        if (MathUtils.isLessOrEqual(range.getValue(), 0.0) && MathUtils.isLessOrEqual(range.getMax(),
                                0.0)) {
                            range.setMax(0.0);
                            range.setHasMax(true);
                        }
                    }
                    final double index = (mthValue.getValue() - initialValue.getValue()) / range.getValue() + 1;
                    if (index < 2 || !MathUtils.isIntegerValue(index)) {
                        report.addMessage(new TypedText(TypedText.Status.Error, Translator.translate(
                                "Niepoprawne dane!")));
                    }
                }

                // The candidate replaces the module's d: the equation is built from an, the
                // candidate as the difference and the known sum, using the form based on the n-th
                // term.
                if (sum != null && nthValue != null) {
                    final QuadraticSolver solver = buildQuadraticEquationFromTerms(
                            ArithmeticQuantity.NthIndex.ordinal(), cell, nthValue, value, sum);
                    if (!hasPositiveRoot(solver)) {
                        report.addMessage(new TypedText(TypedText.Status.Error, Translator.translate(
                                "Niepoprawne dane!")));
                    }
                }
                break;

            case NthIndex:
            case MthIndex:
                // An index must be an integer of at least 2, and the message fills its placeholder
                // with 1. Example: 1 and 2.5 are rejected, while 3 passes.
                if (range.getValue() < 2 || !MathUtils.isIntegerValue(range.getValue())) {
                    report.addMessage(new TypedText(TypedText.Status.Error, String.format(Translator.translate(
                            "Wartość musi być liczbą naturalną większą od %s"), 1)));
                }
                // The two indices must also differ from each other, and the other index's value
                // fills the second message.
                final Expression other = cell == ArithmeticQuantity.NthIndex ? mthIndex : nthIndex;
                if (other != null) {
                    final double n = other.getValue();
                    if (MathUtils.isApproxEqual(range.getValue(), n)) {
                        report.addMessage(new TypedText(TypedText.Status.Error, String.format(Translator.translate(
                                "Wartość musi być liczbą naturalną różną od %s"), n)));
                    }
                }
                break;

            case Sum:
                if (nthValue != null && initialValue != null) {
                    // Here min is a1 + an, and the sum must share its sign because S = n·(a1 +
                    // an)/2 with n > 0.
                    final double min = nthValue.getValue() + initialValue.getValue();
                    if (min < 0) {
                        if (range.getValue() > min && range.getMin() > min) {
                            range.setMin(min);
                            range.setHasMin(false);
                        }
                    } else if (range.getValue() < min && range.getMax() < min) {
                        range.setMax(min);
                        range.setHasMax(false);
                    }
                    // Example: a1 = 2 and an = 8. S = 20 gives 40 / 10 = 4 and S = 25 gives 5, so
                    // both pass, while S = 7 gives 1.4 and is rejected.
                    final double index = range.getValue() * 2 / min;
                    if (index < 2 || !MathUtils.isIntegerValue(index)) {
                        report.addMessage(new TypedText(TypedText.Status.Error, Translator.translate(
                                "Niepoprawne dane!")));
                    }
                }

                // The quadratic takes the known an and d with the candidate as the sum, so the
                // candidate must allow a positive integer n.
                if (difference != null && nthValue != null) {
                    final QuadraticSolver solver = buildQuadraticEquationFromTerms(
                            ArithmeticQuantity.NthIndex.ordinal(), cell, nthValue, difference, value);
                    if (!hasPositiveRoot(solver)) {
                        report.addMessage(new TypedText(TypedText.Status.Error, Translator.translate(
                                "Niepoprawne dane!")));
                    }
                }
                break;

            case MthValue:
                if (difference != null && initialValue != null) {
                    // min is a1 + d, the second term; every later term lies at or beyond it in the
                    // direction of d.
                    final double min = initialValue.getValue() + difference.getValue();
                    if (difference.getValue() < 0) {
                        if (range.getValue() > min && range.getMin() > min) {
                            range.setMin(min);
                            range.setHasMin(false);
                        }
                    } else if (range.getValue() < min && range.getMax() < min) {
                        range.setMax(min);
                        range.setHasMax(false);
                    }
                    // Example: a1 = 2 and d = 3. Then am = 14 gives 12 / 3 + 1 = 5 and passes,
                    // while am = 4 gives 5/3 and is rejected.
                    final double index = (range.getValue() - initialValue.getValue()) / difference.getValue() + 1;
                    if (index < 2 || !MathUtils.isIntegerValue(index)) {
                        report.addMessage(new TypedText(TypedText.Status.Error, Translator.translate(
                                "Niepoprawne dane!")));
                    }
                }
                break;

            case NthValue:
                // The same rule as for the first term checked against a known sum, with the roles
                // of a1 and an swapped.
                if (sum != null && initialValue != null) {
                    final double min = -initialValue.getValue();
                    if (sum.getValue() < 0) {
                        if (MathUtils.isGreaterOrApproxEqual(range.getValue(), min) && MathUtils.isGreaterOrApproxEqual(
                                range.getMin(), min)) {
                            range.setMin(min);
                            range.setHasMin(true);
                        }
                    } else if (MathUtils.isLessOrEqual(range.getValue(), min) && MathUtils.isLessOrEqual(range.getMax(),
                            min)) {
                        range.setMax(min);
                        range.setHasMax(true);
                    }
                    final double index = sum.getValue() * 2 / (initialValue.getValue() + range.getValue());
                    if (index < 2 || !MathUtils.isIntegerValue(index)) {
                        report.addMessage(new TypedText(TypedText.Status.Error, Translator.translate(
                                "Niepoprawne dane!")));
                    }
                }

                // Checks the candidate n-th term against a1 and d, as the MthValue rule does.
                if (difference != null && initialValue != null) {
                    final double min = initialValue.getValue() + difference.getValue();
                    if (difference.getValue() < 0) {
                        if (range.getValue() > min && range.getMin() > min) {
                            range.setMin(min);
                            range.setHasMin(false);
                        }
                    } else if (range.getValue() < min && range.getMax() < min) {
                        range.setMax(min);
                        range.setHasMax(false);
                    }
                    final double index = (range.getValue() - initialValue.getValue()) / difference.getValue() + 1;
                    if (index < 2 || !MathUtils.isIntegerValue(index)) {
                        report.addMessage(new TypedText(TypedText.Status.Error, Translator.translate(
                                "Niepoprawne dane!")));
                    }
                }

                // Applies the constant-sequence rule and the positive-integer-root test with the
                // candidate as an.
                if (difference != null && sum != null) {
                    if (MathUtils.isApproxEqual(difference.getValue(), 0.0) && !MathUtils.isApproxEqual(sum.getValue(),
                            0.0) && MathUtils.isApproxEqual(range.getValue(), 0.0)) {
                        report.addMessage(new TypedText(TypedText.Status.Error, Translator.translate(
                                "Niepoprawne dane!")));
                    }
                    final QuadraticSolver solver = buildQuadraticEquation(ArithmeticQuantity.NthIndex.ordinal(), cell,
                            value);
                    if (!hasPositiveRoot(solver)) {
                        report.addMessage(new TypedText(TypedText.Status.Error, Translator.translate(
                                "Niepoprawne dane!")));
                    }
                }
                break;

            default:
                break;
            }
            // Applies the collected bounds and their flags to the report; it is reached only for
            // non-null values that did not overflow.
            checkBounds(report, range.getMax(), range.hasMax(), range.getMin(), range.hasMin());
        }
        return report;
    }

    /**
     * Checks whether the quadratic equation has some positive and valid root like index of a sequence.
     *
     * @param solver Solver of the quadratic equation.
     * @return <code>True</code> if the quadratic equation from the given solver has some positive and valid root;
     * otherwise, <code>false</code>.
     */
    private boolean hasPositiveRoot(QuadraticSolver solver) {
        // A negative discriminant means no real root, so the result stays false. With a zero
        // discriminant only the first root is tested; otherwise the second root is tested only
        // when the first is not a positive integer. Example: roots 4 and −5 give true, while roots
        // 2.5 and −1 give false.
        boolean result = false;
        if (!solver.isDiscriminantNegative()) {
            if (solver.isDiscriminantZero()) {
                final double root = solver.getRoot1().getValue();
                if (root > 0 && MathUtils.isIntegerValue(root)) {
                    result = true;
                }
            } else {
                double root = solver.getRoot1().getValue();
                if (root > 0 && MathUtils.isIntegerValue(root)) {
                    result = true;
                } else {
                    root = solver.getRoot2().getValue();
                    if (root > 0 && MathUtils.isIntegerValue(root)) {
                        result = true;
                    }
                }
            }
        }
        return result;
    }

    /**
     * This setter and the seven that follow share one pattern: keep the old value, assign the new
     * one, then pass both to notifyChange under the cell's id. validateCell calls them once a
     * value passes its checks.
     */
    public void setInitialValue(Expression value) {
        final Expression prev = initialValue;
        initialValue = value;
        notifyChange(ArithmeticQuantity.InitialValue.ordinal(), value, prev);
    }

    public void setDifference(Expression value) {
        final Expression prev = difference;
        difference = value;
        notifyChange(ArithmeticQuantity.Difference.ordinal(), value, prev);
    }

    public void setGeneralFormula(Expression value) {
        final Expression prev = generalFormula;
        generalFormula = value;
        notifyChange(ArithmeticQuantity.GeneralFormula.ordinal(), value, prev);
    }

    public void setMthIndex(Expression value) {
        final Expression prev = mthIndex;
        mthIndex = value;
        notifyChange(ArithmeticQuantity.MthIndex.ordinal(), value, prev);
    }

    public void setMthValue(Expression value) {
        final Expression prev = mthValue;
        mthValue = value;
        notifyChange(ArithmeticQuantity.MthValue.ordinal(), value, prev);
    }

    public void setNthIndex(Expression value) {
        final Expression prev = nthIndex;
        nthIndex = value;
        notifyChange(ArithmeticQuantity.NthIndex.ordinal(), value, prev);
    }

    public void setNthValue(Expression value) {
        final Expression prev = nthValue;
        nthValue = value;
        notifyChange(ArithmeticQuantity.NthValue.ordinal(), value, prev);
    }

    public void setSum(Expression value) {
        final Expression prev = sum;
        sum = value;
        notifyChange(ArithmeticQuantity.Sum.ordinal(), value, prev);
    }

    /**
     * Resets all calculated properties.
     */
    @Override
    public void resetCaches() {
        // Nulls every derived cell listed in pendingIds before the base reset runs; cells not
        // listed there keep their values.
        for (Integer id : pendingIds) {
            setCellValue(id, null);
        }
        super.resetCaches();
        // GeneralFormula is selected again after every reset, as the Standard constructor does.
        setCellSelected(ArithmeticQuantity.GeneralFormula.ordinal(), true);
    }

    /**
     * Builds calculation steps of the whole module from properties and other calculation steps.
     */
    @Override
    protected void onChanged() {
        // recalculateAll runs first in both modes.
        recalculateAll();
        // In TwoNumbers mode nothing is derived unless all four term and index cells are active.
        // When they are, the linear system supplies a1 and d, and their ids join pendingIds.
        if (mode == SequenceMode.TwoNumbers) {
            if (!isEnabled()) {
                return;
            }
            buildTwoNumberSteps();
            pendingIds.add(ArithmeticQuantity.InitialValue.ordinal());
            pendingIds.add(ArithmeticQuantity.Difference.ordinal());
        }
        // calculated starts as the user-given ids plus those already derived; the clones keep the
        // loop's list apart from activeIds and pendingIds.
        final ArrayList<Integer> calculated = (ArrayList<Integer>) activeIds.clone();
        calculated.addAll((ArrayList<Integer>) pendingIds.clone());
        boolean isRecalculated;
        // Each pass tries every quantity in a fixed order. calculated grows only at the end of a
        // pass, so a value derived early in a pass becomes visible to the other checks on the next
        // pass. canDerive refuses ids already in calculated, so every pass either adds a new id or
        // ends the loop, and eight quantities bound the number of passes.
        do {
            isRecalculated = false;
            if (canDerive(ArithmeticQuantity.InitialValue, calculated)) {
                pendingIds.add(ArithmeticQuantity.InitialValue.ordinal());
                isRecalculated = true;
            }
            if (canDerive(ArithmeticQuantity.Difference, calculated)) {
                pendingIds.add(ArithmeticQuantity.Difference.ordinal());
                isRecalculated = true;
            }
            if (canDerive(ArithmeticQuantity.Sum, calculated)) {
                pendingIds.add(ArithmeticQuantity.Sum.ordinal());
                isRecalculated = true;
            }
            if (canDerive(ArithmeticQuantity.NthIndex, calculated)) {
                pendingIds.add(ArithmeticQuantity.NthIndex.ordinal());
                isRecalculated = true;
            }
            if (canDerive(ArithmeticQuantity.NthValue, calculated)) {
                pendingIds.add(ArithmeticQuantity.NthValue.ordinal());
                isRecalculated = true;
            }
            if (canDerive(ArithmeticQuantity.MthIndex, calculated)) {
                pendingIds.add(ArithmeticQuantity.MthIndex.ordinal());
                isRecalculated = true;
            }
            if (canDerive(ArithmeticQuantity.MthValue, calculated)) {
                pendingIds.add(ArithmeticQuantity.MthValue.ordinal());
                isRecalculated = true;
            }
            if (canDerive(ArithmeticQuantity.GeneralFormula, calculated)) {
                pendingIds.add(ArithmeticQuantity.GeneralFormula.ordinal());
                isRecalculated = true;
            }
            calculated.addAll((ArrayList<Integer>) pendingIds.clone());
        } while (isRecalculated);
    }

    /**
     * Gets list of extra calculation steps that are not dependent on current module properties but provide basic
     * information about the module. These steps, for example, could be important formulas of the module.
     *
     * @return A list of extra calculation steps.
     */
    @Override
    public ArrayList<ItemGroup> getExtraNodes() {
        // Built fresh on each call and independent of the cell values: one group holds the core
        // formulas and the other the supplementary relations.
        final ArrayList<ItemGroup> nodes = new ArrayList<>();
        final ItemGroup steps = new ItemGroup();
        steps.setName(Translator.translate("Wzory podstawowe"));
        steps.addItem(new Item(factory.sumFormula(), 1));
        steps.addItem(new Item(factory.nthRatioRelation(ArithmeticQuantity.NthValue.ordinal())));
        steps.addItem(new Item(factory.termFormulaFor(ArithmeticQuantity.NthValue.ordinal())));
        nodes.add(steps);

        final ItemGroup extensions = new ItemGroup();
        extensions.setName(Translator.translate("Wzory uzupełniające"));
        extensions.addItem(new Item(factory.ratioRelation(ArithmeticQuantity.InitialValue.ordinal())));
        extensions.addItem(new Item(factory.ratioRelation(ArithmeticQuantity.NthValue.ordinal())));
        extensions.addItem(new Item(factory.nIndexFormula(), 1));
        extensions.addItem(new Item(factory.indexRelation(ArithmeticQuantity.NthValue.ordinal())));
        extensions.addItem(new Item(factory.valueRelation(ArithmeticQuantity.NthValue.ordinal())));
        extensions.addItem(new Item(factory.mthRelation(ArithmeticQuantity.NthIndex.ordinal())));
        extensions.addItem(new Item(factory.relationForIndex(ArithmeticQuantity.NthIndex.ordinal())));
        nodes.add(extensions);
        return nodes;
    }

    /**
     * Initializes a new instance of the ArithmeticSequence class.
     *
     * @param mode  The solver mode to use.
     * @param cells The solution steps to store calculations of the module.
     */
    public ArithmeticSequence(SequenceMode mode, SolutionSteps cells) {
        this(mode, cells, ArithmeticFormulas.getParameterLabels());
    }

    /**
     * Initializes a new instance of the ArithmeticSequence class.
     *
     * @param mode   The solver mode to use.
     * @param cells  The solution steps to store calculations of the module.
     * @param labels Names of properties of the module.
     */
    public ArithmeticSequence(SequenceMode mode, SolutionSteps cells, LinkedHashMap<Integer, String> labels) {
        // cells and labels must be assigned before factory is created from them.
        this.cells = cells;
        this.labels = labels;
        factory = new ArithmeticFormulas(this.cells, this.labels);
        this.mode = mode;
        // Standard mode selects GeneralFormula. TwoNumbers calls setCellEnabled for the first
        // term, sum, difference and general formula, which are the four cells outside the two
        // term/index pairs.
        switch (this.mode) {
        case Standard:
            setCellSelected(ArithmeticQuantity.GeneralFormula.ordinal(), true);
            break;

        case TwoNumbers:
            setCellEnabled(ArithmeticQuantity.InitialValue.ordinal(), true);
            setCellEnabled(ArithmeticQuantity.Sum.ordinal(), true);
            setCellEnabled(ArithmeticQuantity.Difference.ordinal(), true);
            setCellEnabled(ArithmeticQuantity.GeneralFormula.ordinal(), true);
            break;

        default:
            break;
        }
    }

    /**
     * Calculates the n-th or m-th term of the sequence using difference of the sequence, its first value and index.
     *
     * @param value The term whose value should be calculated.
     */
    public void deriveTermFromDifference(ArithmeticQuantity value) {
        // NthValue pairs with NthIndex, and any other argument pairs with MthIndex.
        final ArithmeticQuantity index = value == ArithmeticQuantity.NthValue ? ArithmeticQuantity.NthIndex
                : ArithmeticQuantity.MthIndex;
        Expression n = getCellValue(index.ordinal());
        // Without an index this proceeds only for d ≈ 0, where every term equals a1.
        if (initialValue == null || difference == null || (n == null &&
                !MathUtils.isApproxEqual(difference.getValue(), 0.0))) {
            return;
        }
        final int id = value.ordinal();
        prepareCalculation(id);
        getCalculationNode(id).addNormalized(new Item(factory.nthRatioRelation(id)));
        addFormulaInputs(id, new int[]{ArithmeticQuantity.InitialValue.ordinal(),
                ArithmeticQuantity.Difference.ordinal(), index.ordinal()});
        getCalculationNode(id).addNormalized(new Item(factory.ratioFormula(id, initialValue, n, difference)));
        Expression result;
        if (n == null) {
            result = initialValue.clone();
        } else {
            // Stands for a1 + (k − 1)·d; a1 = 2, d = 3, k = 5 gives 14.
            result = Expression2.multiplyTerms(initialValue, Expression2.product(
                    Expression2.multiplyTerms(n, new RationalExpr(-1)), difference));
        }
        setCellValue(id, result);
        getCalculationNode(id).addNormalized(new Item(factory.resultFormula(id, result)));
        endUpdate(id);
    }

    /**
     * Calculates the n-th or m-th term of the sequence using the value of the other term, both indices and the
     * difference.
     *
     * @param firstTerm The term whose value should be calculated.
     */
    public void deriveTermFromMthValue(ArithmeticQuantity firstTerm) {
        // The first* locals describe the term being computed, and the second* ones describe the
        // other term, whose value must be known.
        final ArithmeticQuantity index = firstTerm == ArithmeticQuantity.NthValue ? ArithmeticQuantity.NthIndex
                : ArithmeticQuantity.MthIndex;
        Expression firstIndex = getCellValue(index.ordinal());
        final ArithmeticQuantity index2 = firstTerm == ArithmeticQuantity.NthValue ? ArithmeticQuantity.MthIndex
                : ArithmeticQuantity.NthIndex;
        Expression secondIndex = getCellValue(index2.ordinal());
        final ArithmeticQuantity secondTerm = firstTerm == ArithmeticQuantity.NthValue ? ArithmeticQuantity.MthValue
                : ArithmeticQuantity.NthValue;
        final Expression secondValue = getCellValue(secondTerm.ordinal());
        // Both indices are needed unless d ≈ 0, in which case the two terms are equal and the
        // value is copied.
        if (secondValue == null || difference == null || ((secondIndex == null || firstIndex == null) &&
                !MathUtils.isApproxEqual(difference.getValue(), 0.0))) {
            return;
        }
        final int id = firstTerm.ordinal();
        prepareCalculation(id);
        getCalculationNode(id).addNormalized(new Item(factory.termFormulaFor(id)));
        addFormulaInputs(id, new int[]{secondTerm.ordinal(), ArithmeticQuantity.Difference.ordinal(),
                index2.ordinal(), index.ordinal()});
        getCalculationNode(id).addNormalized(new Item(factory.mthTermFormula(id, secondValue, secondIndex, firstIndex,
                difference)));
        Expression result;
        if (secondIndex != null && firstIndex != null) {
            // Stands for a_j + (k − j)·d, where k is firstIndex and j is secondIndex. Example: a2
            // = 5, d = 3 and target index 5 give 5 + 3·3 = 14; a target index below j just makes
            // the step count negative.
            result = Expression2.multiplyTerms(secondValue,
                    Expression2.product(Expression2.multiplyTerms(firstIndex,
                            Expression2.product(new RationalExpr(-1), secondIndex)), difference));
        } else {
            result = secondValue.clone();
        }
        setCellValue(id, result);

        getCalculationNode(id).addNormalized(new Item(factory.resultFormula(id, result)));
        endUpdate(id);
    }

    /**
     * a1 and d found from two terms have no steps of their own: their steps are the whole
     * derivation, the linear system and the general formula.
     */
    @Override
    public LinkedHashMap<Integer, ItemGroup> getNodeMap(int cellId) {
        return withDerivation(cellId, super.getNodeMap(cellId));
    }

    /**
     * Gets value of the specified cell of this module.
     *
     * @param id The ID of the cell to get value.
     * @return The value of the specified cell of this module.
     */
    @Override
    public Expression getCellValue(int id) {
        // Reads the cell through the public getters, so it returns exactly what those getters
        // return, including null for an unknown cell.
        final ArithmeticQuantity cell = ArithmeticQuantity.values()[id];
        switch (cell) {
        case InitialValue:
            return getInitialValue();
        case Difference:
            return getDifference();
        case Sum:
            return getSum();
        case NthIndex:
            return getNthIndex();
        case NthValue:
            return getNthValue();
        case MthIndex:
            return getMthIndex();
        case MthValue:
            return getMthValue();
        case GeneralFormula:
            return getGeneralFormula();
        default:
            return null;
        }
    }

    /**
     * Derives the given property if the already known properties allow it.
     *
     * @param value The property to derive.
     * @param ready Already calculated properties.
     * @return <code>True</code> if the property has been derived; otherwise, <code>false</code>.
     */
    private boolean canDerive(ArithmeticQuantity value, ArrayList<Integer> ready) {
        // A quantity already known or derived is never derived again, and this is what lets the
        // loop in onChanged stop.
        if (ready.contains(value.ordinal())) {
            return false;
        }
        // The routes for a quantity are tried in order; the first whose inputs are ready runs its
        // derive method and returns true, even when that method's own guard then returns early.
        // The ready checks come before each getValue call, so a value is read only from a cell
        // listed in ready.
        switch (value) {
        case InitialValue:
            // First term from d and a term: the term's index is needed unless d ≈ 0.
            if (ready.contains(ArithmeticQuantity.Difference.ordinal())
                    && ready.contains(ArithmeticQuantity.NthValue.ordinal())
                    && (ready.contains(ArithmeticQuantity.NthIndex.ordinal()) ||
                    MathUtils.isApproxEqual(difference.getValue(), 0.0))) {
                deriveInitialValueFromTerm(ArithmeticQuantity.NthValue);
                return true;
            }
            if (ready.contains(ArithmeticQuantity.Difference.ordinal())
                    && ready.contains(ArithmeticQuantity.MthValue.ordinal())
                    && (ready.contains(ArithmeticQuantity.MthIndex.ordinal()) ||
                    MathUtils.isApproxEqual(difference.getValue(), 0.0))) {
                deriveInitialValueFromTerm(ArithmeticQuantity.MthValue);
                return true;
            }
            // From S and an through isFilled: n is needed unless S ≈ 0.
            if (ready.contains(ArithmeticQuantity.Sum.ordinal()) && ready.contains(ArithmeticQuantity.NthValue.ordinal())
                    && (ready.contains(ArithmeticQuantity.NthIndex.ordinal()) ||
                    MathUtils.isApproxEqual(sum.getValue(), 0.0))) {
                isFilled(value);
                return true;
            }
            // From S and d through isDefined: n is needed unless both S and d are approximately
            // zero.
            if (ready.contains(ArithmeticQuantity.Sum.ordinal())
                    && ready.contains(ArithmeticQuantity.Difference.ordinal())
                    && (ready.contains(ArithmeticQuantity.NthIndex.ordinal()) ||
                    MathUtils.isApproxEqual(sum.getValue(), 0.0) &&
                            MathUtils.isApproxEqual(difference.getValue(), 0.0))) {
                isDefined(value);
                return true;
            }
            break;

        case Difference:
            // d from a1 and a term: the term's index is needed unless the two values are equal.
            if (ready.contains(ArithmeticQuantity.NthValue.ordinal())
                    && ready.contains(ArithmeticQuantity.InitialValue.ordinal())
                    && (ready.contains(ArithmeticQuantity.NthIndex.ordinal()) ||
                    MathUtils.isApproxEqual(initialValue.getValue(), nthValue.getValue()))) {
                deriveDifferenceFromValue(ArithmeticQuantity.NthValue);
                return true;
            }
            if (ready.contains(ArithmeticQuantity.MthValue.ordinal())
                    && ready.contains(ArithmeticQuantity.InitialValue.ordinal())
                    && (ready.contains(ArithmeticQuantity.MthIndex.ordinal()) ||
                    MathUtils.isApproxEqual(initialValue.getValue(), mthValue.getValue()))) {
                deriveDifferenceFromValue(ArithmeticQuantity.MthValue);
                return true;
            }
            // d from two terms: both indices are needed unless the two values are equal.
            if (ready.contains(ArithmeticQuantity.MthValue.ordinal())
                    && ready.contains(ArithmeticQuantity.NthValue.ordinal())
                    && ((ready.contains(ArithmeticQuantity.MthIndex.ordinal())
                    && ready.contains(ArithmeticQuantity.NthIndex.ordinal())) ||
                    MathUtils.isApproxEqual(nthValue.getValue(), mthValue.getValue()))) {
                deriveDifferenceFromIndices();
                return true;
            }
            break;

        case Sum:
            // The sum needs a1, an and n, unless a1 + an ≈ 0 makes every sum zero.
            if (ready.contains(ArithmeticQuantity.InitialValue.ordinal())
                    && ready.contains(ArithmeticQuantity.NthValue.ordinal())
                    && (ready.contains(ArithmeticQuantity.NthIndex.ordinal()) ||
                    MathUtils.isApproxEqual(initialValue.getValue() + nthValue.getValue(), 0.0))) {
                deriveSum();
                return true;
            }
            break;

        case NthIndex:
            // Index from a1, d and an requires d to be non-zero, because that formula divides by
            // d.
            if (ready.contains(ArithmeticQuantity.Difference.ordinal())
                    && ready.contains(ArithmeticQuantity.InitialValue.ordinal())
                    && ready.contains(ArithmeticQuantity.NthValue.ordinal())
                    && !MathUtils.isApproxEqual(difference.getValue(), 0.0)) {
                deriveIndexFromValue(value);
                return true;
            }
            // Index from the sum divides by a1 + an, so that sum must not be approximately zero.
            if (ready.contains(ArithmeticQuantity.Sum.ordinal())
                    && ready.contains(ArithmeticQuantity.InitialValue.ordinal())
                    && ready.contains(ArithmeticQuantity.NthValue.ordinal())
                    && !MathUtils.isApproxEqual(initialValue.getValue() + nthValue.getValue(), 0.0)) {
                deriveNthIndexFromSum();
                return true;
            }
            // With S and d known, n comes from the quadratic built on a1 and, failing that route,
            // on an.
            if (ready.contains(ArithmeticQuantity.Difference.ordinal())
                    && ready.contains(ArithmeticQuantity.InitialValue.ordinal())
                    && ready.contains(ArithmeticQuantity.Sum.ordinal())) {
                deriveIndexFromRoots(ArithmeticQuantity.InitialValue);
                return true;
            }
            if (ready.contains(ArithmeticQuantity.Difference.ordinal())
                    && ready.contains(ArithmeticQuantity.NthValue.ordinal())
                    && ready.contains(ArithmeticQuantity.Sum.ordinal())) {
                deriveIndexFromRoots(ArithmeticQuantity.NthValue);
                return true;
            }
            break;

        case NthValue:
            // The NthValue routes mirror those for the first term: from a1 and d, from the m-th
            // term, from S with a1, and from S with d.
            if (ready.contains(ArithmeticQuantity.Difference.ordinal())
                    && ready.contains(ArithmeticQuantity.InitialValue.ordinal())
                    && (ready.contains(ArithmeticQuantity.NthIndex.ordinal()) ||
                    MathUtils.isApproxEqual(difference.getValue(), 0.0))) {
                deriveTermFromDifference(value);
                return true;
            }
            if (ready.contains(ArithmeticQuantity.Difference.ordinal())
                    && ready.contains(ArithmeticQuantity.MthValue.ordinal())
                    && ((ready.contains(ArithmeticQuantity.MthIndex.ordinal())
                    && ready.contains(ArithmeticQuantity.NthIndex.ordinal())) ||
                    MathUtils.isApproxEqual(difference.getValue(), 0.0))) {
                deriveTermFromMthValue(value);
                return true;
            }
            if (ready.contains(ArithmeticQuantity.Sum.ordinal())
                    && ready.contains(ArithmeticQuantity.InitialValue.ordinal())
                    && (ready.contains(ArithmeticQuantity.NthIndex.ordinal()) ||
                    MathUtils.isApproxEqual(sum.getValue(), 0.0))) {
                isFilled(value);
                return true;
            }
            if (ready.contains(ArithmeticQuantity.Sum.ordinal())
                    && ready.contains(ArithmeticQuantity.Difference.ordinal())
                    && (ready.contains(ArithmeticQuantity.NthIndex.ordinal()) ||
                    MathUtils.isApproxEqual(sum.getValue(), 0.0) &&
                            MathUtils.isApproxEqual(difference.getValue(), 0.0))) {
                isDefined(value);
                return true;
            }
            break;

        case MthIndex:
            // MthIndex has one route, which needs d to be non-zero for the division.
            if (ready.contains(ArithmeticQuantity.Difference.ordinal())
                    && ready.contains(ArithmeticQuantity.InitialValue.ordinal())
                    && ready.contains(ArithmeticQuantity.MthValue.ordinal())
                    && !MathUtils.isApproxEqual(difference.getValue(), 0.0)) {
                deriveIndexFromValue(value);
                return true;
            }
            break;

        case MthValue:
            // MthValue can come from a1 and d, or from the n-th term and d; it has no route
            // through the sum.
            if (ready.contains(ArithmeticQuantity.Difference.ordinal())
                    && ready.contains(ArithmeticQuantity.InitialValue.ordinal())
                    && (ready.contains(ArithmeticQuantity.MthIndex.ordinal()) ||
                    MathUtils.isApproxEqual(difference.getValue(), 0.0))) {
                deriveTermFromDifference(value);
                return true;
            }
            if (ready.contains(ArithmeticQuantity.Difference.ordinal())
                    && ready.contains(ArithmeticQuantity.NthValue.ordinal())
                    && ((ready.contains(ArithmeticQuantity.MthIndex.ordinal())
                    && ready.contains(ArithmeticQuantity.NthIndex.ordinal())) ||
                    MathUtils.isApproxEqual(difference.getValue(), 0.0))) {
                deriveTermFromMthValue(value);
                return true;
            }
            break;

        case GeneralFormula:
            // The general formula needs only a1 and d.
            if (ready.contains(ArithmeticQuantity.Difference.ordinal())
                    && ready.contains(ArithmeticQuantity.InitialValue.ordinal())) {
                deriveGeneralFormula();
                return true;
            }
            break;

        default:
            break;
        }
        return false;
    }

    /**
     * Gets a value indicating whether both terms and their indices are given.
     *
     * @return <code>True</code> if both terms and their indices are given; otherwise, <code>false</code>.
     */
    @Override
    public boolean isEnabled() {
        // Checks only activeIds, so derived values do not count; onChanged uses this to gate
        // TwoNumbers mode.
        return activeIds.contains(ArithmeticQuantity.MthIndex.ordinal())
                && activeIds.contains(ArithmeticQuantity.MthValue.ordinal())
                && activeIds.contains(ArithmeticQuantity.NthValue.ordinal())
                && activeIds.contains(ArithmeticQuantity.NthIndex.ordinal());
    }

    /**
     * Calculates the index of the n-th term of the sequence using the sum, the difference and the initial or the n-th
     * value of the sequence, solving a quadratic equation when needed.
     *
     * @param root1 The term whose value is used.
     */
    public void deriveIndexFromRoots(ArithmeticQuantity root1) {
        // The argument selects which known term, a1 or an, feeds the equation, and the result
        // always goes to the NthIndex cell.
        final Expression a = getCellValue(root1.ordinal());
        if (difference == null || a == null || sum == null) {
            return;
        }
        final int id = ArithmeticQuantity.NthIndex.ordinal();
        prepareCalculation(id);
        getCalculationNode(id).addNormalized(new Item(factory.differenceRelation(root1.ordinal())));
        addFormulaInputs(id, new int[]{ArithmeticQuantity.Sum.ordinal(), root1.ordinal(),
                ArithmeticQuantity.Difference.ordinal()});
        getCalculationNode(id).addNormalized(new Item(factory.sumFormulaFull(root1.ordinal(), a, difference, null, sum)));
        Expression result = null;
        // With d ≈ 0 every term equals a, so S = n·a. When a ≈ 0, n stays undetermined and only a
        // 0 = 0 line and a "none" message are added. Otherwise n = S / a; for example S = 12 and a
        // = 3 give 4.
        if (MathUtils.isApproxEqual(difference.getValue(), 0.0)) {
            if (MathUtils.isApproxEqual(a.getValue(), 0.0)) {
                getCalculationNode(id).addNormalized(new Item(factory.formatPair(new String[]{"0"}, new String[]{"0"})));
                final String[] none = {Translator.translate("Brak")};
                getCalculationNode(id).addNormalized(new Item(none));
            } else {
                final Expression2 expression = new Expression2(sum.clone(), Expression2.Operator.Division);
                result = expression;
                expression.addTerm(a.clone());
                result.reset();
            }
        } else {
            // Otherwise the quadratic in n is built, its zero row is added, and its discriminant
            // steps are inserted into this cell's calculation.
            QuadraticSolver solver = buildQuadraticEquation(id, root1, a);
            getCalculationNode(id).addNormalized(solver.getZeroRow());
            addNodeAt(id, solver.getCalculationNode(Parameter.Discriminant.ordinal()), 0);
            addNodeAt(id, solver.getCalculationNode(Parameter.DiscriminantSquareRoot.ordinal()), 0);
            // A negative discriminant leaves result null: only the Root1 node is inserted and no
            // value is stored.
            if (solver.isDiscriminantNegative()) {
                addNodeAt(id, solver.getCalculationNode(Parameter.Root1.ordinal()), 0);
            } else if (solver.isDiscriminantZero()) {
                double root = solver.getRoot1().getValue();
                if (root > 0 && MathUtils.isIntegerValue(root)) {
                    result = solver.getRoot1();
                    addNodeAt(id, solver.getCalculationNode(Parameter.Root0.ordinal()), 0);
                }
            } else {
                // The first root that is a positive integer wins. Example: a1 = 2, d = 2, S = 20
                // give 2n² + 2n − 40 = 0 with roots 4 and −5, so 4 is taken whichever root it is.
                addNodeAt(id, solver.getCalculationNode((Parameter.Root1.ordinal())), 0);
                addNodeAt(id, solver.getCalculationNode(Parameter.Root2.ordinal()), 0);
                double root = solver.getRoot1().getValue();
                if (root > 0 && MathUtils.isIntegerValue(root)) {
                    result = solver.getRoot1();
                } else {
                    root = solver.getRoot2().getValue();
                    if (root > 0 && MathUtils.isIntegerValue(root)) {
                        result = solver.getRoot2();
                    }
                }
            }
        }
        // With no usable root the cell stays unset, but endUpdate still closes the calculation.
        if (result != null) {
            setCellValue(id, result);
            getCalculationNode(id).addNormalized(new Item(factory.resultFormula(id, result), 0, 0,
                    TextStyle.NormalBold));
        }
        endUpdate(id);
    }

    /**
     * Calculates difference of the sequence using the n-th or m-th term of the sequence, its first value and index.
     *
     * @param valueField Index of term to use.
     */
    public void deriveDifferenceFromValue(ArithmeticQuantity valueField) {
        final Expression value = getCellValue(valueField.ordinal());
        final ArithmeticQuantity index = valueField == ArithmeticQuantity.NthValue ? ArithmeticQuantity.NthIndex
                : ArithmeticQuantity.MthIndex;
        final Expression n = getCellValue(index.ordinal());
        // A missing index is accepted only when the term equals a1, which gives d = 0.
        if (value == null || initialValue == null || n == null && !MathUtils.isApproxEqual(initialValue.getValue(),
                value.getValue())) {
            return;
        }
        final int id = ArithmeticQuantity.Difference.ordinal();
        prepareCalculation(id);
        getCalculationNode(id).addNormalized(new Item(factory.valueRelation(valueField.ordinal())));
        addFormulaInputs(id, new int[]{ArithmeticQuantity.InitialValue.ordinal(), valueField.ordinal(),
                index.ordinal()});
        getCalculationNode(id).addNormalized(new Item(factory.differenceFromTerms(valueField.ordinal(),
                value, initialValue, n)));
        Expression result;
        if (n == null) {
            result = new RationalExpr(0);
        } else {
            // Stands for (ak − a1) / (k − 1); a1 = 2, ak = 14, k = 5 gives 12 / 4 = 3. The formula
            // relies on k ≥ 2, which checkCell enforces for index cells.
            final Expression2 expression = new Expression2(Expression2.multiplyTerms(value, Expression2.product(
                            new RationalExpr(-1), initialValue)),
                    Expression2.Operator.Division);
            result = expression;
            expression.addTerm(Expression2.multiplyTerms(n, new RationalExpr(-1)));
            expression.reset();
        }
        setCellValue(id, result);
        getCalculationNode(id).addNormalized(new Item(factory.resultFormula(id, result)));
        endUpdate(id);
    }

    /**
     * Builds quadratic equation with specified parameters.
     *
     * @param id    The ID of output row of the equation.
     * @param a     The term whose value is used in the equation.
     * @param value The value of the term.
     * @return The quadratic equation with specified parameters.
     */
    private QuadraticSolver buildQuadraticEquation(int id, ArithmeticQuantity a, Expression value) {
        // Uses the module's own d and S; checkCell calls the five-argument form directly when the
        // candidate is itself d or S.
        return buildQuadraticEquationFromTerms(id, a, value, difference, sum);
    }

    /**
     * Builds quadratic equation with specified parameters.
     *
     * @param id         The ID of output row of the equation.
     * @param a          The term whose value is used in the equation.
     * @param value      The value of the term.
     * @param difference The difference of the sequence.
     * @param sum        The sum of the sequence.
     * @return The quadratic equation with specified parameters.
     */
    private QuadraticSolver buildQuadraticEquationFromTerms(int id, ArithmeticQuantity a, Expression value,
                                                            Expression difference, Expression sum) {
        // The formatter is configured from the step of the output cell before the coefficients are
        // set.
        final QuadraticSolver solver = new QuadraticSolver(QuadraticSolver.FormType.Standard);
        solver.getFormatter().applyCell(cells.getStep(id));
        // With a1 known, S = n·a1 + n(n − 1)·d/2 rearranges to d·n² + (2a1 − d)·n − 2S = 0, so A =
        // d and B is built from 2a and −d. For any other argument a is the n-th term, and S = n·an
        // − n(n − 1)·d/2 gives −d·n² + (2an + d)·n − 2S = 0.
        if (a == ArithmeticQuantity.InitialValue) {
            solver.setCoefficientA(difference.clone());
            solver.setCoefficientB(Expression2.multiplyTerms(Expression2.product(value, new RationalExpr(2)),
                    Expression2.product(difference, new RationalExpr(-1))));
        } else {
            solver.setCoefficientA(Expression2.product(difference, new RationalExpr(-1)));
            solver.setCoefficientB(Expression2.multiplyTerms(Expression2.product(value, new RationalExpr(2)),
                    difference));
        }
        // The constant −2S is the same in both forms.
        solver.setCoefficientC(Expression2.product(sum, new RationalExpr(-2)));
        return solver;
    }

    /**
     * Calculates the initial value or the n-th value of the sequence using the sum, the number of terms and the other
     * of these two values.
     *
     * @param value The term whose value should be calculated.
     */
    public void isFilled(ArithmeticQuantity value) {
        // Reads the other end term: computing a1 uses an, and computing an uses a1.
        final ArithmeticQuantity index = value == ArithmeticQuantity.InitialValue ? ArithmeticQuantity.NthValue
                : ArithmeticQuantity.InitialValue;
        final Expression a1 = getCellValue(index.ordinal());
        // Without n this proceeds only when S ≈ 0, where the two end terms are opposites.
        if (sum == null || a1 == null || nthIndex == null && !MathUtils.isApproxEqual(sum.getValue(), 0.0)) {
            return;
        }
        final int id = value.ordinal();
        prepareCalculation(id);
        getCalculationNode(id).addNormalized(new Item(factory.ratioRelation(id)));
        addFormulaInputs(id, new int[]{ArithmeticQuantity.Sum.ordinal(), index.ordinal(),
                ArithmeticQuantity.NthIndex.ordinal()});
        getCalculationNode(id).addNormalized(new Item(factory.initialValueFromSum(id, sum, a1, nthIndex)));
        Expression result;
        if (nthIndex == null) {
            result = Expression2.product(a1, new RationalExpr(-1));
        } else {
            // Stands for 2S/n − other; S = 20, n = 4, an = 8 gives 10 − 8 = 2 for a1.
            final Expression2 expression = new Expression2(Expression2.product(sum, new RationalExpr(2)),
                    Expression2.Operator.Division);
            expression.addTerm(nthIndex.clone());
            expression.reset();
            result = Expression2.multiplyTerms(expression, Expression2.product(a1, new RationalExpr(-1)));
        }
        setCellValue(id, result);
        getCalculationNode(id).addNormalized(new Item(factory.resultFormula(id, result)));
        endUpdate(id);
    }

    /**
     * Calculates the initial value or the n-th value of the sequence using the sum, the difference and the number of
     * terms.
     *
     * @param value The term whose value should be calculated.
     */
    public void isDefined(ArithmeticQuantity value) {
        // Without n, a result comes only when S and d are both approximately zero, and that result
        // is 0.
        if (sum == null || difference == null ||
                nthIndex == null && !(MathUtils.isApproxEqual(sum.getValue(), 0.0) &&
                        MathUtils.isApproxEqual(difference.getValue(), 0.0))) {
            return;
        }
        final int id = value.ordinal();
        prepareCalculation(id);
        getCalculationNode(id).addNormalized(new Item(factory.sumFormula()));
        getCalculationNode(id).addNormalized(new Item(factory.differenceRelation(id)));
        getCalculationNode(id).addNormalized(new Item(factory.nthTermRelation(id)));
        addFormulaInputs(id, new int[]{ArithmeticQuantity.Sum.ordinal(), ArithmeticQuantity.Difference.ordinal(),
                ArithmeticQuantity.NthIndex.ordinal()});
        getCalculationNode(id).addNormalized(
                new Item(factory.differenceFormula(id, sum, difference, nthIndex)));
        Expression result;
        if (nthIndex == null) {
            result = new RationalExpr(0);
        } else {
            // Both results start from the mean S/n and move by half the span (n − 1)·d: a1 = S/n −
            // (n − 1)·d/2 and an = S/n + (n − 1)·d/2. Example: S = 20, n = 4, d = 2 give a mean of
            // 5 and a half span of 3, so a1 = 2 and an = 8.
            final Expression2 expression = new Expression2(sum.clone(), Expression2.Operator.Division);
            expression.addTerm(nthIndex.clone());
            expression.reset();
            // The id sets the sign of the half step: −1/2 for the first term and 1/2 for any other
            // id.
            if (id == ArithmeticQuantity.InitialValue.ordinal()) {
                result = Expression2.multiplyTerms(expression, Expression2.product(Expression2.multiplyTerms(nthIndex,
                                new RationalExpr(-1)),
                        Expression2.product(difference, new RationalExpr(-1, 2))));
            } else {
                result = Expression2.multiplyTerms(expression, Expression2.product(Expression2.multiplyTerms(nthIndex,
                                new RationalExpr(-1)),
                        Expression2.product(difference, new RationalExpr(1, 2))));
            }
        }
        setCellValue(id, result);
        getCalculationNode(id).addNormalized(new Item(factory.resultFormula(id, result)));
        endUpdate(id);
    }
}
