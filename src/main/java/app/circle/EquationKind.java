/*
 * Two equation kinds, each given an integer code the constructor doesn't store.
 */
package app.circle;

public enum EquationKind {
	FirstAndSecondGrade(1000), FirstAndSecondGradeWithParameter(2000);

	EquationKind(int code) {
	}
}
