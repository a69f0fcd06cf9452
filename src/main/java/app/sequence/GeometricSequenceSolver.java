/*
 * Solves a geometric sequence from whichever of its eight cells are filled in: the first term a₁,
 * the ratio q, the sum S, two indexed terms a_n and a_m with their indexes n and m, and a
 * general-formula cell. onChanged keeps asking canSolveFor about each unknown cell in a fixed
 * order. Each successful check runs one solver, which stores the value through setCellValue and
 * adds readable steps to that cell's calculation node between prepareCalculation and endUpdate.
 * When q comes from an even root, a second branch with −q is carried in the *Alt fields and flags.
 * checkCell tests a typed value against the other known cells, adding errors or range limits
 * before checkBounds runs.
 */
package app.sequence;

import app.core.ExpressionFormatter2;
import app.core.FormulaModel;
import app.core.Report;
import app.core.SolutionSteps;
import app.core.FormattedRow;
import app.core.TypedText;
import app.core.expr.Expression;
import app.core.expr.Expression2;
import app.core.expr.Fraction;
import app.core.expr.Item;
import app.core.expr.ItemGroup;
import app.core.expr.MathUtils;
import app.core.expr.Range;
import app.core.expr.RationalExpr;
import app.core.expr.Variable;
import app.i18n.Translator;

import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * Cell ids are the ordinals of SequenceParameter, and every switch over an id converts it with
 * SequenceParameter.values()[id]. An id outside that range therefore throws before any case is
 * reached. The fields below are shared by all solvers, validators and text builders, so a value
 * one solver stores is read directly by the next.
 */
public class GeometricSequenceSolver extends FormulaModel {

    /** Indeks m drugiego znanego wyrazu a_m. */
    private Expression mthIndex;
    /** Wzór ogólny opisujący wyraz n-ty jako funkcję indeksu. */
    private Expression generalFormula;
    /**
     * Display rows of the general formula for the primary q. They come from termFormulaWithNote
     * and are replaced by the shorter power form when buildSolutionText finds one. Null means the
     * formula cell has nothing to show.
     */
    private String[] generalFormulaLines;
    /**
     * Display rows of the general formula for ratioAlt. While this is non-null, getTextRow and
     * getCellTexts show the two-solutions label instead of either formula.
     */
    private String[] secondFormulaLines;
    /** Kroki wyznaczania a₁ z wyrazu ciągu. */
    private ArrayList<Item> initialSteps;
    /** Kroki wyznaczania a₁ dla drugiego możliwego ilorazu. */
    private ArrayList<Item> ratioSteps;
    /**
     * a₁ as typed or derived; when q has two roots this is the value that belongs to the primary
     * root.
     */
    private Expression initialValue;
    /**
     * a₁ for ratioAlt, set by solveInitialFromNth. It is kept only when the power k−1 is odd,
     * because only then do the two roots give different values of a₁; otherwise it is set back to
     * null.
     */
    private Expression initialValueAlt;
    private Expression ratio;
    /**
     * The negated root −q, set together with hasTwoSolutions by the two ratio solvers and read by
     * every solver that writes a second branch.
     */
    private Expression ratioAlt;
    private Expression sum;
    /**
     * Sum for ratioAlt, built by solveSumFromInitial from initialValueAlt when it exists,
     * otherwise from initialValue.
     */
    private Expression sumAlt;
    private Expression nthValue;
    /**
     * a_n for ratioAlt. It is kept only when the power is odd, since with an even power ±q give
     * the same term.
     */
    private Expression nthValueAlt;
    private Expression nthIndex;
    /**
     * True once q was taken from an even root, so both +q and −q fit the data. Only the ratio
     * solvers set it, and resetCaches clears it.
     */
    private boolean hasTwoSolutions;
    /**
     * Per-cell flags that make getTextRow and getCellTexts show the two-solutions label. The label
     * appears only when the flag is true and the matching *Alt value is non-null.
     */
    private boolean sumHasTwoSolutions;
    private boolean initialHasTwoSolutions;
    private boolean nthHasTwoSolutions;
    private boolean mthHasTwoSolutions;
    private Expression mthValue;
    /**
     * a_m for ratioAlt, kept under the same odd-power rule as nthValueAlt.
     */
    private Expression mthValueAlt;
    /**
     * Builds the localized step rows, meaning formulas with cell labels and substituted values,
     * for every solver and for getExtraNodes.
     */
    private SequenceFormulas stepBuilder;
    /**
     * Row shown in place of a value whenever a cell has two solutions.
     */
    private Variable twoSolutionsLabel;

    /** Konstruktor z domyślnym zestawem formuł i etykiet. */
    public GeometricSequenceSolver() {
        // A single-argument this(...) call resolves to the SolutionSteps constructor, so the
        // labels then come from SequenceFormulas.getLabels() through that constructor.
        this(SequenceFormulas.buildFormulas());
    }

    /**
     * Gdy q = -1 i S ≠ 0, wyznacza a₁ = S.
     */
    private void solveInitialFromSum() {
        // canSolveFor calls this only when q ≈ −1 and S ≠ 0, and the guards repeat those tests so
        // a direct call with other data changes nothing. With q = −1 the partial sums alternate
        // a₁, 0, a₁, 0, …. A nonzero S therefore means an odd number of terms and a₁ = S; for
        // example S = 4 gives a₁ = 4.
        if (sum == null || ratio == null) {
            return;
        }
        if (!MathUtils.isApproxEqual(ratio.getValue(), -1.0)) {
            return;
        }
        if (MathUtils.isApproxEqual(sum.getValue(), 0.0)) {
            return;
        }
        int idx = SequenceParameter.InitialValue.ordinal();
        prepareCalculation(idx);
        setCellValue(idx, sum.clone());
        // addFormulaInputs records which cells the result was derived from, here q and S, with the
        // result row written right after.
        addFormulaInputs(idx, new int[]{SequenceParameter.Ratio.ordinal(), SequenceParameter.Sum.ordinal()});
        getCalculationNode(idx).addNormalized(new Item(stepBuilder.resultFormula(idx, getCellValue(idx))));
        endUpdate(idx);
    }

    /**
     * Gdy S = a₁·n, iloraz q jest równy 1.
     */
    private void solveRatioFromNthIndex() {
        if (initialValue == null || nthIndex == null || sum == null) {
            return;
        }
        // If a₁ ≠ 0 and S equals a₁·n, every term must equal a₁, which forces q = 1. For example
        // a₁ = 3, n = 4, S = 12 gives q = 1. The steps show the arithmetic-style sum formula, the
        // substituted a₁ and n, S, and finally q = 1.
        if (!MathUtils.isApproxEqual(initialValue.getValue(), 0.0)
            && MathUtils.isApproxEqual(initialValue.getValue() * nthIndex.getValue(), sum.getValue())) {
            int idx = SequenceParameter.Ratio.ordinal();
            prepareCalculation(idx);
            setCellValue(idx, new RationalExpr(1L));
            getCalculationNode(idx).addNormalized(new Item(stepBuilder.arithmeticSumFormula(true)));
            addFormulaInputs(idx, new int[]{
                SequenceParameter.InitialValue.ordinal(),
                SequenceParameter.Sum.ordinal(),
                SequenceParameter.NthIndex.ordinal()
            });
            getCalculationNode(idx).addNormalized(new Item(stepBuilder.sumFormulaPair(initialValue, nthIndex)));
            getCalculationNode(idx).addNormalized(new Item(stepBuilder.formatPair(sum.toStrings(), sum.toStrings())));
            getCalculationNode(idx).addNormalized(new Item(stepBuilder.resultFormula(idx, getCellValue(idx))));
            endUpdate(idx);
        }
    }

    /**
     * Gdy q = -1: jeżeli a₁ == an, to S = a₁, w przeciwnym razie S = 0.
     */
    private void solveSumFromRatio() {
        if (initialValue == null || nthValue == null || ratio == null) {
            return;
        }
        if (!MathUtils.isApproxEqual(ratio.getValue(), -1.0)) {
            return;
        }
        int idx = SequenceParameter.Sum.ordinal();
        prepareCalculation(idx);
        // With q = −1 the terms alternate a₁, −a₁, a₁, …, so a_n equals a₁ exactly when n is odd,
        // and then the sum is a₁. Otherwise n is even, the pairs cancel and S = 0. Example: a₁ = 5
        // with a_n = 5 gives S = 5, while a_n = −5 gives S = 0.
        if (MathUtils.isApproxEqual(initialValue.getValue(), nthValue.getValue())) {
            setCellValue(idx, initialValue.clone());
        } else {
            setCellValue(idx, new RationalExpr(0L));
        }
        addFormulaInputs(idx, new int[]{
            SequenceParameter.InitialValue.ordinal(),
            SequenceParameter.Ratio.ordinal()
        });
        getCalculationNode(idx).addNormalized(new Item(stepBuilder.resultFormula(idx, getCellValue(idx))));
        endUpdate(idx);
    }

    /** Tytuł modułu. */
    public static String title() {
        // Translated module title; getTitle returns the same text.
        return Translator.translate("Ciąg geometryczny");
    }

    /**
     * Sprawdza znak wartości względem ilorazu, wyrazu i parzystości wykładnika;
     * zawęża zakres albo zgłasza błąd.
     */
    private void checkSignParity(double ratioValue, double termValue, double power, Range target, Report report) {
        // Uses a_k = a₁·q^power to test the sign of the value being checked (target) against a
        // reference term. For q > 0 all terms share one sign. A target of the other sign does not
        // raise an error here; instead its range is limited at 0 from above or below, and
        // checkCell later passes that limit to checkBounds.
        if (ratioValue > 0) {
            if (termValue > 0 && target.getValue() < 0 && target.getMax() < 0) {
                target.setMax(0);
                target.setHasMax(true);
                return;
            }
            if (termValue < 0 && target.getValue() > 0 && target.getMin() > 0) {
                target.setMin(0);
                target.setHasMin(true);
            }
            return;
        }
        if (ratioValue < 0) {
            // For q < 0 the sign flips with each power: an even power keeps the reference's sign
            // and an odd power reverses it. A target that breaks this rule is an error. Example: q
            // = −2, reference a_n = 4 and power n−1 = 3 mean a₁ must be negative, so a positive a₁
            // is reported.
            boolean powerEven = (power % 2.0 == 0);
            if (termValue > 0) {
                if (!powerEven && target.getValue() > 0) {
                    report.addMessage(new TypedText(TypedText.Status.Error, Translator.translate("Niepoprawne dane!")));
                } else if (powerEven && target.getValue() < 0) {
                    report.addMessage(new TypedText(TypedText.Status.Error, Translator.translate("Niepoprawne dane!")));
                }
                return;
            }
            if (termValue < 0) {
                if (powerEven && target.getValue() > 0) {
                    report.addMessage(new TypedText(TypedText.Status.Error, Translator.translate("Niepoprawne dane!")));
                } else if (!powerEven && target.getValue() < 0) {
                    report.addMessage(new TypedText(TypedText.Status.Error, Translator.translate("Niepoprawne dane!")));
                }
            }
        }
    }

    /**
     * Gdy drugi z wyrazów a_n, a_m jest równy 0, szukany wyraz również jest równy 0.
     */
    private void solveZeroValue(SequenceParameter param) {
        // Picks the other term cell, a_m for a_n and a_n for a_m. If that term is known and
        // approximately 0, this term is set to 0 and the other term is listed as the only input.
        SequenceParameter other = param == SequenceParameter.NthValue
            ? SequenceParameter.MthValue : SequenceParameter.NthValue;
        Expression otherValue = getCellValue(other.ordinal());
        if (otherValue == null) {
            return;
        }
        if (!MathUtils.isApproxEqual(otherValue.getValue(), 0.0)) {
            return;
        }
        // The steps are only the result row, because no formula is needed beyond the zero of the
        // other term.
        int idx = param.ordinal();
        prepareCalculation(idx);
        setCellValue(idx, new RationalExpr(0L));
        addFormulaInputs(idx, new int[]{other.ordinal()});
        getCalculationNode(idx).addNormalized(new Item(stepBuilder.resultFormula(idx, getCellValue(idx))));
        endUpdate(idx);
    }

    /**
     * Buduj ogólny wzór a_n = f(a₁, q, n) oraz drugi wzór, gdy q ma dwa rozwiązania.
     */
    public void buildGeneralFormula() {
        // Needs both a₁ and q. canSolveFor also keeps out a₁ = 0, q = 0 and NaN values before it
        // calls this method.
        if (initialValue == null || ratio == null) {
            return;
        }
        int idx = SequenceParameter.GeneralFormula.ordinal();
        prepareCalculation(idx);
        getCalculationNode(idx).addNormalized(new Item(stepBuilder.nthIndexFormulaFor(SequenceParameter.NthValue.ordinal())));
        // With two roots, the primary branch starts with a "For q = …" row built from the
        // translated prefix and q's description. The a₁ steps recorded by solveInitialFromNth are
        // then replayed, so the branch reads as a full derivation. With one root the node lists a₁
        // and q as inputs instead.
        if (hasTwoSolutions) {
            addFormulaInputs(idx, new int[]{SequenceParameter.Ratio.ordinal()});
            ArrayList<String> branch = new ArrayList<>();
            branch.add(Translator.translate("Dla "));
            String[] ratioLines = stepBuilder.describeTerm(SequenceParameter.Ratio.ordinal(), ratio, null, false);
            int len = ratioLines.length;
            for (int i = 0; i <= len - 1; i++) {
                branch.add(ratioLines[i]);
            }
            String[] branchArray = new String[branch.size()];
            branch.toArray(branchArray);
            getCalculationNode(idx).addNormalized(new Item(branchArray));
            if (initialSteps != null) {
                getCalculationNode(idx).reserve(getCalculationNode(idx).size() + initialSteps.size());
                getCalculationNode(idx).addAllItems(initialSteps);
            }
        } else {
            addFormulaInputs(idx, new int[]{
                SequenceParameter.InitialValue.ordinal(),
                SequenceParameter.Ratio.ordinal()
            });
        }
        // generalFormulaLines first receives the full a_n = a₁·q^(n−1) rows with a note. If
        // buildSolutionText finds a shorter power of q, it replaces them, and the shorter rows are
        // also added as an extra step.
        FormattedRow formula = stepBuilder.termFormulaWithNote(SequenceParameter.NthValue.ordinal(), initialValue, null, ratio, true);
        generalFormulaLines = formula.toStrings();
        getCalculationNode(idx).addNormalized(new Item(stepBuilder.termFormula(SequenceParameter.NthValue.ordinal(), initialValue, null, ratio)));
        String[] presented = buildSolutionText(initialValue, ratio);
        if (presented != null) {
            generalFormulaLines = presented;
            getCalculationNode(idx).addNormalized(new Item(stepBuilder.formatRowLines(SequenceParameter.NthValue.ordinal(), generalFormulaLines)));
        }
        if (hasTwoSolutions) {
            ArrayList<String> branch = new ArrayList<>();
            branch.add(Translator.translate("Dla "));
            String[] ratioAltLines = stepBuilder.describeTerm(SequenceParameter.Ratio.ordinal(), ratioAlt, null, false);
            int len = ratioAltLines.length;
            for (int i = 0; i <= len - 1; i++) {
                branch.add(ratioAltLines[i]);
            }
            String[] branchArray = new String[branch.size()];
            branch.toArray(branchArray);
            getCalculationNode(idx).addNormalized(new Item(branchArray));
            // The second branch uses initialValueAlt when a₁ differs between the roots, and
            // otherwise the shared a₁. It replays ratioSteps when they were recorded and falls
            // back to initialSteps. This gives secondFormulaLines, which switches the cell's
            // display to the two-solutions label.
            Expression baseInitial = initialValueAlt == null ? initialValue : initialValueAlt;
            ArrayList<Item> stepsForAlt = ratioSteps == null ? initialSteps : ratioSteps;
            if (stepsForAlt != null) {
                getCalculationNode(idx).reserve(getCalculationNode(idx).size() + stepsForAlt.size());
                getCalculationNode(idx).addAllItems(stepsForAlt);
            }
            FormattedRow altFormula = stepBuilder.termFormulaWithNote(SequenceParameter.NthValue.ordinal(), baseInitial, null, ratioAlt, true);
            secondFormulaLines = altFormula.toStrings();
            getCalculationNode(idx).addNormalized(new Item(stepBuilder.termFormula(SequenceParameter.NthValue.ordinal(), baseInitial, null, ratioAlt)));
            presented = buildSolutionText(baseInitial, ratioAlt);
            if (presented != null) {
                secondFormulaLines = presented;
                getCalculationNode(idx).addNormalized(new Item(stepBuilder.formatRowLines(SequenceParameter.NthValue.ordinal(), secondFormulaLines)));
            }
        }
        endUpdate(idx);
    }

    /**
     * Ogólne wyznaczenie a₁ z sumy S oraz q i n.
     */
    public void solveInitialGeneral() {
        // Double.MAX_VALUE is used when q is null, so none of the approximate comparisons with 0,
        // 1 or −1 below can match a missing ratio.
        double ratioValue = ratio == null ? Double.MAX_VALUE : ratio.getValue();
        // Returns unless S and q are known and either n is known or one of the listed n-free cases
        // holds: S = 0 with q ≠ −1, q = 0, or q = 1. Because of the &&/|| grouping, the whole
        // n-free list is negated together and is only consulted when nthIndex is null.
        if (sum == null || ratio == null
            || nthIndex == null
                && !(MathUtils.isApproxEqual(sum.getValue(), 0.0) && !MathUtils.isApproxEqual(ratioValue, -1.0)
                || MathUtils.isApproxEqual(ratioValue, 0.0) || MathUtils.isApproxEqual(ratioValue, 1.0))) {
            return;
        }
        int idx = SequenceParameter.InitialValue.ordinal();
        prepareCalculation(idx);
        Expression solution;
        // q = 1: all n terms equal a₁, so a₁ = S / n; for example S = 12, n = 4 gives 3. reset is
        // applied to the finished division before it is stored.
        if (MathUtils.isApproxEqual(ratioValue, 1.0) && nthIndex != null) {
            getCalculationNode(idx).addNormalized(new Item(stepBuilder.termFromSumFor(idx)));
            addFormulaInputs(idx, new int[]{
                SequenceParameter.Sum.ordinal(),
                SequenceParameter.Ratio.ordinal(),
                SequenceParameter.NthIndex.ordinal()
            });
            getCalculationNode(idx).addNormalized(new Item(stepBuilder.termFromSum(idx, sum, nthIndex)));
            Expression2 expr = new Expression2(sum.clone(), Expression2.Operator.Division);
            solution = expr;
            expr.addTerm(nthIndex.clone());
            solution.reset();
        } else {
            getCalculationNode(idx).addNormalized(new Item(stepBuilder.initialValueFormula()));
            addFormulaInputs(idx, new int[]{
                SequenceParameter.Sum.ordinal(),
                SequenceParameter.Ratio.ordinal(),
                SequenceParameter.NthIndex.ordinal()
            });
            getCalculationNode(idx).addNormalized(new Item(stepBuilder.initialValueFormulaWithTerms(sum, ratio, nthIndex)));
            // q = 0: only the first term is nonzero, so a₁ = S. S = 0 with q ≠ −1 gives a₁ = 0. q
            // = −1 is excluded from that rule because an even number of terms also sums to 0 for
            // any a₁.
            if (MathUtils.isApproxEqual(ratioValue, 0.0)) {
                solution = sum.clone();
            } else if (MathUtils.isApproxEqual(sum.getValue(), 0.0) && !MathUtils.isApproxEqual(ratioValue, -1.0)) {
                solution = new RationalExpr(0L);
            } else {
                // General case a₁ = S(1 − q)/(1 − qⁿ), with n rounded to a long. The double
                // expression checks the same quotient, so NaN inputs or an overflowing result give
                // a NaN variable instead. Example S = 15, q = 2, n = 4: 15·(1 − 2)/(1 − 16) = 1.
                long nVal = Math.round(nthIndex.getValue());
                double pow = Math.pow(ratioValue, nVal);
                if (Variable.isNaN(ratio)
                    || Variable.isNaN(sum)
                    || MathUtils.isOverflow(sum.getValue() * ((1.0 - ratioValue) / (1.0 - pow)))) {
                    solution = new Variable("NaN");
                } else {
                    if (MathUtils.isApproxEqual(pow, 0.0)) {
                        solution = new Variable("NaN");
                    } else {
                        Fraction powFraction = new Fraction(nVal);
                        // denom holds the quotient (1 − q)/(1 − qⁿ), where qⁿ is built with
                        // scaleTerm and the integer power fraction. S times denom is a₁. A qⁿ near
                        // 0 was already turned into NaN above.
                        Expression2 denom = new Expression2(
                            Expression2.multiplyTerms(
                                new RationalExpr(1L),
                                Expression2.product(new RationalExpr(-1L), ratio)
                            ),
                            Expression2.Operator.Division
                        );
                        denom.addTerm(Expression2.multiplyTerms(
                            new RationalExpr(1L),
                            Expression2.product(
                                new RationalExpr(-1L),
                                Expression2.scaleTerm(ratio, powFraction)
                            )
                        ));
                        denom.reset();
                        solution = Expression2.product(sum, denom);
                    }
                }
            }
        }
        setCellValue(idx, solution);
        getCalculationNode(idx).addNormalized(new Item(stepBuilder.resultFormula(idx, solution)));
        endUpdate(idx);
    }

    /**
     * Wyznacz indeks n z sumy S, pierwszego wyrazu a₁ oraz ilorazu q.
     * Obejmuje przekształcenia log_q.
     */
    public void solveNthIndexFromSum() {
        // S, a₁ and q must be nonzero, and q must not be −1. With q = −1 the sum can only be 0 or
        // a₁, so it does not determine n.
        if (sum == null || initialValue == null || ratio == null) {
            return;
        }
        if (MathUtils.isApproxEqual(sum.getValue(), 0.0)
            || MathUtils.isApproxEqual(initialValue.getValue(), 0.0)
            || MathUtils.isApproxEqual(ratio.getValue(), 0.0)
            || MathUtils.isApproxEqual(ratio.getValue(), -1.0)) {
            return;
        }
        int idx = SequenceParameter.NthIndex.ordinal();
        prepareCalculation(idx);
        double ratioValue = ratio.getValue();
        Expression result = null;
        // q = 1: S = n·a₁, so n = S/a₁; for example S = 12 and a₁ = 3 give n = 4.
        if (MathUtils.isApproxEqual(ratioValue, 1.0)) {
            getCalculationNode(idx).addNormalized(new Item(stepBuilder.termFromSumFor(idx)));
            addFormulaInputs(idx, new int[]{
                SequenceParameter.Sum.ordinal(),
                SequenceParameter.Ratio.ordinal(),
                SequenceParameter.InitialValue.ordinal()
            });
            getCalculationNode(idx).addNormalized(new Item(stepBuilder.termFromSum(idx, sum, initialValue)));
            Expression2 expr = new Expression2(sum.clone(), Expression2.Operator.Division);
            result = expr;
            expr.addTerm(initialValue.clone());
            result.reset();
        } else {
            getCalculationNode(idx).addNormalized(new Item(stepBuilder.sumFormula()));
            getCalculationNode(idx).addNormalized(new Item(stepBuilder.nthIndexFormula()));
            addFormulaInputs(idx, new int[]{
                SequenceParameter.Sum.ordinal(),
                SequenceParameter.Ratio.ordinal(),
                SequenceParameter.InitialValue.ordinal()
            });
            getCalculationNode(idx).addNormalized(new Item(stepBuilder.nthIndexWithTerms(sum, initialValue, ratio)));
            // Otherwise the rule S = a₁(qⁿ − 1)/(q − 1) gives qⁿ = 1 + (S/a₁)(q − 1). absExpr
            // holds that value with its sign removed, and absRatio holds |q|, so n = log|…| /
            // log|q|. Example S = 15, a₁ = 1, q = 2: 1 + 15 = 16, and log 16 / log 2 = 4.
            Expression2 expr = new Expression2(sum.clone(), Expression2.Operator.Division);
            expr.addTerm(initialValue.clone());
            expr.reset();
            Expression absRatio = ratio;
            if (ratio.getValue() < 0.0) {
                absRatio = Expression2.product(ratio, new RationalExpr(-1L));
            }
            Expression absExpr = Expression2.multiplyTerms(
                new RationalExpr(1L),
                Expression2.product(expr, Expression2.multiplyTerms(ratio, new RationalExpr(-1L)))
            );
            if (absExpr.getValue() < 0.0) {
                absExpr = Expression2.product(absExpr, new RationalExpr(-1L));
            }
            double numerator = Math.log10(absExpr.getValue());
            double denominator = Math.log10(absRatio.getValue());
            double index = numerator / denominator;
            // Only an integer n is stored. Otherwise the cell keeps its current value, while the
            // step rows remain and endUpdate still runs.
            if (MathUtils.isIntegerValue(index)) {
                result = new RationalExpr(Math.round(index));
            }
        }
        if (result != null) {
            setCellValue(idx, result);
            getCalculationNode(idx).addNormalized(new Item(stepBuilder.resultFormula(idx, result)));
        }
        endUpdate(idx);
    }

    /**
     * Rozwiąż q korzystając z dwóch równań a_n oraz a_m.
     * Kroki uwzględniają ewentualne dwa rozwiązania (znak q oraz potęgi).
     */
    public void solveRatioFromValues() {
        // Both terms must be nonzero. If either index is missing, the only solvable case is a_n =
        // −a_m, which gives q = −1.
        if (nthValue == null || mthValue == null) {
            return;
        }
        if (MathUtils.isApproxEqual(nthValue.getValue(), 0.0)
            || MathUtils.isApproxEqual(mthValue.getValue(), 0.0)) {
            return;
        }
        if (nthIndex == null || mthIndex == null) {
            if (!MathUtils.isApproxEqual(nthValue.getValue(), -mthValue.getValue())) {
                return;
            }
        }
        int idx = SequenceParameter.Ratio.ordinal();
        prepareCalculation(idx);
        // The larger index becomes the target, so the exponent difference is non-negative. With n
        // ≥ m, or with an index missing, the target is NthIndex and the step reads a_n =
        // a_m·q^(n−m). When n < m, the roles of the two terms and indexes swap.
        SequenceParameter target = (nthIndex != null && mthIndex != null
            && !MathUtils.isGreaterOrApproxEqual(nthIndex.getValue(), mthIndex.getValue()))
            ? SequenceParameter.MthIndex : SequenceParameter.NthIndex;
        SequenceParameter source = target == SequenceParameter.NthIndex
            ? SequenceParameter.NthValue : SequenceParameter.MthValue;
        Expression indexValue = target == SequenceParameter.NthIndex ? mthIndex : this.nthIndex;
        Expression valueSample = target == SequenceParameter.NthIndex ? this.mthValue : this.nthValue;
        Expression secondValue = getCellValue(source.ordinal());
        Expression secondIndex = getCellValue(target.ordinal());
        getCalculationNode(idx).addNormalized(new Item(stepBuilder.termFormulaForIndex(source.ordinal())));
        getCalculationNode(idx).addNormalized(new Item(stepBuilder.initialValueFormulaFor(target.ordinal())));
        addFormulaInputs(idx, new int[]{
            SequenceParameter.NthValue.ordinal(),
            SequenceParameter.NthIndex.ordinal(),
            SequenceParameter.MthValue.ordinal(),
            SequenceParameter.MthIndex.ordinal()
        });
        getCalculationNode(idx).addNormalized(new Item(stepBuilder.mixedTermFormula(target.ordinal(), secondValue, secondIndex, valueSample, indexValue)));
        Expression ratioSolution = null;
        if (MathUtils.isApproxEqual(nthValue.getValue(), -mthValue.getValue())) {
            ratioSolution = new RationalExpr(-1L);
        } else {
            // exponent is the index difference; for example a_5 = 48 and a_3 = 12 give 2. Above 63
            // with unequal terms the result is NaN. Otherwise q = (a_n/a_m)^(1/exponent) =
            // (48/12)^(1/2) = 2, and the even exponent marks −2 as a second root.
            long exponent = Math.round(Expression2.multiplyTerms(secondIndex, Expression2.product(indexValue, new RationalExpr(-1L))).getValue());
            if (exponent > 63 && !MathUtils.isApproxEqual(nthValue.getValue(), mthValue.getValue())) {
                ratioSolution = new Variable("NaN");
            } else {
                Expression2 ratioExpr = new Expression2(secondValue.clone(), Expression2.Operator.Division);
                ratioExpr.addTerm(valueSample.clone());
                ratioExpr.reset();
                Fraction power = new Fraction(1L, exponent);
                // A variable named by the ratio cell's first hint and raised to the exponent, so
                // the step shows q to that power next to the quotient of the terms.
                Variable variable = new Variable(cells.getHints(idx)[0], new Fraction(exponent));
                getCalculationNode(idx).addNormalized(new Item(stepBuilder.formatPair(variable.toStrings(), ratioExpr.toStrings())));
                ratioSolution = Expression2.scaleTerm(ratioExpr, power);
                if (exponent % 2 == 0) {
                    // The flag is only raised here; it is cleared by resetCaches.
                    hasTwoSolutions = true;
                }
            }
        }
        setCellValue(idx, ratioSolution);
        // With two roots, ratioAlt = −q, and the steps list both results under a translated header
        // row.
        if (hasTwoSolutions) {
            ratioAlt = Expression2.product(ratioSolution, new RationalExpr(-1L));
            String[] header = new String[]{Translator.translate("Dwa rozwiązania:")};
            getCalculationNode(idx).addNormalized(new Item(header, 0, 1));
            getCalculationNode(idx).addNormalized(new Item(stepBuilder.resultFormula(idx, ratioSolution)));
            getCalculationNode(idx).addNormalized(new Item(stepBuilder.resultFormula(idx, ratioAlt)));
        } else {
            getCalculationNode(idx).addNormalized(new Item(stepBuilder.resultFormula(idx, ratioSolution)));
        }
        endUpdate(idx);
    }

    /**
     * Oblicz sumę S na podstawie a₁ i q (obejmuje sytuacje q = 1, q = 0, ogólny wzór sumy).
     */
    public void solveSumFromInitial() {
        // Missing a₁ or q become Double.MAX_VALUE, so they never count as approximately 0 or 1 in
        // the tests below.
        double initialNumber = initialValue == null ? Double.MAX_VALUE : initialValue.getValue();
        double ratioValue = ratio == null ? Double.MAX_VALUE : ratio.getValue();
        // Runs when a₁ ≈ 0, since then the sum is 0 and needs nothing else. It also runs when a₁
        // and q are known and either n is known or q ≈ 0. The two-solution state for the sum is
        // reset first, so sumAlt is always rebuilt below when it is needed.
        if (MathUtils.isApproxEqual(initialNumber, 0.0)
            || initialValue != null && ratio != null && (nthIndex != null || MathUtils.isApproxEqual(ratioValue, 0.0))) {
            int idx = SequenceParameter.Sum.ordinal();
            prepareCalculation(idx);
            sumHasTwoSolutions = false;
            sumAlt = null;
            Expression solution;
            // q = 1: S = a₁·n, or NaN when the double product overflows. Two sums exist only if q
            // has two roots and a₁ ≠ 0. The other root is then −1, which the general formula
            // handles in the block below.
            if (MathUtils.isApproxEqual(ratioValue, 1.0) && nthIndex != null) {
                if (MathUtils.isOverflow(initialNumber * nthIndex.getValue())) {
                    solution = new Variable("NaN");
                } else {
                    solution = Expression2.product(initialValue, nthIndex);
                }
                sumHasTwoSolutions = hasTwoSolutions && !MathUtils.isApproxEqual(initialValue.getValue(), 0.0);
            } else if (MathUtils.isApproxEqual(initialNumber, 0.0)) {
                solution = new RationalExpr(0L);
            } else if (MathUtils.isApproxEqual(ratioValue, 0.0)) {
                solution = initialValue.clone();
            } else {
                // S = a₁(1 − qⁿ)/(1 − q), built symbolically as a₁ times the quotient after the
                // double checks rule out NaN inputs, overflow and qⁿ ≈ 0. Example a₁ = 1, q = 2, n
                // = 4: (1 − 16)/(1 − 2) = 15.
                double pow = Math.pow(ratioValue, nthIndex.getValue());
                if (!Variable.isNaN(ratio)
                    && !Variable.isNaN(initialValue)
                    && !MathUtils.isOverflow(pow)
                    && !MathUtils.isOverflow(initialNumber * ((1.0 - pow) / (1.0 - ratioValue)))
                    && !MathUtils.isApproxEqual(pow, 0.0)) {
                    Fraction nFrac = new Fraction(Math.round(nthIndex.getValue()));
                    Expression2 denominator = new Expression2(
                        Expression2.multiplyTerms(
                            new RationalExpr(1L),
                            Expression2.product(new RationalExpr(-1L), Expression2.scaleTerm(ratio, nFrac))
                        ),
                        Expression2.Operator.Division
                    );
                    denominator.addTerm(Expression2.multiplyTerms(
                        new RationalExpr(1L),
                        Expression2.product(new RationalExpr(-1L), ratio)
                    ));
                    denominator.reset();
                    solution = Expression2.product(initialValue, denominator);
                    sumHasTwoSolutions = hasTwoSolutions;
                } else {
                    solution = new Variable("NaN");
                }
            }
            // Second sum from ratioAlt and initialValueAlt, or from a₁ when only one a₁ exists.
            // Example a₁ = 1, q = ±2, n = 3 gives 7 for q = 2 and (1 + 8)/(1 + 2) = 3 for q = −2.
            if (sumHasTwoSolutions && sumAlt == null) {
                Fraction nFrac = new Fraction(Math.round(nthIndex.getValue()));
                Expression2 denominator = new Expression2(
                    Expression2.multiplyTerms(
                        new RationalExpr(1L),
                        Expression2.product(new RationalExpr(-1L), Expression2.scaleTerm(ratioAlt, nFrac))
                    ),
                    Expression2.Operator.Division
                );
                denominator.addTerm(Expression2.multiplyTerms(
                    new RationalExpr(1L),
                    Expression2.product(new RationalExpr(-1L), ratioAlt)
                ));
                denominator.reset();
                sumAlt = Expression2.product(initialValueAlt == null ? initialValue : initialValueAlt, denominator);
            }
            setCellValue(idx, solution);
            // One sum: formula, substituted values and result. Two sums: each branch gets its "For
            // q = …" row, the replayed a₁ steps, its own substituted formula and its result, with
            // sumAlt written last.
            if (!sumHasTwoSolutions) {
                if (MathUtils.isApproxEqual(ratioValue, 1.0)) {
                    getCalculationNode(idx).addNormalized(new Item(stepBuilder.arithmeticSumFormula(true)));
                    addFormulaInputs(idx, new int[]{
                        SequenceParameter.InitialValue.ordinal(),
                        SequenceParameter.Ratio.ordinal(),
                        SequenceParameter.NthIndex.ordinal()
                    });
                    getCalculationNode(idx).addNormalized(new Item(stepBuilder.sumFormulaPair(initialValue, nthIndex)));
                } else {
                    getCalculationNode(idx).addNormalized(new Item(stepBuilder.sumFormula()));
                    addFormulaInputs(idx, new int[]{
                        SequenceParameter.InitialValue.ordinal(),
                        SequenceParameter.Ratio.ordinal(),
                        SequenceParameter.NthIndex.ordinal()
                    });
                    getCalculationNode(idx).addNormalized(new Item(stepBuilder.geometricSumWithTerms(initialValue, ratio, nthIndex)));
                }
                getCalculationNode(idx).addNormalized(new Item(stepBuilder.resultFormula(idx, solution)));
            } else {
                if (!MathUtils.isApproxEqual(ratioValue, 1.0)) {
                    getCalculationNode(idx).addNormalized(new Item(stepBuilder.sumFormula()));
                }
                addFormulaInputs(idx, new int[]{
                    SequenceParameter.Ratio.ordinal(),
                    SequenceParameter.NthIndex.ordinal()
                });
                ArrayList<String> branch = new ArrayList<>();
                branch.add(Translator.translate("Dla "));
                String[] primary = stepBuilder.describeTerm(SequenceParameter.Ratio.ordinal(), ratio, null, false);
                for (int i = 0; i <= primary.length - 1; i++) {
                    branch.add(primary[i]);
                }
                String[] branchArray = new String[branch.size()];
                branch.toArray(branchArray);
                getCalculationNode(idx).addNormalized(new Item(branchArray));
                if (initialSteps != null) {
                    getCalculationNode(idx).reserve(getCalculationNode(idx).size() + initialSteps.size());
                    getCalculationNode(idx).addAllItems(initialSteps);
                }
                // In the q = 1 branch the arithmetic form n·a₁ is shown. The alternate branch for
                // −1 then adds the geometric sum header, because that branch uses the general
                // formula.
                if (MathUtils.isApproxEqual(ratioValue, 1.0)) {
                    getCalculationNode(idx).addNormalized(new Item(stepBuilder.arithmeticSumDefault()));
                    getCalculationNode(idx).addNormalized(new Item(stepBuilder.sumFormulaPair(initialValue, nthIndex)));
                } else {
                    getCalculationNode(idx).addNormalized(new Item(stepBuilder.geometricSumWithTerms(initialValue, ratio, nthIndex)));
                }
                getCalculationNode(idx).addNormalized(new Item(stepBuilder.resultFormula(idx, solution)));
                branch = new ArrayList<>();
                branch.add(Translator.translate("Dla "));
                String[] alternateLabel = stepBuilder.describeTerm(SequenceParameter.Ratio.ordinal(), ratioAlt, null, false);
                for (int i = 0; i <= alternateLabel.length - 1; i++) {
                    branch.add(alternateLabel[i]);
                }
                branchArray = new String[branch.size()];
                branch.toArray(branchArray);
                getCalculationNode(idx).addNormalized(new Item(branchArray));
                Expression altInitial = this.initialValueAlt == null ? initialValue : this.initialValueAlt;
                ArrayList<Item> altSteps = ratioSteps == null ? initialSteps : ratioSteps;
                if (altSteps != null) {
                    getCalculationNode(idx).reserve(getCalculationNode(idx).size() + altSteps.size());
                    getCalculationNode(idx).addAllItems(altSteps);
                }
                if (MathUtils.isApproxEqual(ratioValue, 1.0)) {
                    getCalculationNode(idx).addNormalized(new Item(stepBuilder.sumFormula()));
                }
                getCalculationNode(idx).addNormalized(new Item(stepBuilder.geometricSumWithTerms(altInitial, ratioAlt, nthIndex)));
                getCalculationNode(idx).addNormalized(new Item(stepBuilder.resultFormula(idx, sumAlt)));
            }
            endUpdate(idx);
        }
    }

    public Expression getGeneralFormula() {
        return generalFormula;
    }

    public Expression getInitialValue() {
        return initialValue;
    }

    public Expression getMthIndex() {
        return mthIndex;
    }

    public Expression getMthValue() {
        return mthValue;
    }

    public Expression getNthIndex() {
        return nthIndex;
    }

    public Expression getNthValue() {
        return nthValue;
    }

    public Expression getRatio() {
        return ratio;
    }

    public Expression getSum() {
        return sum;
    }

    @Override
    public Report validateCell(int id, Expression expr) {
        // The order of steps matters. The cell is recalculated and evaluated to get the report,
        // then resetCaches drops every derived value. Only a report without errors lets the setter
        // store expr and call onValueChanged. On success null is returned rather than the report.
        SequenceParameter param = SequenceParameter.values()[id];
        recalculateCell(id);
        Report report = evaluateCell(id, expr);
        resetCaches();
        if (report.hasError()) {
            return report;
        }
        switch (param) {
            case GeneralFormula:
                setGeneralFormula(expr);
                return null;
            case InitialValue:
                setInitialValue(expr);
                return null;
            case MthIndex:
                setMthIndex(expr);
                return null;
            case MthValue:
                setMthValue(expr);
                return null;
            case NthIndex:
                setNthIndex(expr);
                return null;
            case NthValue:
                setNthValue(expr);
                return null;
            case Ratio:
                setRatio(expr);
                return null;
            case Sum:
                setSum(expr);
                return null;
            default:
                return null;
        }
    }

    @Override
    public void setCellValue(int id, Expression expr) {
        // Writes the field directly. Unlike the set* methods it does not call onValueChanged, and
        // solvers and resetCaches store derived values this way.
        SequenceParameter param = SequenceParameter.values()[id];
        switch (param) {
            case GeneralFormula:
                generalFormula = expr;
                return;
            case InitialValue:
                initialValue = expr;
                return;
            case MthIndex:
                mthIndex = expr;
                return;
            case MthValue:
                mthValue = expr;
                return;
            case NthIndex:
                nthIndex = expr;
                return;
            case NthValue:
                nthValue = expr;
                return;
            case Ratio:
                ratio = expr;
                return;
            case Sum:
                sum = expr;
                return;
            default:
                return;
        }
    }

    @Override
    public void clear() {
        // Drops every typed and derived value, alternate branch, flag, formula line set and
        // recorded step list before the base class clears its own state.
        this.initialValue = null;
        this.initialValueAlt = null;
        this.ratio = null;
        this.ratioAlt = null;
        this.sum = null;
        this.sumAlt = null;
        this.nthIndex = null;
        this.nthValue = null;
        this.nthValueAlt = null;
        this.mthIndex = null;
        this.mthValue = null;
        this.mthValueAlt = null;
        this.generalFormula = null;
        this.generalFormulaLines = null;
        this.secondFormulaLines = null;
        this.hasTwoSolutions = false;
        this.sumHasTwoSolutions = false;
        this.initialHasTwoSolutions = false;
        this.nthHasTwoSolutions = false;
        this.mthHasTwoSolutions = false;
        if (initialSteps != null) {
            initialSteps.clear();
        }
        if (ratioSteps != null) {
            ratioSteps.clear();
        }
        super.clear();
    }

    @Override
    protected Report checkCell(int id, Expression expr) {
        SequenceParameter param = SequenceParameter.values()[id];
        // The report starts with no messages and carries the cell's hints. Most checks run only
        // while no error has been added, so the first rule that fails is the one reported.
        Report report = new Report(id, this.cells.getHints(id));
        if (expr != null) {
            // sampleRange wraps the value. Checks may lower its max or raise its min, and
            // checkBounds at the end receives those limits with their has-flags.
            Range sampleRange = new Range(expr.getValue());
            if (MathUtils.isOverflow(sampleRange.getValue())) {
                report.addMessage(new TypedText(TypedText.Status.Error, Translator.translate("Niepoprawna wartość")));
                return report;
            }
            switch (param) {
                case InitialValue: {
                    // If a known a_n or a_m is nonzero, a₁ = 0 is refused, because a₁ = 0 would
                    // make every term 0.
                    if (nthValue != null
                        && !MathUtils.isApproxEqual(nthValue.getValue(), 0.0)
                        && MathUtils.isApproxEqual(sampleRange.getValue(), 0.0)) {
                        report.addMessage(new TypedText(TypedText.Status.Error, String.format(Translator.translate("Wartość musi być różna od %s"), 0)));
                    }
                    if (!report.hasError() && mthValue != null
                        && !MathUtils.isApproxEqual(mthValue.getValue(), 0.0)
                        && MathUtils.isApproxEqual(sampleRange.getValue(), 0.0)) {
                        report.addMessage(new TypedText(TypedText.Status.Error, String.format(Translator.translate("Wartość musi być różna od %s"), 0)));
                    }
                    // With q and a_n known: for q = −1, a₁ must be ±a_n. Otherwise n = log|a_n/a₁|
                    // / log|q| + 1 must be an integer of at least 2, where 1.9 allows for
                    // rounding. For example a_n = 48, a₁ = 3, q = 2 gives 16, then 4, then n = 5,
                    // and the sign test uses the power n − 1 = 4.
                    if (!report.hasError() && ratio != null && nthValue != null
                        && !MathUtils.isApproxEqual(ratio.getValue(), 0.0)
                        && !MathUtils.isApproxEqual(nthValue.getValue(), 0.0)) {
                        double ratioValue = ratio.getValue();
                        double refValue = nthValue.getValue();
                        if (MathUtils.isApproxEqual(ratioValue, -1.0)) {
                            if (!MathUtils.isApproxEqual(sampleRange.getValue(), refValue)
                                && !MathUtils.isApproxEqual(sampleRange.getValue(), -refValue)) {
                                report.addMessage(new TypedText(TypedText.Status.Error, Translator.translate("Niepoprawne dane!")));
                            }
                        } else {
                            double loops = Math.log10(Math.abs(refValue / sampleRange.getValue())) / Math.log10(Math.abs(ratioValue)) + 1.0;
                            if (!(loops < 1.9) && MathUtils.isIntegerValue(loops)) {
                                checkSignParity(ratioValue, refValue, loops - 1.0, sampleRange, report);
                            } else {
                                report.addMessage(new TypedText(TypedText.Status.Error, Translator.translate("Niepoprawne dane!")));
                            }
                        }
                    }
                    // With a_n and n known, an even power n − 1 means a₁ and a_n share a sign.
                    // checkAlternateSign then limits the range at 0 when the signs differ.
                    if (!report.hasError() && nthValue != null && nthIndex != null) {
                        double stepDiff = nthIndex.getValue();
                        this.checkAlternateSign(nthValue.getValue(), stepDiff - 1.0, sampleRange, report);
                    }
                    if (!report.hasError() && mthValue != null && mthIndex != null) {
                        double stepDiff = mthIndex.getValue();
                        this.checkAlternateSign(mthValue.getValue(), stepDiff - 1.0, sampleRange, report);
                    }
                    if (!report.hasError() && ratio != null && mthValue != null
                        && !MathUtils.isApproxEqual(ratio.getValue(), 0.0)
                        && !MathUtils.isApproxEqual(mthValue.getValue(), 0.0)) {
                        double ratioValue = ratio.getValue();
                        double refValue = mthValue.getValue();
                        if (MathUtils.isApproxEqual(ratioValue, -1.0)) {
                            if (!MathUtils.isApproxEqual(sampleRange.getValue(), refValue)
                                && !MathUtils.isApproxEqual(sampleRange.getValue(), -refValue)) {
                                report.addMessage(new TypedText(TypedText.Status.Error, Translator.translate("Niepoprawne dane!")));
                            }
                        } else {
                            double loops = Math.log10(Math.abs(refValue / sampleRange.getValue())) / Math.log10(Math.abs(ratioValue)) + 1.0;
                            if (!(loops < 1.9) && MathUtils.isIntegerValue(loops)) {
                                checkSignParity(ratioValue, refValue, loops - 1.0, sampleRange, report);
                            } else {
                                report.addMessage(new TypedText(TypedText.Status.Error, Translator.translate("Niepoprawne dane!")));
                            }
                        }
                    }
                    // With S and q known, S/(q + 1) is the a₁ of a two-term sum S = a₁ + a₁q. For
                    // q > 0 that value and 0 are recorded as range limits, on sides chosen by S's
                    // sign. Then n from the sum formula must be an integer ≥ 2 and differ from m.
                    // Example S = 15, q = 2, a₁ = 1: |15·1/1 + 1| = 16, so n = 4.
                    if (!report.hasError() && sum != null && ratio != null) {
                        double ratioValue = ratio.getValue();
                        double sumRef = sum.getValue();
                        double bound = sumRef / (ratioValue + 1.0);
                        if (ratioValue > 0.0) {
                            if (sumRef < 0.0) {
                                if (!MathUtils.isGreaterOrApproxEqual(sampleRange.getValue(), bound)
                                    && !MathUtils.isGreaterOrApproxEqual(sampleRange.getMax(), bound)) {
                                    sampleRange.setMax(bound);
                                    sampleRange.setHasMax(false);
                                }
                                if (!MathUtils.isLessOrEqual(sampleRange.getValue(), 0.0)
                                    && !MathUtils.isLessOrEqual(sampleRange.getMin(), 0.0)) {
                                    sampleRange.setMin(0.0);
                                    sampleRange.setHasMin(false);
                                }
                            } else if (sumRef > 0.0) {
                                if (!MathUtils.isGreaterOrApproxEqual(sampleRange.getValue(), 0.0)
                                    && !MathUtils.isGreaterOrApproxEqual(sampleRange.getMax(), 0.0)) {
                                    sampleRange.setMax(0.0);
                                    sampleRange.setHasMax(false);
                                }
                                if (!MathUtils.isLessOrEqual(sampleRange.getValue(), bound)
                                    && !MathUtils.isLessOrEqual(sampleRange.getMin(), bound)) {
                                    sampleRange.setMin(bound);
                                    sampleRange.setHasMin(false);
                                }
                            }
                        }
                        double count = Math.log10(Math.abs(sumRef * (ratioValue - 1.0) / sampleRange.getValue() + 1.0))
                            / Math.log10(Math.abs(ratioValue));
                        boolean validCount = !(count < 1.9) && MathUtils.isIntegerValue(count)
                            && (mthIndex == null || !MathUtils.isApproxEqual(mthIndex.getValue(), count));
                        if (!validCount) {
                            report.addMessage(new TypedText(TypedText.Status.Error, Translator.translate("Niepoprawne dane!")));
                        }
                    }
                    // If a_m = ±a_n, then |q| = 1, so every term has the magnitude of a_m, and a₁
                    // must have it too.
                    if (!report.hasError() && mthValue != null && nthValue != null
                        && (MathUtils.isApproxEqual(mthValue.getValue(), -nthValue.getValue())
                            || MathUtils.isApproxEqual(mthValue.getValue(), nthValue.getValue()))
                        && !MathUtils.isApproxEqual(Math.abs(sampleRange.getValue()), Math.abs(mthValue.getValue()))) {
                        report.addMessage(new TypedText(TypedText.Status.Error, Translator.translate("Niepoprawne dane!")));
                    }
                    break;
                }
                case Ratio: {
                    // q = 0 is refused when a_n or a_m is nonzero.
                    if (nthValue != null
                        && !MathUtils.isApproxEqual(nthValue.getValue(), 0.0)
                        && MathUtils.isApproxEqual(sampleRange.getValue(), 0.0)) {
                        report.addMessage(new TypedText(TypedText.Status.Error, String.format(Translator.translate("Wartość musi być różna od %s"), 0)));
                    }
                    if (!report.hasError() && mthValue != null
                        && !MathUtils.isApproxEqual(mthValue.getValue(), 0.0)
                        && MathUtils.isApproxEqual(sampleRange.getValue(), 0.0)) {
                        report.addMessage(new TypedText(TypedText.Status.Error, String.format(Translator.translate("Wartość musi być różna od %s"), 0)));
                    }
                    // With a₁ and a_n: equal values force q = ±1. Otherwise n = log|a_n/a₁| /
                    // log|q| + 1 must be an integer ≥ 2, and checkRatioParity tests the signs with
                    // power n − 1. Example a₁ = 3, a_n = −24, q = 2: 8, then 3, so n = 4. The
                    // power 3 is odd and the signs are opposite, so a positive q gets its range
                    // min set to 0.
                    if (!report.hasError() && initialValue != null && nthValue != null
                        && !MathUtils.isApproxEqual(initialValue.getValue(), 0.0)
                        && !MathUtils.isApproxEqual(nthValue.getValue(), 0.0)) {
                        double refValue = initialValue.getValue();
                        double refNth = nthValue.getValue();
                        if (MathUtils.isApproxEqual(refNth, refValue)) {
                            if (!MathUtils.isApproxEqual(sampleRange.getValue(), 1.0)
                                && !MathUtils.isApproxEqual(sampleRange.getValue(), -1.0)) {
                                report.addMessage(new TypedText(TypedText.Status.Error, Translator.translate("Niepoprawne dane!")));
                            }
                        } else {
                            double loops = Math.log10(Math.abs(refNth / refValue)) / Math.log10(Math.abs(sampleRange.getValue())) + 1.0;
                            if (!(loops < 1.9) && MathUtils.isIntegerValue(loops)) {
                                checkRatioParity(refValue, refNth, loops - 1.0, sampleRange, report);
                            } else {
                                report.addMessage(new TypedText(TypedText.Status.Error, Translator.translate("Niepoprawne dane!")));
                            }
                        }
                    }
                    if (!report.hasError() && initialValue != null && mthValue != null
                        && !MathUtils.isApproxEqual(initialValue.getValue(), 0.0)
                        && !MathUtils.isApproxEqual(mthValue.getValue(), 0.0)) {
                        double refValue = initialValue.getValue();
                        double refMth = mthValue.getValue();
                        if (MathUtils.isApproxEqual(refMth, refValue)) {
                            if (!MathUtils.isApproxEqual(sampleRange.getValue(), 1.0)
                                && !MathUtils.isApproxEqual(sampleRange.getValue(), -1.0)) {
                                report.addMessage(new TypedText(TypedText.Status.Error, Translator.translate("Niepoprawne dane!")));
                            }
                        } else {
                            double loops = Math.log10(Math.abs(refMth / refValue)) / Math.log10(Math.abs(sampleRange.getValue())) + 1.0;
                            if (!(loops < 1.9) && MathUtils.isIntegerValue(loops)) {
                                checkRatioParity(refValue, refMth, loops - 1.0, sampleRange, report);
                            } else {
                                report.addMessage(new TypedText(TypedText.Status.Error, Translator.translate("Niepoprawne dane!")));
                            }
                        }
                    }
                    // With both terms, k = log|a_n/a_m| / log|q| is tried in both directions,
                    // since either index may be the larger. Whichever result is an integer ≥ 1
                    // (0.9 allows for rounding) decides the argument order for checkRatioParity.
                    if (!report.hasError() && nthValue != null && mthValue != null
                        && !MathUtils.isApproxEqual(mthValue.getValue(), 0.0)
                        && !MathUtils.isApproxEqual(nthValue.getValue(), 0.0)) {
                        double refNth = nthValue.getValue();
                        double refMth = mthValue.getValue();
                        if (MathUtils.isApproxEqual(refMth, refNth)) {
                            if (!MathUtils.isApproxEqual(sampleRange.getValue(), 1.0)
                                && !MathUtils.isApproxEqual(sampleRange.getValue(), -1.0)) {
                                report.addMessage(new TypedText(TypedText.Status.Error, Translator.translate("Niepoprawne dane!")));
                            }
                        } else {
                            double loopsNthMth = Math.log10(Math.abs(refNth / refMth)) / Math.log10(Math.abs(sampleRange.getValue()));
                            double loopsMthNth = Math.log10(Math.abs(refMth / refNth)) / Math.log10(Math.abs(sampleRange.getValue()));
                            if (!(loopsNthMth < 0.9) && MathUtils.isIntegerValue(loopsNthMth)
                                || !(loopsMthNth < 0.9) && MathUtils.isIntegerValue(loopsMthNth)) {
                                if (MathUtils.isGreaterOrApproxEqual(loopsNthMth, 1.0) && MathUtils.isIntegerValue(loopsNthMth)) {
                                    checkRatioParity(refMth, refNth, loopsNthMth, sampleRange, report);
                                } else {
                                    checkRatioParity(refNth, refMth, loopsMthNth, sampleRange, report);
                                }
                            } else {
                                report.addMessage(new TypedText(TypedText.Status.Error, Translator.translate("Niepoprawne dane!")));
                            }
                        }
                    }
                    // With S and a₁: q = −1 allows only S = 0 or S = a₁, and the case ends at
                    // once. Any other q must give an integer count ≥ 2 from the sum formula, and
                    // that count must differ from m.
                    if (!report.hasError() && sum != null && initialValue != null) {
                        double sumValue = sum.getValue();
                        double refValue = initialValue.getValue();
                        if (MathUtils.isApproxEqual(sampleRange.getValue(), -1.0)) {
                            if (!MathUtils.isApproxEqual(sumValue, 0.0) && !MathUtils.isApproxEqual(sumValue, refValue)) {
                                report.addMessage(new TypedText(TypedText.Status.Error, Translator.translate("Niepoprawne dane!")));
                            }
                            break;
                        }
                        double count = Math.log10(Math.abs(sumValue * (sampleRange.getValue() - 1.0) / refValue + 1.0))
                            / Math.log10(Math.abs(sampleRange.getValue()));
                        boolean validCount = !(count < 1.9) && MathUtils.isIntegerValue(count)
                            && (mthIndex == null || !MathUtils.isApproxEqual(mthIndex.getValue(), count));
                        if (!validCount) {
                            report.addMessage(new TypedText(TypedText.Status.Error, Translator.translate("Niepoprawne dane!")));
                        }
                    }
                    break;
                }
                case Sum: {
                    // a₁ + a₁q is the sum of the first two terms. For q > 0 it is recorded as a
                    // range limit on the side chosen by a₁'s sign. For q = −1, S must be a₁ or 0.
                    // Otherwise the count must be an integer ≥ 2 not equal to m. Example a₁ = 2, q
                    // = 3, S = 26: 26·2/2 + 1 = 27, so n = 3.
                    if (initialValue != null && ratio != null) {
                        double ratioValue = ratio.getValue();
                        double refValue = initialValue.getValue();
                        double secondPartial = refValue * ratioValue + refValue;
                        if (ratioValue > 0.0 && refValue > 0.0
                            && !MathUtils.isGreaterOrApproxEqual(sampleRange.getValue(), secondPartial)
                            && !MathUtils.isGreaterOrApproxEqual(sampleRange.getMax(), secondPartial)) {
                            sampleRange.setMax(secondPartial);
                            sampleRange.setHasMax(false);
                        } else if (ratioValue > 0.0 && refValue < 0.0
                            && !MathUtils.isLessOrEqual(sampleRange.getValue(), secondPartial)
                            && !MathUtils.isLessOrEqual(sampleRange.getMin(), secondPartial)) {
                            sampleRange.setMin(secondPartial);
                            sampleRange.setHasMin(false);
                        } else if (MathUtils.isApproxEqual(ratioValue, -1.0)) {
                            if (!MathUtils.isApproxEqual(sampleRange.getValue(), refValue)
                                && !MathUtils.isApproxEqual(sampleRange.getValue(), 0.0)) {
                                report.addMessage(new TypedText(TypedText.Status.Error, Translator.translate("Niepoprawne dane!")));
                            }
                        } else {
                            double count = Math.log10(Math.abs(sampleRange.getValue() * (ratioValue - 1.0) / refValue + 1.0))
                                / Math.log10(Math.abs(ratioValue));
                            boolean validCount = !(count < 1.9) && MathUtils.isIntegerValue(count)
                                && (mthIndex == null || !MathUtils.isApproxEqual(mthIndex.getValue(), count));
                            if (!validCount) {
                                report.addMessage(new TypedText(TypedText.Status.Error, Translator.translate("Niepoprawne dane!")));
                            }
                        }
                    }
                    // a_n/q + a_n is the sum of the last two terms, a_{n−1} + a_n, and is used as
                    // a range limit in the same way for a known a_n. For q = −1, S must equal a_n
                    // or 0.
                    if (!report.hasError() && nthValue != null && ratio != null) {
                        double ratioValue = ratio.getValue();
                        double refValue = nthValue.getValue();
                        double bound = refValue / ratioValue + refValue;
                        if (ratioValue > 0.0 && refValue > 0.0 && !MathUtils.isGreaterOrApproxEqual(sampleRange.getValue(), bound)
                            && !MathUtils.isGreaterOrApproxEqual(sampleRange.getMax(), bound)) {
                            sampleRange.setMax(bound);
                            sampleRange.setHasMax(false);
                        } else if (ratioValue > 0.0 && refValue < 0.0 && !MathUtils.isLessOrEqual(sampleRange.getValue(), bound)
                            && !MathUtils.isLessOrEqual(sampleRange.getMin(), bound)) {
                            sampleRange.setMin(bound);
                            sampleRange.setHasMin(false);
                        } else if (MathUtils.isApproxEqual(ratioValue, -1.0) && !MathUtils.isApproxEqual(sampleRange.getValue(), refValue)
                            && !MathUtils.isApproxEqual(sampleRange.getValue(), 0.0)) {
                            report.addMessage(new TypedText(TypedText.Status.Error, Translator.translate("Niepoprawne dane!")));
                        }
                    }
                    // The same last-two-terms limit with a_m as the reference term.
                    if (!report.hasError() && mthValue != null && ratio != null) {
                        double ratioValue = ratio.getValue();
                        double refValue = mthValue.getValue();
                        double bound = refValue / ratioValue + refValue;
                        if (ratioValue > 0.0 && refValue > 0.0 && !MathUtils.isGreaterOrApproxEqual(sampleRange.getValue(), bound)
                            && !MathUtils.isGreaterOrApproxEqual(sampleRange.getMax(), bound)) {
                            sampleRange.setMax(bound);
                            sampleRange.setHasMax(false);
                        } else if (ratioValue > 0.0 && refValue < 0.0 && !MathUtils.isLessOrEqual(sampleRange.getValue(), bound)
                            && !MathUtils.isLessOrEqual(sampleRange.getMin(), bound)) {
                            sampleRange.setMin(bound);
                            sampleRange.setHasMin(false);
                        } else if (MathUtils.isApproxEqual(ratioValue, -1.0) && !MathUtils.isApproxEqual(sampleRange.getValue(), refValue)
                            && !MathUtils.isApproxEqual(sampleRange.getValue(), 0.0)) {
                            report.addMessage(new TypedText(TypedText.Status.Error, Translator.translate("Niepoprawne dane!")));
                        }
                    }
                    break;
                }
                case NthIndex: {
                    // n must be a natural number of at least 2, and it must differ from m.
                    if (sampleRange.getValue() < 2.0 || !MathUtils.isIntegerValue(sampleRange.getValue())) {
                        report.addMessage(new TypedText(TypedText.Status.Error, String.format(Translator.translate("Wartość musi być liczbą naturalną większą od %s"), 1)));
                    }
                    if (!report.hasError() && mthIndex != null) {
                        double indexOther = mthIndex.getValue();
                        if (MathUtils.isApproxEqual(sampleRange.getValue(), indexOther)) {
                            report.addMessage(new TypedText(TypedText.Status.Error, String.format(Translator.translate("Wartość musi być liczbą naturalną różną od %s"), Math.round(indexOther))));
                        } else if (mthValue != null && mthIndex != null && nthValue != null) {
                            double delta = sampleRange.getValue() - indexOther;
                            if (delta < 0.0) {
                                this.checkAltParity(nthValue.getValue(), mthValue.getValue(), Math.abs(delta), sampleRange, report);
                            } else {
                                this.checkAltParity(mthValue.getValue(), nthValue.getValue(), delta, sampleRange, report);
                            }
                        }
                    }
                    // The same parity rule between a₁ and a_n, using the difference n − 1.
                    if (!report.hasError() && initialValue != null && nthValue != null) {
                        double delta = sampleRange.getValue() - 1.0;
                        this.checkAltParity(initialValue.getValue(), nthValue.getValue(), delta, sampleRange, report);
                    }
                    if (!report.hasError() && nthValue != null && mthValue != null && ratio != null) {
                        double ratioValue = ratio.getValue();
                        double refValue = mthValue.getValue();
                        double nthRef = nthValue.getValue();
                        if (mthIndex != null && MathUtils.isApproxEqual(ratioValue, -1.0)) {
                            double delta = sampleRange.getValue() - mthIndex.getValue();
                            if (delta < 0.0) {
                                this.checkAltParity(nthRef, refValue, delta, sampleRange, report);
                            } else {
                                this.checkAltParity(refValue, nthRef, delta, sampleRange, report);
                            }
                        } else {
                            // Without q = −1, the gap d = log|a_n/a_m| / log|q| fixes n − m. When
                            // d is a positive integer, n must exceed d + 1 so that m stays at
                            // least 2. Example a_n = 48, a_m = 6, q = 2: d = 3, so n must be more
                            // than 4.
                            double delta = Math.log10(Math.abs(nthRef / refValue)) / Math.log10(Math.abs(ratioValue));
                            if (delta > 0.9 && MathUtils.isIntegerValue(delta) && MathUtils.isLessOrEqual(sampleRange.getValue(), delta + 1.0)) {
                                report.addMessage(new TypedText(TypedText.Status.Error, String.format(Translator.translate("Wartość musi być liczbą naturalną większą od %s"), Math.round(delta) + 1L)));
                            }
                        }
                    }
                    // With q = −1 and S and a₁ known: an even n needs S = 0, and an odd n needs S
                    // = a₁. The message chooses odd or even from evenIndex, and the break ends the
                    // case.
                    if (!report.hasError() && initialValue != null && sum != null
                        && ratio != null && MathUtils.isApproxEqual(ratio.getValue(), -1.0)) {
                        double sumValue = sum.getValue();
                        boolean evenIndex = !(sampleRange.getValue() % 2.0 != 0.0);
                        if (evenIndex) {
                            if (!MathUtils.isApproxEqual(sumValue, 0.0)) {
                                report.addMessage(new TypedText(TypedText.Status.Error, evenIndex
                                    ? Translator.translate("Wartość musi być liczbą nieparzystą")
                                    : Translator.translate("Wartość musi być liczbą parzystą")));
                            }
                            break;
                        }
                        if (!MathUtils.isApproxEqual(sumValue, initialValue.getValue())) {
                            report.addMessage(new TypedText(TypedText.Status.Error, evenIndex
                                ? Translator.translate("Wartość musi być liczbą nieparzystą")
                                : Translator.translate("Wartość musi być liczbą parzystą")));
                        }
                    }
                    break;
                }
                case NthValue: {
                    // a_n = 0 is refused when a_m is nonzero. The sign checks then compare a_n
                    // with a₁ over the power n − 1 and with a_m over |m − n|.
                    if (mthValue != null
                        && !MathUtils.isApproxEqual(mthValue.getValue(), 0.0)
                        && MathUtils.isApproxEqual(sampleRange.getValue(), 0.0)) {
                        report.addMessage(new TypedText(TypedText.Status.Error, String.format(Translator.translate("Wartość musi być różna od %s"), 0)));
                    }
                    if (!report.hasError() && initialValue != null && nthIndex != null) {
                        double stepDiff = nthIndex.getValue();
                        this.checkAlternateSign(initialValue.getValue(), stepDiff - 1.0, sampleRange, report);
                    }
                    if (!report.hasError() && mthValue != null && mthIndex != null && nthIndex != null) {
                        double stepDiff = nthIndex.getValue();
                        this.checkAlternateSign(mthValue.getValue(), Math.abs(mthIndex.getValue() - stepDiff), sampleRange, report);
                    }
                    // With q and a_m, k = log|a_m/a_n| / log|q| or its reverse must be an integer
                    // ≥ 1. That power drives checkSignParity with a_m as the reference.
                    if (!report.hasError() && ratio != null && mthValue != null
                        && !MathUtils.isApproxEqual(ratio.getValue(), 0.0)
                        && !MathUtils.isApproxEqual(mthValue.getValue(), 0.0)) {
                        double ratioValue = ratio.getValue();
                        double refValue = mthValue.getValue();
                        if (MathUtils.isApproxEqual(ratioValue, -1.0)) {
                            if (!MathUtils.isApproxEqual(sampleRange.getValue(), refValue)
                                && !MathUtils.isApproxEqual(sampleRange.getValue(), -refValue)) {
                                report.addMessage(new TypedText(TypedText.Status.Error, Translator.translate("Niepoprawne dane!")));
                            }
                        } else {
                            double loops = Math.log10(Math.abs(refValue / sampleRange.getValue())) / Math.log10(Math.abs(ratioValue));
                            double loopsAlt = Math.log10(Math.abs(sampleRange.getValue() / refValue)) / Math.log10(Math.abs(ratioValue));
                            if (!(loops < 0.9) && MathUtils.isIntegerValue(loops) || !(loopsAlt < 0.9) && MathUtils.isIntegerValue(loopsAlt)) {
                                if (MathUtils.isGreaterOrApproxEqual(loops, 1.0) && MathUtils.isIntegerValue(loops)) {
                                    checkSignParity(ratioValue, refValue, loops, sampleRange, report);
                                } else {
                                    checkSignParity(ratioValue, refValue, loopsAlt, sampleRange, report);
                                }
                            } else {
                                report.addMessage(new TypedText(TypedText.Status.Error, Translator.translate("Niepoprawne dane!")));
                            }
                        }
                    }
                    // With q and a₁, n = log|a_n/a₁| / log|q| + 1 must be an integer ≥ 2; for
                    // example a₁ = 3, a_n = 48, q = 2 gives n = 5.
                    if (!report.hasError() && ratio != null && initialValue != null
                        && !MathUtils.isApproxEqual(ratio.getValue(), 0.0)
                        && !MathUtils.isApproxEqual(initialValue.getValue(), 0.0)) {
                        double ratioValue = ratio.getValue();
                        double refValue = initialValue.getValue();
                        if (MathUtils.isApproxEqual(ratioValue, -1.0)) {
                            if (!MathUtils.isApproxEqual(sampleRange.getValue(), refValue)
                                && !MathUtils.isApproxEqual(sampleRange.getValue(), -refValue)) {
                                report.addMessage(new TypedText(TypedText.Status.Error, Translator.translate("Niepoprawne dane!")));
                            }
                        } else {
                            double loops = Math.log10(Math.abs(sampleRange.getValue() / refValue)) / Math.log10(Math.abs(ratioValue)) + 1.0;
                            if (!(loops < 1.9) && MathUtils.isIntegerValue(loops)) {
                                checkSignParity(ratioValue, refValue, loops - 1.0, sampleRange, report);
                            } else {
                                report.addMessage(new TypedText(TypedText.Status.Error, Translator.translate("Niepoprawne dane!")));
                            }
                        }
                    }
                    // If a_m = ±a₁, then |q| = 1, so |a_n| must equal |a_m|.
                    if (!report.hasError() && mthValue != null && initialValue != null
                        && (MathUtils.isApproxEqual(mthValue.getValue(), -initialValue.getValue())
                            || MathUtils.isApproxEqual(mthValue.getValue(), initialValue.getValue()))
                        && !MathUtils.isApproxEqual(Math.abs(sampleRange.getValue()), Math.abs(mthValue.getValue()))) {
                        report.addMessage(new TypedText(TypedText.Status.Error, Translator.translate("Niepoprawne dane!")));
                    }
                    break;
                }
                case MthIndex: {
                    // Same checks as for n, with m and a_m. Here the sign of m − n chooses which
                    // term is passed first to checkAltParity.
                    if (sampleRange.getValue() < 2.0 || !MathUtils.isIntegerValue(sampleRange.getValue())) {
                        report.addMessage(new TypedText(TypedText.Status.Error, String.format(Translator.translate("Wartość musi być liczbą naturalną większą od %s"), 1)));
                    }
                    if (!report.hasError() && nthIndex != null) {
                        double indexOther = nthIndex.getValue();
                        if (MathUtils.isApproxEqual(sampleRange.getValue(), indexOther)) {
                            report.addMessage(new TypedText(TypedText.Status.Error, String.format(Translator.translate("Wartość musi być liczbą naturalną różną od %s"), Math.round(indexOther))));
                        } else if (nthValue != null && nthIndex != null && mthValue != null) {
                            double delta = sampleRange.getValue() - indexOther;
                            if (delta > 0.0) {
                                this.checkAltParity(nthValue.getValue(), mthValue.getValue(), Math.abs(delta), sampleRange, report);
                            } else {
                                this.checkAltParity(mthValue.getValue(), nthValue.getValue(), delta, sampleRange, report);
                            }
                        }
                    }
                    if (!report.hasError() && initialValue != null && mthValue != null) {
                        double delta = sampleRange.getValue() - 1.0;
                        this.checkAltParity(initialValue.getValue(), mthValue.getValue(), delta, sampleRange, report);
                    }
                    if (!report.hasError() && nthValue != null && mthValue != null && ratio != null) {
                        double ratioValue = ratio.getValue();
                        double refValue = mthValue.getValue();
                        double nthRef = nthValue.getValue();
                        if (mthIndex != null && MathUtils.isApproxEqual(ratioValue, -1.0)) {
                            double delta = sampleRange.getValue() - mthIndex.getValue();
                            if (delta < 0.0) {
                                this.checkAltParity(nthRef, refValue, delta, sampleRange, report);
                            } else {
                                this.checkAltParity(refValue, nthRef, delta, sampleRange, report);
                            }
                        } else {
                            double delta = Math.log10(Math.abs(refValue / nthRef)) / Math.log10(Math.abs(ratioValue));
                            if (delta > 0.9 && MathUtils.isIntegerValue(delta) && MathUtils.isLessOrEqual(sampleRange.getValue(), delta + 1.0)) {
                                report.addMessage(new TypedText(TypedText.Status.Error, String.format(Translator.translate("Wartość musi być liczbą naturalną większą od %s"), Math.round(delta) + 1L)));
                            }
                        }
                    }
                    break;
                }
                // Same checks as for a_n, with the roles of a_n and a_m swapped.
                case MthValue: {
                    if (nthValue != null
                        && !MathUtils.isApproxEqual(nthValue.getValue(), 0.0)
                        && MathUtils.isApproxEqual(sampleRange.getValue(), 0.0)) {
                        report.addMessage(new TypedText(TypedText.Status.Error, String.format(Translator.translate("Wartość musi być różna od %s"), 0)));
                    }
                    if (!report.hasError() && initialValue != null && mthIndex != null) {
                        double stepDiff = mthIndex.getValue();
                        this.checkAlternateSign(initialValue.getValue(), stepDiff - 1.0, sampleRange, report);
                    }
                    if (!report.hasError() && nthValue != null && mthIndex != null && nthIndex != null) {
                        double stepDiff = nthIndex.getValue();
                        this.checkAlternateSign(nthValue.getValue(), Math.abs(mthIndex.getValue() - stepDiff), sampleRange, report);
                    }
                    if (!report.hasError() && ratio != null && nthValue != null
                        && !MathUtils.isApproxEqual(ratio.getValue(), 0.0)
                        && !MathUtils.isApproxEqual(nthValue.getValue(), 0.0)) {
                        double ratioValue = ratio.getValue();
                        double refValue = nthValue.getValue();
                        if (MathUtils.isApproxEqual(ratioValue, -1.0)) {
                            if (!MathUtils.isApproxEqual(sampleRange.getValue(), refValue)
                                && !MathUtils.isApproxEqual(sampleRange.getValue(), -refValue)) {
                                report.addMessage(new TypedText(TypedText.Status.Error, Translator.translate("Niepoprawne dane!")));
                            }
                        } else {
                            double loops = Math.log10(Math.abs(refValue / sampleRange.getValue())) / Math.log10(Math.abs(ratioValue));
                            double loopsAlt = Math.log10(Math.abs(sampleRange.getValue() / refValue)) / Math.log10(Math.abs(ratioValue));
                            if (!(loops < 0.9) && MathUtils.isIntegerValue(loops) || !(loopsAlt < 0.9) && MathUtils.isIntegerValue(loopsAlt)) {
                                if (MathUtils.isGreaterOrApproxEqual(loops, 1.0) && MathUtils.isIntegerValue(loops)) {
                                    checkSignParity(ratioValue, refValue, loops, sampleRange, report);
                                } else {
                                    checkSignParity(ratioValue, refValue, loopsAlt, sampleRange, report);
                                }
                            } else {
                                report.addMessage(new TypedText(TypedText.Status.Error, Translator.translate("Niepoprawne dane!")));
                            }
                        }
                    }
                    if (!report.hasError() && ratio != null && initialValue != null
                        && !MathUtils.isApproxEqual(ratio.getValue(), 0.0)
                        && !MathUtils.isApproxEqual(initialValue.getValue(), 0.0)) {
                        double ratioValue = ratio.getValue();
                        double refValue = initialValue.getValue();
                        if (MathUtils.isApproxEqual(ratioValue, -1.0)) {
                            if (!MathUtils.isApproxEqual(sampleRange.getValue(), refValue)
                                && !MathUtils.isApproxEqual(sampleRange.getValue(), -refValue)) {
                                report.addMessage(new TypedText(TypedText.Status.Error, Translator.translate("Niepoprawne dane!")));
                            }
                        } else {
                            double loops = Math.log10(Math.abs(sampleRange.getValue() / refValue)) / Math.log10(Math.abs(ratioValue)) + 1.0;
                            if (!(loops < 1.9) && MathUtils.isIntegerValue(loops)) {
                                checkSignParity(ratioValue, refValue, loops - 1.0, sampleRange, report);
                            } else {
                                report.addMessage(new TypedText(TypedText.Status.Error, Translator.translate("Niepoprawne dane!")));
                            }
                        }
                    }
                    if (!report.hasError() && nthValue != null && initialValue != null
                        && (MathUtils.isApproxEqual(nthValue.getValue(), -initialValue.getValue())
                            || MathUtils.isApproxEqual(nthValue.getValue(), initialValue.getValue()))
                        && !MathUtils.isApproxEqual(Math.abs(sampleRange.getValue()), Math.abs(nthValue.getValue()))) {
                        report.addMessage(new TypedText(TypedText.Status.Error, Translator.translate("Niepoprawne dane!")));
                    }
                    break;
                }
                default:
                    break;
            }
            // Every case ends here, so the limits gathered in sampleRange are applied. A null expr
            // skips all checks and returns the report with no messages.
            checkBounds(report, sampleRange.getMax(), sampleRange.hasMax(), sampleRange.getMin(), sampleRange.hasMin());
        }
        return report;
    }

    /**
     * Wyznacza wyraz a_n (lub a_m) z drugiego znanego wyrazu, ilorazu i obu indeksów.
     */
    public void setSolvedFrom(SequenceParameter param) {
        // For a_n the known term is a_m, and for a_m it is a_n. The result is a_n = a_m·q^(n−m),
        // with delta = n − m. Example a_m = 12 at m = 3, q = 2, n = 5 gives 12·4 = 48.
        SequenceParameter sourceIndex = param == SequenceParameter.NthValue ? SequenceParameter.NthIndex : SequenceParameter.MthIndex;
        Expression sourceIndexValue = getCellValue(sourceIndex.ordinal());
        SequenceParameter targetIndex = param == SequenceParameter.NthValue ? SequenceParameter.MthIndex : SequenceParameter.NthIndex;
        Expression targetIndexValue = getCellValue(targetIndex.ordinal());
        SequenceParameter counterpart = param == SequenceParameter.NthValue ? SequenceParameter.MthValue : SequenceParameter.NthValue;
        Expression counterpartValue = getCellValue(counterpart.ordinal());
        double ratioValue = ratio == null ? Double.MAX_VALUE : ratio.getValue();
        double counterpartNumber = counterpartValue == null ? Double.MAX_VALUE : counterpartValue.getValue();
        // Runs when q ≈ 0 or the known term ≈ 0, which gives 0. It also runs when q and the known
        // term exist and either both indexes are known or q ≈ 1 without two roots. The MAX_VALUE
        // defaults stop missing values from passing these tests.
        if (MathUtils.isApproxEqual(ratioValue, 0.0)
            || MathUtils.isApproxEqual(counterpartNumber, 0.0)
            || ratio != null && counterpartValue != null
                && (targetIndexValue != null && sourceIndexValue != null
                    || MathUtils.isApproxEqual(ratioValue, 1.0) && !hasTwoSolutions)) {
            int idx = param.ordinal();
            prepareCalculation(idx);
            setAltFlag(param, false);
            getCalculationNode(idx).addNormalized(new Item(stepBuilder.termFormulaForIndex(idx)));
            addFormulaInputs(idx, new int[]{
                counterpart.ordinal(),
                SequenceParameter.Ratio.ordinal(),
                targetIndex.ordinal(),
                sourceIndex.ordinal()
            });
            // delta stays −1 when an index is missing. That happens only on the q = 1 and zero
            // paths, which do not use it.
            long delta = -1L;
            if (targetIndexValue != null && sourceIndexValue != null) {
                Expression deltaExpr = Expression2.multiplyTerms(sourceIndexValue, Expression2.product(targetIndexValue, new RationalExpr(-1L)));
                delta = Math.round(deltaExpr.getValue());
            }
            Expression solution;
            if (!MathUtils.isApproxEqual(ratioValue, 0.0) && !MathUtils.isApproxEqual(counterpartNumber, 0.0)) {
                if (MathUtils.isApproxEqual(ratioValue, 1.0)) {
                    solution = counterpartValue.clone();
                    setAltFlag(param, hasTwoSolutions);
                } else {
                    Fraction powFrac = new Fraction(delta);
                    double pow = Math.pow(ratio.getValue(), powFrac.doubleValue());
                    double overflowCheck = counterpartValue.getValue() * pow;
                    if (!Variable.isNaN(ratio)
                        && !Variable.isNaN(counterpartValue)
                        && !MathUtils.isOverflow(overflowCheck)
                        && !MathUtils.isApproxEqual(pow, 0.0)) {
                        solution = Expression2.product(counterpartValue, Expression2.scaleTerm(ratio, powFrac));
                        setAltFlag(param, hasTwoSolutions);
                    } else {
                        solution = new Variable("NaN");
                    }
                }
            } else {
                solution = new RationalExpr(0L);
            }
            // The second term uses −q raised to delta. When delta is even both roots give the same
            // term, so after both branches are written the alternate value and flag are dropped
            // and the cell shows one result.
            if (hasAltValue(param)) {
                Fraction powFrac = new Fraction(delta);
                setAltValue(param, Expression2.product(counterpartValue, Expression2.scaleTerm(ratioAlt, powFrac)));
            }
            setCellValue(idx, solution);
            if (!hasAltValue(param)) {
                getCalculationNode(idx).addNormalized(new Item(stepBuilder.mixedTermsFormula(idx, counterpartValue, targetIndexValue, sourceIndexValue, ratio)));
                getCalculationNode(idx).addNormalized(new Item(stepBuilder.resultFormula(idx, solution)));
            } else {
                ArrayList<String> branch = new ArrayList<>();
                branch.add(Translator.translate("Dla "));
                String[] ratioLines = stepBuilder.describeTerm(SequenceParameter.Ratio.ordinal(), ratio, null, false);
                for (int i = 0; i <= ratioLines.length - 1; i++) {
                    branch.add(ratioLines[i]);
                }
                String[] ratioArray = new String[branch.size()];
                branch.toArray(ratioArray);
                getCalculationNode(idx).addNormalized(new Item(ratioArray));
                getCalculationNode(idx).addNormalized(new Item(stepBuilder.mixedTermsFormula(idx, counterpartValue, targetIndexValue, sourceIndexValue, ratio)));
                getCalculationNode(idx).addNormalized(new Item(stepBuilder.resultFormula(idx, solution)));
                branch = new ArrayList<>();
                branch.add(Translator.translate("Dla "));
                String[] altLines = stepBuilder.describeTerm(SequenceParameter.Ratio.ordinal(), ratioAlt, null, false);
                for (int i = 0; i <= altLines.length - 1; i++) {
                    branch.add(altLines[i]);
                }
                ratioArray = new String[branch.size()];
                branch.toArray(ratioArray);
                getCalculationNode(idx).addNormalized(new Item(ratioArray));
                getCalculationNode(idx).addNormalized(new Item(stepBuilder.mixedTermsFormula(idx, counterpartValue, targetIndexValue, sourceIndexValue, ratioAlt)));
                getCalculationNode(idx).addNormalized(new Item(stepBuilder.resultFormula(idx, getAltValue(param))));
                if (delta % 2 == 0) {
                    setAltValue(param, (Expression) null);
                    setAltFlag(param, false);
                }
            }
            endUpdate(idx);
        }
    }

    /**
     * Each setter keeps the previous value and passes both old and new values to onValueChanged.
     * setCellValue skips that call.
     */
    public void setGeneralFormula(Expression expr) {
        Expression old = generalFormula;
        generalFormula = expr;
        onValueChanged(SequenceParameter.GeneralFormula.ordinal(), generalFormula, old);
    }

    public void setInitialValue(Expression expr) {
        Expression old = initialValue;
        initialValue = expr;
        onValueChanged(SequenceParameter.InitialValue.ordinal(), initialValue, old);
    }

    public void setMthIndex(Expression expr) {
        Expression old = mthIndex;
        mthIndex = expr;
        onValueChanged(SequenceParameter.MthIndex.ordinal(), mthIndex, old);
    }

    public void setMthValue(Expression expr) {
        Expression old = mthValue;
        mthValue = expr;
        onValueChanged(SequenceParameter.MthValue.ordinal(), mthValue, old);
    }

    public void setNthIndex(Expression expr) {
        Expression old = nthIndex;
        nthIndex = expr;
        onValueChanged(SequenceParameter.NthIndex.ordinal(), nthIndex, old);
    }

    public void setNthValue(Expression expr) {
        Expression old = nthValue;
        nthValue = expr;
        onValueChanged(SequenceParameter.NthValue.ordinal(), nthValue, old);
    }

    public void setRatio(Expression expr) {
        Expression old = ratio;
        ratio = expr;
        onValueChanged(SequenceParameter.Ratio.ordinal(), ratio, old);
    }

    public void setSum(Expression expr) {
        Expression old = sum;
        sum = expr;
        onValueChanged(SequenceParameter.Sum.ordinal(), sum, old);
    }

    @Override
    public void resetCaches() {
        // Every derived (pending) cell is set to null through setCellValue, so typed values stay
        // while computed values, alternates, formula lines and recorded steps are dropped.
        // GeneralFormula is selected again only after the base reset.
        for (Integer id : this.pendingIds) {
            setCellValue(id, null);
        }
        this.hasTwoSolutions = false;
        this.ratioAlt = null;
        this.sumHasTwoSolutions = false;
        this.sumAlt = null;
        this.initialHasTwoSolutions = false;
        this.initialValueAlt = null;
        this.nthHasTwoSolutions = false;
        this.nthValueAlt = null;
        this.mthHasTwoSolutions = false;
        this.mthValueAlt = null;
        this.generalFormulaLines = null;
        this.secondFormulaLines = null;
        if (this.initialSteps != null) {
            this.initialSteps.clear();
        }
        if (this.ratioSteps != null) {
            this.ratioSteps.clear();
        }
        super.resetCaches();
        setCellSelected(SequenceParameter.GeneralFormula.ordinal(), true);
    }

    @Override
    public String getTitle() {
        return title();
    }

    @Override
    protected void onChanged() {
        // Solves to a fixed point. Known ids start as active plus pending, and each pass tries
        // every parameter in a fixed order. canSolveFor returns false for ids already known, and
        // any branch that runs counts as a success even if no value is stored. Ids solved in a
        // pass join knownIds only at the end of that pass, though their fields are already set.
        // Each parameter can succeed at most once, so the loop stops after a pass with no success.
        recalculateAll();
        // ArrayList.clone gives a separate list, so adding to knownIds leaves activeIds and
        // pendingIds unchanged.
        ArrayList<Integer> knownIds = (ArrayList<Integer>) this.activeIds.clone();
        knownIds.addAll((ArrayList<Integer>) this.pendingIds.clone());
        boolean progress;
        do {
            progress = false;
            if (canSolveFor(SequenceParameter.InitialValue, knownIds)) {
                this.pendingIds.add(SequenceParameter.InitialValue.ordinal());
                progress = true;
            }
            if (canSolveFor(SequenceParameter.Ratio, knownIds)) {
                this.pendingIds.add(SequenceParameter.Ratio.ordinal());
                progress = true;
            }
            if (canSolveFor(SequenceParameter.Sum, knownIds)) {
                this.pendingIds.add(SequenceParameter.Sum.ordinal());
                progress = true;
            }
            if (canSolveFor(SequenceParameter.NthIndex, knownIds)) {
                this.pendingIds.add(SequenceParameter.NthIndex.ordinal());
                progress = true;
            }
            if (canSolveFor(SequenceParameter.NthValue, knownIds)) {
                this.pendingIds.add(SequenceParameter.NthValue.ordinal());
                progress = true;
            }
            if (canSolveFor(SequenceParameter.MthIndex, knownIds)) {
                this.pendingIds.add(SequenceParameter.MthIndex.ordinal());
                progress = true;
            }
            if (canSolveFor(SequenceParameter.MthValue, knownIds)) {
                this.pendingIds.add(SequenceParameter.MthValue.ordinal());
                progress = true;
            }
            if (canSolveFor(SequenceParameter.GeneralFormula, knownIds)) {
                this.pendingIds.add(SequenceParameter.GeneralFormula.ordinal());
                progress = true;
            }
            // pendingIds is appended in full each pass, so knownIds may hold duplicates; contains
            // gives the same answer either way.
            knownIds.addAll((ArrayList<Integer>) this.pendingIds.clone());
        } while (progress);
    }

    @Override
    public ArrayList<ItemGroup> getExtraNodes() {
        // Two fixed groups of reference formulas that do not depend on cell values: the basic sum
        // and term formulas, and supplementary formulas for a₁ and q.
        ArrayList<ItemGroup> groups = new ArrayList<>();
        ItemGroup baseFormulas = new ItemGroup();
        baseFormulas.setName(Translator.translate("Wzory podstawowe"));
        baseFormulas.addItem(new Item(stepBuilder.geometricSumFormula(true)));
        baseFormulas.addItem(new Item(stepBuilder.arithmeticSumFormula(true), 1));
        baseFormulas.addItem(new Item(stepBuilder.nthIndexFormulaFor(SequenceParameter.NthValue.ordinal())));
        baseFormulas.addItem(new Item(stepBuilder.termFormulaForIndex(SequenceParameter.NthValue.ordinal())));
        groups.add(baseFormulas);
        ItemGroup supportFormulas = new ItemGroup();
        supportFormulas.setName(Translator.translate("Wzory uzupełniające"));
        supportFormulas.addItem(new Item(stepBuilder.initialValueFormula()));
        supportFormulas.addItem(new Item(stepBuilder.initialFromTermFormula(SequenceParameter.NthValue.ordinal()), 1));
        supportFormulas.addItem(new Item(stepBuilder.ratioFromTermFormula(SequenceParameter.NthValue.ordinal())));
        supportFormulas.addItem(new Item(stepBuilder.initialValueFormulaFor(SequenceParameter.NthIndex.ordinal()), 1));
        groups.add(supportFormulas);
        return groups;
    }

    /** Konstruktor zależny od kontekstu (SolutionSteps). */
    public GeometricSequenceSolver(SolutionSteps context) {
        this(context, SequenceFormulas.getLabels());
    }

    /**
     * Konstruktor z przekazanym zestawem formuł i etykiet.
     */
    public GeometricSequenceSolver(SolutionSteps context, LinkedHashMap<Integer, String> labels) {
        // stepBuilder is created after cells and labels are assigned because it is built from
        // them. GeneralFormula starts selected, as it is after resetCaches.
        this.cells = context;
        this.labels = labels;
        this.stepBuilder = new SequenceFormulas(cells, labels);
        setCellSelected(SequenceParameter.GeneralFormula.ordinal(), true);
        this.twoSolutionsLabel = new Variable("2s", new String[]{Translator.translate("Dwa rozwiązania")});
    }

    /**
     * Only the two term cells have alternate values; every other parameter gives null.
     */
    private Expression getAltValue(SequenceParameter param) {
        Expression value;
        switch (param) {
            case NthValue:
                value = nthValueAlt;
                break;
            case MthValue:
                value = mthValueAlt;
                break;
            default:
                value = null;
                break;
        }
        return value;
    }

    /**
     * Reports the two-solution flag of a term cell; other parameters give false.
     */
    private boolean hasAltValue(SequenceParameter param) {
        boolean result = false;
        switch (param) {
            case NthValue:
                result = nthHasTwoSolutions;
                break;
            case MthValue:
                result = mthHasTwoSolutions;
                break;
            default:
                return false;
        }
        return result;
    }

    private void checkRatioParity(double base, double other, double indexApprox, Range target, Report report) {
        // Tests signs for an unknown q, with other = base·q^index. An even index cannot change the
        // sign, so opposite signs are an error. For an odd index, opposite signs need q < 0, so a
        // positive value gets its range min set to 0. Both positive needs q > 0, so a negative
        // value gets its max set to 0.
        boolean evenIndex = indexApprox % 2.0 == 0.0;
        if (evenIndex) {
            if (base > 0.0 && other < 0.0 || base < 0.0 && other > 0.0) {
                report.addMessage(new TypedText(TypedText.Status.Error, Translator.translate("Niepoprawne dane!")));
            }
        } else if (base > 0.0 && other < 0.0 || base < 0.0 && other > 0.0) {
            if (target.getValue() > 0.0 && target.getMin() > 0.0) {
                target.setMin(0);
                target.setHasMin(true);
            }
        } else if ((base < 0.0 && other < 0.0 || base > 0.0 && other > 0.0) && other > 0.0
            && target.getValue() < 0.0 && target.getMax() < 0.0) {
            target.setMax(0);
            target.setHasMax(true);
        }
    }

    private void checkAltParity(double base, double other, double indexDiff, Range target, Report report) {
        // base and other are two terms, indexDiff is the gap between their indexes, and target is
        // the index being checked. Opposite signs need an odd gap. With q = −1, equal terms need
        // an even gap and unequal terms an odd one. The message asks for the parity opposite to
        // the target's own; for example target 4 gets the odd-number message.
        boolean evenDiff = indexDiff % 2.0 == 0.0;
        boolean evenTarget = target.getValue() % 2.0 == 0.0;
        if (evenDiff) {
            if (base > 0.0 && other < 0.0 || base < 0.0 && other > 0.0) {
                report.addMessage(new TypedText(TypedText.Status.Error, evenTarget ? Translator.translate("Wartość musi być liczbą nieparzystą") : Translator.translate("Wartość musi być liczbą parzystą")));
            } else if (ratio != null && MathUtils.isApproxEqual(ratio.getValue(), -1.0) && !MathUtils.isApproxEqual(base, other)) {
                report.addMessage(new TypedText(TypedText.Status.Error, evenTarget ? Translator.translate("Wartość musi być liczbą nieparzystą") : Translator.translate("Wartość musi być liczbą parzystą")));
            }
        } else if (ratio != null && MathUtils.isApproxEqual(ratio.getValue(), -1.0) && MathUtils.isApproxEqual(base, other)) {
            report.addMessage(new TypedText(TypedText.Status.Error, evenTarget ? Translator.translate("Wartość musi być liczbą nieparzystą") : Translator.translate("Wartość musi być liczbą parzystą")));
        }
    }

    @Override
    public ArrayList<String[]> getTextRow(int id) {
        // A cell with two solutions shows only the label row. GeneralFormula returns null until
        // buildGeneralFormula has filled its lines, and the index cells always use the base row.
        SequenceParameter param = SequenceParameter.values()[id];
        ArrayList<String[]> result;
        switch (param) {
            case GeneralFormula:
                if (generalFormulaLines == null) {
                    return null;
                }
                result = new ArrayList<>();
                if (secondFormulaLines != null) {
                    result.add(twoSolutionsLabel.toStrings());
                } else {
                    result.add(generalFormulaLines);
                }
                return result;
            case InitialValue:
                if (!initialHasTwoSolutions || initialValueAlt == null) {
                    return super.getTextRow(id);
                }
                result = new ArrayList<>();
                result.add(twoSolutionsLabel.toStrings());
                return result;
            case MthIndex:
            case NthIndex:
                return super.getTextRow(id);
            case MthValue:
                if (!mthHasTwoSolutions || mthValueAlt == null) {
                    return super.getTextRow(id);
                }
                result = new ArrayList<>();
                result.add(twoSolutionsLabel.toStrings());
                return result;
            case NthValue:
                if (!nthHasTwoSolutions || nthValueAlt == null) {
                    return super.getTextRow(id);
                }
                result = new ArrayList<>();
                result.add(twoSolutionsLabel.toStrings());
                return result;
            case Ratio:
                if (!hasTwoSolutions || ratioAlt == null) {
                    return super.getTextRow(id);
                }
                result = new ArrayList<>();
                result.add(twoSolutionsLabel.toStrings());
                return result;
            case Sum:
                if (!sumHasTwoSolutions || sumAlt == null) {
                    return super.getTextRow(id);
                }
                result = new ArrayList<>();
                result.add(twoSolutionsLabel.toStrings());
                return result;
            default:
                return null;
        }
    }

    @Override
    public Expression getCellValue(int id) {
        // Maps an id to its field through the getters; the default branch gives null.
        SequenceParameter param = SequenceParameter.values()[id];
        switch (param) {
            case GeneralFormula:
                return getGeneralFormula();
            case InitialValue:
                return getInitialValue();
            case MthIndex:
                return getMthIndex();
            case MthValue:
                return getMthValue();
            case NthIndex:
                return getNthIndex();
            case NthValue:
                return getNthValue();
            case Ratio:
                return getRatio();
            case Sum:
                return getSum();
            default:
                return null;
        }
    }

    /**
     * With an even exponent the two terms must share a sign. If the reference sign and the range
     * value differ, the range is limited at 0 on the reference's side rather than reporting an
     * error directly.
     */
    private void checkAlternateSign(double sign, double exponent, Range range, Report report) {
        boolean evenExp = exponent % 2.0 == 0.0;
        if (sign * range.getValue() < 0 && evenExp) {
            if (sign > 0.0 && range.getValue() < 0.0 && range.getMax() < 0.0) {
                range.setMax(0.0);
                range.setHasMax(true);
            } else if (sign < 0.0 && range.getValue() > 0.0 && range.getMin() > 0.0) {
                range.setMin(0.0);
                range.setHasMin(true);
            }
        }
    }

    /**
     * Wyznacza a₁ z wyrazu a_n (lub a_m), jego indeksu i ilorazu q.
     */
    public void solveInitialFromNth(SequenceParameter source) {
        // a₁ = a_k / q^(k−1), where k is the index paired with the source term; for example a_5 =
        // 48 and q = 2 give 48/16 = 3. Entry needs the term and q, plus k unless q ≈ 1 or the term
        // ≈ 0 with q ≠ 0. A term and q that are both 0 are refused.
        Expression sourceValue = getCellValue(source.ordinal());
        SequenceParameter sourceIndex = source == SequenceParameter.NthValue
            ? SequenceParameter.NthIndex : SequenceParameter.MthIndex;
        Expression sourceIndexValue = getCellValue(sourceIndex.ordinal());
        double ratioValue = ratio == null ? Double.MAX_VALUE : ratio.getValue();
        double sourceValueNumber = sourceValue == null ? Double.MAX_VALUE : sourceValue.getValue();
        if (sourceValue != null && ratio != null
            && (sourceIndexValue != null || MathUtils.isApproxEqual(ratioValue, 1.0)
                || MathUtils.isApproxEqual(sourceValueNumber, 0.0) && !MathUtils.isApproxEqual(ratioValue, 0.0))
            && (!MathUtils.isApproxEqual(sourceValueNumber, 0.0) || !MathUtils.isApproxEqual(ratioValue, 0.0))) {
            int idx = SequenceParameter.InitialValue.ordinal();
            prepareCalculation(idx);
            // initialSteps is started fresh and records the steps for the primary root.
            // buildGeneralFormula and solveSumFromInitial replay it, and ratioSteps plays the same
            // role for −q.
            initialSteps = new ArrayList<>();
            Item describeStep = new Item(stepBuilder.initialFromTermFormula(source.ordinal()));
            initialSteps.add(describeStep);
            getCalculationNode(idx).addNormalized(describeStep);
            addFormulaInputs(idx, new int[]{
                source.ordinal(),
                SequenceParameter.Ratio.ordinal(),
                sourceIndex.ordinal()
            });
            long power = -1L;
            if (sourceIndexValue != null) {
                power = Math.round(Expression2.multiplyTerms(sourceIndexValue, new RationalExpr(-1L)).getValue());
            }
            Expression solution;
            // A zero term with nonzero q gives a₁ = 0, and q = 1 gives a₁ = a_k. Otherwise the
            // division is built only after the double checks reject a NaN q and a power that
            // overflows or is near 0.
            if (MathUtils.isApproxEqual(sourceValue.getValue(), 0.0) && !MathUtils.isApproxEqual(ratioValue, 0.0)) {
                solution = new RationalExpr(0L);
            } else if (MathUtils.isApproxEqual(ratioValue, 1.0)) {
                solution = sourceValue.clone();
                initialHasTwoSolutions = hasTwoSolutions;
            } else {
                double pow = Math.pow(ratioValue, power);
                if (!Variable.isNaN(ratio)
                    && !MathUtils.isOverflow(pow)
                    && !MathUtils.isApproxEqual(pow, 0.0)) {
                    Fraction powFrac = new Fraction(power);
                    Expression2 expr = new Expression2(sourceValue.clone(), Expression2.Operator.Division);
                    expr.addTerm(Expression2.scaleTerm(ratio, powFrac));
                    expr.reset();
                    initialHasTwoSolutions = hasTwoSolutions;
                    solution = expr;
                } else {
                    solution = new Variable("NaN");
                }
            }
            // For two roots, the second a₁ divides by (−q)^(k−1). Example a_4 = 24, q = ±2 gives
            // 24/8 = 3 and 24/(−8) = −3.
            if (initialHasTwoSolutions) {
                Fraction powFrac = new Fraction(power);
                Expression2 expr = new Expression2(sourceValue.clone(), Expression2.Operator.Division);
                expr.addTerm(Expression2.scaleTerm(ratioAlt, powFrac));
                expr.reset();
                initialValueAlt = expr;
            }
            setCellValue(idx, solution);
            if (!initialHasTwoSolutions) {
                Item formulaStep = new Item(stepBuilder.initialValueWithTerms(source.ordinal(), sourceValue, sourceIndexValue, ratio));
                initialSteps.add(formulaStep);
                getCalculationNode(idx).addNormalized(formulaStep);
                Item resultStep = new Item(stepBuilder.resultFormula(idx, solution));
                initialSteps.add(resultStep);
                getCalculationNode(idx).addNormalized(resultStep);
            } else {
                ArrayList<String> branch = new ArrayList<>();
                branch.add(Translator.translate("Dla "));
                String[] ratioLines = stepBuilder.describeTerm(SequenceParameter.Ratio.ordinal(), ratio, null, false);
                for (int i = 0; i <= ratioLines.length - 1; i++) {
                    branch.add(ratioLines[i]);
                }
                String[] ratioArray = new String[branch.size()];
                branch.toArray(ratioArray);
                getCalculationNode(idx).addNormalized(new Item(ratioArray));
                Item formulaStep = new Item(stepBuilder.initialValueWithTerms(source.ordinal(), sourceValue, sourceIndexValue, ratio));
                initialSteps.add(formulaStep);
                getCalculationNode(idx).addNormalized(formulaStep);
                Item resultStep = new Item(stepBuilder.resultFormula(idx, solution));
                initialSteps.add(resultStep);
                getCalculationNode(idx).addNormalized(resultStep);
                branch = new ArrayList<>();
                branch.add(Translator.translate("Dla "));
                String[] altLines = stepBuilder.describeTerm(SequenceParameter.Ratio.ordinal(), ratioAlt, null, false);
                for (int i = 0; i <= altLines.length - 1; i++) {
                    branch.add(altLines[i]);
                }
                ratioArray = new String[branch.size()];
                branch.toArray(ratioArray);
                getCalculationNode(idx).addNormalized(new Item(ratioArray));
                Item altFormulaStep = new Item(stepBuilder.initialValueWithTerms(source.ordinal(), sourceValue, sourceIndexValue, ratioAlt));
                ratioSteps = new ArrayList<>();
                ratioSteps.add(altFormulaStep);
                getCalculationNode(idx).addNormalized(altFormulaStep);
                Item altResultStep = new Item(stepBuilder.resultFormula(idx, initialValueAlt));
                ratioSteps.add(altResultStep);
                getCalculationNode(idx).addNormalized(altResultStep);
                // An even power gives the same a₁ for both roots, so the alternate is dropped
                // after its steps are written. ratioSteps is kept, so later replays still show the
                // second branch.
                if (power % 2L == 0L) {
                    initialValueAlt = null;
                    initialHasTwoSolutions = false;
                }
            }
            endUpdate(idx);
        }
    }

    @Override
    public ArrayList<String[]> getCellTexts(int id, boolean expanded) {
        // The collapsed view is the same as getTextRow. The expanded view also shows the label for
        // any cell with two solutions and otherwise the base texts. GeneralFormula has no base
        // fallback and gives null when no lines exist.
        if (!expanded) {
            return getTextRow(id);
        }
        SequenceParameter param = SequenceParameter.values()[id];
        ArrayList<String[]> result = null;
        switch (param) {
            case InitialValue:
                if (initialHasTwoSolutions && initialValueAlt != null) {
                    result = new ArrayList<>();
                    result.add(twoSolutionsLabel.toStrings());
                    break;
                }
                result = super.getCellTexts(id, expanded);
                break;
            case Ratio:
                if (hasTwoSolutions && ratioAlt != null) {
                    result = new ArrayList<>();
                    result.add(twoSolutionsLabel.toStrings());
                    break;
                }
                result = super.getCellTexts(id, expanded);
                break;
            case Sum:
                if (sumHasTwoSolutions && sumAlt != null) {
                    result = new ArrayList<>();
                    result.add(twoSolutionsLabel.toStrings());
                    break;
                }
                result = super.getCellTexts(id, expanded);
                break;
            case NthIndex:
                result = super.getCellTexts(id, expanded);
                break;
            case NthValue:
                if (nthHasTwoSolutions && nthValueAlt != null) {
                    result = new ArrayList<>();
                    result.add(twoSolutionsLabel.toStrings());
                    break;
                }
                result = super.getCellTexts(id, expanded);
                break;
            case MthIndex:
                result = super.getCellTexts(id, expanded);
                break;
            case MthValue:
                if (mthHasTwoSolutions && mthValueAlt != null) {
                    result = new ArrayList<>();
                    result.add(twoSolutionsLabel.toStrings());
                    break;
                }
                result = super.getCellTexts(id, expanded);
                break;
            case GeneralFormula:
                if (generalFormulaLines != null) {
                    result = new ArrayList<>();
                    if (secondFormulaLines != null) {
                        result.add(twoSolutionsLabel.toStrings());
                        break;
                    }
                    result.add(generalFormulaLines);
                }
                break;
            default:
                break;
        }
        return result;
    }

    /**
     * Wyznacza iloraz q z a₁ oraz wyrazu a_n (lub a_m) i jego indeksu.
     */
    public void solveRatioFromTerm(SequenceParameter source) {
        // q = (a_k/a₁)^(1/(k−1)); for example a₁ = 3 and a_5 = 48 give 16^(1/4) = 2, and the even
        // exponent also gives −2. A zero term gives q = 0, and a₁ = −a_k gives q = −1 without
        // needing k.
        Expression sourceValue = getCellValue(source.ordinal());
        SequenceParameter sourceIndex = source == SequenceParameter.NthValue
            ? SequenceParameter.NthIndex : SequenceParameter.MthIndex;
        Expression sourceIndexValue = getCellValue(sourceIndex.ordinal());
        if (sourceValue != null && initialValue != null && !MathUtils.isApproxEqual(initialValue.getValue(), 0.0)
            && (sourceIndexValue != null || MathUtils.isApproxEqual(sourceValue.getValue(), 0.0)
                || MathUtils.isApproxEqual(initialValue.getValue(), -sourceValue.getValue()))) {
            int idx = SequenceParameter.Ratio.ordinal();
            prepareCalculation(idx);
            getCalculationNode(idx).addNormalized(new Item(stepBuilder.ratioFromTermFormula(source.ordinal())));
            addFormulaInputs(idx, new int[]{
                SequenceParameter.InitialValue.ordinal(),
                source.ordinal(),
                sourceIndex.ordinal()
            });
            getCalculationNode(idx).addNormalized(new Item(stepBuilder.ratioFormulaWithTerms(source.ordinal(), sourceValue, initialValue, sourceIndexValue)));
            // The flag is reset before this method decides whether the root has two signs.
            hasTwoSolutions = false;
            Expression ratioSolution;
            if (MathUtils.isApproxEqual(sourceValue.getValue(), 0.0)) {
                ratioSolution = new RationalExpr(0L);
            } else if (MathUtils.isApproxEqual(initialValue.getValue(), -sourceValue.getValue())) {
                ratioSolution = new RationalExpr(-1L);
            } else {
                long exponent = Math.round(Expression2.multiplyTerms(sourceIndexValue, new RationalExpr(-1L)).getValue());
                // Exponents above 63 with unequal terms give NaN instead of a root.
                if (exponent > 63 && !MathUtils.isApproxEqual(initialValue.getValue(), sourceValue.getValue())) {
                    ratioSolution = new Variable("NaN");
                } else {
                    if (exponent % 2 == 0) {
                        hasTwoSolutions = true;
                    }
                    Expression2 ratioExpr = new Expression2(sourceValue.clone(), Expression2.Operator.Division);
                    ratioExpr.addTerm(initialValue.clone());
                    ratioExpr.reset();
                    Fraction power = new Fraction(1L, exponent);
                    Variable variable = new Variable(cells.getHints(idx)[0], new Fraction(exponent));
                    getCalculationNode(idx).addNormalized(new Item(stepBuilder.formatPair(variable.toStrings(), ratioExpr.toStrings())));
                    ratioSolution = Expression2.scaleTerm(ratioExpr, power);
                }
            }
            setCellValue(idx, ratioSolution);
            if (hasTwoSolutions) {
                ratioAlt = Expression2.product(ratioSolution, new RationalExpr(-1L));
                String[] header = new String[]{Translator.translate("Dwa rozwiązania:")};
                getCalculationNode(idx).addNormalized(new Item(header, 0, 1));
                getCalculationNode(idx).addNormalized(new Item(stepBuilder.resultFormula(idx, ratioSolution)));
                getCalculationNode(idx).addNormalized(new Item(stepBuilder.resultFormula(idx, ratioAlt)));
            } else {
                getCalculationNode(idx).addNormalized(new Item(stepBuilder.resultFormula(idx, ratioSolution)));
            }
            endUpdate(idx);
        }
    }

    /**
     * Sprawdza, czy z już znanych wartości da się wyznaczyć dany parametr; jeżeli tak, wyznacza go.
     */
    private boolean canSolveFor(SequenceParameter param, ArrayList<Integer> known) {
        // Returns false for known ids. Otherwise it tries each method that can produce param, in
        // priority order, calls the first one whose inputs are known and returns true after it
        // runs, whether or not a value was stored. Fields are read only for ids in known, so those
        // fields are expected to be non-null.
        if (known.contains(param.ordinal())) {
            return false;
        }
        double ratioValue = ratio == null ? Double.MAX_VALUE : ratio.getValue();
        switch (param) {
            case InitialValue:
                if (known.contains(SequenceParameter.Ratio.ordinal()) && known.contains(SequenceParameter.NthValue.ordinal())
                    && (known.contains(SequenceParameter.NthIndex.ordinal()) || MathUtils.isApproxEqual(ratioValue, 1.0)
                        || MathUtils.isApproxEqual(nthValue.getValue(), 0.0) && !MathUtils.isApproxEqual(ratioValue, 0.0))
                    && (!MathUtils.isApproxEqual(nthValue.getValue(), 0.0) || !MathUtils.isApproxEqual(ratioValue, 0.0))) {
                    solveInitialFromNth(SequenceParameter.NthValue);
                    return true;
                }
                if (known.contains(SequenceParameter.Ratio.ordinal()) && known.contains(SequenceParameter.MthValue.ordinal())
                    && (known.contains(SequenceParameter.MthIndex.ordinal()) || MathUtils.isApproxEqual(ratioValue, 1.0)
                        || MathUtils.isApproxEqual(mthValue.getValue(), 0.0) && !MathUtils.isApproxEqual(ratioValue, 0.0))
                    && (!MathUtils.isApproxEqual(mthValue.getValue(), 0.0) || !MathUtils.isApproxEqual(ratioValue, 0.0))) {
                    solveInitialFromNth(SequenceParameter.MthValue);
                    return true;
                }
                // Inverting the sum needs n, except when S = 0 with q ≠ −1, or q = 0.
                if (known.contains(SequenceParameter.Sum.ordinal()) && known.contains(SequenceParameter.Ratio.ordinal())
                    && (known.contains(SequenceParameter.NthIndex.ordinal())
                        || MathUtils.isApproxEqual(sum.getValue(), 0.0) && !MathUtils.isApproxEqual(ratioValue, -1.0)
                        || MathUtils.isApproxEqual(ratioValue, 0.0))) {
                    solveInitialGeneral();
                    return true;
                }
                if (known.contains(SequenceParameter.Sum.ordinal()) && known.contains(SequenceParameter.Ratio.ordinal())
                    && MathUtils.isApproxEqual(ratioValue, -1.0) && !MathUtils.isApproxEqual(sum.getValue(), 0.0)) {
                    solveInitialFromSum();
                    return true;
                }
                break;
            // Tried in order: from a₁ and a_n, from a₁ and a_m, from both terms, and q = 1 from S
            // = a₁·n.
            case Ratio:
                if (known.contains(SequenceParameter.NthValue.ordinal()) && known.contains(SequenceParameter.InitialValue.ordinal())
                    && !MathUtils.isApproxEqual(initialValue.getValue(), 0.0)
                    && (known.contains(SequenceParameter.NthIndex.ordinal())
                        || MathUtils.isApproxEqual(nthValue.getValue(), 0.0)
                        || MathUtils.isApproxEqual(initialValue.getValue(), -nthValue.getValue()))) {
                    solveRatioFromTerm(SequenceParameter.NthValue);
                    return true;
                }
                if (known.contains(SequenceParameter.MthValue.ordinal()) && known.contains(SequenceParameter.InitialValue.ordinal())
                    && !MathUtils.isApproxEqual(initialValue.getValue(), 0.0)
                    && (known.contains(SequenceParameter.MthIndex.ordinal())
                        || MathUtils.isApproxEqual(mthValue.getValue(), 0.0)
                        || MathUtils.isApproxEqual(initialValue.getValue(), -mthValue.getValue()))) {
                    solveRatioFromTerm(SequenceParameter.MthValue);
                    return true;
                }
                if (known.contains(SequenceParameter.MthValue.ordinal()) && known.contains(SequenceParameter.NthValue.ordinal())
                    && !MathUtils.isApproxEqual(mthValue.getValue(), 0.0) && !MathUtils.isApproxEqual(nthValue.getValue(), 0.0)
                    && (known.contains(SequenceParameter.MthIndex.ordinal()) && known.contains(SequenceParameter.NthIndex.ordinal())
                        || MathUtils.isApproxEqual(mthValue.getValue(), -nthValue.getValue()))) {
                    solveRatioFromValues();
                    return true;
                }
                if (known.contains(SequenceParameter.Sum.ordinal()) && known.contains(SequenceParameter.NthIndex.ordinal())
                    && known.contains(SequenceParameter.InitialValue.ordinal()) && !MathUtils.isApproxEqual(initialValue.getValue(), 0.0)
                    && MathUtils.isApproxEqual(initialValue.getValue() * nthIndex.getValue(), sum.getValue())) {
                    solveRatioFromNthIndex();
                    return true;
                }
                break;
            case Sum:
                if (known.contains(SequenceParameter.InitialValue.ordinal())
                    && (MathUtils.isApproxEqual(initialValue.getValue(), 0.0)
                        || known.contains(SequenceParameter.Ratio.ordinal())
                            && (known.contains(SequenceParameter.NthIndex.ordinal()) || MathUtils.isApproxEqual(ratioValue, 0.0)))) {
                    solveSumFromInitial();
                    return true;
                }
                if (known.contains(SequenceParameter.InitialValue.ordinal()) && known.contains(SequenceParameter.NthValue.ordinal())
                    && known.contains(SequenceParameter.Ratio.ordinal()) && MathUtils.isApproxEqual(ratioValue, -1.0)) {
                    solveSumFromRatio();
                    return true;
                }
                break;
            // The log route from a₁ and a_n needs q different from 0 and ±1 and a_n ≠ ±a₁, because
            // log|q| or log|a_n/a₁| would otherwise be 0. After it, the route through the sum
            // formula is tried.
            case NthIndex:
                if (known.contains(SequenceParameter.Ratio.ordinal()) && known.contains(SequenceParameter.InitialValue.ordinal())
                    && known.contains(SequenceParameter.NthValue.ordinal()) && !MathUtils.isApproxEqual(initialValue.getValue(), 0.0)
                    && !MathUtils.isApproxEqual(ratio.getValue(), 0.0) && !MathUtils.isApproxEqual(ratio.getValue(), 1.0)
                    && !MathUtils.isApproxEqual(ratio.getValue(), -1.0) && !MathUtils.isApproxEqual(nthValue.getValue(), 0.0)
                    && !MathUtils.isApproxEqual(initialValue.getValue(), nthValue.getValue())
                    && !MathUtils.isApproxEqual(initialValue.getValue(), -nthValue.getValue())) {
                    solveIndexFromTerm(param);
                    return true;
                }
                if (known.contains(SequenceParameter.Sum.ordinal()) && known.contains(SequenceParameter.InitialValue.ordinal())
                    && known.contains(SequenceParameter.Ratio.ordinal()) && !MathUtils.isApproxEqual(sum.getValue(), 0.0)
                    && !MathUtils.isApproxEqual(initialValue.getValue(), 0.0) && !MathUtils.isApproxEqual(ratio.getValue(), 0.0)
                    && !MathUtils.isApproxEqual(ratio.getValue(), -1.0)) {
                    solveNthIndexFromSum();
                    return true;
                }
                break;
            // From a₁ first, then the zero shortcut when a_m = 0, then from a_m and q.
            case NthValue:
                if (known.contains(SequenceParameter.Ratio.ordinal()) && MathUtils.isApproxEqual(ratioValue, 0.0)
                    || known.contains(SequenceParameter.InitialValue.ordinal()) && MathUtils.isApproxEqual(initialValue.getValue(), 0.0)
                    || known.contains(SequenceParameter.Ratio.ordinal()) && known.contains(SequenceParameter.InitialValue.ordinal())
                        && (known.contains(SequenceParameter.NthIndex.ordinal()) || MathUtils.isApproxEqual(ratioValue, 1.0) && !hasTwoSolutions)) {
                    solveValueFromInitial(param);
                    return true;
                }
                if (known.contains(SequenceParameter.MthValue.ordinal())) {
                    if (mthValue != null && MathUtils.isApproxEqual(mthValue.getValue(), 0.0)) {
                        solveZeroValue(param);
                        return true;
                    }
                }
                if (known.contains(SequenceParameter.Ratio.ordinal()) && MathUtils.isApproxEqual(ratioValue, 0.0)
                    || known.contains(SequenceParameter.MthValue.ordinal()) && MathUtils.isApproxEqual(mthValue.getValue(), 0.0)
                    || known.contains(SequenceParameter.Ratio.ordinal()) && known.contains(SequenceParameter.MthValue.ordinal())
                        && (known.contains(SequenceParameter.NthIndex.ordinal()) && known.contains(SequenceParameter.MthIndex.ordinal())
                            || MathUtils.isApproxEqual(ratioValue, 1.0))) {
                    setSolvedFrom(param);
                    return true;
                }
                break;
            // Only the log route from a₁ and a_m is available for m.
            case MthIndex:
                if (known.contains(SequenceParameter.Ratio.ordinal()) && known.contains(SequenceParameter.InitialValue.ordinal())
                    && known.contains(SequenceParameter.MthValue.ordinal()) && !MathUtils.isApproxEqual(initialValue.getValue(), 0.0)
                    && !MathUtils.isApproxEqual(ratio.getValue(), 0.0) && !MathUtils.isApproxEqual(ratio.getValue(), 1.0)
                    && !MathUtils.isApproxEqual(mthValue.getValue(), 0.0)
                    && !MathUtils.isApproxEqual(initialValue.getValue(), mthValue.getValue())
                    && !MathUtils.isApproxEqual(initialValue.getValue(), -mthValue.getValue())) {
                    solveIndexFromTerm(param);
                    return true;
                }
                break;
            case MthValue:
                if (known.contains(SequenceParameter.Ratio.ordinal()) && MathUtils.isApproxEqual(ratioValue, 0.0)
                    || known.contains(SequenceParameter.InitialValue.ordinal()) && MathUtils.isApproxEqual(initialValue.getValue(), 0.0)
                    || known.contains(SequenceParameter.Ratio.ordinal()) && known.contains(SequenceParameter.InitialValue.ordinal())
                        && (known.contains(SequenceParameter.MthIndex.ordinal()) || MathUtils.isApproxEqual(ratioValue, 1.0) && !hasTwoSolutions)) {
                    solveValueFromInitial(param);
                    return true;
                }
                if (known.contains(SequenceParameter.NthValue.ordinal())) {
                    if (nthValue != null && MathUtils.isApproxEqual(nthValue.getValue(), 0.0)) {
                        solveZeroValue(param);
                        return true;
                    }
                }
                if (known.contains(SequenceParameter.Ratio.ordinal()) && MathUtils.isApproxEqual(ratioValue, 0.0)
                    || known.contains(SequenceParameter.NthValue.ordinal()) && MathUtils.isApproxEqual(nthValue.getValue(), 0.0)
                    || known.contains(SequenceParameter.Ratio.ordinal()) && known.contains(SequenceParameter.NthValue.ordinal())
                        && (known.contains(SequenceParameter.NthIndex.ordinal()) && known.contains(SequenceParameter.MthIndex.ordinal())
                            || MathUtils.isApproxEqual(ratioValue, 1.0))) {
                    setSolvedFrom(param);
                    return true;
                }
                break;
            // Needs a₁ and q nonzero and not NaN.
            case GeneralFormula:
                if (known.contains(SequenceParameter.Ratio.ordinal()) && known.contains(SequenceParameter.InitialValue.ordinal())
                    && !MathUtils.isApproxEqual(initialValue.getValue(), 0.0) && !MathUtils.isApproxEqual(ratioValue, 0.0)
                    && !Variable.isNaN(initialValue) && !Variable.isNaN(ratio)) {
                    buildGeneralFormula();
                    return true;
                }
                break;
            default:
                break;
        }
        return false;
    }

    /**
     * Wyznacza indeks n (lub m) z a₁, wyrazu a_n (lub a_m) i ilorazu q przez logarytm.
     */
    public void solveIndexFromTerm(SequenceParameter target) {
        // k = log|a_k/a₁| / log|q| + 1; for example a₁ = 3, a_k = 48, q = 2 give 16, then 4, so k
        // = 5. Signs are removed from the quotient and from q before the logarithms, so only
        // magnitudes decide k. A non-integer result stores nothing.
        SequenceParameter valueParam = target == SequenceParameter.NthIndex
            ? SequenceParameter.NthValue : SequenceParameter.MthValue;
        Expression termValue = getCellValue(valueParam.ordinal());
        if (termValue != null && initialValue != null && ratio != null
            && !MathUtils.isApproxEqual(termValue.getValue(), 0.0)
            && !MathUtils.isApproxEqual(initialValue.getValue(), 0.0)
            && !MathUtils.isApproxEqual(initialValue.getValue(), termValue.getValue())
            && !MathUtils.isApproxEqual(ratio.getValue(), 0.0)
            && !MathUtils.isApproxEqual(ratio.getValue(), 1.0)
            && !MathUtils.isApproxEqual(ratio.getValue(), -1.0)) {
            int idx = target.ordinal();
            prepareCalculation(idx);
            ratio.getValue();
            RationalExpr result = null;
            getCalculationNode(idx).addNormalized(new Item(stepBuilder.initialValueFormulaBy(target.ordinal())));
            getCalculationNode(idx).addNormalized(new Item(stepBuilder.termFormulaBy(target.ordinal())));
            addFormulaInputs(idx, new int[]{
                SequenceParameter.InitialValue.ordinal(),
                valueParam.ordinal(),
                SequenceParameter.Ratio.ordinal()
            });
            getCalculationNode(idx).addNormalized(new Item(stepBuilder.logTermFormula(target.ordinal(), initialValue, termValue, ratio)));
            Expression2 quotientExpr = new Expression2(termValue.clone(), Expression2.Operator.Division);
            Expression quotient = quotientExpr;
            quotientExpr.addTerm(initialValue.clone());
            quotient.reset();
            if (quotient.getValue() < 0.0) {
                quotient = Expression2.product(quotient, new RationalExpr(-1L));
            }
            Expression absRatio = ratio;
            if (absRatio.getValue() < 0.0) {
                absRatio = Expression2.product(absRatio, new RationalExpr(-1L));
            }
            getCalculationNode(idx).addNormalized(new Item(stepBuilder.logTermFormulaShort(target.ordinal(), quotient, absRatio)));
            double exponent = Math.log10(quotient.getValue()) / Math.log10(absRatio.getValue());
            if (MathUtils.isIntegerValue(exponent)) {
                result = new RationalExpr(Math.round(exponent) + 1L);
            }
            if (result != null) {
                setCellValue(idx, result);
                getCalculationNode(idx).addNormalized(new Item(stepBuilder.resultFormula(idx, result)));
            }
            endUpdate(idx);
        }
    }

    /**
     * Próbuje zapisać wzór ogólny w prostszej postaci potęgi q; zwraca null, gdy się nie da.
     */
    private String[] buildSolutionText(Expression initial, Expression ratio) {
        // Looks for a shorter form of a₁·q^(n−1) written as a power of q, using the labels of q
        // and n (and of a₁ in one case) in a separate SolutionSteps. Null means no shorter form
        // was found. q ≈ 1 gives the constant a₁.
        double initialValue = initial.getValue();
        double ratioValue = ratio.getValue();
        String[] lines = null;
        if (MathUtils.isApproxEqual(ratioValue, 1.0)) {
            lines = initial.toStrings();
        } else {
            SolutionSteps cells;
            ExpressionFormatter2 formatter;
            Expression2 expr;
            // |a₁| = 1: a_n = ±q^(n−1), negated when a₁ = −1.
            if (MathUtils.isApproxEqual(Math.abs(initialValue), 1.0)) {
                cells = new SolutionSteps();
                cells.put(0, this.cells.labelFor(SequenceParameter.Ratio.ordinal()));
                cells.put(1, this.cells.labelFor(SequenceParameter.NthIndex.ordinal()));
                formatter = new ExpressionFormatter2(cells);
                expr = new Expression2(new Variable("n"), Expression2.Operator.Addition);
                expr.addTerm(new RationalExpr(-1L));
                expr.normalizeAll();
                lines = formatter.formatRatioSigned(ratio, expr, MathUtils.isApproxEqual(initialValue, -1.0));
            } else if (MathUtils.isApproxEqual(Math.abs(initialValue), Math.abs(ratioValue))) {
                cells = new SolutionSteps();
                cells.put(0, this.cells.labelFor(SequenceParameter.Ratio.ordinal()));
                cells.put(1, this.cells.labelFor(SequenceParameter.NthIndex.ordinal()));
                formatter = new ExpressionFormatter2(cells);
                lines = formatter.formatRatioSigned(ratio, new Variable("n"), !MathUtils.isApproxEqual(initialValue, ratioValue));
            } else {
                // inv = 1/a₁, used to detect a₁ = ±1/q, which is handled by the last else branch.
                double inv = 1.0 / initialValue;
                if (!MathUtils.isApproxEqual(Math.abs(inv), Math.abs(ratioValue))
                    && !MathUtils.isApproxEqual(Math.abs(initialValue), Math.abs(1.0 / ratioValue))) {
                    double quotient = initialValue / ratioValue;
                    if (!MathUtils.isApproxEqual(quotient, 0.0)
                        && MathUtils.isIntegerValue(quotient)
                        && Math.abs(ratioValue) > 1.0) {
                        // When a₁/q is a nonzero integer and |q| > 1, the loop divides by q while
                        // the quotient stays an integer, counting loops; the remaining value idx
                        // becomes the coefficient. Example a₁ = 12, q = 2: 6 (loops 1), 3 (loops
                        // 2), then 1.5 stops, giving 3·2^(n+1). a₁ = 8 ends at idx 1, giving
                        // 2^(n+2).
                        long loops = 1L;
                        double absIdx = Math.abs(quotient);
                        long idx = Math.round(absIdx);
                        boolean done = idx == 1L;
                        // dzieli przez q, dopóki wynik pozostaje całkowity i różny od 1
                        while (!done) {
                            absIdx = Math.abs(absIdx / ratioValue);
                            if (MathUtils.isIntegerValue(absIdx)) {
                                ++loops;
                                idx = Math.round(absIdx);
                                done = idx == 1L;
                            } else {
                                done = true;
                            }
                        }

                        cells = new SolutionSteps();
                        cells.put(0, this.cells.labelFor(SequenceParameter.Ratio.ordinal()));
                        cells.put(1, this.cells.labelFor(SequenceParameter.NthIndex.ordinal()));
                        cells.put(2, this.cells.labelFor(SequenceParameter.InitialValue.ordinal()));
                        formatter = new ExpressionFormatter2(cells);
                        expr = new Expression2(new Variable("n"), Expression2.Operator.Addition);
                        expr.addTerm(Expression2.multiplyTerms(new RationalExpr(-1L), new RationalExpr(loops)));
                        expr.normalizeAll();
                        // invert sets the sign. It applies to a negative a₁ with positive q. With
                        // negative q, the parity of loops decides whether the sign produced by q's
                        // powers already matches a₁.
                        boolean invert = initialValue < 0.0 && ratioValue > 0.0
                            || ratioValue < 0.0 && (initialValue < 0.0 && loops % 2L == 0L
                            || initialValue > 0.0 && loops % 2L == 1L);
                        if (idx == 1L) {
                            lines = formatter.formatRatioSigned(ratio, expr, invert);
                        } else {
                            lines = formatter.buildRatio(ratio, expr, false, new RationalExpr((long) (invert ? -1 : 1) * idx));
                        }
                    } else if ((!(initial instanceof RationalExpr)
                            && (!(initial instanceof Expression2) || ((Expression2) initial).termCount() != 1
                            || !(((Expression2) initial).getTerm(0) instanceof RationalExpr)))
                        || (!(ratio instanceof RationalExpr)
                            && (!(ratio instanceof Expression2) || ((Expression2) ratio).termCount() != 1
                            || !(((Expression2) ratio).getTerm(0) instanceof RationalExpr)))) {
                        // Reached when a₁ or q is not a plain rational, either directly or as a
                        // one-term Expression2 holding one; no shorter form is tried.
                        lines = null;
                    } else {
                        // a₁ is unwrapped to its rational, and only a numerator equal to q leads
                        // to a formula built from a₁'s fraction; any other numerator leaves lines
                        // null.
                        RationalExpr initialRe = (RationalExpr) (initial instanceof RationalExpr
                            ? initial : ((Expression2) initial).getTerm(0));
                        if (MathUtils.isApproxEqual(initialRe.getNumerator().doubleValue(), ratioValue)) {
                            cells = new SolutionSteps();
                            cells.put(0, this.cells.labelFor(SequenceParameter.Ratio.ordinal()));
                            cells.put(1, this.cells.labelFor(SequenceParameter.NthIndex.ordinal()));
                            formatter = new ExpressionFormatter2(cells);
                            expr = new Expression2(new Variable("n"), Expression2.Operator.Addition);
                            expr.addTerm(Expression2.multiplyTerms(new RationalExpr(-1L), new RationalExpr(initialRe.getFraction().clone())));
                            expr.normalizeAll();
                            lines = formatter.formatRatio(ratio, expr);
                        }
                    }
                } else {
                    // |a₁| = 1/|q|: a_n = ±q^(n−2), negated unless a₁ = 1/q; for example a₁ = 1/2
                    // and q = 2 give 2^(n−2).
                    cells = new SolutionSteps();
                    cells.put(0, this.cells.labelFor(SequenceParameter.Ratio.ordinal()));
                    cells.put(1, this.cells.labelFor(SequenceParameter.NthIndex.ordinal()));
                    formatter = new ExpressionFormatter2(cells);
                    expr = new Expression2(new Variable("n"), Expression2.Operator.Addition);
                    expr.addTerm(new RationalExpr(-2L));
                    expr.normalizeAll();
                    lines = formatter.formatRatioSigned(
                        ratio,
                        expr,
                        !MathUtils.isApproxEqual(inv, ratioValue) && !MathUtils.isApproxEqual(initialValue, 1.0 / ratioValue)
                    );
                }
            }
        }

        return lines;
    }

    /**
     * Only NthValue and MthValue carry two-solution flags; other parameters are ignored.
     */
    private void setAltFlag(SequenceParameter param, boolean value) {
        switch (param) {
            case NthValue:
                nthHasTwoSolutions = value;
                break;
            case MthValue:
                mthHasTwoSolutions = value;
                break;
            default:
                return;
        }
    }

    /**
     * Only NthValue and MthValue store alternate values; other parameters are ignored.
     */
    private void setAltValue(SequenceParameter param, Expression value) {
        switch (param) {
            case NthValue:
                nthValueAlt = value;
                break;
            case MthValue:
                mthValueAlt = value;
                break;
            default:
                return;
        }
    }

    /**
     * Wyznacza wyraz a_n (lub a_m) z a₁, ilorazu q i indeksu.
     */
    public void solveValueFromInitial(SequenceParameter target) {
        // a_k = a₁·q^(k−1); for example a₁ = 3, q = 2, k = 5 give 48. q ≈ 0 or a₁ ≈ 0 give 0 with
        // no other input. Otherwise q and a₁ are needed, together with k or with q ≈ 1 and no two
        // roots.
        double ratioValue = ratio == null ? Double.MAX_VALUE : ratio.getValue();
        double initialNumber = initialValue == null ? Double.MAX_VALUE : initialValue.getValue();
        SequenceParameter indexParam = target == SequenceParameter.NthValue
            ? SequenceParameter.NthIndex : SequenceParameter.MthIndex;
        Expression indexValue = getCellValue(indexParam.ordinal());
        if (MathUtils.isApproxEqual(ratioValue, 0.0)
            || MathUtils.isApproxEqual(initialNumber, 0.0)
            || ratio != null && initialValue != null && (indexValue != null
                || MathUtils.isApproxEqual(ratioValue, 1.0) && !hasTwoSolutions)) {
            int idx = target.ordinal();
            prepareCalculation(idx);
            setAltFlag(target, false);
            getCalculationNode(idx).addNormalized(new Item(stepBuilder.nthIndexFormulaFor(idx)));
            addFormulaInputs(idx, new int[]{
                SequenceParameter.InitialValue.ordinal(),
                SequenceParameter.Ratio.ordinal(),
                indexParam.ordinal()
            });
            long power = -1L;
            if (indexValue != null) {
                power = Math.round(Expression2.multiplyTerms(indexValue, new RationalExpr(-1L)).getValue());
            }
            Expression solution;
            if (!MathUtils.isApproxEqual(ratioValue, 0.0) && !MathUtils.isApproxEqual(initialValue.getValue(), 0.0)) {
                if (MathUtils.isApproxEqual(ratioValue, 1.0)) {
                    solution = initialValue.clone();
                    setAltFlag(target, hasTwoSolutions);
                } else {
                    Fraction powFrac = new Fraction(power);
                    double pow = Math.pow(ratio.getValue(), powFrac.doubleValue());
                    double overflowCheck = initialValue.getValue() * pow;
                    if (!Variable.isNaN(ratio)
                        && !Variable.isNaN(initialValue)
                        && !MathUtils.isOverflow(overflowCheck)
                        && !MathUtils.isApproxEqual(pow, 0.0)) {
                        solution = Expression2.product(initialValue, Expression2.scaleTerm(ratio, powFrac));
                        setAltFlag(target, hasTwoSolutions);
                    } else {
                        solution = new Variable("NaN");
                    }
                }
            } else {
                solution = new RationalExpr(0L);
            }
            // The alternate uses (−q)^(k−1). With an even power it equals the primary term and is
            // dropped after both branches are written; for example a₁ = 3, q = ±2, k = 3 gives 12
            // twice.
            if (hasAltValue(target)) {
                Fraction powFrac = new Fraction(power);
                setAltValue(target, Expression2.product(initialValue, Expression2.scaleTerm(ratioAlt, powFrac)));
            }
            setCellValue(idx, solution);
            if (!hasAltValue(target)) {
                getCalculationNode(idx).addNormalized(new Item(stepBuilder.termFormula(idx, initialValue, indexValue, ratio)));
                getCalculationNode(idx).addNormalized(new Item(stepBuilder.resultFormula(idx, solution)));
            } else {
                ArrayList<String> branch = new ArrayList<>();
                branch.add(Translator.translate("Dla "));
                String[] ratioLines = stepBuilder.describeTerm(SequenceParameter.Ratio.ordinal(), ratio, null, false);
                for (int i = 0; i <= ratioLines.length - 1; i++) {
                    branch.add(ratioLines[i]);
                }
                String[] ratioArray = new String[branch.size()];
                branch.toArray(ratioArray);
                getCalculationNode(idx).addNormalized(new Item(ratioArray));
                getCalculationNode(idx).addNormalized(new Item(stepBuilder.termFormula(idx, initialValue, indexValue, ratio)));
                getCalculationNode(idx).addNormalized(new Item(stepBuilder.resultFormula(idx, solution)));
                branch = new ArrayList<>();
                branch.add(Translator.translate("Dla "));
                String[] altLines = stepBuilder.describeTerm(SequenceParameter.Ratio.ordinal(), ratioAlt, null, false);
                for (int i = 0; i <= altLines.length - 1; i++) {
                    branch.add(altLines[i]);
                }
                ratioArray = new String[branch.size()];
                branch.toArray(ratioArray);
                getCalculationNode(idx).addNormalized(new Item(ratioArray));
                getCalculationNode(idx).addNormalized(new Item(stepBuilder.termFormula(idx, initialValue, indexValue, ratioAlt)));
                getCalculationNode(idx).addNormalized(new Item(stepBuilder.resultFormula(idx, getAltValue(target))));
                if (power % 2 == 0) {
                    setAltValue(target, (Expression) null);
                    setAltFlag(target, false);
                }
            }
            endUpdate(idx);
        }
    }

}
