/*
 * Checks ExpressionParser on keyboard token arrays built from the ExpressionTags constants. A
 * parsed form must print back as the same tokens, and parsing must already simplify. Fractional
 * powers must be worked out in the right order, and a number too large for a long must make the
 * whole expression undefined.
 */
package app.core.expr;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ExpressionParserTest {
    /**
     * Short names for the root and power tags, used to build the token arrays.
     */
    private static final String S = ExpressionTags.sqrtTag, SE = ExpressionTags.sqrtEndTag,
            P = ExpressionTags.powTag, PE = ExpressionTags.powEndTag;

    private static Expression parse(String... tokens) {
        return new ExpressionParser(tokens).parse();
    }

    @Test
    public void tokensRoundTrip() {
        String[][] forms = {
                {"2", "x", "+", "3"},
                {"(", "x", "+", "1", ")", P, "2", PE},
                {"-", "x", P, "2", PE, "+", "4"},
                {ExpressionTags.fractionTag, ExpressionTags.counterTag, "1", ExpressionTags.counterEndTag,
                        ExpressionTags.denominatorTag, "2", ExpressionTags.denominatorEndTag, ExpressionTags.fractionEndTag, "π"},
        };
        for (String[] form : forms) {
            // Printing must give back the input, and parsing that output again must give the same
            // tokens.
            assertArrayEquals(form, parse(form).toStrings());
            assertArrayEquals(form, parse(parse(form).toStrings()).toStrings());
        }
    }

    @Test
    public void aUnitFractionToAFractionalPowerIsRaisedBeforeItsRoot() {
        // (1/4)^(3/2) = √(1/64) = 1/8, not √(1/4) = 1/2.
        String F = ExpressionTags.fractionTag, C = ExpressionTags.counterTag, CE = ExpressionTags.counterEndTag,
                D = ExpressionTags.denominatorTag, DE = ExpressionTags.denominatorEndTag, FE = ExpressionTags.fractionEndTag;
        assertEquals(0.125, parse("(", F, C, "1", CE, D, "4", DE, FE, ")", P, F, C, "3", CE, D, "2", DE, FE, PE).getValue(), 1e-12);
    }

    @Test
    public void parsingSimplifies() {
        // √12 = 2√3, and a leading minus binds weaker than the power.
        assertArrayEquals(new String[]{"2", S, "3", SE}, parse(S, "12", SE).toStrings());
        // −2² parses as −(2²) = −4, not (−2)² = 4.
        assertEquals(-4, parse("-", "2", P, "2", PE).getValue(), 0);
        // x²·x³ merges into x⁵ by adding the exponents 2 + 3.
        assertArrayEquals(new String[]{"x", P, "5", PE}, parse("x", P, "2", PE, "*", "x", P, "3", PE).toStrings());
        // 2.5 + 1/4 = 11/4 exactly.
        Expression mixed = parse("2.5", "+", ExpressionTags.fractionTag, ExpressionTags.counterTag, "1",
                ExpressionTags.counterEndTag, ExpressionTags.denominatorTag, "4", ExpressionTags.denominatorEndTag,
                ExpressionTags.fractionEndTag);
        assertEquals(2.75, mixed.getValue(), 0);
        // 2.5 is read as the fraction 5/2, so the sum stays a RationalExpr and not a decimal.
        assertTrue(mixed instanceof RationalExpr);
    }

    @Test
    public void numberBeyondLongRangeIsUndefined() {
        // 99999999999999999999 (about 10²⁰) is larger than Long.MAX_VALUE (about 9.22·10¹⁸), so
        // the number is undefined and so is its sum with 1.
        Expression e = parse("99999999999999999999", "+", "1");
        assertTrue(e instanceof RationalExpr && ((RationalExpr) e).isUndefined());
        // An undefined value prints as the single token "NaN".
        assertArrayEquals(new String[]{"NaN"}, e.toStrings());
    }
}
