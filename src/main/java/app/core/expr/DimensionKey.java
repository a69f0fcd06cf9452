package app.core.expr;

/**
 * Static checks on expressions: undefined values ("dimensions", which swallow any expression they
 * join), the powers a variable takes, and the decimal display mark (setApproximate / isApproximate) that the
 * sides of one relation share.
 */
public class DimensionKey {

	/**
	 * True for an undefined value: a RationalExpr made without a number, a variable named NaN, or
	 * the group of one such value that simplify leaves of a group holding one.
	 */
	public static boolean isDimension(Expression e) {
		return e instanceof RationalExpr && ((RationalExpr) e).isUndefined() || Variable.isNaN(e)
				|| e instanceof Expression2 && ((Expression2) e).termCount() == 1 && isDimension(((Expression2) e).getTerm(0));
	}

	public static boolean isAbsorbing(Expression e) { return isDimension(e); }

	/**
	 * True when no part of e is undefined.
	 */
	public static boolean isValid(Expression e) {
		return !isDimension(e) && !(e instanceof Expression2 && ((Expression2) e).containsUndefined());
	}

	public static boolean isDimensionless(Expression e) { return isValid(e); }

	public static boolean containsVariable(Expression e, String name) {
		if (e instanceof Variable)
			return ((Variable) e).getName().equals(name);
		if (e instanceof Expression2)
			for (Expression term : ((Expression2) e).getTerms())
				if (containsVariable(term, name))
					return true;
		return false;
	}

	/**
	 * A value that overflows can still be solved for the variable when it holds it.
	 */
	public static boolean isSolvableFor(Expression e, String name) {
		return containsVariable(e, name);
	}

	/**
	 * True when every power the variable takes in e is one of the allowed ones. The power of an
	 * occurrence is its own exponent times those of the groups around it, negated under a divisor,
	 * so in 1/(x+1)^2 x has power -2.
	 */
	public static boolean hasAllowedPowers(Expression e, String name, Fraction... allowed) {
		return powersAllowed(e, name, new Fraction(1), allowed);
	}

	public static boolean isValidPower(Expression e, String name, Fraction... allowed) { return hasAllowedPowers(e, name, allowed); }
	public static boolean isLinear(Expression e, String name, Fraction... allowed) { return hasAllowedPowers(e, name, allowed); }

	private static boolean powersAllowed(Expression e, String name, Fraction outer, Fraction[] allowed) {
		Fraction power = outer.clone();
		if (!power.multiply(e.getFraction()))
			return false;
		if (e instanceof Variable) {
			if (!((Variable) e).getName().equals(name))
				return true;
			for (Fraction f : allowed)
				if (f.equals(power))
					return true;
			return false;
		}
		if (e instanceof Expression2) {
			Expression2 group = (Expression2) e;
			for (int i = 0; i < group.termCount(); i++) {
				Fraction inner = power.clone();
				if (i > 0 && group.getOperator() == Expression2.Operator.Division)
					inner.multiply(new Fraction(-1));
				if (!powersAllowed(group.getTerm(i), name, inner, allowed))
					return false;
			}
		}
		return true;
	}

	/**
	 * Both sides are plain numbers, without a variable.
	 */
	public static boolean haveSameDimension(Expression a, Expression b) {
		return !Expression2.hasVariable(a) && !Expression2.hasVariable(b);
	}

	/**
	 * True when some of the given parts show decimals and some do not; null parts are skipped.
	 */
	public static boolean canNormalize(Expression... parts) {
		boolean decimal = false, exact = false;
		for (Expression part : parts)
			if (part != null) {
				decimal |= part.isApproximate();
				exact |= !part.isApproximate();
			}
		return decimal && exact;
	}

	/**
	 * Once one part shows decimals, all of them do.
	 */
	public static void normalize(Expression... parts) {
		if (canNormalize(parts))
			for (Expression part : parts)
				if (part != null)
					part.setApproximate(true);
	}
}
