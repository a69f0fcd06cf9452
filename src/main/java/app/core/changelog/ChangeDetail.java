package app.core.changelog;

/**
 * What a change row tells besides its title: the kind of change, the module (a SolverType
 * ordinal), whether it came with the premium version, and an optional description.
 */
public interface ChangeDetail
{
    String getDescription();

    int getSolverIndex();

    boolean isPremium();

    ChangeType getType();
}
