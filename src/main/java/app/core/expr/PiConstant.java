package app.core.expr;

import app.core.ColorPalette;

import java.util.ArrayList;

/**
 * The number π raised to a Fraction exponent. Like Variable, arithmetic changes the exponent in
 * place: multiply returns null when this holds the product, add returns null when this holds the
 * sum, and any other result is a new expression.
 */
public class PiConstant implements Expression, Cloneable {
	private Fraction exponent = new Fraction(1);
	private boolean approximate;
	private ColorPalette color;

	@Override
	public double getValue() {
		return MathUtils.power(Math.PI, exponent.toDouble());
	}

	@Override
	public ArrayList<String> getTokens() {
		ArrayList<String> tokens = new ArrayList<String>();
		if (approximate) {
			tokens.add(MathUtils.format(getValue()));
		} else {
			tokens.add(ExpressionTags.pi);
			ExpressionTags.addExponentTokens(this, tokens);
		}
		if (color != null)
			ExpressionTags.addColorTokens(color, tokens);
		return tokens;
	}

	/**
	 * Splits the whole part off an exponent above one: π^(7/2) keeps π^(1/2) and returns π^3 as
	 * the factor to multiply it by. Null when there is nothing to split.
	 */
	@Override
	public Expression reduce() {
		exponent.reduce();
		long n = exponent.getNumerator(), d = exponent.getDenominator();
		if (d <= 1 || MathUtils.abs(n) < d)
			return null;
		PiConstant whole = new PiConstant();
		whole.setFraction(new Fraction(n / d));
		exponent.setNumerator(n % d);
		return whole;
	}

	@Override
	public void normalize() {
		exponent.multiply(new Fraction(-1));
	}

	@Override
	public Expression multiply(Expression o) {
		if (o instanceof Expression2 && ((Expression2) o).getOperator() == Expression2.Operator.Division
				&& ((Expression2) o).termCount() > 0 && o.getFraction().isUnit()) {
			// π joins the numerator of a quotient, where it can cancel: π · S/π gives S.
			Expression2 quotient = (Expression2) o;
			quotient.getTerms().set(0, Expression2.product(quotient.getTerm(0), this));
			quotient.simplify();
			return quotient;
		}
		return Expression2.leafProduct(this, o, o instanceof PiConstant);
	}

	@Override
	public Expression add(Expression o) {
		if (o instanceof Expression2) {
			// Like terms such as π + 3π are found by Expression2's own rules; o then holds the sum.
			Expression sum = o.add(new Expression2(this));
			return sum != null ? sum : o;
		}
		return Expression2.leafSum(this, o, o instanceof PiConstant && exponent.equals(o.getFraction()));
	}

	@Override
	public Expression multiplyFraction(Fraction f) {
		exponent.multiply(f);
		return null;
	}

	@Override
	public Expression applyOperator(String op, Expression f) {
		return this;
	}

	@Override
	public Expression clone() {
		try {
			PiConstant pi = (PiConstant) super.clone();
			pi.setFraction(exponent.clone());
			return pi;
		} catch (CloneNotSupportedException e) {
			return null;
		}
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof PiConstant && exponent.equals(((PiConstant) o).getFraction());
	}

	@Override
	public Fraction getFraction() { return exponent; }
	@Override
	public void setFraction(Fraction f) { exponent = f; }
	@Override
	public boolean isNumber() { return exponent.canReduce(); }
	@Override
	public boolean isSimple() { return false; }
	@Override
	public boolean isApproximate() { return approximate; }
	@Override
	public void setApproximate(boolean b) { approximate = b; }
	@Override
	public void reset() { exponent.reduce(); }
	@Override
	public void setRoot(ColorPalette c) { color = c; }
}
