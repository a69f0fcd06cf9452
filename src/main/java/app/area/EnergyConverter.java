package app.area;

import app.i18n.Translator;

/**
 * Converts an energy across 8 units; each unit's factor is its size in joules.
 */
public class EnergyConverter extends UnitConverter {

	public EnergyConverter() {
		super(Translator.translate("Energia"),
				new Unit("Dżul", "J", 1L, 1L),
				new Unit("Kilodżul", "kJ", 1000L, 1L),
				new Unit("Kilogramometr", "kGm", 980665L, 100000L),
				new Unit("Watogodzina", "Wh", 3600L, 1L),
				new Unit("Kilowatogodzina", "kWh", 3600000L, 1L),
				new Unit("Kalorie", "cal", 41868L, 10000L),
				new Unit("Kilokalorie", "kcal", 41868L, 10L),
				new Unit("BTU", "BTU", 105505585262L, 100000000L));
	}
}
