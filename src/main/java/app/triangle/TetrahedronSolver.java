package app.triangle;

import static app.triangle.GeometryMeasure.*;

import app.core.SolutionSteps;
import app.core.expr.Expression;
import app.core.expr.Expression2;
import app.core.expr.Fraction;
import app.core.expr.ItemGroup;
import app.core.expr.MathUtils;
import app.core.expr.RationalExpr;
import app.i18n.Translator;
import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * Regular tetrahedron solver. Every quantity is fixed by the edge a: the edge is found first,
 * then everything else from it. A face is an equilateral triangle, solved by the triangle solver
 * bound to the tetrahedron's cells. The inherited first input holds the base perimeter and the
 * second input the total surface area.
 */
public class TetrahedronSolver extends RegularSolidSolver<SolidFormulas2> {

    private Figure faceSolver;

    private Expression sideLength;
    private Expression volume;
    private Expression height;
    private Expression faceHeight;
    private Expression faceArea;

    public TetrahedronSolver() {
        this(SolidFormulas2.createFormulaTable(), SolidFormulas2.createLabels());
    }

    private TetrahedronSolver(SolutionSteps cells, LinkedHashMap<Integer, String> labels) {
        super(cells, labels, new SolidFormulas2(cells, labels));
    }

    @Override
    public String getTitle() {
        return Translator.translate("Czworościan foremny");
    }

    @Override
    public ShapeType getExpression() {
        return ShapeType.Tetrahedron;
    }

    /**
     * Built once with the face's side, height, area and perimeter bound to the tetrahedron's
     * cells, then cleared before every use so no earlier input feeds the next solve.
     */
    private Figure face() {
        if (faceSolver == null) {
            SolutionSteps symbols = EquilateralTriangle.createFullSet(true);
            symbols.putCopy(EquationKey.SideA.ordinal(), cells.getStep(SideLength.ordinal()));
            symbols.putCopy(EquationKey.HeightA.ordinal(), cells.getStep(FaceHeight.ordinal()));
            symbols.putCopy(EquationKey.Area.ordinal(), cells.getStep(FaceArea.ordinal()));
            symbols.putCopy(EquationKey.Perimeter.ordinal(), cells.getStep(BasePerimeter.ordinal()));
            faceSolver = new Figure(ShapeType.EquilateralTriangle, symbols);
        } else
            faceSolver.clear();
        return faceSolver;
    }

    private void solveFace(int target, EquationKey faceTarget, GeometryMeasure source, EquationKey faceSource) {
        solveThrough(face(), target, faceTarget.ordinal(), source.ordinal(), faceSource.ordinal());
    }

    /**
     * The edge from the first known quantity in this order: V, P, H, then the face's area, height
     * and perimeter.
     */
    private void solveSideLength(int id, ArrayList<Integer> known) {
        if (known.contains(Volume.ordinal())) {
            // a = ∛(6V√2): V = 2√2/3 gives ∛8 = 2.
            record(id, Volume.ordinal(), formulas.sideFromVolume(), formulas.sideFromVolumeFormula(volume),
                    root(Expression2.product(Expression2.product(volume, new RationalExpr(6)), MathUtils.fractionSqrt(2L, 1L)), 3));
        } else if (known.contains(Area.ordinal())) {
            // a = √(P√3/3): P = 4√3 gives √4 = 2.
            record(id, Area.ordinal(), formulas.sideFromArea(), formulas.sideFromAreaFormula(secondInput),
                    root(Expression2.product(Expression2.product(secondInput, MathUtils.fractionSqrt(3L, 1L)), new RationalExpr(1, 3)), 2));
        } else if (known.contains(Height.ordinal())) {
            // a = H√6/2: H = 2√6/3 gives 2.
            record(id, Height.ordinal(), formulas.sideFromHeight(), formulas.sideFromHeightFormula(height),
                    Expression2.product(Expression2.product(height, MathUtils.fractionSqrt(6L, 1L)), new RationalExpr(1, 2)));
        } else if (known.contains(FaceArea.ordinal())) {
            solveFace(id, EquationKey.SideA, FaceArea, EquationKey.Area);
        } else if (known.contains(FaceHeight.ordinal())) {
            solveFace(id, EquationKey.SideA, FaceHeight, EquationKey.HeightA);
        } else if (known.contains(BasePerimeter.ordinal())) {
            solveFace(id, EquationKey.SideA, BasePerimeter, EquationKey.Perimeter);
        }
    }

    /**
     * The edge first; every other quantity needs it.
     */
    @Override
    protected boolean tryDerive(int id, ArrayList<Integer> known) {
        int side = SideLength.ordinal();
        if (id == side) {
            solveSideLength(id, known);
            return sideLength != null;
        }
        if (!known.contains(side))
            return false;
        switch (values()[id]) {
        case Volume:
            // V = a³√2/12: a = 2 gives 2√2/3.
            record(id, side, formulas.volume(), formulas.volumeFormula(sideLength), Expression2.product(Expression2.product(
                    Expression2.scaleTerm(sideLength, new Fraction(3)), MathUtils.fractionSqrt(2L, 1L)), new RationalExpr(1, 12)));
            break;
        case Area:
            // P = a²√3: a = 2 gives 4√3.
            record(id, side, formulas.area(), formulas.areaFormula(sideLength),
                    Expression2.product(Expression2.scaleTerm(sideLength, new Fraction(2)), MathUtils.fractionSqrt(3L, 1L)));
            break;
        case Height:
            // H = a√6/3: a = 2 gives 2√6/3.
            record(id, side, formulas.height(), formulas.heightFormula(sideLength),
                    Expression2.product(Expression2.product(sideLength, MathUtils.fractionSqrt(6L, 1L)), new RationalExpr(1, 3)));
            break;
        case FaceHeight:
            solveFace(id, EquationKey.HeightA, SideLength, EquationKey.SideA);
            break;
        case FaceArea:
            solveFace(id, EquationKey.Area, SideLength, EquationKey.SideA);
            break;
        default:
            solveFace(id, EquationKey.Perimeter, SideLength, EquationKey.SideA);
            break;
        }
        return true;
    }

    @Override
    public void setCellValue(int cellId, Expression value) {
        switch (values()[cellId]) {
        case SideLength: sideLength = value; break;
        case Area: secondInput = value; break;
        case Volume: volume = value; break;
        case Height: height = value; break;
        case FaceHeight: faceHeight = value; break;
        case FaceArea: faceArea = value; break;
        case BasePerimeter: firstInput = value; break;
        }
    }

    @Override
    public Expression getCellValue(int cellId) {
        switch (values()[cellId]) {
        case SideLength: return sideLength;
        case Area: return secondInput;
        case Volume: return volume;
        case Height: return height;
        case FaceHeight: return faceHeight;
        case FaceArea: return faceArea;
        default: return firstInput;
        }
    }

    @Override
    public void clear() {
        sideLength = null;
        volume = null;
        height = null;
        faceHeight = null;
        faceArea = null;
        super.clear();
    }

    @Override
    public ArrayList<ItemGroup> getExtraNodes() {
        ArrayList<ItemGroup> nodes = new ArrayList<>();
        nodes.add(group("Objętość", formulas.volume()));
        nodes.add(group("Pole powierzchni", formulas.area()));
        nodes.add(group("Wysokość", formulas.height()));
        EquilateralTriangle triangle = new EquilateralTriangle(face().getModel());
        // sideFromAreaDefault lays out the face area P₁ = a²√3/4.
        nodes.add(group("Pole ściany bocznej", triangle.sideFromAreaDefault(), triangle.heightFromSideDefault(), triangle.perimeterDefault()));
        nodes.add(group("Wzory uzupełniające", formulas.sideFromVolume(), formulas.sideFromArea(), formulas.sideFromHeight()));
        return nodes;
    }
}
