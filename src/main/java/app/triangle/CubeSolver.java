/*
 * Solves a cube from one known quantity: tryDerive is asked for one cell at a time, with the ids
 * of the cells already known. Every cell except the space diagonal and circumradius needs the edge
 * first, and solveSideLength finds the edge from the first source it knows. The face's area,
 * diagonal and perimeter go through solveFace to a square solver whose symbols come from the
 * cube's own steps. Values sit in one field per cell plus the inherited first and second inputs,
 * which setCellValue and getCellValue route between, and clear empties all of them before a new
 * solve.
 */
package app.triangle;

import static app.triangle.FigureProperty.*;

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
 * Cube solver. Every quantity is fixed by the edge a: the edge is found first, then everything
 * else from it. The face is a square, solved by the square solver bound to the cube's cells. The
 * inherited first input holds the base perimeter and the second input the total surface area.
 */
public class CubeSolver extends RegularSolidSolver<CubeFormulas> {

    /**
     * Created lazily by face() and reused afterwards; null until the first face solve or formula
     * listing asks for it.
     */
    private BaseSolver faceSolver;

    /**
     * The SideLength case of tryDerive reports success by whether this field is non-null
     * afterwards, so clear resets it and an earlier edge cannot count as a new success.
     */
    private Expression sideLength;
    private Expression volume;
    private Expression spaceDiagonal;
    private Expression faceArea;
    private Expression faceDiagonal;
    private Expression inradius;
    private Expression circumradius;

    /**
     * One cell table and one label map are created and handed to both the parent and the formula
     * object, so the solver and its formulas address the same cells.
     */
    public CubeSolver() {
        this(CubeFormulas.cubeFormula(), CubeFormulas.labels());
    }

    private CubeSolver(SolutionSteps cells, LinkedHashMap<Integer, String> labels) {
        super(cells, labels, new CubeFormulas(cells, labels));
    }

    @Override
    public String getTitle() {
        return Translator.translate("Sześcian");
    }

    @Override
    public ShapeType getExpression() {
        return ShapeType.Cube;
    }

    /**
     * Built once with the face's side, area, diagonal and perimeter bound to the cube's cells,
     * then cleared before every use so no earlier input feeds the next solve.
     */
    private BaseSolver face() {
        if (faceSolver == null) {
            SolutionSteps symbols = SquareFormulas.createSymbols();
            // Each square quantity is keyed by the cube step that plays it: side to edge, area to
            // face area, diagonal to face diagonal, perimeter to base perimeter.
            symbols.putCopy(PolygonQuantity.Side.ordinal(), cells.getStep(SideLength.ordinal()));
            symbols.putCopy(PolygonQuantity.Area.ordinal(), cells.getStep(FaceArea.ordinal()));
            symbols.putCopy(PolygonQuantity.Diagonal.ordinal(), cells.getStep(FaceDiagonal.ordinal()));
            symbols.putCopy(PolygonQuantity.Perimeter.ordinal(), cells.getStep(PerimeterBase.ordinal()));
            faceSolver = new BaseSolver(symbols);
        } else
            faceSolver.clear();
        return faceSolver;
    }

    /**
     * Arguments run as the target cube cell, the square quantity to compute, the known cube cell
     * and the square quantity it plays; solveFace(id, Side, FaceArea, Area) reads the face area as
     * the square's area and asks for its side.
     */
    private void solveFace(int target, PolygonQuantity faceTarget, FigureProperty source, PolygonQuantity faceSource) {
        solveThrough(face(), target, faceTarget.ordinal(), source.ordinal(), faceSource.ordinal());
    }

    /**
     * The edge from the first known quantity in this order: V, P, d, r, then the face's area,
     * diagonal and perimeter. R reaches the edge through d.
     */
    private void solveSideLength(int id, ArrayList<Integer> known) {
        if (known.contains(Volume.ordinal())) {
            // a = ∛V: V = 8 gives 2.
            record(id, Volume.ordinal(), formulas.sideFromVolume(), formulas.buildSideFromVolume(volume),
                    root(volume, 3));
        } else if (known.contains(Area.ordinal())) {
            // a = √(P/6): P = 24 gives 2.
            record(id, Area.ordinal(), formulas.sideLength(), formulas.buildSideLength(secondInput),
                    root(Expression2.product(secondInput, new RationalExpr(1, 6)), 2));
        } else if (known.contains(SpaceDiagonal.ordinal())) {
            // a = d√3/3: d = 2√3 gives 2.
            record(id, SpaceDiagonal.ordinal(), formulas.spaceDiagonal(), formulas.buildSpaceDiagonal(spaceDiagonal),
                    Expression2.product(Expression2.product(spaceDiagonal, MathUtils.fractionSqrt(3L, 1L)), new RationalExpr(1, 3)));
        } else if (known.contains(Inradius.ordinal())) {
            // a = 2r
            record(id, Inradius.ordinal(), formulas.circumradius(id), formulas.buildCircumradius(id, inradius),
                    Expression2.product(inradius, new RationalExpr(2)));
        } else if (known.contains(FaceArea.ordinal())) {
            // The three face routes work on a square: a face area of 9 gives the edge 3, a face
            // diagonal of 3√2 gives 3, and a base perimeter of 12 gives 3.
            solveFace(id, PolygonQuantity.Side, FaceArea, PolygonQuantity.Area);
        } else if (known.contains(FaceDiagonal.ordinal())) {
            solveFace(id, PolygonQuantity.Side, FaceDiagonal, PolygonQuantity.Diagonal);
        } else if (known.contains(PerimeterBase.ordinal())) {
            solveFace(id, PolygonQuantity.Side, PerimeterBase, PolygonQuantity.Perimeter);
        }
    }

    /**
     * The edge first; the space diagonal also from R, and R only from the space diagonal. The
     * rest need the edge.
     */
    @Override
    protected boolean tryDerive(int id, ArrayList<Integer> known) {
        // Two passes. The first switch handles the cells that have a route of their own and
        // returns. Any other cell gets past it only when the edge is known, and the second switch
        // then works it out from the edge.
        int side = SideLength.ordinal();
        switch (values()[id]) {
        case SideLength:
            solveSideLength(id, known);
            // solveSideLength returns nothing, so success is read from the edge field. With no
            // known source nothing is recorded and, after clear, the field is still null, so the
            // result is false.
            return sideLength != null;
        case SpaceDiagonal:
            // The edge is preferred over R: d = a√3 is used whenever a is known, and d = 2R only
            // otherwise, so R = √3 gives d = 2√3.
            if (known.contains(side)) {
                // d = a√3: a = 2 gives 2√3.
                record(id, side, formulas.sideFromSpaceDiagonal(), formulas.buildSideFromSpaceDiagonal(sideLength),
                        Expression2.product(sideLength, MathUtils.fractionSqrt(3L, 1L)));
                return true;
            }
            if (!known.contains(Circumradius.ordinal()))
                return false;
            // d = 2R
            record(id, Circumradius.ordinal(), formulas.circumradius(id), formulas.buildCircumradius(id, circumradius),
                    Expression2.product(circumradius, new RationalExpr(2)));
            return true;
        case Circumradius:
            // R comes only from d, and solveSideLength never reads R, so R typed alone gives d
            // first and then the edge from d: R = √3 gives d = 2√3, then a = 2.
            if (!known.contains(SpaceDiagonal.ordinal()))
                return false;
            // R = d/2
            record(id, SpaceDiagonal.ordinal(), formulas.inradius(id), formulas.buildInradius(id, spaceDiagonal),
                    Expression2.product(spaceDiagonal, new RationalExpr(1, 2)));
            return true;
        default:
            // Every key without a rule of its own above ends here; none of them can be found
            // without the edge.
            if (!known.contains(side))
                return false;
            break;
        }
        switch (values()[id]) {
        case Volume:
            // V = a³: a = 2 gives 8.
            record(id, side, formulas.volume(), formulas.buildVolume(sideLength), Expression2.scaleTerm(sideLength, new Fraction(3)));
            break;
        case Area:
            // P = 6a²: a = 2 gives 24.
            record(id, side, formulas.area(), formulas.buildArea(sideLength),
                    Expression2.product(Expression2.scaleTerm(sideLength, new Fraction(2)), new RationalExpr(6)));
            break;
        // By the rule below, an edge of 2 gives r = 1.
        case Inradius:
            // r = a/2
            record(id, side, formulas.inradius(id), formulas.buildInradius(id, sideLength), Expression2.product(sideLength, new RationalExpr(1, 2)));
            break;
        case FaceArea:
            // The face cells come from the square solver with the edge as the square's side: a = 2
            // gives a face area of 4, a face diagonal of 2√2 and a base perimeter of 8.
            solveFace(id, PolygonQuantity.Area, SideLength, PolygonQuantity.Side);
            break;
        case FaceDiagonal:
            solveFace(id, PolygonQuantity.Diagonal, SideLength, PolygonQuantity.Side);
            break;
        default:
            // Any key that reaches this default is solved as the base perimeter.
            solveFace(id, PolygonQuantity.Perimeter, SideLength, PolygonQuantity.Side);
            break;
        }
        return true;
    }

    @Override
    public void setCellValue(int cellId, Expression value) {
        // Area and PerimeterBase are stored in the inherited second and first inputs, the other
        // keys in this class's fields, and keys not listed are ignored.
        switch (values()[cellId]) {
        case SideLength: sideLength = value; break;
        case Area: secondInput = value; break;
        case Volume: volume = value; break;
        case PerimeterBase: firstInput = value; break;
        case SpaceDiagonal: spaceDiagonal = value; break;
        case FaceDiagonal: faceDiagonal = value; break;
        case FaceArea: faceArea = value; break;
        case Inradius: inradius = value; break;
        case Circumradius: circumradius = value; break;
        }
    }

    @Override
    public Expression getCellValue(int cellId) {
        // Mirrors setCellValue, except that any key not matched above, Circumradius included,
        // returns the circumradius field.
        switch (values()[cellId]) {
        case SideLength: return sideLength;
        case Area: return secondInput;
        case Volume: return volume;
        case PerimeterBase: return firstInput;
        case SpaceDiagonal: return spaceDiagonal;
        case FaceDiagonal: return faceDiagonal;
        case FaceArea: return faceArea;
        case Inradius: return inradius;
        default: return circumradius;
        }
    }

    @Override
    public void clear() {
        // This class's own fields are emptied first, then the parent's clear runs for the state
        // the parent holds.
        sideLength = null;
        volume = null;
        spaceDiagonal = null;
        faceArea = null;
        faceDiagonal = null;
        inradius = null;
        circumradius = null;
        super.clear();
    }

    @Override
    public ArrayList<ItemGroup> getExtraNodes() {
        // Builds the formula groups for display. face() is called here for the square's model, and
        // if a face solver already exists that call also clears it.
        ArrayList<ItemGroup> nodes = new ArrayList<>();
        nodes.add(group("Objętość", formulas.volume()));
        nodes.add(group("Pole powierzchni", formulas.area()));
        nodes.add(group("Przekątna bryły", formulas.sideFromSpaceDiagonal()));
        // The square formulas are built over the face solver's model, whose symbols were taken
        // from the cube's steps in face().
        SquareFormulas square = new SquareFormulas(face().getModel());
        nodes.add(group("Pole ściany bocznej", square.areaFromSide(), square.diagonalFromSide(), square.perimeterFromSide()));
        nodes.add(group("Promień kuli wpisanej", formulas.inradius(Inradius.ordinal())));
        nodes.add(group("Promień kuli opisanej", formulas.inradius(Circumradius.ordinal())));
        nodes.add(group("Wzory uzupełniające", formulas.sideFromVolume(), formulas.sideLength(), formulas.spaceDiagonal(),
                formulas.circumradius(SideLength.ordinal()), formulas.circumradius(SpaceDiagonal.ordinal())));
        return nodes;
    }
}
