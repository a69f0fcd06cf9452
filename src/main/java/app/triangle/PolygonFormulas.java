/*
 * Builds display rows for formulas of the regular octagon. Each public formula method appends the
 * tokens of one formula to a fresh ExpressionEditor bound to the shared steps, then returns what
 * buildWithValues makes of them. Quantities are referred to by PolygonProperty ordinals.
 * buildFormulas uses the same keys to register symbols and colours, and getLabels uses them for
 * captions, so all three must key on the same enum. The left side comes from operatorSymbol with
 * the result's ordinal, and the input quantity's slot is added through addTokenWithPolicy with the
 * input's ordinal. Given an input Expression, a one-entry map from that ordinal to the value is
 * built; otherwise the map is null.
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

// Formulas of the regular octagon; without a given value a formula is built symbolically.
@SuppressLint("UseSparseArrays")
public class PolygonFormulas extends ExpressionFormatter  
{	
	/**
	 * Stores the step set and captions on inherited fields, since this class declares none itself.
	 * Every formula method passes steps on to its ExpressionEditor.
	 */
	public PolygonFormulas(SolutionSteps solutionSteps, LinkedHashMap<Integer, String> labels)
	{
		super();
		this.steps = solutionSteps;
		this.labels = labels;
	}
	
	/**
	 * Creates a new SolutionSteps and adds all seven PolygonProperty values to it. Each is added
	 * under its ordinal with a one-element symbol array, a colour from ShapeFormulas and a
	 * MeasureKind. These ordinals must be the same ones the formula methods pass to
	 * addTokenWithPolicy and use as value keys.
	 */
	public static SolutionSteps buildFormulas()
	{
		SolutionSteps solutionSteps = new SolutionSteps();	
		
		solutionSteps.addProperty(PolygonProperty.Side.ordinal(), new String[]{Translator.translate("a")}, ShapeFormulas.orangeColor(), MeasureKind.Side);
		solutionSteps.addProperty(PolygonProperty.Area.ordinal(), new String[]{Translator.translate("P")}, ShapeFormulas.redColor(), MeasureKind.Area);
		solutionSteps.addProperty(PolygonProperty.Perimeter.ordinal(), new String[]{Translator.translate("Obw")}, ShapeFormulas.accentColor(), MeasureKind.Area);
		
		solutionSteps.addProperty(PolygonProperty.Diagonal.ordinal(), new String[]{Translator.translate("d")}, ShapeFormulas.defaultColor(), MeasureKind.Side);
		solutionSteps.addProperty(PolygonProperty.Span.ordinal(), new String[]{Translator.translate("S")}, ShapeFormulas.defaultColor(), MeasureKind.Side);
		
		// The inradius and circumradius symbols go in as literal strings, while the other five
		// pass through Translator; both share the highlight colour.
		solutionSteps.addProperty(PolygonProperty.Inradius.ordinal(), new String[]{"r"}, ShapeFormulas.highlightColor(), MeasureKind.Side);		
		solutionSteps.addProperty(PolygonProperty.Circumradius.ordinal(), new String[]{"R"}, ShapeFormulas.highlightColor(), MeasureKind.Side);		
				
		return solutionSteps;
	}
	
	/**
	 * Maps each ordinal to a translated caption. LinkedHashMap keeps insertion order, so iteration
	 * runs Side, Area, Perimeter, Diagonal, Span, Inradius, Circumradius, the same as the enum
	 * order.
	 */
	public static LinkedHashMap<Integer, String> getLabels()
	{
		LinkedHashMap<Integer, String> labels = new LinkedHashMap<Integer, String>();
			
		labels.put(PolygonProperty.Side.ordinal(), Translator.translate("Bok"));
		labels.put(PolygonProperty.Area.ordinal(), Translator.translate("Pole"));
		labels.put(PolygonProperty.Perimeter.ordinal(), Translator.translate("Obwód"));	
		
		labels.put(PolygonProperty.Diagonal.ordinal(), Translator.translate("Przekątna"));
		labels.put(PolygonProperty.Span.ordinal(), Translator.translate("Rozpiętość"));
		
		labels.put(PolygonProperty.Inradius.ordinal(), Translator.translate("Promień okręgu wpisanego"));
		labels.put(PolygonProperty.Circumradius.ordinal(), Translator.translate("Promień okręgu opisanego"));		
		
		return labels;
	}
	
	/**
	 * Builds P = 2·√2·R², the area from the circumradius; R = 1 gives 2·1.414 ≈ 2.83. Here p names
	 * the input, and its ordinal serves both for the slot and for the value key.
	 */
	public FormattedRow areaFromCircumradius(Expression circumradius)
	{
		PolygonProperty p = PolygonProperty.Circumradius;
		
		ExpressionEditor builder = new ExpressionEditor(this.steps);		
		builder.addToken(operatorSymbol(PolygonProperty.Area.ordinal()));
		builder.addToken(" = ");			
		builder.addToken("2");
		builder.addToken("*");
		builder.addToken(ExpressionTags.sqrtTag);
		builder.addToken("2");
		builder.addToken(ExpressionTags.sqrtEndTag);		
		// The pow tags that follow square the R slot, and a substituted R gets the
		// IfNotNaturalOrPI policy here rather than the IfNotSimpleOrRoot used in plain products
		// further down.
		builder.addTokenWithPolicy("*", p.ordinal(), BracketPolicy.IfNotNaturalOrPI);
		builder.addToken(ExpressionTags.powTag);
		builder.addToken("2");
		builder.addToken(ExpressionTags.powEndTag);
	
		// values stays null when no input is given; otherwise it holds one entry, the input under
		// its own ordinal, and every method below repeats this pattern.
		HashMap<Integer, Expression> values = null;		
		if(circumradius != null) 
		{
			values = new HashMap<Integer, Expression>();
			values.put(p.ordinal(), circumradius);								
		}
			
		return builder.buildWithValues(values);
	}
	/**
	 * Builds P = 8·(√2 − 1)·r²; r = 1 gives 8·0.414 ≈ 3.31. The explicit parentheses keep the
	 * subtraction inside the constant factor before the slot is multiplied in and squared.
	 */
	public FormattedRow areaFromInradius(Expression inradius)
	{
		PolygonProperty p = PolygonProperty.Inradius;
		
		ExpressionEditor builder = new ExpressionEditor(this.steps);		
		builder.addToken(operatorSymbol(PolygonProperty.Area.ordinal()));
		builder.addToken(" = ");			
		builder.addToken("8");
		builder.addToken("*");
		builder.addToken("(");
		builder.addToken(ExpressionTags.sqrtTag);
		builder.addToken("2");
		builder.addToken(ExpressionTags.sqrtEndTag);
		builder.addToken(" - ");
		builder.addToken("1");
		builder.addToken(")");
		builder.addTokenWithPolicy("*", p.ordinal(), BracketPolicy.IfNotNaturalOrPI);
		builder.addToken(ExpressionTags.powTag);
		builder.addToken("2");
		builder.addToken(ExpressionTags.powEndTag);
	
		HashMap<Integer, Expression> values = null;		
		if(inradius != null) 
		{
			values = new HashMap<Integer, Expression>();
			values.put(p.ordinal(), inradius);									
		}
						
		return builder.buildWithValues(values);
	}
	/**
	 * Builds P = 2·(√2 + 1)·a²; a = 2 gives 2·2.414·4 ≈ 19.31. The layout matches
	 * areaFromInradius, with + in place of − and 2 in place of 8.
	 */
	public FormattedRow areaFromSide(Expression side)
	{
		PolygonProperty p = PolygonProperty.Side;
		
		ExpressionEditor builder = new ExpressionEditor(this.steps);		
		builder.addToken(operatorSymbol(PolygonProperty.Area.ordinal()));
		builder.addToken(" = ");			
		builder.addToken("2");
		builder.addToken("*");
		builder.addToken("(");
		builder.addToken(ExpressionTags.sqrtTag);
		builder.addToken("2");
		builder.addToken(ExpressionTags.sqrtEndTag);
		builder.addToken(" + ");
		builder.addToken("1");
		builder.addToken(")");
		builder.addTokenWithPolicy("*", p.ordinal(), BracketPolicy.IfNotNaturalOrPI);
		builder.addToken(ExpressionTags.powTag);
		builder.addToken("2");
		builder.addToken(ExpressionTags.powEndTag);
	
		HashMap<Integer, Expression> values = null;		
		if(side != null) 
		{
			values = new HashMap<Integer, Expression>();
			values.put(p.ordinal(), side);							
		}
						
		return builder.buildWithValues(values);
	}
	
	/**
	 * Builds R = √(P·√2)/2, the inverse of areaFromCircumradius, since R² = P/(2√2) = P·√2/4.
	 * Check with P ≈ 2.83: √(2.83·1.414) = √4 = 2, and halving gives R = 1.
	 */
	public FormattedRow circumradiusFromArea(Expression area)
	{
		// Unlike most methods, p names the result here, so the value key below is Area's ordinal,
		// not p's.
		PolygonProperty p = PolygonProperty.Circumradius;
		
		ExpressionEditor builder = new ExpressionEditor(this.steps);		
		builder.addToken(operatorSymbol(p.ordinal()));			
		builder.addToken(" = ");			
		builder.addToken(ExpressionTags.fractionTag);
			builder.addToken(ExpressionTags.counterTag);							
				// The Area slot is attached to the opening root tag. Of the two sqrtEndTags after
				// it, the first closes the inner √2 and the second closes the outer root around
				// P·√2.
				builder.addTokenWithPolicy(ExpressionTags.sqrtTag, PolygonProperty.Area.ordinal(), BracketPolicy.IfNotSimpleOrRoot);				
				builder.addToken("*");
				builder.addToken(ExpressionTags.sqrtTag);									
					builder.addToken("2");
				builder.addToken(ExpressionTags.sqrtEndTag);
				builder.addToken(ExpressionTags.sqrtEndTag);				
			builder.addToken(ExpressionTags.counterEndTag);		
			builder.addToken(ExpressionTags.denominatorTag);			
				builder.addToken("2");				
			builder.addToken(ExpressionTags.denominatorEndTag);
		builder.addToken(ExpressionTags.fractionEndTag);					
		
		HashMap<Integer, Expression> values = null;		
		if(area != null) 
		{
			values = new HashMap<Integer, Expression>();
			values.put(PolygonProperty.Area.ordinal(), area);	
		}
		
		return builder.buildWithValues(values);
	}
	
	/**
	 * Builds R = d/2, which inverts diagonalFromCircumradius's d = 2R; d = 6 gives R = 3.
	 */
	public FormattedRow circumradiusFromDiagonal(Expression diagonal)
	{
		PolygonProperty p = PolygonProperty.Diagonal;
		
		ExpressionEditor builder = new ExpressionEditor(this.steps);		
		builder.addToken(operatorSymbol(PolygonProperty.Circumradius.ordinal()));			
		builder.addToken(" = ");			
		builder.addToken(ExpressionTags.fractionTag);
			// The Diagonal slot is the whole numerator: it is attached to counterTag with
			// NotDisplay, and nothing else stands before counterEndTag.
			builder.addTokenWithPolicy(ExpressionTags.counterTag, p.ordinal(), BracketPolicy.NotDisplay);							
			builder.addToken(ExpressionTags.counterEndTag);		
			builder.addToken(ExpressionTags.denominatorTag);			
				builder.addToken("2");				
			builder.addToken(ExpressionTags.denominatorEndTag);
		builder.addToken(ExpressionTags.fractionEndTag);					
						
		HashMap<Integer, Expression> values = null;		
		if(diagonal != null) 
		{
			values = new HashMap<Integer, Expression>();
			values.put(p.ordinal(), diagonal);	
		}
		
		return builder.buildWithValues(values);
	}
	
	/**
	 * Builds R = a·√((√2 + 2)/2); for a = 1, (1.414 + 2)/2 = 1.707, and its root gives R ≈ 1.307.
	 */
	public FormattedRow circumradiusFromSide(Expression side)
	{
		PolygonProperty p = PolygonProperty.Side;
		
		ExpressionEditor builder = new ExpressionEditor(this.steps);		
		builder.addToken(operatorSymbol(PolygonProperty.Circumradius.ordinal()));			
		// The Side slot is attached to the equals token itself, so the right side opens with a,
		// and the following * multiplies it by the root.
		builder.addTokenWithPolicy(" = ", p.ordinal(), BracketPolicy.IfNotSimpleOrRoot);
			builder.addToken("*");
			builder.addToken(ExpressionTags.sqrtTag);
			builder.addToken(ExpressionTags.fractionTag);
				builder.addToken(ExpressionTags.counterTag);							
					builder.addToken(ExpressionTags.sqrtTag);									
						builder.addToken("2");
					builder.addToken(ExpressionTags.sqrtEndTag);
					builder.addToken(" + ");
					builder.addToken("2");
				builder.addToken(ExpressionTags.counterEndTag);
				
				builder.addToken(ExpressionTags.denominatorTag);			
					builder.addToken("2");				
				builder.addToken(ExpressionTags.denominatorEndTag);				
			builder.addToken(ExpressionTags.fractionEndTag);
			builder.addToken(ExpressionTags.sqrtEndTag);
				
		HashMap<Integer, Expression> values = null;		
		if(side != null) 
		{
			values = new HashMap<Integer, Expression>();
			values.put(p.ordinal(), side);			
		}		

		return builder.buildWithValues(values);
	}
	
	/**
	 * Builds r = √(P·(√2 + 1)/8), inverting P = 8(√2 − 1)r² because 1/(√2 − 1) = √2 + 1; P ≈ 3.31
	 * gives √(3.31·2.414/8) ≈ 1.
	 */
	public FormattedRow inradiusFromArea(Expression area)
	{
		PolygonProperty p = PolygonProperty.Inradius;
		
		ExpressionEditor builder = new ExpressionEditor(this.steps);		
		builder.addToken(operatorSymbol(p.ordinal()));			
		builder.addToken(" = ");			
		builder.addToken(ExpressionTags.sqrtTag);
		builder.addToken(ExpressionTags.fractionTag);
			// The Area slot opens the numerator, which continues with ·(√2 + 1). The whole
			// fraction stays under the outer root, which closes only after fractionEndTag.
			builder.addTokenWithPolicy(ExpressionTags.counterTag, PolygonProperty.Area.ordinal(), BracketPolicy.IfNotSimpleOrRoot);									
				builder.addToken("*");
				builder.addToken("(");
				builder.addToken(ExpressionTags.sqrtTag);									
					builder.addToken("2");
				builder.addToken(ExpressionTags.sqrtEndTag);
				builder.addToken(" + ");
				builder.addToken("1");
				builder.addToken(")");
			builder.addToken(ExpressionTags.counterEndTag);		
			builder.addToken(ExpressionTags.denominatorTag);			
				builder.addToken("8");
			builder.addToken(ExpressionTags.denominatorEndTag);
		builder.addToken(ExpressionTags.fractionEndTag);
		builder.addToken(ExpressionTags.sqrtEndTag);
		
		HashMap<Integer, Expression> values = null;		
		if(area != null) 
		{
			values = new HashMap<Integer, Expression>();
			values.put(PolygonProperty.Area.ordinal(), area);
		}
		
		return builder.buildWithValues(values);
	}
	
	/**
	 * Builds r = a·(√2 + 1)/2; a = 2 gives 2·2.414/2 ≈ 2.41. side1 holds Side's ordinal and serves
	 * as both the slot key and the value key.
	 */
	public FormattedRow inradiusFromSide(Expression side)
	{
		int side1 = PolygonProperty.Side.ordinal();
		
		ExpressionEditor builder = new ExpressionEditor(this.steps);		
		builder.addToken(operatorSymbol(PolygonProperty.Inradius.ordinal()));			
		builder.addToken(" = ");			
		builder.addToken(ExpressionTags.fractionTag);
			builder.addTokenWithPolicy(ExpressionTags.counterTag, side1, BracketPolicy.IfNotSimpleOrRoot);									
				builder.addToken("*");
				builder.addToken("(");
				builder.addToken(ExpressionTags.sqrtTag);									
					builder.addToken("2");
				builder.addToken(ExpressionTags.sqrtEndTag);
				builder.addToken("+");
				builder.addToken("1");
				builder.addToken(")");
			builder.addToken(ExpressionTags.counterEndTag);		
			builder.addToken(ExpressionTags.denominatorTag);			
				builder.addToken("2");
			builder.addToken(ExpressionTags.denominatorEndTag);
		builder.addToken(ExpressionTags.fractionEndTag);
				
		HashMap<Integer, Expression> values = null;		
		if(side != null)
		{
			values = new HashMap<Integer, Expression>();
			values.put(side1, side);
		}
		
		return builder.buildWithValues(values);
	}
	
	/**
	 * Builds r = S/2, the inverse of spanFromInradius's S = 2r; S = 5 gives r = 2.5.
	 */
	public FormattedRow inradiusFromSpan(Expression span)
	{		
		int span1 = PolygonProperty.Span.ordinal();
		
		ExpressionEditor builder = new ExpressionEditor(this.steps);		
		builder.addToken(operatorSymbol(PolygonProperty.Inradius.ordinal()));			
		builder.addToken(" = ");			
		builder.addToken(ExpressionTags.fractionTag);
			builder.addTokenWithPolicy(ExpressionTags.counterTag, span1, BracketPolicy.NotDisplay);								
			builder.addToken(ExpressionTags.counterEndTag);		
			builder.addToken(ExpressionTags.denominatorTag);			
				builder.addToken("2");
			builder.addToken(ExpressionTags.denominatorEndTag);
		builder.addToken(ExpressionTags.fractionEndTag);
				
		HashMap<Integer, Expression> values = null;		
		if(span != null)
		{
			values = new HashMap<Integer, Expression>();
			values.put(span1, span);
		}
		
		return builder.buildWithValues(values);
	}
	
	/**
	 * Builds Obw = 8·a, one term for each of the eight equal sides; a = 1.5 gives 12.
	 */
	public FormattedRow perimeterFromSide(Expression side)
	{
		int side1 = PolygonProperty.Side.ordinal();
		
		ExpressionEditor builder = new ExpressionEditor(this.steps);		
		builder.addToken(operatorSymbol(PolygonProperty.Perimeter.ordinal()));			
		builder.addToken(" = ");
			builder.addToken("8");
			builder.addTokenWithPolicy("*", side1, BracketPolicy.IfNotSimpleOrRoot);
				
		HashMap<Integer, Expression> values = null;		
		if(side != null)
		{
			values = new HashMap<Integer, Expression>();
			values.put(side1, side);
		}
		
		return builder.buildWithValues(values);
	}
	
	/**
	 * Builds a = √(P·(√2 − 1)/2), inverting P = 2(√2 + 1)a²; P ≈ 19.31 gives √(19.31·0.414/2) = √4
	 * = 2.
	 */
	public FormattedRow sideFromArea(Expression area)
	{
		PolygonProperty p = PolygonProperty.Side;
		
		ExpressionEditor builder = new ExpressionEditor(this.steps);		
		builder.addToken(operatorSymbol(p.ordinal()));			
		builder.addToken(" = ");			
		builder.addToken(ExpressionTags.sqrtTag);
		builder.addToken(ExpressionTags.fractionTag);
			builder.addTokenWithPolicy(ExpressionTags.counterTag, PolygonProperty.Area.ordinal(), BracketPolicy.IfNotSimpleOrRoot);									
				builder.addToken("*");
				builder.addToken("(");
				builder.addToken(ExpressionTags.sqrtTag);									
					builder.addToken("2");
				builder.addToken(ExpressionTags.sqrtEndTag);
				builder.addToken(" - ");
				builder.addToken("1");
				builder.addToken(")");
			builder.addToken(ExpressionTags.counterEndTag);		
			builder.addToken(ExpressionTags.denominatorTag);			
				builder.addToken("2");
			builder.addToken(ExpressionTags.denominatorEndTag);
		builder.addToken(ExpressionTags.fractionEndTag);
		builder.addToken(ExpressionTags.sqrtEndTag);
		
		HashMap<Integer, Expression> values = null;		
		if(area != null)
		{
			values = new HashMap<Integer, Expression>();
			values.put(PolygonProperty.Area.ordinal(), area);
		}
		
		return builder.buildWithValues(values);
	}
	
	/**
	 * Builds a = R·√(2 − √2); R = 1 gives √0.586 ≈ 0.765, and R ≈ 1.307 gives back a ≈ 1.
	 */
	public FormattedRow sideFromCircumradius(Expression circumradius)
	{
		int side = PolygonProperty.Side.ordinal();
		int circumradius1 = PolygonProperty.Circumradius.ordinal();
				
		ExpressionEditor builder = new ExpressionEditor(this.steps);		
		builder.addToken(operatorSymbol(side));			
		// As in circumradiusFromSide, the input slot is attached to the equals token, so R comes
		// first, followed by * and the nested roots.
		builder.addTokenWithPolicy(" = ", circumradius1, BracketPolicy.IfNotSimpleOrRoot);
			builder.addToken("*");
			builder.addToken(ExpressionTags.sqrtTag);
				builder.addToken("2");
				builder.addToken("-");
				builder.addToken(ExpressionTags.sqrtTag);									
					builder.addToken("2");
				builder.addToken(ExpressionTags.sqrtEndTag);
			builder.addToken(ExpressionTags.sqrtEndTag);
		
		HashMap<Integer, Expression> values = null;		
		if(circumradius != null)
		{
			values = new HashMap<Integer, Expression>();
			values.put(circumradius1, circumradius);
		}
		
		return builder.buildWithValues(values);
	}
	
	/**
	 * Builds a = d·√(2 − √2)/2, which is sideFromCircumradius with R = d/2; d = 2 gives a ≈ 0.765.
	 */
	public FormattedRow sideFromDiagonal(Expression diagonal)
	{
		int side = PolygonProperty.Side.ordinal();
		int diagonal1 = PolygonProperty.Diagonal.ordinal();
		
		ExpressionEditor builder = new ExpressionEditor(this.steps);		
		builder.addToken(operatorSymbol(side));			
		builder.addToken(" = ");			
		builder.addToken(ExpressionTags.fractionTag);
			builder.addTokenWithPolicy(ExpressionTags.counterTag, diagonal1, BracketPolicy.IfNotSimpleOrRoot);									
				builder.addToken("*");
				builder.addToken(ExpressionTags.sqrtTag);
					builder.addToken("2");
					builder.addToken("-");
					builder.addToken(ExpressionTags.sqrtTag);									
						builder.addToken("2");
					builder.addToken(ExpressionTags.sqrtEndTag);
				builder.addToken(ExpressionTags.sqrtEndTag);
			builder.addToken(ExpressionTags.counterEndTag);		
			builder.addToken(ExpressionTags.denominatorTag);			
				builder.addToken("2");
			builder.addToken(ExpressionTags.denominatorEndTag);
		builder.addToken(ExpressionTags.fractionEndTag);

		HashMap<Integer, Expression> values = null;		
		if(diagonal != null)
		{
			values = new HashMap<Integer, Expression>();
			values.put(diagonal1, diagonal);
		}
		
		return builder.buildWithValues(values);
	}
	
	/**
	 * Builds a = 2·r·(√2 − 1); r ≈ 1.207 gives 2·1.207·0.414 ≈ 1. The slot is attached at the
	 * first *, so r sits between the 2 and the bracketed factor.
	 */
	public FormattedRow sideFromInradius(Expression inradius)
	{
		int side = PolygonProperty.Side.ordinal();
		int inradius1 = PolygonProperty.Inradius.ordinal();
		
		ExpressionEditor builder = new ExpressionEditor(this.steps);		
		builder.addToken(operatorSymbol(side));			
		builder.addToken(" = ");			
		builder.addToken("2");
		builder.addTokenWithPolicy("*", inradius1, BracketPolicy.IfNotSimpleOrRoot);
		builder.addToken("*");
		builder.addToken("(");
		builder.addToken(ExpressionTags.sqrtTag);
		builder.addToken("2");
		builder.addToken(ExpressionTags.sqrtEndTag);
		builder.addToken("-");
		builder.addToken("1");
		builder.addToken(")");		
		
		HashMap<Integer, Expression> values = null;		
		if(inradius != null)
		{
			values = new HashMap<Integer, Expression>();
			values.put(inradius1, inradius);
		}
		
		return builder.buildWithValues(values);
	}
	
	/**
	 * Builds a = Obw/8, the inverse of perimeterFromSide; Obw = 12 gives 1.5. As in
	 * circumradiusFromDiagonal, the slot alone fills the numerator.
	 */
	public FormattedRow sideFromPerimeter(Expression perimeter)
	{
		int side = PolygonProperty.Side.ordinal();
		int perimeter1 = PolygonProperty.Perimeter.ordinal();
		
		ExpressionEditor builder = new ExpressionEditor(this.steps);		
		builder.addToken(operatorSymbol(side));			
		builder.addToken(" = ");			
		builder.addToken(ExpressionTags.fractionTag);
			builder.addTokenWithPolicy(ExpressionTags.counterTag, perimeter1, BracketPolicy.NotDisplay);									
			builder.addToken(ExpressionTags.counterEndTag);		
			builder.addToken(ExpressionTags.denominatorTag);			
				builder.addToken("8");
			builder.addToken(ExpressionTags.denominatorEndTag);
		builder.addToken(ExpressionTags.fractionEndTag);
		
		HashMap<Integer, Expression> values = null;		
		if(perimeter != null)
		{
			values = new HashMap<Integer, Expression>();
			values.put(perimeter1, perimeter);
		}
		
		return builder.buildWithValues(values);
	}
	
	/**
	 * Builds a = S·(√2 − 1), inverting spanFromSide's S = (√2 + 1)·a; S ≈ 2.414 gives a ≈ 1.
	 */
	public FormattedRow sideFromSpan(Expression span)
	{
		int side = PolygonProperty.Side.ordinal();
		int span1 = PolygonProperty.Span.ordinal();
				
		ExpressionEditor builder = new ExpressionEditor(this.steps);		
		builder.addToken(operatorSymbol(side));			
		builder.addTokenWithPolicy(" = ", span1, BracketPolicy.IfNotSimpleOrRoot);
			builder.addToken("*");
			builder.addToken("(");
			builder.addToken(ExpressionTags.sqrtTag);
				builder.addToken("2");
			builder.addToken(ExpressionTags.sqrtEndTag);
			
			builder.addToken(" - ");
			builder.addToken("1");
			builder.addToken(")");
	
		HashMap<Integer, Expression> values = null;		
		if(span != null)
		{
			values = new HashMap<Integer, Expression>();
			values.put(span1, span);
		}
		
		return builder.buildWithValues(values);
	}
	
	/**
	 * Builds d = 2·R; R = 3 gives 6, which matches circumradiusFromDiagonal.
	 */
	public FormattedRow diagonalFromCircumradius(Expression circumradius)
	{
		int circumradius1 = PolygonProperty.Circumradius.ordinal();
		
		ExpressionEditor builder = new ExpressionEditor(this.steps);		
		builder.addToken(operatorSymbol(PolygonProperty.Diagonal.ordinal()));			
		builder.addToken(" = ");	
		builder.addToken("2");
		builder.addTokenWithPolicy("*", circumradius1, BracketPolicy.IfNotSimpleOrRoot);
		
		HashMap<Integer, Expression> values = null;		
		if(circumradius != null)
		{
			values = new HashMap<Integer, Expression>();
			values.put(circumradius1, circumradius);
		}
		
		return builder.buildWithValues(values);
	}
	
	/**
	 * Builds d = 2·a·√((√2 + 2)/2), twice the circumradiusFromSide value; a = 1 gives ≈ 2.61.
	 */
	public FormattedRow diagonalFromSide(Expression side)
	{
		int side1 = PolygonProperty.Side.ordinal();
		
		ExpressionEditor builder = new ExpressionEditor(this.steps);		
		builder.addToken(operatorSymbol(PolygonProperty.Diagonal.ordinal()));			
		builder.addToken(" = ");
		builder.addToken("2");
		builder.addTokenWithPolicy("*", side1, BracketPolicy.IfNotSimpleOrRoot);
		builder.addToken("*");
			builder.addToken(ExpressionTags.sqrtTag);
			builder.addToken(ExpressionTags.fractionTag);
				builder.addToken(ExpressionTags.counterTag);							
					builder.addToken(ExpressionTags.sqrtTag);									
						builder.addToken("2");
					builder.addToken(ExpressionTags.sqrtEndTag);
					builder.addToken(" + ");
				
					builder.addToken("2");
				builder.addToken(ExpressionTags.counterEndTag);
				
				builder.addToken(ExpressionTags.denominatorTag);			
					builder.addToken("2");
				builder.addToken(ExpressionTags.denominatorEndTag);
			builder.addToken(ExpressionTags.fractionEndTag);
			builder.addToken(ExpressionTags.sqrtEndTag);
		
		HashMap<Integer, Expression> values = null;		
		if(side != null)
		{
			values = new HashMap<Integer, Expression>();
			values.put(side1, side);
		}
		
		return builder.buildWithValues(values);
	}
	
	/**
	 * Builds S = (√2 + 1)·a, with the bracketed constant before the slot, which is attached at the
	 * trailing *; a = 1 gives ≈ 2.41.
	 */
	public FormattedRow spanFromSide(Expression side)
	{
		int side1 = PolygonProperty.Side.ordinal();
				
		ExpressionEditor builder = new ExpressionEditor(this.steps);		
		builder.addToken(operatorSymbol(PolygonProperty.Span.ordinal()));			
		builder.addToken(" = ");
			builder.addToken("(");
			builder.addToken(ExpressionTags.sqrtTag);
				builder.addToken("2");
			builder.addToken(ExpressionTags.sqrtEndTag);
			builder.addToken(" + ");
			builder.addToken("1");
			builder.addToken(")");
		builder.addTokenWithPolicy("*", side1, BracketPolicy.IfNotSimpleOrRoot);
				
		HashMap<Integer, Expression> values = null;		
		if(side != null)
		{
			values = new HashMap<Integer, Expression>();
			values.put(side1, side);
		}
		
		return builder.buildWithValues(values);
	}
	
	/**
	 * Builds S = 2·r, the inverse of inradiusFromSpan; r = 2.5 gives 5.
	 */
	public FormattedRow spanFromInradius(Expression inradius)
	{
		int inradius1 = PolygonProperty.Inradius.ordinal();
				
		ExpressionEditor builder = new ExpressionEditor(this.steps);		
		builder.addToken(operatorSymbol(PolygonProperty.Span.ordinal()));			
		builder.addToken(" = ");
			builder.addToken("2");
		builder.addTokenWithPolicy("*", inradius1, BracketPolicy.IfNotSimpleOrRoot);
				
		HashMap<Integer, Expression> values = null;		
		if(inradius != null)
		{
			values = new HashMap<Integer, Expression>();
			values.put(inradius1, inradius);
		}
		
		return builder.buildWithValues(values);
	}

	/**
	 * Each no-argument overload passes a null Expression on, so the called method leaves values
	 * null and hands null to buildWithValues.
	 */
	public FormattedRow areaFromCircumradius() { return this.areaFromCircumradius((Expression)null); }
	public FormattedRow areaFromInradius() { return this.areaFromInradius((Expression)null); }
	public FormattedRow areaFromSide() { return this.areaFromSide((Expression)null); }
	public FormattedRow circumradiusFromArea() { return this.circumradiusFromArea((Expression)null); }
	public FormattedRow circumradiusFromDiagonal() { return this.circumradiusFromDiagonal((Expression)null); }
	public FormattedRow circumradiusFromSide() { return this.circumradiusFromSide((Expression)null); }
	public FormattedRow diagonalFromCircumradius() { return this.diagonalFromCircumradius((Expression)null); }
	public FormattedRow diagonalFromSide() { return this.diagonalFromSide((Expression)null); }
	public FormattedRow inradiusFromArea() { return this.inradiusFromArea((Expression)null); }
	public FormattedRow inradiusFromSide() { return this.inradiusFromSide((Expression)null); }
	public FormattedRow inradiusFromSpan() { return this.inradiusFromSpan((Expression)null); }
	public FormattedRow perimeterFromSide() { return this.perimeterFromSide((Expression)null); }
	public FormattedRow sideFromArea() { return this.sideFromArea((Expression)null); }
	public FormattedRow sideFromCircumradius() { return this.sideFromCircumradius((Expression)null); }
	public FormattedRow sideFromDiagonal() { return this.sideFromDiagonal((Expression)null); }
	public FormattedRow sideFromInradius() { return this.sideFromInradius((Expression)null); }	
	public FormattedRow sideFromPerimeter() { return this.sideFromPerimeter((Expression)null); }
	public FormattedRow sideFromSpan() { return this.sideFromSpan((Expression)null); }
	public FormattedRow spanFromInradius() { return this.spanFromInradius((Expression)null); }
	public FormattedRow spanFromSide() { return this.spanFromSide((Expression)null); }
}
