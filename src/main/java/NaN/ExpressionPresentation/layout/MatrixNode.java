/*
 * Sizes a grid whose children are RowNode rows of cells. Every row gets the same height, the
 * tallest child plus padding, and the grid is centered on its baseline. Every column except the
 * last is as wide as the widest cell anywhere, taken from each row's getMaxWidth, and the last
 * column is as wide as its own widest cell. Positioning code can read the shared column width and
 * row height through the getters after layout.
 */
package NaN.ExpressionPresentation.layout;

import app.core.PaintFactory;
import app.core.TextStyle;
import NaN.ExpressionPresentation.NodeType;

public class MatrixNode extends ExpressionNode {

	public MatrixNode(NodeType type, ExpressionNode parent, String text,
			TextStyle style,MatrixAlignment alignment) {
		super(type, parent, text, false,style,0);
	}

	private float leftWidth;

	private float rowHeight;

	private float lastColumnWidth;

	@Override
	protected float computeHeight() {
		float maxHeight = 0;
		for (ExpressionNode elem : children) {
			maxHeight = Math.max(maxHeight, elem.getHeight());
		}
		// With 3 rows and a tallest row of 20, rowHeight is 20 plus five scaled pixels and the
		// total height is three times that.
		maxHeight += PaintFactory.scaleToPixels(5);
		float h = maxHeight * children.size();
		ascent = h / 2;
		descent = ascent;
		rowHeight = maxHeight;
		return h;
	}

	@Override
	protected float computeWidth() {
		float w = 0;
		for (ExpressionNode row : children) {
			// Every child must be a RowNode, or this cast fails.
			w = Math.max(((RowNode) row).getMaxWidth(), w);
		}
		leftWidth = w;
		w = 0;
		// A single row with at most one cell takes the shared width as its whole width.
		if (children.size() == 1 && children.get(0).getChildren().size() <= 1) {
			w = leftWidth;
		} else {
			// The last column's index comes from the first row, so every row must have at least
			// that many cells.
			int realColumn = children.get(0).getChildren().size()-1;
			for (ExpressionNode row : children) {
				ExpressionNode cell = row.getChildren().get(realColumn);
				lastColumnWidth = Math.max(lastColumnWidth, cell.getWidth());
			}
			lastColumnWidth += 2*PaintFactory.density;//spacing 
			// For 2 columns with leftWidth 50 and a widest last cell of 30, w is 50 × 1 + 30 + 2
			// density units. The fixed adjustments below are then applied.
			w = leftWidth * (children.get(0).getChildren().size() - 1)
					+ lastColumnWidth;
		}
		w += 5*PaintFactory.density;// spacing
		w -= 8 * PaintFactory.density; //remove whitespace
		return w ;
	}

	public float getLeftWidth() {
		return leftWidth;
	}

	public float getRowHeight() {
		return rowHeight;
	}
}
