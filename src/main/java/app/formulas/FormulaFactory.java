/*
 * Builds the FormulaData for a solver screen by turning the numeric id into a SolverType and
 * handing the same FormulaModel to the factory chosen for that type.
 */
package app.formulas;

import app.visualization.PresenterFactory;

import app.core.FormulaModel;
import app.entitlement.SolverType;

import equations.formulas.EquationsFormulaFactory;

import app.factory.ChartFactory;

import app.presentation.PresentationFactory;

import quadratic.formulas.QuadraticFunctionGroup;

public class FormulaFactory {

	public static FormulaData create(int id, FormulaModel formulaModel) {
		// The id is used as a SolverType ordinal, so a negative or too-large id throws
		// ArrayIndexOutOfBoundsException.
		SolverType solverType = SolverType.values()[id];
		switch (solverType) {
			case EquationsAndInequations:
				return new EquationsFormulaFactory().create(formulaModel);

			case GeometrySolver:
				return new ChartFactory().create(formulaModel);

			case LinearFunction:
				return new PresentationFactory().createPresentation(formulaModel);

			case CircleEquation:
				return new PresenterFactory().createItemView(formulaModel);

			case QuadraticFunction:
				return new QuadraticFunctionGroup().create(formulaModel);
		}

		// Any SolverType constant not matched above falls back to the ChartFactory result.
		return new ChartFactory().create(formulaModel);
	}
}
