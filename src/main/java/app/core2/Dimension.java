/*
 * Selects the two- or three-dimensional variant passed to SolverFactory.createSolver.
 */
package app.core2;

public enum Dimension
{
    TwoDimensional,
    ThreeDimensional,
}
