package app.core.expr;

/**
 * A null bound means unbounded on that side, and both ends start open. Bound comparisons use
 * getValue within MathUtils' epsilon.
 */
public class Interval {
	private Expression lowerBound;
	private Expression upperBound;
	private boolean lowerOpen = true;
	private boolean upperOpen = true;
	
	public Expression getLowerBound() {
		return lowerBound;
	}
	
	public void setLowerBound(Expression lowerBound) {
		this.lowerBound = lowerBound;
	}
	
	public boolean isLowerOpen() {
		return lowerOpen;
	}
	public boolean isUpperOpen() {
		return upperOpen;
	}

	/**
	 * Only bound values are compared, not the open flags. Two fully unbounded intervals are
	 * equal.
	 */
	public boolean equals(Object o){
		if(o instanceof Interval)
		{
			Interval interval = (Interval) o;

			// check if lower bounds are equal
			if (lowerBound == null && interval.getLowerBound() == null && upperBound == null && interval.getUpperBound() == null) return true;
			boolean lowerBoundsEqual = lowerBound != null && interval.getLowerBound() != null ? MathUtils.isApproxEqual(lowerBound.getValue(), interval.getLowerBound().getValue())
					: lowerBound == null && interval.getLowerBound() == null;

			if (!lowerBoundsEqual) return false;

			// check if upper bounds are equal
			return upperBound != null && interval.getUpperBound() != null ? MathUtils.isApproxEqual(upperBound.getValue(), interval.getUpperBound().getValue())
					: upperBound == null && interval.getUpperBound() == null;
		} else return false;
	}
	
	public void setLowerOpen(boolean lowerOpen) {
		this.lowerOpen = lowerOpen;
	}
	
	public Expression getUpperBound() {
		return upperBound;
	}
	
	public void setUpperBound(Expression upperBound) {
		this.upperBound = upperBound;
	}
	
	/**
	 * With both bounds null, every value is contained. A failing lower check returns early.
	 * Otherwise the upper check alone decides.
	 */
	public boolean contains(Expression x) {
		boolean result = true;
		
		if(lowerBound != null) { 
			result = lowerOpen == true ? MathUtils.isGreater(x.getValue(), lowerBound.getValue()) : MathUtils.isGreaterOrApproxEqual(x.getValue(), lowerBound.getValue());
			if(!result) return false;
		}
		if(upperBound != null) { 
			result = upperOpen == true ? MathUtils.isLess(x.getValue(), upperBound.getValue()) : MathUtils.isLessOrEqual(x.getValue(), upperBound.getValue());
		}
		return result;
	}
	
	public void setUpperOpen(boolean upperOpen) {
		this.upperOpen = upperOpen;
	}
	
	/**
	 * Returns a new interval, or null when the intersection is empty. Bound objects are shared
	 * with the inputs, not copied. E.g. bounds 1..5 and 3..8 give 3 from other and 5 from this.
	 */
	public Interval intersect(Interval other) {
		Interval result = new Interval();

		// check if both intervals are unbounded
		if (lowerBound == null && other.getLowerBound() == null && upperBound == null && other.getUpperBound() == null) return result;

		if (lowerBound != null && other.getLowerBound() != null) { // check lower bound conditions
			double l1 = lowerBound.getValue();
			double l2 = other.getLowerBound().getValue();
			
			if(MathUtils.isApproxEqual(l1, l2)) {
				result.setLowerBound(lowerBound);
				result.setLowerOpen(lowerOpen || other.isLowerOpen());
			} 
			else if(MathUtils.isGreater(l1, l2)) {
				result.setLowerBound(lowerBound);
				result.setLowerOpen(lowerOpen);
			}
			else {
				result.setLowerBound(other.getLowerBound());
				result.setLowerOpen(other.isLowerOpen());
			}
		} else if (lowerBound != null) {
			result.setLowerBound(lowerBound);
			result.setLowerOpen(lowerOpen);
		} else if(other.getLowerBound() != null) {
			result.setLowerBound(other.getLowerBound());
			result.setLowerOpen(other.isLowerOpen());
		}
		if (upperBound != null && other.getUpperBound() != null) { // check upper bound conditions
			double u1 = upperBound.getValue();
			double u2 = other.getUpperBound().getValue();
			
			if(MathUtils.isApproxEqual(u1, u2)) {
				result.setUpperBound(upperBound);
				result.setUpperOpen(upperOpen || other.isUpperOpen());
			} 
			else if(MathUtils.isLess(u1, u2)) {
				result.setUpperBound(upperBound);
				result.setUpperOpen(upperOpen);
			}
			else {
				result.setUpperBound(other.getUpperBound());
				result.setUpperOpen(other.isUpperOpen());
			}
		} else if (upperBound != null) {
			result.setUpperBound(upperBound);
			result.setUpperOpen(upperOpen);
		} else if(other.getUpperBound() != null) {
			result.setUpperBound(other.getUpperBound());
			result.setUpperOpen(other.isUpperOpen());
		}
		
		if (result.getLowerBound() != null && result.getUpperBound() != null) {
			double l = result.getLowerBound().getValue();
			double u = result.getUpperBound().getValue();

			// Empty means lower above upper, or equal bounds with either flag set.
			if (MathUtils.isGreater(l,u) || MathUtils.isApproxEqual(l, u) && (result.isLowerOpen() || result.isUpperOpen())) {
				return null; // null = empty

			}
		} // if lower or upper bound is null, the intervall is unbounded on this side
		
		return result;
	}
	
}
