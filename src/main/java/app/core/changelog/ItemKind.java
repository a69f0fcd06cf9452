package app.core.changelog;

/**
 * A changelog row is either the header of a version or one change in it.
 */
public enum ItemKind
{
    VersionHeader,
    Change
}
