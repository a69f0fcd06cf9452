/*
 * Holds the state of one solution step: raw and plain text arrays, a colour format, referenced
 * step ids, a level, a measure kind and four display flags. The formatted texts are a cache
 * derived from the raw texts and the format. setFormat rebuilds that cache at once, and
 * getFormattedTexts builds it lazily when it is null. setRawTexts does not touch the cache, so new
 * raw texts show formatted only after the next setFormat call. clone gives the copy its own id
 * list and raw text array, so the copy can change them without affecting the original.
 */
package app.core;

import app.core.expr.ExpressionTags;

import java.util.ArrayList;

/**
 * Klasa komórki definiuje wartość. Komórka jest dodatkowo powiązana z innymi komórkami
 */
public class Cell implements Cloneable {
    /**
     * Returned by getKind. setLevel moves the previous value into referencedIds before overwriting
     * it.
     */
    private int level;

    /**
     * Starts as Undefined, so getKindValue returns null only after setKind(null).
     */
    private MeasureKind kind = MeasureKind.Undefined;

    /**
     * Package-private source text for the formatted cache and for getFormattedTexts' fallback.
     */
    String[] rawTexts;
    private ArrayList<Integer> referencedIds;
    /**
     * Cache of rawTexts wrapped in the format colour; null means not derived yet.
     */
    String[] formattedTexts;
    private String[] texts;
    private ColorPalette format;

    private boolean locked;
    private boolean hidden;
    private boolean visible;
    private boolean editable;

    public Cell() {

    }

    public Cell(int level) {
        this.level = level;
    }

    public String[] getTexts() {
        return (this.texts);
    }

    public ArrayList<Integer> getReferencedIds() {
        return (this.referencedIds);
    }

    public String[] getRawTexts() {
        return (this.rawTexts);
    }

    public MeasureKind getKindValue() {
        return (this.kind);
    }

    /**
     * Returns the level field; the MeasureKind comes from getKindValue.
     */
    public int getKind() {
        return (this.level);
    }

    public boolean isLocked() {
        return locked;
    }

    public boolean isHidden() {
        return hidden;
    }

    public boolean isVisible() {
        return (visible);
    }

    public boolean isEditable() {
        return (editable);
    }

    public ColorPalette getFormat() {
        return (this.format);
    }

    public void setFormat(ColorPalette x) {
        this.format = x;
        // Needs both raw texts and a format; otherwise the cache is nulled, and getFormattedTexts
        // then returns the raw texts. The transparent palette reuses the raw array itself instead
        // of wrapping it.
        if (this.rawTexts != null && x != null) {
            if (x == ColorPalette.Tranparent)
                formattedTexts = this.rawTexts;
            else
                formattedTexts = ExpressionTags.wrapWithColor(x, this.rawTexts);
        } else
            formattedTexts = null;
    }

    public void setKind(MeasureKind kind) {
        this.kind = kind;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    public void setEditable(boolean editable) {
        this.editable = editable;
    }

    public void setTexts(String[] texts) {
        this.texts = texts;
    }

    public void setRawTexts(String[] rawTexts) {
        this.rawTexts = rawTexts;
    }

    /**
     * Clears and refills an existing list rather than replacing it, so a list obtained earlier
     * from getReferencedIds sees the new ids. For example, setReferencedIds(4, 9) gives [4, 9],
     * and a call with no arguments leaves an empty list.
     */
    public void setReferencedIds(int... indices) {
        if (this.referencedIds == null)
            this.referencedIds = new ArrayList<>();
        else
            this.referencedIds.clear();
        for (int x : indices)
            this.referencedIds.add(x);
    }

    public void setReferencedIdList(ArrayList<Integer> fs) {
        // Keeps the caller's list itself, so later changes through either reference are shared.
        this.referencedIds = fs;
    }

    public void setLevel(int level) {
        // Example: with level 2, setLevel(5) sets referencedIds to [2], dropping earlier ids, then
        // sets level to 5.
        int x = this.getKind();
        this.setReferencedIds(x);
        this.level = level;
    }

    public String[] getFormattedTexts() {
        // A cached array wins. Otherwise the array is derived and stored when both format and raw
        // texts exist. Failing that, the raw texts are returned uncached and may be null.
        if (formattedTexts != null)
            return (formattedTexts);
        if (this.format != null && this.rawTexts != null) {
            if (this.format == ColorPalette.Tranparent)
                formattedTexts = this.rawTexts;
            else
                formattedTexts = ExpressionTags.wrapWithColor(this.format, this.rawTexts);
            return (formattedTexts);
        }
        return (this.rawTexts);
    }

    @Override
    public Cell clone() {
        Object o = null;
        try {
            // Cell implements Cloneable, so Object.clone does not throw here and the null return
            // is not reached for Cell.
            o = super.clone();
        } catch (CloneNotSupportedException e) {
            System.out.println("Cloning not allowed.");
            return null;
        }
        Cell x = (Cell) o;
        // Copies the ids element by element into a new list, so the clone can change them without
        // affecting the original.
        if (referencedIds != null) {
            ArrayList<Integer> fs = new ArrayList<>(referencedIds.size());
            for (int i = 0; i < referencedIds.size(); i++)
                fs.add(referencedIds.get(i));
            x.setReferencedIdList(fs);
        }
        // texts is not copied here and starts as the same array as the original's.
        if (this.rawTexts != null)
            x.setRawTexts(this.rawTexts.clone());
        // Rebuilds the clone's cache from its copied raw array, so the cache no longer refers to
        // the original's raw array.
        if (this.format != null)
            x.setFormat(this.format);
        return x;
    }
}
