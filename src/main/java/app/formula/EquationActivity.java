package app.formula;

import app.view.ExerciseActivity;

/**
 * The circle equation task as the search entries open it (EquationTypeList): the same worksheet as
 * the module menu's ExerciseActivity, with the TaskType extra an EquationForm ordinal.
 */
public class EquationActivity extends ExerciseActivity {
}
