package app.ui.formula;

import android.content.Context;
import android.graphics.Color;

import app.core.FormulaModel;
import app.i18n.Translator;
import app.sequence.ArithmeticSequence;
import app.sequence.GeometricSequenceSolver;
import app.sequence.GeometricSeries;
import app.util.LayoutHelper;
import main.common.mathlab.pro.R;
import sequences.ui.formula.ConeParam;

/**
 * The model, title, tile image and colour of each sequence task.
 */
public class ConeDefaults {

    public static FormulaModel createEngine(ConeParam param) {
        switch (param) {
            case GeometricProgression:
                return new GeometricSequenceSolver();
            case GeometricSeries:
                return new GeometricSeries();
            case ArithmeticTwoNumbers:
                return new ArithmeticSequence(ArithmeticSequence.SequenceMode.TwoNumbers);
            default:
                return new ArithmeticSequence(ArithmeticSequence.SequenceMode.Standard);
        }
    }

    /**
     * A fresh model whose extra nodes are the task's formula sheet.
     */
    public static FormulaModel getFormulaModel(ConeParam param) {
        return createEngine(param);
    }

    public static String getTitle(ConeParam param) {
        switch (param) {
            case GeometricProgression:
                return GeometricSequenceSolver.title();
            case GeometricSeries:
                return GeometricSeries.defaultTitle();
            case ArithmeticTwoNumbers:
                return Translator.translate("Ciąg arytmetyczny: dwa wyrazy");
            default:
                return ArithmeticSequence.title();
        }
    }

    public static int getImage(ConeParam param, Context context, LayoutHelper layoutHelper) {
        switch (param) {
            case GeometricProgression:
                return R.drawable.mciaggeometryczny;
            case GeometricSeries:
                return R.drawable.mszereggeometryczny;
            default:
                return R.drawable.mciagarytmetyczny;
        }
    }

    public static int getColor(ConeParam param, Context context, LayoutHelper layoutHelper) {
        switch (param) {
            case GeometricProgression:
                return Color.rgb(0, 111, 87);
            case GeometricSeries:
                return Color.rgb(55, 214, 179);
            case ArithmeticTwoNumbers:
                return Color.rgb(0, 160, 219);
            default:
                return Color.rgb(39, 52, 139);
        }
    }
}
