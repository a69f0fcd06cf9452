/*
 * Checks exact symbolic arithmetic of Expression2 and its term types on rationals, radicals,
 * variables, π and trigonometric values. Most results are compared by their printed tokens joined
 * with spaces. Results that cannot be written exactly are compared by getValue within a tolerance.
 * Overflow of long arithmetic is expected to keep a power form, return false or throw, depending
 * on the call.
 */
package app.core.expr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ExpressionArithmeticTest {
    /**
     * The token form of ½, as the tests expect it printed.
     */
    private static final String HALF = "<fraction> <counter> 1 <\\counter> <denominator> 2 <\\denominator> <\\fraction>";

    private static String tokens(Expression e) {
        return String.join(" ", e.toStrings());
    }

    private static Expression root(long n) {
        // n raised to the power ½, which the tests use as √n.
        return new RationalExpr(new Fraction(n), new Fraction(1, 2));
    }

    private static Expression x() {
        return new Variable("x");
    }

    @Test
    public void fractionsAddAndMultiplyExactly() {
        // 1/2 + 1/3 = 3/6 + 2/6 = 5/6.
        assertEquals("<fraction> <counter> 5 <\\counter> <denominator> 6 <\\denominator> <\\fraction>",
                tokens(Expression2.add(new RationalExpr(1, 2), new RationalExpr(1, 3))));
        // 1/2 · 1/3 = 1/6.
        assertEquals("<fraction> <counter> 1 <\\counter> <denominator> 6 <\\denominator> <\\fraction>",
                tokens(Expression2.product(new RationalExpr(1, 2), new RationalExpr(1, 3))));
        // 2 + (−5) = −3, printed as a minus token followed by the digit.
        assertEquals("- 3", tokens(Expression2.add(new RationalExpr(2), Expression2.negate(new RationalExpr(5)))));
    }

    @Test
    public void radicalsMultiplyAndCollect() {
        // √2 · √8 = √16 = 4, an integer with no root left.
        assertEquals("4", tokens(Expression2.product(root(2), root(8))));
        // Like terms add their constants, not the radicands: 3√2 + 2√2 = 5√2.
        Expression sum = Expression2.add(Expression2.product(new RationalExpr(3), root(2)),
                Expression2.product(new RationalExpr(2), root(2)));
        assertEquals("5 <sqrt> 2 <\\sqrt>", tokens(sum));
        // Different radicals are no like terms.
        Expression mixed = Expression2.add(Expression2.product(root(2), x()), Expression2.product(root(3), x()));
        // √2·x and √3·x differ in their radical, so the sum keeps both terms.
        assertEquals("<sqrt> 2 <\\sqrt> x + <sqrt> 3 <\\sqrt> x", tokens(mixed));
        // A constant over a radical keeps its value: 5/4 / √12 = 5√3/24.
        assertEquals(5 * Math.sqrt(3) / 24, Expression2.divide(new RationalExpr(5, 4), root(12)).getValue(), 1e-12);
    }

    @Test
    public void variablesCombine() {
        assertEquals("x <pow> 2 <\\pow>", tokens(Expression2.product(x(), x())));
        // 2x + 3x = 5x, because the constants of like terms add.
        assertEquals("5 x", tokens(Expression2.add(Expression2.product(new RationalExpr(2), x()),
                Expression2.product(new RationalExpr(3), x()))));
        // x − x collapses to the constant 0.
        assertEquals("0", tokens(Expression2.add(x(), Expression2.negate(x()))));
        // (x + 1)(x − 1) = x² − x + x − 1 = x² − 1, with the middle terms cancelled.
        assertEquals("x <pow> 2 <\\pow> - 1", tokens(Expression2.product(Expression2.add(x(), new RationalExpr(1)),
                Expression2.add(x(), new RationalExpr(-1)))));
    }

    @Test
    public void aVariableTimesItsOwnQuotientKeepsTheVariable() {
        // x · (x / x) = x
        Expression2 quotient = new Expression2(x(), Expression2.Operator.Division);
        // The quotient x / x is built by hand, so it is still unsimplified when multiply receives
        // it.
        quotient.addTerm(x());
        assertEquals("x", tokens(x().multiply(quotient)));
    }

    @Test
    public void circleAreaWithRadiusThreeIsNinePi() {
        Expression area = Expression2.product(new PiConstant(), Expression2.power(new Variable("r"), new Fraction(2)));
        assertEquals("π r <pow> 2 <\\pow>", tokens(area));
        // substitute puts 3 for r but does not simplify; π·3² becomes 9π only after the call to
        // simplify.
        Expression value = area.substitute("r", new RationalExpr(3));
        value.simplify();
        assertEquals("9 π", tokens(value));
        // π cancels against a quotient: π · (S/π) = S.
        Expression back = Expression2.product(new PiConstant(), Expression2.divide(new Variable("S"), new PiConstant()));
        assertEquals("S", tokens(back));
        // Quotients over powers of π keep π's whole exponent: 2/π ÷ (√π / 3π) = 6/√π.
        Expression quotient = Expression2.divide(Expression2.divide(new RationalExpr(2), new PiConstant()),
                Expression2.divide(Expression2.power(new PiConstant(), new Fraction(1, 2)), Expression2.product(new RationalExpr(3), new PiConstant())));
        // 2/π · 3π/√π = 6/√π, compared by value.
        assertEquals(6 / Math.sqrt(Math.PI), quotient.getValue(), 1e-12);
    }

    @Test
    public void rootOfASumStaysARoot() {
        Expression squares = Expression2.add(Expression2.power(new Variable("a"), new Fraction(2)),
                Expression2.power(new Variable("b"), new Fraction(2)));
        assertEquals("<sqrt> ( a <pow> 2 <\\pow> + b <pow> 2 <\\pow> ) <\\sqrt>",
                tokens(Expression2.power(squares, new Fraction(1, 2))));
        // On numbers the result is evaluated: 3 and 4 give 5.
        assertEquals("5", tokens(Triangles.halfSumOfSquares(new RationalExpr(3), new RationalExpr(4))));
        // Such a root cancels out of a longer sum: (X + √3) - X = √3.
        Expression x = Expression2.power(Expression2.add(root(2), new RationalExpr(5)), new Fraction(1, 2));
        // x is √(√2 + 5), a root of a sum that does not simplify, so cancelling it checks that
        // sums match whole roots.
        assertEquals("<sqrt> 3 <\\sqrt>", tokens(Expression2.subtract(Expression2.add(x, root(3)), x)));
    }

    @Test
    public void overflowingPowerStaysAPower() {
        // 99999999999² ≈ 10²² is beyond the long range (about 9.22·10¹⁸), so the product stays a
        // power.
        Expression big = Expression2.product(new RationalExpr(99999999999L), new RationalExpr(99999999999L));
        assertEquals("99999999999 <pow> 2 <\\pow>", tokens(big));
        // 9.9999999998·10²¹ is a double, so the delta of 10⁷ allows for rounding at that scale.
        assertEquals(9.9999999998E21, big.getValue(), 1e7);
        // Long.MAX_VALUE/2 + (Long.MAX_VALUE/2 + 2) = Long.MAX_VALUE + 1 overflows, and add
        // reports this by returning false.
        assertTrue(!new Fraction(Long.MAX_VALUE / 2).add(new Fraction(Long.MAX_VALUE / 2 + 2)));
        try {
            // (Long.MAX_VALUE/2)·4 overflows, so safeProduct must throw ArithmeticException rather
            // than return.
            Expression2.safeProduct(new RationalExpr(Long.MAX_VALUE / 2), new RationalExpr(4));
            throw new AssertionError("no ArithmeticException");
        } catch (ArithmeticException expected) {
        }
    }

    @Test
    public void aLargeWholePowerIsComputed() {
        // 1.00001^100000 is about e ≈ 2.718, and the result must match Math.pow to within 10⁻⁶.
        assertEquals(Math.pow(1.00001, 100000), MathUtils.power(1.00001, 100000), 1e-6);
    }

    @Test
    public void trigonometricExactValues() {
        // toArgument turns the degrees 30 into the function's argument, and sin 30° = ½ exactly.
        assertEquals(HALF, tokens(new TrigFunction(TrigFunction.Sin, TrigFunction.toArgument(new RationalExpr(30))).exactValue()));
        assertEquals(HALF + " <sqrt> 2 <\\sqrt>",
                tokens(new TrigFunction(TrigFunction.Sin, TrigFunction.toArgument(new RationalExpr(45))).exactValue()));
        // cos 150° = −cos 30° = −½√3.
        assertEquals("- " + HALF + " <sqrt> 3 <\\sqrt>",
                tokens(new TrigFunction(TrigFunction.Cos, TrigFunction.toArgument(new RationalExpr(150))).exactValue()));
        assertEquals("<sqrt> 3 <\\sqrt>",
                tokens(new TrigFunction(TrigFunction.Ctg, TrigFunction.toArgument(new RationalExpr(30))).exactValue()));
        // tg 90° has no value, so exactValue returns null.
        assertEquals(null, new TrigFunction(TrigFunction.Tg, TrigFunction.toArgument(new RationalExpr(90))).exactValue());
        // Without an exact value the function stays in the product, worth sin 20°.
        Expression product = Triangles.scaleByTrig(new RationalExpr(2), new RationalExpr(20), TrigFunction.Sin);
        assertEquals("2 * sin20", tokens(product));
        assertEquals(2 * Math.sin(Math.toRadians(20)), product.getValue(), 1e-12);
        // 5 ÷ sin 30° = 5 ÷ ½ = 10, exact because sin 30° has an exact value.
        assertEquals("10", tokens(Triangles.divideByTrig(new RationalExpr(5), new RationalExpr(30), TrigFunction.Sin)));
        // inverseTrig answers in degrees: arcsin 0.5 = 30.
        assertEquals(30, MathUtils.inverseTrig(TrigFunction.Sin, 0.5), 1e-9);
    }
}
