/*
 * Draws a prism diagram whose base and top are six-sided outlines joined by vertical edges, and
 * highlights the part that belongs to the quantity currently chosen. onSizeChanged fits the
 * drawing to the view: it builds every Path, the boxes for the angle arcs, and the lengths and
 * angles used for those arcs. setMode picks the quantity and asks for a redraw. onDraw then
 * strokes and fills those shared paths in a fixed order, so the paths must be built before the
 * first draw.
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
import app.triangle.CuboidQuantity;
import app.triangle.ExpressionSource;

public class PrismDiagramView3 extends BaseDiagramView {

  /**
   * Screen density factor; multiplies the dp-style constants below (insets, arc radius, text
   * offsets) to get pixels.
   */
  protected final float density;
  /**
   * Square-derived drawing area, set in onSizeChanged; its left and bottom edges anchor the base
   * of the prism.
   */
  protected Rect edgeBounds;

  /**
   * Boxes of side 2 × circleRadius centred on the vertex where each angle arc is drawn.
   */
  protected RectF baseAngleBox;
  protected RectF heightAngleBox;
  protected RectF spaceAngleBox;

  protected Paint strokePaint = PaintFactory.createStrokePaint();
  protected Paint solidEdgePaint = PaintFactory.createAccentLabelPaint();
  protected Paint selectedPaint = PaintFactory.createOrangeStrokePaint();
  protected Paint labelPaint = PaintFactory.createCenteredWhitePaint();
  protected Paint selectedFillPaint = PaintFactory.createCaptionFillPaint();
  protected Paint hiddenEdgePaint = PaintFactory.createDashedAccentStrokePaint();
  protected Paint highlightPaint = PaintFactory.createDashedOrangeStrokePaint();

  /**
   * Inset in pixels: 35 × density, or 30 × density when density is below 2. It also serves as
   * unitHeight.
   */
  int edgeInset;

  Path leftFaceEdge;
  Path rightFaceEdge;

  Path spaceDiagonal;
  Path baseDiagonal;
  Path faceDiagonal;

  /**
   * Lengths in pixels measured from the built paths. The arcs show their angles, so these are
   * screen sizes, not the user's values.
   */
  double faceDiagonalLength;
  double spaceDiagonalLength;
  double heightLength;
  double baseLength;
  double baseDiagonalLength;
  /**
   * Arc sweeps in degrees, in the form Canvas.drawArc expects.
   */
  float baseAngle;
  float heightAngle;
  float spaceBaseAngle;
  float spaceHeightAngle;

  Path baseOutline;
  Path rightHeightEdge;
  Path leftHeightEdge;

  Path leftBackEdge;
  Path rightBackEdge;

  Path frontLeftEdge;
  Path frontRightEdge;
  Path heightLine;
  Path sideLengthLine;
  Path sideLengthLine2;

  /**
   * Horizontal and vertical steps of the six-sided outlines; unitWidth = 2 × unitHeight / √3.
   */
  float unitWidth;
  float unitHeight;
  Path leftFace;
  Path topFace;
  Path centerEdge;
  /**
   * Null until setMode runs. Every check against it uses == or !=, so a null mode takes the plain
   * outline branch and gets no highlight.
   */
  private CuboidQuantity mode;

  public PrismDiagramView3(Context context, ExpressionSource source) {
    super(context);


    density = getContext().getResources().getDisplayMetrics().density;

    edgeBounds = new Rect();
    baseAngleBox = new RectF();
    heightAngleBox = new RectF();
    spaceAngleBox = new RectF();
    new RectF();
  }

  /**
   * Paints surfaces first and outlines after them, so later strokes stay visible. Highlights
   * specific to the mode come last, so they sit on top.
   */
  private void drawDiagram(Canvas canvas) {

    // Area and Volume fill every surface and highlight every edge. All other modes draw plain
    // surfaces, with the rear edges dashed.
    if (mode != CuboidQuantity.Area && mode != CuboidQuantity.Volume) {

      canvas.drawPath(leftFace, solidEdgePaint);
      canvas.drawPath(topFace, solidEdgePaint);

      canvas.drawPath(centerEdge, solidEdgePaint);
      canvas.drawPath(leftBackEdge, solidEdgePaint);
      canvas.drawPath(rightBackEdge, solidEdgePaint);
      canvas.drawPath(frontRightEdge, hiddenEdgePaint);
      canvas.drawPath(frontLeftEdge, hiddenEdgePaint);

      // BaseArea fills and outlines the whole base outline. Otherwise the base is split: its rear
      // half (leftFaceEdge) is dashed, and its front half (rightFaceEdge) is solid.
      if (mode == CuboidQuantity.BaseArea) {
        canvas.drawPath(leftFace, selectedFillPaint);
        canvas.drawPath(leftFace, selectedPaint);
      } else {
        canvas.drawPath(leftFaceEdge, hiddenEdgePaint);
        canvas.drawPath(rightFaceEdge, strokePaint);
      }

      // These outlines come after the surfaces above so that the surfaces do not cover them.
      canvas.drawPath(leftHeightEdge, strokePaint);
      canvas.drawPath(rightHeightEdge, strokePaint);
      canvas.drawPath(topFace, strokePaint);
      canvas.drawPath(centerEdge, strokePaint);

      // Redrawn over the base outline so the front bottom edge stands out for BaseArea.
      if (mode == CuboidQuantity.BaseArea) {
        canvas.drawPath(sideLengthLine, selectedPaint);
      }

    } else {

      // Every surface gets the selection fill, and the front and back edges go on top in selection
      // colours.
      canvas.drawPath(topFace, selectedFillPaint);
      canvas.drawPath(leftFace, selectedFillPaint);
      canvas.drawPath(centerEdge, selectedFillPaint);
      canvas.drawPath(leftBackEdge, selectedFillPaint);
      canvas.drawPath(rightBackEdge, selectedFillPaint);

      canvas.drawPath(leftHeightEdge, selectedPaint);
      canvas.drawPath(rightHeightEdge, selectedPaint);
      canvas.drawPath(leftFaceEdge, highlightPaint);
      canvas.drawPath(rightFaceEdge, selectedPaint);
      canvas.drawPath(topFace, selectedPaint);
      canvas.drawPath(centerEdge, selectedPaint);
      canvas.drawPath(frontRightEdge, highlightPaint);
      canvas.drawPath(frontLeftEdge, highlightPaint);

    }

    // FaceArea is neither Area nor Volume, so it reaches this point after the plain branch and
    // then adds the front rectangle's fill and outline.
    if (mode == CuboidQuantity.FaceArea) {
      canvas.drawPath(centerEdge, selectedFillPaint);
      canvas.drawPath(centerEdge, selectedPaint);
    }

    // drawArc measures 0° at three o'clock and sweeps clockwise. Starting at 180° (pointing left
    // along the bottom edge) and sweeping baseAngle turns upward toward the face diagonal.
    if (mode == CuboidQuantity.FaceDiagonalAndBaseAngle) {
      canvas.drawArc(baseAngleBox,    180, baseAngle, true, highlightPaint);
      canvas.drawText("γ", baseAngleBox.centerX() - 15 * density, baseAngleBox.centerY() - 5 * density, textPaint);
    }

    else if (mode == CuboidQuantity.FaceDiagonalAndHeightAngle) {
      // The arc starts at 90 − heightAngle and ends at 90°, straight down along the front vertical
      // edge. It covers the angle between that edge and the face diagonal.
      canvas.drawArc(heightAngleBox,  90 - heightAngle, heightAngle, true, highlightPaint);
      canvas.drawText("δ", heightAngleBox.centerX() + 5 * density, heightAngleBox.centerY() + 18 * density, textPaint);
    }

    else if (mode == CuboidQuantity.SpaceDiagonalAndBaseAngle) {
      // The arc sits at the right end of the base diagonal. It starts pointing left along that
      // diagonal and sweeps up to the space diagonal.
      canvas.drawArc(spaceAngleBox,   180, spaceBaseAngle, true, highlightPaint);
      canvas.drawText("α", spaceAngleBox.centerX() - 15 * density, spaceAngleBox.centerY() - 5 * density, textPaint);
    }

    else if (mode == CuboidQuantity.SpaceDiagonalAndHeightAngle) {
      // The arc continues from where the α arc ends (180 + spaceBaseAngle) and sweeps
      // spaceHeightAngle. Because the two angles sum to 90°, it ends at 270°, pointing straight up
      // the right vertical edge.
      canvas.drawArc(spaceAngleBox,  180 + spaceBaseAngle, spaceHeightAngle, true, highlightPaint);
      canvas.drawText("β", spaceAngleBox.centerX() - 7 * density, spaceAngleBox.centerY() - 10 * density, textPaint);
    }

    // In each diagonal mode the chosen diagonal is drawn in the orange dash; otherwise it is drawn
    // in the accent dash. A vOffset of −5dp lifts the label off the line.
    if (mode == CuboidQuantity.BaseDiagonal) {
      canvas.drawPath(baseDiagonal, highlightPaint);
      canvas.drawTextOnPath("d₁", baseDiagonal, 0, -5 * density, labelPaint);
    }

    else {
      canvas.drawPath(baseDiagonal, hiddenEdgePaint);
    }

    if (mode == CuboidQuantity.SpaceDiagonal) {
      canvas.drawPath(spaceDiagonal, highlightPaint);
    }

    else {
      canvas.drawPath(spaceDiagonal, hiddenEdgePaint);
    }

    // The "d" label is drawn in every mode, unlike d₁ and d₂.
    canvas.drawTextOnPath("d", spaceDiagonal, 0, -5 * density, labelPaint);

    if (mode == CuboidQuantity.FaceDiagonal) {
      canvas.drawPath(faceDiagonal, highlightPaint);
      canvas.drawTextOnPath("d₂", faceDiagonal, 0, -5 * density, labelPaint);
    }
    else {
      canvas.drawPath(faceDiagonal, hiddenEdgePaint);
    }

    // SideLength highlights only the front bottom edge, although both base edges are labelled "a".
    if (mode == CuboidQuantity.SideLength) {
      canvas.drawPath(sideLengthLine, selectedPaint);
    }

    // A positive vOffset of 10dp places these labels below their edges.
    canvas.drawTextOnPath("a", sideLengthLine, 0, 10 * density, labelPaint);
    canvas.drawTextOnPath("a", sideLengthLine2, 0, 10 * density, labelPaint);
    canvas.drawTextOnPath("H", heightLine, 0, -5 * density, labelPaint);

    // heightLine is the same Path object as rightHeightEdge. Drawing it last puts the highlight
    // above that edge's earlier stroke.
    if (mode == CuboidQuantity.Height) {
      canvas.drawPath(heightLine, selectedPaint);
    }
  }

  @Override
  protected void onDraw(Canvas canvas) {
    super.onDraw(canvas);

    drawDiagram(canvas);
  }

  @Override
  protected void onSizeChanged(int w, int h, int oldw, int oldh) {
    super.onSizeChanged(w, h, oldw, oldh);

    final int viewWidth  = getWidth();
    // The bottom 5 units are kept free, so the square size comes from the smaller of the width and
    // this reduced height.
    final int viewHeight = getHeight() - PaintFactory.scaleToPixels(5);

    final int size = Math.min(viewWidth, viewHeight);

    edgeInset = (int) (35 * density);
    if (density < 2) {
      edgeInset = (int) (30 * density);
    }

    int circleRadius = (int) (23 * density);

    // Example: a view 600 wide, with viewHeight 500 and density 2, gives size 500 and edgeInset
    // 70. Then left = 50 + padding + 17, top = padding + 70, right = 463 − padding and bottom =
    // 500 − padding, using integer division for edgeInset/4.
    edgeBounds.set(
        (viewWidth  - size) / 2 + padding + edgeInset / 4,
        (viewHeight - size) / 2 + padding + edgeInset,
        (viewWidth  - size) / 2 + size    - padding - edgeInset - edgeInset / 4,
        (viewHeight - size) / 2 + size    - padding
    );

    baseOutline = new Path();

    baseOutline.moveTo(edgeBounds.left, edgeBounds.bottom);
    baseOutline.lineTo(edgeBounds.left  + edgeInset, edgeBounds.bottom - edgeInset);
    baseOutline.lineTo(edgeBounds.right + edgeInset, edgeBounds.bottom - edgeInset);
    baseOutline.lineTo(edgeBounds.right, edgeBounds.bottom);

    baseOutline.close();

    unitHeight = edgeInset;
    // Example: unitHeight 70 gives unitWidth = 140 / 1.732 ≈ 80.8 pixels.
    unitWidth  = (float) (2 * unitHeight / Math.sqrt(3));

    // Pixel shifts applied to the rear vertices. depthOffset moves them right and heightOffset
    // moves them down, so the rear does not sit exactly one step behind the front.
    float depthOffset = PaintFactory.scaleToPixels(7);
    float heightOffset = PaintFactory.scaleToPixels(10);

    // Base outline: two rear vertices, a right vertex, two front vertices on edgeBounds.bottom,
    // and a left vertex, closed into one polygon.
    leftFace = new Path();
    leftFace.moveTo(edgeBounds.left + unitWidth + depthOffset,   edgeBounds.bottom - 2 * unitHeight + 2 * heightOffset);
    leftFace.lineTo(edgeBounds.left + 2 * unitWidth + depthOffset, edgeBounds.bottom - 2 * unitHeight + 2 * heightOffset);
    leftFace.lineTo(edgeBounds.left + 2.5f * unitWidth + depthOffset, edgeBounds.bottom - unitHeight + heightOffset);
    leftFace.lineTo(edgeBounds.left + 2 * unitWidth, edgeBounds.bottom);
    leftFace.lineTo(edgeBounds.left + unitWidth, edgeBounds.bottom);
    leftFace.lineTo(edgeBounds.left + 0.5f * unitWidth, edgeBounds.bottom - unitHeight + heightOffset);
    leftFace.close();

    // The base outline split at its left and right vertices. leftFaceEdge runs through the rear
    // vertices and rightFaceEdge through the front ones, so each half can get its own paint.
    leftFaceEdge = new Path();
    leftFaceEdge.moveTo(edgeBounds.left + 0.5f * unitWidth, edgeBounds.bottom - unitHeight + heightOffset);
    leftFaceEdge.lineTo(edgeBounds.left + unitWidth + depthOffset,   edgeBounds.bottom - 2 * unitHeight + 2 * heightOffset);
    leftFaceEdge.lineTo(edgeBounds.left + 2 * unitWidth + depthOffset, edgeBounds.bottom - 2 * unitHeight + 2 * heightOffset);
    leftFaceEdge.lineTo(edgeBounds.left + 2.5f * unitWidth + depthOffset, edgeBounds.bottom - unitHeight + heightOffset);

    rightFaceEdge = new Path();
    rightFaceEdge.moveTo(edgeBounds.left + 2.5f * unitWidth + depthOffset, edgeBounds.bottom - unitHeight + heightOffset);
    rightFaceEdge.lineTo(edgeBounds.left + 2 * unitWidth, edgeBounds.bottom);
    rightFaceEdge.lineTo(edgeBounds.left + unitWidth, edgeBounds.bottom);
    rightFaceEdge.lineTo(edgeBounds.left + 0.5f * unitWidth, edgeBounds.bottom - unitHeight + heightOffset);

    float topFaceOffset = PaintFactory.scaleToPixels(2);

    // The top outline is measured down from topFaceOffset at the view's top edge, not from
    // edgeBounds.top. The prism's height therefore follows the view height.
    topFace = new Path();
    topFace.moveTo(edgeBounds.left + unitWidth + depthOffset,   topFaceOffset + heightOffset);
    topFace.lineTo(edgeBounds.left + 2 * unitWidth + depthOffset, topFaceOffset + heightOffset);
    topFace.lineTo(edgeBounds.left + 2.5f * unitWidth + depthOffset, topFaceOffset + unitHeight);
    topFace.lineTo(edgeBounds.left + 2 * unitWidth, topFaceOffset + 2 * unitHeight - heightOffset);
    topFace.lineTo(edgeBounds.left + unitWidth, topFaceOffset + 2 * unitHeight - heightOffset);
    topFace.lineTo(edgeBounds.left + 0.5f * unitWidth, topFaceOffset + unitHeight);
    topFace.close();

    // Front face

    centerEdge = new Path();
    centerEdge.moveTo(edgeBounds.left + 2 * unitWidth, topFaceOffset + 2 * unitHeight - heightOffset);
    centerEdge.lineTo(edgeBounds.left + 2 * unitWidth, edgeBounds.bottom);
    centerEdge.lineTo(edgeBounds.left + unitWidth, edgeBounds.bottom);
    centerEdge.lineTo(edgeBounds.left + unitWidth, topFaceOffset + 2 * unitHeight - heightOffset);
    centerEdge.close();

    // Hidden vertical edges

    frontLeftEdge = new Path();
    // Vertical edges under the two rear top vertices; onDraw always dashes them.
    frontLeftEdge.moveTo(edgeBounds.left + unitWidth + depthOffset, topFaceOffset + heightOffset);
    frontLeftEdge.lineTo(edgeBounds.left + unitWidth + depthOffset, edgeBounds.bottom - 2 * unitHeight + 2 * heightOffset);

    frontRightEdge = new Path();
    frontRightEdge.moveTo(edgeBounds.left + 2 * unitWidth + depthOffset, topFaceOffset + heightOffset);
    frontRightEdge.lineTo(edgeBounds.left + 2 * unitWidth + depthOffset, edgeBounds.bottom - 2 * unitHeight + 2 * heightOffset);

    // Height edge

    leftHeightEdge = new Path();
    // The left and right vertical edges join the side vertices of the top and base outlines.
    leftHeightEdge.moveTo(edgeBounds.left + 0.5f * unitWidth, topFaceOffset + unitHeight);
    leftHeightEdge.lineTo(edgeBounds.left + 0.5f * unitWidth, edgeBounds.bottom - unitHeight + heightOffset);

    rightHeightEdge = new Path();
    rightHeightEdge.moveTo(edgeBounds.left + 2.5f * unitWidth + depthOffset, topFaceOffset + unitHeight);
    rightHeightEdge.lineTo(edgeBounds.left + 2.5f * unitWidth + depthOffset, edgeBounds.bottom - unitHeight + heightOffset);

    // Each path runs up and down one side of the prism: a side vertical edge, then the base edge
    // to the front corner, then the front vertical edge back up.
    leftBackEdge = new Path();
    leftBackEdge.moveTo(edgeBounds.left + 0.5f * unitWidth, topFaceOffset + unitHeight);
    leftBackEdge.lineTo(edgeBounds.left + 0.5f * unitWidth, edgeBounds.bottom - unitHeight + heightOffset);
    leftBackEdge.lineTo(edgeBounds.left + unitWidth, edgeBounds.bottom);
    leftBackEdge.lineTo(edgeBounds.left + unitWidth, topFaceOffset + 2 * unitHeight - heightOffset);

    rightBackEdge = new Path();
    rightBackEdge.moveTo(edgeBounds.left + 2.5f * unitWidth  + depthOffset, topFaceOffset + unitHeight);
    rightBackEdge.lineTo(edgeBounds.left + 2.5f * unitWidth  + depthOffset, edgeBounds.bottom - unitHeight + heightOffset);
    rightBackEdge.lineTo(edgeBounds.left + 2 * unitWidth, edgeBounds.bottom);
    rightBackEdge.lineTo(edgeBounds.left + 2 * unitWidth, topFaceOffset + 2 * unitHeight - heightOffset);

    // This is an alias, not a copy. Anything done to heightLine also applies to rightHeightEdge.
    heightLine = rightHeightEdge;

    sideLengthLine = new Path();
    sideLengthLine.moveTo(edgeBounds.left + unitWidth, edgeBounds.bottom);
    sideLengthLine.lineTo(edgeBounds.left + 2 * unitWidth,  edgeBounds.bottom);

    // The second "a" edge runs from the front right corner to the right vertex of the base.
    sideLengthLine2 = new Path();
    sideLengthLine2.moveTo(edgeBounds.left + 2 * unitWidth, edgeBounds.bottom);
    sideLengthLine2.lineTo(edgeBounds.left + 2.5f * unitWidth + depthOffset,   edgeBounds.bottom - unitHeight + heightOffset);

    // Space diagonal

    spaceDiagonal = new Path();
    // Runs from the left top vertex to the right base vertex; the base diagonal below ends at the
    // same point.
    spaceDiagonal.moveTo(edgeBounds.left + 0.5f * unitWidth, topFaceOffset + unitHeight);
    spaceDiagonal.lineTo(edgeBounds.left + 2.5f * unitWidth + depthOffset,   edgeBounds.bottom - unitHeight + heightOffset);

    baseDiagonal = new Path();
    baseDiagonal.moveTo(edgeBounds.left + 0.5f * unitWidth, edgeBounds.bottom - unitHeight + heightOffset);
    baseDiagonal.lineTo(edgeBounds.left + 2.5f * unitWidth + depthOffset,   edgeBounds.bottom - unitHeight + heightOffset);

    faceDiagonal = new Path();
    faceDiagonal.moveTo(edgeBounds.left + unitWidth, topFaceOffset + 2 * unitHeight - heightOffset);
    faceDiagonal.lineTo(edgeBounds.left + 2 * unitWidth,  edgeBounds.bottom);

    // Centred on the shared end of the space diagonal and the base diagonal, which is where the α
    // and β arcs are drawn.
    spaceAngleBox.set(
        edgeBounds.left + 2.5f * unitWidth + depthOffset - circleRadius, edgeBounds.bottom - unitHeight + heightOffset - circleRadius,
        edgeBounds.left + 2.5f * unitWidth + depthOffset + circleRadius, edgeBounds.bottom - unitHeight + heightOffset + circleRadius
    );

    baseAngleBox.set(
        edgeBounds.left + 2 * unitWidth - circleRadius, edgeBounds.bottom - circleRadius,
        edgeBounds.left + 2 * unitWidth + circleRadius, edgeBounds.bottom + circleRadius
    );

    baseLength = unitWidth;
    // Vertical distance from the front top edge (topFaceOffset + 2·unitHeight − heightOffset) down
    // to edgeBounds.bottom.
    heightLength = edgeBounds.bottom - 2 * unitHeight + heightOffset - topFaceOffset;

    // Hypotenuse of the front rectangle, i.e. the length of the face diagonal path drawn below.
    spaceDiagonalLength = Math.sqrt(baseLength * baseLength + heightLength * heightLength);

    // cos γ = base / hypotenuse. The result is used as degrees both by drawArc and by the 90°
    // complement on the next line.
    baseAngle = (float) MathUtils.inverseTrig(TrigFunction.Cos, baseLength / spaceDiagonalLength);
    heightAngle = 90 - baseAngle;

    heightAngleBox.set(
        edgeBounds.left + unitWidth - circleRadius, topFaceOffset + 2 * unitHeight - heightOffset - circleRadius,
        edgeBounds.left + unitWidth + circleRadius, topFaceOffset + 2 * unitHeight - heightOffset + circleRadius
    );

    // Horizontal span 2·unitWidth + depthOffset is the base diagonal's length. Combined with the
    // height, this gives the right triangle whose angles appear at spaceAngleBox.
    faceDiagonalLength = Math.sqrt(
        (2 * unitWidth + depthOffset) * (2 * unitWidth + depthOffset) +
        (edgeBounds.bottom - 2 * unitHeight + heightOffset - topFaceOffset) * (edgeBounds.bottom - 2 * unitHeight + heightOffset - topFaceOffset)
    );

    // The square root of a square, which here equals the positive span 2·unitWidth + depthOffset.
    baseDiagonalLength = Math.sqrt((2 * unitWidth + depthOffset) * (2 * unitWidth + depthOffset));

    // Angles via the law of cosines
    spaceBaseAngle = (float) Math.toDegrees(Math.acos(
        (faceDiagonalLength * faceDiagonalLength + baseDiagonalLength * baseDiagonalLength - heightLength * heightLength)
            / (faceDiagonalLength * 2 * baseDiagonalLength)));
    // Both angles come from the law of cosines on sides faceDiagonalLength c, baseDiagonalLength b
    // and heightLength h. Example: b = 120 and h = 160 give c = 200. Then cos α = (40000 + 14400 −
    // 25600) / 48000 = 0.6, so α ≈ 53.13°, and cos β = (40000 + 25600 − 14400) / 64000 = 0.8, so β
    // ≈ 36.87°, for a total of 90°.
    spaceHeightAngle = (float) Math.toDegrees(Math.acos(
        (faceDiagonalLength * faceDiagonalLength + heightLength * heightLength - baseDiagonalLength * baseDiagonalLength)
            / (faceDiagonalLength * 2 * heightLength)));
  }

  @Override
  public void setMode(int mode) {
    // The int is an ordinal into CuboidQuantity.values(); an index outside that range throws
    // ArrayIndexOutOfBoundsException. invalidate() schedules onDraw so the new highlight appears.
    this.mode = CuboidQuantity.values()[mode];

    invalidate();
  }
}
