/*
 * Builds the displayable formulas for circle problems: symbol and label tables keyed by
 * CircleVariable ordinals, and rows such as the canonical circle equation, the general form, the
 * centre and radius derived from the general coefficients, and point coordinates. Each build
 * method assembles a template in an ExpressionEditor over the shared SolutionSteps, with variable
 * slots identified by ordinal. It then collects any non-null arguments into a map from ordinal to
 * Expression and passes that map to buildWithValues. The static getLabels and createDefinitions
 * produce the label map and steps the constructor takes; the constructor then adds the Root0
 * symbol to those steps and sets up the x and y root cells.
 */
package app.circle;

import app.core.Cell;
import app.core.ExpressionFormatter;
import app.core.FormattedRow;
import app.core.SolutionSteps;
import app.core.expr.Expression;
import app.core.expr.ExpressionEditor;
import app.core.expr.ExpressionTags;
import app.core.expr.TokenSpan;
import app.i18n.Translator;
import java.util.HashMap;
import java.util.LinkedHashMap;

public class CircleFormulas extends ExpressionFormatter {

	/**
	 * Labels are keyed by CircleVariable ordinal, and the LinkedHashMap keeps the insertion order
	 * below when iterated. Point letters and the I, II, III suffixes are appended after
	 * translation, so only the descriptive text goes through Translator.
	 */
	public static LinkedHashMap<Integer, String> getLabels() {
		LinkedHashMap<Integer, String> dictArgs = new LinkedHashMap<Integer, String>();
		dictArgs.put(CircleVariable.CoefficientA.ordinal(), Translator.translate("Współrzędna x środka okręgu"));
		dictArgs.put(CircleVariable.CoefficientB.ordinal(), Translator.translate("Współrzędna y środka okręgu"));
		dictArgs.put(CircleVariable.Radius.ordinal(), Translator.translate("Promień"));
		dictArgs.put(CircleVariable.PointAX.ordinal(), Translator.translate("Współrzędna x punktu") + " A");
		dictArgs.put(CircleVariable.PointAY.ordinal(), Translator.translate("Współrzędna y punktu") + " A");
		dictArgs.put(CircleVariable.PointBX.ordinal(), Translator.translate("Współrzędna x punktu") + " B");
		dictArgs.put(CircleVariable.PointBY.ordinal(), Translator.translate("Współrzędna y punktu") + " B");
		dictArgs.put(CircleVariable.CoefficientGeneralA.ordinal(), Translator.translate("Współczynnik") + " I");
		dictArgs.put(CircleVariable.CoefficientGeneralB.ordinal(), Translator.translate("Współczynnik") + " II");
		dictArgs.put(CircleVariable.CoefficientGeneralC.ordinal(), Translator.translate("Współczynnik") + " III");
		dictArgs.put(CircleVariable.Diameter.ordinal(), Translator.translate("Średnica"));
		dictArgs.put(CircleVariable.Area.ordinal(), Translator.translate("Pole"));
		dictArgs.put(CircleVariable.Perimeter.ordinal(), Translator.translate("Obwód"));
		dictArgs.put(CircleVariable.PointX.ordinal(), Translator.translate("Argument"));
		dictArgs.put(CircleVariable.PointY.ordinal(), Translator.translate("Wartość"));
		dictArgs.put(CircleVariable.Midpoint.ordinal(), Translator.translate("Środek okręgu"));
		return dictArgs;
	}

	/**
	 * Registers the display symbol and colour of each variable, keyed by ordinal. A symbol is a
	 * token array, so a subscripted name such as x with subscript A is four tokens: base,
	 * subscript open tag, letter, close tag. Colours group the variables: orange for centre
	 * coordinates and radius, light blue for general-form coefficients, red for unknowns and
	 * roots, light green for point and centre coordinates, blue for diameter, area and perimeter.
	 */
	public static SolutionSteps createDefinitions() {
		SolutionSteps solutionSteps = new SolutionSteps();

		solutionSteps.addStep(CircleVariable.CoefficientA.ordinal(), new String[] { Translator.translate("a") }, ColorPalette.orangeColor());
		solutionSteps.addStep(CircleVariable.CoefficientB.ordinal(), new String[] { Translator.translate("b") }, ColorPalette.orangeColor());
		solutionSteps.addStep(CircleVariable.CoefficientGeneralA.ordinal(), new String[] { Translator.translate("A") }, ColorPalette.lightBlueColor());
		solutionSteps.addStep(CircleVariable.CoefficientGeneralB.ordinal(), new String[] { Translator.translate("B") }, ColorPalette.lightBlueColor());
		solutionSteps.addStep(CircleVariable.CoefficientGeneralC.ordinal(), new String[] { Translator.translate("C") }, ColorPalette.lightBlueColor());
		solutionSteps.addStep(CircleVariable.Radius.ordinal(), new String[] { "r" }, ColorPalette.orangeColor());
		// Root0 is built from subscript tags, while Root1 and Root2 are single strings with the
		// subscript digit already in them.
		solutionSteps.addStep(CircleVariable.Root0.ordinal(), new String[] { Translator.translate("x"),  ExpressionTags.subTag, "0", ExpressionTags.subEndTag }, ColorPalette.redColor());
		solutionSteps.addStep(CircleVariable.Root1.ordinal(), new String[] { Translator.translate("x₁") }, ColorPalette.redColor());
		solutionSteps.addStep(CircleVariable.Root2.ordinal(), new String[] { Translator.translate("x₂") }, ColorPalette.redColor());
		solutionSteps.addStep(CircleVariable.PointX.ordinal(), new String[] { Translator.translate("x") }, ColorPalette.redColor());
		solutionSteps.addStep(CircleVariable.PointY.ordinal(), new String[] { Translator.translate("y") }, ColorPalette.redColor());
		solutionSteps.addStep(CircleVariable.PointAX.ordinal(), new String[] { Translator.translate("x"), ExpressionTags.subTag, "A", ExpressionTags.subEndTag }, ColorPalette.lightGreenColor());
		solutionSteps.addStep(CircleVariable.PointAY.ordinal(), new String[] { Translator.translate("y"), ExpressionTags.subTag, "A", ExpressionTags.subEndTag }, ColorPalette.lightGreenColor());
		solutionSteps.addStep(CircleVariable.PointBX.ordinal(), new String[] { Translator.translate("x"), ExpressionTags.subTag, "B", ExpressionTags.subEndTag }, ColorPalette.lightGreenColor());
		solutionSteps.addStep(CircleVariable.PointBY.ordinal(), new String[] { Translator.translate("y"), ExpressionTags.subTag, "B", ExpressionTags.subEndTag }, ColorPalette.lightGreenColor());
		solutionSteps.addStep(CircleVariable.MidpointX.ordinal(), new String[] { Translator.translate("x"), ExpressionTags.subTag, "S", ExpressionTags.subEndTag }, ColorPalette.lightGreenColor());
		solutionSteps.addStep(CircleVariable.MidpointY.ordinal(), new String[] { Translator.translate("y"), ExpressionTags.subTag, "S", ExpressionTags.subEndTag }, ColorPalette.lightGreenColor());
		solutionSteps.addStep(CircleVariable.Diameter.ordinal(), new String[] { Translator.translate("d") }, ColorPalette.blueColor());
		solutionSteps.addStep(CircleVariable.Area.ordinal(), new String[] { Translator.translate("P") }, ColorPalette.blueColor());
		solutionSteps.addStep(CircleVariable.Perimeter.ordinal(), new String[] { Translator.translate("Obw") }, ColorPalette.blueColor());
		solutionSteps.addStep(CircleVariable.Midpoint.ordinal(), new String[] { Translator.translate("S") }, ColorPalette.lightGreenColor());

		return solutionSteps;
	}
	
	/**
	 * Maps a point coordinate's ordinal to its letter: both coordinates of A give A, both of B
	 * give B, and every other ordinal, the centre included, gives S.
	 */
	private String pointLetter(int point) {
		if (point == CircleVariable.PointAX.ordinal() || point == CircleVariable.PointAY.ordinal()) {
			return "A";
		}
		if (point == CircleVariable.PointBX.ordinal() || point == CircleVariable.PointBY.ordinal()) {
			return "B";
		}
		return "S";
	}
	
	/**
	 * Field initialisers run before the constructor body, so both names are already set when the
	 * constructor calls initRoots.
	 */
	private String yName = Translator.translate("y");
	private String xName = Translator.translate("x");
	
	/**
	 * Cells holding the root names shown for x and y; they are set in initRoots, which the
	 * constructor always calls, so they are non-null once an instance exists.
	 */
	private Cell xSolver;
	private Cell ySolver;

	// ################
	// #Publiczne API
	// ################
	
	public CircleFormulas(SolutionSteps solutionSteps, LinkedHashMap<Integer, String> dictArgs) {
		// steps and labels are inherited fields read by every build method; each builder creates
		// its ExpressionEditor over steps.
		this.steps = solutionSteps;
		this.labels = dictArgs;
		// initRoots writes to steps, so it must run after the assignment above.
		initRoots();
	}

	/**
	 * Renders the general form x² + y² − A·x − B·y + C = 0. Each addTokenWithPolicy call appends
	 * its text before the variable's slot, and the policy governs when that slot is bracketed:
	 * natural-or-π for the squared x and y, simple-or-root for the coefficient products.
	 */
	public FormattedRow buildGeneralLineEquation(Expression A, Expression B, Expression C) {
		ExpressionEditor expressionEditor = new ExpressionEditor(steps);
		expressionEditor.addTokenWithPolicy("", CircleVariable.PointX.ordinal(), TokenSpan.BracketPolicy.IfNotNaturalOrPI);
		expressionEditor.addExponent(2);
		expressionEditor.addTokenWithPolicy("+", CircleVariable.PointY.ordinal(), TokenSpan.BracketPolicy.IfNotNaturalOrPI);
		expressionEditor.addExponent(2);
		expressionEditor.addTokenWithPolicy("-", CircleVariable.CoefficientGeneralA.ordinal(), TokenSpan.BracketPolicy.IfNotSimpleOrRoot);
		expressionEditor.addTokenWithPolicy("*", CircleVariable.PointX.ordinal(), TokenSpan.BracketPolicy.IfNotSimpleOrRoot);
		expressionEditor.addTokenWithPolicy(" - ", CircleVariable.CoefficientGeneralB.ordinal(), TokenSpan.BracketPolicy.IfNotSimpleOrRoot);
		expressionEditor.addTokenWithPolicy("*", CircleVariable.PointY.ordinal(), TokenSpan.BracketPolicy.IfNotSimpleOrRoot);
		expressionEditor.addTokenWithPolicy(" + ", CircleVariable.CoefficientGeneralC.ordinal(), TokenSpan.BracketPolicy.IfNotSimpleOrRoot);
		expressionEditor.addToken(" = ");
		expressionEditor.addToken("0");

		// The map stays null unless at least one value is given, so
		// buildGeneralLineEquationDefault hands buildWithValues a null map; only non-null
		// arguments become entries, so an omitted coefficient simply has no entry.
		HashMap<Integer, Expression> renderInputs = null;
		if (A != null || B != null || C != null) {
			renderInputs = new HashMap<Integer, Expression>();
			if (A != null) {
				renderInputs.put(CircleVariable.CoefficientGeneralA.ordinal(), A);
			}
			if (B != null) {
				renderInputs.put(CircleVariable.CoefficientGeneralB.ordinal(), B);
			}
			if (C != null) {
				renderInputs.put(CircleVariable.CoefficientGeneralC.ordinal(), C);
			}
		}
		return expressionEditor.buildWithValues(renderInputs);
	}

	/**
	 * Renders (x_A − a)(x − a) + (y_A − b)(y − b) = r², pairing point A's offsets from the centre
	 * with the current point's offsets, with no exponent on the brackets. With centre (0, 0), r =
	 * 5 and A = (3, 4), filling those values gives (3 − 0)(x − 0) + (4 − 0)(y − 0) = 5².
	 */
	public FormattedRow buildCircleEquationWithPoints(Expression a,
	                                                  Expression b,
	                                                  Expression r,
	                                                  Expression x,
	                                                  Expression y,
	                                                  Expression xA,
	                                                  Expression yA) {
		ExpressionEditor expressionEditor = new ExpressionEditor(steps);
		// The literal parentheses enclose each difference; the coordinate slot inside uses
		// NotDisplay while the subtracted centre coordinate uses IfNotSimpleOrRoot.
		expressionEditor.addTokenWithPolicy("(", CircleVariable.PointAX.ordinal(), TokenSpan.BracketPolicy.NotDisplay);
		expressionEditor.addTokenWithPolicy(" - ", CircleVariable.CoefficientA.ordinal(), TokenSpan.BracketPolicy.IfNotSimpleOrRoot);
		expressionEditor.addToken(")");
		expressionEditor.addTokenWithPolicy("(", CircleVariable.PointX.ordinal(), TokenSpan.BracketPolicy.NotDisplay);
		expressionEditor.addTokenWithPolicy(" - ", CircleVariable.CoefficientA.ordinal(), TokenSpan.BracketPolicy.IfNotSimpleOrRoot);
		expressionEditor.addToken(")");
		expressionEditor.addToken("+");
		expressionEditor.addTokenWithPolicy("(", CircleVariable.PointAY.ordinal(), TokenSpan.BracketPolicy.NotDisplay);
		expressionEditor.addTokenWithPolicy(" - ", CircleVariable.CoefficientB.ordinal(), TokenSpan.BracketPolicy.IfNotSimpleOrRoot);
		expressionEditor.addToken(")");
		expressionEditor.addTokenWithPolicy("(", CircleVariable.PointY.ordinal(), TokenSpan.BracketPolicy.NotDisplay);
		expressionEditor.addTokenWithPolicy(" - ", CircleVariable.CoefficientB.ordinal(), TokenSpan.BracketPolicy.IfNotSimpleOrRoot);
		expressionEditor.addToken(")");
		// The " = " text precedes the radius slot, and the exponent 2 added right after applies to
		// r.
		expressionEditor.addTokenWithPolicy(" = ", CircleVariable.Radius.ordinal(), TokenSpan.BracketPolicy.IfNotNaturalOrPI);
		expressionEditor.addExponent(2);

		HashMap<Integer, Expression> renderInputs = null;
		// Same null-map rule as buildGeneralLineEquation, over all seven arguments.
		if (a != null || b != null || x != null || y != null || r != null || xA != null || yA != null) {
			renderInputs = new HashMap<Integer, Expression>();
			if (a != null) {
				renderInputs.put(CircleVariable.CoefficientA.ordinal(), a);
			}
			if (b != null) {
				renderInputs.put(CircleVariable.CoefficientB.ordinal(), b);
			}
			if (x != null) {
				renderInputs.put(CircleVariable.PointX.ordinal(), x);
			}
			if (y != null) {
				renderInputs.put(CircleVariable.PointY.ordinal(), y);
			}
			if (r != null) {
				renderInputs.put(CircleVariable.Radius.ordinal(), r);
			}
			if (xA != null) {
				renderInputs.put(CircleVariable.PointAX.ordinal(), xA);
			}
			if (yA != null) {
				renderInputs.put(CircleVariable.PointAY.ordinal(), yA);
			}
		}
		return expressionEditor.buildWithValues(renderInputs);
	}

	/**
	 * The variable's symbol equal to value, e.g. a = 2.
	 */
	public String[] buildCoefficientValue(int variable, Expression value) {
		return formatStep(variable, value);
	}

	public String[] buildLineText(String[] left, Expression right) {
		return formatLines(left, right);
	}

	public String[] buildEquationText(String[] left, String[] right) {
		return formatPair(left, right);
	}

	public String[] buildLineRadiusFormula(String[] left, Expression right, String label, boolean appendApproximation) {
		return formatLinesFlag(left, right, label, appendApproximation);
	}

	public FormattedRow buildPointCoordinate(int pointIndex) {
		return buildPointCoordinates(pointIndex, null, null);
	}

	/**
	 * Only PointAX and PointBX select a named point; any other index, PointAY or PointBY included,
	 * falls to the centre, whose coordinates are the CoefficientA and CoefficientB slots. For
	 * example PointBX yields B = (x_B,  y_B), and Midpoint yields the Midpoint label followed by =
	 * (a,  b).
	 */
	public FormattedRow buildPointCoordinates(int pointIndex, Expression x, Expression y) {
		int pointXVar = pointIndex == CircleVariable.PointAX.ordinal()
				? CircleVariable.PointAX.ordinal()
				: pointIndex == CircleVariable.PointBX.ordinal()
						? CircleVariable.PointBX.ordinal()
						: CircleVariable.CoefficientA.ordinal();
		int pointYVar = pointIndex == CircleVariable.PointAX.ordinal()
				? CircleVariable.PointAY.ordinal()
				: pointIndex == CircleVariable.PointBX.ordinal() ? CircleVariable.PointBY.ordinal() : CircleVariable.CoefficientB.ordinal();

		ExpressionEditor expressionEditor = new ExpressionEditor(steps);
		// The centre is named through getLabel(Midpoint), a token array, while A and B are plain
		// letters from pointLetter, which is reached here only for PointAX or PointBX.
		if (pointXVar == CircleVariable.CoefficientA.ordinal()) {
			expressionEditor.addTokens(getLabel(CircleVariable.Midpoint.ordinal()));
		} else {
			expressionEditor.addToken(pointLetter(pointIndex));
		}
		expressionEditor.addToken(" = ");
		expressionEditor.addTokenWithPolicy("(", pointXVar, TokenSpan.BracketPolicy.NotDisplay);
		expressionEditor.addTokenWithPolicy(",  ", pointYVar, TokenSpan.BracketPolicy.NotDisplay);
		expressionEditor.addToken(")");

		// x and y go into whichever coordinate slots were chosen above, so the same call fills a
		// named point or the centre.
		HashMap<Integer, Expression> renderInputs = null;
		if (x != null || y != null) {
			renderInputs = new HashMap<Integer, Expression>();
			if (x != null) {
				renderInputs.put(pointXVar, x);
			}
			if (y != null) {
				renderInputs.put(pointYVar, y);
			}
		}
		return expressionEditor.buildWithValues(renderInputs);
	}

	public FormattedRow buildCoefficientFormula(int coefficientVar) {
		return buildCoefficientFormulaWith(coefficientVar, null);
	}

	/**
	 * Renders a = A/2 or b = B/2, the centre coordinate taken from the matching general
	 * coefficient of x² + y² − A·x − B·y + C = 0; for A = 4 and B = −6 the centre is (2, −3). Only
	 * CoefficientA and CoefficientB have a matching general coefficient; any other index leaves
	 * the slot at −1 while still writing the label of coefficientVar.
	 */
	public FormattedRow buildCoefficientFormulaWith(int coefficientVar, Expression value) {
		ExpressionEditor expressionEditor = new ExpressionEditor(steps);
		int coefficientGeneralVar = -1;
		if (coefficientVar == CircleVariable.CoefficientA.ordinal()) {
			coefficientGeneralVar = CircleVariable.CoefficientGeneralA.ordinal();
		} else if (coefficientVar == CircleVariable.CoefficientB.ordinal()) {
			coefficientGeneralVar = CircleVariable.CoefficientGeneralB.ordinal();
		}
		expressionEditor.addTokens(getLabel(coefficientVar));
		expressionEditor.addToken(" = ");
		// The numerator tags, then the denominator tags, sit inside the fraction tags; they must
		// stay balanced and in this order.
		expressionEditor.addToken(ExpressionTags.fractionTag);
		expressionEditor.addTokenWithPolicy(ExpressionTags.counterTag, coefficientGeneralVar, TokenSpan.BracketPolicy.NotDisplay);
		expressionEditor.addToken(ExpressionTags.counterEndTag);
		expressionEditor.addToken(ExpressionTags.denominatorTag);
		expressionEditor.addToken("2");
		expressionEditor.addToken(ExpressionTags.denominatorEndTag);
		expressionEditor.addToken(ExpressionTags.fractionEndTag);

		HashMap<Integer, Expression> renderInputs = null;
		// A value, when given, fills the general coefficient in the numerator, not the coordinate
		// on the left.
		if (value != null) {
			renderInputs = new HashMap<Integer, Expression>();
			renderInputs.put(coefficientGeneralVar, value);
		}
		return expressionEditor.buildWithValues(renderInputs);
	}

	public String[] getYRootNames() {
		return ySolver.getFormattedTexts();
	}

	public String getYName() {
		return yName;
	}

	public String[] getXRootNames() {
		return xSolver.getFormattedTexts();
	}

	public String getXName() {
		return xName;
	}

	/**
	 * Builds fresh red x and y cells from xName and yName, and registers Root0 in the shared steps
	 * as x with subscript 0. Calling it again replaces both cells and calls addStep for Root0 once
	 * more.
	 */
	public void initRoots() {
		xSolver = new Cell();
		xSolver.setRawTexts(new String[] { xName });
		xSolver.setFormat(ColorPalette.redColor());
		steps.addStep(CircleVariable.Root0.ordinal(), new String[] { xSolver.getRawTexts()[0], ExpressionTags.subTag, "0", ExpressionTags.subEndTag }, ColorPalette.redColor());

		ySolver = new Cell();
		ySolver.setRawTexts(new String[] { yName });
		ySolver.setFormat(ColorPalette.redColor());
	}

	/**
	 * The Default variants pass null for every value, so buildWithValues receives a null map.
	 */
	public FormattedRow buildGeneralLineEquationDefault() {
		return buildGeneralLineEquation(null, null, null);
	}

	public FormattedRow buildRadiusFormulaDefault() {
		return buildRadiusFormula(null, null, null);
	}

	public FormattedRow buildCircleEquationDefault() {
		return buildCircleEquation(null, null, null, null, null);
	}
	
	public FormattedRow buildCircleEquationWithPointsDefault() {
		return buildCircleEquationWithPoints(null, null, null, null, null, null, null);
	}

	/**
	 * Renders the canonical form (x − a)² + (y − b)² = r². Filling a = 2, b = −3 and r = 5 puts
	 * those values into the a, b and r slots of the same template, with the centre slots bracketed
	 * per IfNotSimpleOrRoot.
	 */
	public FormattedRow buildCircleEquation(Expression a, Expression b, Expression r, Expression x, Expression y) {
		ExpressionEditor expressionEditor = new ExpressionEditor(steps);
		expressionEditor.addTokenWithPolicy("(", CircleVariable.PointX.ordinal(), TokenSpan.BracketPolicy.NotDisplay);
		expressionEditor.addTokenWithPolicy(" - ", CircleVariable.CoefficientA.ordinal(), TokenSpan.BracketPolicy.IfNotSimpleOrRoot);
		expressionEditor.addToken(")");
		expressionEditor.addExponent(2);
		expressionEditor.addToken("+");
		expressionEditor.addTokenWithPolicy("(", CircleVariable.PointY.ordinal(), TokenSpan.BracketPolicy.NotDisplay);
		expressionEditor.addTokenWithPolicy(" - ", CircleVariable.CoefficientB.ordinal(), TokenSpan.BracketPolicy.IfNotSimpleOrRoot);
		expressionEditor.addToken(")");
		expressionEditor.addExponent(2);
		expressionEditor.addTokenWithPolicy(" = ", CircleVariable.Radius.ordinal(), TokenSpan.BracketPolicy.IfNotNaturalOrPI);
		expressionEditor.addExponent(2);

		HashMap<Integer, Expression> renderInputs = null;
		if (a != null || b != null || x != null || y != null || r != null) {
			renderInputs = new HashMap<Integer, Expression>();
			if (a != null) {
				renderInputs.put(CircleVariable.CoefficientA.ordinal(), a);
			}
			if (b != null) {
				renderInputs.put(CircleVariable.CoefficientB.ordinal(), b);
			}
			if (x != null) {
				renderInputs.put(CircleVariable.PointX.ordinal(), x);
			}
			if (y != null) {
				renderInputs.put(CircleVariable.PointY.ordinal(), y);
			}
			if (r != null) {
				renderInputs.put(CircleVariable.Radius.ordinal(), r);
			}
		}
		return expressionEditor.buildWithValues(renderInputs);
	}

	/**
	 * Renders r = √((A/2)² + (B/2)² − C), the radius from the general form. For A = 4, B = −6, C =
	 * −12: 2² + (−3)² − (−12) = 4 + 9 + 12 = 25, so r = 5. Values fill only A, B and C; the radius
	 * on the left stays as its label.
	 */
	public FormattedRow buildRadiusFormula(Expression A, Expression B, Expression C) {
		ExpressionEditor expressionEditor = new ExpressionEditor(steps);
		expressionEditor.addTokens(getLabel(CircleVariable.Radius.ordinal()));
		expressionEditor.addToken(" = ");
		// The sqrt tags enclose the whole sum down to the sqrtEndTag below, and each halved
		// coefficient sits in literal parentheses so its exponent squares the whole fraction.
		expressionEditor.addToken(ExpressionTags.sqrtTag);
		expressionEditor.addToken("( ");
		expressionEditor.addToken(ExpressionTags.fractionTag);
		expressionEditor.addTokenWithPolicy(ExpressionTags.counterTag, CircleVariable.CoefficientGeneralA.ordinal(), TokenSpan.BracketPolicy.NotDisplay);
		expressionEditor.addToken(ExpressionTags.counterEndTag);
		expressionEditor.addToken(ExpressionTags.denominatorTag);
		expressionEditor.addToken("2");
		expressionEditor.addToken(ExpressionTags.denominatorEndTag);
		expressionEditor.addToken(ExpressionTags.fractionEndTag);
		expressionEditor.addToken(" )");
		expressionEditor.addExponent(2);
		expressionEditor.addToken(" + ");
		expressionEditor.addToken("( ");
		expressionEditor.addToken(ExpressionTags.fractionTag);
		expressionEditor.addTokenWithPolicy(ExpressionTags.counterTag, CircleVariable.CoefficientGeneralB.ordinal(), TokenSpan.BracketPolicy.NotDisplay);
		expressionEditor.addToken(ExpressionTags.counterEndTag);
		expressionEditor.addToken(ExpressionTags.denominatorTag);
		expressionEditor.addToken("2");
		expressionEditor.addToken(ExpressionTags.denominatorEndTag);
		expressionEditor.addToken(ExpressionTags.fractionEndTag);
		expressionEditor.addToken(" )");
		expressionEditor.addExponent(2);
		// C is subtracted inside the root, before the closing sqrt tag.
		expressionEditor.addTokenWithPolicy(" - ", CircleVariable.CoefficientGeneralC.ordinal(), TokenSpan.BracketPolicy.IfNotSimpleOrRoot);
		expressionEditor.addToken(ExpressionTags.sqrtEndTag);

		HashMap<Integer, Expression> renderInputs = null;
		if (A != null || B != null || C != null) {
			renderInputs = new HashMap<Integer, Expression>();
			if (A != null) {
				renderInputs.put(CircleVariable.CoefficientGeneralA.ordinal(), A);
			}
			if (B != null) {
				renderInputs.put(CircleVariable.CoefficientGeneralB.ordinal(), B);
			}
			if (C != null) {
				renderInputs.put(CircleVariable.CoefficientGeneralC.ordinal(), C);
			}
		}
		return expressionEditor.buildWithValues(renderInputs);
	}
}
