package app.core.expr;

import app.core.DataSource;
import app.core.FormattedRow;
import app.core.TextStyle;
import java.io.Serializable;
import java.util.ArrayList;

/**
 * An item adds a layer of metadata to a {@link FormattedRow} object.
 */
public class Item implements Serializable
{

  public void setNames(String[] names){
    // Names live in the data row's parts, not in a field of this item.
    this.data.setParts(names); }
  public String[] getNames(){
    return this.data.getParts(); }


  /**
   * Stores the arity in the item's data row.
   */
  public void setPrecision(int prec){
    // This is the data row's index slot, separate from this item's own index field set by
    // setIndex.
    this.data.setIndex(prec); }

  /**
   * This is the item's own index and is unrelated to the arity kept in the data row.
   */
  public void setIndex(int index){ this.index = index; }
  public int getIndex(){ return this.index; }

  /**
   * Stays 0 until an ItemGroup with depth above 0 adds this item.
   */
  public int getLevel(){ return this.level; }

  /**
   * @return the arity stored in the item's data row
   */
  public int getArity(){ return this.data.getIndex(); }


  /**
   * Returns
   * whether the given object is equal to this {@link Item}.
   * <ol>
   *   <li>If either item has names, both must have the same number of names,
   *   equal after trimming, and neither item may be frozen.</li>
   *   <li>Otherwise the items are equal if neither has a {@link DataSource}
   *   or both point to the same one,</li>
   *   <li>or if both labels are set and equal.</li>
   * </ol>
   * @param o
   */
  @Override
  public boolean equals(Object o)
  {
    // ItemGroup.addItemsUpTo relies on this method to skip items already in the group. Null or
    // non-Item arguments fall through to false.
    if(o instanceof Item)
    {
      Item it = (Item) o;
      String[] itNames = it.getNames();
      //
      //
      // Check names
      if( (itNames != null &&
            itNames.length != 0)
           ||
          (this.getNames() != null &&
           this.getNames().length != 0) )
      {
        // If either side has names but this check fails (one side null, a frozen item or different
        // lengths), the result is false. Source and labels are then never compared.
        if( itNames != null &&
            this.getNames() != null &&
            (! this.isFrozen()) &&
            (! it.isFrozen()) &&
            itNames.length == this.getNames().length
           )
        {
          boolean nameError = false;
          for(int lgc = 0;
              lgc < itNames.length &&
              nameError == false; lgc++)
          { nameError = (! itNames[lgc].trim().equals
                                  (this.getNames()[lgc].trim()));
          }
          return (! nameError);
        }
      }
      //
      //
      // Check source binding
      else if( ( this.source == null && it.getSource() == null ) ||
          ( this.source != null &&
            it.getSource() != null &&
            this.source == it.getSource() ) )
      { return true; }
      //
      //
      // [ else ]
      // Check labels
      else if(    this.getLabel() != null &&
                  it.getLabel() != null &&
                  this.getLabel().equals(it.getLabel()))
      { return true; }
    }
    return false;
  }

  /**
   * @return The rank of this item.
   */
  public int getRank(){ return this.rank; }

  /**
   * Return whether this {@link Item}
   * is bound to a {@link DataSource} object.
   *
   * @return -
   * <table>
   *   <tr>
   *     <td>true</td>
   *     <td> - if this {@link Item} is associated with
   *     a {@link Item#source}</td>
   *   </tr>
   *   <tr>
   *     <td>false</td>
   *     <td> - if this {@link Item} doesn't have a {@link DataSource}</td>
   *   </tr>
   * </table>
   */
  public boolean hasSource(){ return this.source != null; }

  public DataSource getSource(){ return this.source; }

  public void setLevel(int level){ this.level = level; }
  public TextStyle getType(){ return this.type; }

  /**
   * Defaults to 0, so every item passes an addItemsUpTo filter with maxRank 0 or above unless a
   * rank is given.
   */
  private int rank = 0;
  private int index;
  /**
   * The {@link TextStyle} of this item
   */
  private TextStyle type = TextStyle.Normal;
  /**
   * A frozen item is never equal to another item by its names
   */
  private boolean frozen = false;
  /**
   * The {@link Item} nesting level.
   */
  private int level = 0;

  /*
   * Holds the names, label, description, arity and integers of this item
   */
  private FormattedRow data;

  /**
   * Only the DataSource constructors set this; every other constructor leaves it null.
   */
  private DataSource source;

    /**
     * Creates an item bound to the given data source.
     *
     * @param source - the data source this item should be associated with
     */
  public Item(DataSource source){
    this(source, null, null); }
    /**
     * Creates an item bound to the given data source.
     *
     * @param source - the data source this item should be associated with
     * @param label - this item's label
     * @param hint - this item's description
     */
  public Item(DataSource source, String label, String hint)
  {
    // Index and rank stay 0. The arity is whatever a new FormattedRow holds, since setPrecision is
    // not called.
    this.source = source;
    this.data = new FormattedRow();
    // The empty names array means equals compares two such items by source rather than by names.
    this.setNames(new String[0]);
    this.setLabel(label);
    this.setDescription(hint);
  }

    public void setIntegers(ArrayList<Integer> ints){
      this.data.setIndices(ints); }
    public ArrayList<Integer> getIntegers(){
      return this.data.getIndices(); }

    /**
     * Defaults to index 0, rank 0, Normal style, arity -1 and no label or description.
     */
    public Item(String[] names)
    { this(names, 0); }

    public void setDescription(String infoText)
    { this.data.setHint(infoText); }

    public void setLabel(String labelText)
    {   this.data.setName(labelText); }

    public boolean isFrozen(){ return this.frozen; }
    /**
     * Creates an item with
     * a given set of name segments.
     *
     * @param names - the name segments of the item
     * @param index - the index
     */
    public Item(String[] names, int index)
    { this(names, index, 0); }

    /**
     * @param names - the name to give this Item
     * @param index - the index
     * @param rank - the rank
     */
    public Item(String[] names, int index, int rank)
    { this(names, index, rank, TextStyle.Normal); }

    /**
     * @param names - the name to give this Item
     * @param index - the index
     * @param rank - the rank
     * @param type - An {@link TextStyle}-value pointing to the
     * type of text formatting or representation this item has .
     */
    public Item(String[] names, int index, int rank, TextStyle type)
    { this(names, index, rank, type, -1); }

    /**
     * @param names - the name to give this Item
     * @param index - the index
     * @param rank - the rank
     * @param arity - the arity of this Item
     */
    public Item(String[] names, int index, int rank, int arity)
    { this(names, index, rank, TextStyle.Normal, arity); }

    /**
     * @param names - the name to give this Item
     * @param index - the index
     * @param rank - the rank
     * @param type - A {@link TextStyle}-value pointing to the
     * type of text formatting or representation this item has .
     * @param arity - for items without such a value, pass -1
     */
    public Item(String[] names, int index, int rank, TextStyle type, int arity)
    {
        this(names, index, rank, type, arity, null);
    }

    public Item(String[] names, String label)
    {
        // Index and rank are 0 and arity is -1.
        this(names, 0, 0, TextStyle.Normal, -1, label);
    }
    public Item(String[] names, String label, boolean isFrozen)
    {
        this(names, 0, 0, TextStyle.Normal, -1, label, null, isFrozen);
    }

    /**
     * @param names - the name to give this Item
     * @param index - the index
     * @param rank - the rank
     * @param type - A {@link TextStyle}-value pointing to the
     *                type of text formatting or representation this item has .
     * @param arity - for items without such a value, pass -1
     * @param label - this item's label
     */
    public Item(String[] names, int index, int rank, TextStyle type, int arity, String label)
    {
        this(names, index, rank, type, arity, label, null);
    }


      /**
       * Creates a new Item()
       * @param names - A set of an arbitrary number of name segments
       * @param index - the index
       * @param rank - the rank
       * @param type - A {@link TextStyle}-value pointing to the
       *                type of text formatting or representation this item has .
       * @param arity - for items without such a value, pass -1
       * @param label - this Item's label
       * @param description - this Item's description
       */
    public Item(String[] names, int index, int rank, TextStyle type, int arity, String label, String description)
    {
        this(names, index, rank, type, arity, label, description, false);
    }

      /**
       * Creates a new Item()
       * @param names - A set of an arbitrary number of name segments
       * @param index - the index
       * @param rank - the rank
       * @param type - A {@link TextStyle}-value pointing to the
       *                type of text formatting or representation this item has .
       * @param arity - the arity stored in the item's data row
       * @param label - this Item's label
       * @param description - this Item's description
       * @param frozen - should the Item be frozen? (see {@link #isFrozen()})
       */
    public Item(String[] names, int index, int rank, TextStyle type, int arity, String label, String description,
                boolean frozen)
    {
        // Each names-based item gets its own new row. The arity is stored even when it is -1,
        // unlike the FormattedRow constructors, which skip negative values.
        this.data = new FormattedRow();
        this.setNames(names);
        this.setPrecision(arity);
        this.setIndex(index);
        this.rank = rank;
        this.type = type;
        this.setLabel(label);
        this.setDescription(description);
        this.frozen = frozen;
    }


    public String getLabel(){ return this.data.getName(); }
    public String getDescription(){ return this.data.getHint(); }

    /**
     * Creates a new Item()
     * @param param - a {@link FormattedRow} object holding this item's data
     */
    public Item(FormattedRow param){ this(param, 0); }
    /**
     * Creates a new Item()
     * @param param - a {@link FormattedRow} object holding this item's data
     * @param index - the index that this item should have.
     *             Refer to {@link #getIndex()}.
     */
    public Item(FormattedRow param, int index){ this(param, index, 0); }
    /**
     * Creates a new Item()
     * @param param - a {@link FormattedRow} object holding this item's data
     * @param index - the index that this item should have.
     *             Refer to {@link #getIndex()}.
     * @param rank - the rank that this item should have.
     *             Refer to {@link #getRank()}.
     */
    public Item(FormattedRow param, int index, int rank)
    { this(param, index, rank, TextStyle.Normal); }

    /**
     * Creates a new Item()
     * @param param - a {@link FormattedRow} object holding this item's data
     * @param index - the index that this item should have.
     *             Refer to {@link #getIndex()}.
     * @param rank - the rank that this item should have.
     *             Refer to {@link #getRank()}.
     * @param type - A {@link TextStyle}-value pointing to the
     *                type of text formatting or representation this item has .
     */
    public Item(FormattedRow param, int index, int rank, TextStyle type)
    { this(param, index, rank, type, -1); }
    /**
     * Creates a new Item()
     * @param param - a {@link FormattedRow} object holding this item's data
     * @param index - the index that this item should have.
     *             Refer to {@link #getIndex()}.
     * @param rank - the rank that this item should have.
     *             Refer to {@link #getRank()}.
     * @param type - A {@link TextStyle}-value pointing to the
     *                type of text formatting or representation this item has .
     * @param arity - pass -1 to keep the arity of the data row
     */
    public Item(FormattedRow param, int index, int rank, TextStyle type, int arity)
    { this(param, index, rank, type, arity, null); }
    /**
     * Creates a new Item()
     * @param param - a {@link FormattedRow} object holding this item's data
     * @param label - this item's label
     */
    public Item(FormattedRow param, String label)
    { this(param, 0, 0, TextStyle.Normal, -1, label); }

    /**
     * Creates a new Item()
     * @param param - a {@link FormattedRow} object holding this item's data
     * @param label - this item's label
     * @param isFrozen - is the item to be frozen (see also: {@link #isFrozen()})
     */
    public Item(FormattedRow param, String label, boolean isFrozen)
    { this(param, 0, 0, TextStyle.Normal, -1, label, null, isFrozen); }

    /**
     * Creates a new Item()
     * @param param - a {@link FormattedRow} object holding this item's data
     * @param index - the index that this item should have
     * @param rank - the rank to give this item
     * @param type - A {@link TextStyle}-value pointing to the
     *                type of text formatting or representation this item has.
     * @param arity - pass -1 to keep the arity of the data row
     */
    public Item(FormattedRow param, int index, int rank, TextStyle type, int arity, String label)
    { this(param, index, rank, type, arity, label, null); }
    /**
     * Creates a new Item()
     * @param param - a {@link FormattedRow} object holding this item's data
     * @param index - the index that this item should have
     * @param rank - the rank to give this item
     * @param type - A {@link TextStyle}-value pointing to the
     *                type of text formatting or representation this item has.
     * @param arity - pass -1 to keep the arity of the data row
     * @param label - the item's label
     * @param description - the item's description
     */
    public Item(FormattedRow param, int index, int rank, TextStyle type, int arity,
                String label, String description)
    { this(param, index, rank, type, arity, label, description, false); }
    /**
     * Creates a new Item()
     * @param param - a {@link FormattedRow} object holding this item's data
     * @param index - the index that this item should have
     * @param rank - the rank to give this item
     * @param type - A {@link TextStyle}-value pointing to the
     *                type of text formatting or representation this item has.
     * @param arity - pass -1 to keep the arity of the data row
     * @param label - the item's label
     * @param description - the item's description
     * @param frozen - is the item to be frozen (see also: {@link #isFrozen()})
     */
    public Item(FormattedRow param, int index, int rank, TextStyle type, int arity,
                String label, String description, boolean frozen)
    {
        // The given row is used directly, so label, description and arity changes through this
        // item also show in that row and in any other item holding it.
        this.data = param;
        // Any negative arity keeps the index the row already holds.
        if(arity >= 0)
        { this.data.setIndex(arity); }
        this.setIndex(index);
        this.rank = rank;
        this.type = type;
        this.frozen = frozen;
        // Label and description are always passed to the row, null included, while arity is
        // guarded above.
        this.setLabel(label);
        this.setDescription(description);
    }
}
