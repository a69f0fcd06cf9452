/*
 * Models a triangular prism over an arbitrary triangle and fills in unknown quantities from the
 * ones the user enters, recording a worked solution for each derived row. Entries pass through
 * validateCell, which stores them through setters that call onValueChanged; onChanged then loops
 * over canDerive until a pass derives nothing new. Prism relations (volume, lateral and total
 * area, height, and a side from the lateral area) are computed here with Expression2 arithmetic
 * and TriangularFrustum formula rows. Relations inside the base triangle go to one shared Figure
 * solver, through toSolverSlot. The total area lives in the inherited secondInput, and checkCell
 * bounds each entry against the values already known.
 */
package app.triangle;

import app.core.FormattedRow;
import app.core.Report;
import app.core.SolutionSteps;
import app.core.TypedText;
import app.core.expr.Expression2;
import app.core.expr.Expression;
import app.core.expr.Item;
import app.core.expr.ItemGroup;
import app.core.expr.MathUtils;
import app.core.expr.Range;
import app.core.expr.RationalExpr;
import app.i18n.Translator;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;

/**
 * A triangular prism whose base is any triangle. Prism values (height, volume, areas) are derived
 * with direct formulas, and base-triangle values through a Figure. The total area is kept
 * in the inherited secondInput.
 */
public class UnregularPrism extends SolverBase {

    /**
     * Base-triangle solver shared by deriveFromTriangleElements and getExtraNodes. It stays null
     * until prepareSolver first runs; later calls reuse and clear the same instance instead of
     * building a new one.
     */
    private Figure solver;
    /**
     * Builds the generic, substituted and result formula rows that the compute and derive methods
     * add as steps. It is created once in the constructor over the same cells and labels as this
     * solver.
     */
    private TriangularFrustum formulas;

    /**
     * Static counterpart of getTitle that returns the same translated text, so the name is
     * available without an instance.
     */
    public static String displayName() {
        return Translator.translate("Graniastosłup trójkątny");
    }

    /**
     * Each quantity field holds null while the value is unknown, and the null checks in the
     * compute methods, checkCell and the max helpers rely on that. Fields are filled by the
     * setters, which notify, or by setCellValue and direct assignment in the compute methods,
     * which do not.
     */
    private Expression sideLengthA, sideLengthB, sideLengthC;
    private Expression height;
    private Expression volume;
    /**
     * Lateral area: the sum of the three rectangular side faces, as computeFaceArea builds it.
     */
    private Expression faceArea;
    /**
     * Base heights are indexed like the sides, so baseHeightA pairs with sideLengthA in the
     * base-area rules of canDerive and in toSolverSlot (HeightA with SideA).
     */
    private Expression baseHeightA, baseHeightB, baseHeightC;
    private Expression baseArea;
    /**
     * The angle setters flag these expressions with setAngle(true). setCellValue stores them
     * without calling setAngle.
     */
    private Expression baseAlpha, baseBeta, baseGamma;

    /**
     * Default setup: takes a fresh variable set and the label map from TriangularFrustum's static
     * factories and hands both to the two-argument constructor.
     */
    public UnregularPrism() {
        this(TriangularFrustum.createVariables(), TriangularFrustum.getLabels());
    }

    /**
     * Stores the given cells and labels in the inherited fields before creating formulas, because
     * the TriangularFrustum is built from those same references. The base-triangle solver is not
     * created here.
     */
    public UnregularPrism(SolutionSteps set, LinkedHashMap<Integer, String> labels) {
        this.cells = set;
        this.labels = labels;

        formulas = new TriangularFrustum(cells, this.labels);
    }


    /**
     * Returns the largest known base height, or 0 when none is known. baseHeightA, if known,
     * replaces the 0 start, and B and C can only raise the result. For example, with A null, B at
     * 2.4 and C at 4 the result is 4. checkCell calls this only after checking that at least one
     * base height is non-null, so the no-value fallback of 0 never becomes a divisor there.
     */
    private double maxBaseHeight() {
        double max = 0.0D;
        if (this.baseHeightA != null)
            max = this.baseHeightA.getValue();
        if (this.baseHeightB != null)
            max = Math.max(max, this.baseHeightB.getValue());

        if (this.baseHeightC != null)
            max = Math.max(max, this.baseHeightC.getValue());

        return max;
    }

    /**
     * Same scheme as maxBaseHeight, applied to the three sides. Sides 3, 4 and 5 give 5. With no
     * side known it returns 0, which checkCell avoids by first testing that some side is known.
     */
    private double maxSideLength() {
        double max = 0.0D;
        if (this.sideLengthA != null)
            max = this.sideLengthA.getValue();
        if (this.sideLengthB != null)
            max = Math.max(max, this.sideLengthB.getValue());

        if (this.sideLengthC != null)
            max = Math.max(max, this.sideLengthC.getValue());

        return max;
    }

    /**
     * Total area as twice the base area plus the lateral area: base area 6 and lateral area 36
     * give 48. When either input is null it returns at once and leaves the row's steps untouched.
     */
    public void computeArea() {
        if (this.baseArea == null || this.faceArea == null)
            return;

        int row = PrismParameter.Area.ordinal();

        // Each derivation clears the row's steps, adds the generic formula, records dependencies,
        // adds the formula with values substituted, and adds the result row before completeSteps
        // closes the row. The other compute methods keep the same order.
        clearSteps(row);

        getSteps(row).add(new Item(formulas.areaFromPartsDefault()));

        // Dependencies are the rows this value was built from, here the base area and the lateral
        // area.
        setDependencies(row, new int[] { PrismParameter.BaseArea.ordinal(), PrismParameter.FaceArea.ordinal() });


        getSteps(row).add(new Item(formulas.areaFromParts(baseArea, faceArea)));

        // Assigns secondInput directly instead of calling setSecondInput, so no onValueChanged is
        // raised for a derived total. Multiplying by the rational 2 and then summing builds an
        // expression tree rather than a plain number.
        secondInput = Expression2.product(baseArea, new RationalExpr(2L));
        secondInput = Expression2.sum(secondInput, faceArea);

        getSteps(row).add(new Item(formulas.resultFormula(PrismParameter.Area.ordinal(), secondInput)));

        completeSteps(row);
    }

    /**
     * Total-area route that needs no known lateral area: 2·base + a·h + b·h + c·h. Base area 6,
     * sides 3, 4 and 5, and height 3 give 12 + 9 + 12 + 15 = 48. canDerive tries this route before
     * computeArea, so when both are possible this one supplies the steps.
     */
    public void computeAreaFromSides() {
        if (this.baseArea == null || this.sideLengthA == null || this.sideLengthB == null || this.sideLengthC == null || this.height == null)
            return;

        int row = PrismParameter.Area.ordinal();

        clearSteps(row);
        getSteps(row).add(new Item(formulas.areaFormulaDefault()));

        setDependencies(row, new int[] { PrismParameter.BaseArea.ordinal(), PrismParameter.SideLengthA.ordinal(), PrismParameter.SideLengthB.ordinal(), PrismParameter.SideLengthC.ordinal(), PrismParameter.Height.ordinal() });

        getSteps(row).add(new Item(formulas.areaFormula(baseArea, sideLengthA, sideLengthB, sideLengthC, height)));

        Expression areaTerm = Expression2.product(baseArea, new RationalExpr(2L));
        // Each side is multiplied by the height separately, so the expression keeps three summed
        // products instead of the height times the perimeter. Expression2.sum takes the first term
        // plus an array of the rest.
        Expression sideSum = Expression2.sum(Expression2.product(sideLengthA, height), new Expression[] { Expression2.product(sideLengthB, height), Expression2.product(sideLengthC, height) });

        secondInput = Expression2.sum(areaTerm, sideSum);
        getSteps(row).add(new Item(formulas.resultFormula(PrismParameter.Area.ordinal(), secondInput)));

        completeSteps(row);
    }

    /**
     * Inverts the total-area relation: base = (area − lateral)·½. A total of 48 with lateral 36
     * gives 12·½ = 6. The subtraction is a sum with a negated term, and the halving uses
     * RationalExpr(1, 2), so the factor stays a fraction in the expression.
     */
    public void computeBaseArea() {
        if (this.secondInput == null || this.faceArea == null)
            return;

        int row = PrismParameter.BaseArea.ordinal();

        clearSteps(row);
        getSteps(row).add(new Item(formulas.baseAreaFormulaDefault()));

        setDependencies(row, new int[] { PrismParameter.Area.ordinal(), PrismParameter.FaceArea.ordinal() });

        getSteps(row).add(new Item(formulas.baseAreaFormula(this.secondInput, this.faceArea)));


        this.baseArea = Expression2.sum(this.secondInput, Expression2.negate(this.faceArea));
        this.baseArea = Expression2.product(this.baseArea, new RationalExpr(1L, 2L));

        getSteps(row).add(new Item(formulas.resultFormula(PrismParameter.BaseArea.ordinal(), this.baseArea)));

        completeSteps(row);
    }

    /**
     * Lateral area as the sum of the three side faces, a·h + b·h + c·h. Sides 3, 4 and 5 with
     * height 3 give 9 + 12 + 15 = 36. If any of the four inputs is null the row is left untouched.
     */
    public void computeFaceArea() {
        if (this.sideLengthA == null || this.sideLengthB == null || this.sideLengthC == null || this.height == null) {
            return;
        }
        int row = PrismParameter.FaceArea.ordinal();

        clearSteps(row);

        getSteps(row).add(new Item(formulas.faceAreaFromSidesDefault()));

        setDependencies(row, new int[] { PrismParameter.SideLengthA.ordinal(), PrismParameter.SideLengthB.ordinal(), PrismParameter.SideLengthC.ordinal(), PrismParameter.Height.ordinal() });

        getSteps(row).add(new Item(formulas.faceAreaFromSides(sideLengthA, sideLengthB, sideLengthC, height)));


        Expression s1 = Expression2.product(sideLengthA, height);
        Expression s2 = Expression2.product(sideLengthB, height);
        Expression s3 = Expression2.product(sideLengthC, height);

        this.faceArea = Expression2.sum(s1, new Expression[] { s2, s3 });

        getSteps(row).add(new Item(formulas.resultFormula(PrismParameter.FaceArea.ordinal(), this.faceArea)));

        completeSteps(row);
    }

    /**
     * Lateral area from the total, area + (−2)·base, which is the area minus both bases. A total
     * of 48 with base 6 gives 48 − 12 = 36. The subtraction is written as adding a product with
     * RationalExpr(−2).
     */
    public void computeFaceAreaFromArea() {
        if (this.secondInput == null || this.baseArea == null) {
            return;
        }
        int row = PrismParameter.FaceArea.ordinal();

        clearSteps(row);

        getSteps(row).add(new Item(formulas.faceAreaFromAreaDefault()));

        setDependencies(row, new int[] { PrismParameter.Area.ordinal(), PrismParameter.BaseArea.ordinal() });

        getSteps(row).add(new Item(formulas.faceAreaFromArea(this.secondInput, this.baseArea)));


        this.faceArea = Expression2.sum(this.secondInput, Expression2.product(this.baseArea, new RationalExpr(-2L)));
        getSteps(row).add(new Item(formulas.resultFormula(PrismParameter.FaceArea.ordinal(), this.faceArea)));

        completeSteps(row);
    }

    /**
     * Height from the total area: (area − 2·base) / (a + b + c), which is the lateral area divided
     * by the base perimeter. A total of 48, base 6 and sides 3, 4 and 5 give (48 − 12) / 12 = 3.
     * All five inputs must be non-null.
     */
    public void computeHeight() {
        if (this.baseArea == null || this.sideLengthA == null || this.sideLengthB == null || this.sideLengthC == null || this.secondInput == null) {
            return;
        }

        int row = PrismParameter.Height.ordinal();

        clearSteps(row);

        getSteps(row).add(new Item(formulas.heightFromAreaDefault()));

        setDependencies(row, new int[] { PrismParameter.Area.ordinal(), PrismParameter.BaseArea.ordinal(), PrismParameter.SideLengthA.ordinal(), PrismParameter.SideLengthB.ordinal(), PrismParameter.SideLengthC.ordinal() });

        getSteps(row).add(new Item(formulas.heightFromArea(this.secondInput, this.baseArea, this.sideLengthA, this.sideLengthB, this.sideLengthC)));

        Expression numerator = Expression2.sum(this.secondInput, Expression2.product(this.baseArea, new RationalExpr(-2L)));

        Expression denominator = Expression2.sum(this.sideLengthA, this.sideLengthB, this.sideLengthC);

        // The quotient is an Expression2 with the Division operator; the denominator is appended
        // with addTerm and reset() is called after that. The value is stored with setCellValue,
        // which writes the height field without raising onValueChanged.
        Expression2 result = new Expression2(numerator, Expression2.Operator.Division);
        result.addTerm(denominator);
        result.reset();

        setCellValue(row, result);

        getSteps(row).add(new Item(formulas.resultFormula(PrismParameter.Height.ordinal(), result)));

        completeSteps(row);
    }

    /**
     * Height from the lateral area alone: lateral / (a + b + c). Lateral 36 with sides 3, 4 and 5
     * gives 36 / 12 = 3. canDerive prefers deriveFromVolume for the height when volume and base
     * area are both known.
     */
    public void computeHeightFromFaceArea() {
        if (this.sideLengthA == null || this.sideLengthB == null || this.sideLengthC == null || this.faceArea == null) {
            return;
        }
        int row = PrismParameter.Height.ordinal();

        clearSteps(row);

        getSteps(row).add(new Item(formulas.heightFromFaceAreaDefault()));

        setDependencies(row, new int[] { PrismParameter.SideLengthA.ordinal(), PrismParameter.SideLengthB.ordinal(), PrismParameter.SideLengthC.ordinal(), PrismParameter.FaceArea.ordinal() });

        getSteps(row).add(new Item(formulas.heightFromFaceArea(this.faceArea, this.sideLengthA, this.sideLengthB, this.sideLengthC)));


        Expression numerator = this.faceArea.clone();
        Expression denominator = Expression2.sum(this.sideLengthA, this.sideLengthB, this.sideLengthC);

        Expression2 result = new Expression2(numerator, Expression2.Operator.Division);
        result.addTerm(denominator);
        result.reset();

        setCellValue(row, result);


        getSteps(row).add(new Item(formulas.resultFormula(PrismParameter.Height.ordinal(), result)));

        completeSteps(row);
    }

    /**
     * Volume as base area times height: base area 6 and height 3 give 18. The product goes
     * straight into the volume field, again with no change notification.
     */
    public void computeVolume() {
        if (this.baseArea == null || this.height == null) {
            return;
        }

        int row = PrismParameter.Volume.ordinal();

        clearSteps(row);

        getSteps(row).add(new Item(formulas.volumeFormulaDefault()));

        setDependencies(row, new int[] { PrismParameter.BaseArea.ordinal(), PrismParameter.Height.ordinal() });

        getSteps(row).add(new Item(formulas.volumeFormula(this.baseArea, this.height)));


        Expression result = Expression2.product(this.baseArea, this.height);
        this.volume = result;

        getSteps(row).add(new Item(formulas.resultFormula(PrismParameter.Volume.ordinal(), result)));

        completeSteps(row);
    }

    public Expression getBaseAlpha() {
        return this.baseAlpha;
    }

    public Expression getBaseArea() {
        return this.baseArea;
    }

    public Expression getBaseBeta() {
        return this.baseBeta;
    }

    public Expression getBaseGamma() {
        return this.baseGamma;
    }

    public Expression getBaseHeightA() {
        return this.baseHeightA;
    }

    public Expression getBaseHeightB() {
        return this.baseHeightB;
    }

    public Expression getBaseHeightC() {
        return this.baseHeightC;
    }

    public Expression getFaceArea() {
        return this.faceArea;
    }

    public Expression getHeight() {
        return this.height;
    }

    public Expression getSideLengthA() {
        return this.sideLengthA;
    }

    public Expression getSideLengthB() {
        return this.sideLengthB;
    }

    public Expression getSideLengthC() {
        return this.sideLengthC;
    }

    public Expression getVolume() {
        return this.volume;
    }

    /**
     * Checks a user entry and then stores it. recalculateCell runs first, then evaluateCell. If
     * the report carries an error, the report is returned and nothing is stored. Otherwise the
     * entry goes through the matching setter, so onValueChanged fires, and the method returns null
     * instead of a report.
     */
    @Override
    public Report validateCell(int row, Expression expression) {
        // The row is turned into a PrismParameter through values(), so a row index outside the
        // enum throws ArrayIndexOutOfBoundsException before any check runs.
        PrismParameter value = PrismParameter.values()[row];
        recalculateCell(row);

        Report report = evaluateCell(row, expression);
        if (report.hasError())
            return report;

        switch (value) {
            case SideLengthA:
                setSideLengthA(expression);
                break;
            case SideLengthB:
                setSideLengthB(expression);
                break;
            case SideLengthC:
                setSideLengthC(expression);
                break;
            case Height:
                setHeight(expression);
                break;
            // The Area row has no field of its own. It is routed to setSecondInput, which stores
            // it in the inherited secondInput.
            case Area:
                setSecondInput(expression);
                break;
            case Volume:
                setVolume(expression);
                break;
            case FaceArea:
                setFaceArea(expression);
                break;
            case BaseHeightA:
                setBaseHeightA(expression);
                break;
            case BaseHeightB:
                setBaseHeightB(expression);
                break;
            case BaseHeightC:
                setBaseHeightC(expression);
                break;
            case BaseArea:
                setBaseArea(expression);
                break;
            case BaseAlpha:
                setBaseAlpha(expression);
                break;
            case BaseBeta:
                setBaseBeta(expression);
                break;
            case BaseGamma:
                setBaseGamma(expression);
                break;
        }


        return null;
    }

    /**
     * Marks a non-null angle with setAngle(true) before onValueChanged runs, so the expression
     * already carries the flag when it is passed on. Passing null clears the angle and still
     * reports the change together with the previous value.
     */
    public void setBaseAlpha(Expression baseAlpha) {
        Expression old = this.baseAlpha;
        this.baseAlpha = baseAlpha;

        if (this.baseAlpha != null)
            this.baseAlpha.setAngle(true);
        onValueChanged(PrismParameter.BaseAlpha.ordinal(), this.baseAlpha, old);
    }

    /**
     * Stores the base area and reports the change under the BaseArea row together with the old
     * value. The other plain setters keep the same order: capture the old value, assign, notify.
     */
    public void setBaseArea(Expression baseArea) {
        Expression old = this.baseArea;
        this.baseArea = baseArea;

        onValueChanged(PrismParameter.BaseArea.ordinal(), this.baseArea, old);
    }

    public void setBaseBeta(Expression baseBeta) {
        Expression old = this.baseBeta;
        this.baseBeta = baseBeta;

        if (this.baseBeta != null)
            this.baseBeta.setAngle(true);
        onValueChanged(PrismParameter.BaseBeta.ordinal(), this.baseBeta, old);
    }

    public void setBaseGamma(Expression baseGamma) {
        Expression old = this.baseGamma;
        this.baseGamma = baseGamma;

        if (this.baseGamma != null)
            this.baseGamma.setAngle(true);
        onValueChanged(PrismParameter.BaseGamma.ordinal(), this.baseGamma, old);
    }

    /**
     * Captures the previous total before super.setSecondInput overwrites it, then reports the
     * change under the Area row. The base class stores the value, and this class ties it to that
     * row.
     */
    @Override
    public void setSecondInput(Expression value) {
        Expression old = this.secondInput;
        super.setSecondInput(value);

        onValueChanged(PrismParameter.Area.ordinal(), this.secondInput, old);
    }

    /**
     * Sets every quantity field declared here to null, then lets the base class clear its own
     * state. secondInput is not nulled in this method, and the cached solver and formulas are
     * kept.
     */
    @Override
    public void clear() {

        this.sideLengthA = null;
        this.sideLengthB = null;
        this.sideLengthC = null;

        this.height = null;

        this.volume = null;

        this.faceArea = null;


        this.baseHeightA = null;
        this.baseHeightB = null;
        this.baseHeightC = null;

        this.baseArea = null;

        this.baseAlpha = null;
        this.baseBeta = null;
        this.baseGamma = null;

        super.clear();
    }

    // Narrows the allowed range of the entered value using the values already known.
    @Override
    protected Report checkCell(int row, Expression value) {
        // Each case bounds the entry from the values already known, excluding the row being
        // checked. Base-triangle rows are also checked by a fresh local Figure. That local
        // variable shadows the cached solver field, so validation never disturbs the solver used
        // for derivation.
        PrismParameter currentElement = PrismParameter.values()[row];
        // The report starts with the row's hints from cells. A null entry returns it as it is,
        // with no bounds checked.
        Report report = new Report(row, this.cells.getHints(row));

        if (value == null)
            return report;

        Range range = new Range(value.getValue());
        // Here min is the lowest value allowed and max the highest, so both start unbounded.
        range.setMin(-Double.MAX_VALUE);
        range.setMax(Double.MAX_VALUE);

        // The range holds the entry's numeric value. A NaN or infinite value gets an error message
        // and returns here, before any bound is computed.
        if (Double.isNaN(range.getValue()) || Double.isInfinite(range.getValue())) {
            report.addMessage(new TypedText(TypedText.Status.Error, Translator.translate("Niepoprawna wartość")));
            return report;
        }

        // A zero or negative entry gets a recorded lower bound of 0 for checkBounds to compare
        // against. Positive entries keep the unbounded minimum unless a case below raises it.
        if (range.getValue() <= 0.0D) {
            range.setMin(0.0D);
            range.setHasMin(true);
        }

        // The prism rules below only lower max or raise min: setMax runs only when max is still at
        // least the new cap, and setMin only when min is at most the new floor. A bound is also
        // recorded only when the entry reaches it, so an entry inside the limits leaves that side
        // of the range as it was.
        switch (currentElement) {
            case SideLengthA:
                if (this.baseArea != null || this.sideLengthB != null || this.sideLengthC != null || this.baseHeightA != null || this.baseHeightB != null || this.baseHeightC != null || this.baseAlpha != null || this.baseBeta != null || this.baseGamma != null) {
                    Figure solver = new Figure(ShapeType.Triangle);
                    solver.setCellValue(toSolverSlot(PrismParameter.SideLengthB).ordinal(), this.sideLengthB);
                    solver.setCellValue(toSolverSlot(PrismParameter.SideLengthC).ordinal(), this.sideLengthC);
                    solver.setCellValue(toSolverSlot(PrismParameter.BaseHeightA).ordinal(), this.baseHeightA);
                    solver.setCellValue(toSolverSlot(PrismParameter.BaseHeightB).ordinal(), this.baseHeightB);
                    solver.setCellValue(toSolverSlot(PrismParameter.BaseHeightC).ordinal(), this.baseHeightC);
                    solver.setCellValue(toSolverSlot(PrismParameter.BaseArea).ordinal(), this.baseArea);
                    solver.setCellValue(toSolverSlot(PrismParameter.BaseAlpha).ordinal(), this.baseAlpha);
                    solver.setCellValue(toSolverSlot(PrismParameter.BaseBeta).ordinal(), this.baseBeta);
                    solver.setCellValue(toSolverSlot(PrismParameter.BaseGamma).ordinal(), this.baseGamma);

                    // limitRange receives the target slot, the entry and the shared range, so the
                    // triangle bounds land in the same range that the lateral-area cap below may
                    // tighten further.
                    solver.limitRange(toSolverSlot(currentElement).ordinal(), value, range);
                }

                // Any side is shorter than half the perimeter (triangle inequality), and the
                // perimeter equals lateral area / height, which gives the cap lateral /
                // (2·height). With lateral 36 and height 3 the cap is 6: entering 7 sets max to 6,
                // while entering 5 leaves max unchanged.
                if (this.faceArea != null && this.height != null) {
                    double val = this.faceArea.getValue() / (this.height.getValue() * 2.0D);
                    if (MathUtils.isGreaterOrApproxEqual(range.getValue(), val) && MathUtils.isGreaterOrApproxEqual(range.getMax(), val)) {
                        range.setMax(val);
                        range.setHasMax(true);
                    }
                }
                break;
            // Same checks as for side a, with side a given to the Figure and side b left out.
            case SideLengthB:
                if (this.baseArea != null || this.sideLengthA != null || this.sideLengthC != null || this.baseHeightA != null || this.baseHeightB != null || this.baseHeightC != null || this.baseAlpha != null || this.baseBeta != null || this.baseGamma != null) {
                    Figure solver = new Figure(ShapeType.Triangle);
                    solver.setCellValue(toSolverSlot(PrismParameter.SideLengthA).ordinal(), this.sideLengthA);
                    solver.setCellValue(toSolverSlot(PrismParameter.SideLengthC).ordinal(), this.sideLengthC);
                    solver.setCellValue(toSolverSlot(PrismParameter.BaseHeightA).ordinal(), this.baseHeightA);
                    solver.setCellValue(toSolverSlot(PrismParameter.BaseHeightB).ordinal(), this.baseHeightB);
                    solver.setCellValue(toSolverSlot(PrismParameter.BaseHeightC).ordinal(), this.baseHeightC);
                    solver.setCellValue(toSolverSlot(PrismParameter.BaseArea).ordinal(), this.baseArea);
                    solver.setCellValue(toSolverSlot(PrismParameter.BaseAlpha).ordinal(), this.baseAlpha);
                    solver.setCellValue(toSolverSlot(PrismParameter.BaseBeta).ordinal(), this.baseBeta);
                    solver.setCellValue(toSolverSlot(PrismParameter.BaseGamma).ordinal(), this.baseGamma);

                    solver.limitRange(toSolverSlot(currentElement).ordinal(), value, range);
                }

                if (this.faceArea != null && this.height != null) {
                    double val = this.faceArea.getValue() / (this.height.getValue() * 2.0D);
                    if (MathUtils.isGreaterOrApproxEqual(range.getValue(), val) && MathUtils.isGreaterOrApproxEqual(range.getMax(), val)) {
                        range.setMax(val);
                        range.setHasMax(true);
                    }
                }
                break;
            // Same checks as for side a, with side c left out of the Figure.
            case SideLengthC:
                if (this.baseArea != null || this.sideLengthA != null || this.sideLengthB != null || this.baseHeightA != null || this.baseHeightB != null || this.baseHeightC != null || this.baseAlpha != null || this.baseBeta != null || this.baseGamma != null) {
                    Figure solver = new Figure(ShapeType.Triangle);
                    solver.setCellValue(toSolverSlot(PrismParameter.SideLengthA).ordinal(), this.sideLengthA);
                    solver.setCellValue(toSolverSlot(PrismParameter.SideLengthB).ordinal(), this.sideLengthB);
                    solver.setCellValue(toSolverSlot(PrismParameter.BaseHeightA).ordinal(), this.baseHeightA);
                    solver.setCellValue(toSolverSlot(PrismParameter.BaseHeightB).ordinal(), this.baseHeightB);
                    solver.setCellValue(toSolverSlot(PrismParameter.BaseHeightC).ordinal(), this.baseHeightC);
                    solver.setCellValue(toSolverSlot(PrismParameter.BaseArea).ordinal(), this.baseArea);
                    solver.setCellValue(toSolverSlot(PrismParameter.BaseAlpha).ordinal(), this.baseAlpha);
                    solver.setCellValue(toSolverSlot(PrismParameter.BaseBeta).ordinal(), this.baseBeta);
                    solver.setCellValue(toSolverSlot(PrismParameter.BaseGamma).ordinal(), this.baseGamma);

                    solver.limitRange(toSolverSlot(currentElement).ordinal(), value, range);
                }

                if (this.faceArea != null && this.height != null) {
                    double val = this.faceArea.getValue() / (this.height.getValue() * 2.0D);
                    if (MathUtils.isGreaterOrApproxEqual(range.getValue(), val) && MathUtils.isGreaterOrApproxEqual(range.getMax(), val)) {
                        range.setMax(val);
                        range.setHasMax(true);
                    }
                }
                break;
            // The height is capped at lateral / (2·longest known side): the perimeter exceeds
            // twice any side, and height = lateral / perimeter. Lateral 36 with longest side 5
            // gives a cap of 3.6, so entering 4 sets max to 3.6. Because of the break, known sides
            // take precedence, and the base-height rule runs only when no side is known.
            case Height:
                if (this.faceArea != null && (this.sideLengthA != null || this.sideLengthB != null || this.sideLengthC != null)) {
                    double val = this.faceArea.getValue() / (maxSideLength() * 2.0D);
                    if (MathUtils.isGreaterOrApproxEqual(range.getValue(), val) && MathUtils.isGreaterOrApproxEqual(range.getMax(), val)) {
                        range.setMax(val);
                        range.setHasMax(true);
                    }
                    break;
                }
                // An altitude is no longer than the sides next to it, so the perimeter also
                // exceeds twice any base height. lateral / (2·largest base height) therefore works
                // as a cap in the same way.
                if (this.faceArea != null && (this.baseHeightA != null || this.baseHeightB != null || this.baseHeightC != null)) {
                    double val = this.faceArea.getValue() / (maxBaseHeight() * 2.0D);
                    if (MathUtils.isGreaterOrApproxEqual(range.getValue(), val) && MathUtils.isGreaterOrApproxEqual(range.getMax(), val)) {
                        range.setMax(val);
                        range.setHasMax(true);
                    }
                }
                break;
            // The total area is at least twice the base area, so that value becomes a floor. With
            // base area 6, an entry of 10 sets min to 12.
            case Area:
                if (this.baseArea != null) {
                    double val = this.baseArea.getValue() * 2.0D;
                    if (MathUtils.isLessOrEqual(range.getValue(), val) && MathUtils.isLessOrEqual(range.getMin(), val)) {
                        range.setMin(val);
                        range.setHasMin(true);
                    }
                }

                // The lateral area is also a floor for the total, and this rule can only raise min
                // further, for example from 12 to a lateral area of 36. Its break skips the
                // height-based floors below.
                if (this.faceArea != null) {
                    double val = this.faceArea.getValue();
                    if (MathUtils.isLessOrEqual(range.getValue(), val) && MathUtils.isLessOrEqual(range.getMin(), val)) {
                        range.setMin(val);
                        range.setHasMin(true);
                    }
                    break;
                }
                // Without a known lateral area, the total is bounded below by 2·height·longest
                // side, since the lateral area alone exceeds that. Height 3 and longest side 5
                // give 30.
                if (this.height != null && (this.sideLengthA != null || this.sideLengthB != null || this.sideLengthC != null)) {
                    double val = this.height.getValue() * 2.0D * maxSideLength();
                    if (MathUtils.isLessOrEqual(range.getValue(), val) && MathUtils.isLessOrEqual(range.getMin(), val)) {
                        range.setMin(val);
                        range.setHasMin(true);
                    }
                    break;
                }
                // Fallback when only base heights are known: the largest base height takes the
                // place of the longest side.
                if (this.height != null && (this.baseHeightA != null || this.baseHeightB != null || this.baseHeightC != null)) {
                    double val = this.height.getValue() * 2.0D * maxBaseHeight();
                    if (MathUtils.isLessOrEqual(range.getValue(), val) && MathUtils.isLessOrEqual(range.getMin(), val)) {
                        range.setMin(val);
                        range.setHasMin(true);
                    }
                }
                break;
            // The lateral area cannot exceed the total area, so a known total becomes the cap.
            case FaceArea:
                if (this.secondInput != null) {
                    double val = this.secondInput.getValue();
                    if (MathUtils.isGreaterOrApproxEqual(range.getValue(), val) && MathUtils.isGreaterOrApproxEqual(range.getMax(), val)) {
                        range.setMax(val);
                        range.setHasMax(true);
                    }
                }

                // Floor of 2·height·longest side, the same quantity used for the total area.
                // Height 3 and longest side 5 turn an entry of 25 into min 30. The break skips the
                // base-height variant.
                if (this.height != null && (this.sideLengthA != null || this.sideLengthB != null || this.sideLengthC != null)) {
                    double val = this.height.getValue() * 2.0D * maxSideLength();
                    if (MathUtils.isLessOrEqual(range.getValue(), val) && MathUtils.isLessOrEqual(range.getMin(), val)) {
                        range.setMin(val);
                        range.setHasMin(true);
                    }
                    break;
                }
                if (this.height != null && (this.baseHeightA != null || this.baseHeightB != null || this.baseHeightC != null)) {
                    double val = this.height.getValue() * 2.0D * maxBaseHeight();
                    if (MathUtils.isLessOrEqual(range.getValue(), val) && MathUtils.isLessOrEqual(range.getMin(), val)) {
                        range.setMin(val);
                        range.setHasMin(true);
                    }
                }
                break;
            // Base heights get the triangle bounds from the Figure and the same lateral /
            // (2·height) cap as the sides, since an altitude is no longer than the sides next to
            // it.
            case BaseHeightA:
                if (this.baseArea != null || this.sideLengthA != null || this.sideLengthB != null || this.sideLengthC != null || this.baseHeightB != null || this.baseHeightC != null || this.baseAlpha != null || this.baseBeta != null || this.baseGamma != null) {
                    Figure solver = new Figure(ShapeType.Triangle);
                    solver.setCellValue(toSolverSlot(PrismParameter.SideLengthA).ordinal(), this.sideLengthA);
                    solver.setCellValue(toSolverSlot(PrismParameter.SideLengthB).ordinal(), this.sideLengthB);
                    solver.setCellValue(toSolverSlot(PrismParameter.SideLengthC).ordinal(), this.sideLengthC);
                    solver.setCellValue(toSolverSlot(PrismParameter.BaseHeightB).ordinal(), this.baseHeightB);
                    solver.setCellValue(toSolverSlot(PrismParameter.BaseHeightC).ordinal(), this.baseHeightC);
                    solver.setCellValue(toSolverSlot(PrismParameter.BaseArea).ordinal(), this.baseArea);
                    solver.setCellValue(toSolverSlot(PrismParameter.BaseAlpha).ordinal(), this.baseAlpha);
                    solver.setCellValue(toSolverSlot(PrismParameter.BaseBeta).ordinal(), this.baseBeta);
                    solver.setCellValue(toSolverSlot(PrismParameter.BaseGamma).ordinal(), this.baseGamma);

                    solver.limitRange(toSolverSlot(currentElement).ordinal(), value, range);
                }

                if (this.faceArea != null && this.height != null) {
                    double val = this.faceArea.getValue() / (this.height.getValue() * 2.0D);
                    if (MathUtils.isGreaterOrApproxEqual(range.getValue(), val) && MathUtils.isGreaterOrApproxEqual(range.getMax(), val)) {
                        range.setMax(val);
                        range.setHasMax(true);
                    }
                }
                break;
            // Same checks as for base height a, with base height b left out of the Figure.
            case BaseHeightB:
                if (this.baseArea != null || this.sideLengthA != null || this.sideLengthB != null || this.sideLengthC != null || this.baseHeightA != null || this.baseHeightC != null || this.baseAlpha != null || this.baseBeta != null || this.baseGamma != null) {
                    Figure solver = new Figure(ShapeType.Triangle);
                    solver.setCellValue(toSolverSlot(PrismParameter.SideLengthA).ordinal(), this.sideLengthA);
                    solver.setCellValue(toSolverSlot(PrismParameter.SideLengthB).ordinal(), this.sideLengthB);
                    solver.setCellValue(toSolverSlot(PrismParameter.SideLengthC).ordinal(), this.sideLengthC);
                    solver.setCellValue(toSolverSlot(PrismParameter.BaseHeightA).ordinal(), this.baseHeightA);
                    solver.setCellValue(toSolverSlot(PrismParameter.BaseHeightC).ordinal(), this.baseHeightC);
                    solver.setCellValue(toSolverSlot(PrismParameter.BaseArea).ordinal(), this.baseArea);
                    solver.setCellValue(toSolverSlot(PrismParameter.BaseAlpha).ordinal(), this.baseAlpha);
                    solver.setCellValue(toSolverSlot(PrismParameter.BaseBeta).ordinal(), this.baseBeta);
                    solver.setCellValue(toSolverSlot(PrismParameter.BaseGamma).ordinal(), this.baseGamma);

                    solver.limitRange(toSolverSlot(currentElement).ordinal(), value, range);
                }

                if (this.faceArea != null && this.height != null) {
                    double val = this.faceArea.getValue() / (this.height.getValue() * 2.0D);
                    if (MathUtils.isGreaterOrApproxEqual(range.getValue(), val) && MathUtils.isGreaterOrApproxEqual(range.getMax(), val)) {
                        range.setMax(val);
                        range.setHasMax(true);
                    }
                }
                break;
            // Same checks as for base height a, with base height c left out of the Figure.
            case BaseHeightC:
                if (this.baseArea != null || this.sideLengthA != null || this.sideLengthB != null || this.sideLengthC != null || this.baseHeightA != null || this.baseHeightB != null || this.baseAlpha != null || this.baseBeta != null || this.baseGamma != null) {
                    Figure solver = new Figure(ShapeType.Triangle);
                    solver.setCellValue(toSolverSlot(PrismParameter.SideLengthA).ordinal(), this.sideLengthA);
                    solver.setCellValue(toSolverSlot(PrismParameter.SideLengthB).ordinal(), this.sideLengthB);
                    solver.setCellValue(toSolverSlot(PrismParameter.SideLengthC).ordinal(), this.sideLengthC);
                    solver.setCellValue(toSolverSlot(PrismParameter.BaseHeightA).ordinal(), this.baseHeightA);
                    solver.setCellValue(toSolverSlot(PrismParameter.BaseHeightB).ordinal(), this.baseHeightB);
                    solver.setCellValue(toSolverSlot(PrismParameter.BaseArea).ordinal(), this.baseArea);
                    solver.setCellValue(toSolverSlot(PrismParameter.BaseAlpha).ordinal(), this.baseAlpha);
                    solver.setCellValue(toSolverSlot(PrismParameter.BaseBeta).ordinal(), this.baseBeta);
                    solver.setCellValue(toSolverSlot(PrismParameter.BaseGamma).ordinal(), this.baseGamma);

                    solver.limitRange(toSolverSlot(currentElement).ordinal(), value, range);
                }

                if (this.faceArea != null && this.height != null) {
                    double val = this.faceArea.getValue() / (this.height.getValue() * 2.0D);
                    if (MathUtils.isGreaterOrApproxEqual(range.getValue(), val) && MathUtils.isGreaterOrApproxEqual(range.getMax(), val)) {
                        range.setMax(val);
                        range.setHasMax(true);
                    }
                }
                break;
            // The base area is bounded by the Figure when any other base value is known. It is
            // then capped at half the total area, because the total is twice the base plus a
            // lateral area; a total of 48 gives a cap of 24.
            case BaseArea:
                if (this.sideLengthA != null || this.sideLengthB != null || this.sideLengthC != null || this.baseHeightA != null || this.baseHeightB != null || this.baseHeightC != null || this.baseAlpha != null || this.baseBeta != null || this.baseGamma != null) {
                    Figure solver = new Figure(ShapeType.Triangle);
                    solver.setCellValue(toSolverSlot(PrismParameter.SideLengthA).ordinal(), this.sideLengthA);
                    solver.setCellValue(toSolverSlot(PrismParameter.SideLengthB).ordinal(), this.sideLengthB);
                    solver.setCellValue(toSolverSlot(PrismParameter.SideLengthC).ordinal(), this.sideLengthC);
                    solver.setCellValue(toSolverSlot(PrismParameter.BaseHeightA).ordinal(), this.baseHeightA);
                    solver.setCellValue(toSolverSlot(PrismParameter.BaseHeightB).ordinal(), this.baseHeightB);
                    solver.setCellValue(toSolverSlot(PrismParameter.BaseHeightC).ordinal(), this.baseHeightC);
                    solver.setCellValue(toSolverSlot(PrismParameter.BaseAlpha).ordinal(), this.baseAlpha);
                    solver.setCellValue(toSolverSlot(PrismParameter.BaseBeta).ordinal(), this.baseBeta);
                    solver.setCellValue(toSolverSlot(PrismParameter.BaseGamma).ordinal(), this.baseGamma);

                    solver.limitRange(toSolverSlot(currentElement).ordinal(), value, range);
                }
                if (this.secondInput != null) {
                    double val = this.secondInput.getValue() / 2.0D;
                    if (MathUtils.isGreaterOrApproxEqual(range.getValue(), val) && MathUtils.isGreaterOrApproxEqual(range.getMax(), val)) {
                        range.setMax(val);
                        range.setHasMax(true);
                    }
                }
                break;
            // Angle rows build a Figure even when no other base value is known. Every other base
            // value is passed, null or not, and limitRange alone sets the bounds.
            case BaseAlpha:
                Figure solver2 = new Figure(ShapeType.Triangle);
                solver2.setCellValue(toSolverSlot(PrismParameter.SideLengthA).ordinal(), this.sideLengthA);
                solver2.setCellValue(toSolverSlot(PrismParameter.SideLengthB).ordinal(), this.sideLengthB);
                solver2.setCellValue(toSolverSlot(PrismParameter.SideLengthC).ordinal(), this.sideLengthC);
                solver2.setCellValue(toSolverSlot(PrismParameter.BaseHeightA).ordinal(), this.baseHeightA);
                solver2.setCellValue(toSolverSlot(PrismParameter.BaseHeightB).ordinal(), this.baseHeightB);
                solver2.setCellValue(toSolverSlot(PrismParameter.BaseHeightC).ordinal(), this.baseHeightC);
                solver2.setCellValue(toSolverSlot(PrismParameter.BaseArea).ordinal(), this.baseArea);
                solver2.setCellValue(toSolverSlot(PrismParameter.BaseBeta).ordinal(), this.baseBeta);
                solver2.setCellValue(toSolverSlot(PrismParameter.BaseGamma).ordinal(), this.baseGamma);

                solver2.limitRange(toSolverSlot(currentElement).ordinal(), value, range);
                break;
            case BaseBeta:
                Figure solver3 = new Figure(ShapeType.Triangle);
                solver3.setCellValue(toSolverSlot(PrismParameter.SideLengthA).ordinal(), this.sideLengthA);
                solver3.setCellValue(toSolverSlot(PrismParameter.SideLengthB).ordinal(), this.sideLengthB);
                solver3.setCellValue(toSolverSlot(PrismParameter.SideLengthC).ordinal(), this.sideLengthC);
                solver3.setCellValue(toSolverSlot(PrismParameter.BaseHeightA).ordinal(), this.baseHeightA);
                solver3.setCellValue(toSolverSlot(PrismParameter.BaseHeightB).ordinal(), this.baseHeightB);
                solver3.setCellValue(toSolverSlot(PrismParameter.BaseHeightC).ordinal(), this.baseHeightC);
                solver3.setCellValue(toSolverSlot(PrismParameter.BaseArea).ordinal(), this.baseArea);
                solver3.setCellValue(toSolverSlot(PrismParameter.BaseAlpha).ordinal(), this.baseAlpha);
                solver3.setCellValue(toSolverSlot(PrismParameter.BaseGamma).ordinal(), this.baseGamma);

                solver3.limitRange(toSolverSlot(currentElement).ordinal(), value, range);
                break;
            case BaseGamma:
                Figure solver = new Figure(ShapeType.Triangle);
                solver.setCellValue(toSolverSlot(PrismParameter.SideLengthA).ordinal(), this.sideLengthA);
                solver.setCellValue(toSolverSlot(PrismParameter.SideLengthB).ordinal(), this.sideLengthB);
                solver.setCellValue(toSolverSlot(PrismParameter.SideLengthC).ordinal(), this.sideLengthC);
                solver.setCellValue(toSolverSlot(PrismParameter.BaseHeightA).ordinal(), this.baseHeightA);
                solver.setCellValue(toSolverSlot(PrismParameter.BaseHeightB).ordinal(), this.baseHeightB);
                solver.setCellValue(toSolverSlot(PrismParameter.BaseHeightC).ordinal(), this.baseHeightC);
                solver.setCellValue(toSolverSlot(PrismParameter.BaseArea).ordinal(), this.baseArea);
                solver.setCellValue(toSolverSlot(PrismParameter.BaseAlpha).ordinal(), this.baseAlpha);
                solver.setCellValue(toSolverSlot(PrismParameter.BaseBeta).ordinal(), this.baseBeta);

                solver.limitRange(toSolverSlot(currentElement).ordinal(), value, range);
                break;
        }

        // checkBounds receives the final min and max with their hasMin and hasMax flags and works
        // on the same report. That report is then returned.
        checkBounds(report, range.getMin(), range.hasMin(), range.getMax(), range.hasMax());

        return report;
    }

    /**
     * Maps a base-triangle parameter to its Figure slot, for example BaseHeightA to HeightA and
     * BaseArea to Area. Height, Area, Volume and FaceArea have no slot and fall through to null.
     * Every call in this class passes only base-triangle parameters.
     */
    private EquationKey toSolverSlot(PrismParameter element) {
        switch (element) {
            case SideLengthA:
                return EquationKey.SideA;

            case SideLengthB:
                return EquationKey.SideB;

            case SideLengthC:
                return EquationKey.SideC;

            case BaseHeightA:
                return EquationKey.HeightA;

            case BaseHeightB:
                return EquationKey.HeightB;

            case BaseHeightC:
                return EquationKey.HeightC;

            case BaseArea:
                return EquationKey.Area;

            case BaseAlpha:
                return EquationKey.Alpha;

            case BaseBeta:
                return EquationKey.Beta;

            case BaseGamma:
                return EquationKey.Gamma;
        }
        return null;
    }

    /**
     * Clears the field of each row listed in pendingIds through setCellValue, so no onValueChanged
     * fires, and then lets the base class reset its caches. pendingIds is the same list that
     * onChanged adds to the known rows.
     */
    @Override
    public void resetCaches() {
        Iterator<Integer> it = this.pendingIds.iterator();
        while (it.hasNext()) {
            int n = it.next().intValue();
            setCellValue(n, null);
        }

        super.resetCaches();
    }

    public void setFaceArea(Expression faceArea) {
        Expression old = this.faceArea;
        this.faceArea = faceArea;

        onValueChanged(PrismParameter.FaceArea.ordinal(), this.faceArea, old);
    }

    public void setHeight(Expression height) {
        Expression old = this.height;
        this.height = height;

        onValueChanged(PrismParameter.Height.ordinal(), this.height, old);
    }

    public void setSideLengthA(Expression sideA) {
        Expression old = this.sideLengthA;
        this.sideLengthA = sideA;

        onValueChanged(PrismParameter.SideLengthA.ordinal(), this.sideLengthA, old);
    }

    public void setSideLengthB(Expression sideB) {
        Expression old = this.sideLengthB;
        this.sideLengthB = sideB;

        onValueChanged(PrismParameter.SideLengthB.ordinal(), this.sideLengthB, old);
    }

    public void setSideLengthC(Expression sideC) {
        Expression old = this.sideLengthC;
        this.sideLengthC = sideC;

        onValueChanged(PrismParameter.SideLengthC.ordinal(), this.sideLengthC, old);
    }

    public void setVolume(Expression volume) {
        Expression old = this.volume;
        this.volume = volume;

        onValueChanged(PrismParameter.Volume.ordinal(), this.volume, old);
    }

    @Override
    public String getTitle() {
        return Translator.translate("Graniastosłup trójkątny");
    }

    // Repeats the derivation passes until no further value can be calculated.
    @Override
    protected void onChanged() {
        // recalculateAll runs first. The known-row list lst is then built from clones of activeIds
        // and pendingIds, so adding to lst never changes the inherited lists.
        recalculateAll();

        ArrayList<Integer> lst = (ArrayList<Integer>)this.activeIds.clone();
        lst.addAll((ArrayList<Integer>)this.pendingIds.clone());

        // Each pass asks canDerive about every quantity in a fixed order, base-triangle values
        // before prism ones. lst is not extended inside a pass, so a row marked during a pass
        // meets other rules' list checks only after the pendingIds re-append at the end.
        while (true) {

            boolean changed = false;

            if (canDerive(PrismParameter.SideLengthA, lst)) {
                markCalculated(PrismParameter.SideLengthA.ordinal());
                changed = true;
            }


            if (canDerive(PrismParameter.SideLengthB, lst)) {
                markCalculated(PrismParameter.SideLengthB.ordinal());
                changed = true;
            }


            if (canDerive(PrismParameter.SideLengthC, lst)) {
                markCalculated(PrismParameter.SideLengthC.ordinal());
                changed = true;
            }


            if (canDerive(PrismParameter.BaseHeightA, lst)) {
                markCalculated(PrismParameter.BaseHeightA.ordinal());
                changed = true;
            }


            if (canDerive(PrismParameter.BaseHeightB, lst)) {
                markCalculated(PrismParameter.BaseHeightB.ordinal());
                changed = true;
            }


            if (canDerive(PrismParameter.BaseHeightC, lst)) {
                markCalculated(PrismParameter.BaseHeightC.ordinal());
                changed = true;
            }

            if (canDerive(PrismParameter.BaseArea, lst)) {
                markCalculated(PrismParameter.BaseArea.ordinal());
                changed = true;
            }


            if (canDerive(PrismParameter.Height, lst)) {
                markCalculated(PrismParameter.Height.ordinal());
                changed = true;
            }


            if (canDerive(PrismParameter.BaseAlpha, lst)) {
                markCalculated(PrismParameter.BaseAlpha.ordinal());
                changed = true;
            }


            if (canDerive(PrismParameter.BaseBeta, lst)) {
                markCalculated(PrismParameter.BaseBeta.ordinal());
                changed = true;
            }


            if (canDerive(PrismParameter.BaseGamma, lst)) {
                markCalculated(PrismParameter.BaseGamma.ordinal());
                changed = true;
            }

            if (canDerive(PrismParameter.Area, lst)) {
                markCalculated(PrismParameter.Area.ordinal());
                changed = true;
            }


            if (canDerive(PrismParameter.Volume, lst)) {
                markCalculated(PrismParameter.Volume.ordinal());
                changed = true;
            }

            if (canDerive(PrismParameter.FaceArea, lst)) {
                markCalculated(PrismParameter.FaceArea.ordinal());
                changed = true;
            }

            // Appending pendingIds again makes the rows derived in this pass count as known in the
            // next one. lst may hold duplicates, which contains does not mind.
            lst.addAll((ArrayList<Integer>)this.pendingIds.clone());

            // The loop ends after a pass in which canDerive returned false for every quantity;
            // rows already in lst always get false.
            if (!changed) {
                return;
            }
        }
    }

    /**
     * Builds reference formula groups for display: volume, total area, base area in three forms
     * and lateral area in two forms. The base-area rows come from the base-triangle solver and are
     * relabeled with its labels through applyLabels.
     */
    @Override
    public ArrayList<ItemGroup> getExtraNodes() {
        ArrayList<ItemGroup> list = new ArrayList<>();

        ItemGroup group = new ItemGroup();
        group.setName(Translator.translate("Objętość"));
        FormattedRow volumeRow = formulas.volumeFormulaDefault();
        group.addItem(new Item(volumeRow));
        list.add(group);

        group = new ItemGroup();
        group.setName(Translator.translate("Pole powierzchni"));
        FormattedRow areaRow = formulas.areaFromPartsDefault();
        group.addItem(new Item(areaRow));
        list.add(group);

        group = new ItemGroup();
        group.setName(Translator.translate("Pole podstawy"));

        // prepareSolver makes sure the solver exists for these formula rows. If it already exists,
        // prepareSolver clears it, so a call to getExtraNodes drops whatever inputs the solver
        // held.
        prepareSolver();
        // The three base-area rows come from areaFromSideHeightDefault for side a,
        // heronAreaDefault and areaFromSineAnglesDefault for angle alpha, each relabeled before it
        // is added.
        FormattedRow baseRow = solver.getFormulas().areaFromSideHeightDefault(EquationKey.SideA.ordinal());
        applyLabels(baseRow, solver.getLabels());
        group.addItem(new Item(baseRow));

        baseRow = solver.getFormulas().heronAreaDefault();
        applyLabels(baseRow, solver.getLabels());
        group.addItem(new Item(baseRow));

        baseRow = solver.getFormulas().areaFromSineAnglesDefault(EquationKey.Alpha.ordinal());
        applyLabels(baseRow, solver.getLabels());
        group.addItem(new Item(baseRow));
        list.add(group);

        // The lateral-area group shows both routes this class computes: from the sides and height,
        // and from the total minus the two bases.
        group = new ItemGroup();
        group.setName(Translator.translate("Pole powierzchni bocznej"));
        FormattedRow areaOneRow = formulas.faceAreaFromSidesDefault();
        group.addItem(new Item(areaOneRow));

        FormattedRow areaTwoRow = formulas.faceAreaFromAreaDefault();
        group.addItem(new Item(areaTwoRow));
        list.add(group);

        return list;
    }

    /**
     * Base-height setters capture the old value, assign, then report under the matching row.
     * Unlike the angle setters, they set no flag.
     */
    public void setBaseHeightA(Expression baseHeightA) {
        Expression old = this.baseHeightA;
        this.baseHeightA = baseHeightA;

        onValueChanged(PrismParameter.BaseHeightA.ordinal(), this.baseHeightA, old);
    }

    public void setBaseHeightB(Expression baseHeightB) {
        Expression old = this.baseHeightB;
        this.baseHeightB = baseHeightB;

        onValueChanged(PrismParameter.BaseHeightB.ordinal(), this.baseHeightB, old);
    }

    public void setBaseHeightC(Expression baseHeightC) {
        Expression old = this.baseHeightC;
        this.baseHeightC = baseHeightC;

        onValueChanged(PrismParameter.BaseHeightC.ordinal(), this.baseHeightC, old);
    }

    /**
     * Raw store used by the derivations and by resetCaches. It writes the field for the row with
     * no notification and no angle flag, and an index outside the enum throws as in validateCell.
     */
    @Override
    public void setCellValue(int row, Expression value) {
        PrismParameter cell = PrismParameter.values()[row];

        switch (cell) {
            case SideLengthA:
                this.sideLengthA = value;
                return;

            case SideLengthB:
                this.sideLengthB = value;
                return;

            case SideLengthC:
                this.sideLengthC = value;
                return;

            case Height:
                this.height = value;
                return;

            // Area maps to the inherited secondInput, matching getCellValue and validateCell.
            case Area:
                this.secondInput = value;
                return;

            case Volume:
                this.volume = value;
                return;

            case FaceArea:
                this.faceArea = value;
                return;

            case BaseHeightA:
                this.baseHeightA = value;
                return;

            case BaseHeightB:
                this.baseHeightB = value;
                return;

            case BaseHeightC:
                this.baseHeightC = value;
                return;

            case BaseArea:
                this.baseArea = value;
                return;

            case BaseAlpha:
                this.baseAlpha = value;
                return;

            case BaseBeta:
                this.baseBeta = value;
                return;

            case BaseGamma:
                this.baseGamma = value;
                return;
        }
    }

    /**
     * Checks whether cell can be derived from the rows in arrayList and, when a rule matches,
     * performs the derivation at once and returns true. Rules are tried in order and the first
     * match wins. A cell already in the list returns false and is never recomputed.
     */
    private boolean canDerive(PrismParameter cell, ArrayList<Integer> arrayList) {
        if (arrayList.contains(cell.ordinal()))
            return false;

        switch (cell) {
            // Base-area rules, in order: a side with its own base height through the Figure, then
            // volume with height, then total with lateral area, and last the Figure with all three
            // sides or with two sides and one angle.
            case BaseArea:
                if (arrayList.contains(PrismParameter.SideLengthA.ordinal()) && arrayList.contains(PrismParameter.BaseHeightA.ordinal())) {
                    deriveFromTriangle(cell, PrismParameter.SideLengthA, PrismParameter.BaseHeightA);
                    return true;
                }
                if (arrayList.contains(PrismParameter.SideLengthB.ordinal()) && arrayList.contains(PrismParameter.BaseHeightB.ordinal())) {
                    deriveFromTriangle(cell, PrismParameter.SideLengthB, PrismParameter.BaseHeightB);
                    return true;
                }
                if (arrayList.contains(PrismParameter.SideLengthC.ordinal()) && arrayList.contains(PrismParameter.BaseHeightC.ordinal())) {
                    deriveFromTriangle(cell, PrismParameter.SideLengthC, PrismParameter.BaseHeightC);
                    return true;
                }
                // With BaseArea as the target, deriveFromVolume divides the volume by the height.
                if (arrayList.contains(PrismParameter.Volume.ordinal()) && arrayList.contains(PrismParameter.Height.ordinal())) {
                    deriveFromVolume(cell);
                    return true;
                }

                // computeBaseArea reads the total from secondInput and the lateral area from
                // faceArea.
                if (arrayList.contains(PrismParameter.Area.ordinal()) && arrayList.contains(PrismParameter.FaceArea.ordinal())) {
                    computeBaseArea();
                    return true;
                }
                // These rules need a third element, so they go through deriveFromTriangleElements
                // directly instead of the two-input deriveFromTriangle.
                if (arrayList.contains(PrismParameter.SideLengthA.ordinal()) && arrayList.contains(PrismParameter.SideLengthB.ordinal()) && arrayList.contains(PrismParameter.SideLengthC.ordinal())) {
                    deriveFromTriangleElements(cell, PrismParameter.SideLengthA, PrismParameter.SideLengthB, PrismParameter.SideLengthC);
                    return true;
                }
                if (arrayList.contains(PrismParameter.SideLengthA.ordinal()) && arrayList.contains(PrismParameter.SideLengthB.ordinal()) && arrayList.contains(PrismParameter.BaseGamma.ordinal())) {
                    deriveFromTriangleElements(cell, PrismParameter.SideLengthA, PrismParameter.SideLengthB, PrismParameter.BaseGamma);
                    return true;
                }
                if (arrayList.contains(PrismParameter.SideLengthA.ordinal()) && arrayList.contains(PrismParameter.SideLengthC.ordinal()) && arrayList.contains(PrismParameter.BaseBeta.ordinal())) {
                    deriveFromTriangleElements(cell, PrismParameter.SideLengthA, PrismParameter.SideLengthC, PrismParameter.BaseBeta);
                    return true;
                }
                if (arrayList.contains(PrismParameter.SideLengthC.ordinal()) && arrayList.contains(PrismParameter.SideLengthB.ordinal()) && arrayList.contains(PrismParameter.BaseAlpha.ordinal())) {
                    deriveFromTriangleElements(cell, PrismParameter.SideLengthC, PrismParameter.SideLengthB, PrismParameter.BaseAlpha);
                    return true;
                }
                return false;

            // A base height follows from its own side and the base area, or from another side and
            // an angle; for the height on side a that is b·sin(gamma) or c·sin(beta). The Figure
            // does the solving.
            case BaseHeightA:
                if (arrayList.contains(PrismParameter.SideLengthA.ordinal()) && arrayList.contains(PrismParameter.BaseArea.ordinal())) {
                    deriveFromTriangle(cell, PrismParameter.SideLengthA, PrismParameter.BaseArea);
                    return true;
                }
                if (arrayList.contains(PrismParameter.SideLengthB.ordinal()) && arrayList.contains(PrismParameter.BaseGamma.ordinal())) {
                    deriveFromTriangle(cell, PrismParameter.SideLengthB, PrismParameter.BaseGamma);
                    return true;
                }
                if (arrayList.contains(PrismParameter.SideLengthC.ordinal()) && arrayList.contains(PrismParameter.BaseBeta.ordinal())) {
                    deriveFromTriangle(cell, PrismParameter.SideLengthC, PrismParameter.BaseBeta);
                    return true;
                }
                return false;

            case BaseHeightB:
                if (arrayList.contains(PrismParameter.SideLengthB.ordinal()) && arrayList.contains(PrismParameter.BaseArea.ordinal())) {
                    deriveFromTriangle(cell, PrismParameter.SideLengthB, PrismParameter.BaseArea);
                    return true;
                }
                if (arrayList.contains(PrismParameter.SideLengthA.ordinal()) && arrayList.contains(PrismParameter.BaseGamma.ordinal())) {
                    deriveFromTriangle(cell, PrismParameter.SideLengthA, PrismParameter.BaseGamma);
                    return true;
                }
                if (arrayList.contains(PrismParameter.SideLengthC.ordinal()) && arrayList.contains(PrismParameter.BaseAlpha.ordinal())) {
                    deriveFromTriangle(cell, PrismParameter.SideLengthC, PrismParameter.BaseAlpha);
                    return true;
                }
                return false;

            case BaseHeightC:
                if (arrayList.contains(PrismParameter.SideLengthC.ordinal()) && arrayList.contains(PrismParameter.BaseArea.ordinal())) {
                    deriveFromTriangle(cell, PrismParameter.SideLengthC, PrismParameter.BaseArea);
                    return true;
                }
                if (arrayList.contains(PrismParameter.SideLengthB.ordinal()) && arrayList.contains(PrismParameter.BaseAlpha.ordinal())) {
                    deriveFromTriangle(cell, PrismParameter.SideLengthB, PrismParameter.BaseAlpha);
                    return true;
                }
                if (arrayList.contains(PrismParameter.SideLengthA.ordinal()) && arrayList.contains(PrismParameter.BaseBeta.ordinal())) {
                    deriveFromTriangle(cell, PrismParameter.SideLengthA, PrismParameter.BaseBeta);
                    return true;
                }
                return false;

            // An angle follows from the other two angles, since they sum to a straight angle, or
            // from a side and a base height, as in height on c = b·sin(alpha) and height on b =
            // c·sin(alpha).
            case BaseAlpha:
                if (arrayList.contains(PrismParameter.BaseBeta.ordinal()) && arrayList.contains(PrismParameter.BaseGamma.ordinal())) {
                    deriveFromTriangle(cell, PrismParameter.BaseBeta, PrismParameter.BaseGamma);
                    return true;
                }
                if (arrayList.contains(PrismParameter.SideLengthB.ordinal()) && arrayList.contains(PrismParameter.BaseHeightC.ordinal())) {
                    deriveFromTriangle(cell, PrismParameter.SideLengthB, PrismParameter.BaseHeightC);
                    return true;
                }
                if (arrayList.contains(PrismParameter.SideLengthC.ordinal()) && arrayList.contains(PrismParameter.BaseHeightB.ordinal())) {
                    deriveFromTriangle(cell, PrismParameter.SideLengthC, PrismParameter.BaseHeightB);
                    return true;
                }
                return false;

            case BaseBeta:
                if (arrayList.contains(PrismParameter.BaseAlpha.ordinal()) && arrayList.contains(PrismParameter.BaseGamma.ordinal())) {
                    deriveFromTriangle(cell, PrismParameter.BaseAlpha, PrismParameter.BaseGamma);
                    return true;
                }
                if (arrayList.contains(PrismParameter.SideLengthA.ordinal()) && arrayList.contains(PrismParameter.BaseHeightC.ordinal())) {
                    deriveFromTriangle(cell, PrismParameter.SideLengthA, PrismParameter.BaseHeightC);
                    return true;
                }
                if (arrayList.contains(PrismParameter.SideLengthC.ordinal()) && arrayList.contains(PrismParameter.BaseHeightA.ordinal())) {
                    deriveFromTriangle(cell, PrismParameter.SideLengthC, PrismParameter.BaseHeightA);
                    return true;
                }
                return false;

            case BaseGamma:
                if (arrayList.contains(PrismParameter.BaseBeta.ordinal()) && arrayList.contains(PrismParameter.BaseAlpha.ordinal())) {
                    deriveFromTriangle(cell, PrismParameter.BaseAlpha, PrismParameter.BaseBeta);
                    return true;
                }
                if (arrayList.contains(PrismParameter.SideLengthA.ordinal()) && arrayList.contains(PrismParameter.BaseHeightB.ordinal())) {
                    deriveFromTriangle(cell, PrismParameter.SideLengthA, PrismParameter.BaseHeightB);
                    return true;
                }
                if (arrayList.contains(PrismParameter.SideLengthB.ordinal()) && arrayList.contains(PrismParameter.BaseHeightA.ordinal())) {
                    deriveFromTriangle(cell, PrismParameter.SideLengthB, PrismParameter.BaseHeightA);
                    return true;
                }
                return false;

            // The total area prefers the sides-and-height route, which needs no lateral area, and
            // falls back to lateral plus base area.
            case Area:
                if (arrayList.contains(PrismParameter.Height.ordinal()) &&
                        arrayList.contains(PrismParameter.BaseArea.ordinal()) && arrayList
                        .contains(PrismParameter.SideLengthA.ordinal()) && arrayList
                        .contains(PrismParameter.SideLengthB.ordinal()) && arrayList
                        .contains(PrismParameter.SideLengthC.ordinal())) {
                    computeAreaFromSides();
                    return true;
                }
                if (arrayList.contains(PrismParameter.FaceArea.ordinal()) && arrayList
                        .contains(PrismParameter.BaseArea.ordinal())) {
                    computeArea();
                    return true;
                }
                return false;

            // Volume has a single rule: base area times height.
            case Volume:
                if (arrayList.contains(PrismParameter.BaseArea.ordinal()) && arrayList
                        .contains(PrismParameter.Height.ordinal())) {
                    computeVolume();
                    return true;
                }
                return false;

            // Side a is tried in this order: base height a with base area; base area with sides b
            // and c; lateral area, b, c and height through deriveSide; angle alpha with b and c;
            // then base height b with gamma, or base height c with beta.
            case SideLengthA:
                if (arrayList.contains(PrismParameter.BaseHeightA.ordinal()) && arrayList
                        .contains(PrismParameter.BaseArea.ordinal())) {
                    deriveFromTriangle(cell, PrismParameter.BaseArea, PrismParameter.BaseHeightA);
                    return true;
                }
                if (arrayList.contains(PrismParameter.BaseArea.ordinal()) && arrayList
                        .contains(PrismParameter.SideLengthB.ordinal()) &&
                        arrayList.contains(PrismParameter.SideLengthC.ordinal())) {
                    deriveFromTriangleElements(cell, PrismParameter.BaseArea, PrismParameter.SideLengthB, PrismParameter.SideLengthC);
                    return true;
                }
                // This is the only side rule that uses the prism height; deriveSide takes the face
                // area left over once the two known faces are removed.
                if (arrayList.contains(PrismParameter.FaceArea.ordinal()) && arrayList
                        .contains(PrismParameter.SideLengthB.ordinal()) &&
                        arrayList.contains(PrismParameter.SideLengthC.ordinal()) && arrayList
                        .contains(PrismParameter.Height.ordinal())) {
                    deriveSide(cell);
                    return true;
                }
                if (arrayList.contains(PrismParameter.BaseAlpha.ordinal()) && arrayList
                        .contains(PrismParameter.SideLengthB.ordinal()) &&
                        arrayList.contains(PrismParameter.SideLengthC.ordinal())) {
                    deriveFromTriangleElements(cell, PrismParameter.BaseAlpha, PrismParameter.SideLengthB, PrismParameter.SideLengthC);
                    return true;
                }
                if (arrayList.contains(PrismParameter.BaseHeightB.ordinal()) && arrayList
                        .contains(PrismParameter.BaseGamma.ordinal())) {
                    deriveFromTriangle(cell, PrismParameter.BaseHeightB, PrismParameter.BaseGamma);
                    return true;
                }
                if (arrayList.contains(PrismParameter.BaseHeightC.ordinal()) && arrayList
                        .contains(PrismParameter.BaseBeta.ordinal())) {
                    deriveFromTriangle(cell, PrismParameter.BaseHeightC, PrismParameter.BaseBeta);
                    return true;
                }
                return false;

            // Mirror of side a's rules, with sides a and b swapped and angle beta in place of
            // alpha.
            case SideLengthB:
                if (arrayList.contains(PrismParameter.BaseHeightB.ordinal()) && arrayList
                        .contains(PrismParameter.BaseArea.ordinal())) {
                    deriveFromTriangle(cell, PrismParameter.BaseArea, PrismParameter.BaseHeightB);
                    return true;
                }
                if (arrayList.contains(PrismParameter.BaseArea.ordinal()) && arrayList
                        .contains(PrismParameter.SideLengthA.ordinal()) &&
                        arrayList.contains(PrismParameter.SideLengthC.ordinal())) {
                    deriveFromTriangleElements(cell, PrismParameter.BaseArea, PrismParameter.SideLengthA, PrismParameter.SideLengthC);
                    return true;
                }
                if (arrayList.contains(PrismParameter.FaceArea.ordinal()) && arrayList
                        .contains(PrismParameter.SideLengthA.ordinal()) &&
                        arrayList.contains(PrismParameter.SideLengthC.ordinal()) && arrayList
                        .contains(PrismParameter.Height.ordinal())) {
                    deriveSide(cell);
                    return true;
                }
                if (arrayList.contains(PrismParameter.BaseBeta.ordinal()) && arrayList
                        .contains(PrismParameter.SideLengthA.ordinal()) &&
                        arrayList.contains(PrismParameter.SideLengthC.ordinal())) {
                    deriveFromTriangleElements(cell, PrismParameter.BaseBeta, PrismParameter.SideLengthA, PrismParameter.SideLengthC);
                    return true;
                }
                if (arrayList.contains(PrismParameter.BaseHeightA.ordinal()) && arrayList
                        .contains(PrismParameter.BaseGamma.ordinal())) {
                    deriveFromTriangle(cell, PrismParameter.BaseHeightA, PrismParameter.BaseGamma);
                    return true;
                }
                if (arrayList.contains(PrismParameter.BaseHeightC.ordinal()) && arrayList
                        .contains(PrismParameter.BaseAlpha.ordinal())) {
                    deriveFromTriangle(cell, PrismParameter.BaseHeightC, PrismParameter.BaseAlpha);
                    return true;
                }
                return false;

            // Mirror of side a's rules for side c, with angle gamma and the base heights paired to
            // match.
            case SideLengthC:
                if (arrayList.contains(PrismParameter.BaseHeightC.ordinal()) && arrayList
                        .contains(PrismParameter.BaseArea.ordinal())) {
                    deriveFromTriangle(cell, PrismParameter.BaseArea, PrismParameter.BaseHeightC);
                    return true;
                }
                if (arrayList.contains(PrismParameter.BaseArea.ordinal()) && arrayList
                        .contains(PrismParameter.SideLengthB.ordinal()) &&
                        arrayList.contains(PrismParameter.SideLengthA.ordinal())) {
                    deriveFromTriangleElements(cell, PrismParameter.BaseArea, PrismParameter.SideLengthA, PrismParameter.SideLengthB);
                    return true;
                }
                if (arrayList.contains(PrismParameter.FaceArea.ordinal()) && arrayList
                        .contains(PrismParameter.SideLengthB.ordinal()) &&
                        arrayList.contains(PrismParameter.SideLengthA.ordinal()) && arrayList
                        .contains(PrismParameter.Height.ordinal())) {
                    deriveSide(cell);
                    return true;
                }
                if (arrayList.contains(PrismParameter.BaseGamma.ordinal()) && arrayList
                        .contains(PrismParameter.SideLengthA.ordinal()) &&
                        arrayList.contains(PrismParameter.SideLengthB.ordinal())) {
                    deriveFromTriangleElements(cell, PrismParameter.BaseGamma, PrismParameter.SideLengthA, PrismParameter.SideLengthB);
                    return true;
                }
                if (arrayList.contains(PrismParameter.BaseHeightA.ordinal()) && arrayList
                        .contains(PrismParameter.BaseBeta.ordinal())) {
                    deriveFromTriangle(cell, PrismParameter.BaseHeightA, PrismParameter.BaseBeta);
                    return true;
                }
                if (arrayList.contains(PrismParameter.BaseHeightB.ordinal()) && arrayList
                        .contains(PrismParameter.BaseAlpha.ordinal())) {
                    deriveFromTriangle(cell, PrismParameter.BaseHeightB, PrismParameter.BaseAlpha);
                    return true;
                }
                return false;

            // Lateral area comes from the three sides and the height first, and otherwise from the
            // total minus two bases.
            case FaceArea:
                if (arrayList.contains(PrismParameter.SideLengthA.ordinal()) && arrayList
                        .contains(PrismParameter.SideLengthB.ordinal()) &&
                        arrayList.contains(PrismParameter.SideLengthC.ordinal()) && arrayList
                        .contains(PrismParameter.Height.ordinal())) {
                    computeFaceArea();
                    return true;
                }
                if (arrayList.contains(PrismParameter.Area.ordinal()) && arrayList
                        .contains(PrismParameter.BaseArea.ordinal())) {
                    computeFaceAreaFromArea();
                    return true;
                }
                return false;

            // Height rules in order: volume over base area, then lateral area over perimeter, then
            // total minus two bases over perimeter.
            case Height:
                if (arrayList.contains(PrismParameter.Volume.ordinal()) && arrayList.contains(PrismParameter.BaseArea.ordinal())) {
                    deriveFromVolume(cell);
                    return true;
                }

                if (arrayList.contains(PrismParameter.FaceArea.ordinal()) && arrayList
                        .contains(PrismParameter.SideLengthA.ordinal()) &&
                        arrayList.contains(PrismParameter.SideLengthB.ordinal()) && arrayList
                        .contains(PrismParameter.SideLengthC.ordinal())) {
                    computeHeightFromFaceArea();
                    return true;
                }
                // The last rule needs all five inputs, matching computeHeight's own null checks.
                if (arrayList.contains(PrismParameter.Area.ordinal()) && arrayList
                        .contains(PrismParameter.BaseArea.ordinal()) && arrayList
                        .contains(PrismParameter.SideLengthA.ordinal()) && arrayList
                        .contains(PrismParameter.SideLengthB.ordinal()) && arrayList
                        .contains(PrismParameter.SideLengthC.ordinal())) {
                    computeHeight();
                    return true;
                }
                return false;
        }
        // Any other parameter has no rule and cannot be derived.
        return false;
    }

    /**
     * Reads the field for a row, mirroring setCellValue; Area is returned through getSecondInput.
     * The derive methods use it to fetch their inputs by PrismParameter.
     */
    @Override
    public Expression getCellValue(int row) {
        PrismParameter cell = PrismParameter.values()[row];

        switch (cell) {
            case SideLengthA:
                return getSideLengthA();
            case SideLengthB:
                return getSideLengthB();
            case SideLengthC:
                return getSideLengthC();
            case Height:
                return getHeight();
            case Area:
                return getSecondInput();
            case Volume:
                return getVolume();
            case FaceArea:
                return getFaceArea();
            case BaseHeightA:
                return getBaseHeightA();
            case BaseHeightB:
                return getBaseHeightB();
            case BaseHeightC:
                return getBaseHeightC();
            case BaseArea:
                return getBaseArea();
            case BaseAlpha:
                return getBaseAlpha();
            case BaseBeta:
                return getBaseBeta();
            case BaseGamma:
                return getBaseGamma();
        }
        return null;
    }

    /**
     * Two-input form of deriveFromTriangleElements, which passes null as the third element.
     */
    public void deriveFromTriangle(PrismParameter current, PrismParameter param2, PrismParameter param3) {
        deriveFromTriangleElements(current, param2, param3, null);
    }

    // Solves the base triangle for the target element from two or three known elements.
    public void deriveFromTriangleElements(PrismParameter current, PrismParameter param1, PrismParameter param2, PrismParameter param3) {
        // Inputs are read through getCellValue and must be base-triangle rows with a Figure slot.
        // A missing required input ends the call and leaves the row unchanged.
        Expression a = getCellValue(param1.ordinal());
        Expression b = getCellValue(param2.ordinal());
        Expression c = null;
        if (param3 != null) {
            c = getCellValue(param3.ordinal());
        }

        if (a == null || b == null || (param3 != null && c == null)) {
            return;
        }

        // prepareSolver either builds the solver or clears the existing one before these inputs
        // are entered.
        prepareSolver();
        if (solver == null) {
            return;
        }

        int row = current.ordinal();

        EquationKey property1 = toSolverSlot(param1);
        EquationKey property2 = toSolverSlot(param2);
        EquationKey property3 = (param3 != null) ? toSolverSlot(param3) : null;

        EquationKey targetProperty = toSolverSlot(current);


        // Auto-solve stays off while every input but the last is entered and is switched on just
        // before the final validateCell, so it is active only for that last entry. With two
        // inputs, the second one is the last.
        solver.setTarget(targetProperty);
        solver.setAutoSolve(false);
        solver.validateCell(property1.ordinal(), a);

        if (property3 != null) {
            solver.validateCell(property2.ordinal(), b);
            solver.setAutoSolve(true);
            solver.validateCell(property3.ordinal(), c);
        } else {
            solver.setAutoSolve(true);
            solver.validateCell(property2.ordinal(), b);
        }

        // Only a non-null target value changes this row; otherwise its steps and value stay as
        // they were.
        if (solver.getCellValue(targetProperty.ordinal()) != null) {

            clearSteps(row);

            // The solver's first step for the target becomes the first step of this row.
            // Dependencies are then recorded for two or three inputs.
            getSteps(row).add(solver.getStep(targetProperty.ordinal(), 0));

            if (property3 != null) {
                setDependencies(row, new int[] { param1.ordinal(), param2.ordinal(), param3.ordinal() });
            } else {
                setDependencies(row, new int[] { param1.ordinal(), param2.ordinal() });
            }

            // The value is stored with setCellValue, so no onValueChanged is raised. addNodeAt
            // then receives the solver's whole step list for the target, with index 0.
            setCellValue(row, solver.getCellValue(targetProperty.ordinal()));
            addNodeAt(row, solver.getSteps(targetProperty.ordinal()), 0);

            completeSteps(row);
        }
    }

    // Creates the base triangle solver with this prism's symbols, or clears the existing one.
    private void prepareSolver() {
        // The first call builds a full step set with Diagram.createFullSet(true) and gives each
        // triangle slot the symbol of the matching prism row, so the solver's steps use this
        // prism's symbols. Later calls keep that solver and call clear on it.
        if (solver == null) {
            SolutionSteps steps = Diagram.createFullSet(true);

            steps.setSymbol(EquationKey.SideA.ordinal(), cells.getSymbol(PrismParameter.SideLengthA.ordinal()));
            steps.setSymbol(EquationKey.SideB.ordinal(), cells.getSymbol(PrismParameter.SideLengthB.ordinal()));
            steps.setSymbol(EquationKey.SideC.ordinal(), cells.getSymbol(PrismParameter.SideLengthC.ordinal()));
            steps.setSymbol(EquationKey.Area.ordinal(), cells.getSymbol(PrismParameter.BaseArea.ordinal()));
            steps.setSymbol(EquationKey.HeightA.ordinal(), cells.getSymbol(PrismParameter.BaseHeightA.ordinal()));
            steps.setSymbol(EquationKey.HeightB.ordinal(), cells.getSymbol(PrismParameter.BaseHeightB.ordinal()));
            steps.setSymbol(EquationKey.HeightC.ordinal(), cells.getSymbol(PrismParameter.BaseHeightC.ordinal()));
            steps.setSymbol(EquationKey.Alpha.ordinal(), cells.getSymbol(PrismParameter.BaseAlpha.ordinal()));
            steps.setSymbol(EquationKey.Beta.ordinal(), cells.getSymbol(PrismParameter.BaseBeta.ordinal()));
            steps.setSymbol(EquationKey.Gamma.ordinal(), cells.getSymbol(PrismParameter.BaseGamma.ordinal()));

            solver = new Figure(ShapeType.Triangle, steps);
        } else {

            solver.clear();
        }
    }

    /**
     * Solves volume = base area · height for the other factor, dividing the volume by the opposite
     * row. Volume 18 with base area 6 gives height 18 / 6 = 3. canDerive calls it only for Height
     * and BaseArea. It returns early when the divisor or the volume is unknown.
     */
    public void deriveFromVolume(PrismParameter targetProperty) {
        PrismParameter rowToUse = PrismParameter.BaseArea;

        if (targetProperty == PrismParameter.BaseArea)
            rowToUse = PrismParameter.Height;

        Expression valToUse = getCellValue(rowToUse.ordinal());
        if (valToUse == null || this.volume == null) {
            return;
        }

        int row = targetProperty.ordinal();

        clearSteps(row);

        // The formula rows are keyed by the target row, so the same TriangularFrustum methods
        // serve both the height and the base-area case.
        getSteps(row).add(new Item(formulas.volumeTermFormulaDefault(row)));

        setDependencies(row, new int[] { rowToUse.ordinal(), PrismParameter.Volume.ordinal() });

        getSteps(row).add(new Item(formulas.volumeTermFormula(row, this.volume, valToUse)));


        // The volume and the divisor are cloned into a new Division expression; addTerm appends
        // the divisor and reset() follows, as in computeHeight.
        Expression2 result = new Expression2(this.volume.clone(), Expression2.Operator.Division);
        result.addTerm(valToUse.clone());
        result.reset();

        setCellValue(row, result);
        getSteps(row).add(new Item(formulas.resultFormula(row, result)));

        completeSteps(row);
    }

    /**
     * Recovers one side from the lateral area as (lateral − first·h − second·h) / h, where the
     * other two sides are chosen from which. Lateral 36, height 3 and sides 4 and 5 give (36 − 12
     * − 15) / 3 = 3. Any parameter other than SideLengthA or SideLengthB is treated as side c.
     */
    public void deriveSide(PrismParameter which) {
        PrismParameter a, b;
        if (which == PrismParameter.SideLengthA) {
            a = PrismParameter.SideLengthB;
            b = PrismParameter.SideLengthC;
        } else if (which == PrismParameter.SideLengthB) {
            a = PrismParameter.SideLengthA;
            b = PrismParameter.SideLengthC;
        } else {
            a = PrismParameter.SideLengthA;
            b = PrismParameter.SideLengthB;
        }

        Expression sideOne = getCellValue(a.ordinal());
        Expression sideTwo = getCellValue(b.ordinal());

        if (sideOne == null || sideTwo == null || this.height == null || this.faceArea == null) {
            return;
        }

        int row = which.ordinal();

        clearSteps(row);

        getSteps(row).add(new Item(formulas.lateralSideFormulaDefault(row)));

        setDependencies(row, new int[] { a.ordinal(), b.ordinal(), PrismParameter.Height.ordinal(), PrismParameter.FaceArea.ordinal() });

        getSteps(row).add(new Item(formulas.lateralSideFormula(row, this.faceArea, sideOne, sideTwo, this.height)));


        // Both known faces become negated products that are summed with the lateral area, so the
        // numerator is the single remaining face.
        Expression expr1 = Expression2.product(sideOne, this.height);
        expr1 = Expression2.negate(expr1);

        Expression expr2 = Expression2.product(sideTwo, this.height);
        expr2 = Expression2.negate(expr2);

        Expression2 result = new Expression2(Expression2.sum(this.faceArea, expr1, expr2), Expression2.Operator.Division);

        result.addTerm(this.height.clone());
        result.reset();

        setCellValue(row, result);


        getSteps(row).add(new Item(formulas.resultFormula(row, result)));

        completeSteps(row);
    }

    /**
     * Reports the shape kind this solver handles.
     */
    @Override
    public ShapeType getExpression() {
        return ShapeType.UnregularTriangularPrism;
    }
}
