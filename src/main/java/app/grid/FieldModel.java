/*
 * Keeps one field's display text, value rows, choices, error texts and row state and exposes them
 * through EditableListItem, where several getters read fields of other names, such as getHint
 * returning the joined display text and getLevel returning cellId. The constructor joins the
 * display parts through joinDisplay, which can also build a styled version. State is held twice,
 * as a ModelState and as the RowState currentState; setState(RowState) updates both and records
 * the transition in stateChange. Input goes through tokenize, which lazily creates an
 * ExpressionEditor and stores its tokens as the single value row, while clear resets to
 * defaultState and feeds empty input to a new editor.
 */
package app.grid;

import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.RelativeSizeSpan;
import android.util.Pair;

import java.util.ArrayList;
import java.util.List;

import NaN.ExpressionPresentation.ExpressionEditor;
import app.core.DataSource;
import app.core.TextStyle;
import app.field.Choice;
import app.field.Option;
import app.field.EditableListItem;
import app.field.ItemKind;
import app.field.RowState;
import app.field.StatusPair;

/**
 * The state of a single field: its display text, values, choices, row state and expression input.
 */

public class FieldModel implements EditableListItem {

	private boolean editable;
	private int cellId;
	private String label;		// The field name
	private String errorMessage;
	SpannableStringBuilder displayText;	// Styled display text, built when the display text has several parts

	private String[] choices;	// The list of choices
	private ArrayList<String[]> values;		// The value of the field, or several values of it
	private ItemKind displayMode = ItemKind.Row;
	private String content;		// The joined display text
	private boolean enabled;
	/**
	 * ModelState copy of the row state; setState(RowState) keeps it in step with currentState,
	 * while setState(ModelState) changes only this field.
	 */
	private ModelState state = ModelState.None;
	/**
	 * Created lazily by tokenize, and dropped by clear and by setTokens unless the new state is
	 * Selected.
	 */
	ExpressionEditor presentation;
	private int count;
	private Integer selectedIndex;
	private boolean visibleFlag;
	private DataSource source;
	private boolean selected;
	private String hint;
	private String taskError;
	private List<Choice> options;
	private TextStyle mode = TextStyle.Normal;
	/**
	 * Returned by getColorIndex; stays -1 until setLevel is called.
	 */
	private int level = -1;
	/**
	 * Last RowState passed to setState(RowState); it becomes the previous side of the next
	 * StatusPair.
	 */
	RowState currentState = RowState.None;
	/**
	 * State restored by clear, and by tokenize when the editor ends up empty.
	 */
	RowState defaultState = RowState.None;
	/**
	 * Set true by tokenize on non-empty input and overwritten by setHidden; returned by
	 * isDraggable.
	 */
	Boolean valid = false;

	/**
	 * Set true by joinDisplay when there is more than one display part; returned by isExpandable.
	 */
	Boolean required = false;
	/**
	 * Returned by isVisible, and lets a Calculated row count as marked in isMarked.
	 */
	private boolean done;
	private boolean expression;
	private StatusPair stateChange;	// The previous and the new row state of the last state change

	public FieldModel(String[] displayText, String[] values, int cellId,
			boolean enabled, ModelState state, boolean editable, String label, TextStyle mode, String[] choices, String presentation) {
		// With several parts, joinDisplay also builds the styled text and sets required.
		content = joinDisplay(displayText);
		if(this.values == null){
		    this.values = new ArrayList<String[]>();

		}
		this.values.add(values);
		this.cellId = cellId;
		this.enabled = enabled;
		this.state = state;
		this.label = label;
		this.setEditable(editable);
		this.setMode(mode);
		// The presentation argument is stored as the error message returned by getDescription, not
		// as an editor.
		this.setPresentation(presentation);
		this.setChoices(choices);
	}

	public FieldModel(String[] displayText, String[] values, int cellId, boolean enabled,
			ModelState state, String label) {
		this(displayText, values, cellId, enabled, state, false, label);
	}

	public FieldModel(String[] displayText, String[] values, int cellId,
			boolean enabled, ModelState state, boolean editable, String label) {
		this(displayText, values, cellId, enabled, state, editable, label, TextStyle.Normal, null, null);
	}

	/**
	 * Joins the display parts into one string, wrapping the parts after a "<sub>" marker in
	 * subscript tags. With several parts it also builds the styled text, where those parts are shrunk.
	 */
	private String joinDisplay(String[] displayText) {
		String result;
		int subscript = 0;
		if(displayText == null) return null;
		if(displayText.length == 1){
			result = displayText[0];
		} else {
			required = true;
			result = "";
		    // The first part seeds the styled text, which is why the loop appends only parts after
		    // index 0.
		    this.displayText = new SpannableStringBuilder(displayText[0]);
		    for(int i = 0; i < displayText.length; i++){
			    if("<sub>".equals(displayText[i])){
				result += "<sub><small>";
				subscript = 1;
			    }
			    else if ("<\\sub>".equals(displayText[i])){
				result += "</small></sub>";
				subscript = 0;
			    }
			    else {
				// The span starts at the builder length before the append, so it covers exactly
				// this part. Example: {"x", "<sub>", "1"} gives "x<sub><small>1" and a styled "x1"
				// with "1" at 60% size.
				int start2 = this.displayText.length();
				int count = displayText[i].length();
			    result += displayText[i];
			    if( i > 0){
					this.displayText.append(displayText[i]);
					if(subscript == 1)this.displayText.setSpan(new RelativeSizeSpan(0.6f), start2, start2+count, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				}
			    }
		    }
		}
	return result;
	}

	public ModelState getModelState() {
		return state;
	}

	public ArrayList<String[]> getValues() {
		return values;
	}

	public String[] getChoices() {
		return choices;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public void setDone() {
		this.done=true;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	public void setEditable(boolean editable) {
		this.editable = editable;
	}

	/**
	 * Deselecting re-applies a state: Error when an error message is set, otherwise the current
	 * state again, which refreshes stateChange to a pair of equal states. Selecting changes only
	 * the flag.
	 */
	@Override
	public void setSelectable(boolean selected) {
		this.selected = selected;
		if (!this.selected) {
			if (getDescription() != null) {
				setState(RowState.Error);
			} else {
				setState(currentState);
			}
		}
	}

	@Override
	public void clear() {
		// currentState is assigned defaultState first, so the recorded StatusPair has the default
		// on both sides.
		setState(currentState = defaultState);
		presentation = null;
		// Dropping the list makes setRowValues build a fresh one, so lists handed out earlier by
		// getValues keep their old contents.
		this.values = null;
		String [] empty = {""};
		setRowValues(empty);

		// Empty input leaves state and valid unchanged, but a new editor is created and its tokens
		// replace the empty row set just above.
		this.tokenize("");
	}

	@Override
	public String getTitle() {
		return label;
	}

	@Override
	public String getDescription() {
		return errorMessage;
	}

	/* Whether the field is the selected one */
	@Override
	public boolean isSelectable() {
		return selected;
	}

	public void setSelected(boolean selected) { setSelectable(selected); }

	public boolean isSelected() { return isSelectable(); }

	@Override
	public SpannableStringBuilder getStyledText() {
		return displayText;
	}

	@Override
	public boolean isExpandable() {
		return required;
	}

	@Override
	public StatusPair getStatus() {
		return stateChange;
	}

	@Override
	public boolean isVisible() {
		return done;
	}

	@Override
	public boolean isLocked() {
		return editable;
	}

	@Override
	public DataSource getEntryKind() {
		return source;
	}

	@Override
	public boolean isMarked() {
        // ReadOnly rows are never marked, and Calculated rows only after setDone. Example:
        // Calculated with done false gives false; OK gives true.
        return getState() != RowState.ReadOnly && (getState() != RowState.Calculated || done);
	}

	@Override
	public String[] getTags() {
		// Only the first row is returned; after any setRowValues call the list holds exactly one
		// row.
		if(values.size() > 0)
			return values.get(0);
		return null;
	}

	@Override
	public boolean isHighlighted() {
		return expression;
	}

	@Override
	public int getIconId() {
		return count;
	}

	@Override
	public boolean isSticky() {
		return visibleFlag;
	}

	@Override
	public List<Choice> getChildren() {
		return options;
	}

	@Override
	public String getHint() {
		return content;
	}

	@Override
	public int getColorIndex() {
		return level;
	}

	@Override
	public boolean isDraggable() {
		return valid;
	}

	@Override
	public ExpressionEditor getPayload() {
		return presentation;
	}

	@Override
	public TextStyle getViewType() {
		return mode;
	}

	@Override
	public RowState getState() {
		if(state == null) return RowState.None;
		// Converts by position, so the ModelState at index 1 (Error) becomes the RowState at index
		// 1.
		return RowState.values()[state.ordinal()];	// it's not null, sooo return the rowstate
	}

	@Override
	public String getAltText() {
		return taskError;
	}

	@Override
	public void setTokens(String[] tokens, RowState state) {
		// Replaces the value rows, records the state change and clears both error texts; the
		// editor survives only when the new state is Selected.
		setRowValues(tokens);
		setState(state);
		errorMessage = null;
		taskError = null;
		if(state != RowState.Selected) presentation = null;
	}

	public void setExpression(boolean expression) {
		this.expression = expression;
	}

	// Sets the task error; a non-null task error also sets the TaskError state
	public void setTaskError(String taskerror) {
		taskError = taskerror;
		if(taskError != null) setState(RowState.TaskError);
	}

	 @Override
    public String getSubtitle() {
        return hint;
    }
 public void setHint(String hint) {
	 this.hint = hint;
 }

	public void setChoices(String[] choices) {
		this.choices = choices;
	}

	@Override
    public ItemKind getItemKind() {
        return displayMode;
    }

    public void setValues(String[] values) { setRowValues(values); }

    public void setDisplayText(String[] tokens) { setRowValues(tokens); }

    /**
     * Always leaves exactly one row: creates the list if missing, empties it, then adds the given
     * array.
     */
    public void setRowValues(String[] values) {
        if(this.values == null){
            this.values = new ArrayList<String[]>();   }
        if(this.values.size() > 0){
            this.values.clear();}
        this.values.add(values);
    }

    public void setDefaultState(RowState state){
        defaultState = state;
    }

    public void setLabel(String label) {
        this.label = label;
}

    public void setCount(int count) {
		this.count = count;
    }

    /**
     * The previous list is emptied before being replaced, so a list obtained earlier from
     * getValues becomes empty; the new list is kept as given.
     */
    public void setValues(ArrayList<String[]> values) {
        if(this.values != null && this.values.size() > 0){
            this.values.clear();
        }
        this.values = values;
    }

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	@Override
    public void setState(RowState state) {
		// !!! dependant on the Enums to be identical ordering !!!
		this.state = ModelState.values()[state.ordinal()];
		// Pairs the previous currentState with the new state before currentState is overwritten;
		// in the other order the new state would be recorded twice.
		stateChange = new StatusPair(this.currentState, state);
		this.currentState = state;
	}

	/**
	 * Sets the error message returned by getDescription; tokenize fills it with the editor text.
	 */
	public void setPresentation(String presentation) {
		this.errorMessage = presentation;
	}

    @Override
    public Integer getOrder() {
        return selectedIndex;
    }

	public void setState(ModelState state) {
		// Only the ModelState changes; currentState and stateChange stay as they were, so
		// getStatus does not reflect this change.
		if (this.state == state)
			return;

		this.state = state;
    }

	@Override
    public int getLevel() {
		return cellId;
	}

	public void setMode(TextStyle textMode) {
		mode = textMode;
	}

	/**
	 * Non-empty input marks the row OK and valid before the editor sees it. The input is inserted,
	 * the editor's tokens become the single value row, and an empty editor falls back to
	 * defaultState. When refreshText is true its text becomes the error message and null is
	 * returned; otherwise the error is cleared and the first row plus the editor's emptiness are
	 * returned.
	 */
	@Override
    public Pair<String[], Boolean> tokenize(String input) {
		if (!"".equals(input)){
			setState(RowState.OK);
			valid = true;
		}
		if(presentation == null){
            presentation = new ExpressionEditor();
            // The sticky flag reaches the editor only when it is created; later setVisibleFlag
            // calls do not update an existing editor.
            presentation.onChanged(this.isSticky());
        }
        presentation.insert(input);
        setRowValues(presentation.toTokens());
        if(presentation.isEmpty()) setState(defaultState);
        if (presentation.refreshText()) {
			setPresentation(presentation.getText());
		} else {
		    setPresentation((String)null);
         return new Pair<String[], Boolean>(getTags(), presentation.isEmpty());
        }
        return  null;
    }

	@Override
	public void setHidden(boolean hidden) {
        // Writes the same flag tokenize sets on input, read back by isDraggable.
        valid = hidden;
	}

    public void setSelectedIndex(Integer index) {
        this.selectedIndex = index;
    }

    public void addReference(String[] displayText, String value, int iconResourceId) {
        // The choice list is created on first use, so getChildren returns null until a reference
        // is added.
        if(options == null) options = new ArrayList<Choice>();
        Choice choice = new Option(displayText, value, iconResourceId);
        options.add(choice);
	}

    public void setVisibleFlag (Boolean isSticky) {
        visibleFlag = isSticky;
    }

    public void setDisplayMode (ItemKind itemKind) {
        displayMode = itemKind;
    }

    public void setSource (DataSource kind) {
        source = kind;
	}
}
