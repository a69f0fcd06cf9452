package search.index;

/**
 * Marks an index that can be searched by phrase.
 */
public interface Searchable {
}
