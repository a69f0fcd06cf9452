package app.core.expr;

import app.core.ColorPalette;

import java.util.ArrayList;

/**
 * sin, cos, tg or ctg of an argument in degrees, raised to a Fraction exponent. reduce pulls out
 * the exact value of a multiple of 30° or 45° and leaves this worth 1, as RationalExpr does with
 * an exact root; arithmetic follows PiConstant.
 */
public class TrigFunction implements Expression, Cloneable {
	public enum Kind { Sin, Cos, Tg, Ctg }

	public static final Kind Sin = Kind.Sin, Cos = Kind.Cos, Tg = Kind.Tg, Ctg = Kind.Ctg;

	private final Kind kind;
	private Expression argument;
	private Fraction exponent = new Fraction(1);
	private boolean approximate;
	private ColorPalette color;

	public TrigFunction(Kind kind, Expression argument) {
		this.kind = kind;
		this.argument = argument;
	}

	/**
	 * Wraps an angle as the argument of a function; the wrapper can be marked for decimal display
	 * without touching the angle.
	 */
	public static Expression2 toArgument(Expression angle) {
		return new Expression2(angle);
	}

	public static Expression2 toExpression2(Expression angle) { return toArgument(angle); }
	public static Expression2 toTerm(Expression angle) { return toArgument(angle); }
	public static Expression2 toAngle(Expression angle) { return toArgument(angle); }
	public static Expression2 fromDegrees(Expression angle) { return toArgument(angle); }
	public static Expression2 asExpression2(Expression angle) { return toArgument(angle); }
	public static Expression2 argumentOf(Expression angle) { return toArgument(angle); }

	public Kind getKind() { return kind; }

	/**
	 * The exact value, or null when the angle is not a whole multiple of 30° or 45°, or the
	 * function is undefined there. This function is left unchanged.
	 */
	public Expression exactValue() {
		return clone().reduce();
	}

	public Expression compute() { return exactValue(); }

	@Override
	public Expression reduce() {
		double degrees = argument.getValue();
		if (!MathUtils.isIntegerValue(degrees))
			return null;
		long d = Math.round(degrees);
		Expression exact;
		switch (kind) {
		case Sin: exact = sine(d); break;
		case Cos: exact = sine(d + 90); break;
		case Tg: exact = tangent(d); break;
		default: exact = tangent(90 - d); break;
		}
		if (exact == null)
			return null;
		if (!exponent.isUnit())
			exact = Expression2.scaleTerm(exact, exponent);
		exponent = new Fraction(0);
		return exact;
	}

	private static Expression sine(long degrees) {
		long d = Math.floorMod(degrees, 360L);
		int sign = d > 180 ? -1 : 1;
		long r = d % 180;
		if (r > 90)
			r = 180 - r;
		if (r == 0) return new RationalExpr(0);
		if (r == 30) return surd(1, 2, sign);
		if (r == 45) return surd(2, 2, sign);
		if (r == 60) return surd(3, 2, sign);
		if (r == 90) return surd(1, 1, sign);
		return null;
	}

	private static Expression tangent(long degrees) {
		long d = Math.floorMod(degrees, 180L);
		int sign = d > 90 ? -1 : 1;
		long r = d > 90 ? 180 - d : d;
		if (r == 0) return new RationalExpr(0);
		if (r == 30) return surd(3, 3, sign);
		if (r == 45) return surd(1, 1, sign);
		if (r == 60) return surd(3, 1, sign);
		return null;
	}

	/**
	 * sign·√radicand / denominator.
	 */
	private static Expression surd(long radicand, long denominator, int sign) {
		if (radicand == 1)
			return new RationalExpr(sign, denominator);
		Expression root = new RationalExpr(new Fraction(radicand), new Fraction(1, 2));
		if (denominator == 1 && sign == 1)
			return root;
		return Expression2.product(new RationalExpr(sign, denominator), root);
	}

	@Override
	public double getValue() {
		double radians = Math.toRadians(argument.getValue());
		double value;
		switch (kind) {
		case Sin: value = Math.sin(radians); break;
		case Cos: value = Math.cos(radians); break;
		case Tg: value = Math.tan(radians); break;
		default: value = 1 / Math.tan(radians); break;
		}
		return MathUtils.power(value, exponent.toDouble());
	}

	@Override
	public ArrayList<String> getTokens() {
		ArrayList<String> tokens = new ArrayList<String>();
		if (approximate) {
			tokens.add(MathUtils.format(getValue()));
		} else {
			String name = kind == Kind.Sin ? ExpressionTags.sinName : kind == Kind.Cos ? ExpressionTags.cosName
					: kind == Kind.Tg ? ExpressionTags.tgName : ExpressionTags.ctgName;
			ArrayList<String> inner = argument.getTokens();
			if (inner.size() > 1) {
				tokens.add(name);
				tokens.add("(");
				tokens.addAll(inner);
				tokens.add(")");
			} else
				// One token, sin8, as a number is: a result line gets its decimal value, sin8 ≈ 0.1392
				tokens.add(name + inner.get(0));
			// A power is of the whole function, (cos105)², not of its argument.
			if (exponent.getNumerator() != 1) {
				tokens.add(0, "(");
				tokens.add(")");
			}
			ExpressionTags.addExponentTokens(this, tokens);
		}
		if (color != null)
			ExpressionTags.addColorTokens(color, tokens);
		return tokens;
	}

	/**
	 * Two functions of one kind and equal argument multiply by adding exponents.
	 */
	@Override
	public Expression multiply(Expression o) {
		return Expression2.leafProduct(this, o, isSameFunction(o));
	}

	@Override
	public Expression add(Expression o) {
		return Expression2.leafSum(this, o, isSameFunction(o) && exponent.equals(o.getFraction()));
	}

	private boolean isSameFunction(Expression o) {
		return o instanceof TrigFunction && ((TrigFunction) o).getKind() == kind
				&& MathUtils.isApproxEqual(((TrigFunction) o).argument.getValue(), argument.getValue());
	}

	@Override
	public Expression multiplyFraction(Fraction f) {
		exponent.multiply(f);
		return null;
	}

	@Override
	public Expression applyOperator(String op, Expression f) {
		argument = argument.applyOperator(op, f);
		return this;
	}

	@Override
	public void normalize() {
		exponent.multiply(new Fraction(-1));
	}

	@Override
	public Expression clone() {
		try {
			TrigFunction t = (TrigFunction) super.clone();
			t.argument = argument.clone();
			t.exponent = exponent.clone();
			return t;
		} catch (CloneNotSupportedException e) {
			return null;
		}
	}

	@Override
	public boolean isNumber() { return exactValue() != null; }
	@Override
	public boolean isSimple() { return MathUtils.isApproxEqual(getValue(), 0); }
	@Override
	public Fraction getFraction() { return exponent; }
	@Override
	public void setFraction(Fraction f) { exponent = f; }
	@Override
	public boolean isApproximate() { return approximate; }
	@Override
	public void setApproximate(boolean b) { approximate = b; }
	@Override
	public void reset() { exponent.reduce(); argument.reset(); }
	@Override
	public void setRoot(ColorPalette c) { color = c; }
}
