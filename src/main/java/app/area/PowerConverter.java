package app.area;

import app.i18n.Translator;

/**
 * Converts a power across 6 units; each unit's factor is its size in watts.
 */
public class PowerConverter extends UnitConverter {

	public PowerConverter() {
		super(Translator.translate("Moc"),
				new Unit("Wat", "W", 1L, 1L),
				new Unit("Kilowat", "kW", 1000L, 1L),
				new Unit("Megawat", "MW", 1000000L, 1L),
				new Unit("Koń mechaniczny", "KM", 73549875L, 100000L),
				new Unit("Koń parowy", "hp", 74569987158227L, 100000000000L),
				new Unit("BTU na godzinę", "BTU/h", 29307107017L, 100000000000L));
	}
}
