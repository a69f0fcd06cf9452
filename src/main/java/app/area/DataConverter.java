package app.area;

import app.i18n.Translator;

/**
 * Converts an amount of data across 7 units; each unit's factor is its size in bits.
 */
public class DataConverter extends UnitConverter {

	public DataConverter() {
		super(Translator.translate("Dane I").replace(" I", ""),
				new Unit("Bit", "b", 1L, 1L),
				new Unit("Bajt", "B", 8L, 1L),
				new Unit("Kilobajt", "kB", 8192L, 1L),
				new Unit("Megabajt", "MB", 8388608L, 1L),
				new Unit("Gigabajt", "GB", 8589934592L, 1L),
				new Unit("Terabajt", "TB", 8796093022208L, 1L),
				new Unit("Petabajt", "PB", 9007199254740992L, 1L));
	}
}
