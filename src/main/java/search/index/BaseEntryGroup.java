/*
 * Base for search entry groups: subclasses fill the entries list in populate(), and reset clears
 * pending flags while the group is expanded.
 */
package search.index;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseEntryGroup implements EntryGroup {
	protected ArrayList<SearchEntry> entries = new ArrayList<>();
	protected List<Integer> ids;
	
	public BaseEntryGroup(List<Integer> idList) {
		ids = idList;
		// Runs after ids is set, so populate can read it; the no-argument constructor leaves ids
		// null.
		populate();
	}
	
	public BaseEntryGroup() {
		populate();
	}
	
	@Override
	public void reset() {
		if (!isExpanded())
			return;
		
		for (SearchEntry entry : entries) {
			if (entry.isPending())
				entry.setPending(false);
		}
	}
	
	@Override
	public List<SearchEntry> getEntries() {
		return entries;
	}

	protected abstract void populate();
}
