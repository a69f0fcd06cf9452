package app.triangle;

import app.core.expr.Expression;
import app.core.expr.MathUtils;
import java.util.ArrayList;

/**
 * This class holds the rule table over Quantity2 values. The kind field switches on extra rules
 * for the right and isosceles cases. The segmentX and segmentY fields serve as guards for rules
 * that need a non-zero segment.
 */
public class TriangleSolver2 extends SolverBase {
    private TriangleKind kind;
    private Figure alphaSolver;
    private Figure segmentYTriangle;
    private Figure segmentXTriangle;
    private Figure segmentXDiagonalTriangle;
    private Figure segmentYDiagonalTriangle;
    private Figure alphaTriangle;
    private Figure betaTriangle;
    private Quantity2 lastSolved;
    private Expression segmentX;
    private Expression segmentY;

    /**
     * A null kind matches neither constant in the == tests, so only the general rules apply and no
     * exception is thrown.
     */
    private enum TriangleKind {
        Right,
        Isosceles
    }

    // derives a quantity from the solved ones when a known rule applies, returning whether one did
    private boolean canDerive(Quantity2 question, ArrayList<Integer> solved) {
        // This method never recomputes a quantity already in the list, so no rule here overwrites
        // a stored value. The list holds Quantity2 ordinals, matched by linear contains checks.
        // Each rule returns at once, so only the first rule whose preconditions hold runs, and the
        // order inside each case sets precedence.
        if (solved.contains(question.ordinal()))
            return false;
        // A constant with no case, or a case whose rules all fail, ends at the final return false.
        switch (question) {
            case SideA:
                // Isosceles rules come before the general ones, so they win when both apply. For
                // example, with the isosceles kind and SideB, SideC, SideD and Perimeter solved,
                // asking for SideA calls solveIsoscelesFromPerimeter and never reaches
                // solveFromPerimeter.
                if (kind == TriangleKind.Isosceles && solved.contains(Quantity2.SideB.ordinal())
                        && solved.contains(Quantity2.SideC.ordinal()) && solved.contains(Quantity2.Perimeter.ordinal())) {
                    solveIsoscelesFromPerimeter(Quantity2.SideA);
                    return true;
                }
                if (solved.contains(Quantity2.SideB.ordinal()) && solved.contains(Quantity2.SideC.ordinal())
                        && solved.contains(Quantity2.SideD.ordinal()) && solved.contains(Quantity2.Perimeter.ordinal())) {
                    solveFromPerimeter(Quantity2.SideA);
                    return true;
                }
                if (kind == TriangleKind.Isosceles && solved.contains(Quantity2.SideB.ordinal()) && solved.contains(Quantity2.SegmentX.ordinal())) {
                    solveIsosceles(Quantity2.SideA);
                    return true;
                }
                // The segment that must be known depends on getRightUnknownC(): Alpha pairs with
                // SegmentY and Beta with SegmentX. The same pairing decides whether SegmentY or
                // SegmentX can itself be derived from A and B.
                if (kind == TriangleKind.Right && solved.contains(Quantity2.SideB.ordinal())
                        && ((getRightUnknownC() == Quantity2.Alpha && solved.contains(Quantity2.SegmentY.ordinal()))
                        || (getRightUnknownC() == Quantity2.Beta && solved.contains(Quantity2.SegmentX.ordinal())))) {
                    solveRightSide(Quantity2.SideA);
                    return true;
                }
                if (solved.contains(Quantity2.SideB.ordinal()) && solved.contains(Quantity2.SegmentX.ordinal()) &&
                        solved.contains(Quantity2.SegmentY.ordinal())) {
                    solveUnknownFromSide(Quantity2.SideA);
                    return true;
                }
                if (solved.contains(Quantity2.Height.ordinal()) && solved.contains(Quantity2.Area.ordinal()) &&
                        solved.contains(Quantity2.SideB.ordinal())) {
                    solveFromArea(Quantity2.SideA);
                    return true;
                }
                // Beta goes with SideD and Diagonal1, and Alpha with SideC and Diagonal2. The
                // Diagonal1 and Diagonal2 cases rely on the same pairing.
                if (solved.contains(Quantity2.SideD.ordinal()) && solved.contains(Quantity2.Diagonal1.ordinal()) && solved.contains(Quantity2.Beta.ordinal())) {
                    solveUnknown(Quantity2.SideA, Quantity2.Beta);
                    return true;
                }
                if (solved.contains(Quantity2.SideC.ordinal()) && solved.contains(Quantity2.Diagonal2.ordinal()) && solved.contains(Quantity2.Alpha.ordinal())) {
                    solveUnknown(Quantity2.SideA, Quantity2.Alpha);
                    return true;
                }
                if (solved.contains(Quantity2.Height.ordinal()) && solved.contains(Quantity2.SideC.ordinal()) && solved.contains(Quantity2.Diagonal2.ordinal())) {
                    buildDiagonalCase(Quantity2.SideA, Quantity2.Diagonal2);
                    return true;
                }
                if (solved.contains(Quantity2.Height.ordinal()) && solved.contains(Quantity2.SideD.ordinal()) && solved.contains(Quantity2.Diagonal1.ordinal())) {
                    buildDiagonalCase(Quantity2.SideA, Quantity2.Diagonal1);
                    return true;
                }
                break;
            case SideB:
                if (kind == TriangleKind.Isosceles && solved.contains(Quantity2.SideA.ordinal())
                        && solved.contains(Quantity2.SideC.ordinal()) && solved.contains(Quantity2.Perimeter.ordinal())) {
                    solveIsoscelesFromPerimeter(Quantity2.SideB);
                    return true;
                }
                if (kind == TriangleKind.Isosceles && solved.contains(Quantity2.Perimeter.ordinal())
                        && solved.contains(Quantity2.SideC.ordinal()) && solved.contains(Quantity2.SegmentX.ordinal())) {
                    solveSideBFromPerimeterAndSegmentX();
                    return true;
                }
                if (solved.contains(Quantity2.SideA.ordinal()) && solved.contains(Quantity2.SideC.ordinal())
                        && solved.contains(Quantity2.SideD.ordinal()) && solved.contains(Quantity2.Perimeter.ordinal())) {
                    solveFromPerimeter(Quantity2.SideB);
                    return true;
                }
                if (kind == TriangleKind.Isosceles && solved.contains(Quantity2.SideA.ordinal()) && solved.contains(Quantity2.SegmentX.ordinal())) {
                    solveIsosceles(Quantity2.SideB);
                    return true;
                }
                if (kind == TriangleKind.Right && solved.contains(Quantity2.SideA.ordinal())
                        && ((getRightUnknownC() == Quantity2.Alpha && solved.contains(Quantity2.SegmentY.ordinal()))
                        || (getRightUnknownC() == Quantity2.Beta && solved.contains(Quantity2.SegmentX.ordinal())))) {
                    solveRightSide(Quantity2.SideB);
                    return true;
                }
                if (solved.contains(Quantity2.SideA.ordinal()) && solved.contains(Quantity2.SegmentX.ordinal()) &&
                        solved.contains(Quantity2.SegmentY.ordinal())) {
                    solveUnknownFromSide(Quantity2.SideB);
                    return true;
                }
                if (solved.contains(Quantity2.Height.ordinal()) && solved.contains(Quantity2.Area.ordinal()) &&
                        solved.contains(Quantity2.SideA.ordinal())) {
                    solveFromArea(Quantity2.SideB);
                    return true;
                }
                if (solved.contains(Quantity2.SideD.ordinal()) && solved.contains(Quantity2.Beta.ordinal()) &&
                        solved.contains(Quantity2.Diagonal2.ordinal())) {
                    // This rule pairs SideD and Diagonal2 with Beta, and the next one pairs SideC
                    // and Diagonal1 with Alpha.
                    solveThreeAngles(question, Quantity2.Beta, Quantity2.SideD, Quantity2.Beta, Quantity2.Diagonal2);
                    return true;
                }
                if (solved.contains(Quantity2.SideC.ordinal()) && solved.contains(Quantity2.Alpha.ordinal()) &&
                        solved.contains(Quantity2.Diagonal1.ordinal())) {
                    solveThreeAngles(question, Quantity2.Alpha, Quantity2.SideC, Quantity2.Alpha, Quantity2.Diagonal1);
                    return true;
                }
                break;
            case SideC:
                if (kind == TriangleKind.Isosceles && solved.contains(Quantity2.SideA.ordinal())
                        && solved.contains(Quantity2.SideB.ordinal()) && solved.contains(Quantity2.Perimeter.ordinal())) {
                    solveIsoscelesFromPerimeter(Quantity2.SideC);
                    return true;
                }
                if (solved.contains(Quantity2.SideA.ordinal()) && solved.contains(Quantity2.SideB.ordinal()) &&
                        solved.contains(Quantity2.SideD.ordinal()) && solved.contains(Quantity2.Perimeter.ordinal())) {
                    solveFromPerimeter(Quantity2.SideC);
                    return true;
                }
                // This rule is used only when the segmentX field is set and not approximately
                // zero. A zero segment falls through to the angle rules below. The null test comes
                // first, so getValue is never called on null. The guard reads the field, not the
                // list, so the rule needs both the list entry and a usable field value.
                if (solved.contains(Quantity2.Height.ordinal()) && solved.contains(Quantity2.SegmentX.ordinal()) && segmentX != null &&
                        !MathUtils.isApproxEqual(segmentX.getValue(), 0)) {
                    buildSideLength(Quantity2.SideC, Quantity2.SideC);
                    return true;
                }
                if (solved.contains(Quantity2.Height.ordinal()) && solved.contains(Quantity2.Alpha.ordinal())) {
                    buildSideTrig(Quantity2.SideC, Quantity2.Height);
                    return true;
                }
                // This has the same guard as above. Height with Alpha is tried first, so this path
                // is reached only when Height is not yet solved.
                if (solved.contains(Quantity2.SegmentX.ordinal()) && solved.contains(Quantity2.Alpha.ordinal()) && segmentX != null &&
                        !MathUtils.isApproxEqual(segmentX.getValue(), 0)) {
                    buildSideTrig(Quantity2.SideC, Quantity2.SegmentX);
                    return true;
                }
                if (solved.contains(Quantity2.SideA.ordinal()) && solved.contains(Quantity2.Diagonal2.ordinal()) && solved.contains(Quantity2.Alpha.ordinal())) {
                    solveUnknown(Quantity2.SideC, Quantity2.Alpha);
                    return true;
                }
                if (solved.contains(Quantity2.SideA.ordinal()) && solved.contains(Quantity2.Height.ordinal()) && solved.contains(Quantity2.Diagonal2.ordinal())) {
                    buildDiagonalCase(Quantity2.SideC, Quantity2.Diagonal2);
                    return true;
                }
                if (solved.contains(Quantity2.SideB.ordinal()) && solved.contains(Quantity2.Alpha.ordinal()) && solved.contains(Quantity2.Diagonal1.ordinal())) {
                    solveThreeAngles(question, Quantity2.Alpha, Quantity2.SideB, Quantity2.Alpha, Quantity2.Diagonal1);
                    return true;
                }
                // This rule fires only when the question is the side named by getRightUnknownA()
                // and the side named by getRightUnknownB() is already solved.
                if (kind == TriangleKind.Right && question == getRightUnknownA() && solved.contains(Quantity2.Perimeter.ordinal()) && solved.contains(Quantity2.Area.ordinal()) && solved.contains(getRightUnknownB().ordinal())) {
                    solveRightFromPerimeterAndArea();
                    // Unlike every other rule, this one reports success only if the call left a
                    // value in the question's cell. A perimeter and area pair that yields no value
                    // therefore shows the caller no progress rather than a false one.
                    return getCellValue(question.ordinal()) != null;
                }
                if (kind == TriangleKind.Isosceles && solved.contains(Quantity2.Perimeter.ordinal()) && solved.contains(Quantity2.Area.ordinal()) && solved.contains(Quantity2.Height.ordinal())) {
                    solveIsoscelesSideCFromPerimeterAndArea();
                    return true;
                }
                if (solved.contains(Quantity2.SideD.ordinal()) && solved.contains(Quantity2.Perimeter.ordinal()) &&
                        solved.contains(Quantity2.Area.ordinal()) && solved.contains(Quantity2.Height.ordinal())) {
                    solveFromSide(question);
                    return true;
                }
                break;
            case SideD:
                if (kind == TriangleKind.Isosceles && solved.contains(Quantity2.SideA.ordinal())
                        && solved.contains(Quantity2.SideB.ordinal()) && solved.contains(Quantity2.Perimeter.ordinal())) {
                    // The isosceles perimeter rules in the SideA, SideB and SideC cases need only
                    // A, B, C and Perimeter, so in that kind D is not derived from the perimeter.
                    // Returning false here instead of breaking also stops every later SideD rule
                    // while A, B and Perimeter are known, including the four-side perimeter rule.
                    return false;
                }
                if (solved.contains(Quantity2.SideA.ordinal()) && solved.contains(Quantity2.SideB.ordinal()) &&
                        solved.contains(Quantity2.SideC.ordinal()) && solved.contains(Quantity2.Perimeter.ordinal())) {
                    solveFromPerimeter(Quantity2.SideD);
                    return true;
                }
                // This is the SideD mirror of the SideC guard: segmentY must be non-null and not
                // approximately zero, or the rule is skipped for the Beta-based rules below.
                if (solved.contains(Quantity2.Height.ordinal()) && solved.contains(Quantity2.SegmentY.ordinal()) && segmentY != null &&
                        !MathUtils.isApproxEqual(segmentY.getValue(), 0)) {
                    buildSideLength(Quantity2.SideD, Quantity2.SideD);
                    return true;
                }
                if (solved.contains(Quantity2.Height.ordinal()) && solved.contains(Quantity2.Beta.ordinal())) {
                    buildSideTrig(Quantity2.SideD, Quantity2.Height);
                    return true;
                }
                if (solved.contains(Quantity2.SegmentY.ordinal()) && solved.contains(Quantity2.Beta.ordinal()) && segmentY != null &&
                        !MathUtils.isApproxEqual(segmentY.getValue(), 0)) {
                    buildSideTrig(Quantity2.SideD, Quantity2.SegmentY);
                    return true;
                }
                if (solved.contains(Quantity2.SideA.ordinal()) && solved.contains(Quantity2.Diagonal1.ordinal()) && solved.contains(Quantity2.Beta.ordinal())) {
                    solveUnknown(Quantity2.SideD, Quantity2.Beta);
                    return true;
                }
                if (solved.contains(Quantity2.SideA.ordinal()) && solved.contains(Quantity2.Height.ordinal()) && solved.contains(Quantity2.Diagonal1.ordinal())) {
                    buildDiagonalCase(Quantity2.SideD, Quantity2.Diagonal1);
                    return true;
                }
                if (solved.contains(Quantity2.SideB.ordinal()) && solved.contains(Quantity2.Beta.ordinal()) && solved.contains(Quantity2.Diagonal2.ordinal())) {
                    solveThreeAngles(question, Quantity2.Beta, Quantity2.SideB, Quantity2.Beta, Quantity2.Diagonal2);
                    return true;
                }
                if (kind == TriangleKind.Right && question == getRightUnknownA() && solved.contains(Quantity2.Perimeter.ordinal()) && solved.contains(Quantity2.Area.ordinal()) && solved.contains(getRightUnknownB().ordinal())) {
                    solveRightFromPerimeterAndArea();
                    return true;
                }
                if (kind == TriangleKind.Isosceles && solved.contains(Quantity2.Perimeter.ordinal()) && solved.contains(Quantity2.Area.ordinal()) && solved.contains(Quantity2.Height.ordinal())) {
                    // This is the isosceles counterpart of the SideC rule that calls
                    // solveIsoscelesSideCFromPerimeterAndArea. With Perimeter, Area and Height
                    // known, that kind derives C but not D. The early false keeps the general rule
                    // below from firing.
                    return false;
                }
                if (solved.contains(Quantity2.SideC.ordinal()) && solved.contains(Quantity2.Perimeter.ordinal()) &&
                        solved.contains(Quantity2.Area.ordinal()) && solved.contains(Quantity2.Height.ordinal())) {
                    solveFromSide(question);
                    return true;
                }
                break;
            case Perimeter:
                // This rule needs only A, B and C. In the isosceles kind, the four-side sum below
                // is never reached once those three are known, even if D is.
                if (kind == TriangleKind.Isosceles && solved.contains(Quantity2.SideA.ordinal()) && solved.contains(Quantity2.SideB.ordinal())
                        && solved.contains(Quantity2.SideC.ordinal())) {
                    computeIsoscelesPerimeter();
                    return true;
                }
                if (solved.contains(Quantity2.SideA.ordinal()) && solved.contains(Quantity2.SideB.ordinal()) &&
                        solved.contains(Quantity2.SideC.ordinal()) && solved.contains(Quantity2.SideD.ordinal())) {
                    computePerimeter();
                    return true;
                }
                // The isosceles form does not need SideD. The general rule below does, so without
                // D only this one can fire.
                if (kind == TriangleKind.Isosceles && solved.contains(Quantity2.Area.ordinal()) && solved.contains(Quantity2.Height.ordinal())
                        && solved.contains(Quantity2.SideC.ordinal())) {
                    computeIsoscelesPerimeterFromArea();
                    return true;
                }
                if (solved.contains(Quantity2.Area.ordinal()) && solved.contains(Quantity2.Height.ordinal()) &&
                        solved.contains(Quantity2.SideC.ordinal()) && solved.contains(Quantity2.SideD.ordinal())) {
                    computePerimeterFromArea();
                    return true;
                }
                break;
            case Diagonal1:
                if (solved.contains(Quantity2.SideA.ordinal()) && solved.contains(Quantity2.SideD.ordinal()) && solved.contains(Quantity2.Beta.ordinal())) {
                    solveUnknown(question, Quantity2.Beta);
                    return true;
                }
                if (solved.contains(Quantity2.SideA.ordinal()) && solved.contains(Quantity2.SegmentY.ordinal()) && solved.contains(Quantity2.Height.ordinal())) {
                    // Diagonal1 pairs SideA with SegmentY and SideB with SegmentX. Diagonal2 below
                    // uses the opposite pairings, and the Height case reuses both with the
                    // diagonal known instead.
                    propagateSolution(question, question, Quantity2.SideA);
                    return true;
                }
                if (solved.contains(Quantity2.SideB.ordinal()) && solved.contains(Quantity2.SegmentX.ordinal()) && solved.contains(Quantity2.Height.ordinal())) {
                    propagateSolution(question, question, Quantity2.SideB);
                    return true;
                }
                if (solved.contains(Quantity2.SideA.ordinal()) && solved.contains(Quantity2.SideD.ordinal()) && solved.contains(Quantity2.Height.ordinal())) {
                    buildDiagonalCase(question, question);
                    return true;
                }
                if (solved.contains(Quantity2.SideB.ordinal()) && solved.contains(Quantity2.SideC.ordinal()) && solved.contains(Quantity2.Alpha.ordinal())) {
                    solveThreeAngles(question, Quantity2.Alpha, Quantity2.SideB, Quantity2.SideC, Quantity2.Alpha);
                    return true;
                }
                break;
            case Diagonal2:
                if (solved.contains(Quantity2.SideA.ordinal()) && solved.contains(Quantity2.SideC.ordinal()) && solved.contains(Quantity2.Alpha.ordinal())) {
                    solveUnknown(question, Quantity2.Alpha);
                    return true;
                }
                if (solved.contains(Quantity2.SideA.ordinal()) && solved.contains(Quantity2.SegmentX.ordinal()) && solved.contains(Quantity2.Height.ordinal())) {
                    propagateSolution(question, question, Quantity2.SideA);
                    return true;
                }
                if (solved.contains(Quantity2.SideB.ordinal()) && solved.contains(Quantity2.SegmentY.ordinal()) && solved.contains(Quantity2.Height.ordinal())) {
                    propagateSolution(question, question, Quantity2.SideB);
                    return true;
                }
                if (solved.contains(Quantity2.SideA.ordinal()) && solved.contains(Quantity2.SideC.ordinal()) && solved.contains(Quantity2.Height.ordinal())) {
                    buildDiagonalCase(question, question);
                    return true;
                }
                if (solved.contains(Quantity2.SideB.ordinal()) && solved.contains(Quantity2.Beta.ordinal()) && solved.contains(Quantity2.SideD.ordinal())) {
                    solveThreeAngles(question, Quantity2.Beta, Quantity2.SideB, Quantity2.Beta, Quantity2.SideD);
                    return true;
                }
                break;
            case Area:
                if (solved.contains(Quantity2.SideA.ordinal()) && solved.contains(Quantity2.SideB.ordinal()) && solved.contains(Quantity2.Height.ordinal())) {
                    computeArea();
                    return true;
                }
                // As with the perimeter rules, the isosceles area rule drops the SideD requirement
                // that the general rule keeps.
                if (kind == TriangleKind.Isosceles && solved.contains(Quantity2.Perimeter.ordinal()) && solved.contains(Quantity2.Height.ordinal()) && solved.contains(Quantity2.SideC.ordinal())) {
                    computeIsoscelesAreaFromPerimeter();
                    return true;
                }
                if (solved.contains(Quantity2.Perimeter.ordinal()) && solved.contains(Quantity2.Height.ordinal()) &&
                        solved.contains(Quantity2.SideC.ordinal()) && solved.contains(Quantity2.SideD.ordinal())) {
                    computeAreaFromPerimeter();
                    return true;
                }
                break;
            case Alpha:
                if (solved.contains(Quantity2.SideC.ordinal()) && solved.contains(Quantity2.Height.ordinal())) {
                    solveAngleFromSides(Quantity2.Alpha, Quantity2.Height, Quantity2.SideC);
                    return true;
                }
                if (solved.contains(Quantity2.SideC.ordinal()) && solved.contains(Quantity2.SegmentX.ordinal())) {
                    solveAngleFromSides(Quantity2.Alpha, Quantity2.SegmentX, Quantity2.SideC);
                    return true;
                }
                if (solved.contains(Quantity2.Height.ordinal()) && solved.contains(Quantity2.SegmentX.ordinal())) {
                    solveAngleFromSides(Quantity2.Alpha, Quantity2.Height, Quantity2.SegmentX);
                    return true;
                }
                if (solved.contains(Quantity2.SideA.ordinal()) && solved.contains(Quantity2.SideC.ordinal()) && solved.contains(Quantity2.Diagonal2.ordinal())) {
                    solveAngleFromDiagonal(Quantity2.Alpha);
                    return true;
                }
                if (solved.contains(Quantity2.SideB.ordinal()) && solved.contains(Quantity2.SideC.ordinal()) && solved.contains(Quantity2.Diagonal1.ordinal())) {
                    solveThreeAngles(question, Quantity2.Alpha, Quantity2.SideB, Quantity2.SideC, Quantity2.Diagonal1);
                    return true;
                }
                break;
            case Beta:
                if (solved.contains(Quantity2.SideD.ordinal()) && solved.contains(Quantity2.Height.ordinal())) {
                    solveAngleFromSides(Quantity2.Beta, Quantity2.Height, Quantity2.SideD);
                    return true;
                }
                if (solved.contains(Quantity2.SideD.ordinal()) && solved.contains(Quantity2.SegmentY.ordinal())) {
                    solveAngleFromSides(Quantity2.Beta, Quantity2.SegmentY, Quantity2.SideD);
                    return true;
                }
                if (solved.contains(Quantity2.Height.ordinal()) && solved.contains(Quantity2.SegmentY.ordinal())) {
                    solveAngleFromSides(Quantity2.Beta, Quantity2.Height, Quantity2.SegmentY);
                    return true;
                }
                if (solved.contains(Quantity2.SideA.ordinal()) && solved.contains(Quantity2.SideD.ordinal()) && solved.contains(Quantity2.Diagonal1.ordinal())) {
                    solveAngleFromDiagonal(Quantity2.Beta);
                    return true;
                }
                if (solved.contains(Quantity2.SideB.ordinal()) && solved.contains(Quantity2.SideD.ordinal()) && solved.contains(Quantity2.Diagonal2.ordinal())) {
                    solveThreeAngles(question, Quantity2.Beta, Quantity2.SideB, Quantity2.SideD, Quantity2.Diagonal2);
                    return true;
                }
                break;
            case Height:
                if (solved.contains(Quantity2.SideA.ordinal()) && solved.contains(Quantity2.SideB.ordinal()) && solved.contains(Quantity2.Area.ordinal())) {
                    computeHeight();
                    return true;
                }
                // The zero and null guards match those in the SideC case. A zero SegmentX leaves
                // Height to the angle rules below.
                if (solved.contains(Quantity2.SideC.ordinal()) && solved.contains(Quantity2.SegmentX.ordinal()) && segmentX != null &&
                        !MathUtils.isApproxEqual(segmentX.getValue(), 0)) {
                    buildSideLength(Quantity2.Height, Quantity2.SideC);
                    return true;
                }
                // This is the same guard on segmentY, used before the Beta-based rules.
                if (solved.contains(Quantity2.SideD.ordinal()) && solved.contains(Quantity2.SegmentY.ordinal()) && segmentY != null &&
                        !MathUtils.isApproxEqual(segmentY.getValue(), 0)) {
                    buildSideLength(Quantity2.Height, Quantity2.SideD);
                    return true;
                }
                if (solved.contains(Quantity2.SideC.ordinal()) && solved.contains(Quantity2.Alpha.ordinal())) {
                    buildSideTrig(Quantity2.Height, Quantity2.SideC);
                    return true;
                }
                if (solved.contains(Quantity2.SegmentX.ordinal()) && solved.contains(Quantity2.Alpha.ordinal()) && segmentX != null &&
                        !MathUtils.isApproxEqual(segmentX.getValue(), 0)) {
                    buildSideTrig(Quantity2.Height, Quantity2.SegmentX);
                    return true;
                }
                if (solved.contains(Quantity2.SideD.ordinal()) && solved.contains(Quantity2.Beta.ordinal())) {
                    buildSideTrig(Quantity2.Height, Quantity2.SideD);
                    return true;
                }
                if (solved.contains(Quantity2.SegmentY.ordinal()) && solved.contains(Quantity2.Beta.ordinal()) && segmentY != null &&
                        !MathUtils.isApproxEqual(segmentY.getValue(), 0)) {
                    buildSideTrig(Quantity2.Height, Quantity2.SegmentY);
                    return true;
                }
                // Height from a diagonal uses the same side and segment pairings as the Diagonal1
                // and Diagonal2 cases.
                if (solved.contains(Quantity2.SideA.ordinal()) && solved.contains(Quantity2.SegmentY.ordinal()) && solved.contains(Quantity2.Diagonal1.ordinal())) {
                    propagateSolution(question, Quantity2.Diagonal1, Quantity2.SideA);
                    return true;
                }
                if (solved.contains(Quantity2.SideB.ordinal()) && solved.contains(Quantity2.SegmentX.ordinal()) && solved.contains(Quantity2.Diagonal1.ordinal())) {
                    propagateSolution(question, Quantity2.Diagonal1, Quantity2.SideB);
                    return true;
                }
                if (solved.contains(Quantity2.SideA.ordinal()) && solved.contains(Quantity2.SegmentX.ordinal()) && solved.contains(Quantity2.Diagonal2.ordinal())) {
                    propagateSolution(question, Quantity2.Diagonal2, Quantity2.SideA);
                    return true;
                }
                if (solved.contains(Quantity2.SideB.ordinal()) && solved.contains(Quantity2.SegmentY.ordinal()) && solved.contains(Quantity2.Diagonal2.ordinal())) {
                    propagateSolution(question, Quantity2.Diagonal2, Quantity2.SideB);
                    return true;
                }
                if (solved.contains(Quantity2.SideA.ordinal()) && solved.contains(Quantity2.SideC.ordinal()) && solved.contains(Quantity2.Diagonal2.ordinal())) {
                    buildDiagonalCase(question, Quantity2.Diagonal2);
                    return true;
                }
                if (solved.contains(Quantity2.SideA.ordinal()) && solved.contains(Quantity2.SideD.ordinal()) && solved.contains(Quantity2.Diagonal1.ordinal())) {
                    buildDiagonalCase(question, Quantity2.Diagonal1);
                    return true;
                }
                // The isosceles form does not need SideD, while the general form below requires
                // it.
                if (kind == TriangleKind.Isosceles && solved.contains(Quantity2.Perimeter.ordinal()) && solved.contains(Quantity2.Area.ordinal()) && solved.contains(Quantity2.SideC.ordinal())) {
                    computeIsoscelesHeightFromPerimeter();
                    return true;
                }
                if (solved.contains(Quantity2.Perimeter.ordinal()) && solved.contains(Quantity2.Area.ordinal()) &&
                        solved.contains(Quantity2.SideC.ordinal()) && solved.contains(Quantity2.SideD.ordinal())) {
                    computeHeightFromPerimeter();
                    return true;
                }
                break;
            case SegmentX:
                if (kind == TriangleKind.Isosceles && solved.contains(Quantity2.SideA.ordinal()) && solved.contains(Quantity2.SideB.ordinal())) {
                    solveIsosceles(Quantity2.SegmentX);
                    return true;
                }
                if (kind == TriangleKind.Right && solved.contains(Quantity2.SideA.ordinal()) && solved.contains(Quantity2.SideB.ordinal())) {
                    // For the right kind with A and B known, SegmentX is derivable only when
                    // getRightUnknownC() is Beta. Otherwise false is returned without trying any
                    // later SegmentX rule.
                    if (getRightUnknownC() == Quantity2.Beta) {
                        solveRightSide(Quantity2.SegmentX);
                        return true;
                    }
                    return false;
                }
                if (solved.contains(Quantity2.SideA.ordinal()) && solved.contains(Quantity2.SideB.ordinal()) && solved.contains(Quantity2.SegmentY.ordinal())) {
                    solveUnknownFromSide(Quantity2.SegmentX);
                    return true;
                }
                if (solved.contains(Quantity2.SideC.ordinal()) && solved.contains(Quantity2.Height.ordinal())) {
                    buildSideLength(Quantity2.SegmentX, Quantity2.SideC);
                    return true;
                }
                if (solved.contains(Quantity2.SideC.ordinal()) && solved.contains(Quantity2.Alpha.ordinal())) {
                    buildSideTrig(Quantity2.SegmentX, Quantity2.SideC);
                    return true;
                }
                if (solved.contains(Quantity2.Height.ordinal()) && solved.contains(Quantity2.Alpha.ordinal())) {
                    buildSideTrig(Quantity2.SegmentX, Quantity2.Height);
                    return true;
                }
                // This rule needs all four sides, so it runs only when none of the two-quantity
                // rules above applied.
                if (solved.contains(Quantity2.SideA.ordinal()) && solved.contains(Quantity2.SideB.ordinal()) &&
                        solved.contains(Quantity2.SideC.ordinal()) && solved.contains(Quantity2.SideD.ordinal())) {
                    computeSegmentXFromSides();
                    return true;
                }
                // Both angles are required together with A and B. It is tried after the four-side
                // rule, so it is used when C or D is missing.
                if (solved.contains(Quantity2.SideA.ordinal()) && solved.contains(Quantity2.SideB.ordinal()) &&
                        solved.contains(Quantity2.Alpha.ordinal()) && solved.contains(Quantity2.Beta.ordinal())) {
                    computeSegmentXFromAngles();
                    return true;
                }
                // When both SideA and SideB are known with SideC and Diagonal1, SideA is used.
                if (kind == TriangleKind.Isosceles && solved.contains(Quantity2.SideA.ordinal()) && solved.contains(Quantity2.SideC.ordinal()) && solved.contains(Quantity2.Diagonal1.ordinal())) {
                    solveIsoscelesFromSide(Quantity2.SideA);
                    return true;
                }
                if (kind == TriangleKind.Isosceles && solved.contains(Quantity2.SideB.ordinal()) && solved.contains(Quantity2.SideC.ordinal()) && solved.contains(Quantity2.Diagonal1.ordinal())) {
                    solveIsoscelesFromSide(Quantity2.SideB);
                    return true;
                }
                break;
            case SegmentY:
                if (kind == TriangleKind.Isosceles && solved.contains(Quantity2.SideA.ordinal()) && solved.contains(Quantity2.SideB.ordinal())) {
                    // In the isosceles kind SegmentY is not derived from A and B, while SegmentX
                    // is. The early false also skips every later SegmentY rule while A and B are
                    // known.
                    return false;
                }
                if (kind == TriangleKind.Right && solved.contains(Quantity2.SideA.ordinal()) && solved.contains(Quantity2.SideB.ordinal())) {
                    // This mirrors the SegmentX case: SegmentY comes from A and B only when
                    // getRightUnknownC() is Alpha, and any other value ends the search here.
                    if (getRightUnknownC() == Quantity2.Alpha) {
                        solveRightSide(Quantity2.SegmentY);
                        return true;
                    }
                    return false;
                }
                if (solved.contains(Quantity2.SideA.ordinal()) && solved.contains(Quantity2.SideB.ordinal()) && solved.contains(Quantity2.SegmentX.ordinal())) {
                    solveUnknownFromSide(Quantity2.SegmentY);
                    return true;
                }
                if (solved.contains(Quantity2.SideD.ordinal()) && solved.contains(Quantity2.Height.ordinal())) {
                    buildSideLength(Quantity2.SegmentY, Quantity2.SideD);
                    return true;
                }
                if (solved.contains(Quantity2.SideD.ordinal()) && solved.contains(Quantity2.Beta.ordinal())) {
                    buildSideTrig(Quantity2.SegmentY, Quantity2.SideD);
                    return true;
                }
                if (solved.contains(Quantity2.Height.ordinal()) && solved.contains(Quantity2.Beta.ordinal())) {
                    buildSideTrig(Quantity2.SegmentY, Quantity2.Height);
                    return true;
                }
                break;
        }
        // This line is reached after any break, which means no rule applied to the question.
        return false;
    }

}
