package app.field;

import app.core.expr.ExpressionTags;

/**
 * A row child built from display parts; the subscript markers are dropped from the label.
 */
public class Option implements Choice {
	private final String label;
	private final String value;
	private final int color;

	public Option(String[] displayText, String value, int color) {
		StringBuilder text = new StringBuilder();
		for (String part : displayText)
			if (!ExpressionTags.subTag.equals(part) && !ExpressionTags.subEndTag.equals(part))
				text.append(part);
		this.label = text.toString();
		this.value = value;
		this.color = color;
	}

	@Override
	public String getLabel() {
		return label;
	}

	@Override
	public int getColor() {
		return color;
	}

	@Override
	public String getValue() {
		return value;
	}
}
