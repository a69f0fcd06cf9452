/*
 * Keeps an editable expression as a tree of ExpressionNode objects: a top-level list, with
 * children under roots, fractions, counters and denominators. insert classifies each token, works
 * out the target list and position from the current node, then either adds a node or moves the
 * cursor; backspace removes nodes or steps the cursor out of composite nodes. select and setCursor
 * keep the current node and the selected node's closed flag and roots' marked flags in step.
 * toTokens flattens the tree for drawing, and refreshText stores the first validation error as
 * text.
 */
package NaN.ExpressionPresentation;

import app.core.expr.ExpressionTags;
import app.core.expr.MathUtils;

import java.util.ArrayList;

/**
 * Manages text and cursor when user edits some expressions.
 * This class can insert expression tokens into expression,
 * allows navigating through the expression by setting cursor position,
 * build expression text, also allows remove character by character token.
 */
public class ExpressionEditor {

    /**
     * True after select(null), false once a node is selected.
     */
    public boolean isCursorCleared() {
        return cursorCleared;
    }

    /**
     * Flag that cursor cleared - not selected. Or active node in node chain selected, that is cursorCleared is false.
     */
    private boolean cursorCleared=false;

    /**
     * Used for passing parameter value to nodes that set by token. Ie - token "pow2" passes "2".
     */
    private String pendingValue=null;

    /**
     * Holds top level nodes.
     */
    private ArrayList<ExpressionNode> nodes;
    /**
     * Current active node, or null if cursor not active.
     */
    private ExpressionNode current;
    /**
     * Selected node, or null if cursor not active.
     */
    private ExpressionNode selected;
    /**
     * Holds inserted square root and counter nodes.
     */
    private ArrayList<ExpressionNode> openNodes;
    /**
     * Holds expression text, e.g. validation error message.
     */

    private String text;
    /**
     * Default constructor.
     */
    public ExpressionEditor() {
        Boolean.valueOf(false);
        this.nodes=new ArrayList<ExpressionNode>();
        this.openNodes=new ArrayList<ExpressionNode>();
    }

    /**
     * Sets cursor to given node and clears marks of enclosing square roots.
     * @param cursor Node to select.
     */
    public void setCursor(ExpressionNode cursor){
        // A marked root means the cursor sits after it; clearing the mark puts the cursor inside
        // the root.
        if (cursor!=null) {
            if (cursor.getType() == NodeType.Sqrt) {
                cursor.setMarked(false);
            }
        }
        select(cursor);
        if (cursor!=null){
            // Walks up to the top, unmarking every enclosing root, so the cursor ends up inside
            // each root that contains it.
            while (cursor.getParent()!=null){
                if (cursor.getParent().getType()==NodeType.Sqrt){
                    cursor.getParent().setMarked(false);
                }
                cursor=cursor.getParent();
            }
        }
    }

    /**
     * Handles navigation by highlighting token under cursor.
     */
    private void select(ExpressionNode n){
        // Only one node is closed at a time: the previous selection loses its flag before the new
        // one gains it.
        if (selected != null) {
            selected.setClosed(false);
        }
        // On null, selected keeps its old reference but is no longer closed, and current becomes
        // null.
        if (n==null) {
            cursorCleared=true;
        }
        else {
            selected = n;
            selected.setClosed(true);
            cursorCleared=false;
        }

        current=n;
    }

    /**
     * Classifies token by it's type, so expression tree builder can assemble correctly tree from tokens.
     * @param t Token to classify.
     * @return Token type.
     */
    private NodeType classify(String t){
        // pendingValue is reset on every call and set only for sqrt3, pow2 and pow3, so the node
        // constructor in insert must run right after this classification.
        pendingValue=null;
        // String.contains treats the token as a substring, so the empty token "" and multi-digit
        // tokens such as "12" also count as Default.
        if ("1234567890".contains(t)) return NodeType.Default;
        if (("+-*<=>\u2264\u2265"+ ExpressionTags.times).contains(t)) return NodeType.Operator;
        if (t.equals(")")||t.equals("(")) return NodeType.Bracket;
        if (t=="end") return NodeType.End;
        if (t=="sqrt") return NodeType.Sqrt;
        if (t=="sqrt3") {pendingValue="3";return NodeType.Sqrt;}
        if (t=="reciprocal") return NodeType.Reciprocal;
        if (t=="counter") return NodeType.Counter;
        if (t=="denominator") return NodeType.Denominator;
        if (t=="fraction") return NodeType.Fraction;
        if (t=="pow2") {pendingValue="2";return NodeType.Pow;}
        if (t=="pow3") {pendingValue="3";return NodeType.Pow;}
        if (t=="."||t.charAt(0)== MathUtils.getDecimalPoint()) return NodeType.DecimalSeparator;
        if (t=="deleteAll") return NodeType.DeleteAll;
        if (t=="delete") return NodeType.Delete;
        return NodeType.Default;
    }


    /**
     * Handles backspace button.
     */
    public void backspace(){
        ArrayList<ExpressionNode> l;
        // With no current node, deletion starts from the last top-level node.
        if (nodes.size()==0) return;
        if (current==null){
            current=nodes.get(nodes.size()-1);
        }
        // The empty leading node is never removed, so backspace stops there.
        if (current.getValue() != null) {
            if (current.getValue().equals("")) return;
        }
        l=nodes;
        // On a fraction, backspace moves into its denominator (child 1) and marks that child's
        // last node instead of deleting anything.
        if (current.getType()==NodeType.Fraction){
            l=current.getChildren().get(1).getChildren();
            if (l.size()!=0){
                current=l.get(l.size()-1);
                select(current);
                l.get(l.size()-1).setMarked(true);
                return;
            }
            else {
                // With an empty denominator there is no return, so the Denominator branch below
                // runs in the same call and moves the cursor on to the counter (child 0).
                current=current.getChildren().get(1);
                select(current);
                if (l.size()>0) {
                    l.get(l.size() - 1).setMarked(true);
                }
            }
        }
        // From a denominator the cursor moves back into the counter's last node or, if the counter
        // is empty, onto the counter itself; nothing is removed.
        if (current.getType()== NodeType.Denominator){
            l=current.getParent().getChildren().get(0).getChildren();
            if (l.size()==0){
                current=current.getParent().getChildren().get(0);
                select(current);
                return;
            }
            current=l.get(l.size()-1);
            current.setMarked(true);
            select(current);
            return;
        }
        // Removal goes through the counter. The whole fraction is deleted only when the counter is
        // empty, and the cursor then moves to the fraction's previous sibling, or to its parent
        // when the fraction was first.
        if (current.getType()== NodeType.Counter){
            // The fraction is removed only if the counter has no children.
            Boolean willBeEmpty=current.getChildren().size()==0;
            // A fraction at top level keeps l as the top-level list, since it has no parent.
            ExpressionNode t=current.getParent();
            if (t.getParent()!=null){
                l=t.getParent().getChildren();
            }
            int index=l.indexOf(t);
            if (willBeEmpty) {
                l.remove(t);
            }
            // A counter with children removes nothing; the cursor still moves to the previous
            // sibling or the parent.
            if (l.size()>0){
                if (index>0) {
                    select(l.get(index - 1));
                }
                else if (t.getParent()!=null) {
                    select(t.getParent());
                }
                return;
            }
            else {
                if (t.getParent()!=null) {
                    select(t.getParent());
                }
                return;
            }
        }
        // A marked root with children is first entered at its last child; an unmarked one is
        // skipped to its previous sibling. Neither is deleted, and an empty root falls through to
        // plain removal below.
        if ((current.getType()==NodeType.Sqrt)&&(current.getChildren().size()>0)){
            if (current.getMarked()==true){
                current.setMarked(false);
                select(current.getChildren().get(current.getChildren().size()-1));
                return;
            }
            else {
                if (current.getParent()!=null) {
                    l = current.getParent().getChildren();
                }
                else l=nodes;
                int index=l.indexOf(current);
                if (index>0){
                    select(l.get(index-1));
                }
                return;
            }
        }
        if (current.getParent()!=null) {
            l = current.getParent().getChildren();
        }
        else l=nodes;
        // The index is read before removal, so index-1 still points to the previous sibling
        // afterwards.
        int index=l.indexOf(current);
        l.remove(current);
        if (l.size()>0){
            if (index==0){
                if (current.getParent()!=null) {
                    select(current.getParent());
                }
            }
            else {
                // The previous sibling is marked so that, if it is a root, the cursor counts as
                // sitting after it.
                l.get(index-1).setMarked(true);
                select(l.get(index-1));
            }
        }
        else{
            if (current.getParent()!=null) {
                select(current.getParent());
            }
        }
    }

    /**
     * Get expression string.
     * @return Expression string.
     */
    public String getText() {
        return text;
    }

    /**
     * Gets current top level nodes list.
     * @return
     * Top level nodes list.
     */
    public ArrayList<ExpressionNode> getNodes(){return this.nodes;}

    /**
     * Creates tokens array from editor, that is can be passed to expression drawer.
     * @return Tokens array.
     */
    public String[] toTokens(){
        // Each top-level node appends its own tokens, and those of its children, in tree order.
        ArrayList<String> r=new ArrayList<>();
        for(ExpressionNode node : nodes) {
            node.collectTokens(r);
        }
        String[] x=new String[r.size()];
        r.toArray(x);
        return x;
    }
    /**
     * Handles token insertion.
     * @param t Token to insert.
     */
    public void insert(String t) {
        // The top level starts with an empty node, as FieldModel's first tokenize("") gives it:
        // validation and isEmpty count the symbols from index 1.
        if (nodes.isEmpty() && !t.isEmpty()) insert("");
        int index;
        ArrayList<ExpressionNode> l=null;
        ExpressionNode parent=null;
        // classify runs before any nested insert call, but those calls reset pendingValue; only
        // the Sqrt, Pow and SubScript cases below read it.
        NodeType type = this.classify(t);
        // DeleteAll clears the top-level list and the cursor but leaves openNodes as they are.
        if (type==NodeType.DeleteAll) {
            nodes.clear();
            current=null;
            selected=null;
            return;
        }
        if (type==NodeType.Delete){
            if (isEmpty()) return;
            backspace();
            return;
        }
        // A counter is always placed inside a freshly inserted fraction, which becomes current
        // before the counter is added to it.
        if (type==NodeType.Counter) {
            insert("fraction");
        }
        // A reciprocal is built as a fraction with counter "1", then "end" moves the cursor into
        // the empty denominator: after "1", end finds it is the last child of the counter and
        // selects child 1 of the fraction.
        if (type==NodeType.Reciprocal){
            insert("counter");
            insert("1");
            insert("end");
            return;
        }
        ExpressionNode nn;
        // index codes below: -2 appends to l, -1 inserts at the front of l, and any other value
        // inserts right after that position.
        l = nodes;
        if (current!=null) {
            index = -2;
            // After a leaf, a filled fraction, a power or a marked root, the new token goes into
            // the same list, right after the current node.
            if ((current.getType() == NodeType.Default) || (current.getType() == NodeType.Bracket) || (current.getType() == NodeType.DecimalSeparator) || (current.getType() == NodeType.Operator)) {
                parent = current.getParent();
                if (parent != null) {
                    l = parent.getChildren();
                }
                index = l.indexOf(current);
            } else if ((current.getType() == NodeType.Fraction) && (current.getChildren().size() > 0)) {
                parent = current.getParent();
                if (parent != null) {
                    l = parent.getChildren();
                }
                index = l.indexOf(current);
            } else if (current.getType() == NodeType.Pow) {
                parent = current.getParent();
                if (parent != null) {
                    l = parent.getChildren();
                }
                index = l.indexOf(current);
            } else if (current.getType() == NodeType.Sqrt) {
                if (current.getMarked()) {
                    parent = current.getParent();
                    if (parent != null) {
                        l = parent.getChildren();
                    }
                    index = l.indexOf(current);
                } else {
                    // An unmarked root takes the new token as its first child.
                    parent = current;
                    l = current.getChildren();
                    index = -1;
                }
            } else {
                // Other containers take the token as a child; counters and denominators insert at
                // the front, except that a Denominator token keeps -2 because its case below adds
                // to the fraction's list.
                parent = current;
                l = current.getChildren();
                if ((current.getType() == NodeType.Counter || current.getType() == NodeType.Denominator) && type != NodeType.Denominator) {
                    index = -1;
                }
            }
        }
        else {
            index=-2;
            parent=null;
        }
        // End moves the cursor instead of adding a node; if no branch returns, the switch falls to
        // default and the cursor is cleared.
        if (type==NodeType.End){
            if (current!=null) {
                // From a filled counter or denominator, end goes to the first child; from an empty
                // counter it goes to the denominator.
                if ((current.getType()==NodeType.Counter)||(current.getType()==NodeType.Denominator)) {
                    if (current.getChildren().size()>0){
                        select(current.getChildren().get(0));
                        return;
                    }
                    if (current.getType()==NodeType.Counter){
                        select(current.getParent().getChildren().get(1));
                        return;
                    }
                }
                // An empty root is closed at once by marking it, so the next token goes after it.
                if ((current.getType()==NodeType.Sqrt)&&(current.getChildren().size()==0)){
                    current.setMarked(true);
                    select(current);
                    return;
                }
                if ((current.getType() == NodeType.Sqrt) && (current.getChildren().size() > 0)&&(current.getMarked()==false)){
                    current.setMarked(false);
                    select(current.getChildren().get(0));
                    return;
                }
                ArrayList<ExpressionNode> ll=null;
                if (current.getParent()==null){
                    ll=nodes;
                } else {
                    ll=current.getParent().getChildren();
                }
                if (ll!=null){
                    // When current is the last node of its list, end leaves the container: a root
                    // becomes marked, a counter hands over to the denominator, and a denominator
                    // selects its fraction, after which insert adds tokens behind the whole
                    // fraction.
                    if (ll.indexOf(current)==ll.size()-1){
                        ExpressionNode parentn=current.getParent();
                        // At the end of the top-level list there is nowhere to go, so the cursor
                        // stays.
                        if (parentn==null) return;
                        if (parentn.getType()==NodeType.Sqrt){
                            parentn.setMarked(true);
                            select(parentn);
                            return;
                        }
                        if (parentn.getType()==NodeType.Counter){
                            select(parentn.getParent().getChildren().get(1));
                            return;
                        }
                        if (current.getParent().getType()==NodeType.Denominator){
                            select(current.getParent().getParent());
                            return;
                        }

                    }
                    // Otherwise the cursor moves to the next sibling: a fraction is entered
                    // through its counter, and a root is unmarked so typing goes inside it.
                    ExpressionNode next=ll.get(index+1);
                    if (next.getType()==NodeType.Fraction){
                        select(next.getChildren().get(0));
                        return;
                    }
                    if (next.getType()==NodeType.Sqrt){
                        next.setMarked(false);
                    }
                    select(next);
                    return;
                }
            }
        }
        switch (type) {
            case Default:
            case Operator:
            case DecimalSeparator:
            case Bracket:
                // Leaf nodes become the new cursor through the select(nn) call at the end of the
                // method.
                nn = new ExpressionNode(t, type, parent, null,nodes);
                if (index == -2) {
                    l.add(nn);
                } else {
                    l.add(index + 1, nn);
                }
                break;
            case SubScript:
                nn = new ExpressionNode(t, type, parent, pendingValue,nodes);
                if (index == -2) {
                    l.add(nn);
                } else {
                    l.add(index + 1, nn);
                }
                break;
            case Fraction:
                nn = new ExpressionNode(null, type, parent, null,nodes);
                if (index == -2) {
                    l.add(nn);
                } else {
                    index += 1;
                    l.add(index, nn);
                }
                // The fraction becomes current so that the nested Counter insert adds its counter
                // as the fraction's child.
                current = nn;
                break;
            case Sqrt: {
                nn = new ExpressionNode(t, type, parent, pendingValue,nodes);
                current = nn;
                if (index == -2) {
                    l.add(nn);
                } else {
                    index += 1;
                    l.add(index, nn);
                }
                openNodes.add(nn);
                break;
            }
            case Counter: {
                nn = new ExpressionNode(null, type, parent, null,nodes);
                if (index == -2) {
                    l.add(nn);
                } else {
                    l.add(index + 1, nn);
                }
                current = nn;
                openNodes.add(nn);
                // Adds the denominator as the fraction's second child; the later select(nn)
                // returns the cursor to the counter, so typing starts in the counter.
                insert("denominator");
                break;
            }
            case Denominator: {
                // The denominator is attached to the fraction (the counter's parent), not to the
                // counter that is current here.
                l = current.getParent().getChildren();
                nn = new ExpressionNode(null, type, current.getParent(), null,nodes);
                l.add(nn);
                break;
            }
            case Pow: {
                nn = new ExpressionNode(t, type, parent, pendingValue,nodes);
                int b;
                int bb;
                // A base exists only when something precedes the new power; with index -1 (front
                // of a container) no brackets are added, and with no current the base is the
                // list's last node.
                if (l.size() > 0 && index != -1) {
                    if (current == null) {
                        index = l.size() - 1;
                    }
                    // A root or fraction base gets wrapped: for [a, sqrt] and index 1 this gives
                    // [a, (, sqrt, )] with index 3, so the power goes after the bracket.
                    switch (l.get(index).getType()) {
                        case Sqrt:
                        case Fraction:
                            l.add(index, new ExpressionNode("(", NodeType.Bracket, parent, null,nodes));
                            l.add(index + 2, new ExpressionNode(")", NodeType.Bracket, parent, null,nodes));
                            index += 2;
                            break;
                        // When the base is itself a power, its whole base plus that power gets
                        // wrapped in brackets before the new power is added.
                        case Pow:{
                            if (l.size()>1){
                                if ((l.get(index-1).getType()==NodeType.Bracket)&&(l.get(index-1).getValue()==")")){
                                    //нужно найти открывающую скобку и поместить нашу перед ней.
                                    b=0;
                                    // Scans back with depth b, adding 1 for each ")" and taking 1
                                    // for each "(", and places the new "(" in front of the
                                    // matching opening bracket once b returns to 0.
                                    for (bb=index-1;bb>=0;bb--){
                                        if (l.get(bb).getValue()=="(") {
                                            b--;
                                        }
                                        else {
                                            if (l.get(bb).getValue()==")") {
                                                b++;
                                            }
                                        }
                                        if (b==0){
                                            l.add(bb,new ExpressionNode("(", NodeType.Bracket, parent, null,nodes));
                                            break;
                                        }

                                    }
                                    if (bb>=0) {
                                        index+=1;//наш увеличен на 1.  находимся на скобке нашей.
                                    }
                                }
                                else if (l.get(index-1).getType()==NodeType.Default){
                                    // For a digit base, walks back over non-empty digits and
                                    // decimal separators to the start of the number; reaching
                                    // index 0 puts "(" at the front, otherwise "(" goes just after
                                    // the first non-digit found.
                                    b=index-1;
                                    boolean ins=false;
                                    while (b>=0){
                                        if (((l.get(b).getType()==NodeType.Default)&&(l.get(b).getValue().equals("")==false))||(l.get(b).getType()==NodeType.DecimalSeparator)) {
                                            if (b==0) {
                                                l.add(b, new ExpressionNode("(", NodeType.Bracket, parent, null,nodes));
                                                index += 1;
                                            }
                                            b--;
                                            continue;
                                        }
                                        else {
                                            // этот токен не default, значит следующий содержит число с более чем одной цифрой, нужно сместить скобку правее.
                                            ins = true;
                                            break;
                                        }
                                    }
                                    // Example: ["", "1", "2", pow2] with index 3 stops at the
                                    // empty node, so "(" goes to position 1, then ")" goes to
                                    // position 5 and the new power to position 6.
                                    if (ins==true){
                                        l.add(b+1,new ExpressionNode("(", NodeType.Bracket, parent, null,nodes));
                                        index+=1;
                                    }
                                }
                            }
                            // The closing bracket goes right after the existing power, and index
                            // moves onto it so the new power follows it.
                            l.add(index + 1, new ExpressionNode(")", NodeType.Bracket, parent, null,nodes));
                            index += 1;
                            break;
                        }
                    }
                }
                if (index == -2) {
                    l.add(nn);
                } else {
                    l.add(index + 1, nn);
                }
                break;
            }
            default:
                nn = null;
                break;
        }
        this.select(nn);
    }

    /**
     * Validates top level nodes and stores the first error message as text.
     * @return true if a node failed validation.
     */
    public Boolean refreshText(){
        // The text is reset first, so with no error it stays null.
        this.text=null;
        Boolean hasError=false;
        // Only the first failing top-level node supplies the message; later nodes are not
        // validated.
        for(ExpressionNode node:nodes){
            if (node.validate()==false){
                text=node.getErrorMessage();
                hasError=true;
                break;
            }
        }
        if (hasError) return true;
        return false;
    }

    public void setText(String s){
        this.text=s;
    }

    public void onChanged(Boolean edited){
    }

    /**
     * Checks if no input was done, so editor is empty.
     * @return Empty state.
     */
    public Boolean isEmpty(){
        // Empty means no nodes, only the empty leading node, or two nodes whose second holds "|".
        Boolean r=nodes.size()==0;
        if (!r){
            r=nodes.size()==1&&nodes.get(0).getValue().equals("");
            if (!r){
                r=nodes.size()==2&&nodes.get(1).getValue()!=null&&nodes.get(1).getValue().equals("|");
            }
        }
        return r;
    }

    /**
     * Removes current expression from editor.
     */
    public void clear(){
        // Unlike DeleteAll, this also empties openNodes.
        nodes.clear();
        openNodes.clear();
        current=null;
        selected=null;
    }
}
