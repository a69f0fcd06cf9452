/*
 * Enum keys for triangle quantities: sides, perimeter, area, heights, angles and their sines and
 * cosines, radii and medians.
 */
package app.triangle;

public enum EquationKey {
	SideA,
	SideB,
	SideC,
	Perimeter,
	Area,
	HeightA,
	HeightB,
	HeightC,
	Alpha,
	Beta,
	Gamma,
	HalfPerimeter,
	Inradius,
	Circumradius,
	SineAlpha,
	SineBeta,
	SineGamma,
	CosineAlpha,
	CosineBeta,
	CosineGamma,
	MedianA,
	MedianB,
	MedianC
}
