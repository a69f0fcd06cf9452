/*
 * Turns either the editor's presentation list or a flat string token stream into a tree of layout
 * nodes, then measures it and assigns drawing coordinates. Both builders reset the shared
 * per-build state, hang everything under a fresh Start root, call layout on the root, and copy its
 * size into width and height. positionNodes then walks the tree with one shared PointF that each
 * node kind advances, offsets or restores. parseTokens tracks the insertion point in parentNode
 * and the last created or closed node in currentNode, so its begin and end tokens must pair up for
 * the climbs back up to land on the right container. selectAt maps a touch on the placed nodes
 * back to a presentation and moves the editor's cursor there.
 */
package NaN.ExpressionPresentation;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;

import NaN.ExpressionPresentation.layout.ColumnNode;
import NaN.ExpressionPresentation.layout.ExpressionNode;
import NaN.ExpressionPresentation.layout.HLineNode;
import NaN.ExpressionPresentation.layout.MatrixNode;
import NaN.ExpressionPresentation.layout.NodeFactory;
import NaN.ExpressionPresentation.layout.SubScriptNode;
import NaN.ExpressionPresentation.layout.TokenType;

import app.core.TextStyle;
import app.core.expr.ExpressionTags;

import static app.core.PaintFactory.density;
import static app.core.PaintFactory.scaleToPixels;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds a tree of ExpressionNode either from the editor's presentations or from a token array,
 * then lays it out, positions it, and hit-tests it. Index 0 of nodes is always the Start root.
 */
class ExpressionLayout2{

    /**
     * Editor whose presentations were last laid out. Only layout(ExpressionEditor...) sets it, and
     * selectAt does nothing while it is null.
     */
    private ExpressionEditor source;
    /**
     * Top-level list, cleared by each build before the Start root is added. Entries land here
     * directly only when a helper is given a null parent.
     */
    private List<ExpressionNode> nodes;
    /**
     * In parseTokens, the node most recently created or closed, from which end tokens climb. Each
     * build leaves it on the root, which updateSize then reads.
     */
    private ExpressionNode currentNode;
    private float height;
    private float width;
    /**
     * Paint of the cursor node created in the latest build, or null if that build made none.
     */
    private Paint cursorPaint;
    /**
     * Set by parseTokens when a matrix, equations or lines block begins.
     * layout(ExpressionEditor...) only clears it.
     */
    private boolean multiline;
    private boolean cursorSet;
    /**
     * Parser modes. While inSqrtPow is true, each token before the sqrt-pow end tag sets an index
     * instead of creating a node. inPow and inSubScript are passed as the fourth createNode
     * argument for nodes made inside a power or subscript. None of the three is reset when a build
     * starts.
     */
    private boolean inSqrtPow, inPow, inSubScript;
    /**
     * Applied to Default nodes while it differs from white. It is set only from colour-number
     * tokens and reset only by COLOREND, so it also carries into later builds and into
     * layoutTokens.
     */
    private int color = Color.WHITE;
    /**
     * When true, the next non-empty token is read with Integer.parseInt, which throws
     * NumberFormatException for non-numeric text.
     */
    private boolean readingColor;

    List<ExpressionNode> getNodes() {
        return nodes;
    }

    public float getHeight(){return height;}
    public float getWidth(){return width;}
    public Paint getCursorPaint(){return cursorPaint;}
    public boolean isCursorSet(){return cursorSet;}

    /**
     * When true, the next non-empty token becomes the phrase of currentNode, cast to HLineNode. No
     * node may be created between the horizontal-line begin and the phrase.
     */
    private boolean inHLinePhrase;
    private boolean inHLine;

    /**
     * True only when a multiline block was read and no horizontal-line block appeared in the same
     * build.
     */
    public boolean hasMultilineNoHLine(){
        return multiline && !inHLine;
    }

    /**
     * Unboxed in layoutTokens whenever a presentation is closed. It must be set to a non-null
     * value before such a presentation is laid out, or unboxing throws NullPointerException.
     */
    private Boolean drawFlag;

    /**
     * Starts with an empty node list and no cursor, so getNodes returns an empty list until a
     * build runs.
     */
    ExpressionLayout2(Context context, Paint paint){
        cursorSet = false;
        this.nodes = new ArrayList<ExpressionNode>();
    }


    /**
     * Same as the three-argument layout with default colour 0.
     */
    void layout(ExpressionEditor node, TextStyle textStyle) {
        layout(node, textStyle, 0);
    }


    /**
     * Creates a blue "|" CurrentPos node, records its paint and sets cursorSet. The node is not
     * attached here; each caller appends or inserts the returned node itself.
     */
    ExpressionNode addCursor(ExpressionNode node, TextStyle textStyle, int defaultColor) {
        ExpressionNode cursor = NodeFactory.createNode( NodeType.CurrentPos, node, "|", false, textStyle, defaultColor);
        cursor.setColor(Color.BLUE);
        cursorPaint = cursor.getPaint();
        cursorSet = true;
        return cursor;
    }

    /**
     * Recursively maps each presentation to one layout node under parentNode. Nested kinds recurse
     * into their children with the new node as parent. Each container's layout runs only after its
     * children and any cursor are attached, so its measured size includes them. A closed
     * presentation, with drawFlag set, gets the cursor either right after it in the parent or at
     * index 0 inside it, depending on kind.
     */
    private void layoutTokens(ArrayList<NaN.ExpressionPresentation.ExpressionNode> ps, ExpressionNode parentNode, TextStyle textStyle, int defaultColor){
        ExpressionNode enode=null;
        for (NaN.ExpressionPresentation.ExpressionNode presentation : ps){

            switch (presentation.getType()){
                case Default:
                case Operator:
                case DecimalSeparator:
                case Bracket:
                    // These four presentation kinds all become plain Default nodes that carry the
                    // presentation's value as text.
                    enode = NodeFactory.createNode(NodeType.Default, parentNode, presentation.getValue(), false, textStyle, defaultColor);

                    if (color != Color.WHITE)
                        enode.setColor(color);

                    // The literal value "l" is forced to black, overriding any active colour.
                    if (presentation.getValue().equals("l") ){
                        enode.setColor( Color.BLACK);
                    }

                    appendNode(parentNode, enode);
                    // Closed means the cursor sits immediately after this node, as a sibling in
                    // the same parent.
                    if (presentation.getClosed() && drawFlag)
                        appendNode(parentNode, addCursor(parentNode, textStyle, defaultColor));
                    break;
                case Pow:
                    // The exponent text from getText becomes a single Default child created with
                    // the fourth argument true. The presentation's own children are not walked for
                    // Pow.
                    enode = NodeFactory.createNode(presentation.getType(), parentNode, presentation.getValue(), false, textStyle, defaultColor);
                    appendNode(parentNode, enode);

                    ExpressionNode basedef = NodeFactory.createNode(NodeType.Default, enode, presentation.getText(), true, textStyle, defaultColor);
                    appendNode(enode, basedef);
                    enode.layout();
                    if(presentation.getClosed() && drawFlag)
                        appendNode(parentNode, addCursor(parentNode, textStyle, defaultColor));
                    break;
                case Sqrt:
                    enode = NodeFactory.createNode(presentation.getType(), parentNode, presentation.getValue(), false, textStyle, defaultColor);

                    // Optional text on a radical becomes its index through setDefaultIndex.
                    if (presentation.getText() != null){
                        enode.setDefaultIndex(presentation.getText());
                    }

                    appendNode(parentNode, enode);
                    // Children are built first, so an inserted cursor at index 0 lands before
                    // them.
                    layoutTokens(presentation.getChildren(), enode, textStyle, defaultColor);
                    if(presentation.getClosed() && drawFlag) {
                        // Marked is set by selectAt when a tap falls right of the whole expression
                        // and the last top-level node is a radical. The cursor then goes after the
                        // radical instead of at index 0 inside it.
                        if (presentation.getMarked()){
                            appendNode(parentNode, addCursor(parentNode, textStyle, defaultColor));
                            // An empty radical gets a two-space Default child, so it has text
                            // content to measure and hit.
                            if (presentation.getChildren().size() == 0) {
                                appendNode(enode, NodeFactory.createNode(NodeType.Default, parentNode, "" + "  ", false, textStyle, defaultColor));
                            }
                        }
                        else{
                            insertNode(enode, addCursor(parentNode, textStyle, defaultColor), 0);
                        }
                    }
                    else if (presentation.getChildren().size() == 0){
                        appendNode(enode, NodeFactory.createNode(NodeType.Default, parentNode, "" + "  ", false, textStyle, defaultColor));
                    }

                    enode.layout();
                    break;
                case Fraction:
                    enode = NodeFactory.createNode(presentation.getType(), parentNode, presentation.getValue(), false, textStyle, defaultColor);
                    appendNode(parentNode, enode);
                    layoutTokens(presentation.getChildren(), enode, textStyle, defaultColor);
                    // A closed fraction always puts the cursor after itself, and an empty fraction
                    // gets no placeholder.
                    if(presentation.getClosed() && drawFlag) {
                        appendNode(parentNode, addCursor(parentNode, textStyle, defaultColor));
                    }
                    enode.layout();
                    break;
                case Counter:
                    enode = NodeFactory.createNode(presentation.getType(), parentNode, presentation.getValue(), false, textStyle, defaultColor);
                    appendNode(parentNode, enode);
                    layoutTokens(presentation.getChildren(), enode, textStyle, defaultColor);
                    if(presentation.getClosed() && drawFlag) {
                        // A closed counter or denominator puts the cursor first inside itself.
                        // Otherwise an empty one gets the two-space placeholder.
                        insertNode(enode, addCursor(parentNode, textStyle, defaultColor), 0);
                    }
                    else if (presentation.getChildren().size() == 0){
                        appendNode(enode, NodeFactory.createNode(NodeType.Default, enode, "" + "  ", false, textStyle, defaultColor));
                    }
                    enode.layout();
                    break;
                case Denominator:
                    enode = NodeFactory.createNode(presentation.getType(), parentNode, presentation.getValue(), false, textStyle, defaultColor);
                    appendNode(parentNode, enode);
                    layoutTokens(presentation.getChildren(), enode, textStyle, defaultColor);
                    if(presentation.getClosed() && drawFlag) {
                        insertNode(enode, addCursor(parentNode, textStyle, defaultColor), 0);
                    }
                    else if (presentation.getChildren().size() == 0){
                        appendNode(enode, NodeFactory.createNode(NodeType.Default, enode, "" + "  ", false, textStyle, defaultColor));
                        enode.layout();
                    }
                    enode.layout();
                    break;
            }
            // Links the node back to its presentation. selectAt depends on this link to move the
            // editor cursor.
            enode.setPresentation(presentation);
        }
    }

    /**
     * Resets per-build state and rebuilds the tree from the editor's presentations. It lays out
     * the root, stores its size, then assigns positions. Only this builder sets source, which
     * selectAt needs.
     */
    public void layout(ExpressionEditor node, TextStyle textStyle, int defaultColor)
    {
        multiline = false;
        cursorPaint = null;
        cursorSet = false;
        inHLine = false;
        nodes.clear();
        currentNode = null;
        source = node;
        currentNode = new ExpressionNode(NodeType.Start, null, null, false, textStyle, defaultColor);
        nodes.add(currentNode);
        ExpressionNode parentNode = currentNode;

        layoutTokens(node.getNodes(), parentNode, textStyle, defaultColor);

        // When the editor reports a cleared cursor, the cursor is appended after every top-level
        // node, at the end of the expression.
        if(node.isCursorCleared()){

            appendNode(parentNode, addCursor(parentNode, textStyle, defaultColor));

        }

        // Layout root node
        currentNode = nodes.get(0);
        // Containers were already laid out inside layoutTokens, so the root measures finished
        // children here.
        currentNode.layout();

        updateSize();
        PointF size = new PointF(width, height);
        // Positioning starts at the origin. The Start node then overwrites y with its own
        // baseline.
        PointF startPos = new PointF(0, 0);

        // Position nodes
        positionNodes(nodes, startPos);
    }


    /**
     * Layout the expression by parsing the token list
     *
     * @param tokens List of tokens to parse
     */


    public void parseTokens(String[] tokens, TextStyle textStyle)
    {
        // Same as the three-argument parseTokens with default colour 0.
        parseTokens(tokens, textStyle, 0);
    }

    /**
     * A single-pass state machine over the tokens. Begin tokens create a container, attach it to
     * parentNode and descend into it. Leaf tokens attach to parentNode without changing it. End
     * tokens lay out the container being closed and climb back to its parent. Mode flags for sqrt
     * index, horizontal-line phrase and colour capture the next token(s) before normal parsing.
     */
    public void parseTokens(String[] tokens, TextStyle textStyle, int defaultColor)
    {
        multiline = false;
        cursorPaint = null;
        cursorSet = false;
        inHLine = false;
        nodes.clear();
        currentNode = null;

        // Create the root token
        currentNode = new ExpressionNode(NodeType.Start, null, null, false, textStyle, defaultColor);
        nodes.add(currentNode);

        ExpressionNode parentNode = currentNode;

        // Loop through tokens and build up the expression
        for (int i = 0; i < tokens.length; i++)
        {
            String token = tokens[i];

            // Empty tokens are skipped before any mode check, so they never consume a pending
            // phrase or colour.
            if("".equals(token))
                continue;

            TokenType type;
            // The mode checks are ordered: sqrt index, then phrase, then colour; only otherwise is
            // the token parsed. In sqrt-pow mode every token overwrites the index on currentNode,
            // so the last one before the end tag wins.
            if ( inSqrtPow && !token.equals(ExpressionTags.sqrtPowEndTag))
                currentNode.setDefaultIndex(token);
            else if (inHLinePhrase) {
                ((HLineNode) currentNode).setPhrase(token);
                inHLinePhrase = false;
            } else if (readingColor) {
                color = Integer.parseInt(token);
                readingColor = false;
            } else {
                type = NodeFactory.parseToken(token);
                if (type == TokenType.HLINEBEGIN)
                    inHLine = true;
                if (type == TokenType.MATRIXBEGIN || type == TokenType.EQUATIONSBEGIN)
                    multiline = true;
                if (type == TokenType.LINESBEGIN || type == TokenType.LINESBEGIN)
                    multiline = true;

                switch (type) {

                    case COLBEGIN:
                    case COUNTERBEGIN:
                    case DENOMINATORBEGIN:
                    case FRACTIONBEGIN:
                    case FRACTIONBEGINNUMBER:
                    case MATRIXBEGIN:
                    case TABLEBEGIN:
                    case EQUATIONSBEGIN:
                    case LINESBEGIN:
                    case ROWBEGIN:
                    case HLINEBEGIN:
                    case SQRT:
                        // A container node inherits the pow or subscript flag in effect, is
                        // attached to the current parent, and becomes the new parent for the
                        // tokens that follow.
                        currentNode = NodeFactory.createNode(type.getNodeKind(), parentNode, token, inPow || inSubScript, textStyle, defaultColor);

                        addNode(parentNode);

                        // addNode has already run, so the row's child count includes this column.
                        // In a table row, the first column sees count 1 and stays unexpanded; the
                        // second sees 2 and is expanded, as is every later one.
                        if (parentNode.getKind() == NodeType.Row && type.getNodeKind() == NodeType.Col &&
                                parentNode.getParent() != null && parentNode.getParent().getKind() == NodeType.Table
                                && parentNode.getChildren().size() > 1)
                            ((ColumnNode) currentNode).setExpanded(true);

                        parentNode = currentNode;
                        break;

                    case DEFAULT:
                        // A leaf: parentNode is unchanged, so consecutive Default tokens become
                        // siblings.
                        currentNode = NodeFactory.createNode(type.getNodeKind(), parentNode, token, inPow || inSubScript, textStyle, defaultColor);

                        if (color != Color.WHITE)
                            currentNode.setColor(color);

                        if ("l".equals(token)) {
                            currentNode.setColor(Color.BLACK);
                        }

                        addNode(parentNode);
                        break;

                    case CURRENTPOS:
                        // Same cursor treatment as addCursor, but attached immediately through
                        // addNode.
                        currentNode = NodeFactory.createNode(type.getNodeKind(), parentNode, token, inPow || inSubScript, textStyle, defaultColor);
                        currentNode.setColor(Color.BLUE);
                        cursorPaint = currentNode.getPaint();
                        cursorSet = true;
                        addNode(parentNode);
                        break;

                    // This climbs two levels, from a child inside the counter or denominator to
                    // the enclosing fraction, so the next counter or denominator attaches to that
                    // fraction. If the block is empty, currentNode is the block itself and only
                    // one level is climbed.
                    case DENOMINATOREND:
                    case COUNTEREND:
                        if (currentNode != parentNode)
                            currentNode = currentNode.getParent();
                        // Laying out the counter or denominator here fixes its size before the
                        // enclosing fraction is laid out at FRACTIONEND.
                        currentNode.layout();
                        currentNode = currentNode.getParent();
                        parentNode = currentNode;
                        break;

                    case SQRTEND:
                    case MATRIXEND:
                    case EQUATIONSEND:
                    case TABLEEND:
                    case LINESEND:
                    case ROWEND:
                    case COLEND:
                    case HLINEEND:
                        // If currentNode is the container's last child, this moves up to the
                        // container; then the container's parent becomes the new insertion point.
                        if (currentNode != parentNode) {
                            currentNode.getParent().layout();
                            currentNode = currentNode.getParent();
                        }
                        currentNode.getParent();
                        currentNode.layout();
                        parentNode = currentNode.getParent();
                        break;

                    case FRACTIONEND:
                        // When a denominator end came just before, currentNode is already the
                        // fraction, so the fraction is laid out and its parent becomes the
                        // insertion point.
                        currentNode.layout();
                        parentNode = currentNode.getParent();
                        break;

                    case HLINEPHRASEBEGIN:
                        inHLinePhrase = true;
                        break;

                    case HLINEPHRASEEND:
                        inHLinePhrase = false;
                        break;

                    case POW:
                        // inPow is set only after the Pow node is created, so the Pow node takes
                        // the outer flag and its children take true.
                        currentNode = NodeFactory.createNode(type.getNodeKind(), parentNode, token, inPow || inSubScript, textStyle, defaultColor);
                        inPow = true;
                        addNode(parentNode);
                        parentNode = currentNode;
                        break;

                    case POWEND:
                        // Expects currentNode to be a direct child of the power node. It lays out
                        // that parent, moves to it, and makes the grandparent the insertion point.
                        currentNode.getParent().layout();
                        currentNode = currentNode.getParent();
                        inPow = false;
                        parentNode = currentNode.getParent();
                        break;

                    case SQRTPOW:
                        inSqrtPow = true;
                        break;

                    case SQRTPOWEND:
                        inSqrtPow = false;
                        break;

                    case SUB:
                        // Built directly, not through NodeFactory, and receives 0 as its colour
                        // argument whatever defaultColor is.
                        currentNode = new SubScriptNode(NodeType.SubScript, parentNode, token, textStyle, 0);
                        inSubScript = true;
                        addNode(parentNode);
                        parentNode = currentNode;
                        break;

                    case SUBEND:
                        // Same one-level climb as POWEND, expecting currentNode to be a child of
                        // the subscript.
                        currentNode.getParent().layout();
                        currentNode = currentNode.getParent();
                        inSubScript = false;
                        parentNode = currentNode.getParent();
                        break;

                    case COLOREND:
                        color = Color.WHITE;
                        break;

                    case COLORNUMBERBEGIN:
                        readingColor = true;
                        break;

                    case COLORNUMBEREND:
                        readingColor = false;
                        break;

                    // Any other token type is ignored and creates no node.
                    default:
                        break;
                }
            }
        }

        // Layout root node
        currentNode = nodes.get(0);
        // Every container was laid out when its end token arrived, so the root measures finished
        // children.
        currentNode.layout();

        updateSize();

        PointF size = new PointF(width, height);
        PointF startPos = new PointF(0, 0);

        // Position nodes
        positionNodes(nodes, startPos);
    }

    /**
     * Add the current node to the parent
     *
     * @param node The parent node to add the current node to, or null if adding to root node
     */
    private void addNode(ExpressionNode node)
    {
        // Attaches the field currentNode, not a passed-in child. Callers must assign currentNode
        // first.
        if (node != null)
            node.addChild(currentNode);
        else
            nodes.add(currentNode);
    }

    /**
     * Inserts child at startIndex, shifting existing children right. The cursor uses index 0 to
     * sit before a container's content.
     */
    private void insertNode(ExpressionNode node, ExpressionNode child, int startIndex)
    {
        if (node != null)
            node.addChildAt(child, startIndex);
        else
            nodes.add(startIndex, child);
    }

    private void appendNode(ExpressionNode node, ExpressionNode child)
    {
        if (node != null)
            node.addChild(child);
        else
            nodes.add(child);
    }

    /**
     * Set the positions and size of this node and all children
     *
     * @param startPos The start position of the node
     */
    private void positionNodes(List<ExpressionNode> nodes, PointF startPos)
    {
        // Recursive placement that shares one mutable startPos across all levels. Each kind sets
        // its start and end points and then advances x, or moves y and restores it afterwards.
        // Sibling order therefore decides horizontal placement, and every kind that shifts y must
        // put it back for the siblings that follow.
        ExpressionNode node;

        for (int i = 0; i< nodes.size(); i++)
        {
            node = nodes.get(i);

            if (node.getKind() == NodeType.Start)
            {
                // With no ascent the root is centred: height 60 and text size 40 give y = 10.
                // Otherwise y = ascent − textSize/2, so ascent 50 gives 30. The same value becomes
                // the baseline that children start from.
                if (node.getAscent() == 0)
                {
                    node.setStartPoint(0, (node.getHeight() - node.getPaint().getTextSize()) / 2);
                    startPos.y = (node.getHeight() - node.getPaint().getTextSize()) / 2;
                }
                else
                {
                    node.setStartPoint(0, node.getAscent() - node.getPaint().getTextSize() / 2);
                    startPos.y = node.getAscent() - node.getPaint().getTextSize() / 2;
                }

                positionNodes(node.getChildren(), startPos);
            }
            else if (node.getKind() == NodeType.Matrix || node.getKind() == NodeType.Equations ||
                    node.getKind() == NodeType.Lines || node.getKind() == NodeType.Table)
            {
                MatrixNode matrix = (MatrixNode)node;
                // Moves up by the block's ascent and back down half a row height. Ascent 80 and
                // row height 40 shift y up by 60, so the first row is centred on its band.
                startPos.y -= node.getAscent();
                startPos.y += matrix.getRowHeight() / 2f;

                node.setStartPoint(startPos.x + 2 * density, startPos.y);
                node.setEndPoint(startPos.x + node.getWidth(), startPos.y + node.getHeight());

                startPos.x += 6 * density;

                List<ExpressionNode> subnodes = node.getChildren();
                positionNodes(subnodes, startPos);

                // Rows reset x to block start + 4 density, i.e. original x + 6 density. This step
                // then yields original x + 2 density + width, resuming 2 density past the block's
                // end point. y returns to the parent's start, or the grandparent's when nested in
                // an HLine.
                startPos.x = startPos.x - 4 * density + node.getWidth();
                if (node.getParent().getKind() == NodeType.HLine)
                    startPos.y = node.getParent().getParent().getStartPoint().y;
                else
                    startPos.y = node.getParent().getStartPoint().y;
            }

            else if (node.getKind() == NodeType.Row)
            {
                // Rows must sit directly in a matrix-type node for this cast. After its columns, x
                // returns to matrix start + 4 density, so each row starts where the first did, and
                // y moves down one row height.
                MatrixNode matrix = (MatrixNode)node.getParent();

                float height = node.getHeight();

                node.setStartPoint(startPos.x, startPos.y);

                positionNodes(node.getChildren(), startPos);

                startPos.x = matrix.getStartPoint().x + 4 * density;
                startPos.y += matrix.getRowHeight();
            }

            else if (node.getKind() == NodeType.Col)
            {
                // Columns must have a matrix-type grandparent. After the children, x jumps to
                // start + getLeftWidth regardless of the content's width, so every column advances
                // x by the same amount.
                MatrixNode matrix = (MatrixNode)node.getParent().getParent();

                float height = node.getHeight();

                node.setStartPoint(startPos.x, startPos.y);
                node.setEndPoint(startPos.x + matrix.getLeftWidth(), startPos.y);

                positionNodes(node.getChildren(), startPos);

                startPos.x = node.getEndPoint().x;
            }

            else if (node.getKind() == NodeType.Default)
            {
                float height = node.getHeight();

                // Text nodes are anchored at startPos.y plus their own height and advance x by
                // their width.
                node.setStartPoint(startPos.x, startPos.y + height);
                node.setEndPoint(startPos.x + node.getWidth(), startPos.y + height);

                positionNodes(node.getChildren(), startPos);

                startPos.x += node.getWidth();
            }

            else if (node.getKind() == NodeType.CurrentPos)
            {
                float height = node.getHeight();

                node.setStartPoint(startPos.x, startPos.y + height);
                node.setEndPoint(startPos.x + node.getWidth(), startPos.y + height);

                positionNodes(node.getChildren(), startPos);

                startPos.x += node.getWidth();
            }

            else if (node.getKind() == NodeType.Pow)
            {
                float prevY = startPos.y;

                // Raised by an eighth of its height: height 32 puts the exponent 4 px above the
                // current y. x is not reset afterwards, so following content continues after the
                // exponent.
                node.setStartPoint(startPos.x, prevY - node.getHeight() / 8f);
                node.setEndPoint(startPos.x + node.getWidth(), startPos.y - node.getHeight() / 8f);

                startPos.y = node.getStartPoint().y;
                startPos.x = node.getStartPoint().x;

                positionNodes(node.getChildren(), startPos);

                // Inside a radical, y returns to its value before the power. Elsewhere it returns
                // to the parent's start y.
                if(node.getParent().getKind()==NodeType.Sqrt || node.getParent().getKind()==NodeType.SqrtPow)
                    startPos.y = prevY;
                else
                    startPos.y = node.getParent().getStartPoint().y;

            }

            else if (node.getKind() == NodeType.SubScript)
            {
                float prevY = startPos.y;

                // Lowered by a third of its height plus 2 density: height 30 at density 2 gives 14
                // px below the current y.
                node.setStartPoint(startPos.x, prevY + node.getHeight() / 3f + 2 * density);
                node.setEndPoint(startPos.x + node.getWidth(), startPos.y + node.getHeight() / 3f + 2 * density);

                startPos.y = node.getStartPoint().y;
                startPos.x = node.getStartPoint().x;

                positionNodes(node.getChildren(), startPos);

                if(node.getParent().getKind()==NodeType.Sqrt || node.getParent().getKind()==NodeType.SqrtPow)
                    startPos.y = prevY;
                else
                    startPos.y = node.getParent().getStartPoint().y;

            }

            else if (node.getKind() == NodeType.Fraction)
            {
                // Counter and denominator place themselves. The denominator leaves x at the
                // fraction's end point.
                node.setStartPoint(startPos.x, startPos.y);
                node.setEndPoint(startPos.x + node.getWidth(), startPos.y);

                positionNodes(node.getChildren(), startPos);
            }

            else if (node.getKind() == NodeType.Counter)
            {
                // Lifts the numerator above the current y by its descent plus 4 scaled pixels.
                // Afterwards x moves to the numerator's end point.
                node.setStartPoint(startPos.x, startPos.y - node.getDescent()  - scaleToPixels(4));
                node.setEndPoint(startPos.x + node.getWidth(), startPos.y - node.getDescent() - scaleToPixels(4));

                startPos.y = node.getStartPoint().y;
                startPos.x = node.getStartPoint().x;

                positionNodes(node.getChildren(), startPos);

                startPos.x = node.getEndPoint().x;

            }

            else if (node.getKind() == NodeType.Denominator)
            {
                // Anchored to the fraction, not to startPos: x at the fraction's start, y below it
                // by the denominator's ascent plus 2 scaled pixels.
                node.setStartPoint(node.getParent().getStartPoint().x, node.getParent().getStartPoint().y + node.getAscent() + scaleToPixels(2));
                node.setEndPoint(node.getParent().getStartPoint().x + node.getWidth(), node.getParent().getStartPoint().y + node.getAscent() + -1*scaleToPixels(2));

                startPos.y = node.getStartPoint().y;
                startPos.x = node.getStartPoint().x;

                positionNodes(node.getChildren(), startPos);

                // Restores x to the fraction's end and y to the fraction's start for the siblings
                // that follow.
                startPos.x = node.getParent().getEndPoint().x;
                startPos.y = node.getParent().getStartPoint().y;
            }
            else if (node.getKind() == NodeType.Sqrt)
            {
                float sqrtAscent = 0;
                // Half the height is used when no ascent is set. The top then sits that far above
                // y, shifted down by the text size.
                if(node.getAscent()==0)
                    sqrtAscent = node.getHeight()/2;
                else
                    sqrtAscent = node.getAscent();
                node.setStartPoint(startPos.x, startPos.y - sqrtAscent + (node.getPaint().getTextSize()));
                node.setEndPoint(startPos.x + node.getWidth(), startPos.y + node.getDescent());

                // Content starts 15 density right of the radical's start. After it, x jumps to the
                // radical's end point.
                startPos.x += density * 15;

                positionNodes(node.getChildren(), startPos);

                startPos.x = node.getEndPoint().x;
            }

            else if (node.getKind() == NodeType.HLine)
            {
                // Vertical position is the node's own height taken as an absolute coordinate,
                // independent of startPos.y.
                node.setStartPoint(startPos.x, node.getHeight());
                node.setEndPoint(startPos.x + node.getWidth(), node.getHeight());

                startPos.x += density * 15;

                positionNodes(node.getChildren(), startPos);

                // x resumes 15 density past this node's start, not past its width.
                startPos.x = node.getStartPoint().x + density * 15;

            }
        }
    }

    /**
     * Update the width and height of the expression
     */
    private void updateSize()
    {
        // Both builders point currentNode at the root just before this call, so these are the
        // whole expression's dimensions.
        height = currentNode.getHeight();
        width = currentNode.getWidth();
    }


    public void setDrawFlag(Boolean drawFlag) {
        this.drawFlag = drawFlag;
    }


    /**
     * A tap right of the root's width clears the editor cursor, and the y coordinate is not
     * checked on that path. Any other tap finds the deepest node under the point and moves the
     * cursor to its presentation.
     */
    public void selectAt(int mouseX, int mouseY){
        if(source==null) return;
        ExpressionNode node;
        if(nodes.size()>0) {

            node = nodes.get(0);
            if (mouseX > node.getWidth()){
                source.setCursor(null);
                // Only checked when the root has children. Marking a trailing radical makes the
                // next layout place the cursor after it rather than inside.
                if (!nodes.get(0).getChildren().isEmpty() && nodes.get(0).getChildren().get(nodes.get(0).getChildren().size()-1).getKind() == NodeType.Sqrt){
                    NaN.ExpressionPresentation.ExpressionNode p = nodes.get(0).getChildren().get(nodes.get(0).getChildren().size()-1).getPresentation();
                    if (p != null){
                        p.setMarked(true);
                    }
                }
            }
            else {
                node = findNodeAt(nodes.get(0).getChildren(), mouseX, mouseY);
                // Cursor nodes and nodes carrying no presentation leave the editor cursor
                // unchanged.
                if (node != null && node.getKind() != NodeType.CurrentPos) {
                    if (node.getPresentation() != null) {
                        source.setCursor(node.getPresentation());
                    }
                }
            }
        }

    }

    /**
     * Returns the first node in list order whose bounds contain the point, descending into
     * children. A Pow is never descended into, so a tap on its exponent selects the power node as
     * a whole. If no child matches, the containing parent itself is returned.
     */
    private ExpressionNode findNodeAt(List<ExpressionNode> nodes, int x, int y)
    {
        ExpressionNode node = null;

        for (ExpressionNode n: nodes)
        {
            if (n.containsPoint(x, y))
            {
                if (n.getChildren() != null && n.getChildren().size() > 0 && n.getKind()!=NodeType.Pow)
                {
                    node = findNodeAt(n.getChildren(), x, y);

                    return node != null ? node : n;
                }
                else
                    return n;
            }
        }

        // Null when no node in this list contains the point.
        return node;
    }
}
