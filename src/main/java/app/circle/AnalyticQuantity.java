package app.circle;

/**
 * Quantities describing a straight line. Each …Y entry pairs with the …X entry before it.
 */
public enum AnalyticQuantity {
	CoefficientA,
	CoefficientB,
	Root0, // Jej miejsce zerowe
	PointX, // Dowolny punkt
	PointY, // Dowolny punkt Y
	PointAX, // Punkt A prostej
	PointAY, // Punkt A prostej Y
	PointBX, // Punkt B prostej
	PointBY, // Punkt B prostej Y
	MidpointX, // Punkt środkowy z punktów A i B
	MidpointY, // Punkt środkowy Y
	CoefficientGeneralA, // Współczynnik równania ogólnego
	CoefficientGeneralB,
	CoefficientGeneralC,
	PointYValue, // Wartość punktu
	DistanceFromPointToLine,
	DistanceBetweenTwoPoints, // Odległość między punktami A i B
	Midpoint, // Punkt środkowy
	FreeForm,
}
