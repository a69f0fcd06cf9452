package analytic.model;

import app.circle.VectorSymbol;
import app.circle.VectorTask;
import app.i18n.Translator;

/**
 * The tasks of the vectors module: what the vectors are given by and which result the task is
 * about.
 */
public enum CircleProperty2 {
    VectorLength("Długość wektora", VectorTask.VectorSource.Coordinates, VectorSymbol.ULength),
    SumAndDifference("Suma i różnica", VectorTask.VectorSource.Coordinates, VectorSymbol.UVSum),
    ScalarProduct("Iloczyn skalarny", VectorTask.VectorSource.Coordinates, VectorSymbol.UVScalarProduct),
    Advanced("Zaawansowane", VectorTask.VectorSource.LengthsAndAngle, VectorSymbol.UVCrossProduct);

    private final String title;
    private final VectorTask.VectorSource source;
    private final VectorSymbol result;

    CircleProperty2(String title, VectorTask.VectorSource source, VectorSymbol result) {
        this.title = title;
        this.source = source;
        this.result = result;
    }

    public String getTitle() {
        return Translator.translate(title);
    }

    /**
     * The model of this task, with its result cell selected.
     */
    public VectorTask createTask() {
        VectorTask task = new VectorTask(source);
        task.setCellSelected(result.ordinal(), true);
        return task;
    }
}
