/*
 * Defines the length units by name, symbol and an exact fraction of a metre, which UnitConverter
 * turns into cells indexed by list position.
 */
package app.area;

import app.i18n.Translator;

/**
 * Converts a length across 13 units; each unit's factor is its size in metres.
 */
public class LengthConverter extends UnitConverter {

	public LengthConverter() {
		// Reordering these entries renumbers the cells. Example: a mile is 1609344/1000 = 1609.344
		// m, so 1 km is 1000/1609.344 ≈ 0.6214 mi.
		super(Translator.translate("Długość, odległość"),
				new Unit("Milimetr", "mm", 1L, 1000L),
				new Unit("Centymetr", "cm", 1L, 100L),
				new Unit("Decymetr", "dm", 1L, 10L),
				new Unit("Metr", "m", 1L, 1L),
				new Unit("Kilometr", "km", 1000L, 1L),
				new Unit("Cal", "in", 254L, 10000L),
				new Unit("Stopa", "ft", 3048L, 10000L),
				new Unit("Jard", "yd", 9144L, 10000L),
				new Unit("Mila", "mi", 1609344L, 1000L),
				new Unit("Liga", "lea", 4828032L, 1000L),
				new Unit("Kabel", "cb", 1852L, 10L),
				new Unit("Mila morska", "NM", 1852L, 1L),
				new Unit("Liga morska", "NL", 5556L, 1L));
	}
}
