/*
 * Supplies a single int index whenever it is asked.
 */
package app.calc.panel;

public interface IndexProvider {
    int getIndex();
}
