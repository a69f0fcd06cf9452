/*
 * Kinds of search entry; SearchIndex skips Header entries in both search and lookup.
 */
package search.index;

public enum EntryKind {
	Header,
	Executive,
	Ad
}
