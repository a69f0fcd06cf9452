/*
 * Keeps solution steps as Cell objects keyed by integer id, so stepIds lists them in the order ids
 * were first stored. A writer either creates the cell on first use and fills in its texts, format,
 * kind, lock state or referenced ids, or stores a clone of a supplied cell. Readers that return a
 * Cell give null for an unknown id. Readers that return texts or a status dereference the cell and
 * throw for an unknown id. The one-line methods at the end only forward to these writers and
 * readers.
 */
package app.core;

import java.util.LinkedHashMap;
import java.util.Set;

public class SolutionSteps {

	/**
	 * Insertion-ordered. Replacing the cell under an existing id keeps that id's original
	 * position.
	 */
	private LinkedHashMap<Integer,Cell> steps;

	public SolutionSteps() {
		steps = new LinkedHashMap<Integer,Cell>();
	}

	/**
	 * On an existing cell the format is left unchanged, but its kind resets to Undefined and its
	 * lock state to false, via setLinesWithFormat and setLinesFull.
	 */
	public void setLines(int id, String[] lines) {
		setLinesWithFormat(id, lines, null);		
	}

	public Cell getStep(int id) {
		return steps.get(id);		
	}

	/**
	 * Returns the formatted texts, whereas getHints returns the raw texts the setters store.
	 */
	public String[] getLines(int id) {
		return steps.get(id).getFormattedTexts();
	}
	
	public String[] getHints(int id) {
		return steps.get(id).getRawTexts();
	}

	public MeasureKind getStatus(int i) {
		return steps.get(i).getKindValue();
	}

	public void setLinesWithFormat(int id, String[] lines,ColorPalette format) {
		setLinesWithKind(id, lines,format,MeasureKind.Undefined);		
	}

	public void setLinesWithKind(int id, String[] lines,ColorPalette format,MeasureKind kind) {
		setLinesFull(id, lines,format,kind,false);		
	}

	/**
	 * Sets level on the result of source.clone(), then passes it to putStep, which clones it again
	 * before storing.
	 */
	public void putCopy(int level, Cell source) {
		Cell step = source.clone();
		step.setLevel(level);
        putStep(level, step);
	}

	public void setLinesWithIds(int id, String[] lines, int... indices) {
		setLinesWithFlag(id, lines, false, indices);
	}

	/**
	 * Creates a cell for an unknown id, then stores the raw lines and the referenced ids. With
	 * clear true the cell's current format is set again. With clear false the format becomes
	 * ColorPalette.Tranparent.
	 */
	public void setLinesWithFlag(int id, String[] lines, boolean clear, int... indices) {
		Cell model = steps.get(id);
    	if(model  == null) {
    		model = new Cell(id);
    		steps.put(id, model);
    	}
		if(model!=null) {		
			model.setRawTexts(lines);
			model.setReferencedIds(indices);
	    	if (clear)	    		
	    		model.setFormat(model.getFormat());
	    	else
	    		model.setFormat(ColorPalette.Tranparent);
		}
	}
	
	

	/**
	 * Unlike the setters, does nothing for an unknown id. The current format is set again after
	 * the texts change.
	 */
	public void updateLines(int id, String[] lines) {
		Cell model = steps.get(id);
		if(model!=null) {
	    	model.setRawTexts(lines);
	    	model.setFormat(model.getFormat());
		}
	}

	/**
	 * Stores step.clone() rather than step itself, replacing any cell under level.
	 */
	public void putStep(int level, Cell step) {
		Cell stepItem = step.clone();
        steps.put(level, stepItem);
	}

	public boolean hasStep(int index) {
		return steps.containsKey(index);
	}

	/**
	 * Returns the map's live key view. It reflects later insertions, and removing from it removes
	 * steps.
	 */
	public Set<Integer> stepIds() {
		return steps.keySet();
	}

	/**
	 * A null format keeps the cell's current one. Kind and lock state are overwritten on every
	 * call, so the shorter overloads reset them too.
	 */
	public void setLinesFull(int id, String[] lines,
			ColorPalette format, MeasureKind kind, boolean isFilled) {
		Cell model = steps.get(id);
    	if(model  == null) {
    		model = new Cell(id);
    		steps.put(id, model);
    	}
		if(model!=null) {	
			model.setRawTexts(lines);
			model.setFormat(format== null ? model.getFormat() : format);
			model.setKind(kind);
			model.setLocked(isFilled);
		}
	}

	// The same registrations under the names their callers use.
	public void addStep(int id, String[] lines, ColorPalette format) { setLinesWithFormat(id, lines, format); }
	/**
	 * Forward with a format only, so kind becomes Undefined and lock state false.
	 */
	public void addSymbol(int id, String[] lines, ColorPalette format) { setLinesWithFormat(id, lines, format); }
	public void addParameter(int id, String[] lines, ColorPalette format) { setLinesWithFormat(id, lines, format); }
	/**
	 * Forward with a kind; lock state is reset to false.
	 */
	public void addStep(int id, String[] lines, ColorPalette format, MeasureKind kind) { setLinesWithKind(id, lines, format, kind); }
	public void addVariable(int id, String[] lines, ColorPalette format, MeasureKind kind) { setLinesWithKind(id, lines, format, kind); }
	public void add(int id, String[] lines, ColorPalette format, MeasureKind kind) { setLinesWithKind(id, lines, format, kind); }
	public void setStepDetail(int id, String[] lines, ColorPalette format, MeasureKind kind) { setLinesWithKind(id, lines, format, kind); }
	public void addField(int id, String[] lines, ColorPalette format, MeasureKind kind) { setLinesWithKind(id, lines, format, kind); }
	public void addInput(int id, String[] lines, ColorPalette format, MeasureKind kind) { setLinesWithKind(id, lines, format, kind); }
	public void addQuantity(int id, String[] lines, ColorPalette format, MeasureKind kind) { setLinesWithKind(id, lines, format, kind); }
	public void addRow(int id, String[] lines, ColorPalette format, MeasureKind kind) { setLinesWithKind(id, lines, format, kind); }
	public void addDefinition(int id, String[] lines, ColorPalette format, MeasureKind kind) { setLinesWithKind(id, lines, format, kind); }
	public void addProperty(int id, String[] lines, ColorPalette format, MeasureKind kind) { setLinesWithKind(id, lines, format, kind); }
	public void addSymbol(int id, String[] lines, ColorPalette format, MeasureKind kind) { setLinesWithKind(id, lines, format, kind); }
	/**
	 * Forward every argument to setLinesFull.
	 */
	public void addStep(int id, String[] lines, ColorPalette format, MeasureKind kind, boolean isFilled) { setLinesFull(id, lines, format, kind, isFilled); }
	public void add(int id, String[] lines, ColorPalette format, MeasureKind kind, boolean isFilled) { setLinesFull(id, lines, format, kind, isFilled); }
	public void setStepDetail(int id, String[] lines, ColorPalette format, MeasureKind kind, boolean isFilled) { setLinesFull(id, lines, format, kind, isFilled); }
	public void addOptionalField(int id, String[] lines, ColorPalette format, MeasureKind kind, boolean isFilled) { setLinesFull(id, lines, format, kind, isFilled); }
	public void addInput(int id, String[] lines, ColorPalette format, MeasureKind kind, boolean isFilled) { setLinesFull(id, lines, format, kind, isFilled); }
	public void addStepWithFlag(int id, String[] lines, ColorPalette format, MeasureKind kind, boolean isFilled) { setLinesFull(id, lines, format, kind, isFilled); }
	public void addRow(int id, String[] lines, ColorPalette format, MeasureKind kind, boolean isFilled) { setLinesFull(id, lines, format, kind, isFilled); }
	/**
	 * Go through setLinesWithIds, which passes clear as false and so sets the format to
	 * ColorPalette.Tranparent.
	 */
	public void put(int id, String[] lines, int... indices) { setLinesWithIds(id, lines, indices); }
	public void addFormula(int id, String[] lines, int... indices) { setLinesWithIds(id, lines, indices); }
	/**
	 * Each of these stores a copy with its level set, through putCopy.
	 */
	public void setStep(int level, Cell step) { putCopy(level, step); }
	public void setLabel(int level, Cell source) { putCopy(level, source); }
	public void setSymbol(int level, Cell source) { putCopy(level, source); }
	public void setValue(int level, Cell source) { putCopy(level, source); }
	public void put(int level, Cell source) { putCopy(level, source); }
	public void link(int level, Cell source) { putCopy(level, source); }
	public void set(int level, Cell source) { putCopy(level, source); }
	/**
	 * Return null for an unknown id.
	 */
	public Cell get(int id) { return getStep(id); }
	public Cell getCell(int id) { return getStep(id); }
	public Cell getLabel(int id) { return getStep(id); }
	public Cell getSymbol(int id) { return getStep(id); }
	/**
	 * Throw for an unknown id, as getHints and getLines do.
	 */
	public String[] getTexts(int id) { return getHints(id); }
	public String[] labelFor(int id) { return getLines(id); }

}
