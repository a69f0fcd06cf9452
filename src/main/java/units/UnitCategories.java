/*
 * Fills a search group with one entry for each unit-conversion category: length, area,
 * temperature, volume, mass, data, speed, time, energy, power and pressure. The populate override
 * builds eleven SearchEntry objects and appends them to the inherited entries list. Each entry
 * targets PresentationActivity2, carries the SolverType.Unit ordinal as its type and uses the Unit
 * solver title as its text. Each is keyed by the ordinal of a HalfEquilateralTriangle constant.
 * All visible strings go through Translator.translate while populate runs, so the stored text is
 * whatever translate returned at that moment. getGroupId and isExpanded supply the group's
 * identity and display flag to BaseEntryGroup.
 */
package units;

import android.graphics.Color;

import app.entitlement.SolverTitles;
import app.entitlement.SolverType;
import app.i18n.Translator;
import search.index.BaseEntryGroup;
import search.index.SearchEntry;
import app.presentation2.PresentationActivity2;
import units.area.HalfEquilateralTriangle;

/**
 * Holds no state of its own. Everything it produces goes into the entries list inherited from
 * BaseEntryGroup.
 */
public class UnitCategories extends BaseEntryGroup {

    /**
     * The group id is the SolverType.Unit ordinal, the same value each entry below receives as its
     * type, so the group and its entries stay in step. Reordering SolverType constants changes
     * both at once.
     */
    @Override
    public int getGroupId() {
        return SolverType.Unit.ordinal();
    }

    /**
     * Every category block follows the same steps: set the id, header, summary name, target class,
     * colour and type, construct the entry, attach the solver title with setText, add the search
     * terms, then append the entry. Nothing in this method clears entries, so each call appends
     * all eleven again.
     */
    @Override
    protected void populate() {

        // Fetched once and passed to setText on every entry, so all eleven categories share this
        // single title string.
        String area = SolverTitles.getTitle(SolverType.Unit);

        //------------ LENGTH ------------

        int id;
        // These locals are declared once and reassigned in each block. A new block must set every
        // one of them before the constructor call, or it silently inherits the previous category's
        // value.
        String header;
        String entryName;
        Class<?> actClass;
        int color;
        int type;
        SearchEntry entry;
        // A single boxed false is shared by every entry, so no category is marked as new.
        Boolean isNew = false;

        // The entry id is the ordinal of the matching HalfEquilateralTriangle constant, so it
        // depends on the declaration order of those constants rather than on a fixed number.
        id = HalfEquilateralTriangle.Length.ordinal();
        header = Translator.translate("Długość, odległość");
        // The summary name is a comma-joined list of translated unit names, built across two
        // statements that add ", " between pieces. It lists only some units: Milimetr, Decymetr,
        // Liga and Liga morska appear only as search terms below.
        entryName = Translator.translate("Kilometr") + ", " + Translator.translate("Mila") + ", " + Translator.translate("Metr") + ", " + Translator.translate("Centymetr");
        entryName += ", " + Translator.translate("Cal") + ", " + Translator.translate("Jard") + ", " + Translator.translate("Kabel") + ", " + Translator.translate("Mila morska") + ", " + Translator.translate("Stopa");
        // The same activity class is used by all eleven entries. The category is told apart only
        // through the id and the other constructor arguments.
        actClass = PresentationActivity2.class;
        // Color.rgb packs the three channels into an opaque ARGB int. This same blue is reused by
        // the energy and pressure entries.
        color = Color.rgb(0, 160, 219);
        type = SolverType.Unit.ordinal();
        // Arguments, in order: id, header, name, target activity, a fixed -1, colour, type and the
        // new flag. Across the eleven categories only the id, header, name and colour change.
        entry = new SearchEntry(id, header, entryName, actClass, -1, color, type, isNew);
        entry.setText(area);
        // Terms are added one unit at a time, independently of the summary name, so a unit can be
        // findable without being shown in the name. Units listed in the name are usually added
        // again as terms.
        entry.addTerm(Translator.translate("Milimetr"));
        entry.addTerm(Translator.translate("Centymetr"));
        entry.addTerm(Translator.translate("Decymetr"));
        entry.addTerm(Translator.translate("Metr"));
        entry.addTerm(Translator.translate("Kilometr"));
        entry.addTerm(Translator.translate("Cal"));
        entry.addTerm(Translator.translate("Stopa"));
        entry.addTerm(Translator.translate("Jard"));
        entry.addTerm(Translator.translate("Mila"));
        entry.addTerm(Translator.translate("Liga"));
        entry.addTerm(Translator.translate("Kabel"));
        entry.addTerm(Translator.translate("Mila morska"));
        entry.addTerm(Translator.translate("Liga morska"));
        // Entries are appended in the order the blocks run, so the list reads length, area,
        // temperature and so on down to pressure.
        entries.add(entry);

        //------------ AREA ------------

        id = HalfEquilateralTriangle.Area.ordinal();
        // Area reuses every local from the length block. The id above switches to the Area
        // constant, and the remaining values are reassigned here.
        header = Translator.translate("Pole powierzchni");
        // The summary lists six area units over two statements. Terms add square millimetre
        // through square mile, which are not in the name.
        entryName = Translator.translate("Akr") + ", " + Translator.translate("Ar") + ", " + Translator.translate("Hektar") + ", " + Translator.translate("Centymetr kwadratowy");
        entryName += ", " + Translator.translate("Cal kwadratowy") + ", " + Translator.translate("Stopa kwadratowa");
        actClass = PresentationActivity2.class;
        // This green is shared with the power entry.
        color = Color.rgb(0, 111, 87);
        type = SolverType.Unit.ordinal();
        entry = new SearchEntry(id, header, entryName, actClass, -1, color, type, isNew);
        entry.addTerm(Translator.translate("Akr"));
        entry.addTerm(Translator.translate("Ar"));
        entry.addTerm(Translator.translate("Hektar"));
        entry.addTerm(Translator.translate("Centymetr kwadratowy"));
        entry.addTerm(Translator.translate("Milimetr kwadratowy"));
        entry.addTerm(Translator.translate("Decymetr kwadratowy"));
        entry.addTerm(Translator.translate("Metr kwadratowy"));
        entry.addTerm(Translator.translate("Kilometr kwadratowy"));
        entry.addTerm(Translator.translate("Cal kwadratowy"));
        entry.addTerm(Translator.translate("Stopa kwadratowa"));
        entry.addTerm(Translator.translate("Jard kwadratowy"));
        entry.addTerm(Translator.translate("Mila kwadratowa"));
        entry.setText(area);
        entries.add(entry);

        //------------ TEMPERATURE ------------

        id = HalfEquilateralTriangle.Temperature.ordinal();
        header = Translator.translate("Temperatura");
        // The temperature summary spans two statements and names eight scales. The terms below
        // repeat exactly those eight, one term per scale.
        entryName = Translator.translate("Skala Celsjusza") + ", " + Translator.translate("Skala Fahrenheita") + ", " + Translator.translate("Skala Kelwina") + ", " + Translator.translate("Skala Rankine'a");
        entryName += ", " + Translator.translate("Skala Réaumur'a") + ", " + Translator.translate("Skala Rømer'a") + ", " + Translator.translate("Skala Delisle") + ", " + Translator.translate("Skala Newton'a");
        actClass = PresentationActivity2.class;
        color = Color.rgb(255, 105, 109);
        type = SolverType.Unit.ordinal();
        entry = new SearchEntry(id, header, entryName, actClass, -1, color, type, isNew);
        entry.addTerm(Translator.translate("Skala Celsjusza"));
        entry.addTerm(Translator.translate("Skala Fahrenheita"));
        entry.addTerm(Translator.translate("Skala Kelwina"));
        entry.addTerm(Translator.translate("Skala Rankine'a"));
        entry.addTerm(Translator.translate("Skala Réaumur'a"));
        entry.addTerm(Translator.translate("Skala Rømer'a"));
        entry.addTerm(Translator.translate("Skala Delisle"));
        entry.addTerm(Translator.translate("Skala Newton'a"));
        entry.setText(area);
        entries.add(entry);

        //------------ VOLUME ------------

        id = HalfEquilateralTriangle.Volume.ordinal();
        header = Translator.translate("Objętość");
        // The volume summary needs three concatenation statements for its ten units. The terms add
        // further units such as Centylitr, Decylitr, cubic inch, cubic yard and Buszel.
        entryName = Translator.translate("Centymetr sześcienny") + ", " + Translator.translate("Metr sześcienny") + ", " + Translator.translate("Litr") + ", " + Translator.translate("Mililitr");
        entryName += ", " + Translator.translate("Galon") + ", " + Translator.translate("Uncja objętości") + ", " + Translator.translate("Kwarta") + ", " + Translator.translate("Pinta");
        entryName += ", " + Translator.translate("Baryłka ropy") + ", " + Translator.translate("Stopa sześcienna");
        actClass = PresentationActivity2.class;
        // A yellow used by no other category here.
        color = Color.rgb(239, 181, 22);
        type = SolverType.Unit.ordinal();
        entry = new SearchEntry(id, header, entryName, actClass, -1, color, type, isNew);
        entry.addTerm(Translator.translate("Mililitr"));
        entry.addTerm(Translator.translate("Centylitr"));
        entry.addTerm(Translator.translate("Decylitr"));
        entry.addTerm(Translator.translate("Litr"));
        entry.addTerm(Translator.translate("Milimetr sześcienny"));
        entry.addTerm(Translator.translate("Decymetr sześcienny"));
        entry.addTerm(Translator.translate("Centymetr sześcienny"));
        entry.addTerm(Translator.translate("Metr sześcienny"));
        entry.addTerm(Translator.translate("Cal sześcienny"));
        entry.addTerm(Translator.translate("Stopa sześcienna"));
        entry.addTerm(Translator.translate("Jard sześcienny"));
        entry.addTerm(Translator.translate("Galon"));
        entry.addTerm(Translator.translate("Uncja objętości"));
        entry.addTerm(Translator.translate("Pinta"));
        entry.addTerm(Translator.translate("Kwarta"));
        entry.addTerm(Translator.translate("Buszel"));
        entry.addTerm(Translator.translate("Baryłka ropy"));
        entry.setText(area);
        entries.add(entry);

        //------------ MASS ------------

        id = HalfEquilateralTriangle.Mass.ordinal();
        // The mass summary lists ten units over two statements. The terms add Tona krótka, Tona
        // długa and Kwintal, which the name omits.
        header = Translator.translate("Masa");
        entryName = Translator.translate("Kilogram") + ", " + Translator.translate("Gram") + ", " + Translator.translate("Tona") + ", " + Translator.translate("Funt") + ", " + Translator.translate("Uncja");
        entryName += ", " + Translator.translate("Miligram") + ", " + Translator.translate("Kamień") + ", " + Translator.translate("Gran") + ", " + Translator.translate("Karat") + ", " + Translator.translate("Dekagram");
        actClass = PresentationActivity2.class;
        // A dark red used only by this entry.
        color = Color.rgb(181, 30, 30);
        type = SolverType.Unit.ordinal();
        entry = new SearchEntry(id, header, entryName, actClass, -1, color, type, isNew);
        entry.addTerm(Translator.translate("Miligram"));
        entry.addTerm(Translator.translate("Gram"));
        entry.addTerm(Translator.translate("Dekagram"));
        entry.addTerm(Translator.translate("Kilogram"));
        entry.addTerm(Translator.translate("Tona"));
        entry.addTerm(Translator.translate("Uncja"));
        entry.addTerm(Translator.translate("Funt"));
        entry.addTerm(Translator.translate("Kamień"));
        entry.addTerm(Translator.translate("Tona krótka"));
        entry.addTerm(Translator.translate("Tona długa"));
        entry.addTerm(Translator.translate("Gran"));
        entry.addTerm(Translator.translate("Karat"));
        entry.addTerm(Translator.translate("Kwintal"));
        entry.setText(area);
        entries.add(entry);

        //------------ DATA ------------

        id = HalfEquilateralTriangle.Data.ordinal();
        header = Translator.translate("Dane I").replace(" I", "");
        // The data summary names six units from bit to terabyte. Petabajt is added only as a
        // search term.
        entryName = Translator.translate("Bit") + ", " + Translator.translate("Bajt") + ", " + Translator.translate("Kilobajt") + ", " + Translator.translate("Megabajt");
        entryName += ", " + Translator.translate("Gigabajt") + ", " + Translator.translate("Terabajt");
        actClass = PresentationActivity2.class;
        // An orange used only by the data entry.
        color = Color.rgb(232, 78, 15);
        type = SolverType.Unit.ordinal();
        entry = new SearchEntry(id, header, entryName, actClass, -1, color, type, isNew);
        entry.addTerm(Translator.translate("Bit"));
        entry.addTerm(Translator.translate("Bajt"));
        entry.addTerm(Translator.translate("Kilobajt"));
        entry.addTerm(Translator.translate("Megabajt"));
        entry.addTerm(Translator.translate("Gigabajt"));
        entry.addTerm(Translator.translate("Terabajt"));
        entry.addTerm(Translator.translate("Petabajt"));
        entry.setText(area);
        entries.add(entry);

        //------------ SPEED ------------

        id = HalfEquilateralTriangle.Speed.ordinal();
        header = Translator.translate("Prędkość");
        // Here the first statement ends with a trailing ", " and the second begins without one.
        // The joined text comes out the same as in blocks that put the separator at the start of
        // the second statement.
        entryName = Translator.translate("Kilometr na godzinę") + ", " + Translator.translate("Metr na sekundę") + ", " + Translator.translate("Mila na godzinę") + ", ";
        entryName += Translator.translate("Stopa na sekundę") + ", " + Translator.translate("Węzeł") + ", " + Translator.translate("Mach");
        actClass = PresentationActivity2.class;
        color = Color.rgb(137, 42, 129);
        type = SolverType.Unit.ordinal();
        entry = new SearchEntry(id, header, entryName, actClass, -1, color, type, isNew);
        // Speed terms include Kilometr na sekundę and Mila na sekundę, which the summary above
        // does not list.
        entry.addTerm(Translator.translate("Kilometr na godzinę"));
        entry.addTerm(Translator.translate("Kilometr na sekundę"));
        entry.addTerm(Translator.translate("Metr na sekundę"));
        entry.addTerm(Translator.translate("Mila na godzinę"));
        entry.addTerm(Translator.translate("Mila na sekundę"));
        entry.addTerm(Translator.translate("Stopa na sekundę"));
        entry.addTerm(Translator.translate("Węzeł"));
        entry.addTerm(Translator.translate("Mach"));
        entry.setText(area);
        entries.add(entry);

        //------------ TIME ------------

        id = HalfEquilateralTriangle.Time.ordinal();
        header = Translator.translate("Czas");
        // Same trailing-separator pattern as the speed block. The terms span nanosecond through
        // year, while the name stops at six units.
        entryName = Translator.translate("Sekunda") + ", " + Translator.translate("Minuta") + ", " + Translator.translate("Godzina") + ", ";
        entryName += Translator.translate("Kwadrans") + ", " + Translator.translate("Nanosekunda") + ", " + Translator.translate("Milisekunda");
        actClass = PresentationActivity2.class;
        // A teal used only by the time entry.
        color = Color.rgb(55, 214, 179);
        type = SolverType.Unit.ordinal();
        entry = new SearchEntry(id, header, entryName, actClass, -1, color, type, isNew);
        entry.addTerm(Translator.translate("Nanosekunda"));
        entry.addTerm(Translator.translate("Mikrosekunda"));
        entry.addTerm(Translator.translate("Milisekunda"));
        entry.addTerm(Translator.translate("Sekunda"));
        entry.addTerm(Translator.translate("Minuta"));
        entry.addTerm(Translator.translate("Godzina"));
        entry.addTerm(Translator.translate("Dzień"));
        entry.addTerm(Translator.translate("Tydzień"));
        entry.addTerm(Translator.translate("Miesiąc"));
        entry.addTerm(Translator.translate("Rok"));
        entry.setText(area);
        entries.add(entry);

        //------------ ENERGY ------------

        id = HalfEquilateralTriangle.Energy.ordinal();
        header = Translator.translate("Energia");
        // The energy summary lists eight units split across two statements. The first statement
        // again ends with a trailing ", ".
        entryName = Translator.translate("Dżul") + ", " + Translator.translate("Watogodzina") + ", " + Translator.translate("Kilodżul") + ", ";
        entryName += Translator.translate("Kilogramometr") + ", " + Translator.translate("Kalorie") + ", " + Translator.translate("Kilokalorie") + ", " + Translator.translate("BTU") + ", " + Translator.translate("Kilowatogodzina");
        actClass = PresentationActivity2.class;
        // The length-entry blue again, so energy and length cannot be told apart by colour alone.
        color = Color.rgb(0, 160, 219);
        type = SolverType.Unit.ordinal();
        entry = new SearchEntry(id, header, entryName, actClass, -1, color, type, isNew);
        entry.addTerm(Translator.translate("Dżul"));
        entry.addTerm(Translator.translate("Kilodżul"));
        entry.addTerm(Translator.translate("Kilogramometr"));
        entry.addTerm(Translator.translate("Watogodzina"));
        entry.addTerm(Translator.translate("Kilowatogodzina"));
        entry.addTerm(Translator.translate("Kalorie"));
        entry.addTerm(Translator.translate("Kilokalorie"));
        entry.addTerm(Translator.translate("BTU"));
        entry.setText(area);
        entries.add(entry);

        //------------ POWER ------------

        id = HalfEquilateralTriangle.Power.ordinal();
        header = Translator.translate("Moc");
        // The power summary lists six units. The terms below cover the same six in a different
        // order.
        entryName = Translator.translate("Wat") + ", " + Translator.translate("Kilowat") + ", " + Translator.translate("Megawat") + ", ";
        entryName += Translator.translate("Koń mechaniczny") + ", " + Translator.translate("BTU na godzinę") + ", " + Translator.translate("Koń parowy");
        actClass = PresentationActivity2.class;
        // The same green as the area entry.
        color = Color.rgb(0, 111, 87);
        type = SolverType.Unit.ordinal();
        entry = new SearchEntry(id, header, entryName, actClass, -1, color, type, isNew);
        entry.addTerm(Translator.translate("Wat"));
        entry.addTerm(Translator.translate("Kilowat"));
        entry.addTerm(Translator.translate("Megawat"));
        entry.addTerm(Translator.translate("Koń mechaniczny"));
        entry.addTerm(Translator.translate("Koń parowy"));
        entry.addTerm(Translator.translate("BTU na godzinę"));
        entry.setText(area);
        entries.add(entry);

        //------------ PRESSURE ------------

        id = HalfEquilateralTriangle.Pressure.ordinal();
        header = Translator.translate("Ciśnienie");
        // The pressure summary names seven units. The terms add Kilopaskal, Megapaskal and
        // Atmosfera techniczna.
        entryName = Translator.translate("Paskal") + ", " + Translator.translate("Bar") + ", " + Translator.translate("Tor") + ", " + Translator.translate("Milimetr słupa rtęci");
        entryName += ", " + Translator.translate("Hektopaskal") + ", " + Translator.translate("Atmosfera fizyczna") + ", " + Translator.translate("Psi");
        actClass = PresentationActivity2.class;
        // The third use of the length blue, after length and energy.
        color = Color.rgb(0, 160, 219);
        type = SolverType.Unit.ordinal();
        entry = new SearchEntry(id, header, entryName, actClass, -1, color, type, isNew);
        entry.addTerm(Translator.translate("Paskal"));
        entry.addTerm(Translator.translate("Hektopaskal"));
        entry.addTerm(Translator.translate("Kilopaskal"));
        entry.addTerm(Translator.translate("Megapaskal"));
        entry.addTerm(Translator.translate("Atmosfera fizyczna"));
        entry.addTerm(Translator.translate("Atmosfera techniczna"));
        entry.addTerm(Translator.translate("Bar"));
        entry.addTerm(Translator.translate("Tor"));
        entry.addTerm(Translator.translate("Milimetr słupa rtęci"));
        // This term uses the key "PSI", while the summary above uses "Psi". Each key goes to
        // translate separately, so the two can produce different text.
        entry.addTerm(Translator.translate("PSI"));
        entry.setText(area);
        entries.add(entry);
    }

    /**
     * Returns true unconditionally. How the flag affects display is decided by BaseEntryGroup and
     * its callers.
     */
    @Override
    public boolean isExpanded() {
        return true;
    }
}
