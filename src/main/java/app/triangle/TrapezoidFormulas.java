/*
 * Models a right trapezoid in two variants, chosen by a Quantity2 value of Alpha or Beta, which
 * decide which leg is perpendicular and which angle and base segment are used. Static methods
 * build the input rows and the ordered labels for a variant. Instance methods build displayed
 * formulas through ExpressionEditor, keying tokens by Quantity2 ordinals so optional Expression
 * values can be matched to them. Leg choice and segment choice both read type, so the constructor
 * sets it before any formula is built.
 */
package app.triangle;

import android.annotation.SuppressLint;

import app.core.FormattedRow;
import app.core.MeasureKind;
import app.core.SolutionSteps;
import app.core.expr.Expression;
import app.core.expr.ExpressionEditor;
import app.i18n.Translator;

import java.util.HashMap;
import java.util.LinkedHashMap;

import static app.core.expr.ExpressionTags.*;
import static app.core.expr.TokenSpan.BracketPolicy.IfNotSimpleOrRoot;
import static app.core.expr.TokenSpan.BracketPolicy.NotDisplay;
import static app.triangle.Quantity2.*;

// =============================================================
// Klasa trapezów prostokątnych
// =============================================================

@SuppressLint("UseSparseArrays")
public class TrapezoidFormulas extends ShapeModel
{
	// --- zmienne klasowe ---------------------------------------------

	private Quantity2 type;

	// --- konstruktory ------------------------------------------------

	public TrapezoidFormulas(Quantity2 type, SolutionSteps listener)
	{
		// The variant is stored first because every formula method branches on it, and steps is
		// handed to each ExpressionEditor those methods create.
		setType(type);
		this.steps = listener;
	}

	/**
	 * Rows are keyed by Quantity2 ordinal in display order. The eight rows for sides, area,
	 * perimeter and diagonals are always added. A type other than Alpha or Beta gets only those
	 * eight. With includeExpression, the remaining height, segment and angle rows are added with
	 * an extra true flag.
	 */
	public static SolutionSteps buildParameters(Quantity2 type, boolean includeExpression)
	{
		SolutionSteps result = new SolutionSteps();

		// dodajemy wierszyki

		result.addRow(SideA.ordinal(), new String[] { Translator.translate("a") }, ShapeFormulas.orangeColor(), MeasureKind.Side);
		result.addRow(SideB.ordinal(), new String[] { Translator.translate("b") }, ShapeFormulas.orangeColor(), MeasureKind.Side);
		result.addRow(SideC.ordinal(), new String[] { Translator.translate("c") }, ShapeFormulas.orangeColor(), MeasureKind.Side);
		result.addRow(SideD.ordinal(), new String[] { Translator.translate("d") }, ShapeFormulas.orangeColor(), MeasureKind.Side);
		result.addRow(Area.ordinal(), new String[] { Translator.translate("P") }, ShapeFormulas.redColor(), MeasureKind.Area);
		result.addRow(Perimeter.ordinal(), new String[] { Translator.translate("Obw") }, ShapeFormulas.accentColor(), MeasureKind.Area);
		result.addRow(Diagonal1.ordinal(), new String[] { Translator.translate("d₁") }, ShapeFormulas.defaultColor(), MeasureKind.Side);
		result.addRow(Diagonal2.ordinal(), new String[] { Translator.translate("d₂") }, ShapeFormulas.defaultColor(), MeasureKind.Side);

		// a jak dodatkowe – to kąt i odcinek

		if (type == Alpha)
		{
			// β między dł. podstawą a ramieniem
			result.addRow(Beta.ordinal(), new String[] { Translator.translate("β") }, ShapeFormulas.violetColor(),
					MeasureKind.Angle);
			result.addRow(SegmentY.ordinal(), new String[] { Translator.translate("y") }, ShapeFormulas.orangeColor(),
					MeasureKind.Side);

			if (includeExpression)
			{
				result.addRow(Height.ordinal(), new String[] { Translator.translate("h") }, ShapeFormulas.lightBlueColor(),
						MeasureKind.Side, true);

				result.addRow(SegmentX.ordinal(), new String[] { Translator.translate("x") }, ShapeFormulas.orangeColor(),
						MeasureKind.Side, true);

				result.addRow(Alpha.ordinal(), new String[] { Translator.translate("α") }, ShapeFormulas.violetColor(),
						MeasureKind.Angle, true);
			}
		}
		else if (type == Beta)
		{
			// α między dł. podstawą a ramieniem
			result.addRow(Alpha.ordinal(), new String[] { Translator.translate("α") }, ShapeFormulas.violetColor(),
					MeasureKind.Angle);
			result.addRow(SegmentX.ordinal(), new String[] { Translator.translate("x") }, ShapeFormulas.orangeColor(),
					MeasureKind.Side);

			if (includeExpression)
			{
				result.addRow(Height.ordinal(), new String[] { Translator.translate("h") }, ShapeFormulas.lightBlueColor(),
						MeasureKind.Side, true);

				result.addRow(SegmentY.ordinal(), new String[] { Translator.translate("y") }, ShapeFormulas.orangeColor(),
						MeasureKind.Side, true);

				result.addRow(Beta.ordinal(), new String[] { Translator.translate("β") }, ShapeFormulas.violetColor(),
						MeasureKind.Angle, true);
			}
		}

		return result;
	}

	/**
	 * Gives the same rows as buildParameters, without the three flagged extra rows.
	 */
	public static SolutionSteps buildBaseParameters(Quantity2 type)
	{
		return buildParameters(type, false);
	}

	// --- metody ------------------------------------------------------

	private void setType(Quantity2 type)
	{
		this.type = type;
	}

	public FormattedRow getFormula(int index)
	{
		return buildSideFormula(index, null, null);
	}

	/**
	 * In both labelled variants the left leg is the side getLabels names as the height: SideC for
	 * Alpha and SideD for Beta.
	 */
	public Quantity2 getLeftLeg()
	{
		if (type == Alpha)
			return SideC;
		else
			return SideD;
	}

	/**
	 * Returns the opposite side to getLeftLeg, so the two methods never name the same leg.
	 */
	public Quantity2 getRightLeg()
	{
		if (type == Alpha)
			return SideD;
		else
			return SideC;
	}

	public FormattedRow getPerimeterFormula()
	{
		return buildPerimeterFormula(null, null, null);
	}

	public Quantity2 getType()
	{
		return type;
	}

	/**
	 * Builds Obw = 2·P / leftLeg + leftLeg + rightLeg. Since P = (a + b)·h / 2 and the left leg is
	 * the height, 2P / h gives back a + b. For example, a = 5, b = 3 and h = 4 give P = 16, then
	 * 2·16 / 4 = 8, so the perimeter is 8 + 4 + d.
	 */
	public FormattedRow buildPerimeterFormula(Expression pole, Expression aEval, Expression bEval)
	{
		ExpressionEditor builder = new ExpressionEditor(steps);

		builder.addToken(label(Perimeter.ordinal()));
		builder.addToken(" = ");
		builder.addToken(fractionTag);
		builder.addToken(counterTag);
		builder.addToken("2");
		builder.addTokenWithPolicy("*", Area.ordinal(), IfNotSimpleOrRoot);
		builder.addToken(counterEndTag);
		// The denominator is tied to the left leg's ordinal, the same key that aEval is stored
		// under below.
		builder.addTokenWithPolicy(denominatorTag, getLeftLeg().ordinal(), NotDisplay);
		builder.addToken(denominatorEndTag);
		builder.addToken(fractionEndTag);

		builder.addTokenWithPolicy(" + ", getLeftLeg().ordinal(), IfNotSimpleOrRoot);
		builder.addTokenWithPolicy(" + ", getRightLeg().ordinal(), IfNotSimpleOrRoot);

		// The map stays null when no value is given, as in the call from getPerimeterFormula.
		// Otherwise each value goes under the ordinal its tokens were added with, and both the
		// denominator and the first added leg use the left-leg ordinal.
		HashMap<Integer, Expression> tokens = null;

		if (pole != null || aEval != null || bEval != null)
		{
			tokens = new HashMap<>();

			if (pole != null)
				tokens.put(Area.ordinal(), pole);

			if (aEval != null)
				tokens.put(getLeftLeg().ordinal(), aEval);

			if (bEval != null)
				tokens.put(getRightLeg().ordinal(), bEval);
		}

		return builder.buildWithValues(tokens);
	}

	/**
	 * LinkedHashMap keeps the insertion order. The two variants swap the roles of SideC and SideD:
	 * the perpendicular one is labelled as the height and the other as the leg. Each variant also
	 * lists its angle at the longer base and its segment. Any other type gets only the two base
	 * labels.
	 */
	public static LinkedHashMap<Integer, String> getLabels(Quantity2 type)
	{
		LinkedHashMap<Integer, String> labels = new LinkedHashMap<>();

		labels.put(SideA.ordinal(), Translator.translate("Dłuższa podstawa"));
		labels.put(SideB.ordinal(), Translator.translate("Krótsza podstawa"));

		if (type == Alpha)
		{
			labels.put(SideC.ordinal(), Translator.translate("Wysokość"));
			labels.put(SideD.ordinal(), Translator.translate("Ramię"));
			labels.put(Area.ordinal(), Translator.translate("Pole"));
			labels.put(Perimeter.ordinal(), Translator.translate("Obwód"));
			labels.put(Diagonal1.ordinal(), Translator.translate("Przekątna I"));
			labels.put(Diagonal2.ordinal(), Translator.translate("Przekątna II"));
			labels.put(Beta.ordinal(), Translator.translate("Kąt między dłuższą podstawą a ramieniem"));
			labels.put(SegmentY.ordinal(), Translator.translate("Odcinek"));
			labels.put(Height.ordinal(), Translator.translate("Wysokość"));
		}
		else if (type == Beta)
		{
			labels.put(SideC.ordinal(), Translator.translate("Ramię"));
			labels.put(SideD.ordinal(), Translator.translate("Wysokość"));
			labels.put(Area.ordinal(), Translator.translate("Pole"));
			labels.put(Perimeter.ordinal(), Translator.translate("Obwód"));
			labels.put(Diagonal1.ordinal(), Translator.translate("Przekątna I"));
			labels.put(Diagonal2.ordinal(), Translator.translate("Przekątna II"));
			labels.put(Alpha.ordinal(), Translator.translate("Kąt między dłuższą podstawą a ramieniem"));
			labels.put(SegmentX.ordinal(), Translator.translate("Odcinek"));
			labels.put(Height.ordinal(), Translator.translate("Wysokość"));
		}

		return labels;
	}


	/**
	 * Builds a = b + s, b = a − s, or s = a − b, where s is segment y for Alpha and segment x for
	 * Beta. For example, a = 9 and b = 5 give s = 4. index must be a Quantity2 ordinal, and the
	 * switch supplies operands only for SideA, SideB, SegmentX and SegmentY.
	 */
	public FormattedRow buildSideFormula(int index, Expression leftEval, Expression rightEval)
	{
		Quantity2[] items = Quantity2.values();

		Quantity2 current = items[index];
		Quantity2 left = null;
		Quantity2 right = null;
		// Subtraction is the default, and only SideA switches it to addition.
		String symbol = " - ";

		switch (current)
		{
			case SideA:
				left = SideB;

				if (type == Alpha)
				{
					right = SegmentY;
				}
				else
				{
					right = SegmentX;
				}

				symbol = " + ";
				break;

			case SideB:
				left = SideA;

				if (type == Alpha)
				{
					right = SegmentY;
				}
				else
				{
					right = SegmentX;
				}

				break;

			// Returns null for the segment that the current variant does not use.
			case SegmentX:
			{
				if (type == Alpha)
					return null;

				left = SideA;
				right = SideB;

				break;
			}

			case SegmentY:
			{
				if (type == Beta)
					return null;

				left = SideA;
				right = SideB;
				break;
			}
		}

		ExpressionEditor builder = new ExpressionEditor(steps);

		builder.addToken(label(index));

		builder.addTokenWithPolicy(" = ", left.ordinal(), IfNotSimpleOrRoot);
		builder.addTokenWithPolicy(symbol, right.ordinal(), IfNotSimpleOrRoot); // "-" lub "+"

		// Values are keyed by the operand ordinals the tokens were added with. When neither value
		// is given, as in getFormula, the map stays null.
		HashMap<Integer, Expression> tokens = null;

		if (leftEval != null || rightEval != null)
		{
			tokens = new HashMap<>();

			if (leftEval != null)
				tokens.put(left.ordinal(), leftEval);

			if (rightEval != null)
				tokens.put(right.ordinal(), rightEval);
		}

		return builder.buildWithValues(tokens);
	}
};
