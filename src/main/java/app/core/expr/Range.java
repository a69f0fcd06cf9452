/*
 * Holds one double value with a stored minimum and maximum, each paired with a flag. The class
 * only stores and returns these numbers and never checks the value against the bounds.
 */
package app.core.expr;

/**
 * A plain value holder with an optional minimum and maximum
 */
public class Range
{
    /**
     * An unset range starts with min at Double.MAX_VALUE and max at -Double.MAX_VALUE, so min lies
     * above max until both are set. The value of -1 is always overwritten, because the only
     * constructor assigns it.
     */
    private double min = Double.MAX_VALUE, max = -Double.MAX_VALUE, value = -1;
    private boolean hasMin = false, hasMax = false;


    public Range(double value)
    {
        this.value = value;
    }
    public double getMin(){ return this.min; }
    public double getMax(){ return this.max; }
    public double getValue(){ return this.value; }
    public boolean hasMin(){ return this.hasMin; }
    public boolean hasMax(){ return this.hasMax; }

    public void setMin(double min){ this.min = min; }
    public void setMax(double max) { this.max = max; }
    public void setValue(double value) { this.value = value; }
    public void setHasMin(boolean hasMin) { this.hasMin = hasMin; }
    public void setHasMax(boolean hasMax) { this.hasMax = hasMax; }
    /**
     * The exclusive getters and setters read and write the same hasMin and hasMax flags as the
     * bounded accessors. Marking a bound exclusive therefore also marks it as present, and
     * clearing either one clears both.
     */
    public boolean isMinExclusive() { return this.hasMin; }
    public boolean isMaxExclusive() { return this.hasMax; }
    public void setMinExclusive(boolean minExclusive) { this.hasMin = minExclusive; }
    public void setMaxExclusive(boolean maxExclusive) { this.hasMax = maxExclusive; }

    /**
     * These longer names are aliases that delegate to the short accessors above, so both sets of
     * names share one state.
     */
    public double getMinimum() { return getMin(); }
    public double getMaximum() { return getMax(); }
    public boolean getHasMin() { return hasMin(); }
    public boolean getHasMax() { return hasMax(); }
    public void setMinimum(double min) { setMin(min); }
    public void setMaximum(double max) { setMax(max); }
    public void setMinBounded(boolean hasMin) { setHasMin(hasMin); }
    public void setMaxBounded(boolean hasMax) { setHasMax(hasMax); }
    public void setMinimumExclusive(boolean minExclusive) { setMinExclusive(minExclusive); }
    public void setMaximumExclusive(boolean maxExclusive) { setMaxExclusive(maxExclusive); }
}
