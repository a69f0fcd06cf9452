/*
 * Base key whose type, kind, value and special flag are set at construction and read through the
 * Key getters.
 */
package app.calc.keyboard;

/**
 * A key on the screen keyboard.
 */
public class KeyItem implements Key {
    protected KeyType type;
    protected KeyKind category;
    protected String value;
    protected Boolean special = true;

    public KeyItem(final KeyType type, final KeyKind category,
                   final Boolean enabled, final String value) {
        this(type, category, enabled, value, false);
    }

    /**
     * Both constructors end here, so the initializer of true on special is always replaced; the
     * four-argument form passes false.
     */
    public KeyItem(final KeyType type, final KeyKind category,
                   final Boolean enabled, final String value,
                   final boolean isSpecial) {
        this.type = type;
        this.category = category;
        this.value = value;
        this.special = isSpecial;
    }

    /**
     * @return The type of this key.
     */
    @Override
    public KeyType getType() {
        return type;
    }

    /**
     * @return The value of this key.
     */
    @Override
    public String getValue() {
        return value;
    }

    @Override
    public KeyKind getCategory() {
        return category;
    }

    @Override
    public boolean isSpecial() {
        // Unboxes the Boolean field, which every constructor path sets from a primitive.
        return special;
    }
}
