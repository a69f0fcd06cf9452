/*
 * Builds the display rows of a quadratic function and of the facts about its roots, each row a
 * token list that ExpressionEditor turns into a FormattedRow. The rows read their cell symbols
 * from steps when they are built, so renames made by setCoefficientText and applyCell show in rows
 * built after them. Tokens that carry a slot are added with addTokenWithPolicy and a Parameter
 * ordinal. The public format methods pair those ordinals with the given values through build, and
 * their no-argument twins pass nulls to get the bare formula. Private helpers assemble shared
 * fragments such as x₁ + x₂ or (−b/a)².
 */
package app.circle;

import android.annotation.SuppressLint;

import app.core.Cell;
import app.core.ExpressionFormatter;
import app.core.FormattedRow;
import app.core.Relation;
import app.core.SolutionSteps;
import app.core.expr.Expression;
import app.core.expr.ExpressionEditor;
import app.core.expr.ExpressionTags;
import app.core.expr.RealSet;
import app.core.expr.TokenSpan.BracketPolicy;
import app.i18n.Translator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;

/**
 * Builds the display rows of a quadratic function f(x) = ax² + bx + c: its forms, the
 * discriminant, the roots, the vertex and Vieta's formulas. Symbols and labels are keyed by
 * Parameter ordinals. A row built with values shows them in place of the symbols; a null value
 * leaves its symbol.
 */
@SuppressLint("UseSparseArrays")
public class Formatter extends ExpressionFormatter {
    /**
     * Starts every f(...) row and the monotonicity sentences.
     */
    private String functionName = Translator.translate("f");
    /**
     * The default variable, fixed once built; variableAlias is the one that follows renames.
     */
    private final String variableName = Translator.translate("x");
    /**
     * Tokens shown for the variable in functionSymbol and in the interval sentences; it starts as
     * the single token x and setCoefficientText replaces it.
     */
    private String[] variableAlias = new String[]{variableName};

    /**
     * Keeps the given steps and labels; every row below reads its symbols from steps by Parameter
     * ordinal, as createDefaultSteps lays them out.
     */
    public Formatter(SolutionSteps cells, LinkedHashMap<Integer, String> labels) {
        this.steps = cells;
        this.labels = labels;
    }

    /**
     * One step per Parameter, keyed by its ordinal: the coefficients a, b, c are orange, the
     * vertex coordinates p, q violet, Δ and √Δ light blue, the argument, values and roots red, and
     * the vertex W light green.
     */
    public static SolutionSteps createDefaultSteps() {
        SolutionSteps steps = new SolutionSteps();
        String x = Translator.translate("x");
        steps.addStep(Parameter.CoefficientA.ordinal(), new String[]{Translator.translate("a")}, ColorPalette.orangeColor());
        steps.addStep(Parameter.CoefficientB.ordinal(), new String[]{Translator.translate("b")}, ColorPalette.orangeColor());
        steps.addStep(Parameter.CoefficientC.ordinal(), new String[]{Translator.translate("c")}, ColorPalette.orangeColor());
        steps.addStep(Parameter.CoefficientP.ordinal(), new String[]{Translator.translate("p")}, ColorPalette.violetColor());
        steps.addStep(Parameter.CoefficientQ.ordinal(), new String[]{Translator.translate("q")}, ColorPalette.violetColor());
        steps.addStep(Parameter.Discriminant.ordinal(), new String[]{"\u0394"}, ColorPalette.lightBlueColor());
        // √Δ is three tokens, the root tag, Δ and the end tag, so the root spans Δ.
        steps.addStep(Parameter.DiscriminantSquareRoot.ordinal(), new String[]{ExpressionTags.sqrtTag, "\u0394", ExpressionTags.sqrtEndTag}, ColorPalette.lightBlueColor());
        steps.addStep(Parameter.PointX.ordinal(), new String[]{x}, ColorPalette.redColor());
        steps.addStep(Parameter.PointY.ordinal(), new String[]{Translator.translate("y")}, ColorPalette.redColor());
        // PointYValue and FreeForm both show f(x); only their labels in createDefault tell them
        // apart.
        steps.addStep(Parameter.PointYValue.ordinal(), new String[]{Translator.translate("f(x)")}, ColorPalette.redColor());
        // Roots are x with a subscript digit; setCoefficientText rebuilds these three with the
        // current variable.
        steps.addStep(Parameter.Root0.ordinal(), new String[]{x, ExpressionTags.subTag, "0", ExpressionTags.subEndTag}, ColorPalette.redColor());
        steps.addStep(Parameter.Root1.ordinal(), new String[]{x, ExpressionTags.subTag, "1", ExpressionTags.subEndTag}, ColorPalette.redColor());
        steps.addStep(Parameter.Root2.ordinal(), new String[]{x, ExpressionTags.subTag, "2", ExpressionTags.subEndTag}, ColorPalette.redColor());
        steps.addStep(Parameter.VertexPoint.ordinal(), new String[]{Translator.translate("W")}, ColorPalette.lightGreenColor());
        steps.addStep(Parameter.FreeForm.ordinal(), new String[]{Translator.translate("f(x)")}, ColorPalette.redColor());
        return steps;
    }

    /**
     * Labels keyed by the same ordinals as createDefaultSteps; the coefficient labels share one
     * translated word, with the letter appended outside the translation.
     */
    public static LinkedHashMap<Integer, String> createDefault() {
        LinkedHashMap<Integer, String> labels = new LinkedHashMap<>();
        labels.put(Parameter.CoefficientA.ordinal(), Translator.translate("Współczynnik") + " a");
        labels.put(Parameter.CoefficientB.ordinal(), Translator.translate("Współczynnik") + " b");
        labels.put(Parameter.CoefficientC.ordinal(), Translator.translate("Współczynnik") + " c");
        labels.put(Parameter.CoefficientP.ordinal(), Translator.translate("Współrzędna x wierzchołka"));
        labels.put(Parameter.CoefficientQ.ordinal(), Translator.translate("Współrzędna y wierzchołka"));
        labels.put(Parameter.Discriminant.ordinal(), Translator.translate("Wyróżnik trójmianu kwadratowego"));
        labels.put(Parameter.DiscriminantSquareRoot.ordinal(), Translator.translate("Pierwiastek z wyróżnika"));
        labels.put(Parameter.PointX.ordinal(), Translator.translate("Argument"));
        labels.put(Parameter.PointY.ordinal(), Translator.translate("Wartość"));
        labels.put(Parameter.PointYValue.ordinal(), Translator.translate("Wartość funkcji w x"));
        labels.put(Parameter.Root0.ordinal(), Translator.translate("Miejsce zerowe"));
        // Root1 and Root2 add a digit to the Root0 label, mirroring their subscripts.
        labels.put(Parameter.Root1.ordinal(), Translator.translate("Miejsce zerowe") + " 1");
        labels.put(Parameter.Root2.ordinal(), Translator.translate("Miejsce zerowe") + " 2");
        labels.put(Parameter.VertexPoint.ordinal(), Translator.translate("Wierzchołek"));
        labels.put(Parameter.FreeForm.ordinal(), Translator.translate("Wzór funkcji"));
        return labels;
    }

    /**
     * Takes the function's variable from the cell, e.g. n for a quadratic in the number of terms;
     * the cell becomes the argument's symbol.
     */
    public void applyCell(Cell cell) {
        // The formatted texts become variableAlias and the root names, so f(n) and n₁, n₂ follow
        // the same variable as the argument cell.
        setCoefficientText(cell.getFormattedTexts());
        // Storing the cell under PointX changes every slot that shows the argument, such as the x
        // in generalFormula and in each (x − …) factor.
        steps.putCopy(Parameter.PointX.ordinal(), cell);
    }

    /**
     * Shows the function's variable as these texts, e.g. a for an equation in the slope a.
     */
    public void setCoefficientText(String[] texts) {
        // The array is kept as given, so a later change to the caller's array shows in
        // functionSymbol and in the interval sentences.
        variableAlias = texts;
        // The roots are named after it too: y₁ and y₂ for a quadratic in y.
        for (Parameter root : new Parameter[]{Parameter.Root0, Parameter.Root1, Parameter.Root2}) {
            ArrayList<String> name = new ArrayList<>();
            Collections.addAll(name, texts);
            // The digit is the root's ordinal minus Root0's, which gives 0, 1 and 2 when the three
            // are declared in that order; texts {y} give y, the sub tag, 1 and the end tag for
            // Root1.
            Collections.addAll(name, ExpressionTags.subTag, String.valueOf(root.ordinal() - Parameter.Root0.ordinal()), ExpressionTags.subEndTag);
            // Only the roots are renamed here; PointX keeps its symbol unless applyCell also
            // stores a cell there.
            steps.updateLines(root.ordinal(), name.toArray(new String[0]));
        }
    }

    /**
     * Texts of the cell that getCell returns for this id, a Parameter ordinal.
     */
    public String[] getCellTexts(int id) {
        return getCell(id).getTexts();
    }

    /**
     * Stays x after renames; variableAlias holds what the rows actually show.
     */
    public String variableName() {
        return variableName;
    }

    /**
     * Returns the field itself, the same array setCoefficientText stored.
     */
    public String[] variableAlias() {
        return variableAlias;
    }

    /**
     * f(x) with the current variable.
     */
    public String[] functionSymbol() {
        // Uses variableAlias directly rather than the PointX slot, so a value given for x never
        // appears here; after setCoefficientText with {y} this is f(y).
        ArrayList<String> tokens = new ArrayList<>();
        tokens.add(functionName);
        tokens.add("(");
        Collections.addAll(tokens, variableAlias);
        tokens.add(")");
        return tokens.toArray(new String[0]);
    }

    /**
     * f(value), e.g. f(5).
     */
    public FormattedRow getSymbol(Expression x) {
        // The literal ( and ) already enclose the slot, so it takes NotDisplay, as in
        // functionEditor and addFactor.
        ExpressionEditor editor = new ExpressionEditor(steps);
        editor.addToken(functionName);
        editor.addTokenWithPolicy("(", Parameter.PointX.ordinal(), BracketPolicy.NotDisplay);
        editor.addToken(")");
        // Only x can be replaced; with x null the row stays f(x) with the argument's symbol.
        return build(editor, ids(Parameter.PointX), x);
    }

    /**
     * Built with editor.build, so no slot takes a value. Each addTokenWithPolicy places its text
     * before the slot, giving f(x) = a*x² + b*x + c.
     */
    public FormattedRow generalFormula() {
        ExpressionEditor editor = functionEditor();
        editor.addTokenWithPolicy("", Parameter.CoefficientA.ordinal(), BracketPolicy.IfNotSimpleOrRoot);
        editor.addTokenWithPolicy("*", Parameter.PointX.ordinal(), BracketPolicy.IfNotSimpleOrRoot);
        editor.addExponent(2);
        editor.addTokenWithPolicy(" + ", Parameter.CoefficientB.ordinal(), BracketPolicy.IfNotSimpleOrRoot);
        editor.addTokenWithPolicy("*", Parameter.PointX.ordinal(), BracketPolicy.IfNotSimpleOrRoot);
        editor.addTokenWithPolicy(" + ", Parameter.CoefficientC.ordinal(), BracketPolicy.IfNotSimpleOrRoot);
        return editor.build();
    }

    /**
     * The bare canonical form: every value is null, so build passes no map.
     */
    public FormattedRow canonicalFormula() {
        return formatTerm(null, null, null, null);
    }

    /**
     * f(x) = a(x − p)² + q.
     */
    public FormattedRow formatTerm(Expression a, Expression p, Expression q, Expression x) {
        ExpressionEditor editor = functionEditor();
        editor.addTokenWithPolicy("", Parameter.CoefficientA.ordinal(), BracketPolicy.IfNotSimpleOrRoot);
        addFactor(editor, Parameter.CoefficientP);
        editor.addExponent(2);
        editor.addTokenWithPolicy(" + ", Parameter.CoefficientQ.ordinal(), BracketPolicy.IfNotSimpleOrRoot);
        // Example: formatTerm(2, 3, 5, null) fills a, p and q and leaves x as its symbol.
        return build(editor, ids(Parameter.CoefficientA, Parameter.CoefficientP, Parameter.CoefficientQ, Parameter.PointX), a, p, q, x);
    }

    public FormattedRow factoredFormula() {
        return format(null, null, null, null);
    }

    /**
     * f(x) = a(x − x₁)(x − x₂).
     */
    public FormattedRow format(Expression a, Expression x1, Expression x2, Expression x) {
        // The Root1 and Root2 slots show the roots' current names when no values are given.
        ExpressionEditor editor = functionEditor();
        editor.addTokenWithPolicy("", Parameter.CoefficientA.ordinal(), BracketPolicy.IfNotSimpleOrRoot);
        addFactor(editor, Parameter.Root1);
        addFactor(editor, Parameter.Root2);
        return build(editor, ids(Parameter.CoefficientA, Parameter.Root1, Parameter.Root2, Parameter.PointX), a, x1, x2, x);
    }

    /**
     * The bare form for a double root; it uses Root0, not Root1.
     */
    public FormattedRow factoredPrefix() {
        return describe(null, null, null);
    }

    /**
     * f(x) = a(x − x₀)², the form with one double root.
     */
    public FormattedRow describe(Expression a, Expression x0, Expression x) {
        ExpressionEditor editor = functionEditor();
        editor.addTokenWithPolicy("", Parameter.CoefficientA.ordinal(), BracketPolicy.IfNotSimpleOrRoot);
        addFactor(editor, Parameter.Root0);
        editor.addExponent(2);
        return build(editor, ids(Parameter.CoefficientA, Parameter.Root0, Parameter.PointX), a, x0, x);
    }

    public FormattedRow discriminantFormula() {
        return format(null, null, (Expression) null);
    }

    /**
     * Δ = b² − 4·a·c.
     */
    public FormattedRow format(Expression a, Expression b, Expression c) {
        ExpressionEditor editor = symbolEditor(Parameter.Discriminant);
        // b is squared, so it takes IfNotNaturalOrPI, the policy every squared coefficient in this
        // class uses, while plain factors take IfNotSimpleOrRoot.
        editor.addTokenWithPolicy(" = ", Parameter.CoefficientB.ordinal(), BracketPolicy.IfNotNaturalOrPI);
        editor.addExponent(2);
        editor.addToken(" - ");
        editor.addToken("4");
        editor.addTokenWithPolicy("*", Parameter.CoefficientA.ordinal(), BracketPolicy.IfNotSimpleOrRoot);
        editor.addTokenWithPolicy("*", Parameter.CoefficientC.ordinal(), BracketPolicy.IfNotSimpleOrRoot);
        // Example: a = 1, b = −5, c = 6 go into their slots of b² − 4·a·c, which stands for 25 −
        // 24 = 1.
        return build(editor, ids(Parameter.CoefficientA, Parameter.CoefficientB, Parameter.CoefficientC), a, b, c);
    }

    /**
     * The formula of p or x₀: −b / 2a.
     */
    public FormattedRow describe(int id) {
        // The casts pick format(int, Expression, Expression); with bare nulls format(int, String,
        // Relation) would match as well and the call would be ambiguous.
        return format(id, (Expression) null, (Expression) null);
    }

    public FormattedRow format(int id, Expression a, Expression b) {
        ExpressionEditor editor = new ExpressionEditor(steps);
        // The left side is the id's own symbol, so the same fraction serves p and x₀.
        editor.addTokens(steps.getLines(id));
        editor.addToken(" = ");
        editor.addToken(ExpressionTags.fractionTag);
        editor.addToken(ExpressionTags.counterTag);
        // The minus stands before b's slot. Example: a = 1, b = −5 stand for 5/2 = 2.5, the vertex
        // x of x² − 5x + 6.
        editor.addTokenWithPolicy("-", Parameter.CoefficientB.ordinal(), BracketPolicy.IfNotSimpleOrRoot);
        editor.addToken(ExpressionTags.counterEndTag);
        editor.addToken(ExpressionTags.denominatorTag);
        editor.addToken("2");
        editor.addTokenWithPolicy("*", Parameter.CoefficientA.ordinal(), BracketPolicy.IfNotSimpleOrRoot);
        editor.addToken(ExpressionTags.denominatorEndTag);
        editor.addToken(ExpressionTags.fractionEndTag);
        return build(editor, ids(Parameter.CoefficientA, Parameter.CoefficientB), a, b);
    }

    /**
     * The bare root formula; id chooses the sign in the numerator.
     */
    public FormattedRow describeRoot(int id) {
        return format(id, null, null, (Expression) null);
    }

    /**
     * x₁ = (−b + √Δ) / 2a for Root1, x₂ = (−b − √Δ) / 2a for any other root.
     */
    public FormattedRow format(int id, Expression a, Expression b, Expression squareRoot) {
        ExpressionEditor editor = new ExpressionEditor(steps);
        editor.addTokens(steps.getLines(id));
        editor.addToken(" = ");
        editor.addToken(ExpressionTags.fractionTag);
        editor.addToken(ExpressionTags.counterTag);
        editor.addTokenWithPolicy("-", Parameter.CoefficientB.ordinal(), BracketPolicy.IfNotSimpleOrRoot);
        // Only Root1 gets the plus; Root0 and Root2 both get the minus, which for a double root
        // with Δ = 0 still equals −b/2a. Example: a = 1, b = −5, √Δ = 1 give x₁ = 6/2 = 3 and x₂ =
        // 4/2 = 2.
        editor.addTokenWithPolicy(id == Parameter.Root1.ordinal() ? " + " : " - ", Parameter.DiscriminantSquareRoot.ordinal(), BracketPolicy.IfNotSimpleOrRoot);
        editor.addToken(ExpressionTags.counterEndTag);
        editor.addToken(ExpressionTags.denominatorTag);
        editor.addToken("2");
        editor.addTokenWithPolicy("*", Parameter.CoefficientA.ordinal(), BracketPolicy.IfNotSimpleOrRoot);
        editor.addToken(ExpressionTags.denominatorEndTag);
        editor.addToken(ExpressionTags.fractionEndTag);
        return build(editor, ids(Parameter.CoefficientA, Parameter.CoefficientB, Parameter.DiscriminantSquareRoot), a, b, squareRoot);
    }

    public FormattedRow vertexFormula() {
        return formatCoordinates(null, null);
    }

    /**
     * W = (p, q).
     */
    public FormattedRow formatCoordinates(Expression p, Expression q) {
        ExpressionEditor editor = symbolEditor(Parameter.VertexPoint);
        // The point's own parentheses and comma separate the coordinates, so both slots take
        // NotDisplay.
        editor.addTokenWithPolicy(" = (", Parameter.CoefficientP.ordinal(), BracketPolicy.NotDisplay);
        editor.addTokenWithPolicy(" ,  ", Parameter.CoefficientQ.ordinal(), BracketPolicy.NotDisplay);
        editor.addToken(")");
        return build(editor, ids(Parameter.CoefficientP, Parameter.CoefficientQ), p, q);
    }

    public FormattedRow vertexYFormula() {
        // The casts are needed: with two bare nulls format(String[], Expression) would match as
        // well and the call would be ambiguous.
        return format((Expression) null, (Expression) null);
    }

    /**
     * q = −Δ / 4a.
     */
    public FormattedRow format(Expression a, Expression discriminant) {
        ExpressionEditor editor = symbolEditor(Parameter.CoefficientQ);
        editor.addToken(" = ");
        editor.addToken(ExpressionTags.fractionTag);
        editor.addToken(ExpressionTags.counterTag);
        // Example: Δ = 1 and a = 1 fill −Δ / 4a, which stands for −1/4.
        editor.addTokenWithPolicy("-", Parameter.Discriminant.ordinal(), BracketPolicy.IfNotSimpleOrRoot);
        editor.addToken(ExpressionTags.counterEndTag);
        editor.addToken(ExpressionTags.denominatorTag);
        editor.addToken("4");
        editor.addTokenWithPolicy("*", Parameter.CoefficientA.ordinal(), BracketPolicy.IfNotSimpleOrRoot);
        editor.addToken(ExpressionTags.denominatorEndTag);
        editor.addToken(ExpressionTags.fractionEndTag);
        return build(editor, ids(Parameter.CoefficientA, Parameter.Discriminant), a, discriminant);
    }

    /**
     * f(0) = c.
     */
    public FormattedRow yInterceptFormula() {
        // The argument is the literal (0), not the PointX slot, and this method takes no value, so
        // the row always shows the symbol c.
        ExpressionEditor editor = new ExpressionEditor(steps);
        editor.addToken(functionName);
        editor.addToken("(0)");
        editor.addTokenWithPolicy(" = ", Parameter.CoefficientC.ordinal(), BracketPolicy.NotDisplay);
        return editor.build();
    }

    /**
     * The point (0, c) where the graph cuts the y axis.
     */
    public FormattedRow describe(Expression c) {
        ExpressionEditor editor = new ExpressionEditor(steps);
        // Example: describe(6) yields the point (0, 6).
        editor.addTokenWithPolicy("(0 ,  ", Parameter.CoefficientC.ordinal(), BracketPolicy.NotDisplay);
        editor.addToken(")");
        return build(editor, ids(Parameter.CoefficientC), c);
    }

    /**
     * x₁ + x₂ flattened to strings, reused as tokens inside larger rows such as reciprocalSumBase
     * and addSquaredSum.
     */
    public String[] sumRootsSymbol() {
        return rootsEditor(" + ").build().toStrings();
    }

    /**
     * x₁*x₂ as tokens, also used for the products in squareDiffFirst, addSumLessProduct and
     * addSquaredProduct.
     */
    public String[] productSymbol() {
        return rootsEditor("*").build().toStrings();
    }

    public FormattedRow sumOfRoots() {
        return formatRootSum(null, null);
    }

    /**
     * x₁ + x₂ = −b / a.
     */
    public FormattedRow formatRootSum(Expression a, Expression b) {
        // Example: a = 1, b = −5 go into −b / a, which stands for 5, the sum of the roots 2 and 3.
        ExpressionEditor editor = rootsEditor(" + ");
        editor.addToken(" = ");
        addQuotient(editor, true, Parameter.CoefficientB, Parameter.CoefficientA);
        return build(editor, ids(Parameter.CoefficientA, Parameter.CoefficientB), a, b);
    }

    public FormattedRow productOfRoots() {
        return formatRootProduct(null, null);
    }

    /**
     * x₁·x₂ = c / a.
     */
    public FormattedRow formatRootProduct(Expression a, Expression c) {
        // c / a has no sign, so addQuotient gets negative false; a = 1, c = 6 stand for 6 = 2·3.
        ExpressionEditor editor = rootsEditor("*");
        editor.addToken(" = ");
        addQuotient(editor, false, Parameter.CoefficientC, Parameter.CoefficientA);
        return build(editor, ids(Parameter.CoefficientA, Parameter.CoefficientC), a, c);
    }

    /**
     * 1/x₁ + 1/x₂.
     */
    public FormattedRow reciprocalSumSymbol() {
        ExpressionEditor editor = new ExpressionEditor(steps);
        // Unsquared reciprocals; reciprocalSquaresSymbol passes true for 1/x₁² + 1/x₂².
        addReciprocal(editor, Parameter.Root1, false);
        editor.addToken(" + ");
        addReciprocal(editor, Parameter.Root2, false);
        return editor.build();
    }

    /**
     * 1/x₁ + 1/x₂ = (x₁ + x₂) / (x₁·x₂).
     */
    public FormattedRow reciprocalSumBase() {
        ExpressionEditor editor = new ExpressionEditor(steps);
        // The symbol row is rebuilt and flattened to strings so its tokens can be appended here.
        editor.addTokens(reciprocalSumSymbol().toStrings());
        editor.addToken(" = ");
        editor.addToken(ExpressionTags.fractionTag);
        editor.addToken(ExpressionTags.counterTag);
        editor.addTokens(sumRootsSymbol());
        editor.addToken(ExpressionTags.counterEndTag);
        editor.addToken(ExpressionTags.denominatorTag);
        editor.addTokens(productSymbol());
        editor.addToken(ExpressionTags.denominatorEndTag);
        editor.addToken(ExpressionTags.fractionEndTag);
        return editor.build();
    }

    public FormattedRow format(boolean symbolic) {
        return format(symbolic, null, null, null);
    }

    /**
     * 1/x₁ + 1/x₂ = −b / c, the quotient of the sum and the product of the roots. symbolic keeps
     * the symbols whatever values are given.
     */
    public FormattedRow format(boolean symbolic, Expression a, Expression b, Expression c) {
        ExpressionEditor editor = new ExpressionEditor(steps);
        editor.addTokens(reciprocalSumSymbol().toStrings());
        editor.addToken(" = ");
        addQuotient(editor, true, Parameter.CoefficientB, Parameter.CoefficientC);
        // With symbolic true the values are ignored. Example: a = 1, b = −5, c = 6 give −b / c =
        // 5/6, which is 1/2 + 1/3 for the roots 2 and 3; a is listed with the slots though −b / c
        // has no a in it.
        return symbolic ? editor.build() : build(editor, ids(Parameter.CoefficientA, Parameter.CoefficientB, Parameter.CoefficientC), a, b, c);
    }

    /**
     * x₁² + x₂².
     */
    public FormattedRow sumSquaresSymbol() {
        ExpressionEditor editor = new ExpressionEditor(steps);
        // The first call passes an empty operator, so no sign leads the row.
        addRootPower(editor, "", Parameter.Root1);
        addRootPower(editor, " + ", Parameter.Root2);
        return editor.build();
    }

    /**
     * x₁² + x₂² = (x₁ + x₂)² − 2x₁x₂.
     */
    public FormattedRow sumOfSquaresA() {
        ExpressionEditor editor = new ExpressionEditor(steps);
        editor.addTokens(sumSquaresSymbol().toStrings());
        editor.addToken(" = ");
        // Factor 2 gives the sum of squares; squareDiffSecond reuses this helper with 4.
        addSumLessProduct(editor, "2");
        return editor.build();
    }

    /**
     * = (−b/a)² − 2·c/a.
     */
    public FormattedRow sumOfSquaresB() {
        // Shares quotientLessProduct with squareDiffThird, which passes 4.
        return quotientLessProduct("2");
    }

    public FormattedRow sumOfSquaresC() {
        return formatSumOfSquares(null, null, null);
    }

    /**
     * = (b² − 2ac) / a².
     */
    public FormattedRow formatSumOfSquares(Expression a, Expression b, Expression c) {
        // Example: a = 1, b = −5, c = 6 stand for (25 − 12) / 1 = 13, which is 2² + 3².
        return coefficientQuotient("2", Parameter.CoefficientA, a, b, c);
    }

    /**
     * 1/x₁² + 1/x₂².
     */
    public FormattedRow reciprocalSquaresSymbol() {
        ExpressionEditor editor = new ExpressionEditor(steps);
        addReciprocal(editor, Parameter.Root1, true);
        editor.addToken(" + ");
        addReciprocal(editor, Parameter.Root2, true);
        return editor.build();
    }

    /**
     * 1/x₁² + 1/x₂² = (x₁² + x₂²) / (x₁x₂)².
     */
    public FormattedRow reciprocalSquaresA() {
        ExpressionEditor editor = new ExpressionEditor(steps);
        editor.addTokens(reciprocalSquaresSymbol().toStrings());
        editor.addToken(" = ");
        editor.addToken(ExpressionTags.fractionTag);
        editor.addToken(ExpressionTags.counterTag);
        // The numerator is the x₁² + x₂² row flattened to tokens; the denominator squares x₁*x₂
        // through addSquaredProduct.
        editor.addTokens(sumSquaresSymbol().toStrings());
        editor.addToken(ExpressionTags.counterEndTag);
        editor.addToken(ExpressionTags.denominatorTag);
        addSquaredProduct(editor);
        editor.addToken(ExpressionTags.denominatorEndTag);
        editor.addToken(ExpressionTags.fractionEndTag);
        return editor.build();
    }

    /**
     * = ((x₁ + x₂)² − 2x₁x₂) / (x₁x₂)².
     */
    public FormattedRow reciprocalSquaresB() {
        ExpressionEditor editor = new ExpressionEditor(steps);
        // Begins with = and no left side, like sumOfSquaresB and squareDiffSecond.
        editor.addToken(" = ");
        editor.addToken(ExpressionTags.fractionTag);
        editor.addToken(ExpressionTags.counterTag);
        addSumLessProduct(editor, "2");
        editor.addToken(ExpressionTags.counterEndTag);
        editor.addToken(ExpressionTags.denominatorTag);
        addSquaredProduct(editor);
        editor.addToken(ExpressionTags.denominatorEndTag);
        editor.addToken(ExpressionTags.fractionEndTag);
        return editor.build();
    }

    public FormattedRow reciprocalSquaresC() {
        return formatReciprocalSquaresSum(null, null, null);
    }

    /**
     * = (b² − 2ac) / c².
     */
    public FormattedRow formatReciprocalSquaresSum(Expression a, Expression b, Expression c) {
        // With first = C the numerator is b² − 2·c·a and the denominator c²; a = 1, b = −5, c = 6
        // stand for 13/36, which is 1/4 + 1/9.
        return coefficientQuotient("2", Parameter.CoefficientC, a, b, c);
    }

    /**
     * (x₁ + x₂)².
     */
    public FormattedRow squareSumSymbol() {
        ExpressionEditor editor = new ExpressionEditor(steps);
        addSquaredSum(editor);
        return editor.build();
    }

    /**
     * (x₁ + x₂)² = (−b/a)².
     */
    public FormattedRow squareOfSumBase() {
        ExpressionEditor editor = new ExpressionEditor(steps);
        addSquaredSum(editor);
        editor.addToken(" = ");
        // (−b/a)² comes from addSquaredQuotient, shared with quotientLessProduct.
        addSquaredQuotient(editor);
        return editor.build();
    }

    /**
     * = b² / a².
     */
    public FormattedRow formatSquareOfSum(Expression a, Expression b) {
        // Begins with = and no left side. Example: a = 1, b = −5 stand for 25/1 = 25 = (2 + 3)².
        ExpressionEditor editor = new ExpressionEditor(steps);
        editor.addToken(" = ");
        editor.addToken(ExpressionTags.fractionTag);
        editor.addTokenWithPolicy(ExpressionTags.counterTag, Parameter.CoefficientB.ordinal(), BracketPolicy.IfNotNaturalOrPI);
        editor.addExponent(2);
        editor.addToken(ExpressionTags.counterEndTag);
        editor.addTokenWithPolicy(ExpressionTags.denominatorTag, Parameter.CoefficientA.ordinal(), BracketPolicy.IfNotNaturalOrPI);
        editor.addExponent(2);
        editor.addToken(ExpressionTags.denominatorEndTag);
        editor.addToken(ExpressionTags.fractionEndTag);
        return build(editor, ids(Parameter.CoefficientA, Parameter.CoefficientB), a, b);
    }

    /**
     * (x₁ − x₂)².
     */
    public FormattedRow squareDiffSymbol() {
        ExpressionEditor editor = new ExpressionEditor(steps);
        // The literal brackets make the square cover the whole difference x₁ − x₂.
        editor.addToken("(");
        editor.addTokens(rootsEditor(" - ").build().toStrings());
        editor.addToken(")");
        editor.addExponent(2);
        return editor.build();
    }

    /**
     * (x₁ − x₂)² = x₁² − 2x₁x₂ + x₂².
     */
    public FormattedRow squareDiffFirst() {
        ExpressionEditor editor = new ExpressionEditor(steps);
        editor.addTokens(squareDiffSymbol().toStrings());
        editor.addToken(" = ");
        addRootPower(editor, "", Parameter.Root1);
        // The 2 and its minus are one token, and productSymbol supplies x₁*x₂ after the *.
        editor.addToken(" - 2");
        editor.addToken("*");
        editor.addTokens(productSymbol());
        addRootPower(editor, " + ", Parameter.Root2);
        return editor.build();
    }

    /**
     * = (x₁ + x₂)² − 4x₁x₂.
     */
    public FormattedRow squareDiffSecond() {
        ExpressionEditor editor = new ExpressionEditor(steps);
        editor.addToken(" = ");
        // 4 replaces 2 because (x₁ − x₂)² = (x₁ + x₂)² − 4x₁x₂.
        addSumLessProduct(editor, "4");
        return editor.build();
    }

    /**
     * = (−b/a)² − 4·c/a.
     */
    public FormattedRow squareDiffThird() {
        return quotientLessProduct("4");
    }

    public FormattedRow squareDiffBase() {
        return formatSquareOfDifference(null, null, null);
    }

    /**
     * = (b² − 4ac) / a², that is Δ / a².
     */
    public FormattedRow formatSquareOfDifference(Expression a, Expression b, Expression c) {
        // Example: a = 1, b = −5, c = 6 stand for (25 − 24) / 1 = 1 = (3 − 2)².
        return coefficientQuotient("4", Parameter.CoefficientA, a, b, c);
    }

    /**
     * left equal to value, e.g. f(x) = x^2 - 5x + 6.
     */
    public String[] format(String[] left, Expression value) {
        return formatLines(left, value);
    }

    /**
     * The cell's symbol equal to value, e.g. Δ = 1.
     */
    public String[] format(int id, Expression value) {
        return formatStep(id, value);
    }

    public String[] format(int id, Expression value, String label, boolean appendApproximation) {
        return formatStepFlag(id, value, label, appendApproximation);
    }

    /**
     * The cell's symbol in a relation with a text, e.g. Δ &lt; 0.
     */
    public String[] format(int id, String text, Relation relation) {
        return formatRowText(id, text, relation);
    }

    public String[] format(int id, String[] tokens) {
        return formatRowLines(id, tokens);
    }

    /**
     * Where the function increases (increasing true) or decreases: "f rośnie dla x ∈ (p, ∞)".
     */
    public String[] format(boolean increasing, RealSet set) {
        // Only the function name, not f(x); the interval uses variableAlias, so after a rename to
        // y the set reads with y.
        ArrayList<String> tokens = new ArrayList<>();
        tokens.add(functionName);
        tokens.add(Translator.translate(increasing ? " rośnie dla " : " maleje dla "));
        Collections.addAll(tokens, set.toStringArray(variableAlias));
        return tokens.toArray(new String[0]);
    }

    /**
     * The solution of f(x) relation 0, e.g. f(x) &gt; 0 dla x ∈ (−∞, 2) ∪ (3, ∞).
     */
    public String[] format(Relation relation, RealSet set) {
        ArrayList<String> tokens = new ArrayList<>();
        Collections.addAll(tokens, functionSymbol());
        // operatorSymbol turns the relation into its sign before the 0.
        tokens.add(operatorSymbol(relation));
        tokens.add("0");
        tokens.add(Translator.translate(" dla "));
        Collections.addAll(tokens, set.toStringArray(variableAlias));
        return tokens.toArray(new String[0]);
    }

    /**
     * f(x) = , the argument in the PointX slot.
     */
    private ExpressionEditor functionEditor() {
        // PointX sits inside the literal brackets, so a value given for x yields f(5) = and a cell
        // stored by applyCell yields f(n) =.
        ExpressionEditor editor = new ExpressionEditor(steps);
        editor.addToken(functionName);
        editor.addTokenWithPolicy("(", Parameter.PointX.ordinal(), BracketPolicy.NotDisplay);
        editor.addToken(")");
        editor.addToken(" = ");
        return editor;
    }

    private ExpressionEditor symbolEditor(Parameter parameter) {
        ExpressionEditor editor = new ExpressionEditor(steps);
        // Starts from the parameter's current lines in steps, such as Δ, W or q, added as plain
        // tokens rather than a slot.
        editor.addTokens(steps.getLines(parameter.ordinal()));
        return editor;
    }

    /**
     * x₁ then operator then x₂.
     */
    private ExpressionEditor rootsEditor(String operator) {
        ExpressionEditor editor = new ExpressionEditor(steps);
        // Root names are read from steps at call time, so they follow setCoefficientText.
        editor.addTokens(steps.getLines(Parameter.Root1.ordinal()));
        editor.addToken(operator);
        editor.addTokens(steps.getLines(Parameter.Root2.ordinal()));
        return editor;
    }

    /**
     * (x − value).
     */
    private void addFactor(ExpressionEditor editor, Parameter value) {
        // x is a slot here too, so formatTerm, format and describe can put a value for x into
        // every factor.
        editor.addTokenWithPolicy("(", Parameter.PointX.ordinal(), BracketPolicy.NotDisplay);
        editor.addTokenWithPolicy(" - ", value.ordinal(), BracketPolicy.IfNotSimpleOrRoot);
        editor.addToken(")");
    }

    /**
     * counter / denominator, with the counter negated when negative is true.
     */
    private void addQuotient(ExpressionEditor editor, boolean negative, Parameter counter, Parameter denominator) {
        editor.addToken(ExpressionTags.fractionTag);
        editor.addToken(ExpressionTags.counterTag);
        // A negated counter uses IfNotSimpleOrRoot like the other slots after a sign; an unsigned
        // one has nothing before it and uses NotDisplay, as the denominator does.
        editor.addTokenWithPolicy(negative ? "-" : "", counter.ordinal(), negative ? BracketPolicy.IfNotSimpleOrRoot : BracketPolicy.NotDisplay);
        editor.addToken(ExpressionTags.counterEndTag);
        editor.addTokenWithPolicy(ExpressionTags.denominatorTag, denominator.ordinal(), BracketPolicy.NotDisplay);
        editor.addToken(ExpressionTags.denominatorEndTag);
        editor.addToken(ExpressionTags.fractionEndTag);
    }

    /**
     * = (b² − factor·first·c) / first², e.g. (b² − 4ac) / a².
     */
    private FormattedRow coefficientQuotient(String factor, Parameter first, Expression a, Expression b, Expression c) {
        ExpressionEditor editor = new ExpressionEditor(steps);
        editor.addToken(" = ");
        editor.addToken(ExpressionTags.fractionTag);
        editor.addTokenWithPolicy(ExpressionTags.counterTag, Parameter.CoefficientB.ordinal(), BracketPolicy.IfNotNaturalOrPI);
        editor.addExponent(2);
        editor.addToken(" - ");
        editor.addToken(factor);
        editor.addTokenWithPolicy("*", first.ordinal(), BracketPolicy.IfNotSimpleOrRoot);
        // The second factor is whichever of a and c is not first, so the product is a·c either way
        // and only the order and the denominator change.
        editor.addTokenWithPolicy("*", (first == Parameter.CoefficientA ? Parameter.CoefficientC : Parameter.CoefficientA).ordinal(), BracketPolicy.IfNotSimpleOrRoot);
        editor.addToken(ExpressionTags.counterEndTag);
        // The denominator squares first: a² for the sums over x₁ and x₂, c² for the reciprocal
        // sums.
        editor.addTokenWithPolicy(ExpressionTags.denominatorTag, first.ordinal(), BracketPolicy.IfNotNaturalOrPI);
        editor.addExponent(2);
        editor.addToken(ExpressionTags.denominatorEndTag);
        editor.addToken(ExpressionTags.fractionEndTag);
        // All three coefficients are slots whichever is first, so callers pass a, b and c in that
        // order.
        return build(editor, ids(Parameter.CoefficientA, Parameter.CoefficientB, Parameter.CoefficientC), a, b, c);
    }

    /**
     * (x₁ + x₂)² − factor·x₁x₂.
     */
    private void addSumLessProduct(ExpressionEditor editor, String factor) {
        addSquaredSum(editor);
        // The factor shares one token with its minus, e.g. " - 4".
        editor.addToken(" - " + factor);
        editor.addToken("*");
        editor.addTokens(productSymbol());
    }

    /**
     * = (−b/a)² − factor·c/a.
     */
    private FormattedRow quotientLessProduct(String factor) {
        // Called with factors 2 and 4 only in this class; the minus and factor share a token as in
        // addSumLessProduct.
        ExpressionEditor editor = new ExpressionEditor(steps);
        editor.addToken(" = ");
        addSquaredQuotient(editor);
        editor.addToken(" - " + factor);
        editor.addToken("*");
        addQuotient(editor, false, Parameter.CoefficientC, Parameter.CoefficientA);
        return editor.build();
    }

    private void addReciprocal(ExpressionEditor editor, Parameter root, boolean squared) {
        editor.addToken(ExpressionTags.fractionTag);
        editor.addToken(ExpressionTags.counterTag);
        editor.addToken("1");
        editor.addToken(ExpressionTags.counterEndTag);
        editor.addToken(ExpressionTags.denominatorTag);
        editor.addTokens(steps.getLines(root.ordinal()));
        // The exponent is added inside the denominator tags, giving 1/x₁² rather than (1/x₁)².
        if (squared)
            editor.addExponent(2);
        editor.addToken(ExpressionTags.denominatorEndTag);
        editor.addToken(ExpressionTags.fractionEndTag);
    }

    private void addRootPower(ExpressionEditor editor, String operator, Parameter root) {
        editor.addToken(operator);
        editor.addTokens(steps.getLines(root.ordinal()));
        editor.addExponent(2);
    }

    private void addSquaredSum(ExpressionEditor editor) {
        // The literal brackets make the exponent cover the whole sum, (x₁ + x₂)², not x₂ alone.
        editor.addToken("(");
        editor.addTokens(sumRootsSymbol());
        editor.addToken(")");
        editor.addExponent(2);
    }

    private void addSquaredProduct(ExpressionEditor editor) {
        // The same bracketing squares the whole product x₁*x₂.
        editor.addToken("(");
        editor.addTokens(productSymbol());
        editor.addToken(")");
        editor.addExponent(2);
    }

    /**
     * (−b/a)².
     */
    private void addSquaredQuotient(ExpressionEditor editor) {
        editor.addToken("(");
        // negative true gives −b/a, the sum of the roots, whose square starts the sums of squares.
        addQuotient(editor, true, Parameter.CoefficientB, Parameter.CoefficientA);
        editor.addToken(")");
        editor.addExponent(2);
    }

    /**
     * Returns the varargs array itself, giving build its slot list in the same order as the values
     * that follow.
     */
    private static Parameter[] ids(Parameter... parameters) {
        return parameters;
    }

    /**
     * Builds the row with each given value in the slot of the matching parameter; with no value
     * given the symbols stay.
     */
    private static FormattedRow build(ExpressionEditor editor, Parameter[] slots, Expression... values) {
        // Stays null when every value is null, so buildWithValues then gets no map and the row
        // keeps all symbols.
        HashMap<Integer, Expression> map = null;
        // Slots and values pair by position; values needs at least slots.length entries, which
        // every caller here meets with equal counts.
        for (int i = 0; i < slots.length; i++) {
            if (values[i] != null) {
                if (map == null)
                    map = new HashMap<>();
                // Keyed by ordinal, the same ids the editor slots use. Example: formatRootSum(1,
                // null) maps only CoefficientA to 1, so b stays a symbol.
                map.put(slots[i].ordinal(), values[i]);
            }
        }
        return editor.buildWithValues(map);
    }
}
