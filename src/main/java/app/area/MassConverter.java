/*
 * Defines the mass units with exact gram fractions; UnitConverter numbers the cells in this order
 * and converts through grams.
 */
package app.area;

import app.i18n.Translator;

/**
 * Converts a mass across 13 units; each unit's factor is its size in grams.
 */
public class MassConverter extends UnitConverter {

	public MassConverter() {
		// Example: a pound is 45359237/100000 = 453.59237 g, so 1 kg is 1000/453.59237 ≈ 2.2046
		// lb; a carat is 2/10 = 0.2 g.
		super(Translator.translate("Masa"),
				new Unit("Miligram", "mg", 1L, 1000L),
				new Unit("Gram", "g", 1L, 1L),
				new Unit("Dekagram", "dag", 10L, 1L),
				new Unit("Kilogram", "kg", 1000L, 1L),
				new Unit("Kwintal", "q", 100000L, 1L),
				new Unit("Tona", "t", 1000000L, 1L),
				new Unit("Uncja", "oz", 28349523125L, 1000000000L),
				new Unit("Funt", "lb", 45359237L, 100000L),
				new Unit("Kamień", "st", 635029318L, 100000L),
				new Unit("Tona krótka", "sh tn", 90718474L, 100L),
				new Unit("Tona długa", "long tn", 10160469088L, 10000L),
				new Unit("Gran", "gr", 6479891L, 100000000L),
				new Unit("Karat", "ct", 2L, 10L));
	}
}
