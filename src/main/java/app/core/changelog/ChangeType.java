package app.core.changelog;

/**
 * What a change brought: a new feature, a new look, or a fix.
 */
public enum ChangeType
{
    ApplicationFeature,
    ApplicationLook,
    BugFix
}
