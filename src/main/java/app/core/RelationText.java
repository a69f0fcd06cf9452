/*
 * Maps relation symbols to Relation values and turns them back into display symbols through
 * ExpressionFormatter.
 */
package app.core;

public class RelationText {

    public static Relation parseRelation(String symbol) {
        // Any unlisted symbol yields NotEqual, so ApproximatelyEqual and PlusMinus never come from
        // here. A null symbol throws NullPointerException from equals.
        if (symbol.equals("≤"))
            return Relation.LessThanOrEqual;
        if (symbol.equals("≥"))
            return Relation.GreaterThanOrEqual;
        if (symbol.equals("="))
            return Relation.Equal;
        if (symbol.equals("<"))
            return Relation.LessThan;
        if (symbol.equals(">"))
            return Relation.GreaterThan;

        return Relation.NotEqual;
    }

    public static String formatRelation(String symbol) {
        Relation relation = parseRelation(symbol);
        return ExpressionFormatter.operatorSymbol(relation);
    }

}
