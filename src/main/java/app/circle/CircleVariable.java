/*
 * Indexes circle quantities; formulas and tables key by these ordinals, so reordering changes
 * every key.
 */
package app.circle;

public enum CircleVariable {
	CoefficientA, CoefficientB, Radius, Diameter, Area, Perimeter, Root0, Root1, Root2,  PointX, PointY,
	PointAX,
	PointAY,
	PointBX,
	PointBY,
	MidpointX,
	MidpointY,
	CoefficientGeneralA,
	CoefficientGeneralB,
	CoefficientGeneralC, Midpoint
}
