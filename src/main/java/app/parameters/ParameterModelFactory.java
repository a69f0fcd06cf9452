/*
 * Builds the VisualizationPanel for one solver choice from two integers. type is taken as a
 * SolverType ordinal, and index as an ordinal of the enum that solver uses. The chosen enum
 * constant and the context go to a new factory made for that solver, and its result is returned.
 * Both integers must match the current order of their enums, and a value out of range throws
 * ArrayIndexOutOfBoundsException.
 */
package app.parameters;

import android.content.Context;

import app.factory.FormulaFactory;
import app.factory.HolderFactory;
import analytic.model.CircleProperty2;
import analytic.presentation.AnalyticGeometryFactory;
import app.circle.ConicFigure;
import app.circle.EquationKind;
import app.circle.LcmGcdCalculator;
import app.circle.LineEquation;
import app.circle.QuadraticSolver;
import app.calc.panel.VisualizationPanel;
import app.entitlement.SolverType;
import app.triangle.ShapeType;
import app.visualization.ViewFactory;
import app.core2.Dimension;
import app.core.presentation.VisualizationFactory;
import app.formula2.ModelFactory;
import app.presentation.PresenterFactory;
import quadratic.presentation.QuadraticFactory;
import sequences.ui.formula.ConeParam;
import units.area.HalfEquilateralTriangle;
import units.presentation.UnitFactory;

public class ParameterModelFactory {

    /**
     * For example, type = SolverType.Algebra.ordinal() and index = 0 take the first
     * LcmGcdCalculator.Operation and pass it to a new HolderFactory.
     */
    public static VisualizationPanel create(int index, int type, Context context) {
        // Stays null, and is returned as null, for a SolverType that has no case below.
        VisualizationPanel rs = null;

        SolverType solverType = SolverType.values()[type];

        switch (solverType) {
            case Algebra:
                // In each case index is decoded with a different enum, so the same number means a
                // different choice for each solver.
                LcmGcdCalculator.Operation op =  LcmGcdCalculator.Operation.values()[index];
                HolderFactory modelFactory8 = new HolderFactory();
                rs = modelFactory8.create(op, context);
                break;
            case LinearFunction:
                LineEquation.LineForm lineForm = LineEquation.LineForm.values()[index];
                PresenterFactory modelFactory = new PresenterFactory();
                rs = modelFactory.createPresenter(lineForm, context);
                break;

            case QuadraticFunction:
                QuadraticSolver.FormType formType1 = QuadraticSolver.FormType.values()[index];
                QuadraticFactory modelFactory2 = new QuadraticFactory();
                rs = modelFactory2.create(formType1, context);
                break;
            case AnalyticGeometry:
                CircleProperty2 property = CircleProperty2.values()[index];
                AnalyticGeometryFactory modelFactory5 = new AnalyticGeometryFactory();
                rs = modelFactory5.create(property, context);
                break;
            case GeometrySolver:
                ShapeType figure = ShapeType.values()[index];
                // This case uses app.formula2.PresenterFactory, not the imported app.presentation
                // class with the same simple name.
                app.formula2.PresenterFactory figureSolver = new app.formula2.PresenterFactory();
                rs = figureSolver.createPresenter(figure, context);
                break;

            case Sequences:
                ConeParam coneParam = ConeParam.values()[index];
                ModelFactory modelFactory4 = new ModelFactory();
                rs = modelFactory4.createPresenter(coneParam, context);
                break;
            case CircleEquation:
                ConicFigure.EquationForm equationForm = ConicFigure.EquationForm.values()[index];
                ViewFactory viewFactory = new ViewFactory();
                rs = viewFactory.createViewCreator(equationForm, context);
                break;
            case Equations:
                Dimension dimension = Dimension.values()[index];
                VisualizationFactory factory3 = new VisualizationFactory();
                rs =  factory3.createPresentation(dimension, context);
                break;
            case EquationsAndInequations:
                EquationKind equationKind = EquationKind.values()[index];
                FormulaFactory factory6 = new FormulaFactory();
                rs = factory6.create(equationKind, context);
                break;
            case Unit:
                HalfEquilateralTriangle halfEquilateralTriangle = HalfEquilateralTriangle.values()[index];
                UnitFactory unitFactory = new UnitFactory();
                rs = unitFactory.create(halfEquilateralTriangle, context);
                break;

        }

        // Null only when solverType matched no case or the chosen factory itself returned null.
        return rs;
    }
}
