package app.core;

/**
 * What a solution item can show besides its text, such as a graph or a page selection.
 */
public interface DataSource {
    String getLabel();

    /**
     * Format of the description under the drawn figure; %s takes the figure's caption.
     */
    String getPattern();
}
