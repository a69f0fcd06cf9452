package app.numberline;

import app.core.DataSource;
import app.core.Relation;
import app.core.expr.Expression;

/**
 * A sign chart for a solution row: the values where the function is zero (either may be null),
 * the leading coefficient whose sign opens the curve, and the relation whose set is shaded.
 */
public class NumberLineData implements DataSource {
	private final Expression rangeStart;
	private final Expression rangeEnd;
	private final Expression points;
	private final Relation intervals;
	private final String label;

	public NumberLineData(String label, Expression rangeStart, Expression rangeEnd, Expression points, Relation intervals) {
		this.label = label;
		this.rangeStart = rangeStart;
		this.rangeEnd = rangeEnd;
		this.points = points;
		this.intervals = intervals;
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

	public Expression getRangeStart() {
		return rangeStart;
	}

	public Expression getRangeEnd() {
		return rangeEnd;
	}

	public Expression getPoints() {
		return points;
	}

	public Relation getIntervals() {
		return intervals;
	}
}
