package app.triangle;

import app.core.expr.Expression;
import app.core.expr.Expression2;
import app.core.expr.Item;
import app.core.expr.RationalExpr;

public class TriangleSolver2 extends SolverBase {

	private Figure figureY;
	private Figure figureX;
	private Figure figureXDiagonal;
	private Figure figureYDiagonal;

	private Expression sideC;
	private Expression sideD;
	private Expression sacT1;
	private Expression sacT2;
	private Expression height;
	private Expression sbdT2;
	private Expression sbdT1;

	private ShapeModel figure;

	public void solveFromSide(Quantity2 q) {
		// Any q other than SideC pairs with SideC, so callers should pass only SideC or SideD.
		Quantity2 q2 = (q == Quantity2.SideC) ? Quantity2.SideD : Quantity2.SideC;
		Expression v = getCellValue(q2.ordinal());
		// Nothing is recorded unless area, height, sk and the paired side are all known.
		if (area != null && height != null && sk != null) {
			if (v != null) {
				final int qi = q.ordinal();
				beginSteps(qi);
				getSteps(qi).addStep(new Item(figure.oppositeSideFormula(qi)));
				addUsedQuantities(qi, new int[]{Quantity2.Area.ordinal(), Quantity2.Height.ordinal(), Quantity2.Perimeter.ordinal(), q2.ordinal()});
				getSteps(qi).addStep(new Item(figure.lastSideFormula(qi, sk, area, height, v)));
				// by = 2·area/height, so s = sk − 2·area/height − v; for example sk=20, area=12,
				// height=3 and v=5 give by=8 and s=7.
				Expression2 by = new Expression2(Expression2.product(area, new RationalExpr(2L)), Expression2.Operator.Division);
				by.addTerm(height.clone());
				by.reset();
				Expression s = Expression2.sum(sk, Expression2.negate(by), Expression2.negate(v));
				getSteps(qi).addStep(new Item(figure.resultFormula(qi, s)));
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

		// sf stays 0, so steps are always added and appended at level 0.
		int sf = 0;
		// Each diagonal/side pair selects one sub-triangle. For Height the roles swap: height
		// becomes the target key (SideA) and the known sac goes into SideC.
		if ((q1 == Quantity2.Diagonal1 && oq == Quantity2.SideA)) {
			if (q == Quantity2.Diagonal1) {
				u = Quantity2.Height;
				v = Quantity2.SideA;
				w = Quantity2.SegmentY;
				sac = height;
				sack = EquationKey.SideA;

				ssc = Expression2.sum(sideC, Expression2.product(sbdT1, new RationalExpr(-1L)));
				sacEq = EquationKey.SideB;
				ssik = EquationKey.SideC;
			} else if (q == Quantity2.Height) {
				u = Quantity2.Diagonal1;
				v = Quantity2.SideA;
				w = Quantity2.SegmentY;
				sac = sacT1;
				sack = EquationKey.SideC;

				ssc = Expression2.sum(sideC, Expression2.product(sbdT1, new RationalExpr(-1L)));
				sacEq = EquationKey.SideB;
				ssik = EquationKey.SideA;
			}
			// If q is neither the diagonal nor Height, sac stays null and xx stays null, so
			// nothing is solved.
			if (sac != null && ssc != null) {
				updateSegmentYTriangle();
				xx = figureY;
			}
		} else if ((q1 == Quantity2.Diagonal1 && oq == Quantity2.SideB)) {
			if (q == Quantity2.Diagonal1) {
				u = Quantity2.Height;
				v = Quantity2.SideB;
				w = Quantity2.SegmentX;
				sac = height;
				sack = EquationKey.SideA;

				ssc = Expression2.sum(sideD, sbdT2);
				sacEq = EquationKey.SideB;
				ssik = EquationKey.SideC;
			} else if (q == Quantity2.Height) {
				u = Quantity2.Diagonal1;
				v = Quantity2.SideB;
				w = Quantity2.SegmentX;
				sac = sacT1;
				sack = EquationKey.SideC;

				ssc = Expression2.sum(sideD, sbdT2);
				sacEq = EquationKey.SideB;
				ssik = EquationKey.SideA;
			}
			if (sac != null && ssc != null) {
				updateSegmentXTriangle();
				xx = figureX;
			}
		} else if ((q1 == Quantity2.Diagonal2 && oq == Quantity2.SideA)) {
			if (q == Quantity2.Diagonal2) {
				u = Quantity2.Height;
				v = Quantity2.SideA;
				w = Quantity2.SegmentX;
				sac = height;
				sack = EquationKey.SideA;

				ssc = Expression2.sum(sideC, Expression2.product(sbdT2, new RationalExpr(-1L)));
				sacEq = EquationKey.SideB;
				ssik = EquationKey.SideC;
			} else if (q == Quantity2.Height) {
				u = Quantity2.Diagonal2;
				v = Quantity2.SideA;
				w = Quantity2.SegmentX;
				sac = sacT2;
				sack = EquationKey.SideC;

				ssc = Expression2.sum(sideC, Expression2.product(sbdT2, new RationalExpr(-1L)));
				sacEq = EquationKey.SideB;
				ssik = EquationKey.SideA;
			}
			if (sac != null && ssc != null) {
				updateSegmentXDiagonalTriangle();
				xx = figureXDiagonal;
			}
		} else if ((q1 == Quantity2.Diagonal2 && oq == Quantity2.SideB)) {
			if (q == Quantity2.Diagonal2) {
				u = Quantity2.Height;
				v = Quantity2.SideB;
				w = Quantity2.SegmentY;
				sac = height;
				sack = EquationKey.SideA;

				ssc = Expression2.sum(sideD, sbdT1);
				sacEq = EquationKey.SideB;
				ssik = EquationKey.SideC;
			} else if (q == Quantity2.Height) {
				u = Quantity2.Diagonal2;
				v = Quantity2.SideB;
				w = Quantity2.SegmentY;
				sac = sacT2;
				sack = EquationKey.SideC;

				ssc = Expression2.sum(sideD, sbdT1);
				sacEq = EquationKey.SideB;
				ssik = EquationKey.SideA;
			}
			if (sac != null && ssc != null) {
				updateSegmentYDiagonalTriangle();
				xx = figureYDiagonal;
			}
		}
		// Both setValue calls run after setTarget. sac is stored with given=false and ssc with
		// given=true.
		if (xx != null) {
			xx.setTarget(ssik);
			xx.setGiven(false);
			xx.setValue(sack.ordinal(), sac);
			xx.setGiven(true);
			xx.setValue(sacEq.ordinal(), ssc);
			// Steps and the cell value are written only if the sub-triangle produced a value for
			// the target.
			if (xx.getValue(ssik.ordinal()) != null) {
				beginSteps(qi);
				getSteps(qi).addStep(xx.getStep(ssik.ordinal(), sf));
				// Used quantities and sub-steps are added only when the sub-solution has more than
				// one step.
				if (xx.getSolutionSteps(ssik.ordinal()).stepCount() > 1) {
					addUsedQuantities(qi, new int[]{
							u.ordinal(), v.ordinal(), w.ordinal()
					});
					appendSteps(qi, xx.getSolutionSteps(ssik.ordinal()), sf);
				}
				setCellValue(qi, xx.getValue(ssik.ordinal()));
				endSteps(qi);
			}
		}
	}

}
