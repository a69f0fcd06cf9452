package app.core.expr;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A collection of {@link Item}s that can be treated as a group.
 *</br></br>
 * In order to allow parent groups to adopt the items of their subgroups
 * without the need to do a deep copy, {@link ItemGroup}s can have {@link Item}s
 * that are shared between this group and outside groups.
 */
public class ItemGroup implements Serializable
{
    /**
     * Stays null until something adds, inserts or shares items. After shareItemsFrom it is the
     * same list object as the other group's, so changes to it show in both groups.
     */
    private ArrayList<Item> items;
    private String name;
    /**
     * Should the addItem functions
     * automatically turn the labels into descriptions?
     */
    private boolean fixNames = false;


    /**
     * The nesting level given to the {@link Item}s
     * added to this group
     */
    private int depth = 0;

    public void setName(String name){ this.name = name; }
    public void setTitle(String name){ setName(name); }
    public String getName(){ return this.name; }

    /**
     * Returns the live list, or null before the first add, so callers must check for null. Changes
     * to the returned list change this group.
     */
    public ArrayList<Item> getItems()
    { return this.items; }
    public ArrayList<Item> getOrCreateItems()
    {
      if(this.items == null)
      { this.items = new ArrayList<>(); }
      return this.items;
    }

    /**
     * Mark all {@link Item}s added afterwards
     * as one level deeper
     */
    public void deepen()
    { this.depth++; }

    public int size()
    {
        // A group whose list was never created reports 0 rather than throwing.
        return ((this.items != null) ? this.items.size()
                                     : 0  );
    }

    public ItemGroup(){
        this(false);
    }


    public ItemGroup(boolean fixNames)
    {
        this.setFixNames(fixNames);
    }

    /**
     * Essentially like Array.set(index, element),
     * but doesn't replace the element, but instead inserts the given one.
     */
    public void insertItem(int index, Item nItem)
    {
        // The list is created even when nItem is null. The null item itself is ignored, and an
        // index outside 0..size() throws from ArrayList.add.
        if(this.items == null)
        { this.items = new ArrayList<>(); }
        if(nItem != null)
        {
            this.normalizeName(nItem);
            this.applyDepth(nItem);
            this.items.add(index, nItem);
        }
    }

    public void add(Item nItem){ addItem(nItem); }
    public void append(Item nItem){ addItem(nItem); }

    public void addItem(Item nItem)
    {
        if(this.items == null)
        {
            this.items = new ArrayList<>();
        }
        if(nItem != null)
        {
            this.normalizeName(nItem);
            this.applyDepth(nItem);
            this.items.add(nItem);
        }
    }
    /**
     * Share, not copy,
     * the items of the given other group.
     * </br>
     * Keep in mind, that relying and changing these shared
     * {@link Item}s in this group could lead to overwriting
     * some other group's {@link Item}s as well
     *
     * @param otherGroup - the group whose items
     *              to adopt
     */
    public void shareItemsFrom(ItemGroup otherGroup)
    {
        if(otherGroup != null)
        {
            // This replaces the own list instead of merging into it. If otherGroup has no list
            // yet, this group's list becomes null too.
            this.items = otherGroup.getItems();
        }
    }

    public void removeItemAt(int index)
    {
      if(this.items != null)
      {
        // Does nothing while the list is null. An index out of range throws from ArrayList.remove.
        this.items.remove(index);
      }
    }


    /**
     * Apply this group's nesting level to the given {@link Item}.
     * @param item - the item to effect
     */
    private void applyDepth(Item item)
    {
        // At depth 0 the item keeps whatever level it already had.
        if(this.depth > 0)
        { item.setLevel(this.depth); }
    }


    /**
     * Fix the names of the given {@link Item} by moving
     * the label to the description
     * if there isn't one yet.
     * @param item - the item to fix
     */
    private void normalizeName(Item item)
    {
        if(this.fixNames && // Don't do this if no fixing is enabled by default
           item != null && // Avoid null pointer exceptions
           item.getLabel() != null && // Don't do this if there's no label to begin with
           !item.getLabel().isEmpty() && // Same if the label is empty
           (// The description needs to either be null
            item.getDescription() == null ||
            // or empty
            item.getDescription().isEmpty() ) )
        {
            // The label moves only when the description is null or empty, so an existing
            // description is never overwritten.
            item.setDescription(item.getLabel());
            item.setLabel(null);
        }
    }

    /**
     * Add the given {@link Item}s to this {@link ItemGroup}.
     * With a maximum rank of -1 all items are added;
     * otherwise only those with a rank not above the given one
     * that aren't in this group yet.
     * @param items
     * @param maxRank
     */
    public void addItemsUpTo(ArrayList<Item> items, int maxRank)
    {
        if(this.items == null)
        { this.items = new ArrayList<>(); }
        if(items != null)
        {
          if(maxRank == -1) {
            // Items are added without duplicate checks or name fixing. Depth is applied to the
            // same objects, so their level also changes in any other group holding them.
            this.items.addAll(items);
            if(this.depth > 0){
              for(Item it : items) {
                this.applyDepth(it); }
            }
          }else
          {
              for(Item it : items)
              {
                  // Membership uses Item.equals, so items that compare equal by names or source
                  // count as already present. Only -1 means "all"; other negative values filter by
                  // rank.
                  if( it.getRank() <= maxRank &&
                      (! this.items.contains(it)) )
                  {
                    this.items.add(it);
                    this.applyDepth(it);
                  }
              }
          }
        }
    }

    public void addItems(ArrayList<Item> items){
        this.addItemsUpTo(items, -1);
    }

    public void addAll(ItemGroup group){ addAllFromGroup(group); }

    public void addGroup(ItemGroup group){
        this.addGroupUpTo(group, -1);
    }

    public Item getItem(int index)
    { return ((this.items != null) ? this.items.get(index)
                                  : null ); }
    public Item get(int index){ return getItem(index); }

    public void addGroupUpTo(ItemGroup group, int maxRank)
    {
        if(group != null){
            this.addItemsUpTo(group.getItems(), maxRank); }
    }

    /**
     * addItem repeats both steps. The second name fix finds the label already null, and the level
     * is set to the same depth.
     */
    public void addNormalized(Item it){
        this.normalizeName(it);
        this.applyDepth(it);
        this.addItem(it);
    }

    /**
     * Add only the items of the other
     * group, but not the other group's properties,
     * to this group
     * @param other
     */
    public void addAllFromGroup(ItemGroup other)
    {
        if(this.items == null)
        { this.items = new ArrayList<>(); }
        if(other != null &&
           other.getItems() != null)
        {
            // Items are taken by reference without name fixing or depth, unlike addItem.
            this.items.addAll(other.getItems());
        }
    }

    public void addAllItems(ArrayList<Item> items){
        if(this.items == null)
        { this.items = new ArrayList<>(); }
        if(items != null)
        { this.items.addAll(items); }
    }

    public void reserve(int size)
    {
        // Does nothing while the list is null, so no capacity is reserved before the first add.
        if(this.items != null)
        { this.items.ensureCapacity(size); }
    }

    public void setFixNames(boolean isTrue){
        this.fixNames = isTrue;
    }

    public void exit()
    {
      // Undoes one deepen call and never lets the depth go below 0.
      if(this.depth > 0) {
        this.depth--; }
    }
}
