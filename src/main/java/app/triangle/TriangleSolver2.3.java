package app.triangle;

import app.core.ExpressionFormatter2;
import app.core.Report;
import app.core.SolutionSteps;
import app.core.expr.Expression;
import app.core.expr.Expression2;
import app.core.expr.Item;
import app.core.expr.ItemGroup;
import app.core.expr.RationalExpr;
import app.i18n.Translator;
import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * Cell indexes throughout are Quantity2 ordinals. Each solve method writes into its
 * target's calculation node in a fixed order: the general formula, the input cells, the formula
 * with values, and the result. endUpdate then closes the update.
 */
public class TriangleSolver2 extends SolverBase {

    private enum TriangleKind {
        Right,
        Isosceles
    }

    private TriangleCalculator baseTriangle;
    private TriangleKind kind;

    private Quantity2 lastSolved;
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
    private TrapezoidFormulas3 figure;
    private TrapezoidFormulas3 activeModel;
    private TriangleCalculator alphaFormula;

    private ShapeType shapeType;

    public TriangleSolver2(ShapeType shape, SolutionSteps steps) {
        this(shape, steps, defaultNames(shape));
    }

    public TriangleSolver2(ShapeType shape, SolutionSteps steps, LinkedHashMap<Integer, String> names) {
        this.shapeType = shape;
        createModel(steps);
        this.names = names;
    }

    /**
     * Builds the step set only for the three trapezoid shapes. Any other shape passes null steps
     * to createModel and also gets null names from defaultNames.
     */
    public TriangleSolver2(ShapeType shape) {
        this.shapeType = shape;
        SolutionSteps steps;
        switch (shape) {
            case Trapezoid:
                steps = TrapezoidFormulas3.createFormulas();
                break;
            case RightTrapezoid:
                steps = TrapezoidFormulas.buildParameters(Quantity2.Alpha, true);
                break;
            case IsoscelesTrapezoid:
                steps = TrapezoidFormulas2.buildDefinitions(true);
                break;
            default:
                steps = null;
                break;
        }
        createModel(steps);
        this.names = defaultNames(shape);
    }

    private static LinkedHashMap<Integer, String> defaultNames(ShapeType shape) {
        switch (shape) {
            case Trapezoid:
                return TrapezoidFormulas3.getLabels();
            case RightTrapezoid:
                return TrapezoidFormulas.getLabels(Quantity2.Alpha);
            case IsoscelesTrapezoid:
                return TrapezoidFormulas2.getLabels();
            default:
                return null;
        }
    }

    @Override
    public void setFirstInput(Expression o) {
        // Captured before the super call, because afterwards this.perimeter already holds the new
        // value and notifyChange needs both the new and the old one.
        Expression before = this.perimeter;
        super.setFirstInput(o);
        notifyChange(Quantity2.Perimeter.ordinal(), this.perimeter, before);
    }

    @Override
    public Report validateCell(int index, Expression o) {
        // index must be a valid Quantity2 ordinal; any other value throws
        // ArrayIndexOutOfBoundsException before any check runs.
        Quantity2 prop = Quantity2.values()[index];
        // Validation runs only while no side is pending; after setPendingSide the value goes
        // straight to its setter. A report with an error is returned before the value is stored.
        if (lastSolved == null) {
            recalculateCell(index);
            Report r = evaluateCell(index, o);
            if (r.hasError()) {
                return r;
            }
        }

        // Success is reported as null, not as an empty report.
        switch (prop) {
            case SideA:
                setSideA(o);
                return null;
            case SideB:
                setSideB(o);
                return null;
            case SideC:
                setSideC(o);
                return null;
            case SideD:
                setSideD(o);
                return null;
            case Diagonal1:
                setDiagonal1(o);
                return null;
            case Diagonal2:
                setDiagonal2(o);
                return null;
            case Area:
                setSecondInput(o);
                return null;
            case Perimeter:
                setFirstInput(o);
                return null;
            case Alpha:
                setAlpha(o);
                return null;
            case Beta:
                setBeta(o);
                return null;
            case Height:
                setHeight(o);
                return null;
            case SegmentX:
                setSegmentX(o);
                return null;
            case SegmentY:
                setSegmentY(o);
                return null;
        }

        return null;
    }

    @Override
    public Expression getCellValue(int index) {
        Quantity2 prop = Quantity2.values()[index];
        switch (prop) {
            case SideA:
                return getSideA();
            case SideB:
                return getSideB();
            case SideC:
                return getSideC();
            case SideD:
                return getSideD();
            case Diagonal1:
                return getDiagonal1();
            case Diagonal2:
                return getDiagonal2();
            case Area:
                return getArea();
            case Perimeter:
                return getPerimeter();
            case Alpha:
                return getAlpha();
            case Beta:
                return getBeta();
            case Height:
                return getHeight();
            case SegmentX:
                return getSegmentX();
            case SegmentY:
                return getSegmentY();
        }

        return null;
    }

    @Override
    public void setCellValue(int index, Expression o) {
        // Assigns the field directly, with no change notification, unlike the setters used by
        // validateCell. The solve methods store their results through here. Variables not listed
        // are ignored.
        Quantity2 prop = Quantity2.values()[index];
        switch (prop) {
            case SideA:
                sideA = o;
                break;
            case SideB:
                sideB = o;
                break;
            case SideC:
                sideC = o;
                break;
            case SideD:
                sideD = o;
                break;
            case Diagonal1:
                diagonal1 = o;
                break;
            case Diagonal2:
                diagonal2 = o;
                break;
            case Area:
                area = o;
                break;
            case Perimeter:
                perimeter = o;
                break;
            case Alpha:
                alpha = o;
                break;
            case Beta:
                beta = o;
                break;
            case Height:
                height = o;
                break;
            case SegmentX:
                segmentX = o;
                break;
            case SegmentY:
                segmentY = o;
                break;
            default:
                break;
        }
    }

    /**
     * Right trapezoid: SideA = SideB + segment, SideB = SideA - segment, and segment = SideA -
     * SideB. For example, a of 10 and b of 6 give a segment of 4. The method does nothing unless
     * kind is Right and figure is a TrapezoidFormulas, or when either input cell is null.
     */
    public void solveRightSide(Quantity2 target) {
        if (kind != TriangleKind.Right) {
            return;
        }
        if (!(figure instanceof TrapezoidFormulas)) {
            return;
        }
        TrapezoidFormulas model = (TrapezoidFormulas) figure;

        Quantity2 first = null;
        Quantity2 second = null;

        // target must be SideA, SideB, SegmentX or SegmentY. Any other value leaves first null,
        // and first.ordinal() throws NullPointerException.
        if (target == Quantity2.SideA) {
            first = Quantity2.SideB;
            // Which segment is the known leg depends on the model's type: Alpha uses SegmentY, and
            // any other type uses SegmentX.
            if (model.getType() == Quantity2.Alpha) {
                second = Quantity2.SegmentY;
            } else {
                second = Quantity2.SegmentX;
            }
        } else if (target == Quantity2.SideB) {
            first = Quantity2.SideA;
            if (model.getType() == Quantity2.Alpha) {
                second = Quantity2.SegmentY;
            } else {
                second = Quantity2.SegmentX;
            }
        } else if (target == Quantity2.SegmentX) {
            first = Quantity2.SideA;
            second = Quantity2.SideB;
        } else if (target == Quantity2.SegmentY) {
            first = Quantity2.SideA;
            second = Quantity2.SideB;
        }

        Expression firstValue = getCellValue(first.ordinal());
        Expression secondValue = getCellValue(second.ordinal());

        if (firstValue == null || secondValue == null) {
            return;
        }

        int idx = target.ordinal();
        prepareCalculation(idx);
        getCalculationNode(idx).addNormalized(new Item(model.getFormula(idx)));
        addFormulaInputs(idx, new int[]{first.ordinal(), second.ordinal()});

        getCalculationNode(idx).addNormalized(new Item(model.buildSideFormula(idx, firstValue, secondValue)));

        Expression result = firstValue.clone();
        Expression2 expr = new Expression2(result, Expression2.Operator.Addition);
        // Only SideA adds the second value. Both other targets subtract it, written as a product
        // with -1.
        if (target == Quantity2.SideA) {
            expr.addTerm(secondValue.clone());
        } else {
            expr.addTerm(Expression2.product(secondValue, new RationalExpr(-1)));
        }

        expr.reset();
        getCalculationNode(idx).addNormalized(new Item(figure.cellFormula(idx, expr)));
        setCellValue(idx, expr);
        endUpdate(idx);
    }

    /**
     * Isosceles: SideA = SideB + 2x, SideB = SideA - 2x, and x = (SideA - SideB) / 2. For example,
     * a of 10 and b of 4 give x of 3, and b of 4 with x of 3 gives a of 10.
     */
    public void solveIsosceles(Quantity2 target) {
        if (kind != TriangleKind.Isosceles) {
            return;
        }
        if (!(figure instanceof TrapezoidFormulas2)) {
            return;
        }
        TrapezoidFormulas2 model = (TrapezoidFormulas2) figure;

        Quantity2 first = null;
        Quantity2 second = null;

        // target must be SideA, SideB or SegmentX; anything else throws on first.ordinal().
        if (target == Quantity2.SideA) {
            first = Quantity2.SideB;
            second = Quantity2.SegmentX;
        } else if (target == Quantity2.SideB) {
            first = Quantity2.SideA;
            second = Quantity2.SegmentX;
        } else if (target == Quantity2.SegmentX) {
            first = Quantity2.SideA;
            second = Quantity2.SideB;
        }

        Expression firstValue = getCellValue(first.ordinal());
        Expression secondValue = getCellValue(second.ordinal());

        if (firstValue == null || secondValue == null) {
            return;
        }

        int idx = target.ordinal();
        prepareCalculation(idx);
        getCalculationNode(idx).addNormalized(new Item(model.buildSegmentFormula(idx)));
        addFormulaInputs(idx, new int[]{first.ordinal(), second.ordinal()});

        getCalculationNode(idx).addNormalized(new Item(model.buildSideFormula(idx, firstValue, secondValue)));

        Expression2 expr = new Expression2(firstValue.clone(), Expression2.Operator.Addition);
        Expression result = expr;
        if (target == Quantity2.SideA) {
            expr.addTerm(Expression2.product(secondValue, new RationalExpr(2)));
        } else if (target == Quantity2.SideB) {
            expr.addTerm(Expression2.product(secondValue, new RationalExpr(-2)));
        } else {
            expr.addTerm(Expression2.product(secondValue, new RationalExpr(-1)));
            // The halving wraps the whole difference, so result becomes a new product instead of
            // expr itself. The reset below then applies to that product.
            result = Expression2.product(result, new RationalExpr(1, 2));
        }

        result.reset();
        getCalculationNode(idx).addNormalized(new Item(figure.cellFormula(idx, result)));
        setCellValue(idx, result);
        endUpdate(idx);
    }

    /**
     * Isosceles from perimeter P: SideA = P - b - 2c, SideB = P - a - 2c, and either leg = (P - a
     * - b) / 2. For example, P of 24, a of 10 and b of 4 give legs of 5. Both leg targets
     * therefore use the two bases as inputs.
     */
    public void solveIsoscelesFromPerimeter(Quantity2 target) {
        if (kind != TriangleKind.Isosceles) {
            return;
        }
        if (!(figure instanceof TrapezoidFormulas2)) {
            return;
        }
        TrapezoidFormulas2 model = (TrapezoidFormulas2) figure;

        Quantity2 first = null;
        Quantity2 second = null;

        if (target == Quantity2.SideA) {
            first = Quantity2.SideB;
            second = Quantity2.SideC;
        } else if (target == Quantity2.SideB) {
            first = Quantity2.SideA;
            second = Quantity2.SideC;
        } else if (target == Quantity2.SideC) {
            first = Quantity2.SideA;
            second = Quantity2.SideB;
        } else if (target == Quantity2.SideD) {
            first = Quantity2.SideA;
            second = Quantity2.SideB;
        }

        Expression firstValue = getCellValue(first.ordinal());
        Expression secondValue = getCellValue(second.ordinal());

        if (perimeter == null || firstValue == null || secondValue == null) {
            return;
        }

        int idx = target.ordinal();
        prepareCalculation(idx);
        getCalculationNode(idx).addNormalized(new Item(model.sideFromPerimeterFormula(idx)));
        addFormulaInputs(idx, new int[]{first.ordinal(), second.ordinal(), Quantity2.Perimeter.ordinal()});

        getCalculationNode(idx).addNormalized(new Item(model.buildPerimeterFormula(idx, perimeter, firstValue, secondValue)));

        Expression2 expr = new Expression2(perimeter.clone(), Expression2.Operator.Addition);
        Expression result = expr;
        expr.addTerm(Expression2.product(firstValue, new RationalExpr(-1)));

        // For a base target, the second value is the leg, counted twice. For a leg target, the
        // second value is the other base, and the remainder is split in half.
        if (target != Quantity2.SideC && target != Quantity2.SideD) {
            expr.addTerm(Expression2.product(secondValue, new RationalExpr(-2)));
            result.reset();
        } else {
            expr.addTerm(Expression2.product(secondValue, new RationalExpr(-1)));
            result = Expression2.product(result, new RationalExpr(1, 2));
        }

        getCalculationNode(idx).addNormalized(new Item(figure.cellFormula(idx, result)));
        setCellValue(idx, result);
        endUpdate(idx);
    }

    /**
     * General trapezoid: the target side is the perimeter minus the other three. For example, P of
     * 20 with sides 4, 5 and 5 gives 6. No kind check applies here. target must be one of the four
     * sides, or first stays null and throws. The method returns without output if the perimeter or
     * any of the three sides is missing.
     */
    public void solveFromPerimeter(Quantity2 target) {
        Quantity2 first = null;
        Quantity2 second = null;
        Quantity2 third = null;

        if (target == Quantity2.SideA) {
            first = Quantity2.SideB;
            second = Quantity2.SideC;
            third = Quantity2.SideD;
        } else if (target == Quantity2.SideB) {
            first = Quantity2.SideA;
            second = Quantity2.SideC;
            third = Quantity2.SideD;
        } else if (target == Quantity2.SideC) {
            first = Quantity2.SideA;
            second = Quantity2.SideB;
            third = Quantity2.SideD;
        } else if (target == Quantity2.SideD) {
            first = Quantity2.SideA;
            second = Quantity2.SideB;
            third = Quantity2.SideC;
        }

        Expression firstValue = getCellValue(first.ordinal());
        Expression secondValue = getCellValue(second.ordinal());
        Expression thirdValue = getCellValue(third.ordinal());

        if (perimeter == null || firstValue == null || secondValue == null || thirdValue == null) {
            return;
        }

        int idx = target.ordinal();
        prepareCalculation(idx);
        getCalculationNode(idx).addNormalized(new Item(figure.sideFromPerimeterFormula(idx)));
        addFormulaInputs(idx, new int[]{first.ordinal(), second.ordinal(), third.ordinal(), Quantity2.Perimeter.ordinal()});

        getCalculationNode(idx).addNormalized(new Item(figure.sideFromPerimeterFormulaWithSides(idx, perimeter, firstValue, secondValue, thirdValue)));

        Expression result = perimeter.clone();
        Expression2 expr = new Expression2(result, Expression2.Operator.Addition);
        expr.addTerm(Expression2.product(firstValue, new RationalExpr(-1)));
        expr.addTerm(Expression2.product(secondValue, new RationalExpr(-1)));
        expr.addTerm(Expression2.product(thirdValue, new RationalExpr(-1)));
        expr.reset();

        getCalculationNode(idx).addNormalized(new Item(figure.cellFormula(idx, expr)));
        setCellValue(idx, expr);
        endUpdate(idx);
    }

    /**
     * From area S and height h: target = 2S / h - other base. For example, S of 28, h of 4 and an
     * other base of 6 give 56 / 4 - 6 = 8. The other base is SideB when the target is SideA, and
     * SideA for any other target.
     */
    public void solveFromArea(Quantity2 target) {
        Quantity2 second = Quantity2.SideA;
        if (target == second) {
            second = Quantity2.SideB;
        }

        Expression secondValue = getCellValue(second.ordinal());
        if (area == null || secondValue == null || height == null) {
            return;
        }

        int idx = target.ordinal();
        prepareCalculation(idx);
        getCalculationNode(idx).addNormalized(new Item(figure.sideFromAreaFormula(idx)));
        addFormulaInputs(idx, new int[]{second.ordinal(), Quantity2.Height.ordinal(), Quantity2.Area.ordinal()});

        getCalculationNode(idx).addNormalized(new Item(figure.sideFromAreaFormulaWithSides(idx, area, height, secondValue)));

        Expression face = height.clone();
        Expression2 expr = new Expression2(Expression2.product(area, new RationalExpr(2)), Expression2.Operator.Division);
        expr.addTerm(face);
        expr.reset();

        Expression result = Expression2.multiplyTerms(expr, Expression2.product(secondValue, new RationalExpr(-1)));
        getCalculationNode(idx).addNormalized(new Item(figure.cellFormula(idx, result)));
        setCellValue(idx, result);
        endUpdate(idx);
    }

    @Override
    public ShapeType getExpression() {
        return shapeType;
    }

    /**
     * A non-null pending side makes validateCell skip recalculateCell and evaluateCell.
     */
    public void setPendingSide(Quantity2 prop) {
        lastSolved = prop;
    }

    /**
     * This method and the three after it map a trapezoid variable to the EquationKey it takes
     * in one triangle view. Any variable without a counterpart in that view gives null.
     */
    private EquationKey toLabelOne(Quantity2 prop) {
        switch (prop) {
            case SideB:
                return EquationKey.SideB;
            case SideC:
                return EquationKey.SideC;
            case Diagonal1:
                return EquationKey.SideA;
            case Alpha:
                return EquationKey.Alpha;
            default:
                return null;
        }
    }

    private EquationKey toLabelTwo(Quantity2 prop) {
        switch (prop) {
            case SideA:
                return EquationKey.SideA;
            case SideD:
                return EquationKey.SideC;
            case Diagonal1:
                return EquationKey.SideB;
            case Beta:
                return EquationKey.Beta;
            case Height:
                return EquationKey.HeightA;
            default:
                return null;
        }
    }

    private EquationKey toLabelThree(Quantity2 prop) {
        switch (prop) {
            case SideB:
                return EquationKey.SideB;
            case SideD:
                return EquationKey.SideC;
            case Diagonal2:
                return EquationKey.SideA;
            case Beta:
                return EquationKey.Alpha;
            default:
                return null;
        }
    }

    private EquationKey toLabelFour(Quantity2 prop) {
        switch (prop) {
            case SideA:
                return EquationKey.SideA;
            case SideC:
                return EquationKey.SideC;
            case Diagonal2:
                return EquationKey.SideB;
            case Alpha:
                return EquationKey.Beta;
            case Height:
                return EquationKey.HeightA;
            default:
                return null;
        }
    }

    /**
     * Returns a EquationKey ordinal for SideD, Beta and Height, and -1 for every other
     * variable.
     */
    private int labelIndex(Quantity2 prop) {
        switch (prop) {
            case SideD:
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
     * Alpha builds a triangle from Height, SegmentX, SideC and Alpha. Every other variable falls
     * into the second branch, which uses Height, SegmentY, SideD and Beta. In both branches, the
     * triangle's Beta is ruled as a difference with 90 whose only input is the trapezoid angle.
     * The result is also kept in alphaFormula or baseTriangle, replacing any earlier one.
     */
    private TriangleCalculator buildFormula(Quantity2 prop) {
        SolutionSteps base;
        ExpressionFormatter2 formatter;

        if (prop == Quantity2.Alpha) {
            base = new SolutionSteps();
            base.setInput(1, ElementIndex.of(Quantity2.Alpha.ordinal()));
            formatter = new ExpressionFormatter2(base);

            SolutionSteps rules = TriangleFormulas2.createFullSet(true);
            rules.setValue(EquationKey.SideA.ordinal(), ElementIndex.of(Quantity2.Height.ordinal()));
            rules.setValue(EquationKey.SideB.ordinal(), ElementIndex.of(Quantity2.SegmentX.ordinal()));
            rules.setValue(EquationKey.SideC.ordinal(), ElementIndex.of(Quantity2.SideC.ordinal()));
            rules.setValue(EquationKey.Alpha.ordinal(), ElementIndex.of(Quantity2.Alpha.ordinal()));
            rules.setRule(EquationKey.Beta.ordinal(), formatter.buildDifference(null, new RationalExpr(90)), new int[]{Quantity2.Alpha.ordinal()});

            alphaFormula = new TriangleCalculator(rules);
            return alphaFormula;
        } else {
            base = new SolutionSteps();
            base.setInput(1, ElementIndex.of(Quantity2.Beta.ordinal()));
            formatter = new ExpressionFormatter2(base);

            SolutionSteps rules = TriangleFormulas2.createFullSet(true);
            rules.setValue(EquationKey.SideA.ordinal(), ElementIndex.of(Quantity2.Height.ordinal()));
            rules.setValue(EquationKey.SideB.ordinal(), ElementIndex.of(Quantity2.SegmentY.ordinal()));
            rules.setValue(EquationKey.SideC.ordinal(), ElementIndex.of(Quantity2.SideD.ordinal()));
            rules.setValue(EquationKey.Alpha.ordinal(), ElementIndex.of(Quantity2.Beta.ordinal()));
            rules.setRule(EquationKey.Beta.ordinal(), formatter.buildDifference(null, new RationalExpr(90)), new int[]{Quantity2.Beta.ordinal()});

            baseTriangle = new TriangleCalculator(rules);
            return baseTriangle;
        }
    }

    /**
     * Right and isosceles trapezoids list their side and segment formulas, with the segment entry
     * built with a second argument of 1. Any other shape, or a figure that is not of the expected
     * class, falls through to activeModel, which must then be set.
     */
    @Override
    public ArrayList<ItemGroup> getExtraNodes() {
        ArrayList<ItemGroup> groups = new ArrayList<>();

        if (shapeType == ShapeType.RightTrapezoid && figure instanceof TrapezoidFormulas) {
            TrapezoidFormulas model = (TrapezoidFormulas) figure;

            ItemGroup basic = new ItemGroup();
            basic.setName(Translator.translate("Wzory podstawowe"));
            basic.addItem(new Item(figure.areaFormulaDefault()));
            basic.addItem(new Item(figure.perimeterSumFormulaDefault()));
            groups.add(basic);

            ItemGroup extra = new ItemGroup();
            extra.setName(Translator.translate("Wzory uzupe\u0142niaj\u0105ce"));
            extra.addItem(new Item(model.getFormula(Quantity2.SideA.ordinal())));
            extra.addItem(new Item(model.getFormula(Quantity2.SideB.ordinal())));
            // Uses the same type choice as solveRightSide, so the listed segment formula matches
            // the one the solver applies.
            if (model.getType() == Quantity2.Alpha) {
                extra.addItem(new Item(model.getFormula(Quantity2.SegmentY.ordinal()), 1));
            } else {
                extra.addItem(new Item(model.getFormula(Quantity2.SegmentX.ordinal()), 1));
            }
            extra.addItem(new Item(figure.perimeterFormulaDefault()));
            groups.add(extra);

            return groups;
        }

        if (shapeType == ShapeType.IsoscelesTrapezoid && figure instanceof TrapezoidFormulas2) {
            TrapezoidFormulas2 model = (TrapezoidFormulas2) figure;

            ItemGroup basic = new ItemGroup();
            basic.setName(Translator.translate("Wzory podstawowe"));
            basic.addItem(new Item(model.areaFormulaDefault()));
            basic.addItem(new Item(model.perimeterSumFormulaDefault()));
            groups.add(basic);

            ItemGroup extra = new ItemGroup();
            extra.setName(Translator.translate("Wzory uzupe\u0142niaj\u0105ce"));
            extra.addItem(new Item(model.buildSegmentFormula(Quantity2.SideA.ordinal())));
            extra.addItem(new Item(model.buildSegmentFormula(Quantity2.SideB.ordinal())));
            extra.addItem(new Item(model.buildSegmentFormula(Quantity2.SegmentX.ordinal()), 1));
            extra.addItem(new Item(model.perimeterFormula()));
            groups.add(extra);

            return groups;
        }

        ItemGroup basic = new ItemGroup();
        basic.setName(Translator.translate("Wzory podstawowe"));
        basic.addItem(new Item(activeModel.areaFormulaDefault()));
        basic.addItem(new Item(activeModel.perimeterSumFormulaDefault()));
        groups.add(basic);

        ItemGroup extra = new ItemGroup();
        extra.setName(Translator.translate("Wzory uzupe\u0142niaj\u0105ce"));
        extra.addItem(new Item(activeModel.perimeterFormulaDefault()));
        groups.add(extra);

        return groups;
    }
}
