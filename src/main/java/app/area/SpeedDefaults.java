/*
 * Supplies the fixed per-unit data for SpeedConverter: translated long names keyed by SpeedUnit
 * ordinal, and a SolutionSteps table with one step per unit holding its short symbol and display
 * colour. Both static builders return new objects on each call, and the constructor only stores
 * the steps and labels it is given.
 */
package app.area;

import android.annotation.SuppressLint;

import app.circle.ColorPalette;
import app.core.ExpressionFormatter;
import app.core.SolutionSteps;
import app.i18n.Translator;

import java.util.LinkedHashMap;

@SuppressLint("UseSparseArrays")
/**
 * Obiekt zawierajacy domyslne wartosci uzywane w klasie SpeedConverter
 */
public class SpeedDefaults extends ExpressionFormatter{

	// ---------------------- KONSTRUKTORY PUBLICZNE ----------------------

    public SpeedDefaults(SolutionSteps cells, LinkedHashMap<Integer, String> labels) {
        // The references are stored as given and not copied.
        this.steps = cells;
        this.labels = labels;
    }

    // ---------------------- METODY STATYCZNE ----------------------

    public static LinkedHashMap<Integer, String> createLabels() {
    	// LinkedHashMap keeps insertion order, so the labels are listed in SpeedUnit order.
    	LinkedHashMap<Integer, String> outMap = new LinkedHashMap<Integer, String>();
    	outMap.put(SpeedUnit.KilometrNaGodzine.ordinal(), 	Translator.translate("Kilometr na godzinę"));
    	outMap.put(SpeedUnit.MilaNaGodzine.ordinal(), 		Translator.translate("Mila na godzinę"));
    	outMap.put(SpeedUnit.KilometrNaSekunde.ordinal(),	Translator.translate("Kilometr na sekundę"));
    	outMap.put(SpeedUnit.MilaNaSekunde.ordinal(), 		Translator.translate("Mila na sekundę"));
    	outMap.put(SpeedUnit.MetrNaSekunde.ordinal(), 		Translator.translate("Metr na sekundę"));
    	outMap.put(SpeedUnit.StopaNaSekunde.ordinal(), 		Translator.translate("Stopa na sekundę"));
    	outMap.put(SpeedUnit.Wezel.ordinal(),			 	Translator.translate("Węzeł"));
    	outMap.put(SpeedUnit.Mach.ordinal(), 				Translator.translate("Mach"));
    	return outMap;
    }
        
    /**
     * Tworzy Cells, albo Table z polami i jednostkami
     */
    public static SolutionSteps createUnitTable() {
    	// Step ids are ordinals so that they match the cell ids in SpeedConverter. The first five
    	// units get the orange colour and the last three get light blue.
    	SolutionSteps outTable = new SolutionSteps();
    	outTable.addStep(SpeedUnit.KilometrNaGodzine.ordinal(), 
    			new String[] {Translator.translate("km/h")},
    			ColorPalette.orangeColor());
    	outTable.addStep(SpeedUnit.MilaNaGodzine.ordinal(), 
    			new String[] {Translator.translate("mph")},
    			ColorPalette.orangeColor());
    	outTable.addStep(SpeedUnit.KilometrNaSekunde.ordinal(), 
    			new String[] {Translator.translate("km/s")},
    			ColorPalette.orangeColor());
    	outTable.addStep(SpeedUnit.MilaNaSekunde.ordinal(), 
    			new String[] {Translator.translate("mps")},
    			ColorPalette.orangeColor());
    	outTable.addStep(SpeedUnit.MetrNaSekunde.ordinal(), 
    			new String[] {Translator.translate("m/s")},
    			ColorPalette.orangeColor());
    	outTable.addStep(SpeedUnit.StopaNaSekunde.ordinal(), 
    			new String[] {Translator.translate("fps")},
    			ColorPalette.lightBlueColor());
    	outTable.addStep(SpeedUnit.Wezel.ordinal(), 
    			new String[] {Translator.translate("kn")},
    			ColorPalette.lightBlueColor());
    	outTable.addStep(SpeedUnit.Mach.ordinal(), 
    			new String[] {Translator.translate("ma")},
    			ColorPalette.lightBlueColor());
        return outTable;
    }
    
}
