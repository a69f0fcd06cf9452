package app.core.changelog;

/**
 * One row of the changelog, under its title. A version header has no detail.
 */
public abstract class ChangeItem
{
    private String title;

    protected ChangeItem(String title)
    {
        this.title = title;
    }

    public String getTitle()
    {
        return title;
    }

    public abstract ItemKind getKind();

    public abstract ChangeDetail getDetail();
}
