/*
 * Draws a schematic sign chart for a quadratic on a Canvas: an axis with an arrowhead, a curve
 * around the centre, '+' and '–' signs, and up to two marked points labelled with the given
 * expressions. setup or setupWith must run first, because drawing uses the stored paints, path and
 * ExpressionDrawer. Positions are fixed in units from the centre, with pixels per unit from
 * fitScale. Only the pivot's sign, which values are null, their order and the relation change the
 * picture.
 */
package app.numberline;

import NaN.ExpressionPresentation.ExpressionDrawer;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;

import app.core.Fraction;
import app.core.PaintFactory;
import app.core.Relation;
import app.core.TextStyle;
import app.circle.QuadraticSolver;
import app.core.expr.Expression;
import app.core.expr.MathUtils;

public class NumberLinePainter {

	ExpressionDrawer expression;
	int fillColor;
	Paint labelPaint;
	Paint strokePaint;
	Path path;
	int accentColor;

	/**
	 * setupWith keeps the caller's Paint and Path, and each draw resets and changes them, so their
	 * state is not kept.
	 */
	public void setup(ExpressionDrawer drawer, int color) {
		setupWith(drawer, color, new Paint(), new Path());
	}

	public void setupWith(ExpressionDrawer drawer, int color, Paint paint, Path path) {
		strokePaint = paint;
		this.path = path;
		strokePaint.setStyle(Paint.Style.STROKE);
		fillColor = color;
		accentColor = Color.parseColor("#FFAB40");
		expression = drawer;
		labelPaint = PaintFactory.createAccentTextPaint(TextStyle.Big);
	}

	public void drawNumberLine(
			Canvas canvas,
			int width, int height,
			Expression leftValue, Expression rightValue,
			Expression pivot,
			Relation relation) {

		// Simple algorithm specific for quadratic functions only

		double pivotValue = pivot.getValue();

		// Draw number line
		strokePaint.setStyle(Paint.Style.STROKE);
		// Together with the style reset above, this undoes the FILL style left on the shared paint
		// by a previous call.
		strokePaint.setPathEffect(null);
		strokePaint.setAntiAlias(true);

		// The edge margin is 2% of the shorter side, e.g. 500 by 300 gives 6 px; it also sizes the
		// arrowhead.
		int boundSize = Math.round(Math.min(width, height) * 0.02f);
		int lineSize = 3;

		float middlePointX = width / 2.0f;
		float middleY = height / 2.0f;
		// Only the pivot's sign is used: above zero the axis moves down the screen and the curve's
		// start point sits below it; otherwise both are mirrored.
		boolean greaterThanZero = MathUtils.isGreater(pivotValue, 0);

		double lastPointY = greaterThanZero ? -2.0 : 2.0;
		double sign = greaterThanZero ? 0.5 : -0.5;

		float screenOffsetY = greaterThanZero ? -2.0f : 2.0f;
		float yAxis;

		// With one value the axis moves a quarter of the height off centre, e.g. 150 + 75 = 225
		// for height 300 and a positive pivot.
		if (leftValue != null && rightValue == null) {
			// special case where the right value is null: the vertex is placed on the axis
			yAxis = middleY + (greaterThanZero ? height / 4.0f : -height / 4.0f);
			screenOffsetY = 0.f;
			lastPointY = 0.0;
		}
		else if (leftValue == null && rightValue == null) {
			screenOffsetY *= -1.0f;
			yAxis = middleY + (greaterThanZero ? height / 3.0f : -height / 3.0f);
			lastPointY *= -1.0;
		}
		else {
			yAxis = middleY + (greaterThanZero ? height / 6.0f : -height / 6.0f);
		}

		// Draw Line
		path.reset();
		strokePaint.setColor(Color.BLACK);
		strokePaint.setStrokeWidth(1);
		path.moveTo(boundSize, yAxis);
		path.lineTo(width - boundSize, yAxis);
		canvas.drawPath(path, strokePaint);

		// Draw arrowhead
		path.reset();
		strokePaint.setColor(Color.BLACK);
		strokePaint.setStrokeWidth(1);
		// For boundSize 6 and width 500 the arrowhead runs from (488, y - 3) to the tip (494, y)
		// to (488, y + 3).
		path.moveTo(width - boundSize - boundSize, yAxis - boundSize / 2.0f);
		path.lineTo(width - boundSize, yAxis);
		path.lineTo(width - boundSize - boundSize, yAxis + boundSize / 2.0f);
		canvas.drawPath(path, strokePaint);

		// Draw parabola
		path.reset();
		strokePaint.setColor(accentColor);
		strokePaint.setStrokeWidth(lineSize);

		Fraction scale = new Fraction();
		int explicitPixelSize = 2;
		scale = fitScale(width - boundSize * 2, height - boundSize * 2, boundSize, boundSize, 2.0, 2.0, scale);
		float startPointX = addScaled(middlePointX, scale, 0);
		float startPointY = subtractScaled(yAxis, scale, screenOffsetY);
		double valueX, valueY;
		float pointX, pointY;

		path.moveTo(startPointX, startPointY);
		// Moves 2 px at a time, converts screen x back to units with the scale, evaluates the
		// curve and maps it to screen y; it stops at the right margin or when a point would leave
		// the vertical margins. The next loop mirrors this to the left.
		for (int i = explicitPixelSize; startPointX + i < width - boundSize; i += explicitPixelSize) {
			pointX = startPointX + i;
			valueX = pointX - middlePointX;
			valueX /= scale.toDouble();
			valueY = QuadraticSolver.evaluateQuadratic(sign, 0.0, lastPointY, valueX);
			pointY = subtractScaled(yAxis, scale, valueY);

			if (pointY < boundSize || pointY > height - boundSize) {
				break;
			}

			path.lineTo(pointX, pointY);
		}

		canvas.drawPath(path, strokePaint);

		// Draw part before
		path.reset();
		strokePaint.setColor(accentColor);
		strokePaint.setStrokeWidth(lineSize);

		startPointX = addScaled(middlePointX, scale, 0);
		startPointY = subtractScaled(yAxis, scale, screenOffsetY);
		path.moveTo(startPointX, startPointY);
		for (int i = explicitPixelSize; startPointX - i > boundSize; i += explicitPixelSize) {
			pointX = startPointX - i;
			valueX = pointX - middlePointX;
			valueX /= scale.toDouble();
			valueY = QuadraticSolver.evaluateQuadratic(sign, 0.0, lastPointY, valueX);
			pointY = subtractScaled(yAxis, scale, valueY);

			if (pointY < boundSize || pointY > height - boundSize) {
				break;
			}

			path.lineTo(pointX, pointY);
		}

		canvas.drawPath(path, strokePaint);

		// Every value on paper is multiplied by scale
		float screenPivotY = subtractScaled(yAxis, scale, 0.0);
		float plusLength = labelPaint.measureText("+") / 2.0f;
		float minusLength = labelPaint.measureText("–") / 2.0f;

		// Two values: signs at the centre and at ±3 units, '+' one unit above the axis and '–' one
		// unit below.
		if (leftValue != null && rightValue != null) {
			if (greaterThanZero) {
				canvas.drawText("–", startPointX - minusLength, subtractScaled(yAxis, scale, -1), labelPaint);
				canvas.drawText("+", addScaled(middlePointX, scale, -3) - plusLength, subtractScaled(yAxis, scale, 1), labelPaint);
				canvas.drawText("+", addScaled(middlePointX, scale, 3) - plusLength, subtractScaled(yAxis, scale, 1), labelPaint);
			}
			else {
				canvas.drawText("+", startPointX - plusLength, subtractScaled(yAxis, scale, 1), labelPaint);
				canvas.drawText("–", addScaled(middlePointX, scale, -3) - minusLength, subtractScaled(yAxis, scale, -1), labelPaint);
				canvas.drawText("–", addScaled(middlePointX, scale, 3) - minusLength, subtractScaled(yAxis, scale, -1), labelPaint);
			}

			// Draw points of both values
			boolean switchPoints = MathUtils.isLess(leftValue.getValue(), rightValue.getValue());
			float leftPoint, rightPoint;
			if (switchPoints) {
				leftPoint = addScaled(middlePointX, scale, -2);
				rightPoint = addScaled(middlePointX, scale, 2);
			}
			else {
				leftPoint = addScaled(middlePointX, scale, 2);
				rightPoint = addScaled(middlePointX, scale, -2);
			}

			strokePaint.setColor(accentColor);
			// Strict relations get a hollow marker, an accent ring of radius 5 with a radius-3
			// disc in fillColor inside; other relations get a filled accent disc of radius 5.
			if (relation == Relation.GreaterThan || relation == Relation.LessThan) {
				strokePaint.setStrokeWidth(2);
				canvas.drawCircle(leftPoint, screenPivotY, 5, strokePaint);
				canvas.drawCircle(rightPoint, screenPivotY, 5, strokePaint);
				strokePaint.setColor(fillColor);
				strokePaint.setStyle(Paint.Style.FILL);
				canvas.drawCircle(leftPoint, screenPivotY, 3, strokePaint);
				canvas.drawCircle(rightPoint, screenPivotY, 3, strokePaint);
			}
			else {
				strokePaint.setStrokeWidth(3);
				strokePaint.setStyle(Paint.Style.FILL);
				canvas.drawCircle(leftPoint, screenPivotY, 5, strokePaint);
				canvas.drawCircle(rightPoint, screenPivotY, 5, strokePaint);
			}

			// Print left value
			expression.setExpression(leftValue.toStrings(), width, TextStyle.Normal, false);
			// The label goes 3 px outside its point, on the side away from the other point, and 3
			// px below the axis for a positive pivot or above it otherwise; the next translate
			// undoes this.
			canvas.translate(switchPoints ? leftPoint - expression.getLayoutWidth() - 3 : leftPoint + 3, greaterThanZero ? screenPivotY + 3 : screenPivotY - expression.getLayoutHeight() - 3);
			expression.draw(canvas);
			canvas.translate(-(switchPoints ? leftPoint - expression.getLayoutWidth() - 3 : leftPoint + 3), -(greaterThanZero ? screenPivotY + 3 : screenPivotY - expression.getLayoutHeight() - 3));

			// Print right value
			canvas.translate(switchPoints ? rightPoint + 3 : rightPoint - expression.getLayoutWidth() - 3, greaterThanZero ? screenPivotY + 3 : screenPivotY - expression.getLayoutHeight() - 3);
			expression.setExpression(rightValue.toStrings(), width, TextStyle.Normal, false);
			expression.draw(canvas);
		}
		else {
			if (leftValue != null) {
				if (greaterThanZero) {
					canvas.drawText("+", addScaled(middlePointX, scale, -3) - plusLength, subtractScaled(yAxis, scale, 1), labelPaint);
					canvas.drawText("+", addScaled(middlePointX, scale, 3) - plusLength, subtractScaled(yAxis, scale, 1), labelPaint);
				}
				else {
					canvas.drawText("–", addScaled(middlePointX, scale, -3) - minusLength, subtractScaled(yAxis, scale, -1), labelPaint);
					canvas.drawText("–", addScaled(middlePointX, scale, 3) - minusLength, subtractScaled(yAxis, scale, -1), labelPaint);
				}

				// Draw point
				float point = addScaled(middlePointX, scale, 0);
				if (relation == Relation.GreaterThan || relation == Relation.LessThan) {
					strokePaint.setStrokeWidth(2);
					canvas.drawCircle(point, screenPivotY, 5, strokePaint);
					strokePaint.setColor(fillColor);
					strokePaint.setStyle(Paint.Style.FILL);
					canvas.drawCircle(point, screenPivotY, 3, strokePaint);
				}
				else {
					strokePaint.setStyle(Paint.Style.FILL);
					canvas.drawCircle(point, screenPivotY, 5, strokePaint);
				}

				// Print left value
				expression.setExpression(leftValue.toStrings(), width, TextStyle.Normal, false);
				// The single label is centred on the point, below the axis for a positive pivot,
				// or above it with a 9 px gap.
				canvas.translate(point - expression.getLayoutWidth() / 2.0f, greaterThanZero ? screenPivotY + 3 : screenPivotY - expression.getLayoutHeight() - 9);
				expression.draw(canvas);
			}
			else if (greaterThanZero) {
				canvas.drawText("+", startPointX - plusLength, subtractScaled(yAxis, scale, 1), labelPaint);
				canvas.drawText("+", addScaled(middlePointX, scale, -3) - plusLength, subtractScaled(yAxis, scale, 1), labelPaint);
				canvas.drawText("+", addScaled(middlePointX, scale, 3) - plusLength, subtractScaled(yAxis, scale, 1), labelPaint);
			}
			else {
				canvas.drawText("–", startPointX - minusLength, subtractScaled(yAxis, scale, -1), labelPaint);
				canvas.drawText("–", addScaled(middlePointX, scale, -3) - minusLength, subtractScaled(yAxis, scale, -1), labelPaint);
				canvas.drawText("–", addScaled(middlePointX, scale, 3) - minusLength, subtractScaled(yAxis, scale, -1), labelPaint);
			}
		}
	}

	/**
	 * Recomputes the numerator by integer division from the current denominator; while it is under
	 * 10 * delta the denominator is multiplied by 10, 5 or 2 and the method recurses. E.g. 100 by
	 * 100, bounds 2, starting denominator 1: numerator 12 is under 20, so ×2; then 16, 19, and 22
	 * over 8 is returned. The passed Fraction is changed.
	 */
	private Fraction fitScale(int width, int height, int boundSizeX, int boundSizeY, double maxX, double maxY, Fraction scale) {
		int minDimension = Math.min(height, width);
		int delta;
		if (minDimension < 400) {
			delta = 2;
		}
		else if (minDimension < 500) {
			delta = 3;
		}
		else {
			delta = 4;
		}

		scale.setNumerator(Math.min((width * scale.getDenominator() - boundSizeX * 2) / ((2 * ((int) Math.round(maxX) + scale.getDenominator() * 2))),
				(height * scale.getDenominator() - boundSizeY * 2) / ((2 * ((int) Math.round(maxY) + scale.getDenominator() * 2)))));

		if (scale.getNumerator() < delta * 10) {
			if (scale.getNumerator() < delta * 2) {
				scale.setDenominator(scale.getDenominator() * 10);
			}
			else if (scale.getNumerator() < delta * 5) {
				scale.setDenominator(scale.getDenominator() * 5);
			}
			else {
				scale.setDenominator(scale.getDenominator() * 2);
			}

			return fitScale(width, height, boundSizeX, boundSizeY, maxX, maxY, scale);
		}

		return scale;
	}

	private float addScaled(float value, Fraction scale, double offset) {
		return value + Float.valueOf(Double.toString(offset * scale.toDouble()));
	}

	/**
	 * Screen y grows downward, so a positive offset moves the point up.
	 */
	private float subtractScaled(float value, Fraction scale, double offset) {
		return value - Float.valueOf(Double.toString(offset * scale.toDouble()));
	}
}
