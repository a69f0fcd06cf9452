package app.core.expr;

/**
 * An exact rational numerator/denominator on longs, used as the exponent of an expression and as
 * the value of a RationalExpr base. The constructors keep the given terms unreduced; add and
 * multiply reduce their result and answer false, leaving this unchanged, when a long would overflow.
 */
public class Fraction implements Cloneable {
	private long numerator;
	private long denominator;

	public Fraction(long numerator) {
		this(numerator, 1);
	}

	public Fraction(long numerator, long denominator) {
		this.numerator = numerator;
		this.denominator = denominator;
	}

	public long getNumerator() { return numerator; }
	public long getDenominator() { return denominator; }
	public long getAbsNumerator() { return MathUtils.abs(numerator); }
	public void setNumerator(long numerator) { this.numerator = numerator; }
	public void setDenominator(long denominator) { this.denominator = denominator; }

	public double toDouble() {
		return (double) numerator / (double) denominator;
	}

	public double getValue() { return toDouble(); }
	public double doubleValue() { return toDouble(); }

	/**
	 * Lowest terms with the sign on the numerator, e.g. 4/-6 becomes -2/3. A zero denominator is
	 * left as it is.
	 */
	public void reduce() {
		long gcd = MathUtils.abs(MathUtils.gcd(numerator, denominator));
		if (gcd == 0)
			return;
		if (denominator < 0)
			gcd = -gcd;
		numerator /= gcd;
		denominator /= gcd;
	}

	/**
	 * True when reduce would change the terms.
	 */
	public boolean canReduce() {
		return denominator < 0 || (denominator != 0 && MathUtils.abs(MathUtils.gcd(numerator, denominator)) > 1);
	}

	/**
	 * Turns this over in place: n/d becomes d/n, so the sign stays where it was.
	 */
	public void normalize() {
		long n = numerator;
		numerator = denominator;
		denominator = n;
	}

	/**
	 * Divides by the factor, which joins the denominator: 3 scaled by 4 gives 3/4.
	 */
	public void scale(long factor) {
		denominator *= factor;
	}

	/**
	 * Raises both terms to the integer power; a negative power turns the fraction over first.
	 */
	public void pow(long power) {
		if (power < 0) {
			normalize();
			power = -power;
		}
		numerator = MathUtils.powerLong(numerator, power);
		denominator = MathUtils.powerLong(denominator, power);
	}

	public boolean add(Fraction f) {
		long n1 = numerator, d1 = denominator, n2 = f.getNumerator(), d2 = f.getDenominator();
		// Over the least common denominator, so that two typed decimals over 10^12 still add.
		long g = Math.max(1, MathUtils.abs(MathUtils.gcd(d1, d2))), m1 = d2 / g, m2 = d1 / g;
		if (MathUtils.willMultiplyOverflow(n1, m1) || MathUtils.willMultiplyOverflow(n2, m2)
				|| MathUtils.willMultiplyOverflow(d1, m1) || MathUtils.willAddOverflow(n1 * m1, n2 * m2))
			return false;
		numerator = n1 * m1 + n2 * m2;
		denominator = d1 * m1;
		reduce();
		return true;
	}

	public boolean multiply(Fraction f) {
		// Cross-cancelled first, so that a typed decimal's 10^k over one and under the other still multiply.
		long g1 = Math.max(1, MathUtils.abs(MathUtils.gcd(numerator, f.getDenominator())));
		long g2 = Math.max(1, MathUtils.abs(MathUtils.gcd(f.getNumerator(), denominator)));
		long n1 = numerator / g1, d2 = f.getDenominator() / g1, n2 = f.getNumerator() / g2, d1 = denominator / g2;
		if (MathUtils.willMultiplyOverflow(n1, n2) || MathUtils.willMultiplyOverflow(d1, d2))
			return false;
		numerator = n1 * n2;
		denominator = d1 * d2;
		reduce();
		return true;
	}

	public boolean isZero() { return numerator == 0; }
	public boolean isUnit() { return numerator == denominator && denominator != 0; }
	public boolean isWhole() { return denominator == 1; }
	public boolean isUndefined() { return denominator == 0; }

	/**
	 * Equal as numbers, whatever the terms: 2/4 equals 1/2.
	 */
	@Override
	public boolean equals(Object o) {
		if (!(o instanceof Fraction))
			return false;
		Fraction f = (Fraction) o;
		return numerator * f.getDenominator() == f.getNumerator() * denominator;
	}

	@Override
	public Fraction clone() {
		return new Fraction(numerator, denominator);
	}
}
