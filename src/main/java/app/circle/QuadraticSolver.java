/*
 * Models a quadratic function given in one of the FormType forms and derives the other quantities,
 * each with step-by-step display items. Values reach the fields through validateCell and the set…
 * methods, which pass old and new values to notifyChange. onChanged repeatedly calls tryCompute,
 * which runs a compute… method once that method's inputs are among the known ids, and records each
 * derived id in pendingIds. When isEnabled() holds, buildSteps then assembles the fields and the
 * per-cell calculation nodes into the ItemGroup list in nodes. compiledExpression caches the
 * function built from the entered form and is read back by getStandardExpression.
 */
package app.circle;

import android.annotation.SuppressLint;

import app.core.ExpressionFormatter2;
import app.core.FormulaModel;
import app.core.Relation;
import app.core.Report;
import app.core.SolutionSteps;
import app.core.TextStyle;
import app.core.ToggleState;
import app.core.TypedText;
import app.core.ValueKind;
import app.core.Cell;
import app.core.expr.DimensionKey;
import app.core.expr.Expression;
import app.core.expr.Expression2;
import app.core.expr.Fraction;
import app.core.expr.Interval;
import app.core.expr.Item;
import app.core.expr.ItemGroup;
import app.core.expr.MathUtils;
import app.core.expr.Variable;
import app.core.expr.Range;
import app.core.expr.RationalExpr;
import app.core.expr.RealSet;
import app.i18n.Translator;

import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * Solver for quadratic functions: {@code f(x) = ax² + bx + c}
 */
public class QuadraticSolver extends FormulaModel implements ToggleState {

    /**
     * Title used by getTitle when formType matches none of its cases.
     */
    public static String defaultTitle() {
        return Translator.translate("Funkcja kwadratowa");
    }

    /**
     * Each case passes to setCellEnabled the cells the form derives rather than takes. The cells a
     * case leaves out are the inputs isEnabled() checks for that form, plus PointX. PointYValue is
     * also left out, and goes to setCellSelected instead, in every form except VietasFormulas,
     * whose list includes both PointX and PointYValue. FreeForm also makes its formula cell
     * visible. The other constructors all funnel into this one, so formType, cells, labels and
     * formatter are set for every instance.
     */
    public QuadraticSolver(FormType formType, SolutionSteps cells, LinkedHashMap<Integer, String> parameters) {
        this.formType = formType;
        this.cells = cells;
        labels = parameters;
        // The formatter gets the same steps and labels objects, so texts it produces follow the
        // same cell ids as this model's Parameter ordinals.
        formatter = new Formatter(this.cells, this.labels);

        switch (this.formType) {
        case FreeForm:
            setCellVisible(Parameter.FreeForm.ordinal(), true);
            setCellEnabled(Parameter.CoefficientA.ordinal(), true);
            setCellEnabled(Parameter.CoefficientB.ordinal(), true);
            setCellEnabled(Parameter.CoefficientC.ordinal(), true);
            setCellEnabled(Parameter.CoefficientP.ordinal(), true);
            setCellEnabled(Parameter.CoefficientQ.ordinal(), true);
            setCellEnabled(Parameter.Discriminant.ordinal(), true);
            setCellEnabled(Parameter.DiscriminantSquareRoot.ordinal(), true);
            setCellEnabled(Parameter.Root1.ordinal(), true);
            setCellEnabled(Parameter.Root2.ordinal(), true);
            setCellEnabled(Parameter.Root0.ordinal(), true);
            setCellEnabled(Parameter.PointY.ordinal(), true);
            setCellEnabled(Parameter.VertexPoint.ordinal(), true);
            setCellSelected(Parameter.PointYValue.ordinal(), true);
            break;
        case Standard: // ax^2+bx+c
            setCellEnabled(Parameter.CoefficientP.ordinal(), true);
            setCellEnabled(Parameter.CoefficientQ.ordinal(), true);
            setCellEnabled(Parameter.Discriminant.ordinal(), true);
            setCellEnabled(Parameter.DiscriminantSquareRoot.ordinal(), true);
            setCellEnabled(Parameter.Root1.ordinal(), true);
            setCellEnabled(Parameter.Root2.ordinal(), true);
            setCellEnabled(Parameter.Root0.ordinal(), true);
            setCellEnabled(Parameter.PointY.ordinal(), true);
            setCellEnabled(Parameter.VertexPoint.ordinal(), true);
            setCellEnabled(Parameter.FreeForm.ordinal(), true);
            setCellSelected(Parameter.PointYValue.ordinal(), true);
            break;
        case VietasFormulas: // ax^2+bx+c
            setCellEnabled(Parameter.CoefficientP.ordinal(), true);
            setCellEnabled(Parameter.CoefficientQ.ordinal(), true);
            setCellEnabled(Parameter.Discriminant.ordinal(), true);
            setCellEnabled(Parameter.DiscriminantSquareRoot.ordinal(), true);
            setCellEnabled(Parameter.Root1.ordinal(), true);
            setCellEnabled(Parameter.Root2.ordinal(), true);
            setCellEnabled(Parameter.Root0.ordinal(), true);
            setCellEnabled(Parameter.PointX.ordinal(), true);
            setCellEnabled(Parameter.PointY.ordinal(), true);
            setCellEnabled(Parameter.PointYValue.ordinal(), true);
            setCellEnabled(Parameter.VertexPoint.ordinal(), true);
            setCellEnabled(Parameter.FreeForm.ordinal(), true);
            break;

        case Vertex: // a(x-p)^2+q
            setCellEnabled(Parameter.CoefficientB.ordinal(), true);
            setCellEnabled(Parameter.CoefficientC.ordinal(), true);
            setCellEnabled(Parameter.Discriminant.ordinal(), true);
            setCellEnabled(Parameter.DiscriminantSquareRoot.ordinal(), true);
            setCellEnabled(Parameter.Root1.ordinal(), true);
            setCellEnabled(Parameter.Root2.ordinal(), true);
            setCellEnabled(Parameter.Root0.ordinal(), true);
            setCellEnabled(Parameter.PointY.ordinal(), true);
            setCellEnabled(Parameter.VertexPoint.ordinal(), true);
            setCellEnabled(Parameter.FreeForm.ordinal(), true);
            setCellSelected(Parameter.PointYValue.ordinal(), true);
            break;

        case Factored: // a(x-x₁)(x-x₂)
            setCellEnabled(Parameter.CoefficientP.ordinal(), true);
            setCellEnabled(Parameter.CoefficientQ.ordinal(), true);
            setCellEnabled(Parameter.Discriminant.ordinal(), true);
            setCellEnabled(Parameter.DiscriminantSquareRoot.ordinal(), true);
            setCellEnabled(Parameter.CoefficientB.ordinal(), true);
            setCellEnabled(Parameter.CoefficientC.ordinal(), true);
            setCellEnabled(Parameter.Root0.ordinal(), true);
            setCellEnabled(Parameter.PointY.ordinal(), true);
            setCellEnabled(Parameter.VertexPoint.ordinal(), true);
            setCellEnabled(Parameter.FreeForm.ordinal(), true);
            setCellSelected(Parameter.PointYValue.ordinal(), true);
            break;

        default:
            break;
        }
    }

    @Override
    public String getTitle() {
        switch (this.formType) {
        case Standard:
            return Translator.translate("Postać ogólna");
        case VietasFormulas:
            return Translator.translate("Wzory Viete'a");
        case Vertex:
            return Translator.translate("Postać kanoniczna");
        case Factored:
            return Translator.translate("Postać iloczynowa");
        case FreeForm:
            return Translator.translate("Postać dowolna");
        default:
            return defaultTitle();
        }
    }

    /**
     * Set only through setAssumptions. When non-null and not all reals, computeRootByDiscriminant
     * adds a warning description to a computed root that the set does not contain. Null turns the
     * check off.
     */
    private RealSet assumptions;
    private Expression coefficientA;
    private Expression coefficientB;
    private Expression coefficientC;
    private Expression coefficientP = null; // a(x-p)²+q
    private Expression coefficientQ = null;
    /**
     * Either entered by the user or filled by computeDiscriminant. The isDiscriminant… flags, the
     * root methods and computeCoefficientQ all read this field.
     */
    private Expression discriminant = null;
    /**
     * Set to null by computeDiscriminantSquareRoot when Δ < 0, so null here can mean "no real
     * root" as well as "not known yet".
     */
    private Expression discriminantSquareRoot = null; // Δ1/2
    /**
     * Holds the Root1 value and also the Root0 (double root) value, because setCellValue stores
     * both in this field.
     */
    private Expression root1 = null;
    private Expression root2 = null;
    private Expression pointX = null;
    private Expression pointY = null;
    /**
     * The raw free-form formula. parseFreeForm works on a clone of it, so this value keeps its
     * entered shape.
     */
    private Expression freeForm;

    /**
     * Cached function expression
     **/
    private Expression compiledExpression;

    /**
     * Overwritten in the main constructor, which every other constructor calls, so this default is
     * never the final value.
     */
    private FormType formType = FormType.Standard;
    private Formatter formatter;

    @Override
    public boolean isHighlighted() {
        // Requires all three general coefficients to be present and finite. VietasFormulas is
        // excluded even when a, b and c are set.
        return formType != FormType.VietasFormulas //
                && coefficientA != null //
                && coefficientB != null //
                && coefficientC != null //
                && !MathUtils.isOverflow(coefficientA.getValue()) //
                && !MathUtils.isOverflow(coefficientB.getValue()) //
                && !MathUtils.isOverflow(coefficientC.getValue()); //
    }

    /**
     * @param a Curve coefficient (a₁)
     * @param b Curve coefficient (b₁)
     * @param c Curve coefficient (c₁)
     * @param x X value
     * @return {@code a₁x² + b₁x + c₁}
     */
    public static double evaluateQuadratic(double a, double b, double c, double x) {
        // Example: a = 1, b = −4, c = 3 and x = 2 give 4 − 8 + 3 = −1.
        return a * MathUtils.power(x, 2.0) + b * x + c;
    }

    @Override
    public boolean isSingleConstant() {
        return true;
    }

    public void applyCell(Cell cell) {
        // The formatter takes the cell first, so the Discriminant and DiscriminantSquareRoot texts
        // copied back afterwards reflect the new cell.
        formatter.applyCell(cell);
        setCellTexts(Parameter.Discriminant.ordinal(), formatter.getCellTexts(Parameter.Discriminant.ordinal()));
        setCellTexts(Parameter.DiscriminantSquareRoot.ordinal(),
                formatter.getCellTexts(Parameter.DiscriminantSquareRoot.ordinal()));
    }

    /**
     * Checks the value entered for a cell.
     */
    @Override
    protected Report checkCell(int id, Expression expression) {
        // id must be a valid Parameter ordinal, otherwise values()[id] throws
        // ArrayIndexOutOfBoundsException.
        Parameter parameter = Parameter.values()[id];
        Report report = new Report(id, cells.getHints(id));
        TypedText.Status error = TypedText.Status.Error;
        // Wraps the numeric value. Only range.getValue() is read below, for the overflow and zero
        // tests.
        Range range = new Range(expression.getValue());

        // For every parameter except FreeForm, a dimensionless symbolic value returns here with no
        // message. A symbolic value with a dimension, or an overflowing value, returns with an
        // error. In every one of these cases the per-parameter switch below is skipped.
        if (parameter != Parameter.FreeForm) {
            if (Expression2.hasVariable(expression)) {
                if (!DimensionKey.isDimensionless(expression)) {
                    report.addMessage(new TypedText(TypedText.Status.Error, Translator.translate("Niepoprawna wartość")));
                }
                return report;
            } else if (MathUtils.isOverflow(range.getValue())) {
                report.addMessage(new TypedText(TypedText.Status.Error, Translator.translate("Niepoprawna wartość")));
                return report;
            }
        }

        switch (parameter) {
        case CoefficientA:
            // a ≈ 0 would not give a quadratic. Rejecting it here means buildSteps can split on a
            // > 0 versus a < 0 for monotonicity and inequalities.
            if (MathUtils.isApproxEqual(range.getValue(), 0)) {
                report.addMessage(new TypedText(TypedText.Status.Error,
                        String.format(Translator.translate("Wartość musi być różna od %s"), 0)));
            }
            break;

        // FreeForm skips the early symbolic return above, since it must contain x. The four checks
        // run in order and stop at the first failure. They are: an x² term must exist after
        // reset(); the entered form's powers of x are checked against 2 and 1 through 12; the
        // reset form's powers against 2 and 1 only; and the whole formula must be dimensionless.
        case FreeForm:
            // reset() is applied to a clone, so the caller's expression keeps its entered shape
            // for the later raw-power check.
            Expression tested = expression.clone();
            tested.reset();
            if (!Expression2.containsVariable(tested, new Variable("x", new Fraction(2)))) {
                report.addMessage(
                        new TypedText(error, Translator.translate("Niepoprawny wzór funkcji kwadratowej")));
            } else if (!DimensionKey.hasAllowedPowers(expression, "x", new Fraction(2), //
                    new Fraction(1), new Fraction(3), new Fraction(4), new Fraction(5), new Fraction(6), //
                    new Fraction(7), new Fraction(8), new Fraction(9), //
                    new Fraction(10), new Fraction(11), new Fraction(12) //
            )) {
                report.addMessage(
                        new TypedText(error, Translator.translate("Niepoprawny wzór funkcji kwadratowej")));
            } else if (!DimensionKey.hasAllowedPowers(tested, "x", new Fraction(2), //
                    new Fraction(1))) {
                report.addMessage(
                        new TypedText(error, Translator.translate("Niepoprawny wzór funkcji kwadratowej")));
            } else if (!DimensionKey.isDimensionless(expression)) {
                report.addMessage(new TypedText(TypedText.Status.Error, Translator.translate("Niepoprawna wartość")));
            }
            break;

        default:
            break;
        }
        return report;
    }

    public Expression getCoefficientA() {
        return coefficientA;
    }

    public Expression getCoefficientB() {
        return coefficientB;
    }

    public Expression getCoefficientC() {
        return coefficientC;
    }

    public Expression getCoefficientP() {
        return coefficientP;
    }

    public Expression getCoefficientQ() {
        return coefficientQ;
    }

    /**
     * @return a discriminant
     */
    public Expression getDiscriminant() {
        return discriminant;
    }

    public void setAssumptions(RealSet assumptions) {
        this.assumptions = assumptions;
    }

    /**
     * Uses the Formatter's default steps and, through the next constructor, its default labels.
     */
    public QuadraticSolver(FormType formType) {
        this(formType, Formatter.createDefaultSteps());
    }

    public QuadraticSolver(FormType formType, SolutionSteps cells) {
        this(formType, cells, Formatter.createDefault());
    }

    /**
     * @return discriminant root coefficient (Δ1/2)
     */
    public Expression getDiscriminantSquareRoot() {
        return discriminantSquareRoot;
    }

    @Override
    public void setCellValue(int id, Expression value) {
        // Stores a value without calling notifyChange, unlike the set… methods. The compute…
        // methods use it to write derived results, and resetCaches uses it to clear them.
        // PointYValue and VertexPoint hit the default branch and store nothing.
        Parameter parameter = Parameter.values()[id];
        switch (parameter) {
        case CoefficientA:
            coefficientA = value;
            break;
        case CoefficientB:
            coefficientB = value;
            break;
        case CoefficientC:
            coefficientC = value;
            break;
        case CoefficientP:
            coefficientP = value;
            break;
        case CoefficientQ:
            coefficientQ = value;
            break;
        case Discriminant:
            discriminant = value;
            break;
        case DiscriminantSquareRoot:
            discriminantSquareRoot = value;
            break;
        case PointX:
            pointX = value;
            break;
        case PointY:
            pointY = value;
            break;
        case Root1:
            root1 = value;
            break;
        case Root0:
            // Root0 shares the root1 field; keep it while Root1 is active
            if (value == null && activeIds.contains(Parameter.Root1.ordinal())) {
                return;
            }
            root1 = value;
            break;
        case Root2:
            root2 = value;
            break;
        case FreeForm:
            freeForm = value;
            break;
        default:
            break;
        }
    }

    public Expression getFactoredExpression() {
        // Builds a(x − x₁)(x − x₂) from the current fields. It returns null unless a and both
        // roots are known. Example: a = 2, x₁ = 1, x₂ = 3 give 2(x − 1)(x − 3).
        if (coefficientA == null || root1 == null || root2 == null)
            return null;

        // The variable takes the formatter's name and aliases, so the product prints with the same
        // symbol as the rest of the steps.
        Variable variableX = new Variable(formatter.variableName());
        variableX.setAliases(formatter.variableAlias());
        Expression2 expression1 = new Expression2(variableX, Expression2.Operator.Addition);
        // x − x₁ is built as the sum of x and the negated root, then normalized.
        expression1.addTerm(Expression2.negate(root1));
        expression1.normalizeAll();

        Expression2 expression2 = new Expression2(variableX.clone(), Expression2.Operator.Addition);
        expression2.addTerm(Expression2.negate(root2));
        expression2.normalizeAll();

        Expression2 result = new Expression2(coefficientA.clone(), Expression2.Operator.Multiplication);
        result.addTerm(expression1);
        result.addTerm(expression2);
        result.normalizeAll();
        return result;
    }

    public Expression getFreeForm() {
        return freeForm;
    }

    @Override
    public void clear() {
        // Resets every value field, including compiledExpression, so getStandardExpression cannot
        // return a formula built from the old inputs. The Vieta result fields and assumptions are
        // not touched here.
        coefficientA = null;
        coefficientB = null;
        coefficientC = null;
        coefficientP = null;
        coefficientQ = null;
        discriminant = null;
        discriminantSquareRoot = null;
        root1 = null;
        root2 = null;
        pointX = null;
        pointY = null;
        freeForm = null;
        compiledExpression = null;
        super.clear();
    }

    public Formatter getFormatter() {
        return formatter;
    }

    /**
     * @return x at which the function value is computed
     */
    public Expression getPointX() {
        return pointX;
    }

    /**
     * @return f(x) value at pointX
     */
    public Expression getPointY() {
        return pointY;
    }

    /**
     * @return root x₁
     */
    public Expression getRoot1() {
        return root1;
    }

    public void setCoefficientA(Expression expression) {
        // Keeps the old value so notifyChange gets both the new and the previous expression. Every
        // set… method below follows the same three steps.
        Expression previous = coefficientA;
        coefficientA = expression;

        notifyChange(Parameter.CoefficientA.ordinal(), coefficientA, previous);
    }

    /**
     * @return root x2 if exists or null
     */
    public Expression getRoot2() {
        return root2;
    }

    public void setCoefficientB(Expression expression) {
        Expression previous = coefficientB;
        coefficientB = expression;
        notifyChange(Parameter.CoefficientB.ordinal(), coefficientB, previous);
    }

    public Item getZeroRow() {
        // Formats the row "0 = f(x)" from getStandardExpression. That returns the cached
        // compiledExpression when one exists, and null when a, b or c is missing.
        return new Item(formatter.formatLinesFull(new String[] { "0" }, getStandardExpression(), null, false, Relation.Equal,
                true));
    }

    public void setCoefficientC(Expression expression) {
        Expression previous = coefficientC;
        coefficientC = expression;
        notifyChange(Parameter.CoefficientC.ordinal(), coefficientC, previous);
    }

    public Expression getStandardExpression() {
        // Any cached formula wins, even in Vertex or Factored form, where computeFromVertex or
        // computeVietaCoefficients stored the a(x − p)² + q or a(x − x₁)(x − x₂) shape rather than
        // ax² + bx + c.
        if (compiledExpression != null)
            return compiledExpression;

        // The fresh expression below is returned but not stored in compiledExpression; only
        // parseFreeForm stores the result of this method.
        if (coefficientA == null || coefficientB == null || coefficientC == null)
            return null;

        Variable variableX = new Variable(formatter.variableName());
        variableX.setAliases(formatter.variableAlias());

        // Same name and aliases as variableX but with exponent 2, so the first term reads a·x².
        Variable squareX = new Variable(formatter.variableName(), new Fraction(2));
        squareX.setAliases(formatter.variableAlias());

        // Example: a = 1, b = −4, c = 3 build x² − 4x + 3 after normalizeAll().
        Expression2 expression = new Expression2(Expression2.product(coefficientA, squareX),
                Expression2.Operator.Addition);
        expression.addTerm(Expression2.product(coefficientB, variableX));
        expression.addTerm(coefficientC.clone());
        expression.normalizeAll();
        return expression;
    }

    public void setCoefficientP(Expression expression) {
        Expression previous = coefficientP;
        coefficientP = expression;
        notifyChange(Parameter.CoefficientP.ordinal(), coefficientP, previous);
    }

    public Expression getVertexExpression() {
        // Builds a(x − p)² + q. It returns null unless a, p and q are all known.
        if (coefficientA == null || coefficientP == null || coefficientQ == null)
            return null;

        Variable variableX = new Variable(formatter.variableName());
        variableX.setAliases(formatter.variableAlias());

        // The Fraction(2) argument gives the sum x − p the exponent 2, so the negated p added
        // below ends up inside the square.
        Expression2 multiplier = new Expression2(variableX, Expression2.Operator.Addition, new Fraction(2));
        multiplier.addTerm(Expression2.negate(coefficientP));
        multiplier.normalizeAll();

        Expression2 term = new Expression2(coefficientA.clone(), Expression2.Operator.Multiplication);
        term.addTerm(multiplier);
        term.normalizeAll();

        Expression2 expression = new Expression2(term, Expression2.Operator.Addition);
        expression.addTerm(coefficientQ.clone());
        expression.normalizeAll();
        return expression;
    }

    public void setCoefficientQ(Expression expression) {
        Expression previous = coefficientQ;
        coefficientQ = expression;
        notifyChange(Parameter.CoefficientQ.ordinal(), coefficientQ, previous);
    }

    /** Δ > 0: two roots. False while Δ is unknown. */
    public boolean isDiscriminantPositive() {
        // A value that isSimple() is treated as the double-root case, so it never counts as
        // positive, even if its numeric value is above 0.
        return discriminant != null ? !discriminant.isSimple() && MathUtils.isGreater(discriminant.getValue(), 0) : false;
    }

    public void setDiscriminant(Expression expression) {
        Expression previous = discriminant;
        discriminant = expression;
        notifyChange(Parameter.Discriminant.ordinal(), discriminant, previous);
    }

    public boolean isDiscriminantNegative() {
        // Compares only the numeric value. An unknown Δ gives false.
        return discriminant != null ? MathUtils.isLess(discriminant.getValue(), 0) : false;
    }

    public void setDiscriminantSquareRoot(Expression expression) {
        Expression previous = discriminantSquareRoot;
        discriminantSquareRoot = expression;
        notifyChange(Parameter.DiscriminantSquareRoot.ordinal(), discriminantSquareRoot, previous);
    }

    /** Δ = 0: the double root x₀, kept in Root1's value. */
    public boolean isDiscriminantZero() {
        // Uses isSimple() as the double-root test. computeRootByDiscriminant makes the same choice
        // when it picks between Root0 and Root1/Root2.
        return discriminant != null ? discriminant.isSimple() : false;
    }

    /** Δ could not be computed (an overflow). */
    public boolean isDiscriminantUndefined() {
        // True only when a Δ is present and its value overflows. buildSteps then drops the square
        // root, roots and inequality groups.
        return discriminant != null ? MathUtils.isOverflow(discriminant.getValue()) : false;
    }

    /**
     * Builds the solution steps for the current values.
     */
    private void buildSteps() {
        // At most one of the three flags is true. The double-root flag is tested only when Δ is
        // defined, and the negative flag only when there is no double root.
        boolean undefined = isDiscriminantUndefined();
        boolean doubleRoot = !undefined ? isDiscriminantZero() : false;
        boolean isDiscriminantNegative = !doubleRoot ? isDiscriminantNegative() : false;
        // coefficientA must be non-null here. isEnabled, and parseFreeForm's 0 default, ensure
        // that when this runs from onChanged().
        boolean isACoeffPositive = MathUtils.isGreater(coefficientA.getValue(), 0);
        // nodes is rebuilt from scratch on every call, so groups from earlier inputs never linger.
        nodes = new ArrayList<>();
        ItemGroup personal = new ItemGroup();

        // These three forms start with the general ax² + bx + c line. In FreeForm it comes from
        // the compiledExpression that parseFreeForm stored.
        if (formType == QuadraticSolver.FormType.Standard //
                || formType == QuadraticSolver.FormType.VietasFormulas //
                || formType == QuadraticSolver.FormType.FreeForm) {
            personal.setName(Translator.translate("Postać ogólna"));
            personal.addItem(new Item(formatter.format(formatter.functionSymbol(), getStandardExpression())));
            nodes.add(personal);

            // The f(x) group appears only once both a point and its value exist and PointY has a
            // calculation node, which computePointY creates.
            if (pointX != null && pointY != null && getCalculationNode(Parameter.PointY.ordinal()) != null) {
                ItemGroup pointOnY = new ItemGroup();
                pointOnY.setName(Translator.translate("Wartość funkcji w x"));
                pointOnY.addGroupUpTo(getCalculationNode(Parameter.PointY.ordinal()), 0);
                nodes.add(pointOnY);
            }
        }

        // VietasFormulas shows only root relations. The discriminant, roots, vertex, monotonicity
        // and inequality groups belong to the else branch. With an overflowing Δ this branch adds
        // nothing beyond the general form.
        if (formType == QuadraticSolver.FormType.VietasFormulas) {
            if (!undefined) {
                if (isDiscriminantNegative) {
                    ItemGroup realRoots = new ItemGroup();
                    realRoots.setName(Translator.translate("Rozwiązanie"));
                    // With Δ < 0, computeRootByDiscriminant put the no-real-roots message into
                    // Root1's calculation node, and this group shows that node.
                    realRoots.addGroupUpTo(getCalculationNode(Parameter.Root1.ordinal()), 0);
                    nodes.add(realRoots);
                } else {
                    ItemGroup sumRoots = new ItemGroup();
                    sumRoots.setName(Translator.translate("Suma pierwiastków"));
                    sumRoots.addItem(new Item(formatter.sumOfRoots()));
                    sumRoots.addItem(new Item(formatter.formatRootSum(coefficientA, coefficientB)));
                    // computeRootSum and computeRootProduct must run before the sum-of-squares,
                    // square-of-sum, square-of-difference and reciprocal-squares computations,
                    // which read rootSum and rootProduct.
                    computeRootSum();
                    sumRoots.addItem(new Item(formatter.format(formatter.sumRootsSymbol(), rootSum), 0, 0,
                            TextStyle.NormalBold));
                    nodes.add(sumRoots);

                    ItemGroup productRoots = new ItemGroup();
                    productRoots.setName(Translator.translate("Iloczyn pierwiastków"));
                    productRoots.addItem(new Item(formatter.productOfRoots()));
                    productRoots.addItem(new Item(formatter.formatRootProduct(coefficientA, coefficientC)));
                    computeRootProduct();
                    productRoots.addItem(new Item(formatter.format(formatter.productSymbol(), rootProduct), 0, 0,
                            TextStyle.NormalBold));
                    nodes.add(productRoots);

                    ItemGroup reciprocalSum = new ItemGroup();
                    reciprocalSum.setName(Translator.translate("Suma odwrotności"));
                    // && binds tighter than ||, so this reads root1 ≈ 0 or (root2 exists and root2
                    // ≈ 0). A zero root has no reciprocal, so the group shows "Brak" instead of a
                    // value.
                    if (MathUtils.isApproxEqual(root1.getValue(), 0) || root2 != null && MathUtils.isApproxEqual(root2.getValue(), 0)) {
                        reciprocalSum.addItem(new Item(new String[]{Translator.translate("Brak")}));
                    } else {
                        reciprocalSum.addItem(new Item(formatter.reciprocalSumBase()));
                        reciprocalSum.addItem(new Item(formatter.format(true)));
                        // The reciprocal sum is −b/c, so c ≈ 0 would divide by zero and the result
                        // is replaced by "Brak".
                        if (MathUtils.isApproxEqual(coefficientC.getValue(), 0)) {
                            reciprocalSum.addItem(new Item(new String[]{Translator.translate("Brak")}));
                        } else {
                            reciprocalSum.addItem(new Item(formatter.format(false, coefficientA, coefficientB, coefficientC)));
                            computeReciprocalSum();
                            reciprocalSum.addItem(new Item(formatter.format(
                                    formatter.reciprocalSumSymbol().toStrings(), this.reciprocalSum), 0,
                                    0, TextStyle.NormalBold));
                        }
                    }
                    nodes.add(reciprocalSum);

                    ItemGroup sumOfSquares = new ItemGroup();
                    sumOfSquares.setName(Translator.translate("Suma kwadratów"));
                    sumOfSquares.addItem(new Item(formatter.sumOfSquaresA()));
                    sumOfSquares.addItem(new Item(formatter.sumOfSquaresB()));
                    sumOfSquares.addItem(new Item(formatter.sumOfSquaresC()));
                    sumOfSquares.addItem(new Item(formatter.formatSumOfSquares(coefficientA, coefficientB, coefficientC)));
                    // With a = 1, b = −4, c = 3 (roots 1 and 3), the sum is 4 and the product is
                    // 3, so the sum of squares is 16 − 2·3 = 10 = 1² + 3².
                    computeSumOfSquares();
                    sumOfSquares.addItem(
                            new Item(formatter.format(formatter.sumSquaresSymbol().toStrings(), this.sumOfSquares),
                                    0, 0, TextStyle.NormalBold));
                    nodes.add(sumOfSquares);

                    ItemGroup reciprocalSquaresSum = new ItemGroup();
                    reciprocalSquaresSum.setName(Translator.translate("Suma odwrotności kwadratów"));
                    if (MathUtils.isApproxEqual(root1.getValue(), 0) || root2 != null && MathUtils.isApproxEqual(root2.getValue(), 0)) {
                        reciprocalSquaresSum.addItem(new Item(new String[]{Translator.translate("Brak")}));
                    } else {
                        reciprocalSquaresSum.addItem(new Item(formatter.reciprocalSquaresA()));
                        reciprocalSquaresSum.addItem(new Item(formatter.reciprocalSquaresB()));
                        reciprocalSquaresSum.addItem(new Item(formatter.reciprocalSquaresC()));
                        if (MathUtils.isApproxEqual(coefficientC.getValue(), 0)) {
                            reciprocalSquaresSum.addItem(new Item(new String[]{Translator.translate("Brak")}));
                        } else {
                            reciprocalSquaresSum.addItem(new Item(
                                    formatter.formatReciprocalSquaresSum(coefficientA, coefficientB, coefficientC)));
                            // Same example: (16 − 6) / 3² = 10/9 = 1/1² + 1/3².
                            computeReciprocalSquaresSum();
                            reciprocalSquaresSum
                                    .addItem(new Item(formatter.format(formatter.reciprocalSquaresSymbol().toStrings(),
                                            this.reciprocalSquaresSum), 0, 0, TextStyle.NormalBold));
                        }
                    }
                    nodes.add(reciprocalSquaresSum);

                    ItemGroup squareOfSum = new ItemGroup();
                    squareOfSum.setName(Translator.translate("Kwadrat sumy"));
                    squareOfSum.addItem(new Item(formatter.squareOfSumBase()));
                    squareOfSum.addItem(new Item(formatter.formatSquareOfSum(coefficientA, coefficientB)));
                    // Same example: 4² = 16 = (1 + 3)².
                    computeSquareOfSum();
                    squareOfSum.addItem(new Item(formatter.format(formatter.squareSumSymbol().toStrings(),
                            this.squareOfSum), 0, 0, TextStyle.NormalBold));
                    nodes.add(squareOfSum);

                    ItemGroup squareOfDifference = new ItemGroup();
                    squareOfDifference.setName(Translator.translate("Kwadrat różnicy"));
                    squareOfDifference.addItem(new Item(formatter.squareDiffFirst()));
                    squareOfDifference.addItem(new Item(formatter.squareDiffSecond()));
                    squareOfDifference.addItem(new Item(formatter.squareDiffThird()));
                    squareOfDifference.addItem(new Item(formatter.squareDiffBase()));
                    squareOfDifference.addItem(new Item(
                            formatter.formatSquareOfDifference(coefficientA, coefficientB, coefficientC)));
                    // Same example: 16 − 4·3 = 4 = (1 − 3)². This is also Δ/a² for these
                    // coefficients.
                    computeSquareOfDifference();
                    squareOfDifference.addItem(new Item(
                            formatter.format(formatter.squareDiffSymbol().toStrings(), this.squareOfDifference), 0, 0,
                            TextStyle.NormalBold));
                    nodes.add(squareOfDifference);
                }
            }
        } else {
            // In Vertex form, p and q are inputs, so the vertex formula comes first.
            if (formType == QuadraticSolver.FormType.Vertex) {
                ItemGroup vertexForm = new ItemGroup();
                vertexForm.setName(Translator.translate("Postać kanoniczna"));
                vertexForm.addItem(new Item(buildFormula(QuadraticSolver.FormType.Vertex)));
                nodes.add(vertexForm);

                if (pointX != null && pointY != null && getCalculationNode(Parameter.PointY.ordinal()) != null) {
                    ItemGroup pointOnY = new ItemGroup();
                    pointOnY.setName(Translator.translate("Wartość funkcji w x"));
                    pointOnY.addGroupUpTo(getCalculationNode(Parameter.PointY.ordinal()), 0);
                    nodes.add(pointOnY);
                }

                ItemGroup standVertex = new ItemGroup();
                standVertex.setName(Translator.translate("Postać ogólna"));

                // The general form is built with buildFormula(Standard), which reads coefficientB
                // and coefficientC set by computeFromVertex. getStandardExpression would return
                // the cached vertex-shaped expression here instead.
                standVertex.addItem(new Item(buildFormula(QuadraticSolver.FormType.Standard), 1));
                standVertex.addItem(new Item(formatter.format(Parameter.CoefficientA.ordinal(), coefficientA)));

                standVertex.addItem(new Item(formatter.format(Parameter.CoefficientB.ordinal(), coefficientB)));
                standVertex.addItem(new Item(formatter.format(Parameter.CoefficientC.ordinal(), coefficientC)));
                nodes.add(standVertex);
            }

            if (formType == QuadraticSolver.FormType.Factored) {
                ItemGroup formatGroup = new ItemGroup();
                formatGroup.setName(Translator.translate("Postać iloczynowa"));

                // With a double root (Δ = 0), a single factor (x − x₁) with exponent 2 is shown. With
                // neither flag, two factors are shown. With the negative flag, the group is added
                // empty.
                if (doubleRoot) {
                    Expression2 firstRoot1 = new Expression2(
                            new Variable(formatter.variableName(), formatter.variableAlias()),
                            Expression2.Operator.Addition);
                    // x − x₁ is formed as x + x₁·(−1). setFraction(2) then squares the factor,
                    // giving a(x − x₁)² for the double root.
                    firstRoot1.addTerm(Expression2.product(this.root1, new RationalExpr(-1)));
                    firstRoot1.reset();
                    firstRoot1.setFraction(new Fraction(2));
                    Expression2 factoredFormula1 = new Expression2(coefficientA.clone(),
                            Expression2.Operator.Multiplication);
                    factoredFormula1.addTerm(firstRoot1);
                    factoredFormula1.normalizeAll();
                    formatGroup.addItem(new Item(formatter.format(formatter.functionSymbol(), factoredFormula1)));
                } else if (!isDiscriminantNegative) {
                    Expression2 firstRootA = new Expression2(
                            new Variable(formatter.variableName(), formatter.variableAlias()),
                            Expression2.Operator.Addition);
                    firstRootA.addTerm(Expression2.product(this.root1, new RationalExpr(-1)));
                    firstRootA.reset();

                    Expression2 firstRootB = new Expression2(
                            new Variable(formatter.variableName(), formatter.variableAlias()),
                            Expression2.Operator.Addition);
                    firstRootB.addTerm(Expression2.product(this.root2, new RationalExpr(-1)));
                    firstRootB.reset();

                    Expression2 factoredFormula = new Expression2(coefficientA.clone(),
                            Expression2.Operator.Multiplication);
                    factoredFormula.addTerm(firstRootA);
                    factoredFormula.addTerm(firstRootB);
                    factoredFormula.normalizeAll();
                    formatGroup.addItem(new Item(formatter.format(formatter.functionSymbol(), factoredFormula)));
                }
                // The group is added even when both branches are skipped. With Δ < 0 it therefore
                // carries only its name.
                nodes.add(formatGroup);

                if (pointX != null && pointY != null && getCalculationNode(Parameter.PointY.ordinal()) != null) {
                    ItemGroup pointOnY = new ItemGroup();
                    pointOnY.setName(Translator.translate("Wartość funkcji w x"));
                    pointOnY.addGroupUpTo(getCalculationNode(Parameter.PointY.ordinal()), 0);
                    nodes.add(pointOnY);
                }

                ItemGroup standFormat = new ItemGroup();
                standFormat.setName(Translator.translate("Postać ogólna"));
                standFormat.addItem(new Item(buildFormula(QuadraticSolver.FormType.Standard), 1));
                standFormat.addItem(new Item(formatter.format(Parameter.CoefficientA.ordinal(), coefficientA)));
                standFormat.addItem(new Item(formatter.format(Parameter.CoefficientB.ordinal(), coefficientB)));
                standFormat.addItem(new Item(formatter.format(Parameter.CoefficientC.ordinal(), coefficientC)));
                nodes.add(standFormat);
            }

            ItemGroup discDetails = new ItemGroup();
            discDetails.setName(Translator.translate("Wyróżnik trójmianu kwadratowego"));
            discDetails.addGroupUpTo(getCalculationNode(Parameter.Discriminant.ordinal()), 0);
            // An overflowing Δ has no usable square root, so only the discriminant's own steps are
            // shown.
            if (!undefined) {
                discDetails.addItem(new Item(new String[0], 1));
                discDetails.addGroupUpTo(getCalculationNode(Parameter.DiscriminantSquareRoot.ordinal()), 0);
            }
            nodes.add(discDetails);

            // Factored form already shows its entered roots above, so this roots and factored-form
            // block is left out there.
            if (formType != QuadraticSolver.FormType.Factored && !undefined) {
                ItemGroup roots = new ItemGroup();
                roots.setName(Translator.translate("Pierwiastki"));
                if (doubleRoot) {
                    // With a double root the value sits in root1 but was computed under the Root0
                    // id, so its steps are taken from Root0's node.
                    roots.addGroupUpTo(getCalculationNode(Parameter.Root0.ordinal()), 0);
                } else {
                    roots.addGroupUpTo(getCalculationNode(Parameter.Root1.ordinal()), 0);
                    if (root2 != null) {
                        roots.addItem(new Item(new String[0], 1));
                        roots.addGroupUpTo(getCalculationNode(Parameter.Root2.ordinal()), 0);
                    }
                }
                nodes.add(roots);

                ItemGroup factored = new ItemGroup();
                factored.setName(Translator.translate("Postać iloczynowa"));
                if (doubleRoot) {
                    factored.addItem(new Item(formatter.factoredPrefix()));
                    // Example: a = 1 and x₀ = 2 yield (x − 2)² in the last item.
                    factored.addItem(new Item(formatter.describe(coefficientA, root1, null)));
                    Expression2 firstRoot1 = new Expression2(
                            new Variable(formatter.variableName(), formatter.variableAlias()),
                            Expression2.Operator.Addition);
                    firstRoot1.addTerm(Expression2.product(this.root1, new RationalExpr(-1)));
                    firstRoot1.reset();
                    firstRoot1.setFraction(new Fraction(2));

                    Expression2 factoredFormula1 = new Expression2(coefficientA.clone(),
                            Expression2.Operator.Multiplication);
                    factoredFormula1.addTerm(firstRoot1);
                    factoredFormula1.normalizeAll();
                    factored.addItem(new Item(formatter.format(formatter.functionSymbol(), factoredFormula1)));
                } else if (!isDiscriminantNegative) {
                    factored.addItem(new Item(formatter.factoredFormula()));
                    // Example: a = 1, x₁ = 3, x₂ = 1 yield (x − 3)(x − 1) once the factors are
                    // normalized.
                    factored.addItem(new Item(formatter.format(coefficientA, root1, root2, null)));

                    Expression2 firstRootA = new Expression2(
                            new Variable(formatter.variableName(), formatter.variableAlias()),
                            Expression2.Operator.Addition);
                    firstRootA.addTerm(Expression2.product(this.root1, new RationalExpr(-1)));
                    firstRootA.reset();

                    Expression2 firstRootB = new Expression2(
                            new Variable(formatter.variableName(), formatter.variableAlias()),
                            Expression2.Operator.Addition);
                    firstRootB.addTerm(Expression2.product(this.root2, new RationalExpr(-1)));
                    firstRootB.reset();

                    Expression2 factoredFormula = new Expression2(coefficientA.clone(),
                            Expression2.Operator.Multiplication);
                    factoredFormula.addTerm(firstRootA);
                    factoredFormula.addTerm(firstRootB);
                    factoredFormula.normalizeAll();
                    factored.addItem(new Item(formatter.format(formatter.functionSymbol(), factoredFormula)));
                } else {
                    factored.addItem(new Item(new String[]{Translator.translate("Brak")}));
                }
                nodes.add(factored);
            }

            // The vertex is (p, q). Its steps are the calculation nodes of CoefficientP and
            // CoefficientQ, followed by the coordinate pair in bold.
            ItemGroup vertex = new ItemGroup();
            vertex.setName(Translator.translate("Wierzchołek"));
            vertex.addItem(new Item(formatter.vertexFormula()));

            vertex.addItem(new Item(new String[0], 1));
            vertex.addGroupUpTo(getCalculationNode(Parameter.CoefficientP.ordinal()), 0);

            vertex.addItem(new Item(new String[0], 1));
            vertex.addGroupUpTo(getCalculationNode(Parameter.CoefficientQ.ordinal()), 0);

            vertex.addItem(new Item(new String[0], 1));
            vertex.addItem(new Item(formatter.formatCoordinates(coefficientP, coefficientQ), 0, 0, TextStyle.NormalBold));

            nodes.add(vertex);

            // Vertex form already opened with its canonical formula, so the group is not repeated.
            if (formType != QuadraticSolver.FormType.Vertex) {
                ItemGroup canonical = new ItemGroup();
                canonical.setName(Translator.translate("Postać kanoniczna"));
                canonical.addItem(new Item(formatter.canonicalFormula()));
                canonical.addItem(new Item(formatter.formatTerm(coefficientA, coefficientP, coefficientQ, null)));
                canonical.addItem(new Item(buildFormula(QuadraticSolver.FormType.Vertex)));
                nodes.add(canonical);
            }

            ItemGroup cutPointWithY = new ItemGroup();
            cutPointWithY.setName(Translator.translate("Punkt przecięcia z OY"));
            cutPointWithY.addItem(new Item(formatter.yInterceptFormula()));
            // f(0) = c, so the y-axis crossing is described from coefficientC alone.
            cutPointWithY.addItem(new Item((formatter.describe(coefficientC))));
            nodes.add(cutPointWithY);

            // With an overflowing a, its sign is not usable, so monotonicity and inequalities are
            // left out.
            if (!MathUtils.isOverflow(coefficientA.getValue())) {
                ItemGroup monotonic = new ItemGroup();
                monotonic.setName(Translator.translate("Monotoniczność"));

                // leftEnd has only an upper bound p and rightEnd only a lower bound p, so the two
                // pieces lie on either side of the vertex.
                Interval leftEnd = new Interval();
                leftEnd.setUpperBound(coefficientP);
                Interval rightEnd = new Interval();
                rightEnd.setLowerBound(coefficientP);

                RealSet conditionalIncludeInterval;
                RealSet conditionalExcludeInterval;

                // For a > 0 the parabola falls left of p and rises right of p. Example: x² − 4x +
                // 3 with p = 2 falls left of 2 and rises right of 2. The first item takes the
                // falling side; a < 0 swaps the sides.
                if (isACoeffPositive) {
                    conditionalIncludeInterval = new RealSet();
                    conditionalIncludeInterval.getIntervals().add(leftEnd);
                    conditionalExcludeInterval = new RealSet();
                    conditionalExcludeInterval.getIntervals().add(rightEnd);
                } else {
                    conditionalIncludeInterval = new RealSet();
                    conditionalIncludeInterval.getIntervals().add(rightEnd);
                    conditionalExcludeInterval = new RealSet();
                    conditionalExcludeInterval.getIntervals().add(leftEnd);
                }
                monotonic.addItem(new Item(formatter.format(false, conditionalIncludeInterval)));
                monotonic.addItem(new Item(formatter.format(true, conditionalExcludeInterval)));
                nodes.add(monotonic);

                if (!undefined) {
                    ItemGroup inequality = new ItemGroup();
                    inequality.setName(Translator.translate("Nierówności"));

                    // With no real root or one double root, the sign of f never changes across a
                    // root. The sets are therefore built from the whole line, an empty set and the
                    // single point x₀.
                    if (isDiscriminantNegative || doubleRoot) {
                        Interval infinity = new Interval();
                        RealSet infinityI = new RealSet();
                        infinityI.getIntervals().add(infinity);

                        RealSet include0 = new RealSet();

                        // all reals except the double root, or all reals when there is no root
                        RealSet outsideRootSet;
                        if (doubleRoot) {
                            Interval leftEndA = new Interval();
                            leftEndA.setUpperBound(root1);
                            Interval rightEndB = new Interval();
                            rightEndB.setLowerBound(root1);
                            outsideRootSet = new RealSet();
                            outsideRootSet.getIntervals().add(leftEndA);
                            outsideRootSet.getIntervals().add(rightEndB);
                        } else {
                            outsideRootSet = infinityI;
                        }

                        // only the double root, or empty when there is no root
                        RealSet rootPointSet;
                        if (doubleRoot) {
                            Interval rootPoint = new Interval();
                            rootPoint.setLowerBound(root1);
                            rootPoint.setLowerOpen(false);
                            rootPoint.setUpperBound(root1);
                            rootPoint.setUpperOpen(false);
                            rootPointSet = new RealSet();
                            rootPointSet.getIntervals().add(rootPoint);
                        } else {
                            rootPointSet = include0;
                        }
                        // Example: f = (x − 2)² with a = 1. f > 0 everywhere except 2, f ≥ 0
                        // everywhere, f < 0 nowhere, and f ≤ 0 only at 2.
                        if (isACoeffPositive) {
                            inequality.addItem(new Item(formatter.format(Relation.GreaterThan, outsideRootSet)));
                            inequality.addItem(new Item(formatter.format(Relation.GreaterThanOrEqual, infinityI)));
                            inequality.addItem(new Item(formatter.format(Relation.LessThan, include0)));
                            inequality.addItem(new Item(formatter.format(Relation.LessThanOrEqual, rootPointSet)));
                        } else {
                            inequality.addItem(new Item(formatter.format(Relation.GreaterThan, include0)));
                            inequality.addItem(new Item(formatter.format(Relation.GreaterThanOrEqual, rootPointSet)));
                            inequality.addItem(new Item(formatter.format(Relation.LessThan, outsideRootSet)));
                            inequality.addItem(new Item(formatter.format(Relation.LessThanOrEqual, infinityI)));
                        }
                    } else {
                        Expression firstRoot;
                        Expression secondRoot;

                        // Orders the roots so firstRoot is the smaller. Equal or near-equal values
                        // take root2 first.
                        if (MathUtils.isGreaterOrApproxEqual(root1.getValue(), root2.getValue())) {
                            firstRoot = root2;
                            secondRoot = root1;
                        } else {
                            firstRoot = root1;
                            secondRoot = root2;
                        }

                        // The outer pieces left of the smaller root and right of the larger root,
                        // with open ends.
                        Interval leftEnd1 = new Interval();
                        leftEnd1.setUpperBound(firstRoot);
                        Interval rightEnd1 = new Interval();
                        rightEnd1.setLowerBound(secondRoot);
                        RealSet include02 = new RealSet();
                        include02.getIntervals().add(leftEnd1);
                        include02.getIntervals().add(rightEnd1);

                        // The same outer pieces with the open flags cleared, so each root is
                        // included.
                        Interval leftEnd2 = new Interval();
                        leftEnd2.setUpperBound(firstRoot);
                        leftEnd2.setUpperOpen(false);
                        Interval rightEnd2 = new Interval();
                        rightEnd2.setLowerBound(secondRoot);
                        rightEnd2.setLowerOpen(false);
                        RealSet exclude02 = new RealSet();
                        exclude02.getIntervals().add(leftEnd2);
                        exclude02.getIntervals().add(rightEnd2);

                        // The open interval between the roots. Its closed copy follows.
                        Interval reverseRangeInterval1 = new Interval();
                        reverseRangeInterval1.setLowerBound(firstRoot);
                        reverseRangeInterval1.setUpperBound(secondRoot);
                        RealSet reverseRange1 = new RealSet();
                        reverseRange1.getIntervals().add(reverseRangeInterval1);

                        Interval reverseRangeInterval2 = new Interval();
                        reverseRangeInterval2.setLowerBound(firstRoot);
                        reverseRangeInterval2.setLowerOpen(false);
                        reverseRangeInterval2.setUpperBound(secondRoot);
                        reverseRangeInterval2.setUpperOpen(false);
                        RealSet reverseRange2 = new RealSet();
                        reverseRange2.getIntervals().add(reverseRangeInterval2);

                        // Example: a = 1 with roots 1 and 3. f > 0 outside (1, 3), f ≥ 0 outside
                        // with both roots included, f < 0 inside (1, 3), and f ≤ 0 on [1, 3]. A
                        // negative a swaps the inside and outside sets.
                        if (isACoeffPositive) {
                            inequality.addItem(new Item(formatter.format(Relation.GreaterThan, include02)));
                            inequality.addItem(new Item(formatter.format(Relation.GreaterThanOrEqual, exclude02)));
                            inequality.addItem(new Item(formatter.format(Relation.LessThan, reverseRange1)));
                            inequality.addItem(new Item(formatter.format(Relation.LessThanOrEqual, reverseRange2)));
                        } else {
                            inequality.addItem(new Item(formatter.format(Relation.GreaterThan, reverseRange1)));
                            inequality.addItem(new Item(formatter.format(Relation.GreaterThanOrEqual, reverseRange2)));
                            inequality.addItem(new Item(formatter.format(Relation.LessThan, include02)));
                            inequality.addItem(new Item(formatter.format(Relation.LessThanOrEqual, exclude02)));
                        }
                    }
                    nodes.add(inequality);
                }
            }
        }
    }

    @Override
    public boolean isCompact() {
        // FreeForm is the only compact form and the only one that is not resizable.
        return formType == FormType.FreeForm;
    }

    @Override
    public boolean isResizable() {
        return formType != FormType.FreeForm;
    }

    /**
     * A result found in the derivation (b and c from the vertex form, say) has no steps of its
     * own: its steps are the whole derivation.
     */
    @Override
    public LinkedHashMap<Integer, ItemGroup> getNodeMap(int cellId) {
        return withDerivation(cellId, super.getNodeMap(cellId));
    }

    @Override
    public ArrayList<ValueKind> getValueKinds() {
        // Only FreeForm declares value kinds, a constant and x, which matches its formula input.
        // The other forms return null.
        if (formType != FormType.FreeForm)
            return null;
        ArrayList<ValueKind> list = new ArrayList<>();
        list.add(ValueKind.Constant);
        list.add(ValueKind.VariableX);
        return list;
    }

    public void computeCoefficientP() {
        // p = −b / 2a. Example: a = 1, b = −4 give 4/2 = 2. Like the other compute… methods, it
        // fills one cell's node between prepareCalculation and endUpdate and does nothing when an
        // input is missing.
        if (coefficientA == null || coefficientB == null)
            return;
        Parameter p = Parameter.CoefficientP;
        int id = p.ordinal();
        prepareCalculation(id);
        getCalculationNode(id).addNormalized(new Item(formatter.describe(id)));
        Expression f = Expression2.product(coefficientB, new RationalExpr(-1));
        getCalculationNode(id).addNormalized(new Item(formatter.format(id, coefficientA, coefficientB)));

        Expression2 div = new Expression2(f, Expression2.Operator.Division);
        div.addTerm(Expression2.product(coefficientA, new RationalExpr(2)));
        div.reset();
        // The value is stored through setCellValue, so it goes into coefficientP without
        // notifyChange.
        setCellValue(id, div);
        getCalculationNode(id).addNormalized(new Item(formatter.format(id, div)));
        endUpdate(id);
    }

    /**
     * q = -Δ / 4a
     */
    public void computeCoefficientQ() {
        // Example: a = 1 and Δ = 4 give q = −4 / 4 = −1, matching x² − 4x + 3 = (x − 2)² − 1. q
        // needs Δ, so onChanged() derives it one pass after the discriminant.
        if (coefficientA == null || discriminant == null)
            return;
        Parameter p = Parameter.CoefficientQ;
        int id = p.ordinal();
        prepareCalculation(id);
        getCalculationNode(id).addNormalized(new Item(formatter.vertexYFormula()));

        Expression f = Expression2.product(discriminant, new RationalExpr(-1));
        getCalculationNode(id).addNormalized(new Item(formatter.format(coefficientA, discriminant)));

        Expression2 div = new Expression2(f, Expression2.Operator.Division);
        // The denominator 4a is built as a·4 and simplified by reset() before being stored.
        div.addTerm(Expression2.product(coefficientA, new RationalExpr(4)));
        div.reset();
        setCellValue(id, div);
        getCalculationNode(id).addNormalized(new Item(formatter.format(id, div)));
        endUpdate(id);
    }

    /**
     * Δ = b² - 4*a*c
     */
    public void computeDiscriminant() {
        // Δ = b² − 4ac. Example: a = 1, b = −4, c = 3 give 16 − 12 = 4.
        if (coefficientA == null || coefficientB == null || coefficientC == null)
            return;
        Parameter p = Parameter.Discriminant;
        int id = p.ordinal();
        prepareCalculation(id);
        getCalculationNode(id).addNormalized(new Item(formatter.discriminantFormula()));
        // Registers a, b and c as the formula inputs of the Discriminant cell.
        addFormulaInputs(id, new int[]{Parameter.CoefficientA.ordinal(), Parameter.CoefficientB.ordinal(),
                Parameter.CoefficientC.ordinal()});
        getCalculationNode(id).addNormalized(new Item(formatter.format(coefficientA, coefficientB, coefficientC)));

        Expression power = Expression2.power(coefficientB, new Fraction(2));
        Expression product = Expression2.product(Expression2.product(coefficientA, coefficientC), new RationalExpr(4));
        // Assigned straight to the field. onChanged marks Discriminant as pending, which later
        // lets DiscriminantSquareRoot and CoefficientQ run.
        discriminant = Expression2.sum(power, Expression2.product(product, new RationalExpr(-1)));

        // Shows the intermediate b² − 4ac line, built from the same power and product values that
        // make up the result.
        getCalculationNode(id).addNormalized(new Item(formatter.formatSubtraction(id, 1, power, 2, product)));
        getCalculationNode(id).addNormalized(new Item(formatter.format(id, discriminant), 0, 0, TextStyle.NormalBold));
        endUpdate(id);
    }

    @SuppressLint("UseSparseArrays")
    public void computeDiscriminantSquareRoot() {
        // Works on whatever Δ is present, whether entered or computed.
        if (discriminant == null)
            return;
        Parameter del = Parameter.DiscriminantSquareRoot;
        int id = del.ordinal();
        prepareCalculation(id);
        addFormulaInputs(id, new int[]{Parameter.Discriminant.ordinal()});
        // A one-step SolutionSteps built from the shared DiscriminantSquareRoot step feeds
        // ExpressionFormatter2. It is used only for the formatAlt line in the non-negative branch.
        SolutionSteps solutionSteps = new SolutionSteps();
        solutionSteps.setStep(0, cells.getStep(Parameter.DiscriminantSquareRoot.ordinal()));
        ExpressionFormatter2 expressionFormatter2 = new ExpressionFormatter2(solutionSteps);

        if (MathUtils.isLess(discriminant.getValue(), 0)) {
            // no real square root of a negative discriminant
            String[] message = formatter.format(Parameter.Discriminant.ordinal(), "0", Relation.LessThan);
            // Clears the field and writes the Δ < 0 message as the cell's text. computeRootFormula
            // falls back to Δ^(1/2) when this field is null.
            discriminantSquareRoot = null;
            getCalculationNode(id).addNormalized(new Item(message));
            setCellTexts(id, message);
        } else {
            getCalculationNode(id).addNormalized(new Item(formatter.format(id, expressionFormatter2.formatAlt(discriminant))));
            // Example: Δ = 4 gives 4^(1/2), which the result line shows as the root of 4.
            discriminantSquareRoot = Expression2.power(discriminant, new Fraction(1, 2));
            getCalculationNode(id).addNormalized(new Item(formatter.format(id, discriminantSquareRoot)));
        }
        endUpdate(id);
    }

    /**
     * Builds the expression and b, c from y = a(x - x₁)(x - x₂).
     */
    public void computeVietaCoefficients() {
        // b = −a(x₁ + x₂) and c = a·x₁·x₂. Example: a = 1, x₁ = 1, x₂ = 3 give b = −4 and c = 3.
        // The function a(x − x₁)(x − x₂) is cached in compiledExpression. Nothing changes unless
        // both roots are set.
        if (coefficientA == null)
            return;
        if (root1 != null && root2 != null) {
            // These locals shadow the root fields. The this.root1 and this.root2 reads refer to
            // the stored roots.
            Expression2 root1 = new Expression2(new Variable(formatter.variableName(), formatter.variableAlias()),
                    Expression2.Operator.Addition);
            root1.addTerm(Expression2.product(this.root1, new RationalExpr(-1)));
            root1.reset();
            Expression2 root2 = new Expression2(new Variable(formatter.variableName(), formatter.variableAlias()),
                    Expression2.Operator.Addition);
            root2.addTerm(Expression2.product(this.root2, new RationalExpr(-1)));
            root2.reset();
            compiledExpression = Expression2.product(coefficientA, Expression2.product(root1, root2));
            coefficientB = Expression2.product(Expression2.product(new RationalExpr(-1), coefficientA),
                    Expression2.sum(this.root1, this.root2));
            coefficientC = Expression2.product(coefficientA, Expression2.product(this.root1, this.root2));
        }
    }

    /**
     * Extracts a, b and c of y=ax²+bx+c from the free-form expression.
     */
    public void parseFreeForm() {
        // Without a formula it returns before touching a, b, c or the cache.
        if (freeForm == null)
            return;

        Variable variableX = new Variable(formatter.variableName(), formatter.variableAlias());
        Variable variableXSquare = new Variable(formatter.variableName(), formatter.variableAlias(), new Fraction(2));
        boolean isCoefficientAOnly = false;
        boolean isCoefficientBOnly = false;
        boolean isCoefficientCOnly = false;

        Expression expression = freeForm.clone();
        String linearVariable = "x";
        // Replaces each x in the copy with a variable carrying the formatter's name and aliases,
        // so the coefficient lookups below match it.
        expression.applyOperator(linearVariable, variableX);

        // If the copy is not linear in x, reset() is applied to it before the coefficients are
        // taken.
        if (!Expression2.isLinearIn(expression, variableX)) {
            expression.reset();
        }

        // a is the factor of x², b the factor of x, and c the part without x. Example: 2x² − 3
        // gives a = 2 and c = −3, and a null b becomes 0 below.
        Expression a = Expression2.coefficientOf(expression, variableXSquare, false);
        Expression b = Expression2.coefficientOf(expression, variableX, false);
        Expression c = Expression2.withoutVariable(expression, variableX.getName(), false);

        // Numeric coefficients are reset() individually, while symbolic ones are kept as
        // extracted.
        if (a != null && a.isNumber()) {
            isCoefficientAOnly = true;
        }

        if (b != null && b.isNumber()) {
            isCoefficientBOnly = true;
        }

        if (c != null && c.isNumber()) {
            isCoefficientCOnly = true;
        }
        if (isCoefficientAOnly || isCoefficientBOnly || isCoefficientCOnly) {
            if (isCoefficientAOnly) {
                a.reset();
            }
            if (isCoefficientBOnly) {
                b.reset();
            }
            if (isCoefficientCOnly) {
                c.reset();
            }
        }
        // A missing coefficient becomes 0. checkCell requires an x² term, so a formula accepted
        // there should not reach this point with a = 0.
        this.coefficientA = a == null ? new RationalExpr(0) : a;
        this.coefficientB = b == null ? new RationalExpr(0) : b;
        this.coefficientC = c == null ? new RationalExpr(0) : c;
        // The cache is cleared first, because getStandardExpression returns any cached formula
        // instead of building ax² + bx + c.
        this.compiledExpression = null;
        compiledExpression = getStandardExpression();
    }

    /**
     * Builds the expression and b, c from y = a(x - p)² + q.
     */
    public void computeFromVertex() {
        // Example: a = 1, p = 2, q = −1 give b = −2·2·1 = −4 and c = 1·4 − 1 = 3, so the cached (x
        // − 2)² − 1 matches x² − 4x + 3.
        if (coefficientA == null || coefficientP == null || coefficientQ == null)
            return;

        Expression2 search = new Expression2(new Variable(formatter.variableName(), formatter.variableAlias()),
                Expression2.Operator.Addition);
        search.addTerm(Expression2.product(coefficientP, new RationalExpr(-1)));
        search.reset();

        Expression2 coFactor = new Expression2(coefficientA.clone(), Expression2.Operator.Multiplication);
        coFactor.addTerm(Expression2.power(search, new Fraction(2)));
        coFactor.reset();

        Expression2 result = new Expression2(coFactor, Expression2.Operator.Addition);
        result.addTerm(coefficientQ.clone());
        result.reset();
        // Cached so that getStandardExpression returns the vertex shape for this form.
        compiledExpression = result;

        // b = -2ap
        this.coefficientB = Expression2.product(Expression2.product(coefficientP, coefficientA), new RationalExpr(-2));
        // c = ap² + q
        this.coefficientC = Expression2
                .sum(Expression2.product(Expression2.power(coefficientP, new Fraction(2)), coefficientA),
                        coefficientQ);
    }

    /**
     * Computes f(pointX) for the current form.
     */
    public void computePointY() {
        // Each branch computes pointY directly from the form's own inputs. It then shows f, the
        // value of x, f with x substituted, and the result. After that it fills PointYValue with
        // PointY as its only input. VietasFormulas matches no branch.
        if (pointX == null || coefficientA == null) {
            return;
        }

        Parameter py;
        Expression initialExpression;

        if (formType == QuadraticSolver.FormType.Vertex && coefficientP != null && coefficientQ != null) {
            py = Parameter.PointY;
            int id = py.ordinal();
            prepareCalculation(id);
            // change = x − p at the given point. Example: a = 1, p = 2, q = −1, x = 0 give 1·(0 −
            // 2)² − 1 = 3.
            Expression change = Expression2.sum(pointX, Expression2.product(coefficientP, new RationalExpr(-1)));
            Expression2 coFactor = new Expression2(coefficientA.clone(), Expression2.Operator.Multiplication);
            coFactor.addTerm(Expression2.power(change, new Fraction(2)));
            coFactor.reset();
            pointY = Expression2.sum(coFactor, coefficientQ);
            initialExpression = getVertexExpression();
            getCalculationNode(id).addNormalized(new Item(formatter.format(formatter.functionSymbol(), initialExpression),
                    0, 1));
            getCalculationNode(id).addNormalized(
                    new Item(formatter.format(cells.getHints(Parameter.PointX.ordinal()), pointX), 0, 1));
            // applyOperator substitutes pointX for the formatter's variable name, so the third
            // line shows f with the number in place of x.
            initialExpression = initialExpression.applyOperator(formatter.variableName(), pointX);
            getCalculationNode(id).addNormalized(new Item(
                    formatter.format(formatter.getSymbol(pointX).toStrings(), initialExpression), 0, 1));

            getCalculationNode(id).addNormalized(
                    new Item(formatter.format(formatter.getSymbol(pointX).toStrings(), pointY)));
            endUpdate(id);

            // PointYValue has no computation of its own; its single input is PointY, whose value
            // getCellValue returns for both ids.
            id = Parameter.PointYValue.ordinal();
            prepareCalculation(id);
            addInput(id, Parameter.PointY.ordinal());
            endUpdate(id);
        } else if ((formType == QuadraticSolver.FormType.Standard || formType == QuadraticSolver.FormType.FreeForm)
                && coefficientB != null && coefficientC != null) {
            py = Parameter.PointY;
            int id = py.ordinal();
            prepareCalculation(id);
            // Example: a = 1, b = −4, c = 3, x = 0 give 0 + 0 + 3 = 3.
            Expression f1 = Expression2.sum(Expression2.product(coefficientA, Expression2.power(pointX, new Fraction(2))),
                    Expression2.product(coefficientB, pointX));
            pointY = Expression2.sum(f1, coefficientC);
            // Cloned so that the substitution below cannot alter the cached compiledExpression
            // that FreeForm relies on.
            initialExpression = getStandardExpression().clone();
            getCalculationNode(id).addNormalized(new Item(formatter.format(formatter.functionSymbol(), initialExpression),
                    0, 1));
            getCalculationNode(id).addNormalized(
                    new Item(formatter.format(cells.getHints(Parameter.PointX.ordinal()), pointX), 0, 1));
            initialExpression = initialExpression.applyOperator(formatter.variableName(), pointX);
            getCalculationNode(id).addNormalized(new Item(
                    formatter.format(formatter.getSymbol(pointX).toStrings(), initialExpression), 0, 1));

            getCalculationNode(id).addNormalized(
                    new Item(formatter.format(formatter.getSymbol(pointX).toStrings(), pointY)));
            endUpdate(id);

            id = Parameter.PointYValue.ordinal();
            prepareCalculation(id);
            addInput(id, Parameter.PointY.ordinal());
            endUpdate(id);

        } else if (formType == QuadraticSolver.FormType.Factored && root1 != null && root2 != null) {
            py = Parameter.PointY;
            int id = py.ordinal();
            prepareCalculation(id);
            // Example: a = 1, roots 1 and 3, x = 0 give 1·(0 − 1)·(0 − 3) = 3.
            Expression multiplier1 = Expression2.sum(pointX, Expression2.product(root1, new RationalExpr(-1)));
            Expression multiplier2 = Expression2.sum(pointX, Expression2.product(root2, new RationalExpr(-1)));
            pointY = Expression2.product(coefficientA, Expression2.product(multiplier1, multiplier2));
            initialExpression = getFactoredExpression();
            getCalculationNode(id).addNormalized(new Item(formatter.format(formatter.functionSymbol(), initialExpression),
                    0, 1));
            getCalculationNode(id).addNormalized(
                    new Item(formatter.format(cells.getHints(Parameter.PointX.ordinal()), pointX), 0, 1));
            initialExpression = initialExpression.applyOperator(formatter.variableName(), pointX);
            getCalculationNode(id).addNormalized(new Item(
                    formatter.format(formatter.getSymbol(pointX).toStrings(), initialExpression), 0, 1));

            getCalculationNode(id).addNormalized(
                    new Item(formatter.format(formatter.getSymbol(pointX).toStrings(), pointY)));
            endUpdate(id);

            id = Parameter.PointYValue.ordinal();
            prepareCalculation(id);
            addInput(id, Parameter.PointY.ordinal());
            endUpdate(id);
        }
    }

    /**
     * <pre>
     *  iloczyn     c
     *              - -> c / a
     *              a
     * </pre>
     */
    public void computeRootProduct() {
        // Stored in rootProduct for buildSteps and for the sum-of-squares, square-of-difference
        // and reciprocal-squares computations. With a missing input, the previous value stays.
        if (coefficientA != null && coefficientC != null) {
            Expression2 expression = new Expression2(coefficientC.clone(), Expression2.Operator.Division);
            expression.addTerm(coefficientA.clone());
            expression.reset();
            rootProduct = expression;
        }
    }

    /**
     * (x₁ − x₂)² = (x₁ + x₂)² − 4x₁x₂, so it needs computeRootSum and computeRootProduct to have
     * run first.
     */
    public void computeSquareOfDifference() {
        if (rootSum != null && rootProduct != null) {
            Expression expression = Expression2.sum(Expression2.power(rootSum, new Fraction(2)),
                    Expression2.product(rootProduct, new RationalExpr(-4)));
            this.squareOfDifference = expression;
        }
    }

    /**
     * 1/x₁² + 1/x₂² = (s² − 2P) / P², where s is the root sum and P the root product.
     */
    public void computeReciprocalSquaresSum() {
        if (rootSum != null && rootProduct != null) {
            Expression2 expression = new Expression2(
                    Expression2.sum(Expression2.power(rootSum, new Fraction(2)), Expression2.product(rootProduct, new RationalExpr(-2))), Expression2.Operator.Division);
            expression.addTerm(Expression2.power(rootProduct, new Fraction(2)));
            expression.reset();
            this.reciprocalSquaresSum = expression;
        }
    }

    /**
     * Reads rootSum, so computeRootSum must have run first.
     */
    public void computeSquareOfSum() {
        if (rootSum != null) {
            Expression expression = Expression2.power(rootSum, new Fraction(2));
            this.squareOfSum = expression;
        }
    }

    /**
     * 1/x₁ + 1/x₂ = (x₁ + x₂) / (x₁x₂) = (−b/a) / (c/a) = −b/c. Example: b = −4, c = 3 give 4/3.
     */
    public void computeReciprocalSum() {
        if (coefficientB != null && coefficientC != null) {
            Expression2 expression = new Expression2(Expression2.product(coefficientB, new RationalExpr(-1)), Expression2.Operator.Division);
            expression.addTerm(coefficientC.clone());
            expression.reset();
            this.reciprocalSum = expression;
        }
    }

    /**
     * <pre>
     * suma:     -b
     * x₁ + x₂ =  -
     *            a
     * </pre>
     */
    public void computeRootSum() {
        // Example: a = 1, b = −4 give 4. With a missing input the previous rootSum is kept.
        if (coefficientA != null && coefficientB != null) {
            Expression2 rootSum = new Expression2(Expression2.product(coefficientB, new RationalExpr(-1)),
                    Expression2.Operator.Division);
            rootSum.addTerm(coefficientA.clone());
            rootSum.reset();
            this.rootSum = rootSum;
        }
    }

    /**
     * x₁² + x₂² = (x₁ + x₂)² − 2x₁x₂. Example: 16 − 6 = 10.
     */
    public void computeSumOfSquares() {
        if (rootSum != null && rootProduct != null) {
            Expression expression = Expression2.sum(Expression2.power(rootSum, new Fraction(2)),
                    Expression2.product(rootProduct, new RationalExpr(-2)));
            this.sumOfSquares = expression;
        }
    }

    /**
     * Computes a root: {@code x₀ = -b/2a} for Root0, otherwise {@code x₁,₂ = (-b ± Δ^(1/2)) / 2a}.
     *
     * @param parameter the root to compute
     */
    public void computeRootFormula(Parameter parameter) {
        // Unlike computeRootByDiscriminant, this does not look at the sign of Δ. It needs only a,
        // b and Δ.
        if (coefficientA == null || coefficientB == null || discriminant == null)
            return;

        int id = parameter.ordinal();
        prepareCalculation(id);

        if (parameter == Parameter.Root0) {
            // one point
            getCalculationNode(id).addNormalized(new Item(formatter.describe(id)));
            Expression f1 = Expression2.product(coefficientB, new RationalExpr(-1));
            getCalculationNode(id).addNormalized(new Item(formatter.format(id, coefficientA, coefficientB)));
            Expression2 f2 = new Expression2(f1, Expression2.Operator.Division);
            f2.addTerm(Expression2.product(coefficientA, new RationalExpr(2)));
            f2.reset();
            setCellValue(id, f2);
            getCalculationNode(id).addNormalized(new Item(formatter.format(id, f2), 0, 0, TextStyle.NormalBold));
        } else {
            // two points
            getCalculationNode(id).addNormalized(new Item(formatter.describeRoot(id)));
            Expression f1 = Expression2.product(coefficientB, new RationalExpr(-1));
            // When the stored square root is missing, Δ^(1/2) is rebuilt from the discriminant.
            Expression f2 = discriminantSquareRoot;

            if (f2 == null) {
                f2 = Expression2.power(discriminant, new Fraction(1, 2));
            }

            getCalculationNode(id).addNormalized(new Item(formatter.format(id, coefficientA, coefficientB, f2)));

            // Root2 takes the minus sign. Example: a = 1, b = −4, Δ = 4 give Root1 = (4 + 2)/2 = 3
            // and Root2 = (4 − 2)/2 = 1.
            Expression f3 = parameter == Parameter.Root2 ? Expression2.product(f2, new RationalExpr(-1)) : f2;
            Expression2 f4 = new Expression2(Expression2.sum(f1, f3), Expression2.Operator.Division);
            f4.addTerm(Expression2.product(coefficientA, new RationalExpr(2)));
            // This item is formatted before f4.reset() runs and the next one after, so the steps
            // show f4 in both states.
            getCalculationNode(id).addNormalized(new Item(formatter.format(id, f4, null, false)));
            f4.reset();
            setCellValue(id, f4);
            getCalculationNode(id).addNormalized(new Item(formatter.format(id, f4), 0, 0, TextStyle.NormalBold));
        }
        endUpdate(id);
    }

    public void computeRootByDiscriminant(Parameter rootParameter) {
        // Chooses the formula from the stored Δ. isSimple() selects the single root x₀, Root0; any
        // other Δ selects Root1/Root2. A call for the other kind returns before
        // prepareCalculation, leaving that cell's node unchanged.
        if (coefficientA == null || coefficientB == null || discriminant == null)
            return;

        double delta = discriminant.getValue();
        boolean isDiscPositive = discriminant.isSimple();

        if (isDiscPositive && rootParameter != Parameter.Root0) {
            return;
        }

        if (!isDiscPositive && rootParameter == Parameter.Root0) {
            return;
        }

        int id = rootParameter.ordinal();
        prepareCalculation(id);

        // Tested before the double-root case, so a negative Δ always ends with the no-real-roots
        // message as both the node item and the cell text, and no value is stored.
        if (MathUtils.isLess(delta, 0)) {
            String[] message = new String[]{Translator.translate("Brak pierwiastków rzeczywistych")};
            getCalculationNode(id).addNormalized(new Item(message));
            setCellTexts(id, message);
        } else if (isDiscPositive) {
            // one point
            getCalculationNode(id).addNormalized(new Item(formatter.describe(id)));
            Expression f1 = Expression2.product(coefficientB, new RationalExpr(-1));
            getCalculationNode(id).addNormalized(new Item(formatter.format(id, coefficientA, coefficientB)));
            Expression2 f2 = new Expression2(f1, Expression2.Operator.Division);
            f2.addTerm(Expression2.product(coefficientA, new RationalExpr(2)));
            f2.reset();
            // Stored under the Root0 id, which setCellValue writes into root1.
            setCellValue(id, f2);
            getCalculationNode(id).addNormalized(new Item(formatter.format(id, f2), 0, 0, TextStyle.NormalBold));
            // The warning goes on the last item, the bold result line just added.
            if (assumptions != null && !assumptions.isAllReals() && !assumptions.contains(f2)) {
                Item warning = getCalculationNode(id).getItem(getCalculationNode(id).size() - 1);
                warning.setDescription(Translator.translate("Rozwiązanie nie spełnia przyjętych założeń"));
            }
        } else {
            // two points
            getCalculationNode(id).addNormalized(new Item(formatter.describeRoot(id)));
            Expression f1 = Expression2.product(coefficientB, new RationalExpr(-1));

            // Root1 adds the square root and Root2 subtracts it, so with a > 0 Root1 is the larger
            // root.
            Expression f2 = rootParameter == Parameter.Root1 ? discriminantSquareRoot : Expression2
                    .product(discriminantSquareRoot, new RationalExpr(-1));

            // The substitution line always shows the unsigned square root, while f2 carries the
            // sign used in the sum.
            getCalculationNode(id).addNormalized(
                    new Item(formatter.format(id, coefficientA, coefficientB, discriminantSquareRoot)));

            Expression2 f3 = new Expression2(Expression2.sum(f1, f2), Expression2.Operator.Division);
            f3.addTerm(Expression2.product(coefficientA, new RationalExpr(2)));
            getCalculationNode(id).addNormalized(new Item(formatter.format(id, f3, null, false)));
            f3.reset();
            setCellValue(id, f3);
            getCalculationNode(id).addNormalized(new Item(formatter.format(id, f3), 0, 0, TextStyle.NormalBold));
            if (assumptions != null && !assumptions.isAllReals() && !assumptions.contains(f3)) {
                Item warning = getCalculationNode(id).getItem(getCalculationNode(id).size() - 1);
                warning.setDescription(Translator.translate("Rozwiązanie nie spełnia przyjętych założeń"));
            }
        }
        endUpdate(id);
    }

    public String[] buildFormula(FormType type) {
        // FreeForm shows the formula as entered, or an empty right-hand side before one exists.
        if (type == QuadraticSolver.FormType.FreeForm) {
            if (freeForm != null)
                return formatter.format(formatter.functionSymbol(), freeForm);
            return formatter.formatPair(formatter.functionSymbol(), new String[]{});
        }
        Expression a;
        // A missing coefficient is drawn as a named placeholder whose aliases come from that
        // cell's lines, so the formula can be shown before any value is entered.
        if (this.coefficientA == null) {
            Variable variableA = new Variable("A");
            a = variableA;
            variableA.setAliases(cells.getLines(Parameter.CoefficientA.ordinal()));
        } else {
            a = this.coefficientA.clone();
        }

        Variable x = new Variable(formatter.variableName());
        x.setAliases(formatter.variableAlias());
        Expression function = null;

        if (type == QuadraticSolver.FormType.Standard || type == QuadraticSolver.FormType.VietasFormulas) {
            Expression2 f1 = new Expression2(a, Expression2.Operator.Multiplication);
            Expression f2 = Expression2.power(x, new Fraction(2));
            f1.addTerm(f2);
            f1.normalizeAll();
            Expression b;
            if (this.coefficientB == null) {
                Variable variableB = new Variable("B");
                b = variableB;
                variableB.setAliases(cells.getLines(Parameter.CoefficientB.ordinal()));
            } else {
                b = this.coefficientB.clone();
            }
            Expression2 f3 = new Expression2(b, Expression2.Operator.Multiplication);
            f3.addTerm(x.clone());
            f3.normalizeAll();
            Expression c;
            if (this.coefficientC == null) {
                Variable variableC = new Variable("C");
                c = variableC;
                variableC.setAliases(cells.getLines(Parameter.CoefficientC.ordinal()));
            } else {
                c = this.coefficientC.clone();
            }
            Expression2 f4 = new Expression2(f1, Expression2.Operator.Addition);
            f4.addTerm(f3);
            f4.addTerm(c);
            f4.normalizeAll();
            function = f4;
        } else if (type == QuadraticSolver.FormType.Vertex) {
            Expression p;
            if (this.coefficientP == null) {
                Variable variableP = new Variable("p");
                p = variableP;
                variableP.setAliases(cells.getLines(Parameter.CoefficientP.ordinal()));
            } else {
                p = this.coefficientP.clone();
            }
            Expression2 f1 = new Expression2(a, Expression2.Operator.Multiplication);
            Expression f5;
            // When p.isSimple(), the square is written as x² alone. Otherwise it is (x − p)².
            if (p.isSimple()) {
                f5 = x.clone();
                f5.setFraction(new Fraction(2));
            } else {
                Expression2 f2 = new Expression2(x, Expression2.Operator.Addition);
                f2.addTerm(Expression2.negate(p));
                f2.normalizeAll();
                f2.setFraction(new Fraction(2));
                f5 = f2;
            }
            f1.addTerm(f5);
            f1.normalizeAll();
            Expression q;
            // The placeholder for q carries the CoefficientQ cell's lines as aliases.
            if (this.coefficientQ == null) {
                Variable variableQ = new Variable("C");
                q = variableQ;
                variableQ.setAliases(cells.getLines(Parameter.CoefficientQ.ordinal()));
            } else {
                q = this.coefficientQ.clone();
            }
            Expression2 f7 = new Expression2(f1, Expression2.Operator.Addition);
            f7.addTerm(q);
            f7.normalizeAll();
            function = f7;
        } else if (type == QuadraticSolver.FormType.Factored) {
            Expression x1;
            if (this.root1 == null) {
                Variable variableX1 = new Variable("x₁");
                x1 = variableX1;
                variableX1.setAliases(cells.getLines(Parameter.Root1.ordinal()));
            } else {
                x1 = this.root1.clone();
            }
            Expression2 f1 = new Expression2(x, Expression2.Operator.Addition);
            f1.addTerm(Expression2.negate(x1));
            f1.normalizeAll();
            Expression x2;
            if (this.root2 == null) {
                Variable variableX2 = new Variable("x₂");
                x2 = variableX2;
                variableX2.setAliases(cells.getLines(Parameter.Root2.ordinal()));
            } else {
                x2 = this.root2.clone();
            }
            Expression2 f2 = new Expression2(x, Expression2.Operator.Addition);
            f2.addTerm(Expression2.negate(x2));
            f2.normalizeAll();
            Expression2 f8 = new Expression2(a, Expression2.Operator.Multiplication);
            f8.addTerm(f1);
            f8.addTerm(f2);
            f8.normalizeAll();
            function = f8;
        }
        return formatter.format(formatter.functionSymbol(), function);
    }

    @Override
    protected void onChanged() {
        // Known ids are the entered ones (activeIds) plus the ones already derived (pendingIds).
        // Copies are used so the loop can grow the list without altering activeIds.
        recalculateAll();
        ArrayList list = (ArrayList) activeIds.clone();
        list.addAll((ArrayList) pendingIds.clone());
        boolean changed;
        // repeat until no further value can be derived from the known ones
        do {
            changed = false;
            // Trace for Standard with a, b, c entered. Pass 1 derives Δ and p. Pass 2 derives √Δ
            // and q. Pass 3 marks Root1, Root2 and Root0. Pass 4 finds nothing new and ends the
            // loop. Each id can be derived only once, because tryCompute skips ids already in the
            // list.
            if (tryCompute(Parameter.CoefficientA, list)) {
                pendingIds.add(Parameter.CoefficientA.ordinal());
                changed = true;
            }
            if (tryCompute(Parameter.CoefficientB, list)) {
                pendingIds.add(Parameter.CoefficientB.ordinal());
                changed = true;
            }
            if (tryCompute(Parameter.CoefficientC, list)) {
                pendingIds.add(Parameter.CoefficientC.ordinal());
                changed = true;
            }
            if (tryCompute(Parameter.Discriminant, list)) {
                pendingIds.add(Parameter.Discriminant.ordinal());
                changed = true;
            }
            if (tryCompute(Parameter.DiscriminantSquareRoot, list)) {
                pendingIds.add(Parameter.DiscriminantSquareRoot.ordinal());
                changed = true;
            }
            if (tryCompute(Parameter.Root1, list)) {
                pendingIds.add(Parameter.Root1.ordinal());
                changed = true;
            }
            if (tryCompute(Parameter.Root2, list)) {
                pendingIds.add(Parameter.Root2.ordinal());
                changed = true;
            }
            if (tryCompute(Parameter.Root0, list)) {
                pendingIds.add(Parameter.Root0.ordinal());
                changed = true;
            }
            if (tryCompute(Parameter.CoefficientP, list)) {
                pendingIds.add(Parameter.CoefficientP.ordinal());
                changed = true;
            }
            if (tryCompute(Parameter.CoefficientQ, list)) {
                pendingIds.add(Parameter.CoefficientQ.ordinal());
                changed = true;
            }
            if (tryCompute(Parameter.PointX, list)) {
                pendingIds.add(Parameter.PointX.ordinal());
                changed = true;
            }
            if (tryCompute(Parameter.PointY, list)) {
                pendingIds.add(Parameter.PointY.ordinal());
                pendingIds.add(Parameter.PointYValue.ordinal());
                changed = true;
            }
            // New ids join the list only here, at the end of a pass, so a value derived in one
            // pass can feed other computations only in the next pass.
            list.addAll((ArrayList) pendingIds.clone());
        } while (changed);
        // Steps are rebuilt only when the form's required inputs are entered. That also keeps
        // buildSteps from reading a null coefficientA.
        if (isEnabled()) {
            buildSteps();
        }
    }

    private boolean tryCompute(Parameter parameter, ArrayList<Integer> list) {
        // Returns false for ids already known. That stops the loop in onChanged and keeps an
        // entered value from being overwritten.
        if (list.contains(parameter.ordinal())) {
            return false;
        }
        switch (parameter) {
        case CoefficientA:
            if (list.contains(Parameter.FreeForm.ordinal())) {
                parseFreeForm();
                return true;
            }
            break;
        case CoefficientB:
            // Vertex form: computeFromVertex sets both b and c. The CoefficientC case below only
            // reports c as derived, so it depends on this case running first in the same pass.
            if (list.contains(Parameter.CoefficientA.ordinal()) && list.contains(Parameter.CoefficientP.ordinal())
                    && list.contains(Parameter.CoefficientQ.ordinal())) {
                computeFromVertex();
                return true;
            }
            if (list.contains(Parameter.CoefficientA.ordinal()) && list.contains(Parameter.Root1.ordinal())
                    && list.contains(Parameter.Root2.ordinal())) {
                // Factored form: computeVietaCoefficients sets both b and c.
                computeVietaCoefficients();
                return true;
            }
            if (list.contains(Parameter.FreeForm.ordinal())) {
                // parseFreeForm, run for CoefficientA, already set b and c, so this case only
                // marks them derived.
                return true;
            }
            break;
        case CoefficientC:
            if (list.contains(Parameter.CoefficientA.ordinal()) && list.contains(Parameter.CoefficientP.ordinal())
                    && list.contains(Parameter.CoefficientQ.ordinal())) {
                return true;
            }
            if (list.contains(Parameter.CoefficientA.ordinal()) && list.contains(Parameter.Root1.ordinal())
                    && list.contains(Parameter.Root2.ordinal())) {
                return true;
            }
            if (list.contains(Parameter.FreeForm.ordinal())) {
                return true;
            }
            break;
        case CoefficientP:
            if (list.contains(Parameter.CoefficientA.ordinal()) && list.contains(Parameter.CoefficientB.ordinal())) {
                computeCoefficientP();
                return true;
            }
            break;
        case CoefficientQ:
            if (list.contains(Parameter.CoefficientA.ordinal()) && list.contains(Parameter.Discriminant.ordinal())) {
                computeCoefficientQ();
                return true;
            }
            break;
        case Discriminant:
            if (list.contains(Parameter.CoefficientA.ordinal()) && list.contains(Parameter.CoefficientB.ordinal())
                    && list.contains(Parameter.CoefficientC.ordinal())) {
                computeDiscriminant();
                return true;
            }
            break;
        case DiscriminantSquareRoot:
            if (list.contains(Parameter.Discriminant.ordinal())) {
                computeDiscriminantSquareRoot();
                return true;
            }
            break;
        // Only the Vertex, Factored, Standard and FreeForm forms derive PointY here. Each needs PointX plus
        // the inputs its own form of f uses.
        case PointY:
            if (formType == FormType.Vertex && list.contains(Parameter.CoefficientA.ordinal())
                    && list.contains(Parameter.CoefficientP.ordinal()) && list.contains(Parameter.CoefficientQ.ordinal())
                    && list.contains(Parameter.PointX.ordinal())) {
                computePointY();
                return true;
            }
            if (formType == FormType.Factored && list.contains(Parameter.CoefficientA.ordinal())
                    && list.contains(Parameter.Root1.ordinal()) && list.contains(Parameter.Root2.ordinal())
                    && list.contains(Parameter.PointX.ordinal())) {
                computePointY();
                return true;
            }
            if ((formType == FormType.Standard || formType == FormType.FreeForm)
                    && list.contains(Parameter.CoefficientA.ordinal())
                    && list.contains(Parameter.CoefficientB.ordinal()) && list.contains(Parameter.CoefficientC.ordinal())
                    && list.contains(Parameter.PointX.ordinal())) {
                computePointY();
                return true;
            }
            break;
        case Root1:
            // Each root id is marked derived whenever a, b and √Δ are known, even when
            // computeRootByDiscriminant returns early because Δ calls for the other kind of root.
            if (list.contains(Parameter.CoefficientA.ordinal()) && list.contains(Parameter.CoefficientB.ordinal())
                    && list.contains(Parameter.DiscriminantSquareRoot.ordinal())) {
                computeRootByDiscriminant(parameter);
                return true;
            }
            break;
        case Root0:
            if (list.contains(Parameter.CoefficientA.ordinal()) && list.contains(Parameter.CoefficientB.ordinal())
                    && list.contains(Parameter.DiscriminantSquareRoot.ordinal())) {
                computeRootByDiscriminant(parameter);
                return true;
            }
            break;
        case Root2:
            if (list.contains(Parameter.CoefficientA.ordinal()) && list.contains(Parameter.CoefficientB.ordinal())
                    && list.contains(Parameter.DiscriminantSquareRoot.ordinal())) {
                computeRootByDiscriminant(parameter);
                return true;
            }
            break;
        default:
            // PointX, PointYValue, FreeForm and VertexPoint are never derived here.
            return false;
        }
        return false;
    }

    @Override
    public boolean isEnabled() {
        // && binds tighter than ||, so each line group is one form together with the inputs it
        // needs. Standard and VietasFormulas need a, b, c; Vertex needs a, p, q; Factored needs a,
        // x₁, x₂; FreeForm needs the formula.
        return (formType == QuadraticSolver.FormType.Standard || formType == QuadraticSolver.FormType.VietasFormulas)
                && activeIds.contains(Parameter.CoefficientA.ordinal())
                && activeIds.contains(Parameter.CoefficientB.ordinal())
                && activeIds.contains(Parameter.CoefficientC.ordinal())
                || formType == QuadraticSolver.FormType.Vertex && activeIds.contains(Parameter.CoefficientA.ordinal())
                && activeIds.contains(Parameter.CoefficientP.ordinal())
                && activeIds.contains(Parameter.CoefficientQ.ordinal())
                || formType == QuadraticSolver.FormType.Factored
                && activeIds.contains(Parameter.CoefficientA.ordinal())
                && activeIds.contains(Parameter.Root1.ordinal()) && activeIds.contains(Parameter.Root2.ordinal())
                || formType == QuadraticSolver.FormType.FreeForm
                && activeIds.contains(Parameter.FreeForm.ordinal());
    }

    @Override
    protected boolean isDefined(Expression result) {
        // Any non-null expression counts as defined, so only a cleared cell skips validation.
        return result != null;
    }

    @Override
    public Report validateCell(int id, Expression expression) {
        Parameter parameter = Parameter.values()[id];
        // A null value skips the checks and still goes to the setter, which clears the field and
        // reports the change.
        if (isDefined(expression)) {
            recalculateCell(id);
            Report report = evaluateCell(id, expression);
            // A failing report returns before the setter runs, so a rejected value never reaches
            // the fields.
            if (report.hasError()) {
                return report;
            }
        }

        switch (parameter) {
        case CoefficientA:
            setCoefficientA(expression);
            break;

        case CoefficientB:
            setCoefficientB(expression);
            break;

        case CoefficientC:
            setCoefficientC(expression);
            break;

        case CoefficientP:
            setCoefficientP(expression);
            break;

        case CoefficientQ:
            setCoefficientQ(expression);
            break;

        case Discriminant:
            setDiscriminant(expression);
            break;

        case DiscriminantSquareRoot:
            setDiscriminantSquareRoot(expression);
            break;

        case PointX:
            setPointX(expression);
            break;

        case PointY:
            setPointY(expression);
            break;

        case Root1:
            setRoot1(expression);
            break;

        case Root2:
            setRoot2(expression);
            break;

        case FreeForm:
            setFreeForm(expression);
            break;

        default:
            break;
        }
        // Null signals a value that was accepted and applied.
        return null;
    }

    public void setFreeForm(Expression freeForm) {
        Expression previous = this.freeForm;
        this.freeForm = freeForm;
        notifyChange(Parameter.FreeForm.ordinal(), this.freeForm, previous);
    }

    public void setPointX(Expression pointX) {
        Expression previous = this.pointX;
        this.pointX = pointX;
        notifyChange(Parameter.PointX.ordinal(), this.pointX, previous);
    }

    public void setPointY(Expression pointY) {
        Expression previous = this.pointY;
        this.pointY = pointY;
        notifyChange(Parameter.PointY.ordinal(), this.pointY, previous);
    }

    public void setRoot1(Expression expression) {
        Expression previous = this.root1;
        this.root1 = expression;
        notifyChange(Parameter.Root1.ordinal(), this.root1, previous);
    }

    public void setRoot2(Expression expression) {
        Expression previous = this.root2;
        this.root2 = expression;
        notifyChange(Parameter.Root2.ordinal(), this.root2, previous);
    }

    @Override
    public void resetCaches() {
        // Clears every value derived in onChanged, and its cell text when the cell has data,
        // before the base class resets its own caches. A pending Root0 leaves root1 alone while
        // Root1 is active, as setCellValue shows.
        for (Integer cachedParameterId : pendingIds) {
            int id = cachedParameterId;
            setCellValue(id, null);
            if (getCellData(id) != null) {
                setCellTexts(id, (String[]) null);
            }
        }
        super.resetCaches();
    }

    @Override
    public Expression getCellValue(int id) {
        // PointYValue reads the same pointY as PointY. Root0 and VertexPoint return null even
        // though root1 may hold x₀.
        Parameter parameter = Parameter.values()[id];
        switch (parameter) {
            case CoefficientA:
                return getCoefficientA();
            case CoefficientB:
                return getCoefficientB();
            case CoefficientC:
                return getCoefficientC();
            case CoefficientP:
                return getCoefficientP();
            case CoefficientQ:
                return getCoefficientQ();
            case Discriminant:
                return getDiscriminant();
            case DiscriminantSquareRoot:
                return getDiscriminantSquareRoot();
            case PointX:
                return getPointX();
            case PointY:
            case PointYValue:
                return getPointY();
            case Root1:
                return getRoot1();
            case Root2:
                return getRoot2();
            case FreeForm:
                return getFreeForm();
            default:
                return null;
        }
    }

    /**
     * VietasFormulas takes a, b and c like Standard, per isEnabled, but shows root relations
     * instead of the discriminant and vertex steps.
     */
    public enum FormType {
        Standard, // ax^2+bx+c
        Vertex, // a(x-p)^2+q
        Factored, // a(x-x₁)(x-x₂)
        VietasFormulas,
        FreeForm
    }

    @Override
    public ArrayList<ItemGroup> getExtraNodes() {
        ArrayList<ItemGroup> nodes = new ArrayList<>();
        ItemGroup personal = new ItemGroup();
        personal.setName(Translator.translate("Postać ogólna"));
        personal.addItem(new Item(formatter.generalFormula()));
        nodes.add(personal);

        ItemGroup vertexFormat = new ItemGroup();
        vertexFormat.setName(Translator.translate("Postać kanoniczna"));
        vertexFormat.addItem(new Item(formatter.canonicalFormula()));
        nodes.add(vertexFormat);

        ItemGroup factoredFormat = new ItemGroup();
        factoredFormat.setName(Translator.translate("Postać iloczynowa"));
        factoredFormat.addItem(new Item(formatter.factoredFormula()));
        nodes.add(factoredFormat);

        ItemGroup discFormat = new ItemGroup();
        discFormat.setName(Translator.translate("Wyróżnik trójmianu kwadratowego"));
        discFormat.addItem(new Item(formatter.discriminantFormula()));
        nodes.add(discFormat);

        ItemGroup discInfo = new ItemGroup();
        discInfo.setName(Translator.translate("Pierwiastki"));
        discInfo.addItem(new Item(formatter.format(Parameter.Discriminant.ordinal(), "0", Relation.GreaterThan)));
        discInfo.addItem(new Item(formatter.describeRoot(Parameter.Root1.ordinal())));
        discInfo.addItem(new Item(formatter.describeRoot(Parameter.Root2.ordinal()), 1));
        discInfo.addItem(new Item(formatter.format(Parameter.Discriminant.ordinal(), new String[]{"0"})));
        discInfo.addItem(new Item(formatter.describe(Parameter.Root0.ordinal()), 1));
        discInfo.addItem(new Item(formatter.format(Parameter.Discriminant.ordinal(), "0", Relation.LessThan)));
        discInfo.addItem(new Item(new String[]{Translator.translate("Brak pierwiastków rzeczywistych")}));
        nodes.add(discInfo);

        ItemGroup vertexPoint = new ItemGroup();
        vertexPoint.setName(Translator.translate("Wierzchołek"));
        vertexPoint.addItem(new Item(formatter.vertexFormula(), 1));
        vertexPoint.addItem(new Item(formatter.describe(Parameter.CoefficientP.ordinal())));
        vertexPoint.addItem(new Item(formatter.vertexYFormula()));
        nodes.add(vertexPoint);

        ItemGroup formulas = new ItemGroup();
        formulas.setName(Translator.translate("Wzory Viete'a"));
        formulas.addItem(new Item(formatter.sumOfRoots()));
        formulas.addItem(new Item(formatter.productOfRoots()));
        nodes.add(formulas);

        return nodes;
    }

    @Override
    public String[] getExtraTexts() {
        // The current form's formula, with placeholders for values not yet entered.
        return buildFormula(formType);
    }


    /**
     * Vieta results, each filled by its compute… method during buildSteps and read back there for
     * display. rootSum and rootProduct also feed the other four.
     */
    private Expression sumOfSquares, squareOfSum, squareOfDifference, reciprocalSquaresSum, rootSum, rootProduct, reciprocalSum;
}
