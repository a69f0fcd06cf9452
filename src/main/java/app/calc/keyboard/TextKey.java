package app.calc.keyboard;

/**
 * Key with textual label on the screen keyboard.
 */
public final class TextKey extends KeyItem implements LabeledKey {
    private String label;

    public TextKey(final KeyKind category, final Boolean multiplication,
                   final String text, final String value, boolean isSpecial) {
        // The parent's value is the action string and the label is the displayed text. For the
        // digit keys the two strings are identical, e.g. "7".
        super(KeyType.Button, category, multiplication, value);
        this.label = text;
        this.special = isSpecial;
    }

    /**
     * @return The label of the key.
     */
    @Override
    public String getLabel() {
        return label;
    }
}
