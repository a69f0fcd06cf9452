/*
 * Builds the formula picker. Each type with a solver model gets a tile with the figure's name, its
 * style colour and the picture found in the geometry list. Each tap hands the type's ordinal and
 * colour to FormulaActivity. In landscape the column count comes from the screen's aspect ratio
 * and in portrait it is 3; it is computed in onCreate and again on each configuration change.
 */
package geometry.presentation;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;

import app.core.PaintFactory;
import app.res.shapes.ActivityLayoutIds;
import app.res.shapes.ShapeViewIds;
import app.i18n.Translator;
import app.tutorial.HeaderActivity;
import app.triangle.FigureFactory;
import app.triangle.ShapeType;
import app.widget.ScrollableGrid;
import app.widget.TileView;
import nan.mathstudio.step.catalog.ModuleRegistryHolder;
import search.index.EntryKind;
import search.index.SearchEntry;
import app.entitlement.SolverType;

/**
 * Grid of tiles, one per ShapeType with a solver in declaration order; a tap opens FormulaActivity
 * for that type in the tile's colour.
 */
public class FormulaSelectionActivity extends HeaderActivity {

    static ShapeType[] taskTypes = ShapeType.values();

    /**
     * Created in onCreate; onConfigurationChanged sets its column count again, so it has to exist
     * before a configuration change arrives.
     */
    private ScrollableGrid gridLayout;

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);

        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // Columns scale with the aspect ratio: 1920 by 1080 gives 3 × 1.78 = 5.33, which is
            // cut to 5 columns.
            int count = (int)(3 * (metrics.widthPixels / (float) metrics.heightPixels));
            this.gridLayout.setColumnCount(count);
        }
        else {
            this.gridLayout.setColumnCount(3);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_UNCHANGED);

        setContentView(ActivityLayoutIds.folmulaselectionactivity);

        LinearLayout layout = (LinearLayout) findViewById(ShapeViewIds.mainLayout);

        Translator trans = null;

        addTitleHeader(trans.translate("Wzory"), layout, layout);

        gridLayout = new ScrollableGrid(getApplicationContext());

        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);

        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // Same rule as onConfigurationChanged, so the first layout matches what a later
            // rotation would set.
            int count = (int)(3 * (metrics.widthPixels / (float) metrics.heightPixels));
            this.gridLayout.setColumnCount(count);
        }
        else {
            this.gridLayout.setColumnCount(3);
        }

        // Spacing goes through PaintFactory.scaleToPixels, while the tile's minimum height below
        // is a raw 84 pixels.
        gridLayout.setVerticalPadding(PaintFactory.scaleToPixels(15));

        gridLayout.setPadding(PaintFactory.scaleToPixels(7), PaintFactory.scaleToPixels(5),
                PaintFactory.scaleToPixels(3), PaintFactory.scaleToPixels(5));

        layout.addView(gridLayout);

        final Context context = this.getApplicationContext();

        for (final ShapeType type : taskTypes)
        {
            // The tube has no solver, so no formulas to open: no tile.
            if (FigureFactory.createModel(type) == null)
                continue;
            // The style colour serves both as the tile colour and as the header colour that
            // FormulaActivity receives.
            final TaskStyle style = PresentationFactory.createStyle(type, context);

            TileView btn = new TileView(context);
            btn.setTextAndColor(FigureFactory.getName(type), style.getColor());
            btn.setMinimumHeight(84);

            btn.setImageAndSelectedImage(pictureOf(type));

            // FormulaActivity indexes ShapeType.values() with this ordinal, so both sides rely on
            // the same enum order.
            final int typeNum = type.ordinal();

            // The listener captures typeNum and style from this iteration, so each tile opens its
            // own type in its own colour.
            btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent myIntent = new Intent(FormulaSelectionActivity.this, FormulaActivity.class);
                    myIntent.putExtra("TaskType", typeNum);
                    myIntent.putExtra("TaskColor", style.getColor());
                    FormulaSelectionActivity.this.startActivity(myIntent);
                }
            });

            gridLayout.addView(btn);
        }
    }


    /**
     * The figure's picture, the one its entry in the geometry list shows: no style sets one, and a
     * tile without a picture measures nothing. 0 for the tube, which has no entry.
     */
    public static int pictureOf(ShapeType type) {
        // Scans the geometry solver's group entries on every call and returns the rank of the
        // first non-header entry whose code equals the type's ordinal.
        for (SearchEntry figure : ModuleRegistryHolder.getInstance().getGroupEntries(SolverType.GeometrySolver.ordinal()))
            if (figure.getKind() != EntryKind.Header && figure.getCode() == type.ordinal())
                return figure.getRank();
        return 0;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Hands the view tree under mainLayout to releaseViews, then asks for a garbage
        // collection.
        releaseViews(findViewById(ShapeViewIds.mainLayout));
        System.gc();
    }
}
