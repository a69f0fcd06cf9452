/*
 * Builds formatted formula rows for the steps of linear-function and line problems:
 * slope-intercept and general line equations, the root, the intercept point, the two-point line,
 * perpendicular lines, point and midpoint coordinates, distances, and monotonicity or sign ranges.
 * The static factories createLabels and createInputSpecs produce a label map and a SolutionSteps
 * symbol table, both keyed by AnalyticQuantity ordinals, and the constructor stores these in
 * inherited fields. Each formula method creates a new ExpressionEditor over that shared steps
 * table. It appends literal tokens and quantity slots, then passes buildWithValues a map from
 * ordinal to the Expression to show in that slot. The default... methods call the full builders
 * with every argument null, which gives the symbolic form of each formula.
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
import java.util.HashMap;
import java.util.LinkedHashMap;

/**
 * The class passes HashMap<Integer, Expression> maps keyed by ordinals to the editor. This
 * annotation silences Android lint's advice to use SparseArray instead.
 */
@SuppressLint("UseSparseArrays")
public class LinearProblem extends ExpressionFormatter {
    /** The line quantities ConicFigure reads through this class. */
    public static final AnalyticQuantity CoefficientA = AnalyticQuantity.CoefficientA;
    /**
     * Each constant is the same enum value as in AnalyticQuantity. Ordinals taken through this
     * class therefore match the keys used in the steps table.
     */
    public static final AnalyticQuantity CoefficientB = AnalyticQuantity.CoefficientB;
    public static final AnalyticQuantity CoefficientGeneralA = AnalyticQuantity.CoefficientGeneralA;
    public static final AnalyticQuantity CoefficientGeneralB = AnalyticQuantity.CoefficientGeneralB;
    public static final AnalyticQuantity CoefficientGeneralC = AnalyticQuantity.CoefficientGeneralC;
    public static final AnalyticQuantity PointY = AnalyticQuantity.PointY;
    public static final AnalyticQuantity PointAX = AnalyticQuantity.PointAX;
    public static final AnalyticQuantity PointAY = AnalyticQuantity.PointAY;
    public static final AnalyticQuantity MidpointX = AnalyticQuantity.MidpointX;
    public static final AnalyticQuantity MidpointY = AnalyticQuantity.MidpointY;

    /**
     * Holds the function's argument as a Cell. Its formatted texts become the parameter list in
     * formulaParts and are what getParameterNames returns. Only initVariables assigns it.
     */
    private Cell variables;
    /**
     * Token array for the function head, made of functionName, "(", the parameter texts and ")".
     * buildFormulaParts rebuilds it, and getFormulaParts hands out this array itself.
     */
    private String[] formulaParts;
    /**
     * Field initializers run before the constructor body. Both names are therefore already
     * translated when initVariables and buildFormulaParts read them.
     */
    private String functionName = Translator.translate("f");
    private String variableName = Translator.translate("x");

    /**
     * Stores the given SolutionSteps object by reference and does not copy it. initVariables then
     * adds a step to that object, so anyone else holding it sees the extra step.
     */
    public LinearProblem(SolutionSteps inputSpecs, LinkedHashMap<Integer, String> labels) {
        super();
        this.steps = inputSpecs;
        this.labels = labels;
        // initVariables must run first because it creates the variables Cell. If the two calls
        // were swapped, buildFormulaParts would call getFormattedTexts on a null field and throw
        // NullPointerException.
        initVariables();
        buildFormulaParts();
    }

    /**
     * Maps a quantity ordinal to a point letter. PointAX or PointAY gives "A", and PointBX or
     * PointBY gives "B". Any other value, including the midpoint ordinals, falls through to "S".
     */
    private String pointLabel(int position) {
        if (position == AnalyticQuantity.PointAX.ordinal() || position == AnalyticQuantity.PointAY.ordinal()) {
            return "A";
        }
        if (position == AnalyticQuantity.PointBX.ordinal() || position == AnalyticQuantity.PointBY.ordinal()) {
            return "B";
        }
        return "S";
    }

    /**
     * The LinkedHashMap keeps the order of the put calls, so iteration over the labels follows
     * this order. Point coordinate labels append " A" or " B" after translating, so the letter
     * itself is never translated. The three general coefficients get " I", " II" and " III" the
     * same way.
     */
    public static LinkedHashMap<Integer, String> createLabels() {
        LinkedHashMap<Integer, String> texts = new LinkedHashMap<>();
        texts.put(AnalyticQuantity.CoefficientA.ordinal(), Translator.translate("Współczynnik kierunkowy"));
        texts.put(AnalyticQuantity.CoefficientB.ordinal(), Translator.translate("Wyraz wolny"));
        texts.put(AnalyticQuantity.Root0.ordinal(), Translator.translate("Miejsce zerowe"));
        texts.put(AnalyticQuantity.PointX.ordinal(), Translator.translate("Argument"));
        texts.put(AnalyticQuantity.PointY.ordinal(), Translator.translate("Wartość"));
        texts.put(AnalyticQuantity.PointAX.ordinal(), Translator.translate("Współrzędna x punktu") + " A");
        texts.put(AnalyticQuantity.PointAY.ordinal(), Translator.translate("Współrzędna y punktu") + " A");
        texts.put(AnalyticQuantity.PointBX.ordinal(), Translator.translate("Współrzędna x punktu") + " B");
        texts.put(AnalyticQuantity.PointBY.ordinal(), Translator.translate("Współrzędna y punktu") + " B");
        texts.put(AnalyticQuantity.CoefficientGeneralA.ordinal(), Translator.translate("Współczynnik") + " I");
        texts.put(AnalyticQuantity.CoefficientGeneralB.ordinal(), Translator.translate("Współczynnik") + " II");
        texts.put(AnalyticQuantity.CoefficientGeneralC.ordinal(), Translator.translate("Współczynnik") + " III");
        texts.put(AnalyticQuantity.PointYValue.ordinal(), Translator.translate("Wartość funkcji w x"));
        texts.put(AnalyticQuantity.DistanceFromPointToLine.ordinal(), Translator.translate("Odległość punktu od prostej"));
        texts.put(AnalyticQuantity.DistanceBetweenTwoPoints.ordinal(), Translator.translate("Odległość między dwoma punktami"));
        texts.put(AnalyticQuantity.Midpoint.ordinal(), Translator.translate("Środek odcinka"));
        texts.put(AnalyticQuantity.FreeForm.ordinal(), Translator.translate("Wzór funkcji"));
        return texts;
    }

    /**
     * Registers, for each quantity ordinal, the tokens of its symbol and a colour. Subscripts are
     * wrapped in subTag and subEndTag; for example, Root0 is the translated x with subscript 0,
     * and PointBY is y with subscript B. Both distance quantities share the symbol "d". Midpoint
     * uses "S", the same letter pointLabel gives a midpoint.
     */
    public static SolutionSteps createInputSpecs() {
        SolutionSteps spec = new SolutionSteps();
        spec.addStep(AnalyticQuantity.FreeForm.ordinal(), new String[]{Translator.translate("f(x)")}, ColorPalette.redColor());
        spec.addStep(AnalyticQuantity.CoefficientA.ordinal(), new String[]{Translator.translate("a")}, ColorPalette.orangeColor());
        spec.addStep(AnalyticQuantity.CoefficientB.ordinal(), new String[]{Translator.translate("b")}, ColorPalette.orangeColor());
        spec.addStep(AnalyticQuantity.CoefficientGeneralA.ordinal(), new String[]{Translator.translate("A")}, ColorPalette.lightBlueColor());
        spec.addStep(AnalyticQuantity.CoefficientGeneralB.ordinal(), new String[]{Translator.translate("B")}, ColorPalette.lightBlueColor());
        spec.addStep(AnalyticQuantity.CoefficientGeneralC.ordinal(), new String[]{Translator.translate("C")}, ColorPalette.lightBlueColor());
        spec.addStep(AnalyticQuantity.Root0.ordinal(), new String[]{Translator.translate("x"), ExpressionTags.subTag, "0", ExpressionTags.subEndTag}, ColorPalette.redColor());
        spec.addStep(AnalyticQuantity.PointX.ordinal(), new String[]{Translator.translate("x")}, ColorPalette.redColor());
        spec.addStep(AnalyticQuantity.PointY.ordinal(), new String[]{Translator.translate("y")}, ColorPalette.redColor());
        spec.addStep(AnalyticQuantity.PointYValue.ordinal(), new String[]{Translator.translate("f(x)")}, ColorPalette.redColor());
        spec.addStep(AnalyticQuantity.PointAX.ordinal(), new String[]{Translator.translate("x"), ExpressionTags.subTag, "A", ExpressionTags.subEndTag}, ColorPalette.violetColor());
        spec.addStep(AnalyticQuantity.PointAY.ordinal(), new String[]{Translator.translate("y"), ExpressionTags.subTag, "A", ExpressionTags.subEndTag}, ColorPalette.violetColor());
        spec.addStep(AnalyticQuantity.PointBX.ordinal(), new String[]{Translator.translate("x"), ExpressionTags.subTag, "B", ExpressionTags.subEndTag}, ColorPalette.violetColor());
        spec.addStep(AnalyticQuantity.PointBY.ordinal(), new String[]{Translator.translate("y"), ExpressionTags.subTag, "B", ExpressionTags.subEndTag}, ColorPalette.violetColor());
        spec.addStep(AnalyticQuantity.MidpointX.ordinal(), new String[]{Translator.translate("x"), ExpressionTags.subTag, "S", ExpressionTags.subEndTag}, ColorPalette.violetColor());
        spec.addStep(AnalyticQuantity.MidpointY.ordinal(), new String[]{Translator.translate("y"), ExpressionTags.subTag, "S", ExpressionTags.subEndTag}, ColorPalette.violetColor());
        spec.addStep(AnalyticQuantity.DistanceBetweenTwoPoints.ordinal(), new String[]{"d"}, ColorPalette.orangeColor());
        spec.addStep(AnalyticQuantity.DistanceFromPointToLine.ordinal(), new String[]{"d"}, ColorPalette.orangeColor());
        spec.addStep(AnalyticQuantity.Midpoint.ordinal(), new String[]{"S"}, ColorPalette.violetColor());
        return spec;
    }

    /**
     * Builds A*x + B*y + C = 0 from the three general-coefficient slots and the PointX and PointY
     * slots. Only a, b and c go into the value map, so this method never supplies values for the x
     * and y slots. For example, a=2, b=null, c=-3 gives a two-entry map: CoefficientGeneralA→2 and
     * CoefficientGeneralC→-3.
     */
    public FormattedRow generalLineEquation(Expression a, Expression b, Expression c) {
        ExpressionEditor editor = new ExpressionEditor(steps);
        // Each addTokenWithPolicy call pairs a literal prefix with the slot of one quantity. The
        // BracketPolicy given is what the editor applies to that slot's value.
        editor.addTokenWithPolicy("", AnalyticQuantity.CoefficientGeneralA.ordinal(), BracketPolicy.IfNotSimpleOrRoot);
        editor.addTokenWithPolicy("*", AnalyticQuantity.PointX.ordinal(), BracketPolicy.IfNotSimpleOrRoot);
        editor.addTokenWithPolicy(" + ", AnalyticQuantity.CoefficientGeneralB.ordinal(), BracketPolicy.IfNotSimpleOrRoot);
        editor.addTokenWithPolicy("*", AnalyticQuantity.PointY.ordinal(), BracketPolicy.IfNotSimpleOrRoot);
        editor.addTokenWithPolicy(" + ", AnalyticQuantity.CoefficientGeneralC.ordinal(), BracketPolicy.IfNotSimpleOrRoot);
        editor.addToken(" = ");
        editor.addToken("0");
        // The map stays null when all three coefficients are null, which is the path
        // defaultGeneralLine takes. Otherwise only the non-null coefficients are put into it.
        HashMap<Integer, Expression> values = null;
        if (a != null || b != null || c != null) {
            values = new HashMap<>();
            if (a != null) {
                values.put(AnalyticQuantity.CoefficientGeneralA.ordinal(), a);
            }
            if (b != null) {
                values.put(AnalyticQuantity.CoefficientGeneralB.ordinal(), b);
            }
            if (c != null) {
                values.put(AnalyticQuantity.CoefficientGeneralC.ordinal(), c);
            }
        }
        return editor.buildWithValues(values);
    }

    /**
     * Builds f(x) = -1/a * x + intercept. The parameter x fills the CoefficientA slot in the
     * denominator, not PointX. aValue is spliced in after " + " as the intercept. No value is
     * supplied here for either PointX slot.
     */
    public FormattedRow perpendicularLineFormula(Expression x, Expression aValue) {
        ExpressionEditor editor = new ExpressionEditor(steps);
        editor.addToken(functionName);
        editor.addTokenWithPolicy("(", AnalyticQuantity.PointX.ordinal(), BracketPolicy.NotDisplay);
        editor.addToken(")");
        editor.addToken(" = ");
        // Adding " - " straight after " = " places a minus sign in front of the fraction.
        editor.addToken(" - ");
        editor.addToken(ExpressionTags.fractionTag);
        editor.addToken(ExpressionTags.counterTag);
        editor.addToken("1");
        editor.addToken(ExpressionTags.counterEndTag);
        editor.addTokenWithPolicy(ExpressionTags.denominatorTag, AnalyticQuantity.CoefficientA.ordinal(), BracketPolicy.NotDisplay);
        editor.addToken(ExpressionTags.denominatorEndTag);
        editor.addToken(ExpressionTags.fractionEndTag);
        editor.addTokenWithPolicy("*", AnalyticQuantity.PointX.ordinal(), BracketPolicy.IfNotSimpleOrRoot);
        editor.addToken(" + ");
        // A null intercept shows "?". Otherwise the tokens of aValue are added as plain tokens
        // rather than as a slot, so no bracket policy is passed for them.
        if (aValue == null) {
            editor.addToken("?");
        } else {
            editor.addTokens(aValue.toStrings());
        }
        // Unlike the builders with all-nullable inputs, this map is always created.
        // buildWithValues therefore gets an empty map, not null, when x is null.
        HashMap<Integer, Expression> values = new HashMap<>();
        if (x != null) {
            values.put(AnalyticQuantity.CoefficientA.ordinal(), x);
        }
        return editor.buildWithValues(values);
    }

    /**
     * Builds x0 = -b/a, with the Root0 label on the left, the CoefficientB slot in the numerator
     * and the CoefficientA slot in the denominator. For example, a=2, b=4 puts both into the map,
     * giving the fraction 4 over 2 with a leading minus.
     */
    public FormattedRow rootEquation(Expression a, Expression b) {
        ExpressionEditor editor = new ExpressionEditor(steps);
        editor.addToken(getLabel(AnalyticQuantity.Root0.ordinal()));
        editor.addToken(" = ");
        editor.addToken(" - ");
        editor.addToken(ExpressionTags.fractionTag);
        // Both fraction slots use NotDisplay, unlike the IfNotSimpleOrRoot slots in the line
        // equations.
        editor.addTokenWithPolicy(ExpressionTags.counterTag, AnalyticQuantity.CoefficientB.ordinal(), BracketPolicy.NotDisplay);
        editor.addToken(ExpressionTags.counterEndTag);
        editor.addTokenWithPolicy(ExpressionTags.denominatorTag, AnalyticQuantity.CoefficientA.ordinal(), BracketPolicy.NotDisplay);
        editor.addToken(ExpressionTags.denominatorEndTag);
        editor.addToken(ExpressionTags.fractionEndTag);
        HashMap<Integer, Expression> values = null;
        if (a != null || b != null) {
            values = new HashMap<>();
            if (a != null) {
                values.put(AnalyticQuantity.CoefficientA.ordinal(), a);
            }
            if (b != null) {
                values.put(AnalyticQuantity.CoefficientB.ordinal(), b);
            }
        }
        return editor.buildWithValues(values);
    }

    /**
     * All four coordinates are null, so distanceFormula passes a null map and the row stays
     * symbolic.
     */
    public FormattedRow defaultDistanceFormula() {
        return distanceFormula(null, null, null, null);
    }

    /**
     * Goes through pointLineDistanceWithValues, which passes inline=false, so this row keeps its
     * "d = " prefix.
     */
    public FormattedRow defaultPointLineDistance() {
        return pointLineDistanceWithValues(null, null, null, null, null);
    }

    /**
     * The cell's symbol equal to tokens, e.g. d = 5.
     */
    public String[] labelledFormula(int id, String[] tokens) {
        return formatRowLines(id, tokens);
    }

    /**
     * parts equal to value, e.g. f(x) = 2*x + 1.
     */
    public String[] formulaFromParts(String[] parts, Expression value) {
        return formatLines(parts, value);
    }

    /**
     * Same delegation as labelledFormula: both pass the id and tokens to the inherited
     * formatRowLines.
     */
    public String[] buildCoefficientValue(int id, String[] tokens) {
        return formatRowLines(id, tokens);
    }

    /**
     * This Expression overload goes through the inherited formatStep instead of formatRowLines.
     */
    public String[] buildCoefficientValue(int id, Expression value) {
        return formatStep(id, value);
    }

    /**
     * Delegates to the inherited formatPair with the left and right sides unchanged.
     */
    public String[] functionEquation(String[] left, String[] right) {
        return formatPair(left, right);
    }

    /**
     * Returns the field itself, so changes a caller makes to the array show up in later reads
     * until buildFormulaParts replaces it.
     */
    public String[] getFormulaParts() {
        return formulaParts;
    }

    public FormattedRow defaultGeneralLine() {
        return generalLineEquation(null, null, null);
    }

    /**
     * Builds the condition text: the translated prefix, the label of a, "=", "0 ", the
     * intersection symbol, the label of b, "=" and "0". The trailing space in "0 " separates the
     * zero from the intersection symbol. The row has no slots, so no values are passed.
     */
    public FormattedRow bothCoefficientsZero() {
        ExpressionEditor editor = new ExpressionEditor(steps);
        editor.addToken(Translator.translate("Dla "));
        editor.addToken(getLabel(AnalyticQuantity.CoefficientA.ordinal()));
        editor.addToken("=");
        editor.addToken("0 ");
        editor.addToken(RealSet.intersection);
        editor.addToken(getLabel(AnalyticQuantity.CoefficientB.ordinal()));
        editor.addToken("=");
        editor.addToken("0");
        // The cast fixes which buildWithValues parameter type the null argument is matched to.
        return editor.buildWithValues((HashMap<Integer, Expression>) null);
    }

    public FormattedRow defaultInterceptPoint() {
        return interceptPointFormula(null);
    }

    public FormattedRow defaultMidpoint() {
        return midpointFormula(null, null, null, null);
    }

    /**
     * Identical to bothCoefficientsZero except the second relation. Here
     * operatorSymbol(Relation.NotEqual) supplies it, giving the case a=0 with b not zero.
     */
    public FormattedRow zeroSlopeCase() {
        ExpressionEditor editor = new ExpressionEditor(steps);
        editor.addToken(Translator.translate("Dla "));
        editor.addToken(getLabel(AnalyticQuantity.CoefficientA.ordinal()));
        editor.addToken("=");
        editor.addToken("0 ");
        editor.addToken(RealSet.intersection);
        editor.addToken(getLabel(AnalyticQuantity.CoefficientB.ordinal()));
        editor.addToken(operatorSymbol(Relation.NotEqual));
        editor.addToken("0");
        return editor.buildWithValues((HashMap<Integer, Expression>) null);
    }

    public FormattedRow defaultRootEquation() {
        return rootEquation(null, null);
    }

    public FormattedRow defaultLinearFunction() {
        return linearFunctionEquation(null, null, null);
    }

    public FormattedRow defaultTwoPointLine() {
        return twoPointLineEquation(null, null, null, null);
    }

    /**
     * Returns the same formatted texts that buildFormulaParts places between the brackets of
     * formulaParts.
     */
    public String[] getParameterNames() {
        return variables.getFormattedTexts();
    }

    public String getVariableName() {
        return variableName;
    }

    /**
     * Rebuilds formulaParts from the current variables Cell as functionName, "(", each formatted
     * parameter text in order, and ")". One parameter text p gives four elements: functionName,
     * "(", p, ")". Because it reads variables, it can only run after initVariables has set that
     * field.
     */
    public void buildFormulaParts() {
        String[] parameters = variables.getFormattedTexts();
        ArrayList<String> parts = new ArrayList<>();
        parts.add(functionName);
        parts.add("(");
        // The bound length - 1 makes this the same as i < length. For an empty array the bound is
        // -1 and the loop is skipped, leaving just the two brackets.
        for (int i = 0; i <= parameters.length - 1; i++) {
            parts.add(parameters[i]);
        }
        parts.add(")");
        // The array is sized to the list first, so toArray fills this exact array in place.
        formulaParts = new String[parts.size()];
        parts.toArray(formulaParts);
    }

    /**
     * Creates the argument Cell from variableName with the red format. It then adds to the shared
     * steps a Root0 step whose base text is the Cell's raw text with subscript 0. Calling it again
     * replaces the Cell and calls addStep once more.
     */
    public void initVariables() {
        variables = new Cell();
        variables.setRawTexts(new String[]{variableName});
        variables.setFormat(ColorPalette.redColor());
        steps.addStep(AnalyticQuantity.Root0.ordinal(), new String[]{variables.getRawTexts()[0], ExpressionTags.subTag, "0", ExpressionTags.subEndTag}, ColorPalette.redColor());
    }

    /**
     * Builds f(x) = a*x + b. The value of x goes under the PointX key, which both PointX slots
     * share: the NotDisplay one in f(...) and the one after "*". a fills the slot after " = " and
     * b the slot after " + ". The map is null only when all three arguments are null.
     */
    public FormattedRow linearFunctionEquation(Expression a, Expression b, Expression x) {
        ExpressionEditor editor = new ExpressionEditor(steps);
        editor.addToken(functionName);
        editor.addTokenWithPolicy("(", AnalyticQuantity.PointX.ordinal(), BracketPolicy.NotDisplay);
        editor.addToken(")");
        editor.addTokenWithPolicy(" = ", AnalyticQuantity.CoefficientA.ordinal(), BracketPolicy.IfNotSimpleOrRoot);
        editor.addTokenWithPolicy("*", AnalyticQuantity.PointX.ordinal(), BracketPolicy.IfNotSimpleOrRoot);
        editor.addTokenWithPolicy(" + ", AnalyticQuantity.CoefficientB.ordinal(), BracketPolicy.IfNotSimpleOrRoot);
        HashMap<Integer, Expression> values = null;
        if (a != null || b != null || x != null) {
            values = new HashMap<>();
            if (a != null) {
                values.put(AnalyticQuantity.CoefficientA.ordinal(), a);
            }
            if (b != null) {
                values.put(AnalyticQuantity.CoefficientB.ordinal(), b);
            }
            if (x != null) {
                values.put(AnalyticQuantity.PointX.ordinal(), x);
            }
        }
        return editor.buildWithValues(values);
    }

    /**
     * Builds f(x), an arrow, the translated " dla  ", the variable name, the element-of symbol and
     * the tokens of set. set must be non-null, since set.toArray() would otherwise throw
     * NullPointerException.
     */
    public FormattedRow monotonicityFormula(Monotonicity monotonicity, RealSet set) {
        ExpressionEditor editor = new ExpressionEditor(steps);
        editor.addToken(functionName);
        editor.addTokenWithPolicy("(", AnalyticQuantity.PointX.ordinal(), BracketPolicy.NotDisplay);
        editor.addToken(")");
        // The arrow defaults to "→" for any value other than Increasing or Decreasing, including
        // null.
        String symbol = "→";
        if (monotonicity == Monotonicity.Increasing) {
            symbol = "↗";
        } else if (monotonicity == Monotonicity.Decreasing) {
            symbol = "↘";
        }
        editor.addToken(symbol);
        editor.addToken(Translator.translate(" dla  "));
        editor.addToken(getVariableName());
        editor.addToken(RealSet.elementOf);
        editor.addTokens(set.toArray());
        return editor.buildWithValues((HashMap<Integer, Expression>) null);
    }

    /**
     * Builds P = (0, c) with a literal 0 as the first coordinate and the CoefficientB slot as the
     * second. For example, cValue=3 gives the map {CoefficientB: 3}, and a null cValue leaves the
     * map null.
     */
    public FormattedRow interceptPointFormula(Expression cValue) {
        ExpressionEditor editor = new ExpressionEditor(steps);
        editor.addToken(Translator.translate("P"));
        editor.addToken(" = ");
        editor.addToken("(");
        editor.addToken("0");
        editor.addTokenWithPolicy(",  ", AnalyticQuantity.CoefficientB.ordinal(), BracketPolicy.NotDisplay);
        editor.addToken(")");
        HashMap<Integer, Expression> values = null;
        if (cValue != null) {
            values = new HashMap<>();
            values.put(AnalyticQuantity.CoefficientB.ordinal(), cValue);
        }
        return editor.buildWithValues(values);
    }

    /**
     * Builds (xB - xA)(y - yA) = (yB - yA)(x - xA), mapping e→PointAX, f→PointAY, g→PointBX and
     * h→PointBY. PointAX and PointAY each appear in two slots but take one map entry each. The
     * left factor uses the literal "y", while the right factor uses variableName.
     */
    public FormattedRow twoPointLineEquation(Expression e, Expression f, Expression g, Expression h) {
        ExpressionEditor editor = new ExpressionEditor(steps);
        editor.addTokenWithPolicy("(", AnalyticQuantity.PointBX.ordinal(), BracketPolicy.IfNotSimpleOrRoot);
        editor.addTokenWithPolicy(" - ", AnalyticQuantity.PointAX.ordinal(), BracketPolicy.IfNotSimpleOrRoot);
        editor.addToken(")");
        editor.addToken("(");
        editor.addToken("y");
        editor.addTokenWithPolicy(" - ", AnalyticQuantity.PointAY.ordinal(), BracketPolicy.IfNotSimpleOrRoot);
        editor.addToken(")");
        editor.addToken(" = ");
        editor.addTokenWithPolicy("(", AnalyticQuantity.PointBY.ordinal(), BracketPolicy.IfNotSimpleOrRoot);
        editor.addTokenWithPolicy(" - ", AnalyticQuantity.PointAY.ordinal(), BracketPolicy.IfNotSimpleOrRoot);
        editor.addToken(")");
        editor.addToken("(");
        editor.addToken(variableName);
        editor.addTokenWithPolicy(" - ", AnalyticQuantity.PointAX.ordinal(), BracketPolicy.IfNotSimpleOrRoot);
        editor.addToken(")");
        HashMap<Integer, Expression> values = null;
        if (e != null || f != null || g != null || h != null) {
            values = new HashMap<>();
            if (e != null) {
                values.put(AnalyticQuantity.PointAX.ordinal(), e);
            }
            if (f != null) {
                values.put(AnalyticQuantity.PointAY.ordinal(), f);
            }
            if (g != null) {
                values.put(AnalyticQuantity.PointBX.ordinal(), g);
            }
            if (h != null) {
                values.put(AnalyticQuantity.PointBY.ordinal(), h);
            }
        }
        return editor.buildWithValues(values);
    }

    /**
     * Builds f(x), the text operatorSymbol gives for relation, "0", " dla  ", the variable name,
     * the element-of symbol and the set tokens. The row has no value slots, and set must be
     * non-null because toArray is called on it.
     */
    public FormattedRow inequalityFormula(Relation relation, RealSet set) {
        ExpressionEditor editor = new ExpressionEditor(steps);
        editor.addToken(functionName);
        editor.addTokenWithPolicy("(", AnalyticQuantity.PointX.ordinal(), BracketPolicy.NotDisplay);
        editor.addToken(")");
        editor.addToken(operatorSymbol(relation));
        editor.addToken("0");
        editor.addToken(Translator.translate(" dla  "));
        editor.addToken(getVariableName());
        editor.addToken(RealSet.elementOf);
        editor.addTokens(set.toArray());
        return editor.buildWithValues((HashMap<Integer, Expression>) null);
    }

    /**
     * Builds yA = a*xA + b. The PointAY slot is on the left with NotDisplay, the CoefficientA and
     * PointAX slots are on the right, and bValue is spliced in as plain tokens or "?". Only x,
     * under CoefficientA, enters the map, and the map is always created.
     */
    public FormattedRow pointOnLineFormula(Expression x, Expression bValue) {
        ExpressionEditor editor = new ExpressionEditor(steps);
        editor.addTokenWithPolicy("", AnalyticQuantity.PointAY.ordinal(), BracketPolicy.NotDisplay);
        editor.addTokenWithPolicy(" = ", AnalyticQuantity.CoefficientA.ordinal(), BracketPolicy.IfNotSimpleOrRoot);
        editor.addTokenWithPolicy("*", AnalyticQuantity.PointAX.ordinal(), BracketPolicy.IfNotSimpleOrRoot);
        editor.addToken(" + ");
        if (bValue == null) {
            editor.addToken("?");
        } else {
            editor.addTokens(bValue.toStrings());
        }
        HashMap<Integer, Expression> values = new HashMap<>();
        if (x != null) {
            values.put(AnalyticQuantity.CoefficientA.ordinal(), x);
        }
        return editor.buildWithValues(values);
    }

    /**
     * Builds S = ((xA + xB)/2 , (yA + yB)/2) using the inherited Midpoint label. Arguments map as
     * in twoPointLineEquation: e→PointAX, f→PointAY, g→PointBX, h→PointBY. For example, e=1 and
     * g=5 give the map {PointAX: 1, PointBX: 5}, filling the first numerator, while the second
     * numerator's slots get no values.
     */
    public FormattedRow midpointFormula(Expression e, Expression f, Expression g, Expression h) {
        ExpressionEditor editor = new ExpressionEditor(steps);
        editor.addToken(getLabel(AnalyticQuantity.Midpoint.ordinal()));
        editor.addToken(" = ");
        editor.addToken("(");
        editor.addToken(ExpressionTags.fractionTag);
        editor.addTokenWithPolicy(ExpressionTags.counterTag, AnalyticQuantity.PointAX.ordinal(), BracketPolicy.IfNotSimpleOrRoot);
        editor.addTokenWithPolicy(" + ", AnalyticQuantity.PointBX.ordinal(), BracketPolicy.IfNotSimpleOrRoot);
        editor.addToken(ExpressionTags.counterEndTag);
        editor.addToken(ExpressionTags.denominatorTag);
        editor.addToken("2");
        editor.addToken(ExpressionTags.denominatorEndTag);
        editor.addToken(ExpressionTags.fractionEndTag);
        editor.addToken(" , ");
        editor.addToken(ExpressionTags.fractionTag);
        editor.addTokenWithPolicy(ExpressionTags.counterTag, AnalyticQuantity.PointAY.ordinal(), BracketPolicy.IfNotSimpleOrRoot);
        editor.addTokenWithPolicy(" + ", AnalyticQuantity.PointBY.ordinal(), BracketPolicy.IfNotSimpleOrRoot);
        editor.addToken(ExpressionTags.counterEndTag);
        editor.addToken(ExpressionTags.denominatorTag);
        editor.addToken("2");
        editor.addToken(ExpressionTags.denominatorEndTag);
        editor.addToken(ExpressionTags.fractionEndTag);
        editor.addToken(")");
        HashMap<Integer, Expression> values = null;
        if (e != null || f != null || g != null || h != null) {
            values = new HashMap<>();
            if (e != null) {
                values.put(AnalyticQuantity.PointAX.ordinal(), e);
            }
            if (f != null) {
                values.put(AnalyticQuantity.PointAY.ordinal(), f);
            }
            if (g != null) {
                values.put(AnalyticQuantity.PointBX.ordinal(), g);
            }
            if (h != null) {
                values.put(AnalyticQuantity.PointBY.ordinal(), h);
            }
        }
        return editor.buildWithValues(values);
    }

    /**
     * pointType selects the slot pair. The PointAX ordinal gives (PointAX, PointAY), the PointBX
     * ordinal gives (PointBX, PointBY), and any other value gives (MidpointX, MidpointY). The
     * letter comes from pointLabel(pointType). For example, the PointBX ordinal yields "B = (…,
     * …)" with x under PointBX and y under PointBY.
     */
    public FormattedRow pointCoordinatesFormula(int pointType, Expression x, Expression y) {
        int xPosition = pointType == AnalyticQuantity.PointAX.ordinal() ? AnalyticQuantity.PointAX.ordinal() :
                pointType == AnalyticQuantity.PointBX.ordinal() ? AnalyticQuantity.PointBX.ordinal() : AnalyticQuantity.MidpointX.ordinal();
        int yPosition = pointType == AnalyticQuantity.PointAX.ordinal() ? AnalyticQuantity.PointAY.ordinal() :
                pointType == AnalyticQuantity.PointBX.ordinal() ? AnalyticQuantity.PointBY.ordinal() : AnalyticQuantity.MidpointY.ordinal();
        ExpressionEditor editor = new ExpressionEditor(steps);
        editor.addToken(pointLabel(pointType));
        editor.addToken(" = ");
        editor.addTokenWithPolicy("(", xPosition, BracketPolicy.NotDisplay);
        editor.addTokenWithPolicy(",  ", yPosition, BracketPolicy.NotDisplay);
        editor.addToken(")");
        HashMap<Integer, Expression> values = null;
        if (x != null || y != null) {
            values = new HashMap<>();
            if (x != null) {
                values.put(xPosition, x);
            }
            if (y != null) {
                values.put(yPosition, y);
            }
        }
        return editor.buildWithValues(values);
    }

    /**
     * Builds just f(x) with the PointX slot in NotDisplay brackets. The map stays null when x is
     * null.
     */
    public FormattedRow functionValueFormula(Expression x) {
        ExpressionEditor editor = new ExpressionEditor(steps);
        editor.addToken(functionName);
        editor.addTokenWithPolicy("(", AnalyticQuantity.PointX.ordinal(), BracketPolicy.NotDisplay);
        editor.addToken(")");
        HashMap<Integer, Expression> values = null;
        if (x != null) {
            values = new HashMap<>();
            values.put(AnalyticQuantity.PointX.ordinal(), x);
        }
        return editor.buildWithValues(values);
    }

    /**
     * Same head and slots as linearFunctionEquation, but b is spliced in as plain tokens, or "?"
     * when null, instead of a slot value. The map is always created and holds at most
     * CoefficientA, so neither PointX slot gets a value here.
     */
    public FormattedRow linearFunctionFormula(Expression a, Expression bValue) {
        ExpressionEditor editor = new ExpressionEditor(steps);
        editor.addToken(functionName);
        editor.addTokenWithPolicy("(", AnalyticQuantity.PointX.ordinal(), BracketPolicy.NotDisplay);
        editor.addToken(")");
        editor.addTokenWithPolicy(" = ", AnalyticQuantity.CoefficientA.ordinal(), BracketPolicy.IfNotSimpleOrRoot);
        editor.addTokenWithPolicy("*", AnalyticQuantity.PointX.ordinal(), BracketPolicy.IfNotSimpleOrRoot);
        editor.addToken(" + ");
        if (bValue == null) {
            editor.addToken("?");
        } else {
            editor.addTokens(bValue.toStrings());
        }
        HashMap<Integer, Expression> values = new HashMap<>();
        if (a != null) {
            values.put(AnalyticQuantity.CoefficientA.ordinal(), a);
        }
        return editor.buildWithValues(values);
    }

    /**
     * Uses the same pointType-to-slot selection as pointCoordinatesFormula to build y_P = -1/a *
     * x_P + intercept. Here x fills the CoefficientA denominator, and y is spliced in as the
     * intercept tokens, or "?" when null. The chosen coordinate slots themselves receive no values
     * from this method.
     */
    public FormattedRow perpendicularLineEquation(int pointType, Expression x, Expression y) {
        int xPosition = pointType == AnalyticQuantity.PointAX.ordinal() ? AnalyticQuantity.PointAX.ordinal() :
                pointType == AnalyticQuantity.PointBX.ordinal() ? AnalyticQuantity.PointBX.ordinal() : AnalyticQuantity.MidpointX.ordinal();
        int yPosition = pointType == AnalyticQuantity.PointAX.ordinal() ? AnalyticQuantity.PointAY.ordinal() :
                pointType == AnalyticQuantity.PointBX.ordinal() ? AnalyticQuantity.PointBY.ordinal() : AnalyticQuantity.MidpointY.ordinal();
        ExpressionEditor editor = new ExpressionEditor(steps);
        editor.addTokenWithPolicy("", yPosition, BracketPolicy.NotDisplay);
        editor.addToken(" = ");
        editor.addToken(" - ");
        editor.addToken(ExpressionTags.fractionTag);
        editor.addToken(ExpressionTags.counterTag);
        editor.addToken("1");
        editor.addToken(ExpressionTags.counterEndTag);
        editor.addTokenWithPolicy(ExpressionTags.denominatorTag, AnalyticQuantity.CoefficientA.ordinal(), BracketPolicy.NotDisplay);
        editor.addToken(ExpressionTags.denominatorEndTag);
        editor.addToken(ExpressionTags.fractionEndTag);
        editor.addTokenWithPolicy("*", xPosition, BracketPolicy.IfNotSimpleOrRoot);
        editor.addToken(" + ");
        if (y == null) {
            editor.addToken("?");
        } else {
            editor.addTokens(y.toStrings());
        }
        HashMap<Integer, Expression> values = new HashMap<>();
        if (x != null) {
            values.put(AnalyticQuantity.CoefficientA.ordinal(), x);
        }
        return editor.buildWithValues(values);
    }

    /**
     * Fully symbolic. inline decides whether the "d = " prefix is left off.
     */
    public FormattedRow pointLineDistanceExpression(boolean inline) {
        return pointLineDistanceFormula(null, null, null, null, null, inline);
    }

    public FormattedRow pointLineDistanceWithValues(Expression x, Expression y, Expression a, Expression b, Expression c) {
        return pointLineDistanceFormula(x, y, a, b, c, false);
    }

    /**
     * Builds the point-to-line distance: A*xA + B*yA + C between two literal "l" tokens over the
     * square root of A^2 + B^2. x→PointAX, y→PointAY, and a, b, c go to the general coefficients.
     * A and B each appear in two slots under one key, so x=1, y=2, a=3, b=4, c=-5 gives a
     * five-entry map that also fills both squared terms with 3 and 4.
     */
    public FormattedRow pointLineDistanceFormula(Expression x, Expression y, Expression a, Expression b, Expression c, boolean inline) {
        ExpressionEditor editor = new ExpressionEditor(steps);
        // When inline is false, the row starts with the label and " = "; inline rows hold only the
        // fraction.
        if (!inline) {
            editor.addToken(getLabel(AnalyticQuantity.DistanceFromPointToLine.ordinal()));
            editor.addToken(" = ");
        }
        editor.addToken(ExpressionTags.fractionTag);
        editor.addToken(ExpressionTags.counterTag);
        // The literal "l" here opens the numerator, and the matching "l" is added after the C
        // slot.
        editor.addTokenWithPolicy("l", AnalyticQuantity.CoefficientGeneralA.ordinal(), BracketPolicy.IfNotSimpleOrRoot);
        editor.addTokenWithPolicy("*", AnalyticQuantity.PointAX.ordinal(), BracketPolicy.IfNotSimpleOrRoot);
        editor.addTokenWithPolicy(" + ", AnalyticQuantity.CoefficientGeneralB.ordinal(), BracketPolicy.IfNotSimpleOrRoot);
        editor.addTokenWithPolicy("*", AnalyticQuantity.PointAY.ordinal(), BracketPolicy.IfNotSimpleOrRoot);
        editor.addTokenWithPolicy(" + ", AnalyticQuantity.CoefficientGeneralC.ordinal(), BracketPolicy.IfNotSimpleOrRoot);
        editor.addToken("l");
        editor.addToken(ExpressionTags.counterEndTag);
        editor.addToken(ExpressionTags.denominatorTag);
        // The A and B slots under the root use IfNotNaturalOrPI, unlike the numerator's
        // IfNotSimpleOrRoot. Each is followed by powTag "2" powEndTag to square it.
        editor.addTokenWithPolicy(ExpressionTags.sqrtTag, AnalyticQuantity.CoefficientGeneralA.ordinal(), BracketPolicy.IfNotNaturalOrPI);
        editor.addToken(ExpressionTags.powTag);
        editor.addToken("2");
        editor.addToken(ExpressionTags.powEndTag);
        editor.addTokenWithPolicy("+", AnalyticQuantity.CoefficientGeneralB.ordinal(), BracketPolicy.IfNotNaturalOrPI);
        editor.addToken(ExpressionTags.powTag);
        editor.addToken("2");
        editor.addToken(ExpressionTags.powEndTag);
        editor.addToken(ExpressionTags.sqrtEndTag);
        editor.addToken(ExpressionTags.denominatorEndTag);
        editor.addToken(ExpressionTags.fractionEndTag);
        HashMap<Integer, Expression> values = null;
        if (x != null || y != null || a != null || b != null || c != null) {
            values = new HashMap<>();
            if (x != null) {
                values.put(AnalyticQuantity.PointAX.ordinal(), x);
            }
            if (y != null) {
                values.put(AnalyticQuantity.PointAY.ordinal(), y);
            }
            if (a != null) {
                values.put(AnalyticQuantity.CoefficientGeneralA.ordinal(), a);
            }
            if (b != null) {
                values.put(AnalyticQuantity.CoefficientGeneralB.ordinal(), b);
            }
            if (c != null) {
                values.put(AnalyticQuantity.CoefficientGeneralC.ordinal(), c);
            }
        }
        return editor.buildWithValues(values);
    }

    /**
     * Builds d = sqrt((xB - xA)^2 + (yB - yA)^2) with the same argument mapping as
     * twoPointLineEquation. For example, e=1, f=2, g=4, h=6 fill all four slots, and the squared
     * differences are 3^2 and 4^2, so the root is of 9 + 16, which is 5.
     */
    public FormattedRow distanceFormula(Expression e, Expression f, Expression g, Expression h) {
        ExpressionEditor editor = new ExpressionEditor(steps);
        editor.addToken(getLabel(AnalyticQuantity.DistanceBetweenTwoPoints.ordinal()));
        editor.addToken(" = ");
        // The sqrtTag opens here and sqrtEndTag closes it after the second squared term, so both
        // squared differences sit under one root.
        editor.addToken(ExpressionTags.sqrtTag);
        editor.addTokenWithPolicy("(", AnalyticQuantity.PointBX.ordinal(), BracketPolicy.IfNotSimpleOrRoot);
        editor.addTokenWithPolicy(" - ", AnalyticQuantity.PointAX.ordinal(), BracketPolicy.IfNotSimpleOrRoot);
        editor.addToken(")");
        editor.addToken(ExpressionTags.powTag);
        editor.addToken("2");
        editor.addToken(ExpressionTags.powEndTag);
        editor.addToken("+");
        editor.addTokenWithPolicy("(", AnalyticQuantity.PointBY.ordinal(), BracketPolicy.IfNotSimpleOrRoot);
        editor.addTokenWithPolicy(" - ", AnalyticQuantity.PointAY.ordinal(), BracketPolicy.IfNotSimpleOrRoot);
        editor.addToken(")");
        editor.addToken(ExpressionTags.powTag);
        editor.addToken("2");
        editor.addToken(ExpressionTags.powEndTag);
        editor.addToken(ExpressionTags.sqrtEndTag);
        HashMap<Integer, Expression> values = null;
        if (e != null || f != null || g != null || h != null) {
            values = new HashMap<>();
            if (e != null) {
                values.put(AnalyticQuantity.PointAX.ordinal(), e);
            }
            if (f != null) {
                values.put(AnalyticQuantity.PointAY.ordinal(), f);
            }
            if (g != null) {
                values.put(AnalyticQuantity.PointBX.ordinal(), g);
            }
            if (h != null) {
                values.put(AnalyticQuantity.PointBY.ordinal(), h);
            }
        }
        return editor.buildWithValues(values);
    }
}
