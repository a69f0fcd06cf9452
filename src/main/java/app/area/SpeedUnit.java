package app.area;

/**
 * Ordinals are the cell indexes used by the tables, labels and switches. Reordering the constants
 * moves every cell.
 */
public enum SpeedUnit {
	KilometrNaGodzine,		// Kilometr na godzine
	MilaNaGodzine,			// Mila na godzine
	KilometrNaSekunde,		// Kilometr na sekunde
	MilaNaSekunde,			// Mila na sekunde
	MetrNaSekunde,			// Metr na sekunde
	StopaNaSekunde,			// Stopa na sekunde
	Wezel,					// Wezel
	Mach					// Mach (Predkosc dzwieku 1225 km/h)
}
