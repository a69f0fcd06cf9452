/*
 * Plain holder for one text's line limit, color, size, typeface style and visibility, which
 * TileView copies into a Paint each time it draws.
 */
package app.widget;

public class TextStyle {

	/**
	 * TileView treats an odd value as centered, so the default 1 centers the text.
	 */
	private int maxLines = 1;
	private int textColor;
	private float textSize;
	private int typefaceStyle;
	private boolean visible = true;

	public int getMaxLines() {
		return maxLines;
	}
	public int getTextColor() {
		return textColor;
	}
	public float getTextSize() {
		return textSize;
	}
	public int getTypefaceStyle() {
		return typefaceStyle;
	}
	public boolean isVisible() {
		return visible;
	}
	public void setMaxLines(int maxLines) {
		this.maxLines = maxLines;
	}
	public void setTextColor(int textColor) {
		this.textColor = textColor;
	}
	public void setTypefaceStyle(int typefaceStyle) {
		this.typefaceStyle = typefaceStyle;
	}
	public void setTextSize(float size) {
		textSize = size;
	}
	public void setVisible(boolean visible) {
		this.visible = visible;
	}


}
