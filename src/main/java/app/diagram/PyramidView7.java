/*
 * Draws a five-sided prism, two matching pentagons joined by vertical edges, and highlights the
 * part named by the selected SolidQuantity. onSizeChanged builds every Path, arc box and derived
 * angle from the view size and screen density. setMode picks the quantity and requests a redraw,
 * and onDraw strokes and fills the stored paths in an order chosen by that quantity. The geometry
 * fields are written only in onSizeChanged and read by drawDiagram, so drawing needs a size pass
 * first.
 */
package app.diagram;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;

import app.core.PaintFactory;
import app.core.expr.MathUtils;
import app.core.expr.TrigFunction;
import app.triangle.ExpressionSource;
import app.triangle.SolidQuantity;

public class PyramidView7 extends BaseDiagramView {
	/**
	 * Quantity to emphasise. It is null until setMode runs; then every == test fails and only the
	 * plain edge style is drawn, with no angle arc.
	 */
	private SolidQuantity mode;
	Path outlinePath;
	Path basePath;
	Path sideFacePath;
	Path sideFaceRightPath;
	Path frontFacePath;
	Path backEdgePath;
	Path centerEdgePath;
	Path leftSlantPath;
	Path rightSlantPath;
	Path frontLeftEdgePath;
	Path frontRightEdgePath;
	Path heightLinePath;
	Path baseEdgePath;
	Path baseEdgeRightPath;
	Path spaceDiagonalPath;
	Path baseDiagonalPath;
	Path faceDiagonalPath;
	protected Paint linePaint = PaintFactory.createStrokePaint();
	protected Paint edgePaint = PaintFactory.createAccentLabelPaint();
	protected Paint labelPaint;
	protected Paint areaPaint;
	protected Paint fillPaint;
	protected Paint dimPaint;
	protected Paint highlightPaint;
	int inset;
	/**
	 * Display density multiplier; the inset, arc size and every text offset are scaled by it.
	 */
	protected final float density;
	protected Rect bounds = new Rect();
	protected RectF baseArcRect = new RectF();
	protected RectF heightArcRect = new RectF();
	protected RectF spaceArcRect = new RectF();
	double halfBase;
	double pyramidHeight;
	float unit;
	float edgeStep;
	float baseAngle;
	float heightAngle;
	double slantLength;
	double baseDiagonalLength;
	double spaceDiagonalLength;
	float spaceBaseAngle;
	float spaceHeightAngle;
	
	public PyramidView7(Context context, ExpressionSource expressionSource) {
		super(context);
		areaPaint = PaintFactory.createOrangeStrokePaint();
		labelPaint = PaintFactory.createCenteredWhitePaint();
		fillPaint = PaintFactory.createCaptionFillPaint(); 
		dimPaint = PaintFactory.createDashedAccentStrokePaint(); 
		highlightPaint = PaintFactory.createDashedOrangeStrokePaint(); 
		density = getContext().getResources().getDisplayMetrics().density; 
		new RectF();
	}

	/**
	 * Paints in layers so later strokes sit over earlier fills: the body in one of two styles,
	 * then the face-area overlay, at most one angle arc, the three diagonals and finally the edge
	 * and height labels.
	 */
	private void drawDiagram(Canvas canvas) {
		// Area and Volume fill every face first and then outline them, so no fill covers a stroke.
		if (mode == SolidQuantity.Area || mode == SolidQuantity.Volume) {
			canvas.drawPath(frontFacePath, fillPaint);
			canvas.drawPath(basePath, fillPaint);
			canvas.drawPath(backEdgePath, fillPaint);
			canvas.drawPath(frontLeftEdgePath, fillPaint);
			canvas.drawPath(frontRightEdgePath, fillPaint);
			canvas.drawPath(leftSlantPath, areaPaint);
			canvas.drawPath(rightSlantPath, areaPaint);
			canvas.drawPath(sideFacePath, highlightPaint);
			canvas.drawPath(sideFaceRightPath, areaPaint);
			canvas.drawPath(frontFacePath, areaPaint);
			canvas.drawPath(backEdgePath, areaPaint);
			canvas.drawPath(centerEdgePath, highlightPaint);
		} else {
			canvas.drawPath(basePath, edgePaint);
			canvas.drawPath(frontFacePath, edgePaint);
			canvas.drawPath(backEdgePath, edgePaint);
			canvas.drawPath(frontLeftEdgePath, edgePaint);
			canvas.drawPath(frontRightEdgePath, edgePaint);
			canvas.drawPath(centerEdgePath, dimPaint);
			// The base is filled and outlined before the vertical lines are stroked, so those
			// lines stay visible over the fill.
			if (mode == SolidQuantity.BaseArea) {
				canvas.drawPath(basePath, fillPaint);
				canvas.drawPath(basePath, areaPaint);
			} else {
				canvas.drawPath(sideFacePath, dimPaint);
				canvas.drawPath(sideFaceRightPath, linePaint);
			}
			canvas.drawPath(leftSlantPath, linePaint);
			canvas.drawPath(rightSlantPath, linePaint);
			canvas.drawPath(frontFacePath, linePaint);
			canvas.drawPath(backEdgePath, linePaint);
			// The front base edge is stroked once more at the end so areaPaint shows over the
			// lines drawn above it.
			if (mode == SolidQuantity.BaseArea) {
				canvas.drawPath(baseEdgePath, areaPaint);
			}
		}
		// FaceArea goes through the else branch first, so this fill and outline land on top of the
		// edges already drawn on that rectangle.
		if (mode == SolidQuantity.FaceArea) {
			canvas.drawPath(backEdgePath, fillPaint);
			canvas.drawPath(backEdgePath, areaPaint);
		}
		// drawArc takes degrees with 0 pointing right and positive sweeps turning clockwise on
		// screen, so a start of 180 runs along the edge to the left of the centre corner and
		// sweeps up toward the diagonal.
		if (mode == SolidQuantity.FaceDiagonalAndBaseAngle) {
			canvas.drawArc(baseArcRect, 180, baseAngle, true, highlightPaint);
			canvas.drawText("γ", baseArcRect.centerX() - 15 * density, baseArcRect.centerY() - 5 * density, angleTextPaint);
		} else if (mode == SolidQuantity.FaceDiagonalAndHeightAngle) {
			// Centred on the upper left corner of the rectangle, this arc starts at 90 −
			// heightAngle on the face diagonal and ends at 90, straight down the vertical edge.
			canvas.drawArc(heightArcRect, 90 - heightAngle, heightAngle, true, highlightPaint);
			canvas.drawText("δ", heightArcRect.centerX() + 5 * density, heightArcRect.centerY() + 18 * density, angleTextPaint);
		} else if (mode == SolidQuantity.SpaceDiagonalAndBaseAngle) {
			canvas.drawArc(spaceArcRect, 180, spaceBaseAngle, true, highlightPaint);
			canvas.drawText("α", spaceArcRect.centerX() - 15 * density, spaceArcRect.centerY() - 5 * density, angleTextPaint);
		} else if (mode == SolidQuantity.SpaceDiagonalAndHeightAngle) {
			// Starts on the space diagonal at 180 + spaceBaseAngle; the triangle is right-angled
			// at its lower left, so the two angles add to 90 and the arc ends at 270, straight up.
			canvas.drawArc(spaceArcRect, 180 + spaceBaseAngle, spaceHeightAngle, true, highlightPaint);
			canvas.drawText("β", spaceArcRect.centerX() - 7 * density, spaceArcRect.centerY() - 10 * density, angleTextPaint);
		}
		if (mode == SolidQuantity.BaseDiagonal) {
			canvas.drawPath(baseDiagonalPath, highlightPaint);
			canvas.drawTextOnPath("d₁", baseDiagonalPath, 0, -5 * density, labelPaint);
		} else {
			canvas.drawPath(baseDiagonalPath, dimPaint);
		}
		if (mode == SolidQuantity.SpaceDiagonal) {
			canvas.drawPath(spaceDiagonalPath, highlightPaint);
		} else {
			canvas.drawPath(spaceDiagonalPath, dimPaint);
		}
		// The d label is drawn in every mode, while d₁ and d₂ appear only when their diagonal is
		// selected.
		canvas.drawTextOnPath("d", spaceDiagonalPath, 0, -5 * density, labelPaint);
		if (mode == SolidQuantity.FaceDiagonal) {
			canvas.drawPath(faceDiagonalPath, highlightPaint);
			canvas.drawTextOnPath("d₂", faceDiagonalPath, 0, -5 * density, labelPaint);
		} else {
			canvas.drawPath(faceDiagonalPath, dimPaint);
		}
		if (mode == SolidQuantity.SideLength) {
			canvas.drawPath(baseEdgePath, areaPaint);
		}
		// A positive vOffset puts these labels below their edges; the negative offsets elsewhere
		// put text above its path.
		canvas.drawTextOnPath("a", baseEdgePath, 0, 10 * density, labelPaint);
		canvas.drawTextOnPath("a", baseEdgeRightPath, 0, 10 * density, labelPaint);
		canvas.drawTextOnPath("H", heightLinePath, 0, -5 * density, labelPaint);
		// heightLinePath is the rightSlantPath object, so Height strokes the right vertical edge
		// in areaPaint over its H label.
		if (mode == SolidQuantity.Height) {
			canvas.drawPath(heightLinePath, areaPaint);
		}
	}

	/**
	 * The base class draws first and the diagram goes on top; the paths stay null until
	 * onSizeChanged has run.
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		drawDiagram(canvas);
	}

	/**
	 * Rebuilds every path, arc box and angle on each size change; nothing here reads mode.
	 */
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// v is used twice: here as the margin taken off the height, and later as the top offset of
		// the upper pentagon.
		int v = PaintFactory.scaleToPixels(5);
		int width = getWidth();
		int height = getHeight() - v; 
		int dim = Math.min(width, height);
		int unitScl = (int)(density * 10);
		// Inset grows with density: 45 px at density 1.5 (30 × 1.5) and 70 px at density 2 (35 ×
		// 2).
		inset = (int)(density * (density < 2 ? 30f : 35f));
		int arcSize = (int)(density * 23);
		// The centred square of side dim loses unitScl on the left, top and right, plus a quarter
		// inset on the left, a full inset on top and an inset and a quarter on the right; the
		// bottom loses only unitScl.
		bounds.set(
			(width - dim) / 2 + unitScl + inset / 4,
			(height - dim) / 2 + unitScl + inset,
			(width - dim) / 2 + dim - unitScl - inset - inset / 4,
			(height - dim) / 2 + dim - unitScl
		);
		outlinePath = new Path();
		outlinePath.moveTo(bounds.left, bounds.bottom);
		outlinePath.lineTo(bounds.left + inset, bounds.bottom - inset);
		outlinePath.lineTo(bounds.right + inset, bounds.bottom - inset);
		outlinePath.lineTo(bounds.right, bounds.bottom);
		outlinePath.close();
		edgeStep = (float)inset;
		// unit is the side of an equilateral triangle whose altitude is edgeStep: with edgeStep
		// 70, unit = 140 / √3 ≈ 80.8. Each x below is bounds.left plus a multiple of it.
		unit = (float)(2 * edgeStep / Math.sqrt(3));
		float shiftX = PaintFactory.scaleToPixels(0);
		float shiftY = PaintFactory.scaleToPixels(10);
		// Bottom pentagon: apex at 1.5 unit, outer corners at 0.7 and 2.3 unit, and its lowest
		// edge from unit to 2 unit on bounds.bottom.
		basePath = new Path();
		basePath.moveTo((float)(bounds.left + unit * 1.5 + shiftX), bounds.bottom - edgeStep * 2 + 2 * shiftY);
		basePath.lineTo(bounds.left + unit * 2.3f + shiftX, bounds.bottom - edgeStep + shiftY);
		basePath.lineTo(bounds.left + unit * 2, bounds.bottom);
		basePath.lineTo(bounds.left + unit, bounds.bottom);
		basePath.lineTo(bounds.left + unit * 0.7f, bounds.bottom - edgeStep + shiftY);
		basePath.close();
		// The pentagon outline is split into an upper part and a lower part, left open so each can
		// take its own paint.
		sideFacePath = new Path();
		sideFacePath.moveTo(bounds.left + unit * 0.7f, bounds.bottom - edgeStep + shiftY);
		sideFacePath.lineTo(bounds.left + unit * 1.5f + shiftX, bounds.bottom - 2 * edgeStep + 2 * shiftY);
		sideFacePath.lineTo(bounds.left + unit * 2.3f + shiftX, bounds.bottom - edgeStep + shiftY);
		sideFaceRightPath = new Path();
		sideFaceRightPath.moveTo(bounds.left + unit * 2.3f + shiftX, bounds.bottom - edgeStep + shiftY);
		sideFaceRightPath.lineTo(bounds.left + unit * 2, bounds.bottom);
		sideFaceRightPath.lineTo(bounds.left + unit, bounds.bottom);
		sideFaceRightPath.lineTo(bounds.left + unit * 0.7f, bounds.bottom - edgeStep + shiftY);
		
		v = PaintFactory.scaleToPixels(2);
		// The top pentagon reuses the bottom one's x coordinates but hangs from the view's top
		// through v, so the prism stretches with view height; each of its corners lies exactly
		// pyramidHeight above the matching bottom corner.
		frontFacePath = new Path();
		frontFacePath.moveTo(bounds.left + unit * 1.5f + shiftX, v + shiftY);
		frontFacePath.lineTo(bounds.left + unit * 2.3f + shiftX, v + edgeStep);
		frontFacePath.lineTo(bounds.left + unit * 2, v + edgeStep * 2 - shiftY );
		frontFacePath.lineTo(bounds.left + unit, v + edgeStep * 2 - shiftY );
		frontFacePath.lineTo(bounds.left + unit * 0.7f, v + edgeStep);
		frontFacePath.close();
		// Rectangle between x = unit and 2 unit, from the top pentagon's lowest edge down to
		// bounds.bottom.
		backEdgePath = new Path();
		backEdgePath.moveTo(bounds.left + unit * 2, v + edgeStep * 2 - shiftY );
		backEdgePath.lineTo(bounds.left + unit * 2, bounds.bottom );
		backEdgePath.lineTo(bounds.left + unit, bounds.bottom );
		backEdgePath.lineTo(bounds.left + unit, v + edgeStep * 2 - shiftY );
		backEdgePath.close();
		centerEdgePath = new Path();
		centerEdgePath.moveTo(bounds.left + unit * 1.5f + shiftX, v + shiftY);
		centerEdgePath.lineTo(bounds.left + unit * 1.5f + shiftX, bounds.bottom - 2 * edgeStep + 2 * shiftY);
		leftSlantPath = new Path();
		leftSlantPath.moveTo(bounds.left + unit * 0.7f, v + edgeStep);
		leftSlantPath.lineTo(bounds.left + unit * 0.7f, bounds.bottom - edgeStep + shiftY);
		rightSlantPath = new Path();
		rightSlantPath.moveTo(bounds.left + unit * 2.3f + shiftX, v + edgeStep);
		rightSlantPath.lineTo(bounds.left + unit * 2.3f + shiftX, bounds.bottom - edgeStep + shiftY);
		frontLeftEdgePath = new Path();
		frontLeftEdgePath.moveTo(bounds.left + unit * 0.7f, v + edgeStep);
		frontLeftEdgePath.lineTo(bounds.left + unit * 0.7f, bounds.bottom - edgeStep + shiftY);
		frontLeftEdgePath.lineTo(bounds.left + unit, bounds.bottom );
		frontLeftEdgePath.lineTo(bounds.left + unit, v + edgeStep * 2 - shiftY );
		frontRightEdgePath = new Path();
		frontRightEdgePath.moveTo(bounds.left + unit * 2.3f + shiftX, v + edgeStep);
		frontRightEdgePath.lineTo(bounds.left + unit * 2.3f + shiftX, bounds.bottom - edgeStep + shiftY);
		frontRightEdgePath.lineTo(bounds.left + unit * 2, bounds.bottom );
		frontRightEdgePath.lineTo(bounds.left + unit * 2, v + edgeStep * 2 - shiftY );
		// Assignment shares the Path object; it is not a copy.
		heightLinePath = rightSlantPath;
		baseEdgePath = new Path();
		baseEdgePath.moveTo(bounds.left + unit, bounds.bottom);
		baseEdgePath.lineTo(bounds.left + unit * 2, bounds.bottom);
		baseEdgeRightPath = new Path();
		baseEdgeRightPath.moveTo(bounds.left + unit * 2, bounds.bottom);
		baseEdgeRightPath.lineTo(bounds.left + unit * 2.3f + shiftX, bounds.bottom - edgeStep + shiftY);

		// Runs from the upper left corner to the lower right outer corner; with leftSlantPath and
		// baseDiagonalPath it closes a right triangle whose right angle is at the lower left.
		spaceDiagonalPath = new Path();
		spaceDiagonalPath.moveTo(bounds.left + unit * 0.7f, v + edgeStep);
		spaceDiagonalPath.lineTo(bounds.left + unit * 2.3f + shiftX, bounds.bottom - edgeStep + shiftY);
		baseDiagonalPath = new Path();
		baseDiagonalPath.moveTo(bounds.left + unit * 0.7f, bounds.bottom - edgeStep + shiftY);
		baseDiagonalPath.lineTo(bounds.left + unit * 2.3f + shiftX, bounds.bottom - edgeStep + shiftY);
		faceDiagonalPath = new Path();
		faceDiagonalPath.moveTo(bounds.left + unit, v + edgeStep * 2 - shiftY );
		faceDiagonalPath.lineTo(bounds.left + unit * 2, bounds.bottom );
		
		// Each arc box is a square of half-side arcSize centred on the corner its angle is
		// measured at.
		spaceArcRect.set(
			bounds.left + unit * 2.3f + shiftX - arcSize,
			bounds.bottom - edgeStep + shiftY - arcSize,
			bounds.left + unit * 2.3f + shiftX + arcSize,
			bounds.bottom - edgeStep + shiftY + arcSize
		);
		baseArcRect.set(
			bounds.left + unit * 2 - arcSize,
			bounds.bottom - arcSize,
			bounds.left + unit * 2 + arcSize,
			bounds.bottom + arcSize
		);

		// These are the legs of the face diagonal: the rectangle width unit and its height, which
		// equals every vertical edge. With 80 and 60 the diagonal is 100, baseAngle = acos(0.8) ≈
		// 36.87 and heightAngle ≈ 53.13, both used as degrees.
		halfBase = unit;
		pyramidHeight = bounds.bottom - edgeStep * 2 + shiftY - v;
		slantLength = Math.sqrt(halfBase * halfBase + pyramidHeight * pyramidHeight); 
		baseAngle = (float) MathUtils.inverseTrig(TrigFunction.Cos, halfBase / slantLength);
		heightAngle = 90 - baseAngle;
		heightArcRect.set(
			bounds.left + unit - arcSize,
			v + edgeStep * 2 - shiftY - arcSize,
			bounds.left + unit + arcSize,
			v + edgeStep * 2 - shiftY + arcSize
		);
		// Hypotenuse over the horizontal span 1.6 unit + shiftX (from 0.7 to 2.3 unit) and the
		// vertical span pyramidHeight.
		spaceDiagonalLength = Math.sqrt((unit * 1.6f + shiftX)* (unit * 1.6f + shiftX) + (bounds.bottom - edgeStep * 2 + shiftY - v) * (bounds.bottom - edgeStep * 2 + shiftY - v));
		// The square root of a square is just |1.6 * unit + shiftX|, the horizontal span between the
		// two base corners.
		baseDiagonalLength = Math.sqrt((unit * 1.6f + shiftX)* (unit * 1.6f + shiftX));
		// Law of cosines: with base 3, height 4 and diagonal 5, spaceBaseAngle = acos(18/30) ≈
		// 53.13° and spaceHeightAngle = acos(32/40) ≈ 36.87°, which add to 90.
		spaceBaseAngle = (float) Math.toDegrees(Math.acos((spaceDiagonalLength * spaceDiagonalLength + baseDiagonalLength * baseDiagonalLength - pyramidHeight * pyramidHeight) / (2 * spaceDiagonalLength * baseDiagonalLength)));
		spaceHeightAngle = (float) Math.toDegrees(Math.acos((spaceDiagonalLength * spaceDiagonalLength + pyramidHeight * pyramidHeight - baseDiagonalLength * baseDiagonalLength) / (2 * spaceDiagonalLength * pyramidHeight)));
	}

	/**
	 * value is an ordinal into SolidQuantity.values(); one outside 0 to length − 1 throws
	 * ArrayIndexOutOfBoundsException. invalidate only schedules onDraw, so the new mode appears on
	 * the next frame.
	 */
	@Override
	public void setMode(int value) {
		mode = SolidQuantity.values()[value];
		invalidate();
	}
}
