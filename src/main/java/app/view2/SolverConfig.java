package app.view2;

/**
 * How a SolverPanel's rows behave: shown only, typed into, or read-only results.
 */
public enum SolverConfig {
	Preview,
	FullEdition,
	ReadOnly
}
