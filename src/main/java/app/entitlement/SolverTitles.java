/*
 * Maps a solver type to its display title, translating the literal on each call so the translation
 * table active at that moment applies.
 */
package app.entitlement;

import app.i18n.Translator;

public class SolverTitles
{
	public static String getTitle(SolverType solverType)
	{
		switch (solverType)
		{
		case GeometrySolver:		
			return Translator.translate("Geometria");
		case QuadraticFunction:		
			return Translator.translate("Funkcja kwadratowa");
		case Sequences:			
			return Translator.translate("Ciągi matematyczne");
		case Equations:				
			return Translator.translate("Układ równań");
		case LinearFunction:		
			return Translator.translate("Funkcja liniowa");
		case Algebra:				
			return Translator.translate("Algebra");
		case AnalyticGeometry:		
			return Translator.translate("Wektory");
		case CircleEquation:		
			return Translator.translate("Równanie okręgu");
		case Unit:				
			return Translator.translate("Jednostki");
		case EquationsAndInequations:		
			return Translator.translate("Równania i nierówności");
		}
		// All, Ads and Test have no case and get null, and a null solverType throws
		// NullPointerException at the switch.
		return null;
	}
}
