/*
 * Describes which pages a selection admits, through an id, an allow list and an exclude list, plus
 * a label that stays null until setLabel and is returned as both label and pattern.
 */
package app.model;

import app.core.DataSource;

import java.util.ArrayList;

public class PageSelection implements DataSource {
	private String label;
    Integer id;
    ArrayList<Integer> allowed;
    ArrayList<Integer> excluded;
    
    public PageSelection(Integer id, ArrayList<Integer> allowed, ArrayList<Integer>excluded) {
        this.id = id;
        this.allowed = allowed;
        this.excluded = excluded;
    }

	/**
	 * Exclusion wins and a null list counts as empty: with allowed [1, 2] and excluded [2], page 1
	 * passes, page 2 fails, and every page fails when allowed is null.
	 */
	public boolean isAllowed(int pageId) {
		if (excluded != null && excluded.contains(pageId)) {
			return false;
		}
		if (allowed != null && allowed.contains(pageId)) {
			return true;
		}
		return false;
	}
	
    public Integer getId() {
        return id;
    }
	
    @Override
	public String getLabel() {
		return label;
	}
    
    /**
     * The label is the whole description of a selection.
     */
    @Override
    public String getPattern() {
		return label;
	}

    public void setLabel(String label) {
		this.label = label;
	}
}
