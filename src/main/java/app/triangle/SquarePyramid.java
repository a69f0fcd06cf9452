/*
 * Builds displayable formula rows for a square pyramid, each relating one quantity to others: base
 * area, total area, face area, height, base edge and volume. Every compute method opens an
 * ExpressionEditor over the shared steps and loads the target quantity's cell as the left side. It
 * then appends " = " and a right side made of literal tokens, layout tags and references to other
 * quantities keyed by PyramidQuantity ordinals, and builds it with an optional map of values. The
 * get methods request the same rows with no values. getNameMap and createInputs describe the same
 * eighteen quantities, in the same order, with display names and with symbols.
 */
package app.triangle;

import android.annotation.SuppressLint;

import java.util.HashMap;
import java.util.LinkedHashMap;

import app.core.Cell;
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
 * Android lint is silenced for its SparseArray suggestion because the compute methods key their
 * value maps as HashMap<Integer, Expression>.
 */
@SuppressLint("UseSparseArrays")
public class SquarePyramid extends ExpressionFormatter{
	
	/**
	 * Both arguments go into inherited fields. steps is handed to every ExpressionEditor the
	 * compute methods create, so it must be set before any row is built.
	 */
	public SquarePyramid(SolutionSteps steps, LinkedHashMap<Integer, String> labels){
		this.steps = steps;
		this.labels = labels;
	}
	
	/**
	 * Keys are PyramidQuantity ordinals. LinkedHashMap keeps insertion order, so anyone iterating
	 * sees this order rather than enum order; for example, Volume comes before Area.
	 */
	public static LinkedHashMap<Integer, String> getNameMap(){
		LinkedHashMap<Integer, String> list = new LinkedHashMap<Integer, String>();
		list.put(PyramidQuantity.SideLength.ordinal(), Translator.translate("Krawędź podstawy"));
		list.put(PyramidQuantity.Height.ordinal(), Translator.translate("Wysokość"));
		list.put(PyramidQuantity.Volume.ordinal(), Translator.translate("Objętość"));
		list.put(PyramidQuantity.Area.ordinal(), Translator.translate("Pole powierzchni"));
		list.put(PyramidQuantity.BaseArea.ordinal(), Translator.translate("Pole podstawy"));
		list.put(PyramidQuantity.FaceArea.ordinal(), Translator.translate("Pole ściany bocznej"));
		list.put(PyramidQuantity.LateralEdge.ordinal(), Translator.translate("Krawędź boczna"));
		list.put(PyramidQuantity.LateralHeight.ordinal(), Translator.translate("Wysokość ściany bocznej"));
		list.put(PyramidQuantity.BaseDiagonal.ordinal(), Translator.translate("Przekątna podstawy"));
		list.put(PyramidQuantity.BasePerimeter.ordinal(), Translator.translate("Obwód podstawy"));
		// The two cross-section entries share one translated label and are told apart only by the
		// " I" and " II" suffixes, which are appended after translation and so stay untranslated.
		list.put(PyramidQuantity.AreaCrossSection.ordinal(), Translator.translate("Pole przekroju")+" I");
		list.put(PyramidQuantity.AreaCrossSectionByEdges.ordinal(), Translator.translate("Pole przekroju")+" II");
		list.put(PyramidQuantity.AngleApex.ordinal(), Translator.translate("Kąt między wysokościami przeciwległych ścian bocznych"));
		list.put(PyramidQuantity.AngleCrossSection.ordinal(), Translator.translate("Kąt między wysokością ściany bocznej a podstawą"));
		list.put(PyramidQuantity.AngleBaseAndLateralEdges.ordinal(), Translator.translate("Kąt między krawędzią boczną a krawędzią podstawy"));
		list.put(PyramidQuantity.AngleLateralEdges.ordinal(), Translator.translate("Kąt między krawędziami bocznymi"));
		list.put(PyramidQuantity.AngleLateralEdgeAndBase.ordinal(), Translator.translate("Kąt między krawędzią boczną a podstawą"));
		list.put(PyramidQuantity.AngleOppositeLateralEdges.ordinal(), Translator.translate("Kąt między przeciwległymi krawędziami bocznymi"));
		return list;
	}
	
	public static SolutionSteps createInputs(){
		SolutionSteps formulas = new SolutionSteps();
		// Each quantity is registered under its ordinal with a one-element array holding its
		// translated symbol, a formula group from ShapeFormulas and a MeasureKind. The five
		// area-like entries P, P₁, P₂, P₃ and P₄ all share areaFormulas.
		formulas.add(PyramidQuantity.SideLength.ordinal(), new String[]{Translator.translate("a")}, ShapeFormulas.sideFormulas(), MeasureKind.Side);
		formulas.add(PyramidQuantity.Height.ordinal(), new String[]{Translator.translate("H")}, ShapeFormulas.heightFormulas(), MeasureKind.Side);
		formulas.add(PyramidQuantity.Volume.ordinal(), new String[]{Translator.translate("V")}, ShapeFormulas.volumeFormulas(), MeasureKind.Area);
		formulas.add(PyramidQuantity.Area.ordinal(), new String[]{Translator.translate("P")}, ShapeFormulas.areaFormulas(), MeasureKind.Area);
		formulas.add(PyramidQuantity.BaseArea.ordinal(), new String[]{Translator.translate("P₁")}, ShapeFormulas.areaFormulas(), MeasureKind.Area);
		formulas.add(PyramidQuantity.FaceArea.ordinal(), new String[]{Translator.translate("P₂")}, ShapeFormulas.areaFormulas(), MeasureKind.Area);
		formulas.add(PyramidQuantity.LateralEdge.ordinal(), new String[]{Translator.translate("b")}, ShapeFormulas.sideFormulas(), MeasureKind.Side);
		formulas.add(PyramidQuantity.LateralHeight.ordinal(), new String[]{Translator.translate("h₁")}, ShapeFormulas.heightFormulas(), MeasureKind.Side);
		formulas.add(PyramidQuantity.BaseDiagonal.ordinal(), new String[]{Translator.translate("d")}, ShapeFormulas.diagonalFormulas(), MeasureKind.Side);
		formulas.add(PyramidQuantity.BasePerimeter.ordinal(), new String[]{Translator.translate("Obw")}, ShapeFormulas.perimeterFormulas(), MeasureKind.Area);
		formulas.add(PyramidQuantity.AreaCrossSection.ordinal(), new String[]{Translator.translate("P₃")}, ShapeFormulas.areaFormulas(), MeasureKind.Area);
		formulas.add(PyramidQuantity.AreaCrossSectionByEdges.ordinal(), new String[]{Translator.translate("P₄")}, ShapeFormulas.areaFormulas(), MeasureKind.Area);
		formulas.add(PyramidQuantity.AngleApex.ordinal(), new String[]{Translator.translate("α")}, ShapeFormulas.angleFormulas(), MeasureKind.Angle);
		formulas.add(PyramidQuantity.AngleCrossSection.ordinal(), new String[]{Translator.translate("β")}, ShapeFormulas.angleFormulas(), MeasureKind.Angle);
		formulas.add(PyramidQuantity.AngleBaseAndLateralEdges.ordinal(), new String[]{Translator.translate("γ")}, ShapeFormulas.angleFormulas(), MeasureKind.Angle);
		formulas.add(PyramidQuantity.AngleLateralEdges.ordinal(), new String[]{Translator.translate("δ")}, ShapeFormulas.angleFormulas(), MeasureKind.Angle);
		formulas.add(PyramidQuantity.AngleLateralEdgeAndBase.ordinal(), new String[]{Translator.translate("ε")}, ShapeFormulas.angleFormulas(), MeasureKind.Angle);
		formulas.add(PyramidQuantity.AngleOppositeLateralEdges.ordinal(), new String[]{Translator.translate("ζ")}, ShapeFormulas.angleFormulas(), MeasureKind.Angle);
		return formulas;
	}
	
	/**
	 * Builds P₁ = P − 4·P₂. The parameter face fills the Area reference and lateral fills
	 * FaceArea. Example: P = 96 and P₂ = 15 give 96 − 60 = 36.
	 */
	public FormattedRow computeBaseArea(Expression face, Expression lateral){
		ExpressionEditor fb = new ExpressionEditor(steps);
		fb.loadParsed(getRow(PyramidQuantity.BaseArea.ordinal()));
		// The first term directly follows " = " and is not a factor, so it gets NotDisplay; the
		// multiplied FaceArea term gets IfNotSimpleOrRoot.
		fb.addTokenWithPolicy(" = ", PyramidQuantity.Area.ordinal(), BracketPolicy.NotDisplay);
		fb.addToken("-");
		fb.addToken("4");
		fb.addTokenWithPolicy("*", PyramidQuantity.FaceArea.ordinal(), BracketPolicy.IfNotSimpleOrRoot);
		// When both arguments are null the map stays null instead of empty. The no-argument
		// getters always take this path. The same pattern closes every compute method here.
		HashMap<Integer, Expression> map = null;
		if(face != null || lateral != null){
			map = new HashMap<Integer, Expression>();
			if(face != null)
				map.put(PyramidQuantity.Area.ordinal(), face);
			if(lateral != null)
				map.put(PyramidQuantity.FaceArea.ordinal(), lateral);
		}
		return fb.buildWithValues(map);
	}
	
	/**
	 * Builds P = P₁ + 4·P₂, the inverse of computeBaseArea. Example: P₁ = 36 and P₂ = 15 give 36 +
	 * 60 = 96.
	 */
	public FormattedRow computeArea(Expression base, Expression face){
		ExpressionEditor fa = new ExpressionEditor(steps);
		fa.loadParsed(getRow(PyramidQuantity.Area.ordinal()));
		fa.addTokenWithPolicy(" = ", PyramidQuantity.BaseArea.ordinal(), BracketPolicy.IfNotSimpleOrRoot);
		fa.addToken("+");
		fa.addToken("4");
		fa.addTokenWithPolicy("*", PyramidQuantity.FaceArea.ordinal(), BracketPolicy.IfNotSimpleOrRoot);
		HashMap<Integer, Expression> map = null;
		if(base != null || face != null){
			map = new HashMap<Integer, Expression>();
			if(base != null)
				map.put(PyramidQuantity.BaseArea.ordinal(), base);
			if(face != null)
				map.put(PyramidQuantity.FaceArea.ordinal(), face);
		}
		return fa.buildWithValues(map);
	}
	
	/**
	 * Builds P₂ = (P − P₁) / 4 as a stacked fraction. The tags must open and close in nested
	 * order: fraction, then numerator, numerator end, denominator, denominator end, fraction end.
	 * Example: (96 − 36) / 4 = 15.
	 */
	public FormattedRow computeFaceArea(Expression area, Expression base){
		ExpressionEditor pf = new ExpressionEditor(steps);
		pf.loadParsed(getRow(PyramidQuantity.FaceArea.ordinal()));
		pf.addToken(" = ");
		pf.addTokens(ExpressionTags.fractionTag);
		// The Area reference is attached to the numerator's opening tag, so it becomes the first
		// term inside the fraction.
		pf.addTokensWithPolicy(ExpressionTags.counterTag, PyramidQuantity.Area.ordinal(), BracketPolicy.NotDisplay);
		pf.addTokenWithPolicy("-", PyramidQuantity.BaseArea.ordinal(), BracketPolicy.IfNotSimpleOrRoot);
		pf.addTokens(ExpressionTags.counterEndTag);
		pf.addTokens(ExpressionTags.denominatorTag);
		pf.addToken("4");
		pf.addTokens(ExpressionTags.denominatorEndTag);
		pf.addTokens(ExpressionTags.fractionEndTag);
		HashMap<Integer, Expression> map = null;
		if(area != null || base != null){
			map = new HashMap<Integer, Expression>();
			if(area != null)
				map.put(PyramidQuantity.Area.ordinal(), area);
			if(base != null)
				map.put(PyramidQuantity.BaseArea.ordinal(), base);
		}
		return pf.buildWithValues(map);
	}
	
	/**
	 * Builds H = 3·V / a², using the edge rather than the base area in the denominator. Example: V
	 * = 48 and a = 6 give 144 / 36 = 4.
	 */
	public FormattedRow computeHeight(Expression volume, Expression base){
		ExpressionEditor H = new ExpressionEditor(steps);
		H.loadParsed(getRow(PyramidQuantity.Height.ordinal()));
		H.addToken(" = ");
		H.addTokens(ExpressionTags.fractionTag);
		H.addTokens(ExpressionTags.counterTag);
		H.addToken("3");
		H.addTokenWithPolicy("*", PyramidQuantity.Volume.ordinal(), BracketPolicy.IfNotSimpleOrRoot);
		H.addTokens(ExpressionTags.counterEndTag);
		// The SideLength reference uses IfNotNaturalOrPI instead of IfNotSimpleOrRoot because the
		// power tag that follows raises it to 2.
		H.addTokensWithPolicy(ExpressionTags.denominatorTag, PyramidQuantity.SideLength.ordinal(), BracketPolicy.IfNotNaturalOrPI);
		H.addTokens(ExpressionTags.powTag);
		H.addToken("2");
		H.addTokens(ExpressionTags.powEndTag);
		H.addTokens(ExpressionTags.denominatorEndTag);
		H.addTokens(ExpressionTags.fractionEndTag);
		HashMap<Integer, Expression> map = null;
		if(volume != null || base != null){
			map = new HashMap<Integer, Expression>();
			if(volume != null)
				map.put(PyramidQuantity.Volume.ordinal(), volume);
			if(base != null)
				map.put(PyramidQuantity.SideLength.ordinal(), base);
		}
		return H.buildWithValues(map);
	}
	
	/**
	 * Builds a = √(3·V / H). The root tag opens before the fraction and closes after it, so the
	 * root covers the whole quotient. Example: V = 48 and H = 4 give √36 = 6.
	 */
	public FormattedRow computeSideLength(Expression volume, Expression height){
		ExpressionEditor a = new ExpressionEditor(steps);
		a.loadParsed(getRow(PyramidQuantity.SideLength.ordinal()));
		a.addToken(" = ");
		a.addTokens(ExpressionTags.sqrtTag);
		a.addTokens(ExpressionTags.fractionTag);
		a.addTokens(ExpressionTags.counterTag);
		a.addToken("3");
		a.addTokenWithPolicy("*", PyramidQuantity.Volume.ordinal(), BracketPolicy.IfNotSimpleOrRoot);
		a.addTokens(ExpressionTags.counterEndTag);
		a.addTokensWithPolicy(ExpressionTags.denominatorTag, PyramidQuantity.Height.ordinal(), BracketPolicy.IfNotSimpleOrRoot);
		a.addTokens(ExpressionTags.denominatorEndTag);
		a.addTokens(ExpressionTags.fractionEndTag);
		a.addTokens(ExpressionTags.sqrtEndTag);
		HashMap<Integer, Expression> map = null;
		if(volume != null || height != null){
			map = new HashMap<Integer, Expression>();
			if(volume != null)
				map.put(PyramidQuantity.Volume.ordinal(), volume);
			if(height != null)
				map.put(PyramidQuantity.Height.ordinal(), height);
		}
		return a.buildWithValues(map);
	}

	
	/**
	 * Each no-argument getter forwards nulls to its compute method, giving the symbolic row. The
	 * casts only make explicit which overload-free method is called.
	 */
	public FormattedRow getBaseArea(){
		return computeBaseArea((Expression)null, (Expression)null);
	}
	
	public FormattedRow getArea(){
		return computeArea(null, null);
	}
	
	public FormattedRow getFaceArea(){
		return computeFaceArea(null, null);
	}
	
	public FormattedRow getHeight(){
		return computeHeight(null, null);
	}
	
	public FormattedRow getSideLength(){
		return computeSideLength(null, null);
	}
	
	/**
	 * The plain volume row is the base-area form; the edge-squared form is only available through
	 * getVolumeFromSide.
	 */
	public FormattedRow getVolume(){
		return computeVolumeFromBase(null, null);
	}
	
	public FormattedRow getVolumeFromSide(){
		return computeVolumeFromSide(null, null);
	}
	
	/**
	 * Builds V = P₁·H / 3. Example: P₁ = 36 and H = 4 give 144 / 3 = 48.
	 */
	public FormattedRow computeVolumeFromBase(Expression base, Expression height){
		ExpressionEditor V = new ExpressionEditor(steps);
		V.loadParsed(getRow(PyramidQuantity.Volume.ordinal()));
		V.addToken(" = ");
		V.addTokens(ExpressionTags.fractionTag);
		V.addTokensWithPolicy(ExpressionTags.counterTag, PyramidQuantity.BaseArea.ordinal(), BracketPolicy.IfNotSimpleOrRoot);
		V.addTokenWithPolicy("*", PyramidQuantity.Height.ordinal(), BracketPolicy.IfNotSimpleOrRoot);
		V.addTokens(ExpressionTags.counterEndTag);
		V.addTokens(ExpressionTags.denominatorTag);
		V.addToken("3");
		V.addTokens(ExpressionTags.denominatorEndTag);
		V.addTokens(ExpressionTags.fractionEndTag);
		HashMap<Integer, Expression> map = null;
		if(base != null || height != null){
			map = new HashMap<Integer, Expression>();
			if(base != null)
				map.put(PyramidQuantity.BaseArea.ordinal(), base);
			if(height != null)
				map.put(PyramidQuantity.Height.ordinal(), height);
		}
		return V.buildWithValues(map);
	}
	
	/**
	 * Builds V = a²·H / 3. The power tag directly follows the SideLength reference, so only a is
	 * squared before multiplying by H. Example: a = 6 and H = 4 give 36·4 / 3 = 48.
	 */
	public FormattedRow computeVolumeFromSide(Expression side, Expression height){
		ExpressionEditor V = new ExpressionEditor(steps);
		V.loadParsed(getRow(PyramidQuantity.Volume.ordinal()));
		V.addToken(" = ");
		V.addTokens(ExpressionTags.fractionTag);
		V.addTokensWithPolicy(ExpressionTags.counterTag, PyramidQuantity.SideLength.ordinal(), BracketPolicy.IfNotNaturalOrPI);
		V.addTokens(ExpressionTags.powTag);
		V.addToken("2");
		V.addTokens(ExpressionTags.powEndTag);
		V.addTokenWithPolicy("*", PyramidQuantity.Height.ordinal(), BracketPolicy.IfNotSimpleOrRoot);
		V.addTokens(ExpressionTags.counterEndTag);
		V.addTokens(ExpressionTags.denominatorTag);
		V.addToken("3");
		V.addTokens(ExpressionTags.denominatorEndTag);
		V.addTokens(ExpressionTags.fractionEndTag);
		HashMap<Integer, Expression> map = null;
		if(side != null || height != null){
			map = new HashMap<Integer, Expression>();
			if(side != null)
				map.put(PyramidQuantity.SideLength.ordinal(), side);
			if(height != null)
				map.put(PyramidQuantity.Height.ordinal(), height);
		}
		return V.buildWithValues(map);
	}
	
	/**
	 * Solves V = P₁·H / 3 for whichever of the two is vkey, as vkey = 3·V / other. The divisor is
	 * Height when vkey is BaseArea and BaseArea for any other vkey. So vkey = Height with V = 48
	 * and P₁ = 36 yields 144 / 36 = 4, while vkey = BaseArea with H = 4 yields 144 / 4 = 36.
	 */
	public FormattedRow computeFromVolume(int vkey, Expression volume, Expression val){
		int key = (vkey == PyramidQuantity.BaseArea.ordinal() ? PyramidQuantity.Height : PyramidQuantity.BaseArea).ordinal();
		ExpressionEditor H = new ExpressionEditor(steps);
		H.loadParsed(getRow(vkey));
		H.addToken(" = ");
		H.addTokens(ExpressionTags.fractionTag);
		H.addTokens(ExpressionTags.counterTag);
		H.addToken("3");
		H.addTokenWithPolicy("*", PyramidQuantity.Volume.ordinal(), BracketPolicy.IfNotSimpleOrRoot);
		H.addTokens(ExpressionTags.counterEndTag);
		// The divisor stands alone in the denominator, so it gets NotDisplay.
		H.addTokensWithPolicy(ExpressionTags.denominatorTag, key, BracketPolicy.NotDisplay);
		H.addTokens(ExpressionTags.denominatorEndTag);
		H.addTokens(ExpressionTags.fractionEndTag);
		HashMap<Integer, Expression> map = null;
		if(volume != null || val != null){
			map = new HashMap<Integer, Expression>();
			if(volume != null)
				map.put(PyramidQuantity.Volume.ordinal(), volume);
			// val is stored under the derived divisor key, not under vkey, because it supplies the
			// known quantity on the right side.
			if(val != null)
				map.put(key, val);
		}
		return H.buildWithValues(map);
	}
	
	/**
	 * key here is the target quantity, passed as vkey. The row stays symbolic because both values
	 * are null.
	 */
	public FormattedRow getFromVolume(int key){
		return computeFromVolume(key, (Expression)null, (Expression)null);
	}

	/**
	 * Delegates to the inherited formatStep with the same id and value and returns its strings
	 * unchanged.
	 */
	public String[] computeIndexed(int id, Expression value) { return formatStep(id, value); }

	/**
	 * Thin wrapper so the compute methods read a quantity's cell by its PyramidQuantity ordinal
	 * through the inherited getCell.
	 */
	private Cell getRow(int id) { return getCell(id); }
}
