/*
 * Turns a system of two or three linear equations into display rows for solving it by
 * determinants: the equations, the 2×2 and 3×3 determinant matrices and their expansions, the
 * quotient for each unknown, and the conditions for no solution or infinitely many. Each row is
 * built token by token in an ExpressionEditor bound to the inherited steps, with value positions
 * addressed by SystemSlot ordinals. Passing null values builds no substitution map; non-null
 * values are placed into a slot-to-expression map that goes to build or buildSubstituted.
 * Determinant names are built lazily into a private cache from the variable names set at that
 * moment, so the name setters must be called before anything reads that cache.
 */
package app.circle;

import android.annotation.SuppressLint;

import app.core.ExpressionFormatter;
import app.core.FormattedRow;
import app.core.MeasureKind;
import app.core.Relation;
import app.core.SolutionSteps;
import app.core.expr.Expression;
import app.core.expr.Expression2;
import app.core.expr.ExpressionEditor;
import app.core.expr.ExpressionTags;
import app.core.expr.MathUtils;
import app.core.expr.RealSet;
import app.core.expr.TokenSpan;
import app.i18n.Translator;

import java.util.HashMap;
import java.util.LinkedHashMap;

/**
 * Builds the display rows for systems of linear equations solved with determinants
 * (equations, determinant matrices, results and conditions).
 */
@SuppressLint("UseSparseArrays")
public class EquationFormatter extends ExpressionFormatter {
    /**
     * Ordinals 0 to 3 key the cache of determinant names and choose the column a determinant swaps
     * for the constants. Main keeps all coefficient columns, while X, Y and Z replace that
     * unknown's column with the constants.
     */
    public enum Variable {
        Main, X, Y, Z
    }

    /**
     * Holds W at the Main ordinal and W subscripted with the x, y and z names at the X, Y and Z
     * ordinals. It is null until getCachedNames first calls initCache, and nothing rebuilds it
     * after that.
     */
    private SolutionSteps cache;

    /**
     * Token arrays for each unknown, wrapped in red by initNames unless replaced. They are spliced
     * as-is into equations, result names and determinant subscripts.
     */
    private String[] xNames;
    private String[] yNames;
    private String[] zNames;

    /**
     * Negated, this becomes the flag on the cache entry for the z determinant name.
     */
    private boolean threeVariables = false;

    /**
     * steps and labels are inherited fields. steps must be set before any ExpressionEditor is
     * created. initNames runs last so the default names exist before the cache can be built from
     * them.
     */
    public EquationFormatter(SolutionSteps solutionSteps, LinkedHashMap<Integer, String> slotLabels, boolean threeVar) {
        steps = solutionSteps;
        labels = slotLabels;
        threeVariables = threeVar;

        initNames();
    }

    /**
     * Registers the twelve input slots, one for each coefficient or constant of three equations.
     * Each slot is labelled a, b, c or d with the equation number as a subscript, coloured by
     * column, and tagged with a MeasureKind for its equation. The trailing flag is true exactly
     * when the system has two variables, and it is set on six slots: c₁, c₂ and all four slots of
     * the third equation.
     */
    public static SolutionSteps createTemplate(boolean hasThreeVariables) {
        SolutionSteps solutionSteps = new SolutionSteps();
        solutionSteps.add(SystemSlot.CoefficientX1.ordinal(), new String[]{Translator.translate("a\u2081")}, ColorPalette.orangeColor(), MeasureKind.First);
        solutionSteps.add(SystemSlot.CoefficientY1.ordinal(), new String[]{Translator.translate("b\u2081")}, ColorPalette.lightBlueColor(), MeasureKind.First);
        solutionSteps.add(SystemSlot.CoefficientZ1.ordinal(), new String[]{Translator.translate("c\u2081")}, ColorPalette.lightGreenColor(), MeasureKind.First, !hasThreeVariables);
        solutionSteps.add(SystemSlot.Constant1.ordinal(), new String[]{Translator.translate("d\u2081")}, ColorPalette.violetColor(), MeasureKind.First);

        solutionSteps.add(SystemSlot.CoefficientX2.ordinal(), new String[]{Translator.translate("a\u2082")}, ColorPalette.orangeColor(), MeasureKind.Second);
        solutionSteps.add(SystemSlot.CoefficientY2.ordinal(), new String[]{Translator.translate("b\u2082")}, ColorPalette.lightBlueColor(), MeasureKind.Second);
        solutionSteps.add(SystemSlot.CoefficientZ2.ordinal(), new String[]{Translator.translate("c\u2082")}, ColorPalette.lightGreenColor(), MeasureKind.Second, !hasThreeVariables);
        solutionSteps.add(SystemSlot.Constant2.ordinal(), new String[]{Translator.translate("d\u2082")}, ColorPalette.violetColor(), MeasureKind.Second);

        solutionSteps.add(SystemSlot.CoefficientX3.ordinal(), new String[]{Translator.translate("a\u2083")}, ColorPalette.orangeColor(), MeasureKind.Third, !hasThreeVariables);
        solutionSteps.add(SystemSlot.CoefficientY3.ordinal(), new String[]{Translator.translate("b\u2083")}, ColorPalette.lightBlueColor(), MeasureKind.Third, !hasThreeVariables);
        solutionSteps.add(SystemSlot.CoefficientZ3.ordinal(), new String[]{Translator.translate("c\u2083")}, ColorPalette.lightGreenColor(), MeasureKind.Third, !hasThreeVariables);
        solutionSteps.add(SystemSlot.Constant3.ordinal(), new String[]{Translator.translate("d\u2083")}, ColorPalette.violetColor(), MeasureKind.Third, !hasThreeVariables);

        return solutionSteps;
    }

    /**
     * Maps a ResultX, ResultY or ResultZ slot ordinal to the plain variable name; for example, the
     * y result slot gives yNames. Any other ordinal gives null.
     */
    private String[] getResultNames(int i) {
        if (i == SystemSlot.ResultX.ordinal())
            return getXNames();
        else if (i == SystemSlot.ResultY.ordinal())
            return getYNames();
        else if (i == SystemSlot.ResultZ.ordinal())
            return getZNames();

        return null;
    }

    /**
     * Each default name is a one-token array inside red colour tags. The setters below can replace
     * these arrays wholesale.
     */
    private void initNames() {
        xNames = ExpressionTags.wrapWithColor(ColorPalette.redColor(), new String[]{"x"});
        yNames = ExpressionTags.wrapWithColor(ColorPalette.redColor(), new String[]{"y"});
        zNames = ExpressionTags.wrapWithColor(ColorPalette.redColor(), new String[]{"z"});
    }

    public void setXNames(String[] names) {
        xNames = names;
    }

    public void setYNames(String[] names) {
        yNames = names;
    }

    /**
     * Passes null for all nine entries, so buildMatrix3 creates no substitution map and the
     * expansion shows only slots.
     */
    public FormattedRow expansionTemplate3(int i) {
        return formatExpansion3(i, null, null, null, null, null, null, null, null, null);
    }

    /**
     * Passes null for all four entries, so buildMatrix2 builds the expansion form with a null map.
     */
    public FormattedRow expansionTemplate2(int i) {
        return formatExpansion2(i, null, null, null, null);
    }

    public String[] getXNames() {
        return xNames;
    }

    public String[] getYNames() {
        return yNames;
    }

    public String[] getZNames() {
        return zNames;
    }

    /**
     * Unlike getResultNames, this returns the determinant name for the unknown. For example, the x
     * result slot gives W with an x subscript, which formatResultFormula uses as the numerator.
     * Other ordinals give null.
     */
    private String[] getVariableName(int i) {
        if (i == SystemSlot.ResultX.ordinal()) {
            return getCachedNames(Variable.X.ordinal());
        } else if (i == SystemSlot.ResultY.ordinal()) {
            return getCachedNames(Variable.Y.ordinal());
        } else if (i == SystemSlot.ResultZ.ordinal()) {
            return getCachedNames(Variable.Z.ordinal());
        }

        return null;
    }

    /**
     * left equal to value, e.g. 2x + y = 5.
     */
    public String[] formatEquation(String[] left, Expression value) {
        return formatLines(left, value);
    }

    /**
     * Delegates to the inherited relation formatter, passing every argument through unchanged.
     */
    public String[] formatRelation(String[] left, Expression value, String label, boolean appendApproximation, Relation relation) {
        return formatLinesFlagRelation(left, value, label, appendApproximation, relation);
    }

    /**
     * With all four values null, buildEquation skips the map and builds from slots alone.
     */
    public FormattedRow equationTemplate(int i, boolean displayEquals) {
        return buildEquation(i, displayEquals, null, null, null, null);
    }

    public FormattedRow matrixTemplate2(int i) {
        return formatMatrix2(i, null, null, null, null);
    }

    /**
     * Same lookup as getCachedNames; i is a Variable ordinal.
     */
    public String[] getDeterminantNames(int i) {
        return getCachedNames(i);
    }

    /**
     * The cache is built only on the first call. Names replaced through the setters afterwards do
     * not reach the determinant names.
     */
    public String[] getCachedNames(int i) {
        if (cache == null) {
            initCache();
        }

        return cache.getLines(i);
    }

    /**
     * Writes the quotient for one unknown, for example x = W_x over W for the x result slot. The
     * tag pairs must nest in this order: fraction opens, the counter pair holds the numerator, the
     * denominator pair follows, and fraction closes.
     */
    public FormattedRow formatResultFormula(int i) {
        ExpressionEditor op = new ExpressionEditor(steps);

        op.addTokens(getResultNames(i));
        op.addToken(" = ");
        op.addToken(ExpressionTags.fractionTag);
        {
            op.addToken(ExpressionTags.counterTag);
            op.addTokens(getVariableName(i));
            op.addToken(ExpressionTags.counterEndTag);
            op.addToken(ExpressionTags.denominatorTag);
            op.addTokens(getCachedNames(Variable.Main.ordinal()));
            op.addToken(ExpressionTags.denominatorEndTag);
        }
        op.addToken(ExpressionTags.fractionEndTag);

        return op.build(null);
    }

    /**
     * Lays out aᵢx + bᵢy, then + cᵢz only when displayEquals is true, then = dᵢ. Each slot token
     * uses the NotDisplay bracket policy.
     */
    public FormattedRow buildEquation(int equationIndex, boolean displayEquals, Expression a, Expression b, Expression c, Expression d) {
        ExpressionEditor op = new ExpressionEditor(steps);

        SystemSlot ax, by, cz, d1;
        // Indices 1 and 2 pick those equations. Every other value, including 0, falls through to
        // the third-equation slots.
        if (equationIndex == 1) {
            ax = SystemSlot.CoefficientX1;
            by = SystemSlot.CoefficientY1;
            cz = SystemSlot.CoefficientZ1;
            d1 = SystemSlot.Constant1;
        } else if (equationIndex == 2) {
            ax = SystemSlot.CoefficientX2;
            by = SystemSlot.CoefficientY2;
            cz = SystemSlot.CoefficientZ2;
            d1 = SystemSlot.Constant2;
        } else {
            ax = SystemSlot.CoefficientX3;
            by = SystemSlot.CoefficientY3;
            cz = SystemSlot.CoefficientZ3;
            d1 = SystemSlot.Constant3;
        }

        // The coefficient slot hangs on an empty token so nothing is printed before it, and the
        // variable name follows directly, as in 2x.
        op.addTokenWithPolicy("", ax.ordinal(), TokenSpan.BracketPolicy.NotDisplay);
        op.addTokens(getXNames());
        op.addTokenWithPolicy(" + ", by.ordinal(), TokenSpan.BracketPolicy.NotDisplay);
        op.addTokens(getYNames());

        if (displayEquals) {
            op.addTokenWithPolicy(" + ", cz.ordinal(), TokenSpan.BracketPolicy.NotDisplay);
            op.addTokens(getZNames());
        }

        op.addTokenWithPolicy(" = ", d1.ordinal(), TokenSpan.BracketPolicy.NotDisplay);

        HashMap<Integer, Expression> exprs = null;
        // A map is made only when some value is given. The c check repeats displayEquals, so c is
        // ignored whenever the z term is left out of the row.
        if (a != null || b != null || (c != null && displayEquals) || d != null) {
            exprs = new HashMap<>();
            if (a != null)
                exprs.put(ax.ordinal(), a);

            if (b != null)
                exprs.put(by.ordinal(), b);

            if ((c != null) && displayEquals)
                exprs.put(cz.ordinal(), c);

            if (d != null)
                exprs.put(d1.ordinal(), d);
        }

        return op.build(exprs);
    }

    /**
     * Expansion form of the 2×2 determinant; equationIndex is passed on as the Variable ordinal
     * that picks the columns.
     */
    public FormattedRow formatExpansion2(int equationIndex, Expression a, Expression b, Expression c, Expression d) {
        return buildMatrix2(equationIndex, a, b, c, d, true);
    }

    /**
     * The nine values are positional in row-major order; ex and ey are simply the fifth and sixth
     * entries.
     */
    public FormattedRow formatExpansion3(int equationIndex, Expression a, Expression b, Expression c, Expression d, Expression ex, Expression ey, Expression f, Expression g, Expression h) {
        return buildMatrix3(equationIndex, a, b, c, d, ex, ey, f, g, h, true);
    }

    /**
     * Produces W = 0, the intersection token, then in parentheses W_x ≠ 0 union W_y ≠ 0. When
     * usesThreeVariables is true, union W_z ≠ 0 is added inside the parentheses. The condition
     * holds when the main determinant is zero while at least one other is not.
     */
    public FormattedRow formatNoSolutionCondition(boolean usesThreeVariables) {
        ExpressionEditor op = new ExpressionEditor(steps);

        // Spacing lives inside the tokens themselves, as in "0 " and " ", so changing a token
        // changes the gaps between the pieces.
        op.addToken(Translator.translate("Dla "));
        op.addTokens(getCachedNames(Variable.Main.ordinal()));
        op.addToken("=");
        op.addToken("0 ");
        op.addToken(RealSet.intersection);
        op.addToken("(");
        op.addTokens(getCachedNames(Variable.X.ordinal()));
        op.addToken(ExpressionFormatter.operatorSymbol(Relation.NotEqual));
        op.addToken("0 ");
        op.addToken(RealSet.union);
        op.addToken(" ");
        op.addTokens(getCachedNames(Variable.Y.ordinal()));
        op.addToken(ExpressionFormatter.operatorSymbol(Relation.NotEqual));
        op.addToken("0 ");

        if (usesThreeVariables) {
            op.addToken(RealSet.union);
            op.addToken(" ");
            op.addTokens(getCachedNames(Variable.Z.ordinal()));
            op.addToken(ExpressionFormatter.operatorSymbol(Relation.NotEqual));
            op.addToken("0 ");
        }

        op.addToken(")");
        return op.build(null);
    }

    /**
     * Fills cache with the translated W at Main and W subscripted with the current x, y and z
     * names at X, Y and Z. Each subscripted name is built in its own ExpressionEditor over steps
     * and flattened to strings. Because the names are read here, a setter affects these names only
     * if it is called before the first cache access.
     */
    private void initCache() {
        cache = new SolutionSteps();

        String wName = Translator.translate("W");
        cache.setLines(Variable.Main.ordinal(), new String[]{wName});

        ExpressionEditor op = new ExpressionEditor(steps);
        op.addToken(wName);
        op.addToken(ExpressionTags.subTag);
        op.addTokens(getXNames());
        op.addToken(ExpressionTags.subEndTag);
        cache.addStep(Variable.X.ordinal(), op.build().toStrings(), ColorPalette.blueColor());

        op = new ExpressionEditor(steps);
        op.addToken(wName);
        op.addToken(ExpressionTags.subTag);
        op.addTokens(getYNames());
        op.addToken(ExpressionTags.subEndTag);
        cache.addStep(Variable.Y.ordinal(), op.build().toStrings(), ColorPalette.blueColor());

        op = new ExpressionEditor(steps);
        op.addToken(wName);
        op.addToken(ExpressionTags.subTag);
        // If no z names are set, the subscript falls back to the digit 3, so the third determinant
        // still gets a label.
        if (getZNames() != null)
            op.addTokens(getZNames());
        else
            op.addToken("3");
        op.addToken(ExpressionTags.subEndTag);
        // Only the Z entry goes in through add with a flag, which is true for two-variable
        // systems. X and Y use addStep.
        cache.add(Variable.Z.ordinal(), op.build().toStrings(), ColorPalette.blueColor(), MeasureKind.Undefined, !threeVariables);
    }

    public void setZNames(String[] names) {
        zNames = names;
    }

    /**
     * Passes null for all nine entries, so the 3×3 matrix form is built without a substitution
     * map.
     */
    public FormattedRow matrixTemplate3(int iteration) {
        return formatMatrix3(iteration, null, null, null, null, null, null, null, null, null);
    }

    /**
     * Two stacked equations with no horizontal line and no third row.
     */
    public FormattedRow formatTwoLines(String[] firstLineExpressions, String[] secondLineExpressions) {
        return formatTwoLinesForAddition(firstLineExpressions, secondLineExpressions, false);
    }

    /**
     * Three stacked equations, never wrapped in the horizontal-line block.
     */
    public FormattedRow formatThreeLines(String[] firstLineExpressions, String[] secondLineExpressions, String[] thirdLineExpressions) {
        return buildSystem(firstLineExpressions, secondLineExpressions, thirdLineExpressions, false);
    }

    /**
     * Shows one transformed equation as left = right. It may add " // " and an operation on a
     * factor: ":" for Division and "*" for any other operator. It borrows the first-equation slots
     * CoefficientX1, CoefficientY1 and CoefficientZ1 to hold left, right and factor.
     */
    public FormattedRow formatOperation(Expression a, Expression b, Expression c, Expression2.Operator op) {
        ExpressionEditor op2 = new ExpressionEditor(steps);

        SystemSlot xSlot = SystemSlot.CoefficientX1;
        SystemSlot ySlot = SystemSlot.CoefficientY1;
        SystemSlot factorSlot = SystemSlot.CoefficientZ1;

        op2.addTokenWithPolicy("", xSlot.ordinal(), TokenSpan.BracketPolicy.NotDisplay);
        op2.addTokenWithPolicy(" = ", ySlot.ordinal(), TokenSpan.BracketPolicy.NotDisplay);

        // A factor approximately equal to 1 is not shown. For example, c = 1 gives just a = b,
        // while c = 3 with Division gives a = b // :3. The factor is still put into the map below
        // even when hidden.
        boolean singleConst = (c != null) && MathUtils.isApproxEqual(c.getValue(), 1);

        if (c != null && !singleConst) {
            op2.addToken(" ");
            op2.addToken("//");
            // The factor slot uses the IfNotSimpleOrRoot bracket policy, while the left and right
            // slots use NotDisplay.
            op2.addTokenWithPolicy((op == Expression2.Operator.Division) ? ":" : "*", factorSlot.ordinal(), TokenSpan.BracketPolicy.IfNotSimpleOrRoot);
        }

        HashMap<Integer, Expression> equations = null;
        if (a != null || b != null || c != null) {
            equations = new HashMap<>();
            if (a != null)
                equations.put(xSlot.ordinal(), a);

            if (b != null)
                equations.put(ySlot.ordinal(), b);

            if (c != null)
                equations.put(factorSlot.ordinal(), c);
        }

        return op2.build(equations);
    }

    /**
     * Matrix form of the 2×2 determinant for the Variable ordinal variableIndex; the values are in
     * row-major order.
     */
    public FormattedRow formatMatrix2(int variableIndex, Expression a, Expression b, Expression c, Expression d) {
        return buildMatrix2(variableIndex, a, b, c, d, false);
    }

    /**
     * Works like formatResultFormula, but places the given numerator a and denominator b into the
     * fraction. Both must be non-null, because toStrings is called on them.
     */
    public FormattedRow formatResultQuotient(int variableIndex, Expression a, Expression b) {
        ExpressionEditor op = new ExpressionEditor(steps);

        op.addTokens(getResultNames(variableIndex));
        op.addToken(" = ");
        op.addToken(ExpressionTags.fractionTag);
        {
            op.addToken(ExpressionTags.counterTag);
            op.addTokens(a.toStrings());
            op.addToken(ExpressionTags.counterEndTag);
            op.addToken(ExpressionTags.denominatorTag);
            op.addTokens(b.toStrings());
            op.addToken(ExpressionTags.denominatorEndTag);
        }
        op.addToken(ExpressionTags.fractionEndTag);

        return op.build(null);
    }

    /**
     * Matrix form of the 3×3 determinant for Variable ordinal i, with the nine values in row-major
     * order.
     */
    public FormattedRow formatMatrix3(int i, Expression a, Expression b, Expression c, Expression d, Expression e, Expression f, Expression g, Expression h, Expression k) {
        return buildMatrix3(i, a, b, c, d, e, f, g, h, k, false);
    }

    /**
     * Builds either W = [[a, d], [c, e]] or, with displayEquals, the expansion W = a*e - c*d,
     * using slot names from the code. Main uses the x and y coefficient columns. X puts the
     * constants in the x column, and Y puts them in the y column. Any other iteration leaves the
     * slots null, so the first ordinal call throws a NullPointerException.
     */
    private FormattedRow buildMatrix2(int iteration, Expression a, Expression b, Expression c, Expression d, boolean displayEquals) {
        ExpressionEditor op = new ExpressionEditor(steps);

        // aIndex and cIndex form the left column (rows 1 and 2); dIndex and eIndex form the right
        // column.
        SystemSlot aIndex = null, cIndex = null, dIndex = null, eIndex = null;
        if (iteration == Variable.Main.ordinal()) {
            aIndex = SystemSlot.CoefficientX1;
            cIndex = SystemSlot.CoefficientX2;
            dIndex = SystemSlot.CoefficientY1;
            eIndex = SystemSlot.CoefficientY2;
        } else if (iteration == Variable.X.ordinal()) {
            aIndex = SystemSlot.Constant1;
            cIndex = SystemSlot.Constant2;
            dIndex = SystemSlot.CoefficientY1;
            eIndex = SystemSlot.CoefficientY2;
        } else if (iteration == Variable.Y.ordinal()) {
            aIndex = SystemSlot.CoefficientX1;
            cIndex = SystemSlot.CoefficientX2;
            dIndex = SystemSlot.Constant1;
            eIndex = SystemSlot.Constant2;
        }

        // The determinant name comes first in both forms, looked up by the same iteration ordinal
        // that chose the columns.
        op.addTokens(getCachedNames(iteration));

        if (!displayEquals) {
            op.addToken(" = ");
            op.addToken("<matrix>");
            {
                op.addToken("<row>");
                op.addTokenWithPolicy("<col>", aIndex.ordinal(), TokenSpan.BracketPolicy.NotDisplay);
                op.addToken("<\\col>");
                op.addTokenWithPolicy("<col>", dIndex.ordinal(), TokenSpan.BracketPolicy.NotDisplay);
                op.addToken("<\\col>");
                op.addToken("<\\row>");
                op.addToken("<row>");
                op.addTokenWithPolicy("<col>", cIndex.ordinal(), TokenSpan.BracketPolicy.NotDisplay);
                op.addToken("<\\col>");
                op.addTokenWithPolicy("<col>", eIndex.ordinal(), TokenSpan.BracketPolicy.NotDisplay);
                op.addToken("<\\col>");
                op.addToken("<\\row>");
            }
            op.addToken("<\\matrix>");
        } else {
            op.addTokenWithPolicy(" = ", aIndex.ordinal(), TokenSpan.BracketPolicy.NotDisplay);

            // Cross product of the diagonals. For example, the values 2, 3, 1, 4 for rows (2 3)
            // and (1 4) display as 2*4 - 1*3, whose value is 5.
            op.addTokenWithPolicy("*", eIndex.ordinal(), TokenSpan.BracketPolicy.IfNotSimpleOrRoot);
            op.addTokenWithPolicy(" - ", cIndex.ordinal(), TokenSpan.BracketPolicy.IfNotSimpleOrRoot);
            op.addTokenWithPolicy("*", dIndex.ordinal(), TokenSpan.BracketPolicy.IfNotSimpleOrRoot);
        }

        HashMap<Integer, Expression> exprs = null;
        // The parameters are in row-major order: a and b fill row 1, and c and d fill row 2. So b
        // goes to dIndex and c goes to cIndex. With all four null, the map stays null.
        if (a == null && b == null && c == null && d == null) ;
        else {
            exprs = new HashMap<>();
            if (a != null)
                exprs.put(aIndex.ordinal(), a);

            if (b != null)
                exprs.put(dIndex.ordinal(), b);

            if (c != null)
                exprs.put(cIndex.ordinal(), c);

            if (d != null)
                exprs.put(eIndex.ordinal(), d);
        }

        return op.buildSubstituted(exprs, false);
    }

    /**
     * With appendHorizontalLine, the two equations are wrapped in an hline block whose phrase is
     * "+". The third row is always absent.
     */
    public FormattedRow formatTwoLinesForAddition(String[] firstLineExpressions, String[] secondLineExpressions, boolean appendHorizontalLine) {
        return buildSystem(firstLineExpressions, secondLineExpressions, null, appendHorizontalLine);
    }

    /**
     * Produces W = 0 ∩ W_x = 0 ∩ W_y = 0, adding ∩ W_z = 0 when displayEquals is true, so every
     * determinant is zero. Each part is joined by the intersection token, so no parentheses are
     * used.
     */
    public FormattedRow formatInfiniteCondition(boolean displayEquals) {
        ExpressionEditor op = new ExpressionEditor(steps);

        op.addToken(Translator.translate("Dla "));
        op.addTokens(getCachedNames(Variable.Main.ordinal()));
        op.addToken("=");
        op.addToken("0 ");
        op.addToken(RealSet.intersection);
        op.addToken(" ");
        op.addTokens(getCachedNames(Variable.X.ordinal()));
        op.addToken("=");
        op.addToken("0 ");
        op.addToken(RealSet.intersection);
        op.addToken(" ");
        op.addTokens(getCachedNames(Variable.Y.ordinal()));
        op.addToken("=");
        op.addToken("0 ");

        if (displayEquals) {
            op.addToken(RealSet.intersection);
            op.addToken(" ");
            op.addTokens(getCachedNames(Variable.Z.ordinal()));
            op.addToken("=");
            op.addToken("0 ");
        }

        return op.build(null);
    }

    /**
     * Stacks two or three token lists as rows of a one-column equations block; a null third list
     * gives two rows. The hline opening and its phrase come before the block and the closing tag
     * comes after it, so the tags nest around the equations.
     */
    public FormattedRow buildSystem(String[] firstLineExpressions, String[] secondLineExpressions, String[] thirdLineExpressions, boolean appendHorizontalLine) {
        ExpressionEditor op = new ExpressionEditor(steps);

        if (appendHorizontalLine) {
            op.addToken("<hline>");
            op.addToken("<hlinephrase>");
            op.addToken("+");
            op.addToken("<\\hlinephrase>");
        }

        op.addToken("<equations>");
        {
            op.addToken("<row>");
            {
                op.addToken("<col>");
                op.addTokens(firstLineExpressions);
                op.addToken("<\\col>");
            }
            op.addToken("<\\row>");

            op.addToken("<row>");
            {
                op.addToken("<col>");
                op.addTokens(secondLineExpressions);
                op.addToken("<\\col>");
            }
            op.addToken("<\\row>");

            // Only the third row is optional; a null first or second list is passed to addTokens
            // as it is.
            if (thirdLineExpressions != null) {
                op.addToken("<row>");
                {
                    op.addToken("<col>");
                    op.addTokens(thirdLineExpressions);
                    op.addToken("<\\col>");
                }
                op.addToken("<\\row>");
            }
        }
        op.addToken("<\\equations>");

        if (appendHorizontalLine)
            op.addToken("<\\hline>");

        return op.build(null);
    }

    /**
     * Three-by-three version of buildMatrix2. Using the slot variable names, the matrix rows are
     * (a, f, i), (c, g, b) and (d, e, k). Main keeps the coefficients, and X, Y and Z put the
     * constants in that unknown's column. Any other iteration leaves every slot null and fails on
     * the first ordinal call.
     */
    private FormattedRow buildMatrix3(int iteration, Expression a, Expression b, Expression c, Expression d, Expression e, Expression f, Expression g, Expression h, Expression k, boolean displayEquals) {
        ExpressionEditor op = new ExpressionEditor(steps);

        SystemSlot aIndex = null, cIndex = null, dIndex = null, fIndex = null, gIndex = null, eIndex = null, iIndex = null, bIndex = null, kIndex = null;
        if (iteration == Variable.Main.ordinal()) {
            aIndex = SystemSlot.CoefficientX1;
            cIndex = SystemSlot.CoefficientX2;
            dIndex = SystemSlot.CoefficientX3;
            fIndex = SystemSlot.CoefficientY1;
            gIndex = SystemSlot.CoefficientY2;
            eIndex = SystemSlot.CoefficientY3;
            iIndex = SystemSlot.CoefficientZ1;
            bIndex = SystemSlot.CoefficientZ2;
            kIndex = SystemSlot.CoefficientZ3;
        } else if (iteration == Variable.X.ordinal()) {
            aIndex = SystemSlot.Constant1;
            cIndex = SystemSlot.Constant2;
            dIndex = SystemSlot.Constant3;
            fIndex = SystemSlot.CoefficientY1;
            gIndex = SystemSlot.CoefficientY2;
            eIndex = SystemSlot.CoefficientY3;
            iIndex = SystemSlot.CoefficientZ1;
            bIndex = SystemSlot.CoefficientZ2;
            kIndex = SystemSlot.CoefficientZ3;
        } else if (iteration == Variable.Y.ordinal()) {
            aIndex = SystemSlot.CoefficientX1;
            cIndex = SystemSlot.CoefficientX2;
            dIndex = SystemSlot.CoefficientX3;
            fIndex = SystemSlot.Constant1;
            gIndex = SystemSlot.Constant2;
            eIndex = SystemSlot.Constant3;
            iIndex = SystemSlot.CoefficientZ1;
            bIndex = SystemSlot.CoefficientZ2;
            kIndex = SystemSlot.CoefficientZ3;
        } else if (iteration == Variable.Z.ordinal()) {
            aIndex = SystemSlot.CoefficientX1;
            cIndex = SystemSlot.CoefficientX2;
            dIndex = SystemSlot.CoefficientX3;
            fIndex = SystemSlot.CoefficientY1;
            gIndex = SystemSlot.CoefficientY2;
            eIndex = SystemSlot.CoefficientY3;
            iIndex = SystemSlot.Constant1;
            bIndex = SystemSlot.Constant2;
            kIndex = SystemSlot.Constant3;
        }

        // Both branches start with the determinant name and " = "; only the body after it differs.
        if (!displayEquals) {
            op.addTokens(getCachedNames(iteration));
            op.addToken(" = ");
            op.addToken("<matrix>");
            {
                op.addToken("<row>");
                op.addTokenWithPolicy("<col>", aIndex.ordinal(), TokenSpan.BracketPolicy.NotDisplay);
                op.addToken("<\\col>");
                op.addTokenWithPolicy("<col>", fIndex.ordinal(), TokenSpan.BracketPolicy.NotDisplay);
                op.addToken("<\\col>");
                op.addTokenWithPolicy("<col>", iIndex.ordinal(), TokenSpan.BracketPolicy.NotDisplay);
                op.addToken("<\\col>");
                op.addToken("<\\row>");

                op.addToken("<row>");
                op.addTokenWithPolicy("<col>", cIndex.ordinal(), TokenSpan.BracketPolicy.NotDisplay);
                op.addToken("<\\col>");
                op.addTokenWithPolicy("<col>", gIndex.ordinal(), TokenSpan.BracketPolicy.NotDisplay);
                op.addToken("<\\col>");
                op.addTokenWithPolicy("<col>", bIndex.ordinal(), TokenSpan.BracketPolicy.NotDisplay);
                op.addToken("<\\col>");
                op.addToken("<\\row>");

                op.addToken("<row>");
                op.addTokenWithPolicy("<col>", dIndex.ordinal(), TokenSpan.BracketPolicy.NotDisplay);
                op.addToken("<\\col>");
                op.addTokenWithPolicy("<col>", eIndex.ordinal(), TokenSpan.BracketPolicy.NotDisplay);
                op.addToken("<\\col>");
                op.addTokenWithPolicy("<col>", kIndex.ordinal(), TokenSpan.BracketPolicy.NotDisplay);
                op.addToken("<\\col>");
                op.addToken("<\\row>");
            }
            op.addToken("<\\matrix>");
        } else {
            op.addTokens(getCachedNames(iteration));
            op.addToken(" = ");
            // The expansion uses Sarrus's rule over two rows: the three positive diagonal products
            // on the first row and the three negative ones on the second. For example, the
            // identity matrix shows 1*1*1 + 0*0*0 + 0*0*0 and then - 0*1*0 - 0*0*1 - 1*0*0.
            op.addToken("<lines>");
            {
                op.addToken("<row>");
                {
                    // The opening col tag carries the first factor's slot, so the first row starts
                    // with a·g·k and no leading operator.
                    op.addTokenWithPolicy("<col>", aIndex.ordinal(), TokenSpan.BracketPolicy.NotDisplay);

                    op.addTokenWithPolicy("*", gIndex.ordinal(), TokenSpan.BracketPolicy.IfNotSimpleOrRoot);
                    op.addTokenWithPolicy("*", kIndex.ordinal(), TokenSpan.BracketPolicy.IfNotSimpleOrRoot);

                    op.addTokenWithPolicy(" + ", fIndex.ordinal(), TokenSpan.BracketPolicy.IfNotSimpleOrRoot);
                    op.addTokenWithPolicy("*", bIndex.ordinal(), TokenSpan.BracketPolicy.IfNotSimpleOrRoot);
                    op.addTokenWithPolicy("*", dIndex.ordinal(), TokenSpan.BracketPolicy.IfNotSimpleOrRoot);

                    op.addTokenWithPolicy(" + ", iIndex.ordinal(), TokenSpan.BracketPolicy.IfNotSimpleOrRoot);
                    op.addTokenWithPolicy("*", cIndex.ordinal(), TokenSpan.BracketPolicy.IfNotSimpleOrRoot);
                    op.addTokenWithPolicy("*", eIndex.ordinal(), TokenSpan.BracketPolicy.IfNotSimpleOrRoot);
                }
                op.addToken("<\\col>");
                op.addToken("<\\row>");

                op.addToken("<row>");
                {
                    // The second column opens empty, and each negative term brings its own " - ",
                    // so this row starts with a minus sign.
                    op.addToken("<col>");
                    op.addTokenWithPolicy(" - ", dIndex.ordinal(), TokenSpan.BracketPolicy.IfNotSimpleOrRoot);
                    op.addTokenWithPolicy("*", gIndex.ordinal(), TokenSpan.BracketPolicy.IfNotSimpleOrRoot);
                    op.addTokenWithPolicy("*", iIndex.ordinal(), TokenSpan.BracketPolicy.IfNotSimpleOrRoot);

                    op.addTokenWithPolicy(" - ", eIndex.ordinal(), TokenSpan.BracketPolicy.IfNotSimpleOrRoot);
                    op.addTokenWithPolicy("*", bIndex.ordinal(), TokenSpan.BracketPolicy.IfNotSimpleOrRoot);
                    op.addTokenWithPolicy("*", aIndex.ordinal(), TokenSpan.BracketPolicy.IfNotSimpleOrRoot);

                    op.addTokenWithPolicy(" - ", kIndex.ordinal(), TokenSpan.BracketPolicy.IfNotSimpleOrRoot);
                    op.addTokenWithPolicy("*", cIndex.ordinal(), TokenSpan.BracketPolicy.IfNotSimpleOrRoot);
                    op.addTokenWithPolicy("*", fIndex.ordinal(), TokenSpan.BracketPolicy.IfNotSimpleOrRoot);
                    op.addToken("<\\col>");
                }
                op.addToken("<\\row>");
            }
            op.addToken("<\\lines>");
        }

        // The parameters a through k are the nine entries in row-major order. So b goes to fIndex
        // (row 1, column 2), d to cIndex (row 2, column 1), and so on through k at row 3, column
        // 3. With every value null, the map stays null.
        HashMap<Integer, Expression> exprs = null;
        if (a != null || b != null || c != null || d != null || e != null || f != null || g != null || h != null || k != null) {
            exprs = new HashMap<Integer, Expression>();
            if (a != null)
                exprs.put(aIndex.ordinal(), a);

            if (b != null)
                exprs.put(fIndex.ordinal(), b);

            if (c != null)
                exprs.put(iIndex.ordinal(), c);

            if (d != null)
                exprs.put(cIndex.ordinal(), d);

            if (e != null)
                exprs.put(gIndex.ordinal(), e);

            if (f != null)
                exprs.put(bIndex.ordinal(), f);

            if (g != null)
                exprs.put(dIndex.ordinal(), g);

            if (h != null)
                exprs.put(eIndex.ordinal(), h);

            if (k != null)
                exprs.put(kIndex.ordinal(), k);
        }

        return op.buildSubstituted(exprs, false);
    }
}
