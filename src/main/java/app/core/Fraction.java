package app.core;

/**
 * Defaults to 0/1, so a fresh instance is worth 0.0.
 */
public class Fraction {
	private int numerator=0;
	private int denominator=1;
	
	public int getDenominator() {
		return denominator;		
	}
	
	public int getNumerator() {
		return numerator;
	}
	
	/**
	 * Dividing as doubles means a zero denominator yields infinity or NaN rather than an
	 * ArithmeticException.
	 */
	public double toDouble() {
		return ((double)numerator)/((double)denominator);
	}

	public void setDenominator(int denominator) {
		this.denominator = denominator;		
	}

	public void setNumerator(int numerator) {
		this.numerator = numerator;		
	}

}
