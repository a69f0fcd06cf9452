/*
 * Callback interface; its single method receives a ChangeEvent when notified.
 */
package app.core;

public interface ChangeListener {
    void onChanged(ChangeEvent e);
}
