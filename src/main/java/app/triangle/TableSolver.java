package app.triangle;

import app.core.ExpressionFormatter;
import app.core.FormattedRow;
import app.core.Report;
import app.core.SolutionSteps;
import app.core.TypedText;
import app.core.expr.Expression;
import app.core.expr.Expression2;
import app.core.expr.Fraction;
import app.core.expr.Item;
import app.core.expr.ItemGroup;
import app.core.expr.MathUtils;
import app.core.expr.Range;
import app.core.expr.RationalExpr;
import app.core.expr.TrigFunction;
import app.i18n.Translator;

import java.util.LinkedHashMap;
import java.util.function.Function;

/**
 * A solver whose cells are held by enum ordinal. Known cells come in through validateCell or
 * setValue; onChanged then asks solveNext for one derived cell at a time, each recorded with its
 * formula, data, substitution and result, until nothing more follows or the target is known. A rule
 * runs only when its cells are in the steps table.
 */
public abstract class TableSolver extends SolverBase {
	protected final Expression[] values;
	/**
	 * The values the figure itself fixes, such as a right angle; clear() puts them back.
	 */
	protected final Expression[] fixed;
	/**
	 * The formula table, which also renders the result rows.
	 */
	protected final ExpressionFormatter table;

	protected TableSolver(int count, SolutionSteps cells, LinkedHashMap<Integer, String> labels, ExpressionFormatter table) {
		this.values = new Expression[count];
		this.fixed = new Expression[count];
		this.cells = cells;
		this.labels = labels;
		this.table = table;
	}

	/**
	 * Derives one more cell and records its steps; false when no rule applies.
	 */
	protected abstract boolean solveNext();

	/**
	 * Narrows range to the values the cell id may take next to the others; every cell is positive
	 * unless a solver says otherwise.
	 */
	protected void bounds(int id, Range range) {
		atLeast(range, 0, true);
	}

	protected void fix(Enum<?> key, Expression value) {
		fixed[key.ordinal()] = value;
		values[key.ordinal()] = value;
	}

	@Override
	public Expression getCellValue(int i) {
		return values[i];
	}

	@Override
	public void setCellValue(int i, Expression x) {
		values[i] = x;
	}

	@Override
	public void clear() {
		System.arraycopy(fixed, 0, values, 0, fixed.length);
		super.clear();
	}

	/**
	 * Derived values go with their steps; the known ones stay.
	 */
	@Override
	public void resetCaches() {
		for (int id : pendingIds)
			if (!activeIds.contains(id))
				values[id] = fixed[id];
		super.resetCaches();
	}

	@Override
	public Report validateCell(int i, Expression x) {
		if (isFilled(x)) {
			recalculateCell(i);
			Report report = evaluateCell(i, x);
			if (report != null && report.hasError())
				return report;
		}
		setValue(i, x);
		return null;
	}

	@Override
	protected Report checkCell(int i, Expression x) {
		Report report = new Report(i, cells.getHints(i));
		Range range = new Range(x.getValue());
		if (Double.isNaN(range.getValue()) || Double.isInfinite(range.getValue())) {
			report.addMessage(new TypedText(TypedText.Status.Error, Translator.translate("Niepoprawna wartość")));
			return report;
		}
		Expression own = values[i];
		values[i] = null;
		bounds(i, range);
		values[i] = own;
		checkBounds(report, range.getMax(), range.hasMax(), range.getMin(), range.hasMin());
		return report;
	}

	@Override
	protected void onChanged() {
		resetCaches();
		// Only the entered cells and those the figure fixes are known: a cell taken out, as a
		// rejected value is, leaves no value for the rules to read.
		for (int i = 0; i < values.length; i++)
			if (!activeIds.contains(i))
				values[i] = fixed[i];
		recalculateAll();
		while (!isTargetKnown() && solveNext()) {
		}
	}

	/**
	 * Every stored value that the figure does not fix becomes an input, and the rest is derived.
	 */
	protected void solveStored() {
		activeIds.clear();
		pendingIds.clear();
		for (int i = 0; i < values.length; i++)
			if (values[i] != null && fixed[i] == null)
				activeIds.add(i);
		onChanged();
	}

	/**
	 * Narrows range to what the cell key may take next to the cells stored in this solver (with
	 * setCellValue or as inputs), after deriving what they give. The limits follow checkBounds: a
	 * lower limit the value breaks goes to max, an upper one to min.
	 */
	public void validate(int key, Expression value, Range range) {
		values[key] = fixed[key];
		solveStored();
		bounds(key, range);
	}

	public void validateInto(int key, Expression value, Range range, Report report) {
		validate(key, value, range);
	}

	public void constrainRange(Enum<?> key, Expression value, Range range) {
		validate(key.ordinal(), value, range);
	}

	public void restrictRange(int key, Expression value, Range range) {
		validate(key, value, range);
	}

	public void narrowBounds(Enum<?> key, Expression value, Range range) {
		validate(key.ordinal(), value, range);
	}

	/**
	 * validate for callers that keep the lowest value allowed in min and the highest in max, each
	 * with its exclusive flag; a limit goes in only when it is tighter than the one held.
	 */
	public void limitRange(int key, Expression value, Range range) {
		Range limits = new Range(range.getValue());
		validate(key, value, limits);
		if (limits.getMax() > -Double.MAX_VALUE && limits.getMax() > range.getMin()) {
			range.setMin(limits.getMax());
			range.setMinExclusive(limits.hasMax());
		}
		if (limits.getMin() < Double.MAX_VALUE && limits.getMin() < range.getMax()) {
			range.setMax(limits.getMin());
			range.setMaxExclusive(limits.hasMin());
		}
	}

	public void limitRangeReversed(Enum<?> key, Expression value, Range range) {
		limitRange(key.ordinal(), value, range);
	}

	public void checkSideRange(Enum<?> key, Expression value, Range range) {
		validate(key.ordinal(), value, range);
	}

	public void checkValueRange(int key, Expression value, Range range) {
		validate(key, value, range);
	}

	/**
	 * The value must be above limit (or not below it when strict is false).
	 */
	protected static void atLeast(Range range, double limit, boolean strict) {
		boolean broken = strict ? MathUtils.isLessOrEqual(range.getValue(), limit) : MathUtils.isLess(range.getValue(), limit);
		if (broken && range.getMax() < limit) {
			range.setMax(limit);
			range.setHasMax(strict);
		}
	}

	/**
	 * The value must be below limit (or not above it when strict is false).
	 */
	protected static void atMost(Range range, double limit, boolean strict) {
		boolean broken = strict ? MathUtils.isGreaterOrApproxEqual(range.getValue(), limit) : MathUtils.isGreater(range.getValue(), limit);
		if (broken && range.getMin() > limit) {
			range.setMin(limit);
			range.setHasMin(strict);
		}
	}

	protected boolean isKnown(Enum<?> key) {
		return values[key.ordinal()] != null;
	}

	protected double value(Enum<?> key) {
		return values[key.ordinal()].getValue();
	}

	/**
	 * A cell the table has and no value yet holds.
	 */
	protected boolean open(Enum<?> key) {
		return cells.hasStep(key.ordinal()) && values[key.ordinal()] == null;
	}

	/**
	 * Cells the table has, each with a value.
	 */
	protected boolean known(Enum<?>... keys) {
		for (Enum<?> key : keys)
			if (!cells.hasStep(key.ordinal()) || values[key.ordinal()] == null)
				return false;
		return true;
	}

	protected Expression v(Enum<?> key) {
		return values[key.ordinal()];
	}

	/**
	 * Records one derived cell: the formula, the data it takes, the formula with the values and the
	 * result.
	 */
	protected boolean derive(Enum<?> key, FormattedRow formula, FormattedRow substituted, Expression value, Enum<?>... inputs) {
		int id = key.ordinal();
		int[] ids = new int[inputs.length];
		for (int i = 0; i < inputs.length; i++)
			ids[i] = inputs[i].ordinal();
		prepareCalculation(id);
		getCalculationNode(id).addNormalized(new Item(formula));
		addFormulaInputs(id, ids);
		getCalculationNode(id).addNormalized(new Item(substituted));
		values[id] = value;
		getCalculationNode(id).addNormalized(new Item(table.formatStep(id, value)));
		endUpdate(id);
		markPending(id);
		return true;
	}

	/**
	 * A cell equal to another one, such as the second leg of an isosceles triangle.
	 */
	protected boolean copy(Enum<?> key, Enum<?> source) {
		if (!open(key) || !known(source))
			return false;
		int id = key.ordinal();
		prepareCalculation(id);
		getCalculationNode(id).addNormalized(new Item(table.formatEquals(id, source.ordinal())));
		values[id] = v(source);
		getCalculationNode(id).addNormalized(new Item(table.formatStep(id, values[id])));
		endUpdate(id);
		markPending(id);
		return true;
	}

	protected static Expression number(long n) {
		return new RationalExpr(n);
	}

	protected static Expression fraction(long numerator, long denominator) {
		return new RationalExpr(numerator, denominator);
	}

	/**
	 * x raised to numerator/denominator: 2/1 squares, 1/2 takes the square root.
	 */
	protected static Expression power(Expression x, long numerator, long denominator) {
		return Expression2.scaleTerm(x, new Fraction(numerator, denominator));
	}

	protected static Expression half(Expression x) {
		return Expression2.product(x, fraction(1, 2));
	}

	protected static Expression trig(TrigFunction.Kind kind, Expression angle) {
		TrigFunction function = new TrigFunction(kind, TrigFunction.toArgument(angle));
		Expression exact = function.exactValue();
		return exact != null ? exact : function;
	}

	/**
	 * An angle in degrees from the value of its sine, cosine or tangent.
	 */
	protected static Expression angle(TrigFunction.Kind kind, double ratio) {
		return angle(RationalExpr.fromDouble(MathUtils.inverseTrig(kind, ratio)));
	}

	/**
	 * An angle in degrees, marked to show as a decimal as the figures' own solvers mark theirs.
	 */
	protected static Expression angle(Expression degrees) {
		degrees.setAngle(true);
		return degrees;
	}

	/**
	 * key = factor · base^exponent, derived either way: key from base with fromBase's formula, or
	 * base back from key with toBase's; a null formula leaves that way out.
	 */
	protected boolean scaled(Enum<?> key, Enum<?> base, Expression factor, long exponent,
			Function<Expression, FormattedRow> fromBase, Function<Expression, FormattedRow> toBase) {
		if (fromBase != null && open(key) && known(base))
			return derive(key, fromBase.apply(null), fromBase.apply(v(base)),
					Expression2.product(factor, exponent == 1 ? v(base) : power(v(base), exponent, 1)), base);
		if (toBase != null && open(base) && known(key)) {
			Expression ratio = Expression2.divide(v(key), factor);
			return derive(base, toBase.apply(null), toBase.apply(v(key)), exponent == 1 ? ratio : power(ratio, 1, exponent), key);
		}
		return false;
	}

	/**
	 * Derives key through the solver of a part of the figure, such as the right triangle a diagonal
	 * cuts off; part maps each cell of this solver to the part's. The part's steps table carries
	 * this solver's symbols, so its first row reads in them.
	 */
	protected boolean deriveFrom(TableSolver part, Enum<?>[] map, Enum<?> key, Enum<?>... inputs) {
		if (!open(key) || !known(inputs))
			return false;
		part.clear();
		part.setTarget(map[key.ordinal()]);
		for (Enum<?> input : inputs)
			part.setCellValue(map[input.ordinal()].ordinal(), v(input));
		part.solveStored();
		int partId = map[key.ordinal()].ordinal();
		if (part.getCellValue(partId) == null)
			return false;
		int id = key.ordinal();
		int[] ids = new int[inputs.length];
		for (int i = 0; i < inputs.length; i++)
			ids[i] = inputs[i].ordinal();
		prepareCalculation(id);
		getCalculationNode(id).addNormalized(part.getStep(partId, 0));
		addFormulaInputs(id, ids);
		values[id] = part.getCellValue(partId);
		addNodeAt(id, part.getStepGroup(partId), 0);
		endUpdate(id);
		markPending(id);
		return true;
	}

	/**
	 * A named group of formula rows, as the formula pages show them.
	 */
	protected static ItemGroup group(String name, FormattedRow... rows) {
		ItemGroup group = new ItemGroup();
		group.setName(Translator.translate(name));
		for (FormattedRow row : rows)
			group.addItem(new Item(row));
		return group;
	}
}
