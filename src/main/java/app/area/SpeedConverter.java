/*
 * Keeps one speed value per unit cell and fills in the units the user did not enter by multiplying
 * a known value by a fixed rational factor. Cell ids are SpeedUnit ordinals, and each per-index
 * method maps an id to its field through SpeedUnit.values(). Values arrive either through the
 * typed setters, which pass the new and old value to notifyChange, or through setCellValue, which
 * does not. onChanged then runs deriveValue for every unit in repeated passes until a pass derives
 * nothing, and each derived unit is marked pending. resetCaches nulls only the pending fields, so
 * the values the user entered survive a recalculation.
 */
package app.area;

import app.core.FormulaModel;
import app.core.Report;
import app.core.SolutionSteps;
import app.core.TypedText;
import app.core.expr.Expression;
import app.core.expr.Expression2;
import app.core.expr.MathUtils;
import app.core.expr.Range;
import app.core.expr.RationalExpr;
import app.core.expr.Variable;
import app.i18n.Translator;

import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * A cell id outside 0..7 makes every per-index method throw ArrayIndexOutOfBoundsException at
 * SpeedUnit.values()[id].
 */
public class SpeedConverter extends FormulaModel {
// ------------------------ POLA KLASY ------------------------
	private Expression kilometersPerHour; // Kilometr na godzine
	private Expression milesPerHour; // Mila na godzine
	private Expression kilometersPerSecond; // Kilometr na sekunde
	private Expression milesPerSecond; // Mila na sekunde
	private Expression metersPerSecond; // Metr na sekunde
	private Expression feetPerSecond; // Stopa na sekunde
	private Expression knots; // Wezel
	private Expression mach; // Mach (Predkosc dzwieku 1225 km/h)
	
	/**
	 * Builds the default unit table and hands it to the one-argument constructor, which adds the
	 * default labels.
	 */
	public SpeedConverter() {
		this(SpeedDefaults.createUnitTable());
	}
	
	public Expression getKilometersPerHour() {return kilometersPerHour;}
	public Expression getKilometersPerSecond() {return kilometersPerSecond;}
	public Expression getMach() {return mach;}
	public Expression getMetersPerSecond() {return metersPerSecond;}
	public Expression getMilesPerHour() {return milesPerHour;}
	public Expression getMilesPerSecond() {return milesPerSecond;}
	public Expression getFeetPerSecond() {return feetPerSecond;}
	public Expression getKnots() {return knots;}
	
	/**
	 * Zwraca teksty opisujace podana komorke.
	 * @param index Numer komorki.
	 * @return Teksty opisujace podana komorke.
	 */
	@Override
	public ArrayList<String[]> getCellTexts(int index, boolean copyable) {
		// The global precision is saved and raised to 10 while the texts are built, then restored
		// in finally, so it is put back even when super.getCellTexts throws.
		int precision = MathUtils.getPrecision();
		try {
			MathUtils.setPrecision(10);
			// The base method always receives true here, whatever value copyable had.
			return super.getCellTexts(index, true);
		}
		finally {
			MathUtils.setPrecision(precision);
		}
	}

    /**
     * Ustawia wyrazenie danej komorki.
     * @param index Numer komorki.
     * @param value Nowa wartosc komorki.
     */
	@Override
    public void setCellValue(int index, Expression value) {
        // Only the field is replaced. No notifyChange is sent, unlike the typed setters that
        // validateCell uses.
        SpeedUnit value2 = SpeedUnit.values()[index];
        switch (value2) {
        case KilometrNaGodzine:
            kilometersPerHour = value;
            break;
        case MilaNaGodzine:
            milesPerHour = value;
            break;
        case KilometrNaSekunde:
            kilometersPerSecond = value;
            break;
        case MilaNaSekunde:
            milesPerSecond = value;
            break;
        case MetrNaSekunde:
            metersPerSecond = value;
            break;
        case StopaNaSekunde:
            feetPerSecond = value;
            break;
        case Wezel:
            knots = value;
            break;
        case Mach:
            mach = value;
            break;
        }
    }

	/**
	 * Usuwa dane ze wszystkich komorek.
	 */
	@Override
	public void clear() {
		kilometersPerHour = null;
		milesPerHour = null;
		kilometersPerSecond = null;
		milesPerSecond = null;
		metersPerSecond = null;
		feetPerSecond = null;
		knots = null;
		mach = null;
		// The fields are nulled first, and the base class then clears its own state.
		super.clear();
	}

	/**
	 * Builds the report for one cell from its hints and the numeric value of the expression. A
	 * null expression throws before any check is made.
	 */
	@Override
	protected Report checkCell(int index, Expression expression) {
		SpeedUnit value2 = SpeedUnit.values()[index];
		String[] name = cells.getHints(index);
		Report report = new Report(index, name);
		Range range = new Range(expression.getValue());
		// An overflowing value gets only the error message. The early return skips checkBounds.
		if (MathUtils.isOverflow(range.getValue())){
			TypedText message = new TypedText(
				TypedText.Status.Error, Translator.translate("Niepoprawna wartość")
			);
			report.addMessage(message);
			return report;
		}
		// For zero or a negative value the range gets an explicit upper bound of 0 before
		// checkBounds runs. For example, -5 goes in with max 0 and hasMax true.
		if (range.getValue() <= 0.0) {
			range.setMax(0.0);
			range.setHasMax(true);
		}
		checkBounds(report, range.getMax(), range.hasMax(), range.getMin(), range.hasMin());
		return report;
	}
	// ------------------------ USTAWIENIE PRZELICZAJACEGO WYRAZENIA ------------------------
	public void setKilometersPerHour(Expression expr) {
		// The old value is captured before the assignment so that notifyChange receives both
		// values. The same pattern repeats in every setter below.
		Expression kilometersPerHourOld = kilometersPerHour;
		kilometersPerHour = expr;
		// The ordinal of the enum constant is the cell id used by the base class and by
		// SolutionSteps.
		notifyChange(SpeedUnit.KilometrNaGodzine.ordinal(), kilometersPerHour, kilometersPerHourOld);
	}
	public void setKilometersPerSecond(Expression expr) {
		Expression kilometersPerSecondOld = kilometersPerSecond;
		kilometersPerSecond = expr;
		notifyChange(SpeedUnit.KilometrNaSekunde.ordinal(), kilometersPerSecond, kilometersPerSecondOld);
	}
	public void setMach(Expression expr) {
		Expression machOld = mach;
		mach = expr;
		notifyChange(SpeedUnit.Mach.ordinal(), mach, machOld);
	}
	public void setMetersPerSecond(Expression expr) {
		Expression metersPerSecondOld = metersPerSecond;
		metersPerSecond = expr;
		notifyChange(SpeedUnit.MetrNaSekunde.ordinal(), metersPerSecond, metersPerSecondOld);
	}
	public void setMilesPerHour(Expression expr) {
		Expression milesPerHourOld = milesPerHour;
		milesPerHour = expr;
		notifyChange(SpeedUnit.MilaNaGodzine.ordinal(), milesPerHour, milesPerHourOld);
	}
	public void setMilesPerSecond(Expression expr) {
		Expression milesPerSecondOld = milesPerSecond;
		milesPerSecond = expr;
		notifyChange(SpeedUnit.MilaNaSekunde.ordinal(), milesPerSecond, milesPerSecondOld);
	}
	public void setFeetPerSecond(Expression expr) {
		Expression feetPerSecondOld = feetPerSecond;
		feetPerSecond = expr;
		notifyChange(SpeedUnit.StopaNaSekunde.ordinal(), feetPerSecond, feetPerSecondOld);
	}
	public void setKnots(Expression expr) {
		Expression knotsOld = knots;
		knots = expr;
		notifyChange(SpeedUnit.Wezel.ordinal(), knots, knotsOld);
	}
////////////////////////////////////////////////////////////////////////////////////////////
	/**
	 * Czysci zawartosc obliczanych pol.
	 */
	@Override
	public void resetCaches() {
		// Only ids in pendingIds are nulled, and onChanged marks every value it derives as
		// pending. Fields entered by the user are not in that list and keep their values.
		for (int ui: pendingIds) {
            SpeedUnit value2 = SpeedUnit.values()[ui];
            switch (value2) {
            case KilometrNaGodzine:
                kilometersPerHour = null;
                break;
            case MilaNaGodzine:
                milesPerHour = null;
                break;
            case KilometrNaSekunde:
                kilometersPerSecond = null;
                break;
            case MilaNaSekunde:
                milesPerSecond = null;
                break;
            case MetrNaSekunde:
                metersPerSecond = null;
                break;
            case StopaNaSekunde:
                feetPerSecond = null;
                break;
            case Wezel:
                knots = null;
                break;
            case Mach:
                mach = null;
                break;
            }
		}
		// The base reset runs after the fields are cleared.
		super.resetCaches();
	}
	
	/**
	 * Wypelnia wszystkie pola dla ktorych mozna stworzyc wyrazenie i ktorych
	 * uzytkownik nie podal wartosci. (Oblicza wszystkie niepodane wielkosci
	 * dla ktorych ma odpowiednie dane.
	 */
	@Override
	protected void onChanged() {
		// recalculateAll runs before the known set is built, so the passes below start from
		// whatever state it leaves.
		recalculateAll();
		// clone gives a shallow copy, so adding ids to knownIds leaves activeIds and pendingIds
		// unchanged. Duplicates do no harm because only contains is used.
		ArrayList<Integer> knownIds = (ArrayList<Integer>) activeIds.clone();
		knownIds.addAll((ArrayList<Integer>) pendingIds.clone());
		
		boolean info;
		// Each pass tries all eight units in enum order. A unit derived in a pass becomes usable
		// as a source only in the next pass, after knownIds is widened below. For example, with
		// only m/s entered, pass one derives the other seven from m/s and pass two derives
		// nothing, so the loop stops.
		do {
			info = false;
			if (this.deriveValue(SpeedUnit.KilometrNaGodzine, knownIds)) {
				markPending(SpeedUnit.KilometrNaGodzine.ordinal()); info = true;
			}
			if (this.deriveValue(SpeedUnit.MilaNaGodzine, knownIds)) {
				markPending(SpeedUnit.MilaNaGodzine.ordinal()); info = true;
			}
			if (this.deriveValue(SpeedUnit.KilometrNaSekunde, knownIds)) {
				markPending(SpeedUnit.KilometrNaSekunde.ordinal()); info = true;
			}
			if (this.deriveValue(SpeedUnit.MilaNaSekunde, knownIds)) {
				markPending(SpeedUnit.MilaNaSekunde.ordinal()); info = true;
			}
			if (this.deriveValue(SpeedUnit.MetrNaSekunde, knownIds)) {
				markPending(SpeedUnit.MetrNaSekunde.ordinal()); info = true;
			}
			if (this.deriveValue(SpeedUnit.StopaNaSekunde, knownIds)) {
				markPending(SpeedUnit.StopaNaSekunde.ordinal()); info = true;
			}
			if (this.deriveValue(SpeedUnit.Wezel, knownIds)) {
				markPending(SpeedUnit.Wezel.ordinal()); info = true;
			}
			if (this.deriveValue(SpeedUnit.Mach, knownIds)) {
				markPending(SpeedUnit.Mach.ordinal()); info = true;
			}
			// knownIds is widened with pendingIds after every pass, so units marked during the
			// pass are skipped by deriveValue from then on and the loop can end.
			knownIds.addAll((ArrayList<Integer>) pendingIds.clone());
		}
		while (info);
	}

	
	@Override
	public String getTitle() {
		// The title is translated on each call.
		return Translator.translate("Prędkość");
	}
	
	
	
	
	
	
	
//  ---------------------- KONSTRUKTORY PUBLICZNE ---------------------- 
		
	    public SpeedConverter(SolutionSteps cells, LinkedHashMap<Integer, String> labels) {
	        // cells and labels are inherited fields that the base class reads when it builds and
	        // validates the cells.
	        this.cells = cells;
	        this.labels = labels;
	        new SpeedDefaults(this.cells, this.labels);
	    }
	        
	    /**
	     * Uses the default translated labels, keyed by the same ordinals as the cells.
	     */
	    public SpeedConverter(SolutionSteps cells) {
	        this(cells, SpeedDefaults.createLabels());
	    }

//  ---------------------- IMPLEMENTACJA RECALCULATE ---------------------- 
		
		
	    @Override
	    public Report validateCell(int id, Expression value) {
	        // Each unit is routed through its typed setter so that notifyChange fires with the old
	        // value. No report is built, and the method always returns null.
	        SpeedUnit unit = SpeedUnit.values()[id];
	        switch (unit) {
	        case KilometrNaGodzine:
	            setKilometersPerHour(value);
	            break;
	        case MilaNaGodzine:
	            setMilesPerHour(value);
	            break;
	        case KilometrNaSekunde:
	            setKilometersPerSecond(value);
	            break;
	        case MilaNaSekunde:
	            setMilesPerSecond(value);
	            break;
	        case MetrNaSekunde:
	            setMetersPerSecond(value);
	            break;
	        case StopaNaSekunde:
	            setFeetPerSecond(value);
	            break;
	        case Wezel:
	            setKnots(value);
	            break;
	        case Mach:
	            setMach(value);
	            break;
	        }
	        return null;
	    }

	    @Override
	    public Expression getCellValue(int id) {
	        // Returns the field as it is, so a null result means the cell is empty.
	        SpeedUnit unit = SpeedUnit.values()[id];
	        switch (unit) {
	        case KilometrNaGodzine:
	            return getKilometersPerHour();
	        case MilaNaGodzine:
	            return getMilesPerHour();
	        case KilometrNaSekunde:
	            return getKilometersPerSecond();
	        case MilaNaSekunde:
	            return getMilesPerSecond();
	        case MetrNaSekunde:
	            return getMetersPerSecond();
	        case StopaNaSekunde:
	            return getFeetPerSecond();
	        case Wezel:
	            return getKnots();
	        case Mach:
	            return getMach();
	        }
	        // The switch covers every constant, but the compiler still needs a return here.
	        return null;
	    }
	    
	    /**
	     * Derives unit from the first known source in a fixed order by multiplying that source by
	     * a rational factor. It returns false at once if unit is already known. Otherwise it
	     * returns whether the field is non-null afterwards, so when no source is known the result
	     * depends on the value the field already held.
	     */
	    private boolean deriveValue(SpeedUnit unit, ArrayList<Integer> knownIds) {
	        // Jesli istnieje juz dana wielkość to nie trzeba jej wyliczac
	        if (knownIds.contains(unit.ordinal())) return false;
	        // In every case an ArithmeticException from safeProduct stores the expression NaN,
	        // which is non-null, so deriveValue still returns true and the NaN value spreads in
	        // the next pass.
	        switch (unit) {
	        case KilometrNaGodzine:
                try {
                    if(knownIds.contains(SpeedUnit.MilaNaGodzine.ordinal())) {
                        // kph = mph * 16093/10000
                        kilometersPerHour = Expression2.safeProduct(milesPerHour, new RationalExpr(16093L, 10000L));
                    }
                    else if(knownIds.contains(SpeedUnit.KilometrNaSekunde.ordinal())) {
                        // Kph = Kps * 3600
                        kilometersPerHour = Expression2.safeProduct(kilometersPerSecond, new RationalExpr(3600L));
                    }
                    else if (knownIds.contains(SpeedUnit.MilaNaSekunde.ordinal())) {
                        // kph = mps * 57936384/10000
                        kilometersPerHour = Expression2.safeProduct(milesPerSecond, new RationalExpr(57936384L, 10000L));
                    }
                    else if (knownIds.contains(SpeedUnit.MetrNaSekunde.ordinal())) {
                        // For example, 1 m/s times 36/10 gives 3.6 km/h.
                        kilometersPerHour = Expression2.safeProduct(metersPerSecond,new RationalExpr(36L, 10L));
                    }
                    else if (knownIds.contains(SpeedUnit.StopaNaSekunde.ordinal())) {
                        // kph= fps * 10973/10000
                        kilometersPerHour = Expression2.safeProduct(feetPerSecond, new RationalExpr(10973L, 10000L));
                    }
                    else if (knownIds.contains(SpeedUnit.Wezel.ordinal())) {
                        // kph = kn * 1852/1000
                        kilometersPerHour = Expression2.safeProduct(knots, new RationalExpr(1852L, 1000L));
                    }
                    else if (knownIds.contains(SpeedUnit.Mach.ordinal())) {
                        // kph = ma*1225044/1000
                        kilometersPerHour = Expression2.safeProduct(mach, new RationalExpr(1225044L, 1000L));
                    }
                }
                catch (ArithmeticException ex) {
                    kilometersPerHour = new Variable("NaN");
                }
    	   		// The result comes from the field, not from whether a branch matched.
    	   		return kilometersPerHour == null ? false : true;
	        case MilaNaGodzine:
	            try {
    	            if(knownIds.contains(SpeedUnit.KilometrNaGodzine.ordinal())) {
    	                // mph = kph *621371/1000000
    	                milesPerHour = Expression2.safeProduct(kilometersPerHour, new RationalExpr(621371L, 1000000L));
    	            } else if(knownIds.contains(SpeedUnit.KilometrNaSekunde.ordinal())) {
			            // 1 km/s gives 2236.936292 mph.
			            milesPerHour = Expression2.safeProduct(kilometersPerSecond, new RationalExpr(2236936292L, 1000000L));
    	            } else if (knownIds.contains(SpeedUnit.MilaNaSekunde.ordinal())) {
    	                // mph = mps * 3600
			            milesPerHour = Expression2.safeProduct(milesPerSecond, new RationalExpr(3600L));
    	            } else if (knownIds.contains(SpeedUnit.MetrNaSekunde.ordinal())) {
			            // For example, 1 m/s times 2236936/1000000 gives 2.236936 mph.
			            milesPerHour = Expression2.safeProduct(metersPerSecond, new RationalExpr(2236936L, 1000000L));
    	            } else if (knownIds.contains(SpeedUnit.StopaNaSekunde.ordinal())) {
			            milesPerHour = Expression2.safeProduct(feetPerSecond, new RationalExpr(681818L, 1000000L));
    	            } else if (knownIds.contains(SpeedUnit.Wezel.ordinal())) {
			            milesPerHour = Expression2.safeProduct(knots, new RationalExpr(1150779L, 1000000L));
    	            } else if (knownIds.contains(SpeedUnit.Mach.ordinal())) {
			            // For example, 1 mach times 76117971/100000 gives 761.17971 mph.
			            milesPerHour = Expression2.safeProduct(mach, new RationalExpr(76117971L, 100000L));
    	            }
	            } catch (ArithmeticException ex) {
	                milesPerHour = new Variable("NaN");
	            }
    	        return milesPerHour == null ? false : true;
	        case KilometrNaSekunde:
	            try {
    	            if(knownIds.contains(SpeedUnit.KilometrNaGodzine.ordinal())) {
			            // For example, 1000 km/h times 278/1000000 gives 0.278 km/s.
			            kilometersPerSecond = Expression2.safeProduct(kilometersPerHour, new RationalExpr(278L, 1000000L));
    	            } else if(knownIds.contains(SpeedUnit.MilaNaGodzine.ordinal())) {
			            kilometersPerSecond = Expression2.safeProduct(milesPerHour, new RationalExpr(447L, 1000000L));
    	            } else if (knownIds.contains(SpeedUnit.MilaNaSekunde.ordinal())) {
			            kilometersPerSecond = Expression2.safeProduct(milesPerSecond, new RationalExpr(1609344L, 1000000L));
    	            } else if (knownIds.contains(SpeedUnit.MetrNaSekunde.ordinal())) {
			            // For example, 1000 m/s times 1/1000 gives 1 km/s.
			            kilometersPerSecond = Expression2.safeProduct(metersPerSecond, new RationalExpr(1L, 1000L));
    	            } else if (knownIds.contains(SpeedUnit.StopaNaSekunde.ordinal())) {
			            kilometersPerSecond = Expression2.safeProduct(feetPerSecond, new RationalExpr(305L, 1000000L));
    	            } else if (knownIds.contains(SpeedUnit.Wezel.ordinal())) {
			            kilometersPerSecond = Expression2.safeProduct(knots, new RationalExpr(514L, 1000000L));
    	            } else if (knownIds.contains(SpeedUnit.Mach.ordinal())) {
			            kilometersPerSecond = Expression2.safeProduct(mach, new RationalExpr(340278L, 1000000L));
    	            }
	            } catch (ArithmeticException ex) {
	                kilometersPerSecond = new Variable("NaN");
	            }
    	        return kilometersPerSecond == null ? false : true;
	        case MilaNaSekunde:
	            try {
    	            if(knownIds.contains(SpeedUnit.KilometrNaGodzine.ordinal())) {
			            // For example, 100 km/h times 173/1000000 gives 0.0173 mi/s.
			            milesPerSecond = Expression2.safeProduct(kilometersPerHour, new RationalExpr(173L, 1000000L));
    	            } else if(knownIds.contains(SpeedUnit.MilaNaGodzine.ordinal())) {
			            milesPerSecond = Expression2.safeProduct(milesPerHour, new RationalExpr(278L, 1000000L));
    	            } else if (knownIds.contains(SpeedUnit.KilometrNaSekunde.ordinal())) {
			            milesPerSecond = Expression2.safeProduct(kilometersPerSecond, new RationalExpr(621371L, 1000000L));
    	            } else if (knownIds.contains(SpeedUnit.MetrNaSekunde.ordinal())) {
			            milesPerSecond = Expression2.safeProduct(metersPerSecond, new RationalExpr(621L, 1000000L));
    	            } else if (knownIds.contains(SpeedUnit.StopaNaSekunde.ordinal())) {
			            milesPerSecond = Expression2.safeProduct(feetPerSecond, new RationalExpr(189L, 1000000L));
    	            } else if (knownIds.contains(SpeedUnit.Wezel.ordinal())) {
			            milesPerSecond = Expression2.safeProduct(knots, new RationalExpr(32L, 100000L));
    	            } else if (knownIds.contains(SpeedUnit.Mach.ordinal())) {
			            milesPerSecond = Expression2.safeProduct(mach, new RationalExpr(211439L, 1000000L));
    	            }
	            }
	            catch (ArithmeticException ex) {
	                milesPerSecond = new Variable("NaN");
	            }
                return milesPerSecond == null ? false : true;
	        // 36 km/h times 5/18 gives 10 m/s.
	        case MetrNaSekunde:
	            try {
    	            if(knownIds.contains(SpeedUnit.KilometrNaGodzine.ordinal())) {
			            metersPerSecond = Expression2.safeProduct(kilometersPerHour, new RationalExpr(5L, 18L));
    	            } else if(knownIds.contains(SpeedUnit.MilaNaGodzine.ordinal())) {
			            // For example, 100 mph times 44704/100000 gives 44.704 m/s.
			            metersPerSecond = Expression2.safeProduct(milesPerHour, new RationalExpr(44704L, 100000L));
    	            } else if (knownIds.contains(SpeedUnit.KilometrNaSekunde.ordinal())) {
			            metersPerSecond = Expression2.safeProduct(kilometersPerSecond, new RationalExpr(1000L));
    	            } else if (knownIds.contains(SpeedUnit.MilaNaSekunde.ordinal())) {
			            // For example, 1 mi/s times 1609344/1000 gives 1609.344 m/s.
			            metersPerSecond = Expression2.safeProduct(milesPerSecond, new RationalExpr(1609344L, 1000L));
    	            } else if (knownIds.contains(SpeedUnit.StopaNaSekunde.ordinal())) {
			            metersPerSecond = Expression2.safeProduct(feetPerSecond, new RationalExpr(3048L, 10000L));
    	            } else if (knownIds.contains(SpeedUnit.Wezel.ordinal())) {
			            metersPerSecond = Expression2.safeProduct(knots, new RationalExpr(514444L, 1000000L));
    	            } else if (knownIds.contains(SpeedUnit.Mach.ordinal())) {
			            metersPerSecond = Expression2.safeProduct(mach, new RationalExpr(340277778L, 1000000L));
    	            }
	            } catch (ArithmeticException ex) {
	                metersPerSecond = new Variable("NaN");
	            }
                return metersPerSecond == null ? false : true;
	        case StopaNaSekunde:
	            try {
    	            // This case tries mph first and km/h only after the km/s, mi/s and m/s
    	            // sources, so with both mph and km/h known the mph factor is used.
    	            if(knownIds.contains(SpeedUnit.MilaNaGodzine.ordinal())) {
			            feetPerSecond = Expression2.safeProduct(milesPerHour, new RationalExpr(1466667L, 1000000L));
    	            } else if(knownIds.contains(SpeedUnit.KilometrNaSekunde.ordinal())) {
			            feetPerSecond = Expression2.safeProduct(kilometersPerSecond, new RationalExpr(3280839895L, 1000000L));
    	            } else if (knownIds.contains(SpeedUnit.MilaNaSekunde.ordinal())) {
			            // For example, 1 mi/s times 5280 gives 5280 ft/s.
			            feetPerSecond = Expression2.safeProduct(milesPerSecond, new RationalExpr(5280L));
    	            } else if (knownIds.contains(SpeedUnit.MetrNaSekunde.ordinal())) {
			            // For example, 10 m/s times 328084/100000 gives 32.8084 ft/s.
			            feetPerSecond = Expression2.safeProduct(metersPerSecond, new RationalExpr(328084L, 100000L));
    	            } else if (knownIds.contains(SpeedUnit.KilometrNaGodzine.ordinal())) {
			            feetPerSecond = Expression2.safeProduct(kilometersPerHour, new RationalExpr(911344L, 1000000L));
    	            } else if (knownIds.contains(SpeedUnit.Wezel.ordinal())) {
			            feetPerSecond = Expression2.safeProduct(knots, new RationalExpr(168781L, 100000L));
    	            } else if (knownIds.contains(SpeedUnit.Mach.ordinal())) {
			            feetPerSecond = Expression2.safeProduct(mach, new RationalExpr(1116396909L, 1000000L));
    	            }
	            }
	            catch (ArithmeticException ex) {
	                feetPerSecond = new Variable("NaN");
	            }
    	        return feetPerSecond == null ? false : true;
	        case Wezel:
	            try {
    	            // As in the ft/s case, mph is checked first and km/h comes after m/s.
    	            if(knownIds.contains(SpeedUnit.MilaNaGodzine.ordinal())) {
			            knots = Expression2.safeProduct(milesPerHour, new RationalExpr(868976L, 1000000L));
    	            } else if(knownIds.contains(SpeedUnit.KilometrNaSekunde.ordinal())) {
			            knots = Expression2.safeProduct(kilometersPerSecond, new RationalExpr(1943844492L, 1000000L));
    	            } else if (knownIds.contains(SpeedUnit.MilaNaSekunde.ordinal())) {
			            knots = Expression2.safeProduct(milesPerSecond, new RationalExpr(3128314471L, 1000000L));
    	            } else if (knownIds.contains(SpeedUnit.MetrNaSekunde.ordinal())) {
			            // For example, 10 m/s times 1943844/1000000 gives 19.43844 kn.
			            knots = Expression2.safeProduct(metersPerSecond, new RationalExpr(1943844L, 1000000L));
    	            } else if (knownIds.contains(SpeedUnit.KilometrNaGodzine.ordinal())) {
			            knots = Expression2.safeProduct(kilometersPerHour, new RationalExpr(539957L, 1000000L));
    	            } else if (knownIds.contains(SpeedUnit.StopaNaSekunde.ordinal())) {
			            knots = Expression2.safeProduct(feetPerSecond, new RationalExpr(592484L, 1000000L));
    	            } else if (knownIds.contains(SpeedUnit.Mach.ordinal())) {
			            knots = Expression2.safeProduct(mach, new RationalExpr(661447084L, 1000000L));
    	            }
	            }
	            catch (ArithmeticException ex) {
	                knots = new Variable("NaN");
	            }
                return knots == null ? false : true;
	        
	        case Mach:
	            try {
    	            // There is no branch for a mach source, since the early return already covers
    	            // a known mach value.
    	            if(knownIds.contains(SpeedUnit.MilaNaGodzine.ordinal())) {
			            mach = Expression2.safeProduct(milesPerHour, new RationalExpr(1314L, 1000000L));
    	            } else if(knownIds.contains(SpeedUnit.KilometrNaSekunde.ordinal())) {
    		            mach = Expression2.safeProduct(kilometersPerSecond, new RationalExpr(2938776L, 1000000L));
    	            } else if (knownIds.contains(SpeedUnit.MilaNaSekunde.ordinal())) {
			            mach = Expression2.safeProduct(milesPerSecond, new RationalExpr(4729501L, 1000000L));
    	            } else if (knownIds.contains(SpeedUnit.MetrNaSekunde.ordinal())) {
			            // For example, 340 m/s times 2939/1000000 gives 0.99926 mach.
			            mach = Expression2.safeProduct(metersPerSecond, new RationalExpr(2939L, 1000000L));
    	            } else if (knownIds.contains(SpeedUnit.KilometrNaGodzine.ordinal())) {
			            mach = Expression2.safeProduct(kilometersPerHour, new RationalExpr(816L, 1000000L));
    	            } else if (knownIds.contains(SpeedUnit.StopaNaSekunde.ordinal())) {
			            mach = Expression2.safeProduct(feetPerSecond, new RationalExpr(896L, 1000000L));
    	            } else if (knownIds.contains(SpeedUnit.Wezel.ordinal())) {
			            mach = Expression2.safeProduct(knots, new RationalExpr(1512L, 1000000L));
    	            }
	            }
	            catch (ArithmeticException ex) {
	                mach = new Variable("NaN");
	            }
                return mach == null ? false : true;
	        // Unreachable for the eight constants, but it keeps the switch complete for the
	        // compiler.
	        default:
	            return false;
	        }
	    }
}
