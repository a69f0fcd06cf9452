/*
 * Solves a regular triangular pyramid: from some known lengths, areas, volume and angles it
 * derives the others and records each derivation as a worked step. A proposed value goes through
 * validateCell, which checks it with checkCell against limits implied by the values already known,
 * then stores it through a setter that reports the change. On recalculation, onChanged runs passes
 * of canDerive until a pass derives nothing new. Each rule that fires calls a compute or derive
 * method, which either applies a pyramid formula directly or loads known values into one of five
 * cached plane figures (equilateral base, isosceles face, cross-section triangle and two right
 * triangles) and copies the solved value and its steps back. Results are stored with setCellValue,
 * which does not notify.
 */
package app.triangle;

import app.core.FormattedRow;
import app.core.ExpressionFormatter2;
import app.core.Report;
import app.core.SolutionSteps;
import app.core.TypedText;
import app.core.expr.Expression;
import app.core.expr.Expression2;
import app.core.expr.Fraction;
import app.core.expr.Item;
import app.core.expr.ItemGroup;
import app.core.expr.MathUtils;
import app.core.expr.Range;
import app.core.expr.RationalExpr;
import app.core.expr.TrigFunction;
import app.i18n.Translator;
import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * Model ostrosłupa prawidłowego trójkątnego.
 * @see SolverBase klasa bazowa.
 */
public class TriangularPyramid  extends SolverBase
{
	/**
	 * Each field holds one pyramid quantity as a symbolic expression, or null while it is unknown;
	 * checkCell and the derive methods test for null to decide what is known. Base perimeter and
	 * total area have no field here: they live in the inherited firstInput and secondInput, which
	 * getCellValue, setCellValue and validateCell map to BasePerimeter and Area.
	 */
	private Expression sideLength;
	private Expression height;
	private Expression volume;
	private Expression lateralHeight;
	private Expression lateralEdge;
	private Expression faceArea;
	private Expression baseHeight;
	/**
	 * One third and two thirds of the base height, which buildEquilateralTriangle binds to the
	 * base's Inradius and Circumradius; for a base edge of 6 the base height is 3√3 ≈ 5.196, so
	 * these are √3 ≈ 1.732 and 2√3 ≈ 3.464.
	 */
	private Expression baseHeightOneThird;
	private Expression baseHeightTwoThirds;
	private Expression baseArea;
	private Expression angleLateralEdges;
	private Expression angleBaseAndLateralEdges;
	private Expression areaCrossSection;
	private Expression angleLateralEdgeAndBase;
	private Expression angleLateralHeightAndBase;	

	/**
	 * Plane figures used as sub-solvers: the cross-section triangle, the right triangle of height,
	 * a third of the base height and lateral height, the right triangle of height, two thirds of
	 * the base height and lateral edge, the isosceles lateral face, and the equilateral base.
	 * onChanged nulls all five before each recalculation; the build methods create one on first
	 * use and clear it on later calls.
	 */
	private Figure triangleCache, rightTriangleHeightCache, rightTriangleEdgeCache, isoscelesCache, equilateralCache;
	/**
	 * Source of the formula rows for steps and reference lists; it is built on the same cells and
	 * labels objects as this solver, so both work on the same variables.
	 */
	private RegularPyramidFormulas formulas;
	
	/**
	 * Konstruktor tworzący obiekt z domyślnymi danymi.
	 */
	public TriangularPyramid()
	{
		// Starts from the default variable set and, through the next constructor, the default step
		// headers.
		this(RegularPyramidFormulas.createVariables());
	}
	
	/**
	 * Konstruktor tworzący obiekt z podanymi zmiennymi i domyślnymi nagłówkami kroków.
	 * @param variables Zmienne.
	 */
	public TriangularPyramid(SolutionSteps variables)
	{
		this(variables, RegularPyramidFormulas.createLabels());
	}

	/**
	 * cells and labels must be assigned before formulas is built, because RegularPyramidFormulas
	 * receives these same objects.
	 */
	public TriangularPyramid(SolutionSteps variables, LinkedHashMap<Integer, String> stepHeaders)
	{
		this.cells = variables;
		this.labels = stepHeaders;
		formulas = new RegularPyramidFormulas(this.cells, this.labels);
	}
	
	/**
	 * Static so the title is available without an instance; getTitle delegates here.
	 */
	public static String localizedTitle()
	{
		return Translator.translate("Ostrosłup prawidłowy trójkątny");
	}

	/**
	 * Reports the shape kind of this solver; the method name comes from SolverBase.
	 */
	@Override
	public ShapeType getExpression()
	{
		return ShapeType.TriangularPyramid;
	}

	/**
	 * Each getter returns the field itself, null when the quantity is unknown; total area and base
	 * perimeter are read through the inherited getSecondInput and getFirstInput instead.
	 */
	public Expression getAngleBaseAndLateralEdges()
	{
		return angleBaseAndLateralEdges;
	}

	public Expression getAngleLateralEdgeAndBase()
	{
		return angleLateralEdgeAndBase;
	}

	public Expression getAngleLateralEdges()
	{
		return angleLateralEdges;
	}

	public Expression getAngleLateralHeightAndBase()
	{
		return angleLateralHeightAndBase;
	}

	public Expression getAreaCrossSection()
	{
		return areaCrossSection;
	}

	public Expression getBaseArea()
	{
		return baseArea;
	}

	public Expression getBaseHeight()
	{
		return baseHeight;
	}

	public Expression getBaseHeightOneThird()
	{
		return baseHeightOneThird;
	}

	public Expression getBaseHeightTwoThirds()
	{
		return baseHeightTwoThirds;
	}

	public Expression getFaceArea()
	{
		return faceArea;
	}

	public Expression getHeight()
	{
		return height;
	}

	public Expression getLateralEdge()
	{
		return lateralEdge;
	}

	public Expression getLateralHeight()
	{
		return lateralHeight;
	}

	public Expression getSideLength()
	{
		return sideLength;
	}

	public Expression getVolume()
	{
		return volume;
	}

	/**
	 * @param basePerimeter Obwód podstawy.
	 */
	@Override
	public void setFirstInput(Expression basePerimeter)
	{
		// The old value has to be read before super.setFirstInput replaces it, so notifyChange
		// receives both the new and the previous perimeter under the BasePerimeter index.
		Expression old = this.firstInput; 
		super.setFirstInput(basePerimeter);
		notifyChange(PyramidVariable.BasePerimeter.ordinal(), this.firstInput, old);
	}

	/**
	 * @param area Pole powierzchni całkowitej ostrosłupa.
	 */
	@Override
	public void setSecondInput(Expression area)
	{
		// Same order as setFirstInput: capture the previous total area first, then notify under
		// the Area index.
		Expression old = this.secondInput; 
		super.setSecondInput(area);
		notifyChange(PyramidVariable.Area.ordinal(), this.secondInput, old);
	}

	/**
	 * Wylicza zmienną z trójkąta prostokątnego o bokach: 2/3 wysokości podstawy, wysokość, krawędź boczna.
	 * @param target Zmienna wyjściowa.
	 * @param ctg Pierwsza zmienna wejściowa.
	 * @param cotg Druga zmienna wejściowa.
	 */
	public void deriveRatio(PyramidVariable target, PyramidVariable ctg, PyramidVariable cotg)
	{
		// Delegates with forceDerive false, so a target already solved in rightTriangleEdgeCache
		// is reused rather than solved again.
		deriveRatio(target, ctg, cotg, false);
	}
	
	/**
	 * Wylicza zmienną z trójkąta prostokątnego o bokach: 2/3 wysokości podstawy, wysokość, krawędź boczna.
	 * @param target Zmienna wyjściowa.
	 * @param ctg Pierwsza zmienna wejściowa.
	 * @param cotg Druga zmienna wejściowa.
	 * @param forceDerive true, aby wymusić operację.
	 */
	public void deriveRatio(PyramidVariable target, PyramidVariable ctg, PyramidVariable cotg, boolean forceDerive)
	{
		// Both inputs are read through get by enum ordinal; the three variables must be among
		// height, two thirds of the base height, lateral edge and lateral-edge angle, since
		// edgeTriangleKey returns null for anything else.
		Expression one = get(ctg.ordinal());
		Expression two = get(cotg.ordinal());
		if (one != null && two != null)
		{
			int id = target.ordinal();
			EquationKey k1 = edgeTriangleKey(ctg);
			EquationKey k2 = edgeTriangleKey(cotg);
			EquationKey k3 = edgeTriangleKey(target);
			// The edge right triangle is built, meaning created or cleared, when forced, when it
			// does not exist yet, or when it does not hold the target.
			if (forceDerive || rightTriangleEdgeCache == null || rightTriangleEdgeCache.get(k3.ordinal()) == null)
				buildRightTriangleEdge();
			if (rightTriangleEdgeCache == null)
				return;
			if (forceDerive || rightTriangleEdgeCache.get(k3.ordinal()) == null)
			{
				// With auto-solving off the first value is only stored; turning it back on before
				// the second value lets the figure solve once both are present. For height 4 and
				// two thirds of the base height 3, the lateral edge comes out as √(16 + 9) = 5.
				rightTriangleEdgeCache.setAutoSolve(false);
				rightTriangleEdgeCache.setValue(k1.ordinal(), one);
				rightTriangleEdgeCache.setAutoSolve(true);
				rightTriangleEdgeCache.setValue(k2.ordinal(), two);
			}
			// If the two inputs did not let the figure solve the target, no step is opened and
			// nothing is stored.
			if (rightTriangleEdgeCache.get(k3.ordinal()) == null)
				return;
			// The step for the target gets the figure's first step row, the two inputs as formula
			// inputs, the solved value, and the figure's own steps for that key added at position
			// 0.
			beginStep(id);
			getCalculationNode(id).addNormalized(rightTriangleEdgeCache.getStep(k3.ordinal(), 0));
			addFormulaInputs(id, new int[] {ctg.ordinal(), cotg.ordinal() });
			setCellValue(id, rightTriangleEdgeCache.get(k3.ordinal()));
			addNodeAt(id, rightTriangleEdgeCache.getSteps(k3.ordinal()), 0);
			endStep(id);
		}
	}

	/**
	 * Usuwa wszystkie podane wcześniej wartości.
	 */
	@Override
	public void clear()
	{
		// Only fields declared in this class are nulled here; firstInput and secondInput, which
		// hold perimeter and total area, are not touched before super.clear() runs.
		sideLength = null;
		height = null;
		volume = null;
		baseArea = null;
		faceArea = null;
		baseHeight = null;
		baseHeightOneThird = null;
		baseHeightTwoThirds = null;
		lateralHeight = null;
		lateralEdge = null;
		angleLateralEdgeAndBase = null;
		angleBaseAndLateralEdges = null;
		angleLateralEdges = null;
		angleLateralHeightAndBase = null;
		areaCrossSection = null;
		super.clear();
	}	

	/**
	 * Sprawdza wartość zmiennej bez ustawiania jej.
	 * @param id Indeks zmiennej (wartość enum PyramidVariable).
	 * @param userValue Proponowana wartość zmiennej.
	 * @return Raport z dopuszczalnym zakresem lub błędem.
	 */
	@Override
	protected Report checkCell(int id, Expression userValue)
	{
		// The Report starts with the cell's hints and gains messages only further down; a null
		// proposal returns it as it is, and validateCell decides by calling hasError on what
		// evaluateCell returns.
		PyramidVariable variable = PyramidVariable.values()[id];
		Report error = new Report(id, cells.getHints(id));
		if (userValue == null)
			return error;
		// vals carries the proposed number together with the current limits; every rule below may
		// only tighten min or max, and checkBounds turns the final range into messages.
		Range vals = new Range(userValue.getValue());
		// Here min is the lowest value allowed and max the highest, so both start unbounded.
		vals.setMin(-Double.MAX_VALUE);
		vals.setMax(Double.MAX_VALUE);
		// NaN or infinite proposals are rejected at once, before any limit is worked out.
		if (Double.isNaN(vals.getValue()) || Double.isInfinite(vals.getValue()))
		{
			error.addMessage(new TypedText(TypedText.Status.Error, Translator.translate("Niepoprawna wartość")));
			return error;
		}
		// Zero or a negative length, area or angle gets a bounded lower limit of 0, which
		// checkBounds then reports.
		if (vals.getValue() <= 0.0)
		{
			vals.setMin(0.0);
			vals.setMinBounded(true);
		}
		// Each case builds its own short-lived figures, so range checks never touch the caches
		// used for derivation.
		Figure io;
		// The base edge as typed, or from the typed base perimeter 3a, height a√3/2 or area a²√3/4.
		Expression edge = sideLength != null ? sideLength : firstInput != null ? Expression2.product(firstInput, new RationalExpr(1, 3))
				: baseHeight != null ? Expression2.product(baseHeight, MathUtils.fractionSqrt(3, 1), new RationalExpr(2, 3))
				: baseArea != null ? Expression2.power(Expression2.product(baseArea, MathUtils.fractionSqrt(3, 1), new RationalExpr(4, 3)), new Fraction(1, 2)) : null;
		// The cross-section triangle's base is the base height, typed or a√3/2 from the edge.
		Expression sectionBase = baseHeight != null || edge == null
				? baseHeight : Expression2.product(edge, MathUtils.fractionSqrt(3, 1), new RationalExpr(1, 2));
		// The cases share one guard pattern: a limit replaces the maximum only when both the
		// proposed value and the current maximum are at least that limit, and a lower limit
		// replaces the minimum in the mirror case. The tightest limit the value breaks is the one
		// reported: with value 10 and caps 8 then 6, max becomes 8 and then 6, while a value
		// inside every limit leaves the range open.
		switch (variable)
		{
		// The face figure bounds SideA of the isosceles face from lateral edge, lateral height,
		// face area and the face angles; the direct caps after it come from the base geometry.
		case SideLength:
			if (lateralEdge != null || faceArea != null || angleBaseAndLateralEdges != null
					|| angleLateralEdges != null || lateralHeight != null)
			{
				io = new Figure(ShapeType.IsoscelesTriangle);
				io.setValue(EquationKey.SideB.ordinal(), lateralEdge);
				io.setValue(EquationKey.SideC.ordinal(), lateralEdge);
				io.setValue(EquationKey.HeightA.ordinal(), lateralHeight);
				io.setValue(EquationKey.Area.ordinal(), faceArea);
				io.setValue(EquationKey.Alpha.ordinal(), angleLateralEdges);
				io.setValue(EquationKey.Beta.ordinal(), angleBaseAndLateralEdges);
				io.limitRangeReversed(EquationKey.SideA, userValue, vals);
			}
			if (lateralHeight != null)
			{
				// The lateral height exceeds a third of the base height, a√3/6, so a < 2√3·k; for
				// k = 5 the cap is ≈ 17.32.
				double limit = lateralHeight.getValue() * 2.0 * MathUtils.pow(3.0, 0.5);
				if (MathUtils.atLeast(vals.getValue(), limit) && MathUtils.atLeast(vals.getMax(), limit))
				{
					vals.setMax(limit);
					vals.setMaxBounded(true);
				}
			}
			if (lateralEdge != null)
			{
				// The lateral edge exceeds two thirds of the base height, a√3/3, so a < √3·l; for
				// l = 5 the cap is ≈ 8.66.
				double limit = lateralEdge.getValue() * MathUtils.pow(3.0, 0.5);
				if (MathUtils.atLeast(vals.getValue(), limit) && MathUtils.atLeast(vals.getMax(), limit))
				{
					vals.setMax(limit);
					vals.setMaxBounded(true);
				}
			}
			if (faceArea != null)
			{
				// Face area F = a·k/2 with k > a√3/6 gives a² < 4√3·F; for F = 15 the cap is
				// √103.9 ≈ 10.19.
				double limit = MathUtils.pow(faceArea.getValue() * 4.0 * MathUtils.pow(3.0, 0.5), 0.5);
				if (MathUtils.atLeast(vals.getValue(), limit) && MathUtils.atLeast(vals.getMax(), limit))
				{
					vals.setMax(limit);
					vals.setMaxBounded(true);
				}
			}
			if (secondInput != null)
			{
				// Total area S is the base plus three faces, and each face exceeds a third of the
				// base, so S > a²√3/2 and a² < 2√3·S/3; for S = 60 the cap is √69.3 ≈ 8.32.
				double limit = MathUtils.pow(secondInput.getValue() * 2.0 * MathUtils.pow(3.0, 0.5) / 3.0, 0.5);
				if (MathUtils.atLeast(vals.getValue(), limit) && MathUtils.atLeast(vals.getMax(), limit))
				{
					vals.setMax(limit);
					vals.setMaxBounded(true);
				}
			}
			break;

		// Pyramid height is bounded as the altitude HeightA of the cross-section triangle, whose
		// base is sectionBase, and as the leg SideB of both right triangles, so it stays below the
		// lateral height and the lateral edge.
		case Height:
			if (sideLength != null || areaCrossSection != null
					|| angleLateralEdgeAndBase != null || angleLateralHeightAndBase != null
					|| lateralEdge != null || lateralHeight != null)
			{
				io = new Figure(ShapeType.Triangle);
				io.setValue(EquationKey.SideB.ordinal(), lateralEdge);
				io.setValue(EquationKey.SideC.ordinal(), lateralHeight);
				io.setValue(EquationKey.SideA.ordinal(), sectionBase);
				io.setValue(EquationKey.Area.ordinal(), areaCrossSection);
				io.setValue(EquationKey.Beta.ordinal(), angleLateralHeightAndBase);
				io.setValue(EquationKey.Gamma.ordinal(), angleLateralEdgeAndBase);
				io.limitRangeReversed(EquationKey.HeightA, userValue, vals);
			}
			if (lateralHeight != null || angleLateralHeightAndBase != null || baseHeightOneThird != null)
			{
				io = new Figure(ShapeType.RightTriangle);
				// heightTriangleKey translates each pyramid quantity into a right-triangle key, so
				// the same layout serves this check and deriveFromHeightTriangle.
				io.setValue(heightTriangleKey(PyramidVariable.LateralHeight).ordinal(), lateralHeight);
				io.setValue(heightTriangleKey(PyramidVariable.BaseHeightOneThird).ordinal(), baseHeightOneThird);
				io.setValue(heightTriangleKey(PyramidVariable.AngleLateralHeightAndBase).ordinal(), angleLateralHeightAndBase);
				io.limitRangeReversed(heightTriangleKey(variable), userValue, vals);
			}
			if (lateralEdge != null || angleLateralEdgeAndBase != null || baseHeightTwoThirds != null)
			{
				io = new Figure(ShapeType.RightTriangle);
				io.setValue(edgeTriangleKey(PyramidVariable.LateralEdge).ordinal(), lateralEdge);
				io.setValue(edgeTriangleKey(PyramidVariable.BaseHeightTwoThirds).ordinal(), baseHeightTwoThirds);
				io.setValue(edgeTriangleKey(PyramidVariable.AngleLateralEdgeAndBase).ordinal(), angleLateralEdgeAndBase);
				io.limitRangeReversed(edgeTriangleKey(variable), userValue, vals);
			}
			break;

		// With B < 3F for any height, total area S = B + 3F lies between 3F and 6F and exceeds 2B;
		// the cross-section area h·H/2 is below the face area a·k/2 because h < a and H < k, hence
		// S > 3 times it. For F = 15 the allowed total area runs from 45 to 90.
		case Area:
			if (baseArea != null)
			{
				double limit = baseArea.getValue() * 2.0;
				if (MathUtils.atMost(vals.getValue(), limit) && MathUtils.atMost(vals.getMin(), limit))
				{
					vals.setMin(limit);
					vals.setMinBounded(true);
				}
			}
			if (faceArea != null)
			{
				double limit = faceArea.getValue() * 3.0;
				if (MathUtils.atMost(vals.getValue(), limit) && MathUtils.atMost(vals.getMin(), limit))
				{
					vals.setMin(limit);
					vals.setMinBounded(true);
				}
				double upper = faceArea.getValue() * 6.0;
				if (MathUtils.atLeast(vals.getValue(), upper) && MathUtils.atLeast(vals.getMax(), upper))
				{
					vals.setMax(upper);
					vals.setMaxBounded(true);
				}
			}
			if (areaCrossSection != null)
			{
				double limit = areaCrossSection.getValue() * 3.0;
				if (MathUtils.atMost(vals.getValue(), limit) && MathUtils.atMost(vals.getMin(), limit))
				{
					vals.setMin(limit);
					vals.setMinBounded(true);
				}
			}
			break;

		// The mirror of the Area limits: S/6 < F < S/3, and F exceeds both the cross-section area
		// and a third of the base area; for S = 60 the face area must lie between 10 and 20.
		case FaceArea:
			if (secondInput != null)
			{
				double limit = secondInput.getValue() / 6.0;
				if (MathUtils.atMost(vals.getValue(), limit) && MathUtils.atMost(vals.getMin(), limit))
				{
					vals.setMin(limit);
					vals.setMinBounded(true);
				}
				double upper = secondInput.getValue() / 3.0;
				if (MathUtils.atLeast(vals.getValue(), upper) && MathUtils.atLeast(vals.getMax(), upper))
				{
					vals.setMax(upper);
					vals.setMaxBounded(true);
				}
			}
			if (areaCrossSection != null)
			{
				double limit = areaCrossSection.getValue();
				if (MathUtils.atMost(vals.getValue(), limit) && MathUtils.atMost(vals.getMin(), limit))
				{
					vals.setMin(limit);
					vals.setMinBounded(true);
				}
			}
			if (baseArea != null)
			{
				double limit = baseArea.getValue() / 3.0;
				if (MathUtils.atMost(vals.getValue(), limit) && MathUtils.atMost(vals.getMin(), limit))
				{
					vals.setMin(limit);
					vals.setMinBounded(true);
				}
			}
			// The isosceles face then narrows its Area from whichever of edge, lateral edge,
			// lateral height and face angles are known.
			if (lateralEdge != null || sideLength != null || angleBaseAndLateralEdges != null
					|| angleLateralEdges != null || lateralHeight != null)
			{
				io = new Figure(ShapeType.IsoscelesTriangle);
				io.setValue(EquationKey.SideB.ordinal(), lateralEdge);
				io.setValue(EquationKey.SideC.ordinal(), lateralEdge);
				io.setValue(EquationKey.HeightA.ordinal(), lateralHeight);
				io.setValue(EquationKey.SideA.ordinal(), sideLength);
				io.setValue(EquationKey.Alpha.ordinal(), angleLateralEdges);
				io.setValue(EquationKey.Beta.ordinal(), angleBaseAndLateralEdges);
				io.limitRange(EquationKey.Area.ordinal(), userValue, vals);
			}
			break;

		// Base area limits: B < 3F and B < S/2, and from a < √3·l and a < 2√3·k, B = a²√3/4 stays
		// below 3√3·l²/4 and 3√3·k²; for l = 5 the first of these caps is ≈ 32.48.
		case BaseArea:
			if (faceArea != null)
			{
				double limit = faceArea.getValue() * 3.0;
				if (MathUtils.atLeast(vals.getValue(), limit) && MathUtils.atLeast(vals.getMax(), limit))
				{
					vals.setMax(limit);
					vals.setMaxBounded(true);
				}
			}
			if (secondInput != null)
			{
				double limit = secondInput.getValue() / 2.0;
				if (MathUtils.atLeast(vals.getValue(), limit) && MathUtils.atLeast(vals.getMax(), limit))
				{
					vals.setMax(limit);
					vals.setMaxBounded(true);
				}
			}
			if (lateralEdge != null)
			{
				double limit = MathUtils.pow(lateralEdge.getValue(), 2.0) * 0.75 * MathUtils.pow(3.0, 0.5);
				if (MathUtils.atLeast(vals.getValue(), limit) && MathUtils.atLeast(vals.getMax(), limit))
				{
					vals.setMax(limit);
					vals.setMaxBounded(true);
				}
			}
			if (lateralHeight != null)
			{
				double limit = MathUtils.pow(lateralHeight.getValue(), 2.0) * 3.0 * MathUtils.pow(3.0, 0.5);
				if (MathUtils.atLeast(vals.getValue(), limit) && MathUtils.atLeast(vals.getMax(), limit))
				{
					vals.setMax(limit);
					vals.setMaxBounded(true);
				}
			}
			break;

		// Base height limits: as SideA of the cross-section triangle, then h < 3k because a third
		// of it stays below the lateral height, and h < 1.5·l because two thirds of it stay below
		// the lateral edge; for k = 5 and l = 5 the caps are 15 and 7.5.
		case BaseHeight:
			if (height != null || areaCrossSection != null
					|| angleLateralEdgeAndBase != null || angleLateralHeightAndBase != null
					|| lateralEdge != null || lateralHeight != null)
			{
				io = new Figure(ShapeType.Triangle);
				io.setValue(EquationKey.SideB.ordinal(), lateralEdge);
				io.setValue(EquationKey.SideC.ordinal(), lateralHeight);
				io.setValue(EquationKey.HeightA.ordinal(), height);
				io.setValue(EquationKey.Area.ordinal(), areaCrossSection);
				io.setValue(EquationKey.Beta.ordinal(), angleLateralHeightAndBase);
				io.setValue(EquationKey.Gamma.ordinal(), angleLateralEdgeAndBase);
				io.limitRangeReversed(EquationKey.SideA, userValue, vals);
			}
			if (lateralHeight != null)
			{
				double limit = lateralHeight.getValue() * 3.0;
				if (MathUtils.atLeast(vals.getValue(), limit) && MathUtils.atLeast(vals.getMax(), limit))
				{
					vals.setMax(limit);
					vals.setMaxBounded(true);
				}
			}
			if (lateralEdge != null)
			{
				double limit = lateralEdge.getValue() * 1.5;
				if (MathUtils.atLeast(vals.getValue(), limit) && MathUtils.atLeast(vals.getMax(), limit))
				{
					vals.setMax(limit);
					vals.setMaxBounded(true);
				}
			}
			if (faceArea != null)
			{
				// Base height h = a√3/2 together with a² < 4√3·F gives h² < 3√3·F; for F = 15 the
				// cap is √77.9 ≈ 8.83.
				double limit = MathUtils.pow(faceArea.getValue() * 3.0 * MathUtils.pow(3.0, 0.5), 0.5);
				if (MathUtils.atLeast(vals.getValue(), limit) && MathUtils.atLeast(vals.getMax(), limit))
				{
					vals.setMax(limit);
					vals.setMaxBounded(true);
				}
			}
			if (secondInput != null)
			{
				double limit = MathUtils.pow(secondInput.getValue() * MathUtils.pow(3.0, 0.5), 0.5);
				if (MathUtils.atLeast(vals.getValue(), limit) && MathUtils.atLeast(vals.getMax(), limit))
				{
					vals.setMax(limit);
					vals.setMaxBounded(true);
				}
			}
			break;

		// One third of the base height is a leg of the height right triangle, so it stays below
		// the lateral height, and below half the lateral edge because the two thirds it doubles to
		// stay below that edge.
		case BaseHeightOneThird:
			if (lateralHeight != null || angleLateralHeightAndBase != null
					|| height != null)
			{
				io = new Figure(ShapeType.RightTriangle);
				io.setValue(heightTriangleKey(PyramidVariable.LateralHeight).ordinal(), lateralHeight);
				io.setValue(heightTriangleKey(PyramidVariable.Height).ordinal(), height);
				io.setValue(heightTriangleKey(PyramidVariable.AngleLateralHeightAndBase).ordinal(), angleLateralHeightAndBase);
				io.limitRangeReversed(heightTriangleKey(variable), userValue, vals);
			}
			if (lateralHeight != null)
			{
				double limit = lateralHeight.getValue();
				if (MathUtils.atLeast(vals.getValue(), limit) && MathUtils.atLeast(vals.getMax(), limit))
				{
					vals.setMax(limit);
					vals.setMaxBounded(true);
				}
			}
			if (lateralEdge != null)
			{
				double limit = lateralEdge.getValue() * 0.5;
				if (MathUtils.atLeast(vals.getValue(), limit) && MathUtils.atLeast(vals.getMax(), limit))
				{
					vals.setMax(limit);
					vals.setMaxBounded(true);
				}
			}
			if (faceArea != null)
			{
				// r = a√3/6 with a² < 4√3·F gives r² < √3·F/3; for F = 15 the cap is √8.66 ≈ 2.94.
				double limit = MathUtils.pow(faceArea.getValue() * MathUtils.pow(3.0, 0.5) / 3.0, 0.5);
				if (MathUtils.atLeast(vals.getValue(), limit) && MathUtils.atLeast(vals.getMax(), limit))
				{
					vals.setMax(limit);
					vals.setMaxBounded(true);
				}
			}
			if (secondInput != null)
			{
				double limit = MathUtils.pow(secondInput.getValue() * MathUtils.pow(3.0, 0.5) / 9.0, 0.5);
				if (MathUtils.atLeast(vals.getValue(), limit) && MathUtils.atLeast(vals.getMax(), limit))
				{
					vals.setMax(limit);
					vals.setMaxBounded(true);
				}
			}
			break;

		// Two thirds of the base height is a leg of the edge right triangle, so it stays below the
		// lateral edge, and below twice the lateral height because it is twice the third that
		// stays below that height.
		case BaseHeightTwoThirds:
			if (lateralEdge != null || angleLateralEdgeAndBase != null
					|| height != null)
			{
				io = new Figure(ShapeType.RightTriangle);
				io.setValue(edgeTriangleKey(PyramidVariable.LateralEdge).ordinal(), lateralEdge);
				io.setValue(edgeTriangleKey(PyramidVariable.Height).ordinal(), height);
				io.setValue(edgeTriangleKey(PyramidVariable.AngleLateralEdgeAndBase).ordinal(), angleLateralEdgeAndBase);
				io.limitRangeReversed(edgeTriangleKey(variable), userValue, vals);
			}
			if (lateralHeight != null)
			{
				double limit = lateralHeight.getValue() * 2.0;
				if (MathUtils.atLeast(vals.getValue(), limit) && MathUtils.atLeast(vals.getMax(), limit))
				{
					vals.setMax(limit);
					vals.setMaxBounded(true);
				}
			}
			if (lateralEdge != null)
			{
				double limit = lateralEdge.getValue();
				if (MathUtils.atLeast(vals.getValue(), limit) && MathUtils.atLeast(vals.getMax(), limit))
				{
					vals.setMax(limit);
					vals.setMaxBounded(true);
				}
			}
			if (faceArea != null)
			{
				// R = a√3/3 with a² < 4√3·F gives R² < (4/3)·√3·F, which is the 1.333… factor; for
				// F = 15 the cap is √34.6 ≈ 5.89.
				double limit = MathUtils.pow(faceArea.getValue() * 1.3333333333333333 * MathUtils.pow(3.0, 0.5), 0.5);
				if (MathUtils.atLeast(vals.getValue(), limit) && MathUtils.atLeast(vals.getMax(), limit))
				{
					vals.setMax(limit);
					vals.setMaxBounded(true);
				}
			}
			if (secondInput != null)
			{
				double limit = MathUtils.pow(secondInput.getValue() * 0.4444444444444444 * MathUtils.pow(3.0, 0.5), 0.5);
				if (MathUtils.atLeast(vals.getValue(), limit) && MathUtils.atLeast(vals.getMax(), limit))
				{
					vals.setMax(limit);
					vals.setMaxBounded(true);
				}
			}
			break;

		// The perimeter is checked as a base edge: the proposal is divided by 3, the face figure
		// limits that edge, the value is restored, and a finite maximum and a positive minimum are
		// scaled back by 3.
		case BasePerimeter:
			if (lateralEdge != null || faceArea != null || angleBaseAndLateralEdges != null
			 || angleLateralEdges != null || lateralHeight != null)
			{
				io = new Figure(ShapeType.IsoscelesTriangle);
				io.setValue(EquationKey.SideB.ordinal(), lateralEdge);
				io.setValue(EquationKey.SideC.ordinal(), lateralEdge);
				io.setValue(EquationKey.HeightA.ordinal(), lateralHeight);
				io.setValue(EquationKey.Area.ordinal(), faceArea);
				io.setValue(EquationKey.Alpha.ordinal(), angleLateralEdges);
				io.setValue(EquationKey.Beta.ordinal(), angleBaseAndLateralEdges);
				// bok podstawy to jedna trzecia obwodu; zakres boku mnożony potem przez 3
				RationalExpr third = new RationalExpr(1L, 3L);
				Expression base = Expression2.product(userValue, third);
				// vals must hold the edge rather than the perimeter while the figure narrows it;
				// for a perimeter of 30 the figure sees 10, and an edge cap of 12 turns into a
				// perimeter cap of 36.
				vals.setValue(base.getValue());
				io.limitRangeReversed(EquationKey.SideA, base, vals);
				vals.setValue(userValue.getValue());
				if (vals.getMax() < Double.MAX_VALUE)
					vals.setMax(vals.getMax() * 3.0);
				if (vals.getMin() > 0.0)
					vals.setMin(vals.getMin() * 3.0);
			}
			// The direct caps below are the SideLength caps multiplied by 3; for k = 5 the
			// perimeter cap is ≈ 51.96.
			if (lateralHeight != null)
			{
				double limit = lateralHeight.getValue() * 2.0 * MathUtils.pow(3.0, 0.5) * 3.0;
				if (MathUtils.atLeast(vals.getValue(), limit) && MathUtils.atLeast(vals.getMax(), limit))
				{
					vals.setMax(limit);
					vals.setMaxBounded(true);
				}
			}
			if (lateralEdge != null)
			{
				double limit = lateralEdge.getValue() * MathUtils.pow(3.0, 0.5) * 3.0;
				if (MathUtils.atLeast(vals.getValue(), limit) && MathUtils.atLeast(vals.getMax(), limit))
				{
					vals.setMax(limit);
					vals.setMaxBounded(true);
				}
			}
			if (faceArea != null)
			{
				double limit = MathUtils.pow(faceArea.getValue() * 4.0 * MathUtils.pow(3.0, 0.5), 0.5) * 3.0;
				if (MathUtils.atLeast(vals.getValue(), limit) && MathUtils.atLeast(vals.getMax(), limit))
				{
					vals.setMax(limit);
					vals.setMaxBounded(true);
				}
			}
			if (secondInput != null)
			{
				double limit = MathUtils.pow(secondInput.getValue() * 2.0 * MathUtils.pow(3.0, 0.5) / 3.0, 0.5) * 3.0;
				if (MathUtils.atLeast(vals.getValue(), limit) && MathUtils.atLeast(vals.getMax(), limit))
				{
					vals.setMax(limit);
					vals.setMaxBounded(true);
				}
			}
			break;

		// Lateral height is checked as SideC of the cross-section triangle, as HeightA of the
		// isosceles face, and as the hypotenuse of the height right triangle.
		case LateralHeight:
			if (sideLength != null || areaCrossSection != null
					|| angleLateralEdgeAndBase != null || angleLateralHeightAndBase != null
					|| height != null || lateralEdge != null)
			{
				io = new Figure(ShapeType.Triangle);
				io.setValue(EquationKey.HeightA.ordinal(), height);
				io.setValue(EquationKey.SideB.ordinal(), lateralEdge);
				io.setValue(EquationKey.SideA.ordinal(), sectionBase);
				io.setValue(EquationKey.Area.ordinal(), areaCrossSection);
				io.setValue(EquationKey.Beta.ordinal(), angleLateralHeightAndBase);
				io.setValue(EquationKey.Gamma.ordinal(), angleLateralEdgeAndBase);
				io.limitRangeReversed(EquationKey.SideC, userValue, vals);
			}
			if (lateralEdge != null || faceArea != null || angleBaseAndLateralEdges != null
					|| angleLateralEdges != null || sideLength != null)
			{
				io = new Figure(ShapeType.IsoscelesTriangle);
				io.setValue(EquationKey.SideB.ordinal(), lateralEdge);
				io.setValue(EquationKey.SideC.ordinal(), lateralEdge);
				io.setValue(EquationKey.SideA.ordinal(), sideLength);
				io.setValue(EquationKey.Area.ordinal(), faceArea);
				io.setValue(EquationKey.Alpha.ordinal(), angleLateralEdges);
				io.setValue(EquationKey.Beta.ordinal(), angleBaseAndLateralEdges);
				io.limitRangeReversed(EquationKey.HeightA, userValue, vals);
			}
			// A known base edge also enables this check, because a third of the base height can be
			// formed from the edge when it is not stored; for an edge of 6 that is √3 ≈ 1.732.
			if (height != null || angleLateralHeightAndBase != null || baseHeightOneThird != null || edge != null)
			{
				io = new Figure(ShapeType.RightTriangle);
				io.setValue(heightTriangleKey(PyramidVariable.Height).ordinal(), height);
				// a third of the base height is a·√3/6 when only the base edge is given
				io.setValue(heightTriangleKey(PyramidVariable.BaseHeightOneThird).ordinal(), baseHeightOneThird != null || edge == null
						? baseHeightOneThird : Expression2.product(edge, MathUtils.fractionSqrt(3, 1), new RationalExpr(1, 6)));
				io.setValue(heightTriangleKey(PyramidVariable.AngleLateralHeightAndBase).ordinal(), angleLateralHeightAndBase);
				io.limitRangeReversed(heightTriangleKey(variable), userValue, vals);
			}
			break;

		// Lateral edge is checked as SideB of the cross-section triangle, as SideB of the
		// isosceles face with the other known face values, and as the hypotenuse of the edge right
		// triangle.
		case LateralEdge:
			if (sideLength != null || areaCrossSection != null
					|| angleLateralEdgeAndBase != null || angleLateralHeightAndBase != null
					|| height != null || lateralHeight != null)
			{
				io = new Figure(ShapeType.Triangle);
				io.setValue(EquationKey.HeightA.ordinal(), height);
				io.setValue(EquationKey.SideC.ordinal(), lateralHeight);
				io.setValue(EquationKey.SideA.ordinal(), sectionBase);
				io.setValue(EquationKey.Area.ordinal(), areaCrossSection);
				io.setValue(EquationKey.Beta.ordinal(), angleLateralHeightAndBase);
				io.setValue(EquationKey.Gamma.ordinal(), angleLateralEdgeAndBase);
				io.limitRangeReversed(EquationKey.SideB, userValue, vals);
			}
			if (sideLength != null || faceArea != null || angleBaseAndLateralEdges != null
					|| angleLateralEdges != null || lateralHeight != null)
			{
				io = new Figure(ShapeType.IsoscelesTriangle);
				io.setValue(EquationKey.SideA.ordinal(), sideLength);
				io.setValue(EquationKey.HeightA.ordinal(), lateralHeight);
				io.setValue(EquationKey.Area.ordinal(), faceArea);
				io.setValue(EquationKey.Alpha.ordinal(), angleLateralEdges);
				io.setValue(EquationKey.Beta.ordinal(), angleBaseAndLateralEdges);
				io.limitRangeReversed(EquationKey.SideB, userValue, vals);
			}
			// As in the lateral-height case, a known edge alone is enough here, since two thirds
			// of the base height can be formed from it; for an edge of 6 that is 2√3 ≈ 3.464.
			if (height != null || angleLateralEdgeAndBase != null || baseHeightTwoThirds != null || edge != null)
			{
				io = new Figure(ShapeType.RightTriangle);
				io.setValue(edgeTriangleKey(PyramidVariable.Height).ordinal(), height);
				// two thirds of the base height are a·√3/3 when only the base edge is given
				io.setValue(edgeTriangleKey(PyramidVariable.BaseHeightTwoThirds).ordinal(), baseHeightTwoThirds != null || edge == null
						? baseHeightTwoThirds : Expression2.product(edge, MathUtils.fractionSqrt(3, 1), new RationalExpr(1, 3)));
				io.setValue(edgeTriangleKey(PyramidVariable.AngleLateralEdgeAndBase).ordinal(), angleLateralEdgeAndBase);
				io.limitRangeReversed(edgeTriangleKey(variable), userValue, vals);
			}
			break;

		// A lateral edge meets the base at less than 90°, so a larger proposal is capped there;
		// the cross-section triangle then bounds it as Gamma and the edge right triangle as Beta.
		case AngleLateralEdgeAndBase:
			Figure triangle0, triangle1;
			if (vals.getValue() >= 90.0 && vals.getMax() >= 90.0)
			{
				vals.setMax(90.0);
				vals.setMaxBounded(true);
			}		
			// triangle0 follows buildTriangle's layout, with the proposed angle as Gamma and the
			// lateral-height angle as Beta.
			triangle0 = new Figure(ShapeType.Triangle);
			triangle0.setValue(EquationKey.HeightA.ordinal(), height);
			triangle0.setValue(EquationKey.SideB.ordinal(), lateralEdge);
			triangle0.setValue(EquationKey.SideA.ordinal(), sectionBase);
			triangle0.setValue(EquationKey.SideC.ordinal(), lateralHeight);
			triangle0.setValue(EquationKey.Beta.ordinal(), angleLateralHeightAndBase);
			triangle0.setValue(EquationKey.Area.ordinal(), areaCrossSection);
			triangle0.limitRange(EquationKey.Gamma.ordinal(), userValue, vals);

			triangle1 = new Figure(ShapeType.RightTriangle);
			triangle1.setValue(edgeTriangleKey(PyramidVariable.Height).ordinal(), height);
			triangle1.setValue(edgeTriangleKey(PyramidVariable.BaseHeightTwoThirds).ordinal(), baseHeightTwoThirds);
			triangle1.setValue(edgeTriangleKey(PyramidVariable.LateralEdge).ordinal(), lateralEdge);
			triangle1.limitRange(edgeTriangleKey(variable).ordinal(), userValue, vals);
			break;

		// The apex angle of a face is below 120°, so each base angle of the face, (180° − apex)/2,
		// is above 30°; the isosceles face then narrows Beta from the other face values.
		case AngleBaseAndLateralEdges:
			if (vals.getValue() <= 30.0 && vals.getMin() <= 30.0)
			{
				vals.setMin(30.0);
				vals.setMinBounded(true);
			}		
			io = new Figure(ShapeType.IsoscelesTriangle);
			io.setValue(EquationKey.SideA.ordinal(), sideLength);
			io.setValue(EquationKey.SideB.ordinal(), lateralEdge);
			io.setValue(EquationKey.SideC.ordinal(), lateralEdge);
			io.setValue(EquationKey.HeightA.ordinal(), lateralHeight);
			io.setValue(EquationKey.Area.ordinal(), faceArea);
			io.setValue(EquationKey.Alpha.ordinal(), angleLateralEdges);
			io.limitRange(EquationKey.Beta.ordinal(), userValue, vals);
			break;

		// Three face apex angles meet at the pyramid apex and must total under 360°, giving the
		// 120° cap; the face figure narrows Alpha further.
		case AngleLateralEdges:
			if (vals.getValue() >= 120.0 && vals.getMax() >= 120.0)
			{
				vals.setMax(120.0);
				vals.setMaxBounded(true);
			}		
			io = new Figure(ShapeType.IsoscelesTriangle);
			io.setValue(EquationKey.SideA.ordinal(), sideLength);
			io.setValue(EquationKey.SideB.ordinal(), lateralEdge);
			io.setValue(EquationKey.SideC.ordinal(), lateralEdge);
			io.setValue(EquationKey.HeightA.ordinal(), lateralHeight);
			io.setValue(EquationKey.Area.ordinal(), faceArea);
			io.setValue(EquationKey.Beta.ordinal(), angleBaseAndLateralEdges);
			io.limitRange(EquationKey.Alpha.ordinal(), userValue, vals);
			break;

		// Same pattern as the lateral-edge angle: capped at 90°, then the cross-section triangle
		// limits it as Beta and the height right triangle limits its own Beta.
		case AngleLateralHeightAndBase:
			if (vals.getValue() >= 90.0 && vals.getMax() >= 90.0)
			{
				vals.setMax(90.0);
				vals.setMaxBounded(true);
			}		
			triangle0 = new Figure(ShapeType.Triangle);
			triangle0.setValue(EquationKey.HeightA.ordinal(), height);
			triangle0.setValue(EquationKey.SideB.ordinal(), lateralEdge);
			triangle0.setValue(EquationKey.SideA.ordinal(), sectionBase);
			triangle0.setValue(EquationKey.SideC.ordinal(), lateralHeight);
			triangle0.setValue(EquationKey.Area.ordinal(), areaCrossSection);
			triangle0.setValue(EquationKey.Gamma.ordinal(), angleLateralEdgeAndBase);
			triangle0.limitRange(EquationKey.Beta.ordinal(), userValue, vals);

			triangle1 = new Figure(ShapeType.RightTriangle);
			triangle1.setValue(heightTriangleKey(PyramidVariable.LateralHeight).ordinal(), lateralHeight);
			triangle1.setValue(heightTriangleKey(PyramidVariable.BaseHeightOneThird).ordinal(), baseHeightOneThird);
			triangle1.setValue(heightTriangleKey(PyramidVariable.Height).ordinal(), height);
			triangle1.limitRange(heightTriangleKey(variable).ordinal(), userValue, vals);
			break;

		// A cross-section area exceeds neither a face nor a third of the total area, since h·H/2 <
		// a·k/2; the cross-section triangle then bounds its own Area from the lengths and angles
		// known.
		case AreaCrossSection:
			if (secondInput != null)
			{
				double limit = secondInput.getValue() / 3.0;
				if (MathUtils.atLeast(vals.getValue(), limit) && MathUtils.atLeast(vals.getMax(), limit))
				{
					vals.setMax(limit);
					vals.setMaxBounded(true);
				}
			}
			if (faceArea != null)
			{
				double limit = faceArea.getValue();
				if (MathUtils.atLeast(vals.getValue(), limit) && MathUtils.atLeast(vals.getMax(), limit))
				{
					vals.setMax(limit);
					vals.setMaxBounded(true);
				}
			}
			if (sideLength != null || lateralHeight != null || angleLateralEdgeAndBase != null
					|| angleLateralHeightAndBase != null || height != null || lateralEdge != null)
			{
				io = new Figure(ShapeType.Triangle);
				io.setValue(EquationKey.HeightA.ordinal(), height);
				io.setValue(EquationKey.SideB.ordinal(), lateralEdge);
				io.setValue(EquationKey.SideA.ordinal(), sectionBase);
				io.setValue(EquationKey.SideC.ordinal(), lateralHeight);
				io.setValue(EquationKey.Beta.ordinal(), angleLateralHeightAndBase);
				io.setValue(EquationKey.Gamma.ordinal(), angleLateralEdgeAndBase);
				io.limitRange(EquationKey.Area.ordinal(), userValue, vals);
			}
			break;

		default:
			break;
		}
		// Only the final min and max with their bounded flags reach checkBounds; the proposed
		// value itself is never stored by this method.
		checkBounds(error, vals.getMin(), vals.hasMin(), vals.getMax(), vals.hasMax());
		return error;
	}

	/**
	 * Angle setters flag a non-null expression as an angle, as deriveAngle does for its own
	 * result, before notifying; a null clears the field and still notifies.
	 */
	public void setAngleBaseAndLateralEdges(Expression angleBaseAndLateralEdges)
	{
		Expression old = this.angleBaseAndLateralEdges;
		this.angleBaseAndLateralEdges = angleBaseAndLateralEdges;
		if (this.angleBaseAndLateralEdges != null)
			this.angleBaseAndLateralEdges.setAngle(true);
		notifyChange(PyramidVariable.AngleBaseAndLateralEdges.ordinal(), this.angleBaseAndLateralEdges, old);
	}

	public void setAngleLateralEdgeAndBase(Expression angleLateralEdgeAndBase)
	{
		Expression old = this.angleLateralEdgeAndBase; 
		this.angleLateralEdgeAndBase = angleLateralEdgeAndBase;
		if (this.angleLateralEdgeAndBase != null)
			this.angleLateralEdgeAndBase.setAngle(true);
		notifyChange(PyramidVariable.AngleLateralEdgeAndBase.ordinal(), this.angleLateralEdgeAndBase, old);
	}

	public void setAngleLateralEdges(Expression angleLateralEdges)
	{
		Expression old = this.angleLateralEdges; 
		this.angleLateralEdges = angleLateralEdges;
		if (this.angleLateralEdges != null)
			this.angleLateralEdges.setAngle(true);
		notifyChange(PyramidVariable.AngleLateralEdges.ordinal(), this.angleLateralEdges, old);
	}

	public void setAngleLateralHeightAndBase(Expression angleLateralHeightAndBase)
	{
		Expression old = this.angleLateralHeightAndBase; 
		this.angleLateralHeightAndBase = angleLateralHeightAndBase;
		if (this.angleLateralHeightAndBase != null)
			this.angleLateralHeightAndBase.setAngle(true);
		notifyChange(PyramidVariable.AngleLateralHeightAndBase.ordinal(), this.angleLateralHeightAndBase, old);
	}

	/**
	 * Plain setters: store the value, then notify under the PyramidVariable index with the
	 * previous value.
	 */
	public void setAreaCrossSection(Expression areaCrossSection)
	{
		Expression old = this.areaCrossSection; 
		this.areaCrossSection = areaCrossSection;
		notifyChange(PyramidVariable.AreaCrossSection.ordinal(), this.areaCrossSection, old);
	}

	public void setBaseArea(Expression baseArea)
	{
		Expression old = this.baseArea; 
		this.baseArea = baseArea;
		notifyChange(PyramidVariable.BaseArea.ordinal(), this.baseArea, old);
	}

	public void setBaseHeight(Expression baseHeight)
	{
		Expression old = this.baseHeight; 
		this.baseHeight = baseHeight;
		notifyChange(PyramidVariable.BaseHeight.ordinal(), this.baseHeight, old);
	}

	public void setBaseHeightOneThird(Expression baseHeightOneThird)
	{
		Expression old = this.baseHeightOneThird; 
		this.baseHeightOneThird = baseHeightOneThird;
		notifyChange(PyramidVariable.BaseHeightOneThird.ordinal(), this.baseHeightOneThird, old);
	}

	public void setBaseHeightTwoThirds(Expression baseHeightTwoThirds)
	{
		Expression old = this.baseHeightTwoThirds; 
		this.baseHeightTwoThirds = baseHeightTwoThirds;
		notifyChange(PyramidVariable.BaseHeightTwoThirds.ordinal(), this.baseHeightTwoThirds, old);
	}

	public void setFaceArea(Expression faceArea)
	{
		Expression old = this.faceArea; 
		this.faceArea = faceArea;
		notifyChange(PyramidVariable.FaceArea.ordinal(), this.faceArea, old);
	}

	public void setHeight(Expression height)
	{
		Expression old = this.height; 
		this.height = height;
		notifyChange(PyramidVariable.Height.ordinal(), this.height, old);
	}

	public void setLateralEdge(Expression lateralEdge)
	{
		Expression old = this.lateralEdge; 
		this.lateralEdge = lateralEdge;
		notifyChange(PyramidVariable.LateralEdge.ordinal(), this.lateralEdge, old);
	}

	public void setLateralHeight(Expression lateralHeight)
	{
		Expression old = this.lateralHeight; 
		this.lateralHeight = lateralHeight;
		notifyChange(PyramidVariable.LateralHeight.ordinal(), this.lateralHeight, old);
	}

	public void setSideLength(Expression sideLength)
	{
		Expression old = this.sideLength; 
		this.sideLength = sideLength;
		notifyChange(PyramidVariable.SideLength.ordinal(), this.sideLength, old);
	}

	@Override
	public String getTitle()
	{
		return localizedTitle();
	}

	public void setVolume(Expression volume)
	{
		Expression old = this.volume; 
		this.volume = volume;
		notifyChange(PyramidVariable.Volume.ordinal(), this.volume, old);
	}

	/**
	 * Główna metoda obliczająca wszystkie parametry ostrosłupa.
	 */
	@Override
	protected void onChanged()
	{
		// recalculateAll runs first. The two base angles are then kept from conflicting: when one
		// is given and the other is only pending, the pending one is dropped, so a pass of the
		// loop or the tangent rule after it recomputes it from the given one.
		recalculateAll();
		if (activeIds.contains(PyramidVariable.AngleLateralHeightAndBase.ordinal())
				&& pendingIds.contains(PyramidVariable.AngleLateralEdgeAndBase.ordinal()))
			pendingIds.remove((Integer)PyramidVariable.AngleLateralEdgeAndBase.ordinal());
		else if (activeIds.contains(PyramidVariable.AngleLateralEdgeAndBase.ordinal())
				&& pendingIds.contains(PyramidVariable.AngleLateralHeightAndBase.ordinal()))
			pendingIds.remove((Integer)PyramidVariable.AngleLateralHeightAndBase.ordinal());
		// A working list of known ids, given and derived; it is a copy, so additions made during
		// the loop never reach activeIds.
		ArrayList<Integer> activeAndPending = (ArrayList<Integer>)activeIds.clone();
		activeAndPending.addAll((ArrayList<Integer>)pendingIds.clone());
		boolean changed = false;
		
		// Dropping the caches makes figures built in this recalculation start from the current
		// cells rather than values solved in an earlier one.
		equilateralCache = null;
		triangleCache = null;
		rightTriangleHeightCache = null;
		rightTriangleEdgeCache = null;
		isoscelesCache = null;
		// Each pass tries every quantity once in a fixed order, base quantities first and angles
		// last, and canDerive fires only for a quantity not yet in the working list. Whatever
		// pendingIds holds is appended only at the end of a pass, so a quantity that needs a value
		// derived in this pass waits for the next one; the loop ends after a pass in which no call
		// returned true.
		do {
			changed = false;
			if (canDerive(PyramidVariable.SideLength, activeAndPending))
			{
				markComputed(PyramidVariable.SideLength.ordinal());
				changed = true;
			}
			if (canDerive(PyramidVariable.BaseArea, activeAndPending))
			{
				markComputed(PyramidVariable.BaseArea.ordinal());
				changed = true;
			}
			if (canDerive(PyramidVariable.BaseHeight, activeAndPending))
			{
				markComputed(PyramidVariable.BaseHeight.ordinal());
				changed = true;
			}
			if (canDerive(PyramidVariable.BaseHeightOneThird, activeAndPending))
			{
				markComputed(PyramidVariable.BaseHeightOneThird.ordinal());
				changed = true;
			}
			if (canDerive(PyramidVariable.BaseHeightTwoThirds, activeAndPending))
			{
				markComputed(PyramidVariable.BaseHeightTwoThirds.ordinal());
				changed = true;
			}
			if (canDerive(PyramidVariable.BasePerimeter, activeAndPending))
			{
				markComputed(PyramidVariable.BasePerimeter.ordinal());
				changed = true;
			}
			if (canDerive(PyramidVariable.LateralEdge, activeAndPending))
			{
				markComputed(PyramidVariable.LateralEdge.ordinal());
				changed = true;
			}
			if (canDerive(PyramidVariable.LateralHeight, activeAndPending))
			{
				markComputed(PyramidVariable.LateralHeight.ordinal());
				changed = true;
			}
			if (canDerive(PyramidVariable.Height, activeAndPending))
			{
				markComputed(PyramidVariable.Height.ordinal());
				changed = true;
			}
			if (canDerive(PyramidVariable.Area, activeAndPending))
			{
				markComputed(PyramidVariable.Area.ordinal());
				changed = true;
			}
			if (canDerive(PyramidVariable.Volume, activeAndPending))
			{
				markComputed(PyramidVariable.Volume.ordinal());
				changed = true;
			}
			if (canDerive(PyramidVariable.FaceArea, activeAndPending))
			{
				markComputed(PyramidVariable.FaceArea.ordinal());
				changed = true;
			}
			if (canDerive(PyramidVariable.AreaCrossSection, activeAndPending))
			{
				markComputed(PyramidVariable.AreaCrossSection.ordinal());
				changed = true;
			}
			if (canDerive(PyramidVariable.AngleLateralEdgeAndBase, activeAndPending))
			{
				markComputed(PyramidVariable.AngleLateralEdgeAndBase.ordinal());
				changed = true;
			}
			if (canDerive(PyramidVariable.AngleBaseAndLateralEdges, activeAndPending))
			{
				markComputed(PyramidVariable.AngleBaseAndLateralEdges.ordinal());
				changed = true;
			}
			if (canDerive(PyramidVariable.AngleLateralEdges, activeAndPending))
			{
				markComputed(PyramidVariable.AngleLateralEdges.ordinal());
				changed = true;
			}
			if (canDerive(PyramidVariable.AngleLateralHeightAndBase, activeAndPending))
			{
				markComputed(PyramidVariable.AngleLateralHeightAndBase.ordinal());
				changed = true;
			}
			// Appending may repeat ids already present; the list is only queried with contains, so
			// repeats do no harm.
			activeAndPending.addAll((ArrayList<Integer>)pendingIds.clone());
		} // Repeat recalculation until nothing changes
		while (changed == true);
		// After the loop the tangent rule fills the other base angle when one was given and the
		// other was not derived: both right triangles share the pyramid height, over legs of one
		// third and two thirds of the base height, so one tangent is twice the other.
		if (activeIds.contains(PyramidVariable.AngleLateralHeightAndBase.ordinal())
				&& !pendingIds.contains(PyramidVariable.AngleLateralEdgeAndBase.ordinal()))
		{
			// the other base angle follows from the given one
			deriveAngle(PyramidVariable.AngleLateralEdgeAndBase);
			markComputed(PyramidVariable.AngleLateralEdgeAndBase.ordinal());
		}
		else if (activeIds.contains(PyramidVariable.AngleLateralEdgeAndBase.ordinal())
				&& !pendingIds.contains(PyramidVariable.AngleLateralHeightAndBase.ordinal()))
		{
			// the other base angle follows from the given one
			deriveAngle(PyramidVariable.AngleLateralHeightAndBase);
			markComputed(PyramidVariable.AngleLateralHeightAndBase.ordinal());
		}
	}

	@Override
	public ArrayList<ItemGroup> getExtraNodes()
	{
		// Builds the reference formula list: volume, surface area, base area, face area and
		// supplementary formulas, each group titled in the current language.
		ArrayList<ItemGroup> extra = new ArrayList<ItemGroup>();

		ItemGroup vol = new ItemGroup();
		vol.setTitle(Translator.translate("Objętość"));
		FormattedRow vForm = formulas.volumeFromBaseAndHeight();
		vol.addItem(new Item(vForm));
		vForm = formulas.volumeFromSide();
		vol.addItem(new Item(vForm));
		extra.add(vol);

		ItemGroup surfaceArea = new ItemGroup();
		surfaceArea.setTitle(Translator.translate("Pole powierzchni"));
		FormattedRow sForm = formulas.areaFormula();
		surfaceArea.addItem(new Item(sForm));
		extra.add(surfaceArea);

		ItemGroup baseArea = new ItemGroup();
		baseArea.setTitle(Translator.translate("Pole podstawy"));
		// buildEquilateralTriangle creates the base figure on first use and clears an existing
		// one; its formulas object is cast to EquilateralTriangle to reach the base formulas, and
		// every row taken from a figure goes through applyLabels with that figure's labels.
		buildEquilateralTriangle();
		EquilateralTriangle equilateral = (EquilateralTriangle)equilateralCache.getFormulas(); 
		FormattedRow gForm = equilateral.sideFromAreaDefault();
		applyLabels(gForm, equilateralCache.getLabels());
		baseArea.addItem(new Item(gForm));
		gForm = formulas.baseAreaFormula();
		baseArea.addItem(new Item(gForm));
		extra.add(baseArea);

		ItemGroup faceArea = new ItemGroup();
		faceArea.setTitle(Translator.translate("Pole ściany bocznej"));
		// The isosceles face supplies the face area formula, requested for base SideA; the
		// isoscelesCache built here is reused by the later derive calls until onChanged drops it.
		buildIsoscelesTriangle();
		gForm = isoscelesCache.getFormulas().areaFromSideHeightDefault(EquationKey.SideA.ordinal());
		applyLabels(gForm, isoscelesCache.getLabels());
		faceArea.addItem(new Item(gForm));
		gForm = formulas.faceAreaFormula();
		faceArea.addItem(new Item(gForm));
		extra.add(faceArea);

		ItemGroup misc = new ItemGroup();
		misc.setTitle(Translator.translate("Wzory uzupełniające"));
		gForm = formulas.sideLengthFormula();
		misc.addItem(new Item(gForm));
		gForm = formulas.heightFormula();
		misc.addItem(new Item(gForm, 1));
		// These rows are keyed by Circumradius and Inradius, the slots where
		// buildEquilateralTriangle stores two thirds and one third of the base height, so they tie
		// those thirds to the base height and edge.
		gForm = equilateral.heightFormula(EquationKey.Circumradius.ordinal());
		applyLabels(gForm, equilateralCache.getLabels());
		misc.addItem(new Item(gForm));
		gForm = equilateral.heightFormula(EquationKey.Inradius.ordinal());
		applyLabels(gForm, equilateralCache.getLabels());
		misc.addItem(new Item(gForm, 1));
		gForm = equilateral.sideFormula(EquationKey.Circumradius.ordinal());
		applyLabels(gForm, equilateralCache.getLabels());
		misc.addItem(new Item(gForm));
		gForm = equilateral.sideFormula(EquationKey.Inradius.ordinal());
		applyLabels(gForm, equilateralCache.getLabels());
		misc.addItem(new Item(gForm));
		extra.add(misc);
		return extra;
	}

	/** 
	 * Zwraca wartość zmiennej po indeksie.
	 * @param id Indeks zmiennej (wartość enum PyramidVariable).
	 * @return Wyrażenie.
	 */
	@Override
	public Expression getCellValue(int id)
	{
		// Index-to-field mapping shared with validateCell and setCellValue, so the three switches
		// must change together; Area and BasePerimeter go to the inherited secondInput and
		// firstInput, an unlisted variable gives null, and an id outside the enum's ordinals
		// throws ArrayIndexOutOfBoundsException.
		PyramidVariable variable = PyramidVariable.values()[id];
		switch (variable)
		{
		case SideLength: return getSideLength();
		case Height: return getHeight();
		case Area: return getSecondInput(); 
		case Volume: return getVolume();
		case FaceArea: return getFaceArea();
		case BaseArea: return getBaseArea();
		case BaseHeight: return getBaseHeight();
		case BaseHeightOneThird: return getBaseHeightOneThird();
		case BaseHeightTwoThirds: return getBaseHeightTwoThirds();
		case BasePerimeter: return getFirstInput();
		case LateralHeight: return getLateralHeight();
		case LateralEdge: return getLateralEdge();
		case AngleLateralEdgeAndBase: return getAngleLateralEdgeAndBase();
		case AngleBaseAndLateralEdges: return getAngleBaseAndLateralEdges();
		case AngleLateralEdges: return getAngleLateralEdges();
		case AngleLateralHeightAndBase: return getAngleLateralHeightAndBase();
		case AreaCrossSection: return getAreaCrossSection();
		default: return null;
		}
	}

	@Override
	public Report validateCell(int id, Expression userValue)
	{
		PyramidVariable variable = PyramidVariable.values()[id];
		
		// The cell is recalculated before the proposal is evaluated, so the check sees current
		// values; a report with an error returns before anything is stored.
		recalculateCell(id);
		Report error = evaluateCell(id, userValue);
		if (error.hasError())
			return error;
		// Storing goes through the setters so notifyChange runs with the old value; on success the
		// method returns null rather than an empty report.
		switch (variable)
		{
		case SideLength: setSideLength(userValue); break;
		case Height: setHeight(userValue); break;
		case Area: setSecondInput(userValue); break;
		case Volume: setVolume(userValue); break;
		case FaceArea: setFaceArea(userValue); break;
		case BaseArea: setBaseArea(userValue); break;
		case BaseHeight: setBaseHeight(userValue); break;
		case BaseHeightOneThird: setBaseHeightOneThird(userValue); break;
		case BaseHeightTwoThirds: setBaseHeightTwoThirds(userValue); break;
		case BasePerimeter: setFirstInput(userValue); break;
		case LateralHeight: setLateralHeight(userValue); break;
		case LateralEdge: setLateralEdge(userValue); break;
		case AngleLateralEdgeAndBase: setAngleLateralEdgeAndBase(userValue); break;
		case AngleBaseAndLateralEdges: setAngleBaseAndLateralEdges(userValue); break;
		case AngleLateralEdges: setAngleLateralEdges(userValue); break;
		case AngleLateralHeightAndBase: setAngleLateralHeightAndBase(userValue); break;
		case AreaCrossSection: setAreaCrossSection(userValue); break;
		default: break;
		}
		return null;
	}

	/** 
	 * Ustawia wartość zmiennej bez powiadomienia o zmianie.
	 * @param id Indeks zmiennej (wartość enum PyramidVariable).
	 * @param value Wyrażenie.
	 */
	@Override
	public void setCellValue(int id, Expression value)
	{
		// Writes a field without notifyChange; the compute and derive methods store their results
		// this way.
		PyramidVariable variable = PyramidVariable.values()[id];
		switch (variable)
		{
		case SideLength: sideLength = value; break;
		case Height: height = value; break;
		case Area: secondInput = value; break;
		case Volume: volume = value; break;
		case FaceArea: faceArea = value; break;
		case BaseArea: baseArea = value; break;
		case BaseHeight: baseHeight = value; break;
		case BaseHeightOneThird: baseHeightOneThird = value; break;
		case BaseHeightTwoThirds: baseHeightTwoThirds = value; break;
		case BasePerimeter: firstInput = value; break;
		case LateralHeight: lateralHeight = value; break;
		case LateralEdge: lateralEdge = value; break;
		case AngleLateralEdgeAndBase: angleLateralEdgeAndBase = value; break;
		case AngleBaseAndLateralEdges: angleBaseAndLateralEdges = value; break;
		case AngleLateralEdges: angleLateralEdges = value; break;
		case AngleLateralHeightAndBase: angleLateralHeightAndBase = value; break;
		case AreaCrossSection: areaCrossSection = value; break;
		default: break;
		}
	}

	@Override
	public void resetCaches()
	{
		// The values of the ids in pendingIds are nulled before the base reset, so these values do
		// not outlive it.
		for (Integer i: pendingIds)
			setCellValue(i, null);
		super.resetCaches();
	}

	/* ***
	 Methods used to derive changes
	*** */

	// numbers are positions in PyramidVariable
	private EquationKey baseKey(PyramidVariable type)
	{
		// Result keys match the slots buildEquilateralTriangle fills: SideA, HeightA, Area,
		// Circumradius, Inradius and Perimeter. A position not listed returns null, so
		// deriveFromBase must only receive base quantities as source and target.
		switch (type.ordinal())
		{
		case 0: return EquationKey.SideA;
		case 8: return EquationKey.HeightA;
		case 6: return EquationKey.Area;
		case 9: return EquationKey.Circumradius;
		case 10: return EquationKey.Inradius;
		case 11: return EquationKey.Perimeter;
		}
		return null;
	}

	private EquationKey heightTriangleKey(PyramidVariable type)
	{
		// Height right triangle: the lateral height is the hypotenuse SideC, the pyramid height
		// SideB and a third of the base height SideA, with the lateral-height angle as Beta; any
		// other variable gives null.
		switch (type)
		{
		case LateralHeight: return EquationKey.SideC;
		case AngleLateralHeightAndBase: return EquationKey.Beta;
		case Height: return EquationKey.SideB;
		case BaseHeightOneThird: return EquationKey.SideA;
		default: return null;
		}
	}

	private EquationKey edgeTriangleKey(PyramidVariable type)
	{
		// Edge right triangle: the lateral edge is the hypotenuse SideC, the pyramid height SideB
		// and two thirds of the base height SideA, with the lateral-edge angle as Beta; any other
		// variable gives null.
		switch (type)
		{
		case LateralEdge: return EquationKey.SideC;
		case BaseHeightTwoThirds: return EquationKey.SideA;
		case AngleLateralEdgeAndBase: return EquationKey.Beta;
		case Height: return EquationKey.SideB;
		default: return null;
		}
	}

	private EquationKey faceKey(PyramidVariable type)
	{
		// Isosceles face: base edge SideA, lateral edge SideB, lateral height HeightA, face area
		// Area, apex angle Alpha and base angle Beta, the same layout as buildIsoscelesTriangle;
		// any other variable gives null.
		switch (type)
		{
		case SideLength: return EquationKey.SideA;
		case LateralEdge: return EquationKey.SideB;
		case FaceArea: return EquationKey.Area;
		case LateralHeight: return EquationKey.HeightA;
		case AngleBaseAndLateralEdges: return EquationKey.Beta;
		case AngleLateralEdges: return EquationKey.Alpha;
		default: return null;
		}
	}

	// numbers are positions in PyramidVariable
	private EquationKey crossSectionKey(PyramidVariable type)
	{
		// Results match buildTriangle's layout, where SideA is the base height, SideB the lateral
		// edge, SideC the lateral height, HeightA the pyramid height, Area the section area, and
		// Beta and Gamma the two base angles; a position not listed gives null.
		switch (type.ordinal())
		{
		case 12: return EquationKey.Area;
		case 2: return EquationKey.SideB;
		case 3: return EquationKey.SideC;
		case 1: return EquationKey.HeightA;
		case 8: return EquationKey.SideA;
		case 13: return EquationKey.Gamma;
		case 14: return EquationKey.Beta;
		}
		return null;
	}

	/**
	 * Tries to derive one quantity from those in active and reports whether a rule fired. A
	 * quantity already in the list is skipped at once, which is what lets onChanged's loop end.
	 * Within each case the rules are tried in order and the first pair present wins; true is
	 * returned once that pair is present, whatever the derive call manages to store.
	 */
	private boolean canDerive(PyramidVariable input, ArrayList<Integer> active)
	{
		if (active.contains(input.ordinal()))
			return false;
		switch (input)
		{
		// Volume needs height plus base area or base edge; base area is preferred when both are
		// known.
		case Volume:
			if (active.contains(PyramidVariable.BaseArea.ordinal())
					&& active.contains(PyramidVariable.Height.ordinal()))
			{
				computeVolume(PyramidVariable.BaseArea);
				return true;
			}
			if (active.contains(PyramidVariable.SideLength.ordinal())
					&& active.contains(PyramidVariable.Height.ordinal()))
			{
				computeVolume(PyramidVariable.SideLength);
				return true;
			}
			break;

		// Total area comes only from base area and face area; every other route to it goes through
		// those two first.
		case Area:
			if (active.contains(PyramidVariable.FaceArea.ordinal())
					&& active.contains(PyramidVariable.BaseArea.ordinal()))
			{
				computeArea();
				return true;
			}
			break;

		// Face area comes first from total and base area, then through the isosceles face from two
		// lengths, or a length plus a face angle.
		case FaceArea:
			if (active.contains(PyramidVariable.Area.ordinal())
					&& active.contains(PyramidVariable.BaseArea.ordinal()))
			{
				computeFaceArea();
				return true;
			}
			if (active.contains(PyramidVariable.SideLength.ordinal())
					&& active.contains(PyramidVariable.LateralHeight.ordinal()))
			{
				deriveFromLateralFace(input, PyramidVariable.SideLength, PyramidVariable.LateralHeight);
				return true;
			}
			if (active.contains(PyramidVariable.SideLength.ordinal())
					&& active.contains(PyramidVariable.LateralEdge.ordinal()))
			{
				deriveFromLateralFace(input, PyramidVariable.SideLength, PyramidVariable.LateralEdge);
				return true;
			}
			if (active.contains(PyramidVariable.LateralHeight.ordinal())
					&& active.contains(PyramidVariable.LateralEdge.ordinal()))
			{
				deriveFromLateralFace(input, PyramidVariable.LateralHeight, PyramidVariable.LateralEdge);
				return true;
			}
			if (active.contains(PyramidVariable.SideLength.ordinal())
					&& active.contains(PyramidVariable.AngleLateralEdges.ordinal()))
			{
				deriveFromLateralFace(input, PyramidVariable.SideLength, PyramidVariable.AngleLateralEdges);
				return true;
			}
			if (active.contains(PyramidVariable.SideLength.ordinal())
					&& active.contains(PyramidVariable.AngleBaseAndLateralEdges.ordinal()))
			{
				deriveFromLateralFace(input, PyramidVariable.SideLength, PyramidVariable.AngleBaseAndLateralEdges);
				return true;
			}
			if (active.contains(PyramidVariable.LateralHeight.ordinal())
					&& active.contains(PyramidVariable.AngleLateralEdges.ordinal()))
			{
				deriveFromLateralFace(input, PyramidVariable.LateralHeight, PyramidVariable.AngleLateralEdges);
				return true;
			}
			if (active.contains(PyramidVariable.LateralHeight.ordinal())
					&& active.contains(PyramidVariable.AngleBaseAndLateralEdges.ordinal()))
			{
				deriveFromLateralFace(input, PyramidVariable.LateralHeight, PyramidVariable.AngleBaseAndLateralEdges);
				return true;
			}
			if (active.contains(PyramidVariable.LateralEdge.ordinal())
					&& active.contains(PyramidVariable.AngleLateralEdges.ordinal()))
			{
				deriveFromLateralFace(input, PyramidVariable.LateralEdge, PyramidVariable.AngleLateralEdges);
				return true;
			}
			if (active.contains(PyramidVariable.LateralEdge.ordinal())
					&& active.contains(PyramidVariable.AngleBaseAndLateralEdges.ordinal()))
			{
				deriveFromLateralFace(input, PyramidVariable.LateralEdge, PyramidVariable.AngleBaseAndLateralEdges);
				return true;
			}
			break;

		// Height comes from volume with edge or base area, from base height with cross-section
		// area, or from one of the two right triangles, using a side or angle it shares with the
		// pyramid height.
		case Height:
			if (active.contains(PyramidVariable.Volume.ordinal())
					&& active.contains(PyramidVariable.SideLength.ordinal()))
			{
				deriveFromVolume(input, PyramidVariable.SideLength);
				return true;
			}
			if (active.contains(PyramidVariable.Volume.ordinal())
					&& active.contains(PyramidVariable.BaseArea.ordinal()))
			{
				deriveFromVolume(input, PyramidVariable.BaseArea);
				return true;
			}
			if (active.contains(PyramidVariable.BaseHeight.ordinal())
					&& active.contains(PyramidVariable.AreaCrossSection.ordinal()))
			{
				deriveFromCrossSection(input, PyramidVariable.AreaCrossSection, PyramidVariable.BaseHeight);
				return true;
			}
			if (active.contains(PyramidVariable.BaseHeight.ordinal())
					&& active.contains(PyramidVariable.AreaCrossSection.ordinal()))
			{
				deriveFromCrossSection(input, PyramidVariable.AreaCrossSection, PyramidVariable.BaseHeight);
				return true;
			}
			if (active.contains(PyramidVariable.LateralHeight.ordinal())
					&& active.contains(PyramidVariable.BaseHeightOneThird.ordinal()))
			{
				deriveFromHeightTriangle(input, PyramidVariable.BaseHeightOneThird, PyramidVariable.LateralHeight);
				return true;
			}
			if (active.contains(PyramidVariable.LateralEdge.ordinal())
					&& active.contains(PyramidVariable.BaseHeightTwoThirds.ordinal()))
			{
				deriveRatio(input, PyramidVariable.BaseHeightTwoThirds, PyramidVariable.LateralEdge);
				return true;
			}
			if (active.contains(PyramidVariable.LateralHeight.ordinal())
					&& active.contains(PyramidVariable.AngleLateralHeightAndBase.ordinal()))
			{
				deriveFromHeightTriangle(input, PyramidVariable.LateralHeight, PyramidVariable.AngleLateralHeightAndBase);
				return true;
			}
			if (active.contains(PyramidVariable.BaseHeightOneThird.ordinal())
					&& active.contains(PyramidVariable.AngleLateralHeightAndBase.ordinal()))
			{
				deriveFromHeightTriangle(input, PyramidVariable.BaseHeightOneThird, PyramidVariable.AngleLateralHeightAndBase);
				return true;
			}
			if (active.contains(PyramidVariable.LateralEdge.ordinal())
					&& active.contains(PyramidVariable.AngleLateralEdgeAndBase.ordinal()))
			{
				deriveRatio(input, PyramidVariable.LateralEdge, PyramidVariable.AngleLateralEdgeAndBase);
				return true;
			}
			if (active.contains(PyramidVariable.BaseHeightTwoThirds.ordinal())
					&& active.contains(PyramidVariable.AngleLateralEdgeAndBase.ordinal()))
			{
				deriveRatio(input, PyramidVariable.BaseHeightTwoThirds, PyramidVariable.AngleLateralEdgeAndBase);
				return true;
			}
			break;

		// Lateral edge comes from the isosceles face or the edge right triangle; the order of the
		// two inputs only decides which is loaded while auto-solving is off.
		case LateralEdge:
			if (active.contains(PyramidVariable.SideLength.ordinal())
					&& active.contains(PyramidVariable.LateralHeight.ordinal()))
			{
				deriveFromLateralFace(input, PyramidVariable.LateralHeight, PyramidVariable.SideLength);
				return true;
			}
			if (active.contains(PyramidVariable.BaseHeightTwoThirds.ordinal())
					&& active.contains(PyramidVariable.Height.ordinal()))
			{
				deriveRatio(input, PyramidVariable.Height, PyramidVariable.BaseHeightTwoThirds);
				return true;
			}
			if (active.contains(PyramidVariable.BaseHeightTwoThirds.ordinal())
					&& active.contains(PyramidVariable.AngleLateralEdgeAndBase.ordinal()))
			{
				deriveRatio(input, PyramidVariable.BaseHeightTwoThirds, PyramidVariable.AngleLateralEdgeAndBase);
				return true;
			}
			if (active.contains(PyramidVariable.Height.ordinal())
					&& active.contains(PyramidVariable.AngleLateralEdgeAndBase.ordinal()))
			{
				deriveRatio(input, PyramidVariable.Height, PyramidVariable.AngleLateralEdgeAndBase);
				return true;
			}
			if (active.contains(PyramidVariable.SideLength.ordinal())
					&& active.contains(PyramidVariable.AngleBaseAndLateralEdges.ordinal()))
			{
				deriveFromLateralFace(input, PyramidVariable.SideLength, PyramidVariable.AngleBaseAndLateralEdges);
				return true;
			}
			if (active.contains(PyramidVariable.SideLength.ordinal())
					&& active.contains(PyramidVariable.AngleLateralEdges.ordinal()))
			{
				deriveFromLateralFace(input, PyramidVariable.SideLength, PyramidVariable.AngleLateralEdges);
				return true;
			}
			if (active.contains(PyramidVariable.LateralHeight.ordinal())
					&& active.contains(PyramidVariable.AngleBaseAndLateralEdges.ordinal()))
			{
				deriveFromLateralFace(input, PyramidVariable.LateralHeight, PyramidVariable.AngleBaseAndLateralEdges);
				return true;
			}
			if (active.contains(PyramidVariable.LateralHeight.ordinal())
					&& active.contains(PyramidVariable.AngleLateralEdges.ordinal()))
			{
				deriveFromLateralFace(input, PyramidVariable.LateralHeight, PyramidVariable.AngleLateralEdges);
				return true;
			}
			if (active.contains(PyramidVariable.SideLength.ordinal())
					&& active.contains(PyramidVariable.FaceArea.ordinal()))
			{
				deriveFromLateralFace(input, PyramidVariable.FaceArea, PyramidVariable.SideLength);
				return true;
			}
			if (active.contains(PyramidVariable.LateralHeight.ordinal())
					&& active.contains(PyramidVariable.FaceArea.ordinal()))
			{
				deriveFromLateralFace(input, PyramidVariable.FaceArea, PyramidVariable.LateralHeight);
				return true;
			}
			break;

		// Lateral height comes from the face with base edge, lateral edge, face area or a face
		// angle, or from the height right triangle with height, a third of the base height or its
		// angle.
		case LateralHeight:
			if (active.contains(PyramidVariable.SideLength.ordinal())
					&& active.contains(PyramidVariable.FaceArea.ordinal()))
			{
				deriveFromLateralFace(input, PyramidVariable.FaceArea, PyramidVariable.SideLength);
				return true;
			}
			if (active.contains(PyramidVariable.SideLength.ordinal())
					&& active.contains(PyramidVariable.LateralEdge.ordinal()))
			{
				deriveFromLateralFace(input, PyramidVariable.LateralEdge, PyramidVariable.SideLength);
				return true;
			}
			if (active.contains(PyramidVariable.BaseHeightOneThird.ordinal())
					&& active.contains(PyramidVariable.Height.ordinal()))
			{
				deriveFromHeightTriangle(input, PyramidVariable.Height, PyramidVariable.BaseHeightOneThird);
				return true;
			}
			if (active.contains(PyramidVariable.BaseHeightOneThird.ordinal())
					&& active.contains(PyramidVariable.AngleLateralHeightAndBase.ordinal()))
			{
				deriveFromHeightTriangle(input, PyramidVariable.BaseHeightOneThird, PyramidVariable.AngleLateralHeightAndBase);
				return true;
			}
			if (active.contains(PyramidVariable.Height.ordinal())
					&& active.contains(PyramidVariable.AngleLateralHeightAndBase.ordinal()))
			{
				deriveFromHeightTriangle(input, PyramidVariable.Height, PyramidVariable.AngleLateralHeightAndBase);
				return true;
			}
			if (active.contains(PyramidVariable.SideLength.ordinal())
					&& active.contains(PyramidVariable.AngleBaseAndLateralEdges.ordinal()))
			{
				deriveFromLateralFace(input, PyramidVariable.SideLength, PyramidVariable.AngleBaseAndLateralEdges);
				return true;
			}
			if (active.contains(PyramidVariable.SideLength.ordinal())
					&& active.contains(PyramidVariable.AngleLateralEdges.ordinal()))
			{
				deriveFromLateralFace(input, PyramidVariable.SideLength, PyramidVariable.AngleLateralEdges);
				return true;
			}
			if (active.contains(PyramidVariable.LateralEdge.ordinal())
					&& active.contains(PyramidVariable.AngleBaseAndLateralEdges.ordinal()))
			{
				deriveFromLateralFace(input, PyramidVariable.LateralEdge, PyramidVariable.AngleBaseAndLateralEdges);
				return true;
			}
			if (active.contains(PyramidVariable.LateralEdge.ordinal())
					&& active.contains(PyramidVariable.AngleLateralEdges.ordinal()))
			{
				deriveFromLateralFace(input, PyramidVariable.LateralEdge, PyramidVariable.AngleLateralEdges);
				return true;
			}
			if (active.contains(PyramidVariable.LateralEdge.ordinal())
					&& active.contains(PyramidVariable.FaceArea.ordinal()))
			{
				deriveFromLateralFace(input, PyramidVariable.FaceArea, PyramidVariable.LateralEdge);
				return true;
			}
			break;

		// Any single base quantity fixes the equilateral base, so one is enough; the cross-section
		// rule with height and section area applies only when none is known.
		case BaseHeight:
			if (active.contains(PyramidVariable.SideLength.ordinal()))
			{
				deriveFromBase(input, PyramidVariable.SideLength);
				return true;
			}
			if (active.contains(PyramidVariable.BaseHeightOneThird.ordinal()))
			{
				deriveFromBase(input, PyramidVariable.BaseHeightOneThird);
				return true;
			}
			if (active.contains(PyramidVariable.BaseHeightTwoThirds.ordinal()))
			{
				deriveFromBase(input, PyramidVariable.BaseHeightTwoThirds);
				return true;
			}
			if (active.contains(PyramidVariable.BaseArea.ordinal()))
			{
				deriveFromBase(input, PyramidVariable.BaseArea);
				return true;
			}
			if (active.contains(PyramidVariable.BasePerimeter.ordinal()))
			{
				deriveFromBase(input, PyramidVariable.BasePerimeter);
				return true;
			}
			if (active.contains(PyramidVariable.AreaCrossSection.ordinal())
					&& active.contains(PyramidVariable.Height.ordinal()))
			{
				deriveFromCrossSection(input, PyramidVariable.Height, PyramidVariable.AreaCrossSection);
				return true;
			}
			break;

		// Base area also accepts volume with height, then total area with face area, when no base
		// length is known.
		case BaseArea:
			if (active.contains(PyramidVariable.SideLength.ordinal()))
			{
				deriveFromBase(input, PyramidVariable.SideLength);
				return true;
			}
			if (active.contains(PyramidVariable.BaseHeight.ordinal()))
			{
				deriveFromBase(input, PyramidVariable.BaseHeight);
				return true;
			}
			if (active.contains(PyramidVariable.BaseHeightOneThird.ordinal()))
			{
				deriveFromBase(input, PyramidVariable.BaseHeightOneThird);
				return true;
			}
			if (active.contains(PyramidVariable.BaseHeightTwoThirds.ordinal()))
			{
				deriveFromBase(input, PyramidVariable.BaseHeightTwoThirds);
				return true;
			}
			if (active.contains(PyramidVariable.BasePerimeter.ordinal()))
			{
				deriveFromBase(input, PyramidVariable.BasePerimeter);
				return true;
			}
			if (active.contains(PyramidVariable.Volume.ordinal())
					&& active.contains(PyramidVariable.Height.ordinal()))
			{
				deriveFromVolume(PyramidVariable.BaseArea, PyramidVariable.Height);
				return true;
			}
			if (active.contains(PyramidVariable.Area.ordinal())
					&& active.contains(PyramidVariable.FaceArea.ordinal()))
			{
				computeBaseArea();
				return true;
			}
			break;

		// A third of the base height comes from the base first, then from the height right
		// triangle with two of height, lateral height and their angle.
		case BaseHeightOneThird:
			if (active.contains(PyramidVariable.SideLength.ordinal()))
			{
				deriveFromBase(input, PyramidVariable.SideLength);
				return true;
			}
			if (active.contains(PyramidVariable.BaseHeight.ordinal()))
			{
				deriveFromBase(input, PyramidVariable.BaseHeight);
				return true;
			}
			if (active.contains(PyramidVariable.BaseHeightTwoThirds.ordinal()))
			{
				deriveFromBase(input, PyramidVariable.BaseHeightTwoThirds);
				return true;
			}
			if (active.contains(PyramidVariable.BaseArea.ordinal()))
			{
				deriveFromBase(input, PyramidVariable.BaseArea);
				return true;
			}
			if (active.contains(PyramidVariable.BasePerimeter.ordinal()))
			{
				deriveFromBase(input, PyramidVariable.BasePerimeter);
				return true;
			}
			if (active.contains(PyramidVariable.LateralHeight.ordinal())
					&& active.contains(PyramidVariable.Height.ordinal()))
			{
				deriveFromHeightTriangle(input, PyramidVariable.Height, PyramidVariable.LateralHeight);
				return true;
			}
			if (active.contains(PyramidVariable.LateralHeight.ordinal())
					&& active.contains(PyramidVariable.AngleLateralHeightAndBase.ordinal()))
			{
				deriveFromHeightTriangle(input, PyramidVariable.LateralHeight, PyramidVariable.AngleLateralHeightAndBase);
				return true;
			}
			if (active.contains(PyramidVariable.Height.ordinal())
					&& active.contains(PyramidVariable.AngleLateralHeightAndBase.ordinal()))
			{
				deriveFromHeightTriangle(input, PyramidVariable.Height, PyramidVariable.AngleLateralHeightAndBase);
				return true;
			}
			break;

		// Two thirds of the base height comes from the base first, then from the edge right
		// triangle with two of height, lateral edge and its angle.
		case BaseHeightTwoThirds:
			if (active.contains(PyramidVariable.SideLength.ordinal()))
			{
				deriveFromBase(input, PyramidVariable.SideLength);
				return true;
			}
			if (active.contains(PyramidVariable.BaseHeightOneThird.ordinal()))
			{
				deriveFromBase(input, PyramidVariable.BaseHeightOneThird);
				return true;
			}
			if (active.contains(PyramidVariable.BaseHeight.ordinal()))
			{
				deriveFromBase(input, PyramidVariable.BaseHeight);
				return true;
			}
			if (active.contains(PyramidVariable.BaseArea.ordinal()))
			{
				deriveFromBase(input, PyramidVariable.BaseArea);
				return true;
			}
			if (active.contains(PyramidVariable.BasePerimeter.ordinal()))
			{
				deriveFromBase(input, PyramidVariable.BasePerimeter);
				return true;
			}
			if (active.contains(PyramidVariable.LateralEdge.ordinal())
					&& active.contains(PyramidVariable.Height.ordinal()))
			{
				deriveRatio(input, PyramidVariable.Height, PyramidVariable.LateralEdge);
				return true;
			}
			if (active.contains(PyramidVariable.LateralEdge.ordinal())
					&& active.contains(PyramidVariable.AngleLateralEdgeAndBase.ordinal()))
			{
				deriveRatio(input, PyramidVariable.LateralEdge, PyramidVariable.AngleLateralEdgeAndBase);
				return true;
			}
			if (active.contains(PyramidVariable.Height.ordinal())
					&& active.contains(PyramidVariable.AngleLateralEdgeAndBase.ordinal()))
			{
				deriveRatio(input, PyramidVariable.Height, PyramidVariable.AngleLateralEdgeAndBase);
				return true;
			}
			break;

		// Perimeter comes only from another base quantity.
		case BasePerimeter:
			if (active.contains(PyramidVariable.SideLength.ordinal()))
			{
				deriveFromBase(input, PyramidVariable.SideLength);
				return true;
			}
			if (active.contains(PyramidVariable.BaseHeight.ordinal()))
			{
				deriveFromBase(input, PyramidVariable.BaseHeight);
				return true;
			}
			if (active.contains(PyramidVariable.BaseHeightOneThird.ordinal()))
			{
				deriveFromBase(input, PyramidVariable.BaseHeightOneThird);
				return true;
			}
			if (active.contains(PyramidVariable.BaseHeightTwoThirds.ordinal()))
			{
				deriveFromBase(input, PyramidVariable.BaseHeightTwoThirds);
				return true;
			}
			if (active.contains(PyramidVariable.BaseArea.ordinal()))
			{
				deriveFromBase(input, PyramidVariable.BaseArea);
				return true;
			}
			break;

		// Base edge comes from the base first, then from the face, from volume with height, and
		// last from lateral edge with face area.
		case SideLength:
			if (active.contains(PyramidVariable.BasePerimeter.ordinal()))
			{
				deriveFromBase(input, PyramidVariable.BasePerimeter);
				return true;
			}
			if (active.contains(PyramidVariable.BaseHeight.ordinal()))
			{
				deriveFromBase(input, PyramidVariable.BaseHeight);
				return true;
			}
			if (active.contains(PyramidVariable.BaseHeightOneThird.ordinal()))
			{
				deriveFromBase(input, PyramidVariable.BaseHeightOneThird);
				return true;
			}
			if (active.contains(PyramidVariable.BaseHeightTwoThirds.ordinal()))
			{
				deriveFromBase(input, PyramidVariable.BaseHeightTwoThirds);
				return true;
			}
			if (active.contains(PyramidVariable.BaseArea.ordinal()))
			{
				deriveFromBase(input, PyramidVariable.BaseArea);
				return true;
			}
			if (active.contains(PyramidVariable.FaceArea.ordinal())
					&& active.contains(PyramidVariable.LateralHeight.ordinal()))
			{
				deriveFromLateralFace(input, PyramidVariable.LateralHeight, PyramidVariable.FaceArea);
				return true;
			}
			if (active.contains(PyramidVariable.LateralEdge.ordinal())
					&& active.contains(PyramidVariable.LateralHeight.ordinal()))
			{
				deriveFromLateralFace(input, PyramidVariable.LateralHeight, PyramidVariable.LateralEdge);
				return true;
			}
			if (active.contains(PyramidVariable.LateralEdge.ordinal())
					&& active.contains(PyramidVariable.AngleBaseAndLateralEdges.ordinal()))
			{
				deriveFromLateralFace(input, PyramidVariable.AngleBaseAndLateralEdges, PyramidVariable.LateralEdge);
				return true;
			}
			if (active.contains(PyramidVariable.LateralEdge.ordinal())
					&& active.contains(PyramidVariable.AngleLateralEdges.ordinal()))
			{
				deriveFromLateralFace(input, PyramidVariable.AngleLateralEdges, PyramidVariable.LateralEdge);
				return true;
			}
			if (active.contains(PyramidVariable.LateralHeight.ordinal())
					&& active.contains(PyramidVariable.AngleBaseAndLateralEdges.ordinal()))
			{
				deriveFromLateralFace(input, PyramidVariable.AngleBaseAndLateralEdges, PyramidVariable.LateralHeight);
				return true;
			}
			if (active.contains(PyramidVariable.LateralHeight.ordinal())
					&& active.contains(PyramidVariable.AngleLateralEdges.ordinal()))
			{
				deriveFromLateralFace(input, PyramidVariable.AngleLateralEdges, PyramidVariable.LateralHeight);
				return true;
			}
			if (active.contains(PyramidVariable.Volume.ordinal())
					&& active.contains(PyramidVariable.Height.ordinal()))
			{
				deriveFromVolume(input, PyramidVariable.Height);
				return true;
			}
			if (active.contains(PyramidVariable.LateralEdge.ordinal())
					&& active.contains(PyramidVariable.FaceArea.ordinal()))
			{
				deriveFromLateralFace(input, PyramidVariable.FaceArea, PyramidVariable.LateralEdge);
				return true;
			}
			break;

		// A face base angle follows from the apex angle alone, (180° − Alpha)/2, so one input is
		// enough; an apex of 40° gives 70°.
		case AngleBaseAndLateralEdges:
			if (active.contains(PyramidVariable.AngleLateralEdges.ordinal()))
			{
				deriveFromFace(input, PyramidVariable.AngleLateralEdges);
				return true;
			}
			if (active.contains(PyramidVariable.SideLength.ordinal())
					&& active.contains(PyramidVariable.LateralEdge.ordinal()))
			{
				deriveFromLateralFace(input, PyramidVariable.LateralEdge, PyramidVariable.SideLength);
				return true;
			}
			if (active.contains(PyramidVariable.SideLength.ordinal())
					&& active.contains(PyramidVariable.LateralHeight.ordinal()))
			{
				deriveFromLateralFace(input, PyramidVariable.LateralHeight, PyramidVariable.SideLength);
				return true;
			}
			if (active.contains(PyramidVariable.LateralEdge.ordinal())
					&& active.contains(PyramidVariable.LateralHeight.ordinal()))
			{
				deriveFromLateralFace(input, PyramidVariable.LateralHeight, PyramidVariable.LateralEdge);
				return true;
			}
			break;

		// The apex angle follows from a base angle alone, 180° − 2·Beta, or from two face lengths;
		// a base angle of 70° gives 40°.
		case AngleLateralEdges:
			if (active.contains(PyramidVariable.AngleBaseAndLateralEdges.ordinal()))
			{
				deriveFromFace(input, PyramidVariable.AngleBaseAndLateralEdges);
				return true;
			}
			if (active.contains(PyramidVariable.SideLength.ordinal())
					&& active.contains(PyramidVariable.LateralEdge.ordinal()))
			{
				deriveFromLateralFace(input, PyramidVariable.LateralEdge, PyramidVariable.SideLength);
				return true;
			}
			if (active.contains(PyramidVariable.SideLength.ordinal())
					&& active.contains(PyramidVariable.LateralHeight.ordinal()))
			{
				deriveFromLateralFace(input, PyramidVariable.LateralHeight, PyramidVariable.SideLength);
				return true;
			}
			if (active.contains(PyramidVariable.LateralEdge.ordinal())
					&& active.contains(PyramidVariable.LateralHeight.ordinal()))
			{
				deriveFromLateralFace(input, PyramidVariable.LateralHeight, PyramidVariable.LateralEdge);
				return true;
			}
			break;

		// This base angle comes only from its right triangle; its link to the other base angle is
		// applied after the loop in onChanged.
		case AngleLateralHeightAndBase:
			if (active.contains(PyramidVariable.BaseHeightOneThird.ordinal())
					&& active.contains(PyramidVariable.LateralHeight.ordinal()))
			{
				deriveFromHeightTriangle(input, PyramidVariable.BaseHeightOneThird, PyramidVariable.LateralHeight);
				return true;
			}
			if (active.contains(PyramidVariable.BaseHeightOneThird.ordinal())
					&& active.contains(PyramidVariable.Height.ordinal()))
			{
				deriveFromHeightTriangle(input, PyramidVariable.BaseHeightOneThird, PyramidVariable.Height);
				return true;
			}
			if (active.contains(PyramidVariable.Height.ordinal())
					&& active.contains(PyramidVariable.LateralHeight.ordinal()))
			{
				deriveFromHeightTriangle(input, PyramidVariable.Height, PyramidVariable.LateralHeight);
				return true;
			}
			break;

		// Same as the other base angle, using the edge right triangle; for height 4 and two thirds
		// of the base height 2√3, tan = 4/3.464 ≈ 1.155, about 49.1°.
		case AngleLateralEdgeAndBase:
			if (active.contains(PyramidVariable.BaseHeightTwoThirds.ordinal())
					&& active.contains(PyramidVariable.LateralEdge.ordinal()))
			{
				deriveRatio(input, PyramidVariable.BaseHeightTwoThirds, PyramidVariable.LateralEdge);
				return true;
			}
			if (active.contains(PyramidVariable.BaseHeightTwoThirds.ordinal())
					&& active.contains(PyramidVariable.Height.ordinal()))
			{
				deriveRatio(input, PyramidVariable.BaseHeightTwoThirds, PyramidVariable.Height);
				return true;
			}
			if (active.contains(PyramidVariable.Height.ordinal())
					&& active.contains(PyramidVariable.LateralEdge.ordinal()))
			{
				deriveRatio(input, PyramidVariable.Height, PyramidVariable.LateralEdge);
				return true;
			}
			break;

		// Cross-section area needs base height and pyramid height, the base and altitude of that
		// triangle: 3√3 and 4 give ≈ 10.39.
		case AreaCrossSection:
			if (active.contains(PyramidVariable.BaseHeight.ordinal())
					&& active.contains(PyramidVariable.Height.ordinal()))
			{
				deriveFromCrossSection(input, PyramidVariable.Height, PyramidVariable.BaseHeight);
				return true;
			}
			break;

		default: break;
		}
		return false;
	}

	/**
	 * Oblicza objętość z wysokości oraz boku podstawy albo pola podstawy.
	 * @param factor SideLength albo BaseArea.
	 */
	public void computeVolume(PyramidVariable factor)
	{
		// factor picks the second input; anything other than SideLength reads baseArea.
		Expression two;
		if (factor == PyramidVariable.SideLength)
			two = sideLength;
		else
			two = baseArea;
		// Nothing is recorded when either input is missing.
		if (two == null || height == null)
			return;
		int id = PyramidVariable.Volume.ordinal();
		// Each step lists the general formula, its inputs, the formula with values substituted and
		// the result line, in that order.
		beginStep(id);
		if (factor == PyramidVariable.SideLength)
		{
			getCalculationNode(id).addNormalized(new Item(formulas.volumeFromSide()));
			addFormulaInputs(id, new int[] {
					PyramidVariable.Height.ordinal(), factor.ordinal() });
			getCalculationNode(id).addNormalized(new Item(formulas.buildVolumeFromSide(two, height)));
			// V = a²·√3·H/12; for a = 6 and H = 4 this is 12√3 ≈ 20.78.
			volume = Expression2.product(
					Expression2.product(Expression2.power(two, new Fraction(2L)), MathUtils.fractionSqrt(3L, 1L)),
					Expression2.product(height, new RationalExpr(1L, 12L)));
		}
		else
		{
			getCalculationNode(id).addNormalized(new Item(formulas.volumeFromBaseAndHeight()));
			addFormulaInputs(id, new int[] {
					PyramidVariable.Height.ordinal(), factor.ordinal() });
			getCalculationNode(id).addNormalized(new Item(formulas.buildVolumeFromBaseAndHeight(two, height)));
			// V = B·H/3; with B = 9√3 and H = 4 it is again 12√3 ≈ 20.78, matching the edge
			// formula.
			volume = Expression2.product(Expression2.product(two, new RationalExpr(1L, 3L)), height);
		}
		getCalculationNode(id).addNormalized(new Item(formulas.resultLine(id, volume)));
		endStep(id);
	}

	/**
	 * Wylicza bok podstawy, wysokość albo pole podstawy z objętości i drugiej danej.
	 * @param target Zmienna wyjściowa.
	 * @param factor Druga dana: SideLength, Height albo BaseArea.
	 */
	public void deriveFromVolume(PyramidVariable target, PyramidVariable factor)
	{
		// factor picks the known companion of volume: base edge, height or base area.
		Expression two;
		if (factor == PyramidVariable.SideLength)
			two = sideLength;
		else if (factor == PyramidVariable.Height)
			two = height;
		else
			two = baseArea;
		if (two == null || volume == null)
			return;
		int id = target.ordinal();
		beginStep(id);
		Expression2 result;
		// Base edge from volume and height, a² = 4√3·V/H; the right side is set from this.height
		// rather than two, so factor must be Height, as canDerive passes it. V = 12√3 and H = 4
		// give a² = 36, so a = 6.
		if (target == PyramidVariable.SideLength)
		{
			getCalculationNode(id).addNormalized(new Item(formulas.volumeFromSide()));
			getCalculationNode(id).addNormalized(new Item(formulas.sideLengthFormula()));
			addFormulaInputs(id, new int[] {
					PyramidVariable.Volume.ordinal(), factor.ordinal() });
			getCalculationNode(id).addNormalized(new Item(formulas.buildSideLengthFormula(volume, two)));
			result = new Expression2(Expression2.product(Expression2.product(volume, MathUtils.fractionSqrt(3L, 1L)),
					new RationalExpr(4L)), Expression2.Operator.Division, new Fraction(1L, 2L));
			result.setRight(height.clone());
			result.simplify();
		} 
		else if (factor == PyramidVariable.SideLength && target == PyramidVariable.Height)
		{
			getCalculationNode(id).addNormalized(new Item(formulas.volumeFromSide()));
			getCalculationNode(id).addNormalized(new Item(formulas.heightFormula()));
			addFormulaInputs(id, new int[] {
					PyramidVariable.Volume.ordinal(), factor.ordinal() });
			getCalculationNode(id).addNormalized(new Item(formulas.buildHeightFormula(volume, two)));
			result = new Expression2(Expression2.product(Expression2.product(volume, MathUtils.fractionSqrt(3L, 1L)),
					new RationalExpr(4L)), Expression2.Operator.Division);
			result.setRight(Expression2.power(this.sideLength, new Fraction(2L)));
			result.simplify();
		}
		else 
		{
			getCalculationNode(id).addNormalized(new Item(formulas.volumeFromBaseAndHeight()));
			getCalculationNode(id).addNormalized(new Item(formulas.formulaForVariable(id)));
			addFormulaInputs(id, new int[] {
					PyramidVariable.Volume.ordinal(), factor.ordinal() });
			getCalculationNode(id).addNormalized(new Item(formulas.buildFormulaForVariable(id, volume, two)));
			result = new Expression2(Expression2.product(volume, new RationalExpr(3L)), Expression2.Operator.Division);
			result.setRight(two.clone());
			result.simplify();
		}
		// The result is stored without notification and then shown as the step's last line.
		setCellValue(id, result);
		getCalculationNode(id).addNormalized(new Item(formulas.resultLine(id, result)));
		endStep(id);
	}

	/**
	 * Oblicza pole powierzchni całkowitej z pola podstawy i pola ściany bocznej.
	 */
	public void computeArea()
	{
		if (baseArea == null || faceArea == null)
			return;
		int id = PyramidVariable.Area.ordinal();
		beginStep(id);
		getCalculationNode(id).addNormalized(new Item(formulas.areaFormula()));
		addFormulaInputs(id, new int[] { PyramidVariable.BaseArea.ordinal(), PyramidVariable.FaceArea.ordinal() });
		getCalculationNode(id).addNormalized(new Item(formulas.buildAreaFormula(baseArea, faceArea)));
		// S = B + 3F; for B = 9√3 ≈ 15.59 and F = 15 it is ≈ 60.59.
		secondInput = Expression2.sum(baseArea, Expression2.product(faceArea, new RationalExpr(3L)));
		getCalculationNode(id).addNormalized(new Item(formulas.resultLine(id, secondInput)));
		endStep(id);
	}

	/**
	 * Oblicza pole ściany bocznej z pola powierzchni całkowitej i pola podstawy.
	 */
	public void computeFaceArea()
	{
		if (secondInput == null || baseArea == null)
			return;
		int id = PyramidVariable.FaceArea.ordinal();
		beginStep(id);
		getCalculationNode(id).addNormalized(new Item(formulas.areaFormula()));
		getCalculationNode(id).addNormalized(new Item(formulas.faceAreaFormula()));
		addFormulaInputs(id, new int[] {	PyramidVariable.Area.ordinal(), PyramidVariable.BaseArea.ordinal() });
		getCalculationNode(id).addNormalized(new Item(formulas.buildFaceAreaFormula(secondInput, baseArea)));
		// F = (S − B)/3, formed as a sum with −B; S ≈ 60.59 and B ≈ 15.59 give 15.
		Expression negbase = Expression2.product(baseArea, new RationalExpr(-1L));
		faceArea = Expression2.product(Expression2.sum(secondInput, negbase),
				new RationalExpr(1L, 3L));
		getCalculationNode(id).addNormalized(new Item(formulas.resultLine(id, faceArea)));
		endStep(id);
	}

	/**
	 * Oblicza pole podstawy z pola powierzchni całkowitej i pola ściany bocznej.
	 */
	public void computeBaseArea()
	{
		if (secondInput == null || faceArea == null)
			return;
		int id = PyramidVariable.BaseArea.ordinal();
		beginStep(id);
		getCalculationNode(id).addNormalized(new Item(formulas.areaFormula()));
		getCalculationNode(id).addNormalized(new Item(formulas.baseAreaFormula()));
		addFormulaInputs(id, new int[] {	PyramidVariable.Area.ordinal(), PyramidVariable.FaceArea.ordinal() });
		getCalculationNode(id).addNormalized(new Item(formulas.buildBaseAreaFormula(secondInput, faceArea)));
		// B = S − 3F, formed with −3 as a factor; S ≈ 60.59 and F = 15 give ≈ 15.59.
		baseArea = Expression2.sum(secondInput, Expression2.product(faceArea, new RationalExpr(-3L)));
		getCalculationNode(id).addNormalized(new Item(formulas.resultLine(id, baseArea)));
		endStep(id);
	}
	
	/**
	 * Wylicza jeden z kątów nachylenia do podstawy (krawędzi bocznej albo wysokości ściany bocznej)
	 * z drugiego; tangensy tych kątów różnią się dwukrotnie.
	 * @param source Kąt, który zostanie obliczony.
	 */
	public void deriveAngle(PyramidVariable source)
	{
		// the input is the other of the two base angles
		PyramidVariable sourceId = PyramidVariable.AngleLateralEdgeAndBase;
		// The parameter names the angle being computed, and the input is the other base angle.
		// Both right triangles share the pyramid height over legs of r and 2r, a third and two
		// thirds of the base height, so tan of the lateral-height angle is twice tan of the
		// lateral-edge angle.
		if (source == PyramidVariable.AngleLateralEdgeAndBase)
			sourceId = PyramidVariable.AngleLateralHeightAndBase;
		Expression angle = get(sourceId.ordinal());
		if (angle == null)
			return;
		int id = source.ordinal();
		beginStep(id);
		getCalculationNode(id).addNormalized(new Item(formulas.tangentFormula(id)));
		addFormulaInputs(id, new int[] { sourceId.ordinal() });
		getCalculationNode(id).addNormalized(new Item(formulas.buildTangentFormula(id, angle)));
		Expression2 argument = TrigFunction.toArgument(angle);
		TrigFunction tangent = new TrigFunction(TrigFunction.Kind.Tg, argument);
		Expression result;
		// Doubling or halving the tangent applies that relation; a lateral-edge angle of 45° has
		// tangent 1, which doubles to 2, and atan(2) ≈ 63.43°.
		if (source == PyramidVariable.AngleLateralHeightAndBase)
			result = Expression2.product(tangent, new RationalExpr(2L));
		else
			result = Expression2.product(tangent, new RationalExpr(1L, 2L));
		getCalculationNode(id).addNormalized(new Item(formulas.formatStepLabel(id, result, Translator.translate("tg"))));
		// Math.atan returns radians, so the value passes through MathUtils.toRoundedDegrees and
		// becomes a rational flagged as an angle before it is stored.
		Expression degrees = RationalExpr.fromDouble(MathUtils.toRoundedDegrees(Math.atan(result.getValue())));
		degrees.setAngle(true);
		getCalculationNode(id).addNormalized(new Item(formulas.resultLine(id, degrees)));
		setCellValue(id, degrees);
		endStep(id);
	}

	/**
	 * Wylicza zmienną z trójkąta równoramiennego ściany bocznej na podstawie jednej danej.
	 * @param target Zmienna wyjściowa.
	 * @param source Zmienna wejściowa.
	 */
	public void deriveFromFace(PyramidVariable target, PyramidVariable source)
	{
		// Not forced: a target already solved in the face cache is reused.
		deriveFromFace(target, source, false);
	}

	/**
	 * Wylicza zmienną z trójkąta równoramiennego ściany bocznej na podstawie jednej danej.
	 * @param target Zmienna wyjściowa.
	 * @param source Zmienna wejściowa.
	 * @param forceDerive true, aby wymusić operację.
	 */
	public void deriveFromFace(PyramidVariable target, PyramidVariable source, boolean forceDerive)
	{
		// Only the apex and base angles are derived from a single face value; canDerive calls this
		// for just that pair, where one angle fixes the other.
		Expression two = get(source.ordinal());
		if (two == null)
			return;
		int id = target.ordinal();
		EquationKey k1 = faceKey(source);
		EquationKey k2 = faceKey(target);
		// The face figure is built when forced, absent or not yet holding the target; setting the
		// single input then lets it solve the target if it can.
		if (forceDerive || isoscelesCache == null || isoscelesCache.get(k2.ordinal()) == null)
			buildIsoscelesTriangle();
		if (isoscelesCache == null)
			return;
		if (forceDerive || isoscelesCache.get(k2.ordinal()) == null)
		{
			isoscelesCache.setValue(k1.ordinal(), two);
		}
		// A step is recorded only if the figure produced the target.
		if (isoscelesCache.get(k2.ordinal()) != null)
		{
			beginStep(id);
			getCalculationNode(id).addNormalized(isoscelesCache.getStep(k2.ordinal(), 0));
			addFormulaInputs(id, new int[] { source.ordinal() });
			setCellValue(id, isoscelesCache.get(k2.ordinal()));
			addNodeAt(id, isoscelesCache.getSteps(k2.ordinal()), 0);
			endStep(id);
		}
	}

	/**
	 * Wylicza zmienną z trójkąta równobocznego podstawy na podstawie jednej danej.
	 * @param target Zmienna wyjściowa.
	 * @param source Zmienna wejściowa.
	 */
	public void deriveFromBase(PyramidVariable target, PyramidVariable source)
	{
		// Not forced: a target already solved in the base cache is reused.
		deriveFromBase(target, source, false);
	}

	/**
	 * Wylicza zmienną z trójkąta równobocznego podstawy na podstawie jednej danej.
	 * @param target Zmienna wyjściowa.
	 * @param source Zmienna wejściowa.
	 * @param forceDerive true, aby wymusić operację.
	 */
	public void deriveFromBase(PyramidVariable target, PyramidVariable source, boolean forceDerive)
	{
		// Any one base quantity determines the equilateral base: an edge of 6 yields base height
		// 3√3 ≈ 5.196, area 9√3 ≈ 15.59, perimeter 18, and thirds ≈ 1.732 and ≈ 3.464.
		Expression two = get(source.ordinal());
		if (two == null)
			return;
		int id = target.ordinal();
		EquationKey k1 = baseKey(source);
		EquationKey k2 = baseKey(target);
		if (forceDerive || equilateralCache == null || equilateralCache.get(k2.ordinal()) == null)
			buildEquilateralTriangle();
		if (equilateralCache == null)
			return;
		if (forceDerive || equilateralCache.get(k2.ordinal()) == null)
		{
			// Setting the value is what makes the figure solve; when the target is already
			// present, the cached value is used as it is.
			equilateralCache.setValue(k1.ordinal(), two);
		}
		if (equilateralCache.get(k2.ordinal()) != null)
		{
			beginStep(id);
			getCalculationNode(id).addNormalized(equilateralCache.getStep(k2.ordinal(), 0));
			addFormulaInputs(id, new int[] { source.ordinal() });
			setCellValue(id, equilateralCache.get(k2.ordinal()));
			addNodeAt(id, equilateralCache.getSteps(k2.ordinal()), 0);
			endStep(id);
		}
	}

	/** 
	 * Wylicza zmienną z trójkąta równoramiennego ściany bocznej na podstawie dwóch danych.
	 * @param target Zmienna wyjściowa, która zostanie obliczona.
	 * @param key1 Pierwsza zmienna wejściowa.
	 * @param key2 Druga zmienna wejściowa.
	 */
	public void deriveFromLateralFace(PyramidVariable target, PyramidVariable key1, PyramidVariable key2)
	{
		// Not forced: reuses a face value already solved for the target.
		deriveFromLateralFace(target, key1, key2, false);
	}

	/**
	 * Wylicza zmienną z trójkąta równoramiennego ściany bocznej na podstawie dwóch danych.
	 * @param target Zmienna wyjściowa, która zostanie obliczona.
	 * @param key1 Pierwsza zmienna wejściowa.
	 * @param key2 Druga zmienna wejściowa.
	 * @param forceDerive true, aby wymusić operację.
	 */
	public void deriveFromLateralFace(PyramidVariable target, PyramidVariable key1, PyramidVariable key2, boolean forceDerive)
	{
		// Both inputs must be known. The pair is loaded into the isosceles face with auto-solving
		// held off for the first value, so the figure solves once with both present; an edge of 6
		// with lateral height 5 gives face area 15 and lateral edge √(25 + 9) ≈ 5.83.
		Expression two = get(key1.ordinal());
		Expression three = get(key2.ordinal());
		if (two == null || three == null)
			return;
		int id = target.ordinal();
		EquationKey k1 = faceKey(key1);
		EquationKey k2 = faceKey(key2);
		EquationKey k3 = faceKey(target);
		if (forceDerive || isoscelesCache == null || isoscelesCache.get(k3.ordinal()) == null)
			buildIsoscelesTriangle();
		if (isoscelesCache == null)
			return;
		if (forceDerive || isoscelesCache.get(k3.ordinal()) == null)
		{
			isoscelesCache.setAutoSolve(false);
			isoscelesCache.setValue(k1.ordinal(), two);
			isoscelesCache.setAutoSolve(true);
			isoscelesCache.setValue(k2.ordinal(), three);
		}
		if (isoscelesCache.get(k3.ordinal()) != null)
		{
			beginStep(id);
			getCalculationNode(id).addNormalized(isoscelesCache.getStep(k3.ordinal(), 0));
			addFormulaInputs(id, new int[] { key1.ordinal(), key2.ordinal() });
			setCellValue(id, isoscelesCache.get(k3.ordinal()));
			addNodeAt(id, isoscelesCache.getSteps(k3.ordinal()), 0);
			endStep(id);
		}
	}

	/** 
	 * Wylicza zmienną z trójkąta przekroju (wysokość podstawy, krawędź boczna, wysokość ściany bocznej).
	 * @param target Zmienna wyjściowa, która zostanie obliczona.
	 * @param key1 Pierwsza zmienna wejściowa.
	 * @param key2 Druga zmienna wejściowa.
	 */
	public void deriveFromCrossSection(PyramidVariable target, PyramidVariable key1, PyramidVariable key2)
	{
		// Not forced: reuses a cross-section value already solved for the target.
		deriveFromCrossSection(target, key1, key2, false);
	}

	/**
	 * Wylicza zmienną z trójkąta przekroju (wysokość podstawy, krawędź boczna, wysokość ściany bocznej).
	 * @param target Zmienna wyjściowa, która zostanie obliczona.
	 * @param key1 Pierwsza zmienna wejściowa.
	 * @param key2 Druga zmienna wejściowa.
	 * @param forceDerive true, aby wymusić operację.
	 */
	public void deriveFromCrossSection(PyramidVariable target, PyramidVariable key1, PyramidVariable key2, boolean forceDerive)
	{
		// Cross-section triangle with base height as base, lateral edge and lateral height as the
		// other sides and pyramid height as altitude; crossSectionKey must map all three
		// variables, and base height 3√3 with height 4 gives section area ≈ 10.39.
		Expression two = get(key1.ordinal());
		Expression three = get(key2.ordinal());
		if (two == null || three == null)
			return;
		int id = target.ordinal();
		EquationKey k1 = crossSectionKey(key1);
		EquationKey k2 = crossSectionKey(key2);
		EquationKey k3 = crossSectionKey(target);
		if (forceDerive || triangleCache == null || triangleCache.get(k3.ordinal()) == null)
			buildTriangle();
		if (triangleCache == null)
			return;
		if (forceDerive || triangleCache.get(k3.ordinal()) == null)
		{
			triangleCache.setAutoSolve(false);
			triangleCache.setValue(k1.ordinal(), two);
			triangleCache.setAutoSolve(true);
			triangleCache.setValue(k2.ordinal(), three);
		}
		if (triangleCache.get(k3.ordinal()) != null)
		{
			beginStep(id);
			getCalculationNode(id).addNormalized(triangleCache.getStep(k3.ordinal(), 0));
			addFormulaInputs(id, new int[] { key1.ordinal(), key2.ordinal() });
			setCellValue(id, triangleCache.get(k3.ordinal()));
			addNodeAt(id, triangleCache.getSteps(k3.ordinal()), 0);
			endStep(id);
		}
	}

	/** 
	 * Wylicza zmienną z trójkąta prostokątnego o bokach: 1/3 wysokości podstawy, wysokość,
	 * wysokość ściany bocznej.
	 * @param target Zmienna wyjściowa, która zostanie obliczona.
	 * @param key1 Pierwsza zmienna wejściowa.
	 * @param key2 Druga zmienna wejściowa.
	 */
	public void deriveFromHeightTriangle(PyramidVariable target, PyramidVariable key1, PyramidVariable key2)
	{
		// Not forced: reuses a value already solved in the height right triangle.
		deriveFromHeightTriangle(target, key1, key2, false);
	}

	/**
	 * Wylicza zmienną z trójkąta prostokątnego o bokach: 1/3 wysokości podstawy, wysokość,
	 * wysokość ściany bocznej.
	 * @param target Zmienna wyjściowa, która zostanie obliczona.
	 * @param key1 Pierwsza zmienna wejściowa.
	 * @param key2 Druga zmienna wejściowa.
	 * @param forceDerive true, aby wymusić operację.
	 */
	public void deriveFromHeightTriangle(PyramidVariable target, PyramidVariable key1, PyramidVariable key2, boolean forceDerive)
	{
		// Height right triangle: height 4 and a third of the base height √3 give lateral height
		// √(16 + 3) = √19 ≈ 4.36 and a base angle of atan(4/√3) ≈ 66.6°.
		Expression two = get(key1.ordinal());
		Expression three = get(key2.ordinal());
		if (two == null || three == null)
			return;
		int id = target.ordinal();
		EquationKey k1 = heightTriangleKey(key1);
		EquationKey k2 = heightTriangleKey(key2);
		EquationKey k3 = heightTriangleKey(target);
		if (forceDerive || rightTriangleHeightCache == null || rightTriangleHeightCache.get(k3.ordinal()) == null)
			buildRightTriangleHeight();
		if (rightTriangleHeightCache == null)
			return;
		if (forceDerive || rightTriangleHeightCache.get(k3.ordinal()) == null)
		{
			rightTriangleHeightCache.setAutoSolve(false);
			rightTriangleHeightCache.setValue(k1.ordinal(), two);
			rightTriangleHeightCache.setAutoSolve(true);
			rightTriangleHeightCache.setValue(k2.ordinal(), three);
		}
		if (rightTriangleHeightCache.get(k3.ordinal()) != null)
		{
			beginStep(id);
			getCalculationNode(id).addNormalized(rightTriangleHeightCache.getStep(k3.ordinal(), 0));
			addFormulaInputs(id, new int[] { key1.ordinal(), key2.ordinal() });
			setCellValue(id, rightTriangleHeightCache.get(k3.ordinal()));
			addNodeAt(id, rightTriangleHeightCache.getSteps(k3.ordinal()), 0);
			endStep(id);
		}
	}
	
	/* ***
	 Private procedures, used to construct objects
	*** */

	private void buildEquilateralTriangle()
	{
		// On first use the base figure starts from the default full equilateral set with each slot
		// taking the entry of the matching pyramid cell; later calls only clear it.
		if (equilateralCache == null)
		{
			SolutionSteps io =
					EquilateralTriangle.createDefaultFullSet();
			io.set(EquationKey.SideA.ordinal(), cells.get(PyramidVariable.SideLength.ordinal()));
			io.set(EquationKey.HeightA.ordinal(), cells.get(PyramidVariable.BaseHeight.ordinal()));
			io.set(EquationKey.Area.ordinal(), cells.get(PyramidVariable.BaseArea.ordinal()));
			io.set(EquationKey.Circumradius.ordinal(), cells.get(PyramidVariable.BaseHeightTwoThirds.ordinal()));
			io.set(EquationKey.Inradius.ordinal(), cells.get(PyramidVariable.BaseHeightOneThird.ordinal()));
			io.set(EquationKey.Perimeter.ordinal(), cells.get(PyramidVariable.BasePerimeter.ordinal()));
			equilateralCache = new Figure(ShapeType.EquilateralTriangle, io);
		}
		else equilateralCache.clear();
	}
	
	private void buildTriangle()
	{
		if (triangleCache == null)
		{
			// The cross-section slots take the entries of base height, lateral edge, lateral
			// height, pyramid height, section area and both base angles, the layout
			// crossSectionKey uses.
			SolutionSteps io = Diagram.createFullSet(true); 
			io.set(EquationKey.SideA.ordinal(), cells.get(PyramidVariable.BaseHeight.ordinal()));
			io.set(EquationKey.SideB.ordinal(), cells.get(PyramidVariable.LateralEdge.ordinal()));
			io.set(EquationKey.SideC.ordinal(), cells.get(PyramidVariable.LateralHeight.ordinal()));
			io.set(EquationKey.HeightA.ordinal(), cells.get(PyramidVariable.Height.ordinal()));
			io.set(EquationKey.Area.ordinal(), cells.get(PyramidVariable.AreaCrossSection.ordinal()));
			io.set(EquationKey.Beta.ordinal(), cells.get(PyramidVariable.AngleLateralHeightAndBase.ordinal()));
			io.set(EquationKey.Gamma.ordinal(), cells.get(PyramidVariable.AngleLateralEdgeAndBase.ordinal()));
			triangleCache = new Figure(ShapeType.Triangle, io);
		}
		else triangleCache.clear();
	}
	
	private void buildRightTriangleEdge()
	{
		if (rightTriangleEdgeCache == null)
		{
			// Slots take two thirds of the base height, the height, the lateral edge and the
			// lateral-edge angle as Beta, matching edgeTriangleKey.
			SolutionSteps io = TriangleCalculator.createInput(EquationKey.Gamma, true);
			io.set(EquationKey.SideA.ordinal(), cells.get(PyramidVariable.BaseHeightTwoThirds.ordinal()));
			io.set(EquationKey.SideB.ordinal(), cells.get(PyramidVariable.Height.ordinal()));
			io.set(EquationKey.SideC.ordinal(), cells.get(PyramidVariable.LateralEdge.ordinal()));
			io.set(EquationKey.Beta.ordinal(), cells.get(PyramidVariable.AngleLateralEdgeAndBase.ordinal()));
			// alpha is derived from the angle at the base and 90 degrees
			SolutionSteps angleSteps = new SolutionSteps();
			// angleSteps holds the base angle under key 0 for the formatter, and setLinesWithIds
			// tags the Alpha line with the AngleLateralEdgeAndBase id as its source.
			angleSteps.put(0, cells.get(PyramidVariable.AngleLateralEdgeAndBase.ordinal()));
			ExpressionFormatter2 px = new ExpressionFormatter2(angleSteps);
			io.setLinesWithIds(EquationKey.Alpha.ordinal(), px.buildDifference(new RationalExpr(90L), null),
					new int [] { PyramidVariable.AngleLateralEdgeAndBase.ordinal() });
			rightTriangleEdgeCache = new Figure(ShapeType.RightTriangle, io);
		}
		else rightTriangleEdgeCache.clear();
	}
	
	private void buildRightTriangleHeight()
	{
		if (rightTriangleHeightCache == null)
		{
			// Same layout as buildRightTriangleEdge, with a third of the base height, the lateral
			// height and the lateral-height angle in place of their edge counterparts.
			SolutionSteps io =
					TriangleCalculator.createInput(EquationKey.Gamma, true);
			io.set(EquationKey.SideA.ordinal(), cells.get(PyramidVariable.BaseHeightOneThird.ordinal()));
			io.set(EquationKey.SideB.ordinal(), cells.get(PyramidVariable.Height.ordinal()));
			io.set(EquationKey.SideC.ordinal(), cells.get(PyramidVariable.LateralHeight.ordinal()));
			io.set(EquationKey.Beta.ordinal(), cells.get(PyramidVariable.AngleLateralHeightAndBase.ordinal()));
			// alpha is derived from the angle at the base and 90 degrees
			SolutionSteps angleSteps = new SolutionSteps();
			angleSteps.put(0, cells.get(PyramidVariable.AngleLateralHeightAndBase.ordinal()));
			ExpressionFormatter2 px = new ExpressionFormatter2(angleSteps);
			io.setLinesWithIds(EquationKey.Alpha.ordinal(), px.buildDifference(new RationalExpr(90L), null),
					new int [] { PyramidVariable.AngleLateralHeightAndBase.ordinal() });
			rightTriangleHeightCache = new Figure(ShapeType.RightTriangle, io);
		}
		else rightTriangleHeightCache.clear();
	}
	
	private void buildIsoscelesTriangle()
	{
		if (isoscelesCache == null)
		{
			// Face slots follow faceKey: base edge, lateral edge, lateral height, face area, apex
			// angle and base angle.
			SolutionSteps io =
					IsoscelesTriangle.createSteps(EquationKey.Alpha, true);
			io.set(EquationKey.SideA.ordinal(), cells.get(PyramidVariable.SideLength.ordinal()));
			io.set(EquationKey.SideB.ordinal(), cells.get(PyramidVariable.LateralEdge.ordinal()));
			io.set(EquationKey.HeightA.ordinal(), cells.get(PyramidVariable.LateralHeight.ordinal()));
			io.set(EquationKey.Area.ordinal(), cells.get(PyramidVariable.FaceArea.ordinal()));
			io.set(EquationKey.Alpha.ordinal(), cells.get(PyramidVariable.AngleLateralEdges.ordinal()));
			io.set(EquationKey.Beta.ordinal(), cells.get(PyramidVariable.AngleBaseAndLateralEdges.ordinal()));
			isoscelesCache = new Figure(ShapeType.IsoscelesTriangle, io);
		}
		else isoscelesCache.clear();
	}
	
}
