package app.entitlement;

/**
 * The entitlement source given to AppPreferences.init. The methods return a boxed Boolean, so
 * callers that unbox a null result get an exception.
 */
public abstract class FeatureProvider 
{
	public abstract String getName();

	public abstract Boolean isSolverEnabled(SolverType solverType);
	
	public abstract Boolean isPremium();

	/** isSolverEnabled under the name the module menus and activities use. */
	public Boolean isAvailable(SolverType solverType) { return isSolverEnabled(solverType); }

	/** isSolverEnabled under the name the circle-equation screens use. */
	public Boolean isEnabledFor(SolverType solverType) { return isSolverEnabled(solverType); }

}
