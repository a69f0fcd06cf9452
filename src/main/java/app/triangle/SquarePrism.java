/*
 * Holds the known quantities of a right prism with a square base, each addressed by its
 * SolidQuantity2 ordinal, and fills in the unknown ones with step-by-step solutions. An entry goes
 * through validateCell, which stops when evaluateCell reports an error and otherwise stores the
 * value through a setter that reports the change. onChanged then repeats passes of tryDerive until
 * a pass derives nothing. Each derivation either applies a prism formula directly (volume, surface
 * area and their inverses) or hands known values to a lazily built sub-solver: the square base,
 * the rectangular side face, or the right triangle formed by height, base diagonal and space
 * diagonal. That solver's result and steps are then copied back into the prism's cells. Surface
 * area and base perimeter have no fields of their own and are kept in the inherited secondInput
 * and firstInput.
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
 * Every quantity index used here, for cells, steps, dependencies and the known-id lists, is a
 * SolidQuantity2 ordinal. getCellValue, setCellValue, validateCell and checkCell all turn an index
 * back into the quantity through SolidQuantity2.values(), so the enum order and these switches
 * must stay in step.
 */
public class SquarePrism extends SolverBase {

    /**
     * Sub-solver for one rectangular side face, with SideA as the base edge and SideB as the prism
     * height. ensureFaceSolver builds it on first use and only clears it on later uses; checkCell
     * never touches it and builds throw-away face solvers instead.
     */
    private FaceSolver faceSolver;
    /**
     * Sub-solver for the right triangle with height on SideA, base diagonal on SideB and space
     * diagonal on SideC. It is created by ensureTriangleSolver and cleared before each reuse.
     */
    private Figure triangleSolver;
    /**
     * Sub-solver for the square base. It covers side, area and diagonal and, through the perimeter
     * methods, the perimeter too; it is created by ensureBaseSolver and cleared before each reuse.
     */
    private BaseSolver baseSolver;
    /**
     * Builds the formula rows used in solution steps and in getExtraNodes; the constructor creates
     * it from the same cells and labels the prism uses.
     */
    private SquarePrismFormulas formulas;

    /**
     * Entered or derived values of the prism, null while a quantity is unknown; every solve method
     * and checkCell reads null as not known. Surface area and base perimeter have no field here:
     * they live in the inherited secondInput and firstInput.
     */
    private Expression sideLength;
    private Expression height;
    private Expression volume;

    /**
     * Derived lengths and areas. They are set either through the public setters, which call
     * onValueChanged, or directly by setCellValue and the solve methods, which do not.
     */
    private Expression spaceDiagonal;
    private Expression faceDiagonal;
    private Expression faceArea;
    private Expression baseDiagonal;
    private Expression baseArea;

    /**
     * Angles between the space or face diagonal and the base or the height. A non-null value
     * passed through one of their setters is flagged approximate; a value stored by setCellValue
     * or a sub-solver result is not flagged here.
     */
    private Expression spaceDiagonalAndBaseAngle;
    private Expression spaceDiagonalAndHeightAngle;
    private Expression faceDiagonalAndBaseAngle;
    private Expression faceDiagonalAndHeightAngle;

    /**
     * Static label for listing the solid, passed through Translator so it follows the active
     * language.
     */
    public static String getShortName() {
        return Translator.translate("Gran. praw. czworokątny");
    }

    /**
     * Creates the face sub-solver on first call from the rectangle's own variable set, binding
     * each of its six slots to the symbol of the prism cell it stands for: edge, height, face
     * area, face diagonal and the two face-diagonal angles. Later calls do not rebuild it and only
     * call clear(), so every caller must enter its inputs afresh after this.
     */
    private void ensureFaceSolver() {
        if (faceSolver == null) {
            SolutionSteps symbols = RectangleFormulas.createVariables();
            symbols.setSymbol(ParallelogramQuantity.SideA.ordinal(), cells.getStep(SolidQuantity2.SideLength.ordinal()));
            symbols.setSymbol(ParallelogramQuantity.SideB.ordinal(), cells.getStep(SolidQuantity2.Height.ordinal()));
            symbols.setSymbol(ParallelogramQuantity.Area.ordinal(), cells.getStep(SolidQuantity2.FaceArea.ordinal()));
            symbols.setSymbol(ParallelogramQuantity.Diagonal.ordinal(), cells.getStep(SolidQuantity2.FaceDiagonal.ordinal()));
            symbols.setSymbol(ParallelogramQuantity.Alpha.ordinal(), cells.getStep(SolidQuantity2.FaceDiagonalAndBaseAngle.ordinal()));
            symbols.setSymbol(ParallelogramQuantity.Beta.ordinal(), cells.getStep(SolidQuantity2.FaceDiagonalAndHeightAngle.ordinal()));
            faceSolver = new FaceSolver(symbols);
        } else {
            faceSolver.clear();
        }
    }

    /**
     * Creates the triangle sub-solver on first call, binding height, base diagonal, space diagonal
     * and the two space-diagonal angles to the slots SideA, SideB, SideC, Alpha and Beta. The same
     * mapping is repeated in toTriangleQuantity, and the two must agree. Later calls only clear
     * the existing solver.
     */
    private void ensureTriangleSolver() {
        if (triangleSolver == null) {
            SolutionSteps symbols = TriangleCalculator.createInput(EquationKey.Gamma, true);
            symbols.setSymbol(EquationKey.SideA.ordinal(), cells.getStep(SolidQuantity2.Height.ordinal()));
            symbols.setSymbol(EquationKey.SideB.ordinal(), cells.getStep(SolidQuantity2.BaseDiagonal.ordinal()));
            symbols.setSymbol(EquationKey.SideC.ordinal(), cells.getStep(SolidQuantity2.SpaceDiagonal.ordinal()));
            symbols.setSymbol(EquationKey.Alpha.ordinal(), cells.getStep(SolidQuantity2.SpaceDiagonalAndBaseAngle.ordinal()));
            symbols.setSymbol(EquationKey.Beta.ordinal(), cells.getStep(SolidQuantity2.SpaceDiagonalAndHeightAngle.ordinal()));
            triangleSolver = new Figure(ShapeType.RightTriangle, symbols);
        } else {
            triangleSolver.clear();
        }
    }

    /**
     * Creates the square-base sub-solver on first call, with side, area and diagonal bound to the
     * symbols of the matching prism cells; later calls only clear it. solveBaseAreaFromSide, the
     * diagonal and perimeter methods and getExtraNodes all go through here.
     */
    private void ensureBaseSolver() {
        if (baseSolver == null) {
            SolutionSteps symbols = SquareFormulas.createSymbols();
            symbols.setSymbol(PolygonQuantity.Side.ordinal(), cells.getStep(SolidQuantity2.SideLength.ordinal()));
            symbols.setSymbol(PolygonQuantity.Area.ordinal(), cells.getStep(SolidQuantity2.BaseArea.ordinal()));
            symbols.setSymbol(PolygonQuantity.Diagonal.ordinal(), cells.getStep(SolidQuantity2.BaseDiagonal.ordinal()));
            baseSolver = new BaseSolver(symbols);
        } else {
            baseSolver.clear();
        }
    }

    /**
     * Derives the total surface area P = 2·Pp + 4·Pb from base area Pp and face area Pb. It
     * returns without starting steps when either input is unknown. With Pp = 9 and Pb = 15 the two
     * terms are 18 and 60, giving 78. The result is written straight into secondInput, the field
     * behind the Area cell, without onValueChanged.
     */
    public void solveAreaFromBaseAreaAndFaceArea() {
        if (baseArea == null || faceArea == null)
            return;

        int quantity = SolidQuantity2.Area.ordinal();
        startSteps(quantity);
        // Each direct derivation writes its rows in the same order: the general formula, the
        // formula with the inputs substituted, and finally the result row from formulas.resultRow,
        // all between startSteps and finishSteps.
        getSteps(quantity).append(new Item(formulas.areaFormula()));
        // Records Area as computed from BaseArea and FaceArea, in the order the formula row lists
        // them.
        setDependencies(quantity, new int[] {SolidQuantity2.BaseArea.ordinal(), SolidQuantity2.FaceArea.ordinal()});
        getSteps(quantity).append(new Item(formulas.areaFormula(baseArea, faceArea)));
        // The base term is doubled and the face term multiplied by four, and
        // Expression2.multiplyTerms then joins the two into one expression.
        Expression total = Expression2.product(baseArea, new RationalExpr(2));
        secondInput = Expression2.multiplyTerms(total, Expression2.product(faceArea, new RationalExpr(4)));

        getSteps(quantity).append(new Item(formulas.resultRow(quantity, secondInput)));
        finishSteps(quantity);
    }

    /**
     * Derives the surface area from edge a and height h as 2·a² + 4·a·h, two square bases plus
     * four a×h faces. For a = 3 and h = 5 this is 18 + 60 = 78. Both inputs must be known;
     * otherwise nothing is written.
     */
    public void solveAreaFromSideAndHeight() {
        if (sideLength == null || height == null)
            return;

        int quantity = SolidQuantity2.Area.ordinal();
        startSteps(quantity);
        getSteps(quantity).append(new Item(formulas.areaFromSideAndHeightFormula()));
        setDependencies(quantity, new int[] {SolidQuantity2.SideLength.ordinal(), SolidQuantity2.Height.ordinal()});
        getSteps(quantity).append(new Item(formulas.areaFromSideAndHeightFormula(sideLength, height)));
        // scaleTerm(sideLength, 2) supplies the a² of one base, which is then doubled for both
        // bases before the four faces' a·h·4 term is joined on.
        Expression total = Expression2.product(
                Expression2.scaleTerm(sideLength, new Fraction(2)),
                new RationalExpr(2));
        secondInput = Expression2.multiplyTerms(
                total,
                Expression2.product(Expression2.product(sideLength, height), new RationalExpr(4)));

        getSteps(quantity).append(new Item(formulas.resultRow(quantity, secondInput)));
        finishSteps(quantity);
    }

    /**
     * Recovers the base area from surface area P and face area Pb as (P − 4·Pb)/2, the inverse of
     * the area formula. P = 78 and Pb = 15 give (78 − 60)/2 = 9. P is read from secondInput, and
     * the result is stored directly in baseArea without onValueChanged.
     */
    public void solveBaseAreaFromAreas() {
        if (secondInput == null || faceArea == null)
            return;

        int quantity = SolidQuantity2.BaseArea.ordinal();
        startSteps(quantity);
        getSteps(quantity).append(new Item(formulas.baseAreaFormula()));
        setDependencies(quantity, new int[] {SolidQuantity2.Area.ordinal(), SolidQuantity2.FaceArea.ordinal()});
        getSteps(quantity).append(new Item(formulas.baseAreaFormula(secondInput, faceArea)));
        // Joining P with −4·Pb and then halving undoes P = 2·Pp + 4·Pb.
        baseArea = Expression2.multiplyTerms(secondInput, Expression2.product(faceArea, new RationalExpr(-4)));
        baseArea = Expression2.product(baseArea, new RationalExpr(1, 2));

        getSteps(quantity).append(new Item(formulas.resultRow(quantity, baseArea)));
        finishSteps(quantity);
    }

    /**
     * Gets the base area from the edge via the square sub-solver. The edge is entered into its
     * Side slot, and if the solver then holds an Area, that value and its steps are copied into
     * the prism's BaseArea cell. If the solver has no Area, no steps are started and the prism
     * cell is left as it was.
     */
    public void solveBaseAreaFromSide() {
        if (sideLength == null)
            return;

        ensureBaseSolver();

        if (baseSolver != null) {
            int quantity = SolidQuantity2.BaseArea.ordinal();
            // validateCell is the call that feeds the edge into the square solver; after it, the
            // code only reads back the solver's Area slot.
            baseSolver.validateCell(PolygonQuantity.Side.ordinal(), sideLength);
            if (baseSolver.getCellValue(PolygonQuantity.Area.ordinal()) != null) {
                // Copy-back sequence shared by every sub-solver path: start the prism's steps, put
                // the solver's first step on top, record the dependency, store the value through
                // setCellValue, copy the solver's step list from position 0, and finish.
                startSteps(quantity);
                getSteps(quantity).append(baseSolver.getStep(PolygonQuantity.Area.ordinal(), 0));
                setDependencies(quantity, new int[] {SolidQuantity2.SideLength.ordinal()});
                setCellValue(quantity, baseSolver.getCellValue(PolygonQuantity.Area.ordinal()));
                copySteps(quantity, baseSolver.getSteps(PolygonQuantity.Area.ordinal()), 0);
                finishSteps(quantity);
            }
        }
    }

    /**
     * Same pattern as solveBaseAreaFromSide, reading the square's Diagonal slot instead. An edge
     * of 3 yields a base diagonal of 3√2 ≈ 4.24.
     */
    public void solveBaseDiagonalFromSide() {
        if (sideLength == null)
            return;

        ensureBaseSolver();

        if (baseSolver != null) {
            int quantity = SolidQuantity2.BaseDiagonal.ordinal();
            baseSolver.validateCell(PolygonQuantity.Side.ordinal(), sideLength);
            if (baseSolver.getCellValue(PolygonQuantity.Diagonal.ordinal()) != null) {
                startSteps(quantity);
                getSteps(quantity).append(baseSolver.getStep(PolygonQuantity.Diagonal.ordinal(), 0));
                setDependencies(quantity, new int[] {SolidQuantity2.SideLength.ordinal()});
                setCellValue(quantity, baseSolver.getCellValue(PolygonQuantity.Diagonal.ordinal()));
                copySteps(quantity, baseSolver.getSteps(PolygonQuantity.Diagonal.ordinal()), 0);
                finishSteps(quantity);
            }
        }
    }

    /**
     * Same pattern for the base perimeter. setCellValue stores the result in firstInput, the field
     * behind BasePerimeter, so an edge of 3 leaves 12 there.
     */
    public void solveBasePerimeterFromSide() {
        if (sideLength == null)
            return;

        ensureBaseSolver();

        if (baseSolver != null) {
            int quantity = SolidQuantity2.BasePerimeter.ordinal();
            baseSolver.validateCell(PolygonQuantity.Side.ordinal(), sideLength);
            if (baseSolver.getCellValue(PolygonQuantity.Perimeter.ordinal()) != null) {
                startSteps(quantity);
                getSteps(quantity).append(baseSolver.getStep(PolygonQuantity.Perimeter.ordinal(), 0));
                setDependencies(quantity, new int[] {SolidQuantity2.SideLength.ordinal()});
                setCellValue(quantity, baseSolver.getCellValue(PolygonQuantity.Perimeter.ordinal()));
                copySteps(quantity, baseSolver.getSteps(PolygonQuantity.Perimeter.ordinal()), 0);
                finishSteps(quantity);
            }
        }
    }

    /**
     * Recovers the face area from surface area and base area as (P − 2·Pp)/4. P = 78 and Pp = 9
     * give (78 − 18)/4 = 15. The result is stored straight into faceArea without onValueChanged.
     */
    public void solveFaceAreaFromAreas() {
        if (secondInput == null || baseArea == null)
            return;

        int quantity = SolidQuantity2.FaceArea.ordinal();
        startSteps(quantity);
        getSteps(quantity).append(new Item(formulas.faceAreaFormula()));
        setDependencies(quantity, new int[] {SolidQuantity2.Area.ordinal(), SolidQuantity2.BaseArea.ordinal()});
        getSteps(quantity).append(new Item(formulas.faceAreaFormula(secondInput, baseArea)));
        // Joining P with −2·Pp removes both bases; the quarter then splits the rest over the four
        // side faces.
        Expression total = Expression2.multiplyTerms(secondInput, Expression2.product(baseArea, new RationalExpr(-2)));
        faceArea = Expression2.product(total, new RationalExpr(1, 4));

        getSteps(quantity).append(new Item(formulas.resultRow(quantity, faceArea)));
        finishSteps(quantity);
    }

    /**
     * Solves P = 2·a² + 4·a·h for the height as h = P/(4a) − a/2. With P = 78 and a = 3, 78/12 =
     * 6.5 minus 1.5 gives 5. It needs both the edge and secondInput, and stores the result
     * directly in height.
     */
    public void solveHeightFromAreaAndSide() {
        if (sideLength == null || secondInput == null)
            return;

        int quantity = SolidQuantity2.Height.ordinal();
        startSteps(quantity);
        getSteps(quantity).append(new Item(formulas.heightFromAreaFormula()));
        setDependencies(quantity, new int[] {SolidQuantity2.Area.ordinal(), SolidQuantity2.SideLength.ordinal()});
        getSteps(quantity).append(new Item(formulas.heightFromAreaFormula(secondInput, sideLength)));
        // The quotient P/(4a) is assembled as a division node over a clone of P, with 4a added as
        // the divisor.
        Expression2 total = new Expression2(secondInput.clone(), Expression2.Operator.Division);
        total.addTerm(Expression2.product(sideLength, new RationalExpr(4)));
        total.reset();
        // Joining the quotient with −a/2 completes h = P/(4a) − a/2.
        height = Expression2.multiplyTerms(total, Expression2.product(sideLength, new RationalExpr(-1, 2)));

        getSteps(quantity).append(new Item(formulas.resultRow(quantity, height)));
        finishSteps(quantity);
    }

    /**
     * Gets the edge back from the base area through the square solver's Area slot, so a base area
     * of 9 yields 3. It uses the same copy-back sequence, with BaseArea as the only dependency.
     */
    public void solveSideFromBaseArea() {
        if (baseArea == null)
            return;

        ensureBaseSolver();

        if (baseSolver != null) {
            int quantity = SolidQuantity2.SideLength.ordinal();
            baseSolver.validateCell(PolygonQuantity.Area.ordinal(), baseArea);
            if (baseSolver.getCellValue(PolygonQuantity.Side.ordinal()) != null) {
                startSteps(quantity);
                getSteps(quantity).append(baseSolver.getStep(PolygonQuantity.Side.ordinal(), 0));
                setDependencies(quantity, new int[] {SolidQuantity2.BaseArea.ordinal()});
                setCellValue(quantity, baseSolver.getCellValue(PolygonQuantity.Side.ordinal()));
                copySteps(quantity, baseSolver.getSteps(PolygonQuantity.Side.ordinal()), 0);
                finishSteps(quantity);
            }
        }
    }

    /**
     * Gets the edge from the base diagonal through the square solver; a diagonal of 3√2 yields 3.
     */
    public void solveSideFromBaseDiagonal() {
        if (baseDiagonal == null)
            return;

        ensureBaseSolver();

        if (baseSolver != null) {
            int quantity = SolidQuantity2.SideLength.ordinal();
            baseSolver.validateCell(PolygonQuantity.Diagonal.ordinal(), baseDiagonal);
            if (baseSolver.getCellValue(PolygonQuantity.Side.ordinal()) != null) {
                startSteps(quantity);
                getSteps(quantity).append(baseSolver.getStep(PolygonQuantity.Side.ordinal(), 0));
                setDependencies(quantity, new int[] {SolidQuantity2.BaseDiagonal.ordinal()});
                setCellValue(quantity, baseSolver.getCellValue(PolygonQuantity.Side.ordinal()));
                copySteps(quantity, baseSolver.getSteps(PolygonQuantity.Side.ordinal()), 0);
                finishSteps(quantity);
            }
        }
    }

    /**
     * Gets the edge from the base perimeter, read from firstInput; a perimeter of 12 yields 3,
     * recorded as depending on BasePerimeter.
     */
    public void solveSideFromBasePerimeter() {
        if (firstInput == null)
            return;

        ensureBaseSolver();

        if (baseSolver != null) {
            int quantity = SolidQuantity2.SideLength.ordinal();
            baseSolver.validateCell(PolygonQuantity.Perimeter.ordinal(), firstInput);
            if (baseSolver.getCellValue(PolygonQuantity.Side.ordinal()) != null) {
                startSteps(quantity);
                getSteps(quantity).append(baseSolver.getStep(PolygonQuantity.Side.ordinal(), 0));
                setDependencies(quantity, new int[] {SolidQuantity2.BasePerimeter.ordinal()});
                setCellValue(quantity, baseSolver.getCellValue(PolygonQuantity.Side.ordinal()));
                copySteps(quantity, baseSolver.getSteps(PolygonQuantity.Side.ordinal()), 0);
                finishSteps(quantity);
            }
        }
    }

    /**
     * Plain accessors for the stored quantities; each returns null while its quantity is unknown.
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
     * firstInput holds the base perimeter, so the change is reported under the BasePerimeter
     * index, together with the value it replaced.
     */
    @Override
    public void setFirstInput(Expression value) {
        Expression oldValue = firstInput;
        super.setFirstInput(value);
        onValueChanged(SolidQuantity2.BasePerimeter.ordinal(), firstInput, oldValue);
    }

    /**
     * secondInput holds the total surface area, so the change is reported under the Area index.
     */
    @Override
    public void setSecondInput(Expression value) {
        Expression oldValue = secondInput;
        super.setSecondInput(value);
        onValueChanged(SolidQuantity2.Area.ordinal(), secondInput, oldValue);
    }

    /**
     * Solves the volume relation for one factor, with fixedQuantity naming the other known factor:
     * SideLength maps to sideLength, Height to height and anything else to baseArea. The three
     * cases are edge from volume and height, height from volume and edge, and a plain quotient V
     * divided by the fixed value. The quotient case serves both height from base area and base
     * area from height.
     */
    public void deriveQuantity(SolidQuantity2 quantity, SolidQuantity2 fixedQuantity) {
        Expression fixedQuantityValue;
        if (fixedQuantity == SolidQuantity2.SideLength) {
            fixedQuantityValue = sideLength;
        } else if (fixedQuantity == SolidQuantity2.Height) {
            fixedQuantityValue = height;
        } else {
            fixedQuantityValue = baseArea;
        }

        // Only the fixed value and the volume are checked here. The edge case also reads height
        // directly, so it expects fixedQuantity to be Height, which is how tryDerive calls it.
        if (fixedQuantityValue == null || volume == null)
            return;

        int index = quantity.ordinal();
        startSteps(index);
        Expression2 expr;
        // Edge from volume: a = √(V/h), so V = 45 and h = 5 give 3. The division node carries
        // Fraction(1, 2) and takes height as its divisor.
        if (quantity == SolidQuantity2.SideLength) {
            getSteps(index).append(new Item(formulas.sideLengthFromVolumeFormula()));
            int[] arguments = new int[2];
            arguments[0] = fixedQuantity.ordinal();
            arguments[1] = SolidQuantity2.Volume.ordinal();
            setDependencies(index, arguments);
            getSteps(index).append(new Item(formulas.sideLengthFromVolumeFormula(volume, fixedQuantityValue)));
            expr = new Expression2(volume.clone(), Expression2.Operator.Division, new Fraction(1, 2));
            expr.addTerm(height.clone());
            expr.reset();
        } else if (fixedQuantity == SolidQuantity2.SideLength && quantity == SolidQuantity2.Height) {
            getSteps(index).append(new Item(formulas.heightFromVolumeFormula()));
            int[] arguments = new int[2];
            arguments[0] = fixedQuantity.ordinal();
            arguments[1] = SolidQuantity2.Volume.ordinal();
            setDependencies(index, arguments);
            getSteps(index).append(new Item(formulas.heightFromVolumeFormula(volume, fixedQuantityValue)));
            expr = new Expression2(volume.clone(), Expression2.Operator.Division);
            expr.addTerm(Expression2.scaleTerm(sideLength, new Fraction(2)));
            expr.reset();
        } else {
            getSteps(index).append(new Item(formulas.factorFromVolumeFormula(index)));
            int[] arguments = new int[2];
            arguments[0] = fixedQuantity.ordinal();
            arguments[1] = SolidQuantity2.Volume.ordinal();
            setDependencies(index, arguments);
            getSteps(index).append(new Item(formulas.factorFromVolumeFormula(index, volume, fixedQuantityValue)));
            expr = new Expression2(volume.clone(), Expression2.Operator.Division);
            expr.addTerm(fixedQuantityValue.clone());
            expr.reset();
        }

        // Unlike the area methods, the result goes through setCellValue, which stores it in the
        // field behind index before the result row is written.
        setCellValue(index, expr);
        getSteps(index).append(new Item(formulas.resultRow(index, expr)));
        finishSteps(index);
    }

    /**
     * Nulls every quantity field declared in this class before super.clear() runs. The three
     * sub-solvers are kept and are cleared on their next use by the ensure methods.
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

    // Narrows the allowed range of the entered value using the quantities already known.
    @Override
    protected Report checkCell(int cellIndex, Expression value) {
        SolidQuantity2 quantity = SolidQuantity2.values()[cellIndex];
        // The report starts with the cell's hints. A null value returns it with no messages and
        // skips every bound check.
        Report report = new Report(cellIndex, cells.getHints(cellIndex));
        if (value == null)
            return report;

        // The range starts from the numeric value of the entry. A value that evaluates to NaN or
        // infinity gets an error message and returns before any bound is looked at.
        Range range = new Range(value.getValue());
        if (Double.isNaN(range.getValue()) || Double.isInfinite(range.getValue())) {
            report.addMessage(new TypedText(TypedText.Status.Error,
                    Translator.translate("Niepoprawna wartość")));
            return report;
        }

        // A value of zero or less gets 0 recorded as max with hasMax set, so the closing
        // checkBounds call has a zero bound to report against.
        if (range.getValue() <= 0) {
            range.setMax(0.0);
            range.setHasMax(true);
        }

        // The base edge as typed, or from the typed base perimeter 4a or area a².
        Expression edge = sideLength != null ? sideLength : firstInput != null ? Expression2.product(firstInput, new RationalExpr(1, 4))
                : baseArea != null ? Expression2.power(baseArea, new Fraction(1, 2)) : null;
        // Each case fills a throw-away sub-solver with the currently known neighbouring quantities
        // and lets its validate narrow range, or records a limit that follows from the surface
        // area. A case runs only when at least one relevant neighbour is known. Volume has no
        // case, so it only passes the NaN, infinity and sign checks.
        switch (quantity) {
            case SpaceDiagonal:
                if (baseDiagonal != null || height != null ||
                        spaceDiagonalAndBaseAngle != null || spaceDiagonalAndHeightAngle != null || edge != null) {
                    // A fresh figure is built on every check so that the cached triangleSolver
                    // keeps its state. The slot of the value being checked is left empty, and
                    // unknown fields go in as null; the base diagonal is a·√2 when only the edge is given.
                    Figure figure = new Figure(ShapeType.RightTriangle);
                    // A typed base diagonal always takes precedence over the edge. With only the
                    // edge known, e.g. from a base perimeter of 12, the edge is 3 and 3√2 ≈ 4.24
                    // is entered.
                    figure.setCellValue(toTriangleQuantity(SolidQuantity2.BaseDiagonal).ordinal(), baseDiagonal != null || edge == null ? baseDiagonal
                            : Expression2.product(edge, MathUtils.fractionSqrt(2, 1)));
                    figure.setCellValue(toTriangleQuantity(SolidQuantity2.Height).ordinal(), height);
                    figure.setCellValue(toTriangleQuantity(SolidQuantity2.SpaceDiagonalAndBaseAngle).ordinal(), spaceDiagonalAndBaseAngle);
                    figure.setCellValue(toTriangleQuantity(SolidQuantity2.SpaceDiagonalAndHeightAngle).ordinal(), spaceDiagonalAndHeightAngle);
                    // The triangle checks the space diagonal in its SideC slot against the filled
                    // slots and narrows range in place.
                    figure.validate(toTriangleQuantity(quantity).ordinal(), value, range);
                }
                break;

            // The edge is checked against the side face, where it is rectangle side A, and then
            // against the surface area.
            case SideLength: {
                if (height != null || faceDiagonal != null || faceArea != null ||
                        faceDiagonalAndBaseAngle != null || faceDiagonalAndHeightAngle != null) {
                    // A new FaceSolver per check leaves the cached faceSolver untouched; slots of
                    // unknown quantities receive null.
                    FaceSolver _faceSolver = new FaceSolver();
                    _faceSolver.setCellValue(toFaceQuantity(SolidQuantity2.Height).ordinal(), height);
                    _faceSolver.setCellValue(toFaceQuantity(SolidQuantity2.FaceDiagonal).ordinal(), faceDiagonal);
                    _faceSolver.setCellValue(toFaceQuantity(SolidQuantity2.FaceArea).ordinal(), faceArea);
                    _faceSolver.setCellValue(toFaceQuantity(SolidQuantity2.FaceDiagonalAndBaseAngle).ordinal(), faceDiagonalAndBaseAngle);
                    _faceSolver.setCellValue(toFaceQuantity(SolidQuantity2.FaceDiagonalAndHeightAngle).ordinal(), faceDiagonalAndHeightAngle);

                    _faceSolver.validate(toFaceQuantity(quantity).ordinal(), value, range);
                }
                if (secondInput != null) {
                    // Because P = 2a² + 4ah is larger than 2a², the edge must stay below √(P/2). P
                    // = 50 gives 5, so an entry of 6 records min 5, while 4 leaves the range as it
                    // is. An existing min is only replaced by one that is not larger.
                    double min = MathUtils.power(secondInput.getValue() / 2, 0.5);
                    if (range.getValue() >= min && range.getMin() >= min) {
                        range.setMin(min);
                        range.setHasMin(true);
                    }
                }
                break;
            }

            // Height is limited by both the side face, as side B, and the space-diagonal triangle,
            // as SideA. Both sub-solvers validate the same range object one after the other.
            case Height: {
                if (sideLength != null || faceDiagonal != null || faceArea != null ||
                        faceDiagonalAndBaseAngle != null || faceDiagonalAndHeightAngle != null) {
                    FaceSolver _faceSolver = new FaceSolver();
                    _faceSolver.setCellValue(toFaceQuantity(SolidQuantity2.SideLength).ordinal(), sideLength);
                    _faceSolver.setCellValue(toFaceQuantity(SolidQuantity2.FaceDiagonal).ordinal(), faceDiagonal);
                    _faceSolver.setCellValue(toFaceQuantity(SolidQuantity2.FaceArea).ordinal(), faceArea);
                    _faceSolver.setCellValue(toFaceQuantity(SolidQuantity2.FaceDiagonalAndBaseAngle).ordinal(), faceDiagonalAndBaseAngle);
                    _faceSolver.setCellValue(toFaceQuantity(SolidQuantity2.FaceDiagonalAndHeightAngle).ordinal(), faceDiagonalAndHeightAngle);

                    _faceSolver.validate(toFaceQuantity(quantity).ordinal(), value, range);
                }
                if (baseDiagonal != null || spaceDiagonal != null ||
                        spaceDiagonalAndBaseAngle != null || spaceDiagonalAndHeightAngle != null) {
                    Figure figure = new Figure(ShapeType.RightTriangle);
                    figure.setCellValue(toTriangleQuantity(SolidQuantity2.BaseDiagonal).ordinal(), baseDiagonal);
                    figure.setCellValue(toTriangleQuantity(SolidQuantity2.SpaceDiagonal).ordinal(), spaceDiagonal);
                    figure.setCellValue(toTriangleQuantity(SolidQuantity2.SpaceDiagonalAndBaseAngle).ordinal(), spaceDiagonalAndBaseAngle);
                    figure.setCellValue(toTriangleQuantity(SolidQuantity2.SpaceDiagonalAndHeightAngle).ordinal(), spaceDiagonalAndHeightAngle);
                    figure.validate(toTriangleQuantity(quantity).ordinal(), value, range);
                }
                break;
            }

            // Surface area must exceed 2·Pp, 4·Pb and 2·a². Each limit is recorded as max only
            // when the entry fails it, and a later limit replaces the recorded max only if it is
            // not smaller. With Pp = 8 and Pb = 5 the limits are 16 and 20, so an entry of 18
            // fails only the second and 25 fails neither.
            case Area:
                if (baseArea != null) {
                    double max = baseArea.getValue() * 2;
                    if (range.getValue() <= max && range.getMax() <= max) {
                        range.setMax(max);
                        range.setHasMax(true);
                    }
                }
                if (faceArea != null) {
                    double max = faceArea.getValue() * 4;
                    if (range.getValue() <= max && range.getMax() <= max) {
                        range.setMax(max);
                        range.setHasMax(true);
                    }
                }
                if (sideLength != null) {
                    double max = MathUtils.power(sideLength.getValue(), 2) * 2;
                    if (range.getValue() <= max && range.getMax() <= max) {
                        range.setMax(max);
                        range.setHasMax(true);
                    }
                }
                break;

            // The face diagonal uses the edge in any of its three forms (typed, a quarter of the
            // perimeter, or the root of the base area) as rectangle side A.
            case FaceDiagonal:
                if (height != null || edge != null || faceArea != null ||
                        faceDiagonalAndBaseAngle != null || faceDiagonalAndHeightAngle != null) {
                    FaceSolver _faceSolver = new FaceSolver();
                    _faceSolver.setCellValue(toFaceQuantity(SolidQuantity2.SideLength).ordinal(), edge);
                    _faceSolver.setCellValue(toFaceQuantity(SolidQuantity2.Height).ordinal(), height);
                    _faceSolver.setCellValue(toFaceQuantity(SolidQuantity2.FaceArea).ordinal(), faceArea);
                    _faceSolver.setCellValue(toFaceQuantity(SolidQuantity2.FaceDiagonalAndBaseAngle).ordinal(), faceDiagonalAndBaseAngle);
                    _faceSolver.setCellValue(toFaceQuantity(SolidQuantity2.FaceDiagonalAndHeightAngle).ordinal(), faceDiagonalAndHeightAngle);

                    _faceSolver.validate(toFaceQuantity(quantity).ordinal(), value, range);
                }
                break;

            // Face area is checked against the face rectangle and then against the surface area.
            case FaceArea:
                if (height != null || faceDiagonal != null || sideLength != null ||
                        faceDiagonalAndBaseAngle != null || faceDiagonalAndHeightAngle != null) {
                    FaceSolver _faceSolver = new FaceSolver();
                    _faceSolver.setCellValue(toFaceQuantity(SolidQuantity2.SideLength).ordinal(), sideLength);
                    _faceSolver.setCellValue(toFaceQuantity(SolidQuantity2.Height).ordinal(), height);
                    _faceSolver.setCellValue(toFaceQuantity(SolidQuantity2.FaceDiagonal).ordinal(), faceDiagonal);
                    _faceSolver.setCellValue(toFaceQuantity(SolidQuantity2.FaceDiagonalAndBaseAngle).ordinal(), faceDiagonalAndBaseAngle);
                    _faceSolver.setCellValue(toFaceQuantity(SolidQuantity2.FaceDiagonalAndHeightAngle).ordinal(), faceDiagonalAndHeightAngle);

                    _faceSolver.validate(toFaceQuantity(quantity).ordinal(), value, range);
                }
                if (secondInput != null) {
                    // Four faces make up part of P, so Pb must stay below P/4. P = 40 gives 10,
                    // and an entry of 12 records min 10.
                    double min = secondInput.getValue() / 4;
                    if (range.getValue() >= min && range.getMin() >= min) {
                        range.setMin(min);
                        range.setHasMin(true);
                    }
                }
                break;

            // The base diagonal is checked against the triangle with height, space diagonal and
            // the two space-diagonal angles.
            case BaseDiagonal:
                if (height != null || spaceDiagonal != null ||
                        spaceDiagonalAndBaseAngle != null || spaceDiagonalAndHeightAngle != null) {
                    Figure figure = new Figure(ShapeType.RightTriangle);
                    figure.setCellValue(toTriangleQuantity(SolidQuantity2.Height).ordinal(), height);
                    figure.setCellValue(toTriangleQuantity(SolidQuantity2.SpaceDiagonal).ordinal(), spaceDiagonal);
                    figure.setCellValue(toTriangleQuantity(SolidQuantity2.SpaceDiagonalAndBaseAngle).ordinal(), spaceDiagonalAndBaseAngle);
                    figure.setCellValue(toTriangleQuantity(SolidQuantity2.SpaceDiagonalAndHeightAngle).ordinal(), spaceDiagonalAndHeightAngle);
                    figure.validate(toTriangleQuantity(quantity).ordinal(), value, range);
                }
                break;

            case BaseArea:
                if (secondInput != null) {
                    // Two bases make up part of P, so Pp must stay below P/2. P = 40 records min
                    // 20 for any entry of 20 or more.
                    double min = secondInput.getValue() / 2;
                    if (range.getValue() >= min && range.getMin() >= min) {
                        range.setMin(min);
                        range.setHasMin(true);
                    }
                }
                break;

            // The perimeter is checked as four edges. The face rectangle only knows side A, so the
            // check below runs on a quarter of the value.
            case BasePerimeter:
                if (height != null || faceDiagonal != null || faceArea != null ||
                        faceDiagonalAndBaseAngle != null || faceDiagonalAndHeightAngle != null) {
                    FaceSolver _faceSolver = new FaceSolver();
                    _faceSolver.setCellValue(toFaceQuantity(SolidQuantity2.Height).ordinal(), height);
                    _faceSolver.setCellValue(toFaceQuantity(SolidQuantity2.FaceDiagonal).ordinal(), faceDiagonal);
                    _faceSolver.setCellValue(toFaceQuantity(SolidQuantity2.FaceArea).ordinal(), faceArea);
                    _faceSolver.setCellValue(toFaceQuantity(SolidQuantity2.FaceDiagonalAndBaseAngle).ordinal(), faceDiagonalAndBaseAngle);
                    _faceSolver.setCellValue(toFaceQuantity(SolidQuantity2.FaceDiagonalAndHeightAngle).ordinal(), faceDiagonalAndHeightAngle);

                    // Check the side length (a quarter of the perimeter), then scale the bounds back.
                    range.setValue(Expression2.product(value, new RationalExpr(1, 4)).getValue());
                    _faceSolver.validate(toFaceQuantity(SolidQuantity2.SideLength).ordinal(), value, range);

                    // Restores the perimeter as the range value and scales the edge limits by
                    // four, so an edge limit of 3 becomes 12. The min is scaled only while it is
                    // below Double.MAX_VALUE, and the max only while it is above zero.
                    range.setValue(value.getValue());
                    if (range.getMin() < Double.MAX_VALUE)
                        range.setMin(range.getMin() * 4);
                    if (range.getMax() > 0)
                        range.setMax(range.getMax() * 4);
                }
                if (secondInput != null) {
                    // Four times the edge limit √(P/2): P = 50 gives 20, so a perimeter of 24
                    // records min 20.
                    double min = MathUtils.power(secondInput.getValue() / 2, 0.5) * 4;
                    if (range.getValue() >= min && range.getMin() >= min) {
                        range.setMin(min);
                        range.setHasMin(true);
                    }
                }
                break;

            // An angle between a diagonal and an edge of a right triangle or rectangle is below
            // 90°, so an entry of 90 or more records 90 as min. 95 records 90; 60 leaves the range
            // alone.
            case SpaceDiagonalAndBaseAngle:
                if (range.getValue() >= 90 && range.getMin() >= 90) {
                    range.setMin(90.0);
                    range.setHasMin(true);
                }
                // The triangle also gets the partner space-diagonal angle, so a known partner
                // takes part in the check.
                if (baseDiagonal != null || spaceDiagonal != null || height != null || spaceDiagonalAndHeightAngle != null) {
                    Figure figure = new Figure(ShapeType.RightTriangle);
                    figure.setCellValue(toTriangleQuantity(SolidQuantity2.BaseDiagonal).ordinal(), baseDiagonal);
                    figure.setCellValue(toTriangleQuantity(SolidQuantity2.Height).ordinal(), height);
                    figure.setCellValue(toTriangleQuantity(SolidQuantity2.SpaceDiagonal).ordinal(), spaceDiagonal);
                    figure.setCellValue(toTriangleQuantity(SolidQuantity2.SpaceDiagonalAndHeightAngle).ordinal(), spaceDiagonalAndHeightAngle);
                    figure.validate(toTriangleQuantity(quantity).ordinal(), value, range);
                }
                break;

            // Same as the previous case, with the roles of the two space-diagonal angles swapped.
            case SpaceDiagonalAndHeightAngle:
                if (range.getValue() >= 90 && range.getMin() >= 90) {
                    range.setMin(90.0);
                    range.setHasMin(true);
                }
                if (baseDiagonal != null || spaceDiagonal != null || spaceDiagonalAndBaseAngle != null || height != null) {
                    Figure figure = new Figure(ShapeType.RightTriangle);
                    figure.setCellValue(toTriangleQuantity(SolidQuantity2.BaseDiagonal).ordinal(), baseDiagonal);
                    figure.setCellValue(toTriangleQuantity(SolidQuantity2.Height).ordinal(), height);
                    figure.setCellValue(toTriangleQuantity(SolidQuantity2.SpaceDiagonal).ordinal(), spaceDiagonal);
                    figure.setCellValue(toTriangleQuantity(SolidQuantity2.SpaceDiagonalAndBaseAngle).ordinal(), spaceDiagonalAndBaseAngle);
                    figure.validate(toTriangleQuantity(quantity).ordinal(), value, range);
                }
                break;

            // Same 90° cap, then the face rectangle with every other known face quantity, the
            // partner angle included.
            case FaceDiagonalAndBaseAngle:
                if (range.getValue() >= 90 && range.getMin() >= 90) {
                    range.setMin(90.0);
                    range.setHasMin(true);
                }
                if (height != null || faceDiagonal != null || faceArea != null ||
                        sideLength != null || faceDiagonalAndHeightAngle != null) {
                    FaceSolver _faceSolver = new FaceSolver();
                    _faceSolver.setCellValue(toFaceQuantity(SolidQuantity2.SideLength).ordinal(), sideLength);
                    _faceSolver.setCellValue(toFaceQuantity(SolidQuantity2.Height).ordinal(), height);
                    _faceSolver.setCellValue(toFaceQuantity(SolidQuantity2.FaceDiagonal).ordinal(), faceDiagonal);
                    _faceSolver.setCellValue(toFaceQuantity(SolidQuantity2.FaceArea).ordinal(), faceArea);
                    _faceSolver.setCellValue(toFaceQuantity(SolidQuantity2.FaceDiagonalAndHeightAngle).ordinal(), faceDiagonalAndHeightAngle);

                    _faceSolver.validate(toFaceQuantity(quantity).ordinal(), value, range);
                }
                break;

            // Mirror of the previous case for the angle between the face diagonal and the height.
            case FaceDiagonalAndHeightAngle:
                if (range.getValue() >= 90 && range.getMin() >= 90) {
                    range.setMin(90.0);
                    range.setHasMin(true);
                }
                if (height != null || faceDiagonal != null || faceArea != null ||
                        faceDiagonalAndBaseAngle != null || sideLength != null) {
                    FaceSolver _faceSolver = new FaceSolver();
                    _faceSolver.setCellValue(toFaceQuantity(SolidQuantity2.SideLength).ordinal(), sideLength);
                    _faceSolver.setCellValue(toFaceQuantity(SolidQuantity2.Height).ordinal(), height);
                    _faceSolver.setCellValue(toFaceQuantity(SolidQuantity2.FaceDiagonal).ordinal(), faceDiagonal);
                    _faceSolver.setCellValue(toFaceQuantity(SolidQuantity2.FaceArea).ordinal(), faceArea);
                    _faceSolver.setCellValue(toFaceQuantity(SolidQuantity2.FaceDiagonalAndBaseAngle).ordinal(), faceDiagonalAndBaseAngle);

                    _faceSolver.validate(toFaceQuantity(quantity).ordinal(), value, range);
                }
                break;
        }

        // All limits gathered above go to checkBounds, which adds its messages to report; the
        // report is returned whether or not it holds an error.
        checkBounds(report, range.getMax(), range.hasMax(), range.getMin(), range.hasMin());
        return report;
    }

    /**
     * Each setter stores the value and then calls onValueChanged with the cell index, the new
     * value and the value it replaced; setCellValue skips this notification.
     */
    public void setBaseArea(Expression value) {
        Expression oldValue = baseArea;
        baseArea = value;
        onValueChanged(SolidQuantity2.BaseArea.ordinal(), baseArea, oldValue);
    }

    public void setBaseDiagonal(Expression value) {
        Expression oldValue = baseDiagonal;
        baseDiagonal = value;
        onValueChanged(SolidQuantity2.BaseDiagonal.ordinal(), baseDiagonal, oldValue);
    }

    public void setFaceArea(Expression value) {
        Expression oldValue = faceArea;
        faceArea = value;
        onValueChanged(SolidQuantity2.FaceArea.ordinal(), faceArea, oldValue);
    }

    /**
     * Identifies the solid kind as ShapeType.SquarePrism.
     */
    @Override
    public ShapeType getExpression() {
        return ShapeType.SquarePrism;
    }

    /**
     * The angle is flagged approximate on the passed object itself before the change is reported.
     * A null clears the angle without flagging anything.
     */
    public void setFaceDiagonalAndBaseAngle(Expression value) {
        Expression oldValue = faceDiagonalAndBaseAngle;
        faceDiagonalAndBaseAngle = value;
        if (faceDiagonalAndBaseAngle != null)
            faceDiagonalAndBaseAngle.setApproximate(true);
        onValueChanged(SolidQuantity2.FaceDiagonalAndBaseAngle.ordinal(), faceDiagonalAndBaseAngle, oldValue);
    }

    public void setFaceDiagonalAndHeightAngle(Expression value) {
        Expression oldValue = faceDiagonalAndHeightAngle;
        faceDiagonalAndHeightAngle = value;
        if (faceDiagonalAndHeightAngle != null)
            faceDiagonalAndHeightAngle.setApproximate(true);
        onValueChanged(SolidQuantity2.FaceDiagonalAndHeightAngle.ordinal(), faceDiagonalAndHeightAngle, oldValue);
    }

    public void setHeight(Expression value) {
        Expression oldValue = height;
        height = value;
        onValueChanged(SolidQuantity2.Height.ordinal(), height, oldValue);
    }

    public void setSideLength(Expression value) {
        Expression oldValue = sideLength;
        sideLength = value;
        onValueChanged(SolidQuantity2.SideLength.ordinal(), sideLength, oldValue);
    }

    public void setSpaceDiagonal(Expression value) {
        Expression oldValue = spaceDiagonal;
        spaceDiagonal = value;
        onValueChanged(SolidQuantity2.SpaceDiagonal.ordinal(), spaceDiagonal, oldValue);
    }

    public void setSpaceDiagonalAndBaseAngle(Expression value) {
        Expression oldValue = spaceDiagonalAndBaseAngle;
        spaceDiagonalAndBaseAngle = value;
        if (spaceDiagonalAndBaseAngle != null)
            spaceDiagonalAndBaseAngle.setApproximate(true);
        onValueChanged(SolidQuantity2.SpaceDiagonalAndBaseAngle.ordinal(), spaceDiagonalAndBaseAngle, oldValue);
    }

    public void setSpaceDiagonalAndHeightAngle(Expression value) {
        Expression oldValue = spaceDiagonalAndHeightAngle;
        spaceDiagonalAndHeightAngle = value;
        if (spaceDiagonalAndHeightAngle != null)
            spaceDiagonalAndHeightAngle.setApproximate(true);
        onValueChanged(SolidQuantity2.SpaceDiagonalAndHeightAngle.ordinal(), spaceDiagonalAndHeightAngle, oldValue);
    }

    public void setVolume(Expression value) {
        Expression oldValue = volume;
        volume = value;
        onValueChanged(SolidQuantity2.Volume.ordinal(), volume, oldValue);
    }

    /**
     * Full translated name of the solid.
     */
    @Override
    public String getTitle() {
        return Translator.translate("Graniastosłup prawidłowy czworokątny");
    }

    // Repeats derivation passes until no further quantity can be computed.
    @Override
    protected void onChanged() {
        // recalculateAll runs before the known list is built.
        recalculateAll();

        // The known list starts as the ids in activeIds plus those in pendingIds. It is built from
        // clones, so growing given leaves both lists unchanged.
        ArrayList<Integer> given = (ArrayList<Integer>) activeIds.clone();
        given.addAll((ArrayList<Integer>) pendingIds.clone());

        // Each pass tries every quantity in a fixed order: base edge and base measures, then
        // height and the space-diagonal triangle, then area, volume and the face measures. A
        // quantity derived during a pass does not count as known for the rest of that pass,
        // because given only grows from pendingIds after the pass. It serves as an input from the
        // next pass on.
        while (true) {
            boolean updated = false;
            // markDerived is called whenever tryDerive reports a matching rule for the quantity.
            if (tryDerive(SolidQuantity2.SideLength, given)) {
                markDerived(SolidQuantity2.SideLength.ordinal());
                updated = true;
            }
            if (tryDerive(SolidQuantity2.BaseDiagonal, given)) {
                markDerived(SolidQuantity2.BaseDiagonal.ordinal());
                updated = true;
            }
            if (tryDerive(SolidQuantity2.BaseArea, given)) {
                markDerived(SolidQuantity2.BaseArea.ordinal());
                updated = true;
            }
            if (tryDerive(SolidQuantity2.BasePerimeter, given)) {
                markDerived(SolidQuantity2.BasePerimeter.ordinal());
                updated = true;
            }
            if (tryDerive(SolidQuantity2.Height, given)) {
                markDerived(SolidQuantity2.Height.ordinal());
                updated = true;
            }
            if (tryDerive(SolidQuantity2.SpaceDiagonal, given)) {
                markDerived(SolidQuantity2.SpaceDiagonal.ordinal());
                updated = true;
            }
            if (tryDerive(SolidQuantity2.SpaceDiagonalAndBaseAngle, given)) {
                markDerived(SolidQuantity2.SpaceDiagonalAndBaseAngle.ordinal());
                updated = true;
            }
            if (tryDerive(SolidQuantity2.SpaceDiagonalAndHeightAngle, given)) {
                markDerived(SolidQuantity2.SpaceDiagonalAndHeightAngle.ordinal());
                updated = true;
            }
            if (tryDerive(SolidQuantity2.Area, given)) {
                markDerived(SolidQuantity2.Area.ordinal());
                updated = true;
            }
            if (tryDerive(SolidQuantity2.Volume, given)) {
                markDerived(SolidQuantity2.Volume.ordinal());
                updated = true;
            }
            if (tryDerive(SolidQuantity2.FaceDiagonal, given)) {
                markDerived(SolidQuantity2.FaceDiagonal.ordinal());
                updated = true;
            }
            if (tryDerive(SolidQuantity2.FaceDiagonalAndBaseAngle, given)) {
                markDerived(SolidQuantity2.FaceDiagonalAndBaseAngle.ordinal());
                updated = true;
            }
            if (tryDerive(SolidQuantity2.FaceDiagonalAndHeightAngle, given)) {
                markDerived(SolidQuantity2.FaceDiagonalAndHeightAngle.ordinal());
                updated = true;
            }
            if (tryDerive(SolidQuantity2.FaceArea, given)) {
                markDerived(SolidQuantity2.FaceArea.ordinal());
                updated = true;
            }

            // Merges the ids now pending into given; ids already present may be added again, which
            // is harmless since the list is only queried with contains. A pass in which no rule
            // matched ends the loop.
            given.addAll((ArrayList<Integer>) pendingIds.clone());
            if (!updated)
                break;
        }
    }

    /**
     * Builds the reference formula groups: volume, surface area, base area, side-face area and
     * supplementary formulas. The base and face groups take their rows from the sub-solvers, with
     * those solvers' labels applied. Because the rows come through the ensure methods, calling
     * this also clears any existing base and face solver state.
     */
    @Override
    public ArrayList<ItemGroup> getExtraNodes() {
        ArrayList<ItemGroup> nodes = new ArrayList<>();

        ItemGroup volumeNode = new ItemGroup();
        volumeNode.setName(Translator.translate("Objętość"));

        FormattedRow row = formulas.volumeFormula();
        volumeNode.addItem(new Item(row));

        row = formulas.volumeFromSideAndHeightFormula();
        volumeNode.addItem(new Item(row));
        nodes.add(volumeNode);

        ItemGroup areaNode = new ItemGroup();
        areaNode.setName(Translator.translate("Pole powierzchni"));

        row = formulas.areaFormula();
        areaNode.addItem(new Item(row));

        row = formulas.areaFromSideAndHeightFormula();
        areaNode.addItem(new Item(row));
        nodes.add(areaNode);

        ItemGroup baseNode = new ItemGroup();
        baseNode.setName(Translator.translate("Pole podstawy"));

        ensureBaseSolver();
        // The square's area-from-side formula, relabelled through applyLabels.
        row = baseSolver.getFormulas().areaFromSide();
        applyLabels(row, baseSolver.getLabels());
        baseNode.addItem(new Item(row));
        nodes.add(baseNode);

        ItemGroup faceNode = new ItemGroup();
        faceNode.setName(Translator.translate("Pole powierzchni bocznej"));

        ensureFaceSolver();
        row = faceSolver.getFormulas().areaFromSidesDefault();
        applyLabels(row, faceSolver.getLabels());
        // The face group shows the area from two sides, then each side back from the area, side A
        // first and side B second.
        faceNode.addItem(new Item(row, 1));

        row = faceSolver.getFormulas().sideFromAreaDefault(ParallelogramQuantity.SideA.ordinal());
        applyLabels(row, faceSolver.getLabels());
        faceNode.addItem(new Item(row));

        row = faceSolver.getFormulas().sideFromAreaDefault(ParallelogramQuantity.SideB.ordinal());
        applyLabels(row, faceSolver.getLabels());
        faceNode.addItem(new Item(row));
        nodes.add(faceNode);

        ItemGroup formulasNode = new ItemGroup();
        formulasNode.setName(Translator.translate("Wzory uzupełniające"));

        row = formulas.sideLengthFromVolumeFormula();
        formulasNode.addItem(new Item(row));

        row = formulas.heightFromVolumeFormula();
        formulasNode.addItem(new Item(row));

        row = formulas.heightFromAreaFormula();
        formulasNode.addItem(new Item(row));
        nodes.add(formulasNode);

        return nodes;
    }

    /**
     * Builds the prism with the default variable set and labels from SquarePrismFormulas.
     */
    public SquarePrism() {
        this(SquarePrismFormulas.buildVariables(), SquarePrismFormulas.buildLabels());
    }

    /**
     * cells and labels must be assigned before formulas is built, since SquarePrismFormulas
     * receives both.
     */
    public SquarePrism(SolutionSteps variables, LinkedHashMap<Integer, String> labels) {
        this.cells = variables;
        this.labels = labels;
        formulas = new SquarePrismFormulas(this.cells, this.labels);
    }

    /**
     * Setter for the face diagonal, used by validateCell for the FaceDiagonal cell.
     */
    public void setDiagonalFace(Expression value) {
        Expression oldValue = faceDiagonal;
        faceDiagonal = value;
        onValueChanged(SolidQuantity2.FaceDiagonal.ordinal(), faceDiagonal, oldValue);
    }

    @Override
    public Report validateCell(int cellIndex, Expression expression) {
        SolidQuantity2 quantity = SolidQuantity2.values()[cellIndex];
        recalculateCell(cellIndex);
        Report report = evaluateCell(cellIndex, expression);
        if (report.hasError())
            return report;

        // Area and BasePerimeter go to the inherited input setters; every other quantity goes to
        // its own setter, the angle setters also flagging the value approximate.
        switch (quantity) {
            case SpaceDiagonal:
                setSpaceDiagonal(expression);
                break;
            case SideLength:
                setSideLength(expression);
                break;
            case Height:
                setHeight(expression);
                break;
            case Area:
                setSecondInput(expression);
                break;
            case Volume:
                setVolume(expression);
                break;
            case FaceDiagonal:
                setDiagonalFace(expression);
                break;
            case FaceArea:
                setFaceArea(expression);
                break;
            case BaseDiagonal:
                setBaseDiagonal(expression);
                break;
            case BaseArea:
                setBaseArea(expression);
                break;
            case BasePerimeter:
                setFirstInput(expression);
                break;
            case SpaceDiagonalAndBaseAngle:
                setSpaceDiagonalAndBaseAngle(expression);
                break;
            case SpaceDiagonalAndHeightAngle:
                setSpaceDiagonalAndHeightAngle(expression);
                break;
            case FaceDiagonalAndBaseAngle:
                setFaceDiagonalAndBaseAngle(expression);
                break;
            case FaceDiagonalAndHeightAngle:
                setFaceDiagonalAndHeightAngle(expression);
                break;
        }

        return null;
    }

    @Override
    public void setCellValue(int cellIndex, Expression expression) {
        SolidQuantity2 quantity = SolidQuantity2.values()[cellIndex];
        switch (quantity) {
            case SpaceDiagonal:
                spaceDiagonal = expression;
                break;
            case SideLength:
                sideLength = expression;
                break;
            case Height:
                height = expression;
                break;
            case Area:
                secondInput = expression;
                break;
            case Volume:
                volume = expression;
                break;
            case FaceDiagonal:
                faceDiagonal = expression;
                break;
            case FaceArea:
                faceArea = expression;
                break;
            case BaseDiagonal:
                baseDiagonal = expression;
                break;
            case BaseArea:
                baseArea = expression;
                break;
            case BasePerimeter:
                firstInput = expression;
                break;
            case SpaceDiagonalAndBaseAngle:
                spaceDiagonalAndBaseAngle = expression;
                break;
            case SpaceDiagonalAndHeightAngle:
                spaceDiagonalAndHeightAngle = expression;
                break;
            case FaceDiagonalAndBaseAngle:
                faceDiagonalAndBaseAngle = expression;
                break;
            case FaceDiagonalAndHeightAngle:
                faceDiagonalAndHeightAngle = expression;
                break;
        }
    }

    @Override
    public void resetCaches() {
        // Nulls every id in pendingIds through setCellValue, then lets the base class reset its
        // own caches.
        for (Integer index : pendingIds)
            setCellValue(index, null);

        super.resetCaches();
    }

    @Override
    public Expression getCellValue(int cellIndex) {
        // Reads the field behind cellIndex, taking Area from secondInput and BasePerimeter from
        // firstInput. It returns null for an unknown quantity or for a quantity outside the
        // switch.
        SolidQuantity2 quantity = SolidQuantity2.values()[cellIndex];
        switch (quantity) {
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
            case BasePerimeter:
                return getFirstInput();
            case SpaceDiagonalAndBaseAngle:
                return getSpaceDiagonalAndBaseAngle();
            case SpaceDiagonalAndHeightAngle:
                return getSpaceDiagonalAndHeightAngle();
            case FaceDiagonalAndBaseAngle:
                return getFaceDiagonalAndBaseAngle();
            case FaceDiagonalAndHeightAngle:
                return getFaceDiagonalAndHeightAngle();
        }

        return null;
    }

    /**
     * Picks the first rule whose inputs are all in knownQuantities, runs its solver and returns
     * true. A quantity already in the list, or one with no matching rule, gives false. The return
     * value depends only on the list, not on whether the solver stored a value. Rule order sets
     * priority; for example, the edge comes from the base perimeter before the base diagonal or
     * base area.
     */
    private boolean tryDerive(SolidQuantity2 quantity, ArrayList<Integer> knownQuantities) {
        // A quantity already in the list is never derived again.
        if (knownQuantities.contains(quantity.ordinal()))
            return false;

        switch (quantity) {
            // The space diagonal comes from the triangle with height and base diagonal, or with
            // one of them plus an angle. Whenever an angle is involved, it is passed first.
            case SpaceDiagonal:
                if (knownQuantities.contains(SolidQuantity2.BaseDiagonal.ordinal()) &&
                        knownQuantities.contains(SolidQuantity2.Height.ordinal())) {
                    solveWithTriangle(SolidQuantity2.SpaceDiagonal, SolidQuantity2.Height, SolidQuantity2.BaseDiagonal);
                    return true;
                }
                if (knownQuantities.contains(SolidQuantity2.Height.ordinal()) &&
                        knownQuantities.contains(SolidQuantity2.SpaceDiagonalAndBaseAngle.ordinal())) {
                    solveWithTriangle(SolidQuantity2.SpaceDiagonal, SolidQuantity2.SpaceDiagonalAndBaseAngle, SolidQuantity2.Height);
                    return true;
                }
                if (knownQuantities.contains(SolidQuantity2.Height.ordinal()) &&
                        knownQuantities.contains(SolidQuantity2.SpaceDiagonalAndHeightAngle.ordinal())) {
                    solveWithTriangle(SolidQuantity2.SpaceDiagonal, SolidQuantity2.SpaceDiagonalAndHeightAngle, SolidQuantity2.Height);
                    return true;
                }
                if (knownQuantities.contains(SolidQuantity2.BaseDiagonal.ordinal()) &&
                        knownQuantities.contains(SolidQuantity2.SpaceDiagonalAndBaseAngle.ordinal())) {
                    solveWithTriangle(SolidQuantity2.SpaceDiagonal, SolidQuantity2.SpaceDiagonalAndBaseAngle, SolidQuantity2.BaseDiagonal);
                    return true;
                }
                if (knownQuantities.contains(SolidQuantity2.BaseDiagonal.ordinal()) &&
                        knownQuantities.contains(SolidQuantity2.SpaceDiagonalAndHeightAngle.ordinal())) {
                    solveWithTriangle(SolidQuantity2.SpaceDiagonal, SolidQuantity2.SpaceDiagonalAndHeightAngle, SolidQuantity2.BaseDiagonal);
                    return true;
                }
                break;

            // Edge rules: the three base measures alone first, then volume with height, then the
            // side face with two of its quantities.
            case SideLength:
                if (knownQuantities.contains(SolidQuantity2.BasePerimeter.ordinal())) {
                    solveSideFromBasePerimeter();
                    return true;
                }
                if (knownQuantities.contains(SolidQuantity2.BaseDiagonal.ordinal())) {
                    solveSideFromBaseDiagonal();
                    return true;
                }
                if (knownQuantities.contains(SolidQuantity2.BaseArea.ordinal())) {
                    solveSideFromBaseArea();
                    return true;
                }
                // Volume with height goes through deriveQuantity with Height fixed, the case that
                // reads height directly.
                if (knownQuantities.contains(SolidQuantity2.Volume.ordinal()) &&
                        knownQuantities.contains(SolidQuantity2.Height.ordinal())) {
                    deriveQuantity(SolidQuantity2.SideLength, SolidQuantity2.Height);
                    return true;
                }
                if (knownQuantities.contains(SolidQuantity2.Height.ordinal()) &&
                        knownQuantities.contains(SolidQuantity2.FaceArea.ordinal())) {
                    solveWithFace(SolidQuantity2.SideLength, SolidQuantity2.Height, SolidQuantity2.FaceArea);
                    return true;
                }
                if (knownQuantities.contains(SolidQuantity2.Height.ordinal()) &&
                        knownQuantities.contains(SolidQuantity2.FaceDiagonal.ordinal())) {
                    solveWithFace(SolidQuantity2.SideLength, SolidQuantity2.Height, SolidQuantity2.FaceDiagonal);
                    return true;
                }
                if (knownQuantities.contains(SolidQuantity2.FaceDiagonal.ordinal()) &&
                        knownQuantities.contains(SolidQuantity2.FaceDiagonalAndBaseAngle.ordinal())) {
                    solveWithFace(SolidQuantity2.SideLength, SolidQuantity2.FaceDiagonal, SolidQuantity2.FaceDiagonalAndBaseAngle);
                    return true;
                }
                if (knownQuantities.contains(SolidQuantity2.FaceDiagonal.ordinal()) &&
                        knownQuantities.contains(SolidQuantity2.FaceDiagonalAndHeightAngle.ordinal())) {
                    solveWithFace(SolidQuantity2.SideLength, SolidQuantity2.FaceDiagonal, SolidQuantity2.FaceDiagonalAndHeightAngle);
                    return true;
                }
                if (knownQuantities.contains(SolidQuantity2.Height.ordinal()) &&
                        knownQuantities.contains(SolidQuantity2.FaceDiagonalAndBaseAngle.ordinal())) {
                    solveWithFace(SolidQuantity2.SideLength, SolidQuantity2.Height, SolidQuantity2.FaceDiagonalAndBaseAngle);
                    return true;
                }
                if (knownQuantities.contains(SolidQuantity2.Height.ordinal()) &&
                        knownQuantities.contains(SolidQuantity2.FaceDiagonalAndHeightAngle.ordinal())) {
                    solveWithFace(SolidQuantity2.SideLength, SolidQuantity2.Height, SolidQuantity2.FaceDiagonalAndHeightAngle);
                    return true;
                }
                break;

            // Height rules try volume first, then the side face and the triangle, and only then
            // the surface area with the edge.
            case Height:
                if (knownQuantities.contains(SolidQuantity2.Volume.ordinal()) &&
                        knownQuantities.contains(SolidQuantity2.BaseArea.ordinal())) {
                    deriveQuantity(SolidQuantity2.Height, SolidQuantity2.BaseArea);
                    return true;
                }
                if (knownQuantities.contains(SolidQuantity2.Volume.ordinal()) &&
                        knownQuantities.contains(SolidQuantity2.SideLength.ordinal())) {
                    deriveQuantity(SolidQuantity2.Height, SolidQuantity2.SideLength);
                    return true;
                }
                if (knownQuantities.contains(SolidQuantity2.SideLength.ordinal()) &&
                        knownQuantities.contains(SolidQuantity2.FaceArea.ordinal())) {
                    solveWithFace(SolidQuantity2.Height, SolidQuantity2.SideLength, SolidQuantity2.FaceArea);
                    return true;
                }
                if (knownQuantities.contains(SolidQuantity2.SideLength.ordinal()) &&
                        knownQuantities.contains(SolidQuantity2.FaceDiagonal.ordinal())) {
                    solveWithFace(SolidQuantity2.Height, SolidQuantity2.SideLength, SolidQuantity2.FaceDiagonal);
                    return true;
                }
                if (knownQuantities.contains(SolidQuantity2.BaseDiagonal.ordinal()) &&
                        knownQuantities.contains(SolidQuantity2.SpaceDiagonal.ordinal())) {
                    solveWithTriangle(SolidQuantity2.Height, SolidQuantity2.SpaceDiagonal, SolidQuantity2.BaseDiagonal);
                    return true;
                }
                if (knownQuantities.contains(SolidQuantity2.SpaceDiagonal.ordinal()) &&
                        knownQuantities.contains(SolidQuantity2.SpaceDiagonalAndBaseAngle.ordinal())) {
                    solveWithTriangle(SolidQuantity2.Height, SolidQuantity2.SpaceDiagonalAndBaseAngle, SolidQuantity2.SpaceDiagonal);
                    return true;
                }
                if (knownQuantities.contains(SolidQuantity2.SpaceDiagonal.ordinal()) &&
                        knownQuantities.contains(SolidQuantity2.SpaceDiagonalAndHeightAngle.ordinal())) {
                    solveWithTriangle(SolidQuantity2.Height, SolidQuantity2.SpaceDiagonalAndHeightAngle, SolidQuantity2.SpaceDiagonal);
                    return true;
                }
                if (knownQuantities.contains(SolidQuantity2.BaseDiagonal.ordinal()) &&
                        knownQuantities.contains(SolidQuantity2.SpaceDiagonalAndBaseAngle.ordinal())) {
                    solveWithTriangle(SolidQuantity2.Height, SolidQuantity2.SpaceDiagonalAndBaseAngle, SolidQuantity2.BaseDiagonal);
                    return true;
                }
                if (knownQuantities.contains(SolidQuantity2.BaseDiagonal.ordinal()) &&
                        knownQuantities.contains(SolidQuantity2.SpaceDiagonalAndHeightAngle.ordinal())) {
                    solveWithTriangle(SolidQuantity2.Height, SolidQuantity2.SpaceDiagonalAndHeightAngle, SolidQuantity2.BaseDiagonal);
                    return true;
                }
                if (knownQuantities.contains(SolidQuantity2.FaceDiagonal.ordinal()) &&
                        knownQuantities.contains(SolidQuantity2.FaceDiagonalAndBaseAngle.ordinal())) {
                    solveWithFace(SolidQuantity2.Height, SolidQuantity2.FaceDiagonal, SolidQuantity2.FaceDiagonalAndBaseAngle);
                    return true;
                }
                if (knownQuantities.contains(SolidQuantity2.FaceDiagonal.ordinal()) &&
                        knownQuantities.contains(SolidQuantity2.FaceDiagonalAndHeightAngle.ordinal())) {
                    solveWithFace(SolidQuantity2.Height, SolidQuantity2.FaceDiagonal, SolidQuantity2.FaceDiagonalAndHeightAngle);
                    return true;
                }
                if (knownQuantities.contains(SolidQuantity2.SideLength.ordinal()) &&
                        knownQuantities.contains(SolidQuantity2.FaceDiagonalAndBaseAngle.ordinal())) {
                    solveWithFace(SolidQuantity2.Height, SolidQuantity2.SideLength, SolidQuantity2.FaceDiagonalAndBaseAngle);
                    return true;
                }
                if (knownQuantities.contains(SolidQuantity2.SideLength.ordinal()) &&
                        knownQuantities.contains(SolidQuantity2.FaceDiagonalAndHeightAngle.ordinal())) {
                    solveWithFace(SolidQuantity2.Height, SolidQuantity2.SideLength, SolidQuantity2.FaceDiagonalAndHeightAngle);
                    return true;
                }
                // Surface area with the edge is the last height rule, used only when no volume,
                // face or triangle pair matched.
                if (knownQuantities.contains(SolidQuantity2.SideLength.ordinal()) &&
                        knownQuantities.contains(SolidQuantity2.Area.ordinal())) {
                    solveHeightFromAreaAndSide();
                    return true;
                }
                break;

            // Surface area prefers edge and height over base area and face area.
            case Area:
                if (knownQuantities.contains(SolidQuantity2.SideLength.ordinal()) &&
                        knownQuantities.contains(SolidQuantity2.Height.ordinal())) {
                    solveAreaFromSideAndHeight();
                    return true;
                }
                if (knownQuantities.contains(SolidQuantity2.FaceArea.ordinal()) &&
                        knownQuantities.contains(SolidQuantity2.BaseArea.ordinal())) {
                    solveAreaFromBaseAreaAndFaceArea();
                    return true;
                }
                break;

            // Volume comes from base area and height first, then from edge and height.
            case Volume:
                if (knownQuantities.contains(SolidQuantity2.BaseArea.ordinal()) &&
                        knownQuantities.contains(SolidQuantity2.Height.ordinal())) {
                    solveVolume(SolidQuantity2.BaseArea);
                    return true;
                }
                if (knownQuantities.contains(SolidQuantity2.SideLength.ordinal()) &&
                        knownQuantities.contains(SolidQuantity2.Height.ordinal())) {
                    solveVolume(SolidQuantity2.SideLength);
                    return true;
                }
                break;

            case FaceDiagonal:
                if (knownQuantities.contains(SolidQuantity2.SideLength.ordinal()) &&
                        knownQuantities.contains(SolidQuantity2.Height.ordinal())) {
                    solveWithFace(SolidQuantity2.FaceDiagonal, SolidQuantity2.SideLength, SolidQuantity2.Height);
                    return true;
                }
                if (knownQuantities.contains(SolidQuantity2.SideLength.ordinal()) &&
                        knownQuantities.contains(SolidQuantity2.FaceArea.ordinal())) {
                    solveWithFace(SolidQuantity2.FaceDiagonal, SolidQuantity2.SideLength, SolidQuantity2.FaceArea);
                    return true;
                }
                if (knownQuantities.contains(SolidQuantity2.Height.ordinal()) &&
                        knownQuantities.contains(SolidQuantity2.FaceArea.ordinal())) {
                    solveWithFace(SolidQuantity2.FaceDiagonal, SolidQuantity2.Height, SolidQuantity2.FaceArea);
                    return true;
                }
                if (knownQuantities.contains(SolidQuantity2.Height.ordinal()) &&
                        knownQuantities.contains(SolidQuantity2.FaceDiagonalAndBaseAngle.ordinal())) {
                    solveWithFace(SolidQuantity2.FaceDiagonal, SolidQuantity2.Height, SolidQuantity2.FaceDiagonalAndBaseAngle);
                    return true;
                }
                if (knownQuantities.contains(SolidQuantity2.Height.ordinal()) &&
                        knownQuantities.contains(SolidQuantity2.FaceDiagonalAndHeightAngle.ordinal())) {
                    solveWithFace(SolidQuantity2.FaceDiagonal, SolidQuantity2.Height, SolidQuantity2.FaceDiagonalAndHeightAngle);
                    return true;
                }
                if (knownQuantities.contains(SolidQuantity2.SideLength.ordinal()) &&
                        knownQuantities.contains(SolidQuantity2.FaceDiagonalAndBaseAngle.ordinal())) {
                    solveWithFace(SolidQuantity2.FaceDiagonal, SolidQuantity2.SideLength, SolidQuantity2.FaceDiagonalAndBaseAngle);
                    return true;
                }
                if (knownQuantities.contains(SolidQuantity2.SideLength.ordinal()) &&
                        knownQuantities.contains(SolidQuantity2.FaceDiagonalAndHeightAngle.ordinal())) {
                    solveWithFace(SolidQuantity2.FaceDiagonal, SolidQuantity2.SideLength, SolidQuantity2.FaceDiagonalAndHeightAngle);
                    return true;
                }
                break;

            case FaceArea:
                if (knownQuantities.contains(SolidQuantity2.SideLength.ordinal()) &&
                        knownQuantities.contains(SolidQuantity2.Height.ordinal())) {
                    solveWithFace(SolidQuantity2.FaceArea, SolidQuantity2.SideLength, SolidQuantity2.Height);
                    return true;
                }
                if (knownQuantities.contains(SolidQuantity2.Area.ordinal()) &&
                        knownQuantities.contains(SolidQuantity2.BaseArea.ordinal())) {
                    solveFaceAreaFromAreas();
                    return true;
                }
                break;

            // Base diagonal comes from the edge alone; otherwise it comes from two triangle
            // members.
            case BaseDiagonal:
                if (knownQuantities.contains(SolidQuantity2.SideLength.ordinal())) {
                    solveBaseDiagonalFromSide();
                    return true;
                }
                if (knownQuantities.contains(SolidQuantity2.Height.ordinal()) &&
                        knownQuantities.contains(SolidQuantity2.SpaceDiagonal.ordinal())) {
                    solveWithTriangle(SolidQuantity2.BaseDiagonal, SolidQuantity2.SpaceDiagonal, SolidQuantity2.Height);
                    return true;
                }
                if (knownQuantities.contains(SolidQuantity2.Height.ordinal()) &&
                        knownQuantities.contains(SolidQuantity2.SpaceDiagonalAndBaseAngle.ordinal())) {
                    solveWithTriangle(SolidQuantity2.BaseDiagonal, SolidQuantity2.SpaceDiagonalAndBaseAngle, SolidQuantity2.Height);
                    return true;
                }
                if (knownQuantities.contains(SolidQuantity2.Height.ordinal()) &&
                        knownQuantities.contains(SolidQuantity2.SpaceDiagonalAndHeightAngle.ordinal())) {
                    solveWithTriangle(SolidQuantity2.BaseDiagonal, SolidQuantity2.SpaceDiagonalAndHeightAngle, SolidQuantity2.Height);
                    return true;
                }
                if (knownQuantities.contains(SolidQuantity2.SpaceDiagonal.ordinal()) &&
                        knownQuantities.contains(SolidQuantity2.SpaceDiagonalAndBaseAngle.ordinal())) {
                    solveWithTriangle(SolidQuantity2.BaseDiagonal, SolidQuantity2.SpaceDiagonalAndBaseAngle, SolidQuantity2.SpaceDiagonal);
                    return true;
                }
                if (knownQuantities.contains(SolidQuantity2.SpaceDiagonal.ordinal()) &&
                        knownQuantities.contains(SolidQuantity2.SpaceDiagonalAndHeightAngle.ordinal())) {
                    solveWithTriangle(SolidQuantity2.BaseDiagonal, SolidQuantity2.SpaceDiagonalAndHeightAngle, SolidQuantity2.SpaceDiagonal);
                    return true;
                }
                break;

            // Base area comes from the edge, from volume and height, or from surface and face
            // area, in that order.
            case BaseArea:
                if (knownQuantities.contains(SolidQuantity2.SideLength.ordinal())) {
                    solveBaseAreaFromSide();
                    return true;
                }
                if (knownQuantities.contains(SolidQuantity2.Volume.ordinal()) &&
                        knownQuantities.contains(SolidQuantity2.Height.ordinal())) {
                    deriveQuantity(SolidQuantity2.BaseArea, SolidQuantity2.Height);
                    return true;
                }
                if (knownQuantities.contains(SolidQuantity2.Area.ordinal()) &&
                        knownQuantities.contains(SolidQuantity2.FaceArea.ordinal())) {
                    solveBaseAreaFromAreas();
                    return true;
                }
                break;

            // The base perimeter comes only from the edge.
            case BasePerimeter:
                if (knownQuantities.contains(SolidQuantity2.SideLength.ordinal())) {
                    solveBasePerimeterFromSide();
                    return true;
                }
                break;

            // One space-diagonal angle gives the other directly; otherwise two triangle members
            // are needed.
            case SpaceDiagonalAndBaseAngle:
                if (knownQuantities.contains(SolidQuantity2.SpaceDiagonalAndHeightAngle.ordinal())) {
                    solveAngleWithTriangle(SolidQuantity2.SpaceDiagonalAndBaseAngle, SolidQuantity2.SpaceDiagonalAndHeightAngle);
                    return true;
                }
                if (knownQuantities.contains(SolidQuantity2.Height.ordinal()) &&
                        knownQuantities.contains(SolidQuantity2.SpaceDiagonal.ordinal())) {
                    solveWithTriangle(SolidQuantity2.SpaceDiagonalAndBaseAngle, SolidQuantity2.SpaceDiagonal, SolidQuantity2.Height);
                    return true;
                }
                if (knownQuantities.contains(SolidQuantity2.BaseDiagonal.ordinal()) &&
                        knownQuantities.contains(SolidQuantity2.Height.ordinal())) {
                    solveWithTriangle(SolidQuantity2.SpaceDiagonalAndBaseAngle, SolidQuantity2.Height, SolidQuantity2.BaseDiagonal);
                    return true;
                }
                if (knownQuantities.contains(SolidQuantity2.BaseDiagonal.ordinal()) &&
                        knownQuantities.contains(SolidQuantity2.SpaceDiagonal.ordinal())) {
                    solveWithTriangle(SolidQuantity2.SpaceDiagonalAndBaseAngle, SolidQuantity2.SpaceDiagonal, SolidQuantity2.BaseDiagonal);
                    return true;
                }
                break;

            case SpaceDiagonalAndHeightAngle:
                if (knownQuantities.contains(SolidQuantity2.SpaceDiagonalAndBaseAngle.ordinal())) {
                    solveAngleWithTriangle(SolidQuantity2.SpaceDiagonalAndHeightAngle, SolidQuantity2.SpaceDiagonalAndBaseAngle);
                    return true;
                }
                if (knownQuantities.contains(SolidQuantity2.Height.ordinal()) &&
                        knownQuantities.contains(SolidQuantity2.SpaceDiagonal.ordinal())) {
                    solveWithTriangle(SolidQuantity2.SpaceDiagonalAndHeightAngle, SolidQuantity2.SpaceDiagonal, SolidQuantity2.Height);
                    return true;
                }
                if (knownQuantities.contains(SolidQuantity2.BaseDiagonal.ordinal()) &&
                        knownQuantities.contains(SolidQuantity2.Height.ordinal())) {
                    solveWithTriangle(SolidQuantity2.SpaceDiagonalAndHeightAngle, SolidQuantity2.Height, SolidQuantity2.BaseDiagonal);
                    return true;
                }
                if (knownQuantities.contains(SolidQuantity2.BaseDiagonal.ordinal()) &&
                        knownQuantities.contains(SolidQuantity2.SpaceDiagonal.ordinal())) {
                    solveWithTriangle(SolidQuantity2.SpaceDiagonalAndHeightAngle, SolidQuantity2.SpaceDiagonal, SolidQuantity2.BaseDiagonal);
                    return true;
                }
                break;

            // The face-diagonal angles follow the same plan on the side face: the partner angle
            // first, then pairs of face lengths.
            case FaceDiagonalAndBaseAngle:
                if (knownQuantities.contains(SolidQuantity2.FaceDiagonalAndHeightAngle.ordinal())) {
                    solveAngleWithFace(SolidQuantity2.FaceDiagonalAndBaseAngle, SolidQuantity2.FaceDiagonalAndHeightAngle);
                    return true;
                }
                if (knownQuantities.contains(SolidQuantity2.Height.ordinal()) &&
                        knownQuantities.contains(SolidQuantity2.FaceDiagonal.ordinal())) {
                    solveWithFace(SolidQuantity2.FaceDiagonalAndBaseAngle, SolidQuantity2.FaceDiagonal, SolidQuantity2.Height);
                    return true;
                }
                if (knownQuantities.contains(SolidQuantity2.SideLength.ordinal()) &&
                        knownQuantities.contains(SolidQuantity2.Height.ordinal())) {
                    solveWithFace(SolidQuantity2.FaceDiagonalAndBaseAngle, SolidQuantity2.Height, SolidQuantity2.SideLength);
                    return true;
                }
                if (knownQuantities.contains(SolidQuantity2.SideLength.ordinal()) &&
                        knownQuantities.contains(SolidQuantity2.FaceDiagonal.ordinal())) {
                    solveWithFace(SolidQuantity2.FaceDiagonalAndBaseAngle, SolidQuantity2.FaceDiagonal, SolidQuantity2.SideLength);
                    return true;
                }
                break;

            case FaceDiagonalAndHeightAngle:
                if (knownQuantities.contains(SolidQuantity2.FaceDiagonalAndBaseAngle.ordinal())) {
                    solveAngleWithFace(SolidQuantity2.FaceDiagonalAndHeightAngle, SolidQuantity2.FaceDiagonalAndBaseAngle);
                    return true;
                }
                if (knownQuantities.contains(SolidQuantity2.Height.ordinal()) &&
                        knownQuantities.contains(SolidQuantity2.FaceDiagonal.ordinal())) {
                    solveWithFace(SolidQuantity2.FaceDiagonalAndHeightAngle, SolidQuantity2.FaceDiagonal, SolidQuantity2.Height);
                    return true;
                }
                if (knownQuantities.contains(SolidQuantity2.SideLength.ordinal()) &&
                        knownQuantities.contains(SolidQuantity2.Height.ordinal())) {
                    solveWithFace(SolidQuantity2.FaceDiagonalAndHeightAngle, SolidQuantity2.Height, SolidQuantity2.SideLength);
                    return true;
                }
                if (knownQuantities.contains(SolidQuantity2.SideLength.ordinal()) &&
                        knownQuantities.contains(SolidQuantity2.FaceDiagonal.ordinal())) {
                    solveWithFace(SolidQuantity2.FaceDiagonalAndHeightAngle, SolidQuantity2.FaceDiagonal, SolidQuantity2.SideLength);
                    return true;
                }
                break;
        }

        return false;
    }

    // Maps a prism quantity to its place in the right triangle formed by height, base diagonal and space diagonal.
    private EquationKey toTriangleQuantity(SolidQuantity2 quantity) {
        switch (quantity) {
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

        // Quantities outside the triangle map to null.
        return null;
    }

    /**
     * Derives quantity from two known triangle members through the shared triangle solver. first
     * and second are read through getCellValue, mapped to triangle slots and entered in that
     * order. Nothing is written when either value is null or when the solver holds no value for
     * the target afterwards.
     */
    public void solveWithTriangle(SolidQuantity2 quantity, SolidQuantity2 first, SolidQuantity2 second) {
        Expression value1 = getCellValue(first.ordinal());
        Expression value2 = getCellValue(second.ordinal());
        if (value1 == null || value2 == null)
            return;

        ensureTriangleSolver();

        if (triangleSolver != null) {
            int index = quantity.ordinal();
            EquationKey first_ = toTriangleQuantity(first);
            EquationKey second_ = toTriangleQuantity(second);
            EquationKey result_ = toTriangleQuantity(quantity);
            // The target slot is set before any input goes in.
            triangleSolver.setTarget(result_);
            // Auto-solving is off while the first value is entered and on for the second, so
            // solving is attempted once both inputs are in place.
            triangleSolver.setAutoSolve(false);
            triangleSolver.validateCell(first_.ordinal(), value1);
            triangleSolver.setAutoSolve(true);
            triangleSolver.validateCell(second_.ordinal(), value2);
            // On success the solver's result and steps become the prism's, with first and second
            // recorded as dependencies.
            if (triangleSolver.getCellValue(result_.ordinal()) != null) {
                startSteps(index);
                getSteps(index).append(triangleSolver.getStep(result_.ordinal(), 0));
                setDependencies(index, new int[] {first.ordinal(), second.ordinal()});
                setCellValue(index, triangleSolver.getCellValue(result_.ordinal()));
                copySteps(index, triangleSolver.getSteps(result_.ordinal()), 0);
                finishSteps(index);
            }
        }
    }

    /**
     * Derives one space-diagonal angle from the other through the triangle solver. In a right
     * triangle the two acute angles add up to 90°, so 35° gives 55°. The only dependency recorded
     * is the given angle.
     */
    public void solveAngleWithTriangle(SolidQuantity2 quantity, SolidQuantity2 first) {
        Expression value = getCellValue(first.ordinal());
        if (value == null)
            return;

        ensureTriangleSolver();

        if (triangleSolver != null) {
            int index = quantity.ordinal();
            EquationKey first_ = toTriangleQuantity(first);
            EquationKey result_ = toTriangleQuantity(quantity);
            triangleSolver.setTarget(result_);
            triangleSolver.validateCell(first_.ordinal(), value);
            if (triangleSolver.getCellValue(result_.ordinal()) != null) {
                startSteps(index);
                getSteps(index).append(triangleSolver.getStep(result_.ordinal(), 0));
                setDependencies(index, new int[] {first.ordinal()});
                setCellValue(index, triangleSolver.getCellValue(result_.ordinal()));
                copySteps(index, triangleSolver.getSteps(result_.ordinal()), 0);
                finishSteps(index);
            }
        }
    }

    // Maps a prism quantity to its place in the rectangular side face.
    private ParallelogramQuantity toFaceQuantity(SolidQuantity2 quantity) {
        switch (quantity) {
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

        // Quantities outside the side face map to null.
        return null;
    }

    /**
     * Computes the volume from height and either the edge (V = a²·h) or the base area (V = Pp·h),
     * chosen by quantity. Any quantity other than SideLength selects the base area. a = 3 with h =
     * 5, or Pp = 9 with h = 5, both give 45. The result is stored straight into volume without
     * onValueChanged.
     */
    public void solveVolume(SolidQuantity2 quantity) {
        Expression fixedQuantityValue;
        if (quantity == SolidQuantity2.SideLength) {
            fixedQuantityValue = sideLength;
        } else {
            fixedQuantityValue = baseArea;
        }

        if (fixedQuantityValue == null || height == null)
            return;

        int index = SolidQuantity2.Volume.ordinal();
        startSteps(index);
        if (quantity == SolidQuantity2.SideLength) {
            getSteps(index).append(new Item(formulas.volumeFromSideAndHeightFormula()));
            int[] arguments = new int[2];
            arguments[0] = quantity.ordinal();
            arguments[1] = SolidQuantity2.Height.ordinal();
            setDependencies(index, arguments);
            getSteps(index).append(new Item(formulas.volumeFromSideAndHeightFormula(fixedQuantityValue, height)));
            // The edge branch squares a through scaleTerm and multiplies by h.
            volume = Expression2.product(
                    Expression2.scaleTerm(fixedQuantityValue, new Fraction(2)),
                    height);
        } else {
            getSteps(index).append(new Item(formulas.volumeFormula()));
            int[] arguments = new int[2];
            arguments[0] = quantity.ordinal();
            arguments[1] = SolidQuantity2.Height.ordinal();
            setDependencies(index, arguments);
            getSteps(index).append(new Item(formulas.volumeFormula(fixedQuantityValue, height)));
            // The base-area branch is a plain product Pp·h.
            volume = Expression2.product(fixedQuantityValue, height);
        }

        getSteps(index).append(new Item(formulas.resultRow(index, volume)));
        finishSteps(index);
    }

    /**
     * Face counterpart of solveWithTriangle. The two known values, held in sideLengthExpr and
     * heightExpr whatever first and second are, go into the rectangle solver in order, and the
     * target's value and steps are copied back. No target slot is set here; the result is read
     * from the target's slot afterwards.
     */
    public void solveWithFace(SolidQuantity2 quantity, SolidQuantity2 first, SolidQuantity2 second) {
        Expression sideLengthExpr = getCellValue(first.ordinal());
        Expression heightExpr = getCellValue(second.ordinal());
        if (sideLengthExpr == null || heightExpr == null)
            return;

        ensureFaceSolver();

        if (faceSolver != null) {
            int index = quantity.ordinal();
            ParallelogramQuantity first_ = toFaceQuantity(first);
            ParallelogramQuantity second_ = toFaceQuantity(second);
            ParallelogramQuantity result_ = toFaceQuantity(quantity);
            // As in the triangle path, auto-solving is switched on only for the second entry.
            faceSolver.setAutoSolve(false);
            faceSolver.validateCell(first_.ordinal(), sideLengthExpr);
            faceSolver.setAutoSolve(true);
            faceSolver.validateCell(second_.ordinal(), heightExpr);
            if (faceSolver.getCellValue(result_.ordinal()) != null) {
                startSteps(index);
                getSteps(index).append(faceSolver.getStep(result_.ordinal(), 0));
                setDependencies(index, new int[] {first.ordinal(), second.ordinal()});
                setCellValue(index, faceSolver.getCellValue(result_.ordinal()));
                copySteps(index, faceSolver.getSteps(result_.ordinal()), 0);
                finishSteps(index);
            }
        }
    }

    /**
     * Derives one face-diagonal angle from the other through the rectangle solver. The two angles
     * together make 90°, so 35° gives 55°.
     */
    public void solveAngleWithFace(SolidQuantity2 quantity, SolidQuantity2 first) {
        Expression value = getCellValue(first.ordinal());
        if (value == null)
            return;

        ensureFaceSolver();

        if (faceSolver != null) {
            int index = quantity.ordinal();
            ParallelogramQuantity first_ = toFaceQuantity(first);
            ParallelogramQuantity result_ = toFaceQuantity(quantity);

            // A derived input brings its own solution steps into the face solver.
            if (!activeIds.contains(first.ordinal())) {
                faceSolver.prepareCalculation(first_.ordinal());
                faceSolver.addNodeAt(first_.ordinal(), getSteps(first.ordinal()), 0);
                faceSolver.endUpdate(first_.ordinal());
            }

            // The input is then entered as usual, and the result is copied back with first as its
            // only dependency.
            faceSolver.validateCell(first_.ordinal(), value);
            if (faceSolver.getCellValue(result_.ordinal()) != null) {
                startSteps(index);
                getSteps(index).append(faceSolver.getStep(result_.ordinal(), 0));
                setDependencies(index, new int[] {first.ordinal()});
                setCellValue(index, faceSolver.getCellValue(result_.ordinal()));
                copySteps(index, faceSolver.getSteps(result_.ordinal()), 0);
                finishSteps(index);
            }
        }
    }
}
