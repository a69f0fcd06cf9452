package app.triangle;

import app.core.Report;
import app.core.TypedText;
import app.core.expr.Expression;
import app.core.expr.Expression2;
import app.core.expr.MathUtils;
import app.core.expr.Range;
import app.core.expr.TrigFunction;
import app.i18n.Translator;

// Narrows the allowed range of a trapezoid quantity from the other known quantities
// and reports values that cannot be right.
public class TriangleSolver2 extends SolverBase {

    private enum TriangleKind {
        Right,
        Isosceles
    }

    private TriangleKind kind;

    private Expression sideA;
    private Expression sideB;
    private Expression sideC;
    private Expression sideD;
    private Expression diagonal1;
    private Expression diagonal2;
    private Expression alpha;
    private Expression beta;
    private Expression height;
    private Expression segmentX;
    private Expression segmentY;

    private ShapeModel figure;
    private ShapeType shapeType;

    /**
     * Checks one entered quantity of the trapezoid against the other known ones and fills `range`
     * with the limits the value breaks. `i` is both the Quantity2 ordinal and the cell index, so
     * it must be a valid ordinal or `values()[i]` throws. `range` is changed in place. A null
     * expression yields an empty report, and `report` only decides whether the cell is prepared
     * first.
     */
    protected Report applyConstraints(int i, Expression expression, Range range, boolean report)
    {
        Quantity2 key = Quantity2.values()[i];
        Report res = new Report(i, cells.getLabel(i));

        if (expression != null) {
            // A NaN or infinite value only gets an error message. No bounds are applied and the
            // cell is not prepared.
            if (Double.isNaN(range.getValue()) || Double.isInfinite(range.getValue())) {
                res.addMessage(new TypedText(TypedText.Status.Error, Translator.translate("Niepoprawna wartość")));
            }
            else {
                if (report) prepareCell(i);

                // Runs before the per-quantity rules so that a zero or negative length or angle is
                // already caught. Segments are offsets and may be zero, so for them only a
                // negative value is caught, with the exclusive flag.
                if (range.getValue() <= 0.0 && key != Quantity2.SegmentX && key != Quantity2.SegmentY) {
                    range.setMax(0.0);
                    range.setHasMax(true);
                }
                else if (range.getValue() < 0.0) {
                    range.setMax(0.0);
                    range.setHasMax(false);
                }
                // There is no default branch: a key without a case adds no rule beyond the sign
                // check above.
                switch (key) {
                    case SideA:
                        if (sideB != null || segmentX != null || segmentY != null)
                        {
                            double top = (sideB != null ? sideB.getValue() : 0.0) + (segmentX != null ? segmentX.getValue() : 0.0) + (segmentY != null ? segmentY.getValue() : 0.0);
                            // Each rule follows one pattern. A limit is taken only when both the
                            // value and the current max are at or under it, so max can only rise.
                            // Across all rules, max ends at the largest limit the value has
                            // reached from below. A true flag goes with a non-strict test, so a
                            // value exactly at the limit counts; strict tests pair with false.
                            if (range.getValue() <= top && range.getMax() <= top) {
                                range.setMax(top);
                                range.setHasMax(true);
                            }
                        }
                        if (perimeter != null) {
                            double bottom  = (perimeter.getValue() / 2.0);
                            // The mirror of the max rule. A limit is taken only when the value and
                            // the current min are at or above it, so min can only fall. It ends at
                            // the smallest limit the value has reached from above. Perimeter 20
                            // gives 10, so a base of 10 or more is caught.
                            if (range.getValue() >= bottom && range.getMin() >= bottom) {
                                range.setMin(bottom);
                                range.setHasMin(true);
                            }
                        }
                        if (sideB != null && sideC != null && sideD != null) {
                            double bottom  = (sideB.getValue() + sideC.getValue() + sideD.getValue());
                            if (range.getValue() >= bottom && range.getMin() >= bottom)
                            {
                                range.setMin(bottom);
                                range.setHasMin(true);
                            }
                            // Derives a limit from the legs: sqrt(|d² − c²|) plus b. With b 4, c
                            // 3, d 5 this is 4 + 4 = 8, and a bottom base under 8 is caught,
                            // exclusive. The same three sides also give b + c + d = 12 as a limit
                            // caught from above.
                            double differance  = MathUtils.power(sideD.getValue(), 2.0) - MathUtils.power(sideC.getValue(), 2.0);
                            double top = sideB.getValue() + MathUtils.power( Math.abs(differance), 0.5);
                            if (range.getValue() < top && range.getMax() < top) {
                                range.setMax(top);
                                range.setHasMax(false);
                            }
                        }
                        if (area != null && height != null) {
                             // With area and height known, 2·area/h is a + b. A base a at or above
                             // that is caught. area/h is (a + b)/2, and a base at or below it is
                             // caught. Example: area 24, h 3 gives 16 and 8.
                             double trianglePerimeters  = ((area.getValue() * 2.0) / height.getValue());
                             if (range.getValue() >= trianglePerimeters && range.getMin() >= trianglePerimeters)
                            {
                                range.setMin(trianglePerimeters);
                                range.setHasMin(true);
                            }

                             trianglePerimeters = (area.getValue() / height.getValue());
                             if (range.getValue() <= trianglePerimeters && range.getMax() <= trianglePerimeters)
                             {
                                 range.setMax(trianglePerimeters);
                                 range.setHasMax(true);
                             }
                        }
                        if ((sideC != null && diagonal2 != null) || height != null || alpha != null)
                        {
                            // Hands the left part to the triangle solver. The slot mapping is: leg
                            // c to SideC, diagonal2 to SideB, height to HeightA, alpha to Beta.
                            // The guard needs only one of them, so the others may be null here.
                            Figure calc = new Figure(ShapeType.Triangle);
                            calc.setCellValue(EquationKey.SideC.ordinal(),sideC);
                            calc.setCellValue(EquationKey.SideB.ordinal(), diagonal2);
                            calc.setCellValue(EquationKey.HeightA.ordinal(), height);
                            calc.setCellValue(EquationKey.Beta.ordinal(), alpha);
                            calc.constrainRange(EquationKey.SideA, expression, range);
                            if (sideC != null && diagonal2 != null)
                            {
                                // sqrt(diagonal2² − c²) is taken only when positive, so a negative
                                // radicand is never rooted. Example: diagonal2 5, c 3 gives 4, and
                                // a base under 4 is caught, exclusive.
                                double x = MathUtils.power(diagonal2.getValue(), 2.0) - MathUtils.power(sideC.getValue(), 2.0);
                                if (x > 0.0) {
                                    x = MathUtils.power(x, 0.5);
                                    if (MathUtils.isLess(range.getValue(),x) && MathUtils.isLess(range.getMax(), x))
                                    {
                                        range.setMax(x);
                                        range.setHasMax(false);
                                    }
                                }
                                // The reverse difference, c² − diagonal2², is used when the leg is
                                // longer than the diagonal. A base at or under its root is caught,
                                // inclusive.
                                x = MathUtils.power(sideC.getValue(), 2.0) - MathUtils.power(diagonal2.getValue(), 2.0);
                                if (x > 0.0) {
                                    x = MathUtils.power(x, 0.5);
                                    if (MathUtils.isLessOrEqual(range.getValue(),x) && MathUtils.isLessOrEqual(range.getMax(), x))
                                    {
                                        range.setMax(x);
                                        range.setHasMax(true);
                                    }
                                }
                            }
                        }
                        if ((sideD != null && diagonal1 != null) || height != null || beta != null)
                        {
                            // Same as the left part, for the right part: leg d, diagonal1 and
                            // beta.
                            Figure calc = new Figure(ShapeType.Triangle);
                            calc.setCellValue(EquationKey.SideC.ordinal(),sideD);
                            calc.setCellValue(EquationKey.SideB.ordinal(),diagonal1);
                            calc.setCellValue(EquationKey.HeightA.ordinal(), height);
                            calc.setCellValue(EquationKey.Beta.ordinal(), beta);
                            calc.constrainRange(EquationKey.SideA, expression, range);
                            if (sideD != null && diagonal1 != null)
                            {
                                double x = MathUtils.power(diagonal1.getValue(), 2.0) - MathUtils.power(sideD.getValue(), 2.0);
                                if (x > 0.0) {
                                    x = MathUtils.power(x, 0.5);
                                    if (MathUtils.isLess(range.getValue(),x) && MathUtils.isLess(range.getMax(), x))
                                    {
                                        range.setMax(x);
                                        range.setHasMax(false);
                                    }
                                }
                                x = MathUtils.power(sideD.getValue(), 2.0) - MathUtils.power(diagonal1.getValue(), 2.0);
                                if (x > 0.0) {
                                    x = MathUtils.power(x, 0.5);
                                    if (MathUtils.isLessOrEqual(range.getValue(),x) && MathUtils.isLessOrEqual(range.getMax(), x))
                                    {
                                        range.setMax(x);
                                        range.setHasMax(true);
                                    }
                                }
                            }
                        }
                        // In the isosceles case the base is limited by twice the offset. Offset 3
                        // gives 6, and a base at or under 6 is caught.
                        if (segmentX != null && kind == TriangleKind.Isosceles) {
                            double maxSideA = segmentX.getValue() * 2.0;
                            if (MathUtils.isLessOrEqual(range.getValue(), maxSideA) && MathUtils.isLessOrEqual(range.getMax(), maxSideA)) {
                                range.setMax(maxSideA);
                                range.setHasMax(true);
                            }
                        }
                        break;
                    case SideB:
                        if (sideA != null) {
                            double bottom  =sideA.getValue();
                            if (range.getValue() >= bottom && range.getMin() >= bottom)
                            {
                                range.setMin(bottom);
                                range.setHasMin(true);
                            }
                        }
                        if (perimeter != null) {
                            double bottom  = (perimeter.getValue() / 2.0);
                            if (range.getValue() >= bottom && range.getMin() >= bottom) {
                                range.setMin(bottom);
                                range.setHasMin(true);
                            }
                        }
                        if (sideA != null && sideC != null && sideD != null) {

                            // b is limited by a − (c + d). Example: a 12, c 3, d 5 gives 4, and a
                            // top base at or under 4 is caught.
                            double top  = (sideA.getValue() - (sideC.getValue() + sideD.getValue()));
                            if (range.getValue() <= top && range.getMax() <= top)
                            {
                                range.setMax(top);
                                range.setHasMax(true);
                            }
                            double differance  = MathUtils.power(sideD.getValue(), 2.0) - MathUtils.power(sideC.getValue(), 2.0);
                            // The second limit is a − sqrt(|d² − c²|). With a 12, c 3, d 5 this is
                            // 8, and a value above 8 is caught, exclusive.
                            double bottom = sideA.getValue() - MathUtils.power( Math.abs(differance), 0.5);
                            if (range.getValue() > bottom && range.getMin() > bottom) {
                                range.setMin(bottom);
                                range.setHasMin(false);
                            }
                        }
                        if (area != null && height != null) {
                            // area/h is (a + b)/2. The shorter base at or above it is caught.
                            // Example: area 24, h 3 gives 8.
                            double trianglePerimeters = (area.getValue() / height.getValue());
                            if (range.getValue() >= trianglePerimeters && range.getMin() >= trianglePerimeters)
                            {
                                range.setMin(trianglePerimeters);
                                range.setHasMin(true);
                            }
                        }
                        if ((sideC != null || diagonal1 != null)) {
                            if (sideC != null && diagonal1 != null)
                            {
                                // Two limits come from leg c and diagonal1. diagonal1 − c is
                                // caught from below. sqrt(diagonal1² − c²) is caught from above,
                                // exclusive.
                                double maxSideB = diagonal1.getValue() - sideC.getValue();
                                if (MathUtils.isLessOrEqual(range.getValue(), maxSideB) && MathUtils.isLessOrEqual(range.getMax(), maxSideB)) {
                                    range.setMax(maxSideB);
                                    range.setHasMax(true);
                                }
                                maxSideB = MathUtils.power(MathUtils.power(diagonal1.getValue(), 2.0) - MathUtils.power(sideC.getValue(), 2.0), 0.5);
                                if (MathUtils.isGreater(range.getValue(), maxSideB) && MathUtils.isGreater(range.getMin(), maxSideB)) {
                                    range.setMin(maxSideB);
                                    range.setHasMin(false);
                                }
                            }
                            else if (diagonal1 != null) {
                                // With only the diagonal known, the top base at or above it is
                                // caught.
                                double maxSideB = diagonal1.getValue();
                                if (MathUtils.isGreaterOrApproxEqual(range.getValue(), maxSideB) && MathUtils.isGreaterOrApproxEqual(range.getMin(), maxSideB)) {
                                    range.setMin(maxSideB);
                                    range.setHasMin(true);
                                }
                            }
                        }
                        if ((sideD != null || diagonal2 != null)) {
                            if (sideD != null && diagonal2 != null)
                            {
                                double maxSideB = diagonal2.getValue() - sideD.getValue();
                                if (MathUtils.isLessOrEqual(range.getValue(), maxSideB) && MathUtils.isLessOrEqual(range.getMax(), maxSideB)) {
                                    range.setMax(maxSideB);
                                    range.setHasMax(true);
                                }
                                maxSideB = MathUtils.power(MathUtils.power(diagonal2.getValue(), 2.0) - MathUtils.power(sideD.getValue(), 2.0), 0.5);
                                if (MathUtils.isGreater(range.getValue(), maxSideB) && MathUtils.isGreater(range.getMin(), maxSideB)) {
                                    range.setMin(maxSideB);
                                    range.setHasMin(false);
                                }
                            }
                            else if (diagonal2 != null) {
                                double maxSideB = diagonal2.getValue();
                                if (MathUtils.isGreaterOrApproxEqual(range.getValue(), maxSideB) && MathUtils.isGreaterOrApproxEqual(range.getMin(), maxSideB)) {
                                    range.setMin(maxSideB);
                                    range.setHasMin(true);
                                }
                            }
                        }
                        break;
                    case SideC:
                        if (sideA != null && sideB != null && sideD != null) {
                            double top  = (sideA.getValue() - (sideB.getValue() + sideD.getValue()));
                            if (range.getValue() <= top && range.getMax() <= top)
                            {
                                range.setMax(top);
                                range.setHasMax(true);
                            }
                            // Legs are limited by sqrt(d² − (a − b)²) from below and sqrt(d² + (a
                            // − b)²) from above, both exclusive. Example: a 10, b 4, d 10 gives 8
                            // and about 11.66.
                            double differance  = MathUtils.power(MathUtils.power(sideD.getValue(), 2.0) - MathUtils.power(sideA.getValue()-sideB.getValue(), 2.0), 0.5);
                            if (range.getValue() < differance && range.getMax() < differance) {
                                range.setMax(differance);
                                range.setHasMax(false);
                            }
                            differance  = MathUtils.power(MathUtils.power(sideD.getValue(), 2.0) + MathUtils.power(sideA.getValue()-sideB.getValue(), 2.0), 0.5);
                            if (range.getValue() > differance && range.getMin() > differance) {
                                range.setMin(differance);
                                range.setHasMin(false);
                            }
                        }
                        // Each alternative here means leg d is perpendicular: its offset is zero,
                        // it equals the height, or beta is 90. The height, or d when the height is
                        // unknown, then caps leg c: a value at or under it is caught.
                        if ((height != null && segmentY != null && MathUtils.isApproxEqual(segmentY.getValue(), 0.0)) || (sideD != null && height != null && MathUtils.isApproxEqual(sideD.getValue(), height.getValue())) || (sideD != null && segmentY != null && MathUtils.isApproxEqual(segmentY.getValue(), 0.0)) || (height != null && beta != null && MathUtils.isApproxEqual(beta.getValue(), 90.0)) || (sideD != null && beta != null && MathUtils.isApproxEqual(beta.getValue(), 90.0)))
                        {
                            double top  = height != null ? height.getValue() : sideD.getValue();
                            if (range.getValue() <= top && range.getMax() <= top)
                            {
                                range.setMax(top);
                                range.setHasMax(true);
                            }
                        }
                        // A zero offset means c is vertical, so c equals h. A c under h is caught,
                        // exclusive.
                        if ((height != null && segmentX != null && MathUtils.isApproxEqual(segmentX.getValue(), 0.0))) {
                            double bottom  = height.getValue();
                            if (range.getValue() < bottom && range.getMax() < bottom) {
                                range.setMax(bottom);
                                range.setHasMax(false);
                            }
                        }
                        else if ((height != null) || segmentX != null) {
                            // True when the offset is unknown or nonzero. Then c is the hypotenuse
                            // of the right triangle with legs h and offset x.
                            if (segmentX == null || segmentX != null && !MathUtils.isApproxEqual(segmentX.getValue(), 0.0)) {
                                Figure right = new Figure(ShapeType.RightTriangle);
                                right.setCellValue(EquationKey.SideA.ordinal(), height);
                                right.setCellValue(EquationKey.SideB.ordinal(), segmentX);
                                right.constrainRange(EquationKey.SideC, expression, range);
                            }
                        }
                        if (sideA != null || diagonal2 != null || height != null || alpha != null)
                        {
                            Figure calc = new Figure(ShapeType.Triangle);
                            calc.setCellValue(EquationKey.SideA.ordinal(),sideA);
                            calc.setCellValue(EquationKey.SideB.ordinal(),diagonal2);
                            calc.setCellValue(EquationKey.HeightA.ordinal(), height);
                            calc.setCellValue(EquationKey.Beta.ordinal(), alpha);
                            calc.constrainRange(EquationKey.SideC, expression, range);
                            if (sideA != null && diagonal2 != null)
                            {
                                // sqrt(a² + diagonal2²) limits c from above, inclusive. Example: a
                                // 3, diagonal2 4 gives 5.
                                double x = MathUtils.power(MathUtils.power(sideA.getValue(), 2.0) + MathUtils.power(diagonal2.getValue(), 2.0), 0.5);
                                if (MathUtils.isGreaterOrApproxEqual(range.getValue(),x) && MathUtils.isGreaterOrApproxEqual(range.getMin(), x)) //zbyt duża
                                {
                                    range.setMin(x);
                                    range.setHasMin(true);
                                }
                                x = MathUtils.power(diagonal2.getValue(), 2.0) - MathUtils.power(sideA.getValue(), 2.0);
                                if (x > 0.0) {
                                    x = MathUtils.power(x, 0.5);
                                    if (MathUtils.isLess(range.getValue(),x) && MathUtils.isLess(range.getMax(), x))
                                    {
                                        range.setMax(x);
                                        range.setHasMax(false);
                                    }
                                }
                            }
                        }
                        if ((sideB != null || diagonal1 != null)) {
                            if (sideB != null && diagonal1 != null)
                            {
                                double maxSideB = diagonal1.getValue() - sideB.getValue();
                                if (MathUtils.isLessOrEqual(range.getValue(), maxSideB) && MathUtils.isLessOrEqual(range.getMax(), maxSideB)) {
                                    range.setMax(maxSideB);
                                    range.setHasMax(true);
                                }
                                maxSideB = MathUtils.power(MathUtils.power(diagonal1.getValue(), 2.0) - MathUtils.power(sideB.getValue(), 2.0), 0.5);
                                if (MathUtils.isGreater(range.getValue(), maxSideB) && MathUtils.isGreater(range.getMin(), maxSideB)) {
                                    range.setMin(maxSideB);
                                    range.setHasMin(false);
                                }
                            }
                            else if (diagonal1 != null) {
                                double maxSideB = diagonal1.getValue();
                                if (MathUtils.isGreaterOrApproxEqual(range.getValue(), maxSideB) && MathUtils.isGreaterOrApproxEqual(range.getMin(), maxSideB)) {
                                    range.setMin(maxSideB);
                                    range.setHasMin(true);
                                }
                            }
                        }
                        if (kind == TriangleKind.Right && sideD != null) {
                            // When kind is Right, figure must be a RightTrapezoidModel, or this
                            // cast throws ClassCastException.
                            RightTrapezoidModel model = (RightTrapezoidModel)figure;
                            if (model.getRightAngle() == Quantity2.Alpha) {
                                double bottom = sideD.getValue();
                                // The right angle decides which way leg d limits c. At alpha, a c
                                // at or above d is caught. Otherwise a c at or under d is caught.
                                if (MathUtils.isGreaterOrApproxEqual(range.getValue(), bottom) && MathUtils.isGreaterOrApproxEqual(range.getMin(), bottom)) //zbyt duża
                                {
                                    range.setMin(bottom);
                                    range.setHasMin(true);
                                }
                            }

                            else {
                                double top = sideD.getValue();
                                if (MathUtils.isLessOrEqual(range.getValue(), top) && MathUtils.isLessOrEqual(range.getMax(), top))
                                {
                                    range.setMax(top);
                                    range.setHasMax(true);
                                }
                            }
                        }
                        if (perimeter != null) {
                            double bottom  = (perimeter.getValue() / 2.0);
                            if (range.getValue() >= bottom && range.getMin() >= bottom) {
                                range.setMin(bottom);
                                range.setHasMin(true);
                            }
                        }
                        if (perimeter != null && area != null) {
                            if (height != null) {
                                // Perimeter − (a + b) − h uses 2·area/h = a + b. With the height
                                // standing in for the other leg, what is left limits this leg from
                                // above. Example: perimeter 24, area 24, h 3 gives 24 − 16 − 3 =
                                // 5.
                                double trianglePerimeters = (perimeter.getValue() - (area.getValue() * 2) /  height.getValue() - (height.getValue()));
                                if (MathUtils.isGreaterOrApproxEqual(range.getValue(), trianglePerimeters) && MathUtils.isGreaterOrApproxEqual(range.getMin(), trianglePerimeters))
                                {
                                    range.setMin(trianglePerimeters);
                                    range.setHasMin(true);
                                }
                            }
                            else if (sideD != null) {
                                // This local hides the field sideC for the rest of the block.
                                // Perimeter minus d minus c leaves a + b, so 2·area/(a + b) is the
                                // height. Example: area 24, perimeter 24, d 5, c 5 gives 48/14 ≈
                                // 3.43. A height of zero or less, or one above either leg, is an
                                // error.
                                double sideC = (area.getValue() * 2) / (perimeter.getValue()  - sideD.getValue() - range.getValue());
                                if (MathUtils.isLessOrEqual(sideC, 0.0) || MathUtils.isLess(range.getValue(), sideC)) res.addMessage(new TypedText(TypedText.Status.Error, Translator.translate("Niepoprawna wartość")));
                                else if (MathUtils.isLess(sideD.getValue(), sideC)) res.addMessage(new TypedText(TypedText.Status.Error, Translator.translate("Niepoprawna wartość")));
                            }
                            else if (kind == TriangleKind.Right && i == getRightUnknownA().ordinal()) {
                                // Takes 2·area/value as the other unknown and the perimeter
                                // remainder as a third length. Example: area 24, perimeter 24,
                                // value 4 gives 12, then 24 − 12 − 4 = 8. A remainder of zero or
                                // less, or a value above it, is an error.
                                double sideC = (area.getValue() * 2) / range.getValue();
                                double sideB = perimeter.getValue() - sideC - range.getValue();
                                if (MathUtils.isLessOrEqual(sideB, 0.0) || MathUtils.isGreater(range.getValue(), sideB)) res.addMessage(new TypedText(TypedText.Status.Error, Translator.translate("Niepoprawna wartość")));
                            }
                            else if (kind == TriangleKind.Right && i == getRightUnknownB().ordinal()) {
                                // The check is delegated. Any error it reports becomes this
                                // report's error message, and its own messages are dropped.
                                Report rep = createConstraint(i, perimeter, area, expression);
                                if (rep.hasError()) res.addMessage(new TypedText(TypedText.Status.Error, Translator.translate("Niepoprawna wartość")));
                            }
                        }
                        break;
                    case SideD:
                        if (sideA != null && sideB != null && sideC != null) {
                            double top  = (sideA.getValue() - (sideB.getValue() + sideC.getValue()));
                            if (range.getValue() <= top && range.getMax() <= top)
                            {
                                range.setMax(top);
                                range.setHasMax(true);
                            }
                            // Same leg limits as for c, with c and d swapped.
                            double differance  = MathUtils.power(MathUtils.power(sideC.getValue(), 2.0) - MathUtils.power(sideA.getValue()-sideB.getValue(), 2.0), 0.5);
                            if (range.getValue() < differance && range.getMax() < differance) {
                                range.setMax(differance);
                                range.setHasMax(false);
                            }
                            differance  = MathUtils.power(MathUtils.power(sideC.getValue(), 2.0) + MathUtils.power(sideA.getValue()-sideB.getValue(), 2.0), 0.5);
                            if (range.getValue() > differance && range.getMin() > differance) {
                                range.setMin(differance);
                                range.setHasMin(false);
                            }
                        }
                        // The mirror of the leg c case: alternatives where leg c is perpendicular.
                        if ((height != null && segmentX != null && MathUtils.isApproxEqual(segmentX.getValue(), 0.0)) || (sideC != null && height != null && MathUtils.isApproxEqual(sideC.getValue(), height.getValue())) || (sideC != null && segmentX != null && MathUtils.isApproxEqual(segmentX.getValue(), 0.0)) || (height != null && alpha != null && MathUtils.isApproxEqual(alpha.getValue(), 90.0)) || (sideC != null && alpha != null && MathUtils.isApproxEqual(alpha.getValue(), 90.0)))
                        {
                            double top  = (height != null ? height.getValue() : sideC.getValue() );
                            if (range.getValue() <= top && range.getMax() <= top)
                            {
                                range.setMax(top);
                                range.setHasMax(true);
                            }
                        }
                        if ((height != null && segmentY != null && MathUtils.isApproxEqual(segmentY.getValue(), 0.0))) {
                            double bottom  = height.getValue();
                            if (range.getValue() < bottom && range.getMax() < bottom) {
                                range.setMax(bottom);
                                range.setHasMax(false);
                            }
                        }
                        else if ((height != null) || segmentY != null) {
                            if (segmentY == null || segmentY != null && !MathUtils.isApproxEqual(segmentY.getValue(), 0.0)) {
                                Figure right = new Figure(ShapeType.RightTriangle);
                                right.setCellValue(EquationKey.SideA.ordinal(), height);
                                right.setCellValue(EquationKey.SideB.ordinal(), segmentY);
                                right.constrainRange(EquationKey.SideC, expression, range);
                            }
                        }
                        if (sideA != null || diagonal1 != null || height != null || beta != null)
                        {
                            Figure calc = new Figure(ShapeType.Triangle);
                            calc.setCellValue(EquationKey.SideA.ordinal(),sideA);
                            calc.setCellValue(EquationKey.SideB.ordinal(), diagonal1);
                            calc.setCellValue(EquationKey.HeightA.ordinal(), height);
                            calc.setCellValue(EquationKey.Beta.ordinal(), beta);
                            calc.constrainRange(EquationKey.SideC, expression, range);
                            if (sideA != null && diagonal1 != null)
                            {
                                double x = MathUtils.power(MathUtils.power(sideA.getValue(), 2.0) + MathUtils.power(diagonal1.getValue(), 2.0), 0.5);
                                if (MathUtils.isGreaterOrApproxEqual(range.getValue(),x) && MathUtils.isGreaterOrApproxEqual(range.getMin(), x)) //zbyt duża
                                {
                                    range.setMin(x);
                                    range.setHasMin(true);
                                }
                                x = MathUtils.power(diagonal1.getValue(), 2.0) - MathUtils.power(sideA.getValue(), 2.0);
                                if (x > 0.0) {
                                    x = MathUtils.power(x, 0.5);
                                    if (MathUtils.isLess(range.getValue(),x) && MathUtils.isLess(range.getMax(), x))
                                    {
                                        range.setMax(x);
                                        range.setHasMax(false);
                                    }
                                }
                            }
                        }
                        if ((sideB != null || diagonal2 != null)) {
                            if (sideB != null && diagonal2 != null)
                            {
                                double maxSideB = diagonal2.getValue() - sideB.getValue();
                                if (MathUtils.isLessOrEqual(range.getValue(), maxSideB) && MathUtils.isLessOrEqual(range.getMax(), maxSideB)) {
                                    range.setMax(maxSideB);
                                    range.setHasMax(true);
                                }
                                maxSideB = MathUtils.power(MathUtils.power(diagonal2.getValue(), 2.0) - MathUtils.power(sideB.getValue(), 2.0), 0.5);
                                if (MathUtils.isGreater(range.getValue(), maxSideB) && MathUtils.isGreater(range.getMin(), maxSideB)) {
                                    range.setMin(maxSideB);
                                    range.setHasMin(false);
                                }
                            }
                            else if (diagonal2 != null) {
                                double maxSideB = diagonal2.getValue();
                                if (MathUtils.isGreaterOrApproxEqual(range.getValue(), maxSideB) && MathUtils.isGreaterOrApproxEqual(range.getMin(), maxSideB)) {
                                    range.setMin(maxSideB);
                                    range.setHasMin(true);
                                }
                            }
                        }
                        if (kind == TriangleKind.Right && sideC != null) {
                            RightTrapezoidModel model = (RightTrapezoidModel)figure;
                            if (model.getRightAngle() == Quantity2.Beta) {
                                double bottom = sideC.getValue();
                                // Same as for leg c, with beta as the right angle that makes d
                                // limited from above.
                                if (MathUtils.isGreaterOrApproxEqual(range.getValue(), bottom) && MathUtils.isGreaterOrApproxEqual(range.getMin(), bottom)) //zbyt duża
                                {
                                    range.setMin(bottom);
                                    range.setHasMin(true);
                                }
                            }

                            else {
                                double top = sideC.getValue();
                                if (MathUtils.isLessOrEqual(range.getValue(), top) && MathUtils.isLessOrEqual(range.getMax(), top))
                                {
                                    range.setMax(top);
                                    range.setHasMax(true);
                                }
                            }
                        }
                        if (perimeter != null) {
                            double bottom  = (perimeter.getValue() / 2.0);
                            if (range.getValue() >= bottom && range.getMin() >= bottom) {
                                range.setMin(bottom);
                                range.setHasMin(true);
                            }
                        }
                        if (perimeter != null && area != null) {
                            if (height != null) {
                                double trianglePerimeters = (perimeter.getValue() - (area.getValue() * 2) /  height.getValue() - (height.getValue()));
                                if (MathUtils.isGreaterOrApproxEqual(range.getValue(), trianglePerimeters) && MathUtils.isGreaterOrApproxEqual(range.getMin(), trianglePerimeters))
                                {
                                    range.setMin(trianglePerimeters);
                                    range.setHasMin(true);
                                }
                            }
                            else if (sideC != null) {
                                // This local hides the field sideD. As in the leg c case, the
                                // quotient is the height 2·area/(a + b).
                                double sideD = (area.getValue() * 2) / (perimeter.getValue()  - sideC.getValue() - range.getValue());
                                if (MathUtils.isLessOrEqual(sideD, 0.0) || MathUtils.isLess(range.getValue(), sideD)) res.addMessage(new TypedText(TypedText.Status.Error, Translator.translate("Niepoprawna wartość")));
                                else if (MathUtils.isLess(sideC.getValue(), sideD)) res.addMessage(new TypedText(TypedText.Status.Error, Translator.translate("Niepoprawna wartość")));
                            }
                            else if (kind == TriangleKind.Right && i == getRightUnknownA().ordinal()) {
                                // Same derivation as for leg c. These locals hide the fields sideC
                                // and sideB.
                                double sideC = (area.getValue() * 2) / range.getValue();
                                double sideB = perimeter.getValue() - sideC - range.getValue();
                                if (MathUtils.isLessOrEqual(sideB, 0.0) || MathUtils.isGreater(range.getValue(), sideB)) res.addMessage(new TypedText(TypedText.Status.Error, Translator.translate("Niepoprawna wartość")));
                            }
                            else if (kind == TriangleKind.Right && i == getRightUnknownB().ordinal()) {
                                Report rep = createConstraint(i, perimeter, area, expression);
                                if (rep.hasError()) res.addMessage(new TypedText(TypedText.Status.Error, Translator.translate("Niepoprawna wartość")));
                            }
                        }
                        break;
                    case Diagonal1:
                        if (sideA != null || sideD != null || height != null || beta != null)
                        {
                            Figure calc = new Figure(ShapeType.Triangle);
                            calc.setCellValue(EquationKey.SideA.ordinal(),sideA);
                            calc.setCellValue(EquationKey.SideC.ordinal(),sideD);
                            calc.setCellValue(EquationKey.HeightA.ordinal(), height);
                            calc.setCellValue(EquationKey.Beta.ordinal(), beta);
                            calc.constrainRange(EquationKey.SideB, expression, range);
                            if (sideA != null && sideD != null)
                            {
                                // sqrt(a² + d²) limits diagonal1 from above, exclusive. Example: a
                                // 4, d 3 gives 5. With d longer than a, sqrt(d² − a²) is caught
                                // inclusive from below.
                                double x = MathUtils.power(MathUtils.power(sideA.getValue(), 2.0) + MathUtils.power(sideD.getValue(), 2.0), 0.5);
                                if (MathUtils.isGreater(range.getValue(),x) && MathUtils.isGreater(range.getMin(), x)) //zbyt duża
                                {
                                    range.setMin(x);
                                    range.setHasMin(false);
                                }
                                x = MathUtils.power(sideD.getValue(), 2.0) - MathUtils.power(sideA.getValue(), 2.0);
                                if (x > 0.0) {
                                    x = MathUtils.power(x, 0.5);
                                    if (MathUtils.isLessOrEqual(range.getValue(),x) && MathUtils.isLessOrEqual(range.getMax(), x))
                                    {
                                        range.setMax(x);
                                        range.setHasMax(true);
                                    }
                                }
                            }
                        }
                        if ((sideB != null || sideC != null)) {
                            if (sideB != null && sideC != null)
                            {
                                // diagonal1 at or above b + c is caught. At or under sqrt(b² + c²)
                                // is caught, exclusive. Example: b 3, c 4 gives 7 and 5.
                                double maxSideB = sideB.getValue() + sideC.getValue();
                                if (MathUtils.isGreaterOrApproxEqual(range.getValue(), maxSideB) && MathUtils.isGreaterOrApproxEqual(range.getMin(), maxSideB)) {
                                    range.setMin(maxSideB);
                                    range.setHasMin(true);
                                }
                                maxSideB = MathUtils.power(MathUtils.power(sideB.getValue(), 2.0) + MathUtils.power(sideC.getValue(), 2.0), 0.5);
                                if (MathUtils.isLess(range.getValue(), maxSideB) && MathUtils.isLess(range.getMax(), maxSideB)) {
                                    range.setMax(maxSideB);
                                    range.setHasMax(false);
                                }
                            }
                            else {
                                // With one of b and c known, the missing one counts as 0, so the
                                // known length alone is the limit from below.
                                double maxSideB = Math.max(sideB != null ? sideB.getValue() : 0.0, sideC != null ? sideC.getValue() : 0.0 );
                                if (MathUtils.isLessOrEqual(range.getValue(), maxSideB) && MathUtils.isLessOrEqual(range.getMax(), maxSideB)) {
                                    range.setMax(maxSideB);
                                    range.setHasMax(true);
                                }
                            }
                        }
                        if (perimeter != null) {
                            // A diagonal at or above half the perimeter is caught. Perimeter 20
                            // gives 10.
                            double bottom  = (0.5 * perimeter.getValue());
                            if (MathUtils.isGreaterOrApproxEqual(range.getValue(), bottom) && MathUtils.isGreaterOrApproxEqual(range.getMin(), bottom)) {
                                range.setMin(bottom);
                                range.setHasMin(true);
                            }
                        }
                        break;
                    case Diagonal2:
                        if (sideA != null || sideC != null || height != null || alpha != null)
                        {
                            Figure calc = new Figure(ShapeType.Triangle);
                            calc.setCellValue(EquationKey.SideA.ordinal(),sideA);
                            calc.setCellValue(EquationKey.SideC.ordinal(),sideC);
                            calc.setCellValue(EquationKey.HeightA.ordinal(), height);
                            calc.setCellValue(EquationKey.Beta.ordinal(), alpha);
                            calc.constrainRange(EquationKey.SideB, expression, range);
                            if (sideA != null && sideC != null)
                            {
                                // Same as for diagonal1, using leg c and alpha.
                                double x = MathUtils.power(MathUtils.power(sideA.getValue(), 2.0) + MathUtils.power(sideC.getValue(), 2.0), 0.5);
                                if (MathUtils.isGreater(range.getValue(),x) && MathUtils.isGreater(range.getMin(), x)) //zbyt duża
                                {
                                    range.setMin(x);
                                    range.setHasMin(false);
                                }
                                x = MathUtils.power(sideC.getValue(), 2.0) - MathUtils.power(sideA.getValue(), 2.0);
                                if (x > 0.0) {
                                    x = MathUtils.power(x, 0.5);
                                    if (MathUtils.isLessOrEqual(range.getValue(),x) && MathUtils.isLessOrEqual(range.getMax(), x))
                                    {
                                        range.setMax(x);
                                        range.setHasMax(true);
                                    }
                                }
                            }
                        }
                        if ((sideB != null || sideD != null)) {
                            if (sideB != null && sideD != null)
                            {
                                double maxSideB = sideB.getValue() + sideD.getValue();
                                if (MathUtils.isGreaterOrApproxEqual(range.getValue(), maxSideB) && MathUtils.isGreaterOrApproxEqual(range.getMin(), maxSideB)) {
                                    range.setMin(maxSideB);
                                    range.setHasMin(true);
                                }
                                maxSideB = MathUtils.power(MathUtils.power(sideB.getValue(), 2.0) + MathUtils.power(sideD.getValue(), 2.0), 0.5);
                                if (MathUtils.isLess(range.getValue(), maxSideB) && MathUtils.isLess(range.getMax(), maxSideB)) {
                                    range.setMax(maxSideB);
                                    range.setHasMax(false);
                                }
                            }
                            else {
                                double maxSideB = Math.max(sideB != null ? sideB.getValue() : 0.0, sideD != null ? sideD.getValue() : 0.0);
                                if (MathUtils.isLessOrEqual(range.getValue(), maxSideB) && MathUtils.isLessOrEqual(range.getMax(), maxSideB)) {
                                    range.setMax(maxSideB);
                                    range.setHasMax(true);
                                }
                            }
                        }
                        if (perimeter != null) {
                            double bottom  = (0.5 * perimeter.getValue());
                            if (MathUtils.isGreaterOrApproxEqual(range.getValue(), bottom) && MathUtils.isGreaterOrApproxEqual(range.getMin(), bottom)) {
                                range.setMin(bottom);
                                range.setHasMin(true);
                            }
                        }
                        break;
                    case Area:
                        if (sideB != null && height != null) {
                                // The area at or under h·b is caught. Example: h 3, b 4 gives 12.
                                // Half of h·a is caught the same way.
                                double bottom  = (height.getValue()) * sideB.getValue();
                                if (range.getValue() <= bottom && range.getMax() <= bottom)
                                {
                                    range.setMax(bottom);
                                    range.setHasMax(true);
                                }
                        }
                        if (sideA != null && height != null) {
                            double bottom  = (height.getValue()) * (sideA.getValue() / 2.0);
                            if (range.getValue() <= bottom && range.getMax() <= bottom)
                            {
                                range.setMax(bottom);
                                range.setHasMax(true);
                            }
                        }
                        if (sideA != null && (height != null || sideC != null || sideD != null)) {
                            // Uses h when known, else the smaller leg, times (a + b)/2. With b
                            // unknown it uses a alone. An area above this is caught, exclusive.
                            // Example: h 3, a 10, b 4 gives 21.
                            double area  = (height != null ? height.getValue() : Expression2.min(sideC, sideD).getValue()) * ((sideB != null) ? ((sideA.getValue() + sideB.getValue()) / 2.0) : sideA.getValue());
                            if (range.getValue() > area && range.getMin() > area) {
                                range.setMin(area);
                                range.setHasMin(false);
                            }
                        }
                        if (perimeter != null) {
                                    if (height != null) {
                                        double bottom;
                                      if (kind == TriangleKind.Isosceles) {
                                            // In the isosceles case, 0.5·h·(P − 2h) is a limit
                                            // from below. Example: h 3, P 24 gives 27. In the
                                            // other case the known legs replace the two h terms,
                                            // and h stands in for a missing leg.
                                            bottom = 0.5 * height.getValue() * (perimeter.getValue() - (2.0 * (height.getValue())) );
                                      }
                                      else {
                                            bottom = ((0.5 * height.getValue()) * ((perimeter.getValue() - ((sideC == null) ? height.getValue() : sideC.getValue())) - ((sideD == null) ? height.getValue() : sideD.getValue())));
                                      }
                                        if (MathUtils.isGreaterOrApproxEqual(range.getValue(), bottom) && MathUtils.isGreaterOrApproxEqual(range.getMin(), bottom))
                                        {
                                            range.setMin(bottom);
                                            range.setHasMin(true);
                                        }
                                        // Runs only when the right trapezoid's second unknown is
                                        // the area itself.
                                        if (kind == TriangleKind.Right && i == getRightUnknownB().ordinal() ) {
                                            Report rep = createConstraint(i, perimeter, area, expression);
                                            if (rep.hasError()) res.addMessage(new TypedText(TypedText.Status.Error, Translator.translate("Niepoprawna wartość")));
                                        }
                                    }
                        }
                        if (kind == TriangleKind.Right && perimeter != null && getCellValue(getRightUnknownB().ordinal()) != null) {
                            // Passes this expression as the perimeter argument's neighbour. The
                            // stored cell of the second unknown goes last. Only the error status
                            // of the result is used.
                            Report rep = createConstraint(i, perimeter, expression, getCellValue(getRightUnknownB().ordinal()));
                            if (rep.hasError()) res.addMessage(new TypedText(TypedText.Status.Error, Translator.translate("Niepoprawna wartość")));
                        }
                        break;
                    case Perimeter: {
                        double value = 0.0;
                        // Sums the known parts. When a is unknown, b is doubled in its place, and
                        // h stands in for a missing leg. Example: a 10, b 4, c 3, d 5 gives 22,
                        // and a perimeter at or under 22 is caught. The value > 0 test skips this
                        // rule when nothing is known.
                        if (sideB != null) value += ((sideA == null) ? sideB.getValue() * 2.0 : sideB.getValue());
                        if (sideA != null) value += sideA.getValue();
                        if (sideC != null || height != null) value += (sideC != null ? sideC.getValue() : height.getValue());
                        if (sideD != null || height != null) value += (sideD != null ? sideD.getValue() : height.getValue());
                        if (value > 0.0 && range.getValue() <= value && range.getMax() <= value)
                        {
                            range.setMax(value);
                            range.setHasMax(true);
                        }
                        if (sideA != null && sideB != null && height != null) {
                            value = sideA.getValue() + sideB.getValue();
                            // Twice sqrt((a − b)² + h²), plus a + b, is a limit from above.
                            // Example: a 10, b 4, h 3 gives 14 + 2·√45 ≈ 27.42. When a equals b
                            // the test is strict; otherwise it is inclusive.
                            double temp = MathUtils.power((MathUtils.power((sideA.getValue() - sideB.getValue()), 2.0) + MathUtils.power(height.getValue(), 2.0)), 0.5 ) * 2.0;
                            if (MathUtils.isApproxEqual(sideA.getValue(),sideB.getValue())){
                                if (range.getValue() > (value + temp) && range.getMin() > (value + temp))
                                {
                                    range.setMin(value + temp);
                                    range.setHasMin(false);
                                }
                            }
                            else {
                                if (range.getValue() >= (value + temp) && range.getMin() >= (value + temp)) 
                                {
                                    range.setMin(value + temp);
                                    range.setHasMin(true);
                                }
                            }
                        }
                        if (diagonal1 != null) {
                            // A perimeter at or under twice a diagonal is caught. Diagonal 7 gives
                            // 14.
                            double bottom  = 2.0 * diagonal1.getValue();
                            if (MathUtils.isLessOrEqual(range.getValue(), bottom) && MathUtils.isLessOrEqual(range.getMax(), bottom)) 
                            {
                                range.setMax(bottom);
                                range.setHasMax(true);
                            }
                        }
                        if (diagonal2 != null) {
                            double bottom  = 2.0 * diagonal2.getValue();
                            if (MathUtils.isLessOrEqual(range.getValue(), bottom) && MathUtils.isLessOrEqual(range.getMax(), bottom))
                            {
                                range.setMax(bottom);
                                range.setHasMax(true);
                            }
                        }
                        if (area != null && height != null)
                        {
                             // 2·area/h is a + b. Adding 2h in the isosceles case, or the legs
                             // with h for a missing one, gives a limit from below. Example: area
                             // 24, h 3, isosceles gives 16 + 6 = 22.
                             value = ((kind == TriangleKind.Isosceles) ? ((area.getValue() * 2) / height.getValue() + (height.getValue() * 2.0)) : ((area.getValue() * 2) / height.getValue() + (sideC != null ? sideC.getValue() : height.getValue()) + (sideD != null ? sideD.getValue(): height.getValue())));
                            if (MathUtils.isLessOrEqual(range.getValue(), value) && MathUtils.isLessOrEqual(range.getMax(), value))
                            {
                                range.setMax(value);
                                range.setHasMax(true);
                            }
                        }
                        if (kind == TriangleKind.Right && area != null && getCellValue(getRightUnknownB().ordinal()) != null) {
                                // Here the expression goes in the perimeter slot and the stored
                                // area in the area slot. Only the error status of the result is
                                // used.
                                Report rep = createConstraint(i, expression, area, getCellValue(getRightUnknownB().ordinal()));
                                if (rep.hasError()) res.addMessage(new TypedText(TypedText.Status.Error, Translator.translate("Niepoprawna wartość")));
                        }
                        break;
                    }
                    case Alpha: //zależy od tego jaki to trapez
                        // An angle above 90 is caught, exclusive. For an isosceles trapezoid,
                        // which is tested by shapeType and not kind, exactly 90 is caught as well.
                        if (range.getValue() > 90.0 && range.getMin() > 90.0) {
                            range.setMin(90.0);
                            range.setHasMin(false);
                        }
                        if (shapeType == ShapeType.IsoscelesTrapezoid && MathUtils.isApproxEqual(range.getValue(), 90.0) && range.getMin() >= 90.0) {
                            range.setMin(90.0);
                            range.setHasMin(true);
                        }
                        // Each alternative means the opposite leg is perpendicular. An alpha of 90
                        // or more is then caught.
                        if ((beta != null && MathUtils.isApproxEqual(beta.getValue(), 90.0)) || (segmentY != null && MathUtils.isApproxEqual(segmentY.getValue(), 0.0)) ||(sideD != null && height != null && MathUtils.isApproxEqual(sideD.getValue(), height.getValue()))) {
                            if (range.getValue() >= 90.0 && range.getMin() >= 90.0) 
                            {
                                range.setMin(90.0);
                                range.setHasMin(true);
                            }
                        }
                        if (sideA != null && sideB != null && height != null) {
                            double bottom, value = segmentX != null ? segmentX.getValue() : sideA.getValue() - sideB.getValue();
                            // arctan(h/offset) limits alpha from below. The offset falls back to a
                            // − b when segmentX is unknown. A zero offset gives 90 directly,
                            // avoiding a division by zero. Example: a 10, b 4, h 3 gives about
                            // 26.57, in degrees to match the 90 used here.
                            bottom = !MathUtils.isApproxEqual(value, 0.0) ? MathUtils.inverseTrig(TrigFunction.Tg, (height.getValue() / value)) : 90.0;
                            if (range.getValue() <= bottom && range.getMax() <= bottom)
                            {
                                range.setMax(bottom);
                                range.setHasMax(true);
                            }
                        }
                        if (sideA != null || sideC != null || height != null || diagonal2 != null)
                        {
                            Figure figT = new Figure(ShapeType.Triangle);
                            figT.setCellValue(EquationKey.SideA.ordinal(), sideA);
                            figT.setCellValue(EquationKey.SideC.ordinal(), sideC);
                            figT.setCellValue(EquationKey.HeightA.ordinal(), height);
                            figT.setCellValue(EquationKey.SideB.ordinal(), diagonal2);
                            // The trapezoid angle is checked in the triangle's Beta slot. Its left
                            // part has base a, leg c, height h and diagonal2.
                            figT.validate(EquationKey.Beta.ordinal(), expression, range);
                        }
                        break;
                    case Beta:
                        if (range.getValue() > 90.0 && range.getMin() > 90.0) {
                            range.setMin(90.0);
                            range.setHasMin(false);
                        }
                        if (shapeType == ShapeType.IsoscelesTrapezoid && MathUtils.isApproxEqual(range.getValue(), 90.0) && range.getMin() >= 90.0) {
                            range.setMin(90.0);
                            range.setHasMin(true);
                        }
                        if ((alpha != null && MathUtils.isApproxEqual(alpha.getValue(), 90.0)) || (segmentX != null && MathUtils.isApproxEqual(segmentX.getValue(), 0.0)) || (sideC != null && height != null && MathUtils.isApproxEqual(sideC.getValue(), height.getValue()))) {
                            if (range.getValue() >= 90.0 && range.getMin() >= 90.0) 
                            {
                                range.setMin(90.0);
                                range.setHasMin(true);
                            }
                        }
                        if (sideA != null && sideB != null && height != null) {
                            double bottom, value = segmentY != null ? segmentY.getValue() : sideA.getValue() - sideB.getValue();
                            // Same as for alpha, using segmentY and the right part.
                            bottom = !MathUtils.isApproxEqual(value, 0.0) ? MathUtils.inverseTrig(TrigFunction.Tg, (height.getValue() / value)) : 90.0;
                            if (range.getValue() <= bottom && range.getMax() <= bottom)
                            {
                                range.setMax(bottom);
                                range.setHasMax(true);
                            }
                        }
                        if (sideA != null || sideD != null || height != null || diagonal1 != null)
                        {
                            Figure figT = new Figure(ShapeType.Triangle);
                            figT.setCellValue(EquationKey.SideA.ordinal(), sideA);
                            figT.setCellValue(EquationKey.SideC.ordinal(), sideD);
                            figT.setCellValue(EquationKey.HeightA.ordinal(), height);
                            figT.setCellValue(EquationKey.SideB.ordinal(), diagonal1);
                            figT.validate(EquationKey.Beta.ordinal(), expression, range);
                        }
                        break;
                    case Height:
                        if ((sideC != null && sideD != null && MathUtils.isApproxEqual(sideC.getValue(), sideD.getValue()))) {
                            double bottom  = sideC.getValue();
                            if (range.getValue() >= bottom && range.getMax() >= bottom) {
                                range.setMin(bottom);
                                range.setHasMin(true);
                            }
                        }
                        if ((sideC != null && segmentX != null && MathUtils.isApproxEqual(segmentX.getValue(), 0.0))) {
                            double bottom  = sideC.getValue();
                            if (range.getValue() > bottom && range.getMax() > bottom) {
                                range.setMin(bottom);
                                range.setHasMin(false);
                            }
                        }
                        else if ((sideC != null) || segmentX != null) {
                            // A nonzero or unknown offset makes h a leg of the right triangle with
                            // hypotenuse c and other leg x.
                            if (segmentX == null || segmentX != null && !MathUtils.isApproxEqual(segmentX.getValue(), 0.0)) {
                                Figure right = new Figure(ShapeType.RightTriangle);
                                right.setCellValue(EquationKey.SideC.ordinal(), sideC);
                                right.setCellValue(EquationKey.SideB.ordinal(), segmentX);
                                right.constrainRange(EquationKey.SideA, expression, range);
                            }
                        }
                        if ((sideD != null && segmentY != null && MathUtils.isApproxEqual(segmentY.getValue(), 0.0))) {
                            double bottom  = sideD.getValue();
                            if (range.getValue() > bottom && range.getMax() > bottom) {
                                range.setMin(bottom);
                                range.setHasMin(false);
                            }
                        }
                        else if ((sideD != null) || segmentY != null) {
                            if (segmentY == null || segmentY != null && !MathUtils.isApproxEqual(segmentY.getValue(), 0.0)) {
                                Figure right = new Figure(ShapeType.RightTriangle);
                                right.setCellValue(EquationKey.SideC.ordinal(), sideD);
                                right.setCellValue(EquationKey.SideB.ordinal(), segmentY);
                                right.constrainRange(EquationKey.SideA, expression, range);
                            }
                        }
                        if (sideA != null || diagonal1 != null || sideD != null || beta != null)
                        {
                            // Both side triangles limit the height through the triangle solver.
                            // The right part uses diagonal1, d and beta; the left part uses
                            // diagonal2, c and alpha.
                            Figure calc = new Figure(ShapeType.Triangle);
                            calc.setCellValue(EquationKey.SideA.ordinal(),sideA);
                            calc.setCellValue(EquationKey.SideB.ordinal(), diagonal1);
                            calc.setCellValue(EquationKey.SideC.ordinal(), sideD);
                            calc.setCellValue(EquationKey.Beta.ordinal(), beta);
                            calc.restrictRange(EquationKey.HeightA, expression, range);
                        }
                        if (sideA != null || diagonal2 != null || sideC != null || alpha != null)
                        {
                            Figure calc = new Figure(ShapeType.Triangle);
                            calc.setCellValue(EquationKey.SideA.ordinal(),sideA);
                            calc.setCellValue(EquationKey.SideB.ordinal(), diagonal2);
                            calc.setCellValue(EquationKey.SideC.ordinal(), sideC);
                            calc.setCellValue(EquationKey.Beta.ordinal(), alpha);
                            calc.restrictRange(EquationKey.HeightA, expression, range);
                        }
                        if (sideB != null && area != null) {
                                // A height at or above area/b is caught. Example: area 24, b 4
                                // gives 6. For area over half of a: a 10 gives 4.8.
                                double bottom  = ((area.getValue()) / sideB.getValue());
                                if (MathUtils.isGreaterOrApproxEqual(range.getValue(), bottom) && MathUtils.isGreaterOrApproxEqual(range.getMin(), bottom))
                                {
                                    range.setMin(bottom);
                                    range.setHasMin(true);
                                }
                        }
                        if (sideA != null && area != null) {
                                double bottom  = ((area.getValue()) / (sideA.getValue() / 2.0));
                                if (MathUtils.isGreaterOrApproxEqual(range.getValue(), bottom) && MathUtils.isGreaterOrApproxEqual(range.getMin(), bottom))
                                {
                                    range.setMin(bottom);
                                    range.setHasMin(true);
                                }
                        }
                        if (sideA != null && (area != null || sideC != null || sideD != null)) {
                            // area divided by (a + b)/2, or by a when b is unknown, is the height.
                            // A height under it is caught, exclusive. Example: area 24, a 10, b 4
                            // gives 24/7 ≈ 3.43. Without an area, the longer leg is used in its
                            // place.
                            double limit  = (area != null ? area.getValue() : Expression2.max(sideC, sideD).getValue()) / ((sideB != null) ? ((sideA.getValue() + sideB.getValue()) / 2.0) : sideA.getValue());
                            if (range.getValue() < limit && range.getMax() < limit) {
                                range.setMax(limit);
                                range.setHasMax(false);
                            }
                        }

                        if (perimeter != null && area != null) {
                            double bottom;
                            if (kind == TriangleKind.Isosceles) {
                                // In the isosceles case the limit is 2·area/P. Otherwise the known
                                // legs are first taken off the perimeter. A height at or under the
                                // limit is caught.
                                bottom = ((area.getValue() * 2.0) / (perimeter.getValue()));
                            }
                            else {
                                bottom = ((area.getValue() * 2.0) / (perimeter.getValue() - (sideC != null ? sideC.getValue() : 0.0) - (sideD != null ? sideD.getValue() : 0.0)));
                            }
                            if (MathUtils.isLessOrEqual(range.getValue(), bottom) && MathUtils.isLessOrEqual(range.getMax(), bottom) ) //zbyt mała
                            {
                                range.setMax(bottom);
                                range.setHasMax(true);
                            }
                            if (sideC != null) {
                                // This local hides the field sideD. Perimeter − 2·area/h − c is
                                // the remaining leg d. Example: perimeter 24, area 24, h 3, c 5
                                // gives 24 − 16 − 5 = 3. The height may not exceed that leg, and a
                                // leg of zero or less is an error.
                                double sideD = (perimeter.getValue() - (area.getValue() * 2) / range.getValue() - (sideC.getValue()));
                                if (MathUtils.isLessOrEqual(sideD, 0.0) || MathUtils.isGreater(range.getValue(), sideD)) res.addMessage(new TypedText(TypedText.Status.Error, Translator.translate("Niepoprawna wartość")));
                            }
                            else if (sideD != null) {
                                // Same as the branch above with the legs swapped. The local hides
                                // the field sideC.
                                double sideC = (perimeter.getValue() - (area.getValue() * 2) / range.getValue() - (sideD.getValue()));
                                if (MathUtils.isLessOrEqual(sideC, 0.0) || MathUtils.isGreater(range.getValue(), sideC)) res.addMessage(new TypedText(TypedText.Status.Error, Translator.translate("Niepoprawna wartość")));
                            }
                        }

                        break;
                    case SegmentX:
                        if ((height != null || sideC != null))
                        {
                            Figure right = new Figure(ShapeType.RightTriangle);
                            right.setCellValue(EquationKey.SideA.ordinal(),height);
                            right.setCellValue(EquationKey.SideC.ordinal(),sideC);
                            right.constrainRange(EquationKey.SideB, expression, range);
                        }
                        // When both offsets are zero, a zero value is caught, inclusive. A single
                        // zero offset is allowed.
                        if (MathUtils.isApproxEqual(range.getValue(), 0.0) && range.getMax() <= 0.0) {
                            if (segmentY != null && MathUtils.isApproxEqual(segmentY.getValue(), 0.0)) {
                                range.setMax(0.0);
                                range.setHasMax(true);
                            }
                        }
                        if (sideA != null && sideB != null) {
                            double top = segmentY != null ? segmentY.getValue() : 0.0;
                            // a − (b + y) limits x from above, exclusive, with y as 0 when
                            // unknown. Example: a 10, b 4, y 2 gives 4.
                            double bottom = (sideA.getValue() - (sideB.getValue() + top));
                            if (range.getValue() > bottom && range.getMin() > bottom)
                            {
                                range.setMin(bottom);
                                range.setHasMin(false);
                            }
                        }
                        if (sideC != null && sideD != null){
                            // sqrt(c² − d²) is taken only when positive. An offset under it is
                            // caught, exclusive. Example: c 5, d 3 gives 4.
                            double differance = ((MathUtils.power(sideC.getValue(), 2.0) - MathUtils.power(sideD.getValue(), 2.0)));
                            if (differance > 0.0) {
                                differance = MathUtils.power(differance, 0.5);
                                if (range.getValue() < differance && range.getMax() < differance) {
                                    range.setMax((differance));
                                    range.setHasMax(false);
                                }
                            }
                        }
                        break;
                    case SegmentY:
                        if ((height != null || sideD != null))
                        {
                            Figure right = new Figure(ShapeType.RightTriangle);
                            right.setCellValue(EquationKey.SideA.ordinal(),height);
                            right.setCellValue(EquationKey.SideC.ordinal(),sideD);
                            right.constrainRange(EquationKey.SideB, expression, range);
                        }
                        // The mirror of the segmentX rule: both offsets zero is caught.
                        if (MathUtils.isApproxEqual(range.getValue(), 0.0) && range.getMax() <= 0.0) {
                            if (segmentX != null && MathUtils.isApproxEqual(segmentX.getValue(), 0.0)) {
                                range.setMax(0.0);
                                range.setHasMax(true);
                            }
                        }
                        if (sideA != null && sideB != null) {
                            double top = segmentX != null ? segmentX.getValue() : 0.0;
                            double bottom = (sideA.getValue() - (sideB.getValue() + top));
                            if (range.getValue() > bottom && range.getMin() > bottom)
                            {
                                range.setMin(bottom);
                                range.setHasMin(false);
                            }
                        }
                        if (sideC != null && sideD != null){
                            // Same as for segmentX with the legs swapped. Example: d 5, c 3 gives
                            // 4.
                            double differance = ((MathUtils.power(sideD.getValue(), 2.0) - MathUtils.power(sideC.getValue(), 2.0)));
                            if (differance > 0.0) {
                                differance = MathUtils.power(differance, 0.5);
                                if (range.getValue() < differance && range.getMax() < differance) {
                                    range.setMax((differance));
                                    range.setHasMax(false);
                                }
                            }
                        }
                        break;
                }
                // Runs once, after every rule has moved the range, so the report reflects the
                // combined limits. It is reached only for finite values.
                applyBounds(res, range.getMax(), range.hasMax(), range.getMin(), range.hasMin());
            }

        }

        return res;
    }
}
