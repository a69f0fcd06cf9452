/*
 * Builds the displayable formulas for a regular pyramid. Judging by the formulas, its base is an
 * equilateral triangle with side a, so the base area is a²√3/4, and it has three equal lateral
 * faces. Two static factories produce the label map and the symbol, colour and kind table, both
 * keyed by PyramidVariable ordinals, and an instance takes both. Each build method appends tokens
 * to an ExpressionEditor, where a variable's slot follows the token it is added with. It then
 * calls buildWithValues with a map of values to substitute, or with null when none were given. The
 * no-argument methods return the symbolic form by passing nulls.
 */
package app.triangle;

import android.annotation.SuppressLint;

import java.util.HashMap;
import java.util.LinkedHashMap;

import app.core.ExpressionFormatter;
import app.core.FormattedRow;
import app.core.MeasureKind;
import app.core.SolutionSteps;
import app.core.expr.Expression;
import app.core.expr.ExpressionEditor;
import app.core.expr.ExpressionTags;
import app.core.expr.TokenSpan.BracketPolicy;
import app.i18n.Translator;

/**
 * Suppresses Android lint's advice to use SparseArray instead of the Integer-keyed HashMaps that
 * each formula method builds.
 */
@SuppressLint("UseSparseArrays")
public class RegularPyramidFormulas extends ExpressionFormatter {
	/**
	 * Stores the step table and label map in fields inherited from ExpressionFormatter. Every
	 * build method creates its editor from steps and passes PyramidVariable ordinals as ids, so
	 * the tables are expected to use those keys, as createVariables and createLabels do.
	 */
	public RegularPyramidFormulas(SolutionSteps _steps,
			LinkedHashMap<Integer, String> _labels) {
		steps = _steps;
		labels = _labels;
	}

	/**
	 * Maps each PyramidVariable ordinal to a translated label, and LinkedHashMap keeps the order
	 * of the puts below. Keys are ordinals, so reordering the enum changes the keys, but labels
	 * and steps stay matched as long as both factories use ordinal().
	 */
	public static LinkedHashMap<Integer, String> createLabels() {
		LinkedHashMap<Integer, String> rt = new LinkedHashMap<>();
		rt.put(PyramidVariable.SideLength.ordinal(),
				Translator.translate("Krawędź podstawy"));
		rt.put(PyramidVariable.Height.ordinal(), Translator.translate("Wysokość"));
		rt.put(PyramidVariable.Volume.ordinal(),
				Translator.translate("Objętość"));
		rt.put(PyramidVariable.Area.ordinal(),
				Translator.translate("Pole powierzchni"));
		rt.put(PyramidVariable.BaseArea.ordinal(),
				Translator.translate("Pole podstawy"));
		rt.put(PyramidVariable.FaceArea.ordinal(),
				Translator.translate("Pole ściany bocznej"));
		rt.put(PyramidVariable.LateralEdge.ordinal(),
				Translator.translate("Krawędź boczna"));
		rt.put(PyramidVariable.LateralHeight.ordinal(),
				Translator.translate("Wysokość ściany bocznej"));
		rt.put(PyramidVariable.BaseHeight.ordinal(),
				Translator.translate("Wysokość podstawy"));
		rt.put(PyramidVariable.BasePerimeter.ordinal(),
				Translator.translate("Obwód podstawy"));
		rt.put(PyramidVariable.AreaCrossSection.ordinal(),
				Translator.translate("Pole przekroju"));
		rt.put(PyramidVariable.AngleLateralEdgeAndBase.ordinal(),
				Translator.translate("Kąt między krawędzią boczną a podstawą"));
		rt.put(PyramidVariable.AngleLateralHeightAndBase.ordinal(),
				Translator.translate("Kąt między wysokością ściany bocznej a podstawą"));
		rt.put(PyramidVariable.AngleBaseAndLateralEdges.ordinal(),
				Translator.translate("Kąt między krawędzią boczną a krawędzią podstawy"));
		rt.put(PyramidVariable.AngleLateralEdges.ordinal(), Translator
				.translate("Kąt między krawędziami bocznymi"));
		// The fraction prefix is added outside translate, so only the words are translated; the
		// 1/3 entry below follows the same pattern.
		rt.put(PyramidVariable.BaseHeightTwoThirds.ordinal(), "2/3 "+Translator.translate("wysokości podstawy"));
		rt.put(PyramidVariable.BaseHeightOneThird.ordinal(), "1/3 "+Translator.translate("wysokości podstawy"));
		return rt;
	}

	/**
	 * Builds the symbol table: each id gets a translated one-symbol array, a ShapeFormulas colour
	 * and a MeasureKind. The ids match createLabels, so the label and symbol for one quantity
	 * share a key.
	 */
	public static SolutionSteps createVariables() {
		SolutionSteps rt = new SolutionSteps();
		rt.addStep(PyramidVariable.SideLength.ordinal(), new String[] { Translator.translate("a") }, ShapeFormulas.orangeColor(), MeasureKind.Side);
		rt.addStep(PyramidVariable.Height.ordinal(),
				new String[] { Translator.translate("H") }, ShapeFormulas.lightBlueColor(), MeasureKind.Side);
		rt.addStep(PyramidVariable.Volume.ordinal(),
				new String[] { Translator.translate("V") }, ShapeFormulas.warnColor(), MeasureKind.Area);
		rt.addStep(PyramidVariable.Area.ordinal(),
				new String[] { Translator.translate("P") }, ShapeFormulas.redColor(), MeasureKind.Area);
		rt.addStep(PyramidVariable.BaseArea.ordinal(), new String[] { Translator
				.translate("P₁") }, ShapeFormulas.redColor(), MeasureKind.Area);
		rt.addStep(PyramidVariable.FaceArea.ordinal(), new String[] { Translator
				.translate("P₂") }, ShapeFormulas.redColor(), MeasureKind.Area);
		rt.addStep(PyramidVariable.LateralEdge.ordinal(),
				new String[] { Translator.translate("b") }, ShapeFormulas.orangeColor(), MeasureKind.Side);
		rt.addStep(PyramidVariable.LateralHeight.ordinal(), new String[] { Translator
				.translate("h₁") }, ShapeFormulas.lightBlueColor(), MeasureKind.Side);
		rt.addStep(PyramidVariable.BaseHeight.ordinal(),
				new String[] { Translator.translate("h") }, ShapeFormulas.lightBlueColor(), MeasureKind.Side);
		rt.addStep(PyramidVariable.BasePerimeter.ordinal(), new String[] { Translator
				.translate("Obw") }, ShapeFormulas.accentColor(), MeasureKind.Area);
		rt.addStep(PyramidVariable.AreaCrossSection.ordinal(), new String[] { Translator
				.translate("P₃") }, ShapeFormulas.redColor(), MeasureKind.Area);
		rt.addStep(PyramidVariable.AngleLateralEdgeAndBase.ordinal(),
				new String[] { Translator.translate("α") }, ShapeFormulas.violetColor(), MeasureKind.Angle);
		rt.addStep(PyramidVariable.AngleLateralHeightAndBase.ordinal(),
				new String[] { Translator.translate("β") }, ShapeFormulas.violetColor(), MeasureKind.Angle);
		rt.addStep(PyramidVariable.AngleBaseAndLateralEdges.ordinal(),
				new String[] { Translator.translate("γ") }, ShapeFormulas.violetColor(), MeasureKind.Angle);
		rt.addStep(PyramidVariable.AngleLateralEdges.ordinal(),
				new String[] { Translator.translate("δ") }, ShapeFormulas.violetColor(), MeasureKind.Angle);
		// x and y are the 2/3 and 1/3 parts of the base height h, the split that makes tg β twice
		// tg α in buildTangentFormula.
		rt.addStep(PyramidVariable.BaseHeightTwoThirds.ordinal(),
				new String[] { Translator.translate("x") }, ShapeFormulas.lightBlueColor(), MeasureKind.Side);
		rt.addStep(PyramidVariable.BaseHeightOneThird.ordinal(),
				new String[] { Translator.translate("y") }, ShapeFormulas.lightBlueColor(), MeasureKind.Side);
		return rt;
	}

	/**
	 * Builds P₁ = P - 3*P₂: the total area less the three lateral faces. Example: P = 10 and P₂ =
	 * 2 give P₁ = 4. Either argument may be null, and only non-null values are entered in the map.
	 */
	public FormattedRow buildBaseAreaFormula(Expression area, Expression faceArea) {
		ExpressionEditor ex = new ExpressionEditor(steps);
		ex.addToken(operatorSymbol(PyramidVariable.BaseArea.ordinal()));
		// The policy decides when a substituted value is bracketed. NotDisplay is used where the
		// slot follows the equals sign or a tag directly, and IfNotSimpleOrRoot where the slot
		// follows an operator.
		ex.addTokenWithPolicy(" = ", PyramidVariable.Area.ordinal(),
				BracketPolicy.NotDisplay);
		ex.addToken("-");
		ex.addToken("3");
		ex.addTokenWithPolicy("*", PyramidVariable.FaceArea.ordinal(),
				BracketPolicy.IfNotSimpleOrRoot);
		// Stays null unless at least one value is supplied; the no-argument wrappers take this
		// path to get a purely symbolic row.
		HashMap<Integer, Expression> map = null;
		if (area != null || faceArea != null) {
			map = new HashMap<Integer, Expression>();
			if (area != null)
				map.put(PyramidVariable.Area.ordinal(), area);
			if (faceArea != null)
				map.put(PyramidVariable.FaceArea.ordinal(), faceArea);
		}
		return ex.buildWithValues(map);
	}

	/**
	 * Builds P = P₁ + 3*P₂, the inverse of buildBaseAreaFormula. Example: P₁ = 4 and P₂ = 2 give P
	 * = 10.
	 */
	public FormattedRow buildAreaFormula(Expression baseArea, Expression faceArea) {
		ExpressionEditor ex = new ExpressionEditor(steps);
		ex.addToken(operatorSymbol(PyramidVariable.Area.ordinal()));
		ex.addTokenWithPolicy(" = ", PyramidVariable.BaseArea.ordinal(),
				BracketPolicy.IfNotSimpleOrRoot);
		ex.addToken("+");
		ex.addToken("3");
		ex.addTokenWithPolicy("*", PyramidVariable.FaceArea.ordinal(),
				BracketPolicy.IfNotSimpleOrRoot);
		HashMap<Integer, Expression> map = null;
		if (baseArea != null || faceArea != null) {
			map = new HashMap<Integer, Expression>();
			if (baseArea != null)
				map.put(PyramidVariable.BaseArea.ordinal(), baseArea);
			if (faceArea != null)
				map.put(PyramidVariable.FaceArea.ordinal(), faceArea);
		}
		return ex.buildWithValues(map);
	}

	/**
	 * Builds P₂ = (P - P₁)/3 as a fraction, with P - P₁ in the counter and 3 in the denominator.
	 * Example: P = 10 and P₁ = 4 give P₂ = 2.
	 */
	public FormattedRow buildFaceAreaFormula(Expression area, Expression baseArea) {
		ExpressionEditor ex = new ExpressionEditor(steps);
		ex.addToken(operatorSymbol(PyramidVariable.FaceArea.ordinal()));
		ex.addToken(" = ");
		// Tags are opened and closed in nesting order: fraction, counter, counter end,
		// denominator, denominator end, then fraction end.
		ex.addToken(ExpressionTags.fractionTag);
		ex.addTokenWithPolicy(ExpressionTags.counterTag,
				PyramidVariable.Area.ordinal(), BracketPolicy.NotDisplay);
		ex.addTokenWithPolicy("-", PyramidVariable.BaseArea.ordinal(),
				BracketPolicy.IfNotSimpleOrRoot);
		ex.addToken(ExpressionTags.counterEndTag);
		ex.addToken(ExpressionTags.denominatorTag);
		ex.addToken("3");
		ex.addToken(ExpressionTags.denominatorEndTag);
		ex.addToken(ExpressionTags.fractionEndTag);
		HashMap<Integer, Expression> map = null;
		if (area != null || baseArea != null) {
			map = new HashMap<Integer, Expression>();
			if (area != null)
				map.put(PyramidVariable.Area.ordinal(), area);
			if (baseArea != null)
				map.put(PyramidVariable.BaseArea.ordinal(), baseArea);
		}
		return ex.buildWithValues(map);
	}

	/**
	 * Builds H = 4*V*√3 / a², which is V = a²√3*H/12 solved for H. Example: a = 2 and V = √3 give
	 * 4*√3*√3/4 = 3.
	 */
	public FormattedRow buildHeightFormula(Expression volume, Expression sideLength) {
		ExpressionEditor ex = new ExpressionEditor(steps);
		ex.addToken(operatorSymbol(PyramidVariable.Height.ordinal()));
		ex.addToken(" = ");
		ex.addToken(ExpressionTags.fractionTag);
		ex.addToken(ExpressionTags.counterTag);
		ex.addToken("4");
		ex.addTokenWithPolicy("*", PyramidVariable.Volume.ordinal(), BracketPolicy.IfNotSimpleOrRoot);
		ex.addToken("*");
		ex.addToken(ExpressionTags.sqrtTag);
		ex.addToken("3");
		ex.addToken(ExpressionTags.sqrtEndTag);
		ex.addToken(ExpressionTags.counterEndTag);
		// The side slot is the base of the power that follows, so it uses IfNotNaturalOrPI, the
		// same policy buildVolumeFromSide uses before its pow tags.
		ex.addTokenWithPolicy(ExpressionTags.denominatorTag, PyramidVariable.SideLength.ordinal(), BracketPolicy.IfNotNaturalOrPI);
		ex.addToken(ExpressionTags.powTag);
		ex.addToken("2");
		ex.addToken(ExpressionTags.powEndTag);
		ex.addToken(ExpressionTags.denominatorEndTag);
		ex.addToken(ExpressionTags.fractionEndTag);
		HashMap<Integer, Expression> map = null;
		if (volume != null || sideLength != null) {
			map = new HashMap<Integer, Expression>();
			if (volume != null)
				map.put(PyramidVariable.Volume.ordinal(), volume);
			if (sideLength != null)
				map.put(PyramidVariable.SideLength.ordinal(), sideLength);
		}
		return ex.buildWithValues(map);
	}
	
	/**
	 * Builds a = √(4*V*√3 / H), the same volume formula solved for the side. Example: V = √3 and H
	 * = 3 give √(12/3) = 2.
	 */
	public FormattedRow buildSideLengthFormula(Expression volume, Expression height) {
		ExpressionEditor ex = new ExpressionEditor(steps);
		ex.addToken(operatorSymbol(PyramidVariable.SideLength.ordinal()));
		ex.addToken(" = ");
		// The outer root opens before the fraction and closes only after fractionEndTag, so the √3
		// in the counter nests inside it.
		ex.addToken(ExpressionTags.sqrtTag);
		ex.addToken(ExpressionTags.fractionTag);
		ex.addToken(ExpressionTags.counterTag);
		ex.addToken("4");
		ex.addTokenWithPolicy("*",
			PyramidVariable.Volume.ordinal(), BracketPolicy.IfNotSimpleOrRoot);
		ex.addToken("*");
		ex.addToken(ExpressionTags.sqrtTag);
		ex.addToken("3");
		ex.addToken(ExpressionTags.sqrtEndTag);
		ex.addToken(ExpressionTags.counterEndTag);
		ex.addTokenWithPolicy(ExpressionTags.denominatorTag,
			PyramidVariable.Height.ordinal(), BracketPolicy.IfNotSimpleOrRoot);
		ex.addToken(ExpressionTags.denominatorEndTag);
		ex.addToken(ExpressionTags.fractionEndTag);
		ex.addToken(ExpressionTags.sqrtEndTag);
		HashMap<Integer, Expression> map = null;
		if (volume != null || height != null) {
			map = new HashMap<Integer, Expression>();
			if (volume != null)
				map.put(PyramidVariable.Volume.ordinal(), volume);
			if (height != null)
				map.put(PyramidVariable.Height.ordinal(), height);
		}
		return ex.buildWithValues(map);
	}
	
	/**
	 * Each wrapper below passes nulls, so the map stays null and the row shows variable symbols
	 * only.
	 */
	public FormattedRow baseAreaFormula() {
		return buildBaseAreaFormula(null, null);
	}

	public FormattedRow areaFormula() {
		return buildAreaFormula(null, null);
	}

	public FormattedRow faceAreaFormula() {
		return buildFaceAreaFormula(null, null);
	}

	public FormattedRow heightFormula() {
		return buildHeightFormula(null, null);
	}
	
	public FormattedRow sideLengthFormula() {
		return buildSideLengthFormula(null, null);
	}

	public FormattedRow volumeFromBaseAndHeight() {
		return buildVolumeFromBaseAndHeight(null, null);
	}

	public FormattedRow volumeFromSide() {
		return buildVolumeFromSide(null, null);
	}

	/**
	 * Builds V = P₁*H/3. Example: P₁ = √3 and H = 3 give V = √3.
	 */
	public FormattedRow buildVolumeFromBaseAndHeight(Expression baseArea,
			Expression height) {
		ExpressionEditor ex = new ExpressionEditor(steps);
		ex.addToken(operatorSymbol(PyramidVariable.Volume.ordinal()));
		ex.addToken(" = ");
		ex.addToken(ExpressionTags.fractionTag);
		ex.addTokenWithPolicy(ExpressionTags.counterTag, PyramidVariable.BaseArea.ordinal(), BracketPolicy.IfNotSimpleOrRoot);
		ex.addTokenWithPolicy("*", PyramidVariable.Height.ordinal(), BracketPolicy.IfNotSimpleOrRoot);
		ex.addToken(ExpressionTags.counterEndTag);
		ex.addToken(ExpressionTags.denominatorTag);
		ex.addToken("3");
		ex.addToken(ExpressionTags.denominatorEndTag);
		ex.addToken(ExpressionTags.fractionEndTag);
		HashMap<Integer, Expression> map = null;
		if (baseArea != null || height != null) {
			map = new HashMap<Integer, Expression>();
			if (baseArea != null)
				map.put(PyramidVariable.BaseArea.ordinal(), baseArea);
			if (height != null)
				map.put(PyramidVariable.Height.ordinal(), height);
		}
		return ex.buildWithValues(map);
	}

	/**
	 * Builds V = a²*√3*H/12, which is the base area a²√3/4 put into V = P₁*H/3. Example: a = 2 and
	 * H = 3 give 4*√3*3/12 = √3.
	 */
	public FormattedRow buildVolumeFromSide(Expression sideLength, Expression height) {
		ExpressionEditor ex = new ExpressionEditor(steps);
		ex.addToken(operatorSymbol(PyramidVariable.Volume.ordinal()));
		ex.addToken(" = ");
		ex.addToken(ExpressionTags.fractionTag);
		ex.addTokenWithPolicy(ExpressionTags.counterTag, PyramidVariable.SideLength.ordinal(), BracketPolicy.IfNotNaturalOrPI);
		ex.addToken(ExpressionTags.powTag);
		ex.addToken("2");
		ex.addToken(ExpressionTags.powEndTag);
		ex.addToken("*");
		ex.addToken(ExpressionTags.sqrtTag);
		ex.addToken("3");
		ex.addToken(ExpressionTags.sqrtEndTag);
		ex.addTokenWithPolicy("*", PyramidVariable.Height.ordinal(), BracketPolicy.IfNotSimpleOrRoot);
		ex.addToken(ExpressionTags.counterEndTag);
		ex.addToken(ExpressionTags.denominatorTag);
		ex.addToken("12");
		ex.addToken(ExpressionTags.denominatorEndTag);
		ex.addToken(ExpressionTags.fractionEndTag);
		HashMap<Integer, Expression> map = null;
		if (sideLength != null || height != null) {
			map = new HashMap<Integer, Expression>();
			if (sideLength != null)
				map.put(PyramidVariable.SideLength.ordinal(), sideLength);
			if (height != null)
				map.put(PyramidVariable.Height.ordinal(), height);
		}
		return ex.buildWithValues(map);
	}

	// Solves V = P₁ * H / 3 for the base area or the height, dividing by the other one.
	public FormattedRow buildFormulaForVariable(int var, Expression v1, Expression v2) {
		// Only BaseArea switches the divisor to Height; any other var, Height included, is divided
		// by the base area.
		int var2 = var == PyramidVariable.BaseArea.ordinal() ? PyramidVariable.Height.ordinal() : PyramidVariable.BaseArea.ordinal();
		ExpressionEditor rt = new ExpressionEditor(steps);
		rt.addToken(operatorSymbol(var));
		rt.addToken(" = ");
		rt.addToken(ExpressionTags.fractionTag);
		rt.addToken(ExpressionTags.counterTag);
		rt.addToken("3");
		rt.addTokenWithPolicy("*", PyramidVariable.Volume.ordinal(), BracketPolicy.IfNotSimpleOrRoot);
		rt.addToken(ExpressionTags.counterEndTag);
		rt.addTokenWithPolicy(ExpressionTags.denominatorTag, var2, BracketPolicy.NotDisplay);
		rt.addToken(ExpressionTags.denominatorEndTag);
		rt.addToken(ExpressionTags.fractionEndTag);
		// v1 always fills the volume slot and v2 the divisor slot var2, never var itself. Example:
		// var = Height, V = √3 and P₁ = √3 give H = 3*√3/√3 = 3.
		HashMap<Integer, Expression> values = null;
		if (v1 != null || v2 != null) {
			values = new HashMap<Integer, Expression>();
			if (v1 != null) values.put(PyramidVariable.Volume.ordinal(), v1);
			if (v2 != null) values.put(var2, v2);
		}
		return rt.buildWithValues(values);
	}

	/**
	 * Symbolic tangent relation for var; it passes null, so no value is substituted.
	 */
	public FormattedRow tangentFormula(int var) {
		return buildTangentFormula(var, null);
	}

	// The tangent of the face angle is twice the tangent of the edge angle.
	public FormattedRow buildTangentFormula(int var, Expression tangentValue) {
		ExpressionEditor ex = new ExpressionEditor(steps);
		ex.addToken(Translator.translate("tg"));
		ex.addToken(operatorSymbol(var));
		ex.addToken(" = ");
		// var2 is the other of the two base angles, and the value passed in fills var2's slot, not
		// var's.
		int var2 = var  == PyramidVariable.AngleLateralEdgeAndBase.ordinal() ? PyramidVariable.AngleLateralHeightAndBase.ordinal() : PyramidVariable.AngleLateralEdgeAndBase.ordinal();
		// The foot of the height lies y = h/3 from a base side but x = 2h/3 from a vertex. So H/y
		// is twice H/x, which gives tg β = 2*tg α.
		if (var == PyramidVariable.AngleLateralHeightAndBase.ordinal()) {
			ex.addToken("2");
			ex.addToken("*");
			ex.addTokenWithPolicy(Translator.translate("tg"), var2, BracketPolicy.NotDisplay);
		} else {
			ex.addToken(ExpressionTags.fractionTag);
			ex.addToken(ExpressionTags.counterTag);
			ex.addTokenWithPolicy(Translator.translate("tg"), var2, BracketPolicy.NotDisplay);
			ex.addToken(ExpressionTags.counterEndTag);
			ex.addToken(ExpressionTags.denominatorTag);
			ex.addToken("2");
			ex.addToken(ExpressionTags.denominatorEndTag);
			ex.addToken(ExpressionTags.fractionEndTag);
		}
		HashMap<Integer, Expression> values = null;
		// Only one value can be substituted here, the tangent of var2.
		if (tangentValue != null) {
			values = new HashMap<Integer, Expression>();
			values.put(var2, tangentValue);
		}
		return ex.buildWithValues(values);
	}

	/**
	 * Symbolic form of buildFormulaForVariable, with both values null.
	 */
	public FormattedRow formulaForVariable(int var) {
		return buildFormulaForVariable(var, null, null);
	}

	/**
	 * Formats one result line for the given id and value through the inherited formatStep.
	 */
	public String[] resultLine(int id, Expression value) { return formatStep(id, value); }
}
