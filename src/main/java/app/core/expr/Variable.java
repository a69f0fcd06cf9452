/*
 * Models a named variable raised to a rational exponent inside the expression tree, and defines
 * how such a factor multiplies, adds and simplifies against other expressions. Most operations
 * change the receiver's exponent in place. They then return a new Expression2 node, the possibly
 * modified argument, or null, which callers in this class read as "the receiver itself now holds
 * the result". reduce splits an exponent larger than one into a whole power and a proper
 * remainder, and multiply calls it after every exponent merge. getTokens builds display tokens
 * from the aliases or name, the exponent and the colour tags.
 */
package app.core.expr;

import app.core.Cell;
import app.core.ColorPalette;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class Variable implements Expression, Cloneable {
    private String name;
    /**
     * Display strings that replace the name in getTokens when set; setLabel fills them from a
     * cell.
     */
    private String[] aliases;
    /**
     * Mutable exponent: setFraction and the constructors store the given object rather than a
     * copy, so in-place arithmetic here is seen by whoever else holds it.
     */
    private Fraction exponent;
    /**
     * When true, getTokens omits exponent tokens, and isApproximate reports this same flag.
     */
    private boolean fixed;
    /**
     * Colour source for getTokens; no colour tokens are added while it is null.
     */
    private ColorPalette parent;

    /**
     * Defaults the exponent to one, i.e. the plain variable.
     */
    public Variable(String name) {
        this(name, new Fraction(1));
    }

    /**
     * Builds an unsimplified product node for factors that multiply cannot merge.
     */
    private Expression multiply2(Expression other) {
        // A zero exponent makes this factor equal to one, so the product is just other.
        if (exponent.getNumerator() == 0)
            return other;

        // Variable partners keep this first; in both branches below, any other expression is
        // placed first and this is appended.
        if (other instanceof Variable) {
            Expression2 result = new Expression2(this, Expression2.Operator.Multiplication);
            result.addTerm(other);
            return result;
        }


        if (exponent.doubleValue() > 0) {
            Expression2 result = new Expression2(other, Expression2.Operator.Multiplication);
            result.addTerm(this);
            return result;
        }
        Expression2 result = new Expression2(other, Expression2.Operator.Multiplication);
        result.addTerm(this);

        return result;
    }

    /**
     * Replaces the exponent object itself, so a Fraction passed in here is shared rather than
     * copied.
     */
    @Override
    public void setFraction(Fraction fraction) {
        this.exponent = fraction;
    }

    /**
     * Reports the fixed flag, which also suppresses exponent tokens.
     */
    @Override
    public boolean isApproximate() {
        return fixed;
    }

    /**
     * Splits this exponent so that what remains on the receiver has magnitude below one. The whole
     * part is returned as a separate factor, or null when nothing was split, and the caller
     * multiplies that factor back with this.
     */
    @Override
    public Expression reduce() {
        // Reducing first matters: 4/2 becomes 2/1, which then fails the denominator test and is
        // left alone.
        reset();
        long numerator = MathUtils.abs(exponent.getNumerator());
        long denumerator = MathUtils.abs(exponent.getDenominator());

        Expression2 result = null;

        // the exponent is greater than one
        Expression sub = null;
        // Example 7/3: sub gets exponent 7/3 = 2 by integer division, and this keeps 7 % 3 = 1, so
        // 1/3. The sign is applied to both parts separately, so -7/3 gives -2 and -1/3.
        if (numerator > denumerator && exponent.getDenominator() > 1) {
            // create new cylinder variable to substract
            sub = new Variable(name);
            long negative = 1;
            if (exponent.getNumerator() < 0) {
                negative = -1;
            }
            sub.setFraction(new Fraction(negative * (MathUtils.abs(exponent.getNumerator()) / exponent.getDenominator())));
            exponent.setNumerator(negative * (MathUtils.abs(exponent.getNumerator()) % exponent.getDenominator()));
        }
        // if negative, move to denumerator
        if (exponent.doubleValue() < 0 && exponent.getDenominator() > 1) {
            // A negative proper remainder is rewritten as a reciprocal plus a positive remainder.
            // For -7/3, sub's -2 is negated to 2 and one is added, giving 1/x^3, while this goes
            // from -1/3 to 2/3. That matches x^(-7/3) = x^(2/3) / x^3.
            if (sub != null) {
                // substitute is negative
                if (sub.getFraction().doubleValue() < 0) {
                    result = new Expression2(new RationalExpr(1L), Expression2.Operator.Division);
                    sub.normalize();
                    sub.getFraction().add(new Fraction(1));
                    result.addTerm(sub);
                }

            } else {
                // Example -1/3 with no whole part: the result is 1/x, and this becomes x^(2/3).
                result = new Expression2(new RationalExpr(1L), Expression2.Operator.Division);
                result.addTerm(new Variable(name));
            }
            sub = result;
            exponent.add(new Fraction(1));
        }
        // Null means no extra factor was produced; the receiver may still have had its exponent
        // reduced.
        return sub;
    }

    /**
     * Negates the exponent in place; the quotient logic in multiply uses it to turn a divisor x^b
     * into the factor x^(-b).
     */
    @Override
    public void normalize() {
        exponent.multiply(new Fraction(-1));
    }

    /**
     * Two variables are equal when the names match and the exponents agree as doubles within
     * MathUtils.isApproxEqual; aliases, fixed and parent are ignored.
     */
    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof Variable))
            return false;

        Variable cy = (Variable) obj;
        if (cy.getName().equals(name) && MathUtils.isApproxEqual(exponent.doubleValue(), cy.getFraction().doubleValue())) {
            return true;
        }
        return false;
    }

    @Override
    public Fraction getFraction() {
        return exponent;
    }

    @Override
    public boolean isNumber() {
        return exponent.canReduce();
    }

    /**
     * A variable has no numeric value, so NaN is returned, except x^0, which is 1. multiply relies
     * on this, using getValue() close to 1 as its test for a zero exponent.
     */
    @Override
    public double getValue() {
        return exponent.isZero() ? 1 : Double.NaN;
    }

    @Override
    public ArrayList<String> getTokens() {
        ArrayList<String> tokens = new ArrayList<String>();
        // Aliases replace the name entirely rather than being added after it.
        if (aliases == null) {
            tokens.add(toString());
        } else {
            tokens.addAll(Arrays.asList(aliases));
        }

        if (!fixed) {
            ExpressionTags.addExponentTokens(this, tokens);
        }

        if (parent != null) {
            ExpressionTags.addColorTokens(parent, tokens);
        }

        return tokens;
    }

    public String getName() {
        return name;
    }

    public String toString() {
        return name;
    }

    /**
     * Stores the given Fraction by reference; later in-place changes to it affect this variable.
     */
    public Variable(String name, Fraction exponent) {
        this.name = name;
        this.exponent = exponent;
    }

    @Override
    public void setApproximate(boolean b) {
        fixed = b;
    }

    /**
     * Scales the exponent in place and returns null, signalling that the receiver itself carries
     * the result.
     */
    @Override
    public Expression multiplyFraction(Fraction fraction) {
        exponent.multiply(fraction);
        return null;
    }

    @Override
    public Expression clone() {
        try {
            // super.clone copies the name, aliases array and parent by reference. Only the
            // exponent gets a fresh copy, so exponent arithmetic on the clone leaves this
            // untouched.
            Variable cy = (Variable) super.clone();
            // clone fraction object
            cy.setFraction(exponent.clone());
            return cy;
        } catch (CloneNotSupportedException e) {
            System.out.println("Cloning not allowed.");
            return null;
        }
    }

    @Override
    public void setRoot(ColorPalette parent) {
        this.parent = parent;
    }

    @Override
    public Expression add(Expression other) {
        return combine(other, false);
    }

    /**
     * Stores the array as given; it is later copied element by element into the token list.
     */
    public void setAliases(String[] aliases) {
        this.aliases = aliases;
    }

    /**
     * Shows the cell's formatted label in place of the name.
     */
    public void setLabel(Cell cell) {
        setAliases(cell.getFormattedTexts());
    }

    public Variable(String name, String[] aliases) {
        this(name, aliases, new Fraction(1));
    }

    @Override
    public void reset() {
        exponent.reduce();
    }

    public Variable(String name, String[] aliases, Fraction exponent) {
        this.name = name;
        this.aliases = aliases;
        this.exponent = exponent;
    }

    /**
     * Builds this + other. The reversed flag only decides which operand is written first in the
     * resulting Addition node.
     */
    public Expression combine(Expression other, boolean reversed) {

        // An absorbing operand, as judged by DimensionKey, swallows the sum.
        if (DimensionKey.isAbsorbing(other))
            return other;

        if (other instanceof Variable) {
            Variable cy = (Variable) other;
            // Same name and approximately equal exponent: x^a + x^a becomes 2 * x^a, with this as
            // the second term.
            if (cy.getName().equals(name) && MathUtils.isApproxEqual(exponent.doubleValue(), cy.getFraction().doubleValue())) {
                Expression2 combined = new Expression2(new RationalExpr(2L), Expression2.Operator.Multiplication);
                combined.addTerm(this);
                return combined;
            } else {
                Expression2 wrapper = new Expression2(reversed ? other : this, Expression2.Operator.Addition);
                wrapper.addTerm(reversed ? this : other);
                return wrapper;
            }
        }

        if (other instanceof Expression2) {
            Expression2 ex2 = (Expression2) other;
            // Handles a product that mentions this variable and whose computeValue(false) is close
            // to one. Its constant is folded with one; without a constant, a plain addition is
            // built instead.
            if (ex2.getOperator() == Expression2.Operator.Multiplication && ex2.isSameVariable(this) && MathUtils.isApproxEqual(ex2.computeValue(false), 1)) {

                // expression and cylinder variable have the same variable
                RationalExpr rat = ex2.extractConstant();
                if (rat != null) {
                    RationalExpr one = new RationalExpr(new Fraction(1));
                    if (rat.add(one) != null)
                        return new RationalExpr();
                } else {
                    Expression2 wrapper = new Expression2(reversed ? other : this, Expression2.Operator.Addition);
                    wrapper.addTerm(reversed ? this : other);
                    return wrapper;
                }
                return ex2;
            }

        }
        // make an addition term
        Expression2 wrapper = new Expression2(reversed ? other : this, Expression2.Operator.Addition);
        wrapper.addTerm(reversed ? this : other);
        return wrapper;
    }

    /**
     * Same tokens as getTokens, copied into a fresh array.
     */
    @Override
    public String[] toStrings() {
        ArrayList<String> tokens = getTokens();
        String[] names = new String[tokens.size()];
        tokens.toArray(names);
        return names;
    }

    /**
     * Tests only for a Variable literally named NaN; any other expression yields false.
     */
    public static boolean isNaN(Expression prop) {
        return (prop instanceof Variable) ? ((Variable) prop).getName().equals("NaN") : false;
    }

    @Override
    public boolean isSimple() {
        return false;
    }

    /**
     * Multiplies this by other and often changes the exponents of this, of other or of other's
     * terms in place. It returns the product, the modified other, or null when this alone now
     * represents the product.
     */
    @Override
    public Expression multiply(Expression other) {
        if (DimensionKey.isAbsorbing(other)) return other;

        // a value of one yields no new term
        if (MathUtils.isApproxEqual(other.getValue(), 1))
            return null;

        // a combination of letters can be simplified
        if (!MathUtils.isApproxEqual(getValue(), 1) && !other.isSimple()) {
            // Reached only when this has a nonzero exponent and other is not simple;
            // Variable.isSimple is false, so variable operands always get here.
            if (other instanceof Variable) {
                Variable cy = (Variable) other;
                if (cy.getName().equals(name)) {
                    // Merges exponents, then reduce splits off any whole power. Example: x^(2/3) *
                    // x^(2/3) gives 4/3, reduce returns x, and the product x * x^(1/3) is built.
                    exponent.add(other.getFraction());

                    Expression2 result = null;
                    Expression possible = reduce();
                    if (possible != null) {
                        // move fraction
                        if (MathUtils.isApproxEqual(getValue(), 1)) {
                            return possible;
                        } else if (possible instanceof Expression2 && ((Expression2) possible).getOperator() == Expression2.Operator.Division && ((Expression2) possible).termCount() > 0 && MathUtils.isApproxEqual(((Expression2) possible).getTerm(0).getValue(), 1)) {
                            // A reciprocal from reduce keeps this in place of its numerator one.
                            // Example: x^(-1/3) * x^(-1) is -4/3, reduce yields 1/x^2 and leaves
                            // this at 2/3, so the result is x^(2/3) / x^2.
                            List<Expression> terms = ((Expression2) possible).getTerms();
                            terms.set(0, this);
                            result = (Expression2) possible;
                        } else {
                            result = new Expression2(possible, Expression2.Operator.Multiplication);
                            result.addTerm(this);
                        }
                    }
                    // Stays null when reduce split nothing, e.g. x^(1/3) * x^(2/3) leaves this at
                    // x^1.
                    return result;
                } else {
                    // Different variable names cannot merge, so a plain product node is built.
                    Expression prop = multiply2(other);
                    return prop;
                }
            }
            if (other instanceof Expression2) {
                Expression2 cymbi = (Expression2) other;
                // A node wrapping a single same-named variable is merged like a bare variable; the
                // node's own operator and exponent are not consulted.
                if (cymbi.termCount() == 1 && cymbi.getTerm(0) instanceof Variable) {
                    if (((Variable) cymbi.getTerm(0)).getName().equals(name)) {
                        exponent.add(cymbi.getTerm(0).getFraction());

                        Expression2 result = null;

                        Expression possible = reduce();
                        if (possible != null) {
                            // move fraction
                            if (MathUtils.isApproxEqual(getValue(), 1)) {
                                return possible;
                            } else if (possible instanceof Expression2 && ((Expression2) possible).getOperator() == Expression2.Operator.Division && ((Expression2) possible).termCount() > 0 && MathUtils.isApproxEqual(((Expression2) possible).getTerm(0).getValue(), 1)) {
                                List<Expression> terms = ((Expression2) possible).getTerms();
                                terms.set(0, this);
                                result = (Expression2) possible;
                            } else {
                                result = new Expression2(possible, Expression2.Operator.Multiplication);
                                result.addTerm(this);
                            }
                        }
                        return result;
                    } else {
                        Expression prop = multiply2(other);
                        return prop;
                    }
                }
                // Quotient case: the quotient object is updated in place and returned as the
                // product.
                if (cymbi.getOperator() == Expression2.Operator.Division && cymbi.termCount() > 0 && cymbi.getTerm(0) != null) {
                    // this + this / that
                    // Only a quotient under exponent 1 takes this into its terms.
                    if (cymbi.termCount() == 2 && cymbi.getTerm(1) != null && cymbi.getFraction().isUnit()) {
                        // is this * expr1 + this * expr2 * that
                        if (cymbi.getTerm(1) instanceof Variable && ((Variable) cymbi.getTerm(1)).getName().equals(name)) {

                            // The divisor is this variable: dividing by x^b is treated as
                            // multiplying by x^(-b).
                            Variable cy = (Variable) cymbi.getTerm(1);

                            // A same-named numerator is folded into this and replaced by one, so
                            // x^a * (x^c / x^b) collapses to a single power.
                            if (cymbi.getTerm(0) instanceof Variable && ((Variable) cymbi.getTerm(0)).getName().equals(cy.getName())) {
                                exponent.add(cymbi.getTerm(0).getFraction());
                                cymbi.getTerms().set(0, new RationalExpr(new Fraction(1)));
                            }


                            // Negates the divisor's exponent inside other before adding it, so the
                            // caller's quotient is changed.
                            cy.normalize();
                            exponent.add(cy.getFraction());

                            Expression result = null;

                            Expression possible = reduce();
                            if (possible != null) {
                                // move fraction
                                if (MathUtils.isApproxEqual(getValue(), 1)) {
                                    result = possible;
                                } else if (possible instanceof Expression2 && ((Expression2) possible).getOperator() == Expression2.Operator.Division && ((Expression2) possible).termCount() > 0 && MathUtils.isApproxEqual(((Expression2) possible).getTerm(0).getValue(), 1)) {
                                    List<Expression> terms = ((Expression2) possible).getTerms();
                                    terms.set(0, this);
                                    result = (Expression2) possible;
                                } else {
                                    Expression2 product = new Expression2(possible, Expression2.Operator.Multiplication);
                                    result = product;
                                    product.addTerm(this);
                                }
                            }
                            // restore
                            if (result == null) {
                                // No split from reduce means this alone carries the combined
                                // power.
                                result = this;
                            }
                            // no exponent
                            if (result.getFraction().getNumerator() == 0) {
                                // Exponent zero means the divisor cancelled completely and is
                                // dropped.
                                cymbi.removeTerm(1);
                            } else {
                                // negative exponent
                                if (result.getFraction().doubleValue() < 0) {
                                    // A net negative power goes back into the divisor slot with a
                                    // positive exponent.
                                    result.normalize();
                                    cymbi.getTerms().set(1, result);
                                } else {
                                    // this + expr1 + this * expr2 / that
                                    cymbi.removeTerm(1);
                                    // When exponents differ the numerator cannot absorb the
                                    // result, so the shortened quotient is multiplied by the
                                    // result instead.
                                    if (!cymbi.getTerm(0).getFraction().equals(exponent)) {
                                        if (MathUtils.isApproxEqual(other.getValue(), 1))
                                            return result;

                                        Expression2 multi = new Expression2(other, Expression2.Operator.Multiplication);
                                        multi.addTerm(result);
                                        return multi;
                                    } else {
                                        // same exponents -> add if possible
                                        Expression cardi = result.multiply(cymbi.getTerm(0));
                                        // A null from multiply means the result itself already
                                        // holds the product.
                                        if (cardi == null)
                                            cardi = result;
                                        if (cardi == cymbi.getTerm(0) || cardi == result) {
                                            if (cardi == cymbi.getTerm(0)) {
                                                cardi = cymbi.getTerm(0);
                                            } else {
                                                cardi = result;
                                            }
                                        }

                                        result = cardi;
                                    }
                                    if (result != null) {
                                        // The merged factor becomes the numerator of the quotient.
                                        cymbi.getTerms().set(0, result);
                                    } else {
                                        cymbi.getTerms().clear();
                                    }
                                }
                            }
                            // Reduces the quotient's own exponent before returning it.
                            cymbi.reset();
                            return cymbi;


                        } else {

                            // The divisor is something else, so this is multiplied into the
                            // numerator only.
                            Expression prop = multiply(cymbi.getTerm(0));
                            if (prop == null)
                                prop = this;
                            if (prop != cymbi.getTerm(0)) {
                                cymbi.getTerms().set(0, prop);
                            }
                            cymbi.reset();
                            return cymbi;
                        }
                    }
                }


                // For a product with the same outer exponent, only the first term whose exponent
                // equals this one is merged; the loop returns on that first match.
                if (cymbi.getFraction().equals(exponent) && cymbi.getOperator() == Expression2.Operator.Multiplication) {

                    for (int i = 0; i < cymbi.termCount(); ++i) {
                        Expression term = cymbi.getTerm(i);
                        if (term.getFraction().equals(exponent)) {
                            Expression prop = multiply(cymbi.getTerm(i));

                            if (prop == cymbi.getTerm(i) || prop == this) {
                                if (prop == cymbi.getTerm(i)) {
                                    prop = cymbi.getTerm(i);
                                } else {
                                    prop = this;
                                }
                            }

                           // Null from the recursive multiply means this alone holds the product.
                           if (prop == null)
                               prop = this;


                            // A product close to one (x^0) is removed instead of kept as a factor.
                            if (MathUtils.isApproxEqual(prop.getValue(), 1)) {
                                cymbi.removeTerm(i);
                            } else {
                                cymbi.getTerms().set(i, prop);
                            }
                            cymbi.reset();
                            return cymbi;
                        }
                    }

                    // No term had a matching exponent, so the product is wrapped unchanged.
                    return multiply2(other);

                } else if (cymbi.getFraction().equals(exponent) && cymbi.getOperator() == Expression2.Operator.Addition) {
                    // Distributes over a sum with the same exponent: (a + b)^(1/2) * x^(1/2) is
                    // rewritten as (a*x + b*x)^(1/2). Both exponents are set to one while
                    // distributing, and the sum's exponent is restored afterwards.
                    final Fraction fraction = cymbi.getFraction().clone();
                    // The receiver's exponent is replaced with one here and is not set back before
                    // returning.
                    setFraction(new Fraction(1));
                    cymbi.setFraction(new Fraction(1));
                    for (int i = 0; i < cymbi.termCount(); ++i) {
                        Expression term = cymbi.getTerm(i);
                        // Each term gets its own clone so that in-place exponent changes in one
                        // term's product do not reach another term.
                        Expression prop = term.multiply(clone());
                        // simplify
                        if (prop != null) {
                            if (MathUtils.isApproxEqual(term.getValue(), 1)) {
                                // only if it simplifies, replace
                                if (!MathUtils.isApproxEqual(prop.getValue(), 1)) {
                                    cymbi.getTerms().set(i, prop);
                                }
                            } else {

                                // also do not add it, if it the same as the current term
                                if (!MathUtils.isApproxEqual(prop.getValue(), 1) && prop != term) {
                                    cymbi.getTerms().set(i, prop);
                                }
                            }
                        }
                    }
                    // Puts the saved exponent back on the whole sum.
                    cymbi.setFraction(fraction);
                    cymbi.reset();
                    return cymbi;

                } else {
                    // Any other exponent or operator combination is left as a plain product.
                    Expression prop = multiply2(cymbi);
                    return prop;
                }
            }

            // trigo or expression functions
            else {
                // Non-variable, non-node operands such as functions are wrapped unmerged.
                Expression prop = multiply2(other);
                return prop;
            }
        }

        // trig functions
        if (other instanceof TrigFunction) {
            // Reached when this exponent is zero or other is simple; other is the result, replaced
            // by its reduced form when a trig reduce yields one.
            Expression test = other.reduce();
            if (test != null) {
                return test;
            }
        }
        return other;
    }

    /**
     * Substitutes child for this variable when id matches its name. The child is cloned so its
     * exponent can be scaled without touching the original: x^(3/2) with child y^2 gives y^3.
     * Otherwise this is returned unchanged.
     */
    @Override
    public Expression applyOperator(String id, Expression child) {
        if (getName().equals(id)) {
            Expression clone = child.clone();
            Fraction fraction = clone.getFraction();
            fraction.multiply( exponent);
            return clone;
        }
        return this;
    }
}
