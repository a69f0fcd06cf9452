/*
 * Models a regular hexagonal pyramid as a spreadsheet of eighteen linked quantities, each stored
 * in its own field and addressed by its PyramidMode ordinal, with the total surface area kept in
 * the inherited secondInput. Values come in through validateCell, which checks ranges in checkCell
 * and then calls a notifying setter. onChanged then derives every missing quantity it can,
 * repeating passes of findDerivation until a pass finds nothing new. Derivations either compute a
 * closed form with Expression2 (surface area, volume) or delegate to helper figures whose steps
 * are shared with this solver. The helpers are three isosceles triangles (lateral face, axial
 * cross-section, section through opposite lateral edges) and a RegularHexagon for the base. Each
 * derivation records its formula steps in a calculation node between prepareCalculation and
 * endUpdate.
 */
package app.triangle;

import static app.triangle.PyramidMode.*;
import static app.triangle.EquationKey.Alpha;
import static app.triangle.EquationKey.Beta;
import static app.triangle.EquationKey.HeightA;
import static app.triangle.EquationKey.SideA;
import static app.triangle.EquationKey.SideB;
import static app.triangle.EquationKey.SideC;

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
import app.core.expr.RationalExpr;
import app.core.expr.Range;
import app.i18n.Translator;

/**
 * Inherits the cell machinery from SolverBase: cells, labels, secondInput, activeIds, pendingIds,
 * prepareCalculation/endUpdate and notifyChange. It adds only the pyramid-specific fields, the
 * mappings between those fields and the helper figures, and the rules for which quantity may be
 * derived from which.
 */
public class HexagonPyramidSolver extends SolverBase {
    //baza
    private RegularHexagon baseTable;
    /**
     * Edge of the hexagonal base; the base table uses it as its Side cell, and the lateral face
     * table uses it as the triangle's base SideA.
     */
    private Expression sideLength;
    /**
     * Area of the hexagon; linked to the base table's Area cell and combined with faceArea and
     * secondInput in the surface-area derivations.
     */
    private Expression baseArea;
    //przekątne podstawy
    private Expression baseSpan;
    /**
     * Linked to the hexagon's DiagonalLong cell and used as the base SideA of baseTriangleTable,
     * the triangle whose legs are two lateral edges.
     */
    private Expression baseDiagonal;
    //krawędź boczna
    private Expression lateralEdge;
    //wysokość ściany bocznej
    private Expression lateralHeight;
    //pole ściany bocznej
    private Expression faceArea;
    //trójkąt boczny
    private Figure lateralFaceTable;
    /**
     * Apex angle of a lateral face; stored as Alpha of lateralFaceTable. Its setter marks the
     * expression approximate.
     */
    private Expression angleLateralEdges;
    /**
     * Base angle of a lateral face; stored as Beta of lateralFaceTable and capped at 60 in
     * checkCell.
     */
    private Expression angleBaseAndLateralEdges;
    //wysokość
    private Expression height;
    //objętość
    private Expression volume;

    //przekrój osiowy
    private Expression areaCrossSection;
    /**
     * Alpha of crossSectionTable, the triangle whose base is baseSpan and whose legs are
     * lateralHeight.
     */
    private Expression angleApex;
    /**
     * Beta of crossSectionTable, the base angle of that same triangle.
     */
    private Expression angleCrossSection;
    /**
     * Built lazily by initCrossSectionTable and dropped at the start of every onChanged, so each
     * change cycle starts from a fresh figure.
     */
    private Figure crossSectionTable;
    //przekrój przez krawędzie boczne i wysokość
    private Expression areaCrossSectionByEdges;
    /**
     * Beta of baseTriangleTable, the base angle of the triangle formed by the long base diagonal
     * and two lateral edges.
     */
    private Expression angleLateralEdgeAndBase;
    /**
     * Alpha of baseTriangleTable, the angle at the apex between two opposite lateral edges.
     */
    private Expression angleOppositeLateralEdges;
    /**
     * Isosceles triangle with base baseDiagonal, legs lateralEdge and height Height;
     * solveBaseTriangle uses it, and it is rebuilt after each onChanged reset.
     */
    private Figure baseTriangleTable;
    /**
     * Supplies every formula row that is shown as a calculation step; it is built over the same
     * cells and labels references that this solver holds.
     */
    private PyramidFormulas formulas;

    /**
     * Starts from PyramidFormulas.createVariables() as the step set and hands it to the
     * one-argument constructor, which adds the default descriptions.
     */
    public HexagonPyramidSolver() {
        this(PyramidFormulas.createVariables());
    }

    /**
     * Uses the caller's steps with PyramidFormulas.createDescriptions() as labels.
     */
    public HexagonPyramidSolver(SolutionSteps steps) {
        this(steps, PyramidFormulas.createDescriptions());
    }

    /**
     * cells and labels must be assigned before PyramidFormulas is built, since its constructor
     * receives these fields; built first, it would be handed null.
     */
    public HexagonPyramidSolver(SolutionSteps stepsIn, LinkedHashMap<Integer, String> labelsIn) {
        cells = stepsIn;
        labels = labelsIn;
        formulas = new PyramidFormulas(cells, labels);
    }

    /**
     * Static, so a title is available before any instance exists; getTitle returns the same
     * translated text.
     */
    public static String localizedTitle() {
        return Translator.translate("Ostrosłup prawidłowy sześciokątny");
    }

    /**
     * Creates the opposite-edges triangle once, replacing six of its default steps with this
     * solver's steps, so the triangle and the pyramid share step entries for diagonal, edge,
     * height, section area and both angles. On later calls it keeps that wiring and only clears
     * the values.
     */
    private void initBaseTriangleTable() {
        if (baseTriangleTable == null) {
            SolutionSteps tableSteps = IsoscelesTriangle.createSteps(Alpha, true);
            // The long diagonal becomes the triangle's base SideA; lateral edges are the legs
            // SideB.
            tableSteps.put(SideA.ordinal(), this.cells.getStep(BaseDiagonal.ordinal()));
            tableSteps.put(SideB.ordinal(), this.cells.getStep(LateralEdge.ordinal()));
            tableSteps.put(HeightA.ordinal(), this.cells.getStep(Height.ordinal()));
            tableSteps.put(EquationKey.Area.ordinal(), this.cells.getStep(AreaCrossSectionByEdges.ordinal()));
            tableSteps.put(Alpha.ordinal(), this.cells.getStep(AngleOppositeLateralEdges.ordinal()));
            tableSteps.put(Beta.ordinal(), this.cells.getStep(AngleLateralEdgeAndBase.ordinal()));
            baseTriangleTable = new Figure(ShapeType.IsoscelesTriangle, tableSteps);
        } else {
            // Keeps the step wiring made above and drops only the computed values, so a reused
            // table cannot hand back a result from earlier inputs.
            baseTriangleTable.clear();
        }
    }

    /**
     * Same pattern for the axial cross-section: base baseSpan, legs lateralHeight, height Height,
     * with AngleApex at the apex and AngleCrossSection at the base.
     */
    private void initCrossSectionTable() {
        if (crossSectionTable == null) {
            SolutionSteps tableSteps = IsoscelesTriangle.createSteps(Alpha, true);
            tableSteps.put(SideA.ordinal(), this.cells.getStep(BaseSpan.ordinal()));
            tableSteps.put(SideB.ordinal(), this.cells.getStep(LateralHeight.ordinal()));
            tableSteps.put(HeightA.ordinal(), this.cells.getStep(Height.ordinal()));
            tableSteps.put(EquationKey.Area.ordinal(), this.cells.getStep(AreaCrossSection.ordinal()));
            tableSteps.put(Alpha.ordinal(), this.cells.getStep(AngleApex.ordinal()));
            tableSteps.put(Beta.ordinal(), this.cells.getStep(AngleCrossSection.ordinal()));
            crossSectionTable = new Figure(ShapeType.IsoscelesTriangle, tableSteps);
        } else {
            crossSectionTable.clear();
        }
    }

    /**
     * Same pattern for one lateral face: base sideLength, legs lateralEdge, height lateralHeight,
     * area faceArea.
     */
    private void initLateralFaceTable() {
        if (lateralFaceTable == null) {
            SolutionSteps tableSteps = IsoscelesTriangle.createSteps(Alpha, true);
            tableSteps.put(SideA.ordinal(), this.cells.getStep(SideLength.ordinal()));
            tableSteps.put(SideB.ordinal(), this.cells.getStep(LateralEdge.ordinal()));
            tableSteps.put(HeightA.ordinal(), this.cells.getStep(LateralHeight.ordinal()));
            tableSteps.put(EquationKey.Area.ordinal(), this.cells.getStep(FaceArea.ordinal()));
            tableSteps.put(Alpha.ordinal(), this.cells.getStep(AngleLateralEdges.ordinal()));
            tableSteps.put(Beta.ordinal(), this.cells.getStep(AngleBaseAndLateralEdges.ordinal()));
            lateralFaceTable = new Figure(ShapeType.IsoscelesTriangle, tableSteps);
        } else {
            lateralFaceTable.clear();
        }
    }

    /**
     * Builds the RegularHexagon from HexagonFormulas steps, with Side, both diagonals and Area
     * linked to this solver's steps. A call on an existing table clears it, and solveBase and
     * getExtraNodes both depend on that.
     */
    private void initBaseTable() {
        if (baseTable == null) {
            SolutionSteps tableSteps = HexagonFormulas.createFormulas();
            tableSteps.put(QuantityKind.Side.ordinal(), this.cells.getStep(SideLength.ordinal()));
            tableSteps.put(QuantityKind.DiagonalLong.ordinal(), this.cells.getStep(BaseDiagonal.ordinal()));
            tableSteps.put(QuantityKind.DiagonalShort.ordinal(), this.cells.getStep(BaseSpan.ordinal()));
            tableSteps.put(QuantityKind.Area.ordinal(), this.cells.getStep(BaseArea.ordinal()));
            baseTable = new RegularHexagon(tableSteps);
        } else {
            baseTable.clear();
        }
    }

    /**
     * Derives base area from total area (secondInput) and one face area; returns silently if
     * either is missing. Steps are recorded in a fixed order: general surface formula, rearranged
     * base formula, the input cells, the substituted formula, then the solved value.
     */
    public void deriveBaseArea() {
        if (secondInput == null || faceArea == null) {
            return;
        }
        int id = BaseArea.ordinal();
        prepareCalculation(id);
        this.getCalculationNode(id).addNormalized(new Item(formulas.areaFormula()));
        this.getCalculationNode(id).addNormalized(new Item(formulas.baseAreaFormula()));
        addFormulaInputs(id, new int[]{PyramidMode.Area.ordinal(), FaceArea.ordinal()});
        this.getCalculationNode(id).addNormalized(
                new Item(formulas.baseAreaFormula(secondInput, faceArea))
        );
        // Combines total area with faceArea times -6 through Expression2.multiplyTerms. The factor
        // 6 is the pyramid's six lateral faces and matches the +6 in deriveArea and the 1/6 in
        // deriveFaceArea.
        baseArea = Expression2.multiplyTerms(secondInput,
                Expression2.product(faceArea, new RationalExpr(-6)));
        this.getCalculationNode(id).addNormalized(new Item(
                formulas.solveFormula(id, baseArea)
        ));
        endUpdate(id);
    }

    /**
     * Derives total surface area from base area and face area; findDerivation calls it only when
     * both are collected, and the null check covers a field that is still empty.
     */
    public void deriveArea() {
        if (baseArea == null || faceArea == null) {
            return;
        }
        int id = PyramidMode.Area.ordinal();
        prepareCalculation(id);
        this.getCalculationNode(id).addNormalized(new Item(formulas.areaFormula()));
        addFormulaInputs(id, new int[]{BaseArea.ordinal(), FaceArea.ordinal()});
        this.getCalculationNode(id).addNormalized(
                new Item(formulas.areaFormula(baseArea, faceArea))
        );
        // Writes secondInput directly instead of through setSecondInput, so no change notification
        // fires in the middle of a derivation pass.
        secondInput = Expression2.multiplyTerms(baseArea,
                Expression2.product(faceArea, new RationalExpr(6)));
        this.getCalculationNode(id).addNormalized(new Item(
                formulas.solveFormula(id, secondInput)
        ));

        endUpdate(id);
    }

    /**
     * Derives one face area from total area and base area, the inverse of deriveArea.
     */
    public void deriveFaceArea() {
        if (secondInput == null || baseArea == null) {
            return;
        }
        int id = FaceArea.ordinal();
        prepareCalculation(id);

        this.getCalculationNode(id).addNormalized(new Item(formulas.areaFormula()));
        this.getCalculationNode(id).addNormalized(new Item(formulas.faceAreaFormula()));
        addFormulaInputs(id, new int[]{PyramidMode.Area.ordinal(), BaseArea.ordinal()});
        this.getCalculationNode(id).addNormalized(new Item(
                formulas.faceAreaFormula(secondInput, baseArea)
        ));

        // The base area is negated first and then combined with the total area; the result is
        // scaled by 1/6 to give one of the six faces.
        Expression negativeBase = Expression2.product(baseArea, new RationalExpr(-1));
        faceArea = Expression2.product(
                Expression2.multiplyTerms(secondInput, negativeBase),
                new RationalExpr(1, 6)
        );

        this.getCalculationNode(id).addNormalized(new Item(
                formulas.solveFormula(id, faceArea)
        ));

        endUpdate(id);
    }

    /**
     * These getters return the stored Expression object itself, not a copy, and getCellValue
     * dispatches to them by ordinal.
     */
    public Expression getAngleApex() {
        return angleApex;
    }

    public Expression getAngleBaseAndLateralEdges() {
        return angleBaseAndLateralEdges;
    }

    public Expression getAngleCrossSection() {
        return angleCrossSection;
    }

    public Expression getAngleLateralEdgeAndBase() {
        return angleLateralEdgeAndBase;
    }

    public Expression getAngleLateralEdges() {
        return angleLateralEdges;
    }

    public Expression getAngleOppositeLateralEdges() {
        return angleOppositeLateralEdges;
    }

    public Expression getAreaCrossSection() {
        return areaCrossSection;
    }

    public Expression getAreaCrossSectionByEdges() {
        return areaCrossSectionByEdges;
    }

    public Expression getBaseArea() {
        return baseArea;
    }

    public Expression getBaseDiagonal() {
        return baseDiagonal;
    }

    public Expression getBaseSpan() {
        return baseSpan;
    }

    public Expression getFaceArea() {
        return faceArea;
    }

    public Expression getHeight() {
        return height;
    }

    public Expression getLateralEdge() {
        return lateralEdge;
    }

    public Expression getLateralHeight() {
        return lateralHeight;
    }

    public Expression getSideLength() {
        return sideLength;
    }

    public Expression getVolume() {
        return volume;
    }

    /**
     * Recalculates the cell, then evaluates the new expression. An error report is returned before
     * anything is stored. An accepted value goes through the matching public setter, which
     * notifies listeners, and the method then returns null. Callers must therefore read null as
     * acceptance.
     */
    @Override
    public Report validateCell(int id, Expression expr) {
        // id must be a valid PyramidMode ordinal; any other value throws
        // ArrayIndexOutOfBoundsException here.
        PyramidMode variable = PyramidMode.values()[id];
        recalculateCell(id);
        Report report = evaluateCell(id, expr);
        if (report.hasError()) {
            return report;
        }

        // The Area case goes through setSecondInput because total area has no field of its own
        // here.
        switch (variable) {
            case SideLength:
                setSideLength(expr);
                break;
            case Height:
                setHeight(expr);
                break;
            case Area:
                setSecondInput(expr);
                break;
            case Volume:
                setVolume(expr);
                break;
            case FaceArea:
                setFaceArea(expr);
                break;
            case BaseArea:
                setBaseArea(expr);
                break;
            case BaseDiagonal:
                setBaseDiagonal(expr);
                break;
            case BaseSpan:
                setBaseSpan(expr);
                break;
            case AreaCrossSection:
                setAreaCrossSection(expr);
                break;
            case LateralHeight:
                setLateralHeight(expr);
                break;
            case AngleApex:
                setAngleApex(expr);
                break;
            case AngleCrossSection:
                setAngleCrossSection(expr);
                break;
            case LateralEdge:
                setLateralEdge(expr);
                break;
            case AngleLateralEdgeAndBase:
                setAngleLateralEdgeAndBase(expr);
                break;
            case AngleBaseAndLateralEdges:
                setAngleBaseAndLateralEdges(expr);
                break;
            case AngleLateralEdges:
                setAngleLateralEdges(expr);
                break;
            case AngleOppositeLateralEdges:
                setAngleOppositeLateralEdges(expr);
                break;
            case AreaCrossSectionByEdges:
                setAreaCrossSectionByEdges(expr);
                break;
        }
        return null;
    }

    /**
     * Captures the old value before super.setSecondInput replaces it, so notifyChange receives
     * both and reports them under the Area ordinal.
     */
    @Override
    public void setSecondInput(Expression secondInput) {
        Expression oldValue = this.secondInput;
        super.setSecondInput(secondInput);
        this.notifyChange(PyramidMode.Area.ordinal(), this.secondInput, oldValue);
    }

    /**
     * Solves the lateral face triangle for baseKind from two known quantities, lateralKind and
     * topKind. All three kinds must be among the six that mapFaceParam maps; any other maps to
     * null, and the ordinal() calls below would throw.
     */
    public void solveLateralFace(PyramidMode baseKind, PyramidMode lateralKind, PyramidMode topKind) {
        // Both inputs are read through getCellValue, so total area and stored fields are reached
        // the same way.
        Expression inBase = this.getCellValue(lateralKind.ordinal());
        Expression inTop = this.getCellValue(topKind.ordinal());
        if (inBase == null || inTop == null) {
            return;
        }
        int id = baseKind.ordinal();

        EquationKey po1 = mapFaceParam(lateralKind);
        EquationKey po2 = mapFaceParam(topKind);
        EquationKey srcPole = mapFaceParam(baseKind);

        // The table is (re)initialised only when it is missing or has no value yet for the target.
        // When a table built earlier in this cycle already solved the target, its value is reused
        // without new inputs.
        if (lateralFaceTable == null || lateralFaceTable.getCellValue(srcPole.ordinal()) == null) {
            initLateralFaceTable();
        }

        if (lateralFaceTable == null) {
            return;
        }
        // The first input is set while notifications are off and the second while they are on, so
        // only the second setInput call runs with notification enabled, once both values are in
        // the table.
        if (lateralFaceTable.getCellValue(srcPole.ordinal()) == null) {
            lateralFaceTable.setNotifyEnabled(false);
            lateralFaceTable.setInput(po1.ordinal(), inBase);
            lateralFaceTable.setNotifyEnabled(true);
            lateralFaceTable.setInput(po2.ordinal(), inTop);
        }
        // Proceeds only when the figure produced the target; otherwise the cell stays empty even
        // though findDerivation has already reported a match.
        if (lateralFaceTable.getCellValue(srcPole.ordinal()) != null) {
            prepareCalculation(id);
            // Copies the figure's first calculation item for the target into this solver's node,
            // so the shown steps are the triangle's own formula.
            this.getCalculationNode(id).addNormalized(lateralFaceTable.getItem(srcPole.ordinal(), 0));
            addFormulaInputs(id, new int[]{lateralKind.ordinal(), topKind.ordinal()});

            // setCellValue stores without notifying and without marking angles approximate, unlike
            // the public setters.
            this.setCellValue(id, lateralFaceTable.getCellValue(srcPole.ordinal()));
            // Puts the figure's input description for the target at position 0 of this cell's
            // inputs, ahead of those that addFormulaInputs recorded.
            this.addInputAt(id, lateralFaceTable.getInput(srcPole.ordinal()), 0);

            this.endUpdate(id);
        }
    }

    /**
     * Nulls all seventeen pyramid fields and then defers to SolverBase. secondInput (total area)
     * and the helper tables are not touched before super.clear() runs.
     */
    @Override
    public void clear() {
        sideLength = null;
        height = null;
        volume = null;
        faceArea = null;
        baseArea = null;
        baseDiagonal = null;
        baseSpan = null;
        areaCrossSection = null;
        lateralHeight = null;
        angleApex = null;
        angleCrossSection = null;
        lateralEdge = null;
        angleBaseAndLateralEdges = null;
        angleLateralEdges = null;
        angleOppositeLateralEdges = null;
        angleLateralEdgeAndBase = null;
        areaCrossSectionByEdges = null;
        super.clear();
    }

    /**
     * Builds a report of hints and range messages for a proposed value. It gathers bounds from
     * known quantities, either through closed-form limits or through a temporary isosceles
     * triangle that constrains the matching side, height, area or angle. The collected range then
     * goes to checkBounds.
     */
    @Override
    protected Report checkCell(int id, Expression expr) {
        PyramidMode variable = PyramidMode.values()[id];
        Report report = new Report(id, this.cells.getHints(id));
        Range range;
        // A null expression yields an empty report with no messages.
        if (expr != null) {
            range = new Range(expr.getValue());
        } else {
            return report;
        }

        // NaN or infinite values are rejected at once with an error, before any bound is worked
        // out.
        if (Double.isNaN(range.getValue()) || Double.isInfinite(range.getValue())) {
            report.addMessage(
                    new TypedText(TypedText.Status.Error, Translator.translate("Niepoprawna wartość"))
            );
            return report;
        }

        // For zero or negative values an upper bound of 0 is recorded, and checkBounds receives it
        // at the end.
        if (range.getValue() <= 0) {
            range.setMax(0);
            range.setHasMax(true);
        }

        // Reused for each temporary triangle; each Figure is built new and filled only with values
        // that are currently known, and the rest stay null.
        Figure solver;
        switch (variable) {
            // Side length: when any lateral face quantity is known, a face triangle with legs
            // lateralEdge constrains SideA. Closed-form minimums follow.
            case SideLength:
                if (lateralEdge != null || faceArea != null || angleBaseAndLateralEdges != null
                        || angleLateralEdges != null || lateralHeight != null) {
                    solver = new Figure(ShapeType.IsoscelesTriangle);
                    solver.setCellValue(SideB.ordinal(), lateralEdge);
                    solver.setCellValue(SideC.ordinal(), lateralEdge);
                    solver.setCellValue(HeightA.ordinal(), lateralHeight);
                    solver.setCellValue(EquationKey.Area.ordinal(), faceArea);
                    solver.setCellValue(Alpha.ordinal(), angleLateralEdges);
                    solver.setCellValue(Beta.ordinal(), angleBaseAndLateralEdges);
                    solver.constrainRange(SideA, expr, range);
                }

                // Each closed-form bound below follows the same rule: it is recorded only when
                // both the entered value and the range's current minimum are at or above the
                // candidate. With lateralEdge 5 the candidate minimum is 5.
                if (lateralEdge != null) {
                    double min = lateralEdge.getValue();
                    if (MathUtils.isGreaterOrApproxEqual(range.getValue(), min) &&
                            MathUtils.isGreaterOrApproxEqual(range.getMin(), min)) {
                        range.setMin(min);
                        range.setHasMin(true);
                    }
                }
                if (lateralHeight != null) {
                    // Candidate is 2·h·√3/3 for lateral height h. For h = 3 that gives 2√3 ≈ 3.46.
                    double min = 2 * lateralHeight.getValue() * MathUtils.power(3, 0.5) / 3;
                    if (MathUtils.isGreaterOrApproxEqual(range.getValue(), min) &&
                            MathUtils.isGreaterOrApproxEqual(range.getMin(), min)) {
                        range.setMin(min);
                        range.setHasMin(true);
                    }
                }
                if (faceArea != null) {
                    // Candidate is √(4·F·√3/3) for face area F. F = √3 gives √(4·3/3) = 2.
                    double min = MathUtils.power(4 * faceArea.getValue() * MathUtils.power(3, 0.5) / 3, 0.5);
                    if (MathUtils.isGreaterOrApproxEqual(range.getValue(), min) &&
                            MathUtils.isGreaterOrApproxEqual(range.getMin(), min)) {
                        range.setMin(min);
                        range.setHasMin(true);
                    }
                }
                if (secondInput != null) {
                    // Candidate is √(A·√3/9) for total area A. A = 9√3 gives √(27/9) = √3 ≈ 1.73.
                    double min = MathUtils.power(secondInput.getValue() * MathUtils.power(3, 0.5) / 9, 0.5);
                    if (MathUtils.isGreaterOrApproxEqual(range.getValue(), min) &&
                            MathUtils.isGreaterOrApproxEqual(range.getMin(), min)) {
                        range.setMin(min);
                        range.setHasMin(true);
                    }
                }
                break;
            // Height is tied to two triangles, the axial cross-section (legs lateralHeight, base
            // baseSpan) and the section through opposite edges (legs lateralEdge, base
            // baseDiagonal). Each one, when any of its values is known, narrows the HeightA range
            // in turn.
            case Height:
                if (baseSpan != null || areaCrossSection != null || angleApex != null
                        || angleCrossSection != null || lateralHeight != null) {
                    solver = new Figure(ShapeType.IsoscelesTriangle);
                    solver.setCellValue(SideB.ordinal(), lateralHeight);
                    solver.setCellValue(SideC.ordinal(), lateralHeight);
                    solver.setCellValue(SideA.ordinal(), baseSpan);
                    solver.setCellValue(EquationKey.Area.ordinal(), areaCrossSection);
                    solver.setCellValue(Alpha.ordinal(), angleApex);
                    solver.setCellValue(Beta.ordinal(), angleCrossSection);
                    solver.narrowBounds(HeightA, expr, range);
                }
                if (baseDiagonal != null || areaCrossSectionByEdges != null || angleOppositeLateralEdges != null
                        || angleLateralEdgeAndBase != null || lateralEdge != null) {
                    solver = new Figure(ShapeType.IsoscelesTriangle);
                    solver.setCellValue(SideB.ordinal(), lateralEdge);
                    solver.setCellValue(SideC.ordinal(), lateralEdge);
                    solver.setCellValue(SideA.ordinal(), baseDiagonal);
                    solver.setCellValue(EquationKey.Area.ordinal(), areaCrossSectionByEdges);
                    solver.setCellValue(Alpha.ordinal(), angleOppositeLateralEdges);
                    solver.setCellValue(Beta.ordinal(), angleLateralEdgeAndBase);
                    solver.narrowBounds(HeightA, expr, range);
                }
                break;
            // Total area bounds. With baseArea 10 the recorded maximum is 20. With faceArea 2 the
            // candidates are a maximum of 12 and a minimum of 24. With areaCrossSection 4 the
            // maximum is 12, and with areaCrossSectionByEdges 5 the maximum is 10.
            case Area:
                if (baseArea != null) {
                    double max = baseArea.getValue() * 2;
                    if (MathUtils.isLessOrEqual(range.getValue(), max) &&
                            MathUtils.isLessOrEqual(range.getMax(), max)) {
                        range.setMax(max);
                        range.setHasMax(true);
                    }
                }
                if (faceArea != null) {
                    // Both a maximum of six faces and a minimum of twelve faces come from the same
                    // faceArea; each is recorded only if its own condition holds.
                    double max = faceArea.getValue() * 6;
                    if (MathUtils.isLessOrEqual(range.getValue(), max) &&
                            MathUtils.isLessOrEqual(range.getMax(), max)) {
                        range.setMax(max);
                        range.setHasMax(true);
                    }
                    double min = faceArea.getValue() * 12;
                    if (MathUtils.isGreaterOrApproxEqual(range.getValue(), min) &&
                            MathUtils.isGreaterOrApproxEqual(range.getMin(), min)) {
                        range.setMin(min);
                        range.setHasMin(true);
                    }
                }
                if (areaCrossSection != null) {
                    double max = areaCrossSection.getValue() * 3;
                    if (MathUtils.isLessOrEqual(range.getValue(), max) &&
                            MathUtils.isLessOrEqual(range.getMax(), max)) {
                        range.setMax(max);
                        range.setHasMax(true);
                    }
                }
                if (areaCrossSectionByEdges != null) {
                    double max = areaCrossSectionByEdges.getValue() * 2;
                    if (MathUtils.isLessOrEqual(range.getValue(), max) &&
                            MathUtils.isLessOrEqual(range.getMax(), max)) {
                        range.setMax(max);
                        range.setHasMax(true);
                    }
                }
                break;
            // Face area bounds from total area: with secondInput 24 the candidate maximum is 24/12
            // = 2 and the candidate minimum is 24/6 = 4, each applied under its own comparison.
            case FaceArea:
                if (secondInput != null) {
                    double max = secondInput.getValue() / 12;
                    if (MathUtils.isLessOrEqual(range.getValue(), max) &&
                            MathUtils.isLessOrEqual(range.getMax(), max)) {
                        range.setMax(max);
                        range.setHasMax(true);
                    }
                    double min = secondInput.getValue() / 6;
                    if (MathUtils.isGreaterOrApproxEqual(range.getValue(), min) &&
                            MathUtils.isGreaterOrApproxEqual(range.getMin(), min)) {
                        range.setMin(min);
                        range.setHasMin(true);
                    }
                }
                if (areaCrossSection != null) {
                    // Half the axial cross-section area. With areaCrossSection 8 the candidate
                    // maximum is 4.
                    double max = 0.5 * areaCrossSection.getValue();
                    if (MathUtils.isLessOrEqual(range.getValue(), max) &&
                            MathUtils.isLessOrEqual(range.getMax(), max)) {
                        range.setMax(max);
                        range.setHasMax(true);
                    }
                }
                if (areaCrossSectionByEdges != null) {
                    // A third of the edge section area, and then a sixth of the base area, as
                    // further maximums.
                    double max = areaCrossSectionByEdges.getValue() / 3;
                    if (MathUtils.isLessOrEqual(range.getValue(), max) &&
                            MathUtils.isLessOrEqual(range.getMax(), max)) {
                        range.setMax(max);
                        range.setHasMax(true);
                    }
                }
                if (baseArea != null) {
                    double max = baseArea.getValue() / 6;
                    if (MathUtils.isLessOrEqual(range.getValue(), max) &&
                            MathUtils.isLessOrEqual(range.getMax(), max)) {
                        range.setMax(max);
                        range.setHasMax(true);
                    }
                }
                // When any face quantity is known, a face triangle validates the entered value as
                // its Area.
                if (lateralEdge != null || sideLength != null || angleLateralEdges != null
                        || angleBaseAndLateralEdges != null || lateralHeight != null) {
                    solver = new Figure(ShapeType.IsoscelesTriangle);
                    solver.setCellValue(SideA.ordinal(), sideLength);
                    solver.setCellValue(SideB.ordinal(), lateralEdge);
                    solver.setCellValue(SideC.ordinal(), lateralEdge);
                    solver.setCellValue(HeightA.ordinal(), lateralHeight);
                    solver.setCellValue(Alpha.ordinal(), angleLateralEdges);
                    solver.setCellValue(Beta.ordinal(), angleBaseAndLateralEdges);
                    solver.validate(EquationKey.Area.ordinal(), expr, range);
                }
                break;
            // Base area minimums: faceArea 2 gives 12, and secondInput 20 gives 10.
            case BaseArea:
                if (faceArea != null) {
                    double min = faceArea.getValue() * 6;
                    if (MathUtils.isGreaterOrApproxEqual(range.getValue(), min) &&
                            MathUtils.isGreaterOrApproxEqual(range.getMin(), min)) {
                        range.setMin(min);
                        range.setHasMin(true);
                    }
                }
                if (secondInput != null) {
                    double min = 0.5 * secondInput.getValue();
                    if (MathUtils.isGreaterOrApproxEqual(range.getValue(), min) &&
                            MathUtils.isGreaterOrApproxEqual(range.getMin(), min)) {
                        range.setMin(min);
                        range.setHasMin(true);
                    }
                }

                if (lateralEdge != null) {
                    // Candidate is e²·3·√3/2 for lateral edge e. e = 2 gives 6√3 ≈ 10.39.
                    double min = MathUtils.power(lateralEdge.getValue(), 2) * 3 * MathUtils.power(3, 0.5) / 2;
                    if (MathUtils.isGreaterOrApproxEqual(range.getValue(), min) &&
                            MathUtils.isGreaterOrApproxEqual(range.getMin(), min)) {
                        range.setMin(min);
                        range.setHasMin(true);
                    }
                }
                if (lateralHeight != null) {
                    // Candidate is 2·h²·√3 for lateral height h. h = 1 gives 2√3 ≈ 3.46.
                    double min = 2 * MathUtils.power(lateralHeight.getValue(), 2) * MathUtils.power(3, 0.5);
                    if (MathUtils.isGreaterOrApproxEqual(range.getValue(), min) &&
                            MathUtils.isGreaterOrApproxEqual(range.getMin(), min)) {
                        range.setMin(min);
                        range.setHasMin(true);
                    }
                }
                break;
            // Long diagonal: the opposite-edges triangle constrains SideA when any of its values
            // is known, then closed-form minimums apply.
            case BaseDiagonal:
                if (height != null || areaCrossSectionByEdges != null || angleLateralEdgeAndBase != null
                        || angleOppositeLateralEdges != null || lateralEdge != null) {
                    solver = new Figure(ShapeType.IsoscelesTriangle);
                    solver.setCellValue(SideB.ordinal(), lateralEdge);
                    solver.setCellValue(SideC.ordinal(), lateralEdge);
                    solver.setCellValue(HeightA.ordinal(), height);
                    solver.setCellValue(EquationKey.Area.ordinal(), areaCrossSectionByEdges);
                    solver.setCellValue(Alpha.ordinal(), angleOppositeLateralEdges);
                    solver.setCellValue(Beta.ordinal(), angleLateralEdgeAndBase);
                    solver.constrainRange(SideA, expr, range);
                }

                if (lateralEdge != null) {
                    // Twice the lateral edge. Edge 3 gives a candidate minimum of 6.
                    double min = 2 * lateralEdge.getValue();
                    if (MathUtils.isGreaterOrApproxEqual(range.getValue(), min) &&
                            MathUtils.isGreaterOrApproxEqual(range.getMin(), min)) {
                        range.setMin(min);
                        range.setHasMin(true);
                    }
                }
                if (lateralHeight != null) {
                    // 4·h·√3/3. Lateral height 3 gives 4√3 ≈ 6.93.
                    double min = 4 * lateralHeight.getValue() * MathUtils.power(3, 0.5) / 3;
                    if (MathUtils.isGreaterOrApproxEqual(range.getValue(), min) &&
                            MathUtils.isGreaterOrApproxEqual(range.getMin(), min)) {
                        range.setMin(min);
                        range.setHasMin(true);
                    }
                }
                if (faceArea != null) {
                    // √(16·F·√3/3). Face area √3 gives √16 = 4.
                    double min = MathUtils.power(16 * faceArea.getValue() * MathUtils.power(3, 0.5) / 3, 0.5);
                    if (MathUtils.isGreaterOrApproxEqual(range.getValue(), min) &&
                            MathUtils.isGreaterOrApproxEqual(range.getMin(), min)) {
                        range.setMin(min);
                        range.setHasMin(true);
                    }
                }
                if (secondInput != null) {
                    // √(4·A·√3/9). Total area 9√3 gives √12 ≈ 3.46.
                    double min = MathUtils.power(4 * secondInput.getValue() * MathUtils.power(3, 0.5) / 9, 0.5);
                    if (MathUtils.isGreaterOrApproxEqual(range.getValue(), min) &&
                            MathUtils.isGreaterOrApproxEqual(range.getMin(), min)) {
                        range.setMin(min);
                        range.setHasMin(true);
                    }
                }
                break;
            // Short diagonal: the cross-section triangle constrains SideA, then minimums from
            // edge, lateral height, face area and total area apply.
            case BaseSpan:
                if (height != null || areaCrossSection != null || angleCrossSection != null
                        || angleApex != null || lateralHeight != null) {
                    solver = new Figure(ShapeType.IsoscelesTriangle);
                    solver.setCellValue(SideB.ordinal(), lateralHeight);
                    solver.setCellValue(SideC.ordinal(), lateralHeight);
                    solver.setCellValue(HeightA.ordinal(), height);
                    solver.setCellValue(EquationKey.Area.ordinal(), areaCrossSection);
                    solver.setCellValue(Alpha.ordinal(), angleApex);
                    solver.setCellValue(Beta.ordinal(), angleCrossSection);
                    solver.constrainRange(SideA, expr, range);
                }

                if (lateralEdge != null) {
                    // e·√3. Edge 2 gives 2√3 ≈ 3.46. Lateral height 2 in the next check gives 4.
                    double min = lateralEdge.getValue() * MathUtils.power(3, 0.5);
                    if (MathUtils.isGreaterOrApproxEqual(range.getValue(), min) &&
                            MathUtils.isGreaterOrApproxEqual(range.getMin(), min)) {
                        range.setMin(min);
                        range.setHasMin(true);
                    }
                }
                if (lateralHeight != null) {
                    double min = lateralHeight.getValue() * 2;
                    if (MathUtils.isGreaterOrApproxEqual(range.getValue(), min) &&
                            MathUtils.isGreaterOrApproxEqual(range.getMin(), min)) {
                        range.setMin(min);
                        range.setHasMin(true);
                    }
                }
                if (faceArea != null) {
                    // √(4·F·√3). Face area √3 gives √12 ≈ 3.46. The next check, √(A·√3/3), turns
                    // total area 3√3 into √3.
                    double min = MathUtils.power(4 * faceArea.getValue() * MathUtils.power(3, 0.5), 0.5);
                    if (MathUtils.isGreaterOrApproxEqual(range.getValue(), min) &&
                            MathUtils.isGreaterOrApproxEqual(range.getMin(), min)) {
                        range.setMin(min);
                        range.setHasMin(true);
                    }
                }
                if (secondInput != null) {
                    double min = MathUtils.power(secondInput.getValue() * MathUtils.power(3, 0.5) / 3, 0.5);
                    if (MathUtils.isGreaterOrApproxEqual(range.getValue(), min) &&
                            MathUtils.isGreaterOrApproxEqual(range.getMin(), min)) {
                        range.setMin(min);
                        range.setHasMin(true);
                    }
                }
                break;
            // Cross-section area minimums: a third of total area, twice a face area and the edge
            // section area. Then the cross-section triangle validates the value as its Area.
            case AreaCrossSection:
                if (secondInput != null) {
                    double min = secondInput.getValue() / 3;
                    if (MathUtils.isGreaterOrApproxEqual(range.getValue(), min) &&
                            MathUtils.isGreaterOrApproxEqual(range.getMin(), min)) {
                        range.setMin(min);
                        range.setHasMin(true);
                    }
                }
                if (faceArea != null) {
                    double min = 2 * faceArea.getValue();
                    if (MathUtils.isGreaterOrApproxEqual(range.getValue(), min) &&
                            MathUtils.isGreaterOrApproxEqual(range.getMin(), min)) {
                        range.setMin(min);
                        range.setHasMin(true);
                    }
                }
                if (areaCrossSectionByEdges != null) {
                    double min = areaCrossSectionByEdges.getValue();
                    if (MathUtils.isGreaterOrApproxEqual(range.getValue(), min) &&
                            MathUtils.isGreaterOrApproxEqual(range.getMin(), min)) {
                        range.setMin(min);
                        range.setHasMin(true);
                    }
                }
                if (height != null || baseSpan != null || angleCrossSection != null
                        || angleApex != null || lateralHeight != null) {
                    solver = new Figure(ShapeType.IsoscelesTriangle);
                    solver.setCellValue(SideB.ordinal(), lateralHeight);
                    solver.setCellValue(SideC.ordinal(), lateralHeight);
                    solver.setCellValue(HeightA.ordinal(), height);
                    solver.setCellValue(SideA.ordinal(), baseSpan);
                    solver.setCellValue(Alpha.ordinal(), angleApex);
                    solver.setCellValue(Beta.ordinal(), angleCrossSection);
                    solver.validate(EquationKey.Area.ordinal(), expr, range);
                }
                break;
            // Lateral height is the leg of the cross-section triangle (constrained as SideB) and
            // the height of the face triangle (narrowed as HeightA). Closed-form maximums follow.
            case LateralHeight:
                if (height != null || areaCrossSection != null || angleCrossSection != null
                        || angleApex != null || baseSpan != null) {
                    solver = new Figure(ShapeType.IsoscelesTriangle);
                    solver.setCellValue(SideA.ordinal(), baseSpan);
                    solver.setCellValue(HeightA.ordinal(), height);
                    solver.setCellValue(EquationKey.Area.ordinal(), areaCrossSection);
                    solver.setCellValue(Alpha.ordinal(), angleApex);
                    solver.setCellValue(Beta.ordinal(), angleCrossSection);
                    solver.constrainRange(SideB, expr, range);
                }
                if (sideLength != null || faceArea != null || angleBaseAndLateralEdges != null
                        || angleLateralEdges != null || lateralEdge != null) {
                    solver = new Figure(ShapeType.IsoscelesTriangle);
                    solver.setCellValue(SideA.ordinal(), sideLength);
                    solver.setCellValue(SideB.ordinal(), lateralEdge);
                    solver.setCellValue(SideC.ordinal(), lateralEdge);
                    solver.setCellValue(EquationKey.Area.ordinal(), faceArea);
                    solver.setCellValue(Alpha.ordinal(), angleLateralEdges);
                    solver.setCellValue(Beta.ordinal(), angleBaseAndLateralEdges);
                    solver.narrowBounds(HeightA, expr, range);
                }
                if (sideLength != null) {
                    // √3·a/2 for side a. Side 2 gives a maximum of √3 ≈ 1.73.
                    double max = 0.5 * sideLength.getValue() * MathUtils.power(3, 0.5);
                    if (MathUtils.isLessOrEqual(range.getValue(), max) &&
                            MathUtils.isLessOrEqual(range.getMax(), max)) {
                        range.setMax(max);
                        range.setHasMax(true);
                    }
                }
                if (baseDiagonal != null) {
                    // √3·d/4 for long diagonal d. d = 4 gives √3. For baseSpan the next check
                    // halves it, so 4 gives 2.
                    double max = 0.25 * baseDiagonal.getValue() * MathUtils.power(3, 0.5);
                    if (MathUtils.isLessOrEqual(range.getValue(), max) &&
                            MathUtils.isLessOrEqual(range.getMax(), max)) {
                        range.setMax(max);
                        range.setHasMax(true);
                    }
                }
                if (baseSpan != null) {
                    double max = 0.5 * baseSpan.getValue();
                    if (MathUtils.isLessOrEqual(range.getValue(), max) &&
                            MathUtils.isLessOrEqual(range.getMax(), max)) {
                        range.setMax(max);
                        range.setHasMax(true);
                    }
                }
                if (baseArea != null) {
                    // √(B·√3/6) for base area B. B = 6√3 gives √3.
                    double max = MathUtils.power(baseArea.getValue() * MathUtils.power(3, 0.5) / 6, 0.5);
                    if (MathUtils.isLessOrEqual(range.getValue(), max) &&
                            MathUtils.isLessOrEqual(range.getMax(), max)) {
                        range.setMax(max);
                        range.setHasMax(true);
                    }
                }
                break;

            // Apex angle: the cross-section triangle is built even when all its values are null,
            // and validates the entered value as Alpha.
            case AngleApex:
                solver = new Figure(ShapeType.IsoscelesTriangle);
                solver.setCellValue(SideB.ordinal(), lateralHeight);
                solver.setCellValue(SideC.ordinal(), lateralHeight);
                solver.setCellValue(HeightA.ordinal(), height);
                solver.setCellValue(EquationKey.Area.ordinal(), areaCrossSection);
                solver.setCellValue(SideA.ordinal(), baseSpan);
                solver.setCellValue(Beta.ordinal(), angleCrossSection);
                solver.validate(Alpha.ordinal(), expr, range);
                break;
            // Same as above for the base angle Beta of the cross-section.
            case AngleCrossSection:
                solver = new Figure(ShapeType.IsoscelesTriangle);
                solver.setCellValue(SideB.ordinal(), lateralHeight);
                solver.setCellValue(SideC.ordinal(), lateralHeight);
                solver.setCellValue(HeightA.ordinal(), height);
                solver.setCellValue(EquationKey.Area.ordinal(), areaCrossSection);
                solver.setCellValue(Alpha.ordinal(), angleApex);
                solver.setCellValue(SideA.ordinal(), baseSpan);
                solver.validate(Beta.ordinal(), expr, range);
                break;
            // Lateral edge is SideB in both the face triangle and the opposite-edges triangle;
            // each is consulted only when one of its quantities is known. SideC is left unset in
            // these two.
            case LateralEdge:
                if (sideLength != null || faceArea != null || angleBaseAndLateralEdges != null || angleLateralEdges != null || lateralHeight != null) {
                    solver = new Figure(ShapeType.IsoscelesTriangle);
                    solver.setCellValue(SideA.ordinal(), sideLength);
                    solver.setCellValue(HeightA.ordinal(), lateralHeight);
                    solver.setCellValue(EquationKey.Area.ordinal(), faceArea);
                    solver.setCellValue(Alpha.ordinal(), angleLateralEdges);
                    solver.setCellValue(Beta.ordinal(), angleBaseAndLateralEdges);
                    solver.constrainRange(SideB, expr, range);
                }

                if (baseDiagonal != null || areaCrossSectionByEdges != null || angleOppositeLateralEdges != null || angleLateralEdgeAndBase != null || height != null) {
                    solver = new Figure(ShapeType.IsoscelesTriangle);
                    solver.setCellValue(SideA.ordinal(), baseDiagonal);
                    solver.setCellValue(HeightA.ordinal(), height);
                    solver.setCellValue(EquationKey.Area.ordinal(), areaCrossSectionByEdges);
                    solver.setCellValue(Alpha.ordinal(), angleOppositeLateralEdges);
                    solver.setCellValue(Beta.ordinal(), angleLateralEdgeAndBase);
                    solver.constrainRange(SideB, expr, range);
                }

                if (sideLength != null) {
                    // Edge maximums: side 3 gives 3, and long diagonal 6 gives 3.
                    double max = sideLength.getValue();
                    if (MathUtils.isLessOrEqual(range.getValue(), max) &&
                            MathUtils.isLessOrEqual(range.getMax(), max)) {
                        range.setMax(max);
                        range.setHasMax(true);
                    }
                }
                if (baseDiagonal != null) {
                    double max = 0.5 * baseDiagonal.getValue();
                    if (MathUtils.isLessOrEqual(range.getValue(), max) &&
                            MathUtils.isLessOrEqual(range.getMax(), max)) {
                        range.setMax(max);
                        range.setHasMax(true);
                    }
                }
                if (baseSpan != null) {
                    // √3·s/3 for short diagonal s. s = 3 gives √3.
                    double max = MathUtils.power(3, 0.5) * baseSpan.getValue() / 3;
                    if (MathUtils.isLessOrEqual(range.getValue(), max) &&
                            MathUtils.isLessOrEqual(range.getMax(), max)) {
                        range.setMax(max);
                        range.setHasMax(true);
                    }
                }
                if (baseArea != null) {
                    // √(2·√3·B/9) for base area B. B = 3√3 gives √(18/9) = √2.
                    double max = MathUtils.power(2 * MathUtils.power(3, 0.5) * baseArea.getValue() / 9, 0.5);
                    if (MathUtils.isLessOrEqual(range.getValue(), max) &&
                            MathUtils.isLessOrEqual(range.getMax(), max)) {
                        range.setMax(max);
                        range.setHasMax(true);
                    }
                }
                break;
            // Base angle of the opposite-edges triangle, validated as Beta with every other value
            // of that triangle that is known.
            case AngleLateralEdgeAndBase:
                solver = new Figure(ShapeType.IsoscelesTriangle);
                solver.setCellValue(SideA.ordinal(), baseDiagonal);
                solver.setCellValue(SideB.ordinal(), lateralEdge);
                solver.setCellValue(SideC.ordinal(), lateralEdge);
                solver.setCellValue(HeightA.ordinal(), height);
                solver.setCellValue(EquationKey.Area.ordinal(), areaCrossSectionByEdges);
                solver.setCellValue(Alpha.ordinal(), angleOppositeLateralEdges);
                solver.validate(Beta.ordinal(), expr, range);
                break;
            case AngleBaseAndLateralEdges:
                // A maximum of 60 is recorded only when both the value and the current maximum are
                // at most 60; the face triangle then validates Beta.
                if (range.getValue() <= 60.0 && range.getMax() <= 60) {
                    range.setMax(60.0);
                    range.setHasMax(true);
                }
                solver = new Figure(ShapeType.IsoscelesTriangle);
                solver.setCellValue(SideA.ordinal(), sideLength);
                solver.setCellValue(SideB.ordinal(), lateralEdge);
                solver.setCellValue(SideC.ordinal(), lateralEdge);
                solver.setCellValue(HeightA.ordinal(), lateralHeight);
                solver.setCellValue(EquationKey.Area.ordinal(), faceArea);
                solver.setCellValue(Alpha.ordinal(), angleLateralEdges);
                solver.validate(Beta.ordinal(), expr, range);
                break;
            case AngleLateralEdges:
                // A minimum of 90 is recorded only when both the value and the current minimum are
                // at least 90.
                if (range.getValue() >= 90 && range.getMin() >= 90) {
                    range.setMin(90);
                    range.setHasMin(true);
                }
                if (lateralEdge != null || sideLength != null || faceArea != null || angleBaseAndLateralEdges != null || lateralHeight != null) {
                    solver = new Figure(ShapeType.IsoscelesTriangle);
                    solver.setCellValue(SideA.ordinal(), sideLength);
                    solver.setCellValue(SideB.ordinal(), lateralEdge);
                    solver.setCellValue(SideC.ordinal(), lateralEdge);
                    solver.setCellValue(HeightA.ordinal(), lateralHeight);
                    solver.setCellValue(EquationKey.Area.ordinal(), faceArea);
                    solver.setCellValue(Beta.ordinal(), angleBaseAndLateralEdges);
                    solver.validate(Alpha.ordinal(), expr, range);
                }
                break;
            // Apex angle between opposite edges, validated as Alpha of a freshly filled
            // opposite-edges triangle.
            case AngleOppositeLateralEdges:
                solver = new Figure(ShapeType.IsoscelesTriangle);
                solver.setCellValue(SideA.ordinal(), baseDiagonal);
                solver.setCellValue(SideB.ordinal(), lateralEdge);
                solver.setCellValue(SideC.ordinal(), lateralEdge);
                solver.setCellValue(HeightA.ordinal(), height);
                solver.setCellValue(EquationKey.Area.ordinal(), areaCrossSectionByEdges);
                solver.setCellValue(Beta.ordinal(), angleLateralEdgeAndBase);
                solver.validate(Alpha.ordinal(), expr, range);
                break;
            // Edge section area: at most areaCrossSection, at least three faces or half the total
            // area. With faceArea 2 the candidate minimum is 6, and with total area 20 it is 10.
            case AreaCrossSectionByEdges:
                if (areaCrossSection != null) {
                    double max = areaCrossSection.getValue();
                    if (MathUtils.isLessOrEqual(range.getValue(), max) &&
                            MathUtils.isLessOrEqual(range.getMax(), max)) {
                        range.setMax(max);
                        range.setHasMax(true);
                    }
                }
                if (faceArea != null) {
                    double min = 3 * faceArea.getValue();
                    if (MathUtils.isGreaterOrApproxEqual(range.getValue(), min) &&
                            MathUtils.isGreaterOrApproxEqual(range.getMin(), min)) {
                        range.setMin(min);
                        range.setHasMin(true);
                    }
                }
                if (secondInput != null) {
                    double min = secondInput.getValue() / 2;
                    if (MathUtils.isGreaterOrApproxEqual(range.getValue(), min) &&
                            MathUtils.isGreaterOrApproxEqual(range.getMin(), min)) {
                        range.setMin(min);
                        range.setHasMin(true);
                    }
                }
                if (baseDiagonal != null || lateralEdge != null || angleOppositeLateralEdges != null
                        || angleLateralEdgeAndBase != null || height != null) {
                    solver = new Figure(ShapeType.IsoscelesTriangle);
                    solver.setCellValue(SideA.ordinal(), baseDiagonal);
                    solver.setCellValue(SideB.ordinal(), lateralEdge);
                    solver.setCellValue(SideC.ordinal(), lateralEdge);
                    solver.setCellValue(HeightA.ordinal(), height);
                    solver.setCellValue(Alpha.ordinal(), angleOppositeLateralEdges);
                    solver.setCellValue(Beta.ordinal(), angleLateralEdgeAndBase);
                    solver.validate(EquationKey.Area.ordinal(), expr, range);
                }
                break;
        }

        // Every branch funnels into this single call, which turns the collected bounds into report
        // messages.
        this.checkBounds(report, range.getMax(), range.hasMax(), range.getMin(), range.hasMin());
        return report;
    }

    /**
     * Solves pole from volume and the value named by srcPole: SideLength, Height, or base area for
     * any other kind. It returns without recording steps unless both that value and volume are
     * known.
     */
    public void solveVolumeFromPair(PyramidMode pole, PyramidMode srcPole) {
        Expression base = null;
        if (srcPole == SideLength) {
            base = sideLength;
        } else if (srcPole == Height) {
            base = height;
        } else {
            base = baseArea;
        }

        if (base == null || volume == null) {
            return;
        }

        int id = pole.ordinal();
        this.prepareCalculation(id);
        Expression2 newValue;
        // Side from volume and height. findDerivation calls this only with srcPole Height, so the
        // height field read below is the same value as base.
        if (pole == SideLength) {
            this.getCalculationNode(id).addNormalized(new Item(formulas.volumeFromSideFormula()));
            this.getCalculationNode(id).addNormalized(new Item(formulas.sideLengthFormula()));
            addFormulaInputs(id, new int[]{Volume.ordinal(), srcPole.ordinal()});
            this.getCalculationNode(id).addNormalized(new Item(formulas.sideLengthFormula(volume, base)));
            // Builds an Expression2 from volume·2·√3 (√3 from fractionSqrt(3, 1)), the Division
            // operator and Fraction(1, 2), then appends 3·height as a term; reset() is called once
            // the term is in place.
            newValue = new Expression2(
                    Expression2.productOfThree(volume, new RationalExpr(2), MathUtils.fractionSqrt(3, 1)),
                    Expression2.Operator.Division,
                    new Fraction(1, 2)
            );
            newValue.addTerm(Expression2.product(height, new RationalExpr(3)));
            newValue.reset();
        } else {
            // Height from volume and side. base equals sideLength on this branch, and the
            // denominator term is sideLength scaled with Fraction(2), times 3.
            if (srcPole == SideLength && pole == Height) {
                this.getCalculationNode(id).addNormalized(new Item(formulas.volumeFromSideFormula()));
                this.getCalculationNode(id).addNormalized(new Item(formulas.heightFormula()));
                this.addFormulaInputs(id, new int[]{Volume.ordinal(), srcPole.ordinal()});
                this.getCalculationNode(id).addNormalized(new Item(formulas.heightFormula(volume, base)));
                newValue = new Expression2(
                        Expression2.productOfThree(volume, new RationalExpr(2), MathUtils.fractionSqrt(3, 1)),
                        Expression2.Operator.Division
                );
                newValue.addTerm(Expression2.product(
                        Expression2.scaleTerm(sideLength, new Fraction(2)), new RationalExpr(3)
                ));
                newValue.reset();
            } else {
                // Generic case: 3·volume with base appended under Division. Volume 12 with base
                // area 6 gives 36 as the first operand and 6 as the term.
                this.getCalculationNode(id).addNormalized(new Item(formulas.volumeFormula()));
                this.getCalculationNode(id).addNormalized(new Item(formulas.solveFormula(id)));
                this.addFormulaInputs(id, new int[]{Volume.ordinal(), srcPole.ordinal()});
                this.getCalculationNode(id).addNormalized(new Item(formulas.solveFormula(id, volume, base)));
                newValue = new Expression2(
                        Expression2.product(volume, new RationalExpr(3)),
                        Expression2.Operator.Division
                );
                newValue.addTerm(base.clone());
                newValue.reset();
            }
        }
        // Stored through setCellValue, so no notification fires. The final solved row uses the
        // same newValue object.
        this.setCellValue(id, newValue);
        this.getCalculationNode(id).addNormalized(new Item(formulas.solveFormula(id, newValue)));
        this.endUpdate(id);
    }

    /**
     * setApproximate(true) is applied to the given expression object itself, so the caller's instance
     * changes. Angles written through setCellValue skip this.
     */
    public void setAngleApex(Expression angleApex) {
        Expression oldValue = this.angleApex;
        this.angleApex = angleApex;
        if (this.angleApex != null) {
            this.angleApex.setApproximate(true);
        }
        this.notifyChange(PyramidMode.AngleApex.ordinal(), this.angleApex, oldValue);
    }

    /**
     * Same pattern as setAngleApex: the old value is kept for notifyChange, and the passed object
     * is marked approximate.
     */
    public void setAngleBaseAndLateralEdges(Expression angle) {
        Expression oldValue = angleBaseAndLateralEdges;
        this.angleBaseAndLateralEdges = angle;
        if (this.angleBaseAndLateralEdges != null) {
            this.angleBaseAndLateralEdges.setApproximate(true);
        }
        this.notifyChange(PyramidMode.AngleBaseAndLateralEdges.ordinal(), angleBaseAndLateralEdges, oldValue);
    }

    public void setAngleCrossSection(Expression angle) {
        Expression oldValue = this.angleCrossSection;
        this.angleCrossSection = angle;
        if (this.angleCrossSection != null) {
            this.angleCrossSection.setApproximate(true);
        }
        this.notifyChange(PyramidMode.AngleCrossSection.ordinal(), this.angleCrossSection, oldValue);
    }

    /**
     * Reports the figure kind as HexagonPyramid to the shared SolverBase code.
     */
    @Override
    public ShapeType getExpression() {
        return ShapeType.HexagonPyramid;
    }

    public void setAngleLateralEdges(Expression angle) {
        Expression oldValue = angleLateralEdges;
        this.angleLateralEdges = angle;
        if (this.angleLateralEdges != null) {
            this.angleLateralEdges.setApproximate(true);
        }
        this.notifyChange(PyramidMode.AngleLateralEdges.ordinal(), angleLateralEdges, oldValue);
    }

    public void setAngleOppositeLateralEdges(Expression angle) {
        Expression oldValue = angleOppositeLateralEdges;
        this.angleOppositeLateralEdges = angle;
        if (this.angleOppositeLateralEdges != null) {
            this.angleOppositeLateralEdges.setApproximate(true);
        }
        this.notifyChange(PyramidMode.AngleOppositeLateralEdges.ordinal(), angleOppositeLateralEdges, oldValue);
    }

    /**
     * Area and length setters differ from the angle setters in one respect: they store the passed
     * expression without marking it approximate.
     */
    public void setAreaCrossSection(Expression areaCrossSection) {
        Expression oldValue = this.areaCrossSection;
        this.areaCrossSection = areaCrossSection;
        this.notifyChange(PyramidMode.AreaCrossSection.ordinal(), this.areaCrossSection, oldValue);
    }

    public void setAreaCrossSectionByEdges(Expression area) {
        Expression oldValue = this.areaCrossSectionByEdges;
        this.areaCrossSectionByEdges = area;
        this.notifyChange(PyramidMode.AreaCrossSectionByEdges.ordinal(), this.areaCrossSectionByEdges, oldValue);
    }

    public void setBaseArea(Expression area) {
        Expression oldValue = this.baseArea;
        this.baseArea = area;
        this.notifyChange(PyramidMode.BaseArea.ordinal(), this.baseArea, oldValue);
    }

    public void setBaseDiagonal(Expression diagonal) {
        Expression oldValue = this.baseDiagonal;
        this.baseDiagonal = diagonal;
        this.notifyChange(PyramidMode.BaseDiagonal.ordinal(), this.baseDiagonal, oldValue);
    }

    public void setBaseSpan(Expression span) {
        Expression oldValue = this.baseSpan;
        this.baseSpan = span;
        this.notifyChange(PyramidMode.BaseSpan.ordinal(), this.baseSpan, oldValue);
    }

    public void setFaceArea(Expression face) {
        Expression oldValue = this.faceArea;
        this.faceArea = face;
        this.notifyChange(PyramidMode.FaceArea.ordinal(), this.faceArea, oldValue);
    }

    public void setHeight(Expression height) {
        Expression oldValue = this.height;
        this.height = height;
        this.notifyChange(PyramidMode.Height.ordinal(), this.height, oldValue);
    }

    @Override
    public String getTitle() {
        return HexagonPyramidSolver.localizedTitle();
    }

    public void setLateralHeight(Expression height) {
        Expression oldValue = this.lateralHeight;
        this.lateralHeight = height;
        this.notifyChange(PyramidMode.LateralHeight.ordinal(), this.lateralHeight, oldValue);
    }

    public void setSideLength(Expression side) {
        Expression oldValue = this.sideLength;
        this.sideLength = side;
        this.notifyChange(PyramidMode.SideLength.ordinal(), this.sideLength, oldValue);
    }

    public void setVolume(Expression volume) {
        Expression oldValue = this.volume;
        this.volume = volume;
        this.notifyChange(PyramidMode.Volume.ordinal(), this.volume, oldValue);
    }

    /**
     * Runs after a change. It recalculates everything, seeds collected with the active and pending
     * ids, and drops the three triangle tables. It then calls findDerivation for each quantity in
     * a fixed order and repeats whole passes until one derives nothing.
     */
    @Override
    protected void onChanged() {
        recalculateAll();
        // clone() returns Object, hence the unchecked casts; cloning keeps the later addAll calls
        // from altering activeIds or pendingIds.
        ArrayList<Integer> collected = (ArrayList<Integer>) activeIds.clone();
        collected.addAll((ArrayList<Integer>) pendingIds.clone());

        // The base hexagon table is not reset here; solveBase and getExtraNodes clear it through
        // initBaseTable each time they use it.
        baseTriangleTable = null;
        crossSectionTable = null;
        lateralFaceTable = null;

        boolean found = false;
        // The loop ends only once a pass finds nothing. That relies on markPending putting each id
        // into pendingIds, so the addAll at the end of the pass adds it to collected and
        // findDerivation skips it afterwards.
        do {
            found = false;

            // A value derived earlier in a pass is not in collected until the pass ends, so
            // quantities later in the same pass cannot yet use it; the next pass can.
            if (findDerivation(PyramidMode.SideLength, collected)) {
                found = true;
                markPending(SideLength.ordinal());
            }
            if (findDerivation(PyramidMode.LateralEdge, collected)) {
                found = true;
                markPending(LateralEdge.ordinal());
            }
            if (findDerivation(PyramidMode.LateralHeight, collected)) {
                found = true;
                markPending(LateralHeight.ordinal());
            }
            if (findDerivation(PyramidMode.Height, collected)) {
                found = true;
                markPending(Height.ordinal());
            }
            if (findDerivation(PyramidMode.Area, collected)) {
                found = true;
                markPending(PyramidMode.Area.ordinal());
            }
            if (findDerivation(PyramidMode.Volume, collected)) {
                found = true;
                markPending(Volume.ordinal());
            }
            if (findDerivation(PyramidMode.FaceArea, collected)) {
                found = true;
                markPending(FaceArea.ordinal());
            }
            if (findDerivation(PyramidMode.BaseArea, collected)) {
                found = true;
                markPending(BaseArea.ordinal());
            }
            if (findDerivation(PyramidMode.BaseDiagonal, collected)) {
                found = true;
                markPending(BaseDiagonal.ordinal());
            }
            if (findDerivation(PyramidMode.BaseSpan, collected)) {
                found = true;
                markPending(BaseSpan.ordinal());
            }
            if (findDerivation(PyramidMode.AreaCrossSection, collected)) {
                found = true;
                markPending(AreaCrossSection.ordinal());
            }
            if (findDerivation(PyramidMode.AngleApex, collected)) {
                found = true;
                markPending(AngleApex.ordinal());
            }
            if (findDerivation(PyramidMode.AngleCrossSection, collected)) {
                found = true;
                markPending(AngleCrossSection.ordinal());
            }
            if (findDerivation(PyramidMode.AngleLateralEdgeAndBase, collected)) {
                found = true;
                markPending(AngleLateralEdgeAndBase.ordinal());
            }
            if (findDerivation(PyramidMode.AreaCrossSectionByEdges, collected)) {
                found = true;
                markPending(AreaCrossSectionByEdges.ordinal());
            }
            if (findDerivation(PyramidMode.AngleBaseAndLateralEdges, collected)) {
                found = true;
                markPending(AngleBaseAndLateralEdges.ordinal());
            }
            if (findDerivation(PyramidMode.AngleLateralEdges, collected)) {
                found = true;
                markPending(AngleLateralEdges.ordinal());
            }
            if (findDerivation(PyramidMode.AngleOppositeLateralEdges, collected)) {
                found = true;
                markPending(AngleOppositeLateralEdges.ordinal());
            }
            // Appends all pending ids again each pass; the duplicates are harmless because
            // collected is only queried with contains.
            collected.addAll((ArrayList<Integer>) pendingIds.clone());
        } while (found);
    }

    /**
     * Builds the formula reference shown next to the cells: five named groups (volume, surface
     * area, base area, face area, supplementary). The base and face groups take their formulas
     * from the helper figures and resolve labels against those figures.
     */
    @Override
    public ArrayList<ItemGroup> getExtraNodes() {
        ArrayList<ItemGroup> result = new ArrayList<>();

        ItemGroup currentGroup = new ItemGroup();
        currentGroup.setName(Translator.translate("Objętość"));
        FormattedRow volumeExpr = formulas.volumeFormula();
        currentGroup.addItem(new Item(volumeExpr));
        volumeExpr = formulas.volumeFromSideFormula();
        currentGroup.addItem(new Item(volumeExpr));
        result.add(currentGroup);

        currentGroup = new ItemGroup();
        currentGroup.setName(Translator.translate("Pole powierzchni"));
        volumeExpr = formulas.areaFormula();
        currentGroup.addItem(new Item(volumeExpr));
        result.add(currentGroup);

        currentGroup = new ItemGroup();
        currentGroup.setName(Translator.translate("Pole podstawy"));
        // initBaseTable clears an existing hexagon, and initLateralFaceTable below does the same
        // to the face triangle, discarding any values those tables held from derivations.
        this.initBaseTable();
        volumeExpr = baseTable.getFormulaBuilder().areaFormula();
        // Rewrites the hexagon's area formula in terms of the figure's labels, so its symbols
        // match the pyramid's linked steps.
        this.resolveDependencies(volumeExpr, this.baseTable.getLabels());
        currentGroup.addItem(new Item(volumeExpr));
        volumeExpr = formulas.baseAreaFormula();
        currentGroup.addItem(new Item(volumeExpr));
        result.add(currentGroup);

        currentGroup = new ItemGroup();
        currentGroup.setName(Translator.translate("Pole ściany bocznej"));
        this.initLateralFaceTable();
        // Area from base and height, asked for on SideA, which the face table links to sideLength.
        volumeExpr = lateralFaceTable.getFormulas().areaFromSideHeightDefault(EquationKey.SideA.ordinal());
        this.resolveDependencies(volumeExpr, this.lateralFaceTable.getLabels());
        currentGroup.addItem(new Item(volumeExpr));
        volumeExpr = formulas.faceAreaFormula();
        currentGroup.addItem(new Item(volumeExpr));
        result.add(currentGroup);

        currentGroup = new ItemGroup();
        currentGroup.setName(Translator.translate("Wzory uzupełniające"));
        volumeExpr = formulas.sideLengthFormula();
        currentGroup.addItem(new Item(volumeExpr));
        volumeExpr = formulas.heightFormula();
        currentGroup.addItem(new Item(volumeExpr));
        result.add(currentGroup);

        return result;
    }

    public void setAngleLateralEdgeAndBase(Expression angle) {
        Expression oldValue = angleLateralEdgeAndBase;
        this.angleLateralEdgeAndBase = angle;
        if (this.angleLateralEdgeAndBase != null) {
            this.angleLateralEdgeAndBase.setApproximate(true);
        }
        this.notifyChange(PyramidMode.AngleLateralEdgeAndBase.ordinal(), this.angleLateralEdgeAndBase, oldValue);
    }

    /**
     * Notifies under the LateralEdge ordinal; the lateral edge is shared by the face triangle and
     * the opposite-edges triangle.
     */
    public void setLateralEdge(Expression edge) {
        Expression oldValue = this.lateralEdge;
        this.lateralEdge = edge;
        this.notifyChange(PyramidMode.LateralEdge.ordinal(), this.lateralEdge, oldValue);
    }

    /**
     * Writes the backing field without notifyChange and without setApproximate, unlike the public
     * setters. The derivation code and resetCaches use it, so filling in or wiping values raises
     * no change events. Area maps to secondInput.
     */
    @Override
    public void setCellValue(int id, Expression expr) {
        // id must be a valid PyramidMode ordinal, as in getCellValue; the Area case writes
        // secondInput.
        PyramidMode variable = PyramidMode.values()[id];
        switch (variable) {
            case SideLength:
                this.sideLength = expr;
                break;
            case Height:
                this.height = expr;
                break;
            case Area:
                this.secondInput = expr;
                break;
            case Volume:
                this.volume = expr;
                break;
            case FaceArea:
                this.faceArea = expr;
                break;
            case BaseArea:
                this.baseArea = expr;
                break;
            case BaseDiagonal:
                this.baseDiagonal = expr;
                break;
            case BaseSpan:
                this.baseSpan = expr;
                break;
            case AreaCrossSection:
                this.areaCrossSection = expr;
                break;
            case LateralHeight:
                this.lateralHeight = expr;
                break;
            case AngleApex:
                this.angleApex = expr;
                break;
            case AngleCrossSection:
                this.angleCrossSection = expr;
                break;
            case LateralEdge:
                this.lateralEdge = expr;
                break;
            case AngleLateralEdgeAndBase:
                this.angleLateralEdgeAndBase = expr;
                break;
            case AngleBaseAndLateralEdges:
                this.angleBaseAndLateralEdges = expr;
                break;
            case AngleLateralEdges:
                this.angleLateralEdges = expr;
                break;
            case AngleOppositeLateralEdges:
                this.angleOppositeLateralEdges = expr;
                break;
            case AreaCrossSectionByEdges:
                this.areaCrossSectionByEdges = expr;
                break;
        }
    }

    /**
     * Wipes the field of every id that onChanged marked pending, through setCellValue so no
     * notifications fire, then lets SolverBase reset the rest. Ids outside pendingIds keep their
     * values.
     */
    @Override
    public void resetCaches() {
        for (Integer id : pendingIds) {
            this.setCellValue(id, null);
        }
        super.resetCaches();
    }

    /**
     * Single-input variant for the face triangle, used only where one angle determines the other.
     * The input goes in with notifications left on, since no second value is waited for.
     */
    public void solveLateralFace(PyramidMode baseKind, PyramidMode topKind) {
        Expression inTop = getCellValue(topKind.ordinal());
        if (inTop == null) {
            return;
        }
        int id = baseKind.ordinal();
        // Both kinds must be among those that mapFaceParam maps, or the ordinal() calls below
        // throw.
        EquationKey po2 = mapFaceParam(topKind);
        EquationKey srcPole = mapFaceParam(baseKind);
        if (lateralFaceTable == null || lateralFaceTable.getCellValue(srcPole.ordinal()) == null) {
            initLateralFaceTable();
        }

        if (lateralFaceTable == null) {
            return;
        }
        if (lateralFaceTable.getCellValue(srcPole.ordinal()) == null) {
            lateralFaceTable.setInput(po2.ordinal(), inTop);
        }
        if (lateralFaceTable.getCellValue(srcPole.ordinal()) != null) {
            prepareCalculation(id);
            getCalculationNode(id).addNormalized(lateralFaceTable.getItem(srcPole.ordinal(), 0));
            addFormulaInputs(id, new int[]{topKind.ordinal()});

            setCellValue(id, lateralFaceTable.getCellValue(srcPole.ordinal()));
            addInputAt(id, lateralFaceTable.getInput(srcPole.ordinal()), 0);

            endUpdate(id);
        }
    }

    /**
     * Chooses how to derive pole from the ids already in collected and runs the first matching
     * rule. Earlier rules take priority, so reordering them changes which formula appears in the
     * steps. It returns false at once for a pole that is already collected. A true result means a
     * rule matched, not that a value was produced.
     */
    private boolean findDerivation(PyramidMode pole, ArrayList<Integer> collected) {
        if (collected.contains(pole.ordinal())) {
            return false;
        }
        switch (pole) {
            // Side length comes first from any base quantity through the hexagon, then from pairs
            // of face triangle quantities, then from volume with height.
            case SideLength:
                if (collected.contains(BaseDiagonal.ordinal())) {
                    solveBase(pole, BaseDiagonal);
                    return true;
                }
                if (collected.contains(BaseArea.ordinal())) {
                    solveBase(pole, BaseArea);
                    return true;
                }
                if (collected.contains(BaseSpan.ordinal())) {
                    solveBase(pole, BaseSpan);
                    return true;
                }
                // In each solveLateralFace call the first kind is the target, and the next two are
                // the known values passed in as inputs.
                if (collected.contains(FaceArea.ordinal()) && collected.contains(LateralHeight.ordinal())) {
                    solveLateralFace(pole, LateralHeight, FaceArea);
                    return true;
                }
                if (collected.contains(LateralEdge.ordinal()) && collected.contains(LateralHeight.ordinal())) {
                    solveLateralFace(pole, LateralHeight, LateralEdge);
                    return true;
                }
                if (collected.contains(LateralEdge.ordinal()) && collected.contains(AngleBaseAndLateralEdges.ordinal())) {
                    solveLateralFace(pole, AngleBaseAndLateralEdges, LateralEdge);
                    return true;
                }
                if (collected.contains(LateralEdge.ordinal()) && collected.contains(AngleLateralEdges.ordinal())) {
                    solveLateralFace(pole, AngleLateralEdges, LateralEdge);
                    return true;
                }
                if (collected.contains(LateralHeight.ordinal()) && collected.contains(AngleBaseAndLateralEdges.ordinal())) {
                    solveLateralFace(pole, AngleBaseAndLateralEdges, LateralHeight);
                    return true;
                }
                if (collected.contains(LateralHeight.ordinal()) && collected.contains(AngleLateralEdges.ordinal())) {
                    solveLateralFace(pole, AngleLateralEdges, LateralHeight);
                    return true;
                }
                if (collected.contains(Volume.ordinal()) && collected.contains(Height.ordinal())) {
                    solveVolumeFromPair(pole, Height);
                    return true;
                }
                if (collected.contains(LateralEdge.ordinal()) && collected.contains(FaceArea.ordinal())) {
                    solveLateralFace(pole, FaceArea, LateralEdge);
                    return true;
                }
                break;
            // Height: volume with side or base area first. After that come pairs from the
            // cross-section triangle (short diagonal, lateral height, its area or angles) or from
            // the opposite-edges triangle (long diagonal, lateral edge, its area or angles).
            case Height:
                if (collected.contains(Volume.ordinal()) && collected.contains(SideLength.ordinal())) {
                    solveVolumeFromPair(pole, SideLength);
                    return true;
                }
                if (collected.contains(Volume.ordinal()) && collected.contains(BaseArea.ordinal())) {
                    solveVolumeFromPair(pole, BaseArea);
                    return true;
                }
                if (collected.contains(BaseSpan.ordinal()) && collected.contains(AreaCrossSection.ordinal())) {
                    solveCrossSection(pole, AreaCrossSection, BaseSpan);
                    return true;
                }
                if (collected.contains(BaseDiagonal.ordinal()) && collected.contains(AreaCrossSectionByEdges.ordinal())) {
                    solveBaseTriangle(pole, AreaCrossSectionByEdges, BaseDiagonal);
                    return true;
                }
                if (collected.contains(BaseSpan.ordinal()) && collected.contains(LateralHeight.ordinal())) {
                    solveCrossSection(pole, LateralHeight, BaseSpan);
                    return true;
                }
                if (collected.contains(BaseDiagonal.ordinal()) && collected.contains(LateralEdge.ordinal())) {
                    solveBaseTriangle(pole, LateralEdge, BaseDiagonal);
                    return true;
                }
                if (collected.contains(BaseSpan.ordinal()) && collected.contains(AngleCrossSection.ordinal())) {
                    solveCrossSection(pole, AngleCrossSection, BaseSpan);
                    return true;
                }
                if (collected.contains(BaseSpan.ordinal()) && collected.contains(AngleApex.ordinal())) {
                    solveCrossSection(pole, AngleApex, BaseSpan);
                    return true;
                }
                if (collected.contains(LateralHeight.ordinal()) && collected.contains(AngleCrossSection.ordinal())) {
                    solveCrossSection(pole, AngleCrossSection, LateralHeight);
                    return true;
                }
                if (collected.contains(LateralHeight.ordinal()) && collected.contains(AngleApex.ordinal())) {
                    solveCrossSection(pole, AngleApex, LateralHeight);
                    return true;
                }
                if (collected.contains(BaseDiagonal.ordinal()) && collected.contains(AngleLateralEdgeAndBase.ordinal())) {
                    solveBaseTriangle(pole, AngleLateralEdgeAndBase, BaseDiagonal);
                    return true;
                }
                if (collected.contains(BaseDiagonal.ordinal()) && collected.contains(AngleOppositeLateralEdges.ordinal())) {
                    solveBaseTriangle(pole, AngleOppositeLateralEdges, BaseDiagonal);
                    return true;
                }
                if (collected.contains(LateralEdge.ordinal()) && collected.contains(AngleLateralEdgeAndBase.ordinal())) {
                    solveBaseTriangle(pole, AngleLateralEdgeAndBase, LateralEdge);
                    return true;
                }
                if (collected.contains(LateralEdge.ordinal()) && collected.contains(AngleOppositeLateralEdges.ordinal())) {
                    solveBaseTriangle(pole, AngleOppositeLateralEdges, LateralEdge);
                    return true;
                }
                if (collected.contains(LateralHeight.ordinal()) && collected.contains(AreaCrossSection.ordinal())) {
                    solveCrossSection(pole, AreaCrossSection, LateralHeight);
                    return true;
                }
                if (collected.contains(LateralEdge.ordinal()) && collected.contains(AreaCrossSectionByEdges.ordinal())) {
                    solveBaseTriangle(pole, AreaCrossSectionByEdges, LateralEdge);
                    return true;
                }
                break;
            // Total area has only one rule, base area plus face area through deriveArea.
            case Area:
                if (collected.contains(FaceArea.ordinal()) && collected.contains(BaseArea.ordinal())) {
                    deriveArea();
                    return true;
                }
                break;
            // Volume needs height together with base area or side; base area is tried first.
            case Volume:
                if (collected.contains(BaseArea.ordinal()) && collected.contains(Height.ordinal())) {
                    solveVolume(BaseArea);
                    return true;
                }
                if (collected.contains(SideLength.ordinal()) && collected.contains(Height.ordinal())) {
                    solveVolume(SideLength);
                    return true;
                }
                break;
            // Face area: total area with base area is tried first, then pairs from the face
            // triangle.
            case FaceArea:
                if (collected.contains(PyramidMode.Area.ordinal()) && collected.contains(BaseArea.ordinal())) {
                    deriveFaceArea();
                    return true;
                }
                if (collected.contains(SideLength.ordinal()) && collected.contains(LateralHeight.ordinal())) {
                    solveLateralFace(pole, SideLength, LateralHeight);
                    return true;
                }
                if (collected.contains(SideLength.ordinal()) && collected.contains(LateralEdge.ordinal())) {
                    solveLateralFace(pole, SideLength, LateralEdge);
                    return true;
                }
                if (collected.contains(LateralHeight.ordinal()) && collected.contains(LateralEdge.ordinal())) {
                    solveLateralFace(pole, LateralHeight, LateralEdge);
                    return true;
                }
                if (collected.contains(SideLength.ordinal()) && collected.contains(AngleLateralEdges.ordinal())) {
                    solveLateralFace(pole, AngleLateralEdges, SideLength);
                    return true;
                }
                if (collected.contains(SideLength.ordinal()) && collected.contains(AngleBaseAndLateralEdges.ordinal())) {
                    solveLateralFace(pole, AngleBaseAndLateralEdges, SideLength);
                    return true;
                }
                if (collected.contains(LateralHeight.ordinal()) && collected.contains(AngleLateralEdges.ordinal())) {
                    solveLateralFace(pole, AngleLateralEdges, LateralHeight);
                    return true;
                }
                if (collected.contains(LateralHeight.ordinal()) && collected.contains(AngleBaseAndLateralEdges.ordinal())) {
                    solveLateralFace(pole, AngleBaseAndLateralEdges, LateralHeight);
                    return true;
                }
                if (collected.contains(LateralEdge.ordinal()) && collected.contains(AngleLateralEdges.ordinal())) {
                    solveLateralFace(pole, AngleLateralEdges, LateralEdge);
                    return true;
                }
                if (collected.contains(LateralEdge.ordinal()) && collected.contains(AngleBaseAndLateralEdges.ordinal())) {
                    solveLateralFace(pole, AngleBaseAndLateralEdges, LateralEdge);
                    return true;
                }
                break;
            // Any single base quantity is enough through the hexagon; volume with height and total
            // area with a face are fallbacks.
            case BaseArea:
                if (collected.contains(SideLength.ordinal())) {
                    solveBase(pole, SideLength);
                    return true;
                }
                if (collected.contains(BaseDiagonal.ordinal())) {
                    solveBase(pole, BaseDiagonal);
                    return true;
                }
                if (collected.contains(BaseSpan.ordinal())) {
                    solveBase(pole, BaseSpan);
                    return true;
                }
                if (collected.contains(Volume.ordinal()) && collected.contains(Height.ordinal())) {
                    solveVolumeFromPair(pole, Height);
                    return true;
                }
                if (collected.contains(PyramidMode.Area.ordinal()) && collected.contains(FaceArea.ordinal())) {
                    deriveBaseArea();
                    return true;
                }
                break;
            // Long diagonal: a base quantity through the hexagon first, then the opposite-edges
            // triangle from pairs involving height, edge, angles or its area.
            case BaseDiagonal:
                if (collected.contains(SideLength.ordinal())) {
                    solveBase(pole, SideLength);
                    return true;
                }
                if (collected.contains(BaseArea.ordinal())) {
                    solveBase(pole, BaseArea);
                    return true;
                }
                if (collected.contains(BaseSpan.ordinal())) {
                    solveBase(pole, BaseSpan);
                    return true;
                }

                if (collected.contains(AreaCrossSectionByEdges.ordinal()) && collected.contains(Height.ordinal())) {
                    solveBaseTriangle(pole, Height, AreaCrossSectionByEdges);
                    return true;
                }
                if (collected.contains(LateralEdge.ordinal()) && collected.contains(Height.ordinal())) {
                    solveBaseTriangle(pole, Height, LateralEdge);
                    return true;
                }
                if (collected.contains(LateralEdge.ordinal()) && collected.contains(AngleLateralEdgeAndBase.ordinal())) {
                    solveBaseTriangle(pole, AngleLateralEdgeAndBase, LateralEdge);
                    return true;
                }
                if (collected.contains(LateralEdge.ordinal()) && collected.contains(AngleOppositeLateralEdges.ordinal())) {
                    solveBaseTriangle(pole, AngleOppositeLateralEdges, LateralEdge);
                    return true;
                }
                if (collected.contains(Height.ordinal()) && collected.contains(AngleLateralEdgeAndBase.ordinal())) {
                    solveBaseTriangle(pole, AngleLateralEdgeAndBase, Height);
                    return true;
                }
                if (collected.contains(Height.ordinal()) && collected.contains(AngleOppositeLateralEdges.ordinal())) {
                    solveBaseTriangle(pole, AngleOppositeLateralEdges, Height);
                    return true;
                }
                if (collected.contains(LateralEdge.ordinal()) && collected.contains(AreaCrossSectionByEdges.ordinal())) {
                    solveBaseTriangle(pole, AreaCrossSectionByEdges, LateralEdge);
                    return true;
                }
                break;
            // Short diagonal: a base quantity first, then the cross-section triangle from pairs of
            // height, lateral height, its angles or area.
            case BaseSpan:
                if (collected.contains(SideLength.ordinal())) {
                    solveBase(pole, SideLength);
                    return true;
                }
                if (collected.contains(BaseArea.ordinal())) {
                    solveBase(pole, BaseArea);
                    return true;
                }
                if (collected.contains(BaseDiagonal.ordinal())) {
                    solveBase(pole, BaseDiagonal);
                    return true;
                }
                if (collected.contains(Height.ordinal()) && collected.contains(AreaCrossSection.ordinal())) {
                    solveCrossSection(pole, AreaCrossSection, Height);
                    return true;
                }
                if (collected.contains(Height.ordinal()) && collected.contains(LateralHeight.ordinal())) {
                    solveCrossSection(pole, LateralHeight, Height);
                    return true;
                }
                if (collected.contains(Height.ordinal()) && collected.contains(AngleCrossSection.ordinal())) {
                    solveCrossSection(pole, AngleCrossSection, Height);
                    return true;
                }
                if (collected.contains(Height.ordinal()) && collected.contains(AngleApex.ordinal())) {
                    solveCrossSection(pole, AngleApex, Height);
                    return true;
                }

                if (collected.contains(LateralHeight.ordinal()) && collected.contains(AngleCrossSection.ordinal())) {
                    solveCrossSection(pole, AngleCrossSection, LateralHeight);
                    return true;
                }
                if (collected.contains(LateralHeight.ordinal()) && collected.contains(AngleApex.ordinal())) {
                    solveCrossSection(pole, AngleApex, LateralHeight);
                    return true;
                }

                if (collected.contains(LateralHeight.ordinal()) && collected.contains(AreaCrossSection.ordinal())) {
                    solveCrossSection(pole, AreaCrossSection, LateralHeight);
                    return true;
                }
                break;
            // Cross-section area is found only through the cross-section triangle, from any two of
            // short diagonal, height, lateral height and its two angles.
            case AreaCrossSection:
                if (collected.contains(BaseSpan.ordinal()) && collected.contains(Height.ordinal())) {
                    solveCrossSection(pole, Height, BaseSpan);
                    return true;
                }
                if (collected.contains(BaseSpan.ordinal()) && collected.contains(LateralHeight.ordinal())) {
                    solveCrossSection(pole, LateralHeight, BaseSpan);
                    return true;
                }
                if (collected.contains(BaseSpan.ordinal()) && collected.contains(AngleCrossSection.ordinal())) {
                    solveCrossSection(pole, AngleCrossSection, BaseSpan);
                    return true;
                }
                if (collected.contains(BaseSpan.ordinal()) && collected.contains(AngleApex.ordinal())) {
                    solveCrossSection(pole, AngleApex, BaseSpan);
                    return true;
                }

                if (collected.contains(Height.ordinal()) && collected.contains(LateralHeight.ordinal())) {
                    solveCrossSection(pole, LateralHeight, Height);
                    return true;
                }
                if (collected.contains(Height.ordinal()) && collected.contains(AngleCrossSection.ordinal())) {
                    solveCrossSection(pole, AngleCrossSection, Height);
                    return true;
                }
                if (collected.contains(Height.ordinal()) && collected.contains(AngleApex.ordinal())) {
                    solveCrossSection(pole, AngleApex, Height);
                    return true;
                }

                if (collected.contains(LateralHeight.ordinal()) && collected.contains(AngleCrossSection.ordinal())) {
                    solveCrossSection(pole, AngleCrossSection, LateralHeight);
                    return true;
                }
                if (collected.contains(LateralHeight.ordinal()) && collected.contains(AngleApex.ordinal())) {
                    solveCrossSection(pole, AngleApex, LateralHeight);
                    return true;
                }
                break;
            // Lateral height belongs to two triangles, so face triangle and cross-section rules
            // alternate in the order shown.
            case LateralHeight:
                if (collected.contains(SideLength.ordinal()) && collected.contains(FaceArea.ordinal())) {
                    solveLateralFace(pole, FaceArea, SideLength);
                    return true;
                }
                if (collected.contains(SideLength.ordinal()) && collected.contains(LateralEdge.ordinal())) {
                    solveLateralFace(pole, LateralEdge, SideLength);
                    return true;
                }
                if (collected.contains(BaseSpan.ordinal()) && collected.contains(Height.ordinal())) {
                    solveCrossSection(pole, Height, BaseSpan);
                    return true;
                }

                if (collected.contains(SideLength.ordinal()) && collected.contains(AngleBaseAndLateralEdges.ordinal())) {
                    solveLateralFace(pole, AngleBaseAndLateralEdges, SideLength);
                    return true;
                }
                if (collected.contains(SideLength.ordinal()) && collected.contains(AngleLateralEdges.ordinal())) {
                    solveLateralFace(pole, AngleLateralEdges, SideLength);
                    return true;
                }
                if (collected.contains(LateralEdge.ordinal()) && collected.contains(AngleBaseAndLateralEdges.ordinal())) {
                    solveLateralFace(pole, AngleBaseAndLateralEdges, LateralEdge);
                    return true;
                }
                if (collected.contains(LateralEdge.ordinal()) && collected.contains(AngleLateralEdges.ordinal())) {
                    solveLateralFace(pole, AngleLateralEdges, LateralEdge);
                    return true;
                }

                if (collected.contains(BaseSpan.ordinal()) && collected.contains(AngleCrossSection.ordinal())) {
                    solveCrossSection(pole, AngleCrossSection, BaseSpan);
                    return true;
                }
                if (collected.contains(BaseSpan.ordinal()) && collected.contains(AngleApex.ordinal())) {
                    solveCrossSection(pole, AngleApex, BaseSpan);
                    return true;
                }
                if (collected.contains(Height.ordinal()) && collected.contains(AngleCrossSection.ordinal())) {
                    solveCrossSection(pole, AngleCrossSection, Height);
                    return true;
                }
                if (collected.contains(Height.ordinal()) && collected.contains(AngleApex.ordinal())) {
                    solveCrossSection(pole, AngleApex, Height);
                    return true;
                }
                if (collected.contains(LateralEdge.ordinal()) && collected.contains(FaceArea.ordinal())) {
                    solveLateralFace(pole, FaceArea, LateralEdge);
                    return true;
                }
                if (collected.contains(BaseSpan.ordinal()) && collected.contains(AreaCrossSection.ordinal())) {
                    solveCrossSection(pole, AreaCrossSection, BaseSpan);
                    return true;
                }
                if (collected.contains(Height.ordinal()) && collected.contains(AreaCrossSection.ordinal())) {
                    solveCrossSection(pole, AreaCrossSection, Height);
                    return true;
                }
                break;
            // A known base angle alone fixes the apex angle of the isosceles cross-section, so the
            // single-input overload is tried before the pairs.
            case AngleApex:
                if (collected.contains(AngleCrossSection.ordinal())) {
                    solveCrossSection(pole, AngleCrossSection);
                    return true;
                }
                if (collected.contains(BaseSpan.ordinal()) && collected.contains(Height.ordinal())) {
                    solveCrossSection(pole, Height, BaseSpan);
                    return true;
                }
                if (collected.contains(BaseSpan.ordinal()) && collected.contains(LateralHeight.ordinal())) {
                    solveCrossSection(pole, LateralHeight, BaseSpan);
                    return true;
                }
                if (collected.contains(Height.ordinal()) && collected.contains(LateralHeight.ordinal())) {
                    solveCrossSection(pole, LateralHeight, Height);
                    return true;
                }
                break;
            case AngleCrossSection:
                if (collected.contains(AngleApex.ordinal())) {
                    solveCrossSection(pole, AngleApex);
                    return true;
                }
                if (collected.contains(BaseSpan.ordinal()) && collected.contains(Height.ordinal())) {
                    solveCrossSection(pole, Height, BaseSpan);
                    return true;
                }
                if (collected.contains(BaseSpan.ordinal()) && collected.contains(LateralHeight.ordinal())) {
                    solveCrossSection(pole, LateralHeight, BaseSpan);
                    return true;
                }
                if (collected.contains(Height.ordinal()) && collected.contains(LateralHeight.ordinal())) {
                    solveCrossSection(pole, LateralHeight, Height);
                    return true;
                }
                break;
            // Lateral edge belongs to both the face triangle and the opposite-edges triangle;
            // rules for the two are interleaved by priority.
            case LateralEdge:
                if (collected.contains(SideLength.ordinal()) && collected.contains(LateralHeight.ordinal())) {
                    solveLateralFace(pole, LateralHeight, SideLength);
                    return true;
                }
                if (collected.contains(BaseDiagonal.ordinal()) && collected.contains(Height.ordinal())) {
                    solveBaseTriangle(pole, Height, BaseDiagonal);
                    return true;
                }
                if (collected.contains(SideLength.ordinal()) && collected.contains(AngleBaseAndLateralEdges.ordinal())) {
                    solveLateralFace(pole, AngleBaseAndLateralEdges, SideLength);
                    return true;
                }
                if (collected.contains(SideLength.ordinal()) && collected.contains(AngleLateralEdges.ordinal())) {
                    solveLateralFace(pole, AngleLateralEdges, SideLength);
                    return true;
                }
                if (collected.contains(LateralHeight.ordinal()) && collected.contains(AngleBaseAndLateralEdges.ordinal())) {
                    solveLateralFace(pole, AngleBaseAndLateralEdges, LateralHeight);
                    return true;
                }
                if (collected.contains(LateralHeight.ordinal()) && collected.contains(AngleLateralEdges.ordinal())) {
                    solveLateralFace(pole, AngleLateralEdges, LateralHeight);
                    return true;
                }
                if (collected.contains(BaseDiagonal.ordinal()) && collected.contains(AngleLateralEdgeAndBase.ordinal())) {
                    solveBaseTriangle(pole, AngleLateralEdgeAndBase, BaseDiagonal);
                    return true;
                }
                if (collected.contains(BaseDiagonal.ordinal()) && collected.contains(AngleOppositeLateralEdges.ordinal())) {
                    solveBaseTriangle(pole, AngleOppositeLateralEdges, BaseDiagonal);
                    return true;
                }
                if (collected.contains(Height.ordinal()) && collected.contains(AngleLateralEdgeAndBase.ordinal())) {
                    solveBaseTriangle(pole, AngleLateralEdgeAndBase, Height);
                    return true;
                }
                if (collected.contains(Height.ordinal()) && collected.contains(AngleOppositeLateralEdges.ordinal())) {
                    solveBaseTriangle(pole, AngleOppositeLateralEdges, Height);
                    return true;
                }
                if (collected.contains(SideLength.ordinal()) && collected.contains(FaceArea.ordinal())) {
                    solveLateralFace(pole, FaceArea, SideLength);
                    return true;
                }
                if (collected.contains(LateralHeight.ordinal()) && collected.contains(FaceArea.ordinal())) {
                    solveLateralFace(pole, FaceArea, LateralHeight);
                    return true;
                }
                if (collected.contains(BaseDiagonal.ordinal()) && collected.contains(AreaCrossSectionByEdges.ordinal())) {
                    solveBaseTriangle(pole, AreaCrossSectionByEdges, BaseDiagonal);
                    return true;
                }
                if (collected.contains(Height.ordinal()) && collected.contains(AreaCrossSectionByEdges.ordinal())) {
                    solveBaseTriangle(pole, AreaCrossSectionByEdges, Height);
                    return true;
                }
                break;
            // One angle of the opposite-edges triangle alone determines the other, through the
            // single-input overload.
            case AngleLateralEdgeAndBase:
                if (collected.contains(AngleOppositeLateralEdges.ordinal())) {
                    solveBaseTriangle(pole, AngleOppositeLateralEdges);
                    return true;
                }
                if (collected.contains(BaseDiagonal.ordinal()) && collected.contains(LateralEdge.ordinal())) {
                    solveBaseTriangle(pole, LateralEdge, BaseDiagonal);
                    return true;
                }
                if (collected.contains(BaseDiagonal.ordinal()) && collected.contains(Height.ordinal())) {
                    solveBaseTriangle(pole, Height, BaseDiagonal);
                    return true;
                }
                if (collected.contains(LateralEdge.ordinal()) && collected.contains(Height.ordinal())) {
                    solveBaseTriangle(pole, Height, LateralEdge);
                    return true;
                }
                break;
            // Base and apex angles of a face determine each other; otherwise two lengths from the
            // face triangle are needed.
            case AngleBaseAndLateralEdges:
                if (collected.contains(AngleLateralEdges.ordinal())) {
                    solveLateralFace(pole, AngleLateralEdges);
                    return true;
                }
                if (collected.contains(SideLength.ordinal()) && collected.contains(LateralEdge.ordinal())) {
                    solveLateralFace(pole, LateralEdge, SideLength);
                    return true;
                }
                if (collected.contains(SideLength.ordinal()) && collected.contains(LateralHeight.ordinal())) {
                    solveLateralFace(pole, LateralHeight, SideLength);
                    return true;
                }
                if (collected.contains(LateralEdge.ordinal()) && collected.contains(LateralHeight.ordinal())) {
                    solveLateralFace(pole, LateralHeight, LateralEdge);
                    return true;
                }
                break;
            // Mirror of the previous case, with the face's base angle as the single input.
            case AngleLateralEdges:
                if (collected.contains(AngleBaseAndLateralEdges.ordinal())) {
                    solveLateralFace(pole, AngleBaseAndLateralEdges);
                    return true;
                }
                if (collected.contains(SideLength.ordinal()) && collected.contains(LateralEdge.ordinal())) {
                    solveLateralFace(pole, LateralEdge, SideLength);
                    return true;
                }
                if (collected.contains(SideLength.ordinal()) && collected.contains(LateralHeight.ordinal())) {
                    solveLateralFace(pole, LateralHeight, SideLength);
                    return true;
                }
                if (collected.contains(LateralEdge.ordinal()) && collected.contains(LateralHeight.ordinal())) {
                    solveLateralFace(pole, LateralHeight, LateralEdge);
                    return true;
                }
                break;
            // Mirror of AngleLateralEdgeAndBase, within the opposite-edges triangle.
            case AngleOppositeLateralEdges:
                if (collected.contains(AngleLateralEdgeAndBase.ordinal())) {
                    solveBaseTriangle(pole, AngleLateralEdgeAndBase);
                    return true;
                }
                if (collected.contains(BaseDiagonal.ordinal()) && collected.contains(LateralEdge.ordinal())) {
                    solveBaseTriangle(pole, LateralEdge, BaseDiagonal);
                    return true;
                }
                if (collected.contains(BaseDiagonal.ordinal()) && collected.contains(Height.ordinal())) {
                    solveBaseTriangle(pole, Height, BaseDiagonal);
                    return true;
                }
                if (collected.contains(LateralEdge.ordinal()) && collected.contains(Height.ordinal())) {
                    solveBaseTriangle(pole, Height, LateralEdge);
                    return true;
                }
                break;
            // Edge section area comes only from the opposite-edges triangle, from any pair among
            // diagonal, height, edge and the two angles.
            case AreaCrossSectionByEdges:
                if (collected.contains(BaseDiagonal.ordinal()) && collected.contains(Height.ordinal())) {
                    solveBaseTriangle(pole, Height, BaseDiagonal);
                    return true;
                }
                if (collected.contains(BaseDiagonal.ordinal()) && collected.contains(LateralEdge.ordinal())) {
                    solveBaseTriangle(pole, LateralEdge, BaseDiagonal);
                    return true;
                }
                if (collected.contains(BaseDiagonal.ordinal()) && collected.contains(AngleOppositeLateralEdges.ordinal())) {
                    solveBaseTriangle(pole, AngleOppositeLateralEdges, BaseDiagonal);
                    return true;
                }
                if (collected.contains(BaseDiagonal.ordinal()) && collected.contains(AngleLateralEdgeAndBase.ordinal())) {
                    solveBaseTriangle(pole, AngleLateralEdgeAndBase, BaseDiagonal);
                    return true;
                }
                if (collected.contains(Height.ordinal()) && collected.contains(AngleOppositeLateralEdges.ordinal())) {
                    solveBaseTriangle(pole, AngleOppositeLateralEdges, Height);
                    return true;
                }
                if (collected.contains(Height.ordinal()) && collected.contains(AngleLateralEdgeAndBase.ordinal())) {
                    solveBaseTriangle(pole, AngleLateralEdgeAndBase, Height);
                    return true;
                }
                if (collected.contains(LateralEdge.ordinal()) && collected.contains(AngleOppositeLateralEdges.ordinal())) {
                    solveBaseTriangle(pole, AngleOppositeLateralEdges, LateralEdge);
                    return true;
                }
                if (collected.contains(LateralEdge.ordinal()) && collected.contains(AngleLateralEdgeAndBase.ordinal())) {
                    solveBaseTriangle(pole, AngleLateralEdgeAndBase, LateralEdge);
                    return true;
                }
                if (collected.contains(Height.ordinal()) && collected.contains(LateralEdge.ordinal())) {
                    solveBaseTriangle(pole, LateralEdge, Height);
                    return true;
                }
                break;
        }
        return false;
    }

    /**
     * Reads a cell by ordinal through the getters, with Area coming from getSecondInput; a
     * quantity that is not set yet gives null.
     */
    @Override
    public Expression getCellValue(int id) {
        PyramidMode variable = PyramidMode.values()[id];
        switch (variable) {
            case SideLength:
                return this.getSideLength();
            case Height:
                return this.getHeight();
            case Area:
                return this.getSecondInput();
            case Volume:
                return this.getVolume();
            case FaceArea:
                return this.getFaceArea();
            case BaseArea:
                return this.getBaseArea();
            case BaseDiagonal:
                return this.getBaseDiagonal();
            case BaseSpan:
                return this.getBaseSpan();
            case AreaCrossSection:
                return this.getAreaCrossSection();
            case LateralHeight:
                return this.getLateralHeight();
            case AngleApex:
                return this.getAngleApex();
            case AngleCrossSection:
                return this.getAngleCrossSection();
            case LateralEdge:
                return this.getLateralEdge();
            case AngleLateralEdgeAndBase:
                return this.getAngleLateralEdgeAndBase();
            case AngleBaseAndLateralEdges:
                return this.getAngleBaseAndLateralEdges();
            case AngleLateralEdges:
                return this.getAngleLateralEdges();
            case AngleOppositeLateralEdges:
                return this.getAngleOppositeLateralEdges();
            case AreaCrossSectionByEdges:
                return this.getAreaCrossSectionByEdges();
        }
        return null;
    }

    /**
     * Switches on raw ordinal numbers rather than PyramidMode constants, unlike mapFaceParam and
     * mapBaseParam, so the mapping depends on the enum's declaration order. Any other ordinal maps
     * to null.
     */
    private EquationKey mapCrossSectionParam(PyramidMode pole) {
        switch (pole.ordinal()) {
            case 9:
                return EquationKey.SideA;
            case 1:
                return EquationKey.HeightA;
            case 3:
                return EquationKey.SideB;
            case 10:
                return EquationKey.Area;
            case 11:
                return EquationKey.Beta;
            case 12:
                return EquationKey.Alpha;
        }
        return null;
    }

    /**
     * Convenience overload that reuses the current cross-section table when it already holds the
     * target.
     */
    public void solveCrossSection(PyramidMode baseKind, PyramidMode lateralKind, PyramidMode topKind) {
        this.solveCrossSection(baseKind, lateralKind, topKind, false);
    }

    /**
     * Same flow as the face version, on crossSectionTable. With createNewTable true the table is
     * reinitialised and the inputs are entered again even when a value for the target already
     * exists.
     */
    public void solveCrossSection(PyramidMode baseKind, PyramidMode lateralKind, PyramidMode topKind, boolean createNewTable) {
        Expression inBase = getCellValue(lateralKind.ordinal());
        Expression inTop = getCellValue(topKind.ordinal());
        if (inBase == null || inTop == null) {
            return;
        }
        int id = baseKind.ordinal();
        EquationKey po1 = mapCrossSectionParam(lateralKind);
        EquationKey po2 = mapCrossSectionParam(topKind);
        EquationKey srcPole = mapCrossSectionParam(baseKind);

        if (createNewTable || crossSectionTable == null || crossSectionTable.getCellValue(srcPole.ordinal()) == null) {
            initCrossSectionTable();
        }

        if (crossSectionTable == null) {
            return;
        }
        // The first input is set with notifications off and the second with them on, as in
        // solveLateralFace.
        if (createNewTable || crossSectionTable.getCellValue(srcPole.ordinal()) == null) {
            crossSectionTable.setNotifyEnabled(false);
            crossSectionTable.setInput(po1.ordinal(), inBase);
            crossSectionTable.setNotifyEnabled(true);
            crossSectionTable.setInput(po2.ordinal(), inTop);
        }
        if (crossSectionTable.getCellValue(srcPole.ordinal()) != null) {
            prepareCalculation(id);
            getCalculationNode(id).addNormalized(crossSectionTable.getItem(srcPole.ordinal(), 0));
            addFormulaInputs(id, new int[]{lateralKind.ordinal(), topKind.ordinal()});
            setCellValue(id, crossSectionTable.getCellValue(srcPole.ordinal()));
            addInputAt(id, crossSectionTable.getInput(srcPole.ordinal()), 0);

            endUpdate(id);
        }
    }

    /**
     * Single-input overload for the two angles of the cross-section, without forcing a new table.
     */
    public void solveCrossSection(PyramidMode baseKind, PyramidMode lateralKind) {
        solveCrossSection(baseKind, lateralKind, false);
    }

    /**
     * Sets one input with notifications left on; used only for apex angle from base angle and the
     * reverse.
     */
    public void solveCrossSection(PyramidMode baseKind, PyramidMode lateralKind, boolean createNewTable) {
        Expression inBase = getCellValue(lateralKind.ordinal());
        if (inBase == null) {
            return;
        }
        int id = baseKind.ordinal();
        EquationKey po1 = mapCrossSectionParam(lateralKind);
        EquationKey srcPole = mapCrossSectionParam(baseKind);

        if (createNewTable || crossSectionTable == null || crossSectionTable.getCellValue(srcPole.ordinal()) == null) {
            initCrossSectionTable();
        }

        if (crossSectionTable == null) {
            return;
        }
        if (createNewTable || crossSectionTable.getCellValue(srcPole.ordinal()) == null) {
            crossSectionTable.setInput(po1.ordinal(), inBase);
        }
        if (crossSectionTable.getCellValue(srcPole.ordinal()) != null) {
            prepareCalculation(id);
            getCalculationNode(id).addNormalized(crossSectionTable.getItem(srcPole.ordinal(), 0));
            addFormulaInputs(id, new int[]{lateralKind.ordinal()});
            setCellValue(id, crossSectionTable.getCellValue(srcPole.ordinal()));
            addInputAt(id, crossSectionTable.getInput(srcPole.ordinal()), 0);

            endUpdate(id);
        }
    }

    /**
     * Maps pyramid quantities onto the opposite-edges triangle: long diagonal as base, lateral
     * edge as leg, height, section area and both angles. Any other kind maps to null.
     */
    private EquationKey mapBaseParam(PyramidMode pole) {
        switch (pole) {
            case BaseDiagonal:
                return EquationKey.SideA;
            case Height:
                return EquationKey.HeightA;
            case LateralEdge:
                return EquationKey.SideB;
            case AreaCrossSectionByEdges:
                return EquationKey.Area;
            case AngleLateralEdgeAndBase:
                return EquationKey.Beta;
            case AngleOppositeLateralEdges:
                return EquationKey.Alpha;
        }
        return null;
    }

    /**
     * Convenience overload that reuses the current opposite-edges table when it already holds the
     * target.
     */
    public void solveBaseTriangle(PyramidMode baseKind, PyramidMode lateralKind, PyramidMode topKind) {
        this.solveBaseTriangle(baseKind, lateralKind, topKind, false);
    }

    /**
     * Same three-step flow on baseTriangleTable: read both inputs, make sure the table is fresh or
     * already solved, then copy the figure's item, inputs and value into this solver's cell.
     */
    public void solveBaseTriangle(PyramidMode baseKind, PyramidMode lateralKind, PyramidMode topKind, boolean createNewTable) {
        Expression inBase = getCellValue(lateralKind.ordinal());
        Expression inTop = getCellValue(topKind.ordinal());
        if (inBase == null || inTop == null) {
            return;
        }
        int id = baseKind.ordinal();

        EquationKey po1 = mapBaseParam(lateralKind);
        EquationKey po2 = mapBaseParam(topKind);
        EquationKey srcPole = mapBaseParam(baseKind);

        if (createNewTable || baseTriangleTable == null || baseTriangleTable.getCellValue(srcPole.ordinal()) == null) {
            initBaseTriangleTable();
        }

        if (baseTriangleTable == null) {
            return;
        }
        // Skipped when the table already holds the target and no new table was requested; the
        // earlier result is then copied as is.
        if (createNewTable || baseTriangleTable.getCellValue(srcPole.ordinal()) == null) {
            baseTriangleTable.setNotifyEnabled(false);
            baseTriangleTable.setInput(po1.ordinal(), inBase);
            baseTriangleTable.setNotifyEnabled(true);
            baseTriangleTable.setInput(po2.ordinal(), inTop);
        }
        if (baseTriangleTable.getCellValue(srcPole.ordinal()) != null) {
            prepareCalculation(id);
            getCalculationNode(id).addNormalized(baseTriangleTable.getItem(srcPole.ordinal(), 0));
            addFormulaInputs(id, new int[]{lateralKind.ordinal(), topKind.ordinal()});

            setCellValue(id, baseTriangleTable.getCellValue(srcPole.ordinal()));
            addInputAt(id, baseTriangleTable.getInput(srcPole.ordinal()), 0);

            endUpdate(id);
        }
    }

    /**
     * Single-input overload for the two angles of the opposite-edges triangle.
     */
    public void solveBaseTriangle(PyramidMode baseKind, PyramidMode lateralKind) {
        solveBaseTriangle(baseKind, lateralKind, false);
    }

    /**
     * Enters one input with notifications on; findDerivation uses it only to turn one angle of
     * that triangle into the other.
     */
    public void solveBaseTriangle(PyramidMode baseKind, PyramidMode lateralKind, boolean createNewTable) {
        Expression inBase = getCellValue(lateralKind.ordinal());
        if (inBase == null) {
            return;
        }
        int id = baseKind.ordinal();

        EquationKey po1 = mapBaseParam(lateralKind);
        EquationKey srcPole = mapBaseParam(baseKind);

        if (createNewTable || baseTriangleTable == null || baseTriangleTable.getCellValue(srcPole.ordinal()) == null) {
            initBaseTriangleTable();
        }

        if (baseTriangleTable == null) {
            return;
        }
        if (createNewTable || baseTriangleTable.getCellValue(srcPole.ordinal()) == null) {
            baseTriangleTable.setInput(po1.ordinal(), inBase);
        }
        if (baseTriangleTable.getCellValue(srcPole.ordinal()) != null) {
            prepareCalculation(id);
            getCalculationNode(id).addNormalized(baseTriangleTable.getItem(srcPole.ordinal(), 0));
            addFormulaInputs(id, new int[]{lateralKind.ordinal()});

            setCellValue(id, baseTriangleTable.getCellValue(srcPole.ordinal()));
            addInputAt(id, baseTriangleTable.getInput(srcPole.ordinal()), 0);

            endUpdate(id);
        }
    }

    /**
     * Computes volume from height and either side length or base area (any srcPole other than
     * SideLength reads baseArea). It returns without recording anything if either value is
     * missing.
     */
    public void solveVolume(PyramidMode srcPole) {
        Expression base = null;
        if (srcPole == SideLength) {
            base = sideLength;
        } else {
            base = baseArea;
        }

        if (base == null || height == null) {
            return;
        }

        int id = Volume.ordinal();
        this.prepareCalculation(id);

        if (srcPole == SideLength) {
            this.getCalculationNode(id).addNormalized(new Item(formulas.volumeFromSideFormula()));
            addFormulaInputs(id, new int[]{Height.ordinal(), srcPole.ordinal()});
            this.getCalculationNode(id).addNormalized(
                    new Item(formulas.volumeFromSideFormula(base, height))
            );

            // Side branch: the side scaled with Fraction(2), √3 from fractionSqrt(3, 1), and
            // height·1/2, multiplied together by productOfThree.
            volume = Expression2.productOfThree(Expression2.scaleTerm(base, new Fraction(2)),
                    MathUtils.fractionSqrt(3, 1),
                    Expression2.product(height, new RationalExpr(1, 2))
            );
        } else {
            this.getCalculationNode(id).addNormalized(new Item(formulas.volumeFormula()));
            addFormulaInputs(id, new int[]{Height.ordinal(), srcPole.ordinal()});
            this.getCalculationNode(id).addNormalized(
                    new Item(formulas.volumeFormula(base, height))
            );

            // Base area times height times 1/3. Base area 6 with height 4 gives 8.
            volume = Expression2.productOfThree(base, height, new RationalExpr(1, 3));
        }

        // Volume is written straight to the field, not through setVolume, so the derivation raises
        // no change event.
        this.getCalculationNode(id).addNormalized(new Item(formulas.solveFormula(id, volume)));
        this.endUpdate(id);
    }

    /**
     * Derives one base quantity from another through the hexagon. It wipes the table, marks the
     * target as the edited parameter, feeds the source value through validateCell and copies the
     * result back if one appears.
     */
    public void solveBase(PyramidMode pole, PyramidMode srcPole) {
        Expression value = getCellValue(srcPole.ordinal());
        if (value == null) {
            return;
        }

        initBaseTable();
        if (baseTable == null) {
            return;
        }

        int id = pole.ordinal();
        // Any srcPole other than the three named here maps to Side, and pole is mapped the same
        // way on the next statement.
        QuantityKind srcK = srcPole == BaseArea ? QuantityKind.Area :
                srcPole == BaseDiagonal ? QuantityKind.DiagonalLong :
                srcPole == BaseSpan ? QuantityKind.DiagonalShort : QuantityKind.Side;

        QuantityKind editK = pole == BaseArea ? QuantityKind.Area :
                pole == BaseDiagonal ? QuantityKind.DiagonalLong :
                pole == BaseSpan ? QuantityKind.DiagonalShort : QuantityKind.Side;
        // The edited parameter must be set before the source value goes in; validateCell below
        // runs with it already in place.
        baseTable.setEditedParameter(editK);

        // The Report that validateCell returns is not inspected; success is judged only by whether
        // the target cell holds a value.
        baseTable.validateCell(srcK.ordinal(), value);
        if (baseTable.getCellValue(editK.ordinal()) != null) {
            prepareCalculation(id);
            getCalculationNode(id).addNormalized(baseTable.getItem(editK.ordinal(), 0));
            addFormulaInputs(id, new int[]{srcPole.ordinal()});
            setCellValue(id, baseTable.getCellValue(editK.ordinal()));
            addInputAt(id, baseTable.getInput(editK.ordinal()), 0);

            endUpdate(id);
        }
    }

    /**
     * Maps pyramid quantities onto the face triangle: side as base, lateral edge as leg, lateral
     * height as height, face area and both angles. Any other kind maps to null.
     */
    private EquationKey mapFaceParam(PyramidMode pole) {
        switch (pole) {
            case SideLength:
                return EquationKey.SideA;
            case FaceArea:
                return EquationKey.Area;
            case LateralHeight:
                return EquationKey.HeightA;
            case LateralEdge:
                return EquationKey.SideB;
            case AngleBaseAndLateralEdges:
                return EquationKey.Beta;
            case AngleLateralEdges:
                return EquationKey.Alpha;
        }
        return null;
    }
}
