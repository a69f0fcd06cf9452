/*
 * A numbered set of search entries that SearchIndex stores by id and resets.
 */
package search.index;

import java.util.List;

public interface EntryGroup {
	int getGroupId();
	
	List<SearchEntry> getEntries();
	
	boolean isExpanded();
	
	void reset();
}
