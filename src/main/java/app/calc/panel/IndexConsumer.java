/*
 * Callback handed an IndexProvider, as registered through VariableManager.addListener.
 */
package app.calc.panel;

public interface IndexConsumer {
    void accept(IndexProvider provider);
}
