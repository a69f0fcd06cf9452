/*
 * Builds the token arrays that show a solution step as text. Each array joins a step's stored
 * lines, a relation symbol and an expression's tokens, and can end with an evaluated decimal tail.
 * Many public methods are thin entry points that fill in defaults and pass the work to
 * formatLinesFull, formatWithComments or formatLinesComment. Each of those three collects tokens
 * in an ArrayList and returns them as an array. Step lines are read from the steps field.
 * formatEquals and formatSubtraction leave the building to ExpressionEditor and return a
 * FormattedRow instead.
 */
package app.core;

import android.annotation.SuppressLint;

import app.core.expr.Expression;
import app.core.expr.ExpressionEditor;
import app.core.expr.ExpressionTags;
import app.core.expr.MathUtils;
import app.core.expr.RealSet;
import app.core.expr.TokenSpan;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;

public class ExpressionFormatter {
	
	protected LinkedHashMap<Integer,String> labels;
	/**
	 * Source of step lines for every method that takes a step index. getCell is the only method
	 * here that checks it for null.
	 */
	protected SolutionSteps steps;
	
	
	/**
	 * Each symbol has a space on both sides, so it can sit directly between tokens. A relation
	 * with no case returns an empty string.
	 */
	public static String operatorSymbol(Relation relation) {
		switch (relation) {
			case Equal:
				return " = ";							
			case LessThan:
				return " < ";
			case LessThanOrEqual:
				return " \u2264 ";
			case GreaterThan:				
				return " > ";
			case GreaterThanOrEqual:
				return " \u2265 ";				
			case NotEqual:
				return " \u2260 ";				
			case ApproximatelyEqual:
				return " \u2248 ";			
			case PlusMinus:
				return " \u00b1 ";				
			default:
				return "";				
		}
	}
	
	/**
	 * Reads the cell for step through getCell. ExpressionEditor then appends an equals token
	 * ranged to step newStep and builds the row with no substituted values.
	 */
	public FormattedRow formatEquals(int step,int newStep) {		
		ExpressionEditor editor = new ExpressionEditor(steps);
		editor.loadParsed(getCell(step));
		editor.addTokenRanged(" = ",newStep);
		return editor.buildWithValues(null);		
	}
	
	
	public SolutionSteps getSteps() {
		return steps;
	}

	/**
	 * The symbol of a step as display tokens, in the step's colour, as value slots show it.
	 */
	public String[] getLabel(int index) {
		// SolutionSteps.getLines dereferences the map result, so an index with no stored step
		// throws NullPointerException here.
		return steps.getLines(index);
	}
	public String[] label(int index) { return getLabel(index); }
	public String[] symbolOf(int index) { return getLabel(index); }
	public String[] getSymbol(int index) { return getLabel(index); }
	public String[] labelFor(int index) { return getLabel(index); }
	/**
	 * Overloads the static operatorSymbol by parameter type only. It returns the step's lines, not
	 * a relation symbol.
	 */
	public String[] operatorSymbol(int index) { return getLabel(index); }
	
	/**
	 * Returns null both when steps is unset and when no cell is stored under index.
	 */
	public Cell getCell(int index) {
		return steps == null ? null : steps.getStep(index);	
	}

	/**
	 * Default path: no label, evaluated tail on, relation Equal, and the step lines placed before
	 * the expression tokens.
	 */
	public String[] formatStep(int level, Expression currentRow) {
		return formatStepLabel(level, currentRow,null);
	}
	public String[] resultFormula(int level, Expression currentRow) { return formatStep(level, currentRow); }
	
	public String[] formatLines(String[] items, Expression currentRow) {
		return formatLinesFlag(items, currentRow,null,true);
	}

	public String[] formatCell(Cell step, Expression currentRow) {
		return formatLinesFlag(step.getFormattedTexts(), currentRow,null,true);
	}

	public String[] formatStepLabel(int level, Expression currentRow,String label) {
		return formatStepFlag(level, currentRow,label,true);
	}
	
	public String[] formatStepRelation(int level, Expression currentRow,String label,Relation relation) {
		return formatStepFlagRelation(level, currentRow,label,true, relation);
	}

	public String[] formatStepFlag(int level, Expression currentRow,String label,boolean appendApproximation) {
		return formatLinesFlagRelation(steps.getLines(level), currentRow, label, appendApproximation,Relation.Equal);
	}
	
	public String[] formatStepFlagRelation(int level, Expression currentRow,String label,boolean appendApproximation,Relation relation) {
		return formatLinesFlagRelation(steps.getLines(level), currentRow, label, appendApproximation,relation);
	}
	
	
	public String[] formatLinesFlag(String[] items, Expression currentRow,String label,boolean appendApproximation) {
		return formatLinesFlagRelation(items, currentRow,label,appendApproximation,Relation.Equal);
	}
	
	/**
	 * Passes append as false, so items and label always go in front of the expression.
	 */
	public String[] formatLinesFlagRelation(String[] items, Expression currentRow,String label,boolean appendApproximation,Relation relation) {
		return formatLinesFull(items, currentRow, label, appendApproximation, relation,false);
	}
	
	/**
	 * Starts from the expression's tokens. With append false the order becomes label, items,
	 * relation symbol, expression tokens. With append true it becomes expression tokens, relation
	 * symbol, label, items. The symbol gets one more space on each side beyond its own padding.
	 * Example: items {"A"}, null label, tokens {"3","+","4"} and Equal give {"A","  =
	 * ","3","+","4"}, and then the decimal tail is considered.
	 */
	public String[] formatLinesFull(String[] items, Expression currentRow,String label,boolean appendApproximation,Relation relation,boolean append) {	
		
		ArrayList<String> result = new ArrayList<String>();
		ArrayList<String> expressionTokens = currentRow.getTokens();
		
		result.ensureCapacity(expressionTokens.size());
		result.addAll(expressionTokens);
		
		
		if(append) {
			result.add(" "+operatorSymbol(relation)+" ");
			if(label!=null && label.length()>0) {
				result.add(label);
			}
			for(int i=0;i<=(items.length -1);i++) {
				result.add(items[i]);
			}
		}
		else {
			result.add(0," "+operatorSymbol(relation)+" ");
			// Inserting at index 0 while walking backwards keeps the items in their original
			// order.
			for(int i = (items.length-1);i>=0;i--) {
				result.add(0, items[i]);
			}
			// The label is inserted last, so it ends up first.
			if(label!=null && label.length()>0) {
				result.add(0,label);
			}
		}
		
	
		// Only an expression not already shown approximately, whose value is not an overflow, gets an
		// evaluated tail.
		if(appendApproximation && !currentRow.isApproximate()) {
			double value = currentRow.getValue();
			if (!MathUtils.isOverflow(value)) {
				
			
				// Reads the tokens with the approximate flag set, then clears the flag. The flag is
				// always left false afterwards, whatever it was on entry.
				currentRow.setApproximate(true);
				ArrayList<String> decimalTokens = currentRow.getTokens();
				currentRow.setApproximate(false);			
				// A tail is added only in four cases. There are more than two tokens. Or there is
				// a single token whose text differs from the first decimal token. Or there is a
				// minus sign and one token, and the decimal is neither that token with the sign
				// attached nor identical token by token. Or there are two tokens and one of them
				// is pi. So {"7"} with decimal {"7"} gets no tail, while {"1","/","2"} always
				// qualifies here.
				if (expressionTokens.size() > 2 || 
						(expressionTokens.size() == 1 && !expressionTokens.get(0).equals(decimalTokens.get(0))) 
						|| (expressionTokens.size() == 2 && expressionTokens.get(0).trim().equals("-") && 
								!decimalTokens.get(0).equals("-" + expressionTokens.get(1)) && !sameTokens(expressionTokens, decimalTokens))
						|| (expressionTokens.size() == 2 && 
						(expressionTokens.get(0).trim().equals(ExpressionTags.pi) || expressionTokens.get(1).trim().equals(ExpressionTags.pi)))) {
					// Chooses the joining symbol. Equals is used when the decimal is one number
					// matching value and the relation is Equal. A decimal written as minus and a
					// number that matches gets equals under Equal and ≈ otherwise. Every other
					// case gets ≈, including a matching single number under a relation other than
					// Equal. Matching is decided by MathUtils.isApproxEqual.
					if (decimalTokens.size() == 1 && MathUtils.isApproxEqual(MathUtils.parseNumber(decimalTokens.get(0)), value) && relation == Relation.Equal) {
						result.add(operatorSymbol(Relation.Equal));
					} else if (decimalTokens.size() == 2 && decimalTokens.get(0).trim().equals("-") 
							&& 	MathUtils.isApproxEqual(MathUtils.parseNumber(decimalTokens.get(1)) * -1.0, value)) {
						result.add(relation == Relation.Equal ? operatorSymbol(Relation.Equal) : operatorSymbol(Relation.ApproximatelyEqual));					
					}	else {
						result.add(operatorSymbol(Relation.ApproximatelyEqual));					
					}
	
					result.ensureCapacity(result.size() + decimalTokens.size());
					result.addAll(decimalTokens);
				
				}
			}
		}
		
		
		
		String[] resultArray = new String[result.size()];
		result.toArray(resultArray);
		return resultArray;
	}
	
	
	/**
	 * True when both lists have the same size and equal tokens at every position. The local equal
	 * records a mismatch, and the loop stops at the first one. Two empty lists count as the same.
	 */
	private boolean sameTokens(ArrayList<String> tokens,ArrayList<String> otherTokens) {
		boolean equal=false;
		if(tokens.size() != otherTokens.size()) 
			return false; 
		
		for(int i=0;i<tokens.size() && !equal;i++) {
			equal = !tokens.get(i).equals(otherTokens.get(i));			
		}
		return !equal;
	}

	/**
	 * Produces step rowIndex's lines, an equals symbol, then step cellIndex's lines, with no
	 * comment part.
	 */
	public String[] formatRowIndex(int rowIndex, int cellIndex) {
		return formatLinesIndex(steps.getLines(rowIndex),cellIndex);
	}
	
	public String[] formatRowLines(int rowIndex, String[] cells) {
		return formatPair(steps.getLines(rowIndex),cells);
	}	

	public String[] formatLinesIndex(String[] rowLines, int cellIndex) {
		return formatPair(rowLines,steps.getLines(cellIndex));
	}
	
	public String[] formatPair(String[] rowLines, String[] cells) {
		return formatWithHints(rowLines, cells, null);
	}

	public String[] formatCellIndex(Cell step, int cellIndex) {
		return formatLinesIndex(step.getFormattedTexts(), cellIndex);
	}

	public String[] formatCellPair(Cell step, Cell cellStep) {
		return formatPair(step.getFormattedTexts(),cellStep.getFormattedTexts());
	}

	/**
	 * Supplies a single colon as the formatting placed between the comment marker and the hints.
	 */
	public String[] formatWithHints(String[] left, String[] right, String[] hints) {
		return formatWithComments(left, right, hints,new String[]{":"});
	}
	
	/**
	 * Builds left, an equals symbol, right and, only when hints is non-null, a space, "//", the
	 * formatting tokens and the hints. Each block is inserted at the front in reverse, so it keeps
	 * its own order. formatting must be non-null whenever hints is. Example through
	 * formatWithHints: left {"x"}, right {"5"}, hints {"given"} give {"x"," = ","5","
	 * ","//",":","given"}.
	 */
	public String[] formatWithComments(String[] left, String[] right, String[] hints,String[] formatting) {
		ArrayList<String> rightItems = new ArrayList<String>();
		
		
		int index;
		if(hints!=null) {
			for(index = hints.length - 1; index>=0;index--) {
				rightItems.add(0,hints[index]);
			}			
			for(index = formatting.length - 1; index>=0;index--) {
				rightItems.add(0,formatting[index]);
			}			
			rightItems.add(0,"//");		
			rightItems.add(0," ");		
		}
		for(index = right.length - 1; index>=0;index--) {
			rightItems.add(0,right[index]);
		}
		rightItems.add(0,operatorSymbol(Relation.Equal));
		for(index=left.length-1;index>=0;index--) {
			rightItems.add(0,left[index]);
		}
		String[] resultArray = new String[rightItems.size()];
		rightItems.toArray(resultArray);
		return resultArray;
	}

	/**
	 * The right side is the single text token.
	 */
	public String[] formatRowText(int rowIndex, String text, Relation relation) {
		return formatLinesRelation(steps.getLines(rowIndex),new String[] {text},relation);
	}
	
	public String[] formatRowExpression(int rowIndex, Expression expression, Relation relation) {
		return formatLinesRelation(steps.getLines(rowIndex),expression.toStrings(),relation);
	}

	public String[] formatRelation(String[] leftSide, String[] history,Relation relation) {
		return formatLinesRelation(leftSide, history, relation);
	}

	/**
	 * Passes null hints and formatting, so the result is just the left side, the relation symbol
	 * and the history.
	 */
	public String[] formatLinesRelation(String[] leftSide, String[] history,Relation relation) {
		return formatLinesComment(leftSide, history, relation, null, null);
	}
	
	/**
	 * Same layout as formatWithComments, except the given relation's symbol replaces the fixed
	 * equals.
	 */
	public String[] formatLinesComment(String[] leftSide, String[] history,Relation relation,String[] hints,String[] formatting) {
		ArrayList<String> rightItems = new ArrayList<String>();
		
		int index;
		if(hints!=null) {
			for(index = hints.length - 1; index>=0;index--) {
				rightItems.add(0,hints[index]);
			}			
			for(index = formatting.length - 1; index>=0;index--) {
				rightItems.add(0,formatting[index]);
			}			
			rightItems.add(0,"//");		
			rightItems.add(0," ");		
		}
		
		for(index = history.length - 1; index>=0;index--) {
			rightItems.add(0,history[index]);
		}
		rightItems.add(0,operatorSymbol(relation));
		for(index=leftSide.length-1;index>=0;index--) {
			rightItems.add(0,leftSide[index]);
		}
		String[] resultArray = new String[rightItems.size()];
		rightItems.toArray(resultArray);
		return resultArray;
	}
	
	/**
	 * Lays out the row's lines, then an equals token tied to step currentIndex, then a minus token
	 * tied to step substituteIndex, each with its own bracket policy. A value map is built only
	 * when at least one value is given, keyed by those two indices. With both values null the
	 * editor builds with null.
	 */
	@SuppressLint("UseSparseArrays")
	public FormattedRow formatSubtraction(int rowIndex, int currentIndex, Expression defaultValue, int substituteIndex, Expression substituteValue) {
		ExpressionEditor editor = new ExpressionEditor(steps);
		editor.addTokens(steps.getLines(rowIndex));
		editor.addTokenWithPolicy(" = ",currentIndex,TokenSpan.BracketPolicy.NotDisplay);
		editor.addTokenWithPolicy(" - ",substituteIndex,TokenSpan.BracketPolicy.IfNotSimpleOrRoot);
		HashMap<Integer, Expression> expressionValues = null;
		if (defaultValue != null || substituteValue!=null) {
			expressionValues = new HashMap<Integer, Expression>();
			if(defaultValue!=null) {
				expressionValues.put(currentIndex, defaultValue);
			}
			if(substituteValue != null) {
				expressionValues.put(substituteIndex, substituteValue);
			}
		}
		return editor.buildWithValues(expressionValues);
	}

	/**
	 * Concatenates the arrays with the RealSet.union token between them, padded by four spaces. A
	 * separator follows every array and the last one is dropped afterwards. No arrays give an
	 * empty result. An empty array still adds its separator, so two empty arrays give a single
	 * union token.
	 */
	public String[] joinBlocks(String[]... arrays) {
		ArrayList<String> result = new ArrayList<String>();
		for(String[] part: arrays) {
			for (int i = 0;i<part.length;i++) {
				result.add(part[i]);
			}
			result.add("    "+RealSet.union+"    ");
		}
		if (result.size() > 0) {
			result.remove(result.size() - 1);
		}
		String[] list = new String[result.size()];
		result.toArray(list);
		return list;
	}
	
	/**
	 * A null prefix is left out. Otherwise the prefix becomes the first element, ahead of the
	 * copied items.
	 */
	public String[] prefixLines(String prefix,String[] result) {
		ArrayList<String> items = new ArrayList<String>();
		if(prefix!=null) {
			items.add(prefix);
		}
		for(int i=0;i<=(result.length -1);i++) {
			items.add(result[i]);
		}
		String[] newArray = new String[items.size()];
		items.toArray(newArray);
		return newArray;
	}

	public String[] formatConditions(String label,String conjunction, Relation relation, Expression commonExpression,ArrayList<Expression> expressions) {
		return joinRows(label, conjunction, relation, commonExpression, expressions);
	}

	/**
	 * Emits the optional label, then for each expression the common expression, the relation
	 * symbol and that expression. Consecutive expressions are separated by the conjunction padded
	 * with two spaces. The trailing conjunction is removed at the end.
	 */
	public String[] joinRows(String label,String conjunction, Relation relation, Expression commonExpression,ArrayList<Expression> expressions) {
		ArrayList<String> result = new ArrayList<String>();
		
		if(label!=null) {
			result.add(label);
		}
		for(Expression expression: expressions) {
			String[] expressionArray =formatLinesRelation(commonExpression.toStrings(),expression.toStrings(), relation);
			for(int i=0;i<=(expressionArray.length -1);i++) {
				result.add(expressionArray[i]);
			}
			result.add("  "+conjunction+"  ");									
		}
		if (result.size() > 0) {
			result.remove(result.size() - 1);
		}
		String[] resultArray = new String[result.size()];
		result.toArray(resultArray);
		return resultArray;
	}

	
}
