/*
 * A leaf node for one text token that picks its paint by what the text is (operator, bracket, trig
 * function name or other) and sizes itself at construction time. Width is the measured text plus
 * extras, and height is the paint's text size. It never overrides the compute methods, so a later
 * layout() call recomputes the size from its children.
 */
package NaN.ExpressionPresentation.layout;

import android.graphics.Paint;

import app.core.PaintFactory;
import app.core.TextStyle;
import app.core.Theme;
import app.core.expr.ExpressionTags;
import NaN.ExpressionPresentation.NodeType;
import NaN.ExpressionPresentation.TokenCategory;

public class TextNode extends ExpressionNode {

	private Paint textPaint;

	public TextNode(NodeType type, ExpressionNode parent, String text,
			boolean alternateFont, TextStyle style,int dMult) {
		super(type, parent, text, alternateFont, style,dMult);

		// Extra width added only for operators, for spacing around the symbol.
		float additional = 0;
		// The text is trimmed for this lookup, so " + " matches an operator, but it is measured
		// untrimmed. Null text throws here.
		if (Theme.operatorSymbols.contains(text.trim())) {
			if (this.alternateFont) {
				textPaint = PaintFactory.createGrayCaptionPaint(fontStyle);
			} else {
				textPaint = PaintFactory.createPlainTextPaint(fontStyle);
			}
			setCategory(TokenCategory.Operator);
			additional += PaintFactory.scaleToPixels(2);
		} else if ("(){}[]<>".contains(text)) {
			if (this.alternateFont) {
				textPaint = PaintFactory.createBlackCaptionPaint(fontStyle);
			} else {
				textPaint = PaintFactory.createBlackTextPaint(fontStyle);
			}
			setCategory(TokenCategory.Bracket);
		} else if (ExpressionTags.sinName.equals(text)
				|| ExpressionTags.cosName.equals(text)
				|| ExpressionTags.tgName.equals(text)
				|| ExpressionTags.ctgName.equals(text)) {
			// Trig names are always drawn with an italic accent paint, whatever alternateFont is.
			// Bold is kept only for NormalBold.
			if (style == TextStyle.NormalBold) {
				textPaint = PaintFactory
						.createAccentTextPaint(TextStyle.NormalBoldItalic);
			} else {
				textPaint = PaintFactory
						.createAccentTextPaint(TextStyle.NormalItalic);
			}
		} else {
			if (this.alternateFont) {
				textPaint = PaintFactory.createCaptionTextPaint(fontStyle);
			} else {
				textPaint = PaintFactory.createAccentTextPaint(fontStyle);
			}
		}
		// textPaint is a fresh paint, separate from the one the base constructor shrank, so the
		// dMult reduction has to be applied again here.
		if (dMult != 0) {
			textPaint.setTextSize(textPaint.getTextSize() - dMult * PaintFactory.density);
		}

		setPaint(textPaint);
		// extra room only for text slanted to the right (negative skew)
		float italAdd = 4.0f;
		if (textPaint.getTextSkewX() >= 0) {
			italAdd = 0.0f;
		}
		// For text measuring 30 on a right-slanted operator paint, w is 30 + 4 + two scaled
		// pixels.
		float w = (float) (getPaint().measureText(text) + italAdd + additional);
		if (type == NodeType.CurrentPos) {
			w = w + PaintFactory.scaleToPixels(10);
		}
		// Height is the text size itself, not the font's ascent plus descent.
		setSize(w, (float) getPaint().getTextSize());
	}
}
