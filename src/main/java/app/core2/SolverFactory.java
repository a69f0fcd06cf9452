/*
 * Maps a Dimension to a new LinearSystem, passing true for ThreeDimensional and false for
 * TwoDimensional; other values yield null.
 */
package app.core2;

import app.circle.LinearSystem;
import app.core.FormulaModel;

public class SolverFactory{
	public static FormulaModel createSolver(Dimension type) {
		switch (type){
		case TwoDimensional:
			return new LinearSystem(false);
		case ThreeDimensional:
			return new LinearSystem(true);

		}
		return null;
	}
}
