/*
 * Defines the pressure units with exact pascal fractions; UnitConverter numbers the cells in this
 * order and converts through pascals.
 */
package app.area;

import app.i18n.Translator;

/**
 * Converts a pressure across 10 units; each unit's factor is its size in pascals.
 */
public class PressureConverter extends UnitConverter {

	public PressureConverter() {
		// Example: a torr is 101325/760 ≈ 133.32 Pa, so 760 Torr equals 101325 Pa, one atmosphere.
		super(Translator.translate("Ciśnienie"),
				new Unit("Paskal", "Pa", 1L, 1L),
				new Unit("Hektopaskal", "hPa", 100L, 1L),
				new Unit("Kilopaskal", "kPa", 1000L, 1L),
				new Unit("Megapaskal", "MPa", 1000000L, 1L),
				new Unit("Bar", "bar", 100000L, 1L),
				new Unit("Atmosfera fizyczna", "atm", 101325L, 1L),
				new Unit("Atmosfera techniczna", "at", 980665L, 10L),
				new Unit("Tor", "Torr", 101325L, 760L),
				new Unit("Milimetr słupa rtęci", "mmHg", 133322387415L, 1000000000L),
				new Unit("PSI", "psi", 6894757293168L, 1000000000L));
	}
}
