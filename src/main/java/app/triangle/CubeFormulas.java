/*
 * Builds the display rows for cube relations, each as a sequence of text and structure tags fed to
 * an ExpressionEditor over the shared steps table. The static labels() and cubeFormula() supply
 * the name and symbol tables, both keyed by FigureProperty ordinals, and the constructor stores
 * them for use by label(). Each buildX method lays out one equation. When it is given an
 * expression, it hands that expression to buildWithValues keyed by the property whose slot it
 * fills. Each no-argument twin passes null instead.
 */
package app.triangle;

import android.annotation.SuppressLint;

import app.core.ExpressionFormatter;
import app.core.FormattedRow;
import app.core.MeasureKind;
import app.core.SolutionSteps;
import app.core.expr.Expression;
import app.core.expr.ExpressionEditor;
import app.core.expr.ExpressionTags;
import app.core.expr.TokenSpan.BracketPolicy;
import app.i18n.Translator;

import java.util.HashMap;
import java.util.LinkedHashMap;

@SuppressLint("UseSparseArrays")
public class CubeFormulas extends ExpressionFormatter {
	
	/**
	 * Keeps the symbol table and label map in inherited fields that every builder below reads.
	 * Both should come from cubeFormula() and labels() so they carry the same ordinal keys.
	 */
	public CubeFormulas(SolutionSteps formulas, LinkedHashMap<Integer, String> originalLabels) {
		this.steps = formulas;
		this.labels = originalLabels;
	}

	/**
	 * Returns a new map of translated property names keyed by FigureProperty ordinal, kept in
	 * insertion order. The same nine ordinals are registered in cubeFormula, so each fixed
	 * property the rows name has both a label and a symbol.
	 */
	public static LinkedHashMap<Integer, String> labels() {
		LinkedHashMap<Integer, String> originalLabels = new LinkedHashMap<Integer, String>();

		originalLabels.put(FigureProperty.SideLength.ordinal(), Translator.translate("Krawędź"));
		originalLabels.put(FigureProperty.Volume.ordinal(), Translator.translate("Objętość"));
		originalLabels.put(FigureProperty.Area.ordinal(), Translator.translate("Pole powierzchni"));
		originalLabels.put(FigureProperty.SpaceDiagonal.ordinal(), Translator.translate("Przekątna bryły"));
		originalLabels.put(FigureProperty.FaceArea.ordinal(), Translator.translate("Pole ściany bocznej"));
		originalLabels.put(FigureProperty.FaceDiagonal.ordinal(), Translator.translate("Przekątna ściany bocznej"));
		originalLabels.put(FigureProperty.PerimeterBase.ordinal(), Translator.translate("Obwód podstawy"));
		originalLabels.put(FigureProperty.Inradius.ordinal(), Translator.translate("Promień kuli wpisanej"));
		originalLabels.put(FigureProperty.Circumradius.ordinal(), Translator.translate("Promień kuli opisanej"));

		return originalLabels;
	}
	
	/**
	 * Registers each property under its ordinal with its display symbol, colour and measure kind,
	 * and each call builds a new table. The radius symbols are passed as they are, while the other
	 * symbols go through Translator.
	 */
	public static SolutionSteps cubeFormula() {
		SolutionSteps formulas = new SolutionSteps();

		formulas.addStep(FigureProperty.SideLength.ordinal(), new String[] { Translator.translate("a") }, ShapeFormulas.orangeColor(), MeasureKind.Side);
		formulas.addStep(FigureProperty.Volume.ordinal(), new String[] { Translator.translate("V") }, ShapeFormulas.warnColor(), MeasureKind.Area);
		formulas.addStep(FigureProperty.Area.ordinal(), new String[] { Translator.translate("P") }, ShapeFormulas.redColor(), MeasureKind.Area);
		formulas.addStep(FigureProperty.SpaceDiagonal.ordinal(), new String[] { Translator.translate("d") }, ShapeFormulas.defaultColor(), MeasureKind.Side);
		formulas.addStep(FigureProperty.FaceArea.ordinal(), new String[] { Translator.translate("P₁") }, ShapeFormulas.redColor(), MeasureKind.Area);
		formulas.addStep(FigureProperty.FaceDiagonal.ordinal(), new String[] { Translator.translate("d₁") }, ShapeFormulas.defaultColor(), MeasureKind.Side);
		formulas.addStep(FigureProperty.PerimeterBase.ordinal(), new String[] { Translator.translate("Obw") }, ShapeFormulas.accentColor(), MeasureKind.Area);
		formulas.addStep(FigureProperty.Inradius.ordinal(), new String[] { "r" }, ShapeFormulas.highlightColor(), MeasureKind.Side);
		formulas.addStep(FigureProperty.Circumradius.ordinal(), new String[] { "R" }, ShapeFormulas.highlightColor(), MeasureKind.Side);

		return formulas;
	}
	
	/**
	 * Lays out P = 6*a², with the edge slot bound to the '*' token so a given edge expression
	 * lands before the exponent tags that wrap the 2. Bracketing of the substituted value follows
	 * IfNotNaturalOrPI.
	 */
	public FormattedRow buildArea(Expression sideLength) {
		ExpressionEditor builder = new ExpressionEditor(steps);

		builder.addToken(label(FigureProperty.Area.ordinal()));
		builder.addToken(" = ");

		builder.addToken("6");
		builder.addTokenWithPolicy("*", FigureProperty.SideLength.ordinal(), BracketPolicy.IfNotNaturalOrPI);
		builder.addToken(ExpressionTags.powTag);
			builder.addToken("2");
		builder.addToken(ExpressionTags.powEndTag);

		// area() reaches this point with null and so sends a null map. A given value is keyed by
		// the edge ordinal, matching the slot bound above.
		HashMap<Integer, Expression> values = null;
		if(sideLength != null) {
			values = new HashMap<>();
			values.put(FigureProperty.SideLength.ordinal(), sideLength);
		}

		return builder.buildWithValues(values);
	}

	public FormattedRow area() {
		return buildArea(null);
	}

	/**
	 * Lays out a = √(P/6), with the area slot opening the fraction's numerator under NotDisplay,
	 * since the fraction bar already groups it. The given area expression is keyed under Area.
	 * Example: P = 54 gives a = √(54/6) = 3.
	 */
	public FormattedRow buildSideLength(Expression area) {
		ExpressionEditor builder = new ExpressionEditor(steps);

		builder.addToken(label(FigureProperty.SideLength.ordinal()));
		builder.addToken(" = ");

		builder.addToken(ExpressionTags.sqrtTag);
			builder.addToken(ExpressionTags.fractionTag);
				builder.addTokenWithPolicy(ExpressionTags.counterTag, FigureProperty.Area.ordinal(), BracketPolicy.NotDisplay);
					builder.addToken(ExpressionTags.counterEndTag);
				builder.addToken(ExpressionTags.denominatorTag);
					builder.addToken("6");
					builder.addToken(ExpressionTags.denominatorEndTag);
				builder.addToken(ExpressionTags.fractionEndTag);
		builder.addToken(ExpressionTags.sqrtEndTag);

		HashMap<Integer, Expression> values = null;
		if(area != null) {
			values = new HashMap<>();
			values.put(FigureProperty.Area.ordinal(), area);
		}

		return builder.buildWithValues(values);
	}

	public FormattedRow sideLength() {
		return buildSideLength(null);
	}

	/**
	 * Lays out the edge from the space diagonal, a = (d√3)/3, under the edge's label.
	 * addTokenRanged opens the numerator with the SpaceDiagonal slot, and √3 follows inside the
	 * same numerator. The argument is keyed under SpaceDiagonal. Example: d = 3√3 gives a =
	 * (3√3·√3)/3 = 9/3 = 3.
	 */
	public FormattedRow buildSpaceDiagonal(Expression sideLength) {
		ExpressionEditor builder = new ExpressionEditor(steps);

		builder.addToken(label(FigureProperty.SideLength.ordinal()));
		builder.addToken(" = ");

		builder.addToken(ExpressionTags.fractionTag);
			builder.addTokenRanged(ExpressionTags.counterTag, FigureProperty.SpaceDiagonal.ordinal());
			builder.addToken(ExpressionTags.sqrtTag);
			builder.addToken("3");
			builder.addToken(ExpressionTags.sqrtEndTag);
			builder.addToken(ExpressionTags.counterEndTag);
			builder.addToken(ExpressionTags.denominatorTag);
				builder.addToken("3");
				builder.addToken(ExpressionTags.denominatorEndTag);
		builder.addToken(ExpressionTags.fractionEndTag);

		HashMap<Integer, Expression> values = null;
		if(sideLength != null) {
			values = new HashMap<>();
			values.put(FigureProperty.SpaceDiagonal.ordinal(), sideLength);
		}

		return builder.buildWithValues(values);
	}

	public FormattedRow spaceDiagonal() {
		return buildSpaceDiagonal(null);
	}
	
	/**
	 * Lays out a = ∛V, where sqrtPowTag holds the root index 3 and the volume slot is bound to its
	 * end tag so it sits under the root. A volume that is not simple is bracketed per IfNotSimple.
	 * Example: V = 27 gives a = 3.
	 */
	public FormattedRow buildSideFromVolume(Expression volume) {
		ExpressionEditor builder = new ExpressionEditor(steps);

		builder.addToken(label(FigureProperty.SideLength.ordinal()));
		builder.addToken(" = ");

		builder.addToken(ExpressionTags.sqrtTag);
			builder.addToken(ExpressionTags.sqrtPowTag);
			builder.addToken("3");
			builder.addTokenWithPolicy(ExpressionTags.sqrtPowEndTag, FigureProperty.Volume.ordinal(), BracketPolicy.IfNotSimple);
		builder.addToken(ExpressionTags.sqrtEndTag);

		HashMap<Integer, Expression> values = null;
		if(volume != null) {
			values = new HashMap<>();
			values.put(FigureProperty.Volume.ordinal(), volume);
		}

		return builder.buildWithValues(values);
	}
	
	public FormattedRow sideFromVolume() {
		return buildSideFromVolume(null);
	}
	
	/**
	 * Lays out d = a*√3 under the space-diagonal label, with the edge slot bound to the ' = '
	 * token. The argument is keyed under SideLength. Example: a = 2 gives d = 2√3 ≈ 3.46.
	 */
	public FormattedRow buildSideFromSpaceDiagonal(Expression spaceDiagonal) {
		ExpressionEditor builder = new ExpressionEditor(steps);

		builder.addToken(label(FigureProperty.SpaceDiagonal.ordinal()));
		builder.addTokenWithPolicy(" = ", FigureProperty.SideLength.ordinal(), BracketPolicy.IfNotSimpleOrRoot);
		builder.addToken("*");
		builder.addToken(ExpressionTags.sqrtTag);
			builder.addToken("3");
		builder.addToken(ExpressionTags.sqrtEndTag);

		HashMap<Integer, Expression> values = null;
		if(spaceDiagonal != null) {
			values = new HashMap<>();
			values.put(FigureProperty.SideLength.ordinal(), spaceDiagonal);
		}

		return builder.buildWithValues(values);
	}

	public FormattedRow sideFromSpaceDiagonal() {
		return buildSideFromSpaceDiagonal(null);
	}
	
	/**
	 * Symbol-only row for V = a³.
	 */
	public FormattedRow volume() {
		return buildVolume(null);
	}

	/**
	 * The edge slot follows ' = ' and the exponent 3 comes after it, with bracketing per
	 * IfNotNaturalOrPI. Example: a = 1.5 gives V = 1.5³ = 3.375.
	 */
	public FormattedRow buildVolume(Expression sideLength) {
		ExpressionEditor builder = new ExpressionEditor(steps);

		builder.addToken(label(FigureProperty.Volume.ordinal()));
		builder.addTokenWithPolicy(" = ", FigureProperty.SideLength.ordinal(), BracketPolicy.IfNotNaturalOrPI);
		builder.addToken(ExpressionTags.powTag);
			builder.addToken("3");
			builder.addToken(ExpressionTags.powEndTag);

		HashMap<Integer, Expression> values = null;
		if(sideLength != null) {
			values = new HashMap<>();
			values.put(FigureProperty.SideLength.ordinal(), sideLength);
		}

		return builder.buildWithValues(values);
	}

	/**
	 * Symbol-only form. The ordinal sets the left-hand label and chooses between the edge and the
	 * space diagonal.
	 */
	public FormattedRow inradius(int ordinal) {
		return buildInradius(ordinal, null);
	}

	/**
	 * The chosen param both names the numerator slot and keys the given value. The expression must
	 * therefore be an edge for Inradius and a space diagonal for any other ordinal. Example: a = 4
	 * gives r = 2.
	 */
	public FormattedRow buildInradius(int ordinal, Expression sideLength) {
		// r = a / 2 for the inscribed sphere, R = d / 2 otherwise
		int param = ordinal == FigureProperty.Inradius.ordinal()
				? FigureProperty.SideLength.ordinal()
				: FigureProperty.SpaceDiagonal.ordinal();

		ExpressionEditor builder = new ExpressionEditor(steps);

		builder.addToken(label(ordinal));
		builder.addToken(" = ");

		builder.addToken(ExpressionTags.fractionTag);
			builder.addTokenWithPolicy(ExpressionTags.counterTag, param, BracketPolicy.IfNotSimpleOrRoot);
			builder.addToken(ExpressionTags.counterEndTag);
			builder.addToken(ExpressionTags.denominatorTag);
				builder.addToken("2");
				builder.addToken(ExpressionTags.denominatorEndTag);
		builder.addToken(ExpressionTags.fractionEndTag);

		HashMap<Integer, Expression> values = null;
		if(sideLength != null) {
			values = new HashMap<>();
			values.put(param, sideLength);
		}

		return builder.buildWithValues(values);
	}

	/**
	 * Symbol-only form. The ordinal sets the left-hand label and which radius fills the product.
	 */
	public FormattedRow circumradius(int ordinal) {
		return buildCircumradius(ordinal, null);
	}

	/**
	 * Only the SideLength ordinal selects the inradius slot, and any other ordinal, Circumradius
	 * included, uses R. The value is keyed under the selected radius. Example: r = 1.5 gives a =
	 * 2*1.5 = 3.
	 */
	public FormattedRow buildCircumradius(int ordinal, Expression sideLength) {
		// a = 2 * r for the edge, d = 2 * R otherwise
		int param = ordinal == FigureProperty.SideLength.ordinal()
				? FigureProperty.Inradius.ordinal()
				: FigureProperty.Circumradius.ordinal();

		ExpressionEditor builder = new ExpressionEditor(steps);

		builder.addToken(label(ordinal));
		builder.addToken(" = ");

		builder.addToken("2");
		builder.addTokenWithPolicy("*", param, BracketPolicy.IfNotSimpleOrRoot);

		HashMap<Integer, Expression> values = null;
		if(sideLength != null) {
			values = new HashMap<>();
			values.put(param, sideLength);
		}

		return builder.buildWithValues(values);
	}

}
