/*
 * Produces display strings for a few fixed formula templates by filling numbered slots of an
 * ExpressionEditor with Expression values. The templates are a square root, a half fraction, a
 * sum, a product, a difference and a signed power with an optional coefficient. Most templates
 * keep one editor in a field that is built on first use and then reused. Sum and product editors
 * are rebuilt when their layout flags change, and ratio builds a fresh editor on each call. Every
 * editor is created with the steps object assigned in the constructor, and every path ends in
 * buildWithValues followed by toStrings.
 */
package app.core;

import app.core.expr.Expression;
import app.core.expr.ExpressionEditor;
import app.core.expr.ExpressionTags;
import app.core.expr.TokenSpan;

import java.util.HashMap;

public class ExpressionFormatter2 extends ExpressionFormatter {
    /**
     * Cached editors for the half-fraction and sum templates; these two have package access, so
     * other code in app.core can read or replace them directly.
     */
    ExpressionEditor baseBuilder, sumBuilder;
    /**
     * Cached editors for the product, difference and square-root templates; difference and square
     * root are built once, and product is also rebuilt when its flags change.
     */
    private ExpressionEditor productBuilder, differenceBuilder, altBuilder;
    /**
     * Flags the cached sum and product editors were last built with; they only matter once an
     * editor exists, because the null check comes first and forces the initial build.
     */
    private boolean sumBrackets, productBrackets, productFirstPositive;

    public ExpressionFormatter2(SolutionSteps steps) {
        // steps is inherited from ExpressionFormatter and must be assigned before any template
        // method runs, because every ExpressionEditor here is created with it.
        super();
        this.steps = steps;
    }

    public String[] formatAlt(Expression p1) {
        // Square-root template: the value bound to slot 0 fills the root tag, whose brackets are
        // never displayed.
        if (altBuilder == null) {
            altBuilder = new ExpressionEditor(steps);
            altBuilder.addTokenWithPolicy(ExpressionTags.sqrtTag, 0, TokenSpan.BracketPolicy.NotDisplay);
            altBuilder.addToken(ExpressionTags.sqrtEndTag);
        }

        HashMap<Integer, Expression> parameters = null;
        // A null p1 hands buildWithValues a null map rather than an empty one.
        if (p1 != null) {
            parameters = new HashMap<>();
            parameters.put(0, p1);
        }
        return altBuilder.buildWithValues(parameters).toStrings();
    }

    public String[] formatProduct(boolean useImprovedVersion) {
        // useImprovedVersion is forwarded as the useBrackets flag, with firstPositive true and no
        // values, so passing true gives a product wrapped in brackets.
        return buildProductSigned(useImprovedVersion, null, null);
    }

    public String[] formatBaseDefault() {
        return formatBase(null);
    }

    public String[] formatPositive(Expression p1) {
        // Always requests the bracketed sum layout, so alternating with formatSum(false) rebuilds
        // the cached sum editor on every switch.
        return buildSum(true, p1, null);
    }

    /**
     * The editor is cached and rebuilt only when useBrackets differs from the cached one.
     * p2 goes to slot 0 (the opening token) and p1 to slot 1 (" + "), so the single value
     * from formatPositive lands with the plus.
     */
    public String[] buildSum(boolean useBrackets, Expression p1, Expression p2) {
        if (sumBuilder == null || sumBrackets != useBrackets) {
            sumBrackets = useBrackets;
            sumBuilder = new ExpressionEditor(steps);
            sumBuilder.addTokenWithPolicy((useBrackets ? "(" : ""), 0, TokenSpan.BracketPolicy.NotDisplay);
            sumBuilder.addTokenWithPolicy(" + ", 1, TokenSpan.BracketPolicy.IfNotSimpleOrRoot);
            if (useBrackets)
                sumBuilder.addToken(")");
        }

        HashMap<Integer, Expression> parameters = null;
        // Only non-null values go into the map; when both are null the editor receives null
        // instead of an empty map.
        if (p2 != null || p1 != null) {
            parameters = new HashMap<>();
            if (p2 != null)
                parameters.put(0, p2);
            if (p1 != null)
                parameters.put(1, p1);
        }
        return sumBuilder.buildWithValues(parameters).toStrings();
    }

    public String[] formatBase(Expression p1) {
        // Half-fraction template: slot 0 fills the numerator between the counter tags, its
        // brackets hidden, over a fixed denominator of 2. The layout has no flags, so the editor
        // is built only once.
        if (baseBuilder == null) {
            baseBuilder = new ExpressionEditor(steps);
            baseBuilder.addToken(ExpressionTags.fractionTag);
            baseBuilder.addTokenWithPolicy(ExpressionTags.counterTag, 0, TokenSpan.BracketPolicy.NotDisplay);
            baseBuilder.addToken(ExpressionTags.counterEndTag);
            baseBuilder.addToken(ExpressionTags.denominatorTag);
            baseBuilder.addToken("2");
            baseBuilder.addToken(ExpressionTags.denominatorEndTag);
            baseBuilder.addToken(ExpressionTags.fractionEndTag);
        }

        HashMap<Integer, Expression> parameters = null;
        if (p1 != null) {
            parameters = new HashMap<>();
            parameters.put(0, p1);
        }
        return baseBuilder.buildWithValues(parameters).toStrings();
    }

    public String[] buildProductSigned(boolean difference, Expression p1, Expression p2) {
        // firstPositive is always true here, so the ' * ' token is kept; the difference flag
        // becomes useBrackets.
        return buildProduct(difference, p1, p2, true);
    }

    /**
     * The editor is cached and rebuilt only when useBrackets or firstPositive differs from the
     * cached one. p2 fills slot 0, which is tied to the opening token, and p1 fills slot 1, tied
     * to the " * " token.
     */
    public String[] buildProduct(boolean useBrackets, Expression p1, Expression p2, boolean firstPositive) {
        if (productBuilder == null || productBrackets != useBrackets || productFirstPositive != firstPositive) {
            productBrackets = useBrackets;
            productFirstPositive = firstPositive;
            productBuilder = new ExpressionEditor(steps);
            // With useBrackets false the opening token is an empty string but still carries slot
            // 0, so p2 keeps the same binding in both layouts.
            productBuilder.addTokenWithPolicy((useBrackets ? "(" : ""), 0, TokenSpan.BracketPolicy.IfNotSimpleOrRoot);
            // With firstPositive false the token that carries slot 1 is an empty string instead of
            // ' * '.
            productBuilder.addTokenWithPolicy((firstPositive ? " * " : ""), 1, TokenSpan.BracketPolicy.IfNotSimpleOrRoot);
            if (useBrackets)
                (productBuilder).addToken(")");
        }

        HashMap<Integer, Expression> parameters = null;
        if (p2 != null || p1 != null) {
            parameters = new HashMap<>();
            if (p2 != null)
                parameters.put(0, p2);
            if (p1 != null)
                parameters.put(1, p1);
        }
        return (productBuilder).buildWithValues(parameters).toStrings();
    }

    public String[] buildDifference(Expression p1, Expression p2) {
        // Unlike sum and product, the opening token takes slot 1 and the minus takes slot 0, and
        // both hide brackets. Because p2 still maps to slot 0 and p1 to slot 1,
        // formatDifference(p1) binds its value to the opening token.
        if (differenceBuilder == null) {
            differenceBuilder = new ExpressionEditor(steps);
            differenceBuilder.addTokenWithPolicy("(", 1, TokenSpan.BracketPolicy.NotDisplay);
            differenceBuilder.addTokenWithPolicy(" - ", 0, TokenSpan.BracketPolicy.NotDisplay);
            differenceBuilder.addToken(")");
        }

        HashMap<Integer, Expression> parameters = null;
        if (p2 != null || p1 != null) {
            parameters = new HashMap<>();
            if (p2 != null)
                parameters.put(0, p2);
            if (p1 != null)
                parameters.put(1, p1);
        }
        return (differenceBuilder).buildWithValues(parameters).toStrings();
    }

    public String[] formatAltDefault() {
        return formatAlt(null);
    }

    public String[] formatSum(boolean useBrackets) {
        return buildSum(useBrackets, null, null);
    }

    public String[] formatDifference(Expression p1) {
        return  buildDifference(p1, null);
    }

    public String[] formatDifferenceDefault() {
        return formatDifference(null);
    }

    public String[] formatRatio(Expression p1, Expression p2) {
        // Unsigned ratio with no coefficient: the first token is an empty string tied to p1.
        return formatRatioSigned(p1, p2, false);
    }

    public String[] formatRatioSigned(Expression p1, Expression p2, boolean isNegative) {
        return buildRatio(p1, p2, isNegative, null);
    }

    public String[] buildRatio(Expression p1, Expression p2, boolean isNegative, Expression coefficient) {

        // A new editor is built on each call because the token list depends on isNegative and on
        // whether a coefficient is given. Example: buildRatio(a, b, true, c) yields tokens '-' on
        // slot 2, '*' on slot 0, powTag on slot 1 and powEndTag, with the map {0:a, 1:b, 2:c}.
        ExpressionEditor builder = new ExpressionEditor(steps);

        String toSign = "-";
        // Without a coefficient the sign token carries p1 under IfNotNaturalOrPI. With a
        // coefficient, the sign moves to the coefficient's slot 2 and p1 moves onto the '*' token.
        if (coefficient == null) {
            builder.addTokenWithPolicy((isNegative? toSign : ""), 0, TokenSpan.BracketPolicy.IfNotNaturalOrPI);
        } else {
            builder.addTokenWithPolicy((isNegative? toSign : ""), 2, TokenSpan.BracketPolicy.IfNotSimpleOrRoot);
            builder.addTokenWithPolicy("*", 0, TokenSpan.BracketPolicy.IfNotNaturalOrPI);
        }
        // p2 fills the power tag through slot 1 with its brackets hidden, whichever branch ran
        // above.
        builder.addTokenWithPolicy(ExpressionTags.powTag, 1, TokenSpan.BracketPolicy.NotDisplay);
        builder.addToken(ExpressionTags.powEndTag);

        HashMap<Integer, Expression> parameters = null;
        // Each value is stored only when it is non-null; if all three are null the editor gets a
        // null map.
        if (p1 != null || p2 != null || coefficient != null) {
            parameters = new HashMap<>();
            if (p1 != null)
                parameters.put(0, p1);
            if (p2 != null)
                parameters.put(1, p2);
            if (coefficient != null)
                parameters.put(2, coefficient);
        }
        return builder.buildWithValues(parameters).toStrings();

    }
}
