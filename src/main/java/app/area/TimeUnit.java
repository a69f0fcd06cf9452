package app.area;

/**
 * The time units of TimeUnitsCalculator. Ordinals are its cell indexes and the keys of
 * UnitDefaults' labels and unit table.
 */
public enum TimeUnit {
	Nanosekunda,
	Mikrosekunda,
	Milisekunda,
	Sekunda,
	Minuta,
	Kwadrans,
	Godzina,
	Dzien,
	Tydzien,
	Miesiac,
	Rok
}
