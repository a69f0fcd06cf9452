/*
 * Keeps search entry groups by id and ranks their entries against a phrase. search normalizes each
 * space-separated word as SearchEntry does, scores every non-header entry with nonzero priority,
 * sums the scores of entries that match any word, and returns them highest first. The results list
 * is rebuilt on each call, while scores and match text are stored on the entries themselves.
 */
package search.index;

import java.text.Normalizer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class SearchIndex implements Searchable {
	Map<Integer, EntryGroup> groups;

	private List<SearchEntry> results;

	public void addGroup(EntryGroup entryGroup) {
		if (groups == null) groups = new HashMap<>();
		// A later group with the same id replaces the earlier one.
		groups.put(entryGroup.getGroupId(), entryGroup);
	}
	
	public void clearGroups() {
		if (groups == null)
			return;
		for(EntryGroup group : groups.values()) {
			group.reset();
		}
	}
	
	/**
	 * Null when no groups exist or none has this id.
	 */
	public List<SearchEntry> getGroupEntries(int groupId) {
		if (groups == null)
			return null;
        if (groups.containsKey((groupId)))
        	return groups.get((groupId)).getEntries();
        
		return null;
    }

	public SearchEntry findEntry(int groupId, int code) {
		if (groups == null)
			return null;
        if (groups.containsKey((groupId))) {
			EntryGroup group = groups.get(groupId);
			for (SearchEntry entry : group.getEntries()) {
				// Headers keep code 0, which is also a real entry's (Square's), so they are skipped.
				if (entry.getKind() != EntryKind.Header && entry.getCode() == code)
					return entry;
			}
		}
		return null;
	}

	public List<SearchEntry> search(String phrase) {
        String[] words = phrase.split(" ");
        int index = 0;
        boolean firstWord = true;
        
		results = new ArrayList<>();
		if (groups == null)
			return results;

        for (String currentWord : words) {
        	index++;
        	boolean lastWord = index == words.length;
        	String word = Normalizer.normalize(currentWord.toLowerCase(), Normalizer.Form.NFD).replaceAll("\\p{InCombiningDiacriticalMarks}+", "").replace("ł","l").replace("Ł","L");	

        	for (EntryGroup group : groups.values()) {
				for (SearchEntry entry : group.getEntries()) {
					if (entry.getKind() == EntryKind.Header || entry.getPriority() == 0)
						continue;
							
					if (firstWord)
						entry.clearMatches();
					
					int matchScore = entry.matchScore(word);
					
					if (lastWord) 
						// after the last word, collect matched terms for display
						entry.buildMatchText();
					
					// For red apple, an entry scoring 14 and then 12 is added with 14 and ends at
					// 26.
					if (matchScore > 0) {
						if (!results.contains(entry)) {
							results.add(entry);
							entry.setScore(matchScore);
						} else
							entry.setScore(entry.getScore() + matchScore);
					}
					else {
						// An entry that misses the first word loses its old score; if a later word
						// matches, that word's score is assigned fresh.
						if (firstWord)
							entry.setScore(0);
					}

				}
        	}

        	firstWord = false;
        }
        
        // Stable sort, so equal scores keep the order in which entries were added.
        Collections.sort(results, new ScoreComparator());
		return results;
	}

	
	public void dispose() {
		groups.clear();
		groups = null;
	}
	
	class ScoreComparator implements Comparator<SearchEntry> {

		@Override
		public int compare(SearchEntry o1, SearchEntry o2) {
			return o2.getScore() - o1.getScore();
		}

	}

}
