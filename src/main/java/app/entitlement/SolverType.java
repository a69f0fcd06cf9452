/*
 * Lists the solver modules and purchasable items. The static block fills in each constant's store
 * product id, title key and English name once the enum class loads, and constants without a store
 * product keep a null productId.
 */
package app.entitlement;

import app.i18n.Translator;

/**
 * Enumeracja dostępnych typów rozwiązyw.
 */
public enum  SolverType
{
	All, Ads, GeometrySolver, QuadraticFunction, Sequences, Equations, LinearFunction,
	Algebra, AnalyticGeometry, CircleEquation, Test, Unit, EquationsAndInequations;
	
	private String productId = null;
	private String titleKey = null;
	private String englishName = null;
	
	public String getProductId()
	{
		return productId;
	}
	
	public String getTitle()
	{
		return Translator.translate(titleKey);
	}

	public String getEnglishName()
	{
		return englishName;
	}

	static
	{
		All.productId = "mathstepbystep_all";
		Ads.productId = "mathstepbystep_ad_removal";
		GeometrySolver.productId = "mathstepbystep_geometry";
		QuadraticFunction.productId = "mathstepbystep_quadratic";
		Sequences.productId = null;
		Equations.productId = "mathstepbystep_linearequation";
		LinearFunction.productId = "mathstepbystep_linearfunction";
		Algebra.productId = null;
		AnalyticGeometry.productId = "mathstepbystep_vectors";
		CircleEquation.productId = null;
		Test.productId = null;
		// Unit is absent from this list and keeps its initial null productId.
		EquationsAndInequations.productId = null;
		
		All.titleKey = "";
		// Ads uses its product id string as its title key.
		Ads.titleKey = "mathstepbystep_ad_removal";
		// These keys are passed through translate when SolverType first loads, so they hold the
		// text from whatever translation table is active at that moment, and getTitle then
		// translates that text again.
		GeometrySolver.titleKey = Translator.translate("Geometria");
		QuadraticFunction.titleKey = Translator.translate("Funkcja kwadratowa");
		Sequences.titleKey = Translator.translate("Ciągi matematyczne");
		Equations.titleKey = Translator.translate("Układ równań");
		LinearFunction.titleKey = Translator.translate("Funkcja liniowa");
		Algebra.titleKey = Translator.translate("Algebra");
		AnalyticGeometry.titleKey = Translator.translate("Wektory");
		CircleEquation.titleKey = Translator.translate("Równanie okręgu");
		Unit.titleKey = Translator.translate("Jednostki");
		Test.titleKey = Translator.translate("Test");
		EquationsAndInequations.titleKey = Translator.translate("Równania i nierówności");
		
		All.englishName = "";
		Ads.englishName = "Ads";
		GeometrySolver.englishName = "Geometry";
		QuadraticFunction.englishName = "Quadratic function";
		Sequences.englishName = "Sequences";
		Equations.englishName = "Equations";
		LinearFunction.englishName = "Linear function";
		Algebra.englishName = "Algebra";
		AnalyticGeometry.englishName = "Analytic geometry";
		CircleEquation.englishName = "Circle equation";
		Unit.englishName = "Unit";
		// Test alone gets a translated English name, resolved at class load like the title keys.
		Test.englishName = Translator.translate("Test");
		
		EquationsAndInequations.englishName = "EquationsAndInequations";
	}
}
