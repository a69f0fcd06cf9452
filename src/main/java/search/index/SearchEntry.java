/*
 * One searchable record, a header or a scored item, that keeps lower-cased, accent-stripped copies
 * of its label, text and extra terms for matching. SearchIndex drives it per query: clearMatches
 * on the first word, matchScore on each word, and buildMatchText after the last. matchScore needs
 * words, set only by the long constructor, and matches, created only by clearMatches.
 */
package search.index;

import java.text.Normalizer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import app.i18n.Translator;

public class SearchEntry {
	private int priority;
	private int groupId;
	private int rank;
	private int score;
	private int code;
	
	private String text;
	private String matchText;
    private String name;
    private String category;
    private String displayName;
    private Boolean pending = false;
    private List<String> terms;
    private List<String> normalizedTerms;
	private Boolean isNew = false;
	private Boolean isUpdated = false;	

	private EntryKind kind = EntryKind.Executive;
	private List<WordMatch> matches;
	String normalizedText;
	String[] words;
	
    /**
     * Header form: sets kind to Header and leaves words, code and priority at their defaults.
     */
    public SearchEntry(String categoryName, int groupIndex) {
    	name = categoryName;
    	groupId = groupIndex;
    	kind = EntryKind.Header;
	}
    
	public void setNew(Boolean value) {
		isNew = value;
	}

	public void setDisplayName(String lexem) {
		displayName = lexem;
	}

	public int getGroupId() {
		return groupId;
	}
	
    public String getCategory() {
		return category;
	}

	/**
	 * Prefers the display name when one is set; getLabel always returns the raw name.
	 */
	public String getName() {
		return displayName == null ? name : displayName;
	}    
        
	public String getMatchText() {
		return matchText;
	}
	
	public int getRank() {
		return rank;
	}
	
	public int getCode() {
		return code;
	}

	public String getLabel() {
		return name;
	}

	public void setUpdated(Boolean value) {
		isUpdated = value;
	}
	
	/**
	 * New takes precedence over updated; with neither flag set the result is null.
	 */
	public String getStatusLabel() {
		if (isNew)
			return Translator.translate("NOWOŚĆ!");
		
		if (isUpdated) {
			return Translator.translate("AKTUALIZACJA!");
		}
		return null;
	}
	
	public EntryKind getKind() {
		return kind;
	}

	public int getScore() {
		return score;
	}
	
	public Boolean isPending() {
		return pending;
	}
	
	public boolean hasStatus() {
		return isNew || isUpdated;
	}
	
	private WordMatch findMatch(String word) {
		for (WordMatch m : matches) {
			if (m.getWord().equals(word))
				return m;
		}
		
		return null;
	}
	
	public int getPriority() {
		return priority;
	}

	public void addTerm(String value) {
		if (terms == null)
			terms = new ArrayList<>();

		if (normalizedTerms == null)
			normalizedTerms = new ArrayList<>();
		
		terms.add(value);
		// Both lists grow together, so the same index holds a term and its normalized form, which
		// buildMatchText relies on to recover the original spelling.
		normalizedTerms.add(Normalizer.normalize(value.toLowerCase(), Normalizer.Form.NFD).replaceAll("\\p{InCombiningDiacriticalMarks}+", "").replace("ł","l").replace("Ł","L"));
	}

	/**
	 * Example: words [red, apple], word red: red equals (+12, exactMatch set), apple lacks it; a
	 * term red then equals (no +8 because of exactMatch) and contains (+2), recording a WordMatch
	 * with count 3, for 14 before the text checks.
	 */
	public int matchScore(String word) {
		int score = 0;
		boolean exactMatch = false;
		
		for(String currentWord : words) {
			if (currentWord.equals(word)) {
				score += 12;
				exactMatch = true;
			}
			
			if (currentWord.contains(word) && !exactMatch)
				score += 6;
		}

		if (normalizedText != null && normalizedText.equals(word)) {
			score += 3;
		}
			
		if (normalizedText != null && normalizedText.contains(word)) {
			score += 1;
		}
		
		if (normalizedTerms != null) {
			for(String term : normalizedTerms) {
				if (term.equals(word)) {
					if (!exactMatch)
						score += 8;
					
					WordMatch match = findMatch(term);
					if (match == null)
						matches.add(new WordMatch(term, 2));
					else
						match.addCount(2);
				}				
				// An equal term also reaches this check, so it earns the +2 as well and its count
				// rises by 1 more.
				if (term.contains(word)) {
					score += 2;
					
					WordMatch match = findMatch(term);
					if (match == null)
						matches.add(new WordMatch(term, 1));
					else
						match.addCount(1);
				}
			}
		}
		
		return score;
	}

	public void setText(String value) {
		text = value;
		// Lower-cases, splits accents off with NFD, drops the combining marks and maps ł to l, the
		// same steps SearchIndex applies to query words.
		normalizedText = Normalizer.normalize(text.toLowerCase(), Normalizer.Form.NFD).replaceAll("\\p{InCombiningDiacriticalMarks}+", "").replace("ł","l").replace("Ł","L");
	}
	
	public String getText() {
		return text;
	}
	
	public void setPending(boolean value) {
		pending = value;
	}

	public SearchEntry(int lexCode, String lexName, String categoryName, Class<?> entityType, int position, int index, int entryPriority, Boolean isPending) {
		this(lexCode, lexName, categoryName, entityType, position, index, entryPriority, isPending, EntryKind.Executive);
	}
	
	public void setScore(int value) {
		score = value;
	}
	
	public SearchEntry(int lexCode, String lexName, String categoryName, Class<?> entityType, int position, int index, int entryPriority, Boolean isPending, EntryKind entryKind) {
		code = lexCode;
		name = lexName;
		category = categoryName;
		rank = position;
		groupId = index;
		priority = entryPriority;
		pending = isPending;
		kind = entryKind;

		// Splits the normalized label on single spaces into the words matchScore compares against.
		words = Normalizer.normalize(getLabel().toLowerCase(), Normalizer.Form.NFD).replaceAll("\\p{InCombiningDiacriticalMarks}+", "").replace("ł","l").replace("Ł","L").split(" ");
	}

	class MatchCountComparator implements Comparator<WordMatch> {

		@Override
		public int compare(WordMatch o1, WordMatch o2) {
			return o2.getCount() - o1.getCount();
		}

	}

	public void clearMatches() {
		matchText = null;
		
		if (matches == null)
			matches = new ArrayList<>();
		
		matches.clear();
	}

	/**
	 * Sorts the recorded terms by descending count and joins their original spellings with commas;
	 * when nothing matched, matchText stays null.
	 */
	public void buildMatchText() {
		matchText = null;
		
		if (matches.size() > 0) {
			Collections.sort(matches, new MatchCountComparator());
			
			StringBuilder sb = new StringBuilder();
			
			for(int i = 0; i < matches.size(); i++) {
				WordMatch match = matches.get(i);
				String matchedWord = match.getWord();
				
				int idx = normalizedTerms.indexOf(matchedWord);
				if (idx >= 0) 
					sb.append(terms.get(idx));
								
				if (i != matches.size() - 1) 
					sb.append(", ");
			}
			
			matchText = sb.toString();
		}
	}
}
