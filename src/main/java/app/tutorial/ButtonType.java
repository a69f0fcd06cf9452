/*
 * Kinds of buttons ButtonBar and its listeners can tell apart.
 */
package app.tutorial;

public enum ButtonType {
    Information,
    ClearAll,
    Formulas,
    Custom,
    Rate,
    Pro,
    Settings,
    Facebook,
    Cart,
    WhatsNew
}
