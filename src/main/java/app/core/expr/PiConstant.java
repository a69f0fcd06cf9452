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

	@Override
	public String[] toStrings() {
		ArrayList<String> tokens = getTokens();
		return tokens.toArray(new String[tokens.size()]);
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
		if (DimensionKey.isDimension(o) || o.isSimple())
			return o;
		if (MathUtils.isApproxEqual(o.getValue(), 1))
			return null;
		if (o instanceof PiConstant)
			return exponent.add(o.getFraction()) ? null : new RationalExpr();
		Expression2 product = new Expression2(this, Expression2.Operator.Multiplication);
		product.addTerm(o);
		return product;
	}

	@Override
	public Expression add(Expression o) {
		if (DimensionKey.isDimension(o))
			return o;
		if (o.isSimple())
			return null;
		if (o instanceof PiConstant && exponent.equals(o.getFraction())) {
			Expression2 twice = new Expression2(new RationalExpr(2), Expression2.Operator.Multiplication);
			twice.addTerm(this);
			return twice;
		}
		if (o instanceof Expression2) {
			// Like terms such as π + 3π are found by Expression2's own rules.
			Expression2 single = new Expression2(this);
			Expression sum = single.add(o);
			return sum != null ? sum : single;
		}
		Expression2 sum = new Expression2(this, Expression2.Operator.Addition);
		sum.addTerm(o);
		return sum;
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
	public boolean isZero() { return approximate; }
	@Override
	public void setNegative(boolean b) { approximate = b; }
	@Override
	public void reset() { exponent.reduce(); }
	@Override
	public void setRoot(ColorPalette c) { color = c; }
}
