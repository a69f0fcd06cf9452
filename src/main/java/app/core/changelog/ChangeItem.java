package app.core.changelog;

/**
 * One row of the changelog. A version header has no detail.
 */
public interface ChangeItem
{
    ItemKind getKind();

    String getTitle();

    ChangeDetail getDetail();
}
