/*
 * Reports whether an item is enabled and whether it is highlighted.
 */
package app.core;

public interface ToggleState {
    boolean isEnabled();
    boolean isHighlighted();
}
