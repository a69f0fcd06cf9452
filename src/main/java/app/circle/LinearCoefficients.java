/*
 * Splits an expression linear in one variable into a multiplier a and an addend b, so the
 * expression reads a·x + b. The constructor calls recalculate, which fills both from baseValue
 * through Expression2 helpers. The setters change a or b, and computeResult rebuilds baseValue
 * from them. getResult gives the root −b/a, and equals and isProportionalTo compare the parts
 * numerically.
 */
package app.circle;

import app.core.expr.Expression;
import app.core.expr.Expression2;
import app.core.expr.MathUtils;
import app.core.expr.RationalExpr;
import app.core.expr.Variable;

/**
 * Klasa służąca do przechowywania danych o procesie rozwiązywania równania lub
 * nierówności liniowej względem x
 */
public class LinearCoefficients {
	private Variable operand;
	private Expression baseValue;
	private Expression multiplier;
	private Expression addend;

	public LinearCoefficients(Expression division, Variable operand) {
		this.baseValue = division;
		this.operand = operand;
		this.recalculate(false);
	}

	public void setMultiplier(Expression multiplier) {
		this.multiplier = multiplier;
	}

	public Expression getMultiplier() {
		return this.multiplier;
	}

	public Expression getBaseValue() {
		return this.baseValue;
	}

	public Expression getAddend() {
		return this.addend;
	}

	/**
	 * Rebuilds baseValue from the parts. A multiplier approximately equal to 1 gives plain x, a
	 * null part is left out, and both null gives 0. For example, multiplier 3 and addend 5 give
	 * the sum of 3·x and 5.
	 */
	public void computeResult() {
		Expression multiplier = this.multiplier;
		Expression division;
		if (multiplier != null) {
			if (MathUtils.isApproxEqual(multiplier.getValue(), 1.0))
				division = this.operand.clone();
			else {
				Expression2 product = new Expression2(this.multiplier.clone(), Expression2.Operator.Multiplication);
				division = product;
				product.addTerm(this.operand.clone());
			}
		} else
			division = null;
		if (this.addend != null) {
			if (division == null)
				division = this.addend.clone();
			else {
				// The term is wrapped in a new Addition node unless it already is one; the addend
				// is added without cloning.
				if (!(division instanceof Expression2) || ((Expression2) division).getOperator() != Expression2.Operator.Addition)
					division = new Expression2(division, Expression2.Operator.Addition);
				((Expression2) division).addTerm(this.addend);
			}
		}
		this.baseValue = division == null ? new RationalExpr(0L) : division;
	}

	@Override
	public boolean equals(Object other) {
		// Equal only when both objects have non-null multipliers and addends and both pairs are
		// approximately equal in value.
		boolean out = other instanceof LinearCoefficients && other != null;
		if (out) {
			LinearCoefficients diff = (LinearCoefficients) other;
			out &= this.multiplier != null && this.addend != null && diff.getMultiplier() != null && diff.getAddend() != null;
			out = out && MathUtils.isApproxEqual(this.multiplier.getValue(), diff.getMultiplier().getValue()) && MathUtils.isApproxEqual(this.addend.getValue(), diff.getAddend().getValue());
		}
		return out;
	}

	// Podział wyrażenia prostego
	public void recalculate(boolean canSimplify) {
		this.multiplier = Expression2.coefficientOf(this.baseValue, this.operand, canSimplify);
		this.addend = Expression2.withoutVariable(this.baseValue, this.operand.getName(), canSimplify);
	}

	public void setAddend(Expression addend) {
		this.addend = addend;
	}

	public Expression getResult() {
		Expression multiplier = this.multiplier;
		// Returns −addend/multiplier only when neither part is simple. It returns zero when the
		// multiplier is not simple but the addend is null or simple, and null otherwise.
		if (multiplier != null && !multiplier.isSimple()) {
			Expression addend = this.addend;
			if (addend != null && !addend.isSimple()) {
				Expression out = Expression2.divide(Expression2.negate(this.addend), this.multiplier.clone());
				out.reset();
				return out;
			}
			return new RationalExpr(0L);
		}
		return null;
	}

	/**
	 * Compares the ratios addend/multiplier. For example, 2x+4 and 3x+6 both give 2, so the result
	 * is true. Two null addends also count as proportional, while one null addend gives false.
	 */
	public boolean isProportionalTo(LinearCoefficients diff) {
		if (this.multiplier != null && diff.getMultiplier() != null) {
			if (this.addend == null && diff.getAddend() == null)
				return true;
			if (this.addend != null && diff.getAddend() != null)
				return MathUtils.isApproxEqual(this.addend.getValue() / this.multiplier.getValue(), diff.getAddend().getValue() / diff.getMultiplier().getValue());
		}
		return false;
	}
}
