/*
 * Defines the volume units, metric and imperial, with exact litre fractions; UnitConverter numbers
 * the cells in this order and converts through litres.
 */
package app.area;

import app.i18n.Translator;

/**
 * Converts a volume across 17 units; each unit's factor is its size in litres.
 */
public class VolumeConverter extends UnitConverter {

	public VolumeConverter() {
		// A cubic decimetre and a litre share the factor 1/1, so they show the same value.
		// Example: a gallon is 3785411784/1000000000 = 3.785411784 l, so 1 gal is 3785.411784 ml.
		super(Translator.translate("Objętość"),
				new Unit("Mililitr", "ml", 1L, 1000L),
				new Unit("Centylitr", "cl", 1L, 100L),
				new Unit("Decylitr", "dl", 1L, 10L),
				new Unit("Litr", "l", 1L, 1L),
				new Unit("Milimetr sześcienny", "mm³", 1L, 1000000L),
				new Unit("Centymetr sześcienny", "cm³", 1L, 1000L),
				new Unit("Decymetr sześcienny", "dm³", 1L, 1L),
				new Unit("Metr sześcienny", "m³", 1000L, 1L),
				new Unit("Cal sześcienny", "in³", 16387064L, 1000000000L),
				new Unit("Stopa sześcienna", "ft³", 28316846592L, 1000000000L),
				new Unit("Jard sześcienny", "yd³", 764554857984L, 1000000000L),
				new Unit("Galon", "gal", 3785411784L, 1000000000L),
				new Unit("Uncja objętości", "fl oz", 295735295625L, 10000000000000L),
				new Unit("Pinta", "pt", 473176473L, 1000000000L),
				new Unit("Kwarta", "qt", 946352946L, 1000000000L),
				new Unit("Buszel", "bu", 35239070166880L, 1000000000000L),
				new Unit("Baryłka ropy", "bbl", 158987294928L, 1000000000L));
	}
}
