package nan.mathstudio.step;

import android.os.Bundle;
import android.widget.LinearLayout;

import app.entitlement.SolverType;
import app.tutorial.HeaderActivity;
import app.tutorial.MenuFactory;
import main.common.mathlab.pro.R;

/**
 * A module's tile menu under the module's title. The intent's TaskType extra is the module's
 * SolverType ordinal, the code of its ModuleCatalog entry; a module without a menu shows only
 * the title.
 */
public class ModuleActivity extends HeaderActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.folmulaselectionactivity);
        LinearLayout layout = findViewById(R.id.mainLayout);

        SolverType type = SolverType.values()[getIntent().getIntExtra("TaskType", SolverType.All.ordinal())];
        addTitleHeader(type.getTitle(), layout, layout);
        MenuFactory menu = ModuleFactory.createModule(type);
        if (menu != null) {
            menu.createMenu(layout, this, this, type.getTitle(), layout);
        }
    }
}
