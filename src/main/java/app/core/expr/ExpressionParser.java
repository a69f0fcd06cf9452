/*
 * Turns a flat sequence of string tokens into an Expression tree. The tokens can be numbers,
 * x/y/z, π, k, '+', '-', '*', parentheses, and tag-delimited fractions, roots and powers. The
 * constructor copies the tokens and parse passes them to parseTokens. parseTokens walks them left
 * to right, classifying each with tokenType and calling itself on the token range inside each
 * parenthesis, counter, denominator or root block. Operator tokens only set the pending operator
 * and sign for the next term; each term is then merged into the accumulated result so that
 * multiplication binds tighter than addition and terms written side by side are multiplied. An
 * undefined RationalExpr from a number or a sub-block is returned at once, and an unrecognized
 * token ends parsing with whatever has been built so far.
 */
package app.core.expr;

import java.util.ArrayList;
import java.util.Arrays;

public class ExpressionParser
{
  /**
   * Operators as read from tokens; toOperator maps onto these, and parseTokens translates them
   * into Expression2.Operator for the tree.
   */
  private enum Operator {
      Division, Multiplication, Addition, Subtraction, Exponentiation, Root
  }

  /**
   * Filled by the constructor; parsing reads this list through get and subList copies and never
   * adds or removes entries.
   */
  ArrayList<String> tokens;

  public ExpressionParser(String[] input)
  {
    // A new list holding the array's elements, so later changes to the caller's array do not reach
    // the parser.
    this.tokens = new ArrayList<String>(Arrays.asList(input));
  }

  /**
   * Tag tokens are matched whole before the first character is looked at, since the tags start
   * with '<'; a token whose first character is none of the listed ones gives null.
   */
  private Operator toOperator(String input)
  {
    if (input.equals(ExpressionTags.powTag)) return Operator.Exponentiation;
    if (input.equals(ExpressionTags.sqrtTag)) return Operator.Root;
    if (input.equals(ExpressionTags.times)) return Operator.Multiplication;
    char ch = input.charAt(0);
    if (ch == '/') return Operator.Division;
    if (ch == '*') return Operator.Multiplication;
    if (ch == '^') return Operator.Exponentiation;
    if (ch == '+') return Operator.Addition;
    if (ch == '-') return Operator.Subtraction;
    return null;
  }

  public Expression parse()
  {
    // Reduction is on by default: a RationalExpr result then goes through reduce(), every result
    // through reset(), and root degrees are folded straight into the radicand's exponent.
    return parse(true);
  }

  public Expression parse(boolean reduce)
  {
    // The top level starts with no accumulated result; nested blocks are parsed the same way with
    // their own fresh result.
    Expression e = parseTokens(tokens, null, reduce);
    return e;
  }

  // Return the token type (see ExpressionParser.TOKEN_XXX constants).
  //

  private int tokenType(String token)
  {
    // Whole-tag matches come first because every tag begins with '<', which the first-character
    // tests below would class as undefined; k gets its own kind before the x, y, z variables are
    // tested.
    if (token.equals(ExpressionTags.powTag)) return ExpressionParser.TOKEN_OPERATOR;
    if (token.equals(ExpressionTags.sqrtTag)) return ExpressionParser.TOKEN_SQRT;
    if (token.equals(ExpressionTags.pi)) return ExpressionParser.TOKEN_PI;
    if (token.equals(ExpressionTags.constK)) return ExpressionParser.TOKEN_CONSTK;
    if (token.equals("x") || token.equals("y") || token.equals("z")) return ExpressionParser.TOKEN_VARIABLE;
    if (token.equals(ExpressionTags.fractionTag)) return ExpressionParser.TOKEN_FRACTION;
    if (token.equals(ExpressionTags.fractionNumTag)) return ExpressionParser.TOKEN_FRACTIONNUM;
    if (token.equals(ExpressionTags.times)) return ExpressionParser.TOKEN_OPERATOR;
    char ch = token.charAt(0);
    if (ch == '(' || ch == ')') return ExpressionParser.TOKEN_PARENTHESIS;
    // A number may start with a digit, '.', ',' or the decimal point MathUtils reports; tokens
    // starting with '/' or '^' reach none of these tests and come back undefined.
    if ('0'<=ch && ch<='9' || ch=='.' || ch==',' || ch==MathUtils.getDecimalPoint()) return ExpressionParser.TOKEN_NUMBER;
    if (ch == '*' || ch == '+' || ch == '-') return ExpressionParser.TOKEN_OPERATOR;
    return ExpressionParser.TOKEN_UNDEFINED;
  }

  /**
   * Token kinds returned by tokenType; parseTokens picks one branch per kind.
   */
  static private final int TOKEN_UNDEFINED = 0;
  static private final int TOKEN_PARENTHESIS = 1;
  static private final int TOKEN_NUMBER = 2;
  static private final int TOKEN_OPERATOR = 3;
  static private final int TOKEN_SQRT = 4;
  static private final int TOKEN_PI = 5;
  static private final int TOKEN_FRACTION = 6;
  static private final int TOKEN_FRACTIONNUM = 7;
  static private final int TOKEN_CONSTK = 8;
  static private final int TOKEN_VARIABLE = 9;

  /**
   * Parses in as one expression and returns its root, or null when in holds no usable term. result
   * seeds the accumulator: recursive calls pass null, and the fraction branch looks into it to
   * attach a mixed-number fraction to the last whole number. Each branch moves i past every token
   * it consumes.
   */
  private Expression parseTokens(ArrayList<String> in, Expression result, boolean reduce)
  {
    // current holds the term just parsed; currentOperator joins it to result and is null only
    // before the first term, where it is not used.
    Expression current = null;
    Expression2.Operator currentOperator = null;
    // Sign of the last number token, kept across the reset of sign so that a following
    // mixed-number fraction can tell that its whole part was negative.
    int previousSign = 1;
    // -1 after a '-', which makes the next term be built as -1 * term; it returns to 1 after every
    // term.
    int sign = 1;
    int size = in.size();
    int i = 0;
    // Set after a parenthesis expression, resp. a root, has been parsed.
    //
    boolean flagImmediate = false;
    boolean flagSqrt = false;
    // Set when the current term has been wrapped into a "-1 *" product.
    //
    boolean flagAdded = false;

    while (i < size)
    {
      String token = in.get(i).trim();
      // Blank tokens are skipped so that tokenType and toOperator never call charAt(0) on an empty
      // string.
      if (token.equals("") || token.isEmpty()) {
        i++;
        continue;
      }
      int tokenType = tokenType(token);
      // Set only by the parenthesis and root branches; with the flags above they tell whether the
      // term before this one was such a group.
      boolean firstParenthesis = false;
      boolean firstSqrt = false;

      if (tokenType == ExpressionParser.TOKEN_PARENTHESIS) {
      // Find the matching closing parenthesis and parse the enclosed tokens.
      //
        int parenthesisClosed = 0;
        int subParenthesis = 0;
        int startPos = i+1;
        i = startPos;
        int pos = startPos;
        // Counts nested '(' tokens so that only the ')' at depth zero closes this group; if none
        // is found, i stays just past the '(' and the enclosed tokens are read at this level.
        while (pos<size && parenthesisClosed==0) {
          token = in.get(pos).trim();
          if (token.startsWith("(")) {
            subParenthesis++;
          } else if (token.startsWith(")")) {
            // Does this close the outermost parenthesis?
            //
            if (subParenthesis == 0) {
            // Parse the subexpression and reset the range indexes.
            //
              current = parseTokens(new ArrayList<String>(in.subList(startPos,pos)), null, reduce);
              if (current instanceof RationalExpr && ((RationalExpr)current).isUndefined()) return current;
              if (sign==-1 && current!=null) {
                Expression2 prod = new Expression2(new RationalExpr(-1),Expression2.Operator.Multiplication);
                prod.addTerm(current);
                current = prod;
                flagAdded = true;
              } else {
                flagAdded = false;
              }
              // True only when the term before was not itself a parenthesis group; the combining
              // step uses this to keep consecutive groups as separate factors.
              firstParenthesis = !flagImmediate;
              parenthesisClosed = 1;
              flagImmediate = true;
              i = pos+1;
            } else {
              subParenthesis--;
            }
          }
          pos++;
        }
      } else if (tokenType == ExpressionParser.TOKEN_NUMBER) {
      // Just a constant.
      //
        i++;
        current = RationalExpr.parse(token);
        // Return undefined result in case of error.
        //
        if (((RationalExpr)current).isUndefined()) return current;
        // If there is a denominator and no reduction, mark the number.
        //
        boolean lazy = false;
        RationalExpr c = (RationalExpr)current;
        if (c.getNumerator().getDenominator() > 1 && reduce == false) {
          current.setApproximate(true);
          lazy = true;
        }
        if (sign==-1 && current!=null) {
          RationalExpr fMinusOne = new RationalExpr(-1);
          Expression2 prod = new Expression2(fMinusOne,Expression2.Operator.Multiplication);
          // If current == 1, just return -1
          //
          if (!MathUtils.isApproxEqual(current.getValue(), 1.0) || reduce == false) {
            // Example: '-' then '1' with reduce true leaves the product holding only -1; with
            // reduce false it becomes -1 * 1, and a lazy operand marks the -1 approximate as well.
            prod.addTerm(current);
            if (lazy) fMinusOne.setApproximate(true);
          }
          current = prod;
          flagAdded = true;
        } else {
          flagAdded = false;
        }
        // Kept for a mixed-number fraction that may follow this number.
        previousSign = sign;
      } else if (tokenType == ExpressionParser.TOKEN_OPERATOR) {
      // An operator sign: "+", "-" (in this case - see the following expression) or an exponent.
      //
        Operator subOp = toOperator(token);
        if (subOp != null) {
          if (subOp == Operator.Exponentiation) {
            // The exponent reader moves i itself. Example: '<pow>', '2', '<\pow>' multiplies
            // current's exponent by 2/1 and leaves i on the token after '<\pow>'.
            i++;
            token = in.get(i).trim();
            tokenType = tokenType(token);

          // Check if the next token is a "-" sign.
          //
            if (tokenType == ExpressionParser.TOKEN_OPERATOR) {
              subOp = toOperator(token);
              if (subOp != null && subOp == Operator.Subtraction)
                sign = -1;
              else sign = 1;
              i++;
              token = in.get(i).trim();
              tokenType = tokenType(token);
            } else {
              sign = 1;
            }
          // Parse fraction.
          //
            boolean fraction = false;
            if (token.equals(ExpressionTags.fractionTag)) {
            // Skip fraction tag and go to counter tag.
            //
              i += 2;
              // i now points past the counter tag, at the exponent's numerator.
              token = in.get(i).trim();
              tokenType = tokenType(token);
              fraction = true;
            }

            if (tokenType == ExpressionParser.TOKEN_NUMBER) {
              i++;
              // Exponent parts must be whole numbers, since Integer.parseInt throws on anything
              // else; a '-' read after the power tag goes into the numerator, so '-' '3' gives
              // -3/1.
              int pow = sign*Integer.parseInt(token);
              int pow2 = 1;
            // Skip "counter" tags.
            //
              token = in.get(i).trim();
              if (fraction && token.equals(ExpressionTags.counterEndTag)) {
                i++;
                token = in.get(i).trim();
                if (token.equals(ExpressionTags.denominatorTag)) {
                // Skip "denominator" tags.
                //
                  i++;
                  token = in.get(i).trim();
                  tokenType = tokenType(token);
                  if (tokenType == ExpressionParser.TOKEN_NUMBER) {
                    pow2 = Integer.parseInt(token);
                  }
                  i++;
                }
              }
              if (fraction)
                i++;
              // When the last term was built as -1 * term, the exponent goes on the wrapped term
              // and not on the -1, so '-x^2' means -(x^2). A product holding only -1 (from '-1'
              // with reduction) first gets 1 as a second term to carry the power.
              if (flagAdded && current instanceof Expression2) {
                Expression2 e = (Expression2)current;
                if (e.termCount()==1) {
                  e.addTerm( new RationalExpr( 1 ) );
                }
                e.getTerm(1).getFraction().multiply( new Fraction(pow,pow2) );
              } else {
                current.getFraction().multiply( new Fraction(pow,pow2) );
              }
              i++;
              // The exponent's sign does not apply to the following term.
              //
              sign = 1;
            }
          } else if (subOp == Operator.Subtraction) {
            i++;
            // Subtraction is stored as addition of a negated term: a - b becomes a + (-1 * b).
            currentOperator = Expression2.Operator.Addition;
            sign = -1;
          } else if (subOp == Operator.Addition) {
            i++;
            currentOperator = Expression2.Operator.Addition;
          } else if (subOp == Operator.Multiplication) {
            i++;
            currentOperator = Expression2.Operator.Multiplication;
          } else {
            i++;
          }
        }
        // Skips the combining step and the reset at the end of the loop, so the operator and sign
        // stay pending for the next term.
        continue;
      } else if (tokenType == ExpressionParser.TOKEN_PI) {
      // A constant "pi"?
      //
        i++;
        if (sign != -1)
          current = new PiConstant();
        else {
          Expression2 prod = new Expression2(new RationalExpr(-1),Expression2.Operator.Multiplication);
          prod.addTerm( new PiConstant() );
          current = prod;
          flagAdded = true;
        }
      } else if (tokenType == ExpressionParser.TOKEN_CONSTK) {
      // A constant "k"
      //
        i++;
        if (sign != -1)
          current = new Variable(ExpressionTags.constK);
        else {
          Expression2 prod = new Expression2(new RationalExpr(-1),Expression2.Operator.Multiplication);
          Variable variable = new Variable(ExpressionTags.constK);
          prod.addTerm( variable );
          current = prod;
          flagAdded = true;
        }
      } else if (tokenType == ExpressionParser.TOKEN_VARIABLE) {
        // A variable.
      //
        i++;
        if (sign==-1) {
          Expression2 prod = new Expression2(new RationalExpr(-1),Expression2.Operator.Multiplication);
          Variable variable = new Variable(token);
          prod.addTerm (variable);
          current = prod;
          flagAdded = true;
        }
        else
          current = new Variable(token);
      } else if (tokenType == ExpressionParser.TOKEN_FRACTION || tokenType == ExpressionParser.TOKEN_FRACTIONNUM) {
      // Parse the counter and the denominator expressions.
      //
        Expression numerator = null;
        Expression denominator = null;
        // Expected layout: fraction tag, counter tag, numerator tokens, counter end, denominator
        // tag, denominator tokens, denominator end, fraction end. Example: starting at i=0 with
        // '1' and '2' as the parts, the numerator closes at index 3 and the denominator at 6, and
        // i becomes 8, past the fraction end tag.
        int pos = i+1;
        int endPos;

        token = in.get(pos).trim();
        if (token.equals(ExpressionTags.counterTag)) {
          pos++;
          int startCounter = pos;
          endPos = pos;
          int counterClosed = 0;
          int subFraction = 0;
          while (pos<size && counterClosed==0) {
            token = in.get(pos).trim();
            if (token.equals(ExpressionTags.counterTag)) {
              // A nested counter tag raises the depth, so only the matching end tag closes this
              // numerator.
              subFraction++;
            } else if (token.equals(ExpressionTags.counterEndTag)) {
              if (subFraction == 0) {
                numerator = parseTokens(new ArrayList<String>(in.subList(startCounter,pos)), null, reduce);
                if (numerator instanceof RationalExpr && ((RationalExpr)numerator).isUndefined()) return numerator;
                endPos = pos+1;
                counterClosed = 1;
              } else {
                subFraction--;
              }
            }
            pos++;
          }
        } else {
          // Without a counter tag, the denominator check starts right after the fraction tag.
          endPos = pos;
        }

      // Check for the opened fraction denominator.
      //
        token = in.get(endPos).trim();
        if (token.equals(ExpressionTags.denominatorTag)) {
          endPos++;
          int startDenom = endPos;
          int denomClosed = 0;
          int subFraction = 0;
          pos = startDenom;
          while (pos<size && denomClosed==0) {
            token = in.get(pos).trim();
            if (token.equals(ExpressionTags.denominatorTag)) {
              subFraction++;
            } else if (token.equals(ExpressionTags.denominatorEndTag)) {
              if (subFraction == 0) {
                denominator = parseTokens(new ArrayList<String>(in.subList(startDenom,pos)), null, reduce);
                if (denominator instanceof RationalExpr && ((RationalExpr)denominator).isUndefined()) return denominator;
                endPos = pos+1;
                denomClosed = 1;
              } else {
                subFraction--;
              }
            }
            pos++;
          }
        }
    // Set the pointer to the expression end.
    //
        i = endPos + 1;

        if (numerator != null) {
          if (denominator != null) {
            RationalExpr current2;
            RationalExpr denominator2;
            // Two whole-number RationalExpr parts with equal exponents are merged into the
            // numerator's own RationalExpr by scale, so the fraction stays a single number instead
            // of a division node.
            if (numerator instanceof RationalExpr && denominator instanceof RationalExpr && 
                  !(current2 = (RationalExpr)numerator).isUndefined() && !(denominator2 = (RationalExpr)denominator).isUndefined() &&
                  MathUtils.isApproxEqual(numerator.getFraction().getValue(), denominator.getFraction().getValue())
                  && current2.getNumerator().getDenominator()==1
                  && denominator2.getNumerator().getDenominator()==1) {
              current2.getNumerator().scale( denominator2.getNumerator().getNumerator() );
            // Store the sign if any.
            //
              if (sign==-1 || previousSign==-1 && tokenType==ExpressionParser.TOKEN_FRACTIONNUM) {
                // Negated after a '-' sign or, for a mixed-number fraction, when the whole number
                // before it was negative.
                current2.getNumerator().setNumerator( -current2.getNumerator().getNumerator() );
              }
            } else {
            // Simplification failed. Create a fraction expression.
            //
              Expression2 e = new Expression2( numerator, Expression2.Operator.Division );
              e.addTerm( denominator );
              if (sign==-1 || previousSign==-1 && tokenType==ExpressionParser.TOKEN_FRACTIONNUM) {
                Expression2 prod = new Expression2( new RationalExpr(-1), Expression2.Operator.Multiplication );
                prod.addTerm( e );
                numerator = prod;
              } else {
                numerator = e;
              }
            }
          } else {
          // Only the numerator is enclosed with the tags.
          //
            if (sign==-1 || previousSign==-1 && tokenType==ExpressionParser.TOKEN_FRACTIONNUM) {
              numerator = Expression2.product(numerator,new RationalExpr(-1));
            }
          }
        } else {
          // With no counter block, the term parsed before stands as this fraction's value.
          numerator = current;
        }

        if (tokenType==ExpressionParser.TOKEN_FRACTIONNUM) {
        // Add the fraction to the preceding number term, as in a mixed number.
        //
          currentOperator = Expression2.Operator.Addition;
          // The fraction merges only into a RationalExpr that is the last term of result;
          // otherwise it stays current and is added as a new term.
          if (result != null && result instanceof Expression2) {
            Expression2 e = (Expression2)result;
            if (e.termCount() > 0) {
              Expression expr = e.getTerm(e.termCount()-1);
              if (expr instanceof RationalExpr) {
                double eval = expr.getValue();
                // A negated whole part arrives as -1 * n with n positive, and the fraction was
                // already negated above, so it is negated back before being added into n. Example:
                // '-', '2', mixed 1/2 gives -1 * (2 + 1/2) = -2.5. A lone -1 from '-1' is
                // negative, so the negated fraction is added as it is: -1 + -1/2 = -1.5.
                if (!(MathUtils.isApproxEqual(eval,0) || eval>0) || previousSign!=-1) {
                  expr.add( numerator );
                } else {
                  expr.add( Expression2.product(numerator, new RationalExpr(-1)) );
                }
                // Cleared so that no separate term is combined for this fraction.
                numerator = null;
              }
            }
          }
        }

        current = numerator;
      } else if (tokenType == ExpressionParser.TOKEN_SQRT) {
      // Parse the root power.
      // The symbol sequence: <sqrt><sqrtPow>n<\sqrtPowEnd>...
      //
        int pow = 2;
        int pos = i+1;

        // Optional root degree: the degree tag, a number, then the degree end tag, which pos += 2
        // steps over.
        if (in.get(pos).trim().equals(ExpressionTags.sqrtPowTag)) {
          pos++;
          token = in.get(pos).trim();
          tokenType = tokenType(token);
          if (tokenType == ExpressionParser.TOKEN_NUMBER)
            pow = Integer.parseInt(token);
          pos += 2;
        }

        int range0 = pos;
        i = pos;
        int sqrtClosed = 0;
        int subSqrt = 0;
        while (pos<size && sqrtClosed==0) {
          token = in.get(pos).trim();
          if (token.equals(ExpressionTags.sqrtTag)) {
            subSqrt++;
          } else if (token.equals(ExpressionTags.sqrtEndTag)) {
            if (subSqrt == 0) {
              current = parseTokens(new ArrayList<String>(in.subList(range0,pos)), null, reduce);
              if (current instanceof RationalExpr && ((RationalExpr)current).isUndefined()) return current;
              i = pos+1;
              sqrtClosed = 1;
            } else {
              subSqrt--;
            }
          }
          pos++;
        }
        if (current != null) {
          // With reduction, or when the radicand has no exponent yet, 1/n is multiplied into its
          // exponent; otherwise it is wrapped in a product node holding exponent 1/n, so the
          // existing exponent stays separate. Example: degree 3 over '8' gives 8 with exponent
          // 1/3.
          if (reduce || current.getFraction().isUnit())
            current.getFraction().multiply(new Fraction(1L,pow));
          else {
            Expression2 e = new Expression2(current,Expression2.Operator.Multiplication,new Fraction(1L,pow));
            current = e;
          }
          if (sign==-1) {
            Expression2 prod = new Expression2(new RationalExpr(-1),Expression2.Operator.Multiplication);
            prod.addTerm (current);
            current = prod;
          }
        }
        // True when the term before was not a root; this mirrors firstParenthesis in the combining
        // step.
        firstSqrt = !flagSqrt;
        flagSqrt = true;
      } else {
      // Unknown, or very improperly enclosed expression - or too complicated...
      //
        i = size;
        continue;
      }

      if (result == null) {
      // For the first term.
      //
        result = current;
      } else if (current != null) {
      // Continue parsing the expression, add a new term.
      //
        if ((currentOperator == Expression2.Operator.Division
              || currentOperator == Expression2.Operator.Addition)
              && (flagSqrt)) flagSqrt = false;

        // A new Expression2 level is opened when result is a single term, or when the term before
        // current was a parenthesis group or root. Those last two cases mean flagImmediate or
        // flagSqrt was already set before current was parsed. This keeps such a group whole
        // instead of appending terms to it.
        if (result instanceof RationalExpr
              || result instanceof PiConstant
              || result instanceof TrigFunction
              || result instanceof Variable
              || flagImmediate && !(firstParenthesis)
              || flagSqrt && !(firstSqrt)) {
          Expression2 e = new Expression2(result, currentOperator);
          e.addTerm(current);
          result = e;
          flagImmediate = false;
          flagSqrt = false;
        } else if (result instanceof Expression2) {
          Expression2 resultExpr = (Expression2)result;
          Expression2 e = null;
          if (currentOperator == resultExpr.getOperator()) {
          // Same operator: add the term, or wrap the expression if it has an exponent.
          //
            if (result.getFraction().isUnit()) {
              e = resultExpr;
              e.addTerm (current);
            } else {
              e = new Expression2( result, currentOperator );
              e.addTerm (current);
              result = e;
            }
          } else if ((resultExpr.termCount() == 1)) {
          // Set the new operator
          //
            if (result.getFraction().isUnit()) {
              e = resultExpr;
              e.addTerm (current);
              e.setOperator( currentOperator );
            } else {
              e = new Expression2( result, currentOperator );
              e.addTerm (current);
              result = e;
            }
          } else {
          // If the operator has changed between two combinations, then
          // create a new level of the expression.
          //
            if (currentOperator == Expression2.Operator.Addition) {
              // Example: a * b followed by + c becomes (a * b) + c.
              e = new Expression2( result, currentOperator );
              e.addTerm (current);
              result = e;
              if (flagImmediate) flagImmediate = false;
            } else if (currentOperator == Expression2.Operator.Multiplication ||
              currentOperator == Expression2.Operator.Division) {

              // A multiplication after a division goes into the numerator, term 0. Otherwise it
              // binds only to the last term: for '2' '+' '3' '*' '4', the 3 is replaced by 3 * 4,
              // giving 2 + (3 * 4).
              if (currentOperator == Expression2.Operator.Multiplication &&
                  resultExpr.getOperator() == Expression2.Operator.Division) {
              // Multiply the first term by the parsed one.
              //
                Expression term = resultExpr.getTerm(0);
                e = new Expression2( term, currentOperator );
                e.addTerm( current );
                resultExpr.getTerms().set(0, e);
              } else {
              // Combine the last term with the parsed one.
              //
                Expression term = resultExpr.getTerm(resultExpr.termCount() - 1);
                e = new Expression2( term, currentOperator );
                e.addTerm( current );
                resultExpr.getTerms().set(resultExpr.termCount() - 1, e);
                if (flagImmediate) flagImmediate = false;
                if (flagSqrt) flagSqrt = false;
              }
            }
          }
        }
      }
      // Terms written side by side with no operator are multiplied; for example '2' 'x' gives 2 *
      // x.
      currentOperator = Expression2.Operator.Multiplication;
      sign = 1;
    }

  // Additional reductions and adjustments
  //
    if (result!=null) {
    // Reduce the expression in a single constant.
    //
      if (reduce) {
        if (result instanceof RationalExpr) {
          Expression expr = result.reduce();
          // When reduce() returns a separate factor, that factor replaces result if result's value
          // is then 1, and is otherwise put in front of result as a product.
          if (expr != null) {
            // Result == 1?
            // 
            if (MathUtils.isApproxEqual(result.getValue(), 1.0)) {
              result = expr;
            } else {
              Expression2 e = new Expression2( expr, Expression2.Operator.Multiplication );
              e.addTerm (result);
              result = e;
            }
          }
        }
        // reset() runs on every non-null result when reducing, whatever its type.
        result.reset();
      }
    // If there is only one term and no exponent,
    // then return the term itself.
    //
      if (result instanceof Expression2 && ((Expression2)result).termCount()==1
        && MathUtils.isApproxEqual(result.getFraction().getValue(), 1.0)
          ) {
        result = ((Expression2)result).getTerm(0);
      }
    }
    return result;
  }
}
