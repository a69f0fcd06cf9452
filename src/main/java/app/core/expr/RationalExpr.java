/*
 * Models a number as a rational base raised to a rational exponent, such as 2^(1/2), plus an
 * undefined state that evaluates to NaN. Simplification works in place. canCancel, run through
 * reset, reduces both fractions, applies integer exponents and takes exact roots. reduce then
 * pulls a whole or fractional factor out of a root, returns it as a separate expression, and
 * leaves the rest in this object. multiply and add combine with other expressions by mutating this
 * object or the argument, and return null, the undefined value, or a new product or sum. getTokens
 * and toString render the value, either exactly or as a decimal.
 */
package app.core.expr;

import java.util.ArrayList;
import app.core.ColorPalette;
import app.core.expr.Expression2.Operator;

public class RationalExpr implements Cloneable, Expression {

	/**
	 * When set, the other fields may be null because the no-argument constructor leaves them
	 * unset, so every method checks this flag before touching them.
	 */
	private boolean undefined = false;
	/**
	 * Set through setApproximate; it makes getTokens print the formatted decimal value instead of
	 * an exact fraction with exponent tokens.
	 */
	private boolean approximate;
	private Fraction denominator; // exponent applied to the numerator
	
	/**
	 * The base; the represented value is this fraction raised to the exponent held in denominator.
	 */
	private Fraction numerator;
	/**
	 * Palette passed to ExpressionTags.addColorTokens when tokens are built; null means no color
	 * tokens are added.
	 */
	private ColorPalette parent;
	
	/**
	 * Return null to not modify result, return new expression object if result is to be changed. 
	 */
	@Override
	public Expression reduce() {
		if(undefined) {
			return null;
		} else {
			RationalExpr expr;
			// exp collects the factor moved out in front of the root; a final value of 1 means
			// nothing was pulled out.
			Fraction exp = new Fraction(1);
			// reset simplifies in place first, so the later steps see reduced fractions and an
			// integer exponent already applied wherever it fit in range.
			reset();
			// A non-unit exponent numerator is folded into the base so that only a pure n-th root
			// remains; on overflow, null is returned and the exponent is left untouched.
			if(denominator.getNumerator() != 1) {
				if(MathUtils.isOverflow(MathUtils.power(Math.max(numerator.getAbsNumerator(), MathUtils.abs(numerator.getDenominator())), (double)denominator.getNumerator()))) {
					return null;
				}
				numerator.pow(denominator.getNumerator());
				denominator.setNumerator(1);
			}
			if(denominator.getDenominator() > 1) {
				// A fractional base a/d is rationalized, since (a/d)^(1/n) equals
				// (a·d^(n-1))^(1/n) / d; d moves into exp's denominator and the base becomes
				// whole. Example: (1/2)^(1/2) becomes 2^(1/2) with exp = 1/2.
				if(numerator.getDenominator() > 1) {
					if(MathUtils.isOverflow(numerator.getNumerator() * 
							MathUtils.power(numerator.getDenominator(), (double)(denominator.getDenominator() - 1)))) {
						return null;
					}
					exp.setDenominator(numerator.getDenominator());
					numerator.setNumerator(numerator.getNumerator() * MathUtils.powerLong(numerator.getDenominator(), denominator.getDenominator() - 1));
					numerator.setDenominator(1);
				}
				
				// When the whole base is a perfect n-th power, the root moves into exp and the
				// base becomes 1; for example, 27 under a cube root gives exp 3.
				double root = MathUtils.power(numerator.getNumerator(), 1.0/(double)denominator.getDenominator());
				if(MathUtils.isIntegerValue(root)) {
					exp.setNumerator(Math.round(root));
					numerator.setNumerator(1);
				} else if(denominator.getDenominator() <= 128) {
					long num = numerator.getNumerator();
					double limit = MathUtils.powerLong((long)2, denominator.getDenominator());
					// The search stops once num/i drops below 2^n, because the only whole n-th
					// power below 2^n is 1. The overflow test skips the search for exponents too
					// large for that bound.
					if(!MathUtils.isOverflow(limit)) {
						// loop until we reach 10,000, the quotient drops below the limit,
						// or a factor of the numerator leaves a perfect n-th power
						int j = num % 2 == 0 ? 1 : 2;
						// Odd bases can have no even divisor, so they start at 3 and step by 2;
						// even bases try every i from 2.
						int i  = num % 2 == 0 ? 2 : 3;
						double exp2 = (double)denominator.getDenominator();
						boolean success = true;
						// The loop ends at the first i whose quotient falls below the limit, or at
						// the first divisor whose quotient is a perfect n-th power, since both
						// paths reach success = false. Example: for 72 under a square root, i = 2
						// gives 36 with root 6, so exp = 6 and the base becomes 2.
						for(; success && i <= 10000; i += j) {
							double rat = ((double)num / (double)i);
							if(rat >= limit) {
								if((num % i) != 0) {
									continue;
								}
								double rhs = MathUtils.power(rat, 1.0 / exp2);
								// if the n-th root is an integer, keep the factor in the numerator,
								// and multiply the root into the constant.
								double off = Math.rint(rhs);
								if(!MathUtils.isApproxEqual(off, rhs)) {
									continue;
								}
								exp.setNumerator(Math.round(rhs));
								numerator.setNumerator((long)i);
							}
							success = false;
						}
					}
				}
				
				// simplify 1^n to 1
				exp.reduce();
				if((numerator.getNumerator() == 1) && (numerator.getDenominator() == 1)) {
					denominator.setNumerator((long) 1);
					denominator.setDenominator(1);
				}
				// An odd root of -b equals minus the root of b, so the sign flips on both exp and
				// the base, leaving the base positive.
				if(numerator.getNumerator() < 0 && (denominator.getDenominator() % 2 == 1)) {
					exp.multiply(new Fraction(-1));
					numerator.multiply(new Fraction(-1));
				}
			}
			
			// null tells the caller that this object alone still holds the whole value; otherwise
			// the caller multiplies the returned factor by what remains in this object.
			if(MathUtils.isApproxEqual(exp.getValue(), 1.0)) {
				expr = null;
			} else {
				expr = new RationalExpr(exp);
			}
			
			return expr;
		}
	}

	@Override
	public void normalize() {
		if(!undefined) {
			numerator.normalize();
		}
	}
	
	/**
	 * Compares computed double values with ==, not the stored fractions, so two different forms of
	 * a number count as equal whenever their doubles are identical.
	 */
	@Override
	public boolean equals(Object object) {
		if(object instanceof RationalExpr) {
			return getValue() == ((RationalExpr)object).getValue();
		}
		return false;
	}

	/**
	 * Returns the exponent, which is stored in the field named denominator, not the denominator of
	 * the base.
	 */
	@Override
	public Fraction getFraction() {
		return denominator;
	}

	/**
	 * canCancel in check mode changes nothing; it only answers whether a simplification step
	 * applies.
	 */
	@Override
	public boolean isNumber() {
		return canCancel(true);
	}

	/**
	 * Example: base -8 with exponent 2/3 has an even exponent numerator, so the sign is +1 and the
	 * result is 8^(2/3) = 4; with exponent 1/3 the result is -2.
	 */
	@Override
	public double getValue() {
		if(!undefined) {
			// An odd root of a negative base is real: the root of its absolute value, approximate for an odd power.
			if(numerator.getValue() < 0 && denominator.getDenominator() % 2 != 0) {
				return (denominator.getNumerator() % 2 == 0 ? 1 : -1) * MathUtils.power(-numerator.getValue(), denominator.getValue());
			}
			return MathUtils.power(numerator.getValue(), denominator.getValue());
		}
		return Double.NaN;
	}

	@Override
	public boolean isSimple() {
		// The value 0: a zero base under a positive exponent.
		return !undefined && numerator.isZero() && denominator.toDouble() > 0;
	}
	
	/**
	 * Digits come from the absolute values of the base numerator and denominator, and the sign
	 * becomes a separate leading "-" token. Example: base -3/4 with an unapplied exponent 2/1
	 * yields "(", "-", fraction tag, counter tag, "3", counter end tag, denominator tag, "4",
	 * denominator end tag, fraction end tag, ")" and then the exponent tokens.
	 */
	@Override
	public ArrayList<String> getTokens() {

		ArrayList<String> tokens = new ArrayList<String>();
		
		if(undefined) {
			tokens.add("NaN");
		} else {
			
			if(!approximate) {
				tokens.add(Long.toString(MathUtils.abs(numerator.getNumerator())));
				if(numerator.getDenominator() != 1) {
					tokens.add(0,ExpressionTags.counterTag);
					tokens.add(ExpressionTags.counterEndTag);
					tokens.add(ExpressionTags.denominatorTag);
					tokens.add(Long.toString(MathUtils.abs(numerator.getDenominator())));
					tokens.add(ExpressionTags.denominatorEndTag);
					tokens.add(0,ExpressionTags.fractionTag);
					tokens.add(ExpressionTags.fractionEndTag);
				}
				if(numerator.getValue() < 0) {
					tokens.add(0,"-");
				}
				// Parentheses are added only when a negative or fractional base carries an
				// exponent numerator other than 1, so the exponent binds to the whole base.
				if((numerator.getValue() < 0 || numerator.getDenominator() != 1) && denominator.getNumerator() != 1) {
					tokens.add(0,"(");
					tokens.add(")");
				}
				ExpressionTags.addExponentTokens(this, tokens);
			} else {
				// The approximate form prints the formatted value, with a leading minus split into its
				// own token.
				final String s = toString();
				tokens.add(s);
				if(tokens.get(0).startsWith("-")) {
					tokens.set(0, tokens.get(0).replaceFirst("-", ""));
					tokens.add(0,"-");
				}
			}
			
			// Color tokens are added in both the exact and the approximate forms, but never to the
			// NaN token.
			if(parent != null) {
				ExpressionTags.addColorTokens(parent, tokens);
			}
		}
		
		return tokens;
	}
	
	/**
	 * Keeps the given Fraction objects by reference, so in-place simplification of this object
	 * also changes the caller's fractions.
	 */
	public RationalExpr(Fraction numerator, Fraction denominator) {
		this.numerator = numerator;
		this.denominator = denominator;
	}
	
	public RationalExpr(Fraction numer) {
		this(numer, new Fraction(1));
	}
	
	public RationalExpr(long integer) {
		this(new Fraction(integer));
	}
	
	public RationalExpr(long n, long d) {
		this(new Fraction(n,d));
	}
	

	/**
	 * Creates the undefined value; numerator and denominator stay null.
	 */
	public RationalExpr() {
		undefined = true;
	}
	

	public Fraction getNumerator() {
		return numerator;
	}
	
	public boolean isUndefined() {
		return undefined;
	}
	
	/**
	 * The exact digits of the base numerator are printed only for a whole base under a unit
	 * exponent; any other case prints MathUtils.format of the double value, which is NaN when
	 * undefined.
	 */
	@Override
	public String toString() {
		// if denominator is root or fractional base
		String value;
		if(undefined || getNumerator().getDenominator() != 1 || !getFraction().isUnit()) {
			value = MathUtils.format(getValue());
		} else {
			value = Long.toString(getNumerator().getNumerator());
		}
		return value;
	}
	
	/**
	 * Simplifies numerator and exponent if possible; when need is set, only reports
	 * whether a simplification is possible.
	 */
	private boolean canCancel(boolean need) {
		if(!undefined) {
			if(numerator.canReduce()) {
				// In check mode, a reducible base answers !approximate rather than true.
				if(need) return !approximate;
				numerator.reduce();
			}
			if(denominator.canReduce()) {
				if(need) return true;
				denominator.reduce();
			}
			// An integer exponent is applied to the base, and the exponent is reset to 1, unless the
			// power would leave long range; then it stays a power.
			if(denominator.getNumerator() != 1 && denominator.getDenominator() == 1
					&& !MathUtils.isOverflow(MathUtils.power(Math.max(numerator.getAbsNumerator(),
							MathUtils.abs(numerator.getDenominator())), MathUtils.abs(denominator.getNumerator())))) {
				if(need) return true;
				numerator.pow(denominator.getNumerator());
				denominator.setNumerator(1);
			} else if(denominator.getDenominator() > 1) {
				// The trial power and roots run on a clone, so this object changes only when both
				// roots come out whole.
				RationalExpr rational = (RationalExpr) clone();

				if(rational.getFraction().getNumerator() != 1) {
					rational.getNumerator().pow(rational.getFraction().getNumerator());
				}
				
				// see if root of numerator is an integer
				double rootVal = MathUtils.power(rational.getNumerator().getNumerator(), (double)(1.0 / rational.getFraction().getDenominator()));
				// The base numerator and denominator must both have whole n-th roots. Example: for
				// 8^(2/3), the clone's base becomes 64, its cube root is 4 and the denominator
				// stays 1, so this becomes 4 with exponent 1.
				if(MathUtils.isIntegerValue(rootVal)) {
					
					double exp = MathUtils.power(rational.getNumerator().getDenominator(), (double)(1.0 / rational.getFraction().getDenominator()));
					if(MathUtils.isIntegerValue(exp)) {
						if(need) return true;
						// convert numerator to a number
						numerator.setDenominator(Math.round(exp));
						numerator.setNumerator(Math.round(rootVal));
						// reset exponent to integer 1
						denominator.setNumerator((long) 1);
						denominator.setDenominator(1);
					}
				}
			}
		}
		return false;
	}

	@Override
	public void setApproximate(boolean approximate) {
		this.approximate = approximate;
	}
	
	@Override
	public String[] toStrings() {
		ArrayList<String> tokens = getTokens();
		String[] strings = new String[tokens.size()];
		tokens.toArray(strings);
		return strings;
	}

	/**
	 * Both fractions are deep-copied because canCancel, reduce and multiply mutate them in place;
	 * the undefined value has no fractions to copy.
	 */
	@Override
	public Expression clone() {
		try {
			RationalExpr expr = (RationalExpr) super.clone();
			if(!undefined) {
				expr.setNumerator(numerator.clone());
				expr.setFraction(denominator.clone());
			}
			return expr;
		} catch (CloneNotSupportedException e) {
			System.out.println("Cloning not allowed.");
			return null;
		}
	}

	@Override
	public void setFraction(Fraction fraction) {
		denominator = fraction;
	}

	@Override
	public boolean isApproximate() {
		return approximate;
	}

	public void setNumerator(Fraction numer) {
		this.numerator = numer;
	}
	
	@Override
	public void setRoot(ColorPalette parentPalette) {
		parent = parentPalette;
	}

	/**
	 * Applies every simplification canCancel can make, mutating this object.
	 */
	@Override
	public void reset() {
		canCancel(false);
	}

	/**
	 * Returns this unchanged when this is undefined. Returns null when inExpr is 1 or this is 0,
	 * and when rational combining leaves the whole product in this object. Otherwise the returned
	 * expression is the product, which may be inExpr after it was changed in place.
	 */
	@Override
	public Expression multiply(Expression inExpr) {
		if(!undefined) {
			boolean isRational = inExpr instanceof RationalExpr;
			if(isRational && ((RationalExpr)inExpr).isUndefined()) {
				return inExpr;
			}
			
			// Nothing combines when the other side is 1 or this is 0; null is returned.
			if(MathUtils.isApproxEqual(inExpr.getValue(), 1.0) || isSimple()) {
				
				return null;
				
			} else if(!MathUtils.isApproxEqual(getValue(), 1.0) && !inExpr.isSimple()) {
			
				// Same base and same exponent adds the exponents; same exponent alone multiplies
				// the bases; same base alone adds the exponents. Example: 2^(1/2) times 8^(1/2)
				// gives base 16 under exponent 1/2, which the reset inside reduce turns into 4
				// with exponent 1.
				if(isRational) {
					RationalExpr expr = (RationalExpr) inExpr;
					boolean combined = true;
					if(denominator.equals(expr.getFraction()) && 
							numerator.equals(expr.getNumerator())) {
						// A false return from the Fraction arithmetic, here and below, ends in the
						// undefined value.
						if(!denominator.add(expr.getFraction())) {
							return new RationalExpr();
						}
					} else if(denominator.equals(expr.getFraction())) {
						// With equal exponents the bases multiply: a^n with b^n becomes (a·b)^n.
						// approximate is raised when an approximate fractional base joins an integer one,
						// and cleared once the product base is an integer.
						if(expr.isApproximate() && expr.getNumerator().getDenominator() != 1 && !approximate && numerator.getDenominator() == 1) {
							approximate = true;
						}
						if(!numerator.multiply(expr.getNumerator())) {
							return new RationalExpr();
						}
						if(numerator.getDenominator() == 1 && approximate) {
							approximate = false;
						}
					} else if(numerator.equals(expr.getNumerator())) {
						if(!denominator.add(expr.getFraction())) {
							return new RationalExpr();
						}
					} else {
						combined = false;
					}
					// If reduce pulls a factor out of a root and the remainder in this object is
					// 1, that factor alone is the product; otherwise a two-term product is built.
					// null means this object now holds the whole product.
					if(combined) {
						Expression2 result = null;
						Expression red = reduce();
						if(red != null) {
							
							if(MathUtils.isApproxEqual(getValue(), 1.0)) {
								return red;
							}
							result = new Expression2(red, Expression2.Operator.Multiplication);
							result.addTerm(this);
						}
						return result;
					}
					Expression2 result = new Expression2(this, Expression2.Operator.Multiplication);
					result.addTerm(inExpr);
					return result;
				}
				
				// TrigFunction, PiConstant and Variable skip this branch; further down, they are
				// asked to do the combining themselves.
				if(!(inExpr instanceof TrigFunction) && !(inExpr instanceof PiConstant) && 
						!(inExpr instanceof Variable)) {
					if(inExpr instanceof Expression2) {
						// An Expression2 whose exponent differs from this one's and is not 1
						// cannot take this factor inside, so a plain two-term product is built.
						if(!denominator.equals(inExpr.getFraction()) && !MathUtils.isApproxEqual(inExpr.getFraction().getValue(), 1.0)) {
							Expression2 result = new Expression2(this, Expression2.Operator.Multiplication);
							result.addTerm(inExpr);
							return result;
						}
						Expression2 expr = ((Expression2)inExpr);
						// A product, or a one-term expression turned into a product, takes a clone
						// of this as a new factor. When the exponents match, the clone's exponent
						// is set to 1 because the shared exponent already sits on expr. This
						// object's base is then set to 1, so its value is no longer carried twice.
						if(expr.getOperator() == Operator.Multiplication || expr.termCount() < 2) {
							if(expr.termCount() < 2) {
								expr.setOperator(Operator.Multiplication);
							}
							Expression tmp = clone();
							if(denominator.equals(inExpr.getFraction())) {
								tmp.setFraction(new Fraction(1));
							}
							expr.addTerm(tmp);
							expr.reset();
							numerator.setNumerator(1);
							numerator.setDenominator(1);
							return expr;
						}
						// For a quotient, only the first term is multiplied by a clone of this,
						// and it is replaced when the result is new and not 1. If the result is
						// just a plain two-term product of top and the clone, nothing combined and
						// expr is not reset.
						if(expr.getOperator() == Operator.Division) {
							if(expr.termCount() == 0) {
								expr.addTerm(clone());
								expr.reset();
								numerator.setNumerator(1);
								numerator.setDenominator(1);
								return expr;
							}
							boolean addTerm = true;
							Expression top = expr.getTerm(0);
							Expression bot = clone();
							Expression red = top.multiply(bot);
							if(red != null) {
								
								if(MathUtils.isApproxEqual(top.getValue(), 1.0)) {
									// if top is 1 and result is not 1, add red to expr
									if(!MathUtils.isApproxEqual(red.getValue(), 1.0)) {
										expr.getTerms().set(0,red);
									}
								} else if(!MathUtils.isApproxEqual(red.getValue(), 1.0) && red != top) {
									// replace old term
									expr.getTerms().set(0,red);
								}
								
								if(red instanceof Expression2) {
									Expression2 mul = (Expression2) red;
									if(mul.getOperator() == Operator.Multiplication && mul.termCount() == 2 && 
											((mul.getTerm(0) == top && mul.getTerm(1) == bot) ||
											(mul.getTerm(0) == bot && mul.getTerm(1) == top))) {
										addTerm = false;
									}
								}
							}
							if(addTerm) {
								expr.reset();
							}
							return expr;
						}
						// When expr's exponent is 1 or equals this one's, a clone of this is
						// multiplied into each term. With equal exponents, both exponents are set
						// to 1 during the loop so that only the bases multiply, and the stored
						// exponent is then put back on expr.
						double exp = expr.getFraction().getValue();
						boolean needsExpr = MathUtils.isApproxEqual(denominator.getValue(), exp);
						if(MathUtils.isApproxEqual(exp, 1.0) || needsExpr) {
							// simplify each term in the expression based on base
							Fraction stored = expr.getFraction().clone();
							if(needsExpr) {
								setFraction(new Fraction(1));
								expr.setFraction(new Fraction(1));
							}

							for(int i = 0; i < expr.termCount(); i++) {
								Expression top = expr.getTerm(i);
								Expression red = top.multiply(clone());
								if(red == null) {
									continue;
								}
								if(MathUtils.isApproxEqual(top.getValue(), 1.0)) {
									if(!MathUtils.isApproxEqual(red.getValue(), 1.0)) {
										expr.getTerms().set(i, red);
									}
								} else if(!MathUtils.isApproxEqual(red.getValue(), 1.0) && red != top) {
									expr.getTerms().set(i, red);
								}
							}

							expr.setFraction(stored);
							expr.reset();
							return expr;
						}
						// A multi-term expr with a different exponent is kept whole inside a new
						// product.
						if(expr.termCount() != 1) {
							Expression2 result = new Expression2(this, Expression2.Operator.Multiplication);
							result.addTerm(inExpr);
							return result;
						}
						// The single term absorbs expr's exponent into its own, so expr's exponent
						// can become 1 before the term is multiplied by a clone of this.
						if(!MathUtils.isApproxEqual(exp, 1.0)) {
							if(!expr.getTerm(0).getFraction().multiply(expr.getFraction())) {
								return new RationalExpr();
							}
							expr.setFraction(new Fraction(1));
						}
						// simplify the single term based on base
						Expression top = expr.getTerm(0);
						Expression red = top.multiply(clone());
						if(red != null) {

							if(MathUtils.isApproxEqual(top.getValue(), 1.0)) {
								if(!MathUtils.isApproxEqual(red.getValue(), 1.0)) {
									expr.getTerms().set(0, red);
								}
							} else if(!MathUtils.isApproxEqual(red.getValue(), 1.0) && red != top) {
								expr.getTerms().set(0, red);
							}
						}
					}
					return inExpr;
				}
				
				// let the other term combine with this one first
				Expression red = inExpr.multiply(this);
				// A new object from that call replaces inExpr; getting this object back yields
				// null; otherwise inExpr is returned as it is.
				if(red != null && red != inExpr && red != this) {
					inExpr = red;
				} else if(red == this) {
					inExpr = null;
				}
				return inExpr;
			}
			
			// Reached when this is 1 or inExpr is 0; nothing is multiplied, and only a
			// trigonometric or rational inExpr gets a chance to simplify itself.
			if(inExpr instanceof TrigFunction) {
				Expression red = inExpr.reduce();
				if(red != null) {
					return red;
				}
			} else if(isRational) {
				Expression red = inExpr.reduce();
				if(red != null) {
					if(MathUtils.isApproxEqual(inExpr.getValue(), 1.0)) {
						return red;
					}
					Expression2 result = new Expression2(red, Expression2.Operator.Multiplication);
					result.addTerm(inExpr);
					return result;
				}
			}
			return inExpr;
		}
		return this;
	}

	/**
	 * Scales the exponent in place, for example 2^(1/2) by 2 gives 2^1, then returns whatever
	 * factor reduce pulls out, or null if none. A failed multiply or an overflowing value gives
	 * the undefined value.
	 */
	@Override
	public Expression multiplyFraction(Fraction expr2) {

		if(!undefined) {
			if(denominator.multiply(expr2) && !MathUtils.isOverflow(getValue())) {
				return reduce();
			}
			return new RationalExpr();
		}
		return null;
	}

	@Override
	public Expression add(Expression expr) {
		if(!undefined) {
			if(DimensionKey.isDimension(expr)) {
				return expr;
			}
			if(expr instanceof RationalExpr) {
				RationalExpr rational = (RationalExpr) expr;
				// Bases are added exactly only when both exponents are 1; null then means the sum
				// now lives in this object.
				if(MathUtils.isApproxEqual(denominator.getValue(), 1.0) && 
						MathUtils.isApproxEqual(rational.getFraction().getValue(), 1.0)) {
					if(numerator.add(rational.getNumerator())) {
						return null;
					} 
					return new RationalExpr();
				} else if(MathUtils.isApproxEqual(getValue(), expr.getValue())) {
					Expression2 r = new Expression2(new Fraction(2), Expression2.Operator.Multiplication);
					r.addTerm(this);
					return r;
				} else {
					Expression2 r = new Expression2(expr, Expression2.Operator.Addition);
					r.addTerm(this);
					return r;
				}
			} else if(expr instanceof Expression2) {
				Expression2 r = (Expression2) expr;
				if(r.getOperator() == Operator.Addition) {
					// A sum without its own exponent takes this as one more term; a sum with an
					// exponent is wrapped, so the exponent stays on the inner sum.
					if(MathUtils.isApproxEqual(r.getFraction().getValue(),1.0)) {
						r.addTerm(this);
						r.reset();
						return r;
					}
					Expression2 copy = new Expression2(r, Operator.Addition);
					copy.addTerm(this);
					return copy;
				} else {
					// A quotient has no constant factor to take this in, so it only joins a sum.
					double val = r.getOperator() == Operator.Division ? Double.NaN : r.getMagnitude();
					if(denominator.getDenominator() == 1 && MathUtils.isApproxEqual(val, 1.0)) {
						
						// combine with the constant of the expression
						RationalExpr term = r.extractConstant();
						if(term != null) {
							return add(term);
						} else {
							if(r.getOperator() == Operator.Multiplication || r.getOperator() == Operator.Division) {
								return add(new RationalExpr(new Fraction(1)));
							}
						}
						return null;
					} else if(MathUtils.isApproxEqual(getValue(), val)) {
						
						RationalExpr term = r.extractConstant();
						if(term != null) {
							if(term.add(new RationalExpr(new Fraction(1))) != null) {
								return new RationalExpr();
							}
						} else {
							r.addTerm(new RationalExpr(new Fraction(2)));
						}
						
						return r;
					} else {
						Expression2 copy = new Expression2(expr, Operator.Addition);
						copy.addTerm(this);
						return copy;
					}
				}
			} else {
				Expression2 r = new Expression2(expr, Operator.Addition);
				r.addTerm(this);
				return r;
			}
		}
		return this;
	}

	@Override
	public Expression applyOperator(String op, Expression expr) {
		// integers and fractions apply no functions
		return this;
	}

	/**
	 * Utility constructor to parse a number from a string.
	 */
	public static RationalExpr parse(String value) {
		// Integer strings go through Long.parseLong, so values above 2^53 keep exact digits that a
		// double would round; other strings are rebuilt from the parsed double.
		double v = MathUtils.parseNumber(value);
		RationalExpr number;
		if(MathUtils.isOverflow(v)) {
			number = new RationalExpr();
		} else {
			// convert to number
			if(MathUtils.isIntegerString(value)) {
				number = new RationalExpr(Long.parseLong(value));
			} else {
				// convert from the parsed double
				number = fromDouble(v);
			}
		}
		return number;
	}
	
	public static RationalExpr fromDouble(double n) {
		RationalExpr retVal;
		if(MathUtils.isOverflow(n)) {
			retVal = new RationalExpr();
		} else {
			boolean done = false;
			long scale = 1;
			retVal = null;
			// Tries scales 1, 10, 100 and so on until scale·n is within tolerance of a whole
			// number. Example: 0.25 fails at 1 and at 10, and at 100 gives 25 over 100.
			while(!done) {
				double v = (double)scale * n;
				if(MathUtils.isApproxEqual(v, Math.round(v))) {
					done = true;
					retVal = new RationalExpr(Math.round(v),scale);
				}
				scale *= 10;
			}
		}
		return retVal;
	}
	
	public static RationalExpr fromFloat(float n) {
		// Going through Float.toString keeps the float's short decimal form; widening 0.1f
		// directly gives 0.10000000149011612, which would need far more scaling steps.
		String value = Float.toString(n);
		return fromDouble(Double.valueOf(value).doubleValue());
	}
	

}
