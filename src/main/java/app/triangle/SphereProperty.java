/*
 * Sphere measures, plus those of its great circle, sector, cap and segment.
 */
package app.triangle;

public enum SphereProperty {
	Radius,
	Diameter,
	Area,
	Volume,
	
	AreaGreatCircle,
	PerimeterGreatCircle,
	SectorArea,
	SectorVolume,
	CapArea,
	SegmentRadius,
	SegmentHeight,
	SegmentArea,
	SegmentVolume
}
