/*
 * Builds the formulas and label tables for an isosceles triangle on top of the general triangle
 * keys. The apex angle key passed to the constructor decides which side key is the base and which
 * is the leg, and it also picks the matching heights, angles and medians. The static methods
 * createSteps, createValues and labels build per-apex tables indexed by EquationKey ordinals, and
 * finalStage adds mirrored entries for the second leg. The instance methods lay out equations with
 * ExpressionEditor against the steps table. Each takes optional Expression values, and any that
 * are non-null are keyed by ordinal and passed to buildWithValues, while null arguments leave the
 * formula symbolic.
 */
package app.triangle;

import android.annotation.SuppressLint;

import java.util.HashMap;
import java.util.LinkedHashMap;

import app.core.ExpressionFormatter2;
import app.core.FormattedRow;
import app.core.MeasureKind;
import app.core.SolutionSteps;
import app.core.expr.Expression;
import app.core.expr.ExpressionEditor;
import app.core.expr.TokenSpan;
import app.i18n.Translator;

import static app.core.expr.ExpressionTags.*;
import static app.triangle.EquationKey.*;

@SuppressLint("UseSparseArrays")
public class IsoscelesTriangle extends Diagram
{
	/**
	 * Short local names for the ExpressionTags markers; each begin/end pair brackets the parts of
	 * a fraction, a power or a root as the editor reads them.
	 */
	private static final String FRACTION = fractionTag, FRACTION_END = fractionEndTag, COUNTER = counterTag,
			COUNTER_END = counterEndTag, DENO = denominatorTag, DENO_END = denominatorEndTag, POW = powTag,
			POW_END = powEndTag, SQRT = sqrtTag, SQRT_END = sqrtEndTag;
	/**
	 * Angle key opposite the base, set once by the constructor; the equation methods compare
	 * incoming ordinals against it.
	 */
	private EquationKey apex;
	/**
	 * Height dropped onto the base, used as the h in the Pythagoras formulas and in sideValues.
	 */
	private EquationKey baseHeight;
	private EquationKey base;
    /**
     * Height dropped onto the first leg.
     */
    private EquationKey legHeight;
    /**
     * Second base angle, the mirror of baseAngle across the axis of symmetry.
     */
    private EquationKey extraAngle;
	private EquationKey leg;
	/**
	 * Cached names for the base, built lazily by getHNames or set directly through setHNames.
	 */
	private String[] hNames;
    private EquationKey baseAngle;
    /**
     * Second leg, equal in length to leg.
     */
    private EquationKey extraSide;
	private EquationKey extraHeight;
	/**
	 * Cached names for the apex angle, built lazily by getGNames.
	 */
	private String[] gNames;
    private EquationKey baseMedian;
    private EquationKey legMedian;

	public EquationKey getBaseMedian()
	{
		return baseMedian;
	}

	public EquationKey getLegMedian()
	{
		return legMedian;
	}

	/**
	 * The role fields are only filled for Alpha, Beta or Gamma; for any other key they stay null,
	 * and every equation method reads them.
	 */
	public IsoscelesTriangle(EquationKey apex, SolutionSteps steps)
	{
		setApex(apex);
		this.steps = steps;

		// The base is always the side opposite the apex. For example, apex Alpha gives base a, leg
		// b and base angle β, and then c with γ mirror b with β.
		if (apex == EquationKey.Alpha)
        {
            base = EquationKey.SideA;
			baseHeight = HeightA;
			leg = EquationKey.SideB;
            legHeight = EquationKey.HeightB;
			baseAngle = Beta;
            extraSide = EquationKey.SideC;
			extraHeight = HeightC;
			extraAngle = Gamma;

			baseMedian = MedianA;
			legMedian = MedianB;
			EquationKey topMedian = MedianC;
		}
		else if (apex == Beta)
        {
            base = EquationKey.SideB;
			baseHeight = EquationKey.HeightB;
			leg = EquationKey.SideA;
            legHeight = EquationKey.HeightA;
			baseAngle = Alpha;
            extraSide = EquationKey.SideC;
			extraHeight = HeightC;
			extraAngle = Gamma;

			baseMedian = MedianB;
			legMedian = MedianA;
			EquationKey topMedian = MedianC;
		}
		else if (apex == Gamma)
        {
            base = EquationKey.SideC;
			baseHeight = HeightC;
			leg = EquationKey.SideA;
            legHeight = EquationKey.HeightA;
			baseAngle = Alpha;
            extraSide = EquationKey.SideB;
			extraHeight = HeightB;
			extraAngle = Beta;

			baseMedian = MedianC;
			legMedian = MedianA;
			EquationKey topMedian = MedianB;
		}
	}

	/**
	 * Starts from the createSteps label table, then copies values from source for the properties
	 * this apex makes independent. Lookups go by ordinal, so source must be indexed by
	 * EquationKey ordinals too. The base median is labelled m₁ and the leg medians m₂.
	 */
	public static SolutionSteps createValues(EquationKey apex, boolean finalStage, SolutionSteps source)
	{
		SolutionSteps values = createSteps(apex, finalStage);

		// Copies only the keys that createSteps labels for this apex. Under Gamma these are legs
		// a, base c, their heights, area, perimeter, α and γ.
		if (apex == Gamma)
		{
			values.setStep(SideA.ordinal(), source.getStep(SideA.ordinal()));
			values.setStep(SideC.ordinal(), source.getStep(SideC.ordinal()));
			values.setStep(HeightC.ordinal(), source.getStep(HeightC.ordinal()));
			values.setStep(HeightA.ordinal(), source.getStep(HeightA.ordinal()));
			values.setStep(Area.ordinal(), source.getStep(Area.ordinal()));
			values.setStep(Perimeter.ordinal(), source.getStep(Perimeter.ordinal()));
			values.setStep(Alpha.ordinal(), source.getStep(Alpha.ordinal()));
			values.setStep(Gamma.ordinal(), source.getStep(Gamma.ordinal()));
			values.setStepDetail(MedianC.ordinal(), new String[] { Translator.translate("m₁") }, ShapeFormulas.lightBlueColor(), MeasureKind.Side);
			values.setStepDetail(MedianA.ordinal(), new String[] { Translator.translate("m₂") }, ShapeFormulas.lightBlueColor(), MeasureKind.Side);

			// The second leg has no value of its own, so SideB, HeightB and Beta take the values
			// stored for SideA, HeightA and Alpha.
			if (finalStage)
			{
				// The mirror read comes from the first leg's slot in source, not from SideB
				// itself.
				values.setStep(SideB.ordinal(), source.getStep(SideA.ordinal()));
				values.setStep(HeightB.ordinal(), source.getStep(HeightA.ordinal()));
				values.setStep(Beta.ordinal(), source.getStep(Alpha.ordinal()));
				values.setStepDetail(MedianB.ordinal(), new String[] { Translator.translate("m₂") }, ShapeFormulas.lightBlueColor(), MeasureKind.Side);
			}

		}
		else
		if (apex == Beta)
		{
			values.setStep(SideA.ordinal(), source.getStep(EquationKey.SideA.ordinal()));
			values.setStep(SideB.ordinal(), source.getStep(EquationKey.SideB.ordinal()));
			values.setStep(HeightB.ordinal(), source.getStep(EquationKey.HeightB.ordinal()));
			values.setStep(HeightA.ordinal(), source.getStep(EquationKey.HeightA.ordinal()));
			values.setStep(Area.ordinal(), source.getStep(Area.ordinal()));
			values.setStep(Perimeter.ordinal(), source.getStep(Perimeter.ordinal()));
			values.setStep(Alpha.ordinal(), source.getStep(Alpha.ordinal()));
			values.setStep(Beta.ordinal(), source.getStep(Beta.ordinal()));
			values.setStepDetail(MedianB.ordinal(), new String[] { Translator.translate("m₁") }, ShapeFormulas.lightBlueColor(), MeasureKind.Side);
			values.setStepDetail(MedianA.ordinal(), new String[] { Translator.translate("m₂") }, ShapeFormulas.lightBlueColor(), MeasureKind.Side);

			if (finalStage)
			{
				values.setStep(SideC.ordinal(), source.getStep(SideA.ordinal()));
				values.setStep(HeightC.ordinal(), source.getStep(EquationKey.HeightA.ordinal()));
				values.setStep(Gamma.ordinal(), source.getStep(Alpha.ordinal()));
				values.setStepDetail(MedianC.ordinal(), new String[] { Translator.translate("m₂") }, ShapeFormulas.lightBlueColor(), MeasureKind.Side);
			}

		}
		else
		if (apex == Alpha)
		{
			values.setStep(SideA.ordinal(), source.getStep(EquationKey.SideA.ordinal()));
			values.setStep(SideB.ordinal(), source.getStep(EquationKey.SideB.ordinal()));
			values.setStep(HeightA.ordinal(), source.getStep(EquationKey.HeightA.ordinal()));
			values.setStep(HeightB.ordinal(), source.getStep(EquationKey.HeightB.ordinal()));
			values.setStep(Area.ordinal(), source.getStep(Area.ordinal()));
			values.setStep(Perimeter.ordinal(), source.getStep(Perimeter.ordinal()));
			values.setStep(Alpha.ordinal(), source.getStep(Alpha.ordinal()));
			values.setStep(Beta.ordinal(), source.getStep(EquationKey.Beta.ordinal()));
			values.setStepDetail(MedianA.ordinal(), new String[] { Translator.translate("m₁") }, ShapeFormulas.lightBlueColor(), MeasureKind.Side);
			values.setStepDetail(MedianB.ordinal(), new String[] { Translator.translate("m₂") }, ShapeFormulas.lightBlueColor(), MeasureKind.Side);

			if (finalStage)
			{
				// Under apex Alpha the legs are b and c, so the mirror reads the values stored for
				// SideB, HeightB and Beta.
				values.setStep(SideC.ordinal(), source.getStep(EquationKey.SideB.ordinal()));
				values.setStep(HeightC.ordinal(), source.getStep(EquationKey.HeightB.ordinal()));
				values.setStep(Gamma.ordinal(), source.getStep(EquationKey.Beta.ordinal()));
				values.setStepDetail(MedianC.ordinal(), new String[] { Translator.translate("m₂") }, ShapeFormulas.lightBlueColor(), MeasureKind.Side);
			}

		}

		// These entries are shared by all apexes. Only the half perimeter carries a value from
		// source; the sine, cosine and radius keys get just a label, a colour and a kind.
		if (finalStage)
		{
			values.setStep(HalfPerimeter.ordinal(), source.getStep(HalfPerimeter.ordinal()));
			values.setStepDetail(SineAlpha.ordinal(), new String[] { sinName, "α" }, ShapeFormulas.violetColor(), MeasureKind.Angle);
			values.setStepDetail(SineBeta.ordinal(), new String[] { sinName, "β" }, ShapeFormulas.violetColor(), MeasureKind.Angle);
			values.setStepDetail(SineGamma.ordinal(), new String[] { sinName, "γ" }, ShapeFormulas.violetColor(), MeasureKind.Angle);

			values.setStepDetail(CosineAlpha.ordinal(), new String[] { cosName, "α" }, ShapeFormulas.violetColor(), MeasureKind.Angle);
			values.setStepDetail(CosineBeta.ordinal(), new String[] { cosName, "β" }, ShapeFormulas.violetColor(), MeasureKind.Angle);
			values.setStepDetail(CosineGamma.ordinal(), new String[] { cosName, "γ" }, ShapeFormulas.violetColor(), MeasureKind.Angle);

			values.setStepDetail(Inradius.ordinal(), new String[] { "r" }, ShapeFormulas.highlightColor(), MeasureKind.Side);
			values.setStepDetail(Circumradius.ordinal(), new String[] { "R" }, ShapeFormulas.highlightColor(), MeasureKind.Side);
		}
		
		return values;
	}

	/**
	 * Returns captions keyed by ordinal. LinkedHashMap keeps insertion order, so callers see the
	 * sides, heights, area, perimeter, angles and medians in the order they were put.
	 */
	public static LinkedHashMap<Integer, String> labels(EquationKey apex)
	{
		LinkedHashMap<Integer, String> map = new LinkedHashMap();

		if (apex == Gamma)
		{
			map.put(SideA.ordinal(), Translator.translate("Ramię"));
			map.put(SideC.ordinal(), Translator.translate("Podstawa"));
			map.put(HeightC.ordinal(), Translator.translate("Wysokość opuszczona na podstawę"));
			map.put(HeightA.ordinal(), Translator.translate("Wysokość opuszczona na ramię"));
			map.put(Area.ordinal(), Translator.translate("Pole"));
			map.put(Perimeter.ordinal(), Translator.translate("Obwód"));
			map.put(Alpha.ordinal(), Translator.translate("Kąt przy podstawie"));
			map.put(Gamma.ordinal(), Translator.translate("Kąt między ramionami"));

			map.put(MedianC.ordinal(), Translator.translate("Środkowa opuszczona na podstawę"));
			map.put(MedianA.ordinal(), Translator.translate("Środkowa opuszczona na ramię"));

		}
		else
		if (apex == Beta)
		{
			map.put(SideA.ordinal(), Translator.translate("Ramię"));
			map.put(SideB.ordinal(), Translator.translate("Podstawa"));
			map.put(HeightB.ordinal(), Translator.translate("Wysokość opuszczona na podstawę"));
			map.put(HeightA.ordinal(), Translator.translate("Wysokość opuszczona na ramię"));
			map.put(Area.ordinal(), Translator.translate("Pole"));
			map.put(Perimeter.ordinal(), Translator.translate("Obwód"));
			map.put(Alpha.ordinal(), Translator.translate("Kąt przy podstawie"));
			map.put(Beta.ordinal(), Translator.translate("Kąt między ramionami"));

			map.put(MedianB.ordinal(), Translator.translate("Środkowa opuszczona na podstawę"));
			map.put(MedianA.ordinal(), Translator.translate("Środkowa opuszczona na ramię"));
		}
		else
		if (apex == Alpha)
		{
			// With apex Alpha the base is SideA, so SideA gets the base caption here, whereas the
			// other two branches give SideA the leg caption.
			map.put(SideA.ordinal(), Translator.translate("Podstawa"));
			map.put(SideB.ordinal(), Translator.translate("Ramię"));
			map.put(HeightA.ordinal(), Translator.translate("Wysokość opuszczona na podstawę"));
			map.put(HeightB.ordinal(), Translator.translate("Wysokość opuszczona na ramię"));
			map.put(Area.ordinal(), Translator.translate("Pole"));
			map.put(Perimeter.ordinal(), Translator.translate("Obwód"));
			map.put(Alpha.ordinal(), Translator.translate("Kąt między ramionami"));
			map.put(Beta.ordinal(), Translator.translate("Kąt przy podstawie"));

			map.put(MedianA.ordinal(), Translator.translate("Środkowa opuszczona na podstawę"));
			map.put(MedianB.ordinal(), Translator.translate("Środkowa opuszczona na ramię"));
		}

		// Added after the branch for every apex, so the map is never empty, even for a key that
		// matches no branch.
		map.put(HalfPerimeter.ordinal(), Translator.translate("Połowa obwodu"));

		return map;
	}

	/**
	 * The labels for the independent properties only, without the mirrored second-leg entries and
	 * without copying any values.
	 */
	public static SolutionSteps createDefaultValues(EquationKey apex)
	{
		return createSteps(apex, false);
	}

	private void setApex(EquationKey apex)
	{
		this.apex = apex;
	}

	/**
	 * Delegates to legAreaEquation with no values, which gives the symbolic leg-from-area formula.
	 */
	public FormattedRow apexEquation()
	{
		return legAreaEquation(null, null);
	}

	/**
	 * The angle argument is an ordinal. Asking for the apex gives apex = 180 − 2·base angle, and
	 * asking for any other angle gives (180 − apex)/2. For example, a base angle of 70 gives an
	 * apex of 180 − 140 = 40, and an apex of 40 gives (180 − 40)/2 = 70.
	 */
	public FormattedRow angleEquation(int angle, Expression value)
	{
		// the angle on the other side of the formula
		int baseAngleId = (angle == apex.ordinal()
				? baseAngle
				: apex).ordinal();

		ExpressionEditor editor = new ExpressionEditor(steps);
		editor.addTokens(label(angle));
		editor.addToken(" = ");

		// Only the apex ordinal takes this branch; any other ordinal, including the second base
		// angle, gets the halved form.
		if (angle == apex.ordinal())
		{
			editor.addToken("180");
			editor.addToken(" - ");

			editor.addToken("2");
			// The key's placeholder follows the token, so this part reads 2·(base angle).
			editor.addTokenWithPolicy("*", baseAngleId, TokenSpan.BracketPolicy.NotDisplay);
		}
		else
		{
			editor.addToken(FRACTION);
			editor.addToken(COUNTER);
			editor.addToken("180");
			// The apex key is placed after the minus sign inside the numerator, giving (180 −
			// apex)/2.
			editor.addTokenWithPolicy(" - ", baseAngleId, TokenSpan.BracketPolicy.NotDisplay);
			editor.addToken(COUNTER_END);
			editor.addToken(DENO);
			editor.addToken("2");
			editor.addToken(DENO_END);
			editor.addToken(FRACTION_END);
		}

		// A null map tells buildWithValues to show symbols. Only the angle on the other side of
		// the formula can be filled in.
		HashMap<Integer, Expression> values = null;
		
		if (value != null)
		{
			values = new HashMap<Integer, Expression>();
			values.put(baseAngleId, value);
		}

		return editor.buildWithValues(values);
	}

	@Override
	public FormattedRow angleSumFormula()
	{
		// Apex + 2·base angle = 180, always shown symbolically; no values are substituted.
		ExpressionEditor editor = new ExpressionEditor(steps);
		editor.addTokenRanged("", apex.ordinal());
		editor.addToken(" + ");
		editor.addToken("2");
		editor.addTokenRanged("*", baseAngle.ordinal());
		editor.addToken(" = ");
		editor.addToken("180");

		return editor.buildWithValues(null);
	}

	/**
	 * The side argument is an ordinal. The base gives base = Obw − 2·leg, and any other ordinal is
	 * treated as a leg and gives leg = (Obw − base)/2. For example, perimeter 16 and leg 5 give
	 * base 6, and perimeter 16 and base 6 give leg (16 − 6)/2 = 5.
	 */
	public FormattedRow sideEquation(int side, Expression perimeterValue, Expression knownSideValue)
	{
		EquationKey knownSide;
		knownSide = side == base.ordinal()
				? leg
				: base;

		ExpressionEditor editor = new ExpressionEditor(steps);
		editor.addTokens(label(side));


		// The known side is whichever of base or leg is not being solved for, as chosen just
		// above.
		if (side != base.ordinal())
		{
			editor.addToken(" = ");
			editor.addToken(FRACTION);
			editor.addTokenWithPolicy(COUNTER, Perimeter.ordinal(), TokenSpan.BracketPolicy.IfNotSimpleOrRoot);
			editor.addTokenWithPolicy(" - ", knownSide.ordinal(), TokenSpan.BracketPolicy.IfNotSimpleOrRoot);
			editor.addToken(COUNTER_END);
			editor.addToken(DENO);
			editor.addToken("2");
			editor.addToken(DENO_END);
			editor.addToken(FRACTION_END);
		}
		else
		{
			editor.addTokenWithPolicy(" = ", Perimeter.ordinal(), TokenSpan.BracketPolicy.IfNotSimpleOrRoot);
			editor.addToken(" - ");
			editor.addToken("2");
			editor.addTokenWithPolicy("*", knownSide.ordinal(), TokenSpan.BracketPolicy.IfNotSimpleOrRoot);
		}

		HashMap<Integer, Expression> values = null;
		
		// The map is built only when at least one value is given, and it holds just the non-null
		// ones. knownSideValue goes under the key of the side chosen as known.
		if (perimeterValue != null || knownSideValue != null)
		{
			values = new HashMap<Integer, Expression>();
			
			if (perimeterValue != null)
			{
				values.put(Perimeter.ordinal(), perimeterValue);
			}

			if (knownSideValue != null)
			{
				values.put(knownSide.ordinal(), knownSideValue);
			}
		}

		return editor.buildWithValues(values);
	}

	@Override
	public FormattedRow perimeterFormulaDefault()
	{
		return perimeterEquation(null, null);
	}

	@Override
	public FormattedRow sideFromPerimeterDefault(int side)
	{
		return sideEquation(side, null, null);
	}

	/**
	 * Symbolic form of angleEquation for the given angle ordinal.
	 */
	public FormattedRow angleExpression(int eqIndex)
	{
		return angleEquation(eqIndex, null);
	}

    public EquationKey getExtraAngle()
    {
        return extraAngle;
    }

    public EquationKey getBaseAngle()
    {
        return baseAngle;
    }

    public EquationKey getApex()
    {
        return apex;
    }

    public String[] getGNames()
	{
		if (gNames == null)
		{
			SolutionSteps steps = new SolutionSteps();
			steps.setLines(0, label(getApex().ordinal()));
			gNames = new ExpressionFormatter2(steps).formatBaseDefault();
		}

		return gNames;
	}

	/**
	 * Like getGNames but for the base label. A value set earlier through setHNames skips the
	 * build, and setting null makes the next call rebuild it.
	 */
	public String[] getHNames()
	{
		if (hNames == null)
		{
			SolutionSteps steps = new SolutionSteps();
			steps.setLines(0, label(getBase().ordinal()));
			hNames = new ExpressionFormatter2(steps).formatBaseDefault();
		}

		return hNames;
	}

    public EquationKey getBaseHeight()
    {
        return baseHeight;
    }

	public EquationKey getExtraHeight()
	{
		return extraHeight;
	}

	public EquationKey getLegHeight()
	{
		return legHeight;
	}

	@Override
	public FormattedRow heightFormulaDefault(int height)
	{
		// Passes all-null values, so the formula stays symbolic.
		return areaFromSineAngles(height, null, null, null);
	}

	/**
	 * For the apex ordinal this builds P = leg²·sin(apex)/2. For example, leg 5 and apex 90° give
	 * 25·1/2 = 12.5. Any other height ordinal falls through to the superclass version.
	 */
	@Override
	public FormattedRow areaFromSineAngles(int height, Expression sideValue, Expression sineValue, Expression heightValue)
	{
		ExpressionEditor editor;
		HashMap<Integer, Expression> values = null;

		if (height == apex.ordinal())
		{
			editor = new ExpressionEditor(steps);
			int side = leg.ordinal();
			editor.addTokens(label(Area.ordinal()));
			editor.addToken(" = ");
			editor.addToken(FRACTION);

			// The leg key opens the numerator and is squared right after, so a substituted leg is
			// bracketed according to IfNotNaturalOrPI before the power.
			editor.addTokenWithPolicy(COUNTER, side, TokenSpan.BracketPolicy.IfNotNaturalOrPI);
			editor.addToken(POW);
			editor.addToken("2");
			editor.addToken(POW_END);

			editor.addToken("*");
			editor.addTokenRanged("sin", height);

			editor.addToken(COUNTER_END);
			editor.addToken(DENO);
			editor.addToken("2");
			editor.addToken(DENO_END);

			editor.addToken(FRACTION_END);

			// sideValue fills the leg key and heightValue fills the apex key, which is the height
			// argument in this branch.
			if (sideValue != null || sineValue != null || heightValue != null)
			{
				values = new HashMap<Integer, Expression>();

				if (sideValue != null)
				{
					values.put(side, sideValue);
				}

				if (heightValue != null)
				{
					values.put(height, heightValue);
				}
			}

			return editor.buildWithValues(values);
		}

		return super.areaFromSineAngles(height, sideValue, sineValue, heightValue);
	}

    /**
     * Inverse of the apex area formula: leg = √(2P / sin apex). For example, P 12.5 and apex 90°
     * give √(25/1) = 5.
     */
    public FormattedRow legAreaEquation(Expression areaValue, Expression apexValue)
    {
        ExpressionEditor editor = new ExpressionEditor(steps);

        editor.addTokens(label(leg.ordinal()));
        editor.addToken(" = ");

        editor.addToken(SQRT);
        editor.addToken(FRACTION);

        editor.addToken(COUNTER);
        editor.addToken("2");
        editor.addTokenWithPolicy("*", EquationKey.Area.ordinal(), TokenSpan.BracketPolicy.IfNotSimpleOrRoot);
        editor.addToken(COUNTER_END);

        editor.addToken(DENO);
        editor.addTokenRanged("sin", apex.ordinal());
        editor.addToken(DENO_END);
        editor.addToken(FRACTION_END);
        editor.addToken(SQRT_END);

        HashMap<Integer, Expression> values = null;

        // areaValue fills the Area key and apexValue fills the apex angle key inside sin; either
        // may be null on its own.
        if (areaValue != null || apexValue != null)
        {
            values = new HashMap<Integer, Expression>();

            if (areaValue != null)
            {
                values.put(EquationKey.Area.ordinal(), areaValue);
            }

            if (apexValue != null)
            {
                values.put(apex.ordinal(), apexValue);
            }
        }

        return editor.buildWithValues(values);
    }

	/**
	 * Labels and colours are assigned by role: sides orange, heights and medians light blue, area
	 * red, perimeter accent, and angles violet. The base median is m₁ and the leg median m₂.
	 */
	public static SolutionSteps createSteps(EquationKey apex, boolean finalStage)
	{
		SolutionSteps steps = new SolutionSteps();

		// Apex Gamma makes c the base and a the leg; the base height is h.
		if (apex == Gamma)
		{
			steps.setStepDetail(SideA.ordinal(), new String[] { Translator.translate("a") }, ShapeFormulas.orangeColor(), MeasureKind.Side);
			steps.setStepDetail(SideC.ordinal(), new String[] { Translator.translate("c") }, ShapeFormulas.orangeColor(), MeasureKind.Side);
			steps.setStepDetail(HeightC.ordinal(), new String[] { Translator.translate("h") }, ShapeFormulas.lightBlueColor(), MeasureKind.Side);
			steps.setStepDetail(HeightA.ordinal(), new String[] { Translator.translate("h₁") }, ShapeFormulas.lightBlueColor(), MeasureKind.Side);
			steps.setStepDetail(Area.ordinal(), new String[] { Translator.translate("P") }, ShapeFormulas.redColor(), MeasureKind.Area);
			steps.setStepDetail(Perimeter.ordinal(), new String[] { Translator.translate("Obw") }, ShapeFormulas.accentColor(), MeasureKind.Area);
			steps.setStepDetail(Alpha.ordinal(), new String[] { Translator.translate("α") }, ShapeFormulas.violetColor(), MeasureKind.Angle);
			steps.setStepDetail(Gamma.ordinal(), new String[] { Translator.translate("γ") }, ShapeFormulas.violetColor(), MeasureKind.Angle);

			steps.setStepDetail(MedianC.ordinal(), new String[] { Translator.translate("m₁") }, ShapeFormulas.lightBlueColor(), MeasureKind.Side);
			steps.setStepDetail(MedianA.ordinal(), new String[] { Translator.translate("m₂") }, ShapeFormulas.lightBlueColor(), MeasureKind.Side);

			// The second leg and its height, angle and median reuse the first leg's symbols, so
			// under Gamma SideB also shows as a. These calls pass the extra true argument, unlike
			// the independent entries above.
			if (finalStage)
			{
				steps.setStepDetail(SideB.ordinal(), new String[] { Translator.translate("a") }, ShapeFormulas.orangeColor(), MeasureKind.Side, true);
				steps.setStepDetail(HeightB.ordinal(), new String[] { Translator.translate("h₁") }, ShapeFormulas.lightBlueColor(), MeasureKind.Side, true);
				steps.setStepDetail(EquationKey.Beta.ordinal(), new String[] { Translator.translate("α") }, ShapeFormulas.violetColor(), MeasureKind.Angle, true);

				steps.setStepDetail(MedianB.ordinal(), new String[] { Translator.translate("m₂") }, ShapeFormulas.lightBlueColor(), MeasureKind.Side, true);

			}
		}
		else
		if (apex == Beta)
		{
			steps.setStepDetail(SideA.ordinal(), new String[] { Translator.translate("a") }, ShapeFormulas.orangeColor(), MeasureKind.Side);
			steps.setStepDetail(SideB.ordinal(), new String[] { Translator.translate("b") }, ShapeFormulas.orangeColor(), MeasureKind.Side);
			steps.setStepDetail(HeightB.ordinal(), new String[] { Translator.translate("h") }, ShapeFormulas.lightBlueColor(), MeasureKind.Side);
			steps.setStepDetail(HeightA.ordinal(), new String[] { Translator.translate("h₁") }, ShapeFormulas.lightBlueColor(), MeasureKind.Side);
			steps.setStepDetail(Area.ordinal(), new String[] { Translator.translate("P") }, ShapeFormulas.redColor(), MeasureKind.Area);
			steps.setStepDetail(Perimeter.ordinal(), new String[] { Translator.translate("Obw") }, ShapeFormulas.accentColor(), MeasureKind.Area);
			steps.setStepDetail(Alpha.ordinal(), new String[] { Translator.translate("α") }, ShapeFormulas.violetColor(), MeasureKind.Angle);
			steps.setStepDetail(EquationKey.Beta.ordinal(), new String[] { Translator.translate("β") }, ShapeFormulas.violetColor(), MeasureKind.Angle);

			steps.setStepDetail(MedianB.ordinal(), new String[] { Translator.translate("m₁") }, ShapeFormulas.lightBlueColor(), MeasureKind.Side);
			steps.setStepDetail(MedianA.ordinal(), new String[] { Translator.translate("m₂") }, ShapeFormulas.lightBlueColor(), MeasureKind.Side);

			if (finalStage)
			{
				steps.setStepDetail(SideC.ordinal(), new String[] { Translator.translate("a") }, ShapeFormulas.orangeColor(), MeasureKind.Side, true);
				steps.setStepDetail(HeightC.ordinal(), new String[] { Translator.translate("h₁") }, ShapeFormulas.lightBlueColor(), MeasureKind.Side, true);
				steps.setStepDetail(Gamma.ordinal(), new String[] { Translator.translate("α") }, ShapeFormulas.violetColor(), MeasureKind.Angle, true);

				steps.setStepDetail(MedianC.ordinal(), new String[] { Translator.translate("m₂") }, ShapeFormulas.lightBlueColor(), MeasureKind.Side, true);
			}
		}
		else
		if (apex == Alpha)
		{
			steps.setStepDetail(SideA.ordinal(), new String[] { Translator.translate("a") }, ShapeFormulas.orangeColor(), MeasureKind.Side);
			steps.setStepDetail(SideB.ordinal(), new String[] { Translator.translate("b") }, ShapeFormulas.orangeColor(), MeasureKind.Side);
			steps.setStepDetail(HeightA.ordinal(), new String[] { Translator.translate("h") }, ShapeFormulas.lightBlueColor(), MeasureKind.Side);
			steps.setStepDetail(HeightB.ordinal(), new String[] { Translator.translate("h₂") }, ShapeFormulas.lightBlueColor(), MeasureKind.Side);
			steps.setStepDetail(Area.ordinal(), new String[] { Translator.translate("P") }, ShapeFormulas.redColor(), MeasureKind.Area);
			steps.setStepDetail(Perimeter.ordinal(), new String[] { Translator.translate("Obw") }, ShapeFormulas.accentColor(), MeasureKind.Area);
			steps.setStepDetail(Alpha.ordinal(), new String[] { Translator.translate("α") }, ShapeFormulas.violetColor(), MeasureKind.Angle);
			steps.setStepDetail(EquationKey.Beta.ordinal(), new String[] { Translator.translate("β") }, ShapeFormulas.violetColor(), MeasureKind.Angle);

			steps.setStepDetail(MedianA.ordinal(), new String[] { Translator.translate("m₁") }, ShapeFormulas.lightBlueColor(), MeasureKind.Side);
			steps.setStepDetail(MedianB.ordinal(), new String[] { Translator.translate("m₂") }, ShapeFormulas.lightBlueColor(), MeasureKind.Side);

			if (finalStage)
			{
				steps.setStepDetail(SideC.ordinal(), new String[] { Translator.translate("b") }, ShapeFormulas.orangeColor(), MeasureKind.Side, true);
				steps.setStepDetail(HeightC.ordinal(), new String[] { Translator.translate("h₂") }, ShapeFormulas.lightBlueColor(), MeasureKind.Side, true);
				steps.setStepDetail(Gamma.ordinal(), new String[] { Translator.translate("β") }, ShapeFormulas.violetColor(), MeasureKind.Angle, true);

				steps.setStepDetail(MedianC.ordinal(), new String[] { Translator.translate("m₂") }, ShapeFormulas.lightBlueColor(), MeasureKind.Side, true);
			}
		}

		// The half perimeter s is labelled only in the final stage, matching the value
		// createValues copies then.
		if (finalStage)
		{
			steps.setStepDetail(HalfPerimeter.ordinal(), new String[] { Translator.translate("s") }, ShapeFormulas.accentColor(), MeasureKind.Area, true);
		}

		return steps;
	}

	/**
	 * Obw = base + 2·leg; for example, base 6 and leg 5 give 16. sideValue fills the base key and
	 * heightValue fills the leg key.
	 */
	public FormattedRow perimeterEquation(Expression sideValue, Expression heightValue)
	{
		ExpressionEditor editor;
		editor = new ExpressionEditor(steps);
		editor.addTokens(label(EquationKey.Perimeter.ordinal()));
		editor.addTokenWithPolicy(" = ", base.ordinal(), TokenSpan.BracketPolicy.IfNotSimpleOrRoot);
		editor.addToken(" + ");
		editor.addToken("2");
		editor.addTokenWithPolicy("*", leg.ordinal(), TokenSpan.BracketPolicy.IfNotSimpleOrRoot);

		HashMap<Integer, Expression> values = null;

		// The map is created only when a value is given, so two nulls keep the formula symbolic.
		if (sideValue != null || heightValue != null)
		{
			values = new HashMap<Integer, Expression>();

			if (sideValue != null)
			{
				values.put(base.ordinal(), sideValue);
			}

			if (heightValue != null)
			{
				values.put(leg.ordinal(), heightValue);
			}
		}

		return editor.buildWithValues(values);
	}

	/**
	 * A preset value here replaces the lazy build in getHNames, and legFromBaseHeight shows these
	 * names when no half-base value is given.
	 */
	public void setHNames(String[] hNames)
	{
		this.hNames = hNames;
	}

	public EquationKey getBase()
	{
		return base;
	}

	public EquationKey getExtraSide() {
		return extraSide;
	}

	public EquationKey getLeg()
	{
		return leg;
	}

	/**
	 * The leg by Pythagoras in half the triangle, leg = √(h² + (base/2)²), the half base shown as
	 * getHNames: base 6 and height 4 give √(16 + 9) = 5.
	 */
	public FormattedRow legFromBaseHeight(Expression halfBaseValue, Expression heightValue)
	{
		ExpressionEditor editor = new ExpressionEditor(steps);
		editor.addTokens(label(leg.ordinal()));
		editor.addToken(" = ");
		// The base height opens the root and is squared by the tokens that follow, giving h² + …
		editor.addTokenWithPolicy(SQRT, baseHeight.ordinal(), TokenSpan.BracketPolicy.IfNotNaturalOrPI);
		editor.addTokens(POW, "2", POW_END, " + ");
		// Without a value the bracketed half-base names appear. With a value, the half-base value
		// is filled in under the base key through sideValues.
		if (halfBaseValue == null)
		{
			editor.addToken("(");
			editor.addTokens(getHNames());
			editor.addToken(")");
		}
		else
			editor.addTokenWithPolicy("", base.ordinal(), TokenSpan.BracketPolicy.IfNotNaturalOrPI);
		// Squares the half base and closes the root opened on the height token.
		editor.addTokens(POW, "2", POW_END, SQRT_END);
		return editor.buildWithValues(sideValues(halfBaseValue, heightValue));
	}

	/**
	 * The base by Pythagoras in half the triangle, base = 2·√(leg² − h²): leg 5 and height 4 give
	 * 2·√9 = 6.
	 */
	public FormattedRow baseFromLegHeight(Expression legValue, Expression heightValue)
	{
		ExpressionEditor editor = new ExpressionEditor(steps);
		editor.addTokens(label(base.ordinal()));
		editor.addTokens(" = ", "2");
		// The leg is squared first, then the base height is subtracted, giving 2·√(leg² − h²).
		editor.addTokenWithPolicy(SQRT, leg.ordinal(), TokenSpan.BracketPolicy.IfNotNaturalOrPI);
		editor.addTokens(POW, "2", POW_END);
		editor.addTokenWithPolicy(" - ", baseHeight.ordinal(), TokenSpan.BracketPolicy.IfNotNaturalOrPI);
		editor.addTokens(POW, "2", POW_END, SQRT_END);
		// sideValues returns null when the height is also null, so the map is created on demand
		// before the leg value is added.
		HashMap<Integer, Expression> values = sideValues(null, heightValue);
		if (legValue != null)
		{
			values = values == null ? new HashMap<Integer, Expression>() : values;
			values.put(leg.ordinal(), legValue);
		}
		return editor.buildWithValues(values);
	}

	/**
	 * Returns null when both are null so that buildWithValues shows symbols. Otherwise it maps
	 * baseValue to the base key and heightValue to the base-height key.
	 */
	private HashMap<Integer, Expression> sideValues(Expression baseValue, Expression heightValue)
	{
		if (baseValue == null && heightValue == null)
			return null;
		HashMap<Integer, Expression> values = new HashMap<Integer, Expression>();
		if (baseValue != null)
			values.put(base.ordinal(), baseValue);
		if (heightValue != null)
			values.put(baseHeight.ordinal(), heightValue);
		return values;
	}
}
