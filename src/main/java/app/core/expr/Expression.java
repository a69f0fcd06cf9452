/*
 * Declares the contract for expression nodes: reduction and normalising, access to an underlying
 * Fraction and numeric value, token output for display, and arithmetic through add, multiply and
 * applyOperator. The trailing default methods forward to these core methods, so an implementer
 * supplies only those. toStrings copies the list from getTokens into an array.
 */
package app.core.expr;

import app.core.ColorPalette;

import java.util.ArrayList;

public interface Expression {
    public default String[] toStrings() {
        ArrayList<String> tokens = getTokens();
        return tokens.toArray(new String[tokens.size()]);
    }
    public Expression clone();
    public Expression reduce();
    public void normalize();
    public Fraction getFraction();
    public boolean isNumber();
    public boolean isApproximate();
    public boolean isSimple();
    public double getValue();
    public ArrayList<String> getTokens();

    public Expression add(Expression o);
    Expression applyOperator(String op, Expression f);
    public Expression multiply(Expression o);
    public Expression multiplyFraction(Fraction f);

    public void reset();
    public void setRoot(ColorPalette c);
    public void setApproximate(boolean b);
    void setFraction(Fraction f);

    default void simplify() { reset(); }
    default String[] toDisplay() { return toStrings(); }
    default void setAngle(boolean b) { setApproximate(b); }
    default boolean isReducible() { return isNumber(); }
    /**
     * substitute and setCoefficient both pass the name as the operator string to applyOperator, so
     * they behave the same unless overridden.
     */
    default Expression substitute(String name, Expression value) { return applyOperator(name, value); }
    default Expression setCoefficient(String name, Expression value) { return applyOperator(name, value); }
}
