/*
 * Static helpers that draw text on a Canvas within a horizontal span: drawWrappedLines breaks text
 * at spaces into lines that fit, caps them at a line limit, centers the block vertically and hands
 * each line to drawEllipsized, which shortens an over-wide line with an ellipsis before drawing
 * it.
 */
package app.widget;

import android.graphics.Canvas;
import android.graphics.Paint;

import java.util.ArrayList;
import java.util.List;

public class TextRenderer {

	public static float drawWrappedLines(Canvas canvas, String text, float startX,
			float endX, float startY, float endY, Paint paint, boolean centered,
			int maxLines) {

		if (text == null) return startY;

	    String[] words = text.split(" ");

	    float textSize = paint.getTextSize();

	    float textHeight = (endY - startY);
	    float textWidth = (endX - startX);

	    // A zero or inverted vertical range draws nothing and returns startY unchanged.
	    if (textHeight <= 0) return startY;
	    List<String> lines = new ArrayList<String>();

	    String fullTextRendered = "";
	    for (int index = 0; index < words.length;) {
	    	String line = null;
	    	int lineSize = 0;

	    	boolean breakPoint = false;
	    	String partialLine = "";
	    	// Adds words one at a time until the next would overflow the width; a word that
	    	// overflows an empty line is taken alone, so the outer loop always advances.
	    	while (!breakPoint) {
	    		if (index < words.length) {
		    		partialLine = partialLine.equals("") ? partialLine : partialLine + " ";
		    		partialLine += words[index];
		    		if (paint.measureText(partialLine) > textWidth) {
		    			if (lineSize == 0) {
	    					line = partialLine;
	    					index++;
	    				}

	    				if (index == 0) {
	    					line = partialLine;
	    					index = words.length;
	    				}

	    				breakPoint = true;
		    		}
		    		else {
		    			line = partialLine;
		    			// once some text has been counted, the running total gets a separator before the next word
		    			if (!fullTextRendered.equals("")) {
		    				fullTextRendered += " ";
		    			}
			    		fullTextRendered += words[index];
			    		index++;
			    		lineSize++;
		    		}
	    		}
	    		else {
	    			breakPoint = true;
	    		}
	    	}


    		if (line != null) {
    			// Only the line that reaches the limit gets "...", and only when the text counted
    			// so far is shorter than the whole text.
    			if (lines.size() == maxLines - 1) {
    				if (fullTextRendered.length() < text.length()) {
    					line += "...";
    				}
    			}
    	    	lines.add(line);
    		}

	    }

	    float y;

	    int numLines = Math.min(maxLines, lines.size());
	    // Centers the block: startY 0, endY 60, size 20 and two lines give a first baseline at 30
	    // - 20 = 10, then 30, and a returned y of 50.
	    y = startY + textHeight / 2f - (textSize / 2f) * numLines;

	    for (int i = 0; i < numLines; i++) {
	    	drawEllipsized(canvas, lines.get(i), startX, endX, y, paint, true);
	    	y += textSize;
	    }

		return y;
	}

	public static void drawEllipsized(Canvas canvas, String text, float startX,
			float endX, float startY, Paint paint, boolean centered) {

		if (text == null || text.compareTo("") == 0) return;
	     float width = endX - startX;
	    float middleX = width / 2f;

	    float fullTextWidth = paint.measureText(text);

	    float ellipsizedTextWidth = paint.measureText("...");
	    	
	    if (fullTextWidth > width) {
	    	// Keeps the characters that fit beside the ellipsis, then drops one more; 10 fitting
	    	// characters become 9 plus "...". If none fit, nothing is drawn.
	    	int numChars = paint.breakText(text, true, width - ellipsizedTextWidth, null);
	    	text = numChars > 0 ? text.substring(0, numChars - 1) + "..." : null;
	    }

	    float x = 0f;
	    if (text != null) {
	    	if (centered) {
	    		// Centers the measured, possibly shortened text in the span, shifted one pixel
	    		// left.
	    		x = startX + middleX - paint.measureText(text) / 2f - 1;
	    	}
	    	else {
	    		x = startX;
	    	}

	    	// startY is used as the text baseline.
	    	canvas.drawText(text, x, startY, paint);
	    }
	}

}
