package app.field;

/**
 * One entry of a row's children: a coloured label and its value, as the formula detail lists them.
 */
public interface Choice {
	String getLabel();
	int getColor();
	String getValue();
}
