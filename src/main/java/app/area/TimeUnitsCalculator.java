/*
 * Converts one time quantity among eleven units, from nanoseconds up to 365-day years, keeping one
 * Expression per unit and filling the unknown units from the known ones. A cell id is the ordinal
 * of the matching TimeUnit constant, and every per-cell method maps that ordinal to one field
 * through a switch. Input reaches the fields through validateCell, which calls the setters and so
 * notifyChange. onChanged recalculates, then repeatedly calls deriveUnit for each unit whose id is
 * not yet in activeIds or pendingIds, and marks each filled unit pending. resetCaches and clear
 * null the fields again, and checkCell rejects overflowing values and bounds the rest.
 */
package app.area;

import java.util.ArrayList;
import java.util.LinkedHashMap;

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

/**
 * Relies on the inherited cells, labels, activeIds and pendingIds and on the base methods
 * notifyChange, markPending, recalculateAll and checkBounds; the code below only adds the unit
 * fields and the conversions between them.
 */
public class TimeUnitsCalculator extends FormulaModel {

    /**
     * One field per unit, holding the value in that unit, or null while it is unknown; the
     * setters, setCellValue and deriveUnit write them, and clear and resetCaches null them.
     */
    Expression nanoseconds;
    Expression microseconds;
    Expression milliseconds;
    Expression seconds;
    Expression minutes;
    Expression quarters;
    Expression hours;
    Expression days;
    Expression weeks;
    Expression months;
    Expression years;

    /**
     * Starts from the UnitDefaults default cell set and, through the next constructor, its default
     * labels.
     */
    public TimeUnitsCalculator() {
        this(UnitDefaults.defaultCells());
    }

    /**
     * The getters return the stored field as is, null included; getCellValue dispatches to them by
     * cell id.
     */
    public Expression getDays() {
        return days;
    }

    public Expression getHours() {
        return hours;
    }

    public Expression getQuarters() {
        return quarters;
    }

    public Expression getMonths() {
        return months;
    }

    public Expression getMicroseconds() {
        return microseconds;
    }

    public Expression getMilliseconds() {
        return milliseconds;
    }

    public Expression getMinutes() {
        return minutes;
    }

    public Expression getNanoseconds() {
        return nanoseconds;
    }

    public Expression getYears() {
        return years;
    }

    public Expression getSeconds() {
        return seconds;
    }

    public Expression getWeeks() {
        return weeks;
    }

    /**
     * Builds the cell texts with the precision temporarily set to 10, restoring it afterwards.
     */
    @Override
    public ArrayList<String[]> getCellTexts(int digits, boolean withUnit) {
        // The current precision is saved here so that the finally block can restore it even if the
        // base call throws.
        int prec = MathUtils.getPrecision();
        try {
            MathUtils.setPrecision(10);
            // The withUnit argument is not forwarded: the base always receives true, while digits
            // passes through unchanged.
            return super.getCellTexts(digits, true);
        } finally {
            MathUtils.setPrecision(prec);
        }
    }

    @Override
    public void setCellValue(int cellid, Expression value) {
        // TimeUnit.values()[cellid] ties the cell id to the enum ordinal; an id below 0 or past
        // the last ordinal throws ArrayIndexOutOfBoundsException before any field is touched.
        TimeUnit unit = TimeUnit.values()[cellid];
        // Unlike validateCell, this stores the value directly and does not call notifyChange.
        switch (unit) {
            case Nanosekunda:
                this.nanoseconds = value;
                break;

            case Mikrosekunda:
                this.microseconds = value;
                break;

            case Milisekunda:
                this.milliseconds = value;
                break;

            case Sekunda:
                this.seconds = value;
                break;

            case Minuta:
                this.minutes = value;
                break;

            case Kwadrans:
                this.quarters = value;
                break;

            case Godzina:
                this.hours = value;
                break;

            case Dzien:
                this.days = value;
                break;

            case Tydzien:
                this.weeks = value;
                break;

            case Miesiac:
                this.months = value;
                break;

            case Rok:
                this.years = value;
                break;

        }
    }

    @Override
    public void clear() {
        // Nulls all eleven unit fields, then leaves the rest of the reset to the base clear.
        this.nanoseconds = null;
        this.microseconds = null;
        this.milliseconds = null;
        this.seconds = null;
        this.minutes = null;
        this.quarters = null;
        this.hours = null;
        this.days = null;
        this.weeks = null;
        this.months = null;
        this.years = null;
        super.clear();
    }

    @Override
    protected Report checkCell(int index, Expression expression) {
        Report result;
        // The cell index doubles as the TimeUnit ordinal and as the id of its unit symbol in cells.
        TimeUnit unit = TimeUnit.values()[index];
        // The report is keyed by the cell index and carries the hints that cells holds for that
        // index.
        result = new Report(index, cells.getHints(index));
        // Range wraps the numeric value of the expression; checkBounds below tests its min and
        // max.
        Range range = new Range(expression.getValue());

        // An overflowing value gets only the translated error message and an early return, so no
        // bounds are checked for it.
        if (MathUtils.isOverflow(range.getValue())) {
            result.addMessage(new TypedText(TypedText.Status.Error, Translator.translate("Niepoprawna wartość")));
            return result;
        }

        // Non-positive values get an upper bound of zero.
        if (range.getValue() <= 0) {
            range.setMax(0);
            range.setHasMax(true);
        }
        // For a value such as -2 the range passed here has max 0 with hasMax set; a positive value
        // is checked against the bounds Range was built with.
        this.checkBounds(result, range.getMax(), range.hasMax(), range.getMin(), range.hasMin());
        return result;
    }

    /**
     * Each setter keeps the old value, stores the new one, then passes both to notifyChange under
     * the unit's ordinal, the same number that serves as the cell id.
     */
    public void setDays(Expression days) {
        Expression old = this.days;
        this.days = days;
        // The field is written before notifyChange runs, so anything reached from that call
        // already sees the new days value.
        notifyChange(TimeUnit.Dzien.ordinal(), this.days, old);
    }

    public void setHours(Expression hours) {
        Expression old = this.hours;
        this.hours = hours;
        notifyChange(TimeUnit.Godzina.ordinal(), this.hours, old);
    }

    public void setQuarters(Expression quarters) {
        Expression old = this.quarters;
        this.quarters = quarters;
        notifyChange(TimeUnit.Kwadrans.ordinal(), this.quarters, old);
    }

    public void setMonths(Expression months) {
        Expression old = this.months;
        this.months = months;
        notifyChange(TimeUnit.Miesiac.ordinal(), this.months, old);
    }

    public void setMicroseconds(Expression microseconds) {
        Expression old = this.microseconds;
        this.microseconds = microseconds;
        notifyChange(TimeUnit.Mikrosekunda.ordinal(), this.microseconds, old);
    }

    public void setMilliseconds(Expression milliseconds) {
        Expression old = this.milliseconds;
        this.milliseconds = milliseconds;
        notifyChange(TimeUnit.Milisekunda.ordinal(), this.milliseconds, old);
    }

    public void setMinutes(Expression minutes) {
        Expression old = this.minutes;
        this.minutes = minutes;
        notifyChange(TimeUnit.Minuta.ordinal(), this.minutes, old);
    }

    public void setNanoseconds(Expression nanoseconds) {
        Expression old = this.nanoseconds;
        this.nanoseconds = nanoseconds;
        notifyChange(TimeUnit.Nanosekunda.ordinal(), this.nanoseconds, old);
    }

    public void setYears(Expression years) {
        Expression old = this.years;
        this.years = years;
        notifyChange(TimeUnit.Rok.ordinal(), this.years, old);
    }

    public void setSeconds(Expression seconds) {
        Expression old = this.seconds;
        this.seconds = seconds;
        notifyChange(TimeUnit.Sekunda.ordinal(), this.seconds, old);
    }

    public void setWeeks(Expression weeks) {
        Expression old = this.weeks;
        this.weeks = weeks;
        notifyChange(TimeUnit.Tydzien.ordinal(), this.weeks, old);
    }

    @Override
    public void resetCaches() {
        // Only the units whose ids are in pendingIds are nulled; every other unit field keeps its
        // value.
        for (int id : pendingIds) {
            // Ids map to units by ordinal, as in setCellValue, so an id outside the enum range
            // throws here.
            TimeUnit unit = TimeUnit.values()[id];
            switch (unit) {
                case Nanosekunda:
                    this.nanoseconds = null;
                    break;

                case Mikrosekunda:
                    this.microseconds = null;
                    break;

                case Milisekunda:
                    this.milliseconds = null;
                    break;

                case Sekunda:
                    this.seconds = null;
                    break;

                case Minuta:
                    this.minutes = null;
                    break;

                case Kwadrans:
                    this.quarters = null;
                    break;

                case Godzina:
                    this.hours = null;
                    break;

                case Dzien:
                    this.days = null;
                    break;

                case Tydzien:
                    this.weeks = null;
                    break;

                case Miesiac:
                    this.months = null;
                    break;

                case Rok:
                    this.years = null;
                    break;

            }
        }
        // The base reset runs only after the fields for the pending ids are cleared.
        super.resetCaches();
    }

    @Override
    public String getTitle() {
        // The title goes through Translator, so it follows the active language.
        return Translator.translate("Czas");
    }

    @Override
    protected void onChanged() {
        boolean repeat;

        // recalculateAll runs first, and only afterwards are the known ids collected.
        recalculateAll();
        // knownIndexes is built from clones, so adding to it leaves activeIds and pendingIds
        // unchanged; it starts with every active and pending id.
        ArrayList<Integer> knownIndexes = (ArrayList<Integer>) activeIds.clone();
        knownIndexes.addAll((ArrayList<Integer>) pendingIds.clone());

        // Each pass tries all eleven units in ordinal order. A unit derived in this pass is not in
        // knownIndexes until pendingIds is merged in at the end of the pass. For example, with
        // only hours known, every unit derived in the first pass takes its value from hours, such
        // as minutes = hours × 60.
        do {
            // repeat becomes true when any unit is filled in this pass, which asks for one more
            // pass.
            repeat = false;
            if (deriveUnit(TimeUnit.Nanosekunda, knownIndexes)) {
                // markPending records the derived unit by its ordinal, the same id the other
                // per-cell methods use.
                this.markPending(TimeUnit.Nanosekunda.ordinal());
                repeat = true;
            }
            if (deriveUnit(TimeUnit.Mikrosekunda, knownIndexes)) {
                this.markPending(TimeUnit.Mikrosekunda.ordinal());
                repeat = true;
            }
            if (deriveUnit(TimeUnit.Milisekunda, knownIndexes)) {
                this.markPending(TimeUnit.Milisekunda.ordinal());
                repeat = true;
            }
            if (deriveUnit(TimeUnit.Sekunda, knownIndexes)) {
                this.markPending(TimeUnit.Sekunda.ordinal());
                repeat = true;
            }
            if (deriveUnit(TimeUnit.Minuta, knownIndexes)) {
                this.markPending(TimeUnit.Minuta.ordinal());
                repeat = true;
            }
            if (deriveUnit(TimeUnit.Kwadrans, knownIndexes)) {
                this.markPending(TimeUnit.Kwadrans.ordinal());
                repeat = true;
            }
            if (deriveUnit(TimeUnit.Godzina, knownIndexes)) {
                this.markPending(TimeUnit.Godzina.ordinal());
                repeat = true;
            }
            if (deriveUnit(TimeUnit.Dzien, knownIndexes)) {
                this.markPending(TimeUnit.Dzien.ordinal());
                repeat = true;
            }
            if (deriveUnit(TimeUnit.Tydzien, knownIndexes)) {
                this.markPending(TimeUnit.Tydzien.ordinal());
                repeat = true;
            }
            if (deriveUnit(TimeUnit.Miesiac, knownIndexes)) {
                this.markPending(TimeUnit.Miesiac.ordinal());
                repeat = true;
            }
            if (deriveUnit(TimeUnit.Rok, knownIndexes)) {
                this.markPending(TimeUnit.Rok.ordinal());
                repeat = true;
            }
            // Merging pendingIds after each pass lets the next pass treat the ids listed there as
            // known. The list may hold an id more than once, which contains does not mind. The
            // loop ends on the first pass in which deriveUnit fills nothing.
            knownIndexes.addAll((ArrayList<Integer>) pendingIds.clone());
        } while (repeat);
    }

    /**
     * Uses the given cells with the default labels from UnitDefaults.
     */
    public TimeUnitsCalculator(SolutionSteps cells) {
        this(cells, UnitDefaults.defaultLabels());
    }

    public TimeUnitsCalculator(SolutionSteps cells, LinkedHashMap<Integer, String> units) {
        // cells and labels are assigned before UnitDefaults is built, so it receives these same
        // instances; the created object itself is not stored.
        this.cells = cells;
        this.labels = units;
        new UnitDefaults(this.cells, this.labels);
    }

    /**
     * Stores the value in the field of the given cell; always returns null.
     */
    @Override
    public Report validateCell(int cellid, Expression value) {
        // The value goes through the setters rather than setCellValue, so each store is reported
        // through notifyChange with the old value.
        TimeUnit unit = TimeUnit.values()[cellid];
        switch (unit) {
            case Nanosekunda:
                this.setNanoseconds(value);
                break;

            case Mikrosekunda:
                this.setMicroseconds(value);
                break;

            case Milisekunda:
                this.setMilliseconds(value);
                break;

            case Sekunda:
                this.setSeconds(value);
                break;

            case Minuta:
                this.setMinutes(value);
                break;

            case Kwadrans:
                this.setQuarters(value);
                break;

            case Godzina:
                this.setHours(value);
                break;

            case Dzien:
                this.setDays(value);
                break;

            case Tydzien:
                this.setWeeks(value);
                break;

            case Miesiac:
                this.setMonths(value);
                break;

            case Rok:
                this.setYears(value);
                break;

        }
        return null;
    }

    /**
     * Returns the value stored for the given cell.
     */
    @Override
    public Expression getCellValue(int cellid) {
        // A cell id past the TimeUnit ordinals throws ArrayIndexOutOfBoundsException here rather
        // than returning null.
        TimeUnit unit = TimeUnit.values()[cellid];
        switch (unit) {
            case Nanosekunda:
                return this.getNanoseconds();

            case Mikrosekunda:
                return this.getMicroseconds();

            case Milisekunda:
                return this.getMilliseconds();

            case Sekunda:
                return this.getSeconds();

            case Minuta:
                return this.getMinutes();

            case Kwadrans:
                return this.getQuarters();

            case Godzina:
                return this.getHours();

            case Dzien:
                return this.getDays();

            case Tydzien:
                return this.getWeeks();

            case Miesiac:
                return this.getMonths();

            case Rok:
                return this.getYears();

        }
        // Reached only for a TimeUnit constant that has no case above.
        return null;
    }

    /**
     * Fills one unit's field from the first known source unit and reports whether the field is
     * non-null afterwards. Sources are tested in ordinal order from nanoseconds upward, skipping
     * the unit itself. Each conversion multiplies the source by a RationalExpr factor: the whole
     * ratio when the source is larger, 1 over the ratio when it is smaller. A month counts as 30
     * days and a year as 365.
     */
    private boolean deriveUnit(TimeUnit unit, ArrayList<Integer> knownIndexes) {
        // Protect from overwriting.
        if (knownIndexes.contains(unit.ordinal())) {
            // A unit that is already known is left untouched and reported as not derived, which is
            // what lets the loop in onChanged come to an end.
            return false;
        }

        // ok stays true unless the field is still null after the attempt, or the unit has no case
        // below.
        boolean ok = true;
        switch (unit) {
            case Nanosekunda:

                // The try covers every branch, so an ArithmeticException from whichever product is
                // chosen lands in the catch below.
                try {
                    // Only the first known source is used: with both microseconds and seconds
                    // known, nanoseconds = microseconds × 1000, and seconds is ignored.
                    if (knownIndexes.contains(TimeUnit.Mikrosekunda.ordinal())) {
                        nanoseconds = Expression2.safeProduct(microseconds, new RationalExpr(1000L));
                    } else if (knownIndexes.contains(TimeUnit.Milisekunda.ordinal())) {
                        nanoseconds = Expression2.safeProduct(milliseconds, new RationalExpr(1000000L));
                    } else if (knownIndexes.contains(TimeUnit.Sekunda.ordinal())) {
                        nanoseconds = Expression2.safeProduct(seconds, new RationalExpr(1000000000L));
                    } else if (knownIndexes.contains(TimeUnit.Minuta.ordinal())) {
                        nanoseconds = Expression2.safeProduct(minutes, new RationalExpr(60000000000L));
                    } else if (knownIndexes.contains(TimeUnit.Kwadrans.ordinal())) {
                        nanoseconds = Expression2.safeProduct(quarters, new RationalExpr(900000000000L));
                    } else if (knownIndexes.contains(TimeUnit.Godzina.ordinal())) {
                        nanoseconds = Expression2.safeProduct(hours, new RationalExpr(3600000000000L));
                    } else if (knownIndexes.contains(TimeUnit.Dzien.ordinal())) {
                        nanoseconds = Expression2.safeProduct(days, new RationalExpr(86400000000000L));
                    } else if (knownIndexes.contains(TimeUnit.Tydzien.ordinal())) {
                        nanoseconds = Expression2.safeProduct(weeks, new RationalExpr(604800000000000L));
                    } else if (knownIndexes.contains(TimeUnit.Miesiac.ordinal())) {
                        // The month factor is 30 days: 30 × 86400 s × 10^9 gives 2592000000000000.
                        nanoseconds = Expression2.safeProduct(months, new RationalExpr(2592000000000000L));
                    } else if (knownIndexes.contains(TimeUnit.Rok.ordinal())) {
                        // The year factor is 365 days: 365 × 86400 s × 10^9 gives
                        // 31536000000000000.
                        nanoseconds = Expression2.safeProduct(years, new RationalExpr(31536000000000000L));
                    }
                } catch (ArithmeticException e) {
                    // The NaN Variable is non-null, so a failed product still counts as derived
                    // and gets marked pending.
                    nanoseconds = new Variable("NaN");
                }

                // If no source was known, none of the branches ran and the field keeps what it
                // held; the unit counts as not derived only if that is null.
                if(nanoseconds == null) {
                    ok = false;
                }

                break;

            case Mikrosekunda:

                try {
                    if (knownIndexes.contains(TimeUnit.Nanosekunda.ordinal())) {
                        // Going to a larger unit divides: 2500 ns × 1/1000 gives 2.5 µs.
                        microseconds = Expression2.safeProduct(nanoseconds, new RationalExpr(1L, 1000L));
                    } else if (knownIndexes.contains(TimeUnit.Milisekunda.ordinal())) {
                        microseconds = Expression2.safeProduct(milliseconds, new RationalExpr(1000L));
                    } else if (knownIndexes.contains(TimeUnit.Sekunda.ordinal())) {
                        microseconds = Expression2.safeProduct(seconds, new RationalExpr(1000000L));
                    } else if (knownIndexes.contains(TimeUnit.Minuta.ordinal())) {
                        microseconds = Expression2.safeProduct(minutes, new RationalExpr(60000000L));
                    } else if (knownIndexes.contains(TimeUnit.Kwadrans.ordinal())) {
                        microseconds = Expression2.safeProduct(quarters, new RationalExpr(900000000L));
                    } else if (knownIndexes.contains(TimeUnit.Godzina.ordinal())) {
                        microseconds = Expression2.safeProduct(hours, new RationalExpr(3600000000L));
                    } else if (knownIndexes.contains(TimeUnit.Dzien.ordinal())) {
                        microseconds = Expression2.safeProduct(days, new RationalExpr(86400000000L));
                    } else if (knownIndexes.contains(TimeUnit.Tydzien.ordinal())) {
                        microseconds = Expression2.safeProduct(weeks, new RationalExpr(604800000000L));
                    } else if (knownIndexes.contains(TimeUnit.Miesiac.ordinal())) {
                        microseconds = Expression2.safeProduct(months, new RationalExpr(2592000000000L));
                    } else if (knownIndexes.contains(TimeUnit.Rok.ordinal())) {
                        microseconds = Expression2.safeProduct(years, new RationalExpr(31536000000000L));
                    }
                } catch (ArithmeticException e) {
                    // As with nanoseconds, a failed product leaves NaN here, which counts as a
                    // derived value.
                    microseconds = new Variable("NaN");
                }

                if(microseconds == null) {
                    ok = false;
                }

                break;

            case Milisekunda:

                try {
                    if (knownIndexes.contains(TimeUnit.Nanosekunda.ordinal())) {
                        // Only when no nanosecond value is known does the search go on to
                        // microseconds and then seconds.
                        milliseconds = Expression2.safeProduct(nanoseconds, new RationalExpr(1L, 1000000L));
                    } else if (knownIndexes.contains(TimeUnit.Mikrosekunda.ordinal())) {
                        milliseconds = Expression2.safeProduct(microseconds, new RationalExpr(1L, 1000L));
                    } else if (knownIndexes.contains(TimeUnit.Sekunda.ordinal())) {
                        milliseconds = Expression2.safeProduct(seconds, new RationalExpr(1000L));
                    } else if (knownIndexes.contains(TimeUnit.Minuta.ordinal())) {
                        milliseconds = Expression2.safeProduct(minutes, new RationalExpr(60000L));
                    } else if (knownIndexes.contains(TimeUnit.Kwadrans.ordinal())) {
                        milliseconds = Expression2.safeProduct(quarters, new RationalExpr(900000L));
                    } else if (knownIndexes.contains(TimeUnit.Godzina.ordinal())) {
                        milliseconds = Expression2.safeProduct(hours, new RationalExpr(3600000L));
                    } else if (knownIndexes.contains(TimeUnit.Dzien.ordinal())) {
                        milliseconds = Expression2.safeProduct(days, new RationalExpr(86400000L));
                    } else if (knownIndexes.contains(TimeUnit.Tydzien.ordinal())) {
                        milliseconds = Expression2.safeProduct(weeks, new RationalExpr(604800000L));
                    } else if (knownIndexes.contains(TimeUnit.Miesiac.ordinal())) {
                        milliseconds = Expression2.safeProduct(months, new RationalExpr(2592000000L));
                    } else if (knownIndexes.contains(TimeUnit.Rok.ordinal())) {
                        milliseconds = Expression2.safeProduct(years, new RationalExpr(31536000000L));
                    }
                } catch (ArithmeticException e) {
                    milliseconds = new Variable("NaN");
                }

                if(milliseconds == null) {
                    ok = false;
                }

                break;

            case Sekunda:

                try {
                    if (knownIndexes.contains(TimeUnit.Nanosekunda.ordinal())) {
                        seconds = Expression2.safeProduct(nanoseconds, new RationalExpr(1L, 1000000000L));
                    } else if (knownIndexes.contains(TimeUnit.Mikrosekunda.ordinal())) {
                        seconds = Expression2.safeProduct(microseconds, new RationalExpr(1L, 1000000L));
                    } else if (knownIndexes.contains(TimeUnit.Milisekunda.ordinal())) {
                        // With 1500 ms known and neither nanoseconds nor microseconds known, this
                        // gives seconds = 1500 × 1/1000 = 1.5.
                        seconds = Expression2.safeProduct(milliseconds, new RationalExpr(1L, 1000L));
                    } else if (knownIndexes.contains(TimeUnit.Minuta.ordinal())) {
                        seconds = Expression2.safeProduct(minutes, new RationalExpr(60L));
                    } else if (knownIndexes.contains(TimeUnit.Kwadrans.ordinal())) {
                        seconds = Expression2.safeProduct(quarters, new RationalExpr(900L));
                    } else if (knownIndexes.contains(TimeUnit.Godzina.ordinal())) {
                        // With hours as the first known source, 2 hours give 2 × 3600 = 7200
                        // seconds.
                        seconds = Expression2.safeProduct(hours, new RationalExpr(3600L));
                    } else if (knownIndexes.contains(TimeUnit.Dzien.ordinal())) {
                        seconds = Expression2.safeProduct(days, new RationalExpr(86400L));
                    } else if (knownIndexes.contains(TimeUnit.Tydzien.ordinal())) {
                        seconds = Expression2.safeProduct(weeks, new RationalExpr(604800L));
                    } else if (knownIndexes.contains(TimeUnit.Miesiac.ordinal())) {
                        seconds = Expression2.safeProduct(months, new RationalExpr(2592000L));
                    } else if (knownIndexes.contains(TimeUnit.Rok.ordinal())) {
                        seconds = Expression2.safeProduct(years, new RationalExpr(31536000L));
                    }
                } catch (ArithmeticException e) {
                    seconds = new Variable("NaN");
                }

                if(seconds == null) {
                    ok = false;
                }

                break;

            case Minuta:

                try {
                    if (knownIndexes.contains(TimeUnit.Nanosekunda.ordinal())) {
                        minutes = Expression2.safeProduct(nanoseconds, new RationalExpr(1L, 60000000000L));
                    } else if (knownIndexes.contains(TimeUnit.Mikrosekunda.ordinal())) {
                        minutes = Expression2.safeProduct(microseconds, new RationalExpr(1L, 60000000L));
                    } else if (knownIndexes.contains(TimeUnit.Milisekunda.ordinal())) {
                        minutes = Expression2.safeProduct(milliseconds, new RationalExpr(1L, 60000L));
                    } else if (knownIndexes.contains(TimeUnit.Sekunda.ordinal())) {
                        minutes = Expression2.safeProduct(seconds, new RationalExpr(1L, 60L));
                    } else if (knownIndexes.contains(TimeUnit.Kwadrans.ordinal())) {
                        // 3 quarters give 3 × 15 = 45 minutes.
                        minutes = Expression2.safeProduct(quarters, new RationalExpr(15L));
                    } else if (knownIndexes.contains(TimeUnit.Godzina.ordinal())) {
                        minutes = Expression2.safeProduct(hours, new RationalExpr(60L));
                    } else if (knownIndexes.contains(TimeUnit.Dzien.ordinal())) {
                        minutes = Expression2.safeProduct(days, new RationalExpr(1440L));
                    } else if (knownIndexes.contains(TimeUnit.Tydzien.ordinal())) {
                        minutes = Expression2.safeProduct(weeks, new RationalExpr(10080L));
                    } else if (knownIndexes.contains(TimeUnit.Miesiac.ordinal())) {
                        minutes = Expression2.safeProduct(months, new RationalExpr(43200L));
                    } else if (knownIndexes.contains(TimeUnit.Rok.ordinal())) {
                        // 525600 is 365 days × 1440 minutes, which matches the 365-day year used
                        // in every year factor.
                        minutes = Expression2.safeProduct(years, new RationalExpr(525600L));
                    }
                } catch (ArithmeticException e) {
                    minutes = new Variable("NaN");
                }

                if(minutes == null) {
                    ok = false;
                }

                break;

            case Kwadrans:

                try {
                    if (knownIndexes.contains(TimeUnit.Nanosekunda.ordinal())) {
                        quarters = Expression2.safeProduct(nanoseconds, new RationalExpr(1L, 900000000000L));
                    } else if (knownIndexes.contains(TimeUnit.Mikrosekunda.ordinal())) {
                        quarters = Expression2.safeProduct(microseconds, new RationalExpr(1L, 900000000L));
                    } else if (knownIndexes.contains(TimeUnit.Milisekunda.ordinal())) {
                        quarters = Expression2.safeProduct(milliseconds, new RationalExpr(1L, 900000L));
                    } else if (knownIndexes.contains(TimeUnit.Sekunda.ordinal())) {
                        quarters = Expression2.safeProduct(seconds, new RationalExpr(1L, 900L));
                    } else if (knownIndexes.contains(TimeUnit.Minuta.ordinal())) {
                        quarters = Expression2.safeProduct(minutes, new RationalExpr(1L, 15L));
                    } else if (knownIndexes.contains(TimeUnit.Godzina.ordinal())) {
                        // A quarter is 15 minutes, so an hour is 4 quarters, and 96 per day and
                        // 672 per week follow from 24 and 168 hours.
                        quarters = Expression2.safeProduct(hours, new RationalExpr(4L));
                    } else if (knownIndexes.contains(TimeUnit.Dzien.ordinal())) {
                        quarters = Expression2.safeProduct(days, new RationalExpr(96L));
                    } else if (knownIndexes.contains(TimeUnit.Tydzien.ordinal())) {
                        quarters = Expression2.safeProduct(weeks, new RationalExpr(672L));
                    } else if (knownIndexes.contains(TimeUnit.Miesiac.ordinal())) {
                        quarters = Expression2.safeProduct(months, new RationalExpr(2880L));
                    } else if (knownIndexes.contains(TimeUnit.Rok.ordinal())) {
                        quarters = Expression2.safeProduct(years, new RationalExpr(35040L));
                    }
                } catch (ArithmeticException e) {
                    quarters = new Variable("NaN");
                }

                if(quarters == null) {
                    ok = false;
                }

                break;

            case Godzina:

                try {
                    if (knownIndexes.contains(TimeUnit.Nanosekunda.ordinal())) {
                        hours = Expression2.safeProduct(nanoseconds, new RationalExpr(1L, 3600000000000L));
                    } else if (knownIndexes.contains(TimeUnit.Mikrosekunda.ordinal())) {
                        hours = Expression2.safeProduct(microseconds, new RationalExpr(1L, 3600000000L));
                    } else if (knownIndexes.contains(TimeUnit.Milisekunda.ordinal())) {
                        hours = Expression2.safeProduct(milliseconds, new RationalExpr(1L, 3600000L));
                    } else if (knownIndexes.contains(TimeUnit.Sekunda.ordinal())) {
                        hours = Expression2.safeProduct(seconds, new RationalExpr(1L, 3600L));
                    } else if (knownIndexes.contains(TimeUnit.Minuta.ordinal())) {
                        hours = Expression2.safeProduct(minutes, new RationalExpr(1L, 60L));
                    } else if (knownIndexes.contains(TimeUnit.Kwadrans.ordinal())) {
                        hours = Expression2.safeProduct(quarters, new RationalExpr(1L, 4L));
                    } else if (knownIndexes.contains(TimeUnit.Dzien.ordinal())) {
                        hours = Expression2.safeProduct(days, new RationalExpr(24L));
                    } else if (knownIndexes.contains(TimeUnit.Tydzien.ordinal())) {
                        hours = Expression2.safeProduct(weeks, new RationalExpr(168L));
                    } else if (knownIndexes.contains(TimeUnit.Miesiac.ordinal())) {
                        hours = Expression2.safeProduct(months, new RationalExpr(720L));
                    } else if (knownIndexes.contains(TimeUnit.Rok.ordinal())) {
                        // 8760 is 365 × 24, the same 365-day year.
                        hours = Expression2.safeProduct(years, new RationalExpr(8760L));
                    }
                } catch (ArithmeticException e) {
                    hours = new Variable("NaN");
                }

                if(hours == null) {
                    ok = false;
                }

                break;

            case Dzien:

                try {
                    if (knownIndexes.contains(TimeUnit.Nanosekunda.ordinal())) {
                        days = Expression2.safeProduct(nanoseconds, new RationalExpr(1L, 86400000000000L));
                    } else if (knownIndexes.contains(TimeUnit.Mikrosekunda.ordinal())) {
                        days = Expression2.safeProduct(microseconds, new RationalExpr(1L, 86400000000L));
                    } else if (knownIndexes.contains(TimeUnit.Milisekunda.ordinal())) {
                        days = Expression2.safeProduct(milliseconds, new RationalExpr(1L, 86400000L));
                    } else if (knownIndexes.contains(TimeUnit.Sekunda.ordinal())) {
                        days = Expression2.safeProduct(seconds, new RationalExpr(1L, 86400L));
                    } else if (knownIndexes.contains(TimeUnit.Minuta.ordinal())) {
                        days = Expression2.safeProduct(minutes, new RationalExpr(1L, 1440L));
                    } else if (knownIndexes.contains(TimeUnit.Kwadrans.ordinal())) {
                        days = Expression2.safeProduct(quarters, new RationalExpr(1L, 96L));
                    } else if (knownIndexes.contains(TimeUnit.Godzina.ordinal())) {
                        // With 48 hours as the first known source, days = 48 × 1/24 = 2.
                        days = Expression2.safeProduct(hours, new RationalExpr(1L, 24L));
                    } else if (knownIndexes.contains(TimeUnit.Tydzien.ordinal())) {
                        days = Expression2.safeProduct(weeks, new RationalExpr(7L));
                    } else if (knownIndexes.contains(TimeUnit.Miesiac.ordinal())) {
                        // 30 days per month, consistent with the 720 hours and 43200 minutes used
                        // for months elsewhere.
                        days = Expression2.safeProduct(months, new RationalExpr(30L));
                    } else if (knownIndexes.contains(TimeUnit.Rok.ordinal())) {
                        days = Expression2.safeProduct(years, new RationalExpr(365L));
                    }
                } catch (ArithmeticException e) {
                    days = new Variable("NaN");
                }

                if(days == null) {
                    ok = false;
                }

                break;

            case Tydzien:

                try {
                    if (knownIndexes.contains(TimeUnit.Nanosekunda.ordinal())) {
                        weeks = Expression2.safeProduct(nanoseconds, new RationalExpr(1L, 604800000000000L));
                    } else if (knownIndexes.contains(TimeUnit.Mikrosekunda.ordinal())) {
                        weeks = Expression2.safeProduct(microseconds, new RationalExpr(1L, 604800000000L));
                    } else if (knownIndexes.contains(TimeUnit.Milisekunda.ordinal())) {
                        weeks = Expression2.safeProduct(milliseconds, new RationalExpr(1L, 604800000L));
                    } else if (knownIndexes.contains(TimeUnit.Sekunda.ordinal())) {
                        weeks = Expression2.safeProduct(seconds, new RationalExpr(1L, 604800L));
                    } else if (knownIndexes.contains(TimeUnit.Minuta.ordinal())) {
                        weeks = Expression2.safeProduct(minutes, new RationalExpr(1L, 10080L));
                    } else if (knownIndexes.contains(TimeUnit.Kwadrans.ordinal())) {
                        weeks = Expression2.safeProduct(quarters, new RationalExpr(1L, 672L));
                    } else if (knownIndexes.contains(TimeUnit.Godzina.ordinal())) {
                        weeks = Expression2.safeProduct(hours, new RationalExpr(1L, 168L));
                    } else if (knownIndexes.contains(TimeUnit.Dzien.ordinal())) {
                        // 14 days give 14 × 1/7 = 2 weeks.
                        weeks = Expression2.safeProduct(days, new RationalExpr(1L, 7L));
                    } else if (knownIndexes.contains(TimeUnit.Miesiac.ordinal())) {
                        // Months to weeks uses the decimal 4.285714, 30/7 cut to six places, not
                        // an exact fraction; 2 months give 8.571428 weeks.
                        weeks = Expression2.safeProduct(months, new RationalExpr(4285714L, 1000000L));
                    } else if (knownIndexes.contains(TimeUnit.Rok.ordinal())) {
                        // 52.142857 is 365/7 cut to six decimal places.
                        weeks = Expression2.safeProduct(years, new RationalExpr(52142857L, 1000000L));
                    }
                } catch (ArithmeticException e) {
                    weeks = new Variable("NaN");
                }

                if(weeks == null) {
                    ok = false;
                }

                break;

            case Miesiac:

                try {
                    if (knownIndexes.contains(TimeUnit.Nanosekunda.ordinal())) {
                        months = Expression2.safeProduct(nanoseconds, new RationalExpr(1L, 2592000000000000L));
                    } else if (knownIndexes.contains(TimeUnit.Mikrosekunda.ordinal())) {
                        months = Expression2.safeProduct(microseconds, new RationalExpr(1L, 2592000000000L));
                    } else if (knownIndexes.contains(TimeUnit.Milisekunda.ordinal())) {
                        months = Expression2.safeProduct(milliseconds, new RationalExpr(1L, 2592000000L));
                    } else if (knownIndexes.contains(TimeUnit.Sekunda.ordinal())) {
                        months = Expression2.safeProduct(seconds, new RationalExpr(1L, 2592000L));
                    } else if (knownIndexes.contains(TimeUnit.Minuta.ordinal())) {
                        months = Expression2.safeProduct(minutes, new RationalExpr(1L, 43200L));
                    } else if (knownIndexes.contains(TimeUnit.Kwadrans.ordinal())) {
                        months = Expression2.safeProduct(quarters, new RationalExpr(1L, 2880L));
                    } else if (knownIndexes.contains(TimeUnit.Godzina.ordinal())) {
                        months = Expression2.safeProduct(hours, new RationalExpr(1L, 720L));
                    } else if (knownIndexes.contains(TimeUnit.Dzien.ordinal())) {
                        // 45 days give 45 × 1/30 = 1.5 months.
                        months = Expression2.safeProduct(days, new RationalExpr(1L, 30L));
                    } else if (knownIndexes.contains(TimeUnit.Tydzien.ordinal())) {
                        // 0.233333 is 7/30 cut to six decimals, so 3 weeks give 0.699999 months.
                        months = Expression2.safeProduct(weeks, new RationalExpr(233333L, 1000000L));
                    } else if (knownIndexes.contains(TimeUnit.Rok.ordinal())) {
                        // 12.166667 is 365/30 rounded to six decimal places.
                        months = Expression2.safeProduct(years, new RationalExpr(12166667L, 1000000L));
                    }
                } catch (ArithmeticException e) {
                    months = new Variable("NaN");
                }

                if(months == null) {
                    ok = false;
                }

                break;

            case Rok:

                try {
                    if (knownIndexes.contains(TimeUnit.Nanosekunda.ordinal())) {
                        years = Expression2.safeProduct(nanoseconds, new RationalExpr(1L, 31536000000000000L));
                    } else if (knownIndexes.contains(TimeUnit.Mikrosekunda.ordinal())) {
                        years = Expression2.safeProduct(microseconds, new RationalExpr(1L, 31536000000000L));
                    } else if (knownIndexes.contains(TimeUnit.Milisekunda.ordinal())) {
                        years = Expression2.safeProduct(milliseconds, new RationalExpr(1L, 31536000000L));
                    } else if (knownIndexes.contains(TimeUnit.Sekunda.ordinal())) {
                        years = Expression2.safeProduct(seconds, new RationalExpr(1L, 31536000L));
                    } else if (knownIndexes.contains(TimeUnit.Minuta.ordinal())) {
                        years = Expression2.safeProduct(minutes, new RationalExpr(1L, 525600L));
                    } else if (knownIndexes.contains(TimeUnit.Kwadrans.ordinal())) {
                        years = Expression2.safeProduct(quarters, new RationalExpr(1L, 35040L));
                    } else if (knownIndexes.contains(TimeUnit.Godzina.ordinal())) {
                        years = Expression2.safeProduct(hours, new RationalExpr(1L, 8760L));
                    } else if (knownIndexes.contains(TimeUnit.Dzien.ordinal())) {
                        // 730 days give 730 × 1/365 = 2 years.
                        years = Expression2.safeProduct(days, new RationalExpr(1L, 365L));
                    } else if (knownIndexes.contains(TimeUnit.Tydzien.ordinal())) {
                        // Here the exact fraction 7/365 is used, so 73 weeks give 73 × 7/365 = 1.4
                        // years.
                        years = Expression2.safeProduct(weeks, new RationalExpr(7L, 365L));
                    } else if (knownIndexes.contains(TimeUnit.Miesiac.ordinal())) {
                        // 12 months give 12 × 30/365 = 72/73 of a year, just under one, because a
                        // month is 30 days and a year 365.
                        years = Expression2.safeProduct(months, new RationalExpr(30L, 365L));
                    }
                } catch (ArithmeticException e) {
                    years = new Variable("NaN");
                }

                if(years == null) {
                    ok = false;
                }

                break;

            // A unit with no case here is never derived.
            default:
                ok = false;
                break;

        }
        // true tells onChanged to mark the unit pending and run one more pass.
        return ok;
    }

}
