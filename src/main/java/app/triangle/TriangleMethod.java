/*
 * Four named triangle solution methods, listed as enum constants.
 */
package app.triangle;

public enum TriangleMethod {
	IsoscelesByMediaAndHeight,
	IsoscelesByHalfTriangle,
	RightTriangleByMedianA,
	RightTriangleByMedianB
}
