package app.numberline;

import app.core.DataSource;
import app.core.Relation;
import app.core.expr.Expression;

/**
 * A sign chart for a solution row: the values where the function is zero (either may be null),
 * the leading coefficient whose sign opens the curve, and the relation whose set is shaded.
 */
public class NumberLineData implements DataSource {
	private final Expression firstRoot;
	private final Expression secondRoot;
	private final Expression leadingCoefficient;
	private final Relation relation;
	private final String label;

	public NumberLineData(String label, Expression firstRoot, Expression secondRoot, Expression leadingCoefficient, Relation relation) {
		this.label = label;
		this.firstRoot = firstRoot;
		this.secondRoot = secondRoot;
		this.leadingCoefficient = leadingCoefficient;
		this.relation = relation;
	}

	@Override
	public String getLabel() {
		return label;
	}

	/**
	 * The label is the whole description under the chart.
	 */
	@Override
	public String getPattern() {
		return label;
	}

	public Expression getFirstRoot() {
		return firstRoot;
	}

	public Expression getSecondRoot() {
		return secondRoot;
	}

	public Expression getLeadingCoefficient() {
		return leadingCoefficient;
	}

	public Relation getRelation() {
		return relation;
	}
}
