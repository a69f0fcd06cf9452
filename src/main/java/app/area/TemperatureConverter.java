package app.area;

import app.i18n.Translator;

/**
 * Converts a temperature across 8 scales: (value + offset) * factor is the temperature in kelvins,
 * so each scale keeps its own zero.
 */
public class TemperatureConverter extends UnitConverter {

	public TemperatureConverter() {
		super(Translator.translate("Temperatura"),
				new Unit("Skala Celsjusza", "°C", 1L, 1L, 27315L, 100L),
				new Unit("Skala Fahrenheita", "°F", 5L, 9L, 45967L, 100L),
				new Unit("Skala Kelwina", "K", 1L, 1L, 0L, 1L),
				new Unit("Skala Rankine'a", "°R", 5L, 9L, 0L, 1L),
				new Unit("Skala Réaumur'a", "°Ré", 5L, 4L, 21852L, 100L),
				new Unit("Skala Rømer'a", "°Rø", 40L, 21L, 13590375L, 100000L),
				new Unit("Skala Delisle", "°De", -2L, 3L, -559725L, 1000L),
				new Unit("Skala Newton'a", "°N", 100L, 33L, 901395L, 10000L));
	}
}
