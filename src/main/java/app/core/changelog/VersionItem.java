package app.core.changelog;

/**
 * The header row of one version, e.g. "Version 2.13".
 */
public class VersionItem extends ChangeItem
{
    public VersionItem(String title)
    {
        super(title);
    }

    @Override public ItemKind getKind()
    {
        return ItemKind.VersionHeader;
    }

    @Override public ChangeDetail getDetail()
    {
        return null;
    }
}
