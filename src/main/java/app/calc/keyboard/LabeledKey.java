/*
 * Adds a text label to the common key contract.
 */
package app.calc.keyboard;

public interface LabeledKey extends Key {
    String getLabel();
}
