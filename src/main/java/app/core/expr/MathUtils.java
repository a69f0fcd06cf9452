/*
 * Static numeric helpers for the expression code: epsilon-based comparisons, long arithmetic with
 * overflow checks, powers, gcd and lcm, and number formatting and parsing. Formatting and parsing
 * both read the static precision and useLocaleSeparator settings, and toRoundedDegrees passes a
 * formatted value back through parseNumber to cut it to the configured digits.
 */
package app.core.expr;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.Locale;

public class MathUtils {
	public static int precision = 4;
	public static boolean useLocaleSeparator = false;

	/**
	 * With precision 4, 30.000000012 degrees formats as "30" and parses back to 30; NaN,
	 * infinities and values beyond the long range give NaN.
	 */
	public static double toRoundedDegrees(double x) {
		// convert from rad to deg
		double degrees = Math.toDegrees(x);

		if(!isOverflow(degrees)) return parseNumber(format(degrees));
		else return Double.NaN;
	}

	/**
	 * Double.parseDouble runs first, so a non-numeric string throws before the integer check;
	 * whole digit strings within the long range are returned through Long.parseLong.
	 */
	public static double parseNumber(String s) {
		s = s.replace(getDecimalPoint(), '.');
		
		if(s.equals("\u221E")) return Double.NaN;
		double x = Double.parseDouble(s);
		if(isIntegerString(s) && !isOverflow(x)) return Long.parseLong(s);
		else return x;
	}

	public static double getEpsilon() {
		return 0.000000005;
	}

	/**
	 * Differences must be strictly below 5e-9, so 1 and 1.000000004 are equal but 1 and 1.00000001
	 * are not.
	 */
	public static boolean isApproxEqual(double a, double b) {
		double epsilon = getEpsilon();
		return Math.abs(a-b) < epsilon;
	}

	public static boolean isLessOrEqual(double a, double b) {
		double epsilon = getEpsilon();
		return Math.abs(a-b) < epsilon || a < b;
	}


	public static boolean isGreaterOrApproxEqual(double a, double b) {
		double epsilon = getEpsilon();
		return Math.abs(a-b) < epsilon || a > b;
	}
	
	public static boolean atLeast(double a, double b) { return isGreaterOrApproxEqual(a, b); }
	public static boolean greaterOrEqual(double a, double b) { return isGreaterOrApproxEqual(a, b); }
	public static boolean atMost(double a, double b) { return isLessOrEqual(a, b); }
	public static boolean lessOrEqual(double a, double b) { return isLessOrEqual(a, b); }
	public static boolean isLessOrApproxEqual(double a, double b) { return isLessOrEqual(a, b); }

	/**
	 * Defined as the negation of the tolerant test, so values within epsilon are neither greater
	 * nor less than each other; isLess mirrors this.
	 */
	public static boolean isGreater(double a, double b) {
		return isLessOrEqual(a,b) == false;
	}
	
	public static boolean isLess(double a, double b) {
		return isGreaterOrApproxEqual(a,b) == false;
	}

	/**
	 * For positive b, a overflows when it exceeds MAX_VALUE - b, e.g. a = MAX_VALUE, b = 1; for
	 * zero or negative b, it underflows when below MIN_VALUE - b, which cannot itself overflow.
	 */
	public static boolean willAddOverflow(long a, long b) {
		long diff;

		if (b>0)
		{
			diff=Long.MAX_VALUE-b;
			return diff<a;
		}
		else
		{
			diff=Long.MIN_VALUE-b;
			return diff>a;
		}
	}

	/**
	 * Other exponents go to Math.pow, whole ones too, e.g. power(2, 3) = 8. A negative base
	 * gives NaN for 0.5. The exact value 1/3 uses cbrt, so power(-8, 1/3) = -2.
	 */
	public static double power(double a, double b) {
		if (b == 0) return 1.0;
		if (b == 1) return a;
		if (a == 0 && b > 0) return a;
		if (b == 0.5)
		{
			if(a >= 0) return Math.sqrt(a); else return Double.NaN;
		}
		// This is exact equality with the double nearest 1/3, so 0.3333 goes to Math.pow, where a
		// negative base gives NaN.
		if(b == (double)1/3) return Math.cbrt(a);

		return Math.pow(a,b);
	}

	public static double pow(double a, double b) { return power(a, b); }

    /**
     * Bases 1 and -1 return early so any exponent stays exact; exponents 2 to 199 multiply
     * recursively, e.g. powerLong(3, 4) = 81, larger ones round Math.pow, and a negative exponent
     * returns Long.MIN_VALUE.
     */
    public static long powerLong(long a, long b) {
        if (b == 0) return 1L;
        if (b == 1) return a;
        if (a == 1L) return 1L;
        if (a == -1L) {
        	if (b % 2 != 0) return -1L;
        	return 1L;
		}

        if (b > 1) {
			if (b < 200) return a * powerLong(a, b-1);
			else {
				double c = Math.pow(a, b);
				return Math.round(c);
			}
		}
		return Long.MIN_VALUE; // negative exponent
    }
    
	/**
	 * Euclid's algorithm: gcd(12, 18) goes through gcd(18, 12), gcd(12, 6), gcd(6, 0) to 6; the
	 * result can be negative when an input is.
	 */
	public static long gcd(long a, long b) {
		if(b==0) return a;
		return gcd(b,a%b); 
	}

	/**
	 * Multiplying by the signum gives the magnitude, and 0 for 0.
	 */
	public static long abs(long x) {
		return x * Long.signum(x);
	}

	/**
	 * Dividing b by the gcd before multiplying keeps the intermediate smaller, e.g. lcm(4, 6) = 4
	 * * (6 / 2) = 12.
	 */
	public static long lcm(long a, long b) {
		long gcd = gcd(a, b);
		return a * (b / gcd);
	}

	public static String format(double x) {
		return formatWithPrecision(x, getPrecision());
	}

	/**
	 * Overflow is detected without multiplying, e.g. a = 2^32, b = 2^31 gives MAX_VALUE / a = 2^31
	 * - 1 < b, so true; a zero factor never overflows.
	 */
	public static boolean willMultiplyOverflow(long a, long b) {
		if (a != 0 && b != 0 && Long.MAX_VALUE / abs(a) < abs(b)) return true;
		return false;
	}
	
	public static int getPrecision() {
		return precision;
	}

	public static void setPrecision(int p) {
		precision = p;
	}

	public static void setUseLocaleSeparator(boolean useLocaleSeparator) {
		MathUtils.useLocaleSeparator = useLocaleSeparator;
	}

	/**
	 * The pattern keeps at most precision fraction digits, drops trailing zeros and rounds half
	 * up, e.g. precision 4 gives 2.3457 for 2.34567 and 2.5 for 2.5. US symbols, and so '.', are
	 * used when the system separator is neither '.' nor ',' or useLocaleSeparator is set;
	 * otherwise the default locale's separator appears.
	 */
	public static String formatWithPrecision(double x, int precision) {
		StringBuilder b = new StringBuilder();
		
		for(int i=0; i<precision; i++) b.append("#");
		// use context's locale to determine if decimal point or comma should be used
		char separator = getSystemDecimalSeparator();

		DecimalFormat format;
		if((separator != '.' && separator != ',') || useLocaleSeparator) {
			format = new DecimalFormat();
			// set locale to US to use '.' for decimal separator
			DecimalFormatSymbols symbols = new DecimalFormatSymbols(Locale.US);
			format.setDecimalFormatSymbols(symbols);
			format.applyLocalizedPattern("#0." + b.toString());
		} else {
			format = new DecimalFormat("#0." + b.toString());
		}

		format.setRoundingMode(RoundingMode.HALF_UP);
		return format.format(x);
	}

	public static char getSystemDecimalSeparator()
	{
		DecimalFormat format = (DecimalFormat)NumberFormat.getInstance();
		DecimalFormatSymbols symbols = format.getDecimalFormatSymbols();

    	return symbols.getDecimalSeparator();
	}

	/**
	 * Returns the separator that formatWithPrecision writes in each case, so parseNumber can turn
	 * it back into '.'.
	 */
	public static char getDecimalPoint() {
		char separator = getSystemDecimalSeparator();
		if(separator == '.' || separator == ',') {
			if(useLocaleSeparator) return '.';
			else return separator;
		} else return '.';
	}

	public static boolean isOverflow(double x) {
		return Double.isNaN(x) || Double.isInfinite(x) || x > Long.MAX_VALUE || x < Long.MIN_VALUE;
	}
	
	/**
	 * Accepts an optional leading "-" followed by digits, so "-12" passes while "" and "-" fail.
	 */
	public static boolean isIntegerString(String s){
		if(s.isEmpty()) return false;
        for(int i=0; i<s.length(); i++) {
            if(i == 0 && s.charAt(i) == '-') {
                if(s.length()==1) return false;
                else continue;
            }
            if(Character.digit(s.charAt(i), 10) < 0) return false;
        }
        return true;
	}

	/**
	 * Any value within epsilon of its nearest whole number counts, so 2.000000001 is whole.
	 */
	public static boolean isIntegerValue(double x) {
		if(Double.isNaN(x)) return false;
		return isApproxEqual(Math.rint(x), x);
	}
	
	/**
	 * Overflowing input is returned unchanged; otherwise the angle comes back in degrees, rounded
	 * to precision digits. Ctg uses atan(1/v), so v = 0 gives atan of infinity, which is 90.
	 */
	public static double inverseTrig(TrigFunction.Kind func, double v) {
		if(!isOverflow(v))
		{
			double x = 0;
			switch(func) {
				case Cos:
					x = Math.acos(v);
					break;
				case Sin:
					x = Math.asin(v);
					break;
				case Tg:
					x = Math.atan(v);
					break;
				case Ctg:
					x = Math.atan(1/v);
            }
			return toRoundedDegrees(x);
		} else return v;
	}

	/**
	 * Pairs Fraction n/d with Fraction 1/root in a RationalExpr; fractionSqrt passes root 2.
	 */
	public static RationalExpr makeRadical(long n, long d, int root) {
		RationalExpr re = new RationalExpr(new Fraction(n, d), new Fraction(1L, root));
		return re;
	}

	public static RationalExpr fractionSqrt(long n, long d){
		return makeRadical(n, d, 2);
	}
}
