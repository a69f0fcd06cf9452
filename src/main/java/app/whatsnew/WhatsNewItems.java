/*
 * Builds the ordered change log, newest version first. Each version starts with a VersionItem
 * header, followed by ChangeEntry rows built from a translated title, a change type, a flag, a
 * solver ordinal and an optional translated text. Some rows, and even whole versions, are added
 * only when EditionGate.activeModule is SolverType.All, so the list differs between editions. The
 * adapter groups neighbouring rows by type and solver, so the order of entries here decides where
 * indicators and separators appear.
 */
package app.whatsnew;

import java.util.ArrayList;
import java.util.List;

import app.core.changelog.ChangeEntry;
import app.core.changelog.ChangeItem;
import app.core.changelog.ChangeType;
import app.core.changelog.VersionItem;
import app.entitlement.SolverType;
import app.i18n.Translator;
import nan.mathstudio.step.EditionGate;

public class WhatsNewItems
{
    /**
     * Returns a new list on each call. All texts are translated while the list is built, so the
     * result reflects the language active at that moment.
     */
    public static List<ChangeItem> getWhatsNewItems()
    {
        List<ChangeItem> items = new ArrayList<>();

        // This flag is read once. Only some rows from version 2.01 and older use it as their flag,
        // while every newer row passes a fixed true or false.
        Boolean pro = (EditionGate.freeAccess);

        // The first item is a header. The adapter reads the item before each row, so a row must
        // never come first.
        items.add(new VersionItem(Translator.translate("Wersja") + " 2.13"));
        // This feature row and the bug fix after it differ in type, so each starts its own group.
        // Both show an indicator, and this row gets a separator.
        items.add(new ChangeEntry(Translator.translate("Pierścień kołowy"), ChangeType.ApplicationFeature, true, SolverType.GeometrySolver.ordinal(), Translator.translate("Szerokość")));
        // Type BugFix makes the adapter show the bug image instead of a letter, whatever the
        // solver is.
        items.add(new ChangeEntry(Translator.translate("Poprawki"), ChangeType.BugFix, true, SolverType.All.ordinal(), null));

        items.add(new VersionItem(Translator.translate("Wersja") + " 2.12"));
        // These two geometry features share type and solver, so only the first shows the
        // indicator. Whether the second gets a separator depends on the edition check below.
        items.add(new ChangeEntry(Translator.translate("Trójkąt prostokątny"), ChangeType.ApplicationFeature, true, SolverType.GeometrySolver.ordinal(), Translator.translate("Środkowa przyprostokątnej") + ", " + Translator.translate("Środkowa przeciwprostokątnej")));
        items.add(new ChangeEntry(Translator.translate("Trójkąt równoramienny"), ChangeType.ApplicationFeature, true, SolverType.GeometrySolver.ordinal(), Translator.translate("Środkowe boków")));
        // Without the full edition this block is skipped, and with it the 2.11 and 2.09 headers,
        // since they are added inside it. Version 2.12 is then followed directly by 2.08, and the
        // geometry group above ends with no separator.
        if (EditionGate.activeModule == SolverType.All)
        {
            items.add(new ChangeEntry(Translator.translate("Równania z parametrem"), ChangeType.ApplicationFeature, true, SolverType.EquationsAndInequations.ordinal(), Translator.translate("Równanie liniowe") + ", " + Translator.translate("Równanie kwadratowe")));
            items.add(new VersionItem(Translator.translate("Wersja") + " 2.11"));
            items.add(new ChangeEntry(Translator.translate("Równania i nierówności"), ChangeType.ApplicationFeature, true, SolverType.EquationsAndInequations.ordinal(), Translator.translate("Równanie liniowe") + ", " + Translator.translate("Równanie kwadratowe") + ", " + Translator.translate("Nierówność liniowa") + ", " + Translator.translate("Nierówność kwadratowa")));
            items.add(new VersionItem(Translator.translate("Wersja") + " 2.09"));
            // The replace call deletes every occurrence of " I" from that translated text before
            // it is joined into the list.
            items.add(new ChangeEntry(Translator.translate("Jednostki"), ChangeType.ApplicationFeature, true, SolverType.Unit.ordinal(), Translator.translate("Długość, odległość") + ", " + Translator.translate("Pole powierzchni") + ", " + Translator.translate("Temperatura") + ", " + Translator.translate("Objętość") + ", " + Translator.translate("Masa") + ", " + Translator.translate("Dane I").replace(" I","") + ", " + Translator.translate("Prędkość") + ", " + Translator.translate("Czas") + ", " + Translator.translate("Energia") + ", " + Translator.translate("Moc") + ", " + Translator.translate("Ciśnienie")));
            // The two rows here share a title and type but differ in solver index, so each starts
            // its own group and both show an indicator letter.
            items.add(new ChangeEntry(Translator.translate("Postać dowolna"), ChangeType.ApplicationFeature, false, SolverType.LinearFunction.ordinal(), Translator.translate("Funkcja liniowa")));
            items.add(new ChangeEntry(Translator.translate("Postać dowolna"), ChangeType.ApplicationFeature, false, SolverType.QuadraticFunction.ordinal(), Translator.translate("Funkcja kwadratowa")));
        }

        items.add(new VersionItem(Translator.translate("Wersja") + " 2.08"));
        items.add(new ChangeEntry(Translator.translate("Warstwa kulista"), ChangeType.ApplicationFeature, true, SolverType.GeometrySolver.ordinal(), Translator.translate("Pas sferyczny") + ", " + Translator.translate("Pole pasa sferycznego")));
        // ApplicationLook rows show the gesture image as their indicator instead of a letter.
        items.add(new ChangeEntry(Translator.translate("Szybka zmiana parametrów w rozwiązaniu"), ChangeType.ApplicationLook, true, SolverType.All.ordinal(), null));

        items.add(new VersionItem(Translator.translate("Wersja") + " 2.07"));
        // This row and the next two share type and solver, forming one group with a single
        // indicator. The separator falls on the last of them, before the bug fix.
        items.add(new ChangeEntry(Translator.translate("Kula"), ChangeType.ApplicationFeature, true, SolverType.GeometrySolver.ordinal(), Translator.translate("Pole wycinka kuli") + ", " + Translator.translate("Objętość wycinka kuli") + ", " + Translator.translate("Promień podstawy odcinka kuli") + ", " + Translator.translate("Wysokość odcinka kuli") + ", " + Translator.translate("Pole odcinka kuli") + ", " + Translator.translate("Objętość odcinka kuli") + ", " + Translator.translate("Pole czaszy kuli")));
        items.add(new ChangeEntry(Translator.translate("Pierścień kołowy"), ChangeType.ApplicationFeature, true, SolverType.GeometrySolver.ordinal(), Translator.translate("Kąt środkowy") + ", " + Translator.translate("Pole wycinka") + ", " + Translator.translate("Obwód wycinka")));
        items.add(new ChangeEntry(Translator.translate("Kulisty klin"), ChangeType.ApplicationFeature, false, SolverType.GeometrySolver.ordinal(), Translator.translate("Pole") + ", " + Translator.translate("Objętość") + ", " + Translator.translate("Pole części sfery")));
        items.add(new ChangeEntry(Translator.translate("Poprawki"), ChangeType.BugFix, true, SolverType.All.ordinal(), null));

        items.add(new VersionItem(Translator.translate("Wersja") + " 2.05"));
        items.add(new ChangeEntry(Translator.translate("Szybki tutorial"), ChangeType.ApplicationLook, true, SolverType.All.ordinal(), null));

        items.add(new VersionItem(Translator.translate("Wersja") + " 2.04"));
        // The two branches differ only in the last argument, which names one more category in the
        // full edition.
        if (EditionGate.activeModule == SolverType.All)
            items.add(new ChangeEntry(Translator.translate("Kategorie parametrów"), ChangeType.ApplicationLook, true, SolverType.All.ordinal(), Translator.translate("Geometria") + ", " + Translator.translate("Układ równań")));
        else
            items.add(new ChangeEntry(Translator.translate("Kategorie parametrów"), ChangeType.ApplicationLook, true, SolverType.All.ordinal(), Translator.translate("Geometria")));
        // This row has the same type and solver as the one above, so it joins that group and shows
        // no indicator.
        items.add(new ChangeEntry(Translator.translate("Lista ulubionych"), ChangeType.ApplicationLook, true, SolverType.All.ordinal(), null));
        items.add(new ChangeEntry(Translator.translate("Poprawki"), ChangeType.BugFix, true, SolverType.All.ordinal(), null));

        items.add(new VersionItem(Translator.translate("Wersja") + " 2.03"));
        items.add(new ChangeEntry(Translator.translate("Poprawki"), ChangeType.BugFix, true, SolverType.All.ordinal(), null));

        items.add(new VersionItem(Translator.translate("Wersja") + " 2.01"));
        // In other editions this version has no circle-equation row and starts with the geometry
        // theorems.
        if (EditionGate.activeModule == SolverType.All)
            items.add(new ChangeEntry(Translator.translate("Równanie okręgu"), ChangeType.ApplicationFeature, pro, SolverType.CircleEquation.ordinal(), Translator.translate("Środek okręgu") + ", " +Translator.translate("Promień") + ", " + Translator.translate("Średnica") + ", " + Translator.translate("Styczna do okręgu")));

        items.add(new ChangeEntry(Translator.translate("Twierdzenie cosinusów"), ChangeType.ApplicationFeature, pro, SolverType.GeometrySolver.ordinal(), null));
        items.add(new ChangeEntry(Translator.translate("Twierdzenie sinusów"), ChangeType.ApplicationFeature, pro, SolverType.GeometrySolver.ordinal(), null));
        items.add(new ChangeEntry(Translator.translate("Nowy wygląd aplikacji"), ChangeType.ApplicationLook, pro, SolverType.All.ordinal(), Translator.translate("Optymalizacja aplikacji") + ", " + Translator.translate("Redukcja rozmiaru")));

        items.add(new VersionItem(Translator.translate("Wersja") + " 1.17"));

        items.add(new ChangeEntry(Translator.translate("Beczka"), ChangeType.ApplicationFeature, pro, SolverType.GeometrySolver.ordinal(), Translator.translate("Promień podstawy") + ", " + Translator.translate("Promień w najszerszym punkcie") + ", " + Translator.translate("Średnica podstawy") + ", " + Translator.translate("Średnica w najszerszym punkcie") + ", " + Translator.translate("Wysokość") + ", " + Translator.translate("Objętość, gdy łuk jest fragmentem elipsy") + ", " + Translator.translate("Objętość, gdy łuk jest fragmentem paraboli")));

        items.add(new VersionItem(Translator.translate("Wersja") + " 1.14"));

        items.add(new ChangeEntry(Translator.translate("Okrąg"), ChangeType.ApplicationFeature, pro, SolverType.GeometrySolver.ordinal(), Translator.translate("Cięciwa") + ", " + Translator.translate("Odległość między środkiem okręgu a cięciwą")));

        // Bug-fix rows here and in 1.13 and 1.12 pass a non-null last argument, unlike the newer
        // ones.
        items.add(new ChangeEntry(Translator.translate("Poprawki"), ChangeType.BugFix, true, SolverType.All.ordinal(), Translator.translate("Ikonki figur")));

        items.add(new VersionItem(Translator.translate("Wersja") + " 1.13"));

        // The first three rows take their flag from pro and the last three pass true. All six
        // share type and solver, so the flag does not split the group.
        items.add(new ChangeEntry(Translator.translate("Graniastosłup prawidłowy trójkątny"), ChangeType.ApplicationFeature, pro, SolverType.GeometrySolver.ordinal(), Translator.translate("Obwód podstawy")));
        items.add(new ChangeEntry(Translator.translate("Ostrosłup prawidłowy czworokątny"), ChangeType.ApplicationFeature, pro, SolverType.GeometrySolver.ordinal(), Translator.translate("Obwód podstawy")));
        items.add(new ChangeEntry(Translator.translate("Ostrosłup prawidłowy trójkątny"), ChangeType.ApplicationFeature, pro, SolverType.GeometrySolver.ordinal(), Translator.translate("Obwód podstawy")));
        items.add(new ChangeEntry(Translator.translate("Sześcian"), ChangeType.ApplicationFeature, true, SolverType.GeometrySolver.ordinal(), Translator.translate("Obwód podstawy")));
        items.add(new ChangeEntry(Translator.translate("Czworościan foremny"), ChangeType.ApplicationFeature, true, SolverType.GeometrySolver.ordinal(), Translator.translate("Obwód podstawy")));
        items.add(new ChangeEntry(Translator.translate("Graniastosłup prawidłowy czworokątny"), ChangeType.ApplicationFeature, true, SolverType.GeometrySolver.ordinal(), Translator.translate("Obwód podstawy")));

        items.add(new ChangeEntry(Translator.translate("Poprawki"), ChangeType.BugFix, true, SolverType.All.ordinal(), Translator.translate("Ikonki figur")));

        items.add(new VersionItem(Translator.translate("Wersja") + " 1.12"));

        items.add(new ChangeEntry(Translator.translate("Graniastosłup trójkątny"), ChangeType.ApplicationFeature, pro, SolverType.GeometrySolver.ordinal(), Translator.translate("Krawędź podstawy") + ", " + Translator.translate("Wysokość") + ", " + Translator.translate("Objętość") + ", " + Translator.translate("Pole powierzchni") + ", " + Translator.translate("Pole podstawy") + ", " + Translator.translate("Pole powierzchni bocznej") + ", " + Translator.translate("Wysokość podstawy")));

        // In the full edition, this analytic-geometry row sits between the geometry row and the
        // look rows, so it gets its own indicator letter.
        if (EditionGate.activeModule == SolverType.All)
            items.add(new ChangeEntry(Translator.translate("Wektory"), ChangeType.ApplicationFeature, true, SolverType.AnalyticGeometry.ordinal(), Translator.translate("Długość wektora") + ", " + Translator.translate("Suma i różnica") + ", " + Translator.translate("Iloczyn skalarny") + ", " + Translator.translate("Zaawansowane")));
        items.add(new ChangeEntry(Translator.translate("Wyniki jako liczby dziesiętne"), ChangeType.ApplicationLook, true, SolverType.All.ordinal(), null));
        items.add(new ChangeEntry(Translator.translate("Klawiatura"), ChangeType.ApplicationLook, true, SolverType.All.ordinal(), Translator.translate("Nowa opcja 1/x na klawiaturze") + ", " + Translator.translate("Nowa opcja stałej k na klawiaturze (dostępna dla niektórych figur")));
        items.add(new ChangeEntry(Translator.translate("Poprawki"), ChangeType.BugFix, true, SolverType.All.ordinal(), Translator.translate("Ikonki figur")));

        // The oldest version exists only in the full edition. Otherwise the list ends with the
        // 1.12 bug fix, which as the last item never shows a separator.
        if (EditionGate.activeModule == SolverType.All)
        {
            items.add(new VersionItem(Translator.translate("Wersja") + " 1.11"));
            items.add(new ChangeEntry(Translator.translate("Algebra"), ChangeType.ApplicationFeature, pro, SolverType.Algebra.ordinal(), Translator.translate("Największy wspólny dzielnik") + ", " + Translator.translate("Najmniejsza wspólna wielokrotność")));
        }
        return items;
    }
}
