/*
 * Lists the measurements of a truncated cone as enum constants, with ordinals that follow
 * declaration order.
 */
package app.triangle;

/**
 * Enum kluczy dla stożka ściętego.
 */
public enum FrustumQuantity{
	RadiusLarge,
	DiameterLarge,
	RadiusSmall,
	DiameterSmall,
	Height,
	LateralHeight,
	Area,
	AreaLateral,
	AreaBaseLarge,
	AreaBaseSmall,
	Volume,
	PerimeterBaseLarge,
	PerimeterBaseSmall,
	AreaCrossSection,
	AngleCrossSection;
}
