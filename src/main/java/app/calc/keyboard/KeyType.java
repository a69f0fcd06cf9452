package app.calc.keyboard;

/**
 * Defines the types of keys used on the screen keyboard.
 */
public enum KeyType {
    /**
     * Key with a text label.
     */
    Button,

    /**
     * Key with an image icon.
     */
    Image,

    /**
     * Special key with an image icon.
     */
    ImageSpecial,

    /**
     * Special key with a text label.
     */
    ButtonSpecial,

    /**
     * Key to show the solution.
     */
    ShowSolutionButton
}
