/*
 * Computes, on each size change, the pyramid's corner points, Path objects for its edges, heights
 * and faces, and the angles between them. Every onDraw then redraws these with paints chosen by
 * the PyramidVariable that setMode stores. drawLabels reads the paths, clipRect, labelTextSize and
 * angles without checks, so it relies on onSizeChanged having run first. setMode only picks the
 * variable and invalidates; all geometry depends on the view size alone. Edge lengths feed the law
 * of cosines, and the resulting angles become start and sweep values for Canvas.drawArc wedges.
 */
package app.diagram;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;

import app.core.PaintFactory;
import app.core.expr.MathUtils;
import app.core.expr.TrigFunction;
import app.triangle.ExpressionSource;
import app.triangle.PyramidVariable;

/**
 * Draws a triangular pyramid and highlights the part picked by setMode. With L = labelTextSize,
 * the corners are T = (left + 1.5L, top - L), F = (left - L/2, bottom - L/2), R = (right, bottom)
 * and B = (right + L, bottom - 1.5L) of clipRect, and M = apexPoint. The base is F-R-B and T is
 * the top vertex.
 */
public class PyramidView6 extends BaseDiagramView {

	/**
	 * Radius of the angle wedges in drawLabels: 20 dp, converted to pixels once in the
	 * constructor.
	 */
	float arcRadius;
	protected final float density;
	protected Rect clipRect;
	protected RectF clipRectF;
	protected Paint highlightPaint, textPaint, highlightFillPaint, dimPaint, accentPaint;
	protected Paint fillPaint, strokePaint;

	private Point apexPoint;
	/**
	 * Pixel length from T to B. It is a side of every law-of-cosines triangle in onSizeChanged.
	 */
	float baseDiagonalLength;
	// Length of lateral edge
	float lateralEdgeLength;
	/**
	 * Lengths of M-B and M-T respectively, where M is apexPoint.
	 */
	float apexToCornerLength, apexToBaseCornerLength;
	/**
	 * Pixel length of the base edge R-B, sqrt(L² + (1.5L)²), about 1.80 L.
	 */
	float baseHalfDiagonalLength;

	/**
	 * Each is a wedge start or sweep for drawLabels; the acos-based ones are converted to degrees,
	 * which is what Canvas.drawArc reads.
	 */
	float angleApexBase, angleLateralHeight, angleLateralBase, complementAngleLateral, angleBaseLateral, complementAngleBase, angleLateralEdges, angleLateralEdgesTan;

	/**
	 * Set to 40 dp in pixels by onSizeChanged. It is L, the unit that offsets every corner from
	 * clipRect, as well as a label spacing.
	 */
	int labelTextSize;

	/**
	 * Rebuilt as new objects on every size change; drawLabels only reads them.
	 */
	Path pathHeight, pathLateralHeight, pathBaseHeight, pathBaseHeightOneThird, pathHeightTwoThirds, pathCircumference, pathBaseEdges, pathLateralEdge, pathLateralLeft, pathAreaCrossSection, pathBaseDiagonal;

	/**
	 * Null until setMode is called; then no branch below matches and only the plain outline and
	 * labels are drawn.
	 */
	private PyramidVariable variable;

	/**
	 * Paints and density are set once here, so arcRadius is fixed for the view's life, while all
	 * geometry waits for onSizeChanged.
	 */
	public PyramidView6(Context context, ExpressionSource source) {
		super(context);
		fillPaint = PaintFactory.createStrokePaint();
		strokePaint = PaintFactory.createAccentStrokePaint();
		highlightPaint = PaintFactory.createOrangeStrokePaint();
		textPaint = PaintFactory.createCenteredWhitePaint();
		highlightFillPaint = PaintFactory.createCaptionFillPaint();
		dimPaint = PaintFactory.createDashedAccentStrokePaint();
		accentPaint = PaintFactory.createDashedOrangeStrokePaint();
		density = getContext().getResources().getDisplayMetrics().density;
		clipRect = new Rect();
		clipRectF = new RectF();
		arcRadius = 20 * density;
	}

	/**
	 * Draws in layers: the outline, then per-variable overlays, then height lines with their
	 * letters, then edge letters, then at most one angle wedge. Later draws cover earlier ones, so
	 * an overlay's paint wins where paths overlap.
	 */
	private void drawLabels(Canvas canvas) {

		// Area and Volume fill face F-T-B and base F-R-B and highlight edge T-R, with F-B drawn in
		// accentPaint. Every other variable gets the same lines in plain paints, with F-B in
		// dimPaint.
		if (variable == PyramidVariable.Area || variable == PyramidVariable.Volume) {
			canvas.drawPath(pathLateralLeft, highlightFillPaint);
			canvas.drawPath(pathLateralLeft, highlightPaint);
			canvas.drawPath(pathCircumference, highlightFillPaint);
			canvas.drawPath(pathCircumference, highlightPaint);
			canvas.drawLine(clipRect.left + labelTextSize * 1.5f, clipRect.top - labelTextSize, clipRect.right, clipRect.bottom, highlightPaint);
			canvas.drawLine(clipRect.left - labelTextSize / 2, clipRect.bottom - labelTextSize / 2, clipRect.right + labelTextSize, clipRect.bottom - labelTextSize * 1.5f, accentPaint);
		} else {
			canvas.drawPath(pathLateralLeft, strokePaint);
			canvas.drawPath(pathLateralLeft, fillPaint);
			canvas.drawPath(pathCircumference, strokePaint);
			canvas.drawPath(pathCircumference, fillPaint);
			canvas.drawLine(clipRect.left + labelTextSize * 1.5f, clipRect.top - labelTextSize, clipRect.right, clipRect.bottom, fillPaint);
			canvas.drawLine(clipRect.left - labelTextSize / 2, clipRect.bottom - labelTextSize / 2, clipRect.right + labelTextSize, clipRect.bottom - labelTextSize * 1.5f, dimPaint);
		}

		// The cross section is triangle M-T-B. T-R is drawn after the fill so it shows on top of
		// it.
		if (variable == PyramidVariable.AreaCrossSection) {
			canvas.drawPath(pathAreaCrossSection, highlightFillPaint);
			canvas.drawPath(pathAreaCrossSection, highlightPaint);
			canvas.drawPath(pathLateralEdge, fillPaint);
		}

		// Only the base F-R-B is filled. T-R and F-B are drawn again over the outline laid down by
		// the else branch above.
		if (variable == PyramidVariable.BaseArea) {
			canvas.drawPath(pathCircumference, highlightFillPaint);
			canvas.drawPath(pathCircumference, highlightPaint);
			canvas.drawLine(clipRect.left + labelTextSize * 1.5f, clipRect.top - labelTextSize, clipRect.right, clipRect.bottom, fillPaint);
			canvas
					.drawLine(clipRect.left - labelTextSize / 2, clipRect.bottom - labelTextSize / 2, clipRect.right + labelTextSize, clipRect.bottom - labelTextSize * 1.5f, accentPaint);

		}

		// Highlights all three base edges: F-R and R-B through the open path, and F-B as a
		// separate line.
		if (variable == PyramidVariable.BasePerimeter) {
			canvas.drawPath(pathCircumference, highlightPaint);
			canvas.drawLine(clipRect.left - labelTextSize / 2, clipRect.bottom - labelTextSize / 2, clipRect.right + labelTextSize, clipRect.bottom - labelTextSize * 1.5f, highlightPaint);
		}

		// pathBaseEdges is the closed face F-T-R, filled here; F-B is then drawn over it.
		if (variable == PyramidVariable.FaceArea) {
			canvas.drawPath(pathBaseEdges, highlightFillPaint);
			canvas.drawPath(pathBaseEdges, highlightPaint);
			canvas.drawLine(clipRect.left - labelTextSize / 2, clipRect.bottom - labelTextSize / 2, clipRect.right + labelTextSize, clipRect.bottom - labelTextSize * 1.5f, dimPaint);
		}

		// The height runs from T to the base centroid. It uses accentPaint when chosen and
		// dimPaint otherwise, and its H label is always drawn.
		if (variable == PyramidVariable.Height) {
			canvas.drawPath(pathHeight, accentPaint);
		} else {
			canvas.drawPath(pathHeight, dimPaint);
		}
		canvas.drawTextOnPath("H", pathHeight, 0, 10 * density, textPaint);

		// Runs from M, the midpoint of F-R, up to T.
		if (variable == PyramidVariable.LateralHeight) {
			canvas.drawPath(pathLateralHeight, accentPaint);
		} else {
			canvas.drawPath(pathLateralHeight, dimPaint);
		}
		canvas.drawTextOnPath("h₁", pathLateralHeight, -20 * density, -3 * density, textPaint);

		// Runs from M to B, the base median through the centroid.
		if (variable == PyramidVariable.BaseHeight) {
			canvas.drawPath(pathBaseHeight, accentPaint);
		} else {
			canvas.drawPath(pathBaseHeight, dimPaint);
		}
		// pathA and pathA2 only carry the two a letters along F-R and R-B, and both are built anew
		// on each draw.
		Path pathA = new Path();
		pathA.moveTo(clipRect.left - labelTextSize / 2, clipRect.bottom - labelTextSize / 2);
		pathA.lineTo(clipRect.right, clipRect.bottom);

		// Only F-R is highlighted for SideLength, though R-B also carries an a.
		if (variable == PyramidVariable.SideLength) {
			canvas.drawLine(clipRect.left - labelTextSize / 2, clipRect.bottom - labelTextSize / 2, clipRect.right, clipRect.bottom, highlightPaint);
		}
		canvas.drawTextOnPath("a", pathA, 0, 10 * density, textPaint);

		Path pathA2 = new Path();
		pathA2.moveTo(clipRect.right, clipRect.bottom);
		pathA2.lineTo(clipRect.right + labelTextSize, clipRect.bottom - labelTextSize * 1.5f);
		canvas.drawTextOnPath("a", pathA2, 0, 10 * density, textPaint);

		// T to B carries the b letter; LateralEdge highlights this same segment below.
		Path pathB = new Path();
		pathB.moveTo(clipRect.left + labelTextSize * 1.5f, clipRect.top - labelTextSize);
		pathB.lineTo(clipRect.right + labelTextSize, clipRect.bottom - labelTextSize * 1.5f);
		canvas.drawTextOnPath("b", pathB, 0, -5 * density, textPaint);

		if (variable == PyramidVariable.LateralEdge) {
			canvas.drawLine(clipRect.left + labelTextSize * 1.5f, clipRect.top - labelTextSize, clipRect.right + labelTextSize, clipRect.bottom - labelTextSize * 1.5f, highlightPaint);
		}

		// The median M-B is split at the centroid: one third from M to it is labelled y, and two
		// thirds from it to B are labelled x. The h letter for the whole median appears only when
		// neither part is picked.
		if (variable == PyramidVariable.BaseHeightOneThird) {
			canvas.drawPath(pathBaseHeightOneThird, highlightPaint);
			canvas.drawTextOnPath("y", pathBaseHeightOneThird, 0, -5 * density, textPaint);
		} else if (variable == PyramidVariable.BaseHeightTwoThirds) {
			canvas.drawPath(pathHeightTwoThirds, highlightPaint);
			canvas.drawTextOnPath("x", pathHeightTwoThirds, 0, -5 * density, textPaint);

		} else {
			canvas.drawTextOnPath("h", pathBaseHeight, -10 * density, -2 * density, textPaint);
		}

		pathB.reset();
		// Each wedge is centred on a vertex and starts along one side; a positive sweep turns
		// clockwise on screen to the other side. Here at B, start 90 + (90 − angleLateralBase) =
		// 180 − angleLateralBase points from B toward M, and the sweep angleApexBase reaches B
		// toward T.
		if (variable == PyramidVariable.AngleLateralEdgeAndBase) {
			clipRectF.set(clipRect.right + labelTextSize - arcRadius, clipRect.bottom - labelTextSize * 1.5f - arcRadius, clipRect.right + labelTextSize + arcRadius, clipRect.bottom - labelTextSize
					* 1.5f + arcRadius);
			canvas.drawArc(clipRectF, 90 + complementAngleLateral, angleApexBase, true, accentPaint);
		} else if (variable == PyramidVariable.AngleLateralHeightAndBase) {
			// At M, the start −angleLateralBase − angleLateralHeight points toward T. The sweep of
			// angleLateralHeight therefore ends on −angleLateralBase, the direction up to B.
			// Example: about −98.4 + 81.0 = −17.4.
			clipRectF.set(apexPoint.x - arcRadius, apexPoint.y - arcRadius, apexPoint.x + arcRadius, apexPoint.y + arcRadius);
			canvas.drawArc(clipRectF, -angleLateralBase-angleLateralHeight, angleLateralHeight, true, accentPaint);
		} else if (variable == PyramidVariable.AngleBaseAndLateralEdges) {
			// At B, the start 180 − atan(1.5) points toward R, because R lies L left of B and 1.5L
			// below it. The sweep angleBaseLateral turns from there to B-T.
			clipRectF.set(clipRect.right + labelTextSize - arcRadius, clipRect.bottom - labelTextSize * 1.5f - arcRadius, clipRect.right + labelTextSize + arcRadius, clipRect.bottom - labelTextSize
					* 1.5f + arcRadius);
			canvas.drawArc(clipRectF, 90 + complementAngleBase, angleBaseLateral, true, accentPaint);
		} else if (variable == PyramidVariable.AngleLateralEdges) {
			// At T, the start is the downward slope of T-B, and the sweep angleLateralEdges turns
			// clockwise to T-R.
			clipRectF.set(clipRect.left + labelTextSize * 1.5f - arcRadius, clipRect.top - labelTextSize - arcRadius, clipRect.left + labelTextSize * 1.5f + arcRadius, clipRect.top - labelTextSize
					+ arcRadius);
			canvas.drawArc(clipRectF, angleLateralEdgesTan, angleLateralEdges, true, accentPaint);
		}
	}

	/**
	 * The base view draws first, so everything in drawLabels paints over it.
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		drawLabels(canvas);
	}

	/**
	 * This is the only place paths, apexPoint and angles are set; they are all derived again from
	 * the new size.
	 */
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		int width = getWidth();
		// 5 scaled units are taken off the height before the square is fitted.
		int height = getHeight() - PaintFactory.scaleToPixels(5);
		int size = Math.min(width, height);

		int margin = (int) (10 * density);
		labelTextSize = (int) (40 * density);
		int arcSize = (int) (15 * density);

		// Top is moved down and right moved in by labelTextSize because T sits L above the rect
		// and B sits L right of it; left is moved in by L/2 because F sits L/2 left of it.
		// Example: density 2 on a 600 x 600 area gives clipRect (60, 100, 500, 580), F = (20,
		// 540), T = (180, 20) and B = (580, 460), all exactly on the 20 px margin.
		clipRect.set((width - size) / 2 + margin + labelTextSize / 2, (height - size) / 2 + margin + labelTextSize, (width - size) / 2 + size - margin - labelTextSize, (height - size) / 2 + size - margin);
		clipRectF.set(clipRect.right - arcSize, clipRect.bottom - arcSize, clipRect.right + arcSize, clipRect.bottom + arcSize);

		pathCircumference = new Path();
		// L/2 in integer division, the same offset that places F.
		int fromLineSize = labelTextSize / 2;

		pathCircumference.moveTo(clipRect.left - fromLineSize, clipRect.bottom - fromLineSize);
		pathCircumference.lineTo(clipRect.right, clipRect.bottom);

		// The base path stays open at B because F-B is drawn separately with its own paint.
		pathCircumference.lineTo(clipRect.right + labelTextSize, clipRect.bottom - labelTextSize * 1.5f);

		// Face F-T-B, also left open along F-B.
		pathLateralLeft = new Path();
		pathLateralLeft.moveTo(clipRect.left - fromLineSize, clipRect.bottom - fromLineSize);
		pathLateralLeft.lineTo(clipRect.left + labelTextSize * 1.5f, clipRect.top - labelTextSize);
		pathLateralLeft.lineTo(clipRect.right + labelTextSize, clipRect.bottom - labelTextSize * 1.5f);

		pathBaseEdges = new Path();
		pathBaseEdges.moveTo(clipRect.left - fromLineSize, clipRect.bottom - fromLineSize);
		pathBaseEdges.lineTo(clipRect.left + labelTextSize * 1.5f, clipRect.top - labelTextSize);
		pathBaseEdges.lineTo(clipRect.right, clipRect.bottom);
		pathBaseEdges.close();

		// Midpoint of the front base edge
		apexPoint = new Point();
		apexPoint.set((clipRect.right - (clipRect.left - labelTextSize / 2)) / 2 + clipRect.left - labelTextSize / 2, clipRect.bottom - (labelTextSize / 4));
		// One third of the way from M to B along the median, which is the base centroid. With the
		// example sizes, M = (260, 560) and B = (580, 460) give (366, 526): x is truncated by
		// integer division and y by the int cast.
		Point hOneThirdPoint = new Point();
		hOneThirdPoint.set(apexPoint.x + (clipRect.right + labelTextSize - apexPoint.x) / 3, (int) (apexPoint.y - (apexPoint.y - (clipRect.bottom - labelTextSize * 1.5f)) / 3f));

		pathHeight = new Path();
		pathHeight.moveTo(clipRect.left + labelTextSize * 1.5f, clipRect.top - labelTextSize);
		pathHeight.lineTo(hOneThirdPoint.x, hOneThirdPoint.y);

		pathLateralEdge = new Path();
		pathLateralEdge.moveTo(clipRect.left + labelTextSize * 1.5f, clipRect.top - labelTextSize);
		pathLateralEdge.lineTo(clipRect.right, clipRect.bottom);

		// T to R. With the example sizes, dx 320 and dy 560 give about 645.
		lateralEdgeLength = (float) Math.sqrt((clipRect.right - clipRect.left - labelTextSize * 1.5f) * (clipRect.right - clipRect.left - labelTextSize * 1.5f) + (clipRect.bottom - clipRect.top + labelTextSize)
				* (clipRect.bottom - clipRect.top + labelTextSize));

		// The bottom-minus-bottom term is zero, so this is sqrt(L² + 2.25 L²), about 144.2 for L =
		// 80.
		baseHalfDiagonalLength = (float) Math.sqrt((labelTextSize * labelTextSize) + (clipRect.bottom - clipRect.bottom + labelTextSize * 1.5f) * (clipRect.bottom - clipRect.bottom + labelTextSize * 1.5f));

		pathBaseDiagonal = new Path();
		pathBaseDiagonal.moveTo(clipRect.left + labelTextSize * 1.5f, clipRect.top - labelTextSize);
		pathBaseDiagonal.lineTo(clipRect.right + labelTextSize, clipRect.bottom - labelTextSize * 1.5f);

		// T to B. With the example sizes, dx 400 and dy 440 give about 594.6.
		baseDiagonalLength = (float) Math.sqrt((clipRect.right + labelTextSize - clipRect.left - labelTextSize * 1.5f) * (clipRect.right + labelTextSize - clipRect.left - labelTextSize * 1.5f)
				+ (clipRect.bottom - labelTextSize * 1.5f - clipRect.top + labelTextSize) * (clipRect.bottom - labelTextSize * 1.5f - clipRect.top + labelTextSize));

		pathBaseHeightOneThird = new Path();
		pathBaseHeightOneThird.moveTo(apexPoint.x, apexPoint.y);
		pathBaseHeightOneThird.lineTo(hOneThirdPoint.x, hOneThirdPoint.y);

		pathHeightTwoThirds = new Path();
		pathHeightTwoThirds.moveTo(hOneThirdPoint.x, hOneThirdPoint.y);
		pathHeightTwoThirds.lineTo(clipRect.right + labelTextSize, clipRect.bottom - labelTextSize * 1.5f);

		pathLateralHeight = new Path();
		pathLateralHeight.moveTo(apexPoint.x, apexPoint.y);
		pathLateralHeight.lineTo(clipRect.left + labelTextSize * 1.5f, clipRect.top - labelTextSize);

		// M to T. With the example sizes, (−80, −540) gives about 545.9.
		apexToBaseCornerLength = (float) Math.sqrt(((clipRect.left + labelTextSize * 1.5f) - apexPoint.x) * ((clipRect.left + labelTextSize * 1.5f) - apexPoint.x)
				+ ((clipRect.top - labelTextSize) - apexPoint.y) * ((clipRect.top - labelTextSize) - apexPoint.y));

		pathBaseHeight = new Path();
		pathBaseHeight.moveTo(apexPoint.x, apexPoint.y);
		pathBaseHeight.lineTo(clipRect.right + labelTextSize, clipRect.bottom - labelTextSize * 1.5f);

		// M to B. With the example sizes, (320, −100) gives about 335.3.
		apexToCornerLength = (float) Math.sqrt(((clipRect.right + labelTextSize) - apexPoint.x) * ((clipRect.right + labelTextSize) - apexPoint.x)
				+ ((clipRect.bottom - labelTextSize * 1.5f) - apexPoint.y) * ((clipRect.bottom - labelTextSize * 1.5f) - apexPoint.y));

		pathAreaCrossSection = new Path();
		pathAreaCrossSection.moveTo(apexPoint.x, apexPoint.y);
		pathAreaCrossSection.lineTo(clipRect.left + labelTextSize * 1.5f, clipRect.top - labelTextSize);
		pathAreaCrossSection.lineTo(clipRect.right + labelTextSize, clipRect.bottom - labelTextSize * 1.5f);
		pathAreaCrossSection.close();

		// Calc angles
		angleApexBase = (float) (Math.toDegrees(Math.acos(((apexToCornerLength * apexToCornerLength + baseDiagonalLength * baseDiagonalLength - apexToBaseCornerLength * apexToBaseCornerLength) / (2
				* apexToCornerLength * baseDiagonalLength)))));

		// angleApexBase above is the angle at B in triangle M-T-B, and this is the angle at M. In
		// both, the side opposite the wanted angle is the one subtracted in the numerator.
		angleLateralHeight = (float) (Math.toDegrees(Math.acos((apexToCornerLength * apexToCornerLength + apexToBaseCornerLength * apexToBaseCornerLength - baseDiagonalLength * baseDiagonalLength)
				/ (2 * apexToBaseCornerLength * apexToCornerLength))));

		// Passes run over rise from M to B (320 / 100 = 3.2 with the example) to
		// MathUtils.inverseTrig. drawLabels uses the result as the elevation of M-B above
		// horizontal.
		angleLateralBase = (float) MathUtils.inverseTrig(TrigFunction.Ctg, (clipRect.right + labelTextSize - apexPoint.x) / (apexPoint.y - clipRect.bottom + labelTextSize * 1.5f));

		// This makes 90 + complementAngleLateral in drawLabels equal to 180 − angleLateralBase.
		complementAngleLateral = 90 - angleLateralBase;

		// Angle at T between T-R and T-B, with R-B as the opposite side.
		angleLateralEdges = (float) (Math.toDegrees(Math.acos((lateralEdgeLength * lateralEdgeLength + baseDiagonalLength * baseDiagonalLength - baseHalfDiagonalLength * baseHalfDiagonalLength)
				/ (2 * lateralEdgeLength * baseDiagonalLength))));

		// Angle at B between B-R and B-T, with T-R as the opposite side.
		angleBaseLateral = (float) (Math.toDegrees(Math.acos((baseHalfDiagonalLength * baseHalfDiagonalLength + baseDiagonalLength * baseDiagonalLength - lateralEdgeLength * lateralEdgeLength)
				/ (2 * baseHalfDiagonalLength * baseDiagonalLength))));

		// Depends only on the ratio 1.5L / L = 1.5, so it is the same at every size.
		complementAngleBase = 90 - (float) MathUtils.inverseTrig(TrigFunction.Tg, labelTextSize * 1.5f / labelTextSize);

		// Rise over run from T to B (440 / 400 with the example), which gives the start direction
		// of the wedge at T.
		angleLateralEdgesTan = (float) MathUtils.inverseTrig(TrigFunction.Tg, (clipRect.bottom - labelTextSize * 1.5f - clipRect.top + labelTextSize)
				/ (clipRect.right + labelTextSize - clipRect.left - labelTextSize * 1.5f));

	}

	@Override
	public void setMode(int part) {
		// part indexes values() in declaration order. An index outside the enum's range throws
		// ArrayIndexOutOfBoundsException before invalidate is reached.
		variable = PyramidVariable.values()[part];
		invalidate();
	}
}
