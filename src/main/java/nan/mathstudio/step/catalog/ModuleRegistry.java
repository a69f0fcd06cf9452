/*
 * Builds the search index out of module groups. registerModules always adds four groups, each
 * given the stored options for its SolverType ordinal. It adds seven more, built without stored
 * options, only when EditionGate.activeModule is All.
 */
package nan.mathstudio.step.catalog;

import app.topics.core.AlgebraTopic;
import app.topics.core.EquationsTopic;
import analytic.vectors.menu.AnalyticGeometryTopic;
import app.settings.AppPreferences;
import app.equation.EquationTypeList;
import app.entitlement.SolverType;
import search.index.SearchIndex;
import equations.menu.SystemMenu;
import app.geometry.GeometryShapeList;
import app.menu.TaskTypeList;
import app.quadratic.tasks.QuadraticTaskMenu;
import sequences.ui.formula.FormulaMenu;
import units.UnitCategories;

import nan.mathstudio.step.EditionGate;

/**
 * Search index that contains all modules available in this build
 * of the app.
 */
public class ModuleRegistry extends SearchIndex {

    public void registerModules() {
        // Each option list is read under the same ordinal that the group stands for, so
        // ModuleCatalog receives the list stored under All.
        addGroup(new ModuleCatalog(AppPreferences.getOptionsFor(SolverType.All.ordinal())));
        addGroup(new GeometryShapeList(AppPreferences.getOptionsFor(SolverType.GeometrySolver.ordinal())));
        addGroup(new TaskTypeList(AppPreferences.getOptionsFor(SolverType.LinearFunction.ordinal())));
        addGroup(new QuadraticTaskMenu(AppPreferences.getOptionsFor(SolverType.QuadraticFunction.ordinal())));

        // Groups registered only when the active module is All.
        if (EditionGate.activeModule == SolverType.All) {
            // Unlike the four groups above, these are constructed without a saved option list.
            addGroup(new FormulaMenu());
            addGroup(new EquationsTopic());
            addGroup(new SystemMenu());
            addGroup(new AnalyticGeometryTopic());
            addGroup(new AlgebraTopic());
            addGroup(new EquationTypeList());
            addGroup(new UnitCategories());
        }
    }
}
