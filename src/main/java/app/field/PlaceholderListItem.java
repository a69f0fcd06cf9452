/*
 * Fixed header row that carries only a title, a color and a row state; every other ListItem query
 * returns a constant such as null, false, 0, -1 or an empty tag array. It reports itself as
 * neither selectable nor visible and ignores setHidden, so callers always read the same values
 * from it.
 */
package app.field;

import android.text.SpannableStringBuilder;

import app.core.ColorPalette;
import app.core.DataSource;
import app.core.TextStyle;

import java.util.List;

public class PlaceholderListItem implements ListItem {
	private String title;
	RowState state;
	/**
	 * Defaults to Blue; only the ColorPalette constructor replaces it, so the RowState constructor
	 * keeps Blue.
	 */
	ColorPalette color = ColorPalette.Blue;
	
	public PlaceholderListItem(String value, RowState rowState) {
		title = value;
		state = rowState;
	}
	
	@Override
	public ItemKind getItemKind() {
		return ItemKind.Header;
	}

	@Override
	public boolean isSelectable() {
		return false;
	}

	@Override
	public String getTitle() {
		return title;
	}

	@Override
	public int getColorIndex() {
		// Converts the palette value through getColor, so the number comes from ColorPalette and
		// not from this class.
		return color.getColor();
	}

	@Override
	public int getLevel() {
		return 0;
	}

	@Override
	public void setHidden(boolean hide) {
	}

	@Override
	public String getSubtitle() {
		return null;
	}

	@Override
	public TextStyle getViewType() {
		return TextStyle.Normal;
	}

	@Override
	public String getDescription() {
		return null;
	}

	@Override
	public Integer getOrder() {
		return null;
	}

	@Override
	public SpannableStringBuilder getStyledText() {
		return null;
	}

	@Override
	public boolean isExpandable() {
		return false;
	}

	@Override
	public StatusPair getStatus() {
		return null;
	}

	@Override
	public boolean isLocked() {
		return false;
	}

	@Override
	public DataSource getEntryKind() {
		return null;
	}

	@Override
	public String[] getTags() {
		// Returns a fresh empty array rather than null, so callers can loop over tags without a
		// null check.
		return new String[0];
	}

	@Override
	public boolean isMarked() {
		return false;
	}

	@Override
	public boolean isVisible() {
		return false;
	}
	
	@Override
	public boolean isHighlighted() {
		return false;
	}

	@Override
	public List<Choice> getChildren() {
		return null;
	}

	@Override
	public String getHint() {
		return null;
	}

	public PlaceholderListItem(String value, ColorPalette c) {
		title = value;
		color = c;
		// This form always starts in the OK state.
		state = RowState.OK;
	}

	@Override
	public int getIconId() {
		return -1;
	}

	@Override
	public boolean isSticky() {
		return false;
	}

	@Override
	public boolean isDraggable() {
		return false;
	}

	@Override
	public Object getPayload() {
		return null;
	}

	@Override
	public RowState getState() {
		return state;
	}

	@Override
	public String getAltText() {
		return null;
	}
}
