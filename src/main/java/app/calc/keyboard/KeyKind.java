package app.calc.keyboard;

/**
 * Defines the kinds of keys used on the screen keyboard.
 */
public enum KeyKind {
    /**
     * Key for digits, the decimal point and the variable.
     */
    Number,

    /**
     * Key for operators and functions.
     */
    Standard
}
