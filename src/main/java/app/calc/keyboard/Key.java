/*
 * Read-only key contract: type, value, kind and special flag.
 */
package app.calc.keyboard;

public interface Key {
    KeyType getType();
    String getValue();
    KeyKind getCategory();
    boolean isSpecial();
}
