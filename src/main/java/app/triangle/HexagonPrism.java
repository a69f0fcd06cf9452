/*
 * Derives the unknown measurements of a right prism with a regular hexagonal base from whichever
 * ones the user has entered. Each value lives in a cell keyed by a CuboidQuantity ordinal.
 * onChanged repeatedly calls trySolve, which picks the first input pair it recognises and
 * dispatches to one solver. That solver either evaluates a closed formula with Expression2 or
 * forwards the question to one of three cached helpers. Every solver that produces a value opens a
 * step with beginStep, records formula rows and dependency ordinals, stores the value through
 * setCellValue and closes with endStep. User input passes through validateCell, where evaluateCell
 * and checkCell bound it by the values already known, and it is stored through a setter that fires
 * onValueChanged only when no error is reported.
 */
package app.triangle;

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
import app.i18n.Translator;

import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * Solver for a regular hexagonal prism. Each cell is indexed by a CuboidQuantity ordinal. The
 * total surface area lives in the inherited secondInput under the Area cell, not in a field of its
 * own. Base values go to a RegularHexagon helper, lateral-face values to a FaceSolver, and
 * height/diagonal/angle values to a right-triangle Figure.
 */
public class HexagonPrism extends SolverBase {

    /**
     * Takes its cells and labels from SquarePrismFormulas2's factory methods and hands them to the
     * two-argument constructor, which is the only place in this class where formulas is assigned.
     */
    public HexagonPrism() {
       this(SquarePrismFormulas2.createVariables(), SquarePrismFormulas2.createLabels());
    }
    /**
     * Static, translated short name of the solid; getTitle returns the longer translated heading
     * used by an instance.
     */
    public static String displayName() {
        return Translator.translate("Gran. praw. sześciokątny");
    }
    /**
     * Base area of one hexagon. For this and every Expression field below, null means the cell is
     * unknown, and each solver returns early when an input it reads is null.
     */
    private Expression baseArea;
    /**
     * Long diagonal of the hexagonal base. ensureSideHelper maps it to the hexagon helper's
     * DiagonalLong cell, and the space-diagonal triangle uses it as leg SideB.
     */
    private Expression baseDiagonal;
    /**
     * Area of one rectangular side face. The total-area formulas count six of these.
     */
    private Expression faceArea;
    /**
     * Diagonal of one side face. The face helper treats it as the rectangle's Diagonal, with the
     * base edge and the height as its sides.
     */
    private Expression faceDiagonal;
    /**
     * Angle between the face diagonal and the base edge, mapped to the face rectangle's Alpha.
     */
    private Expression faceDiagonalAndBaseAngle;
    /**
     * Angle between the face diagonal and the prism height, mapped to the face rectangle's Beta.
     */
    private Expression faceDiagonalAndHeightAngle;
    private Expression height;
    /**
     * Produces every symbolic formula row shown in steps and in getExtraNodes. It is built from
     * the same cells and labels object this solver holds, so formula rows and cell steps share one
     * labelling.
     */
    private SquarePrismFormulas2 formulas;
    /**
     * Lazily created by ensureSideHelper and then kept. Each later ensure call clears it instead
     * of rebuilding it, so stale inputs from an earlier query don't leak into the next one.
     */
    private RegularHexagon sideHelper;
    /**
     * Right-triangle helper spanning height, long base diagonal and space diagonal. It is created
     * and reset by ensureTriangleHelper in the same way as sideHelper.
     */
    private Figure triangleHelper;
    /**
     * Rectangle helper for one side face. It is created and reset by ensureFaceHelper;
     * getExtraNodes also reads its formula builder and labels.
     */
    private FaceSolver faceHelper;
    /**
     * Base edge length a, the value most closed formulas in this class are written in terms of.
     */
    private Expression sideLength;
    /**
     * Space diagonal, the hypotenuse SideC of the height/base-diagonal right triangle.
     */
    private Expression spaceDiagonal;
    /**
     * Angle between the space diagonal and the base plane, mapped to triangle Alpha.
     */
    private Expression spaceDiagonalAndBaseAngle;
    /**
     * Angle between the space diagonal and the height, mapped to triangle Beta.
     */
    private Expression spaceDiagonalAndHeightAngle;
    /**
     * Volume. It is written by solveVolume and read by solveWithVolume to recover an edge, a
     * height or a base area.
     */
    private Expression volume;

    /**
     * The first call builds the hexagon helper from HexagonFormulas' step list and installs this
     * solver's step entries for edge, base area and long diagonal under the helper's Side, Area
     * and DiagonalLong keys, so the helper works on the prism's own steps for those quantities.
     * Later calls keep the same instance and only call clear on it. Callers therefore get a fresh
     * helper state each time, but any value they need must be fed in again afterwards.
     */
    private void ensureSideHelper() {
        RegularHexagon h = sideHelper;
        if (h == null) {
            SolutionSteps helperSteps = HexagonFormulas.createFormulas();
            helperSteps.setStep(QuantityKind.Side.ordinal(), cells.getStep(CuboidQuantity.SideLength.ordinal()));
            helperSteps.setStep(QuantityKind.Area.ordinal(), cells.getStep(CuboidQuantity.BaseArea.ordinal()));
            helperSteps.setStep(QuantityKind.DiagonalLong.ordinal(), cells.getStep(CuboidQuantity.BaseDiagonal.ordinal()));
            sideHelper = new RegularHexagon(helperSteps);
        } else h.clear();
    }

    /**
     * Builds the side-face helper once from RectangleFormulas' variable list. The mapping is: edge
     * to SideA, height to SideB, face area to Area, face diagonal to Diagonal, and the two
     * face-diagonal angles to Alpha and Beta. On reuse it only clears the helper. toFaceKey must
     * stay in step with this mapping, because solveFaceFromThree and solveFaceFromTwo translate
     * keys through it.
     */
    private void ensureFaceHelper() {
        FaceSolver h = faceHelper;
        if (h == null) {
            SolutionSteps helperSteps = RectangleFormulas.createVariables();
            helperSteps.setStep(ParallelogramQuantity.SideA.ordinal(), cells.getStep(CuboidQuantity.SideLength.ordinal()));
            helperSteps.setStep(ParallelogramQuantity.SideB.ordinal(), cells.getStep(CuboidQuantity.Height.ordinal()));
            helperSteps.setStep(ParallelogramQuantity.Area.ordinal(), cells.getStep(CuboidQuantity.FaceArea.ordinal()));
            helperSteps.setStep(ParallelogramQuantity.Diagonal.ordinal(), cells.getStep(CuboidQuantity.FaceDiagonal.ordinal()));
            helperSteps.setStep(ParallelogramQuantity.Alpha.ordinal(), cells.getStep(CuboidQuantity.FaceDiagonalAndBaseAngle.ordinal()));
            helperSteps.setStep(ParallelogramQuantity.Beta.ordinal(), cells.getStep(CuboidQuantity.FaceDiagonalAndHeightAngle.ordinal()));
            faceHelper = new FaceSolver(helperSteps);
        } else h.clear();
    }

    /**
     * Builds the right-triangle helper once, with height as leg SideA, long base diagonal as leg
     * SideB and space diagonal as hypotenuse SideC. The angle the space diagonal makes with the
     * base becomes Alpha and the one with the height becomes Beta. The same mapping appears in
     * toSolverSide, and the two must agree. On reuse it only clears the helper.
     */
    private void ensureTriangleHelper() {
        Figure h = triangleHelper;
        if (h == null) {

            SolutionSteps helperSteps = TriangleCalculator.createInput(EquationKey.Gamma, true);

            helperSteps.setStep(EquationKey.SideA.ordinal(), cells.getStep(CuboidQuantity.Height.ordinal()));
            helperSteps.setStep(EquationKey.SideB.ordinal(), cells.getStep(CuboidQuantity.BaseDiagonal.ordinal()));
            helperSteps.setStep(EquationKey.SideC.ordinal(), cells.getStep(CuboidQuantity.SpaceDiagonal.ordinal()));
            helperSteps.setStep(EquationKey.Alpha.ordinal(), cells.getStep(CuboidQuantity.SpaceDiagonalAndBaseAngle.ordinal()));
            helperSteps.setStep(EquationKey.Beta.ordinal(), cells.getStep(CuboidQuantity.SpaceDiagonalAndHeightAngle.ordinal()));
            triangleHelper = new Figure(ShapeType.RightTriangle, helperSteps);
        } else h.clear();
    }

    /**
     * Recomputes the total surface area from one base area and one face area. trySolve reaches
     * this when both ids are listed, but the method still checks the fields and does nothing if
     * either is null, so no step is opened in that case.
     */
    public void solveAreaFromBaseAndFaceArea() {
        if (baseArea == null || faceArea == null) {
            return;
        }
        // The Area cell has no field of its own. The result is assigned to the inherited
        // secondInput directly rather than through setSecondInput, so no onValueChanged fires for
        // it here.
        int s = CuboidQuantity.Area.ordinal();
        beginStep(s);

        getSteps(s).addNormalized(new Item(formulas.areaFormula()));
        addDependencies(s, new int[]{CuboidQuantity.BaseArea.ordinal(), CuboidQuantity.FaceArea.ordinal()});
        getSteps(s).addNormalized(new Item(formulas.areaFormula(baseArea, faceArea)));

        // Two hexagonal bases plus six rectangular faces: the terms 2·baseArea and 6·faceArea are
        // combined by multiplyTerms. With baseArea 6√3 and faceArea 2 (edge 2, height 1), the
        // terms are 12√3 and 12, the same terms solveAreaFromSideAndHeight builds for a=2, h=1.
        Expression e = Expression2.multiplyTerms(Expression2.product(baseArea, new RationalExpr(2)), Expression2.product(faceArea, new RationalExpr(6)));
        secondInput = e;
        getSteps(s).addNormalized(new Item(formulas.resultFormula(s, secondInput)));
        endStep(s);
    }

    /**
     * Total area written in edge and height alone, used when neither base area nor face area is
     * known yet. The formula rows come from formulas.areaFromSideAndHeight, first symbolic and
     * then with values substituted.
     */
    public void solveAreaFromSideAndHeight() {

        if (sideLength == null || height == null) {
            return;
        }
        int s = CuboidQuantity.Area.ordinal();
        beginStep(s);

        getSteps(s).addNormalized(new Item(formulas.areaFromSideAndHeight()));
        addDependencies(s, new int[]{CuboidQuantity.SideLength.ordinal(), CuboidQuantity.Height.ordinal()});
        getSteps(s).addNormalized(new Item(formulas.areaFromSideAndHeight(sideLength, height)));

        // The two terms are 3√3·a², that is two bases of 3√3a²/2, and 6·a·h. The checkCell limit
        // for Area uses the same 3√3a² term. For a=2, h=1 this yields 12√3 and 12.
        Expression e = Expression2.multiplyTerms(Expression2.productOfThree(Expression2.scaleTerm(sideLength, new Fraction(2)), new RationalExpr(3), MathUtils.fractionSqrt(3, 1)), Expression2.productOfThree(sideLength, height, new RationalExpr(6)));
        secondInput = e;
        getSteps(s).addNormalized(new Item(formulas.resultFormula(s, secondInput)));
        endStep(s);
    }

    /**
     * Inverts the total-area formula for the base area, given the total area and the face area. It
     * reads the total from secondInput, because that field holds the Area cell.
     */
    public void solveBaseAreaFromAreaAndFaceArea() {
        if (secondInput == null || faceArea == null) {
            return;
        }
        int s = CuboidQuantity.BaseArea.ordinal();
        beginStep(s);

        getSteps(s).addNormalized(new Item(formulas.baseAreaFormula()));
        addDependencies(s, new int[]{CuboidQuantity.Area.ordinal(), CuboidQuantity.FaceArea.ordinal()});
        getSteps(s).addNormalized(new Item(formulas.baseAreaFormula(secondInput, faceArea)));

        // The face area enters with coefficient −6 and the sum is halved, giving (A − 6F)/2. With
        // A = 12√3+12 and F = 2, this gives (12√3)/2 = 6√3, the base area for edge 2.
        Expression e = Expression2.multiplyTerms(secondInput, Expression2.product(faceArea, new RationalExpr(-6)));
        e = Expression2.product(e, new RationalExpr(1, 2));
        baseArea = e;
        getSteps(s).addNormalized(new Item(formulas.resultFormula(s, baseArea)));
        endStep(s);
    }

    /**
     * Base area from the edge through the hexagon helper, not through a formula written here. The
     * target is set to Area before the edge is fed to the helper's Side cell. The result and the
     * helper's derivation steps are then copied into this solver's BaseArea step.
     */
    public void solveBaseAreaFromSide() {

        if (sideLength == null) {
            return;
        }
        ensureSideHelper();
        if (sideHelper == null) {
            return;
        }

        int s = CuboidQuantity.BaseArea.ordinal();

        // The target is set before validateCell feeds the edge in, and the helper's Area cell is
        // read only after that call. Swapping these steps would read the helper before it has been
        // given the edge.
        sideHelper.setEditedParameter(QuantityKind.Area);
        sideHelper.validateCell(QuantityKind.Side.ordinal(), sideLength);

        Expression e = sideHelper.getCellValue(QuantityKind.Area.ordinal());

        // A null result means the helper derived nothing from this edge. Returning before
        // beginStep means no step is opened for the BaseArea cell.
        if (e == null) {
            return;
        }

        beginStep(s);

        // The helper's first step row for Area opens this cell's step. The value itself is stored
        // through setCellValue, which assigns the field without firing onValueChanged. The
        // helper's full step list for Area is then appended.
        getSteps(s).addNormalized(sideHelper.getStep(QuantityKind.Area.ordinal(), 0));
        addDependencies(s, new int[]{CuboidQuantity.SideLength.ordinal()});
        setCellValue(s, sideHelper.getCellValue(QuantityKind.Area.ordinal()));
        appendSteps(s, sideHelper.getSteps(QuantityKind.Area.ordinal()), 0);

        endStep(s);
    }

    /**
     * Long base diagonal from the edge, through the hexagon helper with DiagonalLong as target. It
     * follows the same read-check-copy sequence as solveBaseAreaFromSide. For edge 2 the helper's
     * long diagonal is expected to match the 2a used in checkCell, that is 4.
     */
    public void solveBaseDiagonalFromSide() {

        if (sideLength == null) {
            return;
        }
        ensureSideHelper();
        if (sideHelper == null) {
            return;
        }

        int s = CuboidQuantity.BaseDiagonal.ordinal();

        // Retargeting the shared helper is needed because ensureSideHelper only cleared it, and
        // the previous query may have targeted Area or Side.
        sideHelper.setEditedParameter(QuantityKind.DiagonalLong);
        sideHelper.validateCell(QuantityKind.Side.ordinal(), sideLength);

        Expression e = sideHelper.getCellValue(QuantityKind.DiagonalLong.ordinal());

        if (e == null) {
            return;
        }

        beginStep(s);

        getSteps(s).addNormalized(sideHelper.getStep(QuantityKind.DiagonalLong.ordinal(), 0));
        addDependencies(s, new int[]{CuboidQuantity.SideLength.ordinal()});
        setCellValue(s, sideHelper.getCellValue(QuantityKind.DiagonalLong.ordinal()));
        appendSteps(s, sideHelper.getSteps(QuantityKind.DiagonalLong.ordinal()), 0);

        endStep(s);
    }

    /**
     * Inverts the total-area formula for one face area, given the total area (from secondInput)
     * and the base area.
     */
    public void solveFaceAreaFromAreaAndBaseArea() {
        if (secondInput == null || baseArea == null) {
            return;
        }
        int s = CuboidQuantity.FaceArea.ordinal();
        beginStep(s);

        getSteps(s).addNormalized(new Item(formulas.faceAreaFormula()));
        addDependencies(s, new int[]{CuboidQuantity.Area.ordinal(), CuboidQuantity.BaseArea.ordinal()});
        getSteps(s).addNormalized(new Item(formulas.faceAreaFormula(secondInput, baseArea)));

        // The base area enters with coefficient −2 and the sum is multiplied by 1/6, giving (A −
        // 2B)/6. With A = 12√3+12 and B = 6√3, the result is 12/6 = 2, matching a=2, h=1.
        Expression e = Expression2.multiplyTerms(secondInput, Expression2.product(baseArea, new RationalExpr(-2)));
        e = Expression2.product(e, new RationalExpr(1, 6));

        faceArea = e;
        getSteps(s).addNormalized(new Item(formulas.resultFormula(s, faceArea)));
        endStep(s);
    }

    /**
     * Height from edge and total area, solved in closed form as h = A/(6a) − (√3/2)·a. trySolve
     * calls this only after every face-based and triangle-based route for height has failed to
     * match.
     */
    public void solveHeightFromSideAndArea() {

        if (sideLength == null || secondInput == null) {
            return;
        }
        int s = CuboidQuantity.Height.ordinal();
        beginStep(s);

        getSteps(s).addNormalized(new Item(formulas.heightFromArea()));
        addDependencies(s, new int[]{CuboidQuantity.Area.ordinal(), CuboidQuantity.SideLength.ordinal()});
        getSteps(s).addNormalized(new Item(formulas.heightFromArea(secondInput, sideLength)));

        // The quotient A/(6a) is built as an Expression2 division on a clone of secondInput, so
        // the stored total-area expression is not the object placed inside the quotient. reset is
        // called once the divisor term is added.
        Expression2 quotient = new Expression2(secondInput.clone(), Expression2.Operator.Division);
        quotient.addTerm(Expression2.product(sideLength, new RationalExpr(6)));
        quotient.reset();

        // Adds the term −(√3/2)·a to the quotient. Check with a=2 and A = 12√3+12: the quotient is
        // √3+1, the term is −√3, so height is 1.
        height = Expression2.multiplyTerms(quotient, Expression2.productOfThree(sideLength, new RationalExpr(-1, 2), MathUtils.fractionSqrt(3, 1)));

        getSteps(s).addNormalized(new Item(formulas.resultFormula(s, height)));
        endStep(s);
    }

    /**
     * Edge from base area through the hexagon helper. The target is Side, and the base area is fed
     * into the helper's Area cell. It follows the same order and null handling as the other
     * helper-backed hexagon solvers.
     */
    public void solveSideFromBaseArea() {

        if (baseArea == null) {
            return;
        }
        ensureSideHelper();
        if (sideHelper == null) {
            return;
        }

        int s = CuboidQuantity.SideLength.ordinal();

        sideHelper.setEditedParameter(QuantityKind.Side);
        // The base area is passed as the helper's Area input. The helper works out the edge, so
        // inverting 3√3a²/2 does not happen in this class.
        sideHelper.validateCell(QuantityKind.Area.ordinal(), baseArea);

        Expression e = sideHelper.getCellValue(QuantityKind.Side.ordinal());

        if (e == null) {
            return;
        }

        beginStep(s);

        getSteps(s).addNormalized(sideHelper.getStep(QuantityKind.Side.ordinal(), 0));
        addDependencies(s, new int[]{CuboidQuantity.BaseArea.ordinal()});
        setCellValue(s, sideHelper.getCellValue(QuantityKind.Side.ordinal()));
        appendSteps(s, sideHelper.getSteps(QuantityKind.Side.ordinal()), 0);

        endStep(s);
    }

    /**
     * Edge from the long base diagonal through the hexagon helper, with Side as the target.
     * trySolve prefers this route over solveSideFromBaseArea when both inputs are known.
     */
    public void solveSideFromBaseDiagonal() {

        if (baseDiagonal == null) {
            return;
        }
        ensureSideHelper();
        if (sideHelper == null) {
            return;
        }

        int s = CuboidQuantity.SideLength.ordinal();

        sideHelper.setEditedParameter(QuantityKind.Side);
        // The long diagonal goes into the helper's DiagonalLong cell. Because ensureSideHelper
        // cleared the helper first, any base area fed in by an earlier query is not present here.
        sideHelper.validateCell(QuantityKind.DiagonalLong.ordinal(), baseDiagonal);

        Expression e = sideHelper.getCellValue(QuantityKind.Side.ordinal());

        if (e == null) {
            return;
        }

        beginStep(s);

        getSteps(s).addNormalized(sideHelper.getStep(QuantityKind.Side.ordinal(), 0));
        addDependencies(s, new int[]{CuboidQuantity.BaseDiagonal.ordinal()});
        setCellValue(s, sideHelper.getCellValue(QuantityKind.Side.ordinal()));
        appendSteps(s, sideHelper.getSteps(QuantityKind.Side.ordinal()), 0);

        endStep(s);
    }

    /**
     * The getters below return the stored Expression objects themselves, or null while a quantity
     * is unknown. getCellValue routes cell ordinals to them, with the Area cell going to
     * getSecondInput instead.
     */
    public Expression getBaseArea() {
        return baseArea;
    }

    public Expression getBaseDiagonal() {
        return baseDiagonal;
    }

    public Expression getFaceArea() {
        return faceArea;
    }

    public Expression getFaceDiagonal() {
        return faceDiagonal;
    }

    public Expression getFaceDiagonalAndBaseAngle() {
        return faceDiagonalAndBaseAngle;
    }

    public Expression getFaceDiagonalAndHeightAngle() {
        return faceDiagonalAndHeightAngle;
    }

    public Expression getHeight() {
        return height;
    }
    
    public Expression getSideLength() {
        return sideLength;
    }

    public Expression getSpaceDiagonal() {
        return spaceDiagonal;

    }

    public Expression getSpaceDiagonalAndBaseAngle() {
        return spaceDiagonalAndBaseAngle;
    }

    public Expression getSpaceDiagonalAndHeightAngle() {
        return spaceDiagonalAndHeightAngle;
    }

    public Expression getVolume() {
        return volume;
    }

    /**
     * Accepts or rejects one entered value. If evaluateCell's report has an error, that report is
     * returned and nothing is stored. Otherwise the value goes through the cell's setter, which
     * fires onValueChanged, and null is returned, so callers read null as accepted. The Area cell
     * is routed to setSecondInput. Any cell without a case is accepted without being stored.
     */
    @Override
    public Report validateCell(int cell, Expression selected) {

        // The cell index is turned into a CuboidQuantity via values()[cell]. An index outside the
        // enum's range throws ArrayIndexOutOfBoundsException here, before any check runs.
        CuboidQuantity c = CuboidQuantity.values()[cell];
        recalculateCell(cell); 

        Report rep = evaluateCell(cell, selected);
        if (rep.hasError()) {
            return rep;
        } else {
            switch (c) {
                case SpaceDiagonal:
                    setSpaceDiagonal(selected);
                    return null;

                case SideLength:
                    setSideLength(selected);
                    return null;

                case Height:
                    setHeight(selected);
                    return null;

                case Area:
                    setSecondInput(selected);
                    return null;

                case Volume:
                    setVolume(selected);
                    return null;

                case FaceDiagonal:
                    setFaceDiagonal(selected);
                    return null;

                case FaceArea:
                    setFaceArea(selected);
                    return null;

                case BaseDiagonal:
                    setBaseDiagonal(selected);
                    return null;

                case BaseArea:
                    setBaseArea(selected);
                    return null;

                case SpaceDiagonalAndBaseAngle:
                    setSpaceDiagonalAndBaseAngle(selected);
                    return null;

                case SpaceDiagonalAndHeightAngle:
                    setSpaceDiagonalAndHeightAngle(selected);
                    return null;

                case FaceDiagonalAndBaseAngle:
                    setFaceDiagonalAndBaseAngle(selected);
                    return null;

                case FaceDiagonalAndHeightAngle:
                    setFaceDiagonalAndHeightAngle(selected);
                    return null;

                default:
                    return null;
            }
        }
    }

    /**
     * The total area has no own field. This override records the previous secondInput, lets the
     * superclass store the new one, and then reports the change under the Area ordinal, passing
     * the stored value and the old one, as the field setters do for their cells.
     */
    @Override
    public void setSecondInput(Expression value) {
        Expression old = this.secondInput;
        super.setSecondInput(value);
        onValueChanged(CuboidQuantity.Area.ordinal(), this.secondInput, old);
    }

    /**
     * Nulls the twelve quantity fields directly, without onValueChanged, and then calls
     * super.clear. secondInput (the total area), formulas and the cached helpers are not touched
     * in this method.
     */
    @Override
    public void clear() {
        sideLength = null;
        height = null;
        spaceDiagonal = null;
        volume = null;
        faceDiagonal = null;
        faceArea = null;
        baseDiagonal = null;
        baseArea = null;
        spaceDiagonalAndBaseAngle = null;
        spaceDiagonalAndHeightAngle = null;
        faceDiagonalAndBaseAngle = null;
        faceDiagonalAndHeightAngle = null;
        super.clear();
    }

    /**
     * Builds the report for one candidate value. Non-finite numbers are rejected outright.
     * Otherwise the method collects limits into a Range from the values already known, using
     * closed formulas for totals and edge, and fresh throw-away FaceSolver or right-triangle
     * Figure helpers for face and triangle quantities. checkBounds finally receives the report
     * together with the collected max and min.
     */
    @Override
    protected Report checkCell(int cell, Expression value) {

        CuboidQuantity c = CuboidQuantity.values()[cell];

        // The report carries the cell's hints even on the early null return, so an empty input
        // still yields a report, just one with no message.
        Report rep = new Report(cell, cells.getHints(cell));

        if (value == null) {
            return rep;
        }

        Range range = new Range(value.getValue());

        // NaN or infinite values get a translated error message and return at once. The bounds
        // logic below never sees them.
        if (Double.isNaN(range.getValue()) || Double.isInfinite(range.getValue())) {
            rep.addMessage(new TypedText(TypedText.Status.Error, Translator.translate("Niepoprawna wartość")));
            return rep;
        }

        // A zero or negative value records 0 as the range's max. The Area case below may later
        // replace that max with a larger limit, because it only requires the current max to be at
        // or below its own limit.
        if (range.getValue() <= 0.0) {
            range.setMax(0.0);
            range.setHasMax(true);
        }

      
        // The base edge as typed, or from the typed base area 3√3a²/2.
        Expression edge = sideLength != null ? sideLength : baseArea != null
                ? Expression2.power(Expression2.product(baseArea, MathUtils.fractionSqrt(3, 1), new RationalExpr(2, 9)), new Fraction(1, 2)) : null;
        // The edge used below is the typed edge if there is one, otherwise it is taken from the
        // base area. Example: base area 6√3 gives 6√3·√3·2/9 = 4, whose 1/2 power is 2. When
        // neither value is known, edge is null, and the SpaceDiagonal and FaceDiagonal cases then
        // ignore it.
        switch (c) {
            case Area: {
                // Each known part of the total area yields a limit. The limit is recorded as max
                // only when the typed total is at or below it and no larger max is already set.
                // Example: with baseArea 10, a total of 20 or less records max 20, while a total
                // of 25 leaves the range untouched.
                if (baseArea != null) {
                    double a = 2.0 * baseArea.getValue();
                    if (range.getValue() <= a && range.getMax() <= a) {
                        range.setMax(a);
                        range.setHasMax(true);
                    }
                }
                // Six faces give the limit 6·faceArea. Because each check compares against the
                // current max, the largest applicable limit among the three is the one that
                // survives.
                if (faceArea != null) {
                    double a1 = 6.0 * faceArea.getValue();
                    if (range.getValue() <= a1 && range.getMax() <= a1) {
                        range.setMax(a1);
                        range.setHasMax(true);

                    }
                }
                if (sideLength != null) {
                    // Uses the same 3√3·a² term as solveAreaFromSideAndHeight. For a=2 it is 12√3,
                    // about 20.78, so a total at or below that records it as max.
                    double a2 = MathUtils.power(sideLength.getValue(), 2.0) * MathUtils.power(3.0, 0.5) * 3.0;

                    if (range.getValue() <= a2 && range.getMax() <= a2) {
                        range.setMax(a2);
                        range.setHasMax(true);
                    }
                }
                break;
            }

            case BaseArea: {
                // The base area is compared with half the known total. A value at or above A/2,
                // with no smaller min already set, records A/2 as min. Example: total 100 and base
                // area 60 records min 50.
                if (secondInput != null) {
                    double a = secondInput.getValue() / 2;
                    if (range.getValue() >= a && range.getMin() >= a) {
                        range.setMin(a);
                        range.setHasMin(true);
                    }
                }
                break;
            }

            case FaceArea: {
                // The known face quantities go into a fresh FaceSolver rather than the cached
                // faceHelper, so validation leaves the solver's helper state alone. The same range
                // object is passed to the helper's validate, so anything the helper adds to it is
                // part of what checkBounds receives.
                if (height != null || faceDiagonal != null || sideLength != null || faceDiagonalAndBaseAngle != null || faceDiagonalAndHeightAngle != null) {
                    FaceSolver h = new FaceSolver();
                    h.setCellValue(toFaceKey(CuboidQuantity.SideLength).ordinal(), sideLength);
                    h.setCellValue(toFaceKey(CuboidQuantity.Height).ordinal(), height);
                    h.setCellValue(toFaceKey(CuboidQuantity.FaceDiagonal).ordinal(), faceDiagonal);
                    h.setCellValue(toFaceKey(CuboidQuantity.FaceDiagonalAndBaseAngle).ordinal(), faceDiagonalAndBaseAngle);
                    h.setCellValue(toFaceKey(CuboidQuantity.FaceDiagonalAndHeightAngle).ordinal(), faceDiagonalAndHeightAngle);
                    h.validate(toFaceKey(c).ordinal(), value, range);
                }
                if (secondInput != null) {
                    // The face-area counterpart of the BaseArea case: a face area at or above one
                    // sixth of the total records A/6 as min. For a total of 60, that min is 10.
                    double a = secondInput.getValue() / 6D;
                    if (range.getValue() >= a && range.getMin() >= a) {
                        range.setMin(a);
                        range.setHasMin(true);
                    }
                }
                break;
            }

            case SideLength: {
                // Side-face quantities other than the edge itself are loaded into a fresh
                // FaceSolver, which then validates the candidate as SideA.
                if (height != null || faceDiagonal != null || faceArea != null || faceDiagonalAndBaseAngle != null || faceDiagonalAndHeightAngle != null) {
                    FaceSolver h = new FaceSolver();
                    h.setCellValue(toFaceKey(CuboidQuantity.Height).ordinal(), height);
                    h.setCellValue(toFaceKey(CuboidQuantity.FaceDiagonal).ordinal(), faceDiagonal);
                    h.setCellValue(toFaceKey(CuboidQuantity.FaceArea).ordinal(), faceArea);
                    h.setCellValue(toFaceKey(CuboidQuantity.FaceDiagonalAndBaseAngle).ordinal(), faceDiagonalAndBaseAngle);
                    h.setCellValue(toFaceKey(CuboidQuantity.FaceDiagonalAndHeightAngle).ordinal(), faceDiagonalAndHeightAngle);
                    h.validate(toFaceKey(c).ordinal(), value, range);
                }
                if (secondInput != null) {
                    // The edge limit is the square root of A·√3/9. For A = 27√3 this is
                    // sqrt(27·3/9) = sqrt(9) = 3, so an edge of 3 or more records min 3.
                    double a = MathUtils.power(secondInput.getValue() * MathUtils.power(3.0, 0.5)/9.0, 0.5);
                    if (range.getValue() >= a && range.getMin() >= a) {
                        range.setMin(a);
                        range.setHasMin(true);
                    }
                }
                break;
            }
            case Height: {
                // Height belongs to both a side face and the space-diagonal triangle. Each fresh
                // helper is built only if at least one of its other inputs is known, and both
                // helpers work on the same range.
                if (sideLength != null || faceDiagonal != null || faceArea != null || faceDiagonalAndBaseAngle != null || faceDiagonalAndHeightAngle != null) {
                    FaceSolver h = new FaceSolver();
                    h.setCellValue(toFaceKey(CuboidQuantity.SideLength).ordinal(), sideLength);
                    h.setCellValue(toFaceKey(CuboidQuantity.FaceDiagonal).ordinal(), faceDiagonal);
                    h.setCellValue(toFaceKey(CuboidQuantity.FaceArea).ordinal(), faceArea);
                    h.setCellValue(toFaceKey(CuboidQuantity.FaceDiagonalAndBaseAngle).ordinal(), faceDiagonalAndBaseAngle);
                    h.setCellValue(toFaceKey(CuboidQuantity.FaceDiagonalAndHeightAngle).ordinal(), faceDiagonalAndHeightAngle);
                    h.validate(toFaceKey(c).ordinal(), value, range);
                }

                if (baseDiagonal != null || spaceDiagonal != null || spaceDiagonalAndBaseAngle != null || spaceDiagonalAndHeightAngle != null) {
                    Figure h = new Figure(ShapeType.RightTriangle);
                    h.setCellValue(toSolverSide(CuboidQuantity.BaseDiagonal).ordinal(), baseDiagonal);
                    h.setCellValue(toSolverSide(CuboidQuantity.SpaceDiagonal).ordinal(), spaceDiagonal);
                    h.setCellValue(toSolverSide(CuboidQuantity.SpaceDiagonalAndBaseAngle).ordinal(), spaceDiagonalAndBaseAngle);
                    h.setCellValue(toSolverSide(CuboidQuantity.SpaceDiagonalAndHeightAngle).ordinal(), spaceDiagonalAndHeightAngle);
                    h.validate(toSolverSide(c).ordinal(), value, range);
                }
                break;
            }
            case SpaceDiagonal: {
                // The triangle needs the base diagonal. When only an edge or a base area is known,
                // the existing substitution below supplies it from edge.
                if (baseDiagonal != null || height != null || spaceDiagonalAndBaseAngle != null || spaceDiagonalAndHeightAngle != null || edge != null) {
                    Figure h = new Figure(ShapeType.RightTriangle);
                    // the long base diagonal is 2a when only the base edge is given
                    h.setCellValue(toSolverSide(CuboidQuantity.BaseDiagonal).ordinal(), baseDiagonal != null || edge == null ? baseDiagonal
                            : Expression2.product(edge, new Fraction(2L)));
                    h.setCellValue(toSolverSide(CuboidQuantity.Height).ordinal(), height);
                    h.setCellValue(toSolverSide(CuboidQuantity.SpaceDiagonalAndBaseAngle).ordinal(), spaceDiagonalAndBaseAngle);
                    h.setCellValue(toSolverSide(CuboidQuantity.SpaceDiagonalAndHeightAngle).ordinal(), spaceDiagonalAndHeightAngle);

                    h.validate(toSolverSide(c).ordinal(), value, range);
                }
                break;
            }

            case FaceDiagonal: {
                // Here edge takes the place of the typed edge, so a base area alone is enough to
                // put the edge into the face check.
                if (height != null || edge != null || faceArea != null || faceDiagonalAndBaseAngle != null || faceDiagonalAndHeightAngle != null) {
                    FaceSolver h = new FaceSolver();
                    h.setCellValue(toFaceKey(CuboidQuantity.SideLength).ordinal(), edge);
                    h.setCellValue(toFaceKey(CuboidQuantity.Height).ordinal(), height);
                    h.setCellValue(toFaceKey(CuboidQuantity.FaceArea).ordinal(), faceArea);
                    h.setCellValue(toFaceKey(CuboidQuantity.FaceDiagonalAndBaseAngle).ordinal(), faceDiagonalAndBaseAngle);
                    h.setCellValue(toFaceKey(CuboidQuantity.FaceDiagonalAndHeightAngle).ordinal(), faceDiagonalAndHeightAngle);
                    h.validate(toFaceKey(c).ordinal(), value, range);
                }
                break;
            }

            case BaseDiagonal: {
                // The long base diagonal is checked only against triangle quantities here. A known
                // edge or base area adds no bound in this case.
                if (height != null || spaceDiagonal != null || spaceDiagonalAndBaseAngle != null || spaceDiagonalAndHeightAngle != null) {
                    Figure h = new Figure(ShapeType.RightTriangle);
                    h.setCellValue(toSolverSide(CuboidQuantity.Height).ordinal(), height);
                    h.setCellValue(toSolverSide(CuboidQuantity.SpaceDiagonal).ordinal(), spaceDiagonal);
                    h.setCellValue(toSolverSide(CuboidQuantity.SpaceDiagonalAndBaseAngle).ordinal(), spaceDiagonalAndBaseAngle);
                    h.setCellValue(toSolverSide(CuboidQuantity.SpaceDiagonalAndHeightAngle).ordinal(), spaceDiagonalAndHeightAngle);
                    h.validate(toSolverSide(c).ordinal(), value, range);
                }
                break;
            }
            case SpaceDiagonalAndBaseAngle: {
                // For each of the four angle cells, a value of 90 or more records 90 as min before
                // any helper is consulted. A helper built afterwards then works on that same
                // range.
                if (range.getValue() >= 90 && range.getMin() >= 90) {
                    range.setMin(90);
                    range.setHasMin(true);
                }

                // The remaining triangle quantities, excluding the angle being checked, go into a
                // fresh right-triangle Figure keyed through toSolverSide.
                if (baseDiagonal != null || spaceDiagonal != null || height != null || spaceDiagonalAndHeightAngle != null) {
                    Figure h = new Figure(ShapeType.RightTriangle);
                    h.setCellValue(toSolverSide(CuboidQuantity.BaseDiagonal).ordinal(), baseDiagonal);
                    h.setCellValue(toSolverSide(CuboidQuantity.Height).ordinal(), height);
                    h.setCellValue(toSolverSide(CuboidQuantity.SpaceDiagonal).ordinal(), spaceDiagonal);
                    h.setCellValue(toSolverSide(CuboidQuantity.SpaceDiagonalAndHeightAngle).ordinal(), spaceDiagonalAndHeightAngle);
                    h.validate(toSolverSide(c).ordinal(), value, range);
                }
                break;
            }
            case SpaceDiagonalAndHeightAngle: {
                if (range.getValue() >= 90 && range.getMin() >= 90) {
                    range.setMin(90);
                    range.setHasMin(true);
                }
                if (baseDiagonal != null || spaceDiagonal != null || spaceDiagonalAndBaseAngle != null || height != null) {
                    Figure h = new Figure(ShapeType.RightTriangle);
                    h.setCellValue(toSolverSide(CuboidQuantity.BaseDiagonal).ordinal(), baseDiagonal);
                    h.setCellValue(toSolverSide(CuboidQuantity.Height).ordinal(), height);
                    h.setCellValue(toSolverSide(CuboidQuantity.SpaceDiagonal).ordinal(), spaceDiagonal);
                    h.setCellValue(toSolverSide(CuboidQuantity.SpaceDiagonalAndBaseAngle).ordinal(), spaceDiagonalAndBaseAngle);
                    h.validate(toSolverSide(c).ordinal(), value, range);
                }
                break;
            }
            case FaceDiagonalAndBaseAngle: {
                if (range.getValue() >= 90 && range.getMin() >= 90) {
                    range.setMin(90);
                    range.setHasMin(true);
                }
                if (height != null || faceDiagonal != null || faceArea != null || sideLength != null || faceDiagonalAndHeightAngle != null) {
                    FaceSolver h = new FaceSolver();
                    h.setCellValue(toFaceKey(CuboidQuantity.SideLength).ordinal(), sideLength);
                    h.setCellValue(toFaceKey(CuboidQuantity.Height).ordinal(), height);
                    h.setCellValue(toFaceKey(CuboidQuantity.FaceDiagonal).ordinal(), faceDiagonal);
                    h.setCellValue(toFaceKey(CuboidQuantity.FaceArea).ordinal(), faceArea);
                    h.setCellValue(toFaceKey(CuboidQuantity.FaceDiagonalAndHeightAngle).ordinal(), faceDiagonalAndHeightAngle);
                    h.validate(toFaceKey(c).ordinal(), value, range);
                }
                break;
            }
            case FaceDiagonalAndHeightAngle: {
                if (range.getValue() >= 90 && range.getMin() >= 90) {
                    range.setMin(90);
                    range.setHasMin(true);
                }
                if (height != null || faceDiagonal != null || faceArea != null || faceDiagonalAndBaseAngle != null || sideLength != null) {
                    FaceSolver h = new FaceSolver();
                    h.setCellValue(toFaceKey(CuboidQuantity.SideLength).ordinal(), sideLength);
                    h.setCellValue(toFaceKey(CuboidQuantity.Height).ordinal(), height);
                    h.setCellValue(toFaceKey(CuboidQuantity.FaceDiagonal).ordinal(), faceDiagonal);
                    h.setCellValue(toFaceKey(CuboidQuantity.FaceArea).ordinal(), faceArea);
                    h.setCellValue(toFaceKey(CuboidQuantity.FaceDiagonalAndBaseAngle).ordinal(), faceDiagonalAndBaseAngle);
                    h.validate(toFaceKey(c).ordinal(), value, range);
                }
                break;
            }
        }

        // checkBounds gets the report and the final max and min with their flags. The report is
        // returned whether or not any bound was recorded.
        checkBounds(rep, range.getMax(), range.hasMax(), range.getMin(), range.hasMin());
        return rep;
    }

    /**
     * Each plain setter keeps the previous value, stores the new one and passes both to
     * onValueChanged with the cell's ordinal. setCellValue, in contrast, assigns without notifying
     * and is what the solvers use to store their results.
     */
    public void setBaseArea(Expression baseArea) {
        Expression old = this.baseArea;
        this.baseArea = baseArea;
        onValueChanged(CuboidQuantity.BaseArea.ordinal(), this.baseArea, old);
    }

    public void setBaseDiagonal(Expression baseDiagonal) {
        Expression old = this.baseDiagonal;
        this.baseDiagonal = baseDiagonal;
        onValueChanged(CuboidQuantity.BaseDiagonal.ordinal(), this.baseDiagonal, old);
    }

    public void setFaceArea(Expression faceArea) {
        Expression old = this.faceArea;
        this.faceArea = faceArea;
        onValueChanged(CuboidQuantity.FaceArea.ordinal(), this.faceArea, old);
    }

    /**
     * Returns the ShapeType tag for this solid rather than an Expression, despite the method's
     * name.
     */
    @Override
    public ShapeType getExpression() {
        return ShapeType.HexagonPrism;
    }

    /**
     * setApproximate is applied to the passed expression itself, so the caller's object is changed
     * too. The same holds for the other three angle setters.
     */
    public void setFaceDiagonalAndBaseAngle(Expression faceDiagonalAndBaseAngle) {
        Expression old = this.faceDiagonalAndBaseAngle;
        this.faceDiagonalAndBaseAngle = faceDiagonalAndBaseAngle;
        if (this.faceDiagonalAndBaseAngle != null) {
            this.faceDiagonalAndBaseAngle.setApproximate(true);
        }
        onValueChanged(CuboidQuantity.FaceDiagonalAndBaseAngle.ordinal(), this.faceDiagonalAndBaseAngle, old);
    }

    /**
     * Same as setFaceDiagonalAndBaseAngle: the passed object is flagged approximate before it is
     * stored and reported.
     */
    public void setFaceDiagonalAndHeightAngle(Expression faceDiagonalAndHeightAngle) {
        Expression old = this.faceDiagonalAndHeightAngle;
        this.faceDiagonalAndHeightAngle = faceDiagonalAndHeightAngle;
        if (this.faceDiagonalAndHeightAngle != null) {
            this.faceDiagonalAndHeightAngle.setApproximate(true);
        }
        onValueChanged(CuboidQuantity.FaceDiagonalAndHeightAngle.ordinal(), this.faceDiagonalAndHeightAngle, old);
    }

    /**
     * Height setter; the new height is reported under the Height ordinal after it is stored.
     */
    public void setHeight(Expression height) {
        Expression old = this.height;
        this.height = height;
        onValueChanged(CuboidQuantity.Height.ordinal(), this.height, old);
    }

    /**
     * Edge setter. checkCell's edge and most closed formulas read this field.
     */
    public void setSideLength(Expression sideLength) {
        Expression old = this.sideLength;
        this.sideLength = sideLength;
        onValueChanged(CuboidQuantity.SideLength.ordinal(), this.sideLength, old);
    }

    public void setSpaceDiagonal(Expression spaceDiagonal) {
        Expression old = this.spaceDiagonal;
        this.spaceDiagonal = spaceDiagonal;
        onValueChanged(CuboidQuantity.SpaceDiagonal.ordinal(), this.spaceDiagonal, old);
    }

    /**
     * Flags the passed angle approximate in place before onValueChanged sees it.
     */
    public void setSpaceDiagonalAndBaseAngle(Expression spaceDiagonalAndBaseAngle) {
        Expression old = this.spaceDiagonalAndBaseAngle;
        this.spaceDiagonalAndBaseAngle = spaceDiagonalAndBaseAngle;
        if (this.spaceDiagonalAndBaseAngle != null) {
            this.spaceDiagonalAndBaseAngle.setApproximate(true);
        }
        onValueChanged(CuboidQuantity.SpaceDiagonalAndBaseAngle.ordinal(), this.spaceDiagonalAndBaseAngle, old);
    }

    public void setSpaceDiagonalAndHeightAngle(Expression spaceDiagonalAndHeightAngle) {
        Expression old = this.spaceDiagonalAndHeightAngle;
        this.spaceDiagonalAndHeightAngle = spaceDiagonalAndHeightAngle;
        if (this.spaceDiagonalAndHeightAngle != null) {
            this.spaceDiagonalAndHeightAngle.setApproximate(true);
        }
        onValueChanged(CuboidQuantity.SpaceDiagonalAndHeightAngle.ordinal(), this.spaceDiagonalAndHeightAngle, old);
    }

    /**
     * Volume setter. solveWithVolume reads this field when recovering an edge, a height or a base
     * area.
     */
    public void setVolume(Expression volume) {
        Expression old = this.volume;
        this.volume = volume;
        onValueChanged(CuboidQuantity.Volume.ordinal(), this.volume, old);
    }

    @Override
    public String getTitle() {
        return Translator.translate("Graniastołup prawidłowy sześciokątny");
    }

    /**
     * Runs after inputs change. It first calls recalculateAll, then starts from the union of
     * activeIds and pendingIds and repeats full passes over all thirteen quantities while any
     * trySolve call reported success. Each quantity is tried once per pass in a fixed order: base
     * first, then height and triangle, then totals and face. A value solved in a pass only becomes
     * an input to trySolve after the end-of-pass merge of pendingIds.
     */
    @Override
    protected void onChanged() {
        recalculateAll();
        boolean solved;

        // activeIds and pendingIds are cloned because ArrayList.clone returns Object, which
        // explains the casts. Working on a copy means the additions to vars during the loop do not
        // change either of those lists.
        ArrayList<Integer> vars = (ArrayList<Integer>) activeIds.clone();
        vars.addAll((ArrayList<Integer>) pendingIds.clone());

        do {
            solved = false;

            // A quantity marked here with markComputed is not added to vars directly. trySolve for
            // later quantities in the same pass still sees vars as it was when the pass began.
            if (trySolve(CuboidQuantity.SideLength, vars)) {
                markComputed(CuboidQuantity.SideLength.ordinal());
                solved = true;
            }

            if (trySolve(CuboidQuantity.BaseDiagonal, vars)) {
                markComputed(CuboidQuantity.BaseDiagonal.ordinal());
                solved = true;
            }
            if (trySolve(CuboidQuantity.BaseArea, vars)) {
                markComputed(CuboidQuantity.BaseArea.ordinal());
                solved = true;
            }
            if (trySolve(CuboidQuantity.Height, vars)) {
                markComputed(CuboidQuantity.Height.ordinal());
                solved = true;
            }
            if (trySolve(CuboidQuantity.SpaceDiagonal, vars)) {
                markComputed(CuboidQuantity.SpaceDiagonal.ordinal());
                solved = true;
            }

            if (trySolve(CuboidQuantity.SpaceDiagonalAndBaseAngle, vars)) {
                markComputed(CuboidQuantity.SpaceDiagonalAndBaseAngle.ordinal());
                solved = true;
            }

            if (trySolve(CuboidQuantity.SpaceDiagonalAndHeightAngle, vars)) {
                markComputed(CuboidQuantity.SpaceDiagonalAndHeightAngle.ordinal());
                solved = true;
            }
            // The total area is tried only after edge, base and height, so within a pass it uses
            // only what vars held when the pass began.
            if (trySolve(CuboidQuantity.Area, vars)) {
                markComputed(CuboidQuantity.Area.ordinal());
                solved = true;
            }
            if (trySolve(CuboidQuantity.Volume, vars)) {
                markComputed(CuboidQuantity.Volume.ordinal());
                solved = true;
            }
            if (trySolve(CuboidQuantity.FaceDiagonal, vars)) {
                markComputed(CuboidQuantity.FaceDiagonal.ordinal());
                solved = true;
            }
            if (trySolve(CuboidQuantity.FaceDiagonalAndBaseAngle, vars)) {
                markComputed(CuboidQuantity.FaceDiagonalAndBaseAngle.ordinal());
                solved = true;
            }
            if (trySolve(CuboidQuantity.FaceDiagonalAndHeightAngle, vars)) {
                markComputed(CuboidQuantity.FaceDiagonalAndHeightAngle.ordinal());
                solved = true;
            }

            if (trySolve(CuboidQuantity.FaceArea, vars)) {
                markComputed(CuboidQuantity.FaceArea.ordinal());
                solved = true;
            }
            // pendingIds is merged in again after every pass. ArrayList.addAll appends ids already
            // present as duplicates, which contains ignores, and vars only ever grows.
            vars.addAll((ArrayList<Integer>) pendingIds.clone());

        } while (solved);

    }

    /**
     * Builds five formula groups for display: volume, total area, base area, lateral face, and
     * supplementary inverses. Rows for the base and face groups come from the cached helpers and
     * are relabelled with the helpers' own labels. Both ensure calls here also clear existing
     * helpers as a side effect.
     */
    @Override
    public ArrayList<ItemGroup> getExtraNodes() {

        ArrayList<ItemGroup> groups = new ArrayList<>();

        ItemGroup g = new ItemGroup();

        g.setName(Translator.translate("Objętość"));

        FormattedRow row = formulas.volumeFromBaseAreaAndHeight();

        g.addItem(new Item(row));

        row = formulas.volumeFromSideAndHeight();

        g.addItem(new Item(row));

        groups.add(g);
        g = new ItemGroup();

        g.setName(Translator.translate("Pole powierzchni"));

        row = formulas.areaFormula();

        g.addItem(new Item(row));

        row = formulas.areaFromSideAndHeight();

        g.addItem(new Item(row));

        groups.add(g);
        g = new ItemGroup();

        g.setName(Translator.translate("Pole podstawy"));
        // Needed because sideHelper may still be null when no base query has run. If it already
        // exists, this call clears it.
        ensureSideHelper();

        // The base-area row comes from the hexagon helper's formula builder rather than from
        // formulas, so it uses the helper's label set applied on the next line.
        row = sideHelper.getFormulaBuilder().areaFormula();

        applyLabels(row, sideHelper.getLabels());
        g.addItem(new Item(row));

        groups.add(g);

        g = new ItemGroup();

        g.setName(Translator.translate("Pole powierzchni bocznej"));
        // Same lazy creation as above. faceHelper is dereferenced right after, so this call must
        // come before any faceHelper access.
        ensureFaceHelper();

        row = faceHelper.getFormulas().areaFromSidesDefault();

        applyLabels(row, faceHelper.getLabels());

        g.addItem(new Item(row, 1));

        // The face helper's inverse rows for SideA and SideB correspond to the prism's edge and
        // height recovered from one face area.
        row = faceHelper.getFormulas().sideFromAreaDefault(ParallelogramQuantity.SideA.ordinal());
        applyLabels(row, faceHelper.getLabels());
        g.addItem(new Item(row));

        row = faceHelper.getFormulas().sideFromAreaDefault(ParallelogramQuantity.SideB.ordinal());
        applyLabels(row, faceHelper.getLabels());
        g.addItem(new Item(row));

        groups.add(g);

        g = new ItemGroup();

        g.setName(Translator.translate("Wzory uzupełniające"));

        // These three inverse rows are the ones solveWithVolume and solveHeightFromSideAndArea
        // show symbolically before substituting values.
        row = formulas.sideLengthFromVolume();
        g.addItem(new Item(row));

        row = formulas.heightFromVolume();
        g.addItem(new Item(row));

        row = formulas.heightFromArea();
        g.addItem(new Item(row));

        groups.add(g);

        return groups;
    }

    /**
     * Takes ownership of the given cells and labels, then builds formulas from the same objects.
     * formulas must exist before any solver or getExtraNodes runs, since nearly all of them
     * dereference it.
     */
    public HexagonPrism(SolutionSteps list, LinkedHashMap<Integer, String> labels) {
        cells = list;
        this.labels = labels;
        formulas = new SquarePrismFormulas2(cells, this.labels);
    }

    public void setFaceDiagonal(Expression faceDiagonal) {
        Expression old = this.faceDiagonal;
        this.faceDiagonal = faceDiagonal;
        onValueChanged(CuboidQuantity.FaceDiagonal.ordinal(), this.faceDiagonal, old);
    }

    /**
     * Raw store used by the solvers and by resetCaches. It fires no onValueChanged and, unlike the
     * angle setters, does not flag angles approximate. The Area cell writes secondInput. An
     * out-of-range cell index throws in values()[cell].
     */
    @Override
    public void setCellValue(int cell, Expression value) {
        CuboidQuantity c = CuboidQuantity.values()[cell];

        switch (c) {
            case SpaceDiagonal:
                spaceDiagonal = value;
                break;
            case SideLength:
                sideLength = value;
                break;
            case Height:
                height = value;
                break;
            case Area:
                secondInput = value;
                break;
            case Volume:
                volume = value;
                break;
            case FaceDiagonal:
                faceDiagonal = value;
                break;
            case FaceArea:
                faceArea = value;
                break;
            case BaseDiagonal:
                baseDiagonal = value;
                break;
            case BaseArea:
                baseArea = value;
                break;
            case SpaceDiagonalAndBaseAngle:
                spaceDiagonalAndBaseAngle = value;
                break;
            case SpaceDiagonalAndHeightAngle:
                spaceDiagonalAndHeightAngle = value;
                break;
            case FaceDiagonalAndBaseAngle:
                faceDiagonalAndBaseAngle = value;
                break;
            case FaceDiagonalAndHeightAngle:
                faceDiagonalAndHeightAngle = value;
                break;
        }
    }

    /**
     * Clears every cell listed in pendingIds through setCellValue, so no change notifications
     * fire, before the superclass resets its own caches. Cells not in pendingIds keep their
     * values.
     */
    @Override
    public void resetCaches() {
        for (int i : pendingIds) {
            setCellValue(i, null);
        }
        super.resetCaches();
    }

    /**
     * Returns false at once when c is already in arg. Otherwise it walks c's input pairs in a
     * fixed priority order and calls the first matching solver. A true result only means that
     * solver was called: the solver can still return without storing a value if a field it reads
     * is null or a helper finds no result.
     */
    private boolean trySolve(CuboidQuantity c, ArrayList<Integer> arg) {

        if (arg.contains(c.ordinal())) {
            return false;
        }

        switch (c) {

            // Space diagonal, the hypotenuse. Height with base diagonal comes first, then height
            // with either angle, then base diagonal with either angle. The first key after the
            // unknown is the one fed to the triangle helper with auto-solve off.
            case SpaceDiagonal:

                if (arg.contains(CuboidQuantity.BaseDiagonal.ordinal()) && arg.contains(CuboidQuantity.Height.ordinal())) {
                    solveTriangleFromThree(CuboidQuantity.SpaceDiagonal, CuboidQuantity.Height, CuboidQuantity.BaseDiagonal);
                    return true;
                }

                if (arg.contains(CuboidQuantity.Height.ordinal()) && arg.contains(CuboidQuantity.SpaceDiagonalAndBaseAngle.ordinal())) {
                    solveTriangleFromThree(CuboidQuantity.SpaceDiagonal, CuboidQuantity.SpaceDiagonalAndBaseAngle, CuboidQuantity.Height);
                    return true;
                }
                if (arg.contains(CuboidQuantity.Height.ordinal()) && arg.contains(CuboidQuantity.SpaceDiagonalAndHeightAngle.ordinal())) {
                    solveTriangleFromThree(CuboidQuantity.SpaceDiagonal, CuboidQuantity.SpaceDiagonalAndHeightAngle, CuboidQuantity.Height);
                    return true;
                }
                if (arg.contains(CuboidQuantity.BaseDiagonal.ordinal()) && arg.contains(CuboidQuantity.SpaceDiagonalAndBaseAngle.ordinal())) {
                    solveTriangleFromThree(CuboidQuantity.SpaceDiagonal, CuboidQuantity.SpaceDiagonalAndBaseAngle, CuboidQuantity.BaseDiagonal);
                    return true;
                }
                if (arg.contains(CuboidQuantity.BaseDiagonal.ordinal()) && arg.contains(CuboidQuantity.SpaceDiagonalAndHeightAngle.ordinal())) {
                    solveTriangleFromThree(CuboidQuantity.SpaceDiagonal, CuboidQuantity.SpaceDiagonalAndHeightAngle, CuboidQuantity.BaseDiagonal);
                    return true;
                }

                break;

            // The edge is recovered from one base quantity alone through the hexagon helper when
            // possible. It then tries volume with height, then a side-face pair. The eight routes
            // are checked in the order listed.
            case SideLength: {
                if (arg.contains(CuboidQuantity.BaseDiagonal.ordinal())) {
                    solveSideFromBaseDiagonal();
                    return true;
                }
                if (arg.contains(CuboidQuantity.BaseArea.ordinal())) {
                    solveSideFromBaseArea();
                    return true;
                }
                // solveWithVolume's edge branch divides by this.height, so this is the only
                // pairing used for it.
                if (arg.contains(CuboidQuantity.Volume.ordinal()) && arg.contains(CuboidQuantity.Height.ordinal())) {
                    solveWithVolume(CuboidQuantity.SideLength, CuboidQuantity.Height);
                    return true;
                }
                if (arg.contains(CuboidQuantity.Height.ordinal()) && arg.contains(CuboidQuantity.FaceArea.ordinal())) {
                    solveFaceFromThree(CuboidQuantity.SideLength, CuboidQuantity.Height, CuboidQuantity.FaceArea);
                    return true;
                }
                if (arg.contains(CuboidQuantity.Height.ordinal()) && arg.contains(CuboidQuantity.FaceDiagonal.ordinal())) {
                    solveFaceFromThree(CuboidQuantity.SideLength, CuboidQuantity.Height, CuboidQuantity.FaceDiagonal);
                    return true;
                }
                if (arg.contains(CuboidQuantity.FaceDiagonal.ordinal()) && arg.contains(CuboidQuantity.FaceDiagonalAndBaseAngle.ordinal())) {
                    solveFaceFromThree(CuboidQuantity.SideLength, CuboidQuantity.FaceDiagonal, CuboidQuantity.FaceDiagonalAndBaseAngle);
                    return true;
                }
                if (arg.contains(CuboidQuantity.FaceDiagonal.ordinal()) && arg.contains(CuboidQuantity.FaceDiagonalAndHeightAngle.ordinal())) {
                    solveFaceFromThree(CuboidQuantity.SideLength, CuboidQuantity.FaceDiagonal, CuboidQuantity.FaceDiagonalAndHeightAngle);
                    return true;
                }
                if (arg.contains(CuboidQuantity.Height.ordinal()) && arg.contains(CuboidQuantity.FaceDiagonalAndBaseAngle.ordinal())) {
                    solveFaceFromThree(CuboidQuantity.SideLength, CuboidQuantity.Height, CuboidQuantity.FaceDiagonalAndBaseAngle);
                    return true;
                }
                if (arg.contains(CuboidQuantity.Height.ordinal()) && arg.contains(CuboidQuantity.FaceDiagonalAndHeightAngle.ordinal())) {
                    solveFaceFromThree(CuboidQuantity.SideLength, CuboidQuantity.Height, CuboidQuantity.FaceDiagonalAndHeightAngle);
                    return true;
                }
                break;
            }

            // Height prefers volume with base area or edge, then a face pair with the edge, then
            // the space-diagonal triangle, then face-angle pairs. The total-area formula is the
            // last resort.
            case Height: {

                if (arg.contains(CuboidQuantity.Volume.ordinal()) && arg.contains(CuboidQuantity.BaseArea.ordinal())) {
                    solveWithVolume(CuboidQuantity.Height, CuboidQuantity.BaseArea);
                    return true;
                }

                if (arg.contains(CuboidQuantity.Volume.ordinal()) && arg.contains(CuboidQuantity.SideLength.ordinal())) {
                    solveWithVolume(CuboidQuantity.Height, CuboidQuantity.SideLength);
                    return true;
                }

                if (arg.contains(CuboidQuantity.SideLength.ordinal()) && arg.contains(CuboidQuantity.FaceArea.ordinal())) {
                    solveFaceFromThree(CuboidQuantity.Height, CuboidQuantity.SideLength, CuboidQuantity.FaceArea);
                    return true;
                }
                if (arg.contains(CuboidQuantity.SideLength.ordinal()) && arg.contains(CuboidQuantity.FaceDiagonal.ordinal())) {
                    solveFaceFromThree(CuboidQuantity.Height, CuboidQuantity.SideLength, CuboidQuantity.FaceDiagonal);
                    return true;
                }

                if (arg.contains(CuboidQuantity.BaseDiagonal.ordinal()) && arg.contains(CuboidQuantity.SpaceDiagonal.ordinal())) {
                    solveTriangleFromThree(CuboidQuantity.Height, CuboidQuantity.SpaceDiagonal, CuboidQuantity.BaseDiagonal);
                    return true;
                }
                if (arg.contains(CuboidQuantity.SpaceDiagonal.ordinal()) && arg.contains(CuboidQuantity.SpaceDiagonalAndBaseAngle.ordinal())) {
                    solveTriangleFromThree(CuboidQuantity.Height, CuboidQuantity.SpaceDiagonalAndBaseAngle, CuboidQuantity.SpaceDiagonal);
                    return true;
                }
                if (arg.contains(CuboidQuantity.SpaceDiagonal.ordinal()) && arg.contains(CuboidQuantity.SpaceDiagonalAndHeightAngle.ordinal())) {
                    solveTriangleFromThree(CuboidQuantity.Height, CuboidQuantity.SpaceDiagonalAndHeightAngle, CuboidQuantity.SpaceDiagonal);
                    return true;
                }
                if (arg.contains(CuboidQuantity.BaseDiagonal.ordinal()) && arg.contains(CuboidQuantity.SpaceDiagonalAndBaseAngle.ordinal())) {
                    solveTriangleFromThree(CuboidQuantity.Height, CuboidQuantity.SpaceDiagonalAndBaseAngle, CuboidQuantity.BaseDiagonal);
                    return true;
                }
                if (arg.contains(CuboidQuantity.BaseDiagonal.ordinal()) && arg.contains(CuboidQuantity.SpaceDiagonalAndHeightAngle.ordinal())) {
                    solveTriangleFromThree(CuboidQuantity.Height, CuboidQuantity.SpaceDiagonalAndHeightAngle, CuboidQuantity.BaseDiagonal);
                    return true;
                }

                if (arg.contains(CuboidQuantity.FaceDiagonal.ordinal()) && arg.contains(CuboidQuantity.FaceDiagonalAndBaseAngle.ordinal())) {
                    solveFaceFromThree(CuboidQuantity.Height, CuboidQuantity.FaceDiagonal, CuboidQuantity.FaceDiagonalAndBaseAngle);
                    return true;
                }
                if (arg.contains(CuboidQuantity.FaceDiagonal.ordinal()) && arg.contains(CuboidQuantity.FaceDiagonalAndHeightAngle.ordinal())) {
                    solveFaceFromThree(CuboidQuantity.Height, CuboidQuantity.FaceDiagonal, CuboidQuantity.FaceDiagonalAndHeightAngle);
                    return true;
                }
                if (arg.contains(CuboidQuantity.SideLength.ordinal()) && arg.contains(CuboidQuantity.FaceDiagonalAndBaseAngle.ordinal())) {
                    solveFaceFromThree(CuboidQuantity.Height, CuboidQuantity.SideLength, CuboidQuantity.FaceDiagonalAndBaseAngle);
                    return true;
                }
                if (arg.contains(CuboidQuantity.SideLength.ordinal()) && arg.contains(CuboidQuantity.FaceDiagonalAndHeightAngle.ordinal())) {
                    solveFaceFromThree(CuboidQuantity.Height, CuboidQuantity.SideLength, CuboidQuantity.FaceDiagonalAndHeightAngle);
                    return true;
                }

                // Reached only when none of the face, triangle or volume routes above matched for
                // height.
                if (arg.contains(CuboidQuantity.SideLength.ordinal()) && arg.contains(CuboidQuantity.Area.ordinal())) {
                    solveHeightFromSideAndArea();
                    return true;
                }

                break;
            }

            // The total area needs either edge with height, or face area with base area. It is
            // tried in that order, so when all four are known the edge form is used.
            case Area:

                if (arg.contains(CuboidQuantity.SideLength.ordinal()) && arg.contains(CuboidQuantity.Height.ordinal())) {
                    solveAreaFromSideAndHeight();
                    return true;
                }
                if (arg.contains(CuboidQuantity.FaceArea.ordinal()) && arg.contains(CuboidQuantity.BaseArea.ordinal())) {
                    solveAreaFromBaseAndFaceArea();
                    return true;
                }
                break;

            // Volume from base area and height is preferred over edge and height, so solveVolume's
            // base-area branch runs first when both are possible.
            case Volume:
                if (arg.contains(CuboidQuantity.BaseArea.ordinal()) && arg.contains(CuboidQuantity.Height.ordinal())) {
                    solveVolume(CuboidQuantity.BaseArea);
                    return true;
                }
                if (arg.contains(CuboidQuantity.SideLength.ordinal()) && arg.contains(CuboidQuantity.Height.ordinal())) {
                    solveVolume(CuboidQuantity.SideLength);
                    return true;
                }

                break;
            // Every face-diagonal route goes through the face rectangle helper. The first pair
            // that is fully known wins.
            case FaceDiagonal:

                if (arg.contains(CuboidQuantity.SideLength.ordinal()) && arg.contains(CuboidQuantity.Height.ordinal())) {
                    solveFaceFromThree(CuboidQuantity.FaceDiagonal, CuboidQuantity.SideLength, CuboidQuantity.Height);
                    return true;
                }

                if (arg.contains(CuboidQuantity.SideLength.ordinal()) && arg.contains(CuboidQuantity.FaceArea.ordinal())) {
                    solveFaceFromThree(CuboidQuantity.FaceDiagonal, CuboidQuantity.SideLength, CuboidQuantity.FaceArea);
                    return true;
                }
                if (arg.contains(CuboidQuantity.Height.ordinal()) && arg.contains(CuboidQuantity.FaceArea.ordinal())) {
                    solveFaceFromThree(CuboidQuantity.FaceDiagonal, CuboidQuantity.Height, CuboidQuantity.FaceArea);
                    return true;
                }
                if (arg.contains(CuboidQuantity.Height.ordinal()) && arg.contains(CuboidQuantity.FaceDiagonalAndBaseAngle.ordinal())) {
                    solveFaceFromThree(CuboidQuantity.FaceDiagonal, CuboidQuantity.Height, CuboidQuantity.FaceDiagonalAndBaseAngle);
                    return true;
                }
                if (arg.contains(CuboidQuantity.Height.ordinal()) && arg.contains(CuboidQuantity.FaceDiagonalAndHeightAngle.ordinal())) {
                    solveFaceFromThree(CuboidQuantity.FaceDiagonal, CuboidQuantity.Height, CuboidQuantity.FaceDiagonalAndHeightAngle);
                    return true;
                }
                if (arg.contains(CuboidQuantity.SideLength.ordinal()) && arg.contains(CuboidQuantity.FaceDiagonalAndBaseAngle.ordinal())) {
                    solveFaceFromThree(CuboidQuantity.FaceDiagonal, CuboidQuantity.SideLength, CuboidQuantity.FaceDiagonalAndBaseAngle);
                    return true;
                }
                if (arg.contains(CuboidQuantity.SideLength.ordinal()) && arg.contains(CuboidQuantity.FaceDiagonalAndHeightAngle.ordinal())) {
                    solveFaceFromThree(CuboidQuantity.FaceDiagonal, CuboidQuantity.SideLength, CuboidQuantity.FaceDiagonalAndHeightAngle);
                    return true;
                }
                break;
            // Face area comes from edge with height through the face helper, otherwise from the
            // total-area inverse with the base area.
            case FaceArea:

                if (arg.contains(CuboidQuantity.SideLength.ordinal()) && arg.contains(CuboidQuantity.Height.ordinal())) {
                    solveFaceFromThree(CuboidQuantity.FaceArea, CuboidQuantity.SideLength, CuboidQuantity.Height);
                    return true;
                }
                if (arg.contains(CuboidQuantity.Area.ordinal()) && arg.contains(CuboidQuantity.BaseArea.ordinal())) {
                    solveFaceAreaFromAreaAndBaseArea();
                    return true;
                }
                break;
            // The long base diagonal comes from the edge through the hexagon helper first. Only
            // then is it tried as a triangle leg from height, space diagonal and the angles.
            case BaseDiagonal: {
                if (arg.contains(CuboidQuantity.SideLength.ordinal())) {
                    solveBaseDiagonalFromSide();
                    return true;
                }
                if (arg.contains(CuboidQuantity.Height.ordinal()) && arg.contains(CuboidQuantity.SpaceDiagonal.ordinal())) {
                    solveTriangleFromThree(CuboidQuantity.BaseDiagonal, CuboidQuantity.SpaceDiagonal, CuboidQuantity.Height);
                    return true;
                }
                if (arg.contains(CuboidQuantity.Height.ordinal()) && arg.contains(CuboidQuantity.SpaceDiagonalAndBaseAngle.ordinal())) {
                    solveTriangleFromThree(CuboidQuantity.BaseDiagonal, CuboidQuantity.SpaceDiagonalAndBaseAngle, CuboidQuantity.Height);
                    return true;
                }
                if (arg.contains(CuboidQuantity.Height.ordinal()) && arg.contains(CuboidQuantity.SpaceDiagonalAndHeightAngle.ordinal())) {
                    solveTriangleFromThree(CuboidQuantity.BaseDiagonal, CuboidQuantity.SpaceDiagonalAndHeightAngle, CuboidQuantity.Height);
                    return true;
                }
                if (arg.contains(CuboidQuantity.SpaceDiagonal.ordinal()) && arg.contains(CuboidQuantity.SpaceDiagonalAndBaseAngle.ordinal())) {
                    solveTriangleFromThree(CuboidQuantity.BaseDiagonal, CuboidQuantity.SpaceDiagonalAndBaseAngle, CuboidQuantity.SpaceDiagonal);
                    return true;
                }
                if (arg.contains(CuboidQuantity.SpaceDiagonal.ordinal()) && arg.contains(CuboidQuantity.SpaceDiagonalAndHeightAngle.ordinal())) {
                    solveTriangleFromThree(CuboidQuantity.BaseDiagonal, CuboidQuantity.SpaceDiagonalAndHeightAngle, CuboidQuantity.SpaceDiagonal);
                    return true;
                }
                break;
            }
            // Base area comes from the edge, then from volume with height, then from the
            // total-area inverse.
            case BaseArea: {
                if (arg.contains(CuboidQuantity.SideLength.ordinal())) {
                    solveBaseAreaFromSide();
                    return true;
                }
                if (arg.contains(CuboidQuantity.Volume.ordinal()) && arg.contains(CuboidQuantity.Height.ordinal())) {
                    solveWithVolume(CuboidQuantity.BaseArea, CuboidQuantity.Height);
                    return true;
                }
                if (arg.contains(CuboidQuantity.Area.ordinal()) && arg.contains(CuboidQuantity.FaceArea.ordinal())) {
                    solveBaseAreaFromAreaAndFaceArea();
                    return true;
                }
                break;
            }
            // With the other acute angle alone, solveTriangleFromTwo is enough for the right
            // triangle. Otherwise two of the three sides are used.
            case SpaceDiagonalAndBaseAngle: {
                if (arg.contains(CuboidQuantity.SpaceDiagonalAndHeightAngle.ordinal())) {
                    solveTriangleFromTwo(CuboidQuantity.SpaceDiagonalAndBaseAngle, CuboidQuantity.SpaceDiagonalAndHeightAngle);
                    return true;
                }

                if (arg.contains(CuboidQuantity.Height.ordinal()) && arg.contains(CuboidQuantity.SpaceDiagonal.ordinal())) {
                    solveTriangleFromThree(CuboidQuantity.SpaceDiagonalAndBaseAngle, CuboidQuantity.SpaceDiagonal, CuboidQuantity.Height);
                    return true;
                }
                if (arg.contains(CuboidQuantity.BaseDiagonal.ordinal()) && arg.contains(CuboidQuantity.Height.ordinal())) {
                    solveTriangleFromThree(CuboidQuantity.SpaceDiagonalAndBaseAngle, CuboidQuantity.Height, CuboidQuantity.BaseDiagonal);
                    return true;
                }
                if (arg.contains(CuboidQuantity.BaseDiagonal.ordinal()) && arg.contains(CuboidQuantity.SpaceDiagonal.ordinal())) {
                    solveTriangleFromThree(CuboidQuantity.SpaceDiagonalAndBaseAngle, CuboidQuantity.SpaceDiagonal, CuboidQuantity.BaseDiagonal);
                    return true;
                }
                break;
            }
            case SpaceDiagonalAndHeightAngle: {
                if (arg.contains(CuboidQuantity.SpaceDiagonalAndBaseAngle.ordinal())) {
                    solveTriangleFromTwo(CuboidQuantity.SpaceDiagonalAndHeightAngle, CuboidQuantity.SpaceDiagonalAndBaseAngle);
                    return true;
                }
                if (arg.contains(CuboidQuantity.Height.ordinal()) && arg.contains(CuboidQuantity.SpaceDiagonal.ordinal())) {
                    solveTriangleFromThree(CuboidQuantity.SpaceDiagonalAndHeightAngle, CuboidQuantity.SpaceDiagonal, CuboidQuantity.Height);
                    return true;
                }
                if (arg.contains(CuboidQuantity.BaseDiagonal.ordinal()) && arg.contains(CuboidQuantity.Height.ordinal())) {
                    solveTriangleFromThree(CuboidQuantity.SpaceDiagonalAndHeightAngle, CuboidQuantity.Height, CuboidQuantity.BaseDiagonal);
                    return true;
                }
                if (arg.contains(CuboidQuantity.BaseDiagonal.ordinal()) && arg.contains(CuboidQuantity.SpaceDiagonal.ordinal())) {
                    solveTriangleFromThree(CuboidQuantity.SpaceDiagonalAndHeightAngle, CuboidQuantity.SpaceDiagonal, CuboidQuantity.BaseDiagonal);
                    return true;
                }
                break;
            }
            // The face rectangle's angle pair mirrors the triangle case: the other angle alone via
            // solveFaceFromTwo, or two of height, face diagonal and edge.
            case FaceDiagonalAndBaseAngle: {
                if (arg.contains(CuboidQuantity.FaceDiagonalAndHeightAngle.ordinal())) {
                    solveFaceFromTwo(CuboidQuantity.FaceDiagonalAndBaseAngle, CuboidQuantity.FaceDiagonalAndHeightAngle);
                    return true;
                }

                if (arg.contains(CuboidQuantity.Height.ordinal()) && arg.contains(CuboidQuantity.FaceDiagonal.ordinal())) {
                    solveFaceFromThree(CuboidQuantity.FaceDiagonalAndBaseAngle, CuboidQuantity.FaceDiagonal, CuboidQuantity.Height);
                    return true;
                }
                if (arg.contains(CuboidQuantity.SideLength.ordinal()) && arg.contains(CuboidQuantity.Height.ordinal())) {
                    solveFaceFromThree(CuboidQuantity.FaceDiagonalAndBaseAngle, CuboidQuantity.Height, CuboidQuantity.SideLength);
                    return true;
                }
                if (arg.contains(CuboidQuantity.SideLength.ordinal()) && arg.contains(CuboidQuantity.FaceDiagonal.ordinal())) {
                    solveFaceFromThree(CuboidQuantity.FaceDiagonalAndBaseAngle, CuboidQuantity.FaceDiagonal, CuboidQuantity.SideLength);
                    return true;
                }
                break;
            }
            case FaceDiagonalAndHeightAngle: {
                if (arg.contains(CuboidQuantity.FaceDiagonalAndBaseAngle.ordinal())) {
                    solveFaceFromTwo(CuboidQuantity.FaceDiagonalAndHeightAngle, CuboidQuantity.FaceDiagonalAndBaseAngle);
                    return true;
                }

                if (arg.contains(CuboidQuantity.Height.ordinal()) && arg.contains(CuboidQuantity.FaceDiagonal.ordinal())) {
                    solveFaceFromThree(CuboidQuantity.FaceDiagonalAndHeightAngle, CuboidQuantity.FaceDiagonal, CuboidQuantity.Height);
                    return true;
                }
                if (arg.contains(CuboidQuantity.SideLength.ordinal()) && arg.contains(CuboidQuantity.Height.ordinal())) {
                    solveFaceFromThree(CuboidQuantity.FaceDiagonalAndHeightAngle, CuboidQuantity.Height, CuboidQuantity.SideLength);
                    return true;
                }
                if (arg.contains(CuboidQuantity.SideLength.ordinal()) && arg.contains(CuboidQuantity.FaceDiagonal.ordinal())) {
                    solveFaceFromThree(CuboidQuantity.FaceDiagonalAndHeightAngle, CuboidQuantity.FaceDiagonal, CuboidQuantity.SideLength);
                    return true;
                }
                break;
            }

        }

        // Reached when c had no case, such as Volume without a pair, or when none of its pairs
        // were fully listed in arg.
        return false;
    }

    /**
     * Maps a cell ordinal to its stored value, with the Area cell answered from getSecondInput.
     * Unlisted values return null. An index outside the enum's range throws in values()[cell].
     */
    @Override
    public Expression getCellValue(int cell) {

        CuboidQuantity c = CuboidQuantity.values()[cell];

        switch (c) {
            case SpaceDiagonal:
                return getSpaceDiagonal();

            case SideLength:
                return getSideLength();

            case Height:
                return getHeight();

            case Area:
                return getSecondInput();

            case Volume:
                return getVolume();

            case FaceDiagonal:
                return getFaceDiagonal();

            case FaceArea:
                return getFaceArea();

            case BaseDiagonal:
                return getBaseDiagonal();

            case BaseArea:
                return getBaseArea();

            case SpaceDiagonalAndBaseAngle:
                return getSpaceDiagonalAndBaseAngle();

            case SpaceDiagonalAndHeightAngle:
                return getSpaceDiagonalAndHeightAngle();

            case FaceDiagonalAndBaseAngle:
                return getFaceDiagonalAndBaseAngle();

            case FaceDiagonalAndHeightAngle:
                return getFaceDiagonalAndHeightAngle();

            default:
                return null;

        }
    }

    /**
     * Maps the five prism quantities on the space-diagonal triangle to helper keys, matching
     * ensureTriangleHelper. For any other quantity it returns null, and callers that take ordinal
     * of the result must pass only these five.
     */
    private EquationKey toSolverSide(CuboidQuantity q) {

        switch (q) {
            case SpaceDiagonal:
                return EquationKey.SideC;

            case Height:
                return EquationKey.SideA;

            case BaseDiagonal:
                return EquationKey.SideB;

            case SpaceDiagonalAndBaseAngle:
                return EquationKey.Alpha;

            case SpaceDiagonalAndHeightAngle:
                return EquationKey.Beta;
        }
        return null;
    }

    /**
     * Solves one triangle quantity from two others. key1 is fed with auto-solve off and key2 with
     * it on, so the helper attempts the solve only once both inputs are present. Example: unknown
     * SpaceDiagonal from Height and BaseDiagonal maps to target SideC from SideA and SideB.
     */
    public void solveTriangleFromThree(CuboidQuantity unknownKey, CuboidQuantity key1, CuboidQuantity key2) {

        Expression e1 = getCellValue(key1.ordinal());
        Expression e2 = getCellValue(key2.ordinal());

        if (e1 == null || e2 == null) {
            return;
        }

        // The helper is cleared here. Its target and both inputs are therefore set fresh by this
        // call and carry nothing over from an earlier triangle query.
        ensureTriangleHelper();
        if (triangleHelper == null) {
            return;
        }

        int s = unknownKey.ordinal();
        EquationKey p1 = toSolverSide(key1);
        EquationKey p2 = toSolverSide(key2);
        EquationKey p3 = toSolverSide(unknownKey);
        triangleHelper.setTarget(p3);
        triangleHelper.setAutoSolve(false);

        triangleHelper.validateCell(p1.ordinal(), e1);
        triangleHelper.setAutoSolve(true);
        triangleHelper.validateCell(p2.ordinal(), e2);

        // When the helper leaves the target empty, the method returns before beginStep, so no step
        // is opened for the unknown cell.
        if (triangleHelper.getCellValue(p3.ordinal()) == null) {
            return;
        }

        beginStep(s);
        // The helper's first step row heads this cell's step, followed by dependencies on both
        // keys, the stored value, and the helper's whole step list for the target.
        getSteps(s).addNormalized(triangleHelper.getStep(p3.ordinal(), 0));
        addDependencies(s, new int[]{key1.ordinal(), key2.ordinal()});
        setCellValue(s, triangleHelper.getCellValue(p3.ordinal()));
        appendSteps(s, triangleHelper.getSteps(p3.ordinal()), 0);
        endStep(s);
    }

    /**
     * Solves one triangle quantity from a single input. trySolve uses it only for the angle pairs,
     * where one acute angle determines the other. It sets the target and feeds the one input
     * without changing the auto-solve flag, so the helper keeps whatever flag it last had.
     */
    public void solveTriangleFromTwo(CuboidQuantity unknownKey, CuboidQuantity key1) {

        Expression e1 = getCellValue(key1.ordinal());

        if (e1 == null) {
            return;
        }

        ensureTriangleHelper();
        if (triangleHelper == null) {
            return;
        }

        int s = unknownKey.ordinal();
        EquationKey p1 = toSolverSide(key1);
        EquationKey p2 = toSolverSide(unknownKey);
        triangleHelper.setTarget(p2);

        triangleHelper.validateCell(p1.ordinal(), e1);

        if (triangleHelper.getCellValue(p2.ordinal()) == null) {
            return;
        }

        beginStep(s);
        getSteps(s).addNormalized(triangleHelper.getStep(p2.ordinal(), 0));
        addDependencies(s, new int[]{key1.ordinal()});
        setCellValue(s, triangleHelper.getCellValue(p2.ordinal()));
        appendSteps(s, triangleHelper.getSteps(p2.ordinal()), 0);
        endStep(s);
    }

    /**
     * Maps the six side-face quantities to rectangle keys, matching ensureFaceHelper. Any other
     * quantity returns null, so callers must pass only these six before taking ordinal.
     */
    private ParallelogramQuantity toFaceKey(CuboidQuantity q) {

        switch (q) {
            case SideLength:
                return ParallelogramQuantity.SideA;

            case Height:
                return ParallelogramQuantity.SideB;

            case FaceDiagonal:
                return ParallelogramQuantity.Diagonal;

            case FaceArea:
                return ParallelogramQuantity.Area;

            case FaceDiagonalAndBaseAngle:
                return ParallelogramQuantity.Alpha;

            case FaceDiagonalAndHeightAngle:
                return ParallelogramQuantity.Beta;
        }

        return null;
    }

    /**
     * Computes the volume from edge and height, or from base area and height, depending on which
     * of the two trySolve passes. For edge 2 and height 1 the edge route gives 3√3/2·4·1 = 6√3,
     * the same as base area 6√3 times height 1.
     */
    public void solveVolume(CuboidQuantity changeable) {
        // changeable is either SideLength or BaseArea

        Expression e = changeable == CuboidQuantity.SideLength ? this.sideLength : this.baseArea;

        if (e == null || height == null) {
            return;
        }

        int s = CuboidQuantity.Volume.ordinal();
        beginStep(s);

        if (changeable == CuboidQuantity.SideLength) {

            getSteps(s).addNormalized(new Item(formulas.volumeFromSideAndHeight()));
            addDependencies(s, new int[]{changeable.ordinal(), CuboidQuantity.Height.ordinal()});
            getSteps(s).addNormalized(new Item(formulas.volumeFromSideAndHeight(e, height)));

            // Base area is rebuilt in closed form as (3/2)·√3·a², using the same scaleTerm call
            // with Fraction(2) that supplies the a² factor in the total-area formula, and then
            // multiplied by height.
            Expression baseAreaExpr = Expression2.productOfThree(Expression2.scaleTerm(e, new Fraction(2)), new RationalExpr(3, 2), MathUtils.fractionSqrt(3, 1));

            volume = Expression2.product(baseAreaExpr, height);

        } else {
            getSteps(s).addNormalized(new Item(formulas.volumeFromBaseAreaAndHeight()));
            addDependencies(s, new int[]{changeable.ordinal(), CuboidQuantity.Height.ordinal()});
            getSteps(s).addNormalized(new Item(formulas.volumeFromBaseAreaAndHeight(e, height)));
            volume = Expression2.product(e, height);
        }

        getSteps(s).addNormalized(new Item(formulas.resultFormula(s, volume)));
        endStep(s);
    }

    /**
     * Face-rectangle counterpart of solveTriangleFromThree, using the same feed order (key1 with
     * auto-solve off, key2 with it on). Unlike the triangle version it sets no target on the
     * helper, and it reads the unknown's cell after the second input is in.
     */
    public void solveFaceFromThree(CuboidQuantity unknownKey, CuboidQuantity key1, CuboidQuantity key2) {

        Expression e1 = getCellValue(key1.ordinal());
        Expression e2 = getCellValue(key2.ordinal());

        if (e1 == null || e2 == null) {
            return;
        }

        ensureFaceHelper();
        if (faceHelper == null) {
            return;
        }

        int s = unknownKey.ordinal();
        ParallelogramQuantity p1 = toFaceKey(key1);
        ParallelogramQuantity p2 = toFaceKey(key2);
        ParallelogramQuantity p3 = toFaceKey(unknownKey);

        faceHelper.setAutoSolve(false);

        // Only key1 is in the helper while auto-solve is off. Turning it back on before key2 means
        // the single validateCell with both inputs present is the one that runs the solve.
        faceHelper.validateCell(p1.ordinal(), e1);

       
        faceHelper.setAutoSolve(true);
        faceHelper.validateCell(p2.ordinal(), e2);

        if (faceHelper.getCellValue(p3.ordinal()) == null) {
            return;
        }

        beginStep(s);
        getSteps(s).addNormalized(faceHelper.getStep(p3.ordinal(), 0));

        addDependencies(s, new int[]{key1.ordinal(), key2.ordinal()});
        setCellValue(s, faceHelper.getCellValue(p3.ordinal()));
        appendSteps(s, faceHelper.getSteps(p3.ordinal()), 0);
        endStep(s);
    }

    /**
     * Derives one face angle from the other through the face helper, in the same shape as
     * solveTriangleFromTwo. In addition, it passes the known angle's own derivation into the
     * helper when that angle was computed rather than entered.
     */
    public void solveFaceFromTwo(CuboidQuantity unknownKey, CuboidQuantity key1) {

        Expression e1 = getCellValue(key1.ordinal());

        if (e1 == null) {
            return;
        }

        ensureFaceHelper();
        if (faceHelper == null) {
            return;
        }

        int s = unknownKey.ordinal();
        ParallelogramQuantity p1 = toFaceKey(key1);
        ParallelogramQuantity p2 = toFaceKey(unknownKey);

        // a computed (not entered) value brings its own derivation into the helper
        if (!activeIds.contains(key1.ordinal())) {
            // This solver's step list for key1 is inserted into the helper's key1 cell between
            // prepareCalculation and endUpdate. It is done before validateCell so the steps copied
            // back below include how key1 itself was obtained.
            faceHelper.prepareCalculation(p1.ordinal());
            faceHelper.addNodeAt(p1.ordinal(), getSteps(key1.ordinal()), 0);
            faceHelper.endUpdate(p1.ordinal());
        }

        faceHelper.validateCell(p1.ordinal(), e1);

        if (faceHelper.getCellValue(p2.ordinal()) == null) {
            return;
        }

        beginStep(s);
        getSteps(s).addNormalized(faceHelper.getStep(p2.ordinal(), 0));
        addDependencies(s, new int[]{key1.ordinal()});
        setCellValue(s, faceHelper.getCellValue(p2.ordinal()));

        appendSteps(s, faceHelper.getSteps(p2.ordinal()), 0);
        endStep(s);
    }

    /**
     * Recovers one of edge, height or base area from the volume and one other known value. There
     * are three branches: edge from height, height from edge, and plain division V/e for the
     * base-area and height pairings. The result is stored through setCellValue and closed with a
     * result row.
     */
    public void solveWithVolume(CuboidQuantity unknownKey, CuboidQuantity knownKey) {
        // knownKey is SideLength, Height or BaseArea

        Expression e = null;
        if (knownKey == CuboidQuantity.SideLength) {
            e = this.sideLength;
        } else if (knownKey == CuboidQuantity.Height) {
            e = this.height;
        } else {
            e = this.baseArea;
        }

        if (e == null || volume == null) {
            return;
        }

        int s = unknownKey.ordinal();
        beginStep(s);

        Expression result = null;

        // The edge branch is tested first and ignores knownKey in its formula. trySolve only calls
        // it with Height as knownKey, and the division below reads this.height.
        if (unknownKey == CuboidQuantity.SideLength) {
            getSteps(s).addNormalized(new Item(formulas.sideLengthFromVolume()));
            addDependencies(s, new int[]{knownKey.ordinal(), CuboidQuantity.Volume.ordinal()});
            getSteps(s).addNormalized(new Item(formulas.sideLengthFromVolume(volume, e)));

            // a = (2√3·V / (9h))^(1/2), the Fraction(1, 2) giving the square root. For V = 6√3 and
            // h = 1: 2√3·6√3 = 36, divided by 9 is 4, and the root is 2.
            Expression2 i = new Expression2(Expression2.productOfThree(volume, new RationalExpr(2), MathUtils.fractionSqrt(3, 1)), Expression2.Operator.Division, new Fraction(1, 2));
            i.addTerm(Expression2.product(this.height, new RationalExpr(9)));
            i.reset();

            result = i;
        } else if (knownKey == CuboidQuantity.SideLength && unknownKey == CuboidQuantity.Height) {

            getSteps(s).addNormalized(new Item(formulas.heightFromVolume()));
            addDependencies(s, new int[]{knownKey.ordinal(), CuboidQuantity.Volume.ordinal()});
            getSteps(s).addNormalized(new Item(formulas.heightFromVolume(volume, e)));

            // h = 2√3·V / (9·a²), with a² taken through scaleTerm as in solveVolume. For V = 6√3
            // and a = 2 this is 36/36 = 1.
            Expression2 i = new Expression2(Expression2.productOfThree(volume, new RationalExpr(2), MathUtils.fractionSqrt(3, 1)), Expression2.Operator.Division);
            i.addTerm(Expression2.product(Expression2.scaleTerm(this.sideLength, new Fraction(2)), new RationalExpr(9)));
            i.reset();

            result = i;

        } else {

            // Plain division covers height from base area (V/B) and base area from height (V/h).
            // Formula rows come from formulas.formulaFor and buildFormula keyed by the unknown
            // cell.
            getSteps(s).addNormalized(new Item(formulas.formulaFor(s)));
            addDependencies(s, new int[]{knownKey.ordinal(), CuboidQuantity.Volume.ordinal()});
            getSteps(s).addNormalized(new Item(formulas.buildFormula(s, volume, e)));

            // Both operands are cloned before they go into the quotient, so the volume field and e
            // are not the objects inside the stored result. Example: V = 6√3 and B = 6√3 give a
            // height of 1.
            Expression2 i = new Expression2(volume.clone(), Expression2.Operator.Division);
            i.addTerm(e.clone());
            i.reset();

            result = i;
        }

        // The result is stored with setCellValue, so no onValueChanged fires. The result row is
        // added only after the value is set, closing the step.
        setCellValue(s, result);
        getSteps(s).addNormalized(new Item(formulas.resultFormula(s, result))); 
        endStep(s);
    }
}
