/*
 * Text key of type ButtonSpecial in kind Standard whose special flag is passed in by the caller,
 * unlike the image variants.
 */
package app.calc.keyboard;

public final class SpecialTextKey extends KeyItem implements LabeledKey {
    private String label;

    public SpecialTextKey(final Boolean multiplication, final String text, final String value, boolean isSpecial) {
        super(KeyType.ButtonSpecial, KeyKind.Standard, multiplication, value, isSpecial);
        this.label = text;
    }

    /**
     * @return The label of the key.
     */
    @Override
    public String getLabel() {
        return label;
    }
}
