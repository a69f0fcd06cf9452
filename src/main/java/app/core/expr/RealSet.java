/*
 * Represents a subset of the reals as a list of intervals plus a list of isolated point elements,
 * and turns it into display tokens in set notation. isEmpty, hasOnlyElements and isAllReals pick
 * the branch taken by contains, intersect and toStringList. fromElements builds the reals with a
 * sorted list of points removed, as open intervals between those points. Values are compared
 * through each Expression's double value with MathUtils.isApproxEqual.
 */
package app.core.expr;

import java.util.ArrayList;
import java.util.Collections;

public class RealSet {
	public static String emptySet = "\u2205";
	public static String elementOf = "\u2208";
	public static String infinity = "\u221e";
	public static String negInfinity = "-\u221e";
	public static String union = "\u222a";
	public static String intersection = "\u2229";
	public static String reals = "\u211d";
	public static String openBracket = "[";
	public static String closeBracket = "]";
	public static String openParen = "(";
	public static String closeParen = ")";
	public static String openBrace = "{";
	public static String closeBrace = "}";
	
	/**
	 * The getters return these lists themselves, so callers add intervals and elements by mutating
	 * them, as full, intersect and fromElements do.
	 */
	private ArrayList<Interval> intervals;
	private ArrayList<Expression> elements;
	
	public RealSet() {
		intervals = new ArrayList<Interval>();
		elements = new ArrayList<Expression>();
	}
	
	public static RealSet empty() {
		return new RealSet();
	}
	
	public static RealSet full() {
		RealSet set = new RealSet();
		Interval all = new Interval();
		set.getIntervals().add(all);
		return set;
	}

	public ArrayList<Interval> getIntervals() {
		return intervals;
	}

	public ArrayList<Expression> getElements() {
		return elements;
	}
	
	public boolean isEmpty() {
		return intervals.isEmpty() && elements.isEmpty();
	}
	
	public boolean hasOnlyElements() {
		return intervals.size() == 0 && elements.size() > 0;
	}
	
	/**
	 * Only a single interval with both bounds null counts; a list of several intervals that
	 * together cover the line does not.
	 */
	public boolean isAllReals() {
		return (intervals.size() == 1) && 
				(intervals.get(0).getLowerBound() == null) &&
				(intervals.get(0).getUpperBound() == null);
	}

	public String[] toArray() {
		return toStringArray((String[])null);
	}

	public String[] getTexts() { return toArray(); }

	public void setElements(ArrayList<Expression> values) {
		this.elements = values;
	}

	/**
	 * When start is given, its tokens are printed first, followed by the element-of symbol.
	 */
	public ArrayList<String> toStringList(String[] start) {
		ArrayList<String> set = new ArrayList<String>();
		if(start != null) {
			for(String s : start) {
				set.add(s);
			}
			set.add(elementOf);
		}
		
		if((intervals == null || intervals.size() == 0) && 
				(elements == null || elements.size() == 0)) {
			set.add(emptySet);
		} else if(intervals.size() == 1 && intervals.get(0).getLowerBound() == null && 
				intervals.get(0).getUpperBound() == null) {
			set.add(RealSet.reals);
		} else {
			
			// Print out all of the elements as one set in braces
			boolean justAdded = false;
			if(!elements.isEmpty()) {
				boolean first = false;
				// Sorting reorders this set's own elements list, not a copy.
				Collections.sort(elements, new ValueComparator());
				for(int i = 0; i < elements.size(); i++) {
					
					if(!first) {
						set.add(openBrace);
						first = true;
					} else {
						set.add(" ,  ");
					}
					
					ArrayList<String> tokens = elements.get(i).getTokens();
					set.ensureCapacity(set.size() + tokens.size());
					set.addAll(tokens);
					
					justAdded = true;
				}
				if(justAdded) {
					set.add(closeBrace);
				}
			}
			
			for(int i = 0; i < intervals.size(); i++) {
				// The union separator goes between intervals, and before the first interval only
				// when an element group was printed.
				if(i > 0 || justAdded) {
					set.add(" " + union + " ");
				}
				Interval interval = intervals.get(i);
				if(interval.getLowerBound() != null && interval.getUpperBound() != null) {
					// An interval whose bounds have equal values prints as a single point in
					// braces, without open or closed markers.
					if(MathUtils.isApproxEqual(interval.getLowerBound().getValue(), 
							interval.getUpperBound().getValue())) {
						set.add(openBrace);
						
						ArrayList<String> tokens = interval.getLowerBound().getTokens();
						set.ensureCapacity(set.size() + tokens.size());
						set.addAll(tokens);
						
						set.add(closeBrace);
					} else {
						set.add(interval.isLowerOpen() ? openParen : openBracket);

						ArrayList<String> tokens = interval.getLowerBound().getTokens();
						set.ensureCapacity(set.size() + tokens.size());
						set.addAll(tokens);

						set.add(" ,  ");

						tokens = interval.getUpperBound().getTokens();
						set.ensureCapacity(set.size() + tokens.size());
						set.addAll(tokens);

						set.add(interval.isUpperOpen() ? closeParen : closeBracket);
					}
				} else {
					// A missing lower bound prints as an open parenthesis and negative infinity; a
					// missing upper bound always closes with a parenthesis, whatever isUpperOpen
					// says.
					if(interval.getLowerBound() == null) {
						set.add(openParen);
						set.add(RealSet.negInfinity);
						set.add(" ,  ");

						ArrayList<String> tokens = interval.getUpperBound().getTokens();
						set.ensureCapacity(set.size() + tokens.size());
						set.addAll(tokens);
						
						set.add(interval.isUpperOpen() ? closeParen : closeBracket);
					} else if(interval.getUpperBound() == null) {
						set.add(interval.isLowerOpen() ? openParen : openBracket);

						ArrayList<String> tokens = interval.getLowerBound().getTokens();
						set.ensureCapacity(set.size() + tokens.size());
						set.addAll(tokens);

						set.add(" ,  ");
						set.add(RealSet.infinity);

						set.add(RealSet.closeParen);
					}
				}
			}
		}

		
		return set;
	}
	
	public String[] toStringArray(String[] start) {
		
		ArrayList<String> set = toStringList(start);
		final String[] strings = new String[set.size()];
		set.toArray(strings);
		return strings;
	}

	/**
	 * Evaluate whether the set contains the value.
	 */
	public boolean contains(Expression value) {
		// A set with intervals is tested only against its intervals; elements count only when
		// there is no interval.
		if(isAllReals()) {
			return true;
		}
		if(isEmpty()) {
			return false;
		}
		if(hasOnlyElements()) {
			for(Expression element : elements) {
				if(MathUtils.isApproxEqual(element.getValue(), value.getValue())) {
					return true;
				}
			}
		} else {
			for(Interval interval : intervals) {
				if(interval.contains(value)) {
					return true;
				}
			}
		}
		return false;
	}

	public RealSet intersect(RealSet set) {
		
		if(isEmpty() || set.isEmpty()) {
			return empty();
		}
		
		// These return the other set object itself, not a copy.
		if(isAllReals()) {
			return set;
		}
		if(set.isAllReals()) {
			return this;
		}
		
		// Each element of this set is kept at most once, because found stops the inner search at
		// the first match; the result keeps this set's order.
		if(hasOnlyElements() && set.hasOnlyElements()) {
			
			RealSet result = empty();
			for(int i = 0; i < elements.size(); i++) {
				boolean found = false;
				for(int j = 0; j < set.getElements().size() && !found; j++) {
					if(MathUtils.isApproxEqual(elements.get(i).getValue(), 
							set.getElements().get(j).getValue())) {
						result.getElements().add(elements.get(i));
						found = true;
					}
				}
			}
			
			return result;
			
		} else if(hasOnlyElements() || set.hasOnlyElements()) {
			// mixed case: keep the elements that the interval set contains
			final RealSet elementSet = hasOnlyElements() ? this : set;
			// Elements of the interval set, if it has any, are not consulted, because contains
			// tests only its intervals.
			final RealSet intervalSet = !hasOnlyElements() ? this : set;
			RealSet result = empty();
			for(int i = 0; i < elementSet.getElements().size(); i++) {
				if(intervalSet.contains(elementSet.getElements().get(i))) {
					result.getElements().add(elementSet.getElements().get(i));
				}
			}
			
			return result;
			
		} else {
			
			// check each interval in the RealSet for intersection
			// with any of the other RealSet's intervals.
			RealSet result = empty();
			for(int i = 0; i < intervals.size(); i++) {
				for(int j = 0; j < set.getIntervals().size(); j++) {
					// Interval.intersect returns null for disjoint pairs, which are dropped; no
					// merging is done, so results from different pairs stay separate intervals.
					Interval interval = intervals.get(i).intersect(set.getIntervals().get(j));
					if(interval != null) {
						result.getIntervals().add(interval);
					}
				}
			}
			
			return result;
		}
	}

	/**
	 * A null or empty list gives all reals, since no points are removed. Example: points 1 and 3
	 * give (-∞, 1), (1, 3) and (3, ∞), so n points give n + 1 open intervals. The first interval
	 * gets no lower bound set and the last gets no upper bound. Sorting reorders the caller's
	 * list.
	 */
	public static RealSet fromElements(ArrayList<Expression> elements) {
		
		if(elements == null || elements.size() <= 0) {
			return full();
		}
		
		RealSet set = new RealSet();
		Collections.sort(elements, new ValueComparator());
		Expression lastElement = null;
		for(Expression element : elements) {
			// interval up to this element
			Interval interval = new Interval();
			interval.setUpperBound(element);
			interval.setUpperOpen(true);

			// starting at lastElement
			if(lastElement != null) {
				interval.setLowerBound(lastElement);
				interval.setLowerOpen(true);
			}
			set.getIntervals().add(interval);
			
			lastElement = element;
		}
		
		// Add final interval greater than last element
		final Interval finalInterval = new Interval();
		finalInterval.setLowerBound(lastElement);
		finalInterval.setLowerOpen(true);
		set.getIntervals().add(finalInterval);
		
		return set;
	}
}
