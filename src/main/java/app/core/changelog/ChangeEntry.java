package app.core.changelog;

/**
 * One change of a version; it is its own detail.
 */
public class ChangeEntry implements ChangeItem, ChangeDetail
{
    private String title;
    private ChangeType type;
    private boolean premium;
    private int solverIndex;
    private String description;

    public ChangeEntry(String title, ChangeType type, boolean premium, int solverIndex, String description)
    {
        this.title = title;
        this.type = type;
        this.premium = premium;
        this.solverIndex = solverIndex;
        this.description = description;
    }

    @Override public ItemKind getKind()
    {
        return ItemKind.Change;
    }

    @Override public String getTitle()
    {
        return title;
    }

    @Override public ChangeDetail getDetail()
    {
        return this;
    }

    @Override public String getDescription()
    {
        return description;
    }

    @Override public int getSolverIndex()
    {
        return solverIndex;
    }

    @Override public boolean isPremium()
    {
        return premium;
    }

    @Override public ChangeType getType()
    {
        return type;
    }
}
