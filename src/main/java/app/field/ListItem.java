/*
 * Read-mostly contract for one row in a list: level, text fields, color, children, state flags,
 * payload and icon, with setHidden as its only mutator.
 */
package app.field;

import android.text.SpannableStringBuilder;

import app.core.DataSource;
import app.core.TextStyle;

import java.util.List;

public interface ListItem {
	int getLevel();
	void setHidden(boolean hide);
	boolean isSelectable();
	ItemKind getItemKind();
	String getHint();
	String getTitle();
	String getSubtitle();
	int getColorIndex();
	String getDescription();
	/**
	 * Returns a boxed Integer, so an implementation may report no order as null.
	 */
	Integer getOrder();
	SpannableStringBuilder getStyledText();
	List<Choice> getChildren();
	boolean isExpandable();
	StatusPair getStatus();
	boolean isVisible();
	boolean isLocked();
	DataSource getEntryKind();
	String[] getTags();
	boolean isMarked();
	boolean isHighlighted();
	boolean isSticky();
	boolean isDraggable();
	Object getPayload();
	TextStyle getViewType();
	RowState getState();
	String getAltText();
	int getIconId();
}
