/*
 * Builds the display rows for right-triangle formulas in a step-by-step solver, with the right
 * angle at any of the three vertices. The constructor turns the chosen right-angle key into roles:
 * hypotenuse, two legs, two acute angles, and the height and median onto the hypotenuse. The
 * role-dependent formula methods read those roles to pick which EquationKey ordinals fill each
 * slot. Each formula method appends tokens to an ExpressionEditor bound to the shared steps, then
 * calls buildWithValues with either null or a map from key ordinal to a known Expression. The
 * static helpers create, copy and label the SolutionSteps inputs, and each "Default" method passes
 * nulls so buildWithValues receives a null map.
 */
package app.triangle;

import android.annotation.SuppressLint;

import app.core.ExpressionFormatter2;
import app.core.FormattedRow;
import app.core.MeasureKind;
import app.core.SolutionSteps;
import app.core.expr.Expression;
import app.core.expr.Expression2;
import app.core.expr.ExpressionEditor;
import app.core.expr.ExpressionTags;
import app.core.expr.TokenSpan.BracketPolicy;
import app.core.expr.TrigFunction;
import app.i18n.Translator;

import java.util.HashMap;
import java.util.LinkedHashMap;

/**
 * Android lint flags Integer-keyed HashMap in favour of SparseArray; the suppression lets the
 * class keep the HashMap<Integer, Expression> maps that every formula method hands to
 * buildWithValues.
 */
@SuppressLint("UseSparseArrays")
public class TriangleCalculator extends Diagram {
	public static LinkedHashMap<Integer, String> sideLabels() {
		LinkedHashMap<Integer, String> labels = new LinkedHashMap<Integer, String>();
		labels.put(EquationKey.SideA.ordinal(), Translator.translate("Przyprostokątna") + " I");
		labels.put(EquationKey.SideB.ordinal(), Translator.translate("Przyprostokątna")  + " II");
		labels.put(EquationKey.SideC.ordinal(), Translator.translate("Przeciwprostokątna"));
		return labels;
	}
	/**
	 * Built once by pythagoreanSolution and reused on later calls, so it keeps the leg and
	 * hypotenuse roles that were in force when it was first built.
	 */
	private ExpressionEditor			pythagoreanFormula;
	/**
	 * Defaults to the layout with the right angle at Gamma, so SideC becomes the hypotenuse and
	 * SideA, SideB the legs.
	 */
	public TriangleCalculator(SolutionSteps steps) {
		this(EquationKey.Gamma, steps);
	}

	/**
	 * Minimal input with just the three sides, symbols a, b and c, in the side unit; no heights,
	 * angles, area, perimeter or radii are registered.
	 */
	public static SolutionSteps defaultInput() {
		SolutionSteps steps = new SolutionSteps();
		steps.addStep(EquationKey.SideA.ordinal(), new String[]{Translator.translate("a")}, ShapeFormulas.sideUnit(), MeasureKind.Side);
		steps.addStep(EquationKey.SideB.ordinal(), new String[]{Translator.translate("b")}, ShapeFormulas.sideUnit(), MeasureKind.Side);
		steps.addStep(EquationKey.SideC.ordinal(), new String[]{Translator.translate("c")}, ShapeFormulas.sideUnit(), MeasureKind.Side);
		return steps;
	}
	/**
	 * Replaced by every sideFromPerimeter and sideFromAngles call, so only the editor of the
	 * latest call stays in the field.
	 */
	private ExpressionEditor			sideFormula;
	/**
	 * Replaced on each trigRatio call.
	 */
	private ExpressionEditor			angleFormula;
	/**
	 * Replaced on each call of the five-argument hypotenuseFromTrig, which puts a sine or a cosine
	 * in the denominator.
	 */
	private ExpressionEditor			cosineFormula;
	/**
	 * Replaced on each trigFormulaWithFlag call.
	 */
	private ExpressionEditor			trigSideFormula;

	/**
	 * Rebuilds the input for a new right-angle layout while keeping the user's existing steps.
	 * createInput supplies fresh symbols for the target layout. The sides, area and perimeter are
	 * then copied from inpage without checks. Only the two radii are tested with hasStep, and when
	 * one is missing its fresh entry just gets the line "R" or "r". The medians are added again
	 * with fresh symbols rather than copied from inpage.
	 */
	public static SolutionSteps copyInput(EquationKey newHeight, boolean derived, SolutionSteps inpage) {
		SolutionSteps out = createInput(newHeight, derived);
		out.setStep(EquationKey.SideA.ordinal(), inpage.getStep(EquationKey.SideA.ordinal()));
		out.setStep(EquationKey.SideB.ordinal(), inpage.getStep(EquationKey.SideB.ordinal()));
		out.setStep(EquationKey.SideC.ordinal(), inpage.getStep(EquationKey.SideC.ordinal()));
		out.setStep(EquationKey.Area.ordinal(), inpage.getStep(EquationKey.Area.ordinal()));
		out.setStep(EquationKey.Perimeter.ordinal(), inpage.getStep(EquationKey.Perimeter.ordinal()));
		if(inpage.hasStep(EquationKey.Circumradius.ordinal())) out.setStep(EquationKey.Circumradius.ordinal(), inpage.getStep(EquationKey.Circumradius.ordinal()));
		else out.setLines(EquationKey.Circumradius.ordinal(), new String[]{"R"});
		if(inpage.hasStep(EquationKey.Inradius.ordinal())) out.setStep(EquationKey.Inradius.ordinal(), inpage.getStep(EquationKey.Inradius.ordinal()));
		else out.setLines(EquationKey.Inradius.ordinal(), new String[]{"r"});

		// Each layout branch copies the two acute angles and the height onto the hypotenuse. With
		// derived set, the two other heights take the steps of the legs, because in a right
		// triangle each leg is the height dropped onto the other leg. For example, with the right
		// angle at Gamma, HeightA receives SideB's step and HeightB receives SideA's. The right
		// angle's own step is copied only when derived is set.
		if(newHeight == EquationKey.Gamma){
			out.setStep(EquationKey.Alpha.ordinal(), inpage.getStep(EquationKey.Alpha.ordinal()));
			out.setStep(EquationKey.Beta.ordinal(), inpage.getStep(EquationKey.Beta.ordinal()));
			out.setStep(EquationKey.HeightC.ordinal(), inpage.getStep(EquationKey.HeightC.ordinal()));
			if(derived){
				out.setStep(EquationKey.HeightA.ordinal(), inpage.getStep(EquationKey.SideB.ordinal()));
				out.setStep(EquationKey.HeightB.ordinal(), inpage.getStep(EquationKey.SideA.ordinal()));
				out.setStep(EquationKey.Gamma.ordinal(), inpage.getStep(EquationKey.Gamma.ordinal()));
			}
		} else if(newHeight == EquationKey.Beta){
			out.setStep(EquationKey.Alpha.ordinal(), inpage.getStep(EquationKey.Alpha.ordinal()));
			out.setStep(EquationKey.Gamma.ordinal(), inpage.getStep(EquationKey.Gamma.ordinal()));
			out.setStep(EquationKey.HeightB.ordinal(), inpage.getStep(EquationKey.HeightB.ordinal()));
			if(derived){
				out.setStep(EquationKey.Beta.ordinal(), inpage.getStep(EquationKey.Beta.ordinal()));
				out.setStep(EquationKey.HeightA.ordinal(), inpage.getStep(EquationKey.SideC.ordinal()));
				out.setStep(EquationKey.HeightC.ordinal(), inpage.getStep(EquationKey.SideA.ordinal()));
			}
		} else if(newHeight == EquationKey.Alpha){
			out.setStep(EquationKey.Beta.ordinal(), inpage.getStep(EquationKey.Beta.ordinal()));
			out.setStep(EquationKey.Gamma.ordinal(), inpage.getStep(EquationKey.Gamma.ordinal()));
			out.setStep(EquationKey.HeightA.ordinal(), inpage.getStep(EquationKey.HeightA.ordinal()));
			if(derived){
				out.setStep(EquationKey.HeightB.ordinal(), inpage.getStep(EquationKey.SideC.ordinal()));
				out.setStep(EquationKey.HeightC.ordinal(), inpage.getStep(EquationKey.SideB.ordinal()));
				out.setStep(EquationKey.Alpha.ordinal(), inpage.getStep(EquationKey.Alpha.ordinal()));
			}
		}
		// Reached for every newHeight. A key other than Gamma, Beta or Alpha skips all angle and
		// height copying, just as createInput registers none of them in that case.
		out.addStep(EquationKey.MedianA.ordinal(), new String[]{Translator.translate("m₁")}, ShapeFormulas.lengthUnit(), MeasureKind.Side);
		out.addStep(EquationKey.MedianB.ordinal(), new String[]{Translator.translate("m₂")}, ShapeFormulas.lengthUnit(), MeasureKind.Side);
		out.addStep(EquationKey.MedianC.ordinal(), new String[]{Translator.translate("m₃")}, ShapeFormulas.lengthUnit(), MeasureKind.Side);
		return out;
	}

	/**
	 * Builds translated labels for the chosen layout, mirroring the constructor's roles. The
	 * hypotenuse key gets "Przeciwprostokątna" and the legs the numbered "Przyprostokątna" label.
	 * Acute angles and medians follow the same split, and only the height onto the hypotenuse is
	 * labelled. For Beta, SideC becomes leg II and SideB the hypotenuse. An unmatched newHeight
	 * yields only the three entries added after the branches.
	 */
	public static LinkedHashMap<Integer, String> labelsFor(EquationKey newHeight) {
		LinkedHashMap<Integer, String> labels = new LinkedHashMap<>();
		if (newHeight == EquationKey.Gamma) {
			labels.put(EquationKey.SideA.ordinal(), Translator.translate("Przyprostokątna") + " I");
			labels.put(EquationKey.SideB.ordinal(), Translator.translate("Przyprostokątna") + " II");
			labels.put(EquationKey.SideC.ordinal(), Translator.translate("Przeciwprostokątna"));
			labels.put(EquationKey.HeightC.ordinal(), Translator.translate("Wysokość"));
			labels.put(EquationKey.Area.ordinal(), Translator.translate("Pole"));
			labels.put(EquationKey.Perimeter.ordinal(), Translator.translate("Obwód"));
			labels.put(EquationKey.Alpha.ordinal(), Translator.translate("Kąt I"));
			labels.put(EquationKey.Beta.ordinal(), Translator.translate("Kąt II"));
			labels.put(EquationKey.MedianA.ordinal(), Translator.translate("Środkowa przyprostokątnej") + " I");
			labels.put(EquationKey.MedianB.ordinal(), Translator.translate("Środkowa przyprostokątnej") + " II");
			labels.put(EquationKey.MedianC.ordinal(), Translator.translate("Środkowa przeciwprostokątnej"));
		} else if (newHeight == EquationKey.Beta) {
			labels.put(EquationKey.SideA.ordinal(), Translator.translate("Przyprostokątna") + " I");
			labels.put(EquationKey.SideC.ordinal(), Translator.translate("Przyprostokątna") + " II");
			labels.put(EquationKey.SideB.ordinal(), Translator.translate("Przeciwprostokątna"));
			labels.put(EquationKey.HeightB.ordinal(), Translator.translate("Wysokość"));
			labels.put(EquationKey.Area.ordinal(), Translator.translate("Pole"));
			labels.put(EquationKey.Perimeter.ordinal(), Translator.translate("Obwód"));
			labels.put(EquationKey.Alpha.ordinal(), Translator.translate("Kąt I"));
			labels.put(EquationKey.Gamma.ordinal(), Translator.translate("Kąt II"));
			labels.put(EquationKey.MedianA.ordinal(), Translator.translate("Środkowa przyprostokątnej") + " I");
			labels.put(EquationKey.MedianC.ordinal(), Translator.translate("Środkowa przyprostokątnej") + " II");
			labels.put(EquationKey.MedianB.ordinal(), Translator.translate("Środkowa przeciwprostokątnej"));
		} else if (newHeight == EquationKey.Alpha) {
			labels.put(EquationKey.SideB.ordinal(), Translator.translate("Przyprostokątna") + " I");
			labels.put(EquationKey.SideC.ordinal(), Translator.translate("Przyprostokątna") + " II");
			labels.put(EquationKey.SideA.ordinal(), Translator.translate("Przeciwprostokątna"));
			labels.put(EquationKey.HeightA.ordinal(), Translator.translate("Wysokość"));
			labels.put(EquationKey.Area.ordinal(), Translator.translate("Pole"));
			labels.put(EquationKey.Perimeter.ordinal(), Translator.translate("Obwód"));
			labels.put(EquationKey.Beta.ordinal(), Translator.translate("Kąt I"));
			labels.put(EquationKey.Gamma.ordinal(), Translator.translate("Kąt II"));
			labels.put(EquationKey.MedianB.ordinal(), Translator.translate("Środkowa przyprostokątnej") + " I");
			labels.put(EquationKey.MedianC.ordinal(), Translator.translate("Środkowa przyprostokątnej") + " II");
			labels.put(EquationKey.MedianA.ordinal(), Translator.translate("Środkowa przeciwprostokątnej"));
		}
		// Added for every layout after the branch entries, so these three always come last in the
		// map's order.
		labels.put(EquationKey.Inradius.ordinal(), Translator.translate("Promień okręgu wpisanego"));
		labels.put(EquationKey.Circumradius.ordinal(), Translator.translate("Promień okręgu opisanego"));
		labels.put(EquationKey.HalfPerimeter.ordinal(), Translator.translate("Połowa obwodu"));
		return labels;
	}

	/**
	 * Non-derived variant: leaves out the flagged entries, namely the heights along the legs, the
	 * right angle, the half perimeter and the sines and cosines.
	 */
	public static SolutionSteps createDefaultInput(EquationKey newHeight) {
		return createInput(newHeight, false);
	}

	/**
	 * Like every "Default" method, passes null for each value, so buildWithValues receives a null
	 * map instead of an empty one.
	 */
	public FormattedRow sideFromMedianDefault(){
		return sideFromMedian(null);
	}

	public FormattedRow hypotenuseFromLegsDefault(){
		return hypotenuseFromLegs(null, null);
	}

	public FormattedRow medianFromHypotenuseDefault(){
		return medianFromHypotenuse(null);
	}

	/**
	 * Builds m = c/2 for the median onto the hypotenuse as a fraction, with the hypotenuse key
	 * alone in the numerator; for example, c = 10 gives 5.
	 */
	public FormattedRow medianFromHypotenuse(Expression hypotenuseValue){
		ExpressionEditor b = new ExpressionEditor(steps);
		b.addToken(symbolOf(median.ordinal()));
		b.addToken(" = ");
		b.addToken(ExpressionTags.fractionTag);
		b.addTokenWithPolicy(ExpressionTags.counterTag, hypotenuse.ordinal(), BracketPolicy.NotDisplay);
		b.addToken(ExpressionTags.counterEndTag);
		b.addToken(ExpressionTags.denominatorTag);
		b.addToken("2");
		b.addToken(ExpressionTags.denominatorEndTag);
		b.addToken(ExpressionTags.fractionEndTag);

		// values stays null when nothing is supplied. The same pattern repeats in every formula
		// method: a map is created only when at least one value is given, and it holds just the
		// supplied keys.
		HashMap<Integer, Expression> values = null;
		if(hypotenuseValue != null){
			values = new HashMap<Integer, Expression>();
			values.put(hypotenuse.ordinal(), hypotenuseValue);
		}
		FormattedRow ft = b.buildWithValues(values);
		return ft;
	}

	/**
	 * Builds c = 2 · m, the inverse of medianFromHypotenuse; m = 2.5 gives 5. The median value
	 * goes under the median's ordinal, and IfNotSimpleOrRoot is the bracket policy applied after
	 * the "*".
	 */
	public FormattedRow sideFromMedian(Expression medianValue){
		ExpressionEditor b = new ExpressionEditor(steps);
		b.addToken(symbolOf(hypotenuse.ordinal()));
		b.addToken(" = ");
		b.addToken("2");
		b.addTokenWithPolicy("*", median.ordinal(), BracketPolicy.IfNotSimpleOrRoot);

		HashMap<Integer, Expression> values = null;
		if(medianValue != null){
			values = new HashMap<Integer, Expression>();
			values.put(median.ordinal(), medianValue);
		}
		FormattedRow ft = b.buildWithValues(values);
		return ft;
	}

	/**
	 * The median onto the hypotenuse, fixed by the constructor.
	 */
	public EquationKey getMedian(){
		return median;
	}

	public EquationKey getHypotenuse(){
		return hypotenuse;
	}

	public FormattedRow areaFromSidesDefault(){
		return areaFromSides(null, null);
	}

	/**
	 * Builds S = r · Obw / 2. For a 3-4-5 triangle, r = 1 and Obw = 12 give 6. Either value may be
	 * supplied alone, and the map then holds only that key.
	 */
	public FormattedRow areaFromSides(Expression inradiusValue, Expression perimeterValue){
		ExpressionEditor b = new ExpressionEditor(steps);
		b.addToken(symbolOf(EquationKey.Area.ordinal()));
		b.addToken(" = ");
		b.addToken(ExpressionTags.fractionTag);
		b.addTokenWithPolicy(ExpressionTags.counterTag, EquationKey.Inradius.ordinal(), BracketPolicy.IfNotSimpleOrRoot);
		b.addTokenWithPolicy("*", EquationKey.Perimeter.ordinal(), BracketPolicy.IfNotSimpleOrRoot);
		b.addToken(ExpressionTags.counterEndTag);
		b.addToken(ExpressionTags.denominatorTag);
		b.addToken("2");
		b.addToken(ExpressionTags.denominatorEndTag);
		b.addToken(ExpressionTags.fractionEndTag);

		HashMap<Integer, Expression> values = null;
		if((inradiusValue != null) || (perimeterValue != null)){
			values = new HashMap<Integer, Expression>();
			if(inradiusValue != null) values.put(EquationKey.Inradius.ordinal(), inradiusValue);
			if(perimeterValue != null) values.put(EquationKey.Perimeter.ordinal(), perimeterValue);
		}
		return b.buildWithValues(values);
	}

	public FormattedRow inradiusFromAreaDefault(){
		return inradiusFromArea(null, null);
	}

	/**
	 * Builds r = 2S / Obw, with the perimeter key alone in the denominator slot; S = 6 and Obw =
	 * 12 give 1.
	 */
	public FormattedRow inradiusFromArea(Expression areaValue, Expression perimeterValue){
		ExpressionEditor b = new ExpressionEditor(steps);
		b.addToken(symbolOf(EquationKey.Inradius.ordinal()));
		b.addToken(" = ");
		b.addToken(ExpressionTags.fractionTag);
		b.addToken(ExpressionTags.counterTag);
		b.addToken("2");
		b.addTokenWithPolicy("*", EquationKey.Area.ordinal(), BracketPolicy.IfNotSimpleOrRoot);
		b.addToken(ExpressionTags.counterEndTag);
		b.addTokenWithPolicy(ExpressionTags.denominatorTag, EquationKey.Perimeter.ordinal(), BracketPolicy.NotDisplay);
		b.addToken(ExpressionTags.denominatorEndTag);
		b.addToken(ExpressionTags.fractionEndTag);

		HashMap<Integer, Expression> values = null;
		if((areaValue != null) || (perimeterValue != null)) {
			values = new HashMap<Integer, Expression>();
			if(areaValue != null) values.put(EquationKey.Area.ordinal(), areaValue);
			if(perimeterValue != null) values.put(EquationKey.Perimeter.ordinal(), perimeterValue);
		}

		return b.buildWithValues(values);
	}

	public FormattedRow inradiusFromSidesDefault(){
		return inradiusFromSides(null, null, null);
	}

	/**
	 * The legs in constructor order: SideA/SideB for Gamma, SideA/SideC for Beta, and SideB/SideC
	 * for Alpha.
	 */
	public EquationKey getLegA()		{ return legA; }
	public EquationKey getLegB()		{ return legB; }

	public FormattedRow perimeterFromAreaAndHypotenuseDefault(){
		return perimeterFromAreaAndHypotenuse(null, null);
	}

	public FormattedRow perimeterFromAreaInradiusDefault(){
		return perimeterFromAreaInradius(null, null);
	}

	public FormattedRow perimeterFromRadiiDefault(){
		return perimeterFromRadii(null, null);
	}

	/**
	 * Builds Obw = 4R + 2r. In a right triangle the hypotenuse is 2R and the legs sum to c + 2r,
	 * so for 3-4-5 with R = 2.5 and r = 1 the result is 10 + 2 = 12.
	 */
	public FormattedRow perimeterFromRadii(Expression inradiusValue, Expression circumradiusValue){
		ExpressionEditor b = new ExpressionEditor(steps);
		b.addToken(symbolOf(EquationKey.Perimeter.ordinal()));
		b.addToken(" = ");
		b.addToken("4");
		b.addTokenWithPolicy("*", EquationKey.Circumradius.ordinal(), BracketPolicy.IfNotSimpleOrRoot);
		b.addToken(" + ");
		b.addToken("2");
		b.addTokenWithPolicy("*", EquationKey.Inradius.ordinal(), BracketPolicy.IfNotSimpleOrRoot);

		HashMap<Integer, Expression> values = null;
		if((circumradiusValue != null) || (inradiusValue != null)) {
			values = new HashMap<Integer, Expression>();
			if(circumradiusValue != null) values.put(EquationKey.Circumradius.ordinal(), circumradiusValue);
			if(inradiusValue != null) values.put(EquationKey.Inradius.ordinal(), inradiusValue);
		}

		return b.buildWithValues(values);
	}

	/**
	 * The equation a² + b² = c² in the roles' symbols. It is never filled with values, and because
	 * it is cached in pythagoreanFormula, role changes made later through the setters do not reach
	 * it.
	 */
	public FormattedRow pythagoreanSolution() {
		if(pythagoreanFormula == null){
			pythagoreanFormula = new ExpressionEditor(steps);
			pythagoreanFormula.addTokenRanged("", legA.ordinal());
			pythagoreanFormula.addToken(ExpressionTags.powTag);
			pythagoreanFormula.addToken("2");
			pythagoreanFormula.addToken(ExpressionTags.powEndTag);
			pythagoreanFormula.addTokenRanged(" + ", legB.ordinal());
			pythagoreanFormula.addToken(ExpressionTags.powTag);
			pythagoreanFormula.addToken("2");
			pythagoreanFormula.addToken(ExpressionTags.powEndTag);
			pythagoreanFormula.addTokenRanged(" = ", hypotenuse.ordinal());
			pythagoreanFormula.addToken(ExpressionTags.powTag);
			pythagoreanFormula.addToken("2");
			pythagoreanFormula.addToken(ExpressionTags.powEndTag);
		}
		return pythagoreanFormula.buildWithValues((HashMap<Integer, Expression>)null);
	}

	/**
	 * The right-angle key passed to the constructor, which getBaseOfHeight reads to pick a leg.
	 */
	public EquationKey getTriangleType() {
		return triangleType;
	}

	public FormattedRow trigValueDefault(int sideKey, TrigFunction.Kind func){
		return trigValue(sideKey, func, null, null);
	}

	/**
	 * Pairs each leg with the acute angle used in the tangent formulas: legA gives angleB and legB
	 * gives angleA. The leg times tg of the result is then the other leg; with legs 3 and 4, 3 ·
	 * 4/3 = 4. Any other key, the hypotenuse included, gives null, and callers that chain
	 * ordinal() on the result then throw NullPointerException.
	 */
	public EquationKey getOppositeAngle(EquationKey side) {
		if(side == legA) return angleB;
		if(side == legB) return angleA;
		return null;
	}

	/**
	 * Builds c = √(a² + b²); legs 3 and 4 give √25 = 5. The editor is built once into
	 * heightFormula and reused, so its keys follow the roles at the first call, and only the
	 * values map changes from call to call.
	 */
	public FormattedRow hypotenuseFromLegs(Expression legAValue, Expression legBValue){
		{
			if(heightFormula == null){
				heightFormula = new ExpressionEditor(steps);

				heightFormula.addToken(symbolOf(hypotenuse.ordinal()));
				heightFormula.addToken(" = ");
				heightFormula.addTokenWithPolicy(ExpressionTags.sqrtTag, legA.ordinal(), BracketPolicy.IfNotNaturalOrPI);
				heightFormula.addToken(ExpressionTags.powTag);
				heightFormula.addToken("2");
				heightFormula.addToken(ExpressionTags.powEndTag);
				heightFormula.addTokenWithPolicy(" + ", legB.ordinal(), BracketPolicy.IfNotNaturalOrPI);
				heightFormula.addToken(ExpressionTags.powTag);
				heightFormula.addToken("2");
				heightFormula.addToken(ExpressionTags.powEndTag);
				heightFormula.addToken(ExpressionTags.sqrtEndTag);
			}

			HashMap<Integer, Expression> values = null;
			if((legBValue != null) || (legAValue != null)){
				values = new HashMap<Integer, Expression>();
				if(legAValue != null) values.put(legA.ordinal(), legAValue);
				if(legBValue != null) values.put(legB.ordinal(), legBValue);
			}
			return heightFormula.buildWithValues(values);
		}
	}

	/**
	 * Returns the median drawn to each side. A key other than the three sides returns null, and a
	 * null side throws NullPointerException at the switch.
	 */
	public EquationKey getMedianOf(EquationKey side) {
		switch(side){
		case SideA:		return EquationKey.MedianA;
		case SideB:		return EquationKey.MedianB;
		case SideC:		return EquationKey.MedianC;
		}
		return null;
	}

	/**
	 * Swaps legA and legB; the hypotenuse or any other key gives null.
	 */
	public EquationKey getOtherLeg(EquationKey side) {
		if(side == legA) return legB;
		if(side == legB) return legA;
		return null;
	}

	/**
	 * For the height onto the hypotenuse, checked first, returns the hypotenuse. Every other
	 * height lies along a leg, and the method returns the leg it equals. With the right angle at
	 * Gamma, HeightA maps to SideB and HeightB to SideA. With Beta, HeightA maps to SideC and
	 * HeightC to SideA. With Alpha, HeightB maps to SideC and HeightC to SideB. These pairs match
	 * the symbols createInput gives the derived heights. Non-height keys return null.
	 */
	public EquationKey getBaseOfHeight(EquationKey height) {
		if(height == getHeight()) return getHypotenuse();
    	switch(height){
		case HeightA:
	    	if(getTriangleType() == EquationKey.Gamma) return EquationKey.SideB;
	    	return EquationKey.SideC;
		case HeightB:
	    	if(getTriangleType() == EquationKey.Gamma) return EquationKey.SideA;
	    	return EquationKey.SideC;
		case HeightC:
	    	if(getTriangleType() == EquationKey.Alpha) return EquationKey.SideB;
	    	return EquationKey.SideA;
    	}
    	return null;
	}

    public FormattedRow complementAngleDefault(int angleKey){
        return complementAngle(angleKey, null);
    }

    public FormattedRow areaWithSideDefault(int sideKey){
        return areaWithSide(sideKey, null, null);
    }

    public FormattedRow sideFromAngleDefault(int sideKey){
        return sideFromAngle(sideKey, null, null);
    }

    /**
     * The acute angle paired with legA: Alpha in the Gamma and Beta layouts, Beta in the Alpha
     * layout.
     */
    public EquationKey getAngleA(){
        return angleA;
    }

    public EquationKey getAngleB(){
        return angleB;
    }

    public FormattedRow sideFromAnglesDefault(int sideKey){
        return sideFromAngles(sideKey, null, null);
    }

    /**
     * Inverse of getMedianOf; non-median keys give null.
     */
    public EquationKey getSideOfMedian(EquationKey median) {
        switch(median){
        case MedianA:		return EquationKey.SideA;
        case MedianB:		return EquationKey.SideB;
        case MedianC:		return EquationKey.SideC;
        }
        return null;
    }

	/**
	 * Registers the steps of a layout in a fixed order. First come the three sides, then the
	 * layout's height ("h"), area ("P"), perimeter ("Obw") and two acute angles, then the radii
	 * and medians. With derived set, further entries go through addStepWithFlag with true: the two
	 * heights along the legs, the right angle, the half perimeter, and the sine and cosine of each
	 * angle. An unknown newHeight skips the whole layout block.
	 */
	public static SolutionSteps createInput(EquationKey newHeight, boolean derived) {
		SolutionSteps steps = new SolutionSteps();

		steps.addStep(EquationKey.SideA.ordinal(), new String[]{Translator.translate("a")}, ShapeFormulas.sideUnit(), MeasureKind.Side);
		steps.addStep(EquationKey.SideB.ordinal(), new String[]{Translator.translate("b")}, ShapeFormulas.sideUnit(), MeasureKind.Side);
		steps.addStep(EquationKey.SideC.ordinal(), new String[]{Translator.translate("c")}, ShapeFormulas.sideUnit(), MeasureKind.Side);
        if (newHeight == EquationKey.Gamma) {
            steps.addStep(EquationKey.HeightC.ordinal(), new String[]{Translator.translate("h")}, ShapeFormulas.lengthUnit(), MeasureKind.Side);
            steps.addStep(EquationKey.Area.ordinal(), new String[]{Translator.translate("P")}, ShapeFormulas.areaUnit(), MeasureKind.Area);
            steps.addStep(EquationKey.Perimeter.ordinal(), new String[]{Translator.translate("Obw")}, ShapeFormulas.perimeterUnit(), MeasureKind.Area);
            steps.addStep(EquationKey.Alpha.ordinal(), new String[]{Translator.translate("α")}, ShapeFormulas.angleUnit(), MeasureKind.Angle);
            steps.addStep(EquationKey.Beta.ordinal(), new String[]{Translator.translate("β")}, ShapeFormulas.angleUnit(), MeasureKind.Angle);
            // The heights along the legs reuse the legs' symbols, b for HeightA and a for HeightB,
            // since each such height equals the other leg.
            if (derived) {
                steps.addStepWithFlag(EquationKey.HeightA.ordinal(), new String[]{Translator.translate("b")}, ShapeFormulas.lengthUnit(), MeasureKind.Side, true);
                steps.addStepWithFlag(EquationKey.HeightB.ordinal(), new String[]{Translator.translate("a")}, ShapeFormulas.lengthUnit(), MeasureKind.Side, true);
                steps.addStepWithFlag(EquationKey.Gamma.ordinal(), new String[]{Translator.translate("γ")}, ShapeFormulas.angleUnit(), MeasureKind.Angle, true);
            }
        } else if (newHeight == EquationKey.Beta) {
            steps.addStep(EquationKey.HeightB.ordinal(), new String[]{Translator.translate("h")}, ShapeFormulas.sideUnit(), MeasureKind.Side);
            steps.addStep(EquationKey.Area.ordinal(), new String[]{Translator.translate("P")}, ShapeFormulas.areaUnit(), MeasureKind.Area);
            steps.addStep(EquationKey.Perimeter.ordinal(), new String[]{Translator.translate("Obw")}, ShapeFormulas.perimeterUnit(), MeasureKind.Area);
            steps.addStep(EquationKey.Alpha.ordinal(), new String[]{Translator.translate("α")}, ShapeFormulas.angleUnit(), MeasureKind.Angle);
            steps.addStep(EquationKey.Gamma.ordinal(), new String[]{Translator.translate("γ")}, ShapeFormulas.angleUnit(), MeasureKind.Angle);
            if(derived){
                steps.addStepWithFlag(EquationKey.Beta.ordinal(), new String[]{Translator.translate("β")}, ShapeFormulas.angleUnit(), MeasureKind.Angle, true);
                steps.addStepWithFlag(EquationKey.HeightA.ordinal(), new String[]{Translator.translate("c")}, ShapeFormulas.lengthUnit(), MeasureKind.Side, true);
                steps.addStepWithFlag(EquationKey.HeightC.ordinal(), new String[]{Translator.translate("a")}, ShapeFormulas.lengthUnit(), MeasureKind.Side, true);
            }
        } else if (newHeight == EquationKey.Alpha) {
            steps.addStep(EquationKey.HeightA.ordinal(), new String[]{Translator.translate("h")}, ShapeFormulas.sideUnit(), MeasureKind.Side);
            steps.addStep(EquationKey.Area.ordinal(), new String[]{Translator.translate("P")}, ShapeFormulas.areaUnit(), MeasureKind.Area);
            steps.addStep(EquationKey.Perimeter.ordinal(), new String[]{Translator.translate("Obw")}, ShapeFormulas.perimeterUnit(), MeasureKind.Area);
            steps.addStep(EquationKey.Beta.ordinal(), new String[]{Translator.translate("β")}, ShapeFormulas.angleUnit(), MeasureKind.Angle);
            steps.addStep(EquationKey.Gamma.ordinal(), new String[]{Translator.translate("γ")}, ShapeFormulas.angleUnit(), MeasureKind.Angle);
            if(derived){
                steps.addStepWithFlag(EquationKey.HeightB.ordinal(), new String[]{Translator.translate("c")}, ShapeFormulas.lengthUnit(), MeasureKind.Side, true);
                steps.addStepWithFlag(EquationKey.HeightC.ordinal(), new String[]{Translator.translate("b")}, ShapeFormulas.lengthUnit(), MeasureKind.Side, true);
                steps.addStepWithFlag(EquationKey.Alpha.ordinal(), new String[]{Translator.translate("α")}, ShapeFormulas.angleUnit(), MeasureKind.Angle, true);
            }
        }
		// Radii and medians are added for every newHeight, including one that matches no branch.
		steps.addStep(EquationKey.Inradius.ordinal(), new String[]{"r"}, ShapeFormulas.radiusUnit(), MeasureKind.Side);
		steps.addStep(EquationKey.Circumradius.ordinal(), new String[]{"R"}, ShapeFormulas.radiusUnit(), MeasureKind.Side);
		steps.addStep(EquationKey.MedianA.ordinal(), new String[]{Translator.translate("m₁")}, ShapeFormulas.lengthUnit(), MeasureKind.Side);
		steps.addStep(EquationKey.MedianB.ordinal(), new String[]{Translator.translate("m₂")}, ShapeFormulas.lengthUnit(), MeasureKind.Side);
		steps.addStep(EquationKey.MedianC.ordinal(), new String[]{Translator.translate("m₃")}, ShapeFormulas.lengthUnit(), MeasureKind.Side);
		if(derived){
			steps.addStepWithFlag(EquationKey.HalfPerimeter.ordinal(), new String[]{Translator.translate("s")}, ShapeFormulas.perimeterUnit(), MeasureKind.Area, true);
			// Each sine and cosine entry gets two lines: the function name from ExpressionTags and
			// the angle letter.
			steps.addStepWithFlag(EquationKey.SineAlpha.ordinal(), new String[]{ExpressionTags.sinName, "α"}, ShapeFormulas.angleUnit(), MeasureKind.Angle, true);
			steps.addStepWithFlag(EquationKey.SineBeta.ordinal(), new String[]{ExpressionTags.sinName, "β"}, ShapeFormulas.angleUnit(), MeasureKind.Angle, true);
			steps.addStepWithFlag(EquationKey.SineGamma.ordinal(), new String[]{ExpressionTags.sinName, "γ"}, ShapeFormulas.angleUnit(), MeasureKind.Angle, true);
			steps.addStepWithFlag(EquationKey.CosineAlpha.ordinal(), new String[]{ExpressionTags.cosName, "α"}, ShapeFormulas.angleUnit(), MeasureKind.Angle, true);
			steps.addStepWithFlag(EquationKey.CosineBeta.ordinal(), new String[]{ExpressionTags.cosName, "β"}, ShapeFormulas.angleUnit(), MeasureKind.Angle, true);
			steps.addStepWithFlag(EquationKey.CosineGamma.ordinal(), new String[]{ExpressionTags.cosName, "γ"}, ShapeFormulas.angleUnit(), MeasureKind.Angle, true);
		}

		return steps;
	}

	/**
	 * The right-angle key; set only through setTriangleType.
	 */
	private EquationKey				triangleType;
	/**
	 * Holds the hypotenuse-from-legs editor of hypotenuseFromLegs; it is built on the first call
	 * and then reused.
	 */
	private ExpressionEditor			heightFormula;
	/**
	 * Replaced on each complementAngle call.
	 */
	private ExpressionEditor			complementFormula;
	private EquationKey				angleA;
	private EquationKey				angleB;
	/**
	 * The height onto the hypotenuse (HeightC when the right angle is Gamma); getBaseOfHeight
	 * compares heights against it first.
	 */
	private EquationKey				height;
	/**
	 * The median onto the hypotenuse, used by medianFromHypotenuse and sideFromMedian.
	 */
	private EquationKey				median;
	/**
	 * The side opposite the right angle: SideC, SideB or SideA for Gamma, Beta or Alpha.
	 */
	private EquationKey				hypotenuse;
	private EquationKey				legA;
	private EquationKey				legB;

	/**
	 * Stores triangleType and steps, then assigns roles. The side opposite the right angle becomes
	 * the hypotenuse, and the other two sides become legA and legB in alphabetical order, with the
	 * acute angles paired in the same order. Only Gamma, Beta and Alpha are handled. For any other
	 * key the role fields stay null, and methods that call ordinal() on them throw
	 * NullPointerException.
	 */
	public TriangleCalculator(EquationKey height, SolutionSteps steps) {
		this.setTriangleType(height);
		this.steps = steps;
		if (height == EquationKey.Gamma) {
			hypotenuse = EquationKey.SideC;
			legA = EquationKey.SideA;
			legB = EquationKey.SideB;
			angleA = EquationKey.Alpha;
			angleB = EquationKey.Beta;
			this.height = EquationKey.HeightC;
			this.median = EquationKey.MedianC;
			EquationKey firstLegMedian = EquationKey.MedianA;
			EquationKey secondLegMedian = EquationKey.MedianB;
		} else if (height == EquationKey.Beta) {
			hypotenuse = EquationKey.SideB;
			legA = EquationKey.SideA;
			legB = EquationKey.SideC;
			angleA = EquationKey.Alpha;
			angleB = EquationKey.Gamma;
			this.height = EquationKey.HeightB;
			this.median = EquationKey.MedianB;
			EquationKey firstLegMedian = EquationKey.MedianA;
			EquationKey secondLegMedian = EquationKey.MedianC;
		} else if (height == EquationKey.Alpha) {
			hypotenuse = EquationKey.SideA;
			legA = EquationKey.SideB;
			legB = EquationKey.SideC;
			angleA = EquationKey.Beta;
			angleB = EquationKey.Gamma;
			this.height = EquationKey.HeightA;
			this.median = EquationKey.MedianA;
			EquationKey firstLegMedian = EquationKey.MedianB;
			EquationKey secondLegMedian = EquationKey.MedianC;
		}
	}

	/**
	 * Trig form with no exact-value substitution: angleValue is passed on unchanged.
	 */
	public FormattedRow trigValue(int sideKey, TrigFunction.Kind trigFunction, Expression sideValue, Expression angleValue){
		return trigFormulaWithFlag(sideKey, trigFunction, sideValue, angleValue, false);
	}

	public FormattedRow hypotenuseFromTrigDefault(int sideKey, int angleKey){
		return hypotenuseFromTrig(sideKey, angleKey, null, null);
	}

	public FormattedRow sideFromTwoDefault(int sideKey, int otherSideKey){
		return sideFromTwo(sideKey, otherSideKey, null, null);
	}

	// a leg expressed through the other leg or the hypotenuse and a trigonometric function of an angle
	public FormattedRow trigFormulaWithFlag(int sideKey, TrigFunction.Kind trigFunction, Expression sideValue, Expression angleValue, boolean useExactValue){
		// The left side is the symbol of sideKey. The editor is rebuilt on every call.
		trigSideFormula = new ExpressionEditor(steps);
		trigSideFormula.addToken(symbolOf(sideKey));
		// an exact trigonometric value replaces the function when one is known
		Expression trigValue;
		boolean exact;
		// exactValue is tried only when useExactValue is set and an angle is given. A null result
		// falls back to the raw angle, so trigValue is null exactly when angleValue is null.
		if(useExactValue && (angleValue != null)){
			Expression2 argument = TrigFunction.toArgument(angleValue);
			trigValue = new TrigFunction(trigFunction, argument).exactValue();
			if(trigValue != null){
				exact = true;
			} else {
				exact = false;
				trigValue = angleValue;
			}
		} else {
			exact = false;
			trigValue = angleValue;
		}
		String functionName = "";
		int otherSide = -1;
		int angle;
		// Picks the partner side and angle for legA: cos uses the hypotenuse with angleB, sin the
		// hypotenuse with angleA, tg legB with angleA, and ctg legB with angleB. With the right
		// angle at Gamma, sin reads a = c · sin α, so c = 10 and α = 30° give 5. Unlisted kinds
		// leave otherSide at -1 and the function name empty.
		if(sideKey == legA.ordinal()){
			switch(trigFunction){
			case Cos:
				otherSide = hypotenuse.ordinal();
				angle = angleB.ordinal();
				functionName = "cos";
				break;
			case Sin:
				otherSide = hypotenuse.ordinal();
				angle = angleA.ordinal();
				functionName = "sin";
				break;
			case Tg:
				otherSide = legB.ordinal();
				angle = angleA.ordinal();
				functionName = Translator.translate("tg");
				break;
			case Ctg:
				otherSide = legB.ordinal();
				angle = angleB.ordinal();
				functionName = Translator.translate("ctg");
				break;
			default:
				angle = -1;
				break;
			}
		} else if(sideKey == legB.ordinal()){
			switch(trigFunction){
			case Cos:
				otherSide = hypotenuse.ordinal();
				angle = angleA.ordinal();
				functionName = "cos";
				break;
			case Sin:
				otherSide = hypotenuse.ordinal();
				angle = angleB.ordinal();
				functionName = "sin";
				break;
			case Tg:
				otherSide = legA.ordinal();
				angle = angleB.ordinal();
				functionName = Translator.translate("tg");
				break;
			case Ctg:
				otherSide = legA.ordinal();
				angle = angleA.ordinal();
				functionName = Translator.translate("ctg");
				break;
			default:
				otherSide = -1;
				angle = -1;
				break;
			}
		} else {
			otherSide = -1;
			angle = -1;
		}
		trigSideFormula.addTokenRanged(" = ", otherSide);
		// When exact, the angle slot gets no function name and the map later fills it with the
		// exact trig value, so the row shows that value. Otherwise the function name is written
		// and the slot carries the raw angle.
		if(exact){
			trigSideFormula.addTokenWithPolicy("*", angle, BracketPolicy.IfNotSimpleOrRoot);
		} else {
			trigSideFormula.addToken("*");
			trigSideFormula.addTokenWithPolicy(functionName, angle, BracketPolicy.NotDisplay);
		}

		// sideValue goes under the partner side and trigValue under the angle key. That value is
		// the exact trig value when one was found, and the angle itself otherwise.
		HashMap<Integer, Expression> values = null;
		if((sideValue != null) || (trigValue != null)) {
			values = new HashMap<Integer, Expression>();
			if(sideValue != null) values.put(otherSide, sideValue);
			if(trigValue != null) values.put(angle, trigValue);
		}

		return trigSideFormula.buildWithValues(values);
	}

	public FormattedRow sideFromPerimeterDefault(int sideKey){
		return sideFromPerimeter(sideKey, null, null);
	}

	public FormattedRow radiusFromOtherDefault(int radius){
		return radiusFromOther(radius, null, null);
	}

	/**
	 * Builds S = leg² · tg θ / 2, with θ from getOppositeAngle(sideKey). Legs 3 and 4 with tg θ =
	 * 4/3 give 9 · 4/3 / 2 = 6, the same as 3 · 4 / 2. sideKey must be a leg's ordinal: an
	 * out-of-range key fails in EquationKey.values(), and the hypotenuse makes getOppositeAngle
	 * return null.
	 */
	public FormattedRow areaWithSide(int sideKey, Expression expression, Expression tgValue){
		ExpressionEditor b;
		b = new ExpressionEditor(steps);
		b.addToken(symbolOf(EquationKey.Area.ordinal()));
		b.addToken(" = ");
		b.addToken(ExpressionTags.fractionTag);
		b.addTokenWithPolicy(ExpressionTags.counterTag, sideKey, BracketPolicy.IfNotNaturalOrPI);
		b.addToken(ExpressionTags.powTag);
		b.addToken("2");
		b.addToken(ExpressionTags.powEndTag);
		b.addToken("*");
		// tgValue, when given, fills this angle key's slot after the tg name.
		b.addTokenWithPolicy(ExpressionTags.tgName, getOppositeAngle(EquationKey.values()[sideKey]).ordinal(), BracketPolicy.NotDisplay);
		b.addToken(ExpressionTags.counterEndTag);
		b.addToken(ExpressionTags.denominatorTag);
		b.addToken("2");
		b.addToken(ExpressionTags.denominatorEndTag);
		b.addToken(ExpressionTags.fractionEndTag);

		HashMap<Integer, Expression> values = null;
		if((expression != null) || (tgValue != null)) {
			values = new HashMap<Integer, Expression>();
			if(expression != null) values.put(sideKey, expression);
			if(tgValue != null) values.put(getOppositeAngle(EquationKey.values()[sideKey]).ordinal(), tgValue);
		}

		return b.buildWithValues(values);
	}

	/**
	 * Delegates without exact-value substitution.
	 */
	public FormattedRow sideFromAngle(int sideKey, Expression area, Expression angleValue){
		return sideFromAreaAndAngle(sideKey, area, angleValue, false);
	}

	/**
	 * Builds the leg as √(c² − x²) from the hypotenuse and the other leg x; c = 5 and x = 4 give
	 * 3. The other leg is legB when sideKey is legA, and legA for any other key, the hypotenuse
	 * included.
	 */
	public FormattedRow sideFromPerimeter(int sideKey, Expression otherLegValue, Expression hypotenuseValue){
		int otherLeg = sideKey==legA.ordinal()?legB.ordinal():legA.ordinal();
		sideFormula = new ExpressionEditor(steps);
		sideFormula.addToken(symbolOf(sideKey));
		sideFormula.addToken(" = ");
		sideFormula.addTokenWithPolicy(ExpressionTags.sqrtTag, hypotenuse.ordinal(), BracketPolicy.IfNotNaturalOrPI);
		sideFormula.addToken(ExpressionTags.powTag);
		sideFormula.addToken("2");
		sideFormula.addToken(ExpressionTags.powEndTag);
		sideFormula.addTokenWithPolicy(" - ", otherLeg, BracketPolicy.IfNotNaturalOrPI);
		sideFormula.addToken(ExpressionTags.powTag);
		sideFormula.addToken("2");
		sideFormula.addToken(ExpressionTags.powEndTag);
		sideFormula.addToken(ExpressionTags.sqrtEndTag);
		HashMap<Integer, Expression> values = null;
		if((otherLegValue != null) || (hypotenuseValue != null)) {
			values = new HashMap<Integer, Expression>();
			if(hypotenuseValue != null) values.put(hypotenuse.ordinal(), hypotenuseValue);
			if(otherLegValue != null) values.put(otherLeg, otherLegValue);
		}
		return sideFormula.buildWithValues(values);
	}

	/**
	 * Converts one radius into the other using Obw = 4R + 2r. For the inradius it builds r = (Obw
	 * − 4R)/2, and for any other key R = (Obw − 2r)/4. With Obw = 12, R = 2.5 gives r = 1 and r =
	 * 1 gives R = 2.5. Any key other than Inradius takes the circumradius branch, with the
	 * inradius as the other radius.
	 */
	public FormattedRow radiusFromOther(int radius, Expression otherRadius, Expression perimeter){
		int otherRadiusKey = radius==EquationKey.Inradius.ordinal()?EquationKey.Circumradius.ordinal():EquationKey.Inradius.ordinal();
		ExpressionEditor b;
		b = new ExpressionEditor(steps);
		b.addToken(symbolOf(radius));
		b.addToken(" = ");
		b.addToken(ExpressionTags.fractionTag);
		b.addTokenWithPolicy(ExpressionTags.counterTag, EquationKey.Perimeter.ordinal(), BracketPolicy.NotDisplay);
		if(radius==EquationKey.Inradius.ordinal()){
			b.addToken(" - ");
			b.addToken("4");
			b.addTokenWithPolicy("*", otherRadiusKey, BracketPolicy.IfNotSimpleOrRoot);
			b.addToken(ExpressionTags.counterEndTag);
			b.addToken(ExpressionTags.denominatorTag);
			b.addToken("2");
		} else {
			b.addToken(" - ");
			b.addToken("2");
			b.addTokenWithPolicy("*", otherRadiusKey, BracketPolicy.IfNotSimpleOrRoot);
			b.addToken(ExpressionTags.counterEndTag);
			b.addToken(ExpressionTags.denominatorTag);
			b.addToken("4");
		}
		b.addToken(ExpressionTags.denominatorEndTag);
		b.addToken(ExpressionTags.fractionEndTag);

		HashMap<Integer, Expression> values = null;
		if((perimeter != null) || (otherRadius != null)) {
			values = new HashMap<Integer, Expression>();
			if(perimeter != null) values.put(EquationKey.Perimeter.ordinal(), perimeter);
			if(otherRadius != null) values.put(otherRadiusKey, otherRadius);
		}

		return b.buildWithValues(values);
	}

	/**
	 * Builds r = (a + b − c)/2; 3-4-5 gives (3 + 4 − 5)/2 = 1. The hypotenuse comes first among
	 * the parameters, but each value goes under its own role's key, so any subset may be supplied.
	 */
	public FormattedRow inradiusFromSides(Expression hypotenuseValue, Expression sideAValue, Expression sideBValue){
		ExpressionEditor b;
		b = new ExpressionEditor(steps);
		b.addToken(symbolOf(EquationKey.Inradius.ordinal()));
		b.addToken(" = ");
		b.addToken(ExpressionTags.fractionTag);
		b.addTokenWithPolicy(ExpressionTags.counterTag, legA.ordinal(), BracketPolicy.NotDisplay);
		b.addTokenWithPolicy(" + ", legB.ordinal(), BracketPolicy.IfNotSimpleOrRoot);
		b.addTokenWithPolicy(" - ", hypotenuse.ordinal(), BracketPolicy.IfNotSimpleOrRoot);
		b.addToken(ExpressionTags.counterEndTag);
		b.addToken(ExpressionTags.denominatorTag);
		b.addToken("2");
		b.addToken(ExpressionTags.denominatorEndTag);
		b.addToken(ExpressionTags.fractionEndTag);

		HashMap<Integer, Expression> values = null;
		if((sideAValue != null) || (sideBValue != null) || (hypotenuseValue != null)) {
			values = new HashMap<Integer, Expression>();
			if(sideAValue != null) values.put(legA.ordinal(), sideAValue);
			if(sideBValue != null) values.put(legB.ordinal(), sideBValue);
			if(hypotenuseValue != null) values.put(hypotenuse.ordinal(), hypotenuseValue);
		}

		return b.buildWithValues(values);
	}

	/**
	 * Builds the squared form leg² = c² − x² with no root; 25 − 16 = 9. The other leg is chosen as
	 * in sideFromPerimeter.
	 */
	public FormattedRow sideFromAngles(int sideKey, Expression otherLegValue, Expression hypotenuseValue){
		int otherLeg = sideKey==legA.ordinal()?legB.ordinal():legA.ordinal();
		sideFormula = new ExpressionEditor(steps);
		sideFormula.addToken(symbolOf(sideKey));
		sideFormula.addToken(ExpressionTags.powTag);
		sideFormula.addToken("2");
		sideFormula.addToken(ExpressionTags.powEndTag);
		sideFormula.addTokenWithPolicy(" = ", hypotenuse.ordinal(), BracketPolicy.IfNotNaturalOrPI);
		sideFormula.addToken(ExpressionTags.powTag);
		sideFormula.addToken("2");
		sideFormula.addToken(ExpressionTags.powEndTag);
		sideFormula.addTokenWithPolicy(" - ", otherLeg, BracketPolicy.IfNotNaturalOrPI);
		sideFormula.addToken(ExpressionTags.powTag);
		sideFormula.addToken("2");
		sideFormula.addToken(ExpressionTags.powEndTag);
		HashMap<Integer, Expression> values = null;
		if((otherLegValue != null) || (hypotenuseValue != null)) {
			values = new HashMap<Integer, Expression>();
			if(hypotenuseValue != null) values.put(hypotenuse.ordinal(), hypotenuseValue);
			if(otherLegValue != null) values.put(otherLeg, otherLegValue);
		}
		return sideFormula.buildWithValues(values);
	}

	public FormattedRow areaFromRadiiDefault(){
		return areaFromRadii(null, null);
	}

	/**
	 * Builds leg = √(2S / tg θ), the inverse of areaWithSide; S = 6 and tg θ = 4/3 give √9 = 3.
	 * When an exact tangent is found it goes under the denominator without the tg name. Otherwise
	 * tg and the raw angle are written. The leg-only precondition of areaWithSide applies here
	 * too.
	 */
	public FormattedRow sideFromAreaAndAngle(int sideKey, Expression area, Expression angleValue, boolean useExactValue){
		ExpressionEditor b;
		// an exact tangent value replaces the function when one is known
		Expression tangentValue;
		boolean exact;
		if(useExactValue && (angleValue != null)){
			Expression2 argument = TrigFunction.toArgument(angleValue);
			tangentValue = new TrigFunction(TrigFunction.Kind.Tg, argument).exactValue();
			if(tangentValue != null){
				exact = true;
			} else {
				tangentValue = angleValue;
				exact = false;
			}
		} else {
			tangentValue = angleValue;
			exact = false;
		}
		b = new ExpressionEditor(steps);
		b.addToken(symbolOf(sideKey));
		b.addToken(" = ");
		b.addToken(ExpressionTags.sqrtTag);
		b.addToken(ExpressionTags.fractionTag);
		b.addToken(ExpressionTags.counterTag);
		b.addToken("2");
		b.addTokenWithPolicy("*", EquationKey.Area.ordinal(), BracketPolicy.IfNotSimpleOrRoot);
		b.addToken(ExpressionTags.counterEndTag);
		// sideKey must be a valid ordinal, and getOppositeAngle must return non-null, so sideKey
		// must be a leg.
		EquationKey side = EquationKey.values()[sideKey];
		if(exact){
			b.addTokenWithPolicy(ExpressionTags.denominatorTag, getOppositeAngle(side).ordinal(), BracketPolicy.IfNotSimpleOrRoot);
		} else {
			b.addToken(ExpressionTags.denominatorTag);
			b.addTokenWithPolicy(ExpressionTags.tgName, getOppositeAngle(side).ordinal(), BracketPolicy.NotDisplay);
		}
		b.addToken(ExpressionTags.denominatorEndTag);
		b.addToken(ExpressionTags.fractionEndTag);

		b.addToken(ExpressionTags.sqrtEndTag);
		HashMap<Integer, Expression> values = null;
		if((area != null) || (tangentValue != null)) {
			values = new HashMap<Integer, Expression>();
			if(area != null) values.put(EquationKey.Area.ordinal(), area);
			if(tangentValue != null) values.put(getOppositeAngle(side).ordinal(), tangentValue);
		}
		return b.buildWithValues(values);
	}

	public FormattedRow trigRatioDefault(int angleKey, TrigFunction.Kind kind){
		return trigRatio(angleKey, kind, null, null);
	}

	/**
	 * Builds trig(angle) = numerator / denominator from the roles. tg angleA and ctg angleB are
	 * legA/legB, and their reverses are legB/legA. sin angleA and cos angleB are legA/hypotenuse;
	 * cos angleA and sin angleB are legB/hypotenuse. With the right angle at Gamma and sides 3, 4,
	 * 5, sin α reads 3/5. Any other pairing leaves both keys at -1.
	 */
	public FormattedRow trigRatio(int angleKey, TrigFunction.Kind kind, Expression numeratorValue, Expression denominatorValue){
		angleFormula = new ExpressionEditor(steps);
		switch(kind){
		case Cos:
			angleFormula.addToken("cos");
			break;
		case Sin:
			angleFormula.addToken("sin");
			break;
		case Tg:
			angleFormula.addToken(Translator.translate("tg"));
			break;
		case Ctg:
			angleFormula.addToken(Translator.translate("ctg"));
			break;
		default:
			break;
		}
		angleFormula.addToken(symbolOf(angleKey));
		angleFormula.addToken(" = ");
		int numerator = -1;
		int denominator;
		// && binds tighter than ||, so each test reads (kind and angle) or (kind and angle).
		if(kind == TrigFunction.Kind.Tg && angleKey == angleA.ordinal() || kind == TrigFunction.Kind.Ctg && angleKey == angleB.ordinal()){
			numerator = legA.ordinal();
			denominator = legB.ordinal();
		} else if(kind == TrigFunction.Kind.Ctg && angleKey == angleA.ordinal() || kind == TrigFunction.Kind.Tg && angleKey == angleB.ordinal()){
			numerator = legB.ordinal();
			denominator = legA.ordinal();
		} else if(kind == TrigFunction.Kind.Sin && angleKey == angleA.ordinal() || kind == TrigFunction.Kind.Cos && angleKey == angleB.ordinal()){
			numerator = legA.ordinal();
			denominator = hypotenuse.ordinal();
		} else if(kind == TrigFunction.Kind.Cos && angleKey == angleA.ordinal() || kind == TrigFunction.Kind.Sin && angleKey == angleB.ordinal()){
			numerator = legB.ordinal();
			denominator = hypotenuse.ordinal();
		} else {
			denominator = -1;
		}
		angleFormula.addToken(ExpressionTags.fractionTag);
		angleFormula.addTokenWithPolicy(ExpressionTags.counterTag, numerator, BracketPolicy.NotDisplay);
		angleFormula.addToken(ExpressionTags.counterEndTag);
		angleFormula.addTokenWithPolicy(ExpressionTags.denominatorTag, denominator, BracketPolicy.NotDisplay);
		angleFormula.addToken(ExpressionTags.denominatorEndTag);
		angleFormula.addToken(ExpressionTags.fractionEndTag);

		HashMap<Integer, Expression> values = null;
		if((numeratorValue != null) || (denominatorValue != null)) {
			values = new HashMap<Integer, Expression>();
			if(numeratorValue != null) values.put(numerator, numeratorValue);
			if(denominatorValue != null) values.put(denominator, denominatorValue);
		}

		return angleFormula.buildWithValues(values);
	}

	public FormattedRow hypotenuseFromCircumradiusDefault(){
		return hypotenuseFromCircumradius(null);
	}

	/**
	 * Builds c = 2R, since the hypotenuse is a diameter of the circumcircle; R = 2.5 gives 5.
	 */
	public FormattedRow hypotenuseFromCircumradius(Expression radiusValue){
		ExpressionEditor b = new ExpressionEditor(steps);
		b.addToken(symbolOf(hypotenuse.ordinal()));
		b.addToken(" = ");
		b.addToken("2");
		b.addTokenWithPolicy("*", EquationKey.Circumradius.ordinal(), BracketPolicy.IfNotSimpleOrRoot);

		HashMap<Integer, Expression> values = null;
		if(radiusValue != null) {
			values = new HashMap<Integer, Expression>();
			values.put(EquationKey.Circumradius.ordinal(), radiusValue);
		}

		return b.buildWithValues(values);
	}

	public FormattedRow circumradiusFromHypotenuseDefault(){
		return circumradiusFromHypotenuse(null);
	}

	/**
	 * Builds R = c/2; c = 5 gives 2.5.
	 */
	public FormattedRow circumradiusFromHypotenuse(Expression hypotenuseValue){
		ExpressionEditor b = new ExpressionEditor(steps);
		b.addToken(symbolOf(EquationKey.Circumradius.ordinal()));
		b.addToken(" = ");
		b.addToken(ExpressionTags.fractionTag);
		b.addTokenWithPolicy(ExpressionTags.counterTag, hypotenuse.ordinal(), BracketPolicy.NotDisplay);
		b.addToken(ExpressionTags.counterEndTag);
		b.addToken(ExpressionTags.denominatorTag);
		b.addToken("2");
		b.addToken(ExpressionTags.denominatorEndTag);
		b.addToken(ExpressionTags.fractionEndTag);

		HashMap<Integer, Expression> values = null;
		if(hypotenuseValue != null) {
			values = new HashMap<Integer, Expression>();
			values.put(hypotenuse.ordinal(), hypotenuseValue);
		}

		return b.buildWithValues(values);
	}

	public FormattedRow circumradiusFromAreaInradiusDefault(){
		return circumradiusFromAreaInradius(null, null);
	}

	/**
	 * Builds R = (S − r²)/(2r), rearranged from the S = r(2R + r) of areaFromRadii. For 3-4-5, S =
	 * 6 and r = 1 give 5/2 = 2.5. A zero inradius makes the denominator zero.
	 */
	public FormattedRow circumradiusFromAreaInradius(Expression inradiusValue, Expression areaValue){
		ExpressionEditor b = new ExpressionEditor(steps);
		b.addToken(symbolOf(EquationKey.Circumradius.ordinal()));
		b.addToken(" = ");
		b.addToken(ExpressionTags.fractionTag);
		b.addTokenWithPolicy(ExpressionTags.counterTag, EquationKey.Area.ordinal(), BracketPolicy.NotDisplay);
		b.addTokenWithPolicy(" - ", EquationKey.Inradius.ordinal(), BracketPolicy.IfNotNaturalOrPI);
		b.addToken(ExpressionTags.powTag);
		b.addToken("2");
		b.addToken(ExpressionTags.powEndTag);
		b.addToken(ExpressionTags.counterEndTag);
		b.addToken(ExpressionTags.denominatorTag);
		b.addToken("2");
		b.addTokenWithPolicy("*", EquationKey.Inradius.ordinal(), BracketPolicy.IfNotSimpleOrRoot);
		b.addToken(ExpressionTags.denominatorEndTag);
		b.addToken(ExpressionTags.fractionEndTag);

		HashMap<Integer, Expression> values = null;
		if((areaValue != null) || (inradiusValue != null)) {
			values = new HashMap<Integer, Expression>();
			if(areaValue != null) values.put(EquationKey.Area.ordinal(), areaValue);
			if(inradiusValue != null) values.put(EquationKey.Inradius.ordinal(), inradiusValue);
		}

		return b.buildWithValues(values);
	}

	/**
	 * Builds angle = 90 − the other acute angle; 30 gives 60. The complement is angleB only when
	 * angleKey is angleA, and any other key, angleB included, pairs with angleA. textfieldValue
	 * fills the complement's slot.
	 */
	public FormattedRow complementAngle(int angleKey, Expression textfieldValue){
		int angleComplementary = (angleKey==angleA.ordinal()?angleB.ordinal():angleA.ordinal());
		complementFormula = new ExpressionEditor(steps);
		complementFormula.addToken(symbolOf(angleKey));
		complementFormula.addToken(" = ");
		complementFormula.addToken("90");
		complementFormula.addTokenWithPolicy(" - ", angleComplementary, BracketPolicy.NotDisplay);
		HashMap<Integer, Expression> values = null;
		if(textfieldValue != null){
			values = new HashMap<Integer, Expression>();
			values.put(angleComplementary, textfieldValue);
		}
		return complementFormula.buildWithValues(values);
	}

	/**
	 * Builds S = r(2R + r), with literal parentheses around 2R + r; r = 1 and R = 2.5 give 1 · 6 =
	 * 6.
	 */
	public FormattedRow areaFromRadii(Expression inradiusValue, Expression circumradiusValue){
		ExpressionEditor b;
		b = new ExpressionEditor(steps);
		b.addToken(symbolOf(EquationKey.Area.ordinal()));
		b.addTokenWithPolicy(" = ", EquationKey.Inradius.ordinal(), BracketPolicy.IfNotSimpleOrRoot);
		b.addToken("*");
		b.addToken("(");
		b.addToken("2");
		b.addTokenWithPolicy("*", EquationKey.Circumradius.ordinal(), BracketPolicy.IfNotSimpleOrRoot);
		b.addTokenWithPolicy(" + ", EquationKey.Inradius.ordinal(), BracketPolicy.IfNotSimpleOrRoot);
		b.addToken(")");

		HashMap<Integer, Expression> values = null;
		if((circumradiusValue != null) || (inradiusValue != null)) {
			values = new HashMap<Integer, Expression>();
			if(circumradiusValue != null) values.put(EquationKey.Circumradius.ordinal(), circumradiusValue);
			if(inradiusValue != null) values.put(EquationKey.Inradius.ordinal(), inradiusValue);
		}
		return b.buildWithValues(values);
	}

	/**
	 * Builds Obw = √(c² + 4S) + c, using (a + b)² = c² + 2ab = c² + 4S; c = 5 and S = 6 give √49 +
	 * 5 = 12.
	 */
	public FormattedRow perimeterFromAreaAndHypotenuse(Expression hypotenuseValue, Expression areaValue){
		ExpressionEditor b;
		b = new ExpressionEditor(steps);
		b.addToken(symbolOf(EquationKey.Perimeter.ordinal()));
		b.addToken(" = ");
		b.addTokenWithPolicy(ExpressionTags.sqrtTag, hypotenuse.ordinal(), BracketPolicy.IfNotNaturalOrPI);
		b.addToken(ExpressionTags.powTag);
		b.addToken("2");
		b.addToken(ExpressionTags.powEndTag);
		b.addToken(" + ");
		b.addToken("4");
		b.addTokenWithPolicy("*", EquationKey.Area.ordinal(), BracketPolicy.IfNotSimpleOrRoot);
		b.addToken(ExpressionTags.sqrtEndTag);
		b.addTokenWithPolicy(" + ", hypotenuse.ordinal(), BracketPolicy.IfNotSimpleOrRoot);

		HashMap<Integer, Expression> values = null;
		if((hypotenuseValue != null) || (areaValue != null)) {
			values = new HashMap<Integer, Expression>();
			if(hypotenuseValue != null) values.put(hypotenuse.ordinal(), hypotenuseValue);
			if(areaValue != null) values.put(EquationKey.Area.ordinal(), areaValue);
		}

		return b.buildWithValues(values);
	}

	/**
	 * Builds Obw = 2S / r, with the inradius alone in the denominator; S = 6 and r = 1 give 12.
	 */
	public FormattedRow perimeterFromAreaInradius(Expression inradiusValue, Expression areaValue){
		ExpressionEditor b;
		b = new ExpressionEditor(steps);
		b.addToken(symbolOf(EquationKey.Perimeter.ordinal()));
		b.addToken(" = ");
		b.addToken(ExpressionTags.fractionTag);
		b.addToken(ExpressionTags.counterTag);
		b.addToken("2");
		b.addTokenWithPolicy("*", EquationKey.Area.ordinal(), BracketPolicy.IfNotSimpleOrRoot);
		b.addToken(ExpressionTags.counterEndTag);
		b.addTokenWithPolicy(ExpressionTags.denominatorTag, EquationKey.Inradius.ordinal(), BracketPolicy.NotDisplay);
		b.addToken(ExpressionTags.denominatorEndTag);
		b.addToken(ExpressionTags.fractionEndTag);

		HashMap<Integer, Expression> values = null;
		if((areaValue != null) || (inradiusValue != null)) {
			values = new HashMap<Integer, Expression>();
			if(areaValue != null) values.put(EquationKey.Area.ordinal(), areaValue);
			if(inradiusValue != null) values.put(EquationKey.Inradius.ordinal(), inradiusValue);
		}

		return b.buildWithValues(values);
	}

	/**
	 * Finds a side from another side x and the inradius r, using a + b = c + 2r. The hypotenuse
	 * from a leg is (x² − 2xr + 2r²)/(x − 2r). A leg from the hypotenuse is (c + 2r ± √(c² − 4cr −
	 * 4r²))/2. A leg from the other leg is (2xr − 2r²)/(x − 2r). radiusValue precedes sideValue
	 * among the parameters, and sideValue always fills otherSideKey.
	 */
	public FormattedRow sideFromTwo(int sideKey, int otherSideKey, Expression radiusValue, Expression sideValue){
		ExpressionEditor b;
		b = new ExpressionEditor(steps);
		b.addToken(symbolOf(sideKey));
		// Hypotenuse branch: x = 3 and r = 1 give (9 − 6 + 2)/(3 − 2) = 5, and x = 4 gives 10/2 =
		// 5. The denominator is zero when x = 2r.
		if(sideKey == hypotenuse.ordinal()){
			b.addToken(" = ");
			b.addToken(ExpressionTags.fractionTag);

			b.addTokenWithPolicy(ExpressionTags.counterTag, otherSideKey, BracketPolicy.IfNotNaturalOrPI);
			b.addToken(ExpressionTags.powTag);
			b.addToken("2");
			b.addToken(ExpressionTags.powEndTag);
			b.addToken(" - ");
			b.addToken("2");
			b.addTokenWithPolicy("*", otherSideKey, BracketPolicy.IfNotSimpleOrRoot);
			b.addTokenWithPolicy("*", EquationKey.Inradius.ordinal(), BracketPolicy.IfNotSimpleOrRoot);
			b.addToken(" + ");
			b.addToken("2");
			b.addTokenWithPolicy("*", EquationKey.Inradius.ordinal(), BracketPolicy.IfNotNaturalOrPI);
			b.addToken(ExpressionTags.powTag);
			b.addToken("2");
			b.addToken(ExpressionTags.powEndTag);
			b.addToken(ExpressionTags.counterEndTag);
			b.addTokenWithPolicy(ExpressionTags.denominatorTag, otherSideKey, BracketPolicy.NotDisplay);
			b.addToken(" - ");
			b.addToken("2");
			b.addTokenWithPolicy("*", EquationKey.Inradius.ordinal(), BracketPolicy.IfNotSimpleOrRoot);
			b.addToken(ExpressionTags.denominatorEndTag);
			b.addToken(ExpressionTags.fractionEndTag);
		} else if(otherSideKey == hypotenuse.ordinal()){
			b.addToken(" = ");
			b.addToken(ExpressionTags.fractionTag);

			b.addTokenWithPolicy(ExpressionTags.counterTag, otherSideKey, BracketPolicy.IfNotSimpleOrRoot);
			b.addToken(" + ");
			b.addToken("2");
			b.addTokenWithPolicy("*", EquationKey.Inradius.ordinal(), BracketPolicy.IfNotSimpleOrRoot);
			if(sideKey == legA.ordinal())
				b.addToken(" + ");
			else
				b.addToken(" - ");

			b.addTokenWithPolicy(ExpressionTags.sqrtTag, otherSideKey, BracketPolicy.IfNotNaturalOrPI);
			b.addToken(ExpressionTags.powTag);
			b.addToken("2");
			b.addToken(ExpressionTags.powEndTag);
			b.addToken(" - ");
			b.addToken("4");
			b.addTokenWithPolicy("*", otherSideKey, BracketPolicy.IfNotSimpleOrRoot);
			b.addTokenWithPolicy("*", EquationKey.Inradius.ordinal(), BracketPolicy.IfNotSimpleOrRoot);
			b.addToken(" - ");
			b.addToken("4");
			b.addTokenWithPolicy("*", EquationKey.Inradius.ordinal(), BracketPolicy.IfNotNaturalOrPI);
			b.addToken(ExpressionTags.powTag);
			b.addToken("2");
			b.addToken(ExpressionTags.powEndTag);
			b.addToken(ExpressionTags.sqrtEndTag);

			b.addToken(ExpressionTags.counterEndTag);
			b.addToken(ExpressionTags.denominatorTag);
			b.addToken("2");
			b.addToken(ExpressionTags.denominatorEndTag);
			b.addToken(ExpressionTags.fractionEndTag);
		} else {
			b.addToken(" = ");
			b.addToken(ExpressionTags.fractionTag);
			b.addToken(ExpressionTags.counterTag);

			b.addToken("2");
			b.addTokenWithPolicy("*", otherSideKey, BracketPolicy.IfNotSimpleOrRoot);
			b.addTokenWithPolicy("*", EquationKey.Inradius.ordinal(), BracketPolicy.IfNotSimpleOrRoot);
			b.addToken(" - ");
			b.addToken("2");
			b.addTokenWithPolicy("*", EquationKey.Inradius.ordinal(), BracketPolicy.IfNotNaturalOrPI);
			b.addToken(ExpressionTags.powTag);
			b.addToken("2");
			b.addToken(ExpressionTags.powEndTag);
			b.addToken(ExpressionTags.counterEndTag);
			b.addTokenWithPolicy(ExpressionTags.denominatorTag, otherSideKey, BracketPolicy.NotDisplay);
			b.addToken(" - ");
			b.addToken("2");
			b.addTokenWithPolicy("*", EquationKey.Inradius.ordinal(), BracketPolicy.IfNotSimpleOrRoot);
			b.addToken(ExpressionTags.denominatorEndTag);
			b.addToken(ExpressionTags.fractionEndTag);
		}

		HashMap<Integer, Expression> values = null;
		if((sideValue != null) || (radiusValue != null)) {
			values = new HashMap<Integer, Expression>();
			if(sideValue != null) values.put(otherSideKey, sideValue);
			if(radiusValue != null) values.put(EquationKey.Inradius.ordinal(), radiusValue);
		}

		return b.buildWithValues(values);
	}

	/**
	 * The height onto the hypotenuse.
	 */
	public EquationKey getHeight() {
		return height;
	}

	/**
	 * Delegates with exact-value substitution turned off.
	 */
	public FormattedRow hypotenuseFromTrig(int sideKey, int angleKey, Expression sideValue, Expression angleValue){
		return hypotenuseFromTrig(sideKey, angleKey, sideValue, angleValue, false);
	}

	// hypotenuse as a leg divided by the sine or cosine of an angle
	public FormattedRow hypotenuseFromTrig(int sideKey, int angleKey, Expression sideValue, Expression angleValue, boolean useExactValue){
		// The editor is rebuilt on every call, with the leg key alone in the numerator.
		cosineFormula = new ExpressionEditor(steps);
		cosineFormula.addToken(symbolOf(hypotenuse.ordinal()));
		cosineFormula.addToken(" = ");
		cosineFormula.addToken(ExpressionTags.fractionTag);
		cosineFormula.addTokenWithPolicy(ExpressionTags.counterTag, sideKey, BracketPolicy.NotDisplay);
		cosineFormula.addToken(ExpressionTags.counterEndTag);
		String functionName;
		// Cosine is chosen for legB with angleA or legA with angleB. Every other pairing,
		// including an unrelated angle, gets sine. With the right angle at Gamma this gives c = a
		// / sin α, so a = 5 and α = 30° give 10.
		if(sideKey == legB.ordinal() && angleKey == angleA.ordinal() || sideKey == legA.ordinal() && angleKey == angleB.ordinal()){
			functionName = "cos";
		} else {
			functionName = "sin";
		}
		boolean exact = false;
		// When an exact sine or cosine exists, the denominator holds only the angle key, and
		// angleValue is replaced by that exact value, which the map then places in the slot.
		if(useExactValue && (angleValue != null)){
			Expression2 argument = TrigFunction.toArgument(angleValue);
			Expression trigValue = new TrigFunction(functionName.equals("sin") ? TrigFunction.Kind.Sin : TrigFunction.Kind.Cos, argument).exactValue();
			if(trigValue != null){
				exact = true;
				cosineFormula.addTokenWithPolicy(ExpressionTags.denominatorTag, angleKey, BracketPolicy.NotDisplay);
				angleValue = trigValue;
			}
		}
		// Runs when substitution was not requested, no angle was given, or no exact value was
		// found; the function name and the raw angle are written.
		if(!exact){
			cosineFormula.addToken(ExpressionTags.denominatorTag);
			cosineFormula.addTokenWithPolicy(functionName, angleKey, BracketPolicy.NotDisplay);
		}
		cosineFormula.addToken(ExpressionTags.denominatorEndTag);
		cosineFormula.addToken(ExpressionTags.fractionEndTag);

		HashMap<Integer, Expression> values = null;
		if((sideValue != null) || (angleValue != null)) {
			values = new HashMap<Integer, Expression>();
			if(sideValue != null) values.put(sideKey, sideValue);
			if(angleValue != null) values.put(angleKey, angleValue);
		}

		return cosineFormula.buildWithValues(values);
	}

	/**
	 * Each setter changes a single role, and the constructor uses only this one.
	 * pythagoreanFormula and heightFormula are cached on first use, so role changes must come
	 * before those first calls to reach them. hypotenuse, height and median have no setter.
	 */
	protected void setTriangleType(EquationKey equationKey) {
		this.triangleType = equationKey;
	}

	protected void setLegA(EquationKey equationKey) {
		this.legA = equationKey;
	}

	protected void setLegB(EquationKey equationKey) {
		this.legB = equationKey;
	}

	protected void setAngleA(EquationKey equationKey) {
		this.angleA = equationKey;
	}

	protected void setAngleB(EquationKey equationKey) {
		this.angleB = equationKey;
	}

	/**
	 * Puts the height's symbol into a separate SolutionSteps at index 0 and returns what
	 * ExpressionFormatter2.formatBaseDefault produces for it; the calculator's own steps are left
	 * untouched.
	 */
	public String[] renderFormulaText(EquationKey heightKey) {
		SolutionSteps tmp = new SolutionSteps();

		tmp.setLines(0, symbolOf(heightKey.ordinal()));

		ExpressionFormatter2 fmt2 = new ExpressionFormatter2(tmp);
		return fmt2.formatBaseDefault();
	}
}
