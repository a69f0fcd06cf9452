/*
 * Turns a unit category into its parameter panel: the category picks a converter model, an item
 * model builds its items over that converter, and a UnitItemScreen shows them.
 */
package units.presentation;

import android.content.Context;

import app.area.AreaConverter;
import app.area.DataConverter;
import app.area.EnergyConverter;
import app.area.LengthConverter;
import app.area.MassConverter;
import app.area.PowerConverter;
import app.area.PressureConverter;
import app.area.SpeedConverter;
import app.area.TemperatureConverter;
import app.area.TimeUnitsCalculator;
import app.area.VolumeConverter;
import app.calc.panel.VisualizationPanel;
import app.core.FormulaModel;
import app.formula2.BaseItemModel;
import app.units.UnitItemScreen;
import units.area.HalfEquilateralTriangle;

/**
 * The parameter panel of a unit category: one item a unit, over the category's converter.
 */
public class UnitFactory {

    public VisualizationPanel create(HalfEquilateralTriangle category, Context context) {
        return new UnitItemScreen(null, new UnitItems(createConverter(category)), context);
    }

    /**
     * Each category has its own converter except Length, which is reached through the default
     * branch; any category without a case here also gets the length converter.
     */
    private static FormulaModel createConverter(HalfEquilateralTriangle category) {
        switch (category) {
            case Area:        return new AreaConverter();
            case Temperature: return new TemperatureConverter();
            case Volume:      return new VolumeConverter();
            case Mass:        return new MassConverter();
            case Data:        return new DataConverter();
            case Speed:       return new SpeedConverter();
            case Time:        return new TimeUnitsCalculator();
            case Energy:      return new EnergyConverter();
            case Power:       return new PowerConverter();
            case Pressure:    return new PressureConverter();
            default:          return new LengthConverter();
        }
    }

    private static class UnitItems extends BaseItemModel {
        UnitItems(FormulaModel converter) {
            // The engine is assigned before buildItems is called, so the converter is in place
            // when the items are built.
            engine = converter;
            buildItems();
        }
    }
}
