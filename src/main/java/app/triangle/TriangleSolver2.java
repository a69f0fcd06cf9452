package app.triangle;

import app.core.ExpressionFormatter2;
import app.core.SolutionSteps;
import app.core.TextStyle;
import app.core.algebra.Parameter;
import app.circle.QuadraticSolver;
import app.core.expr.Expression;
import app.core.expr.Expression2;
import app.core.expr.Item;
import app.core.expr.MathUtils;
import app.core.expr.RationalExpr;
import app.core.expr.Variable;
import app.i18n.Translator;

public class TriangleSolver2 extends SolverBase {
    
    private enum TriangleKind {Right, Isosceles};
    private TriangleCalculator baseTriangle;
    private TriangleCalculator segmentTriangle;
    private TriangleKind kind;
    private Figure betaSolver;
    private Figure alphaSolver;
    private Figure segmentYTriangle;
    private Figure segmentXTriangle;
    private Figure segmentXDiagonalTriangle;
    private Figure segmentYDiagonalTriangle;
    private Figure alphaTriangle;
    private Figure betaTriangle;
    private Quantity2 currentQuantity;
    private Expression sideA;
    private Expression sideB;
    private Expression sideC;
    private Expression sideD;
    private Expression diagonal1;
    private Expression diagonal2;
    private Expression alpha;
    private Expression segmentX;
    private Expression height;
    private Expression beta;
    private Expression segmentY;
    private TrapeziumModel figure;
    private TrapeziumModel activeModel;
    private TriangleCalculator auxiliaryTriangle;
    private ShapeType shapeType;
    
    public TriangleSolver2() {
        this(ShapeType.Trapezoid);
    }
    
    /**
     * Chooses the model for the current shape type and records the kind that gates the Isosceles
     * and Right solvers. A plain trapezoid sets kind to null, so every kind-guarded solver returns
     * at once. An unmatched type leaves figure as it was.
     */
    private void createModel(SolutionSteps steps) {
        this.steps = steps;
        switch (shapeType) {
            case Trapezoid:
                figure = new TrapeziumModel(this.steps);
                kind = null;
                break;
            case RightTrapezoid:
                // A right trapezoid fixes alpha at 90, so alpha is never solved for this shape.
                figure = new RightTrapeziumModel(Quantity2.Alpha, this.steps);
                alpha = new RationalExpr(90L);
                beta = new RationalExpr(0L);
                kind = TriangleKind.Right;
                break;
            case IsoscelesTrapezoid:
                figure = new IsoscelesTrapeziumModel(this.steps);
                kind = TriangleKind.Isosceles;
                break;
            default:
                break;
        }
        // Both references point at the same model after this call.
        activeModel = figure;
    }
    
    /**
     * h = 2S / (a + b), from S = (a + b)h / 2. Example: S = 30, a = 7, b = 5 gives 60 / 12 = 5.
     * The result is kept only in the height field.
     */
    private void solveHeightFromArea() {
        if (area != null && sideA != null && sideB != null) {
            int cell = Quantity2.Height.ordinal();
            beginCell(cell);
            getItems(cell).add(new Item(figure.heightFromBasesHeader()));
            int[] nn = new int[] {
                Quantity2.SideA.ordinal(),
                Quantity2.SideB.ordinal(),
                Quantity2.Area.ordinal()
            };
            addSources(cell, nn);
            getItems(cell).add(new Item(figure.heightFromBasesFormula(area, sideA, sideB)));
            Expression bases = Expression2.sum(sideA, sideB);
            height = new Expression2(
                    Expression2.product(area, new RationalExpr(2L)),
                    Expression2.Operator.Division
            );
            ((Expression2) height).addTerm(bases);
            height.reset();
            getItems(cell).add(new Item(figure.resultLine(cell, height)));
            endCell(cell);
        }
    }
    
    /**
     * Each Isosceles solver needs both the kind and the model type to match. Either one alone is
     * not enough to make the cast below valid.
     */
    public void solveIsoscelesHeight() {
        if (kind != TriangleKind.Isosceles)
            return;
        if (!(figure instanceof IsoscelesTrapeziumModel))
            return;
        IsoscelesTrapeziumModel model = (IsoscelesTrapeziumModel)figure;
        if (perimeter != null && area != null && sideC != null) {
            int cell = Quantity2.Height.ordinal();
            beginCell(cell);
            getItems(cell).add(new Item(model.isoscelesHeightHeader()));
            int[] nn = new int[] {
                Quantity2.Perimeter.ordinal(),
                Quantity2.Area.ordinal(),
                Quantity2.SideC.ordinal()
            };
            addSources(cell, nn);
            getItems(cell).add(new Item(model.isoscelesHeightFormula(perimeter, area, sideC)));
            // h = 2S / (P − 2c): in an isosceles trapezoid the two bases sum to the perimeter
            // minus both equal legs. Example: P = 22, c = 5, S = 30 gives 60 / 12 = 5.
            Expression2 B = new Expression2(
                    Expression2.product(area, new RationalExpr(2L)),
                    Expression2.Operator.Division
            );
            B.addTerm(Expression2.sum(
                    perimeter,
                    Expression2.product(new RationalExpr(-2L), sideC)
            ));
            B.reset();
            Expression value = B;
            getItems(cell).add(new Item(figure.resultLine(cell, value)));
            setCellValue(cell, value);
            endCell(cell);
        }
    }
    
    public void solveIsoscelesPerimeter() {
        if (kind != TriangleKind.Isosceles)
            return;
        if (!(figure instanceof IsoscelesTrapeziumModel))
            return;
        IsoscelesTrapeziumModel model = (IsoscelesTrapeziumModel)figure;
        if (area != null && height != null && sideC != null) {
            int cell = Quantity2.Perimeter.ordinal();
            beginCell(cell);
            getItems(cell).add(new Item(model.caseHeader()));
            int[] nn = new int[] {
                Quantity2.Area.ordinal(),
                Quantity2.Height.ordinal(),
                Quantity2.SideC.ordinal(),
                Quantity2.SideD.ordinal()
            };
            addSources(cell, nn);
            getItems(cell).add(new Item(model.isoscelesPerimeterFormula(area, height, sideC)));
            // P = 2S/h + 2c, where 2S/h is the sum of the bases. Example: S = 30, h = 5, c = 5
            // gives 12 + 10 = 22.
            Expression2 C = new Expression2(
                Expression2.product(area, new RationalExpr(2L)),
                Expression2.Operator.Division
            );
            // A clone is added rather than the field itself, so the quotient does not hold the
            // same object as height.
            C.addTerm(height.clone());
            C.reset();
            // The result is stored in the perimeter field, which the other solvers read as an
            // input.
            perimeter = Expression2.sum(
                C,
                Expression2.product(new RationalExpr(2L), sideC)
            );
            getItems(cell).add(new Item(figure.resultLine(cell, perimeter)));
            endCell(cell);
        }
    }
    
    public void solveIsoscelesPerimeterBySides() {
        if (kind != TriangleKind.Isosceles)
            return;
        if (!(figure instanceof IsoscelesTrapeziumModel))
            return;
        IsoscelesTrapeziumModel model = (IsoscelesTrapeziumModel)figure;
        if (sideA != null && sideB != null && sideC != null) {
            int cell = Quantity2.Perimeter.ordinal();
            beginCell(cell);
            getItems(cell).add(new Item(model.perimeterFromSidesHeader()));
            int[] nn = new int[] {
                Quantity2.SideA.ordinal(),
                Quantity2.SideB.ordinal(),
                Quantity2.SideC.ordinal()
            };
            addSources(cell, nn);
            getItems(cell).add(new Item(model.isoscelesPerimeterFromSidesFormula(sideA, sideB, sideC)));
            // P = a + b + 2c, since both legs equal c. Example: 7 + 5 + 2·5 = 22.
            perimeter = Expression2.sum(
                Expression2.sum(sideA, sideB),
                Expression2.product(sideC, new RationalExpr(2L))
            );
            getItems(cell).add(new Item(figure.resultLine(cell, perimeter)));
            endCell(cell);
        }
    }
    
    public void solveIsoscelesSideC() {
        if (kind != TriangleKind.Isosceles)
            return;
        if (!(figure instanceof IsoscelesTrapeziumModel))
            return;
        IsoscelesTrapeziumModel model = (IsoscelesTrapeziumModel)figure;
        if (area != null && height != null && perimeter != null) {
            int cell = Quantity2.SideC.ordinal();
            beginCell(cell);
            getItems(cell).add(new Item(model.lateralSideHeader(cell)));
            int[] nn = new int[] {
                Quantity2.Area.ordinal(),
                Quantity2.Height.ordinal(),
                Quantity2.Perimeter.ordinal()
            };
            addSources(cell, nn);
            getItems(cell).add(new Item(model.lateralSideFormula(perimeter, area, height)));
            // c = (P − 2S/h) / 2: the perimeter minus the bases leaves the two equal legs.
            // Example: P = 22, S = 30, h = 5 gives (22 − 12) / 2 = 5.
            Expression2 D = new Expression2(
                Expression2.product(area, new RationalExpr(2L)),
                Expression2.Operator.Division
            );
            D.addTerm(height.clone());
            D.reset();
            Expression value = Expression2.product(
                Expression2.sum(
                    perimeter,
                    Expression2.negate(D)
                ),
                new RationalExpr(1L, 2L)
            );
            getItems(cell).add(new Item(figure.resultLine(cell, value)));
            setCellValue(cell, value);
            endCell(cell);
        }
    }
    
    public void solveAreaQuadrilateral() {
        if (perimeter != null && height != null && sideC != null && sideD != null) {
            int cell = Quantity2.Area.ordinal();
            beginCell(cell);
            getItems(cell).add(new Item(figure.areaFromPerimeterHeader()));
            int[] nn = new int[] {
                Quantity2.Perimeter.ordinal(),
                Quantity2.Height.ordinal(),
                Quantity2.SideC.ordinal(),
                Quantity2.SideD.ordinal()
            };
            addSources(cell, nn);
            getItems(cell).add(new Item(figure.areaFromPerimeterFormula(perimeter, height, sideC, sideD)));
            // S = h(P − c − d) / 2, because P − c − d is the sum of the bases. Example: h = 5, P =
            // 23, c = 5, d = 6 gives 5 · 12 / 2 = 30.
            Expression value = Expression2.productOfThree(
                height,
                Expression2.sum(perimeter, Expression2.negate(sideC), Expression2.negate(sideD)),
                new RationalExpr(1L, 2L)
            );
            getItems(cell).add(new Item(figure.resultLine(cell, value)));
            setCellValue(cell, value);
            endCell(cell);
        }
    }
    
    public void solveAreaBySides() {
        if (sideA != null && sideB != null && height != null) {
            int cell = Quantity2.Area.ordinal();
            beginCell(cell);
            getItems(cell).add(new Item(figure.areaFromBasesHeader()));
            int[] nn = new int[] {
                Quantity2.SideA.ordinal(),
                Quantity2.SideB.ordinal(),
                Quantity2.Height.ordinal()
            };
            addSources(cell, nn);
            getItems(cell).add(new Item(figure.areaFromBasesFormula(sideA, sideB, height)));
            // S = (a + b) · h/2. Example: (7 + 5) · 2.5 = 30. The result is stored in the area
            // field.
            area = Expression2.product(
                Expression2.sum(sideA, sideB),
                Expression2.product(height, new RationalExpr(1L, 2L))
            );
            getItems(cell).add(new Item(figure.resultLine(cell, area)));
            endCell(cell);
        }
    }
    
    public void solvePerimeterQuadrilateral() {
        if (area != null && height != null && sideC != null && sideD != null) {
            int cell = Quantity2.Perimeter.ordinal();
            beginCell(cell);
            getItems(cell).add(new Item(figure.perimeterFromAreaHeader()));
            int[] nn = new int[] {
                Quantity2.Area.ordinal(),
                Quantity2.Height.ordinal(),
                Quantity2.SideC.ordinal(),
                Quantity2.SideD.ordinal()
            };
            addSources(cell, nn);
            getItems(cell).add(new Item(figure.perimeterFromAreaFormula(area, height, sideC, sideD)));
            // P = 2S/h + c + d, with 2S/h recovering the sum of the bases. Example: S = 30, h = 5,
            // c = 5, d = 6 gives 23.
            Expression2 C = new Expression2(
                Expression2.product(area, new RationalExpr(2L)),
                Expression2.Operator.Division
            );
            C.addTerm(height.clone());
            C.reset();
            perimeter = Expression2.sum(C, sideC, sideD);
            getItems(cell).add(new Item(figure.resultLine(cell, perimeter)));
            endCell(cell);
        }
    }
    
    public void solvePerimeterBySides() {
        if (sideA != null && sideB != null && sideC != null && sideD != null) {
            int cell = Quantity2.Perimeter.ordinal();
            beginCell(cell);
            getItems(cell).add(new Item(figure.perimeterFromSidesHeader()));
            int[] nn = new int[] {
                Quantity2.SideA.ordinal(),
                Quantity2.SideB.ordinal(),
                Quantity2.SideC.ordinal(),
                Quantity2.SideD.ordinal()
            };
            addSources(cell, nn);
            getItems(cell).add(new Item(figure.perimeterFromSidesFormula(sideA, sideB, sideC, sideD)));
            // The four sides are summed pairwise.
            perimeter = Expression2.sum(Expression2.sum(sideA, sideB), Expression2.sum(sideC, sideD));
            getItems(cell).add(new Item(figure.resultLine(cell, perimeter)));
            endCell(cell);
        }
    }
    
    public void solveHeightQuadrilateral() {
        if (perimeter != null && area != null && sideC != null && sideD != null) {
            int cell = Quantity2.Height.ordinal();
            beginCell(cell);
            getItems(cell).add(new Item(figure.heightFromPerimeterHeader()));
            int[] nn = new int[] {
                Quantity2.Perimeter.ordinal(),
                Quantity2.Area.ordinal(),
                Quantity2.SideC.ordinal(),
                Quantity2.SideD.ordinal()
            };
            addSources(cell, nn);
            getItems(cell).add(new Item(figure.heightFromPerimeterFormula(perimeter, area, sideC, sideD)));
            // h = 2S / (P − c − d). Example: S = 30, P = 23, c = 5, d = 6 gives 60 / 12 = 5.
            Expression2 C = new Expression2(
                Expression2.product(area, new RationalExpr(2L)),
                Expression2.Operator.Division
            );
            C.addTerm(Expression2.sum(perimeter, Expression2.negate(sideC), Expression2.negate(sideD)));
            C.reset();
            Expression value = C;
            getItems(cell).add(new Item(figure.resultLine(cell, value)));
            setCellValue(cell, value);
            endCell(cell);
        }
    }
    
    /**
     * Solves a quadratic equation for the side of a right trapezoid and keeps
     * a positive root that is less than the known oblique side.
     */
    public void solveRightHeight() {
        if (kind != TriangleKind.Right)
            return;
        if (!(figure instanceof RightTrapeziumModel))
            return;
        RightTrapeziumModel model = (RightTrapeziumModel)figure;
        Quantity2 q = model.obliqueSide();
        Expression side2 = getCellValue(q.ordinal());
        if (perimeter == null || area == null || side2 == null)
            return;
        // Cannot be null here: the instanceof check above guarantees a RightTrapeziumModel, which
        // is the only case where getHeightSide returns non-null.
        int cell = getHeightSide().ordinal();
        beginCell(cell);
        getItems(cell).add(new Item(model.caseHeader()));
        int[] nn = new int[] {
            Quantity2.Perimeter.ordinal(),
            Quantity2.Area.ordinal(),
            q.ordinal()
        };
        addSources(cell, nn);
        // The unknown is shown under the height side's own symbol, so the equation reads in the
        // figure's labels.
        Variable x = new Variable("h");
        x.add(steps.getSymbol(model.heightSide().ordinal()));
        // Builds 2S/h + h + c, the perimeter written in terms of the unknown height. The two bases
        // sum to 2S/h because S = (a + b)h/2. Each use gets a clone of x, so the same Variable
        // object is never placed in two nodes.
        Expression2 quotient = new Expression2(
            Expression2.product(area, new RationalExpr(2L)),
            Expression2.Operator.Division
        );
        quotient.addTerm(x.clone());
        Expression2 sum = new Expression2(quotient, Expression2.Operator.Addition);
        sum.addTerm(x.clone());
        sum.addTerm(side2.clone());
        sum.simplify();
        getItems(cell).add(new Item(figure.resultLine(perimeter.toStrings(), sum)));
        // The displayed relation P = 2S/h + h + c, multiplied by h, gives h² − (P − c)h + 2S = 0.
        // Example: P = 23, S = 30, c = 6 gives h² − 17h + 60 = 0, with roots 5 and 12.
        QuadraticSolver eqn = createConstraint(cell, perimeter, area, side2);
        getItems(cell).add(eqn.getZeroRow());
        addStep(cell, eqn.getStep(Parameter.Discriminant.ordinal()), 0);
        addStep(cell, eqn.getStep(Parameter.DiscriminantSquareRoot.ordinal()), 0);
        Expression value = null;
        // With a negative discriminant only the Root1 step is shown and value stays null, so the
        // cell gets no value but is still closed by endCell.
        if (!eqn.isDiscriminantNegative()) {
            // A double root is kept only if it is positive.
            if (eqn.isDiscriminantZero()) {
                addStep(cell, eqn.getStep(Parameter.Root0.ordinal()), 0);
                if (eqn.getRoot1().getValue() > 0.0) {
                    value = eqn.getRoot1();
                }
            } else {
                addStep(cell, eqn.getStep(Parameter.Root1.ordinal()), 0);
                addStep(cell, eqn.getStep(Parameter.Root2.ordinal()), 0);
                // Of two roots the first positive one below the oblique side wins, because the
                // height is a leg of a right triangle whose hypotenuse is that side. In the
                // example above 12 is rejected (12 ≥ 6) and 5 is kept.
                double root = eqn.getRoot1().getValue();
                if (root > 0.0 && MathUtils.isLess(root, side2.getValue())) {
                    value = eqn.getRoot1();
                } else {
                    root = eqn.getRoot2().getValue();
                    if (root > 0.0 && MathUtils.isLess(root, side2.getValue())) {
                        value = eqn.getRoot2();
                    }
                }
            }
        } else {
            addStep(cell, eqn.getStep(Parameter.Root1.ordinal()), 0);
        }
        // The result line is bold only when a root was accepted; otherwise the cell shows the
        // steps alone.
        if (value != null) {
            setCellValue(cell, value);
            getItems(cell).add(new Item(figure.resultLine(cell, value), 0, 0, TextStyle.NormalBold));
        }
        endCell(cell);
    }
    
    public void solveIsoscelesArea() {
        if (kind != TriangleKind.Isosceles)
            return;
        if (!(figure instanceof IsoscelesTrapeziumModel))
            return;
        IsoscelesTrapeziumModel model = (IsoscelesTrapeziumModel)figure;
        if (perimeter == null || height == null || sideC == null)
            return;
        int cell = Quantity2.Area.ordinal();
        beginCell(cell);
        getItems(cell).add(new Item(model.isoscelesAreaHeader()));
        int[] nn = new int[] {
            Quantity2.Perimeter.ordinal(),
            Quantity2.Height.ordinal(),
            Quantity2.SideC.ordinal()
        };
        addSources(cell, nn);
        getItems(cell).add(new Item(model.isoscelesAreaFormula(perimeter, height, sideC)));
        // S = h(P − 2c) / 2, the isosceles form of the area from the perimeter. Example: h = 5, P
        // = 22, c = 5 gives 5 · 12 / 2 = 30.
        Expression value = Expression2.productOfThree(
            height,
            Expression2.sum(
                perimeter,
                Expression2.product(new RationalExpr(-2L), sideC)
            ),
            new RationalExpr(1L, 2L)
        );
        getItems(cell).add(new Item(figure.resultLine(cell, value)));
        setCellValue(cell, value);
        endCell(cell);
    }
    
    /**
     * Returns null for any model that is not a right trapezoid; callers must check the model type
     * first.
     */
    private Quantity2 getHeightSide() {
        if (figure instanceof RightTrapeziumModel)
            return ((RightTrapeziumModel)figure).heightSide();
        return null;
    }
    
    /**
     * Returns null for any model that is not a right trapezoid.
     */
    private Quantity2 getObliqueSide() {
        if (figure instanceof RightTrapeziumModel)
            return ((RightTrapeziumModel)figure).obliqueSide();
        return null;
    }
    
    /**
     * Returns null for any model that is not a right trapezoid.
     */
    private Quantity2 getAngle() {
        if (figure instanceof RightTrapeziumModel)
            return ((RightTrapeziumModel)figure).angle();
        return null;
    }
    
    /**
     * Builds a fresh right triangle on every call and replaces segmentTriangle. Its legs are the
     * height and a base difference, its hypotenuse is side D, and its angle is beta.
     */
    private TriangleCalculator buildSegmentTriangle() {
        SolutionSteps c0 = new SolutionSteps();
        c0.put(0, figure.label(Quantity2.SideB.ordinal()));
        c0.put(1, figure.label(Quantity2.SegmentX.ordinal()));
        ExpressionFormatter2 formatter0 = new ExpressionFormatter2(c0);
        SolutionSteps c1 = new SolutionSteps();
        c1.put(0, formatter0.formatPositive((Expression) null));
        c1.put(1, figure.label(Quantity2.SideA.ordinal()));
        ExpressionFormatter2 formatter1 = new ExpressionFormatter2(c1);
        SolutionSteps c2 = Diagram.createLabels(true);
        c2.setLabel(EquationKey.SideA.ordinal(), steps.getLabel(Quantity2.Height.ordinal()));
        c2.put(EquationKey.SideB.ordinal(), formatter1.formatDifference(), Quantity2.SideA.ordinal(), Quantity2.SideB.ordinal(), Quantity2.SegmentX.ordinal());
        c2.setLabel(EquationKey.SideC.ordinal(), steps.getLabel(Quantity2.SideD.ordinal()));
        c2.setLabel(EquationKey.Alpha.ordinal(), steps.getLabel(Quantity2.Beta.ordinal()));
        segmentTriangle = new TriangleCalculator(c2);
        return segmentTriangle;
    }
    
    /**
     * Created once and then cleared for reuse on later calls, so its labels are fixed by the first
     * call. It is a right triangle with the height as a leg and Diagonal1 as hypotenuse.
     */
    private void updateSegmentYTriangle() {
        if (segmentYTriangle == null) {
            SolutionSteps c0 = new SolutionSteps();
            c0.put(0, figure.label(Quantity2.SegmentY.ordinal()));
            c0.put(1, figure.label(Quantity2.SideA.ordinal()));
            ExpressionFormatter2 formatter0 = new ExpressionFormatter2(c0);
            SolutionSteps c1 = Diagram.createLabels(true);
            c1.setLabel(EquationKey.SideA.ordinal(), steps.getLabel(Quantity2.Height.ordinal()));
            c1.put(EquationKey.SideB.ordinal(), formatter0.formatDifference(), Quantity2.SideA.ordinal(), Quantity2.SegmentY.ordinal());
            c1.setLabel(EquationKey.SideC.ordinal(), steps.getLabel(Quantity2.Diagonal1.ordinal()));
            segmentYTriangle = new Figure(ShapeType.RightTriangle, c1);
        } else {
            segmentYTriangle.clear();
        }
    }
    
    /**
     * Created once and then cleared for reuse. Its legs are the height and a combination of side B
     * and SegmentX, and its hypotenuse is Diagonal1.
     */
    private void updateSegmentXTriangle() {
        if (segmentXTriangle == null) {
            SolutionSteps c0 = new SolutionSteps();
            c0.put(0, figure.label(Quantity2.SideB.ordinal()));
            c0.put(1, figure.label(Quantity2.SegmentX.ordinal()));
            ExpressionFormatter2 formatter0 = new ExpressionFormatter2(c0);
            SolutionSteps c1 = Diagram.createLabels(true);
            c1.setLabel(EquationKey.SideA.ordinal(), steps.getLabel(Quantity2.Height.ordinal()));
            c1.put(EquationKey.SideB.ordinal(), formatter0.formatPositive((Expression) null), Quantity2.SideB.ordinal(), Quantity2.SegmentX.ordinal());
            c1.setLabel(EquationKey.SideC.ordinal(), steps.getLabel(Quantity2.Diagonal1.ordinal()));
            segmentXTriangle = new Figure(ShapeType.RightTriangle, c1);
        } else {
            segmentXTriangle.clear();
        }
    }
    
    /**
     * The angle slot gets a 180 minus alpha expression, the supplement of the trapezoid angle. It
     * sits in the triangle formed by Diagonal1, side B and side C. Created once and cleared on
     * reuse.
     */
    private void updateAlphaTriangle() {
        if (alphaTriangle == null) {
            SolutionSteps c0 = new SolutionSteps();
            c0.put(0, steps.getLabel(Quantity2.Alpha.ordinal()));
            ExpressionFormatter2 formatter0 = new ExpressionFormatter2(c0);
            SolutionSteps c1 = Diagram.createLabels(true);
            c1.setLabel(EquationKey.SideA.ordinal(), steps.getLabel(Quantity2.Diagonal1.ordinal()));
            c1.setLabel(EquationKey.SideB.ordinal(), steps.getLabel(Quantity2.SideB.ordinal()));
            c1.setLabel(EquationKey.SideC.ordinal(), steps.getLabel(Quantity2.SideC.ordinal()));
            c1.put(
                EquationKey.Alpha.ordinal(),
                formatter0.formatSubtraction(new RationalExpr(180L), null),
                Quantity2.Alpha.ordinal()
            );
            alphaTriangle = new Figure(ShapeType.Triangle, c1);
        } else {
            alphaTriangle.clear();
        }
    }
    
    /**
     * Pairs with the Diagonal1 triangles, but its hypotenuse is Diagonal2 and its base leg is side
     * A minus SegmentX. Created once and cleared on reuse.
     */
    private void updateSegmentXDiagonalTriangle() {
        if (segmentXDiagonalTriangle == null) {
            SolutionSteps c0 = new SolutionSteps();
            c0.put(0, figure.label(Quantity2.SegmentX.ordinal()));
            c0.put(1, figure.label(Quantity2.SideA.ordinal()));
            ExpressionFormatter2 formatter0 = new ExpressionFormatter2(c0);
            SolutionSteps c1 = Diagram.createLabels(true);
            c1.setLabel(EquationKey.SideA.ordinal(), steps.getLabel(Quantity2.Height.ordinal()));
            c1.put(EquationKey.SideB.ordinal(), formatter0.formatDifference(), Quantity2.SideA.ordinal(), Quantity2.SegmentX.ordinal());
            c1.setLabel(EquationKey.SideC.ordinal(), steps.getLabel(Quantity2.Diagonal2.ordinal()));
            segmentXDiagonalTriangle = new Figure(ShapeType.RightTriangle, c1);
        } else {
            segmentXDiagonalTriangle.clear();
        }
    }
    
    /**
     * Created once and cleared on reuse. Its hypotenuse is Diagonal2 and its base leg combines
     * side B and SegmentY.
     */
    private void updateSegmentYDiagonalTriangle() {
        if (segmentYDiagonalTriangle == null) {
            SolutionSteps c0 = new SolutionSteps();
            c0.put(0, figure.label(Quantity2.SideB.ordinal()));
            c0.put(1, figure.label(Quantity2.SegmentY.ordinal()));
            ExpressionFormatter2 formatter0 = new ExpressionFormatter2(c0);
            SolutionSteps c1 = Diagram.createLabels(true);
            c1.setLabel(EquationKey.SideA.ordinal(), steps.getLabel(Quantity2.Height.ordinal()));
            c1.put(EquationKey.SideB.ordinal(), formatter0.formatPositive((Expression) null), Quantity2.SideB.ordinal(), Quantity2.SegmentY.ordinal());
            c1.setLabel(EquationKey.SideC.ordinal(), steps.getLabel(Quantity2.Diagonal2.ordinal()));
            segmentYDiagonalTriangle = new Figure(ShapeType.RightTriangle, c1);
        } else {
            segmentYDiagonalTriangle.clear();
        }
    }
    
    /**
     * Like the alpha triangle, but its angle is 180 minus beta in the triangle formed by
     * Diagonal2, side B and side D.
     */
    private void updateBetaTriangle() {
        if (betaTriangle == null) {
            SolutionSteps c0 = new SolutionSteps();
            c0.put(0, steps.getLabel(Quantity2.Beta.ordinal()));
            ExpressionFormatter2 formatter0 = new ExpressionFormatter2(c0);
            SolutionSteps c1 = Diagram.createLabels(true);
            c1.setLabel(EquationKey.SideA.ordinal(), steps.getLabel(Quantity2.Diagonal2.ordinal()));
            c1.setLabel(EquationKey.SideB.ordinal(), steps.getLabel(Quantity2.SideB.ordinal()));
            c1.setLabel(EquationKey.SideC.ordinal(), steps.getLabel(Quantity2.SideD.ordinal()));
            c1.put(
                EquationKey.Alpha.ordinal(),
                formatter0.formatSubtraction(new RationalExpr(180L), null),
                Quantity2.Beta.ordinal()
            );
            betaTriangle = new Figure(ShapeType.Triangle, c1);
        } else {
            betaTriangle.clear();
        }
    }
    
    /**
     * Triangle on base A with Diagonal1 and side D, with beta at the base and the trapezoid height
     * as its height on A. Created once and cleared on reuse.
     */
    private void updateDiagonalTriangle1() {
        if (betaSolver == null) {
            SolutionSteps diagram = Diagram.createLabels(true);
            diagram.setLabel(EquationKey.SideA.ordinal(), steps.getLabel(Quantity2.SideA.ordinal()));
            diagram.setLabel(EquationKey.SideB.ordinal(), steps.getLabel(Quantity2.Diagonal1.ordinal()));
            diagram.setLabel(EquationKey.SideC.ordinal(), steps.getLabel(Quantity2.SideD.ordinal()));
            diagram.setLabel(EquationKey.Beta.ordinal(), steps.getLabel(Quantity2.Beta.ordinal()));
            diagram.setLabel(EquationKey.HeightA.ordinal(), steps.getLabel(Quantity2.Height.ordinal()));
            diagram.put(EquationKey.Area.ordinal(), new String[] {Translator.translate("P\u2081")});
            betaSolver = new Figure(ShapeType.Triangle, diagram);
        } else {
            betaSolver.clear();
        }
    }
    
    /**
     * Mirror of the Diagonal1 triangle: side C, Diagonal2 and alpha take the places of side D,
     * Diagonal1 and beta.
     */
    private void updateDiagonalTriangle2() {
        if (alphaSolver == null) {
            SolutionSteps diagram = Diagram.createLabels(true);
            diagram.setLabel(EquationKey.SideA.ordinal(), steps.getLabel(Quantity2.SideA.ordinal()));
            diagram.setLabel(EquationKey.SideB.ordinal(), steps.getLabel(Quantity2.Diagonal2.ordinal()));
            diagram.setLabel(EquationKey.SideC.ordinal(), steps.getLabel(Quantity2.SideC.ordinal()));
            diagram.setLabel(EquationKey.Beta.ordinal(), steps.getLabel(Quantity2.Alpha.ordinal()));
            diagram.setLabel(EquationKey.HeightA.ordinal(), steps.getLabel(Quantity2.Height.ordinal()));
            diagram.put(EquationKey.Area.ordinal(), new String[] {Translator.translate("P\u2081")});
            alphaSolver = new Figure(ShapeType.Triangle, diagram);
        } else {
            alphaSolver.clear();
        }
    }
}
