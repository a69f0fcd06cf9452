/*
 * Solves a trapezoid's sides a to d, angles α and β, diagonals, height, area, perimeter and base
 * segments x and y by running formula rules that record each derivation as formatted steps under a
 * Quantity2 ordinal. The fields sideA through segmentY are the shared state: the public setters
 * change them through notifyChange, while setCellValue and getCellValue map ordinals to them
 * without any event. onChanged repeats passes in which classifyTrapezoid may pick an isosceles or
 * right model, deriveMissingSides copies the values that kind implies, and canDerive runs the
 * first rule whose inputs are known. applyConstraints tests a candidate value against bounds drawn
 * from the other fields.
 */
package app.triangle;

import app.core.ExpressionFormatter2;
import app.core.SolutionSteps;
import app.core.TextStyle;
import app.circle.Parameter;
import app.circle.QuadraticSolver;
import app.core.expr.Expression;
import app.core.expr.Expression2;
import app.core.expr.Item;
import app.core.expr.MathUtils;
import app.core.expr.RationalExpr;
import app.core.expr.Variable;
import app.i18n.Translator;
import java.util.ArrayList;
import app.core.FormattedRow;
import app.core.Report;
import app.core.expr.Fraction;
import app.core.expr.ItemGroup;
import app.core.expr.Range;
import app.core.expr.TrigFunction;
import java.util.LinkedHashMap;
import app.core.expr.Triangles;
import app.core.TypedText;

/**
 * Relations between a trapezoid's sides, angles, diagonals, height and the
 * segments cut off from its base by the heights.
 *
 * Cell indexes throughout are Quantity2 ordinals. Each solve method writes into its
 * target's calculation node in a fixed order: the general formula, the input cells, the formula
 * with values, and the result. endUpdate then closes the update.
 *
 * Solves trapezoid quantities through the right triangles formed by its height, sides and diagonals.
 *
 * Narrows the allowed range of a trapezoid quantity from the other known quantities
 * and reports values that cannot be right.
 *
 * This class holds the rule table over Quantity2 values. The kind field switches on extra rules
 * for the right and isosceles cases. The segmentX and segmentY fields serve as guards for rules
 * that need a non-zero segment.
 *
 * Oblicza elementy trapezu prostokątnego i trapezu równoramiennego.
 * Korzysta z solverów trójkątów wyznaczonych przez boki, przekątne i kąty.
 */
public class TriangleSolver2 extends SolverBase {
	/**
	 * A cell the rules derived or filled joins the pending ones.
	 */
	private void solve(int id) {
		// Only marks the cell pending. The rule itself has already run inside canDerive, which
		// onChanged calls just before this, so by now the field holds the derived value or, for a
		// rule that found nothing, stays as it was.
		markPending(id);
	}

	/**
	 * Same effect as solve. deriveMissingSides calls it after copying a value the trapezoid kind
	 * implies, so such copied cells also join the pending list and reach the known set of the next
	 * pass in onChanged.
	 */
	private void markKnown(int id) {
		markPending(id);
	}

	/**
	 * The kind the special rules assume. A null kind field means a general trapezoid, and then
	 * every rule guarded by Right or Isosceles in canDerive, the solvers and applyConstraints
	 * stays off.
	 */
	private enum TriangleKind {
		Right,
		Isosceles
	}
    /**
     * Holds the calculator buildFormula last built for β's right triangle (height, segment y, side
     * d). It is replaced on each call for a non-α angle, so it never carries values from an
     * earlier derivation.
     */
    private TriangleCalculator baseTriangle;
    /**
     * Set only by buildSegmentTriangle, whose side B label is layered from the labels of b, x and
     * a and tied to those three cells, with the height, side d and β as the other labels.
     */
    private TriangleCalculator segmentTriangle;
	/** Rodzaj trapezu. */
    private TriangleKind kind;
    /**
     * Triangle of side a, diagonal 1 and side d, with the trapezoid's β as the view's β and the
     * height as its height on side a. updateDiagonalTriangle1 creates it once and clears it on
     * reuse; solveAngle, solveUnknown and buildDiagonalCase run it through the toLabelTwo keys.
     */
    private Figure betaSolver;
	/** Solver trójkąta z bokiem A, bokiem C i przekątną 2 (kąt Alfa). */
    private Figure alphaSolver;
    /**
     * Right-triangle view with the height as side A, a label built from y and a as side B, and
     * diagonal 1 as side C. propagateSolution uses it when diagonal 1 is paired with side a.
     */
    private Figure segmentYTriangle;
    /**
     * Right-triangle view with the height, a label built from b and x, and diagonal 1.
     * propagateSolution uses it for diagonal 1 with side b, and solveIsoscelesFromSide for side b.
     */
    private Figure segmentXTriangle;
    /**
     * Right-triangle view with the height, a label built from x and a, and diagonal 2.
     * propagateSolution uses it for diagonal 2 with side a, and solveIsoscelesFromSide for side a.
     */
    private Figure segmentXDiagonalTriangle;
    /**
     * Right-triangle view with the height, a label built from b and y, and diagonal 2;
     * propagateSolution uses it when diagonal 2 is paired with side b.
     */
    private Figure segmentYDiagonalTriangle;
	/** Trójkąt, w którym szukany jest kąt dla Alfa. */
    private Figure alphaTriangle;
	/** Trójkąt, w którym szukany jest kąt dla Beta. */
    private Figure betaTriangle;
    private Quantity2 currentQuantity;
	/** Bok a. */
    private Expression sideA;
	/** Bok b. */
    private Expression sideB;
	/** Bok C. */
    private Expression sideC;
	/** Bok D. */
    private Expression sideD;
	/** Przekątna 1. */
    private Expression diagonal1;
	/** Przekątna 2. */
    private Expression diagonal2;
	/** Kąt Alfa. */
    private Expression alpha;
	/** Odcinek X. */
    private Expression segmentX;
	/** Wysokość. */
    private Expression height;
	/** Kąt Beta. */
    private Expression beta;
	/** Odcinek Y. */
    private Expression segmentY;
	/** Model figury. */
    private ShapeModel figure;
    /**
     * The model createModel built for the shape type. classifyTrapezoid puts figure back to it
     * when no special kind matches, and getExtraNodes lists the general formulas from it whatever
     * model figure holds at the time.
     */
    private ShapeModel activeModel;
    private TriangleCalculator auxiliaryTriangle;
    /**
     * Fixed by the constructors. It decides the model createModel builds, whether clear and
     * resetCaches keep α and x, the title, and whether classifyTrapezoid may reclassify at all.
     */
    private ShapeType shapeType;
	/**
	 * Set by setPendingSide and reset by clear. While it is non-null, validateCell skips its
	 * pre-check, and onChanged tries this quantity before the others and ends once canDerive
	 * succeeds for it.
	 */
	private Quantity2 lastSolved;
    /**
     * Holds the calculator buildFormula last built for α's right triangle (height, segment x, side
     * c); replaced on each α call.
     */
    private TriangleCalculator alphaFormula;

    /**
     * A solver made without arguments models a general trapezoid with the default steps and labels
     * of that shape.
     */
    public TriangleSolver2() {
        this(ShapeType.Trapezoid);
    }
    
    /**
     * Must run after shapeType is set, since it switches on it. It stores the steps as cells and
     * builds the model for the shape. A shape type other than the three trapezoids leaves figure
     * null, and activeModel then is null as well.
     */
    private void createModel(SolutionSteps steps) {
        this.cells = steps;
        switch (shapeType) {
            case Trapezoid:
                figure = new ShapeModel(this.cells);
                // A general trapezoid starts with no kind; classifyTrapezoid may later pick one
                // from the entered values.
                kind = null;
                break;
            case RightTrapezoid:
                // Alpha is passed as the model's right-angle quantity. deriveMissingSides then
                // treats side c and the height as one length and adds x = 0 and α = 90°, and
                // getHeightSide and getObliqueSide read the legs from this model.
                figure = new TrapezoidFormulas(Quantity2.Alpha, this.cells);
                // α = 90° and x = 0 are preset for the right shape. clear keeps these two fields
                // for this shape, and resetCaches puts α back to 90 when it was a derived cell.
                alpha = new RationalExpr(90L);
                segmentX = new RationalExpr(0L);
                kind = TriangleKind.Right;
                break;
            case IsoscelesTrapezoid:
                figure = new TrapezoidFormulas2(this.cells);
                kind = TriangleKind.Isosceles;
                break;
            default:
                break;
        }
        // Kept so classifyTrapezoid can return to this model after it tried a special one for a
        // general trapezoid.
        activeModel = figure;
    }
    
    /**
     * Computes h = 2·area/(a + b) and writes it straight into the height field. Example: area 21,
     * a 10 and b 4 give 42/14 = 3. Nothing happens unless area, a and b are all known; canDerive
     * runs it first among the height rules.
     */
    private void solveHeightFromArea() {
        if (area != null && sideA != null && sideB != null) {
            int cell = Quantity2.Height.ordinal();
            // Steps follow the order of the class: the general formula, the source cells, the
            // formula with values, then the result line built by formatStep.
            beginCell(cell);
            getItems(cell).add(new Item(figure.heightFormulaDefault()));
            int[] nn = new int[] {
                Quantity2.SideA.ordinal(),
                Quantity2.SideB.ordinal(),
                Quantity2.Area.ordinal()
            };
            addSources(cell, nn);
            getItems(cell).add(new Item(figure.heightFormula(area, sideA, sideB)));
            // The numerator is 2·area and the base sum a + b becomes its divisor through addTerm,
            // giving a quotient that stays symbolic rather than a decimal.
            Expression bases = Expression2.sum(sideA, sideB);
            height = new Expression2(
                    Expression2.product(area, new RationalExpr(2L)),
                    Expression2.Operator.Division
            );
            ((Expression2) height).addTerm(bases);
            height.reset();
            getItems(cell).add(new Item(figure.formatStep(cell, height)));
            endCell(cell);
        }
    }
    
    /**
     * Isosceles only. Both legs equal c, so the bases sum to P − 2c and h = 2·area/(P − 2c).
     * Example: P 24, area 28 and c 5 give 56/14 = 4. Either guard returns silently, leaving the
     * height cell without steps.
     */
    public void solveIsoscelesHeight() {
        if (kind != TriangleKind.Isosceles)
            return;
        // kind alone does not decide it: the cast below needs the isosceles model, which
        // createModel or classifyTrapezoid installs together with the kind.
        if (!(figure instanceof TrapezoidFormulas2))
            return;
        TrapezoidFormulas2 model = (TrapezoidFormulas2)figure;
        if (perimeter != null && area != null && sideC != null) {
            int cell = Quantity2.Height.ordinal();
            beginCell(cell);
            getItems(cell).add(new Item(model.defaultHeightFormula()));
            int[] nn = new int[] {
                Quantity2.Perimeter.ordinal(),
                Quantity2.Area.ordinal(),
                Quantity2.SideC.ordinal()
            };
            addSources(cell, nn);
            getItems(cell).add(new Item(model.isoscelesHeightFormula(perimeter, area, sideC)));
            Expression2 B = new Expression2(
                    Expression2.product(area, new RationalExpr(2L)),
                    Expression2.Operator.Division
            );
            B.addTerm(Expression2.sum(
                    perimeter,
                    Expression2.product(new RationalExpr(-2L), sideC)
            ));
            B.reset();
            Expression value = B;
            getItems(cell).add(new Item(figure.formatStep(cell, value)));
            // Stored through setCellValue, which writes the same height field that
            // solveHeightFromArea assigns directly.
            setCellValue(cell, value);
            endCell(cell);
        }
    }
    
    /**
     * Isosceles only: P = 2·area/h + 2c, the base sum from the area plus two equal legs. Example:
     * area 28, h 4 and c 5 give 14 + 10 = 24. The result is written straight into the perimeter
     * field.
     */
    public void solveIsoscelesPerimeter() {
        if (kind != TriangleKind.Isosceles)
            return;
        if (!(figure instanceof TrapezoidFormulas2))
            return;
        TrapezoidFormulas2 model = (TrapezoidFormulas2)figure;
        if (area != null && height != null && sideC != null) {
            int cell = Quantity2.Perimeter.ordinal();
            beginCell(cell);
            // The same formula method is called twice: with nulls for the general line, then with
            // the known values for the substituted line.
            getItems(cell).add(new Item(model.perimeterFromAreaFormula(null, null, null)));
            // SideD is listed among the sources although only c enters the value; in this kind
            // deriveMissingSides keeps d equal to c.
            int[] nn = new int[] {
                Quantity2.Area.ordinal(),
                Quantity2.Height.ordinal(),
                Quantity2.SideC.ordinal(),
                Quantity2.SideD.ordinal()
            };
            addSources(cell, nn);
            getItems(cell).add(new Item(model.perimeterFromAreaFormula(area, height, sideC)));
            Expression2 C = new Expression2(
                Expression2.product(area, new RationalExpr(2L)),
                Expression2.Operator.Division
            );
            C.addTerm(height.clone());
            C.reset();
            perimeter = Expression2.sum(
                C,
                Expression2.product(new RationalExpr(2L), sideC)
            );
            getItems(cell).add(new Item(figure.formatStep(cell, perimeter)));
            endCell(cell);
        }
    }
    
    /**
     * Isosceles only: P = a + b + 2c. Example: a 10, b 4 and c 5 give 24. Needing no d, it can run
     * before d has been copied from c.
     */
    public void solveIsoscelesPerimeterBySides() {
        if (kind != TriangleKind.Isosceles)
            return;
        if (!(figure instanceof TrapezoidFormulas2))
            return;
        TrapezoidFormulas2 model = (TrapezoidFormulas2)figure;
        if (sideA != null && sideB != null && sideC != null) {
            int cell = Quantity2.Perimeter.ordinal();
            beginCell(cell);
            getItems(cell).add(new Item(model.perimeterSumFormulaDefault()));
            int[] nn = new int[] {
                Quantity2.SideA.ordinal(),
                Quantity2.SideB.ordinal(),
                Quantity2.SideC.ordinal()
            };
            addSources(cell, nn);
            getItems(cell).add(new Item(model.perimeterSumFormula(sideA, sideB, sideC)));
            perimeter = Expression2.sum(
                Expression2.sum(sideA, sideB),
                Expression2.product(sideC, new RationalExpr(2L))
            );
            getItems(cell).add(new Item(figure.formatStep(cell, perimeter)));
            endCell(cell);
        }
    }
    
    /**
     * Reverses the isosceles perimeter: c = (P − 2·area/h)/2. Example: P 24, area 28 and h 4 give
     * (24 − 14)/2 = 5. Needs area, height and perimeter; the model's formula is built for the side
     * c cell.
     */
    public void solveIsoscelesSideC() {
        if (kind != TriangleKind.Isosceles)
            return;
        if (!(figure instanceof TrapezoidFormulas2))
            return;
        TrapezoidFormulas2 model = (TrapezoidFormulas2)figure;
        if (area != null && height != null && perimeter != null) {
            int cell = Quantity2.SideC.ordinal();
            beginCell(cell);
            getItems(cell).add(new Item(model.buildSideCFormulaFor(cell)));
            int[] nn = new int[] {
                Quantity2.Area.ordinal(),
                Quantity2.Height.ordinal(),
                Quantity2.Perimeter.ordinal()
            };
            addSources(cell, nn);
            getItems(cell).add(new Item(model.sideCFormula(perimeter, area, height)));
            // D is the base sum 2·area/h; it is negated and added to P, and the 1/2 factor then
            // splits the remainder between the two equal legs.
            Expression2 D = new Expression2(
                Expression2.product(area, new RationalExpr(2L)),
                Expression2.Operator.Division
            );
            D.addTerm(height.clone());
            D.reset();
            Expression value = Expression2.product(
                Expression2.sum(
                    perimeter,
                    Expression2.negate(D)
                ),
                new RationalExpr(1L, 2L)
            );
            getItems(cell).add(new Item(figure.formatStep(cell, value)));
            setCellValue(cell, value);
            endCell(cell);
        }
    }
    
    /**
     * General area from the perimeter: removing both legs from P leaves a + b, so area = h·(P − c
     * − d)/2. Example: h 4, P 24, c 5 and d 5 give 4·14/2 = 28.
     */
    public void solveAreaQuadrilateral() {
        if (perimeter != null && height != null && sideC != null && sideD != null) {
            int cell = Quantity2.Area.ordinal();
            beginCell(cell);
            getItems(cell).add(new Item(figure.areaFromPerimeterFormula()));
            int[] nn = new int[] {
                Quantity2.Perimeter.ordinal(),
                Quantity2.Height.ordinal(),
                Quantity2.SideC.ordinal(),
                Quantity2.SideD.ordinal()
            };
            addSources(cell, nn);
            getItems(cell).add(new Item(figure.areaFromPerimeterFormula(perimeter, height, sideC, sideD)));
            Expression value = Expression2.productOfThree(
                height,
                Expression2.sum(perimeter, Expression2.negate(sideC), Expression2.negate(sideD)),
                new RationalExpr(1L, 2L)
            );
            getItems(cell).add(new Item(figure.formatStep(cell, value)));
            setCellValue(cell, value);
            endCell(cell);
        }
    }
    
    /**
     * area = (a + b)·h/2, with the half folded into the height factor. Example: a 10, b 4 and h 3
     * give 14·1.5 = 21. The result is assigned straight into the area field.
     */
    public void solveAreaBySides() {
        if (sideA != null && sideB != null && height != null) {
            int cell = Quantity2.Area.ordinal();
            beginCell(cell);
            getItems(cell).add(new Item(figure.areaFormulaDefault()));
            int[] nn = new int[] {
                Quantity2.SideA.ordinal(),
                Quantity2.SideB.ordinal(),
                Quantity2.Height.ordinal()
            };
            addSources(cell, nn);
            getItems(cell).add(new Item(figure.areaFormula(sideA, sideB, height)));
            area = Expression2.product(
                Expression2.sum(sideA, sideB),
                Expression2.product(height, new RationalExpr(1L, 2L))
            );
            getItems(cell).add(new Item(figure.formatStep(cell, area)));
            endCell(cell);
        }
    }
    
    /**
     * P = 2·area/h + c + d: the base sum comes back from the area and both legs are added.
     * Example: area 28, h 4, c 5 and d 6 give 14 + 11 = 25.
     */
    public void solvePerimeterQuadrilateral() {
        if (area != null && height != null && sideC != null && sideD != null) {
            int cell = Quantity2.Perimeter.ordinal();
            beginCell(cell);
            getItems(cell).add(new Item(figure.perimeterFormulaDefault()));
            int[] nn = new int[] {
                Quantity2.Area.ordinal(),
                Quantity2.Height.ordinal(),
                Quantity2.SideC.ordinal(),
                Quantity2.SideD.ordinal()
            };
            addSources(cell, nn);
            getItems(cell).add(new Item(figure.perimeterFormula(area, height, sideC, sideD)));
            Expression2 C = new Expression2(
                Expression2.product(area, new RationalExpr(2L)),
                Expression2.Operator.Division
            );
            C.addTerm(height.clone());
            C.reset();
            perimeter = Expression2.sum(C, sideC, sideD);
            getItems(cell).add(new Item(figure.formatStep(cell, perimeter)));
            endCell(cell);
        }
    }
    
    /**
     * P = (a + b) + (c + d). Example: 10, 4, 5 and 6 give 25. canDerive tries it after the
     * isosceles sum, which needs only c.
     */
    public void solvePerimeterBySides() {
        if (sideA != null && sideB != null && sideC != null && sideD != null) {
            int cell = Quantity2.Perimeter.ordinal();
            beginCell(cell);
            getItems(cell).add(new Item(figure.perimeterSumFormulaDefault()));
            int[] nn = new int[] {
                Quantity2.SideA.ordinal(),
                Quantity2.SideB.ordinal(),
                Quantity2.SideC.ordinal(),
                Quantity2.SideD.ordinal()
            };
            addSources(cell, nn);
            getItems(cell).add(new Item(figure.perimeterSumFormula(sideA, sideB, sideC, sideD)));
            perimeter = Expression2.sum(Expression2.sum(sideA, sideB), Expression2.sum(sideC, sideD));
            getItems(cell).add(new Item(figure.formatStep(cell, perimeter)));
            endCell(cell);
        }
    }
    
    /**
     * h = 2·area/(P − c − d), the base sum taken from the perimeter. Example: area 28, P 25, c 5
     * and d 6 give 56/14 = 4.
     */
    public void solveHeightQuadrilateral() {
        if (perimeter != null && area != null && sideC != null && sideD != null) {
            int cell = Quantity2.Height.ordinal();
            beginCell(cell);
            getItems(cell).add(new Item(figure.heightFromPerimeterFormulaDefault()));
            int[] nn = new int[] {
                Quantity2.Perimeter.ordinal(),
                Quantity2.Area.ordinal(),
                Quantity2.SideC.ordinal(),
                Quantity2.SideD.ordinal()
            };
            addSources(cell, nn);
            getItems(cell).add(new Item(figure.heightFromPerimeterFormula(perimeter, area, sideC, sideD)));
            Expression2 C = new Expression2(
                Expression2.product(area, new RationalExpr(2L)),
                Expression2.Operator.Division
            );
            C.addTerm(Expression2.sum(perimeter, Expression2.negate(sideC), Expression2.negate(sideD)));
            C.reset();
            Expression value = C;
            getItems(cell).add(new Item(figure.formatStep(cell, value)));
            setCellValue(cell, value);
            endCell(cell);
        }
    }
    
    /**
     * Solves a quadratic equation for the side of a right trapezoid and keeps
     * a positive root that is less than the known oblique side.
     */
    public void solveRightHeight() {
        // Right kind only. The model names the leg that is the height (getLeftLeg through
        // getHeightSide) and the slanted leg (getRightLeg through getObliqueSide).
        if (kind != TriangleKind.Right)
            return;
        if (!(figure instanceof TrapezoidFormulas))
            return;
        TrapezoidFormulas model = (TrapezoidFormulas)figure;
        // q is the slanted leg; its value s enters the equation and also bounds which root is
        // accepted as the height.
        Quantity2 q = model.getRightLeg();
        Expression side2 = getCellValue(q.ordinal());
        if (perimeter == null || area == null || side2 == null)
            return;
        // Cannot be null here: the instanceof check above guarantees a TrapezoidFormulas, which
        // is the only case where getHeightSide returns non-null.
        int cell = getHeightSide().ordinal();
        beginCell(cell);
        getItems(cell).add(new Item(model.getPerimeterFormula()));
        int[] nn = new int[] {
            Quantity2.Perimeter.ordinal(),
            Quantity2.Area.ordinal(),
            q.ordinal()
        };
        addSources(cell, nn);
        // h is an unknown labelled with the height leg's step, so the equation shown reads P =
        // 2·area/h + h + s. Multiplying it by h gives h² + (s − P)·h + 2·area = 0, which
        // createConstraint builds with P, area and s.
        Variable x = new Variable("h");
        x.setLabel(cells.getStep(model.getLeftLeg().ordinal()));
        Expression2 quotient = new Expression2(
            Expression2.product(area, new RationalExpr(2L)),
            Expression2.Operator.Division
        );
        quotient.addTerm(x.clone());
        Expression2 sum = new Expression2(quotient, Expression2.Operator.Addition);
        sum.addTerm(x.clone());
        sum.addTerm(side2.clone());
        sum.simplify();
        getItems(cell).add(new Item(figure.formatLines(perimeter.toStrings(), sum)));
        // Example: P 16, area 12 and s 5 give h² − 11h + 24 = 0, discriminant 121 − 96 = 25 and
        // roots 8 and 3. Only 3 is positive and below s, so 3 becomes the height; then the bases
        // sum to 8 and 8 + 3 + 5 = 16.
        QuadraticSolver eqn = createConstraint(cell, perimeter, area, side2);
        getItems(cell).add(eqn.getZeroRow());
        // The discriminant and its square root are appended before the sign is checked, so they
        // appear even when no real root follows.
        appendSteps(cell, eqn.getCalculationNode(Parameter.Discriminant.ordinal()), 0);
        appendSteps(cell, eqn.getCalculationNode(Parameter.DiscriminantSquareRoot.ordinal()), 0);
        Expression value = null;
        if (!eqn.isDiscriminantNegative()) {
            // A double root is accepted when positive, without the comparison against s that the
            // two-root case applies.
            if (eqn.isDiscriminantZero()) {
                appendSteps(cell, eqn.getCalculationNode(Parameter.Root0.ordinal()), 0);
                if (eqn.getRoot1().getValue() > 0.0) {
                    value = eqn.getRoot1();
                }
            } else {
                // Root 1 is tried first and root 2 only if root 1 fails; a root must be positive
                // and less than the slanted leg s to become the height.
                appendSteps(cell, eqn.getCalculationNode(Parameter.Root1.ordinal()), 0);
                appendSteps(cell, eqn.getCalculationNode(Parameter.Root2.ordinal()), 0);
                double root = eqn.getRoot1().getValue();
                if (root > 0.0 && MathUtils.isLess(root, side2.getValue())) {
                    value = eqn.getRoot1();
                } else {
                    root = eqn.getRoot2().getValue();
                    if (root > 0.0 && MathUtils.isLess(root, side2.getValue())) {
                        value = eqn.getRoot2();
                    }
                }
            }
        } else {
            // With a negative discriminant the Root1 node is still appended and value stays null.
            appendSteps(cell, eqn.getCalculationNode(Parameter.Root1.ordinal()), 0);
        }
        // With no acceptable root the cell gets steps but no value; canDerive's side c branch
        // tests the cell afterwards to report whether anything was found.
        if (value != null) {
            setCellValue(cell, value);
            getItems(cell).add(new Item(figure.formatStep(cell, value), 0, 0, TextStyle.NormalBold));
        }
        endCell(cell);
    }
    
    /**
     * Isosceles only: area = h·(P − 2c)/2. Example: h 4, P 24 and c 5 give 4·14/2 = 28. Unlike
     * solveAreaQuadrilateral it needs no d.
     */
    public void solveIsoscelesArea() {
        if (kind != TriangleKind.Isosceles)
            return;
        if (!(figure instanceof TrapezoidFormulas2))
            return;
        TrapezoidFormulas2 model = (TrapezoidFormulas2)figure;
        if (perimeter == null || height == null || sideC == null)
            return;
        int cell = Quantity2.Area.ordinal();
        beginCell(cell);
        getItems(cell).add(new Item(model.isoscelesAreaFormula(null, null, null)));
        int[] nn = new int[] {
            Quantity2.Perimeter.ordinal(),
            Quantity2.Height.ordinal(),
            Quantity2.SideC.ordinal()
        };
        addSources(cell, nn);
        getItems(cell).add(new Item(model.isoscelesAreaFormula(perimeter, height, sideC)));
        Expression value = Expression2.productOfThree(
            height,
            Expression2.sum(
                perimeter,
                Expression2.product(new RationalExpr(-2L), sideC)
            ),
            new RationalExpr(1L, 2L)
        );
        getItems(cell).add(new Item(figure.formatStep(cell, value)));
        setCellValue(cell, value);
        endCell(cell);
    }
    
    /**
     * Gives null for any model other than TrapezoidFormulas; every caller here checks the right
     * kind or the model type before using the result.
     */
    private Quantity2 getHeightSide() {
        if (figure instanceof TrapezoidFormulas)
            return ((TrapezoidFormulas)figure).getLeftLeg();
        return null;
    }
    
    /**
     * The slanted leg of a right model, or null for other models; the callers here guard it with
     * kind == Right first.
     */
    private Quantity2 getObliqueSide() {
        if (figure instanceof TrapezoidFormulas)
            return ((TrapezoidFormulas)figure).getRightLeg();
        return null;
    }
    
    /**
     * The right-angle quantity of a right model, Alpha or Beta, or null otherwise; a null matches
     * neither angle test in canDerive, so those rules do not fire.
     */
    private Quantity2 getAngle() {
        if (figure instanceof TrapezoidFormulas)
            return ((TrapezoidFormulas)figure).getType();
        return null;
    }
    
    /**
     * Builds labels in layers: c0 holds the labels of b and x, its formatter's positive form
     * becomes the first entry of c1 beside a's label, and formatter1's difference of those becomes
     * side B of the triangle, tied to the cells a, b and x. The height, side d and β fill the
     * other labels, and the result is cached in segmentTriangle.
     */
    private TriangleCalculator buildSegmentTriangle() {
        SolutionSteps c0 = new SolutionSteps();
        c0.put(0, figure.getLabel(Quantity2.SideB.ordinal()));
        c0.put(1, figure.getLabel(Quantity2.SegmentX.ordinal()));
        ExpressionFormatter2 formatter0 = new ExpressionFormatter2(c0);
        SolutionSteps c1 = new SolutionSteps();
        c1.put(0, formatter0.formatPositive((Expression) null));
        c1.put(1, figure.getLabel(Quantity2.SideA.ordinal()));
        ExpressionFormatter2 formatter1 = new ExpressionFormatter2(c1);
        SolutionSteps c2 = Diagram.createFullSet(true);
        c2.setLabel(EquationKey.SideA.ordinal(), cells.getLabel(Quantity2.Height.ordinal()));
        c2.put(EquationKey.SideB.ordinal(), formatter1.formatDifferenceDefault(), Quantity2.SideA.ordinal(), Quantity2.SideB.ordinal(), Quantity2.SegmentX.ordinal());
        c2.setLabel(EquationKey.SideC.ordinal(), cells.getLabel(Quantity2.SideD.ordinal()));
        c2.setLabel(EquationKey.Alpha.ordinal(), cells.getLabel(Quantity2.Beta.ordinal()));
        segmentTriangle = new TriangleCalculator(c2);
        return segmentTriangle;
    }
    
    /**
     * Creates the view on the first call and only clears it on later calls, so each derivation
     * starts from an emptied view with the same labels. Side B is formatter0's difference of y and
     * a, bound to cells a and y.
     */
    private void updateSegmentYTriangle() {
        if (segmentYTriangle == null) {
            SolutionSteps c0 = new SolutionSteps();
            c0.put(0, figure.getLabel(Quantity2.SegmentY.ordinal()));
            c0.put(1, figure.getLabel(Quantity2.SideA.ordinal()));
            ExpressionFormatter2 formatter0 = new ExpressionFormatter2(c0);
            SolutionSteps c1 = Diagram.createFullSet(true);
            c1.setLabel(EquationKey.SideA.ordinal(), cells.getLabel(Quantity2.Height.ordinal()));
            c1.put(EquationKey.SideB.ordinal(), formatter0.formatDifferenceDefault(), Quantity2.SideA.ordinal(), Quantity2.SegmentY.ordinal());
            c1.setLabel(EquationKey.SideC.ordinal(), cells.getLabel(Quantity2.Diagonal1.ordinal()));
            segmentYTriangle = new Figure(ShapeType.RightTriangle, c1);
        } else {
            segmentYTriangle.clear();
        }
    }
    
    /**
     * Same lazy pattern as the y view; here side B is formatter0's positive form of b and x, bound
     * to cells b and x, and side C is diagonal 1.
     */
    private void updateSegmentXTriangle() {
        if (segmentXTriangle == null) {
            SolutionSteps c0 = new SolutionSteps();
            c0.put(0, figure.getLabel(Quantity2.SideB.ordinal()));
            c0.put(1, figure.getLabel(Quantity2.SegmentX.ordinal()));
            ExpressionFormatter2 formatter0 = new ExpressionFormatter2(c0);
            SolutionSteps c1 = Diagram.createFullSet(true);
            c1.setLabel(EquationKey.SideA.ordinal(), cells.getLabel(Quantity2.Height.ordinal()));
            c1.put(EquationKey.SideB.ordinal(), formatter0.formatPositive((Expression) null), Quantity2.SideB.ordinal(), Quantity2.SegmentX.ordinal());
            c1.setLabel(EquationKey.SideC.ordinal(), cells.getLabel(Quantity2.Diagonal1.ordinal()));
            segmentXTriangle = new Figure(ShapeType.RightTriangle, c1);
        } else {
            segmentXTriangle.clear();
        }
    }
    
    /**
     * General triangle view for solveThreeAngles with α: diagonal 1 as side A, b as side B, c as
     * side C, and an angle whose label is built as 180 minus α's lines, matching the 180 − α
     * conversion applied to values.
     */
    private void updateAlphaTriangle() {
        if (alphaTriangle == null) {
            SolutionSteps c0 = new SolutionSteps();
            c0.put(0, cells.getLines(Quantity2.Alpha.ordinal()));
            ExpressionFormatter2 formatter0 = new ExpressionFormatter2(c0);
            SolutionSteps c1 = Diagram.createFullSet(true);
            c1.setLabel(EquationKey.SideA.ordinal(), cells.getLabel(Quantity2.Diagonal1.ordinal()));
            c1.setLabel(EquationKey.SideB.ordinal(), cells.getLabel(Quantity2.SideB.ordinal()));
            c1.setLabel(EquationKey.SideC.ordinal(), cells.getLabel(Quantity2.SideC.ordinal()));
            c1.put(
                EquationKey.Alpha.ordinal(),
                formatter0.buildDifference(new RationalExpr(180L), null),
                Quantity2.Alpha.ordinal()
            );
            alphaTriangle = new Figure(ShapeType.Triangle, c1);
        } else {
            alphaTriangle.clear();
        }
    }
    
    /**
     * Right-triangle view of the height, a label built from x and a as side B, and diagonal 2 as
     * side C, created once and cleared on reuse.
     */
    private void updateSegmentXDiagonalTriangle() {
        if (segmentXDiagonalTriangle == null) {
            SolutionSteps c0 = new SolutionSteps();
            c0.put(0, figure.getLabel(Quantity2.SegmentX.ordinal()));
            c0.put(1, figure.getLabel(Quantity2.SideA.ordinal()));
            ExpressionFormatter2 formatter0 = new ExpressionFormatter2(c0);
            SolutionSteps c1 = Diagram.createFullSet(true);
            c1.setLabel(EquationKey.SideA.ordinal(), cells.getLabel(Quantity2.Height.ordinal()));
            c1.put(EquationKey.SideB.ordinal(), formatter0.formatDifferenceDefault(), Quantity2.SideA.ordinal(), Quantity2.SegmentX.ordinal());
            c1.setLabel(EquationKey.SideC.ordinal(), cells.getLabel(Quantity2.Diagonal2.ordinal()));
            segmentXDiagonalTriangle = new Figure(ShapeType.RightTriangle, c1);
        } else {
            segmentXDiagonalTriangle.clear();
        }
    }
    
    /**
     * Right-triangle view of the height, a label built from b and y as side B, and diagonal 2 as
     * side C, created once and cleared on reuse.
     */
    private void updateSegmentYDiagonalTriangle() {
        if (segmentYDiagonalTriangle == null) {
            SolutionSteps c0 = new SolutionSteps();
            c0.put(0, figure.getLabel(Quantity2.SideB.ordinal()));
            c0.put(1, figure.getLabel(Quantity2.SegmentY.ordinal()));
            ExpressionFormatter2 formatter0 = new ExpressionFormatter2(c0);
            SolutionSteps c1 = Diagram.createFullSet(true);
            c1.setLabel(EquationKey.SideA.ordinal(), cells.getLabel(Quantity2.Height.ordinal()));
            c1.put(EquationKey.SideB.ordinal(), formatter0.formatPositive((Expression) null), Quantity2.SideB.ordinal(), Quantity2.SegmentY.ordinal());
            c1.setLabel(EquationKey.SideC.ordinal(), cells.getLabel(Quantity2.Diagonal2.ordinal()));
            segmentYDiagonalTriangle = new Figure(ShapeType.RightTriangle, c1);
        } else {
            segmentYDiagonalTriangle.clear();
        }
    }
    
    /**
     * General triangle view for solveThreeAngles with β: diagonal 2, b and d as sides, and an
     * angle labelled as 180 minus β's lines.
     */
    private void updateBetaTriangle() {
        if (betaTriangle == null) {
            SolutionSteps c0 = new SolutionSteps();
            c0.put(0, cells.getLines(Quantity2.Beta.ordinal()));
            ExpressionFormatter2 formatter0 = new ExpressionFormatter2(c0);
            SolutionSteps c1 = Diagram.createFullSet(true);
            c1.setLabel(EquationKey.SideA.ordinal(), cells.getLabel(Quantity2.Diagonal2.ordinal()));
            c1.setLabel(EquationKey.SideB.ordinal(), cells.getLabel(Quantity2.SideB.ordinal()));
            c1.setLabel(EquationKey.SideC.ordinal(), cells.getLabel(Quantity2.SideD.ordinal()));
            c1.put(
                EquationKey.Alpha.ordinal(),
                formatter0.buildDifference(new RationalExpr(180L), null),
                Quantity2.Beta.ordinal()
            );
            betaTriangle = new Figure(ShapeType.Triangle, c1);
        } else {
            betaTriangle.clear();
        }
    }
    
    /**
     * Triangle of a, diagonal 1 and d with the trapezoid's β at key Beta and the trapezoid height
     * at HeightA; its area takes a translated label. These are the positions toLabelTwo maps to.
     */
    private void updateDiagonalTriangle1() {
        if (betaSolver == null) {
            SolutionSteps diagram = Diagram.createFullSet(true);
            diagram.setLabel(EquationKey.SideA.ordinal(), cells.getLabel(Quantity2.SideA.ordinal()));
            diagram.setLabel(EquationKey.SideB.ordinal(), cells.getLabel(Quantity2.Diagonal1.ordinal()));
            diagram.setLabel(EquationKey.SideC.ordinal(), cells.getLabel(Quantity2.SideD.ordinal()));
            diagram.setLabel(EquationKey.Beta.ordinal(), cells.getLabel(Quantity2.Beta.ordinal()));
            diagram.setLabel(EquationKey.HeightA.ordinal(), cells.getLabel(Quantity2.Height.ordinal()));
            diagram.put(EquationKey.Area.ordinal(), new String[] {Translator.translate("P\u2081")});
            betaSolver = new Figure(ShapeType.Triangle, diagram);
        } else {
            betaSolver.clear();
        }
    }
    
    /**
     * Triangle of a, diagonal 2 and c with the trapezoid's α at key Beta and the height at
     * HeightA; these are the positions toLabelFour maps to.
     */
    private void updateDiagonalTriangle2() {
        if (alphaSolver == null) {
            SolutionSteps diagram = Diagram.createFullSet(true);
            diagram.setLabel(EquationKey.SideA.ordinal(), cells.getLabel(Quantity2.SideA.ordinal()));
            diagram.setLabel(EquationKey.SideB.ordinal(), cells.getLabel(Quantity2.Diagonal2.ordinal()));
            diagram.setLabel(EquationKey.SideC.ordinal(), cells.getLabel(Quantity2.SideC.ordinal()));
            diagram.setLabel(EquationKey.Beta.ordinal(), cells.getLabel(Quantity2.Alpha.ordinal()));
            diagram.setLabel(EquationKey.HeightA.ordinal(), cells.getLabel(Quantity2.Height.ordinal()));
            diagram.put(EquationKey.Area.ordinal(), new String[] {Translator.translate("P\u2081")});
            alphaSolver = new Figure(ShapeType.Triangle, diagram);
        } else {
            alphaSolver.clear();
        }
    }

	/**
	 * Finds x from both base angles. The value is a quotient: its numerator multiplies exp1, built
	 * from a and −b, by tg β, and its denominator joins tg α and tg β through multiplyTerms. The
	 * first two groups show tg α and tg β in their right triangles from buildFormula, then the
	 * trapezoid formula in general and with values. Needs a, b, α and β.
	 */
	public void solveFromAlphaBeta() {
		if (sideA == null
				|| sideB == null
				|| alpha == null
				|| beta == null) { return; }
		int cell = Quantity2.SegmentX.ordinal();
		beginSolution(cell);
		TriangleCalculator tt = buildFormula(Quantity2.Alpha);
		ItemGroup grp = nextGroup(cell);
		FormattedRow row = tt.trigValueDefault(
				mapSideIndex(Quantity2.Alpha, Quantity2.Height),
				TrigFunction.Kind.Tg);
		applyLabels(row, tt.getSteps());
		grp.addNormalized(new Item(row));
		tt = buildFormula(Quantity2.Beta);
		grp = nextGroup(cell);
		row = tt.trigValueDefault(labelIndex(Quantity2.Height), TrigFunction.Kind.Tg);
		applyLabels(row, tt.getSteps());
		grp.addNormalized(new Item(row));
		grp = nextGroup(cell);
		row = figure.segmentFormulaByAnglesDefault();
		grp.addNormalized(new Item(row));
		addDependencies(cell, new int[] {Quantity2.SideA.ordinal(), Quantity2.SideB.ordinal(), Quantity2.Alpha.ordinal(), Quantity2.Beta.ordinal()});
		grp = nextGroup(cell);
		row = figure.segmentFormulaByAngles(
			sideA, sideB, alpha, beta);
		grp.addNormalized(new Item(row));
		// exp1 combines a with −b through multiplyTerms; solveSegmentXFromSides builds its own
		// exp1 the same way.
		Expression exp1 = Expression2.multiplyTerms(
				sideA, 
				Expression2.product(sideB, new RationalExpr(-1))
				);
		TrigFunction t1 = new TrigFunction(TrigFunction.Kind.Tg,
				TrigFunction.fromDegrees(alpha));
		TrigFunction t2 = new TrigFunction(TrigFunction.Kind.Tg,
				TrigFunction.fromDegrees(beta));
		// Assigned straight to the field; the angles pass through fromDegrees before tg is
		// applied.
		segmentX = new Expression2(
				Expression2.product(exp1, t2), Expression2.Operator.Division);
		((Expression2)segmentX).addTerm(Expression2.multiplyTerms(t1, t2));
		segmentX.reset();
		grp = nextGroup(cell);
		String[] lines = figure.formatStep(cell, segmentX);
		grp.addNormalized(new Item(lines));
		endSolution(cell);
	}
	
	
	/**
	 * Finds x from all four sides. The numerator joins scaleTerm(exp1, 2), scaleTerm(c, 2) and the
	 * negated scaleTerm(d, 2); the denominator is 2·exp1, with exp1 built from a and −b. The first
	 * two groups show one relation from each angle's right triangle, then the trapezoid formula in
	 * general and with values.
	 */
	public void solveSegmentXFromSides() {
		if (sideA == null
				|| sideB == null
				|| sideC == null
				|| sideD == null) { return; }
		int cell = Quantity2.SegmentX.ordinal();
		beginSolution(cell);
		TriangleCalculator tt = buildFormula(Quantity2.Alpha);
		ItemGroup grp = nextGroup(cell);
		FormattedRow row = tt.sideFromPerimeter(
				mapSideIndex(Quantity2.Alpha, Quantity2.Height), null, null);
		applyLabels(row, tt.getSteps());
		grp.addNormalized(new Item(row));
		tt = buildFormula(Quantity2.Beta);
		grp = nextGroup(cell);
		row = tt.sideFromPerimeter(labelIndex(Quantity2.Height), null, null);
		applyLabels(row, tt.getSteps());
		grp.addNormalized(new Item(row));
		grp = nextGroup(cell);
		row = figure.segmentXFormulaDefault();
		grp.addNormalized(new Item(row));
		addDependencies(cell, new int[] {Quantity2.SideA.ordinal(), Quantity2.SideB.ordinal(), Quantity2.SideC.ordinal(), Quantity2.SideD.ordinal()});
		grp = nextGroup(cell);
		row = figure.segmentXFormula(
			sideA, sideB, sideC, sideD);
		grp.addNormalized(new Item(row));
		
		Expression exp1 = Expression2.multiplyTerms(
				sideA, 
				Expression2.product(sideB, new RationalExpr(-1))
				);
		Expression squared = Expression2.scaleTerm(exp1, new Fraction(2));
		Expression2 exp = new Expression2(
				squared, Expression2.Operator.Addition);
		exp.addTerm(Expression2.scaleTerm(sideC, new Fraction(2)));
		exp.addTerm(Expression2.product(Expression2.scaleTerm(sideD, new Fraction(2)), 
				new RationalExpr(-1)));
		exp.reset();
		Expression2 exp2 = new Expression2(exp, Expression2.Operator.Division);
		exp2.addTerm(Expression2.product(exp1, new RationalExpr(2)));
		segmentX = exp2;
		segmentX.reset();
		grp = nextGroup(cell);
		String[] lines = figure.formatStep(cell, segmentX);
		grp.addNormalized(new Item(lines));
		endSolution(cell);
	}	
	
	
	/**
	 * Isosceles only: b = (P − 2c − 2x)/2, since a = b + 2x and both legs are c. Example: P 24, c
	 * 5 and x 3 give (24 − 10 − 6)/2 = 4, and then a = 10 and 10 + 4 + 10 = 24. A local named
	 * figure shadows the field, so this.figure renders the result line.
	 */
	public void solveSideBFromPerimeter() {
		if (kind != TriangleKind.Isosceles
				|| !(figure instanceof TrapezoidFormulas2)) {
			return;
		}
		TrapezoidFormulas2 figure = (TrapezoidFormulas2)this.figure;
		if (perimeter == null
				|| segmentX == null
				|| sideC == null) {
			return;
		}
		int cell = Quantity2.SideB.ordinal();
		beginSolution(cell);
		ItemGroup grp1 = nextGroup(cell);
		grp1.addNormalized(
			new Item(figure.sideBFormula()));
		addDependencies(cell, new int[] {Quantity2.SideC.ordinal(), Quantity2.SegmentX.ordinal(), Quantity2.Perimeter.ordinal()});
		grp1 = nextGroup(cell);
		grp1.addNormalized(new Item(
				figure.sideBFromPerimeterFormula(perimeter, sideC, segmentX)));
		Expression2 exp = new Expression2(
				perimeter.clone(), Expression2.Operator.Addition);
		exp.addTerm(Expression2.product(sideC, new RationalExpr(-2)));
		exp.addTerm(Expression2.product(segmentX, new RationalExpr(-2)));
		Expression result = Expression2.product(exp, new RationalExpr(1, 2));
		grp1 = nextGroup(cell);
		String[] lines = this.figure.formatStep(cell, result);
		grp1.addNormalized(new Item(lines));
		setCellValue(cell, result);
		endSolution(cell);
	}
	
	
	/**
	 * Reports whether a special model applies. For a general trapezoid it tests values in a fixed
	 * order and installs the first match: equal nonzero α and β, equal legs, equal segments or
	 * equal diagonals make it isosceles; β = 90°, d = h or y = 0 make it right at β; α = 90°, c =
	 * h or x = 0 make it right at α.
	 */
	public boolean classifyTrapezoid() {
		
		// A right or isosceles trapezoid keeps its current model and counts as specialised. Every
		// other type than the plain trapezoid is rejected before kind is touched.
		if (shapeType == ShapeType.RightTrapezoid || shapeType == ShapeType.IsoscelesTrapezoid) {
			return true;
		} else if (shapeType != ShapeType.Trapezoid) {
			return false;
		}
		
		// Cleared first, so a kind from an earlier pass does not survive when no rule matches now.
		kind = null;
		if (alpha != null && beta != null 
				&& MathUtils.isApproxEqual(alpha.getValue(), beta.getValue())
				&& !MathUtils.isApproxEqual(alpha.getValue(), 0.0)
				&& !MathUtils.isApproxEqual(beta.getValue(), 0.0)) {
			kind = TriangleKind.Isosceles;
			// Each match replaces figure with a new model; activeModel still holds the original so
			// the fallback below can restore it.
			figure = new TrapezoidFormulas2(TrapezoidFormulas2.buildDefinitions(true));
		} else if (sideC != null && sideD != null 
				&& MathUtils.isApproxEqual(sideC.getValue(), sideD.getValue())) {
			kind = TriangleKind.Isosceles;
			figure = new TrapezoidFormulas2(TrapezoidFormulas2.buildDefinitions(true));
		} else if (segmentX != null && segmentY != null
				&& MathUtils.isApproxEqual(segmentX.getValue(), segmentY.getValue())) {
			kind = TriangleKind.Isosceles;
			figure = new TrapezoidFormulas2(TrapezoidFormulas2.buildDefinitions(true));
		} else if (diagonal1 != null && diagonal2 != null
				&& MathUtils.isApproxEqual(diagonal1.getValue(), diagonal2.getValue())) {
			kind = TriangleKind.Isosceles;
			figure = new TrapezoidFormulas2(TrapezoidFormulas2.buildDefinitions(true));
		} else if (beta != null && MathUtils.isApproxEqual(beta.getValue(), 90.0)) {
			kind = TriangleKind.Right;
			figure = new TrapezoidFormulas(
				Quantity2.Beta, TrapezoidFormulas.buildParameters(
					Quantity2.Beta, true));
		} else if (sideD != null 
				&& height != null
				&& MathUtils.isApproxEqual(sideD.getValue(), height.getValue())) {
			kind = TriangleKind.Right;
			figure = new TrapezoidFormulas(
				Quantity2.Beta, TrapezoidFormulas.buildParameters(
					Quantity2.Beta, true));
		} else if (segmentY != null
				&& MathUtils.isApproxEqual(segmentY.getValue(), 0.0)) {
			kind = TriangleKind.Right;
			figure = new TrapezoidFormulas(
				Quantity2.Beta, TrapezoidFormulas.buildParameters(
					Quantity2.Beta, true));
		} else if (alpha != null
				&& MathUtils.isApproxEqual(alpha.getValue(), 90.0)) {
			kind = TriangleKind.Right;
			figure = new TrapezoidFormulas(
				Quantity2.Alpha, TrapezoidFormulas.buildParameters(
					Quantity2.Alpha, true));
		} else if (sideC != null
				&& height != null
				&& MathUtils.isApproxEqual(sideC.getValue(), height.getValue())) {
			kind = TriangleKind.Right;
			figure = new TrapezoidFormulas(
				Quantity2.Alpha, TrapezoidFormulas.buildParameters(
					Quantity2.Alpha, true));
		} else if (segmentX != null
				&& MathUtils.isApproxEqual(segmentX.getValue(), 0.0)) {
			kind = TriangleKind.Right;
			figure = new TrapezoidFormulas(
				Quantity2.Alpha, TrapezoidFormulas.buildParameters(
					Quantity2.Alpha, true));
		} else {
			// Only a special model is swapped back, and false keeps the kind null, so the next
			// resolveElements call tries again with the values known by then.
			if (figure instanceof TrapezoidFormulas
				|| figure instanceof TrapezoidFormulas2) {
				figure = activeModel;
			}
			return false;
		}
		return true;
	}
	
	
	public Expression getAlpha() {
		return alpha;
	}
	
	
	public Expression getBeta() {
		return beta;
	}
	
	
	public Expression getDiagonal1() {
		return diagonal1;
	}


	public Expression getDiagonal2() {
		return diagonal2;
	}


	public Expression getHeight() {
		return height;
	}
	
	
	public Expression getSegmentX() {
		return segmentX;
	}
	
	
	public Expression getSegmentY() {
		return segmentY;
	}
	

	/**
	 * The argument goes into the area field and the Area ordinal is reported; validateCell routes
	 * the Area cell here.
	 */
	@Override
	public void setSecondInput(Expression segmentX) {
		Expression prev = area;
		area = segmentX;
		notifyChange(Quantity2.Area.ordinal(), area, prev);
	}
	
	
	public Expression getSideA() {
		return sideA;
	}
	
	
	/**
	 * @param layer the variable to solve for; valid values are
	 * <code>SideA / SideB / SegmentX / SegmentY</code>
	 */
	public void solveUnknownFromSide(
			Quantity2 layer) {
		Quantity2 v1 = null, v2 = null, v3 = null;
		switch (layer) {
		case SideA:
			v1 = Quantity2.SideB;
			v2 = Quantity2.SegmentX;
			v3 = Quantity2.SegmentY;
			break;
		case SideB:
			v1 = Quantity2.SideA;
			v2 = Quantity2.SegmentX;
			v3 = Quantity2.SegmentY;
			break;
		case SegmentX:
			v1 = Quantity2.SideA;
			v2 = Quantity2.SideB;
			v3 = Quantity2.SegmentY;
			break;
		case SegmentY:
			v1 = Quantity2.SideA;
			v2 = Quantity2.SideB;
			v3 = Quantity2.SegmentX;
			break;
		}
		Expression val1 = getCellValue(v1.ordinal());
		Expression val2 = getCellValue(v2.ordinal());
		Expression val3 = getCellValue(v3.ordinal());
		if (val1 == null || val2 == null || val3 == null) {
			return;
		}
		int i = layer.ordinal();
		beginSolution(i);
		ItemGroup c = nextGroup(i);
		c.addNormalized(new Item(figure.linearSideFormula(i, null, null, null)));
		addDependencies(i, new int[] {v1.ordinal(), v2.ordinal(), v3.ordinal()});
		Expression2 result;
		c = nextGroup(i);
		c.addNormalized(new Item(figure.linearSideFormula(i, val1, val2, val3)));
		result = new Expression2(
				val1.clone(), Expression2.Operator.Addition);
		if (layer == Quantity2.SideA) {
			result.addTerm(val2.clone());
			result.addTerm(val3.clone());
		} else {
			result.addTerm(Expression2.product(val2, new RationalExpr(-1)));
			result.addTerm(Expression2.product(val3, new RationalExpr(-1)));
		}
		result.reset();
		c = nextGroup(i);
		c.addNormalized(new Item(figure.formatStep(i, result)));
		setCellValue(i, result);
		endSolution(i);
	}
	
	
	public Expression getSideB() {
		return sideB;
	}


	/**
	 * Empties the quantity fields, but a right trapezoid keeps its α and x fields, which
	 * createModel set to 90° and 0. lastSolved is reset too, before the superclass clear.
	 */
	@Override
	public void clear() {
		sideA = null;
		sideB = null;
		sideC = null;
		sideD = null;
		diagonal1 = null;
		diagonal2 = null;
		area = null;
		perimeter = null;
		if (shapeType != ShapeType.RightTrapezoid) {
			alpha = null;
		}
		beta = null;
		height = null;
		if (shapeType != ShapeType.RightTrapezoid) {
			segmentX = null;
		}
		segmentY = null;
		lastSolved = null;
		super.clear();
	}


	/**
	 * Validates without the report flag, so applyConstraints does not recalculate the cell first.
	 * A null value gets a null range and the report comes back with no message added.
	 */
	@Override
	protected Report checkCell(int index, Expression value) {
		return applyConstraints(index, value,
				value != null ? new Range(value.getValue()) : null, false);
	}
	
	
	public Expression getSideC() {
		return sideC;
	}
	
	
	/**
	 * Stores through setCellValue, which skips notifyChange, unlike the public setters.
	 */
	public void setAndMark(int index, Expression value) {
        setCellValue(index, value);

        // The value is stored even when null, but only a non-null value is marked as given. The
        // contains check keeps activeIds free of duplicates.
        if (value == null) return;
        if (!activeIds.contains(index)) {
            activeIds.add(index);
        }
    }
	
	
	public Expression getSideD() {
		return sideD;
	}
	
	
	/**
	 * Isosceles only: derives x from one base, the leg c and diagonal 1. For side a the numerator
	 * joins scaleTerm(a, 2), scaleTerm(c, 2) and the negated scaleTerm(d₁, 2); for side b it joins
	 * scaleTerm(d₁, 2) with the negated scaleTerm of c and of b. The divisor is twice the chosen
	 * base. canDerive passes only SideA or SideB.
	 */
	public void solveIsoscelesFromSide(Quantity2 layer) {
		if (kind != TriangleKind.Isosceles
				|| !(figure instanceof TrapezoidFormulas2)) {
			return;
		}
		TrapezoidFormulas2 figure = (TrapezoidFormulas2)this.figure;
		Expression sideQ = layer == Quantity2.SideA ?
				sideA :
					sideB;
		if (sideQ == null
				|| sideC == null
				|| diagonal1 == null) { return; }
		int cell = Quantity2.SegmentX.ordinal();
		beginSolution(cell);
		TriangleCalculator tt = buildFormula(Quantity2.Beta);
		ItemGroup grp = nextGroup(cell);
		FormattedRow row = tt.sideFromPerimeter(
				mapSideIndex(Quantity2.Beta, Quantity2.Height), null, null);
		applyLabels(row, tt.getSteps());
		grp.addNormalized(new Item(row));
		// Cleared so the view picked below, for side a or side b, supplies the second group.
		tt = null;
		if (layer == Quantity2.SideA) {
			updateSegmentXDiagonalTriangle();
			tt = (TriangleCalculator)segmentXDiagonalTriangle.getFormulas();
		} else if (layer == Quantity2.SideB) {
			updateSegmentXTriangle();
			tt = (TriangleCalculator)segmentXTriangle.getFormulas();
		}
		grp = nextGroup(cell);
		row = tt.sideFromPerimeter(EquationKey.SideA.ordinal(), null, null);
		applyLabels(row, tt.getSteps());
		grp.addNormalized(new Item(row));
		grp = nextGroup(cell);
		row = figure.buildSideFormulaFor(layer.ordinal());
		grp.addNormalized(new Item(row));
		addDependencies(cell, new int[] {layer.ordinal(), Quantity2.SideC.ordinal(), Quantity2.Diagonal1.ordinal()});
		grp = nextGroup(cell);
		row = figure.sideFormula(layer.ordinal(), sideQ, sideC, diagonal1);
		grp.addNormalized(new Item(row));
		Expression2 exp;
		if (layer == Quantity2.SideA) {
			exp = new Expression2(Expression2.scaleTerm(sideA, new Fraction(2)), 
					Expression2.Operator.Addition);
			Expression t = Expression2.scaleTerm(sideC, new Fraction(2));
			exp.addTerm(t);
			t = Expression2.product(Expression2.scaleTerm(diagonal1, new Fraction(2)), 
					new RationalExpr(-1));
			exp.addTerm(t);
			exp.reset();
		} else {
			Expression first = Expression2.scaleTerm(diagonal1, new Fraction(2));
			exp = new Expression2(first, Expression2.Operator.Addition);
			Expression t = Expression2.product(
				Expression2.scaleTerm(sideC, new Fraction(2)),
				new RationalExpr(-1));
			exp.addTerm(t
			);
			t = Expression2.product(
				Expression2.scaleTerm(sideB, new Fraction(2)),
				new RationalExpr(-1));
			exp.addTerm(t
			);
			exp.reset();
		}
		Expression2 exp1;
		exp1 = new Expression2(exp, Expression2.Operator.Division);
		Expression t = Expression2.product(sideQ, new RationalExpr(2));
		exp1.addTerm(t);
		segmentX = exp1;
		segmentX.reset();
		grp = nextGroup(cell);
		String[] lines = this.figure.formatStep(cell, segmentX);
		grp.addNormalized(new Item(lines));
		endSolution(cell);
	}
	
	
	/**
	 * A non-null angle is marked approximate before notifying; null clears the field and is still
	 * reported.
	 */
	public void setAlpha(Expression p) {
		Expression prev = alpha;
		alpha = p;
		if (alpha != null)
			alpha.setApproximate(true);
		notifyChange(Quantity2.Alpha.ordinal(), alpha, prev);
	}
	
	
	public void setBeta(Expression p) {
		Expression prev = beta;
		beta = p;
		if (beta != null)
			beta.setApproximate(true);
		notifyChange(Quantity2.Beta.ordinal(), beta, prev);
	}
	
	
	/**
	 * Stores the argument into diagonal1 and reports the Diagonal1 ordinal; setDiagonal2 mirrors
	 * it for diagonal2.
	 */
	public void setDiagonal1(Expression diagonal2) {
		Expression prev = diagonal1;
		diagonal1 = diagonal2;
		notifyChange(Quantity2.Diagonal1.ordinal(), diagonal1, prev);
	}


	public void setDiagonal2(Expression diagonal1) {
		Expression prev = diagonal2;
		diagonal2 = diagonal1;
		notifyChange(Quantity2.Diagonal2.ordinal(), diagonal2, prev);
	}


	/**
	 * Each setter from here on keeps the old value so notifyChange receives both the new and the
	 * previous expression.
	 */
	public void setHeight(Expression height) {
		Expression prev = this.height;
		this.height = height;
		notifyChange(Quantity2.Height.ordinal(), this.height, prev);
	}
	

	public void setSegmentX(Expression segmentX) {
		Expression prev = this.segmentX;
		this.segmentX = segmentX;
		notifyChange(Quantity2.SegmentX.ordinal(), this.segmentX, prev);
	}


	public void setSegmentY(Expression segmentY) {
		Expression prev = this.segmentY;
		this.segmentY = segmentY;
		notifyChange(Quantity2.SegmentY.ordinal(), this.segmentY, prev);
	}
	
	
	public void setSideA(Expression p) {
		Expression prev = sideA;
		sideA = p;
		notifyChange(Quantity2.SideA.ordinal(), sideA, prev);
	}
	
	
	public void setSideB(Expression p) {
		Expression prev = sideB;
		sideB = p;
		notifyChange(Quantity2.SideB.ordinal(), sideB, prev);
	}


	public void setSideC(Expression p) {
		Expression prev = sideC;
		sideC = p;
		notifyChange(Quantity2.SideC.ordinal(), sideC, prev);
	}


	public void setSideD(Expression p) {
		Expression prev = sideD;
		sideD = p;
		notifyChange(Quantity2.SideD.ordinal(), sideD, prev);
	}


	@Override
	public void resetCaches() {
		// Only fields whose cells are listed as derived are nulled, so values the user gave
		// remain. This runs while pendingIds still holds them, before the superclass reset.
		for (int i : pendingIds) {
			Quantity2 var = Quantity2.values()[i];
			switch (var) {
			case SideA:
				sideA = null;
				break;
			case SideB:
				sideB = null;
				break;
			case SideC:
				sideC = null;
				break;
			case SideD:
				sideD = null;
				break;
			case Diagonal1:
				diagonal1 = null;
				break;
			case Diagonal2:
				diagonal2 = null;
				break;
			case Area:
				area = null;
				break;
			case Perimeter:
				perimeter = null;
				break;
			case Alpha:
				// A right trapezoid's α stays 90°, as createModel gives it, for the checks of the next value.
				alpha = shapeType == ShapeType.RightTrapezoid ? new RationalExpr(90L) : null;
				break;
			case Beta:
				beta = null;
				break;
			case Height:
				height = null;
				break;
			case SegmentX:
				segmentX = null;
				break;
			case SegmentY:
				segmentY = null;
				break;
			default: break;
			}
		}
		super.resetCaches();
	}


	/**
	 * Picks a Polish key for the translator: the right or isosceles title, or the plain trapezoid
	 * title for any other shape type.
	 */
	@Override
	public String getTitle() {
		if (shapeType == ShapeType.RightTrapezoid) {
			return Translator.translate("Trapez prostokątny");
		} else if (shapeType == ShapeType.IsoscelesTrapezoid) {
			return Translator.translate("Trapez równoramienny");
		}
		return Translator.translate("Trapez");
	}


	/**
	 * Recalculates, then repeats passes over the quantities in a fixed order: α, β, a, b, c, d, x,
	 * y, area, perimeter, height, diagonal 1, diagonal 2. b is the working set of known cells,
	 * seeded from copies of activeIds and pendingIds. Before each try resolveElements may classify
	 * the trapezoid and add implied cells to b. The loop ends after a pass that derives nothing.
	 */
	@Override
	protected void onChanged() {
		
		recalculateAll();

		// These are copies, so the growth of b in the loop below never changes activeIds or
		// pendingIds.
		ArrayList<Integer> b = (ArrayList<Integer>)activeIds.clone();
		b.addAll((ArrayList<Integer>)pendingIds.clone());
		// Becomes true once classifyTrapezoid succeeds; resolveElements then skips reclassifying
		// and only copies the implied values.
		boolean solved = false;
		// once the last solved variable has been derived again, the loop ends
		boolean lastDone = false;
		boolean t;
		do {
			solved = resolveElements(solved, b);
			// canDerive both tests and runs a rule, while solve only marks the cell pending. When
			// setPendingSide named a quantity that can now be derived, that is done and the loop
			// ends after this pass.
			if (lastSolved != null && canDerive(lastSolved, b)) {
				solve(lastSolved.ordinal());
				lastDone = true;
			}
			if (!lastDone) {
				// t records whether this pass derived anything; a pass with nothing derived ends
				// the loop.
				t = false;
				if (canDerive(Quantity2.Alpha, b)) {
					solve(Quantity2.Alpha.ordinal());
					t = true;
				}
				solved = resolveElements(solved, b);
				if (canDerive(Quantity2.Beta, b)) {
					solve(Quantity2.Beta.ordinal());
					t = true;
				}
				solved = resolveElements(solved, b);
				if (canDerive(Quantity2.SideA, b)) {
					solve(Quantity2.SideA.ordinal());
					t = true;
				}
				solved = resolveElements(solved, b);
				if (canDerive(Quantity2.SideB, b)) {
					solve(Quantity2.SideB.ordinal());
					t = true;
				}
				solved = resolveElements(solved, b);
				if (canDerive(Quantity2.SideC, b)) {
					solve(Quantity2.SideC.ordinal());
					t = true;
				}
				solved = resolveElements(solved, b);
				if (canDerive(Quantity2.SideD, b)) {
					solve(Quantity2.SideD.ordinal());
					t = true;
				}
				solved = resolveElements(solved, b);
				if (canDerive(Quantity2.SegmentX, b)) {
					solve(Quantity2.SegmentX.ordinal());
					t = true;
				}
				solved = resolveElements(solved, b);
				if (canDerive(Quantity2.SegmentY, b)) {
					solve(Quantity2.SegmentY.ordinal());
					t = true;
				}
				solved = resolveElements(solved, b);
				if (canDerive(Quantity2.Area, b)) {
					solve(Quantity2.Area.ordinal());
					t = true;
				}
				solved = resolveElements(solved, b);
				if (canDerive(Quantity2.Perimeter, b)) {
					solve(Quantity2.Perimeter.ordinal());
					t = true;
				}
				solved = resolveElements(solved, b);
				if (canDerive(Quantity2.Height, b)) {
					solve(Quantity2.Height.ordinal());
					t = true;
				}
				solved = resolveElements(solved, b);
				if (canDerive(Quantity2.Diagonal1, b)) {
					solve(Quantity2.Diagonal1.ordinal());
					t = true;
				}
				solved = resolveElements(solved, b);
				if (canDerive(Quantity2.Diagonal2, b)) {
					solve(Quantity2.Diagonal2.ordinal());
					t = true;
				}
				solved = resolveElements(solved, b);
				// Cells marked pending in this pass join b here, so in the next pass canDerive
				// sees them as known and skips them; otherwise the same rules would fire again on
				// every pass.
				b.addAll((ArrayList<Integer>)pendingIds.clone());
			} else {
				t = false;
			}
		} while (t);
	}

    /**
     * Uses the default labels of the shape with the given steps.
     */
    public TriangleSolver2(ShapeType shape, SolutionSteps steps) {
        this(shape, steps, defaultNames(shape));
    }

    public TriangleSolver2(ShapeType shape, SolutionSteps steps, LinkedHashMap<Integer, String> names) {
        // shapeType must be set before createModel, which switches on it.
        this.shapeType = shape;
        createModel(steps);
        this.labels = names;
    }

    /**
     * Builds the default steps of the shape; any other shape type passes null steps and later gets
     * null labels.
     */
    public TriangleSolver2(ShapeType shape) {
        this.shapeType = shape;
        SolutionSteps steps;
        switch (shape) {
            case Trapezoid:
                steps = ShapeModel.createFormulas();
                break;
            case RightTrapezoid:
                steps = TrapezoidFormulas.buildParameters(Quantity2.Alpha, true);
                break;
            case IsoscelesTrapezoid:
                steps = TrapezoidFormulas2.buildDefinitions(true);
                break;
            default:
                steps = null;
                break;
        }
        createModel(steps);
        this.labels = defaultNames(shape);
    }

    /**
     * Right trapezoid labels are taken for the α variant, matching the Alpha model createModel
     * builds.
     */
    private static LinkedHashMap<Integer, String> defaultNames(ShapeType shape) {
        switch (shape) {
            case Trapezoid:
                return ShapeModel.getLabels();
            case RightTrapezoid:
                return TrapezoidFormulas.getLabels(Quantity2.Alpha);
            case IsoscelesTrapezoid:
                return TrapezoidFormulas2.getLabels();
            default:
                return null;
        }
    }

    /**
     * Stores the perimeter and reports the Perimeter ordinal; validateCell routes the Perimeter
     * cell here.
     */
    @Override
    public void setFirstInput(Expression o) {
        Expression before = this.perimeter;
        perimeter = o;
        notifyChange(Quantity2.Perimeter.ordinal(), this.perimeter, before);
    }

    @Override
    public Report validateCell(int index, Expression o) {
        // index must be a valid Quantity2 ordinal; any other value throws
        // ArrayIndexOutOfBoundsException before any check runs.
        Quantity2 prop = Quantity2.values()[index];
        // While lastSolved is null the cell is recalculated and checked by evaluateCell, and an
        // error report returns before the value is stored. Otherwise, or when the check passes,
        // the matching setter stores the value and null is returned, so null means accepted.
        if (lastSolved == null) {
            recalculateCell(index);
            Report r = evaluateCell(index, o);
            if (r.hasError()) {
                return r;
            }
        }

        switch (prop) {
            case SideA:
                setSideA(o);
                return null;
            case SideB:
                setSideB(o);
                return null;
            case SideC:
                setSideC(o);
                return null;
            case SideD:
                setSideD(o);
                return null;
            case Diagonal1:
                setDiagonal1(o);
                return null;
            case Diagonal2:
                setDiagonal2(o);
                return null;
            case Area:
                setSecondInput(o);
                return null;
            case Perimeter:
                setFirstInput(o);
                return null;
            case Alpha:
                setAlpha(o);
                return null;
            case Beta:
                setBeta(o);
                return null;
            case Height:
                setHeight(o);
                return null;
            case SegmentX:
                setSegmentX(o);
                return null;
            case SegmentY:
                setSegmentY(o);
                return null;
        }

        return null;
    }

    /**
     * Maps a Quantity2 ordinal to its field through the getters. An ordinal outside Quantity2
     * throws before the switch, and a constant not listed gives null.
     */
    @Override
    public Expression getCellValue(int index) {
        Quantity2 prop = Quantity2.values()[index];
        switch (prop) {
            case SideA:
                return getSideA();
            case SideB:
                return getSideB();
            case SideC:
                return getSideC();
            case SideD:
                return getSideD();
            case Diagonal1:
                return getDiagonal1();
            case Diagonal2:
                return getDiagonal2();
            case Area:
                return getArea();
            case Perimeter:
                return getPerimeter();
            case Alpha:
                return getAlpha();
            case Beta:
                return getBeta();
            case Height:
                return getHeight();
            case SegmentX:
                return getSegmentX();
            case SegmentY:
                return getSegmentY();
        }

        return null;
    }

    /**
     * Writes the field directly; unlike the public setters it does not call notifyChange, which is
     * how the solvers store derived values.
     */
    @Override
    public void setCellValue(int index, Expression o) {
        Quantity2 prop = Quantity2.values()[index];
        switch (prop) {
            case SideA:
                sideA = o;
                break;
            case SideB:
                sideB = o;
                break;
            case SideC:
                sideC = o;
                break;
            case SideD:
                sideD = o;
                break;
            case Diagonal1:
                diagonal1 = o;
                break;
            case Diagonal2:
                diagonal2 = o;
                break;
            case Area:
                area = o;
                break;
            case Perimeter:
                perimeter = o;
                break;
            case Alpha:
                alpha = o;
                break;
            case Beta:
                beta = o;
                break;
            case Height:
                height = o;
                break;
            case SegmentX:
                segmentX = o;
                break;
            case SegmentY:
                segmentY = o;
                break;
            default:
                break;
        }
    }

    /**
     * Right kind only: a = b + s and b = a − s, where s is y when the model's right angle is α and
     * x when it is β; for x and y the inputs are a and b, giving a − b. Example: b 4 and y 6 give
     * a = 10. A target outside a, b, x and y leaves first null, and first.ordinal() throws.
     */
    public void solveRightSide(Quantity2 target) {
        if (kind != TriangleKind.Right) {
            return;
        }
        if (!(figure instanceof TrapezoidFormulas)) {
            return;
        }
        TrapezoidFormulas model = (TrapezoidFormulas) figure;

        Quantity2 first = null;
        Quantity2 second = null;

        if (target == Quantity2.SideA) {
            first = Quantity2.SideB;
            if (model.getType() == Quantity2.Alpha) {
                second = Quantity2.SegmentY;
            } else {
                second = Quantity2.SegmentX;
            }
        } else if (target == Quantity2.SideB) {
            first = Quantity2.SideA;
            if (model.getType() == Quantity2.Alpha) {
                second = Quantity2.SegmentY;
            } else {
                second = Quantity2.SegmentX;
            }
        } else if (target == Quantity2.SegmentX) {
            first = Quantity2.SideA;
            second = Quantity2.SideB;
        } else if (target == Quantity2.SegmentY) {
            first = Quantity2.SideA;
            second = Quantity2.SideB;
        }

        Expression firstValue = getCellValue(first.ordinal());
        Expression secondValue = getCellValue(second.ordinal());

        if (firstValue == null || secondValue == null) {
            return;
        }

        int idx = target.ordinal();
        prepareCalculation(idx);
        getCalculationNode(idx).addNormalized(new Item(model.getFormula(idx)));
        addFormulaInputs(idx, new int[]{first.ordinal(), second.ordinal()});

        getCalculationNode(idx).addNormalized(new Item(model.buildSideFormula(idx, firstValue, secondValue)));

        Expression result = firstValue.clone();
        Expression2 expr = new Expression2(result, Expression2.Operator.Addition);
        if (target == Quantity2.SideA) {
            expr.addTerm(secondValue.clone());
        } else {
            expr.addTerm(Expression2.product(secondValue, new RationalExpr(-1)));
        }

        expr.reset();
        getCalculationNode(idx).addNormalized(new Item(figure.formatStep(idx, expr)));
        setCellValue(idx, expr);
        endUpdate(idx);
    }

    /**
     * Isosceles only, with the same overhang x on both sides: a = b + 2x, b = a − 2x and x = (a −
     * b)/2. Example: a 10 and b 4 give x = 3. A target outside a, b and x leaves first null, and
     * first.ordinal() throws.
     */
    public void solveIsosceles(Quantity2 target) {
        if (kind != TriangleKind.Isosceles) {
            return;
        }
        if (!(figure instanceof TrapezoidFormulas2)) {
            return;
        }
        TrapezoidFormulas2 model = (TrapezoidFormulas2) figure;

        Quantity2 first = null;
        Quantity2 second = null;

        if (target == Quantity2.SideA) {
            first = Quantity2.SideB;
            second = Quantity2.SegmentX;
        } else if (target == Quantity2.SideB) {
            first = Quantity2.SideA;
            second = Quantity2.SegmentX;
        } else if (target == Quantity2.SegmentX) {
            first = Quantity2.SideA;
            second = Quantity2.SideB;
        }

        Expression firstValue = getCellValue(first.ordinal());
        Expression secondValue = getCellValue(second.ordinal());

        if (firstValue == null || secondValue == null) {
            return;
        }

        int idx = target.ordinal();
        prepareCalculation(idx);
        getCalculationNode(idx).addNormalized(new Item(model.buildSegmentFormula(idx)));
        addFormulaInputs(idx, new int[]{first.ordinal(), second.ordinal()});

        getCalculationNode(idx).addNormalized(new Item(model.segmentFormula(idx, firstValue, secondValue)));

        Expression2 expr = new Expression2(firstValue.clone(), Expression2.Operator.Addition);
        Expression result = expr;
        if (target == Quantity2.SideA) {
            expr.addTerm(Expression2.product(secondValue, new RationalExpr(2)));
        } else if (target == Quantity2.SideB) {
            expr.addTerm(Expression2.product(secondValue, new RationalExpr(-2)));
        } else {
            expr.addTerm(Expression2.product(secondValue, new RationalExpr(-1)));
            // result is replaced by the product, so the 1/2 applies to the whole a − b held in
            // expr.
            result = Expression2.product(result, new RationalExpr(1, 2));
        }

        result.reset();
        getCalculationNode(idx).addNormalized(new Item(figure.formatStep(idx, result)));
        setCellValue(idx, result);
        endUpdate(idx);
    }

    /**
     * Isosceles only, with P = a + b + 2c: a base is P minus the other base minus 2c, and a leg is
     * (P − a − b)/2, the same for c and d. Examples: P 24, a 10 and b 4 give c = 5; P 24, b 4 and
     * c 5 give a = 10.
     */
    public void solveIsoscelesFromPerimeter(Quantity2 target) {
        if (kind != TriangleKind.Isosceles) {
            return;
        }
        if (!(figure instanceof TrapezoidFormulas2)) {
            return;
        }
        TrapezoidFormulas2 model = (TrapezoidFormulas2) figure;

        Quantity2 first = null;
        Quantity2 second = null;

        if (target == Quantity2.SideA) {
            first = Quantity2.SideB;
            second = Quantity2.SideC;
        } else if (target == Quantity2.SideB) {
            first = Quantity2.SideA;
            second = Quantity2.SideC;
        } else if (target == Quantity2.SideC) {
            first = Quantity2.SideA;
            second = Quantity2.SideB;
        } else if (target == Quantity2.SideD) {
            first = Quantity2.SideA;
            second = Quantity2.SideB;
        }

        Expression firstValue = getCellValue(first.ordinal());
        Expression secondValue = getCellValue(second.ordinal());

        if (perimeter == null || firstValue == null || secondValue == null) {
            return;
        }

        int idx = target.ordinal();
        prepareCalculation(idx);
        getCalculationNode(idx).addNormalized(new Item(model.sideFromPerimeterFormula(idx)));
        addFormulaInputs(idx, new int[]{first.ordinal(), second.ordinal(), Quantity2.Perimeter.ordinal()});

        getCalculationNode(idx).addNormalized(new Item(model.sideFromPerimeterWithSides(idx, perimeter, firstValue, secondValue)));

        Expression2 expr = new Expression2(perimeter.clone(), Expression2.Operator.Addition);
        Expression result = expr;
        expr.addTerm(Expression2.product(firstValue, new RationalExpr(-1)));

        if (target != Quantity2.SideC && target != Quantity2.SideD) {
            expr.addTerm(Expression2.product(secondValue, new RationalExpr(-2)));
            result.reset();
        } else {
            expr.addTerm(Expression2.product(secondValue, new RationalExpr(-1)));
            result = Expression2.product(result, new RationalExpr(1, 2));
        }

        getCalculationNode(idx).addNormalized(new Item(figure.formatStep(idx, result)));
        setCellValue(idx, result);
        endUpdate(idx);
    }

    /**
     * General case: a side is P minus the other three. Example: P 25, a 10, b 4 and c 5 give d =
     * 6. A target other than the four sides leaves first null, and first.ordinal() throws.
     */
    public void solveFromPerimeter(Quantity2 target) {
        Quantity2 first = null;
        Quantity2 second = null;
        Quantity2 third = null;

        if (target == Quantity2.SideA) {
            first = Quantity2.SideB;
            second = Quantity2.SideC;
            third = Quantity2.SideD;
        } else if (target == Quantity2.SideB) {
            first = Quantity2.SideA;
            second = Quantity2.SideC;
            third = Quantity2.SideD;
        } else if (target == Quantity2.SideC) {
            first = Quantity2.SideA;
            second = Quantity2.SideB;
            third = Quantity2.SideD;
        } else if (target == Quantity2.SideD) {
            first = Quantity2.SideA;
            second = Quantity2.SideB;
            third = Quantity2.SideC;
        }

        Expression firstValue = getCellValue(first.ordinal());
        Expression secondValue = getCellValue(second.ordinal());
        Expression thirdValue = getCellValue(third.ordinal());

        if (perimeter == null || firstValue == null || secondValue == null || thirdValue == null) {
            return;
        }

        int idx = target.ordinal();
        prepareCalculation(idx);
        getCalculationNode(idx).addNormalized(new Item(figure.sideFromPerimeterFormula(idx)));
        addFormulaInputs(idx, new int[]{first.ordinal(), second.ordinal(), third.ordinal(), Quantity2.Perimeter.ordinal()});

        getCalculationNode(idx).addNormalized(new Item(figure.sideFromPerimeterFormulaWithSides(idx, perimeter, firstValue, secondValue, thirdValue)));

        Expression result = perimeter.clone();
        Expression2 expr = new Expression2(result, Expression2.Operator.Addition);
        expr.addTerm(Expression2.product(firstValue, new RationalExpr(-1)));
        expr.addTerm(Expression2.product(secondValue, new RationalExpr(-1)));
        expr.addTerm(Expression2.product(thirdValue, new RationalExpr(-1)));
        expr.reset();

        getCalculationNode(idx).addNormalized(new Item(figure.formatStep(idx, expr)));
        setCellValue(idx, expr);
        endUpdate(idx);
    }

    /**
     * Works with a base: the other base is a unless the target is a, then b. The value joins
     * 2·area/h with the negated other base through multiplyTerms; canDerive calls it only for the
     * two bases.
     */
    public void solveFromArea(Quantity2 target) {
        Quantity2 second = Quantity2.SideA;
        if (target == second) {
            second = Quantity2.SideB;
        }

        Expression secondValue = getCellValue(second.ordinal());
        if (area == null || secondValue == null || height == null) {
            return;
        }

        int idx = target.ordinal();
        prepareCalculation(idx);
        getCalculationNode(idx).addNormalized(new Item(figure.sideFromAreaFormula(idx)));
        addFormulaInputs(idx, new int[]{second.ordinal(), Quantity2.Height.ordinal(), Quantity2.Area.ordinal()});

        getCalculationNode(idx).addNormalized(new Item(figure.sideFromAreaFormulaWithSides(idx, area, height, secondValue)));

        Expression face = height.clone();
        Expression2 expr = new Expression2(Expression2.product(area, new RationalExpr(2)), Expression2.Operator.Division);
        expr.addTerm(face);
        expr.reset();

        Expression result = Expression2.multiplyTerms(expr, Expression2.product(secondValue, new RationalExpr(-1)));
        getCalculationNode(idx).addNormalized(new Item(figure.formatStep(idx, result)));
        setCellValue(idx, result);
        endUpdate(idx);
    }

    @Override
    public ShapeType getExpression() {
        return shapeType;
    }

    /**
     * Names the quantity onChanged tries first and stops after, and turns off validateCell's
     * pre-check while set.
     */
    public void setPendingSide(Quantity2 prop) {
        lastSolved = prop;
    }

    /**
     * This method and the three after it map a trapezoid variable to the EquationKey it takes
     * in one triangle view. Any variable without a counterpart in that view gives null.
     */
    private EquationKey toLabelOne(Quantity2 prop) {
        // View one is alphaTriangle's: diagonal 1 as side A, b as side B, c as side C and α at key
        // Alpha, the positions updateAlphaTriangle labels.
        switch (prop) {
            case SideB:
                return EquationKey.SideB;
            case SideC:
                return EquationKey.SideC;
            case Diagonal1:
                return EquationKey.SideA;
            case Alpha:
                return EquationKey.Alpha;
            default:
                return null;
        }
    }

    private EquationKey toLabelTwo(Quantity2 prop) {
        // View two is betaSolver's: a as side A, diagonal 1 as side B, d as side C, β at key Beta
        // and the height at HeightA, matching updateDiagonalTriangle1.
        switch (prop) {
            case SideA:
                return EquationKey.SideA;
            case SideD:
                return EquationKey.SideC;
            case Diagonal1:
                return EquationKey.SideB;
            case Beta:
                return EquationKey.Beta;
            case Height:
                return EquationKey.HeightA;
            default:
                return null;
        }
    }

    private EquationKey toLabelThree(Quantity2 prop) {
        // View three is betaTriangle's: diagonal 2 as side A, b as side B, d as side C and β at
        // key Alpha, matching updateBetaTriangle.
        switch (prop) {
            case SideB:
                return EquationKey.SideB;
            case SideD:
                return EquationKey.SideC;
            case Diagonal2:
                return EquationKey.SideA;
            case Beta:
                return EquationKey.Alpha;
            default:
                return null;
        }
    }

    private EquationKey toLabelFour(Quantity2 prop) {
        // View four is alphaSolver's: a as side A, diagonal 2 as side B, c as side C, α at key
        // Beta and the height at HeightA, matching updateDiagonalTriangle2.
        switch (prop) {
            case SideA:
                return EquationKey.SideA;
            case SideC:
                return EquationKey.SideC;
            case Diagonal2:
                return EquationKey.SideB;
            case Alpha:
                return EquationKey.Beta;
            case Height:
                return EquationKey.HeightA;
            default:
                return null;
        }
    }

    /**
     * Returns a EquationKey ordinal for SideD, Beta and Height, and -1 for every other
     * variable.
     */
    private int labelIndex(Quantity2 prop) {
        // These keys are the ones mapSideIndex gives for the β triangle, so labelIndex(Height) and
        // mapSideIndex(Beta, Height) agree.
        switch (prop) {
            case SideD:
                return EquationKey.SideC.ordinal();
            case Beta:
                return EquationKey.Alpha.ordinal();
            case Height:
                return EquationKey.SideA.ordinal();
            default:
                return -1;
        }
    }

    /**
     * Builds a fresh right-triangle calculator: for α the height, x and c with α at key Alpha; for
     * any other prop the height, y and d with β. Key Beta gets a formula built by buildDifference
     * from the angle and 90 that lists the angle cell as its input. The result is also kept in
     * alphaFormula or baseTriangle.
     */
    private TriangleCalculator buildFormula(Quantity2 prop) {
        SolutionSteps base;
        ExpressionFormatter2 formatter;

        if (prop == Quantity2.Alpha) {
            base = new SolutionSteps();
            base.setValue(1, cells.getStep(Quantity2.Alpha.ordinal()));
            formatter = new ExpressionFormatter2(base);

            SolutionSteps rules = Diagram.createFullSet(true);
            rules.setValue(EquationKey.SideA.ordinal(), cells.getStep(Quantity2.Height.ordinal()));
            rules.setValue(EquationKey.SideB.ordinal(), cells.getStep(Quantity2.SegmentX.ordinal()));
            rules.setValue(EquationKey.SideC.ordinal(), cells.getStep(Quantity2.SideC.ordinal()));
            rules.setValue(EquationKey.Alpha.ordinal(), cells.getStep(Quantity2.Alpha.ordinal()));
            rules.addFormula(EquationKey.Beta.ordinal(), formatter.buildDifference(null, new RationalExpr(90)), new int[]{Quantity2.Alpha.ordinal()});

            alphaFormula = new TriangleCalculator(rules);
            return alphaFormula;
        } else {
            base = new SolutionSteps();
            base.setValue(1, cells.getStep(Quantity2.Beta.ordinal()));
            formatter = new ExpressionFormatter2(base);

            SolutionSteps rules = Diagram.createFullSet(true);
            rules.setValue(EquationKey.SideA.ordinal(), cells.getStep(Quantity2.Height.ordinal()));
            rules.setValue(EquationKey.SideB.ordinal(), cells.getStep(Quantity2.SegmentY.ordinal()));
            rules.setValue(EquationKey.SideC.ordinal(), cells.getStep(Quantity2.SideD.ordinal()));
            rules.setValue(EquationKey.Alpha.ordinal(), cells.getStep(Quantity2.Beta.ordinal()));
            rules.addFormula(EquationKey.Beta.ordinal(), formatter.buildDifference(null, new RationalExpr(90)), new int[]{Quantity2.Beta.ordinal()});

            baseTriangle = new TriangleCalculator(rules);
            return baseTriangle;
        }
    }

    /**
     * Returns two named groups of reference formulas, basic and supplementary. The right and
     * isosceles groups are used only when both the shape type and the current model match;
     * otherwise activeModel's general formulas are listed, even when classifyTrapezoid has
     * installed a special model.
     */
    @Override
    public ArrayList<ItemGroup> getExtraNodes() {
        ArrayList<ItemGroup> groups = new ArrayList<>();

        if (shapeType == ShapeType.RightTrapezoid && figure instanceof TrapezoidFormulas) {
            TrapezoidFormulas model = (TrapezoidFormulas) figure;

            ItemGroup basic = new ItemGroup();
            basic.setName(Translator.translate("Wzory podstawowe"));
            basic.addItem(new Item(figure.areaFormulaDefault()));
            basic.addItem(new Item(figure.perimeterSumFormulaDefault()));
            groups.add(basic);

            ItemGroup extra = new ItemGroup();
            extra.setName(Translator.translate("Wzory uzupe\u0142niaj\u0105ce"));
            extra.addItem(new Item(model.getFormula(Quantity2.SideA.ordinal())));
            extra.addItem(new Item(model.getFormula(Quantity2.SideB.ordinal())));
            // The right model lists the segment that follows from the bases: y for an α model and
            // x for a β model, the same pairing canDerive uses.
            if (model.getType() == Quantity2.Alpha) {
                extra.addItem(new Item(model.getFormula(Quantity2.SegmentY.ordinal()), 1));
            } else {
                extra.addItem(new Item(model.getFormula(Quantity2.SegmentX.ordinal()), 1));
            }
            extra.addItem(new Item(figure.perimeterFormulaDefault()));
            groups.add(extra);

            return groups;
        }

        if (shapeType == ShapeType.IsoscelesTrapezoid && figure instanceof TrapezoidFormulas2) {
            TrapezoidFormulas2 model = (TrapezoidFormulas2) figure;

            ItemGroup basic = new ItemGroup();
            basic.setName(Translator.translate("Wzory podstawowe"));
            basic.addItem(new Item(model.areaFormulaDefault()));
            basic.addItem(new Item(model.perimeterSumFormulaDefault()));
            groups.add(basic);

            ItemGroup extra = new ItemGroup();
            extra.setName(Translator.translate("Wzory uzupe\u0142niaj\u0105ce"));
            extra.addItem(new Item(model.buildSegmentFormula(Quantity2.SideA.ordinal())));
            extra.addItem(new Item(model.buildSegmentFormula(Quantity2.SideB.ordinal())));
            extra.addItem(new Item(model.buildSegmentFormula(Quantity2.SegmentX.ordinal()), 1));
            extra.addItem(new Item(model.perimeterFormula()));
            groups.add(extra);

            return groups;
        }

        ItemGroup basic = new ItemGroup();
        basic.setName(Translator.translate("Wzory podstawowe"));
        basic.addItem(new Item(activeModel.areaFormulaDefault()));
        basic.addItem(new Item(activeModel.perimeterSumFormulaDefault()));
        groups.add(basic);

        ItemGroup extra = new ItemGroup();
        extra.setName(Translator.translate("Wzory uzupe\u0142niaj\u0105ce"));
        extra.addItem(new Item(activeModel.perimeterFormulaDefault()));
        groups.add(extra);

        return groups;
    }

    /**
     * Solves a quantity through the triangle formed by the given diagonal, the height and the sides.
     *
     * @param from quantity to solve
     * @param to   diagonal whose triangle is used
     */
    private void buildDiagonalCase(Quantity2 from, Quantity2 to) {
        // step is the target cell. The diagonal given as to decides the triangle view and the
        // label mapping.
        int step = from.ordinal();
        Quantity2 diagonal = Quantity2.Diagonal1;
        Figure solver = null;
        Quantity2 expr1;
        Quantity2 expr2;
        Quantity2 third;
        EquationKey otherLabel;
        EquationKey thirdLabel;
        EquationKey unknownLabel;
        EquationKey targetLabel;
        Expression otherValue;
        Expression thirdValue;
        Expression unknownValue;
        // Diagonal 1 goes with betaSolver's triangle of a, d₁, d and the height; the target is
        // whichever of d₁, h, a or d was asked, and the other three feed the solver.
        if (to == diagonal) {
            if (from == diagonal) {
                expr1 = Quantity2.Height;
                expr2 = Quantity2.SideA;
                third = Quantity2.SideD;
            } else if (from == Quantity2.Height) {
                expr1 = Quantity2.Diagonal1;
                expr2 = Quantity2.SideA;
                third = Quantity2.SideD;
            } else if (from == Quantity2.SideA) {
                expr1 = Quantity2.Diagonal1;
                expr2 = Quantity2.Height;
                third = Quantity2.SideD;
            } else if (from == Quantity2.SideD) {
                expr1 = Quantity2.Diagonal1;
                expr2 = Quantity2.SideA;
                third = Quantity2.Height;
            } else {
                // A target outside the four leaves these null, and toLabelTwo(null) then throws
                // before any value is read.
                expr1 = null;
                expr2 = null;
                third = null;
            }
            otherLabel = toLabelTwo(expr1);
            thirdLabel = toLabelTwo(expr2);
            unknownLabel = toLabelTwo(third);
            targetLabel = toLabelTwo(from);
            otherValue = getCellValue(expr1.ordinal());
            thirdValue = getCellValue(expr2.ordinal());
            unknownValue = getCellValue(third.ordinal());
            if (otherValue != null && thirdValue != null && unknownValue != null) {
                updateDiagonalTriangle1();
                solver = betaSolver;
            }
        } else {
            Quantity2 diagonal2 = Quantity2.Diagonal2;
            // Diagonal 2 goes with alphaSolver's triangle of a, d₂, c and the height.
            if (to == diagonal2) {
                if (from == diagonal2) {
                    expr1 = Quantity2.Height;
                    expr2 = Quantity2.SideA;
                    third = Quantity2.SideC;
                } else if (from == Quantity2.Height) {
                    expr1 = Quantity2.Diagonal2;
                    expr2 = Quantity2.SideA;
                    third = Quantity2.SideC;
                } else if (from == Quantity2.SideA) {
                    expr1 = Quantity2.Diagonal2;
                    expr2 = Quantity2.Height;
                    third = Quantity2.SideC;
                } else if (from == Quantity2.SideC) {
                    expr1 = Quantity2.Diagonal2;
                    expr2 = Quantity2.SideA;
                    third = Quantity2.Height;
                } else {
                    expr1 = null;
                    expr2 = null;
                    third = null;
                }
                otherLabel = toLabelFour(expr1);
                thirdLabel = toLabelFour(expr2);
                unknownLabel = toLabelFour(third);
                targetLabel = toLabelFour(from);
                otherValue = getCellValue(expr1.ordinal());
                thirdValue = getCellValue(expr2.ordinal());
                unknownValue = getCellValue(third.ordinal());
                if (otherValue != null && thirdValue != null && unknownValue != null) {
                    updateDiagonalTriangle2();
                    solver = alphaSolver;
                }
            } else {
                // Any other diagonal leaves solver null, so nothing is recorded.
                targetLabel = null;
                expr1 = null;
                expr2 = null;
                third = null;
                otherLabel = null;
                thirdLabel = null;
                unknownLabel = null;
                otherValue = null;
                thirdValue = null;
                unknownValue = null;
            }
        }
        if (solver != null) {
            solver.setTarget(targetLabel);
            // Notifications are off for the first two values and on for the third, so the view's
            // own update is left to the last assignment; the target is read back right after.
            solver.setNotifyEnabled(false);
            solver.setValue(otherLabel.ordinal(), otherValue);
            solver.setValue(thirdLabel.ordinal(), thirdValue);
            solver.setNotifyEnabled(true);
            solver.setValue(unknownLabel.ordinal(), unknownValue);
            // No steps are recorded when the view found no value for the target.
            if (solver.getCellValue(targetLabel.ordinal()) != null) {
                beginStep(step);
                getItemGroup(step).addNormalized(solver.getStep(targetLabel.ordinal(), 0));
                // The inputs and the view's own step group are added only when that group holds
                // more than one step.
                if (solver.getGroup(targetLabel.ordinal()).size() > 1) {
                    addStepInputs(step, new int[]{expr1.ordinal(), expr2.ordinal(), third.ordinal()});
                    addGroupInputs(step, solver.getGroup(targetLabel.ordinal()), 0);
                }
                setCellValue(step, solver.getCellValue(targetLabel.ordinal()));
                finishStep(step);
            }
        }
    }

    /**
     * Maps a quantity to the equation key used by the right triangle of the given angle.
     *
     * @param from angle quantity selecting the triangle
     * @param to   quantity to map
     * @return mapped key index, or {@code -1} when the quantity is unsupported
     */
    private int mapSideIndex(Quantity2 from, Quantity2 to) {
        int index = -1;
        // For α the keys follow buildFormula's α triangle (c, α, h, x); for any other angle they
        // follow the β triangle (d, β, h, y). Example: mapSideIndex(Beta, SegmentY) gives the
        // SideB ordinal, and a length outside the triangle gives −1.
        if (from == Quantity2.Alpha) {
            switch (to) {
                case SideC:
                    index = EquationKey.SideC.ordinal();
                    break;
                case Alpha:
                    index = EquationKey.Alpha.ordinal();
                    break;
                case Height:
                    index = EquationKey.SideA.ordinal();
                    break;
                case SegmentX:
                    index = EquationKey.SideB.ordinal();
                    break;
                default:
                    break;
            }
        } else {
            switch (to) {
                case SideD:
                    index = EquationKey.SideC.ordinal();
                    break;
                case Beta:
                    index = EquationKey.Alpha.ordinal();
                    break;
                case Height:
                    index = EquationKey.SideA.ordinal();
                    break;
                case SegmentY:
                    index = EquationKey.SideB.ordinal();
                    break;
                default:
                    break;
            }
        }
        return index;
    }

    /**
     * Builds a step that converts between a side and an altitude using trigonometric relations.
     *
     * @param from quantity to solve
     * @param to   known quantity
     */
    public void buildSideTrig(Quantity2 from, Quantity2 to) {
        // The angle is α whenever c or x is one of the two lengths, otherwise β, so c and x pair
        // with α and d and y with β.
        Quantity2 angle;
        if (from == Quantity2.SideC || from == Quantity2.SegmentX
                || to == Quantity2.SideC || to == Quantity2.SegmentX) {
            angle = Quantity2.Alpha;
        } else {
            angle = Quantity2.Beta;
        }
        Expression value;
        Expression trigValue = angle == Quantity2.Alpha ? alpha : beta;
        // This changes the stored alpha or beta expression itself, not a copy, so the approximate
        // flag stays set after the call returns.
        if (trigValue != null)
            trigValue.setApproximate(true);
        // The function follows the pair of lengths: sin links a leg and the height, cos a leg and
        // its own segment, tg gives the height from a segment and ctg a segment from the height.
        // Any other pair leaves it null.
        TrigFunction.Kind trig = null;
        if ((from == Quantity2.SideC && to == Quantity2.Height) || (from == Quantity2.SideD && to == Quantity2.Height)
                || (from == Quantity2.Height && to == Quantity2.SideC) || (from == Quantity2.Height && to == Quantity2.SideD)) {
            trig = TrigFunction.Kind.Sin;
        } else if ((from == Quantity2.SideC && to == Quantity2.SegmentX) || (from == Quantity2.SideD && to == Quantity2.SegmentY)
                || (from == Quantity2.SegmentX && to == Quantity2.SideC) || (from == Quantity2.SegmentY && to == Quantity2.SideD)) {
            trig = TrigFunction.Kind.Cos;
        } else if ((from == Quantity2.Height && to == Quantity2.SegmentX) || (from == Quantity2.Height && to == Quantity2.SegmentY)) {
            trig = TrigFunction.Kind.Tg;
        } else if ((from == Quantity2.SegmentX && to == Quantity2.Height) || (from == Quantity2.SegmentY && to == Quantity2.Height)) {
            trig = TrigFunction.Kind.Ctg;
        }
        // to is matched by ordinal number: 2, 3, 4, 11 and 12 are read as side c, side d, the
        // height, x and y, so this switch depends on Quantity2's declaration order.
        switch (to.ordinal()) {
            case 2:
                value = sideC;
                break;
            case 3:
                value = sideD;
                break;
            case 4:
                value = height;
                break;
            case 11:
                value = segmentX;
                break;
            case 12:
                value = segmentY;
                break;
            default:
                value = null;
        }
        if (value != null && trigValue != null) {
            int step = from.ordinal();
            beginStep(step);
            TriangleCalculator solver = buildFormula(angle);
            Expression expression = null;
            // A leg side comes from Triangles.divideByTrig of the known length, the angle and the
            // function; the three groups show the general relation, its values, and the same with
            // the flag set.
            if (from == Quantity2.SideC || from == Quantity2.SideD) {
                ItemGroup group = getItemGroup(step);
                FormattedRow formatted = solver.hypotenuseFromTrigDefault(mapSideIndex(angle, to), mapSideIndex(angle, angle));
                applyLabels(formatted, solver.getSteps());
                group.addNormalized(new Item(formatted));
                addStepInputs(step, new int[]{to.ordinal(), angle.ordinal()});
                ItemGroup group2 = getItemGroup(step);
                formatted = solver.hypotenuseFromTrig(mapSideIndex(angle, to), mapSideIndex(angle, angle), value, trigValue);
                group2.addNormalized(new Item(formatted));
                ItemGroup group3 = getItemGroup(step);
                formatted = solver.hypotenuseFromTrig(mapSideIndex(angle, to), mapSideIndex(angle, angle), value, trigValue, true);
                group3.addNormalized(new Item(formatted));
                expression = Triangles.divideByTrig(value, trigValue, trig);
                ItemGroup group4 = getItemGroup(step);
                String[] lines = figure.formatStep(step, expression);
                group4.addNormalized(new Item(lines));
            } else {
                ItemGroup group = getItemGroup(step);
                FormattedRow formatted = solver.trigValueDefault(mapSideIndex(angle, from), trig);
                applyLabels(formatted, solver.getSteps());
                group.addNormalized(new Item(formatted));
                addStepInputs(step, new int[]{to.ordinal(), angle.ordinal()});
                ItemGroup group2 = getItemGroup(step);
                formatted = solver.trigValue(mapSideIndex(angle, from), trig, value, trigValue);
                group2.addNormalized(new Item(formatted));
                ItemGroup group3 = getItemGroup(step);
                formatted = solver.trigFormulaWithFlag(mapSideIndex(angle, from), trig, value, trigValue, true);
                group3.addNormalized(new Item(formatted));
                // The factor is built from a clone, so marking it approximate is applied to the clone
                // rather than the stored angle expression.
                Expression2 factor = TrigFunction.toArgument(trigValue.clone());
                factor.setApproximate(true);
                expression = Expression2.product(value, new TrigFunction(trig, factor));
                ItemGroup group4 = getItemGroup(step);
                String[] lines = figure.formatStep(step, expression);
                group4.addNormalized(new Item(lines));
            }
            // The value is stored only when both the known length and the angle exist; otherwise
            // no step is begun.
            setCellValue(step, expression);
            finishStep(step);
        }
    }

    /**
     * Builds a step that computes a side of a right triangle from its other two sides.
     *
     * @param from quantity to solve
     * @param to   side selecting the triangle
     */
    public void buildSideLength(Quantity2 from, Quantity2 to) {
        Quantity2 other;
        Quantity2 third = null;
        // from == to asks for the leg itself from the height and its segment, x beside c and y
        // beside d. Otherwise other is the leg, and third is the height when a segment is asked
        // and the segment when the height is asked.
        if (from == to) {
            other = Quantity2.Height;
            third = to == Quantity2.SideC ? Quantity2.SegmentX : Quantity2.SegmentY;
        } else {
            other = to;
            if (to == Quantity2.SideC) {
                third = from == Quantity2.Height ? Quantity2.SegmentX : Quantity2.Height;
            } else if (to == Quantity2.SideD) {
                // A to other than c or d leaves third null when from differs, and third.ordinal()
                // then throws.
                third = from == Quantity2.Height ? Quantity2.SegmentY : Quantity2.Height;
            }
        }
        Expression value1 = getCellValue(other.ordinal());
        Expression value2 = getCellValue(third.ordinal());
        if (value1 != null && value2 != null) {
            int step = from.ordinal();
            beginStep(step);
            // c belongs to α's right triangle and d to β's, the same split buildSideTrig makes.
            Quantity2 angle = to == Quantity2.SideC ? Quantity2.Alpha : Quantity2.Beta;
            TriangleCalculator solver = buildFormula(angle);
            Expression expression = null;
            if (to != from) {
                ItemGroup group = getItemGroup(step);
                FormattedRow formatted = solver.sideFromPerimeter(mapSideIndex(angle, from), null, null);
                applyLabels(formatted, solver.getSteps());
                group.addNormalized(new Item(formatted));
                addStepInputs(step, new int[]{other.ordinal(), third.ordinal()});
                ItemGroup group2 = getItemGroup(step);
                formatted = solver.sideFromPerimeter(mapSideIndex(angle, from), value2, value1);
                group2.addNormalized(new Item(formatted));
                // For the height or a segment the value comes from Triangles.sinSquaredSum of the
                // leg and the other known length; for a leg, below, from halfSumOfSquares of the
                // height and the segment.
                expression = Triangles.sinSquaredSum(value1, value2);
            } else {
                ItemGroup group = getItemGroup(step);
                FormattedRow formatted = solver.hypotenuseFromLegsDefault();
                applyLabels(formatted, solver.getSteps());
                group.addNormalized(new Item(formatted));
                addStepInputs(step, new int[]{other.ordinal(), third.ordinal()});
                ItemGroup group2 = getItemGroup(step);
                formatted = solver.hypotenuseFromLegs(value1, value2);
                group2.addNormalized(new Item(formatted));
                expression = Triangles.halfSumOfSquares(value1, value2);
            }
            ItemGroup group = getItemGroup(step);
            String[] lines = figure.formatStep(step, expression);
            group.addNormalized(new Item(lines));
            setCellValue(step, expression);
            finishStep(step);
        }
    }

    /**
     * Builds the report for a step with the flag set.
     */
    protected Report buildReport(int step, Expression value, Range range) {
        return applyConstraints(step, value, range, true);
    }

    /**
     * Checks a candidate for cell i against bounds drawn from the other known fields. The
     * candidate's number is in range; each rule compares it with a bound and, when breached,
     * records the bound as the range's min (candidate too large) or max (too small). A flag set
     * true goes with the non-strict comparisons and false with the strict ones.
     */
    protected Report applyConstraints(int i, Expression expression, Range range, boolean report)
    {
        Quantity2 key = Quantity2.values()[i];
        // The report carries the cell's hints and is returned even when no rule is checked.
        Report res = new Report(i, cells.getHints(i));

        if (expression != null) {
            // A NaN or infinite candidate is reported as an error at once and skips every bound.
            if (Double.isNaN(range.getValue()) || Double.isInfinite(range.getValue())) {
                res.addMessage(new TypedText(TypedText.Status.Error, Translator.translate("Niepoprawna wartość")));
            }
            else {
                // With the report flag, as buildReport passes it, the cell is recalculated before
                // the bounds are tested.
                if (report) recalculateCell(i);

                // Zero or below is recorded against 0 for every quantity but the two segments; a
                // segment below 0 is recorded with the flag false, so a segment of exactly 0
                // passes.
                if (range.getValue() <= 0.0 && key != Quantity2.SegmentX && key != Quantity2.SegmentY) {
                    range.setMax(0.0);
                    range.setHasMax(true);
                }
                else if (range.getValue() < 0.0) {
                    range.setMax(0.0);
                    range.setHasMax(false);
                }
                switch (key) {
                    case SideA:
                        // The longer base stays under b plus what the slanted legs reach out: the
                        // right trapezoid's slanted leg, both legs of an isosceles one.
                        Expression legs = kind == TriangleKind.Right ? getCellValue(getObliqueSide().ordinal()) : kind == TriangleKind.Isosceles ? sideC : null;
                        if (sideB != null && legs != null) {
                            // Example: right kind, b 4 and slanted leg 5 give 9; isosceles, b 4
                            // and c 3 give 10. A value at or above it is recorded as too large.
                            double bottom = sideB.getValue() + (kind == TriangleKind.Right ? 1.0 : 2.0) * legs.getValue();
                            if (range.getValue() >= bottom && range.getMin() >= bottom) {
                                range.setMin(bottom);
                                range.setHasMin(true);
                            }
                        }
                        if (sideB != null || segmentX != null || segmentY != null)
                        {
                            double top = (sideB != null ? sideB.getValue() : 0.0) + (segmentX != null ? segmentX.getValue() : 0.0) + (segmentY != null ? segmentY.getValue() : 0.0);
                            if (range.getValue() <= top && range.getMax() <= top) {
                                range.setMax(top);
                                range.setHasMax(true);
                            }
                        }
                        // A base at or above half the perimeter is recorded. Example: P 24 gives
                        // 12.
                        if (perimeter != null) {
                            double bottom  = (perimeter.getValue() / 2.0);
                            if (range.getValue() >= bottom && range.getMin() >= bottom) {
                                range.setMin(bottom);
                                range.setHasMin(true);
                            }
                        }
                        // a at or above b + c + d is recorded as too large; b + √|d² − c²| serves
                        // as a strict lower bound. Example: b 4, c 3 and d 5 give 12 and 4 + 4 =
                        // 8.
                        if (sideB != null && sideC != null && sideD != null) {
                            double bottom  = (sideB.getValue() + sideC.getValue() + sideD.getValue());
                            if (range.getValue() >= bottom && range.getMin() >= bottom)
                            {
                                range.setMin(bottom);
                                range.setHasMin(true);
                            }
                            double differance  = MathUtils.power(sideD.getValue(), 2.0) - MathUtils.power(sideC.getValue(), 2.0);
                            double top = sideB.getValue() + MathUtils.power( Math.abs(differance), 0.5);
                            if (range.getValue() < top && range.getMax() < top) {
                                range.setMax(top);
                                range.setHasMax(false);
                            }
                        }
                        // 2·area/h is a + b, which a cannot reach, and area/h is the mean of the
                        // bases, which the longer base must exceed. Example: area 21 and h 3 give
                        // 14 and 7.
                        if (area != null && height != null) {
                             double trianglePerimeters  = ((area.getValue() * 2.0) / height.getValue());
                             if (range.getValue() >= trianglePerimeters && range.getMin() >= trianglePerimeters)
                            {
                                range.setMin(trianglePerimeters);
                                range.setHasMin(true);
                            }

                             trianglePerimeters = (area.getValue() / height.getValue());
                             if (range.getValue() <= trianglePerimeters && range.getMax() <= trianglePerimeters)
                             {
                                 range.setMax(trianglePerimeters);
                                 range.setHasMax(true);
                             }
                        }
                        // A throwaway triangle of c, diagonal 2, the height and α at key Beta
                        // narrows a as its side A; it also runs when only the height or only α is
                        // known. The two square-root bounds use d₂² − c² and c² − d₂², each only
                        // when positive.
                        if ((sideC != null && diagonal2 != null) || height != null || alpha != null)
                        {
                            Figure calc = new Figure(ShapeType.Triangle);
                            calc.setCellValue(EquationKey.SideC.ordinal(),sideC);
                            calc.setCellValue(EquationKey.SideB.ordinal(), diagonal2);
                            calc.setCellValue(EquationKey.HeightA.ordinal(), height);
                            calc.setCellValue(EquationKey.Beta.ordinal(), alpha);
                            calc.constrainRange(EquationKey.SideA, expression, range);
                            if (sideC != null && diagonal2 != null)
                            {
                                double x = MathUtils.power(diagonal2.getValue(), 2.0) - MathUtils.power(sideC.getValue(), 2.0);
                                if (x > 0.0) {
                                    x = MathUtils.power(x, 0.5);
                                    if (MathUtils.isLess(range.getValue(),x) && MathUtils.isLess(range.getMax(), x))
                                    {
                                        range.setMax(x);
                                        range.setHasMax(false);
                                    }
                                }
                                x = MathUtils.power(sideC.getValue(), 2.0) - MathUtils.power(diagonal2.getValue(), 2.0);
                                if (x > 0.0) {
                                    x = MathUtils.power(x, 0.5);
                                    if (MathUtils.isLessOrEqual(range.getValue(),x) && MathUtils.isLessOrEqual(range.getMax(), x))
                                    {
                                        range.setMax(x);
                                        range.setHasMax(true);
                                    }
                                }
                            }
                        }
                        // The same checks through the other triangle: d, diagonal 1, the height
                        // and β.
                        if ((sideD != null && diagonal1 != null) || height != null || beta != null)
                        {
                            Figure calc = new Figure(ShapeType.Triangle);
                            calc.setCellValue(EquationKey.SideC.ordinal(),sideD);
                            calc.setCellValue(EquationKey.SideB.ordinal(),diagonal1);
                            calc.setCellValue(EquationKey.HeightA.ordinal(), height);
                            calc.setCellValue(EquationKey.Beta.ordinal(), beta);
                            calc.constrainRange(EquationKey.SideA, expression, range);
                            if (sideD != null && diagonal1 != null)
                            {
                                double x = MathUtils.power(diagonal1.getValue(), 2.0) - MathUtils.power(sideD.getValue(), 2.0);
                                if (x > 0.0) {
                                    x = MathUtils.power(x, 0.5);
                                    if (MathUtils.isLess(range.getValue(),x) && MathUtils.isLess(range.getMax(), x))
                                    {
                                        range.setMax(x);
                                        range.setHasMax(false);
                                    }
                                }
                                x = MathUtils.power(sideD.getValue(), 2.0) - MathUtils.power(diagonal1.getValue(), 2.0);
                                if (x > 0.0) {
                                    x = MathUtils.power(x, 0.5);
                                    if (MathUtils.isLessOrEqual(range.getValue(),x) && MathUtils.isLessOrEqual(range.getMax(), x))
                                    {
                                        range.setMax(x);
                                        range.setHasMax(true);
                                    }
                                }
                            }
                        }
                        // Isosceles: a = b + 2x, so a at or below 2x leaves no room for b.
                        // Example: x 3 gives 6.
                        if (segmentX != null && kind == TriangleKind.Isosceles) {
                            double maxSideA = segmentX.getValue() * 2.0;
                            if (MathUtils.isLessOrEqual(range.getValue(), maxSideA) && MathUtils.isLessOrEqual(range.getMax(), maxSideA)) {
                                range.setMax(maxSideA);
                                range.setHasMax(true);
                            }
                        }
                        break;
                    case SideB:
                        // The shorter base leaves a − b under the slanted legs: less than the
                        // right trapezoid's slanted leg, and than both legs of an isosceles one.
                        Expression leg = kind == TriangleKind.Right ? getCellValue(getObliqueSide().ordinal()) : kind == TriangleKind.Isosceles ? sideC : null;
                        if (sideA != null && leg != null) {
                            // Example: isosceles, a 10 and c 2 give 6, and b at or below 6 is
                            // recorded.
                            double bottom = sideA.getValue() - (kind == TriangleKind.Right ? 1.0 : 2.0) * leg.getValue();
                            if (range.getValue() <= bottom && range.getMax() <= bottom) {
                                range.setMax(bottom);
                                range.setHasMax(true);
                            }
                        }
                        // The shorter base must stay below a; equal or larger is recorded.
                        if (sideA != null) {
                            double bottom  =sideA.getValue();
                            if (range.getValue() >= bottom && range.getMin() >= bottom)
                            {
                                range.setMin(bottom);
                                range.setHasMin(true);
                            }
                        }
                        if (perimeter != null) {
                            double bottom  = (perimeter.getValue() / 2.0);
                            if (range.getValue() >= bottom && range.getMin() >= bottom) {
                                range.setMin(bottom);
                                range.setHasMin(true);
                            }
                        }
                        // b at or below a − c − d is recorded, and b above a − √|d² − c²|,
                        // strictly. Example: a 12, c 3 and d 5 give 4 and 12 − 4 = 8.
                        if (sideA != null && sideC != null && sideD != null) {

                            double top  = (sideA.getValue() - (sideC.getValue() + sideD.getValue()));
                            if (range.getValue() <= top && range.getMax() <= top)
                            {
                                range.setMax(top);
                                range.setHasMax(true);
                            }
                            double differance  = MathUtils.power(sideD.getValue(), 2.0) - MathUtils.power(sideC.getValue(), 2.0);
                            double bottom = sideA.getValue() - MathUtils.power( Math.abs(differance), 0.5);
                            if (range.getValue() > bottom && range.getMin() > bottom) {
                                range.setMin(bottom);
                                range.setHasMin(false);
                            }
                        }
                        // area/h is the mean of the bases, which the shorter base cannot reach.
                        // Example: area 21 and h 3 give 7.
                        if (area != null && height != null) {
                            double trianglePerimeters = (area.getValue() / height.getValue());
                            if (range.getValue() >= trianglePerimeters && range.getMin() >= trianglePerimeters)
                            {
                                range.setMin(trianglePerimeters);
                                range.setHasMin(true);
                            }
                        }
                        // With c and diagonal 1: b at or below d₁ − c is recorded, and b above
                        // √(d₁² − c²), strictly; with only d₁, b at or above it. Example: d₁ 5 and
                        // c 3 give 2 and 4.
                        if ((sideC != null || diagonal1 != null)) {
                            if (sideC != null && diagonal1 != null)
                            {
                                double maxSideB = diagonal1.getValue() - sideC.getValue();
                                if (MathUtils.isLessOrEqual(range.getValue(), maxSideB) && MathUtils.isLessOrEqual(range.getMax(), maxSideB)) {
                                    range.setMax(maxSideB);
                                    range.setHasMax(true);
                                }
                                maxSideB = MathUtils.power(MathUtils.power(diagonal1.getValue(), 2.0) - MathUtils.power(sideC.getValue(), 2.0), 0.5);
                                if (MathUtils.isGreater(range.getValue(), maxSideB) && MathUtils.isGreater(range.getMin(), maxSideB)) {
                                    range.setMin(maxSideB);
                                    range.setHasMin(false);
                                }
                            }
                            else if (diagonal1 != null) {
                                double maxSideB = diagonal1.getValue();
                                if (MathUtils.isGreaterOrApproxEqual(range.getValue(), maxSideB) && MathUtils.isGreaterOrApproxEqual(range.getMin(), maxSideB)) {
                                    range.setMin(maxSideB);
                                    range.setHasMin(true);
                                }
                            }
                        }
                        // The same pair of tests with d and diagonal 2.
                        if ((sideD != null || diagonal2 != null)) {
                            if (sideD != null && diagonal2 != null)
                            {
                                double maxSideB = diagonal2.getValue() - sideD.getValue();
                                if (MathUtils.isLessOrEqual(range.getValue(), maxSideB) && MathUtils.isLessOrEqual(range.getMax(), maxSideB)) {
                                    range.setMax(maxSideB);
                                    range.setHasMax(true);
                                }
                                maxSideB = MathUtils.power(MathUtils.power(diagonal2.getValue(), 2.0) - MathUtils.power(sideD.getValue(), 2.0), 0.5);
                                if (MathUtils.isGreater(range.getValue(), maxSideB) && MathUtils.isGreater(range.getMin(), maxSideB)) {
                                    range.setMin(maxSideB);
                                    range.setHasMin(false);
                                }
                            }
                            else if (diagonal2 != null) {
                                double maxSideB = diagonal2.getValue();
                                if (MathUtils.isGreaterOrApproxEqual(range.getValue(), maxSideB) && MathUtils.isGreaterOrApproxEqual(range.getMin(), maxSideB)) {
                                    range.setMin(maxSideB);
                                    range.setHasMin(true);
                                }
                            }
                        }
                        break;
                    case SideC:
                        // Isosceles: c at or below the overhang (a − b)/2 is recorded. Example: a
                        // 10 and b 4 give 3.
                        if (kind == TriangleKind.Isosceles && sideA != null && sideB != null) {
                            double bottom = (sideA.getValue() - sideB.getValue()) / 2.0;
                            if (range.getValue() <= bottom && range.getMax() <= bottom) {
                                range.setMax(bottom);
                                range.setHasMax(true);
                            }
                        }
                        // An isosceles trapezoid's legs stand x = √(c² − h²) = c·cos α out on
                        // each side of the shorter base, and 2x stays under a.
                        if (kind == TriangleKind.Isosceles && sideA != null && (height != null || alpha != null)) {
                            // With α the bound is a/(2·cos α), otherwise √(h² + (a/2)²); c at or
                            // above it is recorded. Examples: a 10 and α 60° give 10; a 10 and h
                            // 12 give 13.
                            double top = alpha != null ? sideA.getValue() / (2.0 * Math.cos(Math.toRadians(alpha.getValue())))
                                    : Math.sqrt(MathUtils.power(height.getValue(), 2.0) + MathUtils.power(sideA.getValue() / 2.0, 2.0));
                            if (range.getValue() >= top && range.getMin() >= top) {
                                range.setMin(top);
                                range.setHasMin(true);
                            }
                        }
                        // Legs with the base difference: c at or below a − b − d is recorded, c
                        // below √(d² − (a − b)²) and above √(d² + (a − b)²) strictly. Example: a
                        // 10, b 4 and d 8 give −2, √28 ≈ 5.29 and 10.
                        if (sideA != null && sideB != null && sideD != null) {
                            double top  = (sideA.getValue() - (sideB.getValue() + sideD.getValue()));
                            if (range.getValue() <= top && range.getMax() <= top)
                            {
                                range.setMax(top);
                                range.setHasMax(true);
                            }
                            double differance  = MathUtils.power(MathUtils.power(sideD.getValue(), 2.0) - MathUtils.power(sideA.getValue()-sideB.getValue(), 2.0), 0.5);
                            if (range.getValue() < differance && range.getMax() < differance) {
                                range.setMax(differance);
                                range.setHasMax(false);
                            }
                            differance  = MathUtils.power(MathUtils.power(sideD.getValue(), 2.0) + MathUtils.power(sideA.getValue()-sideB.getValue(), 2.0), 0.5);
                            if (range.getValue() > differance && range.getMin() > differance) {
                                range.setMin(differance);
                                range.setHasMin(false);
                            }
                        }
                        // Any of these signs means the trapezoid is right at β, so d is the height
                        // and the slanted c must be longer; c at or below the height, or d when
                        // the height is unknown, is recorded.
                        if ((height != null && segmentY != null && MathUtils.isApproxEqual(segmentY.getValue(), 0.0)) || (sideD != null && height != null && MathUtils.isApproxEqual(sideD.getValue(), height.getValue())) || (sideD != null && segmentY != null && MathUtils.isApproxEqual(segmentY.getValue(), 0.0)) || (height != null && beta != null && MathUtils.isApproxEqual(beta.getValue(), 90.0)) || (sideD != null && beta != null && MathUtils.isApproxEqual(beta.getValue(), 90.0)))
                        {
                            double top  = height != null ? height.getValue() : sideD.getValue();
                            if (range.getValue() <= top && range.getMax() <= top)
                            {
                                range.setMax(top);
                                range.setHasMax(true);
                            }
                        }
                        // With x = 0, c stands upright and is the height, so c below h is recorded
                        // strictly; otherwise a right triangle of h and x narrows c as its side C.
                        if ((height != null && segmentX != null && MathUtils.isApproxEqual(segmentX.getValue(), 0.0))) {
                            double bottom  = height.getValue();
                            if (range.getValue() < bottom && range.getMax() < bottom) {
                                range.setMax(bottom);
                                range.setHasMax(false);
                            }
                        }
                        else if ((height != null) || segmentX != null) {
                            if (segmentX == null || segmentX != null && !MathUtils.isApproxEqual(segmentX.getValue(), 0.0)) {
                                Figure right = new Figure(ShapeType.RightTriangle);
                                right.setCellValue(EquationKey.SideA.ordinal(), height);
                                right.setCellValue(EquationKey.SideB.ordinal(), segmentX);
                                right.constrainRange(EquationKey.SideC, expression, range);
                            }
                        }
                        // Triangle of a, diagonal 2, the height and α: c at or above √(a² + d₂²)
                        // is recorded, and c below √(d₂² − a²) strictly when that radicand is
                        // positive.
                        if (sideA != null || diagonal2 != null || height != null || alpha != null)
                        {
                            Figure calc = new Figure(ShapeType.Triangle);
                            calc.setCellValue(EquationKey.SideA.ordinal(),sideA);
                            calc.setCellValue(EquationKey.SideB.ordinal(),diagonal2);
                            calc.setCellValue(EquationKey.HeightA.ordinal(), height);
                            calc.setCellValue(EquationKey.Beta.ordinal(), alpha);
                            calc.constrainRange(EquationKey.SideC, expression, range);
                            if (sideA != null && diagonal2 != null)
                            {
                                double x = MathUtils.power(MathUtils.power(sideA.getValue(), 2.0) + MathUtils.power(diagonal2.getValue(), 2.0), 0.5);
                                if (MathUtils.isGreaterOrApproxEqual(range.getValue(),x) && MathUtils.isGreaterOrApproxEqual(range.getMin(), x)) //zbyt duża
                                {
                                    range.setMin(x);
                                    range.setHasMin(true);
                                }
                                x = MathUtils.power(diagonal2.getValue(), 2.0) - MathUtils.power(sideA.getValue(), 2.0);
                                if (x > 0.0) {
                                    x = MathUtils.power(x, 0.5);
                                    if (MathUtils.isLess(range.getValue(),x) && MathUtils.isLess(range.getMax(), x))
                                    {
                                        range.setMax(x);
                                        range.setHasMax(false);
                                    }
                                }
                            }
                        }
                        // The triangle tests of the SideB case with b and c swapped: c at or below
                        // d₁ − b, or above √(d₁² − b²).
                        if ((sideB != null || diagonal1 != null)) {
                            if (sideB != null && diagonal1 != null)
                            {
                                double maxSideB = diagonal1.getValue() - sideB.getValue();
                                if (MathUtils.isLessOrEqual(range.getValue(), maxSideB) && MathUtils.isLessOrEqual(range.getMax(), maxSideB)) {
                                    range.setMax(maxSideB);
                                    range.setHasMax(true);
                                }
                                maxSideB = MathUtils.power(MathUtils.power(diagonal1.getValue(), 2.0) - MathUtils.power(sideB.getValue(), 2.0), 0.5);
                                if (MathUtils.isGreater(range.getValue(), maxSideB) && MathUtils.isGreater(range.getMin(), maxSideB)) {
                                    range.setMin(maxSideB);
                                    range.setHasMin(false);
                                }
                            }
                            else if (diagonal1 != null) {
                                double maxSideB = diagonal1.getValue();
                                if (MathUtils.isGreaterOrApproxEqual(range.getValue(), maxSideB) && MathUtils.isGreaterOrApproxEqual(range.getMin(), maxSideB)) {
                                    range.setMin(maxSideB);
                                    range.setHasMin(true);
                                }
                            }
                        }
                        // In a right trapezoid the leg at the right angle is the height: for an α
                        // model c must stay below d, for a β model above it.
                        if (kind == TriangleKind.Right && sideD != null) {
                            // When kind is Right, figure must be a TrapezoidFormulas, or this
                            // cast throws ClassCastException.
                            TrapezoidFormulas model = (TrapezoidFormulas)figure;
                            if (model.getType() == Quantity2.Alpha) {
                                double bottom = sideD.getValue();
                                if (MathUtils.isGreaterOrApproxEqual(range.getValue(), bottom) && MathUtils.isGreaterOrApproxEqual(range.getMin(), bottom)) //zbyt duża
                                {
                                    range.setMin(bottom);
                                    range.setHasMin(true);
                                }
                            }

                            else {
                                double top = sideD.getValue();
                                if (MathUtils.isLessOrEqual(range.getValue(), top) && MathUtils.isLessOrEqual(range.getMax(), top))
                                {
                                    range.setMax(top);
                                    range.setHasMax(true);
                                }
                            }
                        }
                        // A leg at or above half the perimeter is recorded.
                        if (perimeter != null) {
                            double bottom  = (perimeter.getValue() / 2.0);
                            if (range.getValue() >= bottom && range.getMin() >= bottom) {
                                range.setMin(bottom);
                                range.setHasMin(true);
                            }
                        }
                        // With h known, c at or above P − 2·area/h − h is recorded, since the
                        // bases take 2·area/h and the other leg is at least h. Example: P 24, area
                        // 28 and h 4 give 6.
                        if (perimeter != null && area != null) {
                            if (height != null) {
                                double trianglePerimeters = (perimeter.getValue() - (area.getValue() * 2) /  height.getValue() - (height.getValue()));
                                if (MathUtils.isGreaterOrApproxEqual(range.getValue(), trianglePerimeters) && MathUtils.isGreaterOrApproxEqual(range.getMin(), trianglePerimeters))
                                {
                                    range.setMin(trianglePerimeters);
                                    range.setHasMin(true);
                                }
                            }
                            else if (sideD != null) {
                                // With d instead, the local named sideC is the height 2·area/(P −
                                // d − c); an error is added when it is not positive, when c falls
                                // below it, or when d does.
                                double sideC = (area.getValue() * 2) / (perimeter.getValue()  - sideD.getValue() - range.getValue());
                                if (MathUtils.isLessOrEqual(sideC, 0.0) || MathUtils.isLess(range.getValue(), sideC)) res.addMessage(new TypedText(TypedText.Status.Error, Translator.translate("Niepoprawna wartość")));
                                else if (MathUtils.isLess(sideD.getValue(), sideC)) res.addMessage(new TypedText(TypedText.Status.Error, Translator.translate("Niepoprawna wartość")));
                            }
                            else if (kind == TriangleKind.Right && i == getHeightSide().ordinal()) {
                                // Right kind with c as the height leg: the local sideC is the base
                                // sum 2·area/c and the local sideB the slanted leg P − sum − c.
                                // Example: P 16, area 12 and c 3 give 8 and 5; an error needs a
                                // non-positive leg or c above it.
                                double sideC = (area.getValue() * 2) / range.getValue();
                                double sideB = perimeter.getValue() - sideC - range.getValue();
                                if (MathUtils.isLessOrEqual(sideB, 0.0) || MathUtils.isGreater(range.getValue(), sideB)) res.addMessage(new TypedText(TypedText.Status.Error, Translator.translate("Niepoprawna wartość")));
                            }
                            else if (kind == TriangleKind.Right && i == getObliqueSide().ordinal()) {
                                // Right kind with c as the slanted leg: an error when h² + (c −
                                // P)·h + 2·area = 0 has no positive root.
                                Report rep = checkConstraint(i, perimeter, area, expression);
                                if (rep.hasError()) res.addMessage(new TypedText(TypedText.Status.Error, Translator.translate("Niepoprawna wartość")));
                            }
                        }
                        break;
                    case SideD:
                        // A right trapezoid's slanted leg reaches past a − b, the segment under it.
                        if (kind == TriangleKind.Right && i == getObliqueSide().ordinal() && sideA != null && sideB != null) {
                            // Example: a 10 and b 4 give 6; d at or below it is recorded.
                            double bottom = sideA.getValue() - sideB.getValue();
                            if (range.getValue() <= bottom && range.getMax() <= bottom) {
                                range.setMax(bottom);
                                range.setHasMax(true);
                            }
                        }
                        // The SideC tests mirrored: c and d swap, as do x and y, and diagonal 1
                        // takes the place of diagonal 2.
                        if (sideA != null && sideB != null && sideC != null) {
                            double top  = (sideA.getValue() - (sideB.getValue() + sideC.getValue()));
                            if (range.getValue() <= top && range.getMax() <= top)
                            {
                                range.setMax(top);
                                range.setHasMax(true);
                            }
                            double differance  = MathUtils.power(MathUtils.power(sideC.getValue(), 2.0) - MathUtils.power(sideA.getValue()-sideB.getValue(), 2.0), 0.5);
                            if (range.getValue() < differance && range.getMax() < differance) {
                                range.setMax(differance);
                                range.setHasMax(false);
                            }
                            differance  = MathUtils.power(MathUtils.power(sideC.getValue(), 2.0) + MathUtils.power(sideA.getValue()-sideB.getValue(), 2.0), 0.5);
                            if (range.getValue() > differance && range.getMin() > differance) {
                                range.setMin(differance);
                                range.setHasMin(false);
                            }
                        }
                        if ((height != null && segmentX != null && MathUtils.isApproxEqual(segmentX.getValue(), 0.0)) || (sideC != null && height != null && MathUtils.isApproxEqual(sideC.getValue(), height.getValue())) || (sideC != null && segmentX != null && MathUtils.isApproxEqual(segmentX.getValue(), 0.0)) || (height != null && alpha != null && MathUtils.isApproxEqual(alpha.getValue(), 90.0)) || (sideC != null && alpha != null && MathUtils.isApproxEqual(alpha.getValue(), 90.0)))
                        {
                            double top  = (height != null ? height.getValue() : sideC.getValue() );
                            if (range.getValue() <= top && range.getMax() <= top)
                            {
                                range.setMax(top);
                                range.setHasMax(true);
                            }
                        }
                        if ((height != null && segmentY != null && MathUtils.isApproxEqual(segmentY.getValue(), 0.0))) {
                            double bottom  = height.getValue();
                            if (range.getValue() < bottom && range.getMax() < bottom) {
                                range.setMax(bottom);
                                range.setHasMax(false);
                            }
                        }
                        else if ((height != null) || segmentY != null) {
                            if (segmentY == null || segmentY != null && !MathUtils.isApproxEqual(segmentY.getValue(), 0.0)) {
                                Figure right = new Figure(ShapeType.RightTriangle);
                                right.setCellValue(EquationKey.SideA.ordinal(), height);
                                right.setCellValue(EquationKey.SideB.ordinal(), segmentY);
                                right.constrainRange(EquationKey.SideC, expression, range);
                            }
                        }
                        if (sideA != null || diagonal1 != null || height != null || beta != null)
                        {
                            Figure calc = new Figure(ShapeType.Triangle);
                            calc.setCellValue(EquationKey.SideA.ordinal(),sideA);
                            calc.setCellValue(EquationKey.SideB.ordinal(), diagonal1);
                            calc.setCellValue(EquationKey.HeightA.ordinal(), height);
                            calc.setCellValue(EquationKey.Beta.ordinal(), beta);
                            calc.constrainRange(EquationKey.SideC, expression, range);
                            if (sideA != null && diagonal1 != null)
                            {
                                double x = MathUtils.power(MathUtils.power(sideA.getValue(), 2.0) + MathUtils.power(diagonal1.getValue(), 2.0), 0.5);
                                if (MathUtils.isGreaterOrApproxEqual(range.getValue(),x) && MathUtils.isGreaterOrApproxEqual(range.getMin(), x)) //zbyt duża
                                {
                                    range.setMin(x);
                                    range.setHasMin(true);
                                }
                                x = MathUtils.power(diagonal1.getValue(), 2.0) - MathUtils.power(sideA.getValue(), 2.0);
                                if (x > 0.0) {
                                    x = MathUtils.power(x, 0.5);
                                    if (MathUtils.isLess(range.getValue(),x) && MathUtils.isLess(range.getMax(), x))
                                    {
                                        range.setMax(x);
                                        range.setHasMax(false);
                                    }
                                }
                            }
                        }
                        if ((sideB != null || diagonal2 != null)) {
                            if (sideB != null && diagonal2 != null)
                            {
                                double maxSideB = diagonal2.getValue() - sideB.getValue();
                                if (MathUtils.isLessOrEqual(range.getValue(), maxSideB) && MathUtils.isLessOrEqual(range.getMax(), maxSideB)) {
                                    range.setMax(maxSideB);
                                    range.setHasMax(true);
                                }
                                maxSideB = MathUtils.power(MathUtils.power(diagonal2.getValue(), 2.0) - MathUtils.power(sideB.getValue(), 2.0), 0.5);
                                if (MathUtils.isGreater(range.getValue(), maxSideB) && MathUtils.isGreater(range.getMin(), maxSideB)) {
                                    range.setMin(maxSideB);
                                    range.setHasMin(false);
                                }
                            }
                            else if (diagonal2 != null) {
                                double maxSideB = diagonal2.getValue();
                                if (MathUtils.isGreaterOrApproxEqual(range.getValue(), maxSideB) && MathUtils.isGreaterOrApproxEqual(range.getMin(), maxSideB)) {
                                    range.setMin(maxSideB);
                                    range.setHasMin(true);
                                }
                            }
                        }
                        // For a β model d is the height leg and must stay below c; for an α model
                        // d must stay above c.
                        if (kind == TriangleKind.Right && sideC != null) {
                            TrapezoidFormulas model = (TrapezoidFormulas)figure;
                            if (model.getType() == Quantity2.Beta) {
                                double bottom = sideC.getValue();
                                if (MathUtils.isGreaterOrApproxEqual(range.getValue(), bottom) && MathUtils.isGreaterOrApproxEqual(range.getMin(), bottom)) //zbyt duża
                                {
                                    range.setMin(bottom);
                                    range.setHasMin(true);
                                }
                            }

                            else {
                                double top = sideC.getValue();
                                if (MathUtils.isLessOrEqual(range.getValue(), top) && MathUtils.isLessOrEqual(range.getMax(), top))
                                {
                                    range.setMax(top);
                                    range.setHasMax(true);
                                }
                            }
                        }
                        if (perimeter != null) {
                            double bottom  = (perimeter.getValue() / 2.0);
                            if (range.getValue() >= bottom && range.getMin() >= bottom) {
                                range.setMin(bottom);
                                range.setHasMin(true);
                            }
                        }
                        if (perimeter != null && area != null) {
                            if (height != null) {
                                double trianglePerimeters = (perimeter.getValue() - (area.getValue() * 2) /  height.getValue() - (height.getValue()));
                                if (MathUtils.isGreaterOrApproxEqual(range.getValue(), trianglePerimeters) && MathUtils.isGreaterOrApproxEqual(range.getMin(), trianglePerimeters))
                                {
                                    range.setMin(trianglePerimeters);
                                    range.setHasMin(true);
                                }
                            }
                            else if (sideC != null) {
                                // The local named sideD is the height 2·area/(P − c − d); the same
                                // errors as in the SideC case follow.
                                double sideD = (area.getValue() * 2) / (perimeter.getValue()  - sideC.getValue() - range.getValue());
                                if (MathUtils.isLessOrEqual(sideD, 0.0) || MathUtils.isLess(range.getValue(), sideD)) res.addMessage(new TypedText(TypedText.Status.Error, Translator.translate("Niepoprawna wartość")));
                                else if (MathUtils.isLess(sideC.getValue(), sideD)) res.addMessage(new TypedText(TypedText.Status.Error, Translator.translate("Niepoprawna wartość")));
                            }
                            else if (kind == TriangleKind.Right && i == getHeightSide().ordinal()) {
                                double sideC = (area.getValue() * 2) / range.getValue();
                                double sideB = perimeter.getValue() - sideC - range.getValue();
                                if (MathUtils.isLessOrEqual(sideB, 0.0) || MathUtils.isGreater(range.getValue(), sideB)) res.addMessage(new TypedText(TypedText.Status.Error, Translator.translate("Niepoprawna wartość")));
                            }
                            else if (kind == TriangleKind.Right && i == getObliqueSide().ordinal()) {
                                Report rep = checkConstraint(i, perimeter, area, expression);
                                if (rep.hasError()) res.addMessage(new TypedText(TypedText.Status.Error, Translator.translate("Niepoprawna wartość")));
                            }
                        }
                        break;
                    case Diagonal1:
                        // An isosceles trapezoid's diagonal spans the height and (a + b)/2.
                        if (kind == TriangleKind.Isosceles && sideA != null && sideB != null) {
                            // Example: a 10 and b 4 give 7; a diagonal at or below 7 is recorded.
                            double bottom = (sideA.getValue() + sideB.getValue()) / 2.0;
                            if (range.getValue() <= bottom && range.getMax() <= bottom) {
                                range.setMax(bottom);
                                range.setHasMax(true);
                            }
                        }
                        // Triangle of a, d, the height and β narrows d₁ as its side B; d₁ above
                        // √(a² + d²) is recorded strictly, and d₁ at or below √(d² − a²) when that
                        // radicand is positive.
                        if (sideA != null || sideD != null || height != null || beta != null)
                        {
                            Figure calc = new Figure(ShapeType.Triangle);
                            calc.setCellValue(EquationKey.SideA.ordinal(),sideA);
                            calc.setCellValue(EquationKey.SideC.ordinal(),sideD);
                            calc.setCellValue(EquationKey.HeightA.ordinal(), height);
                            calc.setCellValue(EquationKey.Beta.ordinal(), beta);
                            calc.constrainRange(EquationKey.SideB, expression, range);
                            if (sideA != null && sideD != null)
                            {
                                double x = MathUtils.power(MathUtils.power(sideA.getValue(), 2.0) + MathUtils.power(sideD.getValue(), 2.0), 0.5);
                                if (MathUtils.isGreater(range.getValue(),x) && MathUtils.isGreater(range.getMin(), x)) //zbyt duża
                                {
                                    range.setMin(x);
                                    range.setHasMin(false);
                                }
                                x = MathUtils.power(sideD.getValue(), 2.0) - MathUtils.power(sideA.getValue(), 2.0);
                                if (x > 0.0) {
                                    x = MathUtils.power(x, 0.5);
                                    if (MathUtils.isLessOrEqual(range.getValue(),x) && MathUtils.isLessOrEqual(range.getMax(), x))
                                    {
                                        range.setMax(x);
                                        range.setHasMax(true);
                                    }
                                }
                            }
                        }
                        // With b and c: d₁ at or above b + c is recorded, and d₁ below √(b² + c²)
                        // strictly; with one of them, d₁ at or below it. Example: b 4 and c 3 give
                        // 7 and 5.
                        if ((sideB != null || sideC != null)) {
                            if (sideB != null && sideC != null)
                            {
                                double maxSideB = sideB.getValue() + sideC.getValue();
                                if (MathUtils.isGreaterOrApproxEqual(range.getValue(), maxSideB) && MathUtils.isGreaterOrApproxEqual(range.getMin(), maxSideB)) {
                                    range.setMin(maxSideB);
                                    range.setHasMin(true);
                                }
                                maxSideB = MathUtils.power(MathUtils.power(sideB.getValue(), 2.0) + MathUtils.power(sideC.getValue(), 2.0), 0.5);
                                if (MathUtils.isLess(range.getValue(), maxSideB) && MathUtils.isLess(range.getMax(), maxSideB)) {
                                    range.setMax(maxSideB);
                                    range.setHasMax(false);
                                }
                            }
                            else {
                                double maxSideB = Math.max(sideB != null ? sideB.getValue() : 0.0, sideC != null ? sideC.getValue() : 0.0 );
                                if (MathUtils.isLessOrEqual(range.getValue(), maxSideB) && MathUtils.isLessOrEqual(range.getMax(), maxSideB)) {
                                    range.setMax(maxSideB);
                                    range.setHasMax(true);
                                }
                            }
                        }
                        // A diagonal at or above half the perimeter is recorded.
                        if (perimeter != null) {
                            double bottom  = (0.5 * perimeter.getValue());
                            if (MathUtils.isGreaterOrApproxEqual(range.getValue(), bottom) && MathUtils.isGreaterOrApproxEqual(range.getMin(), bottom)) {
                                range.setMin(bottom);
                                range.setHasMin(true);
                            }
                        }
                        break;
                    case Diagonal2:
                        // The Diagonal1 tests mirrored with c in place of d, α in place of β and d
                        // in place of c.
                        if (sideA != null || sideC != null || height != null || alpha != null)
                        {
                            Figure calc = new Figure(ShapeType.Triangle);
                            calc.setCellValue(EquationKey.SideA.ordinal(),sideA);
                            calc.setCellValue(EquationKey.SideC.ordinal(),sideC);
                            calc.setCellValue(EquationKey.HeightA.ordinal(), height);
                            calc.setCellValue(EquationKey.Beta.ordinal(), alpha);
                            calc.constrainRange(EquationKey.SideB, expression, range);
                            if (sideA != null && sideC != null)
                            {
                                double x = MathUtils.power(MathUtils.power(sideA.getValue(), 2.0) + MathUtils.power(sideC.getValue(), 2.0), 0.5);
                                if (MathUtils.isGreater(range.getValue(),x) && MathUtils.isGreater(range.getMin(), x)) //zbyt duża
                                {
                                    range.setMin(x);
                                    range.setHasMin(false);
                                }
                                x = MathUtils.power(sideC.getValue(), 2.0) - MathUtils.power(sideA.getValue(), 2.0);
                                if (x > 0.0) {
                                    x = MathUtils.power(x, 0.5);
                                    if (MathUtils.isLessOrEqual(range.getValue(),x) && MathUtils.isLessOrEqual(range.getMax(), x))
                                    {
                                        range.setMax(x);
                                        range.setHasMax(true);
                                    }
                                }
                            }
                        }
                        if ((sideB != null || sideD != null)) {
                            if (sideB != null && sideD != null)
                            {
                                double maxSideB = sideB.getValue() + sideD.getValue();
                                if (MathUtils.isGreaterOrApproxEqual(range.getValue(), maxSideB) && MathUtils.isGreaterOrApproxEqual(range.getMin(), maxSideB)) {
                                    range.setMin(maxSideB);
                                    range.setHasMin(true);
                                }
                                maxSideB = MathUtils.power(MathUtils.power(sideB.getValue(), 2.0) + MathUtils.power(sideD.getValue(), 2.0), 0.5);
                                if (MathUtils.isLess(range.getValue(), maxSideB) && MathUtils.isLess(range.getMax(), maxSideB)) {
                                    range.setMax(maxSideB);
                                    range.setHasMax(false);
                                }
                            }
                            else {
                                double maxSideB = Math.max(sideB != null ? sideB.getValue() : 0.0, sideD != null ? sideD.getValue() : 0.0);
                                if (MathUtils.isLessOrEqual(range.getValue(), maxSideB) && MathUtils.isLessOrEqual(range.getMax(), maxSideB)) {
                                    range.setMax(maxSideB);
                                    range.setHasMax(true);
                                }
                            }
                        }
                        if (perimeter != null) {
                            double bottom  = (0.5 * perimeter.getValue());
                            if (MathUtils.isGreaterOrApproxEqual(range.getValue(), bottom) && MathUtils.isGreaterOrApproxEqual(range.getMin(), bottom)) {
                                range.setMin(bottom);
                                range.setHasMin(true);
                            }
                        }
                        break;
                    case Area:
                        // area = h(a + b)/2 exceeds h·b because a exceeds b, so area at or below
                        // h·b is recorded. Example: h 3 and b 4 give 12.
                        if (sideB != null && height != null) {
                                double bottom  = (height.getValue()) * sideB.getValue();
                                if (range.getValue() <= bottom && range.getMax() <= bottom)
                                {
                                    range.setMax(bottom);
                                    range.setHasMax(true);
                                }
                        }
                        // area exceeds h·a/2, so area at or below it is recorded. Example: h 3 and
                        // a 10 give 15.
                        if (sideA != null && height != null) {
                            double bottom  = (height.getValue()) * (sideA.getValue() / 2.0);
                            if (range.getValue() <= bottom && range.getMax() <= bottom)
                            {
                                range.setMax(bottom);
                                range.setHasMax(true);
                            }
                        }
                        // The local named area is an upper bound: h, or the smaller leg when h is
                        // unknown, times the mean of the bases, or a alone without b. A larger
                        // area is recorded strictly. Example: h 3, a 10 and b 4 give 21.
                        if (sideA != null && (height != null || sideC != null || sideD != null)) {
                            double area  = (height != null ? height.getValue() : Expression2.min(sideC, sideD).getValue()) * ((sideB != null) ? ((sideA.getValue() + sideB.getValue()) / 2.0) : sideA.getValue());
                            if (range.getValue() > area && range.getMin() > area) {
                                range.setMin(area);
                                range.setHasMin(false);
                            }
                        }
                        // Each leg is at least h, so a + b ≤ P − 2h and h(P − 2h)/2 bounds the
                        // area; known legs replace h outside the isosceles kind. Example: h 4 and
                        // P 24 give 32.
                        if (perimeter != null) {
                                    if (height != null) {
                                        double bottom;
                                      if (kind == TriangleKind.Isosceles) {
                                            bottom = 0.5 * height.getValue() * (perimeter.getValue() - (2.0 * (height.getValue())) );
                                      }
                                      else {
                                            bottom = ((0.5 * height.getValue()) * ((perimeter.getValue() - ((sideC == null) ? height.getValue() : sideC.getValue())) - ((sideD == null) ? height.getValue() : sideD.getValue())));
                                      }
                                        if (MathUtils.isGreaterOrApproxEqual(range.getValue(), bottom) && MathUtils.isGreaterOrApproxEqual(range.getMin(), bottom))
                                        {
                                            range.setMin(bottom);
                                            range.setHasMin(true);
                                        }
                                        if (kind == TriangleKind.Right && i == getObliqueSide().ordinal() ) {
                                            Report rep = checkConstraint(i, perimeter, area, expression);
                                            if (rep.hasError()) res.addMessage(new TypedText(TypedText.Status.Error, Translator.translate("Niepoprawna wartość")));
                                        }
                                    }
                        }
                        // Right kind with the slanted leg s known: an error when h² + (s − P)·h +
                        // 2·area = 0 has no positive root for the candidate area. Example: P 16,
                        // area 12 and s 5 give roots 8 and 3, so no error.
                        if (kind == TriangleKind.Right && perimeter != null && getCellValue(getObliqueSide().ordinal()) != null) {
                            Report rep = checkConstraint(i, perimeter, expression, getCellValue(getObliqueSide().ordinal()));
                            if (rep.hasError()) res.addMessage(new TypedText(TypedText.Status.Error, Translator.translate("Niepoprawna wartość")));
                        }
                        break;
                    case Perimeter: {
                        // A lower bound from known sides, with h for an unknown leg and 2b for an
                        // unknown a; a perimeter at or below it is recorded. Example: b 4 and h 3
                        // give 8 + 3 + 3 = 14.
                        double value = 0.0;
                        if (sideB != null) value += ((sideA == null) ? sideB.getValue() * 2.0 : sideB.getValue());
                        if (sideA != null) value += sideA.getValue();
                        if (sideC != null || height != null) value += (sideC != null ? sideC.getValue() : height.getValue());
                        if (sideD != null || height != null) value += (sideD != null ? sideD.getValue() : height.getValue());
                        if (value > 0.0 && range.getValue() <= value && range.getMax() <= value)
                        {
                            range.setMax(value);
                            range.setHasMax(true);
                        }
                        // With a, b and h, P at or above a + b + 2√((a − b)² + h²) is recorded,
                        // strictly when a ≈ b. Example: a 10, b 4 and h 8 give 14 + 20 = 34.
                        if (sideA != null && sideB != null && height != null) {
                            value = sideA.getValue() + sideB.getValue();
                            double temp = MathUtils.power((MathUtils.power((sideA.getValue() - sideB.getValue()), 2.0) + MathUtils.power(height.getValue(), 2.0)), 0.5 ) * 2.0;
                            if (MathUtils.isApproxEqual(sideA.getValue(),sideB.getValue())){
                                if (range.getValue() > (value + temp) && range.getMin() > (value + temp))
                                {
                                    range.setMin(value + temp);
                                    range.setHasMin(false);
                                }
                            }
                            else {
                                if (range.getValue() >= (value + temp) && range.getMin() >= (value + temp)) 
                                {
                                    range.setMin(value + temp);
                                    range.setHasMin(true);
                                }
                            }
                        }
                        // P at or below twice a diagonal is recorded. Example: d₁ 5 gives 10.
                        if (diagonal1 != null) {
                            double bottom  = 2.0 * diagonal1.getValue();
                            if (MathUtils.isLessOrEqual(range.getValue(), bottom) && MathUtils.isLessOrEqual(range.getMax(), bottom)) 
                            {
                                range.setMax(bottom);
                                range.setHasMax(true);
                            }
                        }
                        if (diagonal2 != null) {
                            double bottom  = 2.0 * diagonal2.getValue();
                            if (MathUtils.isLessOrEqual(range.getValue(), bottom) && MathUtils.isLessOrEqual(range.getMax(), bottom))
                            {
                                range.setMax(bottom);
                                range.setHasMax(true);
                            }
                        }
                        if (area != null && height != null)
                        {
                             // 2·area/h is a + b; adding 2h for the isosceles kind, or the known
                             // legs with h in place of unknown ones, gives a floor. Example: area
                             // 28, h 4, isosceles, give 14 + 8 = 22.
                             value = ((kind == TriangleKind.Isosceles) ? ((area.getValue() * 2) / height.getValue() + (height.getValue() * 2.0)) : ((area.getValue() * 2) / height.getValue() + (sideC != null ? sideC.getValue() : height.getValue()) + (sideD != null ? sideD.getValue(): height.getValue())));
                            if (MathUtils.isLessOrEqual(range.getValue(), value) && MathUtils.isLessOrEqual(range.getMax(), value))
                            {
                                range.setMax(value);
                                range.setHasMax(true);
                            }
                        }
                        // Right kind: an error when the equation from the candidate perimeter, the
                        // area and the slanted leg has no positive root.
                        if (kind == TriangleKind.Right && area != null && getCellValue(getObliqueSide().ordinal()) != null) {
                                Report rep = checkConstraint(i, expression, area, getCellValue(getObliqueSide().ordinal()));
                                if (rep.hasError()) res.addMessage(new TypedText(TypedText.Status.Error, Translator.translate("Niepoprawna wartość")));
                        }
                        break;
                    }
                    case Alpha: //zależy od tego jaki to trapez
                        // Isosceles with 2c > a: α at or below arccos(a/(2c)) is recorded.
                        // Example: a 10 and c 10 give 60°.
                        if (kind == TriangleKind.Isosceles && sideA != null && sideC != null && 2.0 * sideC.getValue() > sideA.getValue()) {
                            double bottom = Math.toDegrees(Math.acos(sideA.getValue() / (2.0 * sideC.getValue())));
                            if (range.getValue() <= bottom && range.getMax() <= bottom) {
                                range.setMax(bottom);
                                range.setHasMax(true);
                            }
                        }
                        // An angle above 90° is recorded against 90 strictly, so 90° itself passes
                        // this test.
                        if (range.getValue() > 90.0 && range.getMin() > 90.0) {
                            range.setMin(90.0);
                            range.setHasMin(false);
                        }
                        // For the isosceles shape 90° itself is also recorded, since two right
                        // base angles would leave a rectangle.
                        if (shapeType == ShapeType.IsoscelesTrapezoid && MathUtils.isApproxEqual(range.getValue(), 90.0) && range.getMin() >= 90.0) {
                            range.setMin(90.0);
                            range.setHasMin(true);
                        }
                        // When the trapezoid is right at β by any of these signs, α at or above
                        // 90° is recorded.
                        if ((beta != null && MathUtils.isApproxEqual(beta.getValue(), 90.0)) || (segmentY != null && MathUtils.isApproxEqual(segmentY.getValue(), 0.0)) ||(sideD != null && height != null && MathUtils.isApproxEqual(sideD.getValue(), height.getValue()))) {
                            if (range.getValue() >= 90.0 && range.getMin() >= 90.0) 
                            {
                                range.setMin(90.0);
                                range.setHasMin(true);
                            }
                        }
                        if (sideA != null && sideB != null && height != null) {
                            // x, or a − b when x is unknown, gives the bound inverse tangent of
                            // h/x; α at or below it is recorded, and a zero x gives 90. Example: h
                            // 3 and x 3 give the inverse tangent of 1.
                            double bottom, value = segmentX != null ? segmentX.getValue() : sideA.getValue() - sideB.getValue();
                            bottom = !MathUtils.isApproxEqual(value, 0.0) ? MathUtils.inverseTrig(TrigFunction.Tg, (height.getValue() / value)) : 90.0;
                            if (range.getValue() <= bottom && range.getMax() <= bottom)
                            {
                                range.setMax(bottom);
                                range.setHasMax(true);
                            }
                        }
                        // A throwaway triangle of a, c, the height and diagonal 2 validates α as
                        // its angle β.
                        if (sideA != null || sideC != null || height != null || diagonal2 != null)
                        {
                            Figure figT = new Figure(ShapeType.Triangle);
                            figT.setCellValue(EquationKey.SideA.ordinal(), sideA);
                            figT.setCellValue(EquationKey.SideC.ordinal(), sideC);
                            figT.setCellValue(EquationKey.HeightA.ordinal(), height);
                            figT.setCellValue(EquationKey.SideB.ordinal(), diagonal2);
                            figT.validate(EquationKey.Beta.ordinal(), expression, range);
                        }
                        break;
                    case Beta:
                        // The α tests mirrored with d, y and diagonal 1; no isosceles arccos bound
                        // is applied to β.
                        if (range.getValue() > 90.0 && range.getMin() > 90.0) {
                            range.setMin(90.0);
                            range.setHasMin(false);
                        }
                        if (shapeType == ShapeType.IsoscelesTrapezoid && MathUtils.isApproxEqual(range.getValue(), 90.0) && range.getMin() >= 90.0) {
                            range.setMin(90.0);
                            range.setHasMin(true);
                        }
                        if ((alpha != null && MathUtils.isApproxEqual(alpha.getValue(), 90.0)) || (segmentX != null && MathUtils.isApproxEqual(segmentX.getValue(), 0.0)) || (sideC != null && height != null && MathUtils.isApproxEqual(sideC.getValue(), height.getValue()))) {
                            if (range.getValue() >= 90.0 && range.getMin() >= 90.0) 
                            {
                                range.setMin(90.0);
                                range.setHasMin(true);
                            }
                        }
                        if (sideA != null && sideB != null && height != null) {
                            double bottom, value = segmentY != null ? segmentY.getValue() : sideA.getValue() - sideB.getValue();
                            bottom = !MathUtils.isApproxEqual(value, 0.0) ? MathUtils.inverseTrig(TrigFunction.Tg, (height.getValue() / value)) : 90.0;
                            if (range.getValue() <= bottom && range.getMax() <= bottom)
                            {
                                range.setMax(bottom);
                                range.setHasMax(true);
                            }
                        }
                        if (sideA != null || sideD != null || height != null || diagonal1 != null)
                        {
                            Figure figT = new Figure(ShapeType.Triangle);
                            figT.setCellValue(EquationKey.SideA.ordinal(), sideA);
                            figT.setCellValue(EquationKey.SideC.ordinal(), sideD);
                            figT.setCellValue(EquationKey.HeightA.ordinal(), height);
                            figT.setCellValue(EquationKey.SideB.ordinal(), diagonal1);
                            figT.validate(EquationKey.Beta.ordinal(), expression, range);
                        }
                        break;
                    case Height:
                        // Isosceles with 2c > a: h at or below √(c² − (a/2)²) is recorded, since
                        // the overhang stays under a/2. Example: a 10 and c 13 give 12.
                        if (kind == TriangleKind.Isosceles && sideA != null && sideC != null && 2.0 * sideC.getValue() > sideA.getValue()) {
                            double bottom = Math.sqrt(MathUtils.power(sideC.getValue(), 2.0) - MathUtils.power(sideA.getValue() / 2.0, 2.0));
                            if (range.getValue() <= bottom && range.getMax() <= bottom) {
                                range.setMax(bottom);
                                range.setHasMax(true);
                            }
                        }
                        // With equal legs, h reaching c is recorded against c.
                        if ((sideC != null && sideD != null && MathUtils.isApproxEqual(sideC.getValue(), sideD.getValue()))) {
                            double bottom  = sideC.getValue();
                            if (range.getValue() >= bottom && range.getMax() >= bottom) {
                                range.setMin(bottom);
                                range.setHasMin(true);
                            }
                        }
                        // With x = 0 the leg c is upright, so h above c is recorded strictly;
                        // otherwise a right triangle of c and x narrows h as its side A.
                        if ((sideC != null && segmentX != null && MathUtils.isApproxEqual(segmentX.getValue(), 0.0))) {
                            double bottom  = sideC.getValue();
                            if (range.getValue() > bottom && range.getMax() > bottom) {
                                range.setMin(bottom);
                                range.setHasMin(false);
                            }
                        }
                        else if ((sideC != null) || segmentX != null) {
                            if (segmentX == null || segmentX != null && !MathUtils.isApproxEqual(segmentX.getValue(), 0.0)) {
                                Figure right = new Figure(ShapeType.RightTriangle);
                                right.setCellValue(EquationKey.SideC.ordinal(), sideC);
                                right.setCellValue(EquationKey.SideB.ordinal(), segmentX);
                                right.constrainRange(EquationKey.SideA, expression, range);
                            }
                        }
                        // The same with d and y.
                        if ((sideD != null && segmentY != null && MathUtils.isApproxEqual(segmentY.getValue(), 0.0))) {
                            double bottom  = sideD.getValue();
                            if (range.getValue() > bottom && range.getMax() > bottom) {
                                range.setMin(bottom);
                                range.setHasMin(false);
                            }
                        }
                        else if ((sideD != null) || segmentY != null) {
                            if (segmentY == null || segmentY != null && !MathUtils.isApproxEqual(segmentY.getValue(), 0.0)) {
                                Figure right = new Figure(ShapeType.RightTriangle);
                                right.setCellValue(EquationKey.SideC.ordinal(), sideD);
                                right.setCellValue(EquationKey.SideB.ordinal(), segmentY);
                                right.constrainRange(EquationKey.SideA, expression, range);
                            }
                        }
                        // Two throwaway triangles narrow h as their height on side A: one of a,
                        // diagonal 1, d and β, the other of a, diagonal 2, c and α.
                        if (sideA != null || diagonal1 != null || sideD != null || beta != null)
                        {
                            Figure calc = new Figure(ShapeType.Triangle);
                            calc.setCellValue(EquationKey.SideA.ordinal(),sideA);
                            calc.setCellValue(EquationKey.SideB.ordinal(), diagonal1);
                            calc.setCellValue(EquationKey.SideC.ordinal(), sideD);
                            calc.setCellValue(EquationKey.Beta.ordinal(), beta);
                            calc.constrainRange(EquationKey.HeightA, expression, range);
                        }
                        if (sideA != null || diagonal2 != null || sideC != null || alpha != null)
                        {
                            Figure calc = new Figure(ShapeType.Triangle);
                            calc.setCellValue(EquationKey.SideA.ordinal(),sideA);
                            calc.setCellValue(EquationKey.SideB.ordinal(), diagonal2);
                            calc.setCellValue(EquationKey.SideC.ordinal(), sideC);
                            calc.setCellValue(EquationKey.Beta.ordinal(), alpha);
                            calc.constrainRange(EquationKey.HeightA, expression, range);
                        }
                        // area exceeds h·b, so h at or above area/b is recorded. Example: area 21
                        // and b 4 give 5.25.
                        if (sideB != null && area != null) {
                                double bottom  = ((area.getValue()) / sideB.getValue());
                                if (MathUtils.isGreaterOrApproxEqual(range.getValue(), bottom) && MathUtils.isGreaterOrApproxEqual(range.getMin(), bottom))
                                {
                                    range.setMin(bottom);
                                    range.setHasMin(true);
                                }
                        }
                        // area exceeds h·a/2, so h at or above 2·area/a is recorded. Example: area
                        // 21 and a 10 give 4.2.
                        if (sideA != null && area != null) {
                                double bottom  = ((area.getValue()) / (sideA.getValue() / 2.0));
                                if (MathUtils.isGreaterOrApproxEqual(range.getValue(), bottom) && MathUtils.isGreaterOrApproxEqual(range.getMin(), bottom))
                                {
                                    range.setMin(bottom);
                                    range.setHasMin(true);
                                }
                        }
                        if (sideA != null && (area != null || sideC != null || sideD != null)) {
                            // area, or the larger leg when area is unknown, over the mean of the
                            // bases; h below it is recorded strictly. Example: area 21, a 10 and b
                            // 4 give 3.
                            double limit  = (area != null ? area.getValue() : Expression2.max(sideC, sideD).getValue()) / ((sideB != null) ? ((sideA.getValue() + sideB.getValue()) / 2.0) : sideA.getValue());
                            if (range.getValue() < limit && range.getMax() < limit) {
                                range.setMax(limit);
                                range.setHasMax(false);
                            }
                        }

                        // a + b is below P, or below P minus known legs, so h at or below 2·area
                        // over that is recorded. Example: isosceles, area 28 and P 24 give about
                        // 2.33.
                        if (perimeter != null && area != null) {
                            double bottom;
                            if (kind == TriangleKind.Isosceles) {
                                bottom = ((area.getValue() * 2.0) / (perimeter.getValue()));
                            }
                            else {
                                bottom = ((area.getValue() * 2.0) / (perimeter.getValue() - (sideC != null ? sideC.getValue() : 0.0) - (sideD != null ? sideD.getValue() : 0.0)));
                            }
                            if (MathUtils.isLessOrEqual(range.getValue(), bottom) && MathUtils.isLessOrEqual(range.getMax(), bottom) ) //zbyt mała
                            {
                                range.setMax(bottom);
                                range.setHasMax(true);
                            }
                            // With one leg known, the other is P − 2·area/h − that leg, held in a
                            // local named after it; an error when it is not positive or shorter
                            // than h. Example: P 24, area 28, h 4 and c 5 give 5.
                            if (sideC != null) {
                                double sideD = (perimeter.getValue() - (area.getValue() * 2) / range.getValue() - (sideC.getValue()));
                                if (MathUtils.isLessOrEqual(sideD, 0.0) || MathUtils.isGreater(range.getValue(), sideD)) res.addMessage(new TypedText(TypedText.Status.Error, Translator.translate("Niepoprawna wartość")));
                            }
                            else if (sideD != null) {
                                double sideC = (perimeter.getValue() - (area.getValue() * 2) / range.getValue() - (sideD.getValue()));
                                if (MathUtils.isLessOrEqual(sideC, 0.0) || MathUtils.isGreater(range.getValue(), sideC)) res.addMessage(new TypedText(TypedText.Status.Error, Translator.translate("Niepoprawna wartość")));
                            }
                        }

                        break;
                    case SegmentX:
                        // A right triangle of h and c narrows x as its side B.
                        if ((height != null || sideC != null))
                        {
                            Figure right = new Figure(ShapeType.RightTriangle);
                            right.setCellValue(EquationKey.SideA.ordinal(),height);
                            right.setCellValue(EquationKey.SideC.ordinal(),sideC);
                            right.constrainRange(EquationKey.SideB, expression, range);
                        }
                        // x = 0 while y is also 0 is recorded against 0.
                        if (MathUtils.isApproxEqual(range.getValue(), 0.0) && range.getMax() <= 0.0) {
                            if (segmentY != null && MathUtils.isApproxEqual(segmentY.getValue(), 0.0)) {
                                range.setMax(0.0);
                                range.setHasMax(true);
                            }
                        }
                        if (sideA != null) {
                            double top = segmentY != null ? segmentY.getValue() : 0.0;
                            // a − (b + y) limits x from above, exclusive, with b and y as 0 when
                            // unknown; an isosceles one's y is x, so it is halved. Example: a 10,
                            // b 4, y 2 gives 4.
                            double bottom = (sideA.getValue() - ((sideB != null ? sideB.getValue() : 0.0) + top)) / (kind == TriangleKind.Isosceles && segmentY == null ? 2.0 : 1.0);
                            if (range.getValue() > bottom && range.getMin() > bottom)
                            {
                                range.setMin(bottom);
                                range.setHasMin(false);
                            }
                        }
                        // x² − y² = c² − d², so when c is longer than d, x below √(c² − d²) is
                        // recorded strictly. Example: c 5 and d 3 give 4.
                        if (sideC != null && sideD != null){
                            double differance = ((MathUtils.power(sideC.getValue(), 2.0) - MathUtils.power(sideD.getValue(), 2.0)));
                            if (differance > 0.0) {
                                differance = MathUtils.power(differance, 0.5);
                                if (range.getValue() < differance && range.getMax() < differance) {
                                    range.setMax((differance));
                                    range.setHasMax(false);
                                }
                            }
                        }
                        break;
                    case SegmentY:
                        // The SegmentX tests mirrored with d, x and y swapped.
                        if ((height != null || sideD != null))
                        {
                            Figure right = new Figure(ShapeType.RightTriangle);
                            right.setCellValue(EquationKey.SideA.ordinal(),height);
                            right.setCellValue(EquationKey.SideC.ordinal(),sideD);
                            right.constrainRange(EquationKey.SideB, expression, range);
                        }
                        if (MathUtils.isApproxEqual(range.getValue(), 0.0) && range.getMax() <= 0.0) {
                            if (segmentX != null && MathUtils.isApproxEqual(segmentX.getValue(), 0.0)) {
                                range.setMax(0.0);
                                range.setHasMax(true);
                            }
                        }
                        if (sideA != null) {
                            double top = segmentX != null ? segmentX.getValue() : 0.0;
                            double bottom = (sideA.getValue() - ((sideB != null ? sideB.getValue() : 0.0) + top)) / (kind == TriangleKind.Isosceles && segmentX == null ? 2.0 : 1.0);
                            if (range.getValue() > bottom && range.getMin() > bottom)
                            {
                                range.setMin(bottom);
                                range.setHasMin(false);
                            }
                        }
                        if (sideC != null && sideD != null){
                            double differance = ((MathUtils.power(sideD.getValue(), 2.0) - MathUtils.power(sideC.getValue(), 2.0)));
                            if (differance > 0.0) {
                                differance = MathUtils.power(differance, 0.5);
                                if (range.getValue() < differance && range.getMax() < differance) {
                                    range.setMax((differance));
                                    range.setHasMax(false);
                                }
                            }
                        }
                        break;
                }
                // The recorded bounds and their flags go to checkBounds together with the report.
                checkBounds(res, range.getMax(), range.hasMax(), range.getMin(), range.hasMin());
            }

        }

        return res;
    }

	public void solveFromSide(Quantity2 q) {
		// The paired leg is d when c is asked and c otherwise; canDerive passes only the two legs.
		Quantity2 q2 = (q == Quantity2.SideC) ? Quantity2.SideD : Quantity2.SideC;
		Expression v = getCellValue(q2.ordinal());
		// Nothing is recorded unless area, height, perimeter and the paired side are all known.
		if (area != null && height != null && perimeter != null) {
			if (v != null) {
				final int qi = q.ordinal();
				beginSteps(qi);
				getSteps(qi).addNormalized(new Item(figure.oppositeSideFormula(qi)));
				addUsedQuantities(qi, new int[]{Quantity2.Area.ordinal(), Quantity2.Height.ordinal(), Quantity2.Perimeter.ordinal(), q2.ordinal()});
				getSteps(qi).addNormalized(new Item(figure.lastSideFormula(qi, perimeter, area, height, v)));
				// by = 2·area/height, so s = perimeter − 2·area/height − v; for example perimeter=20, area=12,
				// height=3 and v=5 give by=8 and s=7.
				Expression2 by = new Expression2(Expression2.product(area, new RationalExpr(2L)), Expression2.Operator.Division);
				by.addTerm(height.clone());
				by.reset();
				Expression s = Expression2.sum(perimeter, Expression2.negate(by), Expression2.negate(v));
				getSteps(qi).addNormalized(new Item(figure.formatStep(qi, s)));
				setCellValue(qi, s);
				endSteps(qi);
			}
		}
	}

	/**
	 * Solves a diagonal or the height from the triangle built on a diagonal and a side.
	 * @param q is the quantity to solve
	 * @param q1 is the diagonal of the triangle
	 * @param oq is the side of the triangle
	 */
	public void propagateSolution(Quantity2 q, Quantity2 q1, Quantity2 oq) {
		int qi = q.ordinal();

		Figure xx = null;

		Expression sac = null;
		Expression ssc = null;
		EquationKey ssik = null, sack = null;
		EquationKey sacEq = null;

		Quantity2 u = null, v = null, w = null;

		// The step index passed to getStep and appendSteps; it stays 0.
		int sf = 0;
		// Each pairing picks a right-triangle view and the leg along the base: a − y for diagonal
		// 1 with a, b + x for diagonal 1 with b, a − x for diagonal 2 with a, b + y for diagonal 2
		// with b. The height sits at side A, that leg at side B and the diagonal at side C.
		// Example: a 10, y 2 and h 6 give a leg of 8 and a diagonal of 10.
		if ((q1 == Quantity2.Diagonal1 && oq == Quantity2.SideA)) {
			if (q == Quantity2.Diagonal1) {
				u = Quantity2.Height;
				v = Quantity2.SideA;
				w = Quantity2.SegmentY;
				sac = height;
				sack = EquationKey.SideA;

				ssc = Expression2.sum(sideA, Expression2.product(segmentY, new RationalExpr(-1L)));
				sacEq = EquationKey.SideB;
				ssik = EquationKey.SideC;
			} else if (q == Quantity2.Height) {
				u = Quantity2.Diagonal1;
				v = Quantity2.SideA;
				w = Quantity2.SegmentY;
				sac = diagonal1;
				sack = EquationKey.SideC;

				ssc = Expression2.sum(sideA, Expression2.product(segmentY, new RationalExpr(-1L)));
				sacEq = EquationKey.SideB;
				ssik = EquationKey.SideA;
			}
			// The view is prepared only when both inputs exist; otherwise xx stays null and
			// nothing is recorded.
			if (sac != null && ssc != null) {
				updateSegmentYTriangle();
				xx = segmentYTriangle;
			}
		} else if ((q1 == Quantity2.Diagonal1 && oq == Quantity2.SideB)) {
			if (q == Quantity2.Diagonal1) {
				u = Quantity2.Height;
				v = Quantity2.SideB;
				w = Quantity2.SegmentX;
				sac = height;
				sack = EquationKey.SideA;

				ssc = Expression2.sum(sideB, segmentX);
				sacEq = EquationKey.SideB;
				ssik = EquationKey.SideC;
			} else if (q == Quantity2.Height) {
				u = Quantity2.Diagonal1;
				v = Quantity2.SideB;
				w = Quantity2.SegmentX;
				sac = diagonal1;
				sack = EquationKey.SideC;

				ssc = Expression2.sum(sideB, segmentX);
				sacEq = EquationKey.SideB;
				ssik = EquationKey.SideA;
			}
			if (sac != null && ssc != null) {
				updateSegmentXTriangle();
				xx = segmentXTriangle;
			}
		} else if ((q1 == Quantity2.Diagonal2 && oq == Quantity2.SideA)) {
			if (q == Quantity2.Diagonal2) {
				u = Quantity2.Height;
				v = Quantity2.SideA;
				w = Quantity2.SegmentX;
				sac = height;
				sack = EquationKey.SideA;

				ssc = Expression2.sum(sideA, Expression2.product(segmentX, new RationalExpr(-1L)));
				sacEq = EquationKey.SideB;
				ssik = EquationKey.SideC;
			} else if (q == Quantity2.Height) {
				u = Quantity2.Diagonal2;
				v = Quantity2.SideA;
				w = Quantity2.SegmentX;
				sac = diagonal2;
				sack = EquationKey.SideC;

				ssc = Expression2.sum(sideA, Expression2.product(segmentX, new RationalExpr(-1L)));
				sacEq = EquationKey.SideB;
				ssik = EquationKey.SideA;
			}
			if (sac != null && ssc != null) {
				updateSegmentXDiagonalTriangle();
				xx = segmentXDiagonalTriangle;
			}
		} else if ((q1 == Quantity2.Diagonal2 && oq == Quantity2.SideB)) {
			if (q == Quantity2.Diagonal2) {
				u = Quantity2.Height;
				v = Quantity2.SideB;
				w = Quantity2.SegmentY;
				sac = height;
				sack = EquationKey.SideA;

				ssc = Expression2.sum(sideB, segmentY);
				sacEq = EquationKey.SideB;
				ssik = EquationKey.SideC;
			} else if (q == Quantity2.Height) {
				u = Quantity2.Diagonal2;
				v = Quantity2.SideB;
				w = Quantity2.SegmentY;
				sac = diagonal2;
				sack = EquationKey.SideC;

				ssc = Expression2.sum(sideB, segmentY);
				sacEq = EquationKey.SideB;
				ssik = EquationKey.SideA;
			}
			if (sac != null && ssc != null) {
				updateSegmentYDiagonalTriangle();
				xx = segmentYDiagonalTriangle;
			}
		}
		if (xx != null) {
			xx.setTarget(ssik);
			// Notifications are off for the first input and on for the second, so the view's
			// update is left to the last assignment before the target is read.
			xx.setNotifyEnabled(false);
			xx.setValue(sack.ordinal(), sac);
			xx.setNotifyEnabled(true);
			xx.setValue(sacEq.ordinal(), ssc);
			if (xx.getValue(ssik.ordinal()) != null) {
				beginSteps(qi);
				getSteps(qi).addNormalized(xx.getStep(ssik.ordinal(), sf));
				// The inputs and the view's steps are added only when its group holds more than
				// one step.
				if (xx.getStepGroup(ssik.ordinal()).size() > 1) {
					addUsedQuantities(qi, new int[]{
							u.ordinal(), v.ordinal(), w.ordinal()
					});
					appendSteps(qi, xx.getStepGroup(ssik.ordinal()), sf);
				}
				setCellValue(qi, xx.getValue(ssik.ordinal()));
				endSteps(qi);
			}
		}
	}


    // derives a quantity from the solved ones when a known rule applies, returning whether one did
    private boolean canDerive(Quantity2 question, ArrayList<Integer> solved) {
        // A quantity already in solved is never derived again; this is what lets the passes in
        // onChanged come to an end.
        if (solved.contains(question.ordinal()))
            return false;
        switch (question) {
            case SideA:
                // Rules are tried in order and the first whose inputs are all in solved runs;
                // isosceles and right forms come before general ones.
                if (kind == TriangleKind.Isosceles && solved.contains(Quantity2.SideB.ordinal())
                        && solved.contains(Quantity2.SideC.ordinal()) && solved.contains(Quantity2.Perimeter.ordinal())) {
                    solveIsoscelesFromPerimeter(Quantity2.SideA);
                    return true;
                }
                if (solved.contains(Quantity2.SideB.ordinal()) && solved.contains(Quantity2.SideC.ordinal())
                        && solved.contains(Quantity2.SideD.ordinal()) && solved.contains(Quantity2.Perimeter.ordinal())) {
                    solveFromPerimeter(Quantity2.SideA);
                    return true;
                }
                if (kind == TriangleKind.Isosceles && solved.contains(Quantity2.SideB.ordinal()) && solved.contains(Quantity2.SegmentX.ordinal())) {
                    solveIsosceles(Quantity2.SideA);
                    return true;
                }
                // The segment that must be known depends on getAngle(): Alpha pairs with
                // SegmentY and Beta with SegmentX. The same pairing decides whether SegmentY or
                // SegmentX can itself be derived from A and B.
                if (kind == TriangleKind.Right && solved.contains(Quantity2.SideB.ordinal())
                        && ((getAngle() == Quantity2.Alpha && solved.contains(Quantity2.SegmentY.ordinal()))
                        || (getAngle() == Quantity2.Beta && solved.contains(Quantity2.SegmentX.ordinal())))) {
                    solveRightSide(Quantity2.SideA);
                    return true;
                }
                if (solved.contains(Quantity2.SideB.ordinal()) && solved.contains(Quantity2.SegmentX.ordinal()) &&
                        solved.contains(Quantity2.SegmentY.ordinal())) {
                    solveUnknownFromSide(Quantity2.SideA);
                    return true;
                }
                if (solved.contains(Quantity2.Height.ordinal()) && solved.contains(Quantity2.Area.ordinal()) &&
                        solved.contains(Quantity2.SideB.ordinal())) {
                    solveFromArea(Quantity2.SideA);
                    return true;
                }
                // The diagonal triangle views give a from a leg, its diagonal and the angle of
                // that triangle through solveUnknown.
                if (solved.contains(Quantity2.SideD.ordinal()) && solved.contains(Quantity2.Diagonal1.ordinal()) && solved.contains(Quantity2.Beta.ordinal())) {
                    solveUnknown(Quantity2.SideA, Quantity2.Beta);
                    return true;
                }
                if (solved.contains(Quantity2.SideC.ordinal()) && solved.contains(Quantity2.Diagonal2.ordinal()) && solved.contains(Quantity2.Alpha.ordinal())) {
                    solveUnknown(Quantity2.SideA, Quantity2.Alpha);
                    return true;
                }
                if (solved.contains(Quantity2.Height.ordinal()) && solved.contains(Quantity2.SideC.ordinal()) && solved.contains(Quantity2.Diagonal2.ordinal())) {
                    buildDiagonalCase(Quantity2.SideA, Quantity2.Diagonal2);
                    return true;
                }
                if (solved.contains(Quantity2.Height.ordinal()) && solved.contains(Quantity2.SideD.ordinal()) && solved.contains(Quantity2.Diagonal1.ordinal())) {
                    buildDiagonalCase(Quantity2.SideA, Quantity2.Diagonal1);
                    return true;
                }
                break;
            case SideB:
                if (kind == TriangleKind.Isosceles && solved.contains(Quantity2.SideA.ordinal())
                        && solved.contains(Quantity2.SideC.ordinal()) && solved.contains(Quantity2.Perimeter.ordinal())) {
                    solveIsoscelesFromPerimeter(Quantity2.SideB);
                    return true;
                }
                if (kind == TriangleKind.Isosceles && solved.contains(Quantity2.Perimeter.ordinal())
                        && solved.contains(Quantity2.SideC.ordinal()) && solved.contains(Quantity2.SegmentX.ordinal())) {
                    solveSideBFromPerimeter();
                    return true;
                }
                if (solved.contains(Quantity2.SideA.ordinal()) && solved.contains(Quantity2.SideC.ordinal())
                        && solved.contains(Quantity2.SideD.ordinal()) && solved.contains(Quantity2.Perimeter.ordinal())) {
                    solveFromPerimeter(Quantity2.SideB);
                    return true;
                }
                if (kind == TriangleKind.Isosceles && solved.contains(Quantity2.SideA.ordinal()) && solved.contains(Quantity2.SegmentX.ordinal())) {
                    solveIsosceles(Quantity2.SideB);
                    return true;
                }
                if (kind == TriangleKind.Right && solved.contains(Quantity2.SideA.ordinal())
                        && ((getAngle() == Quantity2.Alpha && solved.contains(Quantity2.SegmentY.ordinal()))
                        || (getAngle() == Quantity2.Beta && solved.contains(Quantity2.SegmentX.ordinal())))) {
                    solveRightSide(Quantity2.SideB);
                    return true;
                }
                if (solved.contains(Quantity2.SideA.ordinal()) && solved.contains(Quantity2.SegmentX.ordinal()) &&
                        solved.contains(Quantity2.SegmentY.ordinal())) {
                    solveUnknownFromSide(Quantity2.SideB);
                    return true;
                }
                if (solved.contains(Quantity2.Height.ordinal()) && solved.contains(Quantity2.Area.ordinal()) &&
                        solved.contains(Quantity2.SideA.ordinal())) {
                    solveFromArea(Quantity2.SideB);
                    return true;
                }
                if (solved.contains(Quantity2.SideD.ordinal()) && solved.contains(Quantity2.Beta.ordinal()) &&
                        solved.contains(Quantity2.Diagonal2.ordinal())) {
                    // solveThreeAngles gets the target, the triangle type and three known
                    // quantities; here d, β and diagonal 2 in betaTriangle's view.
                    solveThreeAngles(question, Quantity2.Beta, Quantity2.SideD, Quantity2.Beta, Quantity2.Diagonal2);
                    return true;
                }
                if (solved.contains(Quantity2.SideC.ordinal()) && solved.contains(Quantity2.Alpha.ordinal()) &&
                        solved.contains(Quantity2.Diagonal1.ordinal())) {
                    solveThreeAngles(question, Quantity2.Alpha, Quantity2.SideC, Quantity2.Alpha, Quantity2.Diagonal1);
                    return true;
                }
                break;
            case SideC:
                if (kind == TriangleKind.Isosceles && solved.contains(Quantity2.SideA.ordinal())
                        && solved.contains(Quantity2.SideB.ordinal()) && solved.contains(Quantity2.Perimeter.ordinal())) {
                    solveIsoscelesFromPerimeter(Quantity2.SideC);
                    return true;
                }
                if (solved.contains(Quantity2.SideA.ordinal()) && solved.contains(Quantity2.SideB.ordinal()) &&
                        solved.contains(Quantity2.SideD.ordinal()) && solved.contains(Quantity2.Perimeter.ordinal())) {
                    solveFromPerimeter(Quantity2.SideC);
                    return true;
                }
                // x must be nonzero: with x = 0 the leg c stands upright, and no right triangle
                // has c as its slanted side.
                if (solved.contains(Quantity2.Height.ordinal()) && solved.contains(Quantity2.SegmentX.ordinal()) && segmentX != null &&
                        !MathUtils.isApproxEqual(segmentX.getValue(), 0)) {
                    buildSideLength(Quantity2.SideC, Quantity2.SideC);
                    return true;
                }
                if (solved.contains(Quantity2.Height.ordinal()) && solved.contains(Quantity2.Alpha.ordinal())) {
                    buildSideTrig(Quantity2.SideC, Quantity2.Height);
                    return true;
                }
                if (solved.contains(Quantity2.SegmentX.ordinal()) && solved.contains(Quantity2.Alpha.ordinal()) && segmentX != null &&
                        !MathUtils.isApproxEqual(segmentX.getValue(), 0)) {
                    buildSideTrig(Quantity2.SideC, Quantity2.SegmentX);
                    return true;
                }
                if (solved.contains(Quantity2.SideA.ordinal()) && solved.contains(Quantity2.Diagonal2.ordinal()) && solved.contains(Quantity2.Alpha.ordinal())) {
                    solveUnknown(Quantity2.SideC, Quantity2.Alpha);
                    return true;
                }
                if (solved.contains(Quantity2.SideA.ordinal()) && solved.contains(Quantity2.Height.ordinal()) && solved.contains(Quantity2.Diagonal2.ordinal())) {
                    buildDiagonalCase(Quantity2.SideC, Quantity2.Diagonal2);
                    return true;
                }
                if (solved.contains(Quantity2.SideB.ordinal()) && solved.contains(Quantity2.Alpha.ordinal()) && solved.contains(Quantity2.Diagonal1.ordinal())) {
                    solveThreeAngles(question, Quantity2.Alpha, Quantity2.SideB, Quantity2.Alpha, Quantity2.Diagonal1);
                    return true;
                }
                // This rule fires only when the question is the side named by getHeightSide()
                // and the side named by getObliqueSide() is already solved.
                if (kind == TriangleKind.Right && question == getHeightSide() && solved.contains(Quantity2.Perimeter.ordinal()) && solved.contains(Quantity2.Area.ordinal()) && solved.contains(getObliqueSide().ordinal())) {
                    solveRightHeight();
                    // Success is reported only if solveRightHeight found an acceptable root and
                    // stored it.
                    return getCellValue(question.ordinal()) != null;
                }
                if (kind == TriangleKind.Isosceles && solved.contains(Quantity2.Perimeter.ordinal()) && solved.contains(Quantity2.Area.ordinal()) && solved.contains(Quantity2.Height.ordinal())) {
                    solveIsoscelesSideC();
                    return true;
                }
                if (solved.contains(Quantity2.SideD.ordinal()) && solved.contains(Quantity2.Perimeter.ordinal()) &&
                        solved.contains(Quantity2.Area.ordinal()) && solved.contains(Quantity2.Height.ordinal())) {
                    solveFromSide(question);
                    return true;
                }
                break;
            case SideD:
                // For the isosceles kind d is not solved here; false ends the search for d and
                // leaves it to the copy from c in deriveMissingSides.
                if (kind == TriangleKind.Isosceles && solved.contains(Quantity2.SideA.ordinal())
                        && solved.contains(Quantity2.SideB.ordinal()) && solved.contains(Quantity2.Perimeter.ordinal())) {
                    return false;
                }
                if (solved.contains(Quantity2.SideA.ordinal()) && solved.contains(Quantity2.SideB.ordinal()) &&
                        solved.contains(Quantity2.SideC.ordinal()) && solved.contains(Quantity2.Perimeter.ordinal())) {
                    solveFromPerimeter(Quantity2.SideD);
                    return true;
                }
                if (solved.contains(Quantity2.Height.ordinal()) && solved.contains(Quantity2.SegmentY.ordinal()) && segmentY != null &&
                        !MathUtils.isApproxEqual(segmentY.getValue(), 0)) {
                    buildSideLength(Quantity2.SideD, Quantity2.SideD);
                    return true;
                }
                if (solved.contains(Quantity2.Height.ordinal()) && solved.contains(Quantity2.Beta.ordinal())) {
                    buildSideTrig(Quantity2.SideD, Quantity2.Height);
                    return true;
                }
                if (solved.contains(Quantity2.SegmentY.ordinal()) && solved.contains(Quantity2.Beta.ordinal()) && segmentY != null &&
                        !MathUtils.isApproxEqual(segmentY.getValue(), 0)) {
                    buildSideTrig(Quantity2.SideD, Quantity2.SegmentY);
                    return true;
                }
                if (solved.contains(Quantity2.SideA.ordinal()) && solved.contains(Quantity2.Diagonal1.ordinal()) && solved.contains(Quantity2.Beta.ordinal())) {
                    solveUnknown(Quantity2.SideD, Quantity2.Beta);
                    return true;
                }
                if (solved.contains(Quantity2.SideA.ordinal()) && solved.contains(Quantity2.Height.ordinal()) && solved.contains(Quantity2.Diagonal1.ordinal())) {
                    buildDiagonalCase(Quantity2.SideD, Quantity2.Diagonal1);
                    return true;
                }
                if (solved.contains(Quantity2.SideB.ordinal()) && solved.contains(Quantity2.Beta.ordinal()) && solved.contains(Quantity2.Diagonal2.ordinal())) {
                    solveThreeAngles(question, Quantity2.Beta, Quantity2.SideB, Quantity2.Beta, Quantity2.Diagonal2);
                    return true;
                }
                if (kind == TriangleKind.Right && question == getHeightSide() && solved.contains(Quantity2.Perimeter.ordinal()) && solved.contains(Quantity2.Area.ordinal()) && solved.contains(getObliqueSide().ordinal())) {
                    solveRightHeight();
                    return true;
                }
                if (kind == TriangleKind.Isosceles && solved.contains(Quantity2.Perimeter.ordinal()) && solved.contains(Quantity2.Area.ordinal()) && solved.contains(Quantity2.Height.ordinal())) {
                    return false;
                }
                if (solved.contains(Quantity2.SideC.ordinal()) && solved.contains(Quantity2.Perimeter.ordinal()) &&
                        solved.contains(Quantity2.Area.ordinal()) && solved.contains(Quantity2.Height.ordinal())) {
                    solveFromSide(question);
                    return true;
                }
                break;
            case Perimeter:
                // The isosceles rule comes first because it needs only c; the general one also
                // needs d.
                if (kind == TriangleKind.Isosceles && solved.contains(Quantity2.SideA.ordinal()) && solved.contains(Quantity2.SideB.ordinal())
                        && solved.contains(Quantity2.SideC.ordinal())) {
                    solveIsoscelesPerimeterBySides();
                    return true;
                }
                if (solved.contains(Quantity2.SideA.ordinal()) && solved.contains(Quantity2.SideB.ordinal()) &&
                        solved.contains(Quantity2.SideC.ordinal()) && solved.contains(Quantity2.SideD.ordinal())) {
                    solvePerimeterBySides();
                    return true;
                }
                if (kind == TriangleKind.Isosceles && solved.contains(Quantity2.Area.ordinal()) && solved.contains(Quantity2.Height.ordinal())
                        && solved.contains(Quantity2.SideC.ordinal())) {
                    solveIsoscelesPerimeter();
                    return true;
                }
                if (solved.contains(Quantity2.Area.ordinal()) && solved.contains(Quantity2.Height.ordinal()) &&
                        solved.contains(Quantity2.SideC.ordinal()) && solved.contains(Quantity2.SideD.ordinal())) {
                    solvePerimeterQuadrilateral();
                    return true;
                }
                break;
            case Diagonal1:
                if (solved.contains(Quantity2.SideA.ordinal()) && solved.contains(Quantity2.SideD.ordinal()) && solved.contains(Quantity2.Beta.ordinal())) {
                    solveUnknown(question, Quantity2.Beta);
                    return true;
                }
                if (solved.contains(Quantity2.SideA.ordinal()) && solved.contains(Quantity2.SegmentY.ordinal()) && solved.contains(Quantity2.Height.ordinal())) {
                    propagateSolution(question, question, Quantity2.SideA);
                    return true;
                }
                if (solved.contains(Quantity2.SideB.ordinal()) && solved.contains(Quantity2.SegmentX.ordinal()) && solved.contains(Quantity2.Height.ordinal())) {
                    propagateSolution(question, question, Quantity2.SideB);
                    return true;
                }
                if (solved.contains(Quantity2.SideA.ordinal()) && solved.contains(Quantity2.SideD.ordinal()) && solved.contains(Quantity2.Height.ordinal())) {
                    buildDiagonalCase(question, question);
                    return true;
                }
                if (solved.contains(Quantity2.SideB.ordinal()) && solved.contains(Quantity2.SideC.ordinal()) && solved.contains(Quantity2.Alpha.ordinal())) {
                    solveThreeAngles(question, Quantity2.Alpha, Quantity2.SideB, Quantity2.SideC, Quantity2.Alpha);
                    return true;
                }
                break;
            case Diagonal2:
                if (solved.contains(Quantity2.SideA.ordinal()) && solved.contains(Quantity2.SideC.ordinal()) && solved.contains(Quantity2.Alpha.ordinal())) {
                    solveUnknown(question, Quantity2.Alpha);
                    return true;
                }
                if (solved.contains(Quantity2.SideA.ordinal()) && solved.contains(Quantity2.SegmentX.ordinal()) && solved.contains(Quantity2.Height.ordinal())) {
                    propagateSolution(question, question, Quantity2.SideA);
                    return true;
                }
                if (solved.contains(Quantity2.SideB.ordinal()) && solved.contains(Quantity2.SegmentY.ordinal()) && solved.contains(Quantity2.Height.ordinal())) {
                    propagateSolution(question, question, Quantity2.SideB);
                    return true;
                }
                if (solved.contains(Quantity2.SideA.ordinal()) && solved.contains(Quantity2.SideC.ordinal()) && solved.contains(Quantity2.Height.ordinal())) {
                    buildDiagonalCase(question, question);
                    return true;
                }
                if (solved.contains(Quantity2.SideB.ordinal()) && solved.contains(Quantity2.Beta.ordinal()) && solved.contains(Quantity2.SideD.ordinal())) {
                    solveThreeAngles(question, Quantity2.Beta, Quantity2.SideB, Quantity2.Beta, Quantity2.SideD);
                    return true;
                }
                break;
            case Area:
                if (solved.contains(Quantity2.SideA.ordinal()) && solved.contains(Quantity2.SideB.ordinal()) && solved.contains(Quantity2.Height.ordinal())) {
                    solveAreaBySides();
                    return true;
                }
                if (kind == TriangleKind.Isosceles && solved.contains(Quantity2.Perimeter.ordinal()) && solved.contains(Quantity2.Height.ordinal()) && solved.contains(Quantity2.SideC.ordinal())) {
                    solveIsoscelesArea();
                    return true;
                }
                if (solved.contains(Quantity2.Perimeter.ordinal()) && solved.contains(Quantity2.Height.ordinal()) &&
                        solved.contains(Quantity2.SideC.ordinal()) && solved.contains(Quantity2.SideD.ordinal())) {
                    solveAreaQuadrilateral();
                    return true;
                }
                break;
            case Alpha:
                // α from two lengths of its right triangle (c, h, x) by sin, cos or tg, or from
                // three sides through solveAngle or the α triangle view.
                if (solved.contains(Quantity2.SideC.ordinal()) && solved.contains(Quantity2.Height.ordinal())) {
                    applyTrigRule(Quantity2.Alpha, Quantity2.Height, Quantity2.SideC);
                    return true;
                }
                if (solved.contains(Quantity2.SideC.ordinal()) && solved.contains(Quantity2.SegmentX.ordinal())) {
                    applyTrigRule(Quantity2.Alpha, Quantity2.SegmentX, Quantity2.SideC);
                    return true;
                }
                if (solved.contains(Quantity2.Height.ordinal()) && solved.contains(Quantity2.SegmentX.ordinal())) {
                    applyTrigRule(Quantity2.Alpha, Quantity2.Height, Quantity2.SegmentX);
                    return true;
                }
                if (solved.contains(Quantity2.SideA.ordinal()) && solved.contains(Quantity2.SideC.ordinal()) && solved.contains(Quantity2.Diagonal2.ordinal())) {
                    solveAngle(Quantity2.Alpha);
                    return true;
                }
                if (solved.contains(Quantity2.SideB.ordinal()) && solved.contains(Quantity2.SideC.ordinal()) && solved.contains(Quantity2.Diagonal1.ordinal())) {
                    solveThreeAngles(question, Quantity2.Alpha, Quantity2.SideB, Quantity2.SideC, Quantity2.Diagonal1);
                    return true;
                }
                break;
            case Beta:
                if (solved.contains(Quantity2.SideD.ordinal()) && solved.contains(Quantity2.Height.ordinal())) {
                    applyTrigRule(Quantity2.Beta, Quantity2.Height, Quantity2.SideD);
                    return true;
                }
                if (solved.contains(Quantity2.SideD.ordinal()) && solved.contains(Quantity2.SegmentY.ordinal())) {
                    applyTrigRule(Quantity2.Beta, Quantity2.SegmentY, Quantity2.SideD);
                    return true;
                }
                if (solved.contains(Quantity2.Height.ordinal()) && solved.contains(Quantity2.SegmentY.ordinal())) {
                    applyTrigRule(Quantity2.Beta, Quantity2.Height, Quantity2.SegmentY);
                    return true;
                }
                if (solved.contains(Quantity2.SideA.ordinal()) && solved.contains(Quantity2.SideD.ordinal()) && solved.contains(Quantity2.Diagonal1.ordinal())) {
                    solveAngle(Quantity2.Beta);
                    return true;
                }
                if (solved.contains(Quantity2.SideB.ordinal()) && solved.contains(Quantity2.SideD.ordinal()) && solved.contains(Quantity2.Diagonal2.ordinal())) {
                    solveThreeAngles(question, Quantity2.Beta, Quantity2.SideB, Quantity2.SideD, Quantity2.Diagonal2);
                    return true;
                }
                break;
            case Height:
                if (solved.contains(Quantity2.SideA.ordinal()) && solved.contains(Quantity2.SideB.ordinal()) && solved.contains(Quantity2.Area.ordinal())) {
                    // The height rules run from the area first, then the right triangles beside
                    // the legs, then the diagonal triangles, then the perimeter forms.
                    solveHeightFromArea();
                    return true;
                }
                if (solved.contains(Quantity2.SideC.ordinal()) && solved.contains(Quantity2.SegmentX.ordinal()) && segmentX != null &&
                        !MathUtils.isApproxEqual(segmentX.getValue(), 0)) {
                    buildSideLength(Quantity2.Height, Quantity2.SideC);
                    return true;
                }
                if (solved.contains(Quantity2.SideD.ordinal()) && solved.contains(Quantity2.SegmentY.ordinal()) && segmentY != null &&
                        !MathUtils.isApproxEqual(segmentY.getValue(), 0)) {
                    buildSideLength(Quantity2.Height, Quantity2.SideD);
                    return true;
                }
                if (solved.contains(Quantity2.SideC.ordinal()) && solved.contains(Quantity2.Alpha.ordinal())) {
                    buildSideTrig(Quantity2.Height, Quantity2.SideC);
                    return true;
                }
                if (solved.contains(Quantity2.SegmentX.ordinal()) && solved.contains(Quantity2.Alpha.ordinal()) && segmentX != null &&
                        !MathUtils.isApproxEqual(segmentX.getValue(), 0)) {
                    buildSideTrig(Quantity2.Height, Quantity2.SegmentX);
                    return true;
                }
                if (solved.contains(Quantity2.SideD.ordinal()) && solved.contains(Quantity2.Beta.ordinal())) {
                    buildSideTrig(Quantity2.Height, Quantity2.SideD);
                    return true;
                }
                if (solved.contains(Quantity2.SegmentY.ordinal()) && solved.contains(Quantity2.Beta.ordinal()) && segmentY != null &&
                        !MathUtils.isApproxEqual(segmentY.getValue(), 0)) {
                    buildSideTrig(Quantity2.Height, Quantity2.SegmentY);
                    return true;
                }
                if (solved.contains(Quantity2.SideA.ordinal()) && solved.contains(Quantity2.SegmentY.ordinal()) && solved.contains(Quantity2.Diagonal1.ordinal())) {
                    propagateSolution(question, Quantity2.Diagonal1, Quantity2.SideA);
                    return true;
                }
                if (solved.contains(Quantity2.SideB.ordinal()) && solved.contains(Quantity2.SegmentX.ordinal()) && solved.contains(Quantity2.Diagonal1.ordinal())) {
                    propagateSolution(question, Quantity2.Diagonal1, Quantity2.SideB);
                    return true;
                }
                if (solved.contains(Quantity2.SideA.ordinal()) && solved.contains(Quantity2.SegmentX.ordinal()) && solved.contains(Quantity2.Diagonal2.ordinal())) {
                    propagateSolution(question, Quantity2.Diagonal2, Quantity2.SideA);
                    return true;
                }
                if (solved.contains(Quantity2.SideB.ordinal()) && solved.contains(Quantity2.SegmentY.ordinal()) && solved.contains(Quantity2.Diagonal2.ordinal())) {
                    propagateSolution(question, Quantity2.Diagonal2, Quantity2.SideB);
                    return true;
                }
                if (solved.contains(Quantity2.SideA.ordinal()) && solved.contains(Quantity2.SideC.ordinal()) && solved.contains(Quantity2.Diagonal2.ordinal())) {
                    buildDiagonalCase(question, Quantity2.Diagonal2);
                    return true;
                }
                if (solved.contains(Quantity2.SideA.ordinal()) && solved.contains(Quantity2.SideD.ordinal()) && solved.contains(Quantity2.Diagonal1.ordinal())) {
                    buildDiagonalCase(question, Quantity2.Diagonal1);
                    return true;
                }
                if (kind == TriangleKind.Isosceles && solved.contains(Quantity2.Perimeter.ordinal()) && solved.contains(Quantity2.Area.ordinal()) && solved.contains(Quantity2.SideC.ordinal())) {
                    solveIsoscelesHeight();
                    return true;
                }
                if (solved.contains(Quantity2.Perimeter.ordinal()) && solved.contains(Quantity2.Area.ordinal()) &&
                        solved.contains(Quantity2.SideC.ordinal()) && solved.contains(Quantity2.SideD.ordinal())) {
                    solveHeightQuadrilateral();
                    return true;
                }
                break;
            case SegmentX:
                if (kind == TriangleKind.Isosceles && solved.contains(Quantity2.SideA.ordinal()) && solved.contains(Quantity2.SideB.ordinal())) {
                    solveIsosceles(Quantity2.SegmentX);
                    return true;
                }
                if (kind == TriangleKind.Right && solved.contains(Quantity2.SideA.ordinal()) && solved.contains(Quantity2.SideB.ordinal())) {
                    // For the right kind with A and B known, SegmentX is derivable only when
                    // getAngle() is Beta. Otherwise false is returned without trying any
                    // later SegmentX rule.
                    if (getAngle() == Quantity2.Beta) {
                        solveRightSide(Quantity2.SegmentX);
                        return true;
                    }
                    return false;
                }
                if (solved.contains(Quantity2.SideA.ordinal()) && solved.contains(Quantity2.SideB.ordinal()) && solved.contains(Quantity2.SegmentY.ordinal())) {
                    solveUnknownFromSide(Quantity2.SegmentX);
                    return true;
                }
                if (solved.contains(Quantity2.SideC.ordinal()) && solved.contains(Quantity2.Height.ordinal())) {
                    buildSideLength(Quantity2.SegmentX, Quantity2.SideC);
                    return true;
                }
                if (solved.contains(Quantity2.SideC.ordinal()) && solved.contains(Quantity2.Alpha.ordinal())) {
                    buildSideTrig(Quantity2.SegmentX, Quantity2.SideC);
                    return true;
                }
                if (solved.contains(Quantity2.Height.ordinal()) && solved.contains(Quantity2.Alpha.ordinal())) {
                    buildSideTrig(Quantity2.SegmentX, Quantity2.Height);
                    return true;
                }
                if (solved.contains(Quantity2.SideA.ordinal()) && solved.contains(Quantity2.SideB.ordinal()) &&
                        solved.contains(Quantity2.SideC.ordinal()) && solved.contains(Quantity2.SideD.ordinal())) {
                    solveSegmentXFromSides();
                    return true;
                }
                if (solved.contains(Quantity2.SideA.ordinal()) && solved.contains(Quantity2.SideB.ordinal()) &&
                        solved.contains(Quantity2.Alpha.ordinal()) && solved.contains(Quantity2.Beta.ordinal())) {
                    solveFromAlphaBeta();
                    return true;
                }
                if (kind == TriangleKind.Isosceles && solved.contains(Quantity2.SideA.ordinal()) && solved.contains(Quantity2.SideC.ordinal()) && solved.contains(Quantity2.Diagonal1.ordinal())) {
                    solveIsoscelesFromSide(Quantity2.SideA);
                    return true;
                }
                if (kind == TriangleKind.Isosceles && solved.contains(Quantity2.SideB.ordinal()) && solved.contains(Quantity2.SideC.ordinal()) && solved.contains(Quantity2.Diagonal1.ordinal())) {
                    solveIsoscelesFromSide(Quantity2.SideB);
                    return true;
                }
                break;
            case SegmentY:
                // Isosceles with both bases known: y is not derived here but copied from x by
                // deriveMissingSides; false also skips the later rules for y.
                if (kind == TriangleKind.Isosceles && solved.contains(Quantity2.SideA.ordinal()) && solved.contains(Quantity2.SideB.ordinal())) {
                    return false;
                }
                if (kind == TriangleKind.Right && solved.contains(Quantity2.SideA.ordinal()) && solved.contains(Quantity2.SideB.ordinal())) {
                    // This mirrors the SegmentX case: SegmentY comes from A and B only when
                    // getAngle() is Alpha, and any other value ends the search here.
                    if (getAngle() == Quantity2.Alpha) {
                        solveRightSide(Quantity2.SegmentY);
                        return true;
                    }
                    return false;
                }
                if (solved.contains(Quantity2.SideA.ordinal()) && solved.contains(Quantity2.SideB.ordinal()) && solved.contains(Quantity2.SegmentX.ordinal())) {
                    solveUnknownFromSide(Quantity2.SegmentY);
                    return true;
                }
                if (solved.contains(Quantity2.SideD.ordinal()) && solved.contains(Quantity2.Height.ordinal())) {
                    buildSideLength(Quantity2.SegmentY, Quantity2.SideD);
                    return true;
                }
                if (solved.contains(Quantity2.SideD.ordinal()) && solved.contains(Quantity2.Beta.ordinal())) {
                    buildSideTrig(Quantity2.SegmentY, Quantity2.SideD);
                    return true;
                }
                if (solved.contains(Quantity2.Height.ordinal()) && solved.contains(Quantity2.Beta.ordinal())) {
                    buildSideTrig(Quantity2.SegmentY, Quantity2.Height);
                    return true;
                }
                break;
        }
        // No rule matched, or the quantity has no rule in this switch.
        return false;
    }


	/**
	 * Rozpoznaje figurę i uzupełnia elementy wynikające z jej rodzaju.
	 *
	 * @param b     czy figura jest już rozpoznana
	 * @param known indeksy znanych elementów
	 * @return prawda, gdy figura jest rozpoznana
	 */
	private boolean resolveElements(boolean b, ArrayList<Integer> known)
	{
		// Classification is tried until it succeeds once; after that b stays true and only the
		// implied copies run.
		if (!b)
			b = classifyTrapezoid();
		if (b)
			deriveMissingSides(known);
		return b;
	}

	/**
	 * Uzupełnia elementy wynikające z rodzaju trapezu.
	 * <p>
	 * Dla trapezu prostokątnego: wysokość równa bokowi C lub D (i odwrotnie),
	 * odcinek X lub Y równy zero oraz kąt 90°. Dla trapezu równoramiennego:
	 * przenosi znane wartości między przekątnymi, bokami C i D, kątami Alfa i Beta
	 * oraz odcinkami X i Y.
	 *
	 * @param known aktualne indeksy znanych elementów; zostaną uzupełnione nowymi
	 */
	private void deriveMissingSides(ArrayList<Integer> known)
	{
		// A right model at α treats c and the height as one length, copying whichever is known to
		// the other, then adds x = 0 and α = 90° when absent. A β model does the same with d, y
		// and β.
		if (kind == TriangleKind.Right && figure instanceof TrapezoidFormulas) {
			var rt = (TrapezoidFormulas) figure;
			if (rt.getType() == Quantity2.Alpha) {
				if (known.contains(Quantity2.SideC.ordinal()) && !known.contains(Quantity2.Height.ordinal())) {
					var ordinal = Quantity2.Height.ordinal();
					// setCellValue is used, so no change event fires; the cell joins known, is
					// marked pending, and gets two steps: the equality with the source cell and
					// the resulting value.
					setCellValue(ordinal, getCellValue(Quantity2.SideC.ordinal()));
					known.add(ordinal);
					markKnown(ordinal);
					beginSteps(ordinal);
					getSteps(ordinal).addNormalized(new Item(figure.formatEquals(ordinal, Quantity2.SideC.ordinal()), 0, 1));
					getSteps(ordinal).addNormalized(new Item(figure.formatStep(ordinal, getCellValue(ordinal)), 0, 1));
					endSteps(ordinal);
				} else if (known.contains(Quantity2.Height.ordinal()) && !known.contains(Quantity2.SideC.ordinal())) {
					var ordinal = Quantity2.SideC.ordinal();
					setCellValue(ordinal, getCellValue(Quantity2.Height.ordinal()));
					known.add(ordinal);
					markKnown(ordinal);
					beginSteps(ordinal);
					getSteps(ordinal).addNormalized(new Item(figure.formatEquals(ordinal, Quantity2.Height.ordinal()), 0, 1));
					getSteps(ordinal).addNormalized(new Item(figure.formatStep(ordinal, getCellValue(ordinal)), 0, 1));
					endSteps(ordinal);
				}
				if (!known.contains(Quantity2.SegmentX.ordinal())) {
					// x is set to the literal 0 rather than copied, so it gets only the value
					// step.
					segmentX = new RationalExpr(0L);
					known.add(Quantity2.SegmentX.ordinal());
					markKnown(Quantity2.SegmentX.ordinal());
					var ordinal = Quantity2.SegmentX.ordinal();
					beginSteps(ordinal);
					getSteps(ordinal).addNormalized(new Item(figure.formatStep(ordinal, getCellValue(ordinal)), 0, 1));
					endSteps(ordinal);
				}
				if (!known.contains(Quantity2.Alpha.ordinal())) {
					alpha = new RationalExpr(90L);
					known.add(Quantity2.Alpha.ordinal());
					markKnown(Quantity2.Alpha.ordinal());
					var ordinal = Quantity2.Alpha.ordinal();
					beginSteps(ordinal);
					getSteps(ordinal).addNormalized(new Item(figure.formatStep(ordinal, getCellValue(ordinal)), 0, 1));
					endSteps(ordinal);
				}
			} else if (rt.getType() == Quantity2.Beta) {
				if (known.contains(Quantity2.SideD.ordinal()) && !known.contains(Quantity2.Height.ordinal())) {
					var ordinal = Quantity2.Height.ordinal();
					setCellValue(ordinal, getCellValue(Quantity2.SideD.ordinal()));
					known.add(ordinal);
					markKnown(ordinal);
					beginSteps(ordinal);
					getSteps(ordinal).addNormalized(new Item(figure.formatEquals(ordinal, Quantity2.SideD.ordinal()), 0, 1));
					getSteps(ordinal).addNormalized(new Item(figure.formatStep(ordinal, getCellValue(ordinal)), 0, 1));
					endSteps(ordinal);
				} else if (known.contains(Quantity2.Height.ordinal()) && !known.contains(Quantity2.SideD.ordinal())) {
					var ordinal = Quantity2.SideD.ordinal();
					setCellValue(ordinal, getCellValue(Quantity2.Height.ordinal()));
					known.add(ordinal);
					markKnown(ordinal);
					beginSteps(ordinal);
					getSteps(ordinal).addNormalized(new Item(figure.formatEquals(ordinal, Quantity2.Height.ordinal()), 0, 1));
					getSteps(ordinal).addNormalized(new Item(figure.formatStep(ordinal, getCellValue(ordinal)), 0, 1));
					endSteps(ordinal);
				}
				if (!known.contains(Quantity2.SegmentY.ordinal())) {
					segmentY = new RationalExpr(0L);
					known.add(Quantity2.SegmentY.ordinal());
					markKnown(Quantity2.SegmentY.ordinal());
					var ordinal = Quantity2.SegmentY.ordinal();
					beginSteps(ordinal);
					getSteps(ordinal).addNormalized(new Item(figure.formatStep(ordinal, getCellValue(ordinal)), 0, 1));
					endSteps(ordinal);
				}
				if (!known.contains(Quantity2.Beta.ordinal())) {
					beta = new RationalExpr(90L);
					known.add(Quantity2.Beta.ordinal());
					markKnown(Quantity2.Beta.ordinal());
					var ordinal = Quantity2.Beta.ordinal();
					beginSteps(ordinal);
					getSteps(ordinal).addNormalized(new Item(figure.formatStep(ordinal, getCellValue(ordinal)), 0, 1));
					endSteps(ordinal);
				}
			}
		} else if (kind == TriangleKind.Isosceles && figure instanceof TrapezoidFormulas2) {
			// Isosceles: each symmetric pair (diagonals, legs, base angles, segments) is filled
			// from whichever half is known; when both or neither are known nothing happens.
			if (known.contains(Quantity2.Diagonal1.ordinal()) && !known.contains(Quantity2.Diagonal2.ordinal())) {
				var ordinal = Quantity2.Diagonal2.ordinal();
				setCellValue(Quantity2.Diagonal2.ordinal(), getCellValue(Quantity2.Diagonal1.ordinal()));
				known.add(Quantity2.Diagonal2.ordinal());
				markKnown(Quantity2.Diagonal2.ordinal());
				beginSteps(ordinal);
				getSteps(ordinal).addNormalized(new Item(figure.formatEquals(ordinal, Quantity2.Diagonal1.ordinal()), 0, 1));
				getSteps(ordinal).addNormalized(new Item(figure.formatStep(ordinal, getCellValue(ordinal)), 0, 1));
				endSteps(ordinal);
			} else if (known.contains(Quantity2.Diagonal2.ordinal()) && !known.contains(Quantity2.Diagonal1.ordinal())) {
				var ordinal = Quantity2.Diagonal1.ordinal();
				setCellValue(Quantity2.Diagonal1.ordinal(), getCellValue(Quantity2.Diagonal2.ordinal()));
				known.add(Quantity2.Diagonal1.ordinal());
				markKnown(Quantity2.Diagonal1.ordinal());
				beginSteps(ordinal);
				getSteps(ordinal).addNormalized(new Item(figure.formatEquals(ordinal, Quantity2.Diagonal2.ordinal()), 0, 1));
				getSteps(ordinal).addNormalized(new Item(figure.formatStep(ordinal, getCellValue(ordinal)), 0, 1));
				endSteps(ordinal);
			}

			if (known.contains(Quantity2.SideC.ordinal()) && !known.contains(Quantity2.SideD.ordinal())) {
				var ordinal = Quantity2.SideD.ordinal();
				setCellValue(Quantity2.SideD.ordinal(), getCellValue(Quantity2.SideC.ordinal()));
				known.add(Quantity2.SideD.ordinal());
				markKnown(Quantity2.SideD.ordinal());
				beginSteps(ordinal);
				getSteps(ordinal).addNormalized(new Item(figure.formatEquals(ordinal, Quantity2.SideC.ordinal()), 0, 1));
				getSteps(ordinal).addNormalized(new Item(figure.formatStep(ordinal, getCellValue(ordinal)), 0, 1));
				endSteps(ordinal);
			} else if (known.contains(Quantity2.SideD.ordinal()) && !known.contains(Quantity2.SideC.ordinal())) {
				var ordinal = Quantity2.SideC.ordinal();
				setCellValue(Quantity2.SideC.ordinal(), getCellValue(Quantity2.SideD.ordinal()));
				known.add(Quantity2.SideC.ordinal());
				markKnown(Quantity2.SideC.ordinal());
				beginSteps(ordinal);
				getSteps(ordinal).addNormalized(new Item(figure.formatEquals(ordinal, Quantity2.SideD.ordinal()), 0, 1));
				getSteps(ordinal).addNormalized(new Item(figure.formatStep(ordinal, getCellValue(ordinal)), 0, 1));
				endSteps(ordinal);
			}
			if (known.contains(Quantity2.Alpha.ordinal()) && !known.contains(Quantity2.Beta.ordinal())) {
				var ordinal = Quantity2.Beta.ordinal();
				setCellValue(Quantity2.Beta.ordinal(), getCellValue(Quantity2.Alpha.ordinal()));
				known.add(Quantity2.Beta.ordinal());
				markKnown(Quantity2.Beta.ordinal());
				beginSteps(ordinal);
				getSteps(ordinal).addNormalized(new Item(figure.formatEquals(ordinal, Quantity2.Alpha.ordinal()), 0, 1));
				getSteps(ordinal).addNormalized(new Item(figure.formatStep(ordinal, getCellValue(ordinal)), 0, 1));
				endSteps(ordinal);
			} else if (known.contains(Quantity2.Beta.ordinal()) && !known.contains(Quantity2.Alpha.ordinal())) {
				var ordinal = Quantity2.Alpha.ordinal();
				setCellValue(Quantity2.Alpha.ordinal(), getCellValue(Quantity2.Beta.ordinal()));
				known.add(Quantity2.Alpha.ordinal());
				markKnown(Quantity2.Alpha.ordinal());
				beginSteps(ordinal);
				getSteps(ordinal).addNormalized(new Item(figure.formatEquals(ordinal, Quantity2.Beta.ordinal()), 0, 1));
				getSteps(ordinal).addNormalized(new Item(figure.formatStep(ordinal, getCellValue(ordinal)), 0, 1));
				endSteps(ordinal);
			}

			if (known.contains(Quantity2.SegmentX.ordinal()) && !known.contains(Quantity2.SegmentY.ordinal())) {
				var ordinal = Quantity2.SegmentY.ordinal();
				setCellValue(Quantity2.SegmentY.ordinal(), getCellValue(Quantity2.SegmentX.ordinal()));
				known.add(Quantity2.SegmentY.ordinal());
				markKnown(Quantity2.SegmentY.ordinal());
				beginSteps(ordinal);
				getSteps(ordinal).addNormalized(new Item(figure.formatEquals(ordinal, Quantity2.SegmentX.ordinal()), 0, 1));
				getSteps(ordinal).addNormalized(new Item(figure.formatStep(ordinal, getCellValue(ordinal)), 0, 1));
				endSteps(ordinal);
			} else if (known.contains(Quantity2.SegmentY.ordinal()) && !known.contains(Quantity2.SegmentX.ordinal())) {
				var ordinal = Quantity2.SegmentX.ordinal();
				setCellValue(Quantity2.SegmentX.ordinal(), getCellValue(Quantity2.SegmentY.ordinal()));
				known.add(Quantity2.SegmentX.ordinal());
				markKnown(Quantity2.SegmentX.ordinal());
				beginSteps(ordinal);
				getSteps(ordinal).addNormalized(new Item(figure.formatEquals(ordinal, Quantity2.SegmentY.ordinal()), 0, 1));
				getSteps(ordinal).addNormalized(new Item(figure.formatStep(ordinal, getCellValue(ordinal)), 0, 1));
				endSteps(ordinal);
			}
		}
	}

	/**
	 * The equation of createConstraint as a check: an error when it has no positive real root.
	 */
	private Report checkConstraint(int index, Expression a, Expression b, Expression c)
	{
		QuadraticSolver solver = createConstraint(index, a, b, c);
		Report report = new Report(index, cells.getHints(index));
		// A root counts when it exists and is positive; a negative discriminant fails at once.
		// Example: P 16, area 12 and leg 5 give roots 8 and 3, so no error.
		boolean positiveRoot = !solver.isDiscriminantNegative()
				&& ((solver.getRoot1() != null && solver.getRoot1().getValue() > 0)
				|| (solver.getRoot2() != null && solver.getRoot2().getValue() > 0));
		if (!positiveRoot)
			report.addMessage(new TypedText(TypedText.Status.Error, Translator.translate("Niepoprawna wartość")));
		return report;
	}

	/**
	 * Tworzy równanie kwadratowe w postaci standardowej.
	 * <p>
	 * Współczynnik przy najwyższej potędze wynosi 1, drugi to <code>c - a</code>,
	 * trzeci powstaje z <code>b</code> i liczby 2.
	 *
	 * @param index indeks elementu, którego symbol staje się niewiadomą
	 * @param a     wyrażenie odejmowane w drugim współczynniku
	 * @param b     wyrażenie użyte w trzecim współczynniku
	 * @param c     wyrażenie, od którego odejmowane jest <code>a</code>
	 * @return uzupełniony solver kwadratowy
	 */
	private QuadraticSolver createConstraint(int index, Expression a, Expression b, Expression c)
	{
		var solver = new QuadraticSolver(QuadraticSolver.FormType.Standard);
		// The unknown takes the step text of the cell as its symbol.
		solver.applyCell(cells.getStep(index));
		solver.setCoefficientA(new RationalExpr(1L));
		// With P, area and the leg s this is h² + (s − P)·h + 2·area = 0, from P = 2·area/h + h +
		// s multiplied by h. Example: P 16, area 12 and s 5 give h² − 11h + 24.
		solver.setCoefficientB(Expression2.add(c, Expression2.negate(a)));
		solver.setCoefficientC(Expression2.multiply(b, new RationalExpr(2L)));
		return solver;
	}

	/**
	 * Wyznacza kąt z funkcji trygonometrycznej dwóch znanych odcinków.
	 * <p>
	 * Wysokość z bokiem C lub D daje sinus, odcinek X lub Y z bokiem C lub D daje
	 * cosinus, wysokość z odcinkiem X lub Y daje tangens. Kąt liczony jest funkcją
	 * odwrotną z ilorazu odcinków i staje się nową wartością komórki.
	 *
	 * @param target szukany kąt
	 * @param numeratorPart   pierwszy znany odcinek (licznik)
	 * @param denominatorPart drugi znany odcinek (mianownik)
	 */
	public void applyTrigRule(Quantity2 target, Quantity2 numeratorPart, Quantity2 denominatorPart)
	{
		Expression numeratorValue;
		Expression denominatorValue;
		String functionName;
		TrigFunction.Kind trigFn = null;
		// Only these pairs are accepted. Sin takes height over side C or D. Cos takes segment X
		// over side C, or segment Y over side D. Tg takes height over segment X or Y. Any other
		// pair, including segment X over side D, leaves numeratorValue and denominatorValue null.
		if ((denominatorPart == Quantity2.SideC && numeratorPart == Quantity2.Height) || (denominatorPart == Quantity2.SideD && numeratorPart == Quantity2.Height)) {
			trigFn = TrigFunction.Sin;
			numeratorValue = height;
			denominatorValue = denominatorPart == Quantity2.SideC ? sideC : sideD;
			functionName = "sin";
		} else if ((denominatorPart == Quantity2.SideC && numeratorPart == Quantity2.SegmentX) || (denominatorPart == Quantity2.SideD && numeratorPart == Quantity2.SegmentY)) {
			trigFn = TrigFunction.Cos;
			numeratorValue = numeratorPart == Quantity2.SegmentX ? segmentX : segmentY;
			denominatorValue = denominatorPart == Quantity2.SideC ? sideC : sideD;
			functionName = "cos";
		} else if ((denominatorPart == Quantity2.SegmentX && numeratorPart == Quantity2.Height) || (denominatorPart == Quantity2.SegmentY && numeratorPart == Quantity2.Height)) {
			trigFn = TrigFunction.Tg;
			numeratorValue = height;
			denominatorValue = denominatorPart == Quantity2.SegmentX ? segmentX : segmentY;
			// Only the tangent name goes through the translator; sin and cos are literal.
			functionName = Translator.translate("tg");
		} else {
			numeratorValue = null;
			denominatorValue = null;
			functionName = null;
		}
		if (numeratorValue == null || denominatorValue == null)
			return;

		int ordinal = target.ordinal();
		beginSteps(ordinal);
		var formula = buildFormula(target);
		var definitionSteps = getSteps(ordinal);
		FormattedRow definition = formula.trigRatioDefault(mapSideIndex(target, target), trigFn);
		applyLabels(definition, formula.getSteps());
		definitionSteps.addNormalized(new Item(definition));
		addInputs(ordinal, new int[]{numeratorPart.ordinal(), denominatorPart.ordinal()});
		var substitutionSteps = getSteps(ordinal);
		substitutionSteps.addNormalized(new Item(formula.trigRatio(mapSideIndex(target, target), trigFn, numeratorValue, denominatorValue)));
		var numerator = numeratorValue.clone();
		// The ratio is numerator over denominator. For example, height 3 and side C 6
		// simplify to 1/2 before the inverse function is applied.
		var ratio = new Expression2(numerator, Expression2.Operator.Division);
		ratio.setRight(denominatorValue.clone());
		ratio.simplify();
		var ratioSteps = getSteps(ordinal);
		String[] ratioLines = formula.formatStepLabel(mapSideIndex(target, target), ratio, functionName);
		ratioSteps.addNormalized(new Item(ratioLines));
		// The angle comes from the inverse function of the ratio's number, so it is stored as a
		// decimal marked approximate, not an exact expression.
		Expression angle = RationalExpr.fromDouble(MathUtils.inverseTrig(trigFn, ratio.getValue()));
		angle.setApproximate(true);
		var resultSteps = getSteps(ordinal);
		String[] resultLines = figure.formatStep(ordinal, angle);
		resultSteps.addNormalized(new Item(resultLines));
		setCellValue(ordinal, angle);
		endSteps(ordinal);
	}

	/**
	 * Wyznacza kąt Alfa lub Beta z trzech boków trójkąta z przekątną.
	 * <p>
	 * Alfa: bok A, bok C i przekątna 2; Beta: bok A, bok D i przekątna 1.
	 * Gdy solver trójkąta potrzebował więcej niż jednego kroku, dołącza jego kroki.
	 *
	 * @param target szukany kąt
	 */
	public void solveAngle(Quantity2 target)
	{
		int ordinal = target.ordinal();
		if (target == Quantity2.Alpha && sideA != null && sideC != null && diagonal2 != null) {
			updateDiagonalTriangle2();
			var label = toLabelFour(target);
			alphaSolver.setTarget(label);
			// Auto-solve is off for the first two sides and on for the third, so the view updates
			// once all three are set; the angle is then read back.
			alphaSolver.setAutoSolve(false);
			alphaSolver.setValue(toLabelFour(Quantity2.SideC).ordinal(), sideC);
			alphaSolver.setValue(toLabelFour(Quantity2.SideA).ordinal(), sideA);
			alphaSolver.setAutoSolve(true);
			alphaSolver.setValue(toLabelFour(Quantity2.Diagonal2).ordinal(), diagonal2);
			// If the view could not find the angle, nothing is recorded.
			if (alphaSolver.getValue(label.ordinal()) == null)
				return;
			beginSteps(ordinal);
			getSteps(ordinal).addNormalized(alphaSolver.getStep(label.ordinal(), 0));
			if (alphaSolver.getStepGroup(label.ordinal()).size() > 1) {
				addInputs(ordinal, new int[]{Quantity2.SideA.ordinal(), Quantity2.SideC.ordinal(), Quantity2.Diagonal2.ordinal()});
				appendSteps(ordinal, alphaSolver.getStepGroup(label.ordinal()), 0);
			}
			setCellValue(ordinal, alphaSolver.getValue(label.ordinal()));
			endSteps(ordinal);
		} else if (target == Quantity2.Beta && sideA != null && sideD != null && diagonal1 != null) {
			updateDiagonalTriangle1();
			var label = toLabelTwo(target);
			betaSolver.setTarget(label);
			betaSolver.setAutoSolve(false);
			betaSolver.setValue(toLabelTwo(Quantity2.SideD).ordinal(), sideD);
			betaSolver.setValue(toLabelTwo(Quantity2.SideA).ordinal(), sideA);
			betaSolver.setAutoSolve(true);
			betaSolver.setValue(toLabelTwo(Quantity2.Diagonal1).ordinal(), diagonal1);
			if (betaSolver.getValue(label.ordinal()) == null)
				return;
			beginSteps(ordinal);
			getSteps(ordinal).addNormalized(betaSolver.getStep(label.ordinal(), 0));
			if (betaSolver.getStepGroup(label.ordinal()).size() > 1) {
				addInputs(ordinal, new int[]{Quantity2.SideA.ordinal(), Quantity2.SideD.ordinal(), Quantity2.Diagonal1.ordinal()});
				appendSteps(ordinal, betaSolver.getStepGroup(label.ordinal()), 0);
			}
			setCellValue(ordinal, betaSolver.getValue(label.ordinal()));
			endSteps(ordinal);
		}
	}

	/**
	 * Wyznacza kąt z trzech innych znanych kątów w trójkącie dla Alfa lub Beta.
	 * <p>
	 * Kąty Alfa i Beta trapezu zamieniane są na <code>180 - kąt</code> przed
	 * podaniem do solvera trójkąta; tak samo przeliczany jest wynik, gdy szukany
	 * jest kąt odpowiadający Alfa lub Beta.
	 *
	 * @param target     szukany kąt
	 * @param solverType <code>Quantity2.Alpha</code> / <code>Beta</code> — który trójkąt rozwiązać
	 * @param first      pierwszy znany kąt
	 * @param second     drugi znany kąt
	 * @param third      trzeci znany kąt
	 */
	public void solveThreeAngles(Quantity2 target, Quantity2 solverType, Quantity2 first, Quantity2 second, Quantity2 third)
	{
		int ordinal = target.ordinal();

		Expression firstValue;
		Expression secondValue;

		firstValue = getCellValue(first.ordinal());
		// A trapezoid angle enters the view as 180 − angle, matching the angle label
		// updateAlphaTriangle and updateBetaTriangle build. Example: α 70° becomes 110°.
		if (first == Quantity2.Alpha || first == Quantity2.Beta) {
			firstValue = Expression2.add(new RationalExpr(180L), Expression2.negate(firstValue));
			firstValue.setApproximate(true);
		}
		secondValue = getCellValue(second.ordinal());
		if (second == Quantity2.Alpha || second == Quantity2.Beta) {
			secondValue = Expression2.add(new RationalExpr(180L), Expression2.negate(secondValue));
			secondValue.setApproximate(true);
		}
		var thirdValue = getCellValue(third.ordinal());
		if (third == Quantity2.Alpha || third == Quantity2.Beta) {
			thirdValue = Expression2.add(new RationalExpr(180L), Expression2.negate(thirdValue));
			thirdValue.setApproximate(true);
		}

		if (solverType == Quantity2.Alpha) {
			if (firstValue == null || secondValue == null || thirdValue == null)
				return;
			updateAlphaTriangle();
			var label = toLabelOne(target);
			alphaTriangle.setTarget(label);
			alphaTriangle.setAutoSolve(false);
			alphaTriangle.setValue(toLabelOne(first).ordinal(), firstValue);
			alphaTriangle.setValue(toLabelOne(second).ordinal(), secondValue);
			alphaTriangle.setAutoSolve(true);
			alphaTriangle.setValue(toLabelOne(third).ordinal(), thirdValue);
			if (alphaTriangle.getValue(label.ordinal()) == null)
				return;
			beginSteps(ordinal);
			getSteps(ordinal).addNormalized(alphaTriangle.getStep(label.ordinal(), 0));
			if (alphaTriangle.getStepGroup(label.ordinal()).size() > 1) {
				addInputs(ordinal, new int[]{first.ordinal(), second.ordinal(), third.ordinal()});
				appendSteps(ordinal, alphaTriangle.getStepGroup(label.ordinal()), 0);
			}
			var result = alphaTriangle.getValue(label.ordinal());
			// The view's angle for α is that supplement, so it is converted back: 110° gives 70°.
			if (target == Quantity2.Alpha) {
				result = Expression2.add(new RationalExpr(180L), Expression2.negate(result));
				result.setApproximate(true);
			}
			setCellValue(ordinal, result);
			// A final line shows the value stored in the cell, after any conversion.
			getSteps(ordinal).addNormalized(new Item(figure.formatStep(ordinal, result)));
			endSteps(ordinal);
		} else if (solverType == Quantity2.Beta) {
			if (firstValue == null || secondValue == null || thirdValue == null)
				return;
			updateBetaTriangle();
			var label = toLabelThree(target);
			betaTriangle.setTarget(label);
			betaTriangle.setAutoSolve(false);
			betaTriangle.setValue(toLabelThree(first).ordinal(), firstValue);
			betaTriangle.setValue(toLabelThree(second).ordinal(), secondValue);
			betaTriangle.setAutoSolve(true);
			betaTriangle.setValue(toLabelThree(third).ordinal(), thirdValue);
			if (betaTriangle.getValue(label.ordinal()) == null)
				return;
			beginSteps(ordinal);
			getSteps(ordinal).addNormalized(betaTriangle.getStep(label.ordinal(), 0));
			if (betaTriangle.getStepGroup(label.ordinal()).size() > 1) {
				addInputs(ordinal, new int[]{first.ordinal(), second.ordinal(), third.ordinal()});
				appendSteps(ordinal, betaTriangle.getStepGroup(label.ordinal()), 0);
			}
			var result = betaTriangle.getValue(label.ordinal());
			if (target == Quantity2.Beta) {
				// This is the same conversion back for Beta.
				result = Expression2.add(new RationalExpr(180L), Expression2.negate(result));
				result.setApproximate(true);
			}
			setCellValue(ordinal, result);
			getSteps(ordinal).addNormalized(new Item(figure.formatStep(ordinal, result)));
			endSteps(ordinal);
		}
	}

	/**
	 * Wyznacza bok lub przekątną z dwóch pozostałych elementów trójkąta i kąta Alfa lub Beta.
	 * <p>
	 * Alfa: trójkąt z bokiem A, bokiem C i przekątną 2; Beta: trójkąt z bokiem A,
	 * bokiem D i przekątną 1.
	 *
	 * @param target szukany element
	 * @param s      <code>Alpha</code> / <code>Beta</code> — który trójkąt rozwiązać
	 */
	public void solveUnknown(Quantity2 target, Quantity2 s)
	{
		int ordinal = target.ordinal();
		if (s == Quantity2.Alpha) {
			Expression firstValue;
			Expression secondValue;
			Quantity2 first = null;
			Quantity2 second;
			// For α the triangle is a, c and diagonal 2 with α at key Beta; the two known elements
			// other than the target are set first and α last.
			if (target == Quantity2.Diagonal2) {
				firstValue = sideA;
				first = Quantity2.SideA;
				second = Quantity2.SideC;
				secondValue = sideC;
			} else if (target == Quantity2.SideA) {
				first = Quantity2.Diagonal2;
				second = Quantity2.SideC;
				firstValue = diagonal2;
				secondValue = sideC;
			} else if (target == Quantity2.SideC) {
				first = Quantity2.SideA;
				second = Quantity2.Diagonal2;
				firstValue = sideA;
				secondValue = diagonal2;
			} else
				return;

			if (firstValue == null || secondValue == null || alpha == null)
				return;

			var firstLabel = toLabelFour(first);
			var secondLabel = toLabelFour(second);
			var label = toLabelFour(target);
			updateDiagonalTriangle2();
			alphaSolver.setTarget(label);
			alphaSolver.setAutoSolve(false);
			alphaSolver.setValue(firstLabel.ordinal(), firstValue);
			alphaSolver.setValue(secondLabel.ordinal(), secondValue);
			alphaSolver.setAutoSolve(true);
			alphaSolver.setValue(toLabelFour(Quantity2.Alpha).ordinal(), alpha);
			if (alphaSolver.getValue(label.ordinal()) == null)
				return;
			beginSteps(ordinal);
			getSteps(ordinal).addNormalized(alphaSolver.getStep(label.ordinal(), 0));
			if (alphaSolver.getStepGroup(label.ordinal()).size() > 1) {
				addInputs(ordinal, new int[]{first.ordinal(), second.ordinal(), Quantity2.Alpha.ordinal()});
				appendSteps(ordinal, alphaSolver.getStepGroup(label.ordinal()), 0);
			}
			setCellValue(ordinal, alphaSolver.getValue(label.ordinal()));
			endSteps(ordinal);
		} else if (s == Quantity2.Beta) {
			Expression firstValue;
			Expression secondValue;
			Quantity2 first = null;
			Quantity2 second;
			// For β the triangle is a, d and diagonal 1 with β at key Beta, filled in the same
			// order.
			if (target == Quantity2.Diagonal1) {
				first = Quantity2.SideA;
				second = Quantity2.SideD;
				firstValue = sideA;
				secondValue = sideD;
			} else if (target == Quantity2.SideA) {
				first = Quantity2.Diagonal1;
				second = Quantity2.SideD;
				firstValue = diagonal1;
				secondValue = sideD;
			} else if (target == Quantity2.SideD) {
				first = Quantity2.SideA;
				second = Quantity2.Diagonal1;
				firstValue = sideA;
				secondValue = diagonal1;
			} else
				return;

			if (firstValue == null || secondValue == null || beta == null)
				return;

			var firstLabel = toLabelTwo(first);
			var secondLabel = toLabelTwo(second);
			var label = toLabelTwo(target);
			updateDiagonalTriangle1();
			betaSolver.setTarget(label);
			betaSolver.setAutoSolve(false);
			betaSolver.setValue(firstLabel.ordinal(), firstValue);
			betaSolver.setValue(secondLabel.ordinal(), secondValue);
			betaSolver.setAutoSolve(true);
			betaSolver.setValue(toLabelTwo(Quantity2.Beta).ordinal(), beta);
			if (betaSolver.getValue(label.ordinal()) == null)
				return;
			beginSteps(ordinal);
			getSteps(ordinal).addNormalized(betaSolver.getStep(label.ordinal(), 0));
			if (betaSolver.getStepGroup(label.ordinal()).size() > 1) {
				addInputs(ordinal, new int[]{first.ordinal(), second.ordinal(), Quantity2.Beta.ordinal()});
				appendSteps(ordinal, betaSolver.getStepGroup(label.ordinal()), 0);
			}
			setCellValue(ordinal, betaSolver.getValue(label.ordinal()));
			endSteps(ordinal);
		}
	}

	/**
	 * Rodzaj trapezu.
	 */
}
