package app.core.expr;

import java.util.Comparator;

/**
 * A class to compare two {@link Expression}s and find out which is smaller (=less than)
 * the other, or even if both are approximately the same number
 */
public class ValueComparator implements Comparator<Expression>
{
    @Override
    public int compare(Expression ex1, Expression ex2)
    {
        // Less is tested before approximate equality. Values that are neither less nor
        // approximately equal count as greater.
        return (MathUtils.isLess(ex1.getValue(), ex2.getValue())) ?
                -1 : ((MathUtils.isApproxEqual(ex1.getValue(), ex2.getValue())) ?
                0 : 1);
    }
}
