/*
 * Classifies triangles numerically from their three side lengths. It also builds symbolic
 * Expression trees that combine sides and angles with sines and cosines. Most builders follow the
 * same order: create an Expression2 with a first term and an operator, add terms with addTerm,
 * call reset, and sometimes scale the result with multiplyFraction. The builders share no state,
 * and each returns a new tree.
 */
package app.core.expr;

/**
 * Helpers for classifying triangles and building triangle side and angle terms
 */
public class Triangles
{
    /**
     * @return the type of the triangle with the given sides,
     * or null if the sides don't form a triangle
     */
    public static TriangleType classify(double a, double b, double c)
    {
        // The result stays null when isTriangle rejects the sides. For example, 1, 2, 3 is
        // degenerate, so it gets no type.
        TriangleType out = null;
        if(Triangles.isTriangle(a, b, c))
        {
            double other1, other2;
            double longest;
            // If a ties for the longest side, it is picked first. If b and c tie, b becomes the
            // longest side. Equal sides have equal squares, so the choice does not change the
            // result.
            if((longest = Math.max(Math.max(a, b), c)) == a)
            { other1 = b;
              other2 = c; }
            else{
              other1 = a;
              if(longest == b)
              { other2 = c; }
              else
              { other2 = b; } };
            // The sides are compared by their squares. For 3, 4, 5, 25 equals 9+16, so the result
            // is Right. For 2, 3, 4, 16 is greater than 4+9, so the result is Obtuse.
            longest *= longest;
            other1 *= other1;
            other2 *= other2;
            double otherSum = other1 + other2;
            // The approximate test runs before the strict comparisons. A rounded right triangle,
            // such as one with a side of sqrt(2), would otherwise come out as Acute or Obtuse.
            if(MathUtils.isApproxEqual(longest, otherSum))
            { out = TriangleType.Right; }
            else if(longest < otherSum)
            { out = TriangleType.Acute; }
            else
            { out = TriangleType.Obtuse; }
        }
        return out;
    }

    /**
     * Checks the triangle inequality for the longest side
     */
    public static boolean isTriangle(double a, double b, double c)
    {
        // Only the longest side needs testing, because the other two inequalities follow once it
        // is below the sum of the others. The check is strict, so 1, 2, 3 fails with 3 < 3, and 0,
        // 0, 0 fails as well.
        double max = Math.max(Math.max(a, b), c);
        boolean out;
        if(a == max)
        { out = a < b + c; }
        else if(b == max)
        { out = b < a + c; }
        else
        { out = c < a + b; }
        return out;
    }

    public static Expression sinSquaredSum(Expression alpha, Expression gamma)
    {
        Expression2 increments = new Expression2
                ( Expression2.scaleTerm(alpha, new Fraction(2)),
                  Expression2.Operator.Addition );
        // The doubling is applied to gamma.clone() rather than to the gamma argument itself. The
        // -1 product then negates that doubled copy before it joins the sum.
        Expression gamma2 = gamma.clone();
        gamma2.multiplyFraction(new Fraction(2));
        increments.addTerm(Expression2.product(gamma2, new RationalExpr(new Fraction(-1))));
        increments.reset();
        increments.multiplyFraction(new Fraction(1,2));
        return increments;
    }

    public static Expression sinProduct(Expression a, Expression b)
    {
        // The angle is converted with TrigFunction.toExpression2 before it is wrapped in a sine.
        // The result is the product 2 * b * sin(a).
        Expression2 angle = TrigFunction.toExpression2(a);
        TrigFunction sinAngle = new TrigFunction
                (TrigFunction.Kind.Sin, angle);
        return Expression2.product(new RationalExpr(2), b, sinAngle);
    }

    public static Expression  halfSumOfSquares(Expression a, Expression b){
        // Adds the terms that scaleTerm gives for a and b with Fraction(2), resets the sum, and
        // then halves it.
        Expression2 a2Plusb2 = new Expression2
                (Expression2.scaleTerm(a, new Fraction(2)), Expression2.Operator.Addition);
        a2Plusb2.addTerm(Expression2.scaleTerm(b, new Fraction(2)));
        a2Plusb2.reset();
        a2Plusb2.multiplyFraction(new Fraction(1,2));
        return a2Plusb2;
    }

    /**
     * Builds a * sin(alpha) / sin(gamma)
     */
    public static Expression sinSinCombined
            (Expression a, Expression alpha, Expression gamma)
    {
        Expression2 angle1, angle2;
        // Each angle is converted to Expression2 on its own, because TrigFunction takes that type.
        // The quotient is reset before it is returned.
        angle1 = TrigFunction.toExpression2(alpha);
        angle2 = TrigFunction.toExpression2(gamma);
        TrigFunction sinAlpha = new TrigFunction
                (TrigFunction.Kind.Sin, angle1);
        TrigFunction sinGamma = new TrigFunction
                (TrigFunction.Kind.Sin, angle2);
        Expression top = Expression2.product
                (a, sinAlpha);
        Expression bottom = sinGamma;
        Expression out = Expression2.divide(top, bottom);
        out.reset();
        return out;
    }

    public static Expression scaleByTrig
            (Expression a, Expression b, TrigFunction.Kind type)
    {
        // Builds the same tree as multiplyByTrig: a times the chosen trig function of b, with a
        // passed in directly.
        Expression2 angle = TrigFunction.toExpression2(b);
        return Expression2.product
                (a, new TrigFunction(type, angle));
    }

    public static Expression divideByTrig
            (Expression dividend, Expression divisorAngle,
             TrigFunction.Kind type)
    {
        Expression2 divisor, innerExpr;
        divisor = TrigFunction.toExpression2(divisorAngle);
        Expression divis = new TrigFunction(type, divisor);
        // The dividend is added as a clone, and the trig term is added as the divisor, giving
        // dividend / type(divisorAngle).
        innerExpr = new Expression2(
                        dividend.clone(),
                        Expression2.Operator.Division );
        innerExpr.addTerm(divis);
        innerExpr.reset();
        return innerExpr;
    }

    public static Expression multiplyByTrig
            (Expression a, Expression b, TrigFunction.Kind type)
    {
        Expression2 angle = TrigFunction.toExpression2(b);
        return Expression2.product
                (a, new TrigFunction(type, angle));
    }

    public static Expression lawOfCosinesTerm
            (Expression a, Expression b, Expression gamma2)
    {
        // Builds scaleTerm(a) + scaleTerm(b) + (-2 * a * b * gamma2), then halves the sum. Unlike
        // cosineTerm, gamma2 is multiplied in as given, with no cosine.
        Expression2 out = new Expression2
                ( Expression2.scaleTerm(a, new Fraction(2)),
                  Expression2.Operator.Addition );
        out.addTerm(Expression2.scaleTerm(b, new Fraction(2)));
        Expression2 divisor = new Expression2
                (new RationalExpr(-2), Expression2.Operator.Multiplication);
        divisor.addTerm(a.clone());
        divisor.addTerm(b.clone());
        divisor.addTerm(gamma2);
        // The product is reset before it joins the sum, and the sum is reset again before halving.
        divisor.reset();
        out.addTerm(divisor);
        out.reset();
        out.multiplyFraction(new Fraction(1,2));
        return out;
    }

    public static Expression heronTerm(Expression a, Expression b, Expression c)
    {
        // The numerator is scaleTerm(a) + scaleTerm(b) - scaleTerm(c). It is divided by 2 * a * b,
        // built from clones of a and b. Only the quotient is reset.
        Expression2 a2Plusb2 = new Expression2
                (Expression2.scaleTerm(a, new Fraction(2)), Expression2.Operator.Addition);
        a2Plusb2.addTerm(Expression2.scaleTerm(b, new Fraction(2)));
        a2Plusb2.addTerm(Expression2.product
                (new RationalExpr(-1), Expression2.scaleTerm
                        (c, new Fraction(2)) ));
        Expression2 aTimesb = new Expression2
                (new RationalExpr(2), Expression2.Operator.Multiplication);
        aTimesb.addTerm(a.clone());
        aTimesb.addTerm(b.clone());
        aTimesb.reset();
        Expression2 out = new Expression2
                (a2Plusb2, Expression2.Operator.Division);
        out.addTerm(aTimesb);
        out.reset();
        return out;
    }

    /**
     * Builds a / (2 sin(c))
     */
    public static Expression divideBySin(Expression a, Expression c)
    {
        // The angle is converted first, and a is cloned as the dividend. The sine is doubled
        // through a product so that 2 * sin(c) forms a single divisor term.
        Expression2 gamma = TrigFunction.toExpression2(c);
        TrigFunction sinGamma = new TrigFunction
                (TrigFunction.Kind.Sin, gamma);
        Expression2 divider = new Expression2
                ( a.clone(),
                  Expression2.Operator.Division );
        divider.addTerm(Expression2.product(new RationalExpr(2), sinGamma));
        divider.reset();
        return divider;
    }

    /**
     * Builds the law of cosines term for the side opposite the given angle
     * @param aSquared - one of the known triangle sides
     * @param bSquared - the other known triangle side
     * @param gammaAngle - the angle between the known sides in the first two parameters
     */
    public static Expression cosineTerm
                    (Expression aSquared, Expression bSquared, Expression gammaAngle)
    {
        // Has the same shape as lawOfCosinesTerm, but the third factor is cos(gammaAngle), built
        // here. The sides are cloned into the -2 product, while their scaleTerm forms go into the
        // sum.
        Expression2 sideGamma = TrigFunction.toExpression2(gammaAngle);
        TrigFunction cosGamma = new TrigFunction
                (TrigFunction.Kind.Cos, sideGamma);
        Expression2 a2Plusb2 = new Expression2
                (Expression2.scaleTerm(aSquared, new Fraction(2)), Expression2.Operator.Addition);
        a2Plusb2.addTerm(Expression2.scaleTerm(bSquared, new Fraction(2)));
        Expression2 aTimesb = new Expression2
                (new RationalExpr(-2), Expression2.Operator.Multiplication);
        aTimesb.addTerm(aSquared.clone());
        aTimesb.addTerm(bSquared.clone());
        aTimesb.addTerm(cosGamma);
        aTimesb.reset();
        a2Plusb2.addTerm(aTimesb);
        a2Plusb2.reset();
        a2Plusb2.multiplyFraction(new Fraction(1,2));
        return a2Plusb2;
    }
}
