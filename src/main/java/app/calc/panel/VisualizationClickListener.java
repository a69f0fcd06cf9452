/*
 * Callback invoked with the int id of a clicked item.
 */
package app.calc.panel;

public interface VisualizationClickListener {
    void onItemClick(int id);
}
