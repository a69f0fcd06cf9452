/*
 * Each test builds a fresh converter through converter, loads one unit's value through enter and
 * reads another unit's cell text and label through shown. Units are chosen by enum ordinals where
 * an enum is used, otherwise by plain indices whose meaning shows in the expected labels.
 */
package app.area;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.core.FormulaModel;
import app.core.expr.ExpressionParser;
import app.parameters.ParameterModelFactory;
import search.index.SearchEntry;
import units.UnitCategories;
import units.area.HalfEquilateralTriangle;

/**
 * A value typed in one unit gives every other unit of its category, shown with ten decimals. The
 * converters come as the unit categories' search entries (UnitCategories) open them through
 * ParameterModelFactory.
 */
@RunWith(RobolectricTestRunner.class)
public class UnitConvertersTest {

    private static FormulaModel converter(HalfEquilateralTriangle category) {
        // The entry is looked up by the category's ordinal, so UnitCategories must list its
        // entries in HalfEquilateralTriangle's order; its code and priority pick the model in
        // ParameterModelFactory.
        SearchEntry entry = new UnitCategories().getEntries().get(category.ordinal());
        return ParameterModelFactory.create(entry.getCode(), entry.getPriority(), RuntimeEnvironment.getApplication()).getController();
    }

    private static FormulaModel enter(FormulaModel converter, int unit, String value) {
        // Called before every entry; aNewValueReplacesTheDerivedOnes relies on a second entry into
        // the same converter replacing the first one's results.
        converter.resetCaches();
        // The value is split on single spaces into parser tokens, so "- 40" becomes the tokens "-"
        // and "40", a negated 40.
        converter.validateCell(unit, new ExpressionParser(value.split(" ")).parse());
        return converter;
    }

    private static String shown(FormulaModel converter, int unit) {
        // Joins the first row of the cell's texts and appends the unit's first hint, giving
        // strings such as "10000 m²".
        return String.join("", converter.getCellTexts(unit, true).get(0)) + " " + converter.getModel().getHints(unit)[0];
    }

    @Test
    public void aKnownValueInEveryCategory() {
        assertEquals("10000 m²", shown(enter(converter(HalfEquilateralTriangle.Area), CircleProperty.Hektar.ordinal(), "1"), CircleProperty.Metr2.ordinal()));
        // 36 km/h is 36000 m in 3600 s, which is 10 m/s.
        assertEquals("10 m/s", shown(enter(converter(HalfEquilateralTriangle.Speed), SpeedUnit.KilometrNaGodzine.ordinal(), "36"), SpeedUnit.MetrNaSekunde.ordinal()));
        assertEquals("3600 s", shown(enter(converter(HalfEquilateralTriangle.Time), TimeUnit.Godzina.ordinal(), "1"), TimeUnit.Sekunda.ordinal()));
        // Unit 0 shows °C and unit 1 °F here: 0 in unit 0 reads as 32 in unit 1.
        assertEquals("32 °F", shown(enter(converter(HalfEquilateralTriangle.Temperature), 0, "0"), 1));
        assertEquals("1.609344 km", shown(enter(converter(HalfEquilateralTriangle.Length), 8, "1"), 4));
        assertEquals("3.785411784 l", shown(enter(converter(HalfEquilateralTriangle.Volume), 11, "1"), 3));
        assertEquals("453.59237 g", shown(enter(converter(HalfEquilateralTriangle.Mass), 7, "1"), 1));
        assertEquals("1024 B", shown(enter(converter(HalfEquilateralTriangle.Data), 2, "1"), 1));
        assertEquals("3600 kJ", shown(enter(converter(HalfEquilateralTriangle.Energy), 4, "1"), 1));
        assertEquals("735.49875 W", shown(enter(converter(HalfEquilateralTriangle.Power), 3, "1"), 0));
        assertEquals("1013.25 hPa", shown(enter(converter(HalfEquilateralTriangle.Pressure), 5, "1"), 1));
    }

    @Test
    public void temperatureScalesWithTheirOwnZeroAndDirection() {
        FormulaModel boiling = enter(converter(HalfEquilateralTriangle.Temperature), 0, "100");
        // 100 in unit 0 gives 100 + 273.15 = 373.15 K, 0 on the °De scale, which runs the other
        // way, and 60 °Rø; the last line enters −40 in unit 1, where both scales meet.
        assertEquals("373.15 K", shown(boiling, 2));
        assertEquals("0 °De", shown(boiling, 6));
        assertEquals("60 °Rø", shown(boiling, 5));
        assertEquals("-40 °C", shown(enter(converter(HalfEquilateralTriangle.Temperature), 1, "- 40"), 0));
    }

    @Test
    public void aNewValueReplacesTheDerivedOnes() {
        FormulaModel length = enter(converter(HalfEquilateralTriangle.Length), 4, "1");
        // Unit 4 shows km and unit 3 m; entering 2 after 1 must give 2000 m, not 1000.
        assertEquals("2000 m", shown(enter(length, 4, "2"), 3));
    }

    @Test
    public void kilometresPerSecondGiveMilesPerHour() {
        // 1 km/s is 3600 km/h, and 3600 / 1.609344 ≈ 2236.936292.
        assertEquals("2236.936292 mph", shown(enter(converter(HalfEquilateralTriangle.Speed), SpeedUnit.KilometrNaSekunde.ordinal(), "1"), SpeedUnit.MilaNaGodzine.ordinal()));
    }

    @Test
    public void weeksAndMonthsGiveYearsOf365Days() {
        // 365 weeks are 2555 days, exactly 7 years of 365; 365 months come to exactly 30 years, as
        // months of 30 days give 10950 days.
        assertEquals("7 r.", shown(enter(converter(HalfEquilateralTriangle.Time), TimeUnit.Tydzien.ordinal(), "365"), TimeUnit.Rok.ordinal()));
        assertEquals("30 r.", shown(enter(converter(HalfEquilateralTriangle.Time), TimeUnit.Miesiac.ordinal(), "365"), TimeUnit.Rok.ordinal()));
    }
}
