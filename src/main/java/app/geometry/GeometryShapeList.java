/*
 * Builds the geometry solver's group of search entries. populate() appends header entries, built
 * from a translated title and a color, and shape entries to the inherited entries list, in the
 * order they are shown. Each shape entry gets a ShapeType ordinal as its code, a title,
 * PresentationActivity as target, a drawable id, a color, the group id and a final flag that the
 * existing comment calls the lock. Shape entries given t are never locked. Entries given lock
 * follow the solver setting read once at the start of populate(). The inherited ids collection
 * decides which entries get setNew or setUpdated.
 */
package app.geometry;

import android.graphics.Color;

import app.entitlement.AppPreferences;
import app.entitlement.SolverTitles;
import app.entitlement.SolverType;
import app.i18n.Translator;
import app.res.shapes.ShapeDrawableIds;
import app.triangle.BarrelModel;
import app.triangle.BaseTable;
import app.triangle.Calculator;
import app.triangle.Cuboid;
import app.triangle.DodecagonSolver;
import app.triangle.Ellipse;
import app.triangle.HexagonPrism;
import app.triangle.HexagonPyramidSolver;
import app.triangle.Kite;
import app.triangle.OctagonSolver;
import app.triangle.PentagonalPrism;
import app.triangle.ShapeType;
import app.triangle.SphericalSegment;
import app.triangle.SphericalWedge;
import app.triangle.SquarePrism;
import app.triangle.SquarePyramidSolver;
import app.triangle.ThalesCalculator;
import app.triangle.Figure;
import app.triangle.TriangularPrismSolver;
import app.triangle.TriangularPyramid;
import app.triangle.TruncatedConeModel;
import app.triangle.UnregularPrism;

import geometry.presentation.PresentationActivity;

import java.util.List;

import search.index.BaseEntryGroup;
import search.index.SearchEntry;

/**
 * Every entry made here uses SolverType.GeometrySolver, both for the lock test and for the group
 * id argument.
 */
public class GeometryShapeList extends BaseEntryGroup  {
    /**
     * The list is handed to BaseEntryGroup unchanged; this class keeps no fields of its own.
     */
    public GeometryShapeList(List<Integer> l) {
        super(l);
    }

    /**
     * This reads the same preference that populate() reads into geoEnabled, but at call time. If
     * the setting changes after populate() ran, the group's expansion and its entries' lock flags
     * can disagree until the list is rebuilt.
     */
    @Override
    public boolean isExpanded() { return AppPreferences.getProvider().isSolverEnabled(SolverType.GeometrySolver); }

    /**
     * The group id is the enum ordinal, and populate() passes that same ordinal as the seventh
     * argument of every shape entry, so entries and group share one id. Reordering SolverType
     * changes this value for both.
     */
    @Override
    public int getGroupId() { return SolverType.GeometrySolver.ordinal(); }

    @Override
    protected void populate() {
        // Some entries are locked while the geometry solver is not enabled.
        final boolean geoEnabled = AppPreferences.getProvider().isSolverEnabled(SolverType.GeometrySolver);
        // lock is the plain inverse of the preference. With the solver enabled, geoEnabled is true
        // and lock is false, so entries such as the octagon get the same flag as the t entries.
        // With it disabled, lock is true.
        final boolean lock = !geoEnabled;
        // t is never reassigned, so every entry built with t gets false whatever the preference
        // says; only entries built with lock depend on the solver setting.
        boolean t = false;
        // The triangle header has no setText(badgeLabel) call; every later header has one.
        SearchEntry se = new SearchEntry(Translator.translate("Trójkąty"),Color.rgb(181, 30, 30));
        entries.add(se);
        // The title is looked up once and passed to setText() on every entry below.
        String badgeLabel = SolverTitles.getTitle(SolverType.GeometrySolver);
        // The entry code is the ShapeType ordinal, and that is the value getCode() returns for the
        // ids tests below. Reordering ShapeType would shift every code, so the values in ids would
        // then match different shapes.
        se = new SearchEntry(ShapeType.Triangle.ordinal(),Translator.translate("Trójkąt"),null, PresentationActivity.class, ShapeDrawableIds.mtriangle,Color.rgb(181, 30, 30), SolverType.GeometrySolver.ordinal(), t);
        // Each addTerm string is passed through Translator like the title, so the extra search
        // terms follow the same language as the visible names.
        se.addTerm(Translator.translate("Trójkąt różnoboczny"));
        se.addTerm(Translator.translate("Trójkąt ostrokątny"));
        se.addTerm(Translator.translate("Trójkąt rozwartokątny"));
        se.setText(badgeLabel);
        entries.add(se);
        se = new SearchEntry(ShapeType.EquilateralTriangle.ordinal(),Translator.translate("Trójkąt równoboczny"),null, PresentationActivity.class, ShapeDrawableIds.mtriangleeq,Color.rgb(181, 30, 30), SolverType.GeometrySolver.ordinal(), t);
        se.addTerm(Translator.translate("Okrąg wpisany"));
        se.addTerm(Translator.translate("Okrąg opisany"));
        se.setText(badgeLabel);
        entries.add(se);

        // Here setText comes before the terms and the new-flag test, while other entries call it
        // last. None of these shown calls reads state that another sets.
        se = new SearchEntry(ShapeType.IsoscelesTriangle.ordinal(),Translator.translate("Trójkąt równoramienny"),null, PresentationActivity.class, ShapeDrawableIds.mtriangleisosceles,Color.rgb(181, 30, 30), SolverType.GeometrySolver.ordinal(), t);
        se.setText(badgeLabel);
        se.addTerm(Translator.translate("Środkowa boku"));
        se.addTerm(Translator.translate("Środkowe boków"));
        // A null ids counts the same as an ids that lacks this entry's getCode() value, so setNew(true) is
        // called in both cases. Only a non-null ids that contains the value skips the call.
        if (ids==null || !ids.contains(se.getCode())) se.setNew(true);
        entries.add(se);
        // The right triangle shares four terms with the isosceles entry above it, so these
        // searches list both shapes.
        se = new SearchEntry(ShapeType.RightTriangle.ordinal(),Translator.translate("Trójkąt prostokątny"),null, PresentationActivity.class, ShapeDrawableIds.mtriangleright,Color.rgb(181, 30, 30), SolverType.GeometrySolver.ordinal(), t);
        se.addTerm(Translator.translate("Okrąg wpisany"));
        se.addTerm(Translator.translate("Okrąg opisany"));
        se.addTerm(Translator.translate("Przyprostokątna"));
        se.addTerm(Translator.translate("Przeciwprostokątna"));
        se.addTerm(Translator.translate("Środkowa boku"));
        se.addTerm(Translator.translate("Środkowe boków"));
        se.addTerm(Translator.translate("Środkowa przyprostokątnej"));
        se.addTerm(Translator.translate("Środkowa przeciwprostokątnej"));
        // This is the same null-or-absent test as for the isosceles triangle. For example, if ids
        // is non-null but lacks the right triangle's ordinal, this entry is also flagged new.
        if (ids==null || !ids.contains(se.getCode())) se.setNew(true);
        se.setText(badgeLabel);
        entries.add(se);

        // Only the word for triangle is translated; the " 30-60-90" suffix is appended as is, so
        // it reads the same in every language.
        se = new SearchEntry(ShapeType.HalfEquilateralTriangle.ordinal(),Translator.translate("Trójkąt") + " 30-60-90",null, PresentationActivity.class, ShapeDrawableIds.mtriangle6090,Color.rgb(181, 30, 30), SolverType.GeometrySolver.ordinal(), t);
        se.addTerm(Translator.translate("Okrąg wpisany"));
        se.addTerm(Translator.translate("Okrąg opisany"));
        se.addTerm(Translator.translate("Przyprostokątna"));
        se.addTerm(Translator.translate("Przeciwprostokątna"));
        se.setText(badgeLabel);
        entries.add(se);

        // This header's color is parsed from a hex string and differs from the rgb(232, 78, 15)
        // that its quadrilateral entries use. Every other header here uses the same color as the
        // shapes under it.
        se = new SearchEntry(Translator.translate("Czworokąty"), Color.parseColor("#FFAB40"));
        se.setText(badgeLabel);
        entries.add(se);
        // Square through kite all pass t, so the whole quadrilateral section stays available when
        // the solver is disabled.
        se = new SearchEntry(ShapeType.Square.ordinal(),Translator.translate("Kwadrat"),null, PresentationActivity.class, ShapeDrawableIds.mkwadrat,Color.rgb(232, 78, 15), SolverType.GeometrySolver.ordinal(), t);
        se.addTerm(Translator.translate("Okrąg wpisany"));
        se.addTerm(Translator.translate("Okrąg opisany"));
        se.setText(badgeLabel);
        entries.add(se);
        se = new SearchEntry(ShapeType.Rectangle.ordinal(),Translator.translate("Prostokąt"),null, PresentationActivity.class, ShapeDrawableIds.mprostokat,Color.rgb(232, 78, 15), SolverType.GeometrySolver.ordinal(), t);
        se.setText(badgeLabel);
        entries.add(se);
        se = new SearchEntry(ShapeType.Rhombus.ordinal(),Translator.translate("Romb"),null, PresentationActivity.class, ShapeDrawableIds.mromb,Color.rgb(232, 78, 15), SolverType.GeometrySolver.ordinal(), t);
        se.setText(badgeLabel);
        entries.add(se);
        se = new SearchEntry(ShapeType.Parallelogram.ordinal(),Translator.translate("Równoległobok"),null, PresentationActivity.class, ShapeDrawableIds.mrownolegl,Color.rgb(232, 78, 15), SolverType.GeometrySolver.ordinal(), t);
        se.setText(badgeLabel);
        entries.add(se);
        se = new SearchEntry(ShapeType.Trapezoid.ordinal(),Translator.translate("Trapez"),null, PresentationActivity.class, ShapeDrawableIds.mtrapez,Color.rgb(232, 78, 15), SolverType.GeometrySolver.ordinal(), t);
        se.setText(badgeLabel);
        entries.add(se);
        se = new SearchEntry(ShapeType.RightTrapezoid.ordinal(),Translator.translate("Trapez prostokątny"),null, PresentationActivity.class, ShapeDrawableIds.mtrapezprosto,Color.rgb(232, 78, 15), SolverType.GeometrySolver.ordinal(), t);
        se.setText(badgeLabel);
        entries.add(se);

        se = new SearchEntry(ShapeType.IsoscelesTrapezoid.ordinal(),Translator.translate("Trapez równoramienny"),null, PresentationActivity.class, ShapeDrawableIds.mtrapezrowno,Color.rgb(232, 78, 15), SolverType.GeometrySolver.ordinal(), t);
        se.setText(badgeLabel);
        entries.add(se);

        // The title comes from the Kite class rather than from Translator, so any change to its
        // wording is made there.
        se = new SearchEntry(ShapeType.Kite.ordinal(), Kite.localizedName(),null, PresentationActivity.class, ShapeDrawableIds.mdeltoid,Color.rgb(232, 78, 15), SolverType.GeometrySolver.ordinal(), t);
        se.setText(badgeLabel);
        entries.add(se);

        // From here on every header also gets setText(badgeLabel), unlike the first triangle
        // header.
        se = new SearchEntry(Translator.translate("Okrąg i elipsa"),Color.rgb(137, 42, 129));
        se.setText(badgeLabel);
        entries.add(se);
        se = new SearchEntry(ShapeType.Circle.ordinal(),Translator.translate("Okrąg"),null, PresentationActivity.class, ShapeDrawableIds.mokrag,Color.rgb(137, 42, 129), SolverType.GeometrySolver.ordinal(), t);
        se.addTerm(Translator.translate("Długość łuku"));
        se.addTerm(Translator.translate("Pole wycinka koła"));
        se.addTerm(Translator.translate("Pole odcinka koła"));
        se.addTerm(Translator.translate("Cięciwa"));
        se.addTerm(Translator.translate("Kąt środkowy"));
        se.addTerm(Translator.translate("Wycinek koła"));
        se.addTerm(Translator.translate("Odcinek koła"));
        se.setText(badgeLabel);
        entries.add(se);
        // The annulus is the only entry in this section tested against ids, and the test runs
        // before its terms are added.
        se = new SearchEntry(ShapeType.Annulus.ordinal(),Translator.translate("Pierścień kołowy"),null, PresentationActivity.class, ShapeDrawableIds.mpierscien,Color.rgb(137, 42, 129), SolverType.GeometrySolver.ordinal(), t);
        if (ids==null || !ids.contains(se.getCode())) se.setNew(true);
        se.addTerm(Translator.translate("Kąt środkowy"));
        se.addTerm(Translator.translate("Szerokość"));
        se.addTerm(Translator.translate("Pole wycinka"));
        se.addTerm(Translator.translate("Obwód wycinka"));
        se.addTerm(Translator.translate("Wycinek pierścienia"));
        se.setText(badgeLabel);
        entries.add(se);
        // The ellipse title, like the pentagon title below, is taken from a static method of
        // another class, not from Translator.
        se = new SearchEntry(ShapeType.Ellipse.ordinal(),Ellipse.getName(),null, PresentationActivity.class, ShapeDrawableIds.melipsa,Color.rgb(137, 42, 129), SolverType.GeometrySolver.ordinal(), t);
        se.setText(badgeLabel);
        entries.add(se);
        se = new SearchEntry(Translator.translate("Wielokąty"), Color.rgb(55, 214, 179));
        se.setText(badgeLabel);
        entries.add(se);
        // Pentagon and hexagon pass t, but octagon and dodecagon below pass lock, so the polygon
        // section is only partly available when the solver is disabled.
        se = new SearchEntry(ShapeType.Pentagon.ordinal(),BaseTable.getName(),null, PresentationActivity.class, ShapeDrawableIds.mpieciokat,Color.rgb(55, 214, 179), SolverType.GeometrySolver.ordinal(), t);
        se.addTerm(Translator.translate("Okrąg wpisany"));
        se.addTerm(Translator.translate("Okrąg opisany"));
        se.setText(badgeLabel);
        entries.add(se);
        se = new SearchEntry(ShapeType.Hexagon.ordinal(),Translator.translate("Sześciokąt foremny"),null, PresentationActivity.class, ShapeDrawableIds.mszesciokat,Color.rgb(55, 214, 179), SolverType.GeometrySolver.ordinal(), t);
        se.addTerm(Translator.translate("Okrąg wpisany"));
        se.addTerm(Translator.translate("Okrąg opisany"));
        se.setText(badgeLabel);
        entries.add(se);
        // This is the first entry built with lock; when geoEnabled is false it is created locked.
        se = new SearchEntry(ShapeType.Octagon.ordinal(),OctagonSolver.getName(),null, PresentationActivity.class, ShapeDrawableIds.mosmiokat,Color.rgb(55, 214, 179), SolverType.GeometrySolver.ordinal(), lock);
        se.addTerm(Translator.translate("Okrąg wpisany"));
        se.addTerm(Translator.translate("Okrąg opisany"));
        se.setText(badgeLabel);
        entries.add(se);
        se = new SearchEntry(ShapeType.Dodecagon.ordinal(),DodecagonSolver.getName(),null, PresentationActivity.class, ShapeDrawableIds.mdwunastokat,Color.rgb(55, 214, 179), SolverType.GeometrySolver.ordinal(), lock);
        se.addTerm(Translator.translate("Okrąg wpisany"));
        se.addTerm(Translator.translate("Okrąg opisany"));
        se.setText(badgeLabel);
        entries.add(se);
        se = new SearchEntry(Translator.translate("Bryły obrotowe"), Color.rgb(0, 160, 219));
        se.setText(badgeLabel);
        entries.add(se);
        // The sphere carries the longest term list. Many of its terms also describe the locked
        // wedge and segment entries below, while the sphere itself stays unlocked.
        se = new SearchEntry(ShapeType.Sphere.ordinal(),Translator.translate("Kula"),null, PresentationActivity.class, ShapeDrawableIds.mkula,Color.rgb(0, 160, 219), SolverType.GeometrySolver.ordinal(), t);
        se.addTerm(Translator.translate("Wycinek kuli"));
        se.addTerm(Translator.translate("Odcinek kuli"));
        se.addTerm(Translator.translate("Czasza kuli"));
        se.addTerm(Translator.translate("Pole wycinka kuli"));
        se.addTerm(Translator.translate("Objętość wycinka kuli"));
        se.addTerm(Translator.translate("Promień podstawy odcinka kuli"));
        se.addTerm(Translator.translate("Pole odcinka kuli"));
        se.addTerm(Translator.translate("Objętość odcinka kuli"));
        se.addTerm(Translator.translate("Pole czaszy kuli"));
        se.setText(badgeLabel);
        entries.add(se);
        // The lock flag and the updated flag are set independently, so this entry can be both
        // locked and marked updated at once.
        se = new SearchEntry(ShapeType.SphericalWedge.ordinal(), SphericalWedge.getName(), null, PresentationActivity.class, ShapeDrawableIds.mklinsferyczny, Color.rgb(0, 160, 219), SolverType.GeometrySolver.ordinal(), lock);
        se.addTerm(Translator.translate("Część sfery"));
        se.addTerm(Translator.translate("Pole części sfery"));
        // This uses the same null-or-absent test on ids as the isosceles triangle entry. Here the
        // entry is marked updated, not new.
        if (ids==null || !ids.contains(se.getCode())) se.setUpdated(true);
        se.setText(badgeLabel);
        entries.add(se);
        se = new SearchEntry(ShapeType.SphericalSegment.ordinal(), SphericalSegment.displayName(), null, PresentationActivity.class, ShapeDrawableIds.mwarstwakulista, Color.rgb(0, 160, 219), SolverType.GeometrySolver.ordinal(), lock);
        se.addTerm(Translator.translate("Pas sferyczny"));
        se.addTerm(Translator.translate("Pole pasa sferycznego"));
        // This is the same test as for the spherical wedge. With ids null, both entries are marked
        // updated.
        if (ids==null || !ids.contains(se.getCode())) se.setUpdated(true);
        se.setText(badgeLabel);
        entries.add(se);
        se = new SearchEntry(ShapeType.Cylinder.ordinal(),Translator.translate("Walec"),null, PresentationActivity.class, ShapeDrawableIds.mwalec,Color.rgb(0, 160, 219), SolverType.GeometrySolver.ordinal(), t);
        se.setText(badgeLabel);
        entries.add(se);
        // Barrel and truncated cone pass lock, while cylinder and cone around them pass t.
        se = new SearchEntry(ShapeType.Barrel.ordinal(), BarrelModel.getBarrelLabel(),null, PresentationActivity.class, ShapeDrawableIds.mbeczka,Color.rgb(0, 160, 219), SolverType.GeometrySolver.ordinal(), lock);
        se.setText(badgeLabel);
        entries.add(se);
        se = new SearchEntry(ShapeType.Cone.ordinal(),Translator.translate("Stożek"),null, PresentationActivity.class, ShapeDrawableIds.mstozek,Color.rgb(0, 160, 219), SolverType.GeometrySolver.ordinal(), t);
        se.setText(badgeLabel);
        entries.add(se);
        se = new SearchEntry(ShapeType.TruncatedCone.ordinal(), TruncatedConeModel.getLocalizedName(),null, PresentationActivity.class, ShapeDrawableIds.mstozeksciety,Color.rgb(0, 160, 219), SolverType.GeometrySolver.ordinal(), lock);
        se.setText(badgeLabel);
        entries.add(se);
        // The prism section mixes t and lock: cube, square prism and cuboid pass t, and every
        // prism from the triangular one onward passes lock.
        se = new SearchEntry(Translator.translate("Graniastosłupy"), Color.rgb(0, 111, 87));
        se.setText(badgeLabel);
        entries.add(se);
        se = new SearchEntry(ShapeType.Cube.ordinal(),Translator.translate("Sześcian"),null, PresentationActivity.class, ShapeDrawableIds.mszescian,Color.rgb(0, 111, 87), SolverType.GeometrySolver.ordinal(), t);
        se.addTerm(Translator.translate("Kula wpisana"));
        se.addTerm(Translator.translate("Kula opisana"));
        se.setText(badgeLabel);
        entries.add(se);
        se = new SearchEntry(ShapeType.SquarePrism.ordinal(), SquarePrism.getShortName(),null, PresentationActivity.class, ShapeDrawableIds.mgraniastoslupczwor,Color.rgb(0, 111, 87), SolverType.GeometrySolver.ordinal(), t);
        se.setText(badgeLabel);
        entries.add(se);
        se = new SearchEntry(ShapeType.Cuboid.ordinal(), Cuboid.shapeName(),null, PresentationActivity.class, ShapeDrawableIds.mprostopadloscian,Color.rgb(0, 111, 87), SolverType.GeometrySolver.ordinal(), t);
        se.setText(badgeLabel);
        entries.add(se);

        // Each prism from here on takes its title from a static method of its own class rather
        // than from Translator.
        se = new SearchEntry(ShapeType.TriangularPrism.ordinal(), TriangularPrismSolver.getShortName(),null, PresentationActivity.class, ShapeDrawableIds.mgraniastosluptroj,Color.rgb(0, 111, 87), SolverType.GeometrySolver.ordinal(), lock);
        se.setText(badgeLabel);
        entries.add(se);

        se = new SearchEntry(ShapeType.UnregularTriangularPrism.ordinal(), UnregularPrism.displayName(),null, PresentationActivity.class, ShapeDrawableIds.mgraniastosluptrojrozny,Color.rgb(0, 111, 87), SolverType.GeometrySolver.ordinal(), lock);
        se.setText(badgeLabel);
        entries.add(se);

        se = new SearchEntry(ShapeType.PentagonalPrism.ordinal(), PentagonalPrism.getShortName(),null, PresentationActivity.class, ShapeDrawableIds.mpentagonalprism,Color.rgb(0, 111, 87), SolverType.GeometrySolver.ordinal(), lock);
        se.setText(badgeLabel);
        entries.add(se);

        se = new SearchEntry(ShapeType.HexagonPrism.ordinal(), HexagonPrism.displayName(),null, PresentationActivity.class, ShapeDrawableIds.mhexagonalprism,Color.rgb(0, 111, 87), SolverType.GeometrySolver.ordinal(), lock);
        se.setText(badgeLabel);
        entries.add(se);

        // In the pyramid section only the regular tetrahedron passes t; the three pyramids after
        // it pass lock.
        se = new SearchEntry(Translator.translate("Ostrosłupy"), Color.rgb(255, 105, 109));
        se.setText(badgeLabel);
        entries.add(se);
        se = new SearchEntry(ShapeType.Tetrahedron.ordinal(),Translator.translate("Czworościan foremny"),null, PresentationActivity.class, ShapeDrawableIds.mczworoscian,Color.rgb(255, 105, 109), SolverType.GeometrySolver.ordinal(), t);
        se.setText(badgeLabel);
        entries.add(se);

        se = new SearchEntry(ShapeType.SquarePyramid.ordinal(), SquarePyramidSolver.getName(),null, PresentationActivity.class, ShapeDrawableIds.msquarepyramid,Color.rgb(255, 105, 109), SolverType.GeometrySolver.ordinal(), lock);
        se.setText(badgeLabel);
        entries.add(se);

        // This entry reuses the tetrahedron's drawable, mczworoscian, so both rows show the same
        // image.
        se = new SearchEntry(ShapeType.TriangularPyramid.ordinal(), TriangularPyramid.localizedTitle(),null, PresentationActivity.class, ShapeDrawableIds.mczworoscian,Color.rgb(255, 105, 109), SolverType.GeometrySolver.ordinal(), lock);
        se.setText(badgeLabel);
        entries.add(se);

        se = new SearchEntry(ShapeType.HexagonPyramid.ordinal(), HexagonPyramidSolver.localizedTitle(),null, PresentationActivity.class, ShapeDrawableIds.mhexagonpyramid,Color.rgb(255, 105, 109), SolverType.GeometrySolver.ordinal(), lock);
        se.setText(badgeLabel);
        entries.add(se);


        // This last header groups the theorem and trigonometry entries, which use no shape
        // outline. Four of the five use the mtrygonometria drawable.
        se = new SearchEntry(Translator.translate("Pozostałe"),Color.rgb(239, 181, 22));
        se.setText(badgeLabel);
        entries.add(se);
        // The Pythagorean theorem reuses the leg and hypotenuse terms from the right triangle
        // entries, so those searches also list this entry. It passes t and stays available.
        se = new SearchEntry(ShapeType.PythagoreanTheorem.ordinal(),Translator.translate("Twierdzenie Pitagorasa"),null, PresentationActivity.class, ShapeDrawableIds.mtrygonometria,Color.rgb(239, 181, 22), SolverType.GeometrySolver.ordinal(), t);
        se.addTerm(Translator.translate("Przyprostokątna"));
        se.addTerm(Translator.translate("Przeciwprostokątna"));
        se.setText(badgeLabel);
        entries.add(se);
        // Thales, trigonometry and the two theorem entries below all pass lock.
        se = new SearchEntry(ShapeType.ThalesTheorem.ordinal(), ThalesCalculator.getName(),null, PresentationActivity.class, ShapeDrawableIds.mtales,Color.rgb(239, 181, 22), SolverType.GeometrySolver.ordinal(), lock);
        se.setText(badgeLabel);
        entries.add(se);
        se = new SearchEntry(ShapeType.Trigonometry.ordinal(),Calculator.getName(),null, PresentationActivity.class, ShapeDrawableIds.mtrygonometria,Color.rgb(239, 181, 22), SolverType.GeometrySolver.ordinal(), lock);
        se.setText(badgeLabel);
        entries.add(se);
        // The same ShapeType constant is used for the code and for the name lookup, so title and
        // code name the same shape.
        se = new SearchEntry(ShapeType.CosineTheorem.ordinal(), Figure.typeName(ShapeType.CosineTheorem),null, PresentationActivity.class, ShapeDrawableIds.mtrygonometria,Color.rgb(239, 181, 22), SolverType.GeometrySolver.ordinal(), lock);
        se.setText(badgeLabel);
        entries.add(se);
        // As with the cosine entry, one ShapeType value gives both code and title. This is the
        // last entry, so it ends up at the end of entries.
        se = new SearchEntry(ShapeType.SineTheorem.ordinal(), Figure.typeName(ShapeType.SineTheorem),null, PresentationActivity.class, ShapeDrawableIds.mtrygonometria,Color.rgb(239, 181, 22), SolverType.GeometrySolver.ordinal(), lock);
        se.setText(badgeLabel);
        entries.add(se);
    }

}
