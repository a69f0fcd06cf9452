package app.circle;

/**
 * Slots of a system of up to three equations, where the digit is the equation number. VariableTerm
 * maps X slots to x, Y slots to y, and the rest to z.
 */
public enum SystemSlot {
	CoefficientX1, // Współczynnik przy X równania pierwszego
	CoefficientX2, // Współczynnik przy X równania drugiego
	CoefficientX3, // Współczynnik przy X równania trzeciego
	CoefficientY1, // Współczynnik przy Y równania pierwszego
	CoefficientY2, // Współczynnik przy Y równania drugiego
	CoefficientY3, // Współczynnik przy Y równania trzeciego
	CoefficientZ1, // Współczynnik przy Z równania pierwszego
	CoefficientZ2, // Współczynnik przy Z równania drugiego
	CoefficientZ3, // Współczynnik przy Z równania trzeciego
	Constant1, Constant2, Constant3, // Wartość liczbowa (stała)
	ResultX, // Rozwiązanie X
	ResultY, // Rozwiązanie Y
	ResultZ, // Rozwiązanie Z
	LeftSideEquation1, RightSideEquation1, // Lewa i prawa strona równania pierwszego
	LeftSideEquation2, RightSideEquation2, // Lewa i prawa strona równania drugiego
	LeftSideEquation3, RightSideEquation3, // Lewa i prawa strona równania trzeciego
}
