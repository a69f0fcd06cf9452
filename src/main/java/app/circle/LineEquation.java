/*
 * Models a straight line entered in one of four forms and derives its other descriptions along
 * with step-by-step calculation texts. Input reaches the model through validateCell, which stores
 * the value with a setter that calls notifyChange. onChanged then loops over isReady, which runs
 * the compute method of each derived cell whose inputs are all present. The compute methods fill
 * in the slope, intercept, general coefficients, root and function value, writing texts into
 * calculation nodes opened by prepareCalculation and closed by endUpdate. Finally buildSteps
 * assembles the named step groups for the form, reading those nodes back, and LinearProblem
 * formats every text.
 */
package app.circle;

import app.core.FormulaModel;
import app.core.Relation;
import app.core.Report;
import app.core.SolutionSteps;
import app.core.TextStyle;
import app.core.ToggleState;
import app.core.TypedText;
import app.core.TypedText.Status;
import app.core.ValueKind;
import app.core.expr.DimensionKey;
import app.core.expr.Expression;
import app.core.expr.Expression2;
import app.core.expr.ExpressionTags;
import app.core.expr.Fraction;
import app.core.expr.Interval;
import app.core.expr.Item;
import app.core.expr.ItemGroup;
import app.core.expr.MathUtils;
import app.core.expr.Range;
import app.core.expr.RationalExpr;
import app.core.expr.RealSet;
import app.core.expr.Variable;
import app.i18n.Translator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;

/** Analytic geometry: line equations in slope-intercept, general, two-point and free forms. */
public class LineEquation extends FormulaModel implements ToggleState {
	/** Forms in which the line can be entered. */
	public enum LineForm {
		/**
		 * The codes are not cell ordinals. SlopeIntercept's code is the id of the calculation node
		 * into which computeFromFreeForm, computeFromGeneral and computeFromTwoPoints write the
		 * derived slope-intercept steps, and buildSteps reads that node back by the same code.
		 */
		SlopeIntercept(1000),
		General(2000),
		TwoPoints(3000),
		FreeForm(4000);

		private int code;

		LineForm(int code)
		{
			this.code = code;
		}

		public int getCode() {
			return code;
		}
	}

	/**
	 * Slope a and intercept b of y = a*x + b. They are entered directly in the slope-intercept
	 * form and derived in the other forms; computeFromTwoPoints sets both to null when the two
	 * points share an x coordinate, and several builders treat a null slope as that case.
	 */
	private Expression coefficientA;
	private Expression coefficientB;
	/**
	 * Root of the line, written by computeRoots through setCellValue and used in buildSteps as the
	 * bound of the inequality intervals.
	 */
	private Expression root0;
	/**
	 * Argument and value of the function: computePointY writes pointY from pointX, a and b.
	 */
	private Expression pointX;
	private Expression pointY;
	/**
	 * Coordinates of points A and B. Together they are the input of the two-point form, and A is
	 * also the point through which the perpendicular, parallel and point-to-line distance steps
	 * pass.
	 */
	private Expression pointAX;
	private Expression pointAY;
	private Expression pointBX;
	private Expression pointBY;
	/**
	 * Overwritten by midpointStep. The TwoPoints bisector step reads them, so midpointStep must
	 * run before it.
	 */
	private Expression midpointX;
	private Expression midpointY;
	/**
	 * A, B and C of A*x + B*y + C = 0, entered in the general form and derived in the others.
	 */
	private Expression coefficientGeneralA;
	private Expression coefficientGeneralB;
	private Expression coefficientGeneralC;
	/**
	 * The whole formula typed in the free form; computeFromFreeForm splits it into slope and
	 * intercept.
	 */
	private Expression freeForm;

	/**
	 * Fixed at construction. It decides which cells the constructor enables, which cells isEnabled
	 * treats as inputs, and which groups buildSteps produces.
	 */
	private LineForm form;
	/**
	 * Created in the constructor over the same steps and labels as the model; every equation and
	 * step text passes through it.
	 */
	private LinearProblem formatter;

	/** Creates a line-equation model for the selected form. */
	public LineEquation(LineForm value)
	{
		// Uses the default input specs from LinearProblem, which the next constructor pairs with
		// the default labels.
		this(value, LinearProblem.createInputSpecs());
	}

	/** Creates a line-equation model for the selected form. */
	public LineEquation(LineForm lineForm, SolutionSteps steps)
	{
		this(lineForm, steps, LinearProblem.createLabels());
	}

	/** Creates a line-equation model for the selected form. */
	public LineEquation(LineForm lineForm, SolutionSteps steps, LinkedHashMap<Integer, String> labels)
	{
		// cells and labels are inherited fields. They must be set before the formatter is created,
		// because the formatter is built from them.
		form = lineForm;
		cells = steps;
		this.labels = labels;

		formatter = new LinearProblem(cells, this.labels);

		// The midpoint coordinate cells are enabled for every form, before the form-specific
		// switch.
		setCellEnabled(AnalyticQuantity.MidpointX.ordinal(), true);
		setCellEnabled(AnalyticQuantity.MidpointY.ordinal(), true);

		// Each form enables the cells it can derive. Its own input cells (a and b, the general
		// coefficients, or both points) are left out, and PointAX and PointAY are not enabled in
		// any form.
		switch (lineForm) {
			case TwoPoints:
				setCellEnabled(AnalyticQuantity.Root0.ordinal(), true);
				setCellEnabled(AnalyticQuantity.PointX.ordinal(), true);
				setCellEnabled(AnalyticQuantity.PointY.ordinal(), true);

				setCellEnabled(AnalyticQuantity.CoefficientA.ordinal(), true);
				setCellEnabled(AnalyticQuantity.CoefficientB.ordinal(), true);

				setCellEnabled(AnalyticQuantity.CoefficientGeneralA.ordinal(), true);
				setCellEnabled(AnalyticQuantity.CoefficientGeneralB.ordinal(), true);
				setCellEnabled(AnalyticQuantity.CoefficientGeneralC.ordinal(), true);

				setCellEnabled(AnalyticQuantity.DistanceFromPointToLine.ordinal(), true);
				setCellEnabled(AnalyticQuantity.DistanceBetweenTwoPoints.ordinal(), true);

				setCellEnabled(AnalyticQuantity.Midpoint.ordinal(), true);
				setCellEnabled(AnalyticQuantity.FreeForm.ordinal(), true);
				
				setCellEnabled(AnalyticQuantity.PointYValue.ordinal(), true);

				break;

			case SlopeIntercept:
				setCellEnabled(AnalyticQuantity.Root0.ordinal(), true);
				setCellEnabled(AnalyticQuantity.PointY.ordinal(), true);

				setCellEnabled(AnalyticQuantity.CoefficientGeneralA.ordinal(), true);
				setCellEnabled(AnalyticQuantity.CoefficientGeneralB.ordinal(), true);
				setCellEnabled(AnalyticQuantity.CoefficientGeneralC.ordinal(), true);

				setCellEnabled(AnalyticQuantity.PointBX.ordinal(), true);
				setCellEnabled(AnalyticQuantity.PointBY.ordinal(), true);

				setCellEnabled(AnalyticQuantity.DistanceFromPointToLine.ordinal(), true);
				setCellEnabled(AnalyticQuantity.DistanceBetweenTwoPoints.ordinal(), true);

				setCellEnabled(AnalyticQuantity.Midpoint.ordinal(), true);
				setCellEnabled(AnalyticQuantity.FreeForm.ordinal(), true);
				
				// SlopeIntercept and FreeForm call setCellSelected for PointYValue, where
				// TwoPoints and General call setCellEnabled.
				setCellSelected(AnalyticQuantity.PointYValue.ordinal(), true);

				break;

			case General:
				setCellEnabled(AnalyticQuantity.Root0.ordinal(), true);
				setCellEnabled(AnalyticQuantity.PointX.ordinal(), true);
				setCellEnabled(AnalyticQuantity.PointY.ordinal(), true);

				setCellEnabled(AnalyticQuantity.CoefficientA.ordinal(), true);
				setCellEnabled(AnalyticQuantity.CoefficientB.ordinal(), true);

				setCellEnabled(AnalyticQuantity.PointBX.ordinal(), true);
				setCellEnabled(AnalyticQuantity.PointBY.ordinal(), true);

				setCellEnabled(AnalyticQuantity.DistanceFromPointToLine.ordinal(), true);
				setCellEnabled(AnalyticQuantity.DistanceBetweenTwoPoints.ordinal(), true);

				setCellEnabled(AnalyticQuantity.Midpoint.ordinal(), true);
				setCellEnabled(AnalyticQuantity.FreeForm.ordinal(), true);
				
				setCellEnabled(AnalyticQuantity.PointYValue.ordinal(), true);

				break;

			case FreeForm:
				// FreeForm is the only form that makes the FreeForm cell visible. It also enables
				// the slope and intercept cells, because this form derives them from the formula.
				setCellVisible(AnalyticQuantity.FreeForm.ordinal(), true);
				setCellEnabled(AnalyticQuantity.CoefficientA.ordinal(), true);
				setCellEnabled(AnalyticQuantity.CoefficientB.ordinal(), true);
				setCellEnabled(AnalyticQuantity.Root0.ordinal(), true);
				setCellEnabled(AnalyticQuantity.PointY.ordinal(), true);

				setCellEnabled(AnalyticQuantity.CoefficientGeneralA.ordinal(), true);
				setCellEnabled(AnalyticQuantity.CoefficientGeneralB.ordinal(), true);
				setCellEnabled(AnalyticQuantity.CoefficientGeneralC.ordinal(), true);

				setCellEnabled(AnalyticQuantity.PointBX.ordinal(), true);
				setCellEnabled(AnalyticQuantity.PointBY.ordinal(), true);

				setCellEnabled(AnalyticQuantity.DistanceFromPointToLine.ordinal(), true);
				setCellEnabled(AnalyticQuantity.DistanceBetweenTwoPoints.ordinal(), true);

				setCellEnabled(AnalyticQuantity.Midpoint.ordinal(), true);
				setCellSelected(AnalyticQuantity.PointYValue.ordinal(), true);

				break;
		}
	}

	@Override
	protected Report checkCell(int cellId, Expression value)
	{
		// Checks one candidate value and collects error messages in a Report. Messages are added
		// but checking does not stop, except for the early returns below.
		AnalyticQuantity cell = AnalyticQuantity.values()[cellId];
		Report result = new Report(cellId, cells.getHints(cellId));
		// Wraps the numeric value so the tests below can compare doubles with MathUtils'
		// approximate comparisons.
		Range newValue = new Range(value.getValue());

		// A free-form formula skips the generic tests because it contains x by design. Any other
		// value that contains a variable is checked only by DimensionKey.isValid and returns at
		// once. So the cell-specific tests below run only for numeric values that do not overflow.
		if (cell == AnalyticQuantity.FreeForm) {
			// Free-form formulas are checked in the switch below.
		} else if (Expression2.hasVariable(value)) {
			if (!DimensionKey.isValid(value))
				result.addMessage(new TypedText(Status.Error, Translator.translate("Niepoprawna warto\u015B\u0107")));
		
			return result;
		} else if (MathUtils.isOverflow(newValue.getValue())) {
			result.addMessage(new TypedText(Status.Error, Translator.translate("Niepoprawna warto\u015B\u0107")));
			return result;
		}

		switch (cell) {
			// A value within tolerance of 0 is rejected for A when the stored B passes isSimple().
			// The next case applies the same rule with A and B swapped. Nothing is checked while
			// the other coefficient is unset.
			case CoefficientGeneralA:
				if ((coefficientGeneralB != null) && (coefficientGeneralB.isSimple()) &&
						MathUtils.isApproxEqual(newValue.getValue(), 0.0)) {
					result.addMessage(new TypedText(Status.Error,
							String.format(Translator.translate("Warto\u015b\u0107 musi by\u0107 r\u00f3\u017cna od %s"), 0)));
				}

				break;

			case CoefficientGeneralB:
				if ((coefficientGeneralA != null) && (coefficientGeneralA.isSimple()) &&
						MathUtils.isApproxEqual(newValue.getValue(), 0.0)) {
					result.addMessage(new TypedText(Status.Error,
							String.format(Translator.translate("Warto\u015b\u0107 musi by\u0107 r\u00f3\u017cna od %s"), 0)));
				}
				break;

			// In the two-point form, a coordinate is rejected when it would place A on B. For
			// example, with yA = 2 and B = (1, 2), entering 1 for xA is rejected. The next three
			// cases apply the same test to the other coordinates. Each test runs only when the
			// other three coordinates are stored.
			case PointAX:
				if (form == LineForm.TwoPoints && pointBX != null && pointAY != null && pointBY != null &&
				    MathUtils.isApproxEqual(pointAY.getValue(), pointBY.getValue()) &&
				    MathUtils.isApproxEqual(pointBX.getValue(), newValue.getValue()))
					result.addMessage(new TypedText(Status.Error,
						    String.format(Translator.translate("Warto\u015b\u0107 musi by\u0107 r\u00f3\u017cna od %s"), newValue.getValue())));

				break;

			case PointBX:
				if (form == LineForm.TwoPoints && pointAX != null && pointAY != null && pointBY != null &&
				    MathUtils.isApproxEqual(pointAY.getValue(), pointBY.getValue()) &&
				    MathUtils.isApproxEqual(pointAX.getValue(), newValue.getValue()))
					result.addMessage(new TypedText(Status.Error,
					String.format(Translator.translate("Warto\u015b\u0107 musi by\u0107 r\u00f3\u017cna od %s"), newValue.getValue())));

				break;

			case PointAY:
				if (form == LineForm.TwoPoints && pointAX != null && pointBX != null && pointBY != null &&
				    MathUtils.isApproxEqual(pointAX.getValue(), pointBX.getValue()) &&
				    MathUtils.isApproxEqual(pointBY.getValue(), newValue.getValue()))
					result.addMessage(new TypedText(Status.Error,
					String.format(Translator.translate("Warto\u015b\u0107 musi by\u0107 r\u00f3\u017cna od %s"), newValue.getValue())));

				break;

			case PointBY:
				if (form == LineForm.TwoPoints && pointAX != null && pointBX != null && pointAY != null &&
				    MathUtils.isApproxEqual(pointAX.getValue(), pointBX.getValue()) &&
				    MathUtils.isApproxEqual(pointAY.getValue(), newValue.getValue()))
					result.addMessage(new TypedText(Status.Error,
					String.format(Translator.translate("Warto\u015b\u0107 musi by\u0107 r\u00f3\u017cna od %s"), newValue.getValue())));

				break;

			// The formula must pass three tests in order, and the first failure adds its message:
			// DimensionKey.isLinear for x with the fractions 1 to 12, then isLinear on a reset()
			// copy with 1 alone, then isValid.
			case FreeForm:
				Expression derivative = value.clone();
				derivative.reset();

				if (!DimensionKey.isLinear(value, "x", new Fraction(1),
					     	new Fraction(2), new Fraction(3),
					     	new Fraction(4), new Fraction(5),
					     	new Fraction(6), new Fraction(7),
					     	new Fraction(8), new Fraction(9),
					     	new Fraction(10), new Fraction(11),
					     	new Fraction(12)))
					result.addMessage(new TypedText(Status.Error, Translator.translate("Niepoprawny wz\u00f3r funkcji liniowej")));
				else if (!DimensionKey.isLinear(derivative, "x", new Fraction(1)))
					result.addMessage(new TypedText(Status.Error, Translator.translate("Niepoprawny wz\u00f3r funkcji liniowej")));
				else if (!DimensionKey.isValid(value))
					result.addMessage(new TypedText(Status.Error, Translator.translate("Niepoprawna warto\u015B\u0107")));
		}

		return result;
	}

	@Override
	protected boolean isDefined(Expression value)
	{
		// Any non-null value counts as defined. So validateCell checks every non-null value and
		// lets null through to clear the cell.
		return (value != null);
	}

	@Override
	public boolean isCompact()
	{
		// Free-form models report compact, and isResizable reports them as not resizable; the
		// other three forms report the opposite.
		return (form == LineForm.FreeForm);
	}

	@Override
	public boolean isSingleConstant()
	{
		return true;
	}

	@Override
	public boolean isResizable()
	{
		return (form != LineForm.FreeForm);
	}

	/** Builds the distance calculation step for the two input points. */
	public ItemGroup distanceStep()
	{
		// Returns an empty group rather than null while the form's inputs are incomplete, so
		// buildSteps can share its items without a check.
		ItemGroup step = new ItemGroup();
		if (!isEnabled())
			return step;

		step.addNormalized(new Item(formatter.defaultDistanceFormula()));
		step.addNormalized(new Item(formatter.distanceFormula(pointAX, pointAY, pointBX, pointBY)));

		// Differences xB - xA and yB - yA. For A(1,2) and B(4,6) they are 3 and 4, and the sum of
		// their squares built below is 9 + 16 = 25.
		Expression deltaX = Expression2.sumTerms(pointBX,
				Expression2.negate(pointAX));
		Expression deltaY = Expression2.sumTerms(pointBY,
				Expression2.negate(pointAY));

		Expression2 radicand = new Expression2(Expression2.power(
					                               deltaX, new Fraction(2)),
				                               Expression2.Operator.Addition);
		radicand.addTerm(Expression2.power(deltaY, new Fraction(2)));
		// The sum of squares is reset() and then passed to multiplyFraction with 1/2 before it
		// appears as the bold labelled result.
		radicand.reset();
		radicand.multiplyFraction(new Fraction(1, 2));

		step.addNormalized(new Item(formatter.labelledFormula(
									AnalyticQuantity.DistanceBetweenTwoPoints.ordinal(),
									radicand.toStrings()), 0, 0, TextStyle.NormalBold));

		return step;
	}

	/** Builds the symbolic line-to-point distance expression. */
	public Expression lineDistanceExpr()
	{
		// Numerator A*xA + B*yA + C, taken from point A and the general coefficients. Callers must
		// have all five set. distanceToLineStep checks only the point.
		Expression signedNumerator = Expression2.sumOfThree(Expression2
				                                                    .product(coefficientGeneralA, pointAX),
				                                            Expression2.product(coefficientGeneralB, pointAY),
						                                    coefficientGeneralC);
		Expression numerator = signedNumerator;

		// A negative numerator is negated so the absolute value is shown. For 3x + 4y - 5 = 0 and
		// A = (0,0), the numerator -5 becomes 5, and the denominator sum A² + B² is 25.
		if (MathUtils.isLess(signedNumerator.getValue(), 0))
			numerator = Expression2.negate(signedNumerator);

		Expression2 denominator = new Expression2(
				Expression2.power(coefficientGeneralA, new Fraction(2)),
				Expression2.Operator.Addition);
		denominator.addTerm(Expression2.power(coefficientGeneralB, new Fraction(2)));
		// The denominator gets the same reset() and multiplyFraction(1/2) treatment as the
		// two-point distance.
		denominator.reset();
		denominator.multiplyFraction(new Fraction(1, 2));

		return Expression2.divide(numerator, denominator);
	}

	/** Builds the distance-from-point-to-line calculation step. */
	public ItemGroup distanceToLineStep()
	{
		// Unlike the other step builders, this returns null when point A is missing, and
		// buildSteps leaves the group out in that case.
		ItemGroup step = null;

		if ((pointAX == null) || (pointAY == null))
			return step;

		step = new ItemGroup();
		step.addItem(new Item(formatter.defaultPointLineDistance()));
		step.addItem(new Item(formatter.pointCoordinatesFormula(
									AnalyticQuantity.PointAX.ordinal(),
									pointAX, pointAY)));
		step.addItem(new Item(
				formatter.pointLineDistanceWithValues(pointAX, pointAY,
						                              coefficientGeneralA, coefficientGeneralB,
						                              coefficientGeneralC)));

		// The distance is shown twice: once as built, then after reset() as the bold result line.
		Expression distance = lineDistanceExpr();

		step.addItem(new Item(formatter.labelledFormula(
				                      AnalyticQuantity.DistanceFromPointToLine.ordinal(),
				                      distance.toStrings())));

		distance.reset();

		step.addItem(new Item(formatter.labelledFormula(
									AnalyticQuantity.DistanceFromPointToLine.ordinal(),
									distance.toStrings()), 0, 0, TextStyle.NormalBold));

		return step;
	}

	/** Stores a value in the field that belongs to the given cell. */
	@Override
	public void setCellValue(int cellId, Expression value)
	{
		// Assigns the field without calling notifyChange, so compute methods and resetCaches can
		// write derived values without reporting a change. Ids that have no field, such as the
		// distance cells, Midpoint and PointYValue, are ignored.
		AnalyticQuantity cell = AnalyticQuantity.values()[cellId];

		switch (cell) {
			case Root0: root0 = value; break;
			case CoefficientGeneralA: coefficientGeneralA = value; break;
			case CoefficientGeneralB: coefficientGeneralB = value; break;
			case CoefficientGeneralC: coefficientGeneralC = value; break;
			case PointAX: pointAX = value; break;
			case PointAY: pointAY = value; break;
			case PointBX: pointBX = value; break;
			case PointBY: pointBY = value; break;
			case CoefficientA: coefficientA = value; break;
			case CoefficientB: coefficientB = value; break;
			case MidpointX: midpointX = value; break;
			case MidpointY: midpointY = value; break;
			case PointX: pointX = value; break;
			case PointY: pointY = value; break;
			case FreeForm: freeForm = value; break;
			default: break;
		}
	}

	/** Recalculates the coefficients for the equivalent general-form line. */
	public void updateGeneralCoefficients()
	{
		// Converts y = a*x + b to A*x + B*y + C = 0, keeping A non-negative in the numeric
		// branches. For a=2, b=3 it gives 2x - y + 3 = 0; for a=-2, b=3 it gives 2x + y - 3 = 0.
		// When a passes isSimple(), the result is A=0, B=1, C=-b. If a or b is missing, the old
		// coefficients are kept.
		if ((coefficientA == null) || (coefficientB == null))
			return;

		if (coefficientA.isSimple()) {
			coefficientGeneralA = new RationalExpr(0);
			coefficientGeneralB = new RationalExpr(1);
			coefficientGeneralC = Expression2.negate(coefficientB);
		} else if (MathUtils.isLess(coefficientA.getValue(), 0.0)) {
			coefficientGeneralA = Expression2.negate(coefficientA);
			coefficientGeneralB = new RationalExpr(1);
			coefficientGeneralC = Expression2.negate(coefficientB);
		} else {
			coefficientGeneralA = coefficientA.clone();
			coefficientGeneralB = new RationalExpr(-1);
			coefficientGeneralC = coefficientB.clone();
		}
	}

	/** Builds the midpoint calculation step. */
	public ItemGroup midpointStep()
	{
		ItemGroup step = new ItemGroup();
		if (!isEnabled())
			return step;

		step.addNormalized(new Item(formatter.defaultMidpoint()));
		step.addNormalized(new Item(formatter.midpointFormula(pointAX, pointAY,
			    pointBX, pointBY)));

		// Writes the midpoint fields as a side effect: ((xA+xB)/2, (yA+yB)/2), which is (2,4) for
		// A(1,2) and B(3,6). buildSteps calls this before the bisector step that reads these
		// fields.
		midpointX = Expression2.product(Expression2.sumTerms(pointAX, pointBX),
				new RationalExpr(1, 2));

		midpointY = Expression2.product(Expression2.sumTerms(pointAY, pointBY),
				new RationalExpr(1, 2));

		step.addNormalized(new Item(formatter.pointCoordinatesFormula(
									AnalyticQuantity.MidpointX.ordinal(), midpointX, midpointY), 0, 0,
					       TextStyle.NormalBold));

		return step;
	}

	/** Builds the line that passes through a point and is parallel to the source line. */
	public ItemGroup parallelStep()
	{
		ItemGroup step = new ItemGroup();

		if (!isEnabled())
			return step;

		// The intercept of the new line, shown through its aliases as a translated b with 1
		// wrapped in subscript tags.
		Variable coef = new Variable("b");
		coef
				.setAliases(new String[] {
						Translator.translate("b"),
						ExpressionTags.subTag,
						"1",
						ExpressionTags.subEndTag
				});
		step.addItem(new Item(formatter.linearFunctionFormula(null, coef)));

		// Without point A, the step shows only the template with the known slope and a prompt for
		// A's coordinates.
		if ((pointAX == null) || (pointAY == null)) {
			if (coefficientA != null) {
				step.addItem(new Item(formatter.labelledFormula(
						AnalyticQuantity.PointY.ordinal(),
						buildSlopeTexts(coefficientA, coef, false))));
			}

			step.addItem(new Item(new String[] {
				Translator.translate("Podaj wsp\u00F3\u0142rz\u0119dne punktu") + " A"
			}));
		} else {
			step.addItem(new Item(formatter.pointCoordinatesFormula(
			                          AnalyticQuantity.PointAX.ordinal(), pointAX,
			                          pointAY)));

			// The parallel line keeps slope a, so substituting A gives yA = a*xA + b1 and
			// therefore b1 = yA - a*xA. For a=2 and A(1,5), b1 = 3 and the bold result is y = 2x +
			// 3.
			if (coefficientA != null) {
				Expression2 formula = new Expression2(coefficientA.clone(),
				                                      Expression2.Operator.Multiplication);
				formula.addTerm(pointAX.clone());

				Expression2 function = new Expression2(formula,
				                                       Expression2.Operator.Addition);
				function.addTerm(coef.clone());
				step.addItem(new Item(formatter.formulaFromParts(
						pointAY.toStrings(), function)));

				Expression coefTerm = Expression2.product(coefficientA, pointAX);

				Expression2 result = new Expression2(coefTerm, Expression2.Operator.Addition);
				result.addTerm(coef.clone());
				result.normalizeAll();
				step.addItem(new Item(formatter.functionEquation(pointAY
						                                                 .toStrings(), result.toStrings())));

				coefTerm = Expression2.sumTerms(pointAY, Expression2.negate(Expression2
						                                                            .product(coefficientA, pointAX)));
				step.addItem(new Item(formatter.functionEquation(coef.toStrings(),
						coefTerm.toStrings())));

				step.addItem(new Item(formatter.labelledFormula(
											AnalyticQuantity.PointY.ordinal(),
											buildSlopeTexts(coefficientA, coefTerm, false)), 0, 0,
						       			TextStyle.NormalBold));
			} else {
				// With no slope, the source line has equal x coordinates, so the parallel through
				// A is the vertical line x = xA.
				step.addItem(new Item(formatter.labelledFormula(
											AnalyticQuantity.PointX.ordinal(),
											pointAX.toStrings()), 0, 0, TextStyle.NormalBold));
			}
		}

		return step;
	}

	/** Builds the perpendicular or bisector-style step through a point. */
	public ItemGroup buildBisectorStep(int index, Expression pointX, Expression pointY)
	{
		// Builds the line perpendicular to the current one through the given point. index is the
		// cell ordinal used to label that point: buildSteps passes PointAX for the perpendicular
		// through A and MidpointX for the bisector through the midpoint. The parameters shadow the
		// pointX and pointY fields.
		ItemGroup step = new ItemGroup();
		if (!isEnabled())
			return step;

		Variable coef = new Variable("b");
		coef
				.setAliases(new String[] {
						Translator.translate("b"),
						ExpressionTags.subTag,
						"1",
						ExpressionTags.subEndTag
				});

		step
				.addItem(new Item(formatter.perpendicularLineEquation(
						index, null, coef)));

		// Without the point, the step shows a template with slope -1/a, or a row for the x cell
		// when a passes isSimple(). The prompt appears only for point A, since the midpoint is
		// computed rather than entered.
		if ((pointX == null) || (pointY == null)) {
			if (coefficientA != null) {
				if (coefficientA.isSimple()) {
					step.addItem(new Item(formatter.formatRowIndex(
							AnalyticQuantity.PointX.ordinal(), index)));
				} else {
					Expression2 quotient = Expression2.divide(new RationalExpr(
							                                          -1), coefficientA.clone());
					quotient.reset();

					step.addItem(new Item(formatter.labelledFormula(
							AnalyticQuantity.PointY.ordinal(),
							buildSlopeTexts(quotient, coef, false))));
				}
			}

			if (index == AnalyticQuantity.PointAX.ordinal()) {
				step.addItem(new Item(new String[] {
					Translator.translate("Podaj wsp\u00F3\u0142rz\u0119dne punktu") + " A"
				}));
			}
		} else {
			step.addItem(new Item(formatter.pointCoordinatesFormula(index,
					pointX, pointY)));

			// With no slope, the given line is vertical, so the perpendicular through the point is
			// the horizontal line y = y0.
			if (coefficientA == null) {
				step.addItem(new Item(formatter.labelledFormula(
											AnalyticQuantity.PointY.ordinal(),
											pointY.toStrings()), 0, 0, TextStyle.NormalBold));
			} else if (coefficientA.isSimple()) {
				step.addItem(new Item(formatter.labelledFormula(
					   AnalyticQuantity.PointX.ordinal(), pointX.toStrings()), 0, 0,
					       		TextStyle.NormalBold));
			} else {
				// Otherwise the slope is -1/a and b1 = y0 - (-1/a)*x0. For a=2 and the point
				// (2,3), the slope is -1/2, b1 = 3 + 1 = 4, and the line is y = -x/2 + 4. For the
				// bisector of A(1,2) and B(3,6): a=2, midpoint (2,4), b1 = 5.
				Expression2 quotient = Expression2.divide(new RationalExpr(-1), coefficientA.clone());
				Expression2 formula = new Expression2(quotient, Expression2.Operator.Multiplication);
				formula.addTerm(pointX.clone());

				Expression2 function = new Expression2(formula,
				                                       Expression2.Operator.Addition);
				function.addTerm(coef.clone());

				step.addItem(new Item(formatter.formulaFromParts(
						pointY.toStrings(), function)));

				// quotient is reset() only after the unevaluated -1/a has been shown by
				// formulaFromParts, so the lines that follow use the evaluated slope.
				quotient.reset();
				Expression positiveTerm = Expression2.product(quotient, pointX);
				Expression2 reflected = new Expression2(positiveTerm, Expression2.Operator.Addition);
				reflected.addTerm(coef.clone());
				reflected.normalizeAll();

				step.addItem(new Item(formatter.functionEquation(
						pointY.toStrings(), reflected.toStrings())));

				positiveTerm = Expression2.sumTerms(pointY,
						Expression2.negate(positiveTerm));

				step.addItem(new Item(formatter.functionEquation(
						coef.toStrings(), positiveTerm
								.toStrings())));

				step.addItem(new Item(formatter.labelledFormula(
											AnalyticQuantity.PointY.ordinal(),
											buildSlopeTexts(quotient, positiveTerm, false)), 0, 0,
						       			TextStyle.NormalBold));
			}
		}

		return step;
	}

	/** Recomputes derived values affected by the changed input. */
	@Override
	protected void onChanged()
	{
		// Derives every cell reachable from the current inputs, then rebuilds the displayed steps.
		recalculateAll();

		// updates starts as the ids with active input plus those already pending. A cell is
		// derived when isReady finds all its inputs in updates and the cell itself absent.
		ArrayList<Integer> updates = (ArrayList<Integer>) activeIds.clone();
		updates.addAll((ArrayList<Integer>) pendingIds.clone());

		boolean modified = false;

		// Each pass runs every readiness test once. New pending ids join updates only at the end
		// of a pass, so a value derived in one pass feeds other cells in the next. Pass one
		// derives the slope from the general coefficients, the points or the formula; pass two
		// derives the root, general coefficients and function value. The loop ends after a pass
		// derives nothing. Derived cells enter updates and fail isReady from then on, so the
		// number of passes is bounded.
		do {
			modified = false;

			if (isReady(AnalyticQuantity.CoefficientA, updates)) {
				pendingIds.add(AnalyticQuantity.CoefficientA.ordinal());
				pendingIds.add(AnalyticQuantity.CoefficientB.ordinal());

				// computeFromTwoPoints already set the general coefficients, so they are marked
				// pending here and isReady does not derive them again.
				if (form == LineForm.TwoPoints) {
					pendingIds.add(AnalyticQuantity.CoefficientGeneralA.ordinal());
					pendingIds.add(AnalyticQuantity.CoefficientGeneralB.ordinal());
					pendingIds.add(AnalyticQuantity.CoefficientGeneralC.ordinal());
				}

				modified = true;
			}

			if (isReady(AnalyticQuantity.CoefficientB, updates)) {
				pendingIds.add(AnalyticQuantity.CoefficientB.ordinal());
				modified = true;
			}
			
			if (isReady(AnalyticQuantity.Root0, updates)) {
				pendingIds.add(AnalyticQuantity.Root0.ordinal());
				modified = true;
			}

			if (isReady(AnalyticQuantity.CoefficientGeneralA, updates)) {
				pendingIds.add(AnalyticQuantity.CoefficientGeneralA.ordinal());
				modified = true;
			}

			if (isReady(AnalyticQuantity.CoefficientGeneralB, updates)) {
				pendingIds.add(AnalyticQuantity.CoefficientGeneralB.ordinal());
				modified = true;
			}

			if (isReady(AnalyticQuantity.CoefficientGeneralC, updates)) {
				pendingIds.add(AnalyticQuantity.CoefficientGeneralC.ordinal());
				modified = true;
			}

			if (isReady(AnalyticQuantity.PointX, updates)) {
				pendingIds.add(AnalyticQuantity.PointX.ordinal());
				modified = true;
			}

			// PointYValue is marked with PointY because computePointY fills the nodes of both.
			if (isReady(AnalyticQuantity.PointY, updates)) {
				pendingIds.add(AnalyticQuantity.PointY.ordinal());
				pendingIds.add(AnalyticQuantity.PointYValue.ordinal());
				modified = true;
			}
			
			updates.addAll((ArrayList<Integer>) pendingIds.clone());
		} while (modified);

		// Steps are built only once the form's input set is complete.
		if (isEnabled()) {
			buildSteps();
		}
	}

	private void buildSteps()
	{
		// Rebuilds the node list from scratch on each call. The order in which groups are added is
		// the order they are shown.
		nodes = new ArrayList<ItemGroup>();
		ItemGroup group = new ItemGroup();

		// SlopeIntercept and FreeForm show the equation in slope-intercept and general form.
		// General shows its entered equation and then the derivation. TwoPoints shows distance,
		// derivation, general form, midpoint and bisector.
		if ((form == LineForm.SlopeIntercept) ||
		        (form == LineForm.FreeForm)) {
			group.setName(Translator.translate("Posta\u0107 kierunkowa"));
			group.addItem(new Item(getLabelsForForm(LineForm.SlopeIntercept)));
			nodes.add(group);

			group = new ItemGroup();
			group.setName(Translator.translate("Posta\u0107 og\u00F3lna"));
			group.addItem(new Item(getLabelsForForm(LineForm.General)));
			nodes.add(group);
		} else if (form == LineForm.General) {
			group.setName(Translator.translate("Posta\u0107 og\u00F3lna"));
			group.addItem(new Item(getExtraTexts()));
			nodes.add(group);

			group = new ItemGroup();
			group.setName(Translator.translate("Posta\u0107 kierunkowa"));
			// Shares the items that computeFromGeneral wrote into the node keyed by
			// SlopeIntercept's code.
			group.shareItemsFrom(getCalculationNode(
										LineForm.SlopeIntercept.getCode()));
			nodes.add(group);
		} else if (form == LineForm.TwoPoints) {
			group.setName(Translator.translate("Odleg\u0142o\u015b\u0107 mi\u0119dzy dwoma punktami"));
			group.shareItemsFrom(distanceStep());
			nodes.add(group);

			group = new ItemGroup();
			group.setName(Translator.translate(
									"R\u00F3wnanie prostej przechodz\u0105cej przez 2 punkty"));
			group.shareItemsFrom(getCalculationNode(LineForm.SlopeIntercept.getCode()));
			nodes.add(group);

			group = new ItemGroup();
			group.setName(Translator.translate("Posta\u0107 og\u00F3lna"));
			group.addItem(new Item(getLabelsForForm(LineForm.General)));
			nodes.add(group);

			group = new ItemGroup();
			group.setName(Translator.translate("\u015Arodek odcinka"));
			// midpointStep must come before the bisector because it sets midpointX and midpointY,
			// which are passed in next.
			group.shareItemsFrom(midpointStep());
			nodes.add(group);

			group = buildBisectorStep(AnalyticQuantity.MidpointX.ordinal(),
									  midpointX, midpointY);
			group.setName(Translator.translate("Symetralna odcinka"));
			nodes.add(group);
		}

		// The function-value group appears only when both x and y are set and computePointY has
		// created its node.
		if ((pointX != null) && (pointY != null) &&
		        (getCalculationNode(AnalyticQuantity.PointY.ordinal()) != null)) {
			group = new ItemGroup();
			group.setName(Translator.translate("Warto\u015B\u0107 funkcji w x"));
			group.addGroupUpTo(getCalculationNode(AnalyticQuantity.PointY.ordinal()), 0);
			nodes.add(group);
		}

		// The root group is added for every form, from the node computeRoots filled.
		group = new ItemGroup();
		group.setName(Translator.translate("Pierwiastki"));
		group.addGroupUpTo(getCalculationNode(AnalyticQuantity.Root0.ordinal()), 0);
		nodes.add(group);

		if ((coefficientA != null) && (coefficientB != null)) {
			group = new ItemGroup();
			group.setName(Translator.translate("Punkt przeci\u0119cia z OY"));
			group.addItem(new Item(formatter.defaultInterceptPoint()));
			group.addItem(new Item(formatter.interceptPointFormula(
										coefficientB)));
			nodes.add(group);

			// The monotonicity and inequality groups are skipped when the slope's value overflows.
			if (!MathUtils.isOverflow(coefficientA.getValue())) {
				group = new ItemGroup();
				group.setName(Translator.translate("Monotoniczno\u015B\u0107"));

				Interval fullRange = new Interval();
				RealSet allReals = new RealSet();
				allReals.getIntervals().add(fullRange);

				// hasVariable is true when the slope fails isSimple(). In that case the sign of a
				// picks increasing or decreasing; otherwise the function is reported as constant.
				boolean hasVariable = !coefficientA.isSimple();
				boolean isSimple = coefficientB.isSimple();
				boolean isPositive = MathUtils.isGreater(coefficientA.getValue(), 0);

				if (hasVariable) {
					if (isPositive) {
						group.addItem(new Item(formatter
								                       .monotonicityFormula(Monotonicity.Increasing,
										                       allReals)));
					} else {
						group.addItem(new Item(formatter
								                       .monotonicityFormula(Monotonicity.Decreasing,
										                       allReals)));
					}
				} else {
					group.addItem(new Item(formatter.monotonicityFormula(
												Monotonicity.Constant, allReals)));
				}

				nodes.add(group);

				group = new ItemGroup();
				group.setName(Translator.translate("Nier\u00F3wno\u015Bci"));

				// With such a slope, each relation of f(x) to 0 gets a half-line bounded by root0,
				// open for > and <, closed for ≥ and ≤. For a=2, b=-4 (root 2), > gets the set
				// bounded below by 2, ≥ the same set closed at 2, < the set bounded above by 2,
				// and ≤ that set closed. A negative slope swaps the two sides.
				if (hasVariable) {
					Interval interval = new Interval();
					interval.setUpperBound(root0);

					RealSet positiveInequalities = new RealSet();
					positiveInequalities.getIntervals().add(interval);

					interval = new Interval();
					interval.setLowerBound(root0);

					RealSet negativeInequalities = new RealSet();
					negativeInequalities.getIntervals().add(interval);

					interval = new Interval();
					interval.setUpperBound(root0);
					interval.setUpperOpen(false);

					RealSet positiveRightInclusiveSet = new RealSet();
					positiveRightInclusiveSet.getIntervals().add(interval);

					interval = new Interval();
					interval.setLowerBound(root0);
					interval.setLowerOpen(false);

					RealSet negativeLeftInclusiveSet = new RealSet();
					negativeLeftInclusiveSet.getIntervals().add(interval);

					if (isPositive) {
						group.addItem(new Item(formatter
									.inequalityFormula(Relation.GreaterThan, negativeInequalities)));

						group.addItem(new Item(
							formatter.inequalityFormula(Relation.GreaterThanOrEqual,
								negativeLeftInclusiveSet)));

						group.addItem(new Item(
							formatter.inequalityFormula(Relation.LessThan, positiveInequalities)));

						group.addItem(new Item(
							formatter.inequalityFormula(Relation.LessThanOrEqual,
								positiveRightInclusiveSet)));
					} else {
						group.addItem(new Item(
							formatter.inequalityFormula(Relation.GreaterThan, positiveInequalities)));

						group.addItem(new Item(
							formatter.inequalityFormula(Relation.GreaterThanOrEqual,
								positiveRightInclusiveSet)));

						group.addItem(new Item(
							formatter.inequalityFormula(Relation.LessThan, negativeInequalities)));
						group.addItem(new Item(
							formatter.inequalityFormula(Relation.LessThanOrEqual,
								negativeLeftInclusiveSet)));
					}
				} else {
					// Otherwise f is the constant b. Relations that b satisfies get the unbounded
					// interval, and the rest get an empty RealSet. If b passes isSimple(), only ≥
					// and ≤ get the full set. For b=3 the full set goes to > and ≥; for b=-3 it
					// goes to < and ≤.
					Interval interval = new Interval();
					RealSet positiveInequalities = new RealSet();
					positiveInequalities.getIntervals().add(interval);

					RealSet negativeInequalities = new RealSet();

					if (isSimple) {
						group.addItem(new Item(
							formatter.inequalityFormula(Relation.GreaterThan, negativeInequalities)));

						group.addItem(new Item(
								formatter.inequalityFormula(
										Relation.GreaterThanOrEqual,
										positiveInequalities)));

						group.addItem(new Item(
							formatter.inequalityFormula(Relation.LessThan, negativeInequalities)));

						group.addItem(new Item(
								formatter.inequalityFormula(
										Relation.LessThanOrEqual,
										positiveInequalities)));
					} else if (MathUtils.isGreater(coefficientB.getValue(), 0)) {
						group.addItem(new Item(
								formatter.inequalityFormula(
										Relation.GreaterThan,
										positiveInequalities)));

						group.addItem(new Item(
								formatter.inequalityFormula(
										Relation.GreaterThanOrEqual,
										positiveInequalities)));

						group.addItem(new Item(
							formatter.inequalityFormula(Relation.LessThan, negativeInequalities)));

						group.addItem(new Item(
							formatter.inequalityFormula(Relation.LessThanOrEqual, negativeInequalities)));
					} else {
						group.addItem(new Item(
							formatter.inequalityFormula(Relation.GreaterThan, negativeInequalities)));

						group.addItem(new Item(
							formatter.inequalityFormula(Relation.GreaterThanOrEqual, negativeInequalities)));

						group.addItem(new Item(
								formatter.inequalityFormula(
										Relation.LessThan,
										positiveInequalities)));

						group.addItem(new Item(
								formatter.inequalityFormula(
										Relation.LessThanOrEqual,
										positiveInequalities)));
					}
				}
			}

			nodes.add(group);
		}

		// Every form except TwoPoints gets the perpendicular, parallel and point-to-line distance
		// groups, all through point A.
		if ((form == LineForm.SlopeIntercept) || (form == LineForm.General) || (form == LineForm.FreeForm)) {
			group = buildBisectorStep(AnalyticQuantity.PointAX.ordinal(),
									  pointAX, pointAY);
			group.setName(Translator.translate("Prosta prostopad\u0142a"));
			nodes.add(group);

			group = parallelStep();
			group.setName(Translator.translate("Prosta r\u00F3wnoleg\u0142a"));
			nodes.add(group);

			group = distanceToLineStep();
			if (group != null) {
				group.setName(Translator.translate(
											"Odleg\u0142o\u015B\u0107 punktu od prostej"));
				nodes.add(group);
			}
		}
	}

	/**
	 * Returns true only when it has just computed the cell, so the compute call is a side effect
	 * of the test. It returns false when the cell is already in updates, when its inputs are
	 * missing, or when the cell has no case here.
	 */
	private boolean isReady(AnalyticQuantity cell, ArrayList<Integer> updates)
	{
		if (updates.contains(cell.ordinal())) {
			return false;
		} else {
			switch (cell) {
				case Root0:
					if (updates.contains(AnalyticQuantity.CoefficientA.ordinal()) &&
					        updates.contains(AnalyticQuantity.CoefficientB.ordinal())) {
						computeRoots();
						return true;
					}

					break;

				case PointY:
					if (updates.contains(AnalyticQuantity.CoefficientA.ordinal()) &&
					        updates.contains(AnalyticQuantity.CoefficientB.ordinal()) &&
					        updates.contains(AnalyticQuantity.PointX.ordinal())) {
						computePointY();
						return true;
					}
					break;

				// The slope's sources are tried in order: general coefficients, both points, then
				// the free formula. The first source whose ids are all present is used.
				case CoefficientA:
					if (updates.contains(
						        AnalyticQuantity.CoefficientGeneralA.ordinal()) &&
						        updates.contains(
						                AnalyticQuantity.CoefficientGeneralB.ordinal()) &&
						        updates.contains(
						                AnalyticQuantity.CoefficientGeneralC.ordinal())) {
						computeFromGeneral();
						return true;
					} else if (updates.contains(AnalyticQuantity.PointAX.ordinal()) &&
					           updates.contains(AnalyticQuantity.PointAY.ordinal()) &&
					           updates.contains(AnalyticQuantity.PointBX.ordinal()) &&
					           updates.contains(AnalyticQuantity.PointBY.ordinal())) {
						computeFromTwoPoints();
						return true;
					} else if (updates.contains(AnalyticQuantity.FreeForm.ordinal())) {
						computeFromFreeForm();
						return true;
					}

					break;

				// The three general coefficients are set together.
				case CoefficientGeneralA:
				case CoefficientGeneralB:
				case CoefficientGeneralC:
					// Requires both a and b in updates. In a pass where all three general ids are
					// still absent from updates, each of the three tests runs
					// updateGeneralCoefficients with the same inputs.
					if (updates.contains(AnalyticQuantity.CoefficientA.ordinal()) &&
					        updates.contains(AnalyticQuantity.CoefficientB.ordinal())) {
						updateGeneralCoefficients();
						return true;
					}

					break;
			}

			return false;
		}
	}

	/**
	 * A result found in the derivation (the slope from two points, say) has no steps of its own:
	 * its steps are the whole derivation.
	 */
	@Override
	public LinkedHashMap<Integer, ItemGroup> getNodeMap(int cellId)
	{
		return withDerivation(cellId, super.getNodeMap(cellId));
	}

	@Override
	public boolean isEnabled()
	{
		// Enabled means every input cell of the form is among activeIds: a and b for
		// SlopeIntercept, A, B and C for General, all four coordinates for TwoPoints, and the
		// formula for FreeForm. Step builders and two compute methods return early while this is
		// false.
		boolean enabled = true;

		if (form == LineForm.SlopeIntercept) {
			if (!activeIds.contains(AnalyticQuantity.CoefficientA.ordinal()) ||
				!activeIds.contains(AnalyticQuantity.CoefficientB.ordinal()))
				enabled = false;
		} else if (form == LineForm.General) {
			if (!activeIds.contains(AnalyticQuantity.CoefficientGeneralA.ordinal()) ||
					!activeIds.contains(AnalyticQuantity.CoefficientGeneralB.ordinal()) ||
					!activeIds.contains(AnalyticQuantity.CoefficientGeneralC.ordinal()))
				enabled = false;
		} else if (form == LineForm.TwoPoints) {
			if (!activeIds.contains(AnalyticQuantity.PointAX.ordinal()) ||
			        !activeIds.contains(AnalyticQuantity.PointAY.ordinal()) ||
			        !activeIds.contains(AnalyticQuantity.PointBX.ordinal()) ||
			        !activeIds.contains(AnalyticQuantity.PointBY.ordinal())) {
				enabled = false;
			}
		} else if (form == LineForm.FreeForm) {
			if (!activeIds.contains(AnalyticQuantity.FreeForm.ordinal()))
				enabled = false;
		}

		return enabled;
	}
	
    @Override
    public ArrayList<ValueKind> getValueKinds()
    {
    	// Only the free form declares value kinds, a constant and the variable x; the other forms
    	// return null.
    	if (form == LineForm.FreeForm) {
	    	var kinds = new ArrayList<ValueKind>();
	    	kinds.add(ValueKind.Constant);
	    	kinds.add(ValueKind.VariableX);
	    	
	    	return kinds;
    	} else {
    		return null;
    	}
    }

	/** Computes the root of the line and places it in the root cell. */
	public void computeRoots()
	{
		// The first source is a and b. When a passes isSimple(), the result is one of two texts
		// with no value, chosen by whether b passes isSimple(). Otherwise the root is -b/a, so
		// a=2, b=-4 gives 2.
		int cellId = AnalyticQuantity.Root0.ordinal();

		if ((coefficientA != null) && (coefficientB != null)) {
			prepareCalculation(cellId);

			if (coefficientA.isSimple()) {
				if (coefficientB.isSimple()) {
					String[] text = { Translator.translate("Niesko\u0144czenie wiele pierwiastk\u00F3w rzeczywistych") };
					getCalculationNode(cellId).addNormalized(new Item(text));
					setCellTexts(cellId, text);
				} else {
					String[] text = { Translator.translate("Brak pierwiastk\u00F3w rzeczywistych") };
					getCalculationNode(cellId).addNormalized(new Item(text));
					setCellTexts(cellId, text);
				}
			} else {
				getCalculationNode(cellId).addNormalized(new Item(
										     formatter.defaultRootEquation()));
				getCalculationNode(cellId).addNormalized(new Item(formatter.rootEquation(coefficientA, coefficientB)));

				Expression2 result = new Expression2(Expression2.negate(coefficientB),
				    									 Expression2.Operator.Division);

				result.addTerm(coefficientA.clone());
				result.reset();

				setCellValue(cellId, result);

				getCalculationNode(cellId).addNormalized(new Item(formatter.formatStep(cellId, result), 0, 0,
						TextStyle.NormalBold));
			}

			// Closes the node opened by prepareCalculation in the same branch. Both branches pair
			// the two calls.
			endUpdate(cellId);
		} else if ((coefficientGeneralA != null) &&
		        (coefficientGeneralB != null) &&
		        (coefficientGeneralC != null) &&
		        coefficientGeneralB.isSimple()) {
			// Without a and b, the general coefficients are used, but only when B passes
			// isSimple(): the root is -C/A, so x - 3 = 0 gives 3. With neither source present, no
			// node is opened.
			prepareCalculation(cellId);

			Expression result = Expression2.divide(Expression2
					                                           .negate(coefficientGeneralC), coefficientGeneralA.clone());
			result.reset();

			setCellValue(cellId, result);
			getCalculationNode(cellId).addNormalized(new Item(formatter.formatStep(cellId, result), 0, 0,
					TextStyle.NormalBold));

			endUpdate(cellId);
		}
	}

	/** Reads the slope and the intercept from the free-form formula. */
	public void computeFromFreeForm()
	{
		if (freeForm == null)
			return;

		// Writes to the node keyed by SlopeIntercept's code, like the other slope derivations, so
		// buildSteps can share it.
		int cellId = LineForm.SlopeIntercept.getCode();
		prepareCalculation(cellId);

		ItemGroup step = getCalculationNode(cellId);
		Variable x = new Variable(formatter.getVariableName(), formatter.getParameterNames());

		// Works on a copy in which "x" is replaced by the formatter's variable, so coefficientOf
		// and withoutVariable can find it by name.
		Expression derivative = freeForm.clone();
		derivative.setCoefficient("x", x);

		if (derivative.isNumber())
			derivative.reset();

		// Splits the formula into the coefficient of x and the remainder. For 2x + 3 this gives
		// a=2 and b=3. A null part is stored as 0 below.
		Expression linearCoefficient = Expression2.coefficientOf(derivative, x, false);
		Expression constantTerm = Expression2.withoutVariable(derivative, x.getName(), false);

		boolean coef1 = (linearCoefficient != null) && linearCoefficient.isNumber();
		boolean coef2 = (constantTerm != null) && constantTerm.isNumber();

		// Numeric parts are reset() before they are stored; symbolic parts are kept as returned.
		if (coef1 || coef2) {
			if (coef1)
				linearCoefficient.reset();

			if (coef2)
				constantTerm.reset();
		}

		// Assigned directly, without notifyChange, because this runs inside onChanged.
		coefficientA = (linearCoefficient == null) ? new RationalExpr(0) : linearCoefficient;
		coefficientB = (constantTerm == null) ? new RationalExpr(0) : constantTerm;

		step.addNormalized(new Item(getLabelsForForm(LineForm.SlopeIntercept), 0, 0,
					TextStyle.NormalBold));

		endUpdate(cellId);
	}

	/** Converts the general-form coefficients to the slope-intercept form. */
	public void computeFromGeneral()
	{
		// Requires the complete general input that isEnabled checks. All three coefficients are
		// then read without null checks.
		if (!isEnabled())
			return;

		int cellId = LineForm.SlopeIntercept.getCode();
		prepareCalculation(cellId);

		ItemGroup step = getCalculationNode(cellId);

		// When B passes isSimple(), the line is solved for x: A*x = -C, then x = -C/A. The slope
		// and intercept fields are left untouched. The A*x line appears only when A is not
		// approximately 1.
		if (coefficientGeneralB.isSimple()) {
			Expression slope = Expression2.product(coefficientGeneralA, new Variable(
				     formatter.getVariableName()));
			Expression constant = Expression2.negate(coefficientGeneralC);

			if (!MathUtils.isApproxEqual(coefficientGeneralA.getValue(), 1))
				step.addNormalized(new Item(formatter.formatWithHints(slope.toStrings(),
						      			constant.toStrings(), coefficientGeneralA.toStrings())));

			Expression result = Expression2.divide(constant, coefficientGeneralA.clone());
			result.reset();

			step.addNormalized(new Item(formatter.functionEquation(
					                       new String[] { formatter.getVariableName() }, result.toStrings()), 0, 0,
					TextStyle.NormalBold));
		} else {
			// Otherwise a = -A/B and b = -C/B, so 2x + 4y - 8 = 0 gives a = -1/2 and b = 2. The
			// B*y = -A*x - C line appears only when B is not approximately 1.
			coefficientA = Expression2.divide(Expression2.negate(coefficientGeneralA),
					coefficientGeneralB.clone());
			coefficientA.reset();

			coefficientB = Expression2.divide(Expression2.negate(coefficientGeneralC),
					coefficientGeneralB.clone());
			coefficientB.reset();

			if (!MathUtils.isApproxEqual(coefficientGeneralB.getValue(), 1)) {
				Expression leftSide = Expression2.product(coefficientGeneralB, new Variable("y"));
				Expression2 rightSide = new Expression2(Expression2.negate(
						Expression2.product(coefficientGeneralA, new Variable(
								formatter.getVariableName()))),
						Expression2.Operator.Addition);

				rightSide.addTerm(Expression2.negate(coefficientGeneralC));
				rightSide.normalizeAll();

				step.addNormalized(new Item(formatter.formatWithHints(leftSide.toStrings(),
						rightSide.toStrings(), coefficientGeneralB.toStrings())));
			}

			step.addNormalized(new Item(getLabelsForForm(LineForm.SlopeIntercept), 0, 0,
						TextStyle.NormalBold));
		}

		endUpdate(cellId);
	}

	/** Derives the slope-intercept form from two points. */
	public void computeFromTwoPoints()
	{
		if (!isEnabled())
			return;

		int cellId = LineForm.SlopeIntercept.getCode();
		prepareCalculation(cellId);

		ItemGroup step = getCalculationNode(cellId);
		step.addNormalized(new Item(formatter.defaultTwoPointLine()));
		step.addNormalized(new Item(formatter.twoPointLineEquation(pointAX, pointAY, pointBX, pointBY)));

		// First shows (xB - xA)(y - yA) = (yB - yA)(x - xA), which holds for both slanted and
		// vertical lines.
		Variable y = new Variable("y");
		Expression deltaX = Expression2.sumTerms(pointBX, Expression2.negate(pointAX));
		Expression scaledY = Expression2.product(deltaX, Expression2.sumTerms(y,
										Expression2.negate(pointAY)));

		Expression deltaY = Expression2.sumTerms(pointBY, Expression2.negate(pointAY));
		Expression scaledX = Expression2.product(deltaY, Expression2.sumTerms(new Variable(formatter.getVariableName()), Expression2.negate(pointAX)));

		step.addNormalized(new Item(formatter.functionEquation(scaledY.toStrings(),
				scaledX.toStrings())));

		// Equal x coordinates give the general form x - xA = 0 (A=1, B=0, C=-xA) and a null slope
		// and intercept. The parallel and perpendicular builders treat a null slope as this
		// vertical case.
		if (MathUtils.isApproxEqual(pointAX.getValue(), pointBX.getValue())) {
			coefficientGeneralA = new RationalExpr(1);
			coefficientGeneralB = new RationalExpr(0);

			coefficientGeneralC = Expression2.negate(pointAX);

			coefficientA = null;
			coefficientB = null;

			step.addNormalized(new Item(formatter.functionEquation(
					new String[] { formatter.getVariableName() },
					pointAX.toStrings())));
		} else {
			// a = Δy/Δx and b = Δy*(-xA)/Δx + yA. For A(1,2) and B(3,6): Δx=2, Δy=4, a=2,
			// b=-2+2=0. updateGeneralCoefficients then gives 2x - y + 0 = 0.
			coefficientA = Expression2.divide(deltaY.clone(), deltaX.clone());
			coefficientA.reset();

			coefficientB = Expression2.divide(Expression2.product(deltaY,
					Expression2.negate(pointAX)), deltaX.clone());
			coefficientB.reset();

			coefficientB = Expression2.sumTerms(coefficientB, pointAY);
			updateGeneralCoefficients();

			// The Δx*y = ... line and its solved form appear only when Δx is not approximately 1;
			// otherwise the first equation already has y alone.
			if (!MathUtils.isApproxEqual(deltaX.getValue(), 1.0)) {
				Expression rightSide = Expression2.sumTerms(scaledX, Expression2.product(
						deltaX, pointAY));

				Expression leftSide = Expression2.product(deltaX, y);

				step.addNormalized(new Item(formatter.formatWithHints(
						leftSide.toStrings(), rightSide.toStrings(),
						deltaX.toStrings())));

				step.addNormalized(new Item(formatter.functionEquation(y.toStrings(),
						buildSlopeTexts(coefficientA, coefficientB, false))));
			}

			step.addNormalized(new Item(getLabelsForForm(LineForm.SlopeIntercept), 0, 0,
						TextStyle.NormalBold));
		}

		endUpdate(cellId);
	}

	/**
	 * Builds the equation text of a form from the current fields. Missing coefficients appear as
	 * placeholder variables created by the builders below.
	 */
	private String[] getLabelsForForm(LineForm form)
	{
		if (form == LineForm.SlopeIntercept) {
			return buildSlopeTexts(coefficientA, coefficientB, true);
		} else if (form == LineForm.General) {
			return buildGeneralYTexts(coefficientGeneralA, coefficientGeneralB,
									 coefficientGeneralC);
		} else if (form == LineForm.TwoPoints) {
			return buildTwoPointsTexts(pointAX, pointAY, pointBX, pointBY);
		} else if (form == LineForm.FreeForm) {
			if (freeForm != null) {
				return formatter.formulaFromParts(formatter.getFormulaParts(), freeForm);
			} else {
				return formatter.functionEquation(formatter.getFormulaParts(), new String[0]);
			}
		} else {
			return null;
		}
	}

	public LineForm getForm()
	{
		return form;
	}

	public static String formTitle(LineForm form)
	{
		switch (form) {
			case SlopeIntercept: return Translator.translate("Posta\u0107 kierunkowa");
			case General: return Translator.translate("Posta\u0107 og\u00F3lna");
			case TwoPoints: return Translator.translate("Dwa punkty");
			case FreeForm: return Translator.translate("Posta\u0107 dowolna");
			default: return null;
		}
	}

	/* Getters and setters for all variables. */
	public Expression getCoefficientA()
	{
		return coefficientA;
	}

	public double getCoefficientAValue()
	{
		// Returns NaN while the slope is unset, including after a two-point line with equal x
		// coordinates.
		if (coefficientA != null) {
			return coefficientA.getValue();
		} else {
			return Double.NaN;
		}
	}

	@Override
	public Expression getCellValue(int cellId)
	{
		// PointY and PointYValue both read pointY. Ids without a case, including the midpoint and
		// distance cells, return null.
		AnalyticQuantity cell = AnalyticQuantity.values()[cellId];

		switch (cell) {
			case CoefficientA: return getCoefficientA();
			case CoefficientB: return getCoefficientB();
			case PointAX: return getPointAX();
			case PointAY: return getPointAY();
			case PointX: return getPointX();
			case PointY: return getPointY();
			case PointYValue: return getPointY();
			case Root0: return getRoot0();
			case CoefficientGeneralA: return getCoefficientGeneralA();
			case CoefficientGeneralB: return getCoefficientGeneralB();
			case CoefficientGeneralC: return getCoefficientGeneralC();
			case PointBX: return getPointBX();
			case PointBY: return getPointBY();
			case FreeForm: return getFreeForm();
			default: return null;
		}
	}

	public Expression getCoefficientB()
	{
		return coefficientB;
	}

	public double getCoefficientBValue()
	{
		if (coefficientB != null) {
			return coefficientB.getValue();
		} else {
			// When b is unset and all three general coefficients exist, falls back to -C/A, which
			// gives 3 for x - 3 = 0. Otherwise it returns NaN.
			if ((coefficientGeneralA != null) && (coefficientGeneralB != null) &&
			        (coefficientGeneralC != null)) {
				return -coefficientGeneralC.getValue() / coefficientGeneralA.getValue();
			}
		}

		return Double.NaN;
	}

	public Expression getCoefficientGeneralA()
	{
		return coefficientGeneralA;
	}

	public Expression getCoefficientGeneralB()
	{
		return coefficientGeneralB;
	}

	public Expression getCoefficientGeneralC()
	{
		return coefficientGeneralC;
	}

	public Expression getFreeForm()
	{
		return freeForm;
	}

	public String[] getGeneralTexts()
	{
		return buildGeneralTexts(coefficientGeneralA, coefficientGeneralB, coefficientGeneralC);
	}

	public Expression getPointAX()
	{
		return pointAX;
	}

	public Expression getPointAY()
	{
		return pointAY;
	}

	public Expression getPointBX()
	{
		return pointBX;
	}

	public Expression getPointBY()
	{
		return pointBY;
	}

	@Override
	public void clear()
	{
		// Resets all fifteen Expression fields before the base-class clear; form and formatter are
		// kept.
		coefficientA = null;
		coefficientB = null;
		pointAX = null;
		pointAY = null;
		root0 = null;
		pointX = null;
		pointY = null;

		coefficientGeneralA = null;
		coefficientGeneralB = null;
		coefficientGeneralC = null;

		pointBX = null;
		pointBY = null;

		midpointX = null;
		midpointY = null;
		
		freeForm = null;

		super.clear();
	}

	public LinearProblem getFormatter()
	{
		return formatter;
	}

	public Expression getPointX()
	{
		return pointX;
	}

	public Expression getPointY()
	{
		return pointY;
	}

	public Expression getRoot0()
	{
		return root0;
	}

	/** Returns the slope-intercept expression a*x + b as text. */
	public String[] getCoefficientTexts()
	{
		return buildSlopeTextsWithScale(coefficientA, coefficientB, false, null);
	}

	/** Returns the expression a*x + b, or null while a coefficient is missing. */
	public Expression getFunctionExpression()
	{
		if ((coefficientA != null) && (coefficientB != null)) {
			// Builds a*x + b with x aliased to the parameter names and each part normalized, so
			// a=2, b=3 gives 2x + 3. computePointY substitutes into this expression.
			Variable variableX = new Variable(formatter.getVariableName());
			variableX.setAliases(formatter.getParameterNames());

			Expression2 term = new Expression2(coefficientA.clone(), Expression2.Operator.Multiplication);
			term.addTerm(variableX);
			term.normalizeAll();

			Expression2 function = new Expression2(term, Expression2.Operator.Addition);
			function.addTerm(coefficientB.clone());
			function.normalizeAll();

			return function;
		}

		return null;
	}

	public void setCoefficientA(Expression coefficientA)
	{
		// Each setter saves the old value and passes both values to notifyChange. Changes go
		// through these setters, unlike setCellValue, which notifies nothing.
		Expression oldValue = this.coefficientA;
		this.coefficientA = coefficientA;
		notifyChange(AnalyticQuantity.CoefficientA.ordinal(), this.coefficientA,
			     oldValue);
	}

	public void setCoefficientB(Expression coefficientB)
	{
		Expression oldValue = this.coefficientB;
		this.coefficientB = coefficientB;
		notifyChange(AnalyticQuantity.CoefficientB.ordinal(), this.coefficientB,
			     oldValue);
	}

	public void setCoefficientGeneralA(Expression coefficientGeneralA)
	{
		Expression oldValue = this.coefficientGeneralA;
		this.coefficientGeneralA = coefficientGeneralA;
		notifyChange(AnalyticQuantity.CoefficientGeneralA.ordinal(),
					 this.coefficientGeneralA, oldValue);
	}

	public void setCoefficientGeneralB(Expression coefficientGeneralB)
	{
		Expression oldValue = this.coefficientGeneralB;
		this.coefficientGeneralB = coefficientGeneralB;
		notifyChange(AnalyticQuantity.CoefficientGeneralB.ordinal(),
					 this.coefficientGeneralB, oldValue);
	}

	public void setCoefficientGeneralC(Expression coefficientGeneralC)
	{
		Expression oldValue = this.coefficientGeneralC;
		this.coefficientGeneralC = coefficientGeneralC;
		notifyChange(AnalyticQuantity.CoefficientGeneralC.ordinal(),
					 this.coefficientGeneralC, oldValue);
	}

	public void setFreeForm(Expression freeForm)
	{
		Expression oldValue = this.freeForm;
		this.freeForm = freeForm;
		notifyChange(AnalyticQuantity.FreeForm.ordinal(),
					 this.freeForm, oldValue);
	}
	
	public void setPointAX(Expression pointAX)
	{
		Expression oldValue = this.pointAX;
		this.pointAX = pointAX;
		notifyChange(AnalyticQuantity.PointAX.ordinal(), this.pointAX,
			     oldValue);
	}

	public void setPointAY(Expression pointAY)
	{
		Expression oldValue = this.pointAY;
		this.pointAY = pointAY;
		notifyChange(AnalyticQuantity.PointAY.ordinal(), this.pointAY,
			     oldValue);
	}

	public void setPointBX(Expression pointBX)
	{
		Expression oldValue = this.pointBX;
		this.pointBX = pointBX;
		notifyChange(AnalyticQuantity.PointBX.ordinal(), this.pointBX,
			     oldValue);
	}

	public void setPointBY(Expression pointBY)
	{
		Expression oldValue = this.pointBY;
		this.pointBY = pointBY;
		notifyChange(AnalyticQuantity.PointBY.ordinal(), this.pointBY,
			     oldValue);
	}

	public void setPointX(Expression pointX)
	{
		Expression oldValue = this.pointX;
		this.pointX = pointX;
		notifyChange(AnalyticQuantity.PointX.ordinal(), this.pointX, oldValue);
	}

	public void setPointY(Expression pointY)
	{
		Expression oldValue = this.pointY;
		this.pointY = pointY;
		notifyChange(AnalyticQuantity.PointY.ordinal(), this.pointY, oldValue);
	}

	public void setRoot0(Expression root0)
	{
		Expression oldValue = this.root0;
		this.root0 = root0;
		notifyChange(AnalyticQuantity.Root0.ordinal(), this.root0, oldValue);
	}

	@Override
	public String getTitle()
	{
		return formTitle(form);
	}

	/** Builds the slope-intercept expression a*x + b as text. */
	public String[] buildSlopeTexts(Expression coefficientA,
									Expression coefficientB, boolean functionValueStyle)
	{
		return buildSlopeTextsWithScale(coefficientA, coefficientB, functionValueStyle, null);
	}

	public String[] buildSlopeTextsWithScale(Expression coefA, Expression coefB, boolean functionStyle, Expression scaleFactor) {
		Expression coefficientA;

		// A missing a or b is shown as a placeholder variable A or B, aliased to the lines of that
		// cell.
		if (coefA == null) {
			Variable placeholder = new Variable("A");
			placeholder.setAliases(cells.getLines(AnalyticQuantity.CoefficientA.ordinal()));
			coefficientA = (Expression)placeholder;
		} else {
			coefficientA = coefA.clone();
		}

		// When scaleFactor is given, it takes the place of x; getCoefficientTexts and
		// buildSlopeTexts pass null.
		Expression parameter = (scaleFactor == null) ?
									   new Variable(formatter.getVariableName(), formatter.getParameterNames()) : scaleFactor.clone();

		Expression2 term1 = new Expression2(coefficientA, Expression2.Operator.Multiplication);
		term1.addTerm(parameter);
		term1.normalizeAll();

		Expression coefficientB;

		if (coefB == null) {
			Variable placeholder = new Variable("B");
			placeholder.setAliases(cells.getLines(AnalyticQuantity.CoefficientB.ordinal()));
			coefficientB = (Expression)placeholder;
		} else {
			coefficientB = coefB.clone();
		}

		Expression2 result = new Expression2(term1, Expression2.Operator.Addition);
		result.addTerm(coefficientB);
		result.normalizeAll();

		// In function style the formula's left-hand parts are put in front, so the result is an
		// equation rather than a bare expression.
		if (functionStyle)
			return formatter.formulaFromParts(formatter.getFormulaParts(), result);

		return result.toStrings();
	}

	/** Builds the general form solved for x or y, leaving out zero coefficients. */
	private String[] buildGeneralTexts(Expression coefficientA,
									  Expression coefficientB, Expression coefficientC)
	{
		// A coefficient within tolerance of 0 is set to null so its term disappears; a null input
		// becomes a placeholder instead. C is negated because it moves to the right-hand side.
		if (coefficientA == null) {
			Variable placeholder = new Variable("A");
			placeholder.setAliases(cells.getLines(AnalyticQuantity.CoefficientGeneralA
											             .ordinal()));
			coefficientA = placeholder;
		} else if (!MathUtils.isApproxEqual(coefficientA.getValue(), 0)) {
			coefficientA = coefficientA.clone();
		} else {
			coefficientA = null;
		}

		if (coefficientB == null) {
			Variable placeholder = new Variable("B");
			placeholder.setAliases(cells.getLines(AnalyticQuantity.CoefficientGeneralB
											             .ordinal()));
			coefficientB = placeholder;
		} else if (!MathUtils.isApproxEqual(coefficientB.getValue(), 0)) {
			coefficientB = coefficientB.clone();
		} else {
			coefficientB = null;
		}

		if (coefficientC == null) {
			Variable placeholder = new Variable("C");
			placeholder.setAliases(cells.getLines(AnalyticQuantity.CoefficientGeneralC
											             .ordinal()));
			coefficientC = Expression2.negate(placeholder);
		} else {
			coefficientC = Expression2.negate(coefficientC);
		}

		Expression leftSide;

		// When both A and B are dropped, the method returns null.
		if ((coefficientA == null) && (coefficientB == null)) {
			leftSide = new RationalExpr(0);
			formatter.functionEquation(leftSide.toStrings(),
					coefficientC.toStrings());
			return null;
		}

		Variable variableX = new Variable(formatter.getVariableName(), formatter.getParameterNames());

		Variable variableY = new Variable("y", cells.getLines(
						AnalyticQuantity.PointY.ordinal()));

		// With only B present, the result is y = -C/B, so 2y - 6 = 0 gives y = 3. With only A
		// present, it is x = -C/A. With both, it is A*x + B*y = -C.
		if (coefficientA == null) {
			Expression2 result = Expression2.divide(coefficientC, coefficientB);
			result.reset();

			return formatter.functionEquation(variableY.toStrings(), result.toStrings());
		} else if (coefficientB == null) {
			Expression2 result = Expression2.divide(coefficientC, coefficientA);
			result.reset();

			return formatter.functionEquation(variableX.toStrings(), result.toStrings());
		} else {
			Expression2 term1 = new Expression2(coefficientA, Expression2.Operator.Multiplication);
			term1.addTerm(variableX.clone());
			term1.normalizeAll();

			Expression2 term2 = new Expression2(coefficientB, Expression2.Operator.Multiplication);
			term2.addTerm(variableY.clone());
			term2.normalizeAll();

			Expression2 graph = new Expression2(term1, Expression2.Operator.Addition);
			graph.addTerm(term2);
			graph.normalizeAll();

			return formatter.functionEquation(graph.toStrings(), coefficientC
									                                  .toStrings());
		}
	}

	/** Builds the general form A*x + B*y + C = 0 as text. */
	public String[] buildGeneralYTexts(Expression coefficientA,
									   Expression coefficientB, Expression coefficientC)
	{
		// Unlike buildGeneralTexts, this keeps zero coefficients and puts everything on the left
		// of = 0. Unset coefficients become aliased placeholders.
		if (coefficientA == null) {
			Variable placeholder = new Variable("A");
			placeholder.setAliases(cells.getLines(AnalyticQuantity.CoefficientGeneralA.ordinal()));
			coefficientA = placeholder;
		} else {
			coefficientA = coefficientA.clone();
		}

		Variable variableX = new Variable(formatter.getVariableName(), formatter.getParameterNames());
		Expression2 term1 = new Expression2(coefficientA,
				Expression2.Operator.Multiplication);
		term1.addTerm(variableX.clone());
		term1.normalizeAll();

		if (coefficientB == null) {
			Variable placeholder = new Variable("B");
			placeholder.setAliases(cells.getLines(
										AnalyticQuantity.CoefficientGeneralB.ordinal()));
			coefficientB = placeholder;
		} else {
			coefficientB = coefficientB.clone();
		}

		Variable variableY = new Variable("y", cells.getLines(
						AnalyticQuantity.PointY.ordinal()));
		Expression2 term2 = new Expression2(coefficientB,
				Expression2.Operator.Multiplication);
		term2.addTerm(variableY.clone());
		term2.normalizeAll();

		if (coefficientC == null) {
			Variable placeholder = new Variable("C");
			placeholder.setAliases(cells.getLines(
										AnalyticQuantity.CoefficientGeneralC.ordinal()));
			coefficientC = placeholder;
		} else {
			coefficientC = coefficientC.clone();
		}

		Expression2 combined = new Expression2(term1, Expression2.Operator.Addition);
		combined.addTerm(term2);
		combined.addTerm(coefficientC);
		combined.normalizeAll();

		return formatter.functionEquation(combined.toStrings(),
				new RationalExpr(0).toStrings());
	}

	private String[] buildTwoPointsTexts(Expression pointAX, Expression pointAY,
										 Expression pointBX, Expression pointBY)
	{
		String[] textA = formatter.pointCoordinatesFormula(
									 AnalyticQuantity.PointAX.ordinal(), pointAX,
									 pointAY).toStrings();
		String[] textB = formatter.pointCoordinatesFormula(
									 AnalyticQuantity.PointBX.ordinal(), pointBX,
									 pointBY).toStrings();
		// Point A's lines, then a four-space spacer line, then point B's lines. The capacity
		// counts the spacer.
		ArrayList<String> lines = new ArrayList<String>(
			textA.length + textB.length + 1);
		Collections.addAll(lines, textA);
		lines.add("    ");
		Collections.addAll(lines, textB);

		String[] result = new String[lines.size()];
		lines.toArray(result);

		return result;
	}

	/** Returns the template nodes that show the general formulas. */
	@Override
	public ArrayList<ItemGroup> getExtraNodes()
	{
		// Builds template groups that show the general formulas, independent of the entered
		// values, and creates them anew on each call.
		ArrayList<ItemGroup> nodes = new ArrayList<ItemGroup>();
		ItemGroup group;

		// Slope-intercept form.
		group = new ItemGroup();
		group.setName(Translator.translate("Posta\u0107 kierunkowa"));
		group.addItem(new Item(formatter.defaultLinearFunction()));
		nodes.add(group);

		// General form.
		group = new ItemGroup();
		group.setName(Translator.translate("Posta\u0107 og\u00F3lna"));
		group.addItem(new Item(formatter.defaultGeneralLine()));
		nodes.add(group);

		// Roots.
		group = new ItemGroup();
		group.setName(Translator.translate("Pierwiastki"));
		group.addItem(new Item(formatter.formatRowText(
									AnalyticQuantity.CoefficientA.ordinal(),
									"0", Relation.NotEqual)));
		group.addItem(new Item(formatter.defaultRootEquation(), 1));
		group.addItem(new Item(formatter.bothCoefficientsZero()));
		String[] text = { Translator.translate("Niesko\u0144czenie wiele pierwiastk\u00F3w rzeczywistych") };
		group.addItem(new Item(text, 1));
		group.addItem(new Item(formatter.zeroSlopeCase()));
		text = new String[] { Translator.translate("Brak pierwiastk\u00F3w rzeczywistych") };
		group.addItem(new Item(text));
		nodes.add(group);

		Variable parameterBase = new Variable("b");
		parameterBase
				.setAliases(new String[] {
						Translator.translate("b"),
						ExpressionTags.subTag,
						"1",
						ExpressionTags.subEndTag
				});

		// Line perpendicular to a known line.
		group = new ItemGroup();
		group.setName(Translator.translate("Prosta prostopad\u0142a"));
		group.addItem(new Item(formatter.perpendicularLineFormula(null, parameterBase)));
		nodes.add(group);

		// Line parallel to a known line.
		group = new ItemGroup();
		group.setName(Translator.translate("Prosta r\u00F3wnoleg\u0142a"));
		group.addItem(new Item(
							formatter.linearFunctionFormula((Expression) null,
									(Expression) parameterBase)));
		nodes.add(group);

		// Distance from point to line.
		group = new ItemGroup();
		group.setName(Translator.translate("Odleg\u0142o\u015b\u0107 punktu od prostej"));
		group.addItem(new Item(formatter.defaultPointLineDistance()));
		nodes.add(group);

		// Distance between two points.
		group = new ItemGroup();
		group.setName(Translator.translate("Odleg\u0142o\u015b\u0107 mi\u0119dzy dwoma punktami"));
		group.addItem(new Item(formatter.defaultDistanceFormula()));
		nodes.add(group);

		// Line through two points.
		group = new ItemGroup();
		group.setName(Translator.translate(
									"R\u00F3wnanie prostej przechodz\u0105cej przez 2 punkty"));
		group.addItem(new Item(formatter.defaultTwoPointLine()));
		nodes.add(group);

		// Midpoint.
		group = new ItemGroup();
		group.setName(Translator.translate("\u015Arodek odcinka"));
		group.addItem(new Item(formatter.defaultMidpoint()));
		nodes.add(group);

		return nodes;
	}

	/** Returns the equation text of the entered form. */
	@Override
	public String[] getExtraTexts()
	{
		// Returns the equation of the entered form itself, which buildSteps shows for the General
		// form.
		return getLabelsForForm(form);
	}

	/** Computes the value of y for the current x parameter. */
	public void computePointY()
	{
		// Stores y0 = a*x0 + b directly; a=2, b=3, x0 = 4 gives 11. The node shows the function,
		// the x value, the substitution and the result, in that order.
		if ((pointX != null) && (coefficientA != null) && (coefficientB != null)) {
			int cellId = AnalyticQuantity.PointY.ordinal();
			prepareCalculation(cellId);

			pointY = Expression2.sumTerms(Expression2.product(coefficientA, pointX), coefficientB);

			Expression function = getFunctionExpression();

			getCalculationNode(cellId).addNormalized(new Item(formatter.formulaFromParts(
					formatter.getFormulaParts(), function), 0, 1));

			getCalculationNode(cellId).addNormalized(new Item(formatter.formulaFromParts(
					cells.getHints(AnalyticQuantity.PointX.ordinal()), pointX), 0, 1));

			Expression substituted = function.setCoefficient(formatter.getVariableName(), pointX);

			getCalculationNode(cellId).addNormalized(new Item(formatter.formulaFromParts(
					formatter.functionValueFormula(pointX).toStrings(), substituted), 0, 1));

			getCalculationNode(cellId).addNormalized(new Item(formatter.formulaFromParts(
					formatter.functionValueFormula(pointX).toStrings(), pointY)));

			endUpdate(cellId);

			// PointYValue gets its own node, with the PointY cell registered as its input through
			// addInput.
			prepareCalculation(AnalyticQuantity.PointYValue.ordinal());
			addInput(AnalyticQuantity.PointYValue.ordinal(), cellId);
			endUpdate(AnalyticQuantity.PointYValue.ordinal());
		}
	}

	/** Clears the values and texts of the derived cells. */
	@Override
	public void resetCaches()
	{
		// Before the base reset, every pending cell loses its value and, where cell data exists,
		// its texts. setCellValue is used, so no change is reported.
		for (int id : pendingIds) {
			setCellValue(id, null);

			if (getCellData(id) != null) {
				setCellTexts(id, (String[]) null);
			}
		}

		super.resetCaches();
	}

	@Override
	public Report validateCell(int cellId, Expression value)
	{
		// A non-null value is recalculated and checked through evaluateCell, and a report with
		// errors is returned without storing the value. Otherwise the matching setter stores and
		// announces the value, and null is returned to mean accepted. A null value skips the
		// checks and clears the cell.
		AnalyticQuantity cell = AnalyticQuantity.values()[cellId];

		if (isDefined(value)) {
			recalculateCell(cellId);
			Report report = evaluateCell(cellId, value);

			if (report.hasErrors())
				return report;
		}

		switch (cell) {
			case CoefficientA: setCoefficientA(value); break;
			case CoefficientB: setCoefficientB(value); break;
			case PointAX: setPointAX(value); break;
			case PointAY: setPointAY(value); break;
			case PointX: setPointX(value); break;
			case PointY: setPointY(value); break;
			case Root0: setRoot0(value); break;
			case CoefficientGeneralA: setCoefficientGeneralA(value); break;
			case CoefficientGeneralB: setCoefficientGeneralB(value); break;
			case CoefficientGeneralC: setCoefficientGeneralC(value); break;
			case PointBX: setPointBX(value); break;
			case PointBY: setPointBY(value); break;
			case FreeForm: setFreeForm(value); break;
			default: break;
		}

		return null;
	}

	@Override
	public boolean isHighlighted()
	{
		// Highlighted once both slope and intercept are set and neither value overflows.
		return (coefficientA != null) && (coefficientB != null)
				&& !MathUtils.isOverflow(coefficientA.getValue())
				&& !MathUtils.isOverflow(coefficientB.getValue());
	}
}
