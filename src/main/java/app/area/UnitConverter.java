package app.area;

import app.circle.ColorPalette;
import app.core.FormulaModel;
import app.core.Report;
import app.core.SolutionSteps;
import app.core.TypedText;
import app.core.expr.Expression;
import app.core.expr.Expression2;
import app.core.expr.MathUtils;
import app.core.expr.Range;
import app.core.expr.RationalExpr;
import app.core.expr.Variable;
import app.i18n.Translator;

import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * Converts one quantity across the units of a category, as SpeedConverter does for speeds. Each
 * cell index is the position of a unit in the list given to the constructor, and each slot of
 * values holds that cell's value, or null while it is unknown.
 */
public class UnitConverter extends FormulaModel {

	/**
	 * One unit: (value + offset) * factor is the value in the category's base unit. Only the
	 * temperature scales have an offset.
	 */
	public static class Unit {
		final String name;
		final String symbol;
		final RationalExpr factor;
		final RationalExpr offset;

		public Unit(String name, String symbol, long numerator, long denominator) {
			this(name, symbol, numerator, denominator, 0L, 1L);
		}

		public Unit(String name, String symbol, long numerator, long denominator, long offsetNumerator, long offsetDenominator) {
			this.name = name;
			this.symbol = symbol;
			this.factor = new RationalExpr(numerator, denominator);
			this.offset = new RationalExpr(offsetNumerator, offsetDenominator);
		}
	}

	private final Unit[] units;
	private final Expression[] values;
	private final String title;

	public UnitConverter(String title, Unit... units) {
		this.title = title;
		this.units = units;
		this.values = new Expression[units.length];
		String[] names = new String[units.length];
		String[] symbols = new String[units.length];
		for (int i = 0; i < units.length; i++) {
			names[i] = units[i].name;
			symbols[i] = units[i].symbol;
		}
		this.cells = createUnitTable(symbols);
		this.labels = createLabels(names);
	}

	/**
	 * One step a unit, keyed by its position, with the unit's symbol as its text.
	 */
	public static SolutionSteps createUnitTable(String[] symbols) {
		SolutionSteps outTable = new SolutionSteps();
		for (int i = 0; i < symbols.length; i++)
			outTable.addStep(i, new String[] {Translator.translate(symbols[i])}, ColorPalette.orangeColor());
		return outTable;
	}

	public static LinkedHashMap<Integer, String> createLabels(String[] names) {
		LinkedHashMap<Integer, String> outMap = new LinkedHashMap<Integer, String>();
		for (int i = 0; i < names.length; i++)
			outMap.put(i, Translator.translate(names[i]));
		return outMap;
	}

	@Override
	public ArrayList<String[]> getCellTexts(int index, boolean copyable) {
		int precision = MathUtils.getPrecision();
		try {
			MathUtils.setPrecision(10);
			return super.getCellTexts(index, true);
		}
		finally {
			MathUtils.setPrecision(precision);
		}
	}

	@Override
	public Expression getCellValue(int index) {
		return values[index];
	}

	@Override
	public void setCellValue(int index, Expression value) {
		values[index] = value;
	}

	/**
	 * Stores the value and fires notifyChange, as the setters of SpeedConverter do; no report is
	 * built.
	 */
	@Override
	public Report validateCell(int index, Expression value) {
		Expression old = values[index];
		values[index] = value;
		notifyChange(index, values[index], old);
		return null;
	}

	@Override
	public void clear() {
		for (int i = 0; i < values.length; i++)
			values[i] = null;
		super.clear();
	}

	/**
	 * An overflowing value is an error. A unit without an offset takes only values above 0; a
	 * temperature takes none below absolute zero, which is the least value of its scale or, where
	 * the scale runs downwards (Delisle), the greatest.
	 */
	@Override
	protected Report checkCell(int index, Expression expression) {
		Report report = new Report(index, cells.getHints(index));
		Range range = new Range(expression.getValue());
		if (MathUtils.isOverflow(range.getValue())) {
			report.addMessage(new TypedText(TypedText.Status.Error, Translator.translate("Niepoprawna wartość")));
			return report;
		}
		Unit unit = units[index];
		double zero = -unit.offset.getValue();
		boolean noOffset = zero == 0;
		if ((range.getValue() - zero) * unit.factor.getValue() < 0 || noOffset && range.getValue() == 0) {
			if (unit.factor.getValue() > 0)
				checkBounds(report, zero, noOffset, Double.MAX_VALUE, false);
			else
				checkBounds(report, -Double.MAX_VALUE, false, zero, false);
		}
		return report;
	}

	/**
	 * Only derived cells are cleared; the entered ones stay, so onChanged can derive the rest again.
	 */
	@Override
	public void resetCaches() {
		for (int id : pendingIds)
			values[id] = null;
		super.resetCaches();
	}

	/**
	 * Fills every unit the user did not enter from the first known one.
	 */
	@Override
	protected void onChanged() {
		recalculateAll();
		ArrayList<Integer> knownIds = (ArrayList<Integer>) activeIds.clone();
		knownIds.addAll((ArrayList<Integer>) pendingIds.clone());
		if (knownIds.isEmpty())
			return;
		int source = knownIds.get(0);
		for (int id = 0; id < units.length; id++) {
			if (!knownIds.contains(id)) {
				values[id] = convert(values[source], units[source], units[id]);
				markPending(id);
			}
		}
	}

	/**
	 * value in from, to base units, then to the unit to. A failed product gives NaN, as in
	 * SpeedConverter. Example: 0 °C is (0 + 273.15) * 1 = 273.15 K, and 273.15 * 9/5 - 459.67 = 32 °F.
	 */
	private static Expression convert(Expression value, Unit from, Unit to) {
		try {
			Expression base = Expression2.safeProduct(Expression2.add(value, from.offset), from.factor);
			Expression result = Expression2.safeProduct(base, new RationalExpr(to.factor.getNumerator().getDenominator(), to.factor.getNumerator().getNumerator()));
			return Expression2.subtract(result, to.offset);
		}
		catch (ArithmeticException ex) {
			return new Variable("NaN");
		}
	}

	@Override
	public String getTitle() {
		return title;
	}
}
