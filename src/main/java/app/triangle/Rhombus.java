/*
 * Solves a rhombus from a pair of entered quantities: side, the two diagonals, the angles alpha
 * and beta, height, area and perimeter. Each derivation is recorded as formatted steps. Area is
 * kept in the inherited secondInput and perimeter in firstInput; the other six values are private
 * fields. When input changes, onChanged picks a chain of compute methods from the ids in activeIds
 * and runs them in order; each one checks for null inputs, opens its property with
 * prepareCalculation, appends rows to that property's calculation node, writes its field and
 * closes with endUpdate. Four lazily built TriangleCalculator objects supply the right-triangle
 * rows behind the trig steps, and checkCell bounds an entered value against the values already
 * known.
 */
package app.triangle;

import app.core.ExpressionFormatter2;
import app.core.FormattedRow;
import app.core.Report;
import app.core.SolutionSteps;
import app.core.TypedText;
import app.core.expr.Expression;
import app.core.expr.Expression2;
import app.core.expr.Fraction;
import app.core.expr.Item;
import app.core.expr.ItemGroup;
import app.core.expr.MathUtils;
import app.core.expr.Range;
import app.core.expr.RationalExpr;
import app.core.expr.TrigFunction;
import app.core.expr.Triangles;
import app.i18n.Translator;

import java.util.ArrayList;
import java.util.LinkedHashMap;

public class Rhombus extends SolverBase {
    /**
     * Each of these six values is null while unknown, and the compute methods return early when an
     * input they need is null. The compute methods assign these fields directly, never through the
     * setters, so those writes raise no notifyChange.
     */
    private Expression side;
    private Expression diagonal1;
    private Expression diagonal2;
    private Expression alpha;
    private Expression beta;
    private Expression height;
    /**
     * These four calculators model right triangles inside the rhombus. Each is built from the
     * current step cells on its first request and then kept. Nothing in this class sets them back
     * to null, so clear and resetCaches leave them in place.
     */
    private TriangleCalculator baseTriangle;
    private TriangleCalculator heightTriangle;
    private TriangleCalculator diagonal2Triangle;
    private TriangleCalculator diagonal1Triangle;
    /**
     * Formats the rhombus-level equations, substituted rows and results. It is built in the
     * two-argument constructor from the same cells and labels this solver holds.
     */
    private RhombusFormulas formulas;

    public Rhombus() {
        // Creates a fresh cell set with RhombusFormulas.createVariables and continues through the
        // SolutionSteps constructor, which adds the default label map.
        this(RhombusFormulas.createVariables());
    }

    /**
     * Builds the triangle made by half of each diagonal and one side. SideA takes the row rendered
     * from Diagonal2's step, SideB the row from Diagonal1's, SideC the side's step, and the two
     * acute angles come from the Alpha and Beta steps. triangleIndex maps rhombus properties onto
     * exactly these keys.
     */
    private TriangleCalculator baseTriangle() {
        if (baseTriangle == null) {
            SolutionSteps sideSolution = new SolutionSteps();
            // Each one-entry SolutionSteps wraps a single rhombus step at index 0, so an
            // ExpressionFormatter2 can render it as a row for the triangle.
            sideSolution.setValue(0, cells.getStep(RhombusProperty.Diagonal1.ordinal()));
            ExpressionFormatter2 sideFormatter = new ExpressionFormatter2(sideSolution);
            SolutionSteps sidePrimeSolution = new SolutionSteps();
            sidePrimeSolution.setValue(0, cells.getStep(RhombusProperty.Diagonal2.ordinal()));
            ExpressionFormatter2 sidePrimeFormatter = new ExpressionFormatter2(sidePrimeSolution);
            SolutionSteps alphaSolution = new SolutionSteps();
            alphaSolution.setValue(0, cells.getStep(RhombusProperty.Alpha.ordinal()));
            ExpressionFormatter2 alphaFormatter = new ExpressionFormatter2(alphaSolution);
            SolutionSteps betaSolution = new SolutionSteps();
            betaSolution.setValue(0, cells.getStep(RhombusProperty.Beta.ordinal()));
            ExpressionFormatter2 betaFormatter = new ExpressionFormatter2(betaSolution);
            SolutionSteps half = new SolutionSteps();
            // The diagonals and angles enter as rendered formula rows with empty dependency
            // arrays, while the side's step is placed as a value.
            half.addFormula(EquationKey.SideA.ordinal(), sidePrimeFormatter.formatBaseDefault(), new int[0]);
            half.addFormula(EquationKey.SideB.ordinal(), sideFormatter.formatBaseDefault(), new int[0]);
            half.setValue(EquationKey.SideC.ordinal(), cells.getStep(RhombusProperty.Side.ordinal()));
            half.addFormula(EquationKey.Alpha.ordinal(), alphaFormatter.formatBaseDefault(), new int[0]);
            half.addFormula(EquationKey.Beta.ordinal(), betaFormatter.formatBaseDefault(), new int[0]);
            baseTriangle = new TriangleCalculator(half);
        }
        return baseTriangle;
    }

    /**
     * Builds the right triangle with the height as SideA, a leg shown only as the literal x for
     * SideB, and Diagonal1 as the hypotenuse SideC. Its Alpha row comes from the rhombus alpha
     * step and its Beta row from buildDifference against 90. computeTriangleFromDiagonal and
     * computeAngleFromHeight use it for Diagonal1 and index it through diagonalSideIndex2.
     */
    private TriangleCalculator diagonal1Triangle() {
        if (diagonal1Triangle == null) {
            SolutionSteps alphaSolution = new SolutionSteps();
            alphaSolution.setValue(0, cells.getStep(RhombusProperty.Alpha.ordinal()));
            ExpressionFormatter2 alphaFormatter = new ExpressionFormatter2(alphaSolution);
            SolutionSteps betaSolution = new SolutionSteps();
            betaSolution.setValue(1, cells.getStep(RhombusProperty.Alpha.ordinal()));
            ExpressionFormatter2 betaFormatter = new ExpressionFormatter2(betaSolution);
            SolutionSteps half = new SolutionSteps();
            half.setValue(EquationKey.SideA.ordinal(), cells.getStep(RhombusProperty.Height.ordinal()));
            half.setLines(EquationKey.SideB.ordinal(), new String[]{"x"});
            half.setValue(EquationKey.SideC.ordinal(), cells.getStep(RhombusProperty.Diagonal1.ordinal()));
            half.addFormula(EquationKey.Alpha.ordinal(), alphaFormatter.formatBaseDefault(), new int[0]);
            half.addFormula(EquationKey.Beta.ordinal(), betaFormatter.buildDifference(null, new RationalExpr(90L)), new int[0]);
            diagonal1Triangle = new TriangleCalculator(half);
        }
        return diagonal1Triangle;
    }

    /**
     * Uses the same layout with Diagonal2 as the hypotenuse SideC. Its Alpha row is rendered from
     * the rhombus Beta step and no Beta row is set, which is why sideIndexForHeight maps Beta onto
     * the Alpha key.
     */
    private TriangleCalculator diagonal2Triangle() {
        if (diagonal2Triangle == null) {
            SolutionSteps alphaSolution = new SolutionSteps();
            alphaSolution.setValue(0, cells.getStep(RhombusProperty.Beta.ordinal()));
            ExpressionFormatter2 alphaFormatter = new ExpressionFormatter2(alphaSolution);
            SolutionSteps half = new SolutionSteps();
            half.setValue(EquationKey.SideA.ordinal(), cells.getStep(RhombusProperty.Height.ordinal()));
            half.setLines(EquationKey.SideB.ordinal(), new String[]{"x"});
            half.setValue(EquationKey.SideC.ordinal(), cells.getStep(RhombusProperty.Diagonal2.ordinal()));
            half.setLines(EquationKey.Alpha.ordinal(), alphaFormatter.formatBaseDefault());
            diagonal2Triangle = new TriangleCalculator(half);
        }
        return diagonal2Triangle;
    }

    /**
     * Builds the right triangle with the height as SideA, an x leg, the rhombus side as the
     * hypotenuse SideC, and alpha at the Alpha key, with Beta built as a difference against 90. It
     * backs computeAlphaFromHeight, computeHeightFromSideAlpha, computeHeightFromSideBeta and
     * computeSideFromAngle; diagonalSideIndex gives its keys.
     */
    private TriangleCalculator heightTriangle() {
        if (heightTriangle == null) {
            SolutionSteps betaSolution = new SolutionSteps();
            betaSolution.setValue(1, cells.getStep(RhombusProperty.Beta.ordinal()));
            ExpressionFormatter2 betaFormatter = new ExpressionFormatter2(betaSolution);
            SolutionSteps half = new SolutionSteps();
            half.setValue(EquationKey.SideA.ordinal(), cells.getStep(RhombusProperty.Height.ordinal()));
            half.setLines(EquationKey.SideB.ordinal(), new String[]{"x"});
            half.setValue(EquationKey.SideC.ordinal(), cells.getStep(RhombusProperty.Side.ordinal()));
            half.setValue(EquationKey.Alpha.ordinal(), cells.getStep(RhombusProperty.Alpha.ordinal()));
            half.addFormula(EquationKey.Beta.ordinal(), betaFormatter.buildDifference(null, new RationalExpr(90L)), new int[0]);
            heightTriangle = new TriangleCalculator(half);
        }
        return heightTriangle;
    }

    /**
     * Derives alpha from beta alone. The rows shown are the angle equation, the inputs, the
     * formula with beta substituted, and the result. Nothing happens while beta is null.
     */
    public void computeAlpha() {
        if (beta != null) {
            int p = RhombusProperty.Alpha.ordinal();
            // Every compute method opens its own property with prepareCalculation before adding
            // rows and closes it with endUpdate. Methods that call other compute methods nest
            // those pairs inside their own.
            prepareCalculation(p);
            getCalculationNode(p).addNormalized(new Item(formulas.getAngleEquation(p)));
            // Lists the property ids this result depends on, here only Beta. Every compute method
            // passes the ids whose values its formula reads.
            addFormulaInputs(p, new int[]{RhombusProperty.Beta.ordinal()});
            getCalculationNode(p).addNormalized(new Item(formulas.getAngle(p, beta)));
            // nalpha holds −beta. Expression2.multiplyTerms then joins it with 180, and
            // computeBetaFromAlpha uses the same helper in the other direction.
            Expression nalpha = Expression2.product(beta, new RationalExpr(-1L));
            alpha = Expression2.multiplyTerms(new RationalExpr(180L), nalpha);
            // Every angle this class stores gets setApproximate(true), including angles passed to
            // setAlpha and setBeta. New code that writes alpha or beta should keep this.
            alpha.setApproximate(true);
            getCalculationNode(p).addNormalized(new Item(formulas.formatStep(p, alpha)));
            endUpdate(p);
        }
    }

    /**
     * Finds alpha from the tangent of its half in baseTriangle, tan(alpha/2) = (d2/2)/(d1/2), then
     * doubles the half-angle. For example, d1 = 8 and d2 = 6 give a = 4 and b = 3. The ratio is
     * 0.75, its atan is about 36.87 degrees before rounding, and alpha comes out near 73.74.
     */
    public void computeAlphaFromDiagonals() {
        if (diagonal1 == null || diagonal2 == null) {
            return;
        }
        int p = RhombusProperty.Alpha.ordinal();
        prepareCalculation(p);
        TriangleCalculator calc = baseTriangle();
        FormattedRow row = calc.trigRatioDefault(EquationKey.Alpha.ordinal(), TrigFunction.Kind.Tg);
        // The default tangent row comes from baseTriangle, so its dependencies are resolved
        // against that triangle's steps rather than the rhombus cells.
        resolveDependencies(row, calc.getSteps());
        getCalculationNode(p).addNormalized(new Item(row));
        addFormulaInputs(p, new int[]{RhombusProperty.Diagonal1.ordinal(),
                RhombusProperty.Diagonal2.ordinal()});
        // Both diagonals are halved because the triangle's legs are half-diagonals; a is half of
        // Diagonal1 and b is half of Diagonal2.
        Expression a = Expression2.product(diagonal1, new RationalExpr(new Fraction(1L, 2L)));
        Expression b = Expression2.product(diagonal2, new RationalExpr(new Fraction(1L, 2L)));
        // b is passed before a, matching the b / a quotient built next; computeBetaFromDiagonals
        // passes them the other way round.
        getCalculationNode(p).addNormalized(new Item(calc.trigRatio(EquationKey.Alpha.ordinal(), TrigFunction.Kind.Tg, b, a)));
        Expression2 e2 = new Expression2(b, Expression2.Operator.Division);
        e2.addTerm(a);
        // Each quotient in this class is built the same way: constructor with the dividend,
        // addTerm with the divisor, then reset, before its value is read or shown.
        e2.reset();
        getCalculationNode(p).addNormalized(new Item(calc.formatStepLabel(EquationKey.Alpha.ordinal(), e2, "tg")));
        // The angle is read back from a double through Math.atan and toRoundedDegrees, so it is a
        // rounded decimal rather than an exact expression. The half-angle is shown on its own line
        // before doubling.
        alpha = RationalExpr.fromDouble(MathUtils.toRoundedDegrees(Math.atan(e2.getValue())));
        alpha.setApproximate(true);
        getCalculationNode(p).addNormalized(new Item(calc.formatStep(EquationKey.Alpha.ordinal(), alpha)));
        // Doubling turns the right triangle's half-angle into the rhombus angle. The approximate
        // flag is set again on the doubled value, so the stored alpha carries it like every other
        // stored angle.
        alpha = Expression2.product(alpha, new RationalExpr(2L));
        alpha.setApproximate(true);
        getCalculationNode(p).addNormalized(new Item(formulas.formatStep(p, alpha)));
        endUpdate(p);
    }

    /**
     * Reads alpha from sin(alpha) = height / side in heightTriangle; nothing is doubled here,
     * because the angle at the Alpha key is the full rhombus angle. For example, height 4 and side
     * 8 give 0.5, and asin gives 30 degrees. When height is larger than side the ratio exceeds 1
     * and Math.asin returns NaN. checkCell compares Side and Height entries with each other when
     * both are known.
     */
    public void computeAlphaFromHeight() {
        if (side == null || height == null) {
            return;
        }
        int p = RhombusProperty.Alpha.ordinal();
        prepareCalculation(p);
        TriangleCalculator calc = heightTriangle();
        FormattedRow row = calc.trigRatioDefault(EquationKey.Alpha.ordinal(), TrigFunction.Kind.Sin);
        resolveDependencies(row, calc.getSteps());
        getCalculationNode(p).addNormalized(new Item(row));
        addFormulaInputs(p, new int[]{RhombusProperty.Side.ordinal(),
                RhombusProperty.Height.ordinal()});
        getCalculationNode(p).addNormalized(new Item(calc.trigRatio(EquationKey.Alpha.ordinal(), TrigFunction.Kind.Sin, height, side)));
        Expression a = height.clone();
        Expression2 e2 = new Expression2(a, Expression2.Operator.Division);
        e2.addTerm(side.clone());
        e2.reset();
        getCalculationNode(p).addNormalized(new Item(calc.formatStepLabel(EquationKey.Alpha.ordinal(), e2, "sin")));
        // Math.asin returns radians; MathUtils.toRoundedDegrees converts them before the value
        // becomes a decimal RationalExpr.
        alpha = RationalExpr.fromDouble(MathUtils.toRoundedDegrees(Math.asin(e2.getValue())));
        alpha.setApproximate(true);
        getCalculationNode(p).addNormalized(new Item(formulas.formatStep(p, alpha)));
        endUpdate(p);
    }

    /**
     * Computes the area as half the product of the diagonals and writes it straight into
     * secondInput. For example, 8 and 6 give 48 · 1/2 = 24.
     */
    public void computeAreaFromDiagonals() {
        if (diagonal1 == null || diagonal2 == null) {
            return;
        }
        int p = RhombusProperty.Area.ordinal();
        prepareCalculation(p);
        getCalculationNode(p).addNormalized(new Item(formulas.getAreaEquation()));
        addFormulaInputs(p, new int[]{RhombusProperty.Diagonal1.ordinal(),
                RhombusProperty.Diagonal2.ordinal()});
        getCalculationNode(p).addNormalized(new Item(formulas.getAreaByDiagonals(diagonal1, diagonal2)));
        secondInput = Expression2.product(Expression2.product(diagonal1, diagonal2),
                new RationalExpr(new Fraction(1L, 2L)));
        getCalculationNode(p).addNormalized(new Item(formulas.formatStep(RhombusProperty.Area.ordinal(), secondInput)));
        endUpdate(p);
    }

    /**
     * Needs perimeter and height. It fills the side from the perimeter when the side is missing,
     * then hands over to the side-height formula, whose own Area prepare and end calls sit inside
     * this pair. For example, perimeter 20 gives side 5, and height 4 then gives area 20.
     */
    public void computeAreaFromPerimeter() {
        if (firstInput == null || height == null) {
            return;
        }
        int p = RhombusProperty.Area.ordinal();
        prepareCalculation(p);
        if (side == null) {
            computeSideFromPerimeter();
        }
        computeAreaFromSideHeight();
        endUpdate(p);
    }

    /**
     * Computes area = side · height and stores it in secondInput. For example, side 5 and height 4
     * give 20.
     */
    public void computeAreaFromSideHeight() {
        if (side == null || height == null) {
            return;
        }
        int p = RhombusProperty.Area.ordinal();
        prepareCalculation(p);
        getCalculationNode(p).addNormalized(new Item(formulas.getAreaBySideHeightEquation()));
        addFormulaInputs(p, new int[]{RhombusProperty.Side.ordinal(),
                RhombusProperty.Height.ordinal()});
        getCalculationNode(p).addNormalized(new Item(formulas.getAreaBySideHeight(side, height)));
        Expression a = side;
        Expression h = height;
        secondInput = Expression2.product(a, h);
        getCalculationNode(p).addNormalized(new Item(formulas.formatStep(p, secondInput)));
        endUpdate(p);
    }

    /**
     * Mirrors computeAlpha: beta is built from 180 and −alpha with the same equation rows under
     * Beta's id. It needs only alpha.
     */
    public void computeBetaFromAlpha() {
        if (alpha == null) {
            return;
        }
        int p = RhombusProperty.Beta.ordinal();
        prepareCalculation(p);
        getCalculationNode(p).addNormalized(new Item(formulas.getAngleEquation(p)));
        addFormulaInputs(p, new int[]{RhombusProperty.Alpha.ordinal()});
        getCalculationNode(p).addNormalized(new Item(formulas.getAngle(p, alpha)));
        Expression nalpha = Expression2.product(alpha, new RationalExpr(-1L));
        beta = Expression2.multiplyTerms(new RationalExpr(180L), nalpha);
        beta.setApproximate(true);
        getCalculationNode(p).addNormalized(new Item(formulas.formatStep(p, beta)));
        endUpdate(p);
    }

    /**
     * Follows the same steps as computeAlphaFromDiagonals with the ratio turned over to a / b,
     * that is (d1/2)/(d2/2). For example, 8 and 6 give 4/3, atan about 53.13 degrees before
     * rounding, and beta near 106.26. With the alpha example the two add up to 180.
     */
    public void computeBetaFromDiagonals() {
        if (diagonal1 == null || diagonal2 == null) {
            return;
        }
        int p = RhombusProperty.Beta.ordinal();
        prepareCalculation(p);
        TriangleCalculator calc = baseTriangle();
        FormattedRow row = calc.trigRatioDefault(EquationKey.Beta.ordinal(), TrigFunction.Kind.Tg);
        resolveDependencies(row, calc.getSteps());
        getCalculationNode(p).addNormalized(new Item(row));
        addFormulaInputs(p, new int[]{RhombusProperty.Diagonal1.ordinal(),
                RhombusProperty.Diagonal2.ordinal()});
        Expression a = Expression2.product(diagonal1, new RationalExpr(new Fraction(1L, 2L)));
        Expression b = Expression2.product(diagonal2, new RationalExpr(new Fraction(1L, 2L)));
        getCalculationNode(p).addNormalized(new Item(calc.trigRatio(EquationKey.Beta.ordinal(), TrigFunction.Kind.Tg, a, b)));
        Expression2 e2 = new Expression2(a, Expression2.Operator.Division);
        e2.addTerm(b);
        e2.reset();
        getCalculationNode(p).addNormalized(new Item(calc.formatStepLabel(EquationKey.Beta.ordinal(), e2, "tg")));
        beta = RationalExpr.fromDouble(MathUtils.toRoundedDegrees(Math.atan(e2.getValue())));
        beta.setApproximate(true);
        getCalculationNode(p).addNormalized(new Item(calc.formatStep(EquationKey.Beta.ordinal(), beta)));
        beta = Expression2.product(beta, new RationalExpr(2L));
        beta.setApproximate(true);
        getCalculationNode(p).addNormalized(new Item(formulas.formatStep(p, beta)));
        endUpdate(p);
    }

    /**
     * Gets beta from side and height by way of alpha. Alpha is computed from the height only when
     * it is still null, so an alpha already set by another route is used as it is.
     */
    public void computeBetaFromHeight() {
        if (side == null || height == null) {
            return;
        }
        int p = RhombusProperty.Beta.ordinal();
        prepareCalculation(p);
        if (alpha == null) {
            computeAlphaFromHeight();
        }
        computeBetaFromAlpha();
        endUpdate(p);
    }

    /**
     * Computes d1 = 2·area / d2, with area read from secondInput. For example, area 24 and
     * Diagonal2 6 give 48 / 6 = 8.
     */
    public void computeDiagonal1FromArea() {
        if (secondInput == null || diagonal2 == null) {
            return;
        }
        int p = RhombusProperty.Diagonal1.ordinal();
        prepareCalculation(p);
        getCalculationNode(p).addNormalized(new Item(formulas.getDiagonal1Equation()));
        addFormulaInputs(p, new int[]{RhombusProperty.Area.ordinal(),
                RhombusProperty.Diagonal2.ordinal()});
        getCalculationNode(p).addNormalized(new Item(formulas.getDiagonal1(secondInput, diagonal2)));
        Expression d2 = diagonal2.clone();
        diagonal1 = new Expression2(Expression2.product(secondInput, new RationalExpr(2L)),
                Expression2.Operator.Division);
        ((Expression2) diagonal1).addTerm(d2);
        diagonal1.reset();
        getCalculationNode(p).addNormalized(new Item(formulas.formatStep(RhombusProperty.Diagonal1.ordinal(), diagonal1)));
        endUpdate(p);
    }

    /**
     * Needs perimeter and Diagonal2. It fills the side from the perimeter when the side is
     * missing, then runs the side-based step only while Diagonal1 is still null.
     */
    public void computeDiagonal1FromPerimeter() {
        if (firstInput == null || diagonal2 == null) {
            return;
        }
        int p = RhombusProperty.Diagonal1.ordinal();
        prepareCalculation(p);
        if (side == null) {
            computeSideFromPerimeter();
        }
        if (diagonal1 == null) {
            computeDiagonal1FromSide();
        }
        endUpdate(p);
    }

    /**
     * Computes Diagonal1 from the side and Diagonal2 in baseTriangle. Half of Diagonal2 and the
     * side go to Triangles.sinSquaredSum, the result is shown as the triangle's Diagonal1 leg, and
     * it is then doubled. For example, side 5 and Diagonal2 6 pass 5 and 3.
     */
    public void computeDiagonal1FromSide() {
        if (side == null || diagonal2 == null) {
            return;
        }
        RhombusProperty p = RhombusProperty.Diagonal1;
        prepareCalculation(p.ordinal());
        TriangleCalculator calc = baseTriangle();
        // sideFromPerimeter with two nulls yields the generic formula row; the call below with
        // values yields the substituted row.
        FormattedRow row = calc.sideFromPerimeter(triangleIndex(p), null, null);
        resolveDependencies(row, calc.getSteps());
        getCalculationNode(p.ordinal()).addNormalized(new Item(row));
        addFormulaInputs(p.ordinal(), new int[]{RhombusProperty.Side.ordinal(),
                RhombusProperty.Diagonal2.ordinal()});
        Expression d2 = Expression2.product(diagonal2, new RationalExpr(new Fraction(1L, 2L)));
        getCalculationNode(p.ordinal()).addNormalized(new Item(calc.sideFromPerimeter(triangleIndex(p), d2, side)));
        Expression e2 = Triangles.sinSquaredSum(side, d2);
        getCalculationNode(p.ordinal()).addNormalized(new Item(calc.formatStep(triangleIndex(p), e2)));
        diagonal1 = Expression2.product(e2, new RationalExpr(2L));
        getCalculationNode(p.ordinal()).addNormalized(new Item(formulas.formatStep(p.ordinal(), diagonal1)));
        endUpdate(p.ordinal());
    }

    /**
     * Mirrors computeDiagonal1FromArea: d2 = 2·area / d1. For example, area 24 and Diagonal1 8
     * give 48 / 8 = 6.
     */
    public void computeDiagonal2FromArea() {
        if (secondInput == null || diagonal1 == null) {
            return;
        }
        int p = RhombusProperty.Diagonal2.ordinal();
        prepareCalculation(p);
        getCalculationNode(p).addNormalized(new Item(formulas.getDiagonal2Equation()));
        addFormulaInputs(p, new int[]{RhombusProperty.Area.ordinal(),
                RhombusProperty.Diagonal1.ordinal()});
        getCalculationNode(p).addNormalized(new Item(formulas.getDiagonal2(secondInput, diagonal1)));
        Expression d1 = diagonal1.clone();
        diagonal2 = new Expression2(Expression2.product(secondInput, new RationalExpr(2L)),
                Expression2.Operator.Division);
        ((Expression2) diagonal2).addTerm(d1);
        diagonal2.reset();
        getCalculationNode(p).addNormalized(new Item(formulas.formatStep(RhombusProperty.Diagonal2.ordinal(), diagonal2)));
        endUpdate(p);

    }

    /**
     * Unlike computeDiagonal1FromPerimeter, the side-based step here runs whether or not Diagonal2
     * is already set.
     */
    public void computeDiagonal2FromPerimeter() {
        if (firstInput == null || diagonal1 == null) {
            return;
        }
        int p = RhombusProperty.Diagonal2.ordinal();
        prepareCalculation(p);
        if (side == null) {
            computeSideFromPerimeter();
        }
        computeDiagonal2FromSide();
        endUpdate(p);
    }

    /**
     * Mirrors computeDiagonal1FromSide, passing half of Diagonal1 and the side to
     * Triangles.sinSquaredSum and doubling the result. For example, side 5 and Diagonal1 8 pass 5
     * and 4.
     */
    public void computeDiagonal2FromSide() {
        if (side == null || diagonal1 == null) {
            return;
        }
        RhombusProperty p = RhombusProperty.Diagonal2;
        prepareCalculation(p.ordinal());
        TriangleCalculator calc = baseTriangle();
        FormattedRow row = calc.sideFromPerimeter(triangleIndex(p), null, null);
        resolveDependencies(row, calc.getSteps());
        getCalculationNode(p.ordinal()).addNormalized(new Item(row));
        addFormulaInputs(p.ordinal(), new int[]{RhombusProperty.Side.ordinal(),
                RhombusProperty.Diagonal1.ordinal()});
        Expression d1 = Expression2.product(diagonal1, new RationalExpr(new Fraction(1L, 2L)));

        getCalculationNode(p.ordinal()).addNormalized(new Item(calc.sideFromPerimeter(triangleIndex(p), d1, side)));
        Expression e2 = Triangles.sinSquaredSum(side, d1);
        getCalculationNode(p.ordinal()).addNormalized(new Item(calc.formatStep(triangleIndex(p), e2)));
        diagonal2 = Expression2.product(e2, new RationalExpr(2L));
        getCalculationNode(p.ordinal()).addNormalized(new Item(formulas.formatStep(p.ordinal(), diagonal2)));
        endUpdate(p.ordinal());
    }

    /**
     * Gets the height from area and perimeter. The side is filled from the perimeter when missing,
     * then h = area / side. For example, perimeter 20 and area 20 give side 5 and height 4.
     */
    public void computeHeightFromArea() {
        if (secondInput == null || firstInput == null) {
            return;
        }
        int p = RhombusProperty.Height.ordinal();
        prepareCalculation(p);
        if (side == null) {
            computeSideFromPerimeter();
        }
        computeHeightFromAreaSide();
        endUpdate(p);
    }

    /**
     * Computes h = area / side, with both operands cloned into the quotient. For example, area 24
     * and side 5 give 4.8.
     */
    public void computeHeightFromAreaSide() {
        if (secondInput == null || side == null) {
            return;
        }
        int p = RhombusProperty.Height.ordinal();
        prepareCalculation(p);
        getCalculationNode(p).addNormalized(new Item(formulas.getHeightEquation()));
        addFormulaInputs(p, new int[]{RhombusProperty.Side.ordinal(),
                RhombusProperty.Area.ordinal()});
        getCalculationNode(p).addNormalized(new Item(formulas.getHeight(secondInput, side)));
        Expression b = side.clone();
        height = new Expression2(secondInput.clone(), Expression2.Operator.Division);
        ((Expression2) height).addTerm(b);
        height.reset();
        getCalculationNode(p).addNormalized(new Item(formulas.formatStep(p, height)));
        endUpdate(p);
    }

    /**
     * Fills the side and the area from the diagonals when either is missing, then divides. For
     * example, diagonals 8 and 6 give side 5 and area 24, so the height is 24 / 5 = 4.8.
     */
    public void computeHeightFromDiagonals() {
        if (diagonal1 == null || diagonal2 == null) {
            return;
        }
        int p = RhombusProperty.Height.ordinal();
        prepareCalculation(p);
        if (side == null) {
            computeSideFromDiagonals();
        }
        if (secondInput == null) {
            computeAreaFromDiagonals();
        }
        computeHeightFromAreaSide();
        endUpdate(p);
    }

    /**
     * Needs perimeter and alpha. It fills the side from the perimeter when missing, then takes the
     * side-and-alpha route.
     */
    public void computeHeightFromPerimeter() {
        if (firstInput == null || alpha == null) {
            return;
        }
        int p = RhombusProperty.Height.ordinal();
        prepareCalculation(p);
        if (side == null) {
            computeSideFromPerimeter();
        }
        computeHeightFromSideAlpha();
        endUpdate(p);
    }

    /**
     * Computes h = side · sin(alpha) in heightTriangle. It shows the generic formula, the
     * substituted values and the flagged form before building the product. For example, side 8 and
     * alpha 30 give 8 · 0.5 = 4.
     */
    public void computeHeightFromSideAlpha() {
        if (side == null || alpha == null) {
            return;
        }
        int p = RhombusProperty.Height.ordinal();
        prepareCalculation(p);
        TriangleCalculator calc = heightTriangle();
        FormattedRow row = calc.trigValueDefault(EquationKey.SideA.ordinal(), TrigFunction.Kind.Sin);
        resolveDependencies(row, calc.getSteps());
        getCalculationNode(p).addNormalized(new Item(row));
        addFormulaInputs(p, new int[]{RhombusProperty.Side.ordinal(),
                RhombusProperty.Alpha.ordinal()});
        getCalculationNode(p).addNormalized(new Item(calc.trigValue(EquationKey.SideA.ordinal(), TrigFunction.Kind.Sin, side, alpha)));
        getCalculationNode(p).addNormalized(new Item(calc.trigFormulaWithFlag(EquationKey.SideA.ordinal(),
                TrigFunction.Kind.Sin, side, alpha, true)));
        // The angle goes into TrigFunction.toArgument as a clone, and the argument is flagged
        // approximate like the stored angles.
        Expression2 a = TrigFunction.toArgument(alpha.clone());
        a.setApproximate(true);
        TrigFunction a1 = new TrigFunction(TrigFunction.Kind.Sin, a);
        height = Expression2.product(side, a1);
        getCalculationNode(p).addNormalized(new Item(formulas.formatStep(p, height)));

        endUpdate(p);
    }

    /**
     * Computes the height from side and beta with a cosine. b joins beta with −90 through
     * Expression2.multiplyTerms, the same helper computeAlpha uses to join 180 with −beta, and the
     * height is side times cos(b). computeSideFromAngle builds the same b for its beta case.
     */
    public void computeHeightFromSideBeta() {
        if (side == null || beta == null) {
            return;
        }
        int p = RhombusProperty.Height.ordinal();
        prepareCalculation(p);
        TriangleCalculator calc = heightTriangle();
        FormattedRow row = calc.trigValueDefault(EquationKey.SideA.ordinal(), TrigFunction.Kind.Cos);
        resolveDependencies(row, calc.getSteps());
        getCalculationNode(p).addNormalized(new Item(row));
        addFormulaInputs(p, new int[]{RhombusProperty.Side.ordinal(),
                RhombusProperty.Beta.ordinal()});
        Expression b = Expression2.multiplyTerms(beta, new RationalExpr(-90L));
        getCalculationNode(p).addNormalized(new Item(calc.trigValue(EquationKey.SideA.ordinal(), TrigFunction.Kind.Cos, side, b)));
        getCalculationNode(p).addNormalized(new Item(calc.trigFormulaWithFlag(EquationKey.SideA.ordinal(),
                TrigFunction.Kind.Cos, side, b, true)));
        Expression2 a = TrigFunction.toArgument(b);
        a.setApproximate(true);
        TrigFunction c1 = new TrigFunction(TrigFunction.Kind.Cos, a);
        height = Expression2.product(side, c1);
        getCalculationNode(p).addNormalized(new Item(formulas.formatStep(p, height)));
        endUpdate(p);
    }

    /**
     * The perimeter is kept in firstInput. The old value is captured before super stores the new
     * one, so notifyChange receives both under the Perimeter id.
     */
    @Override
    public void setFirstInput(Expression input) {
        Expression before = firstInput;
        super.setFirstInput(input);
        notifyChange(RhombusProperty.Perimeter.ordinal(), firstInput, before);

    }

    /**
     * Fills the side from the diagonals when missing, then computes perimeter = 4·side. For
     * example, 8 and 6 give side 5 and perimeter 20.
     */
    public void computePerimeterFromDiagonals() {
        if (diagonal1 == null || diagonal2 == null) {
            return;
        }

        int p = RhombusProperty.Perimeter.ordinal();
        prepareCalculation(p);
        if (side == null) {
            computeSideFromDiagonals();
        }
        computePerimeterFromSide();
        endUpdate(p);
    }

    /**
     * The area is kept in secondInput. The previous value is taken before super stores the new
     * one, so notifyChange gets both under the Area id.
     */
    @Override
    public void setSecondInput(Expression input) {

        Expression before = secondInput;
        super.setSecondInput(input);

        notifyChange(RhombusProperty.Area.ordinal(), secondInput, before);
    }

    /**
     * Fills the side as area / height when missing, then computes the perimeter. For example, area
     * 20 and height 4 give side 5 and perimeter 20.
     */
    public void computePerimeterFromAreaHeight() {
        if (secondInput == null || height == null) {
            return;
        }
        int p = RhombusProperty.Perimeter.ordinal();
        prepareCalculation(p);
        if (side == null) {
            computeSideFromAreaHeight();
        }
        computePerimeterFromSide();
        endUpdate(p);
    }

    /**
     * Computes the diagonal named by property from the side and one angle in baseTriangle. The
     * angle is halved, Triangles.multiplyByTrig gets the side, the half-angle and the chosen
     * function, and the half-diagonal it returns is doubled. Cos is used for Diagonal1 with Alpha
     * and for Diagonal2 with Beta, Sin for the other two pairings. For example, Diagonal2 with
     * alpha 60 uses Sin on 30. Any property other than Diagonal1 writes diagonal2.
     */
    public void computeTriangleSide(RhombusProperty property, RhombusProperty anglePart) {
        Expression angle = anglePart == RhombusProperty.Alpha ? alpha : beta;
        TrigFunction.Kind function = TrigFunction.Kind.Sin;
        if (property == RhombusProperty.Diagonal1 && anglePart == RhombusProperty.Alpha ||
                property == RhombusProperty.Diagonal2 && anglePart == RhombusProperty.Beta) {
            function = TrigFunction.Kind.Cos;
        }

        if (side == null || angle == null) {
            return;
        }
        int ps = property.ordinal();
        prepareCalculation(ps);
        TriangleCalculator calc = baseTriangle();
        FormattedRow row = calc.trigValueDefault(triangleIndex(property), function);
        resolveDependencies(row, calc.getSteps());
        getCalculationNode(ps).addNormalized(new Item(row));
        addFormulaInputs(ps, new int[]{RhombusProperty.Side.ordinal(),
                anglePart.ordinal()});
        // The half-angle is the triangle's angle at the rhombus vertex, and it is flagged
        // approximate like a stored angle.
        Expression halfAngle = Expression2.product(angle, new RationalExpr(new Fraction(1L, 2L)));
        halfAngle.setApproximate(true);
        getCalculationNode(ps).addNormalized(new Item(calc.trigValue(triangleIndex(property), function, side, halfAngle)));
        getCalculationNode(ps).addNormalized(new Item(calc.trigFormulaWithFlag(triangleIndex(property), function, side, halfAngle, true)));
        Expression halfDiagonal = Triangles.multiplyByTrig(side, halfAngle, function);
        getCalculationNode(ps).addNormalized(new Item(calc.formatStep(triangleIndex(property), halfDiagonal)));
        // The triangle holds half of each diagonal, so its leg is doubled to give the rhombus
        // diagonal.
        Expression result = Expression2.product(halfDiagonal, new RationalExpr(2L));
        getCalculationNode(ps).addNormalized(new Item(formulas.formatStep(ps, result)));

        if (property == RhombusProperty.Diagonal1) {
            diagonal1 = result;
        } else {
            diagonal2 = result;
        }

        endUpdate(ps);
    }

    /**
     * Computes perimeter = 4·side and writes it straight to firstInput. The generic row comes from
     * formulas.solveSideEquation and its dependencies are resolved against formulas.getSolver()
     * steps, not a triangle. For example, side 5 gives 20.
     */
    public void computePerimeterFromSide() {
        if (side == null) {
            return;
        }
        int p = RhombusProperty.Perimeter.ordinal();
        prepareCalculation(p);

        FormattedRow row = formulas.solveSideEquation();
        resolveDependencies(row, formulas.getSolver().getSteps());
        getCalculationNode(p).addNormalized(new Item(row));
        addFormulaInputs(p, new int[]{RhombusProperty.Side.ordinal()});
        getCalculationNode(p).addNormalized(new Item(formulas.solveSide(side)));
        Expression b = Expression2.product(side, new RationalExpr(4L));
        firstInput = b;
        getCalculationNode(p).addNormalized(new Item(formulas.formatStep(RhombusProperty.Perimeter.ordinal(), firstInput)));
        endUpdate(p);

    }

    /**
     * Only the six local fields are nulled here; area and perimeter are not touched in this
     * method, since they live in the inherited inputs.
     */
    @Override
    public void clear() {
        side = null;
        diagonal1 = null;
        diagonal2 = null;
        height = null;
        alpha = null;
        beta = null;
        super.clear();
    }

    /**
     * Computes the side from one diagonal and one angle in baseTriangle. Half the diagonal is the
     * leg, half the angle is the angle, and Triangles.divideByTrig gives the hypotenuse with Cos
     * for Diagonal1 with Alpha or Diagonal2 with Beta, Sin otherwise. For example, Diagonal1 8
     * with alpha 60 passes 4, 30 and Cos.
     */
    public void computeDiagonalPair(RhombusProperty property, RhombusProperty anglePart) {
        Expression diagonal = property == RhombusProperty.Diagonal1 ? diagonal1 : diagonal2;
        Expression angle = anglePart == RhombusProperty.Alpha ? alpha : beta;
        TrigFunction.Kind function = TrigFunction.Kind.Sin;
        function = (property == RhombusProperty.Diagonal1 && anglePart == RhombusProperty.Alpha ||
                property == RhombusProperty.Diagonal2 && anglePart == RhombusProperty.Beta) ?
                TrigFunction.Kind.Cos : TrigFunction.Kind.Sin;

        if (diagonal == null || angle == null) {
            return;
        }

        // The result is the side, so the calculation is opened under Side's id and not under the
        // diagonal passed in.
        int ps = RhombusProperty.Side.ordinal();
        prepareCalculation(ps);
        TriangleCalculator calc = baseTriangle();
        FormattedRow row = calc.hypotenuseFromTrigDefault(triangleIndex(property), triangleIndex(anglePart));
        resolveDependencies(row, calc.getSteps());
        getCalculationNode(ps).addNormalized(new Item(row));
        addFormulaInputs(ps, new int[]{property.ordinal(),
                anglePart.ordinal()});
        Expression e1 = Expression2.product(diagonal, new RationalExpr(new Fraction(1L, 2L)));
        Expression e2 = Expression2.product(angle, new RationalExpr(new Fraction(1L, 2L)));
        e2.setApproximate(true);
        getCalculationNode(ps).addNormalized(new Item(calc.hypotenuseFromTrig(triangleIndex(property), triangleIndex(anglePart), e1, e2)));
        getCalculationNode(ps).addNormalized(new Item(calc.hypotenuseFromTrig(triangleIndex(property), triangleIndex(anglePart), e1, e2, true)));
        // The two hypotenuseFromTrig rows above differ only in the trailing flag; the stored side
        // comes from divideByTrig with the function chosen at the top.
        side = Triangles.divideByTrig(e1, e2, function);
        getCalculationNode(ps).addNormalized(new Item(formulas.formatStep(ps, side)));
        endUpdate(ps);
    }

    /**
     * Computes side = area / height, with both operands cloned. For example, area 20 and height 4
     * give 5.
     */
    public void computeSideFromAreaHeight() {
        if (secondInput == null || height == null) {
            return;
        }
        int p = RhombusProperty.Side.ordinal();
        prepareCalculation(p);
        getCalculationNode(p).addNormalized(new Item(formulas.getSideEquation()));
        addFormulaInputs(p, new int[]{RhombusProperty.Height.ordinal(),
                RhombusProperty.Area.ordinal()});
        getCalculationNode(p).addNormalized(new Item(formulas.getSide(secondInput, height)));
        Expression b = height.clone();
        side = new Expression2(secondInput.clone(), Expression2.Operator.Division);
        ((Expression2) side).addTerm(b);
        side.reset();
        getCalculationNode(p).addNormalized(new Item(formulas.formatStep(p, side)));
        endUpdate(p);
    }

    /**
     * Computes the side when one diagonal and the area are known. If the other diagonal is still
     * null it is computed from the side first, then the side comes from both diagonals. In
     * onChanged's diagonal-and-area branches, the other diagonal has already been derived from the
     * area before this runs.
     */
    public void computeSideFromDiagonal(RhombusProperty property) {
        Expression diagonal = property == RhombusProperty.Diagonal1 ? diagonal1 : diagonal2;

        if (secondInput == null || diagonal == null) {
            return;
        }

        int p = RhombusProperty.Side.ordinal();
        prepareCalculation(p);
        if (property == RhombusProperty.Diagonal1) {
            if (diagonal2 == null) {
                computeDiagonal2FromSide();
            }
        } else {
            if (diagonal1 == null) {
                computeDiagonal1FromSide();
            }
        }
        computeSideFromDiagonals();
        endUpdate(p);
    }

    /**
     * Computes the side as the hypotenuse over the two half-diagonals, using
     * Triangles.halfSumOfSquares. For example, diagonals 8 and 6 give legs 4 and 3, and a rhombus
     * with those diagonals has side 5.
     */
    public void computeSideFromDiagonals() {
        if (diagonal1 == null || diagonal2 == null) {
            return;
        }
        int p = RhombusProperty.Side.ordinal();
        prepareCalculation(p);
        TriangleCalculator calc = baseTriangle();
        FormattedRow row = calc.hypotenuseFromLegsDefault();
        resolveDependencies(row, calc.getSteps());
        getCalculationNode(p).addNormalized(new Item(row));

        addFormulaInputs(p, new int[]{RhombusProperty.Diagonal1.ordinal(),
                RhombusProperty.Diagonal2.ordinal()});
        Expression e = Expression2.product(diagonal1, new RationalExpr(new Fraction(1L, 2L)));
        Expression e2 = Expression2.product(diagonal2, new RationalExpr(new Fraction(1L, 2L)));
        getCalculationNode(p).addNormalized(new Item(calc.hypotenuseFromLegs(e, e2)));
        side = Triangles.halfSumOfSquares(e, e2);
        getCalculationNode(p).addNormalized(new Item(formulas.formatStep(p, side)));
        endUpdate(p);

    }

    /**
     * Computes the side from the height and one angle in heightTriangle. With Alpha,
     * Triangles.divideByTrig uses Sin on alpha. With Beta, the angle is beta joined with −90
     * through multiplyTerms and Cos is used instead. The keys come from diagonalSideIndex, because
     * heightTriangle keeps the height at SideA and the side at SideC. For example, height 4 with
     * alpha 30 uses Sin on 30.
     */
    public void computeSideFromAngle(RhombusProperty anglePart) {
        Expression angle = anglePart == RhombusProperty.Alpha ? alpha
                : Expression2.multiplyTerms(beta, new RationalExpr(-90L));
        TrigFunction.Kind function = (anglePart == RhombusProperty.Alpha) ?
                TrigFunction.Kind.Sin : TrigFunction.Kind.Cos;

        if (height == null || angle == null) {
            return;
        }
        int p = RhombusProperty.Side.ordinal();
        prepareCalculation(p);
        TriangleCalculator calc = heightTriangle();
        FormattedRow row = calc.hypotenuseFromTrigDefault(diagonalSideIndex(RhombusProperty.Height), diagonalSideIndex(anglePart));
        resolveDependencies(row, calc.getSteps());
        getCalculationNode(p).addNormalized(new Item(row));
        addFormulaInputs(p, new int[]{RhombusProperty.Height.ordinal(),
                anglePart.ordinal()});
        getCalculationNode(p).addNormalized(new Item(calc.hypotenuseFromTrig(diagonalSideIndex(RhombusProperty.Height), diagonalSideIndex(anglePart), height, angle)));

        getCalculationNode(p).addNormalized(new Item(calc.hypotenuseFromTrig(diagonalSideIndex(RhombusProperty.Height), diagonalSideIndex(anglePart), height, angle, true)));
        side = Triangles.divideByTrig(height, angle, function);
        getCalculationNode(p).addNormalized(new Item(formulas.formatStep(p, side)));
        endUpdate(p);
    }

    /**
     * Computes side = perimeter · 1/4. For example, a perimeter of 20 gives 5.
     */
    public void computeSideFromPerimeter() {
        if (firstInput == null) {
            return;
        }
        int p = RhombusProperty.Side.ordinal();
        prepareCalculation(p);
        FormattedRow row = formulas.solvePerimeterEquation();
        resolveDependencies(row, formulas.getSolver().getSteps());
        getCalculationNode(p).addNormalized(new Item(row));
        addFormulaInputs(p, new int[]{RhombusProperty.Perimeter.ordinal()});
        getCalculationNode(p).addNormalized(new Item(formulas.solvePerimeter(firstInput)));

        side = Expression2.product(firstInput, new RationalExpr(new Fraction(1L, 4L)));
        getCalculationNode(p).addNormalized(new Item(formulas.formatStep(p, side)));
        endUpdate(p);
    }

    /**
     * Uses the default label map from RhombusFormulas.labels.
     */
    public Rhombus(SolutionSteps solution) {
        this(solution, RhombusFormulas.labels());
    }

    /**
     * cells and labels are assigned before RhombusFormulas is built, because the formulas object
     * is constructed from both.
     */
    public Rhombus(SolutionSteps solution, LinkedHashMap<Integer, String> variables) {
        this.cells = solution;
        this.labels = variables;
        formulas = new RhombusFormulas(this.cells, this.labels);
    }

    /**
     * A non-null angle gets setApproximate(true) before the change is reported. Null is stored and
     * reported as well.
     */
    public void setAlpha(Expression value) {
        Expression before = alpha;
        alpha = value;
        if(alpha!=null) {
            alpha.setApproximate(true);
        }
        notifyChange(RhombusProperty.Alpha.ordinal(), alpha, before);
    }

    public Expression getAlpha() {
        return alpha;
    }

    /**
     * Works like setAlpha for beta: a non-null value is flagged approximate, and then notifyChange
     * receives the new and the previous value under Beta's id.
     */
    public void setBeta(Expression value) {
        Expression before = beta;
        beta = value;
        if(beta!=null) {
            beta.setApproximate(true);
        }
        notifyChange(RhombusProperty.Beta.ordinal(), beta, before);
    }

    public Expression getBeta() {
        return beta;
    }

    /**
     * Each length setter stores the value and notifies with the previous one. Unlike setAlpha and
     * setBeta, they do not touch the approximate flag.
     */
    public void setDiagonal1(Expression value) {
        Expression before = diagonal1;
        diagonal1 = value;

        notifyChange(RhombusProperty.Diagonal1.ordinal(), diagonal1, before);
    }

    public Expression getDiagonal1() {
        return diagonal1;
    }

    public void setDiagonal2(Expression value) {
        Expression before = diagonal2;
        diagonal2 = value;

        notifyChange(RhombusProperty.Diagonal2.ordinal(), diagonal2, before);
    }

    public Expression getDiagonal2() {
        return diagonal2;
    }

    public void setHeight(Expression value) {
        Expression before = height;
        height = value;
        notifyChange(RhombusProperty.Height.ordinal(), height, before);
    }

    public Expression getHeight() {
        return height;
    }

    public void setSide(Expression value) {
        Expression before = side;
        side = value;
        notifyChange(RhombusProperty.Side.ordinal(), side, before);
    }

    public Expression getSide() {
        return side;
    }

    /**
     * Drops every value whose id is in pendingIds, so the null checks in the compute methods treat
     * it as missing. Area maps to secondInput and Perimeter to firstInput. The fields are cleared
     * before the base class runs its own reset.
     */
    @Override
    public void resetCaches() {
        for (int index : pendingIds) {
            // Ids are read as RhombusProperty ordinals; an id past the enum throws
            // ArrayIndexOutOfBoundsException here.
            RhombusProperty p = RhombusProperty.values()[index];
            switch (p) {
                case Side:
                    side = null;
                    break;
                case Diagonal1:
                    diagonal1 = null;
                    break;
                case Diagonal2:
                    diagonal2 = null;
                    break;
                case Alpha:
                    alpha = null;
                    break;
                case Beta:
                    beta = null;
                    break;
                case Height:
                    height = null;
                    break;
                case Area:
                    secondInput = null;
                    break;
                case Perimeter:
                    firstInput = null;
                    break;

            }
        }
        super.resetCaches();
    }

    @Override
    public String getTitle() {
        return Translator.translate("Romb");
    }

    // Derives every missing value from the pair of values the user entered.
    @Override
    protected void onChanged() {
        // After recalculateAll, the unconditional steps fill what follows from one input alone:
        // side and perimeter from each other, and alpha and beta from each other. The branch chain
        // below relies on this. Branches that test Side or Perimeter call side-based methods, and
        // branches given Beta still read alpha.
        recalculateAll();
        if (activeIds.contains(RhombusProperty.Side.ordinal())) {
            // Each derived value follows the same two lines: markPending for its id, then the
            // compute method that refills it.
            markPending(RhombusProperty.Perimeter.ordinal());
            computePerimeterFromSide();
        }
        if (activeIds.contains(RhombusProperty.Perimeter.ordinal())) {
            markPending(RhombusProperty.Side.ordinal());
            computeSideFromPerimeter();
        }
        if (activeIds.contains(RhombusProperty.Alpha.ordinal())) {
            markPending(RhombusProperty.Beta.ordinal());
            computeBetaFromAlpha();
        }

        if (activeIds.contains(RhombusProperty.Beta.ordinal())) {
            markPending(RhombusProperty.Alpha.ordinal());
            computeAlpha();

        }
        // Only the first matching branch runs, so when more than two ids are active the order of
        // these tests decides the chain. For example, with Side, Height and Alpha all active, this
        // Side-and-Height branch wins.
        if (activeIds.contains(RhombusProperty.Side.ordinal()) && activeIds.contains(RhombusProperty.Height.ordinal())) {
            markPending(RhombusProperty.Area.ordinal());
            computeAreaFromSideHeight();
            markPending(RhombusProperty.Alpha.ordinal());
            // Alpha comes from the height triangle and beta then reuses it, and both diagonals are
            // built from alpha through computeTriangleSide.
            computeAlphaFromHeight();
            markPending(RhombusProperty.Beta.ordinal());
            computeBetaFromHeight();
            markPending(RhombusProperty.Diagonal1.ordinal());
            computeTriangleSide(RhombusProperty.Diagonal1, RhombusProperty.Alpha);
            markPending(RhombusProperty.Diagonal2.ordinal());
            computeTriangleSide(RhombusProperty.Diagonal2, RhombusProperty.Alpha);

        } else if ((activeIds.contains(RhombusProperty.Side.ordinal()) ||
                activeIds.contains(RhombusProperty.Perimeter.ordinal())) && activeIds.contains(RhombusProperty.Alpha.ordinal())) {
            // Reached with the side either entered or already derived from the perimeter by the
            // unconditional step above.
            markPending(RhombusProperty.Height.ordinal());
            computeHeightFromSideAlpha();
            markPending(RhombusProperty.Area.ordinal());
            computeAreaFromSideHeight();
            markPending(RhombusProperty.Diagonal1.ordinal());
            computeTriangleSide(RhombusProperty.Diagonal1, RhombusProperty.Alpha);
            markPending(RhombusProperty.Diagonal2.ordinal());
            computeTriangleSide(RhombusProperty.Diagonal2, RhombusProperty.Alpha);
        } else if ((activeIds.contains(RhombusProperty.Side.ordinal()) ||
                activeIds.contains(RhombusProperty.Perimeter.ordinal())) && activeIds.contains(RhombusProperty.Beta.ordinal())) {
            // Runs the same chain with beta: the height uses the cosine route, and both diagonals
            // are built from beta.
            markPending(RhombusProperty.Height.ordinal());
            computeHeightFromSideBeta();
            markPending(RhombusProperty.Area.ordinal());
            computeAreaFromSideHeight();
            markPending(RhombusProperty.Diagonal1.ordinal());
            computeTriangleSide(RhombusProperty.Diagonal1, RhombusProperty.Beta);
            markPending(RhombusProperty.Diagonal2.ordinal());
            computeTriangleSide(RhombusProperty.Diagonal2, RhombusProperty.Beta);
        } else if (activeIds.contains(RhombusProperty.Side.ordinal()) && activeIds.contains(RhombusProperty.Area.ordinal())) {
            // With side and area, the height comes first as area / side, then both angles from the
            // height triangle, and finally both diagonals from beta.
            markPending(RhombusProperty.Height.ordinal());
            computeHeightFromAreaSide();
            markPending(RhombusProperty.Alpha.ordinal());
            computeAlphaFromHeight();
            markPending(RhombusProperty.Beta.ordinal());
            computeBetaFromHeight();
            markPending(RhombusProperty.Diagonal1.ordinal());
            computeTriangleSide(RhombusProperty.Diagonal1, RhombusProperty.Beta);
            markPending(RhombusProperty.Diagonal2.ordinal());
            computeTriangleSide(RhombusProperty.Diagonal2, RhombusProperty.Beta);
        } else if (activeIds.contains(RhombusProperty.Side.ordinal()) && activeIds.contains(RhombusProperty.Diagonal1.ordinal())) {
            // With side and Diagonal1, both angles come from half of Diagonal1 over the side.
            // Diagonal2 then comes from the side, the area from both diagonals, and the height
            // from the side and the alpha just found.
            markPending(RhombusProperty.Alpha.ordinal());
            computeAngleSide(RhombusProperty.Alpha, RhombusProperty.Diagonal1);
            markPending(RhombusProperty.Beta.ordinal());
            computeAngleSide(RhombusProperty.Beta, RhombusProperty.Diagonal1);
            markPending(RhombusProperty.Diagonal2.ordinal());
            computeDiagonal2FromSide();
            markPending(RhombusProperty.Area.ordinal());
            computeAreaFromDiagonal(RhombusProperty.Diagonal1);
            markPending(RhombusProperty.Height.ordinal());
            computeHeightFromSideAlpha();
        } else if (activeIds.contains(RhombusProperty.Side.ordinal()) && activeIds.contains(RhombusProperty.Diagonal2.ordinal())) {
            // Mirrors the Diagonal1 branch: the angles come from Diagonal2 and the side, and
            // Diagonal1 is derived before the area.
            markPending(RhombusProperty.Alpha.ordinal());
            computeAngleSide(RhombusProperty.Alpha, RhombusProperty.Diagonal2);
            markPending(RhombusProperty.Beta.ordinal());
            computeAngleSide(RhombusProperty.Beta, RhombusProperty.Diagonal2);
            markPending(RhombusProperty.Diagonal1.ordinal());
            computeDiagonal1FromSide();
            markPending(RhombusProperty.Area.ordinal());
            computeAreaFromDiagonal(RhombusProperty.Diagonal2);
            markPending(RhombusProperty.Height.ordinal());
            computeHeightFromSideAlpha();
        } else if (activeIds.contains(RhombusProperty.Height.ordinal()) && activeIds.contains(RhombusProperty.Alpha.ordinal())) {
            // With height and alpha, the side is height over sin(alpha); the area, both diagonals
            // and the perimeter then all follow from that side.
            markPending(RhombusProperty.Side.ordinal());
            computeSideFromAngle(RhombusProperty.Alpha);
            markPending(RhombusProperty.Area.ordinal());
            computeAreaFromSideHeight();
            markPending(RhombusProperty.Diagonal1.ordinal());
            computeTriangleSide(RhombusProperty.Diagonal1, RhombusProperty.Alpha);
            markPending(RhombusProperty.Diagonal2.ordinal());
            computeTriangleSide(RhombusProperty.Diagonal2, RhombusProperty.Alpha);
            markPending(RhombusProperty.Perimeter.ordinal());
            computePerimeterFromSide();
        } else if (activeIds.contains(RhombusProperty.Height.ordinal()) && activeIds.contains(RhombusProperty.Beta.ordinal())) {
            // Runs the same chain through the beta form of computeSideFromAngle, and the diagonals
            // are built from beta.
            markPending(RhombusProperty.Side.ordinal());
            computeSideFromAngle(RhombusProperty.Beta);
            markPending(RhombusProperty.Area.ordinal());
            computeAreaFromSideHeight();
            markPending(RhombusProperty.Diagonal1.ordinal());
            computeTriangleSide(RhombusProperty.Diagonal1, RhombusProperty.Beta);
            markPending(RhombusProperty.Diagonal2.ordinal());
            computeTriangleSide(RhombusProperty.Diagonal2, RhombusProperty.Beta);
            markPending(RhombusProperty.Perimeter.ordinal());
            computePerimeterFromSide();
        } else if (activeIds.contains(RhombusProperty.Height.ordinal()) && activeIds.contains(RhombusProperty.Area.ordinal())) {
            // With height and area, the side is area / height; the angles come from the height
            // triangle, and the perimeter is then built from the area and height.
            markPending(RhombusProperty.Side.ordinal());
            computeSideFromAreaHeight();
            markPending(RhombusProperty.Alpha.ordinal());
            computeAlphaFromHeight();
            markPending(RhombusProperty.Beta.ordinal());
            computeBetaFromHeight();
            markPending(RhombusProperty.Diagonal1.ordinal());
            computeTriangleSide(RhombusProperty.Diagonal1, RhombusProperty.Beta);
            markPending(RhombusProperty.Diagonal2.ordinal());
            computeTriangleSide(RhombusProperty.Diagonal2, RhombusProperty.Beta);
            markPending(RhombusProperty.Perimeter.ordinal());
            computePerimeterFromAreaHeight();
        } else if (activeIds.contains(RhombusProperty.Height.ordinal()) && activeIds.contains(RhombusProperty.Diagonal1.ordinal())) {
            // With height and Diagonal1, alpha comes from sin(alpha/2) = height / Diagonal1 in
            // diagonal1Triangle and beta from alpha. The side then comes from height and alpha,
            // followed by Diagonal2, the area and the perimeter.
            markPending(RhombusProperty.Alpha.ordinal());
            computeAngleFromHeight(RhombusProperty.Diagonal1);
            markPending(RhombusProperty.Beta.ordinal());
            computeBetaFromAlpha();
            markPending(RhombusProperty.Side.ordinal());
            computeSideFromAngle(RhombusProperty.Alpha);
            markPending(RhombusProperty.Diagonal2.ordinal());
            computeDiagonal2FromSide();
            markPending(RhombusProperty.Area.ordinal());
            computeAreaFromSideHeight();
            markPending(RhombusProperty.Perimeter.ordinal());
            computePerimeterFromSide();
        } else if (activeIds.contains(RhombusProperty.Height.ordinal()) && activeIds.contains(RhombusProperty.Diagonal2.ordinal())) {
            // Mirrors the Diagonal1 case: beta comes from diagonal2Triangle, alpha from beta, and
            // the side from height and beta.
            markPending(RhombusProperty.Beta.ordinal());
            computeAngleFromHeight(RhombusProperty.Diagonal2);
            markPending(RhombusProperty.Alpha.ordinal());
            computeAlpha();
            markPending(RhombusProperty.Side.ordinal());
            computeSideFromAngle(RhombusProperty.Beta);
            markPending(RhombusProperty.Diagonal1.ordinal());
            computeDiagonal1FromSide();
            markPending(RhombusProperty.Area.ordinal());
            computeAreaFromSideHeight();
            markPending(RhombusProperty.Perimeter.ordinal());
            computePerimeterFromSide();
        } else if (activeIds.contains(RhombusProperty.Height.ordinal()) && activeIds.contains(RhombusProperty.Perimeter.ordinal())) {
            // The side was already derived from the perimeter by the unconditional step, so the
            // alpha and beta steps find it set. The diagonals come from alpha, and the area from
            // perimeter and height.
            markPending(RhombusProperty.Alpha.ordinal());
            computeAlphaFromHeight();
            markPending(RhombusProperty.Beta.ordinal());
            computeBetaFromHeight();
            markPending(RhombusProperty.Diagonal1.ordinal());
            computeTriangleSide(RhombusProperty.Diagonal1, RhombusProperty.Alpha);
            markPending(RhombusProperty.Diagonal2.ordinal());
            computeTriangleSide(RhombusProperty.Diagonal2, RhombusProperty.Alpha);
            markPending(RhombusProperty.Area.ordinal());
            computeAreaFromPerimeter();
        } else if (activeIds.contains(RhombusProperty.Diagonal1.ordinal()) && activeIds.contains(RhombusProperty.Diagonal2.ordinal())) {
            // With both diagonals, the side and area come first, so the later height and perimeter
            // methods find them set and skip their own fill-in calls.
            markPending(RhombusProperty.Side.ordinal());
            computeSideFromDiagonals();

            markPending(RhombusProperty.Area.ordinal());
            computeAreaFromDiagonals();
            markPending(RhombusProperty.Alpha.ordinal());
            computeAlphaFromDiagonals();
            markPending(RhombusProperty.Beta.ordinal());
            computeBetaFromDiagonals();
            markPending(RhombusProperty.Height.ordinal());
            computeHeightFromDiagonals();
            markPending(RhombusProperty.Perimeter.ordinal());
            computePerimeterFromDiagonals();
        } else if (activeIds.contains(RhombusProperty.Diagonal1.ordinal()) &&
                (activeIds.contains(RhombusProperty.Alpha.ordinal()) || activeIds.contains(RhombusProperty.Beta.ordinal()))) {
            // When Alpha and Beta are both active, Alpha is used.
            RhombusProperty angle = activeIds.contains(RhombusProperty.Alpha.ordinal()) ? RhombusProperty.Alpha : RhombusProperty.Beta;
            markPending(RhombusProperty.Side.ordinal());
            // The side comes first from Diagonal1 and the angle. Diagonal2 then comes from
            // Diagonal1 through the tangent step, so the area can use both diagonals. The height
            // comes from Diagonal1 and alpha in diagonal1Triangle.
            computeDiagonalPair(RhombusProperty.Diagonal1, angle);
            markPending(RhombusProperty.Diagonal2.ordinal());
            computeDiagonalAngle(RhombusProperty.Diagonal2, angle);
            markPending(RhombusProperty.Area.ordinal());
            computeAreaFromDiagonals();
            markPending(RhombusProperty.Height.ordinal());
            computeTriangleFromDiagonal(RhombusProperty.Diagonal1);
            markPending(RhombusProperty.Perimeter.ordinal());
            computePerimeterFromSide();
        } else if (activeIds.contains(RhombusProperty.Diagonal1.ordinal()) &&
                (activeIds.contains(RhombusProperty.Area.ordinal()))) {
            // Diagonal2 comes from the area first, so computeSideFromDiagonal finds both
            // diagonals. The height is area / side on the new side.
            markPending(RhombusProperty.Diagonal2.ordinal());
            computeDiagonal2FromArea();
            markPending(RhombusProperty.Side.ordinal());
            computeSideFromDiagonal(RhombusProperty.Diagonal1);
            markPending(RhombusProperty.Alpha.ordinal());
            computeAlphaFromDiagonals();
            markPending(RhombusProperty.Beta.ordinal());
            computeBetaFromDiagonals();
            markPending(RhombusProperty.Height.ordinal());
            computeHeightFromAreaSide();
            markPending(RhombusProperty.Perimeter.ordinal());
            computePerimeterFromSide();
        } else if (activeIds.contains(RhombusProperty.Diagonal1.ordinal()) &&
                (activeIds.contains(RhombusProperty.Perimeter.ordinal()))) {
            // The side is already known from the perimeter, so Diagonal2 comes from side and
            // Diagonal1. The perimeter is entered and is not recomputed.
            markPending(RhombusProperty.Diagonal2.ordinal());
            computeDiagonal2FromPerimeter();
            markPending(RhombusProperty.Alpha.ordinal());
            computeAlphaFromDiagonals();
            markPending(RhombusProperty.Beta.ordinal());
            computeBetaFromDiagonals();
            markPending(RhombusProperty.Height.ordinal());
            computeHeightFromPerimeter();
            markPending(RhombusProperty.Area.ordinal());
            computeAreaFromDiagonals();
        } else if (activeIds.contains(RhombusProperty.Diagonal2.ordinal()) &&
                (activeIds.contains(RhombusProperty.Alpha.ordinal()) || activeIds.contains(RhombusProperty.Beta.ordinal()))) {
            // Mirrors the Diagonal1 branch: the height comes from Diagonal2 and beta in
            // diagonal2Triangle.
            RhombusProperty angle = activeIds.contains(RhombusProperty.Alpha.ordinal()) ? RhombusProperty.Alpha : RhombusProperty.Beta;
            markPending(RhombusProperty.Side.ordinal());
            computeDiagonalPair(RhombusProperty.Diagonal2, angle);
            markPending(RhombusProperty.Diagonal1.ordinal());
            computeDiagonalAngle(RhombusProperty.Diagonal1, angle);
            markPending(RhombusProperty.Area.ordinal());
            computeAreaFromDiagonals();
            markPending(RhombusProperty.Height.ordinal());
            computeTriangleFromDiagonal(RhombusProperty.Diagonal2);
            markPending(RhombusProperty.Perimeter.ordinal());
            computePerimeterFromSide();
        } else if (activeIds.contains(RhombusProperty.Diagonal2.ordinal()) &&
                (activeIds.contains(RhombusProperty.Area.ordinal()))) {
            // Mirrors the Diagonal1-and-area branch with the roles of the diagonals swapped.
            markPending(RhombusProperty.Diagonal1.ordinal());
            computeDiagonal1FromArea();
            markPending(RhombusProperty.Side.ordinal());
            computeSideFromDiagonal(RhombusProperty.Diagonal2);
            markPending(RhombusProperty.Alpha.ordinal());
            computeAlphaFromDiagonals();
            markPending(RhombusProperty.Beta.ordinal());
            computeBetaFromDiagonals();
            markPending(RhombusProperty.Height.ordinal());
            computeHeightFromAreaSide();
            markPending(RhombusProperty.Perimeter.ordinal());
            computePerimeterFromSide();
        } else if (activeIds.contains(RhombusProperty.Diagonal2.ordinal()) &&
                (activeIds.contains(RhombusProperty.Perimeter.ordinal()))) {
            // Mirrors the Diagonal1-and-perimeter branch; Diagonal1 is derived from the side and
            // Diagonal2.
            markPending(RhombusProperty.Diagonal1.ordinal());
            computeDiagonal1FromPerimeter();
            markPending(RhombusProperty.Alpha.ordinal());
            computeAlphaFromDiagonals();
            markPending(RhombusProperty.Beta.ordinal());
            computeBetaFromDiagonals();
            markPending(RhombusProperty.Height.ordinal());
            computeHeightFromPerimeter();
            markPending(RhombusProperty.Area.ordinal());
            computeAreaFromDiagonals();
        } else if (activeIds.contains(RhombusProperty.Area.ordinal()) &&
                (activeIds.contains(RhombusProperty.Alpha.ordinal()) || activeIds.contains(RhombusProperty.Beta.ordinal()))) {
            // With area and an angle, computeAreaFromSide writes the side. The diagonals follow
            // from side and angle, then the height and the perimeter.
            RhombusProperty angle = activeIds.contains(RhombusProperty.Alpha.ordinal()) ? RhombusProperty.Alpha : RhombusProperty.Beta;
            markPending(RhombusProperty.Side.ordinal());
            computeAreaFromSide(angle);
            markPending(RhombusProperty.Diagonal1.ordinal());
            computeTriangleSide(RhombusProperty.Diagonal1, angle);
            markPending(RhombusProperty.Diagonal2.ordinal());
            computeTriangleSide(RhombusProperty.Diagonal2, angle);
            markPending(RhombusProperty.Height.ordinal());
            computeHeightFromAreaSide();
            markPending(RhombusProperty.Perimeter.ordinal());
            computePerimeterFromSide();
        } else if (activeIds.contains(RhombusProperty.Area.ordinal()) &&
                (activeIds.contains(RhombusProperty.Perimeter.ordinal()))) {
            // The side is already derived from the perimeter, so the height is area / side. The
            // angles follow from the height and the diagonals from beta; the perimeter is entered
            // and is not recomputed.
            markPending(RhombusProperty.Height.ordinal());
            computeHeightFromArea();
            markPending(RhombusProperty.Alpha.ordinal());
            computeAlphaFromHeight();
            markPending(RhombusProperty.Beta.ordinal());
            computeBetaFromHeight();
            markPending(RhombusProperty.Diagonal1.ordinal());
            computeTriangleSide(RhombusProperty.Diagonal1, RhombusProperty.Beta);
            markPending(RhombusProperty.Diagonal2.ordinal());
            computeTriangleSide(RhombusProperty.Diagonal2, RhombusProperty.Beta);
        }

    }

    /**
     * Builds two named groups of reference formula rows for display, with titles passed through
     * Translator.translate. Every call creates new groups and items.
     */
    @Override
    public ArrayList<ItemGroup> getExtraNodes() {
        ArrayList<ItemGroup> parts = new ArrayList<>();
        ItemGroup formulas0 = new ItemGroup();
        formulas0.setName(Translator.translate("Wzory podstawowe"));
        formulas0.addItem(new Item(formulas.getAreaEquation()));
        formulas0.addItem(new Item(formulas.getAreaBySideHeightEquation()));
        // Some items take an extra argument of 1; the area-by-side-and-angle row appears in both
        // groups, once with it and once without.
        formulas0.addItem(new Item(formulas.getAreaBySideAngleEquation(),1));
        formulas0.addItem(new Item(formulas.solveSideEquation(),1));
        formulas0.addItem(new Item(formulas.getAngleEquation(RhombusProperty.Alpha.ordinal())));
        parts.add(formulas0);
        ItemGroup formulas1 = new ItemGroup();
        formulas1.setName(Translator.translate("Wzory uzupełniające"));
        formulas1.addItem(new Item(formulas.getSideEquation()));
        formulas1.addItem(new Item(formulas.getAreaBySideAngleEquation()));
        formulas1.addItem(new Item(formulas.solvePerimeterEquation(),1));
        formulas1.addItem(new Item(formulas.getDiagonal1Equation()));
        formulas1.addItem(new Item(formulas.getDiagonal2Equation()));

        parts.add(formulas1);
        return parts;
    }

    /**
     * Maps properties onto diagonal2Triangle keys: Diagonal2 is its hypotenuse SideC, beta sits at
     * its Alpha key and the height at SideA. Any other property gives −1.
     */
    private int sideIndexForHeight(RhombusProperty property) {
        switch (property) {
            case Diagonal2:
                return EquationKey.SideC.ordinal();
            case Beta:
                return EquationKey.Alpha.ordinal();
            case Height:
                return EquationKey.SideA.ordinal();
            default:
                return -1;
        }
    }

    /**
     * Computes alpha or beta (p) from the side and one diagonal in baseTriangle. The ratio e3 =
     * (d/2) / side goes through MathUtils.inverseTrig to give the half-angle, and doubling gives
     * the angle stored in the field named by p. Cos is used for Diagonal1 with Alpha and for
     * Diagonal2 with Beta, Sin otherwise. For example, side 5 and Diagonal1 8 give 4 / 5 = 0.8
     * with Cos for alpha.
     */
    public void computeAngleSide(RhombusProperty p, RhombusProperty diagonal) {
        Expression d = diagonal == RhombusProperty.Diagonal1 ? diagonal1 : diagonal2;
        TrigFunction.Kind f = TrigFunction.Kind.Sin;
        f = (diagonal == RhombusProperty.Diagonal1 && p == RhombusProperty.Alpha ||
                diagonal == RhombusProperty.Diagonal2 && p == RhombusProperty.Beta) ?
                TrigFunction.Kind.Cos : TrigFunction.Kind.Sin;
        // s only labels the displayed ratio row; the computation uses f.
        String s = f == TrigFunction.Kind.Sin ? "sin" : "cos";

        if (side == null || d == null) {
            return;
        }

        int ps = p.ordinal();
        prepareCalculation(ps);
        TriangleCalculator calc = baseTriangle();
        FormattedRow row = calc.trigRatioDefault(triangleIndex(p), f);
        resolveDependencies(row, calc.getSteps());
        getCalculationNode(ps).addNormalized(new Item(row));
        addFormulaInputs(ps, new int[]{RhombusProperty.Side.ordinal(),
                diagonal.ordinal()});
        Expression e1 = Expression2.product(d, new RationalExpr(new Fraction(1L, 2L)));
        getCalculationNode(ps).addNormalized(new Item(calc.trigRatio(triangleIndex(p), f, e1, side)));
        Expression2 e3 = new Expression2(e1, Expression2.Operator.Division);
        e3.addTerm(side.clone());
        e3.reset();
        getCalculationNode(ps).addNormalized(new Item(calc.formatStepLabel(triangleIndex(p), e3, s)));
        // Unlike the tangent methods, the inverse here comes from MathUtils.inverseTrig and its
        // result goes straight into fromDouble without toRoundedDegrees.
        Expression e4 = RationalExpr.fromDouble(MathUtils.inverseTrig(f, e3.getValue()));
        e4.setApproximate(true);
        getCalculationNode(ps).addNormalized(new Item(calc.formatStep(triangleIndex(p), e4)));
        // The half-angle and the doubled angle are both flagged approximate, so the stored alpha
        // or beta carries the flag.
        Expression e5 = Expression2.product(e4, new RationalExpr(2L));
        e5.setApproximate(true);
        getCalculationNode(ps).addNormalized(new Item(formulas.formatStep(ps, e5)));

        if (p == RhombusProperty.Alpha) {
            alpha = e5;
        } else {
            beta = e5;
        }

        endUpdate(ps);
    }

    /**
     * Computes the area from the side and one diagonal. The other diagonal is filled from the side
     * when null, then area = d1·d2/2. For example, side 5 and Diagonal1 8 first yield Diagonal2
     * from the side, then half the product of the two.
     */
    public void computeAreaFromDiagonal(RhombusProperty diagonal) {
        Expression value = diagonal == RhombusProperty.Diagonal1 ? diagonal1 : diagonal2;
        if (side == null || value == null) {
            return;
        }
        int p = RhombusProperty.Area.ordinal();
        prepareCalculation(p);
        if (diagonal == RhombusProperty.Diagonal1) {
            if (diagonal2 == null) {
                computeDiagonal2FromSide();
            }
        } else {
            if (diagonal1 == null) {
                computeDiagonal1FromSide();
            }
        }
        getCalculationNode(p).addNormalized(new Item(formulas.getAreaEquation()));
        addFormulaInputs(p, new int[]{RhombusProperty.Diagonal1.ordinal(),
                RhombusProperty.Diagonal2.ordinal()});
        getCalculationNode(p).addNormalized(new Item(formulas.getAreaByDiagonals(diagonal1, diagonal2)));
        secondInput = Expression2.product(Expression2.product(diagonal1, diagonal2),
                new RationalExpr(new Fraction(1L, 2L)));
        getCalculationNode(p).addNormalized(new Item(formulas.formatStep(RhombusProperty.Area.ordinal(), secondInput)));
        endUpdate(p);
    }

    @Override
    public ShapeType getExpression() {
        return ShapeType.Rhombus;
    }

    /**
     * Gives the keys in heightTriangle: the height at SideA, the side at SideC, and alpha and beta
     * at their own keys. Other properties give −1.
     */
    private int diagonalSideIndex(RhombusProperty property) {
        int index = -1;
        switch (property) {
            case Alpha:
                index = EquationKey.Alpha.ordinal();
                break;
            case Beta:
                index = EquationKey.Beta.ordinal();
                break;
            case Height:
                index = EquationKey.SideA.ordinal();
                break;
            case Side:
                index = EquationKey.SideC.ordinal();
                break;
        }
        return index;
    }

    /**
     * Gives the keys in baseTriangle: Diagonal1 at SideB and Diagonal2 at SideA, matching the rows
     * set in baseTriangle, the angles at their own keys, and the side at SideC. Other properties
     * give −1.
     */
    private int triangleIndex(RhombusProperty property) {
        int index = -1;
        switch (property) {
            case Diagonal1:
                index = EquationKey.SideB.ordinal();
                break;
            case Diagonal2:
                index = EquationKey.SideA.ordinal();
                break;
            case Alpha:
                index = EquationKey.Alpha.ordinal();
                break;
            case Beta:
                index = EquationKey.Beta.ordinal();
                break;
            case Side:
                index = EquationKey.SideC.ordinal();
                break;
        }
        return index;
    }

    /**
     * Gives the keys used for diagonal1Triangle: alpha at Alpha, the height at SideA, and
     * Diagonal2 at SideC. Any other property gives −1.
     */
    private int diagonalSideIndex2(RhombusProperty property) {
        int index = -1;
        switch (property) {
            case Alpha:
                index = EquationKey.Alpha.ordinal();
                break;
            case Height:
                index = EquationKey.SideA.ordinal();
                break;
            case Diagonal2:
                index = EquationKey.SideC.ordinal();
                break;
        }
        return index;
    }

    /**
     * Computes the diagonal named by property from the other diagonal and one angle. Half of the
     * other diagonal and half the angle go to Triangles.scaleByTrig, with Ctg for Diagonal1 with
     * Alpha or Diagonal2 with Beta and Tg otherwise, and the result is doubled. For example,
     * Diagonal2 from Diagonal1 8 and alpha 60 passes 4, 30 and Tg. The other diagonal is read
     * through getCellValue.
     */
    public void computeDiagonalAngle(RhombusProperty property, RhombusProperty anglePart) {
        RhombusProperty opposite = property == RhombusProperty.Diagonal2 ? RhombusProperty.Diagonal1 : RhombusProperty.Diagonal2;
        Expression diagonal = getCellValue(opposite.ordinal());
        Expression angle = anglePart == RhombusProperty.Alpha ? alpha : beta;
        TrigFunction.Kind function = TrigFunction.Kind.Tg;
        function = (property == RhombusProperty.Diagonal1 && anglePart == RhombusProperty.Alpha ||
                property == RhombusProperty.Diagonal2 && anglePart == RhombusProperty.Beta) ?
                TrigFunction.Kind.Ctg : TrigFunction.Kind.Tg;

        if (diagonal == null || angle == null) {
            return;
        }
        int ps = property.ordinal();
        prepareCalculation(ps);
        TriangleCalculator calc = baseTriangle();
        FormattedRow row = calc.trigValueDefault(triangleIndex(property), function);
        resolveDependencies(row, calc.getSteps());
        getCalculationNode(ps).addNormalized(new Item(row));
        addFormulaInputs(ps, new int[]{opposite.ordinal(),
                anglePart.ordinal()});
        Expression e0 = Expression2.product(diagonal, new RationalExpr(new Fraction(1L, 2L)));
        Expression e1 = Expression2.product(angle, new RationalExpr(new Fraction(1L, 2L)));
        e1.setApproximate(true);
        getCalculationNode(ps).addNormalized(new Item(calc.trigValue(triangleIndex(property), function, e0, e1)));
        getCalculationNode(ps).addNormalized(new Item(calc.trigFormulaWithFlag(triangleIndex(property), function, e0, e1, true)));
        Expression e4 = Triangles.scaleByTrig(e0, e1, function);
        getCalculationNode(ps).addNormalized(new Item(calc.formatStep(triangleIndex(property), e4)));
        Expression e5 = Expression2.product(e4, new RationalExpr(2L));
        getCalculationNode(ps).addNormalized(new Item(formulas.formatStep(ps, e5)));

        if (property == RhombusProperty.Diagonal1) {
            diagonal1 = e5;
        } else {
            diagonal2 = e5;
        }

        endUpdate(ps);
    }

    /**
     * Writes the side, not the area, and is opened under Side's id. The computation always uses
     * alpha; when Beta is the given angle and alpha is null, computeAlpha runs first. For example,
     * area 32 with alpha 30 gives 32 / 0.5 = 64 under the root, so the side is 8.
     */
    public void computeAreaFromSide(RhombusProperty anglePart) {
        Expression angle = anglePart == RhombusProperty.Alpha ? alpha : beta;
        if (secondInput == null || angle == null) {
            return;
        }
        int p = RhombusProperty.Side.ordinal();
        prepareCalculation(p);
        if (anglePart == RhombusProperty.Beta && alpha == null) {
            computeAlpha();
        }
        getCalculationNode(p).addNormalized(new Item(formulas.getAreaBySideAngleEquation()));
        getCalculationNode(p).addNormalized(new Item(formulas.getAreaBySideAngleEquation()));
        addFormulaInputs(p, new int[]{RhombusProperty.Area.ordinal(),
                RhombusProperty.Alpha.ordinal()});
        getCalculationNode(p).addNormalized(new Item(formulas.getSideFromAreaAngle(secondInput, alpha)));
        Expression2 a = TrigFunction.toArgument(alpha.clone());
        a.setApproximate(true);
        TrigFunction sine = new TrigFunction(TrigFunction.Kind.Sin, a);
        Expression2 quotient = new Expression2(secondInput.clone(), Expression2.Operator.Division);
        quotient.addTerm(sine);
        quotient.reset();
        // side = sqrt(area / sin(alpha))
        side = Expression2.power(quotient, new Fraction(1L, 2L));
        getCalculationNode(p).addNormalized(new Item(formulas.formatStep(p, side)));
        endUpdate(p);
    }

    /**
     * Computes the height from one diagonal and the angle paired with it, Alpha for Diagonal1 and
     * Beta for Diagonal2, in that diagonal's own triangle. Triangles.multiplyByTrig takes the
     * whole diagonal, half the angle and Sin. For example, Diagonal1 8 with alpha 60 passes 8, 30
     * and Sin.
     */
    public void computeTriangleFromDiagonal(RhombusProperty property) {
        Expression diagonal = property == RhombusProperty.Diagonal1 ? diagonal1 : diagonal2;
        RhombusProperty anglePart = property == RhombusProperty.Diagonal1 ? RhombusProperty.Alpha : RhombusProperty.Beta;
        Expression angle = anglePart == RhombusProperty.Alpha ? alpha : beta;
        TrigFunction.Kind function = TrigFunction.Kind.Sin;

        if (angle == null || diagonal == null) {
            return;
        }
        int ps = RhombusProperty.Height.ordinal();
        prepareCalculation(ps);
        TriangleCalculator calc = property == RhombusProperty.Diagonal1 ? diagonal1Triangle() : diagonal2Triangle();
        // Both mappings give SideA, the height's key in either triangle.
        int index = property == RhombusProperty.Diagonal1 ? diagonalSideIndex2(RhombusProperty.Height) : sideIndexForHeight(RhombusProperty.Height);
        FormattedRow row = calc.trigValueDefault(index, function);
        resolveDependencies(row, calc.getSteps());
        getCalculationNode(ps).addNormalized(new Item(row));
        addFormulaInputs(ps, new int[]{property.ordinal(),
                anglePart.ordinal()});
        Expression halfAngle = Expression2.product(angle, new RationalExpr(new Fraction(1L, 2L)));
        halfAngle.setApproximate(true);
        getCalculationNode(ps).addNormalized(new Item(calc.trigValue(index, function, diagonal, halfAngle)));
        getCalculationNode(ps).addNormalized(new Item(calc.trigFormulaWithFlag(index, function, diagonal, halfAngle, true)));
        height = Triangles.multiplyByTrig(diagonal, halfAngle, function);
        getCalculationNode(ps).addNormalized(new Item(formulas.formatStep(ps, height)));
        endUpdate(ps);
    }

    /**
     * Works the other way from computeTriangleFromDiagonal. The half-angle comes from sin = height
     * / diagonal, then it is doubled into alpha for Diagonal1 or beta for Diagonal2. For example,
     * height 4 and Diagonal1 8 give a ratio of 0.5 with Sin.
     */
    public void computeAngleFromHeight(RhombusProperty property) {
        Expression diagonal = property == RhombusProperty.Diagonal1 ? diagonal1 : diagonal2;
        RhombusProperty anglePart = property == RhombusProperty.Diagonal1 ? RhombusProperty.Alpha : RhombusProperty.Beta;
        TrigFunction.Kind function = TrigFunction.Kind.Sin;

        if (height == null || diagonal == null) {
            return;
        }

        int ps = anglePart.ordinal();
        prepareCalculation(ps);
        TriangleCalculator calc = property == RhombusProperty.Diagonal1 ? diagonal1Triangle() : diagonal2Triangle();
        // Both mappings give the Alpha key, where each of the two triangles keeps its angle row.
        int index = property == RhombusProperty.Diagonal1 ? diagonalSideIndex2(anglePart) : sideIndexForHeight(anglePart);
        FormattedRow row = calc.trigRatioDefault(index, function);
        resolveDependencies(row, calc.getSteps());
        getCalculationNode(ps).addNormalized(new Item(row));
        addFormulaInputs(ps, new int[]{RhombusProperty.Height.ordinal(),
                property.ordinal()});
        getCalculationNode(ps).addNormalized(new Item(calc.trigRatio(index, function, height, diagonal)));
        Expression e2 = height.clone();
        Expression2 e3 = new Expression2(e2, Expression2.Operator.Division);
        e3.addTerm(diagonal.clone());
        e3.reset();
        getCalculationNode(ps).addNormalized(new Item(calc.formatStepLabel(index, e3, "sin")));
        Expression e4 = RationalExpr.fromDouble(MathUtils.inverseTrig(function, e3.getValue()));
        e4.setApproximate(true);
        getCalculationNode(ps).addNormalized(new Item(calc.formatStep(index, e4)));
        Expression e5 = Expression2.product(e4, new RationalExpr(2L));
        e5.setApproximate(true);
        getCalculationNode(ps).addNormalized(new Item(formulas.formatStep(ps, e5)));
        if (anglePart == RhombusProperty.Alpha) {
            alpha = e5;
        } else {
            beta = e5;
        }
        endUpdate(ps);
    }

    /**
     * Builds a Report for one entered value, starting from the cell's hints. A null value returns
     * that report unchanged. Otherwise the value's bounds are collected in a Range from the fields
     * already known, and checkBounds adds them to the report.
     */
    @Override
    protected Report checkCell(int id, Expression value) {
        RhombusProperty property = RhombusProperty.values()[id];
        Report report = new Report(id, cells.getHints(id));
        if (value != null) {
            Range range = new Range(value.getValue());
            // NaN or infinite values are reported at once and no bounds are checked.
            if (Double.isNaN(range.getValue()) || Double.isInfinite(range.getValue())) {
                report.addMessage(new TypedText(TypedText.Status.Error, Translator.translate("Niepoprawna wartość")));
                return report;
            }
            // Zero and negative values get a max of 0 with the flag set before the per-property
            // checks run.
            if (range.getValue() <= 0) {
                range.setMax(0.0);
                range.setHasMax(true);
            }
            // Each bound below is recorded only when the value and the range's current max or min
            // both lie on the far side of it. The flag passed with each bound differs by case, and
            // checkBounds reads both.
            switch (property) {
                case Side:
                    // A side may not be below the height. For example, height 4 and a side of 3
                    // record 4 as the max with the flag false.
                    if (height != null) {
                        double h = height.getValue();
                        if (range.getValue() < h && range.getMax() < h) {
                            range.setMax(h);
                            range.setHasMax(false);
                        }
                    }

                    if (secondInput != null) {
                        // The square root of the area bounds the side, since area = side·height
                        // and the height is at most the side. For example, area 25 gives 5.
                        double a = MathUtils.power(secondInput.getValue(), 0.5);
                        if (range.getValue() < a && range.getMax() < a) {
                            range.setMax(a);
                            range.setHasMax(false);
                        }
                    }

                    if (diagonal1 != null) {
                        // A side must exceed half of each diagonal. For example, Diagonal1 8 gives
                        // 4, so a side of 3 records max 4 with the flag set.
                        double d1 = diagonal1.getValue() / 2.0;
                        if (range.getValue() <= d1 && range.getMax() <= d1) {
                            range.setMax(d1);
                            range.setHasMax(true);
                        }
                    }
                    if (diagonal2 != null) {
                        double d1 = diagonal2.getValue() / 2.0;
                        if (range.getValue() <= d1 && range.getMax() <= d1) {
                            range.setMax(d1);
                            range.setHasMax(true);
                        }
                    }

                    break;
                case Diagonal1:
                    // A diagonal is checked against the height, then against a triangle Figure
                    // whose two sides equal the rhombus side and whose HeightA is the height;
                    // constrainRange applies its SideC limits to this value.
                    if (height != null && range.getValue() <= height.getValue() && range.getMax() <= height.getValue()) {
                        range.setMax(height.getValue());
                        range.setHasMax(true);
                    }

                    if (side != null) {
                        Figure triangle = new Figure(ShapeType.Triangle);
                        triangle.setCellValue(EquationKey.SideA.ordinal(), side);
                        triangle.setCellValue(EquationKey.SideB.ordinal(), side);
                        triangle.setCellValue(EquationKey.HeightA.ordinal(), height);
                        triangle.constrainRange(EquationKey.SideC, value, range);
                    }
                    if (firstInput != null) {
                        // Half the perimeter equals twice the side, which a diagonal cannot reach.
                        // For example, perimeter 20 gives 10 as the min for values at or above it.
                        double s = firstInput.getValue() / 2.0;
                        if (range.getValue() >= s && range.getMin() >= s) {
                            range.setMin(s);
                            range.setHasMin(true);
                        }
                    }
                    break;
                case Diagonal2:
                    if (height != null && range.getValue() <= height.getValue() && range.getMax() <= height.getValue()) {
                        range.setMax(height.getValue());
                        range.setHasMax(true);
                    }
                    if (side != null) {
                        Figure triangle = new Figure(ShapeType.Triangle);
                        triangle.setCellValue(EquationKey.SideA.ordinal(), side);
                        triangle.setCellValue(EquationKey.SideB.ordinal(), side);
                        triangle.setCellValue(EquationKey.HeightA.ordinal(), height);
                        triangle.constrainRange(EquationKey.SideC, value, range);
                    }
                    if (firstInput != null) {
                        double s = firstInput.getValue() / 2.0;
                        if (range.getValue() >= s && range.getMin() >= s) {
                            range.setMin(s);
                            range.setHasMin(true);
                        }
                    }
                    break;
                case Area:
                    if (side != null || firstInput != null) {
                        // The square of the side, or of perimeter/4 when the side is null, becomes
                        // the min when exceeded, with the side taking precedence. For example,
                        // side 5 gives 25, so an area of 30 records 25.
                        double s = MathUtils.power(side != null ? side.getValue() : firstInput.getValue() / 4.0, 2.0);
                        if (range.getValue() > s && range.getMin() > s) {
                            range.setMin(s);
                            range.setHasMin(false);
                        }
                    }
                    if (height != null) {
                        // The square of the height is a bound for an area at or below it. For
                        // example, height 4 gives 16.
                        double h = MathUtils.power(height.getValue(), 2.0);
                        if (range.getValue() <= h && range.getMax() <= h) {
                            range.setMax(h);
                            range.setHasMax(true);
                        }
                    }
                    break;
                case Perimeter:
                    if (height != null) {
                        // The perimeter bounds are the side bounds times four: 4·height, 4·√area,
                        // and 2·diagonal, which is four half-diagonals. For example, height 4
                        // gives 16.
                        double h = height.getValue() * 4.0;
                        if (range.getValue() < h && range.getMax() < h) {
                            range.setMax(h);
                            range.setHasMax(false);
                        }
                    }

                    if (secondInput != null) {
                        double a = MathUtils.power(secondInput.getValue(), 0.5) * 4.0;
                        if (range.getValue() < a && range.getMax() < a) {
                            range.setMax(a);
                            range.setHasMax(false);
                        }
                    }

                    if (diagonal1 != null) {
                        double d1 = diagonal1.getValue() * 2.0;
                        if (range.getValue() <= d1 && range.getMax() <= d1) {
                            range.setMax(d1);
                            range.setHasMax(true);
                        }
                    }
                    if (diagonal2 != null) {
                        double d1 = diagonal2.getValue() * 2.0;
                        if (range.getValue() <= d1 && range.getMax() <= d1) {
                            range.setMax(d1);
                            range.setHasMax(true);
                        }
                    }
                    break;
                case Alpha:
                    // An angle at or above 180 records 180 as the min with the flag set.
                    if (range.getValue() >= 180.0 && range.getMin() >= 180.0) {
                        range.setMin(180.0);
                        range.setHasMin(true);
                    }
                    break;
                case Beta:
                    if (range.getValue() >= 180.0 && range.getMin() >= 180.0) {
                        range.setMin(180.0);
                        range.setHasMin(true);
                    }
                    break;
                case Height:
                    if (side != null || firstInput != null) {
                        // A height may not exceed the side, or perimeter/4 when the side is null.
                        // For example, perimeter 20 gives 5.
                        double h = side != null ? side.getValue() : firstInput.getValue() / 4.0;
                        if (range.getValue() > h && range.getMin() > h) {
                            range.setMin(h);
                            range.setHasMin(false);
                        }
                    }
                    // The height stays under either diagonal: h = d₁·d₂/√(d₁² + d₂²).
                    for (Expression d : new Expression[]{diagonal1, diagonal2})
                        if (d != null && range.getValue() >= d.getValue() && range.getMin() >= d.getValue()) {
                            range.setMin(d.getValue());
                            range.setHasMin(true);
                        }
                    if (secondInput != null) {
                        // The height may not exceed the square root of the area, because area =
                        // side·h ≥ h². For example, area 16 gives 4.
                        double s = MathUtils.power(secondInput.getValue(), 0.5);
                        if (range.getValue() >= s && range.getMin() >= s) {
                            range.setMin(s);
                            range.setHasMin(true);
                        }
                    }
                    break;
                default:
                    break;
            }
            checkBounds(report, range.getMax(), range.getHasMax(), range.getMin(), range.getHasMin());
        }
        return report;
    }

    /**
     * This is a raw store. It raises no notifyChange and, unlike setAlpha and setBeta, never calls
     * setApproximate on angles. Area goes to secondInput and perimeter to firstInput.
     */
    @Override
    public void setCellValue(int id, Expression value) {
        // The id is read as a RhombusProperty ordinal; the eight cases cover every value this
        // class stores, and any other id is ignored.
        RhombusProperty property = RhombusProperty.values()[id];

        switch (property) {
            case Side:
                side = value;
                break;
            case Diagonal1:
                diagonal1 = value;
                break;
            case Diagonal2:
                diagonal2 = value;
                break;
            case Area:
                secondInput = value;
                break;
            case Perimeter:
                firstInput = value;
                break;
            case Alpha:
                alpha = value;
                break;
            case Beta:
                beta = value;
                break;
            case Height:
                height = value;
                break;
            default:
                break;
        }

    }

    @Override
    public Expression getCellValue(int id) {
        // Reads through the getters, so Area and Perimeter come from getSecondInput and
        // getFirstInput; ids with no case return null.
        RhombusProperty property = RhombusProperty.values()[id];
        Expression value = null;
        switch (property) {
            case Side:
                value = getSide();
                break;
            case Diagonal1:
                value = getDiagonal1();
                break;
            case Diagonal2:
                value = getDiagonal2();
                break;
            case Area:
                value = getSecondInput();
                break;
            case Perimeter:
                value = getFirstInput();
                break;
            case Alpha:
                value = getAlpha();
                break;
            case Beta:
                value = getBeta();
                break;
            case Height:
                value = getHeight();
                break;
            default:
                break;
        }
        return value;
    }

    /**
     * Recalculates the cell, evaluates the value, and returns that report only when it has an
     * error. Otherwise the value goes through its matching setter, which raises notifyChange, and
     * the method returns null, so null means the value was accepted and stored.
     */
    @Override
    public Report validateCell(int id, Expression value) {
        RhombusProperty property = RhombusProperty.values()[id];
        // The order is recalculateCell, then evaluateCell, then the setter; the setter is reached
        // only when the report has no error.
        recalculateCell(id);
        Report report = evaluateCell(id, value);
        if (report.hasError())
            return report;

        switch (property) {
            case Side: {
                setSide(value);
            }
            break;
            case Diagonal1: {
                setDiagonal1(value);
            }
            break;
            case Diagonal2: {
                setDiagonal2(value);
            }
            break;
            case Area: {
                setSecondInput(value);
            }
            break;
            case Perimeter: {
                setFirstInput(value);
            }
            break;
            case Alpha: {
                setAlpha(value);
            }
            break;
            case Beta: {
                setBeta(value);
            }
            break;
            case Height: {
                setHeight(value);
            }
            break;
            default:
                break;
        }
        return null;
    }
}
