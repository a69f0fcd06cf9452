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
 * Cell indexes throughout are TrapezoidVariable ordinals. Each solve method writes into its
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

    private TrapezoidVariable lastSolved;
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
                steps = TrapezoidFormulas.buildParameters(TrapezoidVariable.Alpha, true);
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
                return TrapezoidFormulas.getLabels(TrapezoidVariable.Alpha);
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
        notifyChange(TrapezoidVariable.Perimeter.ordinal(), this.perimeter, before);
    }

    @Override
    public Report validateCell(int index, Expression o) {
        // index must be a valid TrapezoidVariable ordinal; any other value throws
        // ArrayIndexOutOfBoundsException before any check runs.
        TrapezoidVariable prop = TrapezoidVariable.values()[index];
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
        TrapezoidVariable prop = TrapezoidVariable.values()[index];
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
        TrapezoidVariable prop = TrapezoidVariable.values()[index];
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
    public void solveRightSide(TrapezoidVariable target) {
        if (kind != TriangleKind.Right) {
            return;
        }
        if (!(figure instanceof TrapezoidFormulas)) {
            return;
        }
        TrapezoidFormulas model = (TrapezoidFormulas) figure;

        TrapezoidVariable first = null;
        TrapezoidVariable second = null;

        // target must be SideA, SideB, SegmentX or SegmentY. Any other value leaves first null,
        // and first.ordinal() throws NullPointerException.
        if (target == TrapezoidVariable.SideA) {
            first = TrapezoidVariable.SideB;
            // Which segment is the known leg depends on the model's type: Alpha uses SegmentY, and
            // any other type uses SegmentX.
            if (model.getType() == TrapezoidVariable.Alpha) {
                second = TrapezoidVariable.SegmentY;
            } else {
                second = TrapezoidVariable.SegmentX;
            }
        } else if (target == TrapezoidVariable.SideB) {
            first = TrapezoidVariable.SideA;
            if (model.getType() == TrapezoidVariable.Alpha) {
                second = TrapezoidVariable.SegmentY;
            } else {
                second = TrapezoidVariable.SegmentX;
            }
        } else if (target == TrapezoidVariable.SegmentX) {
            first = TrapezoidVariable.SideA;
            second = TrapezoidVariable.SideB;
        } else if (target == TrapezoidVariable.SegmentY) {
            first = TrapezoidVariable.SideA;
            second = TrapezoidVariable.SideB;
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
        if (target == TrapezoidVariable.SideA) {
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
    public void solveIsosceles(TrapezoidVariable target) {
        if (kind != TriangleKind.Isosceles) {
            return;
        }
        if (!(figure instanceof TrapezoidFormulas2)) {
            return;
        }
        TrapezoidFormulas2 model = (TrapezoidFormulas2) figure;

        TrapezoidVariable first = null;
        TrapezoidVariable second = null;

        // target must be SideA, SideB or SegmentX; anything else throws on first.ordinal().
        if (target == TrapezoidVariable.SideA) {
            first = TrapezoidVariable.SideB;
            second = TrapezoidVariable.SegmentX;
        } else if (target == TrapezoidVariable.SideB) {
            first = TrapezoidVariable.SideA;
            second = TrapezoidVariable.SegmentX;
        } else if (target == TrapezoidVariable.SegmentX) {
            first = TrapezoidVariable.SideA;
            second = TrapezoidVariable.SideB;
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
        if (target == TrapezoidVariable.SideA) {
            expr.addTerm(Expression2.product(secondValue, new RationalExpr(2)));
        } else if (target == TrapezoidVariable.SideB) {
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
    public void solveIsoscelesFromPerimeter(TrapezoidVariable target) {
        if (kind != TriangleKind.Isosceles) {
            return;
        }
        if (!(figure instanceof TrapezoidFormulas2)) {
            return;
        }
        TrapezoidFormulas2 model = (TrapezoidFormulas2) figure;

        TrapezoidVariable first = null;
        TrapezoidVariable second = null;

        if (target == TrapezoidVariable.SideA) {
            first = TrapezoidVariable.SideB;
            second = TrapezoidVariable.SideC;
        } else if (target == TrapezoidVariable.SideB) {
            first = TrapezoidVariable.SideA;
            second = TrapezoidVariable.SideC;
        } else if (target == TrapezoidVariable.SideC) {
            first = TrapezoidVariable.SideA;
            second = TrapezoidVariable.SideB;
        } else if (target == TrapezoidVariable.SideD) {
            first = TrapezoidVariable.SideA;
            second = TrapezoidVariable.SideB;
        }

        Expression firstValue = getCellValue(first.ordinal());
        Expression secondValue = getCellValue(second.ordinal());

        if (perimeter == null || firstValue == null || secondValue == null) {
            return;
        }

        int idx = target.ordinal();
        prepareCalculation(idx);
        getCalculationNode(idx).addNormalized(new Item(model.sideFromPerimeterFormula(idx)));
        addFormulaInputs(idx, new int[]{first.ordinal(), second.ordinal(), TrapezoidVariable.Perimeter.ordinal()});

        getCalculationNode(idx).addNormalized(new Item(model.buildPerimeterFormula(idx, perimeter, firstValue, secondValue)));

        Expression2 expr = new Expression2(perimeter.clone(), Expression2.Operator.Addition);
        Expression result = expr;
        expr.addTerm(Expression2.product(firstValue, new RationalExpr(-1)));

        // For a base target, the second value is the leg, counted twice. For a leg target, the
        // second value is the other base, and the remainder is split in half.
        if (target != TrapezoidVariable.SideC && target != TrapezoidVariable.SideD) {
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
    public void solveFromPerimeter(TrapezoidVariable target) {
        TrapezoidVariable first = null;
        TrapezoidVariable second = null;
        TrapezoidVariable third = null;

        if (target == TrapezoidVariable.SideA) {
            first = TrapezoidVariable.SideB;
            second = TrapezoidVariable.SideC;
            third = TrapezoidVariable.SideD;
        } else if (target == TrapezoidVariable.SideB) {
            first = TrapezoidVariable.SideA;
            second = TrapezoidVariable.SideC;
            third = TrapezoidVariable.SideD;
        } else if (target == TrapezoidVariable.SideC) {
            first = TrapezoidVariable.SideA;
            second = TrapezoidVariable.SideB;
            third = TrapezoidVariable.SideD;
        } else if (target == TrapezoidVariable.SideD) {
            first = TrapezoidVariable.SideA;
            second = TrapezoidVariable.SideB;
            third = TrapezoidVariable.SideC;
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
        addFormulaInputs(idx, new int[]{first.ordinal(), second.ordinal(), third.ordinal(), TrapezoidVariable.Perimeter.ordinal()});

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
    public void solveFromArea(TrapezoidVariable target) {
        TrapezoidVariable second = TrapezoidVariable.SideA;
        if (target == second) {
            second = TrapezoidVariable.SideB;
        }

        Expression secondValue = getCellValue(second.ordinal());
        if (area == null || secondValue == null || height == null) {
            return;
        }

        int idx = target.ordinal();
        prepareCalculation(idx);
        getCalculationNode(idx).addNormalized(new Item(figure.sideFromAreaFormula(idx)));
        addFormulaInputs(idx, new int[]{second.ordinal(), TrapezoidVariable.Height.ordinal(), TrapezoidVariable.Area.ordinal()});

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
    public void setPendingSide(TrapezoidVariable prop) {
        lastSolved = prop;
    }

    /**
     * This method and the three after it map a trapezoid variable to the TriangleProperty it takes
     * in one triangle view. Any variable without a counterpart in that view gives null.
     */
    private TriangleProperty toLabelOne(TrapezoidVariable prop) {
        switch (prop) {
            case SideB:
                return TriangleProperty.SideB;
            case SideC:
                return TriangleProperty.SideC;
            case Diagonal1:
                return TriangleProperty.SideA;
            case Alpha:
                return TriangleProperty.Alpha;
            default:
                return null;
        }
    }

    private TriangleProperty toLabelTwo(TrapezoidVariable prop) {
        switch (prop) {
            case SideA:
                return TriangleProperty.SideA;
            case SideD:
                return TriangleProperty.SideC;
            case Diagonal1:
                return TriangleProperty.SideB;
            case Beta:
                return TriangleProperty.Beta;
            case Height:
                return TriangleProperty.HeightA;
            default:
                return null;
        }
    }

    private TriangleProperty toLabelThree(TrapezoidVariable prop) {
        switch (prop) {
            case SideB:
                return TriangleProperty.SideB;
            case SideD:
                return TriangleProperty.SideC;
            case Diagonal2:
                return TriangleProperty.SideA;
            case Beta:
                return TriangleProperty.Alpha;
            default:
                return null;
        }
    }

    private TriangleProperty toLabelFour(TrapezoidVariable prop) {
        switch (prop) {
            case SideA:
                return TriangleProperty.SideA;
            case SideC:
                return TriangleProperty.SideC;
            case Diagonal2:
                return TriangleProperty.SideB;
            case Alpha:
                return TriangleProperty.Beta;
            case Height:
                return TriangleProperty.HeightA;
            default:
                return null;
        }
    }

    /**
     * Returns a TriangleProperty ordinal for SideD, Beta and Height, and -1 for every other
     * variable.
     */
    private int labelIndex(TrapezoidVariable prop) {
        switch (prop) {
            case SideD:
                return TriangleProperty.SideC.ordinal();
            case Beta:
                return TriangleProperty.Alpha.ordinal();
            case Height:
                return TriangleProperty.SideA.ordinal();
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
    private TriangleCalculator buildFormula(TrapezoidVariable prop) {
        SolutionSteps base;
        ExpressionFormatter2 formatter;

        if (prop == TrapezoidVariable.Alpha) {
            base = new SolutionSteps();
            base.setInput(1, ElementIndex.of(TrapezoidVariable.Alpha.ordinal()));
            formatter = new ExpressionFormatter2(base);

            SolutionSteps rules = TriangleFormulas2.createFullSet(true);
            rules.setValue(TriangleProperty.SideA.ordinal(), ElementIndex.of(TrapezoidVariable.Height.ordinal()));
            rules.setValue(TriangleProperty.SideB.ordinal(), ElementIndex.of(TrapezoidVariable.SegmentX.ordinal()));
            rules.setValue(TriangleProperty.SideC.ordinal(), ElementIndex.of(TrapezoidVariable.SideC.ordinal()));
            rules.setValue(TriangleProperty.Alpha.ordinal(), ElementIndex.of(TrapezoidVariable.Alpha.ordinal()));
            rules.setRule(TriangleProperty.Beta.ordinal(), formatter.buildDifference(null, new RationalExpr(90)), new int[]{TrapezoidVariable.Alpha.ordinal()});

            alphaFormula = new TriangleCalculator(rules);
            return alphaFormula;
        } else {
            base = new SolutionSteps();
            base.setInput(1, ElementIndex.of(TrapezoidVariable.Beta.ordinal()));
            formatter = new ExpressionFormatter2(base);

            SolutionSteps rules = TriangleFormulas2.createFullSet(true);
            rules.setValue(TriangleProperty.SideA.ordinal(), ElementIndex.of(TrapezoidVariable.Height.ordinal()));
            rules.setValue(TriangleProperty.SideB.ordinal(), ElementIndex.of(TrapezoidVariable.SegmentY.ordinal()));
            rules.setValue(TriangleProperty.SideC.ordinal(), ElementIndex.of(TrapezoidVariable.SideD.ordinal()));
            rules.setValue(TriangleProperty.Alpha.ordinal(), ElementIndex.of(TrapezoidVariable.Beta.ordinal()));
            rules.setRule(TriangleProperty.Beta.ordinal(), formatter.buildDifference(null, new RationalExpr(90)), new int[]{TrapezoidVariable.Beta.ordinal()});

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
            extra.addItem(new Item(model.getFormula(TrapezoidVariable.SideA.ordinal())));
            extra.addItem(new Item(model.getFormula(TrapezoidVariable.SideB.ordinal())));
            // Uses the same type choice as solveRightSide, so the listed segment formula matches
            // the one the solver applies.
            if (model.getType() == TrapezoidVariable.Alpha) {
                extra.addItem(new Item(model.getFormula(TrapezoidVariable.SegmentY.ordinal()), 1));
            } else {
                extra.addItem(new Item(model.getFormula(TrapezoidVariable.SegmentX.ordinal()), 1));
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
            extra.addItem(new Item(model.buildSegmentFormula(TrapezoidVariable.SideA.ordinal())));
            extra.addItem(new Item(model.buildSegmentFormula(TrapezoidVariable.SideB.ordinal())));
            extra.addItem(new Item(model.buildSegmentFormula(TrapezoidVariable.SegmentX.ordinal()), 1));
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
