/*
 * Represents one node of a symbolic expression tree: an Operator (product, sum or quotient) over a
 * mutable list of child Expressions, plus a Fraction that getValue applies as an exponent. The
 * instance multiply and add change this node in place and return null when it holds the result, or
 * return another expression that does. simplify runs simplifyIgnoring, which pushes the exponent
 * into the terms, flattens them with normalizeTerms, then combines them with combineSums,
 * combineProducts or simplifyQuotient. getTokens renders the tree as display tokens, and the
 * static helpers classify term shapes or run the arithmetic on clones.
 */
package app.core.expr;

import java.util.ArrayList;

import app.core.ColorPalette;

/**
 * Cloneable so that clone can start from Object.clone and then replace the term list and the
 * exponent with copies; equality is numeric only, through getValue.
 */
public class Expression2 implements Cloneable, Expression {
  /**
   * When true, getTokens skips the structural rendering and shows the formatted numeric value
   * instead, or NaN for an overflowing value with no variable in it.
   */
  private boolean approximate;
  /**
   * Color handed down by setRoot to every child present at that moment; when it is set, getTokens
   * passes the finished tokens to ExpressionTags.addColorTokens.
   */
  private ColorPalette color;
  /**
   * Chooses how getValue combines the terms and which combining pass simplifyIgnoring runs.
   * Simplification can change it: a sum left with one term becomes a product, and normalizeTerms
   * turns a product with a zero factor into an empty sum.
   */
  private Operator operator;
  /**
   * Live child list that getTerms, setTerms and copyFrom share by reference, so a caller writing
   * through getTerms edits this node directly. Order matters for quotients, where index 0 is the
   * dividend and index 1 the divisor.
   */
  private ArrayList<Expression> terms = new ArrayList<Expression>();
  /**
   * Despite its name this Fraction acts as the node's exponent: getValue raises the combined value
   * of the terms to it, so a product 2·8 under 1/2 reads 4. reset2, multiplyFraction and copyFrom
   * change the object in place, so any other holder of the same Fraction sees those changes.
   */
  private Fraction coefficient;

  /**
   * Starts as a one-term product under exponent 1. The term is stored as given, not copied, so
   * later edits through this node reach the caller's object.
   */
  public Expression2(Expression term) {
    operator = Operator.Multiplication;
    coefficient = new Fraction(1);
    addTerm(term);
  }

  /**
   * The operator is set after this(term), so the one-term node ends up under the requested
   * operator with exponent 1.
   */
  public Expression2(Expression term, Operator operator) {
    this(term);
    this.operator = operator;
  }

  /**
   * The fraction is wrapped in a RationalExpr as the single term, so here it is a constant value
   * rather than the exponent.
   */
  public Expression2(Fraction fraction, Operator operator) {
    this(new RationalExpr(fraction), operator);
  }

  /**
   * Here the fraction becomes the exponent. It is stored as is rather than copied, so changes the
   * node makes to its exponent also change the caller's Fraction.
   */
  public Expression2(Expression term, Fraction fraction) {
    this(term);
    coefficient = fraction;
  }

  public Expression2(Expression term, Operator operator, Fraction fraction) {
    this(term, operator);
    coefficient = fraction;
  }

  /**
   * Builds an empty product: getValue gives 1 before the exponent, while the same empty list under
   * Addition would give 0.
   */
  public Expression2() {
    operator = Operator.Multiplication;
    coefficient = new Fraction(1);
  }

  // Getters/Setters

  public Expression getTerm(int i) {
    // Index 0 is the dividend of a quotient. An index outside the list throws
    // IndexOutOfBoundsException from ArrayList.
    return terms.get(i);
  }

  public int termCount() {
    return terms.size();
  }

  public ArrayList<Expression> getTerms() {
    // Returns the live list, not a copy. multiply and simplifyQuotient use it to replace terms in
    // place with set.
    return terms;
  }

  public void addTerm(Expression term) {
    terms.add(term);
  }

  /**
   * The two terms joined by the operator, as they are.
   */
  static Expression2 pair(Expression first, Operator operator, Expression second) {
    // Nothing is cloned or simplified, so both arguments become live terms of the result;
    // leafProduct and leafSum use it to build a plain two-term node.
    Expression2 pair = new Expression2(first, operator);
    pair.addTerm(second);
    return pair;
  }

  /**
   * A leaf such as π times o, by the return rule of multiply: an undefined or zero o is the
   * product, o worth 1 leaves the leaf (null), and an alike o adds its exponent to the leaf's.
   */
  static Expression leafProduct(Expression leaf, Expression o, boolean alike) {
    if (DimensionKey.isDimension(o) || o.isSimple())
      return o;
    if (MathUtils.isApproxEqual(o.getValue(), 1))
      return null;
    if (alike)
      return leaf.getFraction().add(o.getFraction()) ? null : new RationalExpr();
    return pair(leaf, Operator.Multiplication, o);
  }

  /**
   * A leaf plus o, by the return rule of add: an undefined o is the sum, o worth 0 leaves the leaf
   * (null), and an alike o makes twice the leaf.
   */
  static Expression leafSum(Expression leaf, Expression o, boolean alike) {
    if (DimensionKey.isDimension(o))
      return o;
    if (o.isSimple())
      return null;
    if (alike)
      return pair(new RationalExpr(2), Operator.Multiplication, leaf);
    return pair(leaf, Operator.Addition, o);
  }

  /**
   * addOperand, appendOperand and setRight all append through addTerm; setRight adds a further
   * term rather than replacing the one at index 1.
   */
  public void addOperand(Expression term) { addTerm(term); }
  public void appendOperand(Expression term) { addTerm(term); }
  public void setRight(Expression term) { addTerm(term); }

  /**
   * Later terms shift down one place, which is why callers that remove terms while looping step
   * their index back.
   */
  public void removeTerm(int i) {
    terms.remove(i);
  }

  /**
   * Adopts the given list by reference; clone uses this to give a copy its own deep-copied list.
   */
  public void setTerms(ArrayList<Expression> terms) {
    this.terms = terms;
  }

  public Operator getOperator() {
    return operator;
  }

  public void setOperator(Operator operator) {
    this.operator = operator;
  }

  @Override
  public Fraction getFraction() {
    return coefficient;
  }

  @Override
  public void setFraction(Fraction fraction) {
    coefficient = fraction;
  }

  @Override
  public boolean isApproximate() {
    return approximate;
  }

  @Override
  public void setApproximate(boolean approximate) {
    this.approximate = approximate;
  }

  /**
   * Only the terms present now receive the color; terms added later keep whatever color they had.
   */
  @Override
  public void setRoot(ColorPalette color) {
    this.color = color;
    for (Expression term : terms)
      term.setRoot(color);
  }

  // Functional

  @Override
  public void simplify() {
    // An empty ignoreVar means no variable stops the exponent from being pushed into the terms.
    simplifyIgnoring("");
  }

  @Override
  public void reset() {
    // Resetting is the same as a full simplify.
    simplify();
  }

  @Override
  public Expression applyOperator(String op, Expression expr) {
    // Each term is replaced by what its own applyOperator returns for the same op and argument.
    // The node keeps its operator and exponent and returns itself.
    for (int i = 0; i < termCount(); i++) {
      Expression term = getTerm(i);
      getTerms().set(i, term.applyOperator(op, expr));
    }

    return this;
  }

  @Override
  public Expression reduce() {
    // Returns null for every node, and the reduce callers in this class read null as nothing to
    // split off.
    return null;
  }

  public void normalizeAll() {
    // Flattening pass with number set: leaves are not split, nested nodes are not simplified
    // first, and nested exponents are not merged, unlike the private normalize2 used during
    // simplification.
    normalizeTerms(true);
  }

  @Override
  public void normalize() {
    // Turns the node into its reciprocal. A one-term node passes the request to its term. A
    // two-term quotient a/b swaps to b/a, and when the old dividend is worth 1, as in 1/b, only b
    // remains. Any other node is rebuilt as 1 over a copy of itself and simplified.
    if (termCount() == 1)
      getTerm(0).normalize();
    else if (operator == Operator.Division && termCount() == 2) {
      Expression e = getTerm(0);
      terms.set(0, getTerm(1));
      if (MathUtils.isApproxEqual(e.getValue(), 1.0))
        removeTerm(1);
      else
        terms.set(1, e);
    } else {
      // The copy has to come before reset2, which clears the live terms and resets the exponent
      // object the copy must keep.
      Expression fp = clone();

      reset2();
      operator = Operator.Division;
      addTerm(new RationalExpr(new Fraction(1)));
      addTerm(fp);

      simplify();
    }
  }

  /**
   * Clears the terms and sets the existing exponent object to 1/1 in place. The operator stays, so
   * the empty node reads 1 as a product or quotient and 0 as a sum.
   */
  public void reset2() {
    terms.clear();
    coefficient.setNumerator(1);
    coefficient.setDenominator(1);
  }

  /*
   * Simplifies and leaves ignoreVar
   */
  public void simplifyIgnoring(String ignoreVar) {
    // A term that DimensionKey.isDimension flags at any depth collapses the whole node to a single
    // no-argument RationalExpr, unless this node itself is flagged, in which case the node is left
    // as it is.
    if (containsUndefined()) {
      if (!DimensionKey.isDimension(this)) {
        terms.clear();
        terms.add(new RationalExpr());
      }
      return;
    }

    // A node wrapping a single Expression2 takes over that child's operator and terms list, and
    // the two coefficients are multiplied, e.g. 3 and 2 give 6.
    if (termCount() == 1 && getTerm(0) instanceof Expression2)
      copyFrom((Expression2) getTerm(0), true);

    // A coefficient other than 1 is pushed into the terms through multiplyFraction, which calls
    // simplify itself, so this pass returns at once. Sums take this path only with one term or
    // with a fractional coefficient whose numerator is not 1 or -1.
    if ((operator == Operator.Multiplication || operator == Operator.Division
        || (operator == Operator.Addition && (termCount() == 1 || coefficient.getDenominator() > 1
            && MathUtils.abs(coefficient.getNumerator()) > 1)))
        && !MathUtils.isApproxEqual(coefficient.toDouble(), 1)
        && (ignoreVar.isEmpty() || !DimensionKey.containsVariable(this, ignoreVar))) {
      // The exponent is copied before it is reset, because the reset changes the very object that
      // would otherwise be passed on. A variable named by ignoreVar keeps the exponent on the node
      // instead. For example, a product 2·x under 3 has its exponent set back to 1, and 3 goes to
      // multiplyFraction, which hands it to each factor.
      Fraction fraction = coefficient.clone();

      coefficient.setNumerator(1);
      coefficient.setDenominator(1);

      multiplyFraction(fraction);

      return;
    }

    // Flattening and term reduction run before combining, so combineSums, combineProducts and
    // simplifyQuotient see a flat list. A term that leaves long range there leaves the node
    // undefined.
    normalize2();
    // normalize2 can bring in a flagged term while it splits or flattens, so the pass restarts and
    // takes the collapse branch at the top.
    if (containsUndefined()) {
      simplifyIgnoring(ignoreVar);
      return;
    }

    // Combining needs at least two terms; a single term has nothing to pair with.
    if (termCount() > 1)
      if (operator == Operator.Addition)
        combineSums();
      else if (operator == Operator.Multiplication)
        combineProducts();
      else if (operator == Operator.Division)
        simplifyQuotient();

    // Ordering runs after combining, so in the final form constants lead products and a positive
    // term leads sums.
    sortTerms();

    // Combining can leave one nested node as the only term, so that wrapper is merged again and
    // the two exponents are multiplied.
    if (termCount() == 1 && getTerm(0) instanceof Expression2)
      copyFrom((Expression2) getTerm(0), true);

    // A sum left with one term is a one-term product, and takes its coefficient in like one.
    if (termCount() == 1 && operator == Operator.Addition) {
      operator = Operator.Multiplication;
      // Only an exponent other than 1 needs the extra pass, which now takes the product branch and
      // pushes the exponent into the single term.
      if (!coefficient.isUnit())
        simplifyIgnoring(ignoreVar);
    }
  }

  @Override
  public boolean isNumber() {
    // Returns true when the exponent is undefined or has the form 1/q with q above 1, or when any
    // term reports true. Otherwise the operator-specific search below decides.
    if (coefficient.isUndefined()
        || (coefficient.getNumerator() == 1
          && coefficient.getDenominator() > 1))
      return true;

    boolean found = false;
    for (int i = 0; i < termCount() && !found; i++)
      if (getTerm(i).isNumber())
        found = true;

    if (found)
      return true;

    // A product reports true when two of its factors are equivalent by isEquivalentTerm, such as
    // two π factors or two constants under equal exponents.
    if (operator == Operator.Multiplication) {
      for (int i = 0; i < termCount() - 1 && !found; i++)
        for (int j = i + 1; j < termCount() && !found; j++)
          found = isEquivalentTerm(getTerm(i), getTerm(j));

      return found;

    } else if (operator == Operator.Addition) {
      // A sum reports true when two of its terms are like terms by isLikeTerm, e.g. 2·x and 3·x,
      // whose magnitudes are both the value of x.
      for (int i = 0; i < termCount() - 1 && !found; i++)
        for (int j = i + 1; j < termCount() && !found; j++)
          found = isLikeTerm(getTerm(i), getTerm(j));

      return found;

    } else if (operator == Operator.Division) {
      // A quotient with more than two terms reports true. With two terms the divisor must pass
      // isNonTrivialFactor, so x/1 reports false.
      if (termCount() > 2)
        return true;
      else if (termCount() == 2)
        return isNonTrivialFactor(getTerm(0), getTerm(1));
      else
        return found;
    }

    return false;
  }

  @Override
  public double getValue() {
    // Combines the term values by the operator, then raises the result to the exponent through
    // MathUtils.power; for example a quotient 6/3 under exponent 2 reads 4.
    int n = termCount();
    double value = 1;
    int i = 0;

    switch (operator) {
    case Multiplication:
      // The loop stops at the first factor worth exactly 0, so later factors are not evaluated and
      // 0·NaN reads 0.
      for (; i < n && value != 0; i++)
        value *= getTerm(i).getValue();
      break;
    case Division:
      if (n > 0) {
        value = getTerm(0).getValue();
        // A dividend that isSimple reports as 0 skips the division, so 0/0 reads 0 rather than
        // NaN. Otherwise each later term divides in turn, so a/b/c reads (a/b)/c.
        if (!getTerm(0).isSimple())
          for (i = 1; i < n; i++)
            value /= getTerm(i).getValue();
      }
      break;
    case Addition:
      // An empty sum reads 0, and an empty product or quotient reads 1, before the exponent is
      // applied.
      value = 0;
      for (; i < n; i++)
        value += getTerm(i).getValue();
      break;
    default:
      // Reached only for an operator value that the switch does not list.
      value = Double.NaN;
      break;
    }

    return MathUtils.power(value, coefficient.toDouble());
  }

  @Override
  public boolean isSimple() {
    // A sum with no terms, and a single-term node, are 0 only under a positive coefficient, and so
    // are a product with a factor 0 and a quotient with its dividend 0: an exact value below the
    // tolerance, as of long typed decimals, is not 0. A sum is 0 when it is about 0 beside its
    // largest term.
    boolean simpleRoot = coefficient.toDouble() > 0;
    if (operator == Operator.Addition && termCount() == 0)
      return simpleRoot;
    if (termCount() == 1)
      return getTerm(0).isSimple() && simpleRoot;
    if (operator != Operator.Addition) {
      // For products every factor is checked; for quotients only the dividend is checked, since a
      // zero divisor does not make the quotient 0.
      for (int i = 0; i < termCount() && (i == 0 || operator == Operator.Multiplication); i++)
        if (getTerm(i).isSimple())
          return simpleRoot;
      return false;
    }
    // Only a sum gets here. It counts as 0 when its value is within the tolerance both absolutely
    // and scaled by its largest term capped at 1; e.g. terms 5 and -5 read exactly 0 and pass.
    double value = Math.abs(getValue());
    if (value > MathUtils.getEpsilon())
      return false;
    double largest = 0;
    for (Expression term : terms)
      largest = Math.max(largest, Math.abs(term.getValue()));

    return value <= MathUtils.getEpsilon() * Math.min(1, largest);
  }

  // Tokens

  @Override
  public ArrayList<String> getTokens() {
    // Each operator branch below renders the terms with sign and operator tokens as separate
    // strings; brackets, exponent tokens and color are then added around the finished list.
    ArrayList<String> tokens = new ArrayList<String>();

    if (!approximate) {
      if (operator == Operator.Addition) {
        // An empty sum shows as 0, matching its value.
        if (termCount() == 0)
          tokens.add("0");
        else {
          ArrayList<String> firstTokens = getTerm(0).getTokens();
          tokens.ensureCapacity(firstTokens.size());
          tokens.addAll(firstTokens);
          for (int i = 1; i < termCount(); i++) {
            ArrayList<String> nextTokens = getTerm(i).getTokens();
            // A later term that starts with a minus keeps it, trimmed to a bare -, in place of the
            // joining +, so a + (-b) reads a - b.
            if (!nextTokens.get(0).trim().equals("-"))
              nextTokens.add(0, "+");
            else
              nextTokens.set(0, "-");

            tokens.ensureCapacity(tokens.size() + nextTokens.size());
            tokens.addAll(nextTokens);
          }
        }

      } else if (operator == Operator.Multiplication) {
        // An empty product shows as 1, matching its value.
        if (termCount() == 0)
          tokens.add("1");
        else {
          boolean hasNegOne = false;
          boolean hasCoeff = false;
          for (int i = 0; i < termCount(); i++) {
            ArrayList<String> tkns = getTerm(i).getTokens();

            // A leading -1 factor loses its 1 so -1·x reads -x; hasNegOne then keeps a * from
            // going before the second factor.
            if (termCount() > 1 && i == 0 && tkns.size() == 2
                && tkns.get(0).trim().equals("-") && tkns.get(1).trim().equals("1")) {
              tkns.remove(1);
              hasNegOne = true;
            } else if (termCount() > 1 && i == 0 && tkns.size() == 2
                && tkns.get(0).trim().equals("-") && MathUtils.isIntegerString(tkns.get(1).trim())) {
              // A leading negative integer such as -3 is kept whole. hasCoeff then allows a *
              // before the second factor only when that factor's value is an integer, so -3·4
              // reads -3*4, while a factor with a non-integer value is written next to it.
              hasCoeff = true;
            } else if (termCount() > 1 && (needsParens(getTerm(i), tkns, i == 0)
                || (!tkns.get(tkns.size() - 1).equals(ExpressionTags.sqrtEndTag)
                    || !tkns.get(0).equals(ExpressionTags.sqrtTag))
                && getTerm(i).getFraction().isUnit()
                && getTerm(i) instanceof Expression2
                && ((Expression2) getTerm(i)).getOperator() == Operator.Addition
                && ((Expression2) getTerm(i)).termCount() > 1)) {
              // Parentheses go around factors that needsParens asks for, and around sums of two or
              // more terms. A sum under an exponent other than 1 has brackets of its own.
              tkns.add(0, "(");
              tkns.add(")");
            }

            // A * is considered only from the second factor on, and never right after a stripped
            // -1.
            if ((i > 0) && ((!hasNegOne) || (i != 1))
                && (!hasCoeff || i != 1
                  || MathUtils.isIntegerValue(getTerm(i).getValue()))) {
              // Roots, bracketed factors, π and variables may sit directly after the factor before
              // them, so 2·x reads 2x and 2·π reads 2π. After a compound factor, or after a
              // closing bracket, the * is kept. Any other factor always gets a *, so 2·3 reads
              // 2*3.
              if (tkns.get(0).equals(ExpressionTags.sqrtTag)
                  || tkns.get(0).equals("(")
                  || getTerm(i) instanceof PiConstant
                  || getTerm(i) instanceof Variable) {
                Expression previous = getTerm(i - 1);
                if (!isAtom(previous) && !isIntegerPower(previous)
                    && (!(getTerm(i) instanceof Variable) || !isSingleVariable(previous))
                    || tokens.get(tokens.size() - 1).equals(")"))
                  tkns.add(0, "*");
              } else
                tkns.add(0, "*");
            }

            tokens.ensureCapacity(tokens.size() + tkns.size());
            tokens.addAll(tkns);
          }
        }
      } else if (operator == Operator.Division) {
        // An empty quotient shows as 1, matching its value.
        if (termCount() == 0)
          tokens.add("1");
        else {
          ArrayList<String> firstTokens = getTerm(0).getTokens();
          tokens.ensureCapacity(firstTokens.size());
          tokens.addAll(firstTokens);

          // Keep a leading minus sign in front of the fraction
          int start = tokens.get(0).equals("-")
              && (isAtom(getTerm(0))
              || isFractionalPower(getTerm(0))) ? 1 : 0;

          // Each further divisor wraps everything rendered so far, from start, as the counter of a
          // new fraction. So a/b becomes fractionTag, counterTag, a, counterEndTag,
          // denominatorTag, b, denominatorEndTag, fractionEndTag, and a/b/c nests the a/b fraction
          // inside a second one.
          for (int i = 1; i < termCount(); i++) {
            ArrayList<String> tkns = getTerm(i).getTokens();
            tokens.add(start, ExpressionTags.counterTag);
            tokens.add(ExpressionTags.counterEndTag);
            tokens.add(ExpressionTags.denominatorTag);

            tokens.ensureCapacity(tokens.size() + tkns.size());
            tokens.addAll(tkns);

            tokens.add(ExpressionTags.denominatorEndTag);

            // The fraction tag is inserted at start after the counter tag, so it lands in front of
            // it and opens the fraction.
            tokens.add(start, ExpressionTags.fractionTag);
            tokens.add(ExpressionTags.fractionEndTag);
          }
        }
      }

      // With a coefficient other than 1, a compound base, or one starting with a
      // minus, is parenthesized before the exponent tokens are appended, so the exponent covers
      // the whole base.
      if ((termCount() > 1 || (termCount() == 1
          && !isAtom(getTerm(0)))
          || tokens.get(0).equals("-"))
          && !coefficient.isUnit()) {
        tokens.add(0, "(");
        tokens.add(")");
      }

      // ExpressionTags.addExponentTokens receives this node along with its possibly bracketed
      // tokens and appends the exponent.
      ExpressionTags.addExponentTokens(this, tokens);
    } else if (MathUtils.isOverflow(getValue()) && !hasVariable(this))
      tokens.add("NaN");
    else {
      // In approximate mode an overflowing value with no variable shows as NaN. Otherwise the
      // formatted value becomes one token, with a leading minus split into its own token so
      // callers see the sign as in exact mode; e.g. -2.5 gives - and 2.5.
      tokens.add(toString());
      if (tokens.get(0).startsWith("-")) {
        tokens.set(0, tokens.get(0).replaceFirst("-", ""));
        tokens.add(0, "-");
      }
    }

    // Color is applied last, so it also covers the exponent tokens.
    if (color != null)
      ExpressionTags.addColorTokens(color, tokens);

    return tokens;
  }

  @Override
  public String[] toStrings() {
    // Copies the tokens into a fresh array, in order.
    ArrayList<String> tokens = getTokens();
    String[] strings = new String[tokens.size()];
    tokens.toArray(strings);
    return strings;
  }

  @Override
  public String toString() {
    // Gives the formatted numeric value, not the structure; getTokens in approximate mode relies
    // on this.
    return MathUtils.format(getValue());
  }

  @Override
  public boolean equals(Object o) {
    // Equality is numeric only. Any Expression whose value is approximately the same counts as
    // equal, so 2·x and x·2, or two different trees with equal values, compare equal.
    boolean equal;
    if (o instanceof Expression) {
      Expression expr = (Expression) o;
      equal = MathUtils.isApproxEqual(getValue(), expr.getValue());
    } else
      equal = false;

    return equal;
  }

  @Override
  public Expression clone() {
    try {
      // Object.clone copies the fields; the term list and the exponent are then replaced by deep
      // copies, so edits to the copy do not reach this node. The color reference is still shared.
      Expression2 fp = (Expression2) super.clone();
      ArrayList<Expression> array = new ArrayList<Expression>(termCount());
      for (int i = 0; i < termCount(); i++)
        array.add(getTerm(i).clone());

      fp.setTerms(array);
      fp.setFraction(coefficient.clone());

      return fp;
    } catch (CloneNotSupportedException e) {
      System.out.println("Cloning not allowed.");
      return null;
    }
  }

  // Arithmetic

  @Override
  public Expression multiply(Expression term) {
    // A factor worth 1, or this node being 0, leaves this node as the product, so it is simplified
    // and null is returned.
    if (MathUtils.isApproxEqual(term.getValue(), 1) || isSimple()) {
      simplify();
      return null;
    }

    // This node being worth 1, or a zero factor, makes term the product; a trig term first gets
    // the chance to return its reduced form.
    if (MathUtils.isApproxEqual(getValue(), 1) || term.isSimple()) {
      if (term instanceof TrigFunction) {
        Expression reduced = term.reduce();
        if (reduced != null)
          return reduced;
      }

      return term;
    }

    // Leaf factors do the work themselves, and their answer is mapped back: a new object is
    // returned as the product, this node as the answer becomes null, and null or term itself means
    // term now holds the product.
    if (term instanceof RationalExpr || term instanceof TrigFunction
        || term instanceof PiConstant || term instanceof Variable) {
      Expression expr = term.multiply(this);
      if (expr != null && expr != term && expr != this)
        term = expr;
      else if (expr == this)
        term = null;

      return term;
    }

    if (!(term instanceof Expression2))
      return null;

    Expression2 fp = (Expression2) term;

    // Two nodes of equal value under exponent 1/2, such as √a times √a, become this node with its
    // exponent doubled to 1. The match is by value, not by structure.
    if (MathUtils.isApproxEqual(getValue(), term.getValue())
        && MathUtils.isApproxEqual(coefficient.toDouble(), 0.5)) {
      coefficient.multiply(new Fraction(2));
      return null;
    }

    // Different exponents cannot be merged factor by factor. The cases below either route the
    // other node into a quotient's dividend or build a plain product.
    if (!getFraction().equals(term.getFraction())) {
      // A quotient under exponent 1 takes the factor into its dividend, e.g. (a/b)·c becomes
      // (a·c)/b.
      if (operator == Operator.Division && termCount() > 0
          && MathUtils.isApproxEqual(coefficient.toDouble(), 1)) {
        Expression expr = getTerm(0).multiply(fp);
        if (expr != null)
          getTerms().set(0, expr);

        simplify();
        return null;
      }

      // In the mirror case the other node is the quotient: a clone of this node goes into its
      // dividend, and the other node is returned.
      if (fp.getOperator() == Operator.Division && fp.termCount() > 0
          && MathUtils.isApproxEqual(fp.getFraction().toDouble(), 1)) {
        Expression expr = fp.getTerm(0).multiply(clone());
        if (expr != null)
          fp.getTerms().set(0, expr);

        fp.simplify();
        return fp;
      }

      // Otherwise a product of this node and term is built, holding both without copies.
      Expression2 product = new Expression2(this, Operator.Multiplication);
      product.addTerm(term);
      return product;
    }

    // With equal exponents, two products merge: the other product is added as one factor and
    // simplify flattens it into this node.
    if (operator == Operator.Multiplication
        && fp.getOperator() == Operator.Multiplication) {
      addTerm(fp);
      simplify();
      return null;
    }

    if (operator == Operator.Multiplication && fp.getOperator() == Operator.Addition
        || operator == Operator.Addition && fp.getOperator() == Operator.Multiplication) {
      // Distribute the product over the sum
      Expression2 sum;
      Expression2 factor;
      if (operator == Operator.Multiplication) {
        sum = fp;
        factor = this;
      } else {
        sum = this;
        factor = fp;
      }

      // Distribution, e.g. 2·(a + b) becomes 2a + 2b. Each sum term gets its own clone of the
      // factor, because multiply can keep its argument as a term of the result, and one shared
      // object would then sit in several terms. The sum keeps the exponent both share, so the
      // factor goes in without it: √(a + b)·√c is √(ac + bc).
      for (int i = 0; i < sum.termCount(); i++) {
        Expression factorCopy = factor.clone();
        factorCopy.setFraction(new Fraction(1));
        Expression expr = sum.getTerm(i).multiply(factorCopy);
        if (expr != null)
          sum.getTerms().set(i, expr);
      }

      sum.simplify();
      if (operator == Operator.Multiplication)
        return sum;

      simplify();
      return null;
    }

    // Two sums multiply out pairwise on clones, so neither input changes; e.g. (a + b)(c + d)
    // gives ac + ad + bc + bd. The result keeps this node's exponent, and a null or unchanged
    // answer from multiply means left itself holds the pair's product.
    if (fp.getOperator() == Operator.Addition
        && operator == Operator.Addition) {
      Expression2 product = new Expression2();
      product.setOperator(Operator.Addition);
      product.setFraction(coefficient.clone());
      for (int i = 0; i < termCount(); i++)
        for (int j = 0; j < fp.termCount(); j++) {
          Expression left = getTerm(i).clone();
          Expression expr = left.multiply(fp.getTerm(j).clone());
          if (expr != null && expr != left)
            product.addTerm(expr);
          else
            product.addTerm(left);
        }

      product.simplify();
      return product;
    }

    // As a quotient, this node takes the factor into its dividend; an empty quotient, worth 1,
    // takes it as its only term.
    if (operator == Operator.Division) {
      if (termCount() == 0) {
        addTerm(fp);
        simplify();
        return null;
      }

      Expression expr = getTerm(0).multiply(fp);
      if (expr != null)
        getTerms().set(0, expr);

      simplify();
      return null;
    }

    // When the other node is a quotient, it takes a clone of this node into its dividend and is
    // returned.
    if (fp.getOperator() == Operator.Division) {
      if (fp.termCount() == 0) {
        fp.addTerm(clone());
        fp.simplify();
        return fp;
      }

      Expression expr = fp.getTerm(0).multiply(clone());
      if (expr != null)
        fp.getTerms().set(0, expr);

      fp.simplify();
      return fp;
    }

    return null;
  }

  @Override
  public Expression add(Expression term) {
    // Leaf terms add themselves to this node, variables through Variable.combine. null or term
    // itself means term now holds the sum, and this node as the answer becomes null.
    if (term instanceof RationalExpr || term instanceof PiConstant
        || term instanceof Variable) {
      Expression expr = term instanceof Variable ? ((Variable) term)
          .combine(this, true) : term.add(this);
      if (expr != null && expr != term)
        if (expr != this)
          term = expr;
        else
          term = null;

      return term;
    } else if (term instanceof Expression2) {
      Expression2 fp = (Expression2) term;

      // Two products add as like terms only when their magnitudes match, or when they share one
      // variable and the rest of their values match; otherwise a new sum of the two is built.
      if (fp.getOperator() == Operator.Multiplication
          && operator == Operator.Multiplication) {
        if (!MathUtils.isApproxEqual(getMagnitude(), fp.getMagnitude())
            && (!sharesVariable(fp) || !MathUtils.isApproxEqual(
                computeValue(false), fp.computeValue(false)))) {
          Expression2 fp1 = new Expression2(this, Operator.Addition);
          fp1.addTerm(term);

          return fp1;
        } else {
          // Like terms merge their constants in place: for 2·x + 3·x the 2 inside this node
          // becomes 5. When this node has no constant, as in x + 3·x, the other node's live 3 is
          // raised to 4 and appended, and simplify moves it to the front.
          RationalExpr r1 = extractConstant();
          RationalExpr r2 = fp.extractConstant();
          if (r2 == null)
            r2 = new RationalExpr(new Fraction(1));

          // A constant sum beyond long range is undefined.
          if (r1 != null ? r1.add(r2) != null : r2.add(new RationalExpr(1)) != null)
            return new RationalExpr();
          if (r1 == null)
            addTerm(r2);

          simplify();
          return null;
        }
      }

      // A sum under exponent 1 simply takes the other node as a new term, and combineSums inside
      // simplify does the merging.
      double len = coefficient.toDouble();
      if (MathUtils.isApproxEqual(len, 1) && operator == Operator.Addition) {
        terms.add(fp);
        simplify();
        return null;
      }

      // Handles two quotients under exponent 1 with at most one divisor each. The divisors are
      // compared by value, and a missing divisor counts as 1.
      if (fp.getFraction().equals(coefficient)
          && MathUtils.isApproxEqual(coefficient.toDouble(), 1)
          && fp.getOperator() == Operator.Division
          && operator == Operator.Division && fp.termCount() <= 2
          && termCount() <= 2) {
        double n1 = 1, n2 = 1;
        if (termCount() == 2)
          n1 = getTerm(1).getValue();
        if (fp.termCount() == 2)
          n2 = fp.getTerm(1).getValue();

        // Equal divisors add the dividends, e.g. a/3 + b/3 becomes (a + b)/3.
        if (MathUtils.isApproxEqual(n1, n2))
          if (termCount() > 0 && fp.termCount() > 0) {
            Expression expr = getTerm(0).add(fp.getTerm(0));
            if (expr != null)
              terms.set(0, expr);

            simplify();
            return null;
          } else if (termCount() > 0) {
            // The other quotient is empty and worth 1, so 1 is added to this dividend.
            Expression term1 = getTerm(0).add(new RationalExpr(1));
            if (term1 != null)
              terms.set(0, term1);

            simplify();
            return null;
          } else if (fp.termCount() > 0) {
            // This quotient is empty and worth 1, so 1 is added to the other dividend and the
            // other node is returned.
            Expression term1 = fp.getTerm(0).add(new RationalExpr(1));
            if (term1 != null)
              fp.getTerms().set(0, term1);

            fp.simplify();
            return fp;
          } else {
            // Both are empty quotients worth 1, so this one takes the term 2 and reads 2.
            addTerm(new RationalExpr(2));
            return null;
          }

        else if (Math.round(n1 / n2) != 0 && MathUtils.isApproxEqual((n1 / n2),
            Math.round(n1 / n2))) {

          // When this divisor is a nonzero whole multiple k of the other, the other dividend is
          // scaled by k and added to this one; a/6 + b/3 has k = 2 and becomes (a + 2b)/6.
          RationalExpr expr = new RationalExpr(Math.round(n1 / n2));

          Expression term1 = fp.termCount() > 0 ? fp.getTerm(0)
              : new RationalExpr(1);
          Expression expr1 = term1.multiply(expr);
          if (expr1 == null)
            expr1 = term1;

          if (termCount() == 0)
            addTerm(new RationalExpr(1));

          Expression expr2 = getTerm(0).add(expr1);
          if (expr2 != null)
            terms.set(0, expr2);

          simplify();

          return null;
        } else if (Math.round(n2 / n1) != 0 && MathUtils.isApproxEqual(
            (n2 / n1), Math.round(n2 / n1))) {
          // In the mirror case, a/3 + b/6 has the other divisor twice this one, so this dividend
          // is doubled into the other node, which is returned as (b + 2a)/6.
          RationalExpr expr = new RationalExpr(Math.round(n2 / n1));

          Expression term1 = termCount() > 0 ? getTerm(0)
              : new RationalExpr(1);
          Expression expr1 = term1.multiply(expr);
          if (expr1 == null)
            expr1 = term1;

          if (fp.termCount() == 0)
            fp.addTerm(new RationalExpr(1));

          Expression expr2 = fp.getTerm(0).add(expr1);
          if (expr2 != null)
            fp.getTerms().set(0, expr2);

          fp.simplify();
          return fp;
        } else {
          // Divisors with no whole ratio, such as 2 and 3, leave a new sum with term first.
          Expression2 fp1 = new Expression2(term, Operator.Addition);
          fp1.addTerm(this);
          return fp1;
        }
      } else if (MathUtils.isApproxEqual(getMagnitude(), 1)
          || !MathUtils.isApproxEqual(getMagnitude(), fp.getMagnitude())
          || operator == Operator.Division || fp.getOperator() == Operator.Division) {
        // A unit magnitude or different magnitudes mean there is no common part, so a new sum is
        // built with term first. A quotient has no constant factor to combine.
        Expression2 fp1 = new Expression2(term, Operator.Addition);
        fp1.addTerm(this);
        return fp1;
      } else {
        RationalExpr r1 = extractConstant();
        RationalExpr r2 = fp.extractConstant();
        if (r2 == null)
          r2 = new RationalExpr(new Fraction(1));

        // The constants merge in place as in the product case above; a non-null answer from add
        // yields a fresh no-argument RationalExpr as the sum.
        if (r1 != null ? r1.add(r2) != null : r2.add(new RationalExpr(1)) != null)
          return new RationalExpr();
        if (r1 != null) {
          simplify();
        } else {
          // When this node has no constant of its own, it is wrapped in a new product with the
          // other node's constant, already raised by 1, and that product is returned.
          Expression2 fp1 = new Expression2(this, Operator.Multiplication);
          fp1.addTerm(r2);
          fp1.simplify();

          return fp1;
        }

        return null;
      }
    } else {
      // Any other kind of term, such as a trig function, is joined into a new sum with term first.
      Expression2 fp1 = new Expression2(term, Operator.Addition);
      fp1.addTerm(this);
      return fp1;
    }
  }

  @Override
  public Expression multiplyFraction(Fraction fraction) {
    // Multiplies the fraction into the exponent and, where possible, hands it on to the terms,
    // always returning null with this node holding the result. reduce works on the caller's
    // Fraction object itself.
    fraction.reduce();
    // A zero denominator clears the node with exponent 1, and a sum also gets a lone 1, so either
    // kind ends up reading 1.
    if (fraction.getDenominator() == 0) {
      reset2();
      if (operator == Operator.Addition)
        terms.add(new RationalExpr(new Fraction(1)));

      return null;
    }

    // A factor of exactly 1, or an empty node, changes nothing.
    if (fraction.toDouble() != 1.0 && termCount() != 0) {
      coefficient.multiply(fraction);
      coefficient.reduce();

      boolean resimplify = true;
      // Sums of several terms cannot take the coefficient termwise. With coefficient p/q, the node
      // is multiplied by |p| - 1 copies of itself and the coefficient is set to ±1/q. For 3/2, two
      // copies are multiplied in and 1/2 remains.
      if (operator != Operator.Multiplication && operator != Operator.Division
          && (operator != Operator.Addition || termCount() != 1)) {
        long denominator = coefficient.getDenominator();
        long numerator = coefficient.getNumerator();
        coefficient.setNumerator(1);
        coefficient.setDenominator(1);

        // Multiply by copies of the original expression
        Expression base = clone();
        // Each pass multiplies this node by a fresh copy of its pre-loop form. When multiply
        // answers with a separate object, the node is cleared and that object becomes its only
        // term, so the next pass builds on it.
        for (int i = 1; i < MathUtils.abs(numerator); i++) {
          Expression expr = multiply(base.clone());
          if (expr != null) {
            reset2();
            addTerm(expr);
          }
        }

        // The sign of the numerator stays with the exponent, so -3/2 ends as -1/2 after the copies
        // are multiplied in.
        coefficient.setNumerator(Long.signum(numerator));
        coefficient.setDenominator(denominator);
      } else {
        // Products, quotients and one-term sums pass the whole exponent to each term in turn,
        // through each term's own multiplyFraction.
        boolean variable = hasVariable(this);
        Fraction first = null;
        boolean distribute = true;
        for (int i = 0; i < termCount() && distribute; i++) {
          // A term that DimensionKey.isDimension flags turns the node into a single no-argument
          // RationalExpr, and distribution stops.
          if (DimensionKey.isDimension(getTerm(i))) {
            getTerms().clear();
            addTerm(new RationalExpr());
            return null;
          }

          // The first term's exponent is saved so it can be put back if distribution has to stop.
          if (i == 0)
            first = getTerm(i).getFraction().clone();

          Expression expr = getTerm(i).multiplyFraction(coefficient);
          if (expr != null) {
            // When a variable is present and the first term answers with an undefined
            // RationalExpr, that term gets its exponent back and distribution stops. The exponent
            // then stays on the node and no resimplify runs.
            if (variable && expr instanceof RationalExpr
                && ((RationalExpr) expr).isUndefined() && i == 0) {
              getTerm(i).setFraction(first);
              distribute = false;
              resimplify = false;
            } else if (!MathUtils.isApproxEqual(expr.getValue(), 1)) {
              // A returned part not worth 1 is kept beside the term in a two-factor product that
              // replaces it.
              Expression2 fp = new Expression2(getTerm(i), Operator.Multiplication);
              fp.addTerm(expr);
              terms.set(i, fp);
            }
          }
        }

        // The node's exponent goes back to 1 only after every term took it.
        if (distribute) {
          coefficient.setNumerator(1);
          coefficient.setDenominator(1);
        }
      }

      if (resimplify)
        simplify();
    }

    return null;
  }

  /**
   * Gives the value of the non-constant part. add and isLikeTerm compare it to find like products,
   * so 2·x and 5·x both give the value of x.
   */
  public double getMagnitude() {
    return computeValue(true);
  }

  /**
   * Value of the non-trivial part, used to compare candidate like terms. Plain rationals, with
   * fraction 1, are skipped, so with reverse set, 2·x and 3·x both give the value of x.
   * With reverse false, variables are skipped too, leaving only the remaining factors. A nested
   * node counts whole, since extractConstant combines only this node's own constants.
   */
  public double computeValue(boolean reverse) {
    // Sums give their full value, and empty nodes 1.
    if ((operator != Operator.Multiplication && operator != Operator.Division)
        || terms.isEmpty()) {
      return terms.isEmpty() ? 1 : getValue();
    }

    double v1 = 1, v2 = 1;
    // The loop stops once v1 reaches 0. In a quotient, terms after the first divide rather than
    // multiply, so x/y reads x divided by y.
    for (int i = 0, n = termCount(); i < n && v1 != 0; i++) {
      Expression term = getTerm(i);
      if (!reverse && (term instanceof Variable))
        continue;

      if (term instanceof RationalExpr) {
        // An undefined rational makes the whole result NaN.
        if (((RationalExpr) term).isUndefined())
          return Double.NaN;
        if (!term.getFraction().isUnit()) {
          if (operator == Operator.Multiplication || i == 0)
            v1 *= term.getValue();
          else
            v1 /= term.getValue();
        }
      } else if (term instanceof Expression2
          && ((Expression2) term).getOperator() == Operator.Addition
          && term.getFraction().isWhole()) {
        // Sums with a whole coefficient are kept in v2.
        if (operator == Operator.Multiplication || i == 0)
          v2 *= term.getValue();
        else
          v2 /= term.getValue();
      } else {
        if (operator == Operator.Multiplication || i == 0)
          v1 *= term.getValue();
        else
          v1 /= term.getValue();
      }
    }

    // v1 and v2 are kept apart only while the loop runs; the result is their product.
    return v1 * v2;
  }

  /**
   * Returns the first rational factor with fraction 1 of a product as the live term, not a copy, so
   * changing it changes this node. Later such factors have their numerators multiplied into it and
   * are removed, and the index and bound step back to stay in line. Returns null when there is
   * none.
   */
  public RationalExpr extractConstant() {
    RationalExpr r = null;
    if (operator == Operator.Multiplication && !terms.isEmpty())
      for (int i = 0, n = termCount(); i < n; i++) {
        Expression term = getTerm(i);
        if (term instanceof RationalExpr
            && term.getFraction().isUnit()) {
          if (r == null)
            r = (RationalExpr) term;
          else {
            // Constants whose product leaves long range give an undefined constant.
            if (!r.getNumerator().multiply(((RationalExpr) term).getNumerator()))
              return new RationalExpr();

            // The merged constant is removed, and both i and n step back so the term that slid
            // into its place is checked next; e.g. 2·x·3 leaves 6·x.
            removeTerm(i);
            i--;
            n--;
          }
        }
      }

    return r;
  }

  public ArrayList<Variable> getVariables() {
    // Lists only the direct Variable children of a product or quotient, in order; nested variables
    // are not found. null, not an empty list, means there are none or the node is a sum.
    ArrayList<Variable> list = null;
    if (operator != Operator.Multiplication && operator != Operator.Division
        || terms.isEmpty())
      return null;

    for (int i = 0, n = termCount(); i < n; i++) {
      Expression term = getTerm(i);
      if (term instanceof Variable) {
        if (list == null)
          list = new ArrayList<>();

        list.add((Variable) term);
      }
    }

    return list;
  }

  public boolean containsUndefined() {
    // Searches depth first through nested Expression2 terms for one that DimensionKey.isDimension
    // flags, stopping at the first match; the node itself is not tested.
    boolean found = false;
    for (int i = 0; i < termCount() && !found; i++) {
      if (DimensionKey.isDimension(getTerm(i)))
        found = true;
      else if (getTerm(i) instanceof Expression2)
        found = ((Expression2) getTerm(i)).containsUndefined();
    }

    return found;
  }

  public boolean sharesVariable(Expression2 fp) {
    ArrayList<Variable> vars1 = getVariables();
    ArrayList<Variable> vars2 = fp.getVariables();

    // True only when each node has exactly one direct variable and both have the same name and
    // about the same exponent, so 2·x and 3·x share while 2·x·y does not.
    return vars1 != null && vars2 != null && vars1.size() == 1
        && vars2.size() == 1
        && vars1.get(0).getName().equals(vars2.get(0).getName())
        && MathUtils.isApproxEqual(vars1.get(0).getFraction()
            .toDouble(), vars2.get(0).getFraction().toDouble());
  }

  public boolean isSameVariable(Variable variable) {
    ArrayList<Variable> vars = getVariables();
    // Runs the same test against a lone variable: this node must have one direct variable with the
    // given name and exponent.
    return vars != null && vars.size() == 1
        && vars.get(0).getName().equals(variable.getName())
        && MathUtils.isApproxEqual(vars.get(0).getFraction()
            .toDouble(), variable.getFraction().toDouble());
  }

  // Private

  private boolean hasSquareFactor() {
    // Looks for an exponent numerator of 2 on the node, on its only term, or on any product
    // factor; simplifyQuotient uses it to decide on multiplying by a conjugate.
    if (coefficient.getNumerator() == 2)
      return true;

    if (termCount() == 1 && getTerm(0).getFraction().getNumerator() == 2)
      return true;

    if (getOperator() == Operator.Multiplication)
      for (int i = 0; i < termCount(); i++)
        if (getTerm(i).getFraction().getNumerator() == 2)
          return true;

    return false;
  }

  private boolean needsParens(Expression term, ArrayList<String> tokens,
      boolean first) {
    // Only token runs that begin with a minus can need brackets.
    if (tokens.size() > 0 && tokens.get(0).equals("-")) {
      // A negative factor after the first is always bracketed, so x·(-y) does not read x-y.
      if (!first)
        return true;
      // A first factor can keep its bare minus when it is an atom, an integer power or a
      // non-negative factor.
      if (isAtom(term))
        return false;
      if (isIntegerPower(term))
        return false;
      if (isNonNegativeFactor(term))
        return false;

      // A first factor rendered as a fraction from a quotient or product also keeps its bare
      // minus.
      if (tokens.get(tokens.size() - 1).equals(ExpressionTags.fractionEndTag)
          && tokens.get(1).equals(ExpressionTags.fractionTag)
          && term instanceof Expression2
          && (((Expression2) term).getOperator() == Operator.Division
          || ((Expression2) term).getOperator() == Operator.Multiplication))
        return false;

      // A run already opened and closed by brackets needs no more.
      if (tokens.get(tokens.size() - 1).equals(")")
          && tokens.get(1).equals("("))
        return false;

      // Otherwise brackets are needed, unless the run ends with a closing bracket and the term is
      // a product.
      return !(tokens.get(tokens.size() - 1).equals(")")
          && ((Expression2) term).getOperator() == Operator.Multiplication);
    }

    return false;
  }

  private void normalize2() {
    // Runs flattening as used inside simplification: leaves may be split with reduce, nested nodes
    // are simplified first, and their exponents are merged.
    normalizeTerms(false);
  }

  private void sortTerms() {
    int n = termCount();
    // In a product, each simple integer after the first place moves to the front, so several of
    // them end up in reverse order of discovery; e.g. x·2·3 becomes 3·2·x. Removing at i and
    // inserting at 0 keeps the next unvisited term at i + 1.
    if (n > 1 && operator == Operator.Multiplication) {
      for (int i = 1; i < n; i++) {
        Expression term = getTerm(i);

        // Move simple integers to front
        if (isSimpleInteger(term)) {
          terms.remove(i);
          terms.add(0, term);
        }
      }
    } else if (n > 1 && operator == Operator.Addition) {
      // In a sum, the first positive term moves forward to index o, just past the NaN terms
      // counted before it, and p ends the scan; e.g. -a + b with b positive becomes b - a.
      for (int i = 0, o = 0, p = 0; i < n && p == 0; i++) {
        Expression term = getTerm(i);

        double len = term.getValue();
        if (Double.isNaN(len))
          o++; // Skip over NaN's
        else if (len > 0) {
          // Move the first positive value to front of sum
          if (i > o) {
            terms.remove(i);
            terms.add(o, term);
          }

          p = 1;
        }
      }
    }
  }

  /**
   * Flattens and cleans the term list in one pass. With number true, leaves stay unsplit, nested
   * nodes unsimplified and nested exponents unmerged. i and n are adjusted by hand after every
   * insert or removal to keep the walk in step with the list.
   */
  private void normalizeTerms(boolean number) {
    int n = termCount();
    for (int i = 0; i < n; i++) {
      double len = getTerm(i).getValue();

      // A zero term empties a product, and a quotient when it is the only term or, during
      // simplification, the dividend; the node becomes an empty sum reading 0, and i = n ends the
      // loop. In a sum a zero term is simply dropped.
      if (getTerm(i).isSimple()) {
        if (operator == Operator.Multiplication
            || (operator == Operator.Division && (n == 1 || i == 0 && !number))) {
          terms.clear();
          operator = Operator.Addition;

          i = n;
        } else if (operator == Operator.Addition) {
          terms.remove(i);
          i--;
          n--;
        }
      } else if (!MathUtils.isApproxEqual(len, 1)
          || operator != Operator.Multiplication) {
        // Reached for every term except one worth 1 in a product, which is dropped further down.
        Expression term = getTerm(i);
        // During simplification, leaf terms may split through reduce. A term worth 1 is replaced
        // by its split; otherwise a product gains the split as an extra factor, and other nodes
        // get the pair split·term in its place.
        if (!number && (term instanceof RationalExpr
            || term instanceof TrigFunction
            || term instanceof PiConstant
            || term instanceof Variable)) {
          Expression expr = term.reduce();
          if (expr != null)
            if (MathUtils.isApproxEqual(term.getValue(), 1))
              terms.set(i, expr);
            else {
              if (operator == Operator.Multiplication)
                terms.add(expr);
              else {
                Expression2 fp2 = new Expression2(expr,
                    Operator.Multiplication);
                fp2.addTerm(term);

                terms.set(i, fp2);
              }
            }
        }

        // A nested node is simplified first. It is merged into this one when it has this node's
        // operator or fewer than two terms, and its exponent is about 1 or this node has a single
        // term.
        if ((getTerm(i) instanceof Expression2)) {
          if (!number)
            getTerm(i).simplify();

          Expression2 fp = (Expression2) getTerm(i);

          int count = fp.termCount();
          if (((fp.getOperator() == operator || count < 2) && (MathUtils.isApproxEqual(
              fp.getFraction().toDouble(), 1) || termCount() < 2))) {
            // Sums and products, and quotients taking a one-term child, splice the child's terms
            // in at i. i and n move past the spliced terms so they are not walked again; e.g.
            // 2·(3·x) becomes 2·3·x.
            if (operator == Operator.Addition
                || operator == Operator.Multiplication
                || (operator == Operator.Division && count < 2)) {
              if (count > 0) {
                // Flatten the nested terms into this one
                terms.set(i, fp.getTerm(0));
                for (int j = 1; j < count; j++)
                  terms.add(i + j, fp.getTerm(j));

                count--;
                i = i + count;
                n = n + count;

                // During simplification the child's exponent is multiplied into this node's when
                // the two differ.
                if (!number && !fp.getFraction().equals(coefficient))
                  coefficient.multiply(fp.getFraction());
              }
            } else if (operator == Operator.Division && count == 2 && i == 0) {
              // A quotient as dividend, (a/b)/c, becomes a/(b·c): a takes its place, and b joins
              // the divisor, either appended to a product divisor or paired with a plain one.
              terms.set(i, fp.getTerm(0));
              if (getTerm(i + 1) instanceof Expression2
                  && ((Expression2) getTerm(i + 1)).getOperator() == Operator.Multiplication)
                ((Expression2) getTerm(i + 1)).addTerm(fp.getTerm(1));
              else if (!number) {
                Expression2 fp1 = new Expression2(fp.getTerm(1),
                    Operator.Multiplication);
                fp1.addTerm(getTerm(i + 1));
                fp1.simplify();

                terms.set(i + 1, fp1);
              }
            }
          }
        }
      } else {
        // A factor worth 1 in a product is removed, and i and n step back to revisit the slot.
        terms.remove(i);
        i--;
        n--;
      }

      // Gather all divisors into the second term
      if (operator == Operator.Division && i > 1) {
        // Any term past index 1 in a quotient is folded into the divisor, so a/b/c becomes
        // a/(b·c). It is appended to a product divisor; if it is the product itself, the divisor
        // joins it; otherwise both are paired in a new product.
        Expression base = getTerm(i);
        Expression divisor = getTerm(1);

        if (divisor instanceof Expression2
            && ((Expression2) divisor).getOperator() == Operator.Multiplication) {
          ((Expression2) divisor).addTerm(base);

          removeTerm(i);
          i--;
          n--;

          divisor.simplify();
        } else if (base instanceof Expression2
            && ((Expression2) base).getOperator() == Operator.Multiplication) {
          ((Expression2) base).addTerm(divisor);
          // When the later term holds the product, the old divisor slot is removed and the product
          // slides into index 1.
          removeTerm(1);
          i--;
          n--;

          base.simplify();
        } else {
          Expression2 prod = new Expression2(divisor, Operator.Multiplication);
          prod.addTerm(base);
          terms.set(1, prod);

          removeTerm(i);
          i--;
          n--;

          prod.simplify();
        }
      }
    }
  }

  /**
   * Multiplies factor pairs until none changes. Each change sets i to -1, which ends the inner
   * loop through its i >= 0 check and lets the outer loop start again at 0.
   */
  private void combineProducts() {
    for (int i = 0; i < termCount() - 1; i++) {
      for (int j = i + 1; j < termCount() && i >= 0; j++) {
        Expression term1 = getTerm(i);
        Expression term2 = getTerm(j);
        Expression expr = term1.multiply(term2);

        if (expr != null) {
          // The left factor absorbed the right one, so the right one is removed, and the left one
          // too when it is now worth 1.
          if (expr == term1) {
            terms.remove(j);
            j--;
            if (MathUtils.isApproxEqual(expr.getValue(), 1))
              terms.remove(i);
          } else if (expr == term2) {
            // The right factor holds the product, so the left one is removed, and the right one
            // too when it is worth 1.
            if (MathUtils.isApproxEqual(expr.getValue(), 1)) {
              terms.remove(j);
              j--;
            }

            terms.remove(i);
          } else {
            // An undefined product, beyond long range, leaves both factors as they were.
            if (!(expr instanceof Expression2) || DimensionKey.isDimension(expr))
              continue;

            Expression2 fp = (Expression2) expr;
            // A one-term result hands its exponent to its term, which replaces the left factor,
            // and the right factor is removed.
            if (fp.termCount() == 1) {
              fp.getTerm(0).getFraction().multiply(fp.getFraction());
              fp.getTerm(0).simplify();

              terms.set(i, fp.getTerm(0));
              terms.remove(j);
              j--;
            } else if (fp.getOperator() != Operator.Multiplication) {
              // A sum or quotient result replaces the pair, or removes both when it is worth 1,
              // and the scan moves on without restarting.
              terms.remove(j);
              j--;
              if (MathUtils.isApproxEqual(fp.getValue(), 1)) {
                terms.remove(i);
                i--;
              } else
                terms.set(i, fp);

              continue;
            } else if (fp.getTerm(1) == term1) {
              // A two-factor product is written back, here swapped. When it only repeats the
              // original factors, the scan moves on, because restarting would find the same pair
              // again.
              terms.set(i, fp.getTerm(1));
              terms.set(j, fp.getTerm(0));

              if (fp.getTerm(0) == term2
                  || MathUtils.isOverflow(fp.getTerm(0).getValue())
                  && MathUtils.isOverflow(term2.getValue())
                  || MathUtils.isApproxEqual(fp.getTerm(0).getValue(),
                      term2.getValue()))
                continue;
            } else {
              // The same applies to an unswapped product: only a real change restarts the scan.
              terms.set(i, fp.getTerm(0));
              terms.set(j, fp.getTerm(1));

              if (fp.getTerm(1) != term2
                  || fp.getTerm(0) == term1
                  || MathUtils.isApproxEqual(fp.getTerm(0).getValue(),
                      term1.getValue()))
                continue;
            }
          }
        } else {
          // null means the left factor now holds the product, so the right one goes, and the left
          // one too when it is worth 1.
          terms.remove(j);
          j--;

          if (MathUtils.isApproxEqual(term1.getValue(), 1))
            terms.remove(i);
        }

        // Start over after a change
        i = -1;
      }
    }
  }

  /**
   * Adds term pairs. Removing the left term steps i back, so the term that slid into its place is
   * not skipped.
   */
  private void combineSums() {
    for (int i = 0; i < termCount() - 1; i++) {
      for (int j = i + 1; j < termCount() && i >= 0; j++) {
        Expression term1 = getTerm(i);
        Expression term2 = getTerm(j);

        Expression expr = term1.add(term2);

        // A new object is the sum; null, or the left term itself, means the left term holds the
        // sum.
        if (expr != null && expr != term1) {
          // A new result worth 0, e.g. X + (-1)·X, cancels both terms.
          if (expr != term2 && !expr.isSimple()) {
            // A new product, such as 5·x from 2·x + 3·x, replaces the pair. A new sum of two
            // unlike terms leaves both in place.
            if (expr instanceof Expression2
                && ((Expression2) expr).getOperator() == Operator.Multiplication) {
              terms.set(i, expr);
              terms.remove(j);
              j--;
            }
            continue;
          }

          // The right term goes when it is 0 or when the sum is a new zero. When the right term
          // itself holds a nonzero sum, it stays and only the left term is removed.
          if (term2.isSimple() || expr != term2) {
            terms.remove(j);
            j--;
          }

          terms.remove(i);
        } else {
          // The left term holds the sum, so the right one goes; the left one is removed too only
          // when the sum is 0.
          terms.remove(j);
          j--;

          if (!term1.isSimple())
            continue;

          terms.remove(i);
        }

        i--;
      }
    }
  }

  /**
   * Cancels and rewrites a quotient of at most two terms. Numeric shortcuts come first, then case
   * splits on the kinds of dividend and divisor in nested labelled blocks. break simplified jumps
   * to the final step, which simplifies the remaining terms.
   */
  private void simplifyQuotient() {
    // Three or more terms are left for normalizeTerms to gather into one divisor.
    if (termCount() > 2)
      return;

    // A divisor worth 1 is dropped, e.g. x/1 becomes x.
    if (termCount() == 2
        && MathUtils.isApproxEqual(getTerm(1).getValue(), 1))
      removeTerm(1);

    if (termCount() != 2)
      return;

    Expression term1 = getTerm(0);
    Expression term2 = getTerm(1);

    double v1 = term1.getValue();
    double v2 = term2.getValue();

    simplified: {
      // Equal values cancel completely, and the empty quotient reads 1, so x/x becomes 1.
      if (MathUtils.isApproxEqual(v1, v2)) {
        terms.clear();
        break simplified;
      }

      // A ratio that rounds to 0 is 0 only for a dividend 0, not for an exact one below the tolerance.
      if (MathUtils.isApproxEqual(v1 / v2,
          Math.round(v1 / v2)) && (term1.isSimple() || !MathUtils.isApproxEqual(v1 / v2, 0))) {
        // For example 6/3 has the ratio 2 and becomes the single term 2.
        removeTerm(1);
        terms.set(0, new RationalExpr(Math.round(v1 / v2)));
        break simplified;
      }

      // The reverse ratio gives 1 over an integer, so 2/8 becomes the rational built from 1 and 4.
      if (MathUtils.isApproxEqual(v2 / v1,
          Math.round(v2 / v1)) && !MathUtils.isApproxEqual(v2 / v1, 0)) {
        removeTerm(1);
        terms.set(0, new RationalExpr(1, Math.round(v2 / v1)));
        break simplified;
      }

      boolean rational1 = term1 instanceof RationalExpr;
      // Entered when the dividend is a RationalExpr, an empty product or a one-term node over one,
      // and the divisor is a RationalExpr, a one-term node over one, or a quotient; any other
      // shape breaks out to the cases below.
      notRational: {
        if (!rational1) {
          if (!(term1 instanceof Expression2))
            break notRational;

          Expression2 fp = (Expression2) term1;
          if ((fp.termCount() != 0 || fp.getOperator() != Operator.Multiplication)
              && (fp.termCount() != 1 || !(fp.getTerm(0) instanceof RationalExpr)))
            break notRational;
        }

        if (!(term2 instanceof RationalExpr)) {
          if (!(term2 instanceof Expression2))
            break notRational;

          Expression2 fp = (Expression2) term2;
          if ((fp.termCount() != 1 || !(fp.getTerm(0) instanceof RationalExpr))
              && fp.getOperator() != Operator.Division)
            break notRational;
        }

        // Rational parts: multiply by the inverted denominator
        term2.normalize();
        // The divisor is removed before multiplying. A node answer is simplified and adopted
        // whole, with its operator, terms and exponent; any other answer replaces the dividend.
        removeTerm(1);
        Expression expr = term1.multiply(term2);
        if (expr != null && expr != term1) {
          if (expr instanceof Expression2) {
            expr.simplify();
            copyFrom((Expression2) expr, false);
          } else
            terms.set(0, expr);
        }

        break simplified;
      }

      boolean variable1 = term1 instanceof Variable;
      // Breaking out of combineInverse leads to the general path at the bottom, and breaking out
      // of separateFactor leads to the inverse path after it; the checks below choose between
      // them.
      combineInverse: {
        // A variable dividend over a rational whose value numerator is not 1, or over a quotient,
        // goes straight to the general path.
        notVariable: {
          if (!variable1) {
            if (!(term1 instanceof Expression2))
              break notVariable;

            Expression2 fp = (Expression2) term1;
            if (fp.termCount() != 1 || !(fp.getTerm(0) instanceof Variable))
              break notVariable;
          }

          if (term2 instanceof RationalExpr
              && ((RationalExpr) term2).getNumerator().getNumerator() != 1)
            break combineInverse;

          if (term2 instanceof Expression2) {
            Expression2 fp = (Expression2) term2;
            if (fp.termCount() == 1 && fp.getTerm(0) instanceof RationalExpr
                && ((RationalExpr) fp.getTerm(0)).getNumerator().getNumerator() != 1
                || fp.getOperator() == Operator.Division)
              break combineInverse;
          }
        }

        boolean pi1 = term1 instanceof PiConstant;
        // The same choice is made for a π dividend.
        notPi: {
          if (!pi1) {
            if (!(term1 instanceof Expression2))
              break notPi;

            Expression2 fp = (Expression2) term1;
            if (fp.termCount() != 1 || !(fp.getTerm(0) instanceof PiConstant))
              break notPi;
          }

          if (term2 instanceof RationalExpr
              && ((RationalExpr) term2).getNumerator().getNumerator() != 1)
            break combineInverse;

          if (term2 instanceof Expression2) {
            Expression2 fp = (Expression2) term2;
            if (fp.termCount() == 1 && fp.getTerm(0) instanceof RationalExpr
                && ((RationalExpr) fp.getTerm(0)).getNumerator().getNumerator() != 1
                || fp.getOperator() == Operator.Division)
              break combineInverse;
          }
        }

        separateFactor: {
          // A π or rational dividend over a π divisor, or over a quotient, takes the inverse path.
          notPiFactor: {
            if (!pi1 && !rational1) {
              if (!(term1 instanceof Expression2))
                break notPiFactor;

              Expression2 fp = (Expression2) term1;
              if (fp.termCount() != 1
                  || !(fp.getTerm(0) instanceof PiConstant) && !(fp.getTerm(0) instanceof RationalExpr))
                break notPiFactor;
            }

            if (term2 instanceof PiConstant)
              break separateFactor;

            if (term2 instanceof Expression2) {
              Expression2 fp = (Expression2) term2;
              if (fp.termCount() == 1 && fp.getTerm(0) instanceof PiConstant
                  || fp.getOperator() == Operator.Division)
                break separateFactor;
            }
          }

          // A variable or rational dividend over a variable divisor, or over a quotient, also
          // takes the inverse path.
          notVariableFactor: {
            if (!variable1 && !rational1) {
              if (!(term1 instanceof Expression2))
                break notVariableFactor;

              Expression2 fp = (Expression2) term1;
              if (fp.termCount() != 1
                  || !(fp.getTerm(0) instanceof Variable) && !(fp.getTerm(0) instanceof RationalExpr))
                break notVariableFactor;
            }

            if (term2 instanceof Variable)
              break separateFactor;

            if (term2 instanceof Expression2) {
              Expression2 fp = (Expression2) term2;
              if (fp.termCount() == 1 && fp.getTerm(0) instanceof Variable
                  || fp.getOperator() == Operator.Division)
                break separateFactor;
            }
          }

          boolean nested2 = term2 instanceof Expression2;
          if (nested2) {
            Expression2 fp = (Expression2) term2;
            // A two-term sum divisor is cleared with its conjugate when one of its terms has an
            // exponent numerator of 2, or wraps a factor that hasSquareFactor finds.
            if (fp.termCount() == 2 && fp.getOperator() == Operator.Addition
                && (fp.getTerm(0).getFraction().getNumerator() == 2
                || fp.getTerm(1).getFraction().getNumerator() == 2
                || fp.getTerm(0).getFraction().getNumerator() == 1
                && fp.getTerm(0) instanceof Expression2
                && ((Expression2) fp.getTerm(0)).hasSquareFactor()
                || fp.getTerm(1).getFraction().getNumerator() == 1
                && fp.getTerm(1) instanceof Expression2
                && ((Expression2) fp.getTerm(1)).hasSquareFactor())) {
              // Multiply numerator and denominator by the conjugate
              Expression2 conjugate = (Expression2) fp.clone();
              // The conjugate negates the smaller-valued term, so a divisor a + b with a > b is
              // met with a - b. Dividend and divisor each get their own copy of it.
              if (conjugate.getTerm(0).getValue() > conjugate.getTerm(1).getValue())
                conjugate.getTerms().set(1, product(conjugate.getTerm(1), new RationalExpr(-1)));
              else
                conjugate.getTerms().set(0, product(conjugate.getTerm(0), new RationalExpr(-1)));

              Expression2 conjugate2 = (Expression2) conjugate.clone();
              Expression numerator = term1.multiply(conjugate);
              if (numerator != null && numerator != term1)
                terms.set(0, numerator);

              Expression denominator = term2.multiply(conjugate2);
              if (denominator != null && denominator != term2)
                terms.set(1, denominator);

              // The rewritten quotient goes through the full simplification again.
              simplify();
              break simplified;
            }
          }

          boolean nested1 = term1 instanceof Expression2;
          // The cancelled block works through a compound dividend or divisor factor by factor;
          // whichever branch runs, control then drops to removing a divisor left worth 1.
          cancelled: {
            if (nested1) {
              Expression2 upper = (Expression2) term1;
              // A product or one-term dividend is walked factor by factor; changed stops the walk
              // after the first successful step against a plain divisor.
              if (upper.getOperator() == Operator.Multiplication || upper.termCount() == 1) {
                boolean changed = false;
                for (int j = 0; j < upper.termCount() && !changed; j++) {
                  if (term2 instanceof Expression2) {
                    Expression2 lower = (Expression2) term2;
                    // Against a product or one-term divisor under the same exponent, each dividend
                    // factor is paired with divisor factors of the same kind, either bare or
                    // wrapped as a one-term node.
                    if ((lower.getOperator() == Operator.Multiplication || lower.termCount() == 1)
                        && lower.getFraction().equals(upper.getFraction())) {
                      boolean match = false;
                      for (int k = 0; k < lower.termCount() && !match; k++) {
                        Expression top = upper.getTerm(j);
                        Expression bottom = lower.getTerm(k);

                        boolean topRational = top instanceof RationalExpr
                            || top instanceof Expression2
                            && ((Expression2) top).termCount() == 1
                            && ((Expression2) top).getTerm(0) instanceof RationalExpr;
                        boolean bottomRational = bottom instanceof RationalExpr
                            || bottom instanceof Expression2
                            && ((Expression2) bottom).termCount() == 1
                            && ((Expression2) bottom).getTerm(0) instanceof RationalExpr;
                        boolean topPi = top instanceof PiConstant
                            || top instanceof Expression2
                            && ((Expression2) top).termCount() == 1
                            && ((Expression2) top).getTerm(0) instanceof PiConstant;
                        boolean bottomPi = bottom instanceof PiConstant
                            || bottom instanceof Expression2
                            && ((Expression2) bottom).termCount() == 1
                            && ((Expression2) bottom).getTerm(0) instanceof PiConstant;
                        boolean topVariable = top instanceof Variable
                            || top instanceof Expression2
                            && ((Expression2) top).termCount() == 1
                            && ((Expression2) top).getTerm(0) instanceof Variable;
                        boolean bottomVariable = bottom instanceof Variable
                            || bottom instanceof Expression2
                            && ((Expression2) bottom).termCount() == 1
                            && ((Expression2) bottom).getTerm(0) instanceof Variable;

                        // Two rationals under equal exponents are combined by multiplying the top
                        // by the normalized bottom, and that divisor factor is then removed.
                        if (topRational && bottomRational
                            && MathUtils.isApproxEqual(top.getFraction().toDouble(),
                                bottom.getFraction().toDouble())
                            && upper.getFraction().isWhole()) {
                          bottom.normalize();
                          Expression expr = top.multiply(bottom);
                          if (expr != null && expr != top
                              && !MathUtils.isApproxEqual(expr.getValue(), 1)) {
                            // When the product is the bottom object itself, the dividend becomes a
                            // product and takes it as a further factor.
                            if (expr == bottom) {
                              upper.setOperator(Operator.Multiplication);
                              upper.addTerm(expr);
                            } else
                              upper.getTerms().set(j, expr);
                          } else if (upper.getOperator() == Operator.Multiplication
                              && MathUtils.isApproxEqual(top.getValue(), 1)) {
                            // A top worth 1 with nothing new is dropped from a product dividend,
                            // and match ends the inner search.
                            upper.removeTerm(j);
                            j--;
                            match = true;
                          }

                          lower.removeTerm(k);
                        } else {
                          // Two π factors are divided as bases in a fresh quotient. A result worth
                          // 1 removes both, a non-quotient result replaces the top, and a quotient
                          // result splits back into a new top and bottom.
                          if (topPi && bottomPi) {
                            Expression v1Base = top instanceof PiConstant ? top
                                : ((Expression2) top).getTerm(0);
                            Expression v2Base = bottom instanceof PiConstant ? bottom
                                : ((Expression2) bottom).getTerm(0);

                            Expression2 quotient = new Expression2(v1Base.clone(), Operator.Division);
                            quotient.addTerm(v2Base.clone());
                            quotient.simplify();

                            if (MathUtils.isApproxEqual(quotient.getValue(), 1)) {
                              upper.removeTerm(j);
                              j--;
                              lower.removeTerm(k);
                            } else if (quotient.getOperator() != Operator.Division) {
                              upper.getTerms().set(j, quotient);
                              lower.removeTerm(k);
                            } else {
                              if (MathUtils.isApproxEqual(quotient.getTerm(0).getValue(), 1)) {
                                upper.removeTerm(j);
                                j--;
                                match = true;
                              } else
                                upper.getTerms().set(j, quotient.getTerm(0));

                              if (quotient.termCount() == 1)
                                lower.removeTerm(k);
                              else {
                                // Any other shape of quotient, or a remaining divisor not worth 1,
                                // keeps the search going with the next divisor factor.
                                if (quotient.termCount() != 2)
                                  continue;

                                if (!MathUtils.isApproxEqual(quotient.getTerm(1).getValue(), 1)) {
                                  lower.getTerms().set(k, quotient.getTerm(1));
                                  continue;
                                }

                                lower.removeTerm(k);
                              }
                            }

                            // k steps back because the divisor factor at k was removed.
                            k--;
                          } else if (topVariable && bottomVariable
                              && upper.getFraction().isWhole()) {
                            // Variables under a whole dividend exponent go through the same
                            // division of bases as π.
                            Expression v1Base = top instanceof Variable ? top
                                : ((Expression2) top).getTerm(0);
                            Expression v2Base = bottom instanceof Variable ? bottom
                                : ((Expression2) bottom).getTerm(0);

                            Expression2 quotient = new Expression2(v1Base.clone(), Operator.Division);
                            quotient.addTerm(v2Base.clone());
                            quotient.simplify();

                            if (MathUtils.isApproxEqual(quotient.getValue(), 1)) {
                              upper.removeTerm(j);
                              j--;
                              lower.removeTerm(k);
                            } else if (quotient.getOperator() != Operator.Division) {
                              upper.getTerms().set(j, quotient);
                              lower.removeTerm(k);
                            } else {
                              if (MathUtils.isApproxEqual(quotient.getTerm(0).getValue(), 1)) {
                                upper.removeTerm(j);
                                j--;
                                match = true;
                              } else
                                upper.getTerms().set(j, quotient.getTerm(0));

                              if (quotient.termCount() == 1)
                                lower.removeTerm(k);
                              else {
                                if (quotient.termCount() != 2)
                                  continue;

                                if (!MathUtils.isApproxEqual(quotient.getTerm(1).getValue(), 1)) {
                                  lower.getTerms().set(k, quotient.getTerm(1));
                                  continue;
                                }

                                lower.removeTerm(k);
                              }
                            }

                            k--;
                          } else {
                            // Other factor pairs cancel only when their values are equal, e.g.
                            // (a+1)·x over (a+1)·y drops both (a+1) factors.
                            if (!MathUtils.isApproxEqual(top.getValue(), bottom.getValue()))
                              continue;

                            upper.removeTerm(j);
                            j--;
                            lower.removeTerm(k);
                          }

                          match = true;
                        }
                      }

                      // After one dividend factor has been matched against the divisor factors,
                      // the walk moves to the next one.
                      continue;
                    }
                  }

                  // Handled here: a divisor that is not a rational under the factor's exponent, or
                  // a factor that is not rational-like. A π or variable divisor is matched against
                  // its own kind first, then equal values cancel.
                  if (!(term2 instanceof RationalExpr)
                      || !MathUtils.isApproxEqual(term2.getFraction().toDouble(),
                          upper.getTerm(j).getFraction().toDouble())
                      || !(upper.getTerm(j) instanceof RationalExpr)
                      && (!(upper.getTerm(j) instanceof Expression2)
                      || ((Expression2) upper.getTerm(j)).termCount() != 1
                      || !(((Expression2) upper.getTerm(j)).getTerm(0) instanceof RationalExpr))) {
                    // For a π divisor against a π factor, the divisor is normalized and reduce may
                    // split off a part. A split of the form 1/r takes the divisor as its dividend;
                    // any other split is paired with the divisor in a product.
                    boolean piDivisor = term2 instanceof PiConstant;
                    if (piDivisor && (upper.getTerm(j) instanceof PiConstant
                        || upper.getTerm(j) instanceof Expression2
                        && ((Expression2) upper.getTerm(j)).termCount() == 1
                        && ((Expression2) upper.getTerm(j)).getTerm(0) instanceof PiConstant)) {
                      term2.normalize();
                      Expression inverse;
                      if (piDivisor)
                        inverse = term2.reduce();
                      else
                        inverse = ((Expression2) term2).getTerm(0).reduce();

                      if (inverse != null) {
                        if (inverse instanceof Expression2
                            && ((Expression2) inverse).getOperator() == Operator.Division
                            && MathUtils.isApproxEqual(((Expression2) inverse).getTerm(0).getValue(), 1)) {
                          ((Expression2) inverse).getTerms().set(0, term2);
                          term2 = inverse;
                        } else {
                          Expression2 product = new Expression2(term2, Operator.Multiplication);
                          term2 = product;
                          product.addTerm(inverse);
                        }
                      }

                      Expression numerator = upper.getTerm(j).clone();
                      Expression denominator = term2.clone();
                      Expression expr = numerator.multiply(denominator);
                      // With no split, if multiply gives a product or an unchanged two-term
                      // quotient, nothing cancelled, so the divisor is normalized once more and
                      // this factor is skipped.
                      if (inverse == null && expr != null && expr instanceof Expression2) {
                        Expression2 result = (Expression2) expr;
                        if (result.getOperator() == Operator.Multiplication
                            || result.getOperator() == Operator.Division && result.termCount() == 2
                            && MathUtils.isApproxEqual(result.getTerm(0).getValue(), numerator.getValue())
                            && MathUtils.isApproxEqual(result.getTerm(1).getValue(),
                                1.0 / denominator.getValue())) {
                          term2.normalize();
                          continue;
                        }
                      }

                      upper.getTerms().set(j, numerator);
                      if (expr != null)
                        numerator = expr;

                      // A result under a negative exponent, bare or inside a one-term node, leaves
                      // the dividend and becomes the new divisor after being normalized.
                      boolean nestedResult = numerator instanceof Expression2;
                      if (nestedResult && ((Expression2) numerator).termCount() == 1
                          && (((Expression2) numerator).getOperator() == Operator.Division
                          || ((Expression2) numerator).getOperator() == Operator.Multiplication)
                          && ((Expression2) numerator).getTerm(0).getFraction().toDouble() < 0
                          || numerator.getFraction().toDouble() < 0) {
                        upper.removeTerm(j);
                        j--;
                        if (nestedResult)
                          term2 = ((Expression2) numerator).getTerm(0);
                        else
                          term2 = numerator;

                        term2.normalize();
                        terms.set(1, term2);
                        continue;
                      }

                      // Otherwise the result replaces the factor, or is appended when it is the
                      // divisor object itself, and a factor now worth 1 leaves a product dividend;
                      // the divisor slot is then removed.
                      if (numerator != upper.getTerm(j)
                          && !MathUtils.isApproxEqual(numerator.getValue(), 1)) {
                        if (numerator == denominator) {
                          upper.setOperator(Operator.Multiplication);
                          upper.addTerm(numerator);
                        } else
                          upper.getTerms().set(j, numerator);
                      } else if (upper.getOperator() == Operator.Multiplication
                          && MathUtils.isApproxEqual(upper.getTerm(j).getValue(), 1)) {
                        upper.removeTerm(j);
                        j--;
                      }

                      removeTerm(1);
                      term2 = denominator;
                      changed = true;
                      continue;
                    }

                    // The variable branch repeats the π branch step for step, with Variable in
                    // place of PiConstant.
                    boolean variableDivisor = term2 instanceof Variable;
                    if (variableDivisor && (upper.getTerm(j) instanceof Variable
                        || upper.getTerm(j) instanceof Expression2
                        && ((Expression2) upper.getTerm(j)).termCount() == 1
                        && ((Expression2) upper.getTerm(j)).getTerm(0) instanceof Variable)) {
                      term2.normalize();
                      Expression inverse;
                      if (variableDivisor)
                        inverse = term2.reduce();
                      else
                        inverse = ((Expression2) term2).getTerm(0).reduce();

                      if (inverse != null) {
                        if (inverse instanceof Expression2
                            && ((Expression2) inverse).getOperator() == Operator.Division
                            && MathUtils.isApproxEqual(((Expression2) inverse).getTerm(0).getValue(), 1)) {
                          ((Expression2) inverse).getTerms().set(0, term2);
                          term2 = inverse;
                        } else {
                          Expression2 product = new Expression2(term2, Operator.Multiplication);
                          term2 = product;
                          product.addTerm(inverse);
                        }
                      }

                      Expression numerator = upper.getTerm(j).clone();
                      Expression denominator = term2.clone();
                      Expression expr = numerator.multiply(denominator);
                      if (inverse == null && expr != null && expr instanceof Expression2) {
                        Expression2 result = (Expression2) expr;
                        if (result.getOperator() == Operator.Multiplication
                            || result.getOperator() == Operator.Division && result.termCount() == 2
                            && MathUtils.isApproxEqual(result.getTerm(0).getValue(), numerator.getValue())
                            && MathUtils.isApproxEqual(result.getTerm(1).getValue(),
                                1.0 / denominator.getValue())) {
                          term2.normalize();
                          continue;
                        }
                      }

                      upper.getTerms().set(j, numerator);
                      if (expr != null)
                        numerator = expr;

                      boolean nestedResult = numerator instanceof Expression2;
                      if (nestedResult && ((Expression2) numerator).termCount() == 1
                          && (((Expression2) numerator).getOperator() == Operator.Division
                          || ((Expression2) numerator).getOperator() == Operator.Multiplication)
                          && ((Expression2) numerator).getTerm(0).getFraction().toDouble() < 0
                          || numerator.getFraction().toDouble() < 0) {
                        upper.removeTerm(j);
                        j--;
                        if (nestedResult)
                          term2 = ((Expression2) numerator).getTerm(0);
                        else
                          term2 = numerator;

                        term2.normalize();
                        terms.set(1, term2);
                        continue;
                      }

                      if (numerator != upper.getTerm(j)
                          && !MathUtils.isApproxEqual(numerator.getValue(), 1)) {
                        if (numerator == denominator) {
                          upper.setOperator(Operator.Multiplication);
                          upper.addTerm(numerator);
                        } else
                          upper.getTerms().set(j, numerator);
                      } else if (upper.getOperator() == Operator.Multiplication
                          && MathUtils.isApproxEqual(upper.getTerm(j).getValue(), 1)) {
                        upper.removeTerm(j);
                        j--;
                      }

                      removeTerm(1);
                      term2 = denominator;
                      changed = true;
                      continue;
                    }

                    // When factor and divisor differ in value, only a π or variable divisor met at
                    // the dividend's last factor is split further, and the reworked divisor stays
                    // in term2 for later steps.
                    if (!MathUtils.isApproxEqual(upper.getTerm(j).getValue(), term2.getValue())) {
                      Expression inverse;
                      if (piDivisor && j == upper.termCount() - 1) {
                        term2.normalize();
                        if (piDivisor)
                          inverse = term2.reduce();
                        else
                          inverse = ((Expression2) term2).getTerm(0).reduce();

                        if (inverse != null) {
                          if (inverse instanceof Expression2) {
                            Expression2 fraction = (Expression2) inverse;
                            if (fraction.getOperator() == Operator.Division
                                && MathUtils.isApproxEqual(fraction.getTerm(0).getValue(), 1)) {
                              // A split 1/r becomes divisor/r: r takes the divisor slot, and the
                              // dividend is multiplied by the normalized divisor.
                              fraction.getTerms().set(0, term2);
                              terms.set(1, fraction.getTerm(1));
                              Expression expr = term1.multiply(fraction.getTerm(0));
                              if (expr != null && expr != term1)
                                terms.set(0, expr);
                            } else
                              inverse = term2;
                          } else {
                            // A whole power split off π, as π^(-3/2) = π^(-1/2)·π^(-1), goes back
                            // before the divisor is restored.
                            term2.multiply(inverse);
                            term2.normalize();
                            inverse = term2;
                          }
                        } else {
                          term2.normalize();
                          inverse = term2;
                        }
                      } else {
                        // Other divisors, or factors before the last one, are not split, and the
                        // walk moves on.
                        if (!variableDivisor || j != upper.termCount() - 1)
                          continue;

                        term2.normalize();
                        if (variableDivisor)
                          inverse = term2.reduce();
                        else
                          inverse = ((Expression2) term2).getTerm(0).reduce();

                        if (inverse == null) {
                          term2.normalize();
                          continue;
                        }

                        if (!(inverse instanceof Expression2))
                          continue;

                        Expression2 fraction = (Expression2) inverse;
                        if (fraction.getOperator() != Operator.Division
                            || !MathUtils.isApproxEqual(fraction.getTerm(0).getValue(), 1))
                          continue;

                        fraction.getTerms().set(0, term2);
                        terms.set(1, fraction.getTerm(1));
                        Expression expr = term1.multiply(fraction.getTerm(0));
                        if (expr != null && expr != term1)
                          terms.set(0, expr);
                      }

                      term2 = inverse;
                      continue;
                    }

                    // Equal values cancel: the factor leaves the dividend and the divisor leaves
                    // this quotient.
                    upper.removeTerm(j);
                    removeTerm(1);
                  } else {
                    // A rational divisor under the factor's exponent is normalized and multiplied
                    // into that rational factor; a product worth 1 drops the factor from a product
                    // dividend.
                    term2.normalize();
                    Expression expr = upper.getTerm(j).multiply(term2);
                    if (expr != null && expr != upper.getTerm(j)
                        && !MathUtils.isApproxEqual(expr.getValue(), 1)) {
                      if (expr == term2) {
                        upper.setOperator(Operator.Multiplication);
                        upper.addTerm(expr);
                      } else
                        upper.getTerms().set(j, expr);
                    } else if (upper.getOperator() == Operator.Multiplication
                        && MathUtils.isApproxEqual(upper.getTerm(j).getValue(), 1)) {
                      upper.removeTerm(j);
                      j--;
                    }

                    removeTerm(1);
                  }

                  changed = true;
                }

                break cancelled;
              }
            }

            // A dividend that is not a product or one-term node, over a product or one-term
            // divisor, is divided by each suitable divisor factor in turn.
            if (nested2) {
              Expression2 lower = (Expression2) term2;
              if (lower.getOperator() == Operator.Multiplication || lower.termCount() == 1) {
                for (int i = 0; i < lower.termCount(); i++) {
                  // A divisor factor qualifies when it is a rational, π or variable, bare or
                  // wrapped, and the dividend's exponent matches the divisor's.
                  if (MathUtils.isApproxEqual(term1.getFraction().toDouble(),
                      lower.getFraction().toDouble())
                      && (lower.getTerm(i) instanceof RationalExpr
                      || lower.getTerm(i) instanceof PiConstant
                      || lower.getTerm(i) instanceof Variable
                      || lower.getTerm(i) instanceof Expression2
                      && ((Expression2) lower.getTerm(i)).termCount() == 1
                      && (((Expression2) lower.getTerm(i)).getTerm(0) instanceof RationalExpr
                      || ((Expression2) lower.getTerm(i)).getTerm(0) instanceof PiConstant
                      || ((Expression2) lower.getTerm(i)).getTerm(0) instanceof Variable))) {
                    Expression factor;
                    if (!(lower.getTerm(i) instanceof RationalExpr)
                        && !(lower.getTerm(i) instanceof PiConstant)
                        && !(lower.getTerm(i) instanceof Variable))
                      factor = ((Expression2) lower.getTerm(i)).getTerm(0);
                    else
                      factor = lower.getTerm(i);

                    // The factor is normalized in place, and reduce may split it; a split that is
                    // not worth 1 is paired with the factor. A negative-exponent π or variable
                    // with no split is normalized back and placed under 1.
                    factor.normalize();
                    Expression inverse = factor.reduce();
                    if (inverse != null) {
                      if (!MathUtils.isApproxEqual(factor.getValue(), 1)) {
                        Expression2 product = new Expression2(inverse, Operator.Multiplication);
                        product.addTerm(factor);
                        inverse = product;
                      }
                    } else if (factor instanceof PiConstant
                        && factor.getFraction().toDouble() < 0) {
                      Expression2 reciprocal = new Expression2(new RationalExpr(1), Operator.Division);
                      inverse = reciprocal;
                      factor.normalize();
                      reciprocal.addTerm(factor);
                    } else if (factor instanceof Variable
                        && factor.getFraction().toDouble() < 0) {
                      Expression2 reciprocal = new Expression2(new RationalExpr(1), Operator.Division);
                      inverse = reciprocal;
                      factor.normalize();
                      reciprocal.addTerm(factor);
                    } else
                      inverse = factor;

                    // A product worth 1 replaces the dividend, and the factor leaves the divisor.
                    Expression expr = term1.multiply(inverse);
                    if (expr != null && MathUtils.isApproxEqual(expr.getValue(), 1)) {
                      terms.set(0, expr);
                      term1 = getTerm(0);
                      lower.removeTerm(i);
                      i--;
                    } else {
                      if (expr == null)
                        expr = term1;
                      // A product beyond long range, whole or in part, leaves the quotient undefined.
                      if (!DimensionKey.isValid(expr)) {
                        terms.clear();
                        terms.add(new RationalExpr());
                        return;
                      }

                      if (expr instanceof RationalExpr) {
                        RationalExpr rational = (RationalExpr) expr;
                        // A rational answer with a fractional value keeps its numerator in the
                        // dividend and sends its denominator back to the divisor under the same
                        // exponent; a value 3/2 leaves 3 above and puts 2 in the factor's place.
                        if (rational.getNumerator().getDenominator() > 1) {
                          RationalExpr part = new RationalExpr(
                              new Fraction(rational.getNumerator().getDenominator()),
                              rational.getFraction().clone());
                          lower.getTerms().set(i, part);
                          rational.getNumerator().setDenominator(1);
                          terms.set(0, expr);
                          term1 = getTerm(0);
                          continue;
                        }
                      }

                      boolean nestedExpr = expr instanceof Expression2;
                      if (nestedExpr) {
                        Expression2 result = (Expression2) expr;
                        // A two-term quotient answer splits into a new dividend and a new divisor
                        // factor.
                        if (result.getOperator() == Operator.Division && result.termCount() == 2) {
                          terms.set(0, result.getTerm(0));
                          term1 = getTerm(0);
                          lower.getTerms().set(i, result.getTerm(1));
                          continue;
                        }
                      }

                      // In a product answer, the first rational with a fractional value is split
                      // the same way; that rational is dropped if its numerator is then 1, and a
                      // product left with one factor becomes that factor.
                      if (nestedExpr
                          && ((Expression2) expr).getOperator() == Operator.Multiplication
                          && ((Expression2) expr).termCount() > 0 && lower.termCount() > 1) {
                        Expression2 result = (Expression2) expr;
                        boolean moved = false;
                        for (int k = 0; k < result.termCount() && !moved; k++) {
                          if (result.getTerm(k) instanceof RationalExpr
                              && ((RationalExpr) result.getTerm(k)).getNumerator().getDenominator() > 1) {
                            RationalExpr rational = (RationalExpr) result.getTerm(k);
                            RationalExpr part = new RationalExpr(
                                new Fraction(rational.getNumerator().getDenominator()),
                                rational.getFraction().clone());
                            lower.getTerms().set(i, part);
                            rational.getNumerator().setDenominator(1);
                            if (rational.getNumerator().getNumerator() == 1) {
                              result.removeTerm(k);
                              k--;
                              if (result.termCount() == 1)
                                expr = result.getTerm(0);
                            }

                            terms.set(0, expr);
                            term1 = getTerm(0);
                            moved = true;
                          }
                        }

                        if (moved)
                          continue;

                        // Otherwise the answer becomes the new dividend and the factor leaves the
                        // divisor, with i stepping back for the term that slid into its place.
                        terms.set(0, expr);
                        term1 = getTerm(0);
                        lower.removeTerm(i);
                      } else {
                        terms.set(0, expr);
                        term1 = getTerm(0);
                        lower.removeTerm(i);
                      }

                      i--;
                    }
                  } else if (MathUtils.isApproxEqual(lower.getTerm(i).getValue(), term1.getValue())) {
                    lower.removeTerm(i);
                    i--;
                    term1.multiplyFraction(new Fraction(0));
                  } else if (MathUtils.isApproxEqual(lower.getTerm(i).getValue(), term1.getValue())) {
                    lower.removeTerm(i);
                    i--;
                    term1.multiplyFraction(new Fraction(0));
                  }
                }

                break cancelled;
              }
            }

            // A rational divisor under a sum dividend is spread over the sum's terms when the
            // exponents match or the sum's exponent is about 1. Each term is multiplied by its own
            // copy of the normalized divisor. Equal exponents stay with the sum alone, so the
            // divisor's exponent is first reset to 1.
            if (term2 instanceof RationalExpr && nested1) {
              Expression2 sum = (Expression2) term1;
              if (sum.getOperator() == Operator.Addition
                  && (term1.getFraction().equals(term2.getFraction())
                      || MathUtils.isApproxEqual(term1.getFraction().toDouble(), 1))) {
                if (term1.getFraction().equals(term2.getFraction()))
                  term2.setFraction(new Fraction(1));

                ((RationalExpr) term2).normalize();
                for (int i = 0; i < sum.termCount(); i++) {
                  RationalExpr rat = (RationalExpr) term2.clone();
                  Expression prod = sum.getTerm(i).multiply(rat);
                  if (prod != null)
                    sum.getTerms().set(i, prod);
                }

                removeTerm(1);
              }
            }
          }

          // A divisor left worth 1 after any of the steps above is dropped.
          if (term2 != null && MathUtils.isApproxEqual(term2.getValue(), 1)
              && termCount() > 1)
            removeTerm(1);

          break simplified;
        }

        // Multiply the numerator by the inverse of the denominator
        if (term1 instanceof Expression2)
          term1 = ((Expression2) term1).getTerm(0);

        // A wrapped dividend has been replaced by its first term. Only a π or variable divisor,
        // bare or in a one-term node, is split with reduce; anything else goes to the
        // multiplication with no inverse.
        term2.normalize();
        Expression inverse = null;
        noInverse: {
          boolean piDivisor = term2 instanceof PiConstant;
          if (!piDivisor) {
            boolean nestedDivisor = term2 instanceof Expression2;
            if ((!nestedDivisor || ((Expression2) term2).termCount() != 1
                || !(((Expression2) term2).getTerm(0) instanceof PiConstant))
                && !(term2 instanceof Variable)) {
              if (!nestedDivisor)
                break noInverse;

              Expression2 fp = (Expression2) term2;
              if (fp.termCount() != 1 || !(fp.getTerm(0) instanceof Variable))
                break noInverse;
            }
          }

          if (!piDivisor && !(term2 instanceof Variable))
            inverse = ((Expression2) term2).getTerm(0).reduce();
          else
            inverse = term2.reduce();

          if (inverse != null) {
            // A split 1/r takes the divisor as its dividend; any other split is paired with the
            // divisor in a product.
            if (inverse instanceof Expression2
                && ((Expression2) inverse).getOperator() == Operator.Division
                && MathUtils.isApproxEqual(((Expression2) inverse).getTerm(0).getValue(), 1)) {
              ((Expression2) inverse).getTerms().set(0, term2);
              term2 = inverse;
            } else {
              Expression2 product = new Expression2(term2, Operator.Multiplication);
              product.addTerm(inverse);
              term2 = product;
            }
          }
        }

        Expression numerator = term1.clone();
        Expression expr = numerator.multiply(term2.clone());
        // With no split, a plain product from multiply means the division did not resolve, so the
        // divisor is normalized once more and the quotient is kept.
        if (inverse == null && expr != null && expr instanceof Expression2
            && ((Expression2) expr).getOperator() == Operator.Multiplication) {
          term2.normalize();
          break simplified;
        }

        // The divisor leaves and the product becomes the dividend, or is adopted whole when it is
        // a node.
        removeTerm(1);
        terms.set(0, numerator);
        if (expr != null && expr != numerator) {
          if (expr instanceof Expression2)
            copyFrom((Expression2) expr, false);
          else
            terms.set(0, expr);
        }

        // A result worth 1 becomes an empty product.
        if (MathUtils.isApproxEqual(getValue(), 1)) {
          terms.clear();
          setOperator(Operator.Multiplication);
          break simplified;
        }

        // A single term under a negative exponent is written as 1 over that term after it is
        // normalized, so a lone x^-1 becomes 1/x.
        if (termCount() == 1
            && (getOperator() == Operator.Division || getOperator() == Operator.Multiplication)
            && getTerm(0).getFraction().toDouble() < 0) {
          Expression base = getTerm(0);
          base.normalize();
          setOperator(Operator.Division);
          terms.set(0, new RationalExpr(1));
          addTerm(base);
        }

        break simplified;
      }

      // On the general path the divisor is normalized, removed and multiplied into the dividend,
      // and a node answer is simplified and adopted.
      term2.normalize();
      removeTerm(1);
      Expression expr = term1.multiply(term2);
      if (expr != null && expr != term1) {
        if (expr instanceof Expression2) {
          expr.simplify();
          copyFrom((Expression2) expr, false);
        } else
          terms.set(0, expr);
      }
    }

    // Whichever path ran, the remaining dividend and divisor are simplified in place.
    if (termCount() > 0) {
      getTerm(0).simplify();
      if (termCount() > 1)
        getTerm(1).simplify();
    }
  }

  /**
   * Adopts another node's operator and its live term list, so the two nodes share one list
   * afterwards. With regrouped the exponents multiply, e.g. 1/2 and 2 give 1; without it, the
   * other node's exponent object itself replaces this one.
   */
  private void copyFrom(Expression2 fp2, boolean regrouped) {
    operator = fp2.getOperator();
    if (regrouped)
      coefficient.multiply(fp2.getFraction());
    else
      coefficient = fp2.getFraction();

    terms = fp2.getTerms();
  }

  // Static

  public static boolean isEquivalentTerm(Expression t1, Expression t2) {
    // Anything worth about -1 is never equivalent. Across classes, a Expression2 with a whole
    // coefficient is compared through its single term or any product factor, and an empty product
    // or any sum matches; otherwise the fractions must be equal. Pi always matches pi, and
    // variables match by name alone, without comparing fractions.
    if (MathUtils.isApproxEqual(t1.getValue(), -1)
        || MathUtils.isApproxEqual(t2.getValue(), -1))
      return false;

    // Terms of different classes are compared only when one of them is an Expression2.
    if (!t1.getClass().equals(t2.getClass())) {
      if (t1 instanceof Expression2 || t2 instanceof Expression2) {
        boolean which = t1 instanceof Expression2;

        Expression2 arg = (Expression2) (which ? t1 : t2);
        if (arg.getFraction().isWhole()) {
          // From here t1 holds the argument that is not the Expression2, whichever side it came
          // from.
          if (which)
            t1 = t2;

          if (arg.termCount() == 1)
            return isEquivalentTerm(arg.getTerm(0), t1);
          else if (arg.getOperator() == Operator.Multiplication) {
            if (arg.termCount() == 0)
              return true;

            boolean match = false;
            for (int i = 0; i < arg.termCount() && !match; i++)
              match = isEquivalentTerm(arg.getTerm(i), t1);

            return match;
          } else if (arg.getOperator() == Operator.Addition)
            return true;

        } else
          return t1.getFraction().equals(t2.getFraction());
      } else
        return false;
    } else if (t1 instanceof PiConstant)
      return true;
    else if (t1 instanceof Variable)
      return ((Variable) t1).getName().equals(((Variable) t2).getName());
    else if (t1.getFraction().equals(t2.getFraction()))
      return true;

    return false;
  }

  /**
   * Decides whether two terms can add into one. Same-class products need equal exponents and
   * either equal magnitudes or one shared variable with the rest of their values equal. Same-class
   * leaves need equal exponents and, for variables, equal names.
   */
  public static boolean isLikeTerm(Expression t1, Expression t2) {
    if (t1.getClass().equals(t2.getClass())) {
      if (t1 instanceof Expression2) {
        if (t1.getFraction().equals(t2.getFraction())) {
          if (((Expression2) t1).getOperator() == Operator.Multiplication
              && ((Expression2) t2)
                  .getOperator() == Operator.Multiplication) {
            if (MathUtils
                .isApproxEqual(((Expression2) t1).getMagnitude(),
                    ((Expression2) t2).getMagnitude())

                || (((Expression2) t1)
                    .sharesVariable(((Expression2) t2))
                    && MathUtils.isApproxEqual(
                        ((Expression2) t1).computeValue(false),
                        ((Expression2) t2).computeValue(false))))
              return true;
          }
        }
      } else if (t1.getFraction().equals(t2.getFraction())) {
        if (t1 instanceof Variable)
          return ((Variable) t1).getName().equals(((Variable) t2).getName());
        else
          return true;
      }
    } else {
      // Across classes, a node under a whole exponent is looked into: its single term, any term of
      // a sum, or the second factor of a two-factor product led by a constant, so 3·x and x are
      // like terms.
      if (t1 instanceof Expression2 || t2 instanceof Expression2) {
        boolean which = t1 instanceof Expression2;

        Expression2 arg = (Expression2) (which ? t1 : t2);
        if (arg.getFraction().isWhole()) {
          // From here t1 is the argument that is not the Expression2.
          if (which)
            t1 = t2;

          if (arg.termCount() == 1)
            return isLikeTerm(arg.getTerm(0), t1);
          else if (arg.getOperator() == Operator.Addition) {
            boolean match = false;
            for (int i = 0; i < arg.termCount() && !match; i++)
              match = isLikeTerm(arg.getTerm(i), t1);

            return match;
          } else if (arg.getOperator() == Operator.Multiplication
              && arg.termCount() == 2 && arg.getTerm(0).getFraction().isWhole()) {
            if (arg.getTerm(0) instanceof RationalExpr) {
              return isLikeTerm(arg.getTerm(1), t1);
            } else if (arg.getTerm(0) instanceof Expression2) {
              Expression2 factor = (Expression2) arg.getTerm(0);
              if (isSimpleInteger(factor)
                  || factor.termCount() == 2
                    && isSimpleInteger(factor.getTerm(0))
                    && isSimpleInteger(factor.getTerm(1)))
                return isLikeTerm(arg.getTerm(1), t1);
            }
          }
        }

      }
    }

    return false;
  }

  /**
   * Tests whether divisor t2 still does work against dividend t1. A divisor worth 1 does not; a
   * negative one does. A rational under a whole exponent does unless its value numerator is 1. A
   * node under a whole exponent is judged by its single term, and two π or variable leaves of one
   * class count.
   */
  public static boolean isNonTrivialFactor(Expression t1, Expression t2) {
    if (MathUtils.isApproxEqual(t2.getValue(), 1))
      return false;
    else if (MathUtils.isLess(t2.getValue(), 0))
      return true;
    else if (t2 instanceof RationalExpr)
      if (((RationalExpr) t2).getFraction().isWhole())
        return ((RationalExpr) t2).getNumerator()
            .getNumerator() != 1;
      else
        return true;
    else if (t2 instanceof Expression2) {
      Expression2 fp = (Expression2) t2;
      if (!fp.getFraction().isWhole())
        return true;
      else if (fp.termCount() == 1)
        return isNonTrivialFactor(t1, fp.getTerm(0));
    } else if (t1.getClass().equals(t2.getClass()))
      return t1 instanceof PiConstant || t1 instanceof Variable;

    return false;
  }

  /**
   * True for a variable with fraction numerator 1, a wrapper around one, a one-then-variable pair,
   * and a Expression2 with no terms whose fraction numerator is 1.
   */
  public static boolean isSingleVariable(Expression expr) {
    if (expr instanceof Variable && expr.getFraction().getNumerator() == 1)
      return true;
    else if (DimensionKey.isDimension(expr))
      return false;
    else if (expr instanceof Expression2 && expr.getFraction().getNumerator() == 1) {
      Expression2 fp = (Expression2) expr;
      if (fp.termCount() > 2)
        return false;
      else if (fp.termCount() == 1) {
        Expression term = fp.getTerm(0);
        if (term instanceof Variable && term.getFraction().getNumerator() == 1)
          return true;
      } else if (fp.termCount() == 2) {
        Expression term1 = fp.getTerm(0);
        Expression term2 = fp.getTerm(1);
        // A pair counts only as isOne times a variable with exponent numerator 1, e.g. 1·x.
        if (!(term2 instanceof Variable)
            || term2.getFraction().getNumerator() != 1
            || !isOne(term1))
          return false;

        return true;
      } else
        return true;
    }

    return false;
  }

  public static long getIntegerFactor(Expression expr) {
    // Returns the denominator of the rational value behind an integer-power shape, e.g. 3 for the
    // value 5/3, or n for a quotient 1/n with an integer-valued n; otherwise 0.
    if (isIntegerPower(expr)) {
      if ((expr instanceof RationalExpr)
        && MathUtils.isApproxEqual(expr.getFraction().toDouble(), 1)) {
        RationalExpr ins = (RationalExpr) expr;
        if (ins.getNumerator().getDenominator() > 1)
          return ins.getNumerator().getDenominator();
      }
      if ((expr instanceof Expression2)
        && MathUtils.isApproxEqual(expr.getFraction().toDouble(), 1)) {
        Expression2 fp = (Expression2) expr;
        if (fp.termCount() == 1) {
          Expression term = fp.getTerm(0);
          if (term instanceof RationalExpr
            && MathUtils.isApproxEqual(term.getFraction().toDouble(), 1)) {
            RationalExpr ins = (RationalExpr) term;
            if (ins.getNumerator().getDenominator() > 1)
              return ins.getNumerator().getDenominator();
          }
        } else if (fp.termCount() == 2
          && fp.getOperator() == Operator.Multiplication) {
          // A -1 times rational pair reports the second rational's value denominator.
          Expression term1 = fp.getTerm(0);
          Expression term2 = fp.getTerm(1);
          if (term1 instanceof RationalExpr
            && term2 instanceof RationalExpr
            && MathUtils.isApproxEqual(term1.getFraction().toDouble(), 1)
            && MathUtils.isApproxEqual(term2.getFraction().toDouble(), 1)) {
            RationalExpr ins1 = (RationalExpr) term1;
            if (ins1.getNumerator().getDenominator() == 1
              && ins1.getNumerator().getNumerator() == -1) {
              RationalExpr ins2 = (RationalExpr) term2;
              if (ins2.getNumerator().getDenominator() > 1)
                return ins2.getNumerator().getDenominator();
            }
          }
        }
      }
    } else if (isFraction(expr)) {
      Expression2 fp = (Expression2) expr;
      if (isOne(fp.getTerm(0))) {
        double len = fp.getTerm(1).getValue();
        if (MathUtils.isIntegerValue(len))
          return Math.round(len);
      }
    }

    return 0;
  }

  /**
   * A sum of at least two terms under an exponent of about 1 qualifies as soon as one term is an
   * integer power, a fraction or a product of powers.
   */
  public static boolean isSumOfProducts(Expression expr) {
    if (DimensionKey.isDimension(expr))
      return false;
    else if (expr instanceof Expression2) {
      Expression2 fp = (Expression2) expr;
      if (fp.getOperator() == Operator.Addition && fp.termCount() >= 2
          && MathUtils.isApproxEqual(expr.getFraction().toDouble(), 1)) {
        int n = fp.termCount();
        boolean integerLike = false;
        for (int i = 0; i < n && !integerLike; i++)
          integerLike = isIntegerPower(fp.getTerm(i))
              || isFraction(fp.getTerm(i))
              || isProductOfPowers(fp.getTerm(i));

        return integerLike;
      }
    }

    return false;
  }

  public static boolean isFraction(Expression e) {
    // Requires exactly two terms under Division and a whole exponent.
    if (DimensionKey.isDimension(e))
      return false;
    else if (e instanceof Expression2)
      return ((Expression2) e).getOperator() == Operator.Division
          && ((Expression2) e).termCount() == 2 && e.getFraction().isWhole();

    return false;
  }

  public static boolean isIntegerLike(Expression e) {
    // Integer powers qualify, and so do fractions whose divisor isOne, such as x/1.
    if (isIntegerPower(e))
      return true;
    else if (isFraction(e))
      return isOne(((Expression2)e).getTerm(1));

    return false;
  }

  public static boolean isIntegerPower(Expression e) {
    // Matches a rational under an exponent of about 1 whose value numerator exceeds 1, e.g. 5/3 or
    // 7; a one-term node over such a rational; -1 times one; or 1 over a rational whose value is
    // 1/q.
    if (DimensionKey.isDimension(e))
      return false;
    else if ((e instanceof RationalExpr)
        && MathUtils.isApproxEqual(e.getFraction().toDouble(), 1)
        && ((RationalExpr) e).getNumerator().getNumerator() > 1)
      return true;
    else if ((e instanceof Expression2)
        && MathUtils.isApproxEqual(e.getFraction().toDouble(), 1)) {
      Expression2 fp = (Expression2) e;
      if (fp.termCount() == 1) {
        Expression term = fp.getTerm(0);
        if (term instanceof RationalExpr
            && MathUtils.isApproxEqual(term.getFraction().toDouble(), 1)
            && ((RationalExpr) term).getNumerator().getNumerator() > 1)
          return true;
      } else if (fp.termCount() == 2
          && fp.getOperator() == Operator.Multiplication) {
        Expression term1 = fp.getTerm(0);
        Expression term2 = fp.getTerm(1);
        if (term1 instanceof RationalExpr
            && term2 instanceof RationalExpr
            && term1.getFraction().isWhole()
            && term2.getFraction().isWhole()
            && ((RationalExpr) term1).getNumerator().getDenominator() == 1
            && ((RationalExpr) term1).getNumerator().getNumerator() == -1
            && ((RationalExpr) term2).getNumerator().getNumerator() > 1)
          return true;
      } else if (fp.termCount() == 2
          && fp.getOperator() == Operator.Division) {
        Expression term1 = fp.getTerm(0);
        Expression term2 = fp.getTerm(1);
        if (term1 instanceof RationalExpr
            && term2 instanceof RationalExpr
            && term1.getFraction().isWhole() && term2.getFraction().isWhole()
            && ((RationalExpr) term1).getNumerator().getNumerator() == 1
            && ((RationalExpr) term2).getNumerator().getDenominator() > 1
            && ((RationalExpr) term2).getNumerator().getNumerator() == 1)
          return true;
      }
    }

    return false;
  }

  /**
   * Under an exponent with numerator 1 and an odd denominator, such as 1/3, it finds a negative
   * rational base directly, through a one-term node, or as a negative whole first factor of a
   * product, e.g. (-8)^(1/3).
   */
  public static boolean hasNegativeOddPower(Expression expr) {
    if (DimensionKey.isDimension(expr))
      return false;
    else if (expr.getFraction().getNumerator() == 1
        && expr.getFraction().getDenominator() % 2 != 0) {
      if ((expr instanceof RationalExpr)
          && ((RationalExpr) expr).getNumerator()
            .getNumerator() < 0)
        return true;
      else if (expr instanceof Expression2) {
        Expression2 fp = (Expression2) expr;
        if (fp.termCount() == 0)
          return false;
        else if (fp.termCount() == 1)
          return hasNegativeOddPower(fp.getTerm(0));
        else if (fp.termCount() >= 2
            && (fp.getOperator() == Operator.Multiplication)) {
          Expression term = fp.getTerm(0);
          if ((term instanceof RationalExpr)
              && (expr.getFraction().getNumerator() == 1
              && expr.getFraction().getDenominator() % 2 != 0))
            return ((RationalExpr) term).getNumerator()
                .getDenominator() == 1
                && ((RationalExpr) term).getNumerator()
                    .getNumerator() < 0;
        }
      }
    }

    return false;
  }

  /**
   * Checks for an exponent with numerator above 1 and denominator 1, such as 2 or 3, on a
   * rational, π or variable, on any Expression2, or on the single leaf of a one-term node.
   */
  public static boolean isFractionalPower(Expression e) {
    if (DimensionKey.isDimension(e))
      return false;
    else if (((e instanceof RationalExpr) ||
        (e instanceof PiConstant) ||
        (e instanceof Variable))
        && e.getFraction().getNumerator() > 1
        && e.getFraction().getDenominator() == 1)
      return true;
    else if ((e instanceof Expression2)
        && e.getFraction().getNumerator() > 1
        && e.getFraction().getDenominator() == 1)
      return true;
    else if ((e instanceof Expression2)
        && ((Expression2) e).termCount() == 1) {
      Expression term = ((Expression2) e).getTerm(0);
      if (((term instanceof RationalExpr)
        || (term instanceof PiConstant)
        ||  (term instanceof Variable))
        && term.getFraction().getNumerator() > 1
        && term.getFraction().getDenominator() == 1)
        return true;
    }

    return false;
  }

  /**
   * A rational under a whole exponent is returned itself. A one-term node under a whole exponent
   * yields its inner rational when that rational's exponent is about 1; otherwise the result is
   * null.
   */
  public static Expression getUnitRoot(Expression expr) {
    if (DimensionKey.isDimension(expr))
      return null;
    else if ((expr instanceof RationalExpr)
        && expr.getFraction().isWhole())
      return expr;
    else if ((expr instanceof Expression2)
        && expr.getFraction().isWhole()) {
      Expression2 fp = (Expression2) expr;
      if (fp.termCount() == 1) {
        Expression term = fp.getTerm(0);
        if ((term instanceof RationalExpr)
            && MathUtils.isApproxEqual(
                term.getFraction().toDouble(), 1))
          return term;
      }
    }

    return null;
  }

  /**
   * Adds t1 and t2 times -1, both on copies, so neither argument changes.
   */
  public static Expression subtract(Expression t1, Expression t2) {
    return add(t1, negate(t2));
  }

  /**
   * Searches nested Expression2 terms depth first; other Expression kinds are not looked into.
   */
  public static boolean hasVariable(Expression e) {
    if (e instanceof Variable)
      return true;
    else if (e instanceof Expression2) {
      boolean variable = false;
      Expression2 fp = (Expression2) e;
      for (int i = 0, n = fp.termCount(); i < n && !variable; i++)
        if (hasVariable(fp.getTerm(i)))
          variable = true;

      return variable;
    }

    return false;
  }

  /**
   * Negative values are rejected first; an empty Expression2 with a coefficient of about 1 counts.
   */
  public static boolean isNonNegativeUnit(Expression e) {
    if (DimensionKey.isDimension(e))
      return false;
    else if (e.getValue() < 0)
      return false;
    else if (((e instanceof RationalExpr) && (
        ((RationalExpr) e).getNumerator().getDenominator() == 1))
        || (e instanceof PiConstant)
        || (e instanceof Variable))
      if (MathUtils.isApproxEqual(e.getFraction().toDouble(), 1))
        return true;

    // Leaves that failed the exponent test fall through to here and, not being nodes, end at
    // false. A node qualifies when it has one suitable leaf or no terms.
    if ((e instanceof Expression2)
        && MathUtils.isApproxEqual(e.getFraction().toDouble(), 1)) {
      Expression2 fp = (Expression2) e;
      if (fp.termCount() > 1)
        return false;
      else if (fp.termCount() == 1) {
        Expression term = fp.getTerm(0);
        if (((term instanceof RationalExpr)
            && (((RationalExpr) term).getNumerator().getDenominator() == 1)
            || (term instanceof PiConstant)
            || (term instanceof Variable))
            && MathUtils.isApproxEqual(term.getFraction().toDouble(), 1))
          return true;
      } else
        return true;

    }

    return false;
  }

  /**
   * Multiplies copies, so neither argument changes. A null answer means the first copy holds the
   * product, which is simplified either way.
   */
  public static Expression product(Expression t1, Expression t2) {
    Expression e1 = t1.clone();
    Expression expr = e1.multiply(t2.clone());
    if (expr != null)
      e1 = expr;

    e1.simplify();

    return e1;
  }

  /**
   * Multiplies by the number wrapped as a RationalExpr.
   */
  public static Expression product(Expression t1, Fraction number) { return product(t1, new RationalExpr(number)); }
  public static Expression multiply(Expression t1, Expression t2) { return product(t1, t2); }
  public static Expression multiplyTerms(Expression t1, Expression t2) { return add(t1, t2); }
  public static Expression product(Expression t1, Expression t2, Expression t3) { return multiplyTerms(t1, t2, t3); }
  /**
   * Three factors are multiplied left to right through multiplyTerms.
   */
  public static Expression productOfThree(Expression t1, Expression t2, Expression t3) { return multiplyTerms(t1, t2, t3); }
  public static Expression productOfThree(Expression t1, Expression t2, Fraction number) { return multiplyTerms(t1, t2, new RationalExpr(number)); }
  public static Expression multiplyAll(Expression t1, Expression t2, Expression t3) { return sumTerms(t1, t2, t3); }
  /**
   * Delegates to multiplyChecked, which throws ArithmeticException on an overflowing product.
   */
  public static Expression safeProduct(Expression t1, Expression t2) { return multiplyChecked(t1, t2); }
  /**
   * Raises a copy of expr to exponent through scaleTerm.
   */
  public static Expression power(Expression expr, Fraction exponent) { return scaleTerm(expr, exponent); }

  /**
   * t1 over t2, on copies, simplified.
   */
  public static Expression2 divide(Expression t1, Expression t2) {
    Expression2 quotient = new Expression2(t1.clone(), Operator.Division);
    quotient.addTerm(t2.clone());
    quotient.simplify();
    return quotient;
  }

  /**
   * Needs a variable somewhere. For a Expression2, a coefficient with numerator above 1 and
   * denominator 1 is enough.
   */
  public static boolean isSimpleTerm(Expression expr) {
    if (!hasVariable(expr))
      return false;
    else if (expr instanceof Variable)
      return true;
    else if (expr instanceof Expression2)
      if (expr.getFraction().getNumerator() > 1
        && expr.getFraction().getDenominator() == 1)
        return true;
      else if (expr.getFraction().getNumerator() == 1)
        if (((Expression2) expr).termCount() > 1)
          if (((Expression2) expr)
              .getOperator() == Operator.Multiplication) {
            // A product passes when its first factor is a positive atom or integer power, or a
            // fractional power; a quotient passes outright.
            Expression term = ((Expression2) expr).getTerm(0);
            return isPositiveUnitPower(term) || isFractionalPower(term);
          } else
            return ((Expression2) expr).getOperator() == Operator.Division;
        else if (((Expression2) expr).termCount() == 1) {
          Expression term = ((Expression2) expr).getTerm(0);
          return isAtom(term);
        } else
          return true;

    return false;
  }

  /**
   * A product of at least two factors under an exponent of about 1 qualifies when one factor is an
   * integer power or a fraction.
   */
  public static boolean isProductOfPowers(Expression expr) {
    if (DimensionKey.isDimension(expr))
      return false;
    else if (expr instanceof Expression2) {
      Expression2 fp = (Expression2) expr;
      if (fp.getOperator() == Operator.Multiplication && fp.termCount() >= 2
          && MathUtils.isApproxEqual(expr.getFraction().toDouble(), 1)) {
        int n = fp.termCount();
        boolean integerLike = false;
        for (int i = 0; i < n && !integerLike; i++)
          integerLike = isIntegerPower(fp.getTerm(i))
              || isFraction(fp.getTerm(i));

        return integerLike;
      }
    }

    return false;
  }

  /**
   * Checks the shape and, failing that, checks a simplified copy once more.
   */
  public static boolean isOne(Expression e) {
    return isConstantOne(e, true);
  }

  /**
   * Combines the per-term factors of a sum of products by least common multiple, skipping 0 and 1,
   * so terms giving 2 and 3 yield 6 and terms giving 2 and 2 yield 2; anything that is not such a
   * sum yields 1.
   */
  public static long getGcdExponent(Expression expr) {
    long exp = 1;
    if (isSumOfProducts(expr)) {
      Expression2 fp = (Expression2) expr;
      int n = fp.termCount();
      long term = 0;
      for (int i = 0; i < n; i++) {
        Expression fact = fp.getTerm(i);
        if ((fact instanceof RationalExpr)
          && MathUtils.isApproxEqual(fact.getFraction().toDouble(), 1)
          && ((RationalExpr) fact).getNumerator().getDenominator() > 1) {
          term = ((RationalExpr) fact).getNumerator().getDenominator();
        } else if ((fact instanceof Expression2)
          && MathUtils.isApproxEqual(fact.getFraction().toDouble(), 1)) {
          Expression2 fp1 = (Expression2) fact;
          if (fp1.termCount() == 1) {
            Expression term1 = fp1.getTerm(0);
            if (term1 instanceof RationalExpr
              && MathUtils.isApproxEqual(term1.getFraction().toDouble(), 1)) {
              RationalExpr ins = (RationalExpr) term1;
              if (ins.getNumerator().getDenominator() > 1)
                term = ins.getNumerator().getDenominator();
            }
          } else
            term = isProductOfPowers(fact) ? getProductExponent(fact)
                : getIntegerFactor(fact);
        } else
          term = isProductOfPowers(fact) ? getProductExponent(fact)
              : getIntegerFactor(fact);

        if (term != 1 && term != 0)
          if (exp == 1)
            exp = term;
          else
            exp = MathUtils.lcm(exp, term);
      }
    }

    return exp;
  }

  /**
   * Works like getGcdExponent for one product, except that the factors multiply: 2 and 3 give 6,
   * and 2 and 2 give 4.
   */
  public static long getProductExponent(Expression expr) {
    long exp = 1;
    if (isProductOfPowers(expr)) {
      Expression2 fp = (Expression2) expr;
      int n = fp.termCount();
      long term = 0;
      for (int i = 0; i < n; i++) {
        Expression fact = fp.getTerm(i);
        if ((fact instanceof RationalExpr)
          && MathUtils.isApproxEqual(fact.getFraction().toDouble(), 1)
          && ((RationalExpr) fact).getNumerator().getDenominator() > 1) {
          term = ((RationalExpr) fact).getNumerator().getDenominator();
        } else if ((fact instanceof Expression2)
          && MathUtils.isApproxEqual(fact.getFraction().toDouble(), 1)) {
          Expression2 fp1 = (Expression2) fact;
          if (fp1.termCount() == 1) {
            Expression term1 = fp1.getTerm(0);
            if (term1 instanceof RationalExpr
              && MathUtils.isApproxEqual(term1.getFraction().toDouble(), 1)) {
              RationalExpr ins = (RationalExpr) term1;
              if (ins.getNumerator().getDenominator() > 1)
                term = ins.getNumerator().getDenominator();
            }
          } else
            term = getIntegerFactor(fact);
        } else
          term = getIntegerFactor(fact);

        if (term != 1 && term != 0)
          if (exp == 1)
            exp = term;
          else
            exp *= term;
      }
    }

    return exp;
  }

  /**
   * Only a node under an exponent of exactly 1/1 can pass. A one-term wrapper of a node is judged
   * by that node, and a product passes when every factor is an atom or passes itself.
   */
  public static boolean isNonNegativeFactor(Expression expr) {
    if (DimensionKey.isDimension(expr))
      return false;
    else if (expr instanceof Expression2
        && expr.getFraction().getNumerator() == 1
        && expr.getFraction().getDenominator() == 1) {
      Expression2 fp = (Expression2) expr;
      if (fp.termCount() == 1 && fp.getTerm(0) instanceof Expression2)
        return isNonNegativeFactor(fp.getTerm(0));

      if (fp.getOperator() == Operator.Multiplication) {
        boolean atoms = true;
        for (int i = 0, n = fp.termCount(); i < n && atoms; i++) {
          Expression term = fp.getTerm(i);
          atoms = isAtom(term) || isNonNegativeFactor(term);
        }

        return atoms;
      }
    }

    return false;
  }

  /**
   * A null side counts as -Double.MAX_VALUE, so max(null, x) is x; ties return l1.
   */
  public static Expression max(Expression l1, Expression l2) {
    if (l1 == null && l2 == null)
      return null;

    double v1 = l1 != null ? l1.getValue() : -Double.MAX_VALUE;
    double v2 = l2 != null ? l2.getValue() : -Double.MAX_VALUE;

    return v1 < v2 ? l2 : l1;
  }

  /**
   * For expressions without a variable whose isApproximate is false, setApproximate(true) holds only while
   * toStrings runs and is then set back to false; otherwise the flag is left alone.
   */
  public static String[] toStringArray(Expression expr) {
    boolean stripNeg = !hasVariable(expr);
    if (stripNeg && !expr.isApproximate())
      expr.setApproximate(true);
    else
      stripNeg = false;

    String[] strings = expr.toStrings();
    if (stripNeg)
      expr.setApproximate(false);

    return strings;
  }

  /**
   * A Expression2 with no terms and fraction numerator 1 counts.
   */
  public static boolean isSimpleInteger(Expression expr) {
    // A RationalExpr passes when its exponent isUnit. A node passes when its exponent numerator is
    // 1 and it has no terms or only one such rational.
    if (DimensionKey.isDimension(expr))
      return false;
    else if (expr instanceof RationalExpr)
      return expr.getFraction().isUnit();
    else if (expr instanceof Expression2
      && expr.getFraction().getNumerator() == 1)
      if (((Expression2) expr).termCount() > 1)
        return false;
      else if (((Expression2) expr).termCount() == 1) {
        Expression term = ((Expression2) expr).getTerm(0);
        if ((term instanceof RationalExpr)
          && term.getFraction().isUnit())
          return true;
      } else
        return true;

    return false;
  }

  /**
   * A null side counts as Double.MAX_VALUE, so min(null, x) is x; ties return l1.
   */
  public static Expression min(Expression l1, Expression l2) {
    if (l1 == null && l2 == null)
      return null;

    double v1 = l1 != null ? l1.getValue() : Double.MAX_VALUE;
    double v2 = l2 != null ? l2.getValue() : Double.MAX_VALUE;

    return v1 > v2 ? l2 : l1;
  }

  /**
   * For integer-power shapes it returns a new RationalExpr of the value's denominator, e.g. 3 for
   * 5/3, or a product of both denominators for a two-rational product. For a fraction it returns
   * the live dividend; otherwise null.
   */
  public static Expression getIntegerBase(Expression expr) {
    if (isIntegerPower(expr)) {
      if (expr instanceof RationalExpr && expr.getFraction().isWhole())
        return new RationalExpr(((RationalExpr) expr).getNumerator().getDenominator());

      if (expr instanceof Expression2
          && MathUtils.isApproxEqual(expr.getFraction().toDouble(), 1)) {
        Expression2 fp = (Expression2) expr;
        if (fp.termCount() == 1) {
          Expression term = fp.getTerm(0);
          if (term instanceof RationalExpr
              && MathUtils.isApproxEqual(term.getFraction().toDouble(), 1))
            return new RationalExpr(((RationalExpr) term).getNumerator().getDenominator());
        } else if (fp.termCount() == 2
            && fp.getOperator() == Operator.Multiplication) {
          Expression term1 = fp.getTerm(0);
          Expression term2 = fp.getTerm(1);
          if (term1 instanceof RationalExpr && term2 instanceof RationalExpr
              && term1.getFraction().isWhole() && term2.getFraction().isWhole()) {
            Expression2 product = new Expression2(new RationalExpr(
                ((RationalExpr) term1).getNumerator().getDenominator()),
                Operator.Multiplication);
            product.addTerm(new RationalExpr(
                ((RationalExpr) term2).getNumerator().getDenominator()));
            return product;
          }
        }
      }
    } else if (isFraction(expr))
      return ((Expression2) expr).getTerm(0);

    return null;
  }

  public static Expression getIntegerPart(Expression expr) { return getIntegerBase(expr); }

  /**
   * A simplified copy of expr as one RationalExpr, when expr is a rational number; otherwise null.
   */
  public static Expression toRational(Expression expr) {
    Expression copy = expr.clone();
    copy.simplify();
    // A one-term wrapper under exponent 1 is looked through to its term.
    if (copy instanceof Expression2 && ((Expression2) copy).termCount() == 1 && copy.getFraction().isUnit())
      copy = ((Expression2) copy).getTerm(0);
    if (copy instanceof RationalExpr && !((RationalExpr) copy).isUndefined() && copy.getFraction().isWhole())
      return copy;
    return null;
  }

  public static boolean isRational(Expression expr) {
    // Each call clones and simplifies expr.
    return toRational(expr) != null;
  }

  /**
   * A Expression2 with no terms and numerator 1 counts as an atom.
   */
  public static boolean isAtom(Expression expr) {
    if (DimensionKey.isDimension(expr))
      return false;
    else if ((expr instanceof RationalExpr || expr instanceof PiConstant
        || expr instanceof Variable)
        && expr.getFraction().getNumerator() == 1)
      return true;
    else if (expr instanceof Expression2
        && expr.getFraction().getNumerator() == 1) {
      Expression2 fp = (Expression2) expr;
      if (fp.termCount() == 1)
        return isAtom(fp.getTerm(0));
      else if (fp.termCount() == 0)
        return true;
    }

    return false;
  }

  public static Expression multiplyChecked(Expression t1, Expression t2)
      throws ArithmeticException {
    // The overflow check runs on the raw product of copies before simplify, and the
    // ArithmeticException it throws carries no message.
    Expression e1 = t1.clone();
    Expression2 product = new Expression2(e1, Operator.Multiplication);
    product.addTerm(t2.clone());
    if (MathUtils.isOverflow(product.getValue()))
      throw new ArithmeticException();

    product.simplify();
    return product;
  }

  /**
   * Expressions without the variable, and non-Expression2 ones, count as linear, while a
   * coefficient other than 1 does not. A product is linear only with one variable-bearing factor
   * that is a single variable, so 3·x is and x·x is not. A sum needs every such term to be linear.
   */
  public static boolean isLinearIn(Expression expr, Variable variable) {
    if (containsVariable(expr, variable) && expr instanceof Expression2) {
      Expression2 fp = (Expression2) expr;
      if (!MathUtils.isApproxEqual(fp.getFraction().toDouble(), 1))
        return false;

      if (fp.termCount() == 0)
        return true;

      if (fp.termCount() == 1) {
        if (fp.getTerm(0) instanceof Expression2)
          return isLinearIn(fp.getTerm(0), variable);

        return true;
      }

      if (fp.getOperator() == Operator.Multiplication) {
        boolean nonLinear = false;
        boolean seen = false;
        for (int i = 0, n = fp.termCount(); i < n && !nonLinear; i++) {
          Expression term = fp.getTerm(i);
          if (containsVariable(term, variable)) {
            // A second variable-bearing factor, or one that isSingleVariable rejects such as x^2,
            // makes the product nonlinear.
            if (seen || !isSingleVariable(term))
              nonLinear = true;
            else
              seen = true;
          }
        }

        return !nonLinear;
      }

      if (fp.getOperator() == Operator.Addition) {
        boolean nonLinear = false;
        for (int i = 0, n = fp.termCount(); i < n && !nonLinear; i++) {
          Expression term = fp.getTerm(i);
          if (containsVariable(term, variable) && !isLinearIn(term, variable))
            nonLinear = true;
        }

        return !nonLinear;
      }
    }

    return true;
  }

  public static Expression add(Expression t1, Expression t2) {
    // Adds copies, so the arguments are not changed. A non-null answer from add replaces the first
    // copy, and the result is simplified.
    Expression e1 = t1.clone();
    Expression e2 = t2.clone();

    Expression expr = e1.add(e2);
    if (expr != null)
      e1 = expr;

    e1.simplify();

    return e1;
  }

  public static Expression sumTerms(Expression t1, Expression t2,
      Expression t3) {
    // Adds left to right, (t1 + t2) + t3, each step on fresh copies.
    return add(add(t1, t2), t3);
  }

  public static Expression addTerms(Expression t1, Expression t2) { return add(t1, t2); }
  public static Expression sumTerms(Expression t1, Expression t2) { return add(t1, t2); }
  public static Expression sumOfThree(Expression t1, Expression t2, Expression t3) { return sumTerms(t1, t2, t3); }

  /**
   * Adds left to right, like sumTerms, for any number of terms.
   */
  public static Expression sum(Expression t1, Expression... more) {
    // With no further terms, t1 itself is returned, not a copy.
    Expression result = t1;
    for (Expression term : more)
      result = add(result, term);
    return result;
  }

  public static Expression multiplyTerms(Expression t1, Expression t2,
      Expression t3) {
    // Multiplies (t1·t2)·t3, each step on copies and simplified.
    return product(product(t1, t2), t3);
  }

  public static Expression scaleTerm(Expression expr, Fraction factor) {
    // Raises a copy of expr by factor through multiplyFraction. An undefined RationalExpr answer
    // is returned as it is; another answer not worth 1 is kept beside the copy in a product before
    // simplifying.
    Expression expr1 = expr.clone();
    Expression expr2 = expr1.multiplyFraction(factor);

    if (expr2 != null && (expr2 instanceof RationalExpr)
        && ((RationalExpr) expr2).isUndefined())
      return expr2;

    if (expr2 != null && expr2 != expr1
        && !MathUtils.isApproxEqual(expr2.getValue(), 1)) {

      Expression2 fp = new Expression2(expr1,
          Operator.Multiplication);
      fp.addTerm(expr2);
      expr1 = fp;
    }

    expr1.simplify();

    return expr1;
  }

  /**
   * Recognizes 1 by shape: a rational with value numerator 1 under a whole exponent, an empty
   * node, a one-term node over such a rational, or a two-factor product whose first factor is -1
   * and whose second has value numerator 1. attempt allows one retry on a simplified copy.
   */
  private static boolean isConstantOne(Expression e, boolean attempt) {
    if (DimensionKey.isDimension(e))
      return false;
    else if ((e instanceof RationalExpr)
        && e.getFraction().isWhole()
        && ((RationalExpr) e).getNumerator().getNumerator() == 1)
      return true;
    else if ((e instanceof Expression2)
        && e.getFraction().isWhole()) {
      Expression2 fp = (Expression2) e;
      if (fp.termCount() == 0)
        return true;

      else if (fp.termCount() == 1) {
        Expression term = fp.getTerm(0);
        if (term instanceof RationalExpr
            && term.getFraction().isWhole()
            && ((RationalExpr) term).getNumerator()
                .getNumerator() == 1)
          return true;
      } else if (fp.termCount() == 2
          && fp.getOperator() == Operator.Multiplication) {
        Expression term1 = fp.getTerm(0);
        Expression term2 = fp.getTerm(1);
        if (term1 instanceof RationalExpr
            && term2 instanceof RationalExpr
            && MathUtils.isApproxEqual(
                term1.getFraction().toDouble(), 1)
            && MathUtils.isApproxEqual(
                term2.getFraction().toDouble(), 1)) {
          RationalExpr ins1 = (RationalExpr) term1;
          if (ins1.getNumerator().getDenominator() == 1
              && ins1.getNumerator().getNumerator() == -1) {
            RationalExpr ins2 = (RationalExpr) term2;
            if (ins2.getNumerator().getNumerator() == 1)
              return true;
          }
        }
      }
    }

    if (attempt) {
      Expression expr = e.clone();
      expr.simplify();

      return isConstantOne(expr, false);
    }

    return false;
  }

  public static Expression coefficientOf(Expression expr,
      Variable variable) {
    // Simplifies the found coefficient by default.
    return coefficientOf(expr, variable, true);
  }

  public static Expression coefficientOf(Expression expr, Variable variable,
      boolean normalize) {
    // A lone variable gives 1 when Variable.equals matches, and null otherwise; null throughout
    // means the variable was not found where this method looks.
    if (expr instanceof Variable) {
      if (variable.equals(expr))
        return new RationalExpr(1);
      else
        return null;
    } else if (expr instanceof Expression2) {
      Expression2 fp = (Expression2) expr;
      if (fp.termCount() == 0)
        return null;
      else if (fp.termCount() == 1) {
        // A one-term node looks only at a variable or a nested node inside it, and its own
        // exponent is not applied.
        Expression term = fp.getTerm(0);
        if (term instanceof Variable) {
          if (variable.equals(term))
            return new RationalExpr(1);
          else
            return null;
        } else if (term instanceof Expression2)
          return coefficientOf(term, variable, normalize);
        else
          return null;
      } else {
        if (fp.getOperator() == Operator.Multiplication) {
          Expression coeff = null;
          boolean variableFound = false;
          boolean newExpr = false;

          // Each factor that contains the variable is replaced by its own coefficient, factors
          // worth 1 are skipped, and the rest are cloned into the result, so 3·x gives 3 and x·y
          // with x gives y.
          for (int i = 0, n = fp.termCount(); i < n; i++) {
            Expression factor = fp.getTerm(i);

            Expression term = coefficientOf(factor, variable, normalize);

            if (term != null) {
              variableFound = true;
              factor = term;
            }

            if (MathUtils.isApproxEqual(factor.getValue(), 1))
              continue;

            if (coeff == null) {
              coeff = factor.clone();
              newExpr = true;
            } else {
              // The first kept factor is a bare clone; a second one wraps it in a fresh product,
              // since that clone need not be an Expression2.
              if (newExpr) {
                coeff = new Expression2(coeff, Operator.Multiplication);
                newExpr = false;
              }

              ((Expression2) coeff).addTerm(factor.clone());
            }
          }

          // Without the variable the answer is null, and with nothing else left it is 1.
          if (!variableFound)
            return null;
          else if (coeff == null)
            return new RationalExpr(1);

          if (normalize)
            coeff.simplify();

          return coeff;
        } else if (fp.getOperator() == Operator.Addition) {
          Expression coeff = null;
          boolean newExpr = false;
          // Sums gather the coefficients of the terms that contain the variable, so 3·x + 5·x + 2
          // gives 3 + 5, which simplifies to 8.
          for (int i = 0, n = fp.termCount(); i < n; i++) {
            Expression term = fp.getTerm(i);
            Expression term1 = coefficientOf(term, variable, normalize);

            if (term1 != null) {
              if (coeff == null) {
                coeff = term1.clone();
                newExpr = true;
              } else {
                if (newExpr) {
                  coeff = new Expression2(coeff, Operator.Addition);
                  newExpr = false;
                }

                ((Expression2) coeff).addTerm(term1.clone());
              }
            }
          }

          if (coeff == null)
            return null;

          if (normalize)
            coeff.simplify();

          return coeff;
        } else if (fp.getOperator() == Operator.Division) {
          // A two-term quotient divides the dividend's coefficient by a copy of the divisor, so
          // 6·x/2 gives 6/2; the divisor is not searched.
          Expression2 coeff = null;
          if (fp.termCount() == 2) {
            Expression term = coefficientOf(fp.getTerm(0), variable,
                normalize);
            if (term != null) {
              coeff = new Expression2(term.clone(), Operator.Division);
              coeff.addTerm(fp.getTerm(1).clone());
            }
          }

          if (coeff == null)
            return null;

          if (normalize)
            coeff.simplify();

          return coeff;
        }
      }
    }

    return null;
  }

  public static boolean containsVariable(Expression expr, Variable variable) {
    // Matches by Variable.equals, depth first through nested nodes.
    if (expr instanceof Variable)
      return variable.equals(expr);
    else if (expr instanceof Expression2) {
      boolean contains = false;
      Expression2 fp = (Expression2) expr;
      for (int i = 0, n = fp.termCount(); i < n && !contains; i++)
        if (containsVariable(fp.getTerm(i), variable))
          contains = true;

      return contains;
    } else
      return false;
  }

  /**
   * With a Variable instead of its name this is the variable's coefficient, see coefficientOf.
   */
  public static Expression withoutVariable(Expression expr, Variable variable, boolean normalize) { return coefficientOf(expr, variable, normalize); }

  public static Expression withoutVariable(Expression expr, String variable) {
    return withoutVariable(expr, variable, true);
  }

  /**
   * Strips the named variable's terms: null means everything depended on it, and otherwise a copy
   * of what remains is returned.
   */
  public static Expression withoutVariable(Expression expr, String variable,
      boolean normalize) {
    if (expr instanceof Variable) {
      if (((Variable) expr).getName().equals(variable))
        return null;

      Expression base = expr.clone();
      return base;
    } else if (expr instanceof Expression2) {
      Expression2 fp = (Expression2) expr;
      // An empty node becomes its value as a constant: 0 for a sum, 1 otherwise.
      if (fp.termCount() == 0)
        if (fp.getOperator() == Operator.Addition)
          return new RationalExpr(0);
        else
          return new RationalExpr(1);
      else if (fp.termCount() == 1) {
        Expression term = fp.getTerm(0);
        if (term instanceof Variable) {
          if (((Variable) term).getName().equals(variable))
            return null;
          // A wrapper under exponent 1/1 is unwrapped to a copy of its variable; under any other
          // exponent the whole node is copied.
          if (fp.getFraction().getDenominator() == 1
              && fp.getFraction().getNumerator() == 1)
            return term.clone();

          Expression base = expr.clone();
          return base;
        } else if (term instanceof Expression2) {
          if (fp.getFraction().getDenominator() == 1
              && fp.getFraction().getNumerator() == 1)
            return withoutVariable(term, variable, normalize);

          Expression base = expr.clone();
          return base;
        } else {
          Expression base = expr.clone();
          return base;
        }
      } else if (fp.getOperator() == Operator.Multiplication) {
        // A product drops out as a whole when any factor depends on the variable, so 3·x gives
        // null and 3·y gives a copy.
        boolean found = false;
        for (int i = 0, n = fp.termCount(); i < n && !found; i++) {
          Expression term = fp.getTerm(i);
          if (withoutVariable(term, variable, normalize) == null)
            found = true;
        }

        if (found)
          return null;

        Expression base = expr.clone();
        return base;
      } else if (fp.getOperator() == Operator.Addition
          && fp.getFraction().getDenominator() == 1
          && fp.getFraction().getNumerator() == 1) {
        // A sum under exponent 1/1 keeps copies of its variable-free parts, so 3·x + 2 + y gives 2
        // + y; when nothing remains the answer is null.
        Expression2 fp1 = null;
        for (int i = 0, n = fp.termCount(); i < n; i++) {
          Expression term = fp.getTerm(i);
          term = withoutVariable(term, variable, normalize);
          if (term != null)
            if (fp1 == null)
              fp1 = new Expression2(term.clone(), Operator.Addition);
            else
              fp1.addTerm(term.clone());
        }

        if (fp1 != null) {
          if (normalize)
            fp1.simplify();

          return fp1;
        } else
          return null;
      } else if (fp.getOperator() == Operator.Division
          && fp.getFraction().getDenominator() == 1
          && fp.getFraction().getNumerator() == 1) {
        // A two-term quotient keeps its divisor and strips only the dividend; a dividend that
        // depends on the variable makes the answer null.
        Expression2 fp1 = null;
        if (fp.termCount() == 2) {
          Expression term = withoutVariable(fp.getTerm(0),
              variable, normalize);
          if (term != null) {
            fp1 = new Expression2(term.clone(), Operator.Division);
            fp1.addTerm(fp.getTerm(1).clone());
          }
        }

        if (fp1 != null) {
          if (normalize)
            fp1.simplify();

          return fp1;
        } else
          return null;
      } else {
        Expression base = expr.clone();
        return base;
      }
    } else {
      Expression base = expr.clone();
      return base;
    }
  }

  public static boolean isPositiveUnitPower(Expression e) {
    // Variables skip the sign check; other negative values fail before the shape test.
    if (!(e instanceof Variable) && e.getValue() < 0)
      return false;

    return isAtom(e) || isIntegerPower(e);
  }

  public static Expression negate(Expression t1) {
    // Multiplies a copy by -1 and simplifies it.
    return product(t1, new RationalExpr(-1));
  }

  /**
   * The three operators that getValue handles; each decides how the terms combine and which
   * combining pass simplifyIgnoring runs.
   */
  public enum Operator {
    Multiplication,
    Addition,
    Division
  }
}
