/*
 * Event object handed to a ChangeListener by notifyChange when a cell's value changes.
 */
package app.core;

public class ChangeEvent {

    public ChangeEvent(int index, Object oldExpr, Object newExpr) {

    }
}
