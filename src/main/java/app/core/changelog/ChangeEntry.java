/*
 * A changelog row of kind Change that serves as its own detail: getDetail returns this same
 * object, so the type, premium flag, module index and description read through ChangeDetail are
 * the values the constructor stored, while the title is kept by ChangeItem.
 */
package app.core.changelog;

/**
 * One change of a version; it is its own detail.
 */
public class ChangeEntry extends ChangeItem implements ChangeDetail
{
    private ChangeType type;
    private boolean premium;
    private int solverIndex;
    /**
     * Stored without any check, so getDescription returns exactly what the constructor received,
     * null included.
     */
    private String description;

    public ChangeEntry(String title, ChangeType type, boolean premium, int solverIndex, String description)
    {
        super(title);
        this.type = type;
        this.premium = premium;
        this.solverIndex = solverIndex;
        this.description = description;
    }

    @Override public ItemKind getKind()
    {
        return ItemKind.Change;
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
