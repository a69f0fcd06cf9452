/*
 * Counts how strongly one normalized term matched, used to order terms in the match text.
 */
package search.index;

public class WordMatch {
	String word;
	int count;

	public WordMatch(String word, int count) {
		this.word = word;
		this.count = count;
	}

	public int getCount() {
		return count;
	}
	
	public String getWord() {
		return word;
	}

	public void addCount(int i) {
		count += i;
	}
}
