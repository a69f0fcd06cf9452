package app.triangle;

import app.core.FormattedRow;
import app.core.Report;
import app.core.expr.Expression;
import app.core.expr.Expression2;
import app.core.expr.Item;
import app.core.expr.ItemGroup;
import app.core.expr.Range;
import app.core.expr.TrigFunction;
import app.core.expr.Triangles;

/**
 * Solves trapezoid quantities through the right triangles formed by its height, sides and diagonals.
 */
public class TriangleSolver2 extends SolverBase {
    /**
     * Used for the Diagonal1 triangle. alphaSolver is used for Diagonal2.
     */
    private Figure betaSolver;
    private Figure alphaSolver;
    private Expression sideB;
    private Expression sideC;
    private Expression sideD;
    private Expression alpha;
    private Expression beta;
    private Expression height;
    private Expression segmentX;
    private Expression segmentY;
    private TrapezoidFormulas3 figure;

    /**
     * Solves a quantity through the triangle formed by the given diagonal, the height and the sides.
     *
     * @param from quantity to solve
     * @param to   diagonal whose triangle is used
     */
    private void buildDiagonalCase(Quantity2 from, Quantity2 to) {
        int step = from.ordinal();
        Quantity2 diagonal = Quantity2.Diagonal1;
        Figure solver = null;
        Quantity2 expr1;
        Quantity2 expr2;
        Quantity2 third;
        EquationKey otherLabel;
        EquationKey thirdLabel;
        EquationKey unknownLabel;
        EquationKey targetLabel;
        Expression otherValue;
        Expression thirdValue;
        Expression unknownValue;
        // Diagonal1 forms a triangle with Height, SideA and SideD, and uses betaSolver. Diagonal2
        // forms one with Height, SideA and SideC, and uses alphaSolver. Each branch passes the
        // other three members of that triangle as inputs.
        if (to == diagonal) {
            if (from == diagonal) {
                expr1 = Quantity2.Height;
                expr2 = Quantity2.SideA;
                third = Quantity2.SideD;
            } else if (from == Quantity2.Height) {
                expr1 = Quantity2.Diagonal1;
                expr2 = Quantity2.SideA;
                third = Quantity2.SideD;
            } else if (from == Quantity2.SideA) {
                expr1 = Quantity2.Diagonal1;
                expr2 = Quantity2.Height;
                third = Quantity2.SideD;
            } else if (from == Quantity2.SideD) {
                expr1 = Quantity2.Diagonal1;
                expr2 = Quantity2.SideA;
                third = Quantity2.Height;
            } else {
                expr1 = null;
                expr2 = null;
                third = null;
            }
            otherLabel = toLabelTwo(expr1);
            thirdLabel = toLabelTwo(expr2);
            unknownLabel = toLabelTwo(third);
            targetLabel = toLabelTwo(from);
            otherValue = getCellValue(expr1.ordinal());
            thirdValue = getCellValue(expr2.ordinal());
            unknownValue = getCellValue(third.ordinal());
            // The triangle is refreshed and used only when all three inputs already have values.
            if (otherValue != null && thirdValue != null && unknownValue != null) {
                updateDiagonalTriangle1();
                solver = betaSolver;
            }
        } else {
            Quantity2 diagonal2 = Quantity2.Diagonal2;
            if (to == diagonal2) {
                if (from == diagonal2) {
                    expr1 = Quantity2.Height;
                    expr2 = Quantity2.SideA;
                    third = Quantity2.SideC;
                } else if (from == Quantity2.Height) {
                    expr1 = Quantity2.Diagonal2;
                    expr2 = Quantity2.SideA;
                    third = Quantity2.SideC;
                } else if (from == Quantity2.SideA) {
                    expr1 = Quantity2.Diagonal2;
                    expr2 = Quantity2.Height;
                    third = Quantity2.SideC;
                } else if (from == Quantity2.SideC) {
                    expr1 = Quantity2.Diagonal2;
                    expr2 = Quantity2.SideA;
                    third = Quantity2.Height;
                } else {
                    expr1 = null;
                    expr2 = null;
                    third = null;
                }
                otherLabel = toLabelFour(expr1);
                thirdLabel = toLabelFour(expr2);
                unknownLabel = toLabelFour(third);
                targetLabel = toLabelFour(from);
                otherValue = getCellValue(expr1.ordinal());
                thirdValue = getCellValue(expr2.ordinal());
                unknownValue = getCellValue(third.ordinal());
                if (otherValue != null && thirdValue != null && unknownValue != null) {
                    updateDiagonalTriangle2();
                    solver = alphaSolver;
                }
            } else {
                // A target other than the two diagonals leaves solver null, so nothing is
                // recorded.
                targetLabel = null;
                expr1 = null;
                expr2 = null;
                third = null;
                otherLabel = null;
                thirdLabel = null;
                unknownLabel = null;
                otherValue = null;
                thirdValue = null;
                unknownValue = null;
            }
        }
        // The flag is cleared while the first two inputs are set and turned on only before the
        // third, so only the last assignment runs with it set. Keep this call order when changing
        // the inputs.
        if (solver != null) {
            solver.setTarget(targetLabel);
            solver.setFlag(false);
            solver.setValue(otherLabel.ordinal(), otherValue);
            solver.setValue(thirdLabel.ordinal(), thirdValue);
            solver.setFlag(true);
            solver.setValue(unknownLabel.ordinal(), unknownValue);
            // A step is recorded only when the triangle solver produced a value for the target.
            // Otherwise this quantity's cell is left untouched.
            if (solver.getCellValue(targetLabel.ordinal()) != null) {
                beginStep(step);
                getItemGroup(step).addNormalized(new Item(solver.getCellEntry(targetLabel.ordinal(), 0)));
                // Inputs are listed only when the target's group holds more than one entry.
                if (solver.getGroup(targetLabel.ordinal()).size() > 1) {
                    addStepInputs(step, new int[]{expr1.ordinal(), expr2.ordinal(), third.ordinal()});
                    addGroupInputs(step, solver.getGroup(targetLabel.ordinal()), 0);
                }
                setCellValue(step, solver.getCellValue(targetLabel.ordinal()));
                finishStep(step);
            }
        }
    }

    /**
     * Maps a quantity to the equation key used by the right triangle of the given angle.
     *
     * @param from angle quantity selecting the triangle
     * @param to   quantity to map
     * @return mapped key index, or {@code -1} when the quantity is unsupported
     */
    private int mapSideIndex(Quantity2 from, Quantity2 to) {
        // Maps figure quantities onto the keys of the angle's right triangle. For Alpha, SideC
        // maps to SideC, Alpha to Alpha, Height to SideA and SegmentX to SideB. For Beta, SegmentY
        // maps to SideB, for example. Quantities outside that triangle give -1.
        int index = -1;
        if (from == Quantity2.Alpha) {
            switch (to) {
                case SideC:
                    index = EquationKey.SideC.ordinal();
                    break;
                case Alpha:
                    index = EquationKey.Alpha.ordinal();
                    break;
                case Height:
                    index = EquationKey.SideA.ordinal();
                    break;
                case SegmentX:
                    index = EquationKey.SideB.ordinal();
                    break;
                default:
                    break;
            }
        } else {
            switch (to) {
                case SideD:
                    index = EquationKey.SideC.ordinal();
                    break;
                case Beta:
                    index = EquationKey.Alpha.ordinal();
                    break;
                case Height:
                    index = EquationKey.SideA.ordinal();
                    break;
                case SegmentY:
                    index = EquationKey.SideB.ordinal();
                    break;
                default:
                    break;
            }
        }
        return index;
    }

    /**
     * Builds a step that converts between a side and an altitude using trigonometric relations.
     *
     * @param from quantity to solve
     * @param to   known quantity
     */
    public void buildSideTrig(Quantity2 from, Quantity2 to) {
        // SideC and SegmentX belong to the Alpha triangle. Every other pairing is solved in the
        // Beta triangle.
        Quantity2 angle;
        if (from == Quantity2.SideC || from == Quantity2.SegmentX
                || to == Quantity2.SideC || to == Quantity2.SegmentX) {
            angle = Quantity2.Alpha;
        } else {
            angle = Quantity2.Beta;
        }
        Expression value;
        Expression trigValue = angle == Quantity2.Alpha ? alpha : beta;
        // This changes the stored alpha or beta expression itself, not a copy, so the negative
        // flag stays set after the call returns.
        trigValue.setNegative(true);
        TrigFunction.Type trig = null;
        // Sin links a slanted side with the height, and Cos links a side with its segment. Tg
        // gives the height from a segment, and Ctg gives a segment from the height. Other pairings
        // leave trig null.
        if ((from == Quantity2.SideC && to == Quantity2.Height) || (from == Quantity2.SideD && to == Quantity2.Height)
                || (from == Quantity2.Height && to == Quantity2.SideC) || (from == Quantity2.Height && to == Quantity2.SideD)) {
            trig = TrigFunction.Type.Sin;
        } else if ((from == Quantity2.SideC && to == Quantity2.SegmentX) || (from == Quantity2.SideD && to == Quantity2.SegmentY)
                || (from == Quantity2.SegmentX && to == Quantity2.SideC) || (from == Quantity2.SegmentY && to == Quantity2.SideD)) {
            trig = TrigFunction.Type.Cos;
        } else if ((from == Quantity2.Height && to == Quantity2.SegmentX) || (from == Quantity2.Height && to == Quantity2.SegmentY)) {
            trig = TrigFunction.Type.Tg;
        } else if ((from == Quantity2.SegmentX && to == Quantity2.Height) || (from == Quantity2.SegmentY && to == Quantity2.Height)) {
            trig = TrigFunction.Type.Ctg;
        }
        // The case labels are Quantity2 ordinals that pick the field holding the known value. They
        // must follow the enum's declaration order, and any other known quantity leaves value
        // null, which skips the step.
        switch (to.ordinal()) {
            case 2:
                value = sideC;
                break;
            case 3:
                value = sideD;
                break;
            case 4:
                value = height;
                break;
            case 11:
                value = segmentX;
                break;
            case 12:
                value = segmentY;
                break;
            default:
                value = null;
        }
        if (value != null && trigValue != null) {
            // The step index is the solved quantity's ordinal, and the result is written to the
            // cell with the same index.
            int step = from.ordinal();
            beginStep(step);
            RightTriangle solver = buildFormula(angle);
            Expression expression = null;
            // A slanted side is found by dividing the known value by the trig of the angle. Every
            // other target is the known value times the trig. For example, a segment of 4 with Tg
            // at 45 degrees gives a height of 4.
            if (from == Quantity2.SideC || from == Quantity2.SideD) {
                ItemGroup group = getItemGroup(step);
                FormattedRow formatted = solver.trigRelationDefault2(mapSideIndex(angle, to), mapSideIndex(angle, angle));
                applyStyle(formatted, solver.getStyle());
                group.addNormalized(new Item(formatted));
                addStepInputs(step, new int[]{to.ordinal(), angle.ordinal()});
                ItemGroup group2 = getItemGroup(step);
                formatted = solver.trigRelation(mapSideIndex(angle, to), mapSideIndex(angle, angle), value, trigValue);
                group2.addNormalized(new Item(formatted));
                ItemGroup group3 = getItemGroup(step);
                formatted = solver.trigRelationWithFlag(mapSideIndex(angle, to), mapSideIndex(angle, angle), value, trigValue, true);
                group3.addNormalized(new Item(formatted));
                expression = Triangles.divideByTrig(value, trigValue, trig);
                ItemGroup group4 = getItemGroup(step);
                String[] lines = figure.renderLines(step, expression);
                group4.addNormalized(new Item(lines));
            } else {
                ItemGroup group = getItemGroup(step);
                FormattedRow formatted = solver.trigValueDefault(mapSideIndex(angle, from), trig);
                applyStyle(formatted, solver.getStyle());
                group.addNormalized(new Item(formatted));
                addStepInputs(step, new int[]{to.ordinal(), angle.ordinal()});
                ItemGroup group2 = getItemGroup(step);
                formatted = solver.trigValue(mapSideIndex(angle, from), trig, value, trigValue);
                group2.addNormalized(new Item(formatted));
                ItemGroup group3 = getItemGroup(step);
                formatted = solver.trigFormulaWithFlag(mapSideIndex(angle, from), trig, value, trigValue, true);
                group3.addNormalized(new Item(formatted));
                // The factor is built from a clone, so marking it negative is applied to the clone
                // rather than the stored angle expression.
                Expression2 factor = TrigFunction.toArgument(trigValue.clone());
                factor.setNegative(true);
                expression = Expression2.product(value, new TrigFunction(trig, factor));
                ItemGroup group4 = getItemGroup(step);
                String[] lines = figure.renderLines(step, expression);
                group4.addNormalized(new Item(lines));
            }
            setCellValue(step, expression);
            finishStep(step);
        }
    }

    /**
     * Builds a step that computes a side of a right triangle from its other two sides.
     *
     * @param from quantity to solve
     * @param to   side selecting the triangle
     */
    public void buildSideLength(Quantity2 from, Quantity2 to) {
        Quantity2 other;
        Quantity2 third = null;
        // When from equals to, the slanted side itself is solved from the height and that side's
        // segment. SideC pairs with SegmentX, and any other side pairs with SegmentY.
        if (from == to) {
            other = Quantity2.Height;
            third = to == Quantity2.SideC ? Quantity2.SegmentX : Quantity2.SegmentY;
        } else {
            other = to;
            // Otherwise the known slanted side is one input. The height is solved with the
            // segment, and the segment is solved with the height.
            if (to == Quantity2.SideC) {
                third = from == Quantity2.Height ? Quantity2.SegmentX : Quantity2.Height;
            } else if (to == Quantity2.SideD) {
                third = from == Quantity2.Height ? Quantity2.SegmentY : Quantity2.Height;
            }
        }
        Expression value1 = getCellValue(other.ordinal());
        Expression value2 = getCellValue(third.ordinal());
        if (value1 != null && value2 != null) {
            int step = from.ordinal();
            beginStep(step);
            // SideC lies in the Alpha triangle and SideD in the Beta triangle. This choice must
            // match the key mapping used below.
            Quantity2 angle = to == Quantity2.SideC ? Quantity2.Alpha : Quantity2.Beta;
            RightTriangle solver = buildFormula(angle);
            Expression expression = null;
            if (to != from) {
                ItemGroup group = getItemGroup(step);
                FormattedRow formatted = solver.sideFromPerimeterDefault2(mapSideIndex(angle, from));
                applyStyle(formatted, solver.getStyle());
                group.addNormalized(new Item(formatted));
                addStepInputs(step, new int[]{other.ordinal(), third.ordinal()});
                ItemGroup group2 = getItemGroup(step);
                // The second lookup's value is passed before the first, the reverse of the input
                // order listed above.
                formatted = solver.sideFromPerimeter(mapSideIndex(angle, from), value2, value1);
                group2.addNormalized(new Item(formatted));
                expression = Triangles.sinSquaredSum(value1, value2);
            } else {
                ItemGroup group = getItemGroup(step);
                FormattedRow formatted = solver.hypotenuseFromLegsDefault();
                applyStyle(formatted, solver.getStyle());
                group.addNormalized(new Item(formatted));
                addStepInputs(step, new int[]{other.ordinal(), third.ordinal()});
                ItemGroup group2 = getItemGroup(step);
                formatted = solver.hypotenuseFromLegs(value1, value2);
                group2.addNormalized(new Item(formatted));
                expression = Triangles.halfSumOfSquares(value1, value2);
            }
            ItemGroup group = getItemGroup(step);
            String[] lines = figure.renderLines(step, expression);
            group.addNormalized(new Item(lines));
            setCellValue(step, expression);
            finishStep(step);
        }
    }

    /**
     * Builds the report for a step with the flag set.
     */
    protected Report buildReport(int step, Expression value, Range range) {
        // Reports from this solver always pass true for the flag.
        return buildReportWithFlag(step, value, range, true);
    }
}
