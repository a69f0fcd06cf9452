/*
 * Maps a SolverType to a freshly built menu object for that module, so each call returns a new
 * instance. Eight types have a case; every other value, such as All, Unit or
 * EquationsAndInequations, falls out of the switch.
 */
package nan.mathstudio.step;

import algebra.topics.core.AlgebraMenu;
import analytic.vectors.menu.AnalyticGeometryMenu;
import app.equation.MenuBuilder;
import app.entitlement.SolverType;
import equations.menu.EquationsMenu;
import geometry.menu.GeometryMenu;
import app.menu.TaskMenuBuilder;
import app.quadratic.tasks.QuadraticMenuBuilder;
import sequences.ui.formula.SequenceMenu;
import app.tutorial.MenuFactory;

public class ModuleFactory {
    public static MenuFactory createModule(SolverType type) {
        switch (type) {
            case GeometrySolver:    return new GeometryMenu();
            case LinearFunction:    return new TaskMenuBuilder();
            case QuadraticFunction: return new QuadraticMenuBuilder();
            case CircleEquation:    return new MenuBuilder();
            case Sequences:         return new SequenceMenu();
            case Equations:         return new EquationsMenu();
            case Algebra:           return new AlgebraMenu();
            case AnalyticGeometry:  return new AnalyticGeometryMenu();
        }
        // Reached for any type without a case, so callers must handle a null result; passing a
        // null type instead throws NullPointerException at the switch itself.
        return null;
    }
}
