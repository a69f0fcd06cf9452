package app.area;

/**
 * The area units of AreaConverter. Ordinals are its cell indexes and the keys of AreaDefaults'
 * labels and unit table.
 */
public enum CircleProperty {
	Milimetr2,		// Milimetr kwadratowy
	Centymetr2,		// Centymetr kwadratowy
	Decymetr2,		// Decymetr kwadratowy
	Metr2,			// Metr kwadratowy
	Kilometr2,		// Kilometr kwadratowy
	Cal2,			// Cal kwadratowy
	Stopa2,			// Stopa kwadratowa
	Jard2,			// Jard kwadratowy
	Mila2,			// Mila kwadratowa
	Ar,				// Ar
	Hektar,			// Hektar
	AkrUK,			// Akr (UK)
	AkrUS			// Akr (US)
}
