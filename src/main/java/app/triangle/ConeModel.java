/*
 * Holds a cone's measurements, each a nullable Expression keyed by a ConeParam ordinal, and
 * derives the unknown ones from those already known. validateCell runs evaluateCell on a new value
 * and, if no error comes back, stores it through a setter that notifies listeners. checkCell is
 * the override that bounds-checks a candidate value against the other known measurements.
 * onChanged asks canDerive for each parameter, pass after pass, until a pass derives nothing. Each
 * solve method writes its result and records its working under the target cell. Base-circle
 * conversions go through a lazily built CircleSolver, and cross-section relations go through an
 * isosceles-triangle Figure whose base is the diameter. The base perimeter and total area live in
 * the inherited firstInput and secondInput slots.
 */
package app.triangle;

import java.util.ArrayList;
import java.util.LinkedHashMap;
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
import app.core.expr.PiConstant;
import app.core.expr.Range;
import app.core.expr.RationalExpr;
import app.i18n.Translator;

/**
 * Uses the SolverBase state directly, namely activeIds, pendingIds, cells, labels, firstInput and
 * secondInput, alongside its own cells. A value can be stored in two ways: the public setters
 * notify listeners with the old and new value, while setCellValue writes silently for use inside
 * the solve methods.
 */
public class ConeModel extends SolverBase {

    /**
     * Circle solver for conversions among radius, diameter, base area and base perimeter.
     * initCache creates it on first use and clears it on each later use, so it only ever holds the
     * latest conversion.
     */
    private CircleSolver valueCache;
    /**
     * Isosceles-triangle solver standing for the axial cross-section, whose base is the cone's
     * diameter. initTriangleSolver builds it once and clears it before each later use, in the same
     * way as valueCache.
     */
    private Figure triangleSolver;
    /**
     * Builds every formula row that this class adds to a calculation node or to the extra
     * reference groups. It is created once in the constructor from cells and labels.
     */
    private ConeFormulas defaults;

    public Expression getAngleApex() {
        return angleApex;
    }

    public Expression getAngleCrossSection() {
        return angleCrossSection;
    }

    public Expression getAreaBase() {
        return areaBase;
    }

    public Expression getAreaCrossSection() {
        return areaCrossSection;
    }

    public Expression getAreaLateral() {
        return areaLateral;
    }

    public Expression getHeight() {
        return height;
    }

    public Expression getLateralHeight() {
        return lateralHeight;
    }

    public Expression getVolume() {
        return volume;
    }

    /**
     * The cone's own cells, where null means unknown. The total area and the base perimeter are
     * not stored here but in the inherited secondInput and firstInput.
     */
    private Expression radius;
    private Expression diameter;
    private Expression height;
    private Expression volume;
    private Expression areaLateral;
    private Expression areaBase;
    private Expression areaCrossSection;
    private Expression lateralHeight;
    private Expression angleApex;
    private Expression angleCrossSection;

    public Expression getRadius() {
        return radius;
    }

    /**
     * The total surface area uses the inherited secondInput slot. The old value is read before
     * super stores the new one, so listeners receive both under the Area ordinal.
     */
    @Override
    public void setSecondInput(Expression area) {
        Expression old = super.secondInput;
        super.setSecondInput(area);
        notifyChange(ConeParam.Area.ordinal(), super.secondInput, old);
    }

    /**
     * Every public setter follows the same order: capture the old value, store the new one, then
     * call notifyChange with the cell's ordinal and both values. Passing null stores null and
     * still notifies.
     */
    public void setRadius(Expression radius) {
        Expression old = this.radius;
        this.radius = radius;
        notifyChange(ConeParam.Radius.ordinal(), this.radius, old);
    }

    /**
     * Nulls the cone's own cells without notifying anyone, then lets SolverBase clear its part.
     * valueCache and triangleSolver are kept and are only cleared the next time they are used.
     */
    @Override
    public void clear() {
        radius = null;
        diameter = null;
        height = null;
        volume = null;
        areaLateral = null;
        areaBase = null;
        areaCrossSection = null;
        lateralHeight = null;
        angleApex = null;
        angleCrossSection = null;
        super.clear();
    }

    public Expression getDiameter() {
        return diameter;
    }

    public void setDiameter(Expression diameter) {
        Expression old = this.diameter;
        this.diameter = diameter;
        notifyChange(ConeParam.Diameter.ordinal(), this.diameter, old);
    }

    /**
     * The setApproximate flag is set on the passed object itself, not on a copy, before listeners are
     * notified. A null angle is stored without flagging.
     */
    public void setAngleApex(Expression angle) {
        Expression old = this.angleApex;
        this.angleApex = angle;
        if (this.angleApex != null) {
            this.angleApex.setApproximate(true);
        }
        notifyChange(ConeParam.AngleApex.ordinal(), this.angleApex, old);
    }

    /**
     * Flags a non-null angle as approximate on the passed object itself, exactly as setAngleApex
     * does, before listeners are told.
     */
    public void setAngleCrossSection(Expression angle) {
        Expression old = this.angleCrossSection;
        this.angleCrossSection = angle;
        if (this.angleCrossSection != null) {
            this.angleCrossSection.setApproximate(true);
        }
        notifyChange(ConeParam.AngleCrossSection.ordinal(), this.angleCrossSection, old);
    }

    public void setAreaBase(Expression area) {
        Expression old = this.areaBase;
        this.areaBase = area;
        notifyChange(ConeParam.AreaBase.ordinal(), this.areaBase, old);
    }

    /**
     * Reports this model as a cone. The override is named getExpression but returns a ShapeType.
     */
    @Override
    public ShapeType getExpression() {
        return ShapeType.Cone;
    }

    public void setAreaLateral(Expression area) {
        Expression old = this.areaLateral;
        this.areaLateral = area;
        notifyChange(ConeParam.AreaLateral.ordinal(), this.areaLateral, old);
    }

    /**
     * The base perimeter uses the inherited firstInput slot and is announced under the
     * PerimeterBase ordinal, with the old value read before super replaces it.
     */
    @Override
    public void setFirstInput(Expression perimeter) {
        Expression old = super.firstInput;
        super.setFirstInput(perimeter);
        notifyChange(ConeParam.PerimeterBase.ordinal(), super.firstInput, old);
    }

    public void setAreaCrossSection(Expression area) {
        Expression old = this.areaCrossSection;
        this.areaCrossSection = area;
        notifyChange(ConeParam.AreaCrossSection.ordinal(), this.areaCrossSection, old);
    }

    public void setHeight(Expression height) {
        Expression old = this.height;
        this.height = height;
        notifyChange(ConeParam.Height.ordinal(), this.height, old);
    }

    public void setLateralHeight(Expression height) {
        Expression old = this.lateralHeight;
        this.lateralHeight = height;
        notifyChange(ConeParam.LateralHeight.ordinal(), this.lateralHeight, old);
    }

    public void setVolume(Expression volume) {
        Expression old = this.volume;
        this.volume = volume;
        notifyChange(ConeParam.Volume.ordinal(), this.volume, old);
    }

    /**
     * Nulls every cell whose id is listed in pendingIds, which onChanged fills through
     * markPending. This includes the perimeter and total area held in the inherited slots. Cells
     * not listed keep their values. pendingIds is read here before SolverBase's own reset runs.
     */
    @Override
    public void resetCaches() {
        for(int tmp:pendingIds){
            // ConeParam.values()[id] throws ArrayIndexOutOfBoundsException for an id outside the
            // enum. An id inside the enum but not matched below is ignored.
            ConeParam param = ConeParam.values()[tmp];
            if (param == ConeParam.Radius) {
                radius = null;
            } else if (param == ConeParam.AreaCrossSection) {
                areaCrossSection = null;
            } else if (param == ConeParam.Volume) {
                volume = null;
            } else if (param == ConeParam.LateralHeight) {
                lateralHeight = null;
            } else if (param == ConeParam.Height) {
                height = null;
            } else if (param == ConeParam.Diameter) {
                diameter = null;
            } else if (param == ConeParam.Area) {
                secondInput = null;
            } else if (param == ConeParam.AngleCrossSection) {
                angleCrossSection = null;
            } else if (param == ConeParam.AngleApex) {
                angleApex = null;
            } else if (param == ConeParam.AreaBase) {
                areaBase = null;
            } else if (param == ConeParam.AreaLateral) {
                areaLateral = null;
            } else if (param == ConeParam.PerimeterBase) {
                firstInput = null;
            }
        }
        super.resetCaches();
    }

    /**
     * The title is a key that Translator turns into the displayed text.
     */
    @Override
    public String getTitle() {
        return Translator.translate("Stożek");
    }

    /**
     * First recalculates everything, then finds what can be derived. It works on a list of every
     * id currently known, whether entered or pending, and repeats full passes over all parameters.
     */
    @Override
    protected void onChanged() {
        recalculateAll();
        // These are copies, so canDerive can add to the list without altering activeIds or
        // pendingIds. Later addAll calls may list an id twice, which only repeats an entry and
        // does not change any contains test.
        ArrayList<Integer> available = (ArrayList<Integer>) activeIds.clone();
        available.addAll((ArrayList<Integer>) pendingIds.clone());
        boolean modified;
        // Ends once a pass derives nothing. Example with radius and height entered. Pass one
        // derives Diameter, LateralHeight, Volume, AreaBase, PerimeterBase, AreaCrossSection and
        // both angles. Area and AreaLateral need the lateral height, which is not yet in
        // available, so they come in pass two. Pass three marks nothing and the loop stops. A
        // parameter is never derived twice, because canDerive refuses anything already in
        // available.
        do {
            modified = false;
            // Radius and Diameter are tested first, and they are the only parameters canDerive
            // adds to inputs at once. Later triangle-based derivations in the same pass can
            // therefore find the diameter that solveViaTriangle reads in place of a radius.
            if (canDerive(ConeParam.Radius, available)) {
                markPending(ConeParam.Radius.ordinal());
                modified = true;
            }
            if (canDerive(ConeParam.Diameter, available)) {
                markPending(ConeParam.Diameter.ordinal());
                modified = true;
            }
            if (canDerive(ConeParam.LateralHeight, available)) {
                markPending(ConeParam.LateralHeight.ordinal());
                modified = true;
            }
            if (canDerive(ConeParam.Height, available)) {
                markPending(ConeParam.Height.ordinal());
                modified = true;
            }
            if (canDerive(ConeParam.Area, available)) {
                markPending(ConeParam.Area.ordinal());
                modified = true;
            }
            if (canDerive(ConeParam.Volume, available)) {
                markPending(ConeParam.Volume.ordinal());
                modified = true;
            }
            if (canDerive(ConeParam.AreaLateral, available)) {
                markPending(ConeParam.AreaLateral.ordinal());
                modified = true;
            }
            if (canDerive(ConeParam.AreaBase, available)) {
                markPending(ConeParam.AreaBase.ordinal());
                modified = true;
            }
            if (canDerive(ConeParam.PerimeterBase, available)) {
                markPending(ConeParam.PerimeterBase.ordinal());
                modified = true;
            }
            if (canDerive(ConeParam.AreaCrossSection, available)) {
                markPending(ConeParam.AreaCrossSection.ordinal());
                modified = true;
            }
            if (canDerive(ConeParam.AngleApex, available)) {
                markPending(ConeParam.AngleApex.ordinal());
                modified = true;
            }
            if (canDerive(ConeParam.AngleCrossSection, available)) {
                markPending(ConeParam.AngleCrossSection.ordinal());
                modified = true;
            }
            // Ids marked during this pass only become visible to canDerive here. A value that
            // depends on another derived value therefore waits for the next pass.
            available.addAll((ArrayList<Integer>) pendingIds.clone());
        } while (modified);
    }

    /**
     * Uses the step table from ConeFormulas.buildVariables(). The one-argument constructor then
     * supplies ConeFormulas.getLabels() as the labels.
     */
    public ConeModel() {
        this(ConeFormulas.buildVariables());
    }

    public ConeModel(SolutionSteps steps) {
        this(steps, ConeFormulas.getLabels());
    }

    /**
     * All solution steps and formula rows shown for this cone come from ConeFormulas, built from
     * these steps and labels.
     */
    public ConeModel(SolutionSteps steps, LinkedHashMap<Integer, String> customLinks) {
        // cells and labels are SolverBase fields. They must be assigned before ConeFormulas is
        // built, because the formula builder is given them.
        cells = steps;
        labels = customLinks;
        defaults = new ConeFormulas(cells, labels);
    }

    /**
     * Silent store used by the solve methods. There is no notifyChange and no approximate flag on
     * angles. Area and PerimeterBase go to the inherited secondInput and firstInput. An
     * out-of-range id throws from values(), and an unmatched one stores nothing.
     */
    @Override
    public void setCellValue(int cellId, Expression value) {
        ConeParam param = ConeParam.values()[cellId];
        if (param == ConeParam.Radius) {
            radius = value;
        } else if (param == ConeParam.AreaCrossSection) {
            areaCrossSection = value;
        } else if (param == ConeParam.Volume) {
            volume = value;
        } else if (param == ConeParam.LateralHeight) {
            lateralHeight = value;
        } else if (param == ConeParam.Height) {
            height = value;
        } else if (param == ConeParam.Diameter) {
            diameter = value;
        } else if (param == ConeParam.Area) {
            secondInput = value;
        } else if (param == ConeParam.AngleCrossSection) {
            angleCrossSection = value;
        } else if (param == ConeParam.AngleApex) {
            angleApex = value;
        } else if (param == ConeParam.AreaBase) {
            areaBase = value;
        } else if (param == ConeParam.AreaLateral) {
            areaLateral = value;
        } else if (param == ConeParam.PerimeterBase) {
            firstInput = value;
        }
    }

    /**
     * Checks a candidate value without storing it. A null expression returns the report with only
     * its hints. In this method max is only set to a limit the value failed to exceed, and min to
     * a limit it failed to stay below. Each check replaces an earlier limit only when the new one
     * is stricter. The collected limits go to checkBounds at the end.
     */
    @Override
    protected Report checkCell(int cellId, Expression expression) {
        ConeParam param = ConeParam.values()[cellId];
        Report report = new Report(cellId, cells.getHints(cellId));
        if (expression != null) {
            // The range starts at the expression's numeric value. A NaN or infinite value skips
            // every bound check and gets the translated error text instead.
            Range range = new Range(expression.getValue());
            if (!Double.isNaN(range.getValue()) && !Double.isInfinite(range.getValue())) {
                // No cone measurement may be zero or negative. For example, a value of -2 records
                // 0 as the limit it must exceed.
                if (range.getValue() <= 0) {
                    range.setMax(0);
                    range.setHasMax(true);
                }
                // The radius branch feeds the triangle every other known cross-section value, with
                // lateral height on both legs. The radius is doubled because the triangle's SideA
                // is the full diameter. Example: r = 3 is checked as 6, and a triangle limit of 10
                // on SideA is halved back to 5.
                if (param == ConeParam.Radius) {
                    if (height != null || areaCrossSection != null || angleApex != null || angleCrossSection != null || lateralHeight != null) {
                        Figure triangle = new Figure(ShapeType.IsoscelesTriangle);
                        triangle.setCellValue(EquationKey.SideB.ordinal(), lateralHeight);
                        triangle.setCellValue(EquationKey.SideC.ordinal(), lateralHeight);
                        triangle.setCellValue(EquationKey.HeightA.ordinal(), height);
                        triangle.setCellValue(EquationKey.Area.ordinal(), areaCrossSection);
                        triangle.setCellValue(EquationKey.Alpha.ordinal(), angleApex);
                        triangle.setCellValue(EquationKey.Beta.ordinal(), angleCrossSection);
                        Expression tmp = Expression2.product(expression, new RationalExpr(2));
                        range.setValue(tmp.getValue());
                        triangle.constrainRange(EquationKey.SideA, tmp, range);
                        range.setValue(expression.getValue());
                        // Halving leaves min alone while it is still Double.MAX_VALUE, and max
                        // alone while it is 0 or less. Those values therefore pass through
                        // unscaled.
                        if (range.getMin() < Double.MAX_VALUE) {
                            range.setMin(range.getMin() / 2);
                        }
                        if (range.getMax() > 0) {
                            range.setMax(range.getMax() / 2);
                        }
                    }
                    // The lateral area πrl exceeds πr² because l > r, so the radius must stay
                    // below √(Alat/π). Example: a lateral area of 50 gives about 3.99, so a radius
                    // of 5 records 3.99 as min.
                    if (areaLateral != null) {
                        double minR = MathUtils.power(areaLateral.getValue() / Math.PI, 0.5);
                        if (range.getValue() >= minR && range.getMin() >= minR) {
                            range.setMin(minR);
                            range.setHasMin(true);
                        }
                    }
                    // The total πr² + πrl exceeds 2πr², so the radius must stay below √(P/(2π)).
                    // Example: P = 32π gives 4, so a radius of 4 or more records 4.
                    if (secondInput != null) {
                        double minR2 = MathUtils.power(secondInput.getValue() / (2 * Math.PI), 0.5);
                        if (range.getValue() >= minR2 && range.getMin() >= minR2) {
                            range.setMin(minR2);
                            range.setHasMin(true);
                        }
                    }
                } else if (param == ConeParam.Diameter) {
                    if (height != null || areaCrossSection != null || angleApex != null || angleCrossSection != null || lateralHeight != null) {
                        Figure triangle = new Figure(ShapeType.IsoscelesTriangle);
                        triangle.setCellValue(EquationKey.SideB.ordinal(), lateralHeight);
                        triangle.setCellValue(EquationKey.SideC.ordinal(), lateralHeight);
                        triangle.setCellValue(EquationKey.HeightA.ordinal(), height);
                        triangle.setCellValue(EquationKey.Area.ordinal(), areaCrossSection);
                        triangle.setCellValue(EquationKey.Alpha.ordinal(), angleApex);
                        triangle.setCellValue(EquationKey.Beta.ordinal(), angleCrossSection);
                        triangle.constrainRange(EquationKey.SideA, expression, range);
                    }
                } else if (param == ConeParam.Height) {
                    if (diameter != null || areaCrossSection != null || angleApex != null || angleCrossSection != null || lateralHeight != null) {
                        Figure triangle = new Figure(ShapeType.IsoscelesTriangle);
                        triangle.setCellValue(EquationKey.SideC.ordinal(), lateralHeight);
                        triangle.setCellValue(EquationKey.SideA.ordinal(), diameter);
                        triangle.setCellValue(EquationKey.Area.ordinal(), areaCrossSection);
                        triangle.setCellValue(EquationKey.Alpha.ordinal(), angleApex);
                        triangle.setCellValue(EquationKey.Beta.ordinal(), angleCrossSection);
                        triangle.narrowBounds(EquationKey.HeightA, expression, range);
                    }
                } else if (param == ConeParam.Area) {
                    if (areaBase != null) {
                        // Example: with a base area of 10, a total of 20 or less records 20 as the
                        // floor it must exceed.
                        double maxR = areaBase.getValue() * 2;
                        if (range.getValue() <= maxR && range.getMax() <= maxR) {
                            range.setMax(maxR);
                            range.setHasMax(true);
                        }
                    }
                    if (areaLateral != null) {
                        double maxR1 = areaLateral.getValue();
                        if (range.getValue() <= maxR1 && range.getMax() <= maxR1) {
                            range.setMax(maxR1);
                            range.setHasMax(true);
                        }
                        // The variable is reused here. A total of twice the lateral area or more
                        // records that as a ceiling, because the base is smaller than the lateral
                        // surface.
                        maxR1 = areaLateral.getValue() * 2;
                        if (range.getValue() >= maxR1 && range.getMin() >= maxR1) {
                            range.setMin(maxR1);
                            range.setHasMin(true);
                        }
                    }
                    if (areaCrossSection != null) {
                        double maxR2 = areaCrossSection.getValue() * Math.PI;
                        if (range.getValue() <= maxR2 && range.getMax() <= maxR2) {
                            range.setMax(maxR2);
                            range.setHasMax(true);
                        }
                    }
                    if (lateralHeight != null) {
                        double minR = MathUtils.power(lateralHeight.getValue(), 2) * 2 * Math.PI;
                        if (range.getValue() >= minR && range.getMin() >= minR) {
                            range.setMin(minR);
                            range.setHasMin(true);
                        }
                    }
                    if (radius != null) {
                        double maxR1 = MathUtils.power(radius.getValue(), 2) * 2 * Math.PI;
                        if (range.getValue() <= maxR1 && range.getMax() <= maxR1) {
                            range.setMax(maxR1);
                            range.setHasMax(true);
                        }
                    }
                } else if (param == ConeParam.AreaLateral) {
                    if (secondInput != null) {
                        double minR = secondInput.getValue();
                        if (range.getValue() >= minR && range.getMin() >= minR) {
                            range.setMin(minR);
                            range.setHasMin(true);
                        }
                        double maxR2 = secondInput.getValue() / 2;
                        if (range.getValue() <= maxR2 && range.getMax() <= maxR2) {
                            range.setMax(maxR2);
                            range.setHasMax(true);
                        }
                    }
                    if (areaCrossSection != null) {
                        double maxR2 = areaCrossSection.getValue() * Math.PI;
                        if (range.getValue() <= maxR2 && range.getMax() <= maxR2) {
                            range.setMax(maxR2);
                            range.setHasMax(true);
                        }
                    }
                    if (areaBase != null) {
                        double maxR1 = areaBase.getValue();
                        if (range.getValue() <= maxR1 && range.getMax() <= maxR1) {
                            range.setMax(maxR1);
                            range.setHasMax(true);
                        }
                    }
                    if (lateralHeight != null) {
                        double minR = MathUtils.power(lateralHeight.getValue(), 2) * Math.PI;
                        if (range.getValue() >= minR && range.getMin() >= minR) {
                            range.setMin(minR);
                            range.setHasMin(true);
                        }
                    }
                    if (radius != null) {
                        double maxR = MathUtils.power(radius.getValue(), 2) * Math.PI;
                        if (range.getValue() <= maxR && range.getMax() <= maxR) {
                            range.setMax(maxR);
                            range.setHasMax(true);
                        }
                    }
                } else if (param == ConeParam.AreaBase) {
                    if (secondInput != null) {
                        double minR = secondInput.getValue() / 2;
                        if (range.getValue() >= minR && range.getMin() >= minR) {
                            range.setMin(minR);
                            range.setHasMin(true);
                        }
                    }
                    if (areaLateral != null) {
                        double minR = areaLateral.getValue();
                        if (range.getValue() >= minR && range.getMin() >= minR) {
                            range.setMin(minR);
                            range.setHasMin(true);
                        }
                    }
                } else if (param == ConeParam.PerimeterBase) {
                    if (height != null || areaCrossSection != null || angleApex != null || angleCrossSection != null || lateralHeight != null) {
                        Figure triangle = new Figure(ShapeType.IsoscelesTriangle);
                        triangle.setCellValue(EquationKey.SideB.ordinal(), lateralHeight);
                        triangle.setCellValue(EquationKey.SideC.ordinal(), lateralHeight);
                        triangle.setCellValue(EquationKey.HeightA.ordinal(), height);
                        triangle.setCellValue(EquationKey.Area.ordinal(), areaCrossSection);
                        triangle.setCellValue(EquationKey.Alpha.ordinal(), angleApex);
                        triangle.setCellValue(EquationKey.Beta.ordinal(), angleCrossSection);
                        Expression2 tmp = new Expression2(expression.clone(), Expression2.Operator.Division);
                        tmp.addTerm(new PiConstant());
                        ((Expression2) tmp).reset();
                        range.setValue(tmp.getValue());
                        triangle.constrainRange(EquationKey.SideA, tmp, range);
                        range.setValue(expression.getValue());
                        if (range.getMin() < Double.MAX_VALUE) {
                            range.setMin(range.getMin() * Math.PI);
                        }
                        if (range.getMax() > 0) {
                            range.setMax(range.getMax() * Math.PI);
                        }
                    }
                } else if (param == ConeParam.AreaCrossSection) {
                    if (secondInput != null) {
                        double minR = secondInput.getValue() / Math.PI;
                        if (range.getValue() >= minR && range.getMin() >= minR) {
                            range.setMin(minR);
                            range.setHasMin(true);
                        }
                    }
                    if (areaLateral != null) {
                        double minR = areaLateral.getValue() / Math.PI;
                        if (range.getValue() >= minR && range.getMin() >= minR) {
                            range.setMin(minR);
                            range.setHasMin(true);
                        }
                    }
                    if (height != null || diameter != null || angleApex != null || angleCrossSection != null || lateralHeight != null) {
                        Figure triangle = new Figure(ShapeType.IsoscelesTriangle);
                        triangle.setCellValue(EquationKey.SideB.ordinal(), lateralHeight);
                        triangle.setCellValue(EquationKey.SideC.ordinal(), lateralHeight);
                        triangle.setCellValue(EquationKey.HeightA.ordinal(), height);
                        triangle.setCellValue(EquationKey.SideA.ordinal(), diameter);
                        triangle.setCellValue(EquationKey.Alpha.ordinal(), angleApex);
                        triangle.setCellValue(EquationKey.Beta.ordinal(), angleCrossSection);
                        triangle.validate(EquationKey.Area.ordinal(), expression, range);
                    }
                } else if (param == ConeParam.LateralHeight) {
                    if (height != null || areaCrossSection != null || angleApex != null || angleCrossSection != null || diameter != null || radius != null) {
                        Figure triangle = new Figure(ShapeType.IsoscelesTriangle);
                        // the base is the diameter, 2r when the radius was given
                        triangle.setCellValue(EquationKey.SideA.ordinal(), diameter != null || radius == null ? diameter : Expression2.product(radius, new RationalExpr(2)));
                        triangle.setCellValue(EquationKey.HeightA.ordinal(), height);
                        triangle.setCellValue(EquationKey.Area.ordinal(), areaCrossSection);
                        triangle.setCellValue(EquationKey.Alpha.ordinal(), angleApex);
                        triangle.setCellValue(EquationKey.Beta.ordinal(), angleCrossSection);
                        triangle.constrainRange(EquationKey.SideB, expression, range);
                    }
                    if (areaLateral != null) {
                        double maxR1 = MathUtils.power(areaLateral.getValue() / Math.PI, 0.5);
                        if (range.getValue() <= maxR1 && range.getMax() <= maxR1) {
                            range.setMax(maxR1);
                            range.setHasMax(true);
                        }
                    }
                    if (secondInput != null) {
                        double maxR = MathUtils.power(secondInput.getValue() / (2 * Math.PI), 0.5);
                        if (range.getValue() <= maxR && range.getMax() <= maxR) {
                            range.setMax(maxR);
                            range.setHasMax(true);
                        }
                    }
                } else if (param == ConeParam.AngleApex) {
                    Figure triangle = new Figure(ShapeType.IsoscelesTriangle);
                    triangle.setCellValue(EquationKey.SideB.ordinal(), lateralHeight);
                    triangle.setCellValue(EquationKey.SideC.ordinal(), lateralHeight);
                    triangle.setCellValue(EquationKey.HeightA.ordinal(), height);
                    triangle.setCellValue(EquationKey.Area.ordinal(), areaCrossSection);
                    triangle.setCellValue(EquationKey.SideA.ordinal(), diameter);
                    triangle.setCellValue(EquationKey.Beta.ordinal(), angleCrossSection);
                    triangle.validate(EquationKey.Alpha.ordinal(), expression, range);
                } else if (param == ConeParam.AngleCrossSection) {
                    Figure triangle = new Figure(ShapeType.IsoscelesTriangle);
                    triangle.setCellValue(EquationKey.SideB.ordinal(), lateralHeight);
                    triangle.setCellValue(EquationKey.SideC.ordinal(), lateralHeight);
                    triangle.setCellValue(EquationKey.HeightA.ordinal(), height);
                    triangle.setCellValue(EquationKey.Area.ordinal(), areaCrossSection);
                    triangle.setCellValue(EquationKey.Alpha.ordinal(), angleApex);
                    triangle.setCellValue(EquationKey.SideA.ordinal(), diameter);
                    triangle.validate(EquationKey.Beta.ordinal(), expression, range);
                }
                // Runs for every finite value. Volume has no branch of its own, so only the
                // non-positive check applies to it.
                checkBounds(report, range.getMax(), range.hasMax(), range.getMin(), range.hasMin());
            } else {
                report.addMessage(new TypedText(TypedText.Status.Error, Translator.translate("Niepoprawna wartość")));
            }
        }
        return report;
    }

    /**
     * The report is returned only when it has errors. An accepted value is stored and null is
     * returned, not an empty report, so callers must treat null as success.
     */
    @Override
    public Report validateCell(int cellId, Expression value) {
        ConeParam param = ConeParam.values()[cellId];
        // recalculateCell runs before validation, so it happens even when the value is then rejected.
        recalculateCell(cellId);
        Report report = evaluateCell(cellId, value);
        if (report.hasErrors()) {
            return report;
        }
        // Accepted values go through the public setters so that listeners hear of the change.
        // Angles are flagged approximate there.
        if (param == ConeParam.Radius) {
            setRadius(value);
        } else if (param == ConeParam.Diameter) {
            setDiameter(value);
        } else if (param == ConeParam.Height) {
            setHeight(value);
        } else if (param == ConeParam.Area) {
            setSecondInput(value);
        } else if (param == ConeParam.Volume) {
            setVolume(value);
        } else if (param == ConeParam.AreaLateral) {
            setAreaLateral(value);
        } else if (param == ConeParam.AreaBase) {
            setAreaBase(value);
        } else if (param == ConeParam.PerimeterBase) {
            setFirstInput(value);
        } else if (param == ConeParam.AreaCrossSection) {
            setAreaCrossSection(value);
        } else if (param == ConeParam.LateralHeight) {
            setLateralHeight(value);
        } else if (param == ConeParam.AngleApex) {
            setAngleApex(value);
        } else if (param == ConeParam.AngleCrossSection) {
            setAngleCrossSection(value);
        }
        return null;
    }

    // Tries the known ways of deriving the parameter from the available inputs, in priority order.
    private boolean canDerive(ConeParam param, ArrayList<Integer> inputs) {
        // Returns false at once for a parameter already in inputs, which is what ends onChanged's
        // loop. Otherwise the first matching rule calls its solve method and returns true, whether
        // or not that call managed to produce a value. Rules later in the same list are not tried.
        if (inputs.contains(param.ordinal())) {
            return false;
        }

        // Only this rule and the Diameter-to-Radius rule add their own id to inputs. Every other
        // rule relies on onChanged merging pendingIds after the pass.
        if (param == ConeParam.Diameter) {
            if (inputs.contains(ConeParam.Radius.ordinal())) {
                solveWithCache(ConeParam.Diameter, ConeParam.Radius);
                inputs.add(ConeParam.Diameter.ordinal());
                return true;
            }
        }

        // Radius with lateral height is preferred. Base area with lateral area is the fallback.
        if (param == ConeParam.Area) {
            if (inputs.contains(ConeParam.Radius.ordinal()) && inputs.contains(ConeParam.LateralHeight.ordinal())) {
                solveAreaFromRadiusLateral();
                return true;
            } else if (inputs.contains(ConeParam.AreaLateral.ordinal()) && inputs.contains(ConeParam.AreaBase.ordinal())) {
                solveArea();
                return true;
            }
        } else if (param == ConeParam.AreaBase) {
            // A radius alone is enough, via the circle solver. Otherwise volume with height is
            // used, then total with lateral area.
            if (inputs.contains(ConeParam.Radius.ordinal())) {
                solveWithCache(ConeParam.AreaBase, ConeParam.Radius);
                return true;
            } else if (inputs.contains(ConeParam.Volume.ordinal()) && inputs.contains(ConeParam.Height.ordinal())) {
                solveFromVolume(ConeParam.AreaBase, ConeParam.Height);
                return true;
            } else if (inputs.contains(ConeParam.Area.ordinal()) && inputs.contains(ConeParam.AreaLateral.ordinal())) {
                solveAreaBase();
                return true;
            }
        } else if (param == ConeParam.PerimeterBase) {
            if (inputs.contains(ConeParam.Radius.ordinal())) {
                solveWithCache(ConeParam.PerimeterBase, ConeParam.Radius);
                return true;
            }
        } else if (param == ConeParam.AreaLateral) {
            if (inputs.contains(ConeParam.Radius.ordinal()) && inputs.contains(ConeParam.LateralHeight.ordinal())) {
                solveAreaLateralFromRadius();
                return true;
            } else if (inputs.contains(ConeParam.Area.ordinal()) && inputs.contains(ConeParam.AreaBase.ordinal())) {
                solveAreaLateral();
                return true;
            }
        } else if (param == ConeParam.AreaCrossSection) {
            if (inputs.contains(ConeParam.Radius.ordinal()) && inputs.contains(ConeParam.Height.ordinal())) {
                solveViaTriangle(ConeParam.AreaCrossSection, ConeParam.Height, ConeParam.Radius);
                return true;
            } else if (inputs.contains(ConeParam.Radius.ordinal()) && inputs.contains(ConeParam.LateralHeight.ordinal())) {
                solveViaTriangle(ConeParam.AreaCrossSection, ConeParam.LateralHeight, ConeParam.Radius);
                return true;
            } else if (inputs.contains(ConeParam.Radius.ordinal()) && inputs.contains(ConeParam.AngleCrossSection.ordinal())) {
                solveViaTriangle(ConeParam.AreaCrossSection, ConeParam.AngleCrossSection, ConeParam.Radius);
                return true;
            } else if (inputs.contains(ConeParam.Radius.ordinal()) && inputs.contains(ConeParam.AngleApex.ordinal())) {
                solveViaTriangle(ConeParam.AreaCrossSection, ConeParam.AngleApex, ConeParam.Radius);
                return true;
            } else if (inputs.contains(ConeParam.Height.ordinal()) && inputs.contains(ConeParam.LateralHeight.ordinal())) {
                solveViaTriangle(ConeParam.AreaCrossSection, ConeParam.LateralHeight, ConeParam.Height);
                return true;
            } else if (inputs.contains(ConeParam.Height.ordinal()) && inputs.contains(ConeParam.AngleCrossSection.ordinal())) {
                solveViaTriangle(ConeParam.AreaCrossSection, ConeParam.AngleCrossSection, ConeParam.Height);
                return true;
            } else if (inputs.contains(ConeParam.Height.ordinal()) && inputs.contains(ConeParam.AngleApex.ordinal())) {
                solveViaTriangle(ConeParam.AreaCrossSection, ConeParam.AngleApex, ConeParam.Height);
                return true;
            } else if (inputs.contains(ConeParam.LateralHeight.ordinal()) && inputs.contains(ConeParam.AngleCrossSection.ordinal())) {
                solveViaTriangle(ConeParam.AreaCrossSection, ConeParam.AngleCrossSection, ConeParam.LateralHeight);
                return true;
            } else if (inputs.contains(ConeParam.LateralHeight.ordinal()) && inputs.contains(ConeParam.AngleApex.ordinal())) {
                solveViaTriangle(ConeParam.AreaCrossSection, ConeParam.AngleApex, ConeParam.LateralHeight);
                return true;
            }
        } else if (param == ConeParam.AngleCrossSection) {
            // The other angle alone is enough through solveTriangleAngle. The side pairs below it
            // are fallbacks.
            if (inputs.contains(ConeParam.AngleApex.ordinal())) {
                solveTriangleAngle(ConeParam.AngleCrossSection, ConeParam.AngleApex);
                return true;
            } else if (inputs.contains(ConeParam.Radius.ordinal()) && inputs.contains(ConeParam.Height.ordinal())) {
                solveViaTriangle(ConeParam.AngleCrossSection, ConeParam.Height, ConeParam.Radius);
                return true;
            } else if (inputs.contains(ConeParam.Radius.ordinal()) && inputs.contains(ConeParam.LateralHeight.ordinal())) {
                solveViaTriangle(ConeParam.AngleCrossSection, ConeParam.LateralHeight, ConeParam.Radius);
                return true;
            } else if (inputs.contains(ConeParam.Height.ordinal()) && inputs.contains(ConeParam.LateralHeight.ordinal())) {
                solveViaTriangle(ConeParam.AngleCrossSection, ConeParam.LateralHeight, ConeParam.Height);
                return true;
            }
        } else if (param == ConeParam.AngleApex) {
            if (inputs.contains(ConeParam.AngleCrossSection.ordinal())) {
                solveTriangleAngle(ConeParam.AngleApex, ConeParam.AngleCrossSection);
                return true;
            } else if (inputs.contains(ConeParam.Radius.ordinal()) && inputs.contains(ConeParam.Height.ordinal())) {
                solveViaTriangle(ConeParam.AngleApex, ConeParam.Height, ConeParam.Radius);
                return true;
            } else if (inputs.contains(ConeParam.Radius.ordinal()) && inputs.contains(ConeParam.LateralHeight.ordinal())) {
                solveViaTriangle(ConeParam.AngleApex, ConeParam.LateralHeight, ConeParam.Radius);
                return true;
            } else if (inputs.contains(ConeParam.Height.ordinal()) && inputs.contains(ConeParam.LateralHeight.ordinal())) {
                solveViaTriangle(ConeParam.AngleApex, ConeParam.LateralHeight, ConeParam.Height);
                return true;
            }
        } else if (param == ConeParam.LateralHeight) {
            // The closed forms from lateral or total area come before any triangle pair.
            if (inputs.contains(ConeParam.Radius.ordinal()) && inputs.contains(ConeParam.AreaLateral.ordinal())) {
                solveFromLateral(param);
                return true;
            } else if (inputs.contains(ConeParam.Radius.ordinal()) && inputs.contains(ConeParam.Area.ordinal())) {
                solveLateralHeight();
                return true;
            } else if (inputs.contains(ConeParam.Radius.ordinal()) && inputs.contains(ConeParam.Height.ordinal())) {
                solveViaTriangle(ConeParam.LateralHeight, ConeParam.Height, ConeParam.Radius);
                return true;
            } else if (inputs.contains(ConeParam.Radius.ordinal()) && inputs.contains(ConeParam.AngleCrossSection.ordinal())) {
                solveViaTriangle(ConeParam.LateralHeight, ConeParam.AngleCrossSection, ConeParam.Radius);
                return true;
            } else if (inputs.contains(ConeParam.Radius.ordinal()) && inputs.contains(ConeParam.AngleApex.ordinal())) {
                solveViaTriangle(ConeParam.LateralHeight, ConeParam.AngleApex, ConeParam.Radius);
                return true;
            } else if (inputs.contains(ConeParam.Height.ordinal()) && inputs.contains(ConeParam.AngleCrossSection.ordinal())) {
                solveViaTriangle(ConeParam.LateralHeight, ConeParam.AngleCrossSection, ConeParam.Height);
                return true;
            } else if (inputs.contains(ConeParam.Height.ordinal()) && inputs.contains(ConeParam.AngleApex.ordinal())) {
                solveViaTriangle(ConeParam.LateralHeight, ConeParam.AngleApex, ConeParam.Height);
                return true;
            } else if (inputs.contains(ConeParam.Radius.ordinal()) && inputs.contains(ConeParam.AreaCrossSection.ordinal())) {
                solveViaTriangle(ConeParam.LateralHeight, ConeParam.AreaCrossSection, ConeParam.Radius);
                return true;
            } else if (inputs.contains(ConeParam.Height.ordinal()) && inputs.contains(ConeParam.AreaCrossSection.ordinal())) {
                solveViaTriangle(ConeParam.LateralHeight, ConeParam.AreaCrossSection, ConeParam.Height);
                return true;
            }
        } else if (param == ConeParam.Radius) {
            // Diameter, base area and perimeter each give the radius alone through the circle
            // solver. Only the diameter rule marks Radius in inputs immediately.
            if (inputs.contains(ConeParam.Diameter.ordinal())) {
                solveWithCache(ConeParam.Radius, ConeParam.Diameter);
                inputs.add(ConeParam.Radius.ordinal());
                return true;
            } else if (inputs.contains(ConeParam.AreaBase.ordinal())) {
                solveWithCache(ConeParam.Radius, ConeParam.AreaBase);
                return true;
            } else if (inputs.contains(ConeParam.PerimeterBase.ordinal())) {
                solveWithCache(ConeParam.Radius, ConeParam.PerimeterBase);
                return true;
            } else if (inputs.contains(ConeParam.LateralHeight.ordinal()) && inputs.contains(ConeParam.AreaLateral.ordinal())) {
                solveFromLateral(ConeParam.Radius);
                return true;
            } else if (inputs.contains(ConeParam.Height.ordinal()) && inputs.contains(ConeParam.AreaCrossSection.ordinal())) {
                solveViaTriangle(ConeParam.Radius, ConeParam.AreaCrossSection, ConeParam.Height);
                return true;
            } else if (inputs.contains(ConeParam.Height.ordinal()) && inputs.contains(ConeParam.LateralHeight.ordinal())) {
                solveViaTriangle(ConeParam.Radius, ConeParam.LateralHeight, ConeParam.Height);
                return true;
            } else if (inputs.contains(ConeParam.Height.ordinal()) && inputs.contains(ConeParam.AngleCrossSection.ordinal())) {
                solveViaTriangle(ConeParam.Radius, ConeParam.AngleCrossSection, ConeParam.Height);
                return true;
            } else if (inputs.contains(ConeParam.Height.ordinal()) && inputs.contains(ConeParam.AngleApex.ordinal())) {
                solveViaTriangle(ConeParam.Radius, ConeParam.AngleApex, ConeParam.Height);
                return true;
            } else if (inputs.contains(ConeParam.LateralHeight.ordinal()) && inputs.contains(ConeParam.AngleCrossSection.ordinal())) {
                solveViaTriangle(ConeParam.Radius, ConeParam.AngleCrossSection, ConeParam.LateralHeight);
                return true;
            } else if (inputs.contains(ConeParam.LateralHeight.ordinal()) && inputs.contains(ConeParam.AngleApex.ordinal())) {
                solveViaTriangle(ConeParam.Radius, ConeParam.AngleApex, ConeParam.LateralHeight);
                return true;
            } else if (inputs.contains(ConeParam.Volume.ordinal()) && inputs.contains(ConeParam.Height.ordinal())) {
                solveFromVolume(ConeParam.Radius, ConeParam.Height);
                return true;
            } else if (inputs.contains(ConeParam.LateralHeight.ordinal()) && inputs.contains(ConeParam.AreaCrossSection.ordinal())) {
                solveViaTriangle(ConeParam.Radius, ConeParam.AreaCrossSection, ConeParam.LateralHeight);
                return true;
            }
        } else if (param == ConeParam.Height) {
            // Volume-based rules come before any triangle pair.
            if (inputs.contains(ConeParam.Volume.ordinal()) && inputs.contains(ConeParam.Radius.ordinal())) {
                solveFromVolume(ConeParam.Height, ConeParam.Radius);
                return true;
            } else if (inputs.contains(ConeParam.Volume.ordinal()) && inputs.contains(ConeParam.AreaBase.ordinal())) {
                solveFromVolume(ConeParam.Height, ConeParam.AreaBase);
                return true;
            } else if (inputs.contains(ConeParam.Radius.ordinal()) && inputs.contains(ConeParam.AreaCrossSection.ordinal())) {
                solveViaTriangle(ConeParam.Height, ConeParam.AreaCrossSection, ConeParam.Radius);
                return true;
            } else if (inputs.contains(ConeParam.Radius.ordinal()) && inputs.contains(ConeParam.LateralHeight.ordinal())) {
                solveViaTriangle(ConeParam.Height, ConeParam.LateralHeight, ConeParam.Radius);
                return true;
            } else if (inputs.contains(ConeParam.Radius.ordinal()) && inputs.contains(ConeParam.AngleCrossSection.ordinal())) {
                solveViaTriangle(ConeParam.Height, ConeParam.AngleCrossSection, ConeParam.Radius);
                return true;
            } else if (inputs.contains(ConeParam.Radius.ordinal()) && inputs.contains(ConeParam.AngleApex.ordinal())) {
                solveViaTriangle(ConeParam.Height, ConeParam.AngleApex, ConeParam.Radius);
                return true;
            } else if (inputs.contains(ConeParam.LateralHeight.ordinal()) && inputs.contains(ConeParam.AngleCrossSection.ordinal())) {
                solveViaTriangle(ConeParam.Height, ConeParam.AngleCrossSection, ConeParam.LateralHeight);
                return true;
            } else if (inputs.contains(ConeParam.LateralHeight.ordinal()) && inputs.contains(ConeParam.AngleApex.ordinal())) {
                solveViaTriangle(ConeParam.Height, ConeParam.AngleApex, ConeParam.LateralHeight);
                return true;
            } else if (inputs.contains(ConeParam.LateralHeight.ordinal()) && inputs.contains(ConeParam.AreaCrossSection.ordinal())) {
                solveViaTriangle(ConeParam.Height, ConeParam.AreaCrossSection, ConeParam.LateralHeight);
                return true;
            }
        } else if (param == ConeParam.Volume) {
            // Base area with height is preferred over radius with height.
            if (inputs.contains(ConeParam.AreaBase.ordinal()) && inputs.contains(ConeParam.Height.ordinal())) {
                solveVolumeFromHeight(ConeParam.AreaBase);
                return true;
            } else if (inputs.contains(ConeParam.Radius.ordinal()) && inputs.contains(ConeParam.Height.ordinal())) {
                solveVolumeFromHeight(ConeParam.Radius);
                return true;
            }
        }

        return false;
    }

    /**
     * Builds the reference formula groups shown alongside a solution, in a fixed order: volume,
     * surface area, base area, lateral area and supplementary formulas. Only the base-area group
     * borrows from the circle solver.
     */
    @Override
    public ArrayList<ItemGroup> getExtraNodes() {
        ArrayList<ItemGroup> nodes = new ArrayList<>();

        ItemGroup group = new ItemGroup();
        group.setName(Translator.translate("Objętość"));
        FormattedRow formula = defaults.volumeFromBaseHeightFormula();
        group.addItem(new Item(formula));
        formula = defaults.volumeFromRadiusHeightFormula();
        group.addItem(new Item(formula));
        nodes.add(group);

        group = new ItemGroup();
        group.setName(Translator.translate("Pole powierzchni"));
        formula = defaults.totalAreaFormula();
        group.addItem(new Item(formula));
        formula = defaults.surfaceAreaFormula();
        group.addItem(new Item(formula));
        nodes.add(group);

        group = new ItemGroup();
        group.setName(Translator.translate("Pole podstawy"));
        // Clears any circle solver left from an earlier derivation. Its area formula is then
        // rewritten in terms of the circle solver's labels by resolveDependencies before it is
        // shown.
        initCache();
        formula = valueCache.getFormulas().area();
        resolveDependencies(formula, valueCache.getLabels());
        group.addItem(new Item(formula));
        nodes.add(group);

        group = new ItemGroup();
        group.setName(Translator.translate("Pole powierzchni bocznej"));
        formula = defaults.lateralAreaFromRadiusFormula();
        group.addItem(new Item(formula, 1));
        formula = defaults.plainEquation(ConeParam.Radius.ordinal());
        group.addItem(new Item(formula));
        formula = defaults.plainEquation(ConeParam.LateralHeight.ordinal());
        group.addItem(new Item(formula));
        nodes.add(group);

        group = new ItemGroup();
        group.setName(Translator.translate("Wzory uzupełniające"));
        formula = defaults.radiusFromVolumeFormula();
        group.addItem(new Item(formula));
        formula = defaults.heightFromVolumeFormula();
        group.addItem(new Item(formula));
        formula = defaults.lateralHeightFormula();
        group.addItem(new Item(formula));
        nodes.add(group);

        return nodes;
    }

    /**
     * Needs both the total and the lateral area, and does nothing otherwise. Like every solve
     * method here, it opens the cell with prepareCalculation, adds the formula rows and inputs,
     * stores the value, adds a result row, and closes with endUpdate.
     */
    public void solveAreaBase() {
        if (secondInput != null && areaLateral != null) {
            int targetId = ConeParam.AreaBase.ordinal();
            prepareCalculation(targetId);
            getCalculationNode(targetId).addNormalized(new Item(defaults.totalAreaFormula()));
            getCalculationNode(targetId).addNormalized(new Item(defaults.baseAreaFormula()));
            addFormulaInputs(targetId, new int[]{ConeParam.Area.ordinal(), ConeParam.AreaLateral.ordinal()});
            getCalculationNode(targetId).addNormalized(new Item(defaults.baseAreaFromTotal(secondInput, areaLateral)));

            // The lateral area is scaled by -1 and combined with the total through multiplyTerms.
            // Example: a total of 24π and a lateral area of 15π enter as 24π and −15π.
            areaBase = Expression2.multiplyTerms(secondInput, Expression2.product(areaLateral, new RationalExpr(-1)));
            getCalculationNode(targetId).addNormalized(new Item(defaults.resultRow(targetId, areaBase)));

            endUpdate(targetId);
        }
    }

    /**
     * Combines the base and lateral areas through multiplyTerms into the inherited secondInput.
     * Example: r = 3 and l = 5 supply 9π and 15π.
     */
    public void solveArea() {
        if (areaBase != null && areaLateral != null) {
            int targetId = ConeParam.Area.ordinal();
            prepareCalculation(targetId);
            getCalculationNode(targetId).addNormalized(new Item(defaults.totalAreaFormula()));
            addFormulaInputs(targetId, new int[]{ConeParam.AreaBase.ordinal(), ConeParam.AreaLateral.ordinal()});
            getCalculationNode(targetId).addNormalized(new Item(defaults.totalAreaFromParts(areaBase, areaLateral)));

            secondInput = Expression2.multiplyTerms(areaBase, areaLateral);
            getCalculationNode(targetId).addNormalized(new Item(defaults.resultRow(targetId, secondInput)));

            endUpdate(targetId);
        }
    }

    /**
     * The total area is built as π·r multiplied by the multiplyTerms combination of r and l.
     * Example: r = 3 and l = 5 give the factor 3π and the pair 3 and 5.
     */
    public void solveAreaFromRadiusLateral() {
        if (radius != null && lateralHeight != null) {
            int targetId = ConeParam.Area.ordinal();
            prepareCalculation(targetId);
            getCalculationNode(targetId).addNormalized(new Item(defaults.surfaceAreaFormula()));
            addFormulaInputs(targetId, new int[]{ConeParam.Radius.ordinal(), ConeParam.LateralHeight.ordinal()});
            getCalculationNode(targetId).addNormalized(new Item(defaults.surfaceAreaFormula(radius, lateralHeight)));

            secondInput = Expression2.product(Expression2.product(radius, new PiConstant()), Expression2.multiplyTerms(radius, lateralHeight));
            getCalculationNode(targetId).addNormalized(new Item(defaults.resultRow(targetId, secondInput)));
            endUpdate(targetId);
        }
    }

    /**
     * Has the same shape as solveAreaBase with the roles swapped. The base area is negated and
     * combined with the total to give the lateral area.
     */
    public void solveAreaLateral() {
        if (secondInput != null && areaBase != null) {
            int targetId = ConeParam.AreaLateral.ordinal();
            prepareCalculation(targetId);
            getCalculationNode(targetId).addNormalized(new Item(defaults.totalAreaFormula()));
            getCalculationNode(targetId).addNormalized(new Item(defaults.lateralAreaFromTotalFormula()));
            addFormulaInputs(targetId, new int[]{ConeParam.Area.ordinal(), ConeParam.AreaBase.ordinal()});
            getCalculationNode(targetId).addNormalized(new Item(defaults.lateralAreaFromTotal(secondInput, areaBase)));

            areaLateral = Expression2.product(areaBase, new RationalExpr(-1));
            areaLateral = Expression2.multiplyTerms(secondInput, areaLateral);
            getCalculationNode(targetId).addNormalized(new Item(defaults.resultRow(targetId, areaLateral)));
            endUpdate(targetId);
        }
    }

    /**
     * A = π·r·l. Example: r = 3 and l = 5 give 15π.
     */
    public void solveAreaLateralFromRadius() {
        if (radius != null && lateralHeight != null) {
            int targetId = ConeParam.AreaLateral.ordinal();
            prepareCalculation(targetId);
            getCalculationNode(targetId).addNormalized(new Item(defaults.lateralAreaFromRadiusFormula()));
            addFormulaInputs(targetId, new int[]{ConeParam.Radius.ordinal(), ConeParam.LateralHeight.ordinal()});
            getCalculationNode(targetId).addNormalized(new Item(defaults.lateralAreaFromRadius(radius, lateralHeight)));

            areaLateral = Expression2.product(Expression2.product(radius, new PiConstant()), lateralHeight);
            getCalculationNode(targetId).addNormalized(new Item(defaults.resultRow(targetId, areaLateral)));
            endUpdate(targetId);
        }
    }

    /**
     * Divides the total by π·r, then combines the quotient with −r through multiplyTerms. Example:
     * P = 24π and r = 3 give the parts 8 and −3.
     */
    public void solveLateralHeight() {
        if (radius != null && secondInput != null) {
            int targetId = ConeParam.LateralHeight.ordinal();
            prepareCalculation(targetId);
            getCalculationNode(targetId).addNormalized(new Item(defaults.surfaceAreaFormula()));
            getCalculationNode(targetId).addNormalized(new Item(defaults.lateralHeightFormula()));
            addFormulaInputs(targetId, new int[]{ConeParam.Area.ordinal(), ConeParam.Radius.ordinal()});
            getCalculationNode(targetId).addNormalized(new Item(defaults.lateralHeightFromArea(secondInput, radius)));

            Expression2 tmp = new Expression2(secondInput.clone(), Expression2.Operator.Division);
            tmp.addTerm(Expression2.product(radius, new PiConstant()));
            ((Expression2) tmp).reset();
            lateralHeight = Expression2.multiplyTerms(tmp, Expression2.product(radius, new RationalExpr(-1)));
            getCalculationNode(targetId).addNormalized(new Item(defaults.resultRow(targetId, lateralHeight)));
            endUpdate(targetId);
        }
    }

    /**
     * Solves V = base·h/3 for one unknown. The input is the radius, the height, or otherwise the
     * base area. Nothing happens unless both that input and the volume are known.
     */
    public void solveFromVolume(ConeParam targetParam, ConeParam inputParam) {
        Expression input;
        if (inputParam == ConeParam.Radius) {
            input = radius;
        } else if (inputParam == ConeParam.Height) {
            input = height;
        } else {
            input = areaBase;
        }
        if (input != null && volume != null) {
            int targetId = targetParam.ordinal();
            prepareCalculation(targetId);
            Expression2 result;
            // This branch reads the height field directly. canDerive only reaches it with Height
            // as the input, so that is the same value.
            if (targetParam == ConeParam.Radius) {
                getCalculationNode(targetId).addNormalized(new Item(defaults.volumeFromRadiusHeightFormula()));
                getCalculationNode(targetId).addNormalized(new Item(defaults.radiusFromVolumeFormula()));
                addFormulaInputs(targetId, new int[]{ConeParam.Volume.ordinal(), inputParam.ordinal()});
                getCalculationNode(targetId).addNormalized(new Item(defaults.radiusFromVolume(volume, input)));

                // The result is 3V over h·π, with Fraction(1, 2) as the third constructor
                // argument. Example: V = 12π and h = 4 give a quotient of 36π over 4π, which is 9.
                result = new Expression2(Expression2.product(volume, new RationalExpr(3)), Expression2.Operator.Division, new Fraction(1, 2));
                result.addTerm(Expression2.product(height, new PiConstant()));
                ((Expression2) result).reset();
            } else if (inputParam == ConeParam.Radius && targetParam == ConeParam.Height) {
                getCalculationNode(targetId).addNormalized(new Item(defaults.volumeFromRadiusHeightFormula()));
                getCalculationNode(targetId).addNormalized(new Item(defaults.heightFromVolumeFormula()));
                addFormulaInputs(targetId, new int[]{ConeParam.Volume.ordinal(), inputParam.ordinal()});
                getCalculationNode(targetId).addNormalized(new Item(defaults.heightFromVolume(volume, input)));

                // The radius passes through scaleTerm with Fraction(2) before being multiplied by
                // π, and 3V is divided by that product.
                result = new Expression2(Expression2.product(volume, new RationalExpr(3)), Expression2.Operator.Division);
                result.addTerm(Expression2.product(Expression2.scaleTerm(radius, new Fraction(2)), new PiConstant()));
                ((Expression2) result).reset();
            } else {
                // Covers both base area from volume and height, and height from volume and base
                // area, since each equals 3V divided by the other. Example: V = 12 with a base of
                // 9 gives a height of 4.
                getCalculationNode(targetId).addNormalized(new Item(defaults.volumeFromBaseHeightFormula()));
                getCalculationNode(targetId).addNormalized(new Item(defaults.plainBaseOrHeightEquation(targetId)));
                addFormulaInputs(targetId, new int[]{ConeParam.Volume.ordinal(), inputParam.ordinal()});
                getCalculationNode(targetId).addNormalized(new Item(defaults.equationForBaseOrHeight(targetId, volume, input)));

                result = new Expression2(Expression2.product(volume, new RationalExpr(3)), Expression2.Operator.Division);
                result.addTerm(input.clone());
                ((Expression2) result).reset();
            }
            // setCellValue routes the result to the target field without notifying listeners.
            setCellValue(targetId, result);
            getCalculationNode(targetId).addNormalized(new Item(defaults.resultRow(targetId, result)));
            endUpdate(targetId);
        }
    }

    /**
     * Solves πrl = Alat for whichever of r and l is asked, dividing by π times the other. Any
     * target other than Radius reads the radius as its input. Example: Alat = 15π and r = 3 give l
     * = 5.
     */
    public void solveFromLateral(ConeParam param) {
        ConeParam inputParam = param == ConeParam.Radius ? ConeParam.LateralHeight : ConeParam.Radius;
        Expression input = getCellValue(inputParam.ordinal());
        if (input != null && areaLateral != null) {
            int targetId = param.ordinal();
            prepareCalculation(targetId);
            getCalculationNode(targetId).addNormalized(new Item(defaults.lateralAreaFromRadiusFormula()));
            getCalculationNode(targetId).addNormalized(new Item(defaults.plainEquation(targetId)));
            addFormulaInputs(targetId, new int[]{ConeParam.AreaLateral.ordinal(), inputParam.ordinal()});
            getCalculationNode(targetId).addNormalized(new Item(defaults.equationFor(targetId, areaLateral, input)));

            Expression2 result = new Expression2(areaLateral.clone(), Expression2.Operator.Division);
            result.addTerm(Expression2.product(input, new PiConstant()));
            ((Expression2) result).reset();
            setCellValue(targetId, result);
            getCalculationNode(targetId).addNormalized(new Item(defaults.resultRow(targetId, result)));
            endUpdate(targetId);
        }
    }

    /**
     * Converts one base-circle quantity into another by entering the input into the circle solver
     * and copying out the target together with the circle's working. Nothing happens if the input
     * cell is null.
     */
    public void solveWithCache(ConeParam targetParam, ConeParam inputParam) {
        Expression inputValue = getCellValue(inputParam.ordinal());
        if (inputValue != null) {
            initCache();
            if (valueCache != null) {
                int targetId = targetParam.ordinal();
                CircleMode setProperty = null;
                CircleMode getProperty = null;
                // Any input or target other than AreaBase, PerimeterBase and Diameter is treated
                // as the radius.
                if (inputParam == ConeParam.AreaBase) {
                    setProperty = CircleMode.Area;
                } else if (inputParam == ConeParam.PerimeterBase) {
                    setProperty = CircleMode.Perimeter;
                } else if (inputParam == ConeParam.Diameter) {
                    setProperty = CircleMode.Diameter;
                } else {
                    setProperty = CircleMode.Radius;
                }
                if (targetParam == ConeParam.AreaBase) {
                    getProperty = CircleMode.Area;
                } else if (targetParam == ConeParam.PerimeterBase) {
                    getProperty = CircleMode.Perimeter;
                } else if (targetParam == ConeParam.Diameter) {
                    getProperty = CircleMode.Diameter;
                } else {
                    getProperty = CircleMode.Radius;
                }
                valueCache.setTarget(getProperty);
                valueCache.validateCell(setProperty.ordinal(), inputValue);
                // If the circle solver yields no value, the cone cell is left untouched and no
                // calculation is opened for it.
                if (valueCache.getCellValue(getProperty.ordinal()) != null) {
                    prepareCalculation(targetId);
                    getCalculationNode(targetId).addNormalized(valueCache.getStep(getProperty.ordinal(), 0));
                    addFormulaInputs(targetId, new int[]{inputParam.ordinal()});
                    setCellValue(targetId, valueCache.getCellValue(getProperty.ordinal()));
                    appendItemsAt(targetId, valueCache.getCalculationNode(getProperty.ordinal()), 0);
                    endUpdate(targetId);
                }
            }
        }
    }

    /**
     * Derives one cross-section quantity from two others through the triangle solver, using the
     * diameter in place of the radius for inputs and target alike.
     */
    public void solveViaTriangle(ConeParam targetParam, ConeParam firstParam, ConeParam secondParam) {
        // the cross-section triangle works with the diameter, so a radius is read through it
        ConeParam firstSource = firstParam == ConeParam.Radius ? ConeParam.Diameter : firstParam;
        ConeParam secondSource = secondParam == ConeParam.Radius ? ConeParam.Diameter : secondParam;
        Expression firstValue = getCellValue(firstSource.ordinal());
        Expression secondValue = getCellValue(secondSource.ordinal());
        // Does nothing unless both source values are known. With a radius input that means the
        // diameter must already be present, which onChanged arranges by deriving Diameter early in
        // each pass.
        if (firstValue != null && secondValue != null) {
            initTriangleSolver();
            if (triangleSolver != null) {
                int targetId = targetParam.ordinal();
                ConeParam targetSource = targetParam == ConeParam.Radius ? ConeParam.Diameter : targetParam;
                EquationKey firstKey = toTriangleParam(firstSource);
                EquationKey secondKey = toTriangleParam(secondSource);
                EquationKey targetKey = toTriangleParam(targetSource);
                // The first value is entered with autoSolve off and the second with it on, after
                // the target has been set.
                triangleSolver.setTarget(targetKey);
                triangleSolver.setAutoSolve(false);
                triangleSolver.validateCell(firstKey.ordinal(), firstValue);
                triangleSolver.setAutoSolve(true);
                triangleSolver.validateCell(secondKey.ordinal(), secondValue);
                if (triangleSolver.getCellValue(targetKey.ordinal()) != null) {
                    prepareCalculation(targetId);
                    getCalculationNode(targetId).addNormalized(triangleSolver.getStep(targetKey.ordinal(), 0));
                    addFormulaInputs(targetId, new int[]{firstParam.ordinal(), secondParam.ordinal()});
                    // The triangle returns a diameter, which is halved for a radius; for example,
                    // a SideA of 6 gives r = 3. Only this branch adds its own result row after the
                    // triangle's working.
                    if (targetParam == ConeParam.Radius) {
                        setCellValue(targetId, Expression2.product(triangleSolver.getCellValue(targetKey.ordinal()), new RationalExpr(1, 2)));
                        appendItemsAt(targetId, triangleSolver.getCalculationNode(targetKey.ordinal()), 0);
                        getCalculationNode(targetId).addNormalized(new Item(defaults.resultRow(targetId, getCellValue(targetId))));
                    } else {
                        setCellValue(targetId, triangleSolver.getCellValue(targetKey.ordinal()));
                        appendItemsAt(targetId, triangleSolver.getCalculationNode(targetKey.ordinal()), 0);
                    }
                    endUpdate(targetId);
                }
            }
        }
    }

    /**
     * On the first call, builds the circle solver with the cone's own step labels for radius,
     * diameter, base area and perimeter, so its working reads in the cone's terms. Later calls
     * only clear it.
     */
    private void initCache() {
        if (valueCache == null) {
            SolutionSteps steps = CircleFormulas2.formulaTable();
            steps.setLabel(CircleMode.Radius.ordinal(), cells.getStep(ConeParam.Radius.ordinal()));
            steps.setLabel(CircleMode.Diameter.ordinal(), cells.getStep(ConeParam.Diameter.ordinal()));
            steps.setLabel(CircleMode.Area.ordinal(), cells.getStep(ConeParam.AreaBase.ordinal()));
            steps.setLabel(CircleMode.Perimeter.ordinal(), cells.getStep(ConeParam.PerimeterBase.ordinal()));

            valueCache = new CircleSolver(steps);
        } else {
            valueCache.clear();
        }
    }

    /**
     * On the first call, builds the cross-section triangle with the cone's labels: base as
     * diameter, leg as lateral height, and height, area and both angles as their cone
     * counterparts. It also hands the formulas the radius cell's lines. Later calls only clear it.
     */
    private void initTriangleSolver() {
        if (triangleSolver == null) {
            SolutionSteps steps = IsoscelesTriangle.createSteps(EquationKey.Alpha, true);
            steps.setLabel(EquationKey.SideA.ordinal(), cells.getStep(ConeParam.Diameter.ordinal()));
            steps.setLabel(EquationKey.SideB.ordinal(), cells.getStep(ConeParam.LateralHeight.ordinal()));
            steps.setLabel(EquationKey.HeightA.ordinal(), cells.getStep(ConeParam.Height.ordinal()));
            steps.setLabel(EquationKey.Area.ordinal(), cells.getStep(ConeParam.AreaCrossSection.ordinal()));
            steps.setLabel(EquationKey.Alpha.ordinal(), cells.getStep(ConeParam.AngleApex.ordinal()));
            steps.setLabel(EquationKey.Beta.ordinal(), cells.getStep(ConeParam.AngleCrossSection.ordinal()));

            triangleSolver = new Figure(ShapeType.IsoscelesTriangle, steps);
            ((IsoscelesTriangle) triangleSolver.getFormulas()).setHNames(cells.getLines(ConeParam.Radius.ordinal()));
        } else {
            triangleSolver.clear();
        }
    }

    /**
     * Derives one angle from the other with a single triangle input. Nothing happens if the input
     * cell is null or the triangle yields no value.
     */
    public void solveTriangleAngle(ConeParam targetParam, ConeParam inputParam) {
        Expression inputValue = getCellValue(inputParam.ordinal());
        if (inputValue != null) {
            initTriangleSolver();
            if (triangleSolver != null) {
                int targetId = targetParam.ordinal();
                EquationKey setParam = toTriangleParam(inputParam);
                EquationKey getParam = toTriangleParam(targetParam);
                triangleSolver.setTarget(getParam);
                triangleSolver.validateCell(setParam.ordinal(), inputValue);
                if (triangleSolver.getCellValue(getParam.ordinal()) != null) {
                    prepareCalculation(targetId);
                    getCalculationNode(targetId).addNormalized(triangleSolver.getStep(getParam.ordinal(), 0));
                    addFormulaInputs(targetId, new int[]{inputParam.ordinal()});

                    setCellValue(targetId, triangleSolver.getCellValue(getParam.ordinal()));
                    appendItemsAt(targetId, triangleSolver.getCalculationNode(getParam.ordinal()), 0);
                    endUpdate(targetId);
                }
            }
        }
    }

    // Maps a cone parameter, by its ordinal, to the matching parameter of the cross-section triangle.
    private EquationKey toTriangleParam(ConeParam from) {
        // Compares raw ordinals rather than constants, so the mapping depends on ConeParam's
        // declaration order. Any ordinal not listed gives null.
        int fromId = from.ordinal();
        if (fromId == 2) {
            return EquationKey.SideA;
        } else if (fromId == 1) {
            return EquationKey.HeightA;
        } else if (fromId == 9) {
            return EquationKey.Area;
        } else if (fromId == 3) {
            return EquationKey.SideB;
        } else if (fromId == 11) {
            return EquationKey.Alpha;
        } else if (fromId == 10) {
            return EquationKey.Beta;
        }
        return null;
    }

    /**
     * V = base·h/3. With a radius, the radius is first passed through scaleTerm with Fraction(2)
     * and multiplied by π. Example: a base of 12 and a height of 5 give 20. Nothing happens unless
     * the height and the chosen input are known.
     */
    public void solveVolumeFromHeight(ConeParam inputParam) {
        Expression input = inputParam == ConeParam.Radius ? radius : areaBase;
        if (input != null && height != null) {
            int targetId = ConeParam.Volume.ordinal();
            prepareCalculation(targetId);
            if (inputParam == ConeParam.Radius) {
                getCalculationNode(targetId).addNormalized(new Item(defaults.volumeFromRadiusHeightFormula()));
                addFormulaInputs(targetId, new int[]{ConeParam.Height.ordinal(), inputParam.ordinal()});
                getCalculationNode(targetId).addNormalized(new Item(defaults.volumeFromRadiusHeight(input, height)));

                Expression tmp = Expression2.scaleTerm(input, new Fraction(2));
                tmp = Expression2.product(tmp, new PiConstant());
                volume = Expression2.product(tmp, Expression2.product(height, new RationalExpr(1, 3)));
            } else {
                getCalculationNode(targetId).addNormalized(new Item(defaults.volumeFromBaseHeightFormula()));
                addFormulaInputs(targetId, new int[]{ConeParam.Height.ordinal(), inputParam.ordinal()});
                getCalculationNode(targetId).addNormalized(new Item(defaults.volumeFromBaseHeight(input, height)));

                volume = Expression2.product(input, Expression2.product(height, new RationalExpr(1, 3)));
            }
            getCalculationNode(targetId).addNormalized(new Item(defaults.resultRow(targetId, volume)));
            endUpdate(targetId);
        }
    }

    /**
     * Reads through the getters. Area and PerimeterBase come from the inherited secondInput and
     * firstInput. An out-of-range id throws from values(), and an unmatched one returns null.
     */
    @Override
    public Expression getCellValue(int cellId) {
        ConeParam param = ConeParam.values()[cellId];
        if (param == ConeParam.Radius) {
            return getRadius();
        }
        if (param == ConeParam.AreaCrossSection) {
            return getAreaCrossSection();
        }
        if (param == ConeParam.Volume) {
            return getVolume();
        }
        if (param == ConeParam.LateralHeight) {
            return getLateralHeight();
        }
        if (param == ConeParam.Height) {
            return getHeight();
        }
        if (param == ConeParam.Diameter) {
            return getDiameter();
        }
        if (param == ConeParam.Area) {
            return getSecondInput();
        }
        if (param == ConeParam.AngleCrossSection) {
            return getAngleCrossSection();
        }
        if (param == ConeParam.AngleApex) {
            return getAngleApex();
        }
        if (param == ConeParam.AreaBase) {
            return getAreaBase();
        }
        if (param == ConeParam.AreaLateral) {
            return getAreaLateral();
        }
        if (param == ConeParam.PerimeterBase) {
            return getFirstInput();
        }
        return null;
    }

}
