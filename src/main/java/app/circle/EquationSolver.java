/*
 * Solves one linear equation or inequality in a single unknown for a parent SolverStep. Each
 * displayed transformation is appended to the steps group, and short case summaries go to
 * altSteps. solve first clears fractions by multiplying both sides, then evaluates and reduces
 * like terms, and arranges the unknown's coefficient on the left and the constant on the right. It
 * then either divides by the coefficient or compares the remaining constants. The outcome is
 * written back through setRelation, setInitialExpr and setConstraint, so the step's relation may
 * change several times in one call. When the coefficient contains the parameter named by
 * getVariableKey, nested SolverStep instances solve for that parameter and the work is split into
 * cases: by zero for equations, and also by sign for inequalities.
 */
package app.circle;

import app.core.Cell;
import app.core.Relation;
import app.core.expr.DimensionKey;
import app.core.expr.Expression;
import app.core.expr.Expression2;
import app.core.expr.Interval;
import app.core.expr.Item;
import app.core.expr.ItemGroup;
import app.core.expr.MathUtils;
import app.core.expr.RationalExpr;
import app.core.expr.RealSet;
import app.core.expr.Variable;
import app.i18n.Translator;

import java.util.ArrayList;

/**
 * Solves a single linear equation or inequality with one unknown variable step by step.
 * Produces detailed solution steps with descriptions through the translation
 * system, including multiplication to eliminate fractions, 
 * moving terms, combining like terms, dividing by the coefficient, 
 * and handling special cases.
 *
 * <p>Supports equations containing a symbolic parameter (e.g. {@code ax + b = 0}),
 * splitting the solution process into cases based on whether the coefficient is
 * zero, greater than zero, or less than zero.
 *
 * <p>The solver delegates to {@link SolverStep} (via a back-reference to the parent
 * step) for helper methods such as {@code buildCombinedExpr} and
 * {@code addFailureMessages}.
 */
public class EquationSolver {

    /**
     * Entry point that solves the linear equation or inequality using the parent step's
     * current expressions and relation.
     *
     * @param step the parent solver step holding the expressions and formatter
     * @param steps primary item-group accumulator for solution steps
     * @param altSteps alternative item-group accumulator for solution path explanations
     */
    public void solve(SolverStep step, ItemGroup steps, ItemGroup altSteps) {
    	// The unknown takes the first raw text and all formatted texts of the step's variables,
    	// falling back to "x" for both when no variables are set.
    	Variable x = new Variable(
        		step.getVariables() != null ? step.getVariables().getRawTexts()[0] : "x",
				step.getVariables() != null ? step.getVariables().getFormattedTexts() : new String[] {"x"}
        	);
    	// The parameter is a separate Variable built from the step's variable key; it matters only
    	// when the unknown's coefficient depends on it.
    	String var = step.getVariableKey();
    	Variable a = new Variable(var, new String[] {var});
    	Expression expr = step.getResult(), expr2 = step.getRightResult();
		// Each side is split twice: the split with the Variable x yields the part used below as
		// the unknown's coefficient, and the split by name yields the part used as the constant
		// term. Either may be null when that side lacks it.
		Expression factor = Expression2.withoutVariable(expr, x, false);
		Expression factorC = Expression2.withoutVariable(expr, x.getName(), false);
		Expression factor2 = Expression2.withoutVariable(expr2, x, false);
		Expression factorC2 = Expression2.withoutVariable(expr2, x.getName(), false);
		// A missing coefficient counts as 0, so f and f2 are always defined for the checks that
		// follow.
		double f = factor != null ? factor.getValue() : 0d, 
    			f2 = factor2 != null ? factor2.getValue() : 0d;
		boolean ok = true;
		// set when both sides were multiplied as whole expressions and still need evaluating
		boolean isElement = false;
		// the relation is inverted only after the step with the old relation has been shown
		boolean invertRelation = false;
		
		// Fraction clearing is skipped when one side has a coefficient but no constant while the
		// other side has no coefficient at all.
		if((factorC == null && factor != null && factor2 == null) || (factorC2 == null && factor2 != null && factor == null)) {
			ok = false;
		}
		else if(MathUtils.isIntegerValue(f) && MathUtils.isIntegerValue(f2) && Math.abs(f - f2) == 1d) {
			ok = false;
		}
    	if(ok) {
    		boolean factorsEnabled = false;
    		long multFactor = 0L, multFactor2 = 0L;
    		// The classification is exclusive per side: integer-like is tested first, product of
    		// powers only if that failed, and sum of products only if both failed. So at most one
    		// factor getter runs for each side.
    		boolean isInt = Expression2.isIntegerLike(expr);
    		boolean isInt2 = Expression2.isIntegerLike(expr2);
    		boolean isProd, isProd2, isSum, isSum2;
    		isProd = !isInt && Expression2.isProductOfPowers(expr);
    		isProd2 = !isInt2 && Expression2.isProductOfPowers(expr2);
    		
    		isSum = !isInt && !isProd && Expression2.isSumOfProducts(expr);
    		isSum2 = !isInt2 && !isProd2 && Expression2.isSumOfProducts(expr2);
    		
    		// multFactor and multFactor2 stay 0 for a side that matched no form, and both 0 and 1
    		// mean that side needs no multiplication.
    		if(isInt || isInt2 || isProd || isProd2 || isSum || isSum2) {
    			if(isInt) {
	    			multFactor = Expression2.getIntegerFactor(expr);
	    		}
	    		else if(isProd) {
	    			multFactor = Expression2.getProductExponent(expr);
	    		}
	    		else if(isSum) {
	    			multFactor = Expression2.getGcdExponent(expr);
	    			// Only the sum-of-products form sets factorsEnabled, which later makes a
	    			// single-side multiplication wrap the sides in unevaluated product nodes
	    			// instead of multiplying directly.
	    			factorsEnabled = true;
	    		}
	    		
	    		if(isInt2) {
	    			multFactor2 = Expression2.getIntegerFactor(expr2);
	    		}
	    		else if(isProd2) {
	    			multFactor2 = Expression2.getProductExponent(expr2);
	    		}
	    		else if(isSum2) {
	    			multFactor2 = Expression2.getGcdExponent(expr2);
	    			factorsEnabled = true;
	    		}
	    		
	    		// Both sides need a factor other than 0 and 1, so both are multiplied; isElement
	    		// makes the later evaluation step simplify both rewritten sides.
	    		if(multFactor != 0L && multFactor != 1L && multFactor2 != 0L && multFactor2 != 1L) {
	    			isElement = true;
	    			// An equation of two integer-like sides is cross-multiplied: the left integer
	    			// part is multiplied by the right side's factor and the right integer part by
	    			// the left side's factor, so no common multiple is computed.
	    			if(isInt && isInt2 && step.getRelation() == Relation.Equal) {
	    				steps.addNormalized(
	    					new Item(
	    						step.getFormatter().formatRelation(expr.toDisplay(), expr2.toDisplay(), step.getRelation()), 
	    						Translator.translate("Mnożenie na krzyż")
	        				)
	    				);
	    				Expression intPart = Expression2.getIntegerPart(expr).clone();
	    				Expression2 product = new Expression2(new RationalExpr(multFactor2), Expression2.Operator.Multiplication);
	    				product.addTerm(intPart);
	    				Expression intPart2 = Expression2.getIntegerPart(expr2).clone();
	    				Expression2 product2 = new Expression2(new RationalExpr(multFactor), Expression2.Operator.Multiplication);
	    				product2.addTerm(intPart2);
	    				expr = product;
	    				expr2 = product2;
	    			}
	    			else {
	    				// Otherwise both sides are multiplied by the least common multiple of the
	    				// two factors; factors 4 and 6, for example, give 12.
	    				long prod = MathUtils.lcm(multFactor, multFactor2);
	    				String ineqMessage = "";
	    				// For an inequality the relation flips only when the two factors have
	    				// opposite signs; the flag takes effect after this multiplication line has
	    				// been shown.
	    				if(step.getRelation() != Relation.Equal && ((multFactor < 0L && multFactor2 > 0L) || (multFactor > 0L && multFactor2 < 0L))) {
	    					ineqMessage = Translator.translate(". Mnożenie przez liczbę ujemną, a więc zmiana znaku nierówności");
	    					invertRelation = true;
	    				}
	    				steps.addNormalized(
	    					new Item(
	    						step.getFormatter().formatOperation(expr, expr2, step.getRelation(), new RationalExpr(prod), Expression2.Operator.Multiplication), 
	    									 Translator.translate("Mnożenie, aby pozbyć się ułamków") + ineqMessage
	        				)
	    				);
	    				// Both sides become unevaluated products prod·(side), so the displayed
	    				// line shows the multiplication; the actual evaluation happens in the
	    				// simplify calls further down.
	    				Expression exprCopy = expr.clone();
	    				Expression2 product = new Expression2(new RationalExpr(prod), Expression2.Operator.Multiplication);
	    				product.addTerm(exprCopy);
	    				Expression expr2Copy = expr2.clone();
	    				Expression2 product2 = new Expression2(new RationalExpr(prod), Expression2.Operator.Multiplication);
	    				product2.addTerm(expr2Copy);
	    				expr = product;
	    				expr2 = product2;
	    			}
	    		}
	    		else {
	    			// Only the left factor is usable here, and that same factor multiplies both
	    			// sides so the relation stays equivalent.
	    			if(multFactor != 0L && multFactor != 1L) {
	    				String ineqMessage = "";

	    				// A negative factor flips an inequality; an equation never flips.
	    				if(step.getRelation() != Relation.Equal && multFactor < 0L) {
	    					ineqMessage = Translator.translate(". Mnożenie przez liczbę ujemną, a więc zmiana znaku nierówności");
	    					invertRelation = true;
	        			}
	    				steps.addNormalized(
	    					new Item(
	    						step.getFormatter().formatOperation(expr, expr2, step.getRelation(), new RationalExpr(multFactor), Expression2.Operator.Multiplication), 
	    									 Translator.translate("Mnożenie, aby pozbyć się ułamków") + ineqMessage
	        				)
	    				);
	    				// With a sum-of-products side the product is kept as an unevaluated node,
	    				// and isElement forces the later evaluation step.
	    				if(factorsEnabled) {
	    					Expression exprCopy = expr.clone();
	    					Expression2 product = new Expression2(new RationalExpr(multFactor), Expression2.Operator.Multiplication);
	    					product.addTerm(exprCopy);
	    					Expression expr2Copy = expr2.clone();
	    					Expression2 product2 = new Expression2(new RationalExpr(multFactor), Expression2.Operator.Multiplication);
	    					expr2 = product2;
	    					product2.addTerm(expr2Copy);
	    					expr = product;
	    					isElement = true;
	    				}
	    				else {
		    				// Without that flag, Expression2.product combines each side with the
		    				// factor directly, and this branch forces no separate evaluation step.
		    				expr = Expression2.product(expr, new RationalExpr(multFactor));
		    				expr2 = Expression2.product(expr2, new RationalExpr(multFactor));
	    				}
	    			}
	    			else {
	    				// Reached only when the left factor is 0 or 1. The right side's factor, if
	    				// usable, then multiplies both sides under the same sign and wrapping
	    				// rules as the left-side case.
	    				if(multFactor2 != 0L && multFactor2 != 1L) {
		    				String ineqMessage = "";

		    				if(step.getRelation() != Relation.Equal && multFactor2 < 0L) {
		    					ineqMessage = Translator.translate(". Mnożenie przez liczbę ujemną, a więc zmiana znaku nierówności");
		    					invertRelation = true;
		    				}
		    				steps.addNormalized(
		    					new Item(
		    						step.getFormatter().formatOperation(expr, expr2, step.getRelation(), new RationalExpr(multFactor2), Expression2.Operator.Multiplication), 
		    									 Translator.translate("Mnożenie, aby pozbyć się ułamków") + ineqMessage
		        				)
		    				);
		    				if(factorsEnabled) {
		    					Expression exprCopy = expr.clone();
		    					Expression2 product = new Expression2(new RationalExpr(multFactor2), Expression2.Operator.Multiplication);
		    					product.addTerm(exprCopy);
		    					Expression expr2Copy = expr2.clone();
		    					Expression2 product2 = new Expression2(new RationalExpr(multFactor2), Expression2.Operator.Multiplication);
		    					product2.addTerm(expr2Copy);
		    					isElement = true;
		    					expr2 = product2;
		    					expr = product;
		    				}
		    				else {
			    				expr = Expression2.product(expr, new RationalExpr(multFactor2));
			    				expr2 = Expression2.product(expr2, new RationalExpr(multFactor2));
		    				}
		    			}
	    			}
	    		}
    		}
    	}
    	// Resetting the flag matters because it is reused for the division step near the end of
    	// solve.
    	if(invertRelation) {
    		step.setRelation(step.invertRelation(step.getRelation()));
    		invertRelation = false;
    	}
    	// When isElement is set, both linearity flags are forced false, so the evaluation step
    	// below always runs after a wrapped multiplication.
    	boolean isExpr1Linear = !isElement && Expression2.isLinearIn(expr, x), isExpr2Linear = !isElement && Expression2.isLinearIn(expr2, x);
    		
	    // The evaluation line is added before simplifying, so it shows the sides still in their
	    // unevaluated form.
	    if(isElement || !isExpr1Linear || !isExpr2Linear) {
	    	steps.addNormalized(
				new Item(
					step.getFormatter().formatRelation(expr.toDisplay(), expr2.toDisplay(), step.getRelation()), 
					Translator.translate("Wykonanie działań")
				)
			);
	    	
			if(isElement || !isExpr1Linear) {
	            expr.simplify();
	        }
	        if(isElement || !isExpr2Linear) {
	            expr2.simplify();
	        }
			// Dimension keys are normalized across both sides together, and only when canNormalize
			// allows it.
			if(DimensionKey.canNormalize(expr, expr2)) {
	        	DimensionKey.normalize(expr, expr2);
	        }
	    }

	    // The split is recomputed because multiplication and simplification may have changed both
	    // sides since the first split.
	    factor = Expression2.withoutVariable(expr, x, false);
	    factorC = Expression2.withoutVariable(expr, x.getName(), false);
	    factor2 = Expression2.withoutVariable(expr2, x, false);
	    factorC2 = Expression2.withoutVariable(expr2, x.getName(), false);
	    
	    boolean isRComplete = factor != null && factor.isReducible();
	    boolean isRCComplete = factorC != null && factorC.isReducible();
	    boolean isR2Complete = factor2 != null && factor2.isReducible();
	    boolean isRC2Complete = factorC2 != null && factorC2.isReducible();
		
	    // The reduction line shows the whole sides before any of the four parts is simplified, and
	    // only the parts reported as reducible are simplified afterwards.
	    if(isRComplete || isRCComplete || isR2Complete || isRC2Complete) {
	    	steps.addNormalized(
				new Item(
					step.getFormatter().formatRelation(expr.toDisplay(), expr2.toDisplay(), step.getRelation()), 
					Translator.translate("Redukcja wyrazów podobnych")
			    )
			);
	    	
	        if(isRComplete) {
	            factor.simplify();
	        }
	        if(isRCComplete) {
	            factorC.simplify();
	        }
	        if(isR2Complete) {
	            factor2.simplify();
	        }
	        if(isRC2Complete) {
	            factorC2.simplify();
	        }
	        if(DimensionKey.canNormalize(factor, factorC, factor2, factorC2)) {
	        	DimensionKey.normalize(factor, factorC, factor2, factorC2);
	        }
	    }
	    
	    // When only the right side carries the unknown, the sides are exchanged; the relation is
	    // inverted because a < b read from the other side is b > a.
	    boolean isSwapRequired = factor == null && factor2 != null;
	    if(isSwapRequired) {
		    // The combined expressions rebuild each side from its coefficient and constant, so the
		    // swap line displays the sides as they were before the exchange.
		    Expression factorComb = step.buildCombinedExpr(factor, factorC, x);
		    Expression factor2Comb = step.buildCombinedExpr(factor2, factorC2, x);
	    	steps.addNormalized(
				new Item(
					step.getFormatter().formatRelation(factorComb.toDisplay(), factor2Comb.toDisplay(), step.getRelation()), 
					Translator.translate("Zamiana stron")
				)
			);
	    	step.setRelation(step.invertRelation(step.getRelation()));
	    	// Only the coefficients are exchanged here; the constants stay put, so factorC now
	    	// belongs with the side holding the unknown and factorC2 with the other side.
	    	Expression temp = factor2;
	    	factor2 = factor;
	    	factor = temp;
	    }
	    else {
	    	// Without a swap the constants are exchanged instead, so in both branches factor and
	    	// factorC2 afterwards describe the left side and factor2 and factorC the right side.
	    	Expression temp = factorC2;
	    	factorC2 = factorC;
	    	factorC = temp;
	    }
	    
	    // expr1Norm and expr2Norm are the left and right sides rebuilt from that arrangement.
	    Expression expr1Norm = step.buildCombinedExpr(factor, factorC2, x);
	    Expression expr2Norm = step.buildCombinedExpr(factor2, factorC, x);
	    
	    // A usable coefficient on the right side means terms in the unknown remain there; they are
	    // moved left by adding their negation to both sides.
	    boolean isXNotPresent = factor2 != null && !factor2.isSimple();
	    if(isXNotPresent) {
	    	Expression expr2Moved = Expression2.product(factor2, x);
	    	steps.addNormalized(
				new Item(
					step.getFormatter().formatOperation(expr1Norm, expr2Norm, step.getRelation(), expr2Moved, Expression2.Operator.Addition), 
					Translator.translate("Przeniesienie niewiadomych na lewą stronę i zmiana ich znaków")
				)
			);
		    // The right sum is simplified before display while the left sum is shown unsimplified,
		    // so the line shows the moved term on the left next to the reduced right side.
		    Expression invExpr2 = Expression2.negate(expr2Moved);
		    Expression2 expr1Sum = new Expression2(expr1Norm.clone(), Expression2.Operator.Addition);
		    expr1Sum.addTerm(invExpr2.clone());
		    Expression2 expr2Sum = new Expression2(expr2Norm.clone(), Expression2.Operator.Addition);
		    expr2Sum.addTerm(invExpr2);
		    expr2Sum.simplify();
			steps.addNormalized(
				new Item(
					step.getFormatter().formatRelation(expr1Sum.toDisplay(), expr2Sum.toDisplay(), step.getRelation()), 
					Translator.translate("Redukcja wyrazów podobnych")
				)
			);
			expr1Sum.simplify();
			// The left coefficient is recomputed from the simplified left sum, which now holds all
			// terms in the unknown.
			factor = Expression2.withoutVariable(expr1Sum, x, false);
			expr2Norm = expr2Sum;
			expr1Norm = expr1Sum;
	    }
	    
	    // Constants are moved right only while the left side still has a coefficient and its
	    // constant is not simple; factorC then holds the negated constant.
	    boolean isConstantNotPresent = factorC2 != null && factor != null && !factorC2.isSimple();
	    if(isConstantNotPresent) {
	    	steps.addNormalized(
				new Item(
					step.getFormatter().formatOperation(expr1Norm, expr2Norm, step.getRelation(), factorC2, Expression2.Operator.Addition), 
					Translator.translate("Przeniesienie stałych na prawą stronę i zmiana ich znaków")
				)
			);
		    factorC = Expression2.negate(factorC2);
		    // The left side becomes expr1Norm plus the negated constant and is simplified at once,
		    // leaving only the term in the unknown.
		    Expression2 expr1Sum = new Expression2(expr1Norm.clone(), Expression2.Operator.Addition);
		    expr1Norm = expr1Sum;
		    expr1Sum.addTerm(factorC.clone());
		    expr1Norm.simplify();
		    // If the right side is simple, the negated constant alone becomes the new right side;
		    // otherwise the sum is shown and then simplified. For 2x + 3 = 7 with a non-simple
		    // right side, 7 + (-3) is shown and reduces to 4.
		    if(!expr2Norm.isSimple()) {
		    	Expression2 expr2Sum = new Expression2(expr2Norm.clone(), Expression2.Operator.Addition);
		    	expr2Sum.addTerm(factorC);
				steps.addNormalized(
					new Item(
						step.getFormatter().formatRelation(expr1Norm.toDisplay(), expr2Sum.toDisplay(), step.getRelation()), 
						Translator.translate("Redukcja wyrazów podobnych")
					)
				);
				expr2Sum.simplify();
				factorC = expr2Sum;
		    }
		    // factorC2 is cleared because the left side no longer has a constant term.
		    factorC2 = null;
		    expr2Norm = factorC;
	    }
	    
	    // A usable coefficient means the unknown is still present and the solution comes from it;
	    // otherwise the else branch compares only the constants.
	    if(factor != null && !factor.isSimple()) {
	    	double coeffA = factor.getValue();
	    
	    	// A coefficient approximately equal to 1 needs no division, so the rebuilt sides
	    	// already form the final relation.
	    	boolean noOperations = MathUtils.isApproxEqual(coeffA, 1.0);
				
			if(noOperations) {
				applySolution(step, steps, expr1Norm, expr2Norm);
			}
			else if(!DimensionKey.containsVariable(factor, var)) {
				String ineqMessage = "";
				// Dividing an inequality by a negative coefficient flips it: -2x < 6 gives x > -3.
				if(step.getRelation() != Relation.Equal && MathUtils.isLess(coeffA, 0.0)) {
					ineqMessage = Translator.translate(". Dzielenie przez liczbę ujemną, a więc zmiana znaku nierówności");
					invertRelation = true;
        		}
				steps.addNormalized(
					new Item(
						step.getFormatter().formatOperation(expr1Norm, expr2Norm, step.getRelation(), factor, Expression2.Operator.Division), 
						Translator.translate("Dzielenie obu stron przez liczbę przy niewiadomej") + ineqMessage
					)
				);
				// The relation is updated after the division line is shown, so that line keeps the
				// old relation while the result uses the new one.
				Relation relation = step.getRelation();
				step.setRelation(invertRelation ? step.invertRelation(relation) : relation);
				Expression factor2Norm = Expression2.divide(expr2Norm, factor);
				factor2Norm.simplify();
	        	
				applySolution(step, steps, x, factor2Norm);
			}
			else {
				// A coefficient containing the parameter is handled by case analysis: equations by
				// whether it is zero, inequalities also by its sign.
				if(step.getRelation() == Relation.Equal) {
        			solveWithParameterInCoefficient(step, steps, altSteps, expr1Norm, expr2Norm, factor, factorC2, var, a, x);
        		}
        		else {
        			solveWithParameterInConstant(step, steps, altSteps, expr1Norm, expr2Norm, factor, var, a, x);
        		}
			}
		}
		else {
        	// With no unknown left, a missing constant is treated as 0 so both sides can be
        	// compared numerically.
        	if(factorC2 == null) {
        		factorC2 = new RationalExpr(0L);
        	}
        	if(factorC == null) {
        		factorC = new RationalExpr(0L);
        	}
	        
			// The left constant factorC2 is displayed and compared first and the right constant
			// factorC second, matching the arrangement after the swap.
			steps.addNormalized(new Item(step.getFormatter().formatRelation(factorC2.toDisplay(), factorC.toDisplay(), step.getRelation())));
	        
			boolean isSolutionValid;
			// The relation decides the result with approximate comparisons: 3 ≤ 3 holds, giving
			// infinitely many solutions, while 0 = 5 fails, giving none. NotEqual and any other
			// relation fall to the default and count as no solution.
			switch(step.getRelation()) {
			case Equal:
				isSolutionValid = MathUtils.isApproxEqual(factorC2.getValue(), factorC.getValue());
                break;
			case LessThan:
				isSolutionValid = MathUtils.isLess(factorC2.getValue(), factorC.getValue());
                break;
			case LessThanOrEqual:
				isSolutionValid = MathUtils.isLessOrEqual(factorC2.getValue(), factorC.getValue());
                break;
			case GreaterThan:
				isSolutionValid = MathUtils.isGreater(factorC2.getValue(), factorC.getValue());
                break;
			case GreaterThanOrEqual:
				isSolutionValid = MathUtils.isGreaterOrApproxEqual(factorC2.getValue(), factorC.getValue());
				break;
            default:
            	isSolutionValid = false;
            	break;
			}
			if(isSolutionValid) {
				// The result is stored as a Variable whose display text is a translated message
				// rather than a value.
				step.setInitialExpr(new Variable("sl", new String[] {Translator.translate("Nieskończenie wiele rozwiązań")}));
			    // When the step carries domain assumptions that are not all reals, the solution
			    // set is exactly those assumptions, and the last displayed line is relabeled to
			    // say so.
			    if(step.getSolutionPart() != null && !step.getSolutionPart().isAllReals()) {
			    	step.setConstraint(step.getSolutionPart());
			    	steps.getItem(steps.size() - 1).setDescription(Translator.translate("Rozwiązaniem są wszystkie liczby spełniające przyjęte założenia"));
			    }
			    else {
			    	step.setConstraint(RealSet.full());
			    }
			    steps.addNormalized(new Item(step.getInitialExpr().toDisplay(), 0, 1));
			}
			else {
				// No value satisfies the relation, so the constraint becomes the empty set.
				step.setInitialExpr(new Variable("sl", new String[] {Translator.translate("Brak rozwiązań")}));
				steps.addNormalized(new Item(step.getInitialExpr().toDisplay(), 0, 1));
				step.setConstraint(RealSet.empty());
			}
		}
    }
    
    /**
     * Shows the final relation between expr and solExpr and records the result on the step. An
     * equation gets a single value; an inequality gets a half-line intersected with the step's
     * domain assumptions.
     */
    private void applySolution(SolverStep step, ItemGroup steps, Expression expr, Expression solExpr) {
    	steps.addNormalized(new Item(step.getFormatter().formatRelation(expr.toDisplay(), solExpr.toDisplay(), step.getRelation())));
		if(step.getRelation() == Relation.Equal) {
			// An equation's value is rejected when the assumptions are restricted and do not
			// contain it. The last line is relabeled, the no-solution marker is stored, and the
			// empty set is displayed.
			if(step.getSolutionPart() != null && !step.getSolutionPart().isAllReals() &&
		    		!step.getSolutionPart().contains(solExpr)) {
		    	steps.getItem(steps.size() - 1).setDescription(Translator.translate("Rozwiązanie nie spełnia przyjętych założeń"));
		    	step.setInitialExpr(new Variable("sl", new String[] {Translator.translate("Brak rozwiązań")}));
		    	steps.addNormalized(new Item(step.getInitialExpr().toDisplay(), 0, 1));
		    	step.setConstraint(RealSet.empty());
				steps.addNormalized(new Item(step.getConstraint().toStringArray(expr.toDisplay())));
		    }
			else {
		    	// Otherwise the value itself becomes the step's initial expression, and this
		    	// branch sets no constraint.
		    	step.setInitialExpr(solExpr);
		    }
		}
		else {
			RealSet ineqNorm = new RealSet();
			Interval interval = new Interval();
			// Less-than relations set the upper bound and greater-than relations the lower bound,
			// with a strict relation giving an open end. x < 4, for example, yields an interval
			// with upper bound 4, open. Any other relation leaves the interval as constructed.
			switch(step.getRelation()) {
			case LessThan:
				interval.setUpperBound(solExpr);
				interval.setUpperOpen(true);
				break;
			case LessThanOrEqual:
				interval.setUpperBound(solExpr);
				interval.setUpperOpen(false);
				break;
			case GreaterThan:
				interval.setLowerBound(solExpr);
				interval.setLowerOpen(true);
				break;
			case GreaterThanOrEqual:
				interval.setLowerBound(solExpr);
				interval.setLowerOpen(false);
				break;
			default:
				break;
			}
			ineqNorm.getIntervals().add(interval);
			// Restricted assumptions cut the half-line. A null or empty intersection means no
			// solution, and a different intersection replaces the set. An equal one keeps the set
			// unchanged without relabeling.
			if(step.getSolutionPart() != null && !step.getSolutionPart().isAllReals()) {
				RealSet intersec = ineqNorm.intersect(step.getSolutionPart());
				if(intersec == null || intersec.isEmpty()) {
			    	steps.getItem(steps.size() - 1).setDescription(Translator.translate("Rozwiązanie nie spełnia przyjętych założeń"));
			    	ineqNorm = RealSet.empty();
			    }
				else if(!intersec.equals(ineqNorm)) {
			    	steps.getItem(steps.size() - 1).setDescription(Translator.translate("Rozwiązanie musi zostać ograniczone na podstawie przyjętych założeń"));
			    	ineqNorm = intersec;
			    }
			}
			// The constraint is set in every inequality case, and its display uses expr as the
			// variable label.
			step.setConstraint(ineqNorm);
			steps.addNormalized(new Item(ineqNorm.toStringArray(expr.toDisplay())));
		}
	}
    
    /**
     * Handles an equation whose coefficient contains the parameter. A nested step solves
     * coefficient = 0 for the parameter. Numbered cases then follow for each zero value, plus a
     * final case where the parameter differs from all of them.
     */
    private void solveWithParameterInCoefficient(SolverStep step, ItemGroup steps, ItemGroup altSteps,
	        Expression expr1Norm, Expression expr2Norm, Expression factor, 
	        Expression factorC2, String var, Expression a, Expression x) {
    	steps.addNormalized(
				new Item(
					step.getFormatter().formatRelation(expr1Norm.toDisplay(), expr2Norm.toDisplay(), step.getRelation()),
					String.format(Translator.translate("Współczynnik przy niewiadomej zawiera parametr. Badamy dla jakich wartości parametru %s współczynnik ten przyjmuje wartość zero"), var)
				)
			);
    	// The nested step solves the coefficient equal to zero, with the parameter set as its only
    	// variable.
    	SolverStep stepCopy = new SolverStep(factor, new RationalExpr(0L), Relation.Equal);
        Cell varAsCell = new Cell();
        varAsCell.setRawTexts(new String[] {var});
    	stepCopy.setVariables(varAsCell);
    	// Only the second group returned by the nested step's buildSolutionSteps is copied into
    	// this step's steps.
    	ItemGroup group = (ItemGroup) stepCopy.buildSolutionSteps().get(1);
    	steps.addGroup(group);
    	if(stepCopy.isIncomplete()) {
	    	// A constraint with more than plain elements cannot be split into a list of values, so
	    	// failure messages are added instead.
	    	if(stepCopy.hasConstraint() && !stepCopy.getConstraint().hasOnlyElements()) {
	    		step.addFailureMessages(steps, altSteps);
	    	}
	    	else {
	    		// zeroSolutions collects parameter values where both sides vanish, and
	    		// singleSolutions those where the right side or constant remains and must be
	    		// solved again. nonZeroSolutions collects every zero of the coefficient, for the
	    		// not-equal case.
	    		ArrayList<Expression> zeroSolutions = new ArrayList<>(),
	    				emptySolutions = new ArrayList<>(),
	    				singleSolutions = new ArrayList<>(),
	    				nonZeroSolutions = new ArrayList<>();
	        	int itemNumber = 1;
	        	
	        	// Without a constraint, the nested step's initial expression is taken as the
	        	// single value; with one, each element of the constraint is a value.
	        	if(!stepCopy.hasConstraint()) {
					Expression aNorm = stepCopy.getInitialExpr();
					// The choice depends only on the sides, not on the value, so all values land
					// in the same list.
					if((expr2Norm != null && !expr2Norm.isSimple()) ||
							(factorC2 != null && !factorC2.isSimple())) {
			        	singleSolutions.add(aNorm);
					}
		        	else {
		        		zeroSolutions.add(aNorm);
		        	}
		        	nonZeroSolutions.add(aNorm);
				}
	        	else {
					for(Expression aNorm : stepCopy.getConstraint().getElements()) {
						if((expr2Norm != null && !expr2Norm.isSimple()) ||
								(factorC2 != null && !factorC2.isSimple())) {
				        	singleSolutions.add(aNorm);
						}
			        	else {
			        		zeroSolutions.add(aNorm);
			        	}
			        	nonZeroSolutions.add(aNorm);
					}
	        	}
	        	
		        // All zero cases share one numbered item joined with union, and the all-reals set
		        // is nested under it in both groups. deepen and exit are paired so later items
		        // return to the outer level.
		        if(zeroSolutions.size() > 0) {
		        	
		        	String[] str = step.getFormatter().formatConditions(itemNumber + ") " + Translator.translate("Dla "), RealSet.union, 
		 				   Relation.Equal, a, zeroSolutions);
		    		steps.addNormalized(new Item(
							str,
							Translator.translate("Obie strony równania są równe 0, więc równanie jest spełnione przez każdą liczbę rzeczywistą")
						));
		    		str = step.getFormatter().formatConditions(Translator.translate("Dla "), RealSet.union, 
		 				   Relation.Equal, a, zeroSolutions);
		    		altSteps.addNormalized(new Item(
							str,
							Translator.translate("Nieskończenie wiele rozwiązań")
						));
		    		
		    		steps.deepen();
		    		RealSet realNumbers = RealSet.full();
		    		steps.addNormalized(new Item(realNumbers.toStringArray(x.toDisplay())));
		    		altSteps.deepen();
		    		altSteps.addNormalized(new Item(realNumbers.toStringArray(x.toDisplay())));
		    		altSteps.exit();
		    		steps.exit();
		        	itemNumber++;
		        }
		        if(singleSolutions.size() > 0) {
					// Each value gets its own numbered item: the parameter is substituted into
					// clones of both sides, and the resulting equation is solved by a nested step
					// whose second group is appended.
					for(Expression aNorm : singleSolutions) {    
						String[] str = step.getFormatter().prefixLines(itemNumber + ") " + Translator.translate("Dla "), 
		 						step.getFormatter().formatRelation(a.toDisplay(), aNorm.toDisplay(), Relation.Equal));
		 				steps.addNormalized(new Item(
								str
							));
			    		str = step.getFormatter().prefixLines(Translator.translate("Dla "), 
		 						step.getFormatter().formatRelation(a.toDisplay(), aNorm.toDisplay(), Relation.Equal));
			    		altSteps.addNormalized(new Item(
			    				str
							));
			    		steps.deepen();
						
			    		steps.addNormalized(new Item(
								step.getFormatter().formatRelation(expr1Norm.toDisplay(), expr2Norm.toDisplay(), step.getRelation()),
								String.format(Translator.translate("Podstawiamy liczbę zamiast %s"), var),
								true
							)
						);
			        	
			        	Expression expr1RNormCopy = expr1Norm.clone().substitute(var, aNorm);
			        	Expression expr2RNormCopy = expr2Norm.clone().substitute(var, aNorm);
			    		
			    		SolverStep stepCopy2 = new SolverStep(expr1RNormCopy, expr2RNormCopy, Relation.Equal);
			            ItemGroup group2 = (ItemGroup) stepCopy2.buildSolutionSteps().get(1);
			        	steps.addGroup(group2);
			    		
						altSteps.deepen();
			    		// An incomplete nested result shows its hint lines, and the alternative
			    		// summary is labeled one solution or infinitely many, depending on the
			    		// nested step. Otherwise the empty set is shown and labeled no solutions.
			    		if(stepCopy2.isIncomplete()) {
			    			steps.addNormalized(new Item(stepCopy2.getHintLines()));
							if(stepCopy2.hasSimplifiableExpr()) {
								altSteps.getItem(altSteps.size() - 1).setDescription(Translator.translate("Jedno rozwiązanie"));
							}
							else if(stepCopy2.hasConstraint() && stepCopy2.getConstraint().isAllReals()) {
								altSteps.getItem(altSteps.size() - 1).setDescription(Translator.translate("Nieskończenie wiele rozwiązań"));
							}
							altSteps.addNormalized(new Item(stepCopy2.getHintLines()));
			    		}
			    		else {
			    			RealSet emptyNumbers = RealSet.empty();
				    		steps.addNormalized(new Item(emptyNumbers.toStringArray(x.toDisplay())));
				    		altSteps.getItem(altSteps.size() - 1).setDescription(Translator.translate("Brak rozwiązań"));
				    		altSteps.addNormalized(new Item(emptyNumbers.toStringArray(x.toDisplay())));
			    		}
			    		altSteps.exit();
			    		steps.exit();
						// itemNumber increases once per value, so numbering continues from the
						// zero case through to the not-equal case.
						step.setInitialExpr(new Variable("sl", new String[] {Translator.translate("Zbiór")}));
			        	itemNumber++;
					}
		        }
				// For parameter values different from every zero (joined with intersection), both
				// sides are divided by the coefficient, and the simplified quotient is shown as
				// the single solution.
				if(nonZeroSolutions.size() > 0) {
					String[] str = step.getFormatter().formatConditions(itemNumber + ") " + Translator.translate("Dla "), RealSet.intersection, 
			 				   Relation.NotEqual, a, nonZeroSolutions);
		        	steps.addNormalized(new Item(
							str,
							Translator.translate("Istnieje dokładnie jedno rozwiązanie")
						));
		    		str = step.getFormatter().formatConditions(Translator.translate("Dla "), RealSet.intersection, 
			 				   Relation.NotEqual, a, nonZeroSolutions);
		        	altSteps.addNormalized(new Item(
							str,
							Translator.translate("Jedno rozwiązanie")
						));
		        	steps.deepen();
		    		steps.addNormalized(new Item(
		    				step.getFormatter().formatOperation(expr1Norm, expr2Norm, step.getRelation(), factor, Expression2.Operator.Division), 
							 Translator.translate("Dzielenie obu stron przez liczbę przy niewiadomej")
						));

		    		step.setInitialExpr(Expression2.divide(expr2Norm, factor));
		    		step.getInitialExpr().simplify();

		    		steps.addNormalized(new Item(
							step.getFormatter().formatRelation(x.toDisplay(), step.getInitialExpr().toDisplay(), step.getRelation())
						));
		    		altSteps.deepen();
		    		altSteps.addNormalized(new Item(
		    				step.getFormatter().formatRelation(x.toDisplay(), step.getInitialExpr().toDisplay(), step.getRelation())
						));
		    		altSteps.exit();
		    		steps.exit();
		        }
	    	}
    	}
    	else {
        	// When the nested step is not incomplete, no zero cases are listed and the division is
        	// shown directly as the single solution.
        	steps.addNormalized(new Item(
					new String[] {Translator.translate("Istnieje dokładnie jedno rozwiązanie")}
				));
    		
    		steps.addNormalized(new Item(
    				step.getFormatter().formatOperation(expr1Norm, expr2Norm, step.getRelation(), factor, Expression2.Operator.Division), 
					 Translator.translate("Dzielenie obu stron przez liczbę przy niewiadomej")
				));
    		
    		step.setInitialExpr(Expression2.divide(expr2Norm, factor));
    		step.getInitialExpr().simplify();

    		steps.addNormalized(new Item(
					step.getFormatter().formatRelation(x.toDisplay(), step.getInitialExpr().toDisplay(), step.getRelation())
				));
    		
    		altSteps.addNormalized(new Item(
    				step.getFormatter().formatRelation(x.toDisplay(), step.getInitialExpr().toDisplay(), step.getRelation())
				));
        }
    	// Whatever value was stored above, the step ends with the conditions marker, because the
    	// answer is the list of cases.
    	step.setInitialExpr(new Variable("sl", new String[] {Translator.translate("Warunki")}));
	}
    
    /**
     * Handles an inequality whose coefficient contains the parameter. Values that zero the
     * coefficient are checked by substitution. The cases coefficient > 0 and coefficient < 0 are
     * then solved, keeping or flipping the relation.
     */
    private void solveWithParameterInConstant(SolverStep step, ItemGroup steps,
	        ItemGroup altSteps, Expression expr1Norm, Expression expr2Norm,
	        Expression factor, String var, Expression a, Expression x) {
        steps.addNormalized(
				new Item(
						step.getFormatter().formatRelation(expr1Norm.toDisplay(), expr2Norm.toDisplay(), step.getRelation()), 
						String.format(Translator.translate("Liczba przy niewiadomej zawiera parametr. Badamy dla jakich wartości parametru %s liczba ta przyjmuje wartość 0 oraz dla jakich jest mniejsza a dla jakich większa od 0"), var)
				)
			);

        RationalExpr zero = new RationalExpr(0L);
        
        SolverStep stepCopy = new SolverStep(factor, zero, Relation.Equal);
        Cell varAsCell = new Cell();
        varAsCell.setRawTexts(new String[] {var});
    	stepCopy.setVariables(varAsCell);
    	ItemGroup group = (ItemGroup) stepCopy.buildSolutionSteps().get(1);
    	steps.addGroup(group);
    	if(stepCopy.isIncomplete()) {
	    	// Only a single value or a plain list of values is handled as the zero case; any other
	    	// constraint goes straight to the final marker.
	    	if(!stepCopy.hasConstraint() || stepCopy.getConstraint().hasOnlyElements()) {
	    		int itemNumber = 1;
	        	
    			if(!stepCopy.hasConstraint()) {
					Expression aNorm = stepCopy.getInitialExpr();
	    			// The zero value is substituted into a clone of the right side, which is then
	    			// simplified so its sign can be read.
	    			Expression expr2RNormCopy = expr2Norm.clone().substitute(var, aNorm);
	    			expr2RNormCopy.simplify();
	    			addSpecialCaseSolutions(step, steps, a, x, expr2RNormCopy, itemNumber, aNorm);
					itemNumber++;
				}
				else {
					// When the right side depends on the parameter, each zero needs its own
					// substitution; otherwise the unchanged right side serves all zeros in one
					// call.
					boolean isLinearIn = DimensionKey.containsVariable(expr2Norm, var);
					if(isLinearIn) {
						for(Expression aNorm : stepCopy.getConstraint().getElements()) {
			    			Expression expr2RNormCopy = expr2Norm.clone().substitute(var, aNorm);
			    			expr2RNormCopy.simplify();

			    			addSpecialCaseSolutions(step, steps, a, x, expr2RNormCopy, itemNumber, aNorm);
				        	
							itemNumber++;
						}
					}
	    			else {
						Expression[] aNormArr = new Expression[stepCopy.getConstraint().getElements().size()];
		    			stepCopy.getConstraint().getElements().toArray(aNormArr);
		    			Expression expr2RNormCopy = expr2Norm.clone();
		    			expr2RNormCopy.simplify();

		    			addSpecialCaseSolutions(step, steps, a, x, expr2RNormCopy, itemNumber, aNormArr);
			        	
						itemNumber++;
	    			}
				}
				
				// Nested steps for coefficient > 0 and coefficient < 0 are solved up front, so
				// their hints are ready for both sign cases.
				SolverStep stepCopy2 = new SolverStep(factor, zero, Relation.GreaterThan);
		        stepCopy2.setVariables(varAsCell);
		        stepCopy2.buildSolutionSteps();
		        SolverStep stepCopy3 = new SolverStep(factor, zero, Relation.LessThan);
		        stepCopy3.setVariables(varAsCell);
		        stepCopy3.buildSolutionSteps();
		        
		        String[] hint;
		        
	 			String[] str = step.getFormatter().prefixLines(itemNumber + ") " + Translator.translate("Dla "), 
	 					step.getFormatter().formatRelation(factor.toDisplay(), zero.toDisplay(), Relation.GreaterThan));
	 			steps.addNormalized(new Item(
						str
					));
	        	
				hint = stepCopy2.getHintLines();

				// An incomplete nested result is labeled as the case with exactly one solution. A
				// non-null hint otherwise is labeled as the case with no solutions, and a missing
				// hint leads to failure messages.
				if(stepCopy2.isIncomplete()) {
					steps.addNormalized(new Item(
							hint,
							Translator.translate("Dla tego przypadku istnieje dokładnie jedno rozwiązanie")
						));
				}
	    		else if(hint != null) {
	    			steps.addNormalized(new Item(
							hint,
							Translator.translate("Dla tego przypadku nie ma rozwiązań")
						));
	    		}
	    		else {
	    			step.addFailureMessages(steps, altSteps);
	    		}
				
				// In the positive case the relation is kept, and the quotient becomes the step's
				// initial expression.
				steps.addNormalized(new Item(
			    		step.getFormatter().formatOperation(expr1Norm, expr2Norm, step.getRelation(), factor, Expression2.Operator.Division), 
						 Translator.translate("Dzielenie obu stron przez liczbę przy niewiadomej. ") +
						 Translator.translate("Dzielenie przez liczbę dodatnią, więc znak nierówności się nie zmienia")
						));

	    		step.setInitialExpr(Expression2.divide(expr2Norm, factor));
	    		step.getInitialExpr().simplify();

	    		steps.addNormalized(new Item(
						step.getFormatter().formatRelation(x.toDisplay(), step.getInitialExpr().toDisplay(), step.getRelation())
					));
	    		
                itemNumber++;
	        	
	 			// The negative case follows under the next item number.
	 			str = step.getFormatter().prefixLines(itemNumber + ") " + Translator.translate("Dla "), 
	 					step.getFormatter().formatRelation(factor.toDisplay(), zero.toDisplay(), Relation.LessThan));
	 			steps.addNormalized(new Item(
						str
					));
				
				hint = stepCopy3.getHintLines();

				if(stepCopy3.isIncomplete()) {
					steps.addNormalized(new Item(
							hint,
							Translator.translate("Dla tego przypadku istnieje dokładnie jedno rozwiązanie")
						));
				}
	    		else if(hint != null) {
	    			steps.addNormalized(new Item(
							hint,
							Translator.translate("Dla tego przypadku nie ma rozwiązań")
						));
	    		}
	    		else {
	    			step.addFailureMessages(steps, altSteps);
	    		}

				steps.addNormalized(new Item(
			    		step.getFormatter().formatOperation(expr1Norm, expr2Norm, step.getRelation(), factor, Expression2.Operator.Division), 
						 Translator.translate("Dzielenie obu stron przez liczbę przy niewiadomej. ") +
						 Translator.translate("Dzielenie przez liczbę ujemną, a więc zmiana znaku nierówności")
						));
	    		step.setInitialExpr(Expression2.divide(expr2Norm, factor));
	    		step.getInitialExpr().simplify();

	    		// Dividing by a negative coefficient flips the inequality, and the flipped
	    		// relation stays on the step after this method returns.
	    		step.setRelation(step.invertRelation(step.getRelation()));

	    		steps.addNormalized(new Item(
						step.getFormatter().formatRelation(x.toDisplay(), step.getInitialExpr().toDisplay(), step.getRelation())
					));
	    	}
	    }
    	else if(stepCopy.hasConstraint() && stepCopy.getConstraint().isEmpty()) {
	        SolverStep stepCopy2 = new SolverStep(factor, zero, Relation.GreaterThan);
	        stepCopy2.setVariables(varAsCell);
	        stepCopy2.buildSolutionSteps();
			if(stepCopy2.isIncomplete()) {
				String[] str = step.getFormatter().prefixLines(Translator.translate("Dla "), 
	 					step.getFormatter().formatRelation(factor.toDisplay(), zero.toDisplay(), Relation.GreaterThan));
	 			steps.addNormalized(new Item(
						str
					));
				String[] hint = stepCopy2.getHintLines();
	    		if(hint != null) {
					steps.addNormalized(new Item(
							hint,
							Translator.translate("Dla tego przypadku istnieje dokładnie jedno rozwiązanie")
						));
					steps.addNormalized(new Item(
				    		step.getFormatter().formatOperation(expr1Norm, expr2Norm, step.getRelation(), factor, Expression2.Operator.Division), 
							 Translator.translate("Dzielenie obu stron przez liczbę przy niewiadomej. ") +
							 Translator.translate("Dzielenie przez liczbę dodatnią, więc znak nierówności się nie zmienia")
							));
		    		step.setInitialExpr(Expression2.divide(expr2Norm, factor));
		    		step.getInitialExpr().simplify();
		    		
		    		steps.addNormalized(new Item(
							step.getFormatter().formatRelation(x.toDisplay(), step.getInitialExpr().toDisplay(), step.getRelation())
						));
	    		}
	    		else {
	    			step.addFailureMessages(steps, altSteps);
	    		}
			}
			else {
    	        SolverStep stepCopy3 = new SolverStep(factor, zero, Relation.LessThan);
    	        stepCopy3.setVariables(varAsCell);
    	        stepCopy3.buildSolutionSteps();
    			String[] str = step.getFormatter().prefixLines(Translator.translate("Dla "), 
    					step.getFormatter().formatRelation(factor.toDisplay(), zero.toDisplay(), Relation.LessThan));
 				steps.addNormalized(new Item(
						str
					));
				String[] hint = stepCopy3.getHintLines();
	    		if(hint != null) {
					steps.addNormalized(new Item(
							hint,
							Translator.translate("Dla tego przypadku istnieje dokładnie jedno rozwiązanie")
						));
					steps.addNormalized(new Item(
		    				step.getFormatter().formatOperation(expr1Norm, expr2Norm, step.getRelation(), factor, Expression2.Operator.Division), 
							 Translator.translate("Dzielenie obu stron przez liczbę przy niewiadomej. ") +
							 Translator.translate("Dzielenie przez liczbę ujemną, a więc zmiana znaku nierówności")
							));
		    		step.setInitialExpr(Expression2.divide(expr2Norm, factor));
		    		step.getInitialExpr().simplify();

		    		// The relation is flipped after simplifying and before the final line, so that
		    		// line shows the inverted inequality.
		    		step.setRelation(step.invertRelation(step.getRelation()));
		    		steps.addNormalized(new Item(
		    				step.getFormatter().formatRelation(x.toDisplay(), step.getInitialExpr().toDisplay(), step.getRelation())
						));
                }
	    		else {
	    			step.addFailureMessages(steps, altSteps);
	    		}
			}
        }
		else {
			step.setInitialExpr(new Variable("sl", new String[] {Translator.translate("Dla tego przypadku nie udało się rozwiązać")}));
		}
        // Every path ends with the conditions marker as the step's initial expression.
        step.setInitialExpr(new Variable("sl", new String[] {Translator.translate("Warunki")}));
	}
	
	/**
	 * Classifies each parameter value that makes the coefficient zero. The inequality then reads
	 * 0·x against the right side and holds for all reals or for none, depending on the right
	 * side's sign and the relation. The parameters named expr1Norm and expr2Norm receive the
	 * unknown and the substituted right side.
	 */
	private void addSpecialCaseSolutions(SolverStep step, ItemGroup steps,
			Expression a,
	        Expression expr1Norm, Expression expr2Norm, 
	        int itemNumber, Expression... aNorms) {
		ArrayList<Expression> solutionList1 = new ArrayList<>(),
				solutionList2 = new ArrayList<>();
		String hint1 = null, hint2 = null;
		// When several values fall into the same list, the hint from the last one is used.
		for(Expression aNorm : aNorms) {
			// A simple right side is treated as zero: 0 ≤ 0 and 0 ≥ 0 hold for all reals, while 0
			// < 0 and 0 > 0 hold for none.
			if(expr2Norm.isSimple()) {
		        if(step.getRelation() == Relation.LessThanOrEqual || step.getRelation() == Relation.GreaterThanOrEqual) {
		        	solutionList1.add(aNorm);
		        	hint1 = Translator.translate("Obie strony nierówności są zerem, więc nierówność nieostra jest prawdziwa dla każdej liczby rzeczywistej");
		        }
		        else {
		        	solutionList2.add(aNorm);
		        	hint2 = Translator.translate("Obie strony nierówności są zerem, więc zachodzi sprzeczność");
		        }
		    } 
		    else {
		    	// A negative right side makes less-than relations false and greater-than relations
		    	// true; 0 > -3, for example, holds for every x.
		    	if(MathUtils.isGreater(0d, expr2Norm.getValue())) {
		    		if(step.getRelation() == Relation.LessThanOrEqual || step.getRelation() == Relation.LessThan) {
		            	solutionList2.add(aNorm);
		            	hint2 = Translator.translate("Lewa strona jest zerem a prawa liczbą ujemną, więc zachodzi sprzeczność");
		            }
		            else {
		            	solutionList1.add(aNorm);
		            	hint1 = Translator.translate("Lewa strona jest zerem a prawa liczbą ujemną, więc nierówność jest prawdziwa dla każdej liczby rzeczywistej");
		            }
		    	}
	        	else {
	    		    // A right side that is not negative is treated as positive: 0 < 5 holds for
	    		    // every x, while 0 > 5 holds for none.
	    		    if(step.getRelation() == Relation.LessThanOrEqual || step.getRelation() == Relation.LessThan) {
	        		    solutionList1.add(aNorm);
	        		    hint1 = Translator.translate("Lewa strona jest zerem a prawa liczbą dodatnią, więc nierówność jest prawdziwa dla każdej liczby rzeczywistej");
	                }
	            	else {
	        		    solutionList2.add(aNorm);
	            		hint2 = Translator.translate("Lewa strona jest zerem a prawa liczbą dodatnią, więc zachodzi sprzeczność");
	            	}
	            }
		    }
		}
		// Values that make the inequality always true share one numbered item joined with union.
		// It is shown first as 0·x and then as 0 against the right side, ending with the full real
		// set.
		if(solutionList1.size() > 0) {
			String[] str = step.getFormatter().formatConditions(itemNumber + ") " + Translator.translate("Dla "), RealSet.union, 
	 				   Relation.Equal, a, solutionList1);
    		steps.addNormalized(new Item(
					str,
					Translator.translate("Po podstawieniu liczby jako parametru uzyskujemy nierówność")
				));
    		// The product node starts with the constant 0 and then holds the unknown, so
    		// getTerm(0) below is that zero, which gives the reduced line.
    		Expression2 expr2Mult = new Expression2(new RationalExpr(0L), Expression2.Operator.Multiplication);
    		expr2Mult.addTerm(expr1Norm.clone());
    		steps.addNormalized(new Item(
    				step.getFormatter().formatRelation(expr2Mult.toDisplay(), expr2Norm.toDisplay(), step.getRelation())
    				));
    		steps.addNormalized(new Item(
    				step.getFormatter().formatRelation(expr2Mult.getTerm(0).toDisplay(), expr2Norm.toDisplay(), step.getRelation()),
    				hint1
    				));
    		RealSet realNumbers = RealSet.full();
    		steps.addNormalized(new Item(realNumbers.toStringArray(expr1Norm.toDisplay())));
        	// The increment numbers the false-case item after the true case; the caller keeps its
        	// own counter and advances it once per call.
        	itemNumber++;
		}
		// Values that make the inequality false are displayed the same way but end with the empty
		// set.
		if(solutionList2.size() > 0) {
			String[] str = step.getFormatter().formatConditions(itemNumber + ") " + Translator.translate("Dla "), RealSet.union, 
	 				   Relation.Equal, a, solutionList2);
    		steps.addNormalized(new Item(
					str,
					Translator.translate("Po podstawieniu liczby jako parametru uzyskujemy nierówność")
				));
    		Expression2 expr2Mult = new Expression2(new RationalExpr(0L), Expression2.Operator.Multiplication);
    		expr2Mult.addTerm(expr1Norm.clone());
    		steps.addNormalized(new Item(
    				step.getFormatter().formatRelation(expr2Mult.toDisplay(), expr2Norm.toDisplay(), step.getRelation())
    				));
    		steps.addNormalized(new Item(
    				step.getFormatter().formatRelation(expr2Mult.getTerm(0).toDisplay(), expr2Norm.toDisplay(), step.getRelation()),
    				hint2
    				));
    		RealSet realNumbers = RealSet.empty();
    		steps.addNormalized(new Item(realNumbers.toStringArray(expr1Norm.toDisplay())));
		}
	}
}
