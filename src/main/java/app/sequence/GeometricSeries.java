/*
 * Relates the first term a1, ratio q and sum S of a geometric series through S = a1 / (1 − q), and
 * derives whichever one is missing from the other two. Cell ids are SeriesParam ordinals:
 * getCellValue and setCellValue map them onto three fields, and the public setters add a
 * notifyChange call. On each change, onChanged looks for a quantity that is not among the active
 * or pending ids but whose two inputs are. It solves that quantity into a calculation node, using
 * formula rows from SeriesFormulas, and marks it pending; resetCaches later nulls the pending
 * cells. checkCell derives bounds for an entered value from the other stored quantity.
 */
package app.sequence;

import app.core.FormulaModel;
import app.core.Report;
import app.core.SolutionSteps;
import app.core.TypedText;
import app.core.expr.Expression;
import app.core.expr.Expression2;
import app.core.expr.Item;
import app.core.expr.ItemGroup;
import app.core.expr.MathUtils;
import app.core.expr.Range;
import app.core.expr.RationalExpr;
import app.i18n.Translator;

import java.util.ArrayList;
import java.util.LinkedHashMap;

public class GeometricSeries extends FormulaModel
{
    /**
     * Each quantity stays null until it is entered or solved. While a needed field is null, the
     * solve methods return early and checkCell skips its cross-checks.
     */
    private Expression initialValue;
    private Expression ratio;
    private Expression sum;
    /**
     * Built in the two-argument constructor from this model's cells and labels, so the formula
     * rows share the model's step table.
     */
    private SeriesFormulas formulas;

    /**
     * Uses SeriesFormulas.defaultModel() for the step table and, through the one-argument
     * constructor, defaultLabels() for the labels.
     */
    public GeometricSeries()
    {
        this(SeriesFormulas.defaultModel());
    }

    public static String defaultTitle()
    {
        return Translator.translate("Szereg geometryczny");
    }

    /**
     * Needs sum and ratio, and returns without touching the calculation node if either is null.
     * The node receives, in order, the general formula, the input cells, the formula with values
     * substituted and the result row, and endUpdate(id) then closes it. With S = 8 and q = 0.5 the
     * result is 8 · (1 − 0.5) = 4.
     */
    public void solveInitialValue()
    {
        if (sum == null || ratio == null)
            return;

        SeriesParam param = SeriesParam.InitialValue;
        int id = param.ordinal();
        prepareCalculation(id);
        getCalculationNode(id).addNormalized(new Item(formulas.initialValueFormula()));
        addFormulaInputs(id, new int[]{SeriesParam.Sum.ordinal(), SeriesParam.Ratio.ordinal()});
        getCalculationNode(id).addNormalized(new Item(formulas.buildInitialValueFormula(sum, ratio)));

        // a1 = S * (1 - q)
        Expression result = Expression2.product(sum, Expression2.multiplyTerms(new RationalExpr(1),
                Expression2.product(new RationalExpr(-1), ratio)));
        // Writes the field through setCellValue, so unlike setInitialValue no notifyChange is
        // sent.
        setCellValue(id, result);
        getCalculationNode(id).addNormalized(new Item(formulas.resultFormula(id, result)));

        endUpdate(id);
    }

    /**
     * Needs sum and initialValue and builds the node in the same order as solveInitialValue. With
     * S = 8 and a1 = 4 the result is (8 − 4) / 8 = 0.5.
     */
    public void solveRatio()
    {
        if (sum == null || initialValue == null)
            return;

        SeriesParam param = SeriesParam.Ratio;
        int id = param.ordinal();
        prepareCalculation(id);
        getCalculationNode(id).addNormalized(new Item(formulas.ratioFormula()));
        addFormulaInputs(id, new int[]{SeriesParam.Sum.ordinal(), SeriesParam.InitialValue.ordinal()});
        getCalculationNode(id).addNormalized(new Item(formulas.buildRatioFormula(sum, initialValue)));

        // q = (S - a1) / S
        Expression2 result = new  Expression2(Expression2.multiplyTerms(sum, Expression2.product(new RationalExpr(-1), initialValue)), Expression2.Operator.Division);
        // The quotient starts with the numerator sum + (−1)·initialValue and the Division
        // operator. The divisor added here is a clone of sum, not the object already used in the
        // numerator.
        result.addTerm(sum.clone());
        result.reset();
        setCellValue(id, result);
        getCalculationNode(id).addNormalized(new Item(formulas.resultFormula(id, result)));

        endUpdate(id);
    }

    /**
     * Needs initialValue and ratio. With a1 = 4 and q = 0.5 the result is 4 / (1 − 0.5) = 8. This
     * method does not check q itself, so q = 1 would build a division by 1 − 1.
     */
    public void solveSum()
    {
        if (initialValue == null || ratio == null)
            return;

        SeriesParam param = SeriesParam.Sum;
        int id = param.ordinal();
        prepareCalculation(id);
        getCalculationNode(id).addNormalized(new Item(formulas.sumFormula()));
        addFormulaInputs(id, new int[]{SeriesParam.InitialValue.ordinal(), SeriesParam.Ratio.ordinal()});
        getCalculationNode(id).addNormalized(new Item(formulas.buildSumFormula(initialValue, ratio)));

        // S = a1 / (1 - q)
        Expression2 result = new Expression2(initialValue.clone(), Expression2.Operator.Division);
        result.addTerm(Expression2.multiplyTerms(new RationalExpr(1),
                Expression2.product(new RationalExpr(-1), ratio)));
        result.reset();
        setCellValue(id, result);
        getCalculationNode(id).addNormalized(new Item(formulas.resultFormula(id, result)));

        endUpdate(id);
    }

    public Expression getInitialValue()        { return initialValue;  }
    public Expression getRatio()               { return ratio;         }
    public Expression getSum()                 { return sum;           }

    /**
     * Recalculates the cell and then evaluates the candidate; if that report has an error, it is
     * returned and nothing is stored. On success the matching setter stores the expression and
     * fires notifyChange, and the method returns null rather than a report, so null signals
     * acceptance.
     */
    @Override
    public Report validateCell(int id, Expression expression)
    {
        // An id outside SeriesParam's ordinals throws ArrayIndexOutOfBoundsException here, before
        // any recalculation; the same holds in the other id-based methods.
        SeriesParam param = SeriesParam.values()[id];

        recalculateCell(id);

        Report report = evaluateCell(id, expression);
        if (report.hasError())
            return report;

        switch (param)
        {
            case InitialValue:
                setInitialValue(expression);
                break;
            case Ratio:
                setRatio(expression);
                break;
            case Sum:
                setSum(expression);
                break;
        }

        return null;
    }

    @Override
    public Expression getCellValue(int id)
    {
        // Any SeriesParam constant without a case below falls through to the trailing return null.
        SeriesParam param = SeriesParam.values()[id];

        switch (param)
        {
            case InitialValue:
                return getInitialValue();
            case Ratio:
                return getRatio();
            case Sum:
                return getSum();
        }

        return null;
    }

    /**
     * Writes the field without any change notification. The solve methods and resetCaches use this
     * path, while validateCell goes through the notifying setters; constants without a case are
     * ignored.
     */
    @Override
    public void setCellValue(int id, Expression value)
    {
        SeriesParam param = SeriesParam.values()[id];

        switch (param)
        {
            case InitialValue:
                initialValue = value;
                break;
            case Ratio:
                ratio = value;
                break;
            case Sum:
                sum = value;
                break;
        }
    }

    @Override public void clear()
    {
        initialValue      = null;
        ratio             = null;
        sum               = null;
        super.clear();
    }

    /**
     * Builds a report carrying the cell's hints. It returns that report unchanged for null input
     * and with an error for an overflowing value; otherwise it derives bounds and hands them to
     * checkBounds. The other quantity is read from the stored field, not from a value still being
     * entered.
     */
    @Override
    protected Report checkCell(int id, Expression expression)
    {
        SeriesParam param = SeriesParam.values()[id];
        Report report = new Report(id, cells.getHints(id));

        if (expression == null)
            return report;

        // The Range starts from the numeric value, and the cases below only move its min or max
        // and set the matching has-flag.
        Range range = new Range(expression.getValue());

        if (MathUtils.isOverflow(range.getValue()))
        {
            String message = Translator.translate("Niepoprawna wartość");
            report.addMessage(new TypedText(TypedText.Status.Error, message));
            return report;
        }

        double otherValue;
        double halfValue;
        double twiceValue;
        // A zero sum or zero first term adds an error and breaks out of the switch, but
        // checkBounds at the end still runs.
        switch (param)
        {
            case Sum:
                if (MathUtils.isApproxEqual(range.getValue(), 0.0))
                {
                    String message1 = Translator.translate("Wartość musi być różna od %s");
                    String message2 = String.format(message1, 0);
                    report.addMessage(new TypedText(TypedText.Status.Error, message2));
                    break;
                }
                // With a1 known, the bounds come from 0 and a1/2. For a1 = −4, halfValue is −2: a
                // sum at or above −2 gets −2 as its lower bound, replacing the 0 set just before
                // because −2 < 0. For a1 = 6, a sum at or below 3 gets 3 as its upper bound. An a1
                // of exactly 0 takes the non-negative branch.
                if (initialValue != null)
                {
                    otherValue = initialValue.getValue();
                    if (otherValue < 0.0)
                    {
                        if (MathUtils.isGreaterOrApproxEqual(range.getValue(), 0.0) && MathUtils.isGreaterOrApproxEqual(range.getMin(), 0.0))
                        {
                            range.setMin(0.0);
                            range.setHasMin(true);
                        }
                        halfValue = 0.5 * otherValue;
                        if (MathUtils.isGreaterOrApproxEqual(range.getValue(), halfValue) && MathUtils.isGreaterOrApproxEqual(range.getMin(), halfValue))
                        {
                            range.setMin(halfValue);
                            range.setHasMin(true);
                        }
                        break;
                    }
                    if (MathUtils.isLessOrEqual(range.getValue(), 0.0) && MathUtils.isLessOrEqual(range.getMax(), 0.0))
                    {
                        range.setMax(0.0);
                        range.setHasMax(true);
                    }
                    halfValue = 0.5 * otherValue;
                    if (MathUtils.isLessOrEqual(range.getValue(), halfValue) && MathUtils.isLessOrEqual(range.getMax(), halfValue))
                    {
                        range.setMax(halfValue);
                        range.setHasMax(true);
                    }
                }
                break;
            // A ratio at or below −1 gets −1 as its upper bound, and one at or above 1 gets 1 as
            // its lower bound. A value clearly between −1 and 1 fails both tests and gets no
            // bound.
            case Ratio:
                if (MathUtils.isLessOrEqual(range.getValue(), -1.0) && MathUtils.isLessOrEqual(range.getMax(), -1.0))
                {
                    range.setMax(-1.0);
                    range.setHasMax(true);
                }
                if (MathUtils.isGreaterOrApproxEqual(range.getValue(), 1.0) && MathUtils.isGreaterOrApproxEqual(range.getMin(), 1.0))
                {
                    range.setMin(1.0);
                    range.setHasMin(true);
                }
                break;
            case InitialValue:
                if (MathUtils.isApproxEqual(range.getValue(), 0.0))
                {
                    String message3 = Translator.translate("Wartość musi być różna od %s");
                    String message4 = String.format(message3, 0);
                    report.addMessage(new TypedText(TypedText.Status.Error, message4));
                    break;
                }

                // With S known, the bounds come from 0 and 2S. For S = −5, twiceValue is −10: a
                // first term at or above 0 gets lower bound 0, and one at or below −10 gets upper
                // bound −10. For S = 4 the mirror case gives upper bound 0 and lower bound 8.
                if (sum != null)
                {
                    otherValue = sum.getValue();
                    if (otherValue < 0.0)
                    {
                        if (MathUtils.isGreaterOrApproxEqual(range.getValue(), 0.0) && MathUtils.isGreaterOrApproxEqual(range.getMin(), 0.0))
                        {
                            range.setMin(0.0);
                            range.setHasMin(true);
                        }
                        twiceValue = 2.0 * otherValue;
                        if (MathUtils.isLessOrEqual(range.getValue(), twiceValue) && MathUtils.isLessOrEqual(range.getMax(), twiceValue))
                        {
                            range.setMax(twiceValue);
                            range.setHasMax(true);
                        }
                        break;
                    }
                    if (MathUtils.isLessOrEqual(range.getValue(), 0.0) && MathUtils.isLessOrEqual(range.getMax(), 0.0))
                    {
                        range.setMax(0.0);
                        range.setHasMax(true);
                    }
                    twiceValue = 2.0 * otherValue;
                    if (MathUtils.isGreaterOrApproxEqual(range.getValue(), twiceValue) && MathUtils.isGreaterOrApproxEqual(range.getMin(), twiceValue))
                    {
                        range.setMin(twiceValue);
                        range.setHasMin(true);
                    }
                    break;
                }
        }

        checkBounds(report, range.getMax(), range.hasMax(), range.getMin(), range.hasMin());
        return report;
    }

    /**
     * Keeps the old value so that notifyChange receives the id with both the new and the old
     * expression; setRatio and setSum follow the same pattern.
     */
    public void setInitialValue(Expression initialValue)
    {
        Expression oldInitialValue = this.initialValue;
        this.initialValue = initialValue;
        notifyChange(SeriesParam.InitialValue.ordinal(), this.initialValue, oldInitialValue);
    }

    public void setRatio(Expression ratio)
    {
        Expression oldRatio = this.ratio;
        this.ratio = ratio;
        notifyChange(SeriesParam.Ratio.ordinal(), this.ratio, oldRatio);
    }

    public void setSum(Expression sum)
    {
        Expression oldSum = this.sum;
        this.sum = sum;
        notifyChange(SeriesParam.Sum.ordinal(), this.sum, oldSum);
    }

    /**
     * Each cell listed in pendingIds is nulled through setCellValue, so no change notification is
     * sent for it. Cells not in pendingIds keep their values.
     */
    @Override
    public void resetCaches()
    {
        for (int id : pendingIds)
            setCellValue(id, null);
        super.resetCaches();
    }

    @Override
    public String getTitle() { return defaultTitle(); }

    /**
     * Recalculates everything and then gathers the known ids, active plus pending. Each pass tries
     * all three quantities, and canSolve solves any one that is absent from ids while both of its
     * inputs are present. Example: with active ids {Sum, Ratio}, the first pass solves
     * InitialValue and adds it to pendingIds; the second pass finds all three present, so the loop
     * stops.
     */
    @Override
    protected void onChanged()
    {
        recalculateAll();

        // The clone keeps the later addAll calls from growing the model's own activeIds list. The
        // casts are needed because clone() returns Object.
        ArrayList<Integer> ids = (ArrayList<Integer>) activeIds.clone();
        ids.addAll((ArrayList<Integer>) pendingIds.clone());

        boolean hasMoreCalculations;

        do
        {
            hasMoreCalculations = false;

            if (canSolve(SeriesParam.InitialValue, ids))
            {
                pendingIds.add(SeriesParam.InitialValue.ordinal());
                hasMoreCalculations = true;
            }

            if (canSolve(SeriesParam.Ratio, ids))
            {
                pendingIds.add(SeriesParam.Ratio.ordinal());
                hasMoreCalculations = true;
            }

            if (canSolve(SeriesParam.Sum, ids))
            {
                pendingIds.add(SeriesParam.Sum.ordinal());
                hasMoreCalculations = true;
            }

            // Solved ids join ids only after a full pass, so a value solved in this pass cannot
            // feed another canSolve in the same pass. Because each quantity needs the other two,
            // at most one can be solved, and the following pass solves nothing, which ends the
            // loop.
            ids.addAll((ArrayList<Integer>) pendingIds.clone());

        }
        while (hasMoreCalculations);
    }

    /**
     * Returns one group with the three symbolic formulas, sum first; only the sum item gets the
     * extra argument 1.
     */
    @Override
    public ArrayList<ItemGroup> getExtraNodes()
    {
        ArrayList<ItemGroup> nodes = new ArrayList<>();

        ItemGroup node = new ItemGroup();
        node.setName(Translator.translate("Wzory"));
        node.addItem(new Item(formulas.sumFormula(), 1));
        node.addItem(new Item(formulas.initialValueFormula()));
        node.addItem(new Item(formulas.ratioFormula()));
        nodes.add(node);

        return nodes;
    }

    public GeometricSeries(SolutionSteps cells)
    {
        this(cells, SeriesFormulas.defaultLabels());
    }

    /**
     * cells and labels are assigned before SeriesFormulas is built, since formulas is constructed
     * from this.cells and this.labels.
     */
    public GeometricSeries(SolutionSteps cells, LinkedHashMap<Integer, String> labels)
    {
        this.cells = cells;
        this.labels = labels;
        formulas = new SeriesFormulas(this.cells, this.labels);
    }

    /**
     * Returns false when param is already in ids. Otherwise, if both other ids are present, it
     * runs the matching solve method as a side effect and returns true. Availability is decided
     * from the ids list, not from the fields, so a field that is still null is caught only by the
     * solve method's own guard.
     */
    private boolean canSolve(SeriesParam param, ArrayList<Integer> ids)
    {
        if (ids.contains(param.ordinal()))
            return false;

        switch (param)
        {
            case InitialValue:
                if (ids.contains(SeriesParam.Sum.ordinal()) && ids.contains(SeriesParam.Ratio.ordinal()))
                {
                    solveInitialValue();
                    return true;
                }
                break;
            case Sum:
                if (ids.contains(SeriesParam.InitialValue.ordinal()) && ids.contains(SeriesParam.Ratio.ordinal()))
                {
                    solveSum();
                    return true;
                }
                break;
            case Ratio:
                if (ids.contains(SeriesParam.Sum.ordinal()) && ids.contains(SeriesParam.InitialValue.ordinal()))
                {
                    solveRatio();
                    return true;
                }
                break;
        }

        return false;
    }
}
