/*
 * Models one equation or inequality in a single variable and turns it into two display groups, the
 * result first and the calculations second. buildSolutionSteps needs both sides set. It copies the
 * comparison into the relation that formatting and solution sets read, then clones both sides. A
 * side that fails the allowed-powers check for powers 1 and 2 marks the step failed. Otherwise
 * second-degree cases are solved here and all other cases go to EquationSolver. A solved set is
 * stored in the constraint field, which getHintLines formats ahead of any simplifiable initial
 * expression.
 */
package app.circle;

import app.core.Cell;
import app.core.DataSource;
import app.core.Relation;
import app.core.expr.DimensionKey;
import app.core.expr.Expression;
import app.core.expr.Expression2;
import app.core.expr.Fraction;
import app.core.expr.Interval;
import app.core.expr.Item;
import app.core.expr.ItemGroup;
import app.core.expr.MathUtils;
import app.core.expr.RationalExpr;
import app.core.expr.RealSet;
import app.core.expr.Variable;
import app.i18n.Translator;
import app.numberline.NumberLineData;

import java.util.ArrayList;

/**
 * Klasa SolverStep reprezentuje pojedynczy krok w procesie rozwiązywania równania.
 */
public class SolverStep {
  private Expression initialExpr;
  private Expression leftExpr, rightExpr;

    /**
     * Working copies of the two sides, set by buildSolutionSteps; addExecutionStep reads them and
     * resets them in place.
     */
    private Expression result;
    private Expression rightResult;

    private Relation relation;

    /**
     * Relation given at construction; buildSolutionSteps copies it into relation, and reset clears
     * relation but leaves this field.
     */
    private Relation comparison;

    /**
     * Solution set or hint set; when non-null it takes precedence in getHintLines and makes
     * hasConstraint true even if it is empty.
     */
    private RealSet constraint;
    private RealSet solutionPart;
    /**
     * Set to true only by buildSolutionSteps and solveQuadratic; reset does not clear it.
     */
    private boolean failed = false;


    private Cell variables;

  private ExpressionFormatter formatter;


  public SolverStep(Expression left, Expression right, Relation comparison) {
    leftExpr = left;
    rightExpr = right;
    this.comparison = comparison;
    initFormatter();
  }

  /**
   * Leaves both sides null; buildSolutionSteps clones them, so setLeftExpr and setRightExpr must
   * be called before it.
   */
  public SolverStep (Relation comparison) {
    this (null, null, comparison);
  }
  /**
   * Each step gets its own formatter and a default variable cell whose raw text is x; setVariables
   * can replace or null it, and the getters fall back to x when it is null.
   */
  private void initFormatter() {
    formatter = new ExpressionFormatter ();
    variables = new Cell();
    variables.setRawTexts(new String [] { "x" });
  }

  public void setVariables(Cell variables) {
    this.variables = variables;
  }

  public void setRelation(Relation relation) {
    this.relation = relation;
  }

  public void setComparison(Relation comparison) {
    this.comparison = comparison;
  }

  public ExpressionFormatter getFormatter() {
    return formatter;
  }

  public void setInitialExpr(Expression initialExpr) {
    this.initialExpr = initialExpr;
  }

  /**
   * Clears only the initial expression, relation and constraint; sides, results, solution part and
   * the failed flag remain, and relation is set again from comparison on the next
   * buildSolutionSteps.
   */
  public void reset() {
    initialExpr = null;
    relation = null;
    constraint = null;
  }

  public void setResult(Expression result) {
    this.result = result;
  }
  public void setRightResult(Expression result) {
      this.rightResult = result;
  }

  public RealSet getSolutionPart() {
    return solutionPart;
  }

  public RealSet getConstraint() {
    return constraint;
  }
  public void setConstraint(RealSet constraint) {
    this.constraint = constraint;
  }

  public void setSolutionPart(RealSet solutionPart) {
    this.solutionPart = solutionPart;
  }

  /**
   * Key passed to the dimension check: k normally, k2 when the first formatted variable text is
   * itself k, so the two do not collide for a variable shown as k.
   */
  public String getVariableKey() {
    return getVariables() != null && getVariables().getFormattedTexts () [0].equals ("k") ? "k2" : "k";
  }

  public Cell getVariables() {
    return variables;
  }

  public Relation getRelation() {
    return relation;
  }

  public Expression getLeftExpr() {
    return leftExpr;
  }

  public Expression getRightExpr() {
    return rightExpr;
  }

  public Relation getComparison() {
    return comparison;
  }
  public Expression getInitialExpr() {
    return initialExpr;
  }

  public Expression getResult() {
      return result;
  }
  public Expression getRightResult() {
      return rightResult;
  }
  public boolean hasConstraint() {
    return constraint != null;
  }

    /**
     * By operator precedence this reads as (non-null and non-empty constraint) or a simplifiable
     * initial expression.
     */
    public boolean isIncomplete() {
    return constraint != null && !constraint.isEmpty () ||  hasSimplifiableExpr();
  }

  public boolean isFailed() {
    return failed;
  }

  /**
   * Constraint first, then a relation with the variable names on the left and the initial
   * expression on the right; null when neither applies, which buildSolutionSteps checks before
   * adding a hint item.
   */
  public String[] getHintLines() {
    if (constraint != null)
      return constraint.toStringArray(getVariables () != null ? getVariables().getFormattedTexts() : new String [] { "x" });

    if (hasSimplifiableExpr()) {
      return formatter.formatStrings(getVariables () != null ? getVariables().getFormattedTexts() : new String [] { "x" }, initialExpr.toStrings(), getRelation());
    }
    return null;
  }

  /**
   * Returns the source of the first item that carries one, such as the number line chart
   * solveQuadratic adds for inequalities, or null if no item has a source.
   */
  public DataSource findFirstResult(ItemGroup groupWithResult) {
    for (Item item : groupWithResult.getItems())
      if (item.getSource() != null)
        return item.getSource();

    return null;
  }

  /**
   * Each group gets one message and null groups are skipped; the first argument receives the
   * longer case-specific message.
   */
  protected void addFailureMessages(ItemGroup items, ItemGroup calcItems) {

    if (items != null) {
      Item failureMessages = new Item(new String[]{
              Translator.translate("Dla tego przypadku nie udało się rozwiązać")
      });

      items.addNormalized(failureMessages);
    }

    if (calcItems != null) {
      Item failureCalcMessages = new Item(new String[]{
              Translator.translate("Nie udało się rozwiązać")
      });

      calcItems.addNormalized(failureCalcMessages);
    }
  }

  /**
   * Builds k·variable + b. Example: k=3, b=-2 gives 3·x + (-2); k≈1 with no b gives a clone of x;
   * no k with b=5 gives a clone of 5; both null gives the rational 0.
   */
  protected Expression buildCombinedExpr(Expression factorK, Expression factorB, Expression variable)
  {
    Expression result = null;

    if (factorK != null) {
      if (MathUtils.isApproxEqual(factorK.getValue(), 1))
        result = variable.clone();
      else {
        Expression2 mul = new Expression2(factorK.clone(), Expression2.Operator.Multiplication);
        mul.addTerm(variable.clone());
        result = mul;
      }
    }

    if (factorB != null) {
      if (result == null)
        result = factorB.clone();
      else {
        Expression2 mul = new Expression2(result, Expression2.Operator.Addition);
        mul.addTerm(factorB);
        result = mul;
      }
    }

    if (result == null)
      result = new RationalExpr(0);

    return result;
  }

  /**
   * Swaps the direction of the four ordering relations; Equal and any other relation come back
   * unchanged.
   */
  protected Relation invertRelation(Relation relation) {
    switch (relation) {
      case LessThan: return Relation.GreaterThan;
      case LessThanOrEqual: return Relation.GreaterThanOrEqual;
      case GreaterThan: return Relation.LessThan;
      case GreaterThanOrEqual: return Relation.LessThanOrEqual;
      default: return relation;
    }
  }

  public void setLeftExpr(Expression expr) {
    leftExpr = expr;
  }

  public void setRightExpr(Expression expr) {
    rightExpr = expr;
  }

  /**
   * Only the first call has an effect; while a constraint exists, further terms are ignored. With
   * no terms the result is an empty set that still counts for hasConstraint.
   */
  public void addConstraintTerms(Expression... constraintTerms) {
    if (constraint == null) {
      constraint = new RealSet();

      for (Expression term : constraintTerms)
        constraint.getElements().add(term);

    }
  }

  /**
   * True when there is an initial expression whose value does not overflow, or which is solvable
   * for the variable key even though it does.
   */
  public boolean hasSimplifiableExpr () {
    return  initialExpr != null &&
            (!MathUtils.isOverflow(initialExpr.getValue()) ||
                    DimensionKey.isSolvableFor(initialExpr, getVariableKey()));
  }

  public void runSteps(ItemGroup groupWithResult, ItemGroup calcItems) {
EquationSolver solver = new EquationSolver ();
solver.solve(this, groupWithResult, calcItems);
  }

  public ArrayList<ItemGroup> buildSolutionSteps() {
    ItemGroup calcItems = new ItemGroup(true);
    calcItems.setName(Translator.translate("Obliczenia"));

    ItemGroup groupWithResult = new ItemGroup (true);
    groupWithResult.setName(Translator.translate("Rozwiązanie"));

    // Both variables take the raw name of the first cell text; the second also takes Fraction(2),
    // and solveQuadratic reads its coefficient as the a·x² term.
    Variable xVar = new Variable(getVariables() != null ? getVariables().getRawTexts () [0] : "x",
            getVariables() != null ? getVariables().getFormattedTexts () : new String [] { "x" });

    Variable half = new Variable(getVariables() != null ? getVariables().getRawTexts () [0] : "x",
            getVariables() != null ? getVariables().getFormattedTexts () : new String [] { "x" }, new Fraction(2));

    // Formatting, solveQuadratic and solutionSet all read relation, so it must be set from
    // comparison before any of them run.
    relation = comparison;
    // This local shadows the constraint field, which is read further down through this.constraint.
    // Working on clones keeps leftExpr and rightExpr apart from later resets of the results.
    Expression constraint = getLeftExpr().clone();
    Expression constraintRight = getRightExpr().clone();

    setResult(constraint);
    setRightResult(constraintRight);

      // If either side fails the check, the step is marked failed, the unsolved relation is shown,
      // and no solver is run.
      if (!isEquivalentToValue(constraint, xVar.getName())
              ||
              !isEquivalentToValue(constraintRight, xVar.getName())) {
          failed = true;
          calcItems.addNormalized(new Item(formatter.formatStrings(
                  constraint.toStrings(),
                  constraintRight.toStrings(),
                  getRelation())
          ));
          addFailureMessages(calcItems, groupWithResult);
      }
          else if (!solveQuadratic(constraint, constraintRight, xVar, half, calcItems, groupWithResult)) {
            // Reached only when solveQuadratic found no x² term; a true return, solved or failed,
            // ends the work there.
            EquationSolver solver = new EquationSolver ();
            solver.solve(this, calcItems, groupWithResult);
          }

    ArrayList<ItemGroup> result = new ArrayList<ItemGroup>();

    // A solver may leave the result group empty; the hint lines, if any, then stand in as the
    // result.
    if (groupWithResult.size() == 0 && (this.constraint != null || hasSimplifiableExpr ())) {
        String[] hintLines = getHintLines();

        if (hintLines != null)
            groupWithResult.addNormalized(new Item(hintLines));
    }

    // The result group is index 0 and the calculations are index 1.
    result.add(groupWithResult);


    result.add(calcItems);
    return result;
  }



  /**
   * Solves a second-degree equation or inequality: every term goes to the left, a·x² + b·x + c
   * relation 0 is worked out through the discriminant of a·x² + b·x + c = 0, and the solution set
   * follows from the roots and the sign of a. Returns false, doing nothing, when there is no x²
   * term.
   */
  private boolean solveQuadratic(Expression left, Expression right, Variable x, Variable square,
          ItemGroup calcItems, ItemGroup groupWithResult) {
    // Moves every term to the left as left + (−right). For x² = 5x − 6 the coefficients are a = 1,
    // b = −5 and c = 6.
    Expression2 difference = new Expression2(left.clone(), Expression2.Operator.Addition);
    difference.addTerm(Expression2.negate(right));
    difference.reset();
    // A missing or near-zero a means there is no second-degree term, so the caller falls back to
    // the general solver.
    Expression a = Expression2.coefficientOf(difference, square, false);
    if (a == null || MathUtils.isApproxEqual(a.getValue(), 0))
      return false;
    // A missing b or c becomes the rational 0 below, so x² − 4 gets b = 0.
    Expression b = Expression2.coefficientOf(difference, x, false);
    Expression c = Expression2.withoutVariable(difference, x.getName(), false);
    // An equation already in the form f(x) = 0 shows only the zero row below.
    if (getRelation() != Relation.Equal || !right.isSimple())
      calcItems.addNormalized(new Item(formatter.formatStrings(difference.toStrings(), new String[] { "0" }, getRelation()),
              Translator.translate("Przeniesienie wyrazów na lewą stronę")));

    QuadraticSolver solver = new QuadraticSolver(QuadraticSolver.FormType.Standard);
    solver.getFormatter().setCoefficientText(x.toStrings());
    solver.setCoefficientA(a);
    solver.setCoefficientB(b == null ? new RationalExpr(0) : b);
    solver.setCoefficientC(c == null ? new RationalExpr(0) : c);
    calcItems.addNormalized(solver.getZeroRow());
    calcItems.addGroupUpTo(solver.getCalculationNode(Parameter.Discriminant.ordinal()), 0);
    // A Δ that holds the parameter has no sign here to take the roots by.
    if (Expression2.hasVariable(solver.getDiscriminant())) {
      failed = true;
      addFailureMessages(calcItems, groupWithResult);
      return true;
    }
    ArrayList<Expression> roots = new ArrayList<Expression>();
    // Δ < 0 shows only the Root1 node and leaves roots empty; Δ > 0 stores both roots in ascending
    // order, which solutionSet relies on for its lower and upper bounds.
    if (solver.isDiscriminantNegative()) {
      calcItems.addGroupUpTo(solver.getCalculationNode(Parameter.Root1.ordinal()), 0);
    } else {
      calcItems.addGroupUpTo(solver.getCalculationNode(Parameter.DiscriminantSquareRoot.ordinal()), 0);
      // Δ = 0: the single double root x0, kept in Root1's value.
      if (solver.isDiscriminantZero()) {
        calcItems.addGroupUpTo(solver.getCalculationNode(Parameter.Root0.ordinal()), 0);
        roots.add(solver.getRoot1());
      } else {
        calcItems.addGroupUpTo(solver.getCalculationNode(Parameter.Root1.ordinal()), 0);
        calcItems.addGroupUpTo(solver.getCalculationNode(Parameter.Root2.ordinal()), 0);
        boolean ascending = MathUtils.isLess(solver.getRoot1().getValue(), solver.getRoot2().getValue());
        roots.add(ascending ? solver.getRoot1() : solver.getRoot2());
        roots.add(ascending ? solver.getRoot2() : solver.getRoot1());
      }
    }
    // The sign of a is decided by value. Storing the set makes getHintLines format it, so the same
    // lines go to both groups.
    setConstraint(solutionSet(roots, MathUtils.isGreater(a.getValue(), 0), getRelation()));
    String[] result = getHintLines();
    calcItems.addNormalized(new Item(result));
    // An inequality's result comes with its sign chart (findFirstResult reads it there): the
    // roots on the number line, the parabola opened by a's sign.
    if (getRelation() != Relation.Equal) {
      String chart = Translator.translate("Szkic wykresu");
      groupWithResult.addNormalized(new Item(new NumberLineData(chart, roots.isEmpty() ? null : roots.get(0),
              roots.size() < 2 ? null : roots.get(1), a, getRelation()), chart, null));
    }
    groupWithResult.addNormalized(new Item(result));
    return true;
  }

  /**
   * The x where a·x² + b·x + c relation 0, from the ascending roots: the roots themselves for an
   * equation; otherwise the sign of a decides whether the trinomial takes the wanted sign
   * outside the roots or between them. A strict relation leaves the roots out.
   */
  private static RealSet solutionSet(ArrayList<Expression> roots, boolean aPositive, Relation relation) {
    RealSet set = new RealSet();
    if (relation == Relation.Equal) {
      set.getElements().addAll(roots);
      return set;
    }
    // outside is true when the wanted sign matches a's sign. Example: x² − 5x + 6 > 0 has a > 0
    // and wants positive, giving (−∞, 2) ∪ (3, ∞); with ≤ outside is false and the result is [2,
    // 3].
    boolean strict = relation == Relation.GreaterThan || relation == Relation.LessThan;
    boolean outside = (relation == Relation.GreaterThan || relation == Relation.GreaterThanOrEqual) == aPositive;
    if (outside) {
      Interval left = new Interval();
      // No real roots: on the outside side the trinomial keeps a's sign everywhere, so the answer
      // is one interval with no bounds set; otherwise the empty set falls through to the end.
      if (roots.isEmpty()) {
        set.getIntervals().add(left);
        return set;
      }
      // Double root with a non-strict relation on the outside side, as in x² − 2x + 1 ≥ 0, so
      // every x qualifies. With a strict relation both intervals below share that root, giving
      // (−∞, 1) ∪ (1, ∞).
      if (roots.size() == 1 && !strict) {
        set.getIntervals().add(left);
        return set;
      }
      left.setUpperBound(roots.get(0));
      left.setUpperOpen(strict);
      Interval right = new Interval();
      right.setLowerBound(roots.get(roots.size() - 1));
      right.setLowerOpen(strict);
      set.getIntervals().add(left);
      set.getIntervals().add(right);
    } else if (roots.size() == 2) {
      Interval between = new Interval();
      between.setLowerBound(roots.get(0));
      between.setLowerOpen(strict);
      between.setUpperBound(roots.get(1));
      between.setUpperOpen(strict);
      set.getIntervals().add(between);
    } else if (roots.size() == 1 && !strict) {
      // Inside case with a double root and a non-strict relation yields only the root, e.g. x² −
      // 2x + 1 ≤ 0 gives {1}; a strict relation leaves the set empty.
      set.getElements().addAll(roots);
    }
    return set;
  }

  /**
   * Shows the current sides under an execution heading only when at least one side is a number. It
   * then resets those number sides, and normalizes both when the dimension check, taken before the
   * resets, found them the same.
   */
  public void addExecutionStep(ItemGroup items) {
      Expression finalResult = getResult();
      Expression rightResult = getRightResult();
      boolean leftIsScalar = finalResult.isNumber();
      boolean rightIsScalar = rightResult.isNumber();
      boolean bBothScalars = DimensionKey.haveSameDimension(finalResult, rightResult);

    if (leftIsScalar || rightIsScalar) {
      Item executor = new Item(
              formatter.formatStrings(finalResult.toStrings(), rightResult.toStrings(), getRelation()),
              Translator.translate ("Wykonanie działań")
      );
      items.addNormalized(executor);

        if (leftIsScalar)
            finalResult.reset();
        if (rightIsScalar)
            rightResult.reset();

        if (bBothScalars)
            DimensionKey.normalize(finalResult, rightResult);
    }

  }

  /**
   * Works on a clone so the reset does not alter the side shown afterwards, then asks
   * hasAllowedPowers with the powers 1 and 2 of the main variable.
   */
  private boolean isEquivalentToValue(Expression expression, String mainVariable) {
    Expression copy = expression.clone();
    copy.reset();

    return DimensionKey.hasAllowedPowers(copy, mainVariable, new Fraction(1), new Fraction(2));
  }

}
