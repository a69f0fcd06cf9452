/*
 * Checks two checks of DimensionKey on parsed expressions. hasAllowedPowers accepts an expression
 * only when each power of the named variable is among the listed fractions. isValid rejects an
 * expression that holds an undefined part.
 */
package app.core.expr;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class DimensionKeyTest {
    private static Expression parse(String... tokens) {
        return new ExpressionParser(tokens).parse();
    }

    @Test
    public void powersOfTheVariable() {
        String P = ExpressionTags.powTag, PE = ExpressionTags.powEndTag;
        Fraction one = new Fraction(1), two = new Fraction(2);
        assertTrue(DimensionKey.hasAllowedPowers(parse("x", P, "2", PE, "+", "x", "+", "1"), "x", one, two));
        // x³ has the power 3, which is outside {1, 2}.
        assertFalse(DimensionKey.hasAllowedPowers(parse("x", P, "3", PE, "+", "x"), "x", one, two));
        // Under a divisor the power counts negative: 1/x is not linear.
        assertFalse(DimensionKey.hasAllowedPowers(parse(ExpressionTags.fractionTag, ExpressionTags.counterTag, "1",
                ExpressionTags.counterEndTag, ExpressionTags.denominatorTag, "x", ExpressionTags.denominatorEndTag,
                ExpressionTags.fractionEndTag), "x", one, two));
        // Only powers of x are checked, so the y term does not count against the allowed power 1.
        assertTrue(DimensionKey.hasAllowedPowers(parse("2", "y", "+", "x"), "x", one));
    }

    @Test
    public void undefinedPartsMakeAnExpressionInvalid() {
        assertTrue(DimensionKey.isValid(parse("2", "x", "+", "1")));
        Expression2 sum = new Expression2(new Variable("x"), Expression2.Operator.Addition);
        // The default-constructed RationalExpr is the part that makes the sum fail isValid.
        sum.addTerm(new RationalExpr());
        assertFalse(DimensionKey.isValid(sum));
        // After simplify, the sum's first term passes isDimension.
        sum.simplify();
        assertTrue(DimensionKey.isDimension(sum.getTerm(0)));
    }
}
