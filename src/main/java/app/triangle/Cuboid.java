/*
 * Solves a rectangular box from whichever of its quantities are known. Each edge, face area, face
 * diagonal, the volume, the space diagonal and two angles are held as nullable Expression fields
 * addressed by CuboidVariable ordinals, and surface area is kept in the inherited secondInput. A
 * change reaches onChanged, which loops canDerive over the quantities until a pass solves nothing.
 * canDerive picks the first rule whose inputs are listed and calls a solve method. That method
 * computes with Expression2 arithmetic or delegates to a rectangle FaceSolver or a right-triangle
 * Figure. checkCell narrows a Range for an entered value using the same relations.
 */
package app.triangle;

import app.core.FormattedRow;
import app.core.Report;
import app.core.SolutionSteps;
import app.core.TypedText;
import app.core.expr.Expression;
import app.core.expr.Expression2;
import app.core.expr.Fraction;
import app.core.expr.Item;
import app.core.expr.ItemGroup;
import app.core.expr.Range;
import app.core.expr.RationalExpr;
import app.i18n.Translator;
import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * Three rectangles share the edges here. The base is SideA by SideB, face A is SideA by Height,
 * and face B is SideB by Height. The triangle takes Height, BaseDiagonal and SpaceDiagonal as its
 * sides A, B and C, and the two angles as Alpha and Beta.
 */
public class Cuboid extends SolverBase {
	/**
	 * The sub-solvers start null and are built on first use by the matching reset method. After
	 * that, each reuse only clears them.
	 */
	private Figure triangleSolver;
	private FaceSolver baseSolver;
	private FaceSolver faceASolver;
	private FaceSolver faceBSolver;
	/**
	 * Null means the quantity is neither entered nor derived. checkCell and the solve methods read
	 * these fields directly, not through getCellValue.
	 */
	private Expression sideA;
	private Expression sideB;
	private Expression height;
	private Expression volume;
	private Expression spaceDiagonal;
	private Expression faceADiagonal;
	private Expression faceAArea;
	private Expression faceBDiagonal;
	private Expression faceBArea;
	private Expression baseDiagonal;
	private Expression baseArea;
	/**
	 * The two angle quantities map to the triangle's Alpha and Beta. Their public setters mark the
	 * stored object approximate.
	 */
	private Expression spaceDiagonalAndBaseAngle;
	private Expression spaceDiagonalAndHeightAngle;
	/**
	 * Built in the constructor over the same cells and labels. It supplies every displayed formula
	 * row and substituted step that the solve methods and getExtraNodes add.
	 */
	private CuboidFormulas calculator;
	
	/**
	 * On first use, the base rectangle's SideA, SideB, Area and Diagonal steps are taken from the
	 * cuboid's SideA, SideB, BaseArea and BaseDiagonal cells. Later calls skip rebuilding and only
	 * call clear, so the step mapping is fixed after the first call.
	 */
	private void resetBaseSolver() {
		if (baseSolver == null) {
			SolutionSteps vars = RectangleFormulas.createVariables();
			vars.setStep(ParallelogramQuantity.SideA.ordinal(), cells.getStep(CuboidVariable.SideA.ordinal()));
			vars.setStep(ParallelogramQuantity.SideB.ordinal(), cells.getStep(CuboidVariable.SideB.ordinal()));
			vars.setStep(ParallelogramQuantity.Area.ordinal(), cells.getStep(CuboidVariable.BaseArea.ordinal()));
			vars.setStep(ParallelogramQuantity.Diagonal.ordinal(), cells.getStep(CuboidVariable.BaseDiagonal.ordinal()));

			baseSolver = new FaceSolver(vars);
		} else {
			baseSolver.clear();
		}
	}

	/**
	 * Face A is the SideA-by-Height rectangle, so the cuboid's Height fills the rectangle's SideB
	 * slot. toPlaneKeyFaceA uses the same pairing.
	 */
	private void resetFaceASolver() {
		if (faceASolver == null) {
			SolutionSteps vars = RectangleFormulas.createVariables();
			vars.setStep(ParallelogramQuantity.SideA.ordinal(), cells.getStep(CuboidVariable.SideA.ordinal()));
			vars.setStep(ParallelogramQuantity.SideB.ordinal(), cells.getStep(CuboidVariable.Height.ordinal()));
			vars.setStep(ParallelogramQuantity.Area.ordinal(), cells.getStep(CuboidVariable.FaceAArea.ordinal()));
			vars.setStep(ParallelogramQuantity.Diagonal.ordinal(), cells.getStep(CuboidVariable.FaceADiagonal.ordinal()));

			faceASolver = new FaceSolver(vars);
		} else {
			faceASolver.clear();
		}
	}

	/**
	 * Face B is the SideB-by-Height rectangle. The cuboid's SideB goes into the rectangle's SideA
	 * slot and Height into its SideB slot, matching toPlaneKeyFaceB.
	 */
	private void resetFaceBSolver() {
		if (faceBSolver == null) {
			SolutionSteps vars = RectangleFormulas.createVariables();
			vars.setStep(ParallelogramQuantity.SideA.ordinal(), cells.getStep(CuboidVariable.SideB.ordinal()));
			vars.setStep(ParallelogramQuantity.SideB.ordinal(), cells.getStep(CuboidVariable.Height.ordinal()));
			vars.setStep(ParallelogramQuantity.Area.ordinal(), cells.getStep(CuboidVariable.FaceBArea.ordinal()));
			vars.setStep(ParallelogramQuantity.Diagonal.ordinal(), cells.getStep(CuboidVariable.FaceBDiagonal.ordinal()));

			faceBSolver = new FaceSolver(vars);
		} else {
			faceBSolver.clear();
		}
	}

	/**
	 * The triangle input is created with Gamma as its key. None of the cuboid quantities maps to
	 * Gamma; the five that do are the three sides and the Alpha and Beta angles.
	 */
	private void resetTriangleSolver() {
		if (triangleSolver == null) {
			SolutionSteps vars = TriangleCalculator.createInput(EquationKey.Gamma, true);
			vars.setStep(EquationKey.SideA.ordinal(), cells.getStep(CuboidVariable.Height.ordinal()));
			vars.setStep(EquationKey.SideB.ordinal(), cells.getStep(CuboidVariable.BaseDiagonal.ordinal()));
			vars.setStep(EquationKey.SideC.ordinal(), cells.getStep(CuboidVariable.SpaceDiagonal.ordinal()));
			vars.setStep(EquationKey.Alpha.ordinal(), cells.getStep(CuboidVariable.SpaceDiagonalAndBaseAngle.ordinal()));
			vars.setStep(EquationKey.Beta.ordinal(), cells.getStep(CuboidVariable.SpaceDiagonalAndHeightAngle.ordinal()));
       
			triangleSolver = new Figure(ShapeType.RightTriangle, vars);
		} else {
			triangleSolver.clear();
		}
	}
	
	/**
	 * Maps base-rectangle quantities only. Any other key returns null, and every caller
	 * immediately calls ordinal() on the result, so passing a key outside the base throws
	 * NullPointerException.
	 */
	private ParallelogramQuantity toPlaneKeyA(CuboidVariable key) {
		switch (key) {
		case SideA:
			return ParallelogramQuantity.SideA;
		case SideB:
			return ParallelogramQuantity.SideB;
		case BaseDiagonal:
			return ParallelogramQuantity.Diagonal;
		case BaseArea:
			return ParallelogramQuantity.Area;
		default:
			return null;
		}
	}

	/**
	 * Same contract for face A: only SideA, Height, FaceADiagonal and FaceAArea map to a value.
	 */
	private ParallelogramQuantity toPlaneKeyFaceA(CuboidVariable key) {
		switch (key) {
		case SideA:
			return ParallelogramQuantity.SideA;
		case Height:
			return ParallelogramQuantity.SideB;
		case FaceADiagonal:
			return ParallelogramQuantity.Diagonal;
		case FaceAArea:
			return ParallelogramQuantity.Area;
		default:
			return null;
		}
	}

	/**
	 * Same contract for face B: only SideB, Height, FaceBDiagonal and FaceBArea map to a value.
	 */
	private ParallelogramQuantity toPlaneKeyFaceB(CuboidVariable key) {
		switch (key) {
		case SideB:
			return ParallelogramQuantity.SideA;
		case Height:
			return ParallelogramQuantity.SideB;
		case FaceBDiagonal:
			return ParallelogramQuantity.Diagonal;
		case FaceBArea:
			return ParallelogramQuantity.Area;
		default:
			return null;
		}
	}

	/**
	 * Only the five quantities of the diagonal triangle map here. Volume, areas, SideA, SideB and
	 * the face diagonals return null.
	 */
	private EquationKey toTriangleKey(CuboidVariable key) {
		switch (key) {

		case SpaceDiagonal:
			return EquationKey.SideC;
		case Height:
			return EquationKey.SideA;
		case BaseDiagonal:
			return EquationKey.SideB;
		case SpaceDiagonalAndBaseAngle:
			return EquationKey.Alpha;
		case SpaceDiagonalAndHeightAngle:
			return EquationKey.Beta;
		default:
			return null;
		}
	}
	
	/**
	 * Nulls each quantity field before the base class clears its own state. Sub-solvers and the
	 * calculator are kept, and secondInput is left for the base class.
	 */
	@Override
	public void clear() {
		sideA = null;
		sideB = null;
		height = null;
		spaceDiagonal = null;
		volume = null;
		faceADiagonal = null;
		faceAArea = null;
		faceBDiagonal = null;
		faceBArea = null;
		baseDiagonal = null;
		baseArea = null;
		spaceDiagonalAndBaseAngle = null;
		spaceDiagonalAndHeightAngle = null;

		super.clear();
	}

	/**
	 * Drops each id listed in pendingIds through setCellValue, which fires no change event, before
	 * the base class resets its caches.
	 */
	@Override
	public void resetCaches() {
		for (Integer id : pendingIds) {
			setCellValue(id, null);
		}
		super.resetCaches();
	}

	@Override
	public ShapeType getExpression() {
		return ShapeType.Cuboid;
	}

	@Override
	public String getTitle() {
		return shapeName();
	}
	
	/**
	 * Wraps the entered value in a Range and narrows it with every relation to quantities already
	 * known; checkBounds then turns the recorded bounds into report entries. A bound is recorded
	 * only when the value is at or past it. setMax marks a lower limit the value fails to exceed,
	 * and setMin marks an upper limit it fails to stay under.
	 */
	@Override
	protected Report checkCell(int id, Expression value) {
		// An id outside the enum throws ArrayIndexOutOfBoundsException here, before any report is
		// built.
		CuboidVariable key = CuboidVariable.values()[id];

		Report report = new Report(id, cells.getHints(id));
		
		// An empty cell gets only its hints, with no bound checks.
		if (value == null) {
			return report;
		}
				
		Range range = new Range(value.getValue());
		
		// NaN or infinity produces one translated error and skips every other check.
		if (Double.isNaN(range.getValue()) || Double.isInfinite(range.getValue())) {
			report.addMessage(new TypedText(TypedText.Status.Error, Translator.translate("Niepoprawna wartość")));
			return report;
		}
		
		// Zero or negative input records 0 as the lower limit. For -3, max becomes 0 with hasMax
		// set, so checkBounds sees a value that fails to exceed 0.
		if (range.getValue() <= 0) {
			range.setMax(0);
			range.setHasMax(true);
		}
		
		switch (key) {
		case Area:
			// The surface area must exceed twice the sum of the known face areas, and a null face
			// adds nothing. With base 6, face A 8 and face B 12, the limit is 12+16+24 = 52. An
			// entered 50 then records max 52.
			if (baseArea != null || faceAArea != null || faceBArea != null) {
				double min = 0;
				if (baseArea != null) {
					min += baseArea.getValue() * 2;
				}
				if (faceAArea != null) {
					min += faceAArea.getValue() * 2;
				}
				if (faceBArea != null) {
					min += faceBArea.getValue() * 2;
				}
				
				if (range.getValue() <= min && range.getMax() <= min) {
					range.setMax(min);
					range.setHasMax(true);
				}
			}
			break;
		case Volume:
			break;
		case SpaceDiagonal:
			if (baseDiagonal != null || height != null || spaceDiagonalAndBaseAngle != null ||
			spaceDiagonalAndHeightAngle != null)
			{		
				// A throwaway right-triangle Figure receives the four other triangle quantities as
				// they are, nulls included. It then narrows the range for the space diagonal in
				// its side C slot.
				Figure solver = new Figure(ShapeType.RightTriangle);

				solver.setCellValue(toTriangleKey(CuboidVariable.BaseDiagonal).ordinal(), baseDiagonal);
				solver.setCellValue(toTriangleKey(CuboidVariable.Height).ordinal(), height);
				solver.setCellValue(toTriangleKey(CuboidVariable.SpaceDiagonalAndBaseAngle).ordinal(), spaceDiagonalAndBaseAngle);
				solver.setCellValue(toTriangleKey(CuboidVariable.SpaceDiagonalAndHeightAngle).ordinal(), spaceDiagonalAndHeightAngle);

				solver.restrictRange(toTriangleKey(key).ordinal(), value, range);
			}
			// The space diagonal is longer than either base edge.
			for (Expression edge : new Expression[] { sideA, sideB }) {
				// With sideA 5 and an entered diagonal of 4, 4 is not above 5, so max becomes 5.
				// Only the two base edges are compared here; height is not.
				if (edge != null && range.getValue() <= edge.getValue() && range.getMax() <= edge.getValue()) {
					range.setMax(edge.getValue());
					range.setHasMax(true);
				}
			}
			break;
		// Side A belongs to face A and the base. Each rectangle that has at least one other
		// quantity known narrows the range in its own throwaway FaceSolver, then the
		// space-diagonal and surface-area limits follow.
		case SideA:
			//FaceA
			if (height != null || faceADiagonal != null || faceAArea != null)
			{
				FaceSolver solver = new FaceSolver();
				
				solver.setCellValue(toPlaneKeyFaceA(CuboidVariable.Height).ordinal(), height);
				solver.setCellValue(toPlaneKeyFaceA(CuboidVariable.FaceADiagonal).ordinal(), faceADiagonal);
				solver.setCellValue(toPlaneKeyFaceA(CuboidVariable.FaceAArea).ordinal(), faceAArea);
				
				solver.restrictRange(toPlaneKeyFaceA(key).ordinal(), value, range);
			}

			//Base
			if (sideB != null || baseDiagonal != null || baseArea != null)
			{
				FaceSolver solver = new FaceSolver();
				
				solver.setCellValue(toPlaneKeyA(CuboidVariable.SideB).ordinal(), sideB);
				solver.setCellValue(toPlaneKeyA(CuboidVariable.BaseDiagonal).ordinal(), baseDiagonal);
				solver.setCellValue(toPlaneKeyA(CuboidVariable.BaseArea).ordinal(), baseArea);
				
				solver.restrictRange(toPlaneKeyA(key).ordinal(), value, range);
			}
			
			// An edge is shorter than the space diagonal.
			if (spaceDiagonal != null && range.getValue() >= spaceDiagonal.getValue() && range.getMin() >= spaceDiagonal.getValue()) {
				range.setMin(spaceDiagonal.getValue());
				range.setHasMin(true);
			}
			// The surface area already contains 2·a·b, so a stays under S/(2b). With area 100 and
			// sideB 5, min = 100/(5·2) = 10, and an entered 12 records 10. The code uses sideB
			// when known and height otherwise.
			if (secondInput != null && (sideB != null || height != null)) {
				Expression h = sideB != null ? sideB : height;
				double min = secondInput.getValue() / (h.getValue() * 2);

				if (range.getValue() >= min && range.getMin() >= min) {
					range.setMin(min);
					range.setHasMin(true);
				}
			}
			break;
		// Mirror of the SideA case, using face B and the base, with sideA as the partner edge.
		case SideB:
			//FaceB
			if (height != null || faceBDiagonal != null || faceBArea != null)
			{
				FaceSolver solver = new FaceSolver();
				
				solver.setCellValue(toPlaneKeyFaceB(CuboidVariable.Height).ordinal(), height);
				solver.setCellValue(toPlaneKeyFaceB(CuboidVariable.FaceBDiagonal).ordinal(), faceBDiagonal);
				solver.setCellValue(toPlaneKeyFaceB(CuboidVariable.FaceBArea).ordinal(), faceBArea);
				
				solver.restrictRange(toPlaneKeyFaceB(key).ordinal(), value, range);
			}			

			//Base
			if (sideA != null || baseDiagonal != null || baseArea != null)
			{
				FaceSolver solver = new FaceSolver();
				
				solver.setCellValue(toPlaneKeyA(CuboidVariable.SideA).ordinal(), sideA);
				solver.setCellValue(toPlaneKeyA(CuboidVariable.BaseDiagonal).ordinal(), baseDiagonal);
				solver.setCellValue(toPlaneKeyA(CuboidVariable.BaseArea).ordinal(), baseArea);

				solver.restrictRange(toPlaneKeyA(key).ordinal(), value, range);
			}

			if (spaceDiagonal != null && range.getValue() >= spaceDiagonal.getValue() && range.getMin() >= spaceDiagonal.getValue()) {
				range.setMin(spaceDiagonal.getValue());
				range.setHasMin(true);
			}
			// With area 60 and sideA 3, the limit is 60/6 = 10. Height replaces sideA only when
			// sideA is null.
			if (secondInput != null && (sideA != null || height != null)) {
				Expression h = sideA != null ? sideA : height;
				double min = secondInput.getValue() / (h.getValue() * 2);
				
				if (range.getValue() >= min && range.getMin() >= min) {
					range.setMin(min);
					range.setHasMin(true);
				}
			}
			
			break;
		// Height sits in both side faces and in the diagonal triangle as side A, so up to three
		// sub-solvers plus the area limit narrow it.
		case Height:
		//FaceA
		if (sideA != null || faceADiagonal != null || faceAArea != null)
		{
				FaceSolver solver = new FaceSolver();
				
				solver.setCellValue(toPlaneKeyFaceA(CuboidVariable.SideA).ordinal(), sideA);
				solver.setCellValue(toPlaneKeyFaceA(CuboidVariable.FaceADiagonal).ordinal(), faceADiagonal);
				solver.setCellValue(toPlaneKeyFaceA(CuboidVariable.FaceAArea).ordinal(), faceAArea);
				
				solver.restrictRange(toPlaneKeyFaceA(key).ordinal(), value, range);
			}

		//FaceB
		if (sideB != null || faceBDiagonal != null || faceBArea != null)
			{
				FaceSolver solver = new FaceSolver();
				
				solver.setCellValue(toPlaneKeyFaceB(CuboidVariable.SideB).ordinal(), sideB);
				solver.setCellValue(toPlaneKeyFaceB(CuboidVariable.FaceBDiagonal).ordinal(), faceBDiagonal);
				solver.setCellValue(toPlaneKeyFaceB(CuboidVariable.FaceBArea).ordinal(), faceBArea);
				
				solver.restrictRange(toPlaneKeyFaceB(key).ordinal(), value, range);
			}

			//diagonal triangle
			if (baseDiagonal != null || spaceDiagonal != null || spaceDiagonalAndBaseAngle != null 
			|| spaceDiagonalAndHeightAngle != null)
			{		
				Figure solver = new Figure(ShapeType.RightTriangle);

				solver.setCellValue(toTriangleKey(CuboidVariable.BaseDiagonal).ordinal(), baseDiagonal);
				solver.setCellValue(toTriangleKey(CuboidVariable.SpaceDiagonal).ordinal(), spaceDiagonal);
				solver.setCellValue(toTriangleKey(CuboidVariable.SpaceDiagonalAndBaseAngle).ordinal(), spaceDiagonalAndBaseAngle);
				solver.setCellValue(toTriangleKey(CuboidVariable.SpaceDiagonalAndHeightAngle).ordinal(), spaceDiagonalAndHeightAngle);

				solver.restrictRange(toTriangleKey(key).ordinal(), value, range);
			}			

			//area
			if (secondInput != null && (sideA != null || sideB != null)) {
				// sideA is preferred and sideB is used only when sideA is null. The numbers work
				// as for the edges: area 60 with sideA 3 gives 10.
				Expression h = sideA != null ? sideA : sideB;
				double min = secondInput.getValue() / (h.getValue() * 2);

				if (range.getValue() >= min && range.getMin() >= min) {
					range.setMin(min);
					range.setHasMin(true);
				}
			}
			break;
		case FaceADiagonal:
			// A face diagonal is bounded only through its own rectangle; no surface-area or
			// space-diagonal limit applies.
			if (sideA != null || height != null || faceAArea != null)
			{
				FaceSolver solver = new FaceSolver();
				
				solver.setCellValue(toPlaneKeyFaceA(CuboidVariable.SideA).ordinal(), sideA);
				solver.setCellValue(toPlaneKeyFaceA(CuboidVariable.Height).ordinal(), height);
				solver.setCellValue(toPlaneKeyFaceA(CuboidVariable.FaceAArea).ordinal(), faceAArea);
				
				solver.restrictRange(toPlaneKeyFaceA(key).ordinal(), value, range);
			}			
			break;
		case FaceAArea:
			if (sideA != null || faceADiagonal != null || height != null)
			{
				FaceSolver solver = new FaceSolver();
				
				solver.setCellValue(toPlaneKeyFaceA(CuboidVariable.SideA).ordinal(), sideA);
				solver.setCellValue(toPlaneKeyFaceA(CuboidVariable.Height).ordinal(), height);
				solver.setCellValue(toPlaneKeyFaceA(CuboidVariable.FaceADiagonal).ordinal(), faceADiagonal);
				
				solver.restrictRange(toPlaneKeyFaceA(key).ordinal(), value, range);
			}

			// One face area must stay under half the surface area, because each face occurs twice.
			// With area 52 the limit is 26, so an entered 30 records min 26.
			if (secondInput != null) {
				double min = secondInput.getValue() / 2;
				if (range.getValue() >= min && range.getMin() >= min) {
					range.setMin(min);
					range.setHasMin(true);
				}					
			}			
			break;
		case FaceBDiagonal:
			// Same rectangle-only check as face A's diagonal, using face B's other three
			// quantities.
			if (sideB != null || height != null || faceBArea != null)
			{
				FaceSolver solver = new FaceSolver();
				
				solver.setCellValue(toPlaneKeyFaceB(CuboidVariable.SideB).ordinal(), sideB);
				solver.setCellValue(toPlaneKeyFaceB(CuboidVariable.Height).ordinal(), height);
				solver.setCellValue(toPlaneKeyFaceB(CuboidVariable.FaceBArea).ordinal(), faceBArea);
				
				solver.restrictRange(toPlaneKeyFaceB(key).ordinal(), value, range);
			}			
			break;
		case FaceBArea:
			if (sideB != null || faceBDiagonal != null || height != null)
			{
				FaceSolver solver = new FaceSolver();
				
				solver.setCellValue(toPlaneKeyFaceB(CuboidVariable.SideB).ordinal(), sideB);
				solver.setCellValue(toPlaneKeyFaceB(CuboidVariable.Height).ordinal(), height);
				solver.setCellValue(toPlaneKeyFaceB(CuboidVariable.FaceBDiagonal).ordinal(), faceBDiagonal);
				
				solver.restrictRange(toPlaneKeyFaceB(key).ordinal(), value, range);
			}

			// Same half-area limit as face A: area 52 caps face B's area at 26.
			if (secondInput != null) {
				double min = secondInput.getValue() / 2;
				if (range.getValue() >= min && range.getMin() >= min) {
					range.setMin(min);
					range.setHasMin(true);
				}					
			}			
			break;
		case BaseDiagonal:
            // The base diagonal is both the base rectangle's diagonal and the triangle's side B,
            // so both relations may narrow it in turn.
            if (sideB != null || sideA != null || baseArea != null) {
    			FaceSolver solver = new FaceSolver();
    			
    			solver.setCellValue(toPlaneKeyA(CuboidVariable.SideA).ordinal(), sideA);
    			solver.setCellValue(toPlaneKeyA(CuboidVariable.SideB).ordinal(), sideB);
    			solver.setCellValue(toPlaneKeyA(CuboidVariable.BaseArea).ordinal(), baseArea);
    			
    			solver.restrictRange(toPlaneKeyA(key).ordinal(), value, range);
            }
            
            if (height != null || spaceDiagonal != null || spaceDiagonalAndBaseAngle != null 
            || spaceDiagonalAndHeightAngle != null)
            {           
                Figure solver = new Figure(ShapeType.RightTriangle);

                solver.setCellValue(toTriangleKey(CuboidVariable.Height).ordinal(), height);
                solver.setCellValue(toTriangleKey(CuboidVariable.SpaceDiagonal).ordinal(), spaceDiagonal);
                solver.setCellValue(toTriangleKey(CuboidVariable.SpaceDiagonalAndBaseAngle).ordinal(), spaceDiagonalAndBaseAngle);
                solver.setCellValue(toTriangleKey(CuboidVariable.SpaceDiagonalAndHeightAngle).ordinal(), spaceDiagonalAndHeightAngle);

                solver.restrictRange(toTriangleKey(key).ordinal(), value, range);   
            }			
			break;
		case BaseArea:
            if (sideB != null || baseDiagonal != null || sideA != null) {
    			FaceSolver solver = new FaceSolver();
    			
    			solver.setCellValue(toPlaneKeyA(CuboidVariable.SideA).ordinal(), sideA);
    			solver.setCellValue(toPlaneKeyA(CuboidVariable.SideB).ordinal(), sideB);
    			solver.setCellValue(toPlaneKeyA(CuboidVariable.BaseDiagonal).ordinal(), baseDiagonal);
    			
    			solver.restrictRange(toPlaneKeyA(key).ordinal(), value, range);
            }
            
			// Half the surface area also caps the base area. With area 52, an entered 30 records
			// min 26.
			if (secondInput != null) {
				double min = secondInput.getValue() / 2;
				if (range.getValue() >= min && range.getMin() >= min) {
					range.setMin(min);
					range.setHasMin(true);
				}					
			}			
            
            break;
		case SpaceDiagonalAndBaseAngle:
			// 90 degrees or more records 90 as the upper limit before the triangle narrows
			// further. An entered 95 sets min 90.
			if (range.getValue() >= 90 && range.getMin() >= 90) {
				range.setMin(90);
				range.setHasMin(true);
			}

            if (baseDiagonal != null || spaceDiagonal != null || height != null ||
            spaceDiagonalAndHeightAngle != null)
            {                 
				Figure solver = new Figure(ShapeType.RightTriangle);

				solver.setCellValue(toTriangleKey(CuboidVariable.BaseDiagonal).ordinal(), baseDiagonal);
				solver.setCellValue(toTriangleKey(CuboidVariable.Height).ordinal(), height);
				solver.setCellValue(toTriangleKey(CuboidVariable.SpaceDiagonal).ordinal(), spaceDiagonal);
				solver.setCellValue(toTriangleKey(CuboidVariable.SpaceDiagonalAndHeightAngle).ordinal(), spaceDiagonalAndHeightAngle);

				solver.restrictRange(toTriangleKey(key).ordinal(), value, range);   
            }
            
			break;
		case SpaceDiagonalAndHeightAngle:
			// Same 90 limit and triangle check as the other angle, with the roles of the two
			// angles swapped.
			if (range.getValue() >= 90 && range.getMin() >= 90) {
				range.setMin(90);
				range.setHasMin(true);
			}

			if (baseDiagonal != null || spaceDiagonal != null || spaceDiagonalAndBaseAngle != null
			|| height != null)
			{               
				Figure solver = new Figure(ShapeType.RightTriangle);

				solver.setCellValue(toTriangleKey(CuboidVariable.BaseDiagonal).ordinal(), baseDiagonal);
				solver.setCellValue(toTriangleKey(CuboidVariable.Height).ordinal(), height);
				solver.setCellValue(toTriangleKey(CuboidVariable.SpaceDiagonal).ordinal(), spaceDiagonal);
				solver.setCellValue(toTriangleKey(CuboidVariable.SpaceDiagonalAndBaseAngle).ordinal(), spaceDiagonalAndBaseAngle);

				solver.restrictRange(toTriangleKey(key).ordinal(), value, range);   
			}			
			
			break;
		default:
			break;
		}
		
		// Every case funnels here, including Volume, which adds no bound of its own.
		checkBounds(report, range.getMax(), range.hasMax(), range.getMin(), range.hasMin());

		return report;
	}
	
	/**
	 * Re-evaluates the cell and stores the value through its setter only when the report has no
	 * error, so notifyChange fires for accepted values. A rejected value returns its report; an
	 * accepted one returns null.
	 */
	@Override
	public Report validateCell(int id, Expression sourceValue) {
		CuboidVariable part = CuboidVariable.values()[id];
		
		recalculateCell(id);
				
		Report report = evaluateCell(id, sourceValue);
		
		if (report.hasError()) {
			return report;
		}

		switch (part) {
		case Area:
			// Area goes through the overridden setSecondInput so it also raises a change under the
			// Area id.
			setSecondInput(sourceValue);
			break;
		case Volume:
			setVolume(sourceValue);
			break;
		case SpaceDiagonal:
			setSpaceDiagonal(sourceValue);
			break;
		case SideA:
			setSideA(sourceValue);
			break;
		case SideB:
			setSideB(sourceValue);
			break;
		case Height:
			setHeight(sourceValue);
			break;
		case FaceADiagonal:
			setFaceADiagonal(sourceValue);
			break;
		case FaceAArea:
			setFaceAArea(sourceValue);
			break;
		case FaceBDiagonal:
			setFaceBDiagonal(sourceValue);
			break;
		case FaceBArea:
			setFaceBArea(sourceValue);
			break;
		case BaseDiagonal:
			setBaseDiagonal(sourceValue);
			break;
		case BaseArea:
			setBaseArea(sourceValue);
			break;
		case SpaceDiagonalAndBaseAngle:
			setSpaceDiagonalAndBaseAngle(sourceValue);
			break;
		case SpaceDiagonalAndHeightAngle:
			setSpaceDiagonalAndHeightAngle(sourceValue);
			break;
		}
		
		return null;
	}

	/**
	 * Pole powierzchni na podstawie pól ścian
	 */
	
	public void solveAreaFromFaces() {
		// All three distinct face areas are required, since each occurs twice on the box. Any null
		// returns without opening a calculation.
		if (baseArea == null || faceAArea == null || faceBArea == null) {
			return;
		}

		// Each solve method brackets its steps between prepareCalculation and endUpdate for the
		// same id. In between it adds the general formula, the inputs, the substituted formula and
		// the result, in that order.
		int id = CuboidVariable.Area.ordinal();
		prepareCalculation(id);
				
		getCalculationNode(id).addNormalized(new Item(calculator.surfaceAreaFromFacesFormula()));

		addFormulaInputs(id, CuboidVariable.BaseArea.ordinal(),
			CuboidVariable.FaceAArea.ordinal(), CuboidVariable.FaceBArea.ordinal());
		
		getCalculationNode(id).addNormalized(new Item(calculator.surfaceAreaFromFaces(baseArea, faceAArea, faceBArea)));

		// The three areas are joined with multiplyTerms and the result multiplied by 2. It is
		// written straight to secondInput, so no change event fires.
		secondInput = Expression2.multiplyTerms(Expression2.multiplyTerms(baseArea, faceAArea), faceBArea);
		secondInput = Expression2.product(secondInput, new RationalExpr(2));
		getCalculationNode(id).addNormalized(new Item(calculator.formulaFor(id, secondInput)));

		endUpdate(id);
	}
	
	/**
	 * Pole powierzchni na podstawie wymiarów podstaw
	 */
	
	public void solveAreaFromSides() {
		if (sideA == null || sideB == null || height == null) {
			return;
		}

		int id = CuboidVariable.Area.ordinal();
		prepareCalculation(id);
				
		getCalculationNode(id).addNormalized(new Item(calculator.surfaceAreaFromSidesFormula()));

		addFormulaInputs(id, CuboidVariable.SideA.ordinal(),
			CuboidVariable.SideB.ordinal(), CuboidVariable.Height.ordinal());
		
		getCalculationNode(id).addNormalized(new Item(calculator.surfaceAreaFromSides(sideA, sideB, height)));
		
		// Builds 2·a·b, 2·b·h and 2·a·h with product and joins them with multiplyTerms. The result
		// is assigned directly, bypassing setSecondInput.
		secondInput = Expression2.multiplyTerms(
				Expression2.product(Expression2.product(sideA, sideB), new RationalExpr(2)),
				Expression2.multiplyTerms(
						Expression2.product(Expression2.product(sideB, height), new RationalExpr(2)),
						Expression2.product(Expression2.product(sideA, height), new RationalExpr(2))));

		getCalculationNode(id).addNormalized(new Item(calculator.formulaFor(id, secondInput)));

		endUpdate(id);

	}
	
	/**
	 * Przekątna bryły na podstawie wymiarów podstaw
	 */
	
	public void solveSpaceDiagonal() {
		if (sideA == null || sideB == null || height == null) {
			return;
		}

		int id = CuboidVariable.SpaceDiagonal.ordinal();
		prepareCalculation(id);
				
		getCalculationNode(id).addNormalized(new Item(calculator.spaceDiagonalFormula()));

		addFormulaInputs(id, CuboidVariable.SideA.ordinal(),
			CuboidVariable.SideB.ordinal(), CuboidVariable.Height.ordinal());
		
		getCalculationNode(id).addNormalized(new Item(calculator.spaceDiagonalFromSides(sideA, sideB, height)));

		// Each edge goes through scaleTerm with Fraction 2, the three are joined with
		// multiplyTerms, and the whole is scaleTerm'd by 1/2. The field is assigned directly, with
		// no change event.
		spaceDiagonal = Expression2.multiplyTerms(
				Expression2.scaleTerm(sideA, new Fraction(2)),
				Expression2.multiplyTerms(
						Expression2.scaleTerm(sideB, new Fraction(2)),
						Expression2.scaleTerm(height, new Fraction(2))
						)
				);
		spaceDiagonal = Expression2.scaleTerm(spaceDiagonal, new Fraction(1, 2));
		
		getCalculationNode(id).addNormalized(new Item(calculator.formulaFor(id, spaceDiagonal)));

		
		endUpdate(id);
	}	

	/**
	 * The default chain creates fresh variables, then the default labels, and ends in the
	 * three-argument constructor.
	 */
	public Cuboid() {
		this(CuboidFormulas.createVariables());
	}
	
	public Cuboid(SolutionSteps steps) {
		this(steps, CuboidFormulas.labels());
	}
	
	public Cuboid(SolutionSteps steps, LinkedHashMap<Integer, String> labels) {
		// cells and labels must be set before the calculator is built, since CuboidFormulas
		// receives both.
		this.cells = steps;
		
		this.labels = labels;

		calculator = new CuboidFormulas(this.cells, this.labels);
	}
	
	public Expression getBaseArea() {
		return baseArea;
	}

	public Expression getBaseDiagonal() {
		return baseDiagonal;
	}

	public Expression getFaceAArea() {
		return faceAArea;
	}

	public Expression getFaceADiagonal() {
		return faceADiagonal;
	}

	public Expression getFaceBArea() {
		return faceBArea;
	}

	public Expression getFaceBDiagonal() {
		return faceBDiagonal;
	}

	public Expression getHeight() {
		return height;
	}

	public Expression getSideA() {
		return sideA;
	}

	public Expression getSideB() {
		return sideB;
	}

	public Expression getSpaceDiagonal() {
		return spaceDiagonal;
	}

	public Expression getSpaceDiagonalAndBaseAngle() {
		return spaceDiagonalAndBaseAngle;
	}

	public Expression getSpaceDiagonalAndHeightAngle() {
		return spaceDiagonalAndHeightAngle;
	}

	public Expression getVolume() {
		return volume;
	}

	/**
	 * Static, so the name is available without an instance; getTitle returns the same text.
	 */
	public static String shapeName() {
		return Translator.translate("Prostopadłościan");
	}
	
	@Override
	public void setSecondInput(Expression area) {
		// Captures the old area before super replaces it, so notifyChange receives both new and
		// old under the Area id.
		Expression oldArea = this.secondInput;
		
		super.setSecondInput(area);
		
		notifyChange(CuboidVariable.Area.ordinal(), this.secondInput, oldArea);
	}

	public void solveSideFromSpaceDiagonal(CuboidVariable part) {
		CuboidVariable side1 = null, side2 = null;
		
		// part must be SideA, SideB or Height. Any other value leaves side1 null, and
		// side1.ordinal() below throws.
		if (part == CuboidVariable.SideA) {
			side1 = CuboidVariable.SideB;
			side2 = CuboidVariable.Height;
		} else if (part == CuboidVariable.SideB) {
			side1 = CuboidVariable.SideA;
			side2 = CuboidVariable.Height;
		} else if (part == CuboidVariable.Height) {
			side1 = CuboidVariable.SideA;
			side2 = CuboidVariable.SideB;
		}
		
		Expression s1 = getCellValue(side1.ordinal());
		Expression s2 = getCellValue(side2.ordinal());
		
		// Requires the diagonal and both other edges; otherwise nothing is recorded.
		if (spaceDiagonal == null || s1 == null || s2 == null) {
			return;
		}
		
		int id = part.ordinal();
		prepareCalculation(id);
		getCalculationNode(id).addNormalized(new Item(calculator.sideFromSpaceDiagonal(id)));
		
		addFormulaInputs(id, CuboidVariable.SpaceDiagonal.ordinal(), side1.ordinal(), side2.ordinal());
		getCalculationNode(id).addNormalized(new Item(calculator.sideFromSpaceDiagonalFormula(id, spaceDiagonal, s1, s2)));

		// Built like solveSpaceDiagonal, but each known edge is multiplied by -1. The diagonal and
		// both edges are scaleTerm'd by 2, joined with multiplyTerms, and the total is scaleTerm'd
		// by 1/2.
		Expression r = Expression2.scaleTerm(spaceDiagonal, new Fraction(2));
		r = Expression2.multiplyTerms(r,
				Expression2.multiplyTerms(Expression2.product(Expression2.scaleTerm(s1, new Fraction(2)),
				new RationalExpr(-1)),
					Expression2.product(Expression2.scaleTerm(s2, new Fraction(2)), new RationalExpr(-1))));
		r = Expression2.scaleTerm(r, new Fraction(1, 2));

		// Stored through setCellValue, so the derived edge raises no change event.
		setCellValue(id, r);
		getCalculationNode(id).addNormalized(new Item(calculator.formulaFor(id, r)));

		endUpdate(id);
	}

	public void setSideA(Expression sideA) {
		// Each public setter keeps the previous value so notifyChange gets the new and old values
		// for the quantity's id. Unlike setCellValue, these are meant for entered values.
		Expression oldExpression = this.sideA;
		
		this.sideA = sideA;

		notifyChange(CuboidVariable.SideA.ordinal(), this.sideA, oldExpression);
	}

	public void setSideB(Expression sideB) {
		Expression oldExpression = this.sideB;
		
		this.sideB = sideB;

		notifyChange(CuboidVariable.SideB.ordinal(), this.sideB, oldExpression);
	}

	public void setHeight(Expression height) {
		Expression oldExpression = this.height;
		
		this.height = height;

		notifyChange(CuboidVariable.Height.ordinal(), this.height, oldExpression);
	}

	public void setBaseArea(Expression baseArea) {
		Expression oldExpression = this.baseArea;

		this.baseArea = baseArea;
		
		notifyChange(CuboidVariable.BaseArea.ordinal(), this.baseArea, oldExpression);
	}

	public void setBaseDiagonal(Expression baseDiagonal) {
		Expression oldExpression = this.baseDiagonal;
		
		this.baseDiagonal = baseDiagonal;
		
		notifyChange(CuboidVariable.BaseDiagonal.ordinal(), this.baseDiagonal, oldExpression);
	}

	public void setFaceAArea(Expression faceAArea) {
		Expression oldExpression = this.faceAArea;
		
		this.faceAArea = faceAArea;
		
		notifyChange(CuboidVariable.FaceAArea.ordinal(), this.faceAArea, oldExpression);
	}

	public void setFaceADiagonal(Expression faceADiagonal) {
		Expression oldExpression = this.faceADiagonal;
		
		this.faceADiagonal = faceADiagonal;
		
		notifyChange(CuboidVariable.FaceADiagonal.ordinal(), this.faceADiagonal, oldExpression);
	}

	public void setFaceBArea(Expression faceBArea) {
		Expression oldExpression = this.faceBArea;
		
		this.faceBArea = faceBArea;

		notifyChange(CuboidVariable.FaceBArea.ordinal(), this.faceBArea, oldExpression);
	}

	public void setFaceBDiagonal(Expression faceBDiagonal) {
		Expression oldExpression = this.faceBDiagonal;
		
		this.faceBDiagonal = faceBDiagonal;
		
		notifyChange(CuboidVariable.FaceBDiagonal.ordinal(), this.faceBDiagonal, oldExpression);
	}

	public void setVolume(Expression v) {
		Expression oldExpression = this.volume;
		
		this.volume = v;
		
		notifyChange(CuboidVariable.Volume.ordinal(), this.volume, oldExpression);
	}

	public void setSpaceDiagonal(Expression spaceDiagonal) {
		Expression oldExpression = this.spaceDiagonal;
		
		this.spaceDiagonal = spaceDiagonal;

		notifyChange(CuboidVariable.SpaceDiagonal.ordinal(), this.spaceDiagonal, oldExpression);
	}

	/**
	 * setApproximate is called on the very object passed in, because the field holds that reference.
	 */
	public void setSpaceDiagonalAndBaseAngle(Expression spaceDiagonalAndBaseAngle) {
		Expression oldExpression = this.spaceDiagonalAndBaseAngle;
		
		this.spaceDiagonalAndBaseAngle = spaceDiagonalAndBaseAngle;
		// A null angle is stored as is; only a non-null one gets setApproximate.
		if (this.spaceDiagonalAndBaseAngle != null) {
			this.spaceDiagonalAndBaseAngle.setApproximate(true);
		}
		
		notifyChange(CuboidVariable.SpaceDiagonalAndBaseAngle.ordinal(), this.spaceDiagonalAndBaseAngle, oldExpression);
		
	}

	public void setSpaceDiagonalAndHeightAngle(Expression spaceDiagonalAndHeightAngle) {
		Expression oldExpression = this.spaceDiagonalAndHeightAngle;
		
		this.spaceDiagonalAndHeightAngle = spaceDiagonalAndHeightAngle;
		// Same as the other angle: setApproximate is applied to the object passed in, and only
		// when it is non-null.
		if (this.spaceDiagonalAndHeightAngle != null) {
			this.spaceDiagonalAndHeightAngle.setApproximate(true);
		}
		
		notifyChange(CuboidVariable.SpaceDiagonalAndHeightAngle.ordinal(), this.spaceDiagonalAndHeightAngle, oldExpression);
	}
	
	@Override
	public Expression getCellValue(int key) {
		// Area reads the inherited secondInput. This switch and setCellValue must list the same
		// quantities, or reads and writes would go to different fields.
		CuboidVariable part = CuboidVariable.values()[key];

		switch (part) {
		case Area:
			return getSecondInput();
		case Volume:
			return getVolume();
		case SpaceDiagonal:
			return getSpaceDiagonal();
		case SideA:
			return getSideA();
		case SideB:
			return getSideB();
		case Height:
			return getHeight();
		case FaceADiagonal:
			return getFaceADiagonal();
		case FaceAArea:
			return getFaceAArea();
		case FaceBDiagonal:
			return getFaceBDiagonal();
		case FaceBArea:
			return getFaceBArea();
		case BaseDiagonal:
			return getBaseDiagonal();
		case BaseArea:
			return getBaseArea();
		case SpaceDiagonalAndBaseAngle:
			return getSpaceDiagonalAndBaseAngle();
		case SpaceDiagonalAndHeightAngle:
			return getSpaceDiagonalAndHeightAngle();
		default:
			return null;
		}
	}
	
	/**
	 * Writes the field directly and fires no notifyChange, unlike the setX methods. The solve
	 * methods store their results through it, so a derivation raises no change event here. Angles
	 * stored this way do not get setApproximate.
	 */
	@Override
	public void setCellValue(int key, Expression value) {
		CuboidVariable part = CuboidVariable.values()[key];

		switch (part) {
		case Area:
			secondInput = value;
			break;
		case Volume:
			volume = value;
			break;
		case SpaceDiagonal:
			spaceDiagonal = value;
			break;
		case SideA:
			sideA = value;
			break;
		case SideB:
			sideB = value;
			break;
		case Height:
			height = value;
			break;
		case FaceADiagonal:
			faceADiagonal = value;
			break;
		case FaceAArea:
			faceAArea = value;
			break;
		case FaceBDiagonal:
			faceBDiagonal = value;
			break;
		case FaceBArea:
			faceBArea = value;
			break;
		case BaseDiagonal:
			baseDiagonal = value;
			break;
		case BaseArea:
			baseArea = value;
			break;
		case SpaceDiagonalAndBaseAngle:
			spaceDiagonalAndBaseAngle = value;
			break;
		case SpaceDiagonalAndHeightAngle:
			spaceDiagonalAndHeightAngle = value;
			break;
		}
	}
	
	@Override
	protected void onChanged() {
		// Everything is recalculated before deriving, so canDerive starts from fresh values.
		recalculateAll();
		
		// Works on clones so the local list can grow during the loop without changing activeIds or
		// pendingIds. Together, the two lists seed the set of ids treated as known.
		ArrayList<Integer> ids = (ArrayList<Integer>) activeIds.clone();
		ids.addAll((ArrayList<Integer>) pendingIds.clone());
		
		boolean updated = false;
		// Fixed-point loop: each pass tries every quantity once, and the loop ends after a pass in
		// which canDerive never returns true.
		do {
			updated = false;

			// These checks run in a fixed order that sets the priority within a pass. A quantity
			// solved earlier in a pass is not counted as known by later checks until ids is
			// refreshed at the pass end.
			if (canDerive(CuboidVariable.SideA, ids)) {
				markPending(CuboidVariable.SideA.ordinal());
				updated = true;
			}

			if (canDerive(CuboidVariable.SideB, ids)) {
				markPending(CuboidVariable.SideB.ordinal());
				updated = true;
			}

			if (canDerive(CuboidVariable.BaseDiagonal, ids)) {
				markPending(CuboidVariable.BaseDiagonal.ordinal());
				updated = true;
			}

			if (canDerive(CuboidVariable.BaseArea, ids)) {
				markPending(CuboidVariable.BaseArea.ordinal());
				updated = true;
			}

			if (canDerive(CuboidVariable.Height, ids)) {
				markPending(CuboidVariable.Height.ordinal());
				updated = true;
			}
			
			if (canDerive(CuboidVariable.SpaceDiagonal, ids)) {
				markPending(CuboidVariable.SpaceDiagonal.ordinal());
				updated = true;
			}

			if (canDerive(CuboidVariable.SpaceDiagonalAndBaseAngle, ids)) {
				markPending(CuboidVariable.SpaceDiagonalAndBaseAngle.ordinal());
				updated = true;
			}	
	
			if (canDerive(CuboidVariable.SpaceDiagonalAndHeightAngle, ids)) {
				markPending(CuboidVariable.SpaceDiagonalAndHeightAngle.ordinal());
				updated = true;
			}	
	
			if (canDerive(CuboidVariable.Area, ids)) {
				markPending(CuboidVariable.Area.ordinal());
				updated = true;
			}
			
			if (canDerive(CuboidVariable.Volume, ids)) {
				markPending(CuboidVariable.Volume.ordinal());
				updated = true;
			}	
	
			if (canDerive(CuboidVariable.FaceADiagonal, ids)) {
				markPending(CuboidVariable.FaceADiagonal.ordinal());
				updated = true;
			}
			
			if (canDerive(CuboidVariable.FaceBDiagonal, ids)) {
				markPending(CuboidVariable.FaceBDiagonal.ordinal());
				updated = true;
			}	
	
			if (canDerive(CuboidVariable.FaceAArea, ids)) {
				markPending(CuboidVariable.FaceAArea.ordinal());
				updated = true;
			}
			
			if (canDerive(CuboidVariable.FaceBArea, ids)) {
				markPending(CuboidVariable.FaceBArea.ordinal());
				updated = true;
			}	

			// pendingIds is re-read after the pass so any ids added to it during the pass count as
			// known in the next. ids can hold duplicates, which is harmless for contains.
			ids.addAll((ArrayList<Integer>) pendingIds.clone());

		} while (updated);
	}
	
	/**
	 * Returns false at once for a quantity already listed. Otherwise the quantity's rules are
	 * tried top to bottom; the first whose inputs are all listed calls its solver and returns
	 * true. That happens even when the solver then returns early without a value. Membership in
	 * the list is checked, not whether the fields are non-null.
	 */
	private boolean canDerive(CuboidVariable result, ArrayList<Integer> activeParts) {
		if (activeParts.contains(result.ordinal())) {
			return false;
		}

		switch (result) {
		case SpaceDiagonal:
			// Three edges take precedence over every triangle route for the space diagonal.
			if (activeParts.contains(CuboidVariable.SideA.ordinal()) && 
					activeParts.contains(CuboidVariable.SideB.ordinal()) &&
					activeParts.contains(CuboidVariable.Height.ordinal())
					)
			{
				solveSpaceDiagonal();
				return true;
			}
			
			if (activeParts.contains(CuboidVariable.BaseDiagonal.ordinal()) && 
					activeParts.contains(CuboidVariable.Height.ordinal())
					)
			{
				// Argument order matters in solveTriangleSide: the first input is validated with
				// right-hand off and the second with it on.
				solveTriangleSide(result, CuboidVariable.Height, CuboidVariable.BaseDiagonal);
				return true;
			}

			if (activeParts.contains(CuboidVariable.Height.ordinal()) && 
					activeParts.contains(CuboidVariable.SpaceDiagonalAndBaseAngle.ordinal())
					)
			{
				solveTriangleSide(result, CuboidVariable.SpaceDiagonalAndBaseAngle, CuboidVariable.Height);
				return true;
			}
			
			if (activeParts.contains(CuboidVariable.Height.ordinal()) && 
					activeParts.contains(CuboidVariable.SpaceDiagonalAndHeightAngle.ordinal())
					)
			{
				solveTriangleSide(result, CuboidVariable.SpaceDiagonalAndHeightAngle, CuboidVariable.Height);
				return true;
			}
			
			if (activeParts.contains(CuboidVariable.BaseDiagonal.ordinal()) && 
					activeParts.contains(CuboidVariable.SpaceDiagonalAndBaseAngle.ordinal())
					)
			{
				solveTriangleSide(result, CuboidVariable.SpaceDiagonalAndBaseAngle,
					CuboidVariable.BaseDiagonal);
				return true;
			}

			if (activeParts.contains(CuboidVariable.BaseDiagonal.ordinal()) && 
					activeParts.contains(CuboidVariable.SpaceDiagonalAndHeightAngle.ordinal())
					)
			{
				solveTriangleSide(result, CuboidVariable.SpaceDiagonalAndHeightAngle,
					CuboidVariable.BaseDiagonal);
				return true;
			}
			break;
		case SideA:
			//FaceA
			if (activeParts.contains(CuboidVariable.Height.ordinal()) && 
					activeParts.contains(CuboidVariable.FaceAArea.ordinal())
					)
			{
				// Face A routes come first, then the base, then volume, surface area and finally
				// the space diagonal; the first match wins.
				solveFaceASide(result, CuboidVariable.Height, CuboidVariable.FaceAArea);
				return true;
			}
			
			if (activeParts.contains(CuboidVariable.Height.ordinal()) && 
					activeParts.contains(CuboidVariable.FaceADiagonal.ordinal())
					)
			{
				solveFaceASide(result, CuboidVariable.Height, CuboidVariable.FaceADiagonal);
				return true;
			}

			//Base
			if (activeParts.contains(CuboidVariable.SideB.ordinal()) && 
					activeParts.contains(CuboidVariable.BaseArea.ordinal())
					)
			{
				solveBaseSide(result, CuboidVariable.SideB, CuboidVariable.BaseArea);
				return true;
			}
			
			if (activeParts.contains(CuboidVariable.SideB.ordinal()) && 
					activeParts.contains(CuboidVariable.BaseDiagonal.ordinal())
					)
			{
				solveBaseSide(result, CuboidVariable.SideB, CuboidVariable.BaseDiagonal);
				return true;
			}

			//volume
			if (activeParts.contains(CuboidVariable.Volume.ordinal()) && 
					activeParts.contains(CuboidVariable.SideB.ordinal()) && 
					activeParts.contains(CuboidVariable.Height.ordinal())
					)
			{
				solveSideFromVolume(result);
				return true;
			}

			// With face B's area known, SideA = V / FaceBArea. solveHeightFromVolume(SideA)
			// divides by the FaceBArea partner.
			if (activeParts.contains(CuboidVariable.Volume.ordinal()) && 
					activeParts.contains(CuboidVariable.FaceBArea.ordinal()))
			{
				solveHeightFromVolume(result);
				return true;
			}

			//area
			if (activeParts.contains(CuboidVariable.Area.ordinal()) && 
					activeParts.contains(CuboidVariable.SideB.ordinal()) && 
					activeParts.contains(CuboidVariable.Height.ordinal())
					)
			{
				solveSideFromArea(result);
				return true;
			}

			//space diagonal
			if (activeParts.contains(CuboidVariable.SideB.ordinal()) && 
					activeParts.contains(CuboidVariable.SpaceDiagonal.ordinal()) && 
					activeParts.contains(CuboidVariable.Height.ordinal())
					)
			{
				solveSideFromSpaceDiagonal(result);
				return true;
			}
			
			break;
		case SideB:
			//FaceB
			if (activeParts.contains(CuboidVariable.Height.ordinal()) && 
					activeParts.contains(CuboidVariable.FaceBArea.ordinal()))
			{
				solveFaceBSide(result, CuboidVariable.Height, CuboidVariable.FaceBArea);
				return true;
			}
			
			if (activeParts.contains(CuboidVariable.Height.ordinal()) && 
					activeParts.contains(CuboidVariable.FaceBDiagonal.ordinal()))
			{
				solveFaceBSide(result, CuboidVariable.Height, CuboidVariable.FaceBDiagonal);
				return true;
			}

			//Base
			if (activeParts.contains(CuboidVariable.SideA.ordinal()) && 
					activeParts.contains(CuboidVariable.BaseArea.ordinal()))
			{
				solveBaseSide(result, CuboidVariable.SideA, CuboidVariable.BaseArea);
				return true;
			}
			
			if (activeParts.contains(CuboidVariable.SideA.ordinal()) && 
					activeParts.contains(CuboidVariable.BaseDiagonal.ordinal()))
			{
				solveBaseSide(result, CuboidVariable.SideA, CuboidVariable.BaseDiagonal);
				return true;
			}

			//volume
			if (activeParts.contains(CuboidVariable.Volume.ordinal()) && 
					activeParts.contains(CuboidVariable.SideA.ordinal()) && 
					activeParts.contains(CuboidVariable.Height.ordinal())
					)
			{
				solveSideFromVolume(result);
				return true;
			}

			// SideB pairs with face A's area: SideB = V / FaceAArea.
			if (activeParts.contains(CuboidVariable.Volume.ordinal()) && 
					activeParts.contains(CuboidVariable.FaceAArea.ordinal()))
			{
				solveHeightFromVolume(result);
				return true;
			}
			
			//area
			if (activeParts.contains(CuboidVariable.Area.ordinal()) && 
					activeParts.contains(CuboidVariable.SideA.ordinal()) && 
					activeParts.contains(CuboidVariable.Height.ordinal())
					)
			{
				solveSideFromArea(result);
				return true;
			}

			//space diagonal
			if (activeParts.contains(CuboidVariable.SideA.ordinal()) && 
					activeParts.contains(CuboidVariable.SpaceDiagonal.ordinal()) && 
					activeParts.contains(CuboidVariable.Height.ordinal())
					)
			{
				solveSideFromSpaceDiagonal(result);
				return true;
			}
			break;
		case Height:
			//FaceA
			if (activeParts.contains(CuboidVariable.SideA.ordinal()) && 
					activeParts.contains(CuboidVariable.FaceAArea.ordinal())
					)
			{
				solveFaceASide(result, CuboidVariable.SideA, CuboidVariable.FaceAArea);
				return true;
			}
			
			if (activeParts.contains(CuboidVariable.SideA.ordinal()) && 
					activeParts.contains(CuboidVariable.FaceADiagonal.ordinal())
					)
			{
				solveFaceASide(result, CuboidVariable.SideA, CuboidVariable.FaceADiagonal);
				return true;
			}

			//FaceB
			if (activeParts.contains(CuboidVariable.SideB.ordinal()) && 
					activeParts.contains(CuboidVariable.FaceBArea.ordinal()))
			{
				solveFaceBSide(result, CuboidVariable.SideB, CuboidVariable.FaceBArea);
				return true;
			}
			
			if (activeParts.contains(CuboidVariable.SideB.ordinal()) && 
					activeParts.contains(CuboidVariable.FaceBDiagonal.ordinal()))
			{
				solveFaceBSide(result, CuboidVariable.SideB, CuboidVariable.FaceBDiagonal);
				return true;
			}

			//volume
			if (activeParts.contains(CuboidVariable.Volume.ordinal()) && 
					activeParts.contains(CuboidVariable.SideA.ordinal()) && 
					activeParts.contains(CuboidVariable.SideB.ordinal())
					)
			{
				solveSideFromVolume(result);
				return true;
			}

			// Height pairs with the base area: Height = V / BaseArea.
			if (activeParts.contains(CuboidVariable.Volume.ordinal()) && 
					activeParts.contains(CuboidVariable.BaseArea.ordinal())
					)
			{
				solveHeightFromVolume(result);
				return true;
			}

			//area
			if (activeParts.contains(CuboidVariable.Area.ordinal()) && 
					activeParts.contains(CuboidVariable.SideA.ordinal()) && 
					activeParts.contains(CuboidVariable.SideB.ordinal())
					)
			{
				solveSideFromArea(result);
				return true;
			}

			//space diagonal
			if (activeParts.contains(CuboidVariable.SideA.ordinal()) && 
					activeParts.contains(CuboidVariable.SpaceDiagonal.ordinal()) && 
					activeParts.contains(CuboidVariable.SideB.ordinal())
					)
			{
				solveSideFromSpaceDiagonal(result);
				return true;
			}
			
			//diagonal triangle
			if (activeParts.contains(CuboidVariable.BaseDiagonal.ordinal()) && 
					activeParts.contains(CuboidVariable.SpaceDiagonal.ordinal()))
			{
				solveTriangleSide(result, CuboidVariable.SpaceDiagonal, CuboidVariable.BaseDiagonal);
				return true;
			}

			if (activeParts.contains(CuboidVariable.SpaceDiagonal.ordinal()) && 
					activeParts.contains(CuboidVariable.SpaceDiagonalAndBaseAngle.ordinal()))
			{
				solveTriangleSide(result, CuboidVariable.SpaceDiagonalAndBaseAngle,
					CuboidVariable.SpaceDiagonal);
				return true;
			}

			if (activeParts.contains(CuboidVariable.SpaceDiagonal.ordinal()) && 
					activeParts.contains(CuboidVariable.SpaceDiagonalAndHeightAngle.ordinal()))
			{
				solveTriangleSide(result, CuboidVariable.SpaceDiagonalAndHeightAngle,
					CuboidVariable.SpaceDiagonal);
				return true;
			}

			if (activeParts.contains(CuboidVariable.BaseDiagonal.ordinal()) && 
					activeParts.contains(CuboidVariable.SpaceDiagonalAndBaseAngle.ordinal()))
			{
				solveTriangleSide(result, CuboidVariable.SpaceDiagonalAndBaseAngle,
					CuboidVariable.BaseDiagonal);
				return true;
			}

			if (activeParts.contains(CuboidVariable.BaseDiagonal.ordinal()) && 
					activeParts.contains(CuboidVariable.SpaceDiagonalAndHeightAngle.ordinal()))
			{
				solveTriangleSide(result, CuboidVariable.SpaceDiagonalAndHeightAngle,
					CuboidVariable.BaseDiagonal);
				return true;
			}

			break;
		case Volume:
			if (activeParts.contains(CuboidVariable.SideA.ordinal()) && 
					activeParts.contains(CuboidVariable.SideB.ordinal()) && 
					activeParts.contains(CuboidVariable.Height.ordinal())
					)
			{
				// The argument picks the formula. SideA means the product of all three edges; an
				// area means that area times the edge not in it.
				solveVolume(CuboidVariable.SideA);
				return true;
			}
			
			if (activeParts.contains(CuboidVariable.BaseArea.ordinal()) && 
					activeParts.contains(CuboidVariable.Height.ordinal()))
			{
				solveVolume(CuboidVariable.BaseArea);
				return true;
			}
			
			if (activeParts.contains(CuboidVariable.FaceAArea.ordinal()) && 
					activeParts.contains(CuboidVariable.SideB.ordinal()))
			{
				solveVolume(CuboidVariable.FaceAArea);
				return true;
			}
			
			if (activeParts.contains(CuboidVariable.FaceBArea.ordinal()) && 
					activeParts.contains(CuboidVariable.SideA.ordinal()))
			{
				solveVolume(CuboidVariable.FaceBArea);
				return true;
			}
			
			break;
		case Area:
			if (activeParts.contains(CuboidVariable.SideA.ordinal()) && 
					activeParts.contains(CuboidVariable.SideB.ordinal()) && 
					activeParts.contains(CuboidVariable.Height.ordinal())
					)
			{
				solveAreaFromSides();
				return true;
			}
			
			if (activeParts.contains(CuboidVariable.FaceAArea.ordinal()) && 
					activeParts.contains(CuboidVariable.BaseArea.ordinal()) && 
					activeParts.contains(CuboidVariable.FaceBArea.ordinal())
					)
			{
				solveAreaFromFaces();
				return true;
			}
			
			break;
		case FaceADiagonal:
			if (activeParts.contains(CuboidVariable.SideA.ordinal()) &&
					activeParts.contains(CuboidVariable.Height.ordinal())
					) {
				solveFaceASide(result, CuboidVariable.SideA, CuboidVariable.Height);
				return true;
			}

			if (activeParts.contains(CuboidVariable.SideA.ordinal()) &&
					activeParts.contains(CuboidVariable.FaceAArea.ordinal())
					) {
				solveFaceASide(result, CuboidVariable.SideA, CuboidVariable.FaceAArea);
				return true;
			}

			if (activeParts.contains(CuboidVariable.FaceAArea.ordinal()) &&
					activeParts.contains(CuboidVariable.Height.ordinal())
					) {
				solveFaceASide(result, CuboidVariable.FaceAArea, CuboidVariable.Height);
				return true;
			}

			break;
		case FaceAArea:
			// Volume over the remaining edge comes first: FaceAArea = V / SideB.
			if (activeParts.contains(CuboidVariable.Volume.ordinal()) &&
					activeParts.contains(CuboidVariable.SideB.ordinal())) {
				solveHeightFromVolume(result);
				return true;
			}

			if (activeParts.contains(CuboidVariable.SideA.ordinal()) &&
					activeParts.contains(CuboidVariable.Height.ordinal())) {
				solveFaceASide(result, CuboidVariable.SideA, CuboidVariable.Height);
				return true;
			}

			if (activeParts.contains(CuboidVariable.SideA.ordinal()) &&
					activeParts.contains(CuboidVariable.FaceADiagonal.ordinal())) {
				solveFaceASide(result, CuboidVariable.SideA, CuboidVariable.FaceADiagonal);
				return true;
			}

			if (activeParts.contains(CuboidVariable.FaceADiagonal.ordinal()) &&
					activeParts.contains(CuboidVariable.Height.ordinal())) {
				solveFaceASide(result, CuboidVariable.FaceADiagonal, CuboidVariable.Height);
				return true;
			}

			// The last resort takes the surface area together with the other two face areas.
			if (activeParts.contains(CuboidVariable.Area.ordinal()) &&
					activeParts.contains(CuboidVariable.BaseArea.ordinal()) &&
					activeParts.contains(CuboidVariable.FaceBArea.ordinal())) {
				solveFaceAreaFromOthers(result);
				return true;
			}

			break;
		case FaceBDiagonal:
			if (activeParts.contains(CuboidVariable.SideB.ordinal()) &&
					activeParts.contains(CuboidVariable.Height.ordinal())
					) {
				solveFaceBSide(result, CuboidVariable.SideB, CuboidVariable.Height);
				return true;
			}

			if (activeParts.contains(CuboidVariable.SideB.ordinal()) &&
					activeParts.contains(CuboidVariable.FaceBArea.ordinal())
					) {
				solveFaceBSide(result, CuboidVariable.SideB, CuboidVariable.FaceBArea);
				return true;
			}

			if (activeParts.contains(CuboidVariable.FaceBArea.ordinal()) &&
					activeParts.contains(CuboidVariable.Height.ordinal())
					) {
				solveFaceBSide(result, CuboidVariable.FaceBArea, CuboidVariable.Height);
				return true;
			}

			break;
		case FaceBArea:
			// FaceBArea = V / SideA, tried before the rectangle routes.
			if (activeParts.contains(CuboidVariable.Volume.ordinal()) &&
					activeParts.contains(CuboidVariable.SideA.ordinal())) {
				solveHeightFromVolume(result);
				return true;
			}

			if (activeParts.contains(CuboidVariable.SideB.ordinal()) &&
					activeParts.contains(CuboidVariable.Height.ordinal())) {
				solveFaceBSide(result, CuboidVariable.SideB, CuboidVariable.Height);
				return true;
			}

			if (activeParts.contains(CuboidVariable.SideB.ordinal()) &&
					activeParts.contains(CuboidVariable.FaceBDiagonal.ordinal())) {
				solveFaceBSide(result, CuboidVariable.SideB, CuboidVariable.FaceBDiagonal);
				return true;
			}

			if (activeParts.contains(CuboidVariable.FaceBDiagonal.ordinal()) &&
					activeParts.contains(CuboidVariable.Height.ordinal())) {
				solveFaceBSide(result, CuboidVariable.FaceBDiagonal, CuboidVariable.Height);
				return true;
			}

			if (activeParts.contains(CuboidVariable.Area.ordinal()) &&
					activeParts.contains(CuboidVariable.FaceAArea.ordinal()) &&
					activeParts.contains(CuboidVariable.BaseArea.ordinal())) {
				solveFaceAreaFromOthers(result);
				return true;
			}

			break;
		case BaseDiagonal:
			// Base rectangle routes are tried before the triangle routes for the base diagonal.
			if (activeParts.contains(CuboidVariable.SideB.ordinal()) &&
					activeParts.contains(CuboidVariable.SideA.ordinal())) {
				solveBaseSide(result, CuboidVariable.SideB, CuboidVariable.SideA);
				return true;
			}

			if (activeParts.contains(CuboidVariable.SideB.ordinal()) &&
					activeParts.contains(CuboidVariable.BaseArea.ordinal())) {
				solveBaseSide(result, CuboidVariable.SideB, CuboidVariable.BaseArea);
				return true;
			}

			if (activeParts.contains(CuboidVariable.BaseArea.ordinal()) &&
					activeParts.contains(CuboidVariable.SideA.ordinal())) {
				solveBaseSide(result, CuboidVariable.BaseArea, CuboidVariable.SideA);
				return true;
			}

			if (activeParts.contains(CuboidVariable.Height.ordinal()) &&
					activeParts.contains(CuboidVariable.SpaceDiagonal.ordinal())) {
				solveTriangleSide(result, CuboidVariable.SpaceDiagonal, CuboidVariable.Height);
				return true;
			}

			if (activeParts.contains(CuboidVariable.Height.ordinal()) &&
					activeParts.contains(CuboidVariable.SpaceDiagonalAndBaseAngle.ordinal())) {
				solveTriangleSide(result, CuboidVariable.SpaceDiagonalAndBaseAngle,
					CuboidVariable.Height);
				return true;
			}

			if (activeParts.contains(CuboidVariable.Height.ordinal()) &&
					activeParts.contains(CuboidVariable.SpaceDiagonalAndHeightAngle.ordinal())) {
				solveTriangleSide(result, CuboidVariable.SpaceDiagonalAndHeightAngle,
					CuboidVariable.Height);
				return true;
			}

			if (activeParts.contains(CuboidVariable.SpaceDiagonal.ordinal()) &&
					activeParts.contains(CuboidVariable.SpaceDiagonalAndBaseAngle.ordinal())) {
				solveTriangleSide(result, CuboidVariable.SpaceDiagonalAndBaseAngle,
					CuboidVariable.SpaceDiagonal);
				return true;
			}

			if (activeParts.contains(CuboidVariable.SpaceDiagonal.ordinal()) &&
					activeParts.contains(CuboidVariable.SpaceDiagonalAndHeightAngle.ordinal())) {
				solveTriangleSide(result, CuboidVariable.SpaceDiagonalAndHeightAngle,
					CuboidVariable.SpaceDiagonal);
				return true;
			}

			break;
		case BaseArea:
			// BaseArea = V / Height has priority over the rectangle routes.
			if (activeParts.contains(CuboidVariable.Volume.ordinal()) &&
					activeParts.contains(CuboidVariable.Height.ordinal())) {
				solveHeightFromVolume(result);
				return true;
			}

			if (activeParts.contains(CuboidVariable.SideB.ordinal()) &&
					activeParts.contains(CuboidVariable.SideA.ordinal())) {
				solveBaseSide(result, CuboidVariable.SideB, CuboidVariable.SideA);
				return true;
			}

			if (activeParts.contains(CuboidVariable.SideB.ordinal()) &&
					activeParts.contains(CuboidVariable.BaseDiagonal.ordinal())) {
				solveBaseSide(result, CuboidVariable.SideB, CuboidVariable.BaseDiagonal);
				return true;
			}

			if (activeParts.contains(CuboidVariable.BaseDiagonal.ordinal()) &&
					activeParts.contains(CuboidVariable.SideA.ordinal())) {
				solveBaseSide(result, CuboidVariable.BaseDiagonal, CuboidVariable.SideA);
				return true;
			}

			if (activeParts.contains(CuboidVariable.Area.ordinal()) &&
					activeParts.contains(CuboidVariable.FaceAArea.ordinal()) &&
					activeParts.contains(CuboidVariable.FaceBArea.ordinal())) {
				solveFaceAreaFromOthers(result);
				return true;
			}

			break;
		case SpaceDiagonalAndHeightAngle:
			// The other angle alone is enough here; the triangle solves from that single input.
			if (activeParts.contains(CuboidVariable.SpaceDiagonalAndBaseAngle.ordinal())) {
				solveTriangleAngle(result, CuboidVariable.SpaceDiagonalAndBaseAngle);
				return true;
			}

			if (activeParts.contains(CuboidVariable.Height.ordinal()) &&
					activeParts.contains(CuboidVariable.SpaceDiagonal.ordinal())) {
				solveTriangleSide(result, CuboidVariable.SpaceDiagonal, CuboidVariable.Height);
				return true;
			}

			if (activeParts.contains(CuboidVariable.BaseDiagonal.ordinal()) &&
					activeParts.contains(CuboidVariable.Height.ordinal())) {
				solveTriangleSide(result, CuboidVariable.Height, CuboidVariable.BaseDiagonal);
				return true;
			}

			if (activeParts.contains(CuboidVariable.BaseDiagonal.ordinal()) &&
					activeParts.contains(CuboidVariable.SpaceDiagonal.ordinal())) {
				solveTriangleSide(result, CuboidVariable.SpaceDiagonal, CuboidVariable.BaseDiagonal);
				return true;
			}

			break;
		case SpaceDiagonalAndBaseAngle:
			// Mirror: the height angle alone yields the base angle through solveTriangleAngle.
			if (activeParts.contains(CuboidVariable.SpaceDiagonalAndHeightAngle.ordinal())) {
				solveTriangleAngle(result, CuboidVariable.SpaceDiagonalAndHeightAngle);
				return true;
			}

			if (activeParts.contains(CuboidVariable.Height.ordinal()) &&
					activeParts.contains(CuboidVariable.SpaceDiagonal.ordinal())) {
				solveTriangleSide(result, CuboidVariable.SpaceDiagonal, CuboidVariable.Height);
				return true;
			}

			if (activeParts.contains(CuboidVariable.BaseDiagonal.ordinal()) &&
					activeParts.contains(CuboidVariable.Height.ordinal())) {
				solveTriangleSide(result, CuboidVariable.Height, CuboidVariable.BaseDiagonal);
				return true;
			}

			if (activeParts.contains(CuboidVariable.BaseDiagonal.ordinal()) &&
					activeParts.contains(CuboidVariable.SpaceDiagonal.ordinal())) {
				solveTriangleSide(result, CuboidVariable.SpaceDiagonal, CuboidVariable.BaseDiagonal);
				return true;
			}

			break;

		}
		
		return false;
	}
	
	@Override
	public ArrayList<ItemGroup> getExtraNodes() {
		// Builds the reference formulas in four named groups: volume, surface area, space
		// diagonal, and the supplementary formulas derived from volume and area.
		ArrayList<ItemGroup> nodes = new ArrayList<>();
		
		//volume
		ItemGroup in = new ItemGroup();
		in.setName(Translator.translate("Objętość"));

		FormattedRow row = calculator.volumeFormula();
		in.addItem(new Item(row, 1));
		
		// The same builder, given different area ids, gives the three area-times-edge forms of the
		// volume.
		row = calculator.volumeFromBaseAreaFormula(CuboidVariable.BaseArea.ordinal());
		in.addItem(new Item(row));

		row = calculator.volumeFromBaseAreaFormula(CuboidVariable.FaceAArea.ordinal());
		in.addItem(new Item(row));

		row = calculator.volumeFromBaseAreaFormula(CuboidVariable.FaceBArea.ordinal());
		in.addItem(new Item(row));
		
		nodes.add(in);
		
		//area
		in = new ItemGroup();
		in.setName(Translator.translate("Pole powierzchni"));

		row = calculator.surfaceAreaFromFacesFormula();
		in.addItem(new Item(row));

		row = calculator.surfaceAreaFromSidesFormula();
		in.addItem(new Item(row, 1));

		// Resetting guarantees the solver exists before getFormulas is called, but it also clears
		// any state a previous solve left in it. applyLabels is given that solver's labels.
		resetBaseSolver();

		row = baseSolver.getFormulas().areaFromSidesDefault();
		applyLabels(row, baseSolver.getLabels());
		in.addItem(new Item(row));

		resetFaceASolver();
		row = faceASolver.getFormulas().areaFromSidesDefault();
		applyLabels(row, faceASolver.getLabels());
		in.addItem(new Item(row));
		
		resetFaceBSolver();
		row = faceBSolver.getFormulas().areaFromSidesDefault();
		applyLabels(row, faceBSolver.getLabels());
		in.addItem(new Item(row));
		
		nodes.add(in);
				
		//space diagonal
		in = new ItemGroup();
		in.setName(Translator.translate("Przekątna bryły"));

		row = calculator.spaceDiagonalFormula();
		in.addItem(new Item(row, 1));

		// One rearranged space-diagonal row for each edge.
		row = calculator.sideFromSpaceDiagonal(CuboidVariable.SideA.ordinal());
		in.addItem(new Item(row));
		
		row = calculator.sideFromSpaceDiagonal(CuboidVariable.SideB.ordinal());
		in.addItem(new Item(row));

		row = calculator.sideFromSpaceDiagonal(CuboidVariable.Height.ordinal());
		in.addItem(new Item(row));
		nodes.add(in);
		
		//extra
		in = new ItemGroup();
		in.setName(Translator.translate("Wzory uzupełniające"));

		// Supplementary rows are fetched by edge id for SideA, SideB and Height, three rows per
		// builder.
		row = calculator.faceAreaFromVolumeById(CuboidVariable.SideA.ordinal());
		in.addItem(new Item(row));

		row = calculator.faceAreaFromVolumeById(CuboidVariable.SideB.ordinal());
		in.addItem(new Item(row));

		row = calculator.faceAreaFromVolumeById(CuboidVariable.Height.ordinal());
		in.addItem(new Item(row, 1));
		
		row = calculator.sideFromSurfaceAreaById(CuboidVariable.SideA.ordinal());
		in.addItem(new Item(row));

		row = calculator.sideFromSurfaceAreaById(CuboidVariable.SideB.ordinal());
		in.addItem(new Item(row));

		row = calculator.sideFromSurfaceAreaById(CuboidVariable.Height.ordinal());
		in.addItem(new Item(row, 1));

		row = calculator.surfaceAreaFromFaceById(CuboidVariable.SideA.ordinal());
		in.addItem(new Item(row));

		row = calculator.surfaceAreaFromFaceById(CuboidVariable.SideB.ordinal());
		in.addItem(new Item(row));

		row = calculator.surfaceAreaFromFaceById(CuboidVariable.Height.ordinal());
		in.addItem(new Item(row));

		nodes.add(in);
				
		return nodes;
	}

	/**
	 * Dzieli objętość przez pole ściany lub krawędź, która wraz z szukaną wielkością ją tworzy
	 */

	public void solveHeightFromVolume(CuboidVariable source) {
		//data for base source: height
		//data for face a source: b side
		//data for face b source: a side
		CuboidVariable result = null;
		
		// source is the quantity being solved, and result names the partner the volume is divided
		// by: Height with BaseArea, SideB with FaceAArea, SideA with FaceBArea, and the reverse.
		// Any other source falls to the else branch and divides by SideA, as for FaceBArea.
		if (source == CuboidVariable.Height) {
			result = CuboidVariable.BaseArea;
		} else if (source == CuboidVariable.SideB) {
			result = CuboidVariable.FaceAArea;
		} else if (source == CuboidVariable.SideA) {
			result = CuboidVariable.FaceBArea;
		} else if (source == CuboidVariable.BaseArea) {
			result = CuboidVariable.Height;
		} else if (source == CuboidVariable.FaceAArea) {
			result = CuboidVariable.SideB;
		} else {
			result = CuboidVariable.SideA;
		}
		
		Expression faceSideValue = getCellValue(result.ordinal());
		
		// A missing partner or volume returns before any calculation is opened.
		if (faceSideValue == null || volume == null) {
			return;
		}

		int id = source.ordinal();
		prepareCalculation(id);
				
		// Edge sources show one pair of calculator rows and area sources the other. The division
		// below is the same for both.
		if (source == CuboidVariable.Height || source == CuboidVariable.SideA ||
		source == CuboidVariable.SideB) {
			getCalculationNode(id).addNormalized(new Item(calculator.surfaceAreaFromFaceById(id)));
			
			addFormulaInputs(id, CuboidVariable.Volume.ordinal(), result.ordinal());
			
			getCalculationNode(id).addNormalized(new Item(calculator.heightFromVolumeById(id, volume, faceSideValue)));
		} else {
			getCalculationNode(id).addNormalized(new Item(calculator.volumeFromBaseAreaById(id)));
			
			addFormulaInputs(id, CuboidVariable.Volume.ordinal(), result.ordinal());
			
			getCalculationNode(id).addNormalized(new Item(calculator.faceAreaFromSurface(id, volume, faceSideValue)));
		}

		// Volume 60 with base area 12 gives height 60/12 = 5. reset is called on the new quotient
		// before it is stored through setCellValue.
		Expression2 v = new Expression2(volume.clone(), Expression2.Operator.Division);
		v.addTerm(faceSideValue.clone());
		
		v.reset();
		
		setCellValue(id, v);
		
		getCalculationNode(id).addNormalized(new Item(calculator.formulaFor(id, v)));

		endUpdate(id);

		
	}

	public void solveVolume(CuboidVariable source) {
		CuboidVariable b = null, c = null;
		
		// source must be SideA, BaseArea, FaceAArea or FaceBArea; any other leaves b null, and
		// b.ordinal() below throws. For an area source, b equals source, so t2 repeats t1 and only
		// t1·t3 is used.
		if (source == CuboidVariable.SideA) {
			b = CuboidVariable.SideB;
			c = CuboidVariable.Height;
		} else if (source == CuboidVariable.BaseArea) {
			b = CuboidVariable.BaseArea;
			c = CuboidVariable.Height;
		} else if (source == CuboidVariable.FaceAArea) {
			b = CuboidVariable.FaceAArea;
			c = CuboidVariable.SideB;
		} else if (source == CuboidVariable.FaceBArea) {
			b = CuboidVariable.FaceBArea;
			c = CuboidVariable.SideA;
		}
		
		Expression t1 = getCellValue(source.ordinal());
		Expression t2 = getCellValue(b.ordinal());
		Expression t3 = getCellValue(c.ordinal());
		
		if (t1 == null || t2 == null || t3 == null) {
			return;
		}
		
		int id = CuboidVariable.Volume.ordinal();
		prepareCalculation(id);

		if (source == CuboidVariable.SideA) {
			getCalculationNode(id).addNormalized(new Item(calculator.volumeFormula()));

			addFormulaInputs(id, source.ordinal(), b.ordinal(), c.ordinal());

			getCalculationNode(id).addNormalized(new Item(calculator.volumeFromSides(t1, t2, t3)));

			// Edges 2, 3 and 4 give 2·3·4 = 24. volume is assigned directly, with no change event.
			volume = Expression2.product(Expression2.product(t1, t2), t3);
		} else {
			getCalculationNode(id).addNormalized(new Item(calculator.volumeFromBaseAreaFormula(source.ordinal())));

			addFormulaInputs(id, source.ordinal(), c.ordinal());

			getCalculationNode(id).addNormalized(new Item(calculator.volumeFromBaseArea(source.ordinal(), t1, t3)));

			// Base area 6 with height 4 gives 24. Face A's area pairs with SideB and face B's with
			// SideA.
			volume = Expression2.product(t1, t3);
		}
		
		getCalculationNode(id).addNormalized(new Item(calculator.formulaFor(id, volume)));

		endUpdate(id);
	}
	
	/**
	 * Delegates a face B relation to faceBSolver. The output and both inputs must be SideB,
	 * Height, FaceBDiagonal or FaceBArea; otherwise toPlaneKeyFaceB returns null and ordinal()
	 * throws.
	 */
	public void solveFaceBSide(CuboidVariable output, CuboidVariable input1, CuboidVariable input2) {
		Expression in1 = getCellValue(input1.ordinal());
		Expression in2 = getCellValue(input2.ordinal());
		
		if (in1 == null || in2 == null) {
			return;
		}
		
		resetFaceBSolver();
		
		if (faceBSolver == null) {
			return;
		}

		int id = output.ordinal();
		ParallelogramQuantity key1 = toPlaneKeyFaceB(input1);
		ParallelogramQuantity key2 = toPlaneKeyFaceB(input2);
		ParallelogramQuantity keyOut = toPlaneKeyFaceB(output);

		// The first input is validated with setRightHand(false) and the second with true; the
		// flag's effect lies in FaceSolver.
		faceBSolver.setRightHand(false);
		faceBSolver.validateCell(key1.ordinal(), in1);
		
		faceBSolver.setRightHand(true);
		faceBSolver.validateCell(key2.ordinal(), in2);

		// If the sub-solver produced nothing, return before prepareCalculation, so no step list is
		// opened for this id.
		if (faceBSolver.getCellValue(keyOut.ordinal()) == null) {
			return;
		}
		
		prepareCalculation(id);
		getCalculationNode(id).addNormalized(faceBSolver.getCalculationItem(keyOut.ordinal(), 0));
		
		addFormulaInputs(id, input1.ordinal(), input2.ordinal());

		// The sub-solver's first calculation item and its calculation node are copied under the
		// cuboid's id, so the shown steps come from the rectangle.
		setCellValue(id, faceBSolver.getCellValue(keyOut.ordinal()));
		
		appendCalculation(id, faceBSolver.getCalculationNode(keyOut.ordinal()), 0);
		endUpdate(id);
			
		
	}

	public void solveSideFromArea(CuboidVariable output) {
		CuboidVariable input1 = null, input2 = null;

		// output must be an edge. Any other value leaves input1 null, and input1.ordinal() below
		// throws.
		if (output == CuboidVariable.SideA) {
			input1 = CuboidVariable.SideB;
			input2 = CuboidVariable.Height;
		} else if (output == CuboidVariable.SideB) {
			input1 = CuboidVariable.SideA;
			input2 = CuboidVariable.Height;
		} else if (output == CuboidVariable.Height) {
			input1 = CuboidVariable.SideA;
			input2 = CuboidVariable.SideB;
		}

		Expression in1 = getCellValue(input1.ordinal());
		Expression in2 = getCellValue(input2.ordinal());
		
		if (secondInput == null || in1 == null || in2 == null) {
			return;
		}

		int id = output.ordinal();
		prepareCalculation(id);
				
		getCalculationNode(id).addNormalized(new Item(calculator.faceAreaFromVolumeById(id)));

		addFormulaInputs(id, CuboidVariable.Area.ordinal(), input1.ordinal(), input2.ordinal());
		
		getCalculationNode(id).addNormalized(new Item(calculator.faceAreaFromSurfaceById(id, secondInput, in1, in2)));

		//solve for side

		Expression2 r = new Expression2(Expression2.multiplyTerms(secondInput,
				Expression2.product(Expression2.product(in1, in2), new RationalExpr(-2))),
				Expression2.Operator.Division);
		// The numerator joins the surface area with -2 times the product of the two known edges
		// using multiplyTerms. The denominator is 2 times those edges joined with multiplyTerms,
		// and reset is called before storing.
		r.addTerm(Expression2.product(Expression2.multiplyTerms(in1, in2), new RationalExpr(2)));

		r.reset();

		setCellValue(id, r);

		getCalculationNode(id).addNormalized(new Item(calculator.formulaFor(id, r)));

		endUpdate(id);
	}

	/**
	 * Same delegation as solveFaceBSide, through faceASolver. Every key must be SideA, Height,
	 * FaceADiagonal or FaceAArea.
	 */
	public void solveFaceASide(CuboidVariable output, CuboidVariable input1, CuboidVariable input2) {
		Expression in1 = getCellValue(input1.ordinal());
		Expression in2 = getCellValue(input2.ordinal());

		if (in1 == null || in2 == null) {
			return;
		}
		
		resetFaceASolver();			

		if (faceASolver == null) {
			return;
		}

		int id = output.ordinal();
		ParallelogramQuantity key1 = toPlaneKeyFaceA(input1);
		ParallelogramQuantity key2 = toPlaneKeyFaceA(input2);
		ParallelogramQuantity keyOut = toPlaneKeyFaceA(output);
		
		faceASolver.setRightHand(false);
		faceASolver.validateCell(key1.ordinal(), in1);
		
		faceASolver.setRightHand(true);
		faceASolver.validateCell(key2.ordinal(), in2);
		
		// No value from the rectangle means nothing is recorded for this id.
		if (faceASolver.getCellValue(keyOut.ordinal()) == null) {
			return;
		}
		
		prepareCalculation(id);
		getCalculationNode(id).addNormalized(faceASolver.getCalculationItem(keyOut.ordinal(), 0));
		
		addFormulaInputs(id, input1.ordinal(), input2.ordinal());

		setCellValue(id, faceASolver.getCellValue(keyOut.ordinal()));
		
		appendCalculation(id, faceASolver.getCalculationNode(keyOut.ordinal()), 0);
		endUpdate(id);

	}
	
	public void solveSideFromVolume(CuboidVariable output) {
		CuboidVariable input1 = null, input2 = null;
		
		// output must be an edge; input1 and input2 are the other two edges, although the locals
		// below are named faceA and faceB.
		if (output == CuboidVariable.SideA) {
			input1 = CuboidVariable.SideB;
			input2 = CuboidVariable.Height;
		} else if (output == CuboidVariable.SideB) {
			input1 = CuboidVariable.SideA;
			input2 = CuboidVariable.Height;
		} else if (output == CuboidVariable.Height) {
			input1 = CuboidVariable.SideA;
			input2 = CuboidVariable.SideB;
		}
		
		Expression faceA = getCellValue(input1.ordinal());
		Expression faceB = getCellValue(input2.ordinal());

		if (faceA == null || faceB == null || volume == null) {
			return;
		}

		int id = output.ordinal();
		prepareCalculation(id);
				
		getCalculationNode(id).addNormalized(new Item(calculator.sideFromSurfaceAreaById(id)));

		addFormulaInputs(id, CuboidVariable.Volume.ordinal(), input1.ordinal(), input2.ordinal());
		getCalculationNode(id).addNormalized(new Item(calculator.sideFromVolume(id, volume, faceA, faceB)));

		// Volume 24 with SideB 3 and Height 4 gives SideA = 24/(3·4) = 2. reset is called on the
		// quotient before storing.
		Expression2 r = new Expression2(volume.clone(), Expression2.Operator.Division);
		r.addTerm(Expression2.product(faceA, faceB));

		r.reset();

		setCellValue(id, r);
		
		getCalculationNode(id).addNormalized(new Item(calculator.formulaFor(id, r)));

		endUpdate(id);

	}

	public void solveFaceAreaFromOthers(CuboidVariable result) {
		CuboidVariable source1 = null, source2 = null;
		
		// result must be one of the three face areas. Any other value leaves source1 null, and
		// source1.ordinal() throws.
		if (result == CuboidVariable.BaseArea) {
			source1 = CuboidVariable.FaceAArea;
			source2 = CuboidVariable.FaceBArea;
		} else if (result == CuboidVariable.FaceAArea) {
			source1 = CuboidVariable.BaseArea;
			source2 = CuboidVariable.FaceBArea;
		} else if (result == CuboidVariable.FaceBArea) {
			source1 = CuboidVariable.BaseArea;
			source2 = CuboidVariable.FaceAArea;
		}
		
		Expression faceA = getCellValue(source1.ordinal());
		Expression faceB = getCellValue(source2.ordinal());

		if (secondInput == null || faceA == null || faceB == null) {
			return;
		}

		int id = result.ordinal();
		prepareCalculation(id);
				
		getCalculationNode(id).addNormalized(new Item(calculator.volumeFromFaceAreaFormula(id)));

		addFormulaInputs(id, CuboidVariable.Area.ordinal(), source1.ordinal(), source2.ordinal());
		
		getCalculationNode(id).addNormalized(new Item(calculator.volumeFromFaceArea(id, secondInput, faceA, faceB)));

		// The surface area is joined with multiplyTerms to -2 times each other face area, and the
		// total is multiplied by 1/2.
		Expression r = Expression2.multiplyTerms(
				Expression2.multiplyTerms(
					secondInput, Expression2.product(faceA, new RationalExpr(-2))),
				Expression2.product(faceB, new RationalExpr(-2)));
		r = Expression2.product(r, new RationalExpr(1, 2));

		setCellValue(id, r);
		
		getCalculationNode(id).addNormalized(new Item(calculator.formulaFor(id, r)));

		endUpdate(id);

	}

	/**
	 * Base relations go through baseSolver. Every key must be SideA, SideB, BaseDiagonal or
	 * BaseArea, or toPlaneKeyA returns null.
	 */
	public void solveBaseSide(CuboidVariable output, CuboidVariable input1, CuboidVariable input2) {
		Expression in1 = getCellValue(input1.ordinal());
		Expression in2 = getCellValue(input2.ordinal());
		
		if (in1 == null || in2 == null) {
			return;
		}

		resetBaseSolver();

		if (baseSolver == null) {
			return;
		}

		int id = output.ordinal();
		
		ParallelogramQuantity key1 = toPlaneKeyA(input1);
		ParallelogramQuantity key2 = toPlaneKeyA(input2);
		ParallelogramQuantity keyOut = toPlaneKeyA(output);

		baseSolver.setRightHand(false);
		baseSolver.validateCell(key1.ordinal(), in1);
		
		baseSolver.setRightHand(true);
		baseSolver.validateCell(key2.ordinal(), in2);

		// An empty output slot after both inputs ends the solve without touching the cuboid's
		// steps.
		if (baseSolver.getCellValue(keyOut.ordinal()) == null) {
			return;
		}
		
		prepareCalculation(id);
		getCalculationNode(id).addNormalized(baseSolver.getCalculationItem(keyOut.ordinal(), 0));
		
		addFormulaInputs(id, input1.ordinal(), input2.ordinal());

		setCellValue(id, baseSolver.getCellValue(keyOut.ordinal()));
		
		appendCalculation(id, baseSolver.getCalculationNode(keyOut.ordinal()), 0);
		
		endUpdate(id);
	}

	/**
	 * Keys must be Height, BaseDiagonal, SpaceDiagonal or one of the two angles; any other gives a
	 * null EquationKey, and ordinal() throws.
	 */
	public void solveTriangleSide(CuboidVariable output, CuboidVariable input1, CuboidVariable input2) {
		Expression in1 = getCellValue(input1.ordinal());
		Expression in2 = getCellValue(input2.ordinal());
		
		if (in1 == null || in2 == null) {
			return;
		}
		
		resetTriangleSolver();
		
		if (triangleSolver == null) {
			return;
		}
		
		int id = output.ordinal();
		EquationKey key1 = toTriangleKey(input1);
		EquationKey key2 = toTriangleKey(input2);
		EquationKey keyOut = toTriangleKey(output);

		// The target is set to the output key before either input is validated.
		triangleSolver.setTarget(keyOut);
		triangleSolver.setRightHand(false);
		triangleSolver.validateCell(key1.ordinal(), in1);
		
		triangleSolver.setRightHand(true);
		triangleSolver.validateCell(key2.ordinal(), in2);
		
		if (triangleSolver.getCellValue(keyOut.ordinal()) == null) {
			return;
		}
		
		prepareCalculation(id);
		getCalculationNode(id).addNormalized(triangleSolver.getCalculationItem(keyOut.ordinal(), 0));
		
		addFormulaInputs(id, input1.ordinal(), input2.ordinal());

		// The triangle's value is stored through setCellValue, so the derived side or angle raises
		// no change event and gets no setApproximate.
		setCellValue(id, triangleSolver.getCellValue(keyOut.ordinal()));
		
		appendCalculation(id, triangleSolver.getCalculationNode(keyOut.ordinal()), 0);
		
		endUpdate(id);
	}

	/**
	 * Solves one angle from the other alone. Unlike solveTriangleSide, no setRightHand call is
	 * made before the single input is validated.
	 */
	public void solveTriangleAngle(CuboidVariable output, CuboidVariable input) {
		Expression in = getCellValue(input.ordinal());
		
		if (in == null) {
			return;
		}

		resetTriangleSolver();

		if (triangleSolver == null) {
			return;
		}

		int id = output.ordinal();
		
		EquationKey keyIn = toTriangleKey(input);
		EquationKey keyOut = toTriangleKey(output);

		triangleSolver.setTarget(keyOut);
		triangleSolver.validateCell(keyIn.ordinal(), in);
		
		// If the triangle yields no angle, the call ends before any calculation is opened for the
		// output id.
		if (triangleSolver.getCellValue(keyOut.ordinal()) == null) {
			return;
		}

		prepareCalculation(id);
		getCalculationNode(id).addNormalized(triangleSolver.getCalculationItem(keyOut.ordinal(), 0));
		
		addFormulaInputs(id, input.ordinal());

		setCellValue(id, triangleSolver.getCellValue(keyOut.ordinal()));
		
		appendCalculation(id, triangleSolver.getCalculationNode(keyOut.ordinal()), 0);
		
		endUpdate(id);
	}


}
