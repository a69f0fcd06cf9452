package app.core.changelog;

/**
 * The header row of one version, e.g. "Version 2.13".
 */
public class VersionItem implements ChangeItem
{
    private String title;

    public VersionItem(String title)
    {
        this.title = title;
    }

    @Override public ItemKind getKind()
    {
        return ItemKind.VersionHeader;
    }

    @Override public String getTitle()
    {
        return title;
    }

    @Override public ChangeDetail getDetail()
    {
        return null;
    }
}
