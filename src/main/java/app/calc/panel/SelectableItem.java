/*
 * Contract for an item with an id, a position and visibility.
 */
package app.calc.panel;

public interface SelectableItem {
    Integer getId();

    void setVisible(boolean visible);

    Integer getPosition();

    boolean isVisible();
}
