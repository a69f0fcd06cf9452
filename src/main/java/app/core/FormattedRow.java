/*
 * Mutable holder for one formatted row: its display parts, a single index that stays -1 until set,
 * a list of indices kept free of repeats by addIndex, a hint and a name.
 */
package app.core;

import java.util.ArrayList;

public class FormattedRow {
	private String[] parts;
	private int index= -1;
	private ArrayList<Integer> indices;
	private String hint;
	private String name;
	
	public FormattedRow() {
		indices=new ArrayList<Integer>();
	}

	public void setParts(String[] parts) {
		this.parts = parts;
		
	}

	public void setIndex(int index) {
		this.index =index;		
	}

	public String[] getParts() {		
		return parts; 
	}

	public String[] toStrings() { return getParts(); }

	public int getIndex() {		
		return this.index;
	}

	public ArrayList<Integer> getIndices() {
		return indices;
	}

	public void setIndices(ArrayList<Integer> indices) {
		this.indices = indices;		
	}

	public String getHint() {
		return hint;
	}

	/**
	 * Skips an index already in the list. setIndices replaces the whole list, and getIndices hands
	 * out that same list object.
	 */
	public void addIndex(int index) {
		if(!indices.contains(index))
			indices.add(index);		
	}

	public void setHint(String hint2) {
		this.hint = hint2;		
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;		
	}
	

}
